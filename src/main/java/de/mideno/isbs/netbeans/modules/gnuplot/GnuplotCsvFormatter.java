/*
 * Formats cell values for gnuplot data files: header lines start with '#', booleans become 1 or 0,
 * and timestamps become seconds.
 */
package de.mideno.isbs.netbeans.modules.gnuplot;

import de.mideno.isbs.reiser.database.CsvFormatterAdapter;

import java.sql.Timestamp;

public class GnuplotCsvFormatter extends CsvFormatterAdapter {

    public String getHeaderComment() {
        return "#";
    }
    
    public String fmt_Boolean(Boolean obj) {
        return obj ? "1" : "0";
    }

    /**
     * Timestamps werden als double in Sekunden ausgegeben.
     */
    public String fmt_Timestamp(Timestamp obj) {
        // Dividing by 1000.0 keeps the milliseconds, e.g. 1500 ms gives "1.5".
        return Double.toString(obj.getTime() / 1000.0);
    }

}
