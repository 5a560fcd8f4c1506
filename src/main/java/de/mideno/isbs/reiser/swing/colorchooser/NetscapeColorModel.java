/*
 * Combo box model whose elements are just the indices 0 to size minus 1, with the size and the
 * colors taken from the NetscapeColors singleton. It stores only the selected index and its
 * listeners, and maps indices to colors on request.
 */
package de.mideno.isbs.reiser.swing.colorchooser;

import java.awt.Color;
import java.util.HashSet;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class NetscapeColorModel implements ComboBoxModel {

    private Integer selected = 0;
    /**
     * As a set, a listener added twice is notified only once, in no fixed order.
     */
    private final HashSet<ListDataListener> listeners = new HashSet<ListDataListener>();

    @Override
    public void setSelectedItem(Object anItem) {
        // A non-Integer item throws ClassCastException, and null resets the selection to index 0.
        selected = (Integer) anItem;
        if (selected == null) {
            selected = 0;
        }
        // Listeners are told on every call, even when the index is unchanged, and the 0 to 0 range
        // does not name the changed entry.
        ListDataEvent ev = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0);
        for (ListDataListener l : listeners) {
            l.contentsChanged(ev);
        }
    }

    @Override
    public Integer getSelectedItem() {
        return selected;
    }

    public Color getSelectedColor() {
        return NetscapeColors.getInstance().getColor(getSelectedItem());
    }

    @Override
    public int getSize() {
        return NetscapeColors.getInstance().getSize();
    }

    @Override
    public Integer getElementAt(int index) {
        // Each element is its own index, e.g. index 5 yields 5, and getColorAt gives the matching
        // color.
        return index;
    }

    public Color getColorAt(int index) {
        return NetscapeColors.getInstance().getColor(index);
    }

    @Override
    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }
}
