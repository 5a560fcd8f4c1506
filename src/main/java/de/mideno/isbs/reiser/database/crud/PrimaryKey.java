/*
 * Holds a primary key as two maps from field name to value, one for the key values and one for
 * defaults; each setter returns the value it replaced, or null.
 */
package de.mideno.isbs.reiser.database.crud;

import java.util.HashMap;

public class PrimaryKey {
	final HashMap<String,Object> keyFields = new HashMap<String,Object>();
	final HashMap<String,Object> defaultValues = new HashMap<String,Object>();
	
	public Object setField(String fieldName,Object value) {
		return keyFields.put(fieldName, value);
	}
	public Object setDefaultValue(String fieldName,Object value) {
		return defaultValues.put(fieldName, value);
	}
}
