/*
 * Checks that JComboBoxColorChooser offers every entry of NetscapeColors and draws each one as a
 * ColorCell holding the colour's name and a box in that colour. The chooser is shown in a frame so
 * that its UI builds the popup list, and that list must use the chooser's own renderer.
 */
package de.mideno.isbs.reiser.swing.colorchooser;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import javax.swing.JFrame;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

public class JComboBoxColorChooserTest {

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    @Test
    public void listsNamedColoursWithTheirBoxes() throws Exception {
        NetscapeColors colors = NetscapeColors.getInstance();
        JComboBoxColorChooser chooser = edt(() -> {
            JComboBoxColorChooser c = new JComboBoxColorChooser();
            JFrame f = new JFrame();
            f.add(c);
            f.pack();
            f.setVisible(true);
            return c;
        });
        assertEquals(colors.getSize(), chooser.getItemCount());
        // The popup list is reached as the first accessible child of the combo's UI, cast to
        // ComboPopup.
        JList<?> list = ((javax.swing.plaf.basic.ComboPopup) chooser.getUI().getAccessibleChild(chooser, 0)).getList();
        assertSame(chooser.getRenderer(), list.getCellRenderer());
        // The renderer's one cell is read on the event thread, before a repaint draws another item.
        Object[] shown = edt(() -> {
            // Value 3 at index 3, selected: the label must read name 3, the box must take colour
            // 3, and the label background must take the list's selection colour.
            ColorCell cell = (ColorCell) chooser.getRenderer().getListCellRendererComponent(list, 3, 3, true, false);
            return new Object[]{cell.getLabel().getText(), cell.getColorBox().getBackground(), cell.getLabel().getBackground()};
        });
        assertArrayEquals(new Object[]{colors.getName(3), colors.getColor(3), list.getSelectionBackground()}, shown);
        edt(() -> chooser.setSelectedIndex(5));
        assertEquals(colors.getColor(5), chooser.getSelectedColor());
        // Index -1 is the index Swing uses to paint the closed combo's current value; the text
        // must still be the selected entry's name.
        assertEquals(colors.getName(5), edt(() -> ((ColorCell) chooser.getRenderer()
                .getListCellRendererComponent(list, chooser.getSelectedItem(), -1, false, false)).getLabel().getText()));
    }
}
