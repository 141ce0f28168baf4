package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared state of the player and the enemies. y is the bottom line; the art is drawn from paths of
 * pieces, four shorts each: {1, frame id, dx, dy}.
 */
public abstract class Sprite {
    boolean active;
    int x, y, width, height, velX, velY;
    byte setIndex, state, nextState;
    int frameIndex, fallTimer, fallDelay;

    public abstract int getFrameCount();

    abstract int stateIndex(int s);

    abstract short frameAt(int i);

    abstract short[] getPath(int idx);

    abstract short[] getSourceRect(int frame);

    abstract Image getImage();

    // draws each piece of the current path at its offset from the sprite's screen place
    final void drawSprite(Graphics g) {
        // The state picks an index, the index a frame, and the frame its path.
        short[] path = getPath(frameAt(stateIndex(state)));
        // Only whole groups of four are drawn; leftover shorts at the end are skipped.
        for (int i = 0; i + 3 < path.length; i += 4) {
            short[] r = getSourceRect(path[i + 1]);
            // Each piece's offset is added to the sprite's place after the view shift.
            Utils.drawFrame(g, r[0], r[1], r[2], r[3], Camera.screenX(x) + path[i + 2],
                    Camera.screenY(y) + path[i + 3], getImage());
        }
    }
}
