/*
 * Multi-line text component that exposes its text as a String value; the constructor passes it to
 * SwingUtils.useTabForFocusTraversel.
 */
package de.mideno.isbs.reiser.database.dbcomponents.text;

import de.stefanreiser.swing.SwingUtils;
import de.stefanreiser.swing.text.JTextArea;

public class DbTextArea extends JTextArea implements DbTextComponent<String>
{

    public DbTextArea( )
    {
        super( );
        setupFocusTraverselKeys();
    }

    @Override
    public String getValue( )
    {
        return getText( );
    }

    @Override
    public void setValue( String o )
    {
        // null goes to setText unchanged; any other string is set as it is.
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
        SwingUtils.useTabForFocusTraversel( this );
    }
}
