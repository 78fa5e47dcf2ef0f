/*
 * Lists the repeat modes for a schedule with integer codes 0 to 4 and converts codes back to
 * modes.
 */
package com.veldevan.independent.bean.timer;

/**
 * 重复的模式
 */
public enum Repeat {
    ONETIME(0),
    EVERYDAY(1),
    WORKDAY(2),
    WEEKEND(3),
    DIY(4);

    private int value = 0;

    private Repeat(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * A code outside 0 to 4 returns null rather than throwing, so callers must check the result.
     */
    public static Repeat valueOf(int value) {
        switch (value) {
            case 0:
                return ONETIME;
            case 1:
                return EVERYDAY;
            case 2:
                return WORKDAY;
            case 3:
                return WEEKEND;
            case 4:
                return DIY;
            default:
                return null;
        }
    }
}
