package com.veldevan.base;

/**
 * Base of the fragments inside a device plugin; they run the app fragment's life cycle.
 */
public abstract class BasePluginFragment extends BaseImiFragment {
}
