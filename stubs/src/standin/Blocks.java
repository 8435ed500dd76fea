/*
 * Stand-in for the game server (not the real server): records that several answers share,
 * written in the order the client's store readers read them (SaveRecord.readPlayer,
 * CityData.readCity/load, Fief.readFiefs, ItemTable2.read, ItemTable.loadItems,
 * TechTable.readTechQueue, NationPanel's country record).
 */
package standin;

import java.util.List;
import java.util.Map;

final class Blocks {
    private Blocks() {
    }

    /**
     * SaveRecord.readPlayer: loadBase, then the player's id, icon, identity and economy, then
     * the feature flags (SaveRecord.loadFlags: byte count, booleans; 9 a country member, 10 a
     * master or apprentice, 11 sworn brothers).
     */
    static void player(Wire.Out o, World w, World.Player p) {
        playerBase(o, w, p);
        o.l(p.id).s(p.icon).b(p.identity).l(p.grain).l(p.population).l(p.populationCap)
                .l(0L).l(0L).s(0).s(0).b(w.setting("fief.max", 5)).b(w.setting("fief.generals", 5)).i(0);
        o.b(12);
        for (int i = 0; i < 12; i++) {
            o.bool(i == 9 && p.countryId >= 0L);
        }
    }

    /** SaveRecord.loadBase: country id, name, level, corps, gold, silver, ... server. */
    static void playerBase(Wire.Out o, World w, World.Player p) {
        World.Corps corps = w.corps.get(p.corpsId);
        o.l(p.countryId).str(p.name).i(p.level).str(corps == null ? "" : corps.name)
                .i(corps == null ? 0 : (corps.leaderId == p.id ? 1 : 3))
                .l(p.gold).l(p.silver).i(p.stamina).l(p.exp).l(p.copper)
                .s(0).s(p.honor).s(p.prestige).s(0)
                .str(Integer.toString(p.icon)).str(p.signature).l(p.lastLogin)
                .str("本地服务器").l(1L).str("s1");
    }

    /** NationPanel.readCountry: one country record. */
    static void country(Wire.Out o, World w, World.Country c) {
        o.l(c.id).str(c.name).str(c.flag).str(c.king).str(c.scale).b(c.efficiency)
                .i(rankOf(w, c)).b(c.techLevel).s(w.citiesOf(c.id).size()).i(w.membersOf(c.id).size())
                .i(c.merit).str(c.description);
    }

    /** A country's place by member count (1 the largest). */
    static int rankOf(World w, World.Country c) {
        int rank = 1;
        int mine = w.membersOf(c.id).size();
        for (World.Country other : w.countries.values()) {
            if (w.membersOf(other.id).size() > mine) {
                rank++;
            }
        }
        return rank;
    }

    /**
     * LoginScreen.readCountryData: two country lists (0 recommended: the one with the fewest
     * members; 1 all), each byte count then per country long id, name, flag key, king, byte
     * flag, int member count.
     */
    static void countryLists(Wire.Out o, World w) {
        World.Country fewest = null;
        for (World.Country c : w.countries.values()) {
            if (fewest == null || w.membersOf(c.id).size() < w.membersOf(fewest.id).size()) {
                fewest = c;
            }
        }
        o.b(fewest == null ? 0 : 1);
        if (fewest != null) {
            countryRow(o, w, fewest);
        }
        o.b(w.countries.size());
        for (World.Country c : w.countries.values()) {
            countryRow(o, w, c);
        }
    }

    private static void countryRow(Wire.Out o, World w, World.Country c) {
        o.l(c.id).str(c.name).str(c.flag).str(c.king).b(0).i(w.membersOf(c.id).size());
    }

    /** CityData.readCity: one full city record. */
    static void city(Wire.Out o, World w, World.City c) {
        World.Player lord = w.players.get(c.lordId);
        World.Country country = w.countries.get(c.countryId);
        o.l(c.id).b(c.kind).str(c.name).s(c.x).s(c.y).b(c.taxRate).b(c.talentType).b(c.talentPercent)
                .i(c.road).i(c.roadMax).i(c.wall).i(c.wallMax)
                .i(w.fiefsIn(c.id).size()).i(c.fiefMax)
                .s(w.garrisonOf(c.id).size()).s(c.garrisonMax)
                .str(lord == null ? "" : lord.name).b(lord == null ? 0 : lord.level)
                .str(country == null ? "" : country.name).str(country == null ? "" : Integer.toString(rankOf(w, country)))
                .str(c.notice).b(c.residePermission).b(c.talentLevel)
                .i(1000 * c.talentLevel).i(1000 * c.talentLevel).i(0).i(0)
                .i(c.repairState).i(0);
    }

    /** CityData.load: the player's cities, each byte role (1 lord) and the city record. */
    static void ownCities(Wire.Out o, World w, World.Player p) {
        List<World.City> list = w.citiesOfPlayer(p.id);
        o.b(list.size());
        for (World.City c : list) {
            o.b(c.lordId == p.id ? 1 : 0);
            city(o, w, c);
        }
    }

    /** Fief.readFiefs: byte building slots, byte count, per fief long id and the fief body. */
    static void fiefs(Wire.Out o, World w, World.Player p) {
        List<World.Fief> list = w.fiefsOf(p.id);
        o.b(w.setting("fief.slots", 12)).b(list.size());
        for (World.Fief f : list) {
            o.l(f.id);
            fiefBody(o, w, f);
        }
    }

    /** Fief.readBody: the fief body (its id written before). */
    static void fiefBody(Wire.Out o, World w, World.Fief f) {
        o.str(f.name).l(f.cityId).b(f.type).b(f.level).b(w.setting("fief.levelCap", 20))
                .b(w.setting("fief.buildQueue", 2)).b(w.setting("fief.recruitQueue", 2))
                .i(garrisonOf(w, f)).i(w.setting("fief.garrisonMax", 5));
        o.b(f.slots.size());
        for (World.Slot s : f.slots) {
            o.b(s.position).b(s.type).b(s.level).b(s.type < 0 ? 0 : s.state).i(0).l(s.uid);
        }
        troopList(o, f.troops);
        troopList(o, f.wounded);
        o.i(0).b(0);   // build queue boost: seconds left, queues added
        o.b(0).b(0);   // grain boosts, copper boosts
        o.s(f.recruits.size());
        for (World.Recruit r : f.recruits) {
            recruitEntry(o, r);
        }
    }

    /** Generals of the fief's owner stationed in the fief. */
    private static int garrisonOf(World w, World.Fief f) {
        int n = 0;
        for (World.General g : w.generals.values()) {
            if (g.fiefId == f.id && g.state == 0 && g.captorId < 0L) {
                n++;
            }
        }
        return n;
    }

    /** byte count, then per entry byte troop type and int count. */
    static void troopList(Wire.Out o, Map<Integer, Integer> troops) {
        o.b(troops.size());
        for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
            o.b(e.getKey()).i(e.getValue());
        }
    }

    /** Fief.readEntry: a recruit entry body (done at once here: nothing pending, 0 ms left). */
    static void recruitEntry(Wire.Out o, World.Recruit r) {
        o.l(r.buildingId).l(r.id).s(r.troopType).i(0).i(r.count).b(0).i(0);
    }

    /**
     * ItemTable2.read: the bag: two empty byte fields, short count, per item short id and short
     * count, the equipment (InventoryData.read: none), short capacity, two short reserves.
     */
    static void bag(Wire.Out o, World w, World.Player p) {
        o.s(0).s(0);
        o.s(p.bag.size());
        for (Map.Entry<Integer, Integer> e : p.bag.entrySet()) {
            o.s(e.getKey()).s(Math.min(Short.MAX_VALUE, e.getValue()));
        }
        o.s(p.equips.size());  // equipment pieces (InventoryData.read), then points
        for (long[] e : p.equips) {
            o.l(e[0]).s((int) e[1]).s((int) e[3]).b((int) e[4]).l(e[5]);
        }
        o.s(0);
        o.s(bagCapacity(w, p)).s(0).s(0);
    }

    static int bagCapacity(World w, World.Player p) {
        return p.bagCapacity > 0 ? p.bagCapacity : w.setting("bag.capacity", 60);
    }

    /**
     * ItemTable.loadItems: byte count (at most 21), per general long id and the record; table 0
     * the player's generals, table 1 his captives.
     */
    static void generals(Wire.Out o, World w, List<World.General> list, int table) {
        int n = Math.min(21, list.size());
        o.b(n);
        for (int i = 0; i < n; i++) {
            o.l(list.get(i).id);
            general(o, w, list.get(i), table);
        }
    }

    /** ItemTable.readItem: one general's record (its id written before). */
    static void general(Wire.Out o, World w, World.General g, int table) {
        // the client's states (Texts.statusLabels): 0 idle, 1 on campaign, 2 defending
        int state = g.state == 1 ? 2 : g.state == 2 ? 1 : g.state;
        o.str(g.name).b(g.troopType).b(0).s(g.icon).s(g.icon).b(0).i(10).i(0)
                .s(g.level).s(w.setting("general.maxLevel", 100)).s(0).s(g.attack).s(g.defense)
                .s(100).s(100).s(g.speed).s(1).i(0).b(100).b(0).s(g.hp).s(100).b(0).s(g.exp).s(0)
                .l(g.fiefId).l(0L).i(0).i(0).s(g.soldiers > 0 ? g.troopType : -1).s(g.soldiers)
                .i(0).b(state).s(1).s(g.soldierMax);
        if (table == 1) {
            World.Player owner = w.players.get(g.ownerId);
            o.l(g.ownerId).str(owner == null ? "" : owner.name).str("").l(0L).str("").str("").l(0L);
        } else {
            o.i(g.attack + g.defense + g.speed).i(0).s(0);
        }
    }

    /** TechTable.readTechQueue: byte research max, the tech levels, the research queue (empty). */
    static void techs(Wire.Out o, World.Player p) {
        o.b(1).b(p.techs.size());
        for (Map.Entry<Integer, Integer> e : p.techs.entrySet()) {
            o.b(e.getKey()).b(e.getValue());
        }
        o.b(0);
    }
}
