/*
 * Static helpers: getPath maps a picked image's Uri to a file path by its kind (a storage-provider
 * document, a media-provider document, any other content Uri, or a file Uri), reads the _data
 * column through the content resolver where needed, and returns null for anything it cannot map;
 * getapppath gives the app's external Pictures folder after making sure it exists.
 */
package com.ixsazo.wallpaperpokemongo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the Uri of a picked image into a file path, and names the folder for camera photos.
 */
public class ImageFilePath {

	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:rest, for example image:42 or primary:DCIM/a.jpg.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// Only the primary volume is mapped; a document on any other volume falls through
				// to the null below.
				if ("primary".equalsIgnoreCase(split[0]))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())
					&& "image".equals(split[0])) {
				// For the id image:42 this reads _data from the row whose _ID is 42 in the
				// external images table.
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
			return null;
		}
		// Any other content Uri is queried as it stands, with no selection.
		if ("content".equalsIgnoreCase(uri.getScheme()))
			return getDataColumn(context, uri, null, null);
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		if (cursor == null)
			return null;
		try {
			int column = cursor.getColumnIndex(projection[0]);
			// Returns null when the provider has no _data column or no rows; only the first row is
			// read.
			return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}

	public static File getapppath(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Creates the folder when it is missing, so a camera app can write its photo there.
		dir.mkdirs();
		return dir;
	}
}
