/*
 * Main screen that gets an image from the gallery, the camera or an incoming ACTION_SEND or
 * ACTION_VIEW intent and hands it to ImageCrop with an input and an output path. Once the crop
 * returns RESULT_OK, it starts ResultActivity with the cropped file's path. The camera and gallery
 * routes first create an empty file through createImageFile, and its path, kept in the static
 * lastImagePath, later serves as the crop output; onActivityResult chooses the next step by
 * request code. From Android M on, storage and camera access go through permissionHelper, and
 * pendingAction tells the shared storage listener which action to resume after a grant. The screen
 * also loads a native ad into a container and may show the splash screen's interstitial.
 */
package com.ixmetra.searchimage;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.PermissionListener;
import unnamed.PermissionRequest;
import unnamed.PermissionRequester;
import unnamed.SdkComponent;
import unnamed.SdkInitializer;

public class MainActivity extends Activity  {

	/**
	 * Holds the last write failure from rotateAndSave, which itself still returns normally.
	 */
	private static IOException lastIoException;
	public static String firstTimeKey = "shared_pref_first_time";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; every route into
	 * ImageCrop uses the crop code.
	 */
	final private int captureResultCode = 3;
	final private int cropResultCode = 1;
	final private int pickResultCode = 2;
	/**
	 * Set by createImageFile. Being static, it is shared by every instance of this activity in the
	 * process. The saved state keeps it for a result that arrives after the process was killed.
	 */
	static String lastImagePath = "";
	/**
	 * Distinct tags stored in pendingAction so GalleryPermissionListener knows what a storage
	 * grant should resume; the initial 0 matches none of them, so a grant does nothing.
	 */
	static private int cameraRequest = 10;
	static private int galleryRequest = 12;
	static private int storageRequest = 11;
	/**
	 * Time of the last accepted button tap in elapsedRealtime milliseconds, shared by the gallery
	 * and camera buttons.
	 */
	private long lastClickTime = 0;

	/**
	 * Filled by loadGalleryThumbnails: a cursor over thumbnail file paths, newest first, and the
	 * index of its DATA column.
	 */
	public Cursor cursor;
	public int columnIndex;

	int pendingAction = 0;

	public Boolean adShown = false;

	public ImageView placeholderView;

	private final PermissionRequester permissionHelper;

	private NativeAd nativeAd;

	private NativeAdLayout adContainer;

	private LinearLayout adView;


	/**
	 * The helper is built when the activity object is constructed, before onCreate, so the final
	 * field is set for every later request.
	 */
	public MainActivity() {
		permissionHelper = PermissionRequester.create(this);
	}

	/**
	 * Rotates the image by its EXIF orientation: ROTATE_90, ROTATE_180 or ROTATE_270.
	 * The file at tempFilePath is written only when the angle is not zero. The returned file URI
	 * points at tempFilePath in every case.
	 */
	public static Uri rotateAndSave(String filePath, String tempFilePath) {
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; the full
		// decode comes next.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, opt);

		Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
		ExifInterface exif = null;
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
			// A file that cannot be read has nothing to turn.
			return Uri.fromFile(new File(tempFilePath));
		}
		String orientationAttribute = exif.getAttribute(
				ExifInterface.TAG_ORIENTATION);
		if (orientationAttribute != null) {
			// Integer.parseInt throws NumberFormatException on a non-numeric tag; only the three
			// rotate values below set an angle, and every other value keeps 0.
			orientation = Integer.parseInt(orientationAttribute);
		}

		int angle = 0;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			angle = 90;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			angle = 180;
		if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			angle = 270;

		// Rotates about the bitmap's center; createBitmap with this matrix and filtering on yields
		// the turned image, so a 4000 by 3000 photo tagged ROTATE_90 comes out 3000 by 4000.
		Matrix mat = new Matrix();
		mat.setRotate(angle, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, opt.outWidth, opt.outHeight,
				mat, true);
		File tmpFile = new File(tempFilePath);

		if (angle != 0) {
			try {
				// Written at JPEG quality 100. Passing the same path for both arguments replaces
				// the original file, which works because the bitmap was fully decoded before the
				// stream opens.
				OutputStream out = new FileOutputStream(tmpFile);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
				} catch (IOException e) {
					lastIoException = e;
					lastIoException.printStackTrace();
				}
			} catch (IOException e) {
				lastIoException = e;
				lastIoException.printStackTrace();
			}
		}
		return Uri.fromFile(tmpFile);
	}

	/**
	 * Returns the file's path, so that it can be read. Content URIs take it from the DATA column
	 * and give "unknown" for an empty cursor. Schemes other than content and file give the last
	 * path segment prefixed with "unknown_".
	 */
	public static String getFileNameFromUri(Context context, Uri uri) {
		String fileName;
		String scheme = uri.getScheme();
		// A URI with no scheme makes getScheme return null, and compareTo then throws
		// NullPointerException.
		if (scheme.compareTo("content") == 0) {
			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, null);
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// The DATA value holds a file path; parsing it as a URI and taking getPath gives
				// back a usual absolute path unchanged.
				Uri filePathUri = Uri.parse(cursor.getString(column_index));
				fileName = filePathUri.getPath();
			} else {
				fileName = "unknown";
			}
			cursor.close();
		} else if (scheme.compareTo("file") == 0) {
			fileName = uri.getPath();
		} else {
			fileName = "unknown_" + uri.getLastPathSegment();
		}

		return fileName;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named input.jpg in the app's private imageDir,
	 * replacing any earlier copy. It then recycles the bitmap and returns the directory path, not
	 * the file path, so callers append /input.jpg.
	 */
	private String saveBitmapToInternal(Bitmap finalBitmap) {
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File myPath = new File(directory, "input.jpg");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(myPath);
			try {
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			try {
				fos.close();
			} catch (IOException e1) {

				e1.printStackTrace();
			}
		}
		finalBitmap.recycle();
		return directory.getAbsolutePath();
	}

	@SuppressLint("WrongViewCast")
	private void showNativeAd(NativeAd nativeAd) {
		// Detaches any views the ad was bound to before, then inflates the ad layout without
		// attaching it (false) and adds it to adContainer itself.
		nativeAd.unregisterView();
		LayoutInflater inflater = LayoutInflater.from(this);

		// Add the Ad view into the ad container.
		adView = (LinearLayout) inflater.inflate(R.layout.native_adunit_layout, adContainer, false);
		adContainer.addView(adView);

		 NativeAdLayout adChoicesContainer = findViewById(R.id.ad_choices_containerbox);
		 // The ad choices icon goes first in its container after the container is emptied.
		 AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, nativeAd, adContainer);
		if (adChoicesContainer != null) {
			adChoicesContainer.removeAllViews();
		}
		adChoicesContainer.addView(adOptionsView, 0);
		// Create native UI using the ad metadata.
		AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
		TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

		// Set the Text.
		nativeAdTitle.setText(nativeAd.getAdvertiserName());
		nativeAdBody.setText(nativeAd.getAdBodyText());
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
		// INVISIBLE keeps the button's space in the layout when the ad has no call to action.
		nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

		// Create a list of clickable views
		List<View> clickableViews = new ArrayList<>();
		// Only the title and the call-to-action button are clickable; the media and icon views are
		// passed separately below.
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdCallToAction);

		// Register the Title and CTA button to listen for clicks.
		nativeAd.registerViewForInteraction(
				adView,
				nativeAdMedia,
				nativeAdIcon,
				clickableViews);
	}

	private void loadNativeAd() {
		// The placement ID comes from the fb_native string resource. Only onAdLoaded acts; onError
		// does nothing, so a failed load adds no ad view.
		nativeAd = new NativeAd(this, getString(R.string.fb_native));
		nativeAd.setAdListener(new NativeAdListener() {

			@Override
			public void onMediaDownloaded(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Only show the ad this activity requested
				if (nativeAd == null || nativeAd != ad) {
					return;
				}
				// Inflate Native Ad into Container
				showNativeAd(nativeAd);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});

		nativeAd.loadAd();
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat(
				"yyyyMMdd_HHmmss").format(new Date());
		// Makes an empty file whose name is JPEG_ plus the yyyyMMdd_HHmmss time, an underscore,
		// random digits from createTempFile and .jpg.
		String imageFileName = "JPEG_" + timeStamp + "_";
		// getExternalFilesDir gives null when shared storage is unavailable, and createTempFile
		// then falls back to the system temp directory.
		File storageDir = getExternalFilesDir(null);
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);
		// onActivityResult reads this path for both camera and gallery results.
		lastImagePath = image.getPath();
		return image;
	}

	private void openGallery() {
		Intent galleryIntent;

		File photoFile = null;
		try {
			// The gallery result supplies the source image; this empty file only reserves the
			// output path for the crop.
			photoFile = createImageFile();
		} catch (IOException ex) {
			System.out.println("=======> " + ex.toString());
		}
		// Continue only if the File was successfully created
		if (photoFile != null) {
			galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, pickResultCode);
		}
	}

	/**
	 * Asks in two stages. Without write storage access, it requests storage with pendingAction set
	 * to cameraRequest; GalleryPermissionListener.onGranted then calls back into this method,
	 * which now passes the check and requests CAMERA, and CameraPermissionListener opens the
	 * camera on a grant. Below M it opens the camera at once.
	 */
	private void checkCameraPermissions() {
		boolean hasPermissions = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				hasPermissions = false;
				pendingAction = cameraRequest;

				permissionHelper
						.request(android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.setRequestCode(1).setListener(new GalleryPermissionListener()).execute();


			}
		}
		if (hasPermissions) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pendingAction = storageRequest;
				permissionHelper
						.request(Manifest.permission.CAMERA)
						.setRequestCode(0).setListener(new CameraPermissionListener()).execute();
			}else{
				openCamera();
			}

		}
	}

	private void openCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE, and then nothing
		// happens.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				System.out.println("=======> " + ex.toString());
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority is the package name plus .share; getUriForFile throws
				// IllegalArgumentException if no FileProvider with that authority covers the file.
				Uri photoURI = FileProvider.getUriForFile(
						this,
						getApplicationContext().getPackageName()
								+ ".share", photoFile);

				// Below M, each app that can take the capture intent gets read and write access to
				// photoURI, so it can write the photo.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					List<ResolveInfo> resInfoList = getApplicationContext()
							.getPackageManager().queryIntentActivities(
									takePictureIntent,
									PackageManager.MATCH_DEFAULT_ONLY);
					for (ResolveInfo resolveInfo : resInfoList) {
						String packageName = resolveInfo.activityInfo.packageName;
						getApplicationContext().grantUriPermission(packageName,
								photoURI,
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION
										| Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
				// With EXTRA_OUTPUT set, the camera writes into photoFile, and onActivityResult
				// finds the photo through lastImagePath rather than through the result intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, captureResultCode);
			}
		}
	}


	/**
	 * Reads the DATA column of the first row; getColumnIndex gives -1 when that column is absent.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
		cursor.moveToFirst();
		int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		String path = cursor.getString(idx);
		cursor.close();
		return path;
	}

	/**
	 * Asks the thumbnails table for file paths ordered by _ID descending, so the newest come
	 * first, then hides the placeholder shown while access was missing.
	 */
	void loadGalleryThumbnails() {
		String[] columns = {MediaStore.Images.Media.DATA};
		this.cursor = getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				columns, null,null, MediaStore.Images.Thumbnails._ID+ " DESC");
		this.columnIndex = this.cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		placeholderView.setVisibility(View.GONE);
	}

	/**
	 * isImage picks the source: EXTRA_STREAM for ACTION_SEND, or the intent data for ACTION_VIEW.
	 * The resolved path is the crop input. When that file exists, it is copied to the private
	 * input.jpg, which becomes the crop output, so the shared file itself is not overwritten; when
	 * it does not exist, the output path stays empty.
	 */
	void handleSharedImage(Intent intent, Boolean isImage) {
		String sharedImageString = "";
		Intent cropIntent = null;
		if (isImage) {
			Uri imageUri = intent
					.getParcelableExtra(Intent.EXTRA_STREAM);
			sharedImageString = getFileNameFromUri(this, imageUri);
		}else{
			Uri receivedUriData = intent.getData();
			sharedImageString = getFileNameFromUri(this, receivedUriData);
		}
		if (sharedImageString != null) {
			cropIntent = new Intent(getApplicationContext(),
					ImageCrop.class);
			cropIntent.putExtra("image-path-input", sharedImageString);
			String storagePath = "";
			File myFile = new File(sharedImageString);
			if (myFile.exists()) {
				Bitmap inBitmap = BitmapFactory
						.decodeFile(sharedImageString);
				storagePath = saveBitmapToInternal(inBitmap);
				inBitmap.recycle();
				storagePath = storagePath + "/input.jpg";
				System.out.println("WRITTEN FILE TO INTERNAL " + storagePath);

			}
			cropIntent.putExtra("image-path-output", storagePath);
			cropIntent.putExtra("scale", true);
			startActivityForResult(cropIntent, cropResultCode);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled camera, gallery or crop leaves this screen as it
		// was.
		if (resultCode == RESULT_OK) {


			if (requestCode == cropResultCode && resultCode == RESULT_OK) {
				// The crop result carries the path the crop was written to; ResultActivity is
				// started without waiting for a result.
				String resultImage = data.getStringExtra("image-path-output");
				Intent intentNew = new Intent(getApplicationContext(),
						ResultActivity.class);
				intentNew.putExtra(ResultActivity.imageSearchExtra, resultImage);
				startActivity(intentNew);
			}
			// Capture: the photo is first turned upright in place by its EXIF tag, then cropped
			// with the same file as input and output, so the crop replaces the photo.
			if (requestCode == captureResultCode) {
				Intent intentNew;
				intentNew = new Intent(getApplicationContext(),
						ImageCrop.class);
				intentNew.putExtra("image-path-input", lastImagePath);
				intentNew.putExtra("image-path-output", lastImagePath);
				intentNew.putExtra("scale", true);
				rotateAndSave(lastImagePath, lastImagePath);
				startActivityForResult(intentNew, cropResultCode);
			} else {
				// Pick: the chosen item's file path is the crop input, and the empty file from
				// openGallery is the output.
				if (requestCode == pickResultCode) {
					String selectedImage = getRealPathFromUri(data.getData());
					Intent cropIntent;
					cropIntent = new Intent(getApplicationContext(),
							ImageCrop.class);
					cropIntent.putExtra("image-path-input", selectedImage);
					cropIntent.putExtra("image-path-output", lastImagePath);
					cropIntent.putExtra("scale", true);
					startActivityForResult(cropIntent, cropResultCode);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitymain);

		// A caller asks for the splash screen's interstitial by adding the isaddshow extra; only
		// its presence is checked.
		if (getIntent().hasExtra("isaddshow")) {
			if (SplashActivity.interstitialAd!=null) {
				if (SplashActivity.interstitialAd.isAdLoaded()) {
					SplashActivity.interstitialAd.show();
				}
			}
		}
		SdkInitializer.with(this, new SdkComponent());
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// An incoming image starts the crop right away, before the rest of the screen is set up.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSharedImage(intent, true);
			}
		}
		if (Intent.ACTION_VIEW.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSharedImage(intent, false);
			}
		}
		adContainer = findViewById(R.id.native_ad_container);
		loadNativeAd();
		placeholderView = findViewById(R.id.img_placeholder);


			final Typeface font = Typeface.createFromAsset(
					getApplicationContext().getAssets(), "fontawesome-webfont.ttf");
			LinearLayout btnGalleryLayout = findViewById(R.id.btn_Gallery);

			btnGalleryLayout.setOnClickListener(new GalleryClickListener());
			LinearLayout btnCamera = findViewById(R.id.btn_Camera);
			btnCamera.setOnClickListener(new CameraClickListener());

			// From M on, storage access is requested with storageRequest pending, and a grant
			// loads the thumbnails; below M they load at once and the method returns early.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pendingAction = storageRequest;

				permissionHelper
					.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.setRequestCode(1).setListener(new GalleryPermissionListener()).execute();
			}else{
				loadGalleryThumbnails();
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return;
			}

			// The request is answered asynchronously, so this check sees the state from before the
			// user replies; without access, the placeholder is shown over the other views.
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
				placeholderView.setVisibility(View.VISIBLE);
				placeholderView.bringToFront();
			}else{
				placeholderView.setVisibility(View.GONE);
			}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to the current value when the key is absent.
		lastImagePath = savedInstanceState.getString("lastImagePath", lastImagePath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastImagePath", lastImagePath);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Forwards the request code and the grant results; the permission names are not passed on.
		permissionHelper.onRequestPermissionsResult(requestCode, grantResults);
	}

	class GalleryClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A tap counts only if 1000 ms have passed since the last accepted tap on either
			// button; a gallery tap at 5000 ms blocks a camera tap at 5600 ms.
			if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
				lastClickTime = SystemClock.elapsedRealtime();
				// Set before the request so that the storage listener opens the gallery on a
				// grant.
				pendingAction = galleryRequest;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					openGallery();
				} else {
					permissionHelper
							.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							.setRequestCode(1)
							.setListener(new GalleryPermissionListener())
							.execute();
				}
			}
		}
	}

	class CameraClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
				lastClickTime = SystemClock.elapsedRealtime();
				checkCameraPermissions();
			}
		}
	}

	class CameraPermissionListener implements PermissionListener {
		@Override
		public void onDenied() {
			Toast.makeText(getApplicationContext(), "Camera Access Denied", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGranted() {
			openCamera();
		}

		@Override
		public void onRationale(PermissionRequest request) {
			// Shows the reason, then continues with the request anyway.
			Toast.makeText(getApplicationContext(), "Your Camera is required to capture a photo. Please change your permissions.", Toast.LENGTH_LONG)
					.show();
			request.proceed();
		}
	}

	class GalleryPermissionListener implements PermissionListener {
		@Override
		public void onDenied() {
			Toast.makeText(getApplicationContext(), "Accessing Images Denied", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGranted() {
			// Resumes whatever set pendingAction: gallery opens the picker, storage loads the
			// thumbnails, and camera goes back to checkCameraPermissions for its second stage.
			if (pendingAction == galleryRequest) {
				openGallery();
			}else if (pendingAction == storageRequest) {
				loadGalleryThumbnails();
			}else if (pendingAction == cameraRequest) {
				checkCameraPermissions();
			}
		}

		@Override
		public void onRationale(PermissionRequest request) {
			// The message depends on pendingAction, but the request proceeds in every case.
			if (pendingAction == galleryRequest) {
				Toast.makeText(getApplicationContext(), "Image Hunter requires permission to your storage to retrieve your images from the gallery", Toast.LENGTH_LONG)
						.show();
			}else if (pendingAction == storageRequest) {
				Toast.makeText(getApplicationContext(), "Image Hunter requires permission to your storage to retrieve your images", Toast.LENGTH_LONG)
						.show();
			}else if (pendingAction == cameraRequest) {
				Toast.makeText(getApplicationContext(), "Image Hunter requires permission to your storage to save captured images", Toast.LENGTH_LONG)
						.show();
			}
			request.proceed();
		}
	}
}
