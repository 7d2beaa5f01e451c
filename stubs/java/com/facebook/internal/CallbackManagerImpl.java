// Stand-in for CallbackManagerImpl (Facebook SDK): no activity result belongs to the stand-in login.
package com.facebook.internal;

import android.content.Intent;

public class CallbackManagerImpl implements com.facebook.CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
