/*
 * Holds a single private uri string.
 */
package com.veldevan.automationmodule.model.bean;

public class TempActions {

    private String uri;
}
