/*
 * Extends ResultSetTableModel for results that carry a timestamp column. It blocks editing of that
 * column, finds the row nearest a given time by binary search, and optionally selects and reads
 * rows of a JTable supplied through setJTable. A listener registered in the constructor reapplies
 * the timestamp renderer and width after every structure change, such as the one requery fires.
 */
package de.mideno.isbs.reiser.database;

import java.awt.Rectangle;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class TimeSeriesTableModel extends ResultSetTableModel {

    protected final int timestampColumnIndex;
    private JTable table = null; // optional

    public TimeSeriesTableModel(Connection con, String queryStr, int timestampColumnIndex, boolean updateable) throws ResultSetTableModel.ResultSetTableModelException, SQLException {
        super(con, queryStr, updateable);
        this.timestampColumnIndex = timestampColumnIndex;
        super.addTableModelListener(new MyTableModelListener());
    }

    public int getTimestampColumnIndex() {
        return timestampColumnIndex;
    }

    /**
     * update not allowed for timestamp column
     * @param rowIndex
     * @param columnIndex
     * @return 
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != timestampColumnIndex && super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * find row with nearest timestamp value (binary search)
     * @param timestamp
     * @return nearest row index or zero if UNDERSHOOT
     */
    public int findNearestRow(Timestamp timestamp) {
        // Assumes rows are sorted ascending by timestamp. The search finds the first row later
        // than the target, then steps back one, giving the last row at or before it. With
        // timestamps 10, 20, 30 and target 25: m=1 sets i=2, m=2 sets j=2, so the result is row 1.
        // A target before the first row, and an empty model, both give 0.
        int i = 0, j = getRowCount();
        while (i < j) {
            final int m = (i + j) / 2;
            if (getTimestamp(m).after(timestamp)) {
                j = m;
            } else {
                i = m + 1;
            }
        }
        if (i == 0) {
            return 0;
        } else {
            return i - 1; // previous row
        }
    }

    Timestamp getTimestamp(int rowIndex) {
        return (Timestamp) getValueAt(rowIndex, timestampColumnIndex);
    }

    public Timestamp getSelectedTimestamp() {
        if (table == null) {
            return null;
        } else {
            // With no selection getSelectedRow is -1, absolute(0) returns false in getValueAt, and
            // the result is null.
            return getTimestamp(table.getSelectedRow());
        }
    }

    public void setJTable(JTable table) {
        this.table = table;
    }

    /**
     * Needs setJTable to have been called; the row is selected and the cell in its first column is
     * scrolled into view.
     */
    public void selectRow(int row) {
        table.setRowSelectionInterval(row, row);
        final Rectangle rect = table.getCellRect(row, 0, true);
        table.scrollRectToVisible(rect);
    }

    @Override
    public void requery() throws SQLException {
        super.requery();
    }

    private class MyTableModelListener implements TableModelListener {

        public MyTableModelListener() {
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // A HEADER_ROW event signals a structure change, after which a JTable that creates its
            // columns from the model has fresh columns without the custom renderer.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW && table != null) { // HEADER_ROW if structure changed
                // setup renderer for timestamp column
            final int timestampColumn = getTimestampColumnIndex();
                table.getColumnModel().getColumn(timestampColumn).setCellRenderer(new TimestampTableCellRenderer());
                table.getColumnModel().getColumn(timestampColumn).setPreferredWidth(200);
                
                // Renderer null makes the JTable fall back to its default renderer for the "#"
                // column's class.
                table.getColumnModel().getColumn(0).setCellRenderer(null); // reset to default
            }
        }

    }
}
