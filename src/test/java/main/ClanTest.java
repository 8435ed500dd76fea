package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ChatPanel;

/**
 * Job: relations (ClanMenu, the role info dialog with 加为好友 / 加为仇人 / 返回). Fire on a
 * chat line asks for its sender's role info (4384); 加为好友 asks the server to make him a
 * friend (4386), and the friend is then in the relation list the mail form's contact button asks
 * for (6144).
 */
public class ClanTest {
    @Test
    public void befriendsTheSenderOfAChatLine() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        ChatTest.openChat();
        assertEquals("刘备：天下英雄，谁可共论？", ChatTest.line(0));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the role info", GameHarness.waitForInt("ClanMenu", "requestState", 1, 5000));
        assertEquals("刘备", GameHarness.field("ClanMenu", "roleName"));
        assertEquals("蜀", GameHarness.field("ClanMenu", "countryName"));
        assertEquals(18, GameHarness.intField("ClanMenu", "levelValue"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the server's answer", GameHarness.waitFor(() -> "已将刘备加为好友。".equals(GameHarness.tipText()), 5000));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals("返回 closes the dialog", 0, GameHarness.intField("ChatPanel", "mode"));
        GameHarness.key('*');
        assertFalse(ChatPanel.isChatActive());

        MailTest.openMail();
        MailTest.toCompose();
        GameHarness.key(GameHarness.DOWN);
        assertEquals("the contact button", 1, GameHarness.intField("MailScreen", "cursor"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the friends from the server", GameHarness.waitFor(
                () -> !((Boolean) GameHarness.field("MailScreen", "mailerListPending")).booleanValue(), 5000));
        assertArrayEquals(new String[] {"刘备"}, (String[]) GameHarness.field("MailScreen", "mailerNames"));
    }
}
