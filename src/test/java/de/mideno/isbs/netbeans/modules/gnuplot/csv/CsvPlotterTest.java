/*
 * Runs CsvPlotter windows against gnuplot behind a shell wrapper that appends everything it
 * receives to sent.log, so the tests can assert on the exact commands plotting produces. Each test
 * starts with cleared preferences, an empty log and a tab-separated file with comment lines and a
 * header t, a, b. openThroughFileField opens a plotter the way a user would: it clicks the
 * read-only file field and answers the file chooser. The tests cover selection and plot styles,
 * rotation, cloning, the settings dialog and its persistence, the log window, opening the file in
 * another program, the static entry points and the header rules.
 */
package de.mideno.isbs.netbeans.modules.gnuplot.csv;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import de.stefanreiser.swing.misc.JCheckBoxList;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvPlotterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Static because it is created once in the BeforeClass method; setUp deletes the file so each
     * test sees only its own commands.
     */
    private static File sent;
    private File csv;

    /** gnuplot runs for real; a wrapper keeps a copy of what it was sent. */
    @BeforeClass
    public static void gnuplotWrapper() throws Exception {
        File dir = Files.createTempDirectory("gnuplot").toFile();
        sent = new File(dir, "sent.log");
        File script = new File(dir, "gnuplot.sh");
        // tee -a appends standard input to the log and passes it on to gnuplot, so plotting still
        // happens.
        Files.writeString(script.toPath(), "#!/bin/sh\ntee -a '" + sent + "' | gnuplot\n");
        // Must be executable, because the plotter runs the script directly as its gnuplot program.
        script.setExecutable(true);
        System.setProperty("appconfig.gnuplot", script.getPath());
        System.setProperty("appconfig.dir.gnuplot_environment", dir.getPath());
    }

    @Before
    public void setUp() throws Exception {
        // Stored settings are cleared so that values saved by an earlier test, such as the ';'
        // separator of the settings test, don't carry over.
        Preferences.userNodeForPackage(CsvPlotter.class).clear();
        sent.delete();
        // The file has a comment line, the header t, a, b, another comment line and three data
        // rows.
        csv = write("data.csv", "# Messreihe\nt\ta\tb\n# Einheit s\n0\t1\t-2\n1\t2\t-1\n2\t3\t0\n");
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    private File write(String name, String text) throws Exception {
        File f = tmp.newFile(name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    private static String sent() throws Exception {
        // A missing log, when nothing has been sent since setUp, reads as the empty string.
        return sent.exists() ? Files.readString(sent.toPath()) : "";
    }

    private static void waitForSent(String cmd) throws Exception {
        waitForSent(cmd, 0);
    }

    /** Waits for the command among those sent after the first mark characters. */
    private static void waitForSent(String cmd, int mark) throws Exception {
        // BooleanSupplier cannot throw checked exceptions, so a read failure is wrapped unchecked.
        waitFor("gnuplot to get " + cmd, () -> {
            try {
                // mark skips the log's first characters. Taking mark as the log length before an
                // action means only commands sent after that action count, even if the same text
                // was sent before.
                return sent().substring(mark).contains(cmd);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private CsvPlotter openThroughFileField() throws Exception {
        CsvPlotter p = edt(() -> {
            CsvPlotter f = new CsvPlotter();
            f.setVisible(true);
            return f;
        });
        // The file field is the only text field that is not editable. The click is queued with
        // later because it opens a modal file chooser.
        JTextField field = showing(JTextField.class, f -> !f.isEditable());
        later(() -> field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        choose(csv);
        // Three entries, t, a and b, show that the header has been read.
        waitFor("the header", () -> list(p).getModel().getSize() == 3);
        return p;
    }

    private static JCheckBoxList list(CsvPlotter p) {
        return find(p.getContentPane(), JCheckBoxList.class, x -> true);
    }

    private static void clickRow(JCheckBoxList list, int row) throws Exception {
        edt(() -> {
            // The click lands 5 pixels right of and 3 below the row's top-left corner, inside its
            // cell, which toggles that row's checkbox.
            java.awt.Rectangle r = list.getCellBounds(row, row);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 3, 1, false));
        });
    }

    @Test
    public void plotsCheckedColumnsAgainstTheAbscissa() throws Exception {
        CsvPlotter p = openThroughFileField();
        JComboBox<?> box = find(p.getContentPane(), JComboBox.class, x -> true);
        // The abscissa box lists the record number first and then the header columns, so box index
        // = list index + 1; t is abscissa 1.
        assertEquals(Arrays.asList("(Datensatz-Nr.)", "t", "a", "b"),
                Arrays.asList(box.getItemAt(0), box.getItemAt(1), box.getItemAt(2), box.getItemAt(3)));
        assertEquals("t is the default abscissa", 1, p.getColumnX());
        clickRow(list(p), 1);
        clickRow(list(p), 2);
        assertArrayEquals(new int[]{1, 2}, p.getCheckedIndices());
        // Checked list rows 1 and 2 (a and b) become gnuplot columns "2 3", each one more than its
        // row; "using 1:" is t as the abscissa.
        String plot = "plot for [S in \"2 3 \"] '" + csv.getPath() + "' skip 0 using 1:";
        waitForSent(plot + "int(S) w l t colu");
        // One click switches the style from lines (w l) to points (w p).
        click("Plotstil wechseln: Linien, Punkte, Linien mit Punkten");
        waitForSent(plot + "int(S) w p t colu");
        click("abs");
        // abs wraps each column in abs(...) and replaces the column-header title with ''.
        waitForSent(plot + "(abs(column(int(S)))) w p t ''");
        click("Plot");
        // The Plot toggle is off now; the length taken as mark below makes only the plot sent
        // after switching it back on count.
        waitFor("plotting off", () -> !find(p.getContentPane(), javax.swing.JToggleButton.class, b -> "Plot".equals(b.getText())).isSelected());
        int mark = sent().length();
        click("Plot");
        waitForSent(plot, mark);
    }

    @Test
    public void rotatesCheckedColumnsAndPlotsAgain() throws Exception {
        CsvPlotter p = openThroughFileField();
        // Checked rows 0 and 2 are sent as columns "1 3". With three columns, Auf turns this into
        // {1, 2} and Ab back into {0, 2}.
        edt(() -> p.setCheckedIndices(new int[]{0, 2}));
        waitForSent("plot for [S in \"1 3 \"]");
        click("Auf");
        waitFor("rotated up", () -> Arrays.equals(new int[]{1, 2}, p.getCheckedIndices()));
        waitForSent("plot for [S in \"2 3 \"]");
        int mark = sent().length();
        click("Ab");
        waitFor("rotated down", () -> Arrays.equals(new int[]{0, 2}, p.getCheckedIndices()));
        // Without the mark, the "1 3" plot sent earlier in this test would already satisfy the
        // wait.
        waitForSent("plot for [S in \"1 3 \"]", mark);
    }

    @Test
    public void clonesFileSettingsSelectionAndAbscissa() throws Exception {
        CsvPlotter p = openThroughFileField();
        edt(() -> {
            p.setCheckedIndices(new int[]{2});
            p.setColumnX(2);
        });
        click("Klonen");
        // The clone is found as the other showing checkbox list; its top-level window is the new
        // CsvPlotter.
        CsvPlotter clone = (CsvPlotter) showing(JCheckBoxList.class, l -> l != list(p)).getTopLevelAncestor();
        assertArrayEquals(new int[]{2}, clone.getCheckedIndices());
        assertEquals(2, clone.getColumnX());
        assertEquals(csv.getPath(), find(clone.getContentPane(), JTextField.class, f -> !f.isEditable()).getText());
    }

    @Test
    public void settingsDialogSavesReloadsAndIsRestored() throws Exception {
        CsvPlotter p = openThroughFileField();
        // Read with ';', '%' and skipping 1: the comment line is ignored, the title line is
        // skipped, and x;y is the header, so 2 columns are expected.
        csv = write("semi.csv", "%Kommentar\nTitelzeile\nx;y\n1;2\n");
        edt(() -> p.openFile(csv));
        click("Einstellungen");
        JPanelCsvPlotterConfig cfg = showing(JPanelCsvPlotterConfig.class, x -> true);
        // The default tab separator is shown by its display name "Tab".
        assertEquals("Tab", find(cfg, JComboBox.class, x -> true).getSelectedItem());
        edt(() -> {
            find(cfg, JComboBox.class, x -> true).setSelectedItem(";");
            // The parent check picks the comment field and excludes the combo box's own editor
            // field, which sits inside the combo box.
            find(cfg, JTextField.class, x -> x.getParent() == cfg).setText("%");
            find(cfg, JSpinner.class, x -> true).setValue(1);
        });
        click(ok());
        waitFor("the reloaded header", () -> list(p).getModel().getSize() == 2);
        assertEquals("x", list(p).getModel().getElementAt(0));
        edt(() -> p.setCheckedIndices(new int[]{1}));
        waitForSent("set datafile separator \";\";set datafile commentschars '%';");
        // With the configured skip of 1, the plot command for this file uses skip 2.
        waitForSent("'" + csv.getPath() + "' skip 2 using");
        // A fresh plotter reading the saved values shows that the OK in the settings dialog also
        // stored them.
        CsvPlotter next = edt(CsvPlotter::new);
        assertEquals(';', next.getFieldSeparator());
        assertEquals("%", next.getCommentsPrefix());
        assertEquals(1, next.getSkipLines());
    }

    @Test
    public void logWindowListsTheSentCommands() throws Exception {
        CsvPlotter p = openThroughFileField();
        edt(() -> p.setCheckedIndices(new int[]{1}));
        click("Log");
        // The log's text area is told apart by its top-level window being a CsvPlotterLog.
        JTextArea log = showing(JTextArea.class, a -> a.getTopLevelAncestor() instanceof CsvPlotterLog);
        waitFor("the plot in the log", () -> log.getText().contains("plot for [S in \"2 \"]"));
    }

    @Test
    public void opensTheFileWithTheDesktopApplication() throws Exception {
        openThroughFileField();
        // The test environment's desktop handler is expected to write the opened path into the
        // file "opened" under XDG_DATA_HOME. It is deleted first so a file from an earlier run
        // can't pass the test.
        File opened = new File(System.getenv("XDG_DATA_HOME"), "opened");
        opened.delete();
        click("\u00d6ffnen");
        waitFor("the desktop application", () -> opened.exists());
        // The short sleep lets the handler finish writing the file before it is read.
        Thread.sleep(200);
        assertEquals(csv.getPath(), Files.readString(opened.toPath()).trim());
    }

    @Test
    public void anotherApplicationOpensAPlotter() throws Exception {
        // The assertions expect the window to show, stay on top, hold the 3 header columns and use
        // abscissa 2.
        CsvPlotter p = edt(() -> CsvPlotter.show(csv, 2, true));
        assertTrue(p.isShowing() && p.isAlwaysOnTop());
        assertEquals(3, list(p).getModel().getSize());
        assertEquals(2, p.getColumnX());
        // newPlotter opens a second, empty window; its list is the one that isn't p's.
        edt(CsvPlotter::newPlotter);
        JCheckBoxList empty = showing(JCheckBoxList.class, l -> l != list(p));
        assertEquals(0, empty.getModel().getSize());
    }

    /** Header rules: separator runs, comment prefix, skipped lines, the last x or t as abscissa. */
    @Test
    public void headerReadingRules() throws Exception {
        CsvPlotter p = edt(CsvPlotter::new);
        // "%c" is a comment and "erste Zeile" is the skipped line. "X;;a;T" gives four columns,
        // the empty one included. The last x or t is T at list index 3, which is abscissa 4.
        File f = write("rules.csv", "%c\nerste Zeile\nX;;a;T\n");
        edt(() -> {
            p.setFieldSeparator(';');
            p.setCommentsPrefix("%");
            p.setSkipLines(1);
            p.openFile(f);
        });
        assertEquals("an empty field is a column", 4, list(p).getModel().getSize());
        assertEquals(4, p.getColumnX());
        File plain = write("plain.csv", "%c\ta\n");
        CsvPlotter q = edt(CsvPlotter::new);
        edt(() -> {
            // A null prefix is stored as "". "%c" then no longer starts a comment, so that line is
            // the header; with no x or t in it, the abscissa stays 0, the record number.
            q.setCommentsPrefix(null);
            q.openFile(plain);
        });
        assertEquals("", q.getCommentsPrefix());
        assertEquals("comment line is the header", "%c", list(q).getModel().getElementAt(0));
        assertEquals(0, q.getColumnX());
        File empty = write("empty.csv", "");
        CsvPlotter r = edt(CsvPlotter::new);
        // An empty file yields an empty column list rather than an error.
        edt(() -> r.openFile(empty));
        assertEquals(0, list(r).getModel().getSize());
    }
}
