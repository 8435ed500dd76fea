/*
 * Holds a table of parts, each a GameObject plus three packed 16-bit words, filled from a stream
 * by read or with one image by setSingle. The getters unpack bit fields from those words by
 * position, so an index must be below frames.length. transformCoords is a separate helper that
 * mirrors a part's position inside an area and remaps its orientation.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameTable {
    public GameObject[] frames;
    private short[] packedKinds;
    public short[] packedSizes;
    private short[] packedFlags;

    /**
     * Skips one short, then reads the part count as a single unsigned byte, so a table holds at
     * most 255 parts. The kinds word is stored before GameObject.create runs because the id comes
     * from it.
     */
    public final void read(DataInputStream stream)
            throws IOException {
        stream.readShort();
        frames =
                new GameObject[stream.read()];
        packedKinds =
                new short[frames.length];
        packedSizes =
                new short[frames.length];
        packedFlags =
                new short[frames.length];
        for (int i = 0; i < frames.length; i++) {
            packedKinds[i] = stream.readShort();
            packedSizes[i] = stream.readShort();
            packedFlags[i] = stream.readShort();
            frames[i] = GameObject.create(getId(i));
        }
    }

    /**
     * Makes this a table of one part, image at 0, 0 unflipped; a null image gives no parts.
     */
    public final void setSingle(GameObject image) {
        int count = image == null ? 0 : 1;
        frames = new GameObject[count];
        packedKinds = new short[count];
        packedSizes = new short[count];
        packedFlags = new short[count];
        if (image != null) {
            frames[0] = image;
            packedKinds[0] = (short) (image.id & 0x1fff);
        }
    }

    /**
     * Low 13 bits of the kinds word: 0x2005 gives id 5, and getType gives 1.
     */
    public final int getId(int index) {
        return (short) (packedKinds[index] & 0x1fff);
    }

    /**
     * The shift keeps the sign, so a word with its top bit set yields -4 to -1.
     */
    public final int getType(int index) {
        return packedKinds[index] >> 13;
    }

    public final int getValue(int index) {
        return (short) (packedSizes[index] & 0x1ff);
    }

    public final int getFlags(int index) {
        return packedFlags[index] & 0x1ff;
    }

    public final int getAux(int index) {
        return packedFlags[index] >> 9;
    }

    /**
     * Mode 2 flips x and swaps orientations 0 and 2, 1 and 3; mode 1 flips y and swaps 0 and 1, 2
     * and 3; mode 3 does both. Any other mode passes through. Example: n 10, width array[2] 20, n3
     * 100 in mode 2 gives x 70.
     */
    public static int[] transformCoords(short[] array, int n,
                                        int n2, int n3, int n4,
                                        int orientation, int mode) {
        final short n5 = array[2];
        final short n6 = array[3];
        if (mode == 2) {
            if (orientation == 0) {
                orientation = 2;
            } else if (orientation == 2) {
                orientation = 0;
            } else if (orientation == 1) {
                orientation = 3;
            } else if (orientation == 3) {
                orientation = 1;
            }
            n = n3 - n - n5;
        } else if (mode == 1) {
            if (orientation == 0) {
                orientation = 1;
            } else if (orientation == 1) {
                orientation = 0;
            } else if (orientation == 2) {
                orientation = 3;
            } else if (orientation == 3) {
                orientation = 2;
            }
            n2 = n4 - n2 - n6;
        } else if (mode == 3) {
            if (orientation == 0) {
                orientation = 3;
            } else if (orientation == 1) {
                orientation = 2;
            } else if (orientation == 2) {
                orientation = 1;
            } else if (orientation == 3) {
                orientation = 0;
            }
            n = n3 - n - n5;
            n2 = n4 - n2 - n6;
        }
        return new int[]{n, n2, orientation};
    }
}
