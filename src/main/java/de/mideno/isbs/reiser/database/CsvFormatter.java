/*
 * Describes how values become CSV text: the separators and header comment placed around fields, a
 * dispatching format method, and per-type formatters that format can route values to.
 */
package de.mideno.isbs.reiser.database;

import java.sql.Timestamp;

public interface CsvFormatter {

        String getStringSeparator();
        
        String getFieldSeparator();
        
        public String getHeaderComment();

        public String format(Object obj);
        
        public String fmt_Timestamp(Timestamp obj);
        
        public String fmt_Boolean(Boolean obj);
        
        public String fmt_String(String obj);
        
        public String fmt_Object(Object obj);
    }
