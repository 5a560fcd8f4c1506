/*
 * Combo box whose model and renderer cannot be replaced: any model passed in is ignored in favour
 * of this instance's own NetscapeColorModel, and any renderer gives way to one static
 * ColorCellRenderer. Items are integer indices, which getSelectedColor and getColorAt turn into
 * colors through the model.
 */
package de.mideno.isbs.reiser.swing.colorchooser;

import java.awt.Color;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

public class JComboBoxColorChooser extends JComboBox {

    private static final long serialVersionUID = 1L;
    private NetscapeColorModel cModel;
    private static final ListCellRenderer DEFAULT_RENDERER = new ColorCellRenderer();

    @Override
    public void setModel(ComboBoxModel aModel) {
        // The model is created on the first call, which comes from the JComboBox constructor, and
        // later calls keep the same model.
        if (cModel == null) {
            cModel = new NetscapeColorModel();
        }
        super.setModel(cModel);
    }

    @Override
    public void setRenderer(ListCellRenderer aRenderer) {
        // The argument is ignored, and DEFAULT_RENDERER is shared by every instance.
        super.setRenderer(DEFAULT_RENDERER);
    }

    @Override
    public NetscapeColorModel getModel() {
        return cModel;
    }

    @Override
    public Integer getSelectedItem() {
        return cModel.getSelectedItem();
    }

    public Color getSelectedColor() {
        return cModel.getSelectedColor();
    }

    @Override
    public Integer getItemAt(int index) {
        return cModel.getElementAt(index);
    }

    public Color getColorAt(int index) {
        return cModel.getColorAt(index);
    }
}
