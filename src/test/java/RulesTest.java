/*
 * Calls the rule methods of GameScreen directly, reflectively through Host.call, and checks Sprite
 * and MidiPlayer on their own. Most tests run a table of cases, one row of inputs and expected
 * results at a time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.jar.Attributes;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.JadProperties;

/** The rules the game rests on, called on a GameScreen whose thread has ended. */
public class RulesTest {
    static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    @Before
    public void start() {
        Host.start();
        Host.stop();
    }

    @Test
    public void aScoreEntersTheTopThreeOfWinner1OnlyWhenHigherAndPushesTheLowerOnesDown() throws Exception {
        Host.scores(500, 300, 100);
        // Each row holds the score recorded, then the expected top three. 100 ties third place and
        // 50 is lower, so neither enters; 400 lands second and pushes 300 to third, which drops
        // 100.
        int[][] steps = {{100, 500, 300, 100}, {50, 500, 300, 100}, {400, 500, 400, 300}, {900, 900, 500, 400}};
        for (int[] step : steps) {
            Host.set("score", step[0]);
            Host.call("recordScore");
            assertArrayEquals(new int[] {step[1], step[2], step[3]}, Host.scores());
        }
        // Four bytes are read big-endian, so {0, 0, 1, 0} is 1 × 256; an array shorter than four
        // bytes gives 0.
        assertEquals(256, Host.screen.bytesToInt(new byte[] {0, 0, 1, 0}));
        assertEquals(0, Host.screen.bytesToInt(new byte[] {1, 0, 0}));
    }

    @Test
    public void splitTextBreaksAtNewlinesAndBeforeTheCharacterThatPassesTheWidth() {
        assertArrayEquals(new String[] {"ab", "cd"}, Host.screen.splitText("ab\ncd", 100, FONT));
        int width = 3 * FONT.stringWidth("a");
        // With room for three a's, eight a's break into lines of 3, 3 and 2.
        assertArrayEquals(new String[] {"aaa", "aaa", "aa"}, Host.screen.splitText("aaaaaaaa", width, FONT));
    }

    @Test
    public void drawScrollingTextKeepsTheOffsetBetweenZeroAndTheLastFiveLines() {
        String[] lines = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        // Each row holds the requested offset, then the offset returned. With 10 lines, -3 clamps
        // to 0, 3 is kept, and 9 clamps to 10 − 5 = 5.
        int[][] offsets = {{-3, 0}, {3, 3}, {9, 5}};
        for (int[] offset : offsets) {
            assertEquals(offset[1], Host.call("drawScrollingText", lines, 30, 9, offset[0], FONT, true));
        }
    }

    @Test
    public void detectDeviceTakesSizeAndKeysFromSettingNameAndWithoutItNoGameStarts() throws Exception {
        // The emulator's jad attributes are edited in place, so detectDevice reads each setting
        // name in turn.
        Attributes jad = ((JadProperties) Host.get(MIDletBridge.getMicroEmulator(), "jad")).getMainAttributes();
        // Each row holds a setting name, the expected height, and the left and right soft key
        // codes; the width, FIRE and the down code are the same in every row.
        Object[][] settings = {{"MotoV600", 208, 22, 21}, {"MotoE398", 208, -22, -21}, {"PanasonicX800", 208, -6, -7},
            {"K700", 220, -6, -7}};
        for (Object[] setting : settings) {
            jad.putValue("SettingName", (String) setting[0]);
            Host.call("detectDevice");
            assertEquals(176, GameScreen.screenWidth);
            assertEquals(setting[1], GameScreen.screenHeight);
            assertEquals(Host.FIRE, Host.get("keyFire"));
            assertEquals(Host.RIGHT, Host.get("keyDown"));
            assertEquals(setting[2], Host.get("keySoftLeft"));
            assertEquals(setting[3], Host.get("keySoftRight"));
        }
        // Without SettingName, a new GameScreen starts no thread; K700 is then put back so the
        // tests after this one see the usual setting.
        jad.remove(new Attributes.Name("SettingName"));
        GameScreen unset = new GameScreen();
        jad.putValue("SettingName", "K700");
        Host.call("detectDevice");
        assertNull(Host.get(unset, "gameThread"));
    }

    @Test
    public void itemsGiveAtMostFiveLivesAndAtMostThreeBombsThenPoints() {
        Host.call("initLevel");
        Sprite player = Host.sprite("player");
        Sprite[] items = Host.sprites("items");
        // Each row holds the item index, lives before, lives after, bombs after and score. Item 5
        // adds a life up to five and does nothing at five; item 6 adds a bomb up to three, and at
        // three gives 20 points instead.
        int[][] steps = {{5, 4, 5, 2, 0}, {5, 5, 5, 2, 0}, {6, 5, 5, 3, 0}, {6, 5, 5, 3, 20}};
        for (int[] step : steps) {
            Host.set("lives", step[1]);
            Host.set("score", 0);
            items[step[0]].x = player.x;
            items[step[0]].y = player.y;
            items[step[0]].active = true;
            Host.call("collectItem", step[0]);
            assertFalse(items[step[0]].active);
            assertEquals(step[2], Host.get("lives"));
            assertEquals(step[3], Host.get("bombsLeft"));
            assertEquals(step[4], Host.get("score"));
        }
    }

    @Test
    public void spritesCollideByTheirFramesOrByABoxWhenOneIsSet() {
        // a is 20 pixels wide in two frames, so each frame is 10 by 10; b is a single 10 by 10
        // frame.
        Sprite a = new Sprite(Image.createImage(20, 10), 2), b = new Sprite(Image.createImage(10, 10), 1);
        // Edges that only touch do not count: b at x = 9 overlaps a's first 10 pixels by one,
        // while at x = 10 it only touches.
        b.x = 9;
        assertTrue(b.collidesWith(a));
        b.x = 10;
        assertFalse(b.collidesWith(a));
        // A 3 by 3 box at a's origin replaces its frame: b at x = 2 overlaps it, and at x = 3 it
        // does not.
        a.boxWidth = 3;
        a.boxHeight = 3;
        b.x = 2;
        assertTrue(b.collidesWith(a));
        b.x = 3;
        assertFalse(b.collidesWith(a));
        // The box now spans 5 to 8 on both axes: b at (7, 7) overlaps it, and at (8, 0) it starts
        // exactly at the box's right edge.
        a.boxX = 5;
        a.boxY = 5;
        b.x = 7;
        b.y = 7;
        assertTrue(b.collidesWith(a));
        b.x = 8;
        b.y = 0;
        assertFalse(b.collidesWith(a));
    }

    @Test
    public void midiPlayerPlaysOnlyWhileSoundIsOnAndStopFreesIt() throws Exception {
        MidiPlayer music = new MidiPlayer("/clear.mid");
        Player player = (Player) Host.get(music, "player");
        MidiPlayer.soundEnabled = false;
        music.play();
        // With sound off, play() leaves the player prefetched by the constructor and does not
        // start it.
        assertNotEquals(Player.STARTED, player.getState());
        MidiPlayer.soundEnabled = true;
        music.play();
        assertEquals(Player.STARTED, player.getState());
        // stop() also closes the player, so this MidiPlayer cannot be played again.
        music.stop();
        assertEquals(Player.CLOSED, player.getState());
    }
}
