/*
 * Static drawing, resource and storage helpers for a 240x320 MIDP screen. Most drawing helpers go
 * through grActive, which switchToCanvas and switchToBuffer point at grScreen or the offscreen
 * imgBuffer, so the target must be chosen before drawing. Images live in the images slots and are
 * loaded either as whole resources or from a packed chunk format rebuilt into PNG. loadFrames
 * fills the parallel subimage, frame and part tables that drawSubimage and drawFrame read. Texts
 * and bitmap fonts are loaded into byte tables and drawn glyph by glyph with AA_ anchor codes, and
 * RecordStore helpers keep one record per named store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class Dev {
  /**
   * Screen size in pixels; W2 and H2 are the half sizes, found by shifting right one bit.
   */
  public static final int W     = 240;
  public static final int H   = 320;
  public static final int W2    = (W >> 1);
  public static final int H2  = (H >> 1);
  public static final int M_ANC_BOTTOMLEFT = 0;
  public static final int M_ANC_CENTER = 1;
  public static final int M_ANC_CENTER_TOP = 3;
  /**
   * AA_ codes keep horizontal placement in the low two bits (0 left, 1 centre, 2 right) and
   * vertical placement in the next two bits (0 top, 1 centre, 2 bottom); for example
   * AA_BOTTOMRIGHT is 2 + 2*4 = 10.
   */
  public static final int AA_TOPLEFT = 0;
  public static final int AA_LEFT = 4;
  public static final int AA_BOTTOMLEFT = 8;
  public static final int AA_TOP = 1;
  public static final int AA_CENTER = 5;
  public static final int AA_BOTTOM = 9;
  public static final int AA_TOPRIGHT = 2;
  public static final int AA_RIGHT = 6;
  public static final int AA_BOTTOMRIGHT = 10;
  // MIDP Graphics anchor combinations
  public static final int ANC_TOPLEFT = 20;
  public static final int ANC_TOP = 17;
  public static final int ANC_TOPRIGHT = 24;
  public static final int ANC_LEFT = 6;
  public static final int ANC_CENTER = 3;
  public static final int ANC_RIGHT = 10;
  public static final int ANC_BOTTOMLEFT = 36;
  public static final int ANC_BOTTOM = 33;
  public static final int ANC_BOTTOMRIGHT = 40;

  public static final char[][] NUMBERS = new char[][]{
   
  };
  private static final int ACTION_SYMBOL_X = 0;
  private static final int ACTION_SYMBOL_Y = 1;
  private static final int ACTION_SYMBOL_W = 2;
  private static final int ACTION_SYMBOL_H = 15;
  public static Graphics grScreen;
  public static Graphics grActive;

public static final char[][] LEVEL = new char[][]{
   
};
public static final char[][] COMPLETE = new char[][]{
   
};
public static final char[][] GAME = new char[][]{
   
};
public static final char[][] OVER = new char[][]{
   
};
public static final char[][] YOU = new char[][]{
   
};
public static final char[][] WIN = new char[][]{
   
};



  public static final int BUFW = W;
  public static final int BUFH = H;
  /**
   * Offscreen frame the same size as the screen; switchToBuffer sends drawing here and drawBuffer
   * copies it onto whichever target is active.
   */
  public static final Image imgBuffer = Image.createImage(BUFW, BUFH);
  public static final Graphics grBuffer = imgBuffer.getGraphics();
  /**
   * Parallel tables indexed by subimage number, holding the source image slot, the rectangle
   * within it and the MIDP transform; loadFrames fills them all with the same length.
   */
  public static byte[] subimage_image;
  public static byte[] subimage_x;
  public static byte[] subimage_y;
  public static byte[] subimage_w;
  public static byte[] subimage_h;
  public static short[] subimage_flip;
  /**
   * frame_start[f] is the first index into the part tables for frame f; parts run until a negative
   * part_sub, and part_x/part_y hold each part's signed offset from the frame origin.
   */
  public static short[] frame_start;
  public static byte[] part_x;
  public static byte[] part_y;
  public static short[] part_sub;

  /**
   * Image slots addressed by index in the load, draw and unload helpers; slot 4 is read by
   * drawColorNumber and slot 5 by the label helpers.
   */
  public static final Image images[] = new Image[10];
  /**
   * Maps an AA_ code to the MIDP anchor with the same meaning; entries 3 and 7 are zero because
   * they would need horizontal value 3, which no AA_ constant uses.
   */
  private static final int[] arrAkim2Midp = new int[]{
    ANC_TOPLEFT, ANC_TOP, ANC_TOPRIGHT, 0,
    ANC_LEFT, ANC_CENTER, ANC_RIGHT, 0,
    ANC_BOTTOMLEFT, ANC_BOTTOM, ANC_BOTTOMRIGHT,
  };
  /**
   * Right-shift per placement value: shifting by 31 turns any non-negative size into 0, by 1
   * halves it, by 0 keeps it, so __anchorOffset yields 0, -size/2 or -size.
   */
  private static final int[] __anchorShift = new int[]{
    0x1F,
    1,
    0,
  };
  /**
   * Text i occupies _Texts from _TextIndexes[i] up to, but not including, _TextIndexes[i + 1], so
   * the index table holds one more entry than there are texts.
   */
  public static short[] _TextIndexes;
  public static byte[] _Texts;
  /**
   * Negative codes are control values inside text bytes; for codes -1 to -12 drawChar draws
   * nothing and charWidthAdvance advances by the font's space width.
   */
  public static final int CHAR_SPACE = -1;

  public static final int CHAR_CR = -2;

  public static final int CHAR_TAB = -3;

  public static final int CHAR_USER_0 = -4;

  public static final int CHAR_USER_1 = -5;

  public static final int CHAR_USER_2 = -6;

  public static final int CHAR_USER_3 = -7;

  public static final int CHAR_USER_4 = -8;

  public static final int CHAR_USER_5 = -9;

  public static final int CHAR_USER_6 = -10;

  public static final int CHAR_USER_7 = -11;

  public static final int CHAR_USER_8 = -12;

  public static final int CHAR_USER_9 = -13;

  public static final int CHAR_LAST = -13;
  /**
   * Per-font tables indexed by font number 0 to 2: glyph atlas x, y and width per character code,
   * plus one height, space width and inter-character gap per font.
   */
  private static final byte[][] _FontX = new byte[3][];
  private static final byte[][] _FontY = new byte[3][];
  private static final byte[][] _FontW = new byte[3][];
  private static final byte[] _FontH = new byte[3];
  private static final byte[] _FontSpace = new byte[3];
  private static final byte[] _FontInterChar = new byte[3];
  private static final Image[] _FontImage = new Image[3];

/**
 * Draws a non-negative int with 11x16 digit cells from images[4], which holds the digits side by
 * side; each digit gets a one-cell clip and the image is shifted left by digit*11 so only that
 * digit shows. For 47 at x=100, the image is drawn at 56 clipped to 100..111, then at 34 clipped
 * to 111..122.
 */
public static final void drawColorNumber(int number, int x, int y)
  {
    String str = String.valueOf(number);
    int offset = 0;
    int w = 11;
    int h = 16;
    for (int i = 0; i < str.length(); i++)
    {
      int num = Integer.parseInt(str.substring(i, i + 1));
      grActive.setClip(x + offset, y, w, h);
      Dev.grActive.drawImage(Dev.images[4], x - num * w + offset, y, 0);
      offset += w;
    }
    // The loop leaves the clip on the last digit cell, so it is reset to the full screen.
    restoreClip();
  }
  
  public static final void restoreClip()
  {
    grActive.setClip(0, 0, W, H);
  }
  
  /**
   * Clears the bottom label strip and shows a 50x13 region of images[5] through a clip; the image
   * is drawn offset upward so the wanted row of the sheet falls inside the clip.
   */
  public static void drawMenu_str(Graphics g2)
  {
    g2.setColor(0);
    g2.fillRect(120, 305, 240, 15);
    g2.setClip(186, 307, 50, 13);
    g2.drawImage(images[5], 190, 281, 0);
    g2.setClip(0, 0, W, H);
  }
  
  /**
   * Like the right-hand label but on the left half; the sheet row shown depends on Logic._bPaused
   * (image drawn at y 307 versus 255).
   */
  public static void drawContinue_str(Graphics g2)
  {
    g2.setColor(0);
    g2.fillRect(0, 305, 120, 15);
    g2.setClip(0, 307, 77, 13);
    if (Logic._bPaused) {
      g2.drawImage(images[5], 0, 307, 0);
    } else {
      g2.drawImage(images[5], 0, 255, 0);
    }
    g2.setClip(0, 0, W, H);
  }
  
  public static void drawStart_str(Graphics g2)
  {
    g2.setColor(0);
    g2.fillRect(0, 305, 120, 15);
    g2.setClip(0, 307, 54, 13);
    g2.drawImage(images[5], 0, 268, 0);
    g2.setClip(0, 0, W, H);
  }
  
  /**
   * Chooses a label from images[5] by select: 0 draws in the bottom-left strip, 1 and 3 draw at
   * fixed points higher on screen, and 2 or any other value only clears the strip.
   */
  public static void drawPause_str(Graphics g2, int select)
  {
    g2.setColor(0);
    g2.fillRect(0, 305, 120, 15);
    switch (select)
    {
    case 0: 
      g2.setClip(0, 307, 54, 13);
      g2.drawImage(images[5], 0, 294, 0);
      g2.setClip(0, 0, W, H);
      break;
    case 1: 
      g2.setClip(93, 154, 54, 13);
      g2.drawImage(images[5], 93, 141, 0);
      g2.setClip(0, 0, W, H);
      break;
    case 2: 
      break;
    case 3: 
      g2.setClip(93, 58, 54, 13);
      g2.drawImage(images[5], 93, 45, 0);
      g2.setClip(0, 0, W, H);
      
      break;
    }
  }

  /**
   * Every helper that draws through grActive now hits grScreen; the clip is reset to the full
   * screen on the new target.
   */
  public static final void switchToCanvas()
  {
    grActive = grScreen;
    setClip(0, 0, W, H);
  }

  public static final void switchToBuffer()
  {
    grActive = grBuffer;
    setClip(0, 0, W, H);
  }

  /**
   * Anchor 20 in the overloads below is ANC_TOPLEFT.
   */
  public static final void drawBuffer(int x, int y, int anchor)
  {
    grActive.drawImage(imgBuffer, x, y, anchor);
  }

  public static final void drawBuffer(int x, int y)
  {
    grActive.drawImage(imgBuffer, x, y, 20);
  }

  /**
   * Copies a w x h rectangle starting at (xBuf, yBuf) in the buffer, untransformed, to (xDst,
   * yDst) on the active target.
   */
  public static final void drawBuffer(int xBuf, int yBuf, int xDst, int yDst, int w, int h)
  {
    grActive.drawRegion(imgBuffer, xBuf, yBuf, w, h, 0, xDst, yDst, 20);
  }

  /**
   * Reads the sprite tables from one stream: a short count N, then N bytes each of image slot, x,
   * y, w and h, then N short transforms; then a short count and that many frame starts; then a
   * short count P, P short subimage numbers and P bytes each of x and y offsets. On a read error,
   * tables read before it stay replaced and code 222 is recorded.
   */
  public static final void loadFrames(DataInputStream dis)
  {
    try{
    int len = dis.readShort();
    subimage_image = readByteArray(dis, len);
    subimage_x = readByteArray(dis, len);
    subimage_y = readByteArray(dis, len);
    subimage_w = readByteArray(dis, len);
    subimage_h = readByteArray(dis, len);
    subimage_flip = readShortArray(dis, len);
    
    len = dis.readShort();
    frame_start = readShortArray(dis, len);
    len = dis.readShort();
    part_sub = readShortArray(dis, len);
    part_x = readByteArray(dis, len);
    part_y = readByteArray(dis, len);
  }
  catch(Exception e)
    {
       Logic._iExceptionCounter = 222;
       // Appends the code to the comma-separated list in Logic._sExceptionCounter.
       Logic._sExceptionCounter = Logic._sExceptionCounter+","+Integer.toString(Logic._iExceptionCounter);
      
    }
  }

  
  /**
   * Decodes a whole resource as a standard image file; failure records code 233.
   */
  public static final void loadImage(int  index, String _name)
  {
    DataInputStream ds = getFile(_name);
    try
    {
      images[index] = Image.createImage(ds); 
      ds.close();
    }
    catch (Exception e)
    {
      
      System.out.println("New function error");
      Logic._iExceptionCounter = 233;
      Logic._sExceptionCounter = Logic._sExceptionCounter+","+Integer.toString(Logic._iExceptionCounter);
    }
  }
  /**
   * Reads the resource named by the decimal slot number, e.g. slot 3 reads "3", in the packed
   * chunk format rebuilt by the private loadImage.
   */
  public static final void loadImage(int index)
  {
    try{
      DataInputStream ds = getFile(""+index);
      
      
      images[index] = loadImage(ds);
      ds.close();
    }
    catch(Exception e)
    {
       Logic._iExceptionCounter = 233;
       Logic._sExceptionCounter = Logic._sExceptionCounter+","+Integer.toString(Logic._iExceptionCounter);
      
    }
  }
  /**
   * Reads from a stream the caller owns and leaves open, so data following the image can still be
   * read; failure records 244.
   */
  public static final void loadImage(DataInputStream dis, int index)
  {
    try{
      images[index] = loadImage(dis);
    }
    catch(Exception e)
    {
       Logic._iExceptionCounter = 244;
       Logic._sExceptionCounter = Logic._sExceptionCounter+","+Integer.toString(Logic._iExceptionCounter);
      
    }
  }

  /**
   * Reads a stored short length, where -1 means the chunk is absent and nothing is written;
   * otherwise reads length + 4 bytes (the chunk data and four trailing bytes copied as stored) and
   * writes them after a 4-byte length and the given 4-byte type.
   */
  private static final void readChunk(DataInputStream dis, DataOutputStream dos, int type)throws Exception
  {
    int len = dis.readShort();
    
    if(len == -1) return;
    byte[] a = new byte[len + 4];
    dis.readFully(a);

    dos.writeInt(len);
    dos.writeInt(type);
    dos.write(a);
  }

  /**
   * Rebuilds a PNG in memory: the fixed 8-byte signature, the four stored chunks in fixed order,
   * each of which may be absent, then a fixed zero-length closing chunk, and hands the bytes to
   * Image.createImage.
   */
  private static final Image loadImage(DataInputStream dis)throws Exception
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    dos.writeInt(0x89504e47);
    dos.writeInt(0x0d0a1a0a);


    readChunk(dis, dos, 0x49484452);
    readChunk(dis, dos, 0x504c5445);
    readChunk(dis, dos, 0x74524e53);
    readChunk(dis, dos, 0x49444154);

    dos.writeInt(0);
    dos.writeInt(0x49454e44);
    dos.writeInt(0xae426082);

    byte[] png = baos.toByteArray();

    return Image.createImage(png, 0, png.length);
  }

  /**
   * Drops the slot's reference and asks for garbage collection; later draws from this slot need a
   * reload.
   */
  public static final void unloadImage(int index)
  {
    if(images[index] != null)
      images[index] = null;
    System.gc();
  }

  public static final void drawImage(int index, int x, int y, int anchor)
  {
    grActive.drawImage(images[index], x, y, anchor);
  }

  public static final void drawImage(int index)
  {
    grActive.drawImage(images[index], 0, 0, 20);
  }

  /**
   * anchor is an AA_ code, translated through arrAkim2Midp.
   */
  public static final void drawSubimage(int sub, int x, int y, int anchor)
  {
    grActive.drawRegion(
      images[subimage_image[sub]],
      subimage_x[sub],
      subimage_y[sub],
      subimage_w[sub],
      subimage_h[sub],
      subimage_flip[sub],
      x,
      y,
      arrAkim2Midp[anchor]);
  }

  /**
   * Offset to add to a coordinate so a box of size dim is placed by placement value 0, 1 or 2;
   * value 1 with dim 50 gives -25.
   */
  public static final int __anchorOffset(int anchor, int dim)
  {
    return -(dim >>> __anchorShift[anchor]);
  }

  /**
   * Draws each part of a frame in order from frame_start[frame] until a negative part_sub ends the
   * list, each top-left at the origin plus its offsets; the table must hold that terminator or the
   * walk runs past the frame.
   */
  public static final void drawFrame(int frame, int x, int y)
  {
    for(int i = frame_start[frame];; i++)
    {
      int j = part_sub[i];

      if(j >= 0)
        grActive.drawRegion(
          images[subimage_image[j]],
          subimage_x[j],
          subimage_y[j],
          subimage_w[j],
          subimage_h[j],
          subimage_flip[j],
          x + part_x[i],
          y + part_y[i],
          20);
      else
        return;
    }
  }

  /**
   * Mirrored version: XOR with 2 flips bit 1 of each part's transform, turning 0 into TRANS_MIRROR
   * (2) and back, and each part's x is reflected around the origin, so a part at offset 5 with
   * width 10 covers x-15 to x-5 instead of x+5 to x+15.
   */
  public static final void drawFrameFlip(int frame, int x, int y, boolean fimFlip)
  {
    if(!fimFlip)
    {
      drawFrame(frame, x, y);
    }
    else
    {
      for(int i = frame_start[frame];; i++)
      {
        int j = part_sub[i];

        if(j >= 0)
          grActive.drawRegion(
            images[subimage_image[j]],
            subimage_x[j],
            subimage_y[j],
            subimage_w[j],
            subimage_h[j],
            subimage_flip[j] ^ 2,
            x - part_x[i] - subimage_w[j],
            y + part_y[i],
            20);
        else
          return;
      }
    }
  }

  public static final void setClip(int x, int y, int w, int h)
  {
    grActive.setClip(x, y, w, h);
  }

  public static final void setColor(int c)
  {
    grActive.setColor(c);
  }

  public static final void fillRect(int x, int y, int w, int h)
  {
    grActive.fillRect(x, y, w, h);
  }

  /**
   * Layout: unsigned short count and that many short offsets, then unsigned short count and that
   * many text bytes.
   */
  public static final void loadTexts(DataInputStream dis)throws Exception
  {
    _TextIndexes = readShortArray(dis, dis.readUnsignedShort());
    _Texts = readByteArray(dis, dis.readUnsignedShort());
  }

  public static final int textLength(int index)
  {
    return _TextIndexes[1 + index] - _TextIndexes[index];
  }

  /**
   * Copies text index into dst from position 0 and returns its length; dst must hold at least
   * textLength(index) bytes.
   */
  public static final int copyText(int index, byte[] dst)
  {
    int len = textLength(index);
    System.arraycopy(_Texts, _TextIndexes[index], dst, 0, len);
    return len;
  }

  /**
   * Writes num's decimal digits as values 0 to 9, not character codes, into dst from index 0 and
   * returns the digit count; drawChar uses such values directly as glyph indices. The first loop
   * counts digits, the second fills from the right: 305 gives {3, 0, 5}, and 0 gives {0} with
   * length 1.
   */
  public static final int copyNumber(byte[] dst, int num)
  {
    int len = 0;
    int temp = num;

    do
    {
      len++;
    }
    while((temp /= 10) != 0);

    int i = len;
    temp = num;

    do
    {
      i--;
      dst[i] = (byte)(temp % 10);
      temp /= 10;
    }
    while(i > 0);
    return len;
  }

  /**
   * Writes the digits right-aligned so the last lands at dst[index] and the rest go leftward,
   * returning the digit count; 42 with index 10 sets dst[9]=4 and dst[10]=2.
   */
  public static final int copyNumberEx(byte[] dst, int index, int num)
  {
    int len = 0;
    int temp = num;

    do
    {
      len++;
    }
    while((temp /= 10) != 0);

    int i = index;
    temp = num;
    int maxlen = len;

    do
    {
      dst[i--] = (byte)(temp % 10);
      temp /= 10;
    }
    while(--maxlen > 0);

    return len;
  }

  /**
   * Replaces only the first placeholder byte in src with dstLen bytes from dst at dstIndex,
   * shifting the rest of src right by dstLen - 1; src needs room for srcLen + dstLen - 1 bytes.
   * Returns the new length, or srcLen if no placeholder is found.
   */
  public static final int replaceWithText(byte[] src, int srcLen, byte placeHolderSymbol, byte[] dst, int dstIndex, int dstLen)
  {
    int i;
    int d;
    for(i = 0; i < srcLen; i++)
    {
      if(src[i] == placeHolderSymbol)
      {
        // d counts bytes after the placeholder, and System.arraycopy handles the overlapping
        // shift: "A#B" with "12" moves B from 2 to 3, then writes "12" at 1, giving "A12B" of
        // length 4.
        d = srcLen - 1 - i;
        System.arraycopy(src, i + 1, src, i + dstLen, d);
        System.arraycopy(dst, dstIndex, src, i, dstLen);
        return srcLen + dstLen - 1;
      }
    }
    return srcLen;
  }

  public static final int replaceWithText(byte[] src, int srcLen, byte placeHolderSymbol, int textIndex)
  {
    int dstIndex = _TextIndexes[textIndex];
    return replaceWithText(
      src,
      srcLen,
      placeHolderSymbol,
      _Texts,
      dstIndex,
      _TextIndexes[1 + textIndex] - dstIndex);
  }

  /**
   * Ten bytes hold the digits of any non-negative int.
   */
  public static final int replaceWithNumber(byte[] src, int srcLen, byte placeHolderSymbol, int num)
  {
    byte[] buf = new byte[10];
    return replaceWithText(
      src, srcLen, placeHolderSymbol, buf, 0, copyNumber(buf, num));
  }

  public static final byte getTagSymbol(int index)
  {
    return _Texts[_TextIndexes[index]]; 
  }

  /**
   * Loads a font only if its image slot is empty; if already loaded nothing is read, so the font's
   * data stays unread in the stream. Layout: unsigned byte glyph count, per-glyph x, y and width
   * bytes, one height, one space width, one byte g stored as the gap 1 - g, then the image in the
   * chunk format.
   */
  public static final void loadFont(DataInputStream dis, int font)throws Exception
  {
    if(_FontImage[font] == null)
    {
      int i = dis.readUnsignedByte();
      _FontX[font] = readByteArray(dis, i);
      _FontY[font] = readByteArray(dis, i);
      _FontW[font] = readByteArray(dis, i);
      _FontH[font] = dis.readByte();
      _FontSpace[font] = dis.readByte();
      _FontInterChar[font] = (byte)(1 - dis.readByte());
      _FontImage[font] = loadImage(dis);
    }
  }

  /**
   * Clears glyph tables and image so the next loadFont reads fresh data; height, space width and
   * gap are kept.
   */
  public static final void unloadFont(int font)
  {
    _FontX[font] = null;
    _FontY[font] = null;
    _FontW[font] = null;
    _FontImage[font] = null;
    System.gc();
  }

  /**
   * Text bytes are signed, so codes 128 to 243 arrive as -128 to -13 and are masked back to glyph
   * indices (byte -56 becomes glyph 200); codes -1 to -12 stay negative and use the space width.
   * The result includes the inter-character gap.
   */
  public static final int charWidthAdvance(int font, int c)
  {
    if(c <= CHAR_LAST)
      c &= 255;

    return (c < 0 ? _FontSpace[font] : _FontW[font][c])
            + _FontInterChar[font];
  }

  /**
   * Draws one glyph top-left at (x, y), masking atlas x and y as unsigned so they reach 255, and
   * returns the advance to the next glyph; negative codes only advance.
   */
  private static final int drawChar(int font, int c, int x, int y)
  {
    if(c <= CHAR_LAST)
      c &= 255;

    if(c >= 0)
      grActive.drawRegion(
        _FontImage[font],
        0xFF & _FontX[font][c],
        0xFF & _FontY[font][c],
        _FontW[font][c],
        _FontH[font],
        0,
        x,
        y,
        20);
    return charWidthAdvance(font, c);
  }

  public static final int textWidthAdvance(int font, int textIndex)
  {
    return textWidthAdvance(
      font,
      _Texts,
      _TextIndexes[textIndex],
      _TextIndexes[1 + textIndex]);
  }

  /**
   * Sums advances over text[start..end), including the gap after the last character.
   */
  public static final int textWidthAdvance(int font, byte[] text, int start, int end)
  {
    int textWidth = 0;
    for(int i = start; i < end; i++)
      textWidth += charWidthAdvance(font, text[i]);
    return textWidth;
  }

  /**
   * Width without the trailing gap: widths 5 and 6 with gap 1 give advance 13 and total 12.
   */
  public static final int textWidthTotal(int font, byte[] text, int start, int end)
  {
    return textWidthAdvance(font, text, start, end) - _FontInterChar[font];
  }

  public static final int textWidthTotal(int font, int textIndex)
  {
    return textWidthTotal(
      font,
      _Texts,
      _TextIndexes[textIndex],
      _TextIndexes[1 + textIndex]);
  }

  public static final int textHeight(int font)
  {
    return _FontH[font];
  }

  public static final void drawText(int font, int textIndex, int x, int y, int anchor)
  {
    drawText(
      font,
      _Texts,
      _TextIndexes[textIndex],
      _TextIndexes[1 + textIndex],
      x,
      y,
      anchor);
  }

  /**
   * Draws a table text followed directly by num's digits, placing their summed widths by the
   * anchor's horizontal part and the font height by its vertical part.
   */
  public static void drawTextWithNumbers(int font, int textIndex, int num, int x, int y, int anchor)
  {
    byte[] buf = new byte[10];
    int numLen = copyNumber(buf, num);
    int len = textWidthTotal(
      font,
      _Texts,
      _TextIndexes[textIndex],
      _TextIndexes[1 + textIndex]);
    len += textWidthTotal(font, buf, 0, numLen);

    if((anchor & 3) != 0)
      x += __anchorOffset(anchor & 3, len);

    if(anchor > 3)
      y += __anchorOffset(anchor >>> 2, textHeight(font));

    int i;
    int end = _TextIndexes[1 + textIndex];
    for(i = _TextIndexes[textIndex]; i < end; i++)
      x += drawChar(font, _Texts[i], x, y);

    for(i = 0; i < numLen; i++)
      x += drawChar(font, buf[i], x, y);
  }

  public static final int copyTextTo(byte[] dst, int dstOffset, int textIndex)
  {
    int start = _TextIndexes[textIndex];
    int len = _TextIndexes[1 + textIndex] - start;
    System.arraycopy(_Texts, start, dst, dstOffset, len);
    return len;
  }

  public static final void drawText(int font, byte[] text, int x, int y, int anchor)
  {
    drawText(font, text, 0, text.length, x, y, anchor);
  }

  /**
   * Moves x left by none, half or all of the text width per the anchor's low two bits and y up by
   * none, half or all of the font height per the upper bits, then draws left to right; AA_CENTER
   * at x=120 for a 40-pixel text starts at 100.
   */
  public static final void drawText(int font, byte[] text, int start, int end, int x, int y, int anchor)
  {
    if((anchor & 3) != 0)
      x += __anchorOffset(anchor & 3, textWidthTotal(font, text, start, end));

    if(anchor > 3)
      y += __anchorOffset(anchor >>> 2, textHeight(font));

    for(int i = start; i < end; i++)
      x += drawChar(font, text[i], x, y);
  }

  public static final void drawNumber(int font, int num, int x, int y, int anchor)
  {
    byte[] buf = new byte[10];
    drawText(font, buf, 0, copyNumber(buf, num), x, y, anchor);
  }
    
  /**
   * Builds minutes digits, glyph value 12, then two seconds digits; buf starts zeroed, so seconds
   * under 10 keep a leading 0. For 125: buf[7]=2, buf[8]=12, buf[9]=0, buf[10]=5, and {2, 12, 0,
   * 5} is returned.
   */
  public static final byte[] TimeToText(int time)
  {
    byte[] buf = new byte[11];
    int seconds = time % 60;
    int minutes = time / 60;
    copyNumberEx(buf, 10, seconds);
    buf[8] = 12;
    // 3 covers the two seconds slots and index 8; minutes digits end at index 7 and make up the
    // rest.
    int dataLen = 3 + copyNumberEx(buf, 7, minutes);
    byte[] data = new byte[dataLen];
    System.arraycopy(buf, 11 - dataLen, data, 0, dataLen);
    return data;
  }
  
  /**
   * Returns num's digit values in an array of exactly their length.
   */
  public static final byte[] NumToText(int num)
  {
    byte[] buf = new byte[10];
    int dataLen = copyNumber(buf, num);
    byte[] data = new byte[dataLen];
    System.arraycopy(buf, 0, data, 0, dataLen);
    return data;
  }

  /**
   * Resolves name through MainCanvas.instance's class, so it is relative to that class's package
   * unless it starts with '/'.
   */
  public static final DataInputStream getFile(String name)
  {
    return new DataInputStream(MainCanvas.instance.getClass().getResourceAsStream(name));
  }

  public static final byte[] readByteArray(DataInputStream dis, int len)throws Exception
  {
    byte[] a = new byte[len];
    dis.readFully(a);
    return a;
  }

  /**
   * Each byte is read as unsigned 0 to 255 and widened to short.
   */
  public static final short[] readByteArrayAsShort(DataInputStream dis, int len)throws Exception
  {
    short[] a = new short[len];
    for(int i = 0; i < len; i++)
      a[i] = (short)dis.readUnsignedByte();
    return a;
  }

  public static final short[] readShortArray(DataInputStream dis, int len)throws Exception
  {
    short[] a = new short[len];
    for(int i = 0; i < len; i++)
      a[i] = dis.readShort();
    return a;
  }

  public static final boolean[] readBoolArray(DataInputStream dis, int len)throws Exception
  {
    boolean[] a = new boolean[len];
    for(int i = 0; i < len; i++)
      a[i] = dis.readBoolean();
    return a;
  }

  /**
   * Opens the named store without creating it and returns record 1 as a stream; a missing store or
   * any other failure prints the stack trace and returns null, so callers must check.
   */
  public static final DataInputStream storeGet(String path)
  {
    try
    {
      RecordStore db = RecordStore.openRecordStore(path, false);
      byte[] rec = db.getRecord(1);
      db.closeRecordStore();
      return new DataInputStream(new ByteArrayInputStream(rec));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Deletes the store first so the recreated store holds only the newly added record, the first in
   * a new store, which storeGet reads as record 1; a missing store makes the delete print a trace
   * but the save still proceeds.
   */
  public static void storeSet(String path, ByteArrayOutputStream baos)
  {
    try
    {
      storeDelete(path);

      RecordStore db = RecordStore.openRecordStore(path, true);
      db.addRecord(baos.toByteArray(), 0, baos.size());
      db.closeRecordStore();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public static void storeDelete(String path)
  {
    try
    {
      RecordStore.deleteRecordStore(path);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Requests a repaint, flushes it with serviceRepaints, then yields until MainCanvas.bPaintOk
   * turns true, so the caller blocks until that flag is set.
   */
  public static final void Load_Repaint()
  {
    MainCanvas.bPaintOk = false;
    MainCanvas.instance.repaint();  
    MainCanvas.instance.serviceRepaints();

    while(!MainCanvas.bPaintOk)
      Thread.yield();
  }

  /**
   * Waits until MainCanvas._iTaskId is 0, stores the new id and starts a new thread running
   * MainCanvas.instance; the final yield gives that thread a chance to start.
   */
  public static final void newTask(int iTaskId)
  {
    while(MainCanvas._iTaskId != 0)
      Thread.yield();

    MainCanvas._iTaskId = iTaskId;
    new Thread(MainCanvas.instance).start();
    Thread.yield();
  }

  /**
   * Calls destroyApp(false) on M._instance; failure records code 288.
   */
  public static final void terminate()
  {
    try{
    M._instance.destroyApp(false);
  }
  catch(Exception e)
  {
        Logic._iExceptionCounter = 288;
         Logic._sExceptionCounter = Logic._sExceptionCounter+","+Integer.toString(Logic._iExceptionCounter);
  }
  }
}
