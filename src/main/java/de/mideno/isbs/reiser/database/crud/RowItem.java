/*
 * Holds one row's field values keyed by label, together with its index and the RecordNavigator it
 * came from. setField writes straight into the map it was given and raises a pending-updates flag,
 * which tells the source the first time. Nothing in this class lowers the flag again, so each
 * RowItem notifies its source at most once. Equality and hashing use only the stored index.
 */
package de.mideno.isbs.reiser.database.crud;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RowItem {

    public final RowLabeler rowLabeler;
    public final boolean isTheInsertRow;
    private final int rowIndex;
    private final RecordNavigator source;
    /**
     * Stored as passed, not copied, so the caller and getFields share this very map.
     */
    private final HashMap<String, Object> fieldValues;
    private boolean hasUpdatesPending;

    public RowItem( int rowIndex, RowLabeler rowLabeler, RecordNavigator source, boolean isTheInsertRow, HashMap<String, Object> fieldValues ) {
        this.isTheInsertRow = isTheInsertRow;
        this.rowIndex = rowIndex;
        this.rowLabeler = rowLabeler;
        this.source = source;
        this.fieldValues = fieldValues;
        hasUpdatesPending = false;
    }

    public Set<String> getFieldLabels( ) {
        return fieldValues.keySet();
    }

    public boolean containsFieldLabel( String fieldLabel ) {
        return fieldValues.containsKey( fieldLabel );
    }

    public Object getField( String fieldLabel ) {
        return fieldValues.get( fieldLabel );
    }

    public void setField( String fieldLabel, Object value ) {
        // Writes made through the map from getFields bypass this step and raise no flag.
        fieldValues.put( fieldLabel, value );
        raiseUpdatesFlag( );
    }

    public void raiseUpdatesFlag( ) {
        // The guard keeps a second edit from notifying the source again.
        if ( !hasUpdatesPending ) {
            hasUpdatesPending = true;
            //notify listener:
            source.rowItemHasUpdatesAvailable();
        }
    }

    public Map<String, Object> getFields( ) {
        return fieldValues;
    }

    @Override
    public String toString( ) {
        if ( rowLabeler == null ) {
            return super.toString( );
        }
        return rowLabeler.getRowLabel( this );
    }

    @Override
    public boolean equals( Object obj ) {
        if ( obj == null ) {
            return false;
        }
        if ( !( obj instanceof RowItem ) ) {
            return false;
        }
        // Compares the stored index, not rowIndex(): two insert rows built with the same index are
        // equal even though each reports source.getSize().
        return rowIndex == ( (RowItem) obj ).rowIndex;
    }

    @Override
    public int hashCode( ) {
        return rowIndex;
    }

    boolean hasUpdatesPending( ) {
        return hasUpdatesPending;
    }

    /**
     * The insert row takes the position just past the last row, e.g. size 5 gives index 5.
     */
    public int rowIndex( ) {
        if ( isTheInsertRow ) {
            return source.getSize();
        }
        return rowIndex;
    }
}
