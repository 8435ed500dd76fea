package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

/**
 * Job: in the fief menu's building tab, upgrade a building and build on an empty plot; then from
 * the world map's 科技 (state 40) research a tech in the academy (书院). Each answer comes back
 * into the fief and research stores.
 */
public class BuildTest {
    private static int slot(String table, final int slot) throws Exception {
        Object fiefs = field("Fief", table);
        return fiefs instanceof int[][] ? ((int[][]) fiefs)[0][slot] : ((byte[][]) fiefs)[0][slot];
    }

    private static void await(final String table, final int slot, final int value) throws Exception {
        assertTrue(table + "[" + slot + "] becomes " + value, waitFor(new Condition() {
            public boolean holds() throws Exception {
                return slot(table, slot) == value;
            }
        }, 5000));
    }

    @Test
    public void upgradeBuildAndResearch() throws Exception {
        enterWorld("caocao", "123456");
        openFiefMenu();
        assertEquals(2001, intField("BuildMenu", "fiefId"));

        key(RIGHT); // the building tab; its first row is the 市集 (type 0) at level 5
        assertEquals(1, intField("BuildMenu", "tabIndex"));
        key(FIRE);
        assertEquals(3, intField("BuildMenu", "state"));
        key(FIRE); // 升级: the costs of level 6
        assertEquals(1, intField("BuildMenu", "checkHouseSub"));
        key(FIRE);
        await("slotLevels", 0, 6);
        Thread.sleep(300);
        assertEquals("the answer leaves the building list", 0, intField("BuildMenu", "state"));

        for (int i = 0; i < 5; i++) {
            key(DOWN); // the empty plot
        }
        key(FIRE);
        assertEquals("the buildings to choose from", 4, intField("BuildMenu", "menuState"));
        key(FIRE); // the first of them, 民居 (type 1)
        await("slotTypes", 5, 1);
        await("slotLevels", 5, 1);

        key(RIGHT_SOFT); // back to the map, whose menu's 科技 lists the academies (state 40)
        assertTrue(waitForState(6, 5000));
        key(LEFT_SOFT);
        key(UP);
        key(UP);
        key(FIRE);
        assertTrue(waitForState(40, 5000));
        key(FIRE); // the 书院 of 许都
        assertEquals("its tech list", 1, intField("BuildMenu", "bonusTimer"));
        key(DOWN);
        key(DOWN); // into the list, on 农业 (tech 0)
        key(FIRE);
        assertEquals(5, intField("BuildMenu", "checkFlag"));
        key(FIRE); // 升级, then the question
        key(FIRE);
        assertTrue("农业 researched to level 1", waitFor(new Condition() {
            public boolean holds() throws Exception {
                byte[] ids = (byte[]) field("TechTable", "levelIds");
                return ids.length == 1 && ids[0] == 0 && ((byte[]) field("TechTable", "levelValues"))[0] == 1;
            }
        }, 5000));
    }
}
