package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameState;

/** Job: the program starts with its logo pages and reaches the opening or the main menu. */
public class StartTest {
    @Test
    public void logosThenMenu() throws Exception {
        GameHarness.start();
        assertTrue("logo pages first", GameHarness.waitForState(0, 5000));
        assertTrue("leaves the logo pages", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameState.getState() != 0;
            }
        }, 15000));
    }
}
