/*
 * Test helper that starts MainActivity under Robolectric with a chosen saved high score, then
 * plays it with real touch and key events. Points are given in 480x800 camera coordinates and
 * scaled to the render view. The queries scene, find, shown and talking look only at the current
 * scene's direct children. select, readIntro, readToTitle, look and clear chain taps and assert
 * where the game must end up. Each tap lets the main looper run for a fixed time so that timers
 * and scene changes finish before the next check.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * テスト用: MainActivityを起動し、利用者と同じくタッチとキーで遊ぶ.<br>
 */
class Player {
    /**
     * Tap points in camera coordinates. NEUTRAL is the spot tapped to move dialogue on and to
     * close images.
     */
    static final float[] NEUTRAL = {240, 790};
    static final float[] START = {240, 435};
    static final float[] ARROW_RIGHT = {420, 60};
    static final float[] ARROW_LEFT = {50, 60};
    static final float[] YES = {140, 400};
    static final float[] NO = {340, 400};
    /**
     * Tags that find matches to detect the yes button and the arrow.
     */
    static final int BUTTON_YES = 200;
    static final int BUTTON_ARROW = 250;

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    /** 保存されたハイスコアを決めてからアプリを起動する. */
    Player(int highScore) {
        // The score is saved through the application context because the activity does not exist
        // yet, and MainActivity must see the score when it starts.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setHighScore(highScore);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    void quit() {
        // Runs the lifecycle in its proper order, so the activity is destroyed and the next Player
        // starts a new one.
        controller.pause().stop().destroy();
    }

    int highScore() {
        return SPUtil.getInstance(activity).getHighScore();
    }

    Scene scene() {
        return activity.getEngine().getScene();
    }

    /** 画面(カメラ座標)をタップし、エンジンを1.3秒進める. */
    void tap(float[] p) {
        View view = activity.findViewById(R.id.renderView);
        // A zero width means layout has not happened yet; the scaling below would then put every
        // tap at the top-left corner.
        assertTrue(view.getWidth() > 0);
        // Camera points become view pixels. On a 720x1200 view, START (240, 435) becomes (360,
        // 652.5).
        float x = p[0] * view.getWidth() / 480f;
        float y = p[1] * view.getHeight() / 800f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point makes the pair a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1300);
        // Once things settle, the tap fails if any shown Text contains this phrase, so bad
        // dialogue is caught at the tap that shows it.
        for (int i = 0; i < scene().getChildCount(); i++) {
            if (scene().getChildByIndex(i) instanceof Text) {
                String line = ((Text) scene().getChildByIndex(i)).getText().toString();
                assertFalse(line, line.contains("値が取得できませんでした"));
            }
        }
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** タグを持つ、表示中の子を探す. */
    Entity find(int tag) {
        // Returns the first direct child with the tag. Nested entities are not searched, and null
        // means nothing matched.
        for (int i = 0; i < scene().getChildCount(); i++) {
            if (scene().getChildByIndex(i).getTag() == tag) {
                return scene().getChildByIndex(i);
            }
        }
        return null;
    }

    /** アセットの画像が表示中か. */
    Sprite shown(String fileName) {
        // ResourceUtil reuses one texture region per file name (ResourceUtilTest checks this), so
        // comparing region identity finds a child drawn from that file.
        Object region = activity.getResourceUtil().getSprite(fileName).getTextureRegion();
        for (int i = 0; i < scene().getChildCount(); i++) {
            Entity child = scene().getChildByIndex(i);
            if (child instanceof Sprite && ((Sprite) child).getTextureRegion() == region) {
                return (Sprite) child;
            }
        }
        return null;
    }

    /**
     * A dialogue is counted as running while any Rectangle child exists, or while the yes button
     * is shown.
     */
    boolean talking() {
        for (int i = 0; i < scene().getChildCount(); i++) {
            if (scene().getChildByIndex(i) instanceof Rectangle) {
                return true;
            }
        }
        return find(BUTTON_YES) != null;
    }

    /** タイトルからステージ選択へ進み、ボタンを押す. */
    void select(float[] button) {
        tap(START);
        assertTrue(scene() instanceof MainScene);
        tap(button);
    }

    /** 導入のセリフを読み進め、説明画像を閉じる. */
    void readIntro() {
        // Taps up to 20 times until the arrow appears, then taps once more to close the image.
        for (int i = 0; i < 20 && find(BUTTON_ARROW) == null; i++) {
            tap(NEUTRAL);
        }
        assertNotNull("help is shown", find(BUTTON_ARROW));
        tap(NEUTRAL);
    }

    /** セリフだけの話をタイトルに戻るまで読む. */
    void readToTitle() {
        // Gives up after 20 taps; the assert below then reports that the title was never reached.
        for (int i = 0; i < 20 && !(scene() instanceof InitialScene); i++) {
            tap(NEUTRAL);
        }
        assertTrue(scene() instanceof InitialScene);
    }

    /** 場所をタップして話を最後まで読み、聞かれたら順に答える(true: はい). */
    void look(float x, float y, boolean... answers) {
        tap(new float[] {x, y});
        assertTrue("something to say at " + x + "," + y, talking());
        int asked = 0;
        // Reading is capped at 40 taps. Each time the yes button shows, the next answer is used. A
        // question beyond the given answers throws ArrayIndexOutOfBoundsException, and fewer
        // questions fail the count check below.
        for (int i = 0; i < 40 && talking(); i++) {
            if (find(BUTTON_YES) != null) {
                tap(answers[asked++] ? YES : NO);
            } else {
                tap(NEUTRAL);
            }
        }
        assertFalse(talking());
        assertEquals("questions at " + x + "," + y, answers.length, asked);
    }

    /** クリア画像を確かめ、タップしてタイトルに戻る. */
    void clear() {
        // The first tap brings up the clear image, and the second leaves it for the title.
        tap(NEUTRAL);
        assertNotNull(shown("stage/clear.png"));
        tap(NEUTRAL);
        assertTrue(scene() instanceof InitialScene);
    }

    Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class, not its superclasses, so the field
        // must be declared in the owner's own class.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
