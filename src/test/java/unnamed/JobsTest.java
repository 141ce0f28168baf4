/*
 * Plays each job of the game end to end on the emulated phone: Phone starts the MIDlet, sends key
 * codes into its canvas and reads the loop's fields back by reflection. Every test shares one
 * running MIDlet and one GameCanvas, so name order (job01 to job16) fixes the run order. Each test
 * first brings the game to a known screen through menu(), choose() or newGame(). When a test makes
 * the MIDlet quit, the next start() launches it again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import running.MyMIDlet;

/** One test a job of the game, each played through the MIDlet and its loop with keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Key codes as the canvas receives them; 53 and 48 in the tests are the codes of the number
     * keys 5 and 0.
     */
    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    // a new game from the main menu, the player on the ground
    private static GameCanvas newGame() {
        // Entry 0 of the main menu; the test then waits up to ten seconds for state 8.
        choose(0);
        waitFor("mainState", 8);
        // 169 is groundY 208 less the ground height of 39, so the player stands on the ground top;
        // the loop gives up after 100 frames.
        for (int i = 0; i < 100 && GameCanvas.player.y != 169; i++) {
            frames(1);
        }
        return MyMIDlet.instance.canvas;
    }

    private static Enemy standingEnemyAhead(int distance) {
        // Slot 0 is cleared before each spawn, and the loop repeats while slot 0's setIndex is
        // above 1.
        do {
            Enemy.pool[0].active = false;
            Enemy.spawn(GameCanvas.player.x + distance, Camera.groundY);
        } while (Enemy.pool[0].setIndex > 1);
        return Enemy.pool[0];
    }

    @Test
    public void job01SplashThenMenu() {
        start();
        assertEquals(0, state());
        press(FIRE);
        waitFor("mainState", 3);
        assertEquals(3, state());
        // Under 40 frames shows that the key ended the splash and the 40-frame timeout did not.
        assertTrue("a key skips the splash", ((Integer) get("frameCounter")).intValue() < 40);
    }

    @Test
    public void job02MenuStepsAndWraps() {
        menu();
        int first = ((Integer) get("menuIndex")).intValue();
        press(LEFT);
        // Six entries wrap: from entry 0, LEFT gives 5, and two RIGHTs then give 1.
        assertEquals((first + 5) % 6, get("menuIndex"));
        press(RIGHT);
        press(RIGHT);
        assertEquals((first + 1) % 6, get("menuIndex"));
    }

    @Test
    public void job03NewGameLoadsAndStarts() {
        newGame();
        assertEquals(8, state());
        assertTrue(((Integer) get("loadingProgress")).intValue() > 176);
        assertNotNull(GameCanvas.player.getImage());
        // The run starts with 10 coins.
        assertEquals(10, GameCanvas.coins);
        assertTrue(Camera.offset > 0);
    }

    @Test
    public void job04RunJumpDoubleJumpGlide() {
        GameCanvas canvas = newGame();
        int x = GameCanvas.player.x;
        // press holds the key for two frames, so the first press gives a jump (state 2) and the
        // second a double jump (state 3).
        press(53);
        assertTrue(GameCanvas.player.x > x);
        assertEquals(2, GameCanvas.player.state);
        press(53);
        assertEquals(3, GameCanvas.player.state);
        int energy = GameCanvas.energy;
        // Held for five frames, the key turns the double jump into a glide (state 4) that draws at
        // least 4 from energy; releasing it afterwards leaves no key down for later tests.
        canvas.keyPressed(53);
        frames(5);
        assertEquals(4, GameCanvas.player.state);
        assertTrue(GameCanvas.energy <= energy - 4);
        canvas.keyReleased(53);
    }

    @Test
    public void job05ViewFollowsAndGapEndsRun() {
        GameCanvas canvas = newGame();
        // After hideNotify a few frames bring the pause, which freezes the world while the test
        // checks or sets things up; the right soft key lets the run go on.
        canvas.hideNotify();
        frames(2);
        // The view keeps the player 44 pixels from its left edge.
        assertEquals(GameCanvas.player.x - 44, Camera.offset);
        press(RIGHT_SOFT);
        waitFor("mainState", 15);
        assertEquals(15, state());
        // With no input the run ends in a gap, leaving the player below the ground line.
        assertTrue(GameCanvas.player.y > Camera.groundY);
    }

    @Test
    public void job06EnemyContactStaggers() {
        GameCanvas canvas = newGame();
        canvas.hideNotify();
        frames(2);
        standingEnemyAhead(40);
        press(RIGHT_SOFT);
        for (int i = 0; i < 20 && GameCanvas.player.state != 6; i++) {
            frames(1);
        }
        assertEquals(6, GameCanvas.player.state);
        // A full gauge of 68 less 40 for one contact.
        assertEquals(68 - 40, GameCanvas.energy);
    }

    @Test
    public void job07CoinTaken() {
        GameCanvas canvas = newGame();
        canvas.hideNotify();
        frames(2);
        RulesTest.bonus(Bonus.BONUS_COIN, GameCanvas.player.x + 30, 160);
        press(RIGHT_SOFT);
        // The coin lies 30 ahead at height 160, in the running player's path.
        frames(5);
        assertEquals(11, GameCanvas.coins);
    }

    @Test
    public void job08ShootingHitsEnemyAhead() {
        GameCanvas canvas = newGame();
        canvas.hideNotify();
        frames(2);
        Enemy enemy = standingEnemyAhead(80);
        press(RIGHT_SOFT);
        press(48);
        frames(3);
        assertFalse(enemy.active);
        // Key 0 fires a pencil at the enemy 80 ahead and spends one of the 10 coins.
        assertEquals(9, GameCanvas.coins);
    }

    @Test
    public void job09ResultsTableAndRestart() {
        newGame();
        waitFor("mainState", 15);
        frames(1);
        int score = ((Integer) get("score")).intValue();
        assertTrue(score > 0);
        boolean inTable = false;
        for (int i = 0; i < 5; i++) {
            // The score must appear somewhere in the top-five table.
            inTable |= GameCanvas.topScores[i] == score;
        }
        assertTrue(inTable);
        int[] table = GameCanvas.topScores.clone();
        press(RIGHT_SOFT);
        assertEquals(11, state());
        assertEquals(3, ((Byte) get("subState")).intValue());
        press(RIGHT_SOFT);
        assertEquals(15, state());
        // Declining to leave from the results screen must not add the score again.
        assertArrayEquals("declining to leave enters the score no second time", table, GameCanvas.topScores);
        press(LEFT_SOFT);
        assertEquals(8, state());
        // A restart lays the ground from 0, so the view starts near it again.
        assertTrue(Camera.offset < 30);
    }

    @Test
    public void job10InGameMenu() {
        newGame();
        press(LEFT_SOFT);
        assertEquals(11, state());
        // Down, down, up moves the in-game menu to index 1.
        press(DOWN);
        press(DOWN);
        press(UP);
        assertEquals(1, get("dialogIndex"));
        press(FIRE);
        assertEquals(2, ((Byte) get("subState")).intValue());
        press(RIGHT_SOFT);
        press(UP);
        press(FIRE);
        assertEquals(8, state());
        press(LEFT_SOFT);
        press(UP);
        press(FIRE);
        assertEquals(3, ((Byte) get("subState")).intValue());
        press(LEFT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job11HelpPages() {
        choose(3);
        assertEquals(5, state());
        assertTrue(((Integer) get("maxPage")).intValue() > 0);
        press(RIGHT);
        assertEquals(1, get("page"));
        press(LEFT);
        assertEquals(0, get("page"));
        press(RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job12HighScores() {
        choose(2);
        assertEquals(14, state());
        press(RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job13Credits() {
        choose(4);
        assertEquals(6, state());
        press(RIGHT_SOFT);
        assertEquals(3, state());
    }

    @Test
    public void job14ForumOpensAndQuits() {
        choose(1);
        assertEquals(18, state());
        press(RIGHT_SOFT);
        assertEquals(3, state());
        // Cleared so that the assertion below sees only the request made by this press.
        requested = null;
        choose(1);
        MyMIDlet.instance.canvas.hideNotify();
        // The pause from hideNotify comes first, so the screen's image has to survive it.
        press(FIRE);
        assertEquals(18, state());
        assertNotNull("the screen's image outlasts a pause", get("moreImage"));
        press(FIRE);
        assertEquals("http://forum.example/index.php?showforum=5", requested);
        assertTrue(quits());
    }

    @Test
    public void job15ExitAsksThenMoreGames() {
        choose(5);
        assertEquals(7, state());
        press(RIGHT_SOFT);
        assertEquals(3, state());
        choose(5);
        press(FIRE);
        // The first FIRE only asks; the second opens the forum and quits.
        assertTrue((Boolean) get("exitConfirm"));
        requested = null;
        press(FIRE);
        assertEquals("http://forum.example/index.php?showforum=5", requested);
        assertTrue(quits());
    }

    @Test
    public void job16PauseAndResume() {
        GameCanvas canvas = newGame();
        canvas.hideNotify();
        frames(1);
        int x = GameCanvas.player.x;
        frames(3);
        assertEquals(9, state());
        // While paused the player does not move; FIRE resumes the run.
        assertEquals(x, GameCanvas.player.x);
        press(FIRE);
        assertEquals(8, state());
        assertTrue(GameCanvas.player.x > x);
    }
}
