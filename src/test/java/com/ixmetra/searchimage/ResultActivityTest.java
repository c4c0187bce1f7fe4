/*
 * Checks the result screen against a local SearchServer. It covers the upload, loading the linked
 * result page, the once-only prompt, failure images and the about page. It also covers the web
 * navigation buttons, saving images from a long press, and app indexing on start and stop. Before
 * each test the static searchUploadUrl is pointed at a freshly started server, and the server is
 * stopped afterwards. open() waits for the upload future and then drains the main looper, so the
 * upload's result has reached the views when assertions run.
 */
package com.ixmetra.searchimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import searchserver.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SearchServer server;

    @Before
    public void startServer() throws Exception {
        // address() supplies the base that every expected URL here is built from.
        server = new SearchServer(0);
        ResultActivity.searchUploadUrl = server.address() + "/searchbyimage/upload";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ActivityController<ResultActivity> open(Intent extras) throws Exception {
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class,
                extras.setClass(app, ResultActivity.class)).setup();
        // uploadTask stays null when no upload is started, as for a missing file or the about
        // page, so there is then nothing to wait for.
        if (controller.get().uploadTask != null) {
            // The wait is bounded: a hung upload fails the test after 10 seconds instead of
            // blocking.
            controller.get().uploadTask.get(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private ResultActivity search() throws Exception {
        // A 12x8 JPEG serves as the cropped image passed in the search extra.
        File image = TestImages.jpeg(new File(app.getCacheDir(), "cropped.jpg"), 12, 8);
        return open(new Intent().putExtra(ResultActivity.imageSearchExtra, image.getPath())).get();
    }

    private static ShadowWebView web(ResultActivity result) {
        return shadowOf((WebView) result.findViewById(R.id.webResult));
    }

    private static int visibility(ResultActivity result, int id) {
        return result.findViewById(id).getVisibility();
    }

    @Test
    public void uploadLoadsTheLinkedResultAndPromptsOnce() throws Exception {
        ResultActivity result = search();

        // The server's answer links to a /search?image= page, and the WebView must load that link.
        assertTrue(web(result).getLastLoadedUrl().startsWith(server.address() + "/search?image="));
        assertEquals(View.GONE, visibility(result, R.id.background));
        assertEquals(View.VISIBLE, visibility(result, R.id.web_buttons));
        assertEquals(app.getString(R.string.fa_web_refresh), ((TextView) result.findViewById(R.id.web_refresh)).getText().toString());
        assertEquals(app.getString(R.string.result_prompt), ShadowToast.getTextOfLatestToast());

        // A second search within the same test shares the preferences, so the flag already set
        // keeps the toast count at 1.
        search();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void missingFileStartsNoSearch() throws Exception {
        ResultActivity result = open(new Intent().putExtra(ResultActivity.imageSearchExtra, "/no/such.jpg")).get();
        // A path with no file stops before any upload and leaves the WebView unloaded.
        assertNull(result.uploadTask);
        assertNull(web(result).getLastLoadedUrl());
    }

    @Test
    public void failuresShowTheFailImageOrTheNetworkImage() throws Exception {
        // An upload path the server does not serve makes the search fail.
        ResultActivity.searchUploadUrl = server.address() + "/no-such-service";
        ResultActivity result = search();
        ImageView failure = result.findViewById(R.id.resultImage);
        assertEquals(View.VISIBLE, failure.getVisibility());
        // getCreatedFromResId identifies which drawable resource the failure image was made from.
        assertEquals(R.drawable.fail, shadowOf(failure.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, visibility(result, R.id.webResult));
        assertEquals(View.GONE, visibility(result, R.id.web_buttons));

        File unreadable = new File(app.getCacheDir(), "folder.jpg");
        unreadable.mkdir();
        // A directory where a JPEG is expected cannot be read, and that must also end in the fail
        // image.
        failure = open(new Intent().putExtra(ResultActivity.imageSearchExtra, unreadable.getPath())).get().findViewById(R.id.resultImage);
        assertEquals(R.drawable.fail, shadowOf(failure.getDrawable()).getCreatedFromResId());

        // With the server stopped and the active network cleared, the screen must choose the
        // network_fail image instead of fail.
        server.stop();
        ResultActivity.searchUploadUrl = server.address() + "/searchbyimage/upload";
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        failure = search().findViewById(R.id.resultImage);
        assertEquals(R.drawable.network_fail, shadowOf(failure.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aboutPageLoadsWithoutUpload() throws Exception {
        ResultActivity result = open(new Intent().putExtra(ResultActivity.moreInfoExtra, true)).get();
        assertEquals("https://app-maker.example/imagehunter/about", web(result).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(result, R.id.web_buttons));
    }

    @Test
    public void navButtonsAndBackKeyFollowTheHistory() throws Exception {
        ResultActivity result = search();
        ShadowWebView web = web(result);
        String first = web.getLastLoadedUrl();
        TextView back = result.findViewById(R.id.web_back);
        TextView forward = result.findViewById(R.id.web_forward);
        assertFalse(back.isEnabled());

        // Two history entries plus onPageFinished make going back possible and going forward not,
        // and the buttons must reflect that.
        web.pushEntryToHistory(first);
        web.pushEntryToHistory(server.address() + "/image/x");
        web.getWebViewClient().onPageFinished(result.findViewById(R.id.webResult), server.address() + "/image/x");
        assertTrue(back.isEnabled());
        assertFalse(forward.isEnabled());
        back.performClick();
        assertEquals(1, web.getGoBackInvocations());
        // After goBack has moved the history, the stop click is expected to refresh the buttons:
        // back now off, forward on.
        result.findViewById(R.id.web_stop).performClick();
        assertFalse(back.isEnabled());
        assertTrue(forward.isEnabled());
        forward.performClick();
        assertEquals(1, web.getGoForwardInvocations());

        result.findViewById(R.id.web_refresh).performClick();
        // Refresh must leave the first search URL as the last one loaded.
        assertEquals(first, web.getLastLoadedUrl());

        // The back key is consumed and becomes a second goBack while the WebView has history.
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
    }

    @Test
    public void longPressOnAnImageSavesItThroughTheDownloadManager() throws Exception {
        ResultActivity result = search();
        WebView webView = result.findViewById(R.id.webResult);
        String image = server.address() + "/image/abc";
        // Fakes what the WebView reports under the finger: an image with a URL on the local
        // server.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        webView.showContextMenu(); // what the WebView does on a long press

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Save Image", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog must queue one DownloadManager request for that URL, saved in the
        // named folder under the public Pictures directory.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(image, shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Image Hunter/"));

        // A data: URL is refused with a wait message and adds no second request, leaving the count
        // at 1.
        result.downloadImage("data:image/png;base64,AAAA");
        assertEquals("Please wait for the image to fully load", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void appIndexingFollowsStartAndStop() throws Exception {
        ActivityController<ResultActivity> controller = open(new Intent().putExtra(ResultActivity.moreInfoExtra, true));
        GoogleApiClient client = ReflectionHelpers.getField(controller.get(), "apiClient");
        // The client is read by reflection; it connects as the activity starts and disconnects on
        // stop.
        assertTrue(client.isConnected());
        controller.stop();
        assertFalse(client.isConnected());
        // The AppIndex log must hold a start entry and then an end entry for the same view action.
        assertTrue(ShadowLog.getLogsForTag("AppIndex").get(0).msg.startsWith("start http://schema.org/ViewAction"));
        assertTrue(ShadowLog.getLogsForTag("AppIndex").get(1).msg.startsWith("end http://schema.org/ViewAction"));
    }
}
