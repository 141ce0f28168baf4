/*
 * Keeps a fixed pool of pickups that scroll with the camera. update spawns a free entry just past
 * the right screen edge, removes entries left behind or touching a solid platform, and applies an
 * effect when one overlaps the player. A collected entry switches from active to flashing, so
 * render draws active entries while updateFlash and renderFlash count down and draw its collect
 * animation. init must run first, since the other methods dereference every pool slot and image
 * without null checks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bonus
{
	public static final int
		BONUS_ENERGY = 0,
		BONUS_COIN = 1,
		BONUS_HEALTH = 2,
		BONUS_SLOW = 3,
		BONUS_FREEZE = 4,
		BONUS_COUNT = 5;

	
	/**
	 * Six reusable entries, so at most six pickups and flashes exist together; a slot is free once
	 * it is neither active nor flashing.
	 */
	static Bonus[] sprites = new Bonus[BONUS_COUNT + 1];


    private int type;
    private int x;
    private int y;
    private int width;
    private int height;
    boolean active;
    // first BONUS_COUNT images are the pickups, the rest their collect animations
    private static Image[] images = new Image[BONUS_COUNT << 1];
	/**
	 * Set when a freeze or slow pickup is collected; nothing in this class counts these timers
	 * down or clears the flags.
	 */
	static boolean freezeActive;    
    static int freezeTimer;    
	
	static boolean slowActive;    
    static int slowTimer;
    
	
    private boolean flashing;
    private int flashTimer;
    
    
    /**
     * The hitbox size comes from the type; a type outside 0 to 4 keeps the previous entry's width
     * and height. Clearing flashing here ends any collect animation still running in a reused
     * slot.
     */
    private void configure(int type, int x, int y)
    {
		this.active = true;
		this.flashing = false;
		this.type = type;
		this.x = x;
		this.y = y;
		
		switch (this.type)
        {
	        case BONUS_ENERGY:
	        	this.width = 17;
				this.height = 19;
				break;
				
	        case BONUS_COIN:
	        	this.width = 25;
				this.height = 34;
				break;
				
	        case BONUS_HEALTH:
	        	this.width = 26;
				this.height = 37;
				break;
				
	        case BONUS_SLOW:
	        	this.width = 17;
				this.height = 32;
				break;
	        case BONUS_FREEZE:
	        	this.width = 21;
				this.height = 30;
				break;				
        }
    }
 
    
    static void init() {

        for (int i = 0; i < Bonus.sprites.length; i++) {

            if (Bonus.sprites[i] == null) {

                Bonus.sprites[i] = new Bonus();
            }
        }
        
        for (int i = 0; i < images.length; i++) {

            if (images[i] == null) {

                // Only null slots are loaded, so calling init again does not reload images.
                images[i] = GameCanvas.loadImage(6, i + "");
            }
        }
 
    }


    static void update() {

        // random spawn just beyond the right edge of the screen
        if (Camera.offset % 48 == 0 && Utils.random(0, 2) == 0) {

            for (int i = 0; i < Bonus.sprites.length; i++) {

                if (!Bonus.sprites[i].active) {

                    // Energy is picked unless random(0, 10) returns 9 or more; otherwise a type
                    // from COIN to FREEZE is picked. Spawning at offset + 176 places it at the
                    // right edge of the 176-pixel-wide clip.
                    if (Utils.random(0, 10) < 9) {
                        // ENERGY
                        Bonus.sprites[i].configure(Bonus.BONUS_ENERGY, Camera.offset + 176, Camera.groundY - Utils.random(10, 60));
                    } else {
                        // RANDOM BONUS
                    	Bonus.sprites[i].configure(Utils.random(Bonus.BONUS_COIN, Bonus.BONUS_FREEZE), Camera.offset + 176, Camera.groundY - Utils.random(10, 60));
                    }

                    // Only the first free slot is filled, so at most one pickup spawns per frame.
                    break;
                }
            }
        }

        for (int i = 0; i < Bonus.sprites.length; i++) {

            final Bonus bonus = Bonus.sprites[i];

            // Despawn
            if (bonus.x < Camera.offset - 32) {

                bonus.active = false;
                // Also stops a collect animation once it has scrolled off to the left.
                bonus.flashing = false;
            }

            for (int j = 0; j < Camera.platforms.length; j++) {

                if (Camera.platforms[j].solid) {

                    final int[] bounds = bonus.getBounds();
                    final int[] other = Camera.platforms[j].getBounds();

                    // The inclusive comparisons count boxes that only share an edge as touching; a
                    // box at x 0, width 10 touches one starting at x 10.
                    if (bounds[0] <= other[0] + other[2] && bounds[0] + bounds[2] >= other[0]
                            && bounds[1] <= other[1] + other[3] && bounds[1] + bounds[3] >= other[1]) {

                        bonus.active = false;
                        break;
                    }
                }
            }

            // In player state 5 pickups are ignored.
            if (bonus.active && GameCanvas.player.state != 5) {

                final int[] bounds = bonus.getBounds();
                final int[] player = GameCanvas.player.getRect();

                if (bounds[0] <= player[0] + player[2] && bounds[0] + bounds[2] >= player[0]
                        && bounds[1] <= player[1] + player[3] && bounds[1] + bounds[3] >= player[1]) {

                    // Handing the entry from active to flashing starts the collect animation that
                    // updateFlash counts down from 15.
                    bonus.active = false;
                    bonus.flashing = true;
                    bonus.flashTimer = 15;

                    switch (bonus.type) {

                    case BONUS_ENERGY:
                        GameCanvas.energy += 5;
                        // Energy and health bonuses fill the same gauge, capped at 68. For example,
                        // 60 + 30 becomes 68.
                        if (GameCanvas.energy >= 68) GameCanvas.energy = 68;
                        break;

                    case BONUS_COIN:
                        GameCanvas.coins++;
                        break;

                    case BONUS_HEALTH:
                        GameCanvas.energy += 30;
                        // For example, 50 + 30 becomes 68.
                        if (GameCanvas.energy >= 68) GameCanvas.energy = 68;
                        break;

                    case BONUS_SLOW:
                    	Bonus.slowActive = true;
                    	Bonus.slowTimer = 200;
                    	// Besides starting the slow timer, the player's horizontal speed is set to
                    	// 12 at once.
                    	GameCanvas.player.velX = 12;
                        break;

                    case BONUS_FREEZE:
                        Bonus.freezeActive = true;
                        Bonus.freezeTimer = 300;
                        break;
                    }
                }
            }
        }
        
        
    }


    static void render(final Graphics graphics) {

        for (int i = 0; i < Bonus.sprites.length; i++) {

            if (Bonus.sprites[i].active) {

                final Bonus bonus = Bonus.sprites[i];

                graphics.setClip(0,0,176,208);
                // The HCENTER | BOTTOM anchor matches getBounds, which treats x as the horizontal
                // centre and y as the bottom edge.
                graphics.drawImage(images[bonus.type], Camera.screenX(bonus.x), Camera.screenY(bonus.y), Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }


    /**
     * Returns left, top, width and height. A coin at x 100, y 200 gives 88, 166, 25, 34.
     */
    private int[] getBounds() {

        return new int[] {

            this.x - (this.width >> 1),
            this.y - this.height,
            this.width,
            this.height
        };
    }
    
    
    static void updateFlash() {

        for (int i = 0; i < Bonus.sprites.length; i++) {

            if (Bonus.sprites[i].flashing) {

                // Starting from 15 the timer goes 13, 11, ..., 1, -1, so flashing ends on the
                // eighth call.
                Bonus.sprites[i].flashTimer -= 2;

                if (Bonus.sprites[i].flashTimer < 0) {

                    Bonus.sprites[i].flashing = false;
                }
            }
        }
    }
    

    static void renderFlash(final Graphics graphics) {
    	 graphics.setClip(0,0,176,208);
        for (int i = 0; i < Bonus.sprites.length; i++) {

            if (Bonus.sprites[i].flashing) {

                // The animation image holds three frames stacked vertically, and flashTimer / 5
                // selects one; a timer of 9 gives frame 1 at source y of a third of the height.
                // The frame is drawn one entry width left of x, and the 2 * flashTimer term lifts
                // it 4 pixels per update, from 24 above y at timer 13 to 48 above at timer 1.
                Utils.drawFrame(

                graphics,

                0,

                images[Bonus.sprites[i].type + Bonus.BONUS_COUNT].getHeight() / 3 * (Bonus.sprites[i].flashTimer / 5),

                images[Bonus.sprites[i].type + Bonus.BONUS_COUNT].getWidth(),

                images[Bonus.sprites[i].type + Bonus.BONUS_COUNT].getHeight() / 3,

                Camera.screenX(Bonus.sprites[i].x) - Bonus.sprites[i].width,

                Camera.screenY(Bonus.sprites[i].y) + (Bonus.sprites[i].flashTimer << 1) - 50,

                images[Bonus.sprites[i].type + Bonus.BONUS_COUNT]);
            }
        }
    }
    

}
