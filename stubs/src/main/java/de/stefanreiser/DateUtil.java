// Stand-in written for this project: replaces the maker's utility library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * ISO 8601 date and time in the local time zone, e.g. 2024-03-01T14:05:09.
     */
    public static String iso(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }
}
