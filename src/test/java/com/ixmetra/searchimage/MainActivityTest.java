/*
 * Exercises the main screen end to end under Robolectric. It covers the storage request on launch
 * and the granted, denied and rationale answers to it. It follows the gallery and camera flows
 * into the crop screen and on to the result screen, and images arriving by share or view intents.
 * TestImages.MediaStoreRows answers every media query with a chosen file path. answer() feeds
 * Robolectric's permission activity result back, so the activity's own result handling runs.
 */
package com.ixmetra.searchimage;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> launched;

    @Before
    public void mediaStore() {
        // Registered before each test so that queries against the media store's authority reach
        // MediaStoreRows.
        Robolectric.setupContentProvider(TestImages.MediaStoreRows.class, MediaStore.AUTHORITY);
    }

    private MainActivity launch(Intent intent) {
        launched = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Two simulated seconds let anything the screen posts with a delay on launch run before
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return launched.get();
    }

    private View placeholder(MainActivity main) {
        return main.findViewById(R.id.img_placeholder);
    }

    /** Answers the permission dialog that the activity started last, as Android would. */
    private void answer(MainActivity main, int[] grants) {
        // Robolectric turns requestPermissions into a started activity whose extras carry the
        // names. The dialog must therefore be the next started intent, and it has to be answered
        // before other started intents are read.
        Intent request = shadowOf(main).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        for (int i = 0; i < grants.length; i++) {
            // Only granted entries are recorded on the application, so a later checkSelfPermission
            // agrees with the answer; grants[i] pairs with names[i].
            if (grants[i] == PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(names[i]);
            }
        }
        // Delivering the result through the shadow routes it to the activity's
        // onRequestPermissionsResult, as a real dialog would.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
    }

    @Test
    public void mainScreenStartsSdkLaysOutAdAndAsksForStorage() {
        MainActivity main = launch(new Intent());

        // Logs under the SdkInitializer tag show the SDK was started during launch.
        assertFalse(ShadowLog.getLogsForTag("SdkInitializer").isEmpty());
        assertNotNull(main.findViewById(R.id.native_ad_container).findViewById(R.id.native_ad_title));
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, placeholder(main).getVisibility());

        answer(main, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertNotNull(main.cursor);
        assertEquals(View.GONE, placeholder(main).getVisibility());
    }

    @Test
    public void deniedStorageKeepsPlaceholderAndSaysSo() {
        MainActivity main = launch(new Intent());
        // One refusal among two counts as denial, so the toast appears and the placeholder stays.
        answer(main, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Accessing Images Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, placeholder(main).getVisibility());
    }

    @Test
    public void rationaleIsShownThenAsked() {
        // Only WRITE_EXTERNAL_STORAGE wants a rationale. The explanation toast must appear, and
        // the same two permissions must still be requested afterwards.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = launch(new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("retrieve your images"));
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void galleryPickIsCroppedThenSearched() throws Exception {
        MainActivity main = launch(new Intent());
        answer(main, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        File picked = TestImages.jpeg(new File(app.getCacheDir(), "picked.jpg"), 60, 40);
        TestImages.MediaStoreRows.path = picked.getPath();

        main.findViewById(R.id.btn_Gallery).performClick();
        // The second click comes within the debounce window and must not start a second request,
        // so only one dialog is answered.
        main.findViewById(R.id.btn_Gallery).performClick(); // within the debounce
        answer(main, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A camera click straight after the pick is expected to start nothing.
        main.findViewById(R.id.btn_Camera).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // MediaStoreRows gives the picked URI a row naming picked.jpg, so the crop intent must
        // carry that file path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageCrop.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.getPath(), crop.getStringExtra("image-path-input"));
        String output = crop.getStringExtra("image-path-output");
        assertEquals(app.getExternalFilesDir(null), new File(output).getParentFile());

        // Runs the real crop screen on the same intent and feeds its result code and intent back,
        // as Android would on return.
        ImageCrop cropScreen = Robolectric.buildActivity(ImageCrop.class, crop).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cropScreen.findViewById(R.id.btn_crop).performClick();
        assertTrue(cropScreen.isFinishing());
        shadowOf(main).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // The result screen is started with the crop output path, and that file must hold a
        // decodable image.
        assertEquals(output, result.getStringExtra(ResultActivity.imageSearchExtra));
        assertTrue(TestImages.size(output)[0] > 0);
    }

    @Test
    public void photoIsTurnedUprightThenCroppedInPlace() throws Exception {
        // Registering an activity for ACTION_IMAGE_CAPTURE gives the capture intent something to
        // resolve to.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        MainActivity main = launch(new Intent());
        answer(main, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});

        // The camera flow asks for storage first, and only after that is granted does it ask for
        // CAMERA in a separate request.
        main.findViewById(R.id.btn_Camera).performClick();
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answer(main, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertArrayEquals(new String[] {CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        answer(main, new int[] {PERMISSION_GRANTED});

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // The photo goes to a content URI under the app's share authority, not a file URI.
        Uri photo = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.ixmetra.searchimage.share", photo.getAuthority());

        File taken = TestImages.jpeg(new File(app.getCacheDir(), "taken.jpg"), 4, 2);
        // Tagging the 4x2 file with an EXIF orientation makes the app turn it, so the crop input
        // is expected at 2x4.
        ExifInterface exif = new ExifInterface(taken.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            out.write(Files.readAllBytes(taken.toPath()));
        }
        // The process dies while the camera app is open and Android recreates the screen.
        Bundle saved = new Bundle();
        // Saves state from the first instance, clears the static lastImagePath and rebuilds from
        // the bundle, so the photo path can only come from saved state.
        launched.saveInstanceState(saved);
        MainActivity.lastImagePath = "";
        main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        // Camera apps that write to EXTRA_OUTPUT may return a null result intent, so the app must
        // rely on its remembered path.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);

        Intent crop = shadowOf(main).getNextStartedActivity();
        String path = crop.getStringExtra("image-path-input");
        assertEquals(photo.getLastPathSegment(), new File(path).getName());
        // Photos are cropped in place: input and output are the same path, named after the URI's
        // last segment.
        assertEquals(path, crop.getStringExtra("image-path-output"));
        assertArrayEquals(new int[] {2, 4}, TestImages.size(path));

        File unreadable = new File(app.getCacheDir(), "folder.jpg");
        unreadable.mkdir();
        // For a path that cannot be read as an image, rotateAndSave is expected to return the file
        // URI of that path unchanged.
        assertEquals(Uri.fromFile(unreadable), MainActivity.rotateAndSave(unreadable.getPath(), unreadable.getPath()));
    }

    @Test
    public void sharedAndViewedImagesReachTheCropScreenAsPaths() throws Exception {
        File shared = TestImages.jpeg(new File(app.getCacheDir(), "shared.jpg"), 30, 20);
        TestImages.MediaStoreRows.path = shared.getPath();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "image/jpeg");

        // Storage is granted up front, so no permission dialog becomes the next started intent.
        shadowOf(app).grantPermissions(STORAGE);

        for (Intent intent : new Intent[] {send, view}) {
            MainActivity main = launch(intent);
            Intent crop = shadowOf(main).getNextStartedActivity();
            assertEquals(ImageCrop.class.getName(), crop.getComponent().getClassName());
            assertEquals(shared.getPath(), crop.getStringExtra("image-path-input"));
            File output = new File(crop.getStringExtra("image-path-output"));
            // Both intents get an output file that already exists in the app's private imageDir
            // directory.
            assertEquals(app.getDir("imageDir", 0), output.getParentFile());
            assertTrue(output.exists());
        }
    }
}
