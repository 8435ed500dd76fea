/*
 * Stand-in for the game server (not the real server): generals (GeneralPanel, GeneralRoster,
 * GeneralDetailScreen) and armies (ActionSender, ArmyMenu, GarrisonPanel). A march takes
 * march.seconds (a setting) and is settled when a later request comes after its arrival:
 * garrisons and transfers station the generals there; an attack (or a pass challenge) first fights
 * battle.seconds (Siege.fight shows it), then is written up as a battle report mail for both sides
 * (who is stronger by soldiers) and the generals come home. Nothing is conquered and no soldiers
 * are lost.
 *
 *   5632 0x1600 army situation -> 0x8600        4628 0x1214 recruit candidates   -> 0x8214
 *   5376 0x1500 march          -> 0x8500        4635 0x121B new candidates       -> 0x821B
 *   5392 0x1510 recall         -> 0x8510        4639 0x121F hire                 -> 0x821F
 *   5394 0x1512 strategy       -> 0x8512        4640 0x1220 dismiss              -> 0x8220
 *   5408 0x1520 battle command -> 0x8520        4646 0x1226 a general's figures  -> 0x8226
 *   5412 0x1524 march speed-up -> 0x8524        4630/4632/4637/4650 item on a general -> 0x8216/0x8218/0x821D/0x822A
 *   5414 0x1526 resource points -> 0x8526       4642/4644 equip, unequip         -> 0x8222/0x8224
 *   5416 0x1528 give up a point -> 0x8528       4688/4690/4692 train, stop, gold -> 0x8250/0x8252/0x8254
 *                                                4704/4706 reform cost, reform    -> 0x8260/0x8262
 *                                                4720/4722 compound cost, compound -> 0x8270/0x8272
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Army {
    private Army() {
    }

    static void register(Game g) {
        g.on(5632, (c, in) -> {
            World.Player p = c.player();
            if (p != null) {
                Wire.Out o = new Wire.Out();
                situation(o, c.w, p);
                c.answer(0x8600, o);
            }
        });
        g.on(5376, Army::march);
        g.on(5392, Army::recall);
        g.on(5394, Army::strategy);
        g.on(5408, (c, in) -> c.answer(0x8520, new Wire.Out().b(1).str("当前没有进行中的战斗。")));
        g.on(5412, Army::speedUp);
        g.on(5414, (c, in) -> c.answer(0x8526, new Wire.Out().s(0)));
        g.on(5416, (c, in) -> c.answer(0x8528, new Wire.Out().b(1).str("您没有这个资源点。")));
        g.on(4628, (c, in) -> {
            Wire.Out o = new Wire.Out().b(0);
            candidates(o, c);
            c.answer(0x8214, o);
        });
        g.on(4635, (c, in) -> {
            World.Player p = c.player();
            if (p != null) {
                Wire.Out o = new Wire.Out().b(0).str("招募列表已刷新。");
                candidates(o, c);
                Blocks.bag(o, c.w, p);
                c.answer(0x821B, o);
            }
        });
        g.on(4639, Army::hire);
        g.on(4640, Army::dismiss);
        g.on(4646, (c, in) -> {
            World.General gen = own(c, in.l());
            Wire.Out o = new Wire.Out();
            if (gen == null) {
                o.b(1);
            } else {
                o.b(0).l(gen.id);
                Blocks.general(o, c.w, gen, 0);
            }
            c.answer(0x8226, o);
        });
        g.on(4630, (c, in) -> itemOnGeneral(c, in, 0x8216, true));
        g.on(4632, (c, in) -> itemOnGeneral(c, in, 0x8218, true));
        g.on(4637, (c, in) -> itemOnGeneral(c, in, 0x821D, true));
        g.on(4650, (c, in) -> itemOnGeneral(c, in, 0x822A, false));
        g.on(4642, Army::equip);
        g.on(4644, Army::unequip);
        g.on(4688, Army::train);
        g.on(4690, (c, in) -> c.answer(0x8252, new Wire.Out().b(1).str("该将领没有在修炼。")));
        g.on(4692, (c, in) -> c.answer(0x8254, new Wire.Out().b(1).str("该将领没有在修炼。")));
        g.on(4704, (c, in) -> {
            World.General gen = own(c, in.l());
            int times = Math.max(1, in.b());
            c.answer(0x8260, gen == null ? new Wire.Out().b(1).str("将领不存在")
                    : new Wire.Out().b(0).str("改造" + times + "次需要" + 10 * times + "黄金，攻击和防御各增加" + times + "点。"));
        });
        g.on(4706, Army::reform);
        g.on(4720, (c, in) -> {
            World.General gen = own(c, in.l());
            World.General material = own(c, in.l());
            c.answer(0x8270, gen == null || material == null || gen == material ? new Wire.Out().b(1).str("不能合成")
                    : new Wire.Out().b(0).str("合成后" + material.name + "将消失，" + gen.name + "提升一级。确定合成吗？"));
        });
        g.on(4722, Army::compound);
    }

    // ------------------------------------------------------------------ the situation

    /**
     * ArmyData.read: short armies, per army long id, byte status (0 marching, 1 arrived), byte
     * kind, byte 0, int ms to arrival, long position, target name, long target id, byte generals
     * and per general long id and byte strategy; short warnings (marches of others at the
     * player's fiefs and cities), per warning long id, byte kind, attacker, target name, byte
     * target type (0 city, 1 fief), long target id, int ms to arrival; short garrisons (generals
     * stationed away, grouped by place), per garrison long id, byte kind (1 city, 2 fief), byte 0,
     * place name, int 0, byte generals and their ids.
     */
    static void situation(Wire.Out o, World w, World.Player p) {
        long now = System.currentTimeMillis();
        List<World.March> own = new ArrayList<>();
        List<World.March> against = new ArrayList<>();
        for (World.March m : w.marches.values()) {
            if (m.ownerId == p.id) {
                own.add(m);
            } else if (targetOwner(w, m) == p.id && (m.kind == 0 || m.kind == 1 || m.kind == 4)) {
                against.add(m);
            }
        }
        o.s(own.size());
        for (World.March m : own) {
            o.l(m.id).b(m.arrival > now ? 0 : 1).b(purpose(m.kind)).b(0).i((int) Math.max(0L, m.arrival - now))
                    .l(m.targetId).str(m.targetName).l(m.targetId).b(m.generals.size());
            for (long id : m.generals) {
                o.l(id).b(m.strategy);
            }
        }
        o.s(against.size());
        for (World.March m : against) {
            World.Player attacker = w.players.get(m.ownerId);
            o.l(m.id).b(purpose(m.kind)).str(attacker == null ? "" : attacker.name).str(m.targetName)
                    .b(w.cities.containsKey(m.targetId) ? 0 : 1).l(m.targetId).i((int) Math.max(0L, m.arrival - now));
        }
        java.util.Map<Long, List<World.General>> places = new java.util.LinkedHashMap<>();
        for (World.General g : w.generalsOf(p.id)) {
            if (g.garrisonCityId >= 0L) {
                places.computeIfAbsent(g.garrisonCityId, k -> new ArrayList<>()).add(g);
            } else if (g.fiefId >= 0L && w.fiefs.containsKey(g.fiefId) && w.fiefs.get(g.fiefId).ownerId != p.id) {
                places.computeIfAbsent(g.fiefId, k -> new ArrayList<>()).add(g);
            }
        }
        o.s(places.size());
        for (java.util.Map.Entry<Long, List<World.General>> e : places.entrySet()) {
            World.City city = w.cities.get(e.getKey());
            World.Fief fief = w.fiefs.get(e.getKey());
            o.l(e.getKey()).b(city != null ? 1 : 2).b(0).str(city != null ? city.name : fief.name).i(0)
                    .b(e.getValue().size());
            for (World.General g : e.getValue()) {
                o.l(g.id);
            }
        }
    }

    /**
     * The purpose the client lists a march under (ArmyData's names: 0 transfer, 1 attack, 2
     * garrison, 8 pass challenge, 9 treasure hunt, 10 election) for its kind (ActionSender's).
     */
    static int purpose(int kind) {
        int[] purposes = {1, 1, 1, 1, 1, 2, 2, 2, 0, 1, 1, 8, 9, 10};
        return kind >= 0 && kind < purposes.length ? purposes[kind] : 1;
    }

    /** The player whose city (lord) or fief a march goes to, -1 for none. */
    private static long targetOwner(World w, World.March m) {
        World.City city = w.cities.get(m.targetId);
        if (city != null) {
            return city.lordId;
        }
        World.Fief f = w.fiefs.get(m.targetId);
        return f == null ? -1L : f.ownerId;
    }

    private static World.General own(Game.Ctx c, long id) {
        World.General g = c.w.generals.get(id);
        World.Player p = c.player();
        return g != null && p != null && g.ownerId == p.id ? g : null;
    }

    /** The generals go back to the player's base fief. */
    private static void home(World w, World.General g) {
        List<World.Fief> fiefs = w.fiefsOf(g.ownerId);
        g.fiefId = fiefs.isEmpty() ? -1L : fiefs.get(0).id;
        g.garrisonCityId = -1L;
        g.state = 0;
    }

    /** Whether the march fights where it arrives (an attack, a challenge), not only stations there. */
    static boolean fights(World w, World.March m) {
        return !(m.kind == 5 && w.cities.containsKey(m.targetId)) && !((m.kind == 6 || m.kind == 8) && w.fiefs.containsKey(m.targetId));
    }

    /**
     * Settles every march that has arrived (called before each request is handled); one that
     * fights is settled battle.seconds after its arrival (the battle the client may watch, Siege.fight).
     */
    static void advance(World w, long now) {
        for (World.March m : new ArrayList<>(w.marches.values())) {
            if (m.arrival + (fights(w, m) ? 1000L * w.setting("battle.seconds", 20) : 0L) > now) {
                continue;
            }
            w.marches.remove(m.id);
            List<World.General> gens = new ArrayList<>();
            for (long id : m.generals) {
                World.General g = w.generals.get(id);
                if (g != null) {
                    gens.add(g);
                }
            }
            if (m.kind == 5 && w.cities.containsKey(m.targetId)) {
                for (World.General g : gens) {
                    g.garrisonCityId = m.targetId;
                    g.state = 1;
                }
            } else if ((m.kind == 6 || m.kind == 8) && w.fiefs.containsKey(m.targetId)) {
                for (World.General g : gens) {
                    g.fiefId = m.targetId;
                    g.garrisonCityId = -1L;
                    g.state = w.fiefs.get(m.targetId).ownerId == g.ownerId ? 0 : 1;
                }
            } else {
                if (m.kind == 11) {
                    Siege.challenge(w, m, gens, now);
                } else {
                    battle(w, m, gens, now);
                }
                for (World.General g : gens) {
                    home(w, g);
                }
            }
        }
    }

    /** Who defends where the march goes: a city's garrison, or the generals staying in a fief. */
    static List<World.General> defenders(World w, World.March m) {
        List<World.General> defenders = new ArrayList<>();
        World.City city = w.cities.get(m.targetId);
        World.Fief fief = w.fiefs.get(m.targetId);
        if (city != null) {
            defenders.addAll(w.garrisonOf(city.id));
        } else if (fief != null) {
            for (World.General g : w.generals.values()) {
                if (g.fiefId == fief.id && g.garrisonCityId < 0L && g.captorId < 0L) {
                    defenders.add(g);
                }
            }
        }
        return defenders;
    }

    /** The battle report of an attack: the soldiers of both sides, the stronger one wins. */
    private static void battle(World w, World.March m, List<World.General> attackers, long now) {
        World.Player attacker = w.players.get(m.ownerId);
        List<World.General> defenders = defenders(w, m);
        World.Fief fief = w.fiefs.get(m.targetId);
        int attack = 0;
        int defense = 0;
        StringBuilder text = new StringBuilder();
        text.append("进攻方：");
        for (World.General g : attackers) {
            attack += g.soldiers;
            text.append(g.name).append("(").append(g.soldiers).append(") ");
        }
        text.append("\n防守方：");
        for (World.General g : defenders) {
            defense += g.soldiers;
            text.append(g.name).append("(").append(g.soldiers).append(") ");
        }
        if (fief != null) {
            for (int n : fief.troops.values()) {
                defense += n;
            }
            text.append("\n封地士兵：").append(defense);
        }
        boolean won = attack > defense;
        text.append("\n结果：").append(won ? "进攻方胜利" : "防守方胜利").append("（兵力").append(attack).append("对").append(defense).append("）");
        String title = (won ? "攻打" : "进攻失败：") + m.targetName;
        report(w, m.ownerId, attacker == null ? "" : attacker.name, title, text.toString(), won, now);
        long defenderId = targetOwner(w, m);
        if (defenderId >= 0L && defenderId != m.ownerId) {
            report(w, defenderId, attacker == null ? "" : attacker.name, "遭到攻击：" + m.targetName, text.toString(), !won, now);
        }
    }

    private static void report(World w, long to, String from, String title, String text, boolean won, long now) {
        World.Player p = w.players.get(to);
        World.Mail r = new World.Mail();
        r.id = w.newId();
        r.fromId = -1L;
        r.from = from;
        r.toId = to;
        r.to = p == null ? "" : p.name;
        r.title = title;
        r.text = text;
        r.time = now;
        r.kind = 16;
        r.level = won ? 1 : 2;
        w.mails.add(r);
    }

    // ------------------------------------------------------------------ orders

    /** Answers 0x8500/0x8510/0x8512: byte result, message, on success the situation. */
    private static void result(Game.Ctx c, int type, int result, String message) {
        Wire.Out o = new Wire.Out().b(result).str(message);
        if (result == 0) {
            situation(o, c.w, c.player());
        }
        c.answer(type, o);
    }

    /**
     * 5376 (byte kind, long target, target name, long source fief, byte count, the general ids,
     * three option bytes, long battle id) -> 0x8500.
     */
    private static void march(Game.Ctx c, Wire.In in) {
        int kind = in.b();
        long target = in.l();
        String name = in.str();
        in.l();
        int n = in.b();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        World.March m = new World.March();
        for (int i = 0; i < n; i++) {
            World.General g = own(c, in.l());
            if (g != null && g.state == 0) {
                m.generals.add(g.id);
            }
        }
        World.City city = c.w.cities.get(target);
        World.Fief fief = c.w.fiefs.get(target);
        // a pass challenge (11) marches on a guard of the player's chosen hurdle, the target is the player
        String[] guard = kind == 11 && target == p.id ? Siege.guard(c.w, p, name) : null;
        if (city == null && fief == null && guard == null) {
            result(c, 0x8500, 1, "目标不存在。");
            return;
        }
        if (m.generals.isEmpty()) {
            result(c, 0x8500, 1, "没有可以出征的空闲将领。");
            return;
        }
        m.id = c.w.newId();
        m.ownerId = p.id;
        m.kind = kind;
        m.targetId = target;
        m.targetName = !name.isEmpty() ? name : city != null ? city.name : fief.name;
        m.arrival = c.serverTime + 1000L * c.w.setting("march.seconds", 30);
        for (long id : m.generals) {
            World.General g = c.w.generals.get(id);
            g.state = 2;
            g.garrisonCityId = -1L;
        }
        c.w.marches.put(m.id, m);
        result(c, 0x8500, 0, "");
    }

    /**
     * 5392 (byte mode, byte count, ids: marches, generals or garrison places) -> 0x8510. What is
     * recalled is home at once.
     */
    private static void recall(Game.Ctx c, Wire.In in) {
        in.b();
        int n = in.b();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        int recalled = 0;
        for (int i = 0; i < n; i++) {
            long id = in.l();
            World.March m = c.w.marches.get(id);
            if (m != null && m.ownerId == p.id) {
                c.w.marches.remove(id);
                for (long g : m.generals) {
                    if (c.w.generals.containsKey(g)) {
                        home(c.w, c.w.generals.get(g));
                    }
                }
                recalled++;
                continue;
            }
            for (World.General g : c.w.generalsOf(p.id)) {
                boolean away = g.garrisonCityId >= 0L || g.state == 1;
                if (away && (g.id == id || g.garrisonCityId == id || g.fiefId == id)) {
                    home(c.w, g);
                    recalled++;
                }
            }
        }
        result(c, 0x8510, recalled > 0 ? 0 : 1, recalled > 0 ? "" : "没有可以召回的部队。");
    }

    /** 5394 (byte mode, long id, byte strategy) -> 0x8512. */
    private static void strategy(Game.Ctx c, Wire.In in) {
        in.b();
        long id = in.l();
        int strategy = in.b();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        for (World.March m : c.w.marches.values()) {
            if (m.ownerId == p.id && (m.id == id || m.generals.contains(id))) {
                m.strategy = strategy;
                result(c, 0x8512, 0, "");
                return;
            }
        }
        result(c, 0x8512, 1, "没有这支部队。");
    }

    /** 5412 (long army id, short item) -> 0x8524: the army arrives now; situation and bag. */
    private static void speedUp(Game.Ctx c, Wire.In in) {
        World.March m = c.w.marches.get(in.l());
        int item = in.s();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        if (m == null || m.ownerId != p.id || c.w.bagCount(p, item) <= 0) {
            c.answer(0x8524, new Wire.Out().b(1).str(m == null ? "没有这支部队。" : "没有加速道具。"));
            return;
        }
        c.w.addToBag(p, item, -1);
        m.arrival = c.serverTime;
        Wire.Out o = new Wire.Out().b(0).str("");
        situation(o, c.w, p);
        Blocks.bag(o, c.w, p);
        c.answer(0x8524, o);
    }

    // ------------------------------------------------------------------ generals

    /**
     * GeneralPanel.readRecruitList: byte count, per candidate long id, name, short icon, short
     * level, short attack, short defense, int growth, long copper cost. The candidates of the
     * [recruits] seed the player has not hired.
     */
    private static void candidates(Wire.Out o, Game.Ctx c) {
        World.Player p = c.player();
        List<String[]> list = new ArrayList<>();
        for (String[] r : c.w.recruits) {
            boolean hired = false;
            if (p != null) {
                for (World.General g : c.w.generalsOf(p.id)) {
                    hired |= g.name.equals(r[1]);
                }
            }
            if (!hired) {
                list.add(r);
            }
        }
        o.b(list.size());
        for (String[] r : list) {
            o.l(Long.parseLong(r[0])).str(r[1]).s(Integer.parseInt(r[2])).s(Integer.parseInt(r[3]))
                    .s(Integer.parseInt(r[4])).s(Integer.parseInt(r[5])).i(Integer.parseInt(r[6]))
                    .l(Long.parseLong(r[7]));
        }
    }

    /** 4639 (long fief, long candidate) -> 0x821F: byte result, message, own generals, long copper. */
    private static void hire(Game.Ctx c, Wire.In in) {
        long fiefId = in.l();
        long candidate = in.l();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        String[] r = null;
        for (String[] x : c.w.recruits) {
            if (Long.parseLong(x[0]) == candidate) {
                r = x;
            }
        }
        long cost = r == null ? 0L : Long.parseLong(r[7]);
        if (r == null) {
            c.answer(0x821F, new Wire.Out().b(1).str("该将领不存在。"));
            return;
        }
        if (p.copper < cost) {
            c.answer(0x821F, new Wire.Out().b(2).str("铜钱不足。"));
            return;
        }
        p.copper -= cost;
        World.General g = new World.General();
        g.id = c.w.newId();
        g.ownerId = p.id;
        g.name = r[1];
        g.icon = Integer.parseInt(r[2]);
        g.level = Integer.parseInt(r[3]);
        g.attack = Integer.parseInt(r[4]);
        g.defense = Integer.parseInt(r[5]);
        g.speed = 10;
        g.soldierMax = 1000;
        World.Fief f = Estate.fief(c, fiefId);
        g.fiefId = f != null ? f.id : c.w.fiefsOf(p.id).isEmpty() ? -1L : c.w.fiefsOf(p.id).get(0).id;
        c.w.generals.put(g.id, g);
        Wire.Out o = new Wire.Out().b(0).str("招募了" + g.name + "。");
        Blocks.generals(o, c.w, c.w.generalsOf(p.id), 0);
        o.l(p.copper);
        c.answer(0x821F, o);
    }

    /** The player's equipment piece by id ({id, kind, slot, level, enhance, wearer}), null for none. */
    private static long[] piece(World.Player p, long id) {
        for (long[] e : p.equips) {
            if (e[0] == id) {
                return e;
            }
        }
        return null;
    }

    /** Answers 0x8222/0x8224 on success: byte 0, message, the bag, the general (id and record). */
    private static void worn(Game.Ctx c, int type, World.Player p, World.General g, String message) {
        Wire.Out o = new Wire.Out().b(0).str(message);
        Blocks.bag(o, c.w, p);
        o.l(g.id);
        Blocks.general(o, c.w, g, 0);
        c.answer(type, o);
    }

    /**
     * 4642 (long general, long piece, byte replace) -> 0x8222: byte result (0 worn, 1 the general
     * already wears a piece of that slot and replace was not 1, 2 refused), message, on 0 the bag
     * and the general. With replace the piece he wore goes back to the bag.
     */
    private static void equip(Game.Ctx c, Wire.In in) {
        World.General g = own(c, in.l());
        World.Player p = c.player();
        long[] e = p == null ? null : piece(p, in.l());
        boolean replace = in.b() == 1;
        if (g == null || e == null) {
            c.answer(0x8222, new Wire.Out().b(2).str("没有这件装备。"));
            return;
        }
        for (long[] other : p.equips) {
            if (other != e && other[5] == g.id && other[2] == e[2]) {
                if (!replace) {
                    c.answer(0x8222, new Wire.Out().b(1).str(g.name + "已经装备了同类装备，是否替换？"));
                    return;
                }
                other[5] = -1L;
            }
        }
        e[5] = g.id;
        worn(c, 0x8222, p, g, g.name + "装备成功。");
    }

    /** 4644 (long general, long piece, byte how) -> 0x8224: byte result, message, on 0 the bag and the general. */
    private static void unequip(Game.Ctx c, Wire.In in) {
        World.General g = own(c, in.l());
        World.Player p = c.player();
        long[] e = p == null ? null : piece(p, in.l());
        if (g == null || e == null || e[5] != g.id) {
            c.answer(0x8224, new Wire.Out().b(2).str("没有这件装备。"));
            return;
        }
        e[5] = -1L;
        worn(c, 0x8224, p, g, "卸下了装备。");
    }

    /** 4640 (long general) -> 0x8220: byte result, message, own generals. */
    private static void dismiss(Game.Ctx c, Wire.In in) {
        World.General g = own(c, in.l());
        World.Player p = c.player();
        if (g == null || g.state != 0) {
            c.answer(0x8220, new Wire.Out().b(1).str("该将领不能解雇。"));
            return;
        }
        c.w.generals.remove(g.id);
        Wire.Out o = new Wire.Out().b(0).str("解雇了" + g.name + "。");
        Blocks.generals(o, c.w, c.w.generalsOf(p.id), 0);
        c.answer(0x8220, o);
    }

    /**
     * Items used on a general (long general, short item, int count; the status item has no
     * count): byte result, message, on success the general (long id, record) and the bag. The
     * items are used up; an experience item adds 100 experience each.
     */
    private static void itemOnGeneral(Game.Ctx c, Wire.In in, int type, boolean counted) {
        World.General g = own(c, in.l());
        int item = in.s();
        int count = counted ? Math.max(1, in.i()) : 1;
        World.Player p = c.player();
        if (g == null || p == null || c.w.bagCount(p, item) < count) {
            c.answer(type, new Wire.Out().b(1).str("道具不足。"));
            return;
        }
        c.w.addToBag(p, item, -count);
        if (type == 0x8216) {
            g.exp += 100 * count;
        } else if (type == 0x8218) {
            g.hp = 100;
        }
        Wire.Out o = new Wire.Out().b(0).str("使用成功。").l(g.id);
        Blocks.general(o, c.w, g, 0);
        Blocks.bag(o, c.w, p);
        c.answer(type, o);
    }

    /** 4688 (long general, byte hours) -> 0x8250: done at once, 100 experience an hour. */
    private static void train(Game.Ctx c, Wire.In in) {
        World.General g = own(c, in.l());
        int hours = Math.max(1, in.b());
        if (g == null) {
            c.answer(0x8250, new Wire.Out().b(1).str("将领不存在。"));
            return;
        }
        g.exp += 100 * hours;
        Wire.Out o = new Wire.Out().b(0).str(g.name + "修炼了" + hours + "小时，获得经验" + 100 * hours + "。").l(g.id);
        Blocks.general(o, c.w, g, 0);
        c.answer(0x8250, o);
    }

    /** 4706 (long general, byte times) -> 0x8262: 10 gold a time, attack and defense +1 a time. */
    private static void reform(Game.Ctx c, Wire.In in) {
        World.General g = own(c, in.l());
        int times = Math.max(1, in.b());
        World.Player p = c.player();
        if (g == null || p == null) {
            c.answer(0x8262, new Wire.Out().b(1).str("将领不存在。"));
            return;
        }
        if (p.gold < 10L * times) {
            c.answer(0x8262, new Wire.Out().b(2).str("黄金不足。"));
            return;
        }
        p.gold -= 10L * times;
        g.attack += times;
        g.defense += times;
        Wire.Out o = new Wire.Out().b(0).str("改造完成。").l(g.id);
        Blocks.general(o, c.w, g, 0);
        o.l(p.gold);
        c.answer(0x8262, o);
    }

    /** 4722 (long general, long material) -> 0x8272: the material general is gone, the general +1 level. */
    private static void compound(Game.Ctx c, Wire.In in) {
        World.General g = own(c, in.l());
        World.General material = own(c, in.l());
        World.Player p = c.player();
        if (g == null || material == null || g == material || material.state != 0) {
            c.answer(0x8272, new Wire.Out().b(1).str("不能合成。"));
            return;
        }
        c.w.generals.remove(material.id);
        g.level++;
        Wire.Out o = new Wire.Out().b(0).str("合成成功，" + g.name + "升到" + g.level + "级。");
        Blocks.generals(o, c.w, c.w.generalsOf(p.id), 0);
        c.answer(0x8272, o);
    }
}
