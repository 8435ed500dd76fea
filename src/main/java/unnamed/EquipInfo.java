package unnamed;

/**
 * The quality of an equipment piece by name (the equipment itself is InventoryData).
 */
public final class EquipInfo {

    /**
     * The name of the piece's quality, as "普通".
     */
    public static String getQuality(long item) {
        return InventoryData.getDescription(item);
    }
}
