package de.mideno.isbs.reiser.database.singlerecord;

/**
 * @see SimpleQuery     Interface for simpleQuery listener
 */
public interface SingleFieldListener {

    /**
     * caller is null on reloads and the component that made the edit otherwise.
     */
    public void fieldHasChanged( Object newFieldValue, Object caller );
}
