// Stand-in written for this project: replaces the maker's utility library, which is not in this
// repository. Only the members that the project uses.
package de.stefanreiser;

public class StringUtils {

    /**
     * The value's text in the quote character, inner quote characters doubled; null gives an
     * empty field.
     */
    public static String csvQuoting(Object value, char quote) {
        if (value == null) {
            return "";
        }
        String q = String.valueOf(quote);
        return q + value.toString().replace(q, q + q) + q;
    }
}
