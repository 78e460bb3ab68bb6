import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
	private static final Font font = Font.getFont(0, 0, 8);
	private int fontHeight = font.getHeight();
	private int menuIndex = 0;
	public static final int START_STATE = 0;
	public static int frameCounter = 0;
	private Image imgFlash;
	private Image imgMenuTitle;
	private Image cloudImage;
	private boolean running;
	private String[] helpLines;
	private byte state;
	private int introTick;
	private int menuPage;
	private int pageScroll;
	private boolean canDraw = false;
	private boolean cheatActive = false;
	public Graphics graphics; // 后台画布
	private Image backBuffer;
	private Image background;
	private Image imgButton;
	private Sprite itemSprite;
	private Image itemImage;
	private int difficulty = 1;
	private Image quitImage;
	private int score = 0;
	private int centerX;
	private int offsetY;
	private int lives = 5;
	private boolean fireHeld = false;
	private boolean levelCleared = false;
	private boolean gameWon = false;
	private int endTimer = 0;
	private Image gunImage;
	private Image levelImage;
	private Image optionImage;
	private Sprite optionSprite;
	private boolean bossStage = false;
	private int powerLevel = 1;
	private Image bombIconImage;
	private boolean autoFire = false; // 是否处于打开自动开火状态
	private int summonCount = 2;
	private Sprite bulletSprite;
	private MidiPlayer bgm;
	private MidiPlayer menuAudio;
	private Sprite[] enemies;
	private Image warningImage;
	public static boolean musicEnabled = true;
	private Image playerImage;
	private Sprite player;
	private Image hudImage;
	private Image scoreImage;
	private Image livesImage;
	private Image enemyShotImage;
	private Image enemyImage;
	private Sprite[] enemySprites;
	private Image bossBallImage;
	private Sprite[] enemyShots;
	private Sprite[] playerShots;
	private Image laserImage;
	private Sprite[] laserSprites;
	private Sprite[] dropSprites;
	private Sprite[] dropShots;
	private Sprite[] explosions;
	private Image mineImage;
	private Sprite[] mineSprites;
	private Sprite[] mineShots;
	private Sprite boss;
	private Sprite[] bossBalls;
	private int[][] bossShotPattern;
	private Image bossExplosionImage;
	private Sprite[] statusBars;
	private Image imgAuto;
	private Image bgImage;
	private Image imgHead;
	private Sprite pickup;
	private Sprite[] pickups;
	private boolean summoning;
	private Image powerImage;
	private Image shieldImage;
	private Image laserBeamImage;
	private Sprite[] powerSprites;
	private Image heartImage;
	private Sprite bossExplosion;
	private int bossTimer = 0;
	private boolean bossDefeated = false;
	private int bossKills = 0;
	private Image gamePassImage;
	private Sprite cursorSprite;
	private boolean needsInit;
	private int bonusTimer;
	private MidiPlayer clearMusic;
	private int loadProgress = 0;
	private Image missileImage;
	private Sprite[] missiles;
	private Sprite[] missileTrails;
	private Image bonusImage;
	private Sprite[] bonusSprites;
	private Image numberImage;
	private Sprite lifeSprite;
	private Image lifeImage;
	private Sprite[] lifeItems;
	private int waveCount = 0;
	int tick = 0;
	private int bossIntroTimer = 0;
	private Image bossImage;
	private int summonTimer;
	private int stageFlag = 1;
	int tickCount = 0;
	int fireInterval = 2;
	int scrollTick = 0;
	int cameraX;
	int scrollDistance;

	private void updateStage() {
		if (waveCount == 4) {
			bossStage = true;
		}
		if (bossStage) {
			bossIntroTimer++;
			if (bossIntroTimer < 40) {
				// player.hits is held at zero for the whole 39-tick warning.
				player.hits = 0;
				if (warningImage == null) {
					warningImage = loadImage("gao");
				}
				// blinking warning before the boss enters
				if (bossIntroTimer % 5 != 0 && warningImage != null) {
					graphics.drawImage(warningImage, screenWidth - warningImage.getWidth() - 20, screenHeight / 2, 0);
				}
			} else if (bossIntroTimer > 41 && warningImage != null) {
				warningImage = null;
			}
			enemySprites = null;
			enemyShots = null;
			enemyImage = null;
			enemyShotImage = null;
			mineSprites = null;
			mineShots = null;
			mineImage = null;
			try {
				// Only difficulties 1 to 3 have boss assets. Any other value builds no boss.
				if (difficulty == 1) {
					if (bossImage == null) {
						bossImage = loadImage("boss1");
					}
					if (bossBallImage == null) {
						bossBallImage = loadImage("ball1");
					}
					if (boss == null) {
						boss = new Sprite(bossImage, 4);
						boss.x = screenWidth + bossImage.getWidth() / 4;
						boss.y = screenHeight - bossImage.getHeight() - 40;
						boss.speedX = -4;
						boss.boxX = 10;
						boss.boxY = 25;
						boss.boxWidth = 85;
						boss.boxHeight = 85;
					}
					if (bossBalls == null) {
						// bossShotPattern must be non-null here. If it is null, the exception is
						// caught and the boss stays without balls.
						bossBalls = new Sprite[bossShotPattern.length];
						for (int i = 0; i < bossBalls.length; i++) {
							bossBalls[i] = new Sprite(bossBallImage, 2);
							bossBalls[i].frame = 1;
							bossBalls[i].active = false;
						}
					}
				} else if (difficulty == 2) {
					if (bossImage == null) {
						bossImage = loadImage("boss2");
					}
					if (bossBallImage == null) {
						bossBallImage = loadImage("ball3");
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
					if (bossBalls == null) {
						bossBalls = new Sprite[bossShotPattern.length];
						for (int i = 0; i < bossBalls.length; i++) {
							bossBalls[i] = new Sprite(bossBallImage, 4);
							bossBalls[i].frame = 0;
							bossBalls[i].active = false;
						}
					}
				} else if (difficulty == 3) {
					if (bossImage == null) {
						bossImage = loadImage("boss3");
					}
					if (bossBallImage == null) {
						bossBallImage = loadImage("ball4");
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
					if (bossBalls == null) {
						bossBalls = new Sprite[bossShotPattern.length];
						for (int i = 0; i < bossBalls.length; i++) {
							bossBalls[i] = new Sprite(bossBallImage, 2);
							bossBalls[i].frame = 0;
							bossBalls[i].active = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (levelCleared) {
			clearEnemies();
			if (menuAudio != null) {
				menuAudio.stop();
				menuAudio = null;
			}
			if (levelImage == null) {
				levelImage = loadImage("gameLevel");
			}
			graphics.setFont(font);
			graphics.setColor(255, 255, 255);
			if (levelImage != null && !gameWon) {
				graphics.drawImage(levelImage, (screenWidth - levelImage.getWidth()) / 2,
						(screenHeight - levelImage.getHeight()) / 2, 0);
			}
			// Shows difficulty + 1, the number of the level about to start.
			graphics.drawString(String.valueOf(difficulty + 1), (screenWidth - font.stringWidth("1")) / 2,
					(screenHeight - fontHeight) / 2, 0);
			endTimer++;
			try {
				if (clearMusic == null) {
					clearMusic = new MidiPlayer("/clear.mid");
				}
			} catch (Exception e) {
			}
			// play() is called on each tick from 3 to 11 of the 31-tick clear sequence.
			if (clearMusic != null && endTimer >= 3 && endTimer < 12) {
				clearMusic.play();
			}
			// After 31 ticks (about 3.4 s at 110 ms per tick), all boss state is released,
			// difficulty advances and the next level is built. The return skips nothing else,
			// because this is the last step.
			if (endTimer > 30) {
				endTimer = 0;
				levelCleared = false;
				levelImage = null;
				background = null;
				enemies = null;
				bossExplosion = null;
				bossExplosionImage = null;
				boss = null;
				bossImage = null;
				bossBallImage = null;
				bossDefeated = false;
				bossBalls = null;
				bossStage = false;
				difficulty++;
				waveCount = 0;
				bossIntroTimer = 0;
				bossTimer = 0;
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
		// Three boss kills end the game regardless of difficulty.
		if (bossKills == 3) {
			gameWon = true;
		}
		if (gameWon) {
			if (menuAudio != null) {
				menuAudio.stop();
				menuAudio = null;
			}
			try {
				if (clearMusic == null) {
					clearMusic = new MidiPlayer("/clear.mid");
				}
			} catch (Exception e) {
			}
			// Timeline in ticks: music plays below 14, the score is recorded only at 16, the
			// ending runs from 41 to 70, and at 71 the game resets to the menu.
			endTimer++;
			if (clearMusic != null && endTimer < 14) {
				clearMusic.play();
			}
			if (gamePassImage == null && endTimer < 40) {
				gamePassImage = loadImage("gamepass");
			}
			if (gamePassImage != null) {
				graphics.drawImage(gamePassImage, (screenWidth - gamePassImage.getWidth()) / 2,
						(screenHeight - gamePassImage.getHeight()) / 2, 0);
			}
			if (endTimer == 16) {
				recordScore();
			}
			if (endTimer > 40 && endTimer <= 70) {
				gamePassImage = null;
				showEnding();
			}
			if (endTimer > 70) {
				gamePassImage = null;
				resetGame();
				canDraw = false;
				state = 1;
				menuPage = 0;
				loadProgress = 0;
				// Restores the intro counters, so the menu scroll-in plays again and blocks menu
				// keys until it finishes.
				centerX = screenHeight / 2;
				offsetY = 0;
				cameraX = screenWidth / 2;
				scrollDistance = 0;
				endTimer = 0;
				bossKills = 0;
			}
		}
	}

	public void drawQuitMenu() {
		if (quitImage == null) {
			quitImage = loadImage("quit");
		}
		graphics.drawImage(quitImage, screenWidth - quitImage.getWidth(), screenHeight - quitImage.getHeight() - 5, 0);
		// Outlines the upper half of the quit image for selection 0 and the lower half for 1. The
		// two nested rectangles give a 2-pixel border.
		if (frameCounter == 0) {
			graphics.setColor(246, 16, 33);
			graphics.drawRect(screenWidth - quitImage.getWidth(), screenHeight - quitImage.getHeight() - 5, 41,
					quitImage.getHeight() / 2);
			graphics.drawRect(screenWidth - quitImage.getWidth() + 1, screenHeight - quitImage.getHeight() + 1 - 5, 40,
					quitImage.getHeight() / 2 - 1);
		} else if (frameCounter == 1) {
			graphics.setColor(246, 16, 33);
			graphics.drawRect(screenWidth - quitImage.getWidth(),
					screenHeight - quitImage.getHeight() + quitImage.getHeight() / 2 - 5, 41, quitImage.getHeight() / 2);
			graphics.drawRect(screenWidth - quitImage.getWidth() + 1,
					screenHeight - quitImage.getHeight() + quitImage.getHeight() / 2 + 1 - 5, 40,
					quitImage.getHeight() / 2 - 1);
		}
	}

	public void resetGame() {
		background = null;
		enemies = null;
		bossIntroTimer = 0;
		player = null;
		playerImage = null;
		playerShots = null;
		hudImage = null;
		scoreImage = null;
		livesImage = null;
		numberImage = null;
		statusBars = null;
		bombIconImage = null;
		enemySprites = null;
		bossBallImage = null;
		enemyShots = null;
		enemyShotImage = null;
		enemyImage = null;
		gunImage = null;
		laserSprites = null;
		laserImage = null;
		lives = 5;
		difficulty = 1;
		score = 0;
		itemImage = null;
		itemSprite = null;
		optionImage = null;
		optionSprite = null;
		fireHeld = false;
		needsInit = true;
		dropSprites = null;
		dropShots = null;
		lifeItems = null;
		waveCount = 0;
		heartImage = null;
		missileImage = null;
		missiles = null;
		missileTrails = null;
		lifeSprite = null;
		lifeImage = null;
		powerSprites = null;
		powerImage = null;
		shieldImage = null;
		laserBeamImage = null;
		bonusImage = null;
		bonusSprites = null;
		mineSprites = null;
		mineShots = null;
		// Power restarts at 3, not at the field's initial value of 1.
		powerLevel = 3;
		mineImage = null;
		boss = null;
		bossBalls = null;
		gameWon = false;
		levelCleared = false;
		bossKills = 0;
		autoFire = false;
		bulletSprite = null;
		bossStage = false;
		if (clearMusic != null) {
			clearMusic.stop();
			clearMusic = null;
		}
		if (menuAudio != null) {
			menuAudio.stop();
			menuAudio = null;
		}
		MidiPlayer.soundEnabled = true;
	}

	/**
	 * This runs on every menu frame from drawMenu. Unlike resetGame, it leaves boss, bossBalls,
	 * bossStage, autoFire, bulletSprite and the sound flag unchanged.
	 */
	private void resetLevel() {
		background = null;
		enemies = null;
		bossIntroTimer = 0;
		player = null;
		playerImage = null;
		playerShots = null;
		hudImage = null;
		scoreImage = null;
		livesImage = null;
		numberImage = null;
		statusBars = null;
		enemySprites = null;
		bossBallImage = null;
		enemyShots = null;
		enemyShotImage = null;
		enemyImage = null;
		gunImage = null;
		laserSprites = null;
		laserImage = null;
		lives = 5;
		difficulty = 1;
		score = 0;
		itemImage = null;
		itemSprite = null;
		optionImage = null;
		optionSprite = null;
		fireHeld = false;
		needsInit = true;
		dropSprites = null;
		dropShots = null;
		lifeItems = null;
		heartImage = null;
		missileImage = null;
		missiles = null;
		missileTrails = null;
		lifeSprite = null;
		lifeImage = null;
		powerSprites = null;
		powerImage = null;
		shieldImage = null;
		laserBeamImage = null;
		bonusImage = null;
		bonusSprites = null;
		mineSprites = null;
		mineShots = null;
		powerLevel = 3;
		mineImage = null;
		waveCount = 0;
		heartImage = null;
		bossTimer = 0;
		gameWon = false;
		levelCleared = false;
		bossKills = 0;
		if (clearMusic != null) {
			clearMusic.stop();
			clearMusic = null;
		}
		if (menuAudio != null) {
			menuAudio.stop();
			menuAudio = null;
		}
	}

	public void paint(Graphics g) {
		try {
			switch (state) {
			case 0:
				// Every state draws into the off-screen graphics, not into g. The finished back
				// buffer is then copied to the screen in one call.
				drawIntroSplash(this.graphics);
				break;
			case 1:
				drawMenu(this.graphics);
				break;
			case 2:
				renderFrame(this.graphics);
				break;
			default:
				break;
			}
			// Keys are ignored until one frame has been drawn. Every state change sets canDraw
			// false, so presses made before the new screen has painted are dropped.
			canDraw = true;
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(backBuffer, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawLoadingBar() {
		if (loadProgress < 10) {
			int y = (screenHeight / 2 + 20);
			graphics.setColor(0, 0, 0);
			// Anchor 17 is HCENTER | TOP, so the text is centred on screenWidth / 2.
			graphics.drawString("加载中", screenWidth / 2, y, 17);
			y += (fontHeight + 4);
			graphics.setColor(16777215);
			graphics.fillRect(23, y, screenWidth - 46, 7);
			graphics.setColor(29372);
			// loadProgress runs from 0 to 9. For example, a 176-wide screen at progress 5 fills 5
			// * 130 / 10 = 65 pixels.
			graphics.fillRect(24, y, loadProgress * (screenWidth - 46) / 10, 7);
			graphics.setColor(0);
			graphics.drawRect(23, y - 1, screenWidth - 46, 8);
		}
	}

	private void drawEnemies() {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (background != null && enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i].speedX = -1;
				// When the sprite's x plus frames[frame][2] reaches zero, it wraps back to the
				// right edge.
				if ((enemies[i].x + enemies[i].frames[enemies[i].frame][2]) <= 0) {
					enemies[i].x = screenWidth;
				}
				enemies[i].update();
				enemies[i].draw(graphics);
			}
		}
	}

	private void drawStatusBars() {
		if (statusBars != null) {
			statusBars[0].x = 0;
			statusBars[0].y = 0;
			statusBars[0].draw(graphics);
			statusBars[1].x = 0;
			// The bottom bar is placed so its frame height ends 4 pixels below the screen edge.
			statusBars[1].y = (screenHeight - statusBars[1].frames[statusBars[1].frame][3]) + 4;
			statusBars[1].draw(graphics);
		}
	}

	private void updateSummon() {
		if (summoning) {
			try {
				if (imgAuto == null) {
					imgAuto = loadImage("shou");
				}
				if (pickup == null) {
					pickup = new Sprite(imgAuto, 2);
					pickup.x = screenWidth / 3;
					pickup.y = screenHeight / 3;
					pickup.speedX = -2;
					pickup.speedY = 2;
				}
				if (bgImage == null) {
					bgImage = loadImage("shouball");
				}
				if (imgHead == null) {
					imgHead = loadImage("zhaohuan");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (pickup != null && player.status == 0) {
				summonTimer++;
				// The head image blinks on ticks 1 to 12, skipping every fourth tick. The summon
				// only starts moving after tick 12, and summonTimer is not reset here.
				if (summonTimer % 4 != 0 && summonTimer <= 12) {
					graphics.drawImage(imgHead, pickup.x, pickup.y - 10, 0);
				} else if (summonTimer > 12) {
					try {
						if (pickups == null) {
							pickups = new Sprite[1];// 召唤白色小球
							for (int i = 0; i < pickups.length; i++) {
								pickups[i] = new Sprite(bgImage, 2);
								pickups[i].active = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					pickup.tick += 1;
					pickup.frame = pickup.tick / 4 % 2;
					// The summon turns back toward the upper right once it is 40 pixels below its
					// start, and toward the lower left near mid-screen.
					if (pickup.y >= screenHeight / 3 + 40) {
						pickup.speedX = 2;
						pickup.speedY = -1;
					}
					if (pickup.x >= screenWidth / 2 - 40) {
						pickup.speedX = -2;
						pickup.speedY = 1;
					}
					pickup.update();
					pickup.draw(graphics);
				}
			}
		}
	}

	private void spawnSummonBalls() {
		Random rnd = new Random();
		if (pickup == null || pickups == null || player.status != 0
				|| Math.abs(rnd.nextInt()) % 1 != 0) {
			return;
		}
		for (int i = 0; i < pickups.length; i++) {// 发射白色
			// Only one ball exists, and it can be fired only on ticks where tickCount is a
			// multiple of fireInterval.
			if (pickups[i].active == false && tickCount % fireInterval == 0) {
				pickups[i].active = true;
				pickups[i].speedX = 15;
				pickups[i].x = pickup.x + 35;
				pickups[i].y = pickup.y + 15;
				break;
			}
		}
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i].active) {
				handleBallCollision(pickups, i);
				// A ball that misses is freed once it is 20 pixels past the right edge.
				if (pickups[i].x >= (screenWidth + 20)) {
					pickups[i].active = false;
				}
				pickups[i].frame = (pickups[i].frame + 1) % 2;
				pickups[i].update();
				pickups[i].draw(graphics);
			}
		}
	}

	private void handleBallCollision(Sprite[] lcs, int i) {
		if (boss != null && lcs[i].collidesWith(boss)) {
			// Each hit frees the ball, so one ball adds at most one to boss.hits.
			lcs[i].active = false;
			boss.hits++;
		}
	}

	public void keyPressed(int key) {
		try {
			if (canDraw) {
				System.out.println(new StringBuffer().append("keyCode: ")
						.append(key).toString());
				switch (state) {
				case 1:
					handleMenuKey(key);
					break;
				case 2:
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
		if (key == keyLeft) {
			// On the help and winner pages Left/Right scroll, and on the sound page either key
			// toggles sound.
			if (menuPage == 2 || menuPage == 3) {
				pageScroll--;
			} else if (menuPage == 1) {
				MidiPlayer.soundEnabled = !MidiPlayer.soundEnabled;
			}
		}
		// Right and Down both advance and Left and Up both go back, wrapping within 0..4. They act
		// only on page 0.
		if ((key == keyDown || key == keyRight) && cameraX <= 3
				&& menuPage == 0) {
			menuIndex = (menuIndex + 1) % 5;
		}

		if (key == keyRight) {
			if (menuPage == 2 || menuPage == 3) {
				pageScroll++;
			} else if (menuPage == 1) {
				MidiPlayer.soundEnabled = !MidiPlayer.soundEnabled;
			}
		}
		if ((key == keyUp || key == keyLeft) && cameraX <= 3 && menuPage == 0) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = 4;
			}
		}
		// keyDown2 and frameCounter2 hold the two confirm key codes.
		if ((key == keyDown2 || key == frameCounter2) && cameraX <= 3) {// 确认键
			if (menuIndex == 0) { // start game
				canDraw = false;
				state = 2;
				resetState();
				initLevel();
			} else if (menuIndex == 2) { // 帮助
				if (menuPage == 0) {
					menuPage = 2;
				} else {
					menuPage = 0;
				}
				// Help text is released when returning to the main page, so it is rebuilt on the
				// next visit.
				if (menuPage == 0) {
					helpLines = null;
				}
				pageScroll = 0;
			} else if (menuIndex == 1) { // sound
				if (menuPage == 0) {
					menuPage = 1;
				} else {
					menuPage = 0;
				}
				pageScroll = 0;
			} else if (menuIndex == 3) { // winner
				if (menuPage == 0) {
					menuPage = 3;
				} else {
					menuPage = 0;
				}
				if (menuPage == 0) {
					helpLines = null;
				}
				pageScroll = 0;
			} else if (menuIndex == 4) { // quit game
				musicEnabled = false;
				if (menuAudio != null) {
					menuAudio.stop();
				}
				TheMIDlet.exitApp();
			}
		}
	}

	private void handleGameKey(int key) {
		if (key == keyCheat && !cheatActive) {
			cheatActive = true;
			// Rewriting key stops this same press from also matching the confirm, selection and
			// movement checks below.
			key = 1119;
		}
		if (cheatActive && (key == frameCounter2 || key == keyDown2)) {
			key = 1118;
			// frameCounter is the quit-overlay selection: 0 resumes play and 1 resets the game and
			// returns to the menu. It is wrapped to stay within 0..1.
			if (frameCounter == 0) {
				cheatActive = false;
			} else if (frameCounter == 1) {
				resetGame();
				canDraw = false;
				state = 1;
				menuPage = 0;
				loadProgress = 0;
				centerX = screenHeight / 2;
				offsetY = 0;
				cameraX = screenWidth / 2;
				scrollDistance = 0;
				waveCount = 0;
			}
		}
		if (cheatActive) {
			if (key == keyLeft || key == KEY_NUM2) {
				frameCounter--;
				if (frameCounter < 0) {
					frameCounter = 1;
				}
			}
			if (key == keyRight || key == KEY_NUM8) {
				frameCounter++;
				if (frameCounter > 1) {
					frameCounter = 0;
				}
			}
		}
		// Up/Down change speedX and Left/Right change speedY. The same axis mapping is undone in
		// keyReleased, so both must be changed together.
		if (!cheatActive && player != null && player.status == 0) {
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
		if (key == KEY_POUND) {
			MidiPlayer.soundEnabled = !MidiPlayer.soundEnabled;
		}
		if ((key == KEY_NUM5 || key == keyDown2) && (fireHeld == false)) {
			// autoFire is set only while summons remain.
			if (summonCount > 0) {
				autoFire = true;
			} else {
				autoFire = false;
			}
		}
		if (key == KEY_NUM1 && fireHeld == false && player != null) { // summon
			// A summon needs a summon left, a player in status 0 and no summon already on screen.
			if (summonCount > 0 && player.status == 0 && pickup == null) {
				summoning = true;
				summonCount--;
			} else if (summonCount < 0) {
				summoning = false;
			}
		}
	}

	public void keyReleased(int key) {
		if (!canDraw) {
		}
		// Releasing a direction key zeroes only the axis that key set.
		if (state == 2 && player != null && player.status == 0) {
			if (key != KEY_NUM5 && key == keyDown2) {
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
		long nowdate = 0L;
		long sleepdate = 0L;
		// The loop runs until the menu's quit entry clears musicEnabled. While running is true,
		// the intro counters freeze and no repaint is requested.
		while (musicEnabled) {
			nowdate = System.currentTimeMillis();
			if (running) {
			} else {
				if (centerX > 0 && introTick == 0) {
					centerX -= 2;
					offsetY += 2;
				}
				if (introTick == 0)
					scrollTick++;
				// scrollTick goes to 1 and is reset at once, so cameraX drops by 5 on every tick
				// during the intro. Menu keys need cameraX <= 3, so a 176-wide screen starting at
				// 88 ignores them for the first 17 ticks.
				if (scrollTick == 1 && introTick == 0) {
					cameraX -= 5;
					scrollDistance += 5;
					scrollTick = 0;
				}
				tickCount++;
				this.repaint();
				serviceRepaints();
			}
			sleepdate = System.currentTimeMillis();
			try {
				// keep a frame period of about 110 ms
				Thread.sleep(110L - (sleepdate - nowdate) > 0L ? 110L
						- (sleepdate - nowdate) : 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up "/" + path + ".png" and returns null if the image cannot be created.
	 */
	private Image loadImage(String path) {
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
		if (imgMenuTitle == null) {
			imgMenuTitle = loadImage("m");
		}
		if (null == imgFlash) {
			imgFlash = loadImage("flash");
		}
		introTick++;
		// Ticks 1 to 19 show the title on white and ticks 20 to 39 show the flash image. At 40
		// both images are released and the state moves to the menu.
		if (introTick < 20) {
			g.setColor(255, 255, 255); // white screen
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(imgMenuTitle, (screenWidth - imgMenuTitle.getWidth()) / 2,
					(screenHeight - imgMenuTitle.getHeight()) / 2, 0);
		} else if (introTick < 40) {
			g.drawImage(imgFlash, (screenWidth - imgFlash.getWidth()) / 2,
					(screenHeight - imgFlash.getHeight()) / 2, 0);
		} else {
			introTick = 0;
			imgMenuTitle = null;
			imgFlash = null;
			state++;
		}
	}

	private void drawMenu(Graphics g) { // state=1
		resetLevel();
		// The whole screen is cleared to this colour before each menu page is drawn.
		g.setColor(7, 11, 20); // rgb(7,11,20)
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (menuPage == 0) {
			if (null == cloudImage) {
				cloudImage = loadImage("LOGO");
			}
			if (cloudImage != null) {
				g.drawImage(cloudImage, (screenWidth - cloudImage.getWidth()) / 2,
						(screenHeight - cloudImage.getHeight()) / 2, 0);
			}
			if (imgButton == null) {
				imgButton = loadImage("menu");
			}
			initMenuCursor();
			drawSpriteState(g);
			drawLeftCurtain();
		} else if (menuPage == 1) {
			drawSoundMenu(g);
		} else if (menuPage == 2) {
			drawHelpScreen(g);
		} else if (menuPage == 3) {
			drawWinnerBoard(g);
		}
	}

	private void initMenuCursor() {
		if (cursorSprite == null) {
			try {
				// If imgButton failed to load, the exception is printed and the cursor is retried
				// on the next menu frame.
				cursorSprite = new Sprite(imgButton, 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
