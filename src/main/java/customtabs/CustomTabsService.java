/*
 * Client-side binding for a remote Custom Tabs service: Stub.asInterface turns an IBinder into a
 * CustomTabsService, and Proxy turns each call into a Binder transaction. Each proxy method writes
 * the interface token and its argument into a request parcel and sends it with a method code. It
 * then rethrows any exception the remote side reported and reads an int reply, which counts as
 * true when non-zero. Both parcels are recycled in a finally block whether the call succeeds or
 * throws.
 */
package customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;

public interface CustomTabsService extends IInterface {
    boolean newSession(ICustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    public abstract class Stub extends Binder implements CustomTabsService {
        /**
         * A null binder yields null; a binder in this process that implements the interface is
         * used directly, and any other binder is wrapped in a Proxy.
         */
        public static CustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            if (localInterface == null || !(localInterface instanceof CustomTabsService)) {
                return new Proxy(binder);
            }
            return (CustomTabsService) localInterface;
        }

        private static class Proxy implements CustomTabsService {
            private IBinder remote;

            @Override
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token names the interface the remote side expects, so the receiver can
                    // check the call is meant for it.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    if (callback != null) {
                        // A null callback is still written, as a null binder, so the parcel keeps
                        // the layout the remote side reads.
                        data.writeStrongBinder(callback.asBinder());
                    } else {
                        data.writeStrongBinder(null);
                    }
                    // Code 3 selects newSession on the remote side; flag 0 makes the call
                    // wait for the reply.
                    this.remote.transact(3, data, reply, 0);
                    // The reply begins with an exception header, so it is read before the result;
                    // a failure reported by the service is thrown from here.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // Code 2 selects warmup; the long is the only argument after the token.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Any non-zero int is taken as true; a reply of 0 gives false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
