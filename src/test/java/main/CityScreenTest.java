package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

/**
 * Job: the player's city from the world map: the city screen's info, its garrison (the generals
 * stationed), its players (with their offices) and neighbour tabs, the list of his fiefs in the
 * city, and back to the map.
 */
public class CityScreenTest {
    @Test
    public void infoGarrisonPlayersNeighboursAndFiefs() throws Exception {
        enterWorld("caocao", "123456");
        key(FIRE);
        assertTrue("the city screen", waitForState(10, 10000));
        assertEquals(11, intField("CityScreen", "cityId"));
        assertEquals("许昌", field("CityScreen", "cityName"));

        key(RIGHT); // the garrison tab: 夏侯惇, level 20, 1000 步兵 (troop type 0)
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return field("BuildMenu", "fiefNames") != null && ((String[]) field("BuildMenu", "fiefNames")).length == 1;
            }
        }, 5000));
        assertEquals("夏侯惇", ((String[]) field("BuildMenu", "fiefNames"))[0]);
        assertEquals(20, ((byte[]) field("BuildMenu", "bufferA"))[0]);
        assertEquals(0, ((byte[]) field("BuildMenu", "bufferB"))[0]);
        assertEquals(1000, ((int[]) field("BuildMenu", "fiefCounts"))[0]);
        assertEquals("soldiers of the garrison", 1000, intField("BuildMenu", "bonusValue"));

        key(RIGHT); // the players of the city
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return field("CityScreen", "memberNames") != null;
            }
        }, 5000));
        assertEquals("曹操", ((String[]) field("CityScreen", "memberNames"))[0]);

        key(RIGHT); // the neighbouring cities
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return field("CityScreen", "cityKeys") != null && ((long[]) field("CityScreen", "cityKeys")).length > 0;
            }
        }, 5000));

        key(LEFT);
        key(LEFT);
        key(LEFT); // the info tab again; its left soft key lists the player's fiefs in the city
        Thread.sleep(200);
        key(LEFT_SOFT);
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField("CityScreen", "cityOwnerId") == 1;
            }
        }, 5000));
        assertEquals(2001L, ((long[]) field("BuildMenu", "cityCosts"))[0]);
        key(RIGHT_SOFT); // closes the list
        Thread.sleep(200);
        assertEquals(0, intField("CityScreen", "cityOwnerId"));
        key(RIGHT_SOFT); // leaves the city screen
        assertTrue("back on the map", waitForState(6, 5000));
    }
}
