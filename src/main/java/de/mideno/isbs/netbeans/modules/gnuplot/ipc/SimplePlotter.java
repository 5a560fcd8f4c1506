package de.mideno.isbs.netbeans.modules.gnuplot.ipc;

import de.mideno.isbs.netbeans.modules.gnuplot.Gnuplot;
import de.mideno.isbs.reiser.ipc.ProcessExecution;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Ein langlebiges GnuPlot fuer interaktives Plotten: es wird beim ersten send (und wieder nach
 * close) im Arbeitsverzeichnis gestartet und bekommt jeden Befehl als Zeile.
 * Ein Terminal, das dieses GnuPlot nicht kennt (z.B. "win" ausserhalb von Windows), laesst
 * GnuPlot auf "unknown" stehen; dann wird sein Standardterminal wiederhergestellt.
 */
public class SimplePlotter extends Gnuplot {

    private final File workDir;
    /**
     * A null process means the next send starts a new GnuPlot.
     */
    private Process process = null;
    private PrintWriter in = null;

    public SimplePlotter(File workDir) {
        this.workDir = workDir;
    }

    public synchronized void send(String cmd) throws IOException {
        if (process == null) {
            // The working directory must exist before GnuPlot can be started in it.
            workDir.mkdirs();
            process = ProcessExecution.exec(new String[]{getGnuplotExecutable()}, null, workDir);
            in = new PrintWriter(process.getOutputStream(), true);
            // Saves the starting terminal once, so that the pop after each command can restore it.
            in.println("set term push");
        }
        in.println(cmd);
        // Sent after every command, so a terminal set by that command that GnuPlot does not know
        // is undone right away.
        in.println("if (GPVAL_TERM eq \"unknown\") set term pop");
        // PrintWriter never throws on write; checkError flushes and reports a failed write, e.g.
        // after GnuPlot exited. close() comes first so the next send starts a fresh process.
        if (in.checkError()) {
            close();
            throw new IOException("GnuPlot nimmt keine Befehle mehr an.");
        }
    }

    /** Beendet das laufende GnuPlot; das naechste send startet ein neues. */
    public synchronized void close() {
        // Synchronized like send, so a close never interleaves with a write.
        if (process != null) {
            in.close();
            process.destroy();
            process = null;
        }
    }
}
