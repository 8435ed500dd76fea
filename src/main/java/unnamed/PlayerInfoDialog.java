package unnamed;

/**
 * 好友（关系）列表与关系消息。邮件页的收件人选择框可以从好友列表里选人：setSource 定列表种类
 * （0 好友），setPage 请求一页，回答填进 MailScreen 的选择框。服务器推送的关系消息（有人加你为好友等）
 * 以提示框显示。
 * <p>
 * 请求：0x1800 关系列表 {byte 种类, short 页码}。
 */
public final class PlayerInfoDialog {
    private static final short REQ_RELATION_LIST = 6144;

    /** The relation kind listed (0 friends). */
    private static int source;

    public static void setSource(int kind) {
        source = kind;
    }

    /** Asks for page p of the relation list of the kind set by setSource. */
    public static void setPage(int p) {
        String key = "reqRelationList";
        DataReader.begin(key);
        DataReader.writeByte(key, (byte) source);
        DataReader.writeShort(key, (short) p);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_RELATION_LIST, body);
    }

    /**
     * 0x8800, a page of the relation list: byte kind, short page, short pages, byte count, then per
     * person long id, string name, byte sex, byte level, string title. The mail chooser lists them.
     */
    public static void onRelationList(String s) {
        byte kind = DataReader.readByte(s);
        // The page and the number of pages: the chooser shows one page.
        DataReader.readShort(s);
        DataReader.readShort(s);
        byte count = DataReader.readByte(s);
        if (count < 0) {
            count = 0;
        }
        String[] names = new String[count];
        byte[] sexes = new byte[count];
        byte[] levels = new byte[count];
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            DataReader.readLong(s);
            names[i] = DataReader.readString(s);
            sexes[i] = DataReader.readByte(s);
            levels[i] = DataReader.readByte(s);
            titles[i] = DataReader.readString(s);
        }
        if (kind == source) {
            MailScreen.setMailers(names, sexes, levels, titles);
            MailScreen.mailerListPending = false;
            MailScreen.initMailerChooser();
        }
    }

    /**
     * A message content that MailScreen did not ask for itself (onMessageContent): byte box, long
     * message id, string text; the text is shown in a message.
     */
    public static void onData(String s) {
        DataReader.readByte(s);
        DataReader.readLong(s);
        TipPanel.showMessage(DataReader.readString(s));
    }

    /**
     * Relation and social notices the server pushes (0x8124, 0x8126, 0x830F, 0x8310 port 0, 0x8400,
     * 0x8802-0x880D): string text, shown to the player.
     */
    public static void onNotice(String s) {
        TipPanel.showMessage(DataReader.readString(s));
    }
}
