package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.DataReader;
import unnamed.GameConfig;

/**
 * Job: the game settings page of the login form. A row is cycled with fire; the left soft key
 * saves the page (GameConfig slots, record king_Info), the right soft key leaves it unsaved.
 */
public class SettingsTest {
    private static void openSettings() throws Exception {
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the settings page", GameHarness.waitForInt("LoginScreen", "screenState", 36, 3000));
        if (GameHarness.intField("LoginScreen", "connectType") == 1) {
            // the page opens again with the focus on its buttons; up goes back to the list
            GameHarness.key(GameHarness.UP);
        }
        // the music row (音乐), cycled from 开 to 关 or back
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
    }

    @Test
    public void softKeysSaveOrDropTheSettings() throws Exception {
        GameHarness.toLoginForm();
        for (int i = 0; i < 6; i++) {
            GameHarness.key(GameHarness.DOWN);
        }
        openSettings();
        assertEquals(1, ((int[]) GameHarness.field("LoginScreen", "gamesetChoices"))[2]);
        assertEquals("not saved before the save key", 0, GameConfig.getSlot(2));
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue("back on the login form", GameHarness.waitForInt("LoginScreen", "screenState", 0, 3000));
        assertEquals(1, GameConfig.getSlot(2));
        DataReader.openRecord("king_Info");
        byte[] saved = DataReader.readChunk("king_Info", 2);
        DataReader.closeRecord("king_Info");
        // a count byte, then the slots
        assertEquals(13, saved[0]);
        assertEquals(1, saved[1 + 2]);

        openSettings();
        assertEquals(0, ((int[]) GameHarness.field("LoginScreen", "gamesetChoices"))[2]);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("back on the login form", GameHarness.waitForInt("LoginScreen", "screenState", 0, 3000));
        assertEquals("returning drops the change", 1, GameConfig.getSlot(2));
    }
}
