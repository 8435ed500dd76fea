/*
 * Manages up to 15 named horizontal tab strips in static parallel arrays; each strip holds up to
 * 20 items, each either an image pair or a text label. A strip is found by name through
 * indexOfTab, laid out once by layoutItems into x positions and scrolled horizontally by
 * tabScroll. navigate handles keys and pointer drags, and paint draws the strip. needsScroll
 * decides whether margins of marginSize are reserved at both ends. The aliases at the end forward
 * to these methods, some after checking that the strip has items.
 */
package unnamed;

public final class TabStrip {
    
    private static String tabNames[];
    /**
     * Per strip: left, top, width, height; the height covers both the header row of paddingSize
     * and the panel below it.
     */
    private static short tabRects[][];
	/**
	 * Per strip and item: element 0 is the image drawn when unselected and element 1 when
	 * selected; null marks a text item.
	 */
	private static short tabItemData[][][];
	private static String tabItemLabels[][];

	private static byte tabCurrent[];// TABS SELECTED ID
    
	/**
	 * Horizontal offset subtracted from item positions when hit-testing and drawing; it is kept at
	 * 0 or more.
	 */
	private static short tabScroll[];
	/**
	 * Absolute x of each item before scrolling; a 0 in the first element means the strip is not
	 * yet laid out.
	 */
	private static short tabPositions[][];

	/**
	 * Passed to TipPanel to draw item tabs; 19 also makes itemWidth give every item the same
	 * width.
	 */
	private static byte tabKinds[];
	private static byte tabStyles[];
	/**
	 * -1 until the panel body of the strip has been cached.
	 */
	private static byte tabMarks[];
    
	/**
	 * Width used for layout, scrolling and the arrows; it starts as the rectangle width.
	 */
	private static short tabWidths[];
	/**
	 * Read once, when the class is first used: the width and height of Background element 1876,
	 * used as the margin width and header height.
	 */
	private static int marginSize = Background.getWidth(1876, 0) ;
	private static int paddingSize = Background.getHeight(1876, 0);
	
	private static int base = DeviceInfo.getWidth();
    
	private static boolean tabFlag;
    /**
     * Last pointer x during a drag, or -1 when no drag is in progress.
     */
    private static int focusIndex;
    
    public static void setSelected(String tabName, int itemIndex)
    {
	int tabIndex;
    if( ( tabIndex = indexOfTab(tabName) ) >= 0)
    {   
    	layoutItems(tabName);
		int size= itemWidth(tabIndex, itemIndex);
		short sx=tabRects[tabIndex][0];
		short sw=tabRects[tabIndex][2];
		boolean needsFlag = needsScroll(tabIndex);
		int margin = (needsFlag ? marginSize << 1 : 0);
    	int tabW = sw-4-margin; // 4:TABS BORDER PIXELS
    	int gap = sx+(needsFlag ? marginSize : 0)+2; // 2:OUTER FRAME AND INNER HIGHLIGHT FRAME
    	tabCurrent[tabIndex] = (byte) itemIndex;
		// Same visibility rule as the key steps in navigate: an item past the right edge is
		// scrolled so its right edge lines up, and one left of gap so it starts at gap.
		if( tabPositions[tabIndex][itemIndex] + size - tabScroll[tabIndex] > sx + (tabW)  )
		{
		    tabScroll[tabIndex] = (short)(tabPositions[tabIndex][itemIndex] + size - gap - tabW);
		}
		else if( tabPositions[tabIndex][itemIndex] - tabScroll[tabIndex] < gap )
		{
		    tabScroll[tabIndex] = (short) (tabPositions[tabIndex][itemIndex] - gap);
		}
				
		// Either adjustment can go negative for items near the start; scrolling never goes left of
		// 0.
		if(tabScroll[tabIndex] < 0)
		{
		    tabScroll[tabIndex] = 0;
		}
    }
    }

    public static boolean addTab(String tabName, short wh[])
    {
        // The arrays are allocated on first use, and again after reset nulls them.
        if(tabNames == null)
        {
			int ts=15;
			tabNames = new String[ts];
		    tabRects = new short[ts][];
		    tabItemData = new short[ts][][];
			tabItemLabels = new String[ts][];
		    tabCurrent = new byte[ts];
		    
		    tabScroll = new short[ts];
			tabPositions = new short[ts][];//[ELEMENT_COUNT]
	
			tabKinds = new byte[ts];
			tabStyles = new byte[ts];
			tabFlag = false;
			tabMarks = new byte[ts];
			tabWidths = new short[ts];
			for(int i = 0; i < ts; i++)
			    tabMarks[i] = -1;
			
	    }
	
		int tabIndex;
	    // A duplicate name is refused, leaving the existing strip untouched.
	    if( ( tabIndex = indexOfTab(tabName) ) >= 0)
	    {
	        return false;
	    }
	    
	    
	    for(int i = 0; i < tabNames.length; i++)
	    {
	    	if( tabNames[i] == null )//find a empty area 
	    	{
	    		tabNames[i] = tabName;
	    		// The caller's array itself is stored, not copied, so later writes to wh change
	    		// this strip's rectangle.
	    		tabRects[i] = wh;
	   	 		tabItemData[i] = new short[20][];
	    		tabItemLabels[i] = new String[20];//[ELEMENT_COUNT]
	    		tabPositions[i] = new short[20];
				tabKinds[i]=4;
				tabStyles[i]=4;
				tabWidths[i]=wh[2];
	    		return true;
	    	}
	    }
	    
	    // Reached only when all 15 slots are taken.
	    DeviceInfo.log("添加标签面板缓冲区溢出！");
	    return false;
    }
    
    public static void addTabItem(String tabName, short itemData[], String itemLabel)
    {
		int tabIndex;
	    if( ( tabIndex = indexOfTab(tabName) ) >= 0)
	    {
	        for(int i = 0; i < tabItemData[tabIndex].length; i++)
	        {
				// Items are counted up to the first empty slot, so each item goes into the first
				// free one; a full strip of 20 ignores further items.
				if( tabItemData[tabIndex][i] == null && tabItemLabels[tabIndex][i] == null )
				{
			    	tabItemData[tabIndex][i] = itemData;
					tabItemLabels[tabIndex][i] = itemLabel;
			    	break;
				}
	        }
	    }
    }
    //delete a tab from tabs
    public static void removeTab(String tabName)
    {
		int tabIndex;
	    if( ( tabIndex = indexOfTab(tabName) ) >= 0)
	    {
	    	// Clearing the name frees the slot for addTab, which sets kind, style and width anew.
	    	tabNames[tabIndex]=null;
	    	tabRects[tabIndex]=null;
	    	tabItemData[tabIndex]=null;
	    	tabItemLabels[tabIndex]=null;
			tabCurrent[tabIndex]=0;
			tabScroll[tabIndex]=0;
			tabPositions[tabIndex]=null;
			tabMarks[tabIndex]=-1;
			tabWidths[tabIndex]=0;

	    }
    }
    //remove all tabs
    public static void reset()
    {
    	// After this, indexOfTab returns -1 for every name until addTab allocates again.
    	tabNames=null;
    	tabRects=null;
    	tabItemData=null;
    	tabItemLabels=null;
		tabCurrent=null;
		tabScroll=null;
		tabPositions=null;
		tabMarks=null;
		tabWidths=null;

		tabKinds=null;
		tabStyles=null;
		
		tabMarks=null;
    }
    
    public static int getSelected(String tabName)
    {
		int tabIndex;
    	if( ( tabIndex = indexOfTab(tabName) ) >= 0)
	    {
    		return tabCurrent[tabIndex];
    	}
    	return -1;
    }

    
    private static int itemWidth(int tabIndex, int itemIndex)
    {
    	int min=Background.getWidth(1964, 0);
		int size;
		// Side padding scaled to the screen: 12 pixels at 240 wide, 24 at 480.
		int LRP=12*base/240;
		if(tabKinds[tabIndex]==19)
		{
			size=min;
		}
		else
		{
	    	// Image items use the width of their unselected image; text items are at least min
	    	// wide.
	    	if( tabItemData[tabIndex][itemIndex] != null )
	    	{
				size=LRP+Background.getWidth(tabItemData[tabIndex][itemIndex][0], 0);
	    	}
	    	else
	    	{
				size=LRP+Canvas2.stringWidth(tabItemLabels[tabIndex][itemIndex]);
				if(size<min) size=min;
	    	}
		}
    	return size;
    }

    public static int navigate(String tabName, int type)
    {
		int tabIndex;
		if( (tabIndex=indexOfTab(tabName)) < 0)
		   return -1;
		
		layoutItems(tabName);
		byte current = tabCurrent[tabIndex];
		int count = countItems(tabName);
		short sx=tabRects[tabIndex][0];
		boolean needsFlag=needsScroll(tabIndex);
		int margin = (needsFlag ? marginSize << 1 : 0);
	    int tabW = tabWidths[tabIndex]-4-margin; // 4:TABS BORDER PIXELS
	    int gap = sx+(needsFlag ? marginSize : 0)+2; // 2:OUTER FRAME AND INNER HIGHLIGHT FRAME
		
		// 1 while key 4 is held and 2 while key 8 is held, checked alongside a fresh press of the
		// same key.
		int keyPressed=InputState.isKeyHeld(4)?1:InputState.isKeyHeld(8)?2:0;

		// Bit 1 of type enables keys and bit 2 the pointer; because of the else-if chain, a key
		// step skips pointer handling in the same call.
		if( (type & 1) == 1 && ( InputState.isKeyPressed(4) || keyPressed ==1 ) )
		{// previous
		    if(current > 0)
		    {
				int i = current - 1;
				// Moving left only needs the left edge checked: the item is scrolled so it starts
				// at gap.
				if(tabPositions[tabIndex][i] - tabScroll[tabIndex] < gap )
				{
				    // show previous item
				    tabScroll[tabIndex] = (short)(tabPositions[tabIndex][i]-gap);
				}
				--tabCurrent[tabIndex];
		    }
		    InputState.clearKeys();
		}
		else if( (type & 1) == 1 && ( InputState.isKeyPressed(8) || keyPressed ==2 ) )
		{// next
		    if(current < count-1)
		    {
				int j =  current + 1;
				int size = itemWidth(tabIndex, j);
				// Example with sx 0, tabWidths 200 and marginSize 10 while scrolling: tabW = 176
				// and gap = 12; the next item at 180, 40 wide, scroll 0, ends at 220 > 188, so
				// scroll becomes 32 and its right edge lands at 188.
				if( tabPositions[tabIndex][j] + size - tabScroll[tabIndex] > gap + (tabW)  )
				{
				    // show next item
				    tabScroll[tabIndex] = (short)(tabPositions[tabIndex][j]+size-gap-tabW);
				}
				++tabCurrent[tabIndex];
		    }
		    InputState.clearKeys();
		}
		else if( (type & 2) == 2 )
		{
	    	// Plain taps are handled unless the strip scrolls and the pointer is in a band twice
	    	// the header height starting half a header above the top; in that case the pointer
	    	// drags the strip.
	    	if( !needsFlag ||  !InputState.isPointerIn(8, tabRects[tabIndex][0], tabRects[tabIndex][1]-paddingSize/2, tabRects[tabIndex][2], paddingSize<<1))
		    {//ALL TOUCH VALID AREA
				// Any non-drag pointer handling ends a drag, so the next drag starts fresh.
				focusIndex = -1;
				if( InputState.isPointerIn(1, tabRects[tabIndex][0], tabRects[tabIndex][1]-5, tabWidths[tabIndex], paddingSize+10) )
				{//TOUCH ON TAB ITEM AREA
				    for(int ii = 0; ii < count; ii++)
				    {
						int size = itemWidth(tabIndex, ii);
					    // Each item is hit-tested at its scrolled position, with the header band
					    // widened by 5 pixels above and below.
					    if(InputState.isPointerIn(1, tabPositions[tabIndex][ii] - tabScroll[tabIndex], tabRects[tabIndex][1]-5, size,paddingSize+10 ))
					    {
			    			tabCurrent[tabIndex] = (byte) ii;
							if(tabPositions[tabIndex][ii] + size - tabScroll[tabIndex] > gap + (tabW)  )
							{// scroll next item to view
							    tabScroll[tabIndex] = (short)(tabPositions[tabIndex][ii]+size-gap-tabW);
							}

							else if(tabPositions[tabIndex][ii] - tabScroll[tabIndex] < gap )
							{// scroll previous item to view
							    tabScroll[tabIndex] = (short) (tabPositions[tabIndex][ii]-gap);
							}
							break;
					    }
					}
				}
		    }
		    else
		    {//TOUCH TO SCROLL
				int scx=InputState.getPointerX();
				int scy=InputState.getPointerY();
				if(focusIndex==-1)
				{
					// The first drag event only records the pointer x and selects the first item
					// for which DeviceInfo.compareRects, against a 2x2 box at the pointer, does
					// not return 1.
					focusIndex=scx;
					for(int ii = 0; ii < count; ii++)
					{
						int size = itemWidth(tabIndex, ii);
					    if(DeviceInfo.compareRects(scx, scy, 2, 2, tabPositions[tabIndex][ii] - tabScroll[tabIndex], tabRects[tabIndex][1]-5, size,paddingSize+10) != 1)
					    {
						    tabCurrent[tabIndex] = (byte) ii;
						    break;
					    }
					}
				}
				else
				{
					// Moving the pointer left by 10 pixels adds 10 to the scroll, so the content
					// follows the pointer.
					int delta=focusIndex-scx;
					tabScroll[tabIndex] += delta;
					if(tabScroll[tabIndex] < 0)
					    tabScroll[tabIndex] = 0;
					// Scroll is capped so the right edge of the last item does not move left of
					// the visible right edge gap + tabW.
					if( tabPositions[tabIndex][count-1] + itemWidth(tabIndex, count-1) - tabScroll[tabIndex] < gap + (tabW)  )
					{
					    // show last item
					    tabScroll[tabIndex] = (short)(tabPositions[tabIndex][count-1]+itemWidth(tabIndex, count-1)-gap-tabW);
					}
					focusIndex=scx;
				}
			}
		}
		return 0;
    }
    
    public static void paint(String tabName)
    {
		int tabIndex;
		if( ( tabIndex = indexOfTab(tabName)) < 0)
	    {
	    	return ;
	    }
	    
		layoutItems(tabName);

		int count = countItems(tabName);
		short data[][] = tabItemData[tabIndex];
		byte current = tabCurrent[tabIndex];
		short scroll = tabScroll[tabIndex];
		short sx=tabRects[tabIndex][0];
		short sy=tabRects[tabIndex][1];
		short sw=tabRects[tabIndex][2];
		short sh = tabRects[tabIndex][3];	
	    boolean needsFlag = needsScroll(tabIndex);
		int margin = (needsFlag ? marginSize << 1 : 0);
		int tabW = tabWidths[tabIndex]-4-margin; // 4:TABS BORDER PIXELS
		// Unlike navigate, gap here excludes sx, which is added where it is used.
		int gap = (needsFlag ? marginSize : 0)+2; // 2:OUTER FRAME AND INNER HIGHLIGHT FRAME
		
    	int mcr[] = Canvas2.getClip();
	    // The clip limits item drawing to the header row between the margins.
	    Canvas2.setClip(sx + gap, sy, tabW, paddingSize);
	    
	    //UNSELECTED PART AT FIRST
	    int crDelta=TipPanel.getLabelOffset(tabKinds[tabIndex]);
	    // Unselected items are drawn first, so the selected one, drawn after the panel, overlaps
	    // both them and the panel edge.
	    for(int i = 0; i < count; i++)
	    {
	    	int size = itemWidth(tabIndex, i);
			if(i != current) // UNSELECTED 
			{
				int px;
			    // Positions rise from left to right, so the first item starting past the right
			    // clip edge ends the loop.
			    if( (px=tabPositions[tabIndex][i] - scroll) >= sx+gap+tabW)
			    	break;
			    // Items lying wholly left of the clip are skipped.
			    if(px + size >= sx+gap) 
			    {
					if( data[i] != null ) // IMAGED
					{
					    TipPanel.drawImageTab(px, sy+2+paddingSize+1-crDelta, tabKinds[tabIndex], size, data[i][0], false);
					}
					else
					{
					    TipPanel.drawTextTab(px, sy+2+paddingSize+1-crDelta, tabKinds[tabIndex], size, tabItemLabels[tabIndex][i], false);
					}
			    }
		    }
		}
		Canvas2.setClip(mcr[0], mcr[1], mcr[2], mcr[3]);
    	// The left marker is drawn while scrolled, and the right one while the last item ends
    	// beyond the right edge of the clip.
    	if(tabScroll[tabIndex] > 0)
        {
        	Background.draw(1876, sx+2, sy, 0);
        }
    	// items continue beyond the right edge: draw the right arrow
    	if( tabPositions[tabIndex][countItems(tabName)-1] + itemWidth(tabIndex, countItems(tabName)-1) - tabScroll[tabIndex] > sx + (gap + (tabWidths[tabIndex]-4-(needsFlag? margin : 0)))  )
    	{
        	Background.draw(1876, sx+tabWidths[tabIndex]-marginSize-2, sy, 2);
    	}
    	
		if(tabFlag)// draw the panel background from a cached image
		{
		    // When tabFlag is set, the panel body is rendered once into a cache keyed by the strip
		    // name and then reused; tabMarks records the style it was drawn with.
		    if (tabMarks[tabIndex] == -1  && !Canvas2.hasCache(tabName, tabRects[tabIndex][2], sh-paddingSize))
		    {
				tabMarks[tabIndex] = tabStyles[tabIndex];
				Canvas2.beginCache(tabName);
				TipPanel.drawPanel(tabStyles[tabIndex], 0, 0, sw, sh - paddingSize);
				Canvas2.endCache();	
		    }
		    Canvas2.drawCache(tabName, sx, sy + paddingSize, 0, 0);
		}
		else
		{
			TipPanel.drawPanel(tabStyles[tabIndex], sx, sy + paddingSize, sw, sh - paddingSize);
		}
		
	    Canvas2.setClip(sx+gap, sy, tabW, paddingSize);//REST FOR CURRENT
	    
    	int px;
        int size = itemWidth(tabIndex, current);
		// The selected item is drawn one pixel higher than the others and uses its selected image.
		if( data[current] != null )
		{
		    TipPanel.drawImageTab((px=(tabPositions[tabIndex][current] - scroll)), sy+2+paddingSize-crDelta, tabKinds[tabIndex], size, data[current][1], true);
		}
		else
		{
	    	TipPanel.drawTextTab((px=(tabPositions[tabIndex][current] - scroll)), sy+2+paddingSize-crDelta, tabKinds[tabIndex], size, tabItemLabels[tabIndex][current], true);
		}
		Canvas2.setClip(mcr[0], mcr[1], mcr[2], mcr[3]);
    }
    
    public static void markSpecial(String tabName, int style,int kind)
    {
		int tabIndex;
		if( (tabIndex=indexOfTab(tabName)) >= 0)
	    {
	    	// Kind 19 gives equal-width items in itemWidth, and style 10 is used for the panel.
	    	tabKinds[tabIndex]=19;
	    	tabStyles[tabIndex]=10;
	    }
    }
    
    public static void setTabWidth(String tabName, int tabWidth)
    {
		int tabIndex;
		if( (tabIndex=indexOfTab(tabName)) >= 0)
	    {
	    	// Affects needsScroll, the scroll limits and the arrows; the rectangle width used by
	    	// setSelected and by panel drawing stays as it was.
	    	tabWidths[tabIndex]=(short)tabWidth;
	    }
    }
    
    private static void layoutItems(String tabName)
    {
		int tabIndex;
		if( ( tabIndex = indexOfTab(tabName) ) < 0)
		{
			return ;
		}
		
		// A nonzero first position means the strip is already laid out; setBounds zeroes it to
		// force a new layout.
		if(tabPositions[tabIndex][0] != 0)
			return ;
	
		int count = countItems(tabName);
	    short sx=tabRects[tabIndex][0];
	    // Example: sx 0, marginSize 10 and widths 40 and 50 give positions 12 and 52; if that
	    // fits, both shift left by 10, to 2 and 42.
	    int x = sx+marginSize+2;
	    int size;
	    for(int i = 0; i < count; i++)
	    {
	    	size=itemWidth(tabIndex, i);
	    	tabPositions[tabIndex][i] = (short) x;
		    x += size;
		}

	    if(!needsScroll(tabIndex))
    	{
	       for(int i = 0; i < count; i++)
	       {
	       	   tabPositions[tabIndex][i] -= marginSize;
	       }
		}

    }
    
    private static int countItems(String tabName)
    {
		int tabIndex;
	    if( ( tabIndex = indexOfTab(tabName) ) < 0)
	    {
	    	return 0;
	    }
    	
    	int count = 0;
	    short data[][] = tabItemData[tabIndex];
	
	    // Counting stops at the first slot with neither data nor label.
	    for(int i = 0; i < data.length; i++)
    		if( data[i] == null && tabItemLabels[tabIndex][i] == null )
	        {
				break;
	        }
	        else
	        {
			    ++count;
	        }

        return count;
    }
    
	private static int countItemsAt(int tabIndex)
	{
		    int count = 0;
		    short data[][] = tabItemData[tabIndex];
		
		    for(int i = 0; i < data.length; i++)
		    	if( data[i] == null && tabItemLabels[tabIndex][i] == null )
	        	{
					break;
		        }
	    	    else
	    	    {
	             	++count;
	        	}
	        return count;
    }
    private static boolean needsScroll(int tabIndex)
	{
		    // Needs at least one item, since it reads the last one; handleInput and draw check
		    // that first.
		    int count=countItemsAt(tabIndex);
			int maxSW=tabWidths[tabIndex]-4;//4:TABS BORDER PIXELS
   			int size;
            // True when the span from the left edge of the strip to the right edge of the last
            // item exceeds the width inside the 4-pixel border.
            if( (size=tabPositions[tabIndex][count-1] - tabRects[tabIndex][0] + itemWidth(tabIndex, count-1)) >
            	maxSW) 
            {
        		return true;
            }
            return false;
    }

    private static int indexOfTab(String tabName)
    {
        if(tabNames == null) 
        {
        	return -1;
        }
        
	    for(int i = 0; i < tabNames.length; i++)
        {
	    	// tabName must not be null, since equals is called on it.
	    	if( tabNames[i] != null && tabName.equals(tabNames[i]) )
	    	{
	        	return i;
	        }
		}
		return -1;
    }

    // ------------------------------------------------------------ other names of the members above

    /**
     * Starts a tab strip anew: an existing strip of that name is dropped with its items. The
     * rectangle is zero until setBounds.
     */
    public static boolean create(String tabName)
    {
        removeTab(tabName);
        return addTab(tabName, new short[4]);
    }

    /**
     * Drops a strip with its items; setBounds or create adds it again.
     */
    public static void reset(String tabName)
    {
        removeTab(tabName);
    }

    /**
     * Sets the strip's rectangle (left, top, width, height); a missing strip is added.
     */
    public static void setBounds(String tabName, short wh[])
    {
        int tabIndex;
        if( ( tabIndex = indexOfTab(tabName) ) < 0)
        {
            addTab(tabName, new short[4]);
            if( ( tabIndex = indexOfTab(tabName) ) < 0)
                return;
        }
        // Values are copied into the stored rectangle, which for a strip made by addTab is the
        // array passed there.
        for(int i = 0; i < 4 && i < wh.length; i++)
            tabRects[tabIndex][i] = wh[i];
        // This width replaces any value set by setTabWidth.
        tabWidths[tabIndex] = tabRects[tabIndex][2];
        // item positions follow the new rectangle
        tabPositions[tabIndex][0] = 0;
    }

    public static void setRect(String tabName, short wh[])
    {
        setBounds(tabName, wh);
    }

    /**
     * Adds an item: itemData holds the unselected and selected image ids, or is null for a text
     * item labelled itemLabel.
     */
    public static void addTab(String tabName, short itemData[], String itemLabel)
    {
        addTabItem(tabName, itemData, itemLabel);
    }

    public static void addButton(String tabName, short itemData[], String itemLabel)
    {
        addTabItem(tabName, itemData, itemLabel);
    }

    public static void addLabel(String tabName, short itemData[], String itemLabel)
    {
        addTabItem(tabName, itemData, itemLabel);
    }

    /**
     * navigate, for a strip that has items; -1 for a missing or empty one.
     */
    public static int handleInput(String tabName, int type)
    {
        if(countItems(tabName) == 0)
            return -1;
        return navigate(tabName, type);
    }

    public static int update(String tabName, int type)
    {
        return handleInput(tabName, type);
    }

    public static int selectTab(String tabName, int type)
    {
        return handleInput(tabName, type);
    }

    public static int getIndex(String tabName)
    {
        return getSelected(tabName);
    }

    public static int selected(String tabName)
    {
        return getSelected(tabName);
    }

    public static int getTab(String tabName)
    {
        return getSelected(tabName);
    }

    public static int getSelectedTab(String tabName)
    {
        return getSelected(tabName);
    }

    public static void select(String tabName, int itemIndex)
    {
        setSelected(tabName, itemIndex);
    }

    public static void setFocus(String tabName, int itemIndex)
    {
        setSelected(tabName, itemIndex);
    }

    public static void clear()
    {
        reset();
    }

    /**
     * paint, for a strip that has items; a missing or empty one draws nothing.
     */
    public static void draw(String tabName)
    {
        if(countItems(tabName) > 0)
            paint(tabName);
    }
}
