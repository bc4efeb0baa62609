/**
 * Holds one static set of layout values for binary geometry: a start, a length and an increment
 * each for vertices, normals, texture coordinates, strip lengths and strips. Each setter
 * overwrites its group, so the last call wins for the whole program. Only setVertices keeps its
 * count argument, in vertCount; the other setters take a count but discard it.
 */
public class bData
{

	

	public static short vertCount;
	public static short vertStart;
	public static short vertLength;
	public static short vertIncrement;
	
	public static short normStart;
	public static short normLength;
	public static short normIncrement;

	public static short texStart;
	public static short texLength;
	public static short texIncrement;
	
	public static short stripLenStart;
	public static short stripLenLength;
	public static short stripLenIncrement;

	public static short stripStart;
	public static short stripLength;
	public static short stripIncrement;
	
	public static void setVertices(short count, short start, short length, short increment)
	{
		vertCount = count;
		vertStart = start;
		vertLength = length;
		vertIncrement = increment;
	}
	
	public static void setNormals(short count, short start, short length, short increment)
	{
		normStart = start;
		normLength = length;
		normIncrement = increment;
	}
	
	public static void setTextures(short count, short start, short length, short increment)
	{
		texStart = start;
		texLength = length;
		texIncrement = increment;
	}
	
	public static void setStripsLength(short count, short start, short length, short increment)
	{
		stripLenStart = start;
		stripLenLength = length;
		stripLenIncrement = increment;
	}

	public static void setStrips(short count, short start, short length, short increment)
	{
		stripStart = start;
		stripLength = length;
		stripIncrement = increment;
	}
	
}
