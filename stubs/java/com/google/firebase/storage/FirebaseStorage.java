// Stand-in for FirebaseStorage (Firebase Storage): files in a local folder (system property storage.dir, default firebase-storage under java.io.tmpdir).
package com.google.firebase.storage;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    /** A gs://bucket/path URL; the one local folder serves every bucket */
    public StorageReference getReferenceFromUrl(String url) {
        return getReference(url);
    }

    /** A plain path, or a gs://bucket/path URL */
    public StorageReference getReference(String location) {
        String path = location;
        if (path.startsWith("gs://")) {
            int slash = path.indexOf('/', "gs://".length());
            path = slash < 0 ? "" : path.substring(slash + 1);
        }
        return new StorageReference(StorageReference.trim(path));
    }
}
