/*
 * Drives the running game with GameHarness key presses and reads its screens' fields by name to
 * check the achievement, title and task flows against the seeded caocao account. The three tests
 * share one world entered once by enter(), and NAME_ASCENDING makes them run a, b, c. Each test
 * starts on the map that the one before it returned to. The bag's count of item 1 carries over
 * from test to test: 0, then 1 after the achievement reward, then 3 after the task reward of 2.
 */
package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ItemTable2;
import unnamed.KingGuide;
import unnamed.SaveRecord;
import unnamed.SelectList;

/**
 * Job: achievements, titles and tasks. AchievementScreen (state 66, the map menu's 成就) lists a
 * tab's achievements (4480) and shows one (4484), whose reward a reached achievement gives once
 * (4404); its title view (from the lord's panel, 君主) lists the titles (4486) and wears one
 * (4488), which the next sync brings back as the player's title. AchievePanel (state 22, 任务)
 * lists the tasks (4400), shows one (4402) and gives its reward (4404). caocao has reached 初出茅庐
 * and 一方诸侯; his bag holds no 小铜钱袋 (item 1).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AchievementTest {
    /**
     * Runs once before all three tests, so they share one logged-in session and its server-side
     * state.
     */
    @BeforeClass
    public static void enter() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
    }

    /**
     * Reads the screen's per-tab name table by reflection. A null table means the list answer has
     * not arrived yet, so callers poll until the row for their tab is non-null.
     */
    private static String[] levelNames(int tab) throws Exception {
        String[][] names = (String[][]) GameHarness.field("AchievementScreen", "levelNames");
        return names == null ? null : names[tab];
    }

    @Test
    public void a_achievementRewardOnce() throws Exception {
        // Map menu entry 11 is expected to switch the game state to 66 within 3 s.
        GameHarness.mapMenu(11);
        assertTrue(GameHarness.waitForState(66, 3000));
        assertTrue("the first tab", GameHarness.waitFor(() -> levelNames(0) != null, 5000));
        assertArrayEquals(new String[] {"初出茅庐"}, levelNames(0));
        assertEquals("its row", 1, SelectList.getItemCount("achievelist"));
        // This baseline of zero lets the later counts of 1 and 3 measure the rewards alone.
        assertEquals(0, ItemTable2.sumValuesForKey(1L));

        GameHarness.key(GameHarness.FIRE);
        assertTrue("the achievement", GameHarness.waitForInt("AchievementScreen", "screenState", 2, 5000));
        // The value 2 is read here as reached with the reward still to take.
        assertEquals("reached, reward to take", 2, GameHarness.intField("AchievementScreen", "detailRewardFlag"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue(GameHarness.waitFor(() -> "领取成功!\n获得小铜钱袋×1".equals(GameHarness.tipText()), 5000));
        assertEquals(1, ItemTable2.sumValuesForKey(1L));
        // The first FIRE closes the success tip and the second asks for the same reward again. The
        // request must be refused, and the bag must stay at 1.
        GameHarness.key(GameHarness.FIRE);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("once only", GameHarness.waitFor(() -> "奖励已经领取过了。".equals(GameHarness.tipText()), 5000));
        assertEquals(1, ItemTable2.sumValuesForKey(1L));
        GameHarness.key(GameHarness.FIRE);

        // In the detail view (screenState 2) the right soft key returns to the list (1) at once,
        // so the test does not wait here.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals("the list again", 1, GameHarness.intField("AchievementScreen", "screenState"));
        GameHarness.key(GameHarness.RIGHT);
        assertTrue("the next tab", GameHarness.waitFor(() -> levelNames(1) != null, 5000));
        assertArrayEquals(new String[] {"广纳贤才"}, levelNames(1));
        assertEquals("its row", 1, SelectList.getItemCount("achievelist"));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        // Ends on the map (state 6), which test b starts from.
        assertTrue("返回: the map", GameHarness.waitForState(6, 3000));
    }

    @Test
    public void b_wearsATitle() throws Exception {
        GameHarness.mapMenu(0);
        assertTrue("the lord's panel", GameHarness.waitForState(42, 3000));
        // DOWN then FIRE on the lord's panel opens the title view.
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("his titles", GameHarness.waitFor(() -> GameHarness.field("AchievementScreen", "nicknames") != null, 5000));
        assertArrayEquals("the titles he has", new String[] {"初出茅庐", "一方诸侯"},
                (String[]) GameHarness.field("AchievementScreen", "nicknames"));
        // This is the synced title before wearing. It changes only when a later sync reports the
        // worn one, hence the 30 s wait below.
        assertEquals("魏王", SaveRecord.getTitle());
        GameHarness.key(GameHarness.FIRE);
        // FIRE on the first row, 初出茅庐, opens that title's view.
        assertEquals("the title", 2, GameHarness.intField("AchievementScreen", "screenState"));
        // the left soft key focuses 激活 and presses it 100 ms later
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitFor(() -> "激活成功！".equals(GameHarness.tipText()), 5000));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("worn, as the next sync says", GameHarness.waitFor(() -> "初出茅庐".equals(SaveRecord.getTitle()), 30000));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("返回: the lord's panel", GameHarness.waitForState(42, 3000));
        // Two right soft keys back out: the title view goes to the lord's panel, then the panel
        // goes to the map.
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("and the map", GameHarness.waitForState(6, 3000));
    }

    @Test
    public void c_taskReward() throws Exception {
        GameHarness.mapMenu(10);
        assertTrue(GameHarness.waitForState(22, 3000));
        assertTrue("the tasks", GameHarness.waitFor(() -> GameHarness.field("AchievePanel", "achieveIds") != null, 5000));
        // A guide step may cover the task list. One FIRE dismisses it before the count is read.
        if (KingGuide.isActive()) {
            GameHarness.key(GameHarness.FIRE);
        }
        assertEquals("two of the first category", 2, GameHarness.intField("AchievePanel", "itemCount"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("新手上路", GameHarness.waitForInt("AchievePanel", "screenState", 1, 5000));
        // The left soft key claims the reward of the open task.
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitFor(() -> "领取成功!\n获得小铜钱袋×2".equals(GameHarness.tipText()), 5000));
        // The total is 3: 1 from test a plus 2 from this task. Running this test alone would see
        // 2.
        assertEquals(3, ItemTable2.sumValuesForKey(1L));
        GameHarness.key(GameHarness.FIRE);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("返回: the map", GameHarness.waitForState(6, 3000));
    }
}
