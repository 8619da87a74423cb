package ro.dornevik.main.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies picked or captured images into the app's own folders, so uploads read a plain file that
 * stays available whatever happens to the source.
 */
public class FileUtils {

    /**
     * The file system path behind uri. A file uri gives its own path; any other uri is copied
     * into the cache first and the copy's path is returned; null when it can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try {
            return copyToCache(context, uri).getPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFilePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * A file uri for uri: file uris are kept, others are copied into the cache.
     */
    public static Uri resolveFileUri(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri;
        }
        return copyToCache(context, uri);
    }

    public static Uri copyToCache(Context context, Uri uri) throws IOException {
        return copyInto(context, uri, context.getCacheDir());
    }

    public static Uri copyToFiles(Context context, Uri uri) throws IOException {
        return copyInto(context, uri, context.getFilesDir());
    }

    /**
     * Into the app's folder on external storage, or its internal files when there is none.
     */
    public static Uri copyToStorage(Context context, Uri uri) throws IOException {
        File dir = context.getExternalFilesDir(null);
        return copyInto(context, uri, dir != null ? dir : context.getFilesDir());
    }

    // The copy keeps the source's last path segment as its name, so saved images named by their
    // id keep that name; copying a file onto itself returns it unchanged.
    private static Uri copyInto(Context context, Uri uri, File dir) throws IOException {
        String name = uri.getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "file_" + System.currentTimeMillis();
        }
        File target = new File(dir, name);
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && target.getAbsolutePath().equals(new File(uri.getPath()).getAbsolutePath())) {
            return uri;
        }
        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            OutputStream output = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
        return Uri.fromFile(target);
    }
}
