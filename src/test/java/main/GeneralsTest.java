package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

import unnamed.ItemTable;

/**
 * Job: the generals (the fief menu's generals tab, GeneralPanel): the list, a general's detail
 * (0x1226) and his training page (修炼, GeneralRoster), whose hours go out (0x1250) and whose
 * answer brings the trained general back.
 */
public class GeneralsTest {
    @Test
    public void listDetailAndTrain() throws Exception {
        enterWorld("caocao", "123456");
        openFiefMenu();
        key(RIGHT);
        key(RIGHT);
        assertTrue("the generals tab", waitForInt("BuildMenu", "tabIndex", 2, 3000));
        assertTrue("both generals listed", waitFor(new Condition() {
            public boolean holds() throws Exception {
                return ((long[]) field("GeneralPanel", "generalIds")).length == 2;
            }
        }, 3000));
        int slot = ItemTable.indexOf(0, 3001L);
        assertEquals("Xiahou Dun defends Xuchang", 2, ItemTable.stateOf(0, slot));
        screen();
        key(DOWN);
        key(FIRE);
        assertTrue("Zhang Liao's detail", waitForInt("BuildMenu", "state", 4, 3000));
        assertTrue(waitForInt("GeneralPanel", "selectedIndex", 1, 3000));
        Thread.sleep(300);
        screen();
        tapButton("genDetail", "genTrain");
        assertTrue("the training page", waitForInt("GeneralRoster", "mode", 4, 5000));
        screen();
        final int exp = ItemTable.getExp(0, ItemTable.indexOf(0, 3002L));
        key(FIRE);
        assertTrue("the hours asked", waitForInt("GeneralRoster", "step", 1, 3000));
        key(LEFT_SOFT);
        assertTrue("the trained general comes back", waitFor(new Condition() {
            public boolean holds() {
                return ItemTable.getExp(0, ItemTable.indexOf(0, 3002L)) == exp + 100;
            }
        }, 5000));
    }
}
