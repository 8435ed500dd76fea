package unnamed;

public final class LoginScreen {

    // ── 状态与布局 ────────────────────────────────────────────────────────────
    private static int sState = 0;
    private static final int screenW = DeviceInfo.getScreenWidth();
    private static final int MARGIN = TipPanel.getFrameWidth(2);
    private static final int BTN_H = TipPanel.getFrameWidth(8);
    private static boolean hasItems;
    private static int screenH = DeviceInfo.getScreenHeight();
    private static int springGravity = Graphics2.getLineHeight();
    private static int rowSpacing = 5 * LoginScreen.baseSize / 240;
    private static int panelPadding = TipPanel.getFrameWidth(8);
    private static int elasticOffset;
    private static int elasticVelocity;

    // ── 状态文本 ──────────────────────────────────────────────────────────────
    public static String statusText = "";

    // ── 模式标记 ──────────────────────────────────────────────────────────────
    private static boolean cursorBlink = true;
    private static byte loginMode = 1;
    private static byte selectColor = 6;
    private static short[][][] layoutTable;

    // ── 公告 / 角色 / 转服 ────────────────────────────────────────────────────
    private static int chatMessageCount;
    private static String activityDetailText;
    private static int pendingAction2;
    private static String cityName;
    private static byte cityStatus;
    private static long characterId;
    private static String cityIcon;
    private static String cityLabel;
    private static int[] allyIndexes;

    // ── 服务器列表（按类别分组） ──────────────────────────────────────────────
    private static String[] categoryNames;
    private static String[][] serverNameGroups;
    static String[][] serverKeys;
    static String[][] serverAliasGroups;
    private static String[][] serverStatusGroups;
    static byte[][] onlineCountGroups;
    private static int[][] weightGroups;
    private static int[][] resourceSizeGroups;
    private static String[][] serverTagGroups;
    private static byte[][] listTypeGroups;
    private static String[][] serverAddressGroups;
    private static String[][][] menuGroups;
    private static int[][] priorityGroups;

    // ── 绑定 / 找回密码 ───────────────────────────────────────────────────────
    private static String bindUserId;
    private static byte bindType;
    private static String lastHttpRequestKey;

    // ── 公告列表 ──────────────────────────────────────────────────────────────
    private static String[] bulletinIds;
    private static int[] itemCounts;
    private static String[] itemDescs;
    private static String[] endTimes;
    private static String[] activityNames;
    private static byte[] itemLevels;
    private static String[] bulletinUrls;
    private static int bonusA;
    private static int bonusC;
    private static int bonusB;

    // ── 角色列表 ──────────────────────────────────────────────────────────────
    private static long[] charatorValues;
    private static String[] charatorNames;
    private static int[] charatorIconIds;
    private static byte[] charatorLevels;
    private static String[] charatorGuilds;
    private static String[] charatorGuildLevels;
    private static String pendingUrl;

    /**
     * 解析服务器列表数据
     * 每行一个服务器，字段以 ` 分隔，并按类别归入分组数组
     */
    public static void applyServerList(String data) {
        // 特殊标记值
        if (data.equals("-1")) {
            fillServerFlags(-1);
            return;
        } else if (data.equals("-2")) {
            fillServerFlags(-2);
            return;
        } else if (data.equals("-3")) {
            fillServerFlags(-3);
            return;
        }

        String entrySep = "\n";
        String fieldSep = "`";
        fillServerFlags(0);
        String[] entries = TextUtils.splitText(data, entrySep, true);
        String[] categories = new String[entries != null ? entries.length : 0];
        String[] serverNames = new String[categories.length];
        String[] serverAliases = new String[categories.length];
        String[] serverStatuses = new String[categories.length];
        String[] serverLimits = new String[categories.length];
        String[] otherData = new String[categories.length];
        String[] serverTags = new String[categories.length];
        int[] priorities = new int[categories.length];
        int[] weights = new int[categories.length];
        byte[] onlineCounts = new byte[categories.length];
        int[] resourceSizes = new int[categories.length];
        byte[] listTypes = new byte[categories.length];
        int[] totalCounts = new int[categoryNames.length];

        for (int i = 0; i < categories.length; ++i) {
            String entry = entries[i];
            String[] fields = TextUtils.splitText(entry, fieldSep, true);
            categories[i] = fields[0];
            serverNames[i] = fields[1];
            int categoryIndex = 2;// 未匹配的类别计入索引 2

            for (int j = 0; j < categoryNames.length; ++j) {
                if (categoryNames[j].equals(categories[i])) {
                    categoryIndex = j;
                    break;
                }
            }

            ++totalCounts[categoryIndex];
            serverAliases[i] = fields[2];
            serverStatuses[i] = fields[3];
            serverLimits[i] = fields[4];
            priorities[i] = DeviceInfo.parseInt(fields[5]);
            weights[i] = DeviceInfo.parseInt(fields[6]);
            listTypes[i] = (byte)DeviceInfo.parseInt(fields[7]);
            serverTags[i] = fields[8];
            onlineCounts[i] = (byte)DeviceInfo.parseInt(fields[9]);
            resourceSizes[i] = DeviceInfo.parseInt(fields[10]);
            otherData[i] = fields[11];
        }

        String platformPath = "/game/" + Platform.getChannelId();

        for (int i = 0; i < categoryNames.length; ++i) {
            int serverIndex = 0;

            for (int j = 0; j < categories.length; ++j) {
                if (categories[j].equals(categoryNames[i])) {
                    if (serverNameGroups[i] == null || serverNameGroups[i].length <= 0) {
                        serverNameGroups[i] = new String[totalCounts[i]];
                        serverKeys[i] = new String[totalCounts[i]];
                        serverAliasGroups[i] = new String[totalCounts[i]];
                        serverStatusGroups[i] = new String[totalCounts[i]];
                        onlineCountGroups[i] = new byte[totalCounts[i]];
                        weightGroups[i] = new int[totalCounts[i]];
                        resourceSizeGroups[i] = new int[totalCounts[i]];
                        serverTagGroups[i] = new String[totalCounts[i]];
                        listTypeGroups[i] = new byte[totalCounts[i]];
                        serverAddressGroups[i] = new String[totalCounts[i]];
                        menuGroups[i] = new String[totalCounts[i]][];
                        priorityGroups[i] = new int[totalCounts[i]];
                    }

                    serverNameGroups[i][serverIndex] = serverNames[j];
                    serverAliasGroups[i][serverIndex] = serverAliases[j];
                    serverStatusGroups[i][serverIndex] = serverStatuses[j];
                    onlineCountGroups[i][serverIndex] = onlineCounts[j];
                    weightGroups[i][serverIndex] = weights[j];
                    resourceSizeGroups[i][serverIndex] = resourceSizes[j];
                    serverTagGroups[i][serverIndex] = serverTags[j];
                    listTypeGroups[i][serverIndex] = listTypes[j];
                    String[] urlParts = TextUtils.splitText(serverLimits[j], "Y", true);
                    serverAddressGroups[i][serverIndex] = urlParts[0];
                    if (urlParts.length > 1) {
                        menuGroups[i][serverIndex] = new String[]{urlParts[1], urlParts[2]};
                    } else {
                        menuGroups[i][serverIndex] = new String[]{platformPath + "/res/", platformPath + "/other/"};
                    }

                    priorityGroups[i][serverIndex] = priorities[j];
                    serverKeys[i][serverIndex] = otherData[j];
                    ++serverIndex;
                }
            }
        }

        refreshServerList();
    }

    /**
     * 构建客户端更新地址
     */
    private static String buildUpdateUrl(String urlPrefix) {
        Object dataArray = null;
        String extension = ".jad";
        String updateUrl;

        if (!urlPrefix.endsWith("/")) {
            urlPrefix = urlPrefix + "/";
        }

        updateUrl = urlPrefix + "resource/get.action?name=/client/" +
                Platform.getChannelId() + "/" + Platform.getClientVersion() + "/" +
                Platform.getClientName() + "/" + extension;

        return updateUrl;
    }

    // =====================================================================
    //  数据处理方法
    // =====================================================================

    /**
     * 处理服务器返回的密码修改结果
     */
    public static void showPasswordResult(String raw) {
        if (raw.equals("1")) {
            DeviceInfo.showMessage("修改密码成功");
            TipPanel.showConfirm("修改密码成功");
        } else {
            DeviceInfo.showMessage("修改密码失败");
            TipPanel.showConfirm("修改密码失败");
        }
    }

    public static void setBindKey(String raw) {
        raw.equals("1");
    }

    public static void setBindTime(String raw) {
        raw.equals("1");
    }

    /**
     * 发起绑定请求
     */
    private static void sendBindRequest() {
        bindType = (byte)sState;
        String url = "system/user/bind.action?channelId=" + Platform.getChannelId();
        SyncTask.scheduleSync(5, url);
    }

    /**
     * 处理绑定请求返回
     */
    public static void onBindResult(String raw) {
        if (raw.equals("-1")) {
            TipPanel.showConfirm("获取失败!");
            return;
        } else {
            bindUserId = raw;
            TipPanel.setActive(false);
            sState = 59;
            NationPanel.initIllu(bindUserId);
        }
    }

    /**
     * 处理找回密码结果
     */
    public static void onFindPasswordResult(String raw) {
        if (raw.equals("-1")) {
            TipPanel.showConfirm("信息获取失败!");
            return;
        } else {
            lastHttpRequestKey = raw;
            DialogPanel.showDialog(raw, (short)-1, "找回密码");
            sState = 60;
            TipPanel.setActive(false);
        }
    }

    // =====================================================================
    //  公告处理方法
    // =====================================================================

    /**
     * 请求指定页的公告列表
     */
    private static void requestBulletin(int pageNumber) {
        String url = "common/bulletin/list.action?session=" +
                SyncTask.getSessionKey() + "&currentPage=" + pageNumber +
                "&target=1,2,3,4,5,7,8,9,10,11,91";
        SyncTask.scheduleSync(7, url);
    }

    /**
     * 解析公告列表数据
     * 每行一条记录，字段以 ` 分隔；最后一行为汇总信息
     */
    public static void parseItemList(String raw) {
        String entrySep = "\n";
        String fieldSep = "`";

        String[] parts = TextUtils.splitText(raw, fieldSep, true);
        if (parts[0].startsWith("-") && DeviceInfo.parseInt(parts[0]) < 0) {
            TipPanel.showConfirm(parts[1]);
        } else {
            String[] entries = TextUtils.splitText(raw, entrySep, true);
            chatMessageCount = entries.length - 1;// 最后一行不是记录
            bulletinIds = new String[chatMessageCount];
            itemCounts = new int[chatMessageCount];
            itemDescs = new String[chatMessageCount];
            endTimes = new String[chatMessageCount];
            activityNames = new String[chatMessageCount];
            bulletinUrls = new String[chatMessageCount];
            itemLevels = new byte[chatMessageCount];

            for (int i = 0; i < chatMessageCount; ++i) {
                String entry = entries[i];
                String[] fields = TextUtils.splitText(entry, fieldSep, true);
                if (fields.length > 0) {
                    bulletinIds[i] = fields[0];

                    if (DeviceInfo.isNumeric(fields[1])) {
                        itemCounts[i] = DeviceInfo.parseInt(fields[1]);
                    }

                    itemDescs[i] = fields[2];
                    endTimes[i] = fields[3];
                    activityNames[i] = fields[4];

                    if (DeviceInfo.isNumeric(fields[5])) {
                        itemLevels[i] = (byte)DeviceInfo.parseInt(fields[5]);
                    }
                } else {
                    bulletinIds[i] = "";
                    itemCounts[i] = 0;
                    itemDescs[i] = "";
                    endTimes[i] = "";
                    activityNames[i] = "";
                    itemLevels[i] = 0;
                }
            }

            String[] lastEntry = TextUtils.splitText(entries[chatMessageCount], fieldSep, true);
            if (DeviceInfo.isNumeric(lastEntry[0])) {
                DeviceInfo.parseInt(lastEntry[0]);
            }

            if (DeviceInfo.isNumeric(lastEntry[1])) {
                bonusA = DeviceInfo.parseInt(lastEntry[1]);
            }

            if (DeviceInfo.isNumeric(lastEntry[2])) {
                bonusB = DeviceInfo.parseInt(lastEntry[2]);
            }

            if (DeviceInfo.isNumeric(lastEntry[3])) {
                bonusC = DeviceInfo.parseInt(lastEntry[3]);
            }

            refreshBulletinList();
        }
    }

    /**
     * 在数组中查找内容的索引
     */
    private static int indexOf2(String[] ids, String target) {
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                if (ids[i] != null && ids[i].equals(target)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 处理公告详情返回
     */
    public static void onItemInfo(String raw) {
        String fieldSep = "`";
        String[] parts = TextUtils.splitText(raw, fieldSep, true);
        if (parts[0].startsWith("-") && DeviceInfo.parseInt(parts[0]) < 0) {
            TipPanel.showConfirm(parts[1]);
            return;
        }
        String[] data = TextUtils.splitText(raw, fieldSep, true);
        String idStr = data[0];
        int index = indexOf2(bulletinIds, idStr);
        bulletinUrls[index] = data[1];
        activityDetailText = bulletinUrls[index];
        sState = 52;
        showSysDetail(activityDetailText);
        TipPanel.setActive(false);
    }

    // =====================================================================
    //  角色处理方法
    // =====================================================================

    /**
     * 解析角色列表数据
     */
    public static void parseRoleList(String raw) {
        byte state = PacketBuilder.readByte(raw);
        pendingAction2 = -1;// 重置待处理动作

        if (state == 0) {
            byte roleCount = PacketBuilder.readByte(raw);
            charatorValues = new long[roleCount];
            charatorNames = new String[roleCount];
            charatorIconIds = new int[roleCount];
            charatorLevels = new byte[roleCount];
            charatorGuilds = new String[roleCount];
            charatorGuildLevels = new String[roleCount];

            for (int i = 0; i < roleCount; ++i) {
                charatorValues[i] = PacketBuilder.readLong(raw);
                charatorNames[i] = PacketBuilder.readString(raw);
                charatorIconIds[i] = PacketBuilder.readInt(raw);
                charatorLevels[i] = PacketBuilder.readByte(raw);
                charatorGuilds[i] = PacketBuilder.readString(raw);
                charatorGuildLevels[i] = PacketBuilder.readString(raw);
            }

            drawCharatorPanel();// 绘制角色面板
            sState = 54;
            return;
        }

        TipPanel.showConfirm("获取角色列表失败");
    }

    /**
     * 处理角色操作结果
     */
    public static void onRoleResult(String raw) {
        byte state = PacketBuilder.readByte(raw);
        String name = PacketBuilder.readString(raw);
        pendingAction2 = -1;  // 重置待处理动作

        if (state == 0) {
            TipPanel.setActive(false);  // 关闭弹窗
            return;
        }

        TipPanel.showConfirm(name);
    }

    /**
     * 请求客户端更新地址
     */
    public static void requestClientUpdate() {
        Object request = null;
        String url = "resource/client.action?channel=" +
                Platform.getChannelId() +
                "&client=" + Platform.getClientName() +
                "%2f" + Platform.getClientVersion() +
                "&name=" + ".jad";
        SyncTask.scheduleSync(81, url);  // 发送请求
        TipPanel.showNotice("获取客户端更新地址...");
    }

    /**
     * 处理客户端更新地址返回
     */
    public static void onClientUrl(String raw) {
        if (raw.equals("-1")) {
            TipPanel.showConfirm("获取客户端更新地址失败!请尝试重新请求!");
            return;
        } else {
            cityName = raw;// 更新URL
            if (!raw.equals("")) {
                DeviceInfo.openUrl(cityName);
                DeviceInfo.quit();
            }
        }
    }

    /**
     * 处理转服角色列表结果
     */
    public static void onTransferResult(String raw) {
        String separator = "`";
        String[] parts = TextUtils.splitText(raw, separator, true);// 解析字段
        if (parts != null && parts.length > 0) {
            int fieldIndex = 1;
            if (parts[0].equals("1")) {
                int charCount = DeviceInfo.parseInt(parts[fieldIndex++]);// 角色数量

                charatorValues = new long[charCount];
                charatorNames = new String[charCount];
                charatorIconIds = new int[charCount];
                charatorLevels = new byte[charCount];
                charatorGuilds = new String[charCount];
                charatorGuildLevels = new String[charCount];

                for (int i = 0; i < charCount; ++i) {
                    charatorValues[i] = DeviceInfo.parseLong(parts[fieldIndex++]);
                    charatorNames[i] = parts[fieldIndex++];
                    charatorLevels[i] = (byte)DeviceInfo.parseInt(parts[fieldIndex++]);
                    charatorIconIds[i] = DeviceInfo.parseInt(parts[fieldIndex++]);
                    charatorGuilds[i] = null;
                    charatorGuildLevels[i] = null;
                }

                int allyCount = DeviceInfo.parseInt(parts[fieldIndex++]);
                int matchCount = 0;
                String[] allyNames = new String[allyCount];

                for (int i = 0; i < allyCount; ++i) {
                    String allyName = parts[fieldIndex++];
                    allyNames[i] = allyName;

                    for (int j = 0; j < serverKeys[2].length; ++j) {
                        if (allyName.equals(serverKeys[2][j])) {
                            ++matchCount;// 统计能在服务器列表中找到的项
                            break;
                        }
                    }
                }

                allyIndexes = new int[matchCount];  // 只保存找到的项的索引
                int allyIndex = 0;
                for (int i = 0; i < allyCount; ++i) {
                    for (int j = 0; j < serverKeys[2].length; ++j) {
                        if (allyNames[i].equals(serverKeys[2][j])) {
                            allyIndexes[allyIndex++] = j;
                            break;
                        }
                    }
                }

                cityLabel = parts[fieldIndex];
                sState = 58;
                cityStatus = (byte)1;// 设置状态为1
                drawCharatorPanel();// 绘制角色面板
                characterId = -1;
                cityIcon = null;
                TipPanel.setActive(false);// 关闭弹窗
                return;
            }
            if (parts.length == 1) {
                TipPanel.showConfirm("请求转服角色失败!请重新尝试");
                return;
            } else {
                TipPanel.showConfirm(parts[1]);
                return;
            }
        } else {
            TipPanel.showConfirm("请求转服中的角色失败!请重新尝试");
            return;
        }
    }

    /**
     * 处理转服提示
     */
    public static void onTransferPrompt(String raw) {
        String separator = "`";
        String[] parts = TextUtils.splitText(raw, separator, true);
        if (parts == null || parts.length <= 0) {
            TipPanel.showConfirm("转服请求失败!请重新尝试");
        } else if (parts.length != 1) {
            String message = parts[1].trim();
            if (parts[0].equals("1")) {
                String content = message + "\n" + "是否直接登录？";
                openScreen(content);
            } else {
                TipPanel.showConfirm(message);
            }
        } else if (parts[0].equals("1")) {
            String content = "你的角色成功转入挑战服中." + "是否直接登录？";
            openScreen(content);
        } else {
            TipPanel.showConfirm("请求转服角色失败!请重新尝试");
        }
    }

    /**
     * 处理待处理的URL
     */
    public static void onPendingUrl(String raw) {
        if (raw != null) {
            pendingUrl = raw;
            cityStatus = (byte)2;  // 设置状态为2
            NationPanel.initIllu(pendingUrl);
        }

        TipPanel.setActive(false);  // 关闭弹窗
    }
}
