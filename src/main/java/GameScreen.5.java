import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One of eight parts of the GameScreen class. It covers the game's
// per-frame logic: button handling, sprite pool loading, enemy and
// bullet updates, wave control, the score and HUD drawing, and enemy shots.
// Members used here but declared in other parts:
//   private void loadPlayerAssets()
//   private void initDragon()
//   private void initBalls()
//   private void spawnFormation(int index)
//   private void checkCoinCollect(int index)
//   private void moveCursorToEnemy(int index)
//   private Image loadImage(String name)
public class GameScreen extends FullCanvas implements Runnable {

	// ── Display ──────────────────────────────────────────────────────────────
	public static int screenWidth;
	public static int screenHeight;
	private static int keyRight;
	private static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);

	// ── Sprites ───────────────────────────────────────────────────────────────
	private Sprite player;
	private Sprite[] arrows;
	private Sprite[] sparks ;	
	private Sprite[] buttons;

	// ── Game state ────────────────────────────────────────────────────────────
	private int score = 0;
	private int lives = 5;
	private int wave = 1 ;
	private int bombCount2 = 2;
	private boolean fireHeld = false;
	private boolean bossDefeated = false;
	private boolean gameComplete = false;
	private int explosionTimer = 0;
	public static final int KEY_NONE = 0;
	private int difficulty = 1;
	private int[] spawnFlags;
	private int[][] levelData;
	private int shotIndex = 0;
	private int stepCount = 0;
	// ── Thread ────────────────────────────────────────────────────────────────
	private Thread gameThread ;
   	private int counter ;
	public Graphics graphics;
																	
	// ── Cursor / HUD ──────────────────────────────────────────────────────────							
	private Sprite target;
	private Sprite cursorSprite;
	private Image imgWingAlt;
	private Image imgWave;


	// ── Ball / projectile pools ───────────────────────────────────────────────
	private Sprite[] ballPool;
	private Sprite[] bulletSprites;
	private Sprite[] ball2Sprites;
	private Sprite[] ball3Sprites;
	private Sprite[] bombs;
	private Image bulletImage;
	private Image ball2Image;
	private Image ball3Image;

	// ── Enemy images ──────────────────────────────────────────────────────────
	private Image bossImage2;
	private Image altImage;
	private Image bulletImage2;
	private Image explosionImage;
	private Image arrowImage;
	private Image cloudImage2;

	// ── Wave 1+ entities ─────────────────────────────────────────────────────
	private Sprite[] enemies2;
	private Sprite[] aliens;
	private Sprite[] enemyFormation;
	private Sprite[] debris;
   
	private void handleButton(int buttonIndex) {

		// Pickups count only while player.flag is 0. It is set to 1 whenever a life is lost.
		if(this.buttons[buttonIndex].collidesWith(this.player) == true && this.player.flag == 0) {

			switch (buttonIndex) {

				case 0: case 1: {

					this.buttons[buttonIndex].active = false;

					this.score += 20;

				}
				break;

				case 2: {

					this.buttons[buttonIndex].active = false;

					// stage counts pickups of this kind and returns to 0 once the weapon switches.
					// One pickup is enough here.
					this.buttons[buttonIndex].stage++;
								
					if(this.buttons[buttonIndex].stage >= 1) {

						// Switching builds the new pool and drops the other two, so only one
						// weapon pool is held at a time. Arrows get stage 1 on a weapon pickup and
						// stage 0 when a life is lost.
						this.loadBall3Sprites();

						for(int i=0; i< this.arrows.length; i++) {

							this.arrows[i].stage = 1 ;

						}

						this.ball2Sprites = null;
						this.ball2Image = null;
						this.bulletSprites = null;
						this.buttons[buttonIndex].stage = 0;

					}

				}
				break;

				case 3: {

					this.buttons[buttonIndex].active = false;

					this.buttons[buttonIndex].stage++;
				
					// Two pickups of this kind are needed before switching to the ball2 pool.
					if(this.buttons[buttonIndex].stage >= 2) {

						this.loadBall2Sprites();

						for(int i=0; i< this.arrows.length; i++) {

							this.arrows[i].stage = 1 ;

						}

						this.ball3Sprites = null;
						this.ball3Image = null;
						this.bulletSprites = null;
						this.buttons[buttonIndex].stage = 0;
					}

				}
				break;

				case 4: {

					this.buttons[buttonIndex].active = false;

					this.buttons[buttonIndex].stage++;
		
					if(this.buttons[buttonIndex].stage >= 1) {

						this.loadBulletSprites();

						for(int i=0; i< this.arrows.length; i++) {

							this.arrows[i].stage = 1 ;

						}

						this.ball2Sprites = null;
						this.ball2Image = null;
						this.ball3Sprites = null;
						this.ball3Image = null;
						this.buttons[buttonIndex].stage = 0;
					}
				}
				break;

				case 5: {

				    this.buttons[buttonIndex].active = false;

					this.buttons[buttonIndex].stage++;

					if(this.buttons[buttonIndex].stage >= 1) {

						// Lives are capped at 5.
						this.lives = (this.lives + 1) > 5? 5 : this.lives + 1;

						this.buttons[buttonIndex].stage = 0;
					}
				}
				break;

				case 6: {

					this.buttons[buttonIndex].active = false;

					this.buttons[buttonIndex].stage++;
						
					if(this.buttons[buttonIndex].stage >= 1) {

						// Bombs are capped at 3. Further bomb pickups give 20 points instead.
						if(this.bombCount2 < 3) this.bombCount2 += 1;

						else this.score += 20 ;

						this.buttons[buttonIndex].stage = 0;

					}
				}
				break;					
			}
		}	
	}

	private void loadBall3Sprites() {
				
		// The image is loaded once, and the pool of 5 is built only when null. Nulling both
		// elsewhere forces a rebuild on the next pickup. New sprites start inactive on frame 2.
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
					
				// The pool reuses bulletImage, which is not loaded here.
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
		
		if(this.enemies2 != null  ) {
					
			for (int i = 0; i < this.enemies2.length; i++) {
				
				if(this.enemies2[i].active == true) {
				
					if (this.enemies2[i].collidesWith(this.player) == true && this.player.flag == 0 ) {

						// While fire is held, a collision removes the enemy without costing a
						// life.
						if (this.fireHeld != true) {
				
							this.lives--;
							// Losing a life resets the arrows and drops all three weapon pools.
							this.player.flag = 1;
							
							for(int j=0; j< this.arrows.length; j++) {
							
								this.arrows[j].stage = 0;
																		
							}

							this.ball3Sprites = null;
							this.ball3Image = null;
							this.ball2Sprites = null;
							this.ball2Image = null;
							this.bulletSprites = null;
						}

						this.enemies2[i].active = false;
						// The enemy is removed and the cursor moved to it whether or not a life
						// was lost.
						this.moveCursorToEnemy(i);

					}	 						
				}		
			}
		}

	}
	
	private void updateWalkers() {
	
		try {

			if(this.enemyFormation != null) {

				for (int i=0; i< this.enemyFormation.length; i++) {

					if (this.enemyFormation[i].active ==true) {
												
						// Walkers descend until y reaches 30. They then patrol at 1 pixel per
						// frame between x 25 and a right edge of screenWidth - 35.
						if(this.enemyFormation[i].y + enemyFormation[i].dy >= 30) {
						 	
					 		this.enemyFormation[i].dy = 0;
							this.enemyFormation[i].dx = 1;
						}	

			 			if(this.enemyFormation[i].x + enemyFormation[i].dx + this.enemyFormation[i].frames[this.enemyFormation[i].frame][2] >= screenWidth -35) { 
							
						 	this.enemyFormation[i].dx = -1;
						}
						// The left bounce applies only once descent has stopped.
						if( this.enemyFormation[i].dy == 0) {

							if(this.enemyFormation[i].dx + this.enemyFormation[i].x <= 25) {							
						 		this.enemyFormation[i].dx = 1;
							}

						}  
				
						// The walker's index also picks the debris sprite, so debris must be
						// non-null and at least as long as enemyFormation. Any exception is caught
						// below and skips the remaining walkers for this frame.
						this.checkShooterHit(this.debris , i);

						enemyFormation[i].update();	
	
						enemyFormation[i].draw(graphics);
					}
				}
			}
		
		}catch(Exception e) {  e.printStackTrace(); }		
	}

	private void checkShooterHit(Sprite[] sprite, int index) {
		
		// hitFlag marks a sprite as already counted, so a sprite that keeps overlapping the player
		// takes at most one life.
		if( sprite[index].active == true && sprite[index].collidesWith(this.player) == true && this.player.flag == 0 && sprite[index].hitFlag == 0) {

			this.player.stage++;
			sprite[index].hitFlag = 1;

		}

		// This runs on every call, not only after a new hit, so a nonzero player.stage set
		// anywhere costs a life here. With a threshold of 1, a single hit is enough.
		if (this.player.stage >= 1) {

			this.player.stage = 0;
			this.lives--;
			this.player.flag = 1;
							
			for(int j=0; j< this.arrows.length; j++) {
											
				this.arrows[j].stage = 0;
																			
			}

			this.ball3Sprites = null;
			this.ball3Image = null;
			this.ball2Sprites = null;
			this.ball2Image = null;
			this.bulletSprites = null;
		}
											
	}
		
	private  void updateAndDrawSprites() {

		// On difficulty 3, aliens and enemy shots are neither moved nor drawn.
		if(this.difficulty != 3) {

			// Updates alien aircrafts
			if(this.aliens!= null) {

				for (int i = 0; i< this.aliens.length; i++) {

					if (this.aliens[i].active ==true) {
							
						if(this.aliens[i].x  + aliens[i].dx <= 20 ) {
						 	this.aliens[i].dx = 1;
						}	

			 			// An alien already moving left at dx -2 keeps that speed instead of being
			 			// set to -1 at the right edge.
			 			if( this.aliens[i].x + this.aliens[i].frames[this.aliens[i].frame][2] + this.aliens[i].dx >= screenWidth -10 && this.aliens[i].dx != -2 ) { 
							
						 	this.aliens[i].dx = -1;
						}										
								
				
						aliens[i].update();	

						aliens[i].draw(graphics);

					}
				
				}

			}

			if (this.ballPool != null) {
				
				for (int i = 0; i < this.ballPool.length; i++) {
					
					if (this.ballPool[i].active == true) {
													
						this.checkCoinCollect( i);
														
						// Off-screen balls are deactivated but still moved and drawn this frame.
						// The margins let them go 20 pixels past the right edge and 10 past the
						// bottom.
						if(this.ballPool[i].x < 0 || this.ballPool[i].y < 0 || this.ballPool[i].x > screenWidth + 20 || this.ballPool[i].y > screenHeight + 10) this.ballPool[i].active = false;

						ballPool[i].update();	
	
						ballPool[i].draw(graphics);
					
					}
				}
			}
		}

	}

	private void updateWaves() {
				
		if (this.enemies2 != null) {

			// Wave 1					
			if(wave == 1) {
				
				int hitWave = 0;

				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (enemies2[i].active == true) {
						
						if(enemies2[i].x + enemies2[i].dx <=  screenWidth/2 + 30 ) {
						
							// Enemies 1-3 break downward and 4-6 upward at 8 pixels per frame.
							// Index 0 and any index above 6 keep their spawn velocity.
							if( i == 1 || i == 2 || i == 3 ) {

								enemies2[i].dx = - 8;
								enemies2[i].dy = 4;

							}
							
							if( i == 4 || i == 5 || i == 6 ) {

								enemies2[i].dx = - 8;
								enemies2[i].dy = - 4;

							}

						}
				
						enemies2[i].update();
						enemies2[i].draw(graphics);
		 				
						if( enemies2[i].x <= -enemies2[i].frames[enemies2[i].frame][2]  || enemies2[i].y <= -20 ||  enemies2[i].y >= screenHeight + 10 ) {
							
							enemies2[i].active = false;
						}
					
					}

					if (enemies2[i].active == false) {

						hitWave++;
												
						// hitWave counts inactive enemies, including ones deactivated earlier in
						// this same frame. When it reaches the array length the wave is over. The
						// array is nulled there, so the loop must break before it reads enemies2
						// again.
						if(hitWave == this.enemies2.length) {
							
							this.enemies2 = null;
							this.bossImage2 = null;
							this.spawnFormation(2);
															
							break;
			
						}
					}
				
				}			

			
			}else if(wave == 2 ) {
			
				int hitWave = 0;

				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (enemies2[i].active == true) {

						// The turning line moves 10 pixels left per index, so the pack peels off
						// in a stagger. On a 176-pixel screen enemy 0 turns at x 138 and enemy 9
						// at x 48.
						if(enemies2[i].x + enemies2[i].dx <=  screenWidth/2 + 50 - i*10 ) {
						
							if( i == 2 || i == 3 || i == 6 || i == 7 ) {

								enemies2[i].dx = - 10;
								enemies2[i].dy = 8;

							}
							
							if( i == 4 || i == 5 || i == 8 || i == 9 ) {

								enemies2[i].dx = - 10;
								enemies2[i].dy = - 8;

							}
						}

		 				if( enemies2[i].x + enemies2[i].frames[enemies2[i].frame][2] <= -10) {
							
							enemies2[i].active = false;
						}
						
						enemies2[i].update();
						enemies2[i].draw(graphics);
	
					}	
				
					if (enemies2[i].active == false) {

						hitWave++;
												
						if(hitWave == this.enemies2.length) {
							
							this.enemies2 = null;
							this.bossImage2 = null;
							this.spawnFormation(3);
								
							if(this.enemyFormation == null && difficulty != 3) { }
					
							if(this.enemyFormation != null) {

								for(int j=0; j< this.enemyFormation.length; j++) {

									if(this.enemyFormation[j].active == false) {

										this.enemyFormation[j].frame = 0;
										this.enemyFormation[j].active = true;
										// The entry x is (screenWidth - width/2)/2. For a
										// 176-pixel screen and a 40-pixel sprite that is (176 -
										// 20)/2 = 78. Starting at y -300 with dy 3, a walker needs
										// 100 frames to reach y 0.
										this.enemyFormation[j].x = (screenWidth - this.enemyFormation[j].frames[this.enemyFormation[j].frame][2]/2)/2;
										this.enemyFormation[j].y = -300;
										this.enemyFormation[j].dy = 3;

									}
								}
							}
									
							break;
			
						}
					}	
				}			
			
		
			}else if(wave == 3 ){

				int hitWave = 0;

				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (this.enemies2[i].active == true) {
			
						// The turning line moves 6 pixels left per index. Even enemies break
						// downward and odd ones upward. They are dropped only after passing two
						// sprite widths beyond the left edge.
						if(this.enemies2[i].x + this.enemies2[i].dx <=  screenWidth/2 - i*6 ) {
						
							if( i % 2 == 0 ) {
				
								enemies2[i].dx = - 8;
								enemies2[i].dy = 8;

							}
							
							else {

								enemies2[i].dx = - 8;
								enemies2[i].dy = - 8;

							}
						}

		 				if(this.enemies2[i].x <= -2*enemies2[i].frames[enemies2[i].frame][2]) {
							
							enemies2[i].active = false;
						}
										
						enemies2[i].update();
		
						enemies2[i].draw(graphics);

					}
				
					if (enemies2[i].active == false) {

						hitWave++;
												
						if(hitWave == this.enemies2.length) {
							
						
							this.enemies2 = null;
							this.bossImage2 = null;
							this.spawnFormation(4);
			
							// loadPlayerAssets runs only when aliens has not been created yet.
							if(this.aliens == null) this.loadPlayerAssets();
							
							break;
			
						}
					}
				
				}			

			
			}else if(wave == 4 ){

				int hitWave = 0;

				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (this.enemies2[i].active == true) {

						// Enemies 0-2 fall until y reaches screenHeight/2 + i*10, and the rest
						// rise to that line. All of them then fly left at 8.
						if(i == 0 || i == 1 || i == 2) {

							if(this.enemies2[i].y >= screenHeight/2 + i*10) {

								this.enemies2[i].dy = 0;
								this.enemies2[i].dx = -8;							

							} 
							
						}

						else {

							if(this.enemies2[i].y <= screenHeight/2 + i*10) {

								this.enemies2[i].dy = 0;
								this.enemies2[i].dx = -8;							

							} 

						}

		 				if(this.enemies2[i].x <= -enemies2[i].frames[enemies2[i].frame][2]) {
							
							enemies2[i].active = false;
						}
										
						enemies2[i].update();
						enemies2[i].draw(graphics);
					}
				
					if (enemies2[i].active == false) {

						hitWave++;
												
						if(hitWave == this.enemies2.length) {
							
							this.enemies2 = null;
							this.bossImage2 = null;
							this.spawnFormation(5);
							
							break;
			
						}
					}
				
				}			
		
			}else if(wave == 5) {

				int hitWave = 0;

				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (this.enemies2[i].active == true) {

						// Each enemy stops 5 pixels lower than the one before, then drifts left at
						// 3.
						if(this.enemies2[i].y >= 2*screenHeight/3 + i*5) {

							this.enemies2[i].dy = 0;
							this.enemies2[i].dx = -3;		
			
						} 
				
		 				if(this.enemies2[i].x <= -enemies2[i].frames[enemies2[i].frame][2]) {
							
							enemies2[i].active = false;
						} 
						
						enemies2[i].update();
	
						enemies2[i].draw(graphics);
					
					}
				
					if (enemies2[i].active == false) {

						hitWave++;
												
						if(hitWave == this.enemies2.length) {

							this.enemies2 = null;
							this.bossImage2 = null;
							this.altImage = null;				
							this.spawnFormation(6);

							// The dragon and balls are created only while sparks is still null.
							if(this.sparks == null) {

								this.initDragon();
								this.initBalls();
							}
					
							break;
			
						}
					}
				
				}			
		
			}else if(wave == 6) {

				int hitWave = 0;
					
				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (this.enemies2[i].active == true) {

						// Position enemies closer then attack
						if(this.enemies2[i].y <= screenHeight/2 - 20 && this.enemies2[i].y >= player.y) {

							this.enemies2[i].dy = -4;
							this.enemies2[i].dx = -20;						
																	
						} 

						// Position enemies closer then attack
						else if(this.enemies2[i].y <= screenHeight/2 - 20 && this.enemies2[i].y < player.y ) {
					
							this.enemies2[i].dy = 4;
							this.enemies2[i].dx = -20;						
																	
						}

		 				if(this.enemies2[i].x <= -enemies2[i].frames[enemies2[i].frame][2]) {
							
							enemies2[i].active = false;
						}
			
						enemies2[i].update();
						enemies2[i].draw(graphics);
				
					}
				
					if (enemies2[i].active == false) {

						hitWave++;
												
						if(hitWave == this.enemies2.length) {
							
						
							this.enemies2 = null;
							this.bossImage2 = null;
							this.altImage = null;
							this.spawnFormation(7);
									
							break;
			
						}
					}
				
				}			
			
		
			}else if(wave == 7 ) {

				int hitWave = 0;

				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (this.enemies2[i].active == true) {

						// Enemies stop at screenHeight/3 + i*5, switch to frame 0 and leave to the
						// right at 6. Each is dropped once past screenWidth + 6.
						if(this.enemies2[i].y >= screenHeight/3 + i*5) {

							this.enemies2[i].frame = 0;
							this.enemies2[i].dy = 0;
							this.enemies2[i].dx = 6;							

						} 
										
		 				if(this.enemies2[i].x > screenWidth + 6) {
							
							enemies2[i].active = false;
						}
															
						enemies2[i].update();
						enemies2[i].draw(graphics);
					}
				
					if (enemies2[i].active == false) {

						hitWave++;
												
						if(hitWave == this.enemies2.length) {
					
							this.enemies2 = null;
							this.bossImage2 = null;
							this.spawnFormation(8);
					
								
							break;
			
						}
					}
				
				}			
		
			}else if(wave == 8 ) {

				int hitWave = 0;

				for (int i = 0; i < this.enemies2.length; i++) {
					
					if (this.enemies2[i].active == true) {

						if(this.enemies2[i].x <= screenWidth - 10 && this.enemies2[i].dx == -5) {

							this.enemies2[i].dy = 4;
							this.enemies2[i].dx = -7;							

						} 

						// Wave 8 enemies zigzag between 3 and 3 boss-image heights plus 40 pixels,
						// so bossImage2 must stay loaded for the whole wave. A dx of -5 marks an
						// enemy that has not yet started the zigzag.
						if(this.enemies2[i].y >= (3*this.bossImage2.getHeight() + 40 )) {

							this.enemies2[i].dy = -4;
							this.enemies2[i].dx = -7;							

						} 

						if(this.enemies2[i].y <= (3*this.bossImage2.getHeight()) && this.enemies2[i].dy == -4 ) {

							this.enemies2[i].dy = 4;
							this.enemies2[i].dx = -7;							

						} 

		 				if(this.enemies2[i].x <= -50) {
							
							enemies2[i].active = false;
						}
															
						enemies2[i].update();
						enemies2[i].draw(graphics);
		
					}
				
					if (this.enemies2[i].active == false) {

						hitWave++;
												
						if(hitWave == this.enemies2.length) {
						
						
							this.enemies2 = null;
							this.bossImage2 = null;
							// shotIndex counts completed passes through wave 8. Formation 1 is
							// spawned again after the first three passes, and after the fourth
							// nothing more is spawned here.
							this.shotIndex++;

							if(this.shotIndex < 4) this.spawnFormation(1);
						
							break;
			
						}
					}
				
				}
			
			}
		}

	}


	private void drawScore() {

		if(this.cursorSprite == null) {

			try {

				// The sprite's 10 frames are indexed by digit value 0-9.
				this.cursorSprite = new Sprite(this.bulletImage2, 10);
			
			}catch(Exception e) {

				e.printStackTrace();

			}
		}

		if(this.cursorSprite != null) {

			// A negative score draws nothing.
			if(this.score >= 0) {

				// The score is split into five decimal digits, most significant first: 12345 gives
				// 1, 2, 3, 4, 5. Only the last five digits appear, so 123456 shows as 23456.
				int fifththousand = (this.score/10000)%10;
				int fourththousand = (this.score/1000)%10;
				int thousand = (this.score/100)%10;
				int hundred = (this.score/10)%10;
				int ten = this.score % 10  ;
		
				// Every digit is at least 0, so every column is drawn and leading zeros show.
				// Columns are 12 pixels apart, from screenWidth - 63 to screenWidth - 15. Later
				// branches redraw some columns with the same frame.
				if(fifththousand >= 0) {

					this.cursorSprite.frame = fifththousand; 	
					this.cursorSprite.x = screenWidth -63;
					this.cursorSprite.y = (screenHeight -this.bulletImage2.getHeight() -5);	
					this.cursorSprite.draw(this.graphics);

				}

				if(fifththousand > 0 && fourththousand >= 0) {

					this.cursorSprite.frame = fourththousand; 	
					this.cursorSprite.x = screenWidth -51;
					this.cursorSprite.y = (screenHeight -this.bulletImage2.getHeight() -5);	
					this.cursorSprite.draw(this.graphics);
	
				}

				if(fourththousand >= 0) {

					this.cursorSprite.frame = fourththousand; 	
					this.cursorSprite.x = screenWidth -51;
					this.cursorSprite.y = (screenHeight -this.bulletImage2.getHeight() -5);	
					this.cursorSprite.draw(this.graphics);
	
				}

				if(fourththousand > 0 && thousand >= 0) {

					this.cursorSprite.frame = thousand; 	
					this.cursorSprite.x = screenWidth -39;
					this.cursorSprite.y = (screenHeight -this.bulletImage2.getHeight() -5);
					this.cursorSprite.draw(this.graphics);

				}else if(thousand >= 0){

					this.cursorSprite.frame = thousand; 	
					this.cursorSprite.x = screenWidth -39;
					this.cursorSprite.y = (screenHeight -this.bulletImage2.getHeight() -5);
					this.cursorSprite.draw(this.graphics);

				}

				if(thousand > 0 && hundred >= 0) {

					this.cursorSprite.frame = hundred; 	
					this.cursorSprite.x = screenWidth -27;
					this.cursorSprite.y = (screenHeight - this.bulletImage2.getHeight() -5);	
					this.cursorSprite.draw(this.graphics);

				}else if( fourththousand > 0 && thousand == 0 && hundred == 0 ) {

					this.cursorSprite.frame = hundred; 	
					this.cursorSprite.x = screenWidth -27;
					this.cursorSprite.y = (screenHeight - this.bulletImage2.getHeight() -5);	
					this.cursorSprite.draw(this.graphics);

				} 

				if(hundred >= 0) {

					this.cursorSprite.frame = hundred; 	
					this.cursorSprite.x = screenWidth -27;
					this.cursorSprite.y = (screenHeight - this.bulletImage2.getHeight() -5);	
					this.cursorSprite.draw(this.graphics);

				}

				if(hundred > 0 && ten >= 0) {

					this.cursorSprite.frame = ten; 	
					this.cursorSprite.x = screenWidth -15;
					this.cursorSprite.y = (screenHeight - this.bulletImage2.getHeight() - 5);	
					this.cursorSprite.draw(this.graphics);

				}else if(ten >= 0){

					this.cursorSprite.frame = ten; 	
					this.cursorSprite.x = screenWidth -15;
					this.cursorSprite.y = (screenHeight -this.bulletImage2.getHeight() -5);
					this.cursorSprite.draw(this.graphics);

				} 

			}
		}
	}


	private void drawHud() {
				
		// Draw lives (top-right)
		if (this.imgWingAlt == null) imgWingAlt = this.loadImage("life");
		if (this.imgWingAlt != null) {
			for (int i = 0; i < this.lives; i++) {

				// Life icons run right to left from screenWidth - 15. Each step is one pixel less
				// than the icon width, so neighbouring icons overlap by a pixel. With 12-pixel
				// icons on a 176-pixel screen they sit at 161, 150 and 139.
				this.graphics.drawImage(this.imgWingAlt, screenWidth - i *this.imgWingAlt.getWidth() - 15 + i * 1, 5, 0);

			}
		}
		// Draw bombs (bottom-left)
		if (this.imgWave != null) {
			for (int i = 0; i <this.bombCount2 ; i++) {

				// Bomb icons run left to right with a 1-pixel gap. imgWave is not loaded here, so
				// no bombs show until it is set.
				this.graphics.drawImage(this.imgWave, i * this.imgWave.getWidth() + i * 1, screenHeight - this.imgWave.getHeight() - 3, 0);

			}
		}
	}

	private void placeFormation(int startIndex, int col, int row, int frame) {
		
		if (this.enemies2 != null && this.bombs != null) {

			// Each bomb is centred on (col, row) using its current frame's size. The new frame is
			// assigned only afterwards, so centring uses the old size. startIndex + 2 must be a
			// valid index into bombs.
			this.bombs[startIndex].x = col - this.bombs[startIndex].frames[this.bombs[startIndex].frame][2] / 2;
			this.bombs[startIndex].y = row - this.bombs[startIndex].frames[this.bombs[startIndex].frame][3] / 2;
			this.bombs[startIndex].frame = frame;
			this.bombs[startIndex + 1].x = col - this.bombs[startIndex + 1].frames[this.bombs[startIndex + 1].frame][2] / 2;
			this.bombs[startIndex + 1].y = row - this.bombs[startIndex + 1].frames[this.bombs[startIndex + 1].frame][3] / 2;
			this.bombs[startIndex + 1].frame = frame;
			this.bombs[startIndex + 2].x = col - this.bombs[startIndex + 2].frames[this.bombs[startIndex + 2].frame][2] / 2;
			this.bombs[startIndex + 2].y = row - this.bombs[startIndex + 2].frames[this.bombs[startIndex + 2].frame][3] / 2;
			this.bombs[startIndex + 2].frame = frame;
			
		}
	}


		
	private void setEnemyShot(int pi, int x, int y, int frame, int vx, int vy) { 
		
		this.ballPool[pi].x = x; 
		this.ballPool[pi].y = y; 
		this.ballPool[pi].frame = frame; 
		this.ballPool[pi].dx = vx; 
		this.ballPool[pi].dy = vy; 

		// On difficulty 2 the horizontal speed also picks the frame of aliens[0]: -4 gives frame
		// 0, 2 gives frame 1, anything else frame 2. aliens must be non-null here.
		if (this.difficulty == 2 ) {

			if ( vx == -4) {
				
				 this.aliens[0].frame = 0;
	
			} else if ( vx == 2) {
			
				 this.aliens[0].frame = 1;
	
			}else this.aliens[0].frame = 2;

		}
	}
	
    
	private void spawnEnemyShots() { 
					
		Random rand = new Random();
		
		if (this.aliens != null && this.ballPool != null && difficulty == 1 ) {
			
			for (int i = 0; i < this.ballPool.length; i++) {
				 
				// For each free ball slot a random alien is tried. A shot fires on roughly one try
				// in 30, and only from an alien whose x lies between 0 and screenWidth - 20.
				int index = Math.abs(rand.nextInt()) % this.aliens.length;
								
				if (this.aliens[index].active == true && this.ballPool[i].active == false  && this.aliens[index].x >= 0 && this.aliens[index].x  <= screenWidth -20 ) {
                   	
					int chance = Math.abs(rand.nextInt()) % 30;
					
					if (chance == 0) { 

						// Shots leave from the alien's centre with dy -5 and ballPool[i].flag as
						// their frame. dx steers toward the player: -4 when the alien is to the
						// right, 4 when to the left, 0 when x is equal.
						if (this.aliens[index].x > this.player.x) {
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.ballPool[i].flag, -4 , -5); 
						
						} else if (this.aliens[index].x < player.x)  {
						
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.ballPool[i].flag, 4 , -5); 
						
						}else this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.ballPool[i].flag, 0 , -5); 
								
						this.ballPool[i].active = true;
					} 
				} 
			} 
		}

		else if(this.aliens != null && this.ballPool != null && difficulty == 2 ) {
			
			for (int i = 0; i < this.ballPool.length; i++) {
				 
				int index = Math.abs(rand.nextInt()) % this.aliens.length;
								
				if (this.aliens[index].active == true && this.ballPool[i].active == false  && this.aliens[index].x >= 0 && this.aliens[index].x  <= screenWidth -20 ) {
                   	
					int chance = Math.abs(rand.nextInt()) % 30;
					
					if (chance == 0) { 

						// This matches difficulty 1, except that a shot to the right moves at 2.
						// setEnemyShot also uses that speed to set the alien's frame.
						if (this.aliens[index].x > this.player.x) {
						
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.ballPool[i].flag, -4 , -5); 
						
						} else if (this.aliens[index].x < player.x)  {
						
							this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.ballPool[i].flag, 2 , -5); 
						
						}else this.setEnemyShot(i, this.aliens[index].x + this.aliens[index].frames[this.aliens[index].frame][2] / 2, this.aliens[index].y + this.aliens[index].frames[this.aliens[index].frame][3] / 2,  this.ballPool[i].flag, 0 , -5); 
								
						this.ballPool[i].active = true;
					} 
				} 
			} 
		}

	}
	
}//GameScreen
