/*
 * Runs a small game's whole screen flow on one MIDP canvas: intro, main menu, help pages, credits,
 * high scores, a loading bar, the running game, an in-game menu, pause, results and exit prompts.
 * The static byte mainState selects the screen, and subState selects the page inside the in-game
 * menu. A thread started by the constructor makes one pass every 50 ms. Each pass latches the keys
 * that keyPressed and keyReleased stored in keyStates, handles input for the current state,
 * advances the game objects while playing, then repaints synchronously. changeMainState loads the
 * images a state draws and frees the "more" image, so most transitions go through it; a few paths
 * assign mainState directly. Setting mainState to -1 ends the loop and calls MyMIDlet.quit().
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import running.MyMIDlet;

/**
 * Every field is static, so all instances share one state, and each constructed instance starts
 * its own loop thread.
 */
public final class GameCanvas extends Canvas implements Runnable{
	
	/**
	 * Set on every paint; its height spaces the lines of the help, credits and prompt screens.
	 */
	private static Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	/**
	 * Raw code of the latest press; it becomes zero on release only if run has already consumed
	 * that press.
	 */
	static int lastKey;
	/**
	 * Slot 3 holds the key held now and slot 2 a press not yet consumed, both written by
	 * keyPressed. Each frame, run copies them into slot 0 (held) and slot 1 (pressed this frame)
	 * and clears slot 2, so a press released before the frame is still seen once.
	 */
	private static int[] keyStates = new int[4];
	/**
	 * Current screen; -1 ends the run loop.
	 */
	private static byte mainState;
	/**
	 * Page of the in-game menu, read only while mainState is 11: 0 choices, 2 help text, 3
	 * return-to-menu prompt.
	 */
	private static byte subState;
	private static Utils uiUtil = new Utils();
	static Player player = new Player();
	private static String text = "Примите участие в забеге "+"\""+"Redbull Sketcher"+"\""+" , где важно не только дойти до финиша, но и быть первым. Используйте свой ум и ловкость, чтобы избегать различные препятствия."+

	"Вы можете взять карандаш,что бы атаковать врагов,стоящих на вашем пути."+"Незабывай собирать разные бонусы."+

	"Управление:"+

	"Прыжок - 5."+

	"Что бы атаковать врагов - 0(но для этого нужно иметь при себе карандаш) ";
	private static byte linesPerPage = 6;
	/**
	 * Last page index, computed by wrapText; input keeps page within 0..maxPage.
	 */
	private static int maxPage;
	private static int page;
	/**
	 * Wrap width in pixels; drawTextPage also centres the text with it: (176 - 160) / 2 + 3 = 11.
	 */
	private static short textWidth = 160;	
	private static String[] lines;
	private static String[] credits = new String[]
	{
		"Produced by Sample Soft",
		"Mobile Entertainment Group",
		"Перевёл NightOwl",
		"Спасибо разработчикам за игру.",
		"studio",
		"@mail.example"};
		
	private static Image cornerImage;
	static Image backImage;
	/**
	 * Main-menu images from /res/mainmenu/, named 0 to 12, loaded once in the constructor; indexes
	 * 0, 1, 2, 3, 11 and 12 are drawn here.
	 */
	private static Image[] uiImages = new Image[13];
	private static Image[] loadingImages = new Image[2];
	/**
	 * Images from /res/game/, loaded by initGame, except that entering state 14 reloads index 10.
	 */
	private static Image[] gameImages = new Image[12];
	/**
	 * Images from /res/gamemenu/; index 0 holds the in-game menu labels and index 3 the pointer.
	 */
	private static Image[] menuImages = new Image[4];
	private static int score;
	/**
	 * Energy gauge width in pixels, 68 when full.
	 */
	static int energy;
	static int coins;
	
	/**
	 * Width in pixels of the loading bar revealed so far, advanced by paint.
	 */
	private static int loadingProgress;
	
	/**
	 * State to return to when the pause screen gets a key.
	 */
	private static byte previousState;
	private static Image moreImage;
	/**
	 * Set on entering the results screen and cleared by resetGame; it stops a second score
	 * insertion and steers the leave prompt.
	 */
	private static boolean hasFinished;
	/**
	 * Main-menu choice, 0 to 5; sub-screens also use it to pick the title frame they draw.
	 */
	private static int menuIndex;	
	/**
	 * In state 7, false shows the exit question and true the follow-up screen with the site link.
	 */
	private static boolean exitConfirm;
	
	/**
	 * Best scores, highest first; insertScore keeps this order.
	 */
	static int[] topScores = new int[5];
	/**
	 * In-game menu choice, 0 to 2.
	 */
	private static int dialogIndex;	
	
	private static Intro intro = new Intro();
	
	/**
	 * Counted up in run; a value modulo 10 below 5 drives the blinking, five frames on and five
	 * off.
	 */
	private static int frameCounter;
	
	/**
	 * Loads the main-menu images before anything draws, then sets full screen and the intro state,
	 * and starts the loop thread last.
	 */
	public GameCanvas()
	{
		int index = 0; 
		while (index < uiImages.length)
		{
			if (uiImages[index] == null)
				uiImages[index] = loadImage(2,"" + index);				
			index ++;
		}
		
		setFullScreenMode(true);
		changeMainState((byte)0);
		new Thread(this).start();
	}
	
	/**
	 * Builds /res/<folder path><name>.png from the folder index, so folder 9 and name "0" give
	 * /res/gamemenu/0.png, and folder 0 puts the file directly under /res/. Any failure, including
	 * a folder index outside the table, is printed and returns null instead of throwing.
	 */
	static Image loadImage(int folder, String name)
	{
		try
		{
			String[] filePaths = new String[] {"","game/","mainmenu/",
					"actor/","map/","enemy/","prop/","caozuo/","enemy/",
					"gamemenu/","tip/","select/","snow/","prelude/"};
			name = "/res/" + filePaths[folder] + name + ".png";
			return Image.createImage(name);
		}
		catch (Exception e)
		{
		  System.out.println("createImage er name = " + name + " ex = " + e);
		  return null;
		}				
	}
	
	// maps raw key codes to logical keys: 1-4 directions, 5 fire/left soft key, 6 right soft key
	public final void keyPressed(int keyCode)
	{
		lastKey = keyCode;		
		
		// Both the left soft key (-6) and fire (-5) map to 5. Code that must tell them apart
		// checks lastKey instead, which keeps the raw code until release. A press released before
		// run() picks it up keeps its raw code until the next release.
		switch (keyCode)
		{
		    case -1:
		    case KEY_NUM2:
		    	keyCode = 1;
		    	break;
		    case -2:
		    case KEY_NUM8:
		    	keyCode = 2;
		    	break;
		    case -3:
		    case KEY_NUM4:
		    	keyCode = 3;
		    	break;
		    case -4:
		    case KEY_NUM6:
		    	keyCode = 4;
		    	break;
		    case -5:
		    case -6:		    
		    case KEY_NUM5:
		    	keyCode = 5;
		    	break;
		    case -7:
		    	keyCode = 6; 
		    	break;
		    case KEY_NUM0:
		    	keyCode = 7;
		    	break;
		    case KEY_NUM1:
		    	keyCode = 8;
		    	break;
		    case KEY_NUM3:
		    	keyCode = 9;
		    	break;
		    case KEY_NUM7:
		    	keyCode = 14;
		    	break;
		    case KEY_NUM9:
		    	keyCode = 10;
		    	break;    
		    case '*':
		    	keyCode = 12;
		    	break;
		    case '#':
		    	keyCode = 11;
		    	break;
			default:
		    	keyCode = 13;
		    	break;
		}
		
		// Both slots are written under the lock that run takes to copy them, so a frame never sees
		// half a press.
		synchronized (keyStates)
		{
			keyStates[3] = keyCode; 
			keyStates[2] = keyCode;
		}
	}
	
	/**
	 * Clears only the held slot; slot 2 keeps a press that run has not yet consumed.
	 */
	public final void keyReleased(int keyCode)
	{
		keyStates[3] = 0;
		if (keyStates[2] == 0)
			lastKey = 0;
	}
	
	/**
	 * Sets the state first, then loads what it needs; a loading failure is printed and the new
	 * state stays in place. States not listed load nothing.
	 */
	static void changeMainState(byte newState)
	{
		mainState = newState;
		
		// the "more" image is only kept for the exit and forum screens, and the pause that can
		// return to them
		if (mainState != 18 && mainState != 7 && mainState != 9) 
		{
			moreImage = null;
		}

		try
		{
			switch (mainState)
			{
				case 0:
				case 3:
					break;
				// Loads the shared backdrop, the corner button and the loading-bar images; run
				// moves from here to the main menu on its next frame.
				case 2:
				{
					cornerImage = loadImage(0,"button");
					backImage = loadImage(0,"back");
					
					int index = 0;
					while (index < loadingImages.length)
					{
						if (loadingImages[index] == null)
							loadingImages[index] = loadImage(0,"loading" + index);
						index ++;
					}
					break;
				}
				// Rewraps the help text and resets it to its first page.
				case 5:
					wrapText();
					break;
				// Reaching the results screen marks the run as finished. The in-game "back" answer
				// then returns here instead of to the running game. The score is entered into the
				// table once per run, on the first entry into this state.
				case 15:
					Utils.playSound("paper");					
					if (!hasFinished)
						insertScore(score);															
					hasFinished = true;
					Utils.stopSound("paper");
					break;
				// High scores screen: reloads game image 10 each time, and loads the in-game menu
				// labels if they are missing.
				case 14:
					Utils.playSound("paper");
	                gameImages[10] = loadImage(1,"10");	
					if (menuImages[0] == null)
						menuImages[0] = loadImage(9,"" + 0);
					break;
				// Restarts the loading bar at zero width; paint then grows it and, outside simple
				// mode, starts play once it is full.
				case 10:
					loadingProgress = 0;
					
					if (!Utils.simpleMode)
                    {
						uiUtil.load();
                    }
					
					break;
				// The exit and forum screens both draw the "more" image as their backdrop.
				case 7:
				case 18:					
					moreImage = loadImage(0,"more");
					break;
			}
		}
		catch (Exception e)
		{
			System.out.println("changeMainState ex = " + e + "  mainState = " + mainState);
		}
	}
	
	/**
	 * Finds the first place whose score is strictly lower, writes the new score there, shifts the
	 * rest down one place and drops the last. With {50,40,30,20,10} and 35, place 2 becomes 35,
	 * then 30 and 20 move to places 3 and 4 and 10 falls off, giving {50,40,35,30,20}. A score
	 * equal to an entry goes below it; a score above none of the five changes nothing.
	 */
	private static void insertScore(int newScore)
	{
		int position = 0;
		
		int carried = 0;
		while (position < topScores.length)
		{
			if (newScore > topScores[position])
			{
				
				int temp = topScores[position];
				topScores[position] = newScore;
				// shift the lower scores down by one place
				for (int index = position + 1; index < topScores.length; index++)
				{
					// temp fills the first shifted slot; after that, carried passes each displaced
					// score one place further down.
					if (index == position + 1)
					{
						carried = topScores[index];
						topScores[index] = temp;
					}
					else
					{
						temp = topScores[index];
						topScores[index] = carried;
						carried = temp;
					}
					
				}
				break;
			}
			else
			{
				position ++;
			}			
		}
	}


	
	
	/**
	 * Draws the corner button 2 pixels in from the bottom-right corner of the 176 by 208 screen.
	 */
	private static void drawCorner(Graphics graphics)
	{
		graphics.setClip(0,0,176,208);		
		graphics.drawImage(cornerImage,174,206,Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/**
	 * maxPage is the page count minus one. Thirteen lines leave a remainder, so 13 / 6 = 2 and
	 * pages run 0 to 2; twelve lines divide exactly, so 12 / 6 - 1 = 1.
	 */
	private static void wrapText()
	{
		lines = Utils.wrap(text,font,textWidth,'@');
		page = 0;
		
		if (lines.length % linesPerPage == 0)
			maxPage = lines.length / linesPerPage - 1;			
		else
			maxPage = lines.length / linesPerPage;					
	}
	
	/**
	 * Shows up to six lines starting at line page * 6, and stops early on the last, shorter page.
	 */
	private static void drawTextPage(Graphics graphics)
	{
		graphics.setClip(0,0,176,208);
		graphics.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT);
		 
		Utils.drawFrame(graphics,0,54,72,18,52,15,uiImages[0]);

		int index = 0;
		while (index < linesPerPage && index + page * linesPerPage <= lines.length - 1)
		{
			graphics.setColor(0x3C3B3C);
			graphics.drawString(lines[index + page * linesPerPage],(176 - textWidth) / 2 + 3,44 + index * font.getHeight(),Graphics.TOP|Graphics.LEFT);				
			index ++;
		}		

		// The arrow shows only while a later page exists.
		if (page != maxPage)			
		{			
			if(frameCounter % 10 < 5)
			{
					// blinking arrow pointing to the next page
					graphics.setColor(0x422924);
					for (int row = 0; row < 4; row++)
					{
						// Row r runs from 88 - r to 88 + r at height 200 - r, so the rows widen
						// upward into a triangle pointing down.
						graphics.drawLine(88 - row,200 - row,row + 88,200 - row);
					}
			}
		}
		
		drawCorner(graphics);
	}

	
	/**
	 * Asks the platform to open the forum page; if the platform cannot handle the request, the
	 * ConnectionNotFoundException is printed and nothing else happens.
	 */
	private static void openForumPage()
	{
		try
		{
			MyMIDlet.instance.platformRequest("http://forum.example/index.php?showforum=5");
		}
		catch (ConnectionNotFoundException e)
		{
			System.out.println("Visit the Web site error" + e);
		}
	}
	
	/**
	 * Prepares the game objects and loads game and in-game menu images, skipping those already
	 * loaded, so a repeat call retries only images that are still null.
	 */
	static void initGame() 
	{
		Player.loadImages(0);
		  
		Enemy.init();
		Bonus.init();		
		Camera.reset();
		Bullet.init();		
		
		
		int index = 0;
		while (index < gameImages.length)
		{
			 
			if (gameImages[index] == null)
				gameImages[index] = loadImage(1,"" + index);
			index ++;
		}
		
		index = 0;
		while (index < menuImages.length)
		{
			if (menuImages[index] == null)
				menuImages[index] = loadImage(9,"" + index);
				
			index++;
		}
	}
	
	/**
	 * Starts a new run: score 0, full energy of 68, 10 coins, camera and bonus effects reset, and
	 * every pooled bonus, enemy and bullet made inactive. Clearing hasFinished lets the next visit
	 * to the results screen record the score.
	 */
	static void resetGame()
	{
		score = 0;
		energy = 68;
		coins = 10;		

		Player.immuneTimer = 0;
		Camera.offset = 0;
		Camera.speed = 0;
		Camera.reset();
		
		hasFinished = false;
		
		Bonus.slowActive = false;
		Bonus.freezeActive = false;
		player.reset();
		Camera.setFollowing(true);
		
		int index = 0;
		while (index < Bonus.sprites.length) 
		{
			Bonus.sprites[index].active = false;
			index ++;
		}		

		index = 0;
		while (index < Enemy.pool.length) 
		{
			Enemy.pool[index].active = false;
			index ++;
		}

		index = 0;
		while (index < Bullet.pool.length)
		{
			Bullet.pool[index].active = false;
			index ++;
		}		
	}
	
	/**
	 * Draws the world first, then bonuses, enemies, bullets, the gauge and counters, and last the
	 * player and bonus flash, so those appear on top. The clip is reset after each step that may
	 * narrow it.
	 */
	private static void drawGame(Graphics graphics)
	{
		graphics.setClip(0,0,176,208);		 		
		Camera.draw(graphics);
		graphics.setClip(0,0,176,208);
	
		Bonus.render(graphics);
		Enemy.drawAll(graphics);
		Bullet.drawAll(graphics);
		 
		graphics.setClip(0,0,176,208);
		graphics.drawImage(gameImages[0],6,7,Graphics.LEFT|Graphics.TOP);
		// The gauge is drawn through a clip as wide as energy, which starts at x = 8. resetGame
		// sets the full width to 68.
		graphics.setClip(8,7,energy,208);
		graphics.drawImage(gameImages[1],6,7,Graphics.LEFT|Graphics.TOP);   
		  
		graphics.setClip(0,0,176,208);		
		drawNumber(graphics,score,136,2,gameImages[4]);
		graphics.drawImage(gameImages[2],4,204,Graphics.BOTTOM|Graphics.LEFT); 
	 
		graphics.drawImage(gameImages[5],121,178,Graphics.TOP|Graphics.LEFT); 
		drawNumber(graphics,coins,159,188,gameImages[6]);	
		 
		player.render(graphics);
		Bonus.renderFlash(graphics);
	
	}

	/**
	 * The image is a strip of ten equal digit frames, 0 to 9, so digit d starts at d times a tenth
	 * of the width. Digits are spread around x: with 8-pixel frames, 123 at x = 136 lands at 128,
	 * 136 and 144. Negative values draw nothing.
	 */
	private static void drawNumber(Graphics graphics, int value, int x, int y, Image image)
	{
		int width = image.getWidth() / 10;
		int height = image.getHeight();
		
		if (value >= 0)
		{
			int index = 0;
			String digits = String.valueOf(value);
			while (index < digits.length())
			{
				Utils.drawFrame(graphics,width * Integer.parseInt(digits.substring(index,index + 1)),0,width,height,width * index - (width * (digits.length() - 1) >> 1) + x,y,image);				
				index ++;
			}
		}
	}
		
	/**
	 * Only the help page needs setup: entering it rewraps the text and resets the page.
	 */
	private static void changeSubState(byte newState)
	{
		subState = newState;
		
		switch (subState)
		{
			case 2:
				wrapText();
				break;
			default:			
				break;
		}
	}	
	
	/**
	 * MIDP calls this when the canvas leaves the screen. It pauses and remembers the state to
	 * return to, except when already paused, so a second hide keeps the original state.
	 */
	public final void hideNotify() 
	{		
		if (mainState != 9)
		{
			previousState = mainState;						
			changeMainState((byte)9);				
		}				
	}
	
	/**
	 * Draws the current state; only the loading bar changes state from here. Exceptions are
	 * printed so a failed draw does not escape paint.
	 */
	protected final void paint(Graphics graphics)
	{
		try
		{
		graphics.setFont(font);		
		
		graphics.setClip(0, 0,176, 208);
		switch (mainState)
		{
			case 0:		
				intro.render(graphics);
				break;
			case 1:
				graphics.setColor(0);
				graphics.fillRect(0,0,176, 208);
				break;
			// These states draw nothing here.
			case 2:
			case 4:
			case 12:
			case 13:
			case 16:
			case 17:
				
				
				break;

			// Pause: a black screen with its text at y = 208 - 139 = 69.
			case 9: 
				graphics.setColor(0);
				
				graphics.fillRect(0,0,176, 208);			
				graphics.setColor(0xFFFFFF);

				graphics.drawString("Пауза, нажмите 5",88,208 - 139,Graphics.TOP|Graphics.HCENTER);
				break;
			// Main menu: the label for menuIndex sits 18 pixels further down uiImages[0] for each
			// choice.
			case 3:
				graphics.setClip(0,0,176, 208);
			    graphics.setColor(0xFFFFFF);
			    graphics.fillRect(0,0,176, 208);			

				graphics.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT); 
				graphics.drawImage(uiImages[3],88,12 + 8,Graphics.TOP | Graphics.HCENTER);
				Utils.drawFrame(graphics,0,menuIndex * 18,72,18,52 + 1,179 ,uiImages[0]);
				
				int circlePosx = 30;
				int circlePosy = 181;
	
		
				// The side arrows step 2 pixels outward for five frames, from x 30 and 133 to 28
				// and 135.
				if(frameCounter % 10 < 5)
				{

					graphics.drawImage(uiImages[2],circlePosx + 103 ,circlePosy ,Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(uiImages[1],circlePosx ,circlePosy ,Graphics.TOP|Graphics.LEFT);
				}
				else
				{
					graphics.drawImage(uiImages[2],circlePosx + 105 ,circlePosy ,Graphics.TOP|Graphics.LEFT);
					graphics.drawImage(uiImages[1],circlePosx - 2 ,circlePosy ,Graphics.TOP|Graphics.LEFT);
				}	
				
				break;
			// Credits: one line per font height, starting at y = 44.
			case 6:
			{
				graphics.setClip(0,0,176,208);
				graphics.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT);
				Utils.drawFrame(graphics,0,18 * menuIndex,72,18,52,15,uiImages[0]);
				graphics.setColor(0x3C3B3C);
				int index = 0;
				while (index < credits.length)
				{
					graphics.drawString(credits[index],88,44 + index * font.getHeight(),Graphics.TOP|Graphics.HCENTER);
					index ++;
				}
				drawCorner(graphics);
				break;
			}
			// Forum prompt: the left label matches key 5 (left soft key) and the right label
			// matches key 6 (right soft key) in run.
			case 18:
			{
				graphics.setClip(0,0,176,208);
				graphics.drawImage(moreImage,88,0,Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(0xFFFFFF);
				String[] strings = {"Хотите перейти ","на сайт форума ?"};
				byte index = 0;
				while (index < strings.length)
				{
					graphics.drawString(strings[index],88,69 + index * 22,Graphics.TOP|Graphics.HCENTER);
					index ++;
				}
	
				graphics.drawString("Перейти",1, 208 - font.getHeight(),Graphics.TOP | Graphics.LEFT);
				graphics.drawString("Назад",176 - font.stringWidth("Назад"),208 - font.getHeight(), Graphics.TOP | Graphics.LEFT);	
				break;
			}
			
			case 7:
			{
				graphics.setClip(0,0,176,208);
				graphics.drawImage(moreImage,0,0,Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0xFFFFFF);
			
				// After the first confirmation the screen shows the site link, and keys 5 and 6
				// both end the program.
				if (exitConfirm)
				{
					String[] strings = {"Больше игр","на","www.forum.example"};
					byte index = 0;
					while (index < strings.length)
					{
						graphics.drawString(strings[index],88,69 + index * 22,Graphics.TOP|Graphics.HCENTER);
						index ++;
					}
		
					graphics.drawString("Перейти",1, 208 - font.getHeight(),Graphics.TOP | Graphics.LEFT);
					graphics.drawString("Выход", 176 - font.stringWidth("Выход"),208 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					graphics.setColor(0);
					graphics.fillRect(0,0,176, 208);
					graphics.setColor(0xFFFFFF);
					graphics.drawString("Выйти из игры?",88,69,Graphics.TOP|Graphics.HCENTER);
					graphics.drawString("Да",1,208 - font.getHeight(),Graphics.TOP|Graphics.LEFT);
					graphics.drawString("Нет",176 - font.stringWidth("Нет"),208 - font.getHeight(),
							Graphics.TOP | Graphics.LEFT);							
				}
				
				break;
			}
			
			// Each paint widens the bar by 16 pixels, or by 2 in simple mode. Outside simple mode,
			// 11 paints reach exactly 176, which is not above it, so the 12th paint (192) starts
			// the game. In simple mode the width is held at 176 and paint changes no state.
			case 10:							
				graphics.drawImage(backImage,0,0,Graphics.LEFT|Graphics.TOP);
				
				if (Utils.simpleMode)
				{
					loadingProgress += 2;
				}
				else
                {
					loadingProgress += 16;
                }
	
				graphics.drawImage(loadingImages[1],88,40,Graphics.TOP|Graphics.HCENTER);
				graphics.setClip(0,0,loadingProgress,208);
				graphics.drawImage(loadingImages[0],88,197,Graphics.TOP|Graphics.HCENTER);
		
				if (loadingProgress > 176)
				{					
					if (Utils.simpleMode)
					{
						loadingProgress = 176;
					}
					else
					{						
						changeMainState((byte)8);
					}
				}
				break;
			case 5:
				drawTextPage(graphics);
				break;
			case 8:
				drawGame(graphics);
				break;

			// In-game menu: the running game is drawn, then covered by the backdrop and three
			// labels 31 pixels apart from y = 60, with the pointer at y = 61 + dialogIndex * 31.
			case 11:
				
				switch (subState)
				{
					case 0:
					{
						 
							drawGame(graphics);
				
							graphics.setClip(0,0,176,208);
							graphics.drawImage(backImage,0,0,Graphics.LEFT|Graphics.TOP);
							
							byte i= 0;
	     					while (i< 3)
							{	
								Utils.drawFrame(graphics,0,i * 18,72,18,58,100 + i * 31 - 40,menuImages[0]);
								i++;
							}	
									 
							graphics.drawImage(menuImages[3],38,101 + dialogIndex * 31 - 40,Graphics.TOP|Graphics.LEFT);
	
						break;
					}
					case 1:
						break;
					case 2:
						drawTextPage(graphics);		
						break;
					case 3:
					
						graphics.setClip(0,0,176,208);
						graphics.drawImage(backImage,0,0,Graphics.LEFT|Graphics.TOP);
						 
						graphics.setColor(0x3C3B3C);
					 
				
						graphics.drawString("В главное меню?",88,208 - 139,Graphics.TOP|Graphics.HCENTER);
						graphics.drawString("Да",1,208 - 1,Graphics.BOTTOM|Graphics.LEFT);
						graphics.drawString("Нет",175,208 - 1,Graphics.BOTTOM|Graphics.RIGHT);
					 
						break;
				}	 
				
				break;
			// Rows are 22 pixels apart: a label frame from uiImages[11] and the score centred
			// around x = 118.
			case 14:
				graphics.setClip(0,0,176,208);
				graphics.drawImage(backImage,0,0,Graphics.TOP|Graphics.LEFT);

				Utils.drawFrame(graphics,0, 18 * menuIndex,72,18, 52,15, uiImages[0]);
			
				int row = 0;
				
				while (row < topScores.length)
				{
					Utils.drawFrame(graphics,0,row * 18,59,18, 12,52 + row * 22,uiImages[11]);
					drawNumber(graphics,topScores[row], 118,48 + row * 22,uiImages[12]);
					row ++;
				}
	
			
				drawCorner(graphics);
			
		break;
		// Results: this run's score and the best score. insertScore ran on entry, so the best
		// score already counts this run.
		case 15:
			Camera.draw(graphics);
			graphics.drawImage(backImage,88,0,Graphics.TOP|Graphics.HCENTER);
			graphics.drawImage(gameImages[8],88,10,Graphics.TOP|Graphics.HCENTER);	
			graphics.drawImage(gameImages[9],88,58,Graphics.TOP|Graphics.HCENTER);
			
			drawNumber(graphics,score,80,76,gameImages[11]);
											 
			graphics.drawImage(gameImages[10],88,113,Graphics.TOP|Graphics.HCENTER);						
			drawNumber(graphics,topScores[0],80,140,gameImages[11]);
			graphics.drawImage(gameImages[7],2,206,Graphics.BOTTOM|Graphics.LEFT);
			
			drawCorner(graphics);
			break;
			}
		}
		catch (Exception e)
		{
			System.out.println("paint ex = " + e + " mainState = " + mainState);
		}		
	}


	/**
	 * One frame per pass: latch keys, handle input, advance the state, repaint synchronously, then
	 * wait out the rest of 50 ms, so at most about 20 frames a second. Once mainState is -1 the
	 * loop ends and MyMIDlet.quit() is called.
	 */
	public final void run()
	{
		
		while (mainState != -1)
		{
			try
			{
				long frameEnd = System.currentTimeMillis() + 50L;
				// Copying and clearing under the lock means a press arriving now lands in the next
				// frame instead of being lost.
				synchronized (keyStates)
				{
					keyStates[1] = keyStates[2];
					keyStates[0] = keyStates[3];
					keyStates[2] = 0; 
				}
				// Input errors are caught here on their own, so updates and painting still run
				// this frame.
				try
				{
					switch (mainState)
					{
						case 0:
							intro.handleInput();
							break;
						// State 2 did its loading in changeMainState; move on to the menu.
						case 2:
							{
								changeMainState((byte)3);
									
							}
							break;
						// Keys 3 and 4 (left and right) move among six choices, and key 5 opens
						// the chosen screen. Choice 0 goes to the loading bar, from which paint
						// starts play.
						case 3:
							
								switch (keyStates[1])
								{
									case 3:

										menuIndex = Utils.prev(0,5,menuIndex);


										break; 
									case 4:
										menuIndex = Utils.next(0,5,menuIndex); 
										break;
									case 5:
										 
										switch (menuIndex)
										{
										case 0:
											menuIndex = 0;
											changeMainState((byte)10);
											break; 
										case 1:
											changeMainState((byte)18);
											break;
										case 2:
											changeMainState((byte)14);
											break;
										case 3:
											changeMainState((byte)5);
											break;
										case 4:
											changeMainState((byte)6);
											break;
										case 5:
											changeMainState((byte)7);
											break;
										default:
											break;
										}
										 
									default:
										break;
									}
								
							
							break;
							
						// Up or left pages back and down or right pages forward, clamped to
						// 0..maxPage; the right soft key returns to the menu.
						case 5:
								switch (keyStates[1])
								{
									case 1:
									case 3:
										page --;
										
										if (page < 0)
                                            page = 0;
										break;
									case 2:
									case 4:
										page ++;				
		
										if (page > maxPage)
                                            page = maxPage;
										break;				
									case 6:
										changeMainState((byte)3);
										break;
									default:
										break;
								}			
							 
							break;
						case 6:
						case 14:
							if (keyStates[1] == 6)
                                changeMainState((byte)3);
							break;
						// On the first screen, 5 moves on to the second screen and 6 returns to
						// the menu. On the second screen, 5 opens the forum and 6 just quits, both
						// by setting -1 directly.
						case 7:
						{
							int key = keyStates[1];
							if (exitConfirm)
							{
								switch (key)
								{
									case 5:
										mainState = -1;
										openForumPage();
										break;
									case 6:
										mainState = -1;
										break;
									default:
										break;
								}
								break;
							}
							
							if (key == 5)
							{
								exitConfirm = true;
								break;
							}
							
							if (key == 6)
							{
								exitConfirm = false;
								changeMainState((byte)3);
							}
							break;
						}
						// key is this frame's press and heldKey the key still held; the player
						// receives both.
						case 8:
						{
							int key = keyStates[1];
							int heldKey = keyStates[0];

							switch (key)
							{
							
								case 5 :
									// Only the left soft key opens the in-game menu. Fire also
									// maps to 5 but continues into player.handleKey, like every
									// other key.
									if(lastKey == -6)
									{
										
										changeMainState((byte)11);
										changeSubState((byte)0);
									}
									
									break;
							}
							
							player.handleKey(key,heldKey);
							 
							break;
						}
						// Any new press resumes. mainState is set directly, bypassing
						// changeMainState, so nothing is loaded or freed on return.
						case 9:
								if (keyStates[1] != 0)
                                    mainState = previousState;
							break;
						case 11:
						{
							int key = keyStates[1];
				

							switch (subState)
							{
							case 0:
								{
									 
										switch (key)
										{	
										// Up and down move among three choices; 5 picks resume,
										// help or leave, and the right soft key resumes.
										case 1:
								
											dialogIndex = Utils.prev(0,2,dialogIndex);
										 
											break;
										case 2:
									
											dialogIndex = Utils.next(0,2,dialogIndex);
											break;
										case 5:

											switch (dialogIndex)
											{
											case 0:
												changeMainState((byte)8);
												break;
											case 1:
												changeSubState((byte)2);
												break;
											case 2:

												changeSubState((byte)3);
												break;
												default:
													break;
											}
											break;
											
										case 6:
											dialogIndex = 0;
											// back to the running game
											changeMainState((byte)8);
										default:
											break;
										
									}
																		
								}
									break;
									
								// Help pages turn as on the main help screen; 5 or 6 returns to
								// the choices.
								case 2:	
									 
										switch (key)
										{

											case 1:
											case 3:
												page --;
												if (page < 0)
                                                    page = 0;
												break;
											case 2:
											case 4:
												page++;

												
												if (page > maxPage)
                                                    page = maxPage;
												break;
											case 5:
											case 6:
												changeSubState((byte)0);
												break;
											default:
												break;
										}
									
									break;
								// Leave prompt: 5 goes to the main menu and resets the menu
								// choice. 6 goes back to the results screen if the run has
								// finished, otherwise to the choices.
								case 3:
						
									if (key == 5)
									{
										dialogIndex = 0;
										changeSubState((byte)0);
										changeMainState((byte)3);
										Utils.stopSound("paper");
									}
									if (key == 6)
									{
										if (hasFinished)
										{
											changeMainState((byte)15);
										}
										else
										{
											changeSubState((byte)0);
										}
									}
									
									break;
								default:
									break;
									}
							 
							
							break;
						}
						case 13:
							if (keyStates[1] == 6)
                                changeMainState((byte)3);
							break;
						// Only the left soft key (5 with raw code -6) restarts, and resetGame runs
						// before play resumes. The right soft key opens the leave prompt.
						case 15:
						{
							int key = keyStates[1];
							if (key == 5 && lastKey == -6)
							{
								resetGame();
								changeMainState((byte)8);
							}
							if (key == 6)
                            {
								changeMainState((byte)11);
								changeSubState((byte)3);
							}
							break;
						}
						// 5 opens the forum and quits; 6 returns to the menu.
						case 18:
						{
							int key = keyStates[1];
							if (key == 5)		 		 
							{
								openForumPage();	
								mainState = -1;
							}							 
							
							if (key == 6)
                                changeMainState((byte)3);
							break;	
						}
						
						default:
							break;
					}
				}
				catch (Exception inputEx)
				{
					System.out.println("input ex = " + inputEx + " mainState = " + mainState);
				}				
	
				frameCounter ++;
				switch (mainState)
				{								
				case 0:
					intro.update();			
					break;
				// The score grows by 1 per frame while the player moves horizontally, and by 2
				// while the slow bonus is active, which is about 40 per second at 20 frames a
				// second. The player moves first, then the camera, collisions, bonuses and
				// bullets.
				case 8:
					if (player.velX != 0)
					{
						score ++;
						if (Bonus.slowActive)
						{
								score ++;
						}
					}
	
					player.update();
					Camera.update();
					Enemy.checkCollisions();
					Bonus.update();
					Bonus.updateFlash();
					Bullet.updateAll();
				  
				break;
		
			}
	
		
			// serviceRepaints blocks until paint finishes, so drawing shows this frame's state
			// before the wait begins.
			repaint();
			serviceRepaints();
			
			// wait until the 50 ms frame time has passed
			while (frameEnd > System.currentTimeMillis());
		}
		catch (Exception e)
		{
			System.out.println(" run er : " + e);
		}
		}



	// Reached once mainState is -1.
	MyMIDlet.quit();
	}
}
