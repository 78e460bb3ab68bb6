/*
 * Each startApp call makes a new GameScreen the current display, and the instance is kept in a
 * static field so that exitApp can end the MIDlet from anywhere.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the device starts: it shows GameScreen.
 */
public class TheMIDlet extends MIDlet {
    public static TheMIDlet instance;

    public TheMIDlet() {
        instance = this;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(new GameScreen());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.notifyDestroyed();
    }
}
