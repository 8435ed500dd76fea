package unnamed;

/**
 * The city management session of the lord's panel (CityPanel, state 42, and the city screen it
 * runs): the flags CityScreen's answers to the management requests raise, and the two steps
 * MallScreen takes from its purchase message into the lord's panel. The panel itself (its confirm
 * dialog, pages, current city, chosen permission and collection result) is CityPanel.
 */
public final class Session {
    /** Cleared when the answer to an expel request arrives (CityScreen.onFiefExpelResult). */
    public static boolean expelPending;
    /**
     * Raised by the answers that changed the managed city's trait, tax rate or residence
     * permission (the panel draws those values from CityData, which the answers updated).
     */
    public static boolean traitUpdated;
    public static boolean taxUpdated;
    public static boolean residenceUpdated;

    /**
     * Leaves CityPanel's confirm dialog (openConfirmDialog / pollExpand / drawConfirmDialog): the
     * caller stops drawing it, and the key that answered it is dropped so it does not act again.
     */
    public static void closeMessage() {
        InputState.clear();
    }

    /** Opens the lord's panel (CityPanel) on page; MallScreen then runs its update and render. */
    public static void begin(int page) {
        CityPanel.initLayout();
        CityPanel.setPage(page);
    }
}
