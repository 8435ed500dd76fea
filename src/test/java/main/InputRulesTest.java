package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.GameState;
import unnamed.InputState;

/**
 * Rules: the canvas's key latch (a press is seen once, after its release too), the held keys, the
 * digit keys that are no directions, and the pointer hit tests. The program is held in state -100,
 * where no screen reads the input, so only the canvas and InputState act on it.
 */
public class InputRulesTest {
    private static final int FIRE = 0x10000, LEFT_SOFT = 0x20000, UP = 1, DOWN = 2, KEY_2 = 32;

    @Test
    public void keyLatchAndPointerAreas() throws Exception {
        MainCanvas canvas = GameHarness.start();
        assertTrue(GameHarness.waitForState(0, 5000));
        GameState.setState(-100);
        Thread.sleep(100);
        InputState.clear();

        // a press and release between two frames is still seen, once
        canvas.keyPressed(GameHarness.FIRE);
        canvas.keyReleased(GameHarness.FIRE);
        Thread.sleep(100);
        assertFalse(MainCanvas.isKeyHeld(FIRE));
        assertTrue(MainCanvas.consumeKey(FIRE));
        assertFalse(MainCanvas.consumeKey(FIRE));

        // held while down; a release test leaves a held key latched
        canvas.keyPressed(GameHarness.DOWN);
        Thread.sleep(100);
        assertTrue(MainCanvas.isKeyHeld(DOWN));
        assertFalse(InputState.isReleased(DOWN));
        canvas.keyReleased(GameHarness.DOWN);
        assertFalse(MainCanvas.isKeyHeld(DOWN));
        assertTrue(InputState.isReleased(DOWN));
        assertFalse(MainCanvas.consumeKey(DOWN));

        // digit 2 is a digit only, not the up direction
        canvas.keyPressed('2');
        canvas.keyReleased('2');
        assertFalse(MainCanvas.consumeKey(UP));
        assertTrue(MainCanvas.consumeKey(KEY_2));

        // a mask of several keys is consumed as a whole
        canvas.keyPressed(GameHarness.LEFT_SOFT);
        canvas.keyPressed(GameHarness.FIRE);
        assertTrue(MainCanvas.consumeKey(FIRE | LEFT_SOFT));
        assertFalse(MainCanvas.consumeKey(LEFT_SOFT));
        assertTrue(MainCanvas.isKeyHeld(LEFT_SOFT));
        InputState.clear();
        assertFalse(MainCanvas.isKeyHeld(LEFT_SOFT | FIRE));

        // pointer: inside a rectangle while down (right and bottom edges excluded), drag keeps the
        // press, nothing after the release; the release is kept for the next frame's tap
        canvas.pointerPressed(50, 60);
        assertTrue(MainCanvas.checkPointerArea((byte) 1, 40, 50, 20, 20));
        assertFalse(MainCanvas.checkPointerArea((byte) 1, 30, 50, 20, 20));
        assertFalse(MainCanvas.checkPointerArea((byte) 1, 40, 40, 20, 20));
        assertFalse(MainCanvas.checkPointerArea((byte) 8, 40, 50, 20, 20));
        canvas.pointerDragged(55, 65);
        assertTrue(InputState.isPointerIn(8, 40, 50, 20, 20));
        assertTrue(InputState.isPointerIn(1, 40, 50, 20, 20));
        canvas.pointerReleased(55, 65);
        assertFalse(MainCanvas.checkPointerArea((byte) 9, 0, 0, 240, 320));
        assertEquals(55, MainCanvas.releasedX);
        assertEquals(9, MainCanvas.releasedState);
        Thread.sleep(100);
        assertFalse("taken by the next frame", MainCanvas.released);
    }
}
