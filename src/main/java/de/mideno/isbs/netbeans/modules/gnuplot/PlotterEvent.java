/*
 * Either an image-file event or a busy-state event; an image event always reports not busy. The
 * constructors are package-private, so only this package creates events.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

import java.io.File;

public class PlotterEvent {
    private File imageFile = null;
    private boolean plotterIsBusy = false;
    
    PlotterEvent(File imageFile) {
        this.imageFile = imageFile;
    }
    
    PlotterEvent(boolean plotterIsBusy) {
        this.plotterIsBusy = plotterIsBusy;
    }
    
    public File getImageFile() {
        return imageFile;
    }
    
    public boolean hasImageFile() {
        return imageFile != null;
    }
    
    public boolean isPlotterBusy() {
        return plotterIsBusy;
    }
}
