/*
 * Holds what is needed to open a device settings page: two Intents and a list of IMIIntentBase
 * entries, all filled through setters.
 */
package com.veldevan.comm.iot;

import android.content.Intent;

import java.util.ArrayList;

public class IMIOpenPageInfo {
    private Intent infoIntent;

    private Intent commInfoIntent;

    private ArrayList<IMIIntentBase> intentListBases;

    public Intent getCommInfoIntent() {
        return commInfoIntent;
    }

    public Intent getInfoIntent() {
        return infoIntent;
    }

    public ArrayList<IMIIntentBase> getIntentListBases() {
        // An unset list yields a fresh empty list on each call, so adding to that result stores
        // nothing.
        return intentListBases!=null?intentListBases:new ArrayList<>();
    }

    public void setCommInfoIntent(Intent commInfoIntent) {
        this.commInfoIntent = commInfoIntent;
    }

    public void setInfoIntent(Intent infoIntent) {
        this.infoIntent = infoIntent;
    }

    public void setIntentListBases(ArrayList<IMIIntentBase> intentListBases) {
        this.intentListBases = intentListBases;
    }
}
