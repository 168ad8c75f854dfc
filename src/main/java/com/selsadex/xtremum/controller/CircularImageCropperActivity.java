/*
 * Launches either the camera or a content picker, depending on the "option" extra, and receives
 * the picture in onActivityResult. It then turns the picture into a centre-cropped, circle-masked
 * bitmap in croppedBitmap, which the preview shows and which enables OK. croppedBitmap is the only
 * state carried across recreation: onSaveInstanceState writes it as PNG bytes, and onCreate
 * decodes them instead of launching a picker again. A missing activity, a non-OK result, missing
 * data and an undecodable image all end in cancel().
 */
package com.selsadex.xtremum.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selsadex.CoreSystemContext;
import com.selsadex.xtremum.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera or picks one from the gallery (extra "option": "Camera" or
 * "Gallery"), crops the centre of it to a circle and shows the result. OK stores the circle as PNG
 * bytes with CoreSystemContext.setCroppedImageByte and returns RESULT_OK; cancel returns
 * RESULT_CANCELED.
 */
public class CircularImageCropperActivity extends Activity implements View.OnClickListener {

	/**
	 * The request code tells onActivityResult how to read the image: the camera result carries a
	 * bitmap in the "data" extra, while the gallery result carries a content URI.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/** Largest side of the returned image, in pixels. */
	private static final int MAX_SIZE = 400;

	private ImageView imgCroppedPreview;
	private Button btnCropDone, btnCropCancel;
	private Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circular_image_cropper);
		imgCroppedPreview = (ImageView) findViewById(R.id.imgCroppedPreview);
		btnCropDone = (Button) findViewById(R.id.btnCropDone);
		btnCropCancel = (Button) findViewById(R.id.btnCropCancel);
		btnCropDone.setOnClickListener(this);
		btnCropCancel.setOnClickListener(this);
		// OK stays disabled until a cropped bitmap exists; onClick also checks croppedBitmap
		// before using it.
		btnCropDone.setEnabled(false);

		// Only the first creation launches a picker; on recreation the saved crop is restored, so
		// the user is not sent to the camera or gallery again.
		if (savedInstanceState == null) {
			String option = getIntent().getStringExtra("option");
			Intent intent;
			int requestCode;
			if ("Camera".equals(option)) {
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				requestCode = REQUEST_CAMERA;
			} else {
				// Any option other than "Camera", including a missing extra, falls back to the
				// gallery picker.
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				requestCode = REQUEST_GALLERY;
			}
			// startActivityForResult throws ActivityNotFoundException when nothing can handle the
			// intent, so the screen cancels instead.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, requestCode);
			} else {
				cancel();
			}
		} else {
			byte[] saved = savedInstanceState.getByteArray("croppedImage");
			if (saved != null) {
				croppedBitmap = BitmapFactory.decodeByteArray(saved, 0, saved.length);
				imgCroppedPreview.setImageBitmap(croppedBitmap);
				// decodeByteArray returns null for unreadable bytes, which leaves OK disabled.
				btnCropDone.setEnabled(croppedBitmap != null);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (croppedBitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless and keeps the transparent corners outside the circle; the quality
			// argument of 100 is ignored for PNG.
			croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			outState.putByteArray("croppedImage", bos.toByteArray());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			cancel();
			return;
		}
		Bitmap picked = null;
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// Without an output URI, the camera returns only a small bitmap in this extra, not a
			// file.
			picked = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			picked = decode(data.getData());
		}
		if (picked == null) {
			cancel();
			return;
		}
		croppedBitmap = cropToCircle(picked);
		imgCroppedPreview.setImageBitmap(croppedBitmap);
		btnCropDone.setEnabled(true);
	}

	/**
	 * Reads the picked image, scaled down by a power of two to about MAX_SIZE.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// The loop doubles inSampleSize while the shorter side at the next size would still be
			// at least MAX_SIZE. For a 3000x2000 image: 2000/2=1000 gives 2, 2000/4=500 gives 4,
			// and 2000/8=250 stops, so the image decodes at about 750x500.
			while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			// A null result makes onActivityResult cancel the screen.
			return null;
		}
	}

	/**
	 * The largest centred circle of the image, at most MAX_SIZE wide, transparent outside it.
	 */
	static Bitmap cropToCircle(Bitmap source) {
		// Example: for a 600x400 source, side is 400, the square starts at x=(600-400)/2=100, y=0,
		// and size 400 needs no scaling. An 800x1000 source is cut at y=100 and scaled from 800
		// down to 400.
		int side = Math.min(source.getWidth(), source.getHeight());
		int size = Math.min(side, MAX_SIZE);
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
				(source.getHeight() - side) / 2, side, side);
		if (size != side) {
			square = Bitmap.createScaledBitmap(square, size, size, true);
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque anti-aliased disc is drawn first; SRC_IN then keeps the image's pixels only
		// where the disc has alpha, so the corners stay transparent and the edge blends. Drawing
		// the bitmap first would leave it unmasked.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(square, 0, 0, paint);
		return output;
	}

	@Override
	public void onClick(View v) {
		if (v == btnCropDone && croppedBitmap != null) {
			// The PNG bytes go to the application object rather than the result intent, so the
			// caller reads them there after RESULT_OK.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			((CoreSystemContext) getApplicationContext()).setCroppedImageByte(bos.toByteArray());
			setResult(RESULT_OK);
			finish();
		} else if (v == btnCropCancel) {
			cancel();
		}
	}

	/**
	 * Every failure path and the cancel button end here, so the caller always receives
	 * RESULT_CANCELED when there is no image.
	 */
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
