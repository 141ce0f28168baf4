/*
 * Pool of three enemies, each slot given one of four types at spawn; setIndex picks that type's
 * image, source rectangles, paths and frame sequence, served through the accessor methods to the
 * inherited drawSprite. checkCollisions runs per frame: it tests each active enemy against the
 * player, applies the outcome, retires enemies left behind by the camera and advances animation.
 * Bullets use kill and getRect. init must fill the pool before any loop here runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite {
    static Enemy[] pool = new Enemy[3];
    private static Image[] images = new Image[4];

    /**
     * Per type, flat groups of four shorts, read by getSourceRect as group |frame| - 1.
     */
    private static short[][] rects = new short[][] {
        {
            0, 0, 35, 68, 35, 5, 36, 63
        },
        {
            0, 10, 29, 38, 30, 6, 29, 42,
            59, 0, 29, 48
        },
        {
            0, 3, 39, 25, 39, 0, 40, 27
        },
        {
            0, 1, 21, 25, 21, 0, 21, 26,
            42, 0, 23, 26
        }
    };

    /**
     * Per type, rows read by getPath at idx - 1.
     */
    private static short[][][] paths = new short[][][] {
        {
            {
                1, 1, -18, -68
            },
            {
                1, 2, -18, -63
            }
        },
        {
            {
                1, 1, -15, -38
            },
            {
                1, 2, -15, -42
            },
            {
                1, 3, -15, -48
            }
        },
        {
            {
                1, 1, -20, -24
            },
            {
                1, 2, -21, -22
            }
        },
        {
            {
                1, 1, -13, -25
            },
            {
                1, 2, -13, -26
            },
            {
                1, 3, -15, -26
            }
        }
    };

    /**
     * One sequence row per type; getFrameCount returns its length minus one, the last valid
     * frameIndex.
     */
    private static byte[][][] frameSeq = new byte[][][] {
        {
            {
                1, 1, 2, 2
            }
        },
        {
            {
                1, 1, 2, 2, 3, 3, 2, 2
            }
        },
        {
            {
                1, 1, 2, 2
            }
        },
        {
            {
                1, 1, 2, 2, 3, 3
            }
        }
    };

    static void drawAll(Graphics g) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) {
                pool[i].drawSprite(g);
            }
        }
    }

    // check collision
    static void checkCollisions() {
        for (int i = 0; i < pool.length; i++) {
            Enemy e = pool[i];
            if (!e.active) {
                continue;
            }

            // No contact while the player is in state 5; in stagger (state 6) only type 3 can
            // still reach it.
            if (e.active && 
                GameCanvas.player.state != 5 && 
                (GameCanvas.player.state != 6 || e.setIndex == 3)) {

                int[] eRect = e.getRect();
                int[] pRect = GameCanvas.player.getRect();
                if (eRect[0] <= pRect[0] + pRect[2] &&
                    eRect[0] + eRect[2] >= pRect[0] &&
                    eRect[1] <= pRect[1] + pRect[3] &&
                    eRect[1] + eRect[3] >= pRect[1]) {

                    // Slow bonus just removes the enemy. Type 3 sends the player to state 5, and
                    // zeroes the enemy's velY.
                    if (Bonus.slowActive) {
                        e.active = false;
                    } else if (e.setIndex == 3) {
                        e.active = false;
                        e.velY = 0;
                        GameCanvas.player.setState((byte) 5);
                    } else {
                        GameCanvas.player.setState((byte) 6); // Stagger
                        // Twelve frames of immunity; Player.update counts it down and handleKey
                        // ignores input until it is zero.
                        Player.immuneTimer = 12;
                        Player.accel = 2;
                        // Stagger costs 40 units of energy, floored at zero.
                        GameCanvas.energy -= 40;
                        if (GameCanvas.energy <= 0) {
                            GameCanvas.energy = 0;
                        }
                    }
                }
            }

            // deactivate off-screen enemies
            if (e.x < Camera.offset - 32) {
                // Enemies 32 units behind the camera offset free their slot for spawn.
                e.active = false;
            }

            e.advanceFrame();
        }
    }

    final void kill() {
        active = false;
    }

    // collision rectangle
    final int[] getRect() {
        int[] r = new int[4];
        // Bottom-centre anchor: width 34, height 68 at (100, 200) gives (83, 132, 34, 68).
        r[0] = x - (width >> 1); // x
        r[1] = y - height; // y
        r[2] = width;
        r[3] = height;
        return r;
    }

    // spawn new enemy at position
    static void spawn(int x, int y) {
        // Only the first free slot is filled; with all three active the call does nothing.
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) {
                continue;
            }

            Enemy e = pool[i];
            int type = Utils.random(0, 3);
            e.active = true;
            e.setIndex = (byte) type;

            // Sets per-type size and raises y above the given ground line: types 0 and 1 by 39,
            // types 2 and 3 further.
            switch (e.setIndex) {
                case 0:
                    e.width = 34;
                    e.height = 68;
                    e.x = x;
                    e.y = y - 39;
                    break;
                case 1:
                    e.width = 30;
                    e.height = 48;
                    e.x = x;
                    e.y = y - 39;
                    break;
                case 2:
                    e.width = 40;
                    e.height = 28;
                    e.x = x;
                    // Type 2 floats 47 higher plus a random offset.
                    e.y = y - 40 - 7 - Utils.random(0, 48);
                    break;
                case 3:
                    e.width = 22;
                    e.height = 26;
                    e.x = x;
                    // Type 3 takes heights spaced 32 apart, the random value shifted left by 5.
                    e.y = y - 39 - 4 - (Utils.random(0, 3) << 5);
                    break;
            }
            break;
        }
    }

    static void init() {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i] == null) {
                pool[i] = new Enemy();
            }
        }
        for (int i = 0; i < images.length; i++) {
            // Images are loaded from group 5 under the type index as text.
            images[i] = GameCanvas.loadImage(5, "" + i);
        }
    }

    // advance animation frame
    final void advanceFrame() {
        // frameIndex runs from 0 to the count inclusive, then wraps; type 1, with 8 entries,
        // cycles 0 to 7.
        if (frameIndex < getFrameCount()) {
            frameIndex++;
        } else {
            frameIndex = 0; // loop
        }
    }

    public final int getFrameCount() {
        // Row is stateIndex(state) + fallTimer; each type has only row 0, so only a sum of 0 is in
        // range.
        return frameSeq[setIndex][stateIndex(state) + fallTimer].length - 1;
    }

    final int stateIndex(int s) {
        switch (s) {
            case 0: return 0;
            case 1: return 1;
            default: return -1;
        }
    }

    final short frameAt(int i) {
        return frameSeq[setIndex][i][frameIndex];
    }

    final short[] getPath(int idx) {
        return paths[setIndex][idx - 1];
    }

    final short[] getSourceRect(int frame) {
        // Frame numbers are 1-based and the sign is dropped: frame -2 reads shorts 4 to 7.
        int idx = Math.abs(frame) - 1;
        short[] r = new short[4];
        for (int i = 0; i < r.length; i++) {
            r[i] = rects[setIndex][(idx << 2) + i];
        }
        return r;
    }

    final Image getImage() {
        return images[setIndex];
    }
}
