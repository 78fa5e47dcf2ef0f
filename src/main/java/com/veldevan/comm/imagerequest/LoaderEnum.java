/*
 * Names the loader kinds an ImageLoaderConfig can carry; IMAGE_LOADER is the only one.
 */
package com.veldevan.comm.imagerequest;

/**
 * The image loaders the app can be set up with.
 */
public enum LoaderEnum {
    IMAGE_LOADER
}
