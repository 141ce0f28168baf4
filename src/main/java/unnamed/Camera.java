package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The view and the ground. offset is the world x at the screen's left edge; each slot of platforms
 * is a ground piece standing on groundY, laid again ahead once it has passed the left edge.
 */
public final class Camera {
    static int offset;
    static int offsetY;
    static int speed;
    static int groundY = 208;
    static Camera[] platforms;

    private static boolean following;
    private static Image image;

    boolean solid;
    int x, y, width, height;

    static int screenX(int x) {
        return x - offset;
    }

    static int screenY(int y) {
        return y - offsetY;
    }

    static void setFollowing(boolean follow) {
        following = follow;
    }

    // fresh ground from the player's start on: a long first piece, then the others with gaps
    static void reset() {
        if (image == null) {
            image = GameCanvas.loadImage(4, "0");
        }
        if (platforms == null) {
            platforms = new Camera[4];
            for (int i = 0; i < platforms.length; i++) {
                platforms[i] = new Camera();
            }
        }
        // The first piece starts at world x 0 and is 352 wide, so a run begins on long ground; the
        // other slots follow it to the right.
        platforms[0].lay(0, 352);
        for (int i = 1; i < platforms.length; i++) {
            platforms[i].lay(platforms[i - 1].x + platforms[i - 1].width + gap(), Utils.random(96, 256));
        }
    }

    static void update() {
        if (following) {
            speed = GameCanvas.player.velX;
            // The view moves only while following; otherwise speed keeps its last value and offset
            // stays put.
            offset += speed;
        }

        for (int i = 0; i < platforms.length; i++) {
            Camera piece = platforms[i];
            // A piece is laid again only once its right edge is left of the view, e.g. 0 + 352 <
            // 353.
            if (piece.x + piece.width < offset) {
                int right = 0;
                // The new place follows the rightmost edge of all slots, pieces already laid again
                // in this pass included, so slot order in the array does not matter.
                for (int j = 0; j < platforms.length; j++) {
                    right = Math.max(right, platforms[j].x + platforms[j].width);
                }
                piece.lay(right + gap(), Utils.random(96, 256));
                // About half the pieces laid again get an enemy, at least 20 in from either end.
                if (Utils.random(0, 1) == 0) {
                    Enemy.spawn(piece.x + Utils.random(20, piece.width - 20), groundY);
                }
            }
        }
    }

    static void draw(Graphics g) {
        // The backdrop is drawn at the screen origin, not moved by offset, and the ground goes
        // over it.
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x3C3B3C);
        for (int i = 0; i < platforms.length; i++) {
            if (platforms[i].solid) {
                int[] r = platforms[i].getBounds();
                g.fillRect(screenX(r[0]), screenY(r[1]), r[2], r[3]);
            }
        }
    }

    // wider than the player with its steps, so that running on falls in; a single jump (about 120
    // pixels at speed 6) clears it
    private static int gap() {
        return Utils.random(64, 100);
    }

    private void lay(int x, int width) {
        solid = true;
        this.x = x;
        this.y = groundY;
        this.width = width;
        height = 39;
    }

    // {left, top, width, height}
    int[] getBounds() {
        // y is the ground line and the top lies height above it: 208 - 39 = 169, where a standing
        // sprite's bottom sits.
        return new int[] {x, y - height, width, height};
    }
}
