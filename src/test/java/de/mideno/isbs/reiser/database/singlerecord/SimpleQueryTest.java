/*
 * Tests SimpleQuery, a single-record form whose subclass supplies the query and the connection.
 * Components are bound to columns by name, and setParameters loads the matching record into them.
 * Edits enable the commit and cancel buttons; commit writes to the database and cancel restores
 * the loaded values. The tests also cover NULL text, an empty result, the parameter count check
 * and an unknown field name.
 */
package de.mideno.isbs.reiser.database.singlerecord;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import de.mideno.isbs.reiser.database.dbcomponents.text.DbTextField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SimpleQueryTest {

    private Connection con;

    @Before
    public void setUp() throws Exception {
        con = connect();
        ddl(con, "DROP TABLE IF EXISTS sq_item",
                "CREATE TABLE sq_item(id int PRIMARY KEY, name text, note text, remark text, qty int)");
        update(con, "INSERT INTO sq_item VALUES (?, ?, ?, ?, ?)", row(1, "a", "n", "r", 5), row(2, "b", "m", "s", 6));
    }

    @After
    public void tearDown() throws Exception {
        con.close();
    }

    /**
     * Reads a column of record 1 straight from the database, to check what commit or cancel left
     * there.
     */
    private String db(String column) throws SQLException {
        try (PreparedStatement st = con.prepareStatement("SELECT " + column + " FROM sq_item WHERE id = ?")) {
            st.setInt(1, 1);
            ResultSet rs = st.executeQuery();
            rs.next();
            return rs.getString(1);
        }
    }

    /** A caller's form over this query on the test connection. */
    private SimpleQuery query(String sql) {
        // The two overridden hooks are all a subclass has to supply: the query text and the
        // connection.
        return new SimpleQuery() {
            @Override
            protected String QUERY_STRING() {
                return sql;
            }

            @Override
            protected Connection CONNECTION() {
                return con;
            }
        };
    }

    @Test
    public void formWritesAndRestoresOneRecord() throws Exception {
        SimpleQuery q = query("SELECT id, name, note, remark, qty FROM sq_item WHERE id = ?");
        JTextField name = new JTextField();
        DbTextField note = new DbTextField();
        JTextArea remark = new JTextArea();
        JTextField qty = new JTextField();
        JButton commit = new JButton();
        JButton cancel = new JButton();
        q.bindJTextField("name", name);
        q.bindDbTextField("note", note);
        q.bindJTextArea("remark", remark);
        q.bindAsLabel("qty", qty);
        q.bindCommitButton(commit);
        q.bindCancelButton(cancel);
        // Binding a commit button again throws.
        assertThrows(RuntimeException.class, () -> q.bindCommitButton(commit));
        // Loading record 1 fills every bound component, with the int qty shown as "5". Commit
        // stays disabled until an edit.
        q.setParameters(new Object[]{1});
        assertEquals("a", name.getText());
        assertEquals("n", note.getValue());
        assertEquals("r", remark.getText());
        assertEquals("5", qty.getText());
        assertFalse(commit.isEnabled());
        // For these text fields the edit is registered through their action event. The text area's
        // edit further down counts as pending without one.
        name.setText("A");
        name.postActionEvent();
        note.setText("N");
        note.postActionEvent();
        assertTrue(commit.isEnabled() && cancel.isEnabled());
        // Commit writes both edits and clears the pending state.
        commit.doClick();
        assertEquals("A", db("name"));
        assertEquals("N", db("note"));
        assertFalse(q.hasUpdatesPending());
        remark.setText("verworfen");
        assertTrue(q.hasUpdatesPending());
        // Cancel restores the remark from the loaded record and leaves the database unchanged.
        cancel.doClick();
        assertEquals("r", remark.getText());
        assertEquals("r", db("remark"));
        q.setParameters(new Object[]{2});
        assertEquals("b", name.getText());
        // After name is set to NULL outside the form, requery shows empty text. Firing the action
        // with that empty text is not taken as an edit, so the NULL is not replaced.
        update(con, "UPDATE sq_item SET name = NULL WHERE id = ?", row(2));
        q.requery();
        assertEquals("", name.getText());
        name.postActionEvent();
        assertFalse("empty text leaves NULL unchanged", q.hasUpdatesPending());
        // No record has id 3, so the form reports an empty record.
        q.setParameters(new Object[]{3});
        assertTrue(q.isEmptyRecord());
    }

    /** The parameter count check and an unknown field name. */
    @Test
    public void parameterAndFieldErrors() throws Exception {
        SimpleQuery q = query("SELECT id, name FROM sq_item WHERE id = ?");
        // The array must match the one placeholder, so null and two values both throw
        // SQLException.
        assertThrows(SQLException.class, () -> q.setParameters(null));
        assertThrows(SQLException.class, () -> q.setParameters(new Object[]{1, 2}));
        q.setParameters(new Object[]{1});
        // Binding a name the query does not select throws.
        assertThrows(RuntimeException.class, () -> q.bindJTextField("nope", new JTextField()));
    }
}
