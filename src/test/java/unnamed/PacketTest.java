/*
 * Runs Packet through Packet.write and Packet.read over in-memory streams. It checks the frame's
 * byte layout, that a decoding read restores sequence, code and body, that a read without decoding
 * returns the body as it lies in the frame, and that the constructor refuses an oversized body.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Packet framing and its obfuscation, both ways. */
public class PacketTest {

    /**
     * Writes with the flag true, so the frame's body bytes differ from the plain body.
     */
    private static byte[] frame(Packet p) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Packet.write(new DataOutputStream(bytes), p, true);
        return bytes.toByteArray();
    }

    @Test
    public void writtenFrameReadsBackWithCodeAndBody() throws Exception {
        byte[] body = {1, 2, 3, 4, 5, 6, 7};
        // Passing a clone keeps body as the plain bytes to compare against, whatever write does to
        // the array it is handed.
        Packet p = new Packet((short) 0x1920, (byte[]) body.clone());
        p.setSequence(42L);
        byte[] framed = frame(p);

        // 8 sequence + 8 stamp + 2 inverted length + 2 code + body
        assertEquals(20 + body.length, framed.length);
        // Length and code go low byte first: ~7 is -8 (0xF8), and code 0x1920 lands as 0x20, then
        // 0x19.
        assertEquals((byte) ~body.length, framed[16]);
        assertEquals(0x20, framed[18]);
        assertEquals(0x19, framed[19]);
        // the body travels obfuscated
        assertFalse(framed[20] == body[0] && framed[21] == body[1]);

        Packet back = Packet.read(new DataInputStream(new ByteArrayInputStream(framed)), true);
        assertEquals(42L, back.getSequence());
        assertEquals((short) 0x1920, back.getCode());
        assertArrayEquals(body, back.getBody());
    }

    @Test
    public void readWithoutDecryptKeepsTheWireBytes() throws Exception {
        byte[] framed = frame(new Packet((short) 5, new byte[] {9, 9}));
        Packet raw = Packet.read(new DataInputStream(new ByteArrayInputStream(framed)), false);
        assertEquals(framed[20], raw.getBody()[0]);
        assertEquals(framed[21], raw.getBody()[1]);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void bodyOver32KIsRefused() {
        // 32768 is one past the largest signed short.
        new Packet((short) 1, new byte[Short.MAX_VALUE + 1]);
    }
}
