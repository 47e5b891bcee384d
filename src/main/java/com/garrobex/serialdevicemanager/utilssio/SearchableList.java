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
            if (item != null && key.equals(item.toString()))
                return item;
        }
        return null;
    }
}
