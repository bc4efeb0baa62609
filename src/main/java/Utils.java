/*
 * Gathers shared helpers: a seeded random source, integer and fixed-point sine functions, clamping
 * and sign functions, a frame counter, and readers for length-prefixed resources. The stream
 * readers that take no stream argument all use the static _dis, so setFileStream must be called
 * first, and each read advances the same position for the next one. loadImage pulls chunk bodies
 * from _dis in a fixed order and wraps them into an image. sin and cos fold any whole-degree angle
 * into the range 0 to 90, and sinus then looks it up in, or interpolates, the ten-entry table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class Utils
{
	
	private static final Random _rnd = new Random(System.currentTimeMillis());

	public static final int rnd(int n)
	{
		// Masking the sign bit makes the value non-negative, so the result is 0 to n-1; an n of 0
		// throws ArithmeticException.
		return (_rnd.nextInt() & 0x7FFFFFFF) % n;
	}
	
	
// sine table in 10 degree steps, scaled by 1000
static private int[] sin_t = {
  0,  174,  342,  500,  643,
766,  866,  940,  985, 1000 };
	
	static int mascotSqrt(int value)
	{
		return (int)Math.sqrt(value);
	}
	
	static int mascotSin(int value)
	{
		// Worked value: 1024 becomes 1024 * 0.0878 = 89.9 degrees, and the sine times 1024
		// truncates to 1023.
		return (int)(Math.sin(Math.toRadians(value * 0.0878)) * 1024.0);
	}
	
	static int mascotCos(int value)
	{
		return (int)(Math.cos(Math.toRadians(value * 0.0878)) * 1024.0);
	}
	
	
	/**
	 * Truncates toward zero in place and returns the same array. For example, 3.14159 with after 2
	 * becomes 314.159, then 314, then about 3.14.
	 */
	static float[] cutFloat(float[] values, int after)
	{
		float mult = 1;
		for(int i=0;i<after; i++)
		{
			mult *= 10;
		}
		
		for(int i=0; i<values.length; i++)
		{
			values[i] *= mult;
			values[i] = (int)values[i];
			values[i] /= mult;
		}
		
		return values;
	}
	
	
	static boolean hasFile(String path)
	{
		try
		{
			InputStream is = M._instance.getClass().getResourceAsStream(path);
			if(is != null)
			{
				is.close();
				return true;
			}
		}
		catch(Exception ex)
		{
			return false;
		}

		return false;
	}
	
	public static final int ensureRange(int value, int min, int max)
	{
		// max is checked first, so if min exceeds max the result is max.
		return (value >= max) ? max : ((value <= min) ? min : value);
	}
	
	public static final int abs(int a)
	{
		return ((a >= 0) ? a : -a);
	}

	public static final float abs(float a)
	{
		return ((a >= 0) ? a : -a);
	}
	
	public static final int abs(short a)
	{
		return ((a >= 0) ? a : -a);
	}

	public static final int sgn(int value)
	{
		return ((value > 0) ? (+1) : ((value < 0) ? (-1) : 0));
	}

	public static double tg(float a)
	{
		return Math.sin(abs(a)*Math.PI / 180)/ Math.cos(abs(a)*Math.PI / 180);
	}

	public static float setValidAngle(float beta)
	{
		// Subtracts or adds 360 toward zero until the magnitude is at most 360, keeping the sign:
		// 725 gives 5 and -400 gives -40, while 360 itself is left unchanged.
		if(abs(beta) > 360f)
			while(abs(beta) > 360f)
			{
    			if(beta > 0) beta-=360f;
    			if(beta < 0) beta+=360f;
			}
		
		return beta;
	}
	
	public static final int interp_angle(int start, int end, int n, int steps)
	{
		// Integer division truncates: going from 0 to 90, step 1 of 4 gives 90 / 4 = 22.
		return (start + ((end - start) * n /steps));
	}


	/**
	 * _iFPSCounter counts calls since the last reset, which happens on the first call more than
	 * 1000 ms after _lFPSTime.
	 */
	public static final void refreshFPS()
	{
		long ts = System.currentTimeMillis();
		long delta = ts - _lFPSTime;
		if (delta > 1000)
		{
			_iFPSCounter = 0;
			_lFPSTime = ts;
		}
		else
			_iFPSCounter++;
	}

//--------------------------
// Data input / output streams
//--------------------------
    
	public static int _iFPSCounter = 0;
	public static long _lFPSTime = System.currentTimeMillis();

	public static DataInputStream _dis = null;

	public static final DataInputStream getFileStream(int id) throws Exception
	{
		return new DataInputStream(M._instance.getClass().getResourceAsStream( "/" + id));
	}

	public static final byte[] getFileBytes(int id) throws Exception
	{
		DataInputStream dis = getFileStream(id);
		// Each resource starts with an unsigned 16-bit length; readFully waits for all of it.
		byte[] bytes = new byte[dis.readUnsignedShort()];
		dis.readFully(bytes);
		dis.close();
		return bytes;
	}
	
	public static final DataInputStream setFileStream(String id)
	{
		_dis = null;
		// Replaces the shared stream that readBytes, the W and D readers, the skip methods and
		// loadImage read from.
		return (_dis = new DataInputStream(M._instance.getClass().getResourceAsStream(id)));
	}

	public static final byte[] readBytes(int n) throws Exception
	{
		byte[] b = new byte[n];
		_dis.readFully(b);
		return b;
	}

	public static final byte[] readBytesW() throws Exception
	{
		// The W readers take an unsigned 16-bit length prefix (0 to 65535); the D readers take a
		// signed 32-bit one.
		return readBytes(_dis.readUnsignedShort());
	}
	
	public static final byte[] readBytesW(DataInputStream dis) throws Exception
	{
		byte[] b = new byte[dis.readUnsignedShort()];
		dis.readFully(b);
		return b;
	}
	
	public static final byte[] readBytesD() throws Exception
	{
		return readBytes(_dis.readInt());
	}

	public static final ByteArrayInputStream readBaisW() throws Exception
	{
		return new ByteArrayInputStream(Utils.readBytesW());
	}

	public static final void skipBytesW() throws Exception
	{
		_dis.skip(_dis.readUnsignedShort());
	}
	
	public static final void skipBytesD() throws Exception
	{
		_dis.skip(_dis.readInt());
	}

	// copies one stored chunk (data + CRC) and writes it with its length and type
	private static final void readChunk(DataInputStream dis, DataOutputStream dos, int chunkType) throws Exception
	{
		// The stored length is a signed short. A value of -1 means the chunk is absent and nothing
		// is written; otherwise four extra bytes are read after the data.
		int length = dis.readShort();
		if (length == -1)
			return;
		byte[] b = new byte[length + 4];
		dis.readFully(b);
		dos.writeInt(length);
		dos.writeInt(chunkType);
		dos.write(b);
	}

	public static final Image loadImage() throws Exception
	{
		// rebuilds a PNG: signature, IHDR, PLTE, tRNS, IDAT chunks from _dis, then IEND
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(-1991225785);
		dos.writeInt(218765834);
		readChunk(_dis, dos, 1229472850);
		readChunk(_dis, dos, 1347179589);
		readChunk(_dis, dos, 1951551059);
		readChunk(_dis, dos, 1229209940);
		dos.writeInt(0);
		dos.writeInt(1229278788);
		dos.writeInt(-1371381630);
		return Image.createImage(baos.toByteArray(), 0, baos.size());
	}
	
	/**
	 * Valid for 0 to 90 only. Between table points it interpolates linearly, so 15 gives 174 +
	 * (342 - 174) * 5 / 10 = 258.
	 */
	public static int sinus(int a)
	{
		if (a % 10 == 0)
			return sin_t[a / 10];
		else
			return sin_t[a / 10] + ((sin_t[a / 10 + 1] - sin_t[a / 10]) * (a % 10) / 10);
	}

	public static int sin(int a)
	{
		int s=1;
		// Works on the magnitude and restores the sign afterwards: -30 gives -500, and 200 falls
		// in the third quarter, giving -sinus(20) = -342.
		a=a%360;
		if (a<0) 
		{
			a=-a;
			s=-1;
		}
 
		if (a<=90) return (s*sinus(a));
		else
		if (a<=180) return (s*sinus(180-a));
		else
		if (a<=270) return (-s*sinus(a-180));
		else
		return (-s*sinus(360-a));

	}

	public static int cos(int a)
	{
		a=a % 360;
		// Cosine is even, so a negative angle simply loses its sign; 120 gives -sinus(30) = -500.
		if (a<0) a=-a;
 
		if (a<=90) return sinus(90-a);
		else
		if (a<=180) return(-sinus(a-90));
		else
		if (a<=270) return(-sinus(270-a));
		else
		return (sinus(a-270));
	}

	

}
