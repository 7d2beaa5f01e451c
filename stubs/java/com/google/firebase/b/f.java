// Stand-in for StorageReference (Firebase Storage, ProGuard name): a file path under the storage folder; its download URL is a file: URI.
package com.google.firebase.b;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;

public class f {
    /** Path under the storage folder, without a leading slash */
    protected final String path;

    protected f(String path) {
        this.path = path;
    }

    /** child */
    public StorageReference a(String child) {
        String name = trim(child);
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** getDownloadUrl */
    public Task<Uri> b() {
        File file = file();
        if (!file.isFile()) {
            return Task.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Task.forResult(Uri.fromFile(file));
    }

    protected File file() {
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
