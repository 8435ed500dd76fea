/*
 * Stand-in for the game server (not the real server).
 */
final class Army {
    private Army() {
    }

    static void register(Game g) {
    }

    static void situation(Wire.Out o, World w, World.Player p) {
        o.s(0).s(0).s(0);
    }
}
