/*
 * Though named a pane, it extends the same JTextArea subclass as DbTextArea and behaves like it:
 * its value is the text, and the constructor hands it to SwingUtils.useTabForFocusTraversel.
 */
package de.mideno.isbs.reiser.database.dbcomponents.text;

import de.stefanreiser.swing.SwingUtils;
import de.stefanreiser.swing.text.JTextArea;

public class DbTextPane extends JTextArea implements DbTextComponent<String>
{

    public DbTextPane( )
    {
        super( );
        setupFocusTraverselKeys( );
    }

    @Override
    public String getValue( )
    {
        return getText( );
    }

    @Override
    public void setValue( String o )
    {
        // null is passed through to setText, not turned into an empty string.
        if( o == null )
        {
            setText( null );
        }
        else
        {
            setText( o.toString( ) );
        }
    }

    private void setupFocusTraverselKeys( )
    {
        //Tasten TAB und Shift-TAB nicht mehr in die JTextArea schreiben
        SwingUtils.useTabForFocusTraversel( this );
    }
}
