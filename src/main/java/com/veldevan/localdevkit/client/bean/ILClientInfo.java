/*
 * Carries a sleep state and a TRUE/FALSE result code as public mutable fields, and resetSleepState
 * returns both to their unknown defaults of -1 and FALSE.
 */
package com.veldevan.localdevkit.client.bean;

public class ILClientInfo {

    public static final int FALSE = 0;
    public static final int TRUE = 1;

    /**
     * 睡眠状态，未知时为 -1
     * <p>
     * {@link #resetSleepState}
     */
    public int sleepState = -1;

    /**
     * 返回状态码
     * {@link #FALSE}
     * {@link #TRUE}
     */
    public int code = FALSE;


    public void resetSleepState() {
        sleepState = -1;
        code = FALSE;
    }


    @Override
    public String toString() {
        return "ILClientInfo{" +
                "sleepState=" + sleepState +
                ", code=" + code +
                '}';
    }
}
