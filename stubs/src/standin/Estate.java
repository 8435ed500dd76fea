/*
 * Stand-in for the game server (not the real server): the player's fiefs (BuildMenu):
 * buildings, items used on a fief, research, soldiers, wounded, prisoners, the fief garrison,
 * moving and giving up fiefs. What a request changes is applied at once (no build or recruit
 * times); the answers carry the changed fief in Fief.readBody's form.
 *
 *   4608 0x1200 build, upgrade or pull down a building -> 0x8200
 *   4610/4612/4614 copper, grain, build-queue boost    -> 0x8202/0x8204/0x8206
 *   4616 0x1208 item used on a building               -> 0x8208
 *   4619 0x120B item used on the research             -> 0x820B
 *   4621 0x120D pull down a building                   -> 0x820D
 *   4623 0x120F rename fief                            -> 0x820F
 *   4624 0x1210 cities a fief can move to              -> 0x8210
 *   4626 0x1212 move fief                              -> 0x8212
 *   4627 0x1213 give up fief                           -> 0x8213
 *   4651 0x122B disband soldiers                       -> 0x822B
 *   4652 0x122C fief garrison list                     -> 0x822C
 *   4655 0x122F expel a general from the fief          -> 0x822F
 *   4656 0x1230 cure wounded                           -> 0x8230
 *   4657 0x1231 cure cost                              -> 0x8231
 *   4658 0x1232 dismiss wounded                        -> 0x8232
 *   4659 0x1233 prisoner cost                          -> 0x8233
 *   4660/4662/4664/4667 persuade, rescue, release, abandon a general -> 0x8234/0x8236/0x8238/0x823B
 *   4669 0x123D recruit                                -> 0x823D
 *   4671 0x123F research                               -> 0x823F
 *   4672 0x1240 item used on recruiting                -> 0x8240
 *   4674 0x1242 cancel a recruit                       -> 0x8242
 *   4676 0x1244 cancel research                        -> 0x8244
 *   4678 0x1246 fief information                       -> 0x8246
 *   4680 0x1248 recruit evenly                         -> 0x8248
 */
package standin;

import java.util.List;

final class Estate {
    private Estate() {
    }

    static void register(Game g) {
        g.on(4608, Estate::build);
        g.on(4610, (c, in) -> boost(c, in, 0x8202));
        g.on(4612, (c, in) -> boost(c, in, 0x8204));
        g.on(4614, (c, in) -> boost(c, in, 0x8206));
        g.on(4616, Estate::buildingItem);
        g.on(4619, Estate::researchItem);
        g.on(4621, Estate::pullDown);
        g.on(4623, Estate::rename);
        g.on(4624, Estate::movableCities);
        g.on(4626, Estate::move);
        g.on(4627, Estate::giveUp);
        g.on(4651, Estate::disband);
        g.on(4652, Estate::garrisonList);
        g.on(4655, Estate::expel);
        g.on(4656, Estate::cure);
        g.on(4657, Estate::cureCost);
        g.on(4658, Estate::dismissWounded);
        g.on(4659, Estate::prisonerCost);
        g.on(4660, (c, in) -> prisoner(c, in, 0x8234));
        g.on(4662, (c, in) -> prisoner(c, in, 0x8236));
        g.on(4664, (c, in) -> prisoner(c, in, 0x8238));
        g.on(4667, (c, in) -> prisoner(c, in, 0x823B));
        g.on(4669, Estate::recruit);
        g.on(4671, Estate::research);
        g.on(4672, Estate::recruitItem);
        g.on(4674, Estate::cancelRecruit);
        g.on(4676, Estate::cancelResearch);
        g.on(4678, (c, in) -> {
            in.b();
            World.Fief f = fief(c, in.l());
            Wire.Out o = new Wire.Out();
            if (f == null) {
                o.b(1);
            } else {
                o.b(0).l(f.id);
                Blocks.fiefBody(o, c.w, f);
            }
            c.answer(0x8246, o);
        });
        g.on(4680, Estate::recruitEvenly);
    }

    /** The session player's fief with this id, or null. */
    static World.Fief fief(Game.Ctx c, long id) {
        World.Fief f = c.w.fiefs.get(id);
        World.Player p = c.player();
        return f != null && p != null && f.ownerId == p.id ? f : null;
    }

    private static World.Slot slotAt(World.Fief f, int position) {
        for (World.Slot s : f.slots) {
            if (s.position == position) {
                return s;
            }
        }
        return null;
    }

    /** The changed fief again, as the answer to its information request (0x8246). */
    static void pushFief(Game.Ctx c, World.Fief f) {
        Wire.Out o = new Wire.Out().b(0).l(f.id);
        Blocks.fiefBody(o, c.w, f);
        c.answer(0x8246, o);
    }

    /** Takes one of the item from the player's bag; false when he has none. */
    private static boolean useItem(Game.Ctx c, int itemId) {
        World.Player p = c.player();
        if (p == null || c.w.bagCount(p, itemId) <= 0) {
            return false;
        }
        c.w.addToBag(p, itemId, -1);
        return true;
    }

    /** 0x8200 (BuildMenu.handleBuild): byte result (0 done), byte action, long fief id, fief body. */
    private static void build(Game.Ctx c, Wire.In in) {
        int action = in.b();
        World.Fief f = fief(c, in.l());
        int position = in.s();
        int type = in.s();
        if (f == null) {
            c.answer(0x8200, new Wire.Out().b(1).b(action).l(-1L));
            return;
        }
        World.Slot s = slotAt(f, position);
        int result = 0;
        if (s == null) {
            result = 3;
        } else if (action == 0) {
            if (s.type < 0) {
                s.type = type;
                s.level = 1;
                s.state = 1;
            } else if (s.level >= c.w.setting("fief.levelCap", 20)) {
                result = 4;
            } else {
                s.level++;
            }
        } else if (action == 2) {
            // pulled down one level; at level 0 the plot is empty again
            if (s.type < 0) {
                result = 2;
            } else if (--s.level <= 0) {
                s.type = -1;
                s.level = 0;
                s.state = 0;
            }
        }
        Wire.Out o = new Wire.Out().b(result).b(action).l(f.id);
        Blocks.fiefBody(o, c.w, f);
        c.answer(0x8200, o);
    }

    /**
     * 0x8202/0x8204 (BuildMenu.onCopperBoost/onGrainBoost): byte rc (0 used), the bag, long fief
     * id, short boost value, fief body; 0x8206 (onBuildQueueBoost) has a byte instead of the short.
     */
    private static void boost(Game.Ctx c, Wire.In in, int type) {
        World.Fief f = fief(c, in.l());
        int item = in.s();
        if (f == null || !useItem(c, item)) {
            c.answer(type, new Wire.Out().b(1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0);
        Blocks.bag(o, c.w, c.player());
        o.l(f.id);
        if (type == 0x8206) {
            o.b(1);
        } else {
            o.s(25);
        }
        Blocks.fiefBody(o, c.w, f);
        c.answer(type, o);
    }

    /** 0x8208 (BuildMenu.onItemUse): byte rc, long fief id, fief body, the bag. */
    private static void buildingItem(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        int item = in.s();
        if (f == null || !useItem(c, item)) {
            c.answer(0x8208, new Wire.Out().b(1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0).l(f.id);
        Blocks.fiefBody(o, c.w, f);
        Blocks.bag(o, c.w, c.player());
        c.answer(0x8208, o);
    }

    /** 0x820B (BuildMenu.onItemUseAlt): byte rc, long fief id, fief body, byte 0, research, the bag. */
    private static void researchItem(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        int item = in.s();
        if (f == null || !useItem(c, item)) {
            c.answer(0x820B, new Wire.Out().b(1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0).l(f.id);
        Blocks.fiefBody(o, c.w, f);
        o.b(0);
        Blocks.techs(o, c.player());
        Blocks.bag(o, c.w, c.player());
        c.answer(0x820B, o);
    }

    /** 0x820D (BuildMenu.demolish): byte rc, long fief id, fief body, research. */
    private static void pullDown(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        long uid = in.l();
        World.Slot target = null;
        if (f != null) {
            for (World.Slot s : f.slots) {
                if (s.uid == uid && s.type >= 0) {
                    target = s;
                }
            }
        }
        if (target == null) {
            c.answer(0x820D, new Wire.Out().b(1));
            return;
        }
        target.type = -1;
        target.level = 0;
        target.state = 0;
        Wire.Out o = new Wire.Out().b(0).l(f.id);
        Blocks.fiefBody(o, c.w, f);
        Blocks.techs(o, c.player());
        c.answer(0x820D, o);
    }

    /** 0x820F (BuildMenu.onRenameFief): byte rc (1 bad name), long fief id, string name. */
    private static void rename(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        String name = in.str().trim();
        if (f == null || name.isEmpty() || name.length() > 10) {
            c.answer(0x820F, new Wire.Out().b(1));
            return;
        }
        f.name = name;
        c.answer(0x820F, new Wire.Out().b(0).l(f.id).str(name));
    }

    /**
     * 0x8210 (BuildMenu.loadFiefList): byte 1 (a list follows), short pages, short page, byte
     * count, per city long id, name, byte tax, string lord, int x, int y, int fiefs, int fief
     * limit, int talents then per talent byte type and int percent.
     */
    private static void movableCities(Game.Ctx c, Wire.In in) {
        in.l();
        int page = Math.max(1, in.s());
        long current = in.l();
        World.Player p = c.player();
        List<World.City> list = new java.util.ArrayList<>();
        if (p != null) {
            for (World.City city : c.w.citiesOf(p.countryId)) {
                if (city.id != current && c.w.fiefsIn(city.id).size() < city.fiefMax) {
                    list.add(city);
                }
            }
        }
        int perPage = 10;
        int pages = Math.max(1, (list.size() + perPage - 1) / perPage);
        page = Math.min(page, pages);
        int from = (page - 1) * perPage;
        int to = Math.min(list.size(), from + perPage);
        Wire.Out o = new Wire.Out().b(1).s(pages).s(page).b(to - from);
        for (World.City city : list.subList(from, to)) {
            World.Player lord = c.w.players.get(city.lordId);
            o.l(city.id).str(city.name).b(city.taxRate).str(lord == null ? "" : lord.name)
                    .i(city.x).i(city.y).i(c.w.fiefsIn(city.id).size()).i(city.fiefMax)
                    .i(1).b(city.talentType).i(city.talentPercent);
        }
        c.answer(0x8210, o);
    }

    /**
     * 0x8212 (BuildMenu.onFiefMove): byte rc, long fief id, long time, byte 0, the bag, boolean
     * true, the player's cities (CityData.load).
     */
    private static void move(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        int item = in.s();
        int byName = in.b();
        World.City city = byName == 0 ? c.w.cities.get(in.l()) : c.w.cityByName(in.str());
        World.Player p = c.player();
        int rc = 0;
        if (f == null) {
            rc = -2;
        } else if (city == null) {
            rc = -8;
        } else if (city.countryId != p.countryId) {
            rc = -9;
        } else if (city.id == f.cityId) {
            rc = -5;
        } else if (c.w.fiefsIn(city.id).size() >= city.fiefMax) {
            rc = -3;
        } else if (!useItem(c, item)) {
            rc = -1;
        }
        if (rc != 0) {
            c.answer(0x8212, new Wire.Out().b(rc));
            return;
        }
        f.cityId = city.id;
        Wire.Out o = new Wire.Out().b(0).l(f.id).l(c.serverTime).b(0);
        Blocks.bag(o, c.w, p);
        o.bool(true);
        Blocks.ownCities(o, c.w, p);
        c.answer(0x8212, o);
        pushFief(c, f);
    }

    /** 0x8213 (BuildMenu.onFiefAbandon): byte rc, all fiefs, byte 0, the player's cities. */
    private static void giveUp(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        World.Player p = c.player();
        List<World.Fief> own = p == null ? null : c.w.fiefsOf(p.id);
        if (f == null || own.get(0) == f) {
            // unknown, or the base fief
            c.answer(0x8213, new Wire.Out().b(-7));
            return;
        }
        c.w.fiefs.remove(f.id);
        for (World.General g : c.w.generals.values()) {
            if (g.fiefId == f.id) {
                g.fiefId = own.get(0).id;
            }
        }
        Wire.Out o = new Wire.Out().b(0);
        Blocks.fiefs(o, c.w, p);
        o.b(0);
        Blocks.ownCities(o, c.w, p);
        c.answer(0x8213, o);
    }

    /** 0x822B (BuildMenu.handleDisband): byte rc, long fief id, the idle soldiers. */
    private static void disband(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        int type = in.s();
        int count = in.i();
        if (f == null) {
            c.answer(0x822B, new Wire.Out().b(-1).l(-1L).b(0));
            return;
        }
        int have = f.troops.getOrDefault(type, 0);
        int rc = count <= 0 || count > have ? -1 : 0;
        if (rc == 0) {
            put(f.troops, type, have - count);
        }
        Wire.Out o = new Wire.Out().b(rc).l(f.id);
        Blocks.troopList(o, f.troops);
        c.answer(0x822B, o);
    }

    static void put(java.util.Map<Integer, Integer> troops, int type, int count) {
        if (count > 0) {
            troops.put(type, count);
        } else {
            troops.remove(type);
        }
    }

    /**
     * BuildMenu.readGarrisonData (drawn by BuildMenu.drawGarrison): short count, short capacity,
     * int soldiers of them all, byte pages, byte page, byte n, per general long id, int icon,
     * string name, byte level, byte troop type, int soldiers, long owner id (showExpelMenu),
     * string owner.
     */
    static void garrisonData(Wire.Out o, World w, List<World.General> list, int capacity) {
        int soldiers = 0;
        for (World.General g : list) {
            soldiers += g.soldiers;
        }
        o.s(list.size()).s(capacity).i(soldiers).b(1).b(1).b(list.size());
        for (World.General g : list) {
            World.Player owner = w.players.get(g.ownerId);
            o.l(g.id).i(g.icon).str(g.name).b(g.level).b(g.troopType).i(g.soldiers).l(g.ownerId)
                    .str(owner == null ? "" : owner.name);
        }
    }

    /** Generals of other players stationed in the fief. */
    private static List<World.General> guests(World w, World.Fief f) {
        List<World.General> list = new java.util.ArrayList<>();
        for (World.General g : w.generals.values()) {
            if (g.fiefId == f.id && g.ownerId != f.ownerId && g.captorId < 0L) {
                list.add(g);
            }
        }
        return list;
    }

    /** 0x822C (BuildMenu.handleGarrisonList): long fief id, byte 0, the garrison data. */
    private static void garrisonList(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        if (f == null) {
            Wire.Out o = new Wire.Out().l(-1L).b(1);
            Blocks.fiefs(o, c.w, c.player());
            c.answer(0x822C, o);
            return;
        }
        Wire.Out o = new Wire.Out().l(f.id).b(0);
        garrisonData(o, c.w, guests(c.w, f), c.w.setting("fief.garrisonMax", 5));
        c.answer(0x822C, o);
    }

    /**
     * 0x822F (BuildMenu.handleGarrisonAction): byte rc, long fief id, byte 0, byte 0, the
     * garrison data, byte n and per general long id, byte state.
     */
    private static void expel(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        World.General g = c.w.generals.get(in.l());
        if (f == null || g == null || g.fiefId != f.id || g.ownerId == f.ownerId) {
            c.answer(0x822F, new Wire.Out().b(1).l(-1L).b(0));
            return;
        }
        List<World.Fief> home = c.w.fiefsOf(g.ownerId);
        g.fiefId = home.isEmpty() ? -1L : home.get(0).id;
        g.state = 0;
        Wire.Out o = new Wire.Out().b(0).l(f.id).b(0).b(0);
        garrisonData(o, c.w, guests(c.w, f), c.w.setting("fief.garrisonMax", 5));
        o.b(0);
        c.answer(0x822F, o);
    }

    /** Soldier lists (BuildMenu.readSoldierLists): long fief id, idle soldiers, wounded. */
    private static void soldierLists(Wire.Out o, World.Fief f) {
        o.l(f.id);
        Blocks.troopList(o, f.troops);
        Blocks.troopList(o, f.wounded);
    }

    /** 0x8230 (BuildMenu.handleCure): byte rc, long, long, byte 0, the soldier lists. */
    private static void cure(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        in.b();
        int type = in.s();
        int count = in.i();
        if (f == null) {
            c.answer(0x8230, new Wire.Out().b(-2).l(0L).l(0L).b(1));
            return;
        }
        for (Integer t : new java.util.ArrayList<>(f.wounded.keySet())) {
            if (type < 0 || t == type) {
                int wounded = f.wounded.get(t);
                int healed = type < 0 || count < 0 ? wounded : Math.min(count, wounded);
                put(f.wounded, t, wounded - healed);
                put(f.troops, t, f.troops.getOrDefault(t, 0) + healed);
            }
        }
        Wire.Out o = new Wire.Out().b(0).l(f.id).l(0L).b(0);
        soldierLists(o, f);
        c.answer(0x8230, o);
    }

    /** 0x8231 (BuildMenu.prepareCure): long fief id, short type, long gold cost, long copper cost. */
    private static void cureCost(Game.Ctx c, Wire.In in) {
        long id = in.l();
        int type = in.s();
        c.answer(0x8231, new Wire.Out().l(id).s(type).l(0L).l(0L));
    }

    /** 0x8232 (BuildMenu.handleSoldierList): byte rc, the soldier lists. */
    private static void dismissWounded(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        int all = in.b();
        int type = in.s();
        if (f == null) {
            c.answer(0x8232, new Wire.Out().b(1));
            return;
        }
        if (all == 1) {
            f.wounded.clear();
        } else {
            f.wounded.remove(type);
        }
        Wire.Out o = new Wire.Out().b(0);
        soldierLists(o, f);
        c.answer(0x8232, o);
    }

    /** 0x8233 (BuildMenu.handlePrisonerRansom): byte action, byte 0 (1 gone), long copper, long gold. */
    private static void prisonerCost(Game.Ctx c, Wire.In in) {
        int action = in.b();
        World.General g = c.w.generals.get(in.l());
        if (g == null) {
            c.answer(0x8233, new Wire.Out().b(action).b(1));
            return;
        }
        c.answer(0x8233, new Wire.Out().b(action).b(0).l(1000L * g.level).l(g.level));
    }

    /**
     * Prisoners: 4660 persuade a captive to join (0x8234: byte rc, string, own generals on
     * success, captives), 4662 rescue an own captured general (0x8236: byte rc, boolean true, own
     * generals), 4664 release a captive (0x8238: byte rc, captives), 4667 let an own captured
     * general go (0x823B: byte rc, own generals).
     */
    private static void prisoner(Game.Ctx c, Wire.In in, int type) {
        World.General g = c.w.generals.get(in.l());
        in.l();
        in.b();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        int rc = 0;
        String text = "";
        if (type == 0x8234 || type == 0x8238) {
            if (g == null || g.captorId != p.id) {
                rc = 1;
            } else if (type == 0x8234) {
                g.ownerId = p.id;
                g.captorId = -1L;
                g.state = 0;
                List<World.Fief> own = c.w.fiefsOf(p.id);
                g.fiefId = own.isEmpty() ? -1L : own.get(0).id;
                text = g.name + "归顺了您。";
            } else {
                g.captorId = -1L;
                g.state = 0;
            }
        } else {
            if (g == null || g.ownerId != p.id || g.captorId < 0L) {
                rc = 1;
            } else if (type == 0x8236) {
                g.captorId = -1L;
                g.state = 0;
            } else {
                c.w.generals.remove(g.id);
            }
        }
        Wire.Out o = new Wire.Out().b(rc);
        if (type == 0x8234) {
            o.str(rc == 0 ? text : "劝降失败");
            if (rc == 0) {
                Blocks.generals(o, c.w, c.w.generalsOf(p.id), 0);
            }
            Blocks.generals(o, c.w, c.w.captivesOf(p.id), 1);
        } else if (type == 0x8236) {
            o.bool(true);
            Blocks.generals(o, c.w, c.w.generalsOf(p.id), 0);
        } else if (rc == 0) {
            Blocks.generals(o, c.w, type == 0x8238 ? c.w.captivesOf(p.id) : c.w.generalsOf(p.id), type == 0x8238 ? 1 : 0);
        }
        c.answer(type, o);
    }

    /**
     * 0x823D (BuildMenu.handleRecruit): byte rc, long fief id, int entries (none: the soldiers
     * are there at once), long copper, long grain. The fief follows as 0x8246.
     */
    private static void recruit(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        in.b();
        int type = in.s();
        int count = in.i();
        World.Player p = c.player();
        if (f == null || count <= 0) {
            c.answer(0x823D, new Wire.Out().b(5).l(-1L).i(0).l(p == null ? 0L : p.copper).l(p == null ? 0L : p.grain));
            return;
        }
        put(f.troops, type, f.troops.getOrDefault(type, 0) + count);
        c.answer(0x823D, new Wire.Out().b(0).l(f.id).i(0).l(p.copper).l(p.grain));
        pushFief(c, f);
    }

    /** 0x8248 (BuildMenu.handleRecruitStatus): int code, string message. */
    private static void recruitEvenly(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        int type = in.i();
        int amount = in.i();
        int batches = Math.max(1, in.i());
        if (f == null || amount <= 0) {
            c.answer(0x8248, new Wire.Out().i(1).str("招募失败"));
            return;
        }
        put(f.troops, type, f.troops.getOrDefault(type, 0) + amount * batches);
        c.answer(0x8248, new Wire.Out().i(0).str("招募完成，共招募" + amount * batches + "名士兵。"));
        pushFief(c, f);
    }

    /**
     * 0x8242 (BuildMenu.handleRecruitCancel): nothing is waiting to be cancelled here: byte 1 and
     * the entry as removed (long fief id, entry body with state -1).
     */
    private static void cancelRecruit(Game.Ctx c, Wire.In in) {
        long fiefId = in.l();
        long buildingId = in.l();
        long entryId = in.l();
        c.answer(0x8242, new Wire.Out().b(1).l(fiefId).l(buildingId).l(entryId).s(0).i(0).i(0).b(-1).i(0));
    }

    /**
     * 0x8240 (BuildMenu.onSpeedUp): byte rc, long fief id, fief body, the bag, byte 0 build
     * entries.
     */
    private static void recruitItem(Game.Ctx c, Wire.In in) {
        World.Fief f = fief(c, in.l());
        int item = in.s();
        if (f == null || !useItem(c, item)) {
            c.answer(0x8240, new Wire.Out().b(1));
            return;
        }
        Wire.Out o = new Wire.Out().b(0).l(f.id);
        Blocks.fiefBody(o, c.w, f);
        Blocks.bag(o, c.w, c.player());
        o.b(0);
        c.answer(0x8240, o);
    }

    /** 0x823F (BuildMenu.handleTechResearch): byte rc, string message, research (done at once). */
    private static void research(Game.Ctx c, Wire.In in) {
        in.l();
        in.b();
        int tech = in.s();
        int level = in.b();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        p.techs.put(tech, Math.max(level, p.techs.getOrDefault(tech, 0)));
        Wire.Out o = new Wire.Out().b(0).str("");
        Blocks.techs(o, p);
        c.answer(0x823F, o);
    }

    /** 0x8244 (BuildMenu.handleTechCancel): no research waits: byte -1 and the research. */
    private static void cancelResearch(Game.Ctx c, Wire.In in) {
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        Wire.Out o = new Wire.Out().b(-1);
        Blocks.techs(o, p);
        c.answer(0x8244, o);
    }
}
