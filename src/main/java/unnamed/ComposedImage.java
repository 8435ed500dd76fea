package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Frames of an animated sprite, each composed of image parts (a FrameTable), and the animations
 * that play them. AnimatedSprite draws one through draw(g, x, y, layer, anim, frame, direction).
 */
public class ComposedImage extends GameObject {
    /** One Vector per animation, holding Integer indexes into frames. */
    public Vector animations = new Vector();
    /** Milliseconds per frame at AnimatedSprite's normal speed. */
    public int frameInterval = 100;
    public FrameTable[] frames;
    /** Bounding box of a frame, and the origin (anchor) inside it that x, y in draw stands for. */
    public int width;
    public int height;
    public int anchorX;
    public int anchorY;

    /** Plain size of the blank placeholder sprite, and its number of animations and frames. */
    private static final int BLANK_SIZE = 16;
    private static final int BLANK_ANIMATIONS = 8;
    private static final int BLANK_FRAMES = 8;
    private static Vector blankAnimations;
    private static FrameTable[] blankFrames;

    /**
     * Body after the kind byte: shorts width, height, anchorX, anchorY and frameInterval; a count
     * byte and that many FrameTables; a count byte of animations, each a count byte and that many
     * frame index bytes.
     */
    public final void readBody(DataInputStream in) throws IOException {
        width = in.readShort();
        height = in.readShort();
        anchorX = in.readShort();
        anchorY = in.readShort();
        frameInterval = in.readShort();
        frames = new FrameTable[in.read()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new FrameTable();
            frames[i].read(in);
        }
        int count = in.read();
        animations = new Vector();
        for (int i = 0; i < count; i++) {
            Vector animation = new Vector();
            int length = in.read();
            for (int j = 0; j < length; j++) {
                animation.addElement(new Integer(in.read()));
            }
            animations.addElement(animation);
        }
    }

    public int getWidth(int frame) {
        return width;
    }

    public int getHeight(int frame) {
        return height;
    }

    /** Draws frame `frame` of the frame list with its box's top-left corner at x, y. */
    public void draw(Graphics g, int x, int y, int frame, int mode) {
        drawFrame(g, x, y, -1, frame, mode);
    }

    public int byteSize() {
        return 64 + (frames == null ? 0 : frames.length * 32);
    }

    /**
     * Draws frame `frameNo` of animation `anim` with the origin at x, y. direction flips the
     * whole sprite like GameObject.draw's mode. layer -1 draws every part; another value draws
     * only the parts whose aux value equals it.
     */
    public final void draw(Graphics g, int x, int y, int layer, int anim, int frameNo, int direction) {
        if (anim < 0 || anim >= animations.size()) {
            return;
        }
        Vector animation = (Vector) animations.elementAt(anim);
        if (frameNo < 0 || frameNo >= animation.size()) {
            return;
        }
        int originX = direction == 2 || direction == 3 ? width - anchorX : anchorX;
        int originY = direction == 1 || direction == 3 ? height - anchorY : anchorY;
        drawFrame(g, x - originX, y - originY, layer, ((Integer) animation.elementAt(frameNo)).intValue(), direction);
    }

    private void drawFrame(Graphics g, int left, int top, int layer, int index, int direction) {
        if (frames == null || index < 0 || index >= frames.length) {
            return;
        }
        FrameTable table = frames[index];
        for (int i = 0; i < table.frames.length; i++) {
            if (layer != -1 && table.getAux(i) != layer) {
                continue;
            }
            GameObject part = table.frames[i];
            short[] box = {(short) table.getValue(i), (short) table.getFlags(i),
                    (short) GameObject.getImageWidth(part, 0), (short) GameObject.getImageHeight(part, 0)};
            int[] placed = FrameTable.transformCoords(box, box[0], box[1], width, height, table.getType(i) & 3, direction);
            GameObject.drawImage(g, part, left + placed[0], top + placed[1], placed[2]);
        }
    }

    /** A one-frame, one-animation sprite showing `image` whole, with the origin at its top-left. */
    public static ComposedImage wrap(GameObject image, int id) {
        ComposedImage composed = new ComposedImage();
        composed.id = (short) id;
        composed.width = GameObject.getImageWidth(image, 0);
        composed.height = GameObject.getImageHeight(image, 0);
        FrameTable table = new FrameTable();
        table.setSingle(image);
        composed.frames = new FrameTable[]{table};
        Vector animation = new Vector();
        animation.addElement(new Integer(0));
        composed.animations.addElement(animation);
        return composed;
    }

    /**
     * The placeholder for a sprite whose resource is absent: a blank box of a plain size with
     * several animations of several empty frames, so actions and frame counts still run.
     */
    public static ComposedImage blank(int id) {
        if (blankAnimations == null) {
            FrameTable empty = new FrameTable();
            empty.setSingle(null);
            blankFrames = new FrameTable[]{empty};
            blankAnimations = new Vector();
            for (int i = 0; i < BLANK_ANIMATIONS; i++) {
                Vector animation = new Vector();
                for (int j = 0; j < BLANK_FRAMES; j++) {
                    animation.addElement(new Integer(0));
                }
                blankAnimations.addElement(animation);
            }
        }
        ComposedImage composed = new ComposedImage();
        composed.id = (short) id;
        composed.width = BLANK_SIZE;
        composed.height = BLANK_SIZE;
        composed.anchorX = BLANK_SIZE / 2;
        composed.anchorY = BLANK_SIZE;
        composed.frames = blankFrames;
        composed.animations = blankAnimations;
        return composed;
    }
}
