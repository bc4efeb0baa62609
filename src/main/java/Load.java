import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Runs the startup load sequence and paints the two logos plus a progress bar while it advances.
 */
public class Load {

	/*
	 * time for one logo
	 */
	public static long LOGO_TIME = 2500L;

	/*
	 *  logo state
	 */
	public static final int LOGOSTATE_LOGO1 = 0;
	public static final int LOGOSTATE_LOGO1_WAIT = 1;
	public static final int LOGOSTATE_LOGO2 = 2;
	public static final int LOGOSTATE_LOGO2_WAIT = 3;
	public static final int LOGOSTATE_WHITE = 4;

	/*
	 * time until which the first logo stays on screen
	 */
	public static long lLogoTime;

	/**
	 * Starts in the white state, which paint ignores, so nothing is drawn until startLoad requests
	 * logo 1.
	 */
	private static int iLogoState = LOGOSTATE_WHITE;

	/*
	 * current load phase
	 */
	public static int iLoadPhase = 0;

	/*
	 * load phase at which we first show logo2
	 */
	public static int iFirstLogo2Phase = 0;

	/*
	 * load function
	 */
	public static final void doLoad() {
		//
		// S T A R T    L O A D
		//
		startLoad();

		//
		//  L O A D     F I L E
		//
		DataInputStream file = Dev.getFile("/d");

		//
		// L O A D   F O N T S
		//
		try {
			// Fonts, texts and frames are all read in order from the same stream; a failure in
			// fonts or texts skips the rest of that block but still attempts frames.
			for (int f = 0; f < Fonts.FONT_COUNT; f++) {
				Dev.loadFont(file, f);

				nextLoadPhase();
			}

			Dev.loadTexts(file);

			nextLoadPhase();
		} catch (Exception ex) {
		}


		//
		// L O A D   F R A M E S
		//
		Dev.loadFrames(file);

		// Dropping the reference lets the stream's data be garbage collected before the larger
		// loads that follow.
		file = null;

		nextLoadPhase();

		//
		// L O A D   I M A G E S
		//
		Dev.loadImage(2);

		nextLoadPhase();

		//
		// L O A D   S E T T I N G S
		//
		Man.loadSettings();

		nextLoadPhase();


		//
		// L O A D   L O G I C
		//
		Logic.init();

		nextLoadPhase();


		//
		// L O A D   V I S U A L 
		//
		Visual.init();

		nextLoadPhase();


		//
		//CHECK IS THERE SAVED GAME IN DEV
		//
		Man.bSavePresent = Dev.storeGet("MW3D_SAVE") != null;


		//
		// F I N I S H    L O A D
		//
		finishLoad();


		//
		// L O A D   D O N E 
		//
		Man.iNextScene = Man.SC_MENU_MAIN;
	}

	/*
	 * start
	 */
	private static final void startLoad() {
		//
		// LOADING STARTS:
		// init mainlogo
		//
		Dev.loadImage(0);
		// The repaint must run before logo 1 is unloaded, because painting in this state draws
		// image 0.
		iLogoState = LOGOSTATE_LOGO1;
		Dev.Load_Repaint();
		//unload logo1
		Dev.unloadImage(0);

		//
		// LOAD LOGO2
		//
		Dev.loadImage(1);
		nextLoadPhase();



		//
		// L O A D   F U R T H E R   I M A G E S
		//
		Dev.loadImage(3);
		nextLoadPhase();

		// Loads into slot 3 again, replacing the image loaded just above.
		Dev.loadImage(3, "/alphaTex");
		nextLoadPhase();

		Dev.loadImage(4);
		nextLoadPhase();

		Dev.loadImage(5);
		nextLoadPhase();

		Dev.loadImage(6);
		nextLoadPhase();

	}

	/*
	 * call-back from load functions: go to next phase
	 */
	public static final void nextLoadPhase() {

		// 68 is treated as the total number of phases; the bar in paint divides by 68 minus the
		// phase logo 2 first appeared at.
		iLoadPhase++;

		/*
		 * if logo1 is shown: check if it's timed out,
		 * 		if so, switch to logo2 with loading bar
		 */
		if (iLogoState == LOGOSTATE_LOGO1_WAIT
			&& System.currentTimeMillis() > lLogoTime) {
			//tell the user we're doing something!
			if (iLoadPhase == 68) {
				// last load phase reached
				return;
			}
			iLogoState = LOGOSTATE_LOGO2;
			// The bar measures progress from this phase: first shown at phase 20, phase 44 draws
			// 230 * 24 / 48 = 115 pixels.
			iFirstLogo2Phase = iLoadPhase;
			Dev.Load_Repaint();

		} else if (iLogoState == LOGOSTATE_LOGO2_WAIT) {

			// next phase for logo
			Dev.Load_Repaint();
		}

	}

	/*
	 * paint loading
	 */
	public static final void paint() {
		// Each state draws once and moves to its wait state, so repeated paints do not redraw the
		// logo.
		final long lTime = System.currentTimeMillis();
		switch (iLogoState) {
			case LOGOSTATE_LOGO1:
				// go to logo1 time
				iLogoState = LOGOSTATE_LOGO1_WAIT;
				Dev.drawImage(0, 0, 0, Graphics.TOP | Graphics.LEFT);
				// The logo deadline is set at the moment it is first drawn, not when loading
				// started.
				lLogoTime = lTime + LOGO_TIME;
				break;

			case LOGOSTATE_LOGO2:
				iLogoState = LOGOSTATE_LOGO2_WAIT;
				Dev.drawImage(1, 0, 0, Graphics.TOP | Graphics.LEFT);

				// draw loading bar
				Dev.setColor(Skin.COLOR_PROGRESS_DARK);
				// No break: after drawing the black frame this falls through to draw the bar
				// itself inside it.
				Dev.fillRect(4, 302, 232, 17);

			case LOGOSTATE_LOGO2_WAIT:
				// draw loading bar
				Dev.setColor(Skin.COLOR_PROGRESS_LIGHT);
				Dev.fillRect(Skin.PROGRESS_X0, Skin.PROGRESS_Y0, (Skin.PROGRESS_WIDTH * (iLoadPhase - iFirstLogo2Phase)) / (68 - iFirstLogo2Phase), Skin.PROGRESS_HEIGHT);

				break;


			default:
				break;
		}
	}

	/*
	 * finish load
	 */
	private static final void finishLoad() {
		//
		//WAIT FOR LOGO TO END
		//
		while (System.currentTimeMillis() <= lLogoTime) {
			Thread.yield();
		}
	}
}
