package pathutil;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Filesystem paths behind content Uris: the "_data" column of a media row, or the folder a
 * document id names. Each returns null when the Uri does not tell the path.
 */
public class UriPathHelper {

    /** The "_data" column of the row at uri, e.g. content://media/external/images/media/12. */
    public static String getMediaPath(Context context, Uri uri) {
        return queryData(context, uri, null, null);
    }

    /**
     * The path of a document Uri from the external-storage, media or downloads provider:
     * "primary:Download/a.bin" is Download/a.bin under the external storage folder, another
     * volume "1234-ABCD:a.bin" is /storage/1234-ABCD/a.bin, "image:12" is media row 12, and
     * "raw:/path" or a download id is that download's file.
     */
    public static String getDocumentPath(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }
        String id = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        int colon = id.indexOf(':');
        String type = colon < 0 ? id : id.substring(0, colon);
        String rest = colon < 0 ? "" : id.substring(colon + 1);
        if ("com.android.externalstorage.documents".equals(authority)) {
            if (colon < 0) {
                return null;
            }
            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + "/" + rest;
            }
            return "/storage/" + type + "/" + rest;
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            Uri table;
            if ("image".equals(type)) {
                table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                table = MediaStore.Files.getContentUri("external");
            }
            return queryData(context, table, "_id=?", new String[]{rest});
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            if ("raw".equals(type)) {
                return rest;
            }
            try {
                Uri download = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                return queryData(context, download, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // No such provider or column, or no permission to read it.
        }
        return null;
    }
}
