package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameConfig;
import unnamed.SelectList;

/**
 * Job: on a fresh record store the logo pages hand over to the opening cartoon, whose text steps
 * are paged with keys; then the main menu, whose newbie pages come from scriptFreshman.sc.
 */
public class OpeningTest {
    @Test
    public void openingThenMainMenuPages() throws Exception {
        GameHarness.start();
        assertTrue("the opening plays on a fresh store", GameHarness.waitForState(64, 20000));
        // the first text step of the script is shown and waits for a key
        assertTrue("a text step", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return GameHarness.field("CartonScene", "textLines") != null
                        && GameHarness.intField("CartonScene", "pauseFlags") != 0;
            }
        }, 10000));
        assertEquals("东汉末年，朝政腐败，", ((String[]) GameHarness.field("CartonScene", "textLines"))[0]);
        // paged with fire, and drawn at every page (the second step has labelled figures)
        for (int i = 0; i < 40 && GameHarness.state() == 64; i++) {
            GameHarness.screen();
            GameHarness.key(GameHarness.FIRE);
            Thread.sleep(250);
        }
        assertTrue("the main menu", GameHarness.waitForState(3, 5000));
        // the opening was noted in the record store: it does not play at the next start
        GameConfig.loadGameSettings();
        assertFalse(GameConfig.soundEnabled);

        // 特色玩法: its two pages, then the first page's text
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertTrue(GameHarness.waitForInt("MainMenu", "stage", 2, 2000));
        assertEquals(2, SelectList.getSlotCount("secondmenu"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue(GameHarness.waitForInt("MainMenu", "stage", 3, 2000));
        String[] lines = (String[]) GameHarness.field("MainMenu", "illuLines");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("n城池是您的根本"));
    }
}
