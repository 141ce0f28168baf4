/*
 * Entry point that builds the game canvas, shows it when the application starts and offers a
 * static quit that ends the single stored instance; quit must not run before construction sets
 * instance.
 */
package running;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class MyMIDlet extends MIDlet {
    public static MyMIDlet instance;
    public GameCanvas canvas;

    public MyMIDlet() {
        canvas = new GameCanvas();
        instance = this;
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
