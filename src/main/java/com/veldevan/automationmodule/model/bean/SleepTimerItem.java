/*
 * Extends the popup window's item type with four public, directly writable fields: a checked flag,
 * a show-check flag and two strings. Each constructor except the no-argument one passes name and
 * value to the parent and sets only its own subset, so isShowCheck stays false unless the
 * four-argument form is used.
 */
package com.veldevan.automationmodule.model.bean;

import com.fentaria.view.CommonBottomPopupWindow;

public class SleepTimerItem extends CommonBottomPopupWindow.ItemBean {

    public boolean isCheckout;
    public boolean isShowCheck;
    public String logical;
    public String mode;

    public SleepTimerItem() {

    }

    public SleepTimerItem(String name, Object value, boolean isCheckout) {
        super(name, value);
        this.isCheckout = isCheckout;
    }

    public SleepTimerItem(String name, Object value, boolean isShowCheck, boolean isCheckout) {
        super(name, value);
        this.isShowCheck = isShowCheck;
        this.isCheckout = isCheckout;
    }

    public SleepTimerItem(String name, Object value, boolean isCheckout, String logical, String mode) {
        super(name, value);
        this.isCheckout = isCheckout;
        this.logical = logical;
        this.mode = mode;
    }


}
