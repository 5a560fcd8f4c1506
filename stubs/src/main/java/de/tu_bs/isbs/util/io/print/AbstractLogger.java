// Stand-in written for this project: replaces the maker's io library, which is not in this
// repository. Only the members that the project uses.
package de.tu_bs.isbs.util.io.print;

/**
 * Base class of the loggers.
 */
public abstract class AbstractLogger implements Loggable {
}
