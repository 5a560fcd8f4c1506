/*
 * Receives SimpleQuery's pending-edit flag each time it is reported.
 */
package de.mideno.isbs.reiser.database.singlerecord;

/**
 *
 * @see SimpleQuery
 */
public interface UpdateStatusListener {

    public void updatesStatus( boolean hasUpdatesPending );
}
