/*
 * Keeps one level as a flat byte grid of cell codes and builds the meshes drawn for it. loadLevel
 * fills the grid through newCells and setCell, and researchLevel then counts items per geometry
 * index into bonusesCount and numbers each item in bonusesMap. buildBinaryMesh uses those counts
 * to join one copy of each item model into the shared bMesh, then places, orients and offsets the
 * copies. getCellStart finds an item's vertices from bonusesCount and bonusesMap, so researchLevel
 * must run after the grid is final and before any mesh or animation call. genLevelMesh and
 * genInvisibleCells emit cube faces, and the other methods animate traps and bonuses and add up
 * ball rotation angles, all through static state.
 */
import java.io.DataInputStream;

/**
 * Every member is static, so only one level exists at a time and every caller reads and writes the
 * same grid, counters and ball state.
 */
public class Level {
    //-----------------------------------
    // Cell types
    //-----------------------------------
    public static final byte CELL_EMPTY = 0;

    public static final byte CELL_START = 1;

    public static final byte CELL_END = 2;

    public static final byte CELL_DEATH = 3;

    public static final byte CELL_GROUND = 4;

    public static final byte CELL_KEY = 5;

    public static final byte CELL_CLOCK = 6;

    public static final byte CELL_MEGA_BONUS = 7;

    public static final byte CELL_DRUG = 8;

    public static final byte CELL_SAW = 9;

    public static final byte CELL_BONUS = 10;

    public static final byte CELL_INVISIBLE_GROUND = 11;

    public static final byte CELL_ICE = 12;

    public static final byte CELL_FIRE = 13;

    public static final byte CELL_SPRING = 14;

    public static final byte CELL_MINE = 15;

    public static final byte CELL_CENTER = 16;

    public static final byte CELL_SPIKES = 17;

    /**
     * Codes from 40 up are item variants: getCellMatrixID maps 40 and 41 to the key model, 42 to
     * the clock, 43 and 44 to the mega bonus, 45 to 49 to the drug and 50 to 65 to the bonus. Code
     * 50 lands on the bonus model because that range is tested first.
     */
    public static final byte CELL_KEY_0 = 40;

    public static final byte CELL_CLOCK_0 = 42;

    public static final byte CELL_MEGA_BONUS_0 = 43;

    public static final byte CELL_DRUG_0 = 45;

    public static final byte CELL_BONUS_0 = 50;

    //-----------------------------------
    // Geometry indices
    //-----------------------------------
    public static final byte CELL_MATRIX_TELEPORT = 0;

    public static final byte CELL_MATRIX_KEY = 1;

    public static final byte CELL_MATRIX_CLOCK = 2;

    public static final byte CELL_MATRIX_BONUS = 3;

    public static final byte CELL_MATRIX_MEGABONUS = 4;

    public static final byte CELL_MATRIX_DRUG = 5;

    public static final byte CELL_MATRIX_SPIKES = 6;

    public static final byte CELL_MATRIX_SPRING = 7;

    public static final byte CELL_MATRIX_SAW = 8;

    public static final byte CELL_MATRIX_START = 9;

    /**
     * Items found per geometry index, one entry for each of the ten indices above, filled by
     * researchLevel. Entries are bytes, so a count wraps past 127.
     */
    public static byte[] bonusesCount = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * For each cell, the item's ordinal within its geometry index, or -1; null until researchLevel
     * allocates it, and getBonusCell then returns -1 everywhere.
     */
    public static byte[][][] bonusesMap = null;

    public static boolean[][][] hiddenBonusesMap = null;

    /**
     * Sign multiplier for animateTraps: with -1, a trap standing on ground at z-1 gets a positive
     * z displacement, away from the ground.
     */
    public static byte DIRECTION_FORWARD = -1;

    public static byte DIRECTION_BACKWARD = 1;

    /**
     * Set while a trap animation window is open, so updateTraps clears trapsDisplace only on the
     * first tick after the window.
     */
    public static boolean isTrapsActive = false;

    /**
     * Grid position of the start cell, written by researchLevel during its scan.
     */
    public static short ballPosX;

    public static short ballPosY;

    public static short ballPosZ;

    /**
     * Three signed bytes read by loadLevel right after the start position.
     */
    public static byte ballDirFront = 0;

    public static byte ballDirTop = 0;

    public static byte ballDirLeft = 0;

    /**
     * First vertex and vertex count of the ball model (geometry index 9) in the merged mesh,
     * recorded by place and used by setBallPatern.
     */
    public static int ballBufferStart = 0;

    public static int ballBufferLength = 0;

    public static float ballScale = 0.7f;

    /**
     * Grid dimensions set by newCells; every loop over the level and every bounds test in
     * cellIndex uses them.
     */
    public static int _iDimX = 0;

    public static int _iDimY = 0;

    public static int _iDimZ = 0;

    public static int currentLevel = 0;

    /**
     * Strides of the flat grid: one step in y moves _oY cells and one step in z moves _oZ cells,
     * with x fastest.
     */
    public static int _oY = 0;

    public static int _oZ = 0;

    /**
     * Current trap displacement from updateTraps, from 0 at rest to 256 at the peak.
     */
    public static short trapsDisplace = 0;

    /**
     * Cell codes in x-fastest order; cellIndex gives the slot of a coordinate.
     */
    public static byte _cells[];

    /**
     * Start cell position as written by loadLevel after its clamps and per-level overrides.
     */
    public static short startPosX = 0;

    public static short startPosY = 0;

    public static short startPosZ = 0;

    /**
     * Ball rotation angles, added to by updateAnglesDynamicAxises, rotateTop and rotateSide.
     */
    public static float ballAngleX = 0.0f;

    public static float ballAngleY = 0.0f;

    public static float ballAngleZ = 0.0f;

    public static float bonusesAngle = 0.0f;

    public static float ballInitialAngleX = 0.0f;

    public static float ballInitialAngleY = 0.0f;

    public static float ballInitialAngleZ = 0.0f;

    public static float ballDesirableAngle = 0.0f;

    public static float ballScaleX = 1.0f;

    public static float ballScaleY = 1.0f;

    public static float ballScaleZ = 1.0f;

    public static float curScale = 1.0f;

    public static float ballMaxScale = 1.0f;

    public static float ballMinScale = 0.86f;

    public static float curScaleAdd = 0.0f;

    public static float ballSettlingIncrementX = 0.0f;

    public static float ballSettlingIncrementY = 0.0f;

    public static float ballSettlingIncrementZ = 0.0f;

    /**
     * Computed once, when the class is first initialized, from Logic._posBall scaled by 256; later
     * changes to Logic._posBall reach these fields only when they are assigned again.
     */
    public static float ballCurrentPosM3GX = Logic._posBall[0] * 256;

    public static float ballCurrentPosM3GY = Logic._posBall[1] * 256;

    public static float ballCurrentPosM3GZ = Logic._posBall[2] * 256;

    /**
     * Invisible ground cells counted by researchLevel; genInvisibleCells sizes its face buffer
     * from it and returns null when it is 0.
     */
    public static int iInvisibleCellsCount = 0;

    public static void uploadLevel(qMesh levelMesh, bMesh bonusMesh, bGeometry[] geometries) {}

    /**
     * Writes spikes (code 17) into fixed cells on levels 6, 10, 11 and 18 and leaves other levels
     * alone. loadLevel calls it before researchLevel, so these spikes are counted and get models
     * like any others. Coordinates outside the grid are dropped by setCell.
     */
    public static void fixSpikes(int level) {
        switch (level) {
            case 6:
                setCell(6, 6, 0, 17);
                setCell(2, 6, 0, 17);
                return;
            case 10:
                setCell(2, 4, 7, 17);
                return;
            case 11:
                setCell(4, 1, 3, 17);
                setCell(5, 6, 1, 17);
                setCell(7, 1, 1, 17);
                return;
            case 18:
                setCell(6, 1, 5, 17);
                return;
        }
    }

    /**
     * Sets the dimensions and strides, then allocates a zeroed grid. For 8x6x4 this gives _oY = 8,
     * _oZ = 48 and 192 cells. If the product is 0 or less, _cells stays null and getCell then
     * returns 0 for every cell.
     */
    protected static void newCells(int dimX, int dimY, int dimZ) {
        _iDimX = dimX;
        _iDimY = dimY;
        _iDimZ = dimZ;
        int size = _iDimX * _iDimY * _iDimZ;
        _oY = _iDimX;
        _oZ = _iDimX * _iDimY;
        // Drops the previous grid first, so a zero-sized level does not keep the old cells.
        _cells = null;
        if (size > 0) {
            _cells = new byte[size];
            for (int index = 0; index < size; index++)
                _cells[index] = 0;
        }
    }

    /**
     * Returns the flat slot, or -1 when any coordinate is out of range. In an 8x6x4 grid, (3,2,1)
     * gives 3 + 8*2 + 48*1 = 67.
     */
    public static int cellIndex(int x, int y, int z) {
        if (x >= 0 && x < _iDimX && y >= 0 && y < _iDimY && z >= 0 && z < _iDimZ)
            return x + _oY * y + _oZ * z;
        return -1;
    }

    /**
     * Solid for face generation means ground, ice, fire or death only. The index -1 gives false,
     * but any other index must lie in the grid, because _cells is read without a bounds check.
     */
    public static boolean isSolidCell(int index) {
        if (index == -1)
            return false;
        // The chain of inequalities below is negated, so the result is true exactly when the code
        // is 4, 12, 13 or 3.
        byte cell = _cells[index];
        return !(cell != 4 && cell != 12 && cell != 13 && cell != 3);
    }

    public static boolean isSolidCell(int x, int y, int z) {
        return isSolidCell(cellIndex(x, y, z));
    }

    /**
     * Broader test used by orient and animateBonuses to find the surface an item rests on: start,
     * end, death, ground, saw, invisible ground, ice, fire, spring, mine and spikes. Cells outside
     * the grid read as 0, so they are never solid here.
     */
    public static boolean isCellSolid(short x, short y, short z) {
        switch (getCell(x, y, z)) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            case 9:
                return true;
            case 11:
                return true;
            case 12:
                return true;
            case 13:
                return true;
            case 14:
                return true;
            case 15:
                return true;
            case 17:
                return true;
        }
        return false;
    }

    /**
     * True when researchLevel counted at least one saw (index 8) or spikes cell (index 6); before
     * researchLevel runs it reflects the previous level's counts.
     */
    public static boolean isTrapsOnLevel() {
        return (bonusesCount[8] == 0 && bonusesCount[6] == 0) ? false : true;
    }

    /**
     * Ground and invisible ground are the only cells that traps and springs attach to in
     * animateTraps, placeSolids and orient.
     */
    public static boolean isCellGround(short x, short y, short z) {
        switch (getCell(x, y, z)) {
            case 4:
                return true;
            case 11:
                return true;
        }
        return false;
    }

    /**
     * Saw, spring and spikes: getSideTile gives a face touching one of these that neighbour's code
     * as its tile.
     */
    public static boolean isCellSolidBonus(short x, short y, short z) {
        switch (getCell(x, y, z)) {
            case 9:
                return true;
            case 14:
                return true;
            case 17:
                return true;
        }
        return false;
    }

    /**
     * Saws and spikes both take the ground-aligned branch of orient.
     */
    public static boolean isCellSpikes(short x, short y, short z) {
        switch (getCell(x, y, z)) {
            case 9:
                return true;
            case 17:
                return true;
        }
        return false;
    }

    /**
     * True for key, clock, bonus, mega bonus and drug (indices 1 to 5). The end cell, traps,
     * spring, start and cells without an item (-1) give false.
     */
    public static boolean isBonusDestroyable(int x, int y, int z) {
        short matrixId = getCellMatrixID(x, y, z);
        return !(matrixId != 1 && matrixId != 2 && matrixId != 4 && matrixId != 5 && matrixId != 3);
    }

    /**
     * Does nothing when the cell has no item number. A drug item first turns on the drugged state
     * with the current gameplay time. The item's vertex range, found from getCellStart and the
     * geometry's vertex count, is then passed to bMesh.destroyBonus, and Visual hides the cell's
     * item.
     */
    public static void destroyBonus(int x, int y, int z) {
        if (getBonusCell(x, y, z) == -1)
            return;
        if (getCellMatrixID(x, y, z) == 5) {
            Scene.bIsDrugged = true;
            Scene.iTimeDruggedStart = Logic._iGameplayTime;
        }
        short start = getCellStart(x, y, z);
        short length = getCellLength(getCellMatrixID(x, y, z));
        bMesh.destroyBonus(start, length);
        Visual.hideCellItem(x, y, z);
    }

    /**
     * Every third tick (Logic._iTick % 3 == 0) is a trap window. Its displacement is a triangle
     * peaking at 256 when _iGameplayTime equals _iTick*1000 - 500 and falling linearly to 0 at 500
     * ms either side. For example, tick 3 at time 2300 is 200 away from 2500, giving 256 -
     * 200*256/500, about 154. On other ticks the first call clears the displacement and the flag,
     * and later calls return at once.
     */
    public static void updateTraps() {
        if (Logic._iTick % 3 != 0) {
            if (!isTrapsActive)
                return;
            // Runs once per rest period because the flag is cleared right after.
            trapsDisplace = 0;
            isTrapsActive = false;
        } else {
            // Scaling by 256/500 maps the distance from the window centre onto the 0..256 range of
            // trapsDisplace.
            trapsDisplace = (short)(256 - Utils.abs(Logic._iGameplayTime - (Logic._iTick * 1000 - 500)) * 256 / 500);
            if (Logic._iGameplayTime < Logic._iTick * 1000 - 500) {
                animateTraps(Scene.bmesh, DIRECTION_FORWARD, trapsDisplace);
            } else {
                animateTraps(Scene.bmesh, DIRECTION_FORWARD, trapsDisplace);
            }
            // Marks the window open so the next non-window tick resets trapsDisplace once.
            isTrapsActive = true;
        }
    }

    /**
     * Scans the whole grid for saws and spikes and moves each one's vertex range along the axis of
     * its ground neighbour, away from that ground for DIRECTION_FORWARD. When ground lies on both
     * sides of an axis, the later test (the + side) decides. Example: ground at z-1, direction -1
     * and displace 154 give displaceZ = 154.
     */
    public static void animateTraps(bMesh mesh, byte direction, short displace) {
        for (short x = 0; x < _iDimX; x = (short)(x + 1)) {
            for (short y = 0; y < _iDimY; y = (short)(y + 1)) {
                for (short z = 0; z < _iDimZ; z = (short)(z + 1)) {
                    if (getCell(x, y, z) == 9 || getCell(x, y, z) == 17) {
                        // getCellStart needs bonusesMap and bonusesCount from researchLevel;
                        // otherwise it returns -1.
                        short matrixId = getCellMatrixID(x, y, z);
                        short start = getCellStart(x, y, z);
                        short length = getCellLength(matrixId);
                        short displaceX = 0, displaceY = 0, displaceZ = 0;
                        // traps move out of the ground they are attached to
                        if (isCellGround(x, y, (short)(z - 1)))
                            displaceZ = (short)(-1 * direction * displace);
                        if (isCellGround(x, y, (short)(z + 1)))
                            displaceZ = (short)(1 * direction * displace);
                        if (isCellGround(x, (short)(y - 1), z))
                            displaceY = (short)(-1 * direction * displace);
                        if (isCellGround(x, (short)(y + 1), z))
                            displaceY = (short)(1 * direction * displace);
                        if (isCellGround((short)(x - 1), y, z))
                            displaceX = (short)(-1 * direction * displace);
                        if (isCellGround((short)(x + 1), y, z))
                            displaceX = (short)(1 * direction * displace);
                        bMesh.displaceShortAbsolute(start, length, displaceX, displaceY, displaceZ);
                    }
                }
            }
        }
    }

    /**
     * First placement pass in buildBinaryMesh: moves each item's vertex range to its cell
     * coordinates. It also records the ball model's range for setBallPatern. Cells without a
     * geometry index are skipped.
     */
    public static void place(bMesh mesh) {
        for (short x = 0; x < _iDimX; x = (short)(x + 1)) {
            for (short y = 0; y < _iDimY; y = (short)(y + 1)) {
                for (short z = 0; z < _iDimZ; z = (short)(z + 1)) {
                    int offsetZ = 0;
                    // On level 13 cell (0,4,1), and on level 17 cell (0,12,1), the item is placed
                    // two units lower in z.
                    if (currentLevel == 13 && x == 0 && y == 4 && z == 1)
                        offsetZ = -2;
                    if (currentLevel == 17 && x == 0 && y == 12 && z == 1)
                        offsetZ = -2;
                    short matrixId = getCellMatrixID(x, y, z);
                    if (matrixId != -1) {
                        short start = getCellStart(x, y, z);
                        short length = getCellLength(matrixId);
                        if (matrixId == 9) {
                            ballBufferStart = start;
                            ballBufferLength = length;
                        }
                        bMesh.placeInLevel(start, length,
                                (short)(x + 0),
                                (short)(y + 0),
                                (short)(z + offsetZ + 0));
                    }
                }
            }
        }
    }

    /**
     * Placement pass run after orient: springs, saws and spikes get a one-unit offset toward the
     * ground cell next to them. This is the rest position that animateTraps later pushes out of
     * the ground. It passes small offsets where place passed cell coordinates.
     */
    public static void placeSolids(bMesh mesh) {
        for (short x = 0; x < _iDimX; x = (short)(x + 1)) {
            for (short y = 0; y < _iDimY; y = (short)(y + 1)) {
                for (short z = 0; z < _iDimZ; z = (short)(z + 1)) {
                    int levelOffset = 0;
                    if (currentLevel == 13 && x == 0 && y == 4 && z == 1)
                        levelOffset = -2;
                    if (currentLevel == 17 && x == 0 && y == 12 && z == 1)
                        levelOffset = -2;
                    short matrixId = getCellMatrixID(x, y, z);
                    if (matrixId != -1) {
                        short start = getCellStart(x, y, z);
                        short length = getCellLength(matrixId);
                        short offsetX = 0;
                        short offsetY = 0;
                        short offsetZ = 0;
                        // For a spring, each ground neighbour found sets the offset on its axis,
                        // and the + side wins when both sides are ground.
                        if (getCell(x, y, z) == 14) {
                            if (isCellGround(x, y, (short)(z - 1)))
                                offsetZ = -1;
                            if (isCellGround(x, y, (short)(z + 1)))
                                offsetZ = 1;
                            if (isCellGround(x, (short)(y - 1), z))
                                offsetY = -1;
                            if (isCellGround(x, (short)(y + 1), z))
                                offsetY = 1;
                            if (isCellGround((short)(x - 1), y, z))
                                offsetX = -1;
                            if (isCellGround((short)(x + 1), y, z))
                                offsetX = 1;
                        }
                        // Saws and spikes use the same neighbour rules as springs.
                        if (getCell(x, y, z) == 17 || getCell(x, y, z) == 9) {
                            if (isCellGround(x, y, (short)(z - 1)))
                                offsetZ = -1;
                            if (isCellGround(x, y, (short)(z + 1)))
                                offsetZ = 1;
                            if (isCellGround(x, (short)(y - 1), z))
                                offsetY = -1;
                            if (isCellGround(x, (short)(y + 1), z))
                                offsetY = 1;
                            if (isCellGround((short)(x - 1), y, z))
                                offsetX = -1;
                            if (isCellGround((short)(x + 1), y, z))
                                offsetX = 1;
                        }
                        // On level 17 the end cell's z offset depends on its height; an end cell
                        // at z = 5 gets offset 2.
                        if (getCell(x, y, z) == 2 &&
                                currentLevel == 17)
                            offsetZ = (short)(z - 3);
                        bMesh.placeInLevel(start, length, offsetX, offsetY, offsetZ);
                    }
                }
            }
        }
    }

    /**
     * Resets the ball's texture coordinates from geometry 9 and then shifts them along u: by 0 for
     * pattern 1, 64 for pattern 2 and 130 for pattern 3. Any other pattern leaves the texture
     * unchanged. It relies on ballBufferStart and ballBufferLength set by place.
     */
    public static void setBallPatern(int pattern) {
        switch (pattern) {
            case 1:
                bMesh.restoreTexture(Scene.bmesh, Scene.bgeometry[9], ballBufferStart, ballBufferLength);
                return;
            case 2:
                bMesh.restoreTexture(Scene.bmesh, Scene.bgeometry[9], ballBufferStart, ballBufferLength);
                bMesh.displaceTexture(ballBufferStart, ballBufferLength, (short)64, (short)0);
                return;
            case 3:
                break;
            default:
                return;
        }
        // Pattern 3 breaks out of the switch and reaches this shift; patterns 1, 2 and the default
        // return earlier.
        bMesh.restoreTexture(Scene.bmesh, Scene.bgeometry[9], ballBufferStart, ballBufferLength);
        bMesh.displaceTexture(ballBufferStart, ballBufferLength, (short)130, (short)0);
    }

    /**
     * Applies the pattern number currently held in Logic._iFirePatternNum.
     */
    public static void updateBallPatern() {
        setBallPatern(Logic._iFirePatternNum);
    }

    /**
     * Rotates each placed item about its own cell according to its neighbours. Saws and spikes
     * look for ground in the order z-1, z+1, y-1, y+1, x-1, x+1, take a base rotation for that
     * side and then a spin from orientByLine. Other items resting on a solid cell at z-1 are
     * flipped 180 degrees about x. Items with no solid cell at z+1 are turned toward their first
     * solid horizontal neighbour. Items against a solid cell at z+1 keep the model's own
     * orientation, just as spikes on ground at z+1 get no base rotation.
     */
    public static void orient(bMesh mesh) {
        for (short x = 0; x < _iDimX; x = (short)(x + 1)) {
            for (short y = 0; y < _iDimY; y = (short)(y + 1)) {
                for (short z = 0; z < _iDimZ; z = (short)(z + 1)) {
                    short matrixId = getCellMatrixID(x, y, z);
                    if (matrixId != -1) {
                        short start = getCellStart(x, y, z);
                        short length = getCellLength(matrixId);
                        // Each ground case ends with continue; a trap with no ground neighbour
                        // falls through to the general rules below.
                        if (isCellSpikes(x, y, z)) {
                            if (isCellGround(x, y, (short)(z - 1))) {
                                bMesh.rotate(start, length, 180.0F, 0.0F, 0.0F, x, y, z);
                                bMesh.updateSolidVertFaces();
                                orientByLine(start, length, x, y, (short)(z - 1), x, y, z);
                                continue;
                            }
                            if (isCellGround(x, y, (short)(z + 1))) {
                                orientByLine(start, length, x, y, (short)(z + 1), x, y, z);
                                continue;
                            }
                            if (isCellGround(x, (short)(y - 1), z)) {
                                bMesh.rotate(start, length, 90.0F, 0.0F, 0.0F, x, y, z);
                                orientByLine(start, length, x, (short)(y - 1), z, x, y, z);
                                continue;
                            }
                            if (isCellGround(x, (short)(y + 1), z)) {
                                bMesh.rotate(start, length, -90.0F, 0.0F, 0.0F, x, y, z);
                                orientByLine(start, length, x, (short)(y + 1), z, x, y, z);
                                continue;
                            }
                            if (isCellGround((short)(x - 1), y, z)) {
                                bMesh.rotate(start, length, 0.0F, -90.0F, 0.0F, x, y, z);
                                orientByLine(start, length, (short)(x - 1), y, z, x, y, z);
                                continue;
                            }
                            if (isCellGround((short)(x + 1), y, z)) {
                                bMesh.rotate(start, length, 0.0F, 90.0F, 0.0F, x, y, z);
                                orientByLine(start, length, (short)(x + 1), y, z, x, y, z);
                                continue;
                            }
                        } else if (isCellSolid(x, y, (short)(z - 1))) {
                            bMesh.rotate(start, length, 180.0F, 0.0F, 0.0F, x, y, z);
                            continue;
                        }
                        // Reached by non-trap items without a solid cell at z-1 and by traps
                        // without any ground neighbour.
                        if (!isCellSolid(x, y, (short)(z + 1))) {
                            if (isCellSolid(x, (short)(y - 1), z)) {
                                bMesh.rotate(start, length, 90.0F, 0.0F, 0.0F, x, y, z);
                            } else if (isCellSolid(x, (short)(y + 1), z)) {
                                bMesh.rotate(start, length, -90.0F, 0.0F, 0.0F, x, y, z);
                            } else if (isCellSolid((short)(x - 1), y, z)) {
                                bMesh.rotate(start, length, 0.0F, -90.0F, 0.0F, x, y, z);
                            } else if (isCellSolid((short)(x + 1), y, z)) {
                                bMesh.rotate(start, length, 0.0F, 90.0F, 0.0F, x, y, z);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Spins the end cell and collectible items (indices 0 to 5) by angle about the axis facing
     * their first solid neighbour, checked in the order z-1, z+1, y-1, y+1, x-1, x+1. Opposite
     * sides of the same axis use opposite signs. Items with no solid neighbour are left as they
     * are.
     */
    public static void animateBonuses(bMesh mesh, float angle) {
        for (short x = 0; x < _iDimX; x = (short)(x + 1)) {
            for (short y = 0; y < _iDimY; y = (short)(y + 1)) {
                for (short z = 0; z < _iDimZ; z = (short)(z + 1)) {
                    short matrixId = getCellMatrixID(x, y, z);
                    if (matrixId != -1 && (matrixId == 0 || (matrixId >= 1 && matrixId <= 5))) {
                        short start = getCellStart(x, y, z);
                        short length = getCellLength(matrixId);
                        if (isCellSolid(x, y, (short)(z - 1))) {
                            bMesh.rotateSolid(start, length, 0.0F, 0.0F, -angle, x, y, z);
                        } else if (isCellSolid(x, y, (short)(z + 1))) {
                            bMesh.rotateSolid(start, length, 0.0F, 0.0F, angle, x, y, z);
                        } else if (isCellSolid(x, (short)(y - 1), z)) {
                            bMesh.rotateSolid(start, length, 0.0F, -angle, 0.0F, x, y, z);
                        } else if (isCellSolid(x, (short)(y + 1), z)) {
                            bMesh.rotateSolid(start, length, 0.0F, angle, 0.0F, x, y, z);
                        } else if (isCellSolid((short)(x - 1), y, z)) {
                            bMesh.rotateSolid(start, length, angle, 0.0F, 0.0F, x, y, z);
                        } else if (isCellSolid((short)(x + 1), y, z)) {
                            bMesh.rotateSolid(start, length, -angle, 0.0F, 0.0F, x, y, z);
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses a trap's spin from the neighbours of its ground cell rather than of the trap. Ground
     * continuing along z gives 90 degrees about x, along y gives 90 degrees about z, and along x
     * gives no turn. Both directions on an axis give the same angle, and the first match in the
     * order z, y, x decides.
     */
    public static void orientByLine(int start, int length, short groundX, short groundY, short groundZ, short x, short y, short z) {
        if (isCellGround(groundX, groundY, (short)(groundZ - 1))) {
            bMesh.rotate(start, length, 90.0F, 0.0F, 0.0F, x, y, z);
        } else if (isCellGround(groundX, groundY, (short)(groundZ + 1))) {
            bMesh.rotate(start, length, 90.0F, 0.0F, 0.0F, x, y, z);
        } else if (isCellGround(groundX, (short)(groundY - 1), groundZ)) {
            bMesh.rotate(start, length, 0.0F, 0.0F, 90.0F, x, y, z);
        } else if (isCellGround(groundX, (short)(groundY + 1), groundZ)) {
            bMesh.rotate(start, length, 0.0F, 0.0F, 90.0F, x, y, z);
        } else if (isCellGround((short)(groundX - 1), groundY, groundZ)) {
            bMesh.rotate(start, length, 0.0F, 0.0F, 0.0F, x, y, z);
        } else if (isCellGround((short)(groundX + 1), groundY, groundZ)) {
            bMesh.rotate(start, length, 0.0F, 0.0F, 0.0F, x, y, z);
        }
    }

    /**
     * Vertex count of one copy of the geometry; matrixId must be a valid index, so callers test
     * for -1 first.
     */
    public static short getCellLength(short matrixId) {
        return Scene.bgeometry[matrixId].vertexCount;
    }

    // Geometry index of the cell's item, -1 when the cell has none
    public static short getCellMatrixID(int x, int y, int z) {
        // This mapping is repeated in getCellStart and researchLevel; all three must agree, or
        // items are numbered under one index and looked up under another.
        byte matrixId = 0;
        byte cell = getCell(x, y, z);
        if (cell == 2) {
            matrixId = 0;
        } else if (cell == 5 || cell == 40 || cell == 41) {
            matrixId = 1;
        } else if (cell == 42 || cell == 6) {
            matrixId = 2;
        } else if (cell >= 50 && cell <= 65) {
            matrixId = 3;
        } else if (cell == 43 || cell == 44) {
            matrixId = 4;
        } else if (cell >= 45 && cell <= 50) {
            matrixId = 5;
        } else if (cell == 17) {
            matrixId = 6;
        } else if (cell == 9) {
            matrixId = 8;
        } else if (cell == 14) {
            matrixId = 7;
        } else if (cell == 1) {
            matrixId = 9;
        } else {
            return -1;
        }
        return matrixId;
    }

    // First vertex of the cell's item inside the merged bonus mesh
    public static short getCellStart(int x, int y, int z) {
        // Start vertex = the vertices of every item in lower geometry indices + this item's
        // ordinal times its geometry's vertex count. Example: with 1 end cell of 40 vertices and
        // keys of 24 vertices, the second key (ordinal 1) starts at 40*1 + 24*1 = 64. The sum is
        // cast to short, so it wraps past 32767.
        short start = 0;
        byte matrixId = 0;
        int geometryIndex = -1;
        byte bonusIndex = getBonusCell(x, y, z);
        if (bonusIndex == -1)
            return -1;
        byte cell = getCell(x, y, z);
        if (cell == 2) {
            matrixId = 0;
        } else if (cell == 5 || cell == 40 || cell == 41) {
            matrixId = 1;
        } else if (cell == 42 || cell == 6) {
            matrixId = 2;
        } else if (cell >= 50 && cell <= 65) {
            matrixId = 3;
        } else if (cell == 43 || cell == 44) {
            matrixId = 4;
        } else if (cell >= 45 && cell <= 50) {
            matrixId = 5;
        } else if (cell == 9) {
            matrixId = 8;
        } else if (cell == 17) {
            matrixId = 6;
        } else if (cell == 14) {
            matrixId = 7;
        } else if (cell == 1) {
            matrixId = 9;
        } else {
            return -1;
        }
        // Summing whole blocks of lower indices works because buildBinaryMesh writes all copies of
        // index 0, then all of index 1, and so on.
        for (geometryIndex = 0; geometryIndex < matrixId; geometryIndex++)
            start = (short)(start + Scene.bgeometry[geometryIndex].vertexCount * bonusesCount[geometryIndex]);
        return (short)(start + Scene.bgeometry[matrixId].vertexCount * bonusIndex);
    }

    /**
     * Any out-of-range coordinate makes cellIndex return -1, and a null grid fails too. The
     * exception is caught and 0 is returned, so neighbour tests at the edges need no bounds
     * checks.
     */
    public static byte getCell(int x, int y, int z) {
        byte cell;
        try {
            cell = _cells[cellIndex(x, y, z)];
        } catch (Exception exception) {
            return 0;
        }
        return cell;
    }

    /**
     * Returns -1 for coordinates outside the map or before researchLevel has allocated it.
     */
    public static byte getBonusCell(int x, int y, int z) {
        byte bonus;
        try {
            bonus = bonusesMap[x][y][z];
        } catch (Exception exception) {
            return -1;
        }
        return bonus;
    }

    /**
     * Out-of-range coordinates index slot -1, which throws and is caught, so the write is dropped.
     * The type is narrowed to a byte, so codes above 127 are stored as negative values (200
     * becomes -56).
     */
    public static void setCell(int x, int y, int z, int type) {
        try {
            int index = cellIndex(x, y, z);
            _cells[index] = (byte) type;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Reads one level in this order: 2 skipped bytes, an unused unsigned short, three signed
     * dimension bytes, a cell count, that many x/y/z/type records, the start position, three
     * direction bytes, the end position and three unused bytes. If the stream is missing, only
     * currentLevel changes. An exception is printed and leaves whatever was read so far.
     */
    public static final void loadLevel(int level) {
        try {
            currentLevel = level;
            // The resource name is "/l" followed by the level number, e.g. "/l7".
            DataInputStream stream = Utils.setFileStream("/l" + level);
            if (stream == null)
                return;
            stream.skip(2L);
            stream.readUnsignedShort();
            byte dimX = stream.readByte();
            byte dimY = stream.readByte();
            byte dimZ = stream.readByte();
            // The grid is recreated before any record is applied, so cells from the previous level
            // do not carry over.
            newCells(dimX, dimY, dimZ);
            int cellCount = stream.readUnsignedShort();
            for (int i = 0; i < cellCount; i++) {
                byte cellX = stream.readByte();
                byte cellY = stream.readByte();
                byte cellZ = stream.readByte();
                int cellType = stream.readUnsignedByte();
                setCell(cellX, cellY, cellZ, cellType);
            }
            byte posX = stream.readByte();
            byte posY = stream.readByte();
            byte posZ = stream.readByte();
            // A coordinate equal to the dimension is pulled back one cell and a negative one is
            // mirrored. With dimX 8, posX 8 becomes 7 and posX -3 becomes 3.
            if (posX == _iDimX)
                posX = (byte)(posX - 1);
            if (posY == _iDimY)
                posY = (byte)(posY - 1);
            if (posZ == _iDimZ)
                posZ = (byte)(posZ - 1);
            if (posX < 0)
                posX = (byte)-posX;
            if (posY < 0)
                posY = (byte)-posY;
            if (posZ < 0)
                posZ = (byte)-posZ;
            // Levels 7 and 13 ignore the stored start position; level 13 also sets
            // Logic._start_cell entries 3 to 5, which rotateTop and rotateSide read.
            if (level == 7) {
                posX = 4;
                posY = 0;
                posZ = 2;
            }
            if (level == 13) {
                posX = 16;
                posY = 3;
                posZ = 0;
                Logic._start_cell[3] = -3;
                Logic._start_cell[4] = 1;
                Logic._start_cell[5] = 2;
            }
            // The start code is written after all cell records, so it replaces whatever code that
            // cell had.
            setCell(posX, posY, posZ, 1);
            startPosX = posX;
            startPosY = posY;
            startPosZ = posZ;
            ballDirFront = stream.readByte();
            ballDirTop = stream.readByte();
            ballDirLeft = stream.readByte();
            // The end position gets the same clamp and mirror as the start position.
            posX = stream.readByte();
            posY = stream.readByte();
            posZ = stream.readByte();
            if (posX == _iDimX)
                posX = (byte)(posX - 1);
            if (posY == _iDimY)
                posY = (byte)(posY - 1);
            if (posZ == _iDimZ)
                posZ = (byte)(posZ - 1);
            if (posX < 0)
                posX = (byte)-posX;
            if (posY < 0)
                posY = (byte)-posY;
            if (posZ < 0)
                posZ = (byte)-posZ;
            // Levels 2 and 13 ignore the stored end position; level 13 also sets Logic._end_cell
            // entries 3 to 5 and empties cell (0,4,1).
            if (level == 2) {
                posX = 0;
                posY = 1;
                posZ = 1;
            }
            if (level == 13) {
                posX = 1;
                posY = 3;
                posZ = 3;
                Logic._end_cell[3] = 3;
                Logic._end_cell[4] = 2;
                Logic._end_cell[5] = 1;
                setCell(0, 4, 1, 0);
            }
            // Written after the start cell, so if both positions coincide the cell becomes the
            // end.
            setCell(posX, posY, posZ, 2);
            // Three trailing bytes are read and discarded.
            stream.readByte();
            stream.readByte();
            stream.readByte();
            // Per-level cell edits come last, so they override both the records and the start and
            // end cells.
            fixSpikes(level);
            if (level == 5) {
                setCell(0, 8, 13, 4);
            }
            if (level == 7) {
                setCell(2, 0, 2, 0);
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    // Counts the items of each geometry type and numbers them per cell
    public static void researchLevel() {
        // Allocates a new map and zeroes the counts, so it can be run again for each level. Items
        // are numbered in scan order, x outermost and z innermost. Cells that reach the end of the
        // chain get -1. Invisible ground leaves earlier through its continue and keeps the array's
        // default 0.
        iInvisibleCellsCount = 0;
        bonusesMap = new byte[_iDimX][_iDimY][_iDimZ];
        for (int index = 0; index < bonusesCount.length; index++)
            bonusesCount[index] = 0;
        for (int x = 0; x < _iDimX; x++) {
            for (int y = 0; y < _iDimY; y++) {
                for (int z = 0; z < _iDimZ; z++) {
                    byte cell = getCell(x, y, z);
                    // The branch order matches getCellMatrixID, so code 50 is counted under the
                    // bonus index 3, just as it is looked up.
                    if (cell == 2) {
                        bonusesMap[x][y][z] = bonusesCount[0];
                        bonusesCount[0] = (byte)(bonusesCount[0] + 1);
                        continue;
                    }
                    if (cell == 5 || cell == 40 || cell == 41) {
                        bonusesMap[x][y][z] = bonusesCount[1];
                        bonusesCount[1] = (byte)(bonusesCount[1] + 1);
                        continue;
                    }
                    if (cell == 42 || cell == 6) {
                        bonusesMap[x][y][z] = bonusesCount[2];
                        bonusesCount[2] = (byte)(bonusesCount[2] + 1);
                        continue;
                    }
                    if (cell >= 50 && cell <= 65) {
                        bonusesMap[x][y][z] = bonusesCount[3];
                        bonusesCount[3] = (byte)(bonusesCount[3] + 1);
                        continue;
                    }
                    if (cell == 43 || cell == 44) {
                        bonusesMap[x][y][z] = bonusesCount[4];
                        bonusesCount[4] = (byte)(bonusesCount[4] + 1);
                        continue;
                    }
                    if (cell >= 45 && cell <= 50) {
                        bonusesMap[x][y][z] = bonusesCount[5];
                        bonusesCount[5] = (byte)(bonusesCount[5] + 1);
                        continue;
                    }
                    if (cell == 17) {
                        bonusesMap[x][y][z] = bonusesCount[6];
                        bonusesCount[6] = (byte)(bonusesCount[6] + 1);
                        continue;
                    }
                    if (cell == 9) {
                        bonusesMap[x][y][z] = bonusesCount[8];
                        bonusesCount[8] = (byte)(bonusesCount[8] + 1);
                        continue;
                    }
                    if (cell == 14) {
                        bonusesMap[x][y][z] = bonusesCount[7];
                        bonusesCount[7] = (byte)(bonusesCount[7] + 1);
                        continue;
                    }
                    if (cell == 14) {
                        bonusesMap[x][y][z] = bonusesCount[7];
                        bonusesCount[7] = (byte)(bonusesCount[7] + 1);
                        continue;
                    }
                    if (cell == 11) {
                        iInvisibleCellsCount++;
                        continue;
                    }
                    // The start cell is numbered under index 9 and also sets ballPos; if there are
                    // several start cells, the last one scanned wins.
                    if (cell == 1) {
                        bonusesMap[x][y][z] = bonusesCount[9];
                        bonusesCount[9] = (byte)(bonusesCount[9] + 1);
                        ballPosX = (short) x;
                        ballPosY = (short) y;
                        ballPosZ = (short) z;
                        continue;
                    }
                    bonusesMap[x][y][z] = -1;
                }
            }
        }
    }

    // Merges one copy of the geometry per item into the shared bonus mesh
    public static void buildBinaryMesh(bGeometry[] geometries, bMesh mesh) {
        // The first pass sums vertices, strip elements and strips over all item copies. The second
        // pass copies each model once per item, type by type, and shifts each copy's strip indices
        // by the number of vertices already written so they point at its own vertices. For a
        // 30-vertex model copied twice, the second copy's index 5 becomes 35. Totals come from
        // Scene.bgeometry and data from geometries, so both must describe the same models.
        int vertOffset = 0, texOffset = 0, stripIndexOffset = 0;
        int stripLengthOffset = 0, vertexBase = 0;
        short vertexCount = 0;
        int stripElementsCount = 0, stripCount = 0;
        bMesh.transform.setIdentity();
        try {
            for (int type = 0; type < bonusesCount.length; type++) {
                // vertexCount is a short, and the compound assignment narrows each sum, so totals
                // past 32767 wrap.
                vertexCount += bonusesCount[type] * Scene.bgeometry[type].vertexCount;
                stripElementsCount += bonusesCount[type] * Scene.bgeometry[type].stripElementsCount;
                stripCount += bonusesCount[type] * Scene.bgeometry[type].stripCount;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            bMesh.initVertices(vertexCount);
            bMesh.initStripArrays(stripElementsCount, stripCount);
            for (int type = 0; type < bonusesCount.length; type++) {
                for (int copy = 0; copy < bonusesCount[type]; copy++) {
                    System.arraycopy(geometries[type].__vertFaces, 0, bMesh.__vertFaces, vertOffset, geometries[type].vertexCount * 3);
                    System.arraycopy(geometries[type].__normFaces, 0, bMesh.__normFaces, vertOffset, geometries[type].vertexCount * 3);
                    System.arraycopy(geometries[type].__texFaces, 0, bMesh.__texFaces, texOffset, geometries[type].vertexCount * 2);
                    System.arraycopy(geometries[type].stripIndexes, 0, bMesh.stripIndexes, stripIndexOffset, geometries[type].stripElementsCount);
                    System.arraycopy(geometries[type].stripLength, 0, bMesh.stripLength, stripLengthOffset, geometries[type].stripCount);
                    for (int element = stripIndexOffset; element < stripIndexOffset + geometries[type].stripElementsCount; element++)
                        bMesh.stripIndexes[element] += vertexBase;
                    // Offsets advance by 3 values per vertex for positions and normals and by 2
                    // for texture coordinates, matching the copy lengths above.
                    vertOffset += geometries[type].vertexCount * 3;
                    texOffset += geometries[type].vertexCount * 2;
                    stripIndexOffset += geometries[type].stripElementsCount;
                    stripLengthOffset += geometries[type].stripCount;
                    vertexBase += geometries[type].vertexCount;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        bMesh.initVertexArrays(vertexCount);
        bMesh.initVertexBuffer();
        bMesh.initIndexBuffer();
        bMesh.complete = true;
        // place must run first so that orient rotates items about their cells; placeSolids then
        // adds the ground offsets. __solidVertFaces is refreshed after the last step, so it holds
        // the final positions.
        place(mesh);
        for (int index = 0; index < bMesh.__solidVertFaces.length; index++)
            bMesh.__solidVertFaces[index] = bMesh.__vertFaces[index];
        orient(mesh);
        placeSolids(mesh);
        for (int index = 0; index < bMesh.__solidVertFaces.length; index++)
            bMesh.__solidVertFaces[index] = bMesh.__vertFaces[index];
    }

    /**
     * Creates a new geometry for every slot and loads "/m" plus the slot index into it, advancing
     * the loading progress one phase per model.
     */
    public static void loadBinaryGeometry(bGeometry[] geometries) {
        for (int index = 0; index < geometries.length; index++)
            geometries[index] = new bGeometry();
        for (int index = 0; index < geometries.length; index++) {
            loadBinaryMesh(index, geometries[index]);
            Load.nextLoadPhase();
        }
    }

    /**
     * Reads a vertex count short, then 3 signed bytes per vertex for positions and 3 for normals,
     * then 2 texture bytes per vertex, then a strip count, one length byte per strip, an element
     * count and the strip indices as shorts. If the stream is missing, the geometry is left empty.
     * An error is printed and leaves a partly filled geometry.
     */
    public static void loadBinaryMesh(int index, bGeometry geometry) {
        try {
            DataInputStream stream = Utils.setFileStream("/m" + index);
            if (stream == null)
                return;
            geometry.setFaces(stream.readShort());
            for (int i = 0; i < geometry.vertexCount * 3; i++)
                geometry.__vertFaces[i] = stream.readByte();
            for (int i = 0; i < geometry.vertexCount * 3; i++)
                geometry.__normFaces[i] = stream.readByte();
            for (int i = 0; i < geometry.vertexCount * 2; i++) {
                if (i % 2 == 0) {
                    geometry.__texFaces[i] = (short) stream.readUnsignedByte();
                    continue;
                }
                // The second texture coordinate is flipped: a stored 40 becomes 216.
                geometry.__texFaces[i] = (short)(256 - stream.readUnsignedByte());
            }
            geometry.setStripDim(stream.readShort());
            for (int i = 0; i < geometry.stripCount; i++)
                geometry.stripLength[i] = stream.readByte();
            geometry.setStrips(stream.readShort());
            for (int i = 0; i < geometry.stripElementsCount; i++)
                geometry.stripIndexes[i] = stream.readShort();
        } catch (Exception exception) {
            System.out.println("ERROR Level.loadBinaryMesh" + index + " ------------------------------");
            exception.printStackTrace();
        }
    }

    /**
     * Allocates room for six faces per cell and walks the flat index in the same x-fastest order
     * as cellIndex, so index always matches (x,y,z) without recomputing it. A solid cell gets a
     * face on each side that lies on the grid boundary or borders a non-solid cell. Face codes are
     * 24/36 for -x/+x, 0/12 for -y/+y and 48/60 for -z/+z. Each face's tile comes from
     * getSideTile.
     */
    public static qMesh genLevelMesh() {
        qMesh mesh = new qMesh();
        try {
            mesh.prepareFaces(_iDimX * _iDimY * _iDimZ * 6);
        } catch (Exception exception) {
            System.out.println("Error prepare faces");
            exception.printStackTrace();
        }
        int x, y, z;
        try {
            int index = 0;
            for (x = 0, y = 0, z = 0; ; ) {
                if (isSolidCell(index)) {
                    if (0 == 0) {
                        // only faces not covered by a neighbouring solid cell are added
                        if (x == 0 || !isSolidCell(index - 1))
                            mesh.addFace(24, getSideTile(24, (short) x, (short) y, (short) z), x, y, z);
                        if (x == _iDimX - 1 || !isSolidCell(index + 1))
                            mesh.addFace(36, getSideTile(36, (short) x, (short) y, (short) z), x, y, z);
                        if (y == 0 || !isSolidCell(index - _oY))
                            mesh.addFace(0, getSideTile(0, (short) x, (short) y, (short) z), x, y, z);
                        if (y == _iDimY - 1 || !isSolidCell(index + _oY))
                            mesh.addFace(12, getSideTile(12, (short) x, (short) y, (short) z), x, y, z);
                        if (z == 0 || !isSolidCell(index - _oZ))
                            mesh.addFace(48, getSideTile(48, (short) x, (short) y, (short) z), x, y, z);
                        if (z == _iDimZ - 1 || !isSolidCell(index + _oZ))
                            mesh.addFace(60, getSideTile(60, (short) x, (short) y, (short) z), x, y, z);
                    }
                }
                // Advances x, carries into y and then z, and leaves the loop after the last cell.
                x++;
                if (x >= _iDimX) {
                    x = 0;
                    y++;
                    if (y >= _iDimY) {
                        y = 0;
                        if (++z >= _iDimZ)
                            break;
                    }
                }
                index++;
            }
        } catch (Exception exception) {
            System.out.println("Error main cycle");
            exception.printStackTrace();
        }
        try {
            mesh.complete(true);
        } catch (Exception exception) {
            System.out.println("Error prepare complete");
            exception.printStackTrace();
        }
        return mesh;
    }

    /**
     * Builds faces only for invisible ground cells, all with tile 11, and returns null when
     * researchLevel found none. isSolidCell does not count invisible ground as solid, so two
     * adjacent invisible cells both emit the face between them.
     */
    public static qMesh genInvisibleCells() {
        if (iInvisibleCellsCount == 0)
            return null;
        qMesh mesh = new qMesh();
        int tile = 11;
        try {
            mesh.prepareFaces(iInvisibleCellsCount * 6);
        } catch (Exception exception) {
            System.out.println("Error prepare faces");
            exception.printStackTrace();
        }
        int x = 0;
        int y = 0;
        int z = 0;
        try {
            int index = 0;
            for (x = 0, y = 0, z = 0; ; ) {
                // The walk and the boundary-first neighbour tests are the same as in genLevelMesh.
                if (_cells[index] == 11) {
                    if (x == 0 || !isSolidCell(index - 1))
                        mesh.addFace(24, tile, x, y, z);
                    if (x == _iDimX - 1 || !isSolidCell(index + 1))
                        mesh.addFace(36, tile, x, y, z);
                    if (y == 0 || !isSolidCell(index - _oY))
                        mesh.addFace(0, tile, x, y, z);
                    if (y == _iDimY - 1 || !isSolidCell(index + _oY))
                        mesh.addFace(12, tile, x, y, z);
                    if (z == 0 || !isSolidCell(index - _oZ))
                        mesh.addFace(48, tile, x, y, z);
                    if (z == _iDimZ - 1 || !isSolidCell(index + _oZ))
                        mesh.addFace(60, tile, x, y, z);
                }
                x++;
                if (x >= _iDimX) {
                    x = 0;
                    y++;
                    if (y >= _iDimY) {
                        y = 0;
                        if (++z >= _iDimZ)
                            break;
                    }
                }
                index++;
            }
        } catch (Exception exception) {
            System.out.println("Error main cycle");
            exception.printStackTrace();
        }
        try {
            mesh.complete(true);
        } catch (Exception exception) {
            System.out.println("Error prepare complete");
            exception.printStackTrace();
        }
        return mesh;
    }

    // A face next to a solid bonus takes that bonus' tile
    public static int getSideTile(int side, short x, short y, short z) {
        byte tile;
        switch (side) {
            case 0:
                if (isCellSolidBonus(x, (short)(y - 1), z)) {
                    tile = getCell(x, (short)(y - 1), z);
                    break;
                }
                tile = getCell(x, y, z);
                break;
            case 12:
                if (isCellSolidBonus(x, (short)(y + 1), z)) {
                    tile = getCell(x, (short)(y + 1), z);
                    break;
                }
                tile = getCell(x, y, z);
                break;
            case 24:
                if (isCellSolidBonus((short)(x - 1), y, z)) {
                    tile = getCell((short)(x - 1), y, z);
                    break;
                }
                tile = getCell(x, y, z);
                break;
            case 36:
                if (isCellSolidBonus((short)(x + 1), y, z)) {
                    tile = getCell((short)(x + 1), y, z);
                    break;
                }
                tile = getCell(x, y, z);
                break;
            case 48:
                if (isCellSolidBonus(x, y, (short)(z - 1))) {
                    tile = getCell(x, y, (short)(z - 1));
                    break;
                }
                tile = getCell(x, y, z);
                break;
            case 60:
                if (isCellSolidBonus(x, y, (short)(z + 1))) {
                    tile = getCell(x, y, (short)(z + 1));
                    break;
                }
                tile = getCell(x, y, z);
                break;
            default:
                tile = -1;
                break;
        }
        return tile;
    }

    /**
     * For each of Logic._posBall entries 3, 4 and 5, when the entry is unchanged since
     * Logic._posBallOld, adds angle to the axis it names: 1 for X, 2 for Y and 3 for Z, with the
     * sign of the value setting the direction. Example: entry 4 equal to -2 in both arrays
     * subtracts angle from ballAngleY. Values outside plus or minus 1 to 3 add nothing, and
     * entries naming the same axis add up.
     */
    public static void updateAnglesDynamicAxises(float angle) {
        // An entry that changed since the last position is skipped, so no angle is added on the
        // step where it is reassigned.
        if (Logic._posBallOld[3] == Logic._posBall[3])
            switch (Logic._posBall[3]) {
                case -1:
                    ballAngleX -= angle;
                    break;
                case 1:
                    ballAngleX += angle;
                    break;
                case -2:
                    ballAngleY -= angle;
                    break;
                case 2:
                    ballAngleY += angle;
                    break;
                case -3:
                    ballAngleZ -= angle;
                    break;
                case 3:
                    ballAngleZ += angle;
                    break;
            }
        if (Logic._posBallOld[4] == Logic._posBall[4])
            switch (Logic._posBall[4]) {
                case -1:
                    ballAngleX -= angle;
                    break;
                case 1:
                    ballAngleX += angle;
                    break;
                case -2:
                    ballAngleY -= angle;
                    break;
                case 2:
                    ballAngleY += angle;
                    break;
                case -3:
                    ballAngleZ -= angle;
                    break;
                case 3:
                    ballAngleZ += angle;
                    break;
            }
        if (Logic._posBallOld[5] == Logic._posBall[5])
            switch (Logic._posBall[5]) {
                case -1:
                    ballAngleX -= angle;
                    break;
                case 1:
                    ballAngleX += angle;
                    break;
                case -2:
                    ballAngleY -= angle;
                    break;
                case 2:
                    ballAngleY += angle;
                    break;
                case -3:
                    ballAngleZ -= angle;
                    break;
                case 3:
                    ballAngleZ += angle;
                    break;
            }
    }

    /**
     * Adds angle about the axis named by Logic._start_cell[4], using the same plus or minus 1/2/3
     * code. On level 13, where loadLevel sets it to 1, ballAngleX grows.
     */
    public static void rotateTop(float angle) {
        switch (Logic._start_cell[4]) {
            case -3:
                ballAngleZ -= angle;
                return;
            case -1:
                ballAngleX -= angle;
                return;
            case 1:
                ballAngleX += angle;
                return;
            case -2:
                ballAngleY -= angle;
                return;
            case 2:
                ballAngleY += angle;
                return;
            case 3:
                ballAngleZ += angle;
                return;
        }
    }

    /**
     * Same as rotateTop but driven by Logic._start_cell[5]. On level 13 loadLevel sets it to 2, so
     * ballAngleY grows.
     */
    public static void rotateSide(float angle) {
        switch (Logic._start_cell[5]) {
            case -3:
                ballAngleZ -= angle;
                return;
            case -1:
                ballAngleX -= angle;
                return;
            case 1:
                ballAngleX += angle;
                return;
            case -2:
                ballAngleY -= angle;
                return;
            case 2:
                ballAngleY += angle;
                return;
            case 3:
                ballAngleZ += angle;
                return;
        }
    }
}
