/*
 * Checks the Db text components. DbDoubleTextField parses comma or dot, rounds to its format and
 * gives NaN for bad text, and DbTextField keeps its value. Tab in DbTextArea and DbTextPane moves
 * focus to the next field instead of inserting a tab. Windows are disposed after each test.
 */
package de.mideno.isbs.reiser.database.dbcomponents.text;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

public class TextFieldsTest {

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    /** Comma or dot, rounding to the format, NaN for empty or bad text, no rounding without format. */
    @Test
    public void doubleFieldParsesAndRounds() throws Exception {
        DbDoubleTextField field = new DbDoubleTextField();
        field.setText("1,5");
        assertEquals(1.5, field.getValue(), 0);
        // The default format keeps five decimals: 1.23456789 becomes 1.23457, and setValue(2.5)
        // shows "2.50000".
        field.setText("1.23456789");
        assertEquals(1.23457, field.getValue(), 0);
        field.setText("abc");
        assertTrue(field.getValue().isNaN());
        field.setText("");
        assertTrue(field.getValue().isNaN());
        field.setValue(2.5);
        assertEquals("2.50000", field.getText());
        // A null value clears the text.
        field.setValue(null);
        assertEquals("", field.getText());
        // Without a format the parsed value is not rounded.
        field.setFormat(null);
        field.setText("1.23456789");
        assertEquals(1.23456789, field.getValue(), 0);
        // "%d" cannot format a double, and the field then shows "NaN".
        field.setFormat("%d");
        field.setValue(2.5);
        assertEquals("NaN", field.getText());
        DbTextField text = new DbTextField();
        text.setValue("wert");
        assertEquals("wert", text.getValue());
    }

    /**
     * Shows the component with a plain field after it, focuses it, dispatches a Tab press through
     * the focus manager, and then expects the next field to own focus with no tab character typed.
     * Windows are disposed at the end, so the second call starts fresh.
     */
    private void tabMovesTheFocus(JTextComponent area) throws Exception {
        JTextField next = new JTextField(5);
        edt(() -> {
            JFrame f = new JFrame();
            f.setLayout(new FlowLayout());
            f.add(area);
            f.add(next);
            f.pack();
            f.setVisible(true);
        });
        waitFor("the window", area::isShowing);
        // Focus requests run on the event thread and complete later, hence the wait for focus
        // ownership.
        edt(() -> { area.requestFocusInWindow(); });
        waitFor("the focus", area::isFocusOwner);
        edt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
                new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_TAB, '\t')));
        waitFor("the next field", next::isFocusOwner);
        assertFalse(area.getText().contains("\t"));
        disposeAll();
    }

    @Test
    public void tabMovesTheFocusOutOfTextAreaAndPane() throws Exception {
        DbTextArea area = edt(DbTextArea::new);
        area.setValue("text");
        assertEquals("text", area.getValue());
        tabMovesTheFocus(area);
        DbTextPane pane = edt(DbTextPane::new);
        // A null value on the pane reads back as an empty string.
        pane.setValue(null);
        assertEquals("", pane.getValue());
        tabMovesTheFocus(pane);
    }
}
