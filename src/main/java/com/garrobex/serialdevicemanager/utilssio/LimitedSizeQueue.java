/*
 * An ArrayList that keeps only the newest maxSize elements: each add appends, then drops the
 * surplus from the front. For example, with size 3, adding a, b, c, d leaves b, c, d.
 */
package com.garrobex.serialdevicemanager.utilssio;

import java.util.ArrayList;

public class LimitedSizeQueue<E> extends ArrayList<E> {
    private int maxSize;

    public LimitedSizeQueue(int size){
        this.maxSize = size;
    }

    @Override
    public boolean add(E k){
        boolean r = super.add(k);
        if (size()>maxSize){
            removeRange(0, size()-maxSize);
        }
        return r;
    }

    public E getYongest() {
        // Like getOldest, this throws IndexOutOfBoundsException on an empty queue.
        return get(size() - 1);
    }

    public E getOldest() {
        return get(0);
    }
}
