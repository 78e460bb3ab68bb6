/*
 * Runs a side-scrolling shooter on a full-screen canvas. A background thread ticks about every 110
 * ms and requests a repaint, and paint draws the intro splash, the menu or one game frame into an
 * off-screen image before copying it to the screen. During play, renderFrame calls a fixed chain
 * of spawn, update, collision, HUD and stage methods that share the sprite arrays and counters
 * held in fields. Those arrays are built lazily while null and released by setting them to null,
 * so creation and teardown both hang on null checks. Key events change speeds, pages and flags
 * that the next tick reads, and the top three scores persist in a record store.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {
    /**
     * Both sizes start at 176 by 208 in the constructor, may be replaced by detectDevice, and then
     * size the back buffer. Every layout position below is computed from them, so they must be
     * final before the buffer is made.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Key codes compared in the key handlers. On the four named device settings keyLeft and
     * keyRight hold the codes for the UP and DOWN game actions, and keyUp and keyDown those for
     * LEFT and RIGHT. handleGameKey matches this: keyUp and keyDown move the player horizontally,
     * keyLeft and keyRight vertically.
     */
    private static int keyLeft;
    private static int keyRight;
    private static int keyUp;
    private static int keyDown;
    private static int keyFire;
    /**
     * keySoftRight pauses play; keySoftLeft confirms, alongside keyFire, both in the menu and in
     * the pause overlay.
     */
    private static int keySoftLeft;
    private static int keySoftRight;
    /**
     * Values for state. paint dispatches only on the first three; any other value draws nothing
     * new and just copies the existing buffer to the screen again.
     */
    private static final byte STATE_INIT = 0;
    private static final byte STATE_MENU = 1;
    private static final byte STATE_PLAY = 2;
    private static final byte STATE_PAUSE = 3;
    private static final byte STATE_OVER = 4;
    /**
     * Small system font for menu text, the help text and the level number; fontHeight caches its
     * height for layout.
     */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int fontHeight = font.getHeight();
    /**
     * Main-menu cursor, kept in 0..4 by handleMenuKey. It is both the cursor frame and the confirm
     * action: 0 start, 1 sound page, 2 help page, 3 score page, 4 quit.
     */
    private int menuIndex = 0;
    public static final int KEY_NONE = 0;
    public static final int KEY_ALT = 1;
    /**
     * Selection in the pause overlay: 0 resumes and 1 quits to the menu. drawQuitMenu outlines the
     * matching half of the quit image.
     */
    public static int pauseSelection = 0;
    private Image flashImage;
    private Image imgTitle;
    private Image imgLogo;
    private Image imgHud;
    private Image helpImage;
    private Image downArrowImage;
    private Image upArrowImage;
    private Thread gameThread;
    /**
     * While true the loop still sleeps each period but skips the curtain counters, tickCount and
     * the repaint request; resetState clears it.
     */
    private boolean frozen;
    private String[] helpLines;
    private byte state;
    /**
     * Splash counter. drawIntroSplash raises it once per painted frame and puts it back to 0 when
     * the splash ends. The loop moves the curtains only while it is 0, which holds before the
     * first paint and in every state after the splash.
     */
    private int phase;
    /**
     * Menu sub-page: 0 main menu, 1 sound setting, 2 help text, 3 score board. drawMenu picks what
     * to draw by this value, and the confirm key toggles between a page and 0.
     */
    private int menuPage;
    /**
     * First visible line of the scrolled text. drawScrollingText clamps it and the clamped value
     * is stored back, so presses past either end have no further effect.
     */
    private int helpScrollOffset;
    /**
     * Set after each completed paint and cleared whenever state changes, so keyPressed ignores
     * keys until the new screen has been drawn at least once.
     */
    private boolean canDraw = false;
    /**
     * While true, renderFrame stops playTicks, skips every game update and draws the quit overlay.
     * hideNotify sets it, the resume choice in the overlay clears it, and resetState clears it for
     * a new game.
     */
    private boolean paused = false;
    /**
     * Every drawing method writes through this Graphics of backBuffer; paint then copies the whole
     * buffer to the screen in one call.
     */
    public Graphics graphics; // 后台画布
    private Image backBuffer;
    private Image background;
    private Image menuImage;
    private Sprite digitSprite;
    private Image digitImage;
    /**
     * Current level, 1 to 3 in the shown flow. Asset choices, boss patterns and boss bullet
     * sprites branch on it, and most of those branches do nothing for any other value.
     */
    private int level = 1;
    private Image quitImage;
    private Image enemyBulletImage;
    /**
     * Points from kills, pickups and bosses. drawScore shows its last five decimal digits and
     * recordScore ranks it against the stored top three.
     */
    private int score = 0;
    /**
     * Intro curtain sizes. The loop takes 2 from topCurtainHeight and adds 2 to
     * bottomCurtainOffset per tick while phase is 0, until the height is no longer positive; from
     * 104 on a 208-high screen that is 52 ticks.
     */
    private int topCurtainHeight;
    private int bottomCurtainOffset;
    private Image imgWing;
    private Image lifeImage;
    /**
     * Starts at 5 and the life pickup caps it at 5. updateGameOver only starts the game-over
     * sequence once it drops below 0, so from 5 the player can lose six lives before the game
     * ends; drawHud shows no icon at 0.
     */
    private int lives = 5;
    /**
     * Set by updateGameOver once lives fall below 0. It shuts the play block in renderFrame and
     * blocks bombs, summons and life loss from body contact.
     */
    private boolean gameOver = false;
    private boolean levelCleared = false;
    private boolean gameComplete = false;
    /**
     * Shared step counter for the boss death, level-clear, game-over and game-won sequences. Each
     * of them reads the same value and resets it to 0 when it finishes.
     */
    private int sequenceTimer = 0;
    private Image gameOverImage;
    private Image levelCardImage;
    /**
     * Counts calls of updateRespawn while the player is in state 1; updateRespawn describes the
     * timeline.
     */
    private int deathTimer = 0;
    private Image blastImage;
    private Sprite blast;
    /**
     * Set once wavePasses reaches 4. While true, updateStage clears the wave enemies on every tick
     * and builds the boss; the boss death and the level change clear it.
     */
    private boolean bossStage = false;
    /**
     * Number of the formation now on screen, set by spawnFormation. updateWaves uses it to pick
     * the movement rules and the next formation, and spawnBullets to pick the bullet pattern.
     */
    private int wave = 1;
    private Image hitMarkImage;
    private Image bombImage;
    private boolean bombing = false; // the bomb sweep is crossing the screen
    /**
     * Charges shared by the bomb sweep and the summon: updateBomb spends one per finished sweep, a
     * summon spends one at once, and the bomb pickup adds one while fewer than 3 are held.
     */
    private int bombsLeft = 2;
    /**
     * Sweep sprite while a bomb crosses the screen. checkCollisions also tests the formation and
     * walkers against it, so it deals damage there as well as in updateBomb.
     */
    private Sprite bomb;
    private Image bombIconImage;
    private MidiPlayer bgm;
    private MidiPlayer gameOverMusic;
    /**
     * Background strips laid end to end at y 36; drawBackground scrolls them and moves each one
     * back to the right edge once it has left on the left.
     */
    private Sprite[] backgroundTiles;
    private Image warningImage;
    private String[] menuLabels = {"继      续", "退      出"};
    /**
     * Loop condition for run. It is static, so clearing it from the quit entry stops the game
     * thread.
     */
    public static boolean running = true;
    private Image playerImage;
    /**
     * state 0 is normal play and state 1 the death and respawn phase; hits counts damage until a
     * check turns it into a lost life.
     */
    private Sprite player; // player
    private Image bulletImage;
    private Image ball2Image;
    private Image ball3Image;
    private Image formationAltImage;
    private Image formationImage;
    /**
     * Enemies of the current wave. updateWaves sets it to null once every entry is inactive and
     * then calls spawnFormation, which only builds while it is null; the boss stage also clears
     * it.
     */
    private Sprite[] formation;
    private Image ballImage;
    /**
     * Sixteen shared enemy bullet slots. spawnBullets fills them in groups of five or four, and a
     * group only fires when all of its slots are free.
     */
    private Sprite[] enemyBullets;
    /**
     * Default weapon pool of eight. Its hits field works as a switch: updatePlayerShots fires an
     * arrow only while that slot's hits is 0, a weapon pickup sets every slot to 1, and losing a
     * life sets them back to 0.
     */
    private Sprite[] arrows;
    private Image itemImage;
    /**
     * Seven pickup slots. Each slot's frame equals its index, and collectItem picks the effect by
     * the same index, so slot number and item type are the same thing.
     */
    private Sprite[] items;
    /**
     * Alternative weapon pools, 5, 20 and 9 slots when built. collectItem builds one of them and
     * drops the others, and a lost life drops all three.
     */
    private Sprite[] ball3Sprites;
    private Sprite[] bulletSprites;
    private Sprite[] fragments;
    private Image walkerImage;
    private int bulletCount = 0;
    private Sprite[] walkers;
    /**
     * Missile direction table used as speeds. loadWalkerAssets sizes missiles from it and
     * spawnMissiles reads row i for slot i, so it must exist before walkers are loaded.
     */
    private int[][] missileOffsets;
    private Sprite[] missiles;
    /**
     * Built by updateStage. Its state goes from 0 to 1 once it has taken enough hits, which stops
     * its volleys and starts the death sequence.
     */
    private Sprite boss; // boss
    /**
     * Current boss volley. Row i of bossBulletOffsets gives the speed of slot i, so both arrays
     * need the same length; the pattern builders and updateStage size the sprites from the table.
     */
    private Sprite[] bossBullets;
    private int[][] bossBulletOffsets;
    private Image bossExplosionImage;
    /**
     * Enemy bullet directions: diagonalOffsets for waves 3, 4 and 8, fanOffsets for waves 2, 5 and
     * 7 and for the dragon volley.
     */
    private int[][] diagonalOffsets;
    private int[][] fanOffsets;
    private Image statusImage;
    /**
     * Two sprites cut from statusImage by rewriting frame 0 in initLevel: the top 41 rows and the
     * 30 rows below them.
     */
    private Sprite[] statusBars;
    private Image playerHitImage;
    private Image summonImage;
    private Image summonBallImage;
    private Image summonCallImage;
    /**
     * The summoned helper and its single ball. summoning asks for it, updateSummon builds and
     * moves it, spawnSummonBalls fires; all of these are cleared together when it is destroyed or
     * the player dies.
     */
    private Sprite summon;
    private Sprite[] summonBalls;
    private boolean summoning;
    private Image dragonHeadImage;
    private Image dragonBodyImage;
    private Image dragonTailImage;
    /**
     * The dragon chain: index 0 uses dragonHeadImage, 1 to 4 use dragonBodyImage, and 5 uses
     * dragonTailImage. updateDragon sets this back to null once every segment reaches state 1.
     */
    private Sprite[] dragon;
    private Image alienImage;
    private Sprite bossExplosion;
    /**
     * Set to 1 when a boss reaches its hit threshold; the level change in updateStage and
     * resetLevel set it back to 0.
     */
    private int bossKilled = 0;
    private boolean bossDying = false;
    /**
     * checkGameWon ends the game when this equals 3; resetGame, resetLevel and checkGameWon set it
     * back to 0.
     */
    private int bossKills = 0;
    private Image gamePassImage;
    private Sprite menuCursor;
    /**
     * Gates firing: updatePlayerShots and spawnSummonBalls need it, the first directly.
     * updateRespawn clears it at the start of the death phase and sets it again as the player
     * flies back in.
     */
    private boolean canControl;
    private int bombCount;
    private MidiPlayer clearMusic;
    /**
     * Frames since the game or level screen started: 1..10 show the level card, 11..19 the start
     * image, and play begins at 20.
     */
    private int playTicks = 0;
    /**
     * The three best scores in descending order, mirrored from record store records 1 to 3.
     */
    private int[] topScores;
    private Image alienShotImage;
    private Sprite[] aliens;
    private Sprite[] alienShots;
    private Image dragonBallImage;
    private Sprite[] dragonBalls;
    private Image panelImage;
    /**
     * One explosion sprite shared by the alien and walker kills in checkCollisions; drawExplosion
     * creates it on first use.
     */
    private Sprite cloudExplosion;
    private Image cloudExplosionImage;
    private Sprite[] ball2Sprites;
    /**
     * Completed passes through wave 8 in this level; at 4, updateStage opens the boss stage.
     */
    private int wavePasses = 0;
    /**
     * Hold counters for boss bullets and missiles: the count rises by one per active projectile
     * per frame, and the released flag lets them move once it equals the pool size. Both are reset
     * when a new volley or pool is prepared.
     */
    int bossBulletCount = 0;
    int bossBulletsReleased = 0;
    int missileCount = 0;
    int missilesReleased = 0;
    /**
     * Ticks since the boss stage began: the warning blinks for the first 39 and its image is
     * dropped after 41.
     */
    private int warningTicks = 0;
    private Image bossImage;
    /**
     * Summon blink and start timer, counted by updateSummon and reset to 0 wherever the summon is
     * removed.
     */
    private int blinkCounter;
    private int difficulty2 = 1;
    /**
     * Loop ticks. Shots launch only on ticks where tickCount % fireInterval is 0, so with
     * fireInterval 2 a pool can fire every other tick.
     */
    int tickCount = 0;
    int fireInterval = 2;
    int moveTick = 0;
    /**
     * Menu curtain state. leftCurtainWidth starts at half the width and loses 5 per tick,
     * curtainOpening starts at 0 and gains 5. Both keep changing while phase is 0, and menu keys
     * act once the width is 3 or less.
     */
    int leftCurtainWidth;
    int curtainOpening;
    private Image startImage;

    //============================= 初始化 =============================//
    public GameScreen() {
        // Defaults are set first so detectDevice only overrides what its setting lists. The back
        // buffer is made after detectDevice because the K700 setting changes screenHeight. If any
        // step throws, the rest is skipped, initGame included, so no thread starts; a missing
        // SettingName property is one such case, because equals is called on the null result.
        try {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = -1;
            keyRight = -2;
            keyUp = -3;
            keyDown = -4;
            keyFire = -5;
            keySoftLeft = -6;
            keySoftRight = -7;
            detectDevice();
            backBuffer = Image.createImage(screenWidth, screenHeight);
            graphics = backBuffer.getGraphics();
            // Zero placeholders until loadScores or recordScore reads the record store.
            topScores = new int[3];
            topScores[0] = 0;
            topScores[1] = 0;
            topScores[2] = 0;
            initGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGame() {
        // The game opens on the splash screen; the thread started last drives every repaint from
        // here on.
        state = STATE_INIT;
        phase = 0;
        menuPage = 0;
        helpScrollOffset = 0;
        resetState();
        startThread();
    }

    /**
     * Both players are stopped and dropped whenever the canvas is hidden, so they must be created
     * again before they can play. The paused flag set here is cleared again by resetState.
     */
    protected void hideNotify() {
        if (gameOverMusic != null) {
            gameOverMusic.stop();
            gameOverMusic = null;
        }
        if (clearMusic != null) {
            clearMusic.stop();
            clearMusic = null;
        }
        // paused is set even outside play. resetState clears it when a game starts, and during
        // play the quit overlay appears on the next frame.
        this.paused = true;
    }

    /**
     * Nothing is resumed on show: play stays paused until the resume entry is chosen in the
     * overlay.
     */
    protected void showNotify() {
    }

    // Screen size and key codes per handset, chosen by the "SettingName" application property.
    private void detectDevice() {
        // The property is matched exactly. A value that matches none of the four branches keeps
        // the constructor's defaults for size and keys.
        String settingName = TheMIDlet.instance.getAppProperty("SettingName");
        if (settingName.equals("MotoV600")) {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            keyFire = getKeyCode(Canvas.FIRE);
            // The two Motorola settings use the same soft key numbers with opposite signs.
            keySoftLeft = 22;
            keySoftRight = 21;
        } else if (settingName.equals("MotoE398")) {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            keyFire = getKeyCode(Canvas.FIRE);
            keySoftLeft = -22;
            keySoftRight = -21;
        } else if (settingName.equals("K700")) {
            screenWidth = 176;
            // This setting takes the height from the canvas itself, so the back buffer follows the
            // real display area while the width stays fixed.
            screenHeight = getHeight();
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            keyFire = getKeyCode(Canvas.FIRE);
            keySoftLeft = -6;
            keySoftRight = -7;
        } else if (settingName.equals("PanasonicX800")) {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            // This setting keeps the fixed fire code -5 instead of asking the device for the FIRE
            // action code.
            keyFire = -5;
            keySoftLeft = -6;
            keySoftRight = -7;
        }
    }

    /**
     * Puts the per-game counters and flags back to their start values without touching any sprite
     * or image. It runs when the game first starts and when Start is chosen in the menu, just
     * before initLevel builds the level.
     */
    private void resetState() {
        running = true;
        frozen = false;
        phase = 0;
        playTicks = 0;
        level = 1;
        bombsLeft = 2;
        wave = 1;
        // leftCurtainWidth starts at mid-width: 176 / 2 = 88.
        topCurtainHeight = screenHeight / 2;
        bottomCurtainOffset = 0;
        leftCurtainWidth = screenWidth / 2;
        curtainOpening = 0;
        score = 0;
        canControl = true;
        paused = false;
        pauseSelection = 0;
    }

    public void startThread() {
        // The null check keeps a repeated call from starting a second loop thread.
        if (null == gameThread) {
            (this.gameThread = new Thread(this)).start();
        }
    }

    private void chooseRandomPattern() {
        try {
            // Seven equally likely cases, each forwarding its number to buildRingSprites. Math.abs
            // of Integer.MIN_VALUE stays negative, its remainder by 7 is -2, no case matches and
            // no pattern is built on that call.
            switch (Math.abs(new Random().nextInt()) % 7) {
                case 0:
                    buildRingSprites(0);
                    return;
                case 1:
                    buildRingSprites(1);
                    return;
                case 2:
                    buildRingSprites(2);
                    return;
                case 3:
                    buildRingSprites(3);
                    return;
                case 4:
                    buildRingSprites(4);
                    return;
                case 5:
                    buildRingSprites(5);
                    return;
                case 6:
                    buildRingSprites(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills the bullet offset table with one of the preset spread patterns and creates its bullet sprites.
    private void buildRingSprites(final int n) {
        // This does nothing while bossBullets exists or there is no boss, so an earlier volley's
        // sprites are never overwritten here.
        if (bossBullets != null || boss == null) {
            return;
        }
        // This is a separate if, so after pattern 0 fills the table the later tests see a non-null
        // table and add nothing. Each row is an (x, y) speed pair that fireBossBullets gives to
        // the matching bullet.
        if (n == 0 && bossBulletOffsets == null) {
            bossBulletOffsets = new int[16][2];
            bossBulletOffsets[0][0] = 8;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = 7;
            bossBulletOffsets[1][1] = 4;
            bossBulletOffsets[2][0] = 4;
            bossBulletOffsets[2][1] = 7;
            bossBulletOffsets[3][0] = 0;
            bossBulletOffsets[3][1] = 8;
            bossBulletOffsets[4][0] = -4;
            bossBulletOffsets[4][1] = 7;
            bossBulletOffsets[5][0] = -7;
            bossBulletOffsets[5][1] = 4;
            bossBulletOffsets[6][0] = -8;
            bossBulletOffsets[6][1] = 0;
            bossBulletOffsets[7][0] = -7;
            bossBulletOffsets[7][1] = -4;
            bossBulletOffsets[8][0] = -4;
            bossBulletOffsets[8][1] = -7;
            bossBulletOffsets[9][0] = 0;
            bossBulletOffsets[9][1] = -8;
            bossBulletOffsets[10][0] = 4;
            bossBulletOffsets[10][1] = -7;
            bossBulletOffsets[11][0] = 6;
            bossBulletOffsets[11][1] = -3;
            bossBulletOffsets[12][0] = 6;
            bossBulletOffsets[12][1] = 6;
            bossBulletOffsets[13][0] = -6;
            bossBulletOffsets[13][1] = 6;
            bossBulletOffsets[14][0] = -6;
            bossBulletOffsets[14][1] = -6;
            bossBulletOffsets[15][0] = 6;
            bossBulletOffsets[15][1] = -6;
        }
        // Patterns 1, 5 and 6 share this 24-row table, so three of the seven random cases give the
        // same volley.
        if (bossBulletOffsets == null && (n == 1 || n == 5 || n == 6)) {
            bossBulletOffsets = new int[24][2];
            bossBulletOffsets[0][0] = 10;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = 5;
            bossBulletOffsets[1][1] = 5;
            bossBulletOffsets[2][0] = 0;
            bossBulletOffsets[2][1] = 10;
            bossBulletOffsets[3][0] = -5;
            bossBulletOffsets[3][1] = 5;
            bossBulletOffsets[4][0] = -10;
            bossBulletOffsets[4][1] = 7;
            bossBulletOffsets[5][0] = -5;
            bossBulletOffsets[5][1] = -5;
            bossBulletOffsets[6][0] = -10;
            bossBulletOffsets[6][1] = 0;
            bossBulletOffsets[7][0] = 5;
            bossBulletOffsets[7][1] = -5;
            bossBulletOffsets[8][0] = 8;
            bossBulletOffsets[8][1] = 0;
            bossBulletOffsets[9][0] = 0;
            bossBulletOffsets[9][1] = 8;
            bossBulletOffsets[10][0] = -8;
            bossBulletOffsets[10][1] = 0;
            bossBulletOffsets[11][0] = 0;
            bossBulletOffsets[11][1] = -8;
            bossBulletOffsets[12][0] = 8;
            bossBulletOffsets[12][1] = 0;
            bossBulletOffsets[13][0] = 7;
            bossBulletOffsets[13][1] = 4;
            bossBulletOffsets[14][0] = 4;
            bossBulletOffsets[14][1] = 7;
            bossBulletOffsets[15][0] = 0;
            bossBulletOffsets[15][1] = 8;
            bossBulletOffsets[16][0] = -4;
            bossBulletOffsets[16][1] = 7;
            bossBulletOffsets[17][0] = -7;
            bossBulletOffsets[17][1] = 4;
            bossBulletOffsets[18][0] = -8;
            bossBulletOffsets[18][1] = 0;
            bossBulletOffsets[19][0] = -7;
            bossBulletOffsets[19][1] = -4;
            bossBulletOffsets[20][0] = -4;
            bossBulletOffsets[20][1] = -7;
            bossBulletOffsets[21][0] = 0;
            bossBulletOffsets[21][1] = -8;
            bossBulletOffsets[22][0] = 4;
            bossBulletOffsets[22][1] = -7;
            bossBulletOffsets[23][0] = 6;
            bossBulletOffsets[23][1] = -3;
        } else if (bossBulletOffsets == null && n == 2) {
            bossBulletOffsets = new int[16][2];
            bossBulletOffsets[0][0] = 6;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = 0;
            bossBulletOffsets[1][1] = 6;
            bossBulletOffsets[2][0] = -6;
            bossBulletOffsets[2][1] = 0;
            bossBulletOffsets[3][0] = 0;
            bossBulletOffsets[3][1] = -6;
            bossBulletOffsets[4][0] = 8;
            bossBulletOffsets[4][1] = 0;
            bossBulletOffsets[5][0] = 0;
            bossBulletOffsets[5][1] = 8;
            bossBulletOffsets[6][0] = -8;
            bossBulletOffsets[6][1] = 0;
            bossBulletOffsets[7][0] = 0;
            bossBulletOffsets[7][1] = -8;
            bossBulletOffsets[8][0] = 10;
            bossBulletOffsets[8][1] = 0;
            bossBulletOffsets[9][0] = 0;
            bossBulletOffsets[9][1] = 10;
            bossBulletOffsets[10][0] = -10;
            bossBulletOffsets[10][1] = 0;
            bossBulletOffsets[11][0] = 0;
            bossBulletOffsets[11][1] = -10;
            bossBulletOffsets[12][0] = 6;
            bossBulletOffsets[12][1] = 6;
            bossBulletOffsets[13][0] = -6;
            bossBulletOffsets[13][1] = 6;
            bossBulletOffsets[14][0] = -6;
            bossBulletOffsets[14][1] = -6;
            bossBulletOffsets[15][0] = 6;
            bossBulletOffsets[15][1] = -6;
        } else if (bossBulletOffsets == null && n == 3) {
            // Pattern 3 aims at the player's side: with the boss at or right of the player the
            // rows point left, otherwise right. The two tests cover every case, so the table is
            // set either way.
            if (boss.x >= player.x) {
                bossBulletOffsets = new int[7][2];
                bossBulletOffsets[0][0] = 0;
                bossBulletOffsets[0][1] = 8;
                bossBulletOffsets[1][0] = -4;
                bossBulletOffsets[1][1] = 7;
                bossBulletOffsets[2][0] = -7;
                bossBulletOffsets[2][1] = 4;
                bossBulletOffsets[3][0] = -8;
                bossBulletOffsets[3][1] = 0;
                bossBulletOffsets[4][0] = -7;
                bossBulletOffsets[4][1] = -4;
                bossBulletOffsets[5][0] = -4;
                bossBulletOffsets[5][1] = -7;
                bossBulletOffsets[6][0] = 0;
                bossBulletOffsets[6][1] = -8;
            } else if (boss.x < player.x) {
                bossBulletOffsets = new int[7][2];
                bossBulletOffsets[0][0] = -4;
                bossBulletOffsets[0][1] = -7;
                bossBulletOffsets[1][0] = 0;
                bossBulletOffsets[1][1] = -8;
                bossBulletOffsets[2][0] = 4;
                bossBulletOffsets[2][1] = -7;
                bossBulletOffsets[3][0] = 6;
                bossBulletOffsets[3][1] = -3;
                bossBulletOffsets[4][0] = 8;
                bossBulletOffsets[4][1] = 0;
                bossBulletOffsets[5][0] = 7;
                bossBulletOffsets[5][1] = 4;
                bossBulletOffsets[6][0] = 4;
                bossBulletOffsets[6][1] = 7;
            }
        } else if (bossBulletOffsets == null && n == 4) {
            bossBulletOffsets = new int[11][2];
            bossBulletOffsets[0][0] = 8;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = 7;
            bossBulletOffsets[1][1] = 4;
            bossBulletOffsets[2][0] = 4;
            bossBulletOffsets[2][1] = 7;
            bossBulletOffsets[3][0] = 0;
            bossBulletOffsets[3][1] = 8;
            bossBulletOffsets[4][0] = -4;
            bossBulletOffsets[4][1] = 7;
            bossBulletOffsets[5][0] = -7;
            bossBulletOffsets[5][1] = 4;
            bossBulletOffsets[6][0] = -8;
            bossBulletOffsets[6][1] = 0;
            bossBulletOffsets[7][0] = 6;
            bossBulletOffsets[7][1] = 6;
            bossBulletOffsets[8][0] = 7;
            bossBulletOffsets[8][1] = 3;
            bossBulletOffsets[9][0] = -6;
            bossBulletOffsets[9][1] = 6;
            bossBulletOffsets[10][0] = -7;
            bossBulletOffsets[10][1] = 3;
        }
        // bossBullets gets one sprite per table row, so indexes into the two stay aligned (7 rows
        // give 7 sprites). If the table is still null, reading its length throws, the exception is
        // silently dropped and bossBullets stays null. A level outside 1..3 also leaves it
        // null.
        try {
            // The level picks the bullet look: two-frame sprites on frame 1 at level 1, four-frame
            // sprites on frame 0 at level 2, and two-frame sprites on frame 0 at level 3.
            if (level == 1) {
                bossBullets = new Sprite[bossBulletOffsets.length];
                for (int i = 0; i < bossBullets.length; ++i) {
                    bossBullets[i] = new Sprite(ballImage, 2);
                    bossBullets[i].frame = 1;
                    bossBullets[i].active = false;
                }
            } else if (level == 2) {
                bossBullets = new Sprite[bossBulletOffsets.length];
                for (int j = 0; j < bossBullets.length; ++j) {
                    bossBullets[j] = new Sprite(ballImage, 4);
                    bossBullets[j].frame = 0;
                    bossBullets[j].active = false;
                }
            } else if (level == 3) {
                bossBullets = new Sprite[bossBulletOffsets.length];
                for (int k = 0; k < bossBullets.length; ++k) {
                    bossBullets[k] = new Sprite(ballImage, 2);
                    bossBullets[k].frame = 0;
                    bossBullets[k].active = false;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void chooseRandomOffsets() {
        try {
            // Same selection as chooseRandomPattern over five cases; the MIN_VALUE roll again
            // builds nothing.
            switch (Math.abs(new Random().nextInt()) % 5) {
                case 0:
                    buildOffsetTable(0);
                    return;
                case 1:
                    buildOffsetTable(1);
                    return;
                case 2:
                    buildOffsetTable(2);
                    return;
                case 3:
                    buildOffsetTable(3);
                    return;
                case 4:
                    buildOffsetTable(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Like buildRingSprites, with a second set of patterns and no check on the boss.
    private void buildOffsetTable(final int n) {
        // Unlike buildRingSprites, there is no check that bossBullets is null. Each call with
        // level 1..3 replaces it with fresh, inactive sprites.
        if (bossBulletOffsets == null && n == 0) {
            // Pattern 0: three bullets on one line heading left at speeds 7, 8 and 9, so they
            // spread apart by one pixel per tick.
            bossBulletOffsets = new int[3][2];
            bossBulletOffsets[0][0] = -7;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = -8;
            bossBulletOffsets[1][1] = 0;
            bossBulletOffsets[2][0] = -9;
            bossBulletOffsets[2][1] = 0;
        } else if (bossBulletOffsets == null && n == 1) {
            bossBulletOffsets = new int[24][2];
            bossBulletOffsets[0][0] = 10;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = 5;
            bossBulletOffsets[1][1] = 5;
            bossBulletOffsets[2][0] = 0;
            bossBulletOffsets[2][1] = 10;
            bossBulletOffsets[3][0] = -5;
            bossBulletOffsets[3][1] = 5;
            bossBulletOffsets[4][0] = -10;
            bossBulletOffsets[4][1] = 7;
            bossBulletOffsets[5][0] = -5;
            bossBulletOffsets[5][1] = -5;
            bossBulletOffsets[6][0] = -10;
            bossBulletOffsets[6][1] = 0;
            bossBulletOffsets[7][0] = 5;
            bossBulletOffsets[7][1] = -5;
            bossBulletOffsets[8][0] = 8;
            bossBulletOffsets[8][1] = 0;
            bossBulletOffsets[9][0] = 0;
            bossBulletOffsets[9][1] = 8;
            bossBulletOffsets[10][0] = -8;
            bossBulletOffsets[10][1] = 0;
            bossBulletOffsets[11][0] = 0;
            bossBulletOffsets[11][1] = -8;
            bossBulletOffsets[12][0] = 8;
            bossBulletOffsets[12][1] = 0;
            bossBulletOffsets[13][0] = 7;
            bossBulletOffsets[13][1] = 4;
            bossBulletOffsets[14][0] = 4;
            bossBulletOffsets[14][1] = 7;
            bossBulletOffsets[15][0] = 0;
            bossBulletOffsets[15][1] = 8;
            bossBulletOffsets[16][0] = -4;
            bossBulletOffsets[16][1] = 7;
            bossBulletOffsets[17][0] = -7;
            bossBulletOffsets[17][1] = 4;
            bossBulletOffsets[18][0] = -8;
            bossBulletOffsets[18][1] = 0;
            bossBulletOffsets[19][0] = -7;
            bossBulletOffsets[19][1] = -4;
            bossBulletOffsets[20][0] = -4;
            bossBulletOffsets[20][1] = -7;
            bossBulletOffsets[21][0] = 0;
            bossBulletOffsets[21][1] = -8;
            bossBulletOffsets[22][0] = 4;
            bossBulletOffsets[22][1] = -7;
            bossBulletOffsets[23][0] = 6;
            bossBulletOffsets[23][1] = -3;
        } else if (bossBulletOffsets == null && n == 2) {
            if (boss.x >= player.x) {
                bossBulletOffsets = new int[7][2];
                bossBulletOffsets[0][0] = 0;
                bossBulletOffsets[0][1] = 8;
                bossBulletOffsets[1][0] = -4;
                bossBulletOffsets[1][1] = 7;
                bossBulletOffsets[2][0] = -7;
                bossBulletOffsets[2][1] = 4;
                bossBulletOffsets[3][0] = -8;
                bossBulletOffsets[3][1] = 0;
                bossBulletOffsets[4][0] = -7;
                bossBulletOffsets[4][1] = -4;
                bossBulletOffsets[5][0] = -4;
                bossBulletOffsets[5][1] = -7;
                bossBulletOffsets[6][0] = 0;
                bossBulletOffsets[6][1] = -8;
            } else if (boss.x < player.x) {
                bossBulletOffsets = new int[7][2];
                bossBulletOffsets[0][0] = -4;
                bossBulletOffsets[0][1] = -7;
                bossBulletOffsets[1][0] = 0;
                bossBulletOffsets[1][1] = -8;
                bossBulletOffsets[2][0] = 4;
                bossBulletOffsets[2][1] = -7;
                bossBulletOffsets[3][0] = 6;
                bossBulletOffsets[3][1] = -3;
                bossBulletOffsets[4][0] = 8;
                bossBulletOffsets[4][1] = 0;
                bossBulletOffsets[5][0] = 7;
                bossBulletOffsets[5][1] = 4;
                bossBulletOffsets[6][0] = 4;
                bossBulletOffsets[6][1] = 7;
            }
        } else if (bossBulletOffsets == null && n == 3) {
            // Pattern 3: six leftward bullets at speeds 6 and 7 with a vertical drift of -1, 0 or
            // 1, giving a narrow stream.
            bossBulletOffsets = new int[6][2];
            bossBulletOffsets[0][0] = -6;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = -7;
            bossBulletOffsets[1][1] = 0;
            bossBulletOffsets[2][0] = -6;
            bossBulletOffsets[2][1] = -1;
            bossBulletOffsets[3][0] = -7;
            bossBulletOffsets[3][1] = -1;
            bossBulletOffsets[4][0] = -6;
            bossBulletOffsets[4][1] = 1;
            bossBulletOffsets[5][0] = -7;
            bossBulletOffsets[5][1] = 1;
        } else if (bossBulletOffsets == null && n == 4) {
            // Pattern 4: twelve leftward bullets whose vertical speeds run from -6 to 6, a wide
            // spread toward the left.
            bossBulletOffsets = new int[12][2];
            bossBulletOffsets[0][0] = -7;
            bossBulletOffsets[0][1] = -6;
            bossBulletOffsets[1][0] = -6;
            bossBulletOffsets[1][1] = -6;
            bossBulletOffsets[2][0] = -7;
            bossBulletOffsets[2][1] = 6;
            bossBulletOffsets[3][0] = -6;
            bossBulletOffsets[3][1] = 6;
            bossBulletOffsets[4][0] = -7;
            bossBulletOffsets[4][1] = 0;
            bossBulletOffsets[5][0] = -6;
            bossBulletOffsets[5][1] = 0;
            bossBulletOffsets[6][0] = -6;
            bossBulletOffsets[6][1] = -5;
            bossBulletOffsets[7][0] = -6;
            bossBulletOffsets[7][1] = 5;
            bossBulletOffsets[8][0] = -6;
            bossBulletOffsets[8][1] = 1;
            bossBulletOffsets[9][0] = -7;
            bossBulletOffsets[9][1] = 1;
            bossBulletOffsets[10][0] = -6;
            bossBulletOffsets[10][1] = -1;
            bossBulletOffsets[11][0] = -7;
            bossBulletOffsets[11][1] = -1;
        }
        try {
            if (level == 1) {
                bossBullets = new Sprite[bossBulletOffsets.length];
                for (int i = 0; i < bossBullets.length; ++i) {
                    bossBullets[i] = new Sprite(ballImage, 2);
                    bossBullets[i].frame = 1;
                    bossBullets[i].active = false;
                }
            } else if (level == 2) {
                bossBullets = new Sprite[bossBulletOffsets.length];
                for (int j = 0; j < bossBullets.length; ++j) {
                    bossBullets[j] = new Sprite(ballImage, 4);
                    bossBullets[j].frame = 0;
                    bossBullets[j].active = false;
                }
            } else if (level == 3) {
                bossBullets = new Sprite[bossBulletOffsets.length];
                for (int k = 0; k < bossBullets.length; ++k) {
                    bossBullets[k] = new Sprite(ballImage, 2);
                    bossBullets[k].frame = 0;
                    bossBullets[k].active = false;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void loadAlienAssets() {
        try {
            // Only levels 1 and 2 get an alien. Level 1 uses a one-frame sprite; level 2 uses a
            // five-frame one whose frame setEnemyShot changes with each shot it fires.
            if (level == 1) {
                // Images load only once. Whichever level first loads alienImage fixes its
                // picture, so a later level change keeps the earlier image.
                if (alienImage == null) {
                    alienImage = loadImage("ship");
                }
                if (alienShotImage == null) {
                    alienShotImage = loadImage("ball3");
                }
                if (aliens == null) {
                    aliens = new Sprite[1];
                    aliens[0] = new Sprite(alienImage, 1);
                    // The sprite starts 20 px past the right edge (x = 196 at width 176), at y
                    // 160, with speedX -2.
                    aliens[0].x = GameScreen.screenWidth + 20;
                    aliens[0].y = 160;
                    aliens[0].speedX = -2;
                }
            } else if (level == 2) {
                if (alienImage == null) {
                    alienImage = loadImage("tank");
                }
                if (alienShotImage == null) {
                    alienShotImage = loadImage("ball3");
                }
                if (aliens == null) {
                    aliens = new Sprite[1];
                    aliens[0] = new Sprite(alienImage, 5);
                    aliens[0].x = GameScreen.screenWidth + 20;
                    aliens[0].y = 160;
                    aliens[0].speedX = -2;
                    aliens[0].frame = 0;
                }
            }
            // Level 2 rebuilds the pool on every call, discarding any existing balls.
            // Level 1 builds it only once, and other levels build none. alienShotImage
            // must already be loaded.
            if ((alienShots == null && level == 1) || level == 2) {
                alienShots = new Sprite[6];
                for (int i = 0; i < alienShots.length; ++i) {
                    alienShots[i] = new Sprite(alienShotImage, 4);
                    // state 3 is not a movement state here: spawnEnemyShots passes
                    // alienShots[i].state as the frame of each shot it launches.
                    alienShots[i].state = 3;
                    alienShots[i].active = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadWalkerAssets() {
        try {
            // Loads the walker and ball images once, builds one walker far above the screen, then
            // builds one missile per missileOffsets row, all inactive and centred on that walker.
            if (walkerImage == null) {
                walkerImage = loadImage("enemy9");
            }
            if (ballImage == null) {
                ballImage = loadImage("ball1");
            }
            if (walkers == null) {
                (walkers = new Sprite[1])[0] = new Sprite(walkerImage, 2);
                walkers[0].x = -20;
                // The walker starts twelve sprite heights above the top, e.g. -12 * 16 = -192
                // for a 16 px tall image.
                walkers[0].y = -12 * walkerImage.getHeight();
                walkers[0].speedY = 3;
            }
            if (missiles == null) {
                // missileOffsets must be set before this call. If it is null, reading its length
                // throws, the exception is printed, and missiles stays null, so a later call tries
                // again.
                missiles = new Sprite[missileOffsets.length];
                for (int i = 0; i < missiles.length; ++i) {
                    (missiles[i] = new Sprite(ballImage, 2)).active = false;
                    missiles[i].frame = 0;
                    // centre each missile on the walker's current frame
                    missiles[i].x = walkers[0].x + walkers[0].frames[walkers[0].frame][2] / 2 - missiles[i].frames[missiles[i].frame][2] / 2;
                    missiles[i].y = walkers[0].y + walkers[0].frames[walkers[0].frame][3] / 2 - missiles[i].frames[missiles[i].frame][3] / 2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

  private void initDragon() {
    // Images are loaded before the try and only while null, so they stay until updateDragon
    // releases the chain or a reset clears them.
    if (this.dragonHeadImage == null) {
      this.dragonHeadImage = loadImage("longtou");
    }

    if (this.dragonBodyImage == null) {
      this.dragonBodyImage = loadImage("longshen");
    }

    if (this.dragonTailImage == null) {
      this.dragonTailImage = loadImage("longwei");
    }

    try {
      // The sprites are built only while dragon is null, so calling this again while a chain
      // exists changes nothing.
      if (this.dragon == null) {
        this.dragon = new Sprite[6];
        this.dragon[0] = new Sprite(this.dragonHeadImage, 8);
        this.dragon[0].frame = 0;
        // The head starts a quarter width past the right edge at one third of the height: 176 + 44
        // = 220 and 208 / 3 = 69 on the default screen.
        this.dragon[0].x = screenWidth + screenWidth / 4;
        this.dragon[0].y = screenHeight / 3;
        this.dragon[0].speedX = -2;

        this.dragon[1] = new Sprite(this.dragonBodyImage, 8);
        this.dragon[1].frame = 0;
        // Each segment is placed half a frame width to the right of the one before it. All six
        // move at speedX -2, so the chain enters from the right as one piece.
        this.dragon[1].x = this.dragon[0].x + this.dragon[1].frames[this.dragon[1].frame][2] / 2;
        // The two half-heights cancel, so this segment starts at the same y as dragon[0].
        this.dragon[1].y = this.dragon[0].y + this.dragon[1].frames[this.dragon[1].frame][3] / 2 - this.dragon[1].frames[this.dragon[1].frame][3] / 2;
        this.dragon[1].speedX = -2;

        this.dragon[2] = new Sprite(this.dragonBodyImage, 8);
        this.dragon[2].frame = 0;
        this.dragon[2].x = this.dragon[1].x + this.dragon[1].frames[this.dragon[1].frame][2] / 2;
        this.dragon[2].y = this.dragon[1].y + this.dragon[1].frames[this.dragon[1].frame][3] / 2 - this.dragon[2].frames[this.dragon[2].frame][3] / 2;
        this.dragon[2].speedX = -2;

        this.dragon[3] = new Sprite(this.dragonBodyImage, 8);
        this.dragon[3].frame = 0;
        this.dragon[3].x = this.dragon[2].x + this.dragon[2].frames[this.dragon[2].frame][2] / 2;
        this.dragon[3].y = this.dragon[2].y + this.dragon[2].frames[this.dragon[2].frame][3] / 2 - this.dragon[3].frames[this.dragon[3].frame][3] / 2;
        this.dragon[3].speedX = -2;

        this.dragon[4] = new Sprite(this.dragonBodyImage, 8);
        this.dragon[4].frame = 0;
        this.dragon[4].x = this.dragon[3].x + this.dragon[3].frames[this.dragon[3].frame][2] / 2;
        this.dragon[4].y = this.dragon[3].y + this.dragon[3].frames[this.dragon[3].frame][3] / 2 - this.dragon[4].frames[this.dragon[4].frame][3] / 2;
        this.dragon[4].speedX = -2;

        this.dragon[5] = new Sprite(this.dragonTailImage, 8);
        this.dragon[5].frame = 0;
        this.dragon[5].x = this.dragon[4].x + this.dragon[4].frames[this.dragon[4].frame][2] / 2;
        this.dragon[5].y = this.dragon[4].y + this.dragon[4].frames[this.dragon[4].frame][3] / 2 - this.dragon[5].frames[this.dragon[5].frame][3] / 2;
        this.dragon[5].speedX = -2;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void initDragonBalls() {
    try {
      if (this.dragonBallImage == null) {
        this.dragonBallImage = loadImage("ball3");
      }

      if (this.dragonBalls == null) {
        // All five balls start inactive on frame 3. They only move once spawnDragonBalls activates
        // them.
        this.dragonBalls = new Sprite[5];

        for (int i = 0; i < this.dragonBalls.length; ++i) {
          // Four-frame sprites from the ball3 image, all on frame 3, which configureBall keeps
          // when it launches them.
          this.dragonBalls[i] = new Sprite(this.dragonBallImage, 4);
          this.dragonBalls[i].frame = 3;
          this.dragonBalls[i].active = false;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void spawnDragonBalls() {
    // One Random per call; one roll decides the whole group of five.
    Random random = new Random();
    if (this.dragon != null && this.dragonBalls != null) {
      // With five balls this loop runs once (5 / 5 = 1) with i = 0, so all five launch as one
      // volley. Slots i through i + 4 must exist in dragonBalls.
      for (int i = 0; i < this.dragonBalls.length / 5; ++i) {
        // A volley starts only when dragon[2] is active and at or left of the right edge,
        // dragon[5] is at least 15 px above the bottom, no ball in the group is in flight, and a
        // 1-in-10 roll succeeds. Math.abs(Integer.MIN_VALUE) stays negative and gives remainder
        // -8, which just counts as a miss.
        if (this.dragon[2].active
            && this.dragon[2].x <= screenWidth
            && this.dragon[5].y <= screenHeight - 15
            && !this.dragonBalls[i].active
            && !this.dragonBalls[i + 1].active
            && !this.dragonBalls[i + 2].active
            && !this.dragonBalls[i + 3].active
            && !this.dragonBalls[i + 4].active  && Math.abs(random.nextInt()) % 10 == 0) {
          // Every ball starts at the centre of dragon[3]'s current frame and keeps its own frame.
          // Row i of fanOffsets supplies speedX in column 0 and speedY in column 1, so fanOffsets must
          // hold at least five rows before this runs.
          this.configureBall(i, this.dragon[3].x + this.dragon[3].frames[this.dragon[3].frame][2] / 2, this.dragon[3].y + this.dragon[3].frames[this.dragon[3].frame][3] / 2, this.dragonBalls[i].frame, this.fanOffsets[i][0], this.fanOffsets[i][1]);
          this.dragonBalls[i].active = true;
          this.configureBall(i + 1, this.dragon[3].x + this.dragon[3].frames[this.dragon[3].frame][2] / 2, this.dragon[3].y + this.dragon[3].frames[this.dragon[3].frame][3] / 2, this.dragonBalls[i + 1].frame, this.fanOffsets[i + 1][0], this.fanOffsets[i + 1][1]);
          this.dragonBalls[i + 1].active = true;
          this.configureBall(i + 2, this.dragon[3].x + this.dragon[3].frames[this.dragon[3].frame][2] / 2, this.dragon[3].y + this.dragon[3].frames[this.dragon[3].frame][3] / 2, this.dragonBalls[i + 2].frame, this.fanOffsets[i + 2][0], this.fanOffsets[i + 2][1]);
          this.dragonBalls[i + 2].active = true;
          this.configureBall(i + 3, this.dragon[3].x + this.dragon[3].frames[this.dragon[3].frame][2] / 2, this.dragon[3].y + this.dragon[3].frames[this.dragon[3].frame][3] / 2, this.dragonBalls[i + 3].frame, this.fanOffsets[i + 3][0], this.fanOffsets[i + 3][1]);
          this.dragonBalls[i + 3].active = true;
          this.configureBall(i + 4, this.dragon[3].x + this.dragon[3].frames[this.dragon[3].frame][2] / 2, this.dragon[3].y + this.dragon[3].frames[this.dragon[3].frame][3] / 2, this.dragonBalls[i + 4].frame, this.fanOffsets[i + 4][0], this.fanOffsets[i + 4][1]);
          this.dragonBalls[i + 4].active = true;
        }
      }
    }

  }

  /**
   * index must be a valid slot in dragonBalls. This leaves active untouched; the caller sets it.
   */
  private void configureBall(int index, int x, int y, int frame, int speedX, int speedY) {
    this.dragonBalls[index].x = x;
    this.dragonBalls[index].y = y;
    this.dragonBalls[index].frame = frame;
    this.dragonBalls[index].speedX = speedX;
    this.dragonBalls[index].speedY = speedY;
  }

  private void updateDragon() {
    if (this.dragon != null) {
      int finishedCount = 0;

      // Each active segment runs two waypoint tests, an exit test, then moves and draws; the
      // finished count below is taken for every segment.
      for (int i = 0; i < this.dragon.length; ++i) {
        if (this.dragon[i].active) {
          // The speedY 0 guard makes this turn fire only once per segment. The turn point moves
          // right by 4 per index: with width 176 it is x <= 128 for index 0 and x <= 148 for index
          // 5.
          if (this.dragon[i].x <= screenWidth / 2 + 40 + i * 4 && this.dragon[i].speedY == 0) {
            // Frame 7 marks the leg that moves down and left. The segment is re-anchored half a
            // predecessor width to its right and one full own height above the predecessor's
            // centre.
            this.dragon[i].frame = 7;
            // Segments are handled in index order and each one moves before the next is checked,
            // so re-anchoring here reads where dragon[i - 1] has already got to this tick. Running
            // the loop backwards would leave each segment one step behind its predecessor.
            if (i > 0) {
              this.dragon[i].x = this.dragon[i - 1].x + this.dragon[i - 1].frames[this.dragon[i - 1].frame][2] / 2;
              this.dragon[i].y = this.dragon[i - 1].y + this.dragon[i - 1].frames[this.dragon[i - 1].frame][3] / 2 - this.dragon[i].frames[this.dragon[i].frame][3];
            }

            this.dragon[i].speedX = -2;
            this.dragon[i].speedY = 2;
          }

          // This test runs on every tick while y stays past the line, so the segment keeps being
          // snapped to its predecessor with speedX 0. The line moves up by 4 per index: with height
          // 208 it is 118 for index 0 and 98 for index 5.
          if (this.dragon[i].y >= 2 * screenHeight / 3 - 20 - i * 4) {
            // Frame 6 marks the last leg: straight down at 3 with no horizontal motion.
            this.dragon[i].frame = 6;
            if (i > 0) {
              this.dragon[i].x = this.dragon[i - 1].x + this.dragon[i - 1].frames[this.dragon[i - 1].frame][2] / 2 - this.dragon[i].frames[this.dragon[i].frame][3] / 2;
              this.dragon[i].y = this.dragon[i - 1].y + this.dragon[i - 1].frames[this.dragon[i - 1].frame][3] / 2 - this.dragon[i].frames[this.dragon[i].frame][3] - 5;
            }

            this.dragon[i].speedX = 0;
            this.dragon[i].speedY = 3;
          }

          // Leaving the screen only sets state 1. The segment stays active, so it keeps moving and
          // drawing until the whole chain is released.
          if (this.dragon[i].y >= screenHeight + this.dragon[i].frames[this.dragon[i].frame][3] + 20 || this.dragon[i].y <= -40 || this.dragon[i].x < -10) {
            this.dragon[i].state = 1;
          }

          this.dragon[i].update();
          this.dragon[i].draw(this.graphics);
        }

        // once every segment has left the screen, release the dragon and its balls
        if (this.dragon[i].state == 1) {
          // Segments count here whether or not they are active. The total can only reach
          // dragon.length at the last index, so the release below runs at most once per tick.
          ++finishedCount;
          if (finishedCount == this.dragon.length) {
            // Releasing the chain also drops dragonBallImage and dragonBalls, so balls still in flight
            // vanish and spawnDragonBalls does nothing until initDragon and initDragonBalls run again.
            this.dragon = null;
            this.dragonHeadImage = null;
            this.dragonBodyImage = null;
            this.dragonTailImage = null;
            this.dragonBallImage = null;
            this.dragonBalls = null;
            return;
          }
        }
      }
    }

  }

  // Builds the formation with the given number, only while no formation is active.
  private void spawnFormation(int number) {
    try {
      // wave takes that number. A number outside 1 to 8 changes nothing.
      if (number == 1) {
        if (this.formation == null) {
          // Formation 1 is a seven-ship chevron: index 0 on the centre line, 1 to 3 stepping up
          // and 4 to 6 stepping down, each outer ship a third of an image width further right so
          // it arrives later. All move left at 6.
          this.wave = 1;
          // The image choice only applies while formationImage is null; an image left from an earlier
          // formation is reused as it is. A level other than 1, 2 or 3 loads nothing here.
          if (this.level == 1) {
            if (this.formationImage == null) {
              this.formationImage = loadImage("f3");
            }
          } else if ((this.level == 2 || this.level == 3) && this.formationImage == null) {
            this.formationImage = loadImage("f2");
          }

          this.formation = new Sprite[7];

          for (int n = 0; n < this.formation.length; ++n) {
            this.formation[n] = new Sprite(this.formationImage, 3);
          }

          this.formation[0].x = screenWidth + this.formationImage.getWidth() / 3;
          this.formation[0].y = (screenHeight - this.formationImage.getHeight()) / 2;
          // A formation entry's state is passed to initBullet as the bullet frame when it fires,
          // so state also chooses the look of its bullets.
          this.formation[0].state = 1;
          this.formation[0].speedX = -6;
          this.formation[0].frame = 0;
          this.formation[1].x = screenWidth + 2 * this.formationImage.getWidth() / 3;
          this.formation[1].y = (screenHeight - this.formationImage.getHeight()) / 2 - this.formationImage.getHeight() - 5;
          this.formation[1].state = 1;
          this.formation[1].speedX = -6;
          this.formation[1].frame = 0;
          this.formation[2].x = screenWidth + 3 * this.formationImage.getWidth() / 3;
          this.formation[2].y = (screenHeight - this.formationImage.getHeight()) / 2 - 2 * this.formationImage.getHeight() - 5;
          this.formation[2].state = 1;
          this.formation[2].speedX = -6;
          this.formation[2].frame = 0;
          this.formation[3].x = screenWidth + 4 * this.formationImage.getWidth() / 3;
          this.formation[3].y = (screenHeight - this.formationImage.getHeight()) / 2 - 3 * this.formationImage.getHeight() - 5;
          this.formation[3].state = 1;
          this.formation[3].speedX = -6;
          this.formation[3].frame = 0;
          this.formation[4].x = screenWidth + 2 * this.formationImage.getWidth() / 3;
          this.formation[4].y = (screenHeight - this.formationImage.getHeight()) / 2 + this.formationImage.getHeight() + 5;
          this.formation[4].state = 1;
          this.formation[4].speedX = -6;
          this.formation[4].frame = 0;
          this.formation[5].x = screenWidth + 3 * this.formationImage.getWidth() / 3;
          this.formation[5].y = (screenHeight - this.formationImage.getHeight()) / 2 + 2 * this.formationImage.getHeight() + 5;
          this.formation[5].state = 1;
          this.formation[5].speedX = -6;
          this.formation[5].frame = 0;
          this.formation[6].x = screenWidth + 4 * this.formationImage.getWidth() / 3;
          this.formation[6].y = (screenHeight - this.formationImage.getHeight()) / 2 + 3 * this.formationImage.getHeight() + 5;
          this.formation[6].state = 1;
          this.formation[6].speedX = -6;
          this.formation[6].frame = 0;
        }
      } else if (number == 2) {
        if (this.formation == null) {
          this.wave = 2;
          if (this.level == 1) {
            if (this.formationImage == null) {
              this.formationImage = loadImage("f3");
            }
          } else if ((this.level == 2 || this.level == 3) && this.formationImage == null) {
            this.formationImage = loadImage("f2");
          }

          // Formation 2: ten ships at speed 5 on frame 1 in three columns. One leads on the centre
          // line, five in the second column sit on the centre line and two and three heights above
          // and below it, and four in a third column sit further right.
          this.formation = new Sprite[10];

          for (int n = 0; n < this.formation.length; ++n) {
            this.formation[n] = new Sprite(this.formationImage, 3);
          }

          this.formation[0].x = screenWidth + this.formationImage.getWidth();
          this.formation[0].y = (screenHeight - this.formationImage.getHeight()) / 2;
          this.formation[0].state = 0;
          this.formation[0].speedX = -5;
          this.formation[0].frame = 1;
          this.formation[1].x = screenWidth + 5 * this.formationImage.getWidth() / 3 + 10;
          this.formation[1].y = (screenHeight - this.formationImage.getHeight()) / 2;
          this.formation[1].state = 0;
          this.formation[1].speedX = -5;
          this.formation[1].frame = 1;
          this.formation[2].x = screenWidth + 5 * this.formationImage.getWidth() / 3 + 10;
          this.formation[2].y = (screenHeight - this.formationImage.getHeight()) / 2 - 3 * this.formationImage.getHeight();
          this.formation[2].state = 0;
          this.formation[2].speedX = -5;
          this.formation[2].frame = 1;
          this.formation[3].x = screenWidth + 5 * this.formationImage.getWidth() / 3 + 10;
          this.formation[3].y = (screenHeight - this.formationImage.getHeight()) / 2 - 2 * this.formationImage.getHeight();
          this.formation[3].state = 0;
          this.formation[3].speedX = -5;
          this.formation[3].frame = 1;
          this.formation[4].x = screenWidth + 5 * this.formationImage.getWidth() / 3 + 10;
          this.formation[4].y = (screenHeight - this.formationImage.getHeight()) / 2 + 3 * this.formationImage.getHeight();
          this.formation[4].state = 0;
          this.formation[4].speedX = -5;
          this.formation[4].frame = 1;
          this.formation[5].x = screenWidth + 5 * this.formationImage.getWidth() / 3 + 10;
          this.formation[5].y = (screenHeight - this.formationImage.getHeight()) / 2 + 2 * this.formationImage.getHeight();
          this.formation[5].state = 0;
          this.formation[5].speedX = -5;
          this.formation[5].frame = 1;
          this.formation[6].x = screenWidth + 8 * this.formationImage.getWidth() / 3 + 10;
          this.formation[6].y = (screenHeight - this.formationImage.getHeight()) / 2 - 2 * this.formationImage.getHeight() - 10;
          this.formation[6].state = 0;
          this.formation[6].speedX = -5;
          this.formation[6].frame = 1;
          this.formation[7].x = screenWidth + 8 * this.formationImage.getWidth() / 3 + 10;
          this.formation[7].y = (screenHeight - this.formationImage.getHeight()) / 2 - this.formationImage.getHeight();
          this.formation[7].state = 0;
          this.formation[7].speedX = -5;
          this.formation[7].frame = 1;
          this.formation[8].x = screenWidth + 8 * this.formationImage.getWidth() / 3 + 10;
          this.formation[8].y = (screenHeight - this.formationImage.getHeight()) / 2 + 2 * this.formationImage.getHeight() + 10;
          this.formation[8].state = 0;
          this.formation[8].speedX = -5;
          this.formation[8].frame = 1;
          this.formation[9].x = screenWidth + 8 * this.formationImage.getWidth() / 3 + 10;
          this.formation[9].y = (screenHeight - this.formationImage.getHeight()) / 2 + this.formationImage.getHeight();
          this.formation[9].state = 0;
          this.formation[9].speedX = -5;
          this.formation[9].frame = 1;
        }
      } else if (number == 3) {
        if (this.formation == null) {
          this.wave = 3;
          if ((this.level == 1
              || this.level == 2
              || this.level == 3)
              && this.formationImage == null) {
            this.formationImage = loadImage("f3");
          }

          // Formation 3: five ships in one row 20 px below the centre line, spaced two thirds of a
          // width apart, fast at speed 10.
          this.formation = new Sprite[5];

          for (int n = 0; n < this.formation.length; ++n) {
            this.formation[n] = new Sprite(this.formationImage, 3);
          }

          this.formation[0].x = screenWidth + 4 * this.formationImage.getWidth() / 3;
          this.formation[0].y = (screenHeight - this.formationImage.getHeight()) / 2 + 20;
          this.formation[0].state = 2;
          this.formation[0].speedX = -10;
          this.formation[0].frame = 2;
          this.formation[1].x = screenWidth + 6 * this.formationImage.getWidth() / 3;
          this.formation[1].y = (screenHeight - this.formationImage.getHeight()) / 2 + 20;
          this.formation[1].state = 2;
          this.formation[1].speedX = -10;
          this.formation[1].frame = 2;
          this.formation[2].x = screenWidth + 8 * this.formationImage.getWidth() / 3;
          this.formation[2].y = (screenHeight - this.formationImage.getHeight()) / 2 + 20;
          this.formation[2].state = 2;
          this.formation[2].speedX = -10;
          this.formation[2].frame = 2;
          this.formation[3].x = screenWidth + 10 * this.formationImage.getWidth() / 3;
          this.formation[3].y = (screenHeight - this.formationImage.getHeight()) / 2 + 20;
          this.formation[3].state = 2;
          this.formation[3].speedX = -10;
          this.formation[3].frame = 2;
          this.formation[4].x = screenWidth + 12 * this.formationImage.getWidth() / 3;
          this.formation[4].y = (screenHeight - this.formationImage.getHeight()) / 2 + 20;
          this.formation[4].state = 2;
          this.formation[4].speedX = -10;
          this.formation[4].frame = 2;
        }
      } else if (number == 4) {
        if (this.formation == null) {
          this.wave = 4;
          if ((this.level == 1
              || this.level == 2
              || this.level == 3)
              && this.formationImage == null) {
            this.formationImage = loadImage("f4");
          }

          // Formation 4: three ships drop from above and three rise from below in the right half;
          // updateWaves stops each at its own height and turns it left.
          this.formation = new Sprite[6];

          for (int n = 0; n < this.formation.length; ++n) {
            this.formation[n] = new Sprite(this.formationImage, 3);
          }

          // Formation 4 sets no speedX. speedY is positive for the three sprites that start above
          // the top and negative for the three that start below the bottom.
          this.formation[0].x = screenWidth / 2 + this.formationImage.getWidth() / 3;
          this.formation[0].y = -4 * this.formationImage.getHeight();
          this.formation[0].state = 0;
          this.formation[0].speedY = 5;
          this.formation[0].frame = 0;
          this.formation[1].x = screenWidth / 2 + 2 * this.formationImage.getWidth() / 3;
          this.formation[1].y = -2 * this.formationImage.getHeight();
          this.formation[1].state = 0;
          this.formation[1].speedY = 5;
          this.formation[1].frame = 0;
          this.formation[2].x = screenWidth / 2 + 3 * this.formationImage.getWidth() / 3;
          this.formation[2].y = -this.formationImage.getHeight();
          this.formation[2].state = 0;
          this.formation[2].speedY = 10;
          this.formation[2].frame = 0;
          this.formation[3].x = screenWidth / 2 + this.formationImage.getWidth() / 3;
          this.formation[3].y = screenHeight + 8 * this.formationImage.getHeight();
          this.formation[3].state = 0;
          this.formation[3].speedY = -6;
          this.formation[3].frame = 0;
          this.formation[4].x = screenWidth / 2 + 2 * this.formationImage.getWidth() / 3;
          this.formation[4].y = screenHeight + 6 * this.formationImage.getHeight();
          this.formation[4].state = 0;
          this.formation[4].speedY = -6;
          this.formation[4].frame = 0;
          this.formation[5].x = screenWidth / 2 + 3 * this.formationImage.getWidth() / 3;
          this.formation[5].y = screenHeight + 4 * this.formationImage.getHeight();
          this.formation[5].state = 0;
          this.formation[5].speedY = -10;
          this.formation[5].frame = 0;
        }
      } else if (number == 5) {
        if (this.formation == null) {
          this.wave = 5;

          if (this.level == 1
              || this.level == 2
              || this.level == 3) {
            // Enemy 1 is built from formationAltImage and the other two from formationImage. Both must
            // be loaded before the sprites below are made.
            if (this.formationAltImage == null) {
              this.formationAltImage = loadImage("f3");
            }

            if (this.formationImage == null) {
              this.formationImage = loadImage("f4");
            }
          }

          // Formation 5: three ships falling in a column from above at 5, the middle one drawn
          // from the other image.
          this.formation = new Sprite[3];
          this.formation[0] = new Sprite(this.formationImage, 3);
          this.formation[0].x = screenWidth / 3 + this.formationImage.getWidth() / 3;
          this.formation[0].y = -2 * this.formationImage.getHeight();
          this.formation[0].state = 2;
          this.formation[0].speedY = 5;
          this.formation[0].frame = 0;
          this.formation[1] = new Sprite(this.formationAltImage, 3);
          this.formation[1].x = screenWidth / 3 + 2 * this.formationAltImage.getWidth() / 3;
          this.formation[1].y = -4 * this.formationAltImage.getHeight();
          this.formation[1].state = 2;
          this.formation[1].speedY = 5;
          this.formation[1].frame = 1;
          this.formation[2] = new Sprite(this.formationImage, 3);
          this.formation[2].x = screenWidth / 3 + 3 * this.formationImage.getWidth() / 3;
          this.formation[2].y = -6 * this.formationImage.getHeight();
          this.formation[2].state = 2;
          this.formation[2].speedY = 5;
          this.formation[2].frame = 1;
        }
      } else if (number == 6) {
        if (this.formation == null) {
          this.wave = 6;
          if ((this.level == 1 || this.level == 2 || this.level == 3) && this.formationImage == null) {
            this.formationImage = loadImage("f4");
          }

          // Formation 6: four ships rising from below at 5 on a diagonal, each a third of a width
          // to the right and one height lower than the one before.
          this.formation = new Sprite[4];

          for (int n = 0; n < this.formation.length; ++n) {
            this.formation[n] = new Sprite(this.formationImage, 3);
          }

          this.formation[0].x = screenWidth / 2 + this.formationImage.getWidth() / 3;
          this.formation[0].y = screenHeight + this.formationImage.getHeight();
          this.formation[0].state = 1;
          this.formation[0].speedY = -5;
          this.formation[0].frame = 2;
          this.formation[1].x = screenWidth / 2 + 2 * this.formationImage.getWidth() / 3;
          this.formation[1].y = screenHeight + 2 * this.formationImage.getHeight();
          this.formation[1].state = 1;
          this.formation[1].speedY = -5;
          this.formation[1].frame = 2;
          this.formation[2].x = screenWidth / 2 + 3 * this.formationImage.getWidth() / 3;
          this.formation[2].y = screenHeight + 3 * this.formationImage.getHeight();
          this.formation[2].state = 1;
          this.formation[2].speedY = -5;
          this.formation[2].frame = 2;
          this.formation[3].x = screenWidth / 2 + 4 * this.formationImage.getWidth() / 3;
          this.formation[3].y = screenHeight + 4 * this.formationImage.getHeight();
          this.formation[3].state = 1;
          this.formation[3].speedY = -5;
          this.formation[3].frame = 2;
        }
      } else if (number == 7) {
        if (this.formation == null) {
          this.wave = 7;
          // Formation 7 loads its image whatever the level, and passes 2 rather than 3 to the
          // Sprite constructor.
          if (this.formationImage == null) {
            this.formationImage = loadImage("f5");
          }

          // Formation 7: five ships falling from above at 7 around the centre column on frame 1;
          // updateWaves later switches them to frame 0 and sends them right.
          this.formation = new Sprite[5];

          for (int n = 0; n < this.formation.length; ++n) {
            this.formation[n] = new Sprite(this.formationImage, 2);
          }

          this.formation[0].x = screenWidth / 2 - this.formationImage.getWidth() / 3;
          this.formation[0].y = -3 * this.formationImage.getHeight();
          this.formation[0].state = 1;
          this.formation[0].speedY = 7;
          this.formation[0].frame = 1;
          this.formation[1].x = screenWidth / 2 + this.formationImage.getWidth() / 3;
          this.formation[1].y = -4 * this.formationImage.getHeight();
          this.formation[1].state = 1;
          this.formation[1].speedY = 7;
          this.formation[1].frame = 1;
          this.formation[2].x = screenWidth / 2 + 2 * this.formationImage.getWidth() / 3;
          this.formation[2].y = -6 * this.formationImage.getHeight();
          this.formation[2].state = 1;
          this.formation[2].speedY = 7;
          this.formation[2].frame = 1;
          this.formation[3].x = screenWidth / 2 - 2 * this.formationImage.getWidth() / 3;
          this.formation[3].y = -6 * this.formationImage.getHeight();
          this.formation[3].state = 1;
          this.formation[3].speedY = 7;
          this.formation[3].frame = 1;
          this.formation[4].x = screenWidth / 2 + this.formationImage.getWidth() / 3;
          this.formation[4].y = -7 * this.formationImage.getHeight();
          this.formation[4].state = 1;
          this.formation[4].speedY = 7;
          this.formation[4].frame = 1;
        }
      } else if (number == 8) {
        if (this.formation == null) {
          this.wave = 8;
          // Here level 1 or 3 selects a different image from level 2.
          if (this.level == 1 || this.level == 3) {
            if (this.formationImage == null) {
              this.formationImage = loadImage("f2");
            }
          } else if (this.level == 2) {
            if (this.formationImage == null) {
              this.formationImage = loadImage("f3");
            }
          }

          // Formation 8: four ships in a row at three image heights from the top, a quarter width
          // apart, entering from the right at 5.
          this.formation = new Sprite[4];

          for (int n = 0; n < this.formation.length; ++n) {
            this.formation[n] = new Sprite(this.formationImage, 3);
          }

          this.formation[0].x = screenWidth + 10;
          this.formation[0].y = 3 * this.formationImage.getHeight();
          this.formation[0].state = 2;
          this.formation[0].speedX = -5;
          this.formation[0].frame = 2;
          this.formation[1].x = screenWidth + this.formationImage.getWidth() / 4 + 10;
          this.formation[1].y = 3 * this.formationImage.getHeight();
          this.formation[1].state = 2;
          this.formation[1].speedX = -5;
          this.formation[1].frame = 2;
          this.formation[2].x = screenWidth + 2 * this.formationImage.getWidth() / 4 + 10;
          this.formation[2].y = 3 * this.formationImage.getHeight();
          this.formation[2].state = 2;
          this.formation[2].speedX = -5;
          this.formation[2].frame = 2;
          this.formation[3].x = screenWidth + 3 * this.formationImage.getWidth() / 4 + 10;
          this.formation[3].y = 3 * this.formationImage.getHeight();
          this.formation[3].state = 2;
          this.formation[3].speedX = -5;
          this.formation[3].frame = 2;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

    /**
     * Every image and sprite pool is created only if still null, so repeated calls keep existing
     * objects and their state. The level picks the background, the number of background tiles
     * and the value passed to spawnFormation. It has no effect once background and backgroundTiles
     * exist.
     */
    public void initLevel() {
        // HUD, effect, pickup, dragon and player images load here once per run; resetGame and
        // resetLevel set them to null so a new run reloads them.
        if (digitImage == null) {
            digitImage = loadImage("num");
        }
        if (hitMarkImage == null) {
            hitMarkImage = loadImage("pic");
        }
        if (bombIconImage == null) {
            bombIconImage = loadImage("lei");
        }
        if (blastImage == null) {
            blastImage = loadImage("zha");
        }
        if (itemImage == null) {
            itemImage = loadImage("food");
        }
        if (bombImage == null) {
            bombImage = loadImage("piclei");
        }
        if (dragonHeadImage == null) {
            dragonHeadImage = loadImage("longtou");
        }
        if (dragonBodyImage == null) {
            dragonBodyImage = loadImage("longshen");
        }
        if (dragonTailImage == null) {
            dragonTailImage = loadImage("longwei");
        }
        if (playerImage == null) {
            playerImage = loadImage("i");
        }
        if (bulletImage == null) {
            bulletImage = loadImage("iball1");
        }
        if (walkerImage == null) {
        }
        // Twelve direction offsets around a circle of radius 6
        if (missileOffsets == null) {
            missileOffsets = new int[12][2];
            missileOffsets[0][0] = 6;
            missileOffsets[0][1] = 0;
            missileOffsets[1][0] = 5;
            missileOffsets[1][1] = 3;
            missileOffsets[2][0] = 3;
            missileOffsets[2][1] = 5;
            missileOffsets[3][0] = 0;
            missileOffsets[3][1] = 6;
            missileOffsets[4][0] = -3;
            missileOffsets[4][1] = 5;
            missileOffsets[5][0] = -5;
            missileOffsets[5][1] = 3;
            missileOffsets[6][0] = -6;
            missileOffsets[6][1] = 0;
            missileOffsets[7][0] = -5;
            missileOffsets[7][1] = -3;
            missileOffsets[8][0] = -3;
            missileOffsets[8][1] = -5;
            missileOffsets[9][0] = 0;
            missileOffsets[9][1] = -6;
            missileOffsets[10][0] = 3;
            missileOffsets[10][1] = -5;
            missileOffsets[11][0] = 4;
            missileOffsets[11][1] = -2;
        }

        // Twelve direction offsets around a circle of radius 8
        if (bossBulletOffsets == null) {
            // This default table also sizes the boss's first volley in updateStage;
            // updateBossBullets later clears it and lets a pattern builder refill it.
            bossBulletOffsets = new int[12][2];
            bossBulletOffsets[0][0] = 8;
            bossBulletOffsets[0][1] = 0;
            bossBulletOffsets[1][0] = 7;
            bossBulletOffsets[1][1] = 4;
            bossBulletOffsets[2][0] = 4;
            bossBulletOffsets[2][1] = 7;
            bossBulletOffsets[3][0] = 0;
            bossBulletOffsets[3][1] = 8;
            bossBulletOffsets[4][0] = -4;
            bossBulletOffsets[4][1] = 7;
            bossBulletOffsets[5][0] = -7;
            bossBulletOffsets[5][1] = 4;
            bossBulletOffsets[6][0] = -8;
            bossBulletOffsets[6][1] = 0;
            bossBulletOffsets[7][0] = -7;
            bossBulletOffsets[7][1] = -4;
            bossBulletOffsets[8][0] = -4;
            bossBulletOffsets[8][1] = -7;
            bossBulletOffsets[9][0] = 0;
            bossBulletOffsets[9][1] = -8;
            bossBulletOffsets[10][0] = 4;
            bossBulletOffsets[10][1] = -7;
            bossBulletOffsets[11][0] = 6;
            bossBulletOffsets[11][1] = -3;
        }
        // The four diagonal directions
        if (diagonalOffsets == null) {
            diagonalOffsets = new int[4][2];
            diagonalOffsets[0][0] = 7;
            diagonalOffsets[0][1] = -7;
            diagonalOffsets[1][0] = -7;
            diagonalOffsets[1][1] = -7;
            diagonalOffsets[2][0] = -7;
            diagonalOffsets[2][1] = 7;
            diagonalOffsets[3][0] = 7;
            diagonalOffsets[3][1] = 7;
        }
        // A fan of five directions pointing left
        if (fanOffsets == null) {
            fanOffsets = new int[5][2];
            fanOffsets[0][0] = -4;
            fanOffsets[0][1] = -7;
            fanOffsets[1][0] = -7;
            fanOffsets[1][1] = -4;
            fanOffsets[2][0] = -8;
            fanOffsets[2][1] = 0;
            fanOffsets[3][0] = -7;
            fanOffsets[3][1] = 4;
            fanOffsets[4][0] = -4;
            fanOffsets[4][1] = 7;
        }
        if (statusImage == null) {
            statusImage = loadImage("state");
        }
        try {
            // A failure in this block is caught and ignored, which leaves statusBars null so
            // drawStatusBars draws nothing.
            if (statusBars == null) {
                statusBars = new Sprite[2];
                statusBars[0] = new Sprite(statusImage, 2);
                // Frame 0 of each sprite is rewritten as x, y, width, height inside statusImage:
                // the top bar takes rows 0..40 and the bottom bar rows 41..70, both the full
                // screen width.
                statusBars[0].frames[0][0] = 0;
                statusBars[0].frames[0][1] = 0;
                statusBars[0].frames[0][2] = screenWidth;
                statusBars[0].frames[0][3] = 41;
                statusBars[1] = new Sprite(statusImage, 2);
                statusBars[1].frames[0][0] = 0;
                statusBars[1].frames[0][1] = 41;
                statusBars[1].frames[0][2] = screenWidth;
                statusBars[1].frames[0][3] = 30;
            }
        } catch (Exception ex) {
        }
        try {
            // The level chooses the background image, the number of strips (4, 5 or 8) and the
            // first formation (1, 3 or 5), so later levels enter the wave cycle part way through.
            if (level == 1) {
                if (background == null) {
                    background = loadImage("gameback");
                }
                if (backgroundTiles == null) {
                    backgroundTiles = new Sprite[4];
                    for (int xx = 0; xx < backgroundTiles.length; ++xx) {
                        backgroundTiles[xx] = new Sprite(background, 1);
                        backgroundTiles[xx].x = xx * background.getWidth();
                        backgroundTiles[xx].y = 36;
                    }
                }
                if (player == null) {
                    // The player starts 5 px from the left, vertically centred, with a 5 by 21
                    // hitbox 2 px inside its frame; an existing player keeps its place between
                    // levels.
                    player = new Sprite(playerImage, 1);
                    player.x = 5;
                    player.y = (screenHeight - player.frames[player.frame][3]) / 2;
                    player.boxX = 2;
                    player.boxY = 2;
                    player.boxWidth = 5;
                    player.boxHeight = 21;
                }
                spawnFormation(1);
            } else if (level == 2) {
                if (background == null) {
                    background = loadImage("gameback2");
                }
                if (backgroundTiles == null) {
                    backgroundTiles = new Sprite[5];
                    for (int xx = 0; xx < backgroundTiles.length; ++xx) {
                        backgroundTiles[xx] = new Sprite(background, 1);
                        backgroundTiles[xx].x = xx * background.getWidth();
                        backgroundTiles[xx].y = 36;
                    }
                }
                if (player == null) {
                    player = new Sprite(playerImage, 1);
                    player.x = 5;
                    player.y = (screenHeight - player.frames[player.frame][3]) / 2;
                    player.boxX = 2;
                    player.boxY = 2;
                    player.boxWidth = 5;
                    player.boxHeight = 21;
                }
                spawnFormation(3);
            } else if (level == 3) {
                if (background == null) {
                    background = loadImage("gameback3");
                }
                if (backgroundTiles == null) {
                    backgroundTiles = new Sprite[8];
                    for (int xx = 0; xx < backgroundTiles.length; ++xx) {
                        backgroundTiles[xx] = new Sprite(background, 1);
                        backgroundTiles[xx].x = xx * background.getWidth();
                        backgroundTiles[xx].y = 36;
                    }
                }
                if (player == null) {
                    player = new Sprite(playerImage, 1);
                    player.x = 5;
                    player.y = (screenHeight - player.frames[player.frame][3]) / 2;
                    player.boxX = 2;
                    player.boxY = 2;
                    player.boxWidth = 5;
                    player.boxHeight = 21;
                }
                spawnFormation(5);
            }

            if (enemyBulletImage == null) {
                enemyBulletImage = loadImage("ball3");
            }
            if (enemyBullets == null) {
                enemyBullets = new Sprite[16];
                for (int xx = 0; xx < enemyBullets.length; ++xx) {
                    enemyBullets[xx] = new Sprite(enemyBulletImage, 4);
                    enemyBullets[xx].active = false;
                }
            }
            if (arrows == null) {
                arrows = new Sprite[8];
                for (int xx = 0; xx < arrows.length; ++xx) {
                    arrows[xx] = new Sprite(bulletImage, 1);
                    arrows[xx].active = false;
                }
            }
            if (blast == null) {
                // One shared three-frame blast sprite serves every drawBlastOn method, so all of
                // them advance the same animation.
                blast = new Sprite(blastImage, 3);
            }
            if (items == null) {
                items = new Sprite[7];
                for (int xx = 0; xx < items.length; ++xx) {
                    items[xx] = new Sprite(itemImage, 7);
                    items[xx].frame = xx;
                    items[xx].active = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updatePlayer() {
        if (player != null) {
            // Velocity is zeroed rather than clamped, so the player stops short of an edge when
            // one more step would cross it. The play area runs from x 0 to screenWidth - 30 and
            // from y 36 to screenHeight - 18. A nonzero state lets the player pass the left and
            // bottom limits.
            if (player.x + player.frames[player.frame][2] + player.speedX >= screenWidth - 30) {
                player.speedX = 0;
            }
            if (player.x + player.speedX <= 0 && player.state == 0) {
                player.speedX = 0;
            }
            if (player.y + player.speedY <= 36) {
                player.speedY = 0;
            }
            if (player.y + player.frames[player.frame][3] + player.speedY >= screenHeight - 18 && player.state == 0) {
                player.speedY = 0;
            }

            player.update();
            player.draw(graphics);
        }
    }

    /**
     * Each level drives the boss with its own hitbox per animation frame and its own patrol
     * path. The direction checks run in order, so a later match overrides an earlier one in the
     * same tick.
     */
    private void updateBoss() {
        if (boss != null) {
            // Level 1 shows four frames for four ticks each (ticks 0..3 frame 0, 4..7 frame 1) and
            // uses a wider 104 by 85 hitbox on frames 1 and 3.
            if (level == 1) {
                ++boss.ticks;
                boss.frame = (boss.ticks / 4) % 4;
                if ((boss.frame != 0) && (boss.frame != 2)) {
                    boss.boxX = 10;
                    boss.boxY = 6;
                    boss.boxWidth = 104;
                    boss.boxHeight = 85;
                } else {
                    boss.boxX = 10;
                    boss.boxY = 25;
                    boss.boxWidth = 85;
                    boss.boxHeight = 85;
                }
                // The level 1 and 2 patrol is a loop: left to x 40, up 8 px (2 px at level 2),
                // right to screenWidth - 20, down to the entry height, then left again. The entry
                // speed of -4 is only replaced once the left limit is reached.
                if ((boss.x + boss.speedX) <= 40) {
                    boss.speedX = 0;
                    boss.speedY = -1;
                }
                if (boss.y <= screenHeight - bossImage.getHeight() - 40 - 8) {
                    boss.speedX = 2;
                    boss.speedY = 0;
                }
                // The turn down at the right edge is skipped while speedX is -4.
                if ((boss.speedX != -4) && (boss.x >= (screenWidth - 20))) {
                    boss.speedX = 0;
                    boss.speedY = 1;
                }
                if (boss.y >= screenHeight - bossImage.getHeight() - 40 && boss.speedY == 1) {
                    boss.speedX = -2;
                    boss.speedY = 0;
                }
                boss.update();
                boss.draw(graphics);
            } else if (level == 2) {
                ++boss.ticks;
                boss.frame = (boss.ticks / 4) % 2;
                if (boss.frame == 0) {
                    boss.boxX = 10;
                    boss.boxY = 5;
                    boss.boxWidth = 65;
                    boss.boxHeight = 30;
                } else {
                    boss.boxX = 6;
                    boss.boxY = 0;
                    boss.boxWidth = 77;
                    boss.boxHeight = 30;
                }
                if ((boss.x + boss.speedX) <= 40) {
                    boss.speedX = 0;
                    boss.speedY = -1;
                }
                if (boss.y <= screenHeight - bossImage.getHeight() - 30 - 2) {
                    boss.speedX = 2;
                    boss.speedY = 0;
                }
                if ((boss.speedX != -4) && (boss.x >= (screenWidth - 20))) {
                    boss.speedX = 0;
                    boss.speedY = 1;
                }
                if (boss.y >= screenHeight - bossImage.getHeight() - 30 && boss.speedY == 1) {
                    boss.speedX = -2;
                    boss.speedY = 0;
                }
                boss.update();
                boss.draw(graphics);
            } else if (level == 3) {
                ++boss.ticks;
                boss.frame = (boss.ticks / 4) % 2;
                if (boss.frame == 0) {
                    boss.boxX = 0;
                    boss.boxY = 5;
                    boss.boxWidth = 35;
                    boss.boxHeight = 30;
                } else {
                    boss.boxX = 0;
                    boss.boxY = 5;
                    boss.boxWidth = 35;
                    boss.boxHeight = 30;
                }
                // Once its next x reaches screenWidth / 2 + 20 it is set moving down on every
                // tick. The two later tests reverse it near screenHeight / 2 + 40 and screenHeight
                // / 2 - 10, 144 and 94 on 208, and because they run after the first they win for
                // that tick.
                if ((boss.x + boss.speedX) <= (screenWidth / 2) + 20) {
                    boss.speedX = 0;
                    boss.speedY = 1;
                }
                if ((boss.y + boss.speedY) >= (screenHeight / 2) + 40) {
                    boss.speedX = 0;
                    boss.speedY = -1;
                }
                if (boss.y + boss.speedY <= (screenHeight / 2) - 10) {
                    boss.speedX = 0;
                    boss.speedY = 1;
                }
                boss.update();
                boss.draw(graphics);
            }
        }
    }

    /**
     * Precondition: shots[index] and every element of dragon are non-null. The loop does not stop at
     * the first hit, so one projectile can draw several hit images in a frame. Dragon segments
     * themselves stay active.
     */
    private void checkDragonHits(Sprite[] shots, int index) {
        // Deactivate the projectile when it touches an active dragon segment
        if (dragon != null) {
            for (int x = 0; x < dragon.length; ++x) {
                if ((dragon[x].active) && shots[index].collidesWith(dragon[x])) {
                    if (hitMarkImage != null) {
                        graphics.drawImage(hitMarkImage, shots[index].x + shots[index].frames[shots[index].frame][2], shots[index].y - 8, 0);
                    }
                    shots[index].active = false;
                }
            }
        }
    }

    private void updatePlayerShots() {
        if (player != null && arrows != null) {
            for (int x = 0; x < arrows.length; ++x) {
                if (!(arrows[x].active)) {
                    // A shot is fired only when control is enabled and tickCount is a multiple of
                    // fireInterval; with fireInterval 2 that is every even count. The break keeps it to
                    // at most one new shot per pool per call.
                    if ((arrows[x].hits == 0) && canControl && (0 == (tickCount % fireInterval))) {
                        // Shots leave from the player's centre. Arrow speed is the arrow frame
                        // width plus 1, so a 10 px wide frame flies 11 px per tick.
                        arrows[x].x = player.x + (player.frames[player.frame][2]) / 2 - arrows[x].frames[arrows[x].frame][2] / 2;
                        arrows[x].y = player.y + (player.frames[player.frame][3]) / 2 - arrows[x].frames[arrows[x].frame][3] / 2;
                        arrows[x].active = true;
                        arrows[x].speedX = (arrows[x].frames[arrows[x].frame][2] + 1);
                        break;
                    }
                }
            }
            for (int x = 0; x < arrows.length; ++x) {
                if (arrows[x].active) {
                    checkDragonHits(arrows, x);
                    arrows[x].update();
                    arrows[x].draw(graphics);
                    if (arrows[x].x < 0 || arrows[x].x > screenWidth || arrows[x].y < 0 || arrows[x].y > screenHeight) {
                        arrows[x].active = false;
                    }
                }
            }
        }
        if (player != null && ball3Sprites != null) {
            for (int x = 0; x < ball3Sprites.length; ++x) {
                if (!(ball3Sprites[x].active)) {
                    if ((ball3Sprites[x].hits == 0) && canControl && (0 == (tickCount % fireInterval))) {
                        ball3Sprites[x].x = player.x + (player.frames[player.frame][2]) / 2 - ball3Sprites[x].frames[ball3Sprites[x].frame][2] / 2;
                        ball3Sprites[x].y = player.y + (player.frames[player.frame][3]) / 2 - ball3Sprites[x].frames[ball3Sprites[x].frame][3] / 2;
                        ball3Sprites[x].active = true;
                        // ball3 shots move half their frame width per tick and ball2 shots their
                        // width minus 8.
                        ball3Sprites[x].speedX =(ball3Sprites[x].frames[ball3Sprites[x].frame][2] / 2);
                        break;
                    }
                }
            }
            // Unlike the arrow loop, this loop does not test active: every slot is passed to
            // checkDragonHits, moved, drawn and put through the same bounds test.
            for (int x = 0; x < ball3Sprites.length; ++x) {
                checkDragonHits(ball3Sprites, x);
                ball3Sprites[x].update();
                ball3Sprites[x].draw(graphics);
                if (ball3Sprites[x].x < -6 || ball3Sprites[x].x > screenWidth || ball3Sprites[x].y < 0 || ball3Sprites[x].y > screenHeight) {
                    ball3Sprites[x].active = false;
                }
            }
        }
        if (player != null && ball2Sprites != null) {
            for (int x = 0; x < ball2Sprites.length; ++x) {
                if (!(ball2Sprites[x].active)) {
                    if ((ball2Sprites[x].hits == 0) && canControl && (0 == (tickCount % fireInterval))) {
                        ball2Sprites[x].x = player.x + (player.frames[player.frame][2]) / 2 - ball2Sprites[x].frames[ball2Sprites[x].frame][2] / 2;
                        ball2Sprites[x].y = player.y + (player.frames[player.frame][3]) / 2 - ball2Sprites[x].frames[ball2Sprites[x].frame][3] / 2;
                        ball2Sprites[x].active = true;
                        ball2Sprites[x].speedX = (ball2Sprites[x].frames[ball2Sprites[x].frame][2] - 8);
                        break;
                    }
                }
            }
            for (int x = 0; x < ball2Sprites.length; ++x) {
                checkDragonHits(ball2Sprites, x);
                ball2Sprites[x].update();
                ball2Sprites[x].draw(graphics);
                if (ball2Sprites[x].x < -6 || ball2Sprites[x].x > screenWidth || ball2Sprites[x].y < 0 || ball2Sprites[x].y > screenHeight) {
                    ball2Sprites[x].active = false;
                }
            }
        }
        // Paired shots: two bullets fired at once, 5 pixels above and below the centre
        if (player != null && bulletSprites != null) {
            // Bullets go in pairs (0,1), (2,3) and so on, 5 px above and below centre. Only the
            // first of a pair is tested for being free, and the second is placed from the first
            // one's frame size.
            for (int x = 0; x < bulletSprites.length - 1; x += 2) {
                if (!(bulletSprites[x].active)) {
                    if ((bulletSprites[x].hits == 0) && canControl && (0 == (tickCount % fireInterval))) {
                        bulletSprites[x].x = player.x + (player.frames[player.frame][2]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][2] / 2;
                        bulletSprites[x].y = player.y + (player.frames[player.frame][3]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][3] / 2 - 5;
                        bulletSprites[x].active = true;
                        bulletSprites[x].speedX = 15;
                        bulletSprites[x + 1].x = player.x + (player.frames[player.frame][2]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][2] / 2;
                        bulletSprites[x + 1].y = player.y + (player.frames[player.frame][3]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][3] / 2 + 5;
                        bulletSprites[x + 1].active = true;
                        bulletSprites[x + 1].speedX = 15;
                        break;
                    }
                }
            }
            // The update loop walks the same pairs; with 20 slots that is ten pairs and every slot
            // is covered.
            for (int x = 0; x < bulletSprites.length - 1; x += 2) {
                checkDragonHits(bulletSprites, x);
                checkDragonHits(bulletSprites, x + 1);
                bulletSprites[x].update();
                bulletSprites[x].draw(graphics);
                bulletSprites[x + 1].update();
                bulletSprites[x + 1].draw(graphics);
                if (bulletSprites[x].x < 0 || bulletSprites[x].x > screenWidth || bulletSprites[x].y < 0 || bulletSprites[x].y > screenHeight) {
                    bulletSprites[x].active = false;
                }
                if (bulletSprites[x + 1].x < 0 || bulletSprites[x + 1].x > screenWidth || bulletSprites[x + 1].y < 0 || bulletSprites[x + 1].y > screenHeight) {
                    bulletSprites[x + 1].active = false;
                }
            }
        }
    }

    private void drawEnemyLinks() {
        // Draws a black line from the player's centre to the centre of each active fragment lying
        // roughly on screen. One roll per call decides for all of them, so on about half the calls
        // nothing is drawn.
        if (player != null && fragments != null) {
            int roll;
            roll = Math.abs(new Random().nextInt());
            for (int x = 0; x < fragments.length; ++x) {
                if (fragments[x].active) {
                    if (roll % 2 == 0) {
                        if ((fragments[x].x > 10) && (fragments[x].x < screenWidth)) {
                            if ((fragments[x].y + fragments[x].frames[fragments[x].frame][3] / 2 > 0) && (fragments[x].y < (screenHeight - 10))) {
                                graphics.setColor(0, 0, 0);
                                graphics.drawLine(player.x + player.frames[player.frame][2] / 2, player.y + player.frames[player.frame][3] / 2, fragments[x].x + fragments[x].frames[fragments[x].frame][2] / 2, fragments[x].y + fragments[x].frames[fragments[x].frame][3] / 2);
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Runs against formation, aliens, walkers and boss, in that order, scoring hits, drawing
	 * hit marks and starting deaths. Ball and bullet arrays may be null and are then skipped;
	 * arrows must not be null.
	 */
	private void checkCollisions() {
		if (player != null && formation != null) {
			int total = 0;
			// For each active entry the pools are tried in a fixed order: summon balls, arrows,
			// ball3, ball2, the bomb, then bullets. A kill scores 10, draws the blast and may drop
			// an item; the active tests later in the pass skip the dead entry.
			for (int i = 0; i < formation.length; i++) {
				if (formation[i].active == true) {
					total++;
					if (summon != null && summonBalls != null) {
						for (int j = 0; j < summonBalls.length; j++) {
							if (summonBalls[j].active && formation[i].active
									&& summonBalls[j].collidesWith(formation[i])) {
								formation[i].hits++;
								summonBalls[j].active = false;
								this.graphics.drawImage(hitMarkImage,
										(summonBalls[j].x + 5), (summonBalls[j].y + 3), 0);

								// Summon balls, ball3, ball2 and the bomb kill a formation entry in one
								// hit; arrows and bullets need two.
								if (formation[i].hits >= 1) {
									formation[i].hits = 0;
									score += 10;
									this.drawBlastOnEnemy(i);
									dropItem(i);

									formation[i].active = false;
								}

							}
						}

					}
					for (int k = 0; k < arrows.length; k++) {
						if ((arrows[k].active) && (formation[i].active))

						{
							if (arrows[k].collidesWith(formation[i])) {
								formation[i].hits += 1;
								arrows[k].active = false;

								if (formation[i].hits % 1 == 0) {
									this.graphics.drawImage(hitMarkImage,
											arrows[k].x - 3, arrows[k].y - 8, 0);
								}
							}
							// This threshold test sits inside the arrow loop but outside the
							// collision test, so it runs once for each active arrow, not only
							// right after a hit.
							if (formation[i].hits >= 2) {

								formation[i].hits = 0;
								score += 10;
								this.drawBlastOnEnemy(i);

								dropItem(i);

								formation[i].active = false;
							}
						}
					}
					if (ball3Sprites != null) {
						for (int k = 0; k < ball3Sprites.length; k++) {
							if (ball3Sprites[k].active && formation[i].active) {
								if (ball3Sprites[k].collidesWith(formation[i])) {
									formation[i].hits += 1;
									ball3Sprites[k].active = false;
									if (formation[i].hits % 1 == 0)
										this.graphics.drawImage(hitMarkImage,
												ball3Sprites[k].x - 2,
												ball3Sprites[k].y - 8, 0);

								}

								if (formation[i].hits >= 1) {
									formation[i].hits = 0;
									formation[i].active = false;
									score += 10;
									drawBlastOnEnemy(i);

									dropItem(i);
								}
							}

						}
					}

					if (ball2Sprites != null) {
						for (int k = 0; k < ball2Sprites.length; k++) {
							if (ball2Sprites[k].active && formation[i].active) {
								if (ball2Sprites[k].collidesWith(formation[i])) {
									formation[i].hits += 1;
									ball2Sprites[k].active = false;
									if (formation[i].hits % 1 == 0)
										this.graphics.drawImage(hitMarkImage,
												ball2Sprites[k].x - 2,
												ball2Sprites[k].y - 2, 0);

								}

								if (formation[i].hits >= 1) {
									formation[i].hits = 0;

									formation[i].active = false;
									score += 10;
									drawBlastOnEnemy(i);

									dropItem(i);
								}
							}
						}

					}
					// The bomb needs no hit count: any overlap with a live entry kills it.
					if (bomb != null && bomb.collidesWith(formation[i])
							&& formation[i].active) {
						formation[i].active = false;
						score += 10;
						drawBlastOnEnemy(i);
						dropItem(i);
					}

					if (bulletSprites != null) {
						for (int k = 0; k < this.bulletSprites.length; k++) {
							if (bulletSprites[k].active && formation[i].active) {
								if (bulletSprites[k].collidesWith(formation[i])) {
									formation[i].hits += 1;
									bulletSprites[k].active = false;
									if (formation[i].hits % 1 == 0)
										this.graphics.drawImage(hitMarkImage,
												bulletSprites[k].x - 3,
												bulletSprites[k].y - 8, 0);

								}

								if (formation[i].hits >= 2) {
									formation[i].hits = 0;

									formation[i].active = false;
									score += 10;
									drawBlastOnEnemy(i);
									dropItem(i);
								}
							}
						}
					}

				}

			}
		}

		// hits on the aliens
		if (player != null && aliens != null && summon != null
				&& summonBalls != null) {
			for (int k = 0; k < aliens.length; k++) {
				// A single summon-ball hit is enough to remove the alien group.
				for (int i = 0; i < summonBalls.length; i++) {
					if (summonBalls[i].active && aliens[k].active
							&& summonBalls[i].collidesWith(aliens[k])) {
						aliens[k].hits++;
						summonBalls[i].active = false;

						this.graphics.drawImage(hitMarkImage, (summonBalls[i].x + 5),
								(summonBalls[i].y + 3), 0);
						if (aliens[k].hits >= 1) {

							drawExplosion(aliens, k);
							aliens[k].hits = 0;
							aliens[k].active = false;

							// Killing any single alien clears the whole alien group, its images
							// and alienShots. The return that follows is needed because aliens is
							// null from here on. It also skips the formation and boss checks for
							// this frame.
							alienImage = null;
							alienShotImage = null;
							alienShots = null;
							aliens = null;
							return;
						}

					}
				}
			}
		}
		// Alien hits per weapon before the group is removed: arrows 4, ball3 3, bullets 4, ball2
		// 2. An explosion frame is drawn from the first hit (the second for bullets) onward, and
		// twice on the removing hit.
		if (player != null && aliens != null) {

			for (int k = 0; k < aliens.length; k++) {
				for (int i = 0; i < arrows.length; i++) {
					if (arrows[i].active && aliens[k].active
							&& arrows[i].collidesWith(aliens[k])) {
						arrows[i].active = false;

						aliens[k].hits++;

						this.graphics
								.drawImage(hitMarkImage, arrows[i].x, arrows[i].y,
										0);
						if (aliens[k].hits >= 1) {

							drawExplosion(aliens, k);

						}
						if (aliens[k].hits >= 4) {
							drawExplosion(aliens, k);
							aliens[k].hits = 0;
							aliens[k].active = false;

							alienImage = null;
							alienShotImage = null;
							alienShots = null;
							aliens = null;

							return;

						}

					}

				}
				if (ball3Sprites != null) {
					for (int i = 0; i < ball3Sprites.length; i++) {
						if (aliens[k].active && ball3Sprites[i].active
								&& ball3Sprites[i].collidesWith(aliens[k])) {
							ball3Sprites[i].active = false;
							aliens[k].hits++;
							this.graphics.drawImage(hitMarkImage,
									ball3Sprites[i].x, ball3Sprites[i].y, 0);
							if (aliens[k].hits >= 1) {

								drawExplosion(aliens, k);

							}
							if (aliens[k].hits >= 3) {

								drawExplosion(aliens, k);
								aliens[k].hits = 0;
								aliens[k].active = false;

								alienImage = null;
								alienShotImage = null;
								alienShots = null;
								aliens = null;

								return;
							}

						}

					}
				}

				if (bulletSprites != null) {
					for (int i = 0; i < bulletSprites.length; i++) {
						if (aliens[k].active && bulletSprites[i].active
								&& bulletSprites[i].collidesWith(aliens[k])) {
							bulletSprites[i].active = false;
							aliens[k].hits++;

							this.graphics.drawImage(hitMarkImage,
									bulletSprites[i].x, bulletSprites[i].y, 0);
							if (aliens[k].hits >= 2) {

								drawExplosion(aliens, k);

							}
							if (aliens[k].hits >= 4) {

								drawExplosion(aliens, k);
								aliens[k].hits = 0;
								aliens[k].active = false;

								alienImage = null;
								alienShotImage = null;
								alienShots = null;
								aliens = null;

								return;
							}

						}

					}
				}

				if (ball2Sprites != null) {
					for (int i = 0; i < ball2Sprites.length; i++) {
						if (aliens[k].active && ball2Sprites[i].active
								&& ball2Sprites[i].collidesWith(aliens[k])) {
							ball2Sprites[i].active = false;
							aliens[k].hits++;

							this.graphics.drawImage(hitMarkImage,
									ball2Sprites[i].x + 4, ball2Sprites[i].y + 8,
									0);
							if (aliens[k].hits >= 1) {

								drawExplosion(aliens, k);

							}
							if (aliens[k].hits >= 2) {

								drawExplosion(aliens, k);
								aliens[k].hits = 0;
								aliens[k].active = false;
								alienImage = null;
								alienShotImage = null;
								alienShots = null;
								aliens = null;
								return;
							}

						}
					}

				}
			}

		}

		// hits on the enemy formation
		if ((player != null) && (walkers != null)) {
			// Walker hits use a hand-written box test instead of collidesWith: the projectile's
			// left half must overlap the walker's width and its top must lie in the walker's upper
			// half. For a walker at y 30 that is 40 px tall, the shot's top must be between 30 and
			// 50 minus a quarter of its own height.
			for (int k = 0; k < walkers.length; k++) {
				for (int i = 0; i < arrows.length; i++) {
					if ((arrows[i].active)
							&& (walkers[k].active)
							&& arrows[i].x + arrows[i].frames[arrows[i].frame][2] / 2 >= walkers[k].x
							&& arrows[i].x <= walkers[k].x
							+ walkers[k].frames[walkers[k].frame][2]
							&& arrows[i].y
							+ arrows[i].frames[arrows[i].frame][3] / 4 <= walkers[k].y
							+ walkers[k].frames[walkers[k].frame][3] / 2
							&& arrows[i].y >= walkers[k].y) {

						arrows[i].active = false;
						walkers[k].hits++;
						this.graphics
								.drawImage(hitMarkImage, arrows[i].x - 3,
										arrows[i].y, 0);
						// Walkers take many hits: frame 1 from 80, explosion frames from 114,
						// removal at 120 for arrows and the bomb, and removal at 100 for ball3 and
						// bullets. A removed walker only becomes inactive and scores nothing here.
						if (walkers[k].hits >= 80) {
							walkers[k].frame = 1;
						}
						if (walkers[k].hits >= 114) {

							drawExplosion(walkers, k);

						}

						if (walkers[k].hits >= 120) {

							drawExplosion(walkers, k);
							walkers[k].hits = 0;
							walkers[k].active = false;

						}

					}

				}
				if (bomb != null && this.bombsLeft > 0 && walkers[k].active
						&& bomb.collidesWith(walkers[k])) {

					// The bomb adds 10 to a live enemy on every call while it overlaps and bombsLeft
					// is positive. So 12 overlapping calls take a fresh enemy to 120.
					walkers[k].hits = (walkers[k].hits + 10);

					if (walkers[k].hits >= 80) {
						walkers[k].frame = 1;
					}
					if (walkers[k].hits >= 114) {
						drawExplosion(walkers, k);
					}
					if (walkers[k].hits >= 120) {

						drawExplosion(walkers, k);
						walkers[k].hits = 0;
						walkers[k].active = false;
					}

				}

				if (ball3Sprites != null) {
					for (int i = 0; i < ball3Sprites.length; i++) {
						if (ball3Sprites[i].active
								&& walkers[k].active
								&& ball3Sprites[i].x
								+ ball3Sprites[i].frames[ball3Sprites[i].frame][2] / 2 >= walkers[k].x
								&& ball3Sprites[i].x <= walkers[k].x
								+ walkers[k].frames[walkers[k].frame][2]
								&& ball3Sprites[i].y
								+ ball3Sprites[i].frames[ball3Sprites[i].frame][3] / 4 <= walkers[k].y
								+ walkers[k].frames[walkers[k].frame][3] / 2
								&& ball3Sprites[i].y >= walkers[k].y) {

							ball3Sprites[i].active = false;
							walkers[k].hits++;
							this.graphics.drawImage(hitMarkImage,
									ball3Sprites[i].x - 3,
									ball3Sprites[i].y - 2, 0);
							if (walkers[k].hits >= 80) {
								walkers[k].frame = 1;
							}
							if (walkers[k].hits >= 94) {
								drawExplosion(walkers, k);
							}

							if (walkers[k].hits >= 100) {
								walkers[k].hits = 0;
								walkers[k].active = false;

								drawExplosion(walkers, k);
							}

						}

					}

				}

				if (bulletSprites != null) {
					for (int i = 0; i < bulletSprites.length; i++) {
						if (bulletSprites[i].active
								&& walkers[k].active
								&& bulletSprites[i].x
								+ bulletSprites[i].frames[bulletSprites[i].frame][2] / 2 >= walkers[k].x
								&& bulletSprites[i].x <= walkers[k].x
								+ walkers[k].frames[walkers[k].frame][2]
								&& bulletSprites[i].y
								+ bulletSprites[i].frames[bulletSprites[i].frame][3] / 4 <= walkers[k].y
								+ walkers[k].frames[walkers[k].frame][3] / 2
								&& bulletSprites[i].y >= walkers[k].y) {
							bulletSprites[i].active = false;
							walkers[k].hits++;
							this.graphics.drawImage(hitMarkImage,
									bulletSprites[i].x - 3,
									bulletSprites[i].y - 2, 0);

							if (walkers[k].hits >= 80) {
								walkers[k].frame = 1;
							}

							if (walkers[k].hits >= 95) {
								drawExplosion(walkers, k);
							}

							if (walkers[k].hits >= 100) {
								walkers[k].hits = 0;
								walkers[k].active = false;

								drawExplosion(walkers, k);
							}
						}

					}
				}
			}
		}

		// hits on the boss
		if ((player != null) && (boss != null)) {

			// Boss hits are one shared total, so which threshold applies depends on the weapon
			// that lands the crossing hit: 450 for arrows, 400 for ball3, 320 for bullets, 260 for
			// ball2. Summon-ball hits added by handleBallCollision raise the total but are only
			// compared when a later weapon hit lands here.
			for (int k = 0; k < this.arrows.length; k++) {

				if ((arrows[k].active) && (boss.active)
						&& (arrows[k].collidesWith(boss))) {

					boss.hits = (boss.hits + 1);
					arrows[k].active = false;
					this.graphics.drawImage(hitMarkImage, arrows[k].x - 3,
							arrows[k].y - 8, 0);

					// Returning here leaves the death animation to start on the next call, once
					// bossDying is set and state is 1.
					if (boss.hits >= 450) {
						boss.state = 1;
						this.bossDying = true;
						this.bossKilled = 1;
						return;
					}
				}
			}

			if (ball3Sprites != null) {
				for (int k = 0; k < ball3Sprites.length; k++) {
					if (ball3Sprites[k].active && boss.active
							&& ball3Sprites[k].collidesWith(boss)) {
						boss.hits += 1;
						ball3Sprites[k].active = false;
						this.graphics.drawImage(hitMarkImage,
								ball3Sprites[k].x - 3, ball3Sprites[k].y - 8,
								0);
						if (boss.hits >= 400) {
							boss.state = 1;
							this.bossDying = true;
							this.bossKilled = 1;
							return;
						}
					}
				}

			}

			if (bulletSprites != null) {
				for (int k = 0; k < bulletSprites.length; k++) {
					if ((bulletSprites[k].active) && (boss.active)
							&& (bulletSprites[k].collidesWith(boss))) {
						boss.hits += 1;
						bulletSprites[k].active = false;
						this.graphics.drawImage(hitMarkImage,
								bulletSprites[k].x - 3, bulletSprites[k].y - 4,
								0);
						if (boss.hits >= 320) {
							boss.state = 1;
							this.bossDying = true;
							this.bossKilled = 1;
							return;
						}
					}
				}
			}
			if (ball2Sprites != null) {
				for (int k = 0; k < ball2Sprites.length; k++) {
					if (boss.active && ball2Sprites[k].active
							&& ball2Sprites[k].collidesWith(boss)) {
						boss.hits += 1;
						ball2Sprites[k].active = false;
						this.graphics
								.drawImage(hitMarkImage, ball2Sprites[k].x + 6,
										ball2Sprites[k].y - 4, 0);
						if (boss.hits >= 260) {
							boss.state = 1;
							this.bossDying = true;
							this.bossKilled = 1;
							return;
						}
					}
				}

			}

			// boss death animation
			if ((bossDying == true) && (boss.active == true)
					&& (boss.state == 1)) {
				// The death sequence needs the boss still active with state 1; fireBossBullets
				// stops launching as soon as state is no longer 0.
				if (bossExplosionImage == null) {
					bossExplosionImage = loadImage("ex1");
				}
				try {
					if (bossExplosion == null) {
						bossExplosion = new Sprite(this.bossExplosionImage, 4);
					}

					if (bossExplosion != null) {
						// The explosion climbs three frames while its hits count rises to 3, then
						// steps back down and wraps from 0 to 3.
						if (bossExplosion.frame != -1) {
							if (bossExplosion.hits < 3) {
								bossExplosion.frame = (bossExplosion.frame + 1);
								bossExplosion.hits = (bossExplosion.hits + 1);
							} else if (bossExplosion.frame == 0) {
								bossExplosion.frame = 3;
							} else {
								bossExplosion.frame = (bossExplosion.frame - 1);
							}
						}
						// The explosion starts offset from the boss centre and moves right 10
						// pixels per forward step. At level 1 or 2 it goes from 30 left to
						// level with the centre; at 3 it goes from 5 left to 25 right. The y
						// offset is 15 or 5 below the centre. Any other level keeps the last
						// position.
						if ((level == 1) || (level == 2)) {
							bossExplosion.x = (boss.x
									+ boss.frames[boss.frame][2] / 2
									- bossExplosion.frames[bossExplosion.frame][2]
									/ 2 - 30 + bossExplosion.hits * 10);
							bossExplosion.y = (boss.y
									+ boss.frames[boss.frame][3] / 2
									- bossExplosion.frames[bossExplosion.frame][3]
									/ 2 + 15);
						} else if (level == 3) {
							bossExplosion.x = (boss.x
									+ boss.frames[boss.frame][2] / 2
									- bossExplosion.frames[bossExplosion.frame][2]
									/ 2 - 5 + bossExplosion.hits * 10);
							bossExplosion.y = (boss.y
									+ boss.frames[boss.frame][3] / 2
									- bossExplosion.frames[bossExplosion.frame][3]
									/ 2 + 5);
						}
						bossExplosion.draw(this.graphics);
						this.sequenceTimer += 1;
						// The explosion runs for 31 calls before the boss is cleared. Level
						// below 3 ends with levelCleared and 500 points; level 3 ends with
						// gameComplete and 800.
						if (this.sequenceTimer > 30) {
							this.sequenceTimer = 0;
							boss.hits = 0;
							bossExplosion = null;
							bossExplosionImage = null;
							boss = null;
							this.bossDying = false;
							// With boss and bossBullets null, fireBossBullets and
							// updateBossBullets return at once from the next frame.
							bossBullets = null;
							this.bossStage = false;
							// The level 3 boss ends the game; lower levels hand over to the
							// level-clear sequence in updateStage.
							if (level < 3) {
								this.levelCleared = true;
								score += 500;
								wavePasses = 0;
							} else {
								wavePasses = 0;
								score += 800;

								this.gameComplete = true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	private void drawExplosion(Sprite[] spriteList, int spriteIndex) {
		// Loads the cloud image once, then advances and draws the shared explosion centred on the
		// given sprite's current frame.
		if (cloudExplosionImage == null) {
			cloudExplosionImage = loadImage("ex");
		}

		try {
			// One cloudExplosion sprite serves every target, so each call advances the same animation.
			// Two calls for one hit, as in the alien checks, advance it two steps.
			if (cloudExplosion == null) {
				cloudExplosion = new Sprite(cloudExplosionImage, 4);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starting at frame 0 with hits 0 the frames run 1, 2, 3, then 2, 1, 0, 3, 2 and so on.
		if (cloudExplosion.frame != -1) {
			if (cloudExplosion.hits < 3) {
				cloudExplosion.frame += 1;
				cloudExplosion.hits += 1;
			} else if (cloudExplosion.frame == 0) {
				cloudExplosion.frame = 3;
			} else {
				cloudExplosion.frame -= 1;
			}
			cloudExplosion.x = (spriteList[spriteIndex].x
					+ spriteList[spriteIndex].frames[spriteList[spriteIndex].frame][2]
					/ 2 - (cloudExplosion.frames[cloudExplosion.frame][2] / 2));
			cloudExplosion.y = (spriteList[spriteIndex].y
					+ spriteList[spriteIndex].frames[spriteList[spriteIndex].frame][3]
					/ 2 - (cloudExplosion.frames[cloudExplosion.frame][3] / 2));
			cloudExplosion.draw(this.graphics);
		}
	}

	/**
	 * Randomly drops items into free slots of items, placed at the centre of the killed formation entry.
	 */
	private void dropItem(int enemyIndex) {
		if (items != null) {
			Random randGen = new Random();

			// About one kill in ten tries to drop into a slot from 0 to length minus 3, so the
			// last two slots are kept out of this draw. If the slot is occupied, nothing drops.
			// items must hold more than two slots.
			int randVal = Math.abs(randGen.nextInt()) % 10;
			if (randVal == 0) {
				int slotIndex = Math.abs(randGen.nextInt())
						% (items.length - 2);
				if (!items[slotIndex].active) {
					items[slotIndex].active = true;
					// The drop starts at the enemy's centre moving left 2 and down 8; updateItems
					// steers it from its next call.
					items[slotIndex].x = (formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2);
					items[slotIndex].y = (formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3] / 2);
					items[slotIndex].speedX = -2;
					items[slotIndex].speedY = 8;
				}
			}

			// A second, independent 1-in-20 roll may drop into slot 5 or 6, the extra-life and
			// extra-bomb pickups in collectItem; both rolls can succeed on one kill.
			randVal = Math.abs(randGen.nextInt()) % 20;
			if (randVal == 0) {
				// only slots 5 and 6 are used here
				int slotIndex = Math.abs(randGen.nextInt()) % 2 + 5;
				if (!items[slotIndex].active) {
					items[slotIndex].active = true;
					items[slotIndex].x = (formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2);
					items[slotIndex].y = (formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3] / 2);
					items[slotIndex].speedX = -3;
					items[slotIndex].speedY = 8;
				}
			}
		}
	}

	/**
	 * Steers, retires and draws live drops. player must not be null while any drop is active.
	 */
	private void updateItems() {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			if (items[i].active) {
				// Steering depends on height relative to the player. A drop between 20 above and
				// 30 below, other than exactly level, keeps its last speedX and speedY.
				if (items[i].y <= (player.y - 20)) {
					items[i].speedX = -5;
					items[i].speedY = 3;
				} else if (items[i].y == player.y) {
					items[i].speedX = -8;
					items[i].speedY = 6;
				} else if (items[i].y > (player.y + 30)) {
					items[i].speedX = -5;
					items[i].speedY = -4;
				}

				// A drop retires once it is 30 px past the left edge, 10 px below the bottom or 40
				// px above the top.
				if ((items[i].x <= -30)
						|| (items[i].y >= (this.screenHeight + 10))
						|| (items[i].y <= -40)) {
					items[i].active = false;
				}

				// The pickup is judged before the move, at this frame's position.
				collectItem(i);

				items[i].update();

				items[i].draw(this.graphics);
			}
		}
	}

	private void updateRespawn() {
		// deathTimer timeline after a lost life. Calls 1 to 17 freeze the player without control.
		// Call 18 places it at x -100, vertically centred (screen 208 and sprite 20 give y 94),
		// with speedX 10. Calls 19 to 31 give back control once its right edge reaches x 2, and
		// zero speedX before x plus speedX would reach 35. Call 32 ends the death phase.
		if ((player != null) && (player.state == 1)) {
			deathTimer += 1;
			if (deathTimer < 18) {
				player.speedX = 0;
				player.speedY = 0;
				// The player blast is advanced and drawn on each of these calls.
				drawBlastOnPlayer();
				canControl = false;
			} else if (deathTimer == 18) {
				player.x = -100;
				player.y = (this.screenHeight - player.frames[player.frame][3]) / 2;
				player.speedX = 10;
				player.speedY = 0;
			} else if ((deathTimer >= 19) && (deathTimer < 32)) {
				if ((player.x + player.frames[player.frame][2]) >= 2) {
					canControl = true;
				}
				if ((player.x + (player.speedX)) >= 35) {
					player.speedX = 0;
				}
			} else if (deathTimer >= 32) {
				// Ending the death phase also drops any summon and its balls and resets summoning,
				// blinkCounter and difficulty2.
				canControl = true;
				this.difficulty2 = 1;
				deathTimer = 0;
				player.state = 0;
				summoning = false;
				summonImage = null;
				summonBallImage = null;
				summonCallImage = null;
				summon = null;
				summonBalls = null;
				this.blinkCounter = 0;
			}
		}
	}

	/**
	 * Ball hits only count while state is 0, and during the respawn sequence overlapping balls
	 * stay active. Three hits cost a life here, two in checkDamage.
	 */
	private void checkAlienShotHit(int i) {
		if (alienShots[i].active && alienShots[i].collidesWith(player)) {
			if (player.state == 0) {
				player.hits++;
				alienShots[i].active = false;
				if (playerHitImage == null) {
					playerHitImage = loadImage("pic2");
				}
				if (playerHitImage != null) {
					this.graphics.drawImage(this.playerHitImage,
							alienShots[i].x, alienShots[i].y - 4, 0);
				}
			}
		}
		// This is checked on every call, not only after a hit. Losing a life starts state 1,
		// clears the arrow hit counts and drops ball3, ball2 and bullet shots, so the player comes
		// back without them.
		if (player.hits >= 3) {
			player.hits = 0;
			lives--;

			player.state = 1;
			for (int k = 0; k < this.arrows.length; k++) {
				arrows[k].hits = 0;
			}
			ball3Sprites = null;
			ball3Image = null;
			ball2Sprites = null;
			ball2Image = null;
			bulletSprites = null;
			playerHitImage = null;
		}

		// The summon soaks up balls, and eight hits remove it and its balls. They are
		// also removed on any call where the player is in state 1 and this ball misses the summon.
		if (summon != null) {
			if (alienShots[i].active && alienShots[i].collidesWith(summon)) {
				alienShots[i].active = false;
				summon.hits++;
				if (summon.hits >= 8) {
					summonImage = null;
					summonBallImage = null;
					summonCallImage = null;
					summonBalls = null;
					summon = null;
					summoning = false;
					this.blinkCounter = 0;
				}
			} else if (player.state == 1) {
				summonImage = null;
				summonBallImage = null;
				summonCallImage = null;
				summonBalls = null;
				summon = null;
				summoning = false;
				this.blinkCounter = 0;
			}
		}
	}

	/**
	 * Same rules as checkAlienShotHit for whichever ball array is passed in, but two hits cost a
	 * life.
	 */
	private void checkDamage(Sprite[] shots, int i) {
		if (shots[i].active && shots[i].collidesWith(player)) {
			if (player.state == 0) {
				player.hits++;
				shots[i].active = false;
				if (playerHitImage == null) {
					playerHitImage = loadImage("pic2");
				}

				this.graphics.drawImage(this.playerHitImage, shots[i].x,
						shots[i].y - 4, 0);

			}
		}
		if (player.hits >= 2) {
			player.hits = 0;
			lives--;

			player.state = 1;
			for (int k = 0; k < this.arrows.length; k++) {
				this.arrows[k].hits = 0;
			}

			ball3Sprites = null;
			ball3Image = null;
			ball2Sprites = null;
			ball2Image = null;
			bulletSprites = null;
			playerHitImage = null;
		}

		if (summon != null) {
			if (shots[i].active && shots[i].collidesWith(summon)) {
				shots[i].active = false;
				summon.hits++;
				if (summon.hits >= 8) {
					summonImage = null;
					summonBallImage = null;
					summonCallImage = null;
					summonBalls = null;
					summon = null;
					summoning = false;
					this.blinkCounter = 0;
				}
			} else if (player.state == 1) {
				summonImage = null;
				summonBallImage = null;
				summonCallImage = null;
				summonBalls = null;
				summon = null;
				summoning = false;
				this.blinkCounter = 0;
			}
		}
	}

	private void collectItem(int buttonIndex) {

		// Pickups count only while player.state is 0. It is set to 1 whenever a life is lost.
		if(this.items[buttonIndex].collidesWith(this.player) == true && this.player.state == 0) {

			switch (buttonIndex) {

				// Slots 0 and 1 are plain score pickups worth 20 each.
				case 0: case 1: {

					this.items[buttonIndex].active = false;

					this.score += 20;

				}
				break;

				case 2: {

					this.items[buttonIndex].active = false;

					// hits counts pickups of this kind and returns to 0 once the weapon switches.
					// One pickup is enough here.
					this.items[buttonIndex].hits++;
								
					if(this.items[buttonIndex].hits >= 1) {

						// Switching builds the new pool and drops the other two, so only one
						// weapon pool is held at a time. Arrows get hits 1 on a weapon pickup and
						// hits 0 when a life is lost.
						this.loadBall3Sprites();

						for(int i=0; i< this.arrows.length; i++) {

							this.arrows[i].hits = 1 ;

						}

						this.ball2Sprites = null;
						this.ball2Image = null;
						this.bulletSprites = null;
						this.items[buttonIndex].hits = 0;

					}

				}
				break;

				case 3: {

					this.items[buttonIndex].active = false;

					this.items[buttonIndex].hits++;
				
					// The ball2 weapon needs two pickups of this kind: the first only raises hits,
					// the second switches weapons and resets the count.
					if(this.items[buttonIndex].hits >= 2) {

						this.loadBall2Sprites();

						for(int i=0; i< this.arrows.length; i++) {

							this.arrows[i].hits = 1 ;

						}

						this.ball3Sprites = null;
						this.ball3Image = null;
						this.bulletSprites = null;
						this.items[buttonIndex].hits = 0;
					}

				}
				break;

				case 4: {

					this.items[buttonIndex].active = false;

					this.items[buttonIndex].hits++;
		
					if(this.items[buttonIndex].hits >= 1) {

						this.loadBulletSprites();

						for(int i=0; i< this.arrows.length; i++) {

							this.arrows[i].hits = 1 ;

						}

						this.ball2Sprites = null;
						this.ball2Image = null;
						this.ball3Sprites = null;
						this.ball3Image = null;
						this.items[buttonIndex].hits = 0;
					}
				}
				break;

				case 5: {

				    this.items[buttonIndex].active = false;

					this.items[buttonIndex].hits++;

					if(this.items[buttonIndex].hits >= 1) {

						// An extra life, capped at 5.
						this.lives = (this.lives + 1) > 5? 5 : this.lives + 1;

						this.items[buttonIndex].hits = 0;
					}
				}
				break;

				case 6: {

					this.items[buttonIndex].active = false;

					this.items[buttonIndex].hits++;
						
					if(this.items[buttonIndex].hits >= 1) {

						// An extra bomb while fewer than 3 are held; at 3 it gives 20 points
						// instead.
						if(this.bombsLeft < 3) this.bombsLeft += 1;

						else this.score += 20 ;

						this.items[buttonIndex].hits = 0;

					}
				}
				break;					
			}
		}	
	}

	private void loadBall3Sprites() {
				
		// Image and pool are each created only while null, so returning to this weapon after
		// another pickup nulled it builds a fresh, inactive pool.
		if(this.ball3Image  == null) this.ball3Image  = this.loadImage("iball3");

		try {

			if(this.ball3Sprites  == null) {

				this.ball3Sprites = new Sprite[5];

				for(int i=0; i< this.ball3Sprites.length; i++) {  

					this.ball3Sprites[i] = new Sprite(this.ball3Image , 3);
						
					this.ball3Sprites[i].frame = 2;
					this.ball3Sprites[i].active = false;					
				}

			}

		}catch(Exception e) {
					
			e.printStackTrace();
	
		}
					
	}

	private void loadBulletSprites() {

		if(this.bulletSprites  == null ) {
				
			try {
					
				// Twenty one-frame sprites that share bulletImage with the arrows; initLevel loads
				// that image, and updatePlayerShots uses the slots in pairs.
				this.bulletSprites = new Sprite[20];

				for(int i=0; i< this.bulletSprites.length; i++) {

					this.bulletSprites[i] = new Sprite(this.bulletImage, 1);
					this.bulletSprites[i].active = false ;

				}
						
			}catch(Exception e) {  

				e.printStackTrace(); 
		
			}
		}
			
	}

	private void loadBall2Sprites() {
				
		if(this.ball2Image  == null) this.ball2Image  = this.loadImage("iball2");

		try {

			if(this.ball2Sprites  == null) {

				// Nine three-frame sprites on frame 2, inactive until fired.
				this.ball2Sprites = new Sprite[9];

				for(int i=0; i< this.ball2Sprites.length; i++) {  

					this.ball2Sprites[i] = new Sprite(this.ball2Image , 3);
	
					this.ball2Sprites[i].frame = 2;
					this.ball2Sprites[i].active = false;					

				}

			}

		}catch(Exception e) {
					
			e.printStackTrace();
	
		}
					
	}

	private void checkEnemyCollisions() {
		
		// Body contact with an active formation entry. player must be non-null whenever a
		// formation exists, since its state is read here.
		if(this.formation != null  ) {
					
			for (int i = 0; i < this.formation.length; i++) {
				
				if(this.formation[i].active == true) {
				
					if (this.formation[i].collidesWith(this.player) == true && this.player.state == 0 ) {

						// Once the game is over, contact still destroys the enemy but costs no
						// life and no weapon.
						if (this.gameOver != true) {
				
							this.lives--;
							this.player.state = 1;
							
							for(int j=0; j< this.arrows.length; j++) {
							
								this.arrows[j].hits = 0;
																		
							}

							this.ball3Sprites = null;
							this.ball3Image = null;
							this.ball2Sprites = null;
							this.ball2Image = null;
							this.bulletSprites = null;
						}

						this.formation[i].active = false;
						// The enemy is removed and the blast drawn over it whether or not a life
						// was lost.
						this.drawBlastOnEnemy(i);

					}	 						
				}		
			}
		}

	}

	private void updateWalkers() {
	
		try {

			if(this.walkers != null) {

				for (int i=0; i< this.walkers.length; i++) {

					if (this.walkers[i].active ==true) {
												
						// The walker falls at speedY until its next step reaches y 30, then
						// patrols sideways at 1. The right turn comes where its right edge would
						// reach screenWidth - 35, 141 on a 176-wide screen, and the left turn at x
						// 25. All three checks run every tick in order, so a later one overrides
						// an earlier one.
						if(this.walkers[i].y + walkers[i].speedY >= 30) {
						 	
					 		this.walkers[i].speedY = 0;
							this.walkers[i].speedX = 1;
						}	

			 			if(this.walkers[i].x + walkers[i].speedX + this.walkers[i].frames[this.walkers[i].frame][2] >= screenWidth -35) { 
							
						 	this.walkers[i].speedX = -1;
						}
						if( this.walkers[i].speedY == 0) {

							if(this.walkers[i].speedX + this.walkers[i].x <= 25) {							
						 		this.walkers[i].speedX = 1;
							}

						}  
				
						// The walker's index also picks the missile sprite, so missiles must be
						// non-null and at least as long as walkers. Any exception is caught
						// below and skips the remaining walkers for this frame.
						this.checkShooterHit(this.missiles , i);

						walkers[i].update();	
	
						walkers[i].draw(graphics);
					}
				}
			}
		
		}catch(Exception e) {  e.printStackTrace(); }		
	}

	private void checkShooterHit(Sprite[] shots, int index) {
		
		// hitFlag marks a projectile that has already hit, so it cannot count twice;
		// updateBossBullets and updateMissiles skip flagged projectiles entirely, so they are no
		// longer moved or drawn.
		if( shots[index].active == true && shots[index].collidesWith(this.player) == true && this.player.state == 0 && shots[index].hitFlag == 0) {

			this.player.hits++;
			shots[index].hitFlag = 1;

		}

		// This runs on every call, not only after a new hit, so a nonzero player.hits set
		// anywhere costs a life here. With a threshold of 1, a single hit is enough.
		if (this.player.hits >= 1) {

			this.player.hits = 0;
			this.lives--;
			this.player.state = 1;
							
			for(int j=0; j< this.arrows.length; j++) {
											
				this.arrows[j].hits = 0;
																			
			}

			this.ball3Sprites = null;
			this.ball3Image = null;
			this.ball2Sprites = null;
			this.ball2Image = null;
			this.bulletSprites = null;
		}
											
	}

	private  void updateAliens() {

		// On level 3, aliens and enemy shots are neither moved nor drawn.
		if(this.level != 3) {

			// Updates alien aircrafts
			if(this.aliens!= null) {

				for (int i = 0; i< this.aliens.length; i++) {

					if (this.aliens[i].active ==true) {
							
						// Aliens enter from the right at -2, then turn at x 20 and at a right edge
						// 10 px inside the screen, moving at 1 after the first turn.
						if(this.aliens[i].x  + aliens[i].speedX <= 20 ) {
						 	this.aliens[i].speedX = 1;
						}	

			 			// An alien already moving left at speedX -2 keeps that speed instead of being
			 			// set to -1 at the right edge.
			 			if( this.aliens[i].x + this.aliens[i].frames[this.aliens[i].frame][2] + this.aliens[i].speedX >= screenWidth -10 && this.aliens[i].speedX != -2 ) { 
							
						 	this.aliens[i].speedX = -1;
						}										
								
				
						aliens[i].update();	

						aliens[i].draw(graphics);

					}
				
				}

			}

			if (this.alienShots != null) {
				
				for (int i = 0; i < this.alienShots.length; i++) {
					
					if (this.alienShots[i].active == true) {
													
						// The hit test runs before the bounds test and the move, so a shot is
						// judged at its position from the previous frame.
						this.checkAlienShotHit( i);
														
						if(this.alienShots[i].x < 0 || this.alienShots[i].y < 0 || this.alienShots[i].x > screenWidth + 20 || this.alienShots[i].y > screenHeight + 10) this.alienShots[i].active = false;

						alienShots[i].update();	
	
						alienShots[i].draw(graphics);
					
					}
				}
			}
		}

	}

	/**
	 * Moves the current formation by its wave's rules, retires entries that leave the screen, and
	 * once every entry is inactive hands over to the next formation, sometimes also starting the
	 * walker, the aliens or the dragon. Waves follow one another from 1 to 8, and wave 8 leads
	 * back to formation 1.
	 */
	private void updateWaves() {
				
		if (this.formation != null) {

			// Wave 1					
			if(wave == 1) {
				
				int inactiveCount = 0;

				for (int i = 0; i < this.formation.length; i++) {
					
					if (formation[i].active == true) {
						
						// Once an entry's next x reaches the middle plus 30 (118 on a 176-wide
						// screen), the upper three turn down and the lower three up, both at 8
						// left and 4 vertical; entry 0 keeps flying straight.
						if(formation[i].x + formation[i].speedX <=  screenWidth/2 + 30 ) {
						
							if( i == 1 || i == 2 || i == 3 ) {

								formation[i].speedX = - 8;
								formation[i].speedY = 4;

							}
							
							if( i == 4 || i == 5 || i == 6 ) {

								formation[i].speedX = - 8;
								formation[i].speedY = - 4;

							}

						}
				
						formation[i].update();
						formation[i].draw(graphics);
		 				
						// Retired when fully past the left edge, above y -20 or below the bottom
						// plus 10.
						if( formation[i].x <= -formation[i].frames[formation[i].frame][2]  || formation[i].y <= -20 ||  formation[i].y >= screenHeight + 10 ) {
							
							formation[i].active = false;
						}
					
					}

					if (formation[i].active == false) {

						inactiveCount++;
												
						// inactiveCount counts inactive enemies, including ones deactivated earlier in
						// this same frame. When it reaches the array length the wave is over. The
						// array is nulled there, so the loop must break before it reads formation
						// again.
						if(inactiveCount == this.formation.length) {
							
							this.formation = null;
							this.formationImage = null;
							this.spawnFormation(2);
															
							break;
			
						}
					}
				
				}			

			
			}else if(wave == 2 ) {
			
				int inactiveCount = 0;

				for (int i = 0; i < this.formation.length; i++) {
					
					if (formation[i].active == true) {

						// The turn line moves left by 10 per index, from 138 for entry 0 to 48 for
						// entry 9 on a 176-wide screen; entries 0 and 1 never change course.
						if(formation[i].x + formation[i].speedX <=  screenWidth/2 + 50 - i*10 ) {
						
							if( i == 2 || i == 3 || i == 6 || i == 7 ) {

								formation[i].speedX = - 10;
								formation[i].speedY = 8;

							}
							
							if( i == 4 || i == 5 || i == 8 || i == 9 ) {

								formation[i].speedX = - 10;
								formation[i].speedY = - 8;

							}
						}

		 				if( formation[i].x + formation[i].frames[formation[i].frame][2] <= -10) {
							
							formation[i].active = false;
						}
						
						formation[i].update();
						formation[i].draw(graphics);
	
					}	
				
					if (formation[i].active == false) {

						inactiveCount++;
												
						if(inactiveCount == this.formation.length) {
							
							this.formation = null;
							this.formationImage = null;
							this.spawnFormation(3);
								
							// Leaving wave 2 also starts the walker on levels other than 3: it is
							// built if needed and any inactive walker is reset to frame 0 above
							// the screen.
							if(this.walkers == null && level != 3) { this.loadWalkerAssets(); }
					
							if(this.walkers != null) {

								for(int j=0; j< this.walkers.length; j++) {

									if(this.walkers[j].active == false) {

										this.walkers[j].frame = 0;
										this.walkers[j].active = true;
										// The entry x is (screenWidth - width/2)/2. For a
										// 176-pixel screen and a 40-pixel sprite that is (176 -
										// 20)/2 = 78. Starting at y -300 with speedY 3, a walker needs
										// 100 frames to reach y 0.
										this.walkers[j].x = (screenWidth - this.walkers[j].frames[this.walkers[j].frame][2]/2)/2;
										this.walkers[j].y = -300;
										this.walkers[j].speedY = 3;

									}
								}
							}
									
							break;
			
						}
					}	
				}			
			
		
			}else if(wave == 3 ){

				int inactiveCount = 0;

				for (int i = 0; i < this.formation.length; i++) {
					
					if (this.formation[i].active == true) {
			
						// The turn line is the screen middle minus 6 per index; even entries turn
						// down and odd entries up, both at 8. They retire two widths past the left
						// edge.
						if(this.formation[i].x + this.formation[i].speedX <=  screenWidth/2 - i*6 ) {
						
							if( i % 2 == 0 ) {
				
								formation[i].speedX = - 8;
								formation[i].speedY = 8;

							}
							
							else {

								formation[i].speedX = - 8;
								formation[i].speedY = - 8;

							}
						}

		 				if(this.formation[i].x <= -2*formation[i].frames[formation[i].frame][2]) {
							
							formation[i].active = false;
						}
										
						formation[i].update();
		
						formation[i].draw(graphics);

					}
				
					if (formation[i].active == false) {

						inactiveCount++;
												
						if(inactiveCount == this.formation.length) {
							
						
							this.formation = null;
							this.formationImage = null;
							this.spawnFormation(4);
			
							// loadAlienAssets runs only when aliens has not been created yet.
							if(this.aliens == null) this.loadAlienAssets();
							
							break;
			
						}
					}
				
				}			

			
			}else if(wave == 4 ){

				int inactiveCount = 0;

				for (int i = 0; i < this.formation.length; i++) {
					
					if (this.formation[i].active == true) {

						if(i == 0 || i == 1 || i == 2) {

							// Entries 0..2 fall until y reaches the middle plus 10 per index (104,
							// 114, 124 on a 208-high screen), entries 3..5 rise until theirs (134,
							// 144, 154); each then stops and flies left at 8.
							if(this.formation[i].y >= screenHeight/2 + i*10) {

								this.formation[i].speedY = 0;
								this.formation[i].speedX = -8;							

							} 
							
						}

						else {

							if(this.formation[i].y <= screenHeight/2 + i*10) {

								this.formation[i].speedY = 0;
								this.formation[i].speedX = -8;							

							} 

						}

		 				if(this.formation[i].x <= -formation[i].frames[formation[i].frame][2]) {
							
							formation[i].active = false;
						}
										
						formation[i].update();
						formation[i].draw(graphics);
					}
				
					if (formation[i].active == false) {

						inactiveCount++;
												
						if(inactiveCount == this.formation.length) {
							
							this.formation = null;
							this.formationImage = null;
							this.spawnFormation(5);
							
							break;
			
						}
					}
				
				}			
		
			}else if(wave == 5) {

				int inactiveCount = 0;

				for (int i = 0; i < this.formation.length; i++) {
					
					if (this.formation[i].active == true) {

						// Each entry falls until two thirds of the height plus 5 per index (138,
						// 143, 148 on 208), then drifts left at 3.
						if(this.formation[i].y >= 2*screenHeight/3 + i*5) {

							this.formation[i].speedY = 0;
							this.formation[i].speedX = -3;		
			
						} 
				
		 				if(this.formation[i].x <= -formation[i].frames[formation[i].frame][2]) {
							
							formation[i].active = false;
						} 
						
						formation[i].update();
	
						formation[i].draw(graphics);
					
					}
				
					if (formation[i].active == false) {

						inactiveCount++;
												
						if(inactiveCount == this.formation.length) {

							this.formation = null;
							this.formationImage = null;
							this.formationAltImage = null;				
							this.spawnFormation(6);

							// The dragon and its balls are created only while dragon is still null.
							if(this.dragon == null) {

								this.initDragon();
								this.initDragonBalls();
							}
					
							break;
			
						}
					}
				
				}			
		
			}else if(wave == 6) {

				int inactiveCount = 0;
					
				for (int i = 0; i < this.formation.length; i++) {
					
					if (this.formation[i].active == true) {

						// Position enemies closer then attack
						if(this.formation[i].y <= screenHeight/2 - 20 && this.formation[i].y >= player.y) {

							this.formation[i].speedY = -4;
							this.formation[i].speedX = -20;						
																	
						} 

						// Position enemies closer then attack
						else if(this.formation[i].y <= screenHeight/2 - 20 && this.formation[i].y < player.y ) {
					
							this.formation[i].speedY = 4;
							this.formation[i].speedX = -20;						
																	
						}

		 				if(this.formation[i].x <= -formation[i].frames[formation[i].frame][2]) {
							
							formation[i].active = false;
						}
			
						formation[i].update();
						formation[i].draw(graphics);
				
					}
				
					if (formation[i].active == false) {

						inactiveCount++;
												
						if(inactiveCount == this.formation.length) {
							
						
							this.formation = null;
							this.formationImage = null;
							this.formationAltImage = null;
							this.spawnFormation(7);
									
							break;
			
						}
					}
				
				}			
			
		
			}else if(wave == 7 ) {

				int inactiveCount = 0;

				for (int i = 0; i < this.formation.length; i++) {
					
					if (this.formation[i].active == true) {

						// Each entry falls to one third of the height plus 5 per index (69 to 89
						// on 208), then switches to frame 0 and leaves to the right at 6; it
						// retires past the right edge.
						if(this.formation[i].y >= screenHeight/3 + i*5) {

							this.formation[i].frame = 0;
							this.formation[i].speedY = 0;
							this.formation[i].speedX = 6;							

						} 
										
		 				if(this.formation[i].x > screenWidth + 6) {
							
							formation[i].active = false;
						}
															
						formation[i].update();
						formation[i].draw(graphics);
					}
				
					if (formation[i].active == false) {

						inactiveCount++;
												
						if(inactiveCount == this.formation.length) {
					
							this.formation = null;
							this.formationImage = null;
							this.spawnFormation(8);
					
								
							break;
			
						}
					}
				
				}			
		
			}else if(wave == 8 ) {

				int inactiveCount = 0;

				for (int i = 0; i < this.formation.length; i++) {
					
					if (this.formation[i].active == true) {

						// The first turn comes once an entry is inside the right edge by 10 px;
						// from then on it zigzags left at 7.
						if(this.formation[i].x <= screenWidth - 10 && this.formation[i].speedX == -5) {

							this.formation[i].speedY = 4;
							this.formation[i].speedX = -7;							

						} 

						// Wave 8 enemies zigzag between 3 and 3 formation-image heights plus 40 pixels,
						// so formationImage must stay loaded for the whole wave. A speedX of -5 marks an
						// enemy that has not yet started the zigzag.
						if(this.formation[i].y >= (3*this.formationImage.getHeight() + 40 )) {

							this.formation[i].speedY = -4;
							this.formation[i].speedX = -7;							

						} 

						if(this.formation[i].y <= (3*this.formationImage.getHeight()) && this.formation[i].speedY == -4 ) {

							this.formation[i].speedY = 4;
							this.formation[i].speedX = -7;							

						} 

		 				if(this.formation[i].x <= -50) {
							
							formation[i].active = false;
						}
															
						formation[i].update();
						formation[i].draw(graphics);
		
					}
				
					if (this.formation[i].active == false) {

						inactiveCount++;
												
						if(inactiveCount == this.formation.length) {
						
						
							this.formation = null;
							this.formationImage = null;
							// wavePasses counts completed passes through wave 8. Formation 1 is
							// spawned again after the first three passes, and after the fourth
							// nothing more is spawned here.
							this.wavePasses++;

							// wave is not changed here, so after the fourth pass formation stays
							// null, updateWaves does nothing, and updateStage opens the boss stage
							// on the same frame.
							if(this.wavePasses < 4) this.spawnFormation(1);
						
							break;
			
						}
					}
				
				}
			
			}
		}

	}

	private void drawScore() {

		if(this.digitSprite == null) {

			try {

				// Ten frames, one per digit, so a digit value selects its frame directly.
				this.digitSprite = new Sprite(this.digitImage, 10);
			
			}catch(Exception e) {

				e.printStackTrace();

			}
		}

		if(this.digitSprite != null) {

			if(this.score >= 0) {

				// Five positions 12 px apart, from screenWidth - 63 to screenWidth - 15. Every
				// digit of a non-negative score is at least 0, so all five positions are drawn on
				// each call, leading zeros included, and the paired branches redraw the same digit
				// in the same place. 1230 shows as 01230, and 100000 or more shows only its last
				// five digits.
				int tenThousands = (this.score/10000)%10;
				int thousands = (this.score/1000)%10;
				int hundreds = (this.score/100)%10;
				int tens = (this.score/10)%10;
				int units = this.score % 10  ;
		
				if(tenThousands >= 0) {

					this.digitSprite.frame = tenThousands; 	
					this.digitSprite.x = screenWidth -63;
					this.digitSprite.y = (screenHeight -this.digitImage.getHeight() -5);	
					this.digitSprite.draw(this.graphics);

				}

				if(tenThousands > 0 && thousands >= 0) {

					this.digitSprite.frame = thousands; 	
					this.digitSprite.x = screenWidth -51;
					this.digitSprite.y = (screenHeight -this.digitImage.getHeight() -5);	
					this.digitSprite.draw(this.graphics);
	
				}

				if(thousands >= 0) {

					this.digitSprite.frame = thousands; 	
					this.digitSprite.x = screenWidth -51;
					this.digitSprite.y = (screenHeight -this.digitImage.getHeight() -5);	
					this.digitSprite.draw(this.graphics);
	
				}

				if(thousands > 0 && hundreds >= 0) {

					this.digitSprite.frame = hundreds; 	
					this.digitSprite.x = screenWidth -39;
					this.digitSprite.y = (screenHeight -this.digitImage.getHeight() -5);
					this.digitSprite.draw(this.graphics);

				}else if(hundreds >= 0){

					this.digitSprite.frame = hundreds; 	
					this.digitSprite.x = screenWidth -39;
					this.digitSprite.y = (screenHeight -this.digitImage.getHeight() -5);
					this.digitSprite.draw(this.graphics);

				}

				if(hundreds > 0 && tens >= 0) {

					this.digitSprite.frame = tens; 	
					this.digitSprite.x = screenWidth -27;
					this.digitSprite.y = (screenHeight - this.digitImage.getHeight() -5);	
					this.digitSprite.draw(this.graphics);

				}else if( thousands > 0 && hundreds == 0 && tens == 0 ) {

					this.digitSprite.frame = tens; 	
					this.digitSprite.x = screenWidth -27;
					this.digitSprite.y = (screenHeight - this.digitImage.getHeight() -5);	
					this.digitSprite.draw(this.graphics);

				} 

				if(tens >= 0) {

					this.digitSprite.frame = tens; 	
					this.digitSprite.x = screenWidth -27;
					this.digitSprite.y = (screenHeight - this.digitImage.getHeight() -5);	
					this.digitSprite.draw(this.graphics);

				}

				if(tens > 0 && units >= 0) {

					this.digitSprite.frame = units; 	
					this.digitSprite.x = screenWidth -15;
					this.digitSprite.y = (screenHeight - this.digitImage.getHeight() - 5);	
					this.digitSprite.draw(this.graphics);

				}else if(units >= 0){

					this.digitSprite.frame = units; 	
					this.digitSprite.x = screenWidth -15;
					this.digitSprite.y = (screenHeight -this.digitImage.getHeight() -5);
					this.digitSprite.draw(this.graphics);

				} 

			}
		}
	}

	private void drawHud() {
				
		// Draw lives (top-right)
		if (this.lifeImage == null) lifeImage = this.loadImage("life");
		if (this.lifeImage != null) {
			for (int i = 0; i < this.lives; i++) {

				// Life icons run right to left from screenWidth - 15, each one image width less 1
				// left of the previous, so neighbours overlap by 1 px: a 10 px icon gives x 161,
				// 152, 143. With lives at 0 no icon shows though play goes on.
				this.graphics.drawImage(this.lifeImage, screenWidth - i *this.lifeImage.getWidth() - 15 + i * 1, 5, 0);

			}
		}
		// Draw bombs (bottom-left)
		if (this.bombIconImage != null) {
			for (int i = 0; i <this.bombsLeft ; i++) {

				// Bomb icons run left to right with a 1-pixel gap. bombIconImage is not loaded here, so
				// no bombs show until it is set.
				this.graphics.drawImage(this.bombIconImage, i * this.bombIconImage.getWidth() + i * 1, screenHeight - this.bombIconImage.getHeight() - 3, 0);

			}
		}
	}

	private void placeEnemyBullets(int startIndex, int col, int row, int frame) {
		
		if (this.formation != null && this.enemyBullets != null) {

			// Each bullet is centred on (col, row) using its current frame's size. The new frame is
			// assigned only afterwards, so centring uses the old size. startIndex + 2 must be a
			// valid index into enemyBullets.
			this.enemyBullets[startIndex].x = col - this.enemyBullets[startIndex].frames[this.enemyBullets[startIndex].frame][2] / 2;
			this.enemyBullets[startIndex].y = row - this.enemyBullets[startIndex].frames[this.enemyBullets[startIndex].frame][3] / 2;
			this.enemyBullets[startIndex].frame = frame;
			this.enemyBullets[startIndex + 1].x = col - this.enemyBullets[startIndex + 1].frames[this.enemyBullets[startIndex + 1].frame][2] / 2;
			this.enemyBullets[startIndex + 1].y = row - this.enemyBullets[startIndex + 1].frames[this.enemyBullets[startIndex + 1].frame][3] / 2;
			this.enemyBullets[startIndex + 1].frame = frame;
			this.enemyBullets[startIndex + 2].x = col - this.enemyBullets[startIndex + 2].frames[this.enemyBullets[startIndex + 2].frame][2] / 2;
			this.enemyBullets[startIndex + 2].y = row - this.enemyBullets[startIndex + 2].frames[this.enemyBullets[startIndex + 2].frame][3] / 2;
			this.enemyBullets[startIndex + 2].frame = frame;
			
		}
	}

	private void setEnemyShot(int index, int x, int y, int frame, int vx, int vy) { 
		
		this.alienShots[index].x = x; 
		this.alienShots[index].y = y; 
		this.alienShots[index].frame = frame; 
		this.alienShots[index].speedX = vx; 
		this.alienShots[index].speedY = vy; 

		// On level 2 the horizontal speed also picks the frame of aliens[0]: -4 gives frame
		// 0, 2 gives frame 1, anything else frame 2. aliens must be non-null here.
		if (this.level == 2 ) {

			if ( vx == -4) {
				
				 this.aliens[0].frame = 0;
	
			} else if ( vx == 2) {
			
				 this.aliens[0].frame = 1;
	
			}else this.aliens[0].frame = 2;

		}
	}

	private void spawnEnemyShots() { 
					
		Random rand = new Random();
		
		if (this.aliens != null && this.alienShots != null && level == 1 ) {
			
			// Each free shot slot picks its own random alien and rolls 1 in 30, so several shots
			// can launch in one call. The alien must sit between x 0 and screenWidth - 20 to fire.
			for (int i = 0; i < this.alienShots.length; i++) {
				 
				int index = Math.abs(rand.nextInt()) % this.aliens.length;
								
				if (this.aliens[index].active == true && this.alienShots[i].active == false  && this.aliens[index].x >= 0 && this.aliens[index].x  <= screenWidth -20 ) {
                   	
					int chance = Math.abs(rand.nextInt()) % 30;
					
					if (chance == 0) { 

						// Shots leave from the alien's centre with speedY -5 and alienShots[i].state as
						// their frame. speedX steers toward the player: -4 when the alien is to the
						// right, 4 when to the left, 0 when x is equal.
						if (this.aliens[index].x > this.player.x) {
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.alienShots[i].state, -4 , -5); 
						
						} else if (this.aliens[index].x < player.x)  {
						
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.alienShots[i].state, 4 , -5); 
						
						}else this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.alienShots[i].state, 0 , -5); 
								
						this.alienShots[i].active = true;
					} 
				} 
			} 
		}

		else if(this.aliens != null && this.alienShots != null && level == 2 ) {
			
			for (int i = 0; i < this.alienShots.length; i++) {
				 
				int index = Math.abs(rand.nextInt()) % this.aliens.length;
								
				if (this.aliens[index].active == true && this.alienShots[i].active == false  && this.aliens[index].x >= 0 && this.aliens[index].x  <= screenWidth -20 ) {
                   	
					int chance = Math.abs(rand.nextInt()) % 30;
					
					if (chance == 0) { 

						// This matches level 1, except that a shot to the right moves at 2.
						// setEnemyShot also uses that speed to set the alien's frame.
						if (this.aliens[index].x > this.player.x) {
						
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.alienShots[i].state, -4 , -5); 
						
						} else if (this.aliens[index].x < player.x)  {
						
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.alienShots[i].state, 2 , -5); 
						
						}else this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.alienShots[i].state, 0 , -5); 
								
						this.alienShots[i].active = true;
					} 
				} 
			} 
		}

	}

  // Lets a random fully visible enemy fire a group of bullets, depending on the wave.
  private void spawnBullets() {
    Random random = new Random();
    if (formation == null || enemyBullets == null) {
      return;
    }
    if (wave == 2 || wave == 5 || wave == 7)
    {
      // Groups of five slots. With 16 bullets, (16 - 1) / 5 = 3 groups use bullets 0..14, and bullet 15
      // is never used here. Only i = 0, 1 and 2 have a branch, so any further groups do nothing.
      for (int i = 0; i < (enemyBullets.length - 1) / 5; i++)
      {
        int enemyIndex = Math.abs(random.nextInt()) % formation.length;
        if (i == 0)
        {
          if ((formation[enemyIndex].active) && 
            (!enemyBullets[i].active) && (!enemyBullets[(i + 1)].active) && (!enemyBullets[(i + 2)].active) && (!enemyBullets[(i + 3)].active) && (!enemyBullets[(i + 4)].active) && 
            (formation[enemyIndex].x >= 0) && (formation[enemyIndex].x <= screenWidth - formation[enemyIndex].frames[formation[enemyIndex].frame][2]) && (formation[enemyIndex].y >= 0) && (formation[enemyIndex].y <= screenHeight - formation[enemyIndex].frames[formation[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 25 == 0))
          {
            // Bullets start at the enemy's bottom centre. For group 0, fanOffsets[i + k] is
            // fanOffsets[k], the same rows the other groups use.
            initBullet(i, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[i][0], fanOffsets[i][1]);
            enemyBullets[i].active = true;
            initBullet(i + 1, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[(i + 1)][0], fanOffsets[(i + 1)][1]);
            enemyBullets[(i + 1)].active = true;
            initBullet(i + 2, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[(i + 2)][0], fanOffsets[(i + 2)][1]);
            enemyBullets[(i + 2)].active = true;
            initBullet(i + 3, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[(i + 3)][0], fanOffsets[(i + 3)][1]);
            enemyBullets[(i + 3)].active = true;
            initBullet(i + 4, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[(i + 4)][0], fanOffsets[(i + 4)][1]);
            enemyBullets[(i + 4)].active = true;
          }
        }
        else if ((i == 1) || (i == 2))
        {
          if ((formation[enemyIndex].active) && 
            (!enemyBullets[(5 * i)].active) && (!enemyBullets[(5 * i + 1)].active) && (!enemyBullets[(5 * i + 2)].active) && (!enemyBullets[(5 * i + 3)].active) && (!enemyBullets[(5 * i + 4)].active) && 
            (formation[enemyIndex].x >= 0) && (formation[enemyIndex].x <= screenWidth - formation[enemyIndex].frames[formation[enemyIndex].frame][2]) && (formation[enemyIndex].y >= 0) && (formation[enemyIndex].y <= screenHeight - formation[enemyIndex].frames[formation[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 25 == 0))
          {
            // Every group reuses fanOffsets rows 0..4, so the table needs five rows.
            initBullet(5 * i, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[0][0], fanOffsets[0][1]);
            enemyBullets[(5 * i)].active = true;
            initBullet(5 * i + 1, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[1][0], fanOffsets[1][1]);
            enemyBullets[(5 * i + 1)].active = true;
            initBullet(5 * i + 2, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[2][0], fanOffsets[2][1]);
            enemyBullets[(5 * i + 2)].active = true;
            initBullet(5 * i + 3, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[3][0], fanOffsets[3][1]);
            enemyBullets[(5 * i + 3)].active = true;
            initBullet(5 * i + 4, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, fanOffsets[4][0], fanOffsets[4][1]);
            enemyBullets[(5 * i + 4)].active = true;
          }
        }
      }
    }
    if (wave == 3 || wave == 4 || wave == 8)
    {
      // Groups of four slots: 16 bullets give 4 groups covering bullets 0..15. The chances per group
      // are 1 in 30, 30, 15 and 20. Groups past i = 3 have no branch.
      for (int i = 0; i < enemyBullets.length / 4; i++)
      {
        int enemyIndex = Math.abs(random.nextInt()) % formation.length;
        if (i == 0)
        {
          if ((formation[enemyIndex].active) && (!enemyBullets[i].active) && (!enemyBullets[(i + 1)].active) && (!enemyBullets[(i + 2)].active) && (!enemyBullets[(i + 3)].active) && (formation[enemyIndex].x >= 0) && (formation[enemyIndex].x <= screenWidth - formation[enemyIndex].frames[formation[enemyIndex].frame][2]) && (formation[enemyIndex].y >= 0) && (formation[enemyIndex].y <= screenHeight - formation[enemyIndex].frames[formation[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 30 == 0))
          {
            // diagonalOffsets rows 0..3 are shared by every group.
            initBullet(i, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[i][0], diagonalOffsets[i][1]);
            enemyBullets[i].active = true;
            initBullet(i + 1, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[(i + 1)][0], diagonalOffsets[(i + 1)][1]);
            enemyBullets[(i + 1)].active = true;
            initBullet(i + 2, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[(i + 2)][0], diagonalOffsets[(i + 2)][1]);
            enemyBullets[(i + 2)].active = true;
            initBullet(i + 3, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[(i + 3)][0], diagonalOffsets[(i + 3)][1]);
            enemyBullets[(i + 3)].active = true;
          }
        }
        else if (i == 1)
        {
          if ((formation[enemyIndex].active) && (!enemyBullets[(4 * i)].active) && (!enemyBullets[(4 * i + 1)].active) && (!enemyBullets[(4 * i + 2)].active) && (!enemyBullets[(4 * i + 3)].active) && (formation[enemyIndex].x >= 0) && (formation[enemyIndex].x <= screenWidth - formation[enemyIndex].frames[formation[enemyIndex].frame][2]) && (formation[enemyIndex].y >= 0) && (formation[enemyIndex].y <= screenHeight - formation[enemyIndex].frames[formation[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 30 == 0))
          {
            initBullet(4 * i, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[0][0], diagonalOffsets[0][1]);
            enemyBullets[(4 * i)].active = true;
            initBullet(4 * i + 1, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[1][0], diagonalOffsets[1][1]);
            enemyBullets[(4 * i + 1)].active = true;
            initBullet(4 * i + 2, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[2][0], diagonalOffsets[2][1]);
            enemyBullets[(4 * i + 2)].active = true;
            initBullet(4 * i + 3, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[3][0], diagonalOffsets[3][1]);
            enemyBullets[(4 * i + 3)].active = true;
          }
        }
        else if (i == 2)
        {
          if ((formation[enemyIndex].active) && (!enemyBullets[(4 * i)].active) && (!enemyBullets[(4 * i + 1)].active) && (!enemyBullets[(4 * i + 2)].active) && (!enemyBullets[(4 * i + 3)].active) && (formation[enemyIndex].x >= 0) && (formation[enemyIndex].x <= screenWidth - formation[enemyIndex].frames[formation[enemyIndex].frame][2]) && (formation[enemyIndex].y >= 0) && (formation[enemyIndex].y <= screenHeight - formation[enemyIndex].frames[formation[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 15 == 0))
          {
            initBullet(4 * i, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[0][0], diagonalOffsets[0][1]);
            enemyBullets[(4 * i)].active = true;
            initBullet(4 * i + 1, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[1][0], diagonalOffsets[1][1]);
            enemyBullets[(4 * i + 1)].active = true;
            initBullet(4 * i + 2, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[2][0], diagonalOffsets[2][1]);
            enemyBullets[(4 * i + 2)].active = true;
            initBullet(4 * i + 3, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[3][0], diagonalOffsets[3][1]);
            enemyBullets[(4 * i + 3)].active = true;
          }
        }
        else if ((i == 3) && 
          (formation[enemyIndex].active) && (!enemyBullets[(4 * i)].active) && (!enemyBullets[(4 * i + 1)].active) && (!enemyBullets[(4 * i + 2)].active) && (!enemyBullets[(4 * i + 3)].active) && (formation[enemyIndex].x >= 0) && (formation[enemyIndex].x <= screenWidth - formation[enemyIndex].frames[formation[enemyIndex].frame][2]) && (formation[enemyIndex].y >= 0) && (formation[enemyIndex].y <= screenHeight - formation[enemyIndex].frames[formation[enemyIndex].frame][3]) && 
          (Math.abs(random.nextInt()) % 20 == 0))
        {
          initBullet(4 * i, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[0][0], diagonalOffsets[0][1]);
          enemyBullets[(4 * i)].active = true;
          initBullet(4 * i + 1, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[1][0], diagonalOffsets[1][1]);
          enemyBullets[(4 * i + 1)].active = true;
          initBullet(4 * i + 2, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[2][0], diagonalOffsets[2][1]);
          enemyBullets[(4 * i + 2)].active = true;
          initBullet(4 * i + 3, formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2, formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3], formation[enemyIndex].state, diagonalOffsets[3][0], diagonalOffsets[3][1]);
          enemyBullets[(4 * i + 3)].active = true;
        }
      }
    }
    if (wave == 15) {}
  }

  private void initBullet(int bulletIndex, int x, int y, int kind, int speedX, int speedY)
  {
    if (formation == null || enemyBullets == null)
    {
      return;
    }
    enemyBullets[bulletIndex].x = x;
    enemyBullets[bulletIndex].y = y;
    // The bullet frame comes from the shooter's state, so the bullet sprites need a frame for every
    // state that can fire.
    enemyBullets[bulletIndex].frame = kind;
    enemyBullets[bulletIndex].speedX = speedX;
    enemyBullets[bulletIndex].speedY = speedY;
  }

  private void initBossBullet(int bulletIndex, int x, int y, int speedX, int speedY)
  {
    // The frame is left as it is; the pattern builders and updateStage set it when the pool is
    // created.
    if (boss == null || bossBullets == null)
    {
      return;
    }
    bossBullets[bulletIndex].x = x;
    bossBullets[bulletIndex].y = y;
    bossBullets[bulletIndex].speedX = speedX;
    bossBullets[bulletIndex].speedY = speedY;
  }

  private void fireBossBullets()
  {
    if (boss == null || bossBullets == null)
    {
      return;
    }
    for (int i = 0; i < bossBullets.length; i++) {
      // Every free slot refills in the same frame, so a whole pattern is launched together. This
      // happens only while the boss is active, has state 0 and its x lies in 0..screenWidth - 10.
      // bossBulletOffsets needs a row for each slot.
      if ((!bossBullets[i].active) && (boss.active) && (boss.x >= 0) && (boss.x <= screenWidth - 10) && (boss.state == 0))
      {
        initBossBullet(i, boss.x + boss.frames[boss.frame][2] / 2 - bossBullets[i].frames[bossBullets[i].frame][2] / 2, boss.y + boss.frames[boss.frame][3] / 2 - bossBullets[i].frames[bossBullets[i].frame][3] / 2, bossBulletOffsets[i][0], bossBulletOffsets[i][1]);
        bossBullets[i].active = true;
      }
    }
  }

  private void updateBossBullets()
  {
    if (boss == null || bossBullets == null)
    {
      return;
    }
    for (int i = 0; i < bossBullets.length; i++) {
      if ((bossBullets[i].active) && (bossBullets[i].hitFlag == 0))
      {
        bossBulletCount++;
        checkShooterHit(bossBullets, i);
        // bossBulletCount grows by one per active bullet per frame and is cleared only when a bullet
        // leaves, so bullets are hit-tested but neither moved nor drawn until it reaches
        // bossBullets.length. With 4 bullets all active, it hits 4 at the last one in the first
        // frame: that bullet moves at once and the other three start on the next frame.
        if (bossBulletCount == bossBullets.length) {
          bossBulletsReleased = 1;
        }
        if (bossBulletsReleased == 1)
        {
          bossBullets[i].update();
          bossBullets[i].draw(graphics);
        }
        // Once a bullet has left the screen on the left, the next pattern is prepared.
        if (bossBullets[i].x <= -60)
        {
          // The field is cleared before the pattern is chosen. The loop condition re-reads
          // bossBullets, so the remaining iterations run over whatever array the choice leaves
          // there. Only level 1, 2 and 3 pick a new pattern.
          bossBullets = null;
          bossBulletOffsets = null;
          if ((level == 1) || (level == 3)) {
            chooseRandomPattern();
          } else if (level == 2) {
            chooseRandomOffsets();
          }
          bossBulletCount = 0;
          bossBulletsReleased = 0;
        }
      }
    }
  }

  private void placeMissile(int missileIndex, int x, int y, int dirX, int dirY)
  {
    // Sets position and speed only; the caller marks the missile active.
    if (walkers == null || missiles == null)
    {
      return;
    }
    missiles[missileIndex].x = x;
    missiles[missileIndex].y = y;
    missiles[missileIndex].speedX = dirX;
    missiles[missileIndex].speedY = dirY;
  }

  private void spawnMissiles()
  {
    if (walkers == null || missiles == null)
    {
      return;
    }
    Random random = new Random();
    for (int i = 0; i < missiles.length; i++)
    {
      int enemyIndex = Math.abs(random.nextInt()) % walkers.length;
      // Only walkers whose bottom edge lies below y = 5 may fire missiles. Rows of
      // missileOffsets match missile slots.
      if ((!missiles[i].active) && (walkers[enemyIndex].active) && (walkers[enemyIndex].y + walkers[enemyIndex].frames[walkers[enemyIndex].frame][3] > 5))
      {
        // The missile is centred on the walker's centre.
        placeMissile(i, walkers[enemyIndex].x + walkers[enemyIndex].frames[walkers[enemyIndex].frame][2] / 2 - missiles[i].frames[missiles[i].frame][2] / 2, walkers[enemyIndex].y + walkers[enemyIndex].frames[walkers[enemyIndex].frame][3] / 2 - missiles[i].frames[missiles[i].frame][3] / 2, missileOffsets[i][0], missileOffsets[i][1]);
        
        missiles[i].active = true;
      }
    }
  }

  private void updateMissiles()
  {
    if (walkers == null || missiles == null)
    {
      return;
    }
    for (int i = 0; i < missiles.length; i++) {
      if ((missiles[i].active) && (missiles[i].hitFlag == 0))
      {
        checkShooterHit(missiles, i);
        missileCount++;
        // Same hold as the boss bullets: missiles move and draw only after missileCount has counted
        // as many active missiles as missiles has slots.
        if (missileCount == missiles.length) {
          missilesReleased = 1;
        }
        if (missilesReleased == 1)
        {
          missiles[i].update();
          missiles[i].draw(graphics);
        }
        // The test uses the position after the next step: a missile at y = screenHeight + 50 with
        // speedY 10 already triggers the reload.
        if (missiles[i].y + missiles[i].speedY >= screenHeight + 60)
        {
          // With missiles null, loadWalkerAssets builds a fresh inactive pool at the walker, and
          // the loop condition then reads the new array.
          missiles = null;
          loadWalkerAssets();
          missileCount = 0;
          missilesReleased = 0;
        }
      }
    }
  }

  private void updateSprite(Sprite[] sprites, int spriteIndex) {}

  private void updateBullets()
  {
    if (enemyBullets == null)
    {
      return;
    }
    for (int i = 0; i < enemyBullets.length; i++) {
      if (enemyBullets[i].active)
      {
        // Damage is checked before the move; the bullet then moves, draws and is retired once it
        // has left the screen.
        checkDamage(enemyBullets, i);
        enemyBullets[i].update();
        enemyBullets[i].draw(graphics);
        if ((enemyBullets[i].x < 0) || (enemyBullets[i].x > screenWidth) || (enemyBullets[i].y < 0) || (enemyBullets[i].y > screenHeight)) {
          enemyBullets[i].active = false;
        }
      }
    }
  }

  private void updateDragonBalls()
  {
    if (dragon == null || dragonBalls == null)
    {
      return;
    }
    // Only dragonBalls is walked; dragon is checked but not used in the loop.
    for (int i = 0; i < dragonBalls.length; i++) {
      if (dragonBalls[i].active)
      {
        checkDamage(dragonBalls, i);
        dragonBalls[i].update();
        dragonBalls[i].draw(graphics);
        if ((dragonBalls[i].x < 0) || (dragonBalls[i].x > screenWidth) || (dragonBalls[i].y < 0) || (dragonBalls[i].y > screenHeight)) {
          dragonBalls[i].active = false;
        }
      }
    }
  }

  // Runs the game-over sequence frame by frame once all lives are lost.
  private void updateGameOver()
  {
    // Each call advances sequenceTimer by one tick. Ticks 1..11 animate the explosion, 12..24
    // show the game-over image, 25..48 show the score board, and tick 49 resets the game to state
    // 1.
    if (lives < 0)
    {
      gameOver = true;
      
      sequenceTimer++;
      if (sequenceTimer < 12)
      {
        drawBlastOnPlayer();
      }
      else if ((sequenceTimer >= 12) && (sequenceTimer < 25))
      {
        if (clearMusic != null)
        {
          clearMusic.stop();
          clearMusic = null;
        }
        if (gameOverMusic == null) {
          try
          {
            gameOverMusic = new MidiPlayer("/over.mid");
          }
          catch (Exception ex) {}
        }
        // The game-over tune is started only at tick 15; the clear music is stopped first so the
        // two never overlap.
        if ((gameOverMusic != null) && (sequenceTimer == 15)) {
          gameOverMusic.play();
        }
        if (gameOverImage == null) {
          gameOverImage = loadImage("gameover");
        }
        if (gameOverImage != null) {
          graphics.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, (screenHeight - gameOverImage.getHeight()) / 2, 0);
        }
      }
      // This test is separate from the display chain above, so tick 14 also shows the game-over
      // image; the score is saved once, on that tick.
      if (sequenceTimer == 14) {
        recordScore();
      } else if ((sequenceTimer >= 25) && (sequenceTimer <= 48))
      {
        gameOverImage = null;
        drawScoreBoard();
      }
      else if (sequenceTimer > 48)
      {
        // The return to the menu resets the run and rewinds the menu curtains to their starting
        // widths.
        sequenceTimer = 0;
        resetGame();
        canDraw = false;
        state = STATE_MENU;
        menuPage = 0;
        playTicks = 0;
        topCurtainHeight = (screenHeight / 2);
        bottomCurtainOffset = 0;
        leftCurtainWidth = (screenWidth / 2);
        curtainOpening = 0;
      }
    }
  }

  private void drawBlastOnPlayer()
  {
    // Frame -1 leaves the sprite neither moved nor drawn. The first two calls advance frame and
    // hits together. After that the frame counts down and wraps from 0 to 2. Starting at frame 0
    // and hits 0, the frames run 1, 2, 1, 0, 2, 1, 0.
    if (blast.frame != -1)
    {
      if (blast.hits < 2)
      {
        blast.frame += 1;
        blast.hits += 1;
      }
      else if (blast.frame == 0)
      {
        blast.frame = 2;
      }
      else
      {
        blast.frame -= 1;
      }
      // Frame 1 is shifted 5 px right and frame 2 5 px down from the player's centre; frame 0 sits
      // exactly on it.
      if (blast.frame == 0)
      {
        blast.x = (player.x + player.frames[player.frame][2] / 2 - blast.frames[blast.frame][2] / 2);
        blast.y = (player.y + player.frames[player.frame][3] / 2 - blast.frames[blast.frame][3] / 2);
      }
      else if (blast.frame == 1)
      {
        blast.x = (player.x + player.frames[player.frame][2] / 2 - blast.frames[blast.frame][2] / 2 + 5);
        blast.y = (player.y + player.frames[player.frame][3] / 2 - blast.frames[blast.frame][3] / 2);
      }
      else if (blast.frame == 2)
      {
        blast.x = (player.x + player.frames[player.frame][2] / 2 - blast.frames[blast.frame][2] / 2);
        blast.y = (player.y + player.frames[player.frame][3] / 2 - blast.frames[blast.frame][3] / 2 + 5);
      }
      blast.draw(graphics);
    }
  }

  private void drawBlastOnEnemy(int enemyIndex)
  {
    if (blast.frame != -1)
    {
      if (blast.hits < 2)
      {
        blast.frame += 1;
        blast.hits += 1;
      }
      else if (blast.frame == 0)
      {
        blast.frame = 2;
      }
      else
      {
        blast.frame -= 1;
      }
      // Same frame cycle as drawBlastOnPlayer, but always centred on the enemy with no shift.
      blast.x = (formation[enemyIndex].x + formation[enemyIndex].frames[formation[enemyIndex].frame][2] / 2 - blast.frames[blast.frame][2] / 2);
      blast.y = (formation[enemyIndex].y + formation[enemyIndex].frames[formation[enemyIndex].frame][3] / 2 - blast.frames[blast.frame][3] / 2);
      blast.draw(graphics);
    }
  }

  private void drawBlastOnSprite(Sprite[] sprites, int spriteIndex)
  {
    // Same frame cycle, centred on any array entry; updateBomb uses it for bullets, alien shots,
    // aliens and dragon balls.
    if (blast.frame != -1)
    {
      if (blast.hits < 2)
      {
        blast.frame += 1;
        blast.hits += 1;
      }
      else if (blast.frame == 0)
      {
        blast.frame = 2;
      }
      else
      {
        blast.frame -= 1;
      }
      blast.x = (sprites[spriteIndex].x + sprites[spriteIndex].frames[sprites[spriteIndex].frame][2] / 2 - blast.frames[blast.frame][2] / 2);
      blast.y = (sprites[spriteIndex].y + sprites[spriteIndex].frames[sprites[spriteIndex].frame][3] / 2 - blast.frames[blast.frame][3] / 2);
      blast.draw(graphics);
    }
  }

  private void releaseImages()
  {
    // With formation and enemyBullets cleared, spawnBullets, initBullet and updateBullets return early.
    formation = null;
    enemyBullets = null;
    formationAltImage = null;
    formationImage = null;
    ballImage = null;
    alienImage = null;
  }

	private void updateStage() {
		// Four finished passes of wave 8 open the boss stage.
		if (wavePasses == 4) {
			bossStage = true;
		}
		if (bossStage) {
			warningTicks++;
			if (warningTicks < 40) {
				// player.hits is zeroed on each warning tick, clearing any partial count left
				// after the earlier checks of this frame.
				player.hits = 0;
				if (warningImage == null) {
					warningImage = loadImage("gao");
				}
				// blinking warning before the boss enters
				if (warningTicks % 5 != 0 && warningImage != null) {
					graphics.drawImage(warningImage, screenWidth - warningImage.getWidth() - 20, screenHeight / 2, 0);
				}
			} else if (warningTicks > 41 && warningImage != null) {
				warningImage = null;
			}
			// These are cleared on every boss-stage tick, so no formation, walker or missile
			// remains or comes back during the fight.
			formation = null;
			enemyBullets = null;
			formationImage = null;
			formationAltImage = null;
			walkers = null;
			missiles = null;
			walkerImage = null;
			try {
				// Only levels 1 to 3 have boss assets. Any other value builds no boss.
				if (level == 1) {
					if (bossImage == null) {
						bossImage = loadImage("boss1");
					}
					if (ballImage == null) {
						ballImage = loadImage("ball1");
					}
					if (boss == null) {
						boss = new Sprite(bossImage, 4);
						// The level 1 boss enters a quarter image width past the right edge, 40 px
						// above the bottom, moving left at 4; updateBoss takes over its path from
						// there.
						boss.x = screenWidth + bossImage.getWidth() / 4;
						boss.y = screenHeight - bossImage.getHeight() - 40;
						boss.speedX = -4;
						boss.boxX = 10;
						boss.boxY = 25;
						boss.boxWidth = 85;
						boss.boxHeight = 85;
					}
					if (bossBullets == null) {
						// bossBulletOffsets must be non-null here. If it is null, the exception is
						// caught and the boss stays without balls.
						bossBullets = new Sprite[bossBulletOffsets.length];
						for (int i = 0; i < bossBullets.length; i++) {
							bossBullets[i] = new Sprite(ballImage, 2);
							bossBullets[i].frame = 1;
							bossBullets[i].active = false;
						}
					}
				} else if (level == 2) {
					if (bossImage == null) {
						bossImage = loadImage("boss2");
					}
					if (ballImage == null) {
						ballImage = loadImage("ball3");
					}
					if (boss == null) {
						boss = new Sprite(bossImage, 2);
						boss.x = screenWidth + bossImage.getWidth() / 2;
						boss.y = screenHeight - bossImage.getHeight() - 30;
						boss.speedX = -4;
						boss.frame = 0;
						boss.boxX = 10;
						boss.boxY = 5;
						boss.boxWidth = 65;
						boss.boxHeight = 30;
					}
					if (bossBullets == null) {
						bossBullets = new Sprite[bossBulletOffsets.length];
						for (int i = 0; i < bossBullets.length; i++) {
							bossBullets[i] = new Sprite(ballImage, 4);
							bossBullets[i].frame = 0;
							bossBullets[i].active = false;
						}
					}
				} else if (level == 3) {
					if (bossImage == null) {
						bossImage = loadImage("boss3");
					}
					if (ballImage == null) {
						ballImage = loadImage("ball4");
					}
					if (boss == null) {
						boss = new Sprite(bossImage, 2);
						boss.x = screenWidth + bossImage.getWidth();
						boss.y = screenHeight / 2 + 20;
						boss.speedX = -4;
						boss.frame = 0;
						boss.boxX = 0;
						boss.boxY = 5;
						boss.boxWidth = 35;
						boss.boxHeight = 30;
					}
					if (bossBullets == null) {
						bossBullets = new Sprite[bossBulletOffsets.length];
						for (int i = 0; i < bossBullets.length; i++) {
							bossBullets[i] = new Sprite(ballImage, 2);
							bossBullets[i].frame = 0;
							bossBullets[i].active = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (levelCleared) {
			// releaseImages runs on every tick of the level-clear sequence, so no wave enemy can
			// reappear while the card is shown.
			releaseImages();
			if (gameOverMusic != null) {
				gameOverMusic.stop();
				gameOverMusic = null;
			}
			if (levelCardImage == null) {
				levelCardImage = loadImage("gameLevel");
			}
			graphics.setFont(font);
			graphics.setColor(255, 255, 255);
			// When the game is complete only the number is drawn, without the card.
			if (levelCardImage != null && !gameComplete) {
				graphics.drawImage(levelCardImage, (screenWidth - levelCardImage.getWidth()) / 2,
						(screenHeight - levelCardImage.getHeight()) / 2, 0);
			}
			// Shows level + 1, the number of the level about to start.
			graphics.drawString(String.valueOf(level + 1), (screenWidth - font.stringWidth("1")) / 2,
					(screenHeight - fontHeight) / 2, 0);
			sequenceTimer++;
			try {
				if (clearMusic == null) {
					clearMusic = new MidiPlayer("/clear.mid");
				}
			} catch (Exception e) {
			}
			// play is called on every tick from 3 to 11 of the sequence.
			if (clearMusic != null && sequenceTimer >= 3 && sequenceTimer < 12) {
				clearMusic.play();
			}
			// After 31 ticks (about 3.4 s at 110 ms per tick), all boss state is released,
			// level advances and the next level is built. The return skips nothing else,
			// because this is the last step.
			if (sequenceTimer > 30) {
				sequenceTimer = 0;
				levelCleared = false;
				levelCardImage = null;
				background = null;
				backgroundTiles = null;
				bossExplosion = null;
				bossExplosionImage = null;
				boss = null;
				bossImage = null;
				ballImage = null;
				bossDying = false;
				bossBullets = null;
				bossStage = false;
				level++;
				wavePasses = 0;
				warningTicks = 0;
				bossKilled = 0;
				if (clearMusic != null) {
					clearMusic.stop();
					clearMusic = null;
				}
				initLevel();
				return;
			}
		}
	}

	private void checkGameWon() {
		// Three boss kills end the game regardless of level.
		if (bossKills == 3) {
			gameComplete = true;
		}
		if (gameComplete) {
			if (gameOverMusic != null) {
				gameOverMusic.stop();
				gameOverMusic = null;
			}
			try {
				if (clearMusic == null) {
					clearMusic = new MidiPlayer("/clear.mid");
				}
			} catch (Exception e) {
			}
			sequenceTimer++;
			// Timeline: clear music is played on ticks 1 to 13, the pass image shows until tick
			// 40, the score is saved at 16, the score board shows on ticks 41 to 70, and tick 71
			// returns to the menu.
			if (clearMusic != null && sequenceTimer < 14) {
				clearMusic.play();
			}
			if (gamePassImage == null && sequenceTimer < 40) {
				gamePassImage = loadImage("gamepass");
			}
			if (gamePassImage != null) {
				graphics.drawImage(gamePassImage, (screenWidth - gamePassImage.getWidth()) / 2,
						(screenHeight - gamePassImage.getHeight()) / 2, 0);
			}
			if (sequenceTimer == 16) {
				recordScore();
			}
			if (sequenceTimer > 40 && sequenceTimer <= 70) {
				gamePassImage = null;
				drawScoreBoard();
			}
			if (sequenceTimer > 70) {
				gamePassImage = null;
				resetGame();
				canDraw = false;
				state = STATE_MENU;
				menuPage = 0;
				playTicks = 0;
				topCurtainHeight = screenHeight / 2;
				bottomCurtainOffset = 0;
				leftCurtainWidth = screenWidth / 2;
				curtainOpening = 0;
				sequenceTimer = 0;
				bossKills = 0;
			}
		}
	}

	public void drawQuitMenu() {
		// The quit image sits at the bottom right, 5 px above the edge; its upper half is the
		// resume entry and its lower half the quit entry. The selected half gets a two-pixel
		// outline 41 px wide.
		if (quitImage == null) {
			quitImage = loadImage("quit");
		}
		graphics.drawImage(quitImage, screenWidth - quitImage.getWidth(), screenHeight - quitImage.getHeight() - 5, 0);
		if (pauseSelection == 0) {
			graphics.setColor(246, 16, 33);
			graphics.drawRect(screenWidth - quitImage.getWidth(), screenHeight - quitImage.getHeight() - 5, 41,
					quitImage.getHeight() / 2);
			graphics.drawRect(screenWidth - quitImage.getWidth() + 1, screenHeight - quitImage.getHeight() + 1 - 5, 40,
					quitImage.getHeight() / 2 - 1);
		} else if (pauseSelection == 1) {
			graphics.setColor(246, 16, 33);
			graphics.drawRect(screenWidth - quitImage.getWidth(),
					screenHeight - quitImage.getHeight() + quitImage.getHeight() / 2 - 5, 41, quitImage.getHeight() / 2);
			graphics.drawRect(screenWidth - quitImage.getWidth() + 1,
					screenHeight - quitImage.getHeight() + quitImage.getHeight() / 2 + 1 - 5, 40,
					quitImage.getHeight() / 2 - 1);
		}
	}

	/**
	 * Drops every level and run asset and resets the run counters, so the next Start rebuilds
	 * everything through initLevel. It also stops both music players and turns sound back on.
	 */
	public void resetGame() {
		background = null;
		backgroundTiles = null;
		warningTicks = 0;
		player = null;
		playerImage = null;
		arrows = null;
		bulletImage = null;
		ball2Image = null;
		ball3Image = null;
		panelImage = null;
		statusBars = null;
		hitMarkImage = null;
		formation = null;
		ballImage = null;
		enemyBullets = null;
		formationAltImage = null;
		formationImage = null;
		gameOverImage = null;
		items = null;
		itemImage = null;
		lives = 5;
		level = 1;
		score = 0;
		digitImage = null;
		digitSprite = null;
		blastImage = null;
		blast = null;
		gameOver = false;
		canControl = true;
		ball3Sprites = null;
		bulletSprites = null;
		ball2Sprites = null;
		wavePasses = 0;
		alienImage = null;
		alienShotImage = null;
		aliens = null;
		alienShots = null;
		cloudExplosion = null;
		cloudExplosionImage = null;
		dragon = null;
		dragonHeadImage = null;
		dragonBodyImage = null;
		dragonTailImage = null;
		dragonBallImage = null;
		dragonBalls = null;
		walkers = null;
		missiles = null;
		// spawnFormation overwrites wave when the next level is built.
		wave = 3;
		walkerImage = null;
		boss = null;
		bossBullets = null;
		gameComplete = false;
		levelCleared = false;
		bossKills = 0;
		bombing = false;
		bomb = null;
		bossStage = false;
		if (clearMusic != null) {
			clearMusic.stop();
			clearMusic = null;
		}
		if (gameOverMusic != null) {
			gameOverMusic.stop();
			gameOverMusic = null;
		}
		MidiPlayer.soundEnabled = true;
	}

	/**
	 * This runs on every menu frame from drawMenu. Unlike resetGame, it leaves boss, bossBullets,
	 * bossStage, bombing, bomb and the sound flag unchanged.
	 */
	private void resetLevel() {
		background = null;
		backgroundTiles = null;
		warningTicks = 0;
		player = null;
		playerImage = null;
		arrows = null;
		bulletImage = null;
		ball2Image = null;
		ball3Image = null;
		panelImage = null;
		statusBars = null;
		formation = null;
		ballImage = null;
		enemyBullets = null;
		formationAltImage = null;
		formationImage = null;
		gameOverImage = null;
		items = null;
		itemImage = null;
		lives = 5;
		level = 1;
		score = 0;
		digitImage = null;
		digitSprite = null;
		blastImage = null;
		blast = null;
		gameOver = false;
		canControl = true;
		ball3Sprites = null;
		bulletSprites = null;
		ball2Sprites = null;
		alienImage = null;
		alienShotImage = null;
		aliens = null;
		alienShots = null;
		cloudExplosion = null;
		cloudExplosionImage = null;
		dragon = null;
		dragonHeadImage = null;
		dragonBodyImage = null;
		dragonTailImage = null;
		dragonBallImage = null;
		dragonBalls = null;
		walkers = null;
		missiles = null;
		wave = 3;
		walkerImage = null;
		wavePasses = 0;
		alienImage = null;
		bossKilled = 0;
		gameComplete = false;
		levelCleared = false;
		bossKills = 0;
		if (clearMusic != null) {
			clearMusic.stop();
			clearMusic = null;
		}
		if (gameOverMusic != null) {
			gameOverMusic.stop();
			gameOverMusic = null;
		}
	}

	public void paint(Graphics g) {
		try {
			// Drawing goes to the back buffer first; canDraw is set and the buffer copied only
			// after the state's drawing returns, so a frame that throws leaves the screen
			// unchanged.
			switch (state) {
			case STATE_INIT:
				drawIntroSplash(this.graphics);
				break;
			case STATE_MENU:
				drawMenu(this.graphics);
				break;
			case STATE_PLAY:
				renderFrame(this.graphics);
				break;
			default:
				break;
			}
			canDraw = true;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(backBuffer, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawLoadingBar() {
		// Shown only during the first ten play ticks.
		if (playTicks < 10) {
			int y = (screenHeight / 2 + 20);
			graphics.setColor(0, 0, 0);
			graphics.drawString("加载中", screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += (fontHeight + 4);
			graphics.setColor(16777215);
			graphics.fillRect(23, y, screenWidth - 46, 7);
			graphics.setColor(29372);
			// playTicks runs from 0 to 9. For example, a 176-wide screen at progress 5 fills 5
			// * 130 / 10 = 65 pixels.
			graphics.fillRect(24, y, playTicks * (screenWidth - 46) / 10, 7);
			graphics.setColor(0);
			graphics.drawRect(23, y - 1, screenWidth - 46, 8);
		}
	}

	private void drawBackground() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (background != null && backgroundTiles != null) {
			for (int i = 0; i < backgroundTiles.length; i++) {
				// Each strip moves left 1 px per tick; once its right edge is at or past 0 it
				// jumps to x = screenWidth, behind the others.
				backgroundTiles[i].speedX = -1;
				if ((backgroundTiles[i].x + backgroundTiles[i].frames[backgroundTiles[i].frame][2]) <= 0) {
					backgroundTiles[i].x = screenWidth;
				}
				backgroundTiles[i].update();
				backgroundTiles[i].draw(graphics);
			}
		}
	}

	private void drawStatusBars() {
		if (statusBars != null) {
			statusBars[0].x = 0;
			statusBars[0].y = 0;
			statusBars[0].draw(graphics);
			statusBars[1].x = 0;
			// The bottom bar, with its 30 px frame, overhangs the bottom edge by 4 px: 208 - 30 +
			// 4 = 182.
			statusBars[1].y = (screenHeight - statusBars[1].frames[statusBars[1].frame][3]) + 4;
			statusBars[1].draw(graphics);
		}
	}

	private void updateSummon() {
		if (summoning) {
			try {
				// Assets load and the summon is built once per summoning; it starts at one third
				// of the width and height moving left and down.
				if (summonImage == null) {
					summonImage = loadImage("shou");
				}
				if (summon == null) {
					summon = new Sprite(summonImage, 2);
					summon.x = screenWidth / 3;
					summon.y = screenHeight / 3;
					summon.speedX = -2;
					summon.speedY = 2;
				}
				if (summonBallImage == null) {
					summonBallImage = loadImage("shouball");
				}
				if (summonCallImage == null) {
					summonCallImage = loadImage("zhaohuan");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (summon != null && player.state == 0) {
				blinkCounter++;
				// The head image blinks on ticks 1 to 12, skipping every fourth tick. The summon
				// only starts moving after tick 12, and blinkCounter is not reset here.
				if (blinkCounter % 4 != 0 && blinkCounter <= 12) {
					graphics.drawImage(summonCallImage, summon.x, summon.y - 10, 0);
				} else if (blinkCounter > 12) {
					try {
						if (summonBalls == null) {
							summonBalls = new Sprite[1];// 召唤白色小球
							for (int i = 0; i < summonBalls.length; i++) {
								summonBalls[i] = new Sprite(summonBallImage, 2);
								summonBalls[i].active = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					summon.ticks += 1;
					summon.frame = summon.ticks / 4 % 2;
					// The summon turns at two limits: once its y reaches one third of the height
					// plus 40 it heads up and right, and once its x reaches half the width minus
					// 40 it heads down and left. On 176 by 208 these are y 109 and x 48.
					if (summon.y >= screenHeight / 3 + 40) {
						summon.speedX = 2;
						summon.speedY = -1;
					}
					if (summon.x >= screenWidth / 2 - 40) {
						summon.speedX = -2;
						summon.speedY = 1;
					}
					summon.update();
					summon.draw(graphics);
				}
			}
		}
	}

	private void spawnSummonBalls() {
		Random rnd = new Random();
		if (summon == null || summonBalls == null || player.state != 0
				|| Math.abs(rnd.nextInt()) % 1 != 0) {
			return;
		}
		for (int i = 0; i < summonBalls.length; i++) {// 发射白色
			// At most one ball launches per call, on fire ticks, 35 px right and 15 px down from
			// the summon, flying right at 15.
			if (summonBalls[i].active == false && tickCount % fireInterval == 0) {
				summonBalls[i].active = true;
				summonBalls[i].speedX = 15;
				summonBalls[i].x = summon.x + 35;
				summonBalls[i].y = summon.y + 15;
				break;
			}
		}
		for (int i = 0; i < summonBalls.length; i++) {
			if (summonBalls[i].active) {
				handleBallCollision(summonBalls, i);
				if (summonBalls[i].x >= (screenWidth + 20)) {
					summonBalls[i].active = false;
				}
				// The ball alternates its two frames each tick. Boss hits are tested here;
				// formation and alien hits are tested in checkCollisions.
				summonBalls[i].frame = (summonBalls[i].frame + 1) % 2;
				summonBalls[i].update();
				summonBalls[i].draw(graphics);
			}
		}
	}

	private void handleBallCollision(Sprite[] shots, int i) {
		// Only the boss is tested, and the hit is counted without the threshold check that
		// checkCollisions runs after its own hits.
		if (boss != null && shots[i].collidesWith(boss)) {
			shots[i].active = false;
			boss.hits++;
		}
	}

	public void keyPressed(int key) {
		try {
			// Keys are ignored until the first frame of the current state has been painted; every
			// accepted code is logged.
			if (canDraw) {
				System.out.println(new StringBuffer().append("keyCode: ")
						.append(key).toString());
				switch (state) {
				case STATE_MENU:
					handleMenuKey(key);
					break;
				case STATE_PLAY:
					handleGameKey(key);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleMenuKey(int key) {
		// On the help and score pages keyLeft and keyRight scroll; on the sound page either one
		// toggles sound. The same keys also move the main cursor, which only happens on page 0.
		if (key == keyLeft) {
			if (menuPage == 2 || menuPage == 3) {
				helpScrollOffset--;
			} else if (menuPage == 1) {
				MidiPlayer.soundEnabled = !MidiPlayer.soundEnabled;
			}
		}
		if ((key == keyDown || key == keyRight) && leftCurtainWidth <= 3
				&& menuPage == 0) {
			// Down or right moves to the next entry, wrapping from 4 to 0; up or left moves back,
			// wrapping from 0 to 4.
			menuIndex = (menuIndex + 1) % 5;
		}

		if (key == keyRight) {
			if (menuPage == 2 || menuPage == 3) {
				helpScrollOffset++;
			} else if (menuPage == 1) {
				MidiPlayer.soundEnabled = !MidiPlayer.soundEnabled;
			}
		}
		if ((key == keyUp || key == keyLeft) && leftCurtainWidth <= 3 && menuPage == 0) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = 4;
			}
		}
		// keyFire and keySoftLeft hold the two confirm key codes.
		if ((key == keyFire || key == keySoftLeft) && leftCurtainWidth <= 3) {// 确认键
			if (menuIndex == 0) { // start game
				// Starting from the key handler resets the counters and builds level 1 at once;
				// canDraw blocks further keys until the first game frame is painted.
				canDraw = false;
				state = STATE_PLAY;
				resetState();
				initLevel();
			} else if (menuIndex == 2) { // 帮助
				// Help, sound and scores each toggle between their page and the main menu, and
				// leaving the help or score page drops the wrapped text.
				if (menuPage == 0) {
					menuPage = 2;
				} else {
					menuPage = 0;
				}
				if (menuPage == 0) {
					helpLines = null;
				}
				helpScrollOffset = 0;
			} else if (menuIndex == 1) { // sound
				if (menuPage == 0) {
					menuPage = 1;
				} else {
					menuPage = 0;
				}
				helpScrollOffset = 0;
			} else if (menuIndex == 3) { // winner
				if (menuPage == 0) {
					menuPage = 3;
				} else {
					menuPage = 0;
				}
				if (menuPage == 0) {
					helpLines = null;
				}
				helpScrollOffset = 0;
			} else if (menuIndex == 4) { // quit game
				running = false;
				if (gameOverMusic != null) {
					gameOverMusic.stop();
				}
				TheMIDlet.exitApp();
			}
		}
	}

	/**
	 * Handles a key during play: pause and the pause overlay first, then movement, sound, bomb and
	 * summon.
	 */
	private void handleGameKey(int key) {
		// The right soft key only pauses; unpausing goes through the overlay's resume choice.
		if (key == keySoftRight && !paused) {
			paused = true;
			key = 1119;
		}
		if (paused && (key == keySoftLeft || key == keyFire)) {
			key = 1118;
			// pauseSelection is the quit-overlay selection: 0 resumes play and 1 resets the game and
			// returns to the menu. It is wrapped to stay within 0..1.
			if (pauseSelection == 0) {
				paused = false;
			} else if (pauseSelection == 1) {
				// Quitting from the overlay resets the run and rewinds the menu curtains, the same
				// steps as the end of the game-over sequence.
				resetGame();
				canDraw = false;
				state = STATE_MENU;
				menuPage = 0;
				playTicks = 0;
				topCurtainHeight = screenHeight / 2;
				bottomCurtainOffset = 0;
				leftCurtainWidth = screenWidth / 2;
				curtainOpening = 0;
				wavePasses = 0;
			}
		}
		if (paused) {
			// In the overlay, keyLeft or 2 and keyRight or 8 move the selection, wrapping within
			// 0..1.
			if (key == keyLeft || key == KEY_NUM2) {
				pauseSelection--;
				if (pauseSelection < 0) {
					pauseSelection = 1;
				}
			}
			if (key == keyRight || key == KEY_NUM8) {
				pauseSelection++;
				if (pauseSelection > 1) {
					pauseSelection = 0;
				}
			}
		}
		if (!paused && player != null && player.state == 0) {
			// Movement keys set a speed of 7 on one axis and keyReleased sets it back to 0: keyUp
			// and 4 move left, keyDown and 6 right, keyLeft and 2 up, keyRight and 8 down.
			if (key == keyUp || key == KEY_NUM4) {
				player.speedX = -7;
			}
			if (key == keyDown || key == KEY_NUM6) {
				player.speedX = 7;
			}
			if (key == keyLeft || key == KEY_NUM2) {
				player.speedY = -7;
			}
			if (key == keyRight || key == KEY_NUM8) {
				player.speedY = 7;
			}
		}
		// The pound key toggles sound at any moment during play, paused or not.
		if (key == KEY_POUND) {
			MidiPlayer.soundEnabled = !MidiPlayer.soundEnabled;
		}
		if ((key == KEY_NUM5 || key == keyFire) && (gameOver == false)) {
			// bombing is set only while bombs remain.
			if (bombsLeft > 0) {
				bombing = true;
			} else {
				bombing = false;
			}
		}
		if (key == KEY_NUM1 && gameOver == false && player != null) { // summon
			// A summon needs a summon left, a player in state 0 and no summon already on screen.
			if (bombsLeft > 0 && player.state == 0 && summon == null) {
				summoning = true;
				bombsLeft--;
			} else if (bombsLeft < 0) {
				summoning = false;
			}
		}
	}

	public void keyReleased(int key) {
		if (!canDraw) {
		}
		// Only the axis of the released key stops, so a diagonal keeps moving on the other axis.
		if (state == STATE_PLAY && player != null && player.state == 0) {
			if (key != KEY_NUM5 && key == keyFire) {
			}
			if (key == keyUp || key == KEY_NUM4) {
				player.speedX = 0;
			}
			if (key == keyDown || key == KEY_NUM6) {
				player.speedX = 0;
			}
			if (key == keyLeft || key == KEY_NUM2) {
				player.speedY = 0;
			}
			if (key == keyRight || key == KEY_NUM8) {
				player.speedY = 0;
			}
		}
	}

	public void run() {
		long frameStart = 0L;
		long frameEnd = 0L;
		// The loop runs until the menu's quit entry clears running. While frozen is true,
		// the intro counters freeze and no repaint is requested.
		while (running) {
			frameStart = System.currentTimeMillis();
			if (frozen) {
			} else {
				if (topCurtainHeight > 0 && phase == 0) {
					topCurtainHeight -= 2;
					bottomCurtainOffset += 2;
				}
				if (phase == 0)
					moveTick++;
				// moveTick goes to 1 and is reset at once, so leftCurtainWidth drops by 5 on every tick
				// during the intro. Menu keys need leftCurtainWidth <= 3, so a 176-wide screen starting at
				// 88 ignores them for the first 17 ticks.
				if (moveTick == 1 && phase == 0) {
					leftCurtainWidth -= 5;
					curtainOpening += 5;
					moveTick = 0;
				}
				tickCount++;
				this.repaint();
				serviceRepaints();
			}
			frameEnd = System.currentTimeMillis();
			try {
				// keep a frame period of about 110 ms
				Thread.sleep(110L - (frameEnd - frameStart) > 0L ? 110L
						- (frameEnd - frameStart) : 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Image loadImage(String path) {
		// Resources are read from the jar root as the name plus .png. A failure is logged and null
		// is returned; each caller decides whether to test for it.
		System.out.println(new StringBuffer().append("load image ")
				.append(path).append(" !").toString());
		try {
			return Image.createImage(String.valueOf(new StringBuffer("/")
					.append(path).append(".png")));
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("load image ")
					.append(path).append(" error !").toString());
			return null;
		}
	}

	private void drawIntroSplash(Graphics g) { // state=0
		if (imgTitle == null) {
			imgTitle = loadImage("m");
		}
		if (null == flashImage) {
			flashImage = loadImage("flash");
		}
		// phase 1 to 19 shows the title on white, 20 to 39 the flash image, and 40 moves on to the
		// menu and drops both images, about 4.4 s at 110 ms per tick.
		phase++;
		if (phase < 20) {
			g.setColor(255, 255, 255); // white screen
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(imgTitle, (screenWidth - imgTitle.getWidth()) / 2,
					(screenHeight - imgTitle.getHeight()) / 2, 0);
		} else if (phase < 40) {
			g.drawImage(flashImage, (screenWidth - flashImage.getWidth()) / 2,
					(screenHeight - flashImage.getHeight()) / 2, 0);
		} else {
			phase = 0;
			imgTitle = null;
			flashImage = null;
			state++;
		}
	}

	private void drawMenu(Graphics g) { // state=1
		// resetLevel runs on every menu frame, so nothing from a finished game survives while the
		// menu is shown.
		resetLevel();
		g.setColor(7, 11, 20); // rgb(7,11,20)
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (menuPage == 0) {
			if (null == imgLogo) {
				imgLogo = loadImage("LOGO");
			}
			if (imgLogo != null) {
				g.drawImage(imgLogo, (screenWidth - imgLogo.getWidth()) / 2,
						(screenHeight - imgLogo.getHeight()) / 2, 0);
			}
			if (menuImage == null) {
				menuImage = loadImage("menu");
			}
			initMenuCursor();
			drawMenuCursor(g);
			drawSideCurtains();
		} else if (menuPage == 1) {
			drawSoundMenu(g);
		} else if (menuPage == 2) {
			drawHelpScreen(g);
		} else if (menuPage == 3) {
			drawWinnerBoard(g);
		}
	}

	private void initMenuCursor() {
		if (menuCursor == null) {
			try {
				// If menuImage failed to load, the exception is printed and the cursor is retried
				// on the next menu frame.
				menuCursor = new Sprite(menuImage, 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    private void drawSoundMenu(Graphics g) {
        graphics.setColor(1, 1, 1);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(font);
        graphics.setColor(100, 100, 255);
        graphics.drawString("声音设置", screenWidth / 2 - font.stringWidth("帮助信息") / 2, 8, 0);
        graphics.drawString("____________", screenWidth / 2 - font.stringWidth("____________") / 2,  13, 0);
        // The current choice is drawn white with a star to its left and the other grey; both
        // labels share the x of the first label.
        if (MidiPlayer.soundEnabled) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("打开声音",  (screenWidth - font.stringWidth("打开声音")) / 2, screenHeight / 2 - 15, 0);
            graphics.drawString("*",  (screenWidth - font.stringWidth("打开声音")) / 2 - 12, screenHeight / 2 - 13, 0);
            graphics.setColor(200, 200, 200);
            graphics.drawString("关闭声音", (screenWidth - font.stringWidth("打开声音")) / 2, screenHeight / 2 + 5, 0);
        } else {
            graphics.setColor(200, 200, 200);
            graphics.drawString("打开声音",  (screenWidth - font.stringWidth("打开声音")) / 2, screenHeight / 2 - 15, 0);
            graphics.setColor(255, 255, 255);
            graphics.drawString("关闭声音",  (screenWidth - font.stringWidth("打开声音")) / 2, screenHeight / 2 + 5, 0);
            graphics.drawString("*", (screenWidth - font.stringWidth("打开声音")) / 2 - 12, screenHeight / 2 + 7, 0);
        }
    }

    private void drawHelpScreen(Graphics g) {
        try {
            // The text is wrapped once and cached. releaseMenuImages clears it, so it is rebuilt
            // after each game frame.
            if (helpLines == null) {
                String tmpText = "某某软件工作室发行\n";
                tmpText += "客服电话:000-00000000\n";
                tmpText += "客服邮箱:support@company.example\n";
                tmpText += "[游戏名称]\n空中咆哮\n";
                tmpText += "[游戏介绍]\n我们的地球突然遭到外星侵略者的入侵，在短短的几个月里，地球上80%的地区都被彻底毁灭尽管如此，剩下的人们仍在做着顽强的抵抗，因为他们心中还存有最后的希望，那就是由您驾驶着喋血磐去引领人类走向胜利。你要迎接众多敌机和BOSS的挑战，在重重机关和枪林弹雨中干掉自己的目标。多层次的武器装备，不计其数的敌军战机，还有绝不简单的任务";
                tmpText += "\n[基本规则]\n";
                tmpText += "1.通过方向键移动主人公飞行.\n";
                tmpText += "2.打掉敌人飞机后会加分或出现相应奖励.\n";
                tmpText += "3.主人公在有雷的情况下可以召唤神兽来保护自己,但是使用一次雷的数量也少一个.";
                tmpText += "\n[操作指南]\n";
                tmpText += "1.数字键4(左):向左移动\n";
                tmpText += "2.数字键6(右):向右移动\n";
                tmpText += "3.数字键2(上):向上移动\n";
                tmpText += "4.数字键8(下):向下移动\n";
                tmpText += "5.数字键5:发雷\n";
                tmpText += "6.数字键1:召唤神兽\n";
                tmpText += "# 键开/关音效";
                // Lines are wrapped to the screen width less 18 px, leaving room at the right for
                // the scroll arrows.
                helpLines = splitText(tmpText, screenWidth - 18, font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setFont(font);
        graphics.setColor(100, 100, 255);
        graphics.drawString("帮助信息",  (screenWidth / 2 - font.stringWidth("帮助信息") / 2), 8, 0);
        graphics.drawString("____________", screenWidth / 2 - font.stringWidth("____________") / 2, 13, 0);
        // Nine lines are shown from y 30, and the clamped offset is stored back.
        helpScrollOffset = drawScrollingText(helpLines, 30, 9, helpScrollOffset, font, true);
    }

    private void drawWinnerBoard(Graphics g) {
        // The record store is read on every frame of this page. All three rows use the first row's
        // width for centring, so they start at the same x.
        loadScores();
        Font defaultFont = Font.getDefaultFont();
        graphics.setColor(255, 255, 255);
        graphics.drawString("积 分 排 行 榜", screenWidth / 2 - defaultFont.stringWidth("积 分 排 行 榜") / 2,  screenHeight / 2 - 3 * defaultFont.getHeight(), 0);
        graphics.drawString("(1)    " + String.valueOf(topScores[0]) + "  分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(topScores[0]) + "  分") / 2,  screenHeight / 2 - defaultFont.getHeight(), 0);
        graphics.drawString("(2)    " + String.valueOf(topScores[1]) + "  分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(topScores[0]) + "  分") / 2, screenHeight / 2, 0);
        graphics.drawString("(3)    " + String.valueOf(topScores[2]) + "  分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(topScores[0]) + "  分") / 2, screenHeight / 2 + defaultFont.getHeight(), 0);
    }

    private int drawScrollingText(String[] lines, int startY, int maxLines, int offset, Font font, boolean showArrows) {
        int scrollIndex = offset;
        int lineGap = 2;
        graphics.setFont(font);
        // The offset is clamped to 0..lines.length - 5, and the upper clamp runs last, so with 30
        // lines the range is 0..25. An arrow is drawn only on a side where more text lies.
        if (scrollIndex <= 0) {
            scrollIndex = 0;
        } else if (showArrows) {
            if (upArrowImage == null) {
                upArrowImage = loadImage("up");
            }
            graphics.drawImage(upArrowImage, screenWidth - 15, 40, 0);
        }
        if (scrollIndex >= lines.length - 1 - 4) {
            scrollIndex = lines.length - 1 - 4;
        } else if (showArrows) {
            if (downArrowImage == null) {
                downArrowImage = loadImage("down");
            }
            graphics.drawImage(downArrowImage, screenWidth - 15, screenHeight - 30, 0);
        }
        graphics.setColor(255, 255, 255);
        // Rows are the font height plus 2 apart; the loop stops at maxLines or at the end of the
        // text.
        for (int row = 0; row < maxLines && row + scrollIndex < lines.length; row++) {
            graphics.drawString(lines[row + scrollIndex], 5, startY + row * (GameScreen.font.getHeight() + lineGap), 0);
        }
        return scrollIndex;
    }

    public void releaseMenuImages() {
        // Called at the start of every game frame, so menu images and wrapped help text are loaded
        // again when the menu returns.
        helpLines = null;
        downArrowImage = null;
        upArrowImage = null;
        imgLogo = null;
        helpImage = null;
        menuImage = null;
        menuCursor = null;
    }

    private void drawMenuCursor(Graphics g) {
        graphics.setFont(font);
        graphics.setColor(100, 0, 0);
        // Only values 0–4 draw; the frame equals menuIndex. Any other value draws nothing.
        switch (menuIndex) {
            case 0:
                menuCursor.frame = 0;
                menuCursor.x = ((screenWidth - 56) / 2) - 2;
                menuCursor.y = 167;
                menuCursor.draw(graphics);
                break;
            case 1:
                menuCursor.frame = 1;
                menuCursor.x = ((screenWidth - 56) / 2) - 2;
                menuCursor.y = 167;
                menuCursor.draw(graphics);
                break;
            case 2:
                menuCursor.frame = 2;
                menuCursor.x = ((screenWidth - 56) / 2) - 2;
                menuCursor.y = 167;
                menuCursor.draw(graphics);
                break;
            case 3:
                menuCursor.frame = 3;
                menuCursor.x = ((screenWidth - 56) / 2) - 2;
                menuCursor.y = 167;
                menuCursor.draw(graphics);
                break;
            case 4:
                menuCursor.frame = 4;
                menuCursor.x = ((screenWidth - 56) / 2) - 2;
                menuCursor.y = 167;
                menuCursor.draw(graphics);
                break;
            default:
                break;
        }
    }

    // Covers the screen outside the opening curtain with black.
    private void drawSideCurtains() {
        // A black band of leftCurtainWidth covers the left edge. The right band runs from the
        // centre plus curtainOpening to the edge. For example, a width of 176 with an opening of
        // 30 fills from x=118 with width 58. At half the width the right side is fully open.
        if (leftCurtainWidth != 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, leftCurtainWidth, screenHeight);
        }
        if (curtainOpening < screenWidth / 2) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(screenWidth / 2 + curtainOpening, 0, screenWidth / 2 - curtainOpening, screenHeight);
        }
    }

    private void drawTopBottomCurtain() {
        graphics.setColor(0, 0, 0);
        if (topCurtainHeight != 0) {
            graphics.fillRect(0, 0, screenWidth, topCurtainHeight);
        }
        if (bottomCurtainOffset < 104) {
            // The band starts at 104 + bottomCurtainOffset and always ends at y=208. For example,
            // bottomCurtainOffset 40 gives y=144 with height 64.
            graphics.fillRect(0, 104 + bottomCurtainOffset, screenWidth, 104 - bottomCurtainOffset);
        }
    }

    // Moves the bomb sweep across the screen and lets it hit everything in its path.
    private void updateBomb() {
        // The sweep is created only while bombsLeft is above zero. It is placed one image width
        // left of the screen so it slides in, and it moves 20 pixels per frame.
        if (bombing) {
            if (bombImage == null) {
                bombImage = loadImage("piclei");
            }
            try {
                if (bomb == null && bombsLeft > 0) {
                    // The sweep image is loaded once and kept; only the sprite is recreated for
                    // each pass.
                    bomb = new Sprite(bombImage, 1);
                    bomb.x = -bombImage.getWidth();
                    bomb.y = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bombsLeft > 0 && bomb != null) {
                bomb.speedX = 20;
                bomb.update();
                bomb.draw(graphics);
                if (enemyBullets != null) {
                    for (int i = 0; i < enemyBullets.length; i++) {
                        if (bomb.collidesWith(enemyBullets[i]) && enemyBullets[i].active) {
                            drawBlastOnSprite(enemyBullets, i);
                            enemyBullets[i].active = false;
                        }
                    }
                }
                if (missiles != null) {
                    for (int i = 0; i < missiles.length; i++) {
                        if (missiles[i].active && bomb.collidesWith(missiles[i])) {
                            drawBlastOnMissile(i);
                            // A missile is moved 50 pixels below the screen instead of being
                            // deactivated.
                            missiles[i].y = screenHeight + 50;
                        }
                    }
                }
                if (alienShots != null) {
                    for (int i = 0; i < alienShots.length; i++) {
                        if (alienShots[i].active && bomb.collidesWith(alienShots[i])) {
                            drawBlastOnSprite(alienShots, i);
                            alienShots[i].active = false;
                        }
                    }
                }
                if (aliens != null) {
                    for (int i = 0; i < aliens.length; i++) {
                        if (aliens[i].active && bomb.collidesWith(aliens[i])) {
                            // Hitting an alien clears the group and returns at once, so dragon
                            // balls and boss bullets are not tested and the sweep's end test is
                            // skipped on that tick.
                            drawBlastOnSprite(aliens, i);
                            aliens[i].active = false;
                            aliens = null;
                            return;
                        }
                    }
                }
                if (dragonBalls != null) {
                    for (int i = 0; i < dragonBalls.length; i++) {
                        if (dragonBalls[i].active && bomb.collidesWith(dragonBalls[i])) {
                            drawBlastOnSprite(dragonBalls, i);
                            dragonBalls[i].active = false;
                        }
                    }
                }
                if (boss != null && bossBullets != null) {
                    for (int i = 0; i < bossBullets.length; i++) {
                        // Only hitFlag-0 sprites are hit here. They are set to state 2 and moved 20
                        // pixels below the screen.
                        if (bossBullets[i].active && bossBullets[i].hitFlag == 0 && bomb.collidesWith(bossBullets[i])) {
                            drawBlastOnBossBullet(i);
                            bossBullets[i].state = 2;
                            bossBullets[i].y = screenHeight + 20;
                        }
                    }
                }
                // A charge is spent only when the sweep has fully crossed the right edge, not when
                // it is dropped.
                if (bomb.x >= screenWidth + 2) {
                    bombing = false;
                    bomb = null;
                    bombsLeft--;
                }
            }
        }
    }

    private void clearEffect(int i) {
    }

    private void drawBlastOnMissile(int i) {
        if (blast.frame != -1) {
            if (blast.hits < 2) {
                blast.frame = blast.frame + 1;
                blast.hits++;
            } else if (blast.frame == 0) {
                blast.frame = 2;
            } else {
                blast.frame = blast.frame - 1;
            }
            // Centres the effect on the missile using frame widths and heights from frames. For
            // example, a missile at x=50 with width 20 and an effect of width 10 gives x=55.
            blast.x = missiles[i].x + (missiles[i].frames[missiles[i].frame][2] / 2) - (blast.frames[blast.frame][2] / 2);
            blast.y = missiles[i].y + (missiles[i].frames[missiles[i].frame][3] / 2) - (blast.frames[blast.frame][3] / 2);
            blast.draw(graphics);
        }
    }

    private void drawBlastOnBossBullet(int i) {
        if (blast.frame != -1) {
            if (blast.hits < 2) {
                blast.frame = blast.frame + 1;
                blast.hits++;
            } else if (blast.frame == 0) {
                blast.frame = 2;
            } else {
                blast.frame = blast.frame - 1;
            }
            // Same centring as drawBlastOnMissile, but over a bossBullets entry.
            blast.x = bossBullets[i].x + (bossBullets[i].frames[bossBullets[i].frame][2] / 2) - (blast.frames[blast.frame][2] / 2);
            blast.y = bossBullets[i].y + (bossBullets[i].frames[bossBullets[i].frame][3] / 2) - (blast.frames[blast.frame][3] / 2);
            blast.draw(graphics);
        }
    }

    private void renderFrame(Graphics g) {
        releaseMenuImages();
        if (!paused) {
            playTicks++;
        }
        // While unpaused, ticks 1–10 show the level card and ticks 11–19 show the start image. The
        // game runs from tick 20 on. paused freezes the timer and skips all updates.
        if (playTicks <= 10) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (levelCardImage == null) {
                levelCardImage = loadImage("gameLevel");
            }
            graphics.setFont(font);
            graphics.setColor(255, 255, 255);
            if (levelCardImage != null) {
                graphics.drawImage(levelCardImage, (screenWidth - levelCardImage.getWidth()) / 2, (screenHeight - levelCardImage.getHeight()) / 2, 0);
                graphics.drawString(String.valueOf(level), (screenWidth - font.stringWidth("1")) / 2, (screenHeight - levelCardImage.getHeight()) / 2 + 3, 0);
            }
        } else if (playTicks > 10 && playTicks < 20) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (levelCardImage != null) {
                levelCardImage = null;
            }
            if (startImage == null) {
                startImage = loadImage("startImg");
            }
            if (startImage != null) {
                graphics.drawImage(startImage, (screenWidth - startImage.getWidth()) / 2, (screenHeight - startImage.getHeight()) / 2, 0);
            }
        }
        if (!paused && !gameOver && playTicks >= 20) {
            if (startImage != null) {
                startImage = null;
            }
            if (!gameOver) {
                if (!levelCleared) {
                }
            }
            // Order within a frame: background first, spawns before their updates so a new enemy
            // bullet or dragon ball moves on the frame it appears, collisions after the movement,
            // the HUD over the sprites, and the stage and win sequences last so their overlays sit
            // on top.
            drawBackground();
            spawnBullets();
            spawnEnemyShots();
            updateBullets();
            updateDragon();
            spawnDragonBalls();
            updateDragonBalls();
            updatePlayer();
            updateWalkers();
            spawnMissiles();
            updateMissiles();
            updateBomb();
            updateAliens();
            updatePlayerShots();
            updateWaves();
            updateRespawn();
            updateSummon();
            spawnSummonBalls();
            updateBoss();
            fireBossBullets();
            updateBossBullets();
            checkCollisions();
            checkEnemyCollisions();
            updateItems();
            drawStatusBars();
            drawHud();
            drawScore();
            updateStage();
            checkGameWon();
        }
        if (!paused) {
            // The game-over sequence runs outside the play block, which gameOver shuts, so it
            // keeps advancing after the last life.
            updateGameOver();
        }
        if (paused) {
            drawQuitMenu();
        }
    }

    // Loads the top three scores, inserts the current score and saves them back.
    private void recordScore() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("winner1", true);
            // A new store gets three zero records, numbered 1 to 3, and the in-memory topScores is
            // used as it stands.
            if (store.getNumRecords() == 0) {
                for (int i = 0; i < 3; i++) {
                    store.addRecord(intToBytes(0), 0, 4);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    topScores[i] = bytesToInt(store.getRecord(i + 1));
                }
            }
            // A higher score pushes the lower entries down: with 500, 300, 100 stored, 400 gives
            // 500, 400, 300. A tie does not enter, since each test is strict.
            if (topScores[0] < score) {
                topScores[2] = topScores[1];
                topScores[1] = topScores[0];
                topScores[0] = score;
            } else if (topScores[1] < score) {
                topScores[2] = topScores[1];
                topScores[1] = score;
            } else if (topScores[2] < score) {
                topScores[2] = score;
            }
            for (int i = 0; i < 3; i++) {
                store.setRecord(i + 1, intToBytes(topScores[i]), 0, 4);
            }
        } catch (Exception e) {
            System.out.println("get winner");
        } finally {
            // opened once per call, so closed once per call, on success and on error
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public int bytesToInt(byte[] bytes) {
        int i = 0;
        if (bytes.length != 4) {
            return 0;
        }
        // Reads the four bytes as a big-endian int, the layout intToBytes writes; any other length
        // gives 0.
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes, 0, bytes.length));
        try {
            i = dataInputStream.readInt();
        } catch (Exception e) {
            System.out.println("int转换成byte[]出错！");
        }
        return i;
    }

    public byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // Writes four bytes, high byte first.
            dataOutputStream.writeInt(value);
            bytes = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            System.out.println("int转换成byte[]出错！");
        }
        return bytes;
    }

    private void drawScoreBoard() {
        graphics.setColor(0, 0, 0);
        // Unlike drawWinnerBoard this clears the screen and shows topScores as held in memory,
        // which recordScore refreshed a few ticks earlier.
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        Font defaultFont = Font.getDefaultFont();
        graphics.setColor(255, 255, 255);
        graphics.drawString("积分排行榜", screenWidth / 2 - defaultFont.stringWidth("积分排行榜") / 2, screenHeight / 2 - 3 * defaultFont.getHeight(), 0);
        graphics.drawString("(1)    " + String.valueOf(topScores[0]) + " 分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(topScores[0]) + "  分") / 2, screenHeight / 2 - defaultFont.getHeight(), 0);
        graphics.drawString("(2)    " + String.valueOf(topScores[1]) + " 分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(topScores[0]) + "  分") / 2, screenHeight / 2, 0);
        graphics.drawString("(3)    " + String.valueOf(topScores[2]) + " 分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(topScores[0]) + "  分") / 2, screenHeight / 2 + defaultFont.getHeight(), 0);
    }

    private void loadScores() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("winner1", true);
            if (store.getNumRecords() == 0) {
                for (int i = 0; i < 3; i++) {
                    store.addRecord(intToBytes(0), 0, 4);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    topScores[i] = bytesToInt(store.getRecord(i + 1));
                }
            }
        } catch (Exception e) {
            System.out.println("get winner-paihang");
        } finally {
            // opened once per call, so closed once per call, on success and on error
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

    }

    private void drawMessageBar(String str, String str2) {
        graphics.setFont(font);
        graphics.setColor(187, 171, 93);
        // A 3 px strip at y 84 over a panel filling the rest of the screen, with two text lines at
        // y 90 and 105.
        graphics.fillRect(0, 84, screenWidth, 3);
        graphics.setColor(103, 102, 100);
        graphics.fillRect(0, 87, screenWidth, screenHeight - 87);
        graphics.setColor(255, 255, 255);
        graphics.drawString(str, 2, 90, 0);
        graphics.drawString(str2, 2, 105, 0);
    }

    // Splits text into lines at newlines and wherever the line would exceed the given width.
    public String[] splitText(String text, int width, Font font) {
        Vector lineList = new Vector();
        int length = text.length();
        int end = 0;
        int lineCount = 0;
        while (true) {
            boolean newline = false;
            int lineWidth = 0;
            int start = end;
            // Characters are measured one at a time; the one that pushes the width past the limit
            // is not consumed and starts the next line. With a limit of 10 and 4 px characters,
            // abcd gives ab and cd.
            while (end < length) {
                if (text.charAt(end) == '\n') {
                    end++;
                    newline = true;
                    break;
                }
                lineWidth += font.stringWidth("" + text.charAt(end));
                if (lineWidth > width) {
                    break;
                }
                end++;
            }
            lineCount++;
            if (newline) {
                // end already points past the newline, so end - 1 drops it from the stored line.
                lineList.addElement(text.substring(start, end - 1));
            } else {
                lineList.addElement(text.substring(start, end));
            }
            // A final newline ends the text without an extra empty line, and empty text gives one
            // empty line.
            if (end >= length) {
                String[] lines = new String[lineCount];
                lineList.copyInto(lines);
                return lines;
            }
        }
    }

}
