/*
 * Subclasses supply labels for regular rows, while getRowLabel routes null to "(null)" and the
 * insert row to insertRowLabel, which a subclass may override.
 */
package de.mideno.isbs.reiser.database.crud;

public abstract class RowLabeler {

    public String getRowLabel(RowItem rowItem) {
        if ( rowItem == null ) {
            return "(null)";
        }
        if ( rowItem.isTheInsertRow ) {
            return insertRowLabel( );
        }
        return regularRowLabel(rowItem);
                
    }

    public String insertRowLabel( ) {
        return "[einf\u00fcgen...]";
    }

    public abstract String regularRowLabel(RowItem rowItem);

}
