/*
 * Gives subclasses the gnuplot binary path from the application configuration and a fixed terminal
 * name.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

import de.stefanreiser.netbeans.modules.appconfig.ConfigLookup;

public abstract class Gnuplot {
    protected final String getGnuplotExecutable() {
        return ConfigLookup.getDefault().getGnuplotBinary();
    }
    
    protected final String getTerminal() {
        return "windows";
    }
}
