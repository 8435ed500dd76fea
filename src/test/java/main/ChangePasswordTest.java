package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

/** Job: change the password on the login screen's account page; the new one then logs in. */
public class ChangePasswordTest {
    private static void keys(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    @Test
    public void newPasswordLogsIn() throws Exception {
        toLoginForm();
        keys(DOWN, 7);
        key(FIRE); // 账号 (account page)
        key(DOWN);
        key(FIRE); // 修改密码
        assertEquals(10, intField("LoginScreen", "screenState"));
        type("alterAcc", "sunquan");
        type("originPassword", "123456");
        type("newPassword", "wu2222");
        type("surePassword", "wu2222");
        keys(DOWN, 4);
        key(FIRE); // 确定
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return "修改密码成功".equals(field("TipPanel", "title"));
            }
        }, 10000));
        key(FIRE); // closes the message
        key(DOWN);
        key(FIRE); // back to the account page
        key(RIGHT_SOFT);
        key(FIRE); // back to the login form, its focus still on 账号
        assertEquals(0, intField("LoginScreen", "screenState"));
        keys(UP, 4);
        type("account", "sunquan");
        type("passWord", "wu2222");
        key(FIRE); // 登录
        assertTrue("the new password opens the server list", waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField("LoginScreen", "screenState") == 28;
            }
        }, 10000));
    }
}
