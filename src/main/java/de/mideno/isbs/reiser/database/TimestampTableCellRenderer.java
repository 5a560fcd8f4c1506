package de.mideno.isbs.reiser.database;

import java.awt.Component;
import java.sql.Timestamp;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the Timestamp's own text in the cell and as its tooltip, keeping the default selection and
 * focus styling.
 */
public class TimestampTableCellRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		DefaultTableCellRenderer me = (DefaultTableCellRenderer) super
				.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);

		// The value must be a Timestamp or null (an empty cell); any other type throws here, so
		// only use this renderer on Timestamp columns.
		String s = value == null ? null : ((Timestamp) value).toString();
		me.setText(s);
		me.setToolTipText(s);

		return me;
	}
}
