/*
 * Stand-in for the game server (not the real server): chat, mail, player information and
 * relations. Chat lines and mails for a player reach him with his next sync answer (0x8110).
 *
 *   4370 0x1112 chat line                 -> 0x8112
 *   4371 0x1113 chat receive style        -> 0x8113
 *   4372 0x1114 a mail's content          -> 0x8114
 *   4374 0x1116 delete or mark read       -> 0x8116
 *   4376 0x1118 send a mail               -> 0x8118 (the receiver gets it with his next sync)
 *   4378 0x111A the outbox                -> 0x811A
 *   4381 0x111D a battle report's course  -> 0x811D
 *   4383 0x111F a battle report's result  -> 0x811F
 *   6154 0x180A people to write to        -> 0x880A
 *   4384 0x1120 a player's information    -> 0x8120
 *   4386 0x1122 friend or enemy           -> 0x8122
 */
package standin;

import java.util.ArrayList;
import java.util.List;

final class Social {
    private Social() {
    }

    static void register(Game g) {
        g.on(4370, Social::chat);
        g.on(4371, (c, in) -> {
            World.Player p = c.player();
            if (p != null) {
                p.chatStyle = in.b();
            }
            c.answer(0x8113, new Wire.Out());
        });
        g.on(4372, Social::content);
        g.on(4374, Social::delete);
        g.on(4376, Social::send);
        g.on(4378, (c, in) -> {
            World.Player p = c.player();
            if (p != null) {
                Wire.Out o = new Wire.Out();
                mailList(o, outbox(c.w, p));
                c.answer(0x811A, o);
            }
        });
        g.on(4381, (c, in) -> course(c, in, 0x811D));
        g.on(4383, (c, in) -> {
            World.Mail m = mail(c, in.l());
            if (m == null) {
                c.answer(0x811F, new Wire.Out().b(1));
            } else {
                c.answer(0x811F, new Wire.Out().b(0).l(m.id).str(m.text));
            }
        });
        g.on(6154, Social::mailers);
        g.on(4384, Social::roleInfo);
        g.on(4386, Social::relation);
    }

    static int corpsRank(World w, World.Corps corps) {
        int rank = 1;
        for (World.Corps other : w.corps.values()) {
            if (other.members.size() > corps.members.size()) {
                rank++;
            }
        }
        return rank;
    }

    // ------------------------------------------------------------------ chat

    /** Whether the player hears the line (his channels, not his own lines). */
    static boolean hears(World w, World.Player p, World.Chat line) {
        if (line.fromId == p.id) {
            return false;
        }
        switch (line.channel) {
            case 16:
                return line.countryId == p.countryId;
            case 256:
                return line.corpsId >= 0L && line.corpsId == p.corpsId;
            case 8:
                return line.toId == p.id;
            case 4:
                for (World.City city : w.citiesOfPlayer(p.id)) {
                    if (city.id == line.cityId) {
                        return true;
                    }
                }
                return false;
            default:
                return true;
        }
    }

    /**
     * ChatPanel.storeMessages: byte count, per line short channel, string text, byte flag (0 a
     * line of the player's own, which the client labels with his name or "您对…说", 1 another's,
     * labelled with the sender), long time, string sender, and for a city line long city id. The
     * lines the session has not had yet (never the player's own: the client shows those itself).
     */
    static void chatLines(Wire.Out o, Game.Ctx c, World.Player p) {
        List<World.Chat> lines = new ArrayList<>();
        for (World.Chat line : c.w.chats) {
            if (line.id > c.session.lastChat && hears(c.w, p, line)) {
                lines.add(line);
            }
        }
        if (!c.w.chats.isEmpty()) {
            c.session.lastChat = c.w.chats.get(c.w.chats.size() - 1).id;
        }
        if (lines.size() > 40) {
            lines = lines.subList(lines.size() - 40, lines.size());
        }
        o.b(lines.size());
        for (World.Chat line : lines) {
            o.s(line.channel).str(line.text).b(line.fromId == p.id ? 0 : 1).l(line.time).str(line.from);
            if (line.channel == 4) {
                o.l(line.cityId);
            }
        }
    }

    /** The item a world channel line uses up (ChatPanel checks the bag for item 9). */
    private static final int HORN = 9;

    /**
     * 4370 (short channel, byte 1 + name or byte 0 + id, string text) -> 0x8112
     * (ChatPanel.onPacket): byte 0, byte 0, the new lines, boolean: a world line used up a horn,
     * then the bag.
     */
    private static void chat(Game.Ctx c, Wire.In in) {
        World.Player p = c.player();
        int channel = in.s();
        World.Player to = in.b() == 1 ? c.w.playerByName(in.str()) : c.w.players.get(in.l());
        String text = in.str();
        if (p == null) {
            return;
        }
        boolean horn = channel == 2 && c.w.bagCount(p, HORN) > 0;
        if (channel == 8 && to == null) {
            c.session.texts.add("该玩家不存在，私聊未送达。");
        } else if (channel == 2 && !horn) {
            c.session.texts.add("世界频道发言需要小喇叭。");
        } else if (!text.isEmpty()) {
            if (horn) {
                c.w.addToBag(p, HORN, -1);
            }
            World.Chat line = new World.Chat();
            line.id = c.w.newId();
            line.channel = channel;
            line.fromId = p.id;
            line.from = p.name;
            line.text = text;
            line.time = c.serverTime;
            line.countryId = p.countryId;
            line.corpsId = p.corpsId;
            List<World.City> cities = c.w.citiesOfPlayer(p.id);
            line.cityId = cities.isEmpty() ? -1L : cities.get(0).id;
            line.toId = to == null ? -1L : to.id;
            c.w.chats.add(line);
            if (c.w.chats.size() > 500) {
                c.w.chats.remove(0);
            }
        }
        Wire.Out o = new Wire.Out().b(0).b(0);
        chatLines(o, c, p);
        o.bool(horn);
        if (horn) {
            Blocks.bag(o, c.w, p);
        }
        c.answer(0x8112, o);
    }

    // ------------------------------------------------------------------ mail

    static List<World.Mail> inbox(World w, World.Player p) {
        List<World.Mail> list = new ArrayList<>();
        for (int i = w.mails.size() - 1; i >= 0; i--) {
            World.Mail m = w.mails.get(i);
            if (m.toId == p.id && !m.deletedByReceiver) {
                list.add(m);
            }
        }
        return list;
    }

    static List<World.Mail> outbox(World w, World.Player p) {
        List<World.Mail> list = new ArrayList<>();
        for (int i = w.mails.size() - 1; i >= 0; i--) {
            World.Mail m = w.mails.get(i);
            if (m.fromId == p.id && !m.deletedBySender) {
                list.add(m);
            }
        }
        return list;
    }

    /** MailScreen.readMessageList: byte count, per mail long id, byte kind, sender, title, long date, byte read. */
    static void mailList(Wire.Out o, List<World.Mail> list) {
        int n = Math.min(50, list.size());
        o.b(n);
        for (int i = 0; i < n; i++) {
            World.Mail m = list.get(i);
            o.l(m.id).b(m.kind).str(m.from).str(m.title).l(m.time).b(m.read ? 1 : 0);
        }
    }

    /** The session player's mail (received or sent) with this id. */
    private static World.Mail mail(Game.Ctx c, long id) {
        World.Player p = c.player();
        for (World.Mail m : c.w.mails) {
            if (m.id == id && p != null && (m.toId == p.id || m.fromId == p.id)) {
                return m;
            }
        }
        return null;
    }

    /**
     * 0x8114 (MailScreen.onMessageContent): byte box (0 inbox, 1 outbox), long id, the body (a
     * battle report in its own form), boolean false (no fief data).
     */
    private static void content(Game.Ctx c, Wire.In in) {
        World.Mail m = mail(c, in.l());
        World.Player p = c.player();
        if (m == null) {
            c.answer(0x8114, new Wire.Out().b(0).l(-1L));
            return;
        }
        boolean received = m.toId == p.id;
        if (received) {
            m.read = true;
        }
        Wire.Out o = new Wire.Out().b(received ? 0 : 1).l(m.id);
        if (m.kind == 16) {
            // level, two lines, no unit names or unit rows, the spoils, no generals
            o.b(m.level).str(m.title).str(m.text).b(0).b(0).i(0).i(0).str("【战利品】\n").b(0);
        } else {
            o.str(m.text);
        }
        o.bool(false);
        c.answer(0x8114, o);
    }

    /**
     * 4374 (byte 0 delete / 1 mark read, byte scope: -1 one received, 0 one sent, 7 all sent,
     * other all received; long id) -> 0x8116 (MailScreen.onDeleteResult): byte failed, byte box
     * key (0 the outbox, 1 the inbox), then byte 1 and the ids marked read, or byte 0 and the
     * whole box.
     */
    private static void delete(Game.Ctx c, Wire.In in) {
        int type = in.b();
        int scope = in.b();
        long id = in.l();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        boolean sent = scope == 0 || scope == 7;
        List<World.Mail> box = sent ? outbox(c.w, p) : inbox(c.w, p);
        List<World.Mail> hit = new ArrayList<>();
        for (World.Mail m : box) {
            if (id < 0L || m.id == id) {
                hit.add(m);
            }
        }
        Wire.Out o = new Wire.Out().b(hit.isEmpty() ? 1 : 0).b(sent ? 0 : 1);
        if (type == 1) {
            o.b(1).b(Math.min(127, hit.size()));
            for (int i = 0; i < Math.min(127, hit.size()); i++) {
                hit.get(i).read = true;
                o.l(hit.get(i).id);
            }
        } else {
            for (World.Mail m : hit) {
                if (sent) {
                    m.deletedBySender = true;
                } else {
                    m.deletedByReceiver = true;
                }
            }
            o.b(0);
            mailList(o, sent ? outbox(c.w, p) : inbox(c.w, p));
        }
        c.answer(0x8116, o);
    }

    /**
     * 4376 (byte type, string to, string title, string text) -> 0x8118 (MailScreen.onSendResult):
     * byte 0, string message, the sent mail as a list of one; byte 1 and the message when the
     * receiver is unknown.
     */
    private static void send(Game.Ctx c, Wire.In in) {
        in.b();
        World.Player to = c.w.playerByName(in.str().trim());
        String title = in.str();
        String text = in.str();
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        if (to == null) {
            c.answer(0x8118, new Wire.Out().b(1).str("收件人不存在！"));
            return;
        }
        World.Mail m = new World.Mail();
        m.id = c.w.newId();
        m.fromId = p.id;
        m.from = p.name;
        m.toId = to.id;
        m.to = to.name;
        m.title = title;
        m.text = text;
        m.time = c.serverTime;
        m.kind = 32;
        c.w.mails.add(m);
        List<World.Mail> one = new ArrayList<>();
        World.Mail shown = new World.Mail();
        shown.id = m.id;
        shown.kind = 33;
        shown.from = to.name;
        shown.title = title;
        shown.time = m.time;
        shown.read = true;
        one.add(shown);
        Wire.Out o = new Wire.Out().b(0).str("邮件已发送给" + to.name + "。");
        mailList(o, one);
        c.answer(0x8118, o);
    }

    /**
     * 0x811D, and 0x8916 for SiegeMenu (MailScreen.onCombatCourse): byte 0, long id, short
     * lines, short pages, short page, short first line, byte lines sent, the lines.
     */
    static void course(Game.Ctx c, Wire.In in, int type) {
        World.Mail m = mail(c, in.l());
        if (m == null) {
            c.answer(type, new Wire.Out().b(1));
            return;
        }
        String[] lines = m.text.split("\n");
        int perPage = 10;
        int pages = Math.max(1, (lines.length + perPage - 1) / perPage);
        int page = Math.max(1, Math.min(pages, in.s()));
        int from = (page - 1) * perPage;
        int to = Math.min(lines.length, from + perPage);
        Wire.Out o = new Wire.Out().b(0).l(m.id).s(lines.length).s(pages).s(page).s(from).b(to - from);
        for (int i = from; i < to; i++) {
            o.str(lines[i]);
        }
        c.answer(type, o);
    }

    /**
     * 0x880A (MailScreen.onMailerList): byte count, per player long id, name, short icon, byte
     * sex, byte level, title: the player's friends and his countrymen.
     */
    private static void mailers(Game.Ctx c, Wire.In in) {
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        List<World.Player> list = new ArrayList<>();
        for (long id : p.friends) {
            World.Player f = c.w.players.get(id);
            if (f != null) {
                list.add(f);
            }
        }
        for (World.Player other : c.w.membersOf(p.countryId)) {
            if (other != p && !list.contains(other)) {
                list.add(other);
            }
        }
        int n = Math.min(50, list.size());
        Wire.Out o = new Wire.Out().b(n);
        for (int i = 0; i < n; i++) {
            World.Player f = list.get(i);
            o.l(f.id).str(f.name).s(f.icon).b(0).b(f.level).str(f.title);
        }
        c.answer(0x880A, o);
    }

    // ------------------------------------------------------------------ players

    /**
     * A player entry as CityScreen.onRoleList and ClanMenu.onRoleInfo read it: byte type, long
     * id, name, short icon, byte level, byte office, title, country, long corps id, int power,
     * corps name, spouse, byte rank, long exp, long exp of the next level, short fiefs, byte
     * state, byte online, byte vip, short x, short y.
     */
    static void role(Wire.Out o, Game.Ctx c, World.Player p) {
        World.Country country = c.w.countries.get(p.countryId);
        World.Corps corps = c.w.corps.get(p.corpsId);
        List<World.City> cities = c.w.citiesOfPlayer(p.id);
        World.City home = cities.isEmpty() ? null : cities.get(0);
        boolean online = false;
        for (Game.Session s : c.game.sessions.values()) {
            online |= s.playerId == p.id;
        }
        int power = 0;
        for (World.General g : c.w.generalsOf(p.id)) {
            power += g.soldiers;
        }
        o.b(0).l(p.id).str(p.name).s(p.icon).b(p.level).b(p.identity).str(p.title)
                .str(country == null ? "" : country.name).l(p.corpsId).i(power)
                .str(corps == null ? "" : corps.name).str("").b(0).l(p.exp).l(1000L * (p.level + 1))
                .s(c.w.fiefsOf(p.id).size()).b(0).b(online ? 1 : 0).b(0)
                .s(home == null ? 0 : home.x).s(home == null ? 0 : home.y);
    }

    /**
     * 4384 (byte port 1, byte 1 + name or byte 0 + id) -> 0x8120: byte port (as asked), byte
     * result (0 found, else a message), the player entry, long copper, long fame.
     */
    private static void roleInfo(Game.Ctx c, Wire.In in) {
        int port = in.b();
        World.Player p = in.b() == 1 ? c.w.playerByName(in.str()) : c.w.players.get(in.l());
        Wire.Out o = new Wire.Out().b(port);
        if (port == 0) {
            // the player's own record in SaveRecord.loadBase's form
            World.Player self = c.player();
            if (self != null) {
                Blocks.playerBase(o, c.w, self);
                c.answer(0x8120, o);
            }
            return;
        }
        if (p == null) {
            c.answer(0x8120, o.b(1).str("该玩家不存在"));
            return;
        }
        o.b(0);
        role(o, c, p);
        o.l(p.copper).l(p.prestige);
        c.answer(0x8120, o);
    }

    /** 4386 (byte 0 friend / 1 enemy, byte 1 add / 0 remove, player) -> 0x8122: byte result, message. */
    private static void relation(Game.Ctx c, Wire.In in) {
        int kind = in.b();
        int op = in.b();
        World.Player other = in.b() == 1 ? c.w.playerByName(in.str()) : c.w.players.get(in.l());
        World.Player p = c.player();
        if (p == null) {
            return;
        }
        if (other == null || other == p) {
            c.answer(0x8122, new Wire.Out().b(1).str("该玩家不存在"));
            return;
        }
        java.util.Set<Long> set = kind == 0 ? p.friends : p.enemies;
        String what = kind == 0 ? "好友" : "仇人";
        if (op == 1) {
            set.add(other.id);
            c.answer(0x8122, new Wire.Out().b(0).str("已将" + other.name + "加为" + what + "。"));
        } else {
            set.remove(other.id);
            c.answer(0x8122, new Wire.Out().b(0).str("已将" + other.name + "从" + what + "中删除。"));
        }
    }
}
