/*
 * Stand-in for the game server (not the real server): game login, character creation, the
 * country choice, the bag, the ping and the help texts.
 *
 *   4097 0x1001 passport login (account, passport key)  -> 0x8001 session, 0x8000 login state
 *   4096 0x1000 login with password (account, password) -> 0x8001, 0x8000
 *   4102 0x1006 create character (name, group, avatar)  -> 0x8006
 *   4106 0x100A country or corps information            -> 0x800A
 *   4107 0x100B join or change country (long id)         -> 0x800B
 *   4100 0x1004 enter the world (long -1)                -> 0x8004 (player record)
 *   4118 0x1016 choose character                         -> 0x8016
 *   4120 0x1018 help text of an item number              -> 0x8018
 *   4356 0x1104 the bag                                  -> 0x8104
 *   4368 0x1110 ping                                     -> 0x8110
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Login {
    private Login() {
    }

    static boolean isLogin(int code) {
        return code == 4096 || code == 4097;
    }

    static void register(Game g) {
        g.on(4097, (c, in) -> login(c, in.str(), in.str(), true));
        g.on(4096, (c, in) -> login(c, in.str(), in.str(), false));
        g.on(4102, Login::create);
        g.on(4106, Login::countryInfo);
        g.on(4107, Login::joinCountry);
        g.on(4100, (c, in) -> enter(c));
        g.on(4118, (c, in) -> {
            World.Player p = c.player();
            c.answer(0x8016, new Wire.Out().b(p != null && in.l() == p.id ? 0 : 1).str(p == null ? "角色不存在" : ""));
        });
        g.on(4120, Login::helpText);
        g.on(4356, (c, in) -> {
            World.Player p = c.player();
            if (p != null) {
                Wire.Out o = new Wire.Out();
                Blocks.bag(o, c.w, p);
                c.answer(0x8104, o);
                // the map opens with that answer: the sync brings the fiefs, cities, mail, chat;
                // the item types (ItemInfo), generals and captives come as their pushes
                sync(c);
                Wire.Out gens = new Wire.Out();
                Blocks.generals(gens, c.w, c.w.generalsOf(p.id), 0);
                c.answer(0x8276, gens);
                Wire.Out items = new Wire.Out().s(c.w.items.size());
                for (World.ItemType t : c.w.items.values()) {
                    items.s(t.id).str(t.name).str(t.description).b(t.kind).b(1).s(t.icon).s(0).b(0);
                }
                c.answer(0x8146, items);
                Wire.Out captives = new Wire.Out();
                Blocks.generals(captives, c.w, c.w.captivesOf(p.id), 1);
                c.answer(0x8278, captives);
            }
        });
        g.on(4368, (c, in) -> sync(c));
    }

    /**
     * 0x8110, the sync answer to the ping (HostPoller reads it past the login): byte 1, then
     * SaveRecord.loadDelta (byte 0, int 0, byte fields: level, gold, silver, stamina, exp,
     * copper, title and unread mails; boolean false), the player's cities (CityData.load), the
     * chat lines and mails not sent yet this session (ChatPanel.storeMessages,
     * MailScreen.readMessageList), the server texts (NetSender.readSync), the fiefs
     * (Fief.readFiefs), the research (TechTable.readTechQueue), a notice bar text, boolean true
     * and the armies, warnings and garrisons (ArmyData.readSyncFull), boolean false (cities not
     * stale), long server time, boolean, boolean, byte, string.
     */
    static void sync(Game.Ctx c) {
        World.Player p = c.player();
        if (p == null || p.countryId < 0L) {
            c.answer(0x8110, new Wire.Out().b(0));
            return;
        }
        List<World.Mail> fresh = new ArrayList<>();
        int unread = 0;
        for (World.Mail m : Social.inbox(c.w, p)) {
            if (!m.read) {
                unread++;
            }
            if (c.session.mailsSent.add(m.id)) {
                fresh.add(m);
            }
        }
        Wire.Out o = new Wire.Out().b(1);
        o.b(0).i(0).b(8)
                .b(0).i(p.level).b(2).l(p.gold).b(3).l(p.silver).b(4).i(p.stamina)
                .b(5).l(p.exp).b(6).l(p.copper).b(44).str(p.title).i(unread).b(8).s(p.honor)
                .bool(false);
        Blocks.ownCities(o, c.w, p);
        Social.chatLines(o, c, p);
        Social.mailList(o, fresh);
        o.b(c.session.texts.size());
        for (String text : c.session.texts) {
            o.str(text);
        }
        c.session.texts.clear();
        Blocks.fiefs(o, c.w, p);
        Blocks.techs(o, p);
        o.str("");
        o.bool(true);
        Army.situation(o, c.w, p);
        o.bool(false).l(c.serverTime).bool(false).bool(false).b(0).str("");
        c.answer(0x8110, o);
    }

    /**
     * 0x8000 (LoginScreen.handleAccountLogin): byte status, long session; status 1 (no character
     * yet) and 2 (no country yet) carry the two country lists. Status 0 makes the client enter
     * the world; 3 unknown account, 4 wrong password.
     */
    private static void login(Game.Ctx c, String account, String secret, boolean passportKey) {
        World.Account a = c.w.accounts.get(account);
        if (a == null) {
            c.answer(0x8000, new Wire.Out().b(3).l(0L));
            return;
        }
        if (passportKey ? !secret.equals(a.passportKey) : !secret.equals(a.password)) {
            c.answer(0x8000, new Wire.Out().b(4).l(0L));
            return;
        }
        c.game.open(c.session, a.name);
        c.session.playerId = a.playerId;
        c.answer(0x8001, new Wire.Out().b(0).l(c.session.id));
        World.Player p = c.player();
        Wire.Out o = new Wire.Out();
        if (p == null) {
            o.b(1).l(c.session.id);
            Blocks.countryLists(o, c.w);
        } else if (p.countryId < 0L) {
            o.b(2).l(c.session.id);
            Blocks.countryLists(o, c.w);
        } else {
            o.b(0).l(c.session.id);
        }
        c.answer(0x8000, o);
    }

    /** 0x8006 (LoginScreen.handleCreatePlayerResult): byte code (0 created, 1 bad name, 2 name taken), string. */
    private static void create(Game.Ctx c, Wire.In in) {
        String name = in.str().trim();
        in.b();
        int avatar = in.b();
        World.Account a = c.w.accounts.get(c.session.account);
        int code;
        if (a == null || a.playerId >= 0L) {
            code = 3;
        } else if (name.length() < 2 || name.length() > 12) {
            code = 1;
        } else if (c.w.playerByName(name) != null) {
            code = 2;
        } else {
            short[] icons = {128, 129, 130, 131, 132, 717, 718, 719};
            World.Player p = c.w.newPlayer(a, name, icons[Math.max(0, Math.min(icons.length - 1, avatar))]);
            c.session.playerId = p.id;
            code = 0;
        }
        c.answer(0x8006, new Wire.Out().b(code).str(""));
    }

    /**
     * 0x800A (HostPoller, then NationPanel): byte kind (as asked), byte status (0 found), then
     * for a country (kind 0 or 1) the country record; for a corps (kind 2) boolean own corps and
     * either SaveRecord.loadCorps's form or the short corps form.
     */
    private static void countryInfo(Game.Ctx c, Wire.In in) {
        long id = in.l();
        String name = in.str();
        int kind = in.b();
        Wire.Out o = new Wire.Out().b(kind);
        if (kind == 2) {
            World.Corps corps = c.w.corps.get(id);
            if (corps == null) {
                for (World.Corps k : c.w.corps.values()) {
                    if (k.name.equals(name)) {
                        corps = k;
                    }
                }
            }
            if (corps == null) {
                c.answer(0x800A, o.b(1));
                return;
            }
            World.Player p = c.player();
            World.Player leader = c.w.players.get(corps.leaderId);
            boolean own = p != null && p.corpsId == corps.id;
            o.b(0).bool(own).str(leader == null ? "" : leader.name).s(corps.members.size()).s(corps.memberMax);
            if (own) {
                o.i(Social.corpsRank(c.w, corps)).i(Social.corpsRank(c.w, corps)).str(corps.notice).str(corps.declaration);
            } else {
                o.i(corps.merit).i(Social.corpsRank(c.w, corps)).i(Social.corpsRank(c.w, corps)).str(corps.declaration);
            }
            c.answer(0x800A, o);
            return;
        }
        World.Country country = c.w.countries.get(id);
        if (country == null) {
            for (World.Country k : c.w.countries.values()) {
                if (k.name.equals(name)) {
                    country = k;
                }
            }
        }
        if (country == null) {
            c.answer(0x800A, o.b(1));
            return;
        }
        o.b(0);
        Blocks.country(o, c.w, country);
        c.answer(0x800A, o);
    }

    /**
     * 0x800B (LoginScreen.handleCountryResult / NationPanel.readChangeResult): byte code (0
     * joined), string message. A player without a fief gets his base fief in the new country.
     */
    private static void joinCountry(Game.Ctx c, Wire.In in) {
        long id = in.l();
        World.Player p = c.player();
        World.Country country = c.w.countries.get(id);
        if (p == null || country == null) {
            c.answer(0x800B, new Wire.Out().b(1).str("您选择的国家不存在！"));
            return;
        }
        if (p.countryId == id) {
            c.answer(0x800B, new Wire.Out().b(1).str("您已经是该国的成员！"));
            return;
        }
        p.countryId = id;
        p.identity = 4;
        c.w.settle(p);
        c.answer(0x800B, new Wire.Out().b(0).str(""));
    }

    /**
     * 0x8004 (LoginScreen.handleGameLogin): byte status 0, byte 0, long server time, the player
     * record (SaveRecord.readPlayer).
     */
    private static void enter(Game.Ctx c) {
        World.Player p = c.player();
        if (p == null || p.countryId < 0L) {
            c.answer(0x8004, new Wire.Out().b(1).b(0));
            return;
        }
        c.w.settle(p);
        Wire.Out o = new Wire.Out().b(0).b(0).l(c.serverTime);
        Blocks.player(o, c.w, p);
        p.lastLogin = c.serverTime;
        c.answer(0x8004, o);
    }

    /** 0x8018 (DialogPanel.onUseItemResponse): byte 0 and the help text of the item number. */
    private static void helpText(Game.Ctx c, Wire.In in) {
        int item = in.b();
        String text = c.w.setting("help." + item, null);
        if (text == null) {
            c.answer(0x8018, new Wire.Out().b(1));
        } else {
            c.answer(0x8018, new Wire.Out().b(0).str(text.replace("\\n", "\n")));
        }
    }
}
