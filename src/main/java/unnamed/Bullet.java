/*
 * Three pooled projectiles. fire takes the first free slot, places it at the player's front and
 * aims it at the first active enemy within a window ahead. It finds the direction by matching the
 * squared cosine of the offset against a 40-step cosine table; with no target it flies straight
 * right. updateAll moves each live bullet, retires it once off screen and, on rectangle overlap,
 * deactivates it and kills the enemy hit. drawAll draws live bullets through Camera. init must run
 * before fire, updateAll or drawAll, since they dereference every slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet {
    boolean active;
    private int posX, posY;
    private int width, height;
    private int velX, velY;
    private int angle; // direction index into cosTable

    private static Image image;
    /**
     * Three reusable slots; init fills any null entry, and the loops here read every slot without
     * a null check.
     */
    static Bullet[] pool = new Bullet[3];

    // 40-entry cosine table scaled by 64
    private static byte[] cosTable = new byte[] {
         64, 63, 61, 57, 52, 45, 37, 29, 20, 10,
         0, -10, -20, -29, -37, -45, -52, -57, -61, -63,
         -64, -63, -61, -57, -52, -45, -37, -29, -20, -10,
         0, 10, 20, 29, 37, 45, 52, 57, 61, 63
    };

    static void init() {
        image = GameCanvas.loadImage(0, "bulletImg");
        for (int i = 0; i < pool.length; i++) {
            if (pool[i] == null) {
                pool[i] = new Bullet();
            }
        }
    }

    // shoot - find inactive slot, spawn at player, aim at the first active enemy ahead in range
    static void fire() {
        // Only the first inactive slot is used: the loop ends by return after aiming or by break
        // after the flat default.
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].active) {
                continue;
            }

            Bullet b = pool[i];
            b.active = true;
            b.width = 30;
            b.height = 10;
            b.posX = GameCanvas.player.x + GameCanvas.player.width / 2;
            b.posY = GameCanvas.player.y - GameCanvas.player.height / 2 + 6;

            // look for an enemy ahead
            for (int e = 0; e < Enemy.pool.length; e++) {
                // Targets must lie strictly between the bullet start and player x + 132 - player
                // width; with width 40 that is up to player x + 92.
                if (Enemy.pool[e].active &&
                    Enemy.pool[e].x > b.posX &&
                    Enemy.pool[e].x < GameCanvas.player.x + 132 - GameCanvas.player.width) {
                    int dx = Enemy.pool[e].x - b.posX;
                    // y is an enemy's bottom edge (getRect puts its top at y - height), so dy aims
                    // at its vertical middle.
                    int dy = Enemy.pool[e].y - Enemy.pool[e].height / 2 - b.posY;

                    int angle = 0;
                    if (dx == 0 && dy == 0) {
                        angle = 0;
                    } else if (dx == 0) {
                        // With velY read at index + 10, index 10 gives velY from -64, straight up;
                        // 30 gives +64, down, since screen y grows downward.
                        angle = dy < 0 ? 10 : 30;
                    } else if (dy == 0) {
                        // Index 20 has cosine -64 (left) and index 0 has +64 (right).
                        angle = dx < 0 ? 20 : 0;
                    } else {
                        int adx = Math.abs(dx);
                        int ady = Math.abs(dy);
                        if (adx != ady) {
                            // angular scan to find closest matching slope
                            int lo, hi;
                            // Each sign pair and steep-or-shallow test narrows the search to a
                            // 5-step arc of the 40-step circle, e.g. dx > 0, dy < 0, |dx| > |dy|
                            // is shallow up-right, indices 0 to 5.
                            if (dx > 0) {
                                if (dy > 0) {
                                    if (adx > ady) { lo = 35; hi = 40; }
                                    else { lo = 30; hi = 35; }
                                } else {
                                    if (adx > ady) { lo = 0; hi = 5; }
                                    else { lo = 5; hi = 10; }
                                }
                            } else {
                                if (dy > 0) {
                                    if (adx > ady) { lo = 20; hi = 25; }
                                    else { lo = 25; hi = 30; }
                                } else {
                                    if (adx > ady) { lo = 15; hi = 20; }
                                    else { lo = 10; hi = 15; }
                                }
                            }

                            // Squared cosine scaled by 4096, the same scale as a squared table
                            // entry (64 squared); e.g. dx 30, dy -10 gives 900 * 4096 / 1000 =
                            // 3686.
                            long cosSq = (dx * dx << 12) / (dx * dx + dy * dy);
                            long prevSq = cosTable[lo] * cosTable[lo];
                            long currSq;
                            int notWrapped = 1;
                            int j = lo + 1;

                            do {
                                if (j >= 40) {
                                    j -= 40;
                                    notWrapped = 0;
                                }
                                currSq = cosTable[j] * cosTable[j];
                                // Stops at an exact match or at the first entry past the target,
                                // where both differences share a sign. For 3686: index 1 (3969)
                                // and 2 (3721) go on, index 3 (3249) stops.
                                if (cosSq == currSq || (currSq - cosSq) * (cosSq - prevSq) > 0L) {
                                    break;
                                }
                                j++;
                                prevSq = currSq;
                            } while (j <= hi && notWrapped != 0);

                            // Steps back when the previous entry is nearer: 3721 is 35 away
                            // against 437, so the example settles on index 2.
                            if (Math.abs(currSq - cosSq) > Math.abs(prevSq - cosSq)) {
                                j--;
                            }
                            // Only hit when a wrap set j to 0 and the step back made it -1; it
                            // maps to 39.
                            if (j < 0) {
                                j += 40;
                            }
                            angle = j;
                        } else {
                            // Exact diagonals take the octant boundary: 35 down-right, 5 up-right,
                            // 25 down-left, 15 up-left.
                            angle = dx > 0 ? (dy > 0 ? 35 : 5) : (dy > 0 ? 25 : 15);
                        }
                    }

                    b.angle = angle;
                    // Speed 24 split by the table, whose scale 64 is removed by >> 6; the y part
                    // reads a quarter turn on. Index 2 gives velX 24 * 61 >> 6 = 22 and velY 24 *
                    // -20 >> 6 = -8.
                    b.velX = 24 * cosTable[b.angle] >> 6;
                    b.velY = 24 * cosTable[(b.angle + 10) % 40] >> 6;
                    return;
                }
            }

            // No target: flat shot right at speed 24.
            b.velX = 24;
            b.velY = 0;
            break;
        }
    }

    // update all active bullets - movement, boundary check, enemy hit detection
    static void updateAll() {
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].active) {
                continue;
            }

            Bullet b = pool[i];
            b.posX += b.velX;
            b.posY += b.velY;

            int scrX = Camera.screenX(b.posX);
            // Bullets leave once fully past the right or the left screen edge; one slower than the
            // view, such as one aimed straight down, drifts out on the left.
            if (scrX > 176 + b.width / 2 || scrX < -b.width / 2) {
                b.active = false;
            }

            // The hit test also runs for a bullet just retired above, and it does not stop after a
            // hit, so one bullet can kill several overlapping enemies in a frame.
            for (int j = 0; j < Enemy.pool.length; j++) {
                if (!Enemy.pool[j].active) {
                    continue;
                }

                Enemy e = Enemy.pool[j];
                int[] bRect = new int[4];
                // Same bottom-centre anchoring as Enemy.getRect: x is the middle, y the bottom
                // edge.
                bRect[0] = b.posX - (b.width >> 1);
                bRect[1] = b.posY - b.height;
                bRect[2] = b.width;
                bRect[3] = b.height;
                int[] eRect = e.getRect();
                // Edges are inclusive, so rectangles that only touch count as a hit.
                if (bRect[0] <= eRect[0] + eRect[2] &&
                    bRect[0] + bRect[2] >= eRect[0] &&
                    bRect[1] <= eRect[1] + eRect[3] &&
                    bRect[1] + bRect[3] >= eRect[1]) {
                    b.active = false;
                    e.kill();
                }
            }
        }
    }

    // draw all active bullets
    static void drawAll(Graphics g) {
        for (int i = 0; i < pool.length; i++) {
            if (!pool[i].active) {
                continue;
            }

            Bullet b = pool[i];
            g.setClip(0, 0, 176, 208);
            // HCENTER | BOTTOM matches the bottom-centre position used for collisions.
            g.drawImage(image, Camera.screenX(b.posX), Camera.screenY(b.posY), Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

}
