package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序入口：宿主启动的MIDlet，创建并显示主画布
 */
public final class MainMIDlet extends MIDlet {
    private MainCanvas canvas;

    protected void startApp() {
        // startApp runs again after a pause; the canvas and its loop are made once.
        if (canvas == null) {
            canvas = new MainCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

    /**
     * 退出程序
     */
    public void quitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
