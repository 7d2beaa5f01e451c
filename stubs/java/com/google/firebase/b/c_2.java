// Stand-in for FirebaseStorage (Firebase Storage, ProGuard name): files in a local folder (system property storage.dir, default firebase-storage under java.io.tmpdir).
package com.google.firebase.b;

import com.google.firebase.storage.StorageReference;

public class c_2 {

    /** getInstance */
    public static c_2 a() {
        return new c_2();
    }

    /** getReferenceFromUrl / getReference: a gs://bucket/path URL or a plain path; the one local folder serves every bucket */
    public StorageReference a(String location) {
        String path = location;
        if (path.startsWith("gs://")) {
            int slash = path.indexOf('/', "gs://".length());
            path = slash < 0 ? "" : path.substring(slash + 1);
        }
        return new StorageReference(f.trim(path));
    }
}
