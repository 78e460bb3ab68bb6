/*
 * Drives a freshly started GameScreen through Host from the intro to each menu page. Results are
 * checked through screen fields read reflectively and through pixels of the last frame the game
 * drew. Before each test, Host.start brings up a new screen and waits until it is current, so the
 * intro runs again every time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import org.junit.Before;
import org.junit.Test;

/** The start, the intro and the menu's pages. */
public class MenuTest {
    /**
     * Expected RGB values at fixed sample points; BACKDROP is the colour at the left edge once the
     * menu's curtain has opened.
     */
    static final int WHITE = 0xffffff, TITLE = 0x2828a0, FLASH = 0xa02828, LOGO = 0xc8a028, BACKDROP = 0x070b14;
    /**
     * The small system font, used to predict the widths of the text the game wraps and centres.
     */
    static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    @Before
    public void start() {
        Host.start();
    }

    @Test
    public void settingK700TakesTheCanvasHeightAndTheDeviceKeysAndTheThreadTicksEvery110Ms() {
        assertEquals(176, GameScreen.screenWidth);
        assertEquals(220, GameScreen.screenHeight);
        // Under this setting, the game's left key is the host's UP code and its down key is the
        // host's RIGHT code.
        assertEquals(Host.UP, Host.get("keyLeft"));
        assertEquals(Host.RIGHT, Host.get("keyDown"));
        assertEquals(Host.FIRE, Host.get("keyFire"));
        assertEquals(Host.SOFT_RIGHT, Host.get("keySoftRight"));
        // The rate is checked loosely: 1100 ms at 110 ms a tick gives 10, and the range 7 to 11
        // allows for scheduling delays.
        int ticks = Host.integer("tickCount");
        Host.pause(1100);
        ticks = Host.integer("tickCount") - ticks;
        assertTrue(ticks + " ticks", ticks >= 7 && ticks <= 11);
    }

    @Test
    public void introShowsTheTitleOnWhiteThenTheFlashThenTheMenu() {
        // Each stage of the intro is recognised by the colour at the centre (88, 110) of the 176
        // by 220 screen; the corner pixel shows the white ground.
        Host.await(() -> Host.pixel(88, 110) == TITLE && Host.pixel(1, 1) == WHITE, 2000);
        Host.await(() -> Host.pixel(88, 110) == FLASH, 4000);
        Host.await(() -> (Byte) Host.get("state") == 1, 4000);
        Host.await(() -> Host.pixel(88, 110) == LOGO, 1000);
    }

    @Test
    public void menuMovesItsCursorOverFiveEntriesOnceTheCurtainIsOpenAndChoosesWithTheLeftSoftKey() {
        Host.await(() -> (Byte) Host.get("state") == 1 && Host.flag("canDraw"), 6000);
        // While the curtain is still closing (leftCurtainWidth above 3), a key must not move the
        // cursor, and the left edge must still be black.
        Host.press(Host.DOWN);
        assertTrue(Host.integer("leftCurtainWidth") > 3);
        assertEquals(0, Host.get("menuIndex"));
        assertEquals(0, Host.pixel(0, 100));
        Host.toMenu();
        Host.await(() -> Host.pixel(0, 100) == BACKDROP, 1000);
        // The expected menuIndex after each key: DOWN and RIGHT step forward, UP and LEFT step
        // back, UP from 0 wraps to the last of the five entries, 4, and DOWN from 4 wraps to 0.
        int[] keys = {Host.DOWN, Host.RIGHT, Host.UP, Host.LEFT, Host.UP, Host.DOWN, Host.DOWN};
        int[] entries = {1, 2, 1, 0, 4, 0, 1};
        for (int i = 0; i < keys.length; i++) {
            Host.press(keys[i]);
            assertEquals(entries[i], Host.get("menuIndex"));
        }
        Host.await(() -> Host.sprite("menuCursor").frame == 1, 1000);
        // The left soft key chooses the entry under the cursor, here entry 1, which opens page 1.
        Host.press(Host.SOFT_LEFT);
        assertEquals(1, Host.get("menuPage"));
    }

    @Test
    public void soundPageSwitchesSoundWithUpAndDownAndMarksTheSetting() {
        Host.toMenu();
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        // x lies just left of the first option's centred label: half the width left over, minus 12
        // pixels for the mark. The two option rows are sampled at y = 97 and y = 117.
        int x = (176 - FONT.stringWidth("打开声音")) / 2 - 12;
        assertTrue(MidiPlayer.soundEnabled);
        Host.await(() -> Host.shows(WHITE, x, 97, 10, 12) && !Host.shows(WHITE, x, 117, 10, 12), 1000);
        // UP turns sound off and moves the white mark to the second row; DOWN turns it back on.
        Host.press(Host.UP);
        assertFalse(MidiPlayer.soundEnabled);
        Host.await(() -> !Host.shows(WHITE, x, 97, 10, 12) && Host.shows(WHITE, x, 117, 10, 12), 1000);
        Host.press(Host.DOWN);
        assertTrue(MidiPlayer.soundEnabled);
    }

    @Test
    public void helpPageWrapsTheTextToTheScreenAndScrollsWithItsArrows() {
        Host.toMenu();
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        // helpLines is filled some time after the page opens, so the test polls for it.
        Host.await(() -> Host.get("helpLines") != null, 1000);
        String[] lines = (String[]) Host.get("helpLines");
        assertTrue(lines.length > 9);
        for (String line : lines) {
            // Each wrapped line must fit in 176 minus 18 pixels of margin.
            assertTrue(line, FONT.stringWidth(line) <= 176 - 18);
        }
        // The scroll arrows are sampled at x = 165: at offset 0 only the lower one (y = 195) is
        // white, and after one DOWN the upper one (y = 45) shows as well.
        Host.await(() -> Host.pixel(165, 195) == WHITE && Host.pixel(165, 45) != WHITE, 1000);
        Host.press(Host.DOWN);
        assertEquals(1, Host.get("helpScrollOffset"));
        Host.await(() -> Host.pixel(165, 45) == WHITE, 1000);
        Host.press(Host.UP);
        assertEquals(0, Host.get("helpScrollOffset"));
    }

    @Test
    public void highScorePageShowsTheThreeBestScoresOfWinner1() throws Exception {
        Host.scores(500, 300, 100);
        Host.toMenu();
        // Two UPs from the first entry wrap round to entry 3, the high score page.
        Host.press(Host.UP);
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        assertEquals(3, Host.get("menuPage"));
        // Some white text must appear in a band that starts one default-font line above the centre
        // row.
        Host.await(() -> Host.shows(WHITE, 0, 110 - Font.getDefaultFont().getHeight(), 176, 20), 1000);
        assertArrayEquals(new int[] {500, 300, 100}, (int[]) Host.get("topScores"));
    }
}
