/*
 * 设备管理（MDM）服务的 AIDL 接口，按 aidl 生成的形式写出：
 * interface ApiInterface { String getUuid(String packName, String appKey); }
 */
package android.justsy.aidl.api;

/**
 * Binder interface with a single remote call; a service implements it by extending Stub, and a
 * client turns the service's IBinder into an ApiInterface with Stub.asInterface.
 */
public interface ApiInterface extends android.os.IInterface {

    String getUuid(String packName, String appKey) throws android.os.RemoteException;

    /** 服务端继承 Stub；客户端用 asInterface 拿到代理 */
    abstract class Stub extends android.os.Binder implements ApiInterface {
        /**
         * Both ends must use this exact string: the Proxy writes it as the interface token and
         * onTransact checks it with enforceInterface, so a mismatch makes every call fail.
         */
        private static final String DESCRIPTOR = "android.justsy.aidl.api.ApiInterface";
        /**
         * Proxy and Stub must agree on this code; onTransact dispatches getUuid only on this
         * value.
         */
        static final int TRANSACTION_getUuid = android.os.IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ApiInterface asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Inside the same process this yields the Stub itself, so calls become plain Java
            // calls; otherwise the binder is wrapped in a Proxy that parcels each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ApiInterface) {
                return (ApiInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            if (code == TRANSACTION_getUuid) {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order the Proxy wrote them, packName first and then
                // appKey.
                String result = getUuid(data.readString(), data.readString());
                // The no-exception header must come before the result, because the Proxy calls
                // readException before readString.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // Answers the framework's descriptor query with DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ApiInterface {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getUuid(String packName, String appKey) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packName);
                    data.writeString(appKey);
                    // Flags 0 makes this a synchronous call that blocks until the service replies.
                    mRemote.transact(TRANSACTION_getUuid, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycling both parcels in finally returns them to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
