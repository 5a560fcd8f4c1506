/*
 * Turns a range of rows from a ResultSetTableModel into a PNG by exporting them to a CSV temp file
 * and running gnuplot on a generated script. Requests come in through requestPlotting; a
 * non-repeating Swing timer debounces them, and each plot runs on its own worker thread, one at a
 * time. A new request stops the pending timer and interrupts the running worker. Listeners get
 * busy events and an image event naming the PNG temp file.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

import de.stefanreiser.appconfig.Directory;
import de.stefanreiser.netbeans.modules.appconfig.ConfigLookup;
import de.mideno.isbs.reiser.database.CsvFormatter;
import de.mideno.isbs.reiser.database.ResultSetCsvFileExporter;
import de.mideno.isbs.reiser.database.ResultSetTableModel;
import de.mideno.isbs.reiser.ipc.ProcessExecution;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.HashSet;

import javax.swing.Timer;

/**
 * Dient dem Erstellen eines Plots auf der Basis eines ResultSetTableModel.
 * 
 */
public class ResultSetPlotter extends Gnuplot implements PlottingRequestListener {

    private static final CsvFormatter GNUPLOT_CSV_FORMATTER = new GnuplotCsvFormatter();
    private static final int DEFAULT_DELAY = 450;
    /**
     * Non-repeating, so each restart gives at most one tick, and restart resets the countdown:
     * requests at 0, 200 and 400 ms with the default delay give one plot near 850 ms, of the third
     * request. The tick runs on the Swing event thread.
     */
    private final Timer timer;
    private final ResultSetTableModel dataModel;
    private final HashSet<PlotterEventListener> listeners;
    private final File csvTempfile;
    private final File plotResultTempfile;
    private final int[] selectedColumns;
    private Thread worker;
    /**
     * Newest request; the timer tick plots this one, not the request that started the timer.
     */
    private PlottingRequestEvent lastRequestEvent = null;
    private boolean autoRefreshEnabled = true;

    public ResultSetPlotter(ResultSetTableModel dataModel, int[] selectedColumns) throws IOException {

        // Both settings are checked before any temp file is created, so a failed constructor
        // leaves nothing on disk.
        if (ConfigLookup.getDefault().getDirectory(Directory.temp) == null) {
            throw new IOException("Temporary directory has not been set.");
        }

        if (getGnuplotExecutable() == null) {
            throw new IOException("Path to gnuplot executable has not been set.");
        }

        this.selectedColumns = selectedColumns;
        
        timer = new Timer(DEFAULT_DELAY, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                plot(lastRequestEvent);
            }
        });
        timer.setRepeats(false);
        this.dataModel = dataModel;
        // An unstarted thread is never alive and interrupting it has no effect, so plot and cancel
        // need no null check.
        this.worker = new Thread();
        this.listeners = new HashSet<PlotterEventListener>();

        File tempDir = ConfigLookup.getDefault().getDirectory(Directory.temp);
        // One CSV and one PNG file per plotter, reused by every plot and deleted when the JVM
        // exits.
        csvTempfile = File.createTempFile("plot", ".csv", tempDir);
        csvTempfile.deleteOnExit();

        plotResultTempfile = File.createTempFile("plot", ".png", tempDir);
        plotResultTempfile.deleteOnExit();

    }

    /**
     * The request is stored before cancel so that a later tick or refresh sees it. With
     * immediately false and auto-refresh off it is only stored, and refresh plots it later.
     */
    public void requestPlotting(PlottingRequestEvent requestEvent, boolean immediately) {
        lastRequestEvent = requestEvent;
        cancel();
        if (immediately) {
            plot(requestEvent);
        } else if(autoRefreshEnabled) {
            timer.restart();
        }
    }

    private void plot(PlottingRequestEvent requestEvent) {

        if (requestEvent == null) {
            return;
        }

        // An interrupted worker can still be alive; rather than start a second run over the same
        // temp files, the attempt is repeated after the timer delay with the newest request.
        if (worker.isAlive()) {
            timer.restart();
        } else {
            worker = new Thread(new PlotWorker(requestEvent));
            worker.start();
        }
    }

    public void setDelay(int millis) {
        timer.setInitialDelay(millis);
    }

    public void addPlotterEventListener(PlotterEventListener listener) {
        listeners.add(listener);
    }

    public void removePlotListener(PlotterEventListener listener) {
        listeners.remove(listener);
    }

    public void cancel() {
        timer.stop();
        worker.interrupt();
    }

    public void refresh() {
        if (lastRequestEvent != null) {
            requestPlotting(lastRequestEvent, true);
        }
    }

    public void setAutoRefresh(boolean autoRefreshEnabled) {
        this.autoRefreshEnabled = autoRefreshEnabled;
    }

    private void firePlotFinishedEvent() {
        firePlotterEvent(new PlotterEvent(plotResultTempfile));
    }

    private void firePlotterIsBusyEvent(boolean isBusy) {
        firePlotterEvent(new PlotterEvent(isBusy));
    }

    /**
     * Listeners run on the calling thread: the worker's during a plot, the caller's for clear. The
     * HashSet keeps each listener once, in no fixed order.
     */
    private void firePlotterEvent(PlotterEvent event) {
        for (PlotterEventListener aListener : listeners) {
            aListener.plotterEventReceived(event);
        }
    }

    private class PlotWorker implements Runnable {

        private final PlottingRequestEvent requestEvent;

        PlotWorker(PlottingRequestEvent requestEvent) {
            this.requestEvent = requestEvent;
        }

        public void run() {
            try {
                // A busy(false) event is sent on interruption and on failure; a finished plot is
                // reported by the image event instead.
                firePlotterIsBusyEvent(true);
                
                // Writes the requested rows, limited to the selected columns, to the CSV temp file
                // that the script names as fdata.
                ResultSetCsvFileExporter csv = dataModel.getCsvFileExporter(csvTempfile, GNUPLOT_CSV_FORMATTER);
                csv.setColumnsSelection(selectedColumns);
                csv.export(requestEvent.firstRow, requestEvent.lastRow);
                executeGnuplot();

            } catch (InterruptedException ex) {
                firePlotterIsBusyEvent(false);
            } catch (IOException | SQLException ex) {
                // The rows could not be exported.
                System.err.println(ex);
                firePlotterIsBusyEvent(false);
            }
        }

        private void executeGnuplot() throws InterruptedException {

            StringBuilder buf = new StringBuilder();

            buf.append("fdata='").append(csvTempfile.getName()).append("';");
            buf.append(requestEvent.gnuplotInit);

            buf.append(";set out '").append(plotResultTempfile.getName()).append("';");

            buf.append(requestEvent.gnuplotCmd);
            // A bare set out closes the PNG, so the file is complete before quit.
            buf.append(";set out;quit");
            final String cmd = buf.toString();

            try {

                // Started without arguments, so gnuplot reads the script from standard input.
                Process exec = ProcessExecution.exec(new String[]{getGnuplotExecutable()}, null, ConfigLookup.getDefault().getDirectory(Directory.temp) );
                PrintWriter pOut = new PrintWriter(exec.getOutputStream());

                pOut.println(cmd);
                // Closing flushes the writer and ends gnuplot's input after the script.
                pOut.close();

                try {
                    // Blocks the worker until gnuplot exits; cancel's interrupt lands here.
                    int exitValue = exec.waitFor();

                    // Listeners get the image only on exit code 0; on failure they keep the
                    // previous image and are told that the plotter is no longer busy.
                    if (exitValue == 0) {
                        firePlotFinishedEvent();
                    } else {
                        firePlotterIsBusyEvent(false);
                    }
                } catch (InterruptedException ex) {
                    //InterruptedException: Make sure that the gnuplot process is destroyed
                    exec.destroy();
                    throw ex;
                }

            } catch (IOException ex) {
                // I/O errors are printed, and the plotter is no longer busy.
                System.err.println(ex);
                firePlotterIsBusyEvent(false);
            }

        }
    }

    /**
     * Stops any plot, forgets the last request and shows an empty image (the emptied PNG file).
     */
    public void clear() {
        // Cleared first so that refresh and any late tick find no request, since plot ignores
        // null.
        lastRequestEvent = null;
        cancel();
        try {
            // Opening without append truncates the PNG to zero bytes.
            new FileOutputStream(plotResultTempfile).close();
        } catch (IOException ex) {
            System.err.println(ex);
        }
        firePlotFinishedEvent();
    }

}
