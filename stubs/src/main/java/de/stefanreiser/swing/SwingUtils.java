// Stand-in written for this project: replaces the maker's Swing library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser.swing;

import de.stefanreiser.swing.worker.CancelableRunnable;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SwingUtils {

    public static final FileNameExtensionFilter CSV_FILE_FILTER = new FileNameExtensionFilter("CSV-Dateien (*.csv)", "csv");
    public static final FileNameExtensionFilter TEXT_FILE_FILTER = new FileNameExtensionFilter("Textdateien (*.txt)", "txt");

    /**
     * An error dialog with the stack trace of the throwable.
     */
    public static void printStackTrace(String title, Throwable throwable) {
        StringWriter buf = new StringWriter();
        throwable.printStackTrace(new PrintWriter(buf));
        JOptionPane.showMessageDialog(null, createMessagePane(buf.toString()), title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * A yes/no question with No preselected; returns 0 for yes.
     */
    public static int showYesNoDialogDefaultNo(String message, String title) {
        Object[] options = {"Ja", "Nein"};
        return JOptionPane.showOptionDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
    }

    /**
     * A read-only, scrollable text for long messages in a JOptionPane.
     */
    public static JComponent createMessagePane(String message) {
        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setColumns(60);
        text.setRows(Math.min(20, Math.max(2, text.getLineCount())));
        JScrollPane pane = new JScrollPane(text);
        pane.setPreferredSize(new Dimension(560, pane.getPreferredSize().height));
        return pane;
    }

    /**
     * Runs the task on a background thread while a modal dialog with the title and message is
     * shown; the dialog's cancel button (if cancelable) asks the task to stop. Returns when the
     * task has ended, after running whenDone (if given) on the event dispatch thread.
     */
    public static void waitWhileRunning(final CancelableRunnable task, Component parent, String title,
            String message, boolean cancelable, Runnable whenDone) {
        final Thread thread = new Thread(task, title);
        final JDialog dialog = new JDialog(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title, JDialog.DEFAULT_MODALITY_TYPE);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        dialog.add(new JLabel(message), BorderLayout.NORTH);
        dialog.add(bar, BorderLayout.CENTER);
        if (cancelable) {
            JButton cancel = new JButton("Abbrechen");
            cancel.addActionListener(e -> task.cancel());
            dialog.add(cancel, BorderLayout.SOUTH);
        }
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The timer closes the dialog once the thread has ended, also when that happened before
        // the dialog was shown.
        Timer timer = new Timer(100, e -> {
            if (!thread.isAlive()) {
                ((Timer) e.getSource()).stop();
                dialog.dispose();
            }
        });
        thread.start();
        timer.start();
        dialog.setVisible(true);
        try {
            thread.join();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        if (whenDone != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                whenDone.run();
            } else {
                SwingUtilities.invokeLater(whenDone);
            }
        }
    }

    /**
     * Tab and Shift-Tab move the focus instead of being typed into the component.
     */
    public static void useTabForFocusTraversel(JComponent component) {
        component.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                Collections.singleton(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0)));
        component.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                Collections.singleton(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK)));
    }
}
