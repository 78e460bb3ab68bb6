/*
 * Walks from the menu to its quit entry, then checks that the game thread has ended and that the
 * MIDlet no longer has a context.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quitting, in a JVM of its own: the MIDlet ends. */
public class QuitTest {
    @Test
    public void theQuitEntryStopsTheGameThreadAndEndsTheMIDlet() {
        Host.start();
        Host.toMenu();
        Thread thread = (Thread) Host.get("gameThread");
        // UP from the first entry wraps to the last one.
        Host.press(Host.UP);
        Host.press(Host.FIRE);
        Host.join(thread);
        assertFalse(thread.isAlive());
        assertNull(MIDletBridge.getMIDletContext(TheMIDlet.instance));
    }
}
