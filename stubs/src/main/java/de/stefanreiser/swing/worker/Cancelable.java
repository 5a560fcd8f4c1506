// Stand-in written for this project: replaces the maker's Swing library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser.swing.worker;

/**
 * A job that can be asked to stop; it checks the flag itself.
 */
public interface Cancelable {

    boolean hasReceivedCancelCommand();
}
