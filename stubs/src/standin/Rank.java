/*
 * Stand-in for the game server (not the real server): rankings (RankScreen) worked out from the
 * world, tasks with rewards (AchievePanel), achievements and titles (AchievementScreen) and the
 * friends list (PlayerInfoDialog).
 *
 *   4464 0x1170 player ranking    -> 0x8170     4400 0x1130 tasks            -> 0x8130
 *   4466 0x1172 general ranking   -> 0x8172     4402 0x1132 a task's detail  -> 0x8132
 *   4468 0x1174 country ranking   -> 0x8174     4404 0x1134 take a reward    -> 0x8134
 *   4470 0x1176 corps ranking     -> 0x8176     4480 0x1180 achievements     -> 0x8180
 *   6144 0x1800 friends list      -> 0x8800     4484 0x1184 an achievement   -> 0x8184
 *                                               4486 0x1186 titles           -> 0x8186
 *                                               4488 0x1188 wear a title     -> 0x8188
 *                                               4490 0x118A cool down titles -> 0x818A
 * A task is done from the start and its reward can be taken once; an achievement is reached
 * when the seed ([achieved]) or a taken task reward says so.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToLongFunction;

final class Rank {
    private Rank() {
    }

    static void register(Game g) {
        g.on(4464, Rank::players);
        g.on(4466, Rank::generals);
        g.on(4468, Rank::countries);
        g.on(4470, Rank::corps);
        g.on(4400, (c, in) -> {
            Wire.Out o = new Wire.Out();
            tasks(o, c);
            c.answer(0x8130, o);
        });
        g.on(4402, Rank::task);
        g.on(4404, Rank::reward);
        g.on(4480, Rank::achievements);
        g.on(4484, Rank::achievement);
        g.on(4486, Rank::titles);
        g.on(4488, Rank::wear);
        g.on(4490, (c, in) -> c.answer(0x818A, new Wire.Out().b(1).str("没有冷却中的称号。")));
        g.on(6144, Rank::friends);
    }

    private static <T> List<T> sorted(java.util.Collection<T> all, ToLongFunction<T> score) {
        List<T> list = new ArrayList<>(all);
        list.sort(Comparator.comparingLong(score).reversed());
        return list;
    }

    private static int power(World w, World.Player p) {
        int n = 0;
        for (World.General g : w.generalsOf(p.id)) {
            n += g.soldiers;
        }
        return n;
    }

    /** Ten rows a page: {first row, last row, pages, page}. */
    private static int[] page(int size, int page) {
        int pages = Math.max(1, (size + 9) / 10);
        page = Math.max(1, Math.min(page, pages));
        return new int[]{(page - 1) * 10, Math.min(size, page * 10), pages, page};
    }

    /**
     * 4464 (byte tab 0 level, 1 copper, 2 soldiers, 3 honour; short page) -> 0x8170
     * (RankScreen.onRoleRankList): byte tab, short pages, short page, byte count, long players,
     * int own place, per row name and long score.
     */
    private static void players(Game.Ctx c, Wire.In in) {
        int tab = in.b() & 3;
        int pg = in.s();
        World.Player self = c.player();
        ToLongFunction<World.Player> score = tab == 0 ? p -> p.level : tab == 1 ? p -> p.copper
                : tab == 2 ? p -> power(c.w, p) : p -> p.honor;
        List<World.Player> list = sorted(c.w.players.values(), score);
        int[] r = page(list.size(), pg);
        Wire.Out o = new Wire.Out().b(tab).s(r[2]).s(r[3]).b(r[1] - r[0]).l(list.size()).i(list.indexOf(self) + 1);
        for (World.Player p : list.subList(r[0], r[1])) {
            o.str(p.name).l(score.applyAsLong(p));
        }
        c.answer(0x8170, o);
    }

    /**
     * 4466 (byte tab 0 strength / 1 battles, short page) -> 0x8172 (RankScreen.onGeneralRankList):
     * byte tab, short pages, short page, byte count, per general long id, name, byte level, short
     * soldiers, byte 0, boolean false, (tab 1: short wins, byte rate) short attack, defense,
     * speed, hp, soldier limit.
     */
    private static void generals(Game.Ctx c, Wire.In in) {
        int tab = in.b() & 1;
        int pg = in.s();
        List<World.General> list = sorted(c.w.generals.values(), g -> (long) g.level * 100000 + g.attack + g.defense);
        int[] r = page(list.size(), pg);
        Wire.Out o = new Wire.Out().b(tab).s(r[2]).s(r[3]).b(r[1] - r[0]);
        for (World.General g : list.subList(r[0], r[1])) {
            o.l(g.id).str(g.name).b(g.level).s(g.soldiers).b(0).bool(false);
            if (tab == 1) {
                o.s(0).b(0);
            }
            o.s(g.attack).s(g.defense).s(g.speed).s(g.hp).s(g.soldierMax);
        }
        c.answer(0x8172, o);
    }

    /**
     * 4468 (byte tab 0 cities, 1 tech, 2 members, 3 battles; short page) -> 0x8174
     * (RankScreen.onCountryRankList): byte tab, short pages, short page, byte count, int own
     * place, per country long id, name, flag key and the tab's figures.
     */
    private static void countries(Game.Ctx c, Wire.In in) {
        int tab = in.b() & 3;
        int pg = in.s();
        ToLongFunction<World.Country> score = tab == 0 ? k -> c.w.citiesOf(k.id).size() : tab == 1 ? k -> k.techLevel
                : tab == 2 ? k -> c.w.membersOf(k.id).size() : k -> k.merit;
        List<World.Country> list = sorted(c.w.countries.values(), score);
        World.Player self = c.player();
        int own = 0;
        for (int i = 0; i < list.size(); i++) {
            if (self != null && list.get(i).id == self.countryId) {
                own = i + 1;
            }
        }
        int[] r = page(list.size(), pg);
        Wire.Out o = new Wire.Out().b(tab).s(r[2]).s(r[3]).b(r[1] - r[0]).i(own);
        for (World.Country k : list.subList(r[0], r[1])) {
            o.l(k.id).str(k.name).str(k.flag);
            if (tab == 0) {
                o.b(0).s(c.w.citiesOf(k.id).size());
            } else if (tab == 1) {
                o.s(k.techLevel);
            } else if (tab == 2) {
                o.s(c.w.membersOf(k.id).size());
            } else {
                o.i(k.merit).b(0);
            }
        }
        c.answer(0x8174, o);
    }

    /**
     * 4470 (byte tab 0 world / 1 own country, short page) -> 0x8176 (RankScreen.onCorpsRankList):
     * byte tab, short pages, short page, byte count, per corps long id, name, long merit.
     */
    private static void corps(Game.Ctx c, Wire.In in) {
        int tab = in.b() & 1;
        int pg = in.s();
        World.Player self = c.player();
        List<World.Corps> all = new ArrayList<>();
        for (World.Corps k : c.w.corps.values()) {
            if (tab == 0 || (self != null && k.countryId == self.countryId)) {
                all.add(k);
            }
        }
        List<World.Corps> list = sorted(all, k -> k.merit * 1000L + k.members.size());
        int[] r = page(list.size(), pg);
        Wire.Out o = new Wire.Out().b(tab).s(r[2]).s(r[3]).b(r[1] - r[0]);
        for (World.Corps k : list.subList(r[0], r[1])) {
            o.l(k.id).str(k.name).l(k.merit);
        }
        c.answer(0x8176, o);
    }

    // ------------------------------------------------------------------ tasks

    /**
     * AchievePanel.loadData: per category 0..3 byte done, byte open, per task long id, name,
     * boolean done (the tasks whose reward is not taken yet, all done); then short 0.
     */
    private static void tasks(Wire.Out o, Game.Ctx c) {
        World.Player p = c.player();
        for (int cat = 0; cat < 4; cat++) {
            List<World.Task> list = new ArrayList<>();
            for (World.Task t : c.w.tasks.values()) {
                if (t.category == cat && (p == null || !p.rewarded.contains(t.id))) {
                    list.add(t);
                }
            }
            o.b(list.size()).b(0);
            for (World.Task t : list) {
                o.l(t.id).str(t.name).bool(true);
            }
        }
        o.s(0);
    }

    /**
     * 4402 (byte category, long id) -> 0x8132 (AchievePanel.onTaskInfo): byte 0, byte category,
     * long id, description, byte targets and their texts, guide; category 0 then byte rewards
     * and per reward short item and short count, other categories a reward text.
     */
    private static void task(Game.Ctx c, Wire.In in) {
        int category = in.b();
        World.Task t = c.w.tasks.get(in.l());
        if (t == null) {
            c.answer(0x8132, new Wire.Out().b(1));
            return;
        }
        World.ItemType item = c.w.items.get(t.rewardItem);
        Wire.Out o = new Wire.Out().b(0).b(category).l(t.id).str(t.description).b(1).str(t.target).str(t.guide);
        if (category == 0) {
            o.b(1).s(t.rewardItem).s(t.rewardCount);
        } else {
            o.str((item == null ? "道具" : item.name) + "×" + t.rewardCount);
        }
        c.answer(0x8132, o);
    }

    /**
     * 4404 (long id, byte 0/1 + code) -> 0x8134 (AchievePanel.onGainResult): byte result, the
     * task lists, on success byte level, long exp, long silver, long gold and the bag; then a
     * message. The task's achievement, if it has one, is reached. The id may also name an
     * achievement (AchievementScreen claims with it): a reached one gives its reward once.
     */
    private static void reward(Game.Ctx c, Wire.In in) {
        long id = in.l();
        World.Task t = c.w.tasks.get(id);
        World.Achievement a = t == null ? c.w.achievements.get((int) id) : null;
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        boolean ok;
        int rewardItem;
        int rewardCount;
        if (a != null) {
            ok = Integer.valueOf(1).equals(p.achievements.get(a.id));
            rewardItem = a.rewardItem;
            rewardCount = a.rewardCount;
            if (ok) {
                p.achievements.put(a.id, 2);
            }
        } else {
            ok = t != null && p.rewarded.add(t.id);
            rewardItem = t == null ? 0 : t.rewardItem;
            rewardCount = t == null ? 0 : t.rewardCount;
            if (ok && t.achievement > 0) {
                p.achievements.putIfAbsent(t.achievement, 1);
            }
        }
        if (ok) {
            c.w.addToBag(p, rewardItem, rewardCount);
        }
        Wire.Out o = new Wire.Out().b(ok ? 0 : 1);
        tasks(o, c);
        if (ok) {
            o.b(p.level).l(p.exp).l(p.silver).l(p.gold);
            Blocks.bag(o, c.w, p);
            World.ItemType item = c.w.items.get(rewardItem);
            o.str("获得" + (item == null ? "道具" : item.name) + "×" + rewardCount);
        } else {
            o.str("奖励已经领取过了。");
        }
        c.answer(0x8134, o);
    }

    // ------------------------------------------------------------------ achievements and titles

    /** The player an achievement request is about: byte 1 + id + name of another, or byte 0 (oneself). */
    private static World.Player whose(Game.Ctx c, Wire.In in) {
        int other = in.b();
        long id = in.l();
        String name = in.str();
        if (other == 1) {
            World.Player p = c.w.players.get(id);
            return p != null ? p : c.w.playerByName(name);
        }
        return c.player();
    }

    /**
     * 4480 (byte category 1..4, then whose) -> 0x8180 (AchievementScreen.parseAchieveList):
     * boolean own, short total, short reached, byte category, short count, per achievement long
     * id, name, long progress, long target.
     */
    private static void achievements(Game.Ctx c, Wire.In in) {
        int category = Math.max(1, Math.min(4, in.b()));
        World.Player self = c.player();
        World.Player p = whose(c, in);
        if (p == null) {
            p = self;
        }
        if (p == null) {
            return;
        }
        List<World.Achievement> list = new ArrayList<>();
        int reached = 0;
        for (World.Achievement a : c.w.achievements.values()) {
            reached += p.achievements.containsKey(a.id) ? 1 : 0;
            if (a.kind == category) {
                list.add(a);
            }
        }
        Wire.Out o = new Wire.Out().bool(p == self).s(c.w.achievements.size()).s(reached).b(category).s(list.size());
        for (World.Achievement a : list) {
            boolean done = p.achievements.containsKey(a.id);
            o.l(a.id).str(a.name).l(done ? 1L : 0L).l(1L);
        }
        c.answer(0x8180, o);
    }

    /**
     * 4484 (byte tab, long id, short column) -> 0x8184 (AchievementScreen.parseAchieveDetail):
     * byte 0, long id, byte category, byte state (0 open, 2 reached, 3 reward taken), long progress, long target,
     * title, subtitle, long, title name, reward text.
     */
    private static void achievement(Game.Ctx c, Wire.In in) {
        in.b();
        World.Achievement a = c.w.achievements.get((int) in.l());
        World.Player p = c.player();
        if (a == null || p == null) {
            c.answer(0x8184, new Wire.Out().b(1).l(-1L).b(1));
            return;
        }
        boolean done = p.achievements.containsKey(a.id);
        // the client's grades: 0 open, 2 reached with its reward to take, 3 reward taken
        int state = !done ? 0 : p.achievements.get(a.id) == 2 ? 3 : 2;
        World.ItemType item = c.w.items.get(a.rewardItem);
        c.answer(0x8184, new Wire.Out().b(0).l(a.id).b(a.kind).b(state).l(done ? 1L : 0L).l(1L)
                .str(a.name).str(a.description).l(0L).str(a.name)
                .str((item == null ? "道具" : item.name) + "×" + a.rewardCount));
    }

    /**
     * 4486 (whose) -> 0x8186 (AchievementScreen.parseNicknames): boolean own, short total, long
     * worn title id, worn title, short count, per title long id, byte state, name, label,
     * description, reward, boolean. The titles are the names of the achievements the player has.
     */
    private static void titles(Game.Ctx c, Wire.In in) {
        World.Player self = c.player();
        World.Player p = whose(c, in);
        if (p == null) {
            p = self;
        }
        if (p == null) {
            return;
        }
        long worn = -1L;
        for (World.Achievement a : c.w.achievements.values()) {
            if (a.name.equals(p.title)) {
                worn = a.id;
            }
        }
        // the list holds the titles the player has (the client shows its length over the total)
        List<World.Achievement> owned = new ArrayList<>();
        for (World.Achievement a : c.w.achievements.values()) {
            if (p.achievements.containsKey(a.id)) {
                owned.add(a);
            }
        }
        Wire.Out o = new Wire.Out().bool(p == self).s(c.w.achievements.size()).l(worn).str(p.title)
                .s(owned.size());
        for (World.Achievement a : owned) {
            o.l(a.id).b(2).str(a.name).str(a.name).str(a.description).str("").bool(true);
        }
        c.answer(0x8186, o);
    }

    /** 4488 (long title id, -1 to take it off) -> 0x8188 (parseCallCool): byte result, message. */
    private static void wear(Game.Ctx c, Wire.In in) {
        long id = in.l();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        if (id < 0L) {
            p.title = "";
            c.answer(0x8188, new Wire.Out().b(0).str(""));
            return;
        }
        World.Achievement a = c.w.achievements.get((int) id);
        if (a == null || !p.achievements.containsKey(a.id)) {
            c.answer(0x8188, new Wire.Out().b(-1).str("您还没有获得这个称号。"));
            return;
        }
        p.title = a.name;
        c.answer(0x8188, new Wire.Out().b(0).str(""));
    }

    // ------------------------------------------------------------------ friends

    /**
     * 6144 (byte kind 0 friends / 1 enemies, short page) -> 0x8800
     * (PlayerInfoDialog.onRelationList): byte kind, short page, short pages, byte count, per
     * player long id, name, byte sex, byte level, title.
     */
    private static void friends(Game.Ctx c, Wire.In in) {
        int kind = in.b();
        int pg = in.s();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        List<World.Player> list = new ArrayList<>();
        for (long id : kind == 0 ? p.friends : p.enemies) {
            if (c.w.players.containsKey(id)) {
                list.add(c.w.players.get(id));
            }
        }
        int[] r = page(list.size(), pg);
        Wire.Out o = new Wire.Out().b(kind).s(r[3]).s(r[2]).b(r[1] - r[0]);
        for (World.Player f : list.subList(r[0], r[1])) {
            o.l(f.id).str(f.name).b(0).b(f.level).str(f.title);
        }
        c.answer(0x8800, o);
    }
}
