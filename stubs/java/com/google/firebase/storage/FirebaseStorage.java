// Stand-in for FirebaseStorage (Firebase Storage): the ProGuard-named storage under its real method name.
package com.google.firebase.storage;

import com.google.firebase.b.c_2;

public class FirebaseStorage extends c_2 {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }
}
