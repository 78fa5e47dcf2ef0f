/*
 * Holds the recorded TimeItems that start within one hour of a day.
 */
package com.melvenex.cameralib.model;

import java.util.ArrayList;
import java.util.List;

public class TimeItemHour {
    public int hour;
    public List<TimeItem> timeItemList = new ArrayList<>();

    /**
     * 一个小时内是否已经保存了视频
     */
    public boolean haveSave(){
        // Returns true as soon as any item has isSaveFile equal to 1; an empty hour returns false.
        for(TimeItem tim : timeItemList) {
            if(tim.isSaveFile == 1) {
                return true;
            }
        }
        return false;
    }
}
