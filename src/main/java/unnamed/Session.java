package unnamed;

/**
 * The city management session of the lord's panel (CityPanel, state 42, and the city screen it
 * runs): the outcome flags and texts that CityScreen's answers to the management requests leave
 * behind, and the two steps MallScreen takes from its purchase message into the lord's panel.
 * The panel itself (its confirm dialog, pages, current city and chosen permission) is CityPanel.
 */
public final class Session {
    /** Cleared when the answer to an expel request arrives (CityScreen.onFiefExpelResult). */
    public static boolean expelPending;
    /** Set by the answers that changed the city's trait, tax rate or residence permission. */
    public static boolean traitUpdated;
    public static boolean taxUpdated;
    public static boolean residenceUpdated;
    /** Cleared when the country collection info arrives (CityScreen.applyCityInitState). */
    public static boolean loading;
    /** The outcome of the last country collection, shown by showResult. */
    public static String resultMessage = "";
    public static boolean resultSuccess;

    /** Shows the outcome of the country collection (resultMessage, or a plain text when empty). */
    public static void showResult() {
        String text = resultMessage;
        if (text == null || text.length() == 0) {
            text = resultSuccess ? "征收成功" : "征收失败";
        }
        TipPanel.showConfirm(text);
    }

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
