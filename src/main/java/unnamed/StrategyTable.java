/*
 * Keeps two tables read from DataReader streams: strategies (id, name, type, template id, short
 * parameters) in this class's arrays, and text templates written into ResourceData's arrays.
 * getDescription joins them by finding the strategy by id, then its template, then that template's
 * first text of kind 1, and filling its "#" placeholders with the parameters in order. Both loads
 * must run before getDescription, and each load replaces earlier data.
 */
package unnamed;

public final class StrategyTable {
    private static short[] ids;
    private static String[] names;
    private static byte[] types;
    private static short[] templateIds;
    private static short[][] params;

    /**
     * Stream layout: a short count, then per strategy a short id, a string name, a byte type, a
     * short template id, a byte parameter count and that many shorts.
     */
    public static void load(final String s) {
        final short count;
        ids = new short[count = DataReader.readShort(s)];
        names = new String[count];
        ids = new short[count];
        types = new byte[count];
        templateIds = new short[count];
        params = new short[count][];
        for (int i = 0; i < count; ++i) {
            ids[i] = DataReader.readShort(s);
            names[i] = DataReader.readString(s);
            types[i] = DataReader.readByte(s);
            templateIds[i] = DataReader.readShort(s);
            final byte paramCount;
            params[i] = new short[paramCount = DataReader.readByte(s)];
            for (int j = 0; j < paramCount; ++j) {
                params[i][j] = DataReader.readShort(s);
            }
        }
    }

    /**
     * Stream layout: a short count, then per template a short id, a string, a byte type, a counted
     * list of level bytes, a counted list of state bytes and a counted list of texts.
     */
    public static void loadTemplates(final String s) {
        final short count;
        ResourceData.ids = new short[count = DataReader.readShort(s)];
        ResourceData.urls = new String[count];
        ResourceData.types = new byte[count];
        ResourceData.levels = new byte[count][];
        ResourceData.states = new byte[count][];
        ResourceData.extras = new byte[count][];
        ResourceData.texts = new String[count][];
        for (int i = 0; i < count; ++i) {
            ResourceData.ids[i] = DataReader.readShort(s);
            ResourceData.urls[i] = DataReader.readString(s);
            ResourceData.types[i] = DataReader.readByte(s);
            final byte levelCount;
            ResourceData.levels[i] = new byte[levelCount = DataReader.readByte(s)];
            for (int j = 0; j < levelCount; ++j) {
                ResourceData.levels[i][j] = DataReader.readByte(s);
            }
            final byte stateCount;
            ResourceData.states[i] = new byte[stateCount = DataReader.readByte(s)];
            for (int k = 0; k < stateCount; ++k) {
                ResourceData.states[i][k] = DataReader.readByte(s);
            }
            final byte textCount;
            ResourceData.texts[i] = new String[textCount = DataReader.readByte(s)];
            ResourceData.extras[i] = new byte[textCount];
            // Each text has a kind byte and a string for kinds 0, 1 and 2; kind 2 ends the list
            // early, leaving the remaining texts null with kind 0, and any other kind reads no
            // string.
            for (int l = 0; l < textCount; ++l) {
                ResourceData.extras[i][l] = DataReader.readByte(s);
                if (ResourceData.extras[i][l] == 0) {
                    ResourceData.texts[i][l] = DataReader.readString(s);
                } else if (ResourceData.extras[i][l] == 1) {
                    ResourceData.texts[i][l] = DataReader.readString(s);
                } else if (ResourceData.extras[i][l] == 2) {
                    ResourceData.texts[i][l] = DataReader.readString(s);
                    break;
                }
            }
        }
    }

    /**
     * Returns "" when the strategy, its template or a kind-1 text is not found.
     */
    public static String getDescription(final int strategyId) {
        final long key = strategyId;
        int index = -1;
        for (int i = 0; i < StrategyTable.ids.length; ++i) {
            if (StrategyTable.ids[i] == key) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            final short templateId = StrategyTable.templateIds[index];
            final short[] values = StrategyTable.params[index];
            int templateIndex = -1;
            for (int j = 0; j < ResourceData.ids.length; ++j) {
                if (ResourceData.ids[j] == templateId) {
                    templateIndex = j;
                    break;
                }
            }
            if (templateIndex >= 0) {
                for (int k = 0; k < ResourceData.extras[templateIndex].length; ++k) {
                    if (ResourceData.extras[templateIndex][k] == 1) {
                        String text = ResourceData.texts[templateIndex][k];
                        // 依次用参数替换文本中的 "#" 占位符
                        for (int l = 0; l < values.length; ++l) {
                            int pos;
                            if ((pos = text.indexOf("#")) >= 0) {
                                text = DeviceInfo.replaceAt(text, pos, values[l] + "");
                            }
                        }
                        return text;
                    }
                }
            }
        }
        return "";
    }

    /**
     * The strategy script (scriptSkill.sc), in load's layout.
     */
    public static void loadStrategyIds(final String s) {
        load(s);
    }

    /**
     * The strategy text templates (scriptSkillEffect.sc), in loadTemplates' layout.
     */
    public static void loadStrategyTexts(final String s) {
        loadTemplates(s);
    }
}
