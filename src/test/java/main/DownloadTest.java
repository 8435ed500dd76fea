package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.Background;
import unnamed.DataReader;
import unnamed.KingGuide;

/**
 * Job: the scene resource download (SceneDownloader, state 58) of the standard edition: entering a
 * fief from its menu, the fief scene's resources (/data/fief.dat) are fetched from the resource
 * server once the player confirms; the next entry opens the scene, with its two-step guide.
 */
public class DownloadTest {
    @Test
    public void fiefResourcesThenScene() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        // the standard edition (Client-Type 2) downloads scene resources; the jad names the full one
        Field type = Class.forName("unnamed.Platform").getDeclaredField("clientType");
        type.setAccessible(true);
        type.setInt(null, 2);

        GameHarness.openFiefMenu();
        GameHarness.key(GameHarness.LEFT_SOFT); // 进入封地
        assertTrue("the download dialog", GameHarness.waitForState(58, 3000));
        assertEquals(1, GameHarness.intField("SceneDownloader", "state"));
        assertFalse(Background.hasImage(189));
        GameHarness.key(GameHarness.LEFT);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("downloaded", GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() throws Exception {
                return ((byte[]) GameHarness.field("SceneDownloader", "resourceStates"))[0] == 3;
            }
        }, 30000));
        assertTrue("a unit of the list is here", Background.hasImage(1966));
        assertTrue("kept in the record store", DataReader.hasRecord("res_Rms"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("back on the map", GameHarness.waitForState(6, 3000));

        GameHarness.openFiefMenu();
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue("the fief scene", GameHarness.waitForState(13, 5000));
        assertTrue(GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return KingGuide.isActive();
            }
        }, 3000));
        assertEquals(0, GameHarness.intField("KingGuide", "currentIndex"));
        GameHarness.key(GameHarness.FIRE);
        assertEquals("the guide's next step", 1, GameHarness.intField("KingGuide", "currentIndex"));
        assertTrue(KingGuide.isActive());
        GameHarness.key(GameHarness.FIRE);
        assertFalse(KingGuide.isActive());
    }
}
