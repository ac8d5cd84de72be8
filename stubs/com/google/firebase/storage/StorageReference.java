// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage): StorageReference.
// Written from the app's calls; not the library's code. An upload writes its bytes to the file
// <java.io.tmpdir>/firebase-storage/<path> and its download URL is that file's file: Uri.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    // path may hold several segments separated by '/'.
    public StorageReference child(String path) {
        StringBuilder result = new StringBuilder(mPath);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.append(result.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(result.toString());
    }

    // Reads a file: Uri (or a bare path) directly, other Uris through the application's ContentResolver.
    public UploadTask putFile(Uri uri) {
        try {
            return putBytes(read(uri));
        } catch (Exception e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        File file = new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"), mPath);
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(file))));
        } catch (Exception e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    private static byte[] read(Uri uri) throws Exception {
        InputStream in;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            in = new FileInputStream(uri.getPath());
        } else {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            in = application.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
