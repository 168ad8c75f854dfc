package com.selsadex.controller;

import android.content.Context;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serializable object per key in an app-private file, so a screen can find it again
 * after it was re-created.
 */
public class InternalStorage {

	private static final String TAG = InternalStorage.class.getSimpleName();

	public static void writeObject(Context context, String key, Object object) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			try {
				oos.writeObject(object);
			} finally {
				oos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "writeObject " + key + ": " + e);
		}
	}

	// null when nothing was stored under the key or it cannot be read.
	public static Object readObject(Context context, String key) {
		try {
			ObjectInputStream ois = new ObjectInputStream(context.openFileInput(key));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "readObject " + key + ": " + e);
			return null;
		}
	}
}
