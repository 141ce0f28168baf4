package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash: shown for 40 frames (about two seconds) or until a key is pressed, then state 2
 * loads the menu.
 */
public final class Intro {
    private Image image = GameCanvas.loadImage(13, "0");
    private int frames;

    final void handleInput() {
        // Any nonzero key code leads on at once.
        if (GameCanvas.lastKey != 0) {
            GameCanvas.changeMainState((byte) 2);
        }
    }

    final void update() {
        // The 40th update leads on; 39 updates leave the splash showing.
        if (++frames >= 40) {
            GameCanvas.changeMainState((byte) 2);
        }
    }

    final void render(Graphics g) {
        g.drawImage(image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
    }
}
