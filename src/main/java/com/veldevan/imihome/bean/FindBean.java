/*
 * Carries one public int, imageRec, and nothing else.
 */
package com.veldevan.imihome.bean;

public class FindBean {
    public int imageRec;
}
