/*
 * Shows an opening section's cover. The first page's HTML loads into an overlay WebView, and its
 * URLs come back to handleUrl as the UrlInterceptor given to WebViewController. Video URLs make
 * the controller start a video, and its callback plays the resolved local file in the VideoView,
 * with or without looping. A URL ending in close finishes with result 1002, and a back press
 * finishes with 1003. BaseActivity acts on both codes in onActivityResult.
 */
package com.belnodex.platform.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.VideoView;

import com.belnodex.platform.ResourceIds;
import com.belnodex.platform.webview.UrlInterceptor;
import com.belnodex.platform.webview.WebViewController;
import com.belnodex.platform.log.AppLog;
import com.belnodex.platform.model.dto.LocalUrlDto;
import com.belnodex.platform.model.dto.structure.page.PageDto;
import com.belnodex.platform.model.dto.structure.section.SectionDto;
import com.belnodex.platform.storage.ProductionStorage;

import java.io.File;

/**
 * Activity for cover video management
 */
public class VideoCoverActivity extends FragmentActivity implements UrlInterceptor {
	/**
	 * Set only by onBackPressed; finish reads it to report 1003.
	 */
	private boolean backPressed = false;
	private SectionDto section;
	ProductionStorage contentCache = new ProductionStorage(this);
    private WebView webView;
    private WebViewController overlayPresenter;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.video_cover_layout);
		getActionBar().hide();

		// The section comes from the extra BaseActivity puts before starting this activity. When
		// it is absent, no page is loaded.
		section = (SectionDto) getIntent().getSerializableExtra("section_dto");
		if(section != null){
			PageDto page = section.getPages().get(0);
			File htmlFile = contentCache.getHtmlFile(section, page);
			webView = (WebView) findViewById(ResourceIds.ViewIds.web_overlay_view);
            overlayPresenter = new WebViewController(getBaseContext(), webView, this, true);
            overlayPresenter.loadUrl(new LocalUrlDto(htmlFile.getAbsolutePath()));
		}
	}

    @Override
    protected void onStop() {
        // The web view is paused in onStop and resumed in onStart, so it runs only while the
        // activity is visible.
        overlayPresenter.pauseWebView();
        super.onStop();
    }

    @Override
    protected void onStart() {
        overlayPresenter.resumeWebView();
        super.onStart();
    }

    public void playVideo(final String url, final boolean loop){

        AppLog.logDebug("TAG_FRONT_END", "url = " + url);

        final VideoView videoView = (VideoView)findViewById(ResourceIds.ViewIds.video_cover_view);
        overlayPresenter.setTransparentBackground(true);
		runOnUiThread(new Runnable() {
            public void run() {
                PageDto page = section.getPages().get(0);
                // A leading "./" in the page's URL becomes "/", so "./clip.mp4" resolves to
                // "/clip.mp4" inside the first page's folder.
                File videoFile = contentCache.getPageFileIn(section, page, url.replace("./", "/"));
                videoView.setVideoPath(videoFile.getAbsolutePath());
                AppLog.logDebug("TAG_FRONT_END", videoFile.getAbsolutePath());
                // A looping video sets looping once the player is prepared. Otherwise the
                // completion listener does nothing, so playback just stops and the cover stays
                // open.
                if(loop){
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.setLooping(loop);
                        }
                    });
                }else{
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                        }
                    });
                }
                videoView.start();
            }
        });

	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Only a back press sets 1003. The close URL sets 1002 itself before finishing, and any
		// other finish keeps whatever result was already set.
		if (backPressed) {
			setResult(1003);
		}
		super.finish();
	}

    @Override
    public boolean handleUrl(String url) {

        boolean handled = true;
        if(url.contains("platformde://video/") && !url.contains("platformde://video/loop")){
            new Handler().post(new Runnable(){
                @Override
                public void run() {
                    overlayPresenter.startVideo(false, new WebViewController.VideoCallback() {
                        @Override
                        public void onPlayVideo(String url) {
                            playVideo(url, false);
                        }
                    });
                }
            });
        }
        else if(url.contains("platformde://video/loop")){
            new Handler().post(new Runnable(){
                @Override
                public void run() {
                    overlayPresenter.startVideo(true, new WebViewController.VideoCallback() {
                        @Override
                        public void onPlayVideo(String url) {
                            playVideo(url, true);
                        }
                    });
                }
            });
        }
        else if(url.endsWith("close")){
            // Any URL ending in "close" counts, whatever comes before it.
            new Handler().post(new Runnable(){
                @Override
                public void run() {
                    setResult(1002);
                    finish();
                }
            });
        }
        else {
            // Any other URL returns false and is left to the caller.
            handled = false;
        }
        return handled;
    }
}
