/*
 * Keeps a show or hide flag per tag and registers itself with the RedPointManagerNew singleton as
 * listener for each tag. Status updates change the map and notify the manager for each tag, while
 * clicks clear a flag without notifying; unRegisterListener detaches from every tag in the map.
 */
package com.fentaria.view.redpoint;

import java.util.HashMap;
import java.util.List;

public class RedPointController implements RedPointManagerNew.RedPointListener {

    private HashMap<String, Boolean> mControlMap = new HashMap<>();

    public RedPointController(List<String> waitControlList, boolean isAlwayShow) {
        for (String item : waitControlList) {
            // A tag listed twice gets one map entry but registerListener is called for each
            // occurrence.
            mControlMap.put(item, isAlwayShow);
            RedPointManagerNew.getInstance().registerListener(item, this);
        }
    }

    @Override
    public boolean isRedPointShow(String tag) {
        // Unknown tags report false instead of unboxing a missing value.
        if(mControlMap.containsKey(tag)) {
            return mControlMap.get(tag);
        }

        return false;
    }

    @Override
    public void onLoginOut() {
        updateCurrentStatus(false);
    }

    @Override
    public void onViewClicked(String tag) {
        // Adds the tag to the map even if it was never registered, and sends no notification.
        mControlMap.put(tag, false);
    }

    public void unRegisterListener() {
        for (String key : mControlMap.keySet()) {
            RedPointManagerNew.getInstance().unregisterListener(key, this);
        }
    }

    public void updateCurrentStatus(boolean isShow) {
        for (String item : mControlMap.keySet()) {
            mControlMap.put(item, isShow);
            RedPointManagerNew.getInstance().notifyRedPointChanged(item);
        }
    }

    public void updateStatusByTag(String tag, boolean isShow) {
        // Unlike onViewClicked, tags not already in the map are ignored.
        if(mControlMap.keySet().contains(tag)) {
            mControlMap.put(tag, isShow);
            RedPointManagerNew.getInstance().notifyRedPointChanged(tag);
        }
    }

}
