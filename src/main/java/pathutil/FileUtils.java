package pathutil;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

/** The filesystem path behind a picked Uri. */
public class FileUtils {

    /**
     * The path of a file:// Uri, a document Uri or a content Uri with a "_data" column; null for
     * a null Uri or when the path cannot be told. The file need not exist.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            return UriPathHelper.getDocumentPath(context, uri);
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return UriPathHelper.getMediaPath(context, uri);
        }
        return null;
    }
}
