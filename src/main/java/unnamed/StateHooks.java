/*
 * Loop hooks that forward each call: `step` resets, `pause` updates and `resume` renders
 * `GameState`.
 */
package unnamed;

/**
 * 游戏主循环钩子：初始化、更新与绘制均转交 GameState
 */
public final class StateHooks extends LoopBase {

    public final void step() {
        GameState.reset();
    }

    public final void pause() {
        GameState.update();
    }

    public final void resume() {
        GameState.render();
    }
}
