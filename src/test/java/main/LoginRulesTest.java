package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

import unnamed.DataReader;

/**
 * Login rules: a wrong password is refused with the passport's message and the form stays; with
 * 记住密码 off the account is kept in the record store without its password.
 */
public class LoginRulesTest {
    @Test
    public void wrongPasswordThenRememberOnlyTheAccount() throws Exception {
        toLoginForm();
        type("account", "liubei");
        type("passWord", "000000");
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE); // 登录
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return "账号密码错误，登录失败！".equals(field("TipPanel", "title"));
            }
        }, 10000));
        assertEquals(4, state());
        assertEquals("still the login form", 0, intField("LoginScreen", "screenState"));
        key(FIRE); // closes the message
        key(UP);
        key(FIRE); // 记住密码 off
        key(DOWN);
        type("passWord", "123456");
        key(FIRE);
        serverToMap("liubei");
        DataReader.load();
        assertEquals("liubei", DataReader.getAccount());
        assertEquals("", DataReader.getPassword());
    }
}
