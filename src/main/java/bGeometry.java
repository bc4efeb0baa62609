/**
 * Holds the arrays for one binary mesh, sized by its setters. setFaces allocates three vertex
 * indices, three normal bytes and two texture values per counted entry, while setStripDim and
 * setStrips allocate the strip length and strip index arrays. Calling a setter again replaces its
 * arrays.
 */
public class bGeometry
{

	
	public short vertexCount;
	
	// faces
	public short[] __vertFaces; // len = vertexCount*3
	public byte[] __normFaces; // len = vertexCount*3
	public short[]  __texFaces; // len = vertexCount*2
	
	
	public short stripCount;
	public int[] stripLength; // len = stripCount

	public short stripElementsCount;
	public int[] stripIndexes; // len = stripElementsCount
	
	public boolean complete = false;
	
	bGeometry()
	{
		
	}
	
	public void setFaces(short count)
	{
		vertexCount = count;
		__vertFaces = new short[vertexCount*3];
		__normFaces = new byte[vertexCount*3];
		__texFaces = new short[vertexCount*2];
	}
	
	public void setStripDim(short count)
	{
		stripCount = count;
		stripLength = new int[stripCount];
	}
	
	public void setStrips(short count)
	{
		stripElementsCount = count;
		stripIndexes = new int[stripElementsCount];
	}
	
	
}
