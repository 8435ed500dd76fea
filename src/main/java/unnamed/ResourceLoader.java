package unnamed;

/**
 * Fetches resources in chunks from the game's resource server and reads them (ResourceCache).
 * Background keeps one and drives it.
 */
public interface ResourceLoader {
    /** Sets the server, its resource folder and the bytes asked for per request. */
    void configure(String serverUrl, String folder, int bytesPerRequest);

    /** Stops the request in flight. */
    void reset();

    /** Fetches the chunks of resource `assetId` still missing; blocks while it does. */
    void prefetch(int assetId, boolean background);

    /** The resource once every chunk has arrived, else null. */
    GameObject readObject(int assetId);

    void evict(int assetId);

    /** The resource's bytes once every chunk has arrived, else null. */
    byte[] assemble(int assetId);

    void prefetchNamed(String serverUrl, String folder, String objectName, boolean background);

    byte[] assembleNamed(String objectName);

    void evictNamed(String objectName);
}
