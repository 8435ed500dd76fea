/*
 * Stand-in for the game server (not the real server).
 */
final class Estate {
    private Estate() {
    }

    static void register(Game g) {
    }
}
