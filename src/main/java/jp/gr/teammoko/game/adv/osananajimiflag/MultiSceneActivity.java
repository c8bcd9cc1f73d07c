/*
 * Base activity for the game's scenes: it gives scenes the resource utility obtained with this
 * activity and requires subclasses to return to the title scene.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import org.andengine.ui.activity.SimpleLayoutGameActivity;

/**
 * 複数のシーンを切り替えるゲーム用アクティビティの基底クラス.<br>
 */
public abstract class MultiSceneActivity extends SimpleLayoutGameActivity {

    /**
     * リソース取得のためのユーティリティクラスを返す.<br>
     *
     * @return リソース取得のためのユーティリティクラス
     */
    public ResourceUtil getResourceUtil() {
        return ResourceUtil.getInstance(this);
    }

    /**
     * タイトル画面に戻る.<br>
     */
    public abstract void backToInitial();
}
