package com.veldevan.link.telvelia.auth;

/**
 * Auth Register - Auth Provider Interface
 */
public interface IWDAuthRegister {

    /**
     * Get Auth Provider
     *
     * @return IAuthProvider
     */
    IAuthProvider getProvider();

    /**
     * Set Auth Provider
     *
     * @param provider IAuthProvider
     * @return boolean
     */
    boolean setAuthProvider(IAuthProvider provider);
}
