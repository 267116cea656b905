package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

/**
 * Binder interface; both sides must use the same descriptor string, transaction codes and argument
 * order.
 */
public interface CustomTabsService extends IInterface {
    boolean registerCallback(ICustomTabsCallback callback) throws RemoteException;

    boolean warmUp(long j) throws RemoteException;

    public abstract class Stub extends Binder implements CustomTabsService {
        public static CustomTabsService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A local object is returned only when the binder lives in this process; otherwise
            // calls go through a Proxy that marshals them into parcels.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof CustomTabsService)) {
                return new Proxy(iBinder);
            }
            return (CustomTabsService) queryLocalInterface;
        }

        private static class Proxy implements CustomTabsService {
            private IBinder remote;

            @Override
            public boolean registerCallback(ICustomTabsCallback callback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The interface token goes first because the receiving side checks it before
                    // reading any argument.
                    obtain.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    if (callback != null) {
                        obtain.writeStrongBinder(callback.asBinder());
                    } else {
                        obtain.writeStrongBinder(null);
                    }
                    // Code 3 selects registerCallback on the remote side; flag 0 makes the call
                    // wait for the reply.
                    this.remote.transact(3, obtain, obtain2, 0);
                    // Rethrows any exception the remote side reported, before the result is read.
                    obtain2.readException();
                    // The result arrives as an int; any nonzero value means true.
                    boolean z = obtain2.readInt() != 0;
                    return z;
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmUp(long j) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    obtain.writeLong(j);
                    // Code 2 selects warmUp; the long is the only argument after the token.
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    boolean z = obtain2.readInt() != 0;
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
