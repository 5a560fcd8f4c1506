// Stand-in written for this project: replaces the maker's io library, which is not in this
// repository. Only the members that the project uses.
package de.tu_bs.isbs.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the text of another reader, leaving out every line that begins with the prefix. Lines end
 * in '\n'.
 */
public class LineCommentsInputReader extends Reader {

    private final BufferedReader in;
    private final String prefix;
    private String line = "";
    private int pos = 0;

    public LineCommentsInputReader(Reader in, String prefix) {
        this.in = new BufferedReader(in);
        this.prefix = prefix;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        while (line != null && pos >= line.length()) {
            do {
                line = in.readLine();
            } while (line != null && line.startsWith(prefix));
            line = line == null ? null : line + '\n';
            pos = 0;
        }
        if (line == null) {
            return -1;
        }
        int n = Math.min(len, line.length() - pos);
        line.getChars(pos, pos + n, cbuf, off);
        pos += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
