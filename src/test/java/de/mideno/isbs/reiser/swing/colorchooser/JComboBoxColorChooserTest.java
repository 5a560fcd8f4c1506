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
        JList<?> list = ((javax.swing.plaf.basic.ComboPopup) chooser.getUI().getAccessibleChild(chooser, 0)).getList();
        assertSame(chooser.getRenderer(), list.getCellRenderer());
        ColorCell cell = (ColorCell) edt(() -> chooser.getRenderer().getListCellRendererComponent(list, 3, 3, true, false));
        assertEquals(colors.getName(3), cell.getLabel().getText());
        assertEquals(colors.getColor(3), cell.getColorBox().getBackground());
        assertEquals(list.getSelectionBackground(), cell.getLabel().getBackground());
        edt(() -> chooser.setSelectedIndex(5));
        assertEquals(colors.getColor(5), chooser.getSelectedColor());
        assertEquals(colors.getName(5), ((ColorCell) edt(() -> chooser.getRenderer()
                .getListCellRendererComponent(list, chooser.getSelectedItem(), -1, false, false))).getLabel().getText());
    }
}
