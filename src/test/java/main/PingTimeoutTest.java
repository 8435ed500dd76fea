package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Rule: past login a ping (4368) goes out every interval; every answer to it clears the count of
 * unanswered pings, and the 15th unanswered one shows the disconnect message (-5), whose confirm
 * goes back to login.
 */
public class PingTimeoutTest {
    @Test
    public void fifteenUnansweredPingsDisconnect() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        // a short interval instead of 20 s
        Field interval = Class.forName("unnamed.GameState").getDeclaredField("pingIntervalMs");
        interval.setAccessible(true);
        interval.setInt(null, 200);
        Thread.sleep(1500);
        assertTrue("answered pings keep the count low", GameHarness.intField("GameState", "retryCount") < 3);

        GameHarness.server().stop();
        assertTrue(GameHarness.waitForInt("GameState", "retryCount", 14, 10000));
        assertEquals("14 unanswered pings are not yet a disconnect", 6, GameHarness.state());
        assertTrue("the 15th is", GameHarness.waitForState(-1, 3000));
        assertEquals(0, GameHarness.intField("GameState", "retryCount"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("back to login", GameHarness.waitForState(4, 3000));
    }
}
