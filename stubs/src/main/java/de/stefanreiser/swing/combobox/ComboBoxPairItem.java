// Stand-in written for this project: replaces the maker's Swing library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser.swing.combobox;

/**
 * A combo box entry: the label is shown, the value is what a caller reads.
 */
public class ComboBoxPairItem {

    public static final ComboBoxPairItem EMPTY_ITEM = new ComboBoxPairItem("", null);

    private final String label;
    private final Object value;

    public ComboBoxPairItem(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}
