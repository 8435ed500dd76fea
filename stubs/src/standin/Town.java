/*
 * Stand-in for the game server (not the real server): the city screen (CityScreen, CityNet):
 * city information, its fiefs and plots, garrison, players, neighbours, the lord's settings
 * (notice, tax, residence, talent, giving the city away), repairs, collections, detecting and
 * favourites. Most requests name the city by a selector byte: 1 + name or 0 + id.
 *
 *   4864 0x1300 fiefs and free plots of a city  -> 0x8300     4896 0x1320 expel a fief      -> 0x8320
 *   4866 0x1302 the city's garrison             -> 0x8302     4898 0x1322 talent            -> 0x8322
 *   4868 0x1304 repair wall or road             -> 0x8304     4900 0x1324 talent level up   -> 0x8324
 *   4870 0x1306 repair ranking                  -> 0x8306     4902 0x1326 tax               -> 0x8326
 *   4872 0x1308 city notice                     -> 0x8308     4907 0x132B residence         -> 0x832B
 *   4875 0x130B take a free plot as a fief      -> 0x830B     4909 0x132D give the city     -> 0x832D
 *   4877 0x130D the city's players              -> 0x830D     4912 0x1330 collect           -> 0x8330
 *   4882 0x1312 expel a garrisoned general      -> 0x8312     4914 0x1332 country levy info -> 0x8332
 *   4888 0x1318 city information                -> 0x8318     4916 0x1334 country levy      -> 0x8334
 *   4891 0x131B neighbouring cities             -> 0x831B     4928..4934 lord election      -> 0x8340..0x8346
 *   4892 0x131C award for taking the city       -> 0x831C     5456/5458 detect cost, detect -> 0x8550/0x8552
 *   5472 0x1560 favourite                       -> 0x8560
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Town {
    private Town() {
    }

    static void register(Game g) {
        g.on(4864, Town::fiefList);
        g.on(4866, Town::garrison);
        g.on(4868, Town::repair);
        g.on(4870, Town::repairRank);
        g.on(4872, Town::notice);
        g.on(4875, Town::takePlot);
        g.on(4877, Town::players);
        g.on(4882, Town::expelGeneral);
        g.on(4888, Town::info);
        g.on(4891, Town::neighbours);
        g.on(4892, Town::award);
        g.on(4896, Town::expelFief);
        g.on(4898, (c, in) -> talent(c, city(c, in), 0x8322, false));
        g.on(4900, (c, in) -> talent(c, city(c, in), 0x8324, true));
        g.on(4902, Town::tax);
        g.on(4907, Town::residence);
        g.on(4909, Town::giveAway);
        g.on(4912, Town::collect);
        g.on(4914, Town::levyInfo);
        g.on(4916, Town::levy);
        g.on(4928, (c, in) -> election(c, city(c, in), 0x8340));
        g.on(4930, (c, in) -> election(c, city(c, in), 0x8342));
        g.on(4932, (c, in) -> election(c, city(c, in), 0x8344));
        g.on(4934, (c, in) -> election(c, city(c, in), 0x8346));
        g.on(5456, Town::detectCost);
        g.on(5458, Town::detect);
        g.on(5472, Town::favorite);
    }

    /** The city a selector names: byte 1 + name, or byte 0 + id. */
    static World.City city(Game.Ctx c, Wire.In in) {
        return in.b() == 1 ? c.w.cityByName(in.str()) : c.w.cities.get(in.l());
    }

    private static boolean isLord(Game.Ctx c, World.City city) {
        World.Player p = c.player();
        return city != null && p != null && city.lordId == p.id;
    }

    /** The city's plots: its fiefs, then one entry per free plot (id city id * 1000 + n). */
    private static void plots(Wire.Out o, World w, World.City city, int page) {
        List<World.Fief> fiefs = w.fiefsIn(city.id);
        int total = Math.max(city.fiefMax, fiefs.size());
        int perPage = 20;
        int pages = Math.max(1, (total + perPage - 1) / perPage);
        page = Math.max(1, Math.min(page, pages));
        World.Country country = w.countries.get(city.countryId);
        o.str(city.name).s(city.x).s(city.y).str(country == null ? "" : country.name).i(pages).i(page);
        int from = (page - 1) * perPage;
        int to = Math.min(total, from + perPage);
        o.b(to - from);
        for (int i = from; i < to; i++) {
            if (i < fiefs.size()) {
                World.Fief f = fiefs.get(i);
                World.Player owner = w.players.get(f.ownerId);
                o.l(f.id).str(f.name).b(f.type).str(owner == null ? "" : owner.name)
                        .b(owner == null ? 0 : owner.level).b(0);
            } else {
                o.l(city.id * 1000L + i).str("空地").b(0).str("").b(0).b(0);
            }
        }
    }

    /**
     * 4864 (byte port, selector, byte page) -> 0x8300: byte port, byte 0, city name, short x,
     * short y, country, int pages, int page, byte count, per plot long id, name, byte type,
     * owner, byte owner level, byte state.
     */
    private static void fiefList(Game.Ctx c, Wire.In in) {
        int port = in.b();
        World.City city = city(c, in);
        int page = in.b();
        Wire.Out o = new Wire.Out().b(port);
        if (city == null) {
            c.answer(0x8300, o.b(1));
            return;
        }
        o.b(0);
        plots(o, c.w, city, page);
        c.answer(0x8300, o);
    }

    /** CityScreen.readGarrisons: long city id, then the garrison data (Estate.garrisonData). */
    private static void garrisonBlock(Wire.Out o, World w, World.City city) {
        o.l(city.id);
        Estate.garrisonData(o, w, w.garrisonOf(city.id), city.garrisonMax);
    }

    /** 4866 (selector, byte kind) -> 0x8302: byte 0, long city id, byte 0, the garrison block. */
    private static void garrison(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        if (city == null) {
            c.answer(0x8302, new Wire.Out().b(1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0).l(city.id).b(0);
        garrisonBlock(o, c.w, city);
        c.answer(0x8302, o);
    }

    /**
     * 4868 (byte 0, long city id, byte 1 wall / 2 road, byte 0 copper / 1 grain, long amount)
     * -> 0x8304 (CityScreen.onRepair): byte result, byte, int, int, long gold, long copper, long
     * grain, long city id, int wall, int wall max, int road, int road max. The amount paid is
     * added to the wall or road (up to its maximum) and to the player's repair points.
     */
    private static void repair(Game.Ctx c, Wire.In in) {
        in.b();
        World.City city = c.w.cities.get(in.l());
        int kind = in.b();
        int resource = in.b();
        long amount = in.l();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        int result = 0;
        if (city == null || amount <= 0L) {
            result = -9;
        } else if (resource == 0 && p.copper < amount) {
            result = -5;
        } else if (resource == 1 && p.grain < amount) {
            result = -6;
        } else {
            if (resource == 0) {
                p.copper -= amount;
            } else {
                p.grain -= amount;
            }
            if (kind == 1) {
                city.wall = (int) Math.min(city.wallMax, city.wall + amount);
            } else {
                city.road = (int) Math.min(city.roadMax, city.road + amount);
            }
            city.repairs.computeIfAbsent(kind == 1 ? 0 : 1, k -> new java.util.LinkedHashMap<>())
                    .merge(p.id, amount, Long::sum);
        }
        Wire.Out o = new Wire.Out().b(result).b(0).i(0).i(0).l(p.gold).l(p.copper).l(p.grain);
        if (city == null) {
            o.l(-1L);
        } else {
            o.l(city.id).i(city.wall).i(city.wallMax).i(city.road).i(city.roadMax);
        }
        c.answer(0x8304, o);
    }

    /**
     * 4870 (byte table 0..3, short city id) -> 0x8306 (CityScreen.onRepairRank): byte table, int
     * total, long city id, short, short, short count, per row int place, long player id, name,
     * long points. Tables 0 and 2 rank the wall, 1 and 3 the road.
     */
    private static void repairRank(Game.Ctx c, Wire.In in) {
        int table = in.b() & 3;
        World.City city = c.w.cities.get((long) in.s());
        Map<Long, Long> points = city == null ? null : city.repairs.get(table % 2);
        List<Map.Entry<Long, Long>> rows = new ArrayList<>(points == null ? new java.util.HashMap<Long, Long>().entrySet() : points.entrySet());
        rows.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int n = Math.min(20, rows.size());
        Wire.Out o = new Wire.Out().b(table).i(rows.size()).l(city == null ? -1L : city.id).s(1).s(1).s(n);
        for (int i = 0; i < n; i++) {
            World.Player p = c.w.players.get(rows.get(i).getKey());
            o.i(i + 1).l(rows.get(i).getKey()).str(p == null ? "" : p.name).l(rows.get(i).getValue());
        }
        c.answer(0x8306, o);
    }

    /** 4872 (byte 0, long city id, string notice) -> 0x8308: byte 0, long city id, string notice. */
    private static void notice(Game.Ctx c, Wire.In in) {
        in.b();
        World.City city = c.w.cities.get(in.l());
        String text = in.str();
        if (!isLord(c, city)) {
            c.answer(0x8308, new Wire.Out().b(1));
            return;
        }
        city.notice = text;
        c.answer(0x8308, new Wire.Out().b(0).l(city.id).str(text));
    }

    /**
     * 4875 (byte 0, byte 0, long plot id) -> 0x830B (CityScreen.onApplyFief): byte 0, the new
     * fief (long id, fief body), the city record; -1 no free plot, -2 fief limit reached.
     */
    private static void takePlot(Game.Ctx c, Wire.In in) {
        in.b();
        in.b();
        long plot = in.l();
        World.Player p = c.player();
        World.City city = c.w.cities.get(plot / 1000L);
        if (p == null) {
            return;
        }
        if (city == null || c.w.fiefsIn(city.id).size() >= city.fiefMax) {
            c.answer(0x830B, new Wire.Out().b(-1));
            return;
        }
        if (c.w.fiefsOf(p.id).size() >= c.w.setting("fief.max", 5)) {
            c.answer(0x830B, new Wire.Out().b(-2));
            return;
        }
        World.Fief f = new World.Fief();
        f.id = c.w.newId();
        f.ownerId = p.id;
        f.cityId = city.id;
        f.name = p.name + "的封地" + (c.w.fiefsOf(p.id).size() + 1);
        for (int i = 0; i < c.w.setting("start.plots", 10); i++) {
            World.Slot s = new World.Slot();
            s.position = i;
            s.type = -1;
            s.uid = c.w.newId();
            f.slots.add(s);
        }
        c.w.fiefs.put(f.id, f);
        Wire.Out o = new Wire.Out().b(0).l(f.id);
        Blocks.fiefBody(o, c.w, f);
        Blocks.city(o, c.w, city);
        c.answer(0x830B, o);
    }

    /**
     * 4877 (selector, byte page) -> 0x830D (CityScreen.onRoleList): byte 0, int total, int
     * pages, byte count, per player the role entry (Social.role).
     */
    private static void players(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        if (city == null) {
            c.answer(0x830D, new Wire.Out().b(1));
            return;
        }
        List<World.Player> list = new ArrayList<>();
        for (World.Fief f : c.w.fiefsIn(city.id)) {
            World.Player p = c.w.players.get(f.ownerId);
            if (p != null && !list.contains(p)) {
                list.add(p);
            }
        }
        int n = Math.min(50, list.size());
        Wire.Out o = new Wire.Out().b(0).i(list.size()).i(1).b(n);
        for (int i = 0; i < n; i++) {
            Social.role(o, c, list.get(i));
        }
        c.answer(0x830D, o);
    }

    /**
     * 4882 (byte 0, long general id, long city id) -> 0x8312 (CityScreen.onForceExpel): byte
     * result (0 expelled, -2 not the lord), the garrison block.
     */
    private static void expelGeneral(Game.Ctx c, Wire.In in) {
        in.b();
        World.General g = c.w.generals.get(in.l());
        World.City city = c.w.cities.get(in.l());
        if (city == null) {
            return;
        }
        int result = 0;
        if (!isLord(c, city)) {
            result = -2;
        } else if (g == null || g.garrisonCityId != city.id) {
            result = -1;
        } else {
            g.garrisonCityId = -1L;
            g.state = 0;
        }
        Wire.Out o = new Wire.Out().b(result);
        garrisonBlock(o, c.w, city);
        c.answer(0x8312, o);
    }

    /** 4888 (selector, byte kind) -> 0x8318 (CityScreen.applyCityInfo): byte 0, byte 0, the city record. */
    private static void info(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        if (city == null) {
            c.answer(0x8318, new Wire.Out().b(1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0).b(0);
        Blocks.city(o, c.w, city);
        c.answer(0x8318, o);
    }

    /**
     * 4891 (selector) -> 0x831B (CityScreen.onConnectCities): byte 0, byte count, per city (the
     * nearest six) long id, byte region, name, short x, short y, byte kind, byte state, byte flag,
     * int road, int road max, int wall, int wall max, int fiefs, int fief limit, short rank, short
     * country id, lord, byte camp, country, king.
     */
    private static void neighbours(Game.Ctx c, Wire.In in) {
        World.City from = city(c, in);
        if (from == null) {
            c.answer(0x831B, new Wire.Out().b(1));
            return;
        }
        List<World.City> list = new ArrayList<>(c.w.cities.values());
        list.remove(from);
        list.sort((a, b) -> Integer.compare(dist(from, a), dist(from, b)));
        int n = Math.min(6, list.size());
        Wire.Out o = new Wire.Out().b(0).b(n);
        for (World.City city : list.subList(0, n)) {
            World.Player lord = c.w.players.get(city.lordId);
            World.Country country = c.w.countries.get(city.countryId);
            o.l(city.id).b(0).str(city.name).s(city.x).s(city.y).b(city.kind).b(0).b(0)
                    .i(city.road).i(city.roadMax).i(city.wall).i(city.wallMax)
                    .i(c.w.fiefsIn(city.id).size()).i(city.fiefMax)
                    .s(country == null ? 0 : Blocks.rankOf(c.w, country)).s((int) city.countryId)
                    .str(lord == null ? "" : lord.name).b(city.countryId == from.countryId ? 0 : 1)
                    .str(country == null ? "" : country.name).str(country == null ? "" : country.king);
        }
        c.answer(0x831B, o);
    }

    private static int dist(World.City a, World.City b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    /**
     * 4892 (long city id) -> 0x831C (CityNet.onAttackAward): byte 0, long city id, byte 0 (no
     * battle on), byte count, per award name and detail.
     */
    private static void award(Game.Ctx c, Wire.In in) {
        World.City city = c.w.cities.get(in.l());
        if (city == null) {
            c.answer(0x831C, new Wire.Out().b(1).str("该城池不存在"));
            return;
        }
        c.answer(0x831C, new Wire.Out().b(0).l(city.id).b(0).b(1)
                .str("占领" + city.name).str("攻下城池后，城池归入本国。"));
    }

    /**
     * 4896 (byte 0, long city id, long fief id) -> 0x8320 (CityScreen.onFiefExpelResult): byte
     * code. The lord moves another player's fief to a free plot of another city of the country.
     */
    private static void expelFief(Game.Ctx c, Wire.In in) {
        in.b();
        World.City city = c.w.cities.get(in.l());
        World.Fief f = c.w.fiefs.get(in.l());
        int code;
        if (!isLord(c, city)) {
            code = -2;
        } else if (f == null || f.cityId != city.id) {
            code = -3;
        } else if (c.w.fiefsOf(f.ownerId).get(0) == f) {
            code = -5;
        } else {
            World.City target = null;
            for (World.City other : c.w.citiesOf(city.countryId)) {
                if (other != city && c.w.fiefsIn(other.id).size() < other.fiefMax) {
                    target = other;
                }
            }
            if (target == null) {
                code = -1;
            } else {
                f.cityId = target.id;
                code = 0;
            }
        }
        c.answer(0x8320, new Wire.Out().b(code));
    }

    /**
     * 0x8322 (CityScreen.applyCityTrait) and 0x8324 (onTraitLevelUpResult, with a leading byte
     * 0 and a code): long city id, byte level, int copper, int grain, int time, int effect. The
     * lord raises the level at once, paying the copper and grain shown.
     */
    private static void talent(Game.Ctx c, World.City city, int type, boolean levelUp) {
        World.Player p = c.player();
        if (city == null || p == null) {
            c.answer(type, new Wire.Out().b(1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0);
        if (levelUp) {
            long cost = 1000L * city.talentLevel;
            if (!isLord(c, city)) {
                c.answer(type, o.b(-3));
                return;
            }
            if (city.talentLevel >= 10) {
                c.answer(type, o.b(-2));
                return;
            }
            if (p.copper < cost) {
                c.answer(type, o.b(-4));
                return;
            }
            if (p.grain < cost) {
                c.answer(type, o.b(-5));
                return;
            }
            p.copper -= cost;
            p.grain -= cost;
            city.talentLevel++;
            o.b(0);
        }
        o.l(city.id).b(city.talentLevel).i(1000 * city.talentLevel).i(1000 * city.talentLevel).i(0)
                .i(city.talentPercent * city.talentLevel);
        c.answer(type, o);
    }

    /** 4902 (selector, int tax) -> 0x8326: byte 0, long city id, int tax; 1 no city, 2 not the lord. */
    private static void tax(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        int value = in.i();
        if (city == null) {
            c.answer(0x8326, new Wire.Out().b(1));
        } else if (!isLord(c, city)) {
            c.answer(0x8326, new Wire.Out().b(2));
        } else {
            city.taxRate = Math.max(0, Math.min(100, value));
            c.answer(0x8326, new Wire.Out().b(0).l(city.id).i(city.taxRate));
        }
    }

    /** 4907 (selector, byte permission) -> 0x832B: byte 0, long city id, byte permission. */
    private static void residence(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        int permission = in.b();
        if (!isLord(c, city)) {
            c.answer(0x832B, new Wire.Out().b(1));
            return;
        }
        city.residePermission = permission;
        c.answer(0x832B, new Wire.Out().b(0).l(city.id).b(permission));
    }

    /**
     * 4909 (selector city, selector player) -> 0x832D (CityScreen.onTransferResult): byte code
     * (1 done, -2 not the lord, -4 no such player of the country, -5 oneself), string message.
     */
    private static void giveAway(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        World.Player to = in.b() == 1 ? c.w.playerByName(in.str()) : c.w.players.get(in.l());
        World.Player p = c.player();
        int code;
        if (!isLord(c, city)) {
            code = -2;
        } else if (to == null || to.countryId != city.countryId) {
            code = -4;
        } else if (to == p) {
            code = -5;
        } else {
            city.lordId = to.id;
            code = 1;
        }
        c.answer(0x832D, new Wire.Out().b(code).str(""));
    }

    /**
     * 4912 (selector) -> 0x8330 (CityScreen.applyCollectionResult): boolean done, message, byte
     * 0, long copper, long grain. The lord collects the city's tax once a day: tax rate times
     * the fiefs times the setting city.collect copper.
     */
    private static void collect(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        long day = c.serverTime / 86400000L;
        boolean done = false;
        String text;
        if (!isLord(c, city)) {
            text = "只有城主可以征收。";
        } else if (city.collectedDay == day) {
            text = "今日已经征收过了。";
        } else {
            long income = (long) city.taxRate * c.w.fiefsIn(city.id).size() * c.w.setting("city.collect", 100);
            p.copper += income;
            city.collectedDay = day;
            done = true;
            text = "征收成功，获得铜钱" + income + "。";
        }
        c.answer(0x8330, new Wire.Out().bool(done).str(text).b(0).l(p.copper).l(p.grain));
    }

    /**
     * 4914 (selector) -> 0x8332 (CityScreen.applyCityInitState): byte 0, byte wait, byte levies
     * today, byte levy limit, long copper, long copper limit, long copper cost, long grain cost.
     */
    private static void levyInfo(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        World.Player p = c.player();
        if (city == null || p == null) {
            c.answer(0x8332, new Wire.Out().b(1).str("城池不存在"));
            return;
        }
        long day = c.serverTime / 86400000L;
        c.answer(0x8332, new Wire.Out().b(0).b(0).b(city.collectedDay == day ? 1 : 0).b(1)
                .l(p.copper).l(p.copper).l(0L).l(0L));
    }

    /**
     * 4916 (selector) -> 0x8334 (CityScreen.onCollectResult): boolean done, message, byte 0, long
     * copper, long grain, long country treasury, long country granary. The levy moves the city's
     * daily tax into the country's treasury.
     */
    private static void levy(Game.Ctx c, Wire.In in) {
        World.City city = city(c, in);
        World.Player p = c.player();
        if (city == null || p == null) {
            return;
        }
        World.Country country = c.w.countries.get(city.countryId);
        long day = c.serverTime / 86400000L;
        boolean done = false;
        String text;
        if (city.countryId != p.countryId || country == null) {
            text = "只能为本国征收。";
        } else if (city.collectedDay == day) {
            text = "该城今日已经征收过了。";
        } else {
            long income = (long) city.taxRate * c.w.fiefsIn(city.id).size() * c.w.setting("city.collect", 100);
            country.treasury += income;
            city.collectedDay = day;
            done = true;
            text = "征收成功，国库增加铜钱" + income + "。";
        }
        c.answer(0x8334, new Wire.Out().bool(done).str(text).b(0).l(p.copper).l(p.grain)
                .l(country == null ? 0L : country.treasury).l(country == null ? 0L : country.granary));
    }

    /**
     * The lord election (4928 info, 4930 candidates, 4932 lists, 4934 control): no election runs
     * here. 0x8340: byte 0, long city id, byte kind 2, byte 0, int 0. 0x8342: byte 0, byte 0,
     * byte 0. 0x8344: byte 0, the info, byte report type -1. 0x8346: byte 0, boolean, message,
     * the info.
     */
    private static void election(Game.Ctx c, World.City city, int type) {
        if (city == null) {
            c.answer(type, new Wire.Out().b(1).str("城池不存在"));
            return;
        }
        Wire.Out o = new Wire.Out().b(0);
        if (type == 0x8342) {
            c.answer(type, o.b(0).b(0));
            return;
        }
        if (type == 0x8346) {
            o.bool(false).str("当前没有进行中的竞选。");
        }
        o.l(city.id).b(2).b(0).i(0);
        if (type == 0x8344) {
            o.b(-1);
        }
        c.answer(type, o);
    }

    /**
     * 5456 (byte kind, long target, long source, name) -> 0x8550 (CityNet.onDetectCost): byte 0,
     * long cost id, cost text. Detecting costs nothing here.
     */
    private static void detectCost(Game.Ctx c, Wire.In in) {
        in.b();
        long target = in.l();
        c.answer(0x8550, new Wire.Out().b(0).l(target).str("侦查不需要花费。"));
    }

    /**
     * 5458 (byte kind 0 city / 1 fief, long target, long source, long cost id) -> 0x8552
     * (CityNet.onDetect): byte 0, message. The report is a mail (kind 32) with what stands there.
     */
    private static void detect(Game.Ctx c, Wire.In in) {
        int kind = in.b();
        long target = in.l();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        String title;
        if (kind == 0) {
            World.City city = c.w.cities.get(target);
            if (city == null) {
                c.answer(0x8552, new Wire.Out().b(1).str("目标不存在"));
                return;
            }
            title = "侦查报告：" + city.name;
            text.append("城墙:").append(city.wall).append('/').append(city.wallMax)
                    .append("\n道路:").append(city.road).append('/').append(city.roadMax)
                    .append("\n封地:").append(c.w.fiefsIn(city.id).size()).append('/').append(city.fiefMax)
                    .append("\n驻军:");
            for (World.General g : c.w.garrisonOf(city.id)) {
                text.append("\n").append(g.name).append(" 兵力").append(g.soldiers);
            }
        } else {
            World.Fief f = c.w.fiefs.get(target);
            if (f == null) {
                c.answer(0x8552, new Wire.Out().b(1).str("目标不存在"));
                return;
            }
            title = "侦查报告：" + f.name;
            text.append("封地等级:").append(f.level).append("\n士兵:");
            for (Map.Entry<Integer, Integer> e : f.troops.entrySet()) {
                text.append("\n兵种").append(e.getKey()).append(": ").append(e.getValue());
            }
        }
        World.Mail m = new World.Mail();
        m.id = c.w.newId();
        m.fromId = -1L;
        m.from = "侦查兵";
        m.toId = p.id;
        m.to = p.name;
        m.title = title;
        m.text = text.toString();
        m.time = c.serverTime;
        m.kind = 32;
        c.w.mails.add(m);
        c.answer(0x8552, new Wire.Out().b(0).str("侦查完成，报告已发到您的邮箱。"));
    }

    /**
     * 5472 (byte kind 1 city / 2 fief, byte 0 add / 1 remove, long id) -> 0x8560
     * (CityNet.onFavorite): byte result (0 done, 1 already a favourite), message.
     */
    private static void favorite(Game.Ctx c, Wire.In in) {
        in.b();
        int op = in.b();
        long id = in.l();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        if (op == 1) {
            p.favorites.remove(id);
            c.answer(0x8560, new Wire.Out().b(0).str("已取消收藏。"));
        } else if (!p.favorites.add(id)) {
            c.answer(0x8560, new Wire.Out().b(1).str("已经收藏，是否取消收藏？"));
        } else {
            c.answer(0x8560, new Wire.Out().b(0).str("收藏成功。"));
        }
    }
}
