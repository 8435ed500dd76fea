/*
 * Holds resource metadata in static parallel arrays: slot arrays are indexed by slot position, and
 * entry arrays by slot and then entry. init sizes six slot arrays from a count byte in descriptor
 * and reads that many slot records. The id of each record is matched against slotIds to choose
 * which slot position it fills. The find methods map a slot id, then an entry id or code, to array
 * positions, returning -1 when nothing matches.
 */
package unnamed;

final class ResourceIndex2{
static byte[]	     slotKinds;
static byte[]	     slotFlags;
static long[]	     slotStarts;
static long[]	     slotEnds;
static long[]	     slotStamps;
static boolean[]	slotUsed;
static byte[]    	slotIds;
static String[]     slotNames;
static short[]  	slotSizes;
static byte[]	    slotLevels;
static byte[]	    slotCounts;
static byte[]    	slotOrders;

static String[][] 	entryNames;
static byte[][]   	entryIds;
static byte[][]		entryValues;
static byte[][]   	entryKeys;
static short[][]  	entryOffsets;
static byte[][]	 	entryTypes;
static byte[][]   	entryData;
static byte[][]   	entryExtras;
static int[][]   	entryAddrs;
static byte[][]   	entryCodes;
static int[][] 		entryLengths;
static int[][]     	entryMarks;
static int[][]   	entryPositions;
static byte[][]    	entryRefs;
static short[][][] 	entryTables;

	static void init(String descriptor)
	{

		byte slotCount;
		slotKinds = new byte[slotCount = DataReader.readByte(descriptor)];
		slotFlags = new byte[slotCount];
		slotStarts = new long[slotCount];
		slotEnds = new long[slotCount];
		slotStamps = new long[slotCount];
		slotUsed = new boolean[slotCount];
		int slot=0;
		while(slot< slotCount )
		{
			readSlot(descriptor);
			slot++;
		}
	}
	
	static void readSlot(String descriptor)
	{
		byte id=DataReader.readByte(descriptor);
		int slot;
		// slotIds must already be filled; while it is null, findSlot returns -1 for every id.
		if((slot= findSlot(id))>=0)
		{
			slotKinds[slot] = DataReader.readByte(descriptor);
			slotFlags[slot] = DataReader.readByte(descriptor);
			slotStarts[slot] = DataReader.readLong(descriptor);
			slotEnds[slot] = DataReader.readLong(descriptor);
			slotStamps[slot] = DataReader.readLong(descriptor);
		}
	}
	
	static int findSlot(int id)
	{
		if(slotIds!= null)
		{
			int i=0;
			while(i<slotIds.length)
			{
				// The byte is sign-extended before comparing, so a stored 0xC8 matches -56 and
				// never 200.
				if(slotIds[i]==id)
				{					
					return i;
				}
				i++;
			}
		}
		return -1;
	}


	static int findEntry(int slotId, int entryId)
	{
		int slotIndex ;
		// The slot position selects the row of entryIds (or entryCodes below), and the returned
		// value is the column within that row.
		if( (slotIndex = findSlot(slotId))>= 0 )
		{
			int einx=0;
			while(einx<entryIds[slotIndex].length )
			{
				if( entryIds[slotIndex][einx] == entryId ) 
				{
					return einx;
				}
				einx++;
			}
		}
		return -1;
	}
	
	static int findEntryCode(int slotId, int entryCode)
	{
		int slotIndex ;
		if( (slotIndex = findSlot(slotId))>= 0)
		{
			{
			int einx=0;
			while(einx<entryCodes[slotIndex].length )
			{
				if( entryCodes[slotIndex][einx] == entryCode)
				{
					return einx;
				}
				einx++;
			}
			}
		}
		return -1;
	}
}
