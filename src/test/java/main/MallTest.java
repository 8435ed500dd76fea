package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.ItemTable2;
import unnamed.SaveRecord;
import unnamed.SelectList;

/**
 * Job: the mall (MallScreen, state 28, the map menu's 商城). A category's goods come a page at a
 * time (4353); fire on a good opens the shop of its item (BuildMenu: its offers, 4352), where the
 * count, the currency and the confirm lead to the purchase (4354), paid and put in the bag by the
 * server.
 */
public class MallTest {
    @Test
    public void buysAGoodWithGold() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        GameHarness.mapMenu(8);
        assertTrue(GameHarness.waitForState(28, 3000));
        assertTrue("the first category's page", GameHarness.waitFor(() -> SelectList.getRowCount("malllist") == 3, 5000));
        assertEquals("粮食增产令 first", 3, ((short[][]) GameHarness.field("MallScreen", "goodTypes"))[1][0]);
        assertEquals(2, ItemTable2.sumValuesForKey(3L));

        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("its shop with the offer", GameHarness.waitForInt("BuildMenu", "gameMode", 2, 5000));
        assertEquals(1, GameHarness.intField("BuildMenu", "bonusValue2"));
        GameHarness.key(GameHarness.LEFT_SOFT);
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the currency choice", ((Boolean) GameHarness.field("BuildMenu", "buying")).booleanValue());
        GameHarness.key(GameHarness.FIRE);
        assertEquals("购买1个粮食增产令,需要花费20个黄金。您确定要购买吗?", GameHarness.tipText());
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the purchase", GameHarness.waitFor(() -> SaveRecord.getGold() == 480L, 5000));
        assertTrue("in the bag", GameHarness.waitFor(() -> ItemTable2.sumValuesForKey(3L) == 3, 5000));
        assertEquals("购买成功，获得粮食增产令×1。", GameHarness.field("CityPanel", "dialogText"));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        GameHarness.key(GameHarness.FIRE);
        assertEquals("its right button: the goods again", 2, GameHarness.intField("MallScreen", "phase"));
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("the right soft key presses 返回: the map", GameHarness.waitForState(6, 3000));
    }
}
