/*
 * Drives RecordNavigator over a three-row table through a QueryMetaData subclass that supplies
 * sequence keys, default values, copy naming and an error hook. A listener records cursor events
 * and can veto moves. The tests cover browsing and searching, saving on move or commit, the insert
 * row, deletes with their SQL errors, clipboard and file export, and the Swing toolbar and list.
 * The UI parts use TestUtil helpers that click buttons by label and wait for conditions. Tables
 * and sequence are recreated before each test, so sequence keys start at 100 every time.
 */
package de.mideno.isbs.reiser.database.crud;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import de.mideno.isbs.reiser.database.Sequence;
import de.mideno.isbs.reiser.database.crud.RecordNavigatorCursorListener.CursorEventType;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordNavigatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Connection con;
    private Query query;
    private RecordNavigator nav;
    private final Listener listener = new Listener();

    /** A caller's query: new keys from the sequence, default values, copies named "(Kopie)". */
    static class Query extends QueryMetaData {
        final Sequence seq;
        /**
         * Collects every exception passed to SQLExceptionHandler, so tests can count reported
         * errors.
         */
        final List<SQLException> handled = new ArrayList<>();
        /**
         * When true, the handler throws the exception back to the navigator, which then reports it
         * in a dialog, as the delete test shows.
         */
        boolean rethrow;

        Query(Connection con) throws SQLException {
            // The single placeholder is first filled from getDefaultParameters. With 0, every
            // seeded row matches, since qty runs from 1 to 3.
            super(con, "SELECT id, name, qty FROM nav_item WHERE qty >= ? ORDER BY id");
            seq = new Sequence(con, "nav_item_seq");
        }

        @Override
        public Object[] getDefaultParameters() {
            return new Object[]{0};
        }

        @Override
        public void SQLExceptionHandler(SQLException ex) throws SQLException {
            handled.add(ex);
            if (rethrow) {
                throw ex;
            }
        }

        @Override
        public RowLabeler getRowLabeler() {
            return new RowLabeler() {
                @Override
                public String regularRowLabel(RowItem rowItem) {
                    return (String) rowItem.getField("name");
                }
            };
        }

        @Override
        public PrimaryKey getNewPrimaryKey() throws SQLException {
            PrimaryKey key = new PrimaryKey();
            key.setField("id", seq.nextUid());
            key.setDefaultValue("name", "neu");
            key.setDefaultValue("qty", 7);
            return key;
        }

        @Override
        public boolean supportsCopying() {
            return true;
        }

        @Override
        public boolean setupCopy(RowItem originalRowItem, RowItem copiedRowItem) {
            copiedRowItem.setField("name", originalRowItem.getField("name") + " (Kopie)");
            return true;
        }
    }

    static class Listener implements RecordNavigatorCursorListener {
        /**
         * Events in arrival order; allow false vetoes cursor moves; pending counts calls to
         * someoneHasUpdatesPending.
         */
        final List<CursorEventType> events = new ArrayList<>();
        boolean allow = true;
        int pending;

        @Override
        public boolean requestPermissionToMoveCursor() {
            return allow;
        }

        @Override
        public void cursorDataModifiedEvent(RowItem currentRowItem, CursorEventType cursorEventType) {
            events.add(cursorEventType);
        }

        @Override
        public void someoneHasUpdatesPending() {
            pending++;
        }

        /**
         * Registration in setUp always fires one event, so events is never empty when the tests
         * call last().
         */
        CursorEventType last() {
            return events.get(events.size() - 1);
        }
    }

    @Before
    public void setUp() throws Exception {
        con = connect();
        // nav_child is dropped before nav_item because of its foreign key. Recreating the sequence
        // resets it to 100.
        ddl(con, "DROP TABLE IF EXISTS nav_child", "DROP TABLE IF EXISTS nav_item", "DROP SEQUENCE IF EXISTS nav_item_seq",
                "CREATE SEQUENCE nav_item_seq START 100",
                "CREATE TABLE nav_item(id int PRIMARY KEY, name text NOT NULL, qty int)",
                "CREATE TABLE nav_child(id int REFERENCES nav_item(id))");
        update(con, "INSERT INTO nav_item VALUES (?, ?, ?)", row(1, "a", 1), row(2, "b", 2), row(3, "c", 3));
        query = new Query(con);
        nav = new RecordNavigator(query);
        nav.addRecordNavigatorCursorListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
        con.close();
    }

    private String name() {
        return (String) nav.getSelectedItem().getField("name");
    }

    /**
     * Reads one value straight from the database, or null when no row matches, to check what the
     * navigator wrote.
     */
    private Object db(String sql, Object key) throws SQLException {
        try (PreparedStatement st = con.prepareStatement(sql)) {
            st.setObject(1, key);
            ResultSet rs = st.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    @Test
    public void browsesRecords() throws Exception {
        assertEquals(CursorEventType.AddedRecordNavigatorCursorListener, listener.last());
        // The size counts the three data rows plus the insert row.
        assertEquals(4, nav.getSize());
        nav.moveForward();
        assertEquals("b", name());
        assertEquals(CursorEventType.Committed_MovedForward, listener.last());
        nav.moveLast();
        assertEquals("c", name());
        nav.moveBack();
        assertEquals("b", name());
        nav.moveFirst();
        assertEquals("a", name());
        // moveTo counts from 1, so 3 selects c, the third row.
        nav.moveTo(3);
        assertEquals("c", name());
        // With the listener refusing permission, moveFirst leaves the cursor on c.
        listener.allow = false;
        nav.moveFirst();
        assertEquals("vetoed", "c", name());
        listener.allow = true;
        // findFirst returns the zero-based index 2 for c. findNext searches after index 1 and
        // finds no further "a", so it returns -1.
        assertEquals(2, nav.findFirst("name", "c"));
        assertEquals(-1, nav.findNext("name", "a", 1));
        // The independent combo model has its own selection and no insert row: choosing b there
        // leaves the navigator on c.
        RecordNavigator.IndependentComboBoxModel combo = nav.createIndependentComboBoxModel();
        assertEquals(3, combo.getSize());
        combo.setSelectedIndex(1);
        assertEquals("b", combo.getSelectedItem().getField("name"));
        assertEquals("c", name());
        // Changing the parameter requeries at once, and the cursor lands on b, the first row with
        // qty >= 2.
        nav.setQueryParameters(new Object[]{2});
        assertEquals(CursorEventType.ExecutedSqlQuery, listener.last());
        assertEquals(3, nav.getSize());
        assertEquals("b", name());
        // A row inserted behind the navigator's back appears only after requery.
        update(con, "INSERT INTO nav_item VALUES (?, ?, ?)", row(4, "d", 4));
        nav.requery();
        assertEquals(4, nav.getSize());
    }

    @Test
    public void editsAreSavedOnMoveAndOnCommit() throws Exception {
        // The first edit is reported to the listener as pending, and moving forward saves it.
        nav.getSelectedItem().setField("name", "A");
        assertEquals(1, listener.pending);
        nav.moveForward();
        assertEquals("A", db("SELECT name FROM nav_item WHERE id = ?", 1));
        nav.getSelectedItem().setField("qty", 20);
        nav.commitChanges();
        assertEquals(CursorEventType.Committed, listener.last());
        assertEquals(20, db("SELECT qty FROM nav_item WHERE id = ?", 2));
        // The insert row draws a key, and cancelUpdates keeps the cursor on an insert row but with
        // a newly drawn key. Nothing is written for the discarded one.
        nav.moveToInsertPosition();
        Object key = nav.getSelectedItem().getField("id");
        nav.getSelectedItem().setField("name", "verworfen");
        nav.cancelUpdates();
        assertEquals(CursorEventType.CanceledUpdates, listener.last());
        assertTrue(nav.getSelectedItem().isTheInsertRow);
        assertNotEquals(key, nav.getSelectedItem().getField("id"));
        assertEquals(null, db("SELECT name FROM nav_item WHERE id = ?", key));
    }

    @Test
    public void insertsThroughTheInsertRow() throws Exception {
        // The first insert row gets 100 from the sequence, along with the defaults from
        // getNewPrimaryKey.
        nav.moveToInsertPosition();
        RowItem insert = nav.getSelectedItem();
        assertTrue(insert.isTheInsertRow);
        assertEquals(100, insert.getField("id"));
        assertEquals(7, insert.getField("qty"));
        assertEquals("neu", insert.getField("name"));
        insert.setField("name", "d");
        // Commit inserts the record, the size grows to 5, and by default the cursor stays on the
        // new record.
        nav.commitChanges();
        assertEquals("d", db("SELECT name FROM nav_item WHERE id = ?", 100));
        assertEquals(7, db("SELECT qty FROM nav_item WHERE id = ?", 100));
        assertEquals(5, nav.getSize());
        assertFalse(nav.getSelectedItem().isTheInsertRow);
        assertEquals("d", name());
        // With AFTER_INSERT_GO_TO_INSERTROW, a commit moves on to a fresh insert row. Its key is
        // 102 because 101 was just used.
        nav.setAfterInsertBehaviour(RecordNavigator.AFTER_INSERT_GO_TO_INSERTROW);
        nav.moveToInsertPosition();
        nav.getSelectedItem().setField("name", "e");
        nav.commitChanges();
        assertEquals("e", db("SELECT name FROM nav_item WHERE id = ?", 101));
        assertTrue(nav.getSelectedItem().isTheInsertRow);
        assertEquals(102, nav.getSelectedItem().getField("id"));
    }

    @Test
    public void sequenceGivesItsNextValue() throws Exception {
        // A fresh Sequence on the recreated sequence yields 100, then 101.
        Sequence seq = new Sequence(con, "nav_item_seq");
        assertEquals(100, seq.nextUid());
        assertEquals(101, seq.nextUid());
    }

    @Test
    public void deletesTheCurrentRecordAndReportsSqlErrors() throws Exception {
        // Row 2 is b. After deleting it, the cursor moves on to c.
        nav.moveTo(2);
        nav.deleteCurrent();
        assertEquals(CursorEventType.DeletedCurrentRow, listener.last());
        assertNull(db("SELECT name FROM nav_item WHERE id = ?", 2));
        assertEquals("c", name());
        // The child row now blocks deleting c. The error goes to the handler without rethrow, and
        // the row stays.
        update(con, "INSERT INTO nav_child VALUES (?)", row(3));
        nav.deleteCurrent();
        assertEquals(1, query.handled.size());
        assertEquals("c", db("SELECT name FROM nav_item WHERE id = ?", 3));
        query.rethrow = true;
        // With rethrow on, deleteCurrent is started through later, so the test can go on to find
        // the error dialog by its title and press OK.
        later(nav::deleteCurrent);
        showing(javax.swing.JRootPane.class, r -> r.getParent() instanceof java.awt.Dialog
                && "Datensatz l\u00f6schen".equals(((java.awt.Dialog) r.getParent()).getTitle()));
        click(ok());
        waitFor("the second handled error", () -> query.handled.size() == 2);
    }

    /** Insert-row and delete index rules, the parameter count check, findNext's errors. */
    @Test
    public void indexRulesAndErrors() throws Exception {
        // Deleting the last data row steps back to b. Two deletes from the front then remove a and
        // b.
        nav.moveLast();
        nav.deleteCurrent();
        assertEquals("the last data row steps back", "b", name());
        nav.moveFirst();
        nav.deleteCurrent();
        nav.deleteCurrent();
        // Once no data rows remain, the insert row is selected and reports rowIndex 1. Deleting it
        // leaves the size at 1.
        assertTrue("no rows left: the insert row", nav.getSelectedItem().isTheInsertRow);
        assertEquals(1, nav.getSelectedItem().rowIndex());
        nav.deleteCurrent();
        assertEquals(1, nav.getSize());
        nav.moveLast();
        assertTrue(nav.getSelectedItem().isTheInsertRow);
        // The parameter array must match the one placeholder, so an empty array or null throws
        // SQLException.
        assertThrows(SQLException.class, () -> nav.setQueryParameters(new Object[]{}));
        assertThrows(SQLException.class, () -> nav.setQueryParameters(null));
        // An unknown field name, a negative start index and an unknown after-insert constant each
        // throw.
        assertThrows(RecordNavigator.NoSuchFieldRuntimeException.class, () -> nav.findFirst("nope", 1));
        assertThrows(IllegalArgumentException.class, () -> nav.findNext("name", "a", -1));
        assertThrows(IllegalArgumentException.class, () -> nav.setAfterInsertBehaviour(5));
    }

    @Test
    public void copiesTheRecordThroughTheToolbar() throws Exception {
        // The copy button creates an insert row holding the renamed copy, with qty copied and a
        // new sequence key. Saving inserts it.
        JPanelRecordNavigator panel = frame();
        click("Kopieren");
        waitFor("the copy", () -> nav.getSelectedItem().isTheInsertRow);
        assertEquals("a (Kopie)", name());
        assertEquals(1, nav.getSelectedItem().getField("qty"));
        int key = (Integer) nav.getSelectedItem().getField("id");
        assertTrue("a new key", key >= 100);
        click("\u00c4nderungen speichern");
        waitFor("the saved copy", () -> !nav.getSelectedItem().isTheInsertRow);
        assertEquals("a (Kopie)", db("SELECT name FROM nav_item WHERE id = ?", key));
    }

    @Test
    public void copiesTheRecordToTheClipboard() throws Exception {
        // The clipboard gets one "column: value" line per field, in query order.
        nav.copyCurrentRecordToSystemClipboard();
        assertEquals("id: 1\nname: a\nqty: 1\n",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    @Test
    public void exportsAllRecordsAsCsvAndAsText() throws Exception {
        // The export first asks for a format, where OK keeps the default, and then for a file. In
        // this format the header's first name is unquoted, while every value is quoted, numbers
        // included.
        File file = new File(tmp.getRoot(), "export.csv");
        later(nav::exportToFile);
        click(ok());
        choose(file);
        waitFor("the export", () -> file.length() > 0 && !anyDialog());
        assertEquals("id\t\"name\"\t\"qty\"\n\"1\"\t\"a\"\t\"1\"\n\"2\"\t\"b\"\t\"2\"\n\"3\"\t\"c\"\t\"3\"\n",
                Files.readString(file.toPath()));
        // Index 1 of the format combo selects the text layout, where records are separated by a
        // blank line. Because the file now exists, the overwrite question is answered with "Ja".
        later(nav::exportToFile);
        JComboBox<?> format = showing(JComboBox.class, x -> true);
        edt(() -> format.setSelectedIndex(1));
        click(ok());
        choose(file);
        click("Ja");
        waitFor("the text export", () -> !anyDialog());
        String text = Files.readString(file.toPath());
        assertTrue(text.startsWith("id: 1\nname: a\nqty: 1\n\nid: 2\n"));
        assertTrue(text.endsWith("id: 3\nname: c\nqty: 3\n\n"));
    }

    /** The export waits on a pipe until the test has pressed cancel in the progress dialog. */
    @Test
    public void exportCanBeCanceled() throws Exception {
        // mkfifo creates a named pipe, and writing to it blocks until a reader opens it. The
        // export therefore stays in progress until cancel is pressed. The test needs the mkfifo
        // command.
        File pipe = new File(tmp.getRoot(), "pipe.csv");
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        later(nav::exportToFile);
        click(ok());
        choose(pipe);
        click("Ja");
        click("Abbrechen");
        // The pause lets the cancel click take effect before a reader opens the pipe and unblocks
        // the writer, after which the dialog reports "Abgebrochen.".
        Thread.sleep(300);
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try (java.io.FileInputStream in = new java.io.FileInputStream(pipe)) {
                in.readAllBytes();
            } catch (java.io.IOException ex) {
                throw new IllegalStateException(ex);
            }
        });
        showing(JLabel.class, l -> "Abgebrochen.".equals(l.getText()));
        click(ok());
    }

    /**
     * True while any JDialog is showing; used to wait until the export dialogs have closed.
     */
    private static boolean anyDialog() {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (w instanceof javax.swing.JDialog && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * On the event thread, shows a window with the toolbar panel bound to the navigator above a
     * DbJList on the same navigator.
     */
    private JPanelRecordNavigator frame() throws Exception {
        return edt(() -> {
            JPanelRecordNavigator panel = new JPanelRecordNavigator();
            panel.setNavigator(nav);
            DbJList list = new DbJList(nav);
            JFrame f = new JFrame();
            JPanel content = new JPanel(new java.awt.BorderLayout());
            content.add(panel, java.awt.BorderLayout.NORTH);
            content.add(list, java.awt.BorderLayout.CENTER);
            f.setContentPane(content);
            f.pack();
            f.setVisible(true);
            return panel;
        });
    }

    @Test
    public void toolbarDrivesAndFollowsTheCursor() throws Exception {
        JPanelRecordNavigator panel = frame();
        JTextField position = find(panel, JTextField.class, x -> true);
        // The count label shows digits followed by a space, such as "3 ".
        JLabel count = find(panel, JLabel.class, l -> l.getText().matches("\\d+ "));
        javax.swing.JButton back = find(panel, javax.swing.JButton.class, b -> "Vorheriger Datensatz".equals(b.getToolTipText()));
        // At the start the toolbar shows row 1 of 3, and the back button is disabled on the first
        // row. The count leaves out the insert row that getSize includes.
        waitFor("row 1", () -> "1".equals(position.getText()) && "3 ".equals(count.getText()) && !back.isEnabled());
        click("N\u00e4chster Datensatz");
        waitFor("row 2", () -> "2".equals(position.getText()) && back.isEnabled());
        click("Letzter Datensatz");
        waitFor("row 3", () -> "3".equals(position.getText()));
        click("Vorheriger Datensatz");
        waitFor("row 2 again", () -> "2".equals(position.getText()));
        click("Erster Datensatz");
        waitFor("row 1 again", () -> "1".equals(position.getText()));
        // Typing a row number and firing the field's action moves the cursor, so "3" selects c.
        edt(() -> {
            position.setText("3");
            position.postActionEvent();
        });
        waitFor("row 3 typed", () -> "c".equals(name()) && "3".equals(position.getText()));
        // The edit runs on the event thread. It enables the save button, and clicking it writes C
        // to the database.
        edt(() -> nav.getSelectedItem().setField("name", "C"));
        waitFor("save enabled", () -> find(panel, javax.swing.JButton.class, b -> "Speichern".equals(b.getText())).isEnabled());
        click("Speichern");
        waitFor("saved", () -> "C".equals(name()));
        assertEquals("C", db("SELECT name FROM nav_item WHERE id = ?", 3));
        // On the insert row the position is 4, the count becomes "4 ", and delete is disabled.
        click("Neu");
        waitFor("the insert row", () -> "4".equals(position.getText()) && "4 ".equals(count.getText())
                && !find(panel, javax.swing.JButton.class, b -> "L\u00f6schen".equals(b.getText())).isEnabled());
        // After discarding, a row added outside the navigator appears on reload, and the cursor
        // goes back to row 1.
        click("Verwerfen");
        update(con, "INSERT INTO nav_item VALUES (?, ?, ?)", row(4, "d", 4));
        click("Neu laden");
        waitFor("requeried", () -> "4 ".equals(count.getText()) && "1".equals(position.getText()));
        // Delete asks for confirmation. Answering yes removes the current row, id 1.
        click("L\u00f6schen");
        click(yes());
        waitFor("deleted", () -> "3 ".equals(count.getText()));
        assertNull(db("SELECT name FROM nav_item WHERE id = ?", 1));
    }

    @Test
    public void listSelectionAndCursorFollowEachOther() throws Exception {
        // Selecting in the list moves the cursor, and moving the cursor updates the list
        // selection.
        frame();
        DbJList list = showing(DbJList.class, x -> true);
        edt(() -> list.setSelectedIndex(2));
        assertEquals("c", name());
        edt(nav::moveFirst);
        assertEquals(0, (int) edt(list::getSelectedIndex));
    }
}
