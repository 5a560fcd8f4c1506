/*
 * Single-line field whose value is simply its text, with null passed straight to setText.
 */
package de.mideno.isbs.reiser.database.dbcomponents.text;

public class DbTextField extends AbstractDbTextField<String>
{

    private static final long serialVersionUID = 1L;

    @Override
    public String getValue( )
    {
        return getText( );
    }

    @Override
    public void setValue( String o )
    {
        setText( o );
    }
}
