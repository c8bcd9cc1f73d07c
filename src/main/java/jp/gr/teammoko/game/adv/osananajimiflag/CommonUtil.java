/*
 * Keeps one fixed web address for the app introduction page and returns it from a static getter.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

/**
 * アプリ共通の便利クラス.<br>
 */
public class CommonUtil {
    private static final String MY_APP_URL = "https://teammoko.gr.jp/";

    /**
     * 当チームのアプリ紹介ページのURLを返す.<br>
     *
     * @return アプリ紹介ページのURL
     */
    public static String getMyAppUrl() {
        return MY_APP_URL;
    }
}
