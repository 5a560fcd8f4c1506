/*
 * Binds Swing components to the first row of an updatable, scroll-sensitive JDBC result set.
 * Subclasses supply the SQL and the connection, and the statement is prepared on the first
 * setParameters or requery and reused after that. requery loads the row, pushes every field to its
 * listeners and reports that nothing is pending. setField stages edits in the result set's row
 * buffer and in a cache until commit writes them with updateRow or cancelUpdates drops them. Field
 * listeners keep bound components in step, and update status listeners switch the save and cancel
 * buttons on and off.
 */
package de.mideno.isbs.reiser.database.singlerecord;

import de.mideno.isbs.reiser.database.dbcomponents.text.AbstractDbTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.openide.util.Exceptions;

public abstract class SimpleQuery {

    /**
     * init prepares this with TYPE_SCROLL_SENSITIVE and CONCUR_UPDATABLE, so setField and commit
     * depend on the driver returning an updatable result for it.
     */
    protected abstract String QUERY_STRING( );

    /**
     * Called only from init, that is, only while no statement has been prepared yet.
     */
    protected abstract Connection CONNECTION( ) throws SQLException;

    /**
     * Keyed by column name; each LinkedHashSet keeps listeners in the order they were added and
     * ignores the same instance added twice.
     */
    private final HashMap<String, LinkedHashSet<SingleFieldListener>> fieldListenerMap;
    private final LinkedHashSet<UpdateStatusListener> updateStatusListener;
    private final HashSet<JComponent> alreadyBound;
    /**
     * Holds values staged by setField, so getField returns edits before they are written; cleared
     * on every init, requery, commit and cancel.
     */
    private final HashMap<String, Object> fieldsCache;

    private PreparedStatement preparedStatement;
    /**
     * null means either that no query has run yet or that the last query found no row; each public
     * accessor tests this first and then does nothing or returns null.
     */
    private ResultSet resultSet;
    private boolean hasUpdatesPending;

    {
        fieldListenerMap = new HashMap<>();
        updateStatusListener = new LinkedHashSet<>();
        alreadyBound = new HashSet<>();
        fieldsCache = new HashMap<>();
        preparedStatement = null;
        resultSet = null;
    }

    /**
     * The statement is prepared only once, so a later change in QUERY_STRING or CONNECTION has no
     * effect after the first call.
     */
    private void init( ) throws SQLException {
        fieldsCache.clear();
        preparedStatement = CONNECTION( ).prepareStatement(QUERY_STRING( ),
                    ResultSet.TYPE_SCROLL_SENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
    }

    public final void setParameters( Object[] params ) throws SQLException {
        if ( preparedStatement == null ) {
            init( );
        }
        // Taken from the driver's parameter metadata: "WHERE a = ? AND b = ?" expects 2, so a
        // one-element array throws before any parameter is bound.
        final int numExpected
                = preparedStatement.getParameterMetaData( ).getParameterCount( );

        if ( params == null ) {
            if ( numExpected > 0 ) {
                throw new SQLException(
                        numExpected + " Parameters expected, "
                        + "but (params == null)." );
            }
            // A null array is accepted only when the query takes no parameters, and it is then
            // treated as empty.
            params = new Object[0];
        } else if ( numExpected != params.length ) {
            throw new SQLException(
                    numExpected + " Parameters expected, "
                    + "but (params.length == " + params.length + ")." );
        }
        for ( int i = 0; i < params.length; i++ ) {
            // JDBC parameters are 1-based, so params[0] is bound to index 1.
            preparedStatement.setObject( i + 1, params[i] );
        }
        requery( );
    }

    public void requery( ) throws SQLException {
        if ( preparedStatement == null ) {
            init( );
        }
        fieldsCache.clear();
        resultSet = preparedStatement.executeQuery( );
        // Only the first row is used; with no row, resultSet is set to null and the record counts
        // as empty.
        if ( !resultSet.next( ) ) {
            resultSet = null;
        }
        // Because the cache was just cleared, listeners receive the fresh row's values with a null
        // caller, so every bound component, editors included, is overwritten.
        fireAllFieldsHaveChanged( );//callers null
        // Listener echoes in the step above can raise the flag and fill the cache; a bound
        // JTextArea, for example, calls setField while its text is being replaced. Both are reset
        // afterwards.
        hasUpdatesPending = false;
        fieldsCache.clear();
        fireUpdatesPending( );
    }

    /**
     * Does nothing when there is no record or no edit. The flag is cleared before the save, so a
     * failed save leaves no pending edits, and the listeners are told so.
     */
    public void commit( ) {
        if ( resultSet == null ) {
            return;
        }
        if ( !hasUpdatesPending ) {
            return;
        }
        //flush memory to database, then disable save button:
        fieldsCache.clear();
        hasUpdatesPending = false;
        try {
            // Writes the column updates staged by updateObject and updateNull to the database.
            resultSet.updateRow( );
            fireUpdatesPending( );
        } catch ( SQLException ex ) {
            try {
                // Drops the staged column updates; any failure here is ignored so the original
                // exception is still reported.
                resultSet.cancelRowUpdates( );
            } catch ( Exception e ) {
                //ignore
            }
            // With the cache already cleared, components are reloaded from the row and lose the
            // edits that were not saved.
            fireAllFieldsHaveChanged( );
            fireUpdatesPending( );
            // Reported, not rethrown, so commit returns normally even when the save failed.
            Exceptions.printStackTrace( ex );
        }
    }

    /**
     * Equal or both-null values are skipped, and so is empty text on a null field, as a bound
     * component shows null as empty text; this also stops the echo from bound components.
     * Edits stay in memory until commit.
     */
    public void setField( Object caller, String fieldName, Object val ) {
        if ( resultSet == null ) {
            return;
        }
        try {
            Object oldVal = getField( fieldName );

            // Example: a null field receiving "" from an empty text field counts as unchanged and
            // is skipped.
            if ( oldVal == null && ( val == null || "".equals( val ) ) ) {
                return;
            }
            if ( oldVal != null && oldVal.equals( val ) ) {
                return;
            }
            //we insert this value only into the memory:
            if ( val == null ) {
                // updateNull is used for null; updateObject is used for any other value.
                resultSet.updateNull( fieldName );
            } else {
                resultSet.updateObject( fieldName, val );
            }
            // Cached so that getField returns the new value right away, before updateRow runs.
            fieldsCache.put( fieldName, val );
            hasUpdatesPending = true;
            // The caller is passed on so that the component the edit came from can skip writing
            // the same value back into itself.
            fireFieldWasChanged( caller, fieldName, val );
            fireUpdatesPending( );
        } catch ( SQLException ex ) {
            // If the update call fails, the method leaves before the flag is raised and before any
            // listener is told.
            Exceptions.printStackTrace( ex );
        }
    }

    public boolean hasUpdatesPending( ) {
        return hasUpdatesPending;
    }

    public boolean isEmptyRecord( ) {
        return resultSet == null;
    }

    public Object getField( String fieldName ) {
        if ( resultSet == null ) {
            return null;
        }
        try {
            // containsKey rather than get, so a staged null is returned as null instead of the
            // row's old value.
            if ( fieldsCache.containsKey( fieldName ) ) {
                return fieldsCache.get( fieldName );
            } else {
                return resultSet.getObject( fieldName );
            }
        } catch ( SQLException ex ) {
            Exceptions.printStackTrace( ex );
        }
        return null;
    }

    /**
     * Cancels the changes that were done to this "record".
     */
    public void cancelUpdates( ) {
        if ( resultSet == null ) {
            return;
        }
        //flush changed fields.
        fieldsCache.clear();
        try {
            resultSet.cancelRowUpdates( );
        } catch ( SQLException ex ) {
            Exceptions.printStackTrace( ex );
        }
        //inform all listeners, that their input changed.
        fireAllFieldsHaveChanged( );
        // As in requery, echoes from the reload above may have raised the flag or filled the
        // cache, so both are reset after it.
        hasUpdatesPending = false;
        fieldsCache.clear();
        fireUpdatesPending( );
    }

    public void addFieldListener( String fieldName,
            SingleFieldListener listener ) {
        // Checked against the current row only once one is loaded; before the first query, any
        // name is accepted.
        checkFieldNameIsValid(fieldName);
        {
            LinkedHashSet<SingleFieldListener> fieldListeners
                    = fieldListenerMap.get( fieldName );
            if ( fieldListeners == null ) {
                fieldListeners = new LinkedHashSet<>();
                fieldListenerMap.put( fieldName, fieldListeners );
            }
            fieldListeners.add( listener );
        }
    }

    public void addUpdateStatusListener( UpdateStatusListener listener ) {
        updateStatusListener.add( listener );
    }

    /**
     * Each listener is given getField's current value and a null caller, so none of them skips the
     * update.
     */
    private void fireAllFieldsHaveChanged( ) {
        for ( String fieldName : fieldListenerMap.keySet() ) {
            LinkedHashSet<SingleFieldListener> fieldListeners
                    = fieldListenerMap.get( fieldName );
            if ( fieldListeners == null ) {
                continue;
            }
            for ( SingleFieldListener listener : fieldListeners ) {
                listener.fieldHasChanged( getField( fieldName ), null );
            }
        }
    }

    private void fireFieldWasChanged( Object caller, String fieldName,
            Object newFieldValue ) {
        LinkedHashSet<SingleFieldListener> fieldListeners
                = fieldListenerMap.get( fieldName );
        if ( fieldListeners == null ) {
            return;
        }
        for ( SingleFieldListener listener : fieldListeners ) {
            listener.fieldHasChanged( newFieldValue, caller );
        }
    }

    private void fireUpdatesPending( ) {
        for ( UpdateStatusListener listener : updateStatusListener ) {
            listener.updatesStatus( hasUpdatesPending );
        }
    }

    /**
     * Enables the component while edits are pending; its state is first set at the next status
     * report, not at binding time.
     */
    public void bindComponentToUpdateStatus( final JComponent component ) {
        checkAlreadyBound_AndAdd( component );
        addUpdateStatusListener( new UpdateStatusListener( ) {
            @Override
            public void updatesStatus( boolean hasUpdatesPending ) {
                component.setEnabled( hasUpdatesPending );
            }
        } );
    }

    /**
     * The button is enabled only while edits are pending, and clicking it commits.
     */
    public void bindCommitButton( JButton btn ) {
        bindComponentToUpdateStatus( btn );
        btn.addActionListener( new ActionListener( ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                commit( );
            }
        } );
    }

    public void bindCancelButton( JButton btn ) {
        bindComponentToUpdateStatus( btn );
        btn.addActionListener( new ActionListener( ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                cancelUpdates( );
            }
        } );
    }

    /**
     * Achtung: gebindete Komponenten dürfen nur 1x verwendet werden!
     */
    public void bindJTextField( final String fieldName, final JTextField textfield ) {
        // Focus loss and Enter both push the text; the caller check keeps the field's own edit
        // from being written back into it.
        checkFieldNameIsValid(fieldName);
        checkAlreadyBound_AndAdd( textfield );
        textfield.addFocusListener( new FocusListener( ) {
            @Override
            public void focusGained( FocusEvent e ) {
            }

            @Override
            public void focusLost( FocusEvent e ) {
                setField( textfield, fieldName, textfield.getText( ) );
            }
        } );

        textfield.addActionListener( new ActionListener( ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                setField( textfield, fieldName, textfield.getText( ) );
            }
        } );
        addFieldListener( fieldName, new SingleFieldListener( ) {
            @Override
            public void fieldHasChanged( Object newFieldValue, Object caller ) {
                if ( caller != textfield ) {
                    textfield.setText( (String) newFieldValue );
                }
            }
        } );

    }

    /**
     * Unlike bindJTextField, this pushes getValue, so a DbDoubleTextField sends a Double, not
     * text.
     */
    public void bindDbTextField( final String fieldName, final AbstractDbTextField textfield ) {
        checkAlreadyBound_AndAdd( textfield );
        checkFieldNameIsValid(fieldName);
        textfield.addFocusListener( new FocusListener( ) {
            @Override
            public void focusGained( FocusEvent e ) {
            }

            @Override
            public void focusLost( FocusEvent e ) {
                setField( textfield, fieldName, textfield.getValue( ) );
            }
        } );

        textfield.addActionListener( new ActionListener( ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                setField( textfield, fieldName, textfield.getValue( ) );
            }
        } );
        addFieldListener( fieldName, new SingleFieldListener( ) {
            @Override
            public void fieldHasChanged( Object newFieldValue, Object caller ) {
                if ( caller != textfield ) {
                    textfield.setValue( newFieldValue );
                }
            }
        } );

    }

    public void bindJTextArea( final String fieldName, final JTextArea textArea ) {
        checkFieldNameIsValid(fieldName);
        checkAlreadyBound_AndAdd( textArea );
        // Every insert or removal calls setField, so the pending flag rises while the user types
        // rather than on focus loss.
        textArea.getDocument( ).addDocumentListener( new DocumentListener( ) {
            @Override
            public void insertUpdate( DocumentEvent e ) {
                update( );
            }

            @Override
            public void removeUpdate( DocumentEvent e ) {
                update( );
            }

            @Override
            public void changedUpdate( DocumentEvent e ) {
                update( );
            }

            private void update( ) {
                setField( textArea, fieldName, textArea.getText( ) );
            }
        } );
        addFieldListener( fieldName, new SingleFieldListener( ) {
            @Override
            public void fieldHasChanged( Object newFieldValue, Object caller ) {
                if ( caller != textArea ) {
                    textArea.setText( (String) newFieldValue );
                }
            }
        } );
    }

    /**
     * One-way display: the component gets values but never calls setField; non-null values are
     * shown through toString.
     */
    public void bindAsLabel( final String fieldName, final JTextComponent textComponent ) {
        checkFieldNameIsValid(fieldName);
        checkAlreadyBound_AndAdd( textComponent );
        addFieldListener( fieldName, new SingleFieldListener( ) {
            @Override
            public void fieldHasChanged( Object newFieldValue, Object caller ) {
                if ( newFieldValue == null ) {
                    textComponent.setText( null );
                } else {
                    textComponent.setText( newFieldValue.toString( ) );
                }
            }
        } );

    }

    private void checkFieldNameIsValid( String fieldName ) {
        //Check, that fieldname is an existent field of the current record:
        try {
            // The name is probed by reading that column; with no row loaded, any name passes.
            if ( resultSet != null ) {
                resultSet.getObject( fieldName );
            }
        } catch ( SQLException ex ) {
            // The SQLException is wrapped in an unchecked exception, so bind calls declare no
            // checked exception.
            throw new RuntimeException( "invalid fieldName?", ex );
        }
    }

    private void checkAlreadyBound_AndAdd( JComponent component ) {
        // Set.add returns false for a component that is already present, which is how a second
        // binding is rejected.
        if ( !alreadyBound.add( component ) ) {
            throw new RuntimeException(
                    "Component is already bound to a field" );
        }
    }
}
