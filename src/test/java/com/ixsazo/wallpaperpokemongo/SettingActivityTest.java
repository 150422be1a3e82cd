/*
 * Robolectric tests of the settings screen and of ImageFilePath.getPath: they open
 * SettingActivity, act on its views, its photo dialog and its activity results, and check what
 * lands in the MyPref preferences (bakeimage, radio, bubbleimage) and what the image views show.
 * Images are compared by the colour of a centre pixel, which works because the test bitmaps are
 * solid colours and native graphics mode gives real pixels. ImageProvider stands in for a media
 * content provider, so that path lookups and the camera flow have rows to read.
 * DemoWallpaperServiceTest reuses the static helpers.
 */
package com.ixsazo.wallpaperpokemongo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

	/**
	 * This is the same preferences file the app reads, so tests can seed it and inspect it
	 * directly.
	 */
	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/**
	 * Quality 100 with PNG; PNG is lossless and ignores the quality value, so decoded pixels match
	 * exactly.
	 */
	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The image is 40 by 30 and a solid colour, so a stored size of 200 or 170 shows that the app
	 * rescaled it.
	 */
	static File writePng(File file, int color) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(png(solid(color, 40, 30)));
		}
		return file;
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Integer division: for a 40 by 30 bitmap this reads pixel (20, 15).
	 */
	static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/**
	 * Identifies a drawable by the colour at its centre, which is enough to tell the test's
	 * backgrounds apart.
	 */
	static int drawableColour(int resid) {
		return centre(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resid));
	}

	/** Stores a photo as the settings screen does: a PNG, Base64, under "bubbleimage". */
	static void storeBubble(int color, int size) {
		pref().edit().putString("bubbleimage", Base64.encodeToString(png(solid(color, size, size)), Base64.DEFAULT)).commit();
	}

	static Bitmap storedBubble() {
		byte[] b = Base64.decode(pref().getString("bubbleimage", ""), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/**
	 * Checks the size and colour of the stored PNG, and the colour of the bitmap shown in
	 * galleryimg.
	 */
	static void assertPhotoStoredAndShown(SettingActivity activity, int size, int color) {
		Bitmap stored = storedBubble();
		assertEquals(size, stored.getWidth());
		assertEquals(size, stored.getHeight());
		assertEquals(color, centre(stored));
		assertEquals(color, centre(shown(activity.galleryimg)));
	}

	static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Taps addpic, then picks an item of the newest dialog; the tests use 0 for camera, 1 for
	 * gallery, 2 for set default and 3 for cancel.
	 */
	static AlertDialog choosePhoto(SettingActivity activity, int option) {
		activity.addpic.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(option);
		return dialog;
	}

	@Test
	public void opensWithStoredChoices() {
		pref().edit().putInt("bakeimage", R.drawable.livewallpaper4).putInt("radio", 2).commit();
		storeBubble(Color.RED, 20);
		SettingActivity activity = open();

		// Stored choices are restored on open: livewallpaper4 in bakimg, the red photo in
		// galleryimg and speed index 2 on r3.
		assertEquals(drawableColour(R.drawable.livewallpaper4), centre(shown(activity.bakimg)));
		assertEquals(Color.RED, centre(shown(activity.galleryimg)));
		assertTrue(activity.r3.isChecked());
		assertFalse(activity.r1.isChecked());
	}

	@Test
	public void opensWithDefaultsWhenNothingIsStored() {
		SettingActivity activity = open();

		// With empty preferences the screen falls back to livewallpaper1, the a3 drawable and r1.
		assertEquals(drawableColour(R.drawable.livewallpaper1), centre(shown(activity.bakimg)));
		assertEquals(drawableColour(R.drawable.a3), centre(shown(activity.galleryimg)));
		assertTrue(activity.r1.isChecked());
	}

	@Test
	public void tappingAGridTileStoresAndShowsThatBackground() {
		SettingActivity activity = open();
		ExpandableHeightGridView grid = activity.findViewById(R.id.gcGridViewServices);
		// Nine tiles in three rows of equal height.
		assertEquals(9, grid.getAdapter().getCount());
		// Expanded, the grid is as tall as its three rows of tiles, though it stands in a ScrollView.
		assertEquals(3 * grid.getChildAt(0).getHeight(), grid.getHeight());

		// A fresh tile from the adapter is clicked directly; position 2 stands for livewallpaper3.
		grid.getAdapter().getView(2, null, grid).performClick();

		assertEquals(R.drawable.livewallpaper3, pref().getInt("bakeimage", 0));
		assertEquals(drawableColour(R.drawable.livewallpaper3), centre(shown(activity.bakimg)));
	}

	@Test
	public void checkingASpeedStoresItsIndex() {
		SettingActivity activity = open();
		// Each button is clicked in turn and its index read back: r1 stores 0, r2 stores 1 and r3
		// stores 2.
		RadioButton[] buttons = { activity.r2, activity.r3, activity.r1 };
		int[] stored = { 1, 2, 0 };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			assertEquals(stored[i], pref().getInt("radio", -1));
		}
	}

	@Test
	public void galleryPickStoresThePhotoAndACancelledPickChangesNothing() throws Exception {
		SettingActivity activity = open();
		choosePhoto(activity, 1);
		// The gallery option starts a chooser that wraps an ACTION_GET_CONTENT intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		Intent picked = new Intent().setData(Uri.fromFile(writePng(new File(activity.getCacheDir(), "p.png"), Color.GREEN)));
		// A cancelled result leaves bubbleimage unset, even though the intent carries a picture.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, picked);
		assertEquals("", pref().getString("bubbleimage", ""));

		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
		// The 40 by 30 pick is stored and shown as a 200 by 200 image.
		assertPhotoStoredAndShown(activity, 200, Color.GREEN);

		// A pick that is no image keeps the stored photo.
		File text = new File(activity.getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("notes".getBytes());
		}
		// A file that does not decode as an image must leave the earlier photo in place.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertPhotoStoredAndShown(activity, 200, Color.GREEN);
	}

	@Test
	public void cameraPhotoIsStoredFromTheOutputFile() throws Exception {
		// Registering the provider under the media authority sends any query or call the app makes
		// to that authority to ImageProvider.
		Robolectric.buildContentProvider(ImageProvider.class).create(MediaStore.AUTHORITY);
		SettingActivity activity = open();
		choosePhoto(activity, 0);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent names an output file in the app's Pictures folder; the test writes
		// the photo there itself and returns no data, so the app must read the file.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertEquals(ImageFilePath.getapppath(activity), photo.getParentFile());

		writePng(photo, Color.BLUE);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

		// The camera photo is stored at 170 by 170.
		assertPhotoStoredAndShown(activity, 170, Color.BLUE);
	}

	@Test
	public void setDefaultClearsThePhotoAndCancelOnlyCloses() {
		storeBubble(Color.RED, 20);
		SettingActivity activity = open();

		// Cancel closes the dialog and keeps the stored red photo; set default then stores an
		// empty string and shows a3 again.
		AlertDialog cancel = choosePhoto(activity, 3);
		assertFalse(cancel.isShowing());
		assertEquals(Color.RED, centre(storedBubble()));

		choosePhoto(activity, 2);
		assertEquals("", pref().getString("bubbleimage", null));
		assertEquals(drawableColour(R.drawable.a3), centre(shown(activity.galleryimg)));
	}

	@Test
	public void screenOpensWithTheBannerAndNoAdShown() {
		SettingActivity activity = open();

		// The layout holds the banner view, and opening the screen starts no activity and opens no
		// dialog.
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Stands in for the device's media provider: rows with a _data path (none under /shared), and a scan that keeps the file's Uri. */
	public static class ImageProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers any call, whatever its method, with the file Uri of the path in arg under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Paths under /shared get only a _display_name column, so a lookup of _data finds no
			// column; otherwise the columns are the caller's projection, and the single row holds
			// /sdcard/DCIM/ plus the last segment plus .jpg, for example /sdcard/DCIM/42.jpg for a
			// Uri ending in media/42.
			MatrixCursor cursor = new MatrixCursor(uri.getPath().startsWith("/shared") ? new String[] { "_display_name" } : projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void getPathResolvesFileAndContentUris() {
		Context context = RuntimeEnvironment.getApplication();
		// Registered under test.images, a plain content authority that is not a document provider,
		// so getPath takes its content branch.
		Robolectric.buildContentProvider(ImageProvider.class).create("test.images");

		// A file Uri gives its decoded path, space included; a content Uri gives the provider's
		// _data value, and a row without a _data column gives null.
		assertEquals("/sdcard/a b.png", ImageFilePath.getPath(context, Uri.fromFile(new File("/sdcard/a b.png"))));
		assertEquals("/sdcard/DCIM/42.jpg", ImageFilePath.getPath(context, Uri.parse("content://test.images/media/42")));
		assertNull(ImageFilePath.getPath(context, Uri.parse("content://test.images/shared/42")));
	}
}
