/*
 * Shows the app's web page in a WebView with JavaScript, DOM storage, zoom controls and
 * geolocation enabled, loading the URL from CommonUtil at creation and on each new intent. A
 * WebViewClient shows a spinner dialog while each page loads and closes it when loading finishes
 * or fails, with a background thread closing it after about 60 seconds otherwise. Geolocation
 * prompts are granted only when the requesting origin matches the app URL, and Back steps through
 * page history before leaving.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Webページを表示するアクティビティ.<br>
 */
public class WebViewActivity extends Activity {

//////////////////////////////////////////////////////////////////////////////////////////////////
// ■□■□ onCreate ■□■□
//////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startSetting();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WebView wvMain = findViewById(R.id.webViewMain);
        // The intent's contents are not read: the app URL is loaded every time, including the
        // first load called from startSetting.
        String url = CommonUtil.getMyAppUrl();
        wvMain.loadUrl(url);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// ■□■□ 起動準備 ■□■□
//////////////////////////////////////////////////////////////////////////////////////////////////

    private void startSetting() {
        // The layout must be set first, since webViewMain is looked up from it here and in the
        // other handlers.
        setContentView(R.layout.activity_webview);

        WebView wvMain = findViewById(R.id.webViewMain);

        wvMain.setWebViewClient(new MainWebViewClient(this));
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.getSettings().setDomStorageEnabled(true);
        wvMain.getSettings().setBuiltInZoomControls(true);
        wvMain.setVerticalScrollbarOverlay(true);
        wvMain.getSettings().setLoadWithOverviewMode(true);

        wvMain.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // アプリのページと同じオリジンにのみパーミッションを許可する
                boolean allow = isSameOrigin(origin, CommonUtil.getMyAppUrl());
                // The false third argument keeps the decision from being retained, so the origin
                // check runs again on each prompt.
                callback.invoke(origin, allow, false);
            }
        });
        wvMain.getSettings().setGeolocationEnabled(true);

        // The first page is loaded only after client, settings and geolocation handling are in
        // place, so it already gets the progress dialog.
        onNewIntent(getIntent());
        wvMain.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Compares scheme and host ignoring case and the port exactly; Uri gives -1 for an absent
     * port, so a URL with no port and one that spells out the default port count as different.
     * Null input, or an origin without scheme or host, gives false.
     */
    private static boolean isSameOrigin(String origin, String url) {
        if (origin == null || url == null) {
            return false;
        }
        Uri o = Uri.parse(origin);
        Uri u = Uri.parse(url);
        return o.getScheme() != null && o.getScheme().equalsIgnoreCase(u.getScheme())
                && o.getHost() != null && o.getHost().equalsIgnoreCase(u.getHost())
                && o.getPort() == u.getPort();
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
// ■□■□ ボタン押下イベント ■□■□
//////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * キー押下イベント.<br>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        WebView wvMain = findViewById(R.id.webViewMain);

        // Back walks the WebView history first; once there is none, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvMain.canGoBack()) {
            wvMain.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Webページ表示の為のWebViewClient.<br>
     */
    public class MainWebViewClient extends WebViewClient {
        /**
         * Timeout thread of the page currently loading; replaced on each page start.
         */
        private DismissThread thread;
        /**
         * One dialog reused for every page load, built with the context passed in.
         */
        private ProgressDialog dlg;

        public MainWebViewClient(Context c) {
            dlg = new ProgressDialog(c);
            dlg.setIndeterminate(true);
            dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dlg.setMessage(c.getString(R.string.wait_msg));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            try {
                // Nothing is shown once the activity is finishing. The previous timeout thread is
                // stopped first, which also dismisses the dialog, before the dialog is shown again
                // with a new thread.
                if (!isFinishing()) {
                    if (thread != null) {
                        thread.stopAndDismiss();
                    }
                    this.dlg.show();
                    thread = new DismissThread();
                    thread.start();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.requestFocus(View.FOCUS_DOWN);
            try {
                // Only while the dialog is still up is the timeout thread stopped; if the timeout
                // already closed it, nothing remains to do.
                if (this.dlg != null && this.dlg.isShowing()) {
                    this.dlg.dismiss();
                    thread.stopAndDismiss();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                // Same handling as onPageFinished, so a failed load also closes the dialog.
                if (this.dlg != null && this.dlg.isShowing()) {
                    this.dlg.dismiss();
                    thread.stopAndDismiss();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Counts down from 60 in one-second sleeps; at zero it calls stopAndDismiss, which clears
         * running and ends the loop, so the dialog closes after about 60 seconds if no callback
         * closed it first.
         */
        private class DismissThread extends Thread {
            private boolean running = true;

            @Override
            public void run() {
                // 60秒待ってもロード終了に至らなければ強制的にダイアログを閉じる
                int counter = 60;
                try {
                    while (running) {
                        Thread.sleep(1000);
                        counter -= 1;
                        if (counter == 0) {
                            stopAndDismiss();
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption also closes the dialog, and the interrupt flag is set again so
                    // the thread's interrupted state is kept.
                    stopAndDismiss();
                    Thread.currentThread().interrupt();
                }
            }

            /**
             * Called from the client callbacks and from this thread; clearing running makes the
             * loop exit at its next check, after the current one-second sleep.
             */
            public void stopAndDismiss() {
                running = false;
                try {
                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 閉じるボタン押下イベント.<br>
     */
    public void closeView(View view) {
        // Closes the screen by finishing the activity, whatever page is showing.
        finish();
    }
}
