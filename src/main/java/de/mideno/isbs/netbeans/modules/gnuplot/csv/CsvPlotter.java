/*
 * Shows a Swing window that reads the header line of a delimited text file, lists its fields as
 * check boxes and as choices for the x axis, and sends gnuplot commands to a SimplePlotter to plot
 * the checked columns against the chosen one. Opening a file goes through openFile, openFile_ and
 * readFileHeader, which refill both list models and carry the previous selection over. Each change
 * to the selection, style or abs toggle calls requestPlotting, which uses a one-shot timer to
 * group rapid changes before doPlotting_ builds the command. The separator, comment prefix and
 * skipped line count are loaded from user Preferences when a window is built and saved from the
 * settings dialog, so every later window starts with them. The header reader and the plot command
 * must use the same three settings, or list positions stop matching gnuplot column numbers.
 */
package de.mideno.isbs.netbeans.modules.gnuplot.csv;

import de.stefanreiser.appconfig.Directory;
import de.stefanreiser.netbeans.modules.appconfig.ConfigLookup;
import de.stefanreiser.swing.SwingUtils;
import de.stefanreiser.swing.misc.JCheckBoxList;
import de.tu_bs.isbs.util.io.LineCommentsInputReader;
import de.mideno.isbs.netbeans.modules.gnuplot.ipc.SimplePlotter;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.openide.filesystems.FileChooserBuilder;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/** Ein einfacher Datenplotter, der eine Spaltenliste aus einer CSV-Datei ausliest
 *  und beliebige dieser Spalten gegen eine andere von diesen Spalten aufträgt.
 */

public class CsvPlotter extends JFrame
{
	/**
	 * One log window shared by every plotter window in the process; each plot command sent is
	 * appended to it.
	 */
	private static final CsvPlotterLog LOG = new CsvPlotterLog();
	
	/**
	 * Quiet time in milliseconds after a plot before the timer plots again; a burst of changes
	 * inside this window produces one extra plot when the timer runs out.
	 */
	private static final int PLOTTER_DELAY = 750;

	private File    m_currentFile = null;
	private char    m_fieldSeparator; // Trennzeichen, Standard: Tab
    private String  m_commentsPrefix; // Kommentarzeichen, Standard: '#'
	/**
	 * Number of lines readFileHeader drops before it takes the next line as the header; 0 means
	 * the first line is the header.
	 */
	private int     m_skipLines;

	/**
	 * Current style; its styleString is appended to every plot command, and the style button
	 * cycles it through succ().
	 */
	private PlottingStyles m_plottingStyle;
	/**
	 * One-shot timer that requestPlotting restarts on every change; when it fires it plots only if
	 * m_plotOnTimer was set by a later request.
	 */
	private final Timer    m_timer;
	/**
	 * Connection to gnuplot; closed when the window is closing and when the plot toggle is
	 * switched off.
	 */
	private final SimplePlotter m_plotter;
	private final DefaultListModel<String> m_listModel   = new DefaultListModel<>(); // Die CheckBox-Liste-Spalten
	private final DefaultComboBoxModel<String> m_boxModel= new DefaultComboBoxModel<>(); // Speichert die X-Axis

	/**
	 * Moves every checked column one row up, wrapping the first row to the last, e.g. with 5 rows
	 * the checked rows {0, 2} become {4, 1}.
	 */
	private void rotateUp()
	{
		// N is the row count before the shift, so a wrapped index is always a valid row.
		int[] index = getCheckedIndices();
		int   N     = m_listModel.getSize();
		for (int i = 0; i < index.length; i++)
		{
			index[i]--;
			if( index[i] < 0 )
				index[i] = N-1;
		}
		setCheckedIndices( index );
	}
	
	/**
	 * Moves every checked column one row down, wrapping the last row to the first, e.g. with 5
	 * rows the checked rows {4, 1} become {0, 2}.
	 */
	private void rotateDown()
	{
		int[] index = getCheckedIndices();
		int   N     = m_listModel.getSize();
		for (int i = 0; i < index.length; i++)
		{
			index[i]++;
			if( index[i] >= N )
				index[i] = 0;
		}
		setCheckedIndices( index );
	}

	/** Plot-Stile mit GnuPlot-Stilstring und Ersatztext, falls kein Icon geladen wurde. */
	private enum PlottingStyles
	{
		/**
		 * The declaration order is the cycle order for succ() and pred(): LINES, POINTS,
		 * POINTSLINES, then back to LINES.
		 */
		LINES("w l","---"),POINTS("w p"," x "),POINTSLINES("w lp","-x-");
		/**
		 * Enum constants are shared by all windows, so this icon is set again by every
		 * constructor; it stays null when loading failed, and then setPlottingStyle shows iconText
		 * instead.
		 */
		ImageIcon  icon;
		final String styleString; // GnuPlot-Style String
		final String iconText;

		PlottingStyles( String styleString, String iconText )
		{
			this.styleString = styleString;
			this.iconText    = iconText;
		}

		void setIcon( ImageIcon icon )
		{
			this.icon = icon;
		}

		/**
		 * succ() wraps from the last constant to the first and pred() from the first to the last,
		 * so the style button never runs off the end.
		 */
		PlottingStyles succ() { PlottingStyles []v= values(); int succ= ordinal()+1; return succ < v.length ? v[succ] : v[0]; }
		PlottingStyles pred() { PlottingStyles []v= values(); int pred= ordinal()-1; return pred >= 0     ? v[pred] : v[v.length-1]; }
	};

	/** Creates new form CsvPlotter */
	public CsvPlotter()
	{
		// Builds the widgets first, because the rest of the constructor sets models and listeners
		// on them.
		initComponents();
            
		try
		{
			// An icon resource that cannot be loaded makes the remaining icon calls skip; the
			// empty catch keeps the window usable, and any style left without an icon falls back
			// to its text.
			PlottingStyles.LINES      .setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/plotline.gif")));
			PlottingStyles.POINTS     .setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/plotpoint.gif")));
			PlottingStyles.POINTSLINES.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/plotpointline.gif")));
		} catch(Exception e) { }
		// Replaces the fixed icon set in initComponents with the icon or text of the current
		// style.
		setPlottingStyle( PlottingStyles.LINES );

		// Textbox
		jTextField1.setColumns(40);

		// Fires once, PLOTTER_DELAY ms after the last restart, and plots only when requestPlotting
		// deferred a request to it.
		m_timer = new Timer(PLOTTER_DELAY,new ActionListener() { @Override public void actionPerformed(ActionEvent e) { if(m_plotOnTimer) doPlotting(); } });
		m_timer.setRepeats(false);
		// Plot commands for this window go through a SimplePlotter rooted in the "csv"
		// subdirectory of the configured gnuplot environment directory.
		File dir = new File(ConfigLookup.getDefault().getDirectory(Directory.gnuplot_environment),"csv");
		m_plotter = new SimplePlotter(dir);
		// Swaps the placeholder models from initComponents for the models that openFile_ fills
		// from the file header.
		jCheckBoxList.setModel( m_listModel );
		jComboBox1   .setModel( m_boxModel  );
		// One listener serves both a check box change and a new x-axis choice, and both only
		// request a plot so that rapid clicks are grouped.
		JCheckBoxList.CheckStateListener csListener = new JCheckBoxList.CheckStateListener() { @Override public void actionPerformed(ActionEvent e) { requestPlotting(); } };
		jCheckBoxList.addCheckStateListener( csListener );
		jComboBox1   .addActionListener( csListener );
		// Closing the window also closes the gnuplot connection of this window.
		super.addWindowListener(new WindowAdapter() { @Override public void windowClosing(WindowEvent e) { m_plotter.close(); super.windowClosing(e); } });
		// Loaded last, so the separator, prefix and skip count stored by any earlier window
		// override the field defaults.
		restoreConfig();
	}

	private void initComponents() {

        jPanel3 = new JPanel();
        jToolBar1 = new JToolBar();
        jButton1 = new JButton();
        jButton3 = new JButton();
        jSeparator2 = new JToolBar.Separator();
        jButtonDown = new JButton();
        jButtonUp = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButton2 = new JButton();
        jButtonLog = new JButton();
        jToolBar2 = new JToolBar();
        jTextField1 = new JTextField();
        jPanel1 = new JPanel();
        jToolBar3 = new JToolBar();
        jButtonSwitchPlottingStyle = new JButton();
        jToggleButtonAbs = new JToggleButton();
        jLabel2 = new JLabel();
        jComboBox1 = new JComboBox<>();
        jToggleButton1 = new JToggleButton();
        jScrollPane2 = new JScrollPane();
        jCheckBoxList = new JCheckBoxList();

        // Disposing instead of exiting lets several plotter windows and the host application keep
        // running when one closes.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.title")); // NOI18N
        setLocationByPlatform(true);

        jPanel3.setLayout(new GridBagLayout());

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        jButton1.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/silk/table_go.png"))); // NOI18N
        jButton1.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButton1.text")); // NOI18N
        jButton1.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButton1.toolTipText")); // NOI18N
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton1);

        jButton3.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/silk/page_copy.png"))); // NOI18N
        jButton3.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButton3.text")); // NOI18N
        jButton3.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButton3.toolTipText")); // NOI18N
        jButton3.setFocusable(false);
        jButton3.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton3);
        jToolBar1.add(jSeparator2);

        jButtonDown.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/arrow down sharp thin.png"))); // NOI18N
        jButtonDown.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonDown.text")); // NOI18N
        jButtonDown.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonDown.toolTipText")); // NOI18N
        jButtonDown.setFocusable(false);
        jButtonDown.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonDown.setMargin(new Insets(2, 0, 2, 0));
        jButtonDown.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDownActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonDown);

        jButtonUp.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/arrow top sharp thin.png"))); // NOI18N
        jButtonUp.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonUp.text")); // NOI18N
        jButtonUp.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonUp.toolTipText")); // NOI18N
        jButtonUp.setFocusable(false);
        jButtonUp.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonUp.setMargin(new Insets(2, 0, 2, 0));
        jButtonUp.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonUpActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonUp);
        jToolBar1.add(jSeparator1);

        jButton2.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/options sharp.png"))); // NOI18N
        jButton2.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButton2.text")); // NOI18N
        jButton2.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButton2.toolTipText")); // NOI18N
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton2.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton2);

        jButtonLog.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonLog.text")); // NOI18N
        jButtonLog.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonLog.toolTipText")); // NOI18N
        jButtonLog.setFocusable(false);
        jButtonLog.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonLog.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonLog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonLogActionPerformed(evt);
            }
        });
        jToolBar1.add(jButtonLog);

        // The toolbar with the action buttons sits in row 1, below the file path bar placed in row
        // 0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel3.add(jToolBar1, gridBagConstraints);

        jToolBar2.setFloatable(false);
        jToolBar2.setRollover(true);

        jTextField1.setEditable(false);
        jTextField1.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jTextField1.text")); // NOI18N
        jTextField1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTextField1MouseClicked(evt);
            }
        });
        jToolBar2.add(jTextField1);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel3.add(jToolBar2, gridBagConstraints);

        getContentPane().add(jPanel3, BorderLayout.PAGE_START);

        jPanel1.setLayout(new BorderLayout());

        jToolBar3.setFloatable(false);
        jToolBar3.setRollover(true);

        jButtonSwitchPlottingStyle.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/plotpointline.gif"))); // NOI18N
        jButtonSwitchPlottingStyle.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonSwitchPlottingStyle.text")); // NOI18N
        jButtonSwitchPlottingStyle.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jButtonSwitchPlottingStyle.toolTipText")); // NOI18N
        jButtonSwitchPlottingStyle.setFocusable(false);
        jButtonSwitchPlottingStyle.setHorizontalTextPosition(SwingConstants.CENTER);
        jButtonSwitchPlottingStyle.setIconTextGap(0);
        jButtonSwitchPlottingStyle.setMargin(new Insets(2, 0, 2, 1));
        jButtonSwitchPlottingStyle.setMaximumSize(new Dimension(23, 23));
        jButtonSwitchPlottingStyle.setMinimumSize(new Dimension(23, 23));
        jButtonSwitchPlottingStyle.setPreferredSize(new Dimension(23, 23));
        jButtonSwitchPlottingStyle.setVerticalTextPosition(SwingConstants.BOTTOM);
        jButtonSwitchPlottingStyle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSwitchPlottingStyleActionPerformed(evt);
            }
        });
        jToolBar3.add(jButtonSwitchPlottingStyle);

        jToggleButtonAbs.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jToggleButtonAbs.text")); // NOI18N
        jToggleButtonAbs.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jToggleButtonAbs.toolTipText")); // NOI18N
        jToggleButtonAbs.setFocusable(false);
        jToggleButtonAbs.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButtonAbs.setMargin(new Insets(2, 0, 2, 0));
        jToggleButtonAbs.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButtonAbs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jToggleButtonAbsActionPerformed(evt);
            }
        });
        jToolBar3.add(jToggleButtonAbs);

        jLabel2.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jLabel2.text")); // NOI18N
        jToolBar3.add(jLabel2);

        // Placeholder model only; the constructor replaces it with m_boxModel.
        jComboBox1.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jToolBar3.add(jComboBox1);

        jToggleButton1.setIcon(new ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/silk/chart_curve.png"))); // NOI18N
        jToggleButton1.setSelected(true);
        jToggleButton1.setText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jToggleButton1.text")); // NOI18N
        jToggleButton1.setToolTipText(NbBundle.getMessage(CsvPlotter.class, "CsvPlotter.jToggleButton1.toolTipText")); // NOI18N
        jToggleButton1.setFocusable(false);
        jToggleButton1.setHorizontalTextPosition(SwingConstants.CENTER);
        jToggleButton1.setMargin(new Insets(2, 0, 2, 1));
        jToggleButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToggleButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jToggleButton1ActionPerformed(evt);
            }
        });
        jToolBar3.add(jToggleButton1);

        jPanel1.add(jToolBar3, BorderLayout.PAGE_END);

        // Placeholder rows only; the constructor replaces them with m_listModel.
        jCheckBoxList.setModel(new AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            @Override public int getSize() { return strings.length; }
            @Override public Object getElementAt(int i) { return strings[i]; }
        });
        jCheckBoxList.setVisibleRowCount(16);
        jScrollPane2.setViewportView(jCheckBoxList);

        jPanel1.add(jScrollPane2, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
	}

	/**
	 * The path field is not editable, so a click on it is the way to choose a file.
	 */
	private void jTextField1MouseClicked(MouseEvent evt) {
		openFileDialog();
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		openCurrentFile();
	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		openCsvPlotterClone();
	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		settingsDialog();
	}

	/**
	 * Shows the shared log, which lists the commands sent by all windows.
	 */
	private void jButtonLogActionPerformed(ActionEvent evt) {
		LOG.setVisible(true);
	}

	private void jButtonSwitchPlottingStyleActionPerformed(ActionEvent evt) {
		// Steps to the next style in enum order and replots with it.
		setPlottingStyle(m_plottingStyle.succ()); requestPlotting();
	}

	private void jToggleButtonAbsActionPerformed(ActionEvent evt) {
		requestPlotting();
	}

	private void jToggleButton1ActionPerformed(ActionEvent evt) {
		// Switching the toggle on plots again at once; switching it off closes the gnuplot
		// connection, and doPlotting does nothing while it stays off.
		if( jToggleButton1.isSelected() )
		    requestPlotting();
		else
		    m_plotter.close();
	}

	private void jButtonDownActionPerformed(ActionEvent evt) {
		rotateDown();
	}

	private void jButtonUpActionPerformed(ActionEvent evt) {
		rotateUp();
	}
	/**
	 * Stores the style for later plot commands and updates the button: the icon when one was
	 * loaded, otherwise the short iconText such as "-x-".
	 */
	private void setPlottingStyle( PlottingStyles plottingStyle )
	{
		m_plottingStyle=plottingStyle;
		jButtonSwitchPlottingStyle.setIcon(plottingStyle.icon);
		if (plottingStyle.icon == null) jButtonSwitchPlottingStyle.setText(plottingStyle.iconText);
		else                            jButtonSwitchPlottingStyle.setText(null);
	}

	public static void main(String[] args)
	{
		try
		{
			// Uses Nimbus when it is installed and keeps the default look and feel otherwise; any
			// failure is only logged.
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			{
				if ("Nimbus".equals(info.getName()))
				{
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(CsvPlotter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(CsvPlotter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(CsvPlotter.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(CsvPlotter.class.getName()).log(Level.SEVERE, null, ex);
		}
		// The window is built and shown on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				new CsvPlotter().setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify
	private JButton jButton1;
	private JButton jButton2;
	private JButton jButton3;
	private JButton jButtonDown;
	private JButton jButtonLog;
	private JButton jButtonSwitchPlottingStyle;
	private JButton jButtonUp;
	private JCheckBoxList jCheckBoxList;
	private JComboBox jComboBox1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JPanel jPanel3;
	private JScrollPane jScrollPane2;
	private JToolBar.Separator jSeparator1;
	private JSeparator jSeparator2;
	private JTextField jTextField1;
	private JToggleButton jToggleButton1;
	private JToggleButton jToggleButtonAbs;
	private JToolBar jToolBar1;
	private JToolBar jToolBar2;
	private JToolBar jToolBar3;
	// End of variables declaration

	/** Maskiert einfache Anführungszeichen für GnuPlot-Strings in einfachen Anführungszeichen. */
	private static String gnuplotQuote( String s )
	{
		// For example "it's" becomes "it''s"; null passes through as null.
		return s == null ? null : s.replace("'", "''");
	}

	/** Zeigt den Dateiauswahldialog und öffnet die gewählte Datei. */
	private void openFileDialog()
	{
	    // Es werden alle Laufwerke angezeigt. Anfangs wird das erste Laufwerk besucht:
	    File[] roots=File.listRoots();
	    File dir=null;
	    if(roots!=null && roots.length>0) {
		dir=roots[0];
	    }
	    // The builder key names the place where the chooser remembers its last directory, so the
	    // first file system root is only the starting point for a first use.
	    File selFile=new FileChooserBuilder("JPanelCsvPlotter").setDefaultWorkingDirectory(dir).setFilesOnly(true).addFileFilter(SwingUtils.CSV_FILE_FILTER).showOpenDialog();
	    if(selFile!=null) // sonst hat der Nutzer den Dialog abgebrochen
	    {
		openFile(selFile);
	    }
	}

	/** Fehler beim Öffnen oder Lesen werden über SwingUtils gemeldet. */
	public void openFile( File file )
	{
	    // Failures are reported and leave the window with m_currentFile null, because openFile_
	    // clears it before reading.
	    try
	    {
		openFile_(file);
	    } catch(FileNotFoundException ex)
	    	{
			SwingUtils.printStackTrace("Fehler beim Öffnen der Datei", ex);
		} catch(IOException ex) {
			SwingUtils.printStackTrace("Fehler beim Lesen des Dateikopfes", ex);
		}
	}

	/** Liest den Dateikopf ein und übernimmt die bisherige Spaltenauswahl. */
	private void openFile_( File theFile ) throws FileNotFoundException, IOException
	{
		// Cleared first so that plot requests fired by the model changes below find no file and do
		// nothing until the new header is in place.
		m_currentFile=null;
	    // The old x-axis index and checked rows are saved before clearing, so a reload with a
	    // compatible header keeps the user's choice; with an empty model the x index is -1.
	    int     oldColumnX= getColumnX();
	    int  []oldCheckedIndices= getCheckedIndices();
	    // Die alten Daten loeschen:
	    m_listModel.clear();
	    // A null file leaves both models empty, resets the path text and stops here; newPlotter
	    // and a clone of an empty window take this path.
	    m_boxModel.removeAllElements();
		if( theFile==null )
		{
			jTextField1.setText("[hier klicken, um eine Datei zu öffnen...]");
			return;
		}
		// Index 0 of the combo box is the record number entry, so combo index i names gnuplot
		// column i and check box row i names gnuplot column i + 1.
		String[] data = readFileHeader(theFile);
	    String zero= "(Datensatz-Nr.)";
	    m_boxModel.addElement( zero );
	    for( String s:data )
	    {
		  m_listModel.addElement( s );
		  m_boxModel.addElement( s );
	    }
	    String s=theFile.getPath();
	    jTextField1.setText( s );
	    jTextField1.setToolTipText( s );
	    // Die bisher gewaehlten Spalten und die Abszisse fuer den neuen Header uebernehmen.
	    if( oldColumnX==-1 )
	    { // keine vorherige Auswahl: Standardabszisse "x" bzw. "t" suchen
		  // Without an earlier choice the last field named "x" or "t", case ignored, becomes the x
		  // axis, e.g. header "t;a;X" selects index 3 ("X"); with no match it stays 0, the record
		  // number.
		  int N=m_boxModel.getSize();
		  int newColumnX=0;
		  for( int i=0; i<N; i++ )
		  {
			String elem=m_boxModel.getElementAt(i);
			if( "x".equalsIgnoreCase(elem) || "t".equalsIgnoreCase(elem) )
			     newColumnX=i;
		  }
		  setColumnX(newColumnX);
	    }
	    else
		    setColumnX(oldColumnX);
	    // Indices taken from the old header are applied unchanged, so after a change of columns
	    // they may point to other fields.
	    setCheckedIndices( oldCheckedIndices );
	    // Set only after the models are filled; from here on plot requests use the new file.
	    m_currentFile=theFile;
	    // Titles the gnuplot window with the file path, using forward slashes and quoted; a
	    // failure here is ignored because the header is already loaded.
	    try
	    { m_plotter.send("set term win title '" + gnuplotQuote(m_currentFile.toString().replace('\\','/')) + "'"); } catch(Exception e) { }
	}

	private String[] readFileHeader(File file) throws FileNotFoundException, IOException
	{
		// Opened before the try block, so the finally clause does not close it if building the
		// reader throws; once the reader exists, closing it also closes this FileReader.
		FileReader fileReader = new FileReader(file);
		BufferedReader reader = null;
		try
		{
			// An empty or null prefix reads the file as is; otherwise lines are read through
			// LineCommentsInputReader with the prefix.
			if (m_commentsPrefix == null || m_commentsPrefix.isEmpty())
				reader = new BufferedReader(fileReader);
			else
				reader = new BufferedReader(new LineCommentsInputReader(fileReader, m_commentsPrefix));



			// ggf. Zeilen überspringen:

			if (m_skipLines > 0)
			{
				// The skipped lines are counted on the stream seen here, which gnuplotSkipLines
				// maps back to raw file lines for gnuplot.
				for (int i = 0; i < m_skipLines; i++)
					reader.readLine();
			}


			// Erste Zeile ist der Header:

			String line = reader.readLine();
			String[] fields;
			// An empty file, or one with no line left after skipping, gives no columns and leaves
			// both lists with only the record number entry.
			if (line == null)
				fields = new String[]{};
			else
			{
				// Every separator splits, as in gnuplot, so "a;;b" yields three fields, the second
				// one empty, and list index i stays gnuplot column i + 1.
				fields = line.split(Pattern.quote("" + m_fieldSeparator), -1);
			}
			// The limit -1 keeps trailing empty fields, e.g. "a;b;" gives three fields, and
			// Pattern.quote makes a separator like '|' or '.' match literally.
			return fields;
		}
		finally
		{
			if (reader != null)
				reader.close();
		}
	}

	/** GnuPlots "skip" zaehlt auch Kommentarzeilen: die Zeilen der Datei bis einschliesslich der
	 *  letzten, die readFileHeader ueberspringt. */
	private int gnuplotSkipLines() throws IOException
	{
		// Counts raw lines until m_skipLines lines not starting with the prefix are passed, e.g.
		// skip 2 with prefix "#" over "#c", "A", "#d", "B" returns 4.
		int lines = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(m_currentFile)))
		{
			String line;
			// The loop also ends at end of file, so a short file returns its line count; with an
			// empty prefix every line counts as skipped.
			for (int skipped = 0; skipped < m_skipLines && (line = reader.readLine()) != null; lines++)
				if (m_commentsPrefix.isEmpty() || !line.startsWith(m_commentsPrefix))
					skipped++;
		}
		return lines;
	}

    /** Öffnet die aktuelle Datei mit der Standardanwendung des Systems.
     */
	private void openCurrentFile()
	{
	    // Without a loaded file there is nothing to open.
	    if(m_currentFile==null)
		return;
	    // The open call runs later on the event queue and reads m_currentFile at that time;
	    // failures are only printed.
	    EventQueue.invokeLater(new Runnable()
	    {
			@Override
			public void run()
			{
			    try
			    {
				Desktop.getDesktop().open(m_currentFile);
			    } catch(IOException ex)
			    {
				Exceptions.printStackTrace(ex);
			    }
			}
	    });
	}
	
	/** Schickt den Plotbefehl an GnuPlot. */
	private void doPlotting()
	{
		// The plot toggle gates every plot, including the ones fired by the timer.
		if(jToggleButton1.isSelected())
		{ // ansonsten nix tun
			try
			{
				doPlotting_();
			} catch(IOException ex)
			{
				Exceptions.printStackTrace(ex);
			}
		}
	}
	/**
	 * Builds one gnuplot command from the current file, x-axis choice, checked columns, style and
	 * abs toggle, sends it, and logs it.
	 */
	private void doPlotting_() throws IOException
	{
	    if(m_currentFile==null)
			return;
	    
	    // An empty combo box gives -1, which is treated as the record number entry at index 0.
	    int indexX=getColumnX();
		if( indexX==-1 )
			indexX=0;
	    String labelX=(String)jComboBox1.getItemAt(indexX);
	    // With nothing checked, a constant line titled "keine Auswahl" is plotted so the old
	    // curves are replaced with an empty looking plot.
	    int    []index=getCheckedIndices();

	    // Nischt ausgewählt?
	    if( index.length==0 )
	    {
	    	// Leeres Bild (einfachheitshalber durch Dummy)
	    	String cmd="set xlabel '"+gnuplotQuote(labelX)+"';"
	    			+"plot 1. t 'keine Auswahl' lt 0";
	    	LOG.append(cmd);
	    	m_plotter.send(cmd);
	    	return;
	    }

	    // Dann will jemand was anzeigen.
	    StringBuilder buf = new StringBuilder();
	    // Check box rows are 0-based and gnuplot columns 1-based, so checked rows {0, 2} give the
	    // word list "1 3 ".
	    for (int checkedIndex : index) {
            buf.append(checkedIndex + 1).append(" ");
        }

	    boolean showAbs;
	    String entryString;
	    // The separator is put inside double quotes, and it must match m_fieldSeparator or the
	    // columns would not line up with the header read in readFileHeader.
	    // gnuplot is told the same comment prefix and skipped lines, so it reads the same header.
	    String formStr = "set datafile separator \""+m_fieldSeparator+"\";"
	    		   + "set datafile commentschars '" + gnuplotQuote(m_commentsPrefix) + "'";
	    // With abs on, the y value is the absolute value of column S; otherwise S itself is the y
	    // column.
	    if( jToggleButtonAbs.isSelected() )
	    {
	    	showAbs = true;
	    	entryString = "(abs(column(int(S))))";
	    }
	    else
	    {
	    	showAbs = false;
	    	entryString = "int(S)";
	    }
	    String colsStr = buf.toString();
        // With separator ';', prefix '#', no skip, x index 1, rows {0, 2} and LINES, this yields:
        // set datafile separator ";";set datafile commentschars '#';set xlabel 't';set grid;plot
        // for [S in "1 3 "] 'path' skip 0 using 1:int(S) w l, plus a title part.
        String cmd = formStr + ";"
        		   + "set xlabel '" + gnuplotQuote(labelX) + "';"
				   + "set grid;"
				   + "plot for [S in \"" + colsStr + "\"]"+" '" + gnuplotQuote(m_currentFile.getPath())+"' skip " + gnuplotSkipLines()
				   + " using " + indexX + ":"+entryString+" "+m_plottingStyle.styleString;
        // Plain columns take their titles from the column header; abs curves get empty titles.
        if( !showAbs )
        	cmd = cmd + " t colu";
        else
        	cmd = cmd + " t ''";
	    m_plotter.send( cmd );
	    LOG.append(cmd);
	}
	
	/**
	 * Set when a request arrives while the timer runs; the timer then plots once after the burst.
	 */
	private boolean m_plotOnTimer=false;
	/** Ausloeser zum Plotten. Falls mehrere Aenderungsevents nahe aufeinanderfolgen, so wird
	 *  nicht mehrmals das Bild neu gezeichnet, sondern auf die nach einiger "Leerzeit"
	 *  letztes das Plotten ausgeloest. */
	private void requestPlotting()
	{
		// For changes at 0, 100 and 200 ms, the first plots at once, the other two only restart
		// the timer, and one more plot follows 750 ms after the last change.
		if( m_timer.isRunning() )
		{
			m_timer.restart(); m_plotOnTimer=true;
		}
		else
		{
			// A request after a quiet period plots at once and starts the timer with the flag
			// cleared, so the timer does nothing unless more requests follow.
			doPlotting();
			m_timer.restart(); m_plotOnTimer=false;
	    }
	}

	private void openCsvPlotterClone()
	{
	    // The new window restores the stored settings in its constructor; the assignments below
	    // then replace them with this window's values before the file is read.
	    CsvPlotter clone = new CsvPlotter();
	    clone.m_fieldSeparator=m_fieldSeparator;

	    clone.m_commentsPrefix=m_commentsPrefix;
	    clone.m_skipLines=m_skipLines;
	    clone.setPlottingStyle(m_plottingStyle);
	    clone.jToggleButtonAbs.setSelected( jToggleButtonAbs.isSelected() );

	    // The file is opened after the settings are copied so the header is split the same way as
	    // here; a null file leaves the clone empty.
	    clone.openFile( m_currentFile );
	    // Applied after openFile, because openFile_ reapplies the clone's own, still empty,
	    // earlier selection.
	    clone.setCheckedIndices( getCheckedIndices() );
	    clone.setColumnX( getColumnX() );
	    clone.setAlwaysOnTop( isAlwaysOnTop() );
	    clone.setVisible(true);
	}

	/**
	 * Check box rows map to gnuplot columns as row + 1.
	 */
	public void setCheckedIndices(int[] index) { jCheckBoxList.setCheckedIndices(index); }
	public int  [] getCheckedIndices() { return jCheckBoxList.getCheckedIndices(); }

	public void setColumnX( int indexX )
	{
		// With an empty model there is nothing to select, so the call is ignored.
		if( m_boxModel.getSize() <= 0 )
			return;

		// Any index out of range, including -1, selects entry 0, the record number.
		if( indexX < 0 || m_boxModel.getSize()<=indexX )
			jComboBox1.setSelectedIndex( 0 ); // Datensatzindex
		else
			jComboBox1.setSelectedIndex( indexX );
	}
	public int  getColumnX   () { return jComboBox1.getSelectedIndex(); }

	public void setFieldSeparator(char fieldSeparator) { this.m_fieldSeparator = fieldSeparator; }

	public char getFieldSeparator() { return this.m_fieldSeparator; }

	/**
	 * Null and empty both become the empty string, which readFileHeader and gnuplotSkipLines treat
	 * as no comment prefix.
	 */
	public void setCommentsPrefix(String commentsPrefix) {
		if (commentsPrefix == null || commentsPrefix.isEmpty())
			this.m_commentsPrefix = "";
		else
			this.m_commentsPrefix = commentsPrefix;
	}

	public String getCommentsPrefix() {
		return this.m_commentsPrefix;
	}

	/** Statische Methode, um vom Launch der sonstigen Anwendung direkt einen Dateiplot
	 *  zu erzeugen. */
	public static CsvPlotter show( File file, int columnX, boolean alwaysOnTop )
	{
	    // The window is made visible before the file is read, so a header error is reported over a
	    // window already shown.
	    CsvPlotter frame = new CsvPlotter();
	    frame.setAlwaysOnTop( alwaysOnTop );
	    frame.setVisible(true);

	    // The requested x column is set after openFile, overriding the default x or t column
	    // chosen there; an index out of range selects the record number.
	    frame.openFile( file );
	    frame.setColumnX( columnX );
	    return frame;
	}
	
	public static void newPlotter()
	{
	    // Opens an empty window kept on top; the user picks a file by clicking the path field.
	    show(null,-1,true);
	}

	/**
	 * One settings panel per window, filled again from this window each time the dialog opens.
	 */
	private final JPanelCsvPlotterConfig cfgPanel = new JPanelCsvPlotterConfig();
	private void settingsDialog()
	{
	    // The panel is filled from this window; only OK writes its values back, saves them and
	    // rereads the header, Cancel changes nothing.
	    cfgPanel.pushValues(this);
	    // The values are applied, saved, and the file is reloaded, because the header depends on
	    // these settings.
	    if(JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(this,cfgPanel,"Einstellungen",JOptionPane.OK_CANCEL_OPTION))
	    {
			cfgPanel.popValues(this);
			storeConfig();
			reloadFile();
	    }
	}

	public int getSkipLines() {
		return this.m_skipLines;
	}

	public void setSkipLines(int skipLines) {
		this.m_skipLines = skipLines;
	}

	/**
	 * The values go to the user node of this package, shared by all windows, so the last window to
	 * save sets the values new windows start with.
	 */
	private void storeConfig()
	{
	    Preferences pref = Preferences.userNodeForPackage(CsvPlotter.class);
	    // The separator char is stored as its int code; restoreConfig casts it back and uses tab
	    // when nothing is stored.
	    pref.putInt("fieldSeparator", getFieldSeparator());
	    pref.putInt("skipLines", getSkipLines());
	    pref.put("commentsPrefix", getCommentsPrefix());
	    try
	    {
		pref.flush();
	    } catch(BackingStoreException ex) {
		Exceptions.printStackTrace(ex);
	    }
	}
	
	private void restoreConfig()
	{
	    Preferences pref = Preferences.userNodeForPackage(CsvPlotter.class);
	    // Defaults when nothing is stored: tab as separator, no skipped lines, "#" as comment
	    // prefix.
	    setFieldSeparator( (char) pref.getInt("fieldSeparator", '\t'));
	    setSkipLines( pref.getInt("skipLines", 0) );
	    setCommentsPrefix( pref.get("commentsPrefix", "#") );
	}

	/**
	 * Rereads the header with the current settings and keeps the selection through openFile_;
	 * without a file nothing happens.
	 */
	public void reloadFile()
	{
		if (m_currentFile != null)
			openFile(m_currentFile);
	}
}
