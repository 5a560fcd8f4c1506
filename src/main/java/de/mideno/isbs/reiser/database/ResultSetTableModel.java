/*
 * Presents the rows of a scrollable JDBC result set as a Swing table model, with an extra leading
 * "#" column that shows the 0-based row index. The constructor only prepares the statement.
 * requery executes it, rebuilds column labels, classes and writability from the metadata, counts
 * the rows and fires a structure change, so the model is empty until the first requery. Model
 * column n maps to JDBC column n because JDBC columns start at 1, and model row r maps to cursor
 * position r + 1. Every cursor move happens while holding the result set's lock, the same lock the
 * CSV exporter takes.
 */
package de.mideno.isbs.reiser.database;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.openide.util.Exceptions;

public class ResultSetTableModel extends AbstractTableModel {

    private final boolean updateable;
    private final PreparedStatement preparedStatement;
    private ResultSet resultSet;
    private int columnCount;
    private int rowCount = 0;
    private String[] columnLabels;
    private Class<?>[] columnClasses;
    private boolean[] isColumnWritable;

    /**
     * when subclassing, please call {@link #requery()}.
     * @param con
     * @param queryStr
     * @param updateable  Allow updating of selected rows.
     * @throws ResultSetTableModelException
     * @throws SQLException
     */
    public ResultSetTableModel(Connection con, String queryStr, boolean updateable) throws ResultSetTableModelException, SQLException {
        this.updateable = updateable;
        final int concurrency;
        // Updatable concurrency is what setValueAt, insertRow and deleteRow need; the type is
        // always scroll-insensitive, so absolute() and last() can jump freely.
        if (updateable) {
            concurrency = ResultSet.CONCUR_UPDATABLE;
        } else {
            concurrency = ResultSet.CONCUR_READ_ONLY;
        }
        this.preparedStatement = con.prepareStatement(queryStr,
                ResultSet.TYPE_SCROLL_INSENSITIVE, concurrency);
    }


    /**
     * If the database contents have changed this refreshes the JTable.
     *
     * @throws SQLException
     */
    public void requery() throws SQLException {
        // Runs the query again, then tells listeners the whole table changed, columns included.
        executeQuery();
        // Fired only after executeQuery, so listeners already see the new column arrays and row
        // count.
        fireTableStructureChanged();
    }

    /**
     * Closes and irreverisbly dispose the table model.
     */
    public void close() {
        // Fields are cleared before anything is closed, so methods that copy resultSet into a
        // local see null rather than a closed result set. The statement is closed as well, so
        // requery cannot be used afterwards.
        ResultSet rs = resultSet;
        resultSet = null;
        rowCount = 0;
        columnCount = 0;
        columnLabels = null;
        columnClasses = null;
        isColumnWritable = null;
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        try {
            preparedStatement.close();
        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Jumps to the last row, whose 1-based position equals the row count: 25 rows give getRow()
     * 25. An empty result makes last() false, and the count is 0.
     */
    private void countRows() throws SQLException {
        ResultSet rs = resultSet;
        if (rs == null) {
            rowCount = 0;
        } else {
            synchronized (rs) {
                if (!rs.last()) {
                    rowCount = 0;
                } else {
                    rowCount = rs.getRow();
                }
            }
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnLabels[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return this.isColumnWritable[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The "#" column needs no database access, so it is answered even after close.
        if (columnIndex == 0) {
                return rowIndex;
            }
        Object result = null;
        try {
            ResultSet rs = resultSet;
            if (rs == null) {
                return null;
            } else {
                synchronized (rs) {
                    // A row outside the result makes absolute false and leaves null; an
                    // SQLException also yields null.
                    if (rs.absolute(rowIndex + 1)) {
                        result = rs.getObject(columnIndex);
                    }
                }
            }
        } catch (SQLException e) {
        }
        return result;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ResultSet rs = this.resultSet;
        if (rs == null) {
            JOptionPane.showMessageDialog(null, "ResultSetTableModel.setValueAt(): resultSet not set.", "Update Value",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        SQLException ex = null;
        synchronized (rs) {
            try {
                // updateRow writes the changed row back to the database. On failure, pending
                // updates are cancelled, and the error is shown only after the lock is released,
                // so the modal dialog does not hold up other threads waiting on the result set.
                rs.absolute(rowIndex + 1);
                rs.updateObject(
                        columnIndex, aValue);
                rs.updateRow();
                fireTableCellUpdated(rowIndex, columnIndex);
            } catch (SQLException exUp) {
                try {
                    rs.cancelRowUpdates();
                } catch (SQLException exCancel) {
                }
                ex = exUp;
            }
        }
        if (ex != null) {
            JOptionPane.showMessageDialog(null, ex, "Update Value",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    private void executeQuery() throws SQLException {
        this.resultSet = preparedStatement.executeQuery();
        ResultSetMetaData metaData = resultSet.getMetaData();
        // One more than the JDBC column count because of the "#" column: 3 query columns give 4
        // model columns.
        columnCount = metaData.getColumnCount() + 1;  //additional column "#"
        columnLabels = new String[columnCount];
        isColumnWritable = new boolean[columnCount];
        columnClasses = new Class[columnCount];
        columnLabels[0] = "#";
        isColumnWritable[0] = false;
        columnClasses[0] = Integer.class;

        for (int i = 1; i < columnCount; ++i) { //colum indices in ResultSet starts with 1
            // The label, not the column name, is used, so aliases given in the query appear as
            // headers.
            columnLabels[i] = metaData.getColumnLabel(i);
            isColumnWritable[i] = metaData.isWritable(i);
            try {
                // A class name that cannot be loaded falls back to Object.
                columnClasses[i] = Class.forName(metaData.getColumnClassName(i));
            } catch (ClassNotFoundException ex) {
                columnClasses[i] = Object.class;
            }
        }
        countRows();
    }

    public static class ResultSetTableModelException extends Exception {

        private static final long serialVersionUID = 1L;

        public ResultSetTableModelException(String message) {
            super(message);
        }
    }

    /**
     * Protected access also covers the package, which lets ResultSetCsvFileExporter read the
     * cursor directly.
     */
    protected ResultSet getResultSet() {
        return resultSet;
    }

    public ResultSetCsvFileExporter getCsvFileExporter(File outFile, CsvFormatter formatter) {
        return new ResultSetCsvFileExporter(this, outFile, formatter);
    }

    /**
     * values excludes the "#" column. Every failure, including a closed model, is rethrown with
     * only its message kept in the text.
     */
    public void insertRow(Object[] values) throws ResultSetTableModelException {
        try {
            ResultSet rs = resultSet;
            if(rs == null) {
                throw new Exception("ResultSetTableModel is closed.");
            }
            synchronized(rs) {
                rs.moveToInsertRow();
                for (int i = 0; i < values.length; ++i) {
                    // values[0] goes to JDBC column 1, so values exclude the "#" column.
                    rs.updateObject((i + 1), values[i]);
                }
                rs.insertRow();
                rs.moveToCurrentRow();
            }
            countRows();
            fireTableDataChanged();
        } catch (Exception ex) {
            throw new ResultSetTableModelException("Cannot insert row: " + ex);
        }
    }

    public void deleteRow(int rowIndex) throws ResultSetTableModelException {
        try {
            ResultSet rs = resultSet;
            if(rs == null) {
                throw new Exception("ResultSetTableModel is closed.");
            }
            synchronized(rs) {
                // A row index outside the result does nothing and raises no error.
                if(rs.absolute(rowIndex + 1)) {
                    rs.deleteRow();
                    countRows();
                    fireTableDataChanged();
                }
            }
        } catch(Exception ex) {
            throw new ResultSetTableModelException("Cannot delete row " + rowIndex + ": " + ex);
        }
    }

    public boolean isUpdatable() {
        return updateable;
    }
    
    /**
     * establishes/sets/replaces the prepared parameters
     * @param params
     * @throws SQLException 
     */
    public final void setQueryParameters(Object[] params) throws SQLException {
        // Clearing first means a shorter or null array leaves no old values behind; params[0]
        // binds placeholder 1, and the new values apply from the next requery.
        this.preparedStatement.clearParameters();
        if(params == null) {
            return;
        }
        for(int i = 0; i < params.length; ++i) {
            this.preparedStatement.setObject(i + 1, params[i]);
        }
    }
}
