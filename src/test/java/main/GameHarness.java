package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Canvas2;
import unnamed.GameState;
import unnamed.InputState;
import unnamed.LoopBase;
import unnamed.ScreenConfig;

/**
 * Runs the program for a test: the game server stand-in on a free loopback port, and the MIDlet
 * in MicroEmulator's headless device (240x320, record stores in memory) with the program's own
 * settings pointed at that port. Input goes in through the canvas's own key and pointer
 * handlers; the program's loop runs on its own thread, so a test waits for what it expects.
 * Every test class runs in a JVM of its own (surefire reuseForks=false).
 */
public final class GameHarness {
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static standin.StandInServer.Handle server;
    private static MainCanvas canvas;

    private GameHarness() {
    }

    /** Starts the server and the program once per JVM; returns the canvas. */
    public static synchronized MainCanvas start() throws Exception {
        if (canvas != null) {
            return canvas;
        }
        server = standin.StandInServer.start(0, "stubs/world.txt");
        final File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        BufferedReader in = new BufferedReader(new FileReader("src/main/jad/game.jad"));
        PrintWriter out = new PrintWriter(new FileWriter(jad));
        for (String line; (line = in.readLine()) != null;) {
            out.println(line.replace("127.0.0.1:8080", "127.0.0.1:" + server.port()));
        }
        in.close();
        out.close();
        Thread host = new Thread() {
            public void run() {
                try {
                    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                            "--propertiesjad", jad.getPath(), "--appclassloader", "system", "main.MainMIDlet"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        host.setDaemon(true);
        host.start();
        Field instance = MainCanvas.class.getDeclaredField("instance");
        instance.setAccessible(true);
        long end = System.currentTimeMillis() + 20000;
        while ((canvas = (MainCanvas) instance.get(null)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        return canvas;
    }

    public static standin.StandInServer.Handle server() {
        return server;
    }

    /** A key press and release, as the device sends them, then two frames for the loop to see it. */
    public static void key(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(60);
        canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** A pointer press and release at x, y. */
    public static void tap(int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        Thread.sleep(100);
        canvas.pointerReleased(x, y);
        Thread.sleep(100);
    }

    /** Text the player would type into the named text field. */
    public static void type(String field, String text) {
        InputState.setText(field, text);
    }

    public static int state() {
        return GameState.getState();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; false when it did not within the time. */
    public static boolean waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(40);
        }
        return true;
    }

    public static boolean waitForState(final int state, long millis) throws Exception {
        return waitFor(new Condition() {
            public boolean holds() {
                return GameState.getState() == state;
            }
        }, millis);
    }

    /**
     * Draws the current screen into an image, as paint does, and returns its pixels (ARGB, row by
     * row, 240x320).
     */
    public static int[] screen() {
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        synchronized (canvas) {
            Graphics g = image.getGraphics();
            g.setFont(ScreenConfig.uiFont);
            Canvas2.prepare(g);
            LoopBase.current().render();
        }
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    /** A static field of a class of the program (its screens keep their state there), as an int. */
    public static int intField(String className, String name) throws Exception {
        return ((Number) field(className, name)).intValue();
    }

    /** A static field of a class of the program. */
    public static Object field(String className, String name) throws Exception {
        Field f = Class.forName("unnamed." + className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void await(String what, Condition condition, long millis) throws Exception {
        if (!waitFor(condition, millis)) {
            throw new IllegalStateException(what + " did not come (state " + state() + ", login screen "
                    + intField("LoginScreen", "screenState") + ")");
        }
    }

    private static void awaitLogin(final int screen, final int panel) throws Exception {
        await("login screen " + screen + "/" + panel, new Condition() {
            public boolean holds() throws Exception {
                return state() == 4 && intField("LoginScreen", "screenState") == screen
                        && intField("LoginScreen", "pendingAction2") == panel;
            }
        }, 15000);
    }

    /** Pages a cartoon (state 64) with the fire key until it hands over. */
    public static void pageCartoon() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (state() == 64 && System.currentTimeMillis() < end) {
            key(FIRE);
            Thread.sleep(250);
        }
    }

    /** From the program's start to the login form (state 4): the opening, then the menu's login item. */
    public static void toLoginForm() throws Exception {
        start();
        await("the opening or the main menu", new Condition() {
            public boolean holds() {
                return state() == 64 || state() == 3;
            }
        }, 20000);
        pageCartoon();
        await("the main menu", new Condition() {
            public boolean holds() {
                return state() == 3;
            }
        }, 5000);
        for (int i = 0; i < 5; i++) {
            key(DOWN);
        }
        key(FIRE);
        awaitLogin(0, -1);
    }

    /**
     * Logs in from the program's start and reaches the world map (state 6), as a player does: the
     * account and password typed, the login button, the first server of the list. An account
     * without a character gets one named after it (fresh accounts: enterWorldNew).
     */
    public static void enterWorld(String account, String password) throws Exception {
        toLoginForm();
        type("account", account);
        type("passWord", password);
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        key(FIRE);
        serverToMap(account);
    }

    /** Registers a new account on the login form's register page, then as enterWorld. */
    public static void enterWorldNew(String account, String password) throws Exception {
        toLoginForm();
        for (int i = 0; i < 5; i++) {
            key(DOWN);
        }
        key(FIRE);
        awaitLogin(4, -1);
        type("registAccount", account);
        type("registPassword", password);
        type("registPasswordSure", password);
        Thread.sleep(100);
        key(LEFT_SOFT);
        awaitLogin(46, -1);
        key(FIRE);
        serverToMap(account);
    }

    /**
     * From the passport login to the map: the server list's first server, then a new character
     * (the first portrait, the account as its name) and the first country offered where the
     * account has none, and the cartoons paged.
     */
    public static void serverToMap(String name) throws Exception {
        awaitLogin(28, -1);
        key(DOWN);
        key(FIRE);
        await("the new character, the countries or the map", new Condition() {
            public boolean holds() throws Exception {
                int screen = intField("LoginScreen", "screenState");
                return state() == 6 || state() == 64 || state() == 4 && (screen == 30 || screen == 32);
            }
        }, 15000);
        if (state() == 4 && intField("LoginScreen", "screenState") == 30) {
            type("registPlayername", name);
            key(UP);
            key(FIRE);
            key(DOWN);
            key(FIRE);
            awaitLogin(30, 18);
            key(FIRE);
            await("the cartoon or the countries", new Condition() {
                public boolean holds() throws Exception {
                    return state() == 64 || intField("LoginScreen", "screenState") == 32;
                }
            }, 5000);
            pageCartoon();
        }
        if (state() == 4 && intField("LoginScreen", "screenState") == 32) {
            key(FIRE);
            await("the country page", new Condition() {
                public boolean holds() throws Exception {
                    return intField("LoginScreen", "countryMode") == 2 && intField("LoginScreen", "pendingAction2") == -1;
                }
            }, 15000);
            key(FIRE);
            awaitLogin(32, 23);
            key(FIRE);
        }
        pageCartoon();
        await("the world map", new Condition() {
            public boolean holds() throws Exception {
                if (state() == 64) {
                    pageCartoon();
                }
                return state() == 6;
            }
        }, 30000);
        // the frame that opened the map goes on (LoginScreen.centerCamera selects the city after it)
        Thread.sleep(200);
    }


    /** Waits until a screen's static int field holds the value; false when it did not in time. */
    public static boolean waitForInt(final String className, final String name, final int value, long millis)
            throws Exception {
        return waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField(className, name) == value;
            }
        }, millis);
    }


    /**
     * From the world map (state 6) on the player's selected city to the fief menu (BuildMenu,
     * state 12) of his first fief there: fire opens the city screen (state 10), its left soft key
     * the list of his fiefs in the city, fire the first of them.
     */
    public static void openFiefMenu() throws Exception {
        key(FIRE);
        if (!waitForState(10, 10000)) {
            throw new IllegalStateException("the city screen did not come (state " + state() + ")");
        }
        Thread.sleep(200);
        key(LEFT_SOFT);
        if (!waitFor(new Condition() {
            public boolean holds() throws Exception {
                return intField("CityScreen", "cityOwnerId") == 1;
            }
        }, 5000)) {
            throw new IllegalStateException("the fief list of the city did not come");
        }
        key(FIRE);
        if (!waitForState(12, 5000)) {
            throw new IllegalStateException("the fief menu did not come (state " + state() + ")");
        }
        Thread.sleep(200);
    }

    /** On the world map: opens the game menu (left soft key) and picks its entry index (0 君主 ... 14 返回). */
    public static void mapMenu(int index) throws Exception {
        key(LEFT_SOFT);
        for (int i = 0; i < index; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /**
     * From the world map, as the player does on the campaign screen (征战): the pass challenge's
     * first level and first guard, challenged by a march of the first idle general (kind 11); the
     * march's answer is confirmed and the map is back.
     */
    public static void marchOnGuard() throws Exception {
        mapMenu(12);
        await("the campaign's main data", new Condition() {
            public boolean holds() throws Exception {
                return state() == 60 && intField("SiegeMenu", "NO_VALUE") != -1;
            }
        }, 5000);
        int[] steps = {1, 5, 11, 19};
        for (int i = 0; i < steps.length; i++) {
            key(FIRE);
            final int step = steps[i];
            await("campaign step " + step, new Condition() {
                public boolean holds() throws Exception {
                    return intField("SiegeMenu", "chooseLevelStep") == step;
                }
            }, 5000);
        }
        key(FIRE);
        key(LEFT_SOFT);
        await("the march's answer", new Condition() {
            public boolean holds() throws Exception {
                return unnamed.ArmyData.getArmyIds().length > 0;
            }
        }, 5000);
        key(FIRE);
        await("the map", new Condition() {
            public boolean holds() {
                return state() == 6;
            }
        }, 5000);
    }

    /** Taps the middle of button of the UiLayout layout (where the screen placed it), as a finger would. */
    public static void tapButton(String layout, String button) throws Exception {
        Field f = unnamed.UiLayout.class.getDeclaredField("layouts");
        f.setAccessible(true);
        Object l = ((java.util.Hashtable) f.get(null)).get(layout);
        if (l == null) {
            throw new IllegalStateException("no layout " + layout);
        }
        Field names = l.getClass().getDeclaredField("names");
        Field positions = l.getClass().getDeclaredField("positions");
        names.setAccessible(true);
        positions.setAccessible(true);
        int i = ((java.util.Vector) names.get(l)).indexOf(button);
        if (i < 0) {
            throw new IllegalStateException("no button " + button + " in " + layout);
        }
        short[] at = (short[]) ((java.util.Vector) positions.get(l)).elementAt(i);
        tap(at[0] + unnamed.UiLayout.getWidth(button) / 2, at[1] + unnamed.UiLayout.getHeight(button) / 2);
    }


    /** The text of the dialog or notice TipPanel set up last (its title). */
    public static String tipText() throws Exception {
        return (String) field("TipPanel", "title");
    }
}
