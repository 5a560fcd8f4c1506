/*
 * Swing combo box model whose items come from one prepared SQL query. The statement is prepared
 * once in the constructor and run again on each refresh, which rebuilds the list, optionally puts
 * ComboBoxPairItem.EMPTY_ITEM first, and selects the first item. A selection change sends every
 * registered listener a CONTENTS_CHANGED event with index -1. The list is held in memory, so
 * getSize and getElementAt never touch the database.
 */
package de.mideno.isbs.reiser.database.dbcomponents;

import de.stefanreiser.swing.combobox.ComboBoxPairItem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *
 * Das JComboBoxModel, liest aus der Datenbank ein ResultSet von zwei Spalten ein.<br />
 * Die erste Spalte ist ein sprechender Text, die zweite Spalte ist der
 * zugehoerige Wert.
 **/
public class DbComboBoxModel implements ComboBoxModel
{
    private final PreparedStatement preparedStatement;
    private final ArrayList<ComboBoxPairItem> list;
    /**
     * As a HashSet, the same listener added twice is registered once, and the order in which
     * listeners are notified is not defined.
     */
    private final HashSet<ListDataListener> listeners = new HashSet<ListDataListener>();
    private ComboBoxPairItem selectedItem;
    private final boolean hasEmptyItem;


    public DbComboBoxModel( Connection con, String sql, boolean useEmptyItem ) throws SQLException
    {
        this.list = new ArrayList<ComboBoxPairItem>();
        this.preparedStatement = con.prepareStatement( sql );
        this.hasEmptyItem = useEmptyItem;
        // Runs refresh_ rather than refresh, so the first selection is set without any event; no
        // listener can be registered yet at this point.
        refresh_(  );

    }


    @Override
    public int getSize()
    {
        return list.size();
    }

    @Override
    public ComboBoxPairItem getElementAt( int index )
    {
        // An empty list gives null instead of an exception, which lets refresh_ select index 0
        // even when the query found no rows; on a non-empty list, an index outside it still
        // throws.
        if( list.isEmpty() )
        {
            return null;
        }
        return list.get( index );
    }

    @Override
    public void addListDataListener( ListDataListener l )
    {
        listeners.add( l );
    }

    @Override
    public void removeListDataListener( ListDataListener l )
    {
        listeners.remove( l );
    }

    @Override
    public void setSelectedItem( Object item )
    {
        // Any non-null item that is not a ComboBoxPairItem fails this cast with a
        // ClassCastException.
        selectedItem = (ComboBoxPairItem) item;
        notifyListeners( );
    }

    @Override
    public ComboBoxPairItem getSelectedItem()
    {
        return selectedItem;
    }


    private void notifyListeners( )
    {
        for( ListDataListener l : listeners )
        {
            l.contentsChanged( new ListDataEvent( this, ListDataEvent.CONTENTS_CHANGED, -1, -1 ) );
        }
    }

    private synchronized void refresh_(  ) throws SQLException
    {
        final ResultSet rs = preparedStatement.executeQuery();
        list.clear();
        if( hasEmptyItem ) { list.add( ComboBoxPairItem.EMPTY_ITEM ); }
        while( rs.next() )
        {
            // A null label in column 1 is shown as empty text.
            this.list.add( new ComboBoxPairItem( Objects.toString( rs.getObject( 1 ), "" ), rs.getObject( 2 ) ) );
        }
        rs.close();
        // After each reload the selection falls back to index 0, which is the empty item when
        // hasEmptyItem is set, or null when the list is empty.
        this.selectedItem = getElementAt( 0 );
    }
    
    public void refresh( ) throws SQLException{
        refresh_( );
        // Selects index 0 a second time, this time through setSelectedItem, so that listeners
        // learn about the new contents.
        setSelectedItem( getElementAt(0) );
    }
}
