/*
 * Settings screen for the wallpaper. It shows nine bundled backgrounds in a grid, a preview of the
 * current background, a preview of the bubble photo and three speed radio buttons. Each choice is
 * saved at once with commit() to the "MyPref" preferences under "bakeimage", "bubbleimage" or
 * "radio", the keys the wallpaper engine reads when it is built. A bubble photo comes from the
 * camera or a gallery pick; it is scaled down, PNG-encoded and stored as a Base64 string, while
 * "Set default" stores an empty string instead. Banner and interstitial ads are requested on
 * creation.
 */
package com.ixsazo.wallpaperpokemongo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends Activity implements ChooseImage{

	private GirdListAdapter adapter;
	private ExpandableHeightGridView gridViewServices;
	ImageView bakimg,galleryimg;
	Button addpic; 
	private Uri mFileUri = null;
	private InterstitialAd interstitial;
	RadioGroup reggrp;
	RadioButton r1,r2,r3;
	SharedPreferences pref;
	private int[] albumlist = {
			R.drawable.livewallpaper1,
			R.drawable.livewallpaper2,
			R.drawable.livewallpaper3,
			R.drawable.livewallpaper4,
			R.drawable.livewallpaper5,
			R.drawable.livewallpaper6,
			R.drawable.livewallpaper7,
			R.drawable.livewallpaper8,
			R.drawable.livewallpaper9,
 };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// Same file and mode the wallpaper engine opens, so the values written here are the ones
		// it reads.
		pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE); 
		
		setupAdmon();
		
		gridViewServices = findViewById(R.id.gcGridViewServices);
		gridViewServices.setExpanded(true);
		// This activity is passed as the adapter's ChooseImage, the route by which a grid choice
		// can reach setimagebak.
		adapter = new GirdListAdapter(this, albumlist,this);
		gridViewServices.setAdapter(adapter);
		
		bakimg=findViewById(R.id.bakimg);
		// Defaults to the first bundled background, matching the engine's default.
		int bakeimage=pref.getInt("bakeimage",R.drawable.livewallpaper1);
		bakimg.setImageResource(bakeimage);
		galleryimg=findViewById(R.id.galleryimg);
		
		String bimagebyte = pref.getString("bubbleimage", "");
		
		// Previews the stored photo if there is one, otherwise the plain bubble drawable.
		if(!bimagebyte.equals(""))
		{

			byte[] b = Base64.decode(bimagebyte, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			galleryimg.setImageBitmap(bitmap);
		}
		else 
		{
			Bitmap bubbles = BitmapFactory.decodeResource(getResources(), R.drawable.a3);
			galleryimg.setImageBitmap(bubbles);
		}
		
	    addpic=findViewById(R.id.addpic);
	    addpic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  promptPhoto();	
			}
		});
	    
	    
	    reggrp=findViewById(R.id.reggrp);
	    
	    r1=findViewById(R.id.r1);
	    r2=findViewById(R.id.r2);
	    r3=findViewById(R.id.r3);

	    
	    // Shows the stored speed index; values outside 0–2 leave the buttons as the layout defines
	    // them.
	    switch (pref.getInt("radio", 0)) {
		case 0:
			r1.setChecked(true);
			break;
        case 1:
        	r2.setChecked(true);
			break;
        case 2:
        	r3.setChecked(true);
        	break;	

		default:
			break;
		}
	    
	    reggrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio id is stored as index 0, 1 or 2, which the engine maps to speeds 5,
				// 10 and 20.
				SharedPreferences.Editor editor = pref.edit();
				switch (checkedId) {
				case R.id.r1:
					editor.putInt("radio", 0);
					editor.commit();
					break;
				case R.id.r2:
					editor.putInt("radio", 1);
					editor.commit();
					break;
				case R.id.r3:
					editor.putInt("radio", 2);
					editor.commit();
					break;

				default:
					break;
				}
				
			}
		});

	}

	/**
	 * Request code that tells a gallery result apart from a camera result in onActivityResult.
	 */
	private static final int MY_INTENT_CLICK = 123;
	public void displayInterstitial() {
		interstitial.isLoaded();
	}


	@Override
	public void setimagebak(int resid) {

		bakimg.setImageResource(resid);
		SharedPreferences.Editor editor =pref.edit();
		editor.putInt("bakeimage", resid);
		editor.commit();
	}
	
	public void setupAdmon()
	{

		// One request is used for both the banner and the interstitial.
		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = findViewById(R.id.adView);
		adView.loadAd(adRequest);
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.adidlarge));
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				displayInterstitial();
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}

	protected void promptPhoto() {

		// The dialog's item index picks the switch case: 0 opens the camera, 1 the gallery and 2
		// resets, while 3 (Cancel) falls to default.
		final String[] choosePhotoOpt = { "Open Camera",
				"Open Gallery", "Set default", "Cancel" };

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Select Action");
		adb.setItems(choosePhotoOpt,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears any path from an earlier pick before a new action starts.
						selectedImagePath = null;
						switch (which) {
						case 0: {

							openCamera();

							break;
						}
						case 1: {
							openGallery(SettingActivity.this);

							break;
						}
						case 2: {
							
							SharedPreferences.Editor editor =pref.edit();
							// An empty string is the value that both this screen and the engine
							// treat as no photo.
							editor.putString("bubbleimage", "");
							editor.commit();
							Bitmap bubbles = BitmapFactory.decodeResource(getResources(), R.drawable.a3);
							galleryimg.setImageBitmap(bubbles);
							break;
						}

						default: {
							break;
						}
						}
						dialog.dismiss();
					}
				});
		adb.create().show();
	}

	private String selectedImagePath;
	public void openGallery(Activity context) {
		Intent intent = new Intent();
		// Any MIME type is offered. The result is decoded as a bitmap after its path is resolved;
		// a pick that doesn't decode changes nothing.
		intent.setType("*/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select File"),
				MY_INTENT_CLICK);
	}

	protected void openCamera() {


		// Kept in a field because the camera result is read back from this URI, not from the
		// returned intent.
		mFileUri = null;
		mFileUri = Uri.fromFile(getOutputMediaFile());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the stored photo unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == MY_INTENT_CLICK) {

				if (null == data)
					return;
				Uri selectedImageUri = data.getData();

				L.e("selectedImageUri:::" + selectedImageUri.toString());

				// Turns the content URI into a file path, which decodeFile needs.
				selectedImagePath = ImageFilePath.getPath(
						getApplicationContext(), selectedImageUri);
				L.e("selectedImagePath:::" + selectedImagePath);


				Bitmap bitmap; 
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeFile(selectedImagePath, bmOptions);
				// A file that doesn't decode leaves the preference and the preview unchanged.
				if (bitmap == null)
					return;
				// Gallery photos are stored at 200×200 and camera photos at 170×170; the engine
				// rescales either one to each bubble's size.
				bitmap= Bitmap.createScaledBitmap(bitmap,200,200,true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				String encoded = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
				
				SharedPreferences.Editor editor =pref.edit();
				editor.putString("bubbleimage", encoded);
				editor.commit();

				galleryimg.setImageBitmap(bitmap);
			} else if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

				// The returned intent is only logged; the photo itself is read from mFileUri.
				if (data != null) {
					if (data.getData() != null) {
						L.v("intent data: " + data.getData().toString());
					}
					if (data.getAction() != null) {
						L.v("intent action: " + data.getAction().toString());
					}
					if (data.getExtras() != null) {
						L.v("intent extras: " + data.getExtras().toString());
					}
				}



				if (mFileUri != null) {
					Bitmap bitmap=null;
					try {

						InputStream in = getContentResolver().openInputStream(mFileUri);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();

						if (bitmap != null) {
							Bitmap b = Bitmap.createScaledBitmap(bitmap, 170, 170, true);
							// The full-size capture is freed once the scaled copy exists.
							bitmap.recycle();
							if (b != null) {
								bitmap = b;
								
								ByteArrayOutputStream baos = new ByteArrayOutputStream();  
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
								String encoded = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
								
								SharedPreferences.Editor editor =pref.edit();
								editor.putString("bubbleimage", encoded);
								editor.commit();
								// The preview loads the full file from the URI, not the scaled
								// bitmap.
								galleryimg.setImageURI(mFileUri);
							}
						}

					} catch (IOException e) {
						// An unreadable capture file is only logged, and nothing is stored.
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Names the capture file after the current time, to the second, inside the directory from
	 * ImageFilePath.getapppath, so two captures within one second share a name.
	 */
	private File getOutputMediaFile() {

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		File mediaFile = new File(ImageFilePath.getapppath(this), timeStamp
				+ ".jpg");

		return mediaFile;
	}

}
