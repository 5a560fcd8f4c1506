/*
 * Runs AbstractNetbeansWorker subclasses to check that setupIO runs on the event thread, that the
 * job's output goes to the logger it installs, that the logger is closed afterwards, and that
 * cancel ends a running job with a canceled result. A second test checks the messages of each
 * WorkerResult type and the error dialog of a failure.
 */
package de.mideno.isbs.reiser.swing.worker;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import de.tu_bs.isbs.util.io.print.Loggable;

import java.awt.EventQueue;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

public class WorkerTest {

    /**
     * Both outputs write to one auto-flushing StringWriter, so the test can read everything the
     * job printed; close only records that it was called.
     */
    static class Log implements Loggable {
        final StringWriter text = new StringWriter();
        final PrintWriter writer = new PrintWriter(text, true);
        boolean closed;

        @Override
        public PrintWriter out() {
            return writer;
        }

        @Override
        public PrintWriter err() {
            return writer;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /** Counts until it is told to cancel. */
    static class Job extends AbstractNetbeansWorker {
        final Log log = new Log();
        /**
         * Opened by the first loop step, so the test cancels only once job() is running.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final int steps;
        boolean setupOnEventThread;

        Job(int steps) {
            this.steps = steps;
        }

        @Override
        protected void setupIO() {
            // Records which thread runs setupIO; setLogger installs the Log so that logger.out()
            // in job() writes into it.
            setupOnEventThread = EventQueue.isDispatchThread();
            setLogger(log);
        }

        @Override
        protected WorkerResult job() {
            try {
                for (int i = 0; i < steps; i++) {
                    started.countDown();
                    // Checks the cancel flag on each step. When the flag is set this throws
                    // WorkerResultCanceled, which is itself returned as the result below.
                    ifCanceled_throwWorkerResultCanceled();
                    logger.out().println("Schritt " + i);
                    // The sleep makes each step take time and gives an interruption point; an
                    // interrupt becomes a failure result, not a canceled one.
                    Thread.sleep(10);
                }
                return new WorkerResult.WorkerResultSuccess();
            } catch (WorkerResult.WorkerResultCanceled canceled) {
                return canceled;
            } catch (InterruptedException ex) {
                return new WorkerResult.WorkerResultFailure(ex);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        disposeAll();
    }

    @Test
    public void runsInTheBackgroundAndCancels() throws Exception {
        Job job = new Job(3);
        job.execute();
        assertEquals(WorkerResult.SUCCESSFUL, job.get().type);
        assertTrue(job.setupOnEventThread);
        assertTrue(job.log.text.toString().contains("Schritt 2"));
        // The close is awaited rather than asserted at once, since it need not have happened when
        // get() returns.
        waitFor("the closed log", () -> job.log.closed);
        // Integer.MAX_VALUE steps never finish on their own, so only cancel can end this job.
        Job endless = new Job(Integer.MAX_VALUE);
        endless.execute();
        endless.started.await();
        endless.cancel();
        WorkerResult result = endless.get();
        assertEquals(WorkerResult.CANCELED, result.type);
        assertEquals(WorkerResult.DEFAULT_MESSAGE_CANCELED, result.getErrorMessage());
        assertTrue(endless.log.text.toString().contains(AbstractNetbeansWorker.CANCELED_MESSAGE));
    }

    /** The message of each result type, and the dialog of a failure. */
    @Test
    public void resultMessagesAndDialog() throws Exception {
        // A success gives an empty error message even when it carries a text.
        assertEquals("", new WorkerResult.WorkerResultSuccess("fertig").getErrorMessage());
        assertEquals("Fehler: Datei fehlt", new WorkerResult.WorkerResultFailure("Datei fehlt").getErrorMessage());
        String unexpected = new WorkerResult.WorkerResultUnexpectedError(new IllegalStateException("kaputt")).getErrorMessage();
        // The message is the heading plus the full stack trace, checked only up to the start of
        // its first frame.
        assertTrue(unexpected.startsWith("Unerwarteter Fehler:\njava.lang.IllegalStateException: kaputt\n\tat "));
        // A failure's showGUI is expected to show a dialog titled with the first argument, with
        // the exception's message in a text area.
        new WorkerResult.WorkerResultFailure("Laden", new Exception("Datei fehlt")).showGUI();
        javax.swing.JTextArea text = showing(javax.swing.JTextArea.class, a -> "Datei fehlt".equals(a.getText()));
        assertEquals("Laden", ((java.awt.Dialog) text.getTopLevelAncestor()).getTitle());
        click(ok());
    }
}
