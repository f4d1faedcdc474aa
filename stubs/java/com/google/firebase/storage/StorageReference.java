// Stand-in for com.google.firebase.storage.StorageReference (firebase-storage, not served here): an
// object path in the bucket folder. getDownloadUrl gives the file's URI, or fails with
// StorageException when no such object exists, as the SDK does; the task completes on the main
// looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class StorageReference {

    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return new StorageReference(bucket, joined.toString());
    }

    public Task<Uri> getDownloadUrl() {
        File object = new File(bucket, path);
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (object.isFile()) {
                // Gives a file URI to a local file, unlike Firebase, whose download URL is an
                // https link.
                source.setResult(Uri.fromFile(object.getAbsoluteFile()));
            } else {
                source.setException(new StorageException("Object does not exist at location: " + path));
            }
        });
        return source.getTask();
    }
}
