/*
 * Stand-in for the game server (not the real server): the packet channel. Every POST carries
 * the client's session and its queued request packets; each request code has a handler that reads
 * the body, changes the world and queues the answer packets (types 0x8NNN) HostPoller dispatches.
 * Answers wait in the session's outbox and go out with this or a later POST (at most BUDGET bytes
 * an answer, below the client's HTTP buffer). What other players send (chat, mail) reaches a
 * player with his next sync answer (Login.sync).
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Game {
    /** Bytes of answer packets put in one HTTP answer (NetSender keeps answers below 65536). */
    static final int BUDGET = 60000;

    interface Handler {
        void handle(Ctx c, Wire.In in);
    }

    static final class Session {
        long id;
        String account;
        long playerId = -1L;
        long nextAnswerId = 1L;
        final List<Wire.Answer> outbox = new ArrayList<>();
        /** What the sync answer (0x8110) already brought this session: mails, chat, texts. */
        final java.util.Set<Long> mailsSent = new java.util.HashSet<>();
        long lastChat;
        final List<String> texts = new ArrayList<>();
    }

    /** What a handler works with: the world, the session, its player and the answers. */
    static final class Ctx {
        final Game game;
        final World w;
        final Session session;
        final long serverTime = System.currentTimeMillis();

        Ctx(Game game, Session session) {
            this.game = game;
            this.w = game.world;
            this.session = session;
        }

        /** The session's player, null before a character exists. */
        World.Player player() {
            return session == null ? null : w.players.get(session.playerId);
        }

        void answer(int type, Wire.Out body) {
            session.outbox.add(new Wire.Answer(type, body.toBytes()));
        }

    }

    final World world;
    final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Random random = new Random();

    Game(World world) {
        this.world = world;
        Login.register(this);
        Town.register(this);
        Estate.register(this);
        Social.register(this);
        Trade.register(this);
        Army.register(this);
        Rank.register(this);
        Siege.register(this);
    }

    void on(int code, Handler h) {
        handlers.put(code, h);
    }

    /** Gives the session a new id (a login opens a new game session) and keeps it. */
    void open(Session s, String account) {
        sessions.remove(s.id);
        sessions.values().removeIf(old -> account.equals(old.account));
        do {
            s.id = random.nextLong() & Long.MAX_VALUE;
        } while (s.id == 0L || sessions.containsKey(s.id));
        s.account = account;
        sessions.put(s.id, s);
    }

    /** One POST of the packet channel: the request body in, the answer body out. */
    byte[] exchange(byte[] body) throws IOException {
        Wire.Post post = Wire.readPost(body);
        synchronized (world) {
            Army.advance(world, System.currentTimeMillis());
            Session s = sessions.get(post.session);
            if (s == null) {
                // no session yet (or one the server does not know): only a login opens one
                s = new Session();
                for (Wire.Request r : post.packets) {
                    Handler h = handlers.get(r.code);
                    if (h != null && Login.isLogin(r.code)) {
                        h.handle(new Ctx(this, s), new Wire.In(r.body));
                    }
                }
                if (s.outbox.isEmpty() && post.session != 0L) {
                    // a session lost (the server restarted): the client shows its disconnect
                    s.outbox.add(new Wire.Answer(-1 & 0xFFFF, new byte[0]));
                }
            } else {
                for (Wire.Request r : post.packets) {
                    Handler h = handlers.get(r.code);
                    if (h == null) {
                        System.err.println("stand-in: no handler for request " + r.code
                                + " (0x" + Integer.toHexString(r.code) + ")");
                        continue;
                    }
                    try {
                        h.handle(new Ctx(this, s), new Wire.In(r.body));
                    } catch (RuntimeException e) {
                        // a body the handler could not use: that request gets no answer
                        System.err.println("stand-in: request " + r.code + " failed: " + e);
                    }
                }
            }
            return drain(s);
        }
    }

    /** Takes the answers that fit in one HTTP answer out of the session's outbox. */
    private static byte[] drain(Session s) {
        List<byte[]> framed = new ArrayList<>();
        int size = 1;
        long now = System.currentTimeMillis();
        while (!s.outbox.isEmpty()) {
            Wire.Answer a = s.outbox.get(0);
            byte[] f = Wire.frame(now, s.nextAnswerId, a);
            if (!framed.isEmpty() && size + f.length + 2 > BUDGET) {
                break;
            }
            s.outbox.remove(0);
            s.nextAnswerId++;
            framed.add(f);
            size += f.length + 1;
        }
        return Wire.answer(framed);
    }
}
