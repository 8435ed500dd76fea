/*
 * Logs in through the harness, opens the world map's menu and steps to the garrison screen, waits
 * for the garrison list to arrive and for any notice or guide to close, then recalls with two fire
 * presses and checks that the list empties before returning to the map (state 6).
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ArmyData;

/** Job: the garrison screen (state 36) from the world map's menu lists the garrisons and recalls one. */
public class GarrisonTest {
    @Test
    public void listsAndRecallsTheGarrison() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        GameHarness.key(GameHarness.LEFT_SOFT);
        // Four DOWN presses from the menu's first entry reach entry 4, the same path mapMenu(4)
        // takes.
        for (int i = 0; i < 4; i++) {
            GameHarness.key(GameHarness.DOWN);
        }
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the garrison screen", GameHarness.waitForState(36, 3000));
        assertTrue("Xiahou Dun's garrison in Xuchang is listed", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The null check comes first because the list may not have arrived yet; exactly
                // one group, placed at 许昌, is expected.
                return ArmyData.getGroups(3) != null && ArmyData.getGroups(3).length == 1 && "许昌".equals(ArmyData.getGarrisonPlace(0));
            }
        }, 5000));
        assertTrue("the waiting closes", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                // Fire must wait until no TipPanel or guide holds the input, or the press below
                // would go to them instead of the list.
                return Boolean.FALSE.equals(GameHarness.field("TipPanel", "active")) && !unnamed.KingGuide.isActive();
            }
        }, 5000));
        // Renders one frame as paint does; its pixels are not checked.
        GameHarness.screen();
        GameHarness.key(GameHarness.FIRE);
        // The first fire only asks for confirmation (confirmStep 1); the second sends the recall.
        assertTrue("asks to recall", GameHarness.waitForInt("GarrisonPanel", "confirmStep", 1, 3000));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the recall empties the garrisons", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return ArmyData.getGroups(3).length == 0;
            }
        }, 5000));
        // Fire after the recall, then the right soft key, leads back to the world map.
        GameHarness.key(GameHarness.FIRE);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("back on the map", GameHarness.waitForState(6, 3000));
    }
}
