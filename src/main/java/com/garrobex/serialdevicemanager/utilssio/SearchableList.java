package com.garrobex.serialdevicemanager.utilssio;

import java.util.ArrayList;

/**
 * ArrayList that can also look an item up by its key, the item's toString()
 * (the address for SioDevice and BluetoothDevice).
 */
public class SearchableList<T> extends ArrayList<T>
{
    // Returns the first item whose key equals the given one, or null.
    public T get(String key)
    {
        if (key == null)
            return null;
        for (T item : this) {
            // Null items are skipped; when several items share a key, the first one wins.
            if (item != null && key.equals(item.toString()))
                return item;
        }
        return null;
    }

    // Puts the item in place of the one with the given key.
    public T set(String key, T item)
    {
        // With no match, get gives null, indexOf gives -1 and set(-1, item) throws
        // IndexOutOfBoundsException.
        return set(indexOf(get(key)), item);
    }

    // Removes the item with the given key; false if none has it.
    public boolean remove(String key)
    {
        // get returns T, so this calls remove(Object), not remove(int).
        return remove(get(key));
    }
}
