package de.mideno.isbs.reiser.database;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class ResultSetCsvFileExporter {
    private final ResultSetTableModel model;
    private final File outFile;
    private int[] exportColumns_;
    private final CsvFormatter formatter;
        
    /**
     * Built through ResultSetTableModel.getCsvFileExporter.
     */
    protected ResultSetCsvFileExporter(ResultSetTableModel model, File outFile, CsvFormatter formatter) {
        this.model = model;
        this.outFile = outFile;
        this.formatter = formatter;
        this.exportColumns_ = null;
    }
    
    
    /**
     * specify columns for exporting (including index 0 == row number)
     * @param cols 
     */
    public void setColumnsSelection(int[] cols) {
        // The array is copied so later changes by the caller do not alter the selection.
        exportColumns_ = Arrays.copyOf(cols, cols.length);
    }
    
    /**
     * Returns the current setting for the columns selection.
     * An array with all columns indices in ascending order is 
     * returned if no selection was set before.
     * @return 
     */
    private int[] getExportColumns() {
        // Without a selection every model column is exported, starting with column 0, the row
        // number column.
        if(exportColumns_ == null) {
            int[] cols = new int[model.getColumnCount()];
            for(int i = 0; i < cols.length; i++) {
                cols[i] = i;
            }
            return cols;
        } else {
            return exportColumns_;
        }
    }
    
    private String makeHeader() {
        final String fSep = formatter.getFieldSeparator();
        final String strSep = formatter.getStringSeparator();
        StringBuilder buf = new StringBuilder();
        buf.append(formatter.getHeaderComment());
        final int[] cols = getExportColumns();
        // With no columns the header is only the header comment.
        if(cols.length == 0) {
            return buf.toString();
        }
        // Separators go between names only, so the last name is written after the loop without
        // one.
        for(int i = 0; i < cols.length - 1; ++i) {
            buf.append(strSep);
            buf.append(model.getColumnName(cols[i]));
            buf.append(strSep).append(fSep);
        }
        buf.append(strSep);
        buf.append(model.getColumnName(cols[cols.length - 1]));
        buf.append(strSep);
        return buf.toString();
    }
    
    
    /**
     * Rows firstRow through lastRow inclusive, as 0-based model rows; the cursor is one higher
     * because JDBC rows start at 1. SQL and IO failures are passed on to the caller.
     */
    public void export(int firstRow, int lastRow) throws InterruptedException, IOException, SQLException {
        final int[] cols = getExportColumns();
        final String fSep = formatter.getFieldSeparator();

        BufferedWriter out = null;
        try {
            final ResultSet resultSet =
                    model.getResultSet();
            out = new BufferedWriter (new FileWriter(outFile));
            if (resultSet != null) {
                out.write(makeHeader());
                out.write('\n');
                final int colCount = cols.length;
                int row = firstRow;
                // Locks the result set like the table model does, so the cursor cannot be moved by
                // another thread while rows are written.
                // Without columns only the header is written.
                if (colCount > 0) synchronized (resultSet) {
                        resultSet.absolute(row + 1);
                        // The first row is written before next() is checked, so a start row
                        // outside the result gives an SQLException.
                        do {
                            for (int i = 0; i < colCount - 1; i++) {
                                // Index 0 is the row number column, taken from the counter rather
                                // than from the result set.
                                if(cols[i] == 0) {
                                    out.append(Integer.toString(row));
                                } else {
                                    out.append(formatter.format(resultSet.getObject(cols[i])));                                
                                }
                                out.append(fSep);
                            }
                            // The last column follows the same rule as the others.
                            out.write(cols[colCount - 1] == 0 ? Integer.toString(row)
                                    : formatter.format(resultSet.getObject(cols[colCount - 1])));  //last
                            out.write('\n');
                            ++row;
                        } while (resultSet.next() && row <= lastRow);
                }
            }
            // Flushed here, so that a write error reaches the caller.
            out.flush();
        } finally {
            // On SQL and IO failures the writer is still closed, leaving a partial file.
            if(out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) { }
            }
        }
    }

}
