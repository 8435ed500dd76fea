package main;

import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.Recharge;
import unnamed.SaveRecord;

/**
 * Job: recharge (Recharge, opened by the mall's 充值 button). The channels come from the billing
 * service (asset/type/list); a card channel gets an order number, the card form's order goes to
 * the billing service, and the stand-in never pays: the client shows the billing answer and
 * credits nothing (gold comes only from the game server).
 */
public class RechargeTest {
    @Test
    public void cardOrderIsNotPaid() throws Exception {
        GameHarness.enterWorld("caocao", "123456");
        GameHarness.mapMenu(8);
        assertTrue(GameHarness.waitForState(28, 3000));
        assertEquals("充值 has the focus", 0, GameHarness.intField("MallScreen", "selectedIndex"));
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the channels", GameHarness.waitFor(() -> Recharge.channelLabels != null, 5000));
        assertArrayEquals(new String[] {"充值卡充值", "网银充值"}, Recharge.channelLabels);

        GameHarness.key(GameHarness.FIRE);
        assertTrue("an order number and the card form", GameHarness.waitFor(() -> Recharge.state == 1, 5000));
        assertTrue(Recharge.orderNo.startsWith("SI"));
        GameHarness.type("serialvalue", "50");
        GameHarness.type("serialcard", "12345678");
        GameHarness.type("serialpass", "999");
        GameHarness.key(GameHarness.LEFT_SOFT);
        assertEquals("您确定用充值卡充值50元吗?\n卡号:12345678", GameHarness.tipText());
        GameHarness.key(GameHarness.FIRE);
        assertTrue("the billing answer", GameHarness.waitFor(() -> "订单未支付，未获得任何元宝。".equals(GameHarness.tipText()), 5000));
        GameHarness.key(GameHarness.FIRE);
        assertEquals("no gold credited", 500L, SaveRecord.getGold());

        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertEquals("the form's 返回: the channels", 0, Recharge.state);
        GameHarness.key(GameHarness.RIGHT_SOFT);
        assertTrue("the list's 返回: the mall", GameHarness.waitForInt("MallScreen", "phase", 2, 3000));
    }
}
