/**
 * This class implements most menu code.
 */
public class Menus {

	public static final int INDEX_MENUTYPE = 0;
	//*
	public static final int INDEX_TEXT_HEADER = 1;
	public static final int INDEX_TEXT_SOFT1 = 2;
	public static final int INDEX_TEXT_SOFT2 = 3;
	//*
	public static final int INDEX_CONTROL_CURRENTITEM = 4;
	public static final int INDEX_UNCONTR_SOFT1SCENE = 4;
	//*
	public static final int INDEX_SOFT2SCENE = 5;
	//*
	public static final int INDEX_MENU_FIRSTITEM = 6;
	public static final int INDEX_VIEWER_TEXT = 6;

	public static int iMenuType;
	public static boolean bScrolling;
	public static boolean bControllable;
	
	/** selects where to read data from */
	public static int iDataSource;
	
	/** height of each menu item */
	public static int iItemHeight;
	/** vertical offset of the text within an item */
	public static int iTextOffset;
	
	/**
	 * Left bound of the menu content.
	 */
	public static int iContentX1;
	/** Right bound of each menu item */
	public static int iContentX2;
	/** Width of each highlight bar */
	public static int iBarWidth;
	/** X coordinate of horizontal alignment anchor */
	public static int iAnchorX;
	/** horizontal alignment CENTER or LEFT */
	public static int iAnchorConstant;
	
	public static int iTopY;
	
	/** font used for regular items */
	public static int iFont;
	
	public static short arrMenuData[];
	
	public static int iRequestedCurrentItem = -1;
	private static int currItemNum = 0;
	
	/** 
	 * Disabled items in this menu, 1 bit per item
	 * !IMPORTANT: Implies this menu can only hold 32 items.
	 */
	public static int iDisableBits;
	
	/** number of items in the current menu */
	public static int iNumItems;
	
	/** Index of topmost item in current menu */
	public static int iTopItem;
	/** number of menu items fitting the screen before scroll bar appears */
	public static int iNumFitting;
		
	private static final int TYPEMATIC_DELAY = 400;
	private static final int TYPEMATIC_REPEAT = 160;
	private static long lTypematic;
	private static long graphic_lStart;
		
	/**
	 * Constructor for a new menu, puts current selection item in center of screen,
	 * reads backgrounds and menu data if needed
	 */
	public static final void constructMenu() {
		arrMenuData = Man.arrMenuData[Man.iNextScene -Man.SC_MENU_MIN];				
		
		int iType = arrMenuData[ INDEX_MENUTYPE ];
		bControllable = false;
		iContentX1 = Skin.MENU_CONTENT_X1;
		
		switch (iDataSource = Skin.MENU_TYPEINFO_DATASOURCE[iType]) {
		case Skin.DATASOURCE_ARRAY_CONTROLLABLE:
			// controllable menu: make it selectable and read its items from the data
			bControllable = true;
			iDataSource = Skin.DATASOURCE_ARRAY;
			// NO BREAK !
		case Skin.DATASOURCE_ARRAY:
			// get size from data arrays
			// NOTE: the down shift serves as a faster divide by 2
			iNumItems = arrMenuData.length - INDEX_MENU_FIRSTITEM >> 1;
			break;
		case Skin.DATASOURCE_TEXT:
			// get size from text arrays: find which text is viewed
			int iText = arrMenuData[ INDEX_VIEWER_TEXT ];

			wrap_arrText = Dev._Texts;
			wrap_iStartIndex = Dev._TextIndexes[iText];
			wrap_iEndIndex = Dev._TextIndexes[iText +1];
			iContentX1 = 8;
			// wrap with the widths of the font this viewer draws in
			iFont = Skin.MENU_TYPEINFO_FONT[iType];
			wrapText();
			break;
		case Skin.DATASOURCE_HISCORES:
			// hard-coded number of items for HISC menu :
			iNumItems = Skin.HISC_COUNT;
			break;
		}

		// if a specific item is requested, overwrite current item index
		if (iRequestedCurrentItem >= 0) {
			arrMenuData[ INDEX_CONTROL_CURRENTITEM ] = (short)iRequestedCurrentItem;
			iRequestedCurrentItem = -1;
		}
		
		// skip disabled items
		while ((iDisableBits & (1 << arrMenuData[ INDEX_CONTROL_CURRENTITEM ])) != 0) {
			if (++arrMenuData[ INDEX_CONTROL_CURRENTITEM ] >= iNumItems) {
				arrMenuData[ INDEX_CONTROL_CURRENTITEM ] = 0;
			}
		}
		
		// The main menu is the sliding viewer. It reuses iNumFitting as the previous item and iAnchorX
		// as the slide distance, so the list layout below is skipped.
		if (Man.iNextScene == Man.SC_MENU_MAIN) {
			// if scene is to be (re)constructed, reset this one
			iNumFitting = 0;
			graphic_lStart = 0;
			return;
		}
		
		iFont = Skin.MENU_TYPEINFO_FONT[iType];
		iItemHeight = Skin.MENU_TYPEINFO_ITEM_HEIGHT[iType];
		
		int iHeaderBar = 0;
		if (arrMenuData[ INDEX_TEXT_HEADER ] != 0) {
			iHeaderBar = 21;
		}
		
		// menu items must fit between header bar and bottom (299)
		iNumFitting = Skin.getNumFitting(Skin.MENU_BOX_Y1_NOHEADER + iHeaderBar, Skin.MENU_BOX_Y2, iItemHeight);
		// manually center selection as much as possible
		iTopItem = bControllable ?
			Math.max(0, Math.min(iNumItems -iNumFitting, arrMenuData[ INDEX_CONTROL_CURRENTITEM ] -(iNumFitting >> 1))) : 0;
		bScrolling = (iNumItems > iNumFitting);
		int iNumDrawn = Math.min(iNumItems, iNumFitting);
		
		// center vertically within available room
		iTopY = (Skin.MENU_BOX_Y2 + Skin.MENU_BOX_Y1_NOHEADER + iHeaderBar) -iNumDrawn * iItemHeight >> 1;
		iAnchorConstant = Skin.MENU_TYPEINFO_ALIGNMENT_X[iType];
		iTextOffset = Skin.MENU_TYPEINFO_TEXTOFFSET_Y[iType];
		
		// The right bound mirrors the left one on the 240 pixel wide screen.
		iContentX2 = Dev.W - iContentX1;

		iBarWidth = Skin.MENU_BAR_WIDTH;
		int iBoxX2 = Skin.MENU_BOX_X2;
		
		// if a scroll bar is needed, the highlight and box will be narrowed..
		if (bScrolling) {
			// Track, box and content lose 4 pixels on the right to make room for the scroll bar at
			// x 234.
			iBarWidth -= Skin.MENU_SCROLLBAR_BOXSHRINK;
			iBoxX2 -= Skin.MENU_SCROLLBAR_BOXSHRINK;
			iContentX2 -= Skin.MENU_SCROLLBAR_BOXSHRINK;			
		}
		
		// Alignment 0 anchors text at the left bound; anything else anchors it at the midpoint.
		iAnchorX = (iAnchorConstant == 0) ? iContentX1 : (iContentX1 + iContentX2) >> 1;
		Skin.drawBackground(arrMenuData[ INDEX_TEXT_HEADER ], arrMenuData[ INDEX_TEXT_SOFT1 ], arrMenuData[ INDEX_TEXT_SOFT2 ]);
		Skin.drawBox(Skin.MENU_BOX_X1, Skin.MENU_BOX_Y1_NOHEADER + iHeaderBar, iBoxX2, Skin.MENU_BOX_Y2);
		
		// drawMenuItem for each item in current menu
		for (int i = iTopItem; i < iTopItem + iNumDrawn; ++i) {
			drawMenuItem(i, true, false, (iDataSource == Skin.DATASOURCE_HISCORES) && (i == hisc_iCurrent));			
		}
		
		// reset the HISCtable's current item
		hisc_iCurrent = -1;
	}
		
	/**
	 * Animates a top shift in contents caused by currently controlled item becoming off-screen
	 */
	private static final void scrollUp() {
		if (iTopItem > 0) {
			// shift window up a notch
			Dev.switchToBuffer();
			drawMenuItem(--iTopItem, true, true, false);		
		}
	}	
	/**
	 * Animates a bottom shift in contents caused by currently controlled item becoming off-screen
	 */
	private static final void scrollDown() {
		if (iTopItem +iNumFitting < iNumItems) {
			// shift window down a notch
			Dev.switchToBuffer();
			drawMenuItem(iTopItem++ + iNumFitting, true, true, false);
		}
	}
	
	/**
	 * The first true result arms a 400 ms delay and later ones repeat every 160 ms; lTypematic = 0
	 * means no key is held.
	 */
	private static final boolean checkTypematic() {
		long lCurrent = System.currentTimeMillis();
		// if finished waiting
		if (lCurrent >= lTypematic) {
			// add wait time, or start new
			lTypematic = (lTypematic == 0) ?
				lCurrent + TYPEMATIC_DELAY : lTypematic + TYPEMATIC_REPEAT;
			return true;
		}
		return false;
	}
	
	/**
	 * Paints the current state of the menu, should be called at the end of onPaint calls,
	 * will automatically scroll the menu when current selection is going off-screen and
	 * animate the item viewer
	 */
	public static final void paint() {
		
		if (Man.iScene == Man.SC_MENU_MAIN) { 
		
			// draw the sliding item viewer
			long lElapsed = System.currentTimeMillis() - graphic_lStart;
			Dev.drawImage(1);
			
			int iItem;
			
			// draw scroll arrows, highlighted while animating
			boolean bAnimating = lElapsed < Skin.GRAPHIC_PRESSTIME;
			// The arrow on the side of the slide is highlighted for the first 300 ms.
			Dev.drawFrame(bAnimating && (iAnchorX < 0) ? 8 : 7, Skin.GRAPHIC_ARROW_X1, Skin.GRAPHIC_Y);
			Dev.drawFrame(bAnimating && (iAnchorX > 0) ? 10 : 9, Skin.GRAPHIC_ARROW_X2, Skin.GRAPHIC_Y);
			Dev.setClip(Skin.GRAPHIC_TEXT_X1, 0, Skin.GRAPHIC_TEXT_WIDTH, Dev.H);
			iItem = getAnimation(iAnchorX, 0, Skin.GRAPHIC_SCROLLTIME, lElapsed);
			
			// at first draw only the current message, and slide it out of view...
			Dev.drawText(Skin.GRAPHIC_FONT, arrMenuData[ INDEX_VIEWER_TEXT +arrMenuData[ INDEX_CONTROL_CURRENTITEM ] ], Dev.W2 + iItem, Skin.GRAPHIC_Y, Dev.AA_CENTER);
			if (iItem != 0) {
				// while animating, draw the previous message from the other
				// side, sliding so both messages move together.
				Dev.drawText(Skin.GRAPHIC_FONT, arrMenuData[ INDEX_VIEWER_TEXT +iNumFitting ], Dev.W2 +iItem -iAnchorX, Skin.GRAPHIC_Y, Dev.AA_CENTER);
			}
			Dev.setClip(0, 0, Dev.W, Dev.H);
			return;
		
			
		} else if (!bControllable) {

			final int iCommand;
			if (((iCommand = Man.iPressCommand) & Keys.BIT_UP) != 0) {
				if (!checkTypematic()) {
					return;
				}
				scrollUp();
			} else if ((iCommand & Keys.BIT_DOWN) != 0) {
				if (!checkTypematic()) {
					return;
				}
				scrollDown();
			} else {
				// Releasing the scroll keys resets the repeat so the next press acts at once.
				lTypematic = 0;
			}
		} else {
			// scroll up or down to correct position
			while (arrMenuData[ INDEX_CONTROL_CURRENTITEM ] < iTopItem) {
				scrollUp();
			}
			while (arrMenuData[ INDEX_CONTROL_CURRENTITEM ] >= (iTopItem +iNumFitting)) {
				scrollDown();
			}			
		}
		
		Dev.switchToCanvas();
		Dev.drawBuffer(0, 0);
				
		final int iOffset;

		// redraw scrolled parts by splitting them in two, and drawing them negative offset apart.
		if (bScrolling && (iOffset = (iTopItem % iNumFitting) * iItemHeight) != 0) {
			final int iTop = iNumFitting * iItemHeight -iOffset;
			Dev.setClip(Skin.MENU_BAR_X1, iTopY, iBarWidth, iTop);
			Dev.drawBuffer(0, -iOffset);
			Dev.setClip(Skin.MENU_BAR_X1, iTopY +iTop, iBarWidth, iOffset);
			Dev.drawBuffer(0, +iTop);
			Dev.setClip(0, 0, Dev.W, Dev.H);
		} 
		
		if (bControllable) {
			// draw the current item with highlight
			drawMenuItem(arrMenuData[ INDEX_CONTROL_CURRENTITEM ], false, false, true);
		}	
		
		Man.onDrawValues();
		
		// if scrolling is needed, draw scroll bar
		if (bScrolling) {			
			int iScrollHeight = iNumFitting * iItemHeight;
			if (iTopItem > 0) {
				Dev.drawFrame(5, Skin.MENU_SCROLLBAR_X, iTopY); // top arrow
			}
			if (iTopItem +iNumFitting < iNumItems) {
				Dev.drawFrame(6, Skin.MENU_SCROLLBAR_X, iTopY +iScrollHeight); // bottom arrow
			}
			Dev.setColor(Skin.COLOR_MENU_SCROLLBAR);
			Dev.fillRect(Skin.MENU_SCROLLBAR_X, iTopY, Skin.MENU_SCROLLBAR_WIDTH, iScrollHeight);
			int iThumbHeight = iScrollHeight >> 2;
			Dev.setColor(Skin.COLOR_MENU_SCROLLBAR_THUMB);
			// The thumb is a quarter of the track height and moves linearly from top to bottom as
			// iTopItem goes from 0 to iNumItems - iNumFitting. bScrolling guarantees that divisor
			// is positive.
			Dev.fillRect(Skin.MENU_SCROLLBAR_X, iTopY + ((iScrollHeight - iThumbHeight) * iTopItem / (iNumItems -iNumFitting)), Skin.MENU_SCROLLBAR_WIDTH, iThumbHeight);
		}
		
		if (iDataSource == Skin.DATASOURCE_TEXT) {
			// draw wrapped text + image
			Dev.setClip(0, iTopY, 224 + 16, iNumFitting * iItemHeight);
			for (int i = 0; i < wrap_iPicCount; ++i) {
				Dev.drawFrame(Help.HELP_ILLUSTRATIONS[i], 12, iTopY +(wrap_arrPicLine[i] -iTopItem) * iItemHeight);
			}
		}
	} // end method paint()
	

	public static final void operateMenu(int iKeyAction) {
		
		if (Man.iScene == Man.SC_MENU_MAIN) {
			
			// remember the previous item for the slide animation
			iNumFitting = arrMenuData[ INDEX_CONTROL_CURRENTITEM ];
			graphic_lStart = System.currentTimeMillis();

			switch (iKeyAction) {
			case Keys.ACT_UP:
				iAnchorX = -Skin.GRAPHIC_TEXT_WIDTH;
				break;
			case Keys.ACT_LEFT:
				// Left and right are mapped onto up and down so the selection code below moves the
				// item in the same direction.
				iKeyAction = Keys.ACT_UP;
				iAnchorX = -Skin.GRAPHIC_TEXT_WIDTH;
				break;
			case Keys.ACT_RIGHT:
				iKeyAction = Keys.ACT_DOWN;
				// NO BREAK
			case Keys.ACT_DOWN:
				iAnchorX = +Skin.GRAPHIC_TEXT_WIDTH;
				break;
				
			default:
				// if any other key, do not animate
				graphic_lStart = 0;
				break;
			}
		}
		
		
		if (iKeyAction == Keys.ACT_MENU) {
			doAction(arrMenuData[ INDEX_SOFT2SCENE ]);
		}
		
		if (bControllable) {
			switch (iKeyAction) {
			case Keys.ACT_UP:
				do {
					if (--arrMenuData[ INDEX_CONTROL_CURRENTITEM ] < 0) {
						arrMenuData[ INDEX_CONTROL_CURRENTITEM ] = (short) (iNumItems -1);
					}
				} while ((iDisableBits & (1 << arrMenuData[ INDEX_CONTROL_CURRENTITEM ])) != 0);
				break;
			case Keys.ACT_DOWN:
				do {
					if (++arrMenuData[ INDEX_CONTROL_CURRENTITEM ] >= iNumItems) {
						arrMenuData[ INDEX_CONTROL_CURRENTITEM ] = 0;
					}
				} while ((iDisableBits & (1 << arrMenuData[ INDEX_CONTROL_CURRENTITEM ])) != 0);
				break;
			case Keys.ACT_FIRE:
				
				if (arrMenuData[ INDEX_TEXT_HEADER ] == 51) {
					Logic._iLevelPractice = arrMenuData[ INDEX_CONTROL_CURRENTITEM ];
					// Actions are stored after all item texts, at FIRSTITEM + iNumItems + current.
					doAction(arrMenuData[ INDEX_MENU_FIRSTITEM +iNumItems +arrMenuData[ INDEX_CONTROL_CURRENTITEM ] ]);
				} else {
					// fire special item or call submenu
					doAction(arrMenuData[ INDEX_MENU_FIRSTITEM +iNumItems +arrMenuData[ INDEX_CONTROL_CURRENTITEM ] ]);
				}
				break;
			}
		}
	} // end method operateMenu(int)

	/**
	 * Draws an item; bFirst places it by its slot in the buffer, otherwise relative
	 * to the top item. bClear clears its background, bCurrent draws its highlight bar.
	 */
	private static final void drawMenuItem(int iRelItem, boolean bFirst, boolean bClear, boolean bCurrent) {
		
		// With bFirst the item goes to its ring slot in the buffer, for example item 13 of 10
		// fitting goes to slot 3; otherwise it is placed on screen relative to iTopItem.
		final int y = iTopY + (bFirst ? iRelItem % iNumFitting : iRelItem -iTopItem) * iItemHeight;
		if (bClear) {
			Dev.setColor(Skin.COLOR_MENU_BOX);
			Dev.fillRect(Skin.MENU_BAR_X1, y, Skin.MENU_BAR_WIDTH_SCROLLBAR, iItemHeight);				
		}
					
		// next check if item to draw is disabled
		if ((iDisableBits & (1 << iRelItem)) != 0) {
			return;
		}
		if (bCurrent) {
			Dev.setColor(Skin.COLOR_MENU_SELECTED);
			Dev.fillRect(Skin.MENU_BAR_X1, y, iBarWidth, Skin.MENU_BAR_HEIGHT);
		}
		
		int offsY = y + iTextOffset;
		switch (iDataSource) {
		case Skin.DATASOURCE_ARRAY:
	        Dev.drawText(iFont, arrMenuData[ INDEX_MENU_FIRSTITEM +iRelItem ], iAnchorX, offsY, iAnchorConstant);
	        break;
	    case Skin.DATASOURCE_HISCORES:
	        Dev.drawText(iFont, hisc_arrName[iRelItem], 0, hisc_arrLength[iRelItem], iAnchorX, offsY, iAnchorConstant);
	        Dev.drawNumber(iFont, hisc_arrScore[iRelItem], Skin.MENU_CONTENT_X2, offsY, Dev.AA_TOPRIGHT);
	        break;
	    case Skin.DATASOURCE_TEXT: // draw an item of the wrapped text
	        Dev.drawText(iFont, Dev._Texts, wrap_arrBreaks[iRelItem], wrap_arrBreaks[iRelItem +1] -1, iAnchorX, offsY, iAnchorConstant);
	        break;
		}
	}

	/**
	 * Draw OnOff state in final area of the item.
	 */
	public static final void drawOnOff(int iItemIndex, boolean bState) {
		drawValue(iItemIndex, bState ? 12 : 13);
	}
	
	/**
	 * Draw enabled-disabled state in final area of the item.
	 */
	public static final void drawEnabledDisabled(int iItemIndex, boolean bState) {
		drawValue(iItemIndex, bState ? 72 : 73);
	}
	
	/**
	 * Draw the text with the given index in final area of item
	 */
	public static final void drawValue(int iItemIndex, int iValueIndex) {
		if ((iDisableBits & (1 << iItemIndex)) != 0) {
			return;
		}
		if ((iItemIndex < iTopItem) || (iItemIndex >= iTopItem +iNumFitting)) {
			return;
		}
		// Only visible rows are drawn, at screen positions relative to the top item.
		final int y = iTopY + (iItemIndex -iTopItem) % iNumFitting * iItemHeight;
		Dev.drawText(iFont, iValueIndex, iContentX2, y + iTextOffset, Dev.AA_TOPRIGHT);
		return;
	}	

	/**
	 * Values from 100 on switch to that scene, lower values are passed to Man.onAction.
	 */
	public static final void doAction(int iAction) {
		// Actions of 100 and above are scene numbers.
		if (iAction >= Man.SC_MIN) {
			// Scene calls
			Man.iNextScene = iAction;
		} else {
			Man.onAction(iAction);
		}
	}
	
	//////////////////
	/// enter Name ///
	//////////////////
	public static final int ENTER_MAXLENGTH = 30;
	public static final byte[] enter_arrText = new byte[ENTER_MAXLENGTH];
	public static int enter_iLength;
	
	public static final void Enter_construct() {
		// grid columns and rows are read from text 22, the characters from text 23
		final int index = Dev._TextIndexes[22];
		iNumFitting = Dev._Texts[index];
		byte iNumLines = Dev._Texts[index +1];
		// The last cell, with index iNumItems, is not a character; choosing it deletes instead.
		iNumItems = Dev.textLength(23) -1;
		// Text 22 starts with the column and row counts of the character grid, and the cells are
		// spaced across 224 pixels.
		iAnchorX = Skin.ENTER_ABC_WIDTH / iNumFitting;
		iItemHeight = Skin.ENTER_MATRIX_HEIGHT / (1 + iNumLines);
		iContentX1 = Dev.W -((iNumFitting -1) * iAnchorX) >> 1;
		iTopY = 336 -((iNumLines -1) * iItemHeight) >> 1;
		iTopItem = 0;
		Dev.switchToBuffer();
				
		Skin.drawBackground(Skin.ENTER_HEADER_TEXT, 24, 25);
		Skin.drawBox(Skin.ENTER_CONTENT_X1, Skin.ENTER_LINE_Y1, Skin.ENTER_CONTENT_X2, Skin.ENTER_LINE_Y2);
		Skin.drawBox(Skin.ENTER_CONTENT_X1, Skin.ENTER_MATRIX_Y1, Skin.ENTER_CONTENT_X2, Skin.ENTER_MATRIX_Y2);
		
		short iStart = Dev._TextIndexes[23];
		int x, y;
		for (int i = 0; i <= iNumItems; ++i) {

			x = iContentX1 + (i%iNumFitting) *iAnchorX;
			y = iTopY + (i/iNumFitting) *iItemHeight +1;
			
			Dev.drawText(Skin.FONT_ENTER, Dev._Texts, iStart +i, iStart +i +1, x, y, Dev.AA_TOP);
		}
	}
	
	public static final void Enter_KeyPress(int iKeyCode, int iKeyAction) {		
		if (iKeyCode == Keys.ENTER_KEY_ERASE) {
			// "back-space"
			if (enter_iLength > 0) {
				--enter_iLength;
			}
		} else {
			switch (iKeyAction) {
			case Keys.ACT_UP: iTopItem = Math.max(iTopItem -iNumFitting, 0); break;
			case Keys.ACT_LEFT: iTopItem = Math.max(iTopItem -1, 0); break;
			case Keys.ACT_RIGHT: iTopItem = Math.min(iTopItem +1, iNumItems); break;
			case Keys.ACT_DOWN: iTopItem = Math.min(iTopItem +iNumFitting, iNumItems); break;
			case Keys.ACT_FIRE:
				if (iTopItem == iNumItems) {
					if (enter_iLength > 0) {
						--enter_iLength;
					}
				}
				else {
					if (enter_iLength < ENTER_MAXLENGTH) {
						enter_arrText[enter_iLength++] = Dev._Texts[Dev._TextIndexes[23] +iTopItem];
					}

					// A character that makes the name wider than 120 pixels is taken back out.
					if (Dev.textWidthTotal(Skin.FONT_ENTER, enter_arrText, 0, enter_iLength) > Skin.ENTER_MAXWIDTH) {
						--enter_iLength;
					}
				}
				break;
			case Keys.ACT_MENU:
				// insert new entry by score, starting from the last place
				hisc_iCurrent = HISC_LASTENTRY;
				
				// This is an insertion sort from the last place: entries with a lower score shift
				// down one and the last entry drops out, while ties stay ahead of the new score.
				while ((hisc_iCurrent > 0) && (hisc_arrScore[hisc_iCurrent -1] < Logic._iScores)) {
					--hisc_iCurrent;
					// swap entries
					byte[] a = hisc_arrName[hisc_iCurrent +1];
					hisc_arrName[hisc_iCurrent +1] = hisc_arrName[hisc_iCurrent];
					hisc_arrName[hisc_iCurrent] = a;
					hisc_arrLength[hisc_iCurrent +1] = hisc_arrLength[hisc_iCurrent];
					hisc_arrScore[hisc_iCurrent +1] = hisc_arrScore[hisc_iCurrent];
				}
				
				hisc_arrLength[hisc_iCurrent] = (byte)enter_iLength;
				System.arraycopy(enter_arrText, 0, hisc_arrName[hisc_iCurrent], 0, enter_iLength);
				hisc_arrScore[hisc_iCurrent] = Logic._iScores;
				Man.iNextScene = Man.LAC_SAVEHISCORES;
				break;
			}
		}		
	}
	
	public static final void Enter_paint() {
		Dev.drawBuffer(0, 0);
		
		int x, y;
		x = (iTopItem % iNumFitting);
		y = (iTopItem / iNumFitting);
		x = iContentX1 + (x *iAnchorX);
		y = iTopY + (y *iItemHeight);
		
		Dev.setColor(0);
		Dev.fillRect(x -(iAnchorX >> 1), y, iAnchorX, 20 +1);
		
		int index = Dev._TextIndexes[23] +iTopItem;
		Dev.drawText(Skin.FONT_ENTER, Dev._Texts, index, index +1, x, y +1, Dev.AA_TOP);
		
		Dev.drawText(Skin.FONT_ENTER, enter_arrText, 0, enter_iLength, Dev.W2, Skin.ENTER_LINE_TEXT_Y, Dev.AA_CENTER);
	}
	
	
	/////////////////////
	/// HISC'ER STUFF ///
	/////////////////////
	public static final int HISC_LASTENTRY = Skin.HISC_COUNT -1;
	public static int hisc_iCurrent = -1;
	
	public static final byte[][] hisc_arrName = new byte[Skin.HISC_COUNT][ENTER_MAXLENGTH];
	public static final byte[] hisc_arrLength = new byte[Skin.HISC_COUNT];
	public static final int[] hisc_arrScore = new int[Skin.HISC_COUNT];
	
	public static byte[] wrap_arrText;
	public static int wrap_iStartIndex;
	public static int wrap_iEndIndex;
	private static final int[] wrap_arrBreaks = new int[100];
	private static final int[] wrap_arrPicLine = new int[10];
	private static int wrap_iPicCount;
	
	/**
	 * Splits the text between wrap_iStartIndex and wrap_iEndIndex into lines,
	 * filling the line breaks and the lines of the pictures
	 */
	public static final void wrapText() {
		int x = 0;
		int x2 = 0;
		int lastSpace = -1;
		byte b;
		iNumItems = 0;
		wrap_iPicCount = 0;
        // Breaks holds start offsets: line n spans wrap_arrBreaks[n] up to wrap_arrBreaks[n+1]-1,
        // so entry 0 is the text start and each newline records the offset just past it.
        for (int i = wrap_arrBreaks[0] = wrap_iStartIndex; i < wrap_iEndIndex; i++) {
			switch (b = wrap_arrText[i]) {
			case -5:
				
				// A picture byte records the line after the break it forces, so paint draws that
				// illustration at the line that follows.
				wrap_arrPicLine[wrap_iPicCount++] = iNumItems +1;

				// NO BREAK !
			case Dev.CHAR_CR:
				wrap_arrBreaks[++iNumItems] = i +1;
				lastSpace = -1;
				x = x2 = 0;
				break;
			case Dev.CHAR_SPACE:
				lastSpace = i;
				// x2 keeps the width up to and including the last space, so after a wrap x -= x2
				// leaves the carried-over word's width.
				x2 = x += Dev.charWidthAdvance( iFont, b );
				break;
			default: // regular character
				// When the width passes 220 the line breaks after the last space, and x keeps only
				// the width typed since that space; with no space so far the line simply runs on.
				if ((x += Dev.charWidthAdvance( iFont, b )) > Skin.MENU_VIEWER_WIDTH) {
					if (lastSpace >= 0) {
						wrap_arrBreaks[++iNumItems] = lastSpace +1;
						lastSpace = -1;
						x -= x2;
					}
				}
				break;
			}
		}
        // The closing entry is end+1 so the last line, drawn up to break-1, still ends at
        // wrap_iEndIndex like every line ended by a break byte.
        wrap_arrBreaks[++iNumItems] = wrap_iEndIndex +1;
	}
	
	public static final int getAnimation(int iStart, int iEnd, int iLimit, long lElapsed) {
		// limit and smoothen
		if (lElapsed >= iLimit) {
			return iEnd;
		}
		// Linear interpolation; for example from -204 to 0 over 400 ms, at 100 ms the result is
		// -153.
		return (int)(iStart +(iEnd -iStart) * lElapsed / iLimit);
	}	
}
