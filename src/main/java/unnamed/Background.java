package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Images, sprites and tile maps, drawn into Canvas2's current Graphics.
 *
 * Resources are addressed by numeric id. One is looked for in the objects already loaded, then in
 * the jar as "/<id>.dat", then in the record store "res_Rms" where downloaded resources are kept
 * (record 1 is its index: a short count, then pairs of shorts id and record id). An id found
 * nowhere draws as a blank placeholder image of a plain size. Downloads go through a
 * ResourceLoader (ResourceCache) configured by loadPack. Images are also kept by name: jar files
 * ("cLogo.png"), images made from downloaded bytes, off-screen buffers and names given to ids.
 *
 * Sprites are AnimatedSprites kept by name. Their state is 0 while the animation plays, 1 once it
 * has stopped, and 2 when no sprite has that name. Maps are kept by name with a camera (the map
 * point drawn at the screen's top-left corner).
 */
public final class Background {
    /** Pixel size of a tile map block, set by the map being drawn; TileMap reads them. */
    public static int blockWidth = 240;
    public static int blockHeight = 320;
    /** Blocks a tile map keeps cached out of view; follows the memory limit. */
    public static int cacheLimit = 16;

    /** Plain size of the blank placeholder image. */
    private static final int BLANK_SIZE = 16;
    /** Bytes of memory limit per cached map block. */
    private static final int BYTES_PER_BLOCK = 131072;
    /** Free heap below which memory counts as low. */
    private static final long LOW_FREE = 131072L;
    private static final String STORE_NAME = "res_Rms";

    /** Integer id -> GameObject, and the ids in load order (oldest first). */
    private static Hashtable objects = new Hashtable();
    private static Vector loadOrder = new Vector();
    /** Integer id -> Boolean: ids looked for and found nowhere, so they are not searched again. */
    private static Hashtable absent = new Hashtable();
    private static int usedBytes;
    private static int memoryLimit = 10485760;
    private static GameObject blank;

    /** String -> Image, and String -> Integer id for names given to resources by createImage. */
    private static Hashtable namedImages = new Hashtable();
    private static Hashtable namedIds = new Hashtable();

    /** String -> AnimatedSprite. */
    private static Hashtable sprites = new Hashtable();

    /** String -> map GameObject (a TileMap or a plain image), String -> int[] {camX, camY}. */
    private static Hashtable maps = new Hashtable();
    private static Hashtable cameras = new Hashtable();

    private static ResourceLoader loader = new ResourceCache();
    private static boolean configured;
    /** Integer ids the loader thread is fetching. */
    private static Vector pending = new Vector();
    private static Thread loaderThread;
    /** Bytes of downloaded resources kept in the record store; 0 keeps none. */
    private static int storeLimit = 153600;
    /** Integer id -> Integer record id, read from record 1 of the store on first use. */
    private static Hashtable storeIndex;

    // ------------------------------------------------------------------ drawing target

    /** MainCanvas hands over the screen's Graphics; drawing goes through Canvas2's target. */
    public static void draw(Graphics graphics) {
        Canvas2.prepare(graphics);
    }

    // ------------------------------------------------------------------ resources by id

    /**
     * The object of resource `id`; when it is found nowhere, the blank placeholder if placeholder
     * is true, else null.
     */
    public static GameObject load(int id, boolean placeholder) {
        GameObject object = find(id);
        return object != null ? object : placeholder ? blank() : null;
    }

    /** Loads resource `id` into the cache ahead of use. */
    public static void load(int id) {
        find(id);
    }

    private static GameObject find(int id) {
        if (id < 0) {
            return null;
        }
        Integer key = new Integer(id);
        GameObject object = (GameObject) objects.get(key);
        if (object == null && !absent.containsKey(key)) {
            object = readResource(id);
            if (object == null) {
                absent.put(key, Boolean.TRUE);
            } else {
                object.id = (short) id;
                keep(key, object);
            }
        }
        return object;
    }

    /**
     * A plain grey square with a darker edge, so that a screen without its art still shows where
     * its pictures, frames and buttons stand.
     */
    private static GameObject blank() {
        if (blank == null) {
            int[] pixels = new int[BLANK_SIZE * BLANK_SIZE];
            for (int i = 0; i < pixels.length; i++) {
                int x = i % BLANK_SIZE;
                int y = i / BLANK_SIZE;
                boolean edge = x == 0 || y == 0 || x == BLANK_SIZE - 1 || y == BLANK_SIZE - 1;
                pixels[i] = edge ? 0xFF707070 : 0xFFD0D0D0;
            }
            blank = new GameObject(Image.createRGBImage(pixels, BLANK_SIZE, BLANK_SIZE, true));
        }
        return blank;
    }

    private static void keep(Integer key, GameObject object) {
        GameObject old = (GameObject) objects.put(key, object);
        if (old != null) {
            usedBytes -= old.byteSize();
            loadOrder.removeElement(key);
        }
        loadOrder.addElement(key);
        usedBytes += object.byteSize();
        trim();
    }

    /** Drops the oldest objects until the cache fits the memory limit; the newest always stays. */
    private static void trim() {
        while (usedBytes > memoryLimit && loadOrder.size() > 1) {
            evict(((Integer) loadOrder.elementAt(0)).intValue());
        }
    }

    private static void evict(int id) {
        Integer key = new Integer(id);
        GameObject object = (GameObject) objects.remove(key);
        if (object != null) {
            usedBytes -= object.byteSize();
        }
        loadOrder.removeElement(key);
    }

    private static GameObject readResource(int id) {
        byte[] data = readJar("/" + id + ".dat");
        if (data == null) {
            data = readStore(id);
        }
        if (data != null) {
            try {
                return GameObject.read(data);
            } catch (Exception e) {
                DeviceInfo.logError("资源解析失败：" + id);
            }
        }
        return null;
    }

    private static byte[] readJar(String path) {
        InputStream in = Background.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static Hashtable storeIndex() {
        if (storeIndex == null) {
            storeIndex = new Hashtable();
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(STORE_NAME, false);
                if (store.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                    int count = in.readShort();
                    for (int i = 0; i < count; i++) {
                        Integer id = new Integer(in.readShort());
                        storeIndex.put(id, new Integer(in.readShort()));
                    }
                }
            } catch (Exception e) {
                // no store yet: nothing downloaded is kept
            }
            closeStore(store);
        }
        return storeIndex;
    }

    private static byte[] readStore(int id) {
        Integer record = (Integer) storeIndex().get(new Integer(id));
        byte[] data = null;
        if (record != null) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(STORE_NAME, false);
                data = store.getRecord(record.intValue());
            } catch (Exception e) {
                data = null;
            }
            closeStore(store);
        }
        return data;
    }

    /** Keeps a downloaded resource in the record store while the store stays within its limit. */
    private static void saveStore(int id, byte[] data) {
        Hashtable index = storeIndex();
        if (storeLimit <= 0 || index.containsKey(new Integer(id))) {
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(new byte[2], 0, 2);
            }
            if (store.getSize() + data.length <= storeLimit) {
                int record = store.addRecord(data, 0, data.length);
                index.put(new Integer(id), new Integer(record));
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeShort(index.size());
                for (Enumeration e = index.keys(); e.hasMoreElements();) {
                    Integer key = (Integer) e.nextElement();
                    out.writeShort(key.intValue());
                    out.writeShort(((Integer) index.get(key)).intValue());
                }
                byte[] table = bytes.toByteArray();
                store.setRecord(1, table, 0, table.length);
            }
        } catch (Exception e) {
            DeviceInfo.logError("资源保存失败：" + id);
        }
        closeStore(store);
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    // ------------------------------------------------------------------ images by id

    /** Draws image `id` with its top-left corner at x, y; mode as GameObject.draw. */
    public static void drawImage(int id, int x, int y, int mode) {
        GameObject.drawImage(Canvas2.g, load(id, true), x, y, mode);
    }

    public static void draw(int id, int x, int y, int mode) {
        drawImage(id, x, y, mode);
    }

    public static void drawIcon(int id, int x, int y, int mode) {
        drawImage(id, x, y, mode);
    }

    /** As drawImage(id, x, y, mode); centred true puts the image's centre at x, y. */
    public static void drawImage(int id, int x, int y, int mode, boolean centred) {
        if (centred) {
            x -= getImageWidth(id, 0) / 2;
            y -= getImageHeight(id, 0) / 2;
        }
        drawImage(id, x, y, mode);
    }

    /**
     * Draws the w by h part of image `id` that starts at sx, sy, at x, y (or centred on x, y when
     * centred is true). The part is cut to the image's bounds.
     */
    public static void drawImageRegion(int id, int x, int y, int sx, int sy, int w, int h, int mode, boolean centred) {
        GameObject object = load(id, true);
        Image image = object.image;
        if (image == null) {
            object.draw(Canvas2.g, x, y, 0, mode);
            return;
        }
        if (sx < 0) {
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        if (sx + w > image.getWidth()) {
            w = image.getWidth() - sx;
        }
        if (sy + h > image.getHeight()) {
            h = image.getHeight() - sy;
        }
        if (w > 0 && h > 0) {
            Canvas2.g.drawRegion(image, sx, sy, w, h, GameObject.toTransform(mode), centred ? x - w / 2 : x,
                    centred ? y - h / 2 : y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static int getImageWidth(int id, int frame) {
        return GameObject.getImageWidth(load(id, true), frame);
    }

    public static int getImageHeight(int id, int frame) {
        return GameObject.getImageHeight(load(id, true), frame);
    }

    public static int getWidth(int id, int frame) {
        return getImageWidth(id, frame);
    }

    public static int getHeight(int id, int frame) {
        return getImageHeight(id, frame);
    }

    public static int imageWidth(int id, int frame) {
        return getImageWidth(id, frame);
    }

    public static int imageHeight(int id, int frame) {
        return getImageHeight(id, frame);
    }

    public static int width(int id, int frame) {
        return getImageWidth(id, frame);
    }

    public static int height(int id, int frame) {
        return getImageHeight(id, frame);
    }

    public static int measureWidth(int id, int frame) {
        return getImageWidth(id, frame);
    }

    public static int measureHeight(int id, int frame) {
        return getImageHeight(id, frame);
    }

    public static int getSize(int id, int frame) {
        return getImageWidth(id, frame);
    }

    public static int scaled(int id, int frame) {
        return getImageHeight(id, frame);
    }

    public static int keyOf(int id, int frame) {
        return getImageHeight(id, frame);
    }

    public static int frameHeight(int id, int frame) {
        return getImageHeight(id, frame);
    }

    /** Loads image `id` ahead of use. */
    public static void loadImage(int id, int frame) {
        find(id);
    }

    /** Loads sprite resource `id` ahead of use. */
    public static void loadSprite(int id, int frame) {
        find(id);
    }

    /** True when resource `id` exists (loaded, in the jar or kept in the record store). */
    public static boolean hasImage(int id) {
        return find(id) != null;
    }

    /** True when the text names an image by number, as rich text's "p<id>" does. */
    public static boolean hasImage(String text) {
        if (text == null || text.length() == 0 || text.length() > 9) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** The image id a text names (see hasImage(String)), -1 when it names none. */
    public static int imageId(String text) {
        return hasImage(text) ? Integer.parseInt(text) : -1;
    }

    /**
     * True when image `id` can be drawn. One that is not here yet is fetched from the resource
     * server in the background, and turns true once it has arrived.
     */
    public static boolean isImageLoaded(int id) {
        if (find(id) != null) {
            return true;
        }
        if (id >= 0 && isResourceReady(id)) {
            loadResource(id);
        }
        return find(id) != null;
    }

    public static boolean isLoaded(int id) {
        return isImageLoaded(id);
    }

    public static boolean isValidImage(int id) {
        return id >= 0 && hasImage(id);
    }

    /** The image to show for `image`: itself once loaded, else a stand-in (TipPanel.pickImage). */
    public static short iconFor(int image, int side) {
        return TipPanel.pickImage(image, side);
    }

    // ------------------------------------------------------------------ images by name

    static Image namedImage(String name) {
        return name == null ? null : (Image) namedImages.get(name);
    }

    static void putNamedImage(String name, Image image) {
        namedImages.put(name, image);
    }

    /** Loads the jar image "/<name>"; a missing file gives the blank placeholder. */
    public static void loadImage(String name) {
        if (name != null && !namedImages.containsKey(name)) {
            Image image;
            try {
                image = Image.createImage("/" + name);
            } catch (Exception e) {
                image = blank().image;
            }
            namedImages.put(name, image);
        }
    }

    /** Keeps the image in `data` (PNG bytes) under a name; bytes that are no image keep nothing. */
    public static void registerImage(String name, byte[] data) {
        if (name != null && data != null) {
            try {
                namedImages.put(name, Image.createImage(data, 0, data.length));
            } catch (Exception e) {
                DeviceInfo.logError("图片数据错误：" + name);
            }
        }
    }

    /** Gives resource `id` a name, so the name draws and measures as that resource. */
    public static void createImage(String name, int id, int frame, int mode) {
        namedIds.put(name, new Integer(id));
        find(id);
    }

    public static void releaseImage(String name) {
        if (name != null) {
            namedImages.remove(name);
            namedIds.remove(name);
        }
    }

    public static void release(String name) {
        releaseImage(name);
    }

    /** Draws a named image; anchor as Graphics.drawImage (0 is the top-left corner). */
    public static void drawImage(String name, int x, int y, int mode, int anchor) {
        Image image = namedImage(name);
        if (image != null) {
            Canvas2.g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), GameObject.toTransform(mode), x, y,
                    anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        } else if (name != null && namedIds.containsKey(name)) {
            drawImage(((Integer) namedIds.get(name)).intValue(), x, y, mode);
        }
    }

    /** Width of a named image, 0 while there is none under that name. */
    public static int getImageWidth(String name) {
        Image image = namedImage(name);
        if (image != null) {
            return image.getWidth();
        }
        return name != null && namedIds.containsKey(name) ? getImageWidth(((Integer) namedIds.get(name)).intValue(), 0) : 0;
    }

    public static int getImageHeight(String name) {
        Image image = namedImage(name);
        if (image != null) {
            return image.getHeight();
        }
        return name != null && namedIds.containsKey(name) ? getImageHeight(((Integer) namedIds.get(name)).intValue(), 0) : 0;
    }

    public static int imageWidth(String name) {
        return getImageWidth(name);
    }

    public static int imageHeight(String name) {
        return getImageHeight(name);
    }

    // ------------------------------------------------------------------ caches

    /** Drops every resource loaded by id; what is still missing is looked for again. */
    public static void clearCache() {
        objects.clear();
        loadOrder.removeAllElements();
        absent.clear();
        usedBytes = 0;
    }

    /** clearCache, and the names given to resources. */
    public static void releaseImages() {
        clearCache();
        namedIds.clear();
    }

    /** Removes the sprites and drops the resources loaded by id. */
    public static void clear() {
        clearSprites();
        clearCache();
    }

    /** Removes the sprites and the maps. */
    public static void reset() {
        clearSprites();
        maps.clear();
        cameras.clear();
    }

    /** Everything a session loaded: sprites, maps, resources, and any download in progress. */
    public static void release() {
        reset();
        releaseImages();
        stopLoading();
    }

    /** Bytes the resources loaded by id may take; a map keeps one block per 128 KB of it. */
    public static void setMemoryLimit(int bytes) {
        memoryLimit = bytes;
        cacheLimit = bytes / BYTES_PER_BLOCK < 4 ? 4 : bytes / BYTES_PER_BLOCK;
        trim();
    }

    /** Bytes of downloaded resources kept in the record store; 0 keeps none. */
    public static void setBufferSize(int bytes) {
        storeLimit = bytes;
    }

    /** True when the heap is nearly full even after the cache fits its limit. */
    public static boolean isMemoryLow() {
        trim();
        Runtime runtime = Runtime.getRuntime();
        if (runtime.freeMemory() < LOW_FREE) {
            System.gc();
        }
        return runtime.freeMemory() < LOW_FREE;
    }

    // ------------------------------------------------------------------ downloads

    /** Sets the resource server, its folder and the bytes asked for per request. */
    public static void loadPack(String serverUrl, String folder, int bytesPerRequest) {
        if (configured) {
            // the loader's old request worker is stopped before a new one replaces it
            loader.reset();
        }
        loader.configure(serverUrl, folder, bytesPerRequest);
        configured = true;
    }

    public static void loadSet(String serverUrl, String folder, int bytesPerRequest) {
        loadPack(serverUrl, folder, bytesPerRequest);
    }

    /**
     * Fetches file `name` of `folder` from the server (blocking) and returns its bytes, or null
     * while it has not arrived completely.
     */
    public static byte[] download(String serverUrl, String folder, String name, boolean background) {
        if (!configured) {
            loadPack(serverUrl, folder, 5120);
        }
        byte[] data = loader.assembleNamed(name);
        if (data == null) {
            loader.prefetchNamed(serverUrl, folder, name, background);
            data = loader.assembleNamed(name);
        }
        if (data != null) {
            loader.evictNamed(name);
        }
        return data;
    }

    public static byte[] load(String serverUrl, String folder, String name, boolean background) {
        return download(serverUrl, folder, name, background);
    }

    /**
     * True when resource `unit` is here or has been downloaded completely. Otherwise the loader
     * thread is set to fetch it and this returns false.
     */
    public static boolean isResourceReady(int unit) {
        if (find(unit) != null) {
            return true;
        }
        if (!configured) {
            return false;
        }
        if (loader.assemble(unit) != null) {
            return true;
        }
        fetch(unit);
        return false;
    }

    /** Reads a downloaded resource into the cache and keeps its bytes in the record store. */
    public static void loadResource(int unit) {
        if (!configured || objects.containsKey(new Integer(unit))) {
            return;
        }
        byte[] data = loader.assemble(unit);
        if (data != null) {
            GameObject object = loader.readObject(unit);
            if (object != null) {
                Integer key = new Integer(unit);
                absent.remove(key);
                keep(key, object);
                saveStore(unit, data);
                loader.evict(unit);
            }
        }
        pending.removeElement(new Integer(unit));
    }

    /** Stops fetching: the queue is emptied and the request in flight is stopped. */
    public static void stopLoading() {
        synchronized (pending) {
            pending.removeAllElements();
            loaderThread = null;
        }
        if (configured) {
            loader.reset();
        }
    }

    /** Ends a loading run: nothing more is fetched, and what was read is dropped from the loader. */
    public static void finishLoading() {
        synchronized (pending) {
            pending.removeAllElements();
            loaderThread = null;
        }
        for (Enumeration e = objects.keys(); e.hasMoreElements();) {
            loader.evict(((Integer) e.nextElement()).intValue());
        }
    }

    private static void fetch(int unit) {
        Integer key = new Integer(unit);
        synchronized (pending) {
            if (!pending.contains(key)) {
                pending.addElement(key);
            }
            if (loaderThread == null) {
                loaderThread = new Thread(new Runnable() {
                    public void run() {
                        runLoader();
                    }
                });
                loaderThread.start();
            }
        }
    }

    /** The loader thread: fetches the queued ids in turn until the queue is empty or stopped. */
    private static void runLoader() {
        Thread self = Thread.currentThread();
        while (true) {
            Integer unit;
            synchronized (pending) {
                if (loaderThread != self) {
                    return;
                }
                if (pending.isEmpty()) {
                    loaderThread = null;
                    return;
                }
                unit = (Integer) pending.elementAt(0);
            }
            loader.prefetch(unit.intValue(), true);
            synchronized (pending) {
                if (pending.removeElement(unit) && loader.assemble(unit.intValue()) == null) {
                    // not complete yet: tried again after the others
                    pending.addElement(unit);
                }
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ------------------------------------------------------------------ sprites

    private static AnimatedSprite sprite(String name) {
        return name == null ? null : (AnimatedSprite) sprites.get(name);
    }

    /** The sprite frames of resource `id`: itself, a plain image as one frame, or a blank. */
    private static ComposedImage composed(int id) {
        GameObject object = find(id);
        if (object instanceof ComposedImage) {
            return (ComposedImage) object;
        }
        return object != null ? ComposedImage.wrap(object, id) : ComposedImage.blank(id);
    }

    /**
     * Makes sprite `name` from resource `id` at x, y, stopped, unless a sprite of that name
     * exists. When the resource is found nowhere the sprite gets blank frames if placeholder is
     * true, and is not made if it is false. Returns 0 when a sprite was made, 2 when one existed
     * and 1 when none was made.
     */
    public static int loadSprite(String name, int id, int x, int y, boolean placeholder) {
        if (name == null) {
            return 1;
        }
        if (sprites.containsKey(name)) {
            return 2;
        }
        if (!placeholder && find(id) == null) {
            return 1;
        }
        sprites.put(name, new AnimatedSprite(composed(id), x, y));
        return 0;
    }

    public static void createSprite(String name, int id, int x, int y) {
        loadSprite(name, id, x, y, true);
    }

    public static void createSprite(String name, int id, int x, int y, boolean placeholder) {
        loadSprite(name, id, x, y, placeholder);
    }

    public static void createOverlaySprite(String name, int id, int x, int y, boolean placeholder) {
        loadSprite(name, id, x, y, placeholder);
    }

    public static void create(String name, int id, int x, int y) {
        loadSprite(name, id, x, y, true);
    }

    public static int createAnim(String name, int id, int x, int y) {
        return loadSprite(name, id, x, y, true);
    }

    public static int ensureAnim(String name, int id, int x, int y, boolean placeholder) {
        return loadSprite(name, id, x, y, placeholder);
    }

    public static void setFrameAt(String name, int id, int x, int y) {
        loadSprite(name, id, x, y, true);
    }

    /** Gives a sprite the frames of resource `id`, keeping its animation and frame where they fit. */
    public static void setAnimRes(String name, int id) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null && sprite.frames.id != id) {
            sprite.setFrames(composed(id));
        }
    }

    public static void setImage(String name, int id) {
        setAnimRes(name, id);
    }

    public static void setSpriteImage(String name, int id) {
        setAnimRes(name, id);
    }

    /**
     * Plays animation `action` from its first frame: loops -1 repeats it, 0 plays it once, n more
     * than 0 plays it n more times.
     */
    public static void setAction(String name, int action, int loops) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.play(action, loops);
        }
    }

    public static void setAnimation(String name, int action, int loops) {
        setAction(name, action, loops);
    }

    public static void setSpriteAction(String name, int action, int loops) {
        setAction(name, action, loops);
    }

    public static void start(String name, int action, int loops) {
        setAction(name, action, loops);
    }

    public static void setFrame(String name, int action, int loops) {
        setAction(name, action, loops);
    }

    /** Shows frame `frame` of animation `action`; playing false stops the animation there. */
    public static void setActionFrame(String name, int action, int frame, boolean playing) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.setAnim(action, frame, playing);
        }
    }

    public static void setFrameRange(String name, int action, int frame, boolean playing) {
        setActionFrame(name, action, frame, playing);
    }

    /** Moves the current animation to frame `frame`. */
    public static void setEffectFrame(String name, int frame) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.setAnim(sprite.getAnimIndex(), frame, true);
        }
    }

    /** 0 while the animation plays, 1 once it has stopped, 2 when there is no such sprite. */
    public static int getSpriteState(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 2 : sprite.looping ? 0 : 1;
    }

    public static int animState(String name) {
        return getSpriteState(name);
    }

    public static int getActionState(String name) {
        return getSpriteState(name);
    }

    public static int getState(String name) {
        return getSpriteState(name);
    }

    public static int getEffectState(String name) {
        return getSpriteState(name);
    }

    /** Current animation, -1 when there is no such sprite. */
    public static int getAction(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? -1 : sprite.getAnimIndex();
    }

    public static int currentAction(String name) {
        return getAction(name);
    }

    /** Current frame of the current animation, -1 when there is no such sprite. */
    public static int getFrame(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? -1 : sprite.getFrameNo();
    }

    public static int currentFrame(String name) {
        return getFrame(name);
    }

    /** Frames in the current animation, 0 when there is no such sprite. */
    public static int getFrameCount(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 0 : ((Vector) sprite.frames.animations.elementAt(sprite.getAnimIndex())).size();
    }

    public static void setPosition(String name, int x, int y) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.setPosition(x, y);
        }
    }

    public static void setAnimPosition(String name, int x, int y) {
        setPosition(name, x, y);
    }

    public static void setSpritePosition(String name, int x, int y) {
        setPosition(name, x, y);
    }

    public static void setEffectPosition(String name, int x, int y) {
        setPosition(name, x, y);
    }

    public static void setX(String name, int x) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.setPosition(x, sprite.y);
        }
    }

    public static void setY(String name, int y) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.setPosition(sprite.x, y);
        }
    }

    public static int getX(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 0 : sprite.x;
    }

    public static int getY(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 0 : sprite.y;
    }

    /** Size of the sprite's frame box, 0 when there is no such sprite. */
    public static int getWidth(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 0 : sprite.frames.width;
    }

    public static int getHeight(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 0 : sprite.frames.height;
    }

    public static int animWidth(String name) {
        return getWidth(name);
    }

    public static int animHeight(String name) {
        return getHeight(name);
    }

    /** Where the sprite's position lies inside its frame box, from the box's left and top. */
    public static int getOffsetX(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 0 : sprite.frames.anchorX;
    }

    public static int getOffsetY(String name) {
        AnimatedSprite sprite = sprite(name);
        return sprite == null ? 0 : sprite.frames.anchorY;
    }

    public static int anchorX(String name) {
        return getOffsetX(name);
    }

    public static int anchorY(String name) {
        return getOffsetY(name);
    }

    /** Advances the sprite's animation by the time passed. */
    public static void updateSprite(String name) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.update();
        }
    }

    /**
     * As updateSprite(name); the second argument is not used here, the frame time comes from the
     * sprite's resource.
     */
    public static void updateSprite(String name, int unused) {
        updateSprite(name);
    }

    public static void update(String name, int unused) {
        updateSprite(name);
    }

    public static void updateAnim(String name) {
        updateSprite(name);
    }

    public static void updateEffect(String name) {
        updateSprite(name);
    }

    public static void hide(String name) {
        updateSprite(name);
    }

    /** Draws the sprite at its position; direction flips it as GameObject.draw's mode does. */
    public static void drawSprite(String name, int direction) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprite.draw(Canvas2.g, direction);
        }
    }

    public static void drawSprite(String name) {
        drawSprite(name, 0);
    }

    public static void drawAnim(String name, int direction) {
        drawSprite(name, direction);
    }

    public static void paint(String name) {
        drawSprite(name, 0);
    }

    public static void setFrameIndex(String name, int direction) {
        drawSprite(name, direction);
    }

    /** Hiding removes the sprite; a sprite is shown while it exists. */
    public static void setVisible(String name, boolean visible) {
        if (!visible && name != null) {
            sprites.remove(name);
        }
    }

    /** Removes a sprite; release also drops its resource from the cache. */
    public static void removeSprite(String name, boolean release) {
        AnimatedSprite sprite = sprite(name);
        if (sprite != null) {
            sprites.remove(name);
            if (release) {
                evict(sprite.frames.id);
            }
        }
    }

    public static void clearSprites() {
        sprites.clear();
    }

    public static void clearFrames() {
        clearSprites();
    }

    /** Ends the effects a scene script started: stops the sound that plays. */
    public static void clearEffects() {
        DeviceInfo.stopSound();
    }

    /**
     * The names sorted by their sprites' y, top first; names without a sprite come first. Empty
     * (null) names are left out.
     */
    public static String[] sortByDepth(String[] names) {
        int count = 0;
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i] != null) {
                count++;
            }
        }
        String[] sorted = new String[count];
        int[] depth = new int[count];
        for (int i = 0, n = 0; n < count; i++) {
            if (names[i] == null) {
                continue;
            }
            AnimatedSprite sprite = sprite(names[i]);
            int y = sprite == null ? Integer.MIN_VALUE : sprite.y;
            int j = n++;
            // insertion sort keeps equal depths in their given order
            while (j > 0 && depth[j - 1] > y) {
                sorted[j] = sorted[j - 1];
                depth[j] = depth[j - 1];
                j--;
            }
            sorted[j] = names[i];
            depth[j] = y;
        }
        return sorted;
    }

    /** Brings every map's block window to its camera. */
    public static void prepare() {
        for (Enumeration e = maps.keys(); e.hasMoreElements();) {
            endMapUpdate((String) e.nextElement());
        }
    }

    /** Advances every sprite's animation. */
    public static void advance() {
        for (Enumeration e = sprites.elements(); e.hasMoreElements();) {
            ((AnimatedSprite) e.nextElement()).update();
        }
    }

    // ------------------------------------------------------------------ maps

    private static GameObject map(String name) {
        return name == null ? null : (GameObject) maps.get(name);
    }

    private static int[] camera(String name) {
        int[] camera = (int[]) cameras.get(name);
        if (camera == null) {
            camera = new int[2];
            cameras.put(name, camera);
        }
        return camera;
    }

    /** Empties map `name`; release also drops its resource from the cache. */
    public static void initMap(String name, boolean release) {
        releaseMap(name, release);
    }

    /** Map `name` shows resource `id` (a TileMap or an image) with the camera at x, y. */
    public static void loadMap(String name, int id, int x, int y) {
        releaseMap(name, false);
        GameObject map = load(id, false);
        maps.put(name, map != null ? map : blankMap());
        int[] camera = camera(name);
        camera[0] = x;
        camera[1] = y;
    }

    public static void createMap(String name, int id, int x, int y) {
        loadMap(name, id, x, y);
    }

    public static void releaseMap(String name, boolean release) {
        GameObject map = map(name);
        if (map != null) {
            maps.remove(name);
            if (release) {
                evict(map.id);
            }
        }
        if (name != null) {
            cameras.remove(name);
        }
    }

    public static void setCameraX(String name, int x) {
        camera(name)[0] = x;
    }

    public static void setCameraY(String name, int y) {
        camera(name)[1] = y;
    }

    public static int getCameraX(String name) {
        return camera(name)[0];
    }

    public static int getCameraY(String name) {
        return camera(name)[1];
    }

    public static void setMapX(String name, int x) {
        setCameraX(name, x);
    }

    public static void setMapY(String name, int y) {
        setCameraY(name, y);
    }

    public static void setScrollX(String name, int x) {
        setCameraX(name, x);
    }

    public static void setScrollY(String name, int y) {
        setCameraY(name, y);
    }

    public static int getScrollX(String name) {
        return getCameraX(name);
    }

    public static int getScrollY(String name) {
        return getCameraY(name);
    }

    /** Size of map `name` in pixels, 0 when there is none. */
    public static int getMapWidth(String name) {
        return GameObject.getImageWidth(map(name), 0);
    }

    public static int getMapHeight(String name) {
        return GameObject.getImageHeight(map(name), 0);
    }

    /** Before a frame's scrolling: a block map's window is brought to where the camera stands. */
    public static void beginMapUpdate(String name) {
        GameObject map = map(name);
        if (map instanceof TileMap) {
            ((TileMap) map).updateWindow(getCameraX(name), getCameraY(name), DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }
    }

    /** After scrolling: a block map reads the blocks that came into view. */
    public static void endMapUpdate(String name) {
        beginMapUpdate(name);
    }

    /** Drops a block map's window, so its blocks are read again for the next view. */
    public static void resetMap(String name) {
        GameObject map = map(name);
        if (map instanceof TileMap) {
            ((TileMap) map).resetWindow();
        }
    }

    /** Draws the map's ground over the screen, seen from its camera. */
    public static void drawMapBackground(String name) {
        GameObject map = map(name);
        if (map != null) {
            int[] camera = camera(name);
            if (map instanceof TileMap) {
                ((TileMap) map).paintView(Canvas2.g, 0, 0, camera[0], camera[1], DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
            } else {
                map.draw(Canvas2.g, -camera[0], -camera[1], 0, 0);
            }
        }
    }

    /**
     * Draws the objects placed on the map that fall within width by height pixels from the
     * screen's top-left corner, in their y order. Animated objects advance as they are drawn.
     */
    public static void drawMapLayer(String name, int width, int height) {
        GameObject map = map(name);
        if (!(map instanceof TileMap) || ((TileMap) map).objects == null) {
            return;
        }
        ResourceIndex index = ((TileMap) map).objects;
        int[] camera = camera(name);
        Graphics g = Canvas2.g;
        for (int i = 0; i < index.objects.size(); i++) {
            Object item = index.objects.elementAt(i);
            int direction = ((Byte) index.flags.elementAt(i)).byteValue() & 3;
            if (item instanceof AnimatedSprite) {
                AnimatedSprite sprite = (AnimatedSprite) item;
                int left = sprite.x - camera[0] - sprite.frames.anchorX;
                int top = sprite.y - camera[1] - sprite.frames.anchorY;
                sprite.update();
                if (left < width && top < height && left + sprite.frames.width > 0 && top + sprite.frames.height > 0) {
                    sprite.drawAt(g, camera[0], camera[1], direction);
                }
            } else {
                short[] row = (short[]) item;
                int x = row[1] - camera[0];
                int y = row[2] - camera[1];
                if (x < width && y < height) {
                    GameObject.drawById(g, row[0], x, y, direction);
                }
            }
        }
    }

    /** Draws the whole map: its ground, then the objects on it. */
    public static void drawMap(String name) {
        drawMapBackground(name);
        drawMapLayer(name, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
    }

    public static void renderMap(String name) {
        drawMap(name);
    }


    /** Plain size of the ground of a map whose resource is found nowhere (see blankMap). */
    private static final int BLANK_MAP_WIDTH = 1280;
    private static final int BLANK_MAP_HEIGHT = 960;

    /**
     * The ground of a map whose resource is found nowhere: it draws nothing but has a plain map's
     * size, so a scene places and scrolls its objects as on a map (the 16-pixel blank image would
     * clamp every scroll to the corner and leave the scene's objects off the screen).
     */
    private static GameObject blankMap() {
        return new GameObject() {
            public int getWidth(int frame) {
                return BLANK_MAP_WIDTH;
            }

            public int getHeight(int frame) {
                return BLANK_MAP_HEIGHT;
            }
        };
    }
}
