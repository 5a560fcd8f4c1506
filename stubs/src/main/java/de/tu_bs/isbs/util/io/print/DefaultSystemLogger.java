// Stand-in written for this project: replaces the maker's io library, which is not in this
// repository. Only the members that the project uses.
package de.tu_bs.isbs.util.io.print;

import java.io.PrintWriter;

/**
 * The shared system logger on System.out and System.err; close() only flushes, so both streams
 * stay open.
 */
public class DefaultSystemLogger extends AbstractLogger {

    private final PrintWriter out = new PrintWriter(System.out, true);
    private final PrintWriter err = new PrintWriter(System.err, true);

    @Override
    public PrintWriter out() {
        return out;
    }

    @Override
    public PrintWriter err() {
        return err;
    }

    @Override
    public void close() {
        out.flush();
        err.flush();
    }
}
