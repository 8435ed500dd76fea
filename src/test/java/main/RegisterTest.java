package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.SaveRecord;

/**
 * Jobs: register a new account, create its character, choose and enter a country, and reach the
 * world map on the city the new player was given.
 */
public class RegisterTest {
    @Test
    public void newAccountChoosesCountryAndEntersTheMap() throws Exception {
        GameHarness.enterWorldNew("zhaoyun7", "abcdef");
        assertEquals(6, GameHarness.state());
        assertEquals("zhaoyun7", SaveRecord.getPlayerName());
        assertEquals("the first country offered (魏)", 1L, SaveRecord.getCountryId());
        // the base fief lies in 洛阳 (id 12), 魏's city without a lord
        assertEquals(12, GameHarness.intField("CityMapScreen", "selectedCity"));
    }
}
