/*
 * Toolbar panel that drives a RecordNavigator: its buttons and position field call the navigator's
 * move, insert, delete, save, cancel, requery, copy and export methods. It also listens to the
 * navigator's cursor events to update the record count, the position field and which buttons are
 * enabled. Until setNavigator has been called, every handler returns at once and nothing changes.
 * Display updates are posted to the Swing event queue rather than done on the calling thread. The
 * navigator's size includes the insert row, and the count label and the Forward button allow for
 * that.
 */
package de.mideno.isbs.reiser.database.crud;

import java.awt.EventQueue;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

import org.openide.util.Exceptions;

public class JPanelRecordNavigator extends javax.swing.JPanel implements RecordNavigatorCursorListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setNavigator is called, which is why each action handler and the display refresh
	 * check it first.
	 */
	private RecordNavigator recordNavigator;
	/**
	 * Defaults to false. When true, Save and Cancel stay enabled on the insert row even with no
	 * pending updates, and Save rewrites a field before committing.
	 */
	private boolean alwaysAllowSaveOnInsertRow;
	private javax.swing.JButton jButtonBack;
	private javax.swing.JButton jButtonCancel;
	private javax.swing.JButton jButtonCopy;
	private javax.swing.JButton jButtonCopyToClipboard;
	private javax.swing.JButton jButtonDelete;
	private javax.swing.JButton jButtonExport;
	private javax.swing.JButton jButtonFirst;
	private javax.swing.JButton jButtonForward;
	private javax.swing.JButton jButtonLast;
	private javax.swing.JButton jButtonNew;
	private javax.swing.JButton jButtonRefresh;
	private javax.swing.JButton jButtonSave;
	private javax.swing.JLabel jLabel;
	private javax.swing.JLabel jLabelNumberOfRecords;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JToolBar.Separator jSeparator1;
	private javax.swing.JToolBar.Separator jSeparator2;
	private javax.swing.JToolBar.Separator jSeparator3;
	private javax.swing.JToolBar.Separator jSeparator4;
	private javax.swing.JTextField jTextFieldPosition;
	private javax.swing.JToolBar jToolBar;

	/** Creates new form JPanelRecordNavigator */
	public JPanelRecordNavigator() {
		initComponents();

		// Six columns sets the field's width. Pinning the preferred size to the minimum size keeps
		// the field at that width instead of the width its text would ask for.
		jTextFieldPosition.setColumns(6);
		jTextFieldPosition.setPreferredSize(jTextFieldPosition.getMinimumSize());
		jTextFieldPosition.setMinimumSize(jTextFieldPosition.getMinimumSize());
	}

	/**
	 * Detaching from the previous navigator first means an old navigator no longer sends cursor
	 * events to this panel after a switch. A null argument throws a NullPointerException when the
	 * listener is added. The buttons are not refreshed here; they keep their state until the next
	 * cursor event.
	 */
	public void setNavigator(RecordNavigator navigator) {
		if (recordNavigator != null) {
			recordNavigator.removeRecordNavigatorCursorListener(this);
		}
		recordNavigator = navigator;
		recordNavigator.addRecordNavigatorCursorListener(this);

		// Copy is hidden entirely, not just disabled, when the navigator cannot copy;
		// refreshDisplay only toggles enabled and never makes it visible again.
		jButtonCopy.setVisible(recordNavigator.supportsCopying());
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jToolBar = new javax.swing.JToolBar();
		jButtonSave = new javax.swing.JButton();
		jButtonCancel = new javax.swing.JButton();
		jButtonRefresh = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JToolBar.Separator();
		jButtonFirst = new javax.swing.JButton();
		jButtonBack = new javax.swing.JButton();
		jPanel1 = new javax.swing.JPanel();
		jTextFieldPosition = new javax.swing.JTextField();
		jButtonForward = new javax.swing.JButton();
		jButtonLast = new javax.swing.JButton();
		jLabel = new javax.swing.JLabel();
		jLabelNumberOfRecords = new javax.swing.JLabel();
		jSeparator2 = new javax.swing.JToolBar.Separator();
		jButtonNew = new javax.swing.JButton();
		jButtonDelete = new javax.swing.JButton();
		jSeparator4 = new javax.swing.JToolBar.Separator();
		jButtonCopyToClipboard = new javax.swing.JButton();
		jButtonCopy = new javax.swing.JButton();
		jSeparator3 = new javax.swing.JToolBar.Separator();
		jButtonExport = new javax.swing.JButton();

		// The panel holds only the toolbar, laid out by the constraints set at the end of this
		// method.
		setLayout(new java.awt.GridBagLayout());

		// A non-floatable toolbar cannot be dragged out of the panel.
		jToolBar.setFloatable(false);
		jToolBar.setRollover(true);

		// Each button is set up the same way: an icon from the classpath, text and tooltip from
		// the package's resource bundle, and a listener that forwards to one handler method. The
		// order of the jToolBar.add calls gives the left-to-right order of the controls.
		jButtonSave.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/save sharp thin.png")));
		jButtonSave.setMnemonic('s');
		jButtonSave.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonSave.text"));
		jButtonSave.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonSave.toolTipText"));
		// A non-focusable button does not take keyboard focus when clicked, so focus stays on
		// whatever component had it.
		jButtonSave.setFocusable(false);
		// The text is centred under the icon; the small insets keep the buttons narrow.
		jButtonSave.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonSave.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonSave.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonSave.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSaveActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonSave);

		jButtonCancel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/vote no sharp.png")));
		jButtonCancel.setMnemonic('Z');
		jButtonCancel.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonCancel.text"));
		jButtonCancel.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonCancel.toolTipText"));
		jButtonCancel.setFocusable(false);
		jButtonCancel.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonCancel.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonCancel.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonCancel);

		jButtonRefresh.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/silk/arrow_refresh.png")));
		jButtonRefresh.setMnemonic('r');
		jButtonRefresh.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonRefresh.text"));
		jButtonRefresh.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonRefresh.toolTipText"));
		jButtonRefresh.setFocusable(false);
		jButtonRefresh.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonRefresh.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonRefresh.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRefreshActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonRefresh);
		jToolBar.add(jSeparator1);

		jButtonFirst.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/tostart sharp.png")));
		jButtonFirst.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonFirst.text"));
		jButtonFirst.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonFirst.toolTipText"));
		jButtonFirst.setFocusable(false);
		jButtonFirst.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonFirst.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonFirstActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonFirst);

		jButtonBack.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/arrow back sharp thick.png")));
		jButtonBack.setMnemonic('p');
		jButtonBack.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonBack.text"));
		jButtonBack.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonBack.toolTipText"));
		jButtonBack.setFocusable(false);
		jButtonBack.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonBack.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonBack.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonBackActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonBack);

		// The position field sits in its own GridBagLayout panel so it can be sized by constraints
		// inside the toolbar.
		jPanel1.setLayout(new java.awt.GridBagLayout());

		jTextFieldPosition.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jTextFieldPosition.text"));
		// Pressing Enter in the field jumps to the typed record number.
		jTextFieldPosition.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jTextFieldPositionActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		// Fill and weight let the field take any extra width jPanel1 gets.
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		jPanel1.add(jTextFieldPosition, gridBagConstraints);

		jToolBar.add(jPanel1);

		jButtonForward.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/arrow next sharp thick.png")));
		jButtonForward.setMnemonic('n');
		jButtonForward.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonForward.text"));
		jButtonForward.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonForward.toolTipText"));
		jButtonForward.setFocusable(false);
		jButtonForward.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonForward.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonForward.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonForward.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonForwardActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonForward);

		jButtonLast.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/toend sharp.png")));
		jButtonLast.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonLast.text"));
		jButtonLast.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonLast.toolTipText"));
		jButtonLast.setFocusable(false);
		jButtonLast.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonLast.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonLast.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonLast.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLastActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonLast);

		jLabel.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jLabel.text"));
		jToolBar.add(jLabel);

		// The bundle text is only the initial value; refreshDisplay replaces it with the record
		// count on every cursor event.
		jLabelNumberOfRecords.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jLabelNumberOfRecords.text"));
		jToolBar.add(jLabelNumberOfRecords);
		jToolBar.add(jSeparator2);

		jButtonNew.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/action add sharp thick.png")));
		jButtonNew.setMnemonic('a');
		jButtonNew.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonNew.text"));
		jButtonNew.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonNew.toolTipText"));
		jButtonNew.setFocusable(false);
		jButtonNew.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonNew.setMargin(new java.awt.Insets(2, 0, 2, 0));
		jButtonNew.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonNew.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonNewActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonNew);

		jButtonDelete.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/veryicon/action delete sharp thick.png")));
		jButtonDelete.setMnemonic('d');
		jButtonDelete.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonDelete.text"));
		jButtonDelete.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonDelete.toolTipText"));
		jButtonDelete.setFocusable(false);
		jButtonDelete.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonDelete.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonDelete.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDeleteActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonDelete);
		jToolBar.add(jSeparator4);

		jButtonCopyToClipboard.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/copy.gif")));
		jButtonCopyToClipboard.setMnemonic('b');
		jButtonCopyToClipboard.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonCopyToClipboard.text"));
		jButtonCopyToClipboard.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonCopyToClipboard.toolTipText"));
		jButtonCopyToClipboard.setFocusable(false);
		jButtonCopyToClipboard.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonCopyToClipboard.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonCopyToClipboard.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCopyToClipboardActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonCopyToClipboard);

		jButtonCopy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/copy_to.gif")));
		jButtonCopy.setMnemonic('c');
		jButtonCopy.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonCopy.text"));
		jButtonCopy.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonCopy.toolTipText"));
		jButtonCopy.setFocusable(false);
		jButtonCopy.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonCopy.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonCopy.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCopyActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonCopy);
		jToolBar.add(jSeparator3);

		jButtonExport.setIcon(new javax.swing.ImageIcon(getClass().getResource("/de/mideno/isbs/resource/icons/save_as.gif")));
		jButtonExport.setText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonExport.text"));
		jButtonExport.setToolTipText(org.openide.util.NbBundle.getMessage(JPanelRecordNavigator.class, "JPanelRecordNavigator.jButtonExport.toolTipText"));
		jButtonExport.setFocusable(false);
		jButtonExport.setHorizontalTextPosition(SwingConstants.CENTER);
		jButtonExport.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButtonExport.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonExportActionPerformed(evt);
			}
		});
		jToolBar.add(jButtonExport);

		// The toolbar fills the panel's width.
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		add(jToolBar, gridBagConstraints1);

	}// </editor-fold>//GEN-END:initComponents

	/**
	 * First, Back, Forward and Last only delegate; whether a move happens at the ends of the list
	 * is up to the navigator.
	 */
	private void jButtonFirstActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonFirstActionPerformed
		if (recordNavigator != null) {
			recordNavigator.moveFirst();
		}
	}//GEN-LAST:event_jButtonFirstActionPerformed

	private void jButtonBackActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonBackActionPerformed
		if (recordNavigator != null) {
			recordNavigator.moveBack();
		}
	}//GEN-LAST:event_jButtonBackActionPerformed

	private void jButtonForwardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonForwardActionPerformed
		if (recordNavigator != null) {
			recordNavigator.moveForward();
		}
	}//GEN-LAST:event_jButtonForwardActionPerformed

	private void jButtonLastActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLastActionPerformed
		if (recordNavigator != null) {
			recordNavigator.moveLast();
		}
	}//GEN-LAST:event_jButtonLastActionPerformed

	/**
	 * Moves to the insert row; refreshDisplay then disables New and Delete while that row is
	 * selected.
	 */
	private void jButtonNewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonNewActionPerformed
		if (recordNavigator != null) {
			recordNavigator.moveToInsertPosition();
		}
	}//GEN-LAST:event_jButtonNewActionPerformed

	/**
	 * With no navigator or no selected item, nothing happens and no dialog is shown.
	 */
	private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
		if (recordNavigator == null) {
			return;
		}

		RowItem item = recordNavigator.getSelectedItem();
		if (item == null) {
			return;
		}

		// Only YES_OPTION deletes the record. Closing the dialog or answering No keeps it.
		if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, "Soll Datensatz '" + item.toString() + "' gel\u00f6scht werden?", "L\u00f6schen", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
			recordNavigator.deleteCurrent();
		}
	}//GEN-LAST:event_jButtonDeleteActionPerformed

	/**
	 * commitChanges is called whether or not the flag is set. The flag only adds the field rewrite
	 * first, and that rewrite runs for whichever row is selected, not only the insert row.
	 */
	private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
		if (recordNavigator != null) {
			if (alwaysAllowSaveOnInsertRow) {// Im Insertrecord gibt es nur
				// commit, aber kein update. Evtl.
				// kei update nötig, dann wurden
				// aber die Checks nicht
				// ausgeführt!!!
				RowItem item = recordNavigator.getSelectedItem();
				if (item != null) // Attribute neu setzen, um Checks auszulösen
				{
					// The first field label decides which field is rewritten, so the result
					// depends on the order of getFieldLabels. An empty label collection throws
					// ArrayIndexOutOfBoundsException, and a label that is not a String throws
					// ClassCastException.
					String key = (String) item.getFieldLabels().toArray()[0];
					// Writing the current value back unchanged goes through setField, so any
					// checks that setField triggers run even when the user edited nothing.
					item.setField(key, item.getField(key));
				}
			}
			recordNavigator.commitChanges();
		}
	}//GEN-LAST:event_jButtonSaveActionPerformed

	private void jTextFieldPositionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jTextFieldPositionActionPerformed
		if (recordNavigator == null) {
			return;
		}

		try {
			// Surrounding spaces are trimmed, so " 12 " moves to 12. The number is not
			// range-checked here; zero, negative or too-large values go to moveTo unchanged.
			int row = Integer.parseInt(jTextFieldPosition.getText().trim());
			recordNavigator.moveTo(row);
		} catch (NumberFormatException ignore) {
		}
	}//GEN-LAST:event_jTextFieldPositionActionPerformed

	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
		if (recordNavigator == null) // preconditions
		{
			return;
		}

		// Discarding edits is left to the navigator; the buttons update when its resulting cursor
		// event arrives.
		recordNavigator.cancelUpdates();
	}//GEN-LAST:event_jButtonCancelActionPerformed

	private void jButtonRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRefreshActionPerformed
		if (recordNavigator == null) { // preconditions
			return;
		}
		try {
			// A failed requery is only reported through the platform's exception handler. It is
			// not rethrown, and the display is not reset.
			recordNavigator.requery();
		} catch (SQLException ex) {
			Exceptions.printStackTrace(ex);
		}
	}//GEN-LAST:event_jButtonRefreshActionPerformed

	private void jButtonCopyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCopyActionPerformed
		if (recordNavigator == null) { // preconditions
			return;
		}
		// Unlike Delete, Copy, Clipboard and Export act at once with no confirmation.
		recordNavigator.insertCopyOfCurrentRecord();
	}//GEN-LAST:event_jButtonCopyActionPerformed

	private void jButtonCopyToClipboardActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCopyToClipboardActionPerformed
		if (recordNavigator == null) { // preconditions
			return;
		}
		recordNavigator.copyCurrentRecordToSystemClipboard();
	}//GEN-LAST:event_jButtonCopyToClipboardActionPerformed

	private void jButtonExportActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExportActionPerformed
		if (recordNavigator == null) { // preconditions
			return;
		}
		recordNavigator.exportToFile();
	}//GEN-LAST:event_jButtonExportActionPerformed

	@Override
	public boolean requestPermissionToMoveCursor() {
		// Always true, so this panel never blocks cursor movement.
		return true; // Or return false to prevent cursor movement
	}

	@Override
	public void cursorDataModifiedEvent(RowItem nowSelectedItem, CursorEventType type) {
		refreshDisplay(nowSelectedItem); // Buttons in Swing-Thread
	}

	/**
	 * Runs later on the Swing event queue, so it reads recordNavigator as it is when the runnable
	 * executes, not when it was posted. The null check therefore sits inside run.
	 */
	private void refreshDisplay(final RowItem rowItem) {
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (recordNavigator == null) {
					return;
				}

				// getSize counts the insert row as well. For example, three stored records plus
				// the insert row give numRows 4.
				int numRows = recordNavigator.getSize();

				// With no selected item, only navigation and New stay usable; anything that needs
				// a current record is disabled.
				if (rowItem == null) {
					// With numRows 4 the label reads "3 ".
					jLabelNumberOfRecords.setText((numRows - 1) + " "); // exclude insert record
					jTextFieldPosition.setText("");
					jButtonSave.setEnabled(false);
					jButtonCancel.setEnabled(false);
					jButtonDelete.setEnabled(false);
					jButtonNew.setEnabled(true);
					jButtonForward.setEnabled(true);
					jButtonBack.setEnabled(true);
					jButtonCopy.setEnabled(false);
					jButtonExport.setEnabled(false);
				} else // rowItem != null
				{
					int selRow = rowItem.rowIndex();
					// The insert row is given the position one past the stored records, so with
					// numRows 4 it shows as 4.
					if (rowItem.isTheInsertRow) {
						selRow = numRows; // Record identifer = actual #
					}

					// The count only goes past numRows - 1 on the insert row. On row 2 with
					// numRows 4 the label shows max(3, 2) = 3; on the insert row it shows max(3,
					// 4) = 4, counting the new record.
					int displayNumRows = Math.max(numRows - 1, selRow);
					jLabelNumberOfRecords.setText(displayNumRows + " ");
					jTextFieldPosition.setText(selRow + "");

					// && binds tighter than ||, so this reads "any pending updates, or (flag set
					// and on the insert row)".
					boolean somePending = recordNavigator.someoneHasUpdatesPending() || alwaysAllowSaveOnInsertRow && rowItem.isTheInsertRow;
					jButtonSave.setEnabled(somePending);
					jButtonCancel.setEnabled(somePending);

					jButtonDelete.setEnabled(!rowItem.isTheInsertRow);
					jButtonNew.setEnabled(!rowItem.isTheInsertRow);

					// On the last stored record (3 of numRows 4) Forward stays enabled and leads
					// to the insert row. On the insert row selRow equals numRows, so Forward is
					// disabled. Back is disabled on position 1.
					jButtonForward.setEnabled(selRow < numRows); // Besides the insert record
					jButtonBack.setEnabled(selRow > 1);
					// Copy and Export need a saved record whose shown values match the stored
					// ones, so they are off on the insert row and while the row has pending edits.
					jButtonCopy.setEnabled(!rowItem.isTheInsertRow && !rowItem.hasUpdatesPending());
					jButtonExport.setEnabled(!rowItem.isTheInsertRow && !rowItem.hasUpdatesPending());
				}

				// First and Last are enabled in both branches, even when nothing is selected.
				jButtonLast.setEnabled(true);
				jButtonFirst.setEnabled(true);
			}
		});
	}

	@Override
	public void someoneHasUpdatesPending() {
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				jButtonSave.setEnabled(true);
				jButtonCancel.setEnabled(true);
				jButtonCopy.setEnabled(false);
				jButtonExport.setEnabled(false);
			}
		});
	}

	/**
	 * The new value takes effect on the next cursor event and the next Save; the buttons are not
	 * refreshed here.
	 */
	public void setAlwaysAllowSaveOnInsertRow(boolean alwaysAllowSave) {
		this.alwaysAllowSaveOnInsertRow = alwaysAllowSave;
	}
}
