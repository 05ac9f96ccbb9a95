package se.lornedor.give.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import se.lornedor.give.R;
import se.lornedor.give.SettingActivity;

/**
 * Shared helpers: the options menu of every screen, toasts and the bitmaps of rows, avatars and
 * drags.
 */
public class ContactFetchController {

	private static final int ROW_SIZE = 100;

	// Up finishes the screen; Settings opens SettingActivity.
	public static void optionItemSelected(Activity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				activity.finish();
				break;
			case R.id.action_settings:
				activity.startActivity(new Intent(activity, SettingActivity.class));
				break;
		}
	}

	// Returned unshown; the caller calls show().
	public static Toast customeTost(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	// Null for an empty url or when the image cannot be had.
	public static Bitmap getBitmapFromUrl(String src) {
		if (src == null || src.isEmpty()) {
			return null;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// Scaled down to fit ROW_SIZE px, keeping the aspect ratio; smaller images are kept as they are.
	public static Bitmap CompressImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min(1f, (float) ROW_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	// A circle of the bitmap's smaller side, cut from its centre.
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	// The photo behind a contact's photo URI, or null.
	public static Bitmap getContactPhoto(Context context, String uri) {
		if (uri == null || uri.isEmpty()) {
			return null;
		}
		try {
			InputStream input = context.getContentResolver().openInputStream(Uri.parse(uri));
			if (input == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// A half-transparent copy, drawn under the finger while a product is dragged.
	public static Bitmap getDragableBimap(Context context, Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAlpha(160);
		new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
