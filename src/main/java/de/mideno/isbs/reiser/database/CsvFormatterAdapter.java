/*
 * Default CsvFormatter with tab-separated fields and double-quoted strings. format is final and
 * picks the typed formatter by the value's runtime class, while subclasses can replace the
 * separators, the header comment or the individual formatters.
 */
package de.mideno.isbs.reiser.database;

import java.sql.Timestamp;

public class CsvFormatterAdapter implements CsvFormatter {

        @Override
        public String getStringSeparator() {
            return "\"";
        }
        
        @Override
        public String getFieldSeparator() {
            return "\t";
        }
        
        @Override
        public String getHeaderComment() {
            return "";
        }

        @Override
        public final String format (Object obj) {
            // null matches none of the instanceof tests and therefore reaches fmt_Object.
            if(obj instanceof Timestamp) {
                return fmt_Timestamp((Timestamp) obj);
            } else if (obj instanceof Boolean) {
                return fmt_Boolean((Boolean) obj);
            } else if (obj instanceof String) {
                return fmt_String((String) obj);
            } else {
                return fmt_Object(obj);
            }
        }
        
        @Override
        public String fmt_Timestamp(Timestamp obj) {
            // Timestamp.toString uses the JDBC escape format yyyy-mm-dd hh:mm:ss.fffffffff.
            return obj.toString();
        }
        
        @Override
        public String fmt_Boolean(Boolean obj) {
            return obj.toString();
        }
        
        @Override
        public String fmt_Object(Object obj) {
            // A null value (SQL NULL) is an empty field.
            return obj == null ? "" : obj.toString();
        }
        
        @Override
        public String fmt_String(String obj) {
            String sep = getStringSeparator();
            StringBuilder buf = new StringBuilder();
            // Embedded separators are doubled: with the quote separator, a"b becomes "a""b".
            buf.append(sep).append(obj.replace(sep, sep + sep)).append(sep);
            return buf.toString();
        }
    }
