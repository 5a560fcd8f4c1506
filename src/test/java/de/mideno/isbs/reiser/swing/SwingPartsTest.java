/*
 * Drives ActionUtil, JPanelFileSelect and JPanelNotImplementedYet through live Swing windows. The
 * TestUtil helpers run code on the event thread, wait for components to show and press buttons.
 * Dialogs are found by the text of a label or button, so each test waits for the window before it
 * clicks. tearDown calls disposeAll after each test so that windows from one test are not found by
 * the next.
 */
package de.mideno.isbs.reiser.swing;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.windows.TopComponent;

public class SwingPartsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    /**
     * The config-file lookup builds its own instance from the class name, so the test cannot hold
     * the instance that gets called and counts calls in a static field; the class must stay public
     * with a no-argument constructor. The count is never reset, so the later check for exactly one
     * call needs no other call in the same JVM.
     */
    public static class Counter extends AbstractAction {
        static final AtomicInteger CALLS = new AtomicInteger();

        @Override
        public void actionPerformed(ActionEvent e) {
            CALLS.incrementAndGet();
        }
    }

    @Test
    public void actionsFromTopComponentButtonAndConfigFile() throws Exception {
        TopComponent tc = new TopComponent();
        tc.setName("ansicht");
        tc.setToolTipText("Die Ansicht");
        // A 16-pixel image lets the icon width checked below be traced back to the component's
        // icon.
        tc.setIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
        Action open = ActionUtil.getOpenActionFromTopComponent(tc);
        assertEquals("Die Ansicht", open.getValue(Action.SHORT_DESCRIPTION));
        // A JButton built from the action takes its icon from the action, so a width of 16 shows
        // that the component's icon was carried over.
        assertEquals(16, new JButton(open).getIcon().getIconWidth());
        // The open action is run on the event thread through edt; afterwards the component must
        // report itself opened.
        edt(() -> open.actionPerformed(null));
        assertTrue(tc.isOpened());
        JButton button = new JButton("Los");
        button.setToolTipText("Startet");
        button.setIcon(new ImageIcon());
        // setupAction is expected to copy the button's text, tooltip and icon into the action, as
        // the next three checks show.
        Action action = ActionUtil.setupAction(button, new Counter());
        assertEquals("Los", action.getValue(Action.NAME));
        assertEquals("Startet", action.getValue(Action.SHORT_DESCRIPTION));
        assertSame(button.getIcon(), action.getValue(Action.SMALL_ICON));
        // A .instance file under Actions in the config root whose instanceClass attribute names
        // Counter; callActionByUrl must find it by this path and invoke it once.
        FileObject file = FileUtil.createData(FileUtil.getConfigRoot(), "Actions/Test/counter.instance");
        file.setAttribute("instanceClass", Counter.class.getName());
        ActionUtil.callActionByUrl("Actions/Test/counter.instance");
        assertEquals(1, Counter.CALLS.get());
        // No file exists for fehlt.instance, and the call is expected to show a dialog naming the
        // URL. It runs through later, and the test then waits for that label and presses OK.
        later(() -> ActionUtil.callActionByUrl("Actions/Test/fehlt.instance"));
        showing(JLabel.class, l -> l.getText().contains("URL = Actions/Test/fehlt.instance"));
        click(ok());
    }

    /**
     * Builds the panel inside a visible frame on the event thread and returns it, so that its
     * button can be found and clicked.
     */
    private JPanelFileSelect panel(JPanelFileSelect.FileSelectionMode mode) throws Exception {
        return edt(() -> {
            JPanelFileSelect p = new JPanelFileSelect();
            p.setFileSelectionMode(mode);
            JFrame f = new JFrame();
            f.add(p);
            f.pack();
            f.setVisible(true);
            return p;
        });
    }

    @Test
    public void fileSelectPicksFilesOrFoldersPerMode() throws Exception {
        File file = tmp.newFile("wahl.txt");
        JPanelFileSelect files = panel(JPanelFileSelect.FileSelectionMode.filesOnly);
        // The escaped umlaut must match the panel's button label exactly, or the click finds
        // nothing.
        click("Datei ausw\u00e4hlen");
        assertEquals(JFileChooser.FILES_ONLY, showing(JFileChooser.class, x -> true).getFileSelectionMode());
        choose(file);
        // The choice reaches the panel only after the chooser closes, so getFile is polled rather
        // than read once.
        waitFor("the file", () -> file.equals(files.getFile()));
        // The first frame is disposed so that the next click finds only the folder panel's button.
        disposeAll();
        JPanelFileSelect folders = panel(JPanelFileSelect.FileSelectionMode.directoriesOnly);
        click("Datei ausw\u00e4hlen");
        assertEquals(JFileChooser.DIRECTORIES_ONLY, showing(JFileChooser.class, x -> true).getFileSelectionMode());
        choose(tmp.getRoot());
        waitFor("the folder", () -> tmp.getRoot().equals(folders.getFile()));
    }

    @Test
    public void notImplementedMessage() throws Exception {
        // First with an explicit text, then with the no-argument form, whose default message is
        // checked next.
        later(() -> JPanelNotImplementedYet.showNotImplementedMessage("Kommt bald"));
        showing(JLabel.class, l -> "Kommt bald".equals(l.getText()));
        click(ok());
        later(JPanelNotImplementedYet::showNotImplementedMessage);
        showing(JLabel.class, l -> "Diese Funktion ist noch nicht verf\u00fcgbar.".equals(l.getText()));
        click(ok());
    }
}
