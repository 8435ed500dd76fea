package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.SelectList;

/**
 * Job: rankings (RankScreen, state 34, the map menu's 排行). Each sub-tab asks the server for its
 * first page (4464 for the lords); a row of another lord opens his role info; back returns to the
 * map.
 */
public class RankTest {
    private static String[] roleNames(int subTab) throws Exception {
        return ((String[][]) GameHarness.field("RankScreen", "roleNames"))[subTab];
    }

    @Test
    public void lordRankingsPagesAndRows() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        GameHarness.mapMenu(9);
        assertTrue(GameHarness.waitForState(34, 3000));
        assertTrue("the first page", GameHarness.waitFor(() -> GameHarness.field("RankScreen", "roleRange") != null, 5000));
        assertArrayEquals(new String[] {"曹操", "刘备", "孙权"}, roleNames(0));
        assertEquals("own rank", 1, ((int[]) GameHarness.field("RankScreen", "roleRank"))[0]);
        assertEquals("one row each", 3, SelectList.getItemCount("roletopfamous"));

        GameHarness.key(GameHarness.RIGHT);
        assertTrue("the next sub-tab's page", GameHarness.waitFor(() -> roleNames(1) != null, 5000));
        assertEquals(80000L, ((long[][]) GameHarness.field("RankScreen", "roleScores"))[1][0]);

        // the list was empty on the first frame, so the focus went to 返回 (cursor 4): up to the list
        for (int i = 0; i < 4; i++) {
            GameHarness.key(GameHarness.UP);
        }
        assertEquals("the list", 0, GameHarness.intField("RankScreen", "roleCursor"));
        GameHarness.key(GameHarness.DOWN);
        assertEquals("刘备's row", 1, GameHarness.intField("RankScreen", "selectedRoleIdx"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("his role info", GameHarness.waitForInt("ClanMenu", "requestState", 1, 5000));
        assertEquals("刘备", GameHarness.field("ClanMenu", "roleName"));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals("the list again", 1, GameHarness.intField("RankScreen", "screenState"));

        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("the right soft key presses 返回: the map", GameHarness.waitForState(6, 3000));
    }
}
