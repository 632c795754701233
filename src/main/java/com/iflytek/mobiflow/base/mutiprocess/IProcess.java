/*
 * Defines a Binder interface through which one process asks another for a boolean, string, long or
 * int result, sending a string and, for all but the string call, a second value of the result's
 * type. Stub is extended on the serving side and turns incoming transactions into calls on the
 * four abstract getters, while Proxy runs in the calling process, packs each call into a Parcel,
 * sends it through the remote IBinder and unpacks the reply. Both sides must agree on the
 * descriptor string, the transaction code of each method (1 boolean, 2 string, 3 long, 4 int) and
 * the order in which arguments are written and read.
 */
package com.iflytek.mobiflow.base.mutiprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IProcess extends IInterface
{
    public abstract boolean getBoolean(String s, boolean flag)
        throws RemoteException;

    public abstract String getString(String s)
        throws RemoteException;

    public abstract long getLong(String s, long l)
        throws RemoteException;

    public abstract int getInt(String s, int i)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IProcess
    {

        /**
         * Returns null for a null binder. When the binder lives in this process,
         * queryLocalInterface finds the Stub registered by the constructor, and it is returned
         * directly so calls skip marshalling; otherwise a Proxy wraps the binder and each call
         * crosses processes.
         */
        public static IProcess asInterface(IBinder ibinder)
        {
            if(ibinder == null)
								return null;

            IInterface iinterface = ibinder.queryLocalInterface("com.iflytek.mobiflow.base.mutiprocess.IProcess");
            if(iinterface != null && (iinterface instanceof IProcess))
								return (IProcess)iinterface;
						else
								return new Proxy(ibinder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Reads arguments in exactly the order the matching Proxy method writes them.
         * writeNoException goes before the result so Proxy's readException finds it.
         * enforceInterface rejects a parcel whose token is not this descriptor, and unknown codes
         * go to Binder's default handling.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            case IBinder.INTERFACE_TRANSACTION: 
                parcel1.writeString("com.iflytek.mobiflow.base.mutiprocess.IProcess");
                return true;

            case 1: 
                parcel.enforceInterface("com.iflytek.mobiflow.base.mutiprocess.IProcess");
                String s = parcel.readString();
                // Booleans travel as ints, and any non-zero int counts as true.
                boolean flag1 = getBoolean(s, parcel.readInt() != 0);
                parcel1.writeNoException();
                parcel1.writeInt(flag1 ? 1 : 0);
                return true;

            case 2: 
                parcel.enforceInterface("com.iflytek.mobiflow.base.mutiprocess.IProcess");
                String s1 = parcel.readString();
                String s3 = getString(s1);
                parcel1.writeNoException();
                parcel1.writeString(s3);
                return true;

            case 3: 
                parcel.enforceInterface("com.iflytek.mobiflow.base.mutiprocess.IProcess");
                String s2 = parcel.readString();
                long l = parcel.readLong();
                long l1 = getLong(s2, l);
                parcel1.writeNoException();
                parcel1.writeLong(l1);
                return true;

            case 4: 
                parcel.enforceInterface("com.iflytek.mobiflow.base.mutiprocess.IProcess");
                // Code 4 breaks out of the switch instead of returning, so the int call is handled
                // by the lines after it; every other case returns inside the switch.
                break;
            }
            String s4 = parcel.readString();
            int k = parcel.readInt();
            int i1 = getInt(s4, k);
            parcel1.writeNoException();
            parcel1.writeInt(i1);
            return true;
        }

        public Stub()
        {
            // Registers this object under the descriptor so asInterface in the same process finds
            // it.
            attachInterface(this, "com.iflytek.mobiflow.base.mutiprocess.IProcess");
        }


        /**
         * Client side: each getter becomes a transact call with flag 0, so the caller blocks until
         * the reply arrives.
         */
        static class Proxy
            implements IProcess
        {

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public boolean getBoolean(String s, boolean flag)
                throws RemoteException
            {
                Parcel parcel;
                Parcel parcel1;
                boolean flag1;
                parcel = Parcel.obtain();
                parcel1 = Parcel.obtain();
                // Starts as true and is cleared only when the reply int is 0, mirroring the Stub's
                // 1/0 encoding; a reply of 1 returns true.
                flag1 = true;
                try{
								parcel.writeInterfaceToken("com.iflytek.mobiflow.base.mutiprocess.IProcess");
								parcel.writeString(s);
								parcel.writeInt(((flag) ? 1 : 0));
								remote.transact(1, parcel, parcel1, 0);
								// Rethrows an exception the serving side wrote in place of a
								// result; it propagates after the finally block recycles both
								// pooled parcels.
								parcel1.readException();
								int i = parcel1.readInt();
								if(i == 0)
                    flag1 = false;
                } finally{
                    parcel1.recycle();
                    parcel.recycle();
                }
                return flag1;
            }

            @Override
            public String getString(String s)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();

                try{
                    parcel.writeInterfaceToken("com.iflytek.mobiflow.base.mutiprocess.IProcess");
                    parcel.writeString(s);
                    remote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    String s1 = parcel1.readString();
                    return s1;
                } finally{
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getLong(String s, long l)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try{
								parcel.writeInterfaceToken("com.iflytek.mobiflow.base.mutiprocess.IProcess");
								parcel.writeString(s);
								parcel.writeLong(l);
								remote.transact(3, parcel, parcel1, 0);
								parcel1.readException();
								long l1 = parcel1.readLong();
								return l1;
                } finally{
								parcel1.recycle();
								parcel.recycle();
                }
            }

            @Override
            public int getInt(String s, int i)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try{
								parcel.writeInterfaceToken("com.iflytek.mobiflow.base.mutiprocess.IProcess");
								parcel.writeString(s);
								parcel.writeInt(i);
								remote.transact(4, parcel, parcel1, 0);
								parcel1.readException();
								int j = parcel1.readInt();
								return j;
                } finally{
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Binder of the serving process, set once in the constructor and returned by asBinder.
             */
            private IBinder remote;

            Proxy(IBinder ibinder)
            {
                remote = ibinder;
            }
        }
    }

}
