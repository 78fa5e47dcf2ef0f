/*
 * Supplies the module's managers, creating each one lazily on first request and caching it.
 * Repeated create calls on the same factory therefore return the same object. The link manager is
 * the exception: it comes from ILDeviceLinkManager's shared instance and is not cached here.
 * onInit and onDestroy do nothing and isInitSuccess always reports true, so no setup call is
 * needed before the create methods. A user manager can be injected through the constructor.
 */
package com.veldevan.iotplan.telvelia.iot;

import android.content.Context;

import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.iot.protocol.IDeviceManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.ICommAutoManager;
import com.veldevan.independent.iot.ICommFactory;
import com.veldevan.independent.iot.ICommMemberManger;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.ICommUser;
import com.veldevan.iot.manager.ILDeviceLinkManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaAutoManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDeviceManagerProxy;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaHostApi;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaMessageManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaShareManger;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaUserManager;

public class TelveLiaCommFactory implements ICommFactory {
    /**
     * Each field is null until its create method first runs, and it then holds that instance for
     * the factory's lifetime.
     */
    private IDeviceManager mIDeviceManager;
    private ICommMemberManger mCommMemberManger;
    private ICommApi imiHostApi;
    private TelveLiaMessageManager mTelveLiaMessageManager;
    private ICommAutoManager mAutoManager;
    private ICommUser mICommUser;

    /**
     * Leaves every manager null, so the user manager is built on its first request.
     */
    public TelveLiaCommFactory() {

    }

    /**
     * Supplies the user manager to return instead of a new TelveLiaUserManager.
     */
    public TelveLiaCommFactory(ICommUser commUser) {
        mICommUser = commUser;
    }

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isInitSuccess() {
        // Always true, since onInit performs no work that could fail.
        return true;
    }

    @Override
    public ICommAutoManager createAutoInstance() {
        if (mAutoManager == null) {
            mAutoManager = new TelveLiaAutoManager();
        }
        return mAutoManager;
    }

    @Override
    public ICommApi createCommApiInstance() {
        if (imiHostApi == null) {
            imiHostApi = new TelveLiaHostApi();
        }
        return imiHostApi;
    }

    @Override
    public IDeviceManager createDeviceInstance() {
        if (mIDeviceManager == null) {
            mIDeviceManager = new TelveLiaDeviceManagerProxy();
        }
        return mIDeviceManager;
    }

    @Override
    public IDeviceLinkManager createLinkInstance() {
        // Not cached here, so each call asks ILDeviceLinkManager for its instance.
        return ILDeviceLinkManager.getInstance();
    }

    @Override
    public ICommMemberManger createMemberInstance() {
        if (mCommMemberManger == null) {
            mCommMemberManger = new TelveLiaShareManger();
        }
        return mCommMemberManger;
    }

    @Override
    public ICommMessageManger createPushInstance() {
        if (mTelveLiaMessageManager == null) {
            mTelveLiaMessageManager = new TelveLiaMessageManager();
        }
        return mTelveLiaMessageManager;
    }

    @Override
    public ICommUser createUserInstance() {
        // An injected non-null user manager is returned as it is. Passing null to the constructor
        // falls back to a new TelveLiaUserManager on the first call.
        if (mICommUser == null) {
            mICommUser = new TelveLiaUserManager();
        }
        return mICommUser;
    }

    @Override
    public Context getContext() {
        // Comes from ContextProvider, not from the Context given to onInit, which is ignored.
        return ContextProvider.getContext();
    }

}
