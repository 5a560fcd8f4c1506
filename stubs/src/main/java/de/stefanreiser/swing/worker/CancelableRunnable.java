// Stand-in written for this project: replaces the maker's Swing library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser.swing.worker;

/**
 * A Runnable that can be told to cancel; run() checks hasReceivedCancelCommand().
 */
public abstract class CancelableRunnable implements Runnable, Cancelable {

    private volatile boolean cancelCommand = false;

    public void cancel() {
        cancelCommand = true;
    }

    @Override
    public boolean hasReceivedCancelCommand() {
        return cancelCommand;
    }
}
