/*
 * Holds up to 40 keyed records, each a set of parallel per-entry arrays that loadSlot reads from a
 * data string. A key of -1 marks a free slot. Command byte 0 frees the slot holding the read key,
 * and 1 fills or refills one. findSlot gives callers the slot index at which to read the arrays.
 * For each entry loadSlot also stamps the load time and works out how much remains until counts
 * reaches the next multiple of periods.
 */
package unnamed;

final class SlotCache {
   static long[] keys;
   static long[][] longs;
   static byte[][] bytes;
   static short[][] shorts;
   static int[][] ints;
   static int[][] offsets;
   static int[][] counts;
   static byte[][] flags;
   static int[][] periods;
   static long[][] stamps;
   static long[][] delays;

   /**
    * Frees a slot by resetting its key to -1 and dropping its entry arrays.
    */
   static void clearSlot(int slot) {
      keys[slot] = -1L;
      longs[slot] = null;
      bytes[slot] = null;
      shorts[slot] = null;
      ints[slot] = null;
      offsets[slot] = null;
      counts[slot] = null;
      flags[slot] = null;
   }

   static void loadSlot(String data) {
      if (keys == null) {
         keys = new long[40];
         longs = new long[40][];
         bytes = new byte[40][];
         shorts = new short[40][];
         ints = new int[40][];
         offsets = new int[40][];
         counts = new int[40][];
         flags = new byte[40][];
         periods = new int[40][];
         stamps = new long[40][];
         delays = new long[40][];

         for(int slot = 0; slot < keys.length; ++slot) {
            keys[slot] = -1L;
         }
      }

      // The key is read for every command; a command other than 0 or 1 reads nothing more.
      byte command = DataReader.readByte(data);
      long key = DataReader.readLong(data);
      if (command == 0) {
         for(int slot = 0; slot < keys.length; ++slot) {
            if (keys[slot] == key) {
               clearSlot(slot);
               break;
            }
         }

      } else if (command == 1) {
         int slot = -1;

         // reuse the slot with this key, otherwise take the first free one
         int n;
         for(n = 0; n < keys.length; ++n) {
            if (keys[n] == key) {
               slot = n;
               break;
            }

            // A negative key marks a free slot. Only the first free slot is remembered, and an
            // exact key match found later still takes precedence.
            if (slot < 0 && keys[n] < 0L) {
               slot = n;
            }
         }

         if (slot >= 0) {
            long now = DeviceInfo.getTime();
            byte count = DataReader.readByte(data);
            // A negative count returns before anything is stored, leaving the slot as it was.
            if (count < 0) {
               return;
            }

            keys[slot] = key;
            longs[slot] = new long[count];
            bytes[slot] = new byte[count];
            shorts[slot] = new short[count];
            ints[slot] = new int[count];
            offsets[slot] = new int[count];
            counts[slot] = new int[count];
            flags[slot] = new byte[count];
            periods[slot] = new int[count];
            stamps[slot] = new long[count];
            delays[slot] = new long[count];

            for(n = 0; n < count; ++n) {
               longs[slot][n] = DataReader.readLong(data);
               bytes[slot][n] = DataReader.readByte(data);
               shorts[slot][n] = DataReader.readShort(data);
               ints[slot][n] = DataReader.readInt(data);
               offsets[slot][n] = DataReader.readInt(data);
               counts[slot][n] = DataReader.readInt(data);
               flags[slot][n] = DataReader.readByte(data);
               periods[slot][n] = DataReader.readInt(data);
               stamps[slot][n] = now;
               // time left until the next full period
               if (periods[slot][n] == 0) {
                  delays[slot][n] = 0L;
               } else {
                  // For example, counts 250 with periods 100 leaves 50, so the delay is 100 - 50 =
                  // 50; counts 300 leaves remainder 0 and delay 0.
                  long remainder = (long)counts[slot][n] % (long)periods[slot][n];
                  delays[slot][n] = remainder == 0L ? 0L : (long)(periods[slot][n] - (int)remainder);
               }
            }
         }

      }
   }

   /**
    * Returns the slot holding key, or -1 when no slot does or nothing has been loaded yet.
    */
   static int findSlot(long key) {
      if (keys != null) {
         for(int slot = 0; slot < keys.length; ++slot) {
            if (keys[slot] == key) {
               return slot;
            }
         }
      }

      return -1;
   }
}
