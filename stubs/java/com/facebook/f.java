// Stand-in for CallbackManager (Facebook SDK, ProGuard name): hands activity results to the login; the stand-in login needs none.
package com.facebook;

import android.content.Intent;

public interface f {
    /** onActivityResult */
    boolean a(int requestCode, int resultCode, Intent data);
}
