/*
 * Runs a touch-driven room-search adventure on an AndEngine scene. It covers a stage select screen
 * whose buttons unlock from a saved progress value, a scripted intro dialogue, and a search phase
 * in which touches on rectangular hotspots fetch dialogue records. It also handles yes/no choices,
 * a trust gauge that penalties lower, and game-over or clear endings. Records come from getSerif
 * as strings split on ';' and '@', and each touch steps one line forward through serif, serif_girl
 * and touchCnt. The position string and the process counter are the state that onSceneTouchEvent
 * branches on, while the flg*_value counters hold story progress that getSerif both reads and
 * advances. Every exit path calls free, then destroy, then backToInitial on the activity.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import android.graphics.Typeface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.BitmapFont;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ease.EaseQuadOut;

/**
 * Serves as its own scene touch listener and as the click listener for the stage, yes/no and arrow
 * buttons it creates, telling the buttons apart by the BUTTON_* tag each one is given.
 */
public class MainScene extends KeyListenScene
    implements IOnSceneTouchListener, ButtonSprite.OnClickListener{

    /**
     * Current menu or room background. The arrow, the stage 5 counter lookup and showHelp replace
     * it in place, and its height is the reference for placing the portrait, the text box and the
     * dialogue text.
     */
    private Sprite background;
    /**
     * Dialogue line now on screen. A new Text is built for every line, because each one is sized
     * to the length of its own string.
     */
    private Text textSerif;
    /**
     * Label next to the arrow button. setArrow always creates it together with the arrow and
     * destroys it together with the arrow.
     */
    private Text textArrow;
    /**
     * Floating penalty number from the damage popup. startAttackHandler moves it, fades it and
     * then destroys it.
     */
    private Text damageText;
    private Text sisterStay;
    /**
     * Portrait for the current line, loaded from girl/ plus the image name. For the image names
     * none and super the old portrait is destroyed and no new one is attached.
     */
    private Sprite girl;
    /**
     * Red bold 18 px font, used for super lines and for the notice that names the chosen answer.
     */
    private Font font;
    /**
     * White bold 18 px font for ordinary dialogue lines.
     */
    private Font font2;
    /**
     * Green bold 16 px font for the arrow labels.
     */
    private Font font3;
    /**
     * Gauge label font. init loads it only when a gauge mode flag is set, and it is yellow for
     * stage_shinraido.
     */
    private Font font4;
    /**
     * Translucent box behind the dialogue. null means no box is on screen, and both makeSerifArea
     * and delSerifArea rely on that.
     */
    private Rectangle serifBg;
    private ButtonSprite arrow;

    /**
     * Answer buttons. They exist only while a yes/no choice is waiting, and the
     * BUTTON_YES/BUTTON_NO branch of onClick destroys both.
     */
    private ButtonSprite yes;
    private ButtonSprite no;

    private static final String TAG = "MainScene";

    /**
     * Draw order applied through sortChildren: background at the bottom, then the text box (30),
     * the dialogue (50), the arrow controls (80), and the damage popup on top (150).
     */
    private static final int ZINDEX_BACK = 0;
    private static final int ZINDEX_TEXT = 30;
    private static final int ZINDEX_SERIF = 50;
    private static final int ZINDEX_ARROW = 80;
    private static final int ZINDEX_DAMAGE = 150;

    /**
     * Tags for the select screen buttons. Each main stage takes a multiple of ten and its episode
     * buttons take the next numbers, and onClick maps every tag to a selectStage value from 1 to
     * 14.
     */
    private static final int BUTTON_STAGE1 = 100;
    private static final int BUTTON_STAGE11 = 101;
    private static final int BUTTON_STAGE12 = 102;
    private static final int BUTTON_STAGE13 = 103;
    private static final int BUTTON_STAGE2 = 110;
    private static final int BUTTON_STAGE21 = 111;
    private static final int BUTTON_STAGE22 = 112;
    private static final int BUTTON_STAGE23 = 113;
    private static final int BUTTON_STAGE3 = 120;
    private static final int BUTTON_STAGE31 = 121;
    private static final int BUTTON_STAGE32 = 122;
    private static final int BUTTON_STAGE33 = 123;
    private static final int BUTTON_STAGE4 = 130;
    private static final int BUTTON_STAGE41 = 131;

    /**
     * Tags for the choice buttons and the view-switching arrow; onClick routes on these as well.
     */
    private static final int BUTTON_YES = 200;
    private static final int BUTTON_NO = 210;
    private static final int BUTTON_ARROW = 250;

    /**
     * Set by the stage 5 counter lookups after they swap in the back/kittin3 background. Once that
     * conversation ends, onSceneTouchEvent restores back/kittin2 and clears this flag.
     */
    private boolean changeBack = false;
    /**
     * Lines of the conversation in progress, shown one per touch. In the game phase, null means no
     * conversation is active, so the next touch is hit-tested against the room.
     */
    private String[] serif;
    /**
     * Image names paired index by index with serif; touchCnt reads both arrays together.
     */
    private String[] serif_girl;
    /**
     * Gates the dialogue and search handling in onSceneTouchEvent. It is off while the help image,
     * the yes/no buttons or the damage popup are up, but the overlay checks at the top of that
     * method ignore it.
     */
    private boolean isTouchEnabled;
    /**
     * True while the damage popup is animating, so a second popup is not started over the first.
     */
    private boolean isDamage;
    /**
     * Stage number 1 to 14 chosen on the select screen, or the hint value passed to the
     * constructor. getSerif, getResourceText, backImgText and setHighScore all switch on it.
     */
    private int selectStage;
    /**
     * Tick counter (0 to 3) for startAttackHandler, reset to 0 on the final tick.
     */
    private int timepassAttack;
    /**
     * True while the help image is shown. The next touch down anywhere only dismisses it and
     * re-enables touch.
     */
    private boolean isHelp;
    /**
     * True while the clear image is shown. The next touch down saves progress and leaves the
     * scene.
     */
    private boolean isEnd;
    /**
     * Pending gauge change, never positive in getSerif. It is set when a record is fetched and
     * applied only when that conversation has shown its last line.
     */
    private int damage;
    /**
     * Index of the next line to show from serif and serif_girl.
     */
    private int touchCnt;
    /**
     * Conversation progress: 0 while lines remain, 1 once the last line is on screen, and 2 after
     * the game-over image, when the next touch leaves the scene.
     */
    private int process;
    /**
     * Phase name. before is the main stage intro, beforeSerifOnly is an episode or hint dialogue
     * with no search, game is the search phase, and after means the clear image is pending.
     */
    private String position;
    /**
     * Overlay reused in turn for the help, clear and game-over images.
     */
    private Sprite instructionSprite;

    /**
     * Effects and music created by prepareSoundAndMusic. mainMusic plays on the select screen and
     * through the intro, and beginMusic replaces it from the help screen on.
     */
    private Sound btnPressedSound;
    private Sound getSound;
    private Sound clearSound;
    private Sound gameoverSound;
    private Music mainMusic;
    private Music beginMusic;

    /**
     * Select screen buttons. Each is created only when highScore reaches its threshold, so any of
     * them except stage1 may be null.
     */
    private ButtonSprite stage1;
    private ButtonSprite stage11;
    private ButtonSprite stage12;
    private ButtonSprite stage13;
    private ButtonSprite stage2;
    private ButtonSprite stage21;
    private ButtonSprite stage22;
    private ButtonSprite stage23;
    private ButtonSprite stage3;
    private ButtonSprite stage31;
    private ButtonSprite stage32;
    private ButtonSprite stage33;
    private ButtonSprite stage4;
    private ButtonSprite stage41;
    /**
     * Decoration shown after every stage has been cleared.
     */
    private Sprite cong;
    /**
     * Character picture on the select screen, placed 10 pixels from the top.
     */
    private Sprite stageGirl;

    /**
     * Constructor argument. 0 opens the stage select screen; any other value is played directly as
     * selectStage (getSerif answers 91 to 95). setHighScore saves only when it is 0 or below.
     */
    private int hint;

    public MainScene(MultiSceneActivity baseActivity, int pHint){
        super(baseActivity);
        hint = pHint;
        // With no hint the select screen is built. Otherwise the ad views are hidden and the hint
        // dialogue starts at once, without the select screen.
        if (hint == 0) {
            stageSelect();
        } else {
            MainActivity mainActivity = ((MainActivity)getBaseActivity());
            // Android views may only be changed on the UI thread, so the ad loading and visibility
            // changes are posted with runOnUiThread.
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.myIconAdLoader.loadAd(getBaseActivity());
                    mainActivity.view1.setVisibility(View.INVISIBLE);
                    mainActivity.view2.setVisibility(View.INVISIBLE);
                    mainActivity.view3.setVisibility(View.INVISIBLE);
                    mainActivity.view4.setVisibility(View.INVISIBLE);
                }
            });
            // initDeclare sets selectStage to 1, so the hint value must be assigned after it. It
            // must also be assigned before init, which fetches the before record for selectStage.
            initDeclare();
            selectStage = hint;
            // beforeSerifOnly makes the last touch of the dialogue leave the scene instead of
            // starting a search phase.
            position = "beforeSerifOnly";
            init();
        }
    }

    /**
     * Number of selectable stages. A highScore above it (15) marks everything as cleared.
     */
    private static final int MAX_STAGE = 14;
    /**
     * True in the four main stages. It makes init build font4, and showHelp build the gauge label
     * and the bitmap font for the damage popup.
     */
    private boolean stage_shinraido;
    private static final String NAME_SHINRAIDO = "ただの幼なじみ度：";
    /**
     * The gauge starts full at 20 of 20. Penalties only lower it, and reaching 0 triggers the
     * game-over record.
     */
    private static final int INIT_SHINRAIDO = 20;
    private static final int MAX_SHINRAIDO = 20;
    /**
     * Gauge value for the current main stage. onClick sets it to INIT_SHINRAIDO, and it is clamped
     * so it never drops below 0.
     */
    private int currentScore;
    private boolean stage_kikendo;
    private static final String NAME_KIKENDO = "";
    private boolean now_kikendo;
    /**
     * Gauge label created by showHelp in gauge stages and rewritten after each penalty.
     */
    private Text highScoreText;
    /**
     * Font loaded from font/score.fnt in showHelp; the damage popup number is drawn with it.
     */
    private BitmapFont bitmapFont;
    /**
     * Saved progress from SPUtil. A button opens once this value reaches the button's selectStage
     * number, so it acts as the number of the next stage to clear.
     */
    private int highScore;

    /**
     * Builds the select screen: background, character, the buttons that highScore unlocks, looping
     * menu music, and then a state reset that also attaches the touch listener.
     */
    private void stageSelect() {

        // Adviews非表示
        MainActivity mainActivity = ((MainActivity)getBaseActivity());
        getBaseActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.myIconAdLoader.loadAd(getBaseActivity());
                mainActivity.view1.setVisibility(View.INVISIBLE);
                mainActivity.view2.setVisibility(View.INVISIBLE);
                mainActivity.view3.setVisibility(View.INVISIBLE);
                mainActivity.view4.setVisibility(View.INVISIBLE);
            }
        });

        // The blurred room picture is centred and attached first so the buttons draw over it.
        background = getBaseActivity().getResourceUtil().getSprite("back/imoutoheya_bokashi.jpg");
        placeToCenter(background);
        attachChild(background);

        stageGirl = getBaseActivity().getResourceUtil().getSprite("select/stagechar.png");
        placeToCenterX(stageGirl, 10);
        attachChild(stageGirl);

        // Read once here. For example, a value of 6 shows stage 1 and its three episodes, then
        // stage 2 and stage 2's first episode, because each threshold equals that button's
        // selectStage number.
        highScore = SPUtil.getInstance(getBaseActivity()).getHighScore();

        // Stage 1 is always open. Main stage rows step down by 130 pixels (160, 290, 420, 550),
        // and the episode row of each stage sits 70 pixels lower and indented.
        stage1 = getBaseActivity().getResourceUtil().getButtonSprite("select/stage1.png", "select/stage1_p.png");
        stage1.setPosition(10, 160);
        stage1.setTag(BUTTON_STAGE1);
        stage1.setOnClickListener(this);
        attachChild(stage1);
        registerTouchArea(stage1);

        // EXTRA STAGE
        if (highScore >= 2) {
            // All rows reuse the same episode1 to episode3 images; only the tag, and through it
            // the selectStage chosen in onClick, tells the episodes apart.
            stage11 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode1.png", "select/episode1_p.png");
            stage11.setTag(BUTTON_STAGE11);
            stage11.setOnClickListener(this);
            registerTouchArea(stage11);
            stage11.setPosition(50, 230);
            attachChild(stage11);
        }
        if (highScore >= 3) {
            stage12 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode2.png", "select/episode2_p.png");
            stage12.setTag(BUTTON_STAGE12);
            stage12.setOnClickListener(this);
            registerTouchArea(stage12);
            stage12.setPosition(180, 230);
            attachChild(stage12);
        }
        if (highScore >= 4) {
            stage13 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode3.png", "select/episode3_p.png");
            stage13.setTag(BUTTON_STAGE13);
            stage13.setOnClickListener(this);
            registerTouchArea(stage13);
            stage13.setPosition(310, 230);
            attachChild(stage13);
        }
        if (highScore >= 5) {
            stage2 = getBaseActivity().getResourceUtil().getButtonSprite("select/stage2.png", "select/stage2_p.png");
            stage2.setTag(BUTTON_STAGE2);
            stage2.setOnClickListener(this);
            registerTouchArea(stage2);
            stage2.setPosition(10, 290);
            attachChild(stage2);
        }
        // EXTRA STAGE
        if (highScore >= 6) {
            stage21 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode1.png", "select/episode1_p.png");
            stage21.setTag(BUTTON_STAGE21);
            stage21.setOnClickListener(this);
            registerTouchArea(stage21);
            stage21.setPosition(50, 360);
            attachChild(stage21);
        }
        if (highScore >= 7) {
            stage22 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode2.png", "select/episode2_p.png");
            stage22.setTag(BUTTON_STAGE22);
            stage22.setOnClickListener(this);
            registerTouchArea(stage22);
            stage22.setPosition(180, 360);
            attachChild(stage22);
        }
        if (highScore >= 8) {
            stage23 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode3.png", "select/episode3_p.png");
            stage23.setTag(BUTTON_STAGE23);
            stage23.setOnClickListener(this);
            registerTouchArea(stage23);
            stage23.setPosition(310, 360);
            attachChild(stage23);
        }
        if (highScore >= 9) {
            stage3 = getBaseActivity().getResourceUtil().getButtonSprite("select/stage3.png", "select/stage3_p.png");
            stage3.setTag(BUTTON_STAGE3);
            stage3.setOnClickListener(this);
            registerTouchArea(stage3);
            stage3.setPosition(10, 420);
            attachChild(stage3);
        }
        // EXTRA STAGE
        if (highScore >= 10) {
            stage31 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode1.png", "select/episode1_p.png");
            stage31.setTag(BUTTON_STAGE31);
            stage31.setOnClickListener(this);
            registerTouchArea(stage31);
            stage31.setPosition(50, 490);
            attachChild(stage31);
        }
        if (highScore >= 11) {
            stage32 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode2.png", "select/episode2_p.png");
            stage32.setTag(BUTTON_STAGE32);
            stage32.setOnClickListener(this);
            registerTouchArea(stage32);
            stage32.setPosition(180, 490);
            attachChild(stage32);
        }
        if (highScore >= 12) {
            stage33 = getBaseActivity().getResourceUtil().getButtonSprite("select/episode3.png", "select/episode3_p.png");
            stage33.setTag(BUTTON_STAGE33);
            stage33.setOnClickListener(this);
            registerTouchArea(stage33);
            stage33.setPosition(310, 490);
            attachChild(stage33);
        }
        if (highScore >= 13) {
            stage4 = getBaseActivity().getResourceUtil().getButtonSprite("select/stage4.png", "select/stage4_p.png");
            stage4.setTag(BUTTON_STAGE4);
            stage4.setOnClickListener(this);
            registerTouchArea(stage4);
            stage4.setPosition(10, 550);
            attachChild(stage4);
        }

        // EXTRA STAGE
        if (highScore >= 14) {
            // The epilogue button opens at 14, the value saved after stage 13 is cleared.
            stage41 = getBaseActivity().getResourceUtil().getButtonSprite("select/epilogue.png", "select/epilogue_p.png");
            stage41.setTag(BUTTON_STAGE41);
            stage41.setOnClickListener(this);
            registerTouchArea(stage41);
            stage41.setPosition(50, 620);
            attachChild(stage41);
        }

        // Only 15, which setHighScore writes after stage 14, exceeds MAX_STAGE. The sprite gets no
        // listener and no touch area, so it cannot be pressed.
        if (highScore > MAX_STAGE) {
            cong = getBaseActivity().getResourceUtil().getButtonSprite("cong.png", "cong.png");
            cong.setPosition(130, 660);
            attachChild(cong);
        }

        // A null mainMusic means the sounds have not been loaded yet, so they are loaded only on
        // first entry.
        if (mainMusic == null) {
            prepareSoundAndMusic();
        }

        if (mainMusic != null) {
            mainMusic.setLooping(true);
            mainMusic.play();
        }

        // initDeclare also installs this scene as its own touch listener and puts selectStage back
        // to 1 until a button chooses a stage.
        initDeclare();
    }

    /**
     * Puts every phase flag, counter, choice field, gauge mode and story flag back to its starting
     * value and attaches the scene touch listener. Callers that need a particular stage set
     * selectStage afterwards.
     */
    public void initDeclare() {
        isDamage = false;
        isTouchEnabled = false;
        selectStage = 1;
        timepassAttack = 0;
        isHelp = false;
        isEnd = false;
        damage = 0;
        touchCnt = 0;
        process = 0;
        position = "";

        flg1_value = 0;
        flg2_value = 0;
        flg3_value = 0;
        flg4_value = 0;
        flg5_value = 0;
        flg6_value = 0;
        flg7_value = 0;
        flg8_value = 0;
        flg9_value = 0;
        flg10_value = 0;
        flg_end = false;
        flg_finish = false;
        flg_finish_serif = false;

        yesno = false;
        yesSerif = "";
        noSerif = "";
        scroll_next = false;

        // Gauge modes start off; onClick turns stage_shinraido on for main stages before it calls
        // init.
        stage_shinraido = false;
        stage_kikendo = false;
        now_kikendo = false;

        setOnSceneTouchListener(this);
    }

	/**
	 * Removes every registered touch area and detaches every child, not only the select buttons.
	 * init uses it to wipe the select screen before drawing a stage, and destroy calls it first.
	 */
	public void destroyStageSelect(){

        clearTouchAreas();
        detachChildren();
    }

    @Override
	public void init(){
        destroyStageSelect();

        // set Font
        Texture fontTexture =  new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        Texture fontTexture2 =  new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        Texture fontTexture3 =  new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        font = new Font(getBaseActivity().getFontManager(), fontTexture, Typeface.DEFAULT_BOLD, 18, true, Color.RED);
        font2 = new Font(getBaseActivity().getFontManager(), fontTexture2, Typeface.DEFAULT_BOLD, 18, true, Color.WHITE);
        font3 = new Font(getBaseActivity().getFontManager(), fontTexture3, Typeface.DEFAULT_BOLD, 16, true, Color.GREEN);

        getBaseActivity().getTextureManager().loadTexture(fontTexture);
        getBaseActivity().getTextureManager().loadTexture(fontTexture2);
        getBaseActivity().getTextureManager().loadTexture(fontTexture3);
        getBaseActivity().getFontManager().loadFont(font);
        getBaseActivity().getFontManager().loadFont(font2);
        getBaseActivity().getFontManager().loadFont(font3);

        // font4
        if (stage_shinraido) {
            Texture fontTexture4 =  new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            font4 = new Font(getBaseActivity().getFontManager(), fontTexture4, Typeface.DEFAULT_BOLD, 18, true, Color.YELLOW);
            getBaseActivity().getTextureManager().loadTexture(fontTexture4);
            getBaseActivity().getFontManager().loadFont(font4);
        }

        if (stage_kikendo) {
            Texture fontTexture4 =  new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            font4 = new Font(getBaseActivity().getFontManager(), fontTexture4, Typeface.DEFAULT_BOLD, 18, true, Color.RED);
            getBaseActivity().getTextureManager().loadTexture(fontTexture4);
            getBaseActivity().getFontManager().loadFont(font4);
        }

        // A before record has the form background;lines;images. lines and images are '@'-separated
        // lists that touchCnt reads in pairs, so line n is shown with image n.
        String[] serif_base = getSerif("before", "").split(";");
        try {
            serif = serif_base[1].split("@");
            serif_girl = serif_base[2].split("@");
            if (serif == null || serif.length <= 0) {
                serif[0] = serif_base[1];
                serif_girl[0] = serif_base[2];
            }
        } catch (Exception ex) {
            serif[0] = serif_base[1];
            serif_girl[0] = serif_base[2];
        }

        // The intro background file name is the record's first field with .jpg appended, under
        // back/.
        background = getBaseActivity().getResourceUtil().getSprite("back/" + serif_base[0] + ".jpg");
        background.setZIndex(ZINDEX_BACK);
        placeToCenter(background);
        attachChild(background);

        // Portrait names that contain event are loaded as .jpg; all other portraits as .png. The
        // same rule is repeated wherever a portrait is loaded.
        String ext = ".png";
        if (serif_girl[0].indexOf("event") >= 0) {
            ext = ".jpg";
        }

        girl = getBaseActivity().getResourceUtil().getSprite("girl/" + serif_girl[0] + ext);
        // The y value puts the portrait's bottom on the bottom of the vertically centred
        // background: camera height/2 + background height/2 − portrait height. With an 800-high
        // camera and background and a 600-high portrait that is 400 + 400 − 600 = 200.
        placeToCenterX(girl, (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - girl.getHeight());
        attachChild(girl);

        // sortChildren applies the z indexes so entities attached later do not draw over the
        // dialogue layers.
        sortChildren();
        // Touch is enabled only after the record has been parsed, so the first touch can safely
        // read serif and serif_girl.
        isTouchEnabled = true;
    }

    /**
     * Creates the text box only when none exists. Calling it on every line step reuses the same
     * box until delSerifArea removes it.
     */
    public void makeSerifArea() {
        if (serifBg == null) {
            // The top edge is 140 pixels above the background's bottom edge, 20 above the dialogue
            // text at −120. The box spans the camera width and a full camera height, so it runs
            // past the bottom of the screen.
            serifBg = new Rectangle(0, (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - 140,
                    getBaseActivity().getEngine().getCamera().getWidth(),
                    getBaseActivity().getEngine().getCamera().getHeight() ,
                    getBaseActivity().getVertexBufferObjectManager());
            serifBg.setColor(0.2f, 0.2f, 0.2f);
            serifBg.setAlpha(0.7f);
            serifBg.setZIndex(ZINDEX_TEXT);
            attachChild(serifBg);
        }
    }

    /**
     * Detaches and disposes the box, then nulls the field so the next makeSerifArea builds a fresh
     * one.
     */
    public void delSerifArea() {
        if (serifBg != null) {
            serifBg.detachSelf();
            if (!serifBg.isDisposed()) {
                serifBg.dispose();
            }
            serifBg = null;
        }
    }

    /**
     * Raises saved progress by one only when the stage just finished is the newest one unlocked;
     * replaying an earlier stage leaves the value unchanged. Example: highScore 5 and selectStage
     * 5 give 6, which opens stage 2's first episode. Stage 14 with 14 gives MAX_STAGE + 1 = 15.
     * Hint dialogues never save.
     */
    public void setHighScore() {
        if (hint <= 0) {
            // Stage 1 also accepts 0 or 1, so a new save moves straight to 2.
            if (selectStage == 1 && (highScore <= 1)) {
                highScore = 2;
            }
            if (selectStage == 2 && (highScore == 2)) {
                highScore = 3;
            }
            if (selectStage == 3 && (highScore == 3)) {
                highScore = 4;
            }
            if (selectStage == 4 && (highScore == 4)) {
                highScore = 5;
            }
            if (selectStage == 5 && (highScore == 5)) {
                highScore = 6;
            }
            if(selectStage == 6 && (highScore == 6)) {
                highScore = 7;
            }
            if (selectStage == 7 && (highScore == 7)) {
                highScore = 8;
            }
            if (selectStage == 8 && (highScore == 8)) {
                highScore = 9;
            }
            if (selectStage == 9 && (highScore == 9)) {
                highScore = 10;
            }
            if (selectStage == 10 && (highScore == 10)) {
                highScore = 11;
            }
            if (selectStage == 11 && (highScore == 11)) {
                highScore = 12;
            }
            if (selectStage == 12 && (highScore == 12)) {
                highScore = 13;
            }
            if (selectStage == 13 && (highScore == 13)) {
                highScore = 14;
            }
            if (selectStage == 14 && (highScore == 14)) {
                highScore = MAX_STAGE + 1;
            }
            // The value is written back to SPUtil on every call, whether or not it changed.
            SPUtil.getInstance(getBaseActivity()).setHighScore(highScore);
        }
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {

            // Overlay dismissals come first and run even while isTouchEnabled is false, so the
            // help and clear images close while the rest of the scene ignores touches.
            if (isHelp) {
                isHelp = false;
                instructionSprite.detachSelf();
                unregisterTouchArea(instructionSprite);
                isTouchEnabled = true;
                return true;
            } else if (isEnd) {

                instructionSprite.detachSelf();
                unregisterTouchArea(instructionSprite);

                if (highScore <= MAX_STAGE)
                    setHighScore();

                // free stops the timer, listener and handlers before destroy releases the fonts,
                // sprites and sounds they use; backToInitial runs last.
                free();
                destroy();
                getBaseActivity().backToInitial();
                return true;
            }
        }

        if (isTouchEnabled) {
            if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {

                // Intro phase. Each touch shows the next line, and once process is 1 the next
                // touch ends the intro.
                if ("before".equals(position) || "beforeSerifOnly".equals(position)) {

                    btnPressedSound.play();

                    if (process == 1) {
                        spriteDestroy(textSerif);
                        delSerifArea();
                        spriteDestroy(girl);
                        // Episode and hint dialogues have no search phase. Reading to the end
                        // counts as clearing them for setHighScore, and the scene exits at once.
                        if ("beforeSerifOnly".equals(position)) {
                            setHighScore();
                            serif = null; serif_girl = null;
                            free();
                            destroy();
                            getBaseActivity().backToInitial();
                            return true;
                        }

                        // Main stages move on to search. serif null marks that no conversation is
                        // active, and touch stays off until the help image is dismissed.
                        position = "game";

                        serif = null; serif_girl = null;

                        process = 0;
                        touchCnt = 0;
                        isTouchEnabled = false;
                        isHelp = true;
                        showHelp();
                        return true;
                    }

                    // Shows line touchCnt with its portrait. The text box is created on the first
                    // line and reused for the later ones.
                    spriteDestroy(girl);

                    String image = serif_girl[touchCnt];
                    String ext = ".png";
                    if (image.indexOf("event") >= 0) {
                        ext = ".jpg";
                    }
                    girl = getBaseActivity().getResourceUtil().getSprite("girl/" + image + ext);
                    placeToCenterX(girl, (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - girl.getHeight());
                    attachChild(girl);
                    makeSerifArea();

                    if (textSerif != null) {
                        spriteDestroy(textSerif);
                    }

                    // The Text capacity is the line length plus 2 characters. An AndEngine Text
                    // cannot later show more characters than its capacity, which is why a new Text
                    // is built for each line.
                    textSerif = new Text(20,
                            (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - 120,
                            font2,
                            serif[touchCnt],
                            serif[touchCnt].length() + 2,
                            new TextOptions(HorizontalAlign.LEFT),
                            getBaseActivity().getVertexBufferObjectManager());
                    textSerif.setZIndex(ZINDEX_SERIF);
                    attachChild(textSerif);

                    // Example: with three lines the touches show indexes 0, 1 and 2. After the
                    // third, touchCnt is 3 and process becomes 1, so the fourth touch ends the
                    // intro.
                    touchCnt++;
                    if (touchCnt >= serif.length) {
                        process = 1;
                    }
                    sortChildren();
                }

                // Search phase. The intro branch returns when it switches position to game, so the
                // intro's last touch never also counts as a search touch.
                if ("game".equals(position)) {

                    // No conversation is active, so the touch point is hit-tested against the
                    // stage's rectangles. getResourceText calls getSerif, so a hit can already
                    // change story flags and set damage before any line is drawn.
                    if (serif == null) {

                        float x = pSceneTouchEvent.getX();
                        float y = pSceneTouchEvent.getY();

                        String s = getResourceText(x, y);
                        // Both a miss (null) and a stage with no hotspots (empty string) leave the
                        // state untouched.
                        if (s == null || "".equals(s)) {
                            return true; // img on nothing
                        }

                        // Game records have the form lines;images and may add ;yesno;yesKey;noKey.
                        // The two keys are later passed to getSerif as the img argument when an
                        // answer button is pressed.
                        String[] serif_base = s.split(";");

                        try {
                            serif = serif_base[0].split("@");
                            serif_girl = serif_base[1].split("@");
                            if (serif == null || serif.length <= 0) {
                                serif[0] = serif_base[0];
                                serif_girl[0] = serif_base[1];
                            }
                        } catch (Exception ex) {
                            serif[0] = serif_base[0];
                            serif_girl[0] = serif_base[1];
                        }

                        try {
                            // A record without the extra fields has no third element; the catch
                            // treats that as no choice.
                            if ("yesno".equals(serif_base[2])) {
                                yesno = true;
                                yesSerif = serif_base[3];
                                noSerif = serif_base[4];
                            }
                        } catch (Exception ex) {
                            yesno = false;
                        }

                        // touchCnt restarts for the new record. process is still 0, so this same
                        // touch falls through to show the record's first line below.
                        touchCnt = 0;

                    }

                    // All lines of the conversation are on screen. This touch applies any pending
                    // damage, then handles a choice, an ending or a return to searching, in that
                    // order.
                    if (process == 1) {

                        btnPressedSound.play();

                        // isDamage stops a second popup from starting while one is still
                        // animating.
                        if (damage != 0 && !isDamage) {
                            isDamage = true;

                            damageText = null;
                            getSound.play();
                            // The timer raises the number, fades it and removes it over four 0.3 s
                            // ticks, and keeps touch disabled until the last tick.
                            registerUpdateHandler(startAttackHandler);
                            damageText = new Text(0, 0, bitmapFont, Integer.toString(damage), 20, new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
                            // The number is centred horizontally and placed 80 pixels above the
                            // vertical centre of the camera.
                            damageText.setPosition(getBaseActivity().getEngine().getCamera().getWidth() / 2 - damageText.getWidth()/2,
                                (getBaseActivity().getEngine().getCamera().getHeight()/ 2) - (damageText.getHeight()/ 2) - 80);
                            damageText.setZIndex(ZINDEX_DAMAGE);
                            damageText.setColor(1, 0.2f, 1.5f);
                            damageText.setScale(1.1f);
                            attachChild(damageText);

                            // damage is negative, so adding it lowers the gauge, and the clamp
                            // keeps it at 0. Example: a gauge of 3 and damage −5 give −2, which is
                            // stored as 0 and leads to game over just below.
                            currentScore += damage;
                            if (currentScore < 0) {
                                currentScore = 0;
                            }

                            // After a −1 penalty from full, the label shows the NAME_SHINRAIDO
                            // prefix followed by 19 / 20.
                            if (stage_shinraido) {
                                highScoreText.setText(NAME_SHINRAIDO  + currentScore + " / " + MAX_SHINRAIDO);
                            }
                            if (stage_kikendo) {
                                highScoreText.setText(NAME_KIKENDO + currentScore);
                            }

                            // damage is cleared so a finished conversation is charged only once.
                            damage = 0;
                            // At 0 the stage's gameover record replaces the conversation. getSerif
                            // sets flg_end for it, so after its lines the normal
                            // end-of-conversation path shows the game-over image.
                            if (currentScore == 0) {
                              String[] serif_base = getSerif("gameover", "").split(";");
                              try {
                                  serif = serif_base[0].split("@");
                                  serif_girl = serif_base[1].split("@");
                                  if (serif == null || serif.length <= 0) {
                                      serif[0] = serif_base[0];
                                      serif_girl[0] = serif_base[1];
                                  }
                              } catch (Exception ex) {
                                  serif[0] = serif_base[0];
                                  serif_girl[0] = serif_base[1];
                              }

                              try {
                                  if ("yesno".equals(serif_base[2])) {
                                      yesno = true;
                                      yesSerif = serif_base[3];
                                      noSerif = serif_base[4];
                                  }
                              } catch (Exception ex) {
                                  yesno = false;
                              }

                                process = 0;
                                touchCnt = 0;

                                // SHINRAI DO
                                if (stage_shinraido)
                                    flg_end = true;

                                // Returns without drawing a line. Because process and touchCnt
                                // were reset and serif is set, the next touch shows the first
                                // game-over line.
                                return true;
                            }

                            if (flg_finish_serif) {
                                String[] serif_base = getSerif("gameclear", "").split(";");
                                try {
                                    serif = serif_base[0].split("@");
                                    serif_girl = serif_base[1].split("@");
                                    if (serif == null || serif.length <= 0) {
                                        serif[0] = serif_base[0];
                                        serif_girl[0] = serif_base[1];
                                    }
                                } catch (Exception ex) {
                                    serif[0] = serif_base[0];
                                    serif_girl[0] = serif_base[1];
                                }
                                process = 0;
                                touchCnt = 0;
                                flg_finish = true;
                                return true;
                            }
                        }

                        // A pending choice shows the yes and no buttons and turns scene touch off,
                        // so only onClick can continue the story.
                        if (yesno) {
                            yes = getBaseActivity().getResourceUtil().getButtonSprite("stage/b_yes.png", "stage/b_yes.png");
                            yes.setTag(BUTTON_YES);
                            yes.setOnClickListener(this);
                            registerTouchArea(yes);
                            placeToCenterY(yes, 100);
                            attachChild(yes);

                            no = getBaseActivity().getResourceUtil().getButtonSprite("stage/b_no.png", "stage/b_no.png");
                            no.setTag(BUTTON_NO);
                            no.setOnClickListener(this);
                            registerTouchArea(no);
                            placeToCenterY(no, 300);
                            attachChild(no);

                            isTouchEnabled = false;
                            touchCnt = 0;
                            return true;
                        }

                        // Restores the kitchen background that a stage 5 counter lookup swapped
                        // out, now that its conversation is over.
                        if (changeBack) {
                            changeBack = false;

                            background.detachSelf();
                            background = getBaseActivity().getResourceUtil().getSprite("back/kittin2.jpg");
                            background.setZIndex(ZINDEX_BACK);
                            placeToCenter(background);
                            attachChild(background);
                            sortChildren();
                        }

                        // Clears the finished conversation from the screen before deciding what
                        // comes next.
                        spriteDestroy(textSerif);
                        delSerifArea();
                        spriteDestroy(girl);

                        process = 0;
                        touchCnt = 0;

                        // flg_end comes from a gameover record or the losing stage 5 desk line.
                        // process 2 makes the next touch leave the scene, while the game-over
                        // image slides in from the right to the horizontal centre over one second,
                        // after a 0.2 s delay and with quadratic ease-out.
                        if (flg_end) {
                            process = 2;
                            gameoverSound.play();
                            instructionSprite = ResourceUtil.getInstance(getBaseActivity()).getSprite("gameover.png");
                            placeToCenterY(instructionSprite, getBaseActivity().getEngine().getCamera().getWidth() + (instructionSprite.getX() / 4));
                            attachChild(instructionSprite);
                            instructionSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.2f),
                                    new MoveModifier(1.0f, instructionSprite.getX(),
                                            (getBaseActivity().getEngine().getCamera().getWidth() / 2) - (instructionSprite.getWidth() / 2),
                                            instructionSprite.getY(), instructionSprite.getY(), EaseQuadOut.getInstance())));
                            return true;
                        }

                        // A clearing line has been read. The next touch reaches the after branch,
                        // which shows the clear image.
                        if (flg_finish) {
                            position = "after";
                            return true;
                        }

                        // Back to searching: the next touch is hit-tested again.
                        serif = null; serif_girl = null;
                        return true;
                    }

                    // The game-over image is up. Any touch returns to the initial scene, and
                    // progress is not saved.
                    if (process == 2) {
                        btnPressedSound.play();

                        serif = null; serif_girl = null;

                        free();
                        destroy();
                        getBaseActivity().backToInitial();
                        return true;
                    }

                    // Lines remain, so line touchCnt is shown as in the intro, with two special
                    // image names handled below.
                    btnPressedSound.play();

                    spriteDestroy(girl);

                    String image = serif_girl[touchCnt];
                    String ext = ".png";
                    if (image.indexOf("event") >= 0) {
                        ext = ".jpg";
                    }

                    // none and super show no portrait; the previous one has already been destroyed
                    // above.
                    if ("none".equals(image) || "super".equals(image)) {
                    } else {
                        girl = getBaseActivity().getResourceUtil().getSprite("girl/" + image + ext);
                        placeToCenterX(girl, (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - girl.getHeight());
                        attachChild(girl);
                    }

                    makeSerifArea();

                    if (textSerif != null) {
                        spriteDestroy(textSerif);
                    }
                    // super lines use the red font and play the get sound, where other lines use
                    // the white font silently.
                    if ("super".equals(image)) {
                        getSound.play();
                        textSerif = new Text(20,
                                (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - 120,
                                font,
                                serif[touchCnt],
                                serif[touchCnt].length() + 2,
                                new TextOptions(HorizontalAlign.LEFT),
                                getBaseActivity().getVertexBufferObjectManager());
                    } else {
                        textSerif = new Text(20,
                                (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - 120,
                                font2,
                                serif[touchCnt],
                                serif[touchCnt].length() + 2,
                                new TextOptions(HorizontalAlign.LEFT),
                                getBaseActivity().getVertexBufferObjectManager());

                    }

                    textSerif.setZIndex(ZINDEX_SERIF);
                    attachChild(textSerif);

                    // Same end-of-lines check as the intro: the touch after the last line is
                    // handled by the process 1 branch above.
                    touchCnt++;
                    if (touchCnt >= serif.length) {
                        process = 1;
                    }
                    sortChildren();
                }

                // Clear pending. This touch replaces the dialogue with the stage's clear image and
                // sets isEnd, so the following touch is caught by the overlay check at the top.
                if ("after".equals(position)) {
                    btnPressedSound.play();

                    spriteDestroy(textSerif);
                    delSerifArea();
                    spriteDestroy(girl);

                    isTouchEnabled = false;
                    isEnd = true;

                    clearSound.play();
                    instructionSprite = ResourceUtil.getInstance(getBaseActivity()).getSprite(backImgText("clear"));
                    placeToCenter(instructionSprite);
                    attachChild(instructionSprite);
                    registerTouchArea(instructionSprite);
                }
            }
        }
        return true;
    }

    @Override
    public void prepareSoundAndMusic() {

        try {
            btnPressedSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "switch.wav");
            getSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "get.mp3");
            clearSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "clear.mp3");
            gameoverSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "gameover.mp3");
            mainMusic = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "main.mp3");
            beginMusic = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "main_play.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if(e.getAction() == KeyEvent.ACTION_DOWN){
            switch(e.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:

                    free();
                    destroy();
                    getBaseActivity().backToInitial();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }


    @Override
    public void stopMusic() {
        if (mainMusic != null)
            mainMusic.pause();
        if (beginMusic != null)
            beginMusic.pause();
    }

    @Override
    public void restartMusic() {
        if (mainMusic != null)
            mainMusic.play();
        else if (beginMusic != null)
            beginMusic.play();
    }

    /**
     * Detaches the sprite, disposes it if it is not already disposed, and requests a collection.
     * Any exception, such as one from a null argument, is logged instead of thrown. ButtonSprites
     * go through this overload too.
     */
    public void spriteDestroy(Sprite sp) {
        try {
            detachChild(sp);
            if (!sp.isDisposed()) {
                sp.dispose();
            }
            System.gc();
        }catch(Exception e){
            Log.e(TAG, " sprite destroy error:" + e.toString());
        }
    }

    /**
     * Same teardown for Text entities, with its own log message.
     */
    public void spriteDestroy(Text tx) {
        try {
            detachChild(tx);
            if (!tx.isDisposed()) {
                tx.dispose();
            }
            System.gc();
        }catch(Exception e){
            Log.e(TAG, " sprite(txt) destroy error:" + e.toString());
        }
    }

    /**
     * Stops the damage timer and removes the touch listener, the entity modifiers and the update
     * handlers, so no callback runs against resources that destroy is about to release. Every exit
     * calls it just before destroy.
     */
    public void free() {
        startAttackHandler.reset();
        unregisterUpdateHandler(startAttackHandler);
        setOnSceneTouchListener(null);
        clearEntityModifiers();
        clearUpdateHandlers();
    }

    /**
     * Releases what the scene created: touch areas and children, fonts, entities, sounds and
     * music, nulling each field. All steps share one try block, so an exception ends the sequence
     * at that step and is only logged.
     */
    public void destroy() {

        try {
            destroyStageSelect();

            // The bitmap font is unloaded together with its own textures; the other fonts were
            // built on atlases created in init.
            if (bitmapFont != null) {
                bitmapFont.unload();
                bitmapFont.unloadTextures();
                bitmapFont = null;
            }
            if (font != null) {
                font.unload();
                font = null;
            }
            if (font2 != null) {
                font2.unload();
                font2 = null;
            }
            if (font3 != null) {
                font3.unload();
                font3 = null;
            }
            if (font4 != null) {
                font4.unload();
                font4 = null;
            }
            if (serifBg != null) {
                serifBg.detachSelf();
                if (!serifBg.isDisposed()) {
                    serifBg.dispose();
                }
                serifBg = null;
            }
            if (background != null) {
                background.detachSelf();
                if (!background.isDisposed()) {
                    background.dispose();
                }
                background = null;
            }
            if (girl != null) {
                girl.detachSelf();
                if (!girl.isDisposed()) {
                    girl.dispose();
                }
                girl = null;
            }
            if (textSerif != null) {
                textSerif.detachSelf();
                if (!textSerif.isDisposed()) {
                    textSerif.dispose();
                }
                textSerif = null;
            }
            if (textArrow != null) {
                textArrow.detachSelf();
                if (!textArrow.isDisposed()) {
                    textArrow.dispose();
                }
                textArrow = null;
            }
            if (highScoreText != null) {
                highScoreText.detachSelf();
                if (!highScoreText.isDisposed()) {
                    highScoreText.dispose();
                }
                highScoreText = null;
            }

            // Each sound and track is stopped, released and then nulled, so the null checks in
            // stopMusic and restartMusic skip it afterwards.
            if (btnPressedSound != null) {
                btnPressedSound.stop();
                btnPressedSound.release();
                btnPressedSound = null;
            }
            if (getSound != null) {
                getSound.stop();
                getSound.release();
                getSound = null;
            }
            if (clearSound != null) {
                clearSound.stop();
                clearSound.release();
                clearSound = null;
            }
            if (gameoverSound != null) {
                gameoverSound.stop();
                gameoverSound.release();
                gameoverSound = null;
            }
            if (mainMusic != null) {
                mainMusic.stop();
                mainMusic.release();
                mainMusic = null;
            }
            if (beginMusic != null) {
                beginMusic.stop();
                beginMusic.release();
                beginMusic = null;
            }
            if (instructionSprite != null) {
                instructionSprite.detachSelf();
                if (!instructionSprite.isDisposed()) {
                    instructionSprite.dispose();
                }
                instructionSprite = null;
            }

            // Each button loses its listener and touch area before disposal, so a touch still
            // queued cannot reach onClick on a disposed button.
            if (yes != null) {
                yes.setOnClickListener(null);
                unregisterTouchArea(yes);
                yes.detachSelf();
                if (!yes.isDisposed()) {
                    yes.dispose();
                }
                yes = null;
            }
            if (no != null) {
                no.setOnClickListener(null);
                unregisterTouchArea(no);
                no.detachSelf();
                if (!no.isDisposed()) {
                    no.dispose();
                }
                no = null;
            }
            if (arrow != null) {
                arrow.setOnClickListener(null);
                unregisterTouchArea(arrow);
                arrow.detachSelf();
                if (!arrow.isDisposed()) {
                    arrow.dispose();
                }
                arrow = null;
            }
            if (sisterStay != null) {
                sisterStay.detachSelf();
                if (!sisterStay.isDisposed()) {
                    sisterStay.dispose();
                }
                sisterStay = null;
            }
            // The final detach also removes children not held in the fields above, such as the
            // select screen pictures.
            detachChildren();

            // clear cache
            System.gc();
        }catch(Exception e){
            Log.e(TAG, "back to menu error:" + e.toString());
        }
    }

    @Override
    public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (!isHelp && !isEnd) {
            btnPressedSound.play();
            switch(pButtonSprite.getTag()){
                case BUTTON_STAGE1:

                    // Main stages map to selectStage 1, 5, 9 and 13 and start with a full gauge.
                    // stage_shinraido and currentScore are set before init, which builds the gauge
                    // font.
                    selectStage = 1;
                    position = "before";
                    stage_shinraido = true;
                    currentScore = INIT_SHINRAIDO;
                    init();
                    break;

                case BUTTON_STAGE2:

                    selectStage = 5;
                    position = "before";
                    stage_shinraido = true;
                    currentScore = INIT_SHINRAIDO;
                    init();
                    break;

                case BUTTON_STAGE3:

                    selectStage = 9;
                    position = "before";
                    stage_shinraido = true;
                    currentScore = INIT_SHINRAIDO;
                    init();
                    break;

                case BUTTON_STAGE4:

                    selectStage = 13;
                    position = "before";
                    stage_shinraido = true;
                    currentScore = INIT_SHINRAIDO;
                    init();
                    break;

                case BUTTON_STAGE11:

                    // Episode buttons map to the stage numbers in between (2 to 4, 6 to 8, 10 to
                    // 12 and 14) and only play their dialogue.
                    selectStage = 2;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE12:

                    selectStage = 3;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE13:

                    selectStage = 4;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE21:

                    selectStage = 6;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE22:

                    selectStage = 7;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE23:

                    selectStage = 8;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE31:

                    selectStage = 10;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE32:

                    selectStage = 11;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE33:

                    selectStage = 12;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_STAGE41:

                    selectStage = 14;
                    position = "beforeSerifOnly";
                    init();
                    break;

                case BUTTON_YES:
                case BUTTON_NO:

                    // Answer to a pending choice. The chosen key is looked up as a game record,
                    // which may move story flags and set damage, and that record becomes the new
                    // conversation.
                    String answerSerif;
                    String answerText;
                    if (pButtonSprite.getTag() == BUTTON_YES) {
                        answerSerif = getSerif("game", yesSerif);
                        // A red notice naming the chosen answer stays on screen until the next
                        // touch replaces it with the answer's first line.
                        answerText = "【はい が選択されました】";
                    } else {
                        answerSerif = getSerif("game", noSerif);
                        answerText = "【いいえ が選択されました】";
                    }

                    String[] serif_base = answerSerif.split(";");
                    try {
                        serif = serif_base[0].split("@");
                        serif_girl = serif_base[1].split("@");
                        if (serif == null || serif.length <= 0) {
                            serif[0] = serif_base[0];
                            serif_girl[0] = serif_base[1];
                        }
                    } catch (Exception ex) {
                        serif[0] = serif_base[0];
                        serif_girl[0] = serif_base[1];
                    }

                    yesno = false;
                    process = 0;

                    isTouchEnabled = true;
                    // The keys are cleared so a follow-up choice in this record starts from empty
                    // values.
                    yesSerif = "";
                    noSerif = "";

                    // Both buttons lose their listener and touch area before they are destroyed,
                    // and the fields still point at the disposed sprites until the next choice
                    // replaces them.
                    yes.setOnClickListener(null);
                    unregisterTouchArea(yes);
                    spriteDestroy(yes);
                    no.setOnClickListener(null);
                    unregisterTouchArea(no);
                    spriteDestroy(no);

                    if (textSerif != null) {
                        spriteDestroy(textSerif);
                    }

                    textSerif = new Text(20,
                        (getBaseActivity().getEngine().getCamera().getHeight() / 2) + (background.getHeight() / 2) - 120,
                        font,
                        answerText,
                        answerText.length() + 2,
                        new TextOptions(HorizontalAlign.LEFT),
                        getBaseActivity().getVertexBufferObjectManager());
                    textSerif.setZIndex(ZINDEX_SERIF);
                    attachChild(textSerif);

                    // An answer record can carry its own yesno fields, chaining one choice after
                    // another. The buttons for it appear once this answer's lines have all been
                    // shown.
                    try {
                        if ("yesno".equals(serif_base[2])) {
                            yesno = true;
                            yesSerif = serif_base[3];
                            noSerif = serif_base[4];
                        }
                    } catch (Exception ex) {
                    }
                    break;

                // Flips between the front and back halves of the room. scroll_next records which
                // half is shown and decides which hotspot set getResourceText uses.
                case BUTTON_ARROW:

                    // From the front (false) this loads backImgText after and shows the left
                    // arrow; from the back it returns to backImgText before and the right arrow.
                    if (!scroll_next) {
                        spriteDestroy(background);
                        background = getBaseActivity().getResourceUtil().getSprite("back/" + backImgText("after"));
                        background.setZIndex(ZINDEX_BACK);
                        placeToCenter(background);
                        attachChild(background);
                        scroll_next = true;
                        setArrow("after");
                    } else {
                        spriteDestroy(background);
                        background = getBaseActivity().getResourceUtil().getSprite("back/" + backImgText("before"));
                        background.setZIndex(ZINDEX_BACK);
                        placeToCenter(background);
                        attachChild(background);
                        scroll_next = false;
                        setArrow("before");
                    }
                    break;

            }
        }
    }

    /**
     * Replaces the arrow button and its label. before gives a right arrow near the top right,
     * after gives a left arrow near the top left, and any other value only removes the old pair.
     */
    public void setArrow(String position) {
        if (arrow != null) {
            arrow.setOnClickListener(null);
            unregisterTouchArea(arrow);
            spriteDestroy(arrow);
            // The label is destroyed with the arrow because the two are always created together
            // below.
            spriteDestroy(textArrow);
        }

        if ("before".equals(position)) {
            arrow = getBaseActivity().getResourceUtil().getButtonSprite("right.png", "right.png");
            arrow.setZIndex(ZINDEX_ARROW);
            arrow.setTag(BUTTON_ARROW);
            arrow.setOnClickListener(this);
            registerTouchArea(arrow);
            arrow.setPosition(400, 40);
            attachChild(arrow);

            // The label sits 25 pixels above the arrow and 10 pixels to its left, the same offset
            // on both sides.
            String sp = "奥へ行く";
            textArrow = new Text(390,
                15,
                font3,
                sp,
                sp.length() + 2,
                new TextOptions(HorizontalAlign.LEFT),
                getBaseActivity().getVertexBufferObjectManager());
            textArrow.setZIndex(ZINDEX_ARROW);
            attachChild(textArrow);

        }

        if ("after".equals(position)) {
            arrow = getBaseActivity().getResourceUtil().getButtonSprite("left.png", "left.png");
            arrow.setZIndex(ZINDEX_ARROW);
            arrow.setTag(BUTTON_ARROW);
            arrow.setOnClickListener(this);
            registerTouchArea(arrow);
            arrow.setPosition(30, 40);
            attachChild(arrow);

            String sp = "手前に戻る";
            textArrow = new Text(20,
                15,
                font3,
                sp,
                sp.length() + 2,
                new TextOptions(HorizontalAlign.LEFT),
                getBaseActivity().getVertexBufferObjectManager());
            textArrow.setZIndex(ZINDEX_ARROW);
            attachChild(textArrow);
        }

        sortChildren();
    }

    /**
     * Starts the search view. It swaps the music, loads the help overlay, replaces the intro
     * background with the stage's front view, and adds the arrow; in gauge stages it also adds the
     * gauge label and the popup font.
     */
    public void showHelp() {
        // Expects mainMusic to be set, as stageSelect leaves it. It is released here for good, so
        // restartMusic falls back to beginMusic from now on.
        mainMusic.stop(); mainMusic.release(); mainMusic = null;
        if (beginMusic == null) {
            prepareSoundAndMusic();
        }
        if (beginMusic != null) {
            beginMusic.setLooping(true);
            beginMusic.play();
        }

        // The help sprite is created before the background swap but attached after it, so it is
        // added on top of the new background; its touch area is what the isHelp check in
        // onSceneTouchEvent waits to dismiss.
        instructionSprite = ResourceUtil.getInstance(getBaseActivity()).getSprite(backImgText("help"));

        spriteDestroy(background);
        background = getBaseActivity().getResourceUtil().getSprite("back/" + backImgText("before"));
        background.setZIndex(ZINDEX_BACK);
        placeToCenter(background);
        attachChild(background);

        placeToCenter(instructionSprite);
        attachChild(instructionSprite);
        registerTouchArea(instructionSprite);

        setArrow("before");

        // The gauge label at (120, 20) has room for 30 characters and starts at 20 / 20.
        // bitmapFont is loaded here because the damage popup in onSceneTouchEvent draws with it.
        if (stage_shinraido) {
            bitmapFont = new BitmapFont(getBaseActivity().getTextureManager(), getBaseActivity().getAssets(), "font/score.fnt");
            bitmapFont.load();
            highScoreText = new Text(120, 20, font4, NAME_SHINRAIDO  + currentScore + " / " + MAX_SHINRAIDO, 30, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
            highScoreText.setZIndex(ZINDEX_TEXT);
            attachChild(highScoreText);
        }
        if (stage_kikendo) {
            bitmapFont = new BitmapFont(getBaseActivity().getTextureManager(), getBaseActivity().getAssets(), "font/score.fnt");
            bitmapFont.load();
        }

        sortChildren();
    }

    /**
     * Maps a view name to an image for the four main stages. before and after return background
     * names from string resources (callers prefix them with back/), help returns that stage's help
     * image, and clear returns the shared clear image. Any other stage or name gives an empty
     * string.
     */
    public String backImgText(String position) {
        switch (selectStage) {
            case 1: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage1_back_before);
                if ("after".equals(position))
                    return getBaseActivity().getString(R.string.stage1_back_after);
                if ("help".equals(position))
                    return "stage/help1.png";
                if ("clear".equals(position))
                    return "stage/clear.png";
                break;
            }
            case 5:
            {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage2_back_before);
                if ("after".equals(position))
                    return getBaseActivity().getString(R.string.stage2_back_after);
                if ("help".equals(position))
                    return "stage/help2.png";
                if ("clear".equals(position))
                    return "stage/clear.png";
                break;
            }
            case 9:
            {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage3_back_before);
                if ("after".equals(position))
                    return getBaseActivity().getString(R.string.stage3_back_after);
                if ("help".equals(position))
                    return "stage/help3.png";
                if ("clear".equals(position))
                    return "stage/clear.png";
                break;
            }
            case 13:
            {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage4_back_before);
                if ("after".equals(position))
                    return getBaseActivity().getString(R.string.stage4_back_after);
                if ("help".equals(position))
                    return "stage/help4.png";
                if ("clear".equals(position))
                    return "stage/clear.png";
                break;
            }
        }
        return "";
    }

    /**
     * Hit-tests a touch, in scene coordinates, against the rectangles of the current stage and
     * view using strict bounds, so touches exactly on an edge miss. A hit returns getSerif for
     * that object, with its side effects on flags and damage. A miss returns null, and a stage
     * without hotspots returns the empty initial value.
     */
    public String getResourceText(float x, float y) {
        String s = "";
        switch (selectStage) {
            case 1: {
                // scroll_next false is the front view and true the back view reached through the
                // arrow. Example: at the front of stage 1, a touch at (200, 600) lies inside
                // 20<x<370 and 550<y<760 and fetches the bed record.
                if (!scroll_next) {
                    if (x > 20 && x < 370 && y > 550 && y < 760)
                        s = getSerif("game", "bed");
                    else if (x > 5 && x < 55 && y > 180 && y < 400)
                        s = getSerif("game", "poster");
                    else return null;
                } else {
                    if (x > 120 && x < 260 && y > 180 && y < 370)
                        s = getSerif("game", "bookshelf");
                    else if (x > 70 && x < 120 && y > 580 && y < 680)
                        s = getSerif("game", "trash");
                    else if (x > 130 && x < 450 && y > 470 && y < 550)
                        s = getSerif("game", "desk");
                    else if (x > 150 && x < 300 && y > 380 && y < 460)
                        s = getSerif("game", "pc");
                    else if (x > 270 && x < 350 && y > 280 && y < 360)
                        s = getSerif("game", "bord");
                    else if (x > 280 && x < 410 && y > 560 && y < 750)
                        s = getSerif("game", "lowchair");
                    else if (x > 415 && x < 480 && y > 570 && y < 760)
                        s = getSerif("game", "lowshelf");
                    else return null;
                }
                break;
            }
            case 5:
            {
                // Stage 5's front view offers door, freezer and cabinet; its back view offers
                // counter, desk and clock. These are the keys its getSerif branch answers.
                if (!scroll_next) {
                    if (x > 300 && x < 450 && y > 190 && y < 390)
                        s = getSerif("game", "door");
                    else if (x > 100 && x < 260 && y > 190 && y < 360)
                        s = getSerif("game", "freezer");
                    else if (x > 30 && x < 180 && y > 370 && y < 570)
                        s = getSerif("game", "cabinet");
                    else return null;
                } else {
                    if (x > 30 && x < 360 && y > 250 && y < 390)
                        s = getSerif("game", "counter");
                    else if (x > 130 && x < 390 && y > 440 && y < 640)
                        s = getSerif("game", "desk");
                    else if (x > 420 && x < 480 && y > 120 && y < 220)
                        s = getSerif("game", "clock");
                    else return null;
                }
                break;
            }
            case 9:
            {
                // Stage 9 uses its own key names here (desk1 to desk5, bb1 and bb2); getSerif maps
                // the answers for them to frienddesk, himdesk, mydesk and otherdesk lines.
                if (!scroll_next) {
                    if (x > 200 && x < 280 && y > 280 && y < 330)
                        s = getSerif("game", "tv");
                    else if (x > 300 && x < 470 && y > 280 && y < 380)
                        s = getSerif("game", "bb1");
                    else if (x > 30 && x < 190 && y > 485 && y < 530)
                        s = getSerif("game", "desk1");
                    else if (x > 10 && x < 190 && y > 620 && y < 770)
                        s = getSerif("game", "desk2");
                    else if (x > 330 && x < 470 && y > 620 && y < 770)
                        s = getSerif("game", "desk3");
                    else return null;
                } else {
                    if (x > 390 && x < 470 && y > 300 && y < 450)
                        s = getSerif("game", "door");
                    else if (x > 50 && x < 200 && y > 290 && y < 390)
                        s = getSerif("game", "bb2");
                    else if (x > 5 && x < 85 && y > 400 && y < 460)
                        s = getSerif("game", "teach");
                    else if (x > 150 && x < 200 && y > 230 && y < 280)
                        s = getSerif("game", "clock");
                    else if (x > 10 && x < 410 && y > 590 && y < 760)
                        s = getSerif("game", "desk4");
                    else if (x > 80 && x < 230 && y > 510 && y < 570)
                        s = getSerif("game", "desk5");
                    else return null;
                }
                break;
            }
            case 13:
            {
                // Stage 13 puts eight objects in the front view and two in the back. The desk's
                // choice line needs most of them visited, so both views must be searched.
                if (!scroll_next) {
                    if (x > 0 && x < 150 && y > 500 && y < 750)
                        s = getSerif("game", "desk");
                    else if (x > 200 && x < 270 && y > 600 && y < 670)
                        s = getSerif("game", "cabinet");
                    else if (x > 280 && x < 470 && y > 450 && y < 640)
                        s = getSerif("game", "bed");
                    else if (x > 330 && x < 410 && y > 190 && y < 290)
                        s = getSerif("game", "bord");
                    else if (x > 30 && x < 130 && y > 270 && y < 340)
                        s = getSerif("game", "bear");
                    else if (x > 200 && x < 270 && y > 210 && y < 280)
                        s = getSerif("game", "mono");
                    else if (x > 200 && x < 270 && y > 550 && y < 590)
                        s = getSerif("game", "redio");
                    else if (x > 230 && x < 315 && y > 670 && y < 760)
                        s = getSerif("game", "trash");
                    else return null;
                } else {
                    if (x > 340 && x < 450 && y > 220 && y < 410)
                        s = getSerif("game", "wear");
                    else if (x > 360 && x < 410 && y > 520 && y < 590)
                        s = getSerif("game", "bag");
                    else return null;
                }
                break;
            }
        }
        return s;
    }

	/**
	 * Returns the dialogue record for a phase (before, game or gameover) for the current
	 * selectStage; in the game phase it also takes an object or answer key. Game lookups read the
	 * flg*_value counters to choose a line, and may advance them, set damage, or raise flg_finish
	 * or flg_end. When nothing matches, a fallback record naming the phase is returned.
	 */
	public String getSerif(String position, String img) {
        switch (selectStage) {
            case 1: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage1_before);
                if ("game".equals(position)) {
                    // Touches 1 to 3 give bed_0 and the 4th gives bed_1, moving to 4, which then
                    // repeats bed_2 until an answer sets 5. The next touch gives bed_7 and sets 6,
                    // and every touch after that costs 2.
                    if ("bed".equals(img)) {
                        if (flg1_value == 0 || flg1_value == 1 || flg1_value == 2) {
                            flg1_value++;
                            return getBaseActivity().getString(R.string.stage1_bed_0);
                        } else if (flg1_value == 3) {
                            flg1_value++;
                            return getBaseActivity().getString(R.string.stage1_bed_1);
                        } else if (flg1_value == 4) {
                            return getBaseActivity().getString(R.string.stage1_bed_2);
                        }
                        else if (flg1_value == 5) {
                            flg1_value = 6;
                            return getBaseActivity().getString(R.string.stage1_bed_7);
                        } else {
                            damage = -2;
                            return getBaseActivity().getString(R.string.stage1_bed_8);
                        }
                    }
                    // −20 equals the full gauge, and the gauge never exceeds INIT_SHINRAIDO, so
                    // this answer always ends in game over.
                    if ("bedyes1".equals(img)) {
                        damage = -20;
                        return getBaseActivity().getString(R.string.stage1_bed_3);
                    }
                    if ("bedno1".equals(img))
                        return getBaseActivity().getString(R.string.stage1_bed_4);
                    if ("bedyes2".equals(img)) {
                        damage = -5;
                        flg1_value = 5;
                        return getBaseActivity().getString(R.string.stage1_bed_5);
                    }
                    if ("bedno2".equals(img)) {
                        flg1_value = 5;
                        return getBaseActivity().getString(R.string.stage1_bed_6);
                    }
                    if ("poster".equals(img)) {
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage1_poster_0);
                    }
                    // Checked in order. The first line needs the bed sequence finished (flg1 6)
                    // and flg2 at 0; the follow-up needs flg2 set with flg4 and flg5 still 0; flg4
                    // at 1 gives bookshelf_5; any other state costs 1.
                    if ("bookshelf".equals(img)) {
                        if (flg1_value == 6 && flg2_value == 0)
                            return getBaseActivity().getString(R.string.stage1_bookshelf_0);
                        if (flg2_value >= 1 && flg4_value == 0 &&  flg5_value == 0)
                            return getBaseActivity().getString(R.string.stage1_bookshelf_2);
                        if (flg4_value == 1)
                            return getBaseActivity().getString(R.string.stage1_bookshelf_5);
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage1_bookshelf_8);
                    }
                    if ("bookyes1".equals(img)) {
                        flg2_value = 1;
                        damage = -3;
                        return getBaseActivity().getString(R.string.stage1_bookshelf_1);
                    }
                    if ("bookno1".equals(img) || "trashno1".equals(img))
                        return getBaseActivity().getString(R.string.stage1_common_0);
                    if ("bookyes2".equals(img)) {
                        damage = -2;
                        flg5_value = 1;
                        return getBaseActivity().getString(R.string.stage1_bookshelf_3);
                    }
                    if ("bookno2".equals(img))
                        return getBaseActivity().getString(R.string.stage1_bookshelf_4);
                    if ("bookyes3".equals(img)) {
                        damage = -10;
                        flg4_value = 2;
                        return getBaseActivity().getString(R.string.stage1_bookshelf_6);
                    }
                    if ("bookno3".equals(img)) {
                        flg4_value = 2;
                        return getBaseActivity().getString(R.string.stage1_bookshelf_7);
                    }
                    // Order matters: while flg3 is 1 the trash_1 line wins even if flg4 is already
                    // 2. The clearing line trash_5 therefore needs neither earlier test to match
                    // and flg4 at 2, which only bookyes3 or bookno3 set.
                    if ("trash".equals(img)) {
                        if (flg1_value == 6 && flg3_value == 0) {
                            flg3_value = 1;
                            return getBaseActivity().getString(R.string.stage1_trash_0);
                        }
                        if (flg3_value == 1)
                            return getBaseActivity().getString(R.string.stage1_trash_1);
                        if (flg4_value == 2) {
                            flg_finish = true;
                            return getBaseActivity().getString(R.string.stage1_trash_5);
                        }
                        return getBaseActivity().getString(R.string.stage1_trash_6);
                    }
                    if ("trashyes1".equals(img))
                        return getBaseActivity().getString(R.string.stage1_trash_2);
                    if ("trashyes2".equals(img)) {
                        flg3_value = 2;
                        return getBaseActivity().getString(R.string.stage1_trash_3);
                    }
                    if ("trashno2".equals(img)) {
                        damage = -10;
                        return getBaseActivity().getString(R.string.stage1_trash_4);
                    }
                    if ("desk".equals(img))
                        return getBaseActivity().getString(R.string.stage1_desk_0);
                    if ("pc".equals(img))
                        return getBaseActivity().getString(R.string.stage1_pc_0);
                    if ("bord".equals(img)) {
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage1_bord_0);
                    }
                    // Only with flg3 2 (trashyes2), flg2 1 (bookyes1), flg5 1 (bookyes2) and flg4
                    // still 0 does the low chair give lowchair_0; the lowyes1/lowno1 answers then
                    // set flg4 to 1.
                    if ("lowchair".equals(img)) {
                        return (flg3_value == 2 && flg2_value == 1 && flg4_value == 0 && flg5_value == 1) ?
                                getBaseActivity().getString(R.string.stage1_lowchair_0) :
                                getBaseActivity().getString(R.string.stage1_lowchair_3);
                    }
                    if ("lowyes1".equals(img)) {
                        damage = -5;
                        flg4_value = 1;
                        return getBaseActivity().getString(R.string.stage1_lowchair_1);
                    }
                    if ("lowno1".equals(img)) {
                        flg4_value = 1;
                        return getBaseActivity().getString(R.string.stage1_lowchair_2);
                    }
                    if ("lowshelf".equals(img))
                        return getBaseActivity().getString(R.string.stage1_lowshelf_0);
                }
                // Every main stage's gameover record sets flg_end, which later makes the end of
                // that conversation show the game-over image.
                if ("gameover".equals(position)) {
                    flg_end = true;
                    return getBaseActivity().getString(R.string.stage1_gameover_0);
                }

                break;
            }
            // EXTRA STAGE
            case 2: {
                // Episodes have only an intro record; any other phase falls through to the
                // fallback at the end.
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage11_serif);
                break;
            }
            case 3: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage12_serif);
                break;
            }
            case 4: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage13_serif);
                break;
            }
            // In stage 5, flg3 is the main progress counter from 0 to 8. flg1 tracks the counter
            // and freezer answers, flg2 the first desk visit, flg4 the cabinet visit and flg5 the
            // door sequence.
            case 5: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage2_before);
                if ("game".equals(position)) {
                    // After dooryes2 sets flg5 to 1, successive door touches move it to 2 and then
                    // to 3. flg5 at 3 is what the final desk line checks to decide between clear
                    // and game over.
                    if ("door".equals(img)) {
                        if (flg5_value == 0 && (flg3_value <= 7))
                            return getBaseActivity().getString(R.string.stage2_door_0);
                        if (flg5_value == 1) {
                            flg5_value = 2;
                            return getBaseActivity().getString(R.string.stage2_door_5);
                        } else if (flg5_value == 2) {
                            flg5_value = 3;
                            return getBaseActivity().getString(R.string.stage2_door_6);
                        } else if (flg5_value == 3)
                            return getBaseActivity().getString(R.string.stage2_door_7);
                        else
                            return getBaseActivity().getString(R.string.stage2_door_8);
                    }
                    if ("dooryes1".equals(img))
                        return getBaseActivity().getString(R.string.stage2_door_1);
                    if ("doorno1".equals(img)) {
                        damage = -6;
                        return getBaseActivity().getString(R.string.stage2_door_3);
                    }
                    if ("dooryes2".equals(img)) {
                        flg5_value = 1;
                        return getBaseActivity().getString(R.string.stage2_door_2);
                    }
                    if ("doorno2".equals(img))
                        return getBaseActivity().getString(R.string.stage2_door_4);

                    // With flg1 at 1 the choice line is offered. Once flg3 is between 2 and 7,
                    // each touch costs 3.
                    if ("freezer".equals(img)) {
                        if (flg1_value == 1 && (flg3_value <= 7)) {
                            return getBaseActivity().getString(R.string.stage2_freezer_0);
                        }
                        if (flg3_value > 1 && flg3_value <= 7) {
                            damage = -3;
                            return getBaseActivity().getString(R.string.stage2_freezer_3);
                        } else return getBaseActivity().getString(R.string.stage2_freezer_4);
                    }
                    if ("freezeryes1".equals(img)) {
                        flg1_value = 2;
                        damage = -2;
                        return getBaseActivity().getString(R.string.stage2_freezer_1);
                    }
                    if ("freezerno1".equals(img)) {
                        flg1_value = 2;
                        return getBaseActivity().getString(R.string.stage2_freezer_2);
                    }

                    if ("cabinet".equals(img)) {
                        if (flg4_value == 0 && (flg3_value <= 7)) {
                            flg4_value = 1;
                            return getBaseActivity().getString(R.string.stage2_cabinet_0);
                        }
                        if (flg4_value == 1 && (flg3_value <= 7))
                            return getBaseActivity().getString(R.string.stage2_cabinet_1);
                        else
                            return (flg3_value < 5) ?
                                getBaseActivity().getString(R.string.stage2_common_0) :
                                getBaseActivity().getString(R.string.stage2_common_1);
                    }
                    if ("cabinetyes1".equals(img))
                        return getBaseActivity().getString(R.string.stage2_cabinet_2);
                    if ("cabinetno1".equals(img)) {
                        damage = -2;
                        return getBaseActivity().getString(R.string.stage2_cabinet_3);
                    }

                    // Swaps the background to back/kittin3 at lookup time and sets changeBack, so
                    // onSceneTouchEvent restores back/kittin2 when the conversation ends. Once a
                    // freezer answer has set flg1 to 2, three touches count flg3 from 0 up to 3.
                    if ("counter".equals(img)) {
                        changeBack = true;
                        background.detachSelf();
                        background = getBaseActivity().getResourceUtil().getSprite("back/kittin3.jpg");
                        background.setZIndex(ZINDEX_BACK);
                        placeToCenter(background);
                        attachChild(background);
                        sortChildren();

                        if (flg1_value == 0 || flg1_value == 1) {
                            flg1_value = 1;
                            return getBaseActivity().getString(R.string.stage2_counter_0);
                        }
                        else if (flg1_value == 2 && flg3_value <= 2) {
                            if (flg3_value <= 2)
                                flg3_value++;
                            return getBaseActivity().getString(R.string.stage2_counter_1);
                        }
                        else {
                            return (flg3_value == 3) ?
                                getBaseActivity().getString(R.string.stage2_counter_2) :
                                    (flg3_value < 5) ?
                                        getBaseActivity().getString(R.string.stage2_common_0) :
                                        getBaseActivity().getString(R.string.stage2_common_1);
                        }
                    }
                    // Both counter answers repeat the background swap and move flg3 to 4, which
                    // the desk then reads; only the yes answer costs 8.
                    if ("counteryes1".equals(img)) {
                        changeBack = true;
                        background.detachSelf();
                        background = getBaseActivity().getResourceUtil().getSprite("back/kittin3.jpg");
                        background.setZIndex(ZINDEX_BACK);
                        placeToCenter(background);
                        attachChild(background);
                        sortChildren();

                        flg3_value = 4;
                        damage = -8;
                        return getBaseActivity().getString(R.string.stage2_counter_3);
                    } else if ("counterno1".equals(img)) {
                        changeBack = true;
                        background.detachSelf();
                        background = getBaseActivity().getResourceUtil().getSprite("back/kittin3.jpg");
                        background.setZIndex(ZINDEX_BACK);
                        placeToCenter(background);
                        attachChild(background);
                        sortChildren();

                        flg3_value = 4;
                        return getBaseActivity().getString(R.string.stage2_counter_4);
                    }

                    // Checked in order; flg3 from 4 to 8 walks the late story. At 4 the desk waits
                    // for deskyes2 or deskno2 to set 5; touches then move 5 to 6 and 6 to 7; 7
                    // waits for deskyes3 or deskno3 to set 8. At 8, flg5 at 3 clears the stage and
                    // any other value sets flg_end.
                    if ("desk".equals(img)) {
                        if (flg2_value == 0 && flg3_value < 4) {
                            flg2_value = 1;
                            return getBaseActivity().getString(R.string.stage2_desk_0);
                        }
                        else if (flg2_value == 1 && flg3_value < 4)
                            return getBaseActivity().getString(R.string.stage2_desk_1);
                        else if (flg3_value == 4)
                            return getBaseActivity().getString(R.string.stage2_desk_4);
                        else if (flg3_value == 5) {
                            flg3_value = 6;
                            return getBaseActivity().getString(R.string.stage2_counter_5);
                        }
                        else if (flg3_value == 6) {
                            flg3_value = 7;
                            return getBaseActivity().getString(R.string.stage2_desk_7);
                        }
                        else if (flg3_value == 7)
                            return getBaseActivity().getString(R.string.stage2_desk_8);
                        else if (flg3_value == 8 && flg5_value == 3) {
                            flg_finish = true;
                            return getBaseActivity().getString(R.string.stage2_desk_11);
                        }
                        else if (flg3_value == 8 && flg5_value != 3) {
                            flg_end = true;
                            return getBaseActivity().getString(R.string.stage2_desk_12);
                        } else {
                            return (flg3_value < 5) ?
                                getBaseActivity().getString(R.string.stage2_common_0) :
                                    getBaseActivity().getString(R.string.stage2_common_1);
                        }
                    }
                    if ("deskyes1".equals(img)) {
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage2_desk_2);
                    }
                    if ("deskno1".equals(img)) {
                        damage = -5;
                        return getBaseActivity().getString(R.string.stage2_desk_3);
                    }
                    if ("deskyes2".equals(img)) {
                        damage = -8;
                        flg3_value = 5;
                        return getBaseActivity().getString(R.string.stage2_desk_5);
                    }
                    if ("deskno2".equals(img)) {
                        flg3_value = 5;
                        return getBaseActivity().getString(R.string.stage2_desk_6);
                    }
                    if ("deskyes3".equals(img)) {
                        flg3_value = 8;
                        return getBaseActivity().getString(R.string.stage2_desk_9);
                    }
                    if ("deskno3".equals(img)) {
                        flg3_value = 8;
                        return getBaseActivity().getString(R.string.stage2_desk_10);
                    }

                    // Below flg3 5 the clock offers its choice, whose answers cost nothing or 5
                    // and 3; later it only gives the shared common line.
                    if ("clock".equals(img)) {
                        return (flg3_value < 5) ?
                            getBaseActivity().getString(R.string.stage2_clock_0) :
                                getBaseActivity().getString(R.string.stage2_common_1);
                    }
                    if ("clockyes1".equals(img))
                        return getBaseActivity().getString(R.string.stage2_clock_1);
                    if ("clockno1".equals(img)) {
                        damage = -5;
                        return getBaseActivity().getString(R.string.stage2_clock_3);
                    }
                    if ("clockyes2".equals(img))
                        return getBaseActivity().getString(R.string.stage2_clock_2);
                    if ("clockno2".equals(img)) {
                        damage = -3;
                        return getBaseActivity().getString(R.string.stage2_clock_4);
                    }
                }
                if ("gameover".equals(position)) {
                    flg_end = true;
                    return getBaseActivity().getString(R.string.stage2_gameover_0);
                }
                break;
            }
            case 6: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage21_serif);
                break;
            }
            case 7: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage22_serif);
                break;
            }
            case 8: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage23_serif);
                break;
            }
            // In stage 9, flg3 at 1, set by mydeskyes1, splits the stage into before and after
            // that answer, and most objects check it.
            case 9: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage3_before);
                if ("game".equals(position)) {
                    if ("tv".equals(img)) {
                        return getBaseActivity().getString(R.string.stage3_tv_0);
                    }
                    // Before flg3 becomes 1, repeated touches cost 0, then 1, then 3, then 5 on
                    // every further touch.
                    if ("bb1".equals(img)) {
                        if (flg4_value == 0 && flg3_value != 1) {
                            flg4_value = 1;
                            return getBaseActivity().getString(R.string.stage3_bb1_0);
                        }
                        else if (flg4_value == 1 && flg3_value != 1) {
                            flg4_value = 2;
                            damage = -1;
                            return getBaseActivity().getString(R.string.stage3_bb1_1);
                        }
                        else if (flg4_value == 2 && flg3_value != 1) {
                            flg4_value = 3;
                            damage = -3;
                            return getBaseActivity().getString(R.string.stage3_bb1_2);
                        }
                        else if (flg4_value == 3 && flg3_value != 1) {
                            damage = -5;
                            return getBaseActivity().getString(R.string.stage3_bb1_3);
                        }
                        return getBaseActivity().getString(R.string.stage3_common_0);
                    }

                    // Sets flg7 to 1, which desk3 later requires. After flg3 is 1, the first touch
                    // moves flg5 to 1 and the frienddesk answers follow.
                    if ("desk1".equals(img)) {
                        if (flg5_value == 0 && flg3_value != 1) {
                            flg7_value = 1;
                            return getBaseActivity().getString(R.string.stage3_frienddesk_0);
                        }
                        else if (flg5_value == 0 && flg3_value == 1) {
                            flg5_value = 1;
                            return getBaseActivity().getString(R.string.stage3_frienddesk_1);
                        }
                        else if (flg5_value == 1)
                            return getBaseActivity().getString(R.string.stage3_frienddesk_2);
                        else if (flg5_value == 2)
                            return getBaseActivity().getString(R.string.stage3_frienddesk_5);
                        else
                            return getBaseActivity().getString(R.string.stage3_common_0);
                    }
                    if ("frienddeskyes1".equals(img)) {
                        damage = -7;
                        return getBaseActivity().getString(R.string.stage3_frienddesk_3);
                    }
                    if ("frienddeskno1".equals(img)) {
                        flg5_value = 2;
                        return getBaseActivity().getString(R.string.stage3_frienddesk_4);
                    }

                    // Five touches move flg1 from 0 to 5; the fifth costs 2, and so does each
                    // touch after it. After flg3 is 1, it sets flg6, which the door needs, at a
                    // cost of 1.
                    if ("desk2".equals(img)) {
                        if (flg1_value == 0 && flg3_value == 0) {
                            flg1_value = 1;
                            return getBaseActivity().getString(R.string.stage3_himdesk_0);
                        }
                        else if (flg1_value == 1 && flg3_value == 0) {
                            flg1_value = 2;
                            return getBaseActivity().getString(R.string.stage3_himdesk_1);
                        }
                        else if (flg1_value == 2 && flg3_value == 0) {
                            flg1_value = 3;
                            return getBaseActivity().getString(R.string.stage3_himdesk_2);
                        }
                        else if (flg1_value == 3 && flg3_value == 0) {
                            flg1_value = 4;
                            return getBaseActivity().getString(R.string.stage3_himdesk_3);
                        }
                        else if (flg1_value == 4 && flg3_value == 0) {
                            flg1_value = 5;
                            damage = -2;
                            return getBaseActivity().getString(R.string.stage3_himdesk_4);
                        }
                        else if (flg1_value == 5 && flg3_value == 0) {
                            damage = -2;
                            return getBaseActivity().getString(R.string.stage3_himdesk_5);
                        }
                        else if (flg3_value == 1) {
                            flg6_value = 1;
                            damage = -1;
                            return getBaseActivity().getString(R.string.stage3_himdesk_6);
                        }
                        else
                            return getBaseActivity().getString(R.string.stage3_himdesk_7);
                    }

                    // The choice line mydesk_2 needs the second visit recorded (flg2 2), desk2
                    // exhausted (flg1 5), desk1 seen (flg7 1) and flg3 not yet 1.
                    if ("desk3".equals(img)) {
                        if (flg2_value == 0) {
                            flg2_value = 1;
                            return getBaseActivity().getString(R.string.stage3_mydesk_0);
                        }
                        else if (flg2_value == 1 || (flg2_value == 2 && flg1_value != 5)) {
                            flg2_value = 2;
                            return getBaseActivity().getString(R.string.stage3_mydesk_1);
                        }
                        else if (flg2_value == 2 && flg1_value == 5 && flg3_value != 1 && flg7_value == 1)
                            return getBaseActivity().getString(R.string.stage3_mydesk_2);
                        else
                            return getBaseActivity().getString(R.string.stage3_common_0);
                    }
                    if ("mydeskyes1".equals(img)) {
                        flg3_value = 1;
                        return getBaseActivity().getString(R.string.stage3_mydesk_3);
                    }
                    if ("mydeskno1".equals(img)) {
                        damage = -3;
                        return getBaseActivity().getString(R.string.stage3_mydesk_4);
                    }

                    // With flg5 at 2 (from frienddeskno1) and flg6 at 1, three door touches move
                    // flg5 to 3, then to 4, and then raise flg_finish.
                    if ("door".equals(img)) {
                        if (flg5_value == 2 && flg6_value == 1) {
                            flg5_value = 3;
                            return getBaseActivity().getString(R.string.stage3_door_0);
                        }
                        else if (flg5_value == 3) {
                            flg5_value = 4;
                            return getBaseActivity().getString(R.string.stage3_door_1);
                        }
                        else if (flg5_value == 4) {
                            flg_finish = true;
                            return getBaseActivity().getString(R.string.stage3_door_2);
                        }
                        else return getBaseActivity().getString(R.string.stage3_door_3);
                    }

                    if ("bb2".equals(img))
                        return getBaseActivity().getString(R.string.stage3_common_0);
                    if ("teach".equals(img))
                        return getBaseActivity().getString(R.string.stage3_common_0);

                    if ("clock".equals(img)) {
                        return getBaseActivity().getString(R.string.stage3_clock_0);
                    }
                    if ("desk4".equals(img)) {
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage3_otherdesk_0);
                    }
                    if ("desk5".equals(img)) {
                        return getBaseActivity().getString(R.string.stage3_common_0);
                    }
                }
                if ("gameover".equals(position)) {
                    flg_end = true;
                    return getBaseActivity().getString(R.string.stage3_gameover_0);
                }
                break;
            }

            case 10: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage31_serif);
                break;
            }

            case 11: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage32_serif);
                break;
            }

            case 12: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage33_serif);
                break;
            }

            case 13: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage4_before);
                if ("game".equals(position)) {
                    // In stage 13, flg2 to flg7 each record one visit to cabinet, bed, bord, bear,
                    // redio and wear. The desk gives its choice line only when all six and its own
                    // first visit are 1; visiting each once costs 0+1+1+1+1+2 = 6, leaving 14 of
                    // 20.
                    if ("desk".equals(img)) {
                        if (flg1_value == 0) {
                            flg1_value = 1;
                            return getBaseActivity().getString(R.string.stage4_desk_0);
                        }
                        else if (flg1_value == 1 && flg2_value == 1 && flg3_value == 1 && flg4_value == 1 &&
                                flg5_value == 1 && flg6_value == 1 && flg7_value == 1)
                            return getBaseActivity().getString(R.string.stage4_desk_1);
                        else if (flg7_value == 2)
                            return getBaseActivity().getString(R.string.stage4_desk_3);
                        else if (flg7_value == 3)
                            return getBaseActivity().getString(R.string.stage4_desk_6);
                        else
                            return getBaseActivity().getString(R.string.stage4_desk_0);
                    }
                    // Both −20 answers always end in game over, for the same reason as in stage 1.
                    if ("deskyes1".equals(img)) {
                        damage = -20;
                        return getBaseActivity().getString(R.string.stage4_desk_add);
                    }
                    if ("deskno1".equals(img)) {
                        // flg7 at 2 and then 3 move the desk on to its next choice lines; deskyes3
                        // raises flg_finish and clears the stage.
                        flg7_value = 2;
                        return getBaseActivity().getString(R.string.stage4_desk_2);
                    }

                    if ("deskyes2".equals(img)) {
                        flg7_value = 3;
                        return getBaseActivity().getString(R.string.stage4_desk_4);
                    }
                    if ("deskno2".equals(img)) {
                        damage = -5;
                        return getBaseActivity().getString(R.string.stage4_desk_5);
                    }
                    if ("deskyes3".equals(img)) {
                        flg_finish = true;
                        return getBaseActivity().getString(R.string.stage4_desk_7);
                    }
                    if ("deskno3".equals(img)) {
                        damage = -20;
                        return getBaseActivity().getString(R.string.stage4_desk_8);
                    }

                    if ("cabinet".equals(img)) {
                        flg2_value = 1;
                        return getBaseActivity().getString(R.string.stage4_cabinet_0);
                    }
                    if ("bed".equals(img)) {
                        // The first bed touch costs 1 and moves flg3 to 1; every later touch costs
                        // 5.
                        if (flg3_value == 0) {
                            flg3_value = 1;
                            damage = -1;
                            return getBaseActivity().getString(R.string.stage4_bed_0);
                        } else {
                            damage = -5;
                            return getBaseActivity().getString(R.string.stage4_bed_1);
                        }
                    }

                    if ("bord".equals(img)) {
                        flg4_value = 1;
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage4_board_0);
                    }
                    if ("bear".equals(img)) {
                        flg5_value = 1;
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage4_bear_0);
                    }
                    if ("mono".equals(img))
                        return getBaseActivity().getString(R.string.stage4_mono_0);
                    if ("redio".equals(img)) {
                        flg6_value = 1;
                        damage = -1;
                        return getBaseActivity().getString(R.string.stage4_redio_0);
                    }
                    if ("trash".equals(img))
                        return getBaseActivity().getString(R.string.stage4_trash_0);
                    if ("wear".equals(img)) {
                        flg7_value = 1;
                        damage = -2;
                        return getBaseActivity().getString(R.string.stage4_wear_0);
                    }
                    if ("bag".equals(img))
                        return getBaseActivity().getString(R.string.stage4_bag_0);
                }
                if ("gameover".equals(position)) {
                    flg_end = true;
                    return getBaseActivity().getString(R.string.stage4_gameover_0);
                }
                break;
            }

            case 14: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.stage41_serif);
                break;
            }
            // Hint dialogues 91 to 95, reached only through the constructor's hint argument, have
            // only an intro record.
            case 91: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.hint1_serif);
                break;
            }
            case 92: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.hint2_serif);
                break;
            }
            case 93: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.hint3_serif);
                break;
            }
            case 94: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.hint4_serif);
                break;
            }
            case 95: {
                if ("before".equals(position))
                    return getBaseActivity().getString(R.string.hint5_serif);
                break;
            }
        }
        // Fallback for an unmatched lookup. Callers split it like any record, and its image field
        // none makes the game phase skip the portrait.
        return "<<値が取得できませんでした：" + position + ">>;none";
    }

    /**
     * Which half of the room is shown: false for the front, true for the back reached through the
     * arrow.
     */
    private boolean scroll_next;
    /**
     * yesno means a choice is pending at the end of the current conversation. yesSerif and noSerif
     * hold the keys that onClick passes to getSerif for each answer.
     */
    private boolean yesno;
    private String yesSerif;
    private String noSerif;
    /**
     * Raised by gameover records and by the losing stage 5 desk line, and checked when a
     * conversation ends to show the game-over image.
     */
    private boolean flg_end;
    /**
     * Raised by a clearing line in getSerif; the end of that conversation then moves position to
     * after.
     */
    private boolean flg_finish;
    private boolean flg_finish_serif;

    // per-stage progress flags; meaning depends on selectStage
    private int flg1_value;
    private int flg2_value;
    private int flg3_value;
    private int flg4_value;
    private int flg5_value;
    private int flg6_value;
    private int flg7_value;
    private int flg8_value;
    private int flg9_value;
    private int flg10_value;

    /**
     * Repeating 0.3 s timer for the damage popup. Ticks 0 and 1 raise the number by 2 pixels each,
     * tick 2 starts a 0.5 s fade, and tick 3 destroys it, clears isDamage, re-enables touch and
     * unregisters the timer. The whole run takes about 1.2 s from registration.
     */
    public TimerHandler startAttackHandler = new TimerHandler(0.3f, true, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {

            // Touch is switched off on every tick, so it stays off for the whole animation even if
            // another path enabled it in between.
            isTouchEnabled = false;
            if (timepassAttack == 0) {
                damageText.setY(damageText.getY() - 2);
                timepassAttack++;
            } else if (timepassAttack == 1) {
                damageText.setY(damageText.getY() - 2);
                timepassAttack++;
            } else if (timepassAttack == 2) {
                if (damageText != null)
                    damageText.registerEntityModifier(new FadeOutModifier(0.5f));
                timepassAttack++;
            }
            else if (timepassAttack == 3) {
                timepassAttack = 0;
                if (damageText != null)
                    spriteDestroy(damageText);
                isDamage = false;
                isTouchEnabled = true;
                // reset clears the elapsed time, so the next registration of the popup again waits
                // a full 0.3 s before its first tick.
                startAttackHandler.reset();
                unregisterUpdateHandler(startAttackHandler);
            }

            }
        }
    );
}
