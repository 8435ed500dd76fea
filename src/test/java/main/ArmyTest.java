/*
 * Runs one end-to-end pass: enter as caocao, start a march with marchOnGuard, open the army screen
 * from map menu entry 3, and clear any guide steps. It then navigates to the march's detail and
 * confirms the recall. Success is read from ArmyData, which the server's answers refill, so the
 * final check polls until no army id remains.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ArmyData;
import unnamed.KingGuide;

/**
 * Job: the army screen (军队, state 32) lists a march with its time left; its detail recalls the
 * whole army (0x1510), after which the situation has no march left.
 */
public class ArmyTest {
    @Test
    public void listsAndRecallsAMarch() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        GameHarness.marchOnGuard();
        GameHarness.mapMenu(3);
        assertTrue("the army screen", GameHarness.waitForState(32, 3000));
        // This pause lets the screen and any guide appear before the loop presses FIRE until the
        // guide closes.
        Thread.sleep(800);
        while (KingGuide.isActive()) {
            GameHarness.key(GameHarness.FIRE);
        }
        short[][] entries = ArmyData.getEntries();
        // Type 1 rows are armies and type 3 rows are garrisons, in that order.
        assertEquals("the march first, then the garrison", 2, entries.length);
        assertEquals(1, entries[0][0]);
        assertEquals(3, entries[1][0]);
        GameHarness.screen();
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the march's actions", GameHarness.waitForInt("ArmyMenu", "state", 5, 3000));
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the army's detail", GameHarness.waitForInt("ArmyMenu", "state", 2, 3000));
        GameHarness.screen();
        // DOWN, LEFT, then FIRE reach the recall action, whose confirmation question is
        // armySubState 3.
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.LEFT);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("asks to recall the army", GameHarness.waitForInt("ArmyMenu", "armySubState", 3, 3000));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the march is recalled", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return ArmyData.getArmyIds().length == 0;
            }
        }, 5000));
    }
}
