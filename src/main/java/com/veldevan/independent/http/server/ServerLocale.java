/*
 * Each constant's value equals its declaration position, 0 to 5, and valueOf(int) maps that number
 * back to the constant.
 */
package com.veldevan.independent.http.server;

/**
 * The cloud servers the user can choose, in the order the server page lists them.
 */
public enum ServerLocale {
    CN(0),
    SG(1),
    US(2),
    DE(3),
    RU(4),
    IN(5);

    private int value = 0;

    private ServerLocale(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Any number outside 0 to 5, such as 6 or -1, returns null, so callers must check the result
     * before using it.
     */
    public static ServerLocale valueOf(int value) {
        switch (value) {
            case 0:
                return CN;
            case 1:
                return SG;
            case 2:
                return US;
            case 3:
                return DE;
            case 4:
                return RU;
            case 5:
                return IN;
            default:
                return null;
        }
    }
}
