// Stand-in written for this project: replaces the maker's io library, which is not in this
// repository. Only the members that the project uses.
package de.tu_bs.isbs.util.io;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Writes everything to each of the writers added.
 */
public class TeeWriter extends Writer {

    private final CopyOnWriteArrayList<Writer> writers = new CopyOnWriteArrayList<>();

    public void addWriter(Writer writer) {
        writers.add(writer);
    }

    public void removeWriter(Writer writer) {
        writers.remove(writer);
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        for (Writer w : writers) {
            w.write(cbuf, off, len);
        }
    }

    @Override
    public void flush() throws IOException {
        for (Writer w : writers) {
            w.flush();
        }
    }

    @Override
    public void close() throws IOException {
        for (Writer w : writers) {
            w.close();
        }
    }
}
