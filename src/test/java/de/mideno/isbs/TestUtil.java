/*
 * Static helpers shared by the UI and database tests. connect, ddl, update and row prepare tables
 * through the JDBC_URL setting. edt runs code on the Swing event thread and waits for it, while
 * later only queues it. waitFor, find and showing poll the component tree until a wanted component
 * appears. click and choose build on showing and queue their actions with later, so a modal dialog
 * those actions open does not block the test thread. disposeAll closes every window after a test.
 */
package de.mideno.isbs;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

/** Database, event queue and dialog helpers of the tests. */
public final class TestUtil {

    /** The JDBC URL of the README's setting. */
    public static final String JDBC_URL = System.getenv().getOrDefault("JDBC_URL", "jdbc:postgresql://localhost:5432/test");

    /**
     * Opens a new connection on every call; the caller is responsible for closing it.
     */
    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(JDBC_URL);
    }

    /**
     * All statements run in order on one Statement; the first one that fails throws, and the rest
     * are not run.
     */
    public static void ddl(Connection con, String... statements) throws SQLException {
        try (Statement st = con.createStatement()) {
            for (String sql : statements) {
                st.execute(sql);
            }
        }
    }

    /** Runs the statement once per row of parameters. */
    public static void update(Connection con, String sql, Object[]... rows) throws SQLException {
        // Each row is bound by position from 1, so row(1, 1.0) sets the first parameter to 1 and
        // the second to 1.0. The prepared statement is reused for every row, and JDBC keeps a
        // bound value until it is overwritten.
        try (PreparedStatement st = con.prepareStatement(sql)) {
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    st.setObject(i + 1, row[i]);
                }
                st.executeUpdate();
            }
        }
    }

    /**
     * Turns its varargs into an array, so calls to update read as a list of rows.
     */
    public static Object[] row(Object... values) {
        return values;
    }

    /**
     * Must not be called on the event thread itself, because invokeAndWait refuses that. Any
     * exception from the task, including a runtime one, is caught there and rethrown on the
     * calling thread, so the test fails with the original exception.
     */
    public static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void edt(Runnable task) throws Exception {
        EventQueue.invokeAndWait(task);
    }

    /** Queued, for calls that open a modal dialog which the test then answers. */
    public static void later(Runnable task) {
        EventQueue.invokeLater(task);
    }

    /**
     * The condition is evaluated on the event thread, so it reads Swing state safely, about every
     * 50 ms. The deadline is 15 s, and the test fails through JUnit once a false reading comes
     * after it.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!edt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first search: each component is tested before its children, and the first match wins.
     * The type check runs before the predicate, so the predicate always receives an instance of T.
     * Returns null when nothing matches.
     */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> p) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && p.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a showing window holds such a component. */
    public static <T extends Component> T showing(Class<T> type, Predicate<T> p) throws Exception {
        // The reference is only set while it is still null, so the first window holding a match
        // wins. Later windows are searched only while the earlier ones have given null.
        AtomicReference<T> found = new AtomicReference<>();
        waitFor("a showing " + type.getSimpleName(), () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && found.get() == null) {
                    // The component itself must be showing, not just its window, so hidden cards
                    // or tabs are skipped.
                    found.set(find(w, type, x -> x.isShowing() && p.test(x)));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Clicks the showing button with this text or tooltip, as a queued event. */
    public static void click(String text) throws Exception {
        AbstractButton b = showing(AbstractButton.class, x -> text.equals(x.getText()) || text.equals(x.getToolTipText()));
        // doClick is queued rather than run with edt, because it may open a modal dialog that
        // would keep invokeAndWait from returning.
        later(b::doClick);
    }

    /**
     * Reads the look and feel's own OK label, so tests find the button whatever the locale.
     */
    public static String ok() {
        return UIManager.getString("OptionPane.okButtonText");
    }

    public static String yes() {
        return UIManager.getString("OptionPane.yesButtonText");
    }

    /** Answers the showing file chooser with this file. */
    public static void choose(File file) throws Exception {
        JFileChooser fc = showing(JFileChooser.class, x -> true);
        later(() -> {
            // approveSelection closes the chooser as if the user had confirmed it with the
            // selected file.
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    public static void disposeAll() throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                // WINDOW_CLOSING is sent first so the windows' own close handling runs; dispose
                // then closes windows whose close operation does nothing.
                w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                w.dispose();
            }
        });
    }
}
