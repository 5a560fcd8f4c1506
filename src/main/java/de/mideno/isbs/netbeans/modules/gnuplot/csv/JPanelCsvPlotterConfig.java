/*
 * Edits three CsvPlotter settings in a three-row grid of labels and controls: field separator,
 * comment prefix and number of lines to skip. Values move only through two calls: pushValues
 * copies the plotter's settings into the controls, and popValues writes the edited values back.
 * The controls never touch the plotter between those calls.
 */
package de.mideno.isbs.netbeans.modules.gnuplot.csv;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/** Einstellungen des CsvPlotters: Trennzeichen, Kommentarzeichen, zu ueberspringende Zeilen. */
public class JPanelCsvPlotterConfig extends JPanel
{
	/** Auswahl im Trennzeichenfeld und das zugehoerige Zeichen; andere Eingaben gelten mit ihrem ersten Zeichen. */
	private static final String[] SEPARATOR_NAMES = { "Tab", ";", ",", "Leerzeichen" };
	/**
	 * Parallel to SEPARATOR_NAMES by index, so both arrays must keep the same length and order.
	 */
	private static final char[]   SEPARATORS      = { '\t', ';', ',', ' ' };

	private final JComboBox<String> jComboBoxSeparator = new JComboBox<>(SEPARATOR_NAMES);
	private final JTextField jTextFieldComments = new JTextField(4);
	/**
	 * Range 0 to Integer.MAX_VALUE in steps of 1, so the skip count can never be negative.
	 */
	private final JSpinner jSpinnerSkipLines = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));

	public JPanelCsvPlotterConfig()
	{
		setLayout(new GridLayout(3, 2, 6, 6));
		// Editable, so a separator that is not in the list can be typed in.
		jComboBoxSeparator.setEditable(true);
		add(new JLabel("Trennzeichen:"));
		add(jComboBoxSeparator);
		add(new JLabel("Kommentarzeichen:"));
		add(jTextFieldComments);
		add(new JLabel("Zeilen überspringen:"));
		add(jSpinnerSkipLines);
	}

	public void pushValues(CsvPlotter plotter)
	{
		// Starts with the separator character itself and replaces it with a display name if the
		// table has one. A tab shows as "Tab"; a '|' shows as "|".
		String name = String.valueOf(plotter.getFieldSeparator());
		for (int i = 0; i < SEPARATORS.length; i++)
			if (SEPARATORS[i] == plotter.getFieldSeparator())
				name = SEPARATOR_NAMES[i];
		jComboBoxSeparator.setSelectedItem(name);
		jTextFieldComments.setText(plotter.getCommentsPrefix());
		jSpinnerSkipLines.setValue(plotter.getSkipLines());
	}

	public void popValues(CsvPlotter plotter)
	{
		String name = String.valueOf(jComboBoxSeparator.getSelectedItem());
		// The first character of the typed text is the separator; empty text keeps the current
		// one. An exact name match then overrides this, so "Leerzeichen" becomes ' ' rather than
		// 'L', and "Tab" becomes a tab.
		char separator = name.isEmpty() ? plotter.getFieldSeparator() : name.charAt(0);
		for (int i = 0; i < SEPARATORS.length; i++)
			if (SEPARATOR_NAMES[i].equals(name))
				separator = SEPARATORS[i];
		plotter.setFieldSeparator(separator);
		plotter.setCommentsPrefix(jTextFieldComments.getText());
		// The spinner's number model holds Integer values, so the cast holds.
		plotter.setSkipLines((Integer) jSpinnerSkipLines.getValue());
	}
}
