/*
 * Stand-in for the game server (not the real server): the mall (items for gold or silver), the
 * market (resource exchange at the rates of the settings) and the bag (use, drop, statuses,
 * expansion, renaming the lord).
 *
 *   4353 0x1101 mall goods of a category and page  -> 0x8101
 *   4352 0x1100 the offers of an item              -> 0x8100
 *   4354 0x1102 buy                                -> 0x8102
 *   4432 0x1150 exchange rates                     -> 0x8150
 *   4434 0x1152 exchange                           -> 0x8152
 *   4355 0x1103 drop an item                       -> 0x8103
 *   4416 0x1140 statuses                           -> 0x8140
 *   4418 0x1142 set a status                       -> 0x8142
 *   4420 0x1144 use an item                        -> 0x8144
 *   4424 0x1148 rename the lord                    -> 0x8148
 *   4448 0x1160 enlarge the bag                    -> 0x8160
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Trade {
    private Trade() {
    }

    static void register(Game g) {
        g.on(4353, Trade::mallPage);
        g.on(4352, Trade::offers);
        g.on(4354, Trade::buy);
        g.on(4432, (c, in) -> rates(c));
        g.on(4434, Trade::exchange);
        g.on(4355, Trade::drop);
        g.on(4416, (c, in) -> {
            Wire.Out o = new Wire.Out();
            statuses(o);
            c.answer(0x8140, o);
        });
        g.on(4418, Trade::setStatus);
        g.on(4420, Trade::use);
        g.on(4424, Trade::rename);
        g.on(4448, Trade::enlarge);
    }

    /**
     * 0x8101 (MallScreen.loadMallData): byte category, short pages, short page, byte count, per
     * good long id, short item, int value (the count bought at once), short price, short limit.
     */
    private static void mallPage(Game.Ctx c, Wire.In in) {
        int category = in.b();
        int page = Math.max(1, in.s());
        List<World.Goods> list = new ArrayList<>();
        for (World.Goods goods : c.w.goods.values()) {
            if (goods.category == category) {
                list.add(goods);
            }
        }
        int perPage = 8;
        int pages = Math.max(1, (list.size() + perPage - 1) / perPage);
        page = Math.min(page, pages);
        int from = (page - 1) * perPage;
        int to = Math.min(list.size(), from + perPage);
        Wire.Out o = new Wire.Out().b(category).s(pages).s(page).b(to - from);
        for (World.Goods goods : list.subList(from, to)) {
            o.l(goods.id).s(goods.itemId).i(1).s(goods.goldPrice).s(goods.limit);
        }
        c.answer(0x8101, o);
    }

    /**
     * 0x8100 (BuildMenu.loadItemList): short item, byte count, per offer long goods id, int
     * limit, short gold price, short silver price.
     */
    private static void offers(Game.Ctx c, Wire.In in) {
        int item = in.s();
        List<World.Goods> list = new ArrayList<>();
        for (World.Goods goods : c.w.goods.values()) {
            if (goods.itemId == item) {
                list.add(goods);
            }
        }
        Wire.Out o = new Wire.Out().s(item).b(list.size());
        for (World.Goods goods : list) {
            o.l(goods.id).i(goods.limit).s(goods.goldPrice).s(goods.silverPrice);
        }
        c.answer(0x8100, o);
    }

    /**
     * 0x8102 (BuildMenu.onFiefUse): byte rc, string message, the bag, then long -1, int, short,
     * short (no troop count changes). The price is taken from gold or silver.
     */
    private static void buy(Game.Ctx c, Wire.In in) {
        World.Goods goods = c.w.goods.get((int) in.l());
        int count = in.s();
        int currency = in.b();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        int rc = 0;
        String text;
        long cost = goods == null ? 0L : (long) count * (currency == 0 ? goods.goldPrice : goods.silverPrice);
        if (goods == null || count <= 0 || count > goods.limit || (currency == 0 ? goods.goldPrice : goods.silverPrice) <= 0) {
            rc = 1;
            text = "该商品不能这样购买。";
        } else if (currency == 0 ? p.gold < cost : p.silver < cost) {
            rc = 2;
            text = currency == 0 ? "黄金不足!" : "白银不足!";
        } else {
            if (currency == 0) {
                p.gold -= cost;
            } else {
                p.silver -= cost;
            }
            c.w.addToBag(p, goods.itemId, count);
            World.ItemType t = c.w.items.get(goods.itemId);
            text = "购买成功，获得" + (t == null ? "道具" : t.name) + "×" + count + "。";
        }
        Wire.Out o = new Wire.Out().b(rc).str(text);
        Blocks.bag(o, c.w, p);
        o.l(-1L).i(0).s(0).s(0);
        c.answer(0x8102, o);
        Login.sync(c);
    }

    /** Gold worth the player may still exchange today. */
    private static int dailyLeft(Game.Ctx c, World.Player p) {
        long day = c.serverTime / 86400000L;
        if (p.exchangeDay != day) {
            p.exchangeDay = day;
            p.exchanged = 0;
        }
        return Math.max(0, c.w.setting("market.dailyGold", 100) - p.exchanged);
    }

    /**
     * 0x8150 (Market.loadState): int gold left today, long grain for 10 copper, long copper for
     * 10 grain, int stamp, long copper for 1 gold, long grain for 1 gold.
     */
    private static void rates(Game.Ctx c) {
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        c.answer(0x8150, new Wire.Out().i(dailyLeft(c, p)).l(c.w.setting("market.copperToGrain", 8))
                .l(c.w.setting("market.grainToCopper", 8)).i(0)
                .l(c.w.setting("market.goldToCopper", 1000)).l(c.w.setting("market.goldToGrain", 1000)));
    }

    /**
     * 0x8152 (Market.onExchangeResult): byte rc, long copper, long grain, long gold, long silver,
     * int gold left today. Type 0 pays copper for grain, 1 grain for copper, 2/3 gold/silver for
     * copper, 4/5 gold/silver for grain; the value is what the player pays (silver is a tenth of
     * gold).
     */
    private static void exchange(Game.Ctx c, Wire.In in) {
        int type = in.b();
        long value = in.l();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        int rc = 0;
        long goldWorth = type == 2 || type == 4 ? value : value / 10L;
        if (value <= 0L || type < 0 || type > 5) {
            rc = -1;
        } else if (type == 0 && p.copper < value) {
            rc = -2;
        } else if (type == 1 && p.grain < value) {
            rc = -3;
        } else if ((type == 2 || type == 4) && p.gold < value) {
            rc = -4;
        } else if ((type == 3 || type == 5) && p.silver < value) {
            rc = -5;
        } else if (type >= 2 && goldWorth > dailyLeft(c, p)) {
            rc = -1;
        } else if (type == 0) {
            p.copper -= value;
            p.grain += value / 10L * c.w.setting("market.copperToGrain", 8);
        } else if (type == 1) {
            p.grain -= value;
            p.copper += value / 10L * c.w.setting("market.grainToCopper", 8);
        } else {
            if (type == 2 || type == 4) {
                p.gold -= value;
            } else {
                p.silver -= value;
            }
            p.exchanged += (int) goldWorth;
            if (type <= 3) {
                p.copper += goldWorth * c.w.setting("market.goldToCopper", 1000);
            } else {
                p.grain += goldWorth * c.w.setting("market.goldToGrain", 1000);
            }
        }
        c.answer(0x8152, new Wire.Out().b(rc).l(p.copper).l(p.grain).l(p.gold).l(p.silver).i(dailyLeft(c, p)));
    }

    /** 0x8103 (CityPanel.onTreasureAction): byte rc, string message, the bag. */
    private static void drop(Game.Ctx c, Wire.In in) {
        in.b();
        int item = (int) in.l();
        int count = in.i();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        int have = c.w.bagCount(p, item);
        int dropped = Math.max(0, Math.min(have, count));
        c.w.addToBag(p, item, -dropped);
        Wire.Out o = new Wire.Out().b(dropped > 0 ? 0 : 1).str(dropped > 0 ? "丢弃成功" : "没有这个道具");
        Blocks.bag(o, c.w, p);
        c.answer(0x8103, o);
    }

    /**
     * The status list (CityPanel.readStatusList): byte count of statuses (none here), byte count
     * of buffs, per buff boolean active and string text.
     */
    private static void statuses(Wire.Out o) {
        o.b(0).b(3).bool(false).str("").bool(false).str("").bool(false).str("");
    }

    /** 0x8142 (CityPanel.onRoleStatusSet): byte rc (-1 no such effect), the bag, the statuses. */
    private static void setStatus(Game.Ctx c, Wire.In in) {
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        Wire.Out o = new Wire.Out().b(-1);
        Blocks.bag(o, c.w, p);
        statuses(o);
        c.answer(0x8142, o);
    }

    /**
     * 0x8144 (CityPanel.onUseItem): byte rc, string message, the bag, long copper, long gold, the
     * statuses. The item is used up (its effects are not simulated here).
     */
    private static void use(Game.Ctx c, Wire.In in) {
        int item = in.s();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        boolean had = c.w.bagCount(p, item) > 0;
        if (had) {
            c.w.addToBag(p, item, -1);
        }
        World.ItemType t = c.w.items.get(item);
        String name = t == null ? "道具" : t.name;
        Wire.Out o = new Wire.Out().b(had ? 0 : 1).str(had ? "使用了" + name + "。" : "没有" + name + "。");
        Blocks.bag(o, c.w, p);
        o.l(p.copper).l(p.gold);
        statuses(o);
        c.answer(0x8144, o);
    }

    /** 0x8148 (CityPanel.onRedeemResult): byte rc, string message, on success "gold,silver,copper,grain". */
    private static void rename(Game.Ctx c, Wire.In in) {
        String name = in.str().trim();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        if (name.length() < 2 || name.length() > 12 || c.w.playerByName(name) != null) {
            c.answer(0x8148, new Wire.Out().b(1).str("名字不可用"));
            return;
        }
        p.name = name;
        c.answer(0x8148, new Wire.Out().b(0).str("改名成功，新的名字：" + name)
                .str(p.gold + "," + p.silver + "," + p.copper + "," + p.grain));
    }

    /** 0x8160 (CityPanel.onReplacePrompt): string message, the bag. Ten places for 10 gold. */
    private static void enlarge(Game.Ctx c, Wire.In in) {
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        String text;
        if (p.gold < 10L) {
            text = "黄金不足,无法扩容!";
        } else {
            p.gold -= 10L;
            p.bagCapacity = Blocks.bagCapacity(c.w, p) + 10;
            text = "扩容成功，背包容量" + p.bagCapacity + "。";
        }
        Wire.Out o = new Wire.Out().str(text);
        Blocks.bag(o, c.w, p);
        c.answer(0x8160, o);
    }
}
