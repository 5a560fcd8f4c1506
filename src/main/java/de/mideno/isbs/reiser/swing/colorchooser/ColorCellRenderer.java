package de.mideno.isbs.reiser.swing.colorchooser;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws a colour index of the NetscapeColorModel as a ColorCell: the colour's name in the label,
 * the colour in the box.
 */
public class ColorCellRenderer implements ListCellRenderer {

    /**
     * One cell is shared by every row. Each call overwrites all of its texts and colours before
     * returning it.
     */
    private final ColorCell cell = new ColorCell();

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // List values must be Integer colour indices; any other value throws ClassCastException.
        int colorIndex = (Integer) value;
        cell.getLabel().setText(NetscapeColors.getInstance().getName(colorIndex));
        // Follows the list's own selection colours.
        cell.getLabel().setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        cell.getLabel().setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        cell.getColorBox().setBackground(NetscapeColors.getInstance().getColor(colorIndex));
        return cell;
    }
}
