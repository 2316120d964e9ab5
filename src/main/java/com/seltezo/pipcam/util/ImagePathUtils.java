package com.seltezo.pipcam.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ImagePathUtils {
    /**
     * Resolves a file path for an image Uri, looking document Uris up in the media store.
     *
     * @param context
     * @param uri
     * @return
     */
    @SuppressLint("NewApi")
    public static String getRealPath(Context context, Uri uri) {
        String filePath = "";
        // Only document Uris go through the media store lookup. Any other Uri returns its path
        // part unchanged.
        if (DocumentsContract.isDocumentUri(context, uri)) {

            // Will return "image:x*"
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String[] splits = wholeID.split(":");
            // An id without exactly one colon leaves the result as the empty string.
            if (splits.length == 2) {
                String id = splits[1];

                String[] column = { MediaStore.Images.Media.DATA };

                // where id is equal to
                String sel = MediaStore.Images.Media._ID + "=?";

                Cursor cursor = context.getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[] { id }, null);

                int columnIndex = cursor.getColumnIndex(column[0]);

                // When no row matches the id, the result stays the empty string.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            filePath = uri.getPath();
        }
        return filePath;
    }

    @SuppressLint("NewApi")
    public static String getDataColumnPath(Context context, Uri uri) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        // The finally block closes the cursor on every path, including when the "_data" column is
        // missing and getColumnIndexOrThrow throws.
        try {
            cursor = context.getContentResolver().query(uri, projection, null,
                    null, null);
            if (cursor == null) {
                // A null cursor falls back to the Uri's own path.
                return uri.getPath();
            }
            final int columnIndex = cursor.getColumnIndexOrThrow(column);
            // An empty result falls back to the Uri's own path too.
            return cursor.moveToFirst() ? cursor.getString(columnIndex) : uri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
