/*
 * Reads a table of placed objects, each with a resource id, type, x, y and packed animation bits,
 * into the row arrays it inherits from `BaseTable`. It then builds `objects`, ordered by ascending
 * y, with `flags` holding each entry's low-three-bit value at the same index. Each entry is an
 * `AnimatedSprite` for an image resource or the raw row when nothing loads. `rebuildIndex` reuses
 * sprites already in `objects` that match id, position, animation index and flag, so running
 * animations survive a rebuild. Without `fullLoad`, the row arrays are dropped once the list is
 * built.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 资源索引表：读取资源 id、位置与类型，并按 y 坐标排序
 */
public final class ResourceIndex extends BaseTable {
    // 运行时映射
    public Hashtable byName = new Hashtable();
    public Hashtable byId = new Hashtable();

    // 排序后的对象行（按 y 坐标）
    public Vector objects = new Vector();
    public Vector flags = new Vector();

    /**
     * The first two shorts of the stream are read and discarded; the third gives the row count.
     */
    public final void load(DataInputStream in) throws IOException {
        in.readShort();
        in.readShort();
        short total = in.readShort();              // 总条目数
        gameObjects = new GameObject[total];            // 缓存可直接创建的对象
        rows = new short[total][4];           // 明细列：id/x/y/flag
        types = new byte[total];            // 类型
        sprites = new AnimatedSprite[total];       // 动画 sprite

        for (int i = 0; i < rows.length; i++) {
            rows[i][0] = in.readShort();       // 资源 id
            types[i] = in.readByte();          // 类型

            // An object is loaded for every row during reading, before the sorted list is built.
            gameObjects[i] = Background.load(rows[i][0], false);
            byte high = in.readByte();
            rows[i][1] = in.readShort();       // x
            rows[i][2] = in.readShort();       // y
            byte low = in.readByte();

            // The row keeps `high` above three low bits: high 2 and low 5 give 21, which
            // `insertSorted` reads back as animation index 2 and flag 5.
            rows[i][3] = (short) ((high << 3) + low); // 组合索引
        }
        rebuildIndex();
    }

    // 按 y 坐标实例化动画精灵并排序
    public final void rebuildIndex() {
        Vector sortedObjects = new Vector();
        Vector sortedFlags = new Vector();
        // With `fullLoad`, rows come from every cell of `grid` and the arrays are kept; otherwise
        // the flat `rows` are used and then set to null.
        if (!fullLoad) {
            for (int i = 0; i < rows.length; i++) {
                insertSorted(sortedObjects, sortedFlags, rows[i]);
            }
            gameObjects = null;
            rows = null;
            types = null;
            sprites = null;
        } else {
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[i].length; j++) {
                    short[][] rows = grid[i][j];

                    for (int k = 0; k < rows.length; k++) {
                        insertSorted(sortedObjects, sortedFlags, rows[k]);
                    }
                }
            }
        }
        objects = null;
        flags = null;
        // The previous list is replaced only after the new one is complete, because `insertSorted`
        // searches and removes from the old `objects` while building.
        objects = sortedObjects;
        flags = sortedFlags;
    }

    private void insertSorted(Vector sortedObjects, Vector sortedFlags, short[] row) {
        int type = 0;
        int value = 0;
        int col = 0;
        int row2 = 0;
        int offset = 0;
        short id = row[0];
        short x = row[1];
        short y = row[2];
        // Bits 3 to 7 give the animation index (0 to 31), and bits 0 to 2 give the flag kept in
        // `flags`.
        int animIndex = row[3] >>> 3 & 0x1F;
        int animFlag = row[3] & 0x7; // 低 3 位
        Object sprite = null;

        int i;
        // A sprite from the previous list with the same id, x, y, animation index and flag is
        // taken over and removed from that list, so it cannot match twice.
        for (i = 0; i < objects.size(); i++) {
            Object obj = objects.elementAt(i);
            byte objectAnim = (Byte) flags.elementAt(i);
            if (obj instanceof AnimatedSprite) {
                AnimatedSprite temp = (AnimatedSprite) obj;
                AnimatedSprite temp2 = temp;
                AnimatedSprite temp3 = temp;
                if (temp.frames.id == id && temp2.x == x && temp2.y == y && animIndex == temp2.getAnimIndex() && objectAnim == animFlag) {
                    sprite = temp2;
                    objects.removeElementAt(i);
                    flags.removeElementAt(i);
                    break;
                }
            }
        }

        if (sprite == null) {
            GameObject result = Background.load(id, false);
            if (result == null) {
                // If no object loads, the raw row is kept in its place. A loaded object that is
                // not a ComposedImage leaves sprite null, and the row is dropped.
                sprite = row;
            } else {
                if (result instanceof ComposedImage) {
                    AnimatedSprite temp4 = new AnimatedSprite((ComposedImage) result, x, y);
                    sprite = temp4;
                    // New sprites start the row's animation; the -1 argument is passed through to
                    // `play` unchanged.
                    temp4.play(animIndex, -1);
                }

            }
        }
        if (sprite != null) {
            for (i = 0; i < sortedObjects.size(); i++) {
                Object item = sortedObjects.elementAt(i);
                int objectY = 0;
                if (item instanceof AnimatedSprite) {
                    AnimatedSprite objectSprite = (AnimatedSprite) item;
                    objectY = objectSprite.y;
                } else {
                    short[] objectRow = (short[]) item;
                    objectY = objectRow[2];
                }

                // The strictly-greater test places the entry after any existing entries with the
                // same y, so ties keep their insertion order.
                if (objectY > y) {
                    sortedObjects.insertElementAt(sprite, i);
                    sortedFlags.insertElementAt(new Byte((byte) animFlag), i);
                    break;
                }
            }

            // No entry with a greater y was found, so it goes at the end; this also covers an
            // empty list.
            if (i >= sortedObjects.size()) {
                sortedObjects.addElement(sprite);
                sortedFlags.addElement(new Byte((byte) animFlag));
            }

        }
    }
}
