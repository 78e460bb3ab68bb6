// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas that runs full
// screen. It holds only what GameScreen uses; the phone's own class takes its place on a device.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
