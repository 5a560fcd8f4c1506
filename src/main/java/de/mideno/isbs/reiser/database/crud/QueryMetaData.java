package de.mideno.isbs.reiser.database.crud;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Supplies the statement, default parameters, error handling, row labels and new primary keys that
 * a RecordNavigator works with.
 */
public abstract class QueryMetaData {

    private final Connection connection;
    private final String sqlQuery;

    public QueryMetaData(Connection connection, String sqlQuery) {
        this.connection = connection;
        this.sqlQuery = sqlQuery;
    }

    /**
     * The statement must be scrollable and updatable, because RecordNavigator positions rows by
     * absolute index and writes edits back through updateRow, insertRow and deleteRow.
     */
    public PreparedStatement getQueryStatement() throws SQLException {
        return connection.prepareStatement(
                sqlQuery,
                ResultSet.TYPE_SCROLL_SENSITIVE,
                ResultSet.CONCUR_UPDATABLE
        );
    }

    /**
     * Its length must equal the statement's parameter count, or the RecordNavigator constructor
     * throws; an empty array fits only a query without parameters.
     */
    public Object[] getDefaultParameters() {
        return new Object[]{};
    }

    /**
     * Returning normally means the error was handled; rethrowing makes the navigator show the
     * original exception in an error dialog.
     */
    public abstract void SQLExceptionHandler(SQLException ex) throws SQLException;

    public abstract RowLabeler getRowLabeler();

    public abstract PrimaryKey getNewPrimaryKey() throws SQLException;

    /**
     * returns true if and only if includes the method setupCopy 
     * (otherwise the copying feature is disabled).
     */
    public abstract boolean supportsCopying();

    /**
     * Fills the fields of the copied RowItem.
     * The method must write the fields by copiedRowItem.setField( ... ).
     * PK and copiedRowItem.isTheInsertRow have been set by the caller before this method is called.
     * @param originalRowItem    the original
     * @param copiedRowItem      the new RowItem whos fields must be overwritten
     * @return true if and only if the copied record has been initialized properly.
     */
    public abstract boolean setupCopy(RowItem originalRowItem, RowItem copiedRowItem);

}
