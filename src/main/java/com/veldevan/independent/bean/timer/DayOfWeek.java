/*
 * Names the seven days of the week with integer codes 0 to 6, Sunday first, and maps codes back to
 * days.
 */
package com.veldevan.independent.bean.timer;

/**
 * 一周中的天
 */
public enum DayOfWeek {
    SUNDAY(0),
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6);

    private int value = 0;

    private DayOfWeek(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Adds a lookup by numeric code next to the built-in lookup by name; a code outside 0 to 6,
     * such as 7 or -1, returns null instead of throwing, so callers must check the result.
     */
    public static DayOfWeek valueOf(int value) {
        switch (value) {
            case 0:
                return SUNDAY;
            case 1:
                return MONDAY;
            case 2:
                return TUESDAY;
            case 3:
                return WEDNESDAY;
            case 4:
                return THURSDAY;
            case 5:
                return FRIDAY;
            case 6:
                return SATURDAY;
            default:
                return null;
        }
    }
}
