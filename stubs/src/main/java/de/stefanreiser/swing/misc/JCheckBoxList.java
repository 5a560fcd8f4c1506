// Stand-in written for this project: replaces the maker's Swing library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser.swing.misc;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list whose rows are check boxes; a click on a row toggles its check. Every change of the
 * checks is told to the CheckStateListeners.
 */
public class JCheckBoxList extends JList {

    private static final long serialVersionUID = 1L;

    /**
     * Told of every change of the checks.
     */
    public interface CheckStateListener extends ActionListener {
    }

    private final TreeSet<Integer> checked = new TreeSet<>();
    private final ArrayList<CheckStateListener> listeners = new ArrayList<>();

    public JCheckBoxList() {
        setCellRenderer(new CheckBoxRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int index = locationToIndex(e.getPoint());
                if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
                    if (!checked.remove(index)) {
                        checked.add(index);
                    }
                    checksChanged();
                }
            }
        });
    }

    public void addCheckStateListener(CheckStateListener listener) {
        listeners.add(listener);
    }

    /**
     * The checked rows in ascending order; checks of rows that the model does not have are left
     * out.
     */
    public int[] getCheckedIndices() {
        int size = getModel().getSize();
        return checked.stream().filter(i -> i >= 0 && i < size).mapToInt(Integer::intValue).toArray();
    }

    public void setCheckedIndices(int[] indices) {
        checked.clear();
        for (int i : indices) {
            checked.add(i);
        }
        checksChanged();
    }

    private void checksChanged() {
        repaint();
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "checkStateChanged");
        for (CheckStateListener l : new ArrayList<>(listeners)) {
            l.actionPerformed(event);
        }
    }

    private class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {

        private static final long serialVersionUID = 1L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setText(String.valueOf(value));
            setSelected(checked.contains(index));
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }
}
