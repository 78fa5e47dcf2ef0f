/*
 * Three picker kinds as plain constants with no fields of their own.
 */
package com.fentaria.view.wheelview;

/**
 * What a picker asks for: a date, a time of day, or a single value.
 */
public enum PickType {
    DATA,
    TIME,
    SINGLE
}
