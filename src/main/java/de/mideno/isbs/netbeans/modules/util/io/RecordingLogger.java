/*
 * Wraps a Logger so that its output can also be recorded into a file opened in append mode. out()
 * writes through a tee that always reaches the Logger's output writer and, while setOutputFile has
 * a file open, that file as well; err() reaches only the Logger's error writer. The now methods
 * prefix each message with an ISO time stamp and copy it into the file with a comment prefix.
 * setOutputFile, nowOut_ and nowErr_ share the file writer under the instance lock. Debug output
 * appears only after setDebuggingEnabled(true).
 */
package de.mideno.isbs.netbeans.modules.util.io;

import de.stefanreiser.DateUtil;
import de.tu_bs.isbs.util.io.TeeWriter;
import de.tu_bs.isbs.util.io.print.Loggable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

class RecordingLogger implements Loggable {
    private final Logger logger;
    private final TeeWriter teeOut;
    private final TeeWriter teeErr;
    private final PrintWriter out;
    private final PrintWriter err;
    private File outputFile;
    private PrintWriter fout;
    private final String fileOutputCommentPrefix_ = "# ";
    
    public String getFileOutputCommentPrefix() {
        return fileOutputCommentPrefix_;
    }
    
    /**
     * Each tee starts with only the Logger's writer; setOutputFile later adds the file writer to
     * teeOut.
     */
    public RecordingLogger(Logger logger) {
        this.logger = logger;
        teeOut = new TeeWriter();
        teeOut.addWriter(logger.out());
        out = new PrintWriter(teeOut);
        teeErr = new TeeWriter();
        teeErr.addWriter(logger.err());
        err = new PrintWriter(teeErr);
    }
    
    public PrintWriter out() {
        return this.out;
    }

    @Override
    public PrintWriter err() {
        return this.err;
    }

    @Override
    public void close() {
        // The Logger is closed first, then the file is detached and closed; an IOException is
        // ignored because passing null never opens a file.
        logger.close();
        try {
            setOutputFile(null);
        } catch (IOException e) {
        }
        out.close();
        err.close();
    }

    /**
     * Off by default, so debug and nowDebug print nothing until enabled.
     */
    private boolean debuggingEnabled = false;
    
    public final void debug(String msg) {
        if(debuggingEnabled) {
            err().println(msg);
        }
    }
    
    /**
     * prints messages of type <code>debug</code>?
     * @param enabled 
     */
    public final void setDebuggingEnabled(boolean enabled) {
        debuggingEnabled = enabled;
    }
    
    /**
     * log time to output (and file if set via #setOutputFile)
     */ 
    public final void now(String msg) {
        nowOut_(msg);
    }
    
    private static final String LOG_FILE_HEADER = "timestamp\tactual[degC]\ttarget[degC]";

    /**
     * Writes to the Logger directly instead of through out(), so the file receives only the
     * prefixed copy; the message "start" is stored as "# " plus the time stamp plus ": start".
     */
    private synchronized void nowOut_(String msg) {
        final Date now = new Date();
        String message = DateUtil.iso(now) + ": " + msg;
        logger.out().println(message);
        if(fout != null) {
            fout.println(getFileOutputCommentPrefix() + message);
        }
    }
    
    /**
     * The file copy is written even though err() itself never reaches the file.
     */
    private synchronized void nowErr_(String msg) {
        final Date now = new Date();
        String message = DateUtil.iso(now) + ": " + msg;
        logger.err().println(message);
        if(fout != null) {
            fout.println(getFileOutputCommentPrefix() + message);
        }
    }

    public final void nowDebug(String msg) {
        if(debuggingEnabled) {
            nowErr_(msg);
        }
    }
    
    public final void nowErr(String msg) {
        nowErr_(msg);
    }
    
    /**
     * Any current file is closed and detached before a new one is opened, so at most one file is
     * attached; null only detaches.
     */
    public synchronized void setOutputFile(File newFile) throws IOException {
        if(fout != null) {
            fout.close();
            teeOut.removeWriter(fout);
            fout = null;
            outputFile = null;
        }
        if(newFile == null) {
            return;
        }
        // Existence is checked before FileWriter creates the file, so the header row is written
        // only to a new file and never repeated on append.
        final boolean newFileCreated = ! newFile.exists();
        // If opening fails, the previous file is already detached and outputFile stays null.
        fout = new PrintWriter(new FileWriter(newFile, true));        
        if(newFileCreated) {
            fout.println(LOG_FILE_HEADER);
        }
        outputFile = newFile;
        teeOut.addWriter(fout);
    }
    
    public File getOutputFile() {
        return outputFile;
    }

    public void selectIO() {
        logger.selectIO();
    }

    public void clearIO() {
        logger.clearIO();
    }

    /**
     * Discards everything; one shared instance serves getOutputFilePrintWriter whenever no file is
     * set.
     */
    private static final Writer NULL_WRITER = new Writer() {
            public void write(char[] cbuf, int off, int len) { }
            public void flush() { }
            public void close() { }
        };
        private static final PrintWriter NULL_PRINTWRITER =
                new PrintWriter(NULL_WRITER);

    /**
     * returns a PrintWriter to output file or a NULL_WRITER, if no output file
     * has been set with #setOutputFile
     * @return 
     */
    public PrintWriter getOutputFilePrintWriter() {
        // The returned writer bypasses the tee and the Logger; once setOutputFile replaces or
        // clears the file, a writer obtained earlier is closed.
        return fout == null? NULL_PRINTWRITER : fout;
    }

}
