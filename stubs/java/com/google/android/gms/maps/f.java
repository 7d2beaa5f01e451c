// Stand-in for UiSettings (Google Maps, ProGuard name): the map's controls.
package com.google.android.gms.maps;

import android.os.RemoteException;

public class f {
    /** The settings' delegate */
    public final Delegate a = new Delegate();

    public static class Delegate {
        public boolean controlsEnabled;

        public void a() throws RemoteException {
            controlsEnabled = true;
        }
    }
}
