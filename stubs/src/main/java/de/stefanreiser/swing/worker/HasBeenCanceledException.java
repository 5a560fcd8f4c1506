// Stand-in written for this project: replaces the maker's Swing library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser.swing.worker;

/**
 * Thrown by a job that stopped because it was told to cancel.
 */
public class HasBeenCanceledException extends Exception {

    private static final long serialVersionUID = 1L;
}
