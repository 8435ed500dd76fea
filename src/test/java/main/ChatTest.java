package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ChatPanel;
import unnamed.ItemTable2;

/**
 * Job: chat (ChatPanel over the map, the map menu's 聊天). Other players' lines come with the
 * sync (the seed has one of 刘备's on the world channel); a line sent on the world channel (4370)
 * uses up one 小喇叭 (item 9), which the server's answer takes out of the bag. A new character
 * starts with five of them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    @BeforeClass
    public static void enter() throws Exception {
        GameHarness.enterWorldNew("chatter", "123456");
    }

    /** The first text of the chat list's entry i (its lines are split around icon marks). */
    static String line(int i) throws Exception {
        String[][][] lines = (String[][][]) GameHarness.field("ChatPanel", "messageLines");
        return lines[i] == null ? null : lines[i][0][0];
    }

    /** The map menu's 聊天: the chat takes the screen (view 1) over the map. */
    static void openChat() throws Exception {
        GameHarness.mapMenu(6);
        assertTrue("the chat is open", ChatPanel.isChatActive());
        assertEquals(6, GameHarness.state());
    }

    @Test
    public void a_hearsAndSpeaksOnTheWorldChannel() throws Exception {
        openChat();
        assertEquals("刘备：天下英雄，谁可共论？", line(0));
        assertEquals(5, ItemTable2.sumValuesForKey(9L));
        GameHarness.type("chatInput", "大家好");
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals("chatter：大家好", line(1));
        assertEquals("the input is emptied", "", GameHarness.field("ChatPanel", "inputText"));
        assertTrue("the server used up a horn", GameHarness.waitFor(() -> ItemTable2.sumValuesForKey(9L) == 4, 5000));
        GameHarness.key('*');
        assertFalse("the star key closes the chat", ChatPanel.isChatActive());
    }

    /** Rule: an empty line and a line within 5 s of the last one are refused before sending. */
    @Test
    public void b_refusedLines() throws Exception {
        openChat();
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals("发送的内容不能为空！", GameHarness.tipText());
        GameHarness.key(GameHarness.FIRE);
        Thread.sleep(5000);
        GameHarness.type("chatInput", "第一句");
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals("chatter：第一句", line(2));
        GameHarness.type("chatInput", "第二句");
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals("发言过于频繁，请稍候再发言！", GameHarness.tipText());
        assertNull("not sent", line(3));
        GameHarness.key(GameHarness.FIRE);
        assertTrue(GameHarness.waitFor(() -> ItemTable2.sumValuesForKey(9L) == 3, 5000));
        GameHarness.key('*');
    }
}
