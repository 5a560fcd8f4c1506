/*
 * Receives busy-state and image events from ResultSetPlotter.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

public interface PlotterEventListener {
    public void plotterEventReceived(PlotterEvent event);
}
