package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

import unnamed.InventoryData;
import unnamed.KingGuide;

/**
 * Job: equipping a general (君主 → the equipment page, CityPanel page 4): a free piece's actions,
 * 装备, the general picked, the equip request (0x1222) and its answer (0x8222: the bag and the
 * general), after which the piece is worn and the equipment page is shown again.
 */
public class EquipTest {
    @Test
    public void equipsAFreePiece() throws Exception {
        enterWorld("caocao", "123456");
        mapMenu(0);
        assertTrue(waitForState(42, 3000));
        Thread.sleep(800);
        while (KingGuide.isActive()) {
            key(FIRE);
        }
        for (int i = 0; i < 4; i++) {
            key(RIGHT);
        }
        assertTrue("the equipment page", waitForInt("CityPanel", "page", 4, 3000));
        assertArrayEquals("the free pieces, then the worn one", new long[] {7001L, 7002L}, InventoryData.equippedItems());
        assertEquals(-1L, InventoryData.ownerOf(7001L));
        screen();
        key(FIRE);
        assertTrue("the piece's actions", waitForInt("CityPanel", "infoState", 3, 3000));
        key(FIRE);
        assertTrue("the generals to pick", waitForInt("CityPanel", "infoState", 4, 3000));
        key(DOWN);
        key(FIRE);
        assertTrue("Zhang Liao wears the bronze sword", waitFor(new Condition() {
            public boolean holds() {
                return InventoryData.ownerOf(7001L) == 3002L;
            }
        }, 5000));
        Thread.sleep(300);
        assertTrue("the equipment page again", waitForInt("CityPanel", "mode2", 0, 3000));
        screen();
    }
}
