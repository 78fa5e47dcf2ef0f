/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.veldevan.link.telvelia.model;

public class WDRspMessage {
}
