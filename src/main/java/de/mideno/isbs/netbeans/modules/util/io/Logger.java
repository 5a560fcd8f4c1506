/*
 * Adapts a NetBeans InputOutput tab to AbstractLogger: out and err are the tab's output and error
 * writers. The tab can be cleared at construction, brought to front, or cleared later. A separate
 * DefaultSystemLogger, created lazily, is handed out to all callers through getSystemLogger.
 */
package de.mideno.isbs.netbeans.modules.util.io;

import de.tu_bs.isbs.util.io.print.AbstractLogger;
import de.tu_bs.isbs.util.io.print.DefaultSystemLogger;
import de.tu_bs.isbs.util.io.print.Loggable;

import java.io.PrintWriter;

import org.openide.windows.InputOutput;
import org.openide.windows.OutputWriter;

public class Logger extends AbstractLogger {
    private final PrintWriter log_out;
    private final PrintWriter log_err;
    private final InputOutput io;
    
    /**
     * Clears the tab by default.
     */
    public Logger(InputOutput io) {
        this(io, true);
    }
    
    public Logger(InputOutput io, boolean clear) {
        final OutputWriter lout = io.getOut();
        final OutputWriter lerr = io.getErr();
        this.log_out = lout;
        this.log_err = lerr;
        if (clear) {
            // A failing reset is ignored, so construction still succeeds and the tab keeps its old
            // contents.
            try {
                lout.reset();
            } catch (Exception e) {
            }
        }
        this.io = io;
    }

    
    private static volatile AbstractLogger systemLogger = null;

    // this 'system' logger is initialized only once
    public static Loggable getSystemLogger() {
        // Created on the first call and returned unchanged on later calls.
        if(systemLogger == null) {
            systemLogger = new DefaultSystemLogger();
        }
        return systemLogger;
    }
    
    
    public PrintWriter out() {
        return this.log_out;
    }

    @Override
    public PrintWriter err() {
        return this.log_err;
    }

    @Override
    public void close() {
        // Closes the tab's own writers, so this Logger cannot be written to afterwards.
        log_err.close();
        log_out.close();
    }

    public void selectIO() {
        io.select();
    }
    
    public void clearIO() {
        try {
                io.getOut().reset();
        } catch (Exception ex) {
        }
    }
}
