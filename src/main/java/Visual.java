/*
 * Drives each rendered frame of a ball game on a cell grid, and ties level loading to scene setup.
 * render clears the screen, then takes one of two paths. When paused, it holds the ball in place
 * while flying the camera between the ball and the level centre. When unpaused, it animates the
 * ball's scale, the current move's roll, turn or jump, the timed break-up of destroyable bonus
 * cells and the showing of hidden cells, and advances game logic through Logic.updateTick.
 * Afterwards it runs state-driven camera orbits, spins bonuses, shrinks the ball in ending states,
 * turns the star field and paints the scene under the 2D layer. Most state sits in static fields
 * of Logic, Level and Scene, so values written in one call carry into the next.
 */
import javax.microedition.lcdui.Graphics;

public class Visual {
    public static int iKeydownTimeElapsed = 0;
    public static boolean bKeysAviable = false;
    public static Exception _exc = null;

    public static void setPortalState(boolean bPortalFX) {
    }

    /**
     * Input is switched off for the whole load and back on after it. If Scene.loadLevel throws,
     * Keys._bKeysActive is left false, since the reset runs only after a normal return.
     */
    protected static void loadLevel(int worldID) {
        Keys._bKeysActive = false;
        Scene.loadLevel(worldID);
        Keys._bKeysActive = true;
    }

    public static void unloadLevel() {
        Scene.unloadLevel();
    }

    public static void updateNearClipPlane(int[] ArrayOfGoodCells) {
    }

    /**
     * Angles in this unit run 4096 to a full turn, a power of two, so masking with 4095 wraps any
     * angle into one turn (e.g. 5000 & 4095 = 904) and shifting by 12 divides by a turn. _PI is
     * half a turn and _PI2 a quarter.
     */
    public static final int _2PI_MASK = 4095;
    public static final int _2PI = 4096;
    public static final int _2PI_SHIFT = 12;
    public static final int _PI = 2048;
    public static final int _PI2 = 1024;

    /**
     * Fixed-point values with 12 fraction bits, so 4096 stands for 1.0; Pi matches _PI.
     */
    public static final int
            Pi = 2048,
            UNIT_ONE = 4096,
            SCALE_ONE = 4096,
            SCALE_MASK = 4096,
            SCALE_ONE_SHIFT = 12;

    public static int START_HEIGHT = 3072;
    public static int START_AROUND = 2048;
    public static final int CELL_SIZE = 100;
    public static int BALL_SIZE = 66;
    /**
     * Integer division gives (100 - 66) / 2 = 17, the margin on each side of the ball inside a
     * 100-wide cell. It is computed once when the class loads, so a later change to BALL_SIZE
     * leaves BALL_SPACE as it was.
     */
    public static int BALL_SPACE = (100 - BALL_SIZE) / 2;

    public static void showBallFX(int iFX) {
    }

    /**
     * Eagles count as visible exactly while the level's traps are active.
     */
    public static boolean isEaglesVisible() {
        return Level.isTrapsActive;
    }

    public static int _iFxCount = 0;
    /**
     * Several names share a value: FX_KEY and FX_CLOCK equal FX_BONUS (0), FX_DRAG equals
     * FX_MEGA_BONUS (1), and FX_TIME_OUT, FX_FIRE_DEATH, FX_DEATH, FX_EAGLES and FX_OUT_OF_SPACE
     * are all 3. Code comparing against them cannot tell those cases apart.
     */
    public static final int _FX_NONE = -1,
            FX_BONUS = 0,
            FX_MEGA_BONUS = 1,
            FX_PORTAL = 2,
            FX_TIME_OUT = 3,

    FX_FIRE_DEATH = 3,


    FX_KEY = 0,
            FX_CLOCK = 0,
            FX_DRAG = 1,
            FX_DEATH = 3,
            FX_EAGLES = 3,
            FX_OUT_OF_SPACE = 3;

    /**
     * Records the cell's coordinates in the first free triple of Logic._HidedCells, except in
     * practice mode. If no triple is free, the loop ends and nothing is stored. The position is
     * recorded before the bit position is worked out.
     */
    public static void hideCellItem(int x, int y, int z) {
        if (!Logic._bPractice) {
            // Entries are stored as x, y, z triples; the first -1 marks a free triple. The bound
            // is the slots in use, and i + 1 and i + 2 are read without a check, so a -1 must only
            // ever begin a triple.
            for (int i = 0; i < Logic.hidedCellSlots(); i++) {
                if (Logic._HidedCells[i] == -1) {
                    Logic._HidedCells[i] = x;
                    Logic._HidedCells[i + 1] = y;
                    Logic._HidedCells[i + 2] = z;
                    break;
                }
            }
        }

        int cellIndex = Logic.cell(x, y, z);
        byte cellType = Logic.CELL_TYPE_MAP[cellIndex];
        // Turns the global cell number into an index within the cell's own type by subtracting the
        // offset Logic.CELL_TYPE_REVMAP holds for that type.
        cellIndex -= Logic.CELL_TYPE_REVMAP[cellType];
        int bit = 1;
        int slot = 0;
        int slotBit;
        // The order of this array fixes the bit layout: bonus cells first, then mega bonus, then
        // drag. If cellType is none of these, the loop runs to its end and slotBit is never
        // assigned.
        byte itemTypes[] = {Logic.CELL_BONUS, Logic.CELL_MEGA_BONUS, Logic.CELL_DRAG};
        for (int i = 0; i < itemTypes.length; ++i) {
            if (cellType == itemTypes[i]) {
                // The bit run for this cell's type starts after the counts of the earlier types in
                // itemTypes, and cellIndex is the cell's index within its own type; e.g. with 3
                // cells of the first type, a second-type cell at index 1 gets bit 1 << (3 + 1 + 1).
                slotBit = bit << (cellIndex + 1);
                slot += (cellIndex + 1);
                break;
            }
            // Skip past all cells of this type so the next type's bits start after them; slot adds
            // one more slot per type than bit does.
            bit <<= Logic._CellCounter[itemTypes[i]];
            slot += Logic._CellCounter[itemTypes[i]] + 1;
        }
    }

    /**
     * Progress of the current move, kept across frames: cur* holds this frame's total turned angle
     * (0 to 90 degrees) or travelled distance (0 to CELL_SIZE_M3G), and prev* the previous
     * frame's. Their difference is the step applied this frame.
     */
    public static float prevAddAngle = 0.0f;
    public static float curAddAngle = 0.0f;
    public static float curAddDistance = 0.0f, prevAddDistance = 0;

    /**
     * Summed each moving frame from a triangle-shaped step and reset to 0 when a move starts or
     * ends.
     */
    public static float rotCameraShift = 0.0f, rotCameraShiftMax = 0.0f;

    /**
     * A failure in Scene.init is printed and swallowed, so the bonus counter reset is skipped and
     * the caller is not told.
     */
    public final static void init() {
        try {
            Scene.init();
            Scene.FX_bonus_counter = 0;
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public final static void update() {
    }

    /**
     * One grid cell spans 256 scene units, so a grid coordinate times CELL_SIZE_M3G gives a scene
     * position; e.g. a ball at x = 3 sits at 768 before its settling offset.
     */
    public static final int CELL_SIZE_M3G = 256;
    public static final int BALL_RADIUS = 96;
    public static final int ROT_BALL_RADIUS_VERTICAL = 224;

    /**
     * Renders one frame and also steps animation and game logic. Each call is one frame, so
     * per-frame increments such as the bonus spin depend on how often it is called.
     */
    public final static void render(Graphics g) {
        // A scale above the maximum is reset to 1 instead of being clamped to the maximum.
        if (Level.curScale > Level.ballMaxScale) Level.curScale = 1;

        // Clears the whole screen to black (colour 0) before anything is drawn.
        g.setClip(0, 0, Dev.W, Dev.H);
        g.setColor(0);
        g.fillRect(0, 0, Dev.W, Dev.H);

        if (Logic._bPaused) {
            // The ball's scene position is its grid cell times 256 plus the offsets settleDown
            // leaves in Level.ballSettlingIncrement*, and the transform is rebuilt from that
            // position.
            bMesh.settleDown(Level.ballBufferStart, Level.ballBufferLength, Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], Level.curScale);
            Level.ballCurrentPosM3GX = Logic._posBall[0] * CELL_SIZE_M3G + Level.ballSettlingIncrementX;
            Level.ballCurrentPosM3GY = Logic._posBall[1] * CELL_SIZE_M3G + Level.ballSettlingIncrementY;
            Level.ballCurrentPosM3GZ = Logic._posBall[2] * CELL_SIZE_M3G + Level.ballSettlingIncrementZ;
            bMesh.updateBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);

            // Runs once on the first paused frame: it resets the camera radius and angles to third
            // person, then clears the flag so later frames keep orbiting.
            if (Scene.bIsJustPaused) {
                Scene.iCamRadius = Scene.BALL_START_RADIUS;
                Scene.setCameraAnglesThirdPerson();
                Scene.bIsJustPaused = false;
            }
            Scene.rotateTargetedIdentityCamera(1.0f, Scene.iCamAngleX, Scene.iCamAngleY, Scene.iCamAngleZ);
            // Linear fly-over at fraction p = timePassed / timeTotal. The world camera moves from
            // the ball to the level centre and grows from ball radius to world radius; the ball
            // camera does the reverse. E.g. ball x = 2 in a 10-wide level: 512 moves toward 1280,
            // and at p = 0.5 the target x is 512 + 0.5 * 768 = 896. Both views also add 2 to
            // iCamAngleZ each frame.
            if (Scene.bIsCamMoving) {
                float _iTimeTotal = Logic._iTimeBallMove + 1000; // 1 секунда на облет камеры вокруг
                float _iTimePassed = Scene.iTimeElapsed;
                if (Logic._iCameraID == Logic.ID_CAMERA_WORLD) {
                    Scene.iCamTargetX = Logic._posBall[0] * CELL_SIZE_M3G + (_iTimePassed / _iTimeTotal) * (Level._iDimX * CELL_SIZE_M3G * 0.5f - Logic._posBall[0] * CELL_SIZE_M3G);
                    Scene.iCamTargetY = Logic._posBall[1] * CELL_SIZE_M3G + (_iTimePassed / _iTimeTotal) * (Level._iDimY * CELL_SIZE_M3G * 0.5f - Logic._posBall[1] * CELL_SIZE_M3G);
                    Scene.iCamTargetZ = Logic._posBall[2] * CELL_SIZE_M3G + (_iTimePassed / _iTimeTotal) * (Level._iDimZ * CELL_SIZE_M3G * 0.5f - Logic._posBall[2] * CELL_SIZE_M3G);
                    Scene.iCamRadius = Scene.BALL_CAM_RADIUS + Scene.fCamRadiusDisplace + (_iTimePassed / _iTimeTotal) * (Scene.WORLD_CAM_RADIUS - Scene.BALL_CAM_RADIUS);
                    Scene.iCamAngleZ += 2.0f;
                }
                if (Logic._iCameraID == Logic.ID_CAMERA_BALL) {
                    Scene.iCamTargetX = Level._iDimX * CELL_SIZE_M3G * 0.5f + (_iTimePassed / _iTimeTotal) * (Logic._posBall[0] * CELL_SIZE_M3G - Level._iDimX * CELL_SIZE_M3G * 0.5f);
                    Scene.iCamTargetY = Level._iDimY * CELL_SIZE_M3G * 0.5f + (_iTimePassed / _iTimeTotal) * (Logic._posBall[1] * CELL_SIZE_M3G - Level._iDimY * CELL_SIZE_M3G * 0.5f);
                    Scene.iCamTargetZ = Level._iDimZ * CELL_SIZE_M3G * 0.5f + (_iTimePassed / _iTimeTotal) * (Logic._posBall[2] * CELL_SIZE_M3G - Level._iDimZ * CELL_SIZE_M3G * 0.5f);
                    Scene.iCamRadius = Scene.WORLD_CAM_RADIUS + Scene.fCamRadiusDisplace - (_iTimePassed / _iTimeTotal) * (Scene.WORLD_CAM_RADIUS - Scene.BALL_CAM_RADIUS);
                    Scene.iCamAngleZ += 2.0f;
                }

            }
        } else {
            // Интерполяция размеров мяча
            if (!Logic._bBallMoving) { // не двигается
                // The factor |tick*1000 - time - 500| * 0.002 is 1 (full scale) where tick*1000 -
                // time is 0 or 1000 and 0 (minimum scale) where it is 500, so the ball pulses in a
                // V shape.
                Level.curScale = Level.ballMinScale + (Level.ballMaxScale - Level.ballMinScale) * Utils.abs(Logic._iTick * 1000 - Logic._iGameplayTime - 500) * 0.002f;
                // On the scores table the ball is hidden by scaling it to zero.
                if (Logic._iStateID == Logic.STATE_SCORES_TABLE) {
                    Level.curScale = 0.0f;
                }
            } else { // двигается
                if (Logic._iStateID == Logic.STATE_PREJUMP) {
                    // The same pulse, centred half a prejump after Scene.iTimeStart, so the ball is
                    // smallest halfway through the prejump.
                    Level.curScale = Level.ballMinScale + (Level.ballMaxScale - Level.ballMinScale) * Utils.abs(Scene.iTimeStart - Logic._iGameplayTime + (Logic.TIME_STATE_PREJUMP / 2)) * 0.002f;
                }
                // Jumps and falls always show the ball at full scale.
                if (Logic._iStateID == Logic.STATE_JUMP) {
                    Level.curScale = Level.ballMaxScale;
                }
                if (Logic._iStateID == Logic.STATE_FALL) {
                    Level.curScale = Level.ballMaxScale;
                }
                if (Logic._iStateID == Logic.STATE_POSTFALL) {
                    Level.curScale = Level.ballMinScale + (Level.ballMaxScale - Level.ballMinScale) * Utils.abs(Scene.iTimeStart - Logic._iGameplayTime + (Logic.TIME_STATE_POSTFALL / 2)) * 0.002f;
                    Level.curScale = 1.0f;
                }
            }

            if (Logic._bBallMoving) {
                // When the cell under the moving ball reports 11, the hidden-cell timer is set as
                // if the delay had already passed, so those cells become renderable at once.
                if (Scene.getUnderlyingCell() == 11) {
                    Scene.bIsInvCellsDelay = false;
                    Scene.iTimeInvCellsStart = (Logic._iGameplayTime - Scene.iTimeInvCellsDissapear);
                    Scene.bIsInvCellsRenderable = true;
                }
                // Анимация разрушаемых блоков либо разрушение
                if (Scene.bIsDestroying) {
                    if (!Level.isBonusDestroyable(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2])) {
                        Level.destroyBonus(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2]);
                        Level.setCell(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2], 0);
                        Scene.bIsDestroying = false;
                    } else {
                        if (Scene.iTimeDestoryStart + Scene.DESTROY_TIME > Logic._iGameplayTime) {
                            short cellStart = Level.getCellStart(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2]);
                            short cellLength = Level.getCellLength(Level.getCellMatrixID(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2]));

                            int iDisplaceX = 0, iDisplaceY = 0, iDisplaceZ = 0;
                            short x = (short) Logic._posBall[0], y = (short) Logic._posBall[1], z = (short) Logic._posBall[2];
                            // Each axis is pushed away from a neighbouring ground cell. The later
                            // check wins, so with ground on both sides of z the push is -1. E.g.
                            // ground only at z - 1 gives a displacement of (0, 0, +150).
                            if (Level.isCellGround(x, y, (short) (z - 1))) iDisplaceZ = +1;
                            if (Level.isCellGround(x, y, (short) (z + 1))) iDisplaceZ = -1;
                            if (Level.isCellGround(x, (short) (y - 1), z)) iDisplaceY = +1;
                            if (Level.isCellGround(x, (short) (y + 1), z)) iDisplaceY = -1;
                            if (Level.isCellGround((short) (x - 1), y, z)) iDisplaceX = +1;
                            if (Level.isCellGround((short) (x + 1), y, z)) iDisplaceX = -1;

                            bMesh.displaceSolidShort(cellStart, cellLength, (short) (iDisplaceX * 150), (short) (iDisplaceY * 150), (short) (iDisplaceZ * 150));
                        } else {
                            Level.destroyBonus(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2]);
                            Level.setCell(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], 0);
                            Scene.bIsDestroying = false;
                        }

                    }
                } else {
                    // Starts a break-up and plays a sound chosen by the cell's matrix ID: 1 plays
                    // SND_KEY, 2 and 4 play SND_MEGA_BONUS, and 3 and 5 play SND_BONUS. Any other
                    // ID plays nothing.
                    if (Level.isBonusDestroyable(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2])) {
                        Scene.bIsDestroying = true;
                        Scene.iTimeDestoryStart = Logic._iGameplayTime;
                        switch (Level.getCellMatrixID(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2])) {
                            default:
                                break;
                            case 1:
                                Snd.sndPlay(Snd.SND_KEY);
                                break;
                            case 2:
                            case 4:
                                Snd.sndPlay(Snd.SND_MEGA_BONUS);
                                break;
                            case 3:
                            case 5:
                                Snd.sndPlay(Snd.SND_BONUS);
                                break;
                        }
                    }
                }
                // Анимация движения и анимация поворота
                int iTurnDirection = 0;
                // Logic.angle_y of zero counts as -1.
                iTurnDirection = Logic.angle_y > 0 ? +1 : -1;
                float _iTimeReal = Logic._iTimeBallMove, _iTimePassed = Logic._iTimeBallMoving;
                prevAddAngle = curAddAngle;
                // The fraction of the move done so far scales a quarter turn and one cell length;
                // e.g. 150 of 300 ms gives 45 degrees and 128 units.
                curAddAngle = 90.0f * (_iTimePassed / _iTimeReal);
                prevAddDistance = curAddDistance;
                curAddDistance = CELL_SIZE_M3G * (_iTimePassed / _iTimeReal);
                float dAngle = (curAddAngle - prevAddAngle);
                // A negative step means a new move began since the last frame. Adding 90 counts
                // the rest of the old quarter turn plus the start of the new one; e.g. prev 80 and
                // cur 5 give 15.
                if (dAngle < 0) dAngle = 90.0f + dAngle;
                // Смещение камеры: максимум в середине хода, ноль в начале и в конце
                float t = _iTimePassed;
                // A triangle over the move: 0 at start and end, _iTimeReal at the midpoint. So f
                // runs from 0 to 44; e.g. T = 400 and t = 100 give var = 200 and f = 22.
                float var = _iTimeReal - 2.0f * Utils.abs((_iTimeReal / 2) - t);
                float f = 44.0f * var / _iTimeReal;
                rotCameraShift += f;
                if (_iTimePassed == 0.0f) rotCameraShift = 0.0f;
                switch (Logic._iStateID) {
                    default:
                        break;
                    case Logic.STATE_MOVE_FRONT:
                    case Logic.STATE_MOVE_BACK:
                        // The ball rolls around X in the direction of _iBallDir while the camera
                        // follows by the distance stepped this frame.
                        Level.ballAngleX += dAngle * Logic._iBallDir;
                        Scene.moveBallToPos((int) (curAddDistance - prevAddDistance), (int) curAddDistance, CELL_SIZE_M3G);
                        break;
                    case Logic.STATE_ROT_LEFT:
                        // The camera turns around the axis (0, tan(angle_y) * direction, 1), and
                        // the ball spins the opposite way around Z. The right turn mirrors this
                        // with the angle negated.
                        Scene.iCamTransform.postRotate(dAngle, 0, (float) Utils.tg(Logic.angle_y) * iTurnDirection, 1f);
                        Logic.setCamera();
                        Level.ballAngleZ -= dAngle;
                        break;
                    case Logic.STATE_ROT_RIGHT:
                        Scene.iCamTransform.postRotate(-dAngle, 0, (float) Utils.tg(Logic.angle_y) * iTurnDirection, 1f);
                        Level.ballAngleZ += dAngle;
                        Logic.setCamera();
                        break;
                    case Logic.STATE_ROT_UP:
                        // When progress is exactly 0, the wrap correction above can still leave
                        // part of the previous move in dAngle. Zeroing it keeps the camera still
                        // until the move starts.
                        if (curAddAngle == 0.0f) {
                            dAngle = 0.0f;
                        }
                        Scene.iCamTransform.postRotate(Logic._iBallDir * dAngle, 1, 0, 0);
                        Scene.rotBallToPos((int) curAddDistance);
                        Level.ballAngleX += dAngle * Logic._iBallDir;
                        // A destroyable cell left behind at the old position is removed at once
                        // instead of running its timed break-up.
                        if (Level.isBonusDestroyable(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2])) {
                            Level.destroyBonus(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2]);
                            Level.setCell(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2], 0);
                            Scene.bIsDestroying = false;
                        }
                        break;
                    case Logic.STATE_ROT_DOWN:
                        if (curAddAngle == 0.0f) {
                            dAngle = 0.0f;
                        }
                        Scene.iCamTransform.postRotate(-Logic._iBallDir * dAngle, 1, 0, 0);
                        Scene.rotBallToPos((int) curAddDistance);
                        Level.ballAngleX += dAngle * Logic._iBallDir;
                        if (Level.isBonusDestroyable(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2])) {
                            Level.destroyBonus(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2]);
                            Level.setCell(Logic._posBallOld[0], Logic._posBallOld[1], Logic._posBallOld[2], 0);
                            Scene.bIsDestroying = false;
                        }
                        break;
                    case Logic.STATE_JUMP:
                        Scene.jumpBallToPos((int) (curAddDistance - prevAddDistance), (int) (curAddDistance), CELL_SIZE_M3G);
                        bMesh.updateStaticBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.ballMaxScale);
                        break;
                    case Logic.STATE_FALL:
                        // A fall adds 100 units to each frame's step on top of the distance
                        // travelled.
                        Scene.jumpBallToPos((int) (curAddDistance - prevAddDistance + 100.0f), (int) (curAddDistance), CELL_SIZE_M3G);
                        bMesh.updateStaticBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.ballMaxScale);
                        break;
                    case Logic.STATE_POSTFALL:
                        Scene.moveBallToPos((int) (curAddDistance - prevAddDistance), (int) (curAddDistance), CELL_SIZE_M3G);
                        bMesh.updateStaticBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);
                        break;
                    case Logic.STATE_TIMEOUT:
                    case Logic.STATE_EAGLES:
                    case Logic.STATE_DEATH:
                    case Logic.STATE_FIRE_DEATH:
                        // In ending states the ball snaps to its settled cell, and the move
                        // progress is reset so nothing carries into a later move.
                        Scene.setCameraThirdPerson();
                        bMesh.settleDown(Level.ballBufferStart, Level.ballBufferLength, Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], Level.curScale);
                        Level.ballCurrentPosM3GX = Logic._posBall[0] * CELL_SIZE_M3G + Level.ballSettlingIncrementX;
                        Level.ballCurrentPosM3GY = Logic._posBall[1] * CELL_SIZE_M3G + Level.ballSettlingIncrementY;
                        Level.ballCurrentPosM3GZ = Logic._posBall[2] * CELL_SIZE_M3G + Level.ballSettlingIncrementZ;
                        bMesh.updateBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);
                        curAddAngle = 0.0f;
                        curAddDistance = 0.0f;
                        rotCameraShift = 0.0f;
                        break;
                }
            } else {
                // Двигаться перестал
                if (curAddAngle != 0.0f) {
                    Scene.setCameraThirdPerson();
                    bMesh.settleDown(Level.ballBufferStart, Level.ballBufferLength, Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], Level.curScale);
                    Level.ballCurrentPosM3GX = Logic._posBall[0] * CELL_SIZE_M3G + Level.ballSettlingIncrementX;
                    Level.ballCurrentPosM3GY = Logic._posBall[1] * CELL_SIZE_M3G + Level.ballSettlingIncrementY;
                    Level.ballCurrentPosM3GZ = Logic._posBall[2] * CELL_SIZE_M3G + Level.ballSettlingIncrementZ;
                    bMesh.updateBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);
                    curAddAngle = 0.0f;
                    curAddDistance = 0.0f;
                    rotCameraShift = 0.0f;
                }
            }


            // Обновление тика игровой логики
            Logic.updateTick();
            // Обновление ловушек уровня
            if (Level.isTrapsOnLevel()) {
                Level.updateTraps();
            }

            // Анимация разрушаемых блоков либо разрушение
            if (!Logic._bBallMoving) {
                // Same break-up handling as while moving, but the ball's current cell is used in
                // both removal paths and no sound is played when a break-up starts.
                if (Scene.bIsDestroying) {
                    if (!Level.isBonusDestroyable(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2])) {
                        Level.destroyBonus(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2]);
                        Level.setCell(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], 0);
                        Scene.bIsDestroying = false;
                    } else {
                        if (Scene.iTimeDestoryStart + Scene.DESTROY_TIME > Logic._iGameplayTime) {
                            short cellStart = Level.getCellStart(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2]);
                            short cellLength = Level.getCellLength(Level.getCellMatrixID(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2]));

                            int iDisplaceX = 0, iDisplaceY = 0, iDisplaceZ = 0;
                            short x = (short) Logic._posBall[0], y = (short) Logic._posBall[1], z = (short) Logic._posBall[2];
                            if (Level.isCellGround(x, y, (short) (z - 1))) iDisplaceZ = +1;
                            if (Level.isCellGround(x, y, (short) (z + 1))) iDisplaceZ = -1;
                            if (Level.isCellGround(x, (short) (y - 1), z)) iDisplaceY = +1;
                            if (Level.isCellGround(x, (short) (y + 1), z)) iDisplaceY = -1;
                            if (Level.isCellGround((short) (x - 1), y, z)) iDisplaceX = +1;
                            if (Level.isCellGround((short) (x + 1), y, z)) iDisplaceX = -1;

                            bMesh.displaceSolidShort(cellStart, cellLength, (short) (iDisplaceX * 150), (short) (iDisplaceY * 150), (short) (iDisplaceZ * 150));
                        } else {
                            Level.destroyBonus(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2]);
                            Level.setCell(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], 0);
                            Scene.bIsDestroying = false;
                        }

                    }
                } else {
                    if (Level.isBonusDestroyable(Logic._posBall[0], Logic._posBall[1], Logic._posBall[2])) {
                        Scene.bIsDestroying = true;
                        Scene.iTimeDestoryStart = Logic._iGameplayTime;
                    }
                }
                // Hidden cells near the ball go through three stages: a delay starts at the
                // current time; once iTimeInvCellsDissapear has passed, they become renderable;
                // they stay renderable while the ball is near; and moving away clears both flags.
                if (Scene.isInvCellsNear() && !Scene.bIsInvCellsRenderable && !Scene.bIsInvCellsDelay) {
                    if (Scene.getUnderlyingCell() == 11) {
                        Scene.bIsInvCellsDelay = false;
                        Scene.iTimeInvCellsStart = (Logic._iGameplayTime - Scene.iTimeInvCellsDissapear);
                        Scene.bIsInvCellsRenderable = true;
                    }
                    Scene.bIsInvCellsDelay = true;
                    Scene.iTimeInvCellsStart = Logic._iGameplayTime;
                    Scene.bIsInvCellsRenderable = false;
                } else if (Scene.isInvCellsNear() && !Scene.bIsInvCellsRenderable && Scene.bIsInvCellsDelay) {
                    if (Logic._iGameplayTime > Scene.iTimeInvCellsStart + Scene.iTimeInvCellsDissapear) {
                        Scene.bIsInvCellsDelay = false;
                        Scene.bIsInvCellsRenderable = true;
                    } else {
                        Scene.bIsInvCellsDelay = true;
                        Scene.bIsInvCellsRenderable = false;
                    }
                } else if (Scene.isInvCellsNear() && Scene.bIsInvCellsRenderable) {
                    Scene.bIsInvCellsDelay = false;
                    Scene.bIsInvCellsRenderable = true;
                } else if (!Scene.isInvCellsNear()) {
                    Scene.bIsInvCellsDelay = false;
                    Scene.bIsInvCellsRenderable = false;
                }


                // While standing, the ball is snapped to its settled cell position every frame.
                Scene.setCameraThirdPerson();
                bMesh.settleDown(Level.ballBufferStart, Level.ballBufferLength, Logic._posBall[0], Logic._posBall[1], Logic._posBall[2], Level.curScale);
                Level.ballCurrentPosM3GX = Logic._posBall[0] * CELL_SIZE_M3G + Level.ballSettlingIncrementX;
                Level.ballCurrentPosM3GY = Logic._posBall[1] * CELL_SIZE_M3G + Level.ballSettlingIncrementY;
                Level.ballCurrentPosM3GZ = Logic._posBall[2] * CELL_SIZE_M3G + Level.ballSettlingIncrementZ;
                if (Logic._iStateID != Logic.STATE_PREJUMP && Logic._iStateID != Logic.STATE_POSTFALL) {
                    bMesh.updateBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);
                }
            }
        }

// camera animations
        if (Logic._iStateID == Logic.STATE_OVERVIEW_LEVEL) {
            Scene.iCamTargetX = Level._iDimX * CELL_SIZE_M3G * 0.5f;
            Scene.iCamTargetY = Level._iDimY * CELL_SIZE_M3G * 0.5f;
            Scene.iCamTargetZ = Level._iDimZ * CELL_SIZE_M3G * 0.5f;

            float max_xy = (Scene.iCamTargetX > Scene.iCamTargetY ? Scene.iCamTargetX : Scene.iCamTargetY);
            float max_xyz = (max_xy > Scene.iCamTargetZ ? max_xy : Scene.iCamTargetZ);
            Scene.iTimeElapsed = Logic._iRealTime - Scene.iRealTimeStart;
            float _iTimePassed = Scene.iTimeElapsed;
            float _iTimeTotal = 2000;
            // Elapsed real seconds since the previous frame. iTimeDiscrete is updated at the end
            // so the next frame measures from here.
            float dT = (Logic._iRealTime - Scene.iTimeDiscrete) / 1000.0f;
            if (Scene.iCamRadius > max_xyz + 1000.0f) {
                Scene.iCamRadius = Scene.MAX_CAM_RADIUS - (_iTimePassed / _iTimeTotal) * (Scene.MAX_CAM_RADIUS - (max_xyz + 1000.0f));
                if (Scene.iCamRadius < max_xyz + 1000.0f) Scene.iCamRadius = max_xyz + 1000.0f;
            } else Scene.iCamRadius = max_xyz + 1000.0f;
            Scene.iCamAngleX += 90.0f * dT;
            Scene.iCamAngleZ += 43.0f * dT;
            Scene.iCamAngleX = Utils.setValidAngle(Scene.iCamAngleX);
            Scene.iCamAngleZ = Utils.setValidAngle(Scene.iCamAngleZ);
            Scene.rotateTargetedIdentityCamera(1.0f, Scene.iCamAngleX, 0, Scene.iCamAngleZ);
            Scene.iTimeDiscrete = Logic._iRealTime;
        }
        if (Logic._iStateID == Logic.STATE_SCORES_TABLE) {
            Scene.iCamTargetX = Level._iDimX * CELL_SIZE_M3G * 0.5f;
            Scene.iCamTargetY = Level._iDimY * CELL_SIZE_M3G * 0.5f;
            Scene.iCamTargetZ = Level._iDimZ * CELL_SIZE_M3G * 0.5f;

            float max_xy = (Scene.iCamTargetX > Scene.iCamTargetY ? Scene.iCamTargetX : Scene.iCamTargetY);
            float max_xyz = (max_xy > Scene.iCamTargetZ ? max_xy : Scene.iCamTargetZ);
            Scene.iTimeElapsed = Logic._iRealTime - Scene.iRealTimeStart;
            float dT = (Logic._iRealTime - Scene.iTimeDiscrete) / 1000.0f;
            // Same orbit as the level overview, but at a fixed radius with no zoom-in.
            Scene.iCamRadius = max_xyz + 1000.0f;
            Scene.iCamAngleX += 90.0f * dT;
            Scene.iCamAngleZ += 43.0f * dT;
            Scene.iCamAngleX = Utils.setValidAngle(Scene.iCamAngleX);
            Scene.iCamAngleZ = Utils.setValidAngle(Scene.iCamAngleZ);
            Scene.rotateTargetedIdentityCamera(1.0f, Scene.iCamAngleX, 0, Scene.iCamAngleZ);
            Scene.iTimeDiscrete = Logic._iRealTime;
        }

        // Bonuses spin 7 degrees per frame. A single subtraction keeps the angle within 360
        // because the step is smaller than a full turn.
        Level.bonusesAngle += 7.0f;

        if (Level.bonusesAngle > 360) Level.bonusesAngle -= 360;
        Level.animateBonuses(Scene.bmesh, Level.bonusesAngle);

        if (Logic._iStateID == Logic.STATE_OUT_OF_SPACE ||
                Logic._iStateID == Logic.STATE_DEATH ||
                Logic._iStateID == Logic.STATE_EAGLES ||
                Logic._iStateID == Logic.STATE_OUT_OF_SPACE ||
                Logic._iStateID == Logic.STATE_FIRE_DEATH ||
                Logic._iStateID == Logic.STATE_LEVEL_COMPLETED) {
            // The shrink speeds up: curScaleAdd drops by 0.2 each frame and is added to the scale.
            // E.g. from 1 with no prior speed: 0.8, then 0.4, then -0.2 clamped to 0.
            Level.curScaleAdd -= 0.2;
            Level.curScale += Level.curScaleAdd;
            if (Level.curScale <= 0.0f) Level.curScale = 0.0f;
            bMesh.updateBallTransformations(Level.ballCurrentPosM3GX, Level.ballCurrentPosM3GY, Level.ballCurrentPosM3GZ, Level.curScale);
        }

        // Moving to (15, 15, 15), rotating 1 degree around (1, 0.5, 0) and moving back turns the
        // star field around that point. The change builds up in starsTrans each frame.
        Scene.starsTrans.postTranslate(15, 15, 15);
        Scene.starsTrans.postRotate(1.0f, 1.0f, 0.5f, 0.0f);
        Scene.starsTrans.postTranslate(-15, -15, -15);
        Scene.starsGroup.setTransform(Scene.starsTrans);
        Scene.updateDrugs();
        // The 3D scene is painted before the 2D layer so the overlay is drawn on top.
        Scene.paint(g);
        Scene.draw2D(g);
    }

}
