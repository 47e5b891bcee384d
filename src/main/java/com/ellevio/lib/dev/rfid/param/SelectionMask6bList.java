/*
 * Holds SelectionMask6bItem entries in an ArrayList that the constructor creates empty.
 */
package com.ellevio.lib.dev.rfid.param;

import java.util.ArrayList;
import java.util.List;

public class SelectionMask6bList {

    private List<SelectionMask6bItem> items;

    public SelectionMask6bList() {
        items = new ArrayList<>();
    }

}
