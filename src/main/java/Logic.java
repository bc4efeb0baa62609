/*
 * Runs the game logic for a 3D maze in which a ball rolls across the faces of cells in a byte
 * grid, keeping all state in static fields shared with Scene, Visual, Level, Keys and Snd.
 * loadLevel fills _cells from a level resource, and may keep progress that loadGame restored from
 * the record store. update() is called once per frame: it advances the clocks, steps the state
 * machine (setState, then onStateStart, then per-frame onStateProcessing, then onStateEnd),
 * applies the effect of the cell the ball is on and the cell under it, and then runs doGravity or
 * navigate. The ball pose in _posBall is three cell coordinates followed by three signed direction
 * codes, and moves work by permuting those codes. saveGame and loadGame share one field order, and
 * a change to either must be made in both.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Logic {

    /**
     * Rotation counters reset by loadLevel; navigate sets _iLeftRotCol to 2 and _iRightRotCol to 0
     * when a backward move ends with a different top direction.
     */
    public static int _iRightRotCol = 0;
    public static int _iLeftRotCol = 0;
    public static int _iUpRotCol = 0;
    public static int _iDownRotCol = 0;

    /**
     * Set by game_pause; update sees it at the start of the next frame and calls game_resume,
     * which resets the wall-clock base so the paused wall time is not counted.
     */
    public static boolean _bGameContinue = false;
    /**
     * saveGame writes nothing unless this is true; no code here sets it.
     */
    public static boolean _bGameInProgress = false;
    /**
     * While set, update keeps advancing _iRealTime but freezes _iGameTime, and the arrow keys
     * steer an inspection camera instead of the ball.
     */
    public static boolean _bPaused = false;
    /**
     * Practice mode skips saveGame, resets score and lives on each load, and refills lives instead
     * of ending the game.
     */
    public static boolean _bPractice = false;
    static boolean _bTimeoutSound = false;
    /**
     * Set when a non-practice level is completed or failed, and by loadGame after a finished
     * level. It forces loadLevel to reset per-level state even though a save record exists, and
     * loadLevel clears it once the ball is back at the start cell.
     */
    public static boolean _bNonPracticeLevelCompleted = false;

    public static int _iSkill = 0;
    /**
     * accumulateRotations only zeroes these two slots.
     */
    public static int[] _iAccumulatedRots = new int[] {0, 0};
    public static final int LEVEL_COUNT = 20;
    public static int _iLevel = 0;
    public static int _iLevelPractice = 0;
    /**
     * One flag per level, matching LEVEL_COUNT of 20. loadLevel sets the flag of the level it
     * loads, and completing a level sets every flag up to the next level.
     */
    public static byte[] _practLevels = new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int _iLifes = 0;
    public static int _iScores = 0;
    /**
     * Points earned in the current level. They move into _iScores only when a non-practice level
     * is completed, and failLevel drops them.
     */
    private static int _iLevelScores = 0;
    public static boolean _bLevelLoaded = false;
    public static boolean _bEndLevel = false;
    /**
     * Copied into _vGravity to zero it.
     */
    public static final int[] NULL_POINT = new int[]{0, 0, 0};
    /**
     * Default duration in ms of one ball step, and the start value of both step timers.
     */
    public static int BALL_TIME_STEP = 300;
    /**
     * Each falling step shortens the step time by GRAVITY_ACC down to GRAVITY_MIN, so a fall from
     * 300 ms runs 250, 200, 150, 100, 50 and then 25, because 50 - 50 = 0 is raised to 25.
     */
    public static final int GRAVITY_ACC = 50;
    public static final int GRAVITY_MIN = 25;

    /*------------------------------------------------------------------------*/
    // direction constants
    public static final int DIR_X_MINUS = -1;
    /**
     * Direction codes: abs(code) - 1 is the axis index and the sign is the step. For example,
     * DIR_Y_MINUS = -2 addresses index 1 with a step of -1.
     */
    public static final int DIR_X_PLUS = 1;
    public static final int DIR_Y_MINUS = -2;
    public static final int DIR_Y_PLUS = 2;
    public static final int DIR_Z_MINUS = -3;
    public static final int DIR_Z_PLUS = 3;

    /*------------------------------------------------------------------------*/
    // array offset constants
    public static final int POS_X = 0;
    public static final int POS_Y = 1;
    public static final int POS_Z = 2;
    /**
     * _posBall layout: indices 0..2 are cell coordinates and indices 3..5 hold the direction codes
     * of the ball's front, top and left. POS_SIZE / 2 = 3 is used everywhere as the number of
     * coordinates.
     */
    public static final int POS_FRONT = POS_X + 3;
    public static final int POS_TOP = POS_Y + 3;
    public static final int POS_LEFT = POS_Z + 3;
    public static final int POS_SIZE = POS_LEFT + 1;

    public static final int WORLD_CAMERA_DISTANCE = 3;

    public static boolean _bCameraHasSolidOnPath = true;
    /**
     * Camera pitch value. The Num9 and Num3 keys change it in steps of 85 within 170..1024, and
     * updateCameraDistance turns it into a step number by dividing by 170 and back by multiplying
     * by 2048 / 12, so step 3 gives 512, the default.
     */
    public static int _pCameraAngle = 512;
    /**
     * Camera distance in hundredths of a cell. updateCameraDistance clamps it to 300 at the low
     * end and to half the world radius times 100 at the high end.
     */
    public static int _pCameraDistance = 300;
    public static int _iUserDelta = 0;
    public static int[] _iCameraLookPos = new int[3];

    public static int _iCameraDistance;
    public static int _iCameraDistanceBall;
    public static int _iCameraDistanceWorld;

    public static int _iCameraRotAround = 1600;
    public static int _iCameraRotHeight;

    public static int RotAroundOver = 1024;
    public static int RotHeightOver = 0xd80;

    public static int START_HEIGHT = 0xc00;
    public static int START_AROUND = 0x800;

    // cell search constants
    public static final int _iNextCell = 0;
    public static final int _iThisCell = 1;
    public static final int _iPreviousCell = 2;

    public static final int _CAMERA_COUNT = 3;
    public static final int ID_CAMERA_BALL = 0;
    public static final int ID_CAMERA_WORLD = 1;
    public static final int ID_CAMERA_PORTAL = 2;

    public static int _iCameraID;

    /**
     * SHIFT_UNIT uses integer division, so 102 / 10 gives 10.
     */
    public static final int ROT_UNIT = 100 + 2;
    public static final int SHIFT_UNIT = ROT_UNIT / 10;
    public static int UnitAffScale[] = {4096, 4096, 4096};

    /**
     * Number of cell records read from the level file. It also sets how many _HidedCells slots
     * saveGame and loadGame transfer, and loadGame replaces it with the saved value.
     */
    public static int _iNotEmptyCellCount;

    public static int _iDimXSize;
    public static int _iDimYSize;
    public static int _iDimZSize;
    public static int _iSpaceSize; // = x*y*z

    /**
     * Indexed [x][y][z], holding raw type bytes that can be variant codes. Read through cell(),
     * which turns any failed access into 0.
     */
    public static byte[][][] _cells;

    /**
     * Start and end poses use the same six-entry layout as _posBall, read from the level file and
     * partly overwritten for some levels.
     */
    public static int[] _start_cell;
    public static int[] _end_cell;
    /**
     * Set whenever setCell writes CELL_CENTER.
     */
    public static int[] _center_cell;

    /**
     * Read from the level file. doGravity fails the level once the ball is this many cells or more
     * from the grid centre on any axis, and it caps the camera distance.
     */
    public static int _iWorldRadisuInCells;
    public static int _iRealWorldSize;

    /**
     * The ball pose. Moves copy it to _posBallOld first so that restorePosOld and moveCamera can
     * use the previous cell.
     */
    public static int _posBall[] = new int[POS_SIZE];
    /**
     * Up to two key positions, filled by setCell in the order keys are written, with _iKey as the
     * next slot.
     */
    public static int[][] _posKey = new int[2][3];
    public static int[] _posClock = new int[3];

    // current
    public static int[] _coordsCameraTop = new int[3];
    /**
     * Camera positions in hundredths of a cell, computed by updateBallCameraCoords from _posBall.
     */
    public static int[] _coordsCamera = new int[3];

    // old
    public static int[] _posBallOld = new int[POS_SIZE];
    /**
     * Snapshots taken by storePosOld before each move.
     */
    public static int[] _coordsCameraTopOld = new int[3];
    public static int[] _coordsCameraOld = new int[3];

    /* Ball Vars */
    public static boolean _bJump = false;
    /**
     * Fixed-point scales where 4096 is the neutral size; reset_ball_scale returns all three to it.
     */
    public static int _iBallScale = 4096;
    public static int _iBallScaleBreath = 4096;
    public static int _iBallScaleHeight = 4096;

    /**
     * Per-axis ball rotation angles; fixBallRots wraps them into 0..4095.
     */
    public static int[] _BallRotDir = new int[3];
    public static int[] _BallRot = new int[3];

    // old
    public static int[] _BallRotOld = new int[3];

    /**
     * Added to the ball rotation about its top axis on every frame of STATE_LEVEL_COMPLETED;
     * onStateEnd zeroes it.
     */
    public static int _iBallRotAroundDelta;

    /**
     * Set by moveForward when the ball climbs a wall ahead (inner) or rolls over an edge (outer).
     * Cleared at the start of every forward move and every non-direct rotation.
     */
    public static boolean _bInnerAngleRotation;
    public static boolean _bOuterAngleRotation;

    /**
     * Wall-clock time of the last update. The difference from it gives each frame's step.
     */
    public static long _lGameLastTimeMillis;
    /**
     * _iRealTime advances on every update, _iGameTime only when not paused, and _iGameplayTime
     * additionally not during the level overview. Each frame adds at most 250 ms.
     */
    public static int _iRealTime;
    public static int _iGameTime;
    public static int _iGameplayTime;
    /**
     * Level time limit in ms, taken from GAMEPLAY_TIME_MAX in seconds, so level 2 gets 40 × 1000 =
     * 40 000.
     */
    public static int _iGameplayTimeMax;
    public static final int[] GAMEPLAY_TIME_MAX = {100, 90, 40, 65, 65, 35, 75, 100, 100, 65, 40, 60, 60, 70, 100, 90, 70, 90, 130, 110};

    /**
     * Game time before which _isBallReadyToMove stays false; a rotation's end sets it one step
     * time ahead.
     */
    public static int _iTimeToLockMove;
    /**
     * Normal step time. Rotations and falls change _iTimeBallMove, and gravity_TurnOff and
     * onStateEnd restore it from here.
     */
    public static int _iTimeBallMoveDef = BALL_TIME_STEP;

    /**
     * Rotations take 3/2 of the normal step, so 300 ms becomes 450 ms.
     */
    public static final int K_TIME_ROT_MUL = 3, K_TIME_ROT_DIV = 2;
    public static int _iTimeBallMove = BALL_TIME_STEP;
    /**
     * Game time when the current move animation ends. A new move needs the game time to be
     * strictly past it.
     */
    public static int _iTimeBallNextMove;
    public static final int TIME_CAM_ROT_360 = 3000;
    public static int T = -1;
    public static int _iTimeLastCamRot;

    /**
     * Recomputed at the end of every update from _iTimeBallNextMove: the milliseconds of the
     * current step already played, and whether the step is still running.
     */
    public static boolean _bBallMoving;
    public static int _iTimeBallMoving;

    public static final int _iTime_Camera_Interpolation = 1000;

    /**
     * Jump and fall step counter. It is positive while rising and is decremented below zero on
     * each falling step. A spring starts it at -3, and doGravity acts on the values -2, -5 and -7.
     */
    public static int _nJump;
    public static boolean _bGravity;
    /**
     * Per-axis cell step applied on each gravity tick, built from a unit step along the front and
     * along or against the top.
     */
    public static int[] _vGravity = new int[3];
    /**
     * Base cell types 0..16. Grid bytes may hold variant codes that CELL_TYPE_MAP folds back onto
     * these.
     */
    public static final byte CELL_EMPTY = 0;
    public static final byte CELL_START = 1;
    public static final byte CELL_END = 2;
    public static final byte CELL_DEATH = 3;
    public static final byte CELL_GROUND = 4;
    public static final byte CELL_KEY = 5;
    public static final byte CELL_CLOCK = 6;
    public static final byte CELL_MEGA_BONUS = 7;
    public static final byte CELL_DRAG = 8;
    public static final byte CELL_EAGLES = 9;
    public static final byte CELL_BONUS = 10;
    public static final byte CELL_INVISIBLE_GROUND = 11;
    public static final byte CELL_ICE = 12;
    public static final byte CELL_FIRE = 13;
    public static final byte CELL_SPRING = 14;
    public static final byte CELL_MINE = 15;
    public static final byte CELL_CENTER = 16;

    /**
     * First variant code of each item type. init maps 40–41 to CELL_KEY, 42 to CELL_CLOCK, 43–44
     * to CELL_MEGA_BONUS, 45–49 to CELL_DRAG and 50–127 to CELL_BONUS.
     */
    public static final byte CELL_KEY_0 = 40;
    public static final byte CELL_CLOCK_0 = 42;
    public static final byte CELL_MEGA_BONUS_0 = 43;
    public static final byte CELL_DRAG_0 = 45;
    public static final byte CELL_BONUS_0 = 50;

    /**
     * Base type to first variant code, filled by init for five types; the other entries stay 0.
     */
    public static final byte[] CELL_TYPE_REVMAP = new byte[17];
    public static final byte[] CELL_TYPE_MAP = new byte[128];

    /**
     * _CellCounterCur tracks how many cells of each base type the grid holds as setCell changes
     * it. _CellCounter is the snapshot taken at the end of loadLevel. Both are saved, and the
     * current key count decides the portal state and whether the end cell completes the level.
     */
    public static final int[] _CellCounterCur = new int[17];
    public static final int[] _CellCounter = new int[17];

    /**
     * Coordinate triples of cells to clear when a saved game resumes, with -1 marking unused
     * slots. loadLevel clears each listed cell and resets its triple to -1.
     */
    public static int[] _HidedCells = new int[256];

    /** Slots of _HidedCells in use: three per non-empty cell, up to the array's 85 whole triples. */
    public static int hidedCellSlots() {
        // With 10 non-empty cells this gives 30 slots; with 100 it gives min(300, 255) = 255.
        return Math.min(_iNotEmptyCellCount * 3, _HidedCells.length / 3 * 3);
    }

    /**
     * STATE_SND is indexed by these IDs, so renumbering a state changes which sound it plays.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_WAIT = 1;
    public static final int STATE_MOVE_FRONT = 2;
    public static final int STATE_MOVE_BACK = 3;
    public static final int STATE_ROT_LEFT = 4;
    public static final int STATE_ROT_RIGHT = 5;
    public static final int STATE_ROT_UP = 6;
    public static final int STATE_ROT_DOWN = 7;
    public static final int STATE_PREJUMP = 8;
    public static final int STATE_JUMP = 9;
    public static final int STATE_FALL = 10;
    public static final int STATE_POSTFALL = 11;
    public static final int STATE_LEVEL_LOAD = 12;

    public static final int STATE_TIMEOUT = 14;
    public static final int STATE_OUT_OF_SPACE = 15;
    public static final int STATE_EAGLES = 16;
    public static final int STATE_DEATH = 17;
    public static final int STATE_LEVEL_COMPLETED = 18;

    public static final int STATE_WIN = 19;
    public static final int STATE_GAME_OVER = 20;
    public static final int STATE_SCORES_TABLE = 21;
    public static final int STATE_OVERVIEW_LEVEL = 22;
    public static final int STATE_FIRE_DEATH = 23;

    /**
     * Sound per state ID, where -1 entries are never played. setState plays entries only for
     * STATE_LEVEL_COMPLETED, STATE_OUT_OF_SPACE and STATE_EAGLES, which gives sound 1, 2 and 2.
     */
    public static short[] STATE_SND = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2, 2, 2, 1, 1, 2};

    public static int _iStateID = STATE_NONE;
    /**
     * The state runs from _iTimeStateStart to _iTimeStateEnd in game time. update calls onStateEnd
     * on the first frame at or past the end.
     */
    public static int _iTimeStateStart;
    public static int _iTimeStateEnd = 0;

    /**
     * Once _bDrag is set, update arms _iTimeDragEnd at the current time plus this duration and
     * clears the drag when it is reached. A zero end time means not armed.
     */
    public static int _iTimeDragDuration = 15000;
    public static int _iTimeDragEnd = 0;

    /**
     * One hour (3 600 000 ms), used as the duration of states that end only through input or code.
     */
    public static int _TIME_UNLIMITED = 60 * 60 * 1000;

    /**
     * With 0, the ball enters STATE_WAIT on the first frame after a STATE_NONE end time passes,
     * and only while it is not under gravity.
     */
    public static int TIME_TO_WAIT = 0;

    /**
     * State durations in ms, passed to setState.
     */
    public static int TIME_STATE_PREJUMP = 200;
    public static int TIME_STATE_POSTFALL = 200;
    public static int TIME_STATE_LEVEL_START = 2000;
    public static int TIME_STATE_TIMEOUT = 3000;
    public static int TIME_STATE_OUT_OF_SPACE = 1500;
    public static int TIME_STATE_EAGLES = 1500;
    public static int TIME_STATE_DEATH = 1500;
    public static int TIME_STATE_LEVEL_COMPLETED = 4000;
    public static int TIME_STATE_SCORE_TABLE = 15000;
    public static int TIME_STATE_WIN = 4000;
    public static int TIME_STATE_GAME_OVER = 8000;
    public static int TIME_STATE_OVERVIEW_LEVEL = 10000;

    /**
     * updateTick raises _iTick by one each time gameplay time reaches _iTick × _iTickStep, and
     * setTick recomputes it directly.
     */
    public static int _iTick = 0;
    public static int _iTickStep = 1000;
    /**
     * Light level in percent. The fade in onStateProcessing lowers it from 100 and loadLevel
     * restores 100.
     */
    public static int _iFadeLight;

    public static int SCORES_BONUS = 10;
    public static int SCORES_MEGA_BONUS = 100;

    /**
     * Each catch block stores its own code and appends it, so a failure in loadLevel and then one
     * in update turns "" into ",6,7".
     */
    public static int _iExceptionCounter = 0;
    public static String _sExceptionCounter = "";

    /**
     * The shift by 12 cancels the 4096 factor, leaving (BALL_SIZE / 2 rounded down) × 4096 / 100.
     * For example, a BALL_SIZE of 50 would give 25 × 4096 / 100 = 1024.
     */
    public static final int ROT_FRONT_ANGLE = (4096 * Visual.BALL_SIZE >> 1 >> 12) * 4096 / 100;

    /**
     * Offset triples for hasSolidCells along the ball's front, top and left directions. PATH_3_0
     * tests the cells one and two steps behind the ball.
     */
    public static final byte[] PATH_3_0 = new byte[]{-1, 0, 0, -2, 0, 0};
    public static final byte[] PATH_3_1 = new byte[]{-1, 0, 0, -1, 1, 0, -2, 0, 0, -2, 1, 0, -3, 0, 0};
    public static final byte[] PATH_3_2_FRONT = new byte[]{-1, 0, 0, 0, 1, 0, -1, 1, 0, -2, 1, 0, -2, 2, 0, -3, 2, 0};
    public static final byte[] PATH_3_3_DOWN = new byte[]{-1, 0, 0, 0, 1, 0, -1, 1, 0, -2, 1, 0, -1, 2, 0, -2, 2, 0, -3, 2, 0, -2, 3, 0};
    public static final byte[][] PATHS_3_X = new byte[][]{PATH_3_0, PATH_3_1, PATH_3_2_FRONT, PATH_3_3_DOWN};

    public static boolean _bIce = false;
    public static boolean _bFire = false;

    //stabdymo kintamieji
    public static boolean _bDrag = false;
    /**
     * Set when the ball stands on a spring. update turns it into a half-length prejump with
     * _bdoTrampline and clears it in the same frame.
     */
    public static boolean _bTrampline = false;
    public static boolean _bInvisibility = false;
    private static boolean _bSolid = false;
    public static boolean bb = false;

    /**
     * Camera tuning values. _iCorrectedRotAround and the _bdoTransHeight flags are written by
     * updateCameraDistance when the camera step changes.
     */
    public static int _iOverDist = 5000 / 4;
    public static boolean _bRotationStars = false;
    public static int _AroundOld = 1600;
    public static int _HeightOld = 3051;
    public static boolean _bdoHorizontalRotsInc = false;
    public static boolean _bdoHorizontalRotsDec = false;
    public static boolean _bAllreadyRotated = false;
    public static int delta = 0;
    public static int _iBallDir = 1;
    public static int _iCorrectedRotAround = 0;
    public static int _iCorrectedRotHeight = 0;
    public static int _iTransAngleHeight = 0;
    public static boolean _bdoTransHeight_1;
    public static boolean _bdoTransHeight_2;
    public static boolean _bdoTransHeight_3;
    public static int _startAngle1 = 210;
    public static int _startAngle2 = 383;
    public static int _startAngle3 = 512;

    public static boolean _bTransRevers = false;

    /**
     * A fire cell kills 2 × 300 = 600 ms after first contact unless the ball leaves it.
     */
    public static int _iFire_cell_death_time = BALL_TIME_STEP * 2;
    /**
     * Game time at which the fire cell kills; 0 means the timer is not armed.
     */
    public static int _iDeathtime = 0;
    /**
     * Passed on through Level.updateBallPatern; 1 is the value restored off fire.
     */
    public static int _iFirePatternNum = 1;
    /**
     * Set by moveBackward so that ice slides, and the wall test before them, go backwards; cleared
     * once the cell below is neither ice nor fire.
     */
    private static boolean _bSlideBack = false;
    /**
     * Leaving fire sets _bFireEnd, and the next state change shows one ball effect and clears it.
     */
    public static boolean _bFireStart = false;
    public static boolean _bFireEnd = false;
    /**
     * Set when an ice slide runs off an edge. update delays gravity until half the step has
     * played, and navigate lets the fire key through meanwhile.
     */
    public static boolean _bdoLastStep = false;
    private static int cnt = 0;
    private static int iAngleStep = 0;

    /**
     * gautas faktas apie virsutini kubo krasta
     */
    public static boolean _bEdge_up = false;

    /**
     * gautas faktas apie apatini kubo krasta
     */
    public static boolean _bEdge_down = false;

    private static boolean _bAllreadyEdged = false;
    public static int _iMEGABonusesNumber = 0;
    public static int _iBonusesNumber = 0;
    /**
     * True while a spring bounce is in progress; doGravity uses it to pick the bounce counter
     * values and the forward collision test.
     */
    public static boolean _bdoTrampline = false;
    /**
     * Rendering flags for invisible ground under the cell behind, the ball's own cell and the cell
     * ahead, recomputed by update.
     */
    public static boolean _bdoRenderPreviousInvisCell = false;
    public static boolean _bdoRenderThisInvisCell = false;
    public static boolean _bdoRenderNextInvisCell = false;
    /**
     * Item visibility flags. setCell raises them when an item is written and collection clears
     * them. The Old copies decide in loadLevel whether a key is removed on reload.
     */
    public static boolean _bdoRenderClock = false;
    public static boolean[] _bdoRenderKey = new boolean[]{false, false};
    public static boolean[] _bdoRenderKeyOld = new boolean[]{true, true};
    /**
     * When set, jump marks the fall as starting from a lift and hides the invisible-cell flags.
     * update clears it once the cell below is not invisible ground.
     */
    public static boolean _bLift = false;
    public static boolean doread = false;
    /**
     * pozicija iki pradzios sokinejimo
     */
    public static int[] _posBallBeforeJump = new int[3];

    public static int[] _posBallDuringJump = new int[3];

    /**
     * Jumps made while on fire. A fourth one kills the ball, and it selects the fire pattern.
     */
    public static int nFireJump = 0;
    public static int[] _posWorldOld = new int[3];
    public static boolean _bCameraChanged_by_User = false;
    public static boolean _bdoFallingFromLift = false;
    public static boolean _bdoFallingFromInvisCell = false;
    public static boolean _bReadyToShowNextInvisCell = false;
    public static int _iTimeForNextInvisCell = 0;
    public static boolean _bdoRenderScaling = false;

    /**
     * Distance along the top axis between the ball and _posBallBeforeJump, updated on each gravity
     * tick.
     */
    public static int _iBallAltitude = 1;
    public static boolean _bLevelFailed = false;
    /**
     * Number of keys recorded by setCell, and the index of the next _posKey slot.
     */
    public static int _iKey = 0;
    public static boolean _bFirstGameOver = false;
    /**
     * Camera transition flags that update and updateCameraDistance do not read.
     */
    public static boolean _bAroundChanged = true;
    public static boolean _bHeightChanged = false;
    public static int _i_interpolTime = 0;
    public static boolean _bPortalRotate = false;

    /**
     * Portal orientation in steps of 1024, with the previous value kept for interpolation. Levels
     * 1, 9, 13, 16, 17 and 19 use 1024 as their base and the other levels use 0.
     */
    public static int _iPortalRotateAngle = 0;
    public static int _iPortalRotateAngleOld = 0;

    /**
     * loadLevel sets it to 270 minus Scene.iCamAngle.
     */
    static float angle_y = 270 - 45;
    /**
     * Added to or subtracted from the paused camera angles on each frame a direction key is held.
     */
    final static float angleInc = 5.f;

    public static int T1 = -1;
    public static int currentT = -1;
    /**
     * Camera pitch as a step number, 1 for the lowest, together with the previous step and angles
     * used to compute height deltas.
     */
    public static int _iCameraAngle = 3;
    public static int _iCameraAngleOld = 0;
    public static int _pCameraAngleLast = 0;

    public static int _pCameraAngleOld = 512;
    public static int _pCameraAngleOldEdge = 0;
    public static int _iDeltaHeightCameraAngles;
    /**
     * Set during prejump so the jump stretch is applied only on the first jump frame.
     */
    static boolean bPreJump = false;

    /**
     * Identity map, so codes below 40 keep their own type before init overwrites the variant
     * ranges.
     */
    public static final void __mapCellTypes() {
        for (int i = 0; i < 128; i++)
            CELL_TYPE_MAP[i] = (byte) i;
    }

    /**
     * Half-open range: from is included and to is not.
     */
    public static final void __remapCellType(byte type, int from, int to) {
        for (int i = from; i < to; i++) CELL_TYPE_MAP[i] = type;
    }

    /**
     * Must run before any level loads, because setCell and every cell test index CELL_TYPE_MAP.
     * The identity fill comes first, and then each variant range is overwritten, the last one
     * reaching code 127.
     */
    public static final void init() {
        //inicializuojamas visu tipu cell'u masyvas
        CELL_TYPE_REVMAP[CELL_BONUS] = CELL_BONUS_0;
        CELL_TYPE_REVMAP[CELL_KEY] = CELL_KEY_0;
        CELL_TYPE_REVMAP[CELL_CLOCK] = CELL_CLOCK_0;
        CELL_TYPE_REVMAP[CELL_MEGA_BONUS] = CELL_MEGA_BONUS_0;
        CELL_TYPE_REVMAP[CELL_DRAG] = CELL_DRAG_0;

        __mapCellTypes();
        __remapCellType(CELL_KEY, CELL_KEY_0, CELL_CLOCK_0);
        __remapCellType(CELL_CLOCK, CELL_CLOCK_0, CELL_MEGA_BONUS_0);
        __remapCellType(CELL_MEGA_BONUS, CELL_MEGA_BONUS_0, CELL_DRAG_0);
        __remapCellType(CELL_DRAG, CELL_DRAG_0, CELL_BONUS_0);
        __remapCellType(CELL_BONUS, CELL_BONUS_0, CELL_TYPE_MAP.length);

    }

    // x = 0..(_iDimXSize-1);
    // y = 0..(_iDimYSize-1);
    // z = 0..(_iDimZSize-1);
    protected static final void newCells(int xSize, int ySize, int zSize) {
        // Resets the counters so the whole grid counts as empty, for example 4 × 5 × 6 gives 120
        // in slot CELL_EMPTY. A zero size leaves _cells null.
        _iNotEmptyCellCount = 0;
        _iDimXSize = xSize;
        _iDimYSize = ySize;
        _iDimZSize = zSize;
        _iSpaceSize = _iDimXSize * _iDimYSize * _iDimZSize;
        for (int i = _CellCounterCur.length - 1; i >= 0; i--)
            _CellCounterCur[i] = 0;
        _CellCounterCur[CELL_EMPTY] = _iSpaceSize;
        _cells = null;
        if (_iSpaceSize > 0)
        {
            _cells = new byte[_iDimXSize][_iDimYSize][_iDimZSize];

            for (int x = 0; x < _iDimXSize; x++)
                for (int y = 0; y < _iDimYSize; y++)
                    for (int z = 0; z < _iDimZSize; z++)
                        _cells[x][y][z] = 0;
        }
    }

    /**
     * Any exception, such as an index outside the grid or a null grid, returns 0 (CELL_EMPTY), so
     * positions outside the level read as open space.
     */
    protected static final int cell(int x, int y, int z) {
        try {
            return _cells[x][y][z];
        } catch (Exception e) {
            return 0;
        }
    }

    protected static final void setCell(int x, int y, int z, int value) {
        try {
            // The count moves from the old byte's base type to the new one's. Replacing 41, a key
            // variant, with 0 moves one count from CELL_KEY to CELL_EMPTY, which is how collected
            // keys reach zero.
            _CellCounterCur[CELL_TYPE_MAP[_cells[x][y][z]]]--;
            _cells[x][y][z] = (byte) value;
            _CellCounterCur[CELL_TYPE_MAP[value]]++;

            switch (value) {
                case CELL_EMPTY:
                    break;
                case CELL_KEY:
                case CELL_KEY_0:
                // 41 is the second key variant code, inside the range init maps to CELL_KEY.
                case CELL_KEY_0 + 1:
                    // Each key written takes the next of the two _posKey slots.
                    System.arraycopy(new int[]{x, y, z}, 0, _posKey[_iKey], 0, 3);
                    _bdoRenderKey[_iKey] = true;
                    _iKey++;
                    break;
                case CELL_CLOCK:
                case CELL_CLOCK_0:
                    System.arraycopy(new int[]{x, y, z}, 0, _posClock, 0, 3);
                    _bdoRenderClock = true;
                    break;
                case CELL_CENTER:
                    _center_cell = new int[3];
                    System.arraycopy(new int[]{x, y, z}, 0, _center_cell, 0, 3);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and recorded with code 1, and the grid write is skipped only if
            // it had not happened yet.
            _iExceptionCounter = 1;
            _sExceptionCounter += "," + Integer.toString(_iExceptionCounter);
        }
    }

    protected static final void setCell(int[] coords, int value) {
        setCell(coords[0], coords[1], coords[2], value);
    }

    public static final int cell(int[] coords) {
        return cell(coords[0], coords[1], coords[2]);
    }

    /**
     * Copies three coordinates and steps one cell along dir, allocating when target is null.
     * target may be source itself. Example: (2,3,4) with dir -2 gives (2,2,4).
     */
    public static final int[] setCoords(int[] target, int[] source, int dir) {
        try {
            if (target == null) target = new int[POS_SIZE / 2];
            System.arraycopy(source, 0, target, 0, POS_SIZE / 2);
            target[Utils.abs(dir) - 1] += Utils.sgn(dir);
        } catch (Exception e) {
            e.printStackTrace();
            _iExceptionCounter = 2;
            _sExceptionCounter += "," + Integer.toString(_iExceptionCounter);
        }
        return target;
    }

    /**
     * Same as above with a distance. Example: (2,3,4), dir 3, dist -2 gives (2,3,2). A dist of 0
     * just copies, which hasSolidCells uses to allocate.
     */
    public static final int[] setCoords(int[] target, int[] source, int dir, int dist) {
        try {
            if (target == null) target = new int[POS_SIZE / 2];
            System.arraycopy(source, 0, target, 0, POS_SIZE / 2);
            target[Utils.abs(dir) - 1] += Utils.sgn(dir) * dist;
        } catch (Exception e) {
            e.printStackTrace();
            _iExceptionCounter = 3;
            _sExceptionCounter += "," + Integer.toString(_iExceptionCounter);
        }
        return target;
    }

    /**
     * Adds three signed offsets, each along its own direction code. It has no catch block, so a
     * direction code of 0 makes index -1 and throws to the caller.
     */
    public static final int[] setCoords(int[] target, int[] source, int dir1, int dist1, int dir2, int dist2, int dir3, int dist3) {
        if (target == null) target = new int[POS_SIZE / 2];
        System.arraycopy(source, 0, target, 0, POS_SIZE / 2);
        target[Utils.abs(dir1) - 1] += Utils.sgn(dir1) * dist1;
        target[Utils.abs(dir2) - 1] += Utils.sgn(dir2) * dist2;
        target[Utils.abs(dir3) - 1] += Utils.sgn(dir3) * dist3;
        return target;
    }

    public static final int[] setCoords(int[] target, int[] base, int[] offset) {
        if (target == null) target = new int[POS_SIZE / 2];
        System.arraycopy(base, 0, target, 0, POS_SIZE / 2);
        base[0] += offset[0];
        base[1] += offset[1];
        base[2] += offset[2];
        return target;
    }

    /**
     * Adds a unit step along dir into vector in place. Starting from zeros, front +1 then top +2
     * gives (1,1,0), which is how jump builds _vGravity.
     */
    public static final void turnVectorByDir(int[] vector, int dir) {
        vector[Utils.abs(dir) - 1] += Utils.sgn(dir);
    }

    public static final void turnVectorByDir(int[] vector, int dir, int dist) {
        vector[Utils.abs(dir) - 1] += Utils.sgn(dir) * dist;
    }

    // path holds (front, top, left) offset triples relative to the ball orientation
    public static final int[] hasSolidCells(byte path[]) {
        // The first call only allocates a copy of the ball cell. Each loop pass takes one (front,
        // top, left) triple, ignores a trailing partial triple, and returns the reused array at
        // the first solid cell; it returns null when none is found or on an exception.
        try {
            int[] cell = setCoords(null, _posBall, _posBall[POS_FRONT], 0);
            for (int i = 0; (i + (3 - 1)) < path.length; ) {
                setCoords(cell, _posBall,
                        _posBall[POS_FRONT], path[i++],
                        _posBall[POS_TOP], path[i++],
                        _posBall[POS_LEFT], path[i++]
                );

                if (isSolidCell(cell)) {
                    return cell;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            _iExceptionCounter = 4;
            _sExceptionCounter += "," + Integer.toString(_iExceptionCounter);
        }

        return null;
    }

    /**
     * The pose copy covers all six entries, and the camera copies three each.
     */
    public static final void storePosOld() {
        System.arraycopy(_posBall, 0, _posBallOld, 0, POS_SIZE);
        System.arraycopy(_coordsCamera, 0, _coordsCameraOld, 0, POS_SIZE / 2);
        System.arraycopy(_coordsCameraTop, 0, _coordsCameraTopOld, 0, POS_SIZE / 2);
    }

    public static final void restorePosOld() {
        System.arraycopy(_posBallOld, 0, _posBall, 0, POS_SIZE);
        System.arraycopy(_coordsCameraOld, 0, _coordsCamera, 0, POS_SIZE / 2);
        System.arraycopy(_coordsCameraTopOld, 0, _coordsCameraTop, 0, POS_SIZE / 2);
    }

    /**
     * Recomputes the camera and sets when the move ends. At game time 5000 with moveTime 450, the
     * next move is allowed after 5450.
     */
    public static final void activateNewBallPos(int moveTime) {
        updateBallCameraCoords(_posBall, _coordsCamera, _coordsCameraTop);
        _iTimeBallNextMove = _iGameTime + moveTime;
    }

    public static final void activateNewBallPos() {
        activateNewBallPos(_iTimeBallMove);
    }

    /**
     * Ground, invisible ground, death, ice and fire count as solid. Items, springs and empty cells
     * can be entered. Variant codes are folded first.
     */
    public static final boolean isSolidCell(int[] coords) {
        final int cell = Logic.cell(coords);
        if (cell == -1) return false;

        switch (CELL_TYPE_MAP[cell])
        {
            case Logic.CELL_INVISIBLE_GROUND:
            case Logic.CELL_GROUND:
            case Logic.CELL_DEATH:
            case Logic.CELL_ICE:
            case Logic.CELL_FIRE:
                return true;
            default:
        }
        return false;
    }

    /**
     * With _down 1 the caller's array is shifted in place one cell against the ball's top before
     * the test, so the caller sees the changed coordinates.
     */
    public static final boolean isInvisibleUnderCell(int[] coords, int _down) {
        if (_down == 1) {
            setCoords(coords, coords, Logic._posBall[Logic.POS_TOP], -1);
        }
        final int cell = cell(coords);

        if (cell == -1) return false;

        switch (CELL_TYPE_MAP[cell])
        {
            case Logic.CELL_INVISIBLE_GROUND:
                return true;
            default:
        }
        return false;
    }

    /**
     * BallRot ignores the sign of dir, while BallRotS applies it. With dir -1 and delta 100, the
     * first adds 100 to index 0 and the second subtracts 100.
     */
    public static final void BallRot(int dir, int delta) {
        int index = Utils.abs(dir) - 1;
        _BallRot[index] += delta;
    }

    public static final void BallRotS(int _dir, int delta) {
        final int index = Utils.abs(_dir) - 1;
        _BallRot[index] += Utils.sgn(_dir) * delta;
    }

    /**
     * Masking with 0xFFF wraps both arrays into 0..4095, so -100 becomes 3996 and 4100 becomes 4.
     */
    public static final void fixBallRots() {
        for (int i = 0; i < 3; i++) {
            _BallRot[i] = (_BallRot[i] + 4096) & 0xFFF;
            _BallRotOld[i] = (_BallRotOld[i] + 4096) & 0xFFF;
        }
    }

    public static final void updateBalRotOld() {
        System.arraycopy(_BallRot, 0, _BallRotOld, 0, 3);
    }

    /**
     * Ends the rise: forward motion stops and the vertical step is reversed so the next ticks go
     * down.
     */
    public static final void stopJump(int front, int top) {
        _nJump = 0;
        _vGravity[front] = 0;
        _vGravity[top] *= -1;
    }

    /**
     * One gravity tick, run by update while _bGravity holds and the ball is ready to move. A
     * positive _nJump makes one rising step and returns. Otherwise the counter goes one lower, the
     * state becomes STATE_FALL, and the ball moves one step down (plus forward while allowed) or
     * lands on a solid cell. A plain jump starts at 1: it rises forward, the counter reaches 0 and
     * the vertical step flips, then at -1 it falls forward, and at -2 forward motion stops.
     */
    public static final void doGravity() {
        final int[] tmpCoords = new int[3];
        final int front = Utils.abs(_posBall[POS_FRONT]) - 1;
        final int top = Utils.abs(_posBall[POS_TOP]) - 1;

        // Altitude is measured on the axis of the ball's current top direction.
        _iBallAltitude = Utils.abs(_posBall[Utils.abs(_posBall[POS_TOP]) - 1] - _posBallBeforeJump[Utils.abs(_posBall[POS_TOP]) - 1]);

        if (_nJump > 0) {
            if ((_nJump) > 0) {
                System.arraycopy(_posBall, 0, tmpCoords, 0, 3);
                tmpCoords[top] += _vGravity[top];

                // A solid cell above ends the rise through stopJump.
                if (isSolidCell(tmpCoords)) {
                    stopJump(front, top);
                }

                // A blocked forward step is undone and forward motion dropped, so the rise
                // continues straight up.
                tmpCoords[front] += _vGravity[front];

                if (isSolidCell(tmpCoords)) {
                    tmpCoords[front] -= _vGravity[front];
                    _vGravity[front] = 0;
                }

                storePosOld();
                System.arraycopy(tmpCoords, 0, _posBall, 0, 3);
                activateNewBallPos();

                // After the last rising step the vertical component flips so the following ticks
                // fall.
                if (--_nJump == 0) {
                    _vGravity[top] *= -1;
                }
                return;
            }
        } else {
            // Falling ticks count down from 0: -1, -2 and so on. A spring bounce starts at -3.
            _nJump--;
        }

        if (_iStateID != STATE_FALL) {
            setState(Logic.STATE_FALL, Logic._TIME_UNLIMITED);
        }

        // Checks each axis against the grid centre. With a dimension of 20 and a radius of 12, the
        // centre is 10 and x = 22 is 12 away, not below 12, so the level fails as out of space.
        if (
                (Math.abs(_posBall[Logic.POS_X] - (_iDimXSize >> 1)) < _iWorldRadisuInCells)
                        &
                        (Math.abs(_posBall[Logic.POS_Y] - (_iDimYSize >> 1)) < _iWorldRadisuInCells)
                        &
                        (Math.abs(_posBall[Logic.POS_Z] - (_iDimZSize >> 1)) < _iWorldRadisuInCells)
        )
        {
            if (_iTimeBallMove > 1) {
                // Falls speed up on each tick, for example 300 becomes 250 and so on down to 25.
                _iTimeBallMove = Math.max(Logic.GRAVITY_MIN, _iTimeBallMove - Logic.GRAVITY_ACC);
            }

            System.arraycopy(_posBall, 0, tmpCoords, 0, 3);
            tmpCoords[top] += _vGravity[top];

            // A ball dropping from a lift moves into invisible ground below and stops the lift
            // fall there.
            if (_bdoFallingFromLift && isInvisibleUnderCell(tmpCoords, 0)) {
                storePosOld();
                System.arraycopy(tmpCoords, 0, _posBall, 0, 3);
                activateNewBallPos();
                _bdoFallingFromLift = false;
                return;
            } else if (isSolidCell(tmpCoords)) {
                gravity_TurnOff();
                setState(Logic.STATE_POSTFALL, Logic.TIME_STATE_POSTFALL);
                _bdoFallingFromLift = false;
                _bdoFallingFromInvisCell = false;
                _bdoTrampline = false;
                T1 = -1;
                return;
            } else if (_bdoTrampline && _nJump == -5) {
                _vGravity[top] *= -1;
            }
            if (_nJump == -2 || _nJump == -7) {
                _vGravity[front] = 0;
                _bdoTrampline = false;
                T1 = -1;
            }

            // Without a spring, the cell straight ahead at the current height is tested. With a
            // spring, the cell ahead at the target height is tested. Either being solid drops the
            // forward step before the target is rebuilt.
            if (_vGravity[front] != 0) {
                final int[] cell = new int[3];

                System.arraycopy(tmpCoords, 0, cell, 0, 3);
                cell[front] += _vGravity[front];

                tmpCoords[top] -= _vGravity[top];
                tmpCoords[front] += _vGravity[front];
                if (_bdoTrampline ? isSolidCell(cell) : isSolidCell(tmpCoords)) {
                    _vGravity[front] = 0;
                }
                tmpCoords[top] += _vGravity[top];
            }

            // If the final target is solid, the ball holds still for this tick with forward motion
            // dropped, and the next tick tries straight down.
            if (isSolidCell(tmpCoords)) {
                _vGravity[front] = 0;
            } else {
                storePosOld();
                System.arraycopy(tmpCoords, 0, _posBall, 0, 3);
                activateNewBallPos();
            }
        } else {
            failLevel(Logic.STATE_OUT_OF_SPACE, TIME_STATE_OUT_OF_SPACE);
        }
    }

    /**
     * Clears gravity, the jump counter and the gravity vector, and restores the normal step time.
     * jump calls it before setting _bGravity, so the order there matters.
     */
    public static final void gravity_TurnOff() {
        _bGravity = false;
        _nJump = 0;
        _iTimeBallMove = _iTimeBallMoveDef;
        System.arraycopy(NULL_POINT, 0, _vGravity, 0, 3);
    }

    /**
     * Fails and returns the state to STATE_NONE when the cell above or the cell ahead is solid.
     * Otherwise it records the take-off cell and starts STATE_JUMP with one rising step (or the
     * spring counter of -3), with the gravity vector set to front plus top.
     */
    public static final boolean jump() {
        System.arraycopy(_posBall, 0, _posBallBeforeJump, 0, 3);
        final int[] upPos = setCoords(null, _posBall, _posBall[POS_TOP]);
        final int[] move = setCoords(null, _posBall, _posBall[POS_FRONT]);

        if (isSolidCell(upPos) || isSolidCell(move)) {
            setState(STATE_NONE, -1);
            return false;
        }

        _iBallAltitude = 1;
        _bJump = true;

        if (_bLift) {
            _bdoFallingFromLift = true;
            _bdoRenderThisInvisCell = false;
            _bdoRenderPreviousInvisCell = false;
            _bdoRenderNextInvisCell = false;
        }
        gravity_TurnOff();
        setState(STATE_JUMP, _iTimeBallMove);
        _bGravity = true;
        _nJump = 1;

        if (_bdoTrampline)
            _nJump = -3;

        turnVectorByDir(_vGravity, _posBall[POS_FRONT]);
        turnVectorByDir(_vGravity, _posBall[POS_TOP]);
        // Stores the pre-fall step time so landing restores it rather than the accelerated fall
        // value.
        _iTimeBallMoveDef = _iTimeBallMove;
        updateCameraDistance();
        return true;
    }

    /**
     * Refused under gravity. Two direct left turns reverse the front, a direct forward move steps
     * (or rolls over an edge), and two more turns restore the original facing, so the ball moves
     * back without turning around on screen.
     */
    public static final boolean moveBackward() {
        if (_bGravity) return false;
        final int[] move = setCoords(null, _posBall, -_posBall[POS_FRONT]);
        final int[] up = setCoords(null, _posBall, -_posBall[POS_TOP]);
        final int[] upMove = setCoords(null, up, -_posBall[POS_FRONT]);
        final int[] upLeft = setCoords(null, up, _posBall[POS_LEFT]);
        final int[] upRight = setCoords(null, up, -_posBall[POS_LEFT]);
        T1 = -200;

        // The names are kept as they stand: up is one cell against the ball's top, and upMove,
        // upLeft and upRight lie beside it. If both the cell behind and the one below-behind are
        // open, the move would roll over an edge, and it is refused when a solid cell lies below
        // to either side.
        if (!isSolidCell(move)) {
            if (!isSolidCell(upMove)) {
                if (isSolidCell(upLeft) || isSolidCell(upRight)) {
                    return false;
                }
            }
        }

        storePosOld();
        rotLeft(true);
        rotLeft(true);
        moveForward(true);
        rotLeft(true);
        rotLeft(true);
        _bSlideBack = true;
        updateBalRotOld();
        BallRotS(_posBall[POS_LEFT], -ROT_FRONT_ANGLE);
        // Uses the duration of the state the direct moveForward just set, at least 1 ms.
        activateNewBallPos(animTimeMax());
        _iBallDir = -1;
        return true;
    }

    /**
     * Three cases. A solid cell ahead makes the ball climb it in place (STATE_ROT_UP). Ground
     * below the cell ahead gives a plain step. Otherwise the ball rolls over the edge
     * (STATE_ROT_DOWN) unless solid cells beside the drop block it. A direct call changes only
     * pose and state, without touching timing or ball rotation.
     */
    public static final boolean moveForward(boolean direct) {
        if (_bGravity) return false;
        if (_iTimeBallMoving < BALL_TIME_STEP + 10) {
            if (T1 != -100)
                T1 = -1;
            else T1 = -50;
        }
        _iBallDir = 1;

        _bOuterAngleRotation = false;
        _bInnerAngleRotation = false;
        // Kept so a refused edge roll can put back the previous move end time.
        int _gst = _iTimeBallNextMove;

        if (!direct) {
            setState(STATE_MOVE_FRONT, _iTimeBallMove);
            updateBalRotOld();
            BallRotS(_posBall[POS_LEFT], (ROT_FRONT_ANGLE));
            storePosOld();
        }

        final int[] move = setCoords(null, _posBall, _posBall[POS_FRONT]);

        if (isSolidCell(move)) {
            // Climbs and rolls take 3/2 of the normal step, 450 ms for 300.
            _iTimeBallMove = (_iTimeBallMoveDef * K_TIME_ROT_MUL) / K_TIME_ROT_DIV;
            setState(STATE_ROT_UP, _iTimeBallMove);
            final int tf = _posBall[POS_FRONT];
            final int tt = _posBall[POS_TOP];
            // Front becomes the old top and top becomes the reverse of the old front. Front +1
            // with top +2 turns into front +2 with top -1.
            _posBall[POS_FRONT] = tt;
            _posBall[POS_TOP] = -tf;
            _bInnerAngleRotation = true;

            if (!direct) {
                activateNewBallPos(_iTimeBallMove);
            }

            // If the new top lies on the end cell's top axis but the front does not match the end
            // cell's front axis, the portal turns another 1024. Otherwise it resets to the level's
            // base angle.
            if (Math.abs(_posBall[POS_TOP]) == Math.abs(_end_cell[POS_TOP])) {
                if (Math.abs(_posBall[POS_FRONT]) != Math.abs(_end_cell[POS_FRONT])) {
                    _iPortalRotateAngleOld = 0;
                    _iPortalRotateAngle = _iPortalRotateAngle + 1024;
                }
            }
            else {
                _iPortalRotateAngleOld = _iPortalRotateAngle;
                if ((_iLevel == 1) || (_iLevel == 9) || (_iLevel == 13) || (_iLevel == 16) || (_iLevel == 17) || (_iLevel == 19)) {
                    _iPortalRotateAngle = 1024;
                } else {
                    _iPortalRotateAngle = 0;
                }
            }
            return true;
        } else if (isSolidCell(setCoords(null, move, -_posBall[POS_TOP]))) {
            setState(STATE_MOVE_FRONT, _iTimeBallMove);
            System.arraycopy(move, 0, _posBall, 0, 3);

            if (!direct) {
                activateNewBallPos();
            }

            return true;
        } else {
            // Edge roll: the cells below-left and below-right of the drop are tested first.
            _iTimeBallMove = (_iTimeBallMoveDef * K_TIME_ROT_MUL) / K_TIME_ROT_DIV;
            setState(STATE_ROT_DOWN, _iTimeBallMove);
            final int[] down = setCoords(null, _posBall, -_posBall[POS_TOP]);
            final int[] left = setCoords(null, down, _posBall[POS_LEFT]);
            final int[] right = setCoords(null, down, -_posBall[POS_LEFT]);

            // A blocked roll sets _bEdge_up, which stops navigate from calling moveForward again
            // while it stays set, and returns false with the pose unchanged.
            if (isSolidCell(left) || isSolidCell(right)) {
                _bEdge_up = true;
                T = _iGameTime + _iTimeBallMove;
                _iTimeBallNextMove = _gst;
                return false;
            }

            final int tf = _posBall[POS_FRONT];
            final int tt = _posBall[POS_TOP];
            // The ball moves one cell forward and one cell against its top, then front becomes the
            // reverse of the old top and top becomes the old front. At (5,5,5) with front +1 and
            // top +2, it ends at (6,4,5) with front -2 and top +1.
            _posBall = setCoords(_posBall, _posBall, tf);
            _posBall = setCoords(_posBall, _posBall, -tt);
            _posBall[POS_FRONT] = -tt;
            _posBall[POS_TOP] = tf;
            _bOuterAngleRotation = true;

            if (!direct) {
                activateNewBallPos(_iTimeBallMove);
            }

            if (Math.abs(_posBall[POS_TOP]) == Math.abs(_end_cell[POS_TOP])) {
                if (Math.abs(_posBall[POS_FRONT]) != Math.abs(_end_cell[POS_FRONT])) {
                    _iPortalRotateAngleOld = 0;
                    _iPortalRotateAngle = _iPortalRotateAngle + 1024;
                }

            }
            else {
                _iPortalRotateAngleOld = _iPortalRotateAngle;
                if ((_iLevel == 1) || (_iLevel == 9) || (_iLevel == 13) || (_iLevel == 16) || (_iLevel == 17) || (_iLevel == 19)) {
                    _iPortalRotateAngle = 1024;
                } else {
                    _iPortalRotateAngle = 0;
                }
            }

            // When the portal angle would change by exactly 2048, the previous angle is set equal
            // to the new one, so there is no in-between turn to animate.
            if (Math.abs(_iPortalRotateAngle - _iPortalRotateAngleOld) == 2048) {
                _iPortalRotateAngleOld = _iPortalRotateAngle;
            }

            return true;
        }
    }

    /**
     * Turns the ball a quarter about its top: front takes the old left and left the reversed old
     * front, so front +1 with left +3 becomes front +3 with left -1. A direct call changes the
     * pose only, without state, timing or portal angle.
     */
    public static final boolean rotLeft(boolean direct) {
        if (_pCameraAngle < 512)
            _bCameraChanged_by_User = false;
        _iBallDir = 0;

        if (_bGravity) return false;


        if (!direct) {
            if (Math.abs(_end_cell[POS_TOP]) == Math.abs(_posBall[POS_TOP])) {
                _bPortalRotate = true;
                _iPortalRotateAngleOld = _iPortalRotateAngle;
                _iPortalRotateAngle = _iPortalRotateAngle - 1024;
            }
            else {
                _iPortalRotateAngleOld = _iPortalRotateAngle;
                if ((_iLevel == 1) || (_iLevel == 9) || (_iLevel == 13) || (_iLevel == 16) || (_iLevel == 17) || (_iLevel == 19)) {
                    _iPortalRotateAngle = 1024;
                } else {
                    _iPortalRotateAngle = 0;
                }
            }
        }


        if (!direct) {

            _iTimeBallMove = (_iTimeBallMoveDef * K_TIME_ROT_MUL) / K_TIME_ROT_DIV;
            setState(STATE_ROT_LEFT, _iTimeBallMove);
            updateBalRotOld();
            _bOuterAngleRotation = false;
            _bInnerAngleRotation = false;
            storePosOld();
        }

        int tt = _posBall[POS_FRONT];
        int ll = _posBall[POS_LEFT];
        _posBall[POS_FRONT] = ll;
        _posBall[POS_LEFT] = -tt;

        if (!direct) {
            activateNewBallPos(_iTimeBallMove);
        }
        return true;
    }


    /**
     * Inverse of rotLeft: front takes the reversed old left and left the old front, so front +1
     * with left +3 becomes front -3 with left +1. The portal angle is set before the direct check,
     * so direct calls change it too.
     */
    public static final boolean rotRight(boolean direct) {
        if (_pCameraAngle < 512)
            _bCameraChanged_by_User = false;
        _iBallDir = 0;

        if (_bGravity) return false;

        if (Math.abs(_end_cell[POS_TOP]) == Math.abs(_posBall[POS_TOP])) {
            _bPortalRotate = true;
            _iPortalRotateAngleOld = _iPortalRotateAngle;
            _iPortalRotateAngle = _iPortalRotateAngle + 1024;
        }
        else {
            _iPortalRotateAngleOld = _iPortalRotateAngle;
            if ((_iLevel == 1) || (_iLevel == 9) || (_iLevel == 13) || (_iLevel == 16) || (_iLevel == 17) || (_iLevel == 19)) {
                _iPortalRotateAngle = 1024;
            } else {
                _iPortalRotateAngle = 0;
            }
        }

        if (!direct) {

            _iTimeBallMove = (_iTimeBallMoveDef * K_TIME_ROT_MUL) / K_TIME_ROT_DIV;
            setState(STATE_ROT_RIGHT, _iTimeBallMove);
            updateBalRotOld();
            _bOuterAngleRotation = false;
            _bInnerAngleRotation = false;
            storePosOld();
        }

        int tt = _posBall[POS_FRONT];
        int ll = _posBall[POS_LEFT];
        _posBall[POS_FRONT] = -ll;
        _posBall[POS_LEFT] = tt;

        if (!direct) {
            activateNewBallPos(_iTimeBallMove);
        }
        return true;
    }

    /**
     * Cell coordinates are scaled by 100. The top camera sits _pCameraDistance along the top
     * direction and the other camera the same distance behind along the front. For (2,3,4), top
     * +2, front +1 and distance 300, this gives (200,600,400) and (-100,300,400).
     */
    public static final void updateBallCameraCoords(int _pos[], int[] coordsCamera, int[] coordsCameraTop) {
        int[] posEx = new int[POS_SIZE / 2];
        for (int i = 0; i < (POS_SIZE / 2); i++)
            posEx[i] = _pos[i] * 100;
        setCoords(coordsCameraTop, posEx, _pos[POS_TOP], _pCameraDistance);
        setCoords(coordsCamera, posEx, _pos[POS_FRONT], -_pCameraDistance);
    }

    /**
     * Deleting the save makes loadLevel take its full reset branch. A LEVEL_LOAD state of duration
     * 0 loads at once and ends on the next frame, which moves on to the level overview.
     */
    public static final void game_new() {
        _iScores = 0;
        _iLifes = 5;

        _iLevel = 0;

        _bPaused = false;
        _bdoRenderKeyOld[0] = true;
        _bdoRenderKeyOld[1] = true;

        Dev.storeDelete("MW3D_SAVE");
        setState(STATE_LEVEL_LOAD, 0);
    }

    /**
     * Entering STATE_LEVEL_LOAD loads the level once, then loadGame restores the saved fields and
     * loads the level again with them.
     */
    public static final void game_continue() {
        setState(STATE_LEVEL_LOAD, 0);
        loadGame();
    }

    /**
     * Resetting the wall-clock base keeps the paused time out of the next frame step.
     */
    public static final void game_resume() {
        _lGameLastTimeMillis = System.currentTimeMillis();
        _bGameContinue = false;
    }

    public static final void game_pause() {
        _bGameContinue = true;
    }

    /**
     * Opening the save without creating it tells whether one exists. Practice, no save or a
     * just-finished non-practice level resets all per-level state. Otherwise the values loadGame
     * restored are kept. The level resource gives 2 skipped bytes, a radius byte, a byte read and
     * unused (the time comes from GAMEPLAY_TIME_MAX), three dimensions, a cell count, that many x,
     * y, z, type records, then 6 start and 6 end bytes.
     */
    public static final void loadLevel() {
        Level.curScaleAdd = 0;
        Level.curScale = 1.0f;

        Scene.FX_bonus_counter = 0;
        Scene.FX_Y = 160;
        Scene.iCamTransform.setIdentity();
        Scene.setCameraThirdPerson();

        System.gc();
        Exception ex = null;
        try {
            System.out.println("Exception loading level Class Logic");
            RecordStore s = RecordStore.openRecordStore("MW3D_SAVE", false);
            s.closeRecordStore();
        } catch (Exception e) {
            ex = e;
        }

        if (_bPractice || (ex != null)||(_bNonPracticeLevelCompleted)) {
            // All 256 slots are cleared, not only those in use, so nothing is hidden on a fresh
            // start.
            for (int i = 0; i < 256; i++)
                _HidedCells[i] = -1;
            _bdoRenderKey[0] = false;
            _bdoRenderKey[1] = false;
            _bdoRenderClock = false;
            _bdoRenderThisInvisCell = false;
            _bdoRenderNextInvisCell = false;
            _bdoRenderPreviousInvisCell = false;

            _iPortalRotateAngleOld = 0;
            if ((_iLevel == 1) || (_iLevel == 9) || (_iLevel == 13) || (_iLevel == 16) || (_iLevel == 17) || (_iLevel == 19)) {
                _iPortalRotateAngle = 1024;
            } else {
                _iPortalRotateAngle = 0;
            }

            _bLevelFailed = false;
            _bIce = false;
            _bFire = false;
            _bFireEnd = false;
            _bFireStart = false;
            _iTimeForNextInvisCell = 0;
            _bReadyToShowNextInvisCell = false;
            _bDrag = false;
            _iKey = 0;
            _bAllreadyRotated = false;
            _iCameraRotAround = 0;
            _iCameraRotHeight = 0;
            _iUserDelta = 0;
            _pCameraAngle = 512;

            _iRightRotCol = 0;
            _iLeftRotCol = 0;
            _iUpRotCol = 0;
            _iDownRotCol = 0;
            _bTimeoutSound = false;

            _bJump = false;
            _iLevelScores = 0;
            if (_bPractice) {
                _iScores = 0;
                _iLifes = 5;
            }
            _iFadeLight = 100;
            _iTimeToLockMove = 0;
            _iRealTime = 0;

            _iGameTime = 0;
            _iGameplayTime = 0;
            _iTick = 0;
            _iTimeBallNextMove = 0;

            _BallRotDir = new int[3];
            _BallRot = new int[3];
            _BallRotOld = new int[3];
            _iTimeBallMove = _iTimeBallMoveDef;
            reset_ball_scale();
            _iBallRotAroundDelta = 0;

            _iLevel =  _iLevel;
        }

        try {
            final int _lev = _iLevel;
            // Loading a level makes it selectable in practice.
            _practLevels[_iLevel] = 1; // pazymi leveli kaip praktikai praeinama

            DataInputStream in = Utils.setFileStream("/l" + _lev);

            in.skip(2);

            _iWorldRadisuInCells = in.readUnsignedByte();
            _iGameplayTimeMax = 60000 * in.readUnsignedByte();
            _iGameplayTimeMax = 1000 * Logic.GAMEPLAY_TIME_MAX[_lev];

            newCells(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte());
            Level._iDimX = _iDimXSize;
            Level._iDimY = _iDimYSize;
            Level._iDimZ = _iDimZSize;

            // Each record goes through setCell, so counters, key slots, the clock and the centre
            // are recorded while the grid fills.
            _iNotEmptyCellCount = in.readUnsignedShort();
            for (int i = 0; i < _iNotEmptyCellCount; i++) {
                setCell(in.readByte(), in.readByte(), in.readByte(), in.readUnsignedByte());
            }

            final int[] tmpCoords = new int[3];
            int i = 0;
            if (_bPractice == false) {
                // Re-hides items collected before the save. The stored triples end in -1 padding,
                // and the loop runs over the slots in use (hidedCellSlots).
                do {
                    // The loop runs at least once; with 30 slots it visits i = 0, 3, …, 27, which
                    // is ten triples.
                    if (_HidedCells[i] != -1) {
                        tmpCoords[0] = _HidedCells[i];
                        tmpCoords[1] = _HidedCells[i + 1];
                        tmpCoords[2] = _HidedCells[i + 2];

                        _HidedCells[i + 0] = _HidedCells[i + 1] = _HidedCells[i + 2] = -1;
                        Visual.hideCellItem(
                                tmpCoords[0],
                                tmpCoords[1],
                                tmpCoords[2]
                        );
                        // Clearing the cell through setCell also lowers the item counters, so the
                        // portal state below reflects the keys still left.
                        setCell(tmpCoords, 0);

                        System.out.println("Logic Cell hided " + tmpCoords[0] + " " + tmpCoords[1] + " " + tmpCoords[2]);
                    }

                    i += 3;
                } while (i < (hidedCellSlots() - 1));
            }

            // Keys flagged as gone in the saved flags are removed from the grid again; the second
            // one only when two keys were recorded.
            if (_bdoRenderKeyOld[0] == false) {
                _bdoRenderKey[0] = false;
                setCell(_posKey[0], 0);
            }

            if (_iKey > 1)
                if (_bdoRenderKeyOld[1] == false) {
                    _bdoRenderKey[1] = false;
                    setCell(_posKey[1], 0);
                }
            _start_cell = new int[POS_SIZE];

            for (int n = 0; n < 6; n++)
                _start_cell[n] = in.readByte();

            _end_cell = new int[POS_SIZE];

            for (int n = 0; n < 6; n++)
                _end_cell[n] = in.readByte();
            in.close();

            // Levels 13, 17 and 2 overwrite start or end values from the file with fixed ones, and
            // level 13 also empties one cell.
            if (_iLevel == 13) {
                _start_cell[0] = 16;
                _start_cell[1] = 2;
                _start_cell[2] = 4;
                _start_cell[3] = 1;
                _start_cell[4] = 3;
                _start_cell[5] = 2;
                _end_cell[0] = 1;
                _end_cell[1] = 3;
                _end_cell[2] = 3;
                try {
                    setCell(0, 4, 1, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (_iLevel == 17) {
                _end_cell[0] = 0;
                _end_cell[1] = 12;
                _end_cell[2] = 1;
            }

            if (_iLevel == 2) {
                _end_cell[0] = 0;
                _end_cell[1] = 1;
                _end_cell[2] = 1;
            }
            // The portal state is set to true when no key cell remains.
            Visual.setPortalState(_CellCounterCur[Logic.CELL_KEY] == 0);
            // Only a reset places the ball at the start. Otherwise the pose from loadGame stays,
            // and clearing the flag lets the next load keep the save.
            if (_bPractice || (ex != null) || (_bNonPracticeLevelCompleted)) {
                System.arraycopy(_start_cell, 0, _posBall, 0, POS_SIZE);
                System.arraycopy(_posBall, 0, _posBallOld, 0, POS_SIZE);
                _bNonPracticeLevelCompleted = false;
            }

            if (_iStateID == Logic.STATE_LEVEL_COMPLETED) {
                System.arraycopy(_end_cell, 0, _posBall, 0, POS_SIZE);
                System.arraycopy(_end_cell, 0, _posBallOld, 0, POS_SIZE);
            }

            gravity_TurnOff();
            // Gravity starts on when the cell below the ball is not solid, and the vector is one
            // step against the top, so top +2 gives (0,-1,0).
            _bGravity = !isSolidCell(setCoords(null, _posBall, -_posBall[POS_TOP]));
            turnVectorByDir(_vGravity, -_posBall[POS_TOP]);
            Visual.loadLevel(_lev);
            // The counters as loaded become the reference snapshot that saveGame stores.
            System.arraycopy(_CellCounterCur, 0, _CellCounter, 0, _CellCounter.length);
            // Resets the frame clock so loading time is not counted as gameplay.
            game_resume();
            System.gc();

            _bLevelLoaded = true;
            _bEndLevel = false;
            Keys.resetKeys();

            Scene.iCamTransform.setIdentity();
            angle_y = 270 - Scene.iCamAngle;
            Scene.setCameraThirdPerson();
            switchToCamera(Logic.ID_CAMERA_BALL);
            bMesh.setBallToPosFromStart();
            Scene.setCameraThirdPerson();
            Scene.orientBallAtStart();
            Scene.iCamRadius = Scene.MAX_CAM_RADIUS;
        } catch (Exception e) {
            e.printStackTrace();
            _iExceptionCounter = 6;
            _sExceptionCounter += "," + Integer.toString(_iExceptionCounter);
        }

    }


    /**
     * Emptying the grid leaves _cells null, so cell() then reads 0 everywhere.
     */
    public static final void unloadLevel() {
        _bLevelLoaded = false;
        Visual.unloadLevel();
        newCells(0, 0, 0);
        _start_cell = null;
        _end_cell = null;
        unloadClock();
        unloadKey();

        System.gc();
    }

    public static final void unloadClock() {
        System.gc();
    }

    public static final void unloadKey() {
        System.gc();
    }



    /**
     * Turns held keys into ball moves for one frame. Several keys can act in the same call, and
     * each later key sees the state set by the earlier one. Up and Down are blocked during
     * rotations, out-of-space and the opposite move; Left and Right during jumps, falls, moves or
     * a spring; and Fire during rotations or while Up or Down is held.
     */
    public static final void navigate() {
        // On ice only the fire keys are handled, and during the last ice step Fire is ignored once
        // more than half the step has played.
        if (_bIce == true && (Keys._bFire == false && Keys._bNum5 == false))
            return;
        if (_bdoLastStep == true && Keys._bFire == true && _iTimeBallMoving > (_iTimeBallMove / 2))
            return;
        if (_iStateID == Logic.STATE_OVERVIEW_LEVEL && Keys._bSoft2 == false)
            return;

        boolean v = false;
        // Moves need the ready test, except that a fire key passes on ice or during the last ice
        // step.
        if (
                _isBallReadyToMove()
                        || (_bIce == true && (Keys._bFire == true || Keys._bNum5 == true))
                        || (_bdoLastStep == true && (Keys._bFire == true || Keys._bNum5 == true))
        ) {

            if (Keys._bUp == true || Keys._bNum2 == true) {
                if ((_iStateID == Logic.STATE_ROT_LEFT)
                        || (_iStateID == Logic.STATE_ROT_RIGHT)
                        || (_iStateID == Logic.STATE_ROT_UP)
                        || (_iStateID == Logic.STATE_ROT_DOWN)
                        || (_iStateID == Logic.STATE_OUT_OF_SPACE)
                        || (_iStateID == Logic.STATE_MOVE_BACK)
                ) {
                    return;
                }
                // A forward press is ignored while a backward roll is still animating, and Down is
                // ignored likewise during a forward one.
                if (_iBallDir < 0 && _bBallMoving) {

                    return;
                }

                if (_bEdge_up == false && _bTrampline == false) {
                    v = moveForward(false);
                }
            }
            if (Keys._bDown == true || Keys._bNum8 == true) {
                if ((_iStateID == Logic.STATE_ROT_LEFT)
                        || (_iStateID == Logic.STATE_ROT_RIGHT)
                        || (_iStateID == Logic.STATE_ROT_UP)
                        || (_iStateID == Logic.STATE_ROT_DOWN)
                        || (_iStateID == Logic.STATE_OUT_OF_SPACE)
                        || (_iStateID == Logic.STATE_MOVE_FRONT)
                ) {
                    return;
                }

                if (_iBallDir > 0 && _bBallMoving) {
                    return;
                }


                int _old = _posBall[POS_TOP];
                if (_bTrampline == false) {
                    v = moveBackward();
                }
                // A changed top means the backward move rolled over an edge, so the rotation
                // counters are set to record two left turns.
                if (_old != _posBall[POS_TOP]) {
                    _iLeftRotCol = 2;
                    _iRightRotCol = 0;
                }
            }
            if (Keys._bLeft == true || Keys._bNum4 == true) {
                if (_iStateID == Logic.STATE_PREJUMP
                        || _iStateID == Logic.STATE_JUMP
                        || _iStateID == Logic.STATE_FALL
                        || _iStateID == Logic.STATE_POSTFALL
                        || _iStateID == Logic.STATE_MOVE_FRONT
                        || _iStateID == Logic.STATE_MOVE_BACK
                        || _bBallMoving == true
                        || _bTrampline == true
                ) {
                    return;
                }

                v = rotLeft(false);
            }

            if (Keys._bRight == true || Keys._bNum6 == true) {

                if (_iStateID == Logic.STATE_PREJUMP
                        || _iStateID == Logic.STATE_JUMP
                        || _iStateID == Logic.STATE_FALL
                        || _iStateID == Logic.STATE_POSTFALL
                        || _iStateID == Logic.STATE_MOVE_FRONT
                        || _iStateID == Logic.STATE_MOVE_BACK
                        || _bBallMoving == true
                        || _bTrampline == true
                ) {
                    return;
                }
                v = rotRight(false);
            }
            if (Keys._bNum9 == true) {
                Scene.setCameraThirdPerson();
            }

            if (Keys._bFire == true || Keys._bNum5 == true) {
                if (_iStateID == Logic.STATE_ROT_LEFT
                        || _iStateID == Logic.STATE_ROT_RIGHT
                        || _iStateID == Logic.STATE_ROT_UP
                        || _iStateID == Logic.STATE_ROT_DOWN
                        || _iStateID == Logic.STATE_OUT_OF_SPACE
                        || Keys._bUp == true
                        || Keys._bDown == true
                ) {
                    return;
                }
                // The fire key is consumed so that holding it does not queue another jump.
                Keys._bFire = false;
                // On normal ground the jump starts with a squash phase, and its end calls jump. On
                // ice or fire the ball jumps at once, and on fire each jump is counted.
                if (_bIce == false
                        && _bFire == false) {
                    setState(Logic.STATE_PREJUMP, Logic.TIME_STATE_PREJUMP);
                    Scene.iTimeStart = _iGameplayTime;
                } else {
                    if (_bFire == true) {
                        nFireJump++;
                        _iDeathtime = 0;
                    }
                    jump();
                }
            }

            // The camera is recomputed after a successful action except an edge roll.
            if ((v && _iStateID != STATE_ROT_DOWN)) {
                updateCameraDistance();

            }
        }
        Keys._bKey = false;
    }

    /**
     * Picks the camera pitch step (1 to 6) from the user's choice or from the terrain, then
     * recomputes camera positions. The distance clamp applies max before min, so a world radius of
     * 4 gives an upper bound of 200, which wins over the lower bound of 300.
     */
    public static final void updateCameraDistance() {
        int[] behindBall = setCoords(null, _posBall, -_posBall[POS_TOP]);
        int[] behindBall1 = setCoords(null, _posBall, _posBall[POS_FRONT], 0);

        _pCameraDistance = Math.max(300, _pCameraDistance);
        _pCameraDistance = Math.min((_iWorldRadisuInCells * 100 / 2), _pCameraDistance);
        _iCameraAngleOld = _iCameraAngle;
        _iCameraAngle = 3;

        if (_bEdge_up == false && _bEdge_down == false) {
            _pCameraAngleOldEdge = _pCameraAngle;
        }

        if (_bCameraChanged_by_User == true) {
            // A user-set pitch gives the step by dividing by 170, so 680 gives 4. Above 512 the
            // user pitch is kept and the method returns early.
            if (_bEdge_up == false && _bEdge_down == false)
                _iCameraAngle = _pCameraAngle / 170;

            if (_pCameraAngle > 512) {
                if ((_iStateID == Logic.STATE_ROT_UP) || (_iStateID == Logic.STATE_ROT_DOWN))
                    _iDeltaHeightCameraAngles = 0;
                else
                    _iDeltaHeightCameraAngles = _pCameraAngle - _pCameraAngleOld;
                updateBallCameraCoords(_posBall, _coordsCamera, _coordsCameraTop);
                _iCorrectedRotAround = 1024 - _pCameraAngle;

                return;
            }
        }

        if ((!_bEdge_up && !_bEdge_down) && (_iCameraAngle <= 3) && (_bCameraChanged_by_User == false)) {

            // lower the camera while the cells behind the ball stay solid and the path ahead is open
            while (_iCameraAngle > 1) {

                // Each pass lowers the camera one step while the floor continues ahead below the
                // ball and the cell ahead is open with no invisible ground under it. From 3 it
                // goes down at most to 1.
                if (isSolidCell(setCoords(behindBall, behindBall, _posBall[POS_FRONT])) == true) {
                    if ((isSolidCell(setCoords(behindBall1, behindBall1, _posBall[POS_FRONT])) == false)
                            && (isInvisibleUnderCell(behindBall1, 1)) == false
                    ) {
                        _iCameraAngle--;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        if ((_bEdge_up == false
                && _bEdge_down == false)) {

            if ((_bdoRenderNextInvisCell == true)
                    || (_bdoRenderThisInvisCell == true)
                    || (_bLift == true)
            ) {
                if (_bCameraChanged_by_User == false) {
                }
            }

        }
        // The step becomes a pitch: 1 → 170, 2 → 341, 3 → 512.
        int updatew = _iCameraAngle * 2048 / 12;

        // A step change sets a correction constant and one transition flag per pair of steps. An
        // unchanged step uses a fixed constant per step.
        if (_iCameraAngle != _iCameraAngleOld) {
            _pCameraAngleOld = _pCameraAngle;
            _pCameraAngle = updatew;
            if (((_iCameraAngleOld == 1) && (_iCameraAngle == 3)) || ((_iCameraAngleOld == 3) && (_iCameraAngle == 1))) {
                _iCorrectedRotAround = 873;
                _bdoTransHeight_2 = true;
            }
            if (((_iCameraAngleOld == 1) && (_iCameraAngle == 2)) || ((_iCameraAngleOld == 2) && (_iCameraAngle == 1))) {
                _iCorrectedRotAround = 906;
                _bdoTransHeight_1 = true;
            }
            if (((_iCameraAngleOld == 2) && (_iCameraAngle == 3)) || ((_iCameraAngleOld == 3) && (_iCameraAngle == 2))) {
                _iCorrectedRotAround = 763;
                _bdoTransHeight_3 = true;
            }
        } else {
            if (_iCameraAngle == 1) _iCorrectedRotAround = 959;
            if (_iCameraAngle == 2) _iCorrectedRotAround = 826;
            if (_iCameraAngle == 3) _iCorrectedRotAround = 683;
            if (_iCameraAngle == 4) _iCorrectedRotAround = 532;
            if (_iCameraAngle == 5) _iCorrectedRotAround = 394;
            if (_iCameraAngle == 6) _iCorrectedRotAround = 276;
        }

        _iDeltaHeightCameraAngles = _pCameraAngle - _pCameraAngleOld;

        updateBallCameraCoords(_posBall, _coordsCamera, _coordsCameraTop);
    }

    /**
     * The ball may act only after its current move has ended, the post-rotation lock has passed
     * and a loaded level is running, and not during a prejump or the level overview.
     */
    public static final boolean _isBallReadyToMove() {
        return _iGameTime > _iTimeBallNextMove
                && _iGameTime >= _iTimeToLockMove
                && _bLevelLoaded == true
                && _bEndLevel == false
                && _iStateID != STATE_PREJUMP
                && _iStateID != STATE_OVERVIEW_LEVEL
                ;
    }

    /**
     * The ready test combined with being on ice.
     */
    public static final boolean isBallReadyToMove() {
        return _isBallReadyToMove() && _bIce;
    }

    public static final void animWait() {
        final int ts = animTime();
        int t;

        t = (ts << 3) & 0xFFF;
    }


    public static final void reset_ball_scale() {
        _iBallScaleBreath = 4096;
        _iBallScaleHeight = 4096;
        _iBallScale = 4096;
    }

    /**
     * Runs entry actions, then sets the state with its end time at the current game time plus
     * _duration. A duration of 0 ends the state on the next frame, which is how key presses skip
     * screens, and -1 ends it at once. A true result from onStateStart would leave the state
     * unchanged.
     */
    public static final boolean setState(int _state, int _duration) {
        // Leaving STATE_JUMP clears the in-jump flag, whatever state comes next.
        if (_iStateID == STATE_JUMP)
            _bJump = false;

        if (onStateStart(_state))
            return false;

        if (_state == STATE_LEVEL_COMPLETED && _duration != 0)
            Snd.sndPlay(STATE_SND[_state]);

        if (_state == STATE_OVERVIEW_LEVEL && _duration > 0)
            Snd.sndPlay(Snd.SND_LEVEL_START);


        if (_state == STATE_OUT_OF_SPACE)
            Snd.sndPlay(STATE_SND[_state]);

        if (_state == STATE_EAGLES)
            Snd.sndPlay(STATE_SND[_state]);

        if (_state == STATE_OVERVIEW_LEVEL && _duration != 0)
            switchToCamera(ID_CAMERA_WORLD);

        // _iStateID still holds the previous state here, so leaving GAME_OVER or WIN also switches
        // to the world camera.
        if (_state == STATE_SCORES_TABLE || _iStateID == STATE_GAME_OVER || _iStateID == STATE_WIN)
            switchToCamera(ID_CAMERA_WORLD);

        _iStateID = _state;
        _iTimeStateStart = _iGameTime;
        _iTimeStateEnd = _iGameTime + _duration;

        switch (_iStateID) {
            case STATE_ROT_LEFT:
            case STATE_ROT_RIGHT:
            case STATE_ROT_UP:
            case STATE_ROT_DOWN:
                _bRotationStars = true;
                break;
        }
        return true;
    }

    /**
     * Entry actions. _iStateID is still the old state when this runs, so the first switch acts on
     * the state being left and the second on the one being entered. STATE_LEVEL_LOAD loads the
     * level synchronously inside setState.
     */
    public static final boolean onStateStart(int _state) {

        switch (_iStateID) {
            case STATE_WAIT:
            case STATE_POSTFALL:
                reset_ball_scale();
                break;
        }

        switch (_state) {
            case STATE_LEVEL_LOAD:
                loadLevel();
                break;

            case STATE_NONE:
                reset_ball_scale();
                break;

            case STATE_DEATH:
                Visual.showBallFX(3);
                _bEndLevel = true;
                break;

            case STATE_ROT_LEFT:
            case STATE_ROT_RIGHT:
                doread = true;
                break;

            case STATE_ROT_UP:
            case STATE_ROT_DOWN:
            case STATE_POSTFALL:
                updateCameraDistance();
                break;

            case STATE_EAGLES:
                Visual.showBallFX(3);
                _bEndLevel = true;
                break;

            case STATE_TIMEOUT:
                Visual.showBallFX(3);
                _bEndLevel = true;
                break;

            case STATE_OUT_OF_SPACE:
                _bEndLevel = true;
                break;

            case STATE_GAME_OVER:
            case STATE_WIN:
                switchToCamera(ID_CAMERA_WORLD);
                break;

            case STATE_LEVEL_COMPLETED:

                switchToCamera(ID_CAMERA_PORTAL);
                Visual.showBallFX(2);
                Level.ballCurrentPosM3GX = _posBall[0] * 256;
                Level.ballCurrentPosM3GY = _posBall[1] * 256;
                Level.ballCurrentPosM3GZ = _posBall[2] * 256;

                // Completing a level unlocks every level up to the next one in practice, so
                // finishing level 4 sets flags 0 to 5.
                if (_iLevel + 1 < LEVEL_COUNT) {
                    for (int n = 0; n <= (_iLevel + 1); n++) {
                        _practLevels[n] = 1; // nustato kad level praeitas
                    }
                }
                _bEndLevel = true;
                Man.saveSettings();
                if (!_bPractice) {
                    // saveGame writes _iStateID, so the new state is put in briefly so that the
                    // save records a completed level, which loadGame turns into the next level.
                    final int _old = _iStateID;
					_iStateID=Logic.STATE_LEVEL_COMPLETED;
					saveGame();
					_iStateID=_old;
                }
                break;

            case STATE_OVERVIEW_LEVEL:
                Scene.iTimeElapsed = 0;
                Scene.iTimeStart = _iRealTime;
                Scene.bIsJustPaused = true;
                break;

            case STATE_FIRE_DEATH:
                Visual.showBallFX(3);
                _bEndLevel = true;
                break;

        }
        // A pending fire end shows one ball effect on whichever state change comes next.
        if (_bFireEnd == true) {
            Visual.showBallFX(3);
            _bFireEnd = false;
        }
        return false;
    }


    /**
     * Per-frame animation of the current state, driven by animTime. It returns false in every
     * case, so update goes on with the rest of the frame.
     */
    public static final boolean onStateProcessing(int _state) {
        int t = 0;

        switch (_state) {
            case Logic.STATE_WAIT:
                animWait();
                break;

            case Logic.STATE_PREJUMP:
                t = Utils.ensureRange(animTime(), 0, Logic.TIME_STATE_PREJUMP);

                if (!_bdoTrampline) {
                    // The squash goes linearly from 4096 to 2048 over 200 ms, so at 100 ms the
                    // height is 3072. A spring bounce skips it.
                    Logic._iBallScaleHeight = 4096 - (2048 * t / Logic.TIME_STATE_PREJUMP);
                }
                bPreJump = true;

                bMesh.updateStaticBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);
                break;

            case Logic.STATE_JUMP:
                // t is the step time minus the distance of animTime from the step time. The
                // stretch is computed once, on the first jump frame after a prejump.
                t = Utils.ensureRange(Logic._iTimeBallMove - Utils.abs(Math.abs(animTime() - Logic._iTimeBallMove)), 0, Logic._iTimeBallMove);
                if (bPreJump) {
                    Logic._iBallScaleHeight = 4096 + ((2048 * t) / Logic._iTimeBallMove);
                    bPreJump = false;
                }

                break;

            case Logic.STATE_FALL:
                if (_bJump) {
                    if (_nJump == -1) {
                        // On the first falling step of a jump, the height stretches by up to 2730
                        // over one step time.
                        t = Utils.ensureRange(Utils.abs(Math.abs(Logic._iTimeBallMove - animTime())), 0, Logic._iTimeBallMove);
                        Logic._iBallScaleHeight = 4096 + (2730 * t / Logic._iTimeBallMove);
                    }
                }
                break;

            case Logic.STATE_POSTFALL:
                // t rises to 100 at the middle of the 200 ms post-fall and falls back, so the
                // height dips to 4096 - 2730 = 1366 at 100 ms and is 2731 at 50 ms and at 150 ms.
                t = Utils.ensureRange((Logic.TIME_STATE_POSTFALL / 2) - Utils.abs((Logic.TIME_STATE_POSTFALL / 2) - animTime()), 0, (Logic.TIME_STATE_POSTFALL / 2));
                Logic._iBallScaleHeight = 4096 - (2730 * t / (Logic.TIME_STATE_POSTFALL / 2));
                bMesh.updateStaticBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);
                break;

            case Logic.STATE_EAGLES:
            case Logic.STATE_TIMEOUT:
            case Logic.STATE_OUT_OF_SPACE:
                // The light stays full for the first third of TIME_STATE_EAGLES and then drops
                // linearly, so at 1000 ms it is 100 - 100 × 500 / 1000 = 50.
                _iFadeLight = 100 - (100 * Math.max(0, animTime() - (Logic.TIME_STATE_EAGLES / 3)) / (2 * Logic.TIME_STATE_EAGLES / 3));
                t = (2 * animTime() * 0x400 / Logic.TIME_STATE_EAGLES);
                t = Math.min(0x400, t);
                break;

            case Logic.STATE_LEVEL_COMPLETED:
                // The ball spins about its top axis by _iBallRotAroundDelta on every frame of the
                // completion state.
                t = Logic._iBallRotAroundDelta;
                Logic.BallRot(Logic._posBall[POS_TOP], t);
                break;
            case STATE_OVERVIEW_LEVEL:
                Scene.bIsDrugged = false;
                Scene.iTimeDruggedStart = Logic._iGameplayTime-Scene.DRUGGED_TIME;
                break;
        }
        return false;
    }

    /**
     * End-of-state transitions. A true result means this method already started the next state and
     * update stops the frame. Otherwise the state falls back to STATE_NONE unless it is now the
     * score table, the overview or game over.
     */
    final public static boolean onStateEnd(int _state) {
        _iBallRotAroundDelta = 0;
        _bRotationStars = false;

        switch (_state) {
            case STATE_ROT_LEFT:
                // After a rotation the step time returns to normal and moves stay locked for one
                // more step, so a rotation ending at 8000 with a 300 ms step locks until 8300.
                _iTimeBallMove = (_iTimeBallMoveDef);
                _iTimeToLockMove = (_iGameTime + _iTimeBallMove);
                break;
            case STATE_ROT_RIGHT:
                _iTimeBallMove = (_iTimeBallMoveDef);
                _iTimeToLockMove = (_iGameTime + _iTimeBallMove);
                break;
            case STATE_ROT_UP:
                _iTimeBallMove = (_iTimeBallMoveDef);
                _iTimeToLockMove = (_iGameTime + _iTimeBallMove);
                break;
            case STATE_ROT_DOWN:
                _iTimeBallMove = (_iTimeBallMoveDef);
                _iTimeToLockMove = (_iGameTime + _iTimeBallMove);
                break;

            case Logic.STATE_PREJUMP:
                // The squash phase ends in the actual jump, which can itself return to STATE_NONE
                // when blocked.
                jump();
                return true;
            case Logic.STATE_JUMP:
                return false;
            case Logic.STATE_FALL: {
                setState(Logic.STATE_POSTFALL, Logic.TIME_STATE_POSTFALL);
                Scene.iTimeStart = _iGameplayTime;
                return true;
            }
            case Logic.STATE_POSTFALL:
                reset_ball_scale();
                break;

            case Logic.STATE_LEVEL_LOAD:
                setState(Logic.STATE_OVERVIEW_LEVEL, _TIME_UNLIMITED);
                Scene.iTimeLevelOverviewStart = Logic._iRealTime;
                return true;
            case Logic.STATE_EAGLES:
                // A failure reloads the level while lives remain. Practice refills five lives
                // instead of ending the game, and otherwise the game is over.
                if (_iLifes > 0)
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                else if (_bPractice) {
                    _iLifes = 5;
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                } else
                    setState(Logic.STATE_GAME_OVER, TIME_STATE_GAME_OVER);
                return true;


            case Logic.STATE_OUT_OF_SPACE:
                if (_iLifes > 0)
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                else if (_bPractice) {
                    _iLifes = 5;
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                } else
                    setState(Logic.STATE_GAME_OVER, TIME_STATE_GAME_OVER);
                return true;

            case Logic.STATE_DEATH:
                if (_iLifes > 0)
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                else if (_bPractice) {
                    _iLifes = 5;
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                } else
                    setState(Logic.STATE_GAME_OVER, TIME_STATE_GAME_OVER);
                return true;

            case Logic.STATE_TIMEOUT:
                if (_iLifes > 0)
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                else if (_bPractice) {
                    _iLifes = 5;
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                } else
                    setState(Logic.STATE_GAME_OVER, TIME_STATE_GAME_OVER);
                return true;

            case Logic.STATE_LEVEL_COMPLETED:
                if (!_bPractice) {
                    _bNonPracticeLevelCompleted = true;
                    // Adds the level points plus a tenth of Scene._iCachedTimeLeft, so 120 points
                    // and 35 000 give 3 620.
                    _iScores += _iLevelScores + Scene._iCachedTimeLeft/10;
                }
                setState(Logic.STATE_SCORES_TABLE, _TIME_UNLIMITED);
                break;
            case Logic.STATE_WIN:
                if (_bPractice)
                    Man.iNextScene = 120;
                else
                    Man.iNextScene = 205;
                return true;
            case Logic.STATE_GAME_OVER:
                Man.iNextScene = 205;
                break;
            case Logic.STATE_SCORES_TABLE:
                if (_bPractice) {
                }
                // Leaving the score table moves to the next level. Past the last level the index
                // stays at 19 and the game is won.
                _iLevel++;
                if (_iLevel >= LEVEL_COUNT) {
                    _iLevel = LEVEL_COUNT - 1;
                    setState(Logic.STATE_WIN, TIME_STATE_WIN);
                } else {
                    setState(Logic.STATE_LEVEL_LOAD, 0);
                    _iLevelScores = 0;
                    Scene._iBonusCounter = 0;
                    Scene._iMEGABonusCounter = 0;
                }

                return true;
            case Logic.STATE_OVERVIEW_LEVEL:
                // A gravity tick starts a fall if the ball does not rest on ground when play
                // begins. Non-practice games are saved at this point.
                doGravity();
                _bdoRenderThisInvisCell = false;
                _bdoRenderNextInvisCell = false;
                switchToCamera(ID_CAMERA_BALL);
                Scene.iCamRadius = Scene.BALL_START_RADIUS;
                if (!_bPractice)
                    saveGame();
                break;
        }

        if (_iStateID != STATE_SCORES_TABLE && _iStateID != STATE_OVERVIEW_LEVEL && _iStateID != STATE_GAME_OVER) {
            setState(STATE_NONE, -1);
        }
        return false;
    }


    /**
     * Time spent in the current state, held at its end. Start 1000, end 1200 and now 1300 give
     * 200.
     */
    public static final int animTime() {
        return Math.min(_iTimeStateEnd, _iGameTime) - _iTimeStateStart;
    }

    /**
     * At least 1, so durations can be divided by it.
     */
    public static final int animTimeMax() {
        return Math.max(1, _iTimeStateEnd - _iTimeStateStart);
    }

    /**
     * Never negative. A limit of 40 000 with 38 700 played gives 1 300, which is under the 1 500
     * at which update plays the warning sound.
     */
    public static final int levelTimeLeft() {
        return Math.max(0, _iGameplayTimeMax - _iGameplayTime);
    }

    public static final void processGameKeyStates() {

        if (Keys._bC == true) {

        }
    }

    /**
     * Sets the same flag as a completion, so the next loadLevel starts the level fresh. Level
     * points are dropped and a life is spent before the failure state begins.
     */
    public static final void failLevel(int _state, int _duration) {
        _bLevelFailed = true;
        _bDrag = false;
        _bdoFallingFromLift = false;
        _bNonPracticeLevelCompleted = true;
        _iLevelScores = 0;
        _iLifes--;
        setState(_state, _duration);
    }

    /**
     * The ball and portal cameras take the current ball distance. The world camera stands at the
     * world size plus 3, doubled for its own distance, and resets to its start angles in the
     * overview or score table.
     */
    public static final void switchToCamera(int iCameraID) {
        _iCameraID = iCameraID;
        if (_bPaused) {
            _i_interpolTime = (int) System.currentTimeMillis();
        }

        switch (iCameraID) {
            case ID_CAMERA_BALL:
            case ID_CAMERA_PORTAL:
                _iCameraDistanceBall = _pCameraDistance;
                break;

            case ID_CAMERA_WORLD:
                _iCameraDistance = _iRealWorldSize+3;
                _iCameraDistanceWorld = _iCameraDistance*2;
                if ((_iStateID == Logic.STATE_OVERVIEW_LEVEL) || (_iStateID == Logic.STATE_SCORES_TABLE)) {
                    RotAroundOver = START_AROUND;
                    RotHeightOver = START_HEIGHT;
                }

                break;
        }
    }

    /**
     * Each accumulator is zeroed when its opposite counts are equal.
     */
    public static void accumulateRotations(int l, int r, int u, int d, int sum) {
        if (l == r) _iAccumulatedRots[0] = 0;
        if (u == d) _iAccumulatedRots[1] = 0;
    }

    public static void rotateWorld() {

    }

    /**
     * One frame. It handles pause, leave and skip keys, moves the clocks, steps the state machine,
     * applies cell effects under and beneath the ball, then runs gravity or input and ice sliding,
     * and finally updates the invisible-cell flags and the motion progress. The finally block
     * calls Visual.update and clears the key flag even when the frame returns early.
     */
    public static final void update() {
        final boolean endingFlag = (_iStateID == STATE_OUT_OF_SPACE)
                				|| (_iStateID == STATE_EAGLES)
                				|| (_iStateID == STATE_DEATH)
                				|| (_iStateID == STATE_LEVEL_COMPLETED)
                				|| (_iStateID == STATE_WIN) 
                				|| (_iStateID == STATE_SCORES_TABLE) 
                				|| (_iStateID == STATE_FIRE_DEATH);
        // With no lives left, each frame of an ending state passes the ball buffer range to
        // bMesh.destroyBonus.
        if( (_iLifes == 0) && endingFlag )
        {
        	bMesh.destroyBonus(Level.ballBufferStart, Level.ballBufferLength);
        }
        // Neighbour cells are taken from the pose at the start of the frame, before any move this
        // frame changes it.
        int[] front = setCoords(null, _posBall, _posBall[POS_FRONT]);
        int[] back = setCoords(null, _posBall, -_posBall[POS_FRONT]);
        int[] backOld = setCoords(null, _posBallOld, -_posBallOld[POS_FRONT]);
        int[] frontDown = setCoords(null, front, -_posBall[POS_TOP]);
        int[] backDown = setCoords(null, back, -_posBall[POS_TOP]);

        try {
            //==============================================

            if (_bGameContinue) game_resume();

            // ------------------------------------------------------------

            if (Keys._bSoft1) {

                Keys._bSoft1 = false;
                // Soft1 is ignored during failure screens and for Scene.TIME_LEVEL_OVERVIEW_DELAY
                // after an overview starts. On info screens it ends the screen by giving the state
                // zero duration, and otherwise it toggles pause.
                if ((_iStateID == STATE_EAGLES) ||
                        (_iStateID == STATE_TIMEOUT) ||
                        (_iStateID == STATE_DEATH)||
                        (_iStateID == STATE_FIRE_DEATH) ||
                        (_iStateID == STATE_GAME_OVER) ||
                        (_iStateID == STATE_OUT_OF_SPACE))
                    return;
                if ((_iRealTime - Scene.iTimeLevelOverviewStart) < Scene.TIME_LEVEL_OVERVIEW_DELAY) {
                    return;
                }

                if (_iStateID == STATE_GAME_OVER) {
                    setState(_iStateID, 0);
                    return;
                }
                if (_iStateID == STATE_WIN) {
                    setState(_iStateID, 0);
                    return;
                }
                if (_iStateID == STATE_OVERVIEW_LEVEL) {
                    setState(_iStateID, 0);
                    return;
                }
                if (_iStateID == STATE_LEVEL_COMPLETED) {
                    setState(_iStateID, 0);
                    _bPaused = false;
                    return;
                }
                if (_iStateID == STATE_SCORES_TABLE) {
                    setState(_iStateID, 0);
                    return;
                }


                if (_bPaused) {
                	
                    switchToCamera(Logic.ID_CAMERA_BALL);
                    currentT = -1;
                    Scene.iRealTimeStart = 0;
                	_bPaused = false;
                    _iTimeLastCamRot = Logic._iGameplayTime;
                    Scene.iCamRadius = Scene.BALL_START_RADIUS;
                } else {
                    if ((_iStateID == STATE_GAME_OVER) || (_iStateID == STATE_WIN)) {
                        switchToCamera(Logic.ID_CAMERA_WORLD);
                        return;
                    }

                    // Pausing resets the camera rotations and starts the pitch from the start
                    // height plus the current ball pitch.
                    _iCameraRotAround = 0;
                    _iCameraRotHeight = 0;
                    RotHeightOver = START_HEIGHT + _pCameraAngle;
                    _bAllreadyRotated = false;
                    switchToCamera(Logic.ID_CAMERA_BALL);
                    _bPaused = true;
                    Scene.bIsJustPaused = true;
                    Scene.iTimeStart = Logic._iGameplayTime;
                }
            }
            if (Keys._bSoft2) {
                Keys._bSoft2 = false;
                // Soft2 leaves to scene 120 after saving non-practice progress. It is ignored
                // during failure screens, while Scene.bIsDestroying holds, and right after an
                // overview starts.
                if ((_iStateID == STATE_EAGLES) ||
                        (_iStateID == STATE_TIMEOUT) ||
                        (_iStateID == STATE_DEATH)||
                        (_iStateID == STATE_FIRE_DEATH) ||
                        (_iStateID == STATE_GAME_OVER) ||
                        Scene.bIsDestroying||
                       (_iStateID == STATE_OUT_OF_SPACE))
                    return;
                if ((_iRealTime - Scene.iTimeLevelOverviewStart) < Scene.TIME_LEVEL_OVERVIEW_DELAY) {
                	System.out.println("Difference "+(_iRealTime - Scene.iTimeLevelOverviewStart));
                    return;
                }

                if (_iStateID == STATE_GAME_OVER) {
                    setState(_iStateID, 0);
                    return;
                }
                if (_iStateID == STATE_WIN) {
                    setState(_iStateID, 0);
                    return;
                }
                if (!_bPractice) {
                    saveGame();
                }
                Man._iCheatFlag =1;
                if ((_iStateID != STATE_GAME_OVER) && (_iStateID != STATE_WIN))
                    Man.iNextScene = 120;
                
            }
            // Fire skips the overview, completion and score screens by giving them zero duration,
            // and is ignored during failure screens.
            if (Keys._bFire == true || Keys._bNum5 == true) {
                if ((_iStateID == STATE_EAGLES) 
                		||(_iStateID == STATE_TIMEOUT) 
                		|| (_iStateID == STATE_DEATH)
                		|| (_iStateID == STATE_FIRE_DEATH) 
                		|| (_iStateID == STATE_GAME_OVER) 
                		|| (_iStateID == STATE_OUT_OF_SPACE))
                    return;
                if ((_iRealTime - Scene.iTimeLevelOverviewStart) < Scene.TIME_LEVEL_OVERVIEW_DELAY) {
                    return;
                }

                if (_iStateID == STATE_OVERVIEW_LEVEL) {
                    setState(_iStateID, 0);
                    return;
                }
                if (_iStateID == STATE_LEVEL_COMPLETED) {
                    setState(_iStateID, 0);
                    return;
                }
                if (_iStateID == STATE_SCORES_TABLE) {
                    setState(_iStateID, 0);
                    return;
                }
            }

            // While paused, Fire toggles between the world and ball cameras. The move runs until
            // it has lasted more than one step time plus 1000 ms, then snaps to the target. The
            // world target is 0x80 × each dimension, half the grid extent at 0x100 per cell, so a
            // dimension of 10 gives 1280.
            if (_bPaused == true) {
            	
                if (Scene.bIsCamMoving) {
                	System.out.println("Updating ElapsedTime");
            		Scene.iTimeElapsed = _iRealTime-Scene.iRealTimeStart;
            		if (Scene.iTimeElapsed>_iTimeBallMove+1000){
            			Scene.iTimeElapsed = 0;
            			Scene.bIsCamMoving=false;
            			
            			if (_iCameraID==Logic.ID_CAMERA_WORLD) {
            				Scene.iCamTargetX = 0x80 * Level._iDimX;
                    		Scene.iCamTargetY = 0x80 * Level._iDimY;
                    		Scene.iCamTargetZ = 0x80 * Level._iDimZ;
                    		Scene.iCamRadius  = Scene.WORLD_CAM_RADIUS  + Scene.fCamRadiusDisplace;
            			} else {
            				Scene.iCamTargetX = 0x02 * 0x80 * Logic._posBall[POS_X];
                    		Scene.iCamTargetY = 0x02 * 0x80 * Logic._posBall[POS_Y];
                    		Scene.iCamTargetZ = 0x02 * 0x80 * Logic._posBall[POS_Z];
                    		Scene.iCamRadius  = Scene.BALL_CAM_RADIUS   + Scene.fCamRadiusDisplace;
            			}
            		}
            	} else {
                	if (_iCameraID==Logic.ID_CAMERA_WORLD) {
        				Scene.iCamTargetX = 0x80 * Level._iDimX;
                		Scene.iCamTargetY = 0x80 * Level._iDimY;
                		Scene.iCamTargetZ = 0x80 * Level._iDimZ;
                		Scene.iCamRadius  = Scene.WORLD_CAM_RADIUS  + Scene.fCamRadiusDisplace;
        			}
                	if (_iCameraID==Logic.ID_CAMERA_BALL) {
        				Scene.iCamTargetX = 0x02 * 0x80 * Logic._posBall[POS_X];
                		Scene.iCamTargetY = 0x02 * 0x80 * Logic._posBall[POS_Y];
                		Scene.iCamTargetZ = 0x02 * 0x80 * Logic._posBall[POS_Z];
                		Scene.iCamRadius  = Scene.BALL_CAM_RADIUS   + Scene.fCamRadiusDisplace;
        			}
	                if (Keys._bFire == true || Keys._bNum5 == true) {
	                	System.out.println("Changing iRealTimeStart");
	                	Scene.bIsCamMoving=true;
	                	Scene.iTimeStart = _iRealTime;
	                	Scene.iRealTimeStart = _iRealTime;
	                	Scene.iTimeElapsed = 0;
	                	Keys._bFire = false;
                		Keys._bNum5  = false;
	                	if (_iCameraID==Logic.ID_CAMERA_WORLD) {
	                		_iCameraID=Logic.ID_CAMERA_BALL;
	                	} else {	                		
	                		_iCameraID=Logic.ID_CAMERA_WORLD;	                		
	                	}	                
	                }
	        	}


                if (Keys._bLeft == true || Keys._bNum4 == true) {
                    Scene.iCamAngleZ += angleInc;
                }
                if (Keys._bRight == true || Keys._bNum6 == true) {
                    Scene.iCamAngleZ -= angleInc;
                }

                if (Keys._bUp == true || Keys._bNum2 == true) {
                   Scene.iCamAngleX = Scene.iCamAngleX - angleInc;
                }
                if (Keys._bDown == true || Keys._bNum8 == true) {
                   Scene.iCamAngleX = Scene.iCamAngleX + angleInc;
               	}
                if (Keys._bNum3 == true) {
                	Keys._bNum3  = false;
                	System.out.println("Angles "+Scene.iCamAngleX+" "+Scene.iCamAngleY+" "+Scene.iCamAngleZ);
                	System.out.println("ANG_RAD "+Scene.iCamAngle+" "+Scene.iCamRadius);
                }
                if (Keys._bNum9 == true) {
                }
                // Zoom keys change the radius offset by 40 per frame and clamp it so the total
                // stays between Scene.MIN_CAM_RADIUS and half of Scene.MAX_CAM_RADIUS.
                if (Keys._bNum7 == true) {
                    Scene.fCamRadiusDisplace += 40;
                    if (Scene.fCamRadiusDisplace+Scene.iCamRadius>Scene.MAX_CAM_RADIUS/2.0f)
                    	Scene.fCamRadiusDisplace=Scene.MAX_CAM_RADIUS/2.0f-Scene.iCamRadius;
                }
                if (Keys._bNum1 == true) {
                    Scene.fCamRadiusDisplace -= 40;
                    if (Scene.fCamRadiusDisplace+Scene.iCamRadius<Scene.MIN_CAM_RADIUS)
                    	Scene.fCamRadiusDisplace=Scene.MIN_CAM_RADIUS-Scene.iCamRadius;
                }

				_iTimeLastCamRot = Logic._iGameplayTime;

            }

            // Num9 lowers the pitch by 85, wrapping within 0..4095, so 512 becomes 427, which also
            // leaves user mode. The floor is 170. Num3 raises it by 85 up to 1024, so 512 becomes
            // 597 in user mode. Neither acts while the ball is under gravity.
            if (Keys._bNum9 && !_bGravity) {
                _bCameraChanged_by_User = true;
                _pCameraAngle = (_pCameraAngle + 4096 - 85) & 0xFFF;
                if (_pCameraAngle <= 512)
                    _bCameraChanged_by_User = false;
                if (_pCameraAngle < 170)
                    _pCameraAngle = 170;
                updateCameraDistance();
            }
            if (Keys._bNum3 && !_bGravity) {
                _bCameraChanged_by_User = true;
                _pCameraAngle = (_pCameraAngle + 85) & 0xFFF;
                if (_pCameraAngle > 1024)
                    _pCameraAngle = 1024;

                updateCameraDistance();
            }
            if (Keys._bNum0) {
            }

            if (Keys._bPound) {
            }
            if (Keys._bStar) {
            }

            // The overview forces the default pitch and distance.
            if (_iStateID == STATE_OVERVIEW_LEVEL) {
                _pCameraAngle = 512;
                _pCameraDistance = 300;
            }

            if (_bDrag) {
                _iTimeBallMove *= 2;
            }
            long tTimeMillis = System.currentTimeMillis();
            int _dt = (int) (tTimeMillis - _lGameLastTimeMillis);
            // Each frame counts at most 250 ms, so a two-second stall advances the clocks by only
            // 250.
            _dt = Math.min(250, _dt);

            _iRealTime += _dt;
            _lGameLastTimeMillis = tTimeMillis;
            // Paused frames advance only real time, which keeps camera timing going while the game
            // is frozen.
            if (_bPaused) {
                _lGameLastTimeMillis = tTimeMillis;
                return;
            }
            _iGameTime += _dt;

            if (!_bLevelLoaded) return;

            // The level timer does not run during the overview.
            if (_iStateID != STATE_OVERVIEW_LEVEL)
                _iGameplayTime += _dt;

            if (_iStateID != STATE_NONE) {

                // A running state is animated and an expired one ended. With no state, a grounded
                // ball drops into an unlimited wait.
                if (_iGameTime < _iTimeStateEnd && animTimeMax() > 0) {
                    if (onStateProcessing(_iStateID)) return;
                } else if (onStateEnd(_iStateID)) return;

            } else if (!_bGravity && (_iGameTime - _iTimeStateEnd) > TIME_TO_WAIT) {
                setState(Logic.STATE_WAIT, _TIME_UNLIMITED);
            }
            processGameKeyStates();

            // Cell effects and input run only when the ball is free to act.
            if (_isBallReadyToMove()) {
                if (_bTimeoutSound == false && levelTimeLeft() < 1500) {
                    _bTimeoutSound = true;
                    Snd.sndPlay(Snd.SND_TIMEOUT);
                }
                if (levelTimeLeft() == 0) {
                    failLevel(Logic.STATE_TIMEOUT, TIME_STATE_TIMEOUT);
                    return;
                }

                int _cell_type = -1234567;
                try {
                    _cell_type = cell(_posBall);

                    // Reaching the end coordinates counts as the end cell whatever byte the grid
                    // holds there.
                    if (Utils.abs(_posBall[POS_X] - _end_cell[POS_X]) == 0 &&
                            Utils.abs(_posBall[POS_Y] - _end_cell[POS_Y]) == 0 &&
                            Utils.abs(_posBall[POS_Z] - _end_cell[POS_Z]) == 0) {
                        _cell_type = CELL_END;
                    }

                    if (_bDrag) {

                        if (_iTimeDragEnd == 0) {
                            _iTimeDragEnd += _iGameTime + _iTimeDragDuration;
                        }
                        if (_iGameTime >= _iTimeDragEnd) {
                            _bDrag = false;
                            _iTimeDragEnd = 0;
                        }
                    }

                    switch (CELL_TYPE_MAP[_cell_type]) {
                        case CELL_EMPTY:
                        case CELL_GROUND:
                            break;

                        case CELL_START:
                            _bIce = false;
                            break;
                        case CELL_END:
                            _bIce = false;
                            // The end cell completes the level only when no key cell remains.
                            if (_CellCounterCur[Logic.CELL_KEY] > 0) {
                                break;
                            }

                            setState(Logic.STATE_LEVEL_COMPLETED, TIME_STATE_LEVEL_COMPLETED);
                            
                            // Completion clears the cells to hide and the key flags, so the next
                            // level loads without them.
                            for (int i = 0; i < 256; i++)
                                _HidedCells[i] = -1;
                            _bdoRenderKeyOld[0] = true;
                            _bdoRenderKeyOld[1] = true;
                            return;

                        case CELL_DEATH:
                            Snd.vibraPlay(Snd._VIBRA_BOOM);
                            _bIce = false;
                            failLevel(Logic.STATE_DEATH, TIME_STATE_DEATH);
                            return;

                        case CELL_EAGLES:
                            Snd.vibraPlay(Snd._VIBRA_BOOM);
                            _bIce = false;
                            // Eagle cells kill only when Visual reports the eagles as visible.
                            if (!Visual.isEaglesVisible())
                                break;

                            failLevel(Logic.STATE_EAGLES, TIME_STATE_EAGLES);
                            return;

                        case CELL_MINE:
                            Snd.vibraPlay(Snd._VIBRA_BOOM);
                            failLevel(Logic.STATE_DEATH, TIME_STATE_DEATH);
                            return;

                        default:
                            // collectable items are taken from the grid
                            switch (CELL_TYPE_MAP[_cell_type]) {
                                case CELL_KEY:
                                    Visual.showBallFX(0);
                                    for (int x = 0; x < _iKey; x++) {
                                        if (_posBall[0] == _posKey[x][0]
                                                && _posBall[1] == _posKey[x][1]
                                                && _posBall[2] == _posKey[x][2]
                                        ) {
                                            _bdoRenderKey[x] = false;
                                        }
                                    }
                                    break;

                                case CELL_CLOCK:
                                    // Taking a clock mirrors the played time. With a 60 000 limit
                                    // and 45 000 played, the played time becomes 15 000, leaving
                                    // 45 000.
                                    _iGameplayTime = _iGameplayTimeMax - _iGameplayTime;
                                    Scene.iTimeStart = _iGameplayTimeMax - _iGameplayTime;
                                    setTick();
                                    Visual.showBallFX(0);
                                    _bdoRenderClock = false;
                                    break;

                                case CELL_MEGA_BONUS:
                                    _iLevelScores += SCORES_MEGA_BONUS;
                                    Scene._iMEGABonusCounter++;
                                    Scene.FX_bonus_counter = 0;
                                    Scene.FX_Y = 160;
                                    Visual.showBallFX(1);
                                    break;

                                case CELL_DRAG:
                                    break;

                                case CELL_BONUS:
                                    _iLevelScores += SCORES_BONUS;
                                    Scene.FX_bonus_counter = 0;
                                    Scene.FX_Y = 160;
                                    Scene._iBonusCounter++;
                                    Visual.showBallFX(0);
                                    break;

                                case CELL_SPRING:
                                    // A spring starts a bounce unless one is already running, and
                                    // any other item clears the spring flag.
                                    if (_bdoTrampline == false)
                                        _bTrampline = true;
                                    break;

                                default:
                                    _bTrampline = false;
                                    break;
                            }
                            // Collected items are taken off the grid unless a spring bounce is
                            // pending, so spring cells stay.
                            if (_bTrampline == false && _bdoTrampline == false) {
                                setCell(_posBall, 0); // removes item from the grid
                            }

                            Visual.setPortalState(_CellCounterCur[Logic.CELL_KEY] == 0);
                            break;
                    }

                    final int _iJumpPos = 1;

                    // Builds the cell under the ball and the cells under the one ahead and the one
                    // behind, each one step against the top or along the front.
                    int[] _behind = new int[3];
                    _behind[0] = _posBall[0];
                    _behind[1] = _posBall[1];
                    _behind[2] = _posBall[2];
                    _behind[Utils.abs(_posBall[POS_TOP]) - _iJumpPos] -= (_iJumpPos) * Utils.sgn(_posBall[POS_TOP]);
                    int[] _behind_front = new int[3];
                    _behind_front[0] = _behind[0];
                    _behind_front[1] = _behind[1];
                    _behind_front[2] = _behind[2];
                    _behind_front[Utils.abs(_posBall[POS_FRONT]) - _iJumpPos] += (_iJumpPos) * Utils.sgn(_posBall[POS_FRONT]);
                    int[] _behind_back = new int[3];
                    _behind_back[0] = _behind[0];
                    _behind_back[1] = _behind[1];
                    _behind_back[2] = _behind[2];
                    _behind_back[Utils.abs(_posBall[POS_FRONT]) - _iJumpPos] -= (_iJumpPos) * Utils.sgn(_posBall[POS_FRONT]);

                    final int _behindCell = cell(_behind);
                    final int _front_behindCell = cell(_behind_front);
                    final int _behind_backCell = cell(_behind_back);

                    final int _front_behindCellType = CELL_TYPE_MAP[_front_behindCell];
                    final int _back_behindCellType = CELL_TYPE_MAP[_behind_backCell];
                    final int _behindCellType = CELL_TYPE_MAP[_behindCell];

                    // While falling from a lift, the invisible-cell flags keep their values.
                    switch (_bdoFallingFromLift ? 1 : 0) {
                        case 1:
                            break;
                        default:
                            switch (_back_behindCellType) {
                                case CELL_INVISIBLE_GROUND:
                                    _bdoRenderPreviousInvisCell = true;
                                    break;
                                default:
                                    _bdoRenderPreviousInvisCell = false;
                                    break;
                            }
                            switch (_front_behindCellType) {
                                case CELL_INVISIBLE_GROUND:
                                    if (_iStateID != STATE_ROT_LEFT && _iStateID != STATE_ROT_RIGHT)
                                        _bdoRenderNextInvisCell = true;
                                    break;
                                default:
                                    _bdoRenderNextInvisCell = false;
                                    _bReadyToShowNextInvisCell = false;
                                    break;
                            }
                            switch (_behindCellType) {
                                case CELL_INVISIBLE_GROUND:
                                    _bdoRenderThisInvisCell = true;
                                    break;
                                default:
                                    _bdoRenderThisInvisCell = false;
                                    _bLift = false;
                                    break;
                            }
                            break;
                    }

                    // Tests the raw byte under the ball, not its mapped type, so only the base
                    // codes match here.
                    switch (_behindCell) {
                        case CELL_DEATH:
                            Snd.vibraPlay(Snd._VIBRA_BOOM);
                            _bIce = false;
                            failLevel(Logic.STATE_DEATH, TIME_STATE_DEATH);
                            return;
                        case CELL_ICE:
                            _bIce = true;
                            _bFire = false;
                            break;

                        case CELL_FIRE:
                            Snd.vibraPlay(Snd._VIBRA_BOOM);

                            // The fire timer is armed only on first contact, 600 ms ahead.
                            if (_iDeathtime == 0)
                                _iDeathtime += _iGameTime + _iFire_cell_death_time;

                            _bFire = true;
                            _bFireStart = true;
                            _bFireEnd = false;

                            // After one fire jump the pattern follows the time left: 600 ms left
                            // gives 3 - 2 = 1, raised to 2, and 250 ms left gives 3. Otherwise the
                            // jump count is the pattern.
                            if ((nFireJump == 1)) {
                                final int m_time = 3 - ((_iDeathtime - _iGameTime) / Logic.BALL_TIME_STEP);
                                if ((m_time == 0) || (m_time == 1)) {
                                    _iFirePatternNum = 2;
                                } else {
                                    _iFirePatternNum = 3 - ((_iDeathtime - _iGameTime) / Logic.BALL_TIME_STEP);
                                }
                            } else {
                                _iFirePatternNum = nFireJump;
                            }

                            Level.updateBallPatern();

                            // The ball dies when the fire timer runs out or on the fourth jump
                            // made on fire.
                            if ((_iGameTime < _iDeathtime) && (nFireJump != 4)) {
                                _bIce = false;
                            } else {
                                _iDeathtime = 0;
                                _iFirePatternNum = 1;
                                _bFire = false;
                                Level.updateBallPatern();
                                failLevel(Logic.STATE_DEATH, TIME_STATE_DEATH);

                                return;
                            }
                            break;

                        default:
                            // Leaving fire starts the one-time end effect and resets the fire
                            // state. The pattern and jump count are kept while a jump is in
                            // progress.
                            if ((_bFireEnd == false) && (_bFireStart == true)) {
                                _bFireEnd = true;
                                _bFireStart = false;
                            }

                            _iDeathtime = 0;
                            if (_bJump == false)
                                _iFirePatternNum = 1;
                            _bFire = false;
                            Level.updateBallPatern();
                            _bSlideBack = false;
                            _bIce = false;
                            if (_bJump == false)
                                nFireJump = 1;
                            break;
                    }
                    // An ice slide that meets a wall ahead, or behind when sliding back, ends and
                    // the ball tries a normal forward move instead.
                    if (_bIce && ((isSolidCell(front) || (isSolidCell(back) && _bSlideBack)))) {
                        _bIce = false;
                        moveForward(false);
                    }

                    // During the last ice step gravity waits until half the step has played, and
                    // input is handled meanwhile.
                    if (_bGravity && _iStateID != STATE_OVERVIEW_LEVEL && !_bdoLastStep) {
                        doGravity();
                    } else {
                        if (_bdoLastStep && _iTimeBallMoving >= (_iTimeBallMove / 2)) {
                            _bdoLastStep = false;
                        }
                        navigate();
                    }
                    // A spring starts a prejump of half the normal length with the bounce counter
                    // at -3.
                    if (_bTrampline) {
                        _bdoTrampline = true;
                        setState(Logic.STATE_PREJUMP, Logic.TIME_STATE_PREJUMP / 2);
                        _nJump = -3;
                        _bTrampline = false;
                    }

                    // On ice the ball moves one cell per ready frame while there is floor both
                    // ahead and behind. Otherwise it slides off: gravity starts with a forward and
                    // a downward component, and _bdoLastStep lets this step play out first.
                    if ((_bIce == true) && (_bJump == false)) {
                        updateBalRotOld();
                        storePosOld();
                        if ((isSolidCell(frontDown)) && (isSolidCell(backDown))) {
                            _bSolid = true;
                            if (_bSlideBack) {
                                setState(Logic.STATE_MOVE_BACK, _iTimeBallMove);
                                System.arraycopy(back, 0, _posBall, 0, 3);
                            } else {
                                setState(Logic.STATE_MOVE_FRONT, _iTimeBallMove);
                                System.arraycopy(front, 0, _posBall, 0, 3);
                            }
                            activateNewBallPos();
                        } else {
                            _bdoLastStep = true;
                            gravity_TurnOff();
                            _bGravity = true;
                            _nJump = 0;
                            _iTimeBallMoveDef = _iTimeBallMove;
                            Visual.updateNearClipPlane(null);
                            _bSolid = false;
                            if (_bSlideBack) {
                                System.arraycopy(back, 0, _posBall, 0, 3);
                            } else {
                                System.arraycopy(front, 0, _posBall, 0, 3);
                            }
                            activateNewBallPos();
                            if (_bSlideBack) {
                                turnVectorByDir(_vGravity, -_posBall[POS_FRONT]);
                            } else {
                                turnVectorByDir(_vGravity, _posBall[POS_FRONT]);
                            }

                            turnVectorByDir(_vGravity, -_posBall[POS_TOP]);

                            if (!_bdoLastStep) {
                                System.arraycopy(_posBall, 0, _posBallBeforeJump, 0, 3);
                                doGravity();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    _iExceptionCounter = 7;
                    _sExceptionCounter += "," + Integer.toString(_iExceptionCounter);
                }
            }

            // During turns, climbs and rolls, flags show invisible ground under the cell ahead,
            // and during a climb under the ball's cell.
            if ((_iStateID == Logic.STATE_ROT_LEFT) || (_iStateID == Logic.STATE_ROT_RIGHT)
                    || (_iStateID == Logic.STATE_ROT_DOWN)
                    || (_iStateID == Logic.STATE_ROT_UP)) {

                final int[] _front_behindCell = setCoords(null, _posBall, _posBall[POS_FRONT], 1);
                int[] _ballC = new int[3];
                _ballC[0] = _posBall[0];
                _ballC[1] = _posBall[1];
                _ballC[2] = _posBall[2];
                final int[] _back_behindCell = setCoords(null, _posBallOld, _posBall[POS_FRONT], 1);

                setCoords(null, _posBall, -_posBall[POS_FRONT], 1);
                // show an invisible cell lying under the cell in front of the ball
                if (isInvisibleUnderCell(_front_behindCell, 1)) {
                    if (!_bdoRenderNextInvisCell) {
                        _bdoRenderNextInvisCell = true;
                        T1 = -1;
                    }
                } else {
                    _bdoRenderNextInvisCell = false;
                }
                if (_iStateID == Logic.STATE_ROT_UP) {
                    if (isInvisibleUnderCell(_ballC, 1)) {
                        _bdoRenderThisInvisCell = true;
                    } else {
                        _bdoRenderThisInvisCell = false;
                    }
                }
            }

            // The flag for the cell behind stays on only while the ball moves backward, and no
            // invisible-cell flag stays on while the ball is under gravity.
            if (_iBallDir >= 0) _bdoRenderPreviousInvisCell = false;
            if (_bGravity) {
                _bdoRenderNextInvisCell = false;
                _bdoRenderThisInvisCell = false;
                _bdoRenderPreviousInvisCell = false;
            }

            final boolean _bBallMovingLast = _bBallMoving;

            // Time played of the current step. With a 300 ms step ending at 5450 and the game time
            // at 5300, 150 ms are played and the ball is still moving; it stops counting as moving
            // once the end passes.
            _iTimeBallMoving = _iTimeBallMove - Utils.ensureRange(_iTimeBallNextMove - _iGameTime, 0, _iTimeBallMove);
            _bBallMoving = _iTimeBallMoving < _iTimeBallMove;

            if (_bBallMovingLast && !_bBallMoving) {
                if (T1 != -100) {
                    T1 = -1;
                }
                if (_iBallDir <= 0) {
                    T1 = -200;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            _iExceptionCounter = 8;
            _sExceptionCounter += "," + Integer.toString(_iExceptionCounter);

        } finally {
            Visual.update();

            Keys._bKey = false;
        }
    }

    public static final int getLocalScores() {
        return _iLevelScores;
    }

    /**
     * Reads the save in exactly the order saveGame writes it, for non-practice games only. A saved
     * overview resumes as an overview. A completed level or score table resumes at the next
     * level's overview, or at the win screen past the last level. The level is then reloaded so
     * the grid reflects the restored flags.
     */
    public static final void loadGame() {
        try {
            if (_bPractice == false) {
                DataInputStream in = Dev.storeGet("MW3D_SAVE");
                for (int n = 0; n < 17; n++) {
                    _CellCounter[n] = in.readInt();
                    _CellCounterCur[n] = in.readInt();
                }
                _pCameraAngle = in.readInt();
                _pCameraDistance = in.readInt();
                _iStateID = in.read();
                int _updatew=0;
                int _updatai=0;

                _iSkill = in.read();
                _iScores = in.readInt();
                _iLevelScores = in.readInt();
                _iLevel = in.readByte();
                _iLifes = in.readByte();
                switch (_iStateID) {
                    case Logic.STATE_NONE:
                        break;

                    case Logic.STATE_OVERVIEW_LEVEL:
                        _updatew = _iStateID;
                        _updatai = _TIME_UNLIMITED;
                        _bPaused = false;
                    	break;
                    	
                    case Logic.STATE_LEVEL_COMPLETED:
                    	
                    case Logic.STATE_SCORES_TABLE:
                    	_iLevel++;
						_iStateID = Logic.STATE_OVERVIEW_LEVEL;
						_updatew = STATE_OVERVIEW_LEVEL;
						_updatai = _TIME_UNLIMITED;
						// As in update, past the last level the index is held and the game is won;
						// the win then waits for a key, as the table it was left at did.
						if (_iLevel >= LEVEL_COUNT) {
							_iLevel = LEVEL_COUNT - 1;
							_updatew = STATE_WIN;
						}
						_bNonPracticeLevelCompleted = true;
                        _bPaused = false;
                        Scene.iTimeStart      = _iRealTime;
                        Scene.iTimeElapsed    = 0;
                        
						break;
						
                    case Logic.STATE_DEATH:
                        break;
                }
                for (int n = 0; n < 6; n++) {
                    _posBall[n] = in.readByte();
                    _posBallOld[n] = in.readByte();
                }

                _bdoRenderKeyOld[0] = in.readBoolean();
                _bdoRenderKeyOld[1] = in.readBoolean();
                _bdoRenderKeyOld[0] = true;
                _bdoRenderKeyOld[1] = true;
                _bdoRenderClock = in.readBoolean();
                _bdoRenderThisInvisCell = in.readBoolean();
                _bdoRenderNextInvisCell = in.readBoolean();
                _bdoRenderPreviousInvisCell = in.readBoolean();

                _iPortalRotateAngleOld = in.readInt();
                _iPortalRotateAngle = in.readInt();
                _bLevelFailed = in.readBoolean();
                _bIce = in.readBoolean();
                _bFire = in.readBoolean();
                _bFireEnd = in.readBoolean();
                _bFireStart = in.readBoolean();
                _iTimeForNextInvisCell = in.readInt();
                _bReadyToShowNextInvisCell = in.readBoolean();
                _bDrag = in.readBoolean();
                Scene.FX_bonus_counter  = in.readByte();
                Scene.FX_Y = in.readByte();

                _iKey = 0;
                _bAllreadyRotated = in.readBoolean();
                _iCameraRotAround = in.readInt();
                _iCameraRotHeight = in.readInt();
                _bJump = in.readBoolean();
                _iTimeToLockMove = in.readInt();
                _iRealTime = in.readInt();
                _iGameTime = in.readInt();
                _iGameplayTime = in.readInt();
                _iTimeBallNextMove = in.readInt();
                _iTimeBallMove = in.readInt();
                _iTick = in.readInt();

                _iNotEmptyCellCount = in.readInt();
                // The count here is the saved one, not the level's; as in saveGame, the slots in
                // use are read.
                for (int n = 0; n < hidedCellSlots(); n++) {
                    _HidedCells[n] = in.readInt();
                }

                if (_iStateID == Logic.STATE_SCORES_TABLE) {
                    for (int n = 0; n < 256; n++) {
                        _HidedCells[n] = -1;
                    }
                }


                _iBallScale = in.readInt();
                _iBallScaleBreath = in.readInt();
                _iBallScaleHeight = in.readInt();
                _iBallRotAroundDelta = in.readInt();
                RotAroundOver = in.readInt();
                RotHeightOver = in.readInt();
                // The state is applied partway through the read, so its entry actions run before
                // the remaining fields are read, and those fields overwrite anything entry set for
                // them.
                setState(_updatew, _updatai);
                Scene.iTimeDruggedStart = in.readInt();
                
				// Floats are stored as ints scaled by 10 000, so 1.2345 comes back as 1.2345 up to
				// the truncation made when saving.
				Level.curScale = 0.0001f*in.readInt();
				Level.curScaleAdd = 0.0001f*in.readInt();

				Scene.iCamAngleX = 0.0001f*in.readInt();
				Scene.iCamAngleY = 0.0001f*in.readInt();
				Scene.iCamAngleZ = 0.0001f*in.readInt();
				Scene.iCamTargetX = 0x02*0x80 * _posBall[0];
        		Scene.iCamTargetY = 0x02*0x80 * _posBall[1];
        		Scene.iCamTargetZ = 0x02*0x80 * _posBall[2];
				Scene.iCamRadius = Scene.BALL_CAM_RADIUS  + Scene.fCamRadiusDisplace;

				Scene.setCameraAnglesThirdPerson();
            }

            _bAllreadyRotated = false;
            // The restored _bNonPracticeLevelCompleted decides whether loadLevel keeps the saved
            // pose or starts fresh.
            loadLevel();
            if (_iStateID == Logic.STATE_OVERVIEW_LEVEL) {
                switchToCamera(Logic.ID_CAMERA_WORLD);
            } else {
                switchToCamera(Logic.ID_CAMERA_BALL);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole game state to the record store. _iStateID and _iSkill keep only their low
     * byte, level and lives are single bytes, and the six pose bytes are interleaved with the old
     * pose. The number of hidden-cell slots follows the count written just before them, so
     * loadGame reads the same number.
     */
    public static final void saveGame() {
        if (_bGameInProgress == false) return;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        try {
            for (int n = 0; n < 17; n++) {
                out.writeInt(_CellCounter[n]);
                out.writeInt(_CellCounterCur[n]);
            }
            out.writeInt(_pCameraAngle);
            out.writeInt(_pCameraDistance);
            out.write(_iStateID);
            out.write(_iSkill);
            out.writeInt(_iScores);
            out.writeInt(_iLevelScores);
            out.writeByte(_iLevel);
            out.writeByte(_iLifes);
            for (int n = 0; n < 6; n++) {
                out.writeByte(_posBall[n]);
                out.writeByte(_posBallOld[n]);
            }
            out.writeBoolean(_bdoRenderKey[0]);
            out.writeBoolean(_bdoRenderKey[1]);
            out.writeBoolean(_bdoRenderClock);
            out.writeBoolean(_bdoRenderThisInvisCell);
            out.writeBoolean(_bdoRenderNextInvisCell);
            out.writeBoolean(_bdoRenderPreviousInvisCell);

            out.writeInt(_iPortalRotateAngleOld);
            out.writeInt(_iPortalRotateAngle);
            out.writeBoolean(_bLevelFailed);
            out.writeBoolean(_bIce);
            out.writeBoolean(_bFire);
            out.writeBoolean(_bFireEnd);
            out.writeBoolean(_bFireStart);
            out.writeInt(_iTimeForNextInvisCell);
            out.writeBoolean(_bReadyToShowNextInvisCell);
            out.writeBoolean(_bDrag);

            out.writeByte(Scene.FX_bonus_counter);
            out.writeByte(Scene.FX_Y);

            out.writeBoolean(_bAllreadyRotated);
            out.writeInt(_iCameraRotAround);
            out.writeInt(_iCameraRotHeight);
            out.writeBoolean(_bJump);
            out.writeInt(_iTimeToLockMove);
            out.writeInt(_iRealTime);
            out.writeInt(_iGameTime);
            out.writeInt(_iGameplayTime);
            out.writeInt(_iTimeBallNextMove);
            out.writeInt(_iTimeBallMove);
            out.writeInt(_iTick);

            out.writeInt(_iNotEmptyCellCount);
            for (int n = 0; n < hidedCellSlots(); n++) {
                out.writeInt(_HidedCells[n]);
            }
            out.writeInt(_iBallScale);
            out.writeInt(_iBallScaleBreath);
            out.writeInt(_iBallScaleHeight);
            out.writeInt(_iBallRotAroundDelta);
            out.writeInt(RotAroundOver);
            out.writeInt(RotHeightOver);
            out.writeInt(Scene.iTimeDruggedStart);
            // Floats are scaled by 10 000 and truncated, so 1.23456 is stored as 12345.
            out.writeInt((int) (Level.curScale*10000));
            out.writeInt((int) (Level.curScaleAdd*10000));
            out.writeInt((int) (Scene.iCamAngleX*10000));
            out.writeInt((int) (Scene.iCamAngleY*10000));
            out.writeInt((int) (Scene.iCamAngleZ*10000));
            System.out.println("---------------------------------------------------");
            Dev.storeSet("MW3D_SAVE", data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes entries 3, 7 and 11 of the camera matrix as the radius times entries 2, 6 and 10,
     * plus the ball cell at 0x100 per cell, plus the bonus displacement. A ball x of 3 contributes
     * 768.
     */
    public static void setCamera() {
		Scene.iCamTransform.get(Scene.iCamTrans);

		Scene.iCamTrans[3] = Scene.iCamRadius * Scene.iCamTrans[2]  
				+ (_posBall[0] * 0x100)
				+ Scene.iBonusesDispX;
		Scene.iCamTrans[7] = Scene.iCamRadius * Scene.iCamTrans[6] 
				+ (_posBall[1] * 0x100)
				+ Scene.iBonusesDispY;
		Scene.iCamTrans[11] = Scene.iCamRadius * Scene.iCamTrans[10] 
				+ (_posBall[2] * 0x100)
				+ Scene.iBonusesDispZ;
		
		Scene.iCamTransform.set(Scene.iCamTrans);
		Scene.iG3D.setCamera(Scene.iCamera, Scene.iCamTransform);
	}
    
 	/**
 	 * Same placement as setCamera but from the previous cell plus a caller offset, so the camera
 	 * can be moved between two cells.
 	 */
 	public static void moveCamera(float val_x, float val_y, float val_z) {
 		Scene.iCamTransform.get(Scene.iCamTrans);

 		Scene.iCamTrans[3] = Scene.iCamRadius * Scene.iCamTrans[2]
 				+ (_posBallOld[0] * 0x100)
 				+ val_x
 				+ Scene.iBonusesDispX;
 		Scene.iCamTrans[7] = Scene.iCamRadius * Scene.iCamTrans[6] 
 				+ (_posBallOld[1] * 0x100)
 				+ val_y
 				+ Scene.iBonusesDispY;
 		Scene.iCamTrans[11] = Scene.iCamRadius * Scene.iCamTrans[10] 
 				+ (_posBallOld[2] * 0x100)
 				+ val_z
 				+ Scene.iBonusesDispZ;
 		
 		Scene.iCamTransform.set(Scene.iCamTrans);
 		Scene.iG3D.setCamera(Scene.iCamera, Scene.iCamTransform);
 	}

    /**
     * Advances at most one tick per call. With 3 500 ms played and the tick at 2, the calls give 3
     * and then 4, and stop once 3 500 is below 4 000.
     */
    public static void updateTick() {
        if (_iGameplayTime >= _iTick * _iTickStep) {
            _iTick++;
        }
    }

    /**
     * Resets the tick to whole seconds played, so 12 345 ms gives 12.
     */
    public static void setTick() {
        _iTick = _iGameplayTime / 1000;
    }
}
