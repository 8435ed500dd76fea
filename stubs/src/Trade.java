/*
 * Stand-in for the game server (not the real server).
 */
final class Trade {
    private Trade() {
    }

    static void register(Game g) {
    }
}
