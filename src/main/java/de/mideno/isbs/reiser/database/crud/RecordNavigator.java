package de.mideno.isbs.reiser.database.crud;

import de.stefanreiser.StringUtils;
import de.stefanreiser.swing.SwingUtils;
import de.stefanreiser.swing.worker.Cancelable;
import de.stefanreiser.swing.worker.CancelableRunnable;
import de.stefanreiser.swing.worker.HasBeenCanceledException;
import de.mideno.isbs.netbeans.modules.util.NetbeansUtils;
import de.mideno.isbs.reiser.database.crud.RecordNavigatorCursorListener.CursorEventType;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;

import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.Exceptions;

/**
 * The RecordNavigator encapsulates a JDBC PreparedStatement.
 * It can be used as data source for Swing GUI components.
 * It fires RecordNavigatorCursorEvents whenever
 * the cursor has been moved.
 *
 * Before the cursor moves, the RecordNavigatorCursorListeners are asked
 * whether the cursor is allowed to move. If all of them agree, pending
 * changes of the current record are commited to the database and the
 * cursor moves.
 *
 * An additional INSERT marker row is added to the ResultSet as last row.
 * Moving to this marker row allows populating a new record (insert statement).
 *
 * <p> The default behaviour of the pseudo insert row is to go from the insert
 * row to the inserted row after saving the inserted row (so the user may
 * then edit the newly created record or may add further records).
 * Alternatively, it is possible to set the property
 * afterInsertBehaviour = AFTER_INSERT_GO_TO_INSERTROW
 * so after saving an inserted record this row must be first selected
 * before it can be edited.
 *
 * @see RecordNavigatorCursorListener
 * @see CursorEventSource
 */
public class RecordNavigator implements CursorEventSource, ComboBoxModel {

    /**
     * constant for afterInsertBehaviour
     */
    public static final int AFTER_INSERT_GO_TO_INSERTROW = 0;

    /**
     * constant for afterInsertBehaviour
     */
    public static final int AFTER_INSERT_STAY_ON_INSERTED_ROW = 1;

    /**
     * Row indices are 1-based as in JDBC, and numberOfRows counts the result rows plus one
     * trailing insert row, so with 5 result rows numberOfRows is 6 and row 6 is the insert row.
     */
    private final QueryMetaData query;

    private int afterInsertBehaviour = AFTER_INSERT_STAY_ON_INSERTED_ROW;

    // event handling
    private final HashSet<RecordNavigatorCursorListener> recordNavigatorCursorListeners;
    private final HashSet<ListDataListener> listDataListeners;

    private ResultSet resultSet;
    private final PreparedStatement preparedStatement;
    private int numberOfRows;
    private RowItem current;
    private RowItem insertRowItem;

    /**
     * creates a RecordNavigator by using the given query
     * @param query   the query
     */
    public RecordNavigator(QueryMetaData query) throws SQLException {
        this.query = query;
        // The statement is prepared once and reused; setQueryParameters and requery only rebind
        // and re-execute it.
        preparedStatement = query.getQueryStatement();

        recordNavigatorCursorListeners = new HashSet<>();
        listDataListeners = new HashSet<>();

        // Runs the first query, so resultSet, numberOfRows and current are set before the
        // constructor returns.
        setQueryParameters(query.getDefaultParameters());
    }

    /**
     * defines how inserting a new record behaves:
     * @param behaviour   one of AFTER_INSERT_GO_TO_INSERTROW
     *                        or AFTER_INSERT_STAY_ON_INSERTED_ROW
     */
    public void setAfterInsertBehaviour(int behaviour) {
        if (behaviour != AFTER_INSERT_GO_TO_INSERTROW && behaviour != AFTER_INSERT_STAY_ON_INSERTED_ROW) {
            throw new IllegalArgumentException(
                    "setAfterInsertBehaviour(int behaviour): "
                    + "behaviour must be one of the predefined constants.");
        }
        this.afterInsertBehaviour = behaviour;
    }

    public void moveBack() {
        if (current == null) {
            current = getElementAt1(1);
            fireCursorDataModified(CursorEventType.MovedToFirst_SelectionWasNull);
        } else if (current.rowIndex() > 1 && movingConfirmed()) {
            if (commit()) {
                current = getElementAt1(current.rowIndex() - 1);
                fireCursorDataModified(CursorEventType.Committed_MovedBackwards);
            }
        }
    }

    public void moveFirst() {
        if (movingConfirmed() && commit()) {
            current = getElementAt1(1);
            fireCursorDataModified(CursorEventType.Committed_MovedToFirst);
        }
    }

    public void moveForward() {
        if (current == null) {
            current = getElementAt1(1);
            fireCursorDataModified(CursorEventType.MovedToFirst_SelectionWasNull);
        } else if (current.rowIndex() < numberOfRows && movingConfirmed()) {
            if (commit()) {
                current = getElementAt1(current.rowIndex() + 1);
                fireCursorDataModified(CursorEventType.Committed_MovedForward);
            }
        }
    }

    public void moveLast() {
        if (movingConfirmed() && commit()) {
            // Stops on the last data row rather than the insert row; with no data rows this yields
            // 1, which is then the insert row.
            int rowIndex = numberOfRows - 1;
            if (rowIndex < 1) {
                rowIndex = 1;
            }
            current = getElementAt1(rowIndex);
            fireCursorDataModified(CursorEventType.Committed_MovedToLast);
        }
    }

    public void moveTo(int row) {
        if (0 < row && row <= numberOfRows && movingConfirmed()) {
            if (commit()) {
                current = getElementAt1(row);
                fireCursorDataModified(CursorEventType.Committed_MovedToDestination);
            }
        }
    }

    /**
     * Only the cached insert row is dropped; edits pending on an existing row stay until the next
     * requery, and fireCursorDataModified rebuilds current from the ResultSet or a fresh insert
     * row.
     */
    public void cancelUpdates() {
        insertRowItem = null;
        fireCursorDataModified(CursorEventType.CanceledUpdates);
    }

    /**
     * Permission is asked here and again inside moveTo, so listeners may be asked twice.
     */
    public void moveToInsertPosition() {
        if (movingConfirmed()) {
            moveTo(numberOfRows);
        }
    }

    public void deleteCurrent() {
        if (current == null) {
            return;
        }

        // The insert row (index numberOfRows) and rows outside the range are never deleted.
        if (!(0 < current.rowIndex() && current.rowIndex() < numberOfRows)) {
            return;
        }

        try {
            if (resultSet.absolute(current.rowIndex())) {
                resultSet.deleteRow();
                numberOfRows--;

                // Stays at the same index, which now holds the following row; if the deleted row
                // was the last data row it steps back one, and with no rows left it falls to 1,
                // the insert row. For example, 4 rows plus insert gives 5, deleting row 4 gives 4
                // and index 3.
                int newRowIndex = current.rowIndex();
                if (newRowIndex >= numberOfRows) {
                    newRowIndex = numberOfRows - 1;
                }
                if (newRowIndex < 1) {
                    newRowIndex = 1;
                }
                current = getElementAt1(newRowIndex);

                fireCursorDataModified(CursorEventType.DeletedCurrentRow);
            }
        } catch (SQLException ex) {
            try {
                query.SQLExceptionHandler(ex);
            } catch (SQLException ex1) {
                // The dialog shows the original exception, not the rethrown one.
                JOptionPane.showMessageDialog(null, SwingUtils.createMessagePane(ex.toString()),
                        "Datensatz löschen", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * implemented method from ComboBoxModel interface
     * @return the RowItem
     */
    public RowItem getSelectedItem() {
        return current;
    }

    /**
     * implemented method from ComboBoxModel interface
     * @param item   the RowItem to be selected
     */
    public void setSelectedItem(Object item) {
        if (!movingConfirmed()) {
            return;
        }

        // Any non-null item must be a RowItem, or this cast throws ClassCastException.
        RowItem rowItem = (RowItem) item;
        if (rowItem == null) {
            if (commit()) {
                current = null;
                fireCursorDataModified(CursorEventType.Committed_SelectionIsNull);
            }
        } else if (rowItem.isTheInsertRow) {
            if (commit()) {
                // Selecting the insert row uses the cached insertRowItem or builds a new one, not
                // the passed object.
                current = getElementAt1(rowItem.rowIndex());
                fireCursorDataModified(CursorEventType.Committed_MovedToInsertRow);
            }
        } else {
            boolean moved = false;
            try {
                // The ResultSet cursor is first checked for this row; if it cannot be reached, the
                // selection does not change and nothing is committed.
                moved = resultSet.absolute(rowItem.rowIndex());
            } catch (SQLException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (moved && commit()) {
                current = getElementAt1(rowItem.rowIndex());
                fireCursorDataModified(CursorEventType.Committed_MovedToDestination);
            }
        }
    }


    public void commitChanges() {
        if (current == null) {
            return;
        }

        if (!current.hasUpdatesPending()) {
            return;
        }

        if (commit()) {
            fireCursorDataModified(CursorEventType.Committed);
        }
    }

    // interface ComboBoxModel
    public final RowItem getElementAt(int index) {
        // Takes a 0-based index and returns row index + 1, including the insert row as the last
        // element.
        if (0 <= index && index < numberOfRows) {
            // check whether the wanted RowItem is already the current one

            if (current != null && index + 1 == current.rowIndex()) {
                // Returns the existing object so pending edits held in current stay visible.
                return current;
            } else {
                return getElementAt1(index + 1);
            }
        } else {
            return null;
        }
    }

    /**
     * Takes a 1-based index; the top index gives the shared insert row, and every other call
     * builds a new RowItem from the database, discarding unsaved field values.
     */
    public final RowItem getElementAt1(int index) {
        if (1 <= index && index <= numberOfRows) {
            if (index == numberOfRows) {
                return getInsertRow();
            } else {
                //  wir benötigen Metainformation über die Spalten im ResultSet
                ResultSetMetaData metaData;
                try {
                    metaData = resultSet.getMetaData();
                    // Anzahl Spalten
                    int columnCount = metaData.getColumnCount();
                    // Elemente (Datentabelle) für dieses RowItem suchen
                    HashMap<String, Object> dataMap = new HashMap<>();
                    // ResultSet-Cursor bewegen
                    if (!resultSet.absolute(index)) {
                        throw new SQLException("ResultSet-Cursor konnte nicht auf index = " + index + " bewegt werden.");
                    }
                    // jetzt Werte erfragen (für die erlangte ResultSet-Cursor-Position).
                    for (int i = columnCount; i > 0; --i) {
                        dataMap.put(metaData.getColumnLabel(i), resultSet.getObject(i));
                    }
                    return new RowItem(index, query.getRowLabeler(), this, false, dataMap);
                } // end try
                catch (SQLException ex) {
                    Exceptions.printStackTrace(ex);
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    // counts the rows of the ResultSet plus one for the insert row
    // and positions the ResultSet-Cursor on the last Row.
    private int countNumberOfRows() throws SQLException {
        // Also leaves the ResultSet cursor on the last row; an empty result still counts 1, for
        // the insert row.
        if (!resultSet.last()) {
            return 1;
        }
        return resultSet.getRow() + 1;
    }

    // interface ComboBoxModel
    @Override
    public int getSize() {
        return numberOfRows;
    }


    public void addRecordNavigatorCursorListener(RecordNavigatorCursorListener rncl) {
        recordNavigatorCursorListeners.add(rncl);
        // A new listener at once receives the current selection, so it can initialise without
        // waiting for a move.
        rncl.cursorDataModifiedEvent(
                getSelectedItem(),
                CursorEventType.AddedRecordNavigatorCursorListener);
    }

    public void removeRecordNavigatorCursorListener(RecordNavigatorCursorListener rncl) {
        recordNavigatorCursorListeners.remove(rncl);
    }

    // interface ComboBoxModel
    @Override
    public void addListDataListener(ListDataListener l) {
        listDataListeners.add(l);
    }

    // interface ComboBoxModel
    @Override
    public void removeListDataListener(ListDataListener l) {
        listDataListeners.remove(l);
    }

    /**
     * Asks the CursorListeners for permission to move the cursor.
     */

    private boolean movingConfirmed() {
        boolean result = true;
        // Once one listener refuses, the && short-circuits and the remaining listeners are not
        // asked.
        for (RecordNavigatorCursorListener rncl : recordNavigatorCursorListeners) {
            result = result && rncl.requestPermissionToMoveCursor();
        }

        return result;
    }

    /**
     * Tells our data listeners about changed cursor.
     */

    private void fireCursorDataModified(CursorEventType event) {
        if (current != null) {
            // Reloads current, so listeners see values as stored, for example generated columns
            // after an insert; any unsaved edits on current are lost here.
            current = getElementAt1(current.rowIndex());
        }
        // The 0,0 range only tells listeners something changed; they must re-read the model.
        ListDataEvent ev = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0);
        for (ListDataListener l : listDataListeners) {
            l.contentsChanged(ev);
        }

        for (RecordNavigatorCursorListener rncl : recordNavigatorCursorListeners) {
            rncl.cursorDataModifiedEvent(current, event);
        }
    }

    public boolean someoneHasUpdatesPending() {
        if (current == null) {
            return false;
        }
        return current.hasUpdatesPending();
    }

    /**
     * persists the record given by current to the database.
     * @return boolean if and only if commit was successful
     */
    protected boolean commit() {
        // Returns true when nothing is pending, so moving from an unchanged or null row always
        // proceeds.
        if (current != null && current.hasUpdatesPending()) {
            boolean result = false;
            try {
                if (current.isTheInsertRow) {
                    // Cleared before the insert, so the next insert row is built with a new
                    // primary key whether or not the insert succeeds.
                    insertRowItem = null;
                    resultSet.moveToInsertRow();
                    for (String columnLabel : current.getFieldLabels()) {
                        Object value = current.getField(columnLabel);
                        if (value == null) {
                            resultSet.updateNull(columnLabel);
                        } else {
                            resultSet.updateObject(columnLabel, value);
                        }
                    }
                    resultSet.insertRow();
                    // The new row is taken to be the last row of the ResultSet; with
                    // AFTER_INSERT_GO_TO_INSERTROW, current keeps the old insert-row object.
                    numberOfRows++;
                    if (this.afterInsertBehaviour == AFTER_INSERT_STAY_ON_INSERTED_ROW) {
                        current = getElementAt1(numberOfRows - 1);
                    }
                } else {
                    // The result of absolute is not checked before the update.
                    resultSet.absolute(current.rowIndex());
                    for (String columnLabel : current.getFieldLabels()) {
                        Object value = current.getField(columnLabel);
                        if (value == null) {
                            resultSet.updateNull(columnLabel);
                        } else {
                            resultSet.updateObject(columnLabel, value);
                        }
                    }
                    resultSet.updateRow();
                }
                result = true;
            } catch (SQLException ex) {
                try {
                    query.SQLExceptionHandler(ex);
                } catch (SQLException ex1) {
                    // Shows the original exception; in every error case the method returns false,
                    // so callers do not move.
                    JOptionPane.showMessageDialog(null, SwingUtils.createMessagePane(ex.toString()),
                            "Daten aktualisieren", JOptionPane.ERROR_MESSAGE);
                }
            }
            return result;
        } else {
            return true;
        }
    }


    /**
     * notify everyone else that someone has updates available
     */
    void rowItemHasUpdatesAvailable() {
        // only useful if we have someone who can save these updates
        if (current == null || !current.hasUpdatesPending()) {
            return;
        }

        // otherwise inform also other cusorEventListeners
        fireSomeoneHasUpdatesPending();
    }

    private void fireSomeoneHasUpdatesPending() {
        for (RecordNavigatorCursorListener rncl : recordNavigatorCursorListeners) {
            rncl.someoneHasUpdatesPending();
        }
    }

    private RowItem getInsertRow() {
        if (insertRowItem == null) {
            insertRowItem = makeInsertRowItem();
        }
        return insertRowItem;
    }

    /**
     * generates a new empty record (= RowItem) and returns it
     * as a reference.
     * The record contains the default values and the newly generated
     * PrimaryKey (unique PK value and fixed dependent key field values).
     * @return a new empty RowItem
     */
    private RowItem makeInsertRowItem() {
        try {
            PrimaryKey pKey = query.getNewPrimaryKey();

            HashMap<String, Object> dataMap = new HashMap<>();
            for (String key : pKey.defaultValues.keySet()) {
                dataMap.put(key, pKey.defaultValues.get(key));
            }
            for (String key : pKey.keyFields.keySet()) {
                dataMap.put(key, pKey.keyFields.get(key));
            }
            // The insert row always has index numberOfRows; key fields are written after the
            // default values, so they win on equal names.
            return new RowItem(numberOfRows, query.getRowLabeler(), this, true, dataMap);
        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }


    /**
     * A null array counts as no parameters and is accepted only when the statement takes none; any
     * count mismatch throws before any value is bound.
     */
    public final void setQueryParameters(Object[] params) throws SQLException {
        int numExpected = preparedStatement.getParameterMetaData().getParameterCount();
        if (params == null) {
            params = new Object[]{};
            if (numExpected != 0) {
                throw new SQLException(numExpected + " Parameters expected, but (params == null).");
            }
        } else if (numExpected != params.length) {
            throw new SQLException(numExpected + " Parameters expected, but (params.length == " + params.length + ").");
        }
        for (int i = 0; i < params.length; ++i) {
            // JDBC parameters are 1-based, so params[0] binds parameter 1.
            preparedStatement.setObject(i + 1, params[i]);
        }
        requery();
    }


    /**
     * Selects row 1 and drops the cached insert row, so after any requery a new insert row draws a
     * new primary key.
     */
    public void requery() throws SQLException {
        // repopulate
        resultSet = preparedStatement.executeQuery();
        numberOfRows = countNumberOfRows();
        current = getElementAt1(1);
        insertRowItem = null;

        fireCursorDataModified(CursorEventType.ExecutedSqlQuery);
    }


    /**
     * creates a separated ComboBoxModel as Proxy.
     * As its selectedIndex property is independent
     * from our selectedIndex property, it can show other items while a
     * JComboBox JValue is moving the cursor. This behaviour is necessary
     * when we want to display the column value of the same column of 2
     * different records at the same time.
     *
     *
     * @return the IndependentComboBoxModel
     */
    public IndependentComboBoxModel createIndependentComboBoxModel() {
        // The proxy is registered as list listener so it follows changes, but it is never removed,
        // so it lives as long as this navigator.
        IndependentComboBoxModel result = new IndependentComboBoxModel(this);
        addListDataListener(result);
        return result;
    }


    public void copyCurrentRecordToSystemClipboard() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            RowItem item = getSelectedItem();
            StringSelection selection = new StringSelection(rowItemToText(item));
            clipboard.setContents(selection, null);
        } // try
        catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }


    public void exportToFile() {
        String[] options = new String[]{
            "Tabelle im CSV-Format (*.csv)",
            "Liste von Datensätzen im Format \"Name: Wert\" (*.txt)"
        };

        String s = (String) JOptionPane.showInputDialog(null,
                "Exportformat wählen:",
                "Alle Datensätze exportieren",
                JOptionPane.PLAIN_MESSAGE, // no icon
                null,
                options,
                options[0]);


        // given answer: s = options[ ix ] or s = null (was cancelled)
        // find out the given answer
        final FileFilter selectedFileFilter;
        // A cancelled dialog gives null, which matches neither option, so the export stops.
        if (options[0].equals(s)) {
            selectedFileFilter = SwingUtils.CSV_FILE_FILTER;
        } else if (options[1].equals(s)) {
            selectedFileFilter = SwingUtils.TEXT_FILE_FILTER;
        } else {
            return;
        }

        // build FileChooser
        JFileChooser fc = new FileChooserBuilder("RecordNavigatorExport")
                .setFilesOnly(true)
                .setTitle("Datei speichern unter...")
                .setFileFilter(selectedFileFilter)
                .setSelectionApprover(NetbeansUtils.FILE_OVERWRITE_APPROVER)
                .createFileChooser()
                ;
        // show it && test if user wants no exportation
        if (JFileChooser.APPROVE_OPTION != fc.showSaveDialog(null)) {
            return;
        }
        // get selected file
        final File newFile = fc.getSelectedFile();


        CancelableRunnable exportTask = new CancelableRunnable() {

            @Override
            public void run() {
                try {
                    // The filter is compared by identity with the shared SwingUtils constants
                    // chosen above.
                    if (selectedFileFilter == SwingUtils.CSV_FILE_FILTER) {
                        exportToCsv(newFile, this);
                    } else if (selectedFileFilter == SwingUtils.TEXT_FILE_FILTER) {
                        exportToText(newFile, this);
                    }
                } catch (HasBeenCanceledException ex) {
                    // Messages are shown via invokeLater because run() executes outside the event
                    // dispatch thread.
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(null, "Abgebrochen.");
                        }
                    });
                } catch (final Exception ex) {
                    EventQueue.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            SwingUtils.printStackTrace("Fehler beim Exportieren", ex);
                        }
                    });
                }
            }
        };

        SwingUtils.waitWhileRunning(exportTask, null, "Exportieren", "Datei '" + newFile + "' wird geschrieben...", true, null);

    }

    private String[] getColumnLabels() throws SQLException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int columnCount = metaData.getColumnCount();
        String[] result = new String[columnCount];
        for (int i = 1; i <= columnCount; ++i) {
            result[i - 1] = metaData.getColumnLabel(i);
        }
        return result;
    }

    private String rowItemToText(RowItem item) throws SQLException {
        //------------------------------------------------------
        // build result string
        //------------------------------------------------------
        StringBuilder buf = new StringBuilder();
        if (item != null) {
            String[] fieldNames = getColumnLabels();
            for (String key : fieldNames) {
                Object obj = item.getField(key);
                String value = (obj == null ? "NULL" : obj.toString());

                // quote each line, so we have a "pretty text"
                // ("\\" := '\', "\n" := line break, "\r" := carriage return)
                value = value.replace("\\", "\\\\");
                value = value.replace("\n", "\\n");
                value = value.replace("\r", "");
                buf.append(key).append(": ").append(value).append('\n');
            }
        } // item != null
        return buf.toString();
    }

    /**
     * a separated ComboBoxModel.
     * As its selectedIndex property is independent
     * from our orinial selectedIndex property, it can show other items while a
     * JComboBox JValue is moving the RecordNavigator's cursor.
     * This behaviour is necessary
     * when we want to display the column value of the same column of 2
     * different records at the same time.
     *
     * @see RecordNavigator
     */
    // creating an additional IndependentComboBoxModel is easy (RecordNavigator.createIndependentComboBoxModel())
    public static class IndependentComboBoxModel implements ComboBoxModel, ListDataListener {

        private final HashSet<ListDataListener> listeners;
        private final RecordNavigator parent;
        private RowItem selectedItem;

        private IndependentComboBoxModel(RecordNavigator parent) {
            this.parent = parent;
            this.listeners = new HashSet<>();
            updateSelection();
        }

        // interface ComboBoxModel
        //  fire ListDataEvent
        @Override
        public void setSelectedItem(Object anItem) {
            selectedItem = (RowItem) anItem;

            for (ListDataListener l : listeners) {
                l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, 0));
            }
        }

        public void setSelectedIndex(int index) {
            setSelectedItem(getElementAt(index));
        }

        // interface ComboBoxModel
        @Override
        public RowItem getSelectedItem() {
            if (selectedItem == null) {
                return null;
            }
            // geänderten anzeigen (z.B. direkt nach INSERT)
            selectedItem = parent.getElementAt1(selectedItem.rowIndex());

            return selectedItem;
        }

        @Override
        public int getSize() {
            // Hides the insert row, so a combo box only lists data rows.
            return parent.getSize() - 1;
        }

        // interface ComboBoxModel
        @Override
        public RowItem getElementAt(int index) {
            return parent.getElementAt(index);
        }

        // interface ComboBoxModel
        @Override
        public void addListDataListener(ListDataListener l) {
            listeners.add(l);
        }

        // interface ComboBoxModel
        @Override
        public void removeListDataListener(ListDataListener l) {
            listeners.remove(l);
        }

        // interface ListDataListener
        @Override
        public void intervalAdded(ListDataEvent e) {
            updateSelection();
            for (ListDataListener l : listeners) {
                l.intervalAdded(e);
            }
        }

        // interface ListDataListener
        @Override
        public void intervalRemoved(ListDataEvent e) {
            updateSelection();
            for (ListDataListener l : listeners) {
                l.intervalRemoved(e);
            }
        }

        // interface ListDataListener
        @Override
        public void contentsChanged(ListDataEvent e) {
            updateSelection();
            for (ListDataListener l : listeners) {
                l.contentsChanged(e);
            }
        }

        private void updateSelection() {
            if (getSize() == 0) {
                selectedItem = null;
            } else if (selectedItem == null) {
                // Defaults to the first row, whatever the parent's selection.
                selectedItem = parent.getElementAt(0);
            }
        }

        // delegates the search to the RecordNavigator
        public int findFirst(String fieldName, Object fieldValue) {
            return parent.findFirst(fieldName, fieldValue);
        }

        // delegates the search to the RecordNavigator
        public int findFirst(String fieldName, Object fieldValue, int position) {
            // Here position is a 0-based start index, passed through to findNext.
            return parent.findNext(fieldName, fieldValue, position);
        }


    }

    /**
     * searches (sequentially) a field with a named field value and returns the row index if found.
     * Otherwise returns -1.
     * @param fieldName    the name of the field to search
     * @param fieldValue   the value of fieldName you search for
     * @return             -1 if no field was found, otherwise the (0-based) index of the first matching row
     */
    public int findFirst(String fieldName, Object fieldValue) {
        return findNext(fieldName, fieldValue, 0);
    }

    /**
     * Thrown when the first row searched lacks the field; the check is done once per search.
     */
    public final static class NoSuchFieldRuntimeException extends RuntimeException {

        public NoSuchFieldRuntimeException(String fieldName) {
            super("There is no field named '" + fieldName + "'");
        }
    }

    public int findNext(String fieldName, Object fieldValue, int position) {
        if (position < 0) {
            throw new IllegalArgumentException("position must not be negative");
        }
        boolean fieldExists = false;
        // getSize includes the insert row, so a search can match the insert row with index
        // numberOfRows - 1.
        int size = getSize();
        for (int i = position; i < size; ++i) {
            RowItem element = getElementAt(i);
            // An empty range returns -1 without checking the field name.
            if (!fieldExists) {
                if (element.containsFieldLabel(fieldName)) {
                    fieldExists = true;
                } else {
                    throw new NoSuchFieldRuntimeException(fieldName);
                }
            }
            Object field = element.getField(fieldName);
            if (fieldValue == null) {
                if (field == null) {
                    return i;
                }
            } else if (fieldValue.equals(field)) {
                return i;
            }
        }
        return -1;
    }

    public boolean supportsCopying() {
        return query.supportsCopying();
    }

    void insertCopyOfCurrentRecord() {
        if (!supportsCopying()) {
            throw new RuntimeException("Not supported.");
        }

        RowItem originalRowItem = getSelectedItem();
        if (originalRowItem == null) {
            return;
        }

        // make HashMap of data by copying original field values
        Map<String, Object> originalFields = originalRowItem.getFields();
        // A shallow copy: field values are shared with the original row.
        HashMap<String, Object> newFields = new HashMap<>();
        for (String key : originalFields.keySet()) {
            newFields.put(key, originalFields.get(key));
        }

        // now ask for new PK assignment
        PrimaryKey pKey;
        try {
            pKey = query.getNewPrimaryKey();
        } catch (SQLException ex) {
            Exceptions.printStackTrace(ex);
            return;
        }

        // add new primary key values
        for (String key : pKey.keyFields.keySet()) {
            newFields.put(key, pKey.keyFields.get(key));
        }

        // create the copied record as insert row
        RowItem theCopy = new RowItem(numberOfRows, query.getRowLabeler(), this, true, newFields);

        // ask for modification of copied record
        if (!query.setupCopy(originalRowItem, theCopy)) {
            return;
        }

        // finish - let user have a look at the generated copy recocd
        insertRowItem = theCopy;
        moveToInsertPosition();
    }

    /**
     * Tab separated with a header row; the first heading is written without quoting while all
     * other cells are quoted.
     */
    private void exportToCsv(File file, Cancelable cancelable) throws HasBeenCanceledException, FileNotFoundException, SQLException, IOException {
        PrintWriter out = new PrintWriter(file);
        String[] columnLabels = getColumnLabels();
        if (columnLabels.length == 0) {
            out.close();
            return;
        }

        // first print heading (Versuche dies direkt mit tab delimiters für jede Spalte)
        out.print(columnLabels[0]);
        for (int j = 1; j < columnLabels.length; ++j) {
            out.print('\t');
            out.print(StringUtils.csvQuoting(columnLabels[j], '"'));
        }
        out.println();

        // now print elements
        int size = this.getSize() - 1;

        // Stops before the insert row, which is no stored record.
        for (int i = 0; i < size; ++i) {
            if (cancelable.hasReceivedCancelCommand()) {
                try {
                    out.close();
                } catch (Exception e) {
                }
                // The partial file stays on disk after cancelling.
                throw new HasBeenCanceledException();
            }

            RowItem item = this.getElementAt(i);
            if (item == null) {
                out.close();
                throw new SQLException("Eintrag " + i + " konnte nicht abgerufen werden.");
            } else {
                out.print(StringUtils.csvQuoting(item.getField(columnLabels[0]), '"'));
                for (int j = 1; j < columnLabels.length; ++j) {
                    out.print('\t');
                    out.print(StringUtils.csvQuoting(item.getField(columnLabels[j]), '"'));
                }
                out.println();
            }
        } // for i < size
        out.flush();
        out.close();
    }

    private void exportToText(File file, Cancelable cancelable) throws HasBeenCanceledException, FileNotFoundException, SQLException {
        PrintWriter out = new PrintWriter(file);
        // now print elements
        int size = this.getSize() - 1;

        // Records end with a blank line, because the text already ends in a newline and println
        // adds one; the insert row is left out.
        for (int i = 0; i < size; ++i) {
            if (cancelable.hasReceivedCancelCommand()) {
                out.close();
                throw new HasBeenCanceledException();
            }

            RowItem item = this.getElementAt(i);
            if (item == null) {
                out.close();
                throw new SQLException("Eintrag " + i + " konnte nicht abgerufen werden.");
            } else {
                //------------------------------------------------------
                // build result string
                //------------------------------------------------------
                String text = rowItemToText(item);
                out.println(text);
            } // item == null
        } // for i < size
        out.flush();
        out.close();
    }
}
