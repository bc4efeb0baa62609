/*
 * Holds global key state as static flags and turns key codes into actions. setKey is called with a
 * raw code on press and release; it sets the matching flag and, for up and num2, reshapes Logic's
 * edge flags, and game code reads the flags between frames. getAction chooses an action from the
 * code and the current Man.iScene, and hands other codes to MainCanvas.instance.getGameAction.
 * resetKeys clears every flag except _bKeysActive, and Man calls it on scene switches and incoming
 * calls.
 */
import javax.microedition.lcdui.Canvas;

public class Keys {
    // key states and action conversion

    // key states
    // set on press, unset on release
    // active between frames!
    public static boolean _bKeysActive = true;
    /**
     * Any-key flag: setKey only ORs press states into it, so a release never clears it; only
     * resetKeys sets it back to false.
     */
    public static boolean _bKey = false;
    public static boolean _bC = false;
    public static boolean _bUp = false;
    public static boolean _bDown = false;
    public static boolean _bLeft = false;
    public static boolean _bRight = false;
    public static boolean _bFire = false;
    public static boolean _bSoft1 = false;
    public static boolean _bSoft2 = false;
    public static boolean _bNum0 = false;
    public static boolean _bNum1 = false;
    public static boolean _bNum2 = false;
    public static boolean _bNum3 = false;
    public static boolean _bNum4 = false;
    public static boolean _bNum5 = false;
    public static boolean _bNum6 = false;
    public static boolean _bNum7 = false;
    public static boolean _bNum8 = false;
    public static boolean _bNum9 = false;
    public static boolean _bStar = false;
    public static boolean _bPound = false;

    // some used keys
    public static final int ACT_UP = Canvas.UP;
    public static final int ACT_DOWN = Canvas.DOWN;
    public static final int ACT_LEFT = Canvas.LEFT;
    public static final int ACT_RIGHT = Canvas.RIGHT;
    /**
     * Same value as Canvas.FIRE, so a fire action from getGameAction and one that getAction
     * returns directly compare equal.
     */
    public static final int ACT_FIRE = 8;
    public static final int ACT_SPECIAL = 20;
    public static final int ACT_MENU = 21;
    // pad
    public static final int ACT_OK = 8;
    /**
     * ACT_OK and ACT_BACK reuse the values of ACT_FIRE and ACT_MENU, so tests on either name match
     * the same action.
     */
    public static final int ACT_BACK = 21;
    // bitfield
    public static final int BIT_UP = 1 << ACT_UP; // 2
    public static final int BIT_DOWN = 1 << ACT_DOWN; // 64
    public static final int BIT_LEFT = 1 << ACT_LEFT; // 4
    public static final int BIT_RIGHT = 1 << ACT_RIGHT; // 32
    /**
     * 1 << 8 gives 256, above the direction bits 2, 4, 32 and 64, so all five fit in one int
     * without overlap.
     */
    public static final int BIT_FIRE = 1 << ACT_FIRE;

    // some used device key values
    public static final int ENTER_KEY_ERASE = -6;
    public static final int ENTER_TEXT_SOFT1 = 0x18;

    // set all to FALSE
    public static final void resetKeys() {
        // _bKeysActive is not touched, so input stays disabled after a reset if it was disabled
        // before.
        _bKey = false;
        _bC = false;
        _bUp = false;
        _bDown = false;
        _bLeft = false;
        _bRight = false;
        _bFire = false;
        _bSoft1 = false;
        _bSoft2 = false;
        _bNum0 = false;
        _bNum1 = false;
        _bNum2 = false;
        _bNum3 = false;
        _bNum4 = false;
        _bNum5 = false;
        _bNum6 = false;
        _bNum7 = false;
        _bNum8 = false;
        _bNum9 = false;
        _bStar = false;
        _bPound = false;

    }

    // activate/deactivate a key, set _bKey as well
    protected static final void setKey(int key, boolean active) {

        // While input is disabled nothing changes, not even _bKey or the Logic edge flags, and
        // flags that were held keep their value.
        if (!_bKeysActive) {
            return;
        }

        _bKey |= active;
        // Codes 48 to 57 are the Canvas KEY_NUM0 to KEY_NUM9 values; any code that no case or
        // branch matches changes only _bKey.
        switch (key) {
            case -6:
                _bSoft1 = active;
                break;

            case -8:
                _bC = active;
                break;

            case '*':
                _bStar = active;
                break;

            case '#':
                _bPound = active;
                break;

            // num0
            case 48:
                _bNum0 = active;
                break;

            // num1
            case 49:
                _bNum1 = active;
                break;

            // num2
            case 50:
                // The edge handling below does not check active, so it runs on release as well as
                // on press, the same as for the up key at -1.
                _bNum2 = active;
                // turn a pending up edge into a down edge
                if (Logic._bEdge_up) {
                    Logic._bEdge_down = true;
                }
                Logic._bEdge_up = false;
                break;

            // num3
            case 51:
                _bNum3 = active;
                break;

            // num4
            case 52:
                _bNum4 = active;
                break;

            // num5
            case 53:
                _bNum5 = active;
                break;

            // num6
            case 54:
                _bNum6 = active;
                break;

            // num7
            case 55:
                _bNum7 = active;
                break;

            // num8
            case 56:
                _bNum8 = active;
                break;

            // num9
            case 57:
                _bNum9 = active;
                break;

            default:
                if (key == -1) {
                    _bUp = active;
                    // turn a pending up edge into a down edge
                    if (Logic._bEdge_up) {
                        Logic._bEdge_down = true;
                    }
                    Logic._bEdge_up = false;
                } else if (key == -2) {
                    _bDown = active;
                } else if (key == -3) {
                    _bLeft = active;
                } else if (key == -4) {
                    _bRight = active;
                } else if (key == -5) {
                    _bFire = active;
                } else if (key == -7) {
                    _bSoft2 = active;
                }

                break;
        }

    }

    // conversion keycode => action
    public static final int getAction(int iKeyCode) {

        // Example: code -6 gives 0 in SC_MENU_MAIN, ACT_SPECIAL in SC_GAME or
        // SC_MENU_CONFIRM_EXIT, where Man.keyPress takes it as exit confirmation, and ACT_FIRE in
        // any other scene.
        switch (iKeyCode) {
            // soft key 1
            case -6:
                if (Man.iScene == Man.SC_MENU_MAIN) {
                    return 0;
                } else if (Man.iScene == Man.SC_GAME || Man.iScene == Man.SC_MENU_CONFIRM_EXIT) {
                    return ACT_SPECIAL;
                } else {
                    return ACT_FIRE;
                }

            // soft key 2
            case -7:
                return ACT_MENU;

            case -5:
                return ACT_FIRE;

            default:
        }


        // Any exception, such as getGameAction rejecting an invalid key code, maps the key to 0,
        // which matches no ACT_ constant.
        try {
            return MainCanvas.instance.getGameAction(iKeyCode);

        } catch (Exception ex) {
            return 0;

        }
    }
}
