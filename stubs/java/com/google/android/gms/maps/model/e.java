// Stand-in for RuntimeRemoteException (Google Maps, ProGuard name): a RemoteException rethrown unchecked.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

public class e extends RuntimeException {

    public e(RemoteException cause) {
        super(cause);
    }
}
