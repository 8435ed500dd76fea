package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

/**
 * Job: recruit troops in a barracks (兵营) of the fief menu: its troop list, a troop's detail, the
 * number asked, the question; the recruited soldiers join the fief's idle soldiers.
 */
public class RecruitTest {
    @Test
    public void recruitInfantryInTheBarracks() throws Exception {
        enterWorld("caocao", "123456");
        openFiefMenu();
        key(RIGHT); // the building tab
        for (int i = 0; i < 4; i++) {
            key(DOWN); // the 兵营 (type 4) at level 2
        }
        key(FIRE);
        assertEquals("its troop list", 0, intField("BuildMenu", "militaryState"));
        assertArrayEquals("步兵 and 长枪兵 come from a 兵营", new byte[] {0, 4}, (byte[]) field("BuildMenu", "militaryCodes"));
        key(DOWN);
        key(DOWN);
        key(FIRE); // 步兵's detail
        assertEquals(7, intField("BuildMenu", "militaryState"));
        key(FIRE); // 招募: the number
        assertEquals(6, intField("BuildMenu", "militaryState"));
        type("nationadjustnum", "500");
        Thread.sleep(100);
        key(LEFT_SOFT); // 确定, then the question's 普通招募
        key(FIRE);
        assertTrue("3000 idle 步兵 and 500 recruited", waitFor(new Condition() {
            public boolean holds() throws Exception {
                return ((int[][]) field("Fief", "idleCounts"))[0][0] == 3500;
            }
        }, 5000));
        Thread.sleep(300);
        assertEquals("back on the troop list", 0, intField("BuildMenu", "militaryState"));
    }
}
