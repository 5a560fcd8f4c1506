// Stand-in written for this project: replaces the maker's io library, which is not in this
// repository. Only the members that the project uses.
package de.tu_bs.isbs.util.io.print;

import java.io.PrintWriter;

/**
 * A log with a standard and an error output.
 */
public interface Loggable {

    PrintWriter out();

    PrintWriter err();

    void close();
}
