/*
 * Contract for a strategy that adds an EditLayout to a host object, where equals reports whether
 * the strategy accepts that object.
 */
package com.telvelia.attach.attach;

import com.telvelia.attach.core.EditLayout;
import com.telvelia.attach.item.ItemView;

public interface IAttach {

    EditLayout replaceView(Object attachView, ItemView.onRootClickListener onRootClickListener);

    boolean equals(Object attachObject);
}
