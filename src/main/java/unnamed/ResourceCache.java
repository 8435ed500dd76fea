/*
 * Downloads resources over HTTP in ranged chunks and caches them in memory, keyed either by
 * integer asset id or by object name. `configure` must run first: it creates the requester and
 * fixes the chunk size. A prefetch asks `list.action` for the total length, splits it into pieces
 * of `chunkSize - 1` bytes and requests each missing piece from `get.action`, blocking for up to
 * 30 s per request. Chunks that failed stay null in the cache, so a later prefetch asks only for
 * those. `assemble` joins the chunks only once every one is present, and `readObject` parses the
 * result into a `GameObject`.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * 负责资源的 HTTP 分段下载/缓存
 */
public final class ResourceCache implements ResourceLoader {
    // 缓存上下文
    private HttpRequester downloader = null;
    /**
     * Bytes per request as passed to `configure`; one less is used as the chunk length.
     */
    private int chunkSize = 0;
    // 资源基础信息
    private static String basePath = null;
    /**
     * Both paths are static, so a second `configure` on any instance changes them for every
     * instance.
     */
    private static String resourcePath= null;

    // 缓存数据
    private Hashtable chunkSizes = new Hashtable(); // assetId -> int[]
    /**
     * Arrays parallel to the `chunkSizes` entry of the same key; a null slot marks a chunk not yet
     * received.
     */
    private Hashtable chunkData = new Hashtable();  // assetId -> byte[][]
    private Hashtable namedChunkSizes = new Hashtable(); // name -> int[]
    private Hashtable namedChunkData = new Hashtable();  // name -> byte[][]

    // 配置 HTTP 下载器
    public final void configure(String serverUrl, String folder, int bytesPerRequest) {
        chunkSize = bytesPerRequest;
        basePath = serverUrl;
        resourcePath = folder;
        // A new requester replaces any earlier one, including one with a request in flight.
        downloader = new HttpRequester(bytesPerRequest);
    }

    public final void reset() {
        // Needs `configure` to have run, since `downloader` starts out null.
        downloader.stop();
    }

    // 预加载：先取大小，再逐段请求
    public final void prefetch(int assetId, boolean background) {
        // Skips the whole call while another request is in flight, so overlapping prefetches don't
        // share the requester.
        if (downloader == null || downloader.hasPendingRequest()) return;
        try {
            if (this.downloader != null) {
                Integer key = new Integer(assetId);
                byte[][] chunks = null;
                Object cachedChunks = chunkData.get(key);
                if (cachedChunks != null) chunks = (byte[][]) cachedChunks;

                int[] sizes = null;
                Object cachedSizes = chunkSizes.get(key);
                if (cachedSizes == null) {
                    // The server name is the asset id plus ".dat", for example 57 becomes
                    // "57.dat".
                    sizes = requestChunkSizes(basePath, resourcePath, assetId + ".dat", background);
                } else {
                    sizes = (int[]) cachedSizes;
                }

                // A size list with no cached chunks starts an all-null array of the same length;
                // if the size request failed, nothing is cached.
                if (chunks == null && sizes != null) {
                    chunks = new byte[sizes.length][];
                }
                if (chunks != null && sizes != null) {
                    int offset = 0;
                    // The offset advances by each chunk's size whether or not that chunk was
                    // fetched: sizes {1023, 1023, 54} give offsets 0, 1023 and 2046.
                    for (int i = 0; i < chunks.length; i++) {
                        if (chunks[i] == null) {
                            chunks[i] = requestChunk(basePath, resourcePath + assetId + ".dat",
                                    offset, sizes[i], background);
                        }
                        offset += sizes[i];
                    }
                    // Stored even when some chunks are still null, so the next prefetch resumes
                    // with the missing ones.
                    chunkData.put(key, chunks);
                    chunkSizes.put(key, sizes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取 GameObject，如果为空则删除缓存数据
    public final GameObject readObject(int assetId) {
        try {
            // Null until every chunk has arrived, in which case no parse is tried and null is
            // returned.
            byte[] raw = assemble(assetId);
            if (raw != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(raw);
                GameObject gameObject = GameObject.read(new DataInputStream(bis));
                if (gameObject != null) {
                    // The parsed object takes the asset id, narrowed to short.
                    gameObject.id = (short) assetId;
                } else {
                    // A parse that yields null drops the cached chunks, so the next prefetch
                    // downloads the asset again.
                    evict(assetId);
                }
                return gameObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void evict(int assetId) {
        Integer key = new Integer(assetId);
        chunkData.remove(key);
        chunkSizes.remove(key);
    }

    // 将块组合成完整数据
    public final byte[] assemble(int assetId) {
        Integer key = new Integer(assetId);
        if (chunkData.containsKey(key)) {
            byte[][] chunks = (byte[][]) chunkData.get(key);
            return concatChunks(chunks);
        }
        return null;
    }

    // 预加载：先取大小，再逐段请求
    public final void prefetchNamed(String serverUrl, String folder, String objectName, boolean background) {
        // Same flow as `prefetch`, but keyed by name, and the server URL and folder come from the
        // caller instead of `configure`.
        if (downloader == null || downloader.hasPendingRequest()) return;
        try {
            if (this.downloader != null) {
                byte[][] chunks = null;
                Object cachedChunks = namedChunkData.get(objectName);
                if (cachedChunks != null) chunks = (byte[][]) cachedChunks;

                int[] sizes = null;
                Object cachedSizes = namedChunkSizes.get(objectName);
                if (cachedSizes == null) {
                    sizes = requestChunkSizes(serverUrl, folder, objectName, background);
                } else {
                    sizes = (int[]) cachedSizes;
                }

                if (chunks == null && sizes != null) {
                    chunks = new byte[sizes.length][];
                }
                if (chunks != null && sizes != null) {
                    int offset = 0;
                    for (int i = 0; i < chunks.length; i++) {
                        if (chunks[i] == null) {
                            // The chunk path is the folder and name joined directly, with no
                            // separator added.
                            chunks[i] = requestChunk(serverUrl, folder + objectName,
                                    offset, sizes[i], background);
                        }
                        offset += sizes[i];
                    }
                    // Kept in the named tables, separate from id-keyed assets, so a name and an id
                    // never collide.
                    namedChunkData.put(objectName, chunks);
                    namedChunkSizes.put(objectName, sizes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将块组合成完整数据
    public final byte[] assembleNamed(String objectName) {
        if (namedChunkData.containsKey(objectName)) {
            byte[][] chunks = (byte[][]) namedChunkData.get(objectName);
            return concatChunks(chunks);
        }
        return null;
    }

    // 删除缓存数据
    public final void evictNamed(String objectName) {
        namedChunkSizes.remove(objectName);
        namedChunkData.remove(objectName);
    }

    // 请求资源的分块大小
    private int[] requestChunkSizes(String serverUrl, String folder, String objectName, boolean background) {
        // Null is returned when the requester is busy, the request fails, it times out, or the
        // reply has no colon.
        int[] result = null;
        if (!downloader.hasPendingRequest()) {
            if (downloader.requestGet(serverUrl + "resource/list.action?"
                    + "path=" + folder + "&name=" + objectName + "&target=1")) {
                long start = System.currentTimeMillis();
                // Polls every 50 ms for up to 30 s; `background` picks `sleepInBackground` over
                // `sleep`.
                while (downloader.hasPendingRequest() && System.currentTimeMillis() - start <= 30000L) {
                    if (!background) {
                        DeviceInfo.sleep(50L);
                    } else {
                        DeviceInfo.sleepInBackground(50L);
                    }
                }
                // After a timeout the request may still be pending, and then no data is read.
                if (downloader.getResponseData() != null) {
                    try {
                        byte[] raw = downloader.takeResponseData();
                        String response = new String(raw, "utf-8");
                        int colon = response.indexOf(":");
                        if (colon >= 0) {
                            // The text before the colon is the total length. With chunkSize 1024
                            // and a length of 2100, chunkLength is 1023, the remainder is 54 and
                            // the count is 3, giving {1023, 1023, 54}. A length of 0 gives an
                            // empty array.
                            int totalLength = Integer.parseInt(response.substring(0, colon));
                            int chunkLength = chunkSize - 1;
                            int remainder = totalLength % chunkLength;
                            int chunkCount = totalLength / chunkLength + (remainder == 0 ? 0 : 1);
                            result = new int[chunkCount];
                            for (int i = 0; i < chunkCount; i++) {
                                result[i] = chunkLength;
                            }
                            if (remainder != 0) {
                                result[chunkCount - 1] = remainder;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    // 请求指定分块数据
    private byte[] requestChunk(String serverUrl, String localPath, int offset, int length, boolean background) {
        // A null result leaves the slot empty in the caller's array, so that chunk is requested
        // again on the next prefetch.
        byte[] data = null;
        if (!downloader.hasPendingRequest()) {
            if (downloader.requestGet(serverUrl + "resource/get.action?"
                    + "name=" + localPath + "&start=" + offset + "&length=" + length)) {
                long start = System.currentTimeMillis();
                while (downloader.hasPendingRequest() && System.currentTimeMillis() - start <= 30000L) {
                    if (!background) {
                        DeviceInfo.sleep(50L);
                    } else {
                        DeviceInfo.sleepInBackground(50L);
                    }
                }
                if (downloader.getResponseData() != null) {
                    data = downloader.takeResponseData();
                }
            }
        }
        return data;
    }

    // 组合分块数据
    private static byte[] concatChunks(byte[][] chunks) {
        boolean complete = true;
        int total = 0;
        for (int i = 0; i < chunks.length; i++) {
            if (chunks[i] == null) {
                complete = false;
                break;
            }
            total += chunks[i].length;
        }
        if (complete) {
            byte[] result = new byte[total];
            int pos = 0;
            for (int i = 0; i < chunks.length; i++) {
                System.arraycopy(chunks[i], 0, result, pos, chunks[i].length);
                pos += chunks[i].length;
            }
            return result;
        }
        return null;
    }
}
