/*
 * Wraps a remote IBinder and gives subclasses helpers to build and send Binder transactions for
 * one interface descriptor. A caller first gets a request Parcel from a(), writes its arguments,
 * then passes it to b (two-way, no result), c (one-way) or a(int, Parcel) (two-way, returns the
 * reply). Each send helper recycles the request Parcel, so it must not be reused afterwards.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public
class zab
implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected zab(IBinder binder, String descriptor) {
        this.remote = binder;
        this.descriptor = descriptor;
    }

    /**
     * The request starts with the interface token, so the remote side can check the descriptor
     * before reading any arguments.
     */
    protected final Parcel a() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Flag 0 makes the call synchronous; readException rethrows any exception the remote side
     * wrote into the reply, and both Parcels are recycled even when transact throws.
     */
    protected final void b(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, reply, 0);
            reply.readException();
            return;
        }
        finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    /**
     * Flag 1 sends a one-way call with no reply Parcel; any Throwable, including the checked
     * RemoteException, is rethrown unchecked through rethrow$, so the method declares no throws
     * clause.
     */
    protected final void c(int code, Parcel parcel) {
        try {
            try {
                this.remote.transact(code, parcel, null, 1);
                return;
            }
            finally {
                parcel.recycle();
            }
        }
        catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }

    /**
     * The reply is returned unrecycled, so the caller owns it and must recycle it after reading;
     * it is recycled here only when a RuntimeException escapes.
     */
    protected final Parcel a(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        }
        catch (RuntimeException runtimeException) {
            reply.recycle();
            throw runtimeException;
        }
        finally {
            parcel.recycle();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
