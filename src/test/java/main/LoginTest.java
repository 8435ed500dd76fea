package main;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job: log in from the main menu with a seeded account and reach the world map of its cities. */
public class LoginTest {
    @Test
    public void loginReachesTheMapOnOwnCity() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        assertEquals(6, GameHarness.state());
        // 许昌 (id 11, tile 20,12) is caocao's city: selected and in the middle of the screen
        assertEquals(11, GameHarness.intField("CityMapScreen", "selectedCity"));
        assertEquals(20 * 64 - (240 - 128) / 2, GameHarness.intField("CityMapScreen", "camX"));
    }
}
