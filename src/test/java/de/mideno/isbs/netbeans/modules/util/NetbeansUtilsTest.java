/*
 * Answers the open and save dialogs of NetbeansUtils through the file chooser and the confirmation
 * buttons. Each dialog is started queued on the event thread, and its result goes into a
 * CompletableFuture. The test thread thus stays free to drive the modal dialog and later blocks on
 * get().
 */
package de.mideno.isbs.netbeans.modules.util;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetbeansUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FileNameExtensionFilter csv = new FileNameExtensionFilter("CSV", "csv");

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    private CompletableFuture<NetbeansUtils.FileChooserResult> save() {
        CompletableFuture<NetbeansUtils.FileChooserResult> result = new CompletableFuture<>();
        // Completing the future from inside the queued task hands the dialog's result to the test
        // thread once the modal dialog returns.
        later(() -> result.complete(NetbeansUtils.showSaveDialog(null, null, "daten", csv, "test")));
        return result;
    }

    @Test
    public void saveDialogAddsTheExtensionAndAsksBeforeOverwriting() throws Exception {
        CompletableFuture<NetbeansUtils.FileChooserResult> first = save();
        choose(new File(tmp.getRoot(), "daten"));
        // The typed name "daten" comes back as daten.csv, so the filter's extension is added.
        assertEquals(new File(tmp.getRoot(), "daten.csv"), first.get().selectedFile);
        File existing = tmp.newFile("alt.csv");
        CompletableFuture<NetbeansUtils.FileChooserResult> second = save();
        choose(new File(tmp.getRoot(), "alt"));
        // "alt" becomes alt.csv, which exists, so an overwrite question appears; No leaves the
        // chooser open, which the sleep and the isDone check confirm.
        click("Nein");
        Thread.sleep(300);
        assertFalse("No keeps the dialog open", second.isDone());
        choose(existing);
        // After the same file is chosen again, Yes accepts the overwrite and the dialog returns
        // that file.
        click("Ja");
        assertEquals(existing, second.get().selectedFile);
    }

    @Test
    public void openDialogTakesOneExistingFile() throws Exception {
        File existing = tmp.newFile("da.csv");
        CompletableFuture<NetbeansUtils.FileChooserResult> result = new CompletableFuture<>();
        later(() -> result.complete(NetbeansUtils.showOpenDialog(null, csv, null)));
        choose(new File(tmp.getRoot(), "fehlt.csv"));
        Thread.sleep(300);
        // Choosing a file that doesn't exist leaves the open dialog showing instead of returning.
        assertFalse("a missing file is refused", result.isDone());
        choose(existing);
        assertEquals(existing, result.get().selectedFile);
        // The answer field carries the chooser's approve code.
        assertEquals(JFileChooser.APPROVE_OPTION, result.get().answer);
    }
}
