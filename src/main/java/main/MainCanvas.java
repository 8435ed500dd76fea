/*
 * Runs the app's frame loop and collects raw input for the rest of the program. The constructor
 * sets up platform, memory and font settings, then starts a thread on run(). Each frame, run()
 * updates the current LoopBase scene, forces a blocking repaint so paint() renders that same
 * scene, and sleeps to keep about 40 ms per frame. Host key and pointer callbacks write into
 * static bit masks and coordinates, which scene code reads through consumeKey, isKeyHeld,
 * checkPointerArea and the public released* fields. stop() only ends the loop; the game thread
 * then asks the MIDlet to quit.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceInfo;
import unnamed.Background;
import unnamed.Canvas2;
import unnamed.DeviceInfo;
import unnamed.Platform;
import unnamed.LoopBase;
import unnamed.TextUtils;
import unnamed.DeviceInfo;
import unnamed.StateHooks;
import unnamed.ScreenConfig;

/**
 * 主画布类
 * 负责游戏的主循环、渲染和输入处理
 * 繼承自Canvas，實現Runnable接口
 */
public final class MainCanvas extends Canvas implements Runnable {
    /**
     * 單例實例
     */
    private static MainCanvas instance = null;

    /**
     * 主MIDlet引用
     */
    private MainMIDlet midlet;

    /**
     * 左軟鍵位掩碼
     */
    private static final int MASK_LEFT_SOFT = 0x20000;

    /**
     * 右軟鍵位掩碼
     */
    private static final int MASK_RIGHT_SOFT = 0x40000;

    /**
     * 確認鍵位掩碼
     */
    private static final int MASK_FIRE = 0x10000;

    /**
     * 方向鍵掩碼
     */
    private static final int MASK_UP = 1;
    /**
     * Every mask in this class is a distinct single bit, from 1 up to 0x40000, so any set of keys
     * fits in one int and several masks can be OR-ed into one test.
     */
    private static final int MASK_LEFT = 4;
    private static final int MASK_RIGHT = 8;
    private static final int MASK_DOWN = 2;

    /**
     * 數字及符號鍵掩碼
     */
    private static final int MASK_STAR = 0x4000;
    private static final int MASK_POUND = 0x8000;
    private static final int MASK_0 = 8192;
    private static final int MASK_9 = 4096;
    private static final int MASK_8 = 2048;
    private static final int MASK_7 = 1024;
    private static final int MASK_1 = 16;
    private static final int MASK_2 = 32;
    private static final int MASK_3 = 64;
    private static final int MASK_4 = 128;
    private static final int MASK_5 = 256;
    private static final int MASK_6 = 512;

    /**
     * 按鍵狀態標志
     */
    private static int keyFlags;
    /**
     * keyFlags is set on press and cleared only by consumeKey or clearKeys, so a press survives
     * its release until something consumes it. heldKeys is cleared by keyReleased, so it shows
     * which keys are down right now.
     */
    private static int heldKeys;

    /**
     * 指針狀態常量
     */
    private static final byte POINTER_DRAG = 8;
    /**
     * The two pointer bits are OR-ed into pointerState, so a press followed by a drag leaves state
     * 9 (1 | 8).
     */
    private static final byte POINTER_PRESS = 1;

    /**
     * 指針坐標和狀態
     */
    public static int pointerX = 0;
    public static int pointerY = 0;
    /**
     * Coordinates of -1 with state 0 mean no pointer is down; resetInput, clearPointer and
     * pointerReleased all leave this combination.
     */
    private static byte pointerState = 0;

    /**
     * 指針釋放前最後的坐標和狀態，以及是否有尚未取走的釋放（InputState 每幀取走）
     */
    public static int releasedX = -1;
    public static int releasedY = -1;
    public static byte releasedState = 0;
    /**
     * Set by each pointerReleased and cleared only by clearPointer, so one release stays visible
     * until it is taken.
     */
    public static boolean released = false;

    /**
     * 主循環控制
     */
    private boolean running = true;

    /**
     * UI是否已繪製標志
     */
    private boolean painted;

    /**
     * 當前場景管理器
     */
    private static LoopBase sceneManager = null;

    /**
     * 上次按鍵值
     */
    private static int lastKeys = -1;

    /**
     * 上次按鍵時間
     */
    private static long lastKeyTime = -1;

    /**
     * 獲取MainCanvas實例
     * 
     * @return MainCanvas實例
     */
    public static MainCanvas getInstance() {
        // Before the constructor has run, this logs and returns null, so callers must check the
        // result.
        if (instance == null) {
            DeviceInfo.log("MainCanvas对象未创建，引用实例失败！");
            return null;
        }
        return instance;
    }

    /**
     * 構造函數
     * 
     * @param midlet 主MIDlet實例
     */
    public MainCanvas(MainMIDlet midlet) {
        // The instance is published first so that code called later in this constructor can
        // already reach it through getInstance.
        instance = this;
        setFullScreenMode(true);
        this.midlet = midlet;

        MainCanvas canvas = this;
        // keyPressed and keyReleased read this flag to decide whether digit keys 1 to 9 also count
        // as game actions; starting false means each digit sets only its own mask.
        ScreenConfig.soundEnabled = false;
        // 設置Geometry.canvas引用
        unnamed.DeviceInfo.canvas = canvas;
        // 設置屏幕尺寸
        ScreenConfig.designWidth = canvas.getWidth();
        // Read after setFullScreenMode(true), so the size is taken once full-screen mode has been
        // requested.
        ScreenConfig.designHeight = canvas.getHeight();
        // 初始化應用
        Platform.init(canvas.midlet, canvas);
        // 初始化內存系統
        DeviceInfo.init();
        // 配置10MB的內存限制
        DeviceInfo.setLimit(10 * 1024 * 1024);
        // 設置默認字體
        Canvas2.setFont(ScreenConfig.uiFont);
        // 設置TextUtils使用相同的字體
        TextUtils.setFont(ScreenConfig.uiFont);
        DeviceInfo.canvas = this;

        // The thread starts last, so run() begins only after every static setting above is in
        // place.
        Thread gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * 停止游戲循環
     */
    public final void stop() {
        // Only clears the flag: the current frame finishes, then run() leaves its loop and calls
        // midlet.quitApp() on the game thread.
        running = false;
    }

    /**
     * 消费按键检测按键是否已按下
     * 
     * @param keyMask 按键掩码
     * @return 是否按下
     */
    public static boolean consumeKey(int keyMask) {
        // True if any bit of the mask was pending; those bits are then cleared in keyFlags only,
        // so isKeyHeld is unaffected. With MASK_UP | MASK_DOWN and only UP pending, it returns
        // true and both bits end up clear.
        boolean keyDown = (keyFlags & keyMask) > 0;
        keyFlags &= ~keyMask;
        return keyDown;
    }

    /**
     * 检测按键是否处于按下状态
     * 
     * @param keyMask 按键掩码
     * @return 是否按下
     */
    public static boolean isKeyHeld(int keyMask) {
        // Unlike consumeKey this clears nothing, so it keeps returning true every frame while the
        // key is down.
        if ((heldKeys & keyMask) > 0) {
            return true;
        }
        return false;
    }

    /**
     * 重置所有输入状态
     */
    public static void resetInput() {
        // Clears keys and the current pointer but leaves a pending release in place; clearPointer
        // is the call that drops it.
        clearKeys();
        pointerX = -1;
        pointerY = -1;
        pointerState = 0;
    }

    /**
     * 清除所有按键状态
     */
    public static void clearKeys() {
        keyFlags = 0;
        // Pending presses are dropped along with held state, so a press made before this call is
        // never reported.
        heldKeys = 0;
    }

    /**
     * 清除指针状态（按键保留）
     */
    public static void clearPointer() {
        pointerX = -1;
        pointerY = -1;
        pointerState = 0;
        // Also discards a pending release, so a tap that happened before this call is not seen
        // afterwards.
        released = false;
    }

    /**
     * 检测指针区域
     * 
     * @param state  指针状态
     * @param areaX  区域X坐标
     * @param areaY  区域Y坐标
     * @param areaW  区域宽度
     * @param areaH  区域高度
     * @return 指针状态匹配且位于区域内
     */
    public static boolean checkPointerArea(byte state, int areaX, int areaY, int areaW, int areaH) {
        // Needs at least one requested bit in pointerState plus the point inside the area as
        // DeviceInfo.contains judges it. After press then drag (state 9), a POINTER_PRESS test
        // still matches; once the pointer is released, state is 0 and nothing matches.
        if ((pointerState & state) != 0
                && pointerState != 0
                && DeviceInfo.contains(pointerX, pointerY, areaX, areaY, areaW, areaH)) {
            return true;
        }
        return false;
    }

    /**
     * 遊戲主循環實現
     * 負責遊戲更新和渲染的協調
     */
    public final void run() {
        // The first scene is installed before the loop, so LoopBase.current() has a scene from the
        // first frame on.
        LoopBase.start(new StateHooks());
        while (running) {
            try {
                long frameStartTime = System.currentTimeMillis();

                // 獲取當前場景管理器
                sceneManager = LoopBase.current();

                // 更新當前遊戲狀態
                if (sceneManager != null) {
                    // sceneManager is static and read by paint() on the host's thread, so update
                    // and render always work on the same scene object.
                    sceneManager.update();
                }

                // 請求重繪並等待完成
                repaint();
                // serviceRepaints blocks until paint() returns, so update and render never overlap
                // and drawing time counts toward the 40 ms frame.
                serviceRepaints();

                // 控制幀率，目標為25FPS
                long remainingTime = 40 - (System.currentTimeMillis() - frameStartTime);
                // If a frame took 15 ms, the thread sleeps 25. If it took 40 ms or more, it does
                // not sleep, so slow frames lower the rate instead of being made up later.
                if (remainingTime > 0) {
                    Thread.sleep(remainingTime);
                }
            } catch (Exception ex) {
                // Any exception in a frame, including an interrupted sleep, is printed and the
                // loop goes on to the next frame, so only stop() ends it.
                ex.printStackTrace();
            }
        }

        // 請求退出應用程序
        midlet.quitApp();
    }

    /**
     * 繪製方法
     * 負責遊戲畫面的繪製
     * 
     * @param graphics 圖形上下文
     */
    protected final void paint(Graphics graphics) {
        // 首次繪製時初始化
        if (!painted) {
            // Background setup happens once, on the first paint, with the Graphics passed in then.
            painted = true;
            // 設置默認字體
            graphics.setFont(ScreenConfig.uiFont);
            Background.draw(graphics);
        }

        // 繪製當前遊戲狀態
        if (sceneManager != null) {
            graphics.setFont(ScreenConfig.uiFont);
            // The host may hand a new Graphics to every paint, so the drawing target is set again
            // each frame.
            Canvas2.prepare(graphics);
            // Until the first update has stored a scene, only the one-time background from the
            // first paint is shown.
            sceneManager.render();
        }
    }

    /**
     * 當畫布不再顯示時調用
     */
    protected final void hideNotify() {
    }

    /**
     * 當畫布顯示時調用
     */
    protected final void showNotify() {
    }

    /**
     * 鍵盤按下事件處理
     * 
     * @param keyCode 按鍵代碼
     */
    protected final void keyPressed(int keyCode) {
        // Soft keys come in as -6 and -7; digits, star and pound use the MIDP key codes '0'..'9'
        // (48..57), '*' (42) and '#' (35). Each match sets its bit in both keyFlags and heldKeys.
        if (keyCode == -6) {
            // 左軟鍵
            keyFlags |= MASK_LEFT_SOFT;
            heldKeys |= MASK_LEFT_SOFT;
        } else if (keyCode == -7) {
            // 右軟鍵
            keyFlags |= MASK_RIGHT_SOFT;
            heldKeys |= MASK_RIGHT_SOFT;
        } else if (keyCode == 49) {
            // 數字鍵1
            keyFlags |= MASK_1;
            heldKeys |= MASK_1;
        } else if (keyCode == 50) {
            // 數字鍵2
            keyFlags |= MASK_2;
            heldKeys |= MASK_2;
        } else if (keyCode == 51) {
            // 數字鍵3
            keyFlags |= MASK_3;
            heldKeys |= MASK_3;
        } else if (keyCode == 52) {
            // 數字鍵4
            keyFlags |= MASK_4;
            heldKeys |= MASK_4;
        } else if (keyCode == 53) {
            // 數字鍵5
            keyFlags |= MASK_5;
            heldKeys |= MASK_5;
        } else if (keyCode == 54) {
            // 數字鍵6
            keyFlags |= MASK_6;
            heldKeys |= MASK_6;
        } else if (keyCode == 55) {
            // 數字鍵7
            keyFlags |= MASK_7;
            heldKeys |= MASK_7;
        } else if (keyCode == 56) {
            // 數字鍵8
            keyFlags |= MASK_8;
            heldKeys |= MASK_8;
        } else if (keyCode == 57) {
            // 數字鍵9
            keyFlags |= MASK_9;
            heldKeys |= MASK_9;
        } else if (keyCode == 48) {
            // 數字鍵0
            keyFlags |= MASK_0;
            heldKeys |= MASK_0;
        } else if (keyCode == 42) {
            // 星號鍵
            keyFlags |= MASK_STAR;
            heldKeys |= MASK_STAR;
        } else if (keyCode == 35) {
            // 井號鍵
            keyFlags |= MASK_POUND;
            heldKeys |= MASK_POUND;
        }

        // 數字鍵1-9只在該標志開啟時才同時映射為遊戲動作
        if (ScreenConfig.soundEnabled || keyCode < 49 || keyCode > 57) {
            // 將鍵盤事件轉換為遊戲動作
            int gameAction = getGameAction(keyCode);
            // These are the MIDP Canvas game-action values FIRE 8, UP 1, DOWN 6, LEFT 2 and RIGHT
            // 5. One key can therefore set two bits, for example a digit that the device also maps
            // to a direction while the flag is on.
            if (gameAction == 8) {
                // 確認鍵 - 中心
                keyFlags |= MASK_FIRE;
                heldKeys |= MASK_FIRE;
            } else if (gameAction == 1) {
                // 上方向鍵
                keyFlags |= MASK_UP;
                heldKeys |= MASK_UP;
            } else if (gameAction == 6) {
                // 下方向鍵
                keyFlags |= MASK_DOWN;
                heldKeys |= MASK_DOWN;
            } else if (gameAction == 2) {
                // 左方向鍵
                keyFlags |= MASK_LEFT;
                heldKeys |= MASK_LEFT;
            } else if (gameAction == 5) {
                // 右方向鍵
                keyFlags |= MASK_RIGHT;
                heldKeys |= MASK_RIGHT;
            }
        }

        long currentTime = System.currentTimeMillis();
        // Stores keyFlags after this press, which includes earlier presses not yet consumed,
        // together with the time of the press.
        lastKeys = keyFlags;
        lastKeyTime = currentTime;
    }

    /**
     * 鍵盤釋放事件處理
     * 
     * @param keyCode 按鍵代碼
     */
    protected final void keyReleased(int keyCode) {
        // A release clears only heldKeys. keyFlags keeps the press, so a quick tap between two
        // frames is still seen by consumeKey.
        if (keyCode == -6) {
            // 左軟鍵
            heldKeys &= ~MASK_LEFT_SOFT;
        } else if (keyCode == -7) {
            // 右軟鍵
            heldKeys &= ~MASK_RIGHT_SOFT;
        } else if (keyCode == 49) {
            // 數字鍵1
            heldKeys &= ~MASK_1;
        } else if (keyCode == 50) {
            // 數字鍵2
            heldKeys &= ~MASK_2;
        } else if (keyCode == 51) {
            // 數字鍵3
            heldKeys &= ~MASK_3;
        } else if (keyCode == 52) {
            // 數字鍵4
            heldKeys &= ~MASK_4;
        } else if (keyCode == 53) {
            // 數字鍵5
            heldKeys &= ~MASK_5;
        } else if (keyCode == 54) {
            // 數字鍵6
            heldKeys &= ~MASK_6;
        } else if (keyCode == 55) {
            // 數字鍵7
            heldKeys &= ~MASK_7;
        } else if (keyCode == 56) {
            // 數字鍵8
            heldKeys &= ~MASK_8;
        } else if (keyCode == 57) {
            // 數字鍵9
            heldKeys &= ~MASK_9;
        } else if (keyCode == 48) {
            // 數字鍵0
            heldKeys &= ~MASK_0;
        } else if (keyCode == 42) {
            // 星號鍵
            heldKeys &= ~MASK_STAR;
        } else if (keyCode == 35) {
            // 井號鍵
            heldKeys &= ~MASK_POUND;
        }

        // 數字鍵1-9只在該標志開啟時才同時映射為遊戲動作
        if (ScreenConfig.soundEnabled || keyCode < 49 || keyCode > 57) {
            // 將鍵盤事件轉換為遊戲動作
            int gameAction = getGameAction(keyCode);
            // Uses the same gate as keyPressed, so a release clears exactly the action bits that
            // the matching press could have set.
            if (gameAction == 8) {
                // 確認鍵 - 中心
                heldKeys &= ~MASK_FIRE;
            } else if (gameAction == 1) {
                // 上方向鍵
                heldKeys &= ~MASK_UP;
            } else if (gameAction == 6) {
                // 下方向鍵
                heldKeys &= ~MASK_DOWN;
            } else if (gameAction == 2) {
                // 左方向鍵
                heldKeys &= ~MASK_LEFT;
            } else if (gameAction == 5) {
                // 右方向鍵
                heldKeys &= ~MASK_RIGHT;
            }
        }
    }

    /**
     * 指針按下事件處理
     * 
     * @param x X坐標
     * @param y Y坐標
     */
    protected final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        // pointerReleased resets the state to 0, so a new press starts from PRESS alone and
        // carries no drag bit from the previous gesture.
        pointerState |= POINTER_PRESS;
    }

    /**
     * 指針釋放事件處理
     * 
     * @param x X坐標
     * @param y Y坐標
     */
    protected final void pointerReleased(int x, int y) {
        // Keeps where and how the pointer was down, so a tap can be tested after the release. A
        // pointer cleared while down leaves state 0 here, and that release is no tap.
        releasedX = pointerX;
        releasedY = pointerY;
        releasedState = pointerState;
        released = true;
        // With state 0, checkPointerArea fails for any area until the next press, while the
        // released* fields keep the last position.
        pointerX = -1;
        pointerY = -1;
        pointerState = 0;
    }

    /**
     * 指針拖動事件處理
     * 
     * @param x X坐標
     * @param y Y坐標
     */
    protected final void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        // The drag bit is added and the press bit kept, so area checks for either bit keep working
        // during the drag.
        pointerState |= POINTER_DRAG;
    }
}
