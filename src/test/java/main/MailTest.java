package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


/**
 * Job: mail (MailScreen, state 24, the map menu's 邮件). The inbox comes with the sync; opening a
 * mail asks the server for its text (4372); a mail written on the compose page goes out (4376)
 * and reaches its receiver with his next sync. One login for the class; each test starts and
 * ends on the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {
    @BeforeClass
    public static void enter() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
    }

    static String inbox(String field, int slot) throws Exception {
        return ((String[][]) GameHarness.field("MailScreen", field))[0][slot];
    }

    static void openMail() throws Exception {
        GameHarness.mapMenu(5);
        assertTrue("the mail screen", GameHarness.waitForState(24, 3000));
        Thread.sleep(200);
    }

    /** On the mail home page: the right soft key focuses its confirm (return) button, fire leaves. */
    static void leave() throws Exception {
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("back on the map", GameHarness.waitForState(6, 3000));
    }

    /**
     * From the home page (the all tab) to the compose page of the mail tab: up into the tab,
     * right through the documents' four sub-tabs to the mail tab, then to its third sub-tab.
     */
    static void toCompose() throws Exception {
        GameHarness.key(GameHarness.UP);
        for (int i = 0; i < 7; i++) {
            GameHarness.key(GameHarness.RIGHT);
        }
        assertEquals("the mail tab", 2, GameHarness.intField("MailScreen", "tab"));
        assertEquals("its compose page", 2, GameHarness.intField("MailScreen", "mailSubTab"));
    }

    /** Types the form, then down to the send button (cursor 6) and fire. */
    private static void send(String to, String title, String text) throws Exception {
        GameHarness.type("receiver", to);
        GameHarness.type("title", title);
        GameHarness.type("content", text);
        for (int i = 0; i < 6; i++) {
            GameHarness.key(GameHarness.DOWN);
        }
        assertEquals("the send button", 6, GameHarness.intField("MailScreen", "cursor"));
        GameHarness.key(GameHarness.FIRE);
    }

    @Test
    public void a_readsTheWelcomeMail() throws Exception {
        openMail();
        assertEquals("欢迎", inbox("msgTitles", 0));
        assertEquals("系统", inbox("msgSenders", 0));
        assertNull("the text comes when the mail is opened", inbox("msgBodies", 0));
        GameHarness.key(GameHarness.UP);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("its text from the server", GameHarness.waitFor(() -> inbox("msgBodies", 0) != null, 5000));
        assertEquals("欢迎来到本地测试服务器。", inbox("msgBodies", 0));
        assertEquals("the mail is shown", 4, GameHarness.intField("MailScreen", "mode"));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(GameHarness.FIRE);
        assertEquals("its return button goes home", 0, GameHarness.intField("MailScreen", "mode"));
        leave();
    }

    /** Rule: a mail goes through the server; written to oneself it comes back with the sync. */
    @Test
    public void b_mailToOneselfComesBack() throws Exception {
        openMail();
        toCompose();
        send("曹操", "问候", "近来可好？");
        assertTrue("the server's answer", GameHarness.waitFor(() -> "邮件已发送给曹操。".equals(GameHarness.tipText()), 5000));
        assertEquals("the form is emptied", "", GameHarness.field("MailScreen", "mailTitle"));
        assertTrue("in the inbox with a sync", GameHarness.waitFor(() -> "问候".equals(inbox("msgTitles", 0)), 30000));
        assertEquals("曹操", inbox("msgSenders", 0));
        assertEquals("欢迎", inbox("msgTitles", 1));
        GameHarness.key(GameHarness.FIRE);
        leave();
    }

    /** Rule: the form checks its fields before sending, and the server refuses an unknown receiver. */
    @Test
    public void c_refusedMails() throws Exception {
        openMail();
        toCompose();
        send("曹操", "", "没有标题");
        assertEquals("标题不能为空", GameHarness.tipText());
        assertEquals("the form stays", "没有标题", GameHarness.field("MailScreen", "mailContent"));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.type("title", "查无此人");
        GameHarness.type("receiver", "董卓");
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the server's refusal", GameHarness.waitFor(() -> "收件人不存在！".equals(GameHarness.tipText()), 5000));
        GameHarness.key(GameHarness.FIRE);
        leave();
    }
}
