/*
 * Checks ResourceUtil against the activity started by a Player: sprite sizes come from the picture
 * sizes, and texture regions are reused per file name. The tests also check that each reset call
 * and each new activity give a new instance with new regions, and that getTwoPowerSize rounds up
 * to powers of two.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * アセットからのスプライト作成とテクスチャの使い回し.<br>
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {
    private Player player;
    private ResourceUtil util;

    @Before
    public void setUp() {
        player = new Player(0);
        // The util is taken from the same activity as player.activity, so resets and lookups below
        // act on the instance the game uses.
        util = ResourceUtil.getInstance(player.activity);
    }

    @After
    public void tearDown() {
        player.quit();
    }

    @Test
    public void spritesTakeTheirPictureSize() {
        Sprite back = util.getSprite("back/heya1.jpg");
        // A full-screen background matches the 480x800 camera.
        assertEquals(480, back.getWidth(), 0);
        assertEquals(800, back.getHeight(), 0);
        ButtonSprite button = util.getButtonSprite("select/stage1.png", "select/stage1_p.png");
        assertEquals(300, button.getWidth(), 0);
        AnimatedSprite tiles = util.getAnimatedSprite("stage/b_yes.png", 2, 1);
        // Expected size of the sprite cut into 2 columns and 1 row from the image.
        assertEquals(40, tiles.getWidth(), 0);
        assertEquals(60, tiles.getHeight(), 0);
    }

    @Test
    public void texturesArePooledByFileNameUntilReset() {
        Sprite first = util.getSprite("stage/clear.png");
        assertSame(first.getTextureRegion(), util.getSprite("stage/clear.png").getTextureRegion());
        ButtonSprite button = util.getButtonSprite("stage/b_no.png", "stage/b_yes.png");
        // The button's normal picture shares its region with a plain sprite of the same file, so
        // the pool covers every kind of sprite.
        assertSame(button.getTextureRegion(), util.getSprite("stage/b_no.png").getTextureRegion());
        AnimatedSprite tiles = util.getAnimatedSprite("right.png", 2, 1);
        assertSame(tiles.getTextureRegion(), util.getAnimatedSprite("right.png", 2, 1).getTextureRegion());

        // After resetAllTexturePause, getInstance returns a different instance, and the same file
        // gives a new region; resetAllTexture below does the same.
        util.resetAllTexturePause();
        ResourceUtil paused = ResourceUtil.getInstance(player.activity);
        assertNotSame(util, paused);
        assertNotSame(first.getTextureRegion(), paused.getSprite("stage/clear.png").getTextureRegion());

        paused.resetAllTexture();
        ResourceUtil reset = ResourceUtil.getInstance(player.activity);
        assertNotSame(paused, reset);
        assertNotSame(tiles.getTextureRegion(), reset.getAnimatedSprite("right.png", 2, 1).getTextureRegion());
    }

    @Test
    public void aNewActivityGetsFreshTextures() {
        Sprite before = util.getSprite("cong.png");
        // Quitting and starting a new Player gives a new activity, and cong.png then gets a
        // different region.
        player.quit();
        player = new Player(0);
        Sprite after = ResourceUtil.getInstance(player.activity).getSprite("cong.png");
        assertNotSame(before.getTextureRegion(), after.getTextureRegion());
    }

    @Test
    public void twoPowerSizeLeavesRoomForOnePixel() {
        // Rows are {size, expected}. The result is the smallest power of two above the size, and
        // at least 64: 63 gives 64, 64 gives 128, 480 gives 512 and 800 gives 1024.
        int[][] sizes = {{0, 64}, {63, 64}, {64, 128}, {480, 512}, {800, 1024}};
        for (int[] s : sizes) {
            assertEquals("size " + s[0], s[1], util.getTwoPowerSize(s[0]));
        }
    }
}
