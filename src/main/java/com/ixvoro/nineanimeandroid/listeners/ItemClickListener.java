/*
 * Callback for a tapped list item, handed the item itself.
 */
package com.ixvoro.nineanimeandroid.listeners;

public interface ItemClickListener<T> {
    void onItemClick(T item);
}
