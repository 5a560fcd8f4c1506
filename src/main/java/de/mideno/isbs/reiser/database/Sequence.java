package de.mideno.isbs.reiser.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Sequence {
    private final PreparedStatement statement;

    /**
     * The sequence name is bound once; every nextUid call reuses it.
     */
    public Sequence(Connection con, String sequenceName) throws SQLException {
        statement = con.prepareStatement("SELECT * FROM nextval(?)");
        statement.setString(1, sequenceName);
    }

    public int nextUid() throws SQLException {
        final ResultSet rs = statement.executeQuery();
        rs.next(); // move to the single result row
        // Assumes the query returns a row; otherwise getInt fails with SQLException.
        return rs.getInt(1);
    }
}
