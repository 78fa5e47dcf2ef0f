/*
 * Abstract BindSetupBusiness subtype that adds no members of its own.
 */
package com.veldevan.imihome.iview.bindsetup;

public abstract class BindViewSetupBusiness extends BindSetupBusiness {
}
