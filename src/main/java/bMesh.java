/*
 * Keeps one shared, statically held M3G mesh: per-vertex positions, normals and texture
 * coordinates live in plain arrays and are uploaded into VertexArrays that feed a VertexBuffer,
 * with triangle strips in a TriangleStripArray. Setup runs initVertices to size the arrays, then
 * initVertexArrays, initVertexBuffer, initStripArrays and initIndexBuffer, or buildBinaryMesh,
 * which builds a doubled copy of everything. Most edit methods work on a vertex range given by a
 * first vertex and a count (three shorts per vertex), rewrite __vertFaces or __solidVertFaces and
 * then re-upload the changed array in full. Methods that read __solidVertFaces compute positions
 * afresh from that base, while those that read __vertFaces build on the previous result, so
 * repeated calls accumulate. The ball methods take their range, angles, scales and pivots from
 * static state in Level and Logic, and write settling increments and scale factors back into
 * Level.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * All mesh state is static, so every bMesh instance shares one mesh; _bVisible is the only
 * per-instance field and buildBinaryMesh the only instance method.
 */
public class bMesh {

    /**
     * Number of vertices, set by initVertices; as a short it is at most 32767, and most uploads
     * send exactly this many vertices from index 0.
     */
    public static short vertexCount;
    /**
     * Current positions, three shorts (x, y, z) per vertex; positions such as Logic._posBall are
     * multiplied by 256 to reach these units, and this is the array uploaded to _vaVert.
     */
    public static short[] __vertFaces;
    /**
     * Base copy of the positions in the same layout; the absolute transforms rebuild __vertFaces
     * from it, so their results do not pile up. It changes only through destroyBonus,
     * displaceSolidShort and updateSolidVertFaces.
     */
    public static short[] __solidVertFaces;
    /**
     * Normals, three signed bytes per vertex, uploaded as a one-byte VertexArray.
     */
    public static byte[] __normFaces;
    /**
     * Texture coordinates, two shorts (u, v) per vertex; the vertex buffer scales them by 1/256,
     * so 256 maps to 1.0.
     */
    public static short[] __texFaces;

    /**
     * buildBinaryMesh reads this to copy stripLength; initStripArrays only sizes stripLength from
     * its argument and leaves this field as it is.
     */
    public static short stripCount;
    /**
     * Length of each strip in indices; M3G walks stripIndexes strip by strip in this order.
     */
    public static int[] stripLength;
    /**
     * Number of entries used in stripIndexes; buildBinaryMesh copies exactly this many.
     */
    public static short stripElementsCount;
    public static int[] stripIndexes;

    /**
     * Set to true only at the end of buildBinaryMesh.
     */
    public static boolean complete = false;
    public static byte[] __vertFaces2;

    public static Appearance _Appearance = new Appearance();
    /**
     * Reset to identity by buildBinaryMesh; no other method here changes it.
     */
    public static Transform transform = new Transform();
    public boolean _bVisible = true;

    public static VertexArray _vaVert;
    public static VertexArray _vaNorm;
    public static VertexArray _vaTex;

    public static VertexBuffer _vb;
    public static IndexBuffer _ib;

    /**
     * Position bias handed to the vertex buffer. Many methods have a parameter also named offset,
     * which hides this field inside them, so there offset means a first vertex index, not this
     * array.
     */
    public static float[] offset = {0.0f, 0.0f, 0.0f};

    /**
     * Sizes the per-vertex arrays for idx vertices and replaces any earlier ones, so data must be
     * written after this call; with idx = 40 the position, base and normal arrays get 120 entries
     * and the texture array 80.
     */
    public static void initVertices(short idx) {
        vertexCount = idx;
        __vertFaces = new short[vertexCount * 3];
        __solidVertFaces = new short[vertexCount * 3];
        __normFaces = new byte[vertexCount * 3];
        __texFaces = new short[vertexCount * 2];
    }

    /**
     * Creates the three VertexArrays (two-byte components for positions and texture coordinates,
     * one-byte for normals) and fills them from the arrays. The parameter hides the static
     * vertexCount; the source arrays need three (or two) entries for each requested vertex.
     */
    public static void initVertexArrays(int vertexCount) {
        _vaVert = new VertexArray(vertexCount, 3, 2);
        _vaNorm = new VertexArray(vertexCount, 3, 1);
        _vaTex = new VertexArray(vertexCount, 2, 2);

        _vaVert.set(0, vertexCount, __vertFaces);
        _vaNorm.set(0, vertexCount, __normFaces);
        _vaTex.set(0, vertexCount, __texFaces);
    }

    /**
     * Re-sends all three arrays after the caller edited them; it needs initVertexArrays first,
     * since the VertexArrays are created there.
     */
    public static void updateVertexArrays(int _vertexCount) {
        _vaVert.set(0, _vertexCount, __vertFaces);
        _vaNorm.set(0, _vertexCount, __normFaces);
        _vaTex.set(0, _vertexCount, __texFaces);
    }

    /**
     * Binds the arrays into a new vertex buffer: positions with scale 1.0 and the shared bias,
     * normals, and texture unit 0 scaled by 0.00390625 (1/256), so a stored coordinate of 128
     * becomes 0.5. The VertexArrays must exist first.
     */
    public static void initVertexBuffer() {
        _vb = new VertexBuffer();
        _vb.setPositions(_vaVert, 1.0f, offset);
        _vb.setNormals(_vaNorm);
        _vb.setTexCoords(0, _vaTex, 0.00390625f, null);
    }

    /**
     * Allocates the strip arrays from the given sizes and records the index count; the caller
     * fills stripIndexes and stripLength before initIndexBuffer.
     */
    public static void initStripArrays(int stripElementsCount_pr, int stripCount_pr) {
        stripElementsCount = (short) stripElementsCount_pr;
        stripIndexes = new int[stripElementsCount_pr];
        stripLength = new int[stripCount_pr];
    }

    /**
     * Builds the index buffer from the explicit indices and strip lengths, so it must follow
     * initStripArrays and the filling of both arrays.
     */
    public static void initIndexBuffer() {
        _ib = new TriangleStripArray(stripIndexes, stripLength);
    }

    /**
     * Copies vertexRestoreCount (u, v) pairs from the start of the given geometry's texture array
     * into this mesh from vertex offset on, then re-sends the whole texture array. An index out of
     * range in either array is caught and printed; pairs copied before it stay, and the upload
     * still happens. Vertex 5 with count 2 fills entries 10 to 13 from source entries 0 to 3.
     */
    public static void restoreTexture(bMesh vertex, bGeometry vertexRestore, int offset, int vertexRestoreCount) {
        try {
            int __k = 0;
            for (int __i = offset * 2; __i < offset * 2 + vertexRestoreCount * 2; __i++, __k++) {
                __texFaces[__i] = vertexRestore.__texFaces[__k];
            }
        } catch (java.lang.Exception e) {
            System.out.println("TEXTURE RESTORE ERROR!!!");
        }
        _vaTex.set(0, vertexCount, __texFaces);
    }

    /**
     * Adds texChangeU to each pair's u and texChangeV to its v, on top of the current values, so
     * repeated calls build up. The header's increment plus the inner one step two entries per
     * vertex. Compound += narrows back to short, so sums beyond the short range wrap.
     */
    public static void displaceTexture(int offset, int vertexRestoreCount, short texChangeU, short texChangeV) {
        try {
            for (int __i = offset * 2; __i < offset * 2 + vertexRestoreCount * 2; __i++) {
                __texFaces[__i++] += texChangeU;
                __texFaces[__i] += texChangeV;
            }
        } catch (java.lang.Exception e) {
            System.out.println("TEXTURE DISPLACE ERROR!!!");
        }
        _vaTex.set(0, vertexCount, __texFaces);
    }

    /**
     * Sets the range to 0 in both the current and the base arrays, so all its vertices sit on one
     * point and its triangles have no area; transforms that start from the base array keep them
     * collapsed into a single point.
     */
    public static void destroyBonus(int offset, int vertexRestoreCount) {
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i++) {
            __solidVertFaces[__i] = __vertFaces[__i] = 0;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Moves a range by whole steps of 256: each component gets its argument times 256 added, so
     * posX = 2 adds 512 to x. It adds to the current positions, so calls accumulate, and += wraps
     * on short overflow. The header's increment plus two inner ones step three entries per vertex.
     */
    public static void displace(int offset, int vertexRestoreCount, short posX, short posY, short posZ) {
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i++) {
            __vertFaces[__i++] += posX * 256;
            __vertFaces[__i++] += posY * 256;
            __vertFaces[__i] += posZ * 256;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Same stepping as displace, but the arguments are added as they are, in vertex units.
     */
    public static void displaceShort(int offset, int vertexRestoreCount, short posX, short posY, short posZ) {
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i++) {
            __vertFaces[__i++] += posX;
            __vertFaces[__i++] += posY;
            __vertFaces[__i] += posZ;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Moves a range of the base positions only. The upload sends __vertFaces, which this does not
     * touch, so the move shows once a method that rebuilds __vertFaces from the base runs. Any
     * exception is dropped without notice.
     */
    public static void displaceSolidShort(int offset, int vertexRestoreCount, int posX, int posY, int posZ) {
        try {
            for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i++) {
                __solidVertFaces[__i++] += posX;
                __solidVertFaces[__i++] += posY;
                __solidVertFaces[__i] += posZ;
            }
            _vaVert.set(0, vertexCount, __vertFaces);
        } catch (Exception e) {
        }
    }

    /**
     * Places a range at its base position plus the given amounts, overwriting the current values,
     * so two calls with the same arguments give the same result. Each vertex is read forward and
     * written back from z to x, leaving the index at the vertex start for the header's += 3. The
     * cast to short wraps: a sum of 32768 comes out as -32768.
     */
    public static void displaceShortAbsolute(int offset, int vertexRestoreCount, short posX, short posY, short posZ) {
        float fx, fy, fz;
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            fx = __solidVertFaces[__i++] + posX;
            fy = __solidVertFaces[__i++] + posY;
            fz = __solidVertFaces[__i] + posZ;

            __vertFaces[__i--] = (short) fz;
            __vertFaces[__i--] = (short) fy;
            __vertFaces[__i] = (short) fx;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Scales a range from its base positions about the pivot geomOffset times 256 on each axis, so
     * results do not pile up. Example: base x 600, geomOffsetX 2 (pivot 512), posX 1.5 gives (600
     * - 512) * 1.5 + 512 = 644.
     */
    public static void scale(int offset, int vertexRestoreCount, float posX, float posY, float posZ, int geomOffsetX, int geomOffsetY, int geomOffsetZ) {
        float ax, ay, az, scaleX, scaleY, scaleZ;
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            ax = __solidVertFaces[__i++];
            ay = __solidVertFaces[__i++];
            az = __solidVertFaces[__i];

            scaleX = (ax - geomOffsetX * 256);
            scaleY = (ay - geomOffsetY * 256);
            scaleZ = (az - geomOffsetZ * 256);
            scaleX *= posX;
            scaleY *= posY;
            scaleZ *= posZ;
            scaleX += geomOffsetX * 256;
            scaleY += geomOffsetY * 256;
            scaleZ += geomOffsetZ * 256;

            __vertFaces[__i--] = (short) scaleZ;
            __vertFaces[__i--] = (short) scaleY;
            __vertFaces[__i] = (short) scaleX;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Halves each vertex's distance to the pivot geomOffset times 256, starting from the current
     * positions, so each call halves it again: x 600 with pivot 512 becomes 556, then 534.
     */
    public static void scaleBonus(int offset, int vertexRestoreCount, int geomOffsetX, int geomOffsetY, int geomOffsetZ) {
        float ax, ay, az, scaleX, scaleY, scaleZ;
        float size = 0.5f;
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            ax = __vertFaces[__i++];
            ay = __vertFaces[__i++];
            az = __vertFaces[__i];

            scaleX = (ax - geomOffsetX * 256);
            scaleY = (ay - geomOffsetY * 256);
            scaleZ = (az - geomOffsetZ * 256);
            scaleX *= size;
            scaleY *= size;
            scaleZ *= size;
            scaleX += geomOffsetX * 256;
            scaleY += geomOffsetY * 256;
            scaleZ += geomOffsetZ * 256;

            __vertFaces[__i--] = (short) scaleZ;
            __vertFaces[__i--] = (short) scaleY;
            __vertFaces[__i] = (short) scaleX;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Writes a range taken from Scene geometry vI and scaled per axis: source vertex j, counted
     * from 0, goes to mesh vertex offset + j. _j walks the source from 0 and __i the mesh from
     * offset * 3; the extra steps in the body advance both by three per vertex. The range must not
     * run past the source geometry's vertices.
     */
    public static void scale(int offset, int vertexRestoreCount, float posX, float posY, float posZ, int vI) {
        float ax, ay, az, scaleX, scaleY, scaleZ;
        for (int __i = offset * 3, _j = 0; __i < offset * 3 + vertexRestoreCount * 3; __i++, _j++) {
            ax = 0;
            ay = 0;
            az = 0;
            scaleX = 0;
            scaleY = 0;
            scaleZ = 0;

            // Values come straight from the Scene geometry and are multiplied without a pivot, so
            // scaling is about the origin of that geometry.
            ax = Scene.bgeometry[vI].__vertFaces[_j++];
            ay = Scene.bgeometry[vI].__vertFaces[_j++];
            az = Scene.bgeometry[vI].__vertFaces[_j];
            // Moves __i to the z slot so the writes can run back from z to x, in step with _j.
            __i += 2;

            scaleX = ax;
            scaleY = ay;
            scaleZ = az;
            scaleX *= posX;
            scaleY *= posY;
            scaleZ *= posZ;

            __vertFaces[__i--] = (short) scaleZ;
            __vertFaces[__i--] = (short) scaleY;
            __vertFaces[__i] = (short) scaleX;
            // Back to the z slot; the header's increment then reaches the next vertex.
            __i += 2;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Same computation as the Scene-based scale overload: the range is rewritten from geometry vI
     * scaled about its origin.
     */
    public static void scaleBall(int offset, int vertexRestoreCount, float posX, float posY, float posZ, int vI) {
        float ax, ay, az, scaleX, scaleY, scaleZ;
        for (int __i = offset * 3, _j = 0; __i < offset * 3 + vertexRestoreCount * 3; __i++, _j++) {
            ax = 0;
            ay = 0;
            az = 0;
            scaleX = 0;
            scaleY = 0;
            scaleZ = 0;

            ax = Scene.bgeometry[vI].__vertFaces[_j++];
            ay = Scene.bgeometry[vI].__vertFaces[_j++];
            az = Scene.bgeometry[vI].__vertFaces[_j];
            __i += 2;
            scaleX = ax;
            scaleY = ay;
            scaleZ = az;
            scaleX *= posX;
            scaleY *= posY;
            scaleZ *= posZ;

            __vertFaces[__i--] = (short) scaleZ;
            __vertFaces[__i--] = (short) scaleY;
            __vertFaces[__i] = (short) scaleX;
            __i += 2;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Computes a shift along the axis the ball rests on and stores it in Level, then, only in the
     * prejump and postfall states, moves the range by it.
     */
    public static void settleDown(int offset, int vertexRestoreCount, int geomOffsetX, int geomOffsetY, int geomOffsetZ, float iTimeState) {
        float ax, ay, az, scaleX = 0.0f, scaleY = 0.0f, scaleZ = 0.0f;

        // The shift shrinks as iTimeState times ballScale grows: with iTimeState 0.5 and ballScale
        // 1, k1 = 128 - 64 = 64; at a product of 1 it is 0.
        float k1 = 128.0f - 128.0f * iTimeState * Level.ballScale;

        // The absolute value of Logic._posBall[4] picks the axis (1 x, 2 y, 3 z); positive codes
        // shift by -k1, negative ones by +k1. Any other value leaves all three shifts at 0.
        switch (Logic._posBall[4]) {
            case 1:
                scaleX = -k1;
                scaleY = 0.0f;
                scaleZ = 0.0f;
                break;
            case -1:
                scaleX = k1;
                scaleY = 0.0f;
                scaleZ = 0.0f;
                break;
            case 2:
                scaleX = 0.0f;
                scaleY = -k1;
                scaleZ = 0.0f;
                break;
            case -2:
                scaleX = 0.0f;
                scaleY = +k1;
                scaleZ = 0.0f;
                break;
            case 3:
                scaleX = 0.0f;
                scaleY = 0.0f;
                scaleZ = -k1;
                break;
            case -3:
                scaleX = 0.0f;
                scaleY = 0.0f;
                scaleZ = +k1;
                break;
        }

        // Stored even outside the states below; updateBallRotation adds these to its pivot.
        Level.ballSettlingIncrementX = scaleX;
        Level.ballSettlingIncrementY = scaleY;
        Level.ballSettlingIncrementZ = scaleZ;

        // Only these two states move the vertices and re-upload; otherwise the call just updates
        // the stored increments.
        if (Logic._iStateID == Logic.STATE_PREJUMP || Logic._iStateID == Logic.STATE_POSTFALL) {
            for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
                ax = __vertFaces[__i++];
                ay = __vertFaces[__i++];
                az = __vertFaces[__i];

                // Subtracting and re-adding geomOffset * 256 cancels, so each vertex moves by the
                // increment on top of its current position, and repeated calls add up.
                scaleX = (ax - geomOffsetX * 256);
                scaleY = (ay - geomOffsetY * 256);
                scaleZ = (az - geomOffsetZ * 256);

                scaleX += (geomOffsetX * 256 + Level.ballSettlingIncrementX);
                scaleY += (geomOffsetY * 256 + Level.ballSettlingIncrementY);
                scaleZ += (geomOffsetZ * 256 + Level.ballSettlingIncrementZ);

                __vertFaces[__i--] = (short) scaleZ;
                __vertFaces[__i--] = (short) scaleY;
                __vertFaces[__i] = (short) scaleX;
            }
            _vaVert.set(0, vertexCount, __vertFaces);
        }
    }

    /**
     * Applies the settling shift to the ball range held in Level, with k1 = 128 - 128 * ballScale
     * (ballScale 0.75 gives 32) and the same axis choice as settleDown, storing the increments in
     * Level for updateBallRotation. It adds to the current positions, so each call moves the ball
     * again.
     */
    public static void enlivenBall() {
        float fx, fy, fz, scaleX = 0.0f, scaleY = 0.0f, scaleZ = 0.0f;

        int geomOffsetX = Logic._posBall[0];
        int geomOffsetY = Logic._posBall[1];
        int geomOffsetZ = Logic._posBall[2];

        int offset = Level.ballBufferStart;
        int vertexRestoreCount = Level.ballBufferLength;


        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            scaleX = 0.0f;
            scaleY = 0.0f;
            scaleZ = 0.0f;
            // Recomputed for every vertex, but nothing it depends on changes inside the loop, so
            // each vertex gets the same shift.
            float k1 = 128.0f - 128.0f * Level.ballScale;
            switch (Logic._posBall[4]) {
                case 1:
                    scaleX = -k1;
                    scaleY = 0.0f;
                    scaleZ = 0.0f;
                    break;
                case -1:
                    scaleX = k1;
                    scaleY = 0.0f;
                    scaleZ = 0.0f;
                    break;
                case 2:
                    scaleX = 0.0f;
                    scaleY = -k1;
                    scaleZ = 0.0f;
                    break;
                case -2:
                    scaleX = 0.0f;
                    scaleY = +k1;
                    scaleZ = 0.0f;
                    break;
                case 3:
                    scaleX = 0.0f;
                    scaleY = 0.0f;
                    scaleZ = -k1;
                    break;
                case -3:
                    scaleX = 0.0f;
                    scaleY = 0.0f;
                    scaleZ = +k1;
                    break;
            }

            Level.ballSettlingIncrementX = scaleX;
            Level.ballSettlingIncrementY = scaleY;
            Level.ballSettlingIncrementZ = scaleZ;

            fx = __vertFaces[__i++];
            fy = __vertFaces[__i++];
            fz = __vertFaces[__i];

            // The pivot terms cancel as in settleDown; only the increment is added.
            scaleX = fx - geomOffsetX * 256;
            scaleY = fy - geomOffsetY * 256;
            scaleZ = fz - geomOffsetZ * 256;

            scaleX += (geomOffsetX * 256 + Level.ballSettlingIncrementX);
            scaleY += (geomOffsetY * 256 + Level.ballSettlingIncrementY);
            scaleZ += (geomOffsetZ * 256 + Level.ballSettlingIncrementZ);

            __vertFaces[__i--] = (short) scaleZ;
            __vertFaces[__i--] = (short) scaleY;
            __vertFaces[__i] = (short) scaleX;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Multiplies the geometry's stored values in place, so a second call multiplies again: 100
     * scaled by 2 twice becomes 400. Each pass reads three entries, so the geometry's array length
     * is taken as a multiple of three.
     */
    public static void setGeometrySize(int geomWordNum, float posX, float posY, float posZ) {
        float ax, ay, az;
        // Changes the shared Scene geometry itself, scaling each coordinate about that geometry's
        // origin. The upload below sends this mesh's unchanged __vertFaces, not the scaled
        // geometry.
        for (int __i = 0; __i < Scene.bgeometry[geomWordNum].__vertFaces.length; __i += 3) {
            ax = Scene.bgeometry[geomWordNum].__vertFaces[__i++];
            ay = Scene.bgeometry[geomWordNum].__vertFaces[__i++];
            az = Scene.bgeometry[geomWordNum].__vertFaces[__i];

            ax *= posX;
            ay *= posY;
            az *= posZ;

            Scene.bgeometry[geomWordNum].__vertFaces[__i--] = (short) az;
            Scene.bgeometry[geomWordNum].__vertFaces[__i--] = (short) ay;
            Scene.bgeometry[geomWordNum].__vertFaces[__i] = (short) ax;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Makes the current positions the new base, so later absolute transforms start from them; both
     * arrays have the same length from initVertices.
     */
    public static void updateSolidVertFaces() {
        for (int i = 0; i < __solidVertFaces.length; i++) {
            __solidVertFaces[i] = __vertFaces[i];
        }
    }

    /**
     * Rotates a range about the pivot geomOffset * 256, starting from the current positions, so
     * rotations pile up. Angles are truncated to int and passed to Utils.cos and Utils.sin, whose
     * results are divided by 1000. X uses the angle as given, Y and Z its negation, and the steps
     * run X, then Y, then Z, each on the previous output; an axis with angle 0 is skipped.
     */
    public static void rotate(int offset, int vertexRestoreCount, float angleX, float angleY, float angleZ, int geomOffsetX, int geomOffsetY, int geomOffsetZ) {
        float x, y, z, xx, yy, zz;

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            xx = __vertFaces[__i++];
            yy = __vertFaces[__i++];
            zz = __vertFaces[__i];

            xx -= (geomOffsetX * 256);
            yy -= (geomOffsetY * 256);
            zz -= (geomOffsetZ * 256);

            x = xx;
            y = yy;
            z = zz;

            if (angleX != 0.0f) {
                y = yy * Utils.cos((int) (angleX)) / 1000 - zz * Utils.sin((int) (angleX)) / 1000;
                z = yy * Utils.sin((int) (angleX)) / 1000 + zz * Utils.cos((int) (angleX)) / 1000;
            }

            // Carries the X result forward so the Y step rotates the already rotated point.
            xx = x;
            yy = y;
            zz = z;

            if (angleY != 0.0f) {
                x = xx * Utils.cos((int) (-angleY)) / 1000 + zz * Utils.sin((int) (-angleY)) / 1000;
                z = -xx * Utils.sin((int) (-angleY)) / 1000 + zz * Utils.cos((int) (-angleY)) / 1000;
            }

            xx = x;
            yy = y;
            zz = z;

            if (angleZ != 0.0f) {
                x = xx * Utils.cos((int) (-angleZ)) / 1000 - yy * Utils.sin((int) (-angleZ)) / 1000;
                y = xx * Utils.sin((int) (-angleZ)) / 1000 + yy * Utils.cos((int) (-angleZ)) / 1000;
            }

            // Back from pivot space to mesh positions; the cast to short drops the fraction.
            x = x + geomOffsetX * 256;
            y = y + geomOffsetY * 256;
            z = z + geomOffsetZ * 256;

            __vertFaces[__i--] = (short) z;
            __vertFaces[__i--] = (short) y;
            __vertFaces[__i] = (short) x;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Same rotation as rotate, but from the base positions, so the result depends only on the
     * given angles and not on earlier calls.
     */
    public static void rotateSolid(int offset, int vertexRestoreCount, float angleX, float angleY, float angleZ, int geomOffsetX, int geomOffsetY, int geomOffsetZ) {
        float x, y, z, xx, yy, zz;

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            xx = __solidVertFaces[__i++];
            yy = __solidVertFaces[__i++];
            zz = __solidVertFaces[__i];

            xx -= (geomOffsetX * 256);
            yy -= (geomOffsetY * 256);
            zz -= (geomOffsetZ * 256);

            x = xx;
            y = yy;
            z = zz;

            if (angleX != 0.0f) {
                y = yy * Utils.cos((int) angleX) / 1000 - zz * Utils.sin((int) angleX) / 1000;
                z = yy * Utils.sin((int) angleX) / 1000 + zz * Utils.cos((int) angleX) / 1000;
            }

            xx = x;
            yy = y;
            zz = z;

            if (angleY != 0.0f) {
                x = xx * Utils.cos((int) -angleY) / 1000 + zz * Utils.sin((int) -angleY) / 1000;
                z = -xx * Utils.sin((int) -angleY) / 1000 + zz * Utils.cos((int) -angleY) / 1000;
            }

            xx = x;
            yy = y;
            zz = z;

            if (angleZ != 0.0f) {
                x = xx * Utils.cos((int) -angleZ) / 1000 - yy * Utils.sin((int) -angleZ) / 1000;
                y = xx * Utils.sin((int) -angleZ) / 1000 + yy * Utils.cos((int) -angleZ) / 1000;
            }

            x = x + geomOffsetX * 256;
            y = y + geomOffsetY * 256;
            z = z + geomOffsetZ * 256;

            __vertFaces[__i--] = (short) z;
            __vertFaces[__i--] = (short) y;
            __vertFaces[__i] = (short) x;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Same computation as rotateSolid: reads the base positions and writes the rotated range into
     * __vertFaces.
     */
    public static void rotateInitial(int offset, int vertexRestoreCount, float angleX, float angleY, float angleZ, int geomOffsetX, int geomOffsetY, int geomOffsetZ) {
        float x, y, z, xx, yy, zz;

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            xx = __solidVertFaces[__i++];
            yy = __solidVertFaces[__i++];
            zz = __solidVertFaces[__i];

            xx -= (geomOffsetX * 256);
            yy -= (geomOffsetY * 256);
            zz -= (geomOffsetZ * 256);

            x = xx;
            y = yy;
            z = zz;

            if (angleX != 0.0f) {
                y = yy * Utils.cos((int) angleX) / 1000 - zz * Utils.sin((int) angleX) / 1000;
                z = yy * Utils.sin((int) angleX) / 1000 + zz * Utils.cos((int) angleX) / 1000;
            }

            xx = x;
            yy = y;
            zz = z;

            if (angleY != 0.0f) {
                x = xx * Utils.cos((int) -angleY) / 1000 + zz * Utils.sin((int) -angleY) / 1000;
                z = -xx * Utils.sin((int) -angleY) / 1000 + zz * Utils.cos((int) -angleY) / 1000;
            }

            xx = x;
            yy = y;
            zz = z;

            if (angleZ != 0.0f) {
                x = xx * Utils.cos((int) -angleZ) / 1000 - yy * Utils.sin((int) -angleZ) / 1000;
                y = xx * Utils.sin((int) -angleZ) / 1000 + yy * Utils.cos((int) -angleZ) / 1000;
            }

            x = x + geomOffsetX * 256;
            y = y + geomOffsetY * 256;
            z = z + geomOffsetZ * 256;

            __vertFaces[__i--] = (short) z;
            __vertFaces[__i--] = (short) y;
            __vertFaces[__i] = (short) x;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Rebuilds the ball range from the base positions: moves the level start (Level.startPos times
     * 256) to the origin, scales all axes by curScale_pr, then places the ball at the absolute
     * offX, offY, offZ. Example: base x 1000, startPosX 3, scale 0.5, offX 2000 gives 116 + 2000 =
     * 2116. Exceptions print a stack trace; one thrown in the loop skips the upload.
     */
    public static void updateBallTransformations(float offX, float offY, float offZ, float curScale_pr) {
        try {

            int offset = Level.ballBufferStart;
            int vertexRestoreCount = Level.ballBufferLength;

            Level.ballAngleX = Utils.setValidAngle(Level.ballAngleX);
            Level.ballAngleY = Utils.setValidAngle(Level.ballAngleY);
            Level.ballAngleZ = Utils.setValidAngle(Level.ballAngleZ);


            float geomOffsetX = (float) (Level.startPosX) * 256;
            float geomOffsetY = (float) (Level.startPosY) * 256;
            float geomOffsetZ = (float) (Level.startPosZ) * 256;

            float fx, fy, fz;

            for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
                fx = __solidVertFaces[__i++];
                fy = __solidVertFaces[__i++];
                fz = __solidVertFaces[__i];

                fx = fx - geomOffsetX;
                fy = fy - geomOffsetY;
                fz = fz - geomOffsetZ;

                // Set inside the loop, so with an empty range the Level scales keep their previous
                // values.
                Level.ballScaleX = curScale_pr;
                Level.ballScaleY = curScale_pr;
                Level.ballScaleZ = curScale_pr;
                fx = fx * Level.ballScaleX;
                fy = fy * Level.ballScaleY;
                fz = fz * Level.ballScaleZ;

                // the start offset is not added back; offX/offY/offZ are absolute positions
                fx = fx + offX;
                fy = fy + offY;
                fz = fz + offZ;

                __vertFaces[__i--] = (short) fz;
                __vertFaces[__i--] = (short) fy;
                __vertFaces[__i] = (short) fx;
            }
            _vaVert.set(0, vertexCount, __vertFaces);
        } catch (Exception e) {
            System.out.println("Exception updating ball transformations");
            e.printStackTrace();
        }
    }

    /**
     * Same result as updateBallTransformations without the exception handling, so an error here
     * reaches the caller.
     */
    public static void updatePrejumpTransformations(float offX, float offY, float offZ, float curScale_pr) {
        int offset;
        int vertexRestoreCount;
        float geomOffsetX;
        float geomOffsetY;
        float geomOffsetZ;
        float fx = 0, fy = 0, fz = 0;

        offset = Level.ballBufferStart;
        vertexRestoreCount = Level.ballBufferLength;

        Level.ballAngleX = Utils.setValidAngle(Level.ballAngleX);
        Level.ballAngleY = Utils.setValidAngle(Level.ballAngleY);
        Level.ballAngleZ = Utils.setValidAngle(Level.ballAngleZ);

        geomOffsetX = (float) (Level.startPosX) * 256;
        geomOffsetY = (float) (Level.startPosY) * 256;
        geomOffsetZ = (float) (Level.startPosZ) * 256;

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            fx = __solidVertFaces[__i++];
            fy = __solidVertFaces[__i++];
            fz = __solidVertFaces[__i];

            fx = fx - geomOffsetX;
            fy = fy - geomOffsetY;
            fz = fz - geomOffsetZ;

            // Stores curScale_pr, then every vertex is multiplied by it.
            Level.ballScaleX = curScale_pr;
            Level.ballScaleY = curScale_pr;
            Level.ballScaleZ = curScale_pr;

            fx = fx * Level.ballScaleX;
            fy = fy * Level.ballScaleY;
            fz = fz * Level.ballScaleZ;

            fx = fx + offX;
            fy = fy + offY;
            fz = fz + offZ;

            __vertFaces[__i--] = (short) fz;
            __vertFaces[__i--] = (short) fy;
            __vertFaces[__i] = (short) fx;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Rebuilds the ball range from the base positions with a per-axis scale: the axis given by the
     * absolute value of Logic._posBall[4] gets Level.curScale, the other two Level.ballMinScale,
     * then the ball is placed at the absolute offX, offY, offZ. curScale_pr is not applied to the
     * vertices.
     */
    public static void updateStaticBallTransformations(float offX, float offY, float offZ, float curScale_pr) {
        int offset;
        int vertexRestoreCount;
        float geomOffsetX;
        float geomOffsetY;
        float geomOffsetZ;
        float fx = 0, fy = 0, fz = 0;

        offset = Level.ballBufferStart;
        vertexRestoreCount = Level.ballBufferLength;

        Level.ballAngleX = Utils.setValidAngle(Level.ballAngleX);
        Level.ballAngleY = Utils.setValidAngle(Level.ballAngleY);
        Level.ballAngleZ = Utils.setValidAngle(Level.ballAngleZ);

        geomOffsetX = (float) (Level.startPosX) * 256;
        geomOffsetY = (float) (Level.startPosY) * 256;
        geomOffsetZ = (float) (Level.startPosZ) * 256;

        // stretch the ball along the axis it is resting on
        switch (Utils.abs(Logic._posBall[4])) {
            case 1:
                Level.ballScaleX = Level.curScale;
                Level.ballScaleY = Level.ballMinScale;
                Level.ballScaleZ = Level.ballMinScale;
                break;
            case 2:
                Level.ballScaleX = Level.ballMinScale;
                Level.ballScaleY = Level.curScale;
                Level.ballScaleZ = Level.ballMinScale;
                break;
            case 3:
                Level.ballScaleX = Level.ballMinScale;
                Level.ballScaleY = Level.ballMinScale;
                Level.ballScaleZ = Level.curScale;
                break;
        }
        // With an axis code outside 1 to 3 the switch sets nothing, and the vertices use whatever
        // scales Level last held.
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            fx = __solidVertFaces[__i++];
            fy = __solidVertFaces[__i++];
            fz = __solidVertFaces[__i];

            fx = fx - geomOffsetX;
            fy = fy - geomOffsetY;
            fz = fz - geomOffsetZ;

            fx = fx * Level.ballScaleX;
            fy = fy * Level.ballScaleY;
            fz = fz * Level.ballScaleZ;

            fx = fx + offX;
            fy = fy + offY;
            fz = fz + offZ;

            __vertFaces[__i--] = (short) fz;
            __vertFaces[__i--] = (short) fy;
            __vertFaces[__i] = (short) fx;
        }
        // Every vertex has the stretch set above; only then is ballScaleZ left at curScale_pr.
        Level.ballScaleZ = curScale_pr;
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Rotates the ball range in place about its cell position (Logic._posBall times 256) plus the
     * settling increments, using Level's ball angles in degrees through Math.cos and Math.sin. It
     * reads the current positions, so each call rotates the ball further; an axis with angle 0 is
     * skipped.
     */
    public static void updateBallRotation() {
        float fx, fy, fz;

        int offset = Level.ballBufferStart;
        int vertexRestoreCount = Level.ballBufferLength;

        Level.ballAngleX = Utils.setValidAngle(Level.ballAngleX);
        Level.ballAngleY = Utils.setValidAngle(Level.ballAngleY);
        Level.ballAngleZ = Utils.setValidAngle(Level.ballAngleZ);

        float xBall = Level.ballAngleX;
        float yBall = Level.ballAngleY;
        float zBall = Level.ballAngleZ;

        // The pivot includes the stored settling shift, so it follows the displacement that
        // settleDown and enlivenBall applied.
        float geomOffsetX = (Logic._posBall[0] * 256) + Level.ballSettlingIncrementX;
        float geomOffsetY = (Logic._posBall[1] * 256) + Level.ballSettlingIncrementY;
        float geomOffsetZ = (Logic._posBall[2] * 256) + Level.ballSettlingIncrementZ;

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            fx = __vertFaces[__i++];
            fy = __vertFaces[__i++];
            fz = __vertFaces[__i];

            fx = fx - geomOffsetX;
            fy = fy - geomOffsetY;
            fz = fz - geomOffsetZ;

            float x = fx;
            float y = fy;
            float z = fz;

            if (Level.ballAngleX != 0f) {
                y = fy * (float) Math.cos(Math.toRadians(xBall)) - fz * (float) Math.sin(Math.toRadians(xBall));
                z = fy * (float) Math.sin(Math.toRadians(xBall)) + fz * (float) Math.cos(Math.toRadians(xBall));
            }

            if (yBall != 0f) {
                x = fx * (float) Math.cos(Math.toRadians(yBall)) + fz * (float) Math.sin(Math.toRadians(yBall));
                z = -fx * (float) Math.sin(Math.toRadians(yBall)) + fz * (float) Math.cos(Math.toRadians(yBall));
            }

            if (zBall != 0f) {
                x = fx * (float) Math.cos(Math.toRadians(zBall)) - fy * (float) Math.sin(Math.toRadians(zBall));
                y = fx * (float) Math.sin(Math.toRadians(zBall)) + fy * (float) Math.cos(Math.toRadians(zBall));
            }

            fx = x;
            fy = y;
            fz = z;

            fx = fx + geomOffsetX;
            fy = fy + geomOffsetY;
            fz = fz + geomOffsetZ;

            __vertFaces[__i--] = (short) fz;
            __vertFaces[__i--] = (short) fy;
            __vertFaces[__i] = (short) fx;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Same rotation as updateBallRotation, but about the previous cell Logic._posBallOld times 256
     * plus the given offsets.
     */
    public static void updateMovingBallRotation(float OffsetX, float OffsetY, float OffsetZ) {
        float fx, fy, fz;

        int offset = Level.ballBufferStart;
        int vertexRestoreCount = Level.ballBufferLength;

        Level.ballAngleX = Utils.setValidAngle(Level.ballAngleX);
        Level.ballAngleY = Utils.setValidAngle(Level.ballAngleY);
        Level.ballAngleZ = Utils.setValidAngle(Level.ballAngleZ);

        float xBall = Level.ballAngleX;
        float yBall = Level.ballAngleY;
        float zBall = Level.ballAngleZ;

        float geomOffsetX = OffsetX + (Logic._posBallOld[0] * 256);
        float geomOffsetY = OffsetY + (Logic._posBallOld[1] * 256);
        float geomOffsetZ = OffsetZ + (Logic._posBallOld[2] * 256);

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            fx = __vertFaces[__i++];
            fy = __vertFaces[__i++];
            fz = __vertFaces[__i];

            fx = fx - geomOffsetX;
            fy = fy - geomOffsetY;
            fz = fz - geomOffsetZ;

            float x = fx;
            float y = fy;
            float z = fz;

            if (Level.ballAngleX != 0f) {
                y = fy * (float) Math.cos(Math.toRadians(xBall)) - fz * (float) Math.sin(Math.toRadians(xBall));
                z = fy * (float) Math.sin(Math.toRadians(xBall)) + fz * (float) Math.cos(Math.toRadians(xBall));
            }

            if (yBall != 0f) {
                x = fx * (float) Math.cos(Math.toRadians(yBall)) + fz * (float) Math.sin(Math.toRadians(yBall));
                z = -fx * (float) Math.sin(Math.toRadians(yBall)) + fz * (float) Math.cos(Math.toRadians(yBall));
            }

            if (zBall != 0f) {
                x = fx * (float) Math.cos(Math.toRadians(zBall)) - fy * (float) Math.sin(Math.toRadians(zBall));
                y = fx * (float) Math.sin(Math.toRadians(zBall)) + fy * (float) Math.cos(Math.toRadians(zBall));
            }

            fx = x;
            fy = y;
            fz = z;

            fx = fx + geomOffsetX;
            fy = fy + geomOffsetY;
            fz = fz + geomOffsetZ;

            __vertFaces[__i--] = (short) fz;
            __vertFaces[__i--] = (short) fy;
            __vertFaces[__i] = (short) fx;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Rotates a range in place about the pivot as given, in vertex units and not times 256, with
     * angles in degrees through Math.cos and Math.sin, each used with its own sign. It reads the
     * current positions, so results pile up over calls.
     */
    public static void rotateMoving(int offset, int vertexRestoreCount, float angleX, float angleY, float angleZ, int geomOffsetX, int geomOffsetY, int geomOffsetZ) {
        float x, y, z, xx, yy, zz;

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            xx = __vertFaces[__i++];
            yy = __vertFaces[__i++];
            zz = __vertFaces[__i];

            xx -= geomOffsetX;
            yy -= geomOffsetY;
            zz -= geomOffsetZ;

            x = xx;
            y = yy;
            z = zz;

            if (angleX != 0.0f) {
                y = yy * (float) Math.cos(Math.toRadians(angleX)) - zz * (float) Math.sin(Math.toRadians(angleX));
                z = yy * (float) Math.sin(Math.toRadians(angleX)) + zz * (float) Math.cos(Math.toRadians(angleX));
            }

            if (angleY != 0.0f) {
                x = xx * (float) Math.cos(Math.toRadians(angleY)) + zz * (float) Math.sin(Math.toRadians(angleY));
                z = -xx * (float) Math.sin(Math.toRadians(angleY)) + zz * (float) Math.cos(Math.toRadians(angleY));
            }

            if (angleZ != 0.0f) {
                x = xx * (float) Math.cos(Math.toRadians(angleZ)) - yy * (float) Math.sin(Math.toRadians(angleZ));
                y = xx * (float) Math.sin(Math.toRadians(angleZ)) + yy * (float) Math.cos(Math.toRadians(angleZ));
            }

            x = x + geomOffsetX;
            y = y + geomOffsetY;
            z = z + geomOffsetZ;

            __vertFaces[__i--] = (short) z;
            __vertFaces[__i--] = (short) y;
            __vertFaces[__i] = (short) x;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Moves a range by the given amounts times 256, added to the current positions; same
     * arithmetic as displace.
     */
    public static void placeInLevel(int offset, int vertexRestoreCount, short posX, short posY, short posZ) {
        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i++) {
            __vertFaces[__i++] += posX * 256;
            __vertFaces[__i++] += posY * 256;
            __vertFaces[__i] += posZ * 256;
        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }

    /**
     * Builds the mesh with every vertex stored twice: the arrays get room for 2 * vertexCount
     * vertices, both halves receive the same data, and the strips repeat with the second set
     * pointing into the second half. Later uploads with set(0, vertexCount, ...) refresh only the
     * first half, so the second copy keeps the data from this call. stripElementsCount and
     * stripCount must match the filled strip arrays.
     */
    public void buildBinaryMesh(float offX, float offY, float offZ) {
        transform.setIdentity();
        _vaVert = new VertexArray(vertexCount * 2, 3, 2);
        _vaNorm = new VertexArray(vertexCount * 2, 3, 1);
        _vaTex = new VertexArray(vertexCount * 2, 2, 2);

        _vaVert.set(0, vertexCount, __vertFaces);
        _vaNorm.set(0, vertexCount, __normFaces);
        _vaTex.set(0, vertexCount, __texFaces);

        _vaVert.set(vertexCount, vertexCount, __vertFaces);
        _vaNorm.set(vertexCount, vertexCount, __normFaces);
        _vaTex.set(vertexCount, vertexCount, __texFaces);

        _vb = new VertexBuffer();

        _vb.setPositions(_vaVert, 1.0f, offset);
        _vb.setNormals(_vaNorm);
        _vb.setTexCoords(0, _vaTex, 0.00390625f, null);

        // Twice the index and strip counts, one set for each copy.
        int[] stripIndexes_pr = new int[stripElementsCount * 2];
        int[] stripLenght_pr = new int[stripCount * 2];
        for (int i = 0; i < stripElementsCount; i++) {
            stripIndexes_pr[i] = stripIndexes[i];
        }
        // Second-half indices are the first-half indices plus vertexCount, where the second copy
        // of the vertices starts. With vertexCount = 40, index 7 becomes 47.
        for (int i = stripElementsCount; i < stripElementsCount * 2; i++) {
            stripIndexes_pr[i] = stripIndexes[i - stripElementsCount] + vertexCount;
        }

        for (int i = 0; i < stripCount; i++) {
            stripLenght_pr[i] = stripLength[i];
        }
        // Strip lengths repeat unchanged, since each copied strip has as many indices as its
        // original.
        for (int i = stripCount; i < stripCount * 2; i++) {
            stripLenght_pr[i] = stripLength[i - stripCount];
        }

        _ib = new TriangleStripArray(stripIndexes_pr, stripLenght_pr);

        complete = true;
    }

    /**
     * Places the ball range at its base positions shifted by the distance from the start cell to
     * the ball's cell, times 256 per axis; with posBall x 4 and start cell x 2, x moves by 512.
     * Some levels add a fixed z shift.
     */
    public static void setBallToPosFromStart() {
        float fx, fy;
        float fz;
        float fox, foy, foz;

        // Level 5 adds 256 to z, levels 13, 16 and 17 add -512, and other levels add nothing.
        int specialEnvOffset = 0;
        if (Level.currentLevel == 5) {
            specialEnvOffset = 1 * 256;
        }
        if (Level.currentLevel == 13) {
            specialEnvOffset = -2 * 256;
        }
        if (Level.currentLevel == 16 || Level.currentLevel == 17) {
            specialEnvOffset = -2 * 256;
        }

        int offset = Level.ballBufferStart;
        int vertexRestoreCount = Level.ballBufferLength;

        for (int __i = offset * 3; __i < offset * 3 + vertexRestoreCount * 3; __i += 3) {
            fx = __solidVertFaces[__i++];
            fy = __solidVertFaces[__i++];
            fz = __solidVertFaces[__i];

            fox = fx + (Logic._posBall[0] - Logic._start_cell[0]) * 256;
            foy = fy + (Logic._posBall[1] - Logic._start_cell[1]) * 256;
            // Only z gets the level shift.
            foz = fz + ((Logic._posBall[2] - Logic._start_cell[2]) * 256 + specialEnvOffset);

            fx = fox;
            fy = foy;
            fz = foz;

            __vertFaces[__i--] = (short) fz;
            __vertFaces[__i--] = (short) fy;
            __vertFaces[__i] = (short) fx;

        }
        _vaVert.set(0, vertexCount, __vertFaces);
    }
}
