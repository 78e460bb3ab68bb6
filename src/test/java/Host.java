import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs TheMIDlet in MicroEmulator without a window, with the .jad's properties, and gives the
 * tests its screen: keys as the host gives them, what it drew, and its fields.
 */
class Host {
    // the default device's key codes (../shared/host.md)
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameScreen screen;

    /** Starts the MIDlet once per JVM, or a new GameScreen through its startApp, and waits for the menu. */
    static void start() {
        if (TheMIDlet.instance == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "TheMIDlet",
                "--propertiesjad", "target/shooter.jad"});
        } else {
            stop();
            TheMIDlet.instance.startApp();
        }
        await(() -> display().getCurrent() instanceof GameScreen && display().getCurrent() != screen, 5000);
        screen = (GameScreen) display().getCurrent();
    }

    /** Ends the game thread, so that a test can call the screen's methods alone. */
    static void stop() {
        set("running", false);
        join((Thread) get("gameThread"));
    }

    /** Writes these three scores into the record store winner1. */
    static void scores(int... scores) throws Exception {
        RecordStore store = RecordStore.openRecordStore("winner1", true);
        for (int i = 0; i < 3; i++) {
            if (store.getNumRecords() > i) {
                store.setRecord(i + 1, screen.intToBytes(scores[i]), 0, 4);
            } else {
                store.addRecord(screen.intToBytes(scores[i]), 0, 4);
            }
        }
        store.closeRecordStore();
    }

    static int[] scores() throws Exception {
        RecordStore store = RecordStore.openRecordStore("winner1", true);
        int[] scores = new int[3];
        for (int i = 0; i < 3; i++) {
            scores[i] = screen.bytesToInt(store.getRecord(i + 1));
        }
        store.closeRecordStore();
        return scores;
    }

    static Display display() {
        return Display.getDisplay(TheMIDlet.instance);
    }

    /** Waits for the intro to end and the menu's curtain to open. */
    static void toMenu() {
        await(() -> (Byte) get("state") == 1 && integer("leftCurtainWidth") <= 3 && flag("canDraw"), 10000);
    }

    /** From the menu, FIRE on the first entry, and waits for play to begin after the level card. */
    static void toGame() {
        toMenu();
        press(FIRE);
        await(() -> integer("playTicks") > 20, 10000);
    }

    static void press(int keyCode) {
        DisplayAccess access = access();
        access.keyPressed(keyCode);
        access.keyReleased(keyCode);
        pause(150);
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(TheMIDlet.instance).getDisplayAccess();
    }

    /** The colour of a pixel of the frame the game drew last. */
    static int pixel(int x, int y) {
        return frame(x, y, 1, 1)[0] & 0xffffff;
    }

    /** Whether the frame the game drew last has a pixel of this colour in the rectangle. */
    static boolean shows(int colour, int x, int y, int width, int height) {
        for (int c : frame(x, y, width, height)) {
            if ((c & 0xffffff) == colour) {
                return true;
            }
        }
        return false;
    }

    static int[] frame(int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        Image backBuffer = (Image) get("backBuffer");
        serially(() -> backBuffer.getRGB(rgb, 0, width, x, y, width, height));
        return rgb;
    }

    /** Runs this in the host's event thread, which paints the game and gives it its keys: never in the middle of a frame. */
    static void serially(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        display().callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(2, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void await(Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in " + millis + " ms");
            }
            pause(20);
        }
    }

    interface Check {
        boolean holds();
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void join(Thread thread) {
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static int integer(String name) {
        return (Integer) get(name);
    }

    static boolean flag(String name) {
        return (Boolean) get(name);
    }

    static Sprite sprite(String name) {
        return (Sprite) get(name);
    }

    static Sprite[] sprites(String name) {
        return (Sprite[]) get(name);
    }

    static Object get(String name) {
        return get(screen, name);
    }

    static Object get(Object owner, String name) {
        Object[] value = new Object[1];
        serially(() -> value[0] = read(owner, name));
        return value[0];
    }

    static Object read(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        set(screen, name, value);
    }

    static void set(Object owner, String name, Object value) {
        serially(() -> {
            try {
                field(owner.getClass(), name).set(owner, value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object call(String name, Object... args) {
        try {
            for (Method m : GameScreen.class.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(screen, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
