package com.selsadex.controller.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.selsadex.model.CallServer;
import com.selsadex.model.Recognition;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads an image from a plain URL on a worker thread and shows it in the view, unless the view
 * was given another URL in the meantime. A news item (Recognition) keeps the bytes, so its list row
 * shows them next time without a download.
 */
public class ImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final CallServer callServer;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		callServer = CallServer.getCallServerInstance(context.getApplicationContext());
	}

	public void displayImage(final String url, final ImageView imageView, final Object item) {
		pendingViews.put(imageView, url);
		imageView.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final byte[] imageBytes = callServer.downloadImage(url);
				final Bitmap bitmap = imageBytes == null ? null
						: BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(pendingViews.get(imageView)))
							return;
						pendingViews.remove(imageView);
						if (bitmap != null && item instanceof Recognition)
							((Recognition) item).setImageByte(imageBytes);
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
