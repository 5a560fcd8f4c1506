/*
 * Contract between a record cursor and the parties that follow it: a listener is asked for
 * permission before the cursor moves, told of each data change along with the current row and an
 * event type, and told when some party has updates pending. The nested enum names those event
 * types and sorts them into canceling and committing events.
 */
package de.mideno.isbs.reiser.database.crud;

public interface RecordNavigatorCursorListener {

    public boolean requestPermissionToMoveCursor( );

    public void cursorDataModifiedEvent( RowItem currentRowItem,
            CursorEventType cursorEventType );

    public void someoneHasUpdatesPending( );
    
    public static enum CursorEventType {
        /**
         * Called, when this instance is added to RecordNavigator
         */
        AddedRecordNavigatorCursorListener,
        /**
         * IF (selectedItem == null) row has been deleted, or query was executed
         * and no data was found.
         */
        MovedToFirst_SelectionWasNull,
        Committed_MovedBackwards,
        Committed_MovedToFirst,
        Committed_MovedForward,
        Committed_MovedToLast,
        Committed_MovedToDestination,
        Committed_MovedToInsertRow,
        Committed_SelectionIsNull,
        DeletedCurrentRow,
        CanceledUpdates,
        Committed,
        ExecutedSqlQuery;

        /**
         * Only DeletedCurrentRow, CanceledUpdates and ExecutedSqlQuery count as canceling.
         */
        public static boolean isCancelingEvent( CursorEventType cet ) {
            switch ( cet ) {
                case DeletedCurrentRow:
                case CanceledUpdates:
                case ExecutedSqlQuery:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Every Committed_ constant and plain Committed count as committing, so
         * AddedRecordNavigatorCursorListener and MovedToFirst_SelectionWasNull are neither
         * canceling nor committing.
         */
        public static boolean isCommittingEvent( CursorEventType cet ) {
            switch ( cet ) {
                case Committed_MovedBackwards:
                case Committed_MovedToFirst:
                case Committed_MovedForward:
                case Committed_MovedToLast:
                case Committed_MovedToDestination:
                case Committed_MovedToInsertRow:
                case Committed_SelectionIsNull:
                case Committed:
                    return true;
                default:
                    return false;
            }
        }
    };
}
