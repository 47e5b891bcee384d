/*
 * Implements the raw List interface by handing every call to a private ArrayList of
 * SelectionMask6cItem. The Object-typed List methods cast to the item type and call typed methods
 * such as addItem, getItem and setItemAt. Callers can use either the generic List calls or the
 * typed ones, and both act on the same backing list. toString prints the item count and then each
 * item's own text.
 */
package com.ellevio.lib.dev.rfid.param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class SelectionMask6cList
        implements List {

    /**
     * Backing list that every List method works on; it is never null once constructed.
     */
    private List<SelectionMask6cItem> items;

    public SelectionMask6cList() {
        items = new ArrayList<>();
    }

    /**
     * The cast throws ClassCastException for any object that is not a SelectionMask6cItem, before
     * the list changes.
     */
    @Override public void add(int index, Object object) {
        insertItem(index, (SelectionMask6cItem) object);
    }

    @Override public boolean add(Object object) {
        return addItem((SelectionMask6cItem) object);
    }

    @Override public Object get(int index) {
        return getItem(index);
    }

    @Override public Object remove(int index) {
        return removeItemAt(index);
    }

    @Override public Object set(int index, Object object) {
        return setItemAt(index, (SelectionMask6cItem) object);
    }

    @Override public Object[] toArray() {
        return toItemArray();
    }

    public boolean addItem(SelectionMask6cItem item) {
        return items.add(item);
    }

    public void insertItem(int index, SelectionMask6cItem item) {
        items.add(index, item);
    }

    /**
     * Elements go straight to the backing list without the per-element cast that add(Object)
     * performs.
     */
    @Override public boolean addAll(Collection collection) {
        return items.addAll(collection);
    }

    @Override public boolean addAll(int index, Collection collection) {
        return items.addAll(index, collection);
    }

    @Override public void clear() {
        items.clear();
    }

    @Override public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override public boolean containsAll(Collection collection) {
        return items.containsAll(collection);
    }

    public SelectionMask6cItem getItem(int index) {
        return items.get(index);
    }

    @Override public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns the backing list's own iterator, so remove() through it changes this list.
     */
    @Override public Iterator<SelectionMask6cItem> iterator() {
        return items.iterator();
    }

    @Override public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override public ListIterator<SelectionMask6cItem> listIterator() {
        return items.listIterator();
    }

    @Override public ListIterator<SelectionMask6cItem> listIterator(int index) {
        return items.listIterator(index);
    }

    public SelectionMask6cItem removeItemAt(int index) {
        return items.remove(index);
    }

    @Override public boolean remove(Object object) {
        return items.remove(object);
    }

    @Override public boolean removeAll(Collection collection) {
        return items.removeAll(collection);
    }

    @Override public boolean retainAll(Collection collection) {
        return items.retainAll(collection);
    }

    public SelectionMask6cItem setItemAt(int index, SelectionMask6cItem item) {
        return items.set(index, item);
    }

    @Override public int size() {
        return items.size();
    }

    /**
     * Returns a view backed by the item list, so changes through either one show up in the other.
     */
    @Override public List<SelectionMask6cItem> subList(int start, int end) {
        return items.subList(start, end);
    }

    /**
     * The array is sized to the current count, so ArrayList.toArray fills and returns this same
     * typed array rather than allocating a new one.
     */
    public SelectionMask6cItem[] toItemArray() {
        SelectionMask6cItem[] array = new SelectionMask6cItem[items.size()];
        return items.toArray(array);
    }

    /**
     * The runtime type of the array passed in must accept SelectionMask6cItem, or
     * ArrayList.toArray throws ArrayStoreException.
     */
    @Override public Object[] toArray(Object[] array) {
        return items.toArray(array);
    }

    /**
     * Each item is wrapped in brackets and the items are joined by ", ". For example, two items A
     * and B give "[2] [[A], [B]]", and an empty list gives "[0] []".
     */
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        for (SelectionMask6cItem item : items) {
            if (builder.length() > 0) {
                builder.append(", ");
            }

            builder.append(String.format("[%s]", item.toString()));
        }

        return String.format(Locale.US,
                             "[%d] [%s]",
                             items.size(),
                             builder.toString());
    }

}
