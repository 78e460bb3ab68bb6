import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

  /**
   * Spawn positions are computed from these values when a sprite is built. Changing them later
   * does not move sprites that already exist.
   */
  public static int screenWidth;

  public static int screenHeight;
  private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final int KEY_NONE = 0;

  private boolean running;
  private byte state;
  public Graphics graphics;

  /**
   * In spawnFormation only the values 1, 2 and 3 select an image.
   */
  private int difficulty = 1;

  private Image explosionImage;

  private boolean bossDefeated = false;

  private int wave = 1;

  private Image altImage;

  private Image bossImage2;

  /**
   * A null value means no formation is active. spawnFormation builds a new one only while this is
   * null.
   */
  private Sprite[] enemies2;

  private int[][] bossBulletOffsets;

  private int[][] offsets;

  private Image blastImage;
  private Image bodyImage;
  private Image arrowImage;

  /**
   * The dragon chain: index 0 uses blastImage, 1 to 4 use bodyImage, and 5 uses arrowImage.
   * updateDragon sets this back to null once every segment reaches state 1.
   */
  private Sprite[] sparks;

  private Sprite target;

  private Image ballImage2;

  private Sprite[] balls;

  private Sprite[] ball2Sprites;

  private void initDragon() {
    // Each image loads only while its field is null. updateDragon clears these fields when the
    // chain is released, so the next call reloads them.
    if (this.blastImage == null) {
      this.blastImage = loadImage("longtou");
    }

    if (this.bodyImage == null) {
      this.bodyImage = loadImage("longshen");
    }

    if (this.arrowImage == null) {
      this.arrowImage = loadImage("longwei");
    }

    try {
      // The sprites are built only while sparks is null, so calling this again while a chain
      // exists changes nothing.
      if (this.sparks == null) {
        this.sparks = new Sprite[6];
        this.sparks[0] = new Sprite(this.blastImage, 8);
        this.sparks[0].frame = 0;
        // The chain starts a quarter screen past the right edge: with width 176, x = 220.
        this.sparks[0].x = screenWidth + screenWidth / 4;
        this.sparks[0].y = screenHeight / 3;
        this.sparks[0].speed = -2;

        this.sparks[1] = new Sprite(this.bodyImage, 8);
        this.sparks[1].frame = 0;
        // Each segment is placed half a frame width to the right of the one before it. All six
        // move at speed -2, so the chain enters from the right as one piece.
        this.sparks[1].x = this.sparks[0].x + this.sparks[1].frames[this.sparks[1].frame][2] / 2;
        // The two half-heights cancel, so this segment starts at the same y as sparks[0].
        this.sparks[1].y = this.sparks[0].y + this.sparks[1].frames[this.sparks[1].frame][3] / 2 - this.sparks[1].frames[this.sparks[1].frame][3] / 2;
        this.sparks[1].speed = -2;

        this.sparks[2] = new Sprite(this.bodyImage, 8);
        this.sparks[2].frame = 0;
        this.sparks[2].x = this.sparks[1].x + this.sparks[1].frames[this.sparks[1].frame][2] / 2;
        this.sparks[2].y = this.sparks[1].y + this.sparks[1].frames[this.sparks[1].frame][3] / 2 - this.sparks[2].frames[this.sparks[2].frame][3] / 2;
        this.sparks[2].speed = -2;

        this.sparks[3] = new Sprite(this.bodyImage, 8);
        this.sparks[3].frame = 0;
        this.sparks[3].x = this.sparks[2].x + this.sparks[2].frames[this.sparks[2].frame][2] / 2;
        this.sparks[3].y = this.sparks[2].y + this.sparks[2].frames[this.sparks[2].frame][3] / 2 - this.sparks[3].frames[this.sparks[3].frame][3] / 2;
        this.sparks[3].speed = -2;

        this.sparks[4] = new Sprite(this.bodyImage, 8);
        this.sparks[4].frame = 0;
        this.sparks[4].x = this.sparks[3].x + this.sparks[3].frames[this.sparks[3].frame][2] / 2;
        this.sparks[4].y = this.sparks[3].y + this.sparks[3].frames[this.sparks[3].frame][3] / 2 - this.sparks[4].frames[this.sparks[4].frame][3] / 2;
        this.sparks[4].speed = -2;

        this.sparks[5] = new Sprite(this.arrowImage, 8);
        this.sparks[5].frame = 0;
        this.sparks[5].x = this.sparks[4].x + this.sparks[4].frames[this.sparks[4].frame][2] / 2;
        this.sparks[5].y = this.sparks[4].y + this.sparks[4].frames[this.sparks[4].frame][3] / 2 - this.sparks[5].frames[this.sparks[5].frame][3] / 2;
        this.sparks[5].speed = -2;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void initBalls() {
    try {
      if (this.ballImage2 == null) {
        this.ballImage2 = loadImage("ball3");
      }

      if (this.balls == null) {
        // All five balls start inactive on frame 3. They only move once spawnBalls activates them.
        this.balls = new Sprite[5];

        for (int i = 0; i < this.balls.length; ++i) {
          this.balls[i] = new Sprite(this.ballImage2, 4);
          this.balls[i].frame = 3;
          this.balls[i].active = false;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  private void spawnBalls() {
    Random random = new Random();
    if (this.sparks != null && this.balls != null) {
      // With five balls this loop runs once (5 / 5 = 1) with i = 0, so all five launch as one
      // volley. Slots i through i + 4 must exist in balls.
      for (int i = 0; i < this.balls.length / 5; ++i) {
        // A volley starts only when sparks[2] is active and at or left of the right edge,
        // sparks[5] is at least 15 px above the bottom, no ball in the group is in flight, and a
        // 1-in-10 roll succeeds. Math.abs(Integer.MIN_VALUE) stays negative and gives remainder
        // -8, which just counts as a miss.
        if (this.sparks[2].active
            && this.sparks[2].x <= screenWidth
            && this.sparks[5].y <= screenHeight - 15
            && !this.balls[i].active
            && !this.balls[i + 1].active
            && !this.balls[i + 2].active
            && !this.balls[i + 3].active
            && !this.balls[i + 4].active  && Math.abs(random.nextInt()) % 10 == 0) {
          // Every ball starts at the centre of sparks[3]'s current frame and keeps its own frame.
          // Row i of offsets supplies speed in column 0 and phase in column 1, so offsets must
          // hold at least five rows before this runs.
          this.configureBall(i, this.sparks[3].x + this.sparks[3].frames[this.sparks[3].frame][2] / 2, this.sparks[3].y + this.sparks[3].frames[this.sparks[3].frame][3] / 2, this.balls[i].frame, this.offsets[i][0], this.offsets[i][1]);
          this.balls[i].active = true;
          this.configureBall(i + 1, this.sparks[3].x + this.sparks[3].frames[this.sparks[3].frame][2] / 2, this.sparks[3].y + this.sparks[3].frames[this.sparks[3].frame][3] / 2, this.balls[i + 1].frame, this.offsets[i + 1][0], this.offsets[i + 1][1]);
          this.balls[i + 1].active = true;
          this.configureBall(i + 2, this.sparks[3].x + this.sparks[3].frames[this.sparks[3].frame][2] / 2, this.sparks[3].y + this.sparks[3].frames[this.sparks[3].frame][3] / 2, this.balls[i + 2].frame, this.offsets[i + 2][0], this.offsets[i + 2][1]);
          this.balls[i + 2].active = true;
          this.configureBall(i + 3, this.sparks[3].x + this.sparks[3].frames[this.sparks[3].frame][2] / 2, this.sparks[3].y + this.sparks[3].frames[this.sparks[3].frame][3] / 2, this.balls[i + 3].frame, this.offsets[i + 3][0], this.offsets[i + 3][1]);
          this.balls[i + 3].active = true;
          this.configureBall(i + 4, this.sparks[3].x + this.sparks[3].frames[this.sparks[3].frame][2] / 2, this.sparks[3].y + this.sparks[3].frames[this.sparks[3].frame][3] / 2, this.balls[i + 4].frame, this.offsets[i + 4][0], this.offsets[i + 4][1]);
          this.balls[i + 4].active = true;
        }
      }
    }

  }

  /**
   * index must be a valid slot in balls. This leaves active untouched; the caller sets it.
   */
  private void configureBall(int index, int x, int y, int frame, int speed, int phase) {
    this.balls[index].x = x;
    this.balls[index].y = y;
    this.balls[index].frame = frame;
    this.balls[index].speed = speed;
    this.balls[index].phase = phase;
  }

  private void updateDragon() {
    if (this.sparks != null) {
      int finishedCount = 0;

      for (int i = 0; i < this.sparks.length; ++i) {
        if (this.sparks[i].active) {
          // The phase 0 guard makes this turn fire only once per segment. The turn point moves
          // right by 4 per index: with width 176 it is x <= 128 for index 0 and x <= 148 for index
          // 5.
          if (this.sparks[i].x <= screenWidth / 2 + 40 + i * 4 && this.sparks[i].phase == 0) {
            this.sparks[i].frame = 7;
            // Segments are handled in index order and each one moves before the next is checked,
            // so re-anchoring here reads where sparks[i - 1] has already got to this tick. Running
            // the loop backwards would leave each segment one step behind its predecessor.
            if (i > 0) {
              this.sparks[i].x = this.sparks[i - 1].x + this.sparks[i - 1].frames[this.sparks[i - 1].frame][2] / 2;
              this.sparks[i].y = this.sparks[i - 1].y + this.sparks[i - 1].frames[this.sparks[i - 1].frame][3] / 2 - this.sparks[i].frames[this.sparks[i].frame][3];
            }

            this.sparks[i].speed = -2;
            this.sparks[i].phase = 2;
          }

          // This test runs on every tick while y stays past the line, so the segment keeps being
          // snapped to its predecessor with speed 0. The line moves up by 4 per index: with height
          // 208 it is 118 for index 0 and 98 for index 5.
          if (this.sparks[i].y >= 2 * screenHeight / 3 - 20 - i * 4) {
            this.sparks[i].frame = 6;
            if (i > 0) {
              this.sparks[i].x = this.sparks[i - 1].x + this.sparks[i - 1].frames[this.sparks[i - 1].frame][2] / 2 - this.sparks[i].frames[this.sparks[i].frame][3] / 2;
              this.sparks[i].y = this.sparks[i - 1].y + this.sparks[i - 1].frames[this.sparks[i - 1].frame][3] / 2 - this.sparks[i].frames[this.sparks[i].frame][3] - 5;
            }

            this.sparks[i].speed = 0;
            this.sparks[i].phase = 3;
          }

          // Going out of bounds only sets state 1. The segment stays active and is still moved and
          // drawn until the whole chain is released.
          if (this.sparks[i].y >= screenHeight + this.sparks[i].frames[this.sparks[i].frame][3] + 20 || this.sparks[i].y <= -40 || this.sparks[i].x < -10) {
            this.sparks[i].state = 1;
          }

          this.sparks[i].update();
          this.sparks[i].draw(this.graphics);
        }

        // once every segment has left the screen, release the dragon and its balls
        if (this.sparks[i].state == 1) {
          // Segments count here whether or not they are active. The total can only reach
          // sparks.length at the last index, so the release below runs at most once per tick.
          ++finishedCount;
          if (finishedCount == this.sparks.length) {
            // Releasing the chain also drops ballImage2 and balls, so balls still in flight vanish
            // and spawnBalls does nothing until initDragon and initBalls run again.
            this.sparks = null;
            this.blastImage = null;
            this.bodyImage = null;
            this.arrowImage = null;
            this.ballImage2 = null;
            this.balls = null;
            return;
          }
        }
      }
    }

  }

  // Builds enemy formation number formation, only while no formation is active.
  private void spawnFormation(int formation) {
    try {
      // wave takes the formation number. A formation number outside 1 to 8 changes nothing.
      if (formation == 1) {
        if (this.enemies2 == null) {
          this.wave = 1;
          // The image choice only applies while bossImage2 is null; an image left from an earlier
          // formation is reused as it is. A difficulty other than 1, 2 or 3 loads nothing here.
          if (this.difficulty == 1) {
            if (this.bossImage2 == null) {
              this.bossImage2 = loadImage("f3");
            }
          } else if ((this.difficulty == 2 || this.difficulty == 3) && this.bossImage2 == null) {
            this.bossImage2 = loadImage("f2");
          }

          this.enemies2 = new Sprite[7];

          for (int n = 0; n < this.enemies2.length; ++n) {
            this.enemies2[n] = new Sprite(this.bossImage2, 3);
          }

          // Formation 1 is a chevron pointing left. Enemy 0 is centred vertically, and each pair
          // above and below steps a third of the image width further right. With width 176, height
          // 208 and a 60x30 image, enemies 0 to 3 sit at x 196, 216, 236, 256.
          this.enemies2[0].x = screenWidth + this.bossImage2.getWidth() / 3;
          this.enemies2[0].y = (screenHeight - this.bossImage2.getHeight()) / 2;
          this.enemies2[0].state = 1;
          this.enemies2[0].speed = -6;
          this.enemies2[0].frame = 0;
          this.enemies2[1].x = screenWidth + 2 * this.bossImage2.getWidth() / 3;
          // The 5 px gap is added once, not once per row, so the outer rows are spaced exactly one
          // image height apart. With the numbers above, y runs 89, 54, 24, -6.
          this.enemies2[1].y = (screenHeight - this.bossImage2.getHeight()) / 2 - this.bossImage2.getHeight() - 5;
          this.enemies2[1].state = 1;
          this.enemies2[1].speed = -6;
          this.enemies2[1].frame = 0;
          this.enemies2[2].x = screenWidth + 3 * this.bossImage2.getWidth() / 3;
          this.enemies2[2].y = (screenHeight - this.bossImage2.getHeight()) / 2 - 2 * this.bossImage2.getHeight() - 5;
          this.enemies2[2].state = 1;
          this.enemies2[2].speed = -6;
          this.enemies2[2].frame = 0;
          this.enemies2[3].x = screenWidth + 4 * this.bossImage2.getWidth() / 3;
          this.enemies2[3].y = (screenHeight - this.bossImage2.getHeight()) / 2 - 3 * this.bossImage2.getHeight() - 5;
          this.enemies2[3].state = 1;
          this.enemies2[3].speed = -6;
          this.enemies2[3].frame = 0;
          this.enemies2[4].x = screenWidth + 2 * this.bossImage2.getWidth() / 3;
          this.enemies2[4].y = (screenHeight - this.bossImage2.getHeight()) / 2 + this.bossImage2.getHeight() + 5;
          this.enemies2[4].state = 1;
          this.enemies2[4].speed = -6;
          this.enemies2[4].frame = 0;
          this.enemies2[5].x = screenWidth + 3 * this.bossImage2.getWidth() / 3;
          this.enemies2[5].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 2 * this.bossImage2.getHeight() + 5;
          this.enemies2[5].state = 1;
          this.enemies2[5].speed = -6;
          this.enemies2[5].frame = 0;
          this.enemies2[6].x = screenWidth + 4 * this.bossImage2.getWidth() / 3;
          this.enemies2[6].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 3 * this.bossImage2.getHeight() + 5;
          this.enemies2[6].state = 1;
          this.enemies2[6].speed = -6;
          this.enemies2[6].frame = 0;
        }
      } else if (formation == 2) {
        if (this.enemies2 == null) {
          this.wave = 2;
          if (this.difficulty == 1) {
            if (this.bossImage2 == null) {
              this.bossImage2 = loadImage("f3");
            }
          } else if ((this.difficulty == 2 || this.difficulty == 3) && this.bossImage2 == null) {
            this.bossImage2 = loadImage("f2");
          }

          this.enemies2 = new Sprite[10];

          for (int n = 0; n < this.enemies2.length; ++n) {
            this.enemies2[n] = new Sprite(this.bossImage2, 3);
          }

          // Formation 2 has one lead column and then two columns further right, at 5/3 and 8/3
          // image widths plus 10. Enemy 1 shares enemy 0's y.
          this.enemies2[0].x = screenWidth + this.bossImage2.getWidth();
          this.enemies2[0].y = (screenHeight - this.bossImage2.getHeight()) / 2;
          this.enemies2[0].state = 0;
          this.enemies2[0].speed = -5;
          this.enemies2[0].frame = 1;
          this.enemies2[1].x = screenWidth + 5 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[1].y = (screenHeight - this.bossImage2.getHeight()) / 2;
          this.enemies2[1].state = 0;
          this.enemies2[1].speed = -5;
          this.enemies2[1].frame = 1;
          this.enemies2[2].x = screenWidth + 5 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[2].y = (screenHeight - this.bossImage2.getHeight()) / 2 - 3 * this.bossImage2.getHeight();
          this.enemies2[2].state = 0;
          this.enemies2[2].speed = -5;
          this.enemies2[2].frame = 1;
          this.enemies2[3].x = screenWidth + 5 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[3].y = (screenHeight - this.bossImage2.getHeight()) / 2 - 2 * this.bossImage2.getHeight();
          this.enemies2[3].state = 0;
          this.enemies2[3].speed = -5;
          this.enemies2[3].frame = 1;
          this.enemies2[4].x = screenWidth + 5 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[4].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 3 * this.bossImage2.getHeight();
          this.enemies2[4].state = 0;
          this.enemies2[4].speed = -5;
          this.enemies2[4].frame = 1;
          this.enemies2[5].x = screenWidth + 5 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[5].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 2 * this.bossImage2.getHeight();
          this.enemies2[5].state = 0;
          this.enemies2[5].speed = -5;
          this.enemies2[5].frame = 1;
          this.enemies2[6].x = screenWidth + 8 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[6].y = (screenHeight - this.bossImage2.getHeight()) / 2 - 2 * this.bossImage2.getHeight() - 10;
          this.enemies2[6].state = 0;
          this.enemies2[6].speed = -5;
          this.enemies2[6].frame = 1;
          this.enemies2[7].x = screenWidth + 8 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[7].y = (screenHeight - this.bossImage2.getHeight()) / 2 - this.bossImage2.getHeight();
          this.enemies2[7].state = 0;
          this.enemies2[7].speed = -5;
          this.enemies2[7].frame = 1;
          this.enemies2[8].x = screenWidth + 8 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[8].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 2 * this.bossImage2.getHeight() + 10;
          this.enemies2[8].state = 0;
          this.enemies2[8].speed = -5;
          this.enemies2[8].frame = 1;
          this.enemies2[9].x = screenWidth + 8 * this.bossImage2.getWidth() / 3 + 10;
          this.enemies2[9].y = (screenHeight - this.bossImage2.getHeight()) / 2 + this.bossImage2.getHeight();
          this.enemies2[9].state = 0;
          this.enemies2[9].speed = -5;
          this.enemies2[9].frame = 1;
        }
      } else if (formation == 3) {
        if (this.enemies2 == null) {
          this.wave = 3;
          if ((this.difficulty == 1
              || this.difficulty == 2
              || this.difficulty == 3)
              && this.bossImage2 == null) {
            this.bossImage2 = loadImage("f3");
          }

          this.enemies2 = new Sprite[5];

          for (int n = 0; n < this.enemies2.length; ++n) {
            this.enemies2[n] = new Sprite(this.bossImage2, 3);
          }

          // Formation 3 is a single row 20 px below centre, spaced two thirds of the image width
          // apart and moving at -10.
          this.enemies2[0].x = screenWidth + 4 * this.bossImage2.getWidth() / 3;
          this.enemies2[0].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 20;
          this.enemies2[0].state = 2;
          this.enemies2[0].speed = -10;
          this.enemies2[0].frame = 2;
          this.enemies2[1].x = screenWidth + 6 * this.bossImage2.getWidth() / 3;
          this.enemies2[1].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 20;
          this.enemies2[1].state = 2;
          this.enemies2[1].speed = -10;
          this.enemies2[1].frame = 2;
          this.enemies2[2].x = screenWidth + 8 * this.bossImage2.getWidth() / 3;
          this.enemies2[2].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 20;
          this.enemies2[2].state = 2;
          this.enemies2[2].speed = -10;
          this.enemies2[2].frame = 2;
          this.enemies2[3].x = screenWidth + 10 * this.bossImage2.getWidth() / 3;
          this.enemies2[3].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 20;
          this.enemies2[3].state = 2;
          this.enemies2[3].speed = -10;
          this.enemies2[3].frame = 2;
          this.enemies2[4].x = screenWidth + 12 * this.bossImage2.getWidth() / 3;
          this.enemies2[4].y = (screenHeight - this.bossImage2.getHeight()) / 2 + 20;
          this.enemies2[4].state = 2;
          this.enemies2[4].speed = -10;
          this.enemies2[4].frame = 2;
        }
      } else if (formation == 4) {
        if (this.enemies2 == null) {
          this.wave = 4;
          if ((this.difficulty == 1
              || this.difficulty == 2
              || this.difficulty == 3)
              && this.bossImage2 == null) {
            this.bossImage2 = loadImage("f4");
          }

          this.enemies2 = new Sprite[6];

          for (int n = 0; n < this.enemies2.length; ++n) {
            this.enemies2[n] = new Sprite(this.bossImage2, 3);
          }

          // Formation 4 sets no speed. Phase is positive for the three sprites that start above
          // the top and negative for the three that start below the bottom.
          this.enemies2[0].x = screenWidth / 2 + this.bossImage2.getWidth() / 3;
          this.enemies2[0].y = -4 * this.bossImage2.getHeight();
          this.enemies2[0].state = 0;
          this.enemies2[0].phase = 5;
          this.enemies2[0].frame = 0;
          this.enemies2[1].x = screenWidth / 2 + 2 * this.bossImage2.getWidth() / 3;
          this.enemies2[1].y = -2 * this.bossImage2.getHeight();
          this.enemies2[1].state = 0;
          this.enemies2[1].phase = 5;
          this.enemies2[1].frame = 0;
          this.enemies2[2].x = screenWidth / 2 + 3 * this.bossImage2.getWidth() / 3;
          this.enemies2[2].y = -this.bossImage2.getHeight();
          this.enemies2[2].state = 0;
          this.enemies2[2].phase = 10;
          this.enemies2[2].frame = 0;
          this.enemies2[3].x = screenWidth / 2 + this.bossImage2.getWidth() / 3;
          this.enemies2[3].y = screenHeight + 8 * this.bossImage2.getHeight();
          this.enemies2[3].state = 0;
          this.enemies2[3].phase = -6;
          this.enemies2[3].frame = 0;
          this.enemies2[4].x = screenWidth / 2 + 2 * this.bossImage2.getWidth() / 3;
          this.enemies2[4].y = screenHeight + 6 * this.bossImage2.getHeight();
          this.enemies2[4].state = 0;
          this.enemies2[4].phase = -6;
          this.enemies2[4].frame = 0;
          this.enemies2[5].x = screenWidth / 2 + 3 * this.bossImage2.getWidth() / 3;
          this.enemies2[5].y = screenHeight + 4 * this.bossImage2.getHeight();
          this.enemies2[5].state = 0;
          this.enemies2[5].phase = -10;
          this.enemies2[5].frame = 0;
        }
      } else if (formation == 5) {
        if (this.enemies2 == null) {
          this.wave = 5;

          if (this.difficulty == 1
              || this.difficulty == 2
              || this.difficulty == 3) {
            // Enemy 1 is built from altImage and the other two from bossImage2. Both must be
            // loaded before the sprites below are made.
            if (this.altImage == null) {
              this.altImage = loadImage("f3");
            }

            if (this.bossImage2 == null) {
              this.bossImage2 = loadImage("f4");
            }
          }

          this.enemies2 = new Sprite[3];
          this.enemies2[0] = new Sprite(this.bossImage2, 3);
          this.enemies2[0].x = screenWidth / 3 + this.bossImage2.getWidth() / 3;
          // The three sprites start 2, 4 and 6 image heights above the top, so they enter in turn.
          this.enemies2[0].y = -2 * this.bossImage2.getHeight();
          this.enemies2[0].state = 2;
          this.enemies2[0].phase = 5;
          this.enemies2[0].frame = 0;
          this.enemies2[1] = new Sprite(this.altImage, 3);
          this.enemies2[1].x = screenWidth / 3 + 2 * this.altImage.getWidth() / 3;
          this.enemies2[1].y = -4 * this.altImage.getHeight();
          this.enemies2[1].state = 2;
          this.enemies2[1].phase = 5;
          this.enemies2[1].frame = 1;
          this.enemies2[2] = new Sprite(this.bossImage2, 3);
          this.enemies2[2].x = screenWidth / 3 + 3 * this.bossImage2.getWidth() / 3;
          this.enemies2[2].y = -6 * this.bossImage2.getHeight();
          this.enemies2[2].state = 2;
          this.enemies2[2].phase = 5;
          this.enemies2[2].frame = 1;
        }
      } else if (formation == 6) {
        if (this.enemies2 == null) {
          this.wave = 6;
          if ((this.difficulty == 1 || this.difficulty == 2 || this.difficulty == 3) && this.bossImage2 == null) {
            this.bossImage2 = loadImage("f4");
          }

          this.enemies2 = new Sprite[4];

          for (int n = 0; n < this.enemies2.length; ++n) {
            this.enemies2[n] = new Sprite(this.bossImage2, 3);
          }

          this.enemies2[0].x = screenWidth / 2 + this.bossImage2.getWidth() / 3;
          this.enemies2[0].y = screenHeight + this.bossImage2.getHeight();
          this.enemies2[0].state = 1;
          this.enemies2[0].phase = -5;
          this.enemies2[0].frame = 2;
          this.enemies2[1].x = screenWidth / 2 + 2 * this.bossImage2.getWidth() / 3;
          this.enemies2[1].y = screenHeight + 2 * this.bossImage2.getHeight();
          this.enemies2[1].state = 1;
          this.enemies2[1].phase = -5;
          this.enemies2[1].frame = 2;
          this.enemies2[2].x = screenWidth / 2 + 3 * this.bossImage2.getWidth() / 3;
          this.enemies2[2].y = screenHeight + 3 * this.bossImage2.getHeight();
          this.enemies2[2].state = 1;
          this.enemies2[2].phase = -5;
          this.enemies2[2].frame = 2;
          this.enemies2[3].x = screenWidth / 2 + 4 * this.bossImage2.getWidth() / 3;
          this.enemies2[3].y = screenHeight + 4 * this.bossImage2.getHeight();
          this.enemies2[3].state = 1;
          this.enemies2[3].phase = -5;
          this.enemies2[3].frame = 2;
        }
      } else if (formation == 7) {
        if (this.enemies2 == null) {
          this.wave = 7;
          // Formation 7 loads its image whatever the difficulty, and passes 2 rather than 3 to the
          // Sprite constructor.
          if (this.bossImage2 == null) {
            this.bossImage2 = loadImage("f5");
          }

          this.enemies2 = new Sprite[5];

          for (int n = 0; n < this.enemies2.length; ++n) {
            this.enemies2[n] = new Sprite(this.bossImage2, 2);
          }

          this.enemies2[0].x = screenWidth / 2 - this.bossImage2.getWidth() / 3;
          this.enemies2[0].y = -3 * this.bossImage2.getHeight();
          this.enemies2[0].state = 1;
          this.enemies2[0].phase = 7;
          this.enemies2[0].frame = 1;
          this.enemies2[1].x = screenWidth / 2 + this.bossImage2.getWidth() / 3;
          this.enemies2[1].y = -4 * this.bossImage2.getHeight();
          this.enemies2[1].state = 1;
          this.enemies2[1].phase = 7;
          this.enemies2[1].frame = 1;
          this.enemies2[2].x = screenWidth / 2 + 2 * this.bossImage2.getWidth() / 3;
          this.enemies2[2].y = -6 * this.bossImage2.getHeight();
          this.enemies2[2].state = 1;
          this.enemies2[2].phase = 7;
          this.enemies2[2].frame = 1;
          this.enemies2[3].x = screenWidth / 2 - 2 * this.bossImage2.getWidth() / 3;
          this.enemies2[3].y = -6 * this.bossImage2.getHeight();
          this.enemies2[3].state = 1;
          this.enemies2[3].phase = 7;
          this.enemies2[3].frame = 1;
          this.enemies2[4].x = screenWidth / 2 + this.bossImage2.getWidth() / 3;
          this.enemies2[4].y = -7 * this.bossImage2.getHeight();
          this.enemies2[4].state = 1;
          this.enemies2[4].phase = 7;
          this.enemies2[4].frame = 1;
        }
      } else if (formation == 8) {
        if (this.enemies2 == null) {
          this.wave = 8;
          // Here difficulty 1 or 3 selects a different image from difficulty 2.
          if (this.difficulty == 1 || this.difficulty == 3) {
            if (this.bossImage2 == null) {
              this.bossImage2 = loadImage("f2");
            }
          } else if (this.difficulty == 2) {
            if (this.bossImage2 == null) {
              this.bossImage2 = loadImage("f3");
            }
          }

          this.enemies2 = new Sprite[4];

          for (int n = 0; n < this.enemies2.length; ++n) {
            this.enemies2[n] = new Sprite(this.bossImage2, 3);
          }

          // Four sprites in one row three image heights down, a quarter of the image width apart,
          // starting 10 px past the right edge.
          this.enemies2[0].x = screenWidth + 10;
          this.enemies2[0].y = 3 * this.bossImage2.getHeight();
          this.enemies2[0].state = 2;
          this.enemies2[0].speed = -5;
          this.enemies2[0].frame = 2;
          this.enemies2[1].x = screenWidth + this.bossImage2.getWidth() / 4 + 10;
          this.enemies2[1].y = 3 * this.bossImage2.getHeight();
          this.enemies2[1].state = 2;
          this.enemies2[1].speed = -5;
          this.enemies2[1].frame = 2;
          this.enemies2[2].x = screenWidth + 2 * this.bossImage2.getWidth() / 4 + 10;
          this.enemies2[2].y = 3 * this.bossImage2.getHeight();
          this.enemies2[2].state = 2;
          this.enemies2[2].speed = -5;
          this.enemies2[2].frame = 2;
          this.enemies2[3].x = screenWidth + 3 * this.bossImage2.getWidth() / 4 + 10;
          this.enemies2[3].y = 3 * this.bossImage2.getHeight();
          this.enemies2[3].state = 2;
          this.enemies2[3].speed = -5;
          this.enemies2[3].frame = 2;
        }
      }
    } catch (Exception e) {
      // Any failure while building is printed here and is not passed to the caller.
      e.printStackTrace();
    }
  }
}
