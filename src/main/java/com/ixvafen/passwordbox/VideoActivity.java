/*
 * Plays a video whose address arrives in the launching intent, first in a VideoView and, if the
 * media player reports an error, in a JavaScript-enabled WebView that loads a hosted player page
 * instead. The static factories build that intent, and onStart reads its URL, wires the prepared,
 * completion and error listeners, and starts playback. The shared usingWebView flag tells onResume
 * and onPause which view to resume or pause, while lastPosition carries the playback offset across
 * pauses and through the saved-instance bundle. On completion the activity finishes with result
 * code 13 for the bundled welcome video and RESULT_CANCELED for any other.
 */
package com.ixvafen.passwordbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bugsense.trace.BugSenseHandler;
import com.ixvafen.passwordbox.tools.PBLog;

import java.lang.reflect.Method;

public class VideoActivity extends PasswordBoxActivity {

    VideoView videoView;
    WebView webView;
    /**
     * Playback offset in milliseconds. onPause records it and onRestoreInstanceState reads it from
     * the bundle, then onResume seeks back to it before restarting the video.
     */
    private int lastPosition;
    ProgressBar progressBar;
    String videoUrl;
    /**
     * Only onCreate sets this to false and only the error listener sets it to true, so once
     * playback falls back to the web view, every later pause and resume of this instance targets
     * the web view.
     */
    boolean usingWebView;

    /**
     * onStart reads the "URL" key and onCreateOptionsMenu reads the "TITLE" key, so these key
     * names must stay in step with those readers.
     */
    public static Intent newIntent(Context context, String videoURL, int titleId) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("URL", videoURL);
        intent.putExtra("TITLE", titleId);
        return intent;
    }

    /**
     * Builds a URI for the video bundled as a raw resource. The same string is rebuilt in the
     * completion and error listeners to recognise this video. No TITLE extra is added, so the menu
     * shows the default title.
     */
    public static Intent newDefaultIntent(Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("URL", "android.resource://com.ixvafen.passwordbox/" + R.raw.first_time_welcome_video);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        // Starts from a clean state; onRestoreInstanceState runs after onStart and may overwrite
        // lastPosition with the saved value.
        lastPosition = 0;
        usingWebView = false;
        videoView = (VideoView) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.video_web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_spinner);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The spinner stays visible until the prepared listener or the web view's page-finished
        // callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        videoUrl = getIntent().getStringExtra("URL");

        // A null or empty URL sets up no player; the activity finishes at once with
        // RESULT_CANCELED.
        if (TextUtils.isEmpty(videoUrl)) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        } else {
            //noinspection ConstantConditions
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.setOnPreparedListener(new VideoViewPreparedListener());
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Intent data = new Intent();

                    // For example, when the default intent's welcome video ends, the caller gets
                    // result 13; a video started through newIntent with any other URL returns
                    // RESULT_CANCELED.
                    if (videoUrl.equalsIgnoreCase("android.resource://com.ixvafen.passwordbox/" + R.raw.first_time_welcome_video)) {
                        setResult(13, data);
                    } else {
                        setResult(Activity.RESULT_CANCELED, data);
                    }

                    finish();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Reports the failing URL to the error reporter, then hides the VideoView and
                    // shows the web view in its place, with the spinner shown again while the page
                    // loads.
                    BugSenseHandler.sendEvent("VideoActivity Video Error:" + videoUrl);

                    progressBar.setVisibility(View.VISIBLE);
                    videoView.stopPlayback();
                    videoView.setVisibility(View.GONE);

                    // Switch to using the web view.
                    webView.setVisibility(View.VISIBLE);
                    usingWebView = true;
                    
                    // Set the web view parameters.
                    webView.setWebChromeClient(new WebChromeClient() {
                        // Just do nothing.
                    });
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Stop the progress spinner.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // The hosted player pages need JavaScript to play.
                    webView.getSettings().setJavaScriptEnabled(true);

                    // Determine which web view to load.
                    String playHtmlPath;
                    if (videoUrl.equals("android.resource://com.ixvafen.passwordbox/" + R.raw.first_time_welcome_video)) {
                        playHtmlPath = "https://play.vidyard.com/QcFrzEn34ifKXbW7WMOsTg.html";
                    } else if (videoUrl.equals("https://gs1.wpc.edgecastcdn.net/8061DD/s3_videos_production/videos/QQnjibGKZspPDIhgBbL4hg/sd.mp4?68e9eca9942e167098e206cd5925dadf2bf539184e2cc7ee6f14c40a5f63f91c40ac71ac25dc10610d7f544967f4b64d1ac3ad81e47e97acb239ce2f186f40324e99dc34e51d5f11c1f85a7bd27e591811daf1c32593a2d52c2ee034")) {
                        playHtmlPath = "https://play.vidyard.com/ady2U17GGaNwF5Hp1UxDHQ.html";
                    } else if (videoUrl.equals("https://gs1.wpc.edgecastcdn.net/8061DD/s3_videos_production/videos/SmB_FF5ifeAZThNhtIKyHg/sd.mp4?68e9eca9942e167098e206cd5925dadf2bf539184e2cc7ee6f14c40a5f63f91c40ac71ac25dc10610d7f544967f4b64d1ac3ad81e47e97acb239ce2f186f4030341b97ed9b930c915f3119f88b9407a72df73f64843db4d54a173919")) {
                        playHtmlPath = "https://play.vidyard.com/wzlNmhkD8mjqzrDPa4keKw.html";
                    } else if (videoUrl.equals("https://gs1.wpc.edgecastcdn.net/8061DD/s3_videos_production/videos/miVTXtbBDJEvFHZcCUTLsw/sd.mp4?68e9eca9942e167098e206cd5925dadf2bf539184e2cc7ee6f14c40a5f63f91c40ac71ac25dc10610d7f544967f4b64d1ac3ad81e47e97acb239ce2f186f400e74344e01ea4c756ac3385c9dedda44d6b684948b1cffe7f18e5434ce")) {
                        playHtmlPath = "https://play.vidyard.com/aINo0aTEf2wazFN1mU694g.html";
                    } else if (videoUrl.equals("https://gs1.wpc.edgecastcdn.net/8061DD/s3_videos_production/videos/7M5uX-VoRX8GXW_WMJ9XKQ/sd.mp4?68e9eca9942e167098e206cd5925dadf2bf539184e2cc7ee6f14c40a5f63f91c40ac71ac25dc10610d7f544967f4b64d1ac3ad81e47e97acb239ce2f186f4054ac49ba267047bcb70ade8662c46ca844d34bf177a6ce030ec9fa51b2")) {
                        playHtmlPath = "https://play.vidyard.com/2HLeTJNxmD5qT6q6TL1T_A.html";
                    } else if (videoUrl.equals("https://gs1.wpc.edgecastcdn.net/8061DD/s3_videos_production/videos/DJz5Zp7M82klVIRpQUiWXg/sd.mp4?68e9eca9942e167098e206cd5925dadf2bf539184e2cc7ee6f14c40a5f63f91c40ac71ac25dc10610d7f544967f4b64d1ac3ad81e47e97acb239ce2f186f402789a3a90e8c2bc45f7d088273339dcdaf0bb4f408776905bd4dc84e47")) {
                        playHtmlPath = "https://play.vidyard.com/MMwmU47bjt6CkbP_QtjQvw.html";
                    } else {
                        playHtmlPath = "https://play.vidyard.com/MMwmU47bjt6CkbP_QtjQvw.html";
                    }

                    // Load the web view.
                    webView.loadUrl(playHtmlPath);

                    // Returning true marks the error as handled, so the media player does not go
                    // on to call the completion listener, which would finish the activity.
                    return true;
                }
            });

            // Adds on-screen playback controls. start() only requests playback, and the prepared
            // listener hides the spinner once the media is ready.
            videoView.setMediaController(new MediaController(this));
            videoView.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!usingWebView) {
            // Seeks only when the player has drifted from the saved offset, avoiding a needless
            // seek on a fresh start at 0.
            if (videoView.getCurrentPosition() != lastPosition) {
                videoView.seekTo(lastPosition);
            }

            videoView.start();
        } else {
            // The web view keeps its own state, so here resuming only hides the spinner.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!usingWebView) {
            // Capturing the position before pausing lets onResume return to the same point after
            // the activity comes back.
            lastPosition = videoView.getCurrentPosition();
            videoView.pause();
        } else {
            try {
                // This pauses the video loaded into the web view.
                Method method = Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null);
                method.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                BugSenseHandler.sendException(e);
                PBLog.c();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the VideoView's current offset in milliseconds so that onRestoreInstanceState can
        // rebuild lastPosition after the activity is recreated.
        outState.putInt("video_last_position_msec", videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt("video_last_position_msec");
            // Seeks right away and also sets lastPosition, so the following onResume finds both in
            // agreement.
            videoView.seekTo(lastPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        boolean useDefaultTitle = true;
        if (getIntent().hasExtra("TITLE")) {
            // -1 is the fallback, and only ids above 0 are used, so a missing or non-positive
            // TITLE falls through to the default title.
            int titleResourceId = getIntent().getIntExtra("TITLE", -1);
            if (titleResourceId > 0) {
                getActionBar().setTitle(titleResourceId);
                useDefaultTitle = false;
            }
        }

        if (useDefaultTitle) {
            getActionBar().setTitle(R.string.PasswordBox_creating_pdf_fd);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the screen; the call then still passes to the superclass
            // handler.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling has run.
        finish();
    }

    /**
     * Hides the spinner once the media is prepared; onStart has already asked playback to start.
     */
    class VideoViewPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
