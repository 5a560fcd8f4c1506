/*
 * Right-aligned text field that holds a Double. getValue parses the text, accepting a comma as the
 * decimal mark, and passes it through the format so the value matches what would be shown. Losing
 * focus and pressing Enter both rewrite the text through setValue(getValue()); Enter then moves
 * focus on to the next component. Gaining focus selects all of the text.
 */
package de.mideno.isbs.reiser.database.dbcomponents.text;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.JTextField;

public class DbDoubleTextField extends AbstractDbTextField<Double>
{

    private static final long serialVersionUID = 1L;

    /**
     * With Locale.US, "%g" gives six significant digits, so 3.14159265 is shown as 3.14159 and
     * read back as 3.14159; a null format uses the plain Double text instead.
     */
    private String format = "%g";

    public DbDoubleTextField( )
    {
        super.setHorizontalAlignment( JTextField.RIGHT );
        super.addFocusListener( new FocusListener( )
        {
            @Override
            public void focusGained( FocusEvent e )
            {
                // Selection is deferred to the event queue so it runs after the focus event has
                // been fully handled.
                EventQueue.invokeLater( new Runnable( )
                {
                    @Override
                    public void run( )
                    {
                        JTextField f = (JTextField) e.getComponent();
                        f.selectAll();
                    }
                } );
            }

            @Override
            public void focusLost( FocusEvent e )
            {
                setValue( getValue( ) );
            }
        } );
        super.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                setValue( getValue( ) );

                KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                manager.focusNextComponent();
            }
        } );
    }

    @Override
    public Double getValue( )
    {
        String textValue = getText( );
        if( textValue.isEmpty( ) )
        {
            // Empty text yields NaN, never null.
            return Double.NaN;
        }
        double result;
        try
        {
            // Example: "1,5" becomes "1.5", parses to 1.5, formats to "1.50000" and is parsed
            // again to 1.5.
            textValue = textValue.replace( ',', '.' );
            result = Double.parseDouble( textValue );

            if( format != null )
            {
                String formatted = String.format( Locale.US, format, result );
                result = Double.parseDouble( formatted );
            }
        }
        catch( NumberFormatException ex )
        {
            // Unparseable text yields NaN rather than an exception.
            result = Double.NaN;
        }
        return result;
    }

    @Override
    public void setValue( Double value )
    {
        String text;
        if( value == null )
        {
            text = "";
        }
        else try
        {
            if( format == null )
            {
                text = value.toString( );
            }
            else
            {
                text = String.format( Locale.US, format, value );
            }
        }
        catch( RuntimeException e )
        {
            text = "NaN";
        }

        String oldText = getText( );
        // setText is skipped when the text is already the same, so no document change fires for a
        // value that is merely being normalized.
        if( !text.equals( oldText ) )
        {
            setText( text );
        }
    }

    public void setFormat( String f )
    {
        format = f;
    }

    public String getFormat( )
    {
        return format;
    }
}
