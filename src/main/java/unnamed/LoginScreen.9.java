/*
 * Runs the login server picker: a full-height window with a tab strip of server categories, a
 * single recent-login row, a scrolling server list and two bottom buttons, all registered under
 * the "LoginPartition" key. initPartitionWindow builds the widgets and the shared rectangles
 * WNDRECT and SERVERLISTRECT. handleLoginInput moves focus among list, buttons and recent row
 * through TempSerN and requests lists when the tab changes. On a confirmation it shows a panel,
 * asks for character info, or calls connectToServer. drawLoginScreen paints from the same static
 * state, so initPartitionWindow must run before it, because SERVERLISTRECT is dereferenced without
 * a null check.
 */
package unnamed;

public final class LoginScreen
{
  /**
   * Step code written by this class: 28 when the window is built, 50 when the first bottom button
   * is confirmed, 53 when the update menu is shown, and 40 once the resource check starts.
   */
  private static int subStep;
  private static final int LIST_FONT_HEIGHT = Graphics2.getFontHeight();
  private static int screenWidth = DeviceInfo.getScreenWidth();
  private static int screenHeight = DeviceInfo.getScreenHeight();
  private static int fontHeight = Graphics2.getFontHeight();
  private static int buttonWidth = 40 + 2 * LoginScreen.fontSize;
  /**
   * Passed to createButton for the account button and used as that button's horizontal span when
   * drawLoginScreen centres its icon and counter.
   */
  private static int buttonHeight = 60 + 2 * LoginScreen.fontSize;
  /**
   * Vertical extent used to centre the account button's icon and digit glyphs.
   */
  private static int buttonHeight2 = TipPanel.getFrameWidth(8);
  private static int savedStep;
  private static int savedIndex;
  private static int savedValue;
  public static String tip_info = "";
  private static String errorInfo = "";
  private static boolean _first_ = true;
  private static byte STEP_LOGIN_NONE = -1;
  private static byte STEP_LOGIN_REFRESHLIST = 0;
  private static byte STEP_LOGIN_LASTAREA = 1;
  private static short[][][] partitionLayouts;
  /**
   * Server list frame as x, y, width, height. It is set only in initPartitionWindow and read by
   * drawLoginScreen without a null check.
   */
  private static short[] SERVERLISTRECT;

  // focused area: 0 = server list, 1 = bottom buttons, 2 = recent login entry
  private static byte TempSerN;

  // index of the selected tab
  private static byte LogToGame;
  /**
   * Window rectangle as x, y, width, height. Input handling and drawing rebuild it with the same
   * centring formula whenever it is null.
   */
  private static short[] WNDRECT;
  private static String[] cityNames;
  private static String ipAdrTemp;
  /**
   * Height of the recent-login row, set to 28 in initPartitionWindow; both its frame and its touch
   * test use it.
   */
  private static int LOGLISTHEIGHT;
  /**
   * Server key of the last server for which character info was requested.
   */
  private static String IPS;
  /**
   * Type ids indexed like tabLoadState; entries from index 3 upward are joined into the area
   * request.
   */
  private static String[] areaTypeIds;
  private static String[] DRA_LOGIN_TAB;

  // per-tab list state: 0 = empty, 100 = request pending, negative = not requested yet
  private static byte[] tabLoadState;
  /**
   * Per-tab server arrays; only their lengths are read here, to size the list and to decide
   * whether the first tab label is skipped.
   */
  private static String[][] partitionServers;
  /**
   * This array and the [tab][row] arrays below are parallel. Row 0 of tab 0 also supplies the
   * recent-login entry.
   */
  static String[][] serverKeys;
  static String[][] serverList;
  private static String[][] serverAddresses;
  static byte[][] servertype;
  private static int[][] requiredVersions;
  private static int[][] serverversion;
  private static String[][] ipadr;
  private static String[][] TLOG;
  private static String[][][] IDSCANEL;
  /**
   * Text colour per server state value, indexed by servertype.
   */
  private static int[] BDRGBCOLOR;
  /**
   * State label per server state value, indexed by servertype and drawn right-aligned beside each
   * server name.
   */
  static String[] DRA_LOGINFLAG;
  /**
   * Number drawn between two digit glyphs on the account button.
   */
  private static int yDisplacement;
  private static int subState;

  private static void initPartitionWindow()
  {
    ScreenState.setMode(4);
    clearPartitionState();
    subStep = 28;
    String partition = "LoginPartition";
    LOGLISTHEIGHT = 28;
    // Height of the tab strip image; the server list starts below it.
    int tabHeight = Background.getImageHeight(1876, 0);
    int wndHeight = screenHeight;
    int wndWidth;
    if ((wndWidth = TipPanel.dialogWidth) < 240) {
      wndWidth = TipPanel.dialogWidth;
    }
    // One pair of image ids per tab label, picked by the position of the matching label test
    // below.
    short[][] tabIcons = { { 3464, 3463 }, { 3450, 3449 }, { 3460, 3459 }, { 3470, 3469 }, { 3436, 3435 }, { 3454, 3453 },
      { 3422, 3421 }, { 3414, 3413 }, { 3442, 3441 }, { 3466, 3465 }, { 3420, 3419 }, { 3486, 3485 }, { 3404, 3487 },
      { 3482, 3481 }, { 3484, 3483 }, { 3448, 3447 }, { 3408, 3407 }, { 3444, 3443 }, { 3412, 3411 }, { 3476, 3475 },
      { 3446, 3445 }, { 3410, 3409 }, { 3406, 3405 }, { 3426, 3425 }, { 3428, 3427 }, { 3452, 3451 }, { 3438, 3437 },
      { 3474, 3473 }, { 3430, 3429 }, { 3432, 3431 }, { 3480, 3479 }, { 3462, 3461 }, { 3424, 3423 }, { 3416, 3415 },
      { 3478, 3477 }, { 3440, 3439 }, { 3458, 3457 }, { 3418, 3417 }, { 3456, 3455 } };

    String[] buttonNames = { "PartitionAccount", "PartitionReturn" };

    // The account button is created with id -1 and the return button with id 2547.
    short[] buttonIds = { -1, 2547 };

    // Centres the window. Example: a 320x480 screen with dialogWidth 240 gives x 40, y 0, width
    // 240, height 480.
    WNDRECT = new short[] { (short)((screenWidth - wndWidth) / 2), (short)((screenHeight - wndHeight) / 2), (short)wndWidth, (short)wndHeight };

    // Tab area inset 10 px on each side. It starts 35 px plus the recent row below the window top
    // and leaves 70 px plus that row for header and buttons. With the example window this gives
    // 50, 63, 220, 382.
    short[] tabRect = { (short)(WNDRECT[0] + 10), (short)(WNDRECT[1] + 35 + LOGLISTHEIGHT), (short)(WNDRECT[2] - 20), (short)(WNDRECT[3] - 70 - LOGLISTHEIGHT) };

    RmsHelpMainDialog.createDialog(partition, true);

    TabStrip.removeTab(partition);

    ButtonDrawer.createButton(buttonNames[0], 8, buttonIds[0], buttonIds[0], "", buttonHeight);
    ButtonDrawer.createButton(buttonNames[1], 8, buttonIds[1], buttonIds[1], "", buttonWidth);
    // Controls are added only while the dialog has no buttons, so a repeat call does not add the
    // pair twice. Both sit 3 px below the tab area.
    if (RmsHelpMainDialog.getButtonCount(partition) == 0) {
      RmsHelpMainDialog.addControl(partition, buttonNames[0], (short)(TipPanel.dialogX + 10), (short)(tabRect[1] + tabRect[3] + 3));
      RmsHelpMainDialog.addControl(partition, buttonNames[1], (short)(TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - 10), (short)(tabRect[1] + tabRect[3] + 3));
    }
    TabStrip.addTab(partition, tabRect);
    // When tab 0's server array is empty, the first label is skipped and later labels shift down
    // one. Example: 5 labels give 4 tabs, built from labels 1 to 4.
    for (int tab = 0; tab < DRA_LOGIN_TAB.length - (partitionServers[0].length <= 0 ? 1 : 0); tab++) {
      String label = DRA_LOGIN_TAB[(tab + (partitionServers[0].length <= 0 ? 1 : 0))];
      // Each label is compared with fixed strings to choose its icon pair; labels that match none
      // get pair 15.
      if (label.equals("\u63a8\u8350"))
        TabStrip.addTabItem(partition, tabIcons[0], null);
      else if (label.equals("\u5168\u90e8"))
        TabStrip.addTabItem(partition, tabIcons[1], null);
      else if (label.equals("\u53cc\u7ebf"))
        TabStrip.addTabItem(partition, tabIcons[2], null);
      else if (label.equals("\u79fb\u52a8"))
        TabStrip.addTabItem(partition, tabIcons[3], null);
      else if (label.equals("\u8054\u901a"))
        TabStrip.addTabItem(partition, tabIcons[4], null);
      else if (label.equals("\u4e09\u7ebf"))
        TabStrip.addTabItem(partition, tabIcons[5], null);
      else if (label.equals("\u591a\u7ebf"))
        TabStrip.addTabItem(partition, tabIcons[6], null);
      else if (label.equals("\u5317\u65b9"))
        TabStrip.addTabItem(partition, tabIcons[7], null);
      else if (label.equals("\u5357\u65b9"))
        TabStrip.addTabItem(partition, tabIcons[8], null);
      else if (label.equals("\u7f51\u901a"))
        TabStrip.addTabItem(partition, tabIcons[9], null);
      else if (label.equals("\u7535\u4fe1"))
        TabStrip.addTabItem(partition, tabIcons[10], null);
      else if (label.equals("\u6700\u70ed"))
        TabStrip.addTabItem(partition, tabIcons[11], null);
      else if (label.equals("\u6700\u65b0"))
        TabStrip.addTabItem(partition, tabIcons[12], null);
      else if (label.equals("\u6700\u706b"))
        TabStrip.addTabItem(partition, tabIcons[13], null);
      else if (label.equals("\u6700\u8fd1")) {
        // this label gets no tab item
      }
      else if (label.equals("\u5176\u4ed6"))
        TabStrip.addTabItem(partition, tabIcons[15], null);
      else if (label.equals("IOS"))
        TabStrip.addTabItem(partition, tabIcons[16], null);
      else if (label.equals("\u8bfa\u57fa\u4e9a"))
        TabStrip.addTabItem(partition, tabIcons[17], null);
      else if (label.equals("\u5b89\u5353"))
        TabStrip.addTabItem(partition, tabIcons[18], null);
      else if (label.equals("\u667a\u80fd"))
        TabStrip.addTabItem(partition, tabIcons[19], null);
      else if (label.equals("\u666e\u901a"))
        TabStrip.addTabItem(partition, tabIcons[20], null);
      else if (label.equals("IPHONE"))
        TabStrip.addTabItem(partition, tabIcons[21], null);
      else if (label.equals("ANDROID"))
        TabStrip.addTabItem(partition, tabIcons[22], null);
      else if (label.equals("\u6d77\u5916"))
        TabStrip.addTabItem(partition, tabIcons[23], null);
      else if (label.equals("\u97e9\u56fd"))
        TabStrip.addTabItem(partition, tabIcons[24], null);
      else if (label.equals("\u65e5\u672c"))
        TabStrip.addTabItem(partition, tabIcons[25], null);
      else if (label.equals("\u7f8e\u56fd"))
        TabStrip.addTabItem(partition, tabIcons[26], null);
      else if (label.equals("\u8d8a\u5357"))
        TabStrip.addTabItem(partition, tabIcons[27], null);
      else if (label.equals("\u5408\u533a"))
        TabStrip.addTabItem(partition, tabIcons[28], null);
      else if (label.equals("\u6df7\u533a"))
        TabStrip.addTabItem(partition, tabIcons[29], null);
      else if (label.equals("\u7efc\u5408"))
        TabStrip.addTabItem(partition, tabIcons[30], null);
      else if (label.equals("\u6311\u6218"))
        TabStrip.addTabItem(partition, tabIcons[31], null);
      else if (label.equals("\u9ad8\u7ea7"))
        TabStrip.addTabItem(partition, tabIcons[32], null);
      else if (label.equals("\u521d\u7ea7"))
        TabStrip.addTabItem(partition, tabIcons[33], null);
      else if (label.equals("\u4e2d\u7ea7"))
        TabStrip.addTabItem(partition, tabIcons[34], null);
      else if (label.equals("\u514d\u8d39"))
        TabStrip.addTabItem(partition, tabIcons[35], null);
      else if (label.equals("\u6536\u8d39"))
        TabStrip.addTabItem(partition, tabIcons[36], null);
      else if (label.equals("\u9053\u5177"))
        TabStrip.addTabItem(partition, tabIcons[37], null);
      else if (label.equals("\u65f6\u95f4"))
        TabStrip.addTabItem(partition, tabIcons[38], null);
      else {
        TabStrip.addTabItem(partition, tabIcons[15], null);
      }
    }
    int listTop = tabRect[1] + tabHeight + 5;

    // List frame inset 5 px inside the tab area. Example: tabRect 50, 63, 220, 382 with a 30 px
    // tab image gives listTop 98 and a rect of 55, 98, 210, 342.
    SERVERLISTRECT = new short[] { (short)(tabRect[0] + 5), (short)listTop, (short)(tabRect[2] - 10), (short)(tabRect[1] + tabRect[3] - listTop - 5) };

    // The selectable area is inset 3 px top and bottom, matching the clip drawLoginScreen sets for
    // the rows.
    SelectList.addList(partition, new short[] { SERVERLISTRECT[0], (short)(SERVERLISTRECT[1] + 3), SERVERLISTRECT[2], (short)(SERVERLISTRECT[3] - 6) });

    // -1 means no tab has been read yet; drawLoginScreen turns it into 0. Focus starts on the
    // recent row.
    LogToGame = -1;
    TempSerN = 2;
  }

  /**
   * Always returns -1. Results are carried by static fields, scheduled requests and the panels it
   * opens.
   */
  private static int handleLoginInput()
  {
    // Set to 1 when a list row or the recent row is chosen.
    int confirmed = 0;

    String partition = "LoginPartition";
    int state;

    // Navigation runs only when the panel state is 0. Any other state skips it, and a state of 2
    // is then treated as a button confirmation below.
    if ((state = TipPanel.getActiveState()) == 0) {
      byte previousTab = LogToGame;
      LogToGame = (byte)TabStrip.getSelected(partition);

      TabStrip.navigate(partition, 3);

      // The stored tab is the strip's selection plus one, so strip tab 0 reads row 1 of the
      // per-tab arrays.
      LogToGame = (byte)(TabStrip.getSelected(partition) + 1);
      // Focus keys are processed only while the tab is unchanged; a tab change goes to the loading
      // branch instead.
      if (previousTab == LogToGame) {
        // These two keys jump straight to the first or the last bottom button.
        if (Input.isKeyDown(131072))
        {
          TempSerN = 1;
          TipPanel.refresh();
          RmsHelpMainDialog.setFocus(partition, 0);
          Input.clearKeys();
        }
        else if (Input.isKeyDown(262144))
        {
          TempSerN = 1;

          TipPanel.refresh();
          RmsHelpMainDialog.setFocus(partition, RmsHelpMainDialog.getItemCount(partition) - 1);

          Input.clearKeys();
        }
        else
        {
          // Buttons focused: key 1 on the first button leaves for the list, or for the recent row
          // when the list is empty. Key 2 on the last button is swallowed.
          if (TempSerN == 1) {
            if (((!Input.isKeyPressed(2)) && (!Input.isKeyDown(2))) || (RmsHelpMainDialog.getFocus(partition) != RmsHelpMainDialog.getItemCount(partition) - 1))
            {
              if (((Input.isKeyPressed(1)) || (Input.isKeyDown(1))) && (RmsHelpMainDialog.getFocus(partition) == 0)) {
                if (SelectList.getSlotCount(partition) <= 0)
                  TempSerN = 2;
                else {
                  TempSerN = 0;
                }

                Input.clearKeys();
                return -1;
              }
            }
            else {
              Input.clearKeys();
            }
          } else if (TempSerN == 2) {
            // Recent row focused: key 2 moves to the list, or to the buttons when it is empty. Key
            // 65536 confirms the recent entry.
            if (Input.isKeyPressed(2)) {
              if (SelectList.getSlotCount(partition) <= 0)
                TempSerN = 1;
              else {
                TempSerN = 0;
              }
              Input.clearKeys();
              return -1;
            }
            if (Input.isKeyPressed(65536))
            {
              confirmed = 1;
              Input.clearKeys();
            }
          }
          String command;
          // The dialog gets mode 3 only while it holds focus. A command ending in "2" confirms a
          // button, and one ending in "1" moves focus to the buttons.
          if ((command = RmsHelpMainDialog.handleInput(partition, TempSerN == 1 ? 3 : 2)).endsWith("2")) {
            state = 2;
          }
          else if (command.endsWith("1")) {
            TempSerN = 1;
            Input.clearKeys();
            return -1;
          }

          if (WNDRECT == null)
          {
            int wndHeight = screenHeight;
            int wndWidth;
            if ((wndWidth = TipPanel.dialogWidth) < 240) {
              wndWidth = TipPanel.dialogWidth;
            }

            WNDRECT = new short[] { (short)((screenWidth - wndWidth) / 2), (short)((screenHeight - wndHeight) / 2), (short)wndWidth, (short)wndHeight };
          }

          int recentHeight = TipPanel.getFrameWidth(12);

          // A touch inside the recent row, the same rectangle drawLoginScreen frames, moves focus
          // there.
          if (Input.isTouched(1, WNDRECT[0] + 10, WNDRECT[1] + 10 + recentHeight + 1, WNDRECT[2] - 20, LOGLISTHEIGHT))
          {
            TempSerN = 2;
            TipPanel.refresh();
            Input.clearKeys();
          }

          // List result codes: 10000 or more confirms a row; a value equal to the slot count moves
          // to the buttons; -1 moves to the recent row; -100 or less only gives the list focus.
          int listResult = SelectList.handleInput(partition, TempSerN == 0 ? 3 : 2);
          if (SelectList.getSlotCount(partition) != 0)
            if (listResult >= 10000)
            {
              TempSerN = 0;
              confirmed = 1;
            }
            else if (listResult == SelectList.getSlotCount(partition))
            {
              SelectList.getSlotCount(partition);
              TempSerN = 1;
              Input.clearKeys();
            } else if (listResult == -1) {
              TempSerN = 2;
              Input.clearKeys();
            } else if (listResult <= -100)
            {
              TempSerN = 0;
            }
        }
      }
      else
      {
        // If the new tab's state is negative, every tab from index 3 on is marked pending (100)
        // and requested in one call. Example: with 5 states the ids at 3 and 4 are sent as
        // "id3,id4".
        if (tabLoadState[LogToGame] < 0)
        {
          String typeIds = "";

          for (int i = 3; i < tabLoadState.length; i++) {
            tabLoadState[i] = 100;

            typeIds = new StringBuffer().append(typeIds).append(areaTypeIds[i]).append(i != tabLoadState.length - 1 ? "," : "").toString();
          }

          SyncTask.scheduleSync(9, new StringBuffer().append("common/area/type.action?session=").append(SyncTask.getSessionKey()).append("&channelId=").append(Platform.getChannelId()).append("&gameKey=").append("diwang.sanguo").append("&typeId=").append(typeIds).append("&target=11,12,13,14,15,16,17,18,19,20,21,91").toString());
        }

        // Slots are rebuilt for the new tab whether or not a request was sent.
        refreshServerList();
      }
    }

    if ((state != 2) && (confirmed == 0))
    {
      return -1;
    }

    // Buttons: focus 0 opens country selection, and focus 1 loads the account and clears the
    // server data.
    if (TempSerN == 1) {
      byte focus;

      if ((focus = RmsHelpMainDialog.getFocus("LoginPartition")) == 0) {
        subStep = 50;

        subState = 1;
        clearActivityList();

        layoutCountryControls();
      } else if (focus == 1) {
        loadAccount();

        clearServerData();
      }
    } else if ((TempSerN == 0) || (TempSerN == 2)) {
      Object serverEntry = null;
      Object versionEntry = null;
      Object addressEntry = null;
      Object nameEntry = null;
      int typeValue = 0;
      int versionValue = 0;
      int stateValue = 0;

      int selectedIndex = SelectList.getIndex("LoginPartition");
      String serverKey;
      int requiredVersion;
      int version;
      String address;
      String backupUrl;
      String[] cityIds;
      byte serverState;

      // The recent row always reads entry [0][0] and returns early when there is none; list picks
      // read the selected row of the current tab.
      if (TempSerN == 2) {
        if ((serverList == null) || (serverList[0] == null) || (serverList[0].length == 0)) {
          return -1;
        }
        serverKey = serverKeys[0][0];
        requiredVersion = requiredVersions[0][0];
        version = serverversion[0][0];
        address = serverAddresses[0][0];
        backupUrl = TLOG[0][0];
        cityIds = IDSCANEL[0][0];
        serverState = servertype[0][0];
        ipAdrTemp = resolveAddress(ipadr[0][0]);
      } else {
        serverKey = serverKeys[LogToGame][selectedIndex];
        requiredVersion = requiredVersions[LogToGame][selectedIndex];
        version = serverversion[LogToGame][selectedIndex];
        address = serverAddresses[LogToGame][selectedIndex];
        backupUrl = TLOG[LogToGame][selectedIndex];
        cityIds = IDSCANEL[LogToGame][selectedIndex];
        serverState = servertype[LogToGame][selectedIndex];
        ipAdrTemp = resolveAddress(ipadr[LogToGame][selectedIndex]);
      }
      ServerConfig.backupUrl = backupUrl;
      // A required version above the local setting opens panel 29. State 0 requests character info
      // and keeps the server key for the reply. Any other state connects.
      if (requiredVersion > ServerConfig.getIntSetting()) {
        drawDetailPanel(29);
      } else if (serverState == 0) {
        ServerConfig.serverName = address;
        TipPanel.showNotice("\u8bf7\u6c42\u8f6c\u670d\u4e2d\u89d2\u8272\u4fe1\u606f...");
        IPS = serverKey;
        SyncTask.scheduleSync(101, new StringBuffer().append("/getCharacterInfo?session=").append(SyncTask.getSessionKey()).append("&channel=").append(Platform.getChannelId()).append("&serverKey=").append(serverKey).toString());
      }
      else
      {
        connectToServer(version, address, backupUrl, cityIds, serverState);
      }
    }

    return -1;
  }

  /**
   * Sets the backup URL and the channel path "<serverKey>/kingWapServer/HttpClient" before any
   * check. States 0, 1 and 2 open panels 32, 33 and 34 and stop there.
   */
  private static void connectToServer(int minVersion, String serverKey, String ip, String[] serverNames, int state)
  {
    ServerConfig.backupUrl = ip;
    ServerConfig.channel = new StringBuffer().append(serverKey).append("/kingWapServer/HttpClient").toString();

    ServerConfig.setRetryCount(minVersion);

    if (state == 0) {
      drawDetailPanel(32);
      return;
    }
    if (state == 1) {
      drawDetailPanel(33);
      return;
    }
    if (state == 2) {
      drawDetailPanel(34);
      return;
    }
    // offer the update at most once a week
    if ((minVersion > ServerConfig.getIntSetting()) && (DeviceInfo.currentTime() - GameConfig.gameTimestamp >= 604800000L))
    {
      // The timestamp is stored before the menu opens, so another prompt waits a full interval.
      // The names are kept in cityNames for after the menu.
      GameConfig.setGameTimestamp(DeviceInfo.currentTime());
      subStep = 53;

      String[] commands = { "update", TipPanel.returnAction };
      short[] commandIds = { 3295, 2547 };
      String[] labels = { "\u7248\u672c\u66f4\u65b0", "\u8fd4\u56de" };

      TipPanel.showMenu(new StringBuffer().append("\u60a8\u5f53\u524d\u7684\u7248\u672c\u4e3a\uff1a").append(Platform.getVersion()).append("\n\u6700\u65b0\u7248\u672c\u4e3a\uff1a").append(minVersion).append(",\n\u662f\u5426\u8981\u66f4\u65b0\u5230\u6700\u65b0\u7248\u672c?").toString(), commands, commandIds, labels, 0);

      cityNames = serverNames;
      return;
    }
    // The server names array needs at least two entries: 0 names the pack and 1 the resource
    // check.
    Background.loadPack(ServerConfig.backupUrl, serverNames[0], 5120);

    // The memory limit comes from GameConfig's table at the index held in slot 4.
    Background.setMemoryLimit(GameConfig.memoryLimits[GameConfig.getSlot(4)]);

    startResourceCheck(0, serverNames[1]);

    subStep = 40;
  }

  private static void drawLoginScreen()
  {
    String partition = "LoginPartition";

    Background.drawImage(1622, (screenWidth - Background.getImageWidth(1622, 0)) / 2, (screenHeight - Background.getImageHeight(1622, 0)) / 2, 0);

    TipPanel.drawFrame(1, (screenWidth - TipPanel.dialogWidth) / 2, 0, TipPanel.dialogWidth, screenHeight);

    TabStrip.paint(partition);

    TipPanel.drawFrame(5, SERVERLISTRECT[0], SERVERLISTRECT[1], SERVERLISTRECT[2], SERVERLISTRECT[3]);

    if (WNDRECT == null)
    {
      int wndHeight = screenHeight;
      int wndWidth;
      if ((wndWidth = TipPanel.dialogWidth) < 240) {
        wndWidth = TipPanel.dialogWidth;
      }

      WNDRECT = new short[] { (short)((screenWidth - wndWidth) / 2), (short)((screenHeight - wndHeight) / 2), (short)wndWidth, (short)wndHeight };
    }

    int recentHeight = TipPanel.getFrameWidth(12);

    TipPanel.drawFrameWithText(WNDRECT[0] + 10, WNDRECT[1] + 10, 12, WNDRECT[2] - 20, "", false);

    Background.drawImage(1700, WNDRECT[0] + 15, WNDRECT[1] + 10 + (recentHeight - Background.getImageHeight(1700, 0)) / 2, 0);

    TipPanel.drawFrame(5, WNDRECT[0] + 10, WNDRECT[1] + 10 + recentHeight + 1, WNDRECT[2] - 20, LOGLISTHEIGHT);

    // The focus frame is 2 px wider on the left, 3 px taller above and 6 px larger than the row.
    if (TempSerN == 2) {
      TipPanel.drawFrame(3, WNDRECT[0] + 10 - 2, WNDRECT[1] + 10 + recentHeight + 1 - 3, WNDRECT[2] - 20 + 6, LOGLISTHEIGHT + 6);
    }
    if ((serverList != null) && (serverList[0] != null) && (serverList[0].length != 0))
    {
      // The name scrolls only while the recent row has focus and the text is wider than the row.
      ScrollingText.draw("ServerRecentlyName", serverList[0][0], WNDRECT[0] + 10 + 10, WNDRECT[1] + 10 + recentHeight + 1 + (25 - fontHeight) / 2, WNDRECT[2] - 20 - 10, (TempSerN == 2) && (Graphics2.stringWidth(serverList[0][0]) > WNDRECT[2] - 20 - 10), 8321219);

      String stateLabel = DRA_LOGINFLAG[servertype[0][0]];

      // The state label is right-aligned 5 px inside the row and coloured by its state value.
      TipPanel.drawText(stateLabel, WNDRECT[0] + 10 + 10 + (WNDRECT[2] - 20 - 10) - 5 - Graphics2.stringWidth(stateLabel), WNDRECT[1] + 10 + recentHeight + 1 + (25 - fontHeight) / 2, BDRGBCOLOR[servertype[0][0]], 0, 0);
    } else {
      TipPanel.drawText("\u65e0\u6700\u8fd1\u767b\u5f55\u4fe1\u606f", WNDRECT[0] + 10 + 10, WNDRECT[1] + 10 + recentHeight + 1 + (28 - fontHeight) / 2, 8321219, 0, 0);
    }

    // With no slots, one of three messages is shown: state 0, state 100, or any other value,
    // including not yet requested.
    if (SelectList.getSlotCount(partition) <= 0) {
      if (LogToGame == -1) {
        LogToGame = 0;
      }

      byte loadState = tabLoadState[LogToGame];
      Object pendingMessage = null;
      String message;
      if (loadState == 0)
        message = "\u6682\u65e0\u6b64\u670d\u52a1\u5668\u5217\u8868\u4fe1\u606f";
      else if (loadState == 100)
        message = "\u670d\u52a1\u5668\u5217\u8868\u6b63\u5728\u8bf7\u6c42\u4e2d...";
      else {
        message = "\u670d\u52a1\u5668\u5217\u8868\u8bf7\u6c42\u5931\u8d25";
      }
      TipPanel.drawText(message, SERVERLISTRECT[0] + 10, SERVERLISTRECT[1] + 5, 8321219, 0, 0);
    }
    else
    {
      if (LogToGame == -1) {
        LogToGame = 0;
      }

      SelectList.drawList(partition, SERVERLISTRECT[0] + SERVERLISTRECT[2] - 10, SERVERLISTRECT[1] + 7, SERVERLISTRECT[3] - 14);

      // The current clip is saved, narrowed to the list rows, and restored after the loop.
      int[] clip = Graphics2.getClip();
      Graphics2.setClip(SERVERLISTRECT[0], SERVERLISTRECT[1] + 3, SERVERLISTRECT[2], SERVERLISTRECT[3] - 6);

      short scrollY = SelectList.getEntry(partition)[4];
      // Row height is the list's total height divided by the slot count, minus 3. Example: 168 px
      // over 6 slots gives 25.
      int itemHeight = SelectList.getEntry(partition)[5] / SelectList.getSlotCount(partition) - 3;
      int nameWidth = SERVERLISTRECT[2] - Graphics2.stringWidth(DRA_LOGINFLAG[0]) - 30;
      int innerWidth = SERVERLISTRECT[2] - 15;
      int left = SERVERLISTRECT[0] + 3;
      int top = SERVERLISTRECT[1] + 3;
      for (int row = 0; row < SelectList.getSlotCount(partition); row++) {
        int offset;

        // Rows are drawn only if their scrolled offset plus height is above 0 and the offset does
        // not pass the frame bottom.
        if (((offset = SelectList.getSlotOffset(partition, row) - scrollY) + itemHeight > 0) && (offset <= SERVERLISTRECT[1] + SERVERLISTRECT[3])) {
          // A row is highlighted only while the list itself holds focus.
          boolean selected = (SelectList.getIndex(partition) == row) && (TempSerN == 0);
          // Tab 0 can be padded to three slots, so rows past its data show a placeholder text
          // instead.
          if ((LogToGame == 0) && (row >= serverList[LogToGame].length)) {
            TipPanel.drawText("\u65e0\u6700\u8fd1\u767b\u5f55\u4fe1\u606f", left + 5, top + offset + (itemHeight - LIST_FONT_HEIGHT) / 2, 8321219, 0, 0);
          }
          else
          {
            ScrollingText.draw(new StringBuffer().append("targetName").append(row).toString(), serverList[LogToGame][row], left + 5, top + offset + (itemHeight - LIST_FONT_HEIGHT) / 2, nameWidth, selected && (Graphics2.stringWidth(serverList[LogToGame][row]) > nameWidth), 8321219);

            String stateLabel = DRA_LOGINFLAG[servertype[LogToGame][row]];

            TipPanel.drawText(stateLabel, left + innerWidth - 5 - Graphics2.stringWidth(stateLabel), top + offset + (itemHeight - LIST_FONT_HEIGHT) / 2, BDRGBCOLOR[servertype[LogToGame][row]], 0, 0);
          }

          // A separator is drawn 25 px below each row's top.
          TipPanel.drawFrameWithText(left + 5, top + offset + 25, 10, innerWidth - 10, "", false);

          if (selected) {
            TipPanel.drawFrame(3, left - 2, top + offset - 3, innerWidth + 6, itemHeight + 9);
          }
        }
      }

      Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
    RmsHelpMainDialog.paint(partition, TempSerN == 1, true);

    int digitWidth = TipPanel.getDigitWidth(5);
    int digitHeight = TipPanel.getDigitHeight(5);

    // The icon and a four-digit-wide counter are packed against the right end of the buttonHeight
    // span. Example: span 80 with 8 px digits puts the glyph at +48, the number at +56 and the
    // closing glyph at +64.
    int iconTop = (buttonHeight2 - Background.getImageHeight(2788, 0)) / 2;
    int buttonX = RmsHelpMainDialog.getControlX(partition, "PartitionAccount");
    int buttonY = RmsHelpMainDialog.getControlY(partition, "PartitionAccount");
    Background.drawImage(2788, buttonX + (buttonHeight - digitWidth * 4 - Background.getImageWidth(2788, 0)) / 2, buttonY + iconTop, 0);

    int digitTop = (buttonHeight2 - digitHeight) / 2;
    TipPanel.drawDigit(14, 5, buttonX + buttonHeight - digitWidth * 4, buttonY + digitTop);
    TipPanel.drawNumber(5, yDisplacement, -1, buttonX + buttonHeight - digitWidth * 3, buttonY + digitTop, true);
    TipPanel.drawDigit(15, 5, buttonX + buttonHeight - digitWidth * 2, buttonY + digitTop);
  }

  private static void refreshServerList()
  {
    String partition = "LoginPartition";
    // Removes the old last slot before appending this tab's rows.
    SelectList.removeLastSlot("LoginPartition");

    int length = partitionServers[LogToGame].length;
    // the first tab always shows at least three rows
    if ((LogToGame == 0) && (partitionServers[LogToGame].length < 3) && (partitionServers[LogToGame].length > 0)) {
      // Example: one server on tab 0 still yields 3 slots, and the two extra slots draw the
      // placeholder.
      length = 3;
    }
    if (length == 0)
    {
      // An empty tab moves focus to the recent row, since the list has nothing to select.
      TempSerN = 2;
    }
    for (int i = 0; i < length; i++) {
      // Each slot is appended with height 25; the index is reset to the first row afterwards.
      SelectList.appendSlot(partition, 25);
    }
    SelectList.setIndex(partition, 0);
  }
}
