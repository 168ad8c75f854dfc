package com.selsadex.controller.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.selsadex.model.CallServer;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches a photo from the server on a worker thread: the request JSON is URL-encoded and appended
 * to the URL (which ends in "<method>="). The listener gets the raw bytes (null when there are none)
 * on the worker thread, with the tag it was given. When the view was given another request in the
 * meantime (a recycled list row), the older result is dropped.
 */
public class ImageLoaderM {

	public interface ImageLoaderListener {
		void imageLoaded(ImageView imageView, byte[] imageBytes, Object tag);
	}

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final CallServer callServer;
	private final Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ImageLoaderListener listener;

	public ImageLoaderM(Context context) {
		callServer = CallServer.getCallServerInstance(context.getApplicationContext());
	}

	public void setImageLoaderListener(ImageLoaderListener listener) {
		this.listener = listener;
	}

	public void displayImage(String url, final ImageView imageView, JSONObject request, final Object tag) {
		final String fullUrl;
		try {
			fullUrl = request == null ? url : url + URLEncoder.encode(request.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		pendingViews.put(imageView, fullUrl);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] imageBytes = callServer.downloadImage(fullUrl);
				if (imageBytes != null && imageBytes.length == 0)
					imageBytes = null;
				synchronized (pendingViews) {
					if (!fullUrl.equals(pendingViews.get(imageView)))
						return;
					pendingViews.remove(imageView);
				}
				if (listener != null)
					listener.imageLoaded(imageView, imageBytes, tag);
			}
		});
	}
}
