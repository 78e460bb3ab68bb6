import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas. This part handles hit tests, explosions, drops, and the player's death
 * and return.
 */
public class GameScreen extends FullCanvas implements Runnable {

	public static int screenHeight;
	private static int frameCounter2;
	private byte state;
	private boolean canDraw = false;
	public Graphics graphics;
	private int difficulty = 1;
	private Image explosionImage;
	private int score = 0;
	private int centerX;
	private int offsetY;
	private int lives = 5;
	private boolean gameOver = false;
	private boolean gameComplete = false;
	private int explosionTimer = 0;
	private int deathTimer = 0;
	private boolean bossDefeated = false;
	private Image enemyImage;
	private boolean autoFire = false;
	private int bombCount2 = 2;
	private Sprite bomb;
	private Sprite player;               // player
	private Image ball2Image;
	private Image ball3Image;
	private Sprite[] enemies2;
	private Sprite[] arrows;
	private Sprite[] respawn;
	private Sprite[] ball3Sprites;
	private Sprite[] bulletSprites;
	private Sprite[] enemyFormation;
	private Sprite boss;               // boss
	private Sprite[] ballSprites;
	private Image bossExplosionImage;
	private Image coinImage;
	private Image imgRing;
	private Image imgStar;
	private Image imgHeart;
	private Sprite pickup;
	private Sprite[] pickups;
	private boolean bossSpawned;
	private Image blastImage;
	private Image bossImage3;
	private Sprite bossExplosion;
	private int bossWon = 0;
	private boolean bossDying = false;
	private Sprite target;
	private boolean canControl;
	private Image bossImage22;
	private Sprite[] aliens;
	private Sprite[] ballPool;
	private Sprite bossRef;
	private Image cloudImage;
	private Sprite[] ball2Sprites;
	private int shotIndex = 0;
	int charOffset = 0;
	private int blCounter;
	private int difficulty2 = 1;

	/**
	 * Runs against enemies2, aliens, enemyFormation and boss, in that order, scoring hits, drawing
	 * hit marks and starting deaths. Ball and bullet arrays may be null and are then skipped;
	 * arrows must not be null.
	 */
	private void checkCollisions() {
		new Random();
		if (player != null && enemies2 != null) {
			int total = 0;
			for (int i = 0; i < enemies2.length; i++) {
				if (enemies2[i].alive == true) {
					total++;
					if (pickup != null && pickups != null) {
						for (int j = 0; j < pickups.length; j++) {
							if (pickups[j].alive && enemies2[i].alive
									&& pickups[j].collidesWith(enemies2[i])) {
								enemies2[i].hits++;
								pickups[j].alive = false;
								// Hit marks are drawn straight onto graphics during the check, so
								// graphics must already be set for the current frame.
								this.graphics.drawImage(enemyImage,
										(pickups[j].x + 5), (pickups[j].y + 3), 0);

								// Pickups, ball3, ball2 and the bomb kill an enemies2 entry in one
								// hit; arrows and bullets need two.
								if (enemies2[i].hits >= 1) {
									enemies2[i].hits = 0;
									score += 10;
									this.moveCursorToEnemy(i);
									spawnDebris(i);

									enemies2[i].alive = false;
								}

							}
						}

					}
					for (int k = 0; k < arrows.length; k++) {
						if ((arrows[k].alive) && (enemies2[i].alive))

						{
							if (arrows[k].collidesWith(enemies2[i])) {
								enemies2[i].hits += 1;
								arrows[k].alive = false;

								if (enemies2[i].hits % 1 == 0) {
									this.graphics.drawImage(enemyImage,
											arrows[k].x - 3, arrows[k].y - 8, 0);
								}
							}
							if (enemies2[i].hits >= 2) {

								enemies2[i].hits = 0;
								score += 10;
								this.moveCursorToEnemy(i);

								spawnDebris(i);

								enemies2[i].alive = false;
							}
						}
					}
					if (ball3Sprites != null) {
						for (int k = 0; k < ball3Sprites.length; k++) {
							if (ball3Sprites[k].alive && enemies2[i].alive) {
								if (ball3Sprites[k].collidesWith(enemies2[i])) {
									enemies2[i].hits += 1;
									ball3Sprites[k].alive = false;
									if (enemies2[i].hits % 1 == 0)
										this.graphics.drawImage(enemyImage,
												ball3Sprites[k].x - 2,
												ball3Sprites[k].y - 8, 0);

								}

								if (enemies2[i].hits >= 1) {
									enemies2[i].hits = 0;
									enemies2[i].alive = false;
									score += 10;
									moveCursorToEnemy(i);

									spawnDebris(i);
								}
							}

						}
					}

					if (ball2Sprites != null) {
						for (int k = 0; k < ball2Sprites.length; k++) {
							if (ball2Sprites[k].alive && enemies2[i].alive) {
								if (ball2Sprites[k].collidesWith(enemies2[i])) {
									enemies2[i].hits += 1;
									ball2Sprites[k].alive = false;
									if (enemies2[i].hits % 1 == 0)
										this.graphics.drawImage(enemyImage,
												ball2Sprites[k].x - 2,
												ball2Sprites[k].y - 2, 0);

								}

								if (enemies2[i].hits >= 1) {
									enemies2[i].hits = 0;

									enemies2[i].alive = false;
									score += 10;
									moveCursorToEnemy(i);

									spawnDebris(i);
								}
							}
						}

					}
					if (bomb != null && bomb.collidesWith(enemies2[i])
							&& enemies2[i].alive) {
						enemies2[i].alive = false;
						score += 10;
						moveCursorToEnemy(i);
						spawnDebris(i);
					}

					if (bulletSprites != null) {
						for (int k = 0; k < this.bulletSprites.length; k++) {
							if (bulletSprites[k].alive && enemies2[i].alive) {
								if (bulletSprites[k].collidesWith(enemies2[i])) {
									enemies2[i].hits += 1;
									bulletSprites[k].alive = false;
									if (enemies2[i].hits % 1 == 0)
										this.graphics.drawImage(enemyImage,
												bulletSprites[k].x - 3,
												bulletSprites[k].y - 8, 0);

								}

								if (enemies2[i].hits >= 2) {
									enemies2[i].hits = 0;

									enemies2[i].alive = false;
									score += 10;
									moveCursorToEnemy(i);
									spawnDebris(i);
								}
							}
						}
					}

				}

			}
		}

		// hits on the aliens
		if (player != null && aliens != null && pickup != null
				&& pickups != null) {
			for (int k = 0; k < aliens.length; k++) {
				for (int i = 0; i < pickups.length; i++) {
					if (pickups[i].alive && aliens[k].alive
							&& pickups[i].collidesWith(aliens[k])) {
						aliens[k].hits++;
						pickups[i].alive = false;

						this.graphics.drawImage(enemyImage, (pickups[i].x + 5),
								(pickups[i].y + 3), 0);
						if (aliens[k].hits >= 1) {

							drawExplosion(aliens, k);
							aliens[k].hits = 0;
							aliens[k].alive = false;

							// Killing any single alien clears the whole alien group, its images
							// and ballPool. The return that follows is needed because aliens is
							// null from here on. It also skips the formation and boss checks for
							// this frame.
							bossImage3 = null;
							bossImage22 = null;
							ballPool = null;
							aliens = null;
							return;
						}

					}
				}
			}
		}
		if (player != null && aliens != null) {

			for (int k = 0; k < aliens.length; k++) {
				for (int i = 0; i < arrows.length; i++) {
					if (arrows[i].alive && aliens[k].alive
							&& arrows[i].collidesWith(aliens[k])) {
						arrows[i].alive = false;

						aliens[k].hits++;

						this.graphics
								.drawImage(enemyImage, arrows[i].x, arrows[i].y,
										0);
						if (aliens[k].hits >= 1) {

							drawExplosion(aliens, k);

						}
						if (aliens[k].hits >= 4) {
							drawExplosion(aliens, k);
							aliens[k].hits = 0;
							aliens[k].alive = false;

							bossImage3 = null;
							bossImage22 = null;
							ballPool = null;
							aliens = null;

							return;

						}

					}

				}
				if (ball3Sprites != null) {
					for (int i = 0; i < ball3Sprites.length; i++) {
						if (aliens[k].alive && ball3Sprites[i].alive
								&& ball3Sprites[i].collidesWith(aliens[k])) {
							ball3Sprites[i].alive = false;
							aliens[k].hits++;
							this.graphics.drawImage(enemyImage,
									ball3Sprites[i].x, ball3Sprites[i].y, 0);
							if (aliens[k].hits >= 1) {

								drawExplosion(aliens, k);

							}
							if (aliens[k].hits >= 3) {

								drawExplosion(aliens, k);
								aliens[k].hits = 0;
								aliens[k].alive = false;

								bossImage3 = null;
								bossImage22 = null;
								ballPool = null;
								aliens = null;

								return;
							}

						}

					}
				}

				if (bulletSprites != null) {
					for (int i = 0; i < bulletSprites.length; i++) {
						if (aliens[k].alive && bulletSprites[i].alive
								&& bulletSprites[i].collidesWith(aliens[k])) {
							bulletSprites[i].alive = false;
							aliens[k].hits++;

							this.graphics.drawImage(enemyImage,
									bulletSprites[i].x, bulletSprites[i].y, 0);
							if (aliens[k].hits >= 2) {

								drawExplosion(aliens, k);

							}
							if (aliens[k].hits >= 4) {

								drawExplosion(aliens, k);
								aliens[k].hits = 0;
								aliens[k].alive = false;

								bossImage3 = null;
								bossImage22 = null;
								ballPool = null;
								aliens = null;

								return;
							}

						}

					}
				}

				if (ball2Sprites != null) {
					for (int i = 0; i < ball2Sprites.length; i++) {
						if (aliens[k].alive && ball2Sprites[i].alive
								&& ball2Sprites[i].collidesWith(aliens[k])) {
							ball2Sprites[i].alive = false;
							aliens[k].hits++;

							this.graphics.drawImage(enemyImage,
									ball2Sprites[i].x + 4, ball2Sprites[i].y + 8,
									0);
							if (aliens[k].hits >= 1) {

								drawExplosion(aliens, k);

							}
							if (aliens[k].hits >= 2) {

								drawExplosion(aliens, k);
								aliens[k].hits = 0;
								aliens[k].alive = false;
								bossImage3 = null;
								bossImage22 = null;
								ballPool = null;
								aliens = null;
								return;
							}

						}
					}

				}
			}

		}

		// hits on the enemy formation
		if ((player != null) && (enemyFormation != null)) {
			for (int k = 0; k < enemyFormation.length; k++) {
				for (int i = 0; i < arrows.length; i++) {
					// The formation uses its own box. The shot's x plus half its width must reach
					// the enemy's left edge, and the shot's x must not pass its right edge. The
					// shot's y must be at or below the enemy top, with y plus a quarter of the
					// shot height no lower than the enemy's mid-height. Example: an enemy at y 100
					// that is 40 tall, hit by a shot 8 tall, is hit when y is from 100 to 118.
					if ((arrows[i].alive)
							&& (enemyFormation[k].alive)
							&& arrows[i].x + arrows[i].frames[arrows[i].frame][2] / 2 >= enemyFormation[k].x
							&& arrows[i].x <= enemyFormation[k].x
							+ enemyFormation[k].frames[enemyFormation[k].frame][2]
							&& arrows[i].y
							+ arrows[i].frames[arrows[i].frame][3] / 4 <= enemyFormation[k].y
							+ enemyFormation[k].frames[enemyFormation[k].frame][3] / 2
							&& arrows[i].y >= enemyFormation[k].y) {

						arrows[i].alive = false;
						enemyFormation[k].hits++;
						this.graphics
								.drawImage(enemyImage, arrows[i].x - 3,
										arrows[i].y, 0);
						// Formation damage stages: frame 1 from 80 hits. For arrows and bombs, an
						// explosion is drawn on each hit from 114 and the enemy is removed at 120.
						// For ball3 and bullets, explosions start at 94 and 95 and removal comes
						// at 100.
						if (enemyFormation[k].hits >= 80) {
							enemyFormation[k].frame = 1;
						}
						if (enemyFormation[k].hits >= 114) {

							drawExplosion(enemyFormation, k);

						}

						if (enemyFormation[k].hits >= 120) {

							drawExplosion(enemyFormation, k);
							enemyFormation[k].hits = 0;
							enemyFormation[k].alive = false;

						}

					}

				}
				if (bomb != null && this.bombCount2 > 0
						&& bomb.collidesWith(enemyFormation[k])) {

					// The bomb adds 10 on every call while it overlaps and bombCount2 is positive.
					// So 12 overlapping calls take a fresh enemy to 120.
					enemyFormation[k].hits = (enemyFormation[k].hits + 10);

					if (enemyFormation[k].hits >= 80) {
						enemyFormation[k].frame = 1;
					}
					if (enemyFormation[k].hits >= 114) {
						drawExplosion(enemyFormation, k);
					}
					if (enemyFormation[k].hits >= 120) {

						drawExplosion(enemyFormation, k);
						enemyFormation[k].hits = 0;
						enemyFormation[k].alive = false;
					}

				}

				if (ball3Sprites != null) {
					for (int i = 0; i < ball3Sprites.length; i++) {
						if (ball3Sprites[i].alive
								&& enemyFormation[k].alive
								&& ball3Sprites[i].x
								+ ball3Sprites[i].frames[ball3Sprites[i].frame][2] / 2 >= enemyFormation[k].x
								&& ball3Sprites[i].x <= enemyFormation[k].x
								+ enemyFormation[k].frames[enemyFormation[k].frame][2]
								&& ball3Sprites[i].y
								+ ball3Sprites[i].frames[ball3Sprites[i].frame][3] / 4 <= enemyFormation[k].y
								+ enemyFormation[k].frames[enemyFormation[k].frame][3] / 2
								&& ball3Sprites[i].y >= enemyFormation[k].y) {

							ball3Sprites[i].alive = false;
							enemyFormation[k].hits++;
							this.graphics.drawImage(enemyImage,
									ball3Sprites[i].x - 3,
									ball3Sprites[i].y - 2, 0);
							if (enemyFormation[k].hits >= 80) {
								enemyFormation[k].frame = 1;
							}
							if (enemyFormation[k].hits >= 94) {
								drawExplosion(enemyFormation, k);
							}

							if (enemyFormation[k].hits >= 100) {
								enemyFormation[k].hits = 0;
								enemyFormation[k].alive = false;

								drawExplosion(enemyFormation, k);
							}

						}

					}

				}

				if (bulletSprites != null) {
					for (int i = 0; i < bulletSprites.length; i++) {
						if (bulletSprites[i].alive
								&& enemyFormation[k].alive
								&& bulletSprites[i].x
								+ bulletSprites[i].frames[bulletSprites[i].frame][2] / 2 >= enemyFormation[k].x
								&& bulletSprites[i].x <= enemyFormation[k].x
								+ enemyFormation[k].frames[enemyFormation[k].frame][2]
								&& bulletSprites[i].y
								+ bulletSprites[i].frames[bulletSprites[i].frame][3] / 4 <= enemyFormation[k].y
								+ enemyFormation[k].frames[enemyFormation[k].frame][3] / 2
								&& bulletSprites[i].y >= enemyFormation[k].y) {
							bulletSprites[i].alive = false;
							enemyFormation[k].hits++;
							this.graphics.drawImage(enemyImage,
									bulletSprites[i].x - 3,
									bulletSprites[i].y - 2, 0);

							if (enemyFormation[k].hits >= 80) {
								enemyFormation[k].frame = 1;
							}

							if (enemyFormation[k].hits >= 95) {
								drawExplosion(enemyFormation, k);
							}

							if (enemyFormation[k].hits >= 100) {
								enemyFormation[k].hits = 0;
								enemyFormation[k].alive = false;

								drawExplosion(enemyFormation, k);
							}
						}

					}
				}
			}
		}

		// hits on the boss
		if ((player != null) && (boss != null)) {

			// Each weapon ends the boss at its own total of the shared boss.hits: arrows 450,
			// ball3 400, bullets 320, ball2 260. Because the counter is shared, mixed fire ends it
			// at whichever threshold is checked first. For example, 100 arrow hits followed by 160
			// ball2 hits reach 260 and finish it.
			for (int k = 0; k < this.arrows.length; k++) {

				if ((arrows[k].alive) && (boss.alive)
						&& (arrows[k].collidesWith(boss))) {

					boss.hits = (boss.hits + 1);
					arrows[k].alive = false;
					this.graphics.drawImage(enemyImage, arrows[k].x - 3,
							arrows[k].y - 8, 0);

					// Returning here leaves the death animation to start on the next call, once
					// bossDying is set and phase is 1.
					if (boss.hits >= 450) {
						boss.phase = 1;
						this.bossDying = true;
						this.bossWon = 1;
						return;
					}
				}
			}

			if (ball3Sprites != null) {
				for (int k = 0; k < ball3Sprites.length; k++) {
					if (ball3Sprites[k].alive && boss.alive
							&& ball3Sprites[k].collidesWith(boss)) {
						boss.hits += 1;
						ball3Sprites[k].alive = false;
						this.graphics.drawImage(enemyImage,
								ball3Sprites[k].x - 3, ball3Sprites[k].y - 8,
								0);
						if (boss.hits >= 400) {
							boss.phase = 1;
							this.bossDying = true;
							this.bossWon = 1;
							return;
						}
					}
				}

			}

			if (bulletSprites != null) {
				for (int k = 0; k < bulletSprites.length; k++) {
					if ((bulletSprites[k].alive) && (boss.alive)
							&& (bulletSprites[k].collidesWith(boss))) {
						boss.hits += 1;
						bulletSprites[k].alive = false;
						this.graphics.drawImage(enemyImage,
								bulletSprites[k].x - 3, bulletSprites[k].y - 4,
								0);
						if (boss.hits >= 320) {
							boss.phase = 1;
							this.bossDying = true;
							this.bossWon = 1;
							return;
						}
					}
				}
			}
			if (ball2Sprites != null) {
				for (int k = 0; k < ball2Sprites.length; k++) {
					if (boss.alive && ball2Sprites[k].alive
							&& ball2Sprites[k].collidesWith(boss)) {
						boss.hits += 1;
						ball2Sprites[k].alive = false;
						this.graphics
								.drawImage(enemyImage, ball2Sprites[k].x + 6,
										ball2Sprites[k].y - 4, 0);
						if (boss.hits >= 260) {
							boss.phase = 1;
							this.bossDying = true;
							this.bossWon = 1;
							return;
						}
					}
				}

			}

			// boss death animation
			if ((bossDying == true) && (boss.alive == true)
					&& (boss.phase == 1)) {
				if (bossExplosionImage == null) {
					bossExplosionImage = loadImage("ex1");
				}
				try {
					if (bossExplosion == null) {
						bossExplosion = new Sprite(this.bossExplosionImage, 4);
					}

					if (bossExplosion != null) {
						if (bossExplosion.frame != -1) {
							// Here hits counts forward steps. Starting from frame 0, three steps
							// reach frame 3. After that the frame counts down and wraps from 0
							// back to 3, looping 3, 2, 1, 0, 3.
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
						// pixels per forward step. At difficulty 1 or 2 it goes from 30 left to
						// level with the centre; at 3 it goes from 5 left to 25 right. The y
						// offset is 15 or 5 below the centre. Any other difficulty keeps the last
						// position.
						if ((difficulty == 1) || (difficulty == 2)) {
							bossExplosion.x = (boss.x
									+ boss.frames[boss.frame][2] / 2
									- bossExplosion.frames[bossExplosion.frame][2]
									/ 2 - 30 + bossExplosion.hits * 10);
							bossExplosion.y = (boss.y
									+ boss.frames[boss.frame][3] / 2
									- bossExplosion.frames[bossExplosion.frame][3]
									/ 2 + 15);
						} else if (difficulty == 3) {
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
						this.explosionTimer += 1;
						// The explosion runs for 31 calls before the boss is cleared. Difficulty
						// below 3 ends with gameOver and 500 points; difficulty 3 ends with
						// gameComplete and 800.
						if (this.explosionTimer > 30) {
							this.explosionTimer = 0;
							boss.hits = 0;
							bossExplosion = null;
							bossExplosionImage = null;
							boss = null;
							this.bossDying = false;
							ballSprites = null;
							this.bossDefeated = false;
							if (difficulty < 3) {
								this.gameOver = true;
								score += 500;
								shotIndex = 0;
							} else {
								shotIndex = 0;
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

	/**
	 * Draws the shared cloud explosion over spriteList[spriteIndex], which must be non-null and
	 * have a valid frame.
	 */
	private void drawExplosion(Sprite[] spriteList, int spriteIndex) {
		if (cloudImage == null) {
			cloudImage = loadImage("ex");
		}

		try {
			// One bossRef sprite serves every target, so each call advances the same animation.
			// Two calls for one hit, as in the alien checks, advance it two steps.
			if (bossRef == null) {
				bossRef = new Sprite(cloudImage, 4);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bossRef.frame != -1) {
			if (bossRef.hits < 3) {
				bossRef.frame += 1;
				bossRef.hits += 1;
			} else if (bossRef.frame == 0) {
				bossRef.frame = 3;
			} else {
				bossRef.frame -= 1;
			}
			// Centres the cloud on the target's current frame. A target at x 50 that is 30 wide,
			// with a cloud 20 wide, gives x 55.
			bossRef.x = (spriteList[spriteIndex].x
					+ spriteList[spriteIndex].frames[spriteList[spriteIndex].frame][2]
					/ 2 - (bossRef.frames[bossRef.frame][2] / 2));
			bossRef.y = (spriteList[spriteIndex].y
					+ spriteList[spriteIndex].frames[spriteList[spriteIndex].frame][3]
					/ 2 - (bossRef.frames[bossRef.frame][3] / 2));
			bossRef.draw(this.graphics);
		}
	}

	/**
	 * Randomly drops items into respawn slots, placed at the centre of the killed enemies2 entry.
	 */
	private void spawnDebris(int enemyIndex) {
		if (respawn != null) {
			Random randGen = new Random();

			// About one kill in ten tries to drop into a slot from 0 to length minus 3, so the
			// last two slots are kept out of this draw. If the slot is occupied, nothing drops.
			// respawn must hold more than two slots.
			int randVal = Math.abs(randGen.nextInt()) % 10;
			if (randVal == 0) {
				int slotIndex = Math.abs(randGen.nextInt())
						% (respawn.length - 2);
				if (!respawn[slotIndex].alive) {
					respawn[slotIndex].alive = true;
					respawn[slotIndex].x = (enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2);
					respawn[slotIndex].y = (enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3] / 2);
					respawn[slotIndex].speed = -2;
					respawn[slotIndex].anim = 8;
				}
			}

			randVal = Math.abs(randGen.nextInt()) % 20;
			if (randVal == 0) {
				// only slots 5 and 6 are used here
				int slotIndex = Math.abs(randGen.nextInt()) % 2 + 5;
				if (!respawn[slotIndex].alive) {
					respawn[slotIndex].alive = true;
					respawn[slotIndex].x = (enemies2[enemyIndex].x + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][2] / 2);
					respawn[slotIndex].y = (enemies2[enemyIndex].y + enemies2[enemyIndex].frames[enemies2[enemyIndex].frame][3] / 2);
					respawn[slotIndex].speed = -3;
					respawn[slotIndex].anim = 8;
				}
			}
		}
	}

	/**
	 * Steers, retires and draws live drops. player must not be null while any drop is alive.
	 */
	private void updateDebris() {
		if (respawn == null) {
			return;
		}
		for (int i = 0; i < respawn.length; i++) {
			if (respawn[i].alive) {
				// Steering depends on height relative to the player. A drop between 20 above and
				// 30 below, other than exactly level, keeps its last speed and anim.
				if (respawn[i].y <= (player.y - 20)) {
					respawn[i].speed = -5;
					respawn[i].anim = 3;
				} else if (respawn[i].y == player.y) {
					respawn[i].speed = -8;
					respawn[i].anim = 6;
				} else if (respawn[i].y > (player.y + 30)) {
					respawn[i].speed = -5;
					respawn[i].anim = -4;
				}

				// A drop that leaves the area is marked dead but is still updated and drawn once
				// more in this call.
				if ((respawn[i].x <= -30)
						|| (respawn[i].y >= (this.screenHeight + 10))
						|| (respawn[i].y <= -40)) {
					respawn[i].alive = false;
				}

				handleButton(i);

				respawn[i].update();

				respawn[i].draw(this.graphics);
			}
		}
	}

	private void updateRespawn() {
		// deathTimer timeline after a lost life. Calls 1 to 17 freeze the player without control.
		// Call 18 places it at x -100, vertically centred (screen 208 and sprite 20 give y 94),
		// with speed 10. Calls 19 to 31 give back control once its right edge reaches x 2, and
		// zero the speed before x plus speed would reach 35. Call 32 ends the death phase.
		if ((player != null) && (player.phase == 1)) {
			deathTimer += 1;
			if (deathTimer < 18) {
				player.speed = 0;
				player.anim = 0;
				moveCursor();
				canControl = false;
			} else if (deathTimer == 18) {
				player.x = -100;
				player.y = (this.screenHeight - player.frames[player.frame][3]) / 2;
				player.speed = 10;
				player.anim = 0;
			} else if ((deathTimer >= 19) && (deathTimer < 32)) {
				if ((player.x + player.frames[player.frame][2]) >= 2) {
					canControl = true;
				}
				if ((player.x + (player.speed)) >= 35) {
					player.speed = 0;
				}
			} else if (deathTimer >= 32) {
				// Ending the death phase also drops any pickup group and resets bossSpawned,
				// blCounter and difficulty2.
				canControl = true;
				this.difficulty2 = 1;
				deathTimer = 0;
				player.phase = 0;
				bossSpawned = false;
				imgRing = null;
				imgStar = null;
				imgHeart = null;
				pickup = null;
				pickups = null;
				this.blCounter = 0;
			}
		}
	}

	/**
	 * Ball hits only count while phase is 0, and during the respawn sequence overlapping balls
	 * stay alive. Three hits cost a life here, two in checkDamage.
	 */
	private void checkCoinCollect(int i) {
		if (ballPool[i].alive && ballPool[i].collidesWith(player)) {
			if (player.phase == 0) {
				player.hits++;
				ballPool[i].alive = false;
				if (coinImage == null) {
					coinImage = loadImage("pic2");
				}
				if (coinImage != null) {
					this.graphics.drawImage(this.coinImage,
							ballPool[i].x, ballPool[i].y - 4, 0);
				}
			}
		}
		// This is checked on every call, not only after a hit. Losing a life starts phase 1,
		// clears the arrow hit counts and drops ball3, ball2 and bullet shots, so the player comes
		// back without them.
		if (player.hits >= 3) {
			player.hits = 0;
			lives--;

			player.phase = 1;
			for (int k = 0; k < this.arrows.length; k++) {
				arrows[k].hits = 0;
			}
			ball3Sprites = null;
			ball3Image = null;
			ball2Sprites = null;
			ball2Image = null;
			bulletSprites = null;
			coinImage = null;
		}

		// The pickup soaks up balls, and eight hits remove the whole pickup group. The group is
		// also removed on any call where the player is in phase 1 and this ball misses the pickup.
		if (pickup != null) {
			if (ballPool[i].alive && ballPool[i].collidesWith(pickup)) {
				ballPool[i].alive = false;
				pickup.hits++;
				if (pickup.hits >= 8) {
					imgRing = null;
					imgStar = null;
					imgHeart = null;
					pickups = null;
					pickup = null;
					bossSpawned = false;
					this.blCounter = 0;
				}
			} else if (player.phase == 1) {
				imgRing = null;
				imgStar = null;
				imgHeart = null;
				pickups = null;
				pickup = null;
				bossSpawned = false;
				this.blCounter = 0;
			}
		}
	}

	/**
	 * Same rules as checkCoinCollect for whichever ball array is passed in, but two hits cost a
	 * life. The parameter hides the ballPool field.
	 */
	private void checkDamage(Sprite[] ballPool, int i) {
		if (ballPool[i].alive && ballPool[i].collidesWith(player)) {
			if (player.phase == 0) {
				player.hits++;
				ballPool[i].alive = false;
				if (coinImage == null) {
					coinImage = loadImage("pic2");
				}

				this.graphics.drawImage(this.coinImage, ballPool[i].x,
						ballPool[i].y - 4, 0);

			}
		}
		if (player.hits >= 2) {
			player.hits = 0;
			lives--;

			player.phase = 1;
			for (int k = 0; k < this.arrows.length; k++) {
				this.arrows[k].hits = 0;
			}

			ball3Sprites = null;
			ball3Image = null;
			ball2Sprites = null;
			ball2Image = null;
			bulletSprites = null;
			coinImage = null;
		}

		if (pickup != null) {
			if (ballPool[i].alive && ballPool[i].collidesWith(pickup)) {
				ballPool[i].alive = false;
				pickup.hits++;
				if (pickup.hits >= 8) {
					imgRing = null;
					imgStar = null;
					imgHeart = null;
					pickups = null;
					pickup = null;
					bossSpawned = false;
					this.blCounter = 0;
				}
			} else if (player.phase == 1) {
				imgRing = null;
				imgStar = null;
				imgHeart = null;
				pickups = null;
				pickup = null;
				bossSpawned = false;
				this.blCounter = 0;
			}
		}
	}

}
