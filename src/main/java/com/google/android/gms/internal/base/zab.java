package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder proxy that holds the remote binder and its interface descriptor.
 */
public
class zab
implements IInterface {
    private final IBinder zaa;
    private final String zab;

    protected zab(IBinder binder, String descriptor) {
        this.zaa = binder;
        this.zab = descriptor;
    }

    /**
     * The new parcel starts with the descriptor, and the call methods below recycle it.
     */
    protected final Parcel a() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.zab);
        return parcel;
    }

    @Override
    public IBinder asBinder() {
        return this.zaa;
    }

    protected final void b(int n, Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            this.zaa.transact(n, parcel, parcel2, 0);
            // Rethrows any exception reported by the remote side.
            parcel2.readException();
            return;
        }
        finally {
            parcel.recycle();
            parcel2.recycle();
        }
    }

    protected final void c(int n, Parcel parcel) {
        try {
            try {
                // Flag 1 makes the call one-way, so there is no reply parcel and it does not wait.
                this.zaa.transact(n, parcel, null, 1);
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
     * The caller owns the returned reply parcel and must recycle it. It is recycled here only on a
     * RuntimeException.
     */
    protected final Parcel a(int n, Parcel parcel) throws RemoteException {
        Parcel parcel2 = Parcel.obtain();
        try {
            this.zaa.transact(n, parcel, parcel2, 0);
            parcel2.readException();
            return parcel2;
        }
        catch (RuntimeException runtimeException) {
            parcel2.recycle();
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
