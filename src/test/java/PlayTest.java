/*
 * Plays through a level while Host sends keys and rewrites fields of the running GameScreen, so
 * that hits, wave ends, the boss, a clear, a win and a loss happen on demand instead of through
 * play. Field writes go through Host.serially in the host's event thread, so each change lands
 * between two frames. The checks read sprite fields, flags and the states of the MIDI players, and
 * sample the back buffer at fixed points.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.Test;

/** A game, from its level card to the game over. */
public class PlayTest {
    /**
     * Expected RGB colours at fixed sample points: the level card and start image, the backgrounds
     * of levels one and two, the parts of the HUD, and the colours of the overlays.
     */
    static final int WHITE = 0xffffff, CARD = 0x3c643c, START = 0x3c3c64, BACKGROUND = 0x142850, BACKGROUND2 = 0x283c1e,
        STRIP = 0x464646, LIFE = 0xfa5050, BOMB = 0xfaa000, DIGIT = 0xfafa78, SWEEP = 0xffffc8, BEAST = 0xc8c8ff,
        WARNING = 0xff3c00, GAME_OVER = 0x961e1e, GAME_PASS = 0x1e961e, QUIT = 0x5a5a5a, OUTLINE = 0xf61021;

    @Before
    public void start() {
        Host.start();
        // soundEnabled is static, so a test that switched sound off would silence the tests after
        // it; it is reset here.
        MidiPlayer.soundEnabled = true;
    }

    @Test
    public void aGameShowsTheLevelCardAndStartImageThenPlaysWithBackgroundStripsAndHud() {
        Host.toMenu();
        Host.press(Host.FIRE);
        // FIRE on the first menu entry moves state straight to 2.
        assertEquals(2, (byte) (Byte) Host.get("state"));
        // The level number is shown in white near (80, 95) on the card.
        Host.await(() -> Host.pixel(60, 100) == CARD && Host.shows(WHITE, 80, 95, 16, 25), 2000);
        Host.await(() -> Host.pixel(60, 100) == START, 2000);
        Host.await(() -> Host.pixel(150, 60) == BACKGROUND, 2000);
        // HUD sample points: the top strip at y = 20, the life icon at the top right, the bomb
        // icon at the bottom left and the score digits at the bottom.
        assertEquals(STRIP, Host.pixel(60, 20));
        assertEquals(LIFE, Host.pixel(166, 10));
        assertEquals(BOMB, Host.pixel(3, 210));
        assertEquals(DIGIT, Host.pixel(118, 208));
    }

    @Test
    public void theKeysFlyThePlayerWhoShootsByHimselfAndPicksUpItems() {
        Host.toGame();
        Sprite player = Host.sprite("player");
        int x = player.x, y = player.y;
        // Keys are held instead of tapped: with KEY_NUM6 and the host's UP code held for 400 ms,
        // the player must end up to the right of and above where he started.
        Host.access().keyPressed(Canvas.KEY_NUM6);
        Host.access().keyPressed(Host.UP);
        Host.pause(400);
        Host.access().keyReleased(Canvas.KEY_NUM6);
        Host.access().keyReleased(Host.UP);
        Host.pause(150);
        assertTrue(player.x > x && player.y < y);
        // Releasing both keys must zero the speeds, so the player moves only while a key is held.
        assertEquals(0, player.speedX);
        assertEquals(0, player.speedY);
        boolean shooting = false;
        // Any active arrow to the right of the player shows that he fired without FIRE being
        // pressed.
        for (Sprite arrow : Host.sprites("arrows")) {
            shooting |= arrow.active && arrow.x > player.x;
        }
        assertTrue(shooting);
        Sprite points = Host.sprites("items")[0], weapon = Host.sprites("items")[2];
        int score = Host.integer("score");
        // An item placed on the player is taken at the game's next collision check.
        place(weapon, player);
        place(points, player);
        // the weapon is read as soon as it is taken: a hit from the formation drops it again
        Host.await(() -> !weapon.active && Host.get("ball3Sprites") != null, 1000);
        Host.await(() -> !points.active, 1000);
        // Taking item 0 must raise the score by at least 20.
        assertTrue(Host.integer("score") >= score + 20);
    }

    @Test
    public void formationWavesWithBulletsThenWalkersAliensAndTheDragonWithTheirShotsAreShotDownForPoints() {
        Host.toGame();
        // Wave 1 has 7 formation enemies and wave 2 has 10.
        assertEquals(7, Host.sprites("formation").length);
        // A score of 10 or more shows that the automatic fire has scored.
        Host.await(() -> Host.integer("score") >= 10, 10000);
        endWave(2);
        assertEquals(10, Host.sprites("formation").length);
        endWave(3);
        // the walker is built in the same tick, after the formation's wave is set
        Host.await(() -> Host.get("walkers") != null, 1000);
        Sprite walker = Host.sprites("walkers")[0];
        assertTrue(walker.active);
        // each volley is a roll of the dice on every tick while its shooter is on screen: the waits cover a whole pass
        Host.await(() -> active(Host.sprites("enemyBullets")), 20000);
        // With the walker moved to y = 0, missiles are expected within 2 s.
        Host.serially(() -> walker.y = 0);
        Host.await(() -> active(Host.sprites("missiles")), 2000);
        Sprite[] missiles = Host.sprites("missiles");
        // A missile pushed 60 pixels below the 220-pixel screen must end that volley: missiles
        // then holds a new array with an active missile.
        Host.serially(() -> missiles[0].y = 220 + 60);
        Host.await(() -> Host.get("missiles") != missiles && active(Host.sprites("missiles")), 2000);
        // Wave 4 brings alien shots and wave 6 the dragon's balls; wave 5 is only passed through.
        endWave(4);
        Host.await(() -> active(Host.sprites("alienShots")), 15000);
        endWave(5);
        endWave(6);
        Host.await(() -> active(Host.sprites("dragonBalls")), 20000);
    }

    @Test
    public void aBombSweepsTheScreenClearingEnemyShotsAndIsSpentWhenItHasCrossed() {
        Host.toGame();
        Sprite shot = Host.sprites("enemyBullets")[0];
        // An enemy bullet is forced active in mid-screen so that the bomb has a shot to clear.
        Host.serially(() -> {
            shot.x = 100;
            shot.y = 100;
            shot.active = true;
        });
        // KEY_NUM5 drops a bomb, and bombing is set at once.
        Host.press(Canvas.KEY_NUM5);
        assertTrue(Host.flag("bombing"));
        // The sweep shows as a SWEEP-coloured pixel somewhere on row 120.
        Host.await(() -> Host.shows(SWEEP, 0, 120, 176, 1), 1000);
        Host.await(() -> !Host.flag("bombing"), 3000);
        assertFalse(shot.active);
        // The bomb has been spent: bombsLeft is down to 1.
        assertEquals(1, Host.get("bombsLeft"));
    }

    @Test
    public void theSummonedBeastSpendsABombAndFiresAtTheBoss() {
        Host.toGame();
        // Control is taken away and wavePasses is set to 4, so the boss comes on; KEY_NUM1 must
        // still summon the beast.
        Host.set("canControl", false);
        Host.set("wavePasses", 4);
        Host.press(Canvas.KEY_NUM1);
        assertTrue(Host.flag("summoning"));
        assertEquals(1, Host.get("bombsLeft"));
        Host.await(() -> Host.sprite("summon") != null, 1000);
        // The beast is seen as BEAST-coloured pixels in the play area between y = 41 and y = 191.
        Host.await(() -> Host.shows(BEAST, 0, 41, 176, 150), 3000);
        // Hits recorded on the boss show that the beast's fire reaches it.
        Host.await(() -> Host.sprite("boss") != null && Host.sprite("boss").hits > 0, 6000);
    }

    @Test
    public void afterTheWavesTheWarningThenTheBossWhoFiresAndExplodesWhenWornDown() {
        Host.toGame();
        // Setting wavePasses to 4 skips the remaining waves and brings on the warning.
        Host.set("wavePasses", 4);
        Host.await(() -> Host.shows(WARNING, 116, 110, 40, 20), 2000);
        Host.await(() -> Host.sprite("boss") != null, 1000);
        Sprite boss = Host.sprite("boss");
        // The boss's first frame is 120 pixels wide.
        assertEquals(120, boss.frames[0][2]);
        Host.await(() -> active(Host.sprites("bossBullets")), 8000);
        int score = Host.integer("score");
        // The boss's hit count is pushed up so that the player's own fire finishes it within the
        // wait.
        Host.serially(() -> boss.hits = 449);
        Host.await(() -> Host.flag("bossDying"), 5000);
        // The dying sequence ends with boss set to null and levelCleared set, and must add at
        // least 500 points.
        Host.await(() -> Host.get("boss") == null, 15000);
        assertTrue(Host.flag("levelCleared"));
        assertTrue(Host.integer("score") >= score + 500);
    }

    @Test
    public void aLevelClearShowsTheNextLevelCardPlaysClearMusicAndBuildsTheNextLevel() {
        Host.toGame();
        // Setting levelCleared skips the boss fight, so the card for the next level comes up at
        // once.
        Host.set("levelCleared", true);
        Host.await(() -> Host.pixel(60, 100) == CARD && Host.shows(WHITE, 80, 95, 16, 25), 1000);
        Host.await(() -> started("clearMusic"), 2000);
        // While the card is up, the old formation is gone.
        assertNull(Host.get("formation"));
        // the next level is built in the tick that counts the level up: wait for its formation
        Host.await(() -> Host.integer("level") == 2 && Host.integer("wave") == 3, 5000);
        assertFalse(Host.flag("levelCleared"));
        // clearMusic is released once the next level has started, and level 2 has 5 background
        // tiles.
        assertNull(Host.get("clearMusic"));
        assertEquals(5, Host.sprites("backgroundTiles").length);
        Host.await(() -> Host.pixel(150, 60) == BACKGROUND2, 2000);
    }

    @Test
    public void theGameWonShowsGamePassPlaysClearMusicRecordsTheScoreAndGoesBackToTheMenu() throws Exception {
        // All three scores are zeroed so that 4321 is sure to take first place.
        Host.scores(0, 0, 0);
        Host.toGame();
        Host.set("score", 4321);
        Host.set("gameComplete", true);
        Host.await(() -> Host.pixel(88, 110) == GAME_PASS, 1000);
        Host.await(() -> started("clearMusic"), 2000);
        // The score screen is recognised by a black corner and white text on the centre row.
        Host.await(() -> Host.pixel(1, 1) == 0 && Host.shows(WHITE, 0, 110, 176, 20), 8000);
        // The recorded score may exceed 4321 by any points scored after the field was set.
        assertTrue(Host.scores()[0] >= 4321);
        Host.await(() -> (Byte) Host.get("state") == 1, 5000);
    }

    @Test
    public void aHitCostsALifeAndTheWeaponThenBelowZeroLivesTheGameIsOverAndTheScoreRecorded() throws Exception {
        Host.scores(0, 0, 0);
        Host.toGame();
        Sprite player = Host.sprite("player");
        // Taking item 4 sets bulletSprites, the weapon that the coming hit must take away.
        place(Host.sprites("items")[4], player);
        Host.await(() -> Host.get("bulletSprites") != null, 1000);
        hit(player);
        // A hit puts the player in state 1 and costs one life; he returns to state 0 within 6 s.
        Host.await(() -> player.state == 1, 1000);
        assertEquals(4, Host.get("lives"));
        assertNull(Host.get("bulletSprites"));
        Host.await(() -> player.state == 0, 6000);
        // With lives at 0, the next hit takes them to -1, which ends the game.
        Host.set("lives", 0);
        Host.set("score", 777);
        hit(player);
        Host.await(() -> Host.flag("gameOver"), 1000);
        assertEquals(-1, Host.get("lives"));
        Host.await(() -> Host.pixel(88, 110) == GAME_OVER, 3000);
        Host.await(() -> Host.pixel(1, 1) == 0 && Host.shows(WHITE, 0, 110, 176, 20), 3000);
        Host.await(() -> (Byte) Host.get("state") == 1, 4000);
        // The recorded score must equal the score that was set.
        assertEquals(777, Host.scores()[0]);
    }

    @Test
    public void theRightSoftKeyOrHidingPausesWithTheQuitOverlayAndPoundSwitchesSound() {
        Host.toGame();
        // KEY_POUND toggles the static soundEnabled each time it is pressed.
        Host.press(Canvas.KEY_POUND);
        assertFalse(MidiPlayer.soundEnabled);
        Host.press(Canvas.KEY_POUND);
        assertTrue(MidiPlayer.soundEnabled);
        Host.press(Host.SOFT_RIGHT);
        // The quit overlay is recognised by its grey fill near the bottom right corner and its red
        // outline further in.
        Host.await(() -> Host.pixel(176 - 20, 220 - 20) == QUIT && Host.pixel(176 - 42, 220 - 45) == OUTLINE, 1000);
        // While the game is paused, playTicks must not advance.
        int ticks = Host.integer("playTicks");
        Host.pause(300);
        assertEquals(ticks, Host.integer("playTicks"));
        // FIRE on the overlay resumes play.
        Host.press(Host.FIRE);
        assertFalse(Host.flag("paused"));
        // Showing another Displayable hides the canvas, and hiding the canvas pauses the game
        // without a key.
        Host.display().setCurrent(new Form("hidden"));
        Host.await(() -> Host.flag("paused"), 1000);
        Host.display().setCurrent(Host.screen);
        // Paused again, DOWN then FIRE picks the overlay's second choice, which returns to the
        // menu (state 1).
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertEquals(1, (byte) (Byte) Host.get("state"));
    }

    @Test
    public void overMidPlaysAtTheGameOverWithSoundOnAndStopsWhenHiddenOrBackInTheMenu() {
        Host.toGame();
        // Setting lives to -1 forces the game over directly.
        Host.set("lives", -1);
        Host.await(() -> started("gameOverMusic"), 3000);
        MidiPlayer music = (MidiPlayer) Host.get("gameOverMusic");
        // Hiding the screen must release the game-over music: the field becomes null and its
        // Player is closed.
        Host.display().setCurrent(new Form("hidden"));
        Host.await(() -> Host.get("gameOverMusic") == null, 1000);
        assertEquals(Player.CLOSED, ((Player) Host.get(music, "player")).getState());
        Host.display().setCurrent(Host.screen);
        Host.press(Host.FIRE);
        Host.await(() -> (Byte) Host.get("state") == 1, 6000);
        assertNull(Host.get("gameOverMusic"));
    }

    /** The formation's enemies gone, as when shot down, and the next wave come. */
    static void endWave(int next) {
        // The block uses Host.read instead of Host.get because get calls serially itself; from
        // inside the event thread, that nested wait would block the thread that has to run it.
        Host.serially(() -> {
            for (Sprite enemy : (Sprite[]) Host.read(Host.screen, "formation")) {
                enemy.active = false;
            }
        });
        Host.await(() -> Host.integer("wave") == next, 1000);
    }

    static void place(Sprite item, Sprite player) {
        // The item is moved in the event thread so that the change falls between two frames, ready
        // for the next collision check.
        Host.serially(() -> {
            item.x = player.x;
            item.y = player.y;
            item.active = true;
        });
    }

    /** The first formation enemy, stopped on the player. */
    static void hit(Sprite player) {
        Sprite enemy = Host.sprites("formation")[0];
        // With its speed zeroed, the enemy stays on the player until the collision check runs.
        Host.serially(() -> {
            enemy.speedX = 0;
            enemy.speedY = 0;
        });
        place(enemy, player);
    }

    static boolean active(Sprite[] sprites) {
        // A null array counts as having no active sprite, since some arrays exist only once their
        // shooter has appeared.
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i].active) {
                return true;
            }
        }
        return false;
    }

    static boolean started(String name) {
        // A tune counts as playing only when its field is set and its Player is STARTED.
        MidiPlayer music = (MidiPlayer) Host.get(name);
        return music != null && ((Player) Host.get(music, "player")).getState() == Player.STARTED;
    }
}
