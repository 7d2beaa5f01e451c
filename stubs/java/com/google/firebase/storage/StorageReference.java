// Stand-in for StorageReference (Firebase Storage): a file path under the storage folder; its download URL is a file: URI; upload and delete of the local file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class StorageReference {
    /** Path under the storage folder, without a leading slash */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        String name = trim(child);
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            // Firebase fails with a StorageException of code ERROR_OBJECT_NOT_FOUND here, not a
            // FileNotFoundException.
            return Task.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Task.forResult(Uri.fromFile(file));
    }

    /** Writes the file; the app reads no snapshot from the finished upload */
    public Task<Void> putBytes(byte[] bytes) {
        try {
            File file = file();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return Task.forResult(null);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }

    public Task<Void> delete() {
        if (!file().delete()) {
            return Task.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Task.forResult(null);
    }

    private File file() {
        String root = System.getProperty("storage.dir", new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new File(root, path);
    }

    static String trim(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
