/*
 * Checks that a Logger built on a NetBeans output tab also writes to System.out. It swaps
 * System.out for a buffer during the calls and restores it afterwards. It then checks that the
 * shared system logger is a single instance and that closing it leaves System.out usable.
 */
package de.mideno.isbs.netbeans.modules.util.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

public class LoggerTest {

    @Test
    public void logsToTheOutputWindowAndToTheSystemStreams() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // The true argument turns on autoflush, so each println reaches buf at once.
            System.setOut(new PrintStream(buf, true));
            InputOutput io = IOProvider.getDefault().getIO("Log", true);
            Logger logger = new Logger(io);
            logger.out().println("Ausgabe");
            logger.out().flush();
            logger.selectIO();
            logger.clearIO();
            logger.close();
            assertTrue(buf.toString().contains("Ausgabe"));
        } finally {
            // System.out is restored before the system logger is used below, so that logger writes
            // to the real stream and not to the buffer.
            System.setOut(stdout);
        }
        assertSame(Logger.getSystemLogger(), Logger.getSystemLogger());
        Logger.getSystemLogger().out().println("system");
        Logger.getSystemLogger().close();
        // checkError flushes and reports whether any write failed, so false means the closed
        // logger's println still reached an open stream.
        assertFalse("System.out stays open", Logger.getSystemLogger().out().checkError());
    }
}
