import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    public static int screenWidth;
    public static int screenHeight;
    public static final int KEY_NONE = 0;

    public Graphics graphics;

    private Sprite player;
    private Sprite[] enemies;
    private Sprite[] enemies2;
    private Sprite[] linkedEnemies;
    private Sprite[] arrows;
    private Sprite[] bulletSprites;
    private Sprite[] ball2Sprites;
    private Sprite[] sparks;
    private Sprite bossSprite;
    private Sprite[] spriteListX;
    private Sprite boss;
    private Sprite target;
    private Sprite[] foodSprites;
    private Sprite[] bombs;

    private Image background, enemyImage, arrowImage, imgWave, bulletImage2, imgPower, cloudImage2,
                  blastImage, bodyImage, gateImage, bossImage, imgArrow, bulletImage, bossImage3, bossPortrait, hitEffect, explosionImage, imgAl;

    private int difficulty = 1;
    private boolean autoFire = false;
    private boolean canControl;
    private int score = 0;
    private boolean bossDefeated = false;

    int amCounter = 0;
    int auCounter = 2;

    private int[][] bossBulletOffsets;
    private int[][] offsetsB;
    private int[][] offsets;
    private int[][] offsetTable;

    /**
     * Every image and sprite pool is created only if still null, so repeated calls keep existing
     * objects and their state. The difficulty picks the background, the number of background tiles
     * and the value passed to spawnFormation. It has no effect once background and enemies exist.
     */
    public void initGame() {
        if (bulletImage2 == null) {
            bulletImage2 = loadImage("num");
        }
        if (enemyImage == null) {
            enemyImage = loadImage("pic");
        }
        if (imgWave == null) {
            imgWave = loadImage("lei");
        }
        if (imgPower == null) {
            imgPower = loadImage("zha");
        }
        if (bossImage == null) {
            bossImage = loadImage("food");
        }
        if (cloudImage2 == null) {
            cloudImage2 = loadImage("piclei");
        }
        if (blastImage == null) {
            blastImage = loadImage("longtou");
        }
        if (bodyImage == null) {
            bodyImage = loadImage("longshen");
        }
        if (arrowImage == null) {
            arrowImage = loadImage("longwei");
        }
        if (hitEffect == null) {
            hitEffect = loadImage("i");
        }
        if (bulletImage == null) {
            bulletImage = loadImage("iball1");
        }
        if (gateImage == null) {
        }
        // Twelve direction offsets around a circle of radius 6
        if (offsetTable == null) {
            offsetTable = new int[12][2];
            offsetTable[0][0] = 6;
            offsetTable[0][1] = 0;
            offsetTable[1][0] = 5;
            offsetTable[1][1] = 3;
            offsetTable[2][0] = 3;
            offsetTable[2][1] = 5;
            offsetTable[3][0] = 0;
            offsetTable[3][1] = 6;
            offsetTable[4][0] = -3;
            offsetTable[4][1] = 5;
            offsetTable[5][0] = -5;
            offsetTable[5][1] = 3;
            offsetTable[6][0] = -6;
            offsetTable[6][1] = 0;
            offsetTable[7][0] = -5;
            offsetTable[7][1] = -3;
            offsetTable[8][0] = -3;
            offsetTable[8][1] = -5;
            offsetTable[9][0] = 0;
            offsetTable[9][1] = -6;
            offsetTable[10][0] = 3;
            offsetTable[10][1] = -5;
            offsetTable[11][0] = 4;
            offsetTable[11][1] = -2;
        }

        // Twelve direction offsets around a circle of radius 8
        if (bossBulletOffsets == null) {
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
        if (offsetsB == null) {
            offsetsB = new int[4][2];
            offsetsB[0][0] = 7;
            offsetsB[0][1] = -7;
            offsetsB[1][0] = -7;
            offsetsB[1][1] = -7;
            offsetsB[2][0] = -7;
            offsetsB[2][1] = 7;
            offsetsB[3][0] = 7;
            offsetsB[3][1] = 7;
        }
        // A fan of five directions pointing left
        if (offsets == null) {
            offsets = new int[5][2];
            offsets[0][0] = -4;
            offsets[0][1] = -7;
            offsets[1][0] = -7;
            offsets[1][1] = -4;
            offsets[2][0] = -8;
            offsets[2][1] = 0;
            offsets[3][0] = -7;
            offsets[3][1] = 4;
            offsets[4][0] = -4;
            offsets[4][1] = 7;
        }
        if (imgArrow == null) {
            imgArrow = loadImage("state");
        }
        // Any exception while building the status strips is swallowed, and the rest of the setup
        // still runs.
        try {
            if (spriteListX == null) {
                spriteListX = new Sprite[2];
                // Two strips are cut from the same image, each as wide as the screen: the first
                // covers rows 0-40 and the second rows 41-70.
                spriteListX[0] = new Sprite(imgArrow, 2);
                spriteListX[0].frames[0][0] = 0;
                spriteListX[0].frames[0][1] = 0;
                spriteListX[0].frames[0][2] = screenWidth;
                spriteListX[0].frames[0][3] = 41;
                spriteListX[1] = new Sprite(imgArrow, 2);
                spriteListX[1].frames[0][0] = 0;
                spriteListX[1].frames[0][1] = 41;
                spriteListX[1].frames[0][2] = screenWidth;
                spriteListX[1].frames[0][3] = 30;
            }
        } catch (Exception ex) {
        }
        try {
            if (difficulty == 1) {
                if (background == null) {
                    background = loadImage("gameback");
                }
                if (enemies == null) {
                    enemies = new Sprite[4];
                    for (int xx = 0; xx < enemies.length; ++xx) {
                        // The background is tiled side by side from x 0 at y 36: 4 tiles on level
                        // 1, 5 on level 2 and 8 on level 3.
                        enemies[xx] = new Sprite(background, 1);
                        enemies[xx].x = xx * background.getWidth();
                        enemies[xx].y = 36;
                    }
                }
                if (player == null) {
                    player = new Sprite(hitEffect, 1);
                    player.x = 5;
                    // Centres the player vertically; with screenHeight 208 and a frame 30 high, y
                    // is 89.
                    player.y = (screenHeight - player.frames[player.frame][3]) / 2;
                    player.offX = 2;
                    player.offY = 2;
                    player.offW = 5;
                    player.offH = 21;
                }
                spawnFormation(1);
            } else if (difficulty == 2) {
                if (background == null) {
                    background = loadImage("gameback2");
                }
                if (enemies == null) {
                    enemies = new Sprite[5];
                    for (int xx = 0; xx < enemies.length; ++xx) {
                        enemies[xx] = new Sprite(background, 1);
                        enemies[xx].x = xx * background.getWidth();
                        enemies[xx].y = 36;
                    }
                }
                if (player == null) {
                    player = new Sprite(hitEffect, 1);
                    player.x = 5;
                    player.y = (screenHeight - player.frames[player.frame][3]) / 2;
                    player.offX = 2;
                    player.offY = 2;
                    player.offW = 5;
                    player.offH = 21;
                }
                spawnFormation(3);
            } else if (difficulty == 3) {
                if (background == null) {
                    background = loadImage("gameback3");
                }
                if (enemies == null) {
                    enemies = new Sprite[8];
                    for (int xx = 0; xx < enemies.length; ++xx) {
                        enemies[xx] = new Sprite(background, 1);
                        enemies[xx].x = xx * background.getWidth();
                        enemies[xx].y = 36;
                    }
                }
                if (player == null) {
                    player = new Sprite(hitEffect, 1);
                    player.x = 5;
                    player.y = (screenHeight - player.frames[player.frame][3]) / 2;
                    player.offX = 2;
                    player.offY = 2;
                    player.offW = 5;
                    player.offH = 21;
                }
                spawnFormation(5);
            }

            if (imgAl == null) {
                imgAl = loadImage("ball3");
            }
            if (bombs == null) {
                bombs = new Sprite[16];
                for (int xx = 0; xx < bombs.length; ++xx) {
                    bombs[xx] = new Sprite(imgAl, 4);
                    bombs[xx].active = false;
                }
            }
            if (arrows == null) {
                arrows = new Sprite[8];
                for (int xx = 0; xx < arrows.length; ++xx) {
                    arrows[xx] = new Sprite(bulletImage, 1);
                    arrows[xx].active = false;
                }
            }
            if (bossSprite == null) {
                bossSprite = new Sprite(imgPower, 3);
            }
            if (foodSprites == null) {
                foodSprites = new Sprite[7];
                for (int xx = 0; xx < foodSprites.length; ++xx) {
                    foodSprites[xx] = new Sprite(bossImage, 7);
                    // Each food sprite is fixed to its own frame, 0 to 6, of the 7-frame image.
                    foodSprites[xx].frame = xx;
                    foodSprites[xx].active = false;
                }
            }
        } catch (Exception ex) {
            // A failure here is only printed; pools that were not reached stay null, and the
            // update methods skip null pools.
            ex.printStackTrace();
        }
    }

    private void updatePlayer() {
        if (player != null) {
            // Velocity is zeroed rather than clamped, so the player stops short of an edge when
            // one more step would cross it. The play area runs from x 0 to screenWidth - 30 and
            // from y 36 to screenHeight - 18. A nonzero bounce lets the player pass the left and
            // bottom limits.
            if (player.x + player.frames[player.frame][2] + player.velX >= screenWidth - 30) {
                player.velX = 0;
            }
            if (player.x + player.velX <= 0 && player.bounce == 0) {
                player.velX = 0;
            }
            if (player.y + player.velY <= 36) {
                player.velY = 0;
            }
            if (player.y + player.frames[player.frame][3] + player.velY >= screenHeight - 18 && player.bounce == 0) {
                player.velY = 0;
            }

            // The step runs only after the limits have been applied, so the frame is drawn at the
            // new position.
            player.update();
            player.draw(graphics);
        }
    }

    /**
     * Each difficulty drives the boss with its own hitbox per animation frame and its own patrol
     * path. The direction checks run in order, so a later match overrides an earlier one in the
     * same tick.
     */
    private void updateBoss() {
        if (boss != null) {
            if (difficulty == 1) {
                ++boss.ticks;
                // Each frame is held for 4 ticks: ticks 0-3 show frame 0, ticks 4-7 frame 1, and
                // tick 16 wraps back to frame 0.
                boss.frame = (boss.ticks / 4) % 4;
                if ((boss.frame != 0) && (boss.frame != 2)) {
                    boss.offX = 10;
                    boss.offY = 6;
                    boss.offW = 104;
                    boss.offH = 85;
                } else {
                    boss.offX = 10;
                    boss.offY = 25;
                    boss.offW = 85;
                    boss.offH = 85;
                }
                // Patrol loop: at the left limit turn up, at the top line turn right, at the right
                // edge turn down, at the bottom line turn left. The top line is 8 px above the
                // bottom line; with screenHeight 208 and a portrait 40 high the boss moves between
                // y 120 and 128.
                if ((boss.x + boss.velX) <= 40) {
                    boss.velX = 0;
                    boss.velY = -1;
                }
                if (boss.y <= screenHeight - bossPortrait.getHeight() - 40 - 8) {
                    boss.velX = 2;
                    boss.velY = 0;
                }
                // The turn down at the right edge is skipped while velX is -4.
                if ((boss.velX != -4) && (boss.x >= (screenWidth - 20))) {
                    boss.velX = 0;
                    boss.velY = 1;
                }
                if (boss.y >= screenHeight - bossPortrait.getHeight() - 40 && boss.velY == 1) {
                    boss.velX = -2;
                    boss.velY = 0;
                }
                boss.update();
                boss.draw(graphics);
            } else if (difficulty == 2) {
                ++boss.ticks;
                boss.frame = (boss.ticks / 4) % 2;
                if (boss.frame == 0) {
                    boss.offX = 10;
                    boss.offY = 5;
                    boss.offW = 65;
                    boss.offH = 30;
                } else {
                    boss.offX = 6;
                    boss.offY = 0;
                    boss.offW = 77;
                    boss.offH = 30;
                }
                if ((boss.x + boss.velX) <= 40) {
                    boss.velX = 0;
                    boss.velY = -1;
                }
                // Here the top line is only 2 px above the bottom line, so the loop is almost
                // flat.
                if (boss.y <= screenHeight - bossPortrait.getHeight() - 30 - 2) {
                    boss.velX = 2;
                    boss.velY = 0;
                }
                if ((boss.velX != -4) && (boss.x >= (screenWidth - 20))) {
                    boss.velX = 0;
                    boss.velY = 1;
                }
                if (boss.y >= screenHeight - bossPortrait.getHeight() - 30 && boss.velY == 1) {
                    boss.velX = -2;
                    boss.velY = 0;
                }
                boss.update();
                boss.draw(graphics);
            } else if (difficulty == 3) {
                ++boss.ticks;
                boss.frame = (boss.ticks / 4) % 2;
                if (boss.frame == 0) {
                    boss.offX = 0;
                    boss.offY = 5;
                    boss.offW = 35;
                    boss.offH = 30;
                } else {
                    boss.offX = 0;
                    boss.offY = 5;
                    boss.offW = 35;
                    boss.offH = 30;
                }
                // Once left of screenWidth / 2 + 20 the boss stops moving sideways and bobs
                // between screenHeight / 2 - 10 and screenHeight / 2 + 40.
                if ((boss.x + boss.velX) <= (screenWidth / 2) + 20) {
                    boss.velX = 0;
                    boss.velY = 1;
                }
                if ((boss.y + boss.velY) >= (screenHeight / 2) + 40) {
                    boss.velX = 0;
                    boss.velY = -1;
                }
                if (boss.y + boss.velY <= (screenHeight / 2) - 10) {
                    boss.velX = 0;
                    boss.velY = 1;
                }
                boss.update();
                boss.draw(graphics);
            }
        }
    }

    /**
     * Precondition: lcs[index] and every element of sparks are non-null. The loop does not stop at
     * the first hit, so one projectile can draw several hit images in a frame. Sparks themselves
     * stay active.
     */
    private void checkSparkHits(Sprite[] lcs, int index) {
        // Deactivate the projectile when it touches an active spark
        if (sparks != null) {
            for (int x = 0; x < sparks.length; ++x) {
                if ((sparks[x].active) && lcs[index].collidesWith(sparks[x])) {
                    if (enemyImage != null) {
                        // The hit image is drawn at the projectile's leading edge, 8 px above its
                        // top.
                        graphics.drawImage(enemyImage, lcs[index].x + lcs[index].frames[lcs[index].frame][2], lcs[index].y - 8, 0);
                    }
                    lcs[index].active = false;
                }
            }
        }
    }

    private void updateAndDrawSprites() {
        if (player != null && arrows != null) {
            for (int x = 0; x < arrows.length; ++x) {
                if (!(arrows[x].active)) {
                    // A shot is fired only when control is enabled and amCounter is a multiple of
                    // auCounter; with auCounter 2 that is every even count. The break keeps it to
                    // at most one new shot per pool per call.
                    if ((arrows[x].delay == 0) && canControl && (0 == (amCounter % auCounter))) {
                        arrows[x].x = player.x + (player.frames[player.frame][2]) / 2 - arrows[x].frames[arrows[x].frame][2] / 2;
                        arrows[x].y = player.y + (player.frames[player.frame][3]) / 2 - arrows[x].frames[arrows[x].frame][3] / 2;
                        arrows[x].active = true;
                        // Each step is one pixel more than the arrow's width, so consecutive
                        // positions never overlap. A 10 px wide arrow moves 11 px per update.
                        arrows[x].velX = (arrows[x].frames[arrows[x].frame][2] + 1);
                        break;
                    }
                }
            }
            for (int x = 0; x < arrows.length; ++x) {
                if (arrows[x].active) {
                    checkSparkHits(arrows, x);
                    arrows[x].update();
                    arrows[x].draw(graphics);
                    // Arrows are freed as soon as they leave the screen, so their slots can be
                    // reused.
                    if (arrows[x].x < 0 || arrows[x].x > screenWidth || arrows[x].y < 0 || arrows[x].y > screenHeight) {
                        arrows[x].active = false;
                    }
                }
            }
        }
        if (player != null && enemies2 != null) {
            for (int x = 0; x < enemies2.length; ++x) {
                if (!(enemies2[x].active)) {
                    if ((enemies2[x].delay == 0) && canControl && (0 == (amCounter % auCounter))) {
                        enemies2[x].x = player.x + (player.frames[player.frame][2]) / 2 - enemies2[x].frames[enemies2[x].frame][2] / 2;
                        enemies2[x].y = player.y + (player.frames[player.frame][3]) / 2 - enemies2[x].frames[enemies2[x].frame][3] / 2;
                        enemies2[x].active = true;
                        // Moves half its own width per update; a 12 px sprite advances 6 px.
                        enemies2[x].velX =(enemies2[x].frames[enemies2[x].frame][2] / 2);
                        break;
                    }
                }
            }
            for (int x = 0; x < enemies2.length; ++x) {
                checkSparkHits(enemies2, x);
                enemies2[x].update();
                enemies2[x].draw(graphics);
                // The -6 margin lets these sprites slide partly past the left edge before they are
                // freed.
                if (enemies2[x].x < -6 || enemies2[x].x > screenWidth || enemies2[x].y < 0 || enemies2[x].y > screenHeight) {
                    enemies2[x].active = false;
                }
            }
        }
        if (player != null && ball2Sprites != null) {
            for (int x = 0; x < ball2Sprites.length; ++x) {
                if (!(ball2Sprites[x].active)) {
                    if ((ball2Sprites[x].delay == 0) && canControl && (0 == (amCounter % auCounter))) {
                        ball2Sprites[x].x = player.x + (player.frames[player.frame][2]) / 2 - ball2Sprites[x].frames[ball2Sprites[x].frame][2] / 2;
                        ball2Sprites[x].y = player.y + (player.frames[player.frame][3]) / 2 - ball2Sprites[x].frames[ball2Sprites[x].frame][3] / 2;
                        ball2Sprites[x].active = true;
                        // The speed is the frame width minus 8; a 20 px frame gives 12 px per
                        // update.
                        ball2Sprites[x].velX = (ball2Sprites[x].frames[ball2Sprites[x].frame][2] - 8);
                        break;
                    }
                }
            }
            for (int x = 0; x < ball2Sprites.length; ++x) {
                checkSparkHits(ball2Sprites, x);
                ball2Sprites[x].update();
                ball2Sprites[x].draw(graphics);
                if (ball2Sprites[x].x < -6 || ball2Sprites[x].x > screenWidth || ball2Sprites[x].y < 0 || ball2Sprites[x].y > screenHeight) {
                    ball2Sprites[x].active = false;
                }
            }
        }
        // Paired shots: two bullets fired at once, 5 pixels above and below the centre
        if (player != null && bulletSprites != null) {
            // Bullets come in pairs at x and x + 1. The bound length - 1 keeps x + 1 in range, so
            // an odd last element is never used. Only the first of a pair is checked for being
            // free.
            for (int x = 0; x < bulletSprites.length - 1; x += 2) {
                if (!(bulletSprites[x].active)) {
                    if ((bulletSprites[x].delay == 0) && canControl && (0 == (amCounter % auCounter))) {
                        bulletSprites[x].x = player.x + (player.frames[player.frame][2]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][2] / 2;
                        bulletSprites[x].y = player.y + (player.frames[player.frame][3]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][3] / 2 - 5;
                        bulletSprites[x].active = true;
                        bulletSprites[x].velX = 15;
                        // Both bullets of a pair are placed using the size of the first one's
                        // frame.
                        bulletSprites[x + 1].x = player.x + (player.frames[player.frame][2]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][2] / 2;
                        bulletSprites[x + 1].y = player.y + (player.frames[player.frame][3]) / 2 - bulletSprites[x].frames[bulletSprites[x].frame][3] / 2 + 5;
                        bulletSprites[x + 1].active = true;
                        bulletSprites[x + 1].velX = 15;
                        break;
                    }
                }
            }
            for (int x = 0; x < bulletSprites.length - 1; x += 2) {
                checkSparkHits(bulletSprites, x);
                checkSparkHits(bulletSprites, x + 1);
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
        if (player != null && linkedEnemies != null) {
            int zX, uX;
            // A new Random is made on each call, so about half of all calls draw the links and the
            // lines flicker. Math.abs of Integer.MIN_VALUE stays negative, but it is even, so the
            // parity test still holds.
            zX = Math.abs(new Random().nextInt());
            uX = 0;
            for (int x = 0; x < linkedEnemies.length; ++x) {
                if (linkedEnemies[x].active) {
                    uX = x;
                    if (zX % 2 == 0) {
                        // A link is drawn only while the enemy is more than 10 px from the left,
                        // its vertical centre is below the top edge, and its top is more than 10
                        // px above the bottom.
                        if ((linkedEnemies[uX].x > 10) && (linkedEnemies[uX].x < screenWidth)) {
                            if ((linkedEnemies[uX].y + linkedEnemies[uX].frames[linkedEnemies[uX].frame][3] / 2 > 0) && (linkedEnemies[uX].y < (screenHeight - 10))) {
                                graphics.setColor(0, 0, 0);
                                // A black line runs from the player's centre to the enemy's
                                // centre.
                                graphics.drawLine(player.x + player.frames[player.frame][2] / 2, player.y + player.frames[player.frame][3] / 2, linkedEnemies[uX].x + linkedEnemies[uX].frames[linkedEnemies[uX].frame][2] / 2, linkedEnemies[uX].y + linkedEnemies[uX].frames[linkedEnemies[uX].frame][3] / 2);
                            }
                        }
                    }
                }
            }
        }
    }

}
