/*
 * Drives a ResultSetPlotter end to end against a database table and the default gnuplot
 * executable. Rows reach the plotter through a ResultSetTableModel; its events fill the
 * PlotViewPanel's image, while the PlotterControlPanel shows the busy state and offers refresh,
 * automatic refresh and cancel. A single test walks through a debounced plot, clearing, manual
 * refresh with automatic refresh off, a refresh while a plot is running, and cancelling. waitFor
 * polls the Swing state; fixed sleeps check that nothing appears.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

import static de.mideno.isbs.TestUtil.*;
import static org.junit.Assert.*;

import de.mideno.isbs.reiser.database.ResultSetTableModel;

import java.sql.Connection;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Test;

public class ResultSetPlotterTest {

    private Connection con;

    @After
    public void tearDown() throws Exception {
        disposeAll();
        con.close();
    }

    @Test
    public void plotsTheRowsIntoTheViewAndClears() throws Exception {
        // CsvPlotterTest sets this property to a wrapper script; clearing it keeps that setting
        // from leaking in when both tests run in one JVM.
        System.clearProperty("appconfig.gnuplot");
        con = connect();
        // The table is recreated on every run, so it always holds exactly three points: (1, 1),
        // (2, 4) and (3, 9).
        ddl(con, "DROP TABLE IF EXISTS plot_item", "CREATE TABLE plot_item(x int, y double precision)");
        update(con, "INSERT INTO plot_item VALUES (?, ?)", row(1, 1.0), row(2, 4.0), row(3, 9.0));
        ResultSetTableModel model = new ResultSetTableModel(con, "SELECT x, y FROM plot_item ORDER BY x", false);
        model.requery();
        ResultSetPlotter plotter = new ResultSetPlotter(model, new int[]{1, 2});
        PlotViewPanel view = new PlotViewPanel();
        PlotterControlPanel control = new PlotterControlPanel();
        plotter.addPlotterEventListener(view);
        control.setPlotter(plotter);
        edt(() -> {
            JFrame f = new JFrame();
            JPanel content = new JPanel(new java.awt.BorderLayout());
            content.add(control, java.awt.BorderLayout.NORTH);
            content.add(view, java.awt.BorderLayout.CENTER);
            f.setContentPane(content);
            f.setSize(400, 400);
            f.setVisible(true);
        });
        JLabel image = find(view, JLabel.class, x -> true);
        JProgressBar busy = find(control, JProgressBar.class, x -> true);
        // The png terminal is 320 by 240, so an icon 320 wide shows that this request was the one
        // plotted.
        PlottingRequestEvent request = new PlottingRequestEvent(0, 2, "set term png size 320,240", "plot fdata using 1:2 w lp");
        plotter.requestPlotting(request, false);
        waitFor("the debounced plot", () -> image.getIcon() != null && image.getIcon().getIconWidth() == 320 && !busy.isIndeterminate());
        plotter.clear();
        // After clear, the label has neither an image nor text.
        waitFor("the cleared view", () -> image.getIcon() == null && image.getText() == null);
        click("Aktualisieren");
        // The sleep gives a refresh time to act, and the assertion shows that clear also drops
        // what a refresh could redraw.
        Thread.sleep(1000);
        assertNull("refresh brings nothing back", image.getIcon());
        click("automatisch");
        // Clicking the checkbox turns automatic refresh off; the following request must then wait
        // for an explicit refresh.
        waitFor("auto refresh off", () -> !find(control, JCheckBox.class, x -> true).isSelected());
        plotter.requestPlotting(request, false);
        Thread.sleep(1000);
        assertNull("no auto refresh", image.getIcon());
        click("Aktualisieren");
        waitFor("the refreshed plot", () -> image.getIcon() != null);
        plotter.clear();
        // The interrupted worker waits for the event thread, so a refresh always finds it running;
        // a later interrupt ends the wait, and the other listeners are still told.
        plotter.addPlotterEventListener(e -> {
            // Reacts only to events with no image that are not busy. The empty edt call blocks
            // this worker until the event thread runs; if it fails, for example when interrupted
            // during the wait, the interrupt flag is set again so the interrupted status is not
            // lost.
            if (!e.hasImageFile() && !e.isPlotterBusy()) {
                try {
                    edt(() -> { });
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // The "pause 2" in front keeps gnuplot busy for about two seconds, which leaves time to
        // press refresh while the plot is still running.
        plotter.requestPlotting(new PlottingRequestEvent(0, 2, "pause 2;set term png size 320,240", request.gnuplotCmd), true);
        waitFor("the running plot", busy::isIndeterminate);
        click("Aktualisieren");
        waitFor("a new plot after a refresh while plotting", () -> image.getIcon() != null);
        plotter.clear();
        plotter.requestPlotting(request, true);
        // Cancels the plot that was just requested, through the control panel's button.
        click("Abbrechen");
        plotter.setAutoRefresh(true);
        plotter.requestPlotting(request, false);
        // With automatic refresh back on, a request is cancelled straight away through the API.
        // After the sleep, the busy bar must end up stopped.
        plotter.cancel();
        Thread.sleep(1000);
        waitFor("not busy", () -> !busy.isIndeterminate());
    }
}
