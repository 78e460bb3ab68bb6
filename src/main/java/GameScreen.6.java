import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
        extends FullCanvas
        implements Runnable
{
  public static int screenWidth;
  public static int screenHeight;
  private static int keyDown2;
  private boolean canDraw = false;
  public Graphics graphics;
  private Image backgroundImage;
  private int wave = 1;
  int scrollOffset = 0;
  private int centerX;
  private int offsetY;
  int cameraX;
  private int lives = 5;
  private boolean fireHeld = false;
  private int explosionTimer = 0;
  private Image gameOverImage;
  private Image imgPower;
  int akCounter;
  private Sprite player;
  private Sprite[] enemies2;
  private Sprite[] bombs;
  private Sprite[] shards;
  private Sprite[] sparks;
  private Sprite[] balls;
  private Sprite[] ball2Sprites;
  private Sprite[] ballSprites;
  private Sprite target;
  private Sprite bossSprite;
  private Sprite boss;
  private byte state;
  private int phase;
  private int counter;
  private int difficulty = 1;
  int ahCounter = 0;
  private int idleTicks = 0;
  private boolean bossDefeated = false;
  private MidiPlayer introAudio;
  private MidiPlayer menuAudio;
  int aliveCount = 0;
  private Sprite[] fragments;
  private Sprite[] debris;
  int charOffset = 0;
  private Sprite[] enemyFormation;
  private int[][] offsets;
  private int[][] offsetTable;
  private int[][] offsetsB;
  private int[][] bossBulletOffsets;
  int bqCounter = 0;
  private Image altImage;
  private Image bossImage;
  private Image bossImage2;
  private Image ballImage;
  private Image bossImage3;
  private Image blastImage;
  private Image cloudImage;
  
  // Lets a random fully visible enemy fire a group of bullets, depending on the wave.
  private void spawnBullets() {
    Random random = new Random();
    if (enemies2 == null || bombs == null) {
      return;
    }
    if (wave == 2 || wave == 5 || wave == 7)
    {
      // Groups of five slots. With 16 bombs, (16 - 1) / 5 = 3 groups use bombs 0..14, and bomb 15
      // is never used here. Only i = 0, 1 and 2 have a branch, so any further groups do nothing.
      for (int i = 0; i < (bombs.length - 1) / 5; i++)
      {
        // A fresh enemy is drawn for each group, so one call can fire from several enemies, or
        // from the same one twice.
        int enemyIndex = Math.abs(random.nextInt()) % enemies2.length;
        if (i == 0)
        {
          // A group fires only if the enemy is active and entirely on screen, all five of its
          // slots are free, and a 1-in-25 roll succeeds. Frame columns 2 and 3 serve as width and
          // height.
          if ((enemies2[enemyIndex].active) && 
            (!bombs[i].active) && (!bombs[(i + 1)].active) && (!bombs[(i + 2)].active) && (!bombs[(i + 3)].active) && (!bombs[(i + 4)].active) && 
            (enemies2[enemyIndex].x >= 0) && (enemies2[enemyIndex].x <= screenWidth - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2]) && (enemies2[enemyIndex].y >= 0) && (enemies2[enemyIndex].y <= screenHeight - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 25 == 0))
          {
            // Bullets start at the enemy's bottom centre. For group 0, offsets[i + k] is
            // offsets[k], the same rows the other groups use.
            initBullet(i, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[i][0], offsets[i][1]);
            bombs[i].active = true;
            initBullet(i + 1, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[(i + 1)][0], offsets[(i + 1)][1]);
            bombs[(i + 1)].active = true;
            initBullet(i + 2, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[(i + 2)][0], offsets[(i + 2)][1]);
            bombs[(i + 2)].active = true;
            initBullet(i + 3, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[(i + 3)][0], offsets[(i + 3)][1]);
            bombs[(i + 3)].active = true;
            initBullet(i + 4, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[(i + 4)][0], offsets[(i + 4)][1]);
            bombs[(i + 4)].active = true;
          }
        }
        else if ((i == 1) || (i == 2))
        {
          if ((enemies2[enemyIndex].active) && 
            (!bombs[(5 * i)].active) && (!bombs[(5 * i + 1)].active) && (!bombs[(5 * i + 2)].active) && (!bombs[(5 * i + 3)].active) && (!bombs[(5 * i + 4)].active) && 
            (enemies2[enemyIndex].x >= 0) && (enemies2[enemyIndex].x <= screenWidth - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2]) && (enemies2[enemyIndex].y >= 0) && (enemies2[enemyIndex].y <= screenHeight - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 25 == 0))
          {
            // Every group reuses offsets rows 0..4, so the table needs five rows.
            initBullet(5 * i, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[0][0], offsets[0][1]);
            bombs[(5 * i)].active = true;
            initBullet(5 * i + 1, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[1][0], offsets[1][1]);
            bombs[(5 * i + 1)].active = true;
            initBullet(5 * i + 2, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[2][0], offsets[2][1]);
            bombs[(5 * i + 2)].active = true;
            initBullet(5 * i + 3, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[3][0], offsets[3][1]);
            bombs[(5 * i + 3)].active = true;
            initBullet(5 * i + 4, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsets[4][0], offsets[4][1]);
            bombs[(5 * i + 4)].active = true;
          }
        }
      }
    }
    if (wave == 3 || wave == 4 || wave == 8)
    {
      // Groups of four slots: 16 bombs gives 4 groups covering bombs 0..15. The chances per group
      // are 1 in 30, 30, 15 and 20. Groups past i = 3 have no branch.
      for (int i = 0; i < bombs.length / 4; i++)
      {
        int enemyIndex = Math.abs(random.nextInt()) % enemies2.length;
        if (i == 0)
        {
          if ((enemies2[enemyIndex].active) && (!bombs[i].active) && (!bombs[(i + 1)].active) && (!bombs[(i + 2)].active) && (!bombs[(i + 3)].active) && (enemies2[enemyIndex].x >= 0) && (enemies2[enemyIndex].x <= screenWidth - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2]) && (enemies2[enemyIndex].y >= 0) && (enemies2[enemyIndex].y <= screenHeight - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 30 == 0))
          {
            // offsetsB rows 0..3 are shared by every group.
            initBullet(i, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[i][0], offsetsB[i][1]);
            bombs[i].active = true;
            initBullet(i + 1, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[(i + 1)][0], offsetsB[(i + 1)][1]);
            bombs[(i + 1)].active = true;
            initBullet(i + 2, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[(i + 2)][0], offsetsB[(i + 2)][1]);
            bombs[(i + 2)].active = true;
            initBullet(i + 3, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[(i + 3)][0], offsetsB[(i + 3)][1]);
            bombs[(i + 3)].active = true;
          }
        }
        else if (i == 1)
        {
          if ((enemies2[enemyIndex].active) && (!bombs[(4 * i)].active) && (!bombs[(4 * i + 1)].active) && (!bombs[(4 * i + 2)].active) && (!bombs[(4 * i + 3)].active) && (enemies2[enemyIndex].x >= 0) && (enemies2[enemyIndex].x <= screenWidth - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2]) && (enemies2[enemyIndex].y >= 0) && (enemies2[enemyIndex].y <= screenHeight - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 30 == 0))
          {
            initBullet(4 * i, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[0][0], offsetsB[0][1]);
            bombs[(4 * i)].active = true;
            initBullet(4 * i + 1, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[1][0], offsetsB[1][1]);
            bombs[(4 * i + 1)].active = true;
            initBullet(4 * i + 2, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[2][0], offsetsB[2][1]);
            bombs[(4 * i + 2)].active = true;
            initBullet(4 * i + 3, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[3][0], offsetsB[3][1]);
            bombs[(4 * i + 3)].active = true;
          }
        }
        else if (i == 2)
        {
          if ((enemies2[enemyIndex].active) && (!bombs[(4 * i)].active) && (!bombs[(4 * i + 1)].active) && (!bombs[(4 * i + 2)].active) && (!bombs[(4 * i + 3)].active) && (enemies2[enemyIndex].x >= 0) && (enemies2[enemyIndex].x <= screenWidth - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2]) && (enemies2[enemyIndex].y >= 0) && (enemies2[enemyIndex].y <= screenHeight - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3]) && 
            (Math.abs(random.nextInt()) % 15 == 0))
          {
            initBullet(4 * i, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[0][0], offsetsB[0][1]);
            bombs[(4 * i)].active = true;
            initBullet(4 * i + 1, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[1][0], offsetsB[1][1]);
            bombs[(4 * i + 1)].active = true;
            initBullet(4 * i + 2, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[2][0], offsetsB[2][1]);
            bombs[(4 * i + 2)].active = true;
            initBullet(4 * i + 3, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[3][0], offsetsB[3][1]);
            bombs[(4 * i + 3)].active = true;
          }
        }
        else if ((i == 3) && 
          (enemies2[enemyIndex].active) && (!bombs[(4 * i)].active) && (!bombs[(4 * i + 1)].active) && (!bombs[(4 * i + 2)].active) && (!bombs[(4 * i + 3)].active) && (enemies2[enemyIndex].x >= 0) && (enemies2[enemyIndex].x <= screenWidth - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2]) && (enemies2[enemyIndex].y >= 0) && (enemies2[enemyIndex].y <= screenHeight - enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3]) && 
          (Math.abs(random.nextInt()) % 20 == 0))
        {
          initBullet(4 * i, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[0][0], offsetsB[0][1]);
          bombs[(4 * i)].active = true;
          initBullet(4 * i + 1, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[1][0], offsetsB[1][1]);
          bombs[(4 * i + 1)].active = true;
          initBullet(4 * i + 2, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[2][0], offsetsB[2][1]);
          bombs[(4 * i + 2)].active = true;
          initBullet(4 * i + 3, enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2, enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3], enemies2[enemyIndex].kind, offsetsB[3][0], offsetsB[3][1]);
          bombs[(4 * i + 3)].active = true;
        }
      }
    }
    if (wave == 15) {}
  }
  
  private void initBullet(int bulletIndex, int x, int y, int kind, int speedX, int speedY)
  {
    // Returns without effect once releaseImages has cleared the arrays.
    if (enemies2 == null || bombs == null)
    {
      return;
    }
    bombs[bulletIndex].x = x;
    bombs[bulletIndex].y = y;
    // The bullet frame comes from the shooter's kind, so the bomb sprites need a frame for every
    // kind that can fire.
    bombs[bulletIndex].frame = kind;
    bombs[bulletIndex].offX = speedX;
    bombs[bulletIndex].offY = speedY;
  }
  
  private void initBossBullet(int bulletIndex, int x, int y, int speedX, int speedY)
  {
    if (boss == null || ballSprites == null)
    {
      return;
    }
    ballSprites[bulletIndex].x = x;
    ballSprites[bulletIndex].y = y;
    ballSprites[bulletIndex].offX = speedX;
    ballSprites[bulletIndex].offY = speedY;
  }
  
  private void fireBossBullets()
  {
    if (boss == null || ballSprites == null)
    {
      return;
    }
    for (int i = 0; i < ballSprites.length; i++) {
      // Every free slot refills in the same frame, so a whole pattern is launched together. This
      // happens only while the boss is active, has kind 0 and its x lies in 0..screenWidth - 10.
      // bossBulletOffsets needs a row for each slot.
      if ((!ballSprites[i].active) && (boss.active) && (boss.x >= 0) && (boss.x <= screenWidth - 10) && (boss.kind == 0))
      {
        // Each bullet is centred on the boss's centre.
        initBossBullet(i, boss.x + boss.frames[boss.frame][2] / 2 - ballSprites[i].frames[ballSprites[i].frame][2] / 2, boss.y + boss.frames[boss.frame][3] / 2 - ballSprites[i].frames[ballSprites[i].frame][3] / 2, bossBulletOffsets[i][0], bossBulletOffsets[i][1]);
        ballSprites[i].active = true;
      }
    }
  }
  
  private void updateBossBullets()
  {
    if (boss == null || ballSprites == null)
    {
      return;
    }
    for (int i = 0; i < ballSprites.length; i++) {
      if ((ballSprites[i].active) && (ballSprites[i].stage == 0))
      {
        bqCounter++;
        // The hit test runs even while the bullets are still held in place.
        checkShooterHit(ballSprites, i);
        // bqCounter grows by one per active bullet per frame and is cleared only when a bullet
        // leaves, so bullets are hit-tested but neither moved nor drawn until it reaches
        // ballSprites.length. With 4 bullets all active, it hits 4 at the last one in the first
        // frame: that bullet moves at once and the other three start on the next frame.
        if (bqCounter == ballSprites.length) {
          ahCounter = 1;
        }
        if (ahCounter == 1)
        {
          ballSprites[i].update();
          ballSprites[i].draw(graphics);
        }
        // Once a bullet has left the screen on the left, the next pattern is prepared.
        if (ballSprites[i].x <= -60)
        {
          // The field is cleared before the pattern is chosen. The loop condition re-reads
          // ballSprites, so the remaining iterations run over whatever array the choice leaves
          // there. Only difficulty 1, 2 and 3 pick a new pattern.
          ballSprites = null;
          bossBulletOffsets = null;
          if ((difficulty == 1) || (difficulty == 3)) {
            chooseRandomPattern();
          } else if (difficulty == 2) {
            chooseRandomOffsets();
          }
          // Both counters restart so the new set of bullets waits again until every one has been
          // counted.
          bqCounter = 0;
          ahCounter = 0;
        }
      }
    }
  }
  
  private void placeMissile(int missileIndex, int x, int y, int dirX, int dirY)
  {
    if (fragments == null || debris == null)
    {
      return;
    }
    debris[missileIndex].x = x;
    debris[missileIndex].y = y;
    debris[missileIndex].offX = dirX;
    debris[missileIndex].offY = dirY;
  }
  
  private void placeDebris()
  {
    if (fragments == null || debris == null)
    {
      return;
    }
    Random random = new Random();
    for (int i = 0; i < debris.length; i++)
    {
      int enemyIndex = Math.abs(random.nextInt()) % fragments.length;
      // Only fragments whose bottom edge lies below y = 5 may drop debris. Rows of offsetTable
      // match debris slots.
      if ((!debris[i].active) && (fragments[enemyIndex].active) && (fragments[enemyIndex].y + fragments[enemyIndex].frames[fragments[enemyIndex].frame][3] > 5))
      {
        // The debris is centred on the fragment's centre.
        placeMissile(i, fragments[enemyIndex].x + fragments[enemyIndex].frames[fragments[enemyIndex].frame][2] / 2 - debris[i].frames[debris[i].frame][2] / 2, fragments[enemyIndex].y + fragments[enemyIndex].frames[fragments[enemyIndex].frame][3] / 2 - debris[i].frames[debris[i].frame][3] / 2, offsetTable[i][0], offsetTable[i][1]);
        
        debris[i].active = true;
      }
    }
  }
  
  private void updateMissiles()
  {
    if (fragments == null || debris == null)
    {
      return;
    }
    for (int i = 0; i < debris.length; i++) {
      if ((debris[i].active) && (debris[i].stage == 0))
      {
        checkShooterHit(debris, i);
        aliveCount++;
        // Same hold as the boss bullets: missiles move and draw only after aliveCount has counted
        // as many active missiles as debris has slots.
        if (aliveCount == debris.length) {
          charOffset = 1;
        }
        if (charOffset == 1)
        {
          debris[i].update();
          debris[i].draw(graphics);
        }
        // The test uses the position after the next step: a missile at y = screenHeight + 50 with
        // offY 10 already triggers the reload.
        if (debris[i].y + debris[i].offY >= screenHeight + 60)
        {
          debris = null;
          reloadDebris();
          aliveCount = 0;
          charOffset = 0;
        }
      }
    }
  }
  
  private void updateSprite(Sprite[] sprites, int spriteIndex) {}
  
  private void updateBullets()
  {
    if (bombs == null)
    {
      return;
    }
    for (int i = 0; i < bombs.length; i++) {
      if (bombs[i].active)
      {
        // Damage is checked before the move. The bounds test looks only at the top-left corner
        // after the move, so a bullet is drawn once past the edge and freed in the same frame.
        checkDamage(bombs, i);
        bombs[i].update();
        bombs[i].draw(graphics);
        if ((bombs[i].x < 0) || (bombs[i].x > screenWidth) || (bombs[i].y < 0) || (bombs[i].y > screenHeight)) {
          bombs[i].active = false;
        }
      }
    }
  }
  
  private void updateSparks()
  {
    if (sparks == null || balls == null)
    {
      return;
    }
    // Only balls is walked; sparks is checked but not used in the loop.
    for (int i = 0; i < balls.length; i++) {
      if (balls[i].active)
      {
        checkDamage(balls, i);
        balls[i].update();
        balls[i].draw(graphics);
        if ((balls[i].x < 0) || (balls[i].x > screenWidth) || (balls[i].y < 0) || (balls[i].y > screenHeight)) {
          balls[i].active = false;
        }
      }
    }
  }
  
  // Runs the game-over sequence frame by frame once all lives are lost.
  private void updateGameOver()
  {
    // Each call advances explosionTimer by one tick. Ticks 1..11 animate the explosion, 12..24
    // show the game-over image, 25..48 show the score board, and tick 49 resets the game to state
    // 1.
    if (lives < 0)
    {
      // Held true for every tick of the sequence.
      fireHeld = true;
      
      explosionTimer++;
      if (explosionTimer < 12)
      {
        moveCursor();
      }
      else if ((explosionTimer >= 12) && (explosionTimer < 25))
      {
        if (introAudio != null)
        {
          introAudio.stop();
          introAudio = null;
        }
        // A failed MidiPlayer creation is ignored and retried on each tick up to 24. Music starts
        // only if the player exists at tick 15.
        if (menuAudio == null) {
          try
          {
            menuAudio = new MidiPlayer("/over.mid");
          }
          catch (Exception ex) {}
        }
        if ((menuAudio != null) && (explosionTimer == 15)) {
          menuAudio.play();
        }
        // A missing image is skipped and its load is retried on the next tick.
        if (gameOverImage == null) {
          gameOverImage = loadImage("gameover");
        }
        if (gameOverImage != null) {
          graphics.drawImage(gameOverImage, (screenWidth - gameOverImage.getWidth()) / 2, (screenHeight - gameOverImage.getHeight()) / 2, 0);
        }
      }
      // This check stands apart from the chain above, so tick 14 both shows the image and loads
      // the records.
      if (explosionTimer == 14) {
        loadWinnerRecords();
      } else if ((explosionTimer >= 25) && (explosionTimer <= 48))
      {
        // The image reference is dropped on every score-board tick and is loaded again at the next
        // game over.
        gameOverImage = null;
        drawScoreBoard();
      }
      else if (explosionTimer > 48)
      {
        // Clearing the timer lets a later game over start again from tick 1.
        explosionTimer = 0;
        resetGame();
        canDraw = false;
        state = 1;
        counter = 0;
        idleTicks = 0;
        centerX = (screenHeight / 2);
        offsetY = 0;
        cameraX = (screenWidth / 2);
        akCounter = 0;
      }
    }
  }
  
  private void moveCursor()
  {
    // Frame -1 leaves the sprite neither moved nor drawn. The first two calls advance frame and
    // step together. After that the frame counts down and wraps from 0 to 2. Starting at frame 0
    // and step 0, the frames run 1, 2, 1, 0, 2, 1, 0.
    if (bossSprite.frame != -1)
    {
      if (bossSprite.step < 2)
      {
        bossSprite.frame += 1;
        bossSprite.step += 1;
      }
      else if (bossSprite.frame == 0)
      {
        bossSprite.frame = 2;
      }
      else
      {
        bossSprite.frame -= 1;
      }
      // Frame 0 is centred on the player, frame 1 is shifted 5 px right and frame 2 is shifted 5
      // px down. Any other frame keeps its last position.
      if (bossSprite.frame == 0)
      {
        bossSprite.x = (player.x + player.frames[player.frame][2] / 2 - bossSprite.frames[bossSprite.frame][2] / 2);
        bossSprite.y = (player.y + player.frames[player.frame][3] / 2 - bossSprite.frames[bossSprite.frame][3] / 2);
      }
      else if (bossSprite.frame == 1)
      {
        bossSprite.x = (player.x + player.frames[player.frame][2] / 2 - bossSprite.frames[bossSprite.frame][2] / 2 + 5);
        bossSprite.y = (player.y + player.frames[player.frame][3] / 2 - bossSprite.frames[bossSprite.frame][3] / 2);
      }
      else if (bossSprite.frame == 2)
      {
        bossSprite.x = (player.x + player.frames[player.frame][2] / 2 - bossSprite.frames[bossSprite.frame][2] / 2);
        bossSprite.y = (player.y + player.frames[player.frame][3] / 2 - bossSprite.frames[bossSprite.frame][3] / 2 + 5);
      }
      bossSprite.draw(graphics);
    }
  }
  
  private void moveCursorToEnemy(int enemyIndex)
  {
    if (bossSprite.frame != -1)
    {
      if (bossSprite.step < 2)
      {
        bossSprite.frame += 1;
        bossSprite.step += 1;
      }
      else if (bossSprite.frame == 0)
      {
        bossSprite.frame = 2;
      }
      else
      {
        bossSprite.frame -= 1;
      }
      // Same frame cycle as moveCursor, but always centred on the enemy with no shift.
      bossSprite.x = (enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2 - bossSprite.frames[bossSprite.frame][2] / 2);
      bossSprite.y = (enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3] / 2 - bossSprite.frames[bossSprite.frame][3] / 2);
      bossSprite.draw(graphics);
    }
  }
  
  private void moveCursorToSprite(Sprite[] sprites, int spriteIndex)
  {
    if (bossSprite.frame != -1)
    {
      if (bossSprite.step < 2)
      {
        bossSprite.frame += 1;
        bossSprite.step += 1;
      }
      else if (bossSprite.frame == 0)
      {
        bossSprite.frame = 2;
      }
      else
      {
        bossSprite.frame -= 1;
      }
      // Same cycle again, centred on the given sprite.
      bossSprite.x = (sprites[spriteIndex].x + sprites[spriteIndex].frames[sprites[spriteIndex].frame][2] / 2 - bossSprite.frames[bossSprite.frame][2] / 2);
      bossSprite.y = (sprites[spriteIndex].y + sprites[spriteIndex].frames[sprites[spriteIndex].frame][3] / 2 - bossSprite.frames[bossSprite.frame][3] / 2);
      bossSprite.draw(graphics);
    }
  }
  
  private void releaseImages()
  {
    // With enemies2 and bombs cleared, spawnBullets, initBullet and updateBullets return early.
    enemies2 = null;
    bombs = null;
    altImage = null;
    bossImage2 = null;
    ballImage = null;
    bossImage3 = null;
  }
}
