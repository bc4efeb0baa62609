import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Builds a mesh from axis-aligned unit-cube faces: prepareFaces sizes the buffers, addFace or
 * addCube fills them, and complete wraps them in M3G vertex and index buffers.
 */
public class qMesh {
    // key faces for cube in cube data set
    public final static int FACE_BOTTOM_XZ = 0;
    public final static int FACE_TOP_XZ = 12;
    public final static int FACE_LEFT_YZ = 24;
    public final static int FACE_RIGHT_YZ = 36;
    public final static int FACE_BACK_XY = 48;
    public final static int FACE_FRONT_XY = 60;
    
    static final int FX = 1;
    static final int FY = 1;
    static final int FZ = 1;
    // four vertices (x,y,z) per face, strip order
    static final short[] __vertFaces = {
        0,0,FZ,0,0,0,FX,0,FZ,FX,0,0, //bottom
        0,FY,0,0,FY,FZ,FX,FY,0,FX,FY,FZ, //top
        0,0,0,0,0,FZ,0,FY,0,0,FY,FZ, //left
        FX,0,FZ,FX,0,0,FX,FY,FZ,FX,FY,0, //right
        0,0,0,0,FY,0,FX,0,0,FX,FY,0, //back
        0,FY,FZ,0,0,FZ,FX,FY,FZ,FX,0,FZ //front
    };
    static final byte[] __normFaces = {
        0,-1,0,0,-1,0,0,-1,0,0,-1,0, //0
        0,1,0,0,1,0,0,1,0,0,1,0, //12
        -1,0,0,-1,0,0,-1,0,0,-1,0,0, //24
        1,0,0,1,0,0,1,0,0,1,0,0, //36
        0,0,-1,0,0,-1,0,0,-1,0,0,-1, //48
        0,0,1,0,0,1,0,0,1,0,0,1 //60
    };
    // texture coordinates, four bytes per tile
    public static byte[] _tiles = {
        0x7f,0x7f,0x7e,0x7e,0x7f,0x7f,0x7e,0x7e,0x7f,0x7f,0x7e,0x7e,
        0x00,(byte)0xbf,(byte)0xc0,(byte)0x80,0x40,(byte)0xc0,0x00,(byte)0x80,0x40,(byte)0xc0,0x00,(byte)0x80,
        0x7f,0x7f,0x7e,0x7e,0x7f,0x7f,0x7e,0x7e,0x7f,0x7f,0x7e,0x7e,(byte)0xbf,0x02,(byte)0xfe,0x41,
        0x7f,0x7f,0x7e,0x7e,(byte)0xbd,0x01, (byte)0x81,(byte)0xc1, (byte)0xc0,(byte)0xc0, (byte)0x80,(byte)0x80,
        0x7f,0x00, 0x41,(byte)0xc2, 0x00,0x00, (byte)0xc0,(byte)0xc0, 0x00,0x00, (byte)0xc0,(byte)0xc0,
        0x7f,0x7f,0x7e,0x7e, (byte)0xc0,0x3e,(byte)0x80,0x00
    };
    
    /**
     * Two triangles per face, since every face becomes a four-vertex strip.
     */
    public int _iPolyCount;
    
    private int _iVertIndex;
    private int _iTexIndex;
    private int _iStripIndex;
    public short[] _vert;
    public byte[] _norm;
    public byte[] _tex;
    public int[] _striplen;

    /**
     * Bounds start at opposite extremes so the first vertex sets both min and max. prepareFaces
     * does not reset them, so they cover every face added to this object.
     */
    public int _iXMin = Integer.MAX_VALUE, _iXMax = Integer.MIN_VALUE;
    public int _iYMin = Integer.MAX_VALUE, _iYMax = Integer.MIN_VALUE;
    public int _iZMin = Integer.MAX_VALUE, _iZMax = Integer.MIN_VALUE;
    /**
     * Multipliers applied to each unit coordinate in addFace, so a size of 3 stretches that axis
     * of later faces to three units.
     */
    public int _iFaceXSize = 1, _iFaceYSize = 1, _iFaceZSize = 1;
    public boolean _bVisible = true;
    
    public VertexArray _vaVert, _vaNorm, _vaTex;
    public VertexBuffer _vb;
    public IndexBuffer _ib;
    
    
    // shifts the shared face vertices and reloads them into Scene.qmesh
    public static void displace(short x, short y, short z) {
        // Changes the static table itself, so later addFace calls on any mesh also see the shifted
        // coordinates. It needs Scene.qmesh._vaVert to exist (complete creates it) and to hold at
        // least 24 vertices.
        for (int i = 0; i < __vertFaces.length;) {
            __vertFaces[i++]+=x;
            __vertFaces[i++]+=y;
            __vertFaces[i++]+=z;
        }
        // Only Scene.qmesh is reloaded; any mesh already built with addFace keeps its copied
        // coordinates.
        Scene.qmesh._vaVert.set(0,__vertFaces.length/3, __vertFaces);
    }
    
    /**
     * Must run before addFace. Per face it reserves 12 position shorts, 12 normal bytes, 8 texture
     * bytes and one strip, and it rewinds the write indices.
     */
    public void prepareFaces(int iFacesCount) {
        _iPolyCount = iFacesCount * 2;
        int vCount = iFacesCount * 12;
        int texCount = iFacesCount * 8;
        
        _vert = new short[vCount];
        _norm = new byte[vCount];
        _tex = new byte[texCount];
        _striplen = new int[iFacesCount];
        _iVertIndex = _iTexIndex = _iStripIndex = 0;
    }
    //?unite with prepareFaces
    public void prepareFacesExtended(int iFacesCount) {
        // Sizes the buffers the same way prepareFaces does.
        _iPolyCount = iFacesCount * 2;
        
        int vCount = iFacesCount * 12;
        int texCount = iFacesCount * 8;
        
        _vert = new short[vCount];
        _norm = new byte[vCount];
        _tex = new byte[texCount];
        _striplen = new int[iFacesCount];
        _iVertIndex = _iTexIndex = _iStripIndex = 0;
    }
    public void setFaceSizes(int iFx, int iFy, int iFz) {
        _iFaceXSize = iFx;
        _iFaceYSize = iFy;
        _iFaceZSize = iFz;
    }
    
    //! this is where cube is shaped/resized according to set sides
    public void addFace(int iFace, int iTile, int x, int y, int z) {
        short[] vert = _vert;
        short[] allFaces = __vertFaces;
        int iVert = _iVertIndex;
        int iVertSrc = iFace;
        int vx,vy,vz;

        // Example: FACE_TOP_XZ with x=2 and all sizes 1 turns the first source vertex (0,1,0) into
        // (2,y+1,z). Each stored value goes through a byte cast, so it is kept in the range
        // -128..127.
        for (int ii = 0; ii < 4; ii++) {

            vert[iVert++] = (byte)(vx = x + ((allFaces[iVertSrc++]) * _iFaceXSize));
            vert[iVert++] = (byte)(vy = y + ((allFaces[iVertSrc++]) * _iFaceYSize));
            vert[iVert++] = (byte)(vz = z + ((allFaces[iVertSrc++]) * _iFaceZSize));
            
            if (_iXMin > vx) _iXMin = vx;
            if (_iXMax < vx) _iXMax = vx;
            if (_iYMin > vy) _iYMin = vy;
            if (_iYMax < vy) _iYMax = vy;
            if (_iZMin > vz) _iZMin = vz;
            if (_iZMax < vz) _iZMax = vz;
        }
        // Normals come unscaled from the matching offset, because resizing a face does not change
        // its direction.
        System.arraycopy(__normFaces, iFace, _norm, _iVertIndex, 12);

        // For tile bytes t0..t3, the four strip vertices get (t0,t1), (t0,t3), (t2,t1) and (t2,t3)
        // as (u,v).
        int ti = iTile<<2;
        _tex[_iTexIndex] = _tex[_iTexIndex+2] = _tiles[ti++];
        _tex[_iTexIndex+1] = _tex[_iTexIndex+5] = _tiles[ti++];
        _tex[_iTexIndex+4] = _tex[_iTexIndex+6] = _tiles[ti++];
        _tex[_iTexIndex+3] = _tex[_iTexIndex+7] = _tiles[ti];
        _striplen[_iStripIndex] = 4;
        _iVertIndex += 12;
        _iTexIndex += 8;
        _iStripIndex++;
    }
    /**
     * Adds six faces (72 position shorts) at the same origin, all with one tile.
     */
    public void addCube(int iTile, int x, int y, int z) {
        addFace(FACE_BOTTOM_XZ,iTile,x,y,z);
        addFace(FACE_TOP_XZ,iTile,x,y,z);
        addFace(FACE_LEFT_YZ,iTile,x,y,z);
        addFace(FACE_RIGHT_YZ,iTile,x,y,z);
        addFace(FACE_BACK_XY,iTile,x,y,z);
        addFace(FACE_FRONT_XY,iTile,x,y,z);
    }
    /**
     * Shrinks every array to the part actually written when fewer faces were added than prepared.
     * Only the vertex length is checked, because all four arrays fill in step.
     */
    public void truncate() {
        if (_iVertIndex != _vert.length) {
            short[] temp = _vert;
            _vert = new short[_iVertIndex];
            System.arraycopy(temp, 0, _vert, 0, _iVertIndex);
            byte[] temp2 = _norm;
            _norm = new byte[_iVertIndex];
            System.arraycopy(temp2, 0, _norm, 0, _iVertIndex);
            byte[] temp3 = _tex;
            _tex = new byte[_iTexIndex];
            System.arraycopy(temp3, 0, _tex, 0, _iTexIndex);
            int[] temp4 = _striplen;
            _striplen = new int[_iStripIndex];
            System.arraycopy(temp4, 0, _striplen, 0, _iStripIndex);
        }
    }
    /**
     * Component sizes are 2 bytes for the short positions and 1 byte for the normals and texture
     * coordinates.
     */
    public void complete(boolean bCenter) {
        truncate();
        _vaVert = new VertexArray(_vert.length / 3, 3, 2);
        _vaVert.set(0, _vert.length / 3, _vert);
        _vaNorm = new VertexArray(_norm.length / 3, 3, 1);
        _vaNorm.set(0, _norm.length / 3, _norm);
        _vaTex = new VertexArray(_tex.length / 2, 2, 1);
        _vaTex.set(0, _tex.length / 2, _tex);
        // Centering bias example: X from 0 to 4 gives -0 - 2 = -2, which moves the mesh to -2..2.
        float[] bias = (bCenter ? new float[]{-_iXMin - (_iXMax-_iXMin) / 2.0f, -_iYMin - (_iYMax-_iYMin) / 2.0f, -_iZMin - (_iZMax-_iZMin) / 2.0f} : null);
        _vb = new VertexBuffer();
        _vb.setPositions(_vaVert, 1.0f, bias);
        _vb.setNormals(_vaNorm);
        // A texture coordinate is byte/256 + 0.5, so a signed byte of -128 maps to 0.0 and 0 maps
        // to 0.5.
        _vb.setTexCoords(0, _vaTex, 1.0f / 256.0f,new float[]{0.5f,0.5f});
        // Strips use implicit indices starting at 0, each taking the next _striplen entry's count
        // of consecutive vertices.
        _ib = new TriangleStripArray(0, _striplen);
    }
}
