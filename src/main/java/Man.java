import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// scene manager: routes actions, painting and logic
public final class Man { // main manager

    // Scenes
    public static final int SC_MIN = 100;

    /**
     * Values from SC_MENU_MIN upward are menu scenes; values from LAC_MIN upward are long actions
     * run one frame after being requested.
     */
    public static final int SC_LOAD = 100;
    public static final int SC_GAME = 101;
    public static final int SC_ENTER = 102;
    public static final int SC_MENU_CONFIRM_EXIT = 103;

    public static final int SC_MENU_MIN = 120;
    public static final int SC_MENU_MAIN = 120;
    public static final int SC_MENU_SETTINGS = 121;
    public static final int SC_MENU_ABOUT = 122;
    public static final int SC_MENU_HISCORES = 123;
    public static final int SC_MENU_HELP = 124;
    public static final int SC_MENU_PRACTICE = 125;

    public static final int LAC_MIN = 200;
    /**
     * iNextScene carries both scene IDs and long-action IDs; paint tells them apart by the LAC_MIN
     * threshold.
     */
    public static final int LAC_EXIT = 200;
    public static final int LAC_EXIT2 = 201;
    public static final int LAC_SAVESETTINGS = 202;
    public static final int LAC_SAVEHISCORES = 203;
    public static final int LAC_LOADGAME = 204;
    public static final int LAC_GAMEOVER = 205;

    // user action codes
    public static final int UAC_VIBRA = 1;
    public static final int UAC_SOUND = 2;
    public static final int UAC_SKILL = 3;
    public static final int UAC_SAVESETTINGS = 4; // back in SETTINGS
    public static final int UAC_CONTINUE = 5; // == load
    public static final int UAC_NEWGAME = 6;
    public static final int UAC_START_PRACTICE = 7;

    public static int iScene = SC_LOAD;
    public static int iNextScene = 0;
    public static int iLongAction = 0;

    // cheat: _iCheatFlag
    public static int _iCheatFlag = 1;
    // menu
    // settings entries
    private static final int ITEM_MAIN_CONTINUE = 0;
    public static final int ITEM_SETTINGS_SOUND = 0;
    public static final int ITEM_SETTINGS_VIBRA = 1;
    // settings menu
    private static final short[] arrMenuSettings = {
        Skin.MENUTYPE_MENU_SETTINGS, 5, 17, 18, 0, UAC_SAVESETTINGS, 10, 11, UAC_SOUND, UAC_VIBRA
    };
    // ensuranse entries
    public static final short[] arrMenuEnsuranse = {
        Skin.MENUTYPE_MENU,
        1,
        17,
        0,
        0,
        0,
        12,
        13,
        SC_MENU_MAIN,
        LAC_EXIT
    };
    // array of all menu states, indexed by scene - SC_MENU_MIN
    public static short[][] arrMenuData = new short[][]{
        new short[]{ // main
            Skin.MENUTYPE_MENU, 1, 17, 0, 0, 0, 2, 3, 51, 4, 5, 6, 7, 8,
            UAC_CONTINUE,
            UAC_NEWGAME,
            SC_MENU_PRACTICE,
            SC_MENU_HISCORES,
            SC_MENU_SETTINGS,
            SC_MENU_HELP,
            SC_MENU_ABOUT,
            LAC_EXIT
        },
        arrMenuSettings,
        new short[]{ // about
            Skin.MENUTYPE_MESSAGE, 7, 0, 18, 0, SC_MENU_MAIN, 19
        },
        new short[]{ // hiscores
            Skin.MENUTYPE_HISCORES, 4, 0, 18, 0, SC_MENU_MAIN
        },
        new short[]{ // help
            Skin.MENUTYPE_HELP, 6, 0, 18, 0, SC_MENU_MAIN, 21
        },
        new short[]{ // practice levels
            Skin.MENUTYPE_MENU_SETTINGS, 51, 17, 18, 0, UAC_SAVESETTINGS,
            52, 53, 54, 55, 56, 57, 58, 59, 60, 61,
            62, 63, 64, 65, 66, 67, 68, 69, 70, 71,
            UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE,
            UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE,
            UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE,
            UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE, UAC_START_PRACTICE
        },
        arrMenuEnsuranse
    };
    // skill: 0..2
    public static int iSkill = 1;
    // ----
    // PERSISTANCE
    private static boolean bSettingsModified; // settings changed since entering the settings menu
    public static boolean bIntroPlayed; // has intro been played before
    public static boolean bSavePresent; // is there a recordstore to be loaded
    // menu info
    public static int iPressCommand;
    static int level = 0;

    public static final void onAction(int iAction) {
	// interpret button response
	switch (iAction) {
	    case UAC_VIBRA:
		// on/off
		bSettingsModified = true;
		Snd._bVibraOn = !Snd._bVibraOn;
		return;

	    case UAC_SOUND:
		// on/off
		bSettingsModified = true;
		Snd._bSoundOn = !Snd._bSoundOn;
		Snd.sndStop();
		return;

	    case UAC_SKILL:
		bSettingsModified = true;
		// Cycles through skill 0, 1, 2 and back to 0.
		iSkill = ((1 + iSkill) % 3);
		return;

	    case UAC_SAVESETTINGS:
		// Settings are written only when something changed on this visit; otherwise it goes
		// straight back to the main menu.
		Menus.doAction(bSettingsModified
			? LAC_SAVESETTINGS
			: SC_MENU_MAIN);
		return;

	    case UAC_CONTINUE:
		Logic._bPractice = false;
		// In these states the game is not paused on continue.
		if (Logic._iStateID != Logic.STATE_SCORES_TABLE
			&& Logic._iStateID != Logic.STATE_OVERVIEW_LEVEL
			&& Logic._iStateID != Logic.STATE_GAME_OVER
			&& Logic._iStateID != Logic.STATE_WIN) {

		    Logic._bPaused = true;
		}

		// Loading is run as a long action, so it starts on the frame after this request.
		iNextScene = LAC_LOADGAME;
		return;

	    case UAC_NEWGAME: // only from menu

		Logic._iSkill = iSkill;

		Logic._bPractice = false;
		Logic.game_new();
		//
		// next scene triggers state to switch
		iNextScene = SC_GAME;

		return;

	    case UAC_START_PRACTICE:
		// only from practice menu

		if (Logic._practLevels[Logic._iLevelPractice] != 0) {
		    // to enable
		    Logic._bPractice = true;
		    Logic._bPaused = false;
		    // select from practice
		    Logic._iLevel = Logic._iLevelPractice;
		    Logic.game_continue();
		    iNextScene = SC_GAME;
		}
		return;

	    // LONG ACTIONS
	    case LAC_EXIT:
		Snd.sndStop();
		// go for confirm
		iNextScene = SC_MENU_CONFIRM_EXIT;
		return;

	    case LAC_EXIT2:
		Dev.terminate(); //quitgame
		return;

	    case LAC_SAVESETTINGS:
		// write settings

		saveSettings();

		// go to main
		iNextScene = SC_MENU_MAIN;
		return;

	    case LAC_SAVEHISCORES:
		// write settings

		saveSettings();

		// go to hiscores
		iNextScene = SC_MENU_HISCORES;
		return;

	    case LAC_LOADGAME:
		Logic.loadGame();
		iNextScene = SC_GAME;
		break;

	    case LAC_GAMEOVER:

		//gameOver
		Logic._bGameInProgress = false;

		//DELETE AUTOSAVE SAVE GAME
		Dev.storeDelete("MW3D_SAVE");

		///
		//check for hiscore
		if (Logic._iScores > Menus.hisc_arrScore[Skin.HISC_LASTENTRY]) {
		    iNextScene = SC_ENTER;
		} else {
		    iNextScene = SC_MENU_HISCORES;
		}

		break;
	}

    }

    public static final void onDrawValues() {

	switch (Man.iScene) {
	    case SC_MENU_SETTINGS:
		//on/off
		Menus.drawOnOff(Man.ITEM_SETTINGS_SOUND, Snd._bSoundOn);
		Menus.drawOnOff(Man.ITEM_SETTINGS_VIBRA, Snd._bVibraOn);
		break;

	    case SC_MENU_PRACTICE:

		for (int i = 0; i < Logic.LEVEL_COUNT; i++) {
		    Menus.drawEnabledDisabled(i, Logic._practLevels[i] == 1);
		}


		break;
	}
    }

    /*
     * switch scene when caused by next scene
     */
    public static final void switchScene() {

	// Keys held through a scene change would otherwise carry over into the new scene.
	Keys.resetKeys();
	//default: menus
	Menus.iDisableBits = 0;

	switch (iNextScene) {
	    case SC_GAME:
		Logic._bGameInProgress = true;
		bSavePresent = false;
		Snd.sndStop();
		bIntroPlayed = false; // always play

		break;

	    case SC_ENTER:
		Menus.Enter_construct();
		break;

	    case SC_MENU_MAIN:
		// disable items depending on game-state
		// - continue / new

		Exception e = null;
		try {
		    // Opening without create fails when no save exists; any failure disables the continue
		    // item.
		    RecordStore.openRecordStore("MW3D_SAVE", false).closeRecordStore();
		} catch (Exception ex) {
		    e = ex;
		}

		if (!bSavePresent && !Logic._bGameInProgress || e != null) {
		    Menus.iDisableBits = 1 << ITEM_MAIN_CONTINUE;
		}

		if (iScene == SC_GAME && !Logic._bPractice) {
		    // make continue the current item
		    Menus.iRequestedCurrentItem = ITEM_MAIN_CONTINUE;
		}


		// intro or not?
		if ((!bIntroPlayed) && Snd._bSoundOn && System.currentTimeMillis() > Load.lLogoTime) {
		    Snd.sndPlay(Snd.SND_INTRO);
		    bIntroPlayed = true;
		}

		break;

	    case SC_MENU_SETTINGS:
		bSettingsModified = false;
		break;

	    case SC_MENU_PRACTICE:
		Menus.iRequestedCurrentItem = Logic._iLevel;
		// Level one is forced available each time this menu opens, whatever was loaded.
		Logic._practLevels[0] = 1; // level one is always available
		break;
	}

	/// 
	// reset menu?
	///
	if (iNextScene >= SC_MENU_MIN) {
	    Menus.constructMenu();
	}

	iScene = iNextScene;

	/*
	 * MEMORY MANAGEMENT
	 */

	System.gc();

    }

    // switchscene

    /*
     * dispatch a key press to the current scene; ignored while a transition
     * or long action is pending
     */
    public static final void keyPress(int keyCode, int iAction) {


	//check if transition is on
	if (0 != iLongAction || 0 != iNextScene) {
	    return;
	}

	switch (Man.iScene) {
	    case SC_GAME:
		break;

	    case SC_ENTER:
		Menus.Enter_KeyPress(keyCode, iAction);
		break;

	    case SC_MENU_CONFIRM_EXIT:
		// Soft key 1 gives ACT_SPECIAL in this scene and confirms; soft key 2 gives ACT_MENU and
		// cancels back to the main menu.
		if (iAction == Keys.ACT_SPECIAL) {
		    // confirm exit
		    iNextScene = Man.LAC_EXIT2;
		} else if (iAction == Keys.ACT_MENU) {
		    // cancel
		    Menus.iRequestedCurrentItem = 0;
		    iNextScene = Man.SC_MENU_MAIN;
		}
		break;

	    default:
		if (Man.iScene >= Man.SC_MENU_MIN) {
		    // menu & all scenes behind menu
		    Menus.operateMenu(iAction);
		}
		break;
	}


    }

    /**
     * Paint desired scene or process non-paint actions
     */
    public static final void paint() {

	////
	// LONG ACTION: runs one frame after it was requested
	////
	if (0 != iLongAction) {

	    //go on with request & clear
	    onAction(iLongAction);
	    iLongAction = 0;
	    return;
	}


	if (iNextScene != 0) {
	    if (iNextScene >= LAC_MIN) {
		/*
		 * transform into long action: it must be painted like scene
		 * before but action running
		 */
		iLongAction = iNextScene;

		// Exit requests skip the waiting frame drawn here.
		if (iNextScene != Man.LAC_EXIT && iNextScene != Man.LAC_EXIT2) {
		    Dev.drawFrame(4, Dev.W2, Dev.H2);
		}

	    } else {
		switchScene();
	    }

	    // Cleared after either branch so the transition happens exactly once.
	    iNextScene = 0;
	    // reset command press
	    iPressCommand = 0;

	    return;
	}

	//
	// NORMAL PAINT
	//

	switch (Man.iScene) {
	    case SC_LOAD:
		Load.paint();
		break;

	    case SC_GAME:
		// A failure in the frame is recorded and the frame is rendered again with the exception
		// attached.
		try {

		    Logic.update();
		    Visual.render(Dev.grActive);
		} catch (Exception ex) {
		    Logic._iExceptionCounter = 11;
		    Logic._sExceptionCounter += ("," + Integer.toString(Logic._iExceptionCounter));
		    ex.printStackTrace();
		    Visual._exc = ex;
		    Visual.render(Dev.grActive);
		}

		break;

	    case SC_ENTER:
		Menus.Enter_paint();
		break;

	    case Man.SC_MENU_CONFIRM_EXIT:
		Dev.drawImage(1);
		Dev.drawImage(
			1,
			Dev.images[1].getWidth(),
			Dev.images[1].getHeight(),
			0);

		// box
		Dev.setColor(Skin.COLOR_MENU_BACK);
		Dev.fillRect(17, 138, 205, 44);

		Dev.setColor(Skin.COLOR_MENU_LINES);
		Dev.grActive.drawRect(17, 138, 205, 44);

		Skin.drawBox(21, 142, 219, 178);

		Dev.drawText(Fonts.FONT_STANDARD, 47, Dev.W2, Dev.H2, Dev.AA_CENTER);
		Dev.drawText(Fonts.FONT_STANDARD, 48, Skin.MENU_SOFTKEY_X1, Skin.MENU_SOFTKEY_Y, Dev.AA_BOTTOMLEFT);
		Dev.drawText(Fonts.FONT_STANDARD, 49, Skin.MENU_SOFTKEY_X2, Skin.MENU_SOFTKEY_Y, Dev.AA_BOTTOMRIGHT);

		break;

	    default:
		// handles all onscreen-menus
		Menus.paint();
		break;

	}
    }

    // paint
    /**
     * write settings to recordstore
     */
    public static final void saveSettings() {

	int i;
	// The field order written here must match the order loadSettings reads back.
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	DataOutputStream strIn = new DataOutputStream(out);

	try {

	    // write data to it
	    strIn.writeInt(Logic._iLevel);

	    for (i = 0; i < 20; i++) {
		strIn.writeByte(Logic._practLevels[i]);
	    }

	    // BOOL OPTIONS
	    strIn.writeBoolean(Snd._bSoundOn);
	    strIn.writeBoolean(Snd._bVibraOn);

	    // write() stores only the low byte; loadSettings reads it with readByte.
	    strIn.write(iSkill);

	    // hiscore save: name lengths, then name + score per entry
	    strIn.write(Menus.hisc_arrLength);
	    for (i = 0; i < Skin.HISC_COUNT; i++) {
		strIn.write(Menus.hisc_arrName[i]);
		strIn.writeInt(Menus.hisc_arrScore[i]);
	    }

	    // enter data
	    strIn.write(Menus.enter_iLength);
	    // Only the used part of the entry buffer is stored, after a one-byte length.
	    strIn.write(Menus.enter_arrText, 0, Menus.enter_iLength);

	    Dev.storeSet("MW3D_SETTINGS", out);

	} catch (Exception ex) {
	    //do nothing
	}
    }
    // SettingsToArray

    /**
     * read settings from recordstore
     * write advanced data to gamestate (logic)
     */
    public static final void loadSettings() {
	try {
	    DataInputStream strIn = null;

	    //
	    //TEST SETTINGS STORE
	    try {
		// Only probes the store; a failure here is ignored and the read below decides.
		RecordStore.openRecordStore("MW3D_SETTINGS", false).closeRecordStore();
	    } catch (Exception e) {
		e = null;
	    }



	    // PREPARE
	    strIn = Dev.storeGet("MW3D_SETTINGS");

	    //LEVEL
	    Logic._iLevel = strIn.readInt();

	    // levels
	    for (int i = 0; i < 20; i++) {
		Logic._practLevels[i] = strIn.readByte();
	    }
	    // complete level 1
	    Logic._practLevels[0] = 1;

	    // BOOL OPTIONS
	    Snd._bSoundOn = strIn.readBoolean();
	    Snd._bVibraOn = strIn.readBoolean();

	    iSkill = strIn.readByte();

	    // hiscores
	    strIn.read(Menus.hisc_arrLength);
	    for (int i = 0; i < Skin.HISC_COUNT; i++) {
		strIn.read(Menus.hisc_arrName[i]);
		//score
		Menus.hisc_arrScore[i] = strIn.readInt();
	    }
	    //enter data
	    Menus.enter_iLength = strIn.read();
	    strIn.read(Menus.enter_arrText, 0, Menus.enter_iLength);



	} catch (Exception ex) {

	    /*
	     * "RESET" - because of read error
	     */

	    // hiscores
	    for (int i = 0; i < Skin.HISC_COUNT; i++) {
		Menus.hisc_arrLength[i] = (byte) Dev.copyText(20, Menus.hisc_arrName[i]);
		Menus.hisc_arrScore[i] = 0;
	    }

	}

    }

    // loadSettings

    public static final void incomingCall() {
	// release all
	Keys.resetKeys();
	iPressCommand = 0;

	if (iScene == SC_GAME) {

	    // Pauses and resets the camera only in states other than these.
	    if (Logic._iStateID != Logic.STATE_OVERVIEW_LEVEL
		    && Logic._iStateID != Logic.STATE_SCORES_TABLE
		    && Logic._iStateID != Logic.STATE_LEVEL_COMPLETED
		    && Logic._iStateID != Logic.STATE_GAME_OVER
		    && Logic._iStateID != Logic.STATE_WIN
		    && Logic._iStateID != Logic.STATE_OUT_OF_SPACE) {
		Logic._bPaused = true;

		Logic.RotHeightOver = Logic.START_HEIGHT + Logic._pCameraAngle;
		Logic._bAllreadyRotated = false;
		Logic._iCameraRotAround = 0;
		Logic._iCameraRotHeight = 0;

		Logic.switchToCamera(0);

	    }
	}
    }
    // incomingCall
}// Man
