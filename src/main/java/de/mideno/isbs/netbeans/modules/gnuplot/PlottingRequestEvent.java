/*
 * Immutable plot request: a row range to export and two gnuplot snippets, placed before and after
 * the output file is set.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

public class PlottingRequestEvent {
    public final int firstRow;
    public final int lastRow;
    public final String gnuplotInit;
    public final String gnuplotCmd;

    public PlottingRequestEvent(int firstRow, int lastRow, String gnuplotInit, String gnuplotCmd) {
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.gnuplotInit = gnuplotInit;
        this.gnuplotCmd = gnuplotCmd;
    }
    
}
