package de.mideno.isbs.netbeans.modules.gnuplot.csv;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/** Das Log-Fenster des CsvPlotters: zeigt jeden gesendeten GnuPlot-Befehl. */
public class CsvPlotterLog extends JFrame
{
	/**
	 * 20 rows by 80 columns only set the preferred size; setSize below decides the window size.
	 */
	private final JTextArea jTextArea = new JTextArea(20, 80);

	public CsvPlotterLog()
	{
		setTitle("CSV-Plotter: GnuPlot-Log");
		// Nicht pack(): ein nie gezeigtes Log haelt die Anwendung nicht am Laufen.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Read-only for the user; append still adds text.
		jTextArea.setEditable(false);
		getContentPane().add(new JScrollPane(jTextArea), BorderLayout.CENTER);
		setSize(700, 400);
	}

	public void append(String line)
	{
		// Each call adds exactly one line.
		jTextArea.append(line + "\n");
	}
}
