/*
 * Player state machine with states 0 to 6; stateIndex maps each state to its animation row. update
 * drives it each frame with gravity, platform landing, movement, animation, bonus timers, the
 * fall-out check and vertical camera tracking; handleKey drives jumps, energy-fed hovering and
 * coin-paid shots. The static fields accel, immuneTimer and fireHeld are shared with Enemy
 * collisions and update. setState resets the animation and picks nextState, which advanceFrame
 * switches to once the two differ. reset must run before the first update.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// player character
public final class Player extends Sprite {
    /**
     * One image set only, so setIndex must be 0 for every lookup here.
     */
    private static Image[] images = new Image[1];
    private static short[][] rects = new short[1][];

    static {
        // Source rectangles in the sheet, four shorts per frame number: frame n reads shorts 4(n -
        // 1) to 4(n - 1) + 3.
        rects[0] = new short[] {
            0, 0, 39, 77, 39, 0, 40, 77, 79, 0, 44, 78, 123, 0, 44, 78,
            167, 0, 52, 69, 219, 0, 40, 65, 259, 0, 31, 64, 290, 0, 46, 66, 
            336, 0, 11, 132, 235, 65, 44, 39, 279, 66, 40, 71, 319, 66, 27, 66, 
            192, 69, 43, 52, 0, 77, 42, 65, 42, 78, 42, 66, 84, 78, 56, 51, 
            140, 78, 52, 54, 235, 104, 28, 67, 263, 104, 14, 24, 192, 121, 41, 54, 
            85, 132, 58, 24, 143, 132, 43, 37, 319, 132, 28, 47, 263, 137, 25, 35, 
            289, 137, 30, 33, 0, 142, 41, 42, 41, 144, 44, 44, 85, 156, 33, 30, 
            118, 156, 25, 35, 151, 169, 21, 23, 233, 171, 16, 12, 249, 172, 36, 45, 
            285, 172, 22, 31, 172, 175, 30, 33, 202, 175, 11, 10, 213, 176, 14, 18, 
            227, 183, 16, 21, 0, 184, 33, 30, 58, 188, 19, 17, 110, 191, 25, 19, 
            135, 192, 20, 17
        };
    }

    private static short[][][] paths = new short[1][][];

    static {
        // Rows read by getPath at idx - 1, each made of groups of four shorts.
        paths[0] = new short[][] {
            {
                1, 13, -21, -69, 1, 41, 8, -17
            },
            {
                1, 12, -14, -66
            },
            {
                1, 7, -7, -68, 1, 24, -30, -30
            },
            {
                1, 11, -15, -70, 1, 31, -31, -34
            },
            {
                1, 18, -9, -68
            },
            {
                1, 23, -11, -68, 1, 29, -35, -30, 1, 36, 4, -21
            },
            {
                1, 32, -12, -45
            },
            {
                1, 17, -16, -75, 1, 33, -18, -21
            },
            {
                1, 10, 3, -39, 1, 39, -16, -32
            },
            {
                1, 22, -12, -37, 1, 21, -50, -61
            },
            {
                1, 26, -16, -41
            },
            {
                1, 5, -32, -69
            },
            {
                1, 15, -33, -66
            },
            {
                1, 14, -28, -66, 1, 37, -44, -13
            },
            {
                1, 16, -32, -65, 1, 40, 0, -14
            },
            {
                1, 8, -28, -66
            },
            {
                1, 6, -18, -66, 1, 19, -31, -16
            },
            {
                1, 27, -30, -67, 1, 30, -2, -23
            },
            {
                1, 34, -13, -33
            },
            {
                1, 38, -15, -30
            },
            {
                1, 25, -20, -33
            },
            {
                1, 28, -19, -30
            },
            {
                1, 20, -25, -54
            },
            {
                1, 4, -22, -78
            },
            {
                1, 1, -23, -78
            },
            {
                1, 3, -21, -78
            },
            {
                1, 2, -20, -76
            }
        };
    }

    private static byte[][][] frameSeq = new byte[1][][];

    static {
        // Rows follow state order 0 to 6 through stateIndex; states 5 and 6 repeat a single frame.
        frameSeq[0] = new byte[][] {
            {
                1, 2, 3, 4, 5, 6
            },
            {
                12, 13, 14, 15, 16, 17
            },
            {
                7, 8
            },
            {
                19, 20, 21, 22
            },
            {
                24, 25, 26, 27
            },
            {
                23, 23, 23, 23
            },
            {
                18, 18, 18, 18
            }
        };
    }

    /**
     * Start: position (44, 30), running right at 6, gravity 2, state 0.
     */
    final void reset() {
        setState((byte) 0);
        x = 44;
        y = 30;
        velX = 6;
        velY = 0;
        accel = 2;
        jumpCount = 0;
        fallDelay = 1;
        fallTimer = 1;
        width = 40;
        height = 72;
    }

    
    // state machine
    final void setState(byte state) {
        byte prev = this.state;
        this.state = state;
        // Each state change restarts the animation at frame 0 and reloads fallTimer from
        // fallDelay.
        fallTimer = fallDelay;
        // States 1 to 5 set nextState to themselves so they persist; state 0 keeps the 0 set here.
        nextState = 0;
        frameIndex = 0;

        switch (this.state) {
            case 0:
                break;
            case 1:
                nextState = 1;
                break;
            case 2: // single jump
                // A jump out of stagger keeps its current vertical speed; the freeze bonus
                // launches harder, -28 instead of -20.
                if (prev != 6) { // not stagger
                    if (Bonus.freezeActive) {
                        velY = -28;
                    } else {
                        velY = -20;
                    }
                }
                nextState = 2;
                break;
            case 3: // double jump
                if (prev != 6) { // not stagger
                    if (Bonus.freezeActive) {
                        velY = -20;
                    } else {
                        velY = -14;
                    }
                }
                nextState = 3;
                break;
            case 4:
                nextState = 4;
                break;
            case 5:
                velX = 0;
                nextState = 5;
                fireHeld = false;
                break;
            case 6: // stagger
                // Stagger returns to the interrupted state once advanceFrame allows it.
                nextState = prev;
                fireHeld = false;
                break;
        }
    }

    /**
     * True only while the hover key is held with energy left; update then reverses gravity.
     */
    private static boolean fireHeld;

    // animation progression
    final void advanceFrame() {
        if (frameIndex < getFrameCount()) {
            frameIndex++;
        } else if (state == 2) { // single jump
            // State 2 holds its last frame: its two-frame row stays at index 1.
            frameIndex = getFrameCount(); // hold last frame
        } else {
            frameIndex = 0; // loop
        }

        // With the cases above, state and nextState differ only in stagger (entered from another
        // state), which leaves once immuneTimer reaches zero.
        if (state != nextState) {
            if (state == 6 && immuneTimer != 0) { // stagger immunity
                return;
            }
            setState(nextState);
        }
    }

    // current collision rectangle
    final int[] getRect() {
        // Uses next-frame y (y + velY); update calls it after adding accel but before moving, so a
        // landing is caught before the player passes through.
        int cy = y + velY;
        int[] r = new int[4];
        r[0] = x - (width >> 1); // x
        r[1] = cy - height;       // y
        r[2] = width;
        r[3] = height;
        return r;
    }

    
    // static resources; only the first image set is loaded
    static void loadImages(int id) {
        // id is ignored; the sheet loads once from group 3 and stays cached.
        if (images[0] == null) {
            images[0] = GameCanvas.loadImage(3, "0");
        }
    }

    // 1 once the fall timer has reached zero
    final int isLanded() {
        if (fallTimer == 0) {
            return 1;
        }
        return 0;
    }

    public final int getFrameCount() {
        // Length minus one is the last valid frameIndex for the current state's row.
        return frameSeq[setIndex][stateIndex(state)].length - 1;
    }

    // map state byte to animation index
    final int stateIndex(int s) {
        switch (s) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2; // jump
            case 3: return 3; // double jump
            case 4: return 4;
            case 5: return 5;
            case 6: return 6; // stagger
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

    // state variables
    static int accel;
    private static int jumpCount;
    static int immuneTimer;

    // input processing
    final void handleKey(int keyCode, int pressCode) {
        // Input is ignored during immunity, stagger and state 5.
        if (immuneTimer != 0 || state == 6 || state == 5) { // immune
            return;
        }

        // button state cleared
        fireHeld = false;

        // jump key pressed
        if (keyCode == 5 && (GameCanvas.lastKey == Canvas.KEY_NUM5 || GameCanvas.lastKey == -5)) {
            // ground - single jump
            if (velY == 0 && (state == 0 || state == 1)) {
                // First jump only at rest (velY 0) in state 0 or 1.
                setState((byte) 2);
                jumpCount = 1;
                return;
            }

            // airborne first jump - double jump
            if (jumpCount == 1 || (velY != 0 && (state == 0 || state == 1))) {
                // Second jump after the first, or when falling off a ledge in state 0 or 1.
                setState((byte) 3);
                jumpCount = 2;
                return;
            }

            // airborne second jump - third press
            if (jumpCount == 2) {
                // A third press enters hover state 4 and caps downward speed at 10.
                setState((byte) 4);
                if (velY >= 10) {
                    velY = 10;
                }
            }
        }

        // jump key held in state 4 - consumes energy
        if (pressCode == 5 && (GameCanvas.lastKey == Canvas.KEY_NUM5 || GameCanvas.lastKey == -5) && state == 4) {
            // Each held frame in state 4 costs one unit of energy; at zero fireHeld stays
            // false, so gravity returns.
            GameCanvas.energy--;

            if (GameCanvas.energy <= 0) { // depleted
                GameCanvas.energy = 0;
                return;
            }

            fireHeld = true; // held
        }

        // fire - costs one coin
        if (keyCode == 7 && GameCanvas.coins > 0) {
            // A coin is spent only when Bullet.fire will find a free slot.
            boolean slotFound = false;
            for (int i = 0; i < Bullet.pool.length; i++) {
                if (!Bullet.pool[i].active) {
                    slotFound = true;
                    break;
                }
            }
            if (slotFound) {
                GameCanvas.coins--; // consume coin
                Bullet.fire();
            }
        }
    }

    // per-frame physics update
    final void update() {
        // stagger immunity countdown
        if (immuneTimer > 0) {
            // immuneTimer counts frames; Enemy sets it to 12.
            immuneTimer--;
        }

        // gravity
        velY += accel;
        // Downward speed is capped at 50 per frame.
        if (velY >= 50) { // terminal velocity
            velY = 50;
        }

        // platform collision
        boolean landed = false;
        for (int i = 0; i < Camera.platforms.length; i++) {
            // No landing in state 5 or while moving up or level.
            if (!Camera.platforms[i].solid || state == 5 || velY <= 0) {
                continue;
            }

            // Skips platforms whose top is above where the player was last frame. A platform's top
            // is its bottom line minus its height.
            if (y - velY > (Camera.platforms[i].y - Camera.platforms[i].height)) {
                continue;
            }

            int[] pr = getRect();
            int[] cr = Camera.platforms[i].getBounds();
            if (pr[0] <= cr[0] + cr[2] &&
                pr[0] + pr[2] >= cr[0] &&
                pr[1] <= cr[1] + cr[3] &&
                pr[1] + pr[3] >= cr[1]) {
                // Feet snap to the platform top. Slow bonus lands in state 1, otherwise state 0,
                // but not during immunity.
                y = Camera.platforms[i].y - Camera.platforms[i].height;
                landed = true;

                // transition to landing state
                if (Bonus.slowActive) {
                    if (state != 1 && immuneTimer == 0) {
                        setState((byte) 1);
                    }
                } else if (state != 0 && immuneTimer == 0) {
                    setState((byte) 0);
                }

                jumpCount = 0;
                // On the next frame velY stays 0, platforms are skipped and accel returns to 2, so
                // the frame after re-lands at velY 2; resting alternates between these two frames.
                accel = 0;
                velY = 0;
                break;
            }
        }

        if (!landed) {
            // reverse gravity while the jump key is held
            if (!fireHeld) {
                accel = 2;
            } else {
                // Hover: accel -2 lifts until velY reaches -8, then accel 0 holds that speed.
                accel = -2;
                if (velY <= -8) {
                    accel = 0; // cap upward speed
                }
            }
        }

        // position integration
        x += velX;
        y += velY;

        // animation update
        advanceFrame();

        // bonus timer management
        if (Bonus.slowActive) {
            // Bonus timers tick once per update; the end of slow restores run speed 6.
            if (--Bonus.slowTimer <= 0) {
                Bonus.slowActive = false;
                velX = 6;
            }
        }
        if (Bonus.freezeActive) {
            if (--Bonus.freezeTimer <= 0) {
                Bonus.freezeActive = false;
            }
        }

        // fell off screen
        if (y > 208 + height + velY) {
            // Once below the 208-pixel screen by more than height plus speed, movement stops and
            // main state 15 is entered.
            velX = 0;
            GameCanvas.changeMainState((byte) 15);
        }

        // vertical camera tracking
        // The camera follows upward only when the player goes above y 105.
        if (y < 105) {
            // e.g. y 80 gives offsetY -25.
            Camera.offsetY = y - 105;
        } else {
            Camera.offsetY = 0;
        }
    }

    final void render(Graphics g) {
        // Clip to the full 176x208 screen before drawing.
        g.setClip(0, 0, 176, 208);
        drawSprite(g);
    }
}
