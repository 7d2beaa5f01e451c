// Stand-in for Fabric (Fabric, ProGuard name): starting the kits does nothing here.
package a.a.a.a;

import android.content.Context;

public class c_2 {

    /** with */
    public static void a(Context context, com.a.a.a_2... kits) {
    }
}
