/*
 * Maps document IDs of the form "primary:<relative path>" onto files under the external storage
 * directory and answers document-tree calls from those files. query either lists a directory's
 * children or describes a single document; call creates or deletes; openFile opens the file
 * itself. Child IDs are the parent ID plus "/" and the name, so every ID stays a path relative to
 * the storage root.
 */
package launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The phone's external storage documents provider, which Robolectric lacks: serves the shadowed
 * Environment.getExternalStorageDirectory() as the "primary" volume, so that the document-tree
 * calls a screen makes on content://com.android.externalstorage.documents reach the files there
 * (query, create, delete, open).
 */
public class ExternalStorageDocuments extends ContentProvider {

    public static void register() {
        // file() reads the storage directory on each call, so registering before or after it is
        // set gives the same result.
        Robolectric.setupContentProvider(ExternalStorageDocuments.class, "com.android.externalstorage.documents");
    }

    private static File file(String documentId) {
        // The first eight characters ("primary:") are dropped whatever they are; for example
        // "primary:Android/data" becomes <root>/Android/data.
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String documentId = DocumentsContract.getDocumentId(uri);
        // Columns follow the caller's projection; RowBuilder.add ignores any column not in it.
        MatrixCursor cursor = new MatrixCursor(projection);
        // A URI ending in "children" asks for a directory listing; any other URI asks about the
        // document itself.
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file(documentId).listFiles();
            // listFiles gives null for a missing path or a plain file, which yields an empty
            // cursor.
            for (File child : children == null ? new File[0] : children) {
                addRow(cursor, documentId + "/" + child.getName(), child);
            }
        } else if (file(documentId).exists()) {
            addRow(cursor, documentId, file(documentId));
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, documentId);
        row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
        row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
        // Every document advertises delete and write; only directories also advertise create.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE
                | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0));
        row.add(Document.COLUMN_SIZE, file.length());
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // For create this URI is the parent directory; for delete it is the document to remove.
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String documentId = DocumentsContract.getDocumentId(uri);
        Bundle out = new Bundle();
        if (DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            File file = new File(file(documentId), name);
            try {
                // The requested MIME type decides between a directory and an empty file.
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? file.mkdir() : file.createNewFile();
                // If the name already exists, nothing is made and the returned bundle carries no
                // URI.
                if (made) {
                    out.putParcelable(DocumentsContract.EXTRA_URI,
                            DocumentsContract.buildDocumentUriUsingTree(uri, documentId + "/" + name));
                }
            } catch (IOException e) {
                // call cannot throw a checked exception, so the IOException is wrapped.
                throw new IllegalStateException(e);
            }
        } else if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method)) {
            delete(file(documentId));
        }
        return out;
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Modes such as "r" or "rw" are parsed; a missing file opened for reading throws
        // FileNotFoundException.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Only the document paths above do real work; these plain provider operations return null
        // or zero.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
