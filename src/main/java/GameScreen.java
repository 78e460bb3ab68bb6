import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * This is a full-screen canvas that runs its own thread and draws into backBuffer through
 * graphics.
 */
public class GameScreen extends FullCanvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    private static int keyLeft;
    private static int keyRight;
    private static int keyUp;
    private static int keyDown;
    private static int keyDown2;
    private static int frameCounter2;
    private static int keyCheat;
    /**
     * state takes these values; initGame starts it at STATE_INIT.
     */
    private static final byte STATE_INIT = 0;
    private static final byte STATE_MENU = 1;
    private static final byte STATE_PLAY = 2;
    private static final byte STATE_PAUSE = 3;
    private static final byte STATE_OVER = 4;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int fontHeight = font.getHeight();
    private int fontOffset = 0;
    public static final int KEY_NONE = 0;
    public static final int KEY_ALT = 1;
    public static int frameCounter = 0;
    private Image flashImage;
    private Image imgTitle;
    private Image imgLogo;
    private Image imgHud;
    private Image helpImage;
    private Image backgroundImage;
    private Image imgCursor;
    private Thread gameThread;
    private boolean running;
    private String[] helpLines;
    private byte state;
    private int phase;
    private int counter;
    private int helpScrollOffset;
    private boolean canDraw = false;
    private boolean cheatActive = false;
    public Graphics graphics;
    private Image backBuffer;
    private Image background;
    private Image imgButton;
    private Sprite cursorSprite;
    private Image bulletImage2;
    private int difficulty = 1;
    private Image explosionImage;
    private Image imgEnemyShot;
    private int score = 0;
    private int centerX;
    private int offsetY;
    private Image imgWing;
    private Image imgWingAlt;
    private int lives = 5;
    private boolean fireHeld = false;
    private boolean gameOver = false;
    private boolean gameComplete = false;
    private int explosionTimer = 0;
    private Image gameOverImage;
    private Image imgRock;
    private int deathTimer = 0;
    private Image imgPower;
    private Sprite bossSprite;
    private boolean bossDefeated = false;
    private int wave = 1;
    private Image enemyImage;
    private Image cloudImage2;
    private boolean autoFire = false;
    private int bombCount2 = 2;
    private Sprite bomb;
    private Image imgWave;
    private MidiPlayer bgm;
    private MidiPlayer menuAudio;
    private Sprite[] enemies;
    private Image imgGround;
    private String[] menuLabels = {"继      续", "退      出"};
    public static boolean musicEnabled = true;
    private Image hitEffect;
    private Sprite player;
    private Image bulletImage;
    private Image ball2Image;
    private Image ball3Image;
    private Image altImage;
    private Image bossImage2;
    private Sprite[] enemies2;
    private Image ballImage;
    private Sprite[] bombs;
    private Sprite[] arrows;
    private Image bossImage;
    private Sprite[] enemyShots;
    private Sprite[] ball3Sprites;
    private Sprite[] bulletSprites;
    private Sprite[] fragments;
    private Image gateImage;
    private int bulletCount = 0;
    private Sprite[] enemyFormation;
    private int[][] offsetTable;
    private Sprite[] debris;
    private Sprite boss;
    private Sprite[] ballSprites;
    private int[][] bossBulletOffsets;
    private Image bossExplosionImage;
    private int[][] offsetsB;
    private int[][] offsets;
    private Image imgArrow;
    private Sprite[] effectSprites;
    private Image coinImage;
    private Image imgRing;
    private Image imgStar;
    private Image imgHeart;
    private Sprite pickup;
    private Sprite[] pickups;
    private boolean bossSpawned;
    private Image blastImage;
    private Image bodyImage;
    private Image arrowImage;
    private Sprite[] sparks;
    private Image bossImage3;
    private Sprite bossExplosion;
    private int bossWon = 0;
    private boolean bossDying = false;
    private int bonusCount = 0;
    private Image imgCrate;
    private Sprite target;
    private boolean canControl;
    private int bombCount;
    private MidiPlayer introAudio;
    private int idleTicks = 0;
    private int[] spawnFlags;
    private Image bossImage22;
    private Sprite[] aliens;
    private Sprite[] ballPool;
    private Image ballImage2;
    private Sprite[] balls;
    private Image panelImage;
    private Sprite bossRef;
    private Image cloudImage;
    private Sprite[] ball2Sprites;
    private int shotIndex = 0;
    int stepCount = 0;
    int hitCount = 0;
    int aliveCount = 0;
    int charOffset = 0;
    private int animCounter = 0;
    private Image bossPortrait;
    private int blinkCounter;
    private int difficulty2 = 1;
    int moveCounter = 0;
    int speedLevel = 2;
    int moveTick = 0;
    int cameraX;
    int cameraY;
    private Image overlayImage;

    //============================= 初始化 =============================//
    public GameScreen() {
        // These size and key-code values apply unless detectDevice overwrites them.
        try {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = -1;
            keyRight = -2;
            keyUp = -3;
            keyDown = -4;
            keyDown2 = -5;
            // frameCounter2 and keyCheat hold key codes, like the fields above them.
            frameCounter2 = -6;
            keyCheat = -7;
            // The back buffer is sized from the values just set. A later change to screenWidth or
            // screenHeight does not resize it.
            backBuffer = Image.createImage(screenWidth, screenHeight);
            graphics = backBuffer.getGraphics();
            spawnFlags = new int[3];
            spawnFlags[0] = 0;
            spawnFlags[1] = 0;
            spawnFlags[2] = 0;
            initGame();
        } catch (Exception e) {
            // If any step fails, initGame is skipped and no game thread is started.
            e.printStackTrace();
        }
    }

    private void initGame() {
        state = 0;
        phase = 0;
        counter = 0;
        helpScrollOffset = 0;
        // Fields are reset before the thread starts, so its first pass sees the reset values.
        resetState();
        startThread();
    }

    /**
     * Both players are stopped and dropped whenever the canvas is hidden, so they must be created
     * again before they can play. The cheatActive flag set here is cleared again by resetState.
     */
    protected void hideNotify() {
        if (menuAudio != null) {
            menuAudio.stop();
            menuAudio = null;
        }
        if (introAudio != null) {
            introAudio.stop();
            introAudio = null;
        }
        this.cheatActive = true;
    }

    protected void showNotify() {
    }

    // Screen size and key codes per handset, chosen by the "SettingName" application property.
    private void detectDevice() {
        String s = "";
        // The SettingName property must be present. If it is absent, getAppProperty returns null
        // and the equals call throws.
        String getAppProperty = ((MIDlet) TheMIDlet.instance).getAppProperty("SettingName");
        // An unmatched setting name changes nothing, and the constructor's defaults remain.
        if (getAppProperty.equals("MotoV600")) {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            keyDown2 = getKeyCode(Canvas.FIRE);
            // frameCounter2 and keyCheat hold key codes in every branch. The two Motorola settings
            // use the same numbers with opposite signs.
            frameCounter2 = 22;
            keyCheat = 21;
        } else if (getAppProperty.equals("MotoE398")) {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            keyDown2 = getKeyCode(Canvas.FIRE);
            frameCounter2 = -22;
            keyCheat = -21;
        } else if (getAppProperty.equals("K700")) {
            screenWidth = 176;
            // Only this setting takes its height from the canvas; the others use a fixed 208.
            screenHeight = getHeight();
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            keyDown2 = getKeyCode(Canvas.FIRE);
            frameCounter2 = -6;
            keyCheat = -7;
        } else if (getAppProperty.equals("PanasonicX800")) {
            screenWidth = 176;
            screenHeight = 208;
            keyLeft = getKeyCode(Canvas.UP);
            keyRight = getKeyCode(Canvas.DOWN);
            keyUp = getKeyCode(Canvas.LEFT);
            keyDown = getKeyCode(Canvas.RIGHT);
            keyDown2 = -5;
            frameCounter2 = -6;
            keyCheat = -7;
        }
    }

    private void resetState() {
        musicEnabled = true;
        running = false;
        phase = 0;
        idleTicks = 0;
        difficulty = 1;
        bombCount2 = 2;
        wave = 1;
        // cameraX starts at mid-width: 176 / 2 = 88.
        centerX = screenHeight / 2;
        offsetY = 0;
        cameraX = screenWidth / 2;
        cameraY = 0;
        score = 0;
        canControl = true;
        cheatActive = false;
        frameCounter = 0;
    }

    public void startThread() {
        // Only one game thread is ever started from here; later calls do nothing while gameThread
        // is set.
        if (null == gameThread) {
            (this.gameThread = new Thread(this)).start();
        }
    }

    private void chooseRandomPattern() {
        try {
            // Math.abs(Integer.MIN_VALUE) is still negative, so the remainder can be -2. That
            // matches no case, and nothing is built on that call. Each call also seeds a fresh
            // Random.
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
        // This does nothing while ballSprites exists or there is no boss, so an earlier volley's
        // sprites are never overwritten here.
        if (ballSprites != null || boss == null) {
            return;
        }
        // Each table is filled only while bossBulletOffsets is null. The first pattern chosen
        // therefore stays in use, whatever n later calls pass, until the field is set back to
        // null. Each row is an (x, y) pair.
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
            // Pattern 3 reads player.x, so player must be set. When the boss is level with or
            // right of the player, the half ring with x <= 0 is used; otherwise the rightward half
            // is used.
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
        // ballSprites gets one sprite per table row, so indexes into the two stay aligned (7 rows
        // give 7 sprites). If the table is still null, reading its length throws, the exception is
        // silently dropped and ballSprites stays null. A difficulty outside 1..3 also leaves it
        // null.
        try {
            if (difficulty == 1) {
                ballSprites = new Sprite[bossBulletOffsets.length];
                for (int i = 0; i < ballSprites.length; ++i) {
                    ballSprites[i] = new Sprite(ballImage, 2);
                    ballSprites[i].frame = 1;
                    ballSprites[i].active = false;
                }
            } else if (difficulty == 2) {
                ballSprites = new Sprite[bossBulletOffsets.length];
                for (int j = 0; j < ballSprites.length; ++j) {
                    ballSprites[j] = new Sprite(ballImage, 4);
                    ballSprites[j].frame = 0;
                    ballSprites[j].active = false;
                }
            } else if (difficulty == 3) {
                ballSprites = new Sprite[bossBulletOffsets.length];
                for (int k = 0; k < ballSprites.length; ++k) {
                    ballSprites[k] = new Sprite(ballImage, 2);
                    ballSprites[k].frame = 0;
                    ballSprites[k].active = false;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void chooseRandomOffsets() {
        try {
            // As in chooseRandomPattern, a nextInt of Integer.MIN_VALUE gives a remainder of -3,
            // which matches no case, so that call builds nothing.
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
        // Unlike buildRingSprites, there is no check that ballSprites is null. Each call with
        // difficulty 1..3 replaces it with fresh, inactive sprites.
        if (bossBulletOffsets == null && n == 0) {
            // Every x in patterns 0, 3 and 4 is negative; only the y values spread them apart.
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
            // Pattern 2 reads boss.x and player.x without a null check. A NullPointerException
            // here is caught by chooseRandomOffsets, which prints it.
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
            if (difficulty == 1) {
                ballSprites = new Sprite[bossBulletOffsets.length];
                for (int i = 0; i < ballSprites.length; ++i) {
                    ballSprites[i] = new Sprite(ballImage, 2);
                    ballSprites[i].frame = 1;
                    ballSprites[i].active = false;
                }
            } else if (difficulty == 2) {
                ballSprites = new Sprite[bossBulletOffsets.length];
                for (int j = 0; j < ballSprites.length; ++j) {
                    ballSprites[j] = new Sprite(ballImage, 4);
                    ballSprites[j].frame = 0;
                    ballSprites[j].active = false;
                }
            } else if (difficulty == 3) {
                ballSprites = new Sprite[bossBulletOffsets.length];
                for (int k = 0; k < ballSprites.length; ++k) {
                    ballSprites[k] = new Sprite(ballImage, 2);
                    ballSprites[k].frame = 0;
                    ballSprites[k].active = false;
                }
            }
        } catch (Exception ex) {
        }
    }

    private void loadPlayerAssets() {
        try {
            if (difficulty == 1) {
                // Images load only once. Whichever difficulty first loads bossImage3 fixes its
                // picture, so a later difficulty change keeps the earlier image.
                if (bossImage3 == null) {
                    bossImage3 = loadImage("ship");
                }
                if (bossImage22 == null) {
                    bossImage22 = loadImage("ball3");
                }
                if (aliens == null) {
                    aliens = new Sprite[1];
                    aliens[0] = new Sprite(bossImage3, 1);
                    // The sprite starts 20 px past the right edge (x = 196 at width 176), at y
                    // 160, with velocity -2.
                    aliens[0].x = GameScreen.screenWidth + 20;
                    aliens[0].y = 160;
                    aliens[0].velocity = -2;
                }
            } else if (difficulty == 2) {
                if (bossImage3 == null) {
                    bossImage3 = loadImage("tank");
                }
                if (bossImage22 == null) {
                    bossImage22 = loadImage("ball3");
                }
                if (aliens == null) {
                    aliens = new Sprite[1];
                    aliens[0] = new Sprite(bossImage3, 5);
                    aliens[0].x = GameScreen.screenWidth + 20;
                    aliens[0].y = 160;
                    aliens[0].velocity = -2;
                    aliens[0].frame = 0;
                }
            }
            // Difficulty 2 rebuilds the pool on every call, discarding any existing balls.
            // Difficulty 1 builds it only once, and other difficulties build none. bossImage22
            // must already be loaded.
            if ((ballPool == null && difficulty == 1) || difficulty == 2) {
                ballPool = new Sprite[6];
                for (int i = 0; i < ballPool.length; ++i) {
                    ballPool[i] = new Sprite(bossImage22, 4);
                    ballPool[i].kind = 3;
                    ballPool[i].active = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEnemyAssets() {
        try {
            if (gateImage == null) {
                gateImage = loadImage("enemy9");
            }
            if (ballImage == null) {
                ballImage = loadImage("ball1");
            }
            if (enemyFormation == null) {
                (enemyFormation = new Sprite[1])[0] = new Sprite(gateImage, 2);
                enemyFormation[0].x = -20;
                // The formation starts twelve sprite heights above the top, e.g. -12 * 16 = -192
                // for a 16 px tall image.
                enemyFormation[0].y = -12 * gateImage.getHeight();
                enemyFormation[0].mode = 3;
            }
            if (debris == null) {
                // offsetTable must be set before this call. If it is null, reading its length
                // throws, the exception is printed, and debris stays null, so a later call tries
                // again.
                debris = new Sprite[offsetTable.length];
                for (int i = 0; i < debris.length; ++i) {
                    (debris[i] = new Sprite(ballImage, 2)).active = false;
                    debris[i].frame = 0;
                    // centre each piece on the formation sprite's current frame
                    debris[i].x = enemyFormation[0].x + enemyFormation[0].frames[enemyFormation[0].frame][2] / 2 - debris[i].frames[debris[i].frame][2] / 2;
                    debris[i].y = enemyFormation[0].y + enemyFormation[0].frames[enemyFormation[0].frame][3] / 2 - debris[i].frames[debris[i].frame][3] / 2;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
