package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.DataReader;
import unnamed.NetSender;
import unnamed.SaveRecord;

/**
 * Job: messages and disconnect. Server texts arrive with the sync answer to the ping and are shown
 * one at a time in the message dialog (state 68), in order; a lost session is answered with
 * type -1, shown as the disconnect message (state -1), and confirming it goes back to login.
 */
public class MessagesTest {
    /** A private chat line (request 4370, as ChatPanel sends it) to a player who does not exist. */
    private static void chatToNobody(String name) {
        DataReader.begin("msgTest");
        DataReader.writeShort("msgTest", (short) 8);
        DataReader.writeByte("msgTest", (byte) 1);
        DataReader.writeString("msgTest", name);
        DataReader.writeString("msgTest", "你好");
        byte[] body = DataReader.toBytes("msgTest");
        DataReader.release("msgTest");
        NetSender.send((short) 4370, body);
    }

    @Test
    public void textsInTurnThenLostSession() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        // pings every second instead of every 20 s, so the test does not wait for them
        Field interval = Class.forName("unnamed.GameState").getDeclaredField("pingIntervalMs");
        interval.setAccessible(true);
        interval.setInt(null, 1000);

        chatToNobody("无此人甲");
        chatToNobody("无此人乙");
        assertTrue("the first text", GameHarness.waitForState(68, 10000));
        assertEquals("该玩家不存在，私聊未送达。", GameHarness.field("DialogPanel", "text"));
        // the second waits its turn and comes after the first is closed
        assertEquals(1, ((java.util.Vector) GameHarness.field("NetSender", "messages")).size());
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the second text", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.state() == 68
                        && ((java.util.Vector) GameHarness.field("NetSender", "messages")).isEmpty();
            }
        }, 3000));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("back on the map", GameHarness.waitForState(6, 3000));
        Thread.sleep(1500);
        assertEquals("no third text", 6, GameHarness.state());

        // the server restarts: it no longer knows the session and answers type -1
        int port = GameHarness.server().port();
        GameHarness.server().stop();
        standin.StandInServer.start(port, "stubs/world.txt");
        assertTrue("the disconnect message", GameHarness.waitForState(-1, 10000));
        assertEquals(6, GameHarness.intField("GameState", "previousState"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("back to login", GameHarness.waitForState(4, 3000));
        assertEquals(-1L, SaveRecord.getSessionId());
    }
}
