/*
 * Lazily created process-wide instance of the per-device AllManager registry, with ManagerFactory
 * as the factory it uses.
 */
package com.melvenex.cameralib.manager;

import com.veldevan.comm.ImiFactory;
import com.veldevan.comm.manager.ImiFactoryManager;
import com.melvenex.cameralib.factory.ManagerFactory;

/**
 * Singleton registry of the per-device AllManager; its default factory is ManagerFactory.
 */
public class Manager extends ImiFactoryManager<AllManager> {
    private volatile static Manager instance;

    public static Manager get() {
        // Every call takes the class lock, so no two callers can create separate instances.
        synchronized (Manager.class) {
            if (instance == null) {
                instance = new Manager();
            }
        }
        return instance;
    }

    @Override
    public ImiFactory onImiFactory() {
        // A new ManagerFactory is created on each call.
        return new ManagerFactory();
    }
}
