/*
 * Plot control: start or schedule a plot, repeat the last one, toggle delayed plotting, abort.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

public interface PlottingRequestListener {
    public void requestPlotting(PlottingRequestEvent requestEvent, boolean immediately);
    public void refresh();
    public void setAutoRefresh(boolean autoRefreshEnabled);
    public void cancel();
}
