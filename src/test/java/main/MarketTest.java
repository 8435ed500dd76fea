package main;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.SaveRecord;

/**
 * Job: the market (Market, state 26, the map menu's 市场): resources bought with gold or silver
 * (tab 0) and copper and grain converted (tab 1) at the server's rates (4432); the exchange
 * (4434) sends what the client worked out the player pays, and the answer sets the balances.
 * The stand-in's rates: 1 gold = 1000 copper or grain, 10 copper = 8 grain, 100 gold a day.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketTest {
    @BeforeClass
    public static void enter() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
    }

    private static void openMarket() throws Exception {
        GameHarness.mapMenu(7);
        assertTrue(GameHarness.waitForState(26, 3000));
        assertTrue("the rates", GameHarness.waitFor(() -> GameHarness.intField("Market", "copperRate") == 8, 5000));
    }

    /** In the amount dialog: types the amount and presses its confirm button (left soft key). */
    private static void amount(long amount) throws Exception {
        assertEquals("the amount dialog", 0, GameHarness.intField("Market", "phase"));
        GameHarness.type("nationadjustnum", Long.toString(amount));
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertTrue(GameHarness.waitForInt("Market", "phase", 2, 1000));
    }

    /** The payment choice on fire, then 确定 in the confirm dialog; waits for the answer's message. */
    private static void confirm(String question, String done) throws Exception {
        GameHarness.key(GameHarness.FIRE);
        assertEquals(question, GameHarness.tipText());
        GameHarness.key(GameHarness.FIRE);
        assertTrue(done, GameHarness.waitFor(() -> done.equals(GameHarness.tipText()), 5000));
        GameHarness.key(GameHarness.FIRE);
        assertEquals("the list again", 0, GameHarness.intField("Market", "state"));
    }

    @Test
    public void a_buysCopperWithGold() throws Exception {
        openMarket();
        assertEquals(100, GameHarness.intField("Market", "dailyLimit"));
        GameHarness.key(GameHarness.DOWN);
        assertEquals("the copper row", 2, GameHarness.intField("Market", "selected"));
        GameHarness.key(GameHarness.FIRE);
        amount(2500);
        // 2500 copper at 1000 a gold: 3 gold (a started unit counts whole)
        confirm("确定购买？", "购买成功.");
        assertEquals(497L, SaveRecord.getGold());
        assertEquals(83000L, SaveRecord.getCopper());
        assertEquals("the day's gold left", 97, GameHarness.intField("Market", "dailyLimit"));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("返回 leaves to the map", GameHarness.waitForState(6, 3000));
    }

    /** Rule: silver pays ten to a gold, and the silver spent still counts against the day's gold. */
    @Test
    public void b_silverPaysTenToAGold() throws Exception {
        openMarket();
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        amount(1000);
        GameHarness.key(GameHarness.DOWN);
        assertEquals("the silver button", 1, GameHarness.intField("Market", "choice"));
        confirm("确定购买？", "购买成功.");
        assertEquals(2990L, SaveRecord.getSilver());
        assertEquals(497L, SaveRecord.getGold());
        assertEquals(84000L, SaveRecord.getCopper());
        assertEquals(96, GameHarness.intField("Market", "dailyLimit"));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForState(6, 3000));
    }

    /**
     * Rule: converting copper to 25 grain at 10 copper = 8 grain costs 3 whole tens (30), plus the
     * rest's share (1 * 10 / 25, 0 in whole numbers), plus 1: 31 copper, of which the server gives
     * 3 * 8 = 24 grain.
     */
    @Test
    public void c_copperToGrainCost() throws Exception {
        openMarket();
        GameHarness.key(GameHarness.RIGHT);
        assertEquals("the convert tab", 1, GameHarness.intField("Market", "tab"));
        GameHarness.key(GameHarness.FIRE);
        assertEquals(4, GameHarness.intField("Market", "state"));
        amount(25);
        Thread.sleep(100);
        assertEquals("the cost as drawn", 31L, ((Long) GameHarness.field("Market", "copperCost")).longValue());
        confirm("确定进行资源转换？", "转换成功.");
        assertEquals(84000L - 31L, SaveRecord.getCopper());
        assertEquals(90000L + 24L, SaveRecord.getGrain());
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.waitForState(6, 3000));
    }
}
