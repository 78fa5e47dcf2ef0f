/*
 * Returns the same plug-base selector drawable for any type path.
 */
package com.veldevan.imihome.pub;

import com.veldevan.imihome.R;

public class ViewFactory {
    public static int createSelectIconPlugBase(String typePath) {
        return R.drawable.plug_base_drawable_selector;
    }

}
