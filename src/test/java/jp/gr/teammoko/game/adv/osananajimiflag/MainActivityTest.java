/*
 * Launches the real MainActivity through Player and checks the title ads, the step from title to
 * stage select with its music, the select buttons each saved high score allows, back-key
 * navigation, and stopping and restarting music on pause and resume. Every test starts from a
 * saved high score of 0 and quits the activity in tearDown, so no test sees another test's
 * activity.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.andengine.audio.music.Music;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 起動、ステージ選択、戻るキー、一時停止と再開.<br>
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Player player;

    @Before
    public void setUp() {
        // Player writes the high score before the activity is built, so a value left by an earlier
        // test cannot leak in.
        player = new Player(0);
    }

    @After
    public void tearDown() {
        player.quit();
    }

    @Test
    public void launchesOnTheTitleWithIconAds() {
        assertTrue(player.scene() instanceof InitialScene);
        for (View view : new View[] {player.activity.view1, player.activity.view2,
                player.activity.view3, player.activity.view4}) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }

    @Test
    public void startShowsTheStageSelectWithMusic() throws Exception {
        player.tap(Player.START);
        assertTrue(player.scene() instanceof MainScene);
        // find searches only the scene's direct children by tag and returns null when no child has
        // it.
        assertNotNull(player.find(100));
        assertNotNull(player.shown("select/stagechar.png"));
        // Leaving the title hides the ad views that InitialScene made visible.
        assertEquals(View.INVISIBLE, player.activity.view1.getVisibility());
        // mainMusic is private to the scene, so it is read by reflection.
        assertTrue(((Music) player.field(player.scene(), "mainMusic")).isPlaying());
    }

    @Test
    public void savedHighScoreDecidesTheSelectButtons() {
        // Each row holds a saved high score, a tag that must be shown, and a tag that must be
        // absent. A 0 in the third place skips the absent check; for example, score 14 only
        // requires tag 131.
        int[][] shownAndHidden = {{0, 100, 101}, {5, 110, 111}, {14, 131, 0}};
        for (int[] c : shownAndHidden) {
            // The score is saved before START is tapped, so the select screen that this tap builds
            // reads the new value.
            SPUtil.getInstance(player.activity).setHighScore(c[0]);
            player.tap(Player.START);
            assertNotNull("score " + c[0], player.find(c[1]));
            if (c[2] != 0) {
                assertNull("score " + c[0], player.find(c[2]));
            }
            assertNull(player.shown("cong.png"));
            // Back returns to the title, so the next row's START tap builds a fresh select screen.
            player.back();
        }
        // Only a score of 15 brings up cong.png; every lower row checked above that it is absent.
        SPUtil.getInstance(player.activity).setHighScore(15);
        player.tap(Player.START);
        assertNotNull(player.shown("cong.png"));
    }

    @Test
    public void backKeyLeavesTheSelectForTheTitleAndTheTitleForHome() {
        player.tap(Player.START);
        player.back();
        assertTrue(player.scene() instanceof InitialScene);
        // The first back returns to the title without finishing the app; only the second back,
        // pressed on the title, finishes it.
        assertFalse(player.activity.isFinishing());

        player.back();
        assertTrue(player.activity.isFinishing());
    }

    @Test
    public void pauseStopsTheMusicAndResumeRestartsIt() throws Exception {
        player.tap(Player.START);
        Music music = (Music) player.field(player.scene(), "mainMusic");
        // Pausing through the controller drives the activity lifecycle, which has to reach the
        // scene's music.
        player.controller.pause();
        assertFalse(music.isPlaying());
        player.controller.resume();
        assertTrue(music.isPlaying());
        Music stageMusic = (Music) player.field(player.scene(), "beginMusic");
        // beginMusic exists on the select screen but is not playing until a stage starts.
        assertFalse(stageMusic.isPlaying());

        // This point is the stage 1 button that StageTest calls STAGE1. After the intro, pause and
        // resume must act on beginMusic.
        player.tap(new float[] {160, 190});
        player.readIntro();
        player.controller.pause();
        assertFalse(stageMusic.isPlaying());
        player.controller.resume();
        assertTrue(stageMusic.isPlaying());
    }
}
