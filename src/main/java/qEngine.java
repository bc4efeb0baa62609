/*
 * Keeps static 3D render state and builds cube meshes. The addMesh methods fill qMesh objects with
 * cubes, add them to _meshes and add their polygon counts to _iPolyCount; reset clears the count
 * together with the list. genBinaryMesh loads geometry into Scene.bgeometry before building a
 * bMesh from it. render draws with the shared _Appearance, so that field must be set before render
 * runs.
 */
import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

public class qEngine
{

	public static float xRot = 0;
	public static int _iPolyCount = 0;
	
	
	
	public static Vector _meshes = new Vector(); //<qMesh>
	public static Vector _objects = new Vector(); // <Object>

	public static bMesh bmesh = new bMesh();

	public static Appearance _Appearance;
	public static Appearance invCellseAppearance;
	public static Transform _Transform;
	public static Transform invCellsTransform;
	
	
	/**
	 * Draws only the single Scene meshes, not the _meshes list; the binary mesh uses its own
	 * transform.
	 */
	public static void render(Graphics3D g3d)
	{
			if(Scene.qmesh._bVisible)
				g3d.render(Scene.qmesh._vb, Scene.qmesh._ib, _Appearance, _Transform);
			
			if(Scene.bmesh.complete)
				g3d.render(Scene.bmesh._vb, Scene.bmesh._ib, _Appearance, Scene.bmesh.transform);

	}

	public static void reset()
	{
		_iPolyCount = 0;
		_meshes.removeAllElements();
	}

	
	/**
	 * The geometry must be loaded into Scene.bgeometry before the mesh is built from it.
	 */
	public static bMesh genBinaryMesh(float width, float height, float depth)
	{
		bMesh mesh = new bMesh();
		
		Level.loadBinaryGeometry(Scene.bgeometry);
		mesh.buildBinaryMesh(width, height, depth);
		
		return mesh;
	}
	
	
	public static void addMesh_2Nx2Nx2N(int SIZE)
	{
		qMesh mesh = new qMesh();

		// Reserves room for six faces per cube: a SIZE of 2 reserves 2*2*2*6 = 48.
		mesh.prepareFaces(SIZE*SIZE*SIZE*6);
		
		for (int x = 0; x < SIZE; x++)
		    for (int y = 0; y < SIZE; y++)
		        for (int z = 0; z < SIZE; z++)
		            mesh.addCube(x & 1, x*2, y*2, z*2);
		    
		mesh.complete(true);
		
		_iPolyCount += mesh._iPolyCount;
		_meshes.addElement(mesh);
		
		
	}

	
	
	
	
	public static void addMesh_NxNxN(int SIZE)
	{
		qMesh mesh = new qMesh();

		mesh.prepareFaces(SIZE*SIZE*SIZE * 6);
		
		for (int x = 0; x < SIZE; x++)
		    for (int y = 0; y < SIZE; y++)
		        for (int z = 0; z < SIZE; z++)
		            mesh.addCube(x & 1, x, y, z); 
		   
		mesh.complete(true);
		
		_iPolyCount += mesh._iPolyCount;
		_meshes.addElement(mesh);
	}
	
	
	
	
	
/**
 * Builds one mesh per cube instead of one shared mesh, so a TAG of 2 adds 8 meshes of six faces
 * each; shifting by 1 doubles the coordinates, as in addMesh_2Nx2Nx2N.
 */
public static void addMesh_2Nx2Nx2N_separate(int TAG)
{
	for (int x = 0; x < TAG; x++)
        for (int y = 0; y < TAG; y++)
            for (int z = 0; z < TAG; z++)
            {
                qMesh mesh = new qMesh();
                
                mesh.prepareFaces(6);
                mesh.addCube(x & 1, x<<1, y<<1, z<<1);
                mesh.complete(false);
                
                _iPolyCount += mesh._iPolyCount;
                _meshes.addElement(mesh);
            }

	
}

}
