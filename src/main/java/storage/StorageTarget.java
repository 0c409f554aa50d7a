package storage;

import android.net.Uri;

/**
 * A file in another app's Android/data folder, as StorageFileHelper reaches it: path is
 * "package/relative path"; uri is its document when the document tree is used, null when the
 * Shizuku shell copies it.
 */
public class StorageTarget {
    public String path;
    public Uri uri;
}
