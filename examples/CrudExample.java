// Beispiel der CRUD-Bibliothek: eine Tabelle mit RecordNavigator, Werkzeugleiste, Liste und einem
// Textfeld. Start: siehe README.md. Die JDBC-URL kommt aus der Umgebungsvariablen JDBC_URL.

import de.mideno.isbs.reiser.database.Sequence;
import de.mideno.isbs.reiser.database.crud.DbJList;
import de.mideno.isbs.reiser.database.crud.JPanelRecordNavigator;
import de.mideno.isbs.reiser.database.crud.PrimaryKey;
import de.mideno.isbs.reiser.database.crud.QueryMetaData;
import de.mideno.isbs.reiser.database.crud.RecordNavigator;
import de.mideno.isbs.reiser.database.crud.RecordNavigatorCursorListener;
import de.mideno.isbs.reiser.database.crud.RowItem;
import de.mideno.isbs.reiser.database.crud.RowLabeler;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CrudExample {

    public static void main(String[] args) throws SQLException {
        // Without a JDBC_URL variable the example falls back to a PostgreSQL database named test
        // on localhost, port 5432.
        String url = System.getenv().getOrDefault("JDBC_URL", "jdbc:postgresql://localhost:5432/test");
        Connection con = DriverManager.getConnection(url);
        // Both statements use IF NOT EXISTS, so running the example again keeps the existing rows.
        // Only the Statement is closed here; the connection stays open for the sequence and the
        // query.
        try (Statement st = con.createStatement()) {
            st.execute("CREATE SEQUENCE IF NOT EXISTS example_person_seq");
            st.execute("CREATE TABLE IF NOT EXISTS example_person(id int PRIMARY KEY, name text NOT NULL, city text)");
        }
        // Declared final so the anonymous QueryMetaData below can capture it; getNewPrimaryKey
        // draws each new id from it.
        final Sequence sequence = new Sequence(con, "example_person_seq");

        // The anonymous subclass supplies both the navigator's SQL and its hooks. ORDER BY id sets
        // the order in which the list and the navigator walk the rows.
        QueryMetaData query = new QueryMetaData(con, "SELECT id, name, city FROM example_person ORDER BY id") {
            @Override
            public void SQLExceptionHandler(SQLException ex) throws SQLException {
                // Rethrowing, instead of handling the exception here, passes the failure on to
                // whoever called the handler.
                throw ex; // der Navigator zeigt den Fehler an
            }

            @Override
            public RowLabeler getRowLabeler() {
                // A fresh labeler is returned on every call; it holds no state, so that is
                // harmless.
                return new RowLabeler() {
                    @Override
                    public String regularRowLabel(RowItem rowItem) {
                        // A row with id 7 and name Anna is labelled "7: Anna"; a missing name
                        // value would show up as the text "null".
                        return rowItem.getField("id") + ": " + rowItem.getField("name");
                    }
                };
            }

            @Override
            public PrimaryKey getNewPrimaryKey() throws SQLException {
                // Each new record gets its id from example_person_seq, so ids don't collide with
                // rows already in the table.
                PrimaryKey key = new PrimaryKey();
                key.setField("id", sequence.nextUid());
                // The empty default gives the NOT NULL name column a value before the user types
                // anything.
                key.setDefaultValue("name", "");
                return key;
            }

            @Override
            public boolean supportsCopying() {
                // Copying is switched off, and setupCopy below refuses every copy to match.
                return false;
            }

            @Override
            public boolean setupCopy(RowItem originalRowItem, RowItem copiedRowItem) {
                return false;
            }
        };
        // Built on the main thread. The toolbar, the list and both listeners created on the event
        // thread all share this one navigator.
        final RecordNavigator navigator = new RecordNavigator(query);

        // All Swing components are created and wired on the event dispatch thread.
        EventQueue.invokeLater(() -> {
            JPanelRecordNavigator toolbar = new JPanelRecordNavigator();
            toolbar.setNavigator(navigator);
            JTextField name = new JTextField(30);
            // A one-element array serves as a mutable flag that both anonymous listeners can
            // capture. While it is true, document events caused by setText are ignored, so loading
            // a record never writes its own name back into it.
            final boolean[] filling = {false};
            // Das Textfeld zeigt den Namen des aktuellen Datensatzes und schreibt jede Eingabe zurueck.
            navigator.addRecordNavigatorCursorListener(new RecordNavigatorCursorListener() {
                @Override
                public boolean requestPermissionToMoveCursor() {
                    // Always grants permission, so moving to another record is never blocked from
                    // this side.
                    return true;
                }

                @Override
                public void cursorDataModifiedEvent(RowItem item, CursorEventType type) {
                    filling[0] = true;
                    // A null item means there is no current record, and the field is cleared. The
                    // cast assumes the name field holds a String.
                    name.setText(item == null ? "" : (String) item.getField("name"));
                    filling[0] = false;
                }

                @Override
                public void someoneHasUpdatesPending() {
                }
            });
            // Insertions and removals both go through changedUpdate, so every keystroke is copied
            // at once into the selected item's name field.
            name.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    // The null check covers an empty result, where typing has no record to write
                    // to.
                    if (!filling[0] && navigator.getSelectedItem() != null) {
                        navigator.getSelectedItem().setField("name", name.getText());
                    }
                }
            });
            // The label sits to the west and the text field takes the remaining width.
            JPanel field = new JPanel(new BorderLayout());
            field.add(new JLabel("Name: "), BorderLayout.WEST);
            field.add(name, BorderLayout.CENTER);
            JFrame frame = new JFrame("CRUD-Beispiel: example_person");
            // Closing the window ends the JVM, and with it the open database connection.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(toolbar, BorderLayout.NORTH);
            // The list views the same navigator as the toolbar, so selecting in either one moves
            // the shared cursor.
            frame.add(new JScrollPane(new DbJList(navigator)), BorderLayout.CENTER);
            frame.add(field, BorderLayout.SOUTH);
            frame.setSize(900, 400);
            frame.setVisible(true);
        });
    }
}
