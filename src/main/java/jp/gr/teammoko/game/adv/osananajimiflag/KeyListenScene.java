/*
 * Base for scenes that take key presses from their activity. The activity forwards keys and pause
 * or resume music calls to whichever subclass is running. The helpers here position sprites
 * against the size of the engine camera. Subclasses build their content in init and their audio in
 * prepareSoundAndMusic.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;

/**
 * キー入力を受け付けるシーンの基底クラス.<br>
 */
public abstract class KeyListenScene extends Scene {
    private MultiSceneActivity baseActivity;

    public KeyListenScene(MultiSceneActivity baseActivity) {
        this.baseActivity = baseActivity;
        // Runs the subclass override before the subclass's own field initializers and constructor
        // body, so it may use getBaseActivity but not the subclass's fields.
        prepareSoundAndMusic();
    }

    /**
     * シーンを持つアクティビティを返す.<br>
     *
     * @return ゲーム用のアクティビティ
     */
    public MultiSceneActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * シーンを組み立てる.<br>
     */
    public abstract void init();

    /**
     * 効果音とBGMを用意する.<br>
     */
    public abstract void prepareSoundAndMusic();

    /**
     * キー押下イベント.<br>
     *
     * @param e キーイベント
     * @return 処理した場合はtrue
     */
    public abstract boolean dispatchKeyEvent(KeyEvent e);

    /**
     * BGMを止める.<br>
     */
    public abstract void stopMusic();

    /**
     * BGMを再開する.<br>
     */
    public abstract void restartMusic();

    /**
     * スプライトを画面の中央に置く.<br>
     *
     * @param sp スプライト
     */
    public void placeToCenter(Sprite sp) {
        sp.setPosition(centerX(sp), centerY(sp));
    }

    /**
     * スプライトを横方向の中央に置く.<br>
     *
     * @param sp スプライト
     * @param y  Y座標
     */
    public void placeToCenterX(Sprite sp, float y) {
        sp.setPosition(centerX(sp), y);
    }

    /**
     * スプライトを縦方向の中央に置く.<br>
     *
     * @param sp スプライト
     * @param x  X座標
     */
    public void placeToCenterY(Sprite sp, float x) {
        sp.setPosition(x, centerY(sp));
    }

    private float centerX(Sprite sp) {
        // Halves the camera width minus the sprite width: with a 480-wide camera and a 100-wide
        // sprite, x is 240 - 50 = 190.
        return baseActivity.getEngine().getCamera().getWidth() / 2.0f - sp.getWidth() / 2.0f;
    }

    private float centerY(Sprite sp) {
        return baseActivity.getEngine().getCamera().getHeight() / 2.0f - sp.getHeight() / 2.0f;
    }
}
