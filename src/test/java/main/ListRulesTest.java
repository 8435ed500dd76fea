package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Canvas2;
import unnamed.GameState;
import unnamed.ScrollBar;
import unnamed.SelectList;
import unnamed.TipPanel;

/**
 * Rules of the lists and scrollers the social screens rest on (SelectList, ScrollBar), with keys
 * and the pointer through the canvas. The program is parked in state -2, which runs no screen, so
 * only these calls read the input.
 */
public class ListRulesTest {
    private static MainCanvas canvas;

    @BeforeClass
    public static void park() throws Exception {
        canvas = GameHarness.start();
        assertTrue(GameHarness.waitFor(() -> GameHarness.state() != 0, 20000));
        GameState.setState(-2);
        Thread.sleep(200);
    }

    /** A key, then the list's frame that reads it and an idle frame (which ends the key's repeat). */
    private static int listKey(int key) throws Exception {
        GameHarness.key(key);
        int result = SelectList.handleInput("rules", 1);
        SelectList.handleInput("rules", 1);
        return result;
    }

    /** Five rows 40 high, 3 apart, in a list 100 high at y 50: rows start at 53, 96, 139... */
    private static void fiveRows() {
        // no button press of an earlier test waiting to confirm (the 100 ms latch)
        TipPanel.clearActive();
        SelectList.removeList("rules");
        SelectList.addList("rules", new short[] {10, 50, 200, 100});
        for (int i = 0; i < 5; i++) {
            SelectList.appendSlot("rules", 40);
        }
    }

    @Test
    public void keysMoveTheSelectionAndKeepItInView() throws Exception {
        fiveRows();
        assertEquals("up at the first row leaves the list", -1, listKey(GameHarness.UP));
        assertEquals(1, listKey(GameHarness.DOWN));
        assertEquals("row 1 fits: no scroll", 0, SelectList.getEntry("rules")[4]);
        assertEquals(2, listKey(GameHarness.DOWN));
        assertEquals("row 2's bottom (86 + 40) at the list's bottom", 26, SelectList.getEntry("rules")[4]);
        listKey(GameHarness.DOWN);
        assertEquals(4, listKey(GameHarness.DOWN));
        assertEquals("down at the last row gives the row count", 5, listKey(GameHarness.DOWN));
        assertEquals(4, SelectList.getIndex("rules"));
        assertEquals("fire confirms the row", 10004, listKey(GameHarness.FIRE));
        assertEquals(3, listKey(GameHarness.UP));
        assertEquals("row 3 is in view", 112, SelectList.getEntry("rules")[4]);
        assertEquals(2, listKey(GameHarness.UP));
        assertEquals("up to a row above the view scrolls to its top", 86, SelectList.getEntry("rules")[4]);
    }

    @Test
    public void aTapPicksTheRowUnderIt() throws Exception {
        fiveRows();
        canvas.pointerPressed(20, 100);
        assertEquals("the press selects row 1", 1, SelectList.handleInput("rules", 2));
        canvas.pointerReleased(20, 100);
        assertEquals("the release reports it", -101, SelectList.handleInput("rules", 2));
        canvas.pointerPressed(20, 40);
        canvas.pointerReleased(20, 40);
        assertEquals("a tap above the list picks nothing", 1, SelectList.handleInput("rules", 2));
    }

    @Test
    public void aScrollerStepsALineAndReportsItsEnds() throws Exception {
        ScrollBar.create("rules", new short[] {10, 50, 200, 100});
        ScrollBar.setContentSize("rules", 200, 100 + 2 * Canvas2.getFontHeight() + 1);
        GameHarness.key(GameHarness.UP);
        assertEquals("up at the top", 1, ScrollBar.handleInput("rules", 1));
        for (int i = 1; i <= 3; i++) {
            GameHarness.key(GameHarness.DOWN);
            assertEquals(0, ScrollBar.handleInput("rules", 1));
        }
        assertEquals("no further than the content's end", 2 * Canvas2.getFontHeight() + 1, ScrollBar.getState("rules")[5]);
        GameHarness.key(GameHarness.DOWN);
        assertEquals("down at the end", 2, ScrollBar.handleInput("rules", 1));
        ScrollBar.setContentSize("rules", 200, 80);
        assertEquals("content that fits has no offset", 0, ScrollBar.getState("rules")[5]);
    }
}
