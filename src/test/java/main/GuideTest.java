package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.DataReader;
import unnamed.KingGuide;

/**
 * Job: the tutorial guide (KingGuide, from scriptGuide.sc). Opening the army screen from the map
 * menu starts its guide, drawn over the screen and holding the input until fire; a guide seen is
 * noted for the role and does not start again.
 */
public class GuideTest {
    private static void openArmyScreen() throws Exception {
        GameHarness.key(GameHarness.LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            GameHarness.key(GameHarness.DOWN);
        }
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the army screen", GameHarness.waitForState(32, 3000));
        Thread.sleep(300);
    }

    /** Pixels of the guide's box (5%..95% across, from 45% down). */
    private static int boxChecksum() {
        int[] rgb = GameHarness.screen();
        int sum = 0;
        for (int y = 150; y < 210; y++) {
            for (int x = 12; x < 228; x++) {
                sum = sum * 31 + rgb[y * 240 + x];
            }
        }
        return sum;
    }

    @Test
    public void armyGuideShowsOnce() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        openArmyScreen();
        assertTrue("the army guide", KingGuide.isActive());
        assertEquals(2, GameHarness.intField("KingGuide", "currentIndex"));
        int withGuide = boxChecksum();
        GameHarness.key(GameHarness.FIRE);
        assertFalse("fire ends the one-step guide", KingGuide.isActive());
        assertEquals("the army screen stays", 32, GameHarness.state());
        assertTrue("the guide was drawn over the screen", withGuide != boxChecksum());
        assertTrue("noted in the record store", DataReader.hasRecord("king_guide_1321313"));

        // back to the map and in again: no guide
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(GameHarness.FIRE);
        assertTrue(GameHarness.waitForState(6, 3000));
        openArmyScreen();
        assertFalse(KingGuide.isActive());
    }
}
