// Stand-in for UiSettings (Google Maps): the map's controls; the plain map view has none to turn on.
package com.google.android.gms.maps;

import android.os.RemoteException;

public class UiSettings {
    /** The settings' delegate */
    public final Delegate a = new Delegate();

    public static class Delegate {
        public void a() throws RemoteException {
        }
    }
}
