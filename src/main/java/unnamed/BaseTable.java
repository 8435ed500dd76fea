package unnamed;

/**
 * Rows of placed objects (id, x, y, packed animation index and flag) as a table reads them, and
 * what was made of each row. ResourceIndex extends it.
 */
public class BaseTable {
    /** The object loaded for each row's id, null where none loads. */
    public GameObject[] gameObjects;
    /** id, x, y, then (animation index << 3) + flag. */
    public short[][] rows;
    public byte[] types;
    public AnimatedSprite[] sprites;
    /**
     * When true the rows are kept by cell in grid (grid[i][j] holds that cell's rows) and
     * rebuildIndex takes them from there; when false they are read into rows and dropped once
     * indexed.
     */
    public boolean fullLoad;
    public short[][][][] grid;
}
