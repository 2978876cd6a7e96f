package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Stand-in for the simple-crop-image library's {@code CropImage} activity (not served by any
 * registry reachable here). It takes the image at {@link #IMAGE_PATH}, shows the crop it will make
 * (the largest centred rectangle of the {@link #ASPECT_X}:{@link #ASPECT_Y} ratio; the whole image
 * without a ratio), and on Save writes that crop back to the same path as JPEG, scaled to
 * {@link #OUTPUT_X} x {@link #OUTPUT_Y} when given (only down, unless {@link #SCALE_UP_IF_NEEDED}),
 * then returns {@code RESULT_OK} with {@link #IMAGE_PATH} set. Cancel, Back or an unreadable image
 * return {@code RESULT_CANCELED}. The rectangle is not dragged by the user here. The caller's
 * {@code "LangLocale"} extra, a language code, sets the language of the two buttons.
 */
public class CropImage extends Activity {

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String ORIENTATION_IN_DEGREES = "orientation_in_degrees";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";
	public static final String SCALE_UP_IF_NEEDED = "scaleUpIfNeeded";
	public static final String RETURN_DATA = "return-data";
	public static final String RETURN_DATA_AS_BITMAP = "data";
	static final String LANG_LOCALE = "LangLocale";

	/** Longest side the image is decoded at, as the library bounds its working bitmap. */
	static final int MAX_DECODE_SIDE = 1024;

	private String imagePath;
	private Bitmap source;
	private Rect cropRect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null && extras.getString(LANG_LOCALE) != null) {
			applyLanguage(extras.getString(LANG_LOCALE));
		}
		imagePath = extras == null ? null : extras.getString(IMAGE_PATH);
		source = imagePath == null ? null : decode(imagePath);
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropRect = cropRectFor(source.getWidth(), source.getHeight(),
				extras.getInt(ASPECT_X, 0), extras.getInt(ASPECT_Y, 0));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setImageBitmap(Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height()));
		root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	private void applyLanguage(String language) {
		Configuration config = new Configuration(getResources().getConfiguration());
		config.locale = new Locale(language);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	private static Bitmap decode(String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		while (bounds.outWidth / sample > MAX_DECODE_SIDE || bounds.outHeight / sample > MAX_DECODE_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The largest rectangle of the given ratio centred in a width x height image. */
	static Rect cropRectFor(int width, int height, int aspectX, int aspectY) {
		if (aspectX <= 0 || aspectY <= 0) {
			return new Rect(0, 0, width, height);
		}
		int w = width;
		int h = (int) ((long) width * aspectY / aspectX);
		if (h > height) {
			h = height;
			w = (int) ((long) height * aspectX / aspectY);
		}
		w = Math.max(1, w);
		h = Math.max(1, h);
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	/** Crops, scales to the requested output and writes the result over the image path. */
	void onSaveClicked() {
		Bundle extras = getIntent().getExtras();
		Bitmap cropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		int outputX = extras.getInt(OUTPUT_X, 0);
		int outputY = extras.getInt(OUTPUT_Y, 0);
		if (outputX > 0 && outputY > 0) {
			boolean scaleUp = extras.getBoolean(SCALE_UP_IF_NEEDED, false);
			if (scaleUp || (cropped.getWidth() > outputX || cropped.getHeight() > outputY)) {
				cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
			}
		}
		Intent result = new Intent();
		if (extras.getBoolean(RETURN_DATA, false)) {
			result.putExtra(RETURN_DATA_AS_BITMAP, cropped);
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(imagePath);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		result.putExtra(IMAGE_PATH, imagePath);
		setResult(RESULT_OK, result);
		finish();
	}
}
