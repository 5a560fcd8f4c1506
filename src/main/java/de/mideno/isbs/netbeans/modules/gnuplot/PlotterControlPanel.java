/*
 * Swing toolbar for a ResultSetPlotter: the refresh and cancel buttons and the auto-refresh
 * checkbox forward to the plotter, and the progress bar animates while the plotter reports busy.
 * Until setPlotter is called the controls do nothing, since every handler checks for a null
 * plotter. Plotter events can arrive on a worker thread, so progress-bar updates are handed to the
 * Swing event queue.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

import java.awt.EventQueue;

public class PlotterControlPanel extends javax.swing.JPanel implements PlotterEventListener {

    private ResultSetPlotter plotter;
    private PlottingRequestEvent lastRequestEvent;

    public PlotterControlPanel() {
        initComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents

        jCheckBoxAutoRefresh = new javax.swing.JCheckBox();
        jButtonRefresh = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jProgressBar = new javax.swing.JProgressBar();

        // Selected before the listener is attached, so no state-change event fires here; it
        // matches the plotter's default of auto-refresh on.
        jCheckBoxAutoRefresh.setSelected(true);
        jCheckBoxAutoRefresh.setText(org.openide.util.NbBundle.getMessage(PlotterControlPanel.class, "PlotterControlPanel.jCheckBoxAutoRefresh.text")); // NOI18N
        jCheckBoxAutoRefresh.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxAutoRefreshItemStateChanged(evt);
            }
        });
        add(jCheckBoxAutoRefresh);

        jButtonRefresh.setText(org.openide.util.NbBundle.getMessage(PlotterControlPanel.class, "PlotterControlPanel.jButtonRefresh.text")); // NOI18N
        jButtonRefresh.setIconTextGap(0);
        jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRefreshActionPerformed(evt);
            }
        });
        add(jButtonRefresh);

        jButtonCancel.setText(org.openide.util.NbBundle.getMessage(PlotterControlPanel.class, "PlotterControlPanel.jButtonCancel.text")); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        add(jButtonCancel);

        jProgressBar.setPreferredSize(new java.awt.Dimension(32, 16));
        jProgressBar.setRequestFocusEnabled(false);
        add(jProgressBar);

    }//GEN-END:initComponents

    /**
     * Asks the plotter to re-run its last request at once; without a stored request nothing
     * happens.
     */
    private void jButtonRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRefreshActionPerformed
        if (plotter != null) {
            plotter.refresh();
        }
    }//GEN-LAST:event_jButtonRefreshActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        if (plotter != null) {
            plotter.cancel();
        }
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Fires on both selecting and deselecting; the current selection is read instead of the event,
     * and it only decides whether later delayed requests get scheduled.
     */
    private void jCheckBoxAutoRefreshItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxAutoRefreshItemStateChanged
        if (plotter != null) {
            plotter.setAutoRefresh(jCheckBoxAutoRefresh.isSelected());
        }
    }//GEN-LAST:event_jCheckBoxAutoRefreshItemStateChanged

    /**
     * The plotter must not be null, because the panel registers itself on it for busy and image
     * events.
     */
    public void setPlotter(ResultSetPlotter plotter) {
        this.plotter = plotter;
        plotter.addPlotterEventListener(this);
    }

    /**
     * Can be called from the plotter's worker thread, and Swing components may only be changed on
     * the event dispatch thread, hence invokeLater.
     */
    public void plotterEventReceived(final PlotterEvent event) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                // Image events carry a busy flag of false, so a finished plot also stops the
                // animation.
                jProgressBar.setIndeterminate(event.isPlotterBusy());
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonRefresh;
    private javax.swing.JCheckBox jCheckBoxAutoRefresh;
    private javax.swing.JProgressBar jProgressBar;
    // End of variables declaration//GEN-END:variables
}
