// Stand-in for StorageReference (Firebase Storage): the ProGuard-named reference under its real names, with upload and delete of the local file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.b.f;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class StorageReference extends f {

    public StorageReference(String path) {
        super(path);
    }

    public Task<Uri> getDownloadUrl() {
        return b();
    }

    /** putBytes: writes the file; the app reads no snapshot from the finished upload */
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
}
