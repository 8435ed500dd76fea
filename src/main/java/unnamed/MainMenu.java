/*
 * A menu screen runs as a state machine on the static field stage. update consumes one frame of
 * input and moves between the main menu, an entry list, a scrolling illustrated text view and an
 * image browser, while render draws whichever of these stage selects. All content comes from one
 * script that loadScript reads into five parallel arrays, with one index per entry.
 * findResourceLevel filters those entries by type code into idsInList and selectedId, and the
 * stage value of the first match decides which screen opens next. Entry IDs double as type codes,
 * so selecting an entry looks up its children, and going back recovers the parent list through the
 * picked entry's own type code. initNewbieResource, or open, must run first, because it loads the
 * arrays and builds the main-menu buttons.
 */
package unnamed;

/**
 * 主菜单系统
 *
 * 管理游戏的主菜单、二级子菜单、图文查看和截图浏览四个界面状态。
 * 处理方向键导航、确认/返回操作。
 *
 * 状态流转：
 *   主菜单(stage=0) -> 二级菜单(stage=2) -> 图文查看(stage=3) -> 二级菜单(stage=2)
 */
public final class MainMenu {

    /**
     * Captured once when the class initializes; every layout value derived from them keeps the
     * size read at that moment.
     */
    private static int screenWidth = DeviceInfo.getWidth();
    private static int screenHeight = DeviceInfo.getHeight();
    private static int fontHeight = Canvas2.getLineHeight();
    /**
     * Overwritten by showMainMenu, showSecondMenu and the text-view setup in update; render and
     * later layout use whichever values were set last.
     */
    private static int menuWidth = 0;
    private static int menuHeight = 0;
    /**
     * Width of the return buttons and of the browser's touch square. The integer division runs
     * before doubling, so a width of 240 gives 5*2+40 = 50 and a width of 176 gives 3*2+40 = 46.
     */
    private static int buttonHeight = ((5 * screenWidth) / 240 * 2) + 40;
    /**
     * Height of the return buttons and the margin kept below lists and the text view.
     */
    private static int menuMarginH = TipPanel.getFrameWidth(8);

    // 当前状态
    private static byte stage;          // 0=主菜单, 2=二级菜单, 3=图文查看, 5=截图浏览
    /**
     * Set only by a successful findResourceLevel, to the type code it matched; render and the back
     * paths also pass it to indexOf, so it must also be the ID of some entry there.
     */
    private static short selectedId;     // 当前选中的资源类型ID
    /**
     * Replaced only when findResourceLevel finds at least one match, so a failed lookup leaves the
     * previous list in place.
     */
    private static short[] idsInList;    // 当前列表中的资源ID数组
    /**
     * The focused area gets input mode 3 and the other area mode 2 in the calls to UiLayout and
     * SelectList.
     */
    private static short subStage;       // 二级菜单子阶段 0=列表, 1=按钮
    /**
     * Same 3/2 focus convention as subStage, here between the ScrollBar and the return button.
     */
    private static byte illuPhase;       // 图文查看阶段 0=滚动区域, 1=返回按钮
    /**
     * Index into idsInList; update wraps it at both ends.
     */
    private static int cursor;           // 截图浏览游标索引

    /**
     * Pieces of the story text split on "%". A piece starting with p names an image, c carries a
     * six-character colour before its text, n starts an indented paragraph, and anything else is
     * plain text.
     */
    private static String[] illuLines;   // 图文内容分段数组
    /**
     * Holds the text of the first entry whose flag is 0, or keeps its old value when there is
     * none.
     */
    private static String Text;          // 新手资源地址

    /**
     * Index k holds the type code that main-menu option k+1 looks up, so option 2 looks up 30;
     * render also maps selectedId's position here to a header icon.
     */
    private static int[] levelThresholds = {1, 30, 50, 70, 81};        // 主菜单各项对应的资源类型码

    // 资源数据（来源于 scriptFreshman.sc 脚本）
    private static short[] resIds;       // 资源条目ID
    /**
     * Each of these arrays has one slot per script entry, and loadScript fills them together, so
     * index i in every array describes the same entry.
     */
    private static byte[] resFlags;      // 资源标记
    private static short[] resTargets;   // 资源类型码
    private static byte[] resValues;     // 阶段值
    private static String[] resUrls;     // 资源文本

    /** 初始化：加载 scriptFreshman.sc，进入主界面 */
    public static void initNewbieResource() {
        // 加载新手资源脚本
        if (resIds == null) {
            // The null check makes the script load only once. The file is opened, read in full by
            // loadScript and closed in that order, because loadScript reads through the same id.
            String scriptId = "scriptFreshman";
            DataReader.loadFile("/script/scriptFreshman.sc", scriptId);
            loadScript(scriptId);
            DataReader.closeFile(scriptId);
        }
        // 找到第一个标记为0的资源，设置为新手资源地址
        if (resIds != null) {
            // The first entry with flag 0 wins; later ones are ignored.
            for (int i = 0; i < resIds.length; i++) {
                if (resFlags[i] == 0) {
                    Text = resUrls[i];
                    DeviceInfo.log("设置新手资源地址：" + Text);
                    // Both exits end the same way, building the main-menu buttons and entering
                    // stage 0; only the log differs.
                    showMainMenu();
                    stage = 0;
                    return;
                }
            }
        }
        // Reached when the script produced no arrays or no entry has flag 0.
        DeviceInfo.log("设置新手资源地址失败" + Text);
        showMainMenu();
        stage = 0;
    }

    /**
     * 每帧更新：处理输入和状态转换
     * @return 0=返回上一界面, -1=保持当前界面
     */
    public static int update() {
        // 优先处理提示面板超时
        if (TipPanel.isActive()) {
            // While the tip panel is up, nothing else is read: the frame only checks whether the
            // panel has timed out, closes it if so, and stays on this screen.
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.setActive(false);
            }
            return -1;
        }

        //主菜单状态
        if (stage == 0) {
            // Only option 6 changes this to 0, which tells the caller to leave the menu.
            int result = -1;
            String id = "maimenu";
            int action = -1;
            // 返回键
            if (InputState.isPressed(262144))
            {
                // The back key moves the selection to the last option, which showMainMenu places
                // as the return button, and marks the tip panel.
                TipPanel.markActive();
                UiLayout.setOption(id, UiLayout.getOptionCount(id) - 1);
                InputState.consume();
            }
            // 方向键/触屏选择菜单项
            String pressedButton = UiLayout.selectOption(id, 3);
            if (pressedButton.endsWith("2"))
            {
                byte index = UiLayout.getOption(id);
                if (index == 0)
                {
                    // Option 0 releases login resources, resets the background and starts cutscene
                    // 0; the menu stage itself is left unchanged.
                    GameScreen.setReady(false);
                    GameState.setPreviousState(3);
                    LoginScreen.releaseResources();
                    Background.reset();
                    CartonScene.start(0);
                } else if (index == 1)
                {
                    // Options 1 to 4 differ only in the type code looked up. The list opens only
                    // when the first matching entry's stage value is 1, though a match replaces
                    // idsInList and selectedId either way.
                    int level = findResourceLevel((short) levelThresholds[0]);
                    if (level == 1)
                    {
                        // stage is set before showSecondMenu, which builds its list slots from the
                        // idsInList the lookup just filled.
                        stage = 2;
                        showSecondMenu();
                    }
                } else if (index == 2)
                {
                    int level = findResourceLevel((short) levelThresholds[1]);
                    if (level == 1)
                    {
                        stage = 2;
                        showSecondMenu();
                    }
                } else if (index == 3)
                {
                    int level = findResourceLevel((short) levelThresholds[2]);
                    if (level == 1)
                    {
                        stage = 2;
                        showSecondMenu();
                    }
                } else if (index == 4)
                {
                    int level = findResourceLevel((short) levelThresholds[3]);
                    if (level == 1)
                    {
                        stage = 2;
                        showSecondMenu();
                    }
                } else if (index == 5)
                {
                    // Option 5 hands control to game state 4 and resets the login screen.
                    GameState.setState(4);
                    LoginScreen.reset();
                    
                } else if (index == 6)
                {
                    UiLayout.setVisible(id, true);
                    action = 0;
                } 
            }	
            if (action == 0)
            {
                // Leaving clears every select list and layout before returning 0.
                SelectList.clearAll();
                UiLayout.clearAll();
                UiLayout.reset();
                result = 0;
            }
            return result;

        //二级菜单状态
        } else if (stage == 2) {
            int result = -1;
            String id = "secondmenu";
            boolean confirm = false;
            // Input is read only when the tip panel state is 0; state 2 is handled further down as
            // a confirmation.
            int state = TipPanel.getActiveState();
            if (state == 0)
            {
                // Key 1, while the button area has focus and option 0 is selected, hands focus
                // back to the list.
                if (subStage == 1 && UiLayout.getOption(id) == 0 && InputState.isPressed(1)) {
                    subStage = 0;
                    InputState.consume();
                }
                if (InputState.isPressed(262144))
                {
                    // The back key only moves focus to the button area and marks the tip panel; it
                    // ends the frame without leaving.
                    subStage = 1;
                    TipPanel.markActive();
                    InputState.consume();
                    return -1;
                }
                String buttonId = UiLayout.selectOption(id, subStage == 1 ? 3 : 2);
                // The focused area gets mode 3. A result ending in "2" confirms, and one ending in
                // "1" moves focus to the buttons.
                if (buttonId.endsWith("2"))
                { // 返回主菜单按钮被pressed
                    confirm = true;
                    InputState.consume();
                } else if (buttonId.endsWith("1"))
                {
                    subStage = 1;
                    InputState.consume();
                    return -1;
                }
                int slotCount = SelectList.getSlotCount(id);
                // 如果列表为空，切换到按钮区域
                if ((slotCount <= 0) && (subStage == 0)) {
                    // An empty list can never hold focus, so focus is forced onto the return
                    // button.
                    subStage = 1;
                } else
                {
                    // A result equal to the slot count while the list has focus moves focus to the
                    // buttons. A result of -100 or below returns focus to the list, and one of
                    // 10000 or above confirms the current row.
                    int res = SelectList.handleInput(id, subStage == 0 ? 3 : 2);
                    if ((res == SelectList.getSlotCount(id)) && (subStage == 0)) {
                        subStage = 1;
                        InputState.consume();
                    } else if (res <= -100) {
                        subStage = 0;
                    } else if (res >= 10000) {
                        subStage = 0;
                        confirm = true;
                    }
                }
            }
            // A confirmation acts on whichever area has focus.
            if ((state == 2) || (confirm == true))
            {
                if (subStage == 0)
                { // 选择了列表项
                    int selectedIndex = SelectList.getIndex(id);
                    // The picked entry's ID is looked up as a type code, listing that entry's
                    // children. Picking entry 31 lists every entry of type 31 and returns the
                    // first child's stage value, which chooses among the actions 4, 1, 2 and 3
                    // below. When nothing has type 31 the result is -1 and nothing happens.
                    int level = findResourceLevel(idsInList[selectedIndex]);
                    if (level == 4)
                    {
                        TipPanel.showConfirm("录像功能暂未开放,敬请期待!");
                        // The parent list is restored because selectedId is now the picked entry's
                        // ID. Its own type code, say 30, is looked up again, and idsInList goes
                        // back to the type-30 entries.
                        findResourceLevel(
                                (short) resTargets[indexOf(selectedId)]);
                    } else if (level == 1)
                    {
                        // Stage value 1 only rebuilds the main-menu buttons; stage stays 2.
                        showMainMenu();
                    } else if (level == 2)
                    { // 图文内容
                        // The text view fills the dialog width less 10, and the height above the
                        // footer less 15 and the bottom margin.
                        menuWidth = TipPanel.dialogWidth - 10;
                        menuHeight = TipPanel.footerY - 15 - menuMarginH;
                        // The scroll content height is the wrapped height of the first child's
                        // text plus one line; idsInList[0] is that child because the lookup above
                        // just replaced the list.
                        int h = TipPanel.measureWrappedText(
                                resUrls[indexOf(idsInList[0])],
                                menuWidth - 20)
                                + fontHeight;
                        ScrollBar.reset("illu");
                        // The scroll area starts 5 pixels inside the dialog's left edge and the
                        // content top, with the view's width and its height less 10.
                        ScrollBar.setValues("illu",
                                new short[] { (short) (TipPanel.dialogX + 5),// 文字滚动条x
                                        (short) (TipPanel.contentY + 5), // 文字滚动条y
                                        (short) (menuWidth), // 文字滚动条宽度
                                        (short) (menuHeight - 10) // 文字滚动条高度
                                        });
                        ScrollBar.setOffset("illu", menuWidth,
                                h);
                        UiLayout.setVisible("illu", true);
                        UiLayout.addButton(
                                "illureturn",
                                8,
                                2547,
                                2547, "", buttonHeight);
                        // The return button sits at the right edge of the text box, 5 pixels plus
                        // the bottom margin above the dialog's bottom.
                        int buttonX = TipPanel.dialogX + menuWidth
                                - buttonHeight;
                        int buttonY = TipPanel.dialogY
                                + TipPanel.dialogHeight - 5 - menuMarginH;
                        // The button is attached to the "illu" layout only when that layout's
                        // addButton call returns 0.
                        if (UiLayout.addButton("illu", buttonX, buttonY,
                                buttonHeight, menuMarginH) == 0)
                        {
                            UiLayout.attachButton("illu", "illureturn");
                        }
                        // The same text measured above is split into the pieces that render's
                        // stage-3 loop draws.
                        String story = resUrls[indexOf(idsInList[0])];
                        illuLines = TextUtils.splitText(
                                story, "%", true);
                        // The view opens with the return button focused; key 1 in update gives
                        // focus to the scroll area.
                        illuPhase = 1;
                        stage = 3;
                    } else if (level == 3)
                    {
                        // Stage value 3 shows a dialog and restores the parent list in the same
                        // way as stage value 4.
                        TipPanel.setActive(true);
                        TipPanel.showDialog(
                                "精彩截图火爆征集中!详情请到游戏中查阅相关活动任务的具体说明!", 1);
                        findResourceLevel(
                                (short) resTargets[indexOf(selectedId)]);
                    }
                } else if (subStage == 1)
                { // 按钮返回主界面
                    // Confirming while the button area has focus returns to the main menu.
                    result = 0;
                }
            }
            if (result == 0)
            {
                stage = 0;
                showMainMenu();
            }
            // Stage 2 never returns 0, so the caller stays on this screen; leaving goes back
            // through stage 0.
            return -1;
        
        }
        // 图文查看状态
        else if (stage == 3)
        {
            int result = -1;
            String id = "illu";
            int res = ScrollBar.pollStep(id,
                    illuPhase == 0 ? 3 : 2);
            // Focus jumps to the return button when pollStep reports 2. It also jumps when the
            // visible height, set at index 3 by setValues, is at least the content height at index
            // 7, which render updates through setOffset; so text that fits cannot be scrolled.
            if ((res == 2) || (ScrollBar.getValues(id)[3] >= ScrollBar
                    .getValues(id)[7]))
            {
                illuPhase = 1;
                if (res == 2) {
                    InputState.consume();
                }
            }
            // Key 1 while the button has focus gives focus back to the scroll area.
            if (InputState.isPressed(1) && (illuPhase == 1))
            {
                illuPhase = 0;
                InputState.consume();
            }
            if (InputState.isPressed(262144))
            {
                // The back key selects the last option, the return button, as on the main menu.
                TipPanel.markActive();
                UiLayout.setOption(id, UiLayout.getOptionCount(id) - 1);
                InputState.consume();
            }
            String buttonId = UiLayout.selectOption(id,
                    illuPhase == 1 ? 3 : 2);
            if (buttonId.endsWith("2")) {
                result = 0;
            }
            if (result == 0)
            {
                // selectedId is the picked entry's ID here, so its type code restores the list the
                // view was opened from.
                stage = 2; // 返回选择界面
                findResourceLevel(
                        (short) resTargets[indexOf(selectedId)]);
            }
            return -1;
            
        }
        // 截图浏览状态
        else if (stage == 5)
        {
            int result = -1;
            // The browser exits on the back key, on key 65536, or on a touch inside the
            // return-button square that render draws at the bottom-right.
            if (InputState.isPressed(262144))
            {
                InputState.consume();
                result = 0;
            } else if (InputState.isPressed(65536))
            {
                InputState.consume();
                result = 0;
            } else if (InputState.isTouched(1,
                    screenWidth - 10 - buttonHeight,
                    screenHeight - 10 - menuMarginH, buttonHeight,
                    menuMarginH))
            {
                InputState.consume();
                result = 0;
            } else if (InputState.isPressed(4)
                    || InputState.isPressed(1))
            {
                // Keys 4 and 1 step back, wrapping from 0 to the last image; with an empty list
                // cursor stays put.
                if (cursor > 0) {
                    cursor--;
                } else if (idsInList.length > 0) {
                    cursor = idsInList.length - 1;
                }
                InputState.consume();
            } else if (InputState.isPressed(2)
                    || InputState.isPressed(8)
                    || (InputState.isTouched(1, 0, 0, screenWidth,
                            screenHeight)))
            {
                // Keys 2 and 8, or a touch anywhere, step forward and wrap after the last image,
                // so with 3 images cursor 2 becomes 0. The return-button touch is tested earlier
                // in the chain, so a touch there exits instead of advancing.
                if (cursor < idsInList.length - 1) {
                    cursor++;
                } else if ((idsInList.length > 0)
                        && (cursor == idsInList.length - 1)) {
                    cursor = 0;
                }
                InputState.consume();
            }
            if (result == 0)
            {
                stage = 2; // 返回选择界面
                findResourceLevel(
                        (short) resTargets[indexOf(selectedId)]);
            }
            return -1;
        }
        return -1;
    }

    /** 渲染主菜单界面 */
    public static void render() {
        // Background image 1622 is centred on each frame by halving the spare width and height,
        // before any stage draws on top.
        String menuId;
        // 绘制背景
        Background.drawImage(1622, (screenWidth
                - Background.getWidth(1622, 0)) / 2,
                (screenHeight - Background.getHeight(1622, 0)) / 2, 0);
        // The main panel is centred using the menuWidth and menuHeight that showMainMenu sets.
        if (stage == 0) // 主菜单状态
        {
            // 绘制面板
            TipPanel.drawFrameGrid(1, (screenWidth - menuWidth) / 2,
                    (screenHeight - menuHeight) / 2, menuWidth, menuHeight);
            menuId = "maimenu";
            UiLayout.setVisibleFlags(menuId, true, true);
        } else if (stage == 2)
        {
            // 二级菜单面板内容
            int frameId = MathUtil.indexOfInt(selectedId,
                    levelThresholds);
            // frameId is selectedId's position in levelThresholds. A top-level category gets its
            // icon header, so selectedId 50 is position 2 and icon 3063, while a deeper list draws
            // the heading entry's text instead.
            short[] frameIds = { 3064, 3062, 3063, 3065 };
            if (frameId >= 0) {
                short frameIcon = frameIds[frameId];
                TipPanel.drawFrameWithIcon(TipPanel.dialogX,
                        TipPanel.dialogY, 9, TipPanel.dialogWidth,
                        frameIcon, false);
                TipPanel.drawFrameGrid(4, TipPanel.dialogX,
                        TipPanel.dialogY + TipPanel.getFrameWidth(9),
                        TipPanel.dialogWidth, TipPanel.dialogHeight
                                - TipPanel.getFrameWidth(9));
            } else {
                drawLabel(resUrls[indexOf(selectedId)]);
            }
            menuId = "secondmenu";
            UiLayout.setVisibleFlags(menuId, subStage == 1, true);
            // Entry slots 0 to 3 are the x, y, width and height given to addList in
            // showSecondMenu.
            short selectListX = SelectList.getEntry(menuId)[0];
            short selectListY = SelectList.getEntry(menuId)[1];
            short selectListW = SelectList.getEntry(menuId)[2];
            short selectListH = SelectList.getEntry(menuId)[3];
            if (SelectList.getSlotCount(menuId) <= 0)
            { // 选项为空
                TipPanel.drawFrameGrid(5, selectListX, selectListY,
                        selectListW, selectListH);
                TipPanel.drawOutlinedText("列表为空",
                        selectListX + 5, selectListY + 10, 8321219,
                        0, 0);
            } else
            {
                SelectList.drawList(menuId, selectListX + selectListW,
                        selectListY, selectListH);
                // Each row's height is entry slot 5 shared evenly among the rows, less a 3-pixel
                // gap, so 120 over 4 rows gives 27.
                int slotH = SelectList.getEntry(menuId)[5]
                        / SelectList.getSlotCount(menuId) - 3;
                // Entry slot 4 is the scroll offset, subtracted from every row's y.
                short scrollY = SelectList.getEntry(menuId)[4];
                // The clip is saved and narrowed to the list so rows scrolled partly out are cut.
                // It is restored after the loop so later drawing is not clipped.
                int[] clip = Canvas2.getClip();
                Canvas2.setClip(selectListX, selectListY,
                        selectListW, selectListH);
                for (int i = 0; i < SelectList.getSlotCount(menuId); i++)
                {
                    int slotTop = SelectList.getSlotOffset(menuId, i);
                    // A row is drawn only when some part of it lies inside the visible band after
                    // the scroll offset is subtracted.
                    if ((slotTop + slotH - scrollY > 0)
                            && (slotTop - scrollY <= selectListH))
                    {
                        // The highlight frame shows only on the selected row, and only while the
                        // list has focus.
                        int flag = ((SelectList.getIndex(menuId) == i) && (subStage == 0)) ? 1
                                : 0;
                        TipPanel.drawFrameGrid(5, selectListX, selectListY
                                + slotTop - scrollY, selectListW, slotH);
                        int TextY = selectListY - scrollY + slotTop;
                        int rowIndex = indexOf(idsInList[i]);
                        // Text is centred in a 30-pixel row, so a 16-pixel font gives an offset of
                        // 7.
                        TipPanel.drawClippedText(
                                resUrls[rowIndex], selectListX + 5,
                                TextY + (30 - fontHeight) / 2,
                                selectListW - 10, 8321219);
                        if (flag != 0)
                        {
                            TipPanel.drawFrameGrid(3, selectListX - 2,
                                    selectListY + slotTop - 3 - scrollY,
                                    selectListW + 4, slotH + 6);
                        }
                    }
                }
                Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
                TipPanel.drawFrameWithText(selectListX, selectListY
                        + selectListH, 10, selectListW, "", false);
            }
        } else if (stage == 3)
        {
            // Here selectedId is the picked entry's ID, so the heading shows that entry's text.
            drawLabel(resUrls[indexOf(selectedId)]);
            UiLayout.setVisibleFlags("illu", illuPhase == 1,
                    false);
            int contentX = TipPanel.dialogX + 5;
            int contentY = TipPanel.contentY + 5;
            // ScrollBar value 5 is the current scroll offset, subtracted from every line's y so
            // content moves up as it scrolls.
            short scrollOffset = ScrollBar.getValues("illu")[5]; 
            TipPanel.drawFrameGrid(5, contentX, contentY, menuWidth,
                    menuHeight);
            // 更新滚动条位置
            ScrollBar.setBounds("illu", contentX + menuWidth - 5,
                    contentY + 3, menuHeight - 6);
            // 解析并排版文本（支持图片插入）
            int textX = contentX + 25;
            // Drawing starts at textX, 20 pixels right of contentX + 5, the line start that later
            // lines return to.
            int drawX = textX;
            int drawY = contentY + 5;
            int lineY = drawY - scrollOffset;

            // 遍历文本行（支持图片）
            for (int i = 0; i < illuLines.length; i++) {
                Canvas2.setColor(8321219);
                // An image piece goes on a fresh line inside a clip of the content box. lineY then
                // grows by the image height plus 3, or by one text line plus 3 for a placeholder.
                if (illuLines[i].startsWith("p")) {
                    // 图片行
                    int originalClip[] = Canvas2.getClip();
                    int clipX = contentX + 5;
                    int clipY = contentY + 5;
                    int clipWidth = menuWidth - 15;
                    int clipHeight = menuHeight - 10;
                    Canvas2.setClip(clipX, clipY, clipWidth, clipHeight);
                    // 换行准备
                    if (drawX != clipX) {
                        lineY += fontHeight + 3;
                        drawX = clipX;
                    }
                    // The rest of the piece after p is the image name looked up in Background.
                    String resName = illuLines[i].substring(1);
                    if (Background.hasImage(resName)) {
                        int imageId = Background.imageId(resName);
                        if (Background.isLoaded(imageId)) {
                            Background.drawImage(imageId, drawX, lineY, 0);
                            lineY += Background.getHeight(imageId, 0) + 3;
                        } else {
                            TipPanel.drawText("[图片加载中..]", drawX, lineY, 0);
                            lineY += fontHeight + 3;
                        }
                        drawX = clipX; // 换行
                    } else {
                        TipPanel.drawText("[图片错误]", drawX, lineY, 0);
                        lineY += fontHeight + 3;
                        drawX = clipX;
                    }
                    // Restoring the clip keeps the rest of the frame unclipped.
                    Canvas2.setClip(originalClip[0], originalClip[1], originalClip[2], originalClip[3]);
                } else {
                    // 文本行 - 支持颜色标记（cRRGGBB）和段落（n）
                    String textContent = illuLines[i];
                    // 处理颜色标记: cRRGGBB 开头
                    if (illuLines[i].startsWith("c")) {
                        // A c piece needs at least seven characters, six for the colour and the
                        // rest for text. The colour holds until the next piece resets it at the
                        // top of the loop.
                        String colorStr = illuLines[i].substring(1, 7);
                        String txt = illuLines[i].substring(7);
                        int color = DeviceInfo.parseColor(colorStr);
                        Canvas2.setColor(color);
                        textContent = txt;
                    }
                    // 处理段落标记: n 开头（另起一行，缩进）
                    else if (illuLines[i].startsWith("n")) {
                        // At the start of a line an n piece only indents by 20; mid-line it first
                        // drops one line. Both cases add 3 pixels of spacing.
                        if (drawX == contentX + 5) {
                            // 行首：缩进
                            drawX += 20;
                        } else {
                            // 其他情况：先换行，再缩进
                            lineY += fontHeight;
                            drawX = contentX + 5 + 20;
                        }
                        lineY += 3;
                        textContent = illuLines[i].substring(1);
                    }
                    // 绘制文本（自动换行）
                    int[] pos = TipPanel.drawRichText(textContent, drawX, lineY, contentX + 5, contentY + 5, menuWidth - 15, menuHeight - 10, 0);
                    // drawRichText returns the x and y after drawing. When less than one wide
                    // character's width remains, the next piece starts a new line at the returned
                    // y; otherwise it continues on the same line, one font height above that y.
                    if (pos[0] + Canvas2.measureText("王") > textX + menuWidth - 15) {
                        drawX = contentX + 5;
                        lineY = pos[1];
                    } else {
                        drawX = pos[0];
                        lineY = pos[1] - fontHeight;
                    }
                }
            }
            
            // 更新内容高度
            int contentHeight = lineY + fontHeight - (drawY - scrollOffset);
            // Content height is the last lineY plus one line minus the starting y, so the scroll
            // offset cancels out. A start of 100, offset 40 and last lineY 300 give 300 + 16 - 60
            // = 256 with a 16-pixel font. The value goes to the scroll bar only when changed, and
            // update reads it at index 7.
            if (contentHeight != ScrollBar.getValues("illu")[7]) {
                 ScrollBar.setOffset("illu", menuWidth, contentHeight);
            }
            
        } else if (stage == 5)
        {
            if (idsInList.length <= 0)
            {
                TipPanel.drawOutlinedText("没有游戏精彩截图",
                        (screenWidth - Canvas2.measureText("没有游戏精彩截图")) / 2,
                        screenHeight / 2, 8321219, 0, 0);
            } else
            {
                int TextY = 0;
                // The entry under the cursor holds an image name as its text. The image is centred
                // with the caption 5 pixels below it; a placeholder puts the caption one line
                // under the screen's middle.
                int index = indexOf(idsInList[cursor]);
                if (!Background.hasImage(resUrls[index]))
                {
                    Canvas2.setColor(15204202);
                    TipPanel.drawText("[图片错误]",
                            (screenWidth - Canvas2.measureText("[图片错误]")) / 2,
                            screenHeight / 2, 0);
                    TextY = screenHeight / 2 + fontHeight;
                } else
                {
                    int movieId = Background.imageId(resUrls[index]);
                    if (Background.isLoaded(movieId))
                    {
                        int mh = Background.getHeight(movieId, 0);
                        int mw = Background.getWidth(movieId, 0);
                        Background.drawImage(movieId,
                                (screenWidth - mw) / 2,
                                (screenHeight - mh) / 2, 0);
                        TextY = (screenHeight + mh) / 2 + 5;
                    } else
                    {
                        Canvas2.setColor(15204202);
                        TipPanel.drawText(
                                "[图片加载中..]",
                                (screenWidth - Canvas2.measureText("[图片加载中..]")) / 2,
                                screenHeight / 2, 0);
                        TextY = screenHeight / 2 + fontHeight;
                    }
                }
                // The caption is the text of the entry whose ID equals this entry's type code.
                TipPanel
                        .drawOutlinedText(
                                resUrls[indexOf(resTargets[index])],
                                (screenWidth - Canvas2.measureText(resUrls[indexOf(resTargets[index])])) / 2,
                                TextY, 8321219, 0, 0);
            }
            // This is the same bottom-right rectangle that update tests for an exit touch.
            TipPanel.drawFrameWithIcon(screenWidth - 10 - buttonHeight,
                    screenHeight - 10 - menuMarginH, 8,
                    buttonHeight, 2547, true);
        }
        if (TipPanel.isActive())
        {
            // When the tip panel is active, a full-screen fill is drawn first so the panel sits
            // above all menu content.
            Canvas2.fillRect(-2139062144, 50, 0, 0,
                    DeviceInfo.getWidth(),
                    DeviceInfo.getHeight());
            TipPanel.draw();
        }
    }

    /** 显示主菜单按钮 */
    private static void showMainMenu() {
        // The main panel takes the full dialog width and the footer height.
        menuWidth = TipPanel.dialogWidth;
        menuHeight = TipPanel.footerY;
        // lineSpace is used as the height of one button row.
        int lineSpace = TipPanel.getFrameWidth(22);
        String id = "maimenu";
        // The placement order below fixes the option indexes update switches on, from 0 for the
        // cutscene through 6 for return.
        String[] buttonId = { "maimenu_carton", "maimenu_fangfa", "maimenu_jietu",
                "maimenu_gonglue", "maimenu_luxiang", "maimenu_dengru", "maimenu_return" };
        UiLayout.setVisible(id, true);
        UiLayout.addButton(buttonId[0],22,3524,3524,
                        "开场动画", (menuWidth / 2));
        UiLayout.addButton(buttonId[1], 22, 3069, 3069,
                "特色玩法", (menuWidth / 2));
        UiLayout.addButton(buttonId[2], 22, 3067, 3067,
                "精彩截图", (menuWidth / 2));
        UiLayout.addButton(buttonId[3], 22, 3068, 3068,
                "精品攻略", (menuWidth / 2));
        UiLayout.addButton(buttonId[4], 22, 3061, 3061,
                "战斗录像", (menuWidth / 2));
        UiLayout.addButton(buttonId[5], 22, 3066, 3066,
                "登录游戏", (menuWidth / 2));
        UiLayout.addButton(buttonId[6], 8, 2547, 2547,
                "返回", buttonHeight);
        // "maimenu" has seven characters, matching the seven buttons. The height left after a
        // 60-pixel margin and seven rows is split into eight gaps, so menuHeight 300 and lineSpace
        // 24 give (240 - 168) / 8 = 9.
        int space = ((menuHeight - 60) - id.length() * lineSpace)
                / (id.length() + 1);
        // Buttons are placed only while the layout has none, so later calls keep the first
        // placement.
        if (UiLayout.getButtonCount(id) == 0)
        {
            int buttonX = (screenWidth - (menuWidth / 2)) / 2;
            // Row k sits at buttonY + k*(space + lineSpace); the first row starts 30 pixels plus
            // one gap below the panel top.
            int buttonY = (screenHeight - menuHeight) / 2 + 30 + space;
            UiLayout.placeButton(id, buttonId[0], buttonX, buttonY);
            UiLayout.placeButton(id, buttonId[1], buttonX, buttonY + space
                    + lineSpace);
            UiLayout.placeButton(id, buttonId[2], buttonX, buttonY + 2
                    * (space + lineSpace));
            UiLayout.placeButton(id, buttonId[3], buttonX, buttonY + 3
                    * (space + lineSpace));
            UiLayout.placeButton(id, buttonId[4], buttonX, buttonY + 4
                    * (space + lineSpace));
            UiLayout.placeButton(id, buttonId[5], buttonX, buttonY + 5
                    * (space + lineSpace));
            // The return button goes to the panel's bottom-right corner, inset by 10.
            UiLayout.placeButton(id, buttonId[6], (screenWidth + menuWidth) / 2
                    - 10 - buttonHeight, (screenHeight + menuHeight) / 2
                    - 10 - menuMarginH);
        }
    }

    /** 收集类型为指定值的资源作为当前列表，返回首项的阶段值，-1 表示未找到 */
    private static int findResourceLevel(short id) {
        // Two passes, count then fill, give an array sized exactly to the matches. Entries (31,
        // type 30, value 1) and (32, type 30, value 2) make a lookup of 30 yield {31, 32} and
        // return 1.
        short[] subset = null;
        if (resIds != null)
        {
            int count = 0;
            for (int i = 0; i < resIds.length; i++) {
                if (resTargets[i] == id) {
                    count++;
                }
            }
            subset = new short[count];
            if (count > 0)
            {
                int index = 0;
                for (int i = 0; i < resIds.length; i++)
                {
                    if (resTargets[i] == id)
                    {
                        subset[index] = resIds[i];
                        index++;
                    }
                }
            }
        }
        // With no script or no match, -1 is returned, and selectedId and idsInList keep their old
        // values.
        if ((subset != null) && (subset.length > 0))
        {
            // The stage value comes from the first entry carrying the first match's ID, found by
            // indexOf.
            int index = indexOf(subset[0]);
            selectedId = id;
            idsInList = subset;
            return resValues[index];
        }
        return -1;
    }

    /** 显示二级菜单（选择列表 + 返回按钮） */
    private static void showSecondMenu() {
        String id = "secondmenu";
        String[] buttonId = { "secondmenu_return" };
        menuWidth = TipPanel.dialogWidth - 15;
        menuHeight = (TipPanel.footerY - 15) - menuMarginH;
        UiLayout.setVisible(id, true);
        UiLayout.addButton(buttonId[0], 8, 2547, 2547,"", buttonHeight);
        // The return button is placed only once, at the dialog's bottom-right corner inset by 5.
        if (UiLayout.getButtonCount(id) == 0)
        {
            UiLayout.placeButton(id, buttonId[0],
                    (TipPanel.dialogX + TipPanel.dialogWidth) - 5
                            - buttonHeight, (TipPanel.dialogY
                            + TipPanel.dialogHeight - 5) - menuMarginH);
        }
        // The list is removed and added again on every call, so its slots always match the current
        // idsInList.
        SelectList.removeList(id);
        if ((SelectList.addList(
                id,
                new short[] { (short) (TipPanel.dialogX + 5), // 选择列表X
                        (short) (TipPanel.contentY + 5), // 选择列表y
                        (short) (menuWidth), // 选择列表width
                        (short) (menuHeight) // 选择列表height
                }) == 0) && (idsInList != null))
        {
            for (int i = 0; i < idsInList.length; i++)
            {
                // Each ID gets one 30-pixel slot, the row height render centres text within.
                SelectList.appendSlot(id, 30);
            }
        }
        // Focus always starts on the list.
        subStage = 0; // 选择列表
    }

    /** 返回指定资源ID在 resIds 中的索引，-1 表示未找到 */
    private static int indexOf(short id) {
        // A linear scan returns the first matching index, or -1. Callers use the result directly
        // as an array index, so the ID must be present.
        int index = -1;
        if (resIds != null) {
            for (int i = 0; i < resIds.length; i++) {
                if (resIds[i] == id) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /** 加载脚本 */
    public static void loadScript(String id) {
        // A count short comes first, and all five arrays are replaced at that size. Each record is
        // then read as a short ID, a byte flag, a short type code, a byte stage value and a string
        // text, in that fixed order.
        int count = DataReader.readShort(id);
        resIds = new short[count];
        resFlags = new byte[count];
        resTargets = new short[count];
        resValues = new byte[count];
        resUrls = new String[count];
        for (int i = 0; i < count; i++)
        {
            resIds[i] = DataReader.readShort(id);
            resFlags[i] = DataReader.readByte(id);
            resTargets[i] = DataReader.readShort(id);
            resValues[i] = DataReader.readByte(id);
            resUrls[i] = DataReader.readString(id);
            // The trailing short is read and dropped, which moves the stream to the next record.
            DataReader.readShort(id);
        }
    }

    /** 绘制内容面板：带描述文本的边框 */
    private static void drawLabel(String label) {
        // A header frame of style 9 carries the label, and a body grid fills the dialog below the
        // header's height.
        TipPanel.drawFrameWithText(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, label, false);
        TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), 
                TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
    }


    /** 打开主菜单（GameScreen 的调用名，同 initNewbieResource） */
    public static void open() {
        initNewbieResource();
    }
}
