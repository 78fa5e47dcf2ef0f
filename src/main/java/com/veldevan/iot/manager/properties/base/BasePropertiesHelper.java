package com.veldevan.iot.manager.properties.base;

/**
 * Maps a property key to the name used in the local cache (transform) and to the prefixes added
 * for get and set calls.
 */
public abstract class BasePropertiesHelper<T> {
    /**
     * transform the iproperties key to your need,such as a job.
     *
     * @param key key
     * @return string
     */
    public abstract String transform(T key);

    /**
     * transform the iproperties key  which you will to get
     *
     * @param key key
     * @return string
     */
    public abstract String transformGet(T key);

    /**
     * transform the iproperties key  which you will to set
     *
     * @param key key
     * @return string
     */
    public abstract String transformSet(T key);

    /**
     * Keys returned here form the subscribe list in CommonDeviceProperties.
     */
    public abstract String[] getKeys();


}
