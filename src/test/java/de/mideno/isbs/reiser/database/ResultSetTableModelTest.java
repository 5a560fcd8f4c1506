/*
 * Tests ResultSetTableModel and TimeSeriesTableModel against a three-row table that is rebuilt
 * before each test. It covers parameterised requery, edits, inserts and deletes made through the
 * model, nearest-timestamp lookup with its renderer, and CSV export with two formatters. Writes
 * are checked by reading the database directly. Connection setup, DDL, inserts, event-thread calls
 * and window disposal come from the statically imported TestUtil helpers.
 */
package de.mideno.isbs.reiser.database;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import de.mideno.isbs.netbeans.modules.gnuplot.GnuplotCsvFormatter;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultSetTableModelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Connection con;

    @Before
    public void setUp() throws Exception {
        con = connect();
        // Dropping and recreating the table means every test starts from the same three rows,
        // whatever an earlier run left behind.
        ddl(con, "DROP TABLE IF EXISTS rs_item", "CREATE TABLE rs_item(id int PRIMARY KEY, name text, ts timestamp, ok boolean)");
        // Row 2's name holds a double quote so the CSV test can check how quotes are escaped.
        update(con, "INSERT INTO rs_item VALUES (?, ?, ?, ?)",
                row(1, "a", Timestamp.valueOf("2024-01-01 10:00:00"), true),
                row(2, "b\"x", Timestamp.valueOf("2024-01-01 10:05:00"), false),
                row(3, "c", Timestamp.valueOf("2024-01-01 10:10:00"), true));
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
        con.close();
    }

    /**
     * Counts rows straight from the database, bypassing the model, to see what a model write
     * really stored.
     */
    private int count() throws Exception {
        ResultSet rs = con.createStatement().executeQuery("SELECT count(*) FROM rs_item");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void tableShowsEditsInsertsAndDeletesRows() throws Exception {
        // The query has one placeholder, so the parameter is set before the first requery.
        ResultSetTableModel model = new ResultSetTableModel(con, "SELECT id, name FROM rs_item WHERE id >= ? ORDER BY id", true);
        JTable table = new JTable(model);
        model.setQueryParameters(new Object[]{2});
        model.requery();
        // The model puts a row-number column "#" in front of the two selected columns, giving
        // three columns. Column 0 holds the zero-based row index, so row 1 shows 1 even though its
        // id is 3.
        assertEquals("columns of the requery", 3, table.getColumnCount());
        assertEquals("#", table.getColumnName(0));
        assertEquals(2, table.getRowCount());
        assertEquals(1, table.getValueAt(1, 0));
        assertEquals("c", table.getValueAt(1, 2));
        // The row-number column is not editable.
        assertFalse(model.isCellEditable(0, 0));
        // Setting column 2 (name) of row 1 (id 3) writes through to the database, which the direct
        // query below confirms.
        table.setValueAt("C", 1, 2);
        try (PreparedStatement st = con.prepareStatement("SELECT name FROM rs_item WHERE id = ?")) {
            st.setInt(1, 3);
            ResultSet rs = st.executeQuery();
            rs.next();
            assertEquals("C", rs.getString(1));
        }
        // insertRow takes values for the selected columns only, without the row number. The
        // database then has 4 rows, and the table shows 3 because id 4 also satisfies id >= 2.
        model.insertRow(new Object[]{4, "d"});
        assertEquals(4, count());
        assertEquals(3, table.getRowCount());
        // Deleting view row 0 (id 2) removes it from the database and from the table.
        model.deleteRow(0);
        assertEquals(3, count());
        assertEquals(2, table.getRowCount());
        // Lowering the parameter to 1 brings back ids 1, 3 and 4, so three rows.
        model.setQueryParameters(new Object[]{1});
        model.requery();
        assertEquals(3, table.getRowCount());
        // Once closed, the model reports no rows and null cells, and it rejects inserts with its
        // own exception type.
        model.close();
        assertEquals(0, model.getRowCount());
        assertNull(model.getValueAt(0, 1));
        assertThrows(ResultSetTableModel.ResultSetTableModelException.class, () -> model.insertRow(new Object[]{5, "e"}));
    }

    private TimeSeriesTableModel timeSeries() throws Exception {
        TimeSeriesTableModel model = new TimeSeriesTableModel(con, "SELECT id, ts FROM rs_item ORDER BY ts", 2, false);
        model.requery();
        return model;
    }

    @Test
    public void timeSeriesFindsSelectsAndRendersTimestamps() throws Exception {
        TimeSeriesTableModel model = timeSeries();
        // The table is built and shown on the event dispatch thread; edt returns the lambda's
        // result to the test thread.
        JTable table = edt(() -> {
            JTable t = new JTable(model);
            model.setJTable(t);
            javax.swing.JFrame f = new javax.swing.JFrame();
            f.add(new JScrollPane(t));
            f.pack();
            f.setVisible(true);
            return t;
        });
        // The requery runs again now that the table is attached, and the next assertion expects a
        // TimestampTableCellRenderer on column 2.
        model.requery();
        assertTrue(table.getColumnModel().getColumn(2).getCellRenderer() instanceof TimestampTableCellRenderer);
        // The probe time 10:07 is two minutes after row 1 (10:05) and three minutes before row 2
        // (10:10), so the nearest row is 1.
        int row = model.findNearestRow(Timestamp.valueOf("2024-01-01 10:07:00"));
        assertEquals(1, row);
        edt(() -> model.selectRow(row));
        assertEquals(Timestamp.valueOf("2024-01-01 10:05:00"), model.getSelectedTimestamp());
        assertFalse(model.isCellEditable(0, 2));
        // A timestamp renders in Timestamp.toString form with its ".0" fraction, while a null
        // value gives the label null text.
        java.awt.Component cell = edt(() -> table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2));
        assertEquals("2024-01-01 10:00:00.0", ((javax.swing.JLabel) cell).getText());
        cell = edt(() -> table.getCellRenderer(0, 2).getTableCellRendererComponent(table, null, false, false, 0, 2));
        assertNull("a NULL timestamp is an empty cell", ((javax.swing.JLabel) cell).getText());
    }

    /** findNearestRow: before the first, exactly on, after the last row. */
    @Test
    public void nearestRowBounds() throws Exception {
        TimeSeriesTableModel model = timeSeries();
        // A time before every row clamps to row 0, an exact match on the last row returns that
        // row, and a time after every row clamps to the last row, 2.
        assertEquals(0, model.findNearestRow(Timestamp.valueOf("2023-01-01 00:00:00")));
        assertEquals(2, model.findNearestRow(Timestamp.valueOf("2024-01-01 10:10:00")));
        assertEquals(2, model.findNearestRow(Timestamp.valueOf("2025-01-01 00:00:00")));
    }

    @Test
    public void exportsRowsAsCsv() throws Exception {
        // Nulling row 3's name checks that NULL is exported as an empty field between two tabs.
        update(con, "UPDATE rs_item SET name = NULL WHERE id = ?", row(3));
        ResultSetTableModel model = new ResultSetTableModel(con, "SELECT id, name, ts, ok FROM rs_item ORDER BY id", false);
        model.requery();
        File file = tmp.newFile("rows.csv");
        // With CsvFormatterAdapter, fields are tab-separated and headers are quoted. Text is
        // quoted with inner quotes doubled (b"x becomes "b""x"), numbers, timestamps and booleans
        // are unquoted, and the row number comes first.
        model.getCsvFileExporter(file, new CsvFormatterAdapter()).export(0, 2);
        assertEquals("\"#\"\t\"id\"\t\"name\"\t\"ts\"\t\"ok\"\n"
                + "0\t1\t\"a\"\t2024-01-01 10:00:00.0\ttrue\n"
                + "1\t2\t\"b\"\"x\"\t2024-01-01 10:05:00.0\tfalse\n"
                + "2\t3\t\t2024-01-01 10:10:00.0\ttrue\n", Files.readString(file.toPath()));
        ResultSetCsvFileExporter gnuplot = model.getCsvFileExporter(file, new GnuplotCsvFormatter());
        // The selection reorders the output to ok, ts, #. The Gnuplot formatter prefixes the
        // header with '#', writes false as 0 and writes the timestamp as epoch seconds in double
        // form. export(1, 1) writes row 1 only.
        gnuplot.setColumnsSelection(new int[]{4, 3, 0});
        gnuplot.export(1, 1);
        // The expected seconds come from the same Timestamp.valueOf conversion, so they match in
        // whatever time zone the test runs.
        long seconds = Timestamp.valueOf("2024-01-01 10:05:00").getTime() / 1000;
        assertEquals("#\"ok\"\t\"ts\"\t\"#\"\n0\t" + (double) seconds + "\t1\n", Files.readString(file.toPath()));
    }

    /** The row range runs to the last row of the result at most; column 0 is the row number. */
    @Test
    public void exportRowRangeRules() throws Exception {
        ResultSetTableModel model = new ResultSetTableModel(con, "SELECT id FROM rs_item ORDER BY id", false);
        model.requery();
        File file = tmp.newFile("range.csv");
        ResultSetCsvFileExporter csv = model.getCsvFileExporter(file, new CsvFormatterAdapter());
        csv.setColumnsSelection(new int[]{0, 1});
        // The end row 10 lies past the last row and is cut to 2, so rows 1 and 2 (ids 2 and 3) are
        // written.
        csv.export(1, 10);
        assertEquals("\"#\"\t\"id\"\n1\t2\n2\t3\n", Files.readString(file.toPath()));
        // A start row past the end of the result fails with SQLException.
        assertThrows("a start row beyond the result", java.sql.SQLException.class, () -> csv.export(5, 10));
    }
}
