// Stand-in for Firebase Storage's StorageReference: a path inside a bucket folder of the local
// storage directory (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /** pathString may hold several segments. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(bucket, joined.toString());
    }

    /** Copies the file at once; the task fails if it cannot be read or written. */
    public UploadTask putFile(Uri uri) {
        File target = file();
        try {
            target.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(null);
        } catch (IOException e) {
            return new UploadTask(e);
        }
    }

    /** The stored copy's file Uri; fails when nothing was stored here. */
    public Task<Uri> getDownloadUrl() {
        File stored = file();
        if (!stored.isFile()) {
            return Tasks.forException(new Exception("No object at gs://" + bucket + "/" + path));
        }
        return Tasks.forResult(Uri.fromFile(stored.getAbsoluteFile()));
    }

    private File file() {
        File root = new File(System.getProperty("firebase.storage.dir", "target/firebase-storage"));
        return new File(new File(root, bucket), path);
    }
}
