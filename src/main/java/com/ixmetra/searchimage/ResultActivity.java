/*
 * Uploads an image file as a multipart POST to searchUploadUrl off the main thread, takes the
 * result address out of the reply and shows that page in a WebView with back, forward, stop and
 * refresh buttons. onCreate reads the intent extras and starts a SearchUploadTask. Its
 * onPreExecute shows a spinning background, doInBackground fills resultHtml, and onPostExecute
 * hands it to showResult, which picks the result page, the about page or a failure image.
 * Long-pressing an image stores its address in imageUrl and offers to save it through the system
 * download service.
 */
package com.ixmetra.searchimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ResultPrompt;

public class ResultActivity extends Activity {

    /**
     * Intent extra keys read in onCreate: imageSearchExtra carries the image file path, and
     * moreInfoExtra set to true asks for the about page instead of an upload.
     */
    public static String imageSearchExtra = "extra_image_search";
    public static String moreInfoExtra = "extra_more_info";
    public static String searchUploadUrl = "https://www.google.com/searchbyimage/upload";

    private WebView webView;
    private GoogleApiClient apiClient;
    /**
     * Address of the last long-pressed image; onCreateContextMenu sets it and SaveDialogListener
     * reads it when OK is pressed.
     */
    String imageUrl = "";
    /**
     * Kept so onBackPressed can cancel a running upload; it stays null when onCreate returns early
     * for a missing file.
     */
    SearchUploadTask uploadTask;


    /**
     * Does the upload and then drives the web view controls. Its fields fill in stages: the
     * constructor sets the path and view, onPreExecute the background and spinner, doInBackground
     * resultHtml, and initWebView the four buttons, which updateNavButtons needs; it is reached
     * only through listeners that initWebView installs.
     */
    public class SearchUploadTask extends AsyncTask<Void, Void, Boolean> {
        private HttpURLConnection connection = null;
        /**
         * Boundary made unique per task by the current time in milliseconds; each part starts with
         * -- plus this value, and the body ends with it followed by --.
         */
        private String boundary = "---------------------------" + System.currentTimeMillis();
        private String boundaryDashes = "--";
        private Exception exception = null;
        private String imagePath = "";
        /**
         * Upper bound for each read from the image file, 1 MiB.
         */
        int maxChunkSize = 1024 * 1024;
        private WebView webView;
        public String searchUrl;
        File imageFile;
        /**
         * Boxed flag; when true no upload is made and resultHtml is set to the about address.
         */
        private Boolean isAboutPage;
        private TextView backButton;
        private TextView forwardButton;
        private TextView stopButton;
        private TextView refreshButton;
        public ProgressBar progressBar;
        private ImageView spinner;
        /**
         * Holds the raw reply body, the about address, or stays empty when a step failed;
         * showResult chooses what to display from it alone.
         */
        String resultHtml = "";
        FrameLayout backgroundLayout;

        /**
         * The file is opened again by path in doInBackground, so imagePath must name a readable
         * file unless isAboutPage is true.
         */
        public SearchUploadTask(String imagePath, WebView webView, Boolean isAboutPage) {
            this.imagePath = imagePath;
            this.webView = webView;
            this.imageFile = new File(this.imagePath);
            this.isAboutPage = isAboutPage;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            if (isAboutPage) {
                resultHtml = "https://app-maker.example/imagehunter/about";
            } else {

                DataOutputStream outputStream;
                try {
                    FileInputStream fileInputStream = new FileInputStream(new File(this.imagePath));
                    URL url = new URL(searchUploadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // Redirects are not followed, so the reply read below is the redirect page
                    // itself, whose body holds the HREF that showResult cuts out.
                    connection.setInstanceFollowRedirects(false);

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.97 Safari/537.11");
                    connection.setRequestProperty(
                            "Content-Type", "multipart/form-data; boundary=" + this.boundary
                    );

                    connection.setRequestProperty("Accept", "text/plain");

                    // Opening the output stream sends the request headers, so every
                    // setRequestProperty call has to come before this.
                    outputStream = new DataOutputStream(
                            connection.getOutputStream()
                    );

                    //image_url
                    outputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    // The image_url part carries an empty value, and this string also writes the
                    // next boundary line, which is why the encoded_image part starts straight with
                    // its headers.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"image_url\"\r\n\r\n" +
                                    "\r\n--" + this.boundary +
                                    "\r\n"
                    );

                    //encoded_image
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"encoded_image\"; filename=\"upload.jpg\"" + "\r\n");
                    outputStream.writeBytes("Content-Type: image/jpeg" + "\r\n" + "\r\n");
                    // Each chunk is min(available, 1 MiB); if available reports the remaining
                    // bytes, a 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5 MiB, and the loop
                    // ends when a read of size 0 returns 0.
                    int bytesAvailable = fileInputStream.available();
                    int bufferSize = Math.min(bytesAvailable, maxChunkSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    while (bytesRead > 0) {
                        outputStream.write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxChunkSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    // CRLF closes the file data; the image_content and filename parts follow with
                    // empty values, and hl carries en.
                    outputStream.writeBytes("\r\n");
                    outputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"image_content\"" + "\r\n" + "\r\n" + "\r\n");
                    //filename
                    outputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"filename\"" + "\r\n" + "\r\n" + "\r\n");

                    //hl
                    outputStream.writeBytes(this.boundaryDashes + this.boundary + "\r\n");
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"hl\"" + "\r\n" + "\r\n" + "en" + "\r\n");


                    outputStream.writeBytes(this.boundaryDashes + this.boundary + this.boundaryDashes + "\r\n");
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException ex) {
                    // a failed upload leaves resultHtml empty, which shows the failure image
                    return true;
                }

                // getInputStream waits for the reply; lines are joined without their line breaks,
                // which leaves the HREF search in showResult unaffected.
                try {
                    InputStream responseStream = connection.getInputStream();
                    BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = responseStreamReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    resultHtml = stringBuilder.toString();
                } catch (IOException ex) {
                    // a failed response leaves resultHtml empty, which shows the failure image
                }
            }

            return true;
        }

        /**
         * Keeps each followed link inside this WebView by loading it here and returning true, and
         * refreshes the back and forward buttons at the start and end of every page load.
         */
        public class PageWebViewClient extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                updateNavButtons();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateNavButtons();
            }
        }

        /**
         * Enabled state follows the WebView history, and in both states the text color is then set
         * to purpel.
         */
        public void updateNavButtons() {
            if (webView.canGoBack()) {
                backButton.setEnabled(true);
            } else {
                backButton.setEnabled(false);
            }
            backButton.setTextColor(getResources().getColor(R.color.purpel));
            if (webView.canGoForward()) {
                forwardButton.setEnabled(true);
            } else {
                forwardButton.setEnabled(false);
            }
            forwardButton.setTextColor(getResources().getColor(R.color.purpel));
        }

        /**
         * doInBackground returns true on every path, so the branch chosen rests on resultHtml
         * only.
         */
        protected void showResult(Boolean success) {
            if (success) {
                String url;

                int start = resultHtml.indexOf("HREF=\"") + 6;
                int end = resultHtml.indexOf("\">here");

                //check the address of result page to know which address to view on webview
                if (resultHtml.contains("HREF=\"") && resultHtml.contains("\">here")) {
                    url = resultHtml.substring(start, end);
                    initWebView(url);
                    // Same view that initWebView just configured, since onCreate passes
                    // R.id.webResult; software layer rendering is set before the url is loaded.
                    WebView webResult = findViewById(R.id.webResult);
                    webResult.getSettings().setJavaScriptEnabled(true);
                    webResult.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    webResult.loadUrl(url);
                    // Shown right away; the chrome client set in initWebView hides it when
                    // progress reaches 100.
                    progressBar = findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    spinner.clearAnimation();
                    backgroundLayout.setVisibility(View.GONE);
                    LinearLayout buttonLayout = findViewById(R.id.web_buttons);
                    buttonLayout.setVisibility(View.VISIBLE);


                    if(ResultPrompt.shouldShow(getApplicationContext()))
                        ResultPrompt.show(getApplicationContext());

                } else if (resultHtml.contains("https://app-maker.example/imagehunter")) {
                    // Reached for the about page, whose address from doInBackground contains this
                    // base address.
                    url = "https://app-maker.example/imagehunter";

                    initWebView(url);
                    WebView webResult = findViewById(R.id.webResult);
                    webResult.getSettings().setJavaScriptEnabled(true);
                    webResult.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    // resultHtml is the full about address set in doInBackground. It is loaded
                    // here in place of the base address given to initWebView.
                    webResult.loadUrl(resultHtml);
                    progressBar = findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    spinner.clearAnimation();
                    backgroundLayout.setVisibility(View.GONE);
                    LinearLayout buttonLayout = findViewById(R.id.web_buttons);
                    buttonLayout.setVisibility(View.VISIBLE);
                } else {
                    // Empty or unrecognized reply: the web view and buttons are hidden and an
                    // image is shown, network_fail when no active network is connected, fail
                    // otherwise.
                    WebView webResult = findViewById(R.id.webResult);
                    LinearLayout buttonLayout = findViewById(R.id.web_buttons);
                    backgroundLayout.setVisibility(View.GONE);
                    ImageView resultImage = findViewById(R.id.resultImage);
                    resultImage.setVisibility(View.VISIBLE);

                    if (isNetworkConnected()) {
                        resultImage.setImageDrawable(getResources().getDrawable(R.drawable.fail));
                    } else {
                        resultImage.setImageDrawable(getResources().getDrawable(R.drawable.network_fail));
                    }

                    webResult.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Runs on the main thread after doInBackground; AsyncTask skips it and calls onCancelled
         * when the task was cancelled.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            showResult(success);
        }

        /**
         * Adds nothing to PageWebViewClient; it is the client initWebView installs.
         */
        class DefaultWebViewClient extends PageWebViewClient {

        }

        /**
         * Gives the four buttons the icon font from assets, wires their listeners, installs the
         * progress and page clients, then loads url, which is kept in searchUrl for refresh. Back
         * and forward start disabled until the first page event calls updateNavButtons.
         */
        public void initWebView(String url) {
            searchUrl = url;
            backButton = findViewById(R.id.web_back);
            forwardButton = findViewById(R.id.web_forward);
            stopButton = findViewById(R.id.web_stop);
            refreshButton = findViewById(R.id.web_refresh);
            Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontawesome-webfont.ttf");

            backButton.setTypeface(typeFace);
            forwardButton.setTypeface(typeFace);
            stopButton.setTypeface(typeFace);
            refreshButton.setTypeface(typeFace);

            backButton.setText(getResources().getString(R.string.fa_web_back));
            backButton.setTextColor(getResources().getColor(R.color.white));
            forwardButton.setText(getResources().getString(R.string.fa_web_forward));
            forwardButton.setTextColor(getResources().getColor(R.color.white));
            stopButton.setText(getResources().getString(R.string.fa_web_stop));
            stopButton.setTextColor(getResources().getColor(R.color.white));
            refreshButton.setText(getResources().getString(R.string.fa_web_refresh));
            refreshButton.setTextColor(getResources().getColor(R.color.white));

            backButton.setOnClickListener(new BackClickListener());
            forwardButton.setOnClickListener(new ForwardClickListener());
            stopButton.setOnClickListener(new StopClickListener());
            refreshButton.setOnClickListener(new RefreshClickListener());

            webView.getSettings().setJavaScriptEnabled(true);
            final ProgressBar progressBar = findViewById(R.id.progressBar);

            // Example: progress 40 while the bar is hidden makes it visible and sets 40; progress
            // 100 sets 100 and hides it.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            webView.setWebViewClient(new DefaultWebViewClient());

            backButton.setEnabled(false);
            backButton.setTextColor(getResources().getColor(R.color.purpel));
            forwardButton.setEnabled(false);
            forwardButton.setTextColor(getResources().getColor(R.color.purpel));
            webView.loadUrl(searchUrl);
        }

        /**
         * Back and forward check the history first, so a tap with nowhere to go does nothing.
         */
        class BackClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        }

        class ForwardClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        }

        /**
         * Stops the current load and refreshes the back and forward state at once.
         */
        class StopClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
                updateNavButtons();
            }
        }

        /**
         * Loads searchUrl, the address given to initWebView, not the page reached by later link
         * taps.
         */
        class RefreshClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                webView.loadUrl(searchUrl);
            }
        }

        /**
         * Runs on the main thread before doInBackground: shows the background layer and starts the
         * rotation that showResult clears.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            backgroundLayout = findViewById(R.id.background);
            backgroundLayout.setVisibility(View.VISIBLE);

            spinner = findViewById(R.id.spinner);
            Animation animationRotateCenter = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_center);
            spinner.startAnimation(animationRotateCenter);
        }
    }

    /**
     * Reads the activity's imageUrl at click time, so it saves the image that was last
     * long-pressed.
     */
    class SaveDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            downloadImage(imageUrl);
        }
    }

    /**
     * Queues the image with the system DownloadManager over Wi-Fi or mobile data but not while
     * roaming. The file goes to Pictures/Image Hunter, named by the current time to the second,
     * fourteen digits followed by .jpg.
     */
    public void downloadImage(String imageUrl) {

        File mydir = new File(Environment.getExternalStorageDirectory() + "/ImageHunter");

        // An inline data: URI is not downloaded; the user is asked to wait.
        if (imageUrl.startsWith("data:")) {
            Toast.makeText(getApplicationContext(), "Please wait for the image to fully load", Toast.LENGTH_LONG).show();
        } else {
            if (!mydir.exists()) {
                mydir.mkdirs();
            }
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(imageUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle("Image Hunter")
                    // From Android 10 the folder type must be a standard one, so the folder goes
                    // inside Pictures.
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "Image Hunter/" + new SimpleDateFormat("yyyyMMddHHmmss'.jpg'").format(new Date()));
            downloadManager.enqueue(request);
        }

    }

    /**
     * True only when an active network exists and reports connected; a null network info counts as
     * offline.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Only image hits inside the WebView open the save dialog; other long presses add no menu
     * items and show nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (result != null) {
                int hitTestResultType = result.getType();
                if (hitTestResultType == WebView.HitTestResult.IMAGE_TYPE || hitTestResultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    imageUrl = result.getExtra();
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle("Save Image")
                            .setMessage("Would you like to save this image to your gallery?")
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new ResultActivity.SaveDialogListener())
                            .create();

                    dialog.show();
                }
            }
        }
    }

    /**
     * The back key steps back through page history first and leaves the activity only when no
     * history is left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * cancel(true) interrupts the upload thread if it is running and keeps onPostExecute from
     * touching the views of a closing activity.
     */
    @Override
    public void onBackPressed() {
        if (uploadTask != null)
            uploadTask.cancel(true);
        super.onBackPressed();

    }

    /**
     * With isAboutPage true the task gets the path "a", which is not read on that branch;
     * otherwise a missing image file returns before any task is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        String imagePath = getIntent().getStringExtra(imageSearchExtra);
        webView = findViewById(R.id.webResult);
        registerForContextMenu(webView);
        Boolean isAboutPage = getIntent().getBooleanExtra(moreInfoExtra, false);

        if (isAboutPage) {
            uploadTask = new SearchUploadTask("a", webView, isAboutPage);
            uploadTask.execute();
        } else {
            File imageFile = new File(imagePath);
            if (!imageFile.exists()) {
                return;
            }
            uploadTask = new SearchUploadTask(imageFile.getAbsolutePath(), webView, isAboutPage);
            uploadTask.execute();
        }
    }

    /**
     * No items are added; returning true still lets the empty menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Connects first, then starts the app-indexing view action; onStop ends the same action before
     * disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, Action.newAction(
                Action.TYPE_VIEW,
                "Result Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ixmetra.searchimage/http/host/path"))
        );
    }

    @Override
    public void onStop() {

        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, Action.newAction(
                Action.TYPE_VIEW,
                "Result Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.ixmetra.searchimage/http/host/path"))
        );
        apiClient.disconnect();

    }
}
