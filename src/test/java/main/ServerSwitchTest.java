package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs: the server switch (ServerShiftMenu, state -3, from the map's game menu) back to the
 * login, and the server list: another tab's server enters the world again.
 */
public class ServerSwitchTest {
    @Test
    public void switchAccountThenPickFromTheFullList() throws Exception {
        enterWorld("caocao", "123456");
        key(LEFT_SOFT); // game menu
        int entry = Arrays.asList((String[]) field("CityMapScreen", "MENU_LABELS")).indexOf("转服");
        for (int i = 0; i < entry; i++) {
            key(DOWN);
        }
        key(FIRE);
        assertEquals(-3, state());
        key(FIRE); // 切换账号
        key(FIRE); // 是否要返回重新登录游戏？ yes
        assertTrue(waitForState(4, 3000));
        assertEquals(0, intField("LoginScreen", "screenState"));
        type("account", "caocao");
        type("passWord", "123456");
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField("LoginScreen", "screenState") == 28;
            }
        }, 10000));
        key(DOWN); // from the recent row into the list
        key(RIGHT); // the 全部 tab
        assertEquals(2, intField("LoginScreen", "LogToGame"));
        key(FIRE);
        assertTrue("back on the map", waitForState(6, 15000));
        assertEquals(11, intField("CityMapScreen", "selectedCity"));
    }
}
