/*
 * Item callbacks for a click and a long press, each receiving the item and its position.
 */
package com.veldevan.automationmodule.custom;

/**
 * Listener
 */
public interface ItemOnClickListener<T> {

    void onItemClickListener(T t, int position);

    void onItemLongListener(T t, int position);
}
