package unnamed;

public final class CityScreen
{
    private static boolean busy2;
    static String countryName;
    private static String[] compNames;
    private static short[] compIcons;
    private static byte[] compTypes;
    private static short[] compJobs;
    private static int rowHeight2;
    private static String[] joinNames;
    private static short[] joinIcons;
    private static byte[] joinTypes;
    private static short[] joinSupports;
    private static int[] joinValues;
    private static String[] itemNames;
    private static short[] itemX;
    private static byte[] itemTypes;
    private static long[] battleIds;
    private static long[] itemEnds;
    private static boolean[] itemFlags;
    private static short[] itemY;
    private static int[] itemValues;
    private static int[] enemiesLeft;
    private static int entryCount;
    private static int entryCount2;
    private static int selectedIndex;
    private static int focusIndex;
    private static byte screenState;
    private static int[] backBounds;
    private static int[] boxReport;
    private static int[] boxGarrisonA;
    private static int[] boxGarrisonB;
    private static int[] boxGarrisonC;
    private static int[] barBounds;
    private static byte[] layoutModes;
    private static int reportChoice;
    
    static String ownerName2;
    static short fiefWidth;
    
    private static int columns = 1;
	
    /**
     * Evaluated once when the class initialises, in integer arithmetic: scale 240 gives 5 and
     * scale 480 gives 10. Any scale below 48 gives 0.
     */
    private static int offset = 5 * scale / 240;

	public static void loadLayout(String screenName) {
		// This local shadows the static entryCount, which is only assigned from entryCount2 when
		// the type 0 list layout is built.
		int entryCount = 0;
		
		if (DataReader.readByte(screenName) == 1) {
			CityData.process(screenName);
		} else {
			applyCampaignInfo(screenName);
			// The report type selects which lists are read and which layout is built
			byte reportType = DataReader.readByte(screenName);
			switch(reportType) {
			case 0:
				entryCount = DataReader.readShort(screenName);
				
				compNames = new String[entryCount];
				compIcons = new short[entryCount];
				compTypes = new byte[entryCount];
				compJobs = new short[entryCount];
				
				for(int i = 0; i < entryCount; i++) {
					compNames[i] = DataReader.readString(screenName);
					compIcons[i] = DataReader.readShort(screenName);
					compTypes[i] = DataReader.readByte(screenName);
					compJobs[i] = DataReader.readShort(screenName);
				}
				
				break;
			case 1:
				entryCount = DataReader.readShort(screenName);
				
				joinNames = new String[entryCount];
				joinIcons = new short[entryCount];
				joinTypes = new byte[entryCount];
				joinSupports = new short[entryCount];
				joinValues = new int[entryCount];
				
				for(int i = 0; i < entryCount; i++) {
					joinNames[i] = DataReader.readString(screenName);
					joinIcons[i] = DataReader.readShort(screenName);
					joinTypes[i] = DataReader.readByte(screenName);
					joinSupports[i] = DataReader.readShort(screenName);
					joinValues[i] = DataReader.readInt(screenName);
				}
				
				break;
			case 2:
				entryCount = DataReader.readShort(screenName);
				
				itemNames = new String[entryCount];
				itemX = new short[entryCount];
				itemTypes = new byte[entryCount];
				battleIds = new long[entryCount];
				itemEnds = new long[entryCount];
				itemFlags = new boolean[entryCount];
				itemY = new short[entryCount];
				itemValues = new int[entryCount];
				enemiesLeft = new int[entryCount];
				
				for(int i = 0; i < entryCount; i++) {
					itemNames[i] = DataReader.readString(screenName);
					itemX[i] = DataReader.readShort(screenName);
					itemTypes[i] = DataReader.readByte(screenName);
					battleIds[i] = DataReader.readLong(screenName);
					itemEnds[i] = DataReader.readLong(screenName);
					itemFlags[i] = DataReader.readBoolean(screenName);
					// Extra values are only sent for entries without the flag
					if(!itemFlags[i]) {
						// For flagged entries these three slots keep Java's default 0 from the
						// fresh arrays.
						itemY[i] = DataReader.readShort(screenName);
						itemValues[i] = DataReader.readInt(screenName);
						enemiesLeft[i] = DataReader.readInt(screenName);
					}
				}
				
				break;
			// An unknown report type reads no list, so entryCount2 becomes 0.
			default:
			}
			entryCount2 = entryCount;
			
			if(reportType == 0) {
				// Only report type 0 builds a layout. Types 1 and 2 just store their lists.
				if(layoutModes[0] == 0) {
					screenState = 4;
					
					CityScreen.entryCount = entryCount2;
					// With offset 5 this gives 90 px for the report box and 50 px for the back
					// button.
					int entryWidth = 80 + offset * 2;
					int entryHeight = Painter.buttonHeight(8);
					int buttonWidth = 40 + offset * 2;
					
					backBounds = new int[] {
							Painter.left + Painter.width - buttonWidth - 5,
							Painter.top + Painter.height - 2 - entryHeight,
							buttonWidth,
							entryHeight
					};

					boxReport = new int[] { 
							Painter.left + 5,
							Painter.top + Painter.height - 2 - entryHeight,
							entryWidth,
							entryHeight 
					};
					
					initReportList();
					selectedIndex = 0;
					reportChoice = 0;
				} else if(layoutModes[0] == 1) {
					int totalOffset;
					screenState = 6;
					
					int buttonWidth = 40 + offset * 2;
					int entryWidth = 60 + offset * 2;
					int fontHeight = ImageDrawer.imageHeight(2468, 0);
					int entryHeight = Painter.buttonHeight(8);
					
					rowHeight2 = 3 * Canvas2.lineHeight();

					boxGarrisonC = new int[] {
							Painter.left + Painter.width - buttonWidth - 5,
							Painter.top + Painter.height - 2 - entryHeight - 5,
							buttonWidth,
							entryHeight
					};
					
					boxGarrisonA = new int[] {
							Painter.left + 5,
							Painter.top + Painter.height - 2 - entryHeight - 5,
							entryWidth,
							entryHeight
					};
					
					barBounds = new int[] {
							Painter.left + 5,
							Painter.contentTop + fontHeight + 10,
							Painter.width - 15,
							rowHeight2,
							
					};
					
					// Used only to centre boxGarrisonB vertically, halfway between the bar's
					// bottom edge and this offset less the button height.
					totalOffset = Painter.contentTop + (fontHeight * 2) + (int) (25) + barBounds[3];
					
					boxGarrisonB = new int[] {
							Screen.getWidth() - Painter.left - 10 - buttonWidth,
							(barBounds[1] + barBounds[3] + totalOffset - 5 - Painter.buttonHeight(8)) / 2,
							buttonWidth,
							entryHeight
					};
					
					// The minimum of 60 is applied after barBounds and totalOffset took the
					// unclamped value. The bar keeps three line heights while list rows use at
					// least 60.
					if(rowHeight2 < 60) rowHeight2 = 60; 

					// The bounds are cast to short, so values outside the short range wrap.
					short[] bounds = new short[] { 
							(short) (Painter.left + 5),
							(short) (Painter.contentTop + (fontHeight * 2) + 20 + rowHeight2),
							(short) (Screen.getWidth() - 2 * Painter.left - 5),
							(short) (Painter.contentHeight - rowHeight2 - (fontHeight * 2) - entryHeight - 20 - 15)
					};
					
					int rowCount = entryCount2;
					// At most five rows are added, however many entries were read.
					if(entryCount2 > 5) rowCount = 5;
					
					ListStore.create("SupportSB");
					ListStore.setBounds("SupportSB", bounds);
					for(int i = 0; i < rowCount; i++) {
						ListStore.addItem("SupportSB", rowHeight2);
					}
					ListStore.select("SupportSB", 0);
					
					selectedIndex = 0;
					focusIndex = 0;
				}
			}
		}
		
		// Both flags are cleared on every path, including when CityData handles the screen.
		busy2 = false;
		Painter.loading = false;
		
	}
	
}
