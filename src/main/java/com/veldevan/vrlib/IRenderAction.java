/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.veldevan.vrlib;

public class IRenderAction {
}
