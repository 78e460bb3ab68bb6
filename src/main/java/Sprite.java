import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames side by side, drawn one frame at a time at (x, y). update()
 * moves it by its speed; everything else is kept and changed by GameScreen.
 */
public class Sprite {
    public int x, y, speedX, speedY, frame, hits, state, hitFlag, ticks, boxX, boxY, boxWidth, boxHeight;
    public boolean active = true;
    // frames[i] = {srcX, srcY, width, height} of frame i in the image.
    public int[][] frames;
    private Image image;

    public Sprite(Image image, int frameCount) {
        this.image = image;
        int w = image.getWidth() / frameCount;
        frames = new int[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            frames[i] = new int[] {i * w, 0, w, image.getHeight()};
        }
    }

    public void update() {
        x += speedX;
        y += speedY;
    }

    public void draw(Graphics g) {
        int[] f = frames[frame];
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.clipRect(x, y, f[2], f[3]);
        g.drawImage(image, x - f[0], y - f[1], Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Rectangles overlap; a sprite with a box (boxWidth and boxHeight set) is tested by its box.
    public boolean collidesWith(Sprite other) {
        int[] a = bounds(), b = other.bounds();
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    private int[] bounds() {
        if (boxWidth != 0 && boxHeight != 0) {
            return new int[] {x + boxX, y + boxY, boxWidth, boxHeight};
        }
        return new int[] {x, y, frames[frame][2], frames[frame][3]};
    }
}
