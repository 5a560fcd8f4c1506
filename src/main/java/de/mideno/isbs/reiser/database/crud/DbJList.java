/*
 * A single-selection Swing list bound both ways to a RecordNavigator model: a settled user
 * selection becomes the navigator's selected item, and the navigator's cursor events move the list
 * selection back. setModel sets up both directions by registering the list as a selection listener
 * and as a cursor listener, and it rejects any other model type.
 */
package de.mideno.isbs.reiser.database.crud;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DbJList extends JList implements ListSelectionListener,
		RecordNavigatorCursorListener {
	private static final long serialVersionUID = 1L;

	public DbJList() {
		super();

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public DbJList(final ListModel dataModel) {
		// The no-argument super constructor is used so that the model passes through the
		// overridden setModel, which checks its type and registers the listeners.
		super();

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setModel(dataModel);
	}

	/**
	 * 
	 * @see javax.swing.JList#setModel(javax.swing.ListModel)
	 */
	@Override
	public final void setModel(final ListModel model) {
		// Any other model, null included, fails this check and raises ClassCastException.
		if (model instanceof RecordNavigator) {
			RecordNavigator nav = (RecordNavigator) model;
			super.setModel(nav);
			getSelectionModel().addListSelectionListener(this);
			nav.addRecordNavigatorCursorListener(this);
		} else {
			throw new ClassCastException(
					"DbJList requires data model of type 'RecordNavigator'.");
		}
	}

	/**
	 * 
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(final ListSelectionEvent e) {
		// Intermediate events, such as those during a mouse drag, are skipped so only the final
		// selection is forwarded.
		if (!e.getValueIsAdjusting()) {
			RecordNavigator nav = (RecordNavigator) this.getModel();
			RowItem selectedListObject = (RowItem) getSelectedValue();
			// A selection that only mirrors the navigator's cursor is not handed back, or a copy
			// shown as insert row would be saved at once.
			if (selectedListObject != nav.getSelectedItem())
				nav.setSelectedItem(selectedListObject);
		}
	}

	/**
	 * 
	 * @see de.mideno.isbs.reiser.database.crud.RecordNavigatorCursorListener#cursorDataModifiedEvent(de.mideno.isbs.reiser.database.crud.RowItem,
	 *      de.mideno.isbs.reiser.database.crud.RecordNavigatorCursorListener.CursorEventType)
	 */
	public void cursorDataModifiedEvent(final RowItem nowSelectedItem,
			final CursorEventType type) {
		// Also scrolls the item into view; the resulting selection event is ignored by
		// valueChanged because it already matches the navigator's item.
		setSelectedValue(nowSelectedItem, true);

	}

	/**
	 * 
	 * @see de.mideno.isbs.reiser.database.crud.RecordNavigatorCursorListener#someoneHasUpdatesPending()
	 */
	public void someoneHasUpdatesPending() {
		// do nothing here
	}

	/**
	 * 
	 * @see de.mideno.isbs.reiser.database.crud.RecordNavigatorCursorListener#requestPermissionToMoveCursor()
	 */
	public boolean requestPermissionToMoveCursor() {
		// The list never blocks a cursor move.
		return true;
	}

}
