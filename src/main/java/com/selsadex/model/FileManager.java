/*
 * Keeps a single shared app folder and works on files by bare name inside it: it stores bytes,
 * checks, deletes and renames files, and opens a file with an outside viewer. It also reads picked
 * content into memory, and tries to map a content URI back to a filesystem path through
 * DocumentsContract and the "_data" column. Callers get the instance through
 * getFileManagerInstance. Each call to it swaps in the activity used for opening and reading, so
 * those calls act through whichever activity asked last.
 */
package com.selsadex.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app folder where downloaded and attached files are kept, and the helpers to store, open,
 * rename and delete them and to read picked content.
 */
public class FileManager {

	private static final String TAG = FileManager.class.getSimpleName();
	private static FileManager fileManager;

	private Activity activity;
	private File appFolder;

	private FileManager(Activity activity) {
		// getExternalFilesDir returns null when shared storage is not available, and the internal
		// files dir is used then. The choice is made once, when the single instance is built.
		File dir = activity.getApplicationContext().getExternalFilesDir(null);
		if (dir == null)
			dir = activity.getApplicationContext().getFilesDir();
		appFolder = dir;
		appFolder.mkdirs();
	}

	// The instance opens files through the activity that asked last.
	public static synchronized FileManager getFileManagerInstance(Activity activity) {
		if (fileManager == null)
			fileManager = new FileManager(activity);
		fileManager.activity = activity;
		return fileManager;
	}

	// Folder path without a trailing "/".
	public String getFileBasePath() {
		return appFolder.getAbsolutePath();
	}

	public void addFileInAppFolder(String fileName, byte[] data) {
		try {
			FileOutputStream out = new FileOutputStream(new File(appFolder, fileName));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "addFileInAppFolder " + fileName + ": " + e);
			// A failed write removes the partial file, so isFileExist does not later report a
			// truncated copy as stored.
			new File(appFolder, fileName).delete();
		}
	}

	public boolean isFileExist(String fileName) {
		return new File(appFolder, fileName).exists();
	}

	public void deleteFileFromAppFolder(String fileName) {
		new File(appFolder, fileName).delete();
	}

	public void renameFile(String oldFileName, String newFileName) {
		new File(appFolder, oldFileName).renameTo(new File(appFolder, newFileName));
	}

	/**
	 * Opens the stored file with a viewer for its extension. false when the file is not stored, so
	 * the caller downloads it.
	 */
	public boolean showFile(String fileName) {
		File file = new File(appFolder, fileName);
		if (!file.exists())
			return false;
		// The extension is lower-cased before lookup, so "scan.PDF" and "scan.pdf" get the same
		// type.
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(fileName).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType != null ? mimeType : "*/*");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No application found to open " + fileName, Toast.LENGTH_SHORT).show();
		}
		// Returns true also when no viewer was found, since the file is stored; only a missing
		// file yields false.
		return true;
	}

	// Extension without the dot; "" when there is none.
	public String getFileExtension(String path) {
		if (path == null)
			return "";
		// getName drops the directories first, so a dot in a folder name is ignored and
		// "/a.b/file" gives "". lastIndexOf makes "scan.v2.pdf" give "pdf".
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	// Base name without the extension.
	public String getFileNameFromPath(String path) {
		if (path == null)
			return "";
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// For example, "scan.v2.pdf" gives "scan.v2", and ".hidden" gives "" because its only dot
		// is at index 0.
		return dot < 0 ? name : name.substring(0, dot);
	}

	public byte[] getFileBytes(Uri uri) {
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole content is copied into memory in 8 KB chunks. Any failure, whether
				// opening or reading, is logged and yields null.
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getFileBytes " + uri + ": " + e);
			return null;
		}
	}

	/**
	 * File path of a picked content URI (media store, external storage document or a provider with
	 * a "_data" column); null when it has none.
	 */
	public String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids look like "kind:rest", so "image:42" splits to ["image", "42"]. Only
			// split[1] is used later, so any text after a second colon is dropped.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority) && split.length > 1
					&& "primary".equalsIgnoreCase(split[0])) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			// Download document ids must be numbers here. Any other id returns null without trying
			// the "_data" fallback below.
			if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(DocumentsContract.getDocumentId(uri)));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				// The kind before the colon picks the media table, and split[1] is matched as its
				// _id: "video:7" queries the video table for _id 7.
				Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Files.getContentUri("external");
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		}
		// Non-document URIs are asked for "_data" directly, and so are document URIs whose
		// authority or id shape matched no branch above.
		return getDataColumn(context, uri, null, null);
	}

	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, selectionArgs, null);
			// An empty result, a missing provider, or a provider without a "_data" column
			// (getColumnIndexOrThrow throws) all end in null.
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		} catch (Exception e) {
			Log.e(TAG, "getPath " + uri + ": " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
