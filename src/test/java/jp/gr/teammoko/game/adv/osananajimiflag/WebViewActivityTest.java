/*
 * Tests the app page activity. It checks that the title's other-apps button starts it, that it
 * loads CommonUtil's URL and shows a dialog only while a page loads, and that the close view
 * finishes it. Back goes through the WebView history first, and geolocation prompts are allowed
 * only for one exact origin. setUp builds its own WebViewActivity, separate from any activity a
 * Player starts.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * アプリ紹介ページ.<br>
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the WebView is in place
        // before each test.
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webViewMain);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void titleOpensTheAppsPageWhichShowsASpinnerWhileLoadingAndCloses() {
        Player player = new Player(0);
        // (240, 630) lies inside the other-apps button that InitialScene places at y 600. The tap
        // only records the started intent; no activity is launched from it.
        player.tap(new float[] {240, 630});
        Intent started = shadowOf(player.activity).getNextStartedActivity();
        // The intent is already captured, so the Player can quit before the checks.
        player.quit();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        // These checks use the WebView from setUp's activity, not an activity launched by the tap.
        assertEquals(CommonUtil.getMyAppUrl(), shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, CommonUtil.getMyAppUrl(), null);
        // onPageStarted must have shown a dialog, and the newest one is taken as the spinner.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        client.onPageFinished(webView, CommonUtil.getMyAppUrl());
        assertFalse(spinner.isShowing());

        // The close view is found by position, as the second child of the WebView's parent, so
        // changing the layout order breaks this lookup.
        View close = ((ViewGroup) webView.getParent()).getChildAt(1);
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    private boolean back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    @Test
    public void backKeyWalksThePageHistoryBeforeClosing() {
        // Two history entries make going back possible, so the first back must call goBack once
        // and leave the activity open.
        shadowOf(webView).pushEntryToHistory(CommonUtil.getMyAppUrl());
        shadowOf(webView).pushEntryToHistory(CommonUtil.getMyAppUrl() + "app2");
        assertFalse(back());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The second back finishes the activity.
        assertTrue(back());
    }

    @Test
    public void geolocationIsAllowedOnlyForTheAppsPageOrigin() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Only the first origin is allowed. The http scheme, another host, an explicit port and
        // null must all be refused.
        String[] origins = {"https://teammoko.gr.jp", "http://teammoko.gr.jp", "https://other.example",
                "https://teammoko.gr.jp:8443", null};
        boolean[] allowed = new boolean[origins.length];
        for (int i = 0; i < origins.length; i++) {
            final int index = i;
            // The callback stores the allow flag for its own index. A prompt that never calls
            // invoke leaves false, which still counts as refused.
            chrome.onGeolocationPermissionsShowPrompt(origins[i], new GeolocationPermissions.Callback() {
                @Override
                public void invoke(String origin, boolean allow, boolean retain) {
                    allowed[index] = allow;
                }
            });
        }
        assertTrue(allowed[0]);
        for (int i = 1; i < origins.length; i++) {
            assertFalse(origins[i], allowed[i]);
        }
    }
}
