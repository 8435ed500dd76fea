/*
 * Stand-in for the game server (not the real server): the packet channel's wire form.
 *
 * Request body (NetSender.pendingData): long session, long ack, byte count, then count packets
 * framed as Packet.write frames them (long sequence, long timestamp, 2 bytes ~length low byte
 * first, 2 bytes code low byte first, body obfuscated with the key from length and code).
 * Answer (read by HostPoller.pollHosts): byte groupCount, per group byte packetCount, per packet
 * long server time, long id, short length, short type, boolean resend, byte[length]; the body is
 * obfuscated as NetSender.processPacket expects (key from length and the low 16 bits of the id).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Wire {
    private Wire() {
    }

    /** One request packet: its code and plain body. */
    static final class Request {
        final long sequence;
        final int code;
        final byte[] body;

        Request(long sequence, int code, byte[] body) {
            this.sequence = sequence;
            this.code = code;
            this.body = body;
        }
    }

    /** One answer packet: its type (0x8NNN, as an int) and plain body. */
    static final class Answer {
        final int type;
        final byte[] body;

        Answer(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** The parsed request: session, acknowledged answer id and the packets. */
    static final class Post {
        long session;
        long ack;
        final List<Request> packets = new ArrayList<>();
    }

    static Post readPost(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        Post post = new Post();
        post.session = in.readLong();
        post.ack = in.readLong();
        int count = in.readByte();
        for (int i = 0; i < count; i++) {
            long sequence = in.readLong();
            in.readLong(); // timestamp
            int length = ~(in.read() + (in.read() << 8)) & 0xFFFF;
            short code = (short) (in.read() + (in.read() << 8));
            byte[] body = new byte[length];
            in.readFully(body);
            byte key = key(length, code);
            for (int j = 0; j < length; j++) {
                byte sent = body[j];
                body[j] = (byte) (sent ^ key);
                key = sent;
            }
            post.packets.add(new Request(sequence, code & 0xFFFF, body));
        }
        return post;
    }

    private static byte key(int length, int code) {
        short s = (short) length;
        short c = (short) code;
        return (byte) ((byte) (s >>> 8) ^ (byte) s ^ (byte) (c >>> 8) ^ (byte) c);
    }

    /** The bytes of one answer packet in HostPoller's form (without the count bytes). */
    static byte[] frame(long serverTime, long id, Answer a) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeLong(serverTime);
            out.writeLong(id);
            out.writeShort(a.body.length);
            out.writeShort(a.type);
            out.writeBoolean(false);
            byte key = key(a.body.length, (int) id);
            for (int i = 0; i < a.body.length; i++) {
                byte sent = (byte) (a.body[i] ^ key);
                out.writeByte(sent);
                key = sent;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The whole answer: groups of at most 127 framed packets. */
    static byte[] answer(List<byte[]> framed) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int groups = (framed.size() + 126) / 127;
        bytes.write(groups);
        for (int g = 0; g < groups; g++) {
            int from = g * 127;
            int to = Math.min(framed.size(), from + 127);
            bytes.write(to - from);
            for (int i = from; i < to; i++) {
                bytes.writeBytes(framed.get(i));
            }
        }
        return bytes.toByteArray();
    }

    /** Reads a request body as DataReader's named streams write it (big-endian, writeUTF). */
    static final class In {
        private final DataInputStream in;

        In(byte[] body) {
            in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        }

        byte b() {
            try {
                return in.readByte();
            } catch (IOException e) {
                return 0;
            }
        }

        short s() {
            try {
                return in.readShort();
            } catch (IOException e) {
                return 0;
            }
        }

        int i() {
            try {
                return in.readInt();
            } catch (IOException e) {
                return 0;
            }
        }

        long l() {
            try {
                return in.readLong();
            } catch (IOException e) {
                return 0L;
            }
        }

        boolean bool() {
            return b() != 0;
        }

        String str() {
            try {
                return in.readUTF();
            } catch (IOException e) {
                return "";
            }
        }
    }

    /** Writes an answer body as the client's parsers read it (DataInputStream, readUTF). */
    static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        Out b(int v) {
            try {
                out.writeByte(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out s(int v) {
            try {
                out.writeShort(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out i(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out l(long v) {
            try {
                out.writeLong(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out bool(boolean v) {
            return b(v ? 1 : 0);
        }

        Out str(String v) {
            try {
                out.writeUTF(v == null ? "" : v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out bytes(byte[] v) {
            bytes.writeBytes(v);
            return this;
        }

        byte[] toBytes() {
            return bytes.toByteArray();
        }
    }
}
