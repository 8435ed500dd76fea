/*
 * Runs one screen with several menu modes and a separate in-game bar. tick() handles input and
 * render() draws, both switching on `state`. The modes are a main menu of six buttons ("maimenu"),
 * a second-level list ("secondmenu") built from the item table, a scrolling text viewer ("illu"),
 * a FAQ page shown through LoginScreen, and a version dialog shown through TipPanel. loadItems
 * fills parallel arrays indexed alike, and collectItems and indexOf walk their parent links.
 * tick() returns 0 when the caller should leave the menu and -1 otherwise. The game bar draws
 * resource, soft-key and queue strips, and a five-row popup whose chosen action (100–104) waits in
 * barAction until pollAction takes it.
 */
package unnamed;

//菜单系统控制类，管理游戏主菜单、二级菜单、插画查看、常见问题和版本信息显示
public final class MenuController {
    //菜单状态常量定义
    private static final byte STATE_SUBMENU = 2;      //二级菜单状态
    private static final byte SUBSTATE_DETAIL = 1;    //焦点在按钮区的子状态
    private static final byte STATE_VERSION = 5;      //版本信息状态
    private static final byte STATE_FAQ = 4;          //常见问题状态
    private static final byte STATE_ILLU = 3;         //插画查看状态
    private static final byte ILLU_LOCKED = 0;        //插画焦点在内容区（可滚动）
    private static final byte SUBSTATE_LIST = 0;      //焦点在列表的子状态
    private static final byte STATE_MAIN = 0;         //主菜单状态

    //屏幕尺寸和布局参数
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int titleHeight = Canvas2.getTitleHeight();
    /**
     * Shared by the main menu, the list and the viewer; each builder overwrites them, so render
     * uses the values from whichever builder ran last.
     */
    private static int menuWidth = 0;
    private static int menuHeight = 0;
    /**
     * Scales 5 px per 240 px of screen width with integer division: on a 320-wide screen the
     * margin is 6 and buttonHeight is 55 + 12 = 67.
     */
    private static int margin = 5 * screenWidth / 240;
    private static int buttonHeight = 55 + 2 * margin;
    private static int bottomPad = TipPanel.getFrameWidth(8);

    //状态管理变量
    private static byte state;           //当前菜单状态
    private static int selectedIndex;    //二级菜单标题样式（0=图标，1=文字标签）
    private static short selectedCode;   //当前选中的菜单项代码
    private static short[] subItems;     //二级菜单项代码数组
    private static short subState;       //子状态（0=列表焦点，1=按钮焦点）

    //图标ID数组，对应三个主要菜单项
    private static short[] menuItemIds = new short[]{3262, 3266, 3267};
    private static byte illuFlag;        //插画焦点标志（0=内容区，1=按钮）
    private static short chosenId;       //当前选中的插画ID
    
    //常见问题文本分页数组
    private static String[] menuTexts = null;
    
    //数据存储数组
    private static short[] itemIds;      //菜单项ID数组
    private static byte[] itemTypes;     //菜单项类型数组
    private static short[] itemParents;  //菜单项父级ID数组
    private static String[] itemLabels;  //菜单项标签数组
    private static short[] itemValues;      //预留字段
    private static short[] itemExtras;      //预留字段
    
    //主菜单项对应的二级菜单代码
    private static int[] menuOrder = new int[]{1, 2, 3};

    //打开游戏主菜单
    public static void open() {
        // The layout is built before the state is set, then the whole screen is filled once with a
        // color at the given alpha value.
        buildMainMenu();
        state = STATE_MAIN;
        Canvas2.fillRect(1714690, 80, 0, 0, 
                          DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
    }

    //显示版本信息对话框
    public static void showVersion() {
        // An update is offered only when ServerConfig.getRetryCount() is greater than
        // getIntSetting(); that same count is printed as the latest version.
        String content = null;
        //检测是否有新版本
        if (ServerConfig.getRetryCount() > ServerConfig.getIntSetting()) {
            //有新版本，显示更新选项
            String[] leftLabels = new String[]{"update", TipPanel.returnTipKey};
            // The first array holds the command keys that the STATE_VERSION branch of tick reads
            // back through TipPanel.getCmdText, so "update" here has to match the string checked
            // there.
            short[] ids = new short[]{3295, 2547};
            String[] rightLabels = new String[]{"版本更新", "返回"};
            content = new StringBuffer().append("您当前的版本为：").append(Platform.getVersion())
                         .append("\n最新版本为：").append(ServerConfig.getRetryCount())
                         .append(",\n是否要更新到最新版本?").toString();
            TipPanel.showMenu(content, leftLabels, ids, rightLabels, 0);
        } else {
            //没有新版本，显示当前版本信息
            content = new StringBuffer().append("您当前的版本为：").append(Platform.getVersion())
                         .append("\n已经是最新版本,不需要更新!").toString();
            TipPanel.showDialog(content, 1);
        }
        // Set for both dialogs, so the next tick reads the answer in the STATE_VERSION branch.
        state = STATE_VERSION;
    }

    //更新菜单状态并处理用户输入
    public static int tick() {
        // While a TipPanel is active, only its timeout is polled and no state branch runs that
        // frame; a non-negative result closes the panel.
        if (TipPanel.isActive()) {
            //处理TipPanel对话框输入
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.setActive(false);
                return -1;
            }
        } else if (state == STATE_MAIN) {
            String name = "maimenu";
            
            //处理右软键
            if (InputState.isPressed(262144)) {
                // 262144 equals 0x40000, the value MainCanvas uses for the right soft key. The
                // panel is marked active and the layout's count is lowered by one.
                TipPanel.markActive();
                UiLayout.setCount(name, UiLayout.getCount(name) - 1);
                InputState.clear();
            }
            
            int result;
            String resultStr = UiLayout.getValue("maimenu", 3);
            // A value ending in "2" is treated as a button activation. The index cases below
            // follow the order in which buildMainMenu adds the buttons: 0–2 sections, 3 support, 4
            // FAQ, 5 return.
            if (resultStr.endsWith("2")) {
                //按钮点击事件
                byte index = UiLayout.getFlag(name);
                if (index >= 0 && index < menuOrder.length) {
                    //点击主菜单项
                    selectedIndex = 0;
                    // openSubMenu builds the list and buildSubMenu then rebuilds it, so the list
                    // always ends with focus back on its items.
                    openSubMenu((short)menuOrder[index]);
                    result = -1;
                    state = STATE_SUBMENU;
                    buildSubMenu();
                } else if (index == 3) {
                    //客服按钮
                    GameState.setState(24);
                    MailScreen.open();
                    MailScreen.setTab(2);
                    MailScreen.requestTabRefresh(2);
                    MailScreen.setReceiver("客服");
                    result = -1;
                } else if (index == 4) {
                    //常见问题按钮
                    LoginScreen.showTreaty(menuTexts);
                    result = -1;
                    state = STATE_FAQ;
                } else if (index == 5) {
                    //返回按钮
                    UiLayout.setEnabled(name, true);
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }
            // Before reporting 0, every list and layout registration is released.
            if (result == 0) {
                //清理资源并返回
                SelectList.clearAll();
                UiLayout.reset();
                UiLayout.clear();
                return 0;
            }
        } else if (state == STATE_SUBMENU) {
            //二级菜单状态处理
            String listName = "secondmenu";
            int result;
            boolean isListPagedown = false;
            
            int tipState;
            // Input is read only when the panel state is 0. A state of 2 is handled further down
            // the same way as an item activation.
            if ((tipState = TipPanel.getActiveState()) == 0) {
                //TipPanel不活跃时的输入处理
                if (subState == SUBSTATE_DETAIL && UiLayout.getFlag(listName) == 0 && InputState.isPressed(1)) {
                    //按上键从按钮区回到列表
                    subState = SUBSTATE_LIST;
                    InputState.clear();
                }
                
                //处理右软键
                if (InputState.isPressed(262144)) {
                    // The right soft key moves focus to the button area as well as activating the
                    // panel.
                    subState = SUBSTATE_DETAIL;
                    TipPanel.markActive();
                    InputState.clear();
                    result = -1;
                } else {
                    //处理按钮输入
                    String resultStr = UiLayout.getValue(listName, subState == SUBSTATE_DETAIL ? 3 : 2);
                    // An ending of "2" is handled like a list click through isListPagedown; an
                    // ending of "1" moves focus to the buttons and skips the list step.
                    if (resultStr.endsWith("2")) {
                        isListPagedown = true;
                        InputState.clear();
                    } else if (resultStr.endsWith("1")) {
                        subState = SUBSTATE_DETAIL;
                        InputState.clear();
                        result = -1;
                    }
                    
                    //处理列表输入
                    if (!resultStr.endsWith("1")) {
                        // An empty list has nothing to select, so focus goes straight to the
                        // buttons.
                        if (SelectList.getSlotCount(listName) <= 0 && subState == SUBSTATE_LIST) {
                            subState = SUBSTATE_DETAIL;
                        } else {
                            // A result equal to the slot count means focus moved past the last row
                            // (with 4 slots, a result of 4), so focus moves to the buttons. A
                            // result of -100 or less keeps list focus, and 10000 or more counts as
                            // activating a row.
                            int slot = SelectList.handleInput(listName, subState == SUBSTATE_LIST ? 3 : 2);
                            if (slot == SelectList.getSlotCount(listName) && subState == SUBSTATE_LIST) {
                                subState = SUBSTATE_DETAIL;
                                InputState.clear();
                            } else {
                                if (slot <= -100) {
                                    subState = SUBSTATE_LIST;
                                } else if (slot >= 10000) {
                                    //列表项被点击
                                    subState = SUBSTATE_LIST;
                                    isListPagedown = true;
                                }
                            }
                        }
                    }
                }
            }
            
            if (tipState == 2 || isListPagedown) {
                if (subState == SUBSTATE_LIST) {
                    //处理列表项点击，进入下一级或显示插画
                    int slot = SelectList.getIndex(listName);
                    // The row index maps to an item code in subItems, then to its table index.
                    // Type 3 opens the text viewer on the item's first child; any other type opens
                    // that item's children as the next list.
                    int index = indexOf(subItems[slot]);
                    if (itemTypes[index] == 3) {
                        //显示插画类型菜单项
                        short[] codes = collectItems(subItems[slot]);
                        if (codes != null && codes.length > 0) {
                            // The viewer shows the first child's label as rich text. Its scroll
                            // range is the label height wrapped at menuWidth - 20, plus
                            // titleHeight.
                            chosenId = codes[0];
                            index = indexOf(chosenId);
                            // The viewer's width is the dialog width less 10, while buildSubMenu
                            // uses less 15; the shared menuWidth carries this value to render.
                            menuWidth = TipPanel.dialogWidth - 10;
                            menuHeight = TipPanel.footerY - 15 - bottomPad;
                            //插画类型
                            int contentHeight = TipPanel.measureWrappedText(itemLabels[index], menuWidth - 20) + titleHeight;
                            TipPanel.parseRichText(itemLabels[index]);
                            ScrollBar.init("illu");
                            ScrollBar.setBounds("illu", new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 5), (short)menuWidth, (short)(menuHeight - 10)});
                            ScrollBar.setPosition("illu", menuWidth, contentHeight);
                            UiLayout.setEnabled("illu", true);
                            UiLayout.addButton("illureturn", 8, 2547, 2547, "", buttonHeight);
                            int bx = TipPanel.dialogX + menuWidth - buttonHeight;
                            int by = TipPanel.dialogY + TipPanel.dialogHeight - 5 - bottomPad;
                            // The return button is linked into the "illu" layout only when hitTest
                            // returns 0.
                            if (UiLayout.hitTest("illu", bx, by, buttonHeight, bottomPad) == 0) {
                                UiLayout.link("illu", "illureturn");
                            }
                            // Focus starts on the return button (illuFlag 1), and state 3 is
                            // STATE_ILLU.
                            illuFlag = 1;
                            state = 3;
                            result = -1;
                        } else {
                            result = -1;
                        }
                    } else {
                        //进入下一级菜单
                        short func = subItems[slot];
                        selectedIndex = 1;
                        // Text title (selectedIndex 1). If the item has no children, openSubMenu
                        // keeps the current list and only rebuilds it.
                        openSubMenu(func);
                        result = -1;
                    }
                } else if (subState == SUBSTATE_DETAIL) {
                    //处理返回按钮点击
                    int index = indexOf(selectedCode);
                    // Uses the item whose children are shown. Type 1 goes straight back to the
                    // main menu; any other type reopens the list of its parent with the icon
                    // title.
                    if (itemTypes[index] == 1) {
                        //返回主菜单
                        result = 0;
                    } else {
                        //返回上级列表
                        selectedIndex = 0;
                        openSubMenu(itemParents[index]);
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }
            
            if (result == 0) {
                //返回主菜单状态
                state = 0;
                buildMainMenu();
            }
        } else if (state == STATE_ILLU) {
            //插画查看状态
            int pageCount = ScrollBar.handleInput("illu", illuFlag == ILLU_LOCKED ? 3 : 2);
            if (pageCount == 2 || ScrollBar.getValues("illu")[3] >= ScrollBar.getValues("illu")[7]) {
                illuFlag = 1;
                if (pageCount == 2) {
                    InputState.clear();
                }
            }
            
            //按上键回到内容区
            if (InputState.isPressed(1) && illuFlag == 1) {
                illuFlag = 0;
                InputState.clear();
            }
            
            //处理右软键
            if (InputState.isPressed(262144)) {
                TipPanel.markActive();
                UiLayout.setCount("illu", UiLayout.getCount("illu") - 1);
                InputState.clear();
            }
            
            int result;
            String resultStr = UiLayout.getValue("illu", illuFlag == 1 ? 3 : 2);
            // Activating the return button goes back to the list, which kept its rows and focus
            // while the viewer was open.
            if (resultStr.endsWith("2")) {
                //返回二级菜单
                result = 0;
            } else {
                result = -1;
            }
            if (result == 0) {
                state = STATE_SUBMENU;
            }
        } else if (state == STATE_FAQ) {
            // When the treaty screen reports 0, the main menu is rebuilt, because its layout was
            // not drawn while the FAQ was open.
            if (LoginScreen.handleTreatyInput() == 0) {
                state = STATE_MAIN;
                buildMainMenu();
            }
        } else if (state == STATE_VERSION) {
            //版本信息状态
            int tipState = TipPanel.checkTimeout();
            // "update" starts the client update; the confirm and return keys simply close. Each of
            // the three makes tick return 0.
            String cmd = TipPanel.getCmdText(tipState);
            if (cmd.equals("update")) {
                LoginScreen.requestClientUpdate();
                return 0;
            } else if (cmd.equals(TipPanel.sureTipKey)) {
                return 0;
            } else if (cmd.equals(TipPanel.returnTipKey)) {
                return 0;
            }
        }
        
        return -1;
    }

    //渲染菜单界面
    public static void render() {
        if (state == STATE_MAIN) {
            //渲染主菜单
            TipPanel.drawFrameGrid(4, (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight);
            TipPanel.drawFrameWithText((screenWidth - menuWidth) / 2 + 5, (screenHeight + menuHeight) / 2 - 15 - bottomPad, 10, menuWidth - 10, "", false);
            UiLayout.draw("maimenu", true, true);
        } else if (state == STATE_SUBMENU) {
            //渲染二级菜单
            if (selectedIndex == 0) {
                //绘制图标标题
                short iconId = menuItemIds[selectedCode - 1];
                TipPanel.drawFrameWithText(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, iconId, false);
                TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
            } else if (selectedIndex == 1) {
                //绘制文字标题
                int index = indexOf(selectedCode);
                String head = itemLabels[index];
                drawLabel(head);
            }
            String listName = "secondmenu";
            UiLayout.draw(listName, subState == SUBSTATE_DETAIL, true);
            // Entries 0 to 3 read back as the x, y, width and height passed to addList in
            // buildSubMenu.
            short cx = SelectList.getEntry(listName)[0];
            short cy = SelectList.getEntry(listName)[1];
            short cw = SelectList.getEntry(listName)[2];
            short ch = SelectList.getEntry(listName)[3];
            if (SelectList.getSlotCount(listName) <= 0) {
                //绘制空列表提示
                TipPanel.drawFrameGrid(5, cx, cy, cw, ch);
                TipPanel.drawOutlinedText("列表为空", cx + 5, cy + 10, 8321219, 0, 0);
            } else {
                //绘制列表内容
                SelectList.drawList(listName, cx + cw, cy, ch);
                // Row height is entry 5 divided evenly over the slots, less 3 px of spacing. If
                // entry 5 is 120 with 4 slots, each row is drawn 27 high.
                int slotHeight = SelectList.getEntry(listName)[5] / SelectList.getSlotCount(listName) - 3;
                short scroll = SelectList.getEntry(listName)[4];
                // The clip is saved here and restored after the loop, so list clipping does not
                // cut off the footer frame or the panel drawn later.
                int[] clipOld = Canvas2.getClip();
                Canvas2.setClip(cx, cy, cw, ch);
                for (int i = 0; i < SelectList.getSlotCount(listName); i++) {
                    int slotY = SelectList.getSlotOffset(listName, i);
                    // Only rows overlapping the visible area are drawn. With scroll 50, a row at
                    // offset 30 and height 27 ends at 7 > 0 and is drawn partly.
                    if (slotY + slotHeight - scroll > 0 && slotY - scroll <= ch) {
                        //绘制列表项
                        boolean selected = SelectList.getIndex(listName) == i && subState == SUBSTATE_LIST;
                        TipPanel.drawFrameGrid(5, cx, cy + slotY - scroll, cw, slotHeight);
                        int textY = cy - scroll + slotY;
                        //绘制列表项标签 
                        int index = indexOf(subItems[i]);
                        // Offsets the label by half of (30 - titleHeight), centering it in the
                        // 30-px slot that buildSubMenu appends for each item.
                        TipPanel.drawClippedText(itemLabels[index], cx + 5, textY + (30 - titleHeight) / 2, cw - 10, 8321219);
                        if (selected) {
                            //绘制选中项边框
                            TipPanel.drawFrameGrid(3, cx - 2, cy + slotY - 3 - scroll, cw + 4, slotHeight + 6);
                        }
                    }
                }
                Canvas2.setClip(clipOld[0], clipOld[1], clipOld[2], clipOld[3]);
                TipPanel.drawFrameWithText(cx, cy + ch, 10, cw, "", false);
            }
        } else if (state == STATE_ILLU) {
            //渲染插画查看界面
            int index = indexOf(chosenId);
            // The title is the label of the chosen entry's parent, the list row that opened the
            // viewer.
            index = indexOf(itemParents[index]);
            drawLabel(itemLabels[index]);
            UiLayout.draw("illu", illuFlag == 1, false);
            int cx = TipPanel.dialogX + 5;
            int cy = TipPanel.contentY + 5;
            short scroll = ScrollBar.getValues("illu")[5];
            TipPanel.drawFrameGrid(5, cx, cy, menuWidth, menuHeight);
            ScrollBar.drawBar("illu", cx + menuWidth - 5, cy + 3, menuHeight - 6);
            // drawRichText returns the drawn height. When it differs from entry 7 of the bar's
            // values, the scroll range is reset to that height.
            int contentH = TipPanel.drawRichText(cx + 25, cy + 5 - scroll, cx + 5, cy + 5, menuWidth - 15, menuHeight - 10);
            if (contentH != ScrollBar.getValues("illu")[7]) {
                ScrollBar.setPosition("illu", menuWidth, contentH);
            }
        } else if (state == STATE_FAQ) {
            //渲染常见问题
            LoginScreen.drawTreaty((short)3249);
        } else if (state == STATE_VERSION) {
            //渲染版本信息
            TipPanel.draw();
        }
        
        // The panel draws over any state, behind a translucent full-screen fill.
        if (TipPanel.isActive()) {
            //绘制TipPanel背景
            Canvas2.fillRect(-2139062144, 50, 0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
            TipPanel.draw();
        }
    }

    //构建主菜单
    private static void buildMainMenu() {
        menuWidth = TipPanel.dialogWidth;
        menuHeight = TipPanel.dialogHeight;
        int rowHeight = TipPanel.getFrameWidth(22);
        // Leaves 60 px plus four rows, then splits the rest into five gaps: a 300-high menu with
        // 40-px rows gives (300 - 60 - 160) / 5 = 16.
        int gap = (menuHeight - 60 - rowHeight * 4) / 5;
        int iconWidth;
        // Buttons are at least half the menu width, or the width of image 3262 plus 10 if wider:
        // menu width 200 and image 120 give 130.
        int buttonWidth = (iconWidth = Canvas2.measureText(3262, 0) + 10) > menuWidth / 2 ? iconWidth : menuWidth / 2;
        String menuName = "maimenu";
        String[] btnNames = {"maimenu_kaituo", "maimenu_qianjun", "maimenu_qingchou", "maimenu_kefu", "maimenu_wenti", "maimenu_return"};
        UiLayout.setEnabled(menuName, true);
        UiLayout.addButton(btnNames[0], 22, 3262, 3262, "开拓疆土 踏上帝王征程", buttonWidth);
        UiLayout.addButton(btnNames[1], 22, 3266, 3266, "千军万马 征伐四方诸侯", buttonWidth);
        UiLayout.addButton(btnNames[2], 22, 3267, 3267, "情仇义恨 结识天下英雄", buttonWidth);
        UiLayout.addButton(btnNames[3], 8, 3264, 3264, "联系客服", buttonHeight);
        UiLayout.addButton(btnNames[4], 8, 3249, 3249, "常见问题", buttonHeight);
        UiLayout.addButton(btnNames[5], 8, 2547, 2547, "返回", buttonHeight);
        // Buttons are positioned only when the layout's state is 0.
        if (UiLayout.getState(menuName) == 0) {
            int bx = (screenWidth - buttonWidth) / 2;
            int by = (screenHeight - menuHeight) / 2 + 30;
            // The first section button sits 30 + gap below the menu top, and each next one gap +
            // rowHeight lower: with gap 16 and row 40, offsets are 46, 102 and 158.
            UiLayout.place(menuName, btnNames[0], bx, by += gap);
            UiLayout.place(menuName, btnNames[1], bx, by = by + gap + rowHeight);
            UiLayout.place(menuName, btnNames[2], bx, by = by + gap + rowHeight);
            // The bottom row holds support at the left edge, FAQ centered and return at the right
            // edge, all 10 px above the bottom pad.
            UiLayout.place(menuName, btnNames[3], (screenWidth - menuWidth) / 2 + 10, (screenHeight + menuHeight) / 2 - 10 - bottomPad);
            UiLayout.place(menuName, btnNames[4], (screenWidth - buttonHeight) / 2, (screenHeight + menuHeight) / 2 - 10 - bottomPad);
            UiLayout.place(menuName, btnNames[5], (screenWidth + menuWidth) / 2 - 10 - buttonHeight, (screenHeight + menuHeight) / 2 - 10 - bottomPad);
        }
    }

    //打开二级菜单
    private static void openSubMenu(short code) {
        short[] items = collectItems(code);
        // Without children, selectedCode and subItems stay as they were, so the previous list is
        // rebuilt.
        if (items != null && items.length > 0) {
            selectedCode = code;
            subItems = items;
        }
        buildSubMenu();
    }

    //构建二级菜单
    private static void buildSubMenu() {
        String menuName = "secondmenu";
        String[] btnNames = {"secondmenu_return"};
        menuWidth = TipPanel.dialogWidth - 15;
        menuHeight = TipPanel.footerY - 15 - bottomPad;
        UiLayout.setEnabled(menuName, true);
        UiLayout.addButton(btnNames[0], 8, 2547, 2547, "", buttonHeight);
        if (UiLayout.getState(menuName) == 0) {
            UiLayout.place(menuName, btnNames[0], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonHeight, TipPanel.dialogY + TipPanel.dialogHeight - 5 - bottomPad);
        }
        // The old list is removed and re-added with one 30-px slot per item. Resetting subState
        // puts focus back on the rows.
        SelectList.removeList(menuName);
        if (SelectList.addList(menuName, new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 5), (short)menuWidth, (short)menuHeight}) == 0 && subItems != null) {
            for (int i = 0; i < subItems.length; i++) {
                SelectList.appendSlot(menuName, 30);
            }
        }
        subState = 0;
    }

    //收集指定父级ID下的所有菜单项
    private static short[] collectItems(short parentId) {
        // Counts first, then fills, so the result keeps table order. Returns null when no table is
        // loaded and an empty array when nothing has that parent.
        short[] ids = null;
        if (itemIds != null) {
            int count = 0;
            for (int i = 0; i < itemIds.length; i++) {
                if (itemParents[i] == parentId) {
                    count++;
                }
            }
            ids = new short[count];
            if (count > 0) {
                int idx = 0;
                for (int i = 0; i < itemIds.length; i++) {
                    if (itemParents[i] == parentId) {
                        ids[idx++] = itemIds[i];
                    }
                }
            }
        }
        return ids;
    }

    //获取菜单项索引
    private static int indexOf(short id) {
        // Linear search returning the first match, or -1 if absent; callers index the arrays with
        // the result directly.
        int index = -1;
        if (itemIds != null) {
            for (int i = 0; i < itemIds.length; i++) {
                if (itemIds[i] == id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    //加载菜单项配置
    public static void loadItems(String data) {
        int length;
        // A count comes first, then that many records, each read as id, type, parent, label and
        // two further shorts in this order.
        itemIds = new short[length = DataReader.readShort(data)];
        itemTypes = new byte[length];
        itemParents = new short[length];
        itemLabels = new String[length];
        itemValues = new short[length];
        itemExtras = new short[length];
        for (int i = 0; i < length; i++) {
            itemIds[i] = DataReader.readShort(data);
            itemTypes[i] = DataReader.readByte(data);
            itemParents[i] = DataReader.readShort(data);
            itemLabels[i] = DataReader.readString(data);
            itemValues[i] = DataReader.readShort(data);
            itemExtras[i] = DataReader.readShort(data);
        }
    }

    //加载文本配置，每20行为一页
    public static void loadTexts(String data) {
        byte[] bytes;
        String text = DeviceInfo.decodeText(bytes = DataReader.readBytes(data));
        String[] parts = TextUtils.splitText(text, "\n", true);
        // No pages for null or a single line; otherwise ceil(lines / 20). 45 lines give 2 + 1 = 3
        // pages, and the last page gets 45 % 20 = 5 lines.
        int pageCount = parts == null || parts.length <= 1 ? 0 : parts.length / 20 + (parts.length % 20 == 0 ? 0 : 1);
        menuTexts = new String[pageCount];
        for (int i = 0; i < pageCount; i++) {
            int itemCount = 20;
            if (i == pageCount - 1 && parts.length % 20 != 0) {
                itemCount = parts.length % 20;
            }
            for (int j = 0; j < itemCount; j++) {
                if (j == 0) {
                    // Each line is followed by "\n", so every page ends with a newline.
                    menuTexts[i] = new StringBuffer().append(parts[i * 20 + j]).append("\n").toString();
                } else {
                    menuTexts[i] = new StringBuffer().append(menuTexts[i]).append(parts[i * 20 + j])
                                      .append("\n").toString();
                }
            }
        }
    }

    //绘制标签区域
    private static void drawLabel(String label) {
        TipPanel.drawFrameWithText(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, label, false);
        TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
    }


    // ---- 游戏条：封地等游戏画面上的资源条、软键条、队列按钮和游戏菜单 ----

    //游戏条所属的画面（setMode/show）：0 军情，1 邮件，2 成就，4 封地；-1 为世界地图
    private static int barMode = -1;
    //游戏菜单打开时为 1，否则为 0
    private static int barState;
    //游戏菜单选中的动作（100 + 行号），pollAction 只交出一次；-1 为没有
    private static int barAction = -1;
    /**
     * Highlighted popup row, and the row pitch that drawMenu and updateMenu both use so taps match
     * what is drawn.
     */
    private static int barMenuIndex;
    private static int barRowHeight;
    //游戏菜单框 {x, y, 宽, 高}
    private static int[] barMenuRect;
    //同步时服务器送来的消息，在资源条下面滚动
    private static String syncText = "";
    /**
     * Pixel distance the sync message has moved left from the right edge.
     */
    private static int syncScroll;
    //游戏菜单各行，依次对应动作 100 到 104：出征、封地列表、国家、君主、征战
    private static final String[] BAR_MENU = {"出征", "封地", "国家", "君主", "征战"};

    //进入画面时设置游戏条：mode 为画面，open 为真时直接打开游戏菜单，否则关闭它
    public static void setMode(int mode, boolean open) {
        // Clears any action not yet taken, so a new screen never sees a choice made on the
        // previous one.
        barMode = mode;
        barAction = -1;
        if (open) {
            openMenu();
        } else {
            barState = 0;
        }
    }

    public static void show(int mode, boolean open) {
        setMode(mode, open);
    }

    //离开游戏画面（如放弃封地回到世界地图）时清空游戏条
    public static void reset() {
        barMode = -1;
        barState = 0;
        barAction = -1;
        syncScroll = 0;
    }

    //画面布局时调用：按屏幕大小排好游戏菜单，菜单关闭、没有待取的动作
    public static void init() {
        // A 16-px font gives 24-px rows and a popup 5 × 24 + 10 = 130 high, as wide as the widest
        // label plus 40, centered on screen.
        barRowHeight = Canvas2.getFontHeight() + 8;
        int width = 0;
        for (int i = 0; i < BAR_MENU.length; i++) {
            int w = Canvas2.stringWidth(BAR_MENU[i]);
            if (w > width) {
                width = w;
            }
        }
        width += 40;
        int height = BAR_MENU.length * barRowHeight + 10;
        barMenuRect = new int[]{(screenWidth - width) / 2, (screenHeight - height) / 2, width, height};
        barState = 0;
        barAction = -1;
    }

    //两个软键的位置 {左 x, y, 宽, 高, 右 x}，与世界地图相同
    public static int[] getButtonRects() {
        // Delegates to CityMapScreen.layoutOf(), so the soft keys sit where the world map puts
        // them.
        return CityMapScreen.layoutOf();
    }

    public static int getState() {
        return barState;
    }

    //每帧推进同步消息的滚动
    public static void update() {
        if (syncText.length() > 0) {
            // Moves 2 px per frame and wraps once the text has fully left: a 240-px screen and
            // 300-px text restart after 270 frames.
            syncScroll += 2;
            if (syncScroll > screenWidth + Canvas2.stringWidth(syncText)) {
                syncScroll = 0;
            }
        }
    }

    //取走游戏菜单选中的动作（100 到 104），没有时为 -1
    public static int pollAction() {
        int action = barAction;
        barAction = -1;
        return action;
    }

    public static void setSyncText(String text) {
        // Null counts as no message. Scrolling restarts only when the text changes, so repeated
        // syncs of the same message do not jump.
        if (text == null) {
            text = "";
        }
        if (!text.equals(syncText)) {
            syncText = text;
            syncScroll = 0;
        }
    }

    public static void openMenu() {
        // Lays out the popup if needed and clears input, so the press that opened it is not also
        // read by updateMenu.
        if (barMenuRect == null) {
            init();
        }
        barState = 1;
        barMenuIndex = 0;
        barAction = -1;
        InputState.clear();
    }

    //菜单打开时返回 0；选中一行（动作留给 pollAction）或按右软键关闭后返回 -1
    public static int updateMenu() {
        int chosen = -1;
        // The right soft key closes the popup without setting an action.
        if (InputState.isPressed(0x40000)) {
            barState = 0;
            InputState.clear();
            return -1;
        }
        if (InputState.isPressed(1)) {
            // Wraps upward: from row 0, (0 + 5 - 1) % 5 gives row 4.
            barMenuIndex = (barMenuIndex + BAR_MENU.length - 1) % BAR_MENU.length;
            InputState.clear();
        } else if (InputState.isPressed(2)) {
            barMenuIndex = (barMenuIndex + 1) % BAR_MENU.length;
            InputState.clear();
        } else if (InputState.isPressed(0x10000) || InputState.isPressed(0x20000)) {
            chosen = barMenuIndex;
            InputState.clear();
        } else {
            for (int i = 0; i < BAR_MENU.length; i++) {
                // Each row's tap area uses the same rectangle drawMenu draws it in.
                if (InputState.isTapped(1, barMenuRect[0] + 5, barMenuRect[1] + 5 + i * barRowHeight, barMenuRect[2] - 10, barRowHeight)) {
                    barMenuIndex = i;
                    chosen = i;
                    InputState.clear();
                    break;
                }
            }
        }
        if (chosen < 0) {
            return 0;
        }
        // Row 2 becomes action 102 (国家). The popup closes, and the action waits for pollAction.
        barAction = 100 + chosen;
        barState = 0;
        return -1;
    }

    public static void drawMenu() {
        if (barMenuRect == null) {
            init();
        }
        int fontHeight = Canvas2.getFontHeight();
        // Dims the whole screen, then fills and frames the popup box over it.
        Canvas2.fillAlpha(0, 50, 0, 0, screenWidth, screenHeight);
        Canvas2.fillAlpha(1714690, 90, barMenuRect[0], barMenuRect[1], barMenuRect[2], barMenuRect[3]);
        TipPanel.drawFrameGrid(4, barMenuRect[0], barMenuRect[1], barMenuRect[2], barMenuRect[3]);
        for (int i = 0; i < BAR_MENU.length; i++) {
            int x = barMenuRect[0] + 5;
            int y = barMenuRect[1] + 5 + i * barRowHeight;
            int w = barMenuRect[2] - 10;
            TipPanel.drawFrameGrid(5, x, y + 1, w, barRowHeight - 2);
            if (i == barMenuIndex) {
                TipPanel.drawFrameGrid(3, x - 2, y - 1, w + 4, barRowHeight + 2);
            }
            // Centers each label in its row; the highlighted row is drawn in a different color
            // from the others.
            Canvas2.drawString(BAR_MENU[i], x + (w - Canvas2.stringWidth(BAR_MENU[i])) / 2, y + (barRowHeight - fontHeight) / 2, i == barMenuIndex ? 16776960 : 16777215, 0, 0);
        }
    }

    //资源条：等级、黄金、铜钱、粮食、人口，lines 为 2 时下一行再显示同步消息
    public static void drawTopBar(int lines) {
        int fontHeight = Canvas2.getFontHeight();
        // This strip height (font + 4) is also the y of the sync line, and drawTitle places titles
        // below it.
        int height = fontHeight + 4;
        Canvas2.fillAlpha(0, 55, 0, 0, screenWidth, height);
        String text = new StringBuffer().append(SaveRecord.getLevel()).append("级 金:").append(SaveRecord.getGold())
                .append(" 铜:").append(SaveRecord.getCopper()).append(" 粮:").append(SaveRecord.getGrain())
                .append(" 人口:").append(SaveRecord.getPopulation()).append("/").append(SaveRecord.getPopulationCap()).toString();
        Canvas2.drawString(text, 3, 2, 16777215, 0, 0);
        if (syncText.length() > 0) {
            // 同步消息从右向左滚过资源条下方的一行
            int[] clip = Canvas2.getClip();
            Canvas2.fillAlpha(0, 40, 0, height, screenWidth, height);
            Canvas2.setClip(0, height, screenWidth, height);
            Canvas2.drawString(syncText, screenWidth - syncScroll, height + 2, 16776960, 0, 0);
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    //两个软键：左“菜单”打开游戏菜单，右键在封地画面为“选项”，其他画面为“返回”
    public static void drawBottomBar() {
        int[] soft = getButtonRects();
        Canvas2.fillAlpha(0, 55, soft[0], soft[1], soft[2], soft[3]);
        Canvas2.fillAlpha(0, 55, soft[4], soft[1], soft[2], soft[3]);
        TipPanel.drawFrameWithText(soft[0], soft[1], 14, soft[2], "菜单", false);
        // The right soft key is labeled "选项" only in fief mode 4.
        TipPanel.drawFrameWithText(soft[4], soft[1], 14, soft[2], barMode == 4 ? "选项" : "返回", false);
    }

    //研究与招募队列按钮：当前封地书院的研究剩余时间、招募队列占用
    public static void drawResearchButtons() {
        int idx = FiefScene.getMapId();
        int[] soft = getButtonRects();
        int fontHeight = Canvas2.getFontHeight();
        long remain = TechTable.remainingInFief(Fief.getFiefId(idx));
        // The remaining time is in milliseconds and formatted as seconds; zero or less shows idle.
        String research = remain > 0L ? "研究 " + TipPanel.formatTime(remain / 1000L) : "研究 空闲";
        String recruit = new StringBuffer().append("招募 ").append(Fief.getRecruitQueueUsed(idx)).append("/").append(Fief.getRecruitQueueSize(idx)).toString();
        // Research and recruit are stacked 1 and 2 rows above the soft keys; drawSpeedButtons uses
        // 3 rows, so the build button sits just above them.
        int y = soft[1] - 2 * (fontHeight + 6);
        drawQueueButton(research, 3, y);
        drawQueueButton(recruit, 3, y + fontHeight + 6);
    }

    //建造队列按钮：当前封地建造队列占用
    public static void drawSpeedButtons() {
        int idx = FiefScene.getMapId();
        int[] soft = getButtonRects();
        int fontHeight = Canvas2.getFontHeight();
        String build = new StringBuffer().append("建造 ").append(Fief.getBuildQueueUsed(idx)).append("/").append(Fief.getBuildQueueSize(idx)).toString();
        drawQueueButton(build, 3, soft[1] - 3 * (fontHeight + 6));
    }

    private static void drawQueueButton(String text, int x, int y) {
        // Width is the text width plus 4 px padding on each side.
        int w = Canvas2.stringWidth(text) + 8;
        Canvas2.fillAlpha(0, 55, x, y, w, Canvas2.getFontHeight() + 4);
        Canvas2.drawString(text, x + 4, y + 2, 13421772, 0, 0);
    }

    //标题牌：底图 frameImage 上居中画标题图 titleImage，centered 为真时标题牌水平居中，否则靠左
    public static void drawTitle(int frameImage, int titleImage, boolean centered) {
        int w = Background.getImageWidth(frameImage, 0);
        int h = Background.getImageHeight(frameImage, 0);
        int x = centered ? (screenWidth - w) / 2 : 0;
        // Placed just below the resource strip, whose height is also font + 4.
        int y = Canvas2.getFontHeight() + 4;
        Background.drawImage(frameImage, x, y, 0);
        Background.drawImage(titleImage, x + (w - Background.getImageWidth(titleImage, 0)) / 2, y + (h - Background.getImageHeight(titleImage, 0)) / 2, 0);
    }

    //封地列表的页签底：从 x 起宽 width，高为页签图的高
    public static void drawListTab(int x, int y, int width) {
        // The strip is as tall as image 1919, which is drawn at its left end.
        int h = Background.getImageHeight(1919, 0);
        Canvas2.fillAlpha(0, 55, x, y, width, h);
        Background.drawImage(1919, x, y, 0);
    }
}
