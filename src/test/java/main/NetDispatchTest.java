package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import unnamed.NetSender;
import unnamed.ServerConfig;

/**
 * Answer dispatch (HostPoller, NetSender), at the login form: in one answer, a resend request, a
 * packet of a type the client does not know and the game server's login answer (0x8000) refusing
 * the password. The resend goes out again under its own sequence number, the unknown packet is
 * passed over, and the refusal after it is still shown.
 */
public class NetDispatchTest {
    /** One packet of an answer, its body obfuscated as NetSender.processPacket undoes it. */
    private static void packet(DataOutputStream out, long id, int type, boolean resend, byte[] plain) throws Exception {
        out.writeLong(System.currentTimeMillis());
        out.writeLong(id);
        out.writeShort(plain.length);
        out.writeShort(type);
        out.writeBoolean(resend);
        byte key = (byte) ((plain.length >>> 8) ^ plain.length ^ ((int) id >>> 8) ^ (int) id);
        for (byte b : plain) {
            key = (byte) (b ^ key);
            out.writeByte(key);
        }
    }

    @Test
    public void resendUnknownTypeAndMessage() throws Exception {
        toLoginForm();
        // each POST: long session, long ack, byte count, then long sequence, long time, ~length,
        // code (both low byte first), body
        final List<long[]> posts = new Vector<long[]>();
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", exchange -> {
            try {
                DataInputStream in = new DataInputStream(exchange.getRequestBody());
                in.readLong();
                long ack = in.readLong();
                in.readByte();
                long sequence = in.readLong();
                in.readLong();
                in.readShort();
                int code = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                posts.add(new long[] {ack, sequence, code});
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                if (posts.size() == 1) {
                    out.writeByte(1);
                    out.writeByte(3);
                    packet(out, sequence, code, true, new byte[0]);
                    packet(out, 7, 0x7ABC, false, new byte[] {1, 2, 3});
                    // status 4: wrong password, then the session (none)
                    packet(out, 8, 0x8000, false, new byte[] {4, 0, 0, 0, 0, 0, 0, 0, 0});
                } else {
                    out.writeByte(0);
                }
                exchange.sendResponseHeaders(200, bytes.size());
                exchange.getResponseBody().write(bytes.toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        fake.start();
        try {
            ServerConfig.channel = "127.0.0.1:" + fake.getAddress().getPort() + "/chan";
            NetSender.send((short) 4096, new byte[0]);
            assertTrue("the refusal after the unknown packet: 登录失败，密码错误", waitFor(
                    () -> intField("LoginScreen", "pendingAction2") == 9, 10000));
            assertTrue(waitFor(() -> posts.size() >= 2, 5000));
            long[] first = posts.get(0), second = posts.get(1);
            assertEquals("resent under its own sequence", first[1], second[1]);
            assertEquals(4096, second[2]);
            assertEquals("acknowledged up to the last answer, the resend request not counted", 8, second[0]);
        } finally {
            fake.stop(0);
        }
    }
}
