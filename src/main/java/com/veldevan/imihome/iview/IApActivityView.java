/*
 * Empty interface that ApPresenter takes as its view; it declares no methods.
 */
package com.veldevan.imihome.iview;

public interface IApActivityView {
}
