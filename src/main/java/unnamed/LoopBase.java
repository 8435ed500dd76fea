package unnamed;

/**
 * 主循环基类：MainCanvas 每帧调用 update()，绘制时调用 render()
 */
public abstract class LoopBase {
    /** 当前运行的循环 */
    private static LoopBase current = null;

    /** step() 是否已在第一帧调用过 */
    private boolean started = false;

    /**
     * Makes the loop current. Nothing runs until the first update().
     */
    public static void start(LoopBase loop) {
        current = loop;
    }

    public static LoopBase current() {
        return current;
    }

    /**
     * The first frame calls step() alone; every frame after it calls pause(). The pointer release
     * seen since the last frame is taken over first, so it is the same for the whole frame.
     */
    public final void update() {
        InputState.beginFrame();
        if (!started) {
            started = true;
            step();
        } else {
            pause();
        }
    }

    public final void render() {
        resume();
    }

    /** 第一帧：初始化 */
    public abstract void step();

    /** 之后每帧：更新 */
    public abstract void pause();

    /** 绘制 */
    public abstract void resume();
}
