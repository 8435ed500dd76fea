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
}
