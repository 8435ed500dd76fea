package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

import unnamed.ActionSender;
import unnamed.ArmyData;

/**
 * The march order's request and answer (ActionSender, 0x1500/0x8500, recall 0x1510/0x8510): a
 * refused order (a general who is not idle, a target that does not exist) ends the flow with 0 and
 * leaves the situation as it was; an accepted one ends it with -100 and brings the situation with
 * the army on its way (a garrison march listed as 驻防, purpose 2); its recall takes it off. The
 * battle view's status (0x1702/0x8702) of an army still marching is "waiting" and of one recalled
 * "over": neither opens the view (state 14) nor starts its polling.
 */
public class MarchRulesTest {
    private static int order(long general, int kind, long target) throws Exception {
        ActionSender.startBattle(new long[] {general}, kind, target, "");
        int result;
        long end = System.currentTimeMillis() + 5000;
        while ((result = ActionSender.update()) == -1 && System.currentTimeMillis() < end) {
            Thread.sleep(40);
        }
        key(FIRE);
        return result;
    }

    @Test
    public void refusedAcceptedRecalled() throws Exception {
        enterWorld("caocao", "123456");
        assertEquals("Xiahou Dun defends Xuchang: refused", 0, order(3001L, 5, 12L));
        assertEquals(0, ArmyData.getArmyIds().length);
        assertEquals("no such target: refused", 0, order(3002L, 0, 999L));
        assertEquals(0, ArmyData.getArmyIds().length);

        assertEquals("accepted", -100, order(3002L, 5, 12L));
        assertEquals(1, ArmyData.getArmyIds().length);
        assertEquals("a garrison march", 2, ArmyData.getPurpose(0));
        assertEquals(0, ArmyData.getStatus(0));
        assertEquals(2, ArmyData.getTaskState(1, 12L));
        long left = ArmyData.getArmyRemaining(0);
        assertTrue("about march.seconds (30) to go: " + left, left > 20000L && left <= 30000L);

        final long army = ArmyData.getArmyIds()[0];
        assertEquals("军队等待中！", askForBattle(army));
        ActionSender.sendRecall(1, new long[] {army});
        assertTrue("recalled", waitFor(new Condition() {
            public boolean holds() {
                return ArmyData.getArmyIds().length == 0;
            }
        }, 5000));
        key(FIRE);
        assertEquals("战斗已经结束！", askForBattle(army));
    }

    /** Asks for the army's battle as the army screen does; the message the answer shows. */
    private static String askForBattle(long army) throws Exception {
        unnamed.BattleController.requestFightInfo(army, 0);
        Thread.sleep(1500);
        String shown = (String) field("TipPanel", "title");
        key(FIRE);
        assertEquals("no battle view", 6, state());
        assertFalse("no polling", Boolean.TRUE.equals(field("BattleController", "fightActive")));
        return shown;
    }
}
