/*
 * Plays stages 1 to 4, the first episode and a hint with real taps through Player, following the
 * routes given in each test. Each test builds its own Player with the high score its content
 * needs, and tearDown quits it. The tests check the saved high score afterwards. Clearing stages 1
 * to 4 gives 2, 6, 10 and 14, and the episode moves 2 to 3. Replays do not lower the score, and
 * hints and game over save nothing. Other tests cover the score stopping at 0 and the arrow
 * switching between the two views of stage 1.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ステージ・エピソード・ヒントを、GUIDEの道筋どおりタップで遊ぶ.<br>
 */
@RunWith(RobolectricTestRunner.class)
public class StageTest {
    /**
     * Button centres on the stage select screen, in camera coordinates.
     */
    private static final float[] STAGE1 = {160, 190};
    private static final float[] STAGE2 = {160, 320};
    private static final float[] STAGE3 = {160, 450};
    private static final float[] STAGE4 = {160, 580};
    private static final float[] EPISODE1 = {110, 255};
    /**
     * The third hint's left edge is at 15 + 2 × 92 = 199 in InitialScene, so x 239 falls inside
     * it.
     */
    private static final float[] HINT3 = {239, 530};

    private Player player;

    @After
    public void tearDown() {
        player.quit();
    }

    /**
     * The order of steps matters. Each look call must get exactly as many answers as questions
     * come up at that moment, or look's asserts fail.
     */
    private void playStage1() {
        player.select(STAGE1);
        player.readIntro();
        for (int i = 0; i < 3; i++) {
            player.look(195, 655);
        }
        player.look(195, 655, false);
        player.look(195, 655, false);
        player.look(195, 655);
        // The right arrow switches stage 1 to its other view, which has different hotspots (see
        // arrowSwitchesFront...).
        player.tap(Player.ARROW_RIGHT);
        player.look(190, 275, true);
        player.look(190, 275, true);
        player.look(95, 630);
        player.look(95, 630, true, true);
        player.look(345, 655, false);
        player.look(190, 275, false);
        player.look(95, 630);
        player.clear();
    }

    @Test
    public void stage1ClearsAndUnlocksItsEpisode() {
        player = new Player(0);
        playStage1();
        assertEquals(2, player.highScore());
    }

    @Test
    public void replayingAClearedStageNeitherLowersNorSkipsIt() {
        player = new Player(2);
        playStage1();
        // A replay that starts at 2 ends at 2; clearing stage 1 again neither lowers nor raises
        // the score.
        assertEquals(2, player.highScore());

        // The score is raised to 5 so that replaying the episode must not pull it back to 3.
        SPUtil.getInstance(player.activity).setHighScore(5);
        player.select(EPISODE1);
        player.readToTitle();
        assertEquals(5, player.highScore());
    }

    @Test
    public void scoreFloorsAtZeroAndEndsInGameOver() {
        player = new Player(0);
        player.select(STAGE1);
        player.readIntro();
        // Unlike playStage1, the route begins here, and a single yes answer at the end then brings
        // game over.
        player.look(30, 290);
        for (int i = 0; i < 3; i++) {
            player.look(195, 655);
        }
        player.look(195, 655, true);

        boolean floored = false;
        for (int i = 0; i < player.scene().getChildCount(); i++) {
            Entity child = player.scene().getChildByIndex(i);
            // The shown score line must read exactly 0 out of 20, so the score stopped at 0
            // instead of going negative.
            floored |= child instanceof Text && "ただの幼なじみ度：0 / 20".equals(((Text) child).getText().toString());
        }
        assertTrue(floored);
        Sprite gameOver = player.shown("gameover.png");
        assertNotNull(gameOver);
        // The game-over image is placed at x 40, within half a pixel.
        assertEquals(40, gameOver.getX(), 0.5f);

        player.tap(Player.NEUTRAL);
        assertTrue(player.scene() instanceof InitialScene);
        // Game over leaves the saved high score at 0.
        assertEquals(0, player.highScore());
    }

    @Test
    public void stage2ClearsByItsRoute() {
        player = new Player(5);
        player.select(STAGE2);
        player.readIntro();
        player.look(375, 290, true, true);
        player.look(375, 290);
        player.look(375, 290);
        player.tap(Player.ARROW_RIGHT);
        player.look(195, 320);
        player.tap(Player.ARROW_LEFT);
        player.look(180, 275, false);
        player.tap(Player.ARROW_RIGHT);
        for (int i = 0; i < 3; i++) {
            player.look(195, 320);
        }
        player.look(195, 320, false);
        player.look(260, 540, false);
        player.look(260, 540);
        player.look(260, 540);
        player.look(260, 540, false);
        player.look(260, 540);
        player.clear();
        // Starting at 5, clearing stage 2 saves 6.
        assertEquals(6, player.highScore());
    }

    @Test
    public void stage3ClearsByItsRoute() {
        player = new Player(9);
        player.select(STAGE3);
        player.readIntro();
        player.look(110, 507);
        for (int i = 0; i < 5; i++) {
            player.look(100, 695);
        }
        player.look(400, 695);
        player.look(400, 695);
        player.look(400, 695, true);
        player.look(100, 695);
        player.look(110, 507);
        player.look(110, 507, false);
        player.tap(Player.ARROW_RIGHT);
        for (int i = 0; i < 3; i++) {
            player.look(430, 375);
        }
        player.clear();
        // Starting at 9, clearing stage 3 saves 10.
        assertEquals(10, player.highScore());
    }

    @Test
    public void stage4ClearsByItsRoute() {
        player = new Player(13);
        player.select(STAGE4);
        player.readIntro();
        player.look(75, 625);
        player.look(235, 635);
        player.look(375, 545);
        player.look(370, 240);
        player.look(80, 305);
        player.look(235, 570);
        player.tap(Player.ARROW_RIGHT);
        player.look(395, 315);
        player.tap(Player.ARROW_LEFT);
        player.look(75, 625, false);
        player.look(75, 625, true);
        player.look(75, 625, true);
        player.clear();
        // Starting at 13, clearing stage 4 saves 14.
        assertEquals(14, player.highScore());
    }

    @Test
    public void arrowSwitchesFrontAndBackHotspotsAndEmptyTapsDoNothing() {
        player = new Player(0);
        player.select(STAGE1);
        player.readIntro();
        assertOneBackground();
        // The child count is taken so the empty tap below can be shown to add no children.
        int children = player.scene().getChildCount();
        // (190, 275) is a hotspot only in the other view, so tapping it here must do nothing.
        player.tap(new float[] {190, 275});
        assertFalse(player.talking());
        assertEquals(children, player.scene().getChildCount());

        player.tap(Player.ARROW_RIGHT);
        assertOneBackground();
        // Likewise, the front hotspot must be dead in the other view.
        player.tap(new float[] {195, 655});
        assertFalse(player.talking());
        player.look(190, 275);

        player.tap(Player.ARROW_LEFT);
        assertOneBackground();
        player.look(195, 655);
    }

    /** ステージ1の背景(手前か奥)がひとつだけ、破棄されずに表示されている. */
    private void assertOneBackground() {
        // Counts children drawn from either background. The count must be exactly 1 and that child
        // must not be disposed, so the view before the switch must be gone and the current one
        // still live.
        int shown = 0;
        for (String back : new String[] {"back/heya1.jpg", "back/heya2.jpg"}) {
            Object region = player.activity.getResourceUtil().getSprite(back).getTextureRegion();
            for (int i = 0; i < player.scene().getChildCount(); i++) {
                Entity child = player.scene().getChildByIndex(i);
                if (child instanceof Sprite && ((Sprite) child).getTextureRegion() == region) {
                    assertFalse(back, child.isDisposed());
                    shown++;
                }
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void episodeUnlocksTheNextOne() {
        player = new Player(2);
        player.select(EPISODE1);
        player.readToTitle();
        // Starting at 2, reading the episode saves 3.
        assertEquals(3, player.highScore());
    }

    @Test
    public void hintPlaysItsLinesAndSavesNothing() {
        player = new Player(5);
        // A hint opens MainScene straight from the title, without going through stage select.
        player.tap(HINT3);
        assertTrue(player.scene() instanceof MainScene);
        player.readToTitle();
        // Reading the hint to the end leaves the saved 5 unchanged.
        assertEquals(5, player.highScore());
    }
}
