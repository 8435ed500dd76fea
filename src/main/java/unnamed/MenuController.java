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
    private static int menuWidth = 0;
    private static int menuHeight = 0;
    /**
     * Sizes are computed once, at class load, from the screen size. Width 240 gives margin 5 and
     * buttonHeight 65. Width 360 gives 7 (1800/240 rounded down) and 69.
     */
    private static int margin = 5 * screenWidth / 240;
    private static int buttonHeight = 55 + 2 * margin;
    private static int bottomPad = TipPanel.getFrameWidth(8);

    //状态管理变量
    private static byte state;           //当前菜单状态
    /**
     * Despite its name this holds the title style: 0 draws the icon menuItemIds[selectedCode - 1],
     * 1 draws the item's label text.
     */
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
        buildMainMenu();
        state = STATE_MAIN;
        // buildMainMenu sets menuWidth and menuHeight, which render uses for the main frame.
        Canvas2.fillRect(1714690, 80, 0, 0, 
                          DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
    }

    //显示版本信息对话框
    public static void showVersion() {
        String content = null;
        //检测是否有新版本
        if (ServerConfig.getRetryCount() > ServerConfig.getIntSetting()) {
            //有新版本，显示更新选项
            String[] leftLabels = new String[]{"update", TipPanel.returnTipKey};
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
        state = STATE_VERSION;
    }

    //更新菜单状态并处理用户输入
    public static int tick() {
        // Returns 0 when the menu should close and -1 to keep it running. While a tip panel is up
        // it takes all input. Once checkTimeout returns 0 or more, the panel closes and this frame
        // returns -1 without handling the menu state.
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
                TipPanel.markActive();
                UiLayout.setCount(name, UiLayout.getCount(name) - 1);
                InputState.clear();
            }
            
            int result;
            String resultStr = UiLayout.getValue("maimenu", 3);
            // A value ending in 2 counts as a button activation. The flag is the button's position
            // in btnNames: 0 to 2 open the menuOrder sub-menus, 3 mails support, 4 shows the FAQ
            // and 5 closes the menu.
            if (resultStr.endsWith("2")) {
                //按钮点击事件
                byte index = UiLayout.getFlag(name);
                if (index >= 0 && index < menuOrder.length) {
                    //点击主菜单项
                    selectedIndex = 0;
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
            // Closing clears all lists, button groups and drawn buttons before returning 0.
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
            if ((tipState = TipPanel.getActiveState()) == 0) {
                //TipPanel不活跃时的输入处理
                if (subState == SUBSTATE_DETAIL && UiLayout.getFlag(listName) == 0 && InputState.isPressed(1)) {
                    //按上键从按钮区回到列表
                    subState = SUBSTATE_LIST;
                    InputState.clear();
                }
                
                //处理右软键
                if (InputState.isPressed(262144)) {
                    subState = SUBSTATE_DETAIL;
                    TipPanel.markActive();
                    InputState.clear();
                    result = -1;
                } else {
                    //处理按钮输入
                    String resultStr = UiLayout.getValue(listName, subState == SUBSTATE_DETAIL ? 3 : 2);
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
                        // An empty list cannot hold focus, so focus moves to the return button.
                        if (SelectList.getSlotCount(listName) <= 0 && subState == SUBSTATE_LIST) {
                            subState = SUBSTATE_DETAIL;
                        } else {
                            int slot = SelectList.handleInput(listName, subState == SUBSTATE_LIST ? 3 : 2);
                            // A result equal to the slot count means the cursor moved past the
                            // last slot, which hands focus to the return button. A result of -100
                            // or less puts focus back on the list, and 10000 or more is a slot
                            // activation.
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
            
            // A tip panel result of 2 is handled like a click on the focused item.
            if (tipState == 2 || isListPagedown) {
                if (subState == SUBSTATE_LIST) {
                    //处理列表项点击，进入下一级或显示插画
                    int slot = SelectList.getIndex(listName);
                    int index = indexOf(subItems[slot]);
                    // Type 3 items open the illustration viewer with the first child's label. Any
                    // other type opens its children as a new list. Every id in subItems must have
                    // been loaded, since the type is read at the index found.
                    if (itemTypes[index] == 3) {
                        //显示插画类型菜单项
                        short[] codes = collectItems(subItems[slot]);
                        if (codes != null && codes.length > 0) {
                            chosenId = codes[0];
                            index = indexOf(chosenId);
                            // These overwrite the list sizes. render uses them for the viewer box
                            // until a list is built again.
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
                            if (UiLayout.hitTest("illu", bx, by, buttonHeight, bottomPad) == 0) {
                                UiLayout.link("illu", "illureturn");
                            }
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
                        openSubMenu(func);
                        result = -1;
                    }
                } else if (subState == SUBSTATE_DETAIL) {
                    //处理返回按钮点击
                    int index = indexOf(selectedCode);
                    // A type 1 entry is a top-level menu, so return goes to the main menu.
                    // Otherwise it goes back to the parent's list with the text title.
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
            // Focus moves to the return button when the handler reports 2 or value 3 reaches value
            // 7. The key press is cleared only in the first case.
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
            if (resultStr.endsWith("2")) {
                //返回二级菜单
                result = 0;
            } else {
                result = -1;
            }
            if (result == 0) {
                // Only the state changes. The sub-menu list built before the viewer opened is
                // reused as it was.
                state = STATE_SUBMENU;
            }
        } else if (state == STATE_FAQ) {
            if (LoginScreen.handleTreatyInput() == 0) {
                state = STATE_MAIN;
                buildMainMenu();
            }
        } else if (state == STATE_VERSION) {
            //版本信息状态
            int tipState = TipPanel.checkTimeout();
            String cmd = TipPanel.getCmdText(tipState);
            // Command keys come from showVersion's leftLabels. Any of update, sure or return
            // closes the menu, and update also requests the client update.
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
                // In the icon style selectedCode comes from menuOrder (1 to 3), so code 1 picks
                // 3262 and code 3 picks 3267.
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
                // Slot height is value 5 split evenly over the slots, less 3 for spacing: 150 over
                // 5 slots gives 27. The division is only reached when the count is above zero.
                int slotHeight = SelectList.getEntry(listName)[5] / SelectList.getSlotCount(listName) - 3;
                short scroll = SelectList.getEntry(listName)[4];
                int[] clipOld = Canvas2.getClip();
                Canvas2.setClip(cx, cy, cw, ch);
                for (int i = 0; i < SelectList.getSlotCount(listName); i++) {
                    int slotY = SelectList.getSlotOffset(listName, i);
                    // Only slots overlapping the visible band from 0 to ch after scrolling are
                    // drawn. The clip set above trims slots that are partly visible.
                    if (slotY + slotHeight - scroll > 0 && slotY - scroll <= ch) {
                        //绘制列表项
                        boolean selected = SelectList.getIndex(listName) == i && subState == SUBSTATE_LIST;
                        TipPanel.drawFrameGrid(5, cx, cy + slotY - scroll, cw, slotHeight);
                        int textY = cy - scroll + slotY;
                        //绘制列表项标签 
                        int index = indexOf(subItems[i]);
                        // Centres a line of title height in the 30 px slot height used by
                        // appendSlot.
                        TipPanel.drawClippedText(itemLabels[index], cx + 5, textY + (30 - titleHeight) / 2, cw - 10, 8321219);
                        if (selected) {
                            //绘制选中项边框
                            TipPanel.drawFrameGrid(3, cx - 2, cy + slotY - 3 - scroll, cw + 4, slotHeight + 6);
                        }
                    }
                }
                // Restores the previous clip so later drawing is not cut to the list box.
                Canvas2.setClip(clipOld[0], clipOld[1], clipOld[2], clipOld[3]);
                TipPanel.drawFrameWithText(cx, cy + ch, 10, cw, "", false);
            }
        } else if (state == STATE_ILLU) {
            //渲染插画查看界面
            int index = indexOf(chosenId);
            index = indexOf(itemParents[index]);
            drawLabel(itemLabels[index]);
            UiLayout.draw("illu", illuFlag == 1, false);
            int cx = TipPanel.dialogX + 5;
            int cy = TipPanel.contentY + 5;
            short scroll = ScrollBar.getValues("illu")[5];
            TipPanel.drawFrameGrid(5, cx, cy, menuWidth, menuHeight);
            ScrollBar.drawBar("illu", cx + menuWidth - 5, cy + 3, menuHeight - 6);
            int contentH = TipPanel.drawRichText(cx + 25, cy + 5 - scroll, cx + 5, cy + 5, menuWidth - 15, menuHeight - 10);
            // Resizes the scroll bar whenever the drawn rich text height differs from the stored
            // one.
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
        
        // The panel is drawn last, over a full-screen fill, so it sits on top of every state.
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
        // Four rows and five gaps share the height left after 60 px. Height 300 with rows of 40
        // gives (300-60-160)/5 = 16.
        int gap = (menuHeight - 60 - rowHeight * 4) / 5;
        int iconWidth;
        // Buttons are half the menu width, or the icon text width plus 10 if that is wider.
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
        // Buttons are added on every build but placed only while the group state is 0.
        if (UiLayout.getState(menuName) == 0) {
            int bx = (screenWidth - buttonWidth) / 2;
            int by = (screenHeight - menuHeight) / 2 + 30;
            // Rows stack from 30 px below the top: the first sits one gap lower, each next one gap
            // plus rowHeight lower. The three small buttons share one bottom line: left, centred
            // and right.
            UiLayout.place(menuName, btnNames[0], bx, by += gap);
            UiLayout.place(menuName, btnNames[1], bx, by = by + gap + rowHeight);
            UiLayout.place(menuName, btnNames[2], bx, by = by + gap + rowHeight);
            UiLayout.place(menuName, btnNames[3], (screenWidth - menuWidth) / 2 + 10, (screenHeight + menuHeight) / 2 - 10 - bottomPad);
            UiLayout.place(menuName, btnNames[4], (screenWidth - buttonHeight) / 2, (screenHeight + menuHeight) / 2 - 10 - bottomPad);
            UiLayout.place(menuName, btnNames[5], (screenWidth + menuWidth) / 2 - 10 - buttonHeight, (screenHeight + menuHeight) / 2 - 10 - bottomPad);
        }
    }

    //打开二级菜单
    private static void openSubMenu(short code) {
        // A code with no children keeps the previous list and title. The list is still built again
        // and focus is reset to it.
        short[] items = collectItems(code);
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
        SelectList.removeList(menuName);
        // Slots are added only when addList returns 0 and items exist. Each slot is 30 px tall.
        if (SelectList.addList(menuName, new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 5), (short)menuWidth, (short)menuHeight}) == 0 && subItems != null) {
            for (int i = 0; i < subItems.length; i++) {
                SelectList.appendSlot(menuName, 30);
            }
        }
        // Every build starts with focus on the list.
        subState = 0;
    }

    //收集指定父级ID下的所有菜单项
    private static short[] collectItems(short parentId) {
        // Returns null when no items are loaded, and an empty array when parentId has no children.
        // Children keep their load order.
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
        // The first match wins. Returns -1 when the id is absent or nothing is loaded.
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
        // Read order must match the data: a count, then per item the id, type, parent, label and
        // two more shorts. All six arrays share one index.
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
        // Pages hold 20 lines and the last takes the rest: 45 lines give 3 pages of 20, 20 and 5,
        // and 40 give exactly 2. Null or a single line gives no pages.
        int pageCount = parts == null || parts.length <= 1 ? 0 : parts.length / 20 + (parts.length % 20 == 0 ? 0 : 1);
        menuTexts = new String[pageCount];
        for (int i = 0; i < pageCount; i++) {
            int itemCount = 20;
            if (i == pageCount - 1 && parts.length % 20 != 0) {
                itemCount = parts.length % 20;
            }
            for (int j = 0; j < itemCount; j++) {
                if (j == 0) {
                    // Every line, including the last line of a page, ends with a newline.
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
}
