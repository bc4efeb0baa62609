/**
 * Collects the screen layout in pixels, colors, font ids, timing values and per-menu-type lookup
 * tables as static constants, plus two helpers that paint menu chrome through Dev. Most values are
 * literals, but several are derived from others when the class loads, and HISC_COUNT is computed
 * by calling getNumFitting during static initialization. The MENU_TYPEINFO arrays are parallel
 * tables indexed by a MENUTYPE value, so one menu type reads its data source, alignment, font, row
 * height and text offset from the same position in each table. A screen is drawn by calling
 * drawBackground first, which switches to the buffer and clears it, then drawBox for each panel.
 */
public class Skin
{
public static final int FONT_HEIGHT = 15;
	
public static final int	COLOR_MENU_BACK				= 0x80;
public static final int	COLOR_MENU_BOX				= 0x1385;
public static final int	COLOR_MENU_LINES			= 0xBBFAFD;
public static final int	COLOR_MENU_SELECTED			= 0x000000;
public static final int	COLOR_MENU_SCROLLBAR		= 0;
public static final int	COLOR_MENU_SCROLLBAR_THUMB	= 0x5585;
public static final int	COLOR_PROGRESS_DARK			= 0;
public static final int	COLOR_PROGRESS_LIGHT		= 0x1385;

public static final int	COLOR_MENU_LINE_TOP			= 0xBBFAFD;
public static final int	COLOR_MENU_LINE_BOTTOM		= 0xBBFAFD;
public static final int	COLOR_MENU_LINE_LEFT		= 0xBBFAFD;
public static final int	COLOR_MENU_LINE_RIGHT		= 0xBBFAFD;

public static final int	FONT_HEADER					= 0;
public static final int	FONT_SOFTKEYS				= 0;
public static final int	FONT_MENU					= 0;
public static final int	FONT_HELP					= 0;

public static final int	FONT_GAME					= 1;

public static final int	FONT_ENTER					= 0;
public static final int	PROGRESS_X0					= 5;
public static final int	PROGRESS_HEIGHT				= 15;
/**
 * With PROGRESS_HEIGHT 15 the bar covers y 303 to 318, and with PROGRESS_X0 5 and width 230 it
 * covers x 5 to 235.
 */
public static final int	PROGRESS_Y0					= 303;
public static final int	PROGRESS_WIDTH				= 230;

//--------------------- Main menus ------------------------------
public static final int	MENU_HEADER_Y				= 3;
public static final int	MENU_SOFTKEY_X1				= 8;
public static final int	MENU_SOFTKEY_X2				= 232;
/**
 * drawBackground pairs this y with bottom anchors, so it is the bottom edge of the softkey labels,
 * not their top.
 */
public static final int	MENU_SOFTKEY_Y				= 320;
public static final int	MINE						= 3;
public static final int	MENU_BOX_Y1					= 24 ;
/**
 * Used instead of MENU_BOX_Y1 when a menu has no header; it equals MENU_HEADER_Y, so the box
 * starts where the header text would.
 */
public static final int	MENU_BOX_Y1_NOHEADER		= 3 ;
public static final int	MENU_BOX_Y2					= 299 ;
public static final int	MENU_BOX_X1					= 3 ;
public static final int	MENU_BOX_X2					= 237 ;

/**
 * getNumFitting subtracts this once from the usable height, so it covers the top and bottom
 * margins together.
 */
public static final int	MENU_Y_MARGIN_DOUBLE		= 6 ;
public static final int	MENU_BAR_X1					= 8 ;
public static final int	MENU_BAR_WIDTH				= 224 ;
public static final int	MENU_BAR_HEIGHT				= 18 ;
public static final int	MENU_CONTENT_X1				= 12 ;
public static final int	MENU_CONTENT_X2				= 228 ;
public static final int	MENU_SCROLLBAR_WIDTH		= 5 ;
public static final int	MENU_SCROLLBAR_BOXSHRINK	= 4 ;
public static final int	MENU_SCROLLBAR_X			= 234 ;
/**
 * Worked value: 234 - 12 - 1 = 221 pixels, which keeps the bars one pixel clear of the scrollbar
 * column.
 */
public static final int	MENU_BAR_WIDTH_SCROLLBAR	= MENU_SCROLLBAR_X - MENU_CONTENT_X1 - 1; //How wide the bars are if we have a scrollbar

public static final int	MENU_ITEM_HEIGHT_SPARSE		= 21 ;
public static final int	MENU_TEXTOFFSET_SPARSE		= 1 ;

/**
 * Dense and sparse rows are both 21 pixels high; only the text offset differs (0 against 1).
 */
public static final int	MENU_ITEM_HEIGHT_DENSE		= 21 ;
public static final int	MENU_TEXTOFFSET_DENSE		= 0 ;

public static final int	MENU_VIEWER_WIDTH			= 220 ;

public static final int	CONFIRM_EXIT_W				= 99 ;
public static final int	CONFIRM_EXIT_H				= 36 ;
public static final int	CONFIRM_EXIT_CENTER			= 160 ;
public static final int	CONFIRM_EXIT_BORDER			= 4 ;


//---------- Hi-scores ------------
public static final int	HISC_BOX_Y1					= 24 ;
public static final int	HISC_ITEM_HEIGHT			= 21 ;
/**
 * Worked value: (299 - 24 - 6) / 21 = 269 / 21 = 12 rows fit, and min caps the count at 10.
 */
public static final int	HISC_COUNT					= Math.min(10, Skin.getNumFitting(HISC_BOX_Y1, Skin.MENU_BOX_Y2, Skin.HISC_ITEM_HEIGHT));
/**
 * With HISC_COUNT at 10 this is 9, the index of the last shown entry.
 */
public static final int	HISC_LASTENTRY				= HISC_COUNT-1 ;
public static final int	HISC_TEXTOFFSET				= 1 ;

//---------------------------- Graphic buttons -------
public static final int	GRAPHIC_Y					= 305 ;
public static final int	GRAPHIC_ARROW_X1			= 15 ;
public static final int	GRAPHIC_ARROW_X2			= 225 ;
public static final int	GRAPHIC_TEXT_X1				= GRAPHIC_ARROW_X1 + 3 ;
public static final int	GRAPHIC_TEXT_X2				= GRAPHIC_ARROW_X2 - 3 ;
/**
 * Worked values: the text spans x 18 to 222, so the width is 204 pixels.
 */
public static final int	GRAPHIC_TEXT_WIDTH			= GRAPHIC_TEXT_X2 - GRAPHIC_TEXT_X1 ;
public static final int	GRAPHIC_PRESSTIME			= 300 ;	// miliseconds, after this time we scroll
public static final int	GRAPHIC_SCROLLTIME			= 400 ;	// miliseconds from begin to end of scroll
public static final int	GRAPHIC_FONT				= FONT_MENU ;

//--------------------------- Enter -------------------
public static final int	ENTER_HEADER_TEXT			= 26 ;
public static final int	ENTER_CONTENT_X1			= 3 ;
public static final int	ENTER_CONTENT_X2			= 237 ;
public static final int	ENTER_CONTENT_Y1			= 24 ;
public static final int	ENTER_CONTENT_Y2			= 299 ;
public static final int	ENTER_LINE_HEIGHT			= 27 ;

public static final int	ENTER_BOX_SPACING			= 4 ;
public static final int	ENTER_BAR_HEIGHT			= 21 ;
public static final int	ENTER_BAR_TEXTOFFSET		= 1 ;
public static final int	ENTER_MATRIX_REQUEST_ROWS	= 6 ; //How many rows are shown
public static final int	ENTER_MATRIX_REQUEST_ROWHEIGHT= 25 ; //Must be larger than font-size
public static final int	ENTER_ABC_WIDTH				= 224 ; //Width of bar with "ABC..." text and key arrows
public static final int	ENTER_MAXWIDTH				= 120 ; //Width of title bar with name / code

/**
 * Worked value: 299 - 24 = 275 pixels.
 */
public static final int	ENTER_CONTENT_HEIGHT		= ENTER_CONTENT_Y2 - ENTER_CONTENT_Y1 ;
public static final int	ENTER_MATRIX_REQUEST_HEIGHT	= 156 ;
public static final int	ENTER_MATRIX_GIVEN_HEIGHT	= 244 ;
/**
 * Matches ENTER_MATRIX_Y2 - ENTER_MATRIX_Y1 = 255 - 99 = 156, just as ENTER_LINE_Y2 -
 * ENTER_LINE_Y1 = 27 matches ENTER_LINE_HEIGHT; change these values in step.
 */
public static final int	ENTER_MATRIX_HEIGHT			= 156 ;
public static final int	ENTER_LINE_Y1				= 68 ;
public static final int	ENTER_LINE_Y2				= 95 ;
public static final int	ENTER_MATRIX_Y1				= 99 ;
public static final int	ENTER_MATRIX_Y2				= 255 ;

public static final int	ENTER_LINE_TEXT_Y			= 81 ;



//------------------ Menu types ---------------------------------------------
public static final byte	MENUTYPE_MENU			= 0 ;
public static final byte	MENUTYPE_MENU_SETTINGS	= 1 ;
public static final byte	MENUTYPE_HELP			= 2 ;
public static final byte	MENUTYPE_MESSAGE		= 3 ;
public static final byte	MENUTYPE_HISCORES		= 4 ;

public static final byte	DATASOURCE_ARRAY			= 0 ; //items are taken from an (String) array
public static final byte	DATASOURCE_ARRAY_CONTROLLABLE= 1 ; //items are taken from an (String) array and can be added / removed
public static final byte	DATASOURCE_TEXT				= 2 ; //items are taken from a long text message
public static final byte	DATASOURCE_HISCORES			= 3 ; //items are taken from the hi-scores

/**
 * Every MENU_TYPEINFO table needs exactly one entry per menu type, in MENUTYPE order. If a new
 * type is missing from any table, indexing that table with it throws
 * ArrayIndexOutOfBoundsException.
 */
public static final byte[]	MENU_TYPEINFO_DATASOURCE =			{
	DATASOURCE_ARRAY_CONTROLLABLE,
	DATASOURCE_ARRAY_CONTROLLABLE,
	DATASOURCE_TEXT,
	DATASOURCE_TEXT,
	DATASOURCE_HISCORES,
} ;

public static final byte[]	MENU_TYPEINFO_ALIGNMENT_X =			{
	1 ,
	0 ,
	0 ,
	1 ,
	0 ,
} ;

public static final byte[]	MENU_TYPEINFO_FONT =				{
	FONT_MENU ,
	FONT_MENU ,
	FONT_HELP ,
	FONT_HELP ,
	FONT_MENU ,
} ;

/**
 * The heights are stored as bytes, so each must stay at 127 or below; the hi-score row here is 25
 * pixels.
 */
public static final byte[]	MENU_TYPEINFO_ITEM_HEIGHT =			{
	MENU_ITEM_HEIGHT_DENSE ,
	MENU_ITEM_HEIGHT_DENSE ,
	MENU_ITEM_HEIGHT_DENSE ,
	MENU_ITEM_HEIGHT_DENSE ,
	25 ,
} ;

public static final byte[]	MENU_TYPEINFO_TEXTOFFSET_Y =		{
	MENU_TEXTOFFSET_SPARSE ,
	MENU_TEXTOFFSET_SPARSE ,
	MENU_TEXTOFFSET_DENSE ,
	MENU_TEXTOFFSET_SPARSE ,
	MENU_TEXTOFFSET_SPARSE ,
} ;


/**
 * Integer division drops any partial row, so only whole items count. A span smaller than the
 * margin gives zero or a negative count.
 */
public static final int getNumFitting(int y1, int y2, int itemHeight)
{
	return (y2 - y1 - MENU_Y_MARGIN_DOUBLE) / itemHeight;
}

/**
 * Clears the whole Dev.W by Dev.H buffer first, so anything drawn before this call is lost. The
 * header is centred on Dev.W2, and the two softkey labels are anchored to the left and right
 * edges.
 */
public static final void drawBackground(int text, int softl, int softr)
{
	Dev.switchToBuffer();
	Dev.setColor(Skin.COLOR_MENU_BACK);
	Dev.fillRect(0,0,Dev.W, Dev.H);
	Dev.drawText(FONT_HEADER, text, Dev.W2, Skin.MENU_HEADER_Y, Dev.AA_TOP);
	Dev.drawText(FONT_SOFTKEYS, softl, Skin.MENU_SOFTKEY_X1, Skin.MENU_SOFTKEY_Y, Dev.AA_BOTTOMLEFT);
	Dev.drawText(FONT_SOFTKEYS, softr, Skin.MENU_SOFTKEY_X2, Skin.MENU_SOFTKEY_Y, Dev.AA_BOTTOMRIGHT);
}

public static final void drawBox(int x1, int y1, int x2, int y2)
{
	Dev.setColor(Skin.COLOR_MENU_BOX);
	// Fills the interior, then draws a one-pixel border whose bottom and right edges sit at y2-1
	// and x2-1, inside the given rectangle.
	Dev.fillRect(x1, y1, x2-x1, y2-y1);
	Dev.setColor(Skin.COLOR_MENU_LINES);
	Dev.fillRect(x1, y1, x2-x1, 1);
	Dev.fillRect(x1, y2-1, x2-x1, 1);
	Dev.fillRect(x1, y1, 1, y2-y1);
	Dev.fillRect(x2-1, y1, 1, y2-y1);
	
	// corner frames: top-left, top-right, bottom-left, bottom-right
	Dev.drawFrame(0, x1, y1);
	// Unlike the border lines, the right and bottom corner frames are placed at x2 and y2
	// themselves.
	Dev.drawFrame(1, x2, y1);
	Dev.drawFrame(2, x1, y2);
	Dev.drawFrame(3, x2, y2);
}
	
}
