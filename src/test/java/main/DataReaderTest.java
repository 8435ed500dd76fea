package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.DataReader;

/**
 * Named streams and record stores: under one name an input, an output and a record store live
 * side by side and apart from other names; reads past the end give 0 and ""; a chunk written past
 * the end of a new store leaves empty chunks before it and is there after the store is reopened.
 */
public class DataReaderTest {
    @Test
    public void streamsAndChunks() throws Exception {
        GameHarness.start();
        DataReader.begin("t");
        DataReader.writeShort("t", 300);
        DataReader.writeString("t", "王");
        byte[] written = DataReader.toBytes("t");
        DataReader.openStream(new byte[] {0, 7, 1}, "t");
        DataReader.openStream(written, "u");
        DataReader.writeByte("t", 9); // the output goes on beside the input
        assertEquals(7, DataReader.readShort("t"));
        assertEquals(300, DataReader.readShort("u"));
        assertEquals("王", DataReader.readString("u"));
        assertEquals(1, DataReader.readByte("t"));
        assertEquals("past the end", 0, DataReader.readInt("t"));
        assertEquals("", DataReader.readString("u"));
        assertEquals(written.length + 1, DataReader.toBytes("t").length);
        DataReader.release("t");
        assertEquals("released", 0, DataReader.readByte("t"));

        assertFalse(DataReader.hasRecord("t_store"));
        DataReader.writeChunk("t_store", 3, written);
        DataReader.closeRecord("t_store");
        assertTrue(DataReader.hasRecord("t_store"));
        assertFalse(DataReader.hasChunk("t_store", 1));
        assertFalse(DataReader.hasChunk("t_store", 4));
        assertTrue(DataReader.hasChunk("t_store", 3));
        assertArrayEquals(written, DataReader.readChunk("t_store", 3));
    }
}
