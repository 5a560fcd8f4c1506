/*
 * Typed read and write contract shared by the database-bound text components.
 */
package de.mideno.isbs.reiser.database.dbcomponents.text;

public interface DbTextComponent <T>{
    
    public T getValue();
    public void setValue(T textValue);
    
}
