/*
 * Stores and reads the high score in a private preferences file through one shared instance.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferencesに関わる便利クラス.<br>
 */
public class SPUtil {
    private static final String PREF_NAME = "osananajimiflag";
    private static final String KEY_HIGH_SCORE = "highScore";
    private static SPUtil self;
    private SharedPreferences preferences;

    private SPUtil() {
    }

    /**
     * インスタンスをもらう.<br>
     *
     * @param context コンテキスト
     * @return 保存データのためのユーティリティクラス
     */
    public static SPUtil getInstance(Context context) {
        if (self == null) {
            self = new SPUtil();
        }
        // Rebinds the preferences on every call, so the instance uses the file opened from the
        // most recent context passed in.
        self.preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return self;
    }

    /**
     * ハイスコア(クリアしたステージの進み具合)を返す.<br>
     *
     * @return ハイスコア、未保存なら0
     */
    public int getHighScore() {
        return preferences.getInt(KEY_HIGH_SCORE, 0);
    }

    /**
     * ハイスコアを保存する.<br>
     *
     * @param highScore ハイスコア
     */
    public void setHighScore(int highScore) {
        // commit writes synchronously before it returns.
        preferences.edit().putInt(KEY_HIGH_SCORE, highScore).commit();
    }
}
