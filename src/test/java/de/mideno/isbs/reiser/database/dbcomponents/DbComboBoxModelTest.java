/*
 * Builds a DbComboBoxModel from a label/value query. Each item shows the first column as text and
 * carries the second column as its value. With true, an EMPTY_ITEM comes first and is selected
 * both initially and after refresh. Without it, the first row is selected, and a NULL label shows
 * as an empty string.
 */
package de.mideno.isbs.reiser.database.dbcomponents;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import de.stefanreiser.swing.combobox.ComboBoxPairItem;

import java.sql.Connection;

import javax.swing.JComboBox;

import org.junit.Test;

public class DbComboBoxModelTest {

    @Test
    public void pairsFromATwoColumnQueryWithEmptyItemAndRefresh() throws Exception {
        try (Connection con = connect()) {
            ddl(con, "DROP TABLE IF EXISTS combo_item", "CREATE TABLE combo_item(label text, val int)");
            update(con, "INSERT INTO combo_item VALUES (?, ?)", row("eins", 1), row("zwei", 2));
            String sql = "SELECT label, val FROM combo_item ORDER BY val";
            DbComboBoxModel model = new DbComboBoxModel(con, sql, true);
            JComboBox<Object> box = new JComboBox<>(model);
            // Two rows plus the empty item make 3 entries, so index 2 is "zwei" with value 2.
            assertEquals(3, model.getSize());
            assertSame(ComboBoxPairItem.EMPTY_ITEM, box.getSelectedItem());
            box.setSelectedIndex(2);
            assertEquals("zwei", model.getSelectedItem().toString());
            assertEquals(2, model.getSelectedItem().getValue());
            update(con, "INSERT INTO combo_item VALUES (?, ?)", row("drei", 3));
            // refresh reloads to four entries and puts the selection back on the empty item.
            model.refresh();
            assertEquals(4, box.getItemCount());
            assertSame(ComboBoxPairItem.EMPTY_ITEM, box.getSelectedItem());
            DbComboBoxModel plain = new DbComboBoxModel(con, sql, false);
            assertEquals("eins", plain.getSelectedItem().toString());
            update(con, "INSERT INTO combo_item VALUES (?, ?)", row(null, 4));
            plain.refresh();
            // Without an empty item, index 3 is the fourth row, whose label is NULL.
            assertEquals("a NULL label is empty", "", plain.getElementAt(3).toString());
        }
    }
}
