/*
 * Plays frame-based animations from a ComposedImage and moves a sprite whose position is kept both
 * as whole units (x, y) and in hundredths (pixelX, pixelY). play or setAnim choose the animation
 * and frame. update must run each tick: it applies the offset and advances frames by wall-clock
 * time. draw or drawAt then render the current frame through frames.draw. play resets the loop
 * counters and the looping flag that update consumes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 *     アニメーション管理
 *     
 *     必須パラメータ
 *       ComposedImage  frames
 */

public final class AnimatedSprite {
    public ComposedImage frames; // アニメーション管理用画像フレーム群
    private byte layer = -1; // 画像レイヤー
    private boolean visible = true; // 表示有無
    private boolean active = true; // 有効かどうか
    
    /** アニメーション再生状態 */
    public boolean looping = false;

    public int x, y; // 座標
    
    /**
     * Added to the hundredths position on every active update, so a value of 50 moves the sprite
     * half a unit per tick.
     */
    private int offsetX, offsetY; // Screenズレ補正用
    /**
     * Only the remainder below 100 survives each update; the whole part is rebuilt from x and y,
     * so direct writes to the public x and y still take effect.
     */
    private int pixelX, pixelY; // Screen座標を細かく設定用

    /**
     * Scales the wait to frames.frameInterval * frameDelay / 16, so 16 keeps the interval
     * unchanged and 32 doubles it.
     */
    private int frameDelay = 16; // フレームインターバル

    private int frameNo = 0; // アニメーション再生フレーム
    private int animIndex = 0; // レイヤーインデックス配列で現在のアニメーションのフレームID
    private int loopCount; // ループ再生回数
    private int loopMax; // ループ再生回数制限
    
    private long lastTime = 0; // 直近のフレームインターバルセット時

    /**
     * @param frames
     *            ComposedImageアニメーション管理用フレームクラス
     * @param x
     *            int 座標X
     * @param y
     *            int 座標Y
     */
    public AnimatedSprite(ComposedImage frames, int x, int y) {
        // 座標セット
        this.x = x;
        this.y = y;
        this.pixelX = this.x * 100;
        this.pixelY = this.y * 100;

        // フレームセット
        this.frames = frames;
    }

    /**
     * アニメーションフレームセット
     * 
     * @param frames
     *            ComposedImage
     */
    public final void setFrames(ComposedImage frames) {
        this.frames = frames;

        // 現在のIDが最大を超えていれば最大値に変更
        int count = frames.animations.size();
        // animIndex and frameNo are clamped so the next update or draw does not index past the new
        // frame set.
        if (this.animIndex >= count) {
            this.animIndex = count - 1;
        }

        // 現在のフレームが最大を超えていれば最大値に変更
        count = ((Vector) frames.animations.elementAt(this.animIndex)).size();
        if (this.frameNo >= count) {
            this.frameNo = count - 1;
        }
    }

    /**
     * アニメーションIDを返す
     * 
     * @return int
     */
    public final int getAnimIndex() {
        return animIndex;
    }

    /**
     * フレーム番号を返す
     * 
     * @return int
     */
    public final int getFrameNo() {
        return frameNo;
    }

    /**
     * 座標指定
     * 
     * @param x
     *            int
     * @param y
     *            int
     */
    public final void setPosition(int x, int y) {
        // 座標セット
        this.x = x;
        this.y = y;
        this.pixelX = this.x * 100;
        this.pixelY = this.y * 100;
    }

    /**
     * アニメーションセット<br>
     * 有効範囲外の場合何もしない。
     * 
     * @param id
     *            int アニメーションID
     * @param frameIndex
     *            int frameIndex
     * @param action
     *            boolean 再生状態
     */
    public final void setAnim(int id, int frameIndex, boolean action) {
        if (id < 0 || id >= frames.animations.size()) {
            return;
        }
        // An id or frame out of range leaves the sprite unchanged, including its looping state.
        if (frameIndex < 0
                || frameIndex >= ((Vector) frames.animations.elementAt(id)).size()) {
            return;
        }
        
        // 再生アニメーションセット
        animIndex = id;
        frameNo = frameIndex;
        
        // 再生中ならアクション状態を切り替え
        if (looping) looping = action;

    }
    
    /**
     * モーション切り換え<br>
     * ループ回数が0より大きい場合、その回数だけ繰り返した後に再生を止める。
     * 
     * @param animIndex
     *            int animIndex
     * @param loopCount
     *            int loopCount
     * @return modify
     */
    public final boolean play(int animIndex, int loopCount) {
        // ループ設定
        if (loopCount > 0) {
            this.loopCount = 0;
            this.loopMax = loopCount;
        } else {
            this.loopCount = loopCount;
        }

        // The same animation already looping keeps its current frame; otherwise frameNo is zeroed
        // before setAnim, and its false argument is overridden by the next line.
        if (this.animIndex != animIndex || !looping ) {
            setAnim(animIndex, this.frameNo = 0, false);
        }
        
        // アニメーションスタート
        looping = true;
        
        return true;
    }

    /**
     * アニメーションインターバル計算用フレーム更新（必須）
     */
    public final void update() {
        // View座標を補正値に応じて移動
        if (active) {
            // Example: x = 5, pixelX = 537, offsetX = 80 gives 37 + 500 + 80 = 617, so x becomes 6
            // and 17 hundredths carry over.
            pixelX = pixelX % 100 + this.x * 100;
            pixelY = pixelY % 100 + this.y * 100;
            
            // Screen片寄せ補正
            pixelX += offsetX;
            pixelY += offsetY;

            // View座標を更新
            this.x = pixelX / 100;
            this.y = pixelY / 100;

        }

        // アニメーション更新
        if (looping) {
            // 念のため
            if (this.animIndex >= frames.animations.size()) {
                this.animIndex = 0;
            }

            // フレーム保持
            Vector idx = (Vector) frames.animations.elementAt(this.animIndex);

            // フレーム間隔が経過したら次のフレームへ
            if ((System.currentTimeMillis() - lastTime) > frames.frameInterval
                    * frameDelay / 16) {
                this.frameNo++;
                this.lastTime = System.currentTimeMillis();
            }

            // 最終フレームならループ設定
            if (this.frameNo >= idx.size()) {
                // frameNo returns to 0 even when looping then stops, so a finished animation rests
                // on its first frame.
                this.frameNo = 0;
                if (loopCount >= 0) {
                    if (loopCount < loopMax) { // ループ再生回数制限中
                        // ループカウント加算
                        loopCount++;
                    } else { // ループ再生回数制限到達
                        // ループ終了
                        looping = false;
                        return;
                    }
                }
            }
        }
        

    }

    /**
     * 画像描画（必須）
     * 
     * @param g
     *            Graphics
     */
    public final void draw(Graphics g, int direction) {
        // 表示有効チェック
        if (!active || !visible)
            return;

        // 画像表示
        frames.draw(g, x, y, layer, animIndex, frameNo, direction);
    }

    /**
     * 画像描画（必須）
     * 
     * @param g
     *            Graphics
     */
    public final void drawAt(Graphics g, int x, int y, int direction) {
        // 表示有効チェック
        if (!active || !visible)
            return;

        // 画像表示
        frames.draw(g, this.x - x, this.y - y, layer, animIndex, frameNo, direction);
    }

}
