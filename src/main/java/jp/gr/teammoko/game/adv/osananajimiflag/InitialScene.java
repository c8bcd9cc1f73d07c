/*
 * Builds the title screen: it loads the icon ad and shows the four ad views on the UI thread, then
 * attaches a centred background and seven tagged buttons that all send clicks to onClick. onClick
 * picks the action by tag. Start opens MainScene with 0, other apps starts WebViewActivity, and
 * any other tag, which can only be a hint (91 to 95), opens MainScene with that tag. The title
 * prepares no sound and leaves the back key unhandled.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;

/**
 * タイトル画面.<br>
 */
public class InitialScene extends KeyListenScene implements ButtonSprite.OnClickListener {
    private static final int BUTTON_START = 1;
    // ヒントボタンのタグはMainSceneのヒント番号(91～95)と同じ
    private static final int BUTTON_HINT1 = 91;
    private static final int BUTTON_OTHER_APPS = 20;
    private static final int HINT_COUNT = 5;

    public InitialScene(MultiSceneActivity baseActivity) {
        super(baseActivity);
        init();
    }

    @Override
    public void init() {
        // Adviews表示
        final MainActivity mainActivity = (MainActivity) getBaseActivity();
        // Loading the ad and changing view visibility are Android view work, so they are posted to
        // the UI thread. The sprites below are attached without waiting for that work to run.
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.myIconAdLoader.loadAd(mainActivity);
                for (View view : new View[] {mainActivity.view1, mainActivity.view2, mainActivity.view3, mainActivity.view4}) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        Sprite background = getBaseActivity().getResourceUtil().getSprite("title/title.jpg");
        placeToCenter(background);
        attachChild(background);

        ButtonSprite start = getBaseActivity().getResourceUtil()
                .getButtonSprite("title/start.png", "title/start_p.png");
        // The buttons form three rows: start at y 400, the hint row at 500 and other apps at 600.
        placeToCenterX(start, 400);
        addButton(start, BUTTON_START);

        for (int i = 0; i < HINT_COUNT; i++) {
            ButtonSprite hint = getBaseActivity().getResourceUtil()
                    .getButtonSprite("title/hint" + (i + 1) + ".png", "title/hint" + (i + 1) + "_p.png");
            // The hints are 92 px apart from x 15, so their left edges are at 15, 107, 199, 291
            // and 383.
            hint.setPosition(15 + i * 92, 500);
            addButton(hint, BUTTON_HINT1 + i);
        }

        ButtonSprite otherApps = getBaseActivity().getResourceUtil()
                .getButtonSprite("title/other.png", "title/other_p.png");
        placeToCenterX(otherApps, 600);
        addButton(otherApps, BUTTON_OTHER_APPS);
    }

    /**
     * A button must be both attached and registered as a touch area. If it is attached but not
     * registered, it is drawn but never gets the touch that reaches onClick.
     */
    private void addButton(ButtonSprite button, int tag) {
        button.setTag(tag);
        button.setOnClickListener(this);
        attachChild(button);
        registerTouchArea(button);
    }

    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        int tag = pButtonSprite.getTag();
        if (tag == BUTTON_START) {
            // Start passes 0 to MainScene, where a hint button passes its own tag.
            getBaseActivity().getEngine().setScene(new MainScene(getBaseActivity(), 0));
        } else if (tag == BUTTON_OTHER_APPS) {
            getBaseActivity().startActivity(new Intent(getBaseActivity(), WebViewActivity.class));
        } else {
            getBaseActivity().getEngine().setScene(new MainScene(getBaseActivity(), tag));
        }
    }

    /**
     * タイトル画面では効果音もBGMも使わない.<br>
     */
    @Override
    public void prepareSoundAndMusic() {
    }

    /**
     * タイトル画面では戻るキーを通常の動作(アプリの終了)に任せる.<br>
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Returning false lets the activity handle back itself; MainActivityTest shows the app
        // finishing when back is pressed on the title.
        return false;
    }

    @Override
    public void stopMusic() {
    }

    @Override
    public void restartMusic() {
    }
}
