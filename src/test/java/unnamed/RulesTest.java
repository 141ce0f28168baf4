/*
 * Checks the rules under the jobs by calling the game's methods directly, as the loop calls them,
 * on the emulated device with no MIDlet loop running. initGame runs once per class, and every test
 * starts from a fresh run with the player standing on the ground. Private methods and fields are
 * reached through Phone's reflection helpers. The bonus, enemy and bullet tests use slot 0 of each
 * pool and set it up by hand.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on, called as the game loop calls them. */
public class RulesTest {
    private static Player player;

    @BeforeClass
    public static void device() {
        // Phone.device sets up the emulated device, which the game's images and fonts need.
        Phone.device();
        GameCanvas.initGame();
        player = GameCanvas.player;
    }

    @Before
    public void freshRunOnTheGround() {
        GameCanvas.resetGame();
        // lastKey stays 53 for the whole test; the splash test depends on it, because handleInput
        // reacts to any key other than 0.
        GameCanvas.lastKey = 53;
        // Stops once y plus velY is 169 (groundY 208 less 39), as it is for a player standing on
        // the ground top with velY 0; the loop gives up after 40 updates.
        for (int i = 0; i < 40 && player.velY + player.y != 169; i++) {
            player.update();
        }
    }

    static Bonus bonus(int type, int x, int y) {
        Bonus b = Bonus.sprites[0];
        // Sets up slot 0 through the private configure(type, x, y), just as the game places a
        // bonus.
        Phone.call(Bonus.class, b, "configure", new Class[] {int.class, int.class, int.class},
                new Object[] {Integer.valueOf(type), Integer.valueOf(x), Integer.valueOf(y)});
        return b;
    }

    private static Enemy enemy(int type, int x, int y) {
        Enemy e = Enemy.pool[0];
        e.active = true;
        e.setIndex = (byte) type;
        e.x = x;
        e.y = y;
        // 34 by 68, so the enemy's centre lies 34 above its bottom line y.
        e.width = 34;
        e.height = 68;
        return e;
    }

    private static int[] insert(int[] table, int score) {
        GameCanvas.topScores = table;
        // insertScore is private, so it is called by reflection on the table just set.
        Phone.call(GameCanvas.class, null, "insertScore", new Class[] {int.class}, new Object[] {Integer.valueOf(score)});
        return GameCanvas.topScores;
    }

    @Test
    public void topFiveStaysInOrder() {
        // 35 goes in after 40 and the rest shift down, so 10 drops off; a tie of 40 goes after the
        // existing 40; 5 is lower than every entry and changes nothing.
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, insert(new int[] {50, 40, 30, 20, 10}, 35));
        assertArrayEquals(new int[] {50, 40, 40, 30, 20}, insert(new int[] {50, 40, 30, 20, 10}, 40));
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, insert(new int[] {50, 40, 30, 20, 10}, 5));
    }

    // the pencil starts at (x + 20, y - 30) and aims at the enemy's centre, 34 above its bottom
    private static Bullet fireAt(int dx, int dy) {
        // The enemy's bottom is placed at player.y - 30 + 34 + dy, so its centre sits dx right of
        // and dy below the pencil's start.
        enemy(0, player.x + 20 + dx, player.y - 30 + 34 + dy);
        Bullet.pool[0].active = false;
        Bullet.fire();
        return Bullet.pool[0];
    }

    @Test
    public void pencilAimsAtFirstEnemyAheadInRange() {
        assertEquals(5, Phone.get(Bullet.class, fireAt(40, -40), "angle"));
        for (int i = 0; i < 3; i++) {
            // Three updates let the aimed pencil reach the enemy 40 ahead.
            Bullet.updateAll();
        }
        assertFalse("hit", Enemy.pool[0].active);
        assertEquals(3, Phone.get(Bullet.class, fireAt(40, -20), "angle"));
        assertEquals(37, Phone.get(Bullet.class, fireAt(40, 20), "angle"));
        Bullet straight = fireAt(80, -20);
        // Straight ahead at 80 pixels, the pencil travels at 24 to the right with no vertical
        // speed.
        assertEquals(24, Phone.get(Bullet.class, straight, "velX"));
        assertEquals(0, Phone.get(Bullet.class, straight, "velY"));
        Bullet down = fireAt(40, 400);
        assertEquals(0, Phone.get(Bullet.class, down, "velX"));
        for (int i = 0; i < 60; i++) {
            // Camera.update moves the view along so the pencil that missed passes behind the left
            // edge.
            Camera.update();
            Bullet.updateAll();
        }
        assertFalse("a pencil that misses leaves once past the left edge", down.active);
    }

    @Test
    public void noCoinsNoShot() {
        GameCanvas.coins = 0;
        // With 0 coins, the fire action (7) must not start a pencil.
        player.handleKey(7, 0);
        assertFalse(Bullet.pool[0].active);
    }

    @Test
    public void jumpThenDoubleJumpThenGlideOnEnergy() {
        player.handleKey(5, 0);
        assertEquals(2, player.state);
        // A jump starts at speed -20; the double jump below starts at -14.
        assertEquals(-20, player.velY);
        player.update();
        player.handleKey(5, 0);
        assertEquals(3, player.state);
        assertEquals(-14, player.velY);
        player.update();
        GameCanvas.energy = 2;
        // With the jump key still held as the second argument, the glide begins and takes 1 of the
        // 2 energy.
        player.handleKey(5, 5);
        assertEquals(4, player.state);
        assertEquals(1, GameCanvas.energy);
        player.handleKey(0, 5);
        player.handleKey(0, 5);
        // Two more held steps use up the last energy and stop at 0 rather than going below it.
        assertEquals(0, GameCanvas.energy);
    }

    @Test
    public void freezeJumpsHigher() {
        Bonus.freezeActive = true;
        player.handleKey(5, 0);
        // With freeze active a jump starts at -28 in place of -20.
        assertEquals(-28, player.velY);
    }

    @Test
    public void landsOnGroundTopAndFallsIntoGap() {
        assertEquals(Camera.groundY - 39, player.y);
        assertEquals(0, player.state);

        Camera gapStart = Camera.platforms[0], next = Camera.platforms[1];
        // Midway between piece 0's right end and piece 1's start, inside a gap of 64 to 100.
        player.x = (gapStart.x + gapStart.width + next.x) / 2;
        player.velX = 0;
        // Up to 30 falling steps; state 15 is the results screen.
        for (int i = 0; i < 30 && Phone.state() != 15; i++) {
            player.update();
        }
        assertEquals(15, Phone.state());
    }

    @Test
    public void groundPassedIsLaidAheadWithEnemies() {
        int right = Camera.platforms[3].x + Camera.platforms[3].width;
        // 400 is past piece 0's right end at 352, so the next update lays piece 0 again after the
        // furthest piece.
        Camera.offset = 400;
        Camera.update();
        Camera first = Camera.platforms[0];
        assertTrue(first.x >= right + 64 && first.x <= right + 100);
        assertTrue(first.solid);
        // The new gap must be wider than the player.
        assertTrue(first.x - Camera.platforms[3].x - Camera.platforms[3].width > player.width);

        for (int i = 0; i < 100 && !Enemy.pool[0].active; i++) {
            // Each jump of 2000 puts every piece behind the view, and each piece that is laid
            // again has an even chance of bringing an enemy.
            Camera.offset += 2000;
            Camera.update();
        }
        assertTrue(Enemy.pool[0].active);
        // The spawned enemy stands no lower than the ground top at 169.
        assertTrue(Enemy.pool[0].y <= Camera.groundY - 39);

        GameCanvas.resetGame();
        assertEquals("a restart lays fresh ground", 0, Camera.platforms[0].x);
    }

    @Test
    public void pickupsActAndGaugeCapsAt68() {
        GameCanvas.energy = 60;
        Bonus taken = bonus(Bonus.BONUS_ENERGY, player.x, 160);
        Bonus.update();
        // Energy 60 plus 5 from the pickup gives 65; the pickup disappears and flashes.
        assertEquals(65, GameCanvas.energy);
        assertFalse(taken.active);
        assertEquals(Boolean.TRUE, Phone.get(Bonus.class, taken, "flashing"));
        bonus(Bonus.BONUS_ENERGY, player.x, 160);
        Bonus.update();
        // A second pickup stops at the cap of 68 instead of reaching 70.
        assertEquals(68, GameCanvas.energy);
        GameCanvas.energy = 60;
        bonus(Bonus.BONUS_HEALTH, player.x, 160);
        Bonus.update();
        // A health pickup also fills the gauge from 60 up to 68.
        assertEquals(68, GameCanvas.energy);
        bonus(Bonus.BONUS_COIN, player.x, 160);
        Bonus.update();
        assertEquals(11, GameCanvas.coins);
        bonus(Bonus.BONUS_SLOW, player.x, 160);
        Bonus.update();
        assertTrue(Bonus.slowActive);
        // Slow sets the player's speed to 12.
        assertEquals(12, player.velX);
        bonus(Bonus.BONUS_FREEZE, player.x, 160);
        Bonus.update();
        assertTrue(Bonus.freezeActive);
    }

    @Test
    public void buriedBonusVanishesUntaken() {
        // At height 190 the coin lies inside the ground, so it disappears without flashing and the
        // count stays at 10.
        Bonus buried = bonus(Bonus.BONUS_COIN, player.x, 190);
        Bonus.update();
        assertFalse(buried.active);
        assertEquals(Boolean.FALSE, Phone.get(Bonus.class, buried, "flashing"));
        assertEquals(10, GameCanvas.coins);
    }

    @Test
    public void bonusesAppearAhead() {
        for (int i = 0; i < Camera.platforms.length; i++) {
            // No solid ground remains under the view while the test waits for a bonus.
            Camera.platforms[i].solid = false;
        }
        Camera.offset = 480;
        for (int i = 0; i < 100 && !Bonus.sprites[0].active; i++) {
            Bonus.update();
        }
        // The bonus appears 176 ahead of the view's left edge.
        assertEquals(480 + 176, Phone.get(Bonus.class, Bonus.sprites[0], "x"));
    }

    @Test
    public void enemyContact() {
        Enemy e = enemy(0, player.x, player.y);
        Enemy.checkCollisions();
        assertEquals(6, player.state);
        assertEquals(12, Player.immuneTimer);
        // A contact staggers the player (state 6), gives 12 frames of immunity and takes 40 from
        // 68, leaving 28.
        assertEquals(28, GameCanvas.energy);
        Enemy.checkCollisions();
        assertEquals("no second hit while staggered", 28, GameCanvas.energy);

        player.setState((byte) 0);
        GameCanvas.energy = 30;
        Enemy.checkCollisions();
        // From 30 the 40-point hit stops at 0.
        assertEquals(0, GameCanvas.energy);

        player.setState((byte) 0);
        Bonus.slowActive = true;
        Enemy.checkCollisions();
        // With slow active, a contact removes the enemy and does not stagger the player.
        assertFalse(e.active);
        assertEquals(0, player.state);

        Bonus.slowActive = false;
        e = enemy(3, player.x, player.y);
        Enemy.checkCollisions();
        // An enemy of type 3 sets state 5 and is removed on contact.
        assertEquals(5, player.state);
        assertFalse(e.active);

        // 40 pixels left of the view, the enemy is taken out as left behind.
        e = enemy(0, Camera.offset - 40, player.y);
        Enemy.checkCollisions();
        assertFalse("left behind", e.active);
    }

    @Test
    public void helpTextWrapsAtSpacesAndNewlines() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // '@' acts as the newline, so "eight" must start a line of its own, and width 60 forces
        // the other words onto more than two lines.
        String[] lines = Utils.wrap("one two three four five six seven@eight", font, 60, '@');
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 60);
            all.append(i > 0 ? " " : "").append(lines[i]);
        }
        assertTrue(lines.length > 2);
        assertEquals("eight", lines[lines.length - 1]);
        // Joined with spaces, the lines give back every word in order.
        assertEquals("one two three four five six seven eight", all.toString());
    }

    @Test
    public void splashLeadsOnAfter40FramesOrAKey() {
        Intro intro = new Intro();
        GameCanvas.changeMainState((byte) 0);
        for (int i = 0; i < 39; i++) {
            // 39 updates leave the splash in place; the 40th moves on to state 2.
            intro.update();
        }
        assertEquals(0, Phone.state());
        intro.update();
        assertEquals(2, Phone.state());

        GameCanvas.changeMainState((byte) 0);
        // A fresh splash leaves at once, because lastKey is still 53 from the setup.
        new Intro().handleInput();
        assertEquals(2, Phone.state());
    }
}
