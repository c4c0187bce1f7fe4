/*
 * Shows the image at the input path in a crop view, lets the user turn it in quarter turns and
 * crop it at a fixed aspect ratio, then writes the crop as a JPEG to the output path and finishes
 * with a result. onCreate reads both paths and the optional aspect extras, decodes the file,
 * scales it to at most 4096 px per side and hands the scaled copy to the view. The crop button and
 * the back button recycle the decoded and scaled bitmaps before finish(), so neither bitmap may be
 * used after that.
 */
package com.ixmetra.searchimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ImageCrop extends Activity {

	Bitmap croppedBitmap;

	/**
	 * The full-size decode of the input file and its copy capped at 4096 px per side; only the
	 * scaled copy goes to the crop view.
	 */
	private Bitmap sourceBitmap = null,scaledBitmap;
	private String inputPath;
	private String outputPath;
	private Boolean isScaled = false;
	/**
	 * The crop frame ratio is 10:10 (square) unless the caller sends both aspectX and aspectY; the
	 * saved-state methods keep it across recreation.
	 */
	private int aspectX = 10;
	private int aspectY = 10;

	@Override
	public void onBackPressed() {
		if (null!=sourceBitmap){
			sourceBitmap.recycle();
		}
		if (null!=scaledBitmap){
			scaledBitmap.recycle();
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop);
		Bundle extras = getIntent().getExtras();
		inputPath = extras.getString("image-path-input");
		outputPath = extras.getString("image-path-output");
		// Both extras must be present; with only one of them, the ratio stays 10:10.
		if(getIntent().hasExtra("aspectX") && getIntent().hasExtra("aspectY")) {
			aspectX = extras.getInt("aspectX", 10);
			aspectY = extras.getInt("aspectY", 10);
		}
		final CropImageView cropView = findViewById(R.id.iv_crop);
		System.out.println("INPUT PATH "+inputPath);
		System.out.println("OUTPUT PATH "+outputPath);
		if (inputPath != null) {
			// Any failure in this block, such as a missing file or an image that cannot be
			// decoded, leaves the crop view without an image. If the file cannot be opened,
			// imageStream stays null and getFD throws into the outer catch.
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inDither = false;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				// A 32 KB scratch buffer for the decoder.
				opt.inTempStorage = new byte[32768];

				FileInputStream imageStream = null;
				try {
					imageStream = new FileInputStream(new File(inputPath));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				sourceBitmap = BitmapFactory.decodeFileDescriptor(imageStream.getFD(),
						null, opt);
				imageStream.close();
				double initialHeight = sourceBitmap.getHeight();
				double initialWidth = sourceBitmap.getWidth();

				System.out.println(initialHeight+":"+initialWidth);
				// scale down so that neither side exceeds 4096 px
				int newHeight,newWidth;
				// Worked example: a photo 8000 px tall and 6000 px wide gives a ratio of 1.953125,
				// so it becomes 4096 by 3072, and the width check below then has nothing to do.
				if (initialHeight>4096.0) {
					double ratio = initialHeight / 4096.0;
					newHeight = (int)(initialHeight / ratio);
					newWidth = (int)(initialWidth / ratio);
					initialHeight = newHeight;
					initialWidth = newWidth;
				}
				// This runs on the values left by the height step, so both limits hold. A photo
				// 2000 px tall and 10000 px wide gives a ratio of 2.44140625 and becomes 819 by
				// 4096 after the int casts below.
				if (initialWidth>4096.0) {
					double ratio = initialWidth / 4096.0;
					initialHeight = initialHeight / ratio;
					initialWidth = initialWidth / ratio;
				}
				newHeight = (int) initialHeight;
				newWidth = (int) initialWidth;
				System.out.println(initialHeight+":"+initialWidth);
				System.out.println(newHeight+":"+newWidth);
		        // The last argument turns filtering off; when neither side was over 4096, the size
		        // stays the same.
		        scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth,newHeight, false);

				if (sourceBitmap != null) {
					cropView.setImageBitmap(scaledBitmap);
				}

			} catch (Exception e) {
			}
		}

		// load external font
		ImageView rotateLeft = findViewById(R.id.btn_rotate_left);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");
		rotateLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cropView != null) {
					// Turns the image in the crop view by a quarter turn; the right button uses
					// the opposite sign.
					cropView.rotateImage(-90);
				}
			}
		});

		ImageView rotateRight = findViewById(R.id.btn_rotate_right);
		rotateRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cropView != null) {
					cropView.rotateImage(90);
				}
			}
		});

		ImageView cropImage = findViewById(R.id.btn_crop);
		cropImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent;
					// A loaded interstitial held by SplashActivity is shown before the crop is
					// saved.
					if (SplashActivity.interstitialAd!=null) {
						if (SplashActivity.interstitialAd.isAdLoaded()) {
							SplashActivity.interstitialAd.show();
						}
					}
					// The crop is taken from the image the view holds, with the user's rotations
					// and frame.
					croppedBitmap = cropView.getCroppedImage();
					// A failed compress returns RESULT_CANCELED. The extra is put after setResult on
					// the same Intent object, and that object is delivered only on finish().
					FileOutputStream out = new FileOutputStream(new File(outputPath));
					if (croppedBitmap
							.compress(
									Bitmap.CompressFormat.JPEG,
									90,
									out)) {
						intent = new Intent();
						setResult(RESULT_OK, intent);
						intent.putExtra("image-path-output", outputPath);
					} else {
						intent = new Intent();
						setResult(RESULT_CANCELED, intent);
						intent.putExtra("image-path-output", outputPath);
					}
					out.close();
					if (null!=sourceBitmap)
						sourceBitmap.recycle();
					if (null!=scaledBitmap)
						scaledBitmap.recycle();
					finish();
				} catch (FileNotFoundException e) {
					// Reached when the output file cannot be opened for writing; the activity
					// stays open and both bitmaps remain usable, so the user can try again.
					e.printStackTrace();
				}
				catch (Exception ex) {
					// Any other failure is printed and likewise leaves the screen open; this
					// includes a null output path, for which new File throws NullPointerException.
					System.out.println(ex.toString());
				}

			}
		});

		// Applied after the listeners are set, even when decoding failed and the view holds no
		// image.
		cropView.setAspectRatio(aspectX, aspectY);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the ratio written by onSaveInstanceState; Android calls this after onStart, so
		// onCreate has already run.
		aspectX = savedInstanceState.getInt("aspectX");
		aspectY = savedInstanceState.getInt("aspectY");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("aspectX", aspectX);
		outState.putInt("aspectY", aspectY);
	}

}
