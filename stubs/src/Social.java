/*
 * Stand-in for the game server (not the real server).
 */
final class Social {
    private Social() {
    }

    static void register(Game g) {
    }

    static int corpsRank(World w, World.Corps corps) {
        return 1;
    }
}
