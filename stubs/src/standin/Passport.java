/*
 * Stand-in for the game server (not the real server): the text requests of the passport,
 * bulletin, resource and billing services (SyncTask.scheduleSync, ResourceCache), answered in the
 * text forms their client parsers read (fields separated by '`', rows by '\n').
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Passport {
    private final World world;

    Passport(World world) {
        this.world = world;
    }

    /**
     * The answer to a GET of path (without the leading '/') with its query. host is
     * "host:port" as the client reached the server. Returns null for an unknown path.
     */
    byte[] answer(String path, Map<String, String> q, String host) {
        synchronized (world) {
            String text = text(path, q, host);
            if (text != null) {
                return text.getBytes(StandardCharsets.UTF_8);
            }
            if (path.endsWith("resource/get.action")) {
                return resourceSlice(q);
            }
            return null;
        }
    }

    private String text(String path, Map<String, String> q, String host) {
        if (path.endsWith("common/area/list.action")) {
            return login(q, host);
        }
        if (path.endsWith("system/user/register.action")) {
            return register(q);
        }
        if (path.endsWith("system/user/password.action")) {
            return changePassword(q);
        }
        if (path.endsWith("common/area/type.action")) {
            // the stand-in has the three fixed server categories only
            return "-1";
        }
        if (path.endsWith("common/bulletin/list.action")) {
            return bulletins(q);
        }
        if (path.endsWith("common/bulletin/read.action")) {
            return bulletin(q);
        }
        if (path.endsWith("resource/list.action")) {
            return q.containsKey("name") ? resourceSize() : "0`30`1`1";
        }
        if (path.endsWith("system/user/reset-password.action") || path.endsWith("system/user/bind.action")
                || path.endsWith("resource/client.action")) {
            // no password recovery, phone binding or client download here
            return "-1";
        }
        if (path.endsWith("getCharacterInfo") || path.endsWith("moveData")) {
            return "0`本服务器不支持转服";
        }
        if (path.endsWith("instruction")) {
            return "";
        }
        if (path.endsWith("asset/type/list.action")) {
            // type (the order's typeId, plain ASCII: it goes into the order URL as it is), id,
            // name, kind, image
            return "card`1`充值卡充值`2713`card.png\n"
                    + "bank`2`网银充值`1`bank.png\n"
                    + "http://" + host + "/`/recharge/";
        }
        if (path.endsWith("asset/charge/order-serial.action")) {
            return "SI" + System.currentTimeMillis();
        }
        if (path.endsWith("asset/charge/order.action")) {
            // billing is not rebuilt: an order is never paid and no credit is given
            return "-1`订单未支付，未获得任何元宝。";
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts

    /** The server list row the login answer carries for the one game server, in a category. */
    private static String serverRow(String category, String host) {
        String base = "http://" + host + "/";
        // category, key name, shown name, game address, resource base, weight, needed version,
        // list type, update base, state (4 good), newest version, server key
        return category + "`standin`本地服务器`" + host + "`" + base + "`1`0`0`" + base + "`4`0`s1";
    }

    private String login(Map<String, String> q, String host) {
        World.Account a = world.accounts.get(q.getOrDefault("username", ""));
        if (a == null || !a.password.equals(q.getOrDefault("password", ""))) {
            return "-1`账号密码错误，登录失败！";
        }
        a.passportKey = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sb = new StringBuilder();
        sb.append(a.passportKey).append('`').append(a.name).append("`1`0\n");
        sb.append('\n');
        if (a.playerId >= 0L) {
            sb.append(serverRow("1", host)).append('\n');
        }
        sb.append(serverRow("2", host)).append('\n');
        sb.append(serverRow("3", host)).append('\n');
        sb.append("0");
        return sb.toString();
    }

    private String register(Map<String, String> q) {
        String name = q.getOrDefault("username", "");
        String password = q.getOrDefault("password", "");
        if ("1".equals(q.get("quick")) && name.isEmpty()) {
            // a quick registration gets a name and password from the server
            do {
                name = "u" + (100000 + (int) (Math.random() * 900000));
            } while (world.accounts.containsKey(name));
            password = Integer.toString(100000 + (int) (Math.random() * 900000));
        } else if (name.isEmpty() || password.isEmpty() || !password.equals(q.getOrDefault("repeatPassword", ""))) {
            return "-9";
        }
        if (world.accounts.containsKey(name)) {
            return "-1";
        }
        World.Account a = new World.Account();
        a.name = name;
        a.password = password;
        a.passportKey = UUID.randomUUID().toString().replace("-", "");
        world.accounts.put(name, a);
        return a.passportKey + "`" + name + "`" + password;
    }

    private String changePassword(Map<String, String> q) {
        World.Account a = world.accounts.get(q.getOrDefault("username", ""));
        String next = q.getOrDefault("newPassword", "");
        if (a == null || !a.password.equals(q.getOrDefault("oldPassword", "")) || next.isEmpty()
                || !next.equals(q.getOrDefault("repeatPassword", ""))) {
            return "0";
        }
        a.password = next;
        return "1";
    }

    // ------------------------------------------------------------------ bulletins

    private String bulletins(Map<String, String> q) {
        int perPage = 5;
        int pages = Math.max(1, (world.bulletins.size() + perPage - 1) / perPage);
        int page = 1;
        try {
            page = Math.max(1, Math.min(pages, Integer.parseInt(q.getOrDefault("currentPage", "1"))));
        } catch (NumberFormatException e) {
            page = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = (page - 1) * perPage; i < Math.min(world.bulletins.size(), page * perPage); i++) {
            World.Bulletin b = world.bulletins.get(i);
            // id, count, title, time, name, level
            sb.append(b.id).append("`0`").append(b.title).append('`').append(b.time).append('`')
                    .append(b.title).append("`0\n");
        }
        sb.append(world.bulletins.size()).append('`').append(pages).append("`0`").append(page);
        return sb.toString();
    }

    private String bulletin(Map<String, String> q) {
        for (World.Bulletin b : world.bulletins) {
            if (Long.toString(b.id).equals(q.get("bulletinId"))) {
                return b.id + "`" + b.text;
            }
        }
        return "-1`公告不存在";
    }

    // ------------------------------------------------------------------ resources

    /**
     * Every resource is blank placeholder art: the same tiny transparent PNG (no picture), which
     * the client's resource reader takes as a plain image.
     */
    private static final byte[] BLANK = blankPng();

    private static String resourceSize() {
        return BLANK.length + ":";
    }

    private static byte[] resourceSlice(Map<String, String> q) {
        int start;
        int length;
        try {
            start = Integer.parseInt(q.getOrDefault("start", "0"));
            length = Integer.parseInt(q.getOrDefault("length", Integer.toString(BLANK.length)));
        } catch (NumberFormatException e) {
            return new byte[0];
        }
        start = Math.max(0, Math.min(start, BLANK.length));
        int end = Math.max(start, Math.min(BLANK.length, start + length));
        byte[] slice = new byte[end - start];
        System.arraycopy(BLANK, start, slice, 0, slice.length);
        return slice;
    }

    /** A 1x1 fully transparent PNG, generated (signature, IHDR, IDAT, IEND). */
    private static byte[] blankPng() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // width 1, height 1, bit depth 8, colour type 6 (RGBA)
        chunk(png, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 6, 0, 0, 0});
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[]{0, 0, 0, 0, 0});
        deflater.finish();
        byte[] buf = new byte[64];
        int n = deflater.deflate(buf);
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(data.length >>> 24);
        out.write(data.length >>> 16);
        out.write(data.length >>> 8);
        out.write(data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }
}
