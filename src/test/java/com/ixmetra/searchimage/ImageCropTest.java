/*
 * Drives the crop screen with real JPEG files in the cache directory. It checks what the screen
 * displays, how its rotate and crop buttons change and write the image, and that its aspect extras
 * persist. crop() adds the input and output paths to the caller's intent and runs the full
 * lifecycle. It then drains the main looper, so image loading posted there has finished before any
 * assertion.
 */
package com.ixmetra.searchimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    private final File output = new File(dir, "out.jpg");

    private ActivityController<ImageCrop> crop(File input, Intent extras) {
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), ImageCrop.class)
                .putExtra("image-path-input", input.getPath())
                .putExtra("image-path-output", output.getPath());
        ActivityController<ImageCrop> controller = Robolectric.buildActivity(ImageCrop.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Reads the bitmap that the cropper library's ImageView currently holds; it assumes the
     * drawable is a BitmapDrawable.
     */
    private static Bitmap shown(Activity crop) {
        ImageView image = crop.findViewById(com.edmodo.cropper.R.id.ImageView_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void largeImageIsShownAtMost4096WideAndBackFinishes() throws Exception {
        ImageCrop crop = crop(TestImages.jpeg(new File(dir, "wide.jpg"), 4100, 2), new Intent()).get();
        // Scaled to the 4096 limit, a 4100x2 image keeps its ratio: 2 * 4096 / 4100 ≈ 1.998, which
        // truncates to a height of 1.
        assertEquals(4096, shown(crop).getWidth());
        assertEquals(1, shown(crop).getHeight());

        crop.onBackPressed();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void rotatesThenWritesTheCropAndReturnsItsPath() throws Exception {
        ImageCrop crop = crop(TestImages.jpeg(new File(dir, "in.jpg"), 60, 40), new Intent()).get();
        crop.findViewById(R.id.btn_rotate_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Turning right swaps 60x40 so the image is 40 wide, and turning left restores 60. The
        // looper is drained after each click before the shown bitmap is read.
        assertEquals(40, shown(crop).getWidth());
        crop.findViewById(R.id.btn_rotate_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, shown(crop).getWidth());

        crop.findViewById(R.id.btn_crop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(output.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path-output"));
        int[] size = TestImages.size(output.getPath());
        // The written crop must fit inside the 60x40 source, whatever region the crop window
        // chose.
        assertTrue(size[0] > 0 && size[0] <= 60 && size[1] <= 40);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aspectExtrasSurviveRecreation() throws Exception {
        ActivityController<ImageCrop> controller = crop(TestImages.jpeg(new File(dir, "in.jpg"), 8, 8),
                new Intent().putExtra("aspectX", 4).putExtra("aspectY", 3));
        controller.recreate();
        // The fields are read by reflection from the recreated instance, so the values must have
        // come back through recreation.
        assertEquals(4, (int) ReflectionHelpers.getField(controller.get(), "aspectX"));
        assertEquals(3, (int) ReflectionHelpers.getField(controller.get(), "aspectY"));
    }
}
