package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ArmyData;

/**
 * Job: the campaign screen (征战, state 60) from the world map's menu: the pass challenge's level
 * and guard lists, then a guard challenged by a march of the picked general (kind 11), which the
 * army situation then lists as a pass challenge on its way.
 */
public class SiegeTest {
    @Test
    public void challengesAGuardByAMarch() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        GameHarness.marchOnGuard();
        assertEquals(1, ArmyData.getArmyIds().length);
        assertEquals("a pass challenge", 8, ArmyData.getPurpose(0));
        assertEquals("Zhang Liao, the idle general", 3002L, ArmyData.getArmyGenerals(0)[0]);
        assertTrue("on its way", ArmyData.getArmyRemaining(0) > 0L);
    }
}
