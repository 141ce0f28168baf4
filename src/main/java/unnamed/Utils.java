package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Random numbers, drawing of image frames, text wrapping, menu stepping and sounds.
 */
public final class Utils {
    // nothing sets it, so the full loading screen and game always run
    static boolean simpleMode;

    private static Random random = new Random();
    private static Hashtable sounds = new Hashtable();

    // loading screen: sets up the game's art and pools, then a fresh run
    void load() {
        GameCanvas.initGame();
        GameCanvas.resetGame();
    }

    // min to max, both included
    static int random(int min, int max) {
        // The bound is max - min + 1 values, so random(0, 1) gives 0 or 1; with max below min,
        // nextInt throws.
        return min + random.nextInt(max - min + 1);
    }

    // draws the rectangle (sx, sy, w, h) of image with its top-left at (x, y); the clip is kept
    static void drawFrame(Graphics g, int sx, int sy, int w, int h, int x, int y, Image image) {
        // Transform 0 draws the region unturned.
        g.drawRegion(image, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // breaks text at spaces into lines no wider than width, and at each newline character
    static String[] wrap(String text, Font font, int width, char newline) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // The <= lets a last empty word through, so empty text gives one empty line and text
        // ending in a newline ends with an empty line.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != newline) {
                end++;
            }
            String word = text.substring(start, end);
            // A word wider than width stands alone on its line, over the width.
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            // A newline closes the line however short it is; the end of the text closes the last
            // one.
            if (end == text.length() || text.charAt(end) == newline) {
                lines.addElement(line);
                line = "";
            }
            // This skips the space or newline that stopped the word; two spaces in a row give an
            // empty word, so runs of spaces are kept.
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // one step down within min..max, wrapping to max
    static int prev(int min, int max, int value) {
        // Anything at or below min, not only min itself, goes to max.
        return value <= min ? max : value - 1;
    }

    // one step up within min..max, wrapping to min
    static int next(int min, int max, int value) {
        // Anything at or above max, not only max itself, goes to min.
        return value >= max ? min : value + 1;
    }

    static void playSound(String name) {
        // One player per name: an earlier one under the same name is closed first, so a sound
        // restarts rather than overlapping.
        stopSound(name);
        try {
            javax.microedition.media.Player player = Manager.createPlayer(
                    Utils.class.getResourceAsStream("/res/" + name + ".wav"), "audio/x-wav");
            sounds.put(name, player);
            player.start();
        } catch (Exception e) {
            // A sound that fails to load or start is only printed; the game goes on without it.
            System.out.println("playSound er name = " + name + " ex = " + e);
        }
    }

    static void stopSound(String name) {
        try {
            javax.microedition.media.Player player = (javax.microedition.media.Player) sounds.remove(name);
            if (player != null) {
                player.close();
            }
        } catch (Exception e) {
            System.out.println("stopSound er name = " + name + " ex = " + e);
        }
    }
}
