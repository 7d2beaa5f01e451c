// Stand-in for CallbackManager (Facebook SDK): hands activity results to the login; the stand-in login needs none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
