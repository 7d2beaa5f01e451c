// Stand-in for StorageReference (Firebase Storage): the ProGuard-named reference under its real names, with upload and delete of the local file.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.b.f;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference extends f {

    public StorageReference(String path) {
        super(path);
    }

    public StorageReference child(String child) {
        return a(child);
    }

    public Task<Uri> getDownloadUrl() {
        return b();
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            File file = file();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask(new UploadTask.TaskSnapshot(Uri.fromFile(file)), null);
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }

    /** Reads a file: or content: URI through the app's content resolver */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            return putBytes(in.readAllBytes());
        } catch (Exception e) {
            return new UploadTask(null, e);
        }
    }

    public Task<Void> delete() {
        if (!file().delete()) {
            return Task.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Task.forResult(null);
    }
}
