package main;

import static org.junit.Assert.*;
import static main.GameHarness.*;

import org.junit.Test;

/**
 * Job: the fief scene (state 13) from the fief menu: the fief's buildings on its map (a blank
 * ground of a map's size while its art is missing), fire on the selected one opens its view, the
 * right soft key closes it again.
 */
public class FiefSceneTest {
    @Test
    public void sceneOpensTheSelectedBuilding() throws Exception {
        enterWorld("caocao", "123456");
        openFiefMenu();
        key(LEFT_SOFT); // 进入封地
        assertTrue("the fief scene", waitForState(13, 15000));
        assertEquals(2001, intField("FiefScene", "fiefId"));
        // the tutorial's pages on the way in are paged away; then fire opens the selected plot
        assertTrue(waitFor(new Condition() {
            public boolean holds() throws Exception {
                key(FIRE);
                return intField("FiefScene", "phase") == 4;
            }
        }, 10000));
        assertEquals("a built building's view", 3, intField("BuildMenu", "menuState"));
        assertEquals(2001, intField("BuildMenu", "fiefId"));
        key(RIGHT_SOFT);
        Thread.sleep(300);
        assertEquals(0, intField("FiefScene", "phase"));
        assertEquals(13, state());
    }
}
