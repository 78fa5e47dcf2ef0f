/*
 * Holds the IAuthProvider used for device login and registration, starting with an ILAuthProvider;
 * setAuthProvider replaces it but refuses null and returns false.
 */
package com.veldevan.link.telvelia.auth;

public class ILWDAuthRegister implements IWDAuthRegister {
    private IAuthProvider provider = new ILAuthProvider();

    @Override
    public IAuthProvider getProvider() {
        return provider;
    }

    @Override
    public boolean setAuthProvider(IAuthProvider provider) {
        if (provider == null) {
            return false;
        }
        this.provider = provider;
        return true;
    }
}
