package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

import unnamed.ArmyData;
import unnamed.GameState;
import unnamed.KingGuide;

/**
 * Job: the battle (state 14). A march that arrived fights for a while; the army screen offers its
 * battle (观战), whose view opens (0x8700) with the snapshot of both sides (0x8702) and polls it;
 * when the battle is over the view says so, and the right soft key leaves it.
 */
public class BattleTest {
    @Test
    public void watchesAnArrivedArmysBattle() throws Exception {
        enterWorld("caocao", "123456");
        marchOnGuard();
        assertTrue("the march arrives", waitFor(new Condition() {
            public boolean holds() {
                return ArmyData.getArmyIds().length == 1 && ArmyData.getStatus(0) == 1;
            }
        }, 40000));
        mapMenu(3);
        assertTrue(waitForState(32, 3000));
        Thread.sleep(800);
        while (KingGuide.isActive()) {
            key(FIRE);
        }
        key(FIRE);
        assertTrue("the arrived army's actions", waitForInt("ArmyMenu", "actionType", 4, 3000));
        key(FIRE);
        assertTrue("the battle view", waitForState(14, 10000));
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                return Boolean.TRUE.equals(field("BattleController", "fightActive"));
            }
        }, 3000));
        long[] fighters = (long[]) field("BattleController", "generalIds");
        assertEquals("Zhang Liao fights", 3002L, fighters[0]);
        screen();
        assertTrue("the battle ends", waitFor(new Condition() {
            public boolean holds() throws Exception {
                return Boolean.FALSE.equals(field("BattleController", "fightActive"));
            }
        }, 30000));
        screen();
        key(FIRE);
        key(RIGHT_SOFT);
        key(FIRE);
        assertTrue("leaves the battle", waitFor(new Condition() {
            public boolean holds() {
                return GameState.getState() != 14;
            }
        }, 5000));
    }
}
