/*
 * Runs a full-screen Processing sketch with four screens: a main menu, a single-player world
 * browser, a loading screen and an in-app updater. Startup reads settings and default world data
 * from JSON and then tries to fetch an update feed. setup builds the screens, and draw hands each
 * frame to the screen whose number is in actualLayout. Screens switch through a shared fade: a
 * pressed button sets transitioning, wATrans_IfTrans darkens the overlay step by step and then
 * changes actualLayout or routes through the loader, and the target screen's display clears the
 * fade. Inner classes read and write the sketch's fields directly, so drawing state, the one-press
 * latch and the layout number are shared by all of them.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PShape;
import processing.data.JSONArray;
import processing.data.JSONObject;

public class main_menu extends PApplet {

	/**
	 * Compared verbatim with the feed's NewestVersion to decide whether an update is offered, and
	 * written into the feed by createUpdateFiles.
	 */
	String version = "v.1.9.1 ALPHA";
  		   
	/*otherwise*****************/
	ArrayList<grid_line> lines = new ArrayList<grid_line>();
	/**
	 * def_informations is the template saved as informations.json in every new world folder;
	 * settings stays in memory so closeApp can add to MinutesPlayed before it is written back.
	 */
	JSONObject def_informations, settings;
	/**
	 * Raw bytes of lib/main_menu.jar read at startup; createUpdateFiles republishes them and uses
	 * their length as the feed's fileSize.
	 */
	byte[]      jar_copy;
	String      UPDATESERVER;
	/*numbers & booleans********/
	   int actualLayout, FPS, st_w, st_h, timeDist, transTO, transL, transLO = 255, cellSize;
	/**
	 * onePress is a latch set when a click performs an action and cleared in mouseReleased, so
	 * holding the mouse acts only once. transitioning is set by any button that needs a fade and
	 * cleared by transitioningHide or transNeedToHide.
	 */
	boolean UPDATE, CONECTIVITY, DEVELOPER, AUTOUPDATE, QUALITY, paused, onePress, oneKey, transitioning;
	/*mainmenu*******************/
	PImage planTexture;
	PImage planGround;
	PImage planClouds;
	PImage st_field;
	PImage planHEX;
	PImage spacer_logo;
	MainScreen  MS;
	Loading LDG ;
	SinglePlayer SP;
	app_updater  appup;
	/***************************************************************************************************************************************
	 *                                                       SOFTWARE CONTROL UNIT
	 **/

	public static void main(String[] passedArgs) {
		// Processing starts the sketch by class name; any command-line arguments are appended
		// after it.
		String[] appletArgs = new String[] { "main_menu" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		}
		else {
			PApplet.main(appletArgs);
		}
	}

	/**
	 * Runs before setup. loadDefaults must come first because tryDownload builds its URL from the
	 * UpdateServer setting; fullScreen opens the P3D renderer on display 1.
	 */
	public void settings() {
		loadDefaults();
		tryDownload();
		actualLayout = 0;
		fullScreen(P3D, 1);
		// requestImage starts background loads and returns at once; the screen constructors pick
		// up the image fields later.
		preloading();
	}

	/**
	 * Also called from draw when the window size changes and from the 'r' key, so it rebuilds
	 * every screen object and the grid from the current width and height.
	 */
	public void setup() {
		frameRate(FPS); 
		surface.setTitle("SPACER ("+ version +")");
		// MainScreen must be built first: its constructor sets cellSize and records st_w/st_h, and
		// SinglePlayer's constructor sizes its list canvas and buttons from cellSize.
		MS = new MainScreen();
		LDG = new Loading();
		SP = new SinglePlayer(); 
		cellSize = width/39;
		lines.clear();
		// Builds one vertical and one horizontal line per cell step, including the far edge. For a
		// 1920-wide window cellSize is 49 and width/cellSize is 39, so the loop runs 40 times and
		// adds 80 lines; horizontal lines reach y = 1911 even when the window is shorter.
		for (int i = 0; i < (width/cellSize) + 1; i++) {
			lines.add(new grid_line(i, cellSize*i, 0, cellSize*i, height));
			lines.add(new grid_line(i, 0, cellSize*i, width, cellSize*i));
		}
	}


	public void draw() {

		/*layout*************************************************************************************************************************************************/
		createLayout(actualLayout);

		// st_w and st_h are set only in MainScreen's constructor, so a mismatch means the window
		// size has changed since setup last ran.
		if (st_w != width || st_h != height) {
			setup();
		}
		/*overlay-interface*****************************************************************************************************************************************
		 */
		fill(255.0f, 127.0f, 0);
		textAlign(RIGHT);
		text("this is new version of app", width - 10, 20);

		fill(0, 255, 255);
		textAlign(LEFT);

		// Both numbers come from total elapsed time: at 125000 ms this shows 2 m : 125 s.
		text((millis()/1000/60)+" m : "+(millis()/1000)+" s", 10, 20);

		// Drawn after the layout so the fade covers everything; its alpha is transL.
		if (transitioning) {

			fill(0, 0, 0, transL);
			stroke(0, 255, 255, 0);
			rectMode(CORNER);
			rect(0, 0, width, height);
		}
	}

	/***************************************************************************************************************************************
	 *                                                        USER INPUT
	 **/
	public void preloading() {
		planTexture = requestImage("./img/earth-map.jpg"); // earth
		planGround  = requestImage("./img/ground.jpg");    // earth ground
		planClouds  = requestImage("./img/cloudimage_2.png");    // clouds
		st_field    = requestImage("./img/starfield.jpg"); // starfield
		planHEX     = requestImage("./img/hex.png"); // planet hex texture
		spacer_logo = requestImage("./img/spacer.png"); // spacer logo
	}

	/**
	 * Called by a pressed button every frame with its target layout, and its result becomes the
	 * button's pressed flag, so the button keeps calling while this returns true. While a fade
	 * runs, each call raises transL by 5 and lowers transLO by 5, so starting from 0 it takes 51
	 * calls to reach 255. The call that finds transL at 255 changes the layout, either directly or
	 * through Loading.loadLayout when loader is true, and returns false to stop the calls. Without
	 * an active fade it returns false at once and changes nothing.
	 */
	public boolean wATrans_IfTrans(int urls, boolean loader) {
		if (transitioning == true) {
			transTO = urls;
			if (transL < 255) {
				transL = transL + 5; 
				transLO= transLO - 5;
				return true;
			} 
			else {
				if (loader == true) {
					LDG.loadLayout(urls);
				} 
				else {
					actualLayout = urls;
				}
				return false;
			}
		} 
		else {
			return false;
		}
	}

	/**
	 * Called at the start of MainScreen and SinglePlayer display. Once the screen now showing is
	 * the fade's target and the overlay is fully dark, it ends the fade and resets both alphas, so
	 * the new screen appears at once.
	 */
	public void transitioningHide() {
		if (transTO == actualLayout 
				&& transitioning == true
					&& transL >= 255
					) {
						transitioning = false;
						transL = 0;	
						transLO = 255;
			}
	}

	/**
	 * Like transitioningHide but without checking the target; used by the loading screen, which
	 * shows while actualLayout is not transTO.
	 */
	public void transNeedToHide() {
		if (transitioning == true
				&& transL >= 255
					) {
						transitioning = false;
						transL = 0;
						transLO = 255;
			}
	}

	/**
	 * appup is created before the fetch so it exists even offline, because MainScreen.display
	 * reads appup.done every frame. CONECTIVITY is set true up front and is turned false only by a
	 * NullPointerException raised while loading or reading the feed, which also makes UPDATE
	 * false. Otherwise UPDATE is true when the feed's NewestVersion differs in any way from
	 * version.
	 */
	public void tryDownload() {
		appup = new app_updater();
		try {
			CONECTIVITY = true;
			JSONObject updateJSON = load_JSON(UPDATESERVER + "/update/update.json");
			appup.setInformations(updateJSON);
			UPDATE = !updateJSON.getString("NewestVersion").equals(version);
		} 
		catch(NullPointerException NPE) {
			NPE.printStackTrace();
			CONECTIVITY = false;
			UPDATE = CONECTIVITY;
		}
	}

	/**
	 * Reads two JSON files under data/defaults; settings must provide Developer, AutoUpdate, FPS
	 * and UpdateServer, and setup applies FPS as the frame rate.
	 */
	public void loadDefaults() {
		def_informations = load_JSON(sketchPath() + "/data/defaults/informations.json");
		settings = load_JSON(sketchPath() + "/data/defaults/settings.json");
		DEVELOPER = settings.getBoolean("Developer");
		AUTOUPDATE = settings.getBoolean("AutoUpdate");
		FPS = settings.getInt("FPS");
		UPDATESERVER = settings.getString("UpdateServer");
		// The jar path is relative to the sketch, and the bytes are kept only for
		// createUpdateFiles.
		jar_copy = loadBytes("lib/main_menu.jar");
	}

	public void keyPressed() {
		// Rebuilds the screens through setup and returns to the main menu; transTO is reset too,
		// so a later transitioningHide compares against layout 0.
		if (key == 'r') {
			setup();
			actualLayout=0;
			transTO = 0;
		}
		if (key == 'u') {
			if (oneKey == true) {
				oneKey = true;
			}
		}
	}	

	/**
	 * Clears the key latch on every key release.
	 */
	public void keyReleased() {
		oneKey = false;
	}

	/**
	 * Releasing the mouse re-arms onePress, so the next click on update, delete or new world can
	 * act again.
	 */
	public void mouseReleased() {
		onePress = false;
	}

	public void mouseClicked() {
	}

	/******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * CLOSING APPLICATION
	 */
	@Override
	public void exit() {
		// Routes exit() through closeApp, which ends by calling the inherited exit.
		closeApp();
	}

	public void closeApp() {
		// Adds the whole minutes of this run to MinutesPlayed, so a 59-second run adds 0. The
		// settings are written to disk only when DEVELOPER is true, together with a fresh update
		// feed and jar copy.
		settings.setInt("MinutesPlayed", settings.getInt("MinutesPlayed") + (millis()/1000/60));
		if (DEVELOPER == true) {
			save_JSON(settings, sketchPath()+"/data/defaults/settings.json");
			appup.createUpdateFiles();
		}
		// The inherited exit must be called here; calling this class's exit would loop back into
		// closeApp.
		super.exit();
	}

	/******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 ** op.																							           DDD		                             o										       **
	 ** p.					 		  		                                      	               D   D  		        				 p								       **
	 ** p. 	     o--------o				  	           						D   AA   D			     o-----o					 p		 	   o------------o	       **
	 ** p. 	/    	      \	   				  	           					D   AA   D  				/  		   \			 p		 	/   	  *--------\	   **
	 ** p. 	|    	       |			  AA   				 D   D   D 					   |      	    |		   p	       |         |          |	   **
	 ** p. 	\            / 			 A  A				D     D					    \           /		     p 	         \  		  /		       |	   **
	 ** p. 	 o--------o				AAAAAA			    DDDDD					     o-------o			 p 	 		   o-------o         |	   **
	 ** p. 	          |			   A      A   						                  |		            p 	             |             |	   **
	 ** p. 	          |	  		  A 	   A  			                          |                 p	             |      	 	 	     |	   **
	 ** p. 	          |	  		 A   	    A 	                                      |		            p 	             |	 	 	         |	   **
	 ** p. 	         / \         		   	                                      / \		            p 	    	    / 	\  	         |	   **
	 ** p. 	o-------o	 o		 		                                         o	  o		            p 	   o------o	  \     		     \	   **
	 ** p. 	            		 		 		                                         	            p 	         o-------o			    |	   **
	 ** p. 	           		 		 		                                         	            p 	          			    		    |	   **
	 ** p. 	           		  	    AA    	 	                                         	            p 	          	 o-------o		        |	   **
	 ** p. 	           			   A  A 		                                         	            p 	           	/		\		    |	   **
	 ** p. 	           			  AAAAAA	    		                                         	            p 	      	   |      	 \	    |	   **
	 ** p. 	           			 A      A                                               	      	    p                 o       /     |      **
	 ** p. 	           			A        A 	                                         	            p 	      	         *          |  **
	 ** 					 		                                                                                                                                                                                                                                                                                                          **
	 ** 						    																									                                                                                                                                                                                                                                                                        **
	 ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************/

	class dataFeed {
		/**
		 * A panel that rests with one cell showing at the bottom of the main menu and slides up
		 * while hovered. It shows counts and names from the update feed and, while UPDATE is true,
		 * either the update button or a download or install progress bar.
		 */
		int    posX, posY;
		button      update, autoUpdate;
		progressBar down, inst;
		int sizeX, sizeY;
		String nameOfUpdate,
		dateOfUpdate,
		versionOfUpdate;
		int				   numOfImprovements,
		numOfNews,
		numOfBugs;

		JSONObject feed;
		JSONArray news;

		/**
		 * The buttons and bars start at placeholder positions; display moves them to
		 * panel-relative spots every frame. For a 1920x1080 window with cellSize 49, posX is 240 -
		 * 150 = 90 and the resting posY is 1031. The buttons skip the fade overlay, so clicking
		 * them does not leave the menu.
		 */
		public dataFeed() {
			posX = 5;
			posY = height-cellSize;
			sizeX = 300;
			sizeY = 500;
			posX = width/8-sizeX/2;
			posY = height-cellSize;
			update = new button("update", (sizeX/2), posY-50, (sizeX/2)+10, 30);
			autoUpdate = new button("Read about features", (sizeX/2), posY-100, (sizeX)-40, 30);
			down = new progressBar((sizeX/2), posY-50, (sizeX/2)+10, 30);
			inst = new progressBar((sizeX/2), posY-100, (sizeX)-40, 30);
			update.setTransitionNeedeability(false);
			autoUpdate.setTransitionNeedeability(false);
		}
		
		/**
		 * Reads the feed through appup, so it must run only after tryDownload has stored one;
		 * MainScreen calls it only when CONECTIVITY is true. The keys match those
		 * createUpdateFiles writes.
		 */
		public void loadDatas() {
			feed          = appup.getInformations();
			nameOfUpdate  = feed.getString("updateName");
			dateOfUpdate  = feed.getString("date");
			versionOfUpdate          = feed.getString("NewestVersion");
			numOfImprovements  = feed.getInt("imps");
			numOfNews          = feed.getInt("news");
			numOfBugs          = feed.getInt("bugs");
		}

		public void display() {
			
			// Advances the updater one step per frame, so download, install and done are detected
			// only while this panel is drawn.
			appup.reloadMe();
			if (mouseOver() == true) {
				move(true);
			}
			else {
				move(false);
			}

			rectMode(CORNER);
			stroke(0, 255, 255);
			fill(0, 255,255,10);
			rect(posX, posY, sizeX, sizeY);

			stroke(0, 255, 255,5);
			fill(0, 255, 255,5);

			// Inner box centred horizontally in the panel; with sizeY 500 it is 250 tall, and its
			// centre sits about 1.5 cells above the panel's vertical middle.
			int rectoPX = posX+((sizeX)/2);
			int rectoPY =posY+((sizeY)/2)-(cellSize/2)-cellSize;
			int rectoSX = sizeX-40;
			int rectoSY = sizeY/2;
			rectMode(CENTER);
			rect(rectoPX, rectoPY, rectoSX, rectoSY);
			fill(0, 255,255);
			textSize(15);
			textAlign(CENTER);
			// Exactly one of downloading, installing, done or idle is shown, checked in that
			// order.
			if (UPDATE ==true) {
				if (appup.downloading==true) {
					down.setPercents(appup.getDownPercents());
					down.setPosition(posX+((sizeX)/2), posY+sizeY-cellSize-100);
					down.display(CORNER);
					textAlign(CENTER);
					text("DOWNLOADING", posX+((sizeX)/2), posY+cellSize/2+5);
				} 
				else {
					if (appup.installing == true) {
						inst.setPercents(appup.getInstPercents());
						inst.setPosition(posX+((sizeX)/2), posY+sizeY-cellSize-100);
						inst.display(CORNER);
						textAlign(CENTER);
						text("INSTALLING", posX+((sizeX)/2), posY+cellSize/2+5);
					} 
					else {
						if (appup.done == true) {
							textAlign(CENTER);
							text("UPDATE DONE", posX+((sizeX)/2), posY+cellSize/2+5);
							text("DONE ! Please restart the game", posX+((sizeX)/2), posY+sizeY-cellSize-100);
						} 
						else {
							update.setPosition(posX+((sizeX)/2), posY+sizeY-cellSize-100);
							update.display();
							textSize(15);
							textAlign(CENTER);
							text("UPDATE AVAILABLE", posX+((sizeX)/2), posY+cellSize/2+5);
						}
					}
				}
			} 
			else {
				textSize(15);
				textAlign(CENTER);
				text("UPDATE FEED", posX+((sizeX)/2), posY+cellSize/2+5);
			}

			stroke(0, 255, 255,5);
			fill(0, 255,255);
			textAlign(CENTER);
			textSize(18);
			text(nameOfUpdate.toUpperCase(), rectoPX, rectoPY-(rectoSY/2)+25);
			textSize(15);

			// replaceAll takes a regex, so "v." removes a v together with any one character after
			// it. The version "v.1.9.1 ALPHA" becomes "1.9.1 " with a trailing space, and the same
			// stripping of the feed's value keeps the two comparable.
			String versionOR = version.replaceAll("ALPHA","").replaceAll("v.","");
			String versionUP = versionOfUpdate.replaceAll("ALPHA","").replaceAll("v.","");

			// When they differ, both versions are shown and the features button sits 30 px lower.
			if (!versionOR.equals(versionUP)) {
				text(versionOR + "  ->  " + versionUP, rectoPX, rectoPY-(rectoSY/2)+65);
				autoUpdate.setPosition(posX+((sizeX)/2), posY+sizeY-cellSize-40);
				autoUpdate.display();
			} 
			else {
				text(versionUP, rectoPX, rectoPY-(rectoSY/2)+65);
				autoUpdate.setPosition(posX+((sizeX)/2), posY+sizeY-cellSize-70);
				autoUpdate.display();
			}
			stroke(255, 255, 0);
			line(rectoPX-(rectoSX/2)+20, rectoPY-(rectoSY/2)+40, rectoPX+(rectoSX/2)-20, rectoPY-(rectoSY/2)+40);
			line(rectoPX-(rectoSX/2)+20, rectoPY-(rectoSY/2)+80, rectoPX+(rectoSX/2)-20, rectoPY-(rectoSY/2)+80);

			// Both points share an x, so this is just the height of the stats area: rectoSY - 120,
			// which is 130 px for the 500-px panel. The three rows sit at a quarter, a half and
			// three quarters of it.
			int distY = (int)dist(rectoPX-(rectoSX/2)+20, rectoPY-(rectoSY/2)+90, 
			rectoPX-(rectoSX/2)+20, rectoPY+(rectoSY/2)-30);
			textSize(12);
			textAlign(LEFT);
			text("absolute news:  ", rectoPX-(rectoSX/2)+20, (rectoPY-(rectoSY/2)+90)+(distY * .25f));
			text("improvements:   ", rectoPX-(rectoSX/2)+20, (rectoPY-(rectoSY/2)+90)+(distY * .5f));
			text("repaired bugs:  ", rectoPX-(rectoSX/2)+20, (rectoPY-(rectoSY/2)+90)+(distY * .75f));

			textAlign(RIGHT);
			text(numOfNews, rectoPX+(rectoSX/2)-20, (rectoPY-(rectoSY/2)+90)+(distY * .25f));
			text(numOfImprovements, rectoPX+(rectoSX/2)-20, (rectoPY-(rectoSY/2)+90)+(distY * .5f));
			text(numOfBugs, rectoPX+(rectoSX/2)-20, (rectoPY-(rectoSY/2)+90)+(distY * .75f));

			textAlign(CENTER);
			fill(90,90,90);
			text(dateOfUpdate, rectoPX, rectoPY+(rectoSY/2)-20);


			// Starts the download on the first frame of a press over the update button.
			// downloadNewVersion fetches the whole jar in one call, so the frame waits until it
			// returns.
			if (update.mouseOver() == true 
					&& mousePressed == true 
						&& onePress == false
						) {
							onePress = true;
							println("clicked");
							appup.doWholeUpdate();
				}
		}

		/**
		 * Moves 20 px per frame. With height 1080 and cellSize 49, the panel opens from 1031 until
		 * the test fails at 611, after 21 steps, and closes in 21 steps back to 1031.
		 */
		public void move(boolean dir) {
			if (dir == true) {
				if (posY > height-sizeY+(cellSize)) {
					posY = posY-20;
				}
			} 
			else {
				if (posY < height-cellSize) {
					posY = posY+20;
				}
			}
		}

		/**
		 * Strict comparisons, so the border pixels count as outside.
		 */
		public boolean mouseOver() {
			if (mouseX > posX && mouseX < posX+sizeX
					&& mouseY > posY && mouseY < posY+sizeY) {
						return true;
			} 
			else {
				return false;
			}
		}
	}


	class background_view {
		/**
		 * Renders a textured, rotating planet with a cloud shell into an off-screen P3D buffer lit
		 * by one point light, then copies it to the screen. Held arrow and o/p keys shift the
		 * planet or the light.
		 */
		int positionX, positionY;
		PGraphics show;
		PImage starfield;
		PShape planet;
		PImage plantex  ;
		PShape clouds;
		PImage cloutex  ;
		// movement
		int li_posX, 
		li_posY, 
		li_posZ, 
		pl_posX, 
		pl_posY, 
		pl_posZ;
		int spd = 100;
		
		boolean movingpl;

		int     showingMode;
		float   showingAngle;

		public background_view() {
			// The buffer matches the window size at construction time; setup recreates the screens
			// when that size changes.
			show     = createGraphics(width, height, P3D);
			starfield = st_field;
			plantex   = planTexture;
			cloutex = planClouds;
			noStroke();
			fill(255);
			sphereDetail(40);
			// The radius is eleven twelfths of the height, 990 for a 1080 window, so the sphere is
			// far larger than the screen. Placed 1.2 heights down with no offset, its top edge is
			// 306 px from the top. The clouds sphere is 5 px larger so it wraps the planet.
			planet   = createShape(SPHERE, (height-(height/12)));                                       
			planet.setTexture(plantex);

			clouds = createShape(SPHERE, (height-(height/12))+5);
			clouds.setTexture(cloutex);
		}

		public void setMode(int mode) {
			showingMode = mode;
		}

		public void display() {
			// Uses the global keyPressed flag, so a held key repeats the change every frame, 100
			// units each time.
			if (keyPressed == true) {
				switch(keyCode) {
					case LEFT:
						if (movingpl) {
							pl_posX = pl_posX-spd;
						} 
						else {
							li_posX = li_posX-spd;
						}
						break;
					case UP:
						if (movingpl) {
							pl_posY = pl_posY-spd;
						} 
						else {
							li_posY = li_posY-spd;
						}
						break;
					case RIGHT:
						if (movingpl) {
							pl_posX = pl_posX+spd;
						} 
						else {
							li_posX = li_posX+spd;
						}
						break;
					case DOWN:
						if (movingpl) {
							pl_posY = pl_posY+spd;
						} 
						else {
							li_posY = li_posY+spd;
						}
						break;
				}

				// Space switches whether the arrows move the planet or the light; o and p move the
				// light along z.
				switch(key) {
					case ' ':
						if (movingpl == false) {
							movingpl = true;
						} 
						else {
							movingpl = false;
						}
						break;
					case  'o':
						li_posZ = li_posZ+spd;
						break;
					case  'p':
						li_posZ = li_posZ-spd;
						break;
				}
			}
			// Mode 0, which SinglePlayer sets, pins the planet's centre to the left edge 0.6
			// heights down and eases the light's x and y toward width. Any other mode keeps the
			// keyboard offsets and turns the planet about x instead of y.
			switch(showingMode) {
				case 0:
					
						pl_posX = -width/2;
						pl_posY = parseInt(-(height*.6f));
					li_posX = mover_TOWARDS(li_posX, width);
					li_posY = mover_TOWARDS(li_posY, width);
					showingAngle = 2 * PI;
					break;
				default:
					showingAngle = PI;
					break;
			}
			// draw background
			show.beginDraw();
			show.background(0);
			show.hint(DISABLE_DEPTH_MASK);
			show.hint(ENABLE_DEPTH_MASK);
			show.pushMatrix();
			// draw planet
			show.translate(show.width/2 + pl_posX, (show.height*1.2f) + pl_posY, 0 + pl_posZ);
			// draw light
			show.pointLight(255, 255, 255, 0 + li_posX, (-show.height*3.6f)+1050 + li_posY, ((-show.height*2)+650) + li_posZ);

			// The cloud rotation is applied on top of the planet's, so the clouds turn at the sum
			// of both rates.
			if (showingAngle == PI) {
				// planet
				show.rotateX(-(PI*frameCount/15000.0f));
				show.shape(planet, 0, 0);
				// clouds
				show.rotateX(-(PI*frameCount/8000.0f));
				show.shape(clouds, 0, 0);
			} 
			else {
				if (showingAngle == 2 * PI) {
					// planet
					show.rotateY(PI*frameCount/7500.0f);
					show.shape(planet, 0, 0);
					// clouds
					show.rotateY(PI*frameCount/4000.0f);
					show.shape(clouds, 0, 0);
				}
			}

			show.fill(255);

			show.popMatrix();
			show.endDraw();
			// Copies the buffer over the whole window, covering whatever the caller drew before
			// it.
			image(show, 0, 0);
			
			fill(255);
			textAlign(LEFT);
			text(round(frameRate) + " FPS", 10, 10);
			text(movingpl + " moving the planet", 10, 30);

			textAlign(RIGHT);
			text("Planet x: "+pl_posX+", y:"+pl_posY+", z:"+pl_posZ, width-10, 10);
			text("Light  x: "+ li_posX+", y:"+ li_posY+", z:"+ li_posZ, width-10, 30);
		}
		
		/**
		 * Steps initial up by spd until it reaches finish, then returns finish. Going from 1850
		 * toward 1920 it first returns 1950, because the test comes before the step, and returns
		 * 1920 on the next frame.
		 */
		public int mover_TOWARDS(int initial, int finish) {
			if (initial < finish) {
				return initial+spd;
			} 
			else {
				return finish;
			}
		}
		
		/**
		 * Mirror of mover_TOWARDS: steps down by spd while above finish, otherwise returns finish.
		 */
		public int mover_BACKWARDS(int initial, int finish) {
			if (initial > finish) {
				return initial-spd;
			} 
			else {
				return finish;
			}
		}
	}

	class button {
		/**
		 * bp1 and bp2 start on the top-left and bottom-right corners. On hover they slide toward
		 * each other along the top and bottom edges, and the lines each draws back to its corner
		 * make the border grow.
		 */
		button_point bp1, bp2;
		int          positionX, positionY;
		/**
		 * Defaults used by the constructors that take no size.
		 */
		int          sizeX = 200, sizeY = 30;
		String              text;
		int          url;
		/**
		 * pressed stays true from the click until wATrans_IfTrans reports the change made;
		 * loaderneeded routes the layout change through the loading screen.
		 */
		boolean      pressed, loaderneeded;
		boolean      transneeded = true;

		/**
		 * Only this constructor sets the corner points' speed, to a twelfth of the width; the
		 * others keep button_point's default of 20.
		 */
		public button(int x, int y) {
			positionX = x;
			positionY = y;
			text = "button";
			text = text.toUpperCase();
			bp1 = new button_point(1, positionX-(sizeX/2), positionY-(sizeY/2));
			bp2 = new button_point(2, positionX+(sizeX/2), positionY+(sizeY/2));
			bp1.setSpeed(sizeX/12);
			bp2.setSpeed(sizeX/12);
		}

		public button(String txt, int x, int y, int sx, int sy) {
			sizeX = sx;
			sizeY = sy;
			positionX = x;
			positionY = y;
			text = txt;
			text = text.toUpperCase();
			bp1 = new button_point(1, positionX-(sizeX/2), positionY-(sizeY/2));
			bp2 = new button_point(2, positionX+(sizeX/2), positionY+(sizeY/2));
		}

		public button(String txt, int x, int y) {
			positionX = x;
			positionY = y;
			text = txt;
			text = text.toUpperCase();
			bp1 = new button_point(1, positionX-(sizeX/2), positionY-(sizeY/2));
			bp2 = new button_point(2, positionX+(sizeX/2), positionY+(sizeY/2));
		}

		public void setURL(int newUrl) {
			url = newUrl;
		}

		/**
		 * The corner points get new default positions too, which lets dataFeed reposition its
		 * buttons every frame.
		 */
		public void setPosition(int x, int y) {
			positionX = x;
			positionY = y;
			bp1.setPosition(x-(sizeX/2), y-(sizeY/2));
			bp2.setPosition(x+(sizeX/2), y+(sizeY/2));
		}

		public void display() {
			// Fill alpha follows transL and stroke alpha follows transLO, so corners and edges
			// fade as the overlay darkens; the edges are drawn 105 less opaque than the corners.
			fill(0, 255, 255, transL);
			stroke(0, 255, 255, transLO);
			strokeWeight(5);
			point(positionX-(sizeX/2), positionY-(sizeY/2));
			point(positionX+(sizeX/2), positionY+(sizeY/2));
			strokeWeight(1);
			stroke(0, 255, 255, transLO-105);
			line(positionX-(sizeX/2), positionY-(sizeY/2), positionX+(sizeX/2), positionY-(sizeY/2));
			line(positionX-(sizeX/2), positionY+(sizeY/2), positionX+(sizeX/2), positionY+(sizeY/2));

			// While hovered, bp1 moves right and bp2 moves left each frame. The hover fill appears
			// only when bp2's x equals bp1's default x exactly.
			if (mouseOver() == true) {
				bp1.movement = 1;
				bp2.movement = 2;
				if (bp2.positionX == bp1.defPosX) {
					fill(0, 255, 255, 10);
					rectMode(CENTER);
					rect(positionX, positionY, sizeX, sizeY);
				}
			} 
			else {
				// After the mouse leaves, each point moves back toward its corner and stops once
				// its x lands exactly on its default.
				if (bp1.positionX == bp1.defPosX) {
					bp1.movement = 0;
				} 
				else {
					bp1.movement = 2;
				}

				if (bp2.positionX == bp2.defPosX) {
					bp2.movement = 0;
				} 
				else {
					bp2.movement = 1;
				}
			}


			bp1.display();
			bp2.display();

			// A press sets the global transitioning flag for buttons that need a fade, so the
			// overlay starts on the same frame.
			if (mousePressed == true && mouseOver() == true) {
				if (bp2.positionX == bp1.defPosX) {
					fill(0, 255, 255, 30);
					rectMode(CENTER);
					rect(positionX, positionY, sizeX, sizeY);
				}
				if (transneeded == true) {
					transitioning = true;
				}
				pressed = true;
			}
			fill(0, 255, 255);
			textAlign(CENTER);
			textSize(15);
			text(text, positionX, positionY+6);
			textSize(10);

			// Keeps calling wATrans_IfTrans every frame until it returns false, which happens once
			// the layout has changed or when no fade was running.
			if (pressed == true) {
				pressed = wATrans_IfTrans(url, loaderneeded);
			}
		}

		public void setLoaderNeedeability(boolean needed) {
			loaderneeded = needed;
		}

		public void setTransitionNeedeability(boolean needed) {
			transneeded = needed;
		}

		/**
		 * Unlike the constructors, this does not upper-case the text.
		 */
		public void setText(String tx) {
			text = tx;
		}

		/**
		 * Same strict bounds as the drawn border, centred on the position.
		 */
		public boolean mouseOver() {
			if (mouseX > positionX-(sizeX/2) && mouseX < positionX+(sizeX/2)
					&& mouseY > positionY-(sizeY/2) && mouseY < positionY+(sizeY/2)) {
						return true;
			} 
			else {
				return false;
			}
		}
	}

	class button_point {
		/**
		 * One animated corner of a button. movement 0 draws it at its default spot, while 1 and 2
		 * step it right or left by speed each frame, within sizeX of the default.
		 */
		int ID;
		int speed = 20;
		int positionX, positionY;
		int defPosX, defPosY;
		int movement;
		/**
		 * sizeX limits how far the point can travel from its default and does not follow the
		 * owning button's size.
		 */
		int sizeX = 200, sizeY = 30;

		public button_point(int tid, int x, int y) {
			ID = tid;
			positionX = x;
			positionY = y;
			defPosX = x;
			defPosY = y;
		}

		public void setSpeed(int newSpeed) {
			speed = newSpeed;
		}

		public void setPosition(int x, int y) {
			positionX = x;
			positionY = y;
			defPosX = x;
			defPosY = y;
		}

		public void display() {
			stroke(0, 255, 255, transLO);
			strokeWeight(5);
			switch(movement) {
				case 0:
					point(defPosX, defPosY);
					break;
				case 1:
					moveRIGHT();
					point(positionX, positionY);
					break;
				case 2:
					moveLEFT();
					point(positionX, positionY);
					break;
			}
			strokeWeight(1);

			// The line from the moving point back to its default spot forms the growing edge.
			line(positionX, positionY, defPosX, defPosY);
			strokeWeight(1);
		}

		public void moveLEFT() {
			if (positionX > (defPosX-(sizeX))) {
				positionX = positionX-speed;
			}
		}

		public void moveRIGHT() {
			if (positionX < (defPosX+(sizeX))) {
				positionX = positionX+speed;
			}
		}
	}

	class listItem {
		/**
		 * One row in the single-player world list, drawn into the list canvas rather than onto the
		 * screen. ID is its index in the file listing and fixes its vertical slot.
		 */
		int ID;
		int posX, posY, sizeX, sizeY;
		String worldName, Mode;
		int scrl;
		boolean active;
		Date date = new Date();

		PImage icon;

		public listItem(int tID, String wn, String md, Date dt) {
			ID = tID;
			worldName = wn;
			Mode = md;
			date = dt;

			// Width is a quarter of the window rounded down to whole cells: 1920/4 = 480 and
			// 480/49 = 9, giving 441 px. Height is three cells.
			sizeX = ((((width/4)/cellSize)*cellSize));
			sizeY = 3*cellSize;
			posX = 0;
			posY = 0+(sizeY*ID);
		}

		/**
		 * Converts screen coordinates to the list canvas, which is drawn at (cellSize,
		 * 3*cellSize). The x test adds cellSize directly, and the y test adds sizeY, which equals
		 * 3*cellSize, plus the scroll offset. scrl is updated later in display, so the first call
		 * there uses the previous frame's offset.
		 */
		public boolean mouseOver() {
			if (mouseX > posX+cellSize && mouseX < posX+sizeX+cellSize
					&& mouseY > posY+sizeY+scrl && mouseY < posY+(sizeY*2)+scrl) {
						return true;
			} 
			else {
				return false;
			}
		}

		public void setActivity(boolean state) {
			active = state;
		}

		public void display(int scroolY, PGraphics sWL) {
			// A click writes this row's ID into SinglePlayer.activeButton, and every row compares
			// itself against that shared index, so only one row is active.
			if (mouseOver() == true
					&& mousePressed == true
						) {
							SP.activeButton = ID;
				}
			if (SP.activeButton == ID) {
				active = true;
			} 
			else {
				active = false;
			}

			scrl = scroolY;
			sWL.strokeWeight(1);
			sWL.stroke(255,255,255,0);
			if (mouseOver()) {
				sWL.fill(0, 255, 255,15);
			} 
			else {
				sWL.fill(0, 255, 255,10);
			}
			// The active shade overrides the hover shade.
			if (active == true) {
				sWL.fill(0, 255, 255,20);
			}
			sWL.rect(posX, posY+scroolY, sizeX, sizeY);

			sWL.textSize(10);
			sWL.fill(100,100,100);
			sWL.textAlign(RIGHT);
			// Built from the deprecated Date getters: getYear counts from 1900 and getMonth from
			// 0, hence the additions. Minutes are not padded, so 9:05 prints as 9:5.
			sWL.text(date.getDate()+"/"+(date.getMonth()+1)+"/"+(date.getYear()+1900)+" "+date.getHours()+":"+date.getMinutes(), sizeX-cellSize-10, posY+(sizeY-cellSize)+cellSize/2-5+scroolY);
			sWL.fill(0, 255, 255);
			sWL.textAlign(LEFT);
			sWL.textSize(15);
			sWL.text(worldName.toUpperCase(), cellSize, posY+cellSize/2-5+scroolY);

			if (mouseOver() == true) {
				sWL.stroke(255,200,0);
			} 
			else {
				sWL.stroke(255,127,0);
			}
			if (active == true) {
				sWL.stroke(255,255,0);
			}
			sWL.strokeWeight(8);
			// A dot at the row's bottom-right and a vertical bar along its left side, coloured by
			// hover and active state.
			sWL.point(sizeX-(cellSize/2), posY+sizeY-(cellSize/2)+scroolY);
			sWL.strokeWeight(3);
			sWL.strokeCap(ROUND);
			sWL.line(cellSize/2, (posY+sizeY-(cellSize/2))+scroolY, 
			cellSize/2, (posY+(cellSize/2))+scroolY);
		}
	}

	class logo {
		/**
		 * Outlines letters from hand-placed points: consecutive points with the same ID are joined
		 * by lines, and a change of ID starts a new letter. Coordinates are relative to
		 * MS.logoposX/logoposY, which MainScreen copies from positionX/positionY.
		 */
		ArrayList<logo_points> points = new ArrayList<logo_points>();
		boolean      canBeAdded;
		int          dista = 25;
		int          positionX, positionY;
		int          sizeX, sizeY;
		public logo() {
			positionX = width/2;
			positionY = (height/6);
			sizeX = width/2;
			sizeY = (height/6)*2;
			points.add(new logo_points(1, -225, 63)); // S
			points.add(new logo_points(1, -167, 12)); // S
			points.add(new logo_points(1, -232, -26));
			points.add(new logo_points(1, -164, -49));
			points.add(new logo_points(2, -147, -49)); // P
			points.add(new logo_points(2, -76 , -18));
			points.add(new logo_points(2, -140, 8));
			points.add(new logo_points(2, -141, 43));
			points.add(new logo_points(3, -80, 50));   // A
			points.add(new logo_points(3, -43, -48));
			points.add(new logo_points(3, -10, 50));
			points.add(new logo_points(4, 57, -44));   // C
			points.add(new logo_points(4, -4, -3));
			points.add(new logo_points(4, 56, 38));
			points.add(new logo_points(5, 130, -49)); // E
			points.add(new logo_points(5, 84, -48));
			points.add(new logo_points(5, 127, -4));
			points.add(new logo_points(5, 89, 40));
			points.add(new logo_points(5, 133, 38));
			points.add(new logo_points(6, 162, 56)); // R
			points.add(new logo_points(6, 161, -50));
			points.add(new logo_points(6, 217, -16));
			points.add(new logo_points(6, 170, 1));
			points.add(new logo_points(6, 247, 68));
		}

		public void display() {
			stroke(0, 255, 255, transLO);
			fill(255,255,255,0);
			// Starts at 1 so each point can be compared with the one before it.
			for (int i = 1; i < points.size(); i++ ) {
				if (points.get(i-1).ID == points.get(i).ID) {
					line(points.get(i).positionX + MS.logoposX, points.get(i).positionY + MS.logoposY, 
					points.get(i-1).positionX + MS.logoposX, points.get(i-1).positionY + MS.logoposY);
				}
				// Each point's display leaves the stroke cyan at weight 1, and the next line drawn
				// uses that stroke.
				points.get(0).display();
				points.get(i).display();
			}
		}
	}

	class logo_points {
		/**
		 * One vertex of the logo, keeping its default so changePosition can jitter around it.
		 */
		int ID;
		int defPosX, defPosY;
		int positionX, positionY;

		public logo_points(int tid, int x, int y) {
			positionX = x;
			positionY = y;
			ID = tid;
			defPosX = positionX;
			defPosY = positionY;
		}

		public void display() {
			stroke(0, 255, 255, transLO);
			strokeWeight(5);
			point(positionX+MS.logoposX, positionY+MS.logoposY);
			strokeWeight(1);
		}

		/**
		 * Prints a Java statement that would recreate this point at its current position.
		 */
		public void displayCode() {
			println("points.add(new logo_points("+ID + "," +positionX+","+positionY+ "));");
		}

		/**
		 * Moves the point up to 10 px from its default, in a direction set by the time in seconds;
		 * random is drawn anew on each call, so the distance changes every call.
		 */
		public void changePosition() {
			float t = millis() / 1000.0f;
			positionX = (int)(defPosX + random(10) * cos(t));
			positionY = (int)(defPosY + random(10) * sin(t));
		}
	}

	class progressBar {
		/**
		 * A framed bar filled from the left by a whole number of pixels per percent.
		 */
		int positionX, positionY;
		int sizeX, sizeY;
		int percentage = 0;
		int SizeOnePercent;

		public progressBar(int x, int y, int sx, int sy) {
			positionX = x;
			positionY = y;
			sizeX = sx;
			sizeY = sy;
			// Integer division: a 160-wide bar gets 1 px per percent, so a full bar fills 100 px,
			// and a 260-wide bar gets 2 px and fills 200. Any width under 100 gives 0 and no fill.
			SizeOnePercent = sizeX/100;
		}

		public void setPercents(int prcnt) {
			percentage = prcnt;
		}

		public void setPosition(int x, int y) {
			positionX = x;
			positionY = y;
		}

		/**
		 * With CENTER the frame is drawn centred. With CORNER, as dataFeed passes, the same
		 * centred box is drawn by shifting to its top-left, so both put the frame in one place.
		 * The fill always starts at the frame's left edge.
		 */
		public void display(int mode) {
			rectMode(mode);
			fill(0, 255, 255,5);
			stroke(0, 255, 255);
			if (mode == CENTER) {
				rect(positionX, positionY, sizeX, sizeY);
			} 
			else {
				rect(positionX-(sizeX/2), positionY-(sizeY/2), sizeX, sizeY);
			}
			rectMode(CORNER);
			fill(0, 255, 255,10);
			stroke(0, 255, 255,0);
			rect(positionX-(sizeX/2), positionY-(sizeY/2), SizeOnePercent*percentage, sizeY);
			textAlign(CENTER);
			fill(0, 255, 255);
			text(percentage + " %", positionX, positionY+5);
			textAlign(LEFT);
		}

	}

	/**************************************************************************************************************************************
	 * Savers
	 */

	public JSONObject load_JSON(String URL) {
		// Thin wrappers over Processing's JSON loaders and saver; the argument may be a file path
		// or a URL.
		return loadJSONObject(URL);
	}

	public JSONArray load_JSONA(String URL) {
		return loadJSONArray(URL);
	}

	public void save_JSON(JSONObject json, String URL) {
		saveJSONObject(json, URL);
	}

	class Loading {
		/**
		 * The loading screen, shown for layout -1 and any number without its own case. It spins a
		 * small textured sphere and counts from 0 to 100, one step per frame, then switches to the
		 * layout stored in ciel.
		 */
		int positionX, positionY;
		int percentage;
		int ciel;
		int sizePerPercent;
		boolean easing, loading;
		PGraphics show;
		PImage starfield;
		PShape planet;
		PImage plantex  ;

		public Loading() {
			show     	 = createGraphics(width, height, P3D);
			positionX = width/2;
			positionY = height/2;
			starfield = st_field;
			// The sphere uses the clouds image as its texture.
			plantex   = planClouds;
			noStroke();
			fill(255);
			sphereDetail(40);
			planet   = createShape(SPHERE, 100);                                       
			planet.setTexture(plantex);
		}

		public void display() {
			// Ends a finished fade without comparing against transTO, since while loading
			// actualLayout is -1 rather than the fade's target.
			transNeedToHide();
			
			positionX = width/2;
			positionY = height/2;
			// One step per frame, so at 60 FPS the count takes about 1.7 s. percentage is reset so
			// the next load starts at 0.
			if (percentage < 100) {
				percentage += 1;
			} 
			else {
				percentage = 0;
				actualLayout = ciel;
			}


			background(70);

			show.beginDraw();
			show.background(0);
			show.lights();
			show.hint(DISABLE_DEPTH_MASK);
			show.hint(ENABLE_DEPTH_MASK);
			show.pushMatrix();
			show.translate(show.width/2, show.height/2, 0);
			show.rotateY(PI*frameCount/50.0f);
			show.shape(planet, 0, 0);
			show.popMatrix();
			show.endDraw();
			image(show, 0, 0);

			stroke(0, 255, 255);
			fill(0, 0, 0,50);
			rectMode(CENTER);
			// The track spans three quarters of the width. At 1920 it is 1440 px and
			// sizePerPercent is 14. At 50 % the marker points sit 14*26 = 364 px either side of
			// centre, and the fill rectangle is 14*52 = 728 px wide, so its edges meet the points.
			int sizeOfBox = (width-(width/4));
			sizePerPercent = sizeOfBox/100;
			line(positionX-(sizeOfBox/2), positionY-15, positionX+(sizeOfBox/2), positionY-15);
			line(positionX-(sizeOfBox/2), positionY+15, positionX+(sizeOfBox/2), positionY+15);
			strokeWeight(5);

			point(positionX-(sizePerPercent*((percentage/2)+1)), positionY-15);
			point(positionX+(sizePerPercent*((percentage/2)+1)), positionY-15);


			point(positionX-(sizePerPercent*((percentage/2)+1)), positionY+15);
			point(positionX+(sizePerPercent*((percentage/2)+1)), positionY+15);
			
			strokeWeight(2);
			
			strokeWeight(1);
			rectMode(CENTER);
			fill(0, 255, 255, 25);
			rect(positionX, positionY, sizePerPercent*(percentage+2), 30);

			fill(0, 255, 255);
			textAlign(CENTER);
			textSize(20);
			text(percentage + " %", width/2, (height/2)+6);
			textSize(30);
			text("LOADING", width/2, (height/6)+6);
			textSize(10);

		}

		/**
		 * Puts the sketch on the loader's layout and remembers where to go when the count
		 * finishes.
		 */
		public void loadLayout(int l) {
			actualLayout = -1;
			ciel = l;
		}
	}

	class MainScreen {
		/**
		 * Main menu: the planet background, four stacked buttons, the logo and, when online, the
		 * update panel.
		 */
		ArrayList<button> bttn = new ArrayList<button>();
		background_view bw;
		logo lg;
		dataFeed df;
		int        logoposX, logoposY;
		public MainScreen() {
			// draw compares the window size against these values to decide when to rebuild
			// everything.
			st_w = width;
			st_h = height;
			cellSize = width/39;
			bw = new background_view();
			lg = new logo();
			df = new dataFeed();
			if (CONECTIVITY == true) df.loadDatas();
			// Any mode other than 0 makes the background rotate about x without pinned offsets.
			bw.setMode(-1);

			logoposX = lg.positionX;
			logoposY = lg.positionY;

			bttn.add(new button("singleplayer", width/2, (height/2)-70, 300, 30));
			bttn.add(new button("multiplayer", width/2, (height/2), 300, 30));
			bttn.add(new button("options", width/2, (height/2)+70, 300, 30));
			bttn.add(new button("quit game", width/2, (height/2)+140, 300, 30));

			// Targets 1 and 2 are the single-player and multiplayer layouts; 3 has no case in
			// createLayout and so reaches the loader's default branch.
			bttn.get(0).setURL(1);
			bttn.get(1).setURL(2);
			bttn.get(2).setURL(3);
			// Quit needs no fade; display handles its click directly.
			bttn.get(3).setTransitionNeedeability(false);
		}

		public void display() {
			transitioningHide();
			background(0);
			bw.display();

			// Once an update is installed, only the quit button is shown, relabelled RESTART and
			// centred; it still exits.
			if (appup.done != true) {
				for (button b : bttn) {
					b.display();
				}
			} 
			else {
				bttn.get(3).setPosition(width/2, height/2);
				bttn.get(3).setText("RESTART");
				fill(0, 255, 255);
				textAlign(CENTER);
				text("YOU NEED TO RUN THE GAME AGAIN", width/2, height/2-20);
				text("TO SEE STUFF FROM AN UPDATE", width/2, height/2+27);
				bttn.get(3).display();
			}
			lg.display();
			if (CONECTIVITY == true) df.display();

			// Tested apart from the button's own press handling, so a press anywhere on its area
			// exits at once.
			if (bttn.get(3).mouseOver() == true && mousePressed == true) {
				exit();
			}
		}
	}

	/** *************************************************************************************************************************************************
	 * Single player
	 */
	class SinglePlayer {
		/**
		 * Lists the folders in worlds and shows the selected one's details, with buttons to go
		 * back, create, play, edit, copy and delete.
		 */
		ArrayList<listItem> items = new ArrayList<listItem>();
		/**
		 * Index into files, shared with every listItem: rows write it on click and read it to
		 * decide which one is active.
		 */
		int activeButton = -1; // there is no world showing
		boolean noWorlds;

		background_view bw;
		button start,
		edit,
		delete,
		copy,
		create,
		back;
		int scroolPos = 0;
		File[] files;
		PGraphics WL;

		public SinglePlayer() {	
			// The list canvas is the list width and 16 cells tall; rows beyond it are clipped.
			WL = createGraphics(((((width/4)/cellSize)*cellSize)), 16*cellSize, P3D);
			bw = new background_view();
			// The buttons sit on one row 20.5 cells down, with x positions and widths given in
			// cells. return and play go to layout 0, play through the loader, while new world and
			// delete target layout 1 without a fade, so they stay on this screen.
			back = new button("return", parseInt(cellSize*3), parseInt(cellSize*20.5f), cellSize*4, cellSize);
			back.setURL(0);
			create = new button("new world", parseInt(cellSize*8), parseInt(cellSize*20.5f), cellSize*4, cellSize); 
			create.setTransitionNeedeability(false);
			create.setURL(1);
			start = new button("play"  , parseInt(cellSize*36), parseInt(cellSize*20.5f), cellSize*4, cellSize);
			start.setURL(0);
			start.setLoaderNeedeability(true);
			// edit and copy keep url 0 and the default fade, so pressing them returns to the main
			// menu.
			edit = new button("edit", parseInt(cellSize*30.5f), parseInt(cellSize*20.5f), cellSize*3, cellSize);
			copy = new button("copy", parseInt(cellSize*26.5f), parseInt(cellSize*20.5f), cellSize*3, cellSize);
			delete = new button("delete", parseInt(cellSize*22.5f), parseInt(cellSize*20.5f), cellSize*3, cellSize);
			delete.setTransitionNeedeability(false);
			delete.setURL(1);
			nactiSoubory();
		}

		/**
		 * Rebuilds the item list from the worlds folder: each entry becomes a row whose ID is its
		 * index, showing the folder name and last-modified time.
		 */
		public void nactiSoubory() {
			items.clear();
			files = listFiles(sketchPath()+"/worlds");
			// worlds folder does not exist yet
			if (files == null) {
				files = new File[0];
			}
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				items.add(new listItem(i, f.getName(), "0", new Date(f.lastModified())));
			}
			if (files.length < 1) {
				noWorlds = true;
			} 
			else {
				noWorlds = false;
			}
		}

		/**
		 * Rescans the folder on every frame, so worlds created or deleted outside the app appear
		 * on the next frame.
		 */
		public void display() {
			transitioningHide();
			nactiSoubory();

			// Pressing new world clears the selection before the list is drawn.
			if (create.mouseOver() && mousePressed == true) {
				activeButton = -1;
			}
			// Held arrow keys scroll the list one pixel per frame in either direction, without a
			// limit.
			if (keyPressed == true) {
				if (keyCode == UP) {
					scroolPos = scroolPos-1;
				}
				if (keyCode == DOWN) {
					scroolPos = scroolPos+1;
				}
			}

			background(0);
			WL.beginDraw();
			WL.background(0, 255, 255,10);
			for (listItem li : items) {
				li.display(scroolPos, WL);
			}
			WL.endDraw();
			// bw.display covers the whole window, so it runs after the background clear and before
			// the list canvas and panels are drawn over it.
			bw.display();
			bw.setMode(0);

			fill(255,255,255,10);
			rectMode(CORNER);
			imageMode(CORNER);
			image(WL, cellSize,cellSize*3);
			imageMode(CORNER);

			// slider
			fill(0, 255, 255,5);
			// A fixed track to the right of the list with a one-cell thumb at its top; it does not
			// follow scroolPos.
			rect((((width/4)/cellSize)+1)*cellSize, 3*cellSize, cellSize/4, 16*cellSize);
			fill(0, 255, 255,10);
			rect((((width/4)/cellSize)+1)*cellSize, 3*cellSize, cellSize/4, cellSize);
			// world view box

			if (activeButton >= 0) {
				// The selected world's informations.json is read every frame and must hold the six
				// integer and three string fields read below.
				File f = files[activeButton];
				JSONObject json = load_JSON(f.getPath()+"/informations.json");
				String[] info = new String[9];


				info[0]  = ""+json.getInt("year");
				info[1]  = ""+json.getInt("timePlayed");
				info[2]  = ""+json.getInt("ownedPlanets");
				info[3]  = ""+json.getInt("discoveredPlanets");
				info[4]  = ""+json.getInt("destroyedPlanets");
				info[5]  = ""+json.getInt("createdPlanets");
				info[6]  = json.getString("nameOfMotherPlanet");
				info[7]  = json.getString("nameOfGalaxy");
				info[8]  = json.getString("nameOfUniverse");


				// With h as half the width in whole cells, the panel starts h+2 cells in and spans
				// h-2 cells: at 1920 wide, h is 19, so it starts at 1029 px and is 833 px wide.
				int rectaPosX = ((width/2/cellSize)+2)*cellSize;
				int rectaSizeX = ((width/2/cellSize)-2)*cellSize;
				rect(rectaPosX, cellSize*3, rectaSizeX, cellSize*5);
				rect(rectaPosX, cellSize*9, rectaSizeX, cellSize*10);

				textAlign(LEFT);
				fill(0, 255, 255);
				textSize(30);
				text(f.getName(), rectaPosX+10, cellSize*4-10);
				textSize(20);
				textAlign(CENTER);
				// The three names are centred at one, three and five sixths of the panel width.
				text(info[6], rectaPosX+(rectaSizeX/6*1), (cellSize*10)+cellSize/2-10);
				text(info[7], rectaPosX+(rectaSizeX/6*3), (cellSize*10)+cellSize/2-10);
				text(info[8], rectaPosX+(rectaSizeX/6*5), (cellSize*10)+cellSize/2-10);
				textSize(12);
				text("MOTHER PLANET", rectaPosX+(rectaSizeX/6*1), (cellSize*9)+cellSize/2);
				text("GALAXY", rectaPosX+(rectaSizeX/6*3), (cellSize*9)+cellSize/2);
				text("UNIVERSE", rectaPosX+(rectaSizeX/6*5), (cellSize*9)+cellSize/2);
				textAlign(RIGHT);

				start.display();
				edit.display();
				copy.display();
				delete.display();
				// Deletes the files directly inside the world folder and then the folder itself,
				// rescans, and moves the selection to the previous row, or to -1 if the first row
				// was deleted.
				if (delete.mouseOver() 
						&& mousePressed == true
							&& onePress == false
							) {
								onePress = true;
								for (File w : f.listFiles()) w.delete();
								f.delete();
								nactiSoubory();
								activeButton = activeButton-1;
					}
			}
			back.display();
			create.display();
			// Creates a world folder holding a copy of def_informations. With no worlds it is
			// NEW_WORLD; otherwise the number starts at the count of worlds and rises until the
			// name is free, so with two worlds the first try is NEW_WORLD (2).
			if (create.mouseOver() && mousePressed == true
					&& onePress == false
						) {
							onePress = true;
							nactiSoubory();
							if (items.size() < 1) {
								saveJSONObject(def_informations, sketchPath()+"/worlds/"+"NEW_WORLD/informations.json");
							} 
							else {
								int n = items.size();
								while (new File(sketchPath()+"/worlds/"+"NEW_WORLD ("+n+")").exists()) n++;
								saveJSONObject(def_informations, sketchPath()+"/worlds/"+"NEW_WORLD ("+n+")/informations.json");
							}
				}

			if (noWorlds) {
				fill(0, 255, 255,127);
				textAlign(CENTER);
				textSize(20);
				text("THERE ARE NO WORLDS YET", (width/4/cellSize*cellSize)/2+cellSize, cellSize*5);
				fill(0, 255, 255);
			}
			strokeWeight(1);
			// Faint grid over the whole screen, built in setup.
			for (grid_line o : lines) {
				o.display();
			}

			fill(0);
			textAlign(CENTER);
			textSize(10);
			text("SINGLEPLAYER", cellSize, cellSize);
		}

	}

	/** ******************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************************
	 * TOOLS
	 */
	public void createLayout(int t) {

		// Draws the screen for t: 0 is the main menu, 1 single player, 2 nothing, and any other
		// value, including the -1 set by loadLayout, the loading screen. A footer with the version
		// and the connectivity flag follows on every screen.
		switch(t) {
			case 0:
				MS.display();
				break;
			case 1:
				SP.display();
				break;

			case 2:
				//Multiplayer
				break;
			default:
				LDG.display();
				break;
		}

		fill(0, 255, 255);
		textAlign(RIGHT);
		textSize(10);
		text("SPACER (" + version + ")", width-10, height-10);
		text(CONECTIVITY + " ", width-10, height-30);
	}

	class grid_line {
		/**
		 * A fixed line segment between two points, drawn almost transparent.
		 */
		private int ID;
		private int endX, endY;
		private int posX, posY;

		public grid_line(int id, int px, int py, int ex, int ey) {
			ID = id;
			posX = px;
			posY = py;
			endX = ex;
			endY = ey;
		}

		public void display() {
			stroke(255,255,255,3);
			line(posX, posY, endX, endY);
			fill(255);
			textAlign(CENTER);
		}

		/**
		 * Moves only the start point; the end stays where it was.
		 */
		public void set_positions(int px, int py) {
			posX = px;
			posY = py;
		}
	}


	/**
	 * *************************************************************************************************************************************************
	 * Files
	 */

	public void fileLoader(int findPath) {
		// Prints the name, type, size and modification time of every entry in the sketch folder to
		// the console.
		String path = sketchPath();
		println("\nListing info about all files in a directory: ");
		File[] files = listFiles(path);

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			println("Name: " + f.getName());
			println("Is directory: " + f.isDirectory());
			println("Size: " + f.length());
			String lastModified = new Date(f.lastModified()).toString();
			println("Last Modified: " + lastModified);
			println("-----------------------");
		}
	}

	// This function returns all the files in a directory as an array of Strings
	public String[] listFileNames(String dir) {
		File file = new File(dir);
		// A path that does not exist also fails isDirectory, so it returns null as well; callers
		// must check before using the array.
		if (file.isDirectory()) {
			String names[] = file.list();
			return names;
		} 
		else {
			// If it's not a directory
			return null;
		}
	}

	// This function returns all the files in a directory as an array of File objects
	// This is useful if you want more info about the file
	public File[] listFiles(String dir) {
		File file = new File(dir);
		// A missing path also fails isDirectory and returns null; nactiSoubory replaces that with
		// an empty array.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			return files;
		} 
		else {
			// If it's not a directory
			return null;
		}
	}

	class app_updater {
		/**
		 * Drives a three-stage update, one step per frame through reloadMe. Downloading ends when
		 * the fetched jar's length equals fileSize from the feed. Installing then writes it over
		 * lib/main_menu.jar and counts installPer to 100, after which done is set. In developer
		 * mode it also publishes the running build as a new feed.
		 */
		byte[]       newVersion;
		JSONObject   feedJSON;
		boolean      downloading,
		installing,
		done;
		int          sizeOfUpdate,
		installPer;
		public app_updater() {
		}
		
		public void reloadMe()	{
			if (downloading == true && checkStatusDownload() == false) {
				downloading = false;
				installNewVersion();
			}
			if (installing == true && checkStatusInstall() == false) {
				installing = false;
				done = true;
				println("done");
			}
		}

		public void setInformations(JSONObject serverJSON) {
			feedJSON = serverJSON;
			// The stored size is the byte count the download must reach; getDownPercents divides
			// it into hundredths.
			sizeOfUpdate = feedJSON.getInt("fileSize");
		}

		public JSONObject getInformations() {
			return feedJSON;
		}

		/**
		 * true means still downloading: the fetched length does not yet match the announced size.
		 */
		public boolean checkStatusDownload() {
			if (newVersion.length != sizeOfUpdate) {
				return true;
			} 
			else {
				return false;
			}
		}

		/**
		 * true until installPer reaches exactly 100.
		 */
		public boolean checkStatusInstall() {
			if (installPer != 100) {
				return true;
			} 
			else {
				return false;
			}
		}

		public void doWholeUpdate() {
			downloadNewVersion();
		}

		public void downloadNewVersion() {
			// loadBytes returns the whole file in one blocking call, or null on failure, in which
			// case downloading stays false and nothing further happens.
			newVersion = loadBytes(UPDATESERVER + "/update/main_menu.jar");
			downloading = newVersion != null;
			println("downloading");
		}

		public int getDownPercents() {
			int per = 0;
			downloading = checkStatusDownload();
			if (downloading == true) {
				// Integer percent of the announced size: with fileSize 2,000,000 each percent is
				// 20,000 bytes, so 1,000,000 bytes read gives 50.
				per = newVersion.length/(sizeOfUpdate/100);
			} 
			return per;
		}

		public int getInstPercents() {
			int per = 0;
			installing = checkStatusInstall();
			if (installing == true) {
				// Returns the current count and then adds one, so each call during installation
				// moves the bar one percent; dataFeed calls it once per frame.
				per = (installPer++);
			} 
			return per;
		}

		/**
		 * Reports install progress when installing, else download progress when downloading, else
		 * 0.
		 */
		public int getPercents() {
			int per = 0;
			if (installing == true) {
				per = getInstPercents();
			} 
			else {
				if (downloading == true) {
					per = getDownPercents();
				}
			}
			return per;

		}

		public void installNewVersion() {
			installing = true;
			// The jar is written in one call; the install percentage that follows is a frame
			// counter rather than a measure of bytes written.
			saveBytes("lib/main_menu.jar", newVersion);
			println("installing");
		}
		
		/**
		 * Writes a feed with the keys that loadDatas and setInformations read, naming the running
		 * version as newest with zero counts. It saves jar_copy beside it, with its length as
		 * fileSize, and dates the feed as day.month.year.
		 */
		public void createUpdateFiles()	{
			JSONObject updateJSON = new JSONObject();

			updateJSON.setString("NewestVersion", version);
			updateJSON.setString("directory", "/update/");
			updateJSON.setString("updateName", "random");
			updateJSON.setString("date", day()+"."+month()+"."+year());
			updateJSON.setBoolean("stable", false);
			updateJSON.setInt("fileSize", jar_copy.length);
			updateJSON.setInt("news", 0);
			updateJSON.setInt("imps", 0);
			updateJSON.setInt("bugs", 0);

			save_JSON(updateJSON, sketchPath()+"/data/update/update.json");
			saveBytes(sketchPath()+"/data/update/main_menu.jar", jar_copy);
		}
	}
}
