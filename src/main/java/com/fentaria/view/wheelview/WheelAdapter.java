/*
 * Item count and text by index that WheelView shows.
 */
package com.fentaria.view.wheelview;

/**
 * The items of a wheel.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
