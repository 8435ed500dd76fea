/*
 * Stand-in for the game server (not the real server): the hurdle challenge and city grabbing
 * (SiegeMenu), the live battle view (BattleController) and the server switch (ServerShiftMenu).
 * A hurdle is fought when it is started: the player's soldiers against the guards' (the stronger
 * wins) and the result comes as the latest result and a report mail; a guard challenged by a march
 * (kind 11, ActionSender) is fought the same way once its battle time is over. An arrived attack
 * or challenge can be watched while it fights (fight: both sides' generals, no blows), and there
 * is no other server to move to.
 *
 *   6400 0x1900 hurdle state       -> 0x8900     6412 0x190C past results      -> 0x890C
 *   6402 0x1902 latest result      -> 0x8902     6414 0x190E cities to grab    -> 0x890E
 *   6404 0x1904 hurdles            -> 0x8904     6416 0x1910 a grab's detail   -> 0x8910
 *   6406 0x1906 chosen hurdle      -> 0x8906     6418 0x1912 a grab battle     -> 0x8912
 *   6408 0x1908 choose a hurdle    -> 0x8908     6420 0x1914 last round        -> 0x8914
 *   6410 0x190A start the hurdle   -> 0x890A     6422 0x1916 a report's course -> 0x8916
 *   5890 0x1702 battle view -> 0x8700 and 0x8702, 5894 0x1706 -> 0x8706, 5892 0x1704 attack target -> 0x8704
 *   6432..6440 0x1920..0x1928 server switch -> 0x8920..0x8928
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Siege {
    private Siege() {
    }

    static void register(Game g) {
        g.on(6400, (c, in) -> state(c));
        g.on(6402, Siege::latest);
        g.on(6404, (c, in) -> hurdles(c));
        g.on(6406, Siege::chosen);
        g.on(6408, Siege::choose);
        g.on(6410, Siege::start);
        g.on(6412, (c, in) -> c.answer(0x890C, new Wire.Out().i(-1)));
        g.on(6414, (c, in) -> c.answer(0x890E, new Wire.Out().i(0).i(0)));
        g.on(6416, (c, in) -> c.answer(0x8910, new Wire.Out().i(1)));
        g.on(6418, (c, in) -> c.answer(0x8912, new Wire.Out().i(-1)));
        g.on(6420, (c, in) -> c.answer(0x8914, new Wire.Out().i(-1)));
        g.on(6422, (c, in) -> Social.course(c, in, 0x8916));
        g.on(5890, Siege::fight);
        g.on(5894, (c, in) -> c.answer(0x8706, new Wire.Out().b(1)));
        g.on(5892, (c, in) -> c.answer(0x8704, new Wire.Out().b(0)));
        g.on(6432, (c, in) -> {
            int type = in.b() == 1 ? 1 : 0;
            c.answer(0x8920, new Wire.Out().i(0).i(type).str(c.w.setting("shift." + type, "")));
        });
        g.on(6434, (c, in) -> c.answer(0x8922, new Wire.Out().i(0).str("本服务器是唯一的服务器，没有可以转入的区服。")));
        g.on(6436, (c, in) -> c.answer(0x8924, new Wire.Out().s(0).str("没有可以转入的区服。")));
        g.on(6440, (c, in) -> c.answer(0x8928, new Wire.Out().s(0).str("您没有在转服。")));
        // the switch status (0x8926) exists only while a switch runs, which never happens here
        g.on(6438, (c, in) -> c.answer(0x8928, new Wire.Out().s(0).str("您没有在转服。")));
    }

    /** The id of a hurdle's challenge (its guard): key * 10 + index. */
    private static int challengeId(World.Hurdle h, int i) {
        return (int) (h.key * 10 + i);
    }

    private static World.Hurdle chosenHurdle(Game.Ctx c, World.Player p) {
        return p == null ? null : c.w.hurdles.get(p.hurdle);
    }

    /**
     * 0x8900 (SiegeMenu.loadMainData): long -1, byte 1 (open), byte runs left today, byte runs
     * done today, boolean false, long chosen hurdle (-1 none), short its first challenge id.
     */
    private static void state(Game.Ctx c) {
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        int perDay = c.w.setting("hurdle.daily", 3);
        long day = c.serverTime / 86400000L;
        if (p.hurdleDay != day) {
            p.hurdleDay = day;
            p.hurdlesToday = 0;
        }
        World.Hurdle h = chosenHurdle(c, p);
        c.answer(0x8900, new Wire.Out().l(-1L).b(1).b(Math.max(0, perDay - p.hurdlesToday)).b(p.hurdlesToday)
                .bool(false).l(h == null ? -1L : h.key).s(h == null ? -1 : challengeId(h, 0)));
    }

    /** 0x8904 (SiegeMenu.loadHurdleList): int count, per hurdle long key, byte level, name, int n, per challenge short id and text. */
    private static void hurdles(Game.Ctx c) {
        Wire.Out o = new Wire.Out().i(c.w.hurdles.size());
        for (World.Hurdle h : c.w.hurdles.values()) {
            o.l(h.key).b(h.level).str(h.name).i(h.guards.size());
            for (int i = 0; i < h.guards.size(); i++) {
                o.s(challengeId(h, i)).str(h.guards.get(i)[0]);
            }
        }
        c.answer(0x8904, o);
    }

    /** 6408 (int level) -> 0x8908 (loadChallengeResult): int 0, message, long hurdle key, short first challenge. */
    private static void choose(Game.Ctx c, Wire.In in) {
        int level = in.i();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        for (World.Hurdle h : c.w.hurdles.values()) {
            if (h.level == level) {
                p.hurdle = h.key;
                c.answer(0x8908, new Wire.Out().i(0).str("").l(h.key).s(challengeId(h, 0)));
                return;
            }
        }
        c.answer(0x8908, new Wire.Out().i(1).str("该关卡不存在。"));
    }

    /**
     * 6406 -> 0x8906 (loadChallengeData): byte -1 when no hurdle is chosen, else byte 0, short,
     * string, the hurdle's name, int guards, per guard name, int id, int level, name, int soldiers.
     */
    private static void chosen(Game.Ctx c, Wire.In in) {
        World.Hurdle h = chosenHurdle(c, c.player());
        if (h == null) {
            c.answer(0x8906, new Wire.Out().b(-1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0).s(0).str("").str(h.name).i(h.guards.size());
        int n = 0;
        for (String[] guard : h.guards) {
            o.str(guard[0]).i(++n).i(h.level).str(guard[0]).i(Integer.parseInt(guard[1]));
        }
        c.answer(0x8906, o);
    }

    /**
     * 6410 -> 0x890A (loadCityCheck): int result, message, long gold. The chosen hurdle is fought
     * now; the result is kept for 6402 and mailed.
     */
    private static void start(Game.Ctx c, Wire.In in) {
        World.Player p = c.player();
        World.Hurdle h = chosenHurdle(c, p);
        if (p == null) {
            return;
        }
        int perDay = c.w.setting("hurdle.daily", 3);
        if (h == null || p.hurdlesToday >= perDay) {
            c.answer(0x890A, new Wire.Out().i(1).str(h == null ? "请先选择关卡。" : "今日闯关次数已用完。").l(p.gold));
            return;
        }
        int mine = 0;
        for (World.General g : c.w.generalsOf(p.id)) {
            mine += g.soldiers;
        }
        int theirs = 0;
        StringBuilder guards = new StringBuilder();
        for (String[] guard : h.guards) {
            theirs += Integer.parseInt(guard[1]);
            guards.append(guard[0]).append(' ');
        }
        p.hurdlesToday++;
        report(c.w, p, h.name, mine, theirs, guards.toString(), c.serverTime);
        p.hurdle = -1L;
        c.answer(0x890A, new Wire.Out().i(0).str("").l(p.gold));
    }

    /** The result of a fight at a hurdle (the stronger wins): the latest result and a report mail. */
    private static void report(World w, World.Player p, String name, int mine, int theirs, String guards, long now) {
        boolean won = mine > theirs;
        World.Mail m = new World.Mail();
        m.id = w.newId();
        m.fromId = -1L;
        m.from = "闯关";
        m.toId = p.id;
        m.to = p.name;
        m.title = name + (won ? "：闯关成功" : "：闯关失败");
        m.text = "我方兵力" + mine + "，守关兵力" + theirs + "。";
        m.time = now;
        m.kind = 32;
        w.mails.add(m);
        p.lastHurdleMail = m.id;
        p.lastHurdleGuards = guards;
    }

    /** A guard ({name, soldiers}) of the player's chosen hurdle by name, null for none. */
    static String[] guard(World w, World.Player p, String name) {
        World.Hurdle h = w.hurdles.get(p.hurdle);
        for (int i = 0; h != null && i < h.guards.size(); i++) {
            if (h.guards.get(i)[0].equals(name)) {
                return h.guards.get(i);
            }
        }
        return null;
    }

    /** A pass challenge (march kind 11) arrived: its generals' soldiers against the guard's. */
    static void challenge(World w, World.March m, List<World.General> gens, long now) {
        World.Player p = w.players.get(m.ownerId);
        String[] guard = p == null ? null : guard(w, p, m.targetName);
        if (guard == null) {
            return;
        }
        int mine = 0;
        for (World.General g : gens) {
            mine += g.soldiers;
        }
        report(w, p, w.hurdles.get(p.hurdle).name + guard[0], mine, Integer.parseInt(guard[1]), guard[0], now);
    }

    /** 6402 -> 0x8902 (loadBattleResult): byte -1 no result, or byte 0, byte 1, long mail id, title, text, generals. */
    private static void latest(Game.Ctx c, Wire.In in) {
        World.Player p = c.player();
        World.Mail m = null;
        for (World.Mail x : c.w.mails) {
            if (p != null && x.id == p.lastHurdleMail) {
                m = x;
            }
        }
        if (m == null) {
            c.answer(0x8902, new Wire.Out().b(-1));
            return;
        }
        c.answer(0x8902, new Wire.Out().b(0).b(1).l(m.id).str(m.title).str(m.text).str(p.lastHurdleGuards));
    }

    /**
     * 5890 (byte mode, long army id, BattleController.requestFightInfo): the battle of an army
     * that arrived and fights (Army.fights, until Army.advance settles it). Mode 0, 2 or 3 opens
     * the view: 0x8700 (BattleLoader: the field, state 14) and 0x8702 status 0 with the snapshot
     * (BattleController.onFightStatus: type 0, the map, the army id as the battle's time key, the
     * seconds since it began, per side the units and one marching group of the generals (march time, time marched; id, name,
     * icon, soldiers as hit points, cooldown), no reserve or front rows, no commands); mode 1 (the
     * view's poll every 2 s) gets status 0, type 1 and no new commands. A march on its way answers
     * status 2 (waiting), a march settled or unknown status 1 (over), both without the situation.
     */
    private static void fight(Game.Ctx c, Wire.In in) {
        int mode = in.b();
        World.March m = c.w.marches.get(in.l());
        World.Player p = c.player();
        if (m == null || p == null || m.arrival > c.serverTime || !Army.fights(c.w, m)) {
            c.answer(0x8702, new Wire.Out().b(m != null && m.arrival > c.serverTime ? 2 : 1).bool(false));
            return;
        }
        if (mode == 1) {
            c.answer(0x8702, new Wire.Out().b(0).b(1).bool(m.ownerId == p.id).s(0));
            return;
        }
        c.answer(0x8700, new Wire.Out().b(0).l(m.id).l(c.serverTime).bool(false).i(0).i(0)
                .s(0).b(0).s(0).b(0).b(0).bool(false));
        List<World.General> attackers = new ArrayList<>();
        for (long id : m.generals) {
            if (c.w.generals.containsKey(id)) {
                attackers.add(c.w.generals.get(id));
            }
        }
        Wire.Out o = new Wire.Out().b(0).b(0).bool(m.ownerId == p.id).b(0).l(m.id).i((int) (c.serverTime - m.arrival));
        List<List<World.General>> sides = new ArrayList<>();
        sides.add(attackers);
        sides.add(Army.defenders(c.w, m));
        for (List<World.General> side : sides) {
            o.s(side.size()).s(side.isEmpty() ? 0 : 1);
            if (!side.isEmpty()) {
                // the group's march across the field: its time (10 s) and how far it is in it
                o.i(10000).i((int) Math.min(10000L, c.serverTime - m.arrival)).b(side.size());
                for (World.General g : side) {
                    o.l(g.id).str(g.name).s(g.icon).i(Math.max(1, g.soldiers)).s(0);
                }
            }
        }
        o.b(0).b(0).b(0).b(0).s(0);
        c.answer(0x8702, o);
    }

    static List<String[]> guardsOf(String text) {
        List<String[]> list = new ArrayList<>();
        for (String part : text.split(",")) {
            if (part.contains(":")) {
                list.add(new String[]{part.substring(0, part.indexOf(':')).trim(), part.substring(part.indexOf(':') + 1).trim()});
            }
        }
        return list;
    }
}
