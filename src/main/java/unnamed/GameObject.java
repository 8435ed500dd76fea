package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A resource loaded by id: a plain image here, a ComposedImage (animated sprite frames) or a
 * TileMap in the subclasses. Background keeps them by id; ResourceCache reads downloaded ones
 * with read.
 */
public class GameObject {
    /** Kind bytes at the head of a resource that is not a bare PNG file. */
    public static final byte KIND_IMAGE = 1;
    public static final byte KIND_COMPOSED = 2;
    public static final byte KIND_MAP = 3;

    /** Resource id, -1 for objects that were not loaded by id (placeholders, wrappers). */
    public short id = -1;
    /** The picture of a plain image resource; null in the subclasses. */
    public Image image;

    public GameObject() {
    }

    public GameObject(Image image) {
        this.image = image;
    }

    /** Width of frame `frame`; a plain image has one frame, the whole picture. */
    public int getWidth(int frame) {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight(int frame) {
        return image == null ? 0 : image.getHeight();
    }

    /**
     * Draws frame `frame` with its top-left corner at x, y. mode 0 draws it as it is, 1 flips it
     * top to bottom, 2 left to right and 3 both (FrameTable.transformCoords uses the same codes).
     */
    public void draw(Graphics g, int x, int y, int frame, int mode) {
        if (image != null) {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toTransform(mode), x, y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Byte estimate of what the object holds, for the memory limit. */
    public int byteSize() {
        return image == null ? 0 : image.getWidth() * image.getHeight() * 4;
    }

    /** Sprite transform for a mode 0..3 (see draw); other values draw unflipped. */
    public static int toTransform(int mode) {
        switch (mode) {
            case 1:
                return Sprite.TRANS_MIRROR_ROT180;
            case 2:
                return Sprite.TRANS_MIRROR;
            case 3:
                return Sprite.TRANS_ROT180;
            default:
                return Sprite.TRANS_NONE;
        }
    }

    /**
     * Reads one resource. A stream that starts with the PNG signature is a bare image; otherwise a
     * kind byte comes first: KIND_IMAGE (int length, PNG bytes), KIND_COMPOSED or KIND_MAP, whose
     * bodies ComposedImage and TileMap read. Returns null for an unknown kind.
     */
    public static GameObject read(DataInputStream in) throws IOException {
        int kind = in.read();
        if (kind == 0x89) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(kind);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            byte[] png = out.toByteArray();
            return new GameObject(Image.createImage(png, 0, png.length));
        }
        if (kind == KIND_IMAGE) {
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            return new GameObject(Image.createImage(png, 0, png.length));
        }
        if (kind == KIND_COMPOSED) {
            ComposedImage composed = new ComposedImage();
            composed.readBody(in);
            return composed;
        }
        if (kind == KIND_MAP) {
            TileMap map = new TileMap();
            map.readMap(in);
            return map;
        }
        return null;
    }

    public static GameObject read(byte[] data) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    /** The object of resource `id`, or the blank placeholder when it is absent. */
    public static GameObject create(int id) {
        return Background.load(id, true);
    }

    public static int getImageWidth(GameObject object, int frame) {
        return object == null ? 0 : object.getWidth(frame);
    }

    public static int getImageHeight(GameObject object, int frame) {
        return object == null ? 0 : object.getHeight(frame);
    }

    public static void drawImage(Graphics g, GameObject object, int x, int y, int mode) {
        if (object != null) {
            object.draw(g, x, y, 0, mode);
        }
    }

    public static void drawById(Graphics g, int id, int x, int y, int mode) {
        drawImage(g, Background.load(id, true), x, y, mode);
    }
}
