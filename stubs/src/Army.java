/*
 * Stand-in for the game server (not the real server).
 */
final class Army {
    private Army() {
    }

    static void register(Game g) {
    }
}
