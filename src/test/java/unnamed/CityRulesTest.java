package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fief and research stores the city screens rest on, fed in the answers' forms: outputs with
 * their boosts (by the building script as the program reads it), remaining times and what their
 * end does, the recruit queue.
 */
public class CityRulesTest {
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(bytes);

    @BeforeClass
    public static void loadBuildingScript() {
        DataReader.open("/script/scriptBuilding.sc", "rulesScript");
        CityData.loadBuildings("rulesScript");
    }

    /** Fief.readFiefs: one fief 2001 with the given slots (position, type, level, state, ms left). */
    private void fief(int[][] slots, int[][] copperBoosts, int[][] recruits) throws Exception {
        out.writeByte(12);
        out.writeByte(1);
        out.writeLong(2001L);
        out.writeUTF("许都");
        out.writeLong(11L);
        out.write(new byte[] {0, 3, 20, 2, 2});
        out.writeInt(1);
        out.writeInt(5);
        out.writeByte(slots.length);
        for (int i = 0; i < slots.length; i++) {
            out.write(new byte[] {(byte) slots[i][0], (byte) slots[i][1], (byte) slots[i][2], (byte) slots[i][3]});
            out.writeInt(slots[i][4]);
            out.writeLong(100L + i);
        }
        out.writeByte(0); // idle soldiers
        out.writeByte(0); // wounded
        out.writeInt(0); // build queue boost
        out.writeByte(0);
        out.writeByte(0); // grain boosts
        out.writeByte(copperBoosts.length);
        for (int i = 0; i < copperBoosts.length; i++) {
            out.writeByte(copperBoosts[i][0]);
            out.writeInt(copperBoosts[i][1]);
        }
        out.writeShort(recruits.length);
        for (int i = 0; i < recruits.length; i++) {
            // building id, entry id, troop, still to recruit, total, state, ms left
            out.writeLong(100L + recruits[i][0]);
            out.writeLong(recruits[i][1]);
            out.writeShort(0);
            out.writeInt(100);
            out.writeInt(100);
            out.writeByte(recruits[i][2]);
            out.writeInt(recruits[i][3]);
        }
        DataReader.open(bytes.toByteArray(), "rulesFief");
        Fief.readFiefs("rulesFief");
    }

    private static void later(long ms) {
        GameState.setServerTime(GameState.getServerTime() + ms);
        Fief.update();
    }

    @Test
    public void outputsCountBuiltBuildingsAndRunningBoosts() throws Exception {
        // 市集 2 and 3 (the second upgrading to 4) and an empty plot; 农田 4. Boosts: 25% for an
        // hour, 50% run out.
        fief(new int[][] {{0, 0, 2, 1, 0}, {1, 0, 3, 2, 60000}, {2, -1, 0, 0, 0}, {3, 2, 4, 1, 0}},
                new int[][] {{25, 3600}, {50, 0}}, new int[0][]);
        assertEquals((200 + 300) * 125 / 100, Fief.moneyPerHour(0));
        assertEquals(400, Fief.grainPerHour(0));
    }

    @Test
    public void remainingTimesRunDownAndTheirEndTakesEffect() throws Exception {
        // 兵营 recruiting (entry 7 for 2 s, entry 8 waiting), 市集 upgrading for 5 s, 农田 being
        // pulled down for 1 s; the academy researches tech 1 for 3 s
        fief(new int[][] {{0, 4, 2, 1, 0}, {1, 0, 2, 2, 5000}, {2, 2, 1, 3, 1000}, {3, 0, 1, 1, 0}},
                new int[0][], new int[][] {{0, 7, 0, 2000}, {0, 8, 1, 0}});
        out = new DataOutputStream(bytes = new ByteArrayOutputStream());
        out.write(new byte[] {1, 1, 1, 2, 1, 1});
        out.writeLong(2001L);
        out.writeByte(0);
        out.writeInt(3000);
        DataReader.open(bytes.toByteArray(), "rulesTech");
        TechTable.readTechQueue("rulesTech");

        int left = Fief.getRemainMillis(0, 1);
        assertTrue(left > 4000 && left <= 5000);
        assertTrue(TechTable.remainingInFief(2001L) > 2000L);
        assertArrayEquals(new byte[] {0, 1}, Fief.getQueueStates(0, 0));
        assertNull("no recruit queue", Fief.getQueueStates(0, 3));

        later(2500);
        assertArrayEquals("the running entry is done", new byte[] {1}, Fief.getQueueStates(0, 0));
        assertEquals("the plot is empty", -1, Fief.getBuildingType(0, 2));
        assertEquals(2, Fief.getBuildingLevel(0, 1));

        later(3000);
        assertEquals("the upgrade is done", 3, Fief.getBuildingLevel(0, 1));
        assertEquals(0, Fief.getRemainMillis(0, 1));
        assertEquals(3, TechTable.getCurrentLevel(1));
        assertEquals(0L, TechTable.remainingInFief(2001L));
    }

    @Test
    public void recruitEntriesOfUnknownBuildingsAreReadPast() throws Exception {
        fief(new int[][] {{0, 4, 2, 1, 0}}, new int[0][], new int[0][]);
        out = new DataOutputStream(bytes = new ByteArrayOutputStream());
        long[][] entries = {{999, 5, 0}, {100, 6, 1}, {100, 7, 0}, {100, 6, -1}};
        for (int i = 0; i < entries.length; i++) {
            out.writeLong(2001L);
            out.writeLong(entries[i][0]);
            out.writeLong(entries[i][1]);
            out.writeShort(0);
            out.writeInt(10);
            out.writeInt(10);
            out.writeByte((int) entries[i][2]);
            out.writeInt(60000);
        }
        DataReader.open(bytes.toByteArray(), "rulesRecruit");
        for (int i = 0; i < entries.length; i++) {
            Fief.readRecruitEntry("rulesRecruit");
        }
        // entry 5 (another building) is dropped, 6 waits and is then removed, 7 recruits
        assertArrayEquals(new long[] {7}, Fief.getSlotOptions(0, 0));
        assertArrayEquals(new byte[] {0}, Fief.getQueueStates(0, 0));
    }
}
