/*
 * Stand-in for the game server (not the real server).
 */
final class Town {
    private Town() {
    }

    static void register(Game g) {
    }
}
