import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {
    public static int screenWidth;
    public static int screenHeight;
    private static int staticCounter;
    private static int staticMode;
    private static int staticIndex;
    private static final Font font = Font.getFont(0, 0, 8);
    private int fontOffset = 0;
    private Image imgLogo;
    private Image helpImage;
    private Image backgroundImage;
    private Image imgCursor;
    private Thread gameThread;
    private boolean running;
    private String[] helpLines;
    private byte state;
    private int phase;
    private int subState;
    private int helpScrollOffset;
    private boolean cheatActive = false;
    public Graphics graphics;
    private Image backBuffer;
    private Image imgButton;
    private Sprite cursorSprite;
    private Image bulletImage2;
    private int level = 1;
    private Image explosionImage;
    private int score = 0;
    private int topCurtainHeight;
    private int offsetY;
    private boolean fireHeld = false;
    private boolean gameOver = false;
    private boolean pendingFlag = false;
    private Image gameOverImage;
    private Image imgRock;
    private Image imgPower;
    private Sprite bossSprite;
    private boolean bossDefeated = false;
    private Image enemyImage;
    private Image cloudImage2;
    private boolean summonActive = false;
    private int bombCount2 = 2;
    private Sprite summonSprite;
    private Sprite[] enemies2;
    private Sprite[] bombs;
    private Image bossImage;
    private Sprite[] extraSprites;
    private Sprite[] enemyFormation;
    private int[][] offsetTable;
    private Sprite[] debris;
    private Sprite boss;
    private Sprite[] ball2Sprites;
    private Image blastImage;
    private Image arrowImage;
    private Sprite target;
    private int bombCount;
    private int introTimer = 0;
    private int[] spawnFlags;
    private Sprite[] aliens;
    private Sprite[] ballPool;
    private Sprite[] balls;
    private Sprite[] ballSprites;
    int charOffset = 0;
    private int tickCount = 0;
    int curtainLeftWidth;
    int curtainOpening;
    private Image startImage;

    private void drawSoundMenu(Graphics g) {
        graphics.setColor(1, 1, 1);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(font);
        graphics.setColor(100, 100, 255);
        graphics.drawString("声音设置", screenWidth / 2 - font.stringWidth("帮助信息") / 2, 8, 0);
        graphics.drawString("____________", screenWidth / 2 - font.stringWidth("____________") / 2,  13, 0);
        if (MidiPlayer.soundOn) {
            graphics.setColor(255, 255, 255);
            graphics.drawString("打开声音",  (screenWidth - font.stringWidth("打开声音")) / 2, screenHeight / 2 - 15, 0);
            // The asterisk marks the current setting, which is drawn white while the other is
            // grey. Both labels use the width of the first label, so they share a left edge.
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
            // The text is wrapped once and cached. releaseImages2 clears it, so it is rebuilt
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
                // Wrapping 18 pixels narrower keeps text clear of the scroll arrows drawn at
                // screenWidth - 15.
                helpLines = splitText(tmpText, screenWidth - 18, font);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        graphics.setFont(font);
        graphics.setColor(100, 100, 255);
        graphics.drawString("帮助信息",  (screenWidth / 2 - font.stringWidth("帮助信息") / 2), 8, 0);
        graphics.drawString("____________", screenWidth / 2 - font.stringWidth("____________") / 2, 13, 0);
        // The returned offset is stored so the key handling continues from a clamped value.
        helpScrollOffset = drawScrollingText(helpLines, 30, 9, helpScrollOffset, font, true);
    }

    private void drawWinnerBoard(Graphics g) {
        // Opens and reads the record store on every call, since this runs for each repaint.
        loadScores();
        Font defaultFont = Font.getDefaultFont();
        graphics.setColor(255, 255, 255);
        graphics.drawString("积 分 排 行 榜", screenWidth / 2 - defaultFont.stringWidth("积 分 排 行 榜") / 2,  screenHeight / 2 - 3 * defaultFont.getHeight(), 0);
        graphics.drawString("(1)    " + String.valueOf(spawnFlags[0]) + "  分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(spawnFlags[0]) + "  分") / 2,  screenHeight / 2 - defaultFont.getHeight(), 0);
        // Every row is placed using the width of row 1, so the rows share a left edge.
        graphics.drawString("(2)    " + String.valueOf(spawnFlags[1]) + "  分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(spawnFlags[0]) + "  分") / 2, screenHeight / 2, 0);
        graphics.drawString("(3)    " + String.valueOf(spawnFlags[2]) + "  分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(spawnFlags[0]) + "  分") / 2, screenHeight / 2 + defaultFont.getHeight(), 0);
    }

    /**
     * Clamps the offset so it is never below 0 and so the last five lines are the furthest it
     * scrolls; the upper clamp runs second and wins. The up arrow shows only when the offset is
     * above 0, and the down arrow only when it is below that limit. The clamped offset is returned
     * so the caller stores a valid value.
     */
    private int drawScrollingText(String[] lines, int startY, int maxLines, int offset, Font font, boolean showArrows) {
        int scrollIndex = offset;
        int lineGap = 2;
        graphics.setFont(font);
        if (scrollIndex <= 0) {
            scrollIndex = 0;
        } else if (showArrows) {
            if (imgCursor == null) {
                imgCursor = loadImage("up");
            }
            graphics.drawImage(imgCursor, screenWidth - 15, 40, 0);
        }
        if (scrollIndex >= lines.length - 1 - 4) {
            scrollIndex = lines.length - 1 - 4;
        } else if (showArrows) {
            if (backgroundImage == null) {
                backgroundImage = loadImage("down");
            }
            graphics.drawImage(backgroundImage, screenWidth - 15, screenHeight - 30, 0);
        }
        graphics.setColor(255, 255, 255);
        for (int row = 0; row < maxLines && row + scrollIndex < lines.length; row++) {
            // Row pitch is the class font height plus a 2-pixel gap, whatever font was passed in.
            graphics.drawString(lines[row + scrollIndex], 5, startY + row * (GameScreen.font.getHeight() + lineGap), 0);
        }
        return scrollIndex;
    }

    public void releaseImages2() {
        helpLines = null;
        backgroundImage = null;
        imgCursor = null;
        imgLogo = null;
        helpImage = null;
        imgButton = null;
        target = null;
    }

    private void drawSpriteState(Graphics g) {
        graphics.setFont(font);
        graphics.setColor(100, 0, 0);
        // Only values 0–4 draw; the frame equals fontOffset. Any other value draws nothing.
        switch (fontOffset) {
            case 0:
                target.frame = 0;
                // Centres a 56-pixel-wide area, shifted 2 pixels left.
                target.x = ((screenWidth - 56) / 2) - 2;
                target.y = 167;
                target.paint(graphics);
                break;
            case 1:
                target.frame = 1;
                target.x = ((screenWidth - 56) / 2) - 2;
                target.y = 167;
                target.paint(graphics);
                break;
            case 2:
                target.frame = 2;
                target.x = ((screenWidth - 56) / 2) - 2;
                target.y = 167;
                target.paint(graphics);
                break;
            case 3:
                target.frame = 3;
                target.x = ((screenWidth - 56) / 2) - 2;
                target.y = 167;
                target.paint(graphics);
                break;
            case 4:
                target.frame = 4;
                target.x = ((screenWidth - 56) / 2) - 2;
                target.y = 167;
                target.paint(graphics);
                break;
            default:
                break;
        }
    }

    // Covers the screen outside the opening curtain with black.
    private void drawLeftCurtain() {
        // A black band of curtainLeftWidth covers the left edge. The right band runs from the
        // centre plus curtainOpening to the edge. For example, a width of 176 with an opening of
        // 30 fills from x=118 with width 58. At half the width the right side is fully open.
        if (curtainLeftWidth != 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, curtainLeftWidth, screenHeight);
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
        if (offsetY < 104) {
            // The band starts at 104 + offsetY and always ends at y=208. For example, offsetY 40
            // gives y=144 with height 64.
            graphics.fillRect(0, 104 + offsetY, screenWidth, 104 - offsetY);
        }
    }

    // Moves the summoned beast across the screen and lets it hit everything in its path.
    private void updateCollisions() {
        // The beast is created only while bombCount2 is above zero. It is placed one image width
        // left of the screen so it slides in, and it moves 20 pixels per frame.
        if (summonActive) {
            if (cloudImage2 == null) {
                cloudImage2 = loadImage("piclei");
            }
            try {
                if (summonSprite == null && bombCount2 > 0) {
                    // The beast image is loaded once and kept; only the sprite is recreated for
                    // each pass.
                    summonSprite = new Sprite(cloudImage2, 1);
                    summonSprite.x = -cloudImage2.getWidth();
                    summonSprite.y = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bombCount2 > 0 && summonSprite != null) {
                summonSprite.speed = 20;
                summonSprite.update();
                summonSprite.paint(graphics);
                if (bombs != null) {
                    for (int i = 0; i < bombs.length; i++) {
                        if (summonSprite.collidesWith(bombs[i]) && bombs[i].active) {
                            moveCursorToSprite(bombs, i);
                            bombs[i].active = false;
                        }
                    }
                }
                if (debris != null) {
                    for (int i = 0; i < debris.length; i++) {
                        if (debris[i].active && summonSprite.collidesWith(debris[i])) {
                            drawAttachedWeapon(i);
                            // Debris is moved 50 pixels below the screen instead of being
                            // deactivated.
                            debris[i].y = screenHeight + 50;
                        }
                    }
                }
                if (ballPool != null) {
                    for (int i = 0; i < ballPool.length; i++) {
                        if (ballPool[i].active && summonSprite.collidesWith(ballPool[i])) {
                            moveCursorToSprite(ballPool, i);
                            ballPool[i].active = false;
                        }
                    }
                }
                if (aliens != null) {
                    for (int i = 0; i < aliens.length; i++) {
                        if (aliens[i].active && summonSprite.collidesWith(aliens[i])) {
                            moveCursorToSprite(aliens, i);
                            aliens[i].active = false;
                            // Hitting any alien drops the whole alien array and returns at once.
                            // That skips the remaining checks and the exit test for this frame.
                            aliens = null;
                            return;
                        }
                    }
                }
                if (balls != null) {
                    for (int i = 0; i < balls.length; i++) {
                        if (balls[i].active && summonSprite.collidesWith(balls[i])) {
                            moveCursorToSprite(balls, i);
                            balls[i].active = false;
                        }
                    }
                }
                if (boss != null && ball2Sprites != null) {
                    for (int i = 0; i < ball2Sprites.length; i++) {
                        // Only kind-0 sprites are hit here. They are set to state 2 and moved 20
                        // pixels below the screen.
                        if (ball2Sprites[i].active && ball2Sprites[i].kind == 0 && summonSprite.collidesWith(ball2Sprites[i])) {
                            drawAttachedWeaponY(i);
                            ball2Sprites[i].state = 2;
                            ball2Sprites[i].y = screenHeight + 20;
                        }
                    }
                }
                // A charge is spent only when the beast has fully crossed the right edge, not when
                // it is summoned.
                if (summonSprite.x >= screenWidth + 2) {
                    summonActive = false;
                    summonSprite = null;
                    bombCount2--;
                }
            }
        }
    }

    private void clearEffect(int i) {
    }

    /**
     * Advances the frame on the first two hits only. After that it steps down, wrapping from 0 to
     * 2, so it cycles 1, 0, 2, 1… A frame of -1 turns the effect off.
     */
    private void drawAttachedWeapon(int i) {
        if (bossSprite.frame != -1) {
            if (bossSprite.animCount < 2) {
                bossSprite.frame = bossSprite.frame + 1;
                bossSprite.animCount++;
            } else if (bossSprite.frame == 0) {
                bossSprite.frame = 2;
            } else {
                bossSprite.frame = bossSprite.frame - 1;
            }
            // Centres the effect on the debris using frame widths and heights from frameRects. For
            // example, debris at x=50 with width 20 and an effect of width 10 gives x=55.
            bossSprite.x = debris[i].x + (debris[i].frameRects[debris[i].frame][2] / 2) - (bossSprite.frameRects[bossSprite.frame][2] / 2);
            bossSprite.y = debris[i].y + (debris[i].frameRects[debris[i].frame][3] / 2) - (bossSprite.frameRects[bossSprite.frame][3] / 2);
            bossSprite.paint(graphics);
        }
    }

    private void drawAttachedWeaponY(int i) {
        if (bossSprite.frame != -1) {
            if (bossSprite.animCount < 2) {
                bossSprite.frame = bossSprite.frame + 1;
                bossSprite.animCount++;
            } else if (bossSprite.frame == 0) {
                bossSprite.frame = 2;
            } else {
                bossSprite.frame = bossSprite.frame - 1;
            }
            // Same centring as drawAttachedWeapon, but over a ball2Sprites entry.
            bossSprite.x = ball2Sprites[i].x + (ball2Sprites[i].frameRects[ball2Sprites[i].frame][2] / 2) - (bossSprite.frameRects[bossSprite.frame][2] / 2);
            bossSprite.y = ball2Sprites[i].y + (ball2Sprites[i].frameRects[ball2Sprites[i].frame][3] / 2) - (bossSprite.frameRects[bossSprite.frame][3] / 2);
            bossSprite.paint(graphics);
        }
    }

    private void renderFrame(Graphics g) {
        // Menu images and help text are dropped on every game frame, so the menus must reload them
        // lazily.
        releaseImages2();
        if (!cheatActive) {
            introTimer++;
        }
        // While unpaused, ticks 1–10 show the level card and ticks 11–19 show the start image. The
        // game runs from tick 20 on. cheatActive freezes the timer and skips all updates.
        if (introTimer <= 10) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (imgRock == null) {
                imgRock = loadImage("gameLevel");
            }
            graphics.setFont(font);
            graphics.setColor(255, 255, 255);
            if (imgRock != null) {
                graphics.drawImage(imgRock, (screenWidth - imgRock.getWidth()) / 2, (screenHeight - imgRock.getHeight()) / 2, 0);
                graphics.drawString(String.valueOf(level), (screenWidth - font.stringWidth("1")) / 2, (screenHeight - imgRock.getHeight()) / 2 + 3, 0);
            }
        } else if (introTimer > 10 && introTimer < 20) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            if (imgRock != null) {
                imgRock = null;
            }
            if (startImage == null) {
                startImage = loadImage("startImg");
            }
            if (startImage != null) {
                graphics.drawImage(startImage, (screenWidth - startImage.getWidth()) / 2, (screenHeight - startImage.getHeight()) / 2, 0);
            }
        }
        if (!cheatActive && !fireHeld && introTimer >= 20) {
            if (startImage != null) {
                startImage = null;
            }
            if (!fireHeld) {
                if (!gameOver) {
                }
            }
            // These calls also paint, so their order is the draw order. Each one paints over the
            // ones before it, and the HUD and score come last.
            drawEnemies();
            spawnBullets();
            spawnEnemyShots();
            updateBullets();
            updateDragon();
            spawnBalls();
            updateSparks();
            updateSpriteLists();
            updateWalkers();
            updateTimers();
            updateMissiles();
            updateCollisions();
            updateAndDrawSprites();
            updateEffects();
            updateWaves();
            updateRespawn();
            updateSummon();
            spawnSummonBalls();
            updateAutoFire();
            fireBossBullets();
            updateBossBullets();
            checkCollisions();
            checkEnemyCollisions();
            updateDebris();
            drawStatusBars();
            drawHud();
            drawScore();
            updateLevelClear();
            updateStageIntro();
        }
        if (!cheatActive) {
            updateGameOver();
        }
        if (cheatActive) {
            drawQuitButton();
        }
    }

    // Loads the top three scores, inserts the current score and saves them back.
    private void loadWinnerRecords() {
        try {
            RecordStore store = RecordStore.openRecordStore("winner1", true);
            if (store.getNumRecords() == 0) {
                for (int i = 0; i < 3; i++) {
                    store.addRecord(intToBytes(0), 0, 4);
                }
            } else {
                for (int i2 = 0; i2 < 3; i2++) {
                    spawnFlags[i2] = bytesToInt(store.getRecord(i2 + 1));
                }
            }
            // A score only enters when it is strictly greater, so a tie never displaces an entry.
            // Lower entries shift down. For example, [500,300,100] with a score of 400 becomes
            // [500,400,300].
            if (spawnFlags[0] < score) {
                spawnFlags[2] = spawnFlags[1];
                spawnFlags[1] = spawnFlags[0];
                spawnFlags[0] = score;
            } else if (spawnFlags[1] < score) {
                spawnFlags[2] = spawnFlags[1];
                spawnFlags[1] = score;
            } else if (spawnFlags[2] < score) {
                spawnFlags[2] = score;
            }
            for (int i3 = 0; i3 < 3; i3++) {
                store.setRecord(i3 + 1, intToBytes(spawnFlags[i3]), 0, 4);
            }
        } catch (Exception e) {
            System.out.println("get winner");
        }
    }

    /**
     * Reads four bytes as a big-endian int, so {0,0,1,0} gives 256. Any other length gives 0.
     */
    public int bytesToInt(byte[] bArr) {
        int i = 0;
        if (bArr.length != 4) {
            return 0;
        }
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArr, 0, bArr.length));
        try {
            i = dataInputStream.readInt();
        } catch (Exception e) {
            System.out.println("int转换成byte[]出错！");
        }
        return i;
    }

    /**
     * Writes a 4-byte big-endian int. If writing fails, the zero-filled array is returned.
     */
    public byte[] intToBytes(int i) {
        byte[] bArr = new byte[4];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(i);
            bArr = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            System.out.println("int转换成byte[]出错！");
        }
        return bArr;
    }

    private void drawScoreBoard() {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        Font defaultFont = Font.getDefaultFont();
        graphics.setColor(255, 255, 255);
        graphics.drawString("积分排行榜", screenWidth / 2 - defaultFont.stringWidth("积分排行榜") / 2, screenHeight / 2 - 3 * defaultFont.getHeight(), 0);
        // Rows share the x of row 1, measured with two spaces before the unit, while the drawn
        // rows use one.
        graphics.drawString("(1)    " + String.valueOf(spawnFlags[0]) + " 分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(spawnFlags[0]) + "  分") / 2, screenHeight / 2 - defaultFont.getHeight(), 0);
        graphics.drawString("(2)    " + String.valueOf(spawnFlags[1]) + " 分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(spawnFlags[0]) + "  分") / 2, screenHeight / 2, 0);
        graphics.drawString("(3)    " + String.valueOf(spawnFlags[2]) + " 分", screenWidth / 2 - defaultFont.stringWidth("(1)    " + String.valueOf(spawnFlags[0]) + "  分") / 2, screenHeight / 2 + defaultFont.getHeight(), 0);
    }

    private void loadScores() {
        try {
            RecordStore store = RecordStore.openRecordStore("winner1", true);
            if (store.getNumRecords() == 0) {
                for (int i = 0; i < 3; i++) {
                    store.addRecord(intToBytes(0), 0, 4);
                }
            } else {
                for (int i2 = 0; i2 < 3; i2++) {
                    spawnFlags[i2] = bytesToInt(store.getRecord(i2 + 1));
                }
            }
        } catch (Exception e) {
            System.out.println("get winner-paihang");
        }

    }

    private void drawMessageBar(String str, String str2) {
        graphics.setFont(font);
        graphics.setColor(187, 171, 93);
        // A 3-pixel strip at y=84 tops a panel that runs to the bottom of the screen. The two text
        // lines sit at y=90 and y=105.
        graphics.fillRect(0, 84, screenWidth, 3);
        graphics.setColor(103, 102, 100);
        graphics.fillRect(0, 87, screenWidth, screenHeight - 87);
        graphics.setColor(255, 255, 255);
        graphics.drawString(str, 2, 90, 0);
        graphics.drawString(str2, 2, 105, 0);
    }

    // Splits text into lines at newlines and wherever the line would exceed the given width.
    public String[] splitText(String text, int width, Font font) {
        String[] strArr = null;
        Vector vector = new Vector();
        int length = text.length();
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        while (true) {
            boolean z = false;
            int i5 = 0;
            int i6 = i3;
            while (i3 < length) {
                if (text.charAt(i3) == '\n') {
                    i3++;
                    z = true;
                    break;
                }
                i5 += font.stringWidth("" + text.charAt(i3));
                if (i5 > width) {
                    break;
                }
                i3++;
            }
            i4++;
            if (z) {
                // i3 already points past the newline, so i3 - 1 drops it from the stored line.
                vector.addElement(text.substring(i6, i3 - 1));
            } else {
                vector.addElement(text.substring(i6, i3));
            }
            if (i3 >= length) {
                String[] strArr2 = new String[i4];
                vector.copyInto(strArr2);
                return strArr2;
            }
        }
    }
}
