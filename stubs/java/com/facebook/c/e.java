// Stand-in for CallbackManagerImpl (Facebook SDK, ProGuard name): no activity result belongs to the stand-in login.
package com.facebook.c;

import android.content.Intent;

public class e implements com.facebook.f {

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
