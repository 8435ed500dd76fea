/*
 * Builds and draws the login-side pages: a bind/register form, a four-field edit form, a help
 * button list, a two-column icon picker with a text field, and the country choose/detail pages. It
 * also maps server replies to detail panels. Each layout method sets screenState, builds a named
 * UiLayout from ButtonFactory buttons and stores geometry in static fields. The matching draw or
 * poll method reads those fields every frame. All state is static and shared, so a layout or open
 * method must run before its draw method. The country pages also depend on readCountryData having
 * filled the country tables first.
 */
package unnamed;

public final class LoginScreen {

   /**
    * Page marker set by the layout and open methods (10, 20, 32); nothing in this class reads it
    * back.
    */
   private static int screenState;
   /**
    * These four finals are captured once when the class initializes, so later screen-size changes
    * are not reflected in them.
    */
   private static final int screenWidth = Screen.getWidth();
   private static final int screenHeight = Screen.getHeight();
   private static final int buttonHeight = Painter.getElementHeight(8);
   private static final int fontHeight = Canvas2.getFontHeight();
   private static boolean bindPromptShown;
   /**
    * cellWidth is the width used to centre the join button in openCountryDetail.
    */
   private static int cellWidth = Screen.getWidth();
   private static int cellHeight = Screen.getHeight();
   private static int lineHeight = Canvas2.getFontHeight();
   /**
    * Base width 40 or 60, plus 2 per unit of refreshRate; buttonWidth2 sizes all four bottom
    * controls in layoutCountryControls.
    */
   private static int buttonWidth2 = 40 + 2 * LoginScreen.refreshRate;
   private static int buttonWidth3 = 60 + 2 * LoginScreen.refreshRate;
   private static int buttonHeight2 = Painter.getElementHeight(8);
   private static int selectedIndex;
   private static int frameCount;
   private static int menuIndex;
   private static int panelWidth;
   private static int panelHeight;
   private static String menuLabels[] = {"\u6ce8\u518c\u8d26\u53f7", "\u6e38\u620f\u8bbe\u7f6e", "\u8d26\u53f7\u7ba1\u7406", "\u4e00\u952e\u6ce8\u518c", "\u6e38\u620f\u5e2e\u52a9", "\u8bbf\u95ee\u5b98\u7f51"};
   private static int countdownTimer;
   private static int rowHeight;
   private static int columnWidth;
   private static int hoverIndex;
   private static int focusIndex;
   private static int hintHeight;
   private static int rowGap;
   public static String statusText = "";
   private static int accButtonSize;
   private static boolean accountBindFlag;
   /**
    * Icon ids for the bind form, indexed in step with bindFieldKeys; only the first three are
    * drawn, one beside each input field.
    */
   private static short[] bindCodes = {
      1751, 1743, 1746, 1725, 1723
   };
   /**
    * Raw typed values of the bind form; the password is never drawn as typed, only masked.
    */
   private static String bindAccount = "";
   private static String bindPassword = "";
   private static String bindTelNum = "";
   private static String bindActionKey = "binding";
   /**
    * Index 0 to 2 of the bind field that has focus; the matching field is drawn with its focused
    * flag set.
    */
   private static int bindInputState;
   /**
    * Button keys inside the bind layout: entries 0 to 2 are input fields, 3 and 4 are buttons;
    * entry 4's y anchors the note text.
    */
   private static String bindFieldKeys[] = {
      "bInput1", "bInput2", "bInput3", "bindB1", "bindB2"
   };
   /**
    * Focused edit row (0 to 3) of the edit form; layoutAlterButtons resets it to 0.
    */
   private static int alterStep;
   /**
    * Entries 0 to 3 are drawn left of the four edit fields; entries 4 and 5 are the images of the
    * two bottom buttons.
    */
   private static short alterButtonIcons[] = {
      1751, 1748, 1747, 1744, 1767, 1762
   };
   private static String alterAccount = "";
   private static String alterValue1 = "";
   private static String alterValue2 = "";
   private static String alterValue3 = "";
   private static String alterKey = "alterPW";
   /**
    * Appending a row number gives button names alterCmd0 to alterCmd5: rows 0 to 3 are fields, 4
    * and 5 are buttons.
    */
   private static String alterCmdPrefix = "alterCmd";
   /**
    * One help button per entry; the last entry gets button type 1 and is pinned to the bottom of
    * the panel.
    */
   private static short helpCodes[] = {
      1665, 1666, 1667, 1668, 1669, 1762
   };
   private static String helpListKey = "helpList";
   private static short helpButtonWidth;
   private static int cursorRow;
   private static short helpIconCodes[];
   private static short helpItemCodes[];
   private static String helpSubText;
   /**
    * Indexed [group][item][x or y]: groups 0 and 1 are the two icon columns, group 2 the text
    * field, groups 3 and 4 the two bars.
    */
   private static short tileGrid[][][];
   private static int highlightHeight;
   private static int colWidth;
   private static int fieldHeight;
   private static int fieldWidth;
   private static int visibleCount;
   private static int scrollOffset;
   private static short mapIconCode;
   /**
    * Flat index over both columns: column 1 numbering starts at tileGrid[0].length.
    */
   private static int selectedSlot;
   private static int firstColX;
   private static int rightEdge;
   private static int middleY;
   private static byte countryMode;
   private static short countryFlagIds[];
   private static short countryIndex;
   private static short countryRowHeight;
   private static byte buildingType;
   /**
    * These country tables each hold two sets indexed [set][country], filled by readCountryData;
    * countryIndex picks the set shown.
    */
   private static long charIdTable[][];
   private static String countryNames[][];
   private static String countryCodes[][];
   private static String kingNames[][];
   private static byte flagTable[][];
   private static int cityPoolSizes[][];
   private static short detailWidth;
   private static short detailHeight;
   /**
    * 1 when focus is on the detail buttons, 0 when input scrolls the detail content.
    */
   private static byte detailState;
   private static String activityInfo;
   private static int activityIndex;
   private static short activityCodes[];
   /**
    * Like activityStartTimes and activityEndTimes, this holds an x, y, width, height rectangle for
    * one bottom control.
    */
   private static int activeTabBounds[];
   private static int activityStartTimes[];
   private static int activityEndTimes[];
   /**
    * x, y, width, height handed to ListStore.create for the bulletin list.
    */
   private static short listBounds[];
   private static int chatIndex;
   private static int chatMessageCount;
   private static int pendingAction2;
   static String serverKeys[][];
   static String cellText[][];
   private static String activityNames[];
   private static int bonusC;

   /**
    * Draws the bind form each frame from the layout named by bindActionKey. The loop covers only
    * the three input keys; the two buttons come from drawButtons.
    */
   private static void drawRegisterPanel() {
      drawBackground();
      UiLayout.drawButtons(bindActionKey, true, false);
      
      // 绘制输入框
      for (int i = 0; i < 3; i++) {
         int fieldX = UiLayout.getButtonX(bindActionKey, bindFieldKeys[i]);
         int fieldY = UiLayout.getButtonY(bindActionKey, bindFieldKeys[i]);
         int fieldW = ButtonFactory.getWidth(bindFieldKeys[i]);
         int fieldH = ButtonFactory.getHeight(bindFieldKeys[i]);
         
         // 绘制图标
         short icon = bindCodes[i];
         // Centres the icon vertically in the field: a 30-high field with a 20-high icon puts it 5
         // px down.
         ImageDrawer.drawImage(icon, fieldX, fieldY + (fieldH - ImageDrawer.getHeight(icon, 0)) / 2, 0);
         
         // 绘制输入框
         String text = "";
         // A non-empty password always shows six asterisks, so its length is not drawn; an empty
         // one stays blank.
         if (i == 0) text = bindAccount;
         else if (i == 1) text = bindPassword.equals("") ? "" : "******";
         else if (i == 2) text = bindTelNum;
         
         // Every row offsets its field by the width of bindCodes[2] plus 4 px, so all three fields
         // start at the same x.
         Painter.drawTextField(fieldX + ImageDrawer.getWidth(bindCodes[2], 0) + 4, fieldY, 
            fieldW, fieldH, text, bindInputState == i);
      }
      
      // 绘制说明
      int informX = UiLayout.getButtonX(bindActionKey, bindFieldKeys[0]);
      int informY = Screen.getHeight();
      // The note text is placed 20 px below the top of the last bind button.
      int informMaxHeight = UiLayout.getButtonY(bindActionKey, bindFieldKeys[4]) + 20;
      
      Painter.drawWrappedText("\n\u6ce8\uff1a\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u5b8c\u6210\u6ce8\u518c\u3002", 
         informX, informMaxHeight, informX, informMaxHeight, 
         panelWidth - 30, informY / 2, 0x84DFD6, 0x4D18);
      
      Painter.drawText("\u7ed1\u5b9a\u8bf4\u660e\uff1a", informX, informMaxHeight, 0xFF6408, 0x4A0808, 0);
      
      // Drawn last so the translucent dimming and the overlay cover the whole form.
      if (accountBindFlag) {
         Canvas2.fillTranslucentRect(0x1A2A02, 80, 0, 0, Screen.getWidth(), Screen.getHeight());
         Painter.drawOverlay();
      }
   }

   /**
    * Opens the edit form: sets page 10, builds the alterPW layout with four stacked fields and two
    * centred bottom buttons, clears the values and starts text input. Rows step by rowGap +
    * rowHeight. For example, a font of 12 gives rowHeight 18; with rowGap 4, rows sit at firstY,
    * +22, +44 and +66.
    */
   private static void layoutAlterButtons() {
      screenState = 10;
      alterStep = 0;
      rowHeight = Canvas2.getFontHeight() + 6;
      // The icon width reserves room left of each field; frameCount + 15 acts as the left x and
      // menuIndex as the top y of the panel.
      int buttonWidth = ImageDrawer.getWidth(1744, 0);
      int buttonX = frameCount + 15;
      int firstY = menuIndex + panelHeight / 10;
      
      // Buttons are added whatever checkLayout returns, unlike the country pages, which add only
      // on 0.
      UiLayout.create(alterKey, true);
      UiLayout.checkLayout(alterKey);
      
      // 创建所有编辑框
      for (int row = 0; row < 4; row++) {
         String buttonName = alterCmdPrefix + row;
         // Each field is panelWidth - 30 wide less the icon width, so icon and field together span
         // panelWidth - 30.
         ButtonFactory.createField(buttonName, panelWidth - 30 - buttonWidth, rowHeight);
         UiLayout.addButton(alterKey, buttonName, buttonX + buttonWidth, 
            firstY + row * (rowGap + rowHeight));
      }
      
      // 创建底部按钮
      int gap = Painter.getElementHeight(1);
      // Two button rows, gap + 10 apart, end 5 px above the bottom. For screenHeight 320 and gap
      // 20: 320 - 5 - 60 = 255, so the buttons sit at 255 and 285.
      int bottomZ = screenHeight - 5 - 2 * (gap + 10);
      int buttonX_start = (screenWidth - accButtonSize) / 2;
      
      for (int i = 0; i < 2; i++) {
         int row = i + 4;  // 索引是4和5
         String buttonName = alterCmdPrefix + row;
         ButtonFactory.createButton(buttonName, 1, alterButtonIcons[row], alterButtonIcons[row], 
            null, accButtonSize);
         UiLayout.addButton(alterKey, buttonName, buttonX_start, bottomZ + i * (gap + 10));
      }
      
      // 初始化编辑框值
      alterAccount = "";
      alterValue1 = "";
      alterValue2 = "";
      alterValue3 = "";
      
      // Text input starts only after the fields exist.
      InputState.startTextInput();
   }

   /**
    * Draws the edit form built by layoutAlterButtons. The labels order matches alterCmd0 to
    * alterCmd3 and icons 0 to 3; only the first field shows plain text.
    */
   private static void drawAlterButtons() {
      // 绘制背景
      drawBackground();
      
      // 刷新编辑框内容
      String labels[] = {
         alterAccount,
         alterValue1.equals("") ? "" : "******",
         alterValue2.equals("") ? "" : "******",
         alterValue3.equals("") ? "" : "******"
      };
      
      // 绘制编辑框
      for (int i = 0; i < 4; i++) {
         String buttonName = alterCmdPrefix + i;
         int buttonX = UiLayout.getButtonX(alterKey, buttonName);
         int buttonY = UiLayout.getButtonY(alterKey, buttonName);
         int buttonW = ButtonFactory.getWidth(buttonName);
         // The icon is drawn right-aligned against the field's left edge (x minus icon width) and
         // vertically centred on the field height.
         int buttonH = ButtonFactory.getHeight(buttonName);
         
         // 绘制图标
         ImageDrawer.drawImage(alterButtonIcons[i], 
            buttonX - ImageDrawer.getWidth(alterButtonIcons[i], 0), 
            buttonY + (buttonH - ImageDrawer.getHeight(alterButtonIcons[i], 0)) / 2, 0);
         
         // 绘制编辑框
         Painter.drawTextField(buttonX, buttonY - 4, buttonW, buttonH, labels[i], i == alterStep);
      }
      
      // 绘制按钮
      UiLayout.drawButtons(alterKey, true, false);
   }

   /**
    * Sets page 20 and lays out one half-screen-wide centred button per help code. rowSpacing
    * divides what is left after seven rows into seven gaps: panelHeight 280 with rows of 30 gives
    * (280 - 210) / 7 = 10, so button i sits at menuIndex + (i + 1) * 10 + i * 30.
    */
   private static void layoutHelpList() {
      screenState = 20;
      helpButtonWidth = (short)(screenWidth / 2);
      int rowHeight1 = Painter.getElementHeight(0);
      int gap = Painter.getElementHeight(1);
      int rowSpacing = (panelHeight - rowHeight1 * 7) / 7;
      
      UiLayout.create(helpListKey, true);
      UiLayout.checkLayout(helpListKey);
      
      int count = helpCodes.length;
      for (int i = 0; i < count; i++) {
         // Type 1 marks the last button, which is placed rowSpacing + gap above the panel bottom
         // instead of in the sequence.
         String buttonName = "helpCmd" + i;
         
         // 创建按钮
         ButtonFactory.createButton(buttonName, i == count - 1 ? 1 : 0, helpCodes[i], helpCodes[i], 
            null, helpButtonWidth);
         
         // 布局按钮
         UiLayout.addButton(helpListKey, buttonName, 
            (screenWidth - helpButtonWidth) / 2,
            i == count - 1 ? 
            menuIndex + panelHeight - rowSpacing - gap : 
            menuIndex + (i + 1) * rowSpacing + i * rowHeight1);
      }
   }

   /**
    * Reads the reply as a byte code followed by a string. Codes 0 to 3 select panels 18 to 21, and
    * any other value, negative included, selects 22.
    */
   public static void handleCreatePlayerResult(byte[] result) {
      String dsName = "createPlayer";
      DataReader.open(result, dsName);
      byte errorCode = DataReader.readByte(dsName);
      // The string is read only to advance past it; its value is unused.
      DataReader.readString(dsName);
      
      if (errorCode == 0) {
         drawDetailPanel(18);
      } else if (errorCode == 1) {
         drawDetailPanel(19);
      } else if (errorCode == 2) {
         drawDetailPanel(20);
      } else if (errorCode == 3) {
         drawDetailPanel(21);
      } else {
         drawDetailPanel(22);
      }
      // Closed after the panel choice so the named stream is not left open.
      DataReader.close(dsName);
   }

   /**
    * Draws the picker with one flat focus numbering: column 0 items, then column 1 from
    * tileGrid[0].length, then the field and two bars. With four items per column, the field is
    * slot 8 and the bars are slots 9 and 10.
    */
   private static void drawMainPanel() {
      // 绘制背景
      drawBackground();
      
      ImageDrawer.drawImage(1644, firstColX, middleY, 2);
      ImageDrawer.drawImage(1644, rightEdge, middleY, 0);
      
      // 第一列
      int set = 0;
      // The code arrays must have at least scrollOffset + visibleCount entries, and each tileGrid
      // column must have visibleCount positions.
      for (int i = 0; i < visibleCount; i++) {
         // The selection mark is drawn over the icon; the focus frame extends 3 px past the cell
         // on every side.
         ImageDrawer.drawImage(helpIconCodes[scrollOffset + i], 
            tileGrid[0][i][0], tileGrid[0][i][1], 2);
         
         // 绘制选中标记
         if (i + set + scrollOffset == selectedSlot) {
            ImageDrawer.drawImage(mapIconCode, 
               tileGrid[0][i][0], tileGrid[0][i][1], 0);
         }
         
         // 绘制焦点框
         if (scrollOffset + i == cursorRow) {
            Painter.drawFrame(3, 
               tileGrid[0][i][0] - 3, tileGrid[0][i][1] - 3,
               colWidth + 6, highlightHeight + 6);
         }
      }
      
      // 第二列
      set += tileGrid[0].length;
      
      // The second column takes its images from helpItemCodes with the same scroll offset as the
      // first.
      for (int i = 0; i < visibleCount; i++) {
         ImageDrawer.drawImage(helpItemCodes[i + scrollOffset], 
            tileGrid[1][i][0], tileGrid[1][i][1], 2);
         
         // 绘制选中标记
         if (set + i + scrollOffset == selectedSlot) {
            ImageDrawer.drawImage(mapIconCode, 
               tileGrid[1][i][0], tileGrid[1][i][1], 0);
         }
         
         // 绘制焦点框
         if (scrollOffset + i + tileGrid[0].length == cursorRow) {
            Painter.drawFrame(3, 
               tileGrid[1][i][0] - 3, tileGrid[1][i][1] - 3,
               colWidth + 6, highlightHeight + 6);
         }
      }
      
      // 输入框和两个按钮的焦点序号接在两列之后
      int slot = set + tileGrid[1].length;
      
      // Slot counting continues from the end of column 1, so cursorRow values stay unique across
      // all five groups.
      ImageDrawer.drawImage(1636, 
         tileGrid[2][0][0], tileGrid[2][0][1], 0);
      Painter.drawTextField(tileGrid[2][0][0] + ImageDrawer.getWidth(1636, 0), 
         tileGrid[2][0][1], fieldWidth, fieldHeight, helpSubText, 
         cursorRow == slot);
      slot++;
      
      Painter.drawIconBar(tileGrid[3][0][0], tileGrid[3][0][1], 
         1, columnWidth, 1753, cursorRow == slot);
      slot++;
      
      Painter.drawIconBar(tileGrid[4][0][0], tileGrid[4][0][1], 
         1, columnWidth, 1762, cursorRow == slot);
   }

   /**
    * Shows the country chooser at page 32, starting with set 0.
    */
   public static void openCountryPage() {
      screenState = 32;
      setupCountryPage((short)0);
   }

   /**
    * Rebuilds the chooser for one country set: flag ids, one 55-px list row per country, and three
    * bottom buttons. The set is remembered in countryIndex for drawCountryList. readCountryData
    * must have run first.
    */
   private static void setupCountryPage(short selectedCountry) {
      countryMode = 0;
      countryIndex = selectedCountry;
      
      // 国旗图标
      countryFlagIds = new short[charIdTable[selectedCountry].length];
      for (int i = 0; i < charIdTable[selectedCountry].length; i++) {
         countryFlagIds[i] = MenuController.getIconId(countryCodes[selectedCountry][i]);
      }
      
      countryRowHeight = 55;
      
      ListStore.clear("chooseCountry");
      // Rows are added only when create returns 0; the list leaves room for the button row below
      // it.
      if (ListStore.create("chooseCountry", new short[] {
         (short)(Painter.windowX + 5), (short)(Painter.contentY + 5), 
         (short)(Painter.windowWidth - 15), (short)(Painter.contentHeight - 15 - buttonHeight)
      }) == 0) {
         for (int i = 0; i < charIdTable[selectedCountry].length; i++) {
            ListStore.addRow("chooseCountry", countryRowHeight);
         }
      }
      
      columnWidth = panelWidth / 3;
      // Widths scale with screen width: 240 gives 50 and 70. Evaluation runs left to right in
      // integers, so a width of 320 gives 10 * 320 / 240 = 13 extra.
      int buttonXY = 40 + 10 * Screen.getWidth() / 240;
      int buttonWN = 60 + 10 * Screen.getWidth() / 240;
      String buttonNames[] = {"countrylist_change", "countrylist_illu", "countrylist_return"};
      
      UiLayout.create("chooseCountry", true);
      
      ButtonFactory.createButton(buttonNames[0], 8, 3137, 3137, 
         "\u56fd\u5bb6", buttonWN);
      
      ButtonFactory.createButton(buttonNames[1], 8, 3139, 3139, 
         "\u9009\u56fd\u8bf4\u660e", buttonWN);
      
      ButtonFactory.createButton(buttonNames[2], 8, 2547, 2547, "", buttonXY);
      
      // Buttons are placed only when checkLayout returns 0: one left, one centred and one
      // right-aligned, all on one bottom row.
      if (UiLayout.checkLayout("chooseCountry") == 0) {
         int buttonXN = Painter.windowY + Painter.windowHeight - 5 - buttonHeight;
         UiLayout.addButton("chooseCountry", buttonNames[0], Painter.windowX + 5, buttonXN);
         UiLayout.addButton("chooseCountry", buttonNames[1], (Screen.getWidth() - buttonWN) / 2, buttonXN);
         UiLayout.addButton("chooseCountry", buttonNames[2], Painter.windowX + Painter.windowWidth - 5 - buttonXY, buttonXN);
      }
      
      // 0 keeps focus on the list: rows are highlighted only at 0, and buttons only at 1.
      buildingType = 0;
   }

   /**
    * Fills both country sets from the stream. Each set starts with a byte count, then each country
    * holds a long, name, code, king name, byte and int, in exactly this order. The count is a
    * signed byte, so values above 127 read as negative.
    */
   private static void readCountryData(String dataSource) {
      charIdTable = new long[2][];
      countryCodes = new String[2][];
      countryNames = new String[2][];
      kingNames = new String[2][];
      flagTable = new byte[2][];
      cityPoolSizes = new int[2][];
      
      for (int i = 0; i < 2; i++) {
         byte countryCount = DataReader.readByte(dataSource);
         
         charIdTable[i] = new long[countryCount];
         countryCodes[i] = new String[countryCount];
         countryNames[i] = new String[countryCount];
         kingNames[i] = new String[countryCount];
         flagTable[i] = new byte[countryCount];
         cityPoolSizes[i] = new int[countryCount];
         for (int j = 0; j < countryCount; j++) {
            charIdTable[i][j] = DataReader.readLong(dataSource);
            countryNames[i][j] = DataReader.readString(dataSource);
            countryCodes[i][j] = DataReader.readString(dataSource);
            kingNames[i][j] = DataReader.readString(dataSource);
            flagTable[i][j] = DataReader.readByte(dataSource);
            cityPoolSizes[i][j] = DataReader.readInt(dataSource);
         }
      }
   }

   /**
    * Code 0 sends message 4100 with readGameLoginData's payload and shows panel 1; any other code
    * shows panel 26. The caller owns opening and closing dataSource.
    */
   public static void handleCountryResult(String dataSource) {
      byte errorCode = DataReader.readByte(dataSource);
      DataReader.readString(dataSource);
      
      if (errorCode == 0) {
         NetworkSender.send((short)4100, readGameLoginData());
         drawDetailPanel(1);
      } else {
         drawDetailPanel(26);
      }
   }

   /**
    * Draws the chooser inside a title bar and frame. An empty list shows a message and returns
    * before the scroll bar and clipping.
    */
   private static void drawCountryList() {
      Painter.drawIconBar(Painter.windowX, Painter.windowY, 9, Painter.windowWidth, 2872, false);
      Painter.drawFrame(4, Painter.windowX, Painter.windowY + Painter.getElementHeight(9), Painter.windowWidth, Painter.windowHeight - Painter.getElementHeight(9));
      
      UiLayout.drawButtons("chooseCountry", buildingType == 1, true);
      
      // State entries 0 to 3 are the list bounds; entry 4 is subtracted from row y as the scroll
      // offset.
      short listX = ListStore.getState("chooseCountry")[0];
      short listY = ListStore.getState("chooseCountry")[1];
      short listW = ListStore.getState("chooseCountry")[2];
      short listH = ListStore.getState("chooseCountry")[3];
      
      if (ListStore.getRowCount("chooseCountry") <= 0) {
         // 列表为空
         Painter.drawFrame(5, listX, listY, listW, listH);
         Painter.drawText("\u5217\u8868\u4e3a\u7a7a", listX + 5, listY + 10, 0x7EF8C3, 0, 0);
         return;
      }
      
      ListStore.drawScrollBar("chooseCountry", listX + listW, listY, listH);
      
      // Entry 5 is split evenly over the rows, minus 3 px for a gap; for example, 220 over 4 rows
      // gives 52.
      int rowHeight = ListStore.getState("chooseCountry")[5] / ListStore.getRowCount("chooseCountry") - 3;
      short listItemCount = ListStore.getState("chooseCountry")[4];
      
      // 保存原始剪切区
      int clip[] = Canvas2.getClip();
      // Clipping cuts partly visible rows at the list edges; the saved clip is restored
      // afterwards.
      Canvas2.setClip(listX, listY, listW, listH);
      
      int minY = 0;
      int maxY = 0;
      
      for (int i = 0; i < ListStore.getRowCount("chooseCountry"); i++) {
         minY = ListStore.getRowY("chooseCountry", i);
         maxY = minY + rowHeight;
         
         // A row is drawn when its bottom is below the scroll top and its top is not below the
         // list height.
         if (maxY - listItemCount > 0 && minY - listItemCount <= listH) {
            boolean isSelected = ListStore.getSelectedIndex("chooseCountry") == i && 
                               buildingType == 0;
                  
            // 绘制背景
            Painter.drawFrame(5, listX, listY + minY - listItemCount, listW, rowHeight);
            
            int startX = listX;
            int startY = listY - listItemCount + minY;
            
            // 绘制国旗
            short flagIcon = Painter.resolveImage(countryFlagIds[i], 0);
            int flagH = ImageDrawer.getHeight(flagIcon, 0);
            int flagW = ImageDrawer.getWidth(flagIcon, 0);
            
            // The flag is centred in countryRowHeight, and the three text lines start at startY,
            // startY + 18 and startY + 34 for a row of 55.
            ImageDrawer.drawImage(flagIcon, startX + 5, 
               startY + (countryRowHeight - flagH) / 2, 0);
            
            // 绘制国家名称和首领
            String countryNameLine = countryNames[countryIndex][i] + "(" + 
               countryCodes[countryIndex][i] + ")";
            Painter.drawText(countryNameLine, startX + flagW + 15, startY, 0x7EF8C3, 0, 0);
            
            String kingLine = "\u56fd\u738b:" + kingNames[countryIndex][i] + "(" + 
               flagTable[countryIndex][i] + "\u7ea7)";
            Painter.drawText(kingLine, startX + flagW + 15, startY + countryRowHeight / 3, 
               0x339999, 0, 0);
            
            String cityPool = "\u57ce\u6c60:" + cityPoolSizes[countryIndex][i];
            Painter.drawText(cityPool, startX + flagW + 15, 
               startY + countryRowHeight / 3 + 16, 0x339999, 0, 0);
            
            // 绘制选择状态
            if (isSelected) {
               // The selection frame extends 2 px past the row on each side and 3 px above and
               // below.
               Painter.drawFrame(3, listX - 2, listY + minY - 3 - listItemCount, 
                  listW + 4, rowHeight + 6);
            }
         }
      }
      
      // 恢复剪切区
      Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
      
      Painter.drawTextBar(listX, listY + listH, 10, listW, "", false);
   }

   /**
    * Builds the detail page (countryMode 2). When Account.getCountryId() is non-negative, it adds
    * a second button and a centred join button; otherwise only a left join button. The scroll
    * content height is icon height + 5 + 8 text lines + the wrapped description: 40 + 5 + 8 * 16 +
    * 64 = 237.
    */
   static void openCountryDetail() {
      countryMode = 2;
      pendingAction2 = -1;
      String dsName = "countrydetail";
      String myBtnNames[] = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
      // varS scales with screen width: 240 gives 6, so varWN is 62.
      int varS = 5 * screenWidth / 180;
      int varWH = Painter.getElementHeight(8);
      int varWN = 50 + varS * 2;
      detailWidth = (short)(Painter.windowWidth - 10);
      detailHeight = (short)(Painter.contentHeight - 15 - varWH);
      
      UiLayout.create(dsName, true);
      if (Account.getCountryId() >= 0L) {
         ButtonFactory.createButton(myBtnNames[0], 8, 2869, 2869, "\u66f4\u6362\u52a0\u5165", varWN);
         ButtonFactory.createButton(myBtnNames[2], 8, 3616, 3616, "\u52bf\u529b\u5730\u56fe", varWN);
      } else {
         ButtonFactory.createButton(myBtnNames[0], 8, 2851, 2851, "\u76f4\u63a5\u52a0\u5165", varWN);
      }
      ButtonFactory.createButton(myBtnNames[1], 8, 2547, 2547, "", varWN);
      if (UiLayout.checkLayout(dsName) == 0) {
         int varXN = Painter.windowY + Painter.windowHeight - 5 - varWH;
         if (Account.getCountryId() >= 0L) {
            UiLayout.addButton(dsName, myBtnNames[2], Painter.windowX + 5, varXN);
            UiLayout.addButton(dsName, myBtnNames[0], (cellWidth - varWN) / 2, varXN);
         }else
            UiLayout.addButton(dsName, myBtnNames[0], Painter.windowX + 5, varXN);
         
         UiLayout.addButton(dsName, myBtnNames[1], Painter.windowX + Painter.windowWidth - 5 - varWN, varXN);
      }
      
      Analytics.create(dsName);
      Analytics.setBounds(dsName, new short[] {
         (short)(Painter.windowX + 5), (short)(Painter.contentY + 5), detailWidth, detailHeight
      });
      // The returned index is discarded.
      ListStore.getSelectedIndex("chooseCountry");
      
      // 计算详情内容高度
      int infoH = ImageDrawer.getHeight(2126, 0);
      String str = Dialog.countryDescription;
      int c_h = infoH + 5 + 8 * fontHeight + Painter.getTextHeight(str, detailWidth - 20);
      
      Analytics.setContentSize(dsName, detailWidth, c_h);
      
      // Opening puts focus on the buttons.
      detailState = 1;
   }

   /**
    * Returns 1 for join, 0 for return, 2 for the third button, and -1 when nothing is activated
    * this frame. In content mode (0), reaching the end (state[3] >= state[7]) or handleInput
    * returning 2 moves focus back to the buttons. Key 1 on the first button moves it into the
    * content.
    */
   static int pollCountryDetailChoice() {
      String dsName = "countrydetail";
      int nextAct;
      
      if ((nextAct = Analytics.handleInput("countrydetail", (detailState == 0 ? 3 : 2))) == 2
          || Analytics.getState(dsName)[3] >= Analytics.getState(dsName)[7] && detailState == 0) {
         detailState = 1;
         InputState.clearKeys();
      }
      
      if (detailState == 1 && UiLayout.getFocusIndex(dsName) == 0
          && (InputState.isPressed(1) || InputState.isHeld(1))) {
         detailState = 0;
         InputState.clearKeys();
      }
      
      // These two keys jump focus to the first or last button, and clearing keys stops them firing
      // again next frame.
      if (InputState.isPressed(131072)) {
         detailState = 1;
         Painter.reset();
         UiLayout.setFocusIndex(dsName, 0);
         InputState.clearKeys();
      } else if (InputState.isPressed(262144)) {
         detailState = 1;
         Painter.reset();
         UiLayout.setFocusIndex(dsName, UiLayout.getButtonCount(dsName) - 1);
         InputState.clearKeys();
      }
      
      String myKey = UiLayout.pollButton(dsName, (detailState == 1 ? 3 : 2));
      // Only names ending in 2 are acted on; any other return from pollButton yields -1.
      if (myKey.endsWith("2")) {
         String myBtnNames[] = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
         if (myKey.startsWith(myBtnNames[0])) {
            return 1;
         } else if (myKey.startsWith(myBtnNames[1])) {
            return 0;
         } else if (myKey.startsWith(myBtnNames[2])) {
            return 2;
         }
      }
      
      return -1;
   }

   /**
    * Draws the detail page from the Dialog fields. The header holds the flag, name and king; below
    * it, seven stat lines and the description scroll by state[5] inside a clip under the header.
    */
   static void drawCountryDetail() {
      Painter.drawIconBar(Painter.windowX, Painter.windowY, 9, Painter.windowWidth, 2835, false);
      Painter.drawFrame(4, Painter.windowX, Painter.windowY + Painter.getElementHeight(9), Painter.windowWidth, Painter.windowHeight - Painter.getElementHeight(9));
      
      String dsName = "countrydetail";
      UiLayout.drawButtons("countrydetail", detailState == 1, false);
      
      int x = Painter.windowX + 5;
      int y = Painter.contentY + 5;
      
      // 绘制外框
      Painter.drawFrame(5, x, y, detailWidth, detailHeight);
      x += 5;
      y += 5;
      
      // 绘制国旗
      short flagIcon = Painter.resolveImage(MenuController.getIconId(Dialog.countryCode), 0);
      int flagH = ImageDrawer.getHeight(flagIcon, 0);
      int flagW = ImageDrawer.getWidth(flagIcon, 0);
      
      ImageDrawer.drawImage(flagIcon, x, y, 0);
      
      String nameinfo = Dialog.countryName + "(" + Dialog.countryCode + ")";
      Painter.drawColoredText(nameinfo, x + flagW + 5, y + 3, 0, 0xF9FF37);
      
      String kingInfo = "\u56fd\u738b:" + Dialog.kingName;
      Painter.drawColoredText(kingInfo, x + flagW + 5, y + flagH / 2, 0, 0xCCCCCC);
      
      y += flagH + 5;
      
      Painter.drawTextBar(x, y - 2, 10, detailWidth - 10, "", false);
      Analytics.drawScrollBar(dsName, x + detailWidth - 15, y + 3, detailHeight - flagH - 20);
      
      // 设置剪切区
      int clip[] = Canvas2.getClip();
      Canvas2.setClip(x, y, detailWidth, detailHeight - flagH - 15);
      
      // ny keeps the unscrolled top so the wrapped description's bound stays fixed while y moves.
      int ny = y;
      y -= Analytics.getState(dsName)[5];
      
      // 国家信息
      String infos[] = {"\u89c4\u6a21:", "\u6548\u7387:", "\u6392\u540d:", "\u79d1\u6280:", 
         "\u57ce\u6c60\u6570:", "\u6210\u5458:", "\u6218\u529f:"};
      String values[] = {
         Dialog.scale, "" + Dialog.efficiency + "%", "" + Dialog.rank,
         "" + Dialog.techLevel + "\u7ea7", "" + Dialog.cityCount, "" + Dialog.memberCount, "" + Dialog.merit
      };
      
      for (int i = 0; i < infos.length; i++) {
         Painter.drawColoredText(infos[i], x, y + i * fontHeight, 0, 0x339999);
         // Each value starts right after its label's pixel width.
         Painter.drawColoredText(values[i], x + Canvas2.stringWidth(infos[i]), 
            y + i * fontHeight, 0, 0x7EF8C3);
      }
      
      // 绘制国家介绍
      y += values.length * fontHeight;
      Canvas2.setColor(0x32C859);
      
      Canvas2.drawWrappedText(Dialog.countryDescription, x, y, x, ny, 
         detailWidth - 20, detailHeight - flagH - 15);
      
      // 恢复剪切区
      Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Computes the four bottom control rectangles and the list bounds, then loads or rebuilds the
    * bulletin list. Four controls of width buttonWidth2 share the window width minus 10, with
    * three gaps. For a window of 230 and buttonWidth2 of 50, padding is 6 and controls sit at +5,
    * +61 and +117, plus one right-aligned.
    */
   private static void layoutCountryControls() {
      Painter.getElementHeight(9);
      int padding = (Painter.windowWidth - 10 - 4 * buttonWidth2) / 3;
      detailWidth = (short)(Painter.windowWidth - 15);
      selectedIndex = Painter.contentHeight - 15 - buttonHeight2;
      
      activityCodes = new short[4];
      activityCodes[0] = (short)(Painter.windowX + Painter.windowWidth - 5 - buttonWidth2);
      activityCodes[1] = (short)(Painter.windowY + Painter.windowHeight - 5 - buttonHeight2);
      activityCodes[2] = (short)buttonWidth2;
      activityCodes[3] = (short)buttonHeight2;
      
      listBounds = new short[4];
      listBounds[0] = (short)(Painter.windowX + 5);
      listBounds[1] = (short)(Painter.contentY + 5);
      listBounds[2] = detailWidth;
      // selectedIndex holds the list height here; the bounds leave 5 px under it.
      listBounds[3] = (short)(selectedIndex - 5);
      
      activeTabBounds = new int[4];
      activeTabBounds[0] = Painter.windowX + 5;
      activeTabBounds[1] = Painter.windowY + Painter.windowHeight - 2 - buttonHeight2;
      activeTabBounds[2] = buttonWidth2;
      activeTabBounds[3] = buttonHeight2;
      activityStartTimes = new int[4];
      activityStartTimes[0] = Painter.windowX + 5 + 2 * buttonWidth2 + padding * 2;
      activityStartTimes[1] = Painter.windowY + Painter.windowHeight - 2 - buttonHeight2;
      activityStartTimes[2] = buttonWidth2;
      activityStartTimes[3] = buttonHeight2;
      activityEndTimes = new int[4];
      activityEndTimes[0] = Painter.windowX + 5 + buttonWidth2 + padding;
      activityEndTimes[1] = Painter.windowY + Painter.windowHeight - 2 - buttonHeight2;
      activityEndTimes[2] = buttonWidth2;
      activityEndTimes[3] = buttonHeight2;
      
      ListStore.clear(activityInfo);
      // With no names loaded, a bulletin is requested; a bonusC of 0 is sent as 1. Otherwise the
      // list is rebuilt from chatMessageCount.
      if (activityNames == null) {
         chatIndex = 0;
         if (bonusC == 0)
            requestBulletin(1);
         else
            requestBulletin(bonusC);
      } else {
         updateCountryScroll();
      }
      
      activityIndex = 0;
   }

   /**
    * Rebuilds the bulletin list with one row per message. Row height is twice lineHeight but never
    * under 50: 16 gives 50 and 30 gives 60. Rows are added only when create returns 0.
    */
   private static void updateCountryScroll() {
      ListStore.clear(activityInfo);
      // 行高至少为50
      int itemHeight;
      if ((itemHeight = 2 * lineHeight) < 50)
         itemHeight = 50;
      if (ListStore.create(activityInfo, listBounds) == 0)
         for (int i = 0; i < chatMessageCount; i++)
            ListStore.addRow(activityInfo, itemHeight);
   }
}
