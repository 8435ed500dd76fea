/*
 * Builds a synthetic army situation answer in a named DataReader output, replays it as an input
 * stream and checks how ArmyData.read groups, orders and times it. The body has three counted
 * sections in a fixed order: armies, warnings, garrisons. Each section is a short count followed
 * by its records. The server time is sampled before and after the read, so remaining-time checks
 * are bounds rather than exact values. A final update() then moves overdue armies to arrived.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ArmyData;
import unnamed.DataReader;
import unnamed.GameState;

/**
 * The army store (ArmyData) as the army situation answers fill it: an army or a garrison is a
 * group of its own, warnings against one target (same id and kind) share a group; the main list
 * holds armies, then warnings, then garrisons; remaining times count down from the server time
 * and never go below 0, and an army whose time ran out counts as arrived (status 1) on the next
 * frame; a finished army (status 4) is no longer the task on its target.
 */
public class ArmyDataTest {
    /**
     * Writes one army record: id, status, purpose, a zero byte, remaining ms, a zero long, target
     * name, target id, a member count of 1, the general id and a trailing 2, which getStrategy
     * later returns for that general.
     */
    private static void army(String s, long id, int status, int purpose, int millis, long target, long general) {
        DataReader.writeLong(s, id);
        DataReader.writeByte(s, status);
        DataReader.writeByte(s, purpose);
        DataReader.writeByte(s, 0);
        DataReader.writeInt(s, millis);
        DataReader.writeLong(s, 0L);
        DataReader.writeString(s, "城" + target);
        DataReader.writeLong(s, target);
        DataReader.writeByte(s, 1);
        DataReader.writeLong(s, general);
        DataReader.writeByte(s, 2);
    }

    /**
     * Writes one warning record: id, purpose, attacker name, target name, target kind, target id
     * and remaining ms. Warnings group only when both kind and id match.
     */
    private static void warning(String s, long id, int purpose, int targetType, long target, int millis) {
        DataReader.writeLong(s, id);
        DataReader.writeByte(s, purpose);
        DataReader.writeString(s, "敌");
        DataReader.writeString(s, "城" + target);
        DataReader.writeByte(s, targetType);
        DataReader.writeLong(s, target);
        DataReader.writeInt(s, millis);
    }

    @Test
    public void groupsAndTimes() throws Exception {
        String s = "armyDataTest";
        // The same name first serves as the output, then is released and reopened as the input.
        DataReader.begin(s);
        DataReader.writeShort(s, 3);
        // Army 1 marches for 60 s, army 2 is already 5 s overdue, and army 3 has status 4
        // (finished).
        army(s, 1L, 0, 1, 60000, 12L, 3001L);
        army(s, 2L, 0, 0, -5000, 21L, 3002L);
        army(s, 3L, 4, 1, 0, 31L, 3003L);
        DataReader.writeShort(s, 3);
        // Warnings 10 and 12 share kind 0 and target 11, so they form one group. Warning 11 has
        // kind 1 and stands alone. The -1 ms of warning 12 tests the floor at 0.
        warning(s, 10L, 1, 0, 11L, 30000);
        warning(s, 11L, 1, 1, 11L, 20000);
        warning(s, 12L, 4, 0, 11L, -1);
        DataReader.writeShort(s, 1);
        // The garrison record is written inline: id, two bytes, city name, 90000 ms already
        // stationed, count 1 and general 3004.
        DataReader.writeLong(s, 20L);
        DataReader.writeByte(s, 1);
        DataReader.writeByte(s, 0);
        DataReader.writeString(s, "许昌");
        DataReader.writeInt(s, 90000);
        DataReader.writeByte(s, 1);
        DataReader.writeLong(s, 3004L);
        byte[] body = DataReader.toBytes(s);
        DataReader.release(s);
        DataReader.openStream(body, s);
        long before = GameState.getServerTime();
        ArmyData.read(s);
        long after = GameState.getServerTime();

        short[][] entries = ArmyData.getEntries();
        // The pairs are {type, group}: three armies, two warning groups, one garrison. Seven
        // records give six rows because two warnings merge.
        int[][] expected = {{1, 0}, {1, 1}, {1, 2}, {2, 0}, {2, 1}, {3, 0}};
        assertEquals(expected.length, entries.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i + " type", expected[i][0], entries[i][0]);
            assertEquals("row " + i + " group", expected[i][1], entries[i][1]);
        }
        assertArrayEquals("a city and a fief of one id are two targets", new short[] {0, 2}, ArmyData.getGroupMembers(2, 0));
        assertArrayEquals(new short[] {1}, ArmyData.getGroupMembers(2, 1));
        assertEquals("【警报】2支敌军来袭城11", ArmyData.getGroupText(2, 0));
        assertTrue(ArmyData.isUpdated());
        // The flag reads true once, then false.
        assertFalse("raised once a read", ArmyData.isUpdated());

        long left = ArmyData.getArmyRemaining(0);
        // With the read at time t between before and after, remaining = 60000 - (now - t). That
        // value falls between 60000 - (now - before) and 60000 - (now - after).
        assertTrue(left <= 60000L - (GameState.getServerTime() - after) && left >= 60000L - (GameState.getServerTime() - before));
        assertEquals("never below 0", 0L, ArmyData.getArmyRemaining(1));
        assertEquals(0L, ArmyData.getWarnRemaining(2));
        assertEquals(0L, ArmyData.getRemainingTime(7));
        long since = GameState.getServerTime() - ArmyData.getGarrisonStart(0);
        // The start is about the read time minus 90000, so elapsed time is at least 90 s. The 100
        // s cap allows for test run time.
        assertTrue(since >= 90000L && since < 100000L);
        assertEquals(2, ArmyData.getStrategy(0, 3001L));
        assertEquals(0, ArmyData.getStrategy(0, 3002L));
        // General 3002 belongs to army index 1.
        assertEquals(1, ArmyData.findGeneral(3002L));

        assertEquals(1, ArmyData.getTaskState(1, 12L));
        assertEquals("a finished army is no task", -1, ArmyData.getTaskState(1, 31L));
        assertEquals("the first warning on the target", 1, ArmyData.getTaskState(2, 11L));

        // Army index 1, already at 0 ms, becomes status 1 on this frame.
        ArmyData.update();
        assertEquals("still marching", 0, ArmyData.getStatus(0));
        assertEquals("time ran out: arrived", 1, ArmyData.getStatus(1));
        assertEquals("finished stays finished", 4, ArmyData.getStatus(2));
        assertTrue(ArmyData.isUpdated());
    }
}
