/*
 * Declares how listeners for record navigator cursor events are added and removed.
 */
package de.mideno.isbs.reiser.database.crud;

interface CursorEventSource {
	void addRecordNavigatorCursorListener(
			RecordNavigatorCursorListener listenerToAdd);

	void removeRecordNavigatorCursorListener(
			RecordNavigatorCursorListener listenerToRemove);
}
