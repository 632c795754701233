package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.iflytek.guardstationlib.notification.aidl.NotificationItem;

/**
 * Binder interface of the resident notification services: a client posts an item (same id
 * replaces) or cancels one by id.
 */
public interface RemoteNotificationService extends IInterface
{
    public abstract void postNotification(NotificationItem item)
        throws RemoteException;

    public abstract void cancelNotification(int id)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements RemoteNotificationService
    {
        private static final String DESCRIPTOR = "com.iflytek.guardstationlib.notification.aidl.RemoteNotificationService";

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteNotificationService asInterface(IBinder ibinder)
        {
            if (ibinder == null)
                return null;

            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof RemoteNotificationService))
                return (RemoteNotificationService) iinterface;
            else
                return new Proxy(ibinder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;

            case 1:
                data.enforceInterface(DESCRIPTOR);
                NotificationItem item = null;
                if (data.readInt() != 0)
                {
                    item = NotificationItem.CREATOR.createFromParcel(data);
                }
                postNotification(item);
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface(DESCRIPTOR);
                cancelNotification(data.readInt());
                reply.writeNoException();
                return true;

            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements RemoteNotificationService
        {
            private IBinder remote;

            Proxy(IBinder ibinder)
            {
                remote = ibinder;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void postNotification(NotificationItem item) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (item != null)
                    {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelNotification(int id) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
