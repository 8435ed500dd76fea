/*
 * Runs an achievement and title screen as a static state machine. update reads input once per
 * frame, and draw paints the view that screenState picks: 1 the tabbed achievement list, 0 the
 * title list, 2 a detail panel, 3 the title cooldown list, 4 and 6 confirm dialogs, 7 a countdown
 * box, 8 the rules text and 10 the new-achievement popup. Server replies come in through the parse
 * methods, which fill parallel arrays indexed by tab and item, or by title, and then rebuild the
 * SelectList and UiLayout widgets that update and draw read back. listMode chooses between the own
 * arrays and the viewed player's arrays ending in 2; selectedRow, selectedColumn and titleIndex
 * index into them. The send methods build request packets through DataReader and hand them to
 * NetSender, and openScreen must lay a view out before update and draw use its rectangles.
 */
package unnamed;

public final class AchievementScreen {
   // 屏幕宽度
   private static int screenWidth = DeviceInfo.getWidth();
   // 屏幕高度
   private static int screenHeight = DeviceInfo.getHeight();
   // 字体行高度
   private static int lineHeight = Canvas2.getFontHeight();
   // 按钮高度
   static final int buttonHeight = TipPanel.getBarHeight(8);
   
   // 边距
   private static int margin = 5 * screenWidth / 240;
   // 按钮宽
   static int buttonWidth = 40 + 2 * margin;
   // 宽按钮宽度
   private static int scrollBarWidth = 60 + 2 * margin;
   
   // 主框架区域
   private static short[] panelRect;
   // 下次绘制时铺半透明遮罩
   private static boolean tipVisible;
   // 提示框关闭后打开成就详情
   private static boolean pendingSelect = false;
   // 界面状态
   private static int screenState;
   // 弹窗结束后交给 GameState 的索引
   private static int pendingIndex;
   // 返回按钮区域
   private static short[] buttonRect;
   // label框
   private static String labelListName = "lableachieve";
   // 成就列表
   private static String achieveListName = "achievelist";
   /** The achievement list's place, as the screen lays it out (initList lays it out again). */
   private static short[] achieveBounds;
   // label list 选中项
   private static int selectedRow;
   // 选中项动作，4 为返回按钮
   private static int selectedAction;
   // 成就列表选中项
   private static int selectedItem;
   // 成就列表项高
   private static int itemHeight;
   // 成就列表选中的下标
   private static int selectedColumn;
   // 列表区域
   private static short[] listRect;
   // 各分页是否正在请求
   private static boolean[] rowLoaded = {false, false, false, false};
   // 详细界面焦点：领取 1；返回 2；面板 0
   private static int detailFocus;
   // detail面板名
   private static String detailPanelName = "achievepanel";
   // 详细界面标题栏高度
   private static int detailTop;
   // 详细界面文本
   private static String detailTitle = "";
   /**
    * Button group in the detail panel that holds the receive-row buttons: "RecieveName" and
    * "MineCall" in detail mode 1, and "RecieveName" alone in mode 3. update reads its selected
    * index to choose between opening the title list and claiming a reward, so the order of the
    * addButton calls in showDetail fixes what each index does.
    */
   private static String receiveButtonName = "receivecom";
   /**
    * Button group along the bottom of the detail panel. In mode 2 showDetail adds "relive" first
    * (index 0) and then "RescieveReturn". update relies on that order: in mode 2 it treats index 0
    * as the activate request and the last index as return.
    */
   private static String returnButtonName = "receivereturn1";
   // 领取按钮组选中索引
   private static int receiveIndex;
   // 详情模式，主：0,成就：1,称号2
   private static int detailMode = 2;
   // 详情中是否有奖励flag
   private static int detailRewardFlag;
   // 激活请求类型：0 激活，1 取消激活，2 再次激活
   private static int activateResult;
   // 称号列表宽
   private static int listWidth;
   // 称号列表高
   private static int listHeight;
   // 称号list
   private static String titleListName = "minetitlelist";
   // 取消激活按钮组
   private static String reliveButtonName = "canclerelive";
   // 称号界面焦点：列表 0；按钮 1；取消激活 2
   private static int titleFocus;
   // 称号索引
   private static int titleIndex;
   // 称号列表请求中
   private static boolean titleLoading;
   
   // 是否显示取消激活按钮
   private static boolean reliveEnabled = false;
   // 列表数据来源
   private static int listMode;
   // 各品级颜色
   static int[] itemColors = {28864, 45136, 16760832, 10486015};
   // "立即激活"按钮组
   private static String callCoolButtonName = "comcallcool";
   // "冷却全部"和返回按钮组
   private static String callCoolReturnName = "comcallcoolreturn";
   // 冷却称号list
   private static String callCoolListName = "itemlistcallcool";
   // 冷却中称号数量
   private static int callCoolCount;
   // 冷却界面焦点：列表 0；立即激活 1；下方按钮 2
   private static int callCoolFocus;
   // 0为激活单个称号 1为冷却全部
   private static int callCoolAction;
   // 各称号冷却结束时间
   private static long[] callCoolEndTimes;
   // 下次绘制弹窗时铺半透明遮罩
   private static boolean popupPending;
   // popup框焦点：列表 0；按钮 1
   private static int popFocus;
   // popup框名
   private static String popListName = "achievepoplist";
   // popup按钮名
   private static String popButtonName = "achievepopcom";
   // popup按钮选中index
   private static int popResult;
   // popup项目高
   private static int popItemHeight;
   // popup列表区域
   private static short[] popListRect;
   // popup列表选中项
   private static int popScroll;
   // 弹窗大小
   private static int popWidth = 240;
   /**
    * The popup box is a fixed 240 by 160 whatever the screen size. drawPopup and updateTip derive
    * its list and button rows from these four values.
    */
   private static int popHeight = 160;
   /**
    * Centers the popup horizontally using the width read at class load. For example, a 320 wide
    * screen gives (320 - 240) / 2 = 40. The value is computed once, when the class loads.
    */
   private static int popLeft = (AchievementScreen.screenWidth - AchievementScreen.popWidth) / 2;
   /**
    * Puts the popup's vertical center at three fifths of the screen height; a height of 320 gives
    * 192 - 80 = 112. openScreen re-reads screenHeight later, but this value stays as it was set at
    * class load.
    */
   private static int popTop = screenHeight * 3 / 5 - popHeight / 2;
   // 弹窗中各新成就的品级
   private static byte[] achieveState;
   // 弹窗中各新成就名
   private static String[] achieveNames;
   /**
    * updatePopup clears this when the list reports a code of -100 or less. The next confirm then
    * only sets it back to true instead of acting on the buttons, so one confirm press is absorbed
    * after such a list move.
    */
   private static boolean popEnabled = true;
   // 成就提示动画显示中
   private static boolean tipShown = false;
   /**
    * Name of the Background image that draw paints at the origin while tipShown is set, before
    * updateTip advances the achievetip1 animation.
    */
   private static String achieveSpriteImage = "achievespriteimage";
   
   // 是否有新达成的成就
   private static boolean hasAchieveData;
   // 新成就id
   private static long[] achieveIds;
   // 新成就品级
   private static byte[] achieveStates;
   // 新成就名
   private static String[] achieveLabels;
   // 新成就数量
   private static int achieveCount;
   /**
    * Own-list totals, copied from each own parseAchieveList reply. draw shows
    * unlockedCount/totalCount in the header and reads a totalCount of 0 as "still requesting";
    * requestList returns unlockedCount.
    */
   public static short totalCount;
   public static short unlockedCount;
   // 成就id
   public static long[][] achieveLevels;
   /**
    * Per-tab tables parallel to achieveLevels, indexed [tab][item] for tabs 0 to 3. Names,
    * progress and targets come from parseAchieveList. States, titles, subtitles, rewards and title
    * names are written by parseAchieveDetail, only for the item whose detail was requested, so for
    * other items they stay null until such a reply arrives.
    */
   private static String[][] levelNames;
   private static byte[][] levelStates;
   // 成就当前进度
   private static long[][] levelProgress;
   // 成就全部进度
   private static long[][] levelTargets;
   private static String[][] levelTitles;
   private static String[][] levelSubtitles;
   private static String[][] levelRewards;
   // 成就奖励称号名
   private static String[][] levelTitleNames;
   /**
    * The viewed player's totals, set by parseAchieveList when the reply is not for the own list.
    * draw shows them when listMode is 1 and reads an unlockedTotal of 0 as still requesting.
    */
   private static short unlockedTotal;
   private static short unlockedDone;
   /**
    * Copies of the per-tab tables for the viewed player. parseAchieveList fills them when the
    * reply's own flag is false, and initList, update and draw read them whenever listMode is 1.
    */
   private static long[][] levelIds2;
   private static String[][] levelNames2;
   private static byte[][] levelStates2;
   private static long[][] levelProgress2;
   private static long[][] levelTargets2;
   private static String[][] levelTitles2;
   private static String[][] levelSubtitles2;
   private static String[][] levelRewards2;
   private static String[][] levelTitleNames2;
   // 请求标志
   static boolean requestPending;
   // 称号请求标志
   static boolean nicknameRequestPending;
   /**
    * Bit mask that gates requestList, which sends only while the mask is zero. It starts at zero,
    * and its only other writes are the AND masks in parseAchieveList.
    */
   private static short achieveFlags = 0;
   // 称号总数
   public static short nicknameTotal;
   // 当前称号id
   public static long nicknameId;
   // 当前称号名
   public static String nicknameCurrent;
   // 称号ids
   public static long[] nicknameIds;
   // 各称号品级
   private static byte[] nicknameStates;
   // nickname名字
   public static String[] nicknames;
   // nickname status
   private static String[] nicknameLabels;
   // nickname奖励
   private static String[] nicknameRewards;
   // nickname信息
   private static String[] nicknameDescs;
   /**
    * Per-title owned flags from parseNicknames. drawTitleList colors owned titles by grade through
    * itemColors and all other titles with the fixed color 6579300.
    */
   private static boolean[] nicknameOwned;
   /**
    * The viewed player's title data, stored by parseNicknames when the reply's own flag is false.
    * No description or reward copies exist for this source, which is why update opens the title
    * detail only when listMode is not 1.
    */
   private static short nicknameTotal2;
   private static long nicknameId2;
   private static String nicknameCurrent2;
   private static long[] nicknameIds2;
   private static byte[] nicknameStates2;
   private static String[] nicknames2;
   private static String[] nicknameLabels2;
   private static boolean[] nicknameOwned2;
   /**
    * Plays the same gating role for titles that achieveFlags plays for achievements.
    * requestNicknames sends only while it is zero, and parseNicknames only ANDs it with a mask.
    */
   private static int nicknameFlags = 0;
   
   // 冷却全部需要的黄金总数
   private static long callCoolTotalGold;
   // 各称号立即激活需要的黄金
   private static long[] callCoolGold;
   // 各称号名
   private static String[] callCoolNames;
   // 各冷却称号id
   private static long[] callCoolEnds;

   /**
    * Stores the index handed to GameState.setPreviousState when the popup closes.
    */
   public static void setSelectedRow(int itemIndex) {
      pendingIndex = itemIndex;
   }

   /**
    * When set, the next TipPanel dialog result makes update open the achievement detail in mode 1
    * for the current selectedRow and selectedColumn. It passes 3 as the reward flag, so the claim
    * row and its button are left out.
    */
   static void setPopupEnabled(boolean flag) {
      pendingSelect = flag;
   }

   /**
    * Ignores its argument and sets state 9. Neither update nor draw has a branch for 9, so until
    * screenState changes they handle only the TipPanel dialog, the tip animation and the dim
    * overlays.
    */
   public static void setScreenState(int state) {
      screenState = 9;
   }

   /**
    * Row 0 lays out the tabbed achievement view and arms a list request; row 1 switches to the
    * title list through showMainList. Any other value changes nothing except screenHeight.
    */
   public static void openScreen(int row) {
      // The height is read again on each open so the panel fills the current screen; the width
      // still comes from class load.
      screenHeight = DeviceInfo.getHeight();
      if(row == 0) {
         screenState = 1;
         // Dropping the cached ids and names of the active source means the first update after
         // opening finds no data for the selected tab. It then sends a fresh list request instead
         // of showing old rows.
         if(listMode == 1) {
            levelNames2 = null;
            levelIds2 = null;
         } else {
            levelNames = null;
            achieveLevels = null;
         }
         // Four tab images, one pair per tab, matching the four slots of the per-tab tables.
         short[][] achievePanels = {{3557, 3557}, {3556, 3556}, {3554, 3554}, {3555, 3555}};
         int panelHeight = screenHeight;
         int panelWidth;
         // 屏幕宽度减20不足240时使用全屏宽
         if((panelWidth = screenWidth - 20) < 240) {
            panelWidth = screenWidth;
         }
         // Centers the panel horizontally. Its height equals the screen height, so its top is 0.
         // For example, width 320 gives panelWidth 300 at x 10, while width 250 gives 230, which
         // is below 240, so the panel takes the full width at x 0.
         panelRect = new short[]{
                  (short)((screenWidth - panelWidth) / 2),
                  (short)((screenHeight - panelHeight) / 2),
                  (short)panelWidth, (short)panelHeight
            };
         
         // The tab strip area sits 10 px inside the panel and below one text line plus 15 px, and
         // it stops 35 px above the panel bottom to leave room for the return bar. For example,
         // panel 0,0,300,320 with lineHeight 16 gives 10,31,280,254.
         listRect = new short[]{ 
                  (short)(panelRect[0] + 10),
                  (short)(panelRect[1] + lineHeight + 5 + 10), 
                  (short)(panelRect[2] - 20), 
                  (short)(panelRect[3] - lineHeight - 5 - 10 - 35)
            };
         TabStrip.create(labelListName);
         TabStrip.setRect(labelListName, listRect);
         // Adds the four tabs in order. Their indices 0 to 3 are the tab numbers used for
         // selectedRow, for the table rows, and (plus one) for the request category.
         for(int item = 0; item < achievePanels.length; ++item) {
            TabStrip.addTab(labelListName, achievePanels[item], null);
         }
         // 返回按钮区域
         buttonRect = new short[]{
                 (short)(listRect[0] + listRect[2] - buttonWidth - 2), 
                 (short)(listRect[1] + listRect[3] + 3),
                 (short)buttonWidth, 
                 (short)buttonHeight
         };
         
         // The item list starts one text line plus 5 px below the tab strip top and ends 10 px
         // above the strip's bottom. With the numbers above, y is 31 + 16 + 5 = 52 and the height
         // is 31 + 254 - 52 - 10 = 223.
         int itemTopY = listRect[1] - lineHeight + 2 * lineHeight + 5;
         short[] achieveRect = {
                           (short)(listRect[0] + 5),
                           (short)(listRect[1] - lineHeight + 2 * lineHeight + 5),
                           (short)(listRect[2] - 20),
                           (short)(listRect[1] + listRect[3] - itemTopY - 10)
                        };
         SelectList.init(achieveListName, achieveRect);
         // Kept so that initList can lay the list out again in the same place after
         // SelectList.clear.
         achieveBounds = achieveRect;
            // Setting selectedRow to -1 makes the first update see a tab change, which requests or
            // builds the rows for the tab chosen below. selectedAction 0 puts focus on the list
            // rather than the return bar.
            selectedRow = -1;
            selectedAction = 0;
         // Only the own list picks its starting tab from the popup's grades. Modes 1 and 2 start
         // on tab 0; for mode 2, updatePopup sets the tab again right after this call.
         if(listMode != 0) {
            TabStrip.setSelected(labelListName, 0);
            return;
         }
         if(achieveState != null) {
            // The loop stops at the first popup entry whose grade differs from entry 0, and the
            // tab below is taken from achieveState[0].
            for(int state = 0; state < achieveCount && achieveState[0] == achieveState[state]; ++state) {
               if(achieveState[0] > achieveState[state]) {
                  achieveState[0] = achieveState[state];
               }
            }
            // Grades 1 to 4 open tabs 0 to 3, so grade 3 opens tab 2; any other grade opens tab 0.
            TabStrip.setSelected(labelListName, achieveState[0] > 0 && achieveState[0] <= 4 ? achieveState[0] - 1 : 0);
         } else {
            TabStrip.setSelected(labelListName, 0);
         }
      } else if(row == 1) {
         // 返回称号界面
         screenState = 0;
         showMainList();
      }
   }

   /**
    * Runs one frame of input for the current state, and a modal TipPanel dialog takes precedence
    * over every state. It returns 0 when the caller should leave the viewed player's list
    * (listMode 1). It passes on nonzero results from the countdown box, the rules view and the
    * popup, and returns -1 otherwise. For the own list and the list opened from the popup, it
    * changes GameState itself instead of returning 0.
    */
   public static int update() {
      if(TipPanel.active) {
         // A result of 0 or more means the dialog was answered, so it is closed here. If
         // pendingSelect is set, the close also opens the achievement detail.
         if(TipPanel.getDialogResult() >= 0) {
            TipPanel.active = false;
            if(pendingSelect) {
               pendingSelect = false;
               screenState = 2;
               detailMode = 1;
               showDetail(new StringBuffer().append(levelTitles[selectedRow][selectedColumn]).append("\n(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").append("\n(").append(levelProgress[selectedRow][selectedColumn]).append("/").append(levelTargets[selectedRow][selectedColumn]).append(")").append("获得称号:").append(levelTitleNames[selectedRow][selectedColumn]).toString(), 3);
            }
         }
      } else if(screenState == 1) {
         int confirm = 0;
         int actionType;
         // Input is read only while pollAction reports 0. A value of 2 is taken as a confirm
         // further down, the same as a confirm key or a list confirm.
         if((actionType = TipPanel.pollAction()) == 0) {
            // oldRow lets the code after the tab update notice a tab switch, including the first
            // frame after openScreen, when selectedRow is -1.
            int oldRow = selectedRow;
            TabStrip.update(labelListName, 3);
            selectedRow = TabStrip.getSelected(labelListName); 
            // 返回按钮被点击
            if(InputState.isPressedIn(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3])) {
               selectedAction = 4;
               InputState.clear();
               TipPanel.releaseFocus();
            }

            // Key code 262144 jumps to the return bar from anywhere in this view. The other keys
            // below are read only while the return bar has focus.
            if(InputState.isPressed(262144)) {
               selectedAction = 4;
               TipPanel.releaseFocus();
               InputState.clear();
            } else {
               // While the return bar has focus, code 1 moves focus back to the list and 65536
               // confirms. Code 2 is swallowed so it does not reach the list.
               if(selectedAction != 0) {
                  if(InputState.isPressed(1)) {
                     if(selectedAction == 4) {
                        selectedAction = 0;
                     }
                     InputState.clear();
                  } else if(InputState.isPressed(2)) {
                     InputState.clear();
                  } else if(InputState.isPressed(65536)) {
                     confirm = 1;
                     InputState.clear();
                  }
               }

               // On a tab switch, the tab's rows are built from cached data if names for that tab
               // exist. Otherwise the list is emptied, the tab is marked as loading and a request
               // is sent; parseAchieveList builds the rows when the reply comes.
               if(oldRow != selectedRow) {
                  if(selectedRow == -1) {
                     selectedRow = 0;
                  }

                  if(listMode == 1) {
                     if(levelNames2 == null || levelNames2[selectedRow] == null) {
                        SelectList.clear(achieveListName);
                        rowLoaded[selectedRow] = true;
                        // The category byte is the tab number plus one, 1 to 4, and
                        // parseAchieveList subtracts one when it reads the reply's tab byte. Mode
                        // 1 names the viewed player; the other modes send -100 and no name for the
                        // own list.
                        sendList((byte)(selectedRow + 1), SaveRecord.viewedId, SaveRecord.viewedName);
                     } else {
                        initList();
                     }
                  } else {
                     if(levelNames == null || levelNames[selectedRow] == null) {
                        SelectList.clear(achieveListName);
                        rowLoaded[selectedRow] = true;
                        sendList((byte)(selectedRow + 1), -100L, null);
                     } else {
                        initList();
                     }
                  }
               }
               selectedItem = SelectList.update(achieveListName, 3);
               selectedColumn = SelectList.getSelected(achieveListName);
               if(SelectList.size(achieveListName) != 0) {
                  // SelectList.update codes: 10000 or more confirms item result - 10000 (10002
                  // confirms item 2). A result equal to the size means moving down past the last
                  // item, so focus goes to the return button. -100 or less maps back as -result -
                  // 100 (-103 gives 3) and selects that item.
                  if(selectedItem >= 10000) {
                     selectedItem -= 10000;
                     selectedAction = 0;
                     confirm = 1;
                  } else if(selectedItem == SelectList.size(achieveListName)) {
                     selectedItem = SelectList.size(achieveListName) - 1;
                     selectedAction = 4;
                  } else if(selectedItem != -1 && selectedItem <= -100) {
                     selectedItem = -selectedItem - 100;
                     selectedAction = 0;
                  }
               }
            }
         }

         // Guards the rowLoaded index below on frames where no input was read and the tab is still
         // unset.
         if(selectedRow == -1) {
            selectedRow = 0;
         }
         // The loading indicator stays up while the tab's flag is set. draw clears the flag on the
         // first frame after that tab's names arrive.
         if(rowLoaded[selectedRow]) {
            TipPanel.showLoading();
         }
         int result;
         // The outcome is -1 unless something was confirmed. In the viewed player's list only the
         // return bar leads anywhere, and confirming an item does nothing.
         if(actionType != 2 && confirm == 0) {
            result = -1;
         } else if(listMode == 1) {
            result = selectedAction != 0 && selectedAction == 4 ? 0 : -1;
         } else if(selectedAction == 0) {
            // Confirming an item asks for its detail. Packet 4484 carries the tab as a byte, the
            // item id, and the item index as a short. The reply goes to parseAchieveDetail, which
            // opens the detail panel, so this branch stays in the list state.
            TipPanel.showWaiting("成就数据请求中。。。"); 
            byte actionRow = (byte)selectedRow;
            long actionCode = achieveLevels[selectedRow][selectedColumn];
            short actionColumn = (short)selectedColumn;
            DataReader.begin("reqAchievementCont");
            DataReader.writeByte("reqAchievementCont", actionRow);
            DataReader.writeLong("reqAchievementCont", actionCode);
            DataReader.writeShort("reqAchievementCont", actionColumn);
            byte[] actionBytes = DataReader.toBytes("reqAchievementCont");
            DataReader.release("reqAchievementCont");
            NetSender.send((short)4484, actionBytes);
            result = -1;
         } else if(selectedAction == 4) {
            result = 0;
         } else {
            result = -1;
         }
         // Leaving the list: the own list goes to game state 42, the viewed player's list returns
         // 0 to the caller, and the list opened from the popup reopens the city map and goes to
         // game state 6.
         if(result == 0) {
            if(listMode == 0) {
               GameState.setState(42);
            } else {
               if(listMode == 1) {
                  return 0;
               }
               if(listMode == 2) {
                  CityMapScreen.open();
                  GameState.setState(6);
               }
            }
         }
      } else if(screenState == 0) {
         // Builds the title list once the reply array for the active source is present while
         // titleLoading is still set. initTitleList clears titleLoading, so the list is not
         // rebuilt on later frames.
         if((listMode == 1 ? nicknames2 != null : nicknames != null) && titleLoading) {
            initTitleList();
         }
         String listName = titleListName;
         int confirm = 0;
         int actionCode = TipPanel.pollAction();
         SelectList.getSelected(listName);
         UiLayout.getSelected(listName);
         int result = -1;
         if(actionCode == 0) {
            // titleFocus 1 is the bottom button group. There, code 1 on the first button returns
            // focus to the list, and code 2 on the second button is swallowed. From the cancel
            // button (focus 2), code 2 returns to the list.
            if(titleFocus == 1) {
               if(InputState.isPressed(1) && UiLayout.getSelected(listName) == 0) {
                  titleFocus = 0;
                  InputState.clear();
               } else if(UiLayout.getSelected(listName) == 1 && InputState.isPressed(2)) {
                  InputState.clear();
               }
            } else if(titleFocus == 2 && reliveEnabled && InputState.isPressed(2)) {
               titleFocus = 0;
               InputState.clear();
            }

            // Key 262144 focuses the last bottom button, which is return, and 131072 focuses the
            // one before it, the rules button; showMainList places them in that order. The frame
            // ends right after, so the same press is not handled twice.
            if(InputState.isPressed(262144)) {
               titleFocus = 1;
               TipPanel.releaseFocus();
               UiLayout.setSelected(listName, UiLayout.size(listName) - 1);
               InputState.clear();
               return -1;
            }

            if(InputState.isPressed(131072)) {
               titleFocus = 1;
               TipPanel.releaseFocus();
               UiLayout.setSelected(listName, UiLayout.size(listName) - 2);
               InputState.clear();
               return -1;
            }

            if(reliveEnabled) {
               String actionMenu;
               // UiLayout.update returns a string whose last character tells what happened. "2"
               // confirms the focused button; on "1", focus moves to that group and the frame
               // ends. The second argument is 3 when the group holds focus and 2 otherwise.
               if((actionMenu = UiLayout.update(reliveButtonName, titleFocus == 2 ? 3 : 2)).endsWith("2")) {
                  confirm = 1;
                  InputState.clear();
               } else if(actionMenu.endsWith("1")) {
                  titleFocus = 2;
                  InputState.clear();
                  return -1;
               }
            }

            String actionMenu;
            if((actionMenu = UiLayout.update(listName, titleFocus == 1 ? 3 : 2)).endsWith("2")) {
               confirm = 1;
               InputState.clear();
            } else if(actionMenu.endsWith("1")) {
               titleFocus = 1;
               InputState.clear();
               return -1;
            }

            // An empty list cannot hold focus, so focus falls to the bottom buttons.
            if(SelectList.size(listName) <= 0 && titleFocus == 0) {
               titleFocus = 1;
            } else {
               // The list codes match those of the achievement list. The list size means moving
               // past the last item, which sends focus to the buttons. -100 or less selects an
               // item, 10000 or more confirms, and -1 means moving above the first item, which
               // goes to the cancel button when it is shown.
               int key = SelectList.update(listName, titleFocus == 0 ? 3 : 2);
               titleIndex = SelectList.getSelected(listName);
               if(key == SelectList.size(listName) && titleFocus == 0) {
                  titleFocus = 1;
                  InputState.clear();
               } else if(key <= -100) {
                  titleFocus = 0;
               } else if(key >= 10000) {
                  titleFocus = 0;
                  confirm = 1;
                  InputState.clear();
               } else if(key == -1) {
                  if(reliveEnabled) {
                     titleFocus = 2;
                  }
                  InputState.clear();
               }
            }
         }

         // Confirm handling by focus. On the list, it opens the title detail (mode 2), measuring
         // its height from the description and reward text. Button 0 shows the rules text (state
         // 8), and button 1 releases the list and leaves. The cancel button sends activation id -1
         // with activateResult 1, so parseCallCool reports a cancel.
         if(actionCode == 2 || confirm != 0) {
            if(titleFocus == 0) {
               if(listMode != 1) {
                  screenState = 2;
                  detailMode = 2;
                  showDetail(new StringBuffer().append(nicknameDescs[titleIndex]).append("\n ").append("\n ").append(nicknameRewards[titleIndex]).toString(), 0);
               }
            } else if(titleFocus == 1) {
               if(UiLayout.getSelected(titleListName) == 0) {
                  screenState = 8;
                  UiLayout.setText("称号规则\n1.同一时间只能激活一个称号\n2.每200秒可以激活一次称号\n");
               } else if(UiLayout.getSelected(titleListName) == 1) {
                  SelectList.release(titleListName);
                  result = 0;
               }
            } else if(titleFocus == 2 && listMode != 1) {
               TipPanel.showWaiting("取消激活中。。。");
               activateResult = 1;
               sendActivate(-1L);
            }
         }

         if(result == 0) {
            if(listMode == 0) {
               GameState.setState(42);
            } else {
               if(listMode == 1) {
                  return 0;
               }
               if(listMode == 2) {
                  CityMapScreen.open();
                  GameState.setState(6);
               }
            }
         }
      } else if(screenState == 2) {
         // detailTopY is the top of the scrolling text area, below the frame's title bar and the
         // header box; visibleHeight is the room above the bottom buttons. When textHeight is
         // below visibleHeight the text fits, the panel has nothing to scroll, and moves between
         // the button groups skip the panel.
         int actionType = TipPanel.pollAction();
         int detailTopY = TipPanel.frameY + 10 + Background.getHeight(2933, 0) + detailTop + 10;
         int detailWidth = screenWidth - 10 - 2 * TipPanel.frameX;
         int textHeight = TipPanel.textHeight(detailTitle, detailWidth - 15);
         int visibleHeight = TipPanel.frameY + TipPanel.frameHeight - 2 - buttonHeight - 10 - detailTopY;
         receiveIndex = UiLayout.getSelected(receiveButtonName);
         int extra;
         detail: {
            if(actionType == 0) {
               // Moving down from the last receive button goes to the bottom group when the text
               // fits, and to the panel otherwise.
               if(detailFocus == 1 && detailMode == 1 && InputState.isPressed(2) && receiveIndex == UiLayout.size(receiveButtonName) - 1) {
                  InputState.clear();
                  if(textHeight < visibleHeight) {
                     detailFocus = 2;
                  } else {
                     detailFocus = 0;
                  }
               } else if(detailFocus == 1 && detailMode == 1 && InputState.isPressed(1) && receiveIndex == 0) {
                  InputState.clear();
               } else if(detailFocus == 2 && detailMode == 2 && InputState.isPressed(1) && UiLayout.getSelected(returnButtonName) == 0) {
                  InputState.clear();
                  if(textHeight < visibleHeight) {
                     detailFocus = 2;
                  } else {
                     detailFocus = 0;
                  }
               } else if(detailFocus == 2 && InputState.isPressed(1)) {
                  InputState.clear();
                  if(UiLayout.hasButtons(receiveButtonName)) {
                     if(textHeight < visibleHeight) {
                        detailFocus = 1;
                     } else {
                        detailFocus = 0;
                     }
                  }
               }

               // Key 262144 jumps to the last bottom button (return). In the title detail, 131072
               // jumps to the first one (activate).
               if(InputState.isPressed(262144)) {
                  detailFocus = 2;
                  TipPanel.releaseFocus();
                  UiLayout.setSelected(returnButtonName, UiLayout.size(returnButtonName) - 1);
                  InputState.clear();
               } else if(detailMode == 2 && InputState.isPressed(131072)) {
                  detailFocus = 2;
                  TipPanel.releaseFocus();
                  UiLayout.setSelected(returnButtonName, 0);
                  InputState.clear();
               }

               String actionMenu;
               if((actionMenu = UiLayout.update(returnButtonName, detailFocus == 2 ? 3 : 2)).endsWith("2")) {
                  actionType = 2;
               } else if(actionMenu.endsWith("1")) {
                  detailFocus = 2;
                  return -1;
               }

               if((actionMenu = UiLayout.update(receiveButtonName, detailFocus == 1 ? 3 : 2)).endsWith("2")) {
                  actionType = 2;
               } else if(actionMenu.endsWith("1")) {
                  detailFocus = 1;
                  return -1;
               }

               // strWidth holds a text height: the title's wrapped height, plus in mode 1 the
               // extra lines of a subtitle too wide for one line. Below, it serves as the offset
               // for testing whether the panel has scrolled down to the receive row.
               int strWidth = 0;
               if(detailMode == 0) {
                  strWidth = TipPanel.textHeight(levelTitles[selectedRow][selectedColumn], detailWidth - 15);
               } else if(detailMode == 1) {
                  strWidth = TipPanel.textHeight(levelTitles[selectedRow][selectedColumn], detailWidth - 15);
                  if(detailWidth - Canvas2.stringWidth(new StringBuffer().append("\n(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString()) <= 0) {
                     strWidth = strWidth + TipPanel.textHeight(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), detailWidth - 15) - lineHeight;
                  }
               } else if(detailMode == 2) {
                  strWidth = TipPanel.textHeight(nicknameDescs[titleIndex], detailWidth - 15);
               }

               // When the text overflows, the panel hands focus on. In mode 1 it goes to the
               // receive buttons when the panel returns 1 or its state entry 7 equals the receive
               // row's y. Otherwise it goes to the bottom buttons when the panel returns 2 or
               // entry 3 has reached entry 7. The key is swallowed only when the handover came
               // from the returned code.
               int panelAction = ScrollBar.update(detailPanelName, detailFocus == 0 ? 3 : 2);
               if(textHeight >= visibleHeight) {
                  if(detailFocus == 0 && detailMode == 1 && (panelAction == 1 || ScrollBar.getState(detailPanelName)[7] == detailTopY + 4 * lineHeight + strWidth + 7 + (lineHeight - buttonHeight) / 2)) {
                     detailFocus = 1;
                     if(panelAction == 1) {
                        InputState.clear();
                     }
                  } else if(detailFocus == 0 && (panelAction == 2 || ScrollBar.getState(detailPanelName)[3] >= ScrollBar.getState(detailPanelName)[7])) {
                     detailFocus = 2;
                     if(panelAction == 2) {
                        InputState.clear();
                     }
                  }
               }
            }

            // The receive buttons sit inside the scrolling text, so they are moved every frame.
            // Their y is the fixed row position minus the panel's state entry 5, the same offset
            // draw subtracts from each text line.
            if(detailMode == 1) {
               int titleHeight = TipPanel.textHeight(levelTitles[selectedRow][selectedColumn], detailWidth - 15);
               if(detailWidth - Canvas2.stringWidth(new StringBuffer().append("\n(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString()) <= 0) {
                  titleHeight = titleHeight + TipPanel.textHeight(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), detailWidth - 15) - lineHeight;
               }

               String[] uis = new String[]{"RecieveName", "MineCall", "RescieveReturn"};
               short scrollOffset = ScrollBar.getState(detailPanelName)[5];
               // The title-name button sits two lines below the title block and the claim button
               // four lines below it. These match the rows where draw paints "获得称号" and "奖励".
               if(!levelTitleNames[selectedRow][selectedColumn].equals("")) {
                  UiLayout.moveButton(receiveButtonName, uis[0], TipPanel.frameX + TipPanel.frameWidth - buttonWidth - 5 - 12, detailTopY + 2 * lineHeight + titleHeight + 7 + (lineHeight - buttonHeight) / 2 - scrollOffset);
               }

               if(!levelRewards[selectedRow][selectedColumn].equals("") && detailRewardFlag == 2) {
                  UiLayout.moveButton(receiveButtonName, uis[1], TipPanel.frameX + TipPanel.frameWidth - buttonWidth - 5 - scrollBarWidth / 2, detailTopY + 4 * lineHeight + titleHeight + 7 + (lineHeight - buttonHeight) / 2 - scrollOffset);
               }
            }

            // The receive group's indices depend on which buttons showDetail placed. With both a
            // title name and a reward, index 0 opens the title list and index 1 claims the reward.
            // With only a reward, index 0 claims it; with only a title name, index 0 opens the
            // title list. A claim shows a waiting message and goes through AchievePanel in mode 2.
            // Focus on the bottom group leaves the panel.
            if(actionType == 2) {
               if(detailMode == 1 || detailMode == 0) {
                  if(!levelTitleNames[selectedRow][selectedColumn].equals("") && !levelRewards[selectedRow][selectedColumn].equals("")) {
                     if(detailFocus == 1) {
                        if(UiLayout.getSelected(receiveButtonName) == 0) {
                           screenState = 0;
                           showMainList();
                        } else if(UiLayout.getSelected(receiveButtonName) == 1) {
                           TipPanel.showWaiting("领取成就奖励中，请稍候！！");
                           AchievePanel.request(achieveLevels[selectedRow][selectedColumn], null);
                           AchievePanel.setMode(2);
                        }
                     } else if(detailFocus == 2) {
                        extra = 0;
                        break detail;
                     }
                  } else if(levelTitleNames[selectedRow][selectedColumn].equals("") && !levelRewards[selectedRow][selectedColumn].equals("")) {
                     if(detailFocus == 1) {
                        if(UiLayout.getSelected(receiveButtonName) == 0) {
                           TipPanel.showWaiting("领取成就奖励中，请稍候！！");
                           AchievePanel.request(achieveLevels[selectedRow][selectedColumn], null);
                           AchievePanel.setMode(2);
                        }
                     } else if(detailFocus == 2) {
                        extra = 0;
                        break detail;
                     }
                  } else if(!levelTitleNames[selectedRow][selectedColumn].equals("") && levelRewards[selectedRow][selectedColumn].equals("")) {
                     if(detailFocus == 1) {
                        if(UiLayout.getSelected(receiveButtonName) == 0) {
                           screenState = 0;
                           showMainList();
                        }
                     } else if(detailFocus == 2) {
                        extra = 0;
                        break detail;
                     }
                  }
               }

               // From the bottom group, an achievement detail leaves on either button; return at
               // index 0 in mode 1 also resets the clip. In the title detail, index 1 leaves, and
               // index 0 sends an activation for the shown title with activateResult 0, keeping
               // the panel open until parseCallCool answers.
               if(detailFocus == 2) {
                  if(detailMode != 2) {
                     if(UiLayout.getSelected(returnButtonName) == 0 && detailMode == 1) {
                        Canvas2.setClip(0, 0, screenWidth, screenHeight);
                     }
                     extra = 0;
                  } else if(UiLayout.getSelected(returnButtonName) == 1) {
                     extra = 0;
                  } else {
                     if(UiLayout.getSelected(returnButtonName) == 0) {
                        TipPanel.showWaiting("激活称号中，请稍候。。");
                        activateResult = 0;
                        sendActivate(nicknameIds[titleIndex]);
                     }
                     extra = -1;
                  }
               } else {
                  extra = -1;
               }
            } else {
               extra = -1;
            }
         }

         // Leaving the detail returns to the tab list for achievement details and to the title
         // list for title details.
         if(extra == 0) {
            if(detailMode != 2) {
               screenState = 1;
            } else {
               screenState = 0;
            }
         }
      } else if(screenState == 3) {
         // When the cooldown view returns 0, it has been closed, and the detail state 2 comes
         // back.
         if(updateCallCool() == 0) {
            screenState = 2;
         }
      } else if(screenState == 4) {
         // Gold confirm dialog. A result of 0 sends the request, either for all cooling titles or
         // for the one whose row button is selected, and waits in this state for
         // parseActivateResult. A result of 1 goes back to the cooldown list.
         int result;
         if((result = TipPanel.getDialogResult()) == 0) {
            if(callCoolAction == 1) {
               TipPanel.showWaiting("冷却称号全部激活中，请稍候。。。");
               sendActivateGold(callCoolEnds);
            } else if(callCoolAction == 0) {
               TipPanel.showWaiting(new StringBuffer().append("称号").append(callCoolNames[UiLayout.getSelected(callCoolButtonName)]).append("冷却中，请稍候。。。").toString());
               sendActivateGold(new long[]{callCoolEnds[UiLayout.getSelected(callCoolButtonName)]});
            }
         } else if(result == 1) {
            screenState = 3;
         }
      } else if(screenState == 6) {
         // A dialog result of 0 returns to the detail. A result of 1 repeats the activation of the
         // shown title with activateResult 2.
         int result;
         if((result = TipPanel.getDialogResult()) == 0) {
            screenState = 2;
         } else if(result == 1) {
            TipPanel.showWaiting("激活称号中，请稍候。。");
            activateResult = 2;
            sendActivate(nicknameIds[titleIndex]);
         }
      } else if(screenState == 7) {
         // The countdown box stays, with -1 returned, until its dialog reports 0; then the detail
         // panel comes back.
         int result = TipPanel.getDialogResult() == 0 ? 0 : -1;
         if(result != 0) {
            return result;
         }
         screenState = 2;
      } else if(screenState == 8) {
         // The rules text keeps control while UiLayout.update returns a nonzero value, which is
         // passed to the caller. A result of 0 returns to the title list.
         int result = UiLayout.update();
         if(result != 0) {
            return result;
         }
         screenState = 0;
      } else if(screenState == 10) {
         // When the popup returns 0 (its return button), the game goes back to the state that was
         // active before the popup. The value given to setSelectedRow is then recorded as the new
         // previous state.
         int result = updatePopup();
         if(result != 0) {
            return result;
         }

         GameState.setState(GameState.getPreviousState());
         GameState.setPreviousState(pendingIndex);
      }

      return -1;
   }

   /**
    * Paints the frame for screenState, after the tip animation if one is running. A TipPanel
    * dialog replaces the state's view entirely. The dim overlay requested by showMainList is
    * painted last and cleared, so it appears on one frame.
    */
   public static void draw() {
      if(tipShown) {
         Background.drawImage(achieveSpriteImage, 0, 0, 0, 0);
         updateTip();
      }

      if(TipPanel.active) {
         TipPanel.drawDialog();
      } else if(screenState == 1) {
         // rowLoaded is recomputed every frame from the cache. It is cleared once the tab's names
         // exist, which ends the loading indicator in update and switches the text shown for an
         // empty list.
         if(selectedRow >= 0) {
            if(listMode == 1) {
               if(levelNames2 != null && levelNames2[selectedRow] != null) {
                  rowLoaded[selectedRow] = false;
               } else {
                  rowLoaded[selectedRow] = true;
               }
            } else if(levelNames != null && levelNames[selectedRow] != null) {
               rowLoaded[selectedRow] = false;
            } else {
               rowLoaded[selectedRow] = true;
            }
         }
         // The height of image 1876 sets how far the header box reaches below the tab strip top
         // and how much space is kept clear at the list bottom.
         int returnHeight = Background.getHeight(1876, 0);
         Background.draw(1622, (screenWidth - Background.getWidth(1622, 0)) / 2, (screenHeight - Background.getHeight(1622, 0)) / 2, 0);
         
         TipPanel.drawBox(1, 0, 0, screenWidth, screenHeight);
         TipPanel.drawBox(6, listRect[0], panelRect[1] + 6, listRect[2], listRect[1] - panelRect[1] + returnHeight);
         TabStrip.draw(labelListName);
         // The header count comes from the source in use, and a total of 0 is read as no reply
         // yet.
         if(selectedRow >= 0) {
            if(listMode == 1) {
               if(unlockedTotal == 0) {
                  TipPanel.drawText("成就一览：数据请求中", panelRect[1] + 6 + (listRect[1] - panelRect[1] + returnHeight - lineHeight) / 2, listRect[1] - 3 * lineHeight - 5 - 2 + buttonHeight + 2 + (2 * lineHeight + 5 - 2 * lineHeight) / 2 + lineHeight, 0, 16777215);
               } else {
                  TipPanel.drawText(new StringBuffer().append("成就一览：").append(unlockedDone).append("/").append(unlockedTotal).toString(), panelRect[1] + 6 + (listRect[1] - panelRect[1] + returnHeight - lineHeight) / 2, listRect[1] - 3 * lineHeight - 5 - 2 + buttonHeight + 2 + (2 * lineHeight + 5 - 2 * lineHeight) / 2 + lineHeight, 0, 16777215);
               }
            } else if(totalCount == 0) {
               TipPanel.drawText("成就一览：数据请求中", panelRect[1] + 6 + (listRect[1] - panelRect[1] + returnHeight - lineHeight) / 2, listRect[1] - 3 * lineHeight - 5 - 2 + buttonHeight + 2 + (2 * lineHeight + 5 - 2 * lineHeight) / 2 + lineHeight, 0, 16777215);
            } else {
               TipPanel.drawText(new StringBuffer().append("成就一览：").append(unlockedCount).append("/").append(totalCount).toString(), panelRect[1] + 6 + (listRect[1] - panelRect[1] + returnHeight - lineHeight) / 2, listRect[1] - 3 * lineHeight - 5 - 2 + buttonHeight + 2 + (2 * lineHeight + 5 - 2 * lineHeight) / 2 + lineHeight, 0, 16777215);
            }
         }
         int achievelistTopY = listRect[1] - lineHeight + 2 * lineHeight + 5;
         int listThemeWidth = listRect[2] - 10;
         int itemX = listRect[0] + 5;
         if(selectedRow != -1) {
            // With no rows, a single box shows the requesting text while the tab's flag is set, or
            // the no-achievements text otherwise.
            if(SelectList.size(achieveListName) <= 0) {
               TipPanel.drawBox(5, listRect[0] + 5, listRect[1] - Canvas2.getFontHeight() + 2 * Canvas2.getFontHeight() + 5, listRect[2] - 10, listRect[3] - returnHeight - 10);
               if(selectedRow >= 0) {
                  TipPanel.drawColoredText(rowLoaded[selectedRow] ? "成就列表请求中......" : "暂无成就信息", listRect[0] + 5, listRect[1] - Canvas2.getFontHeight() + 2 * Canvas2.getFontHeight() + 5 + 5, 16777215, 0, 0);
               } else {
                  TipPanel.drawColoredText("暂无成就信息", listRect[0] + 5, listRect[1] - Canvas2.getFontHeight() + 2 * Canvas2.getFontHeight() + 5 + 5, 16777215, 0, 0);
               }
            } else {
               SelectList.drawScrollBar(achieveListName, listRect[0] + listThemeWidth, achievelistTopY, listRect[3] - returnHeight - 10);
               int[] cliparray = Canvas2.getClip();
               // Clips to the list area so partly scrolled rows are cut at its edges; the previous
               // clip is restored after the loop.
               Canvas2.setClip(listRect[0] + 5, achievelistTopY, listThemeWidth, listRect[1] + listRect[3] - achievelistTopY - 8);
               // State entry 4 is subtracted from each row's y, so the rows move with the list's
               // scroll.
               short scrollTop = SelectList.getState(achieveListName)[4];

               for(int i = 0; i < SelectList.size(achieveListName); ++i) {
                  if(selectedRow == -1) {
                     selectedRow = 0;
                  }

                  int itemY;
                  // A row is drawn only if part of it lies in the visible range: its bottom must
                  // be below the view top, and its top no lower than the view height. With
                  // itemHeight 40 and offset 100, a row at y 80 shows (80 + 40 - 100 = 20 > 0),
                  // while a row at y 50 is skipped.
                  if((itemY = SelectList.getItemY(achieveListName, i)) + itemHeight - scrollTop > 0 && itemY - scrollTop <= listRect[1] + listRect[3] - achievelistTopY - 10) {
                     TipPanel.drawBox(5, itemX, achievelistTopY + itemY - scrollTop, listThemeWidth - 10, itemHeight);
                     int rowHeight = itemHeight;
                     int rowY = achievelistTopY + itemY - scrollTop;
                     int rowX = itemX;
                     int index = i;
                     int rowWidth = listRect[2] - 10;
                     // The first four colors equal itemColors and are chosen by tab; index 4
                     // colors unfinished rows. A row counts as done once its progress has reached
                     // its target.
                     int[] colors = new int[]{28864, 45136, 16760832, 10486015, 6579300};
                     String progressText;
                     int done;
                     if(listMode == 1) {
                        if(levelProgress2[selectedRow][index] >= levelTargets2[selectedRow][index]) {
                           done = 1;
                        } else {
                           done = 0;
                        }

                        TipPanel.drawText(levelNames2[selectedRow][index], rowX + 5, rowY + (rowHeight - Canvas2.getFontHeight()) / 2, 0, done != 0 ? colors[selectedRow] : colors[4]);
                        // Progress is clamped to the target, so 12 of 10 reads "10/10". The text
                        // is right-aligned 15 px inside the row width.
                        progressText = new StringBuffer().append(levelProgress2[selectedRow][index] > levelTargets2[selectedRow][index] ? levelTargets2[selectedRow][index] : levelProgress2[selectedRow][index]).append("/").append(levelTargets2[selectedRow][index]).toString();
                        TipPanel.drawText(progressText, rowX + rowWidth - 10 - 5 - Canvas2.stringWidth(new StringBuffer().append(levelProgress2[selectedRow][index] > levelTargets2[selectedRow][index] ? levelTargets2[selectedRow][index] : levelProgress2[selectedRow][index]).append("/").append(levelTargets2[selectedRow][index]).toString()), rowY + (rowHeight - Canvas2.getFontHeight()) / 2, 0, done != 0 ? colors[selectedRow] : colors[4]);
                     } else {
                        if(levelProgress[selectedRow][index] >= levelTargets[selectedRow][index]) {
                           done = 1;
                        } else {
                           done = 0;
                        }

                        TipPanel.drawText(levelNames[selectedRow][index], rowX + 5, rowY + (rowHeight - Canvas2.getFontHeight()) / 2, 0, done != 0 ? colors[selectedRow] : colors[4]);
                        progressText = new StringBuffer().append(levelProgress[selectedRow][index] > levelTargets[selectedRow][index] ? levelTargets[selectedRow][index] : levelProgress[selectedRow][index]).append("/").append(levelTargets[selectedRow][index]).toString();
                        TipPanel.drawText(progressText, rowX + rowWidth - 10 - 5 - Canvas2.stringWidth(new StringBuffer().append(levelProgress[selectedRow][index] > levelTargets[selectedRow][index] ? levelTargets[selectedRow][index] : levelProgress[selectedRow][index]).append("/").append(levelTargets[selectedRow][index]).toString()), rowY + (rowHeight - Canvas2.getFontHeight()) / 2, 0, done != 0 ? colors[selectedRow] : colors[4]);
                     }

                     // 选中框
                     if(selectedItem == i && selectedAction == 0) {
                         // The selection frame shows only while the list holds focus, not while
                         // the return bar does.
                         TipPanel.drawBox(3, itemX - 2, achievelistTopY + itemY - 3 - scrollTop, listThemeWidth - 6, itemHeight + 6);
                     }
                  }
               }

               Canvas2.setClip(cliparray[0], cliparray[1], cliparray[2], cliparray[3]);
            }

            // 返回按钮
            TipPanel.drawBar(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2547, selectedAction == 4);
         }
      } else if(screenState == 0) {
         drawTitleList();
      } else if(screenState == 2) {
         // Detail panel: the frame, a header box with the name, then the scrolling body clipped to
         // its box. The receive buttons are drawn inside that clip and the bottom buttons outside
         // it.
         drawFrame((short)2545);
         int borderOffset = TipPanel.frameX + 5;
         int detailTopY = TipPanel.frameY + 10 + Background.getHeight(2933, 0) + detailTop + 10;
         int detailWidth = DeviceInfo.getWidth() - 10 - 2 * TipPanel.frameX;
         int detailBottom = TipPanel.frameY + TipPanel.frameHeight - 4 - buttonHeight - 5 - detailTopY;
         // 标题框
         TipPanel.drawBox(5, borderOffset, detailTopY - detailTop - 6, detailWidth, detailTop);
         TipPanel.drawLabelBar(borderOffset + 5, detailTopY - 3, 10, detailWidth - 10, "", false);
         // Title details color the name by the title's grade, so grade 2 uses itemColors[1];
         // achievement details color it by tab.
         if(detailMode != 1 && detailMode != 0) {
            if(detailMode == 2) {
               TipPanel.drawText(nicknames[titleIndex], borderOffset + (detailWidth - Canvas2.stringWidth(nicknames[titleIndex])) / 2, detailTopY - detailTop - 6 + (detailTop - lineHeight) / 2, 0, itemColors[nicknameStates[titleIndex] - 1]);
            }
         } else {
            TipPanel.drawText(levelNames[selectedRow][selectedColumn], borderOffset + 5, detailTopY - detailTop - 6 + (detailTop - lineHeight) / 2, 0, itemColors[selectedRow]);
         }
         // The panel's state entry 5 is subtracted from the y of each body line to scroll the
         // text. update moves the receive buttons by the same amount.
         int detailPanelArrowStatus = ScrollBar.getState(detailPanelName)[5];
         TipPanel.drawBox(5, borderOffset, detailTopY, DeviceInfo.getWidth() - 20 - 2 * TipPanel.frameX, detailBottom);
         int bubbleHeight = Background.getHeight(3551, 0);
         int bubbleWidth = Background.getWidth(3551, 0);
         int[] cliparray = Canvas2.getClip();
         Canvas2.setClip(borderOffset, detailTopY, DeviceInfo.getWidth() - 20 - 2 * TipPanel.frameX, detailBottom);
         int titlePixelHeight;
         // Mode 0 body: the title and the subtitle in parentheses are centered when each fits on
         // one line and wrapped from the left edge otherwise. The progress in parentheses is
         // centered below them.
         if(detailMode == 0) {
            titlePixelHeight = TipPanel.textHeight(levelTitles[selectedRow][selectedColumn], detailWidth - 15);
            int descPixelHeight = TipPanel.textHeight(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), detailWidth - 15);
            if(detailWidth - Canvas2.stringWidth(levelTitles[selectedRow][selectedColumn]) > 0) {
               TipPanel.drawText(levelTitles[selectedRow][selectedColumn], borderOffset + detailWidth / 2 - Canvas2.stringWidth(levelTitles[selectedRow][selectedColumn]) / 2, detailTopY + 5 - detailPanelArrowStatus, 0, 16777215);
            } else {
               TipPanel.drawTextBlock(levelTitles[selectedRow][selectedColumn], borderOffset + 5, detailTopY + 5 - detailPanelArrowStatus, borderOffset + 5, detailTopY + 5, detailWidth - 15, detailBottom - 15, 16777215, 0);
            }

            if(detailWidth - Canvas2.stringWidth(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString()) > 0) {
               TipPanel.drawText(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), borderOffset + (detailWidth - Canvas2.stringWidth(new StringBuffer().append("\n(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString())) / 2, detailTopY + 5 - detailPanelArrowStatus + titlePixelHeight, 0, 16777215);
            } else {
               TipPanel.drawTextBlock(levelSubtitles[selectedRow][selectedColumn], borderOffset + 5, detailTopY + 5 - detailPanelArrowStatus + titlePixelHeight, borderOffset + 5, detailTopY + 5 + titlePixelHeight, detailWidth - 15, detailBottom - 15, 16777215, 0);
            }

            TipPanel.drawText(new StringBuffer().append("(").append(levelProgress[selectedRow][selectedColumn]).append("/").append(levelTargets[selectedRow][selectedColumn]).append(")").toString(), borderOffset + (detailWidth - Canvas2.stringWidth(new StringBuffer().append("\n(").append(levelProgress[selectedRow][selectedColumn]).append("/").append(levelTargets[selectedRow][selectedColumn]).append(")").toString())) / 2, detailTopY + 5 - detailPanelArrowStatus + lineHeight + descPixelHeight + titlePixelHeight, 0, 16777215);
            Background.draw(3551, borderOffset + (detailWidth - bubbleWidth) / 2, detailTopY + descPixelHeight + titlePixelHeight + 5 - detailPanelArrowStatus + (lineHeight - bubbleHeight) / 2, 0);
         } else if(detailMode == 1) {
            titlePixelHeight = TipPanel.textHeight(levelTitles[selectedRow][selectedColumn], detailWidth - 15);
            if(detailWidth - Canvas2.stringWidth(levelTitles[selectedRow][selectedColumn]) > 0) {
               TipPanel.drawText(levelTitles[selectedRow][selectedColumn], borderOffset + detailWidth / 2 - Canvas2.stringWidth(levelTitles[selectedRow][selectedColumn]) / 2, detailTopY + 5 - detailPanelArrowStatus, 0, 16777215);
            } else {
               TipPanel.drawTextBlock(levelTitles[selectedRow][selectedColumn], borderOffset + 5, detailTopY + 5 - detailPanelArrowStatus, borderOffset + 5, detailTopY + 5, detailWidth - 15, detailBottom - 15, 16777215, 0);
            }

            if(detailWidth - Canvas2.stringWidth(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString()) > 0) {
               TipPanel.drawText(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), borderOffset + (detailWidth - Canvas2.stringWidth(new StringBuffer().append("\n(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString())) / 2, detailTopY + 5 - detailPanelArrowStatus + titlePixelHeight, 0, 16777215);
            } else {
               TipPanel.drawTextBlock(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), borderOffset + 5, detailTopY + 5 - detailPanelArrowStatus + titlePixelHeight, borderOffset + 5, detailTopY + 5, detailWidth - 15, detailBottom - 15, 16777215, 0);
               // A subtitle wider than one line adds its extra lines to titlePixelHeight so the
               // rows below move down. For example, a three-line subtitle at lineHeight 16 adds 48
               // - 16 = 32 px.
               titlePixelHeight = titlePixelHeight + TipPanel.textHeight(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), detailWidth - 15) - lineHeight;
            }

            String titleText;
            // An empty title name reads "无" in itemColors[0]. A real name is shown in angle
            // brackets in the tab's color.
            if(levelTitleNames[selectedRow][selectedColumn].equals("")) {
               titleText = "无";
            } else {
               titleText = levelTitleNames[selectedRow][selectedColumn];
            }

            TipPanel.drawText("获得称号:", borderOffset + (detailWidth - buttonWidth - Canvas2.stringWidth(new StringBuffer().append("获得称号: ").append(levelTitleNames[selectedRow][selectedColumn]).toString())) / 2, detailTopY + 5 - detailPanelArrowStatus + 2 * lineHeight + titlePixelHeight, 0, 16777215);

            String rewardText = titleText.equals("无") ? titleText : new StringBuffer().append("<").append(titleText).append(">").toString();
            TipPanel.drawText(rewardText, borderOffset + (detailWidth - buttonWidth - Canvas2.stringWidth(new StringBuffer().append("获得称号: ").append(levelTitleNames[selectedRow][selectedColumn]).toString())) / 2 + Canvas2.stringWidth("获得称号: "), detailTopY + 5 - detailPanelArrowStatus + 2 * lineHeight + titlePixelHeight, 0, itemColors[titleText.equals("无") ? 0 : selectedRow]);
            String itemText;
            if(levelRewards[selectedRow][selectedColumn].equals("")) {
               itemText = "无";
            } else {
               itemText = levelRewards[selectedRow][selectedColumn];
            }

            Canvas2.setColor(16777215);
            // The reward line appears only with reward flag 2, the same condition under which
            // showDetail places the claim button.
            if(!levelRewards[selectedRow][selectedColumn].equals("") && detailRewardFlag == 2) {
               TipPanel.drawWrappedText(new StringBuffer().append("奖励:").append(itemText).toString(), borderOffset + 5, detailTopY + 5 - detailPanelArrowStatus + 4 * lineHeight + titlePixelHeight, borderOffset + 5, detailTopY + 5, detailWidth - scrollBarWidth - 5, detailBottom - 10);
            }

            Background.draw(3552, borderOffset + (detailWidth - bubbleWidth) / 2, detailTopY + lineHeight + titlePixelHeight + 5 - detailPanelArrowStatus + (lineHeight - bubbleHeight) / 2, 0);
         } else if(detailMode == 2) {
            titlePixelHeight = TipPanel.textHeight(nicknameDescs[titleIndex], detailWidth - 15);
            if(detailWidth - Canvas2.stringWidth(nicknameDescs[titleIndex]) > 0) {
               TipPanel.drawText(nicknameDescs[titleIndex], borderOffset + detailWidth / 2 - Canvas2.stringWidth(nicknameDescs[titleIndex]) / 2, detailTopY + 5 - detailPanelArrowStatus, 0, 16777215);
            } else {
               TipPanel.drawTextBlock(nicknameDescs[titleIndex], borderOffset + 5, detailTopY + 5 - detailPanelArrowStatus, borderOffset + 5, detailTopY + 5, detailWidth - 15, detailBottom - 15, 16777215, 0);
            }

            TipPanel.drawText("称号奖励", borderOffset + (detailWidth - Canvas2.stringWidth("称号奖励")) / 2, detailTopY + 5 - detailPanelArrowStatus + titlePixelHeight + lineHeight, 0, 16777215);
            if(detailWidth - Canvas2.stringWidth(nicknameRewards[titleIndex]) > 0) {
               TipPanel.drawText(nicknameRewards[titleIndex], borderOffset + (detailWidth - Canvas2.stringWidth(nicknameRewards[titleIndex])) / 2, detailTopY + 5 - detailPanelArrowStatus + 2 * lineHeight + titlePixelHeight, 0, 16777215);
            } else {
               TipPanel.drawTextBlock(nicknameRewards[titleIndex], borderOffset + 5, detailTopY + 5 - detailPanelArrowStatus + 2 * lineHeight + titlePixelHeight, borderOffset + 5, detailTopY + 5 + 2 * lineHeight + titlePixelHeight, detailWidth - 15, detailBottom - 15, 16777215, 0);
            }
         }

         ScrollBar.draw(detailPanelName, borderOffset + DeviceInfo.getWidth() - 10 - 2 * TipPanel.frameX - 8, detailTopY + 2, detailBottom - 4);
         // The receive buttons are drawn before the clip is restored, so they are cut off with the
         // text when scrolled out. The return group is drawn afterwards.
         UiLayout.draw(receiveButtonName, detailFocus == 1, false);
         Canvas2.setClip(cliparray[0], cliparray[1], cliparray[2], cliparray[3]);
         // 返回按钮
         UiLayout.draw(returnButtonName, detailFocus == 2, false);
      } else if(screenState == 3) {
         drawCallCool();
      } else if(screenState == 4) {
         TipPanel.drawDialog();
      } else if(screenState == 6) {
         TipPanel.drawDialog();
      } else if(screenState == 7) {
         // Countdown box: the dim overlay is painted on its first frame only. Then comes a framed
         // box whose text is TipPanel.title followed by the time left on the first cooling title.
         // extraY leaves room for the command buttons when a command list is set.
         if(tipVisible) {
            tipVisible = false;
            Canvas2.fillAlpha(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
         }
         TipPanel.drawBox(4, TipPanel.tipX, TipPanel.tipY - 10, TipPanel.tipWidth, TipPanel.tipHeight + 20);
         int extraY = 0;
         if(TipPanel.cmdListKey != null) {
            extraY = TipPanel.cmdHeight;
         }

         TipPanel.drawBox(5, TipPanel.tipX + 5, TipPanel.tipY - 10 + 5, TipPanel.tipWidth - 10, TipPanel.tipHeight - 10 - extraY + 20);
         Canvas2.setColor(16777215);
         // The text is centered when the title fits on one line, and wrapped from the left edge
         // otherwise.
         if(Canvas2.stringWidth(TipPanel.title) < TipPanel.tipWidth - 14 && TipPanel.textHeight(TipPanel.title, TipPanel.tipWidth - 14) <= Canvas2.getFontHeight()) {
            TipPanel.drawWrappedText(new StringBuffer().append(TipPanel.title).append(TipPanel.formatTime(getRemainSeconds(0))).toString(), TipPanel.tipX + 10 + (TipPanel.tipWidth - 14 - Canvas2.stringWidth(TipPanel.title)) / 2, TipPanel.tipY + 7, TipPanel.tipX + 10, TipPanel.tipY + 7, TipPanel.tipWidth - 20, TipPanel.tipHeight - 10 - extraY);
         } else {
            TipPanel.drawWrappedText(new StringBuffer().append(TipPanel.title).append(TipPanel.formatTime(getRemainSeconds(0))).toString(), TipPanel.tipX + 10, TipPanel.tipY + 7, TipPanel.tipX + 10, TipPanel.tipY + 7, TipPanel.tipWidth - 20, TipPanel.tipHeight - 10 - extraY);
         }

         UiLayout.drawGroup(TipPanel.cmdListKey, true);
      } else if(screenState == 8) {
         UiLayout.draw((short)3671, null);
      } else if(screenState == 10) { // 成就提示框
         // The popup dims the screen behind it once, on its first frame, and then paints over
         // that.
         if(popupPending) {
            popupPending = false;
            Canvas2.fillAlpha(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
         }

         drawPopup();
      }

      // showMainList sets tipVisible so the title list's first frame is dimmed. The overlay is
      // painted after the state's view and cleared, so it runs once.
      if(tipVisible) {
         tipVisible = false;
         Canvas2.fillAlpha(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
      }
   }

   /**
    * Rebuilds the achievement rows for selectedRow, which is not necessarily the tab a reply was
    * for. It adds one 40 px item per id in that tab's cache, or none when nothing is cached, and
    * selects the first item. Row content is read from the same index of the parallel tables at
    * draw time.
    */
   private static void initList() {
      itemHeight = 40;
      SelectList.clear(achieveListName);
      // clear drops the list itself; it is laid out again in its place for the new rows
      SelectList.init(achieveListName, achieveBounds);
      int count;
      if(listMode == 1) {
         if(levelIds2 != null && levelIds2[selectedRow] != null) {
            count = levelIds2[selectedRow].length;
         } else {
            count = 0;
         }
      } else if(achieveLevels != null && achieveLevels[selectedRow] != null) {
         count = achieveLevels[selectedRow].length;
      } else {
         count = 0;
      }

      for(int i = 0; i < count; ++i) {
         SelectList.addItem(achieveListName, itemHeight);
      }

      SelectList.setSelected(achieveListName, 0);
   }

   /**
    * Sets up the detail panel: the button groups for detailMode, plus the scroll area and its
    * content height measured from str. mode becomes detailRewardFlag, and only flag 2 adds the
    * claim button and the reward line. In mode 1 it reads the item at selectedRow and
    * selectedColumn. detailMode must be set before the call, since it chooses the buttons and the
    * focus.
    */
   private static void showDetail(String str, int mode) {
      detailRewardFlag = mode;
      detailTop = lineHeight + 5;
      String[] uis = {"RecieveName", "MineCall", "RescieveReturn", "relive"};
      String[] uin = {"领取奖励", "称号", "返回", "激活"};
      short[] uib = {2545, 2639, 2547, 3553};
      // Both groups are emptied first, so the count checks below place a fresh set of buttons for
      // this detail.
      UiLayout.reset(returnButtonName, true);
      UiLayout.reset(receiveButtonName, true);
      ScrollBar.create(detailPanelName);
      // Mode 1 creates "RecieveName" and "MineCall", mode 2 creates "relive" and mode 3 creates
      // only "RecieveName". The return button is created after this in every mode.
      if(detailMode == 1) {
         UiLayout.create(uis[0], 8, uib[0], uib[0], uin[0], buttonWidth);
         UiLayout.create(uis[1], 8, uib[1], uib[1], uin[1], scrollBarWidth);
      } else if(detailMode == 2) {
         UiLayout.create(uis[3], 8, uib[3], uib[3], uin[3], scrollBarWidth);
      } else if(detailMode == 3) {
         UiLayout.create(uis[0], 8, uib[0], uib[0], uin[0], buttonWidth);
      }

      UiLayout.create(uis[2], 8, uib[2], uib[2], uin[2], buttonWidth);
      if(UiLayout.count(receiveButtonName) == 0) {
         int panelTop = TipPanel.frameY + 10 + Background.getHeight(2933, 0) + detailTop + 10;
         int detailWidth = screenWidth - 10 - 2 * TipPanel.frameX;
         if(detailMode == 1) {
            int titleHeight = TipPanel.textHeight(levelTitles[selectedRow][selectedColumn], detailWidth - 15);
            if(detailWidth - Canvas2.stringWidth(new StringBuffer().append("\n(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString()) <= 0) {
               titleHeight = titleHeight + TipPanel.textHeight(new StringBuffer().append("(").append(levelSubtitles[selectedRow][selectedColumn]).append(")").toString(), detailWidth - 15) - lineHeight;
            }

            // A reward of "<br/>" is written back as empty, so the button checks here, update and
            // draw all treat it as no reward.
            if(levelRewards[selectedRow][selectedColumn].equals("<br/>")) {
               levelRewards[selectedRow][selectedColumn] = "";
            }
            if(!levelTitleNames[selectedRow][selectedColumn].equals("")) {
               // Buttons are placed at the right edge, on the row of the title name (two lines
               // below the title block) and on the row of the reward (four lines below). update
               // moves them again by the scroll offset every frame.
               UiLayout.addButton(receiveButtonName, uis[0], (short)(TipPanel.frameX + TipPanel.frameWidth - buttonWidth - 5 - 12), (short)(panelTop + 5 + 2 * lineHeight + titleHeight + (lineHeight - buttonHeight) / 2));
            }

            if(!levelRewards[selectedRow][selectedColumn].equals("") && mode == 2) {
               UiLayout.addButton(receiveButtonName, uis[1], (short)(TipPanel.frameX + TipPanel.frameWidth - scrollBarWidth - 5 - scrollBarWidth / 2), (short)(panelTop + 5 + 4 * lineHeight + titleHeight + (lineHeight - buttonHeight) / 2));
            }
         }
      }

      // In mode 2 the activate button is added first, at the left, so it is index 0 and return is
      // index 1. That is the order update checks.
      if(UiLayout.count(returnButtonName) == 0) {
         if(detailMode == 2) {
            UiLayout.addButton(returnButtonName, uis[3], (short)(TipPanel.frameX + 5), (short)(TipPanel.frameY + TipPanel.frameHeight - 4 - buttonHeight));
         }
         UiLayout.addButton(returnButtonName, uis[2], (short)(TipPanel.frameX + TipPanel.frameWidth - buttonWidth - 5), (short)(TipPanel.frameY + TipPanel.frameHeight - 4 - buttonHeight));
      }
      // The scroll area starts 5 px below the header and leaves 20 px plus a button height above
      // the frame bottom. Its content height is str's wrapped height at the area width minus 10.
      int detailTopY = TipPanel.frameY + 10 + Background.getHeight(2933, 0) + detailTop;
      int len = TipPanel.frameY + TipPanel.frameHeight - 2 - buttonHeight - 20 - detailTopY;
      detailTitle = str;
      short[] panelArea = new short[]{
         (short)(TipPanel.frameX + 5), 
         (short)(detailTopY + 5),
         (short)(DeviceInfo.getWidth() - 10 - 2 * TipPanel.frameX),
         (short)len
      };
      ScrollBar.setRect(detailPanelName, panelArea);
      int strWidth = TipPanel.textHeight(str, panelArea[2] - 10);
      ScrollBar.setContentSize(detailPanelName, panelArea[2], strWidth);
      // Initial focus: mode 1 focuses the last receive button, unless there is neither a title
      // name nor a claimable reward, in which case the bottom group gets focus. Mode 2 focuses the
      // activate button, and other modes focus the last bottom button.
      if(detailMode == 1) {
         detailFocus = 1;
         if(levelTitleNames[selectedRow][selectedColumn].equals("") && (levelRewards[selectedRow][selectedColumn].equals("") || detailRewardFlag != 2)) {
            detailFocus = 2;
            return;
         }
         UiLayout.setSelected(receiveButtonName, UiLayout.size(receiveButtonName) - 1);
         return;
      }
      if(detailMode == 2) {
         UiLayout.setSelected(returnButtonName, 0);
         detailFocus = 2;
         return;
      }
      UiLayout.setSelected(returnButtonName, UiLayout.size(returnButtonName) - 1);
      detailFocus = 2;
   }

   /**
    * 0 is the own list, 1 the viewed player (SaveRecord.viewedId/viewedName and the arrays ending
    * in 2), and 2 the list opened from the popup.
    */
   public static void setListMode(int row) {
      listMode = row;
   }

   /**
    * Rebuilds the title list from the source listMode selects and clears titleLoading once that
    * source has data. It is called from parseNicknames right after a reply, and from update while
    * loading.
    */
   private static void initTitleList() {
      SelectList.release(titleListName);
      int itemHeight;
      // Rows are two text lines high but at least 40 px. For example, lineHeight 16 gives 32,
      // which is raised to 40, while lineHeight 24 gives 48.
      if((itemHeight = 2 * lineHeight) < 40) {
         itemHeight = 40;
      }

      int count = 0;
      if(listMode == 1) {
         if(nicknames2 != null) {
            titleLoading = false;
            count = nicknames2.length;
         }
      } else if(nicknames != null) {
         titleLoading = false;
         UiLayout.reset(reliveButtonName, true);
         // A current title id other than -1 adds the cancel button. This must run before the next
         // drawTitleList, which rewrites -1 as 0; parseNicknames calls it directly after storing
         // the id.
         if(nicknameId != -1L) {
            reliveEnabled = true;
            UiLayout.create("cancle_relive", 8, 3558, 3558, "取消激活", scrollBarWidth);
            if(UiLayout.count(reliveButtonName) == 0) {
               UiLayout.placeButton(reliveButtonName, "cancle_relive", TipPanel.frameX + TipPanel.frameWidth - 5 - scrollBarWidth - 5, TipPanel.contentY + 2 * lineHeight + 8 + 5 + 5 - 5 - 2 - buttonHeight);
            }
         }

         count = nicknames.length;
      }

      // The list starts below the two-line header box and takes the rest of the height set by
      // showMainList.
      short[] titleListRect = new short[]{(short)(TipPanel.frameX + 5), (short)(TipPanel.contentY + 2 * lineHeight + 8 + 5 + 5), (short)listWidth, (short)(listHeight - 5 - 5 - 2 * lineHeight - 8)};
      // Items are added only when SelectList.init returns 0. The selection and list focus are
      // reset either way.
      if(SelectList.init(titleListName, titleListRect) == 0) {
         for(int i = 0; i < count; ++i) {
            SelectList.addItem(titleListName, itemHeight);
         }
      }

      titleFocus = 0;
      SelectList.setSelected(titleListName, 0);
   }

   /**
    * Opens the title list: it lays out the bottom buttons, clears the cached names of the active
    * source and requests them again. Drawing shows placeholders while titleLoading is set, and the
    * list is built when the reply arrives.
    */
   private static void showMainList() {
      // reliveEnabled is cleared first, so the branch below does not run. initTitleList creates
      // the cancel button once a reply shows a current title.
      reliveEnabled = false;
      String[] uis = new String[]{"mainlist_return", "cancle_relive", "CallDrenation"};
      listWidth = TipPanel.frameWidth - 15;
      listHeight = TipPanel.contentHeight - 15 - buttonHeight;
      UiLayout.reset(titleListName, true);
      UiLayout.reset(reliveButtonName, true);
      if(reliveEnabled) {
         UiLayout.reset(reliveButtonName, true);
         UiLayout.create(uis[1], 8, 3558, 3558, "取消激活", scrollBarWidth);
      }

      // Rules is placed first (index 0, left) and return second (index 1, right), which are the
      // indices update checks.
      UiLayout.create(uis[2], 8, 3670, 3670, "称号规则", scrollBarWidth);
      UiLayout.create(uis[0], 8, 2547, 2547, "", buttonWidth);
      if(UiLayout.count(titleListName) == 0) {
         UiLayout.placeButton(titleListName, uis[2], TipPanel.frameX + 5, TipPanel.frameY + TipPanel.frameHeight - 5 - buttonHeight);
         UiLayout.placeButton(titleListName, uis[0], TipPanel.frameX + TipPanel.frameWidth - 5 - buttonWidth, TipPanel.frameY + TipPanel.frameHeight - 5 - buttonHeight);
      }

      if(UiLayout.count(reliveButtonName) == 0 && reliveEnabled) {
         UiLayout.placeButton(reliveButtonName, uis[1], TipPanel.frameX + TipPanel.frameWidth - 5 - scrollBarWidth - 5, TipPanel.contentY + 2 * lineHeight + 8 + 5 + 5 - 5 - 2 - buttonHeight);
      }

      if(listMode == 1) {
         nicknames2 = null;
         nicknameLabels2 = null;
         sendNicknames(SaveRecord.viewedId, SaveRecord.viewedName);
      } else {
         nicknames = null;
         nicknameLabels = null;
         sendNicknames(-100L, null);
         // Dims the screen on the next frame, for the own list only.
         tipVisible = true;
      }

      titleLoading = true;
   }

   // 绘制称号界面
   private static void drawTitleList() {
      // The viewed player's list gets a plain labelled bar, and the own list gets the frame with
      // image 3581.
      if(listMode == 1) {
         TipPanel.drawLabelBar(TipPanel.frameX, TipPanel.frameY, 9, TipPanel.frameWidth, "称号", false);
         TipPanel.drawBox(4, TipPanel.frameX, TipPanel.frameY + TipPanel.getBarHeight(9), TipPanel.frameWidth, TipPanel.frameHeight - TipPanel.getBarHeight(9));
      } else {
         drawFrame((short)3581);
      }

      UiLayout.draw(titleListName, titleFocus == 1, false);
      int titleRectX = TipPanel.frameX + 5;
      int titleRectY = TipPanel.contentY + 2 * lineHeight + 8 + 5 + 5;
      int titleRectWidth = listWidth;
      int titleRectHeight = listHeight - 5 - 5 - 2 * lineHeight - 8;
      TipPanel.drawBox(5, titleRectX, titleRectY - 2 * lineHeight - 8 - 5, titleRectWidth + 5, 2 * lineHeight + 8);
      int titleNoticeHeight = 2 * lineHeight + 8;
      // An id of -1 is shown as id 0, which findStateOf then looks up like any other id.
      if(nicknameId == -1L) {
         nicknameId = 0L;
      }

      if(nicknameId2 == -1L) {
         nicknameId2 = 0L;
      }

      // Once the data have loaded, an empty current title name is replaced by "无", so the header
      // reads "<无>" in the fixed color.
      if(!titleLoading && (listMode == 1 ? nicknameCurrent2.equals("") : nicknameCurrent.equals(""))) {
         if(listMode == 1) {
            nicknameCurrent2 = "无";
         } else {
            nicknameCurrent = "无";
         }
      }
      // The owned count is the number of ids in the reply, shown against the reply's total.
      TipPanel.drawText(titleLoading ? "拥有称号:请求中..." : new StringBuffer().append("拥有称号:").append(listMode == 1 ? nicknameIds2.length : nicknameIds.length).append("/").append(listMode == 1 ? (int)nicknameTotal2 : (int)nicknameTotal).toString(), titleRectX + 5, titleRectY - titleNoticeHeight - 5 + (titleNoticeHeight - 2 * lineHeight) / 2, 0, 16777215);
      TipPanel.drawText(titleLoading ? "当前称号:请求中..." : "当前称号:", titleRectX + 5, titleRectY - titleNoticeHeight - 5 + (titleNoticeHeight - 2 * lineHeight) / 2 + lineHeight, 0, 16777215);
      if(!titleLoading) {
         // The current title is colored by the grade findStateOf returns: grade 3 uses
         // itemColors[2], and an id that is not found (-1) uses itemColors[0].
         TipPanel.drawText(listMode == 1 ? new StringBuffer().append("<").append(nicknameCurrent2).append(">").toString() : new StringBuffer().append("<").append(nicknameCurrent).append(">").toString(), titleRectX + 5 + Canvas2.stringWidth("当前称号:"), titleRectY - titleNoticeHeight - 5 + (titleNoticeHeight - 2 * lineHeight) / 2 + lineHeight, 0, listMode == 1 ? (nicknameCurrent2.equals("无") ? 16777215 : itemColors[(int)findStateOf(nicknameId2) == -1 ? 0 : (int)findStateOf(nicknameId2) - 1]) : (nicknameCurrent.equals("无") ? 16777215 : itemColors[(int)findStateOf(nicknameId) == -1 ? 0 : (int)findStateOf(nicknameId) - 1]));
      }

      UiLayout.draw(reliveButtonName, titleFocus == 2, false);
      // An empty list shows one box with the loading text while titleLoading is set, and the
      // empty-list text otherwise.
      if(SelectList.size(titleListName) <= 0) {
         TipPanel.drawBox(5, titleRectX, titleRectY, titleRectWidth, titleRectHeight);
         TipPanel.drawColoredText(titleLoading ? "数据请求中......" : "列表为空", titleRectX + 5, titleRectY + 10, 16777215, 0, 0);
         return;
      }
      int barWidth = DeviceInfo.getWidth() - 2 * TipPanel.frameX - 20;
      TipPanel.drawLabelBar(titleRectX, TipPanel.frameY + TipPanel.frameHeight - 2 - buttonHeight - buttonHeight / 2, 10, barWidth, "", false);
      SelectList.drawScrollBar(titleListName, titleRectX + titleRectWidth, titleRectY, titleRectHeight);
      // The row height for the visibility test is the list's state entry 5 divided by the item
      // count, minus 3. For example, 400 over 10 items gives 37.
      int itemHeight = SelectList.getState(titleListName)[5] / SelectList.size(titleListName) - 3;
      short evilTop = SelectList.getState(titleListName)[4];
      int[] cliparray = Canvas2.getClip();
      Canvas2.setClip(titleRectX, titleRectY, titleRectWidth, titleRectHeight);

      for(int i = 0; i < SelectList.size(titleListName); ++i) {
         int evil;
         if((evil = SelectList.getItemY(titleListName, i)) + itemHeight - evilTop > 0 && evil - evilTop <= titleRectHeight) {
            int focusIndex = SelectList.getSelected(titleListName) == i && titleFocus == 0 ? 1 : 0;
            TipPanel.drawBox(5, titleRectX, titleRectY + evil - evilTop, titleRectWidth, itemHeight);
            // 称号名
            if(listMode == 1) {
               if(nicknames2 != null && nicknames2[i] != null) {
                  // Owned titles use the color of their grade, and other titles use 6579300. The
                  // status label follows the same rule when the grade minus one is below 4, and
                  // uses 16777215 otherwise.
                  TipPanel.drawText(nicknames2[i], titleRectX + 5, titleRectY + evil + (itemHeight - lineHeight) / 2 - evilTop, 0, nicknameOwned2[i] ? itemColors[nicknameStates2[i] - 1] : 6579300);
               }
            } else if(nicknames != null && nicknames[i] != null) {
               TipPanel.drawText(nicknames[i], titleRectX + 5, titleRectY + evil + (itemHeight - lineHeight) / 2 - evilTop, 0, nicknameOwned[i] ? itemColors[nicknameStates[i] - 1] : 6579300);
            }
            // 称号状态
            if(listMode == 1) {
               if(nicknameLabels2 != null && nicknameLabels2[i] != null) {
                  TipPanel.drawText(nicknameLabels2[i], titleRectX + titleRectWidth - Canvas2.stringWidth(nicknameLabels2[i]) - 5, titleRectY + evil + (itemHeight - lineHeight) / 2 - evilTop, 0, nicknameStates2[i] - 1 < 4 ? (nicknameOwned2[i] ? itemColors[nicknameStates2[i] - 1] : 6579300) : 16777215);
               }
            } else if(nicknameLabels != null && nicknameLabels[i] != null) {
               TipPanel.drawText(nicknameLabels[i], titleRectX + titleRectWidth - Canvas2.stringWidth(nicknameLabels[i]) - 5, titleRectY + evil + (itemHeight - lineHeight) / 2 - evilTop, 0, nicknameStates[i] - 1 < 4 ? (nicknameOwned[i] ? itemColors[nicknameStates[i] - 1] : 6579300) : 16777215);
            }

            if(focusIndex != 0) {
                TipPanel.drawBox(3, titleRectX - 2, titleRectY + evil - 3 - evilTop, titleRectWidth + 4, itemHeight + 6);
            }
         }
      }
      
      Canvas2.setClip(cliparray[0], cliparray[1], cliparray[2], cliparray[3]);
   }

   /**
    * One frame of input for the cooldown list. The view has a list of cooling titles, a row group
    * with one activate button per row, and a bottom group with cool-all at index 0 (when titles
    * are cooling) followed by return. It returns 0 to leave and -1 otherwise; confirms open the
    * gold dialog in state 4.
    */
   private static int updateCallCool() {
      String listName = callCoolListName;
      int confirm = 0;
      int action = TipPanel.pollAction();
      SelectList.getSelected(listName);
      UiLayout.getSelected(callCoolButtonName);
      if(action == 0) {
         // From the bottom group, code 1 on cool-all moves up to the row buttons.
         if(callCoolFocus == 2) {
            if(UiLayout.getSelected(callCoolReturnName) == 0 && InputState.isPressed(1)) {
               callCoolFocus = 1;
               InputState.clear();
            }
         } else if(callCoolFocus == 1) {
            // The row buttons keep the list selection beside them. Code 2 on the last row button
            // moves to the bottom group; otherwise codes 1 and 2 move the list selection to the
            // row above or below, so the list scrolls along.
            if(UiLayout.getSelected(callCoolButtonName) == callCoolCount - 1 && InputState.isPressed(2)) {
               callCoolFocus = 2;
               SelectList.setSelected(callCoolListName, UiLayout.getSelected(callCoolButtonName) - 1);
               InputState.clear();
            } else if(UiLayout.getSelected(callCoolButtonName) == 0 && InputState.isPressed(1)) {
               InputState.clear();
               SelectList.setSelected(callCoolListName, UiLayout.getSelected(callCoolButtonName) - 1);
            } else if(InputState.isPressed(1)) {
               SelectList.setSelected(callCoolListName, UiLayout.getSelected(callCoolButtonName) - 1);
            } else if(InputState.isPressed(2)) {
               SelectList.setSelected(callCoolListName, UiLayout.getSelected(callCoolButtonName) + 1);
            }
         }

         // 262144 jumps to return (index 1) and 131072 to cool-all (index 0), and the frame ends
         // after either.
         if(InputState.isPressed(262144)) {
            callCoolFocus = 2;
            TipPanel.releaseFocus();
            UiLayout.setSelected(callCoolReturnName, 1);
            InputState.clear();
            return -1;
         }

         if(InputState.isPressed(131072)) {
            callCoolFocus = 2;
            TipPanel.releaseFocus();
            UiLayout.setSelected(callCoolReturnName, 0);
            InputState.clear();
            return -1;
         }

         String buttonState;
         if((buttonState = UiLayout.update(callCoolReturnName, callCoolFocus == 2 ? 3 : 2)).endsWith("2")) {
            confirm = 1;
            InputState.clear();
         } else if(buttonState.endsWith("1")) {
            callCoolFocus = 2;
            InputState.clear();
            return -1;
         }

         if((buttonState = UiLayout.update(callCoolButtonName, callCoolFocus == 1 ? 3 : 2)).endsWith("2")) {
            confirm = 1;
            InputState.clear();
         } else if(buttonState.endsWith("1")) {
            callCoolFocus = 1;
            InputState.clear();
            return -1;
         }

         if(SelectList.size(listName) <= 0 && callCoolFocus == 0) {
            callCoolFocus = 1;
         } else {
            int key;
            // The list codes work as in the title list: moving past the last item goes to the row
            // buttons, and -1, above the first item, goes to the bottom group.
            if((key = SelectList.update(listName, callCoolFocus == 0 ? 3 : 2)) == SelectList.size(listName) && callCoolFocus == 0) {
               callCoolFocus = 1;
            } else if(key <= -100) {
               callCoolFocus = 0;
            } else if(key >= 10000) {
               callCoolFocus = 0;
               confirm = 1;
               InputState.clear();
            } else if(key == -1) {
               callCoolFocus = 2;
               InputState.clear();
            }
         }
      }

      // Each row button is moved every frame to its row's y minus the scroll offset, centered in
      // the row height lineHeight + 5. For example, row y 42, offset 20, list top 60, lineHeight
      // 16 and buttonHeight 15 give 42 - 20 + 60 + 3 = 85.
      short scrollTop = SelectList.getState(callCoolListName)[4];
      int buttonX = TipPanel.frameX + TipPanel.frameWidth - buttonWidth - 5 - buttonWidth / 2;
      int listTop = TipPanel.frameY + 10 + Background.getHeight(2933, 0) + 5;

      for(int i = 0; i < callCoolCount; ++i) {
         UiLayout.moveButton(callCoolButtonName, new StringBuffer().append("CallCoolRelive").append(i).toString(), buttonX, SelectList.getItemY(callCoolListName, i) - scrollTop + listTop + (lineHeight + 5 - buttonHeight) / 2);
      }

      // A confirm on a row button asks to pay that row's gold (callCoolAction 0), and a confirm on
      // cool-all asks to pay the total gold (callCoolAction 1). A confirm on return, or any bottom
      // confirm with no cooling titles, closes the view.
      if(action == 2 || confirm != 0) {
         if(callCoolFocus == 1) {
            screenState = 4;
            callCoolAction = 0;
            TipPanel.showDialog(new StringBuffer().append("立即激活需要").append(callCoolGold[UiLayout.getSelected(callCoolButtonName)]).append("黄金，是否激活").toString(), 0);
         } else if(callCoolFocus == 2) {
            if(callCoolCount == 0) {
               return 0;
            }

            if(UiLayout.getSelected(callCoolReturnName) == 0) {
               screenState = 4;
               callCoolAction = 1;
               TipPanel.showDialog(new StringBuffer().append("全部冷却需要").append(callCoolTotalGold).append("黄金，是否冷却").toString(), 0);
            } else if(UiLayout.getSelected(callCoolReturnName) == 1) {
               return 0;
            }
         }
      }

      return -1;
   }

   /**
    * Seconds left for cooling entry id, taken from the end stamps that parseCallCool builds. It
    * uses integer division of the milliseconds and floors the result at 0. For example, end
    * 1090500 at now 1000000 gives 90, and an end already past gives 0.
    */
   private static long getRemainSeconds(int id) {
      long remainSeconds;
      if((remainSeconds = (callCoolEndTimes[id] - DeviceInfo.now()) / 1000L) < 0L) {
         remainSeconds = 0L;
      }

      return remainSeconds;
   }

   /**
    * Draws the cooldown frame, the bottom buttons and the list. The countdown text is rebuilt
    * every frame from getRemainSeconds, so it counts down without new data.
    */
   private static void drawCallCool() {
      drawFrame((short)3576);
      UiLayout.draw(callCoolReturnName, callCoolFocus == 2, false);
      short listRectX = SelectList.getState(callCoolListName)[0];
      short listRectY = SelectList.getState(callCoolListName)[1];
      short listRectWidth = SelectList.getState(callCoolListName)[2];
      short listRectHeight = SelectList.getState(callCoolListName)[3];
      TipPanel.drawBox(5, listRectX, listRectY - 3, listRectWidth - 5, listRectHeight + 3);
      if(SelectList.size(callCoolListName) <= 0) {
         TipPanel.drawBox(5, listRectX, listRectY, listRectWidth, listRectHeight);
         TipPanel.drawColoredText("列表为空", listRectX + 5, listRectY + 10, 16777215, 0, 0);
         return;
      }
      int barWidth = DeviceInfo.getWidth() - 2 * TipPanel.frameX - 20;
      TipPanel.drawLabelBar(listRectX, TipPanel.frameY + TipPanel.frameHeight - 2 - buttonHeight - buttonHeight / 2, 10, barWidth, "", false);
      SelectList.drawScrollBar(callCoolListName, listRectX + listRectWidth - 5, listRectY, listRectHeight);
      int rowHeight = SelectList.getState(callCoolListName)[5] / SelectList.size(callCoolListName) - 3;
      short scrollTop = SelectList.getState(callCoolListName)[4];
      int[] clipArray = Canvas2.getClip();
      Canvas2.setClip(listRectX, listRectY + 2, listRectWidth, listRectHeight - 2);

      for(int i = 0; i < SelectList.size(callCoolListName); ++i) {
         int itemY;
         if((itemY = SelectList.getItemY(callCoolListName, i)) + rowHeight - scrollTop > 0 && itemY - scrollTop <= listRectHeight) {
            // When the full line fits beside the row button (width minus scrollBarWidth), it is
            // painted in layers. First the whole line is painted in one color, then everything
            // from the name onward in the title's grade color, then the part after the name in the
            // first color again, so only the name keeps the grade color. Otherwise a shorter
            // "name: time" form is painted the same way.
            if(Canvas2.stringWidth(new StringBuffer().append("称号  ").append(callCoolNames[i]).append(" 正在冷却: ").append(TipPanel.formatTime(getRemainSeconds(i))).toString()) < listRectWidth - scrollBarWidth) {
               TipPanel.drawText(new StringBuffer().append("称号  ").append(callCoolNames[i]).append(" 正在冷却: ").append(TipPanel.formatTime(getRemainSeconds(i))).toString(), listRectX + 5, listRectY + itemY - scrollTop + (lineHeight + 5 - lineHeight) / 2, 0, 16777215);
               // callCoolEnds holds the title ids, so findStateOf finds the grade; an unknown id
               // (-1) uses itemColors[0].
               TipPanel.drawText(new StringBuffer().append(callCoolNames[i]).append(" 正在冷却: ").append(TipPanel.formatTime(getRemainSeconds(i))).toString(), listRectX + 5 + Canvas2.stringWidth("称号  "), listRectY + itemY - scrollTop + (lineHeight + 5 - lineHeight) / 2, 0, itemColors[(int)findStateOf(callCoolEnds[i]) == -1 ? 0 : (int)findStateOf(callCoolEnds[i]) - 1]);
               TipPanel.drawText(new StringBuffer().append(" 正在冷却: ").append(TipPanel.formatTime(getRemainSeconds(i))).toString(), listRectX + 5 + Canvas2.stringWidth(new StringBuffer().append("称号  ").append(callCoolNames[i]).toString()), listRectY + itemY - scrollTop + (lineHeight + 5 - lineHeight) / 2, 0, 16777215);
            } else {
               TipPanel.drawText(new StringBuffer().append(callCoolNames[i]).append(": ").append(TipPanel.formatTime(getRemainSeconds(i))).toString(), listRectX + 5, listRectY + itemY - scrollTop + (lineHeight + 5 - lineHeight) / 2, 0, itemColors[(int)findStateOf(callCoolEnds[i]) == -1 ? 0 : (int)findStateOf(callCoolEnds[i]) - 1]);
               TipPanel.drawText(new StringBuffer().append(": ").append(TipPanel.formatTime(getRemainSeconds(i))).toString(), listRectX + 5 + Canvas2.stringWidth(callCoolNames[i]), listRectY + itemY - scrollTop + (lineHeight + 5 - lineHeight) / 2, 0, 16777215);
            }
         }
      }

      UiLayout.draw(callCoolButtonName, callCoolFocus == 1, false);
      Canvas2.setClip(clipArray[0], clipArray[1], clipArray[2], clipArray[3]);
   }

   /**
    * One frame of input for the new-achievement popup, whose buttons are view (index 0) and return
    * (index 1). It returns 0 when return is confirmed, which update turns into leaving the popup.
    * Viewing opens the achievement list in mode 2 and returns -1.
    */
   private static int updatePopup() {
      int result = 0;
      int key = TipPanel.pollAction();
      popResult = UiLayout.getSelected(popButtonName);
      if(key == 0) {
         // 131072 jumps to the view button and 262144 to the return button.
         if(InputState.isPressed(131072)) {
            popFocus = 1;
            TipPanel.releaseFocus();
            UiLayout.setSelected(popButtonName, 0);
            InputState.clear();
         }

         if(InputState.isPressed(262144)) {
            popFocus = 1;
            TipPanel.releaseFocus();
            UiLayout.setSelected(popButtonName, UiLayout.size(popButtonName) - 1);
            InputState.clear();
         }

         String buttonState;
         if((buttonState = UiLayout.update(popButtonName, popFocus == 1 ? 3 : 2)).endsWith("2")) {
            key = 2;
         } else if(buttonState.endsWith("1")) {
            popFocus = 1;
            return -1;
         }

         // The list codes are the same as in the achievement list: 10000 or more confirms, the
         // list size moves focus to the buttons, and -1 keeps the first item selected.
         popScroll = SelectList.update(popListName, popFocus == 0 ? 3 : 2);
         if(SelectList.size(popListName) != 0) {
            if(popScroll >= 10000) {
               popScroll -= 10000;
               popFocus = 0;
               result = 1;
            } else if(popScroll == SelectList.size(popListName)) {
               if((popScroll = SelectList.size(popListName) - 1) == SelectList.size(popListName) - 1) {
                  popFocus = 1;
               }
            } else if(popScroll == -1) {
               popScroll = 0;
            } else if(popScroll <= -100) {
               popEnabled = false;
            }
         }
      }

      if(key == 2 || result != 0) {
         if(popEnabled) {
            if(popFocus == 1) {
               // Viewing switches to game state 66 and opens the achievement tabs in mode 2. It
               // then picks the tab from the first new achievement's grade: grades 1 to 4 give
               // tabs 0 to 3, and any other grade gives tab 3.
               if(popResult == 0) {
                  GameState.setState(66);
                  listMode = 2;
                  openScreen(0);

                  for(int i = 0; i < achieveCount && achieveState[0] == achieveState[i]; ++i) {
                     if(achieveState[0] > achieveState[i]) {
                        achieveState[0] = achieveState[i];
                     }
                  }

                  TabStrip.setSelected(labelListName, achieveState[0] > 0 && achieveState[0] <= 4 ? achieveState[0] - 1 : 3);
               } else if(popResult == 1) {
                  return 0;
               }
            } else if(popFocus == 0) {
               // A confirm on a list row only moves focus to the buttons.
               popFocus = 1;
            }
         } else {
            popEnabled = true;
         }
      }

      return -1;
   }

   /**
    * Draws the popup frame, its buttons and one row per listed achievement. Each row shows
    * "n.新成就", then the name in its grade's color, then "达成", with rows numbered from 1.
    */
   private static void drawPopup() {
      int titleHeight = Background.getHeight(2933, 0);
      TipPanel.drawBar(popLeft, popTop, 9, popWidth, 3501, false);
      TipPanel.drawBox(4, popLeft, popTop + TipPanel.getBarHeight(9), popWidth, popHeight - TipPanel.getBarHeight(9));
      UiLayout.draw(popButtonName, popFocus == 1, false);
      int listTop = popTop + titleHeight + 10;
      int listBottom = popTop + popHeight - buttonHeight - 4;
      int listHeight = listBottom - listTop - 10;
      // The list rect is built here only if updateTip has not made it yet. Its width is the screen
      // width minus popLeft on both sides and minus 10, so 320 - 10 - 80 = 230 with popLeft 40.
      if(popListRect == null) {
         popListRect = new short[]{(short)(popLeft + 5), (short)listTop, (short)(DeviceInfo.getWidth() - 10 - 2 * popLeft), (short)listHeight};
      }

      if(SelectList.size(popListName) <= 0) {
         TipPanel.drawBox(5, popLeft + 5, listTop, popListRect[2], listHeight + 5);
         TipPanel.drawColoredText("暂无成就信息", popLeft + 5, listTop + 10, 8321219, 0, 0);
         return;
      }
      TipPanel.drawBox(5, popLeft + 5, listTop, popListRect[2], listHeight + 5);
      short listWidth = popListRect[2];
      short listTopY = popListRect[1];
      short listLeftX = popListRect[0];
      SelectList.drawScrollBar(popListName, popListRect[0] + listWidth - 10, popListRect[1], popListRect[3]);
      int[] clipArray = Canvas2.getClip();
      Canvas2.setClip(popListRect[0], listTopY, listWidth, popListRect[1] + popListRect[3] - listTopY);
      short scrollPos = SelectList.getState(popListName)[4];

      for(int i = 0; i < SelectList.size(popListName); ++i) {
         int itemTop;
         if((itemTop = SelectList.getItemY(popListName, i)) + popItemHeight - scrollPos > 0 && itemTop - scrollPos <= popListRect[1] + popListRect[3] - listTopY - 10) {
            int rowHeight = popItemHeight;
            int achievementLabelY = listTopY + itemTop - scrollPos;
            short achievementLabelX = listLeftX;
            int index = i;
            TipPanel.drawText(new StringBuffer().append(index + 1).append(".").append("新成就").toString(), achievementLabelX + 5, achievementLabelY + (rowHeight - Canvas2.getFontHeight()) / 2, 0, 16777215);
            // Grades 1 to 4 pick a color from itemColors; other grades use 16777215.
            TipPanel.drawText(achieveNames[index], achievementLabelX + 5 + Canvas2.stringWidth(new StringBuffer().append(index + 1).append(".").append("新成就").toString()), achievementLabelY + (rowHeight - Canvas2.getFontHeight()) / 2, 0, achieveState[index] > 0 && achieveState[index] - 1 < 4 ? itemColors[achieveState[index] - 1] : 16777215);
            TipPanel.drawText("达成", achievementLabelX + 5 + Canvas2.stringWidth(new StringBuffer().append(index + 1).append(".").append("新成就").append(achieveNames[index]).toString()), achievementLabelY + (rowHeight - Canvas2.getFontHeight()) / 2, 0, 16777215);
            TipPanel.drawLabelBar(listLeftX, listTopY + itemTop - scrollPos + lineHeight + 10, 10, listWidth, "", false);
         }
      }

      Canvas2.setClip(clipArray[0], clipArray[1], clipArray[2], clipArray[3]);
   }

   public static boolean isTipShown() {
      return tipShown;
   }

   /**
    * Starts the new-achievement animation and consumes the pending flag. While tipShown is set,
    * draw calls updateTip every frame.
    */
   public static void showTip() {
      hasAchieveData = false;
      Background.create("achievetip1", 3574, 0, 0);
      tipShown = true;
      Background.start("achievetip1", 0, 0);
   }

   /**
    * Advances the tip animation, centered horizontally at a third of the screen height. When the
    * animation state becomes 1, the view switches to the popup: game state 66 and screenState 10.
    */
   public static void updateTip() {
      Background.setPosition("achievetip1", screenWidth / 2, screenHeight / 3);
      Background.update("achievetip1", 0);
      if(Background.getState("achievetip1") == 1 && tipShown) {
         tipShown = false;
         GameState.setState(66);
         screenState = 10;
         popupPending = true;
         // The popup keeps references to the arrays loadAchievements made. A later
         // loadAchievements replaces the source fields but not these references until the next
         // switch.
         achieveState = achieveStates;
         achieveNames = achieveLabels;
         int titleHeight = Background.getHeight(2933, 0);
         popItemHeight = 30;
         int listTop = popTop + titleHeight + 10;
         int listBottom = popTop + popHeight - buttonHeight - 4;
         int listHeight = listBottom - listTop - 10;
         String[] popuis = new String[]{"CheckAchiName", "AchievePopReturn"};
         String[] popuin = new String[]{"查看成就", "返回"};
         short[] popuib = new short[]{3496, 2547};
         UiLayout.create(popuis[0], 8, popuib[0], popuib[0], popuin[0], scrollBarWidth);
         UiLayout.create(popuis[1], 8, popuib[1], popuib[1], popuin[1], buttonWidth);
         // Buttons are added only to an empty group: view goes first (index 0) at the left, and
         // return second at the right.
         if(UiLayout.count(popButtonName) == 0) {
            UiLayout.addButton(popButtonName, popuis[0], (short)(popLeft + 5), (short)listBottom);
            UiLayout.addButton(popButtonName, popuis[1], (short)(popLeft + popWidth - buttonWidth - 5), (short)listBottom);
         }

         // The popup list rect is made on every switch to the popup, and the list is cleared and
         // laid out again so old rows do not remain.
         popListRect = new short[]{(short)(popLeft + 5), (short)listTop, (short)(DeviceInfo.getWidth() - 10 - 2 * popLeft), (short)listHeight};
         SelectList.clear(popListName);
         // The popup lists at most three achievements: five new ones give 3 rows, and two give 2.
         int listTheme = achieveCount;
         // 最多显示3条
         if(listTheme > 2) {
            listTheme = 3;
         }

         SelectList.init(popListName, popListRect);

         for(int i = 0; i < listTheme; ++i) {
            SelectList.addItem(popListName, popItemHeight);
         }

         // Focus starts on the buttons, with whichever button the group already had selected.
         popFocus = 1;
      }

      // The animation is painted every frame, including the frame that opens the popup.
      Background.paint("achievetip1");
   }

   /**
    * Searches the active source's title ids in order for achieveId and returns that title's grade,
    * widened to long; with duplicate ids, the first match wins. It returns -1 when the id is
    * absent or the source's ids are not loaded, and callers map -1 to itemColors[0].
    */
   public static long findStateOf(long achieveId) {
      int achieveIndex = -1;
      if(listMode == 1) {
         if(nicknameIds2 != null) {
            for(int i = 0; i < nicknameIds2.length; ++i) {
               if(achieveId == nicknameIds2[i]) {
                  achieveIndex = i;
                  break;
               }
            }

            if(achieveIndex != -1) {
               return nicknameStates2[achieveIndex];
            }

            return -1L;
         }
      } else if(nicknameIds != null) {
         for(int i = 0; i < nicknameIds.length; ++i) {
            if(achieveId == nicknameIds[i]) {
               achieveIndex = i;
               break;
            }
         }

         if(achieveIndex != -1) {
            return nicknameStates[achieveIndex];
         }

         return -1L;
      }

      return -1L;
   }

   /**
    * Drops the cached achievement tables and title data of both sources, so later opens fetch them
    * again; requestList sends only while achieveLevels is null. The header counts (totalCount,
    * unlockedCount and the viewed player's totals) keep their values.
    */
   public static void reset() {
      achieveLevels = (long[][])null;
      levelNames = (String[][])null;
      levelStates = (byte[][])null;
      levelProgress = (long[][])null;
      levelTargets = (long[][])null;
      levelTitles = (String[][])null;
      levelSubtitles = (String[][])null;
      levelRewards = (String[][])null;
      levelTitleNames = (String[][])null;
      levelIds2 = (long[][])null;
      levelNames2 = (String[][])null;
      levelStates2 = (byte[][])null;
      levelProgress2 = (long[][])null;
      levelTargets2 = (long[][])null;
      levelTitles2 = (String[][])null;
      levelSubtitles2 = (String[][])null;
      levelRewards2 = (String[][])null;
      levelTitleNames2 = (String[][])null;
      nicknameTotal = 0;
      nicknameId = 0L;
      nicknameCurrent = null;
      nicknameIds = null;
      nicknames = null;
      nicknameStates = null;
      nicknameLabels = null;
      nicknameDescs = null;
      nicknameRewards = null;
      nicknameTotal2 = 0;
      nicknameId2 = 0L;
      nicknameCurrent2 = null;
      nicknameIds2 = null;
      nicknames2 = null;
      nicknameStates2 = null;
      nicknameLabels2 = null;
   }

   /**
    * Draws a title bar with image id over a box that fills the rest of the TipPanel frame. The
    * detail, title and cooldown views share it.
    */
   static void drawFrame(short id) {
      TipPanel.drawBar(TipPanel.frameX, TipPanel.frameY, 9, TipPanel.frameWidth, id, false);
      TipPanel.drawBox(4, TipPanel.frameX, TipPanel.frameY + TipPanel.getBarHeight(9), TipPanel.frameWidth, TipPanel.frameHeight - TipPanel.getBarHeight(9));
   }

   /**
    * Reads the newly reached achievements: a count byte, then for each entry an id long, a grade
    * byte and a name string. achieveCount takes the count even when it is 0 or negative. The
    * arrays and hasAchieveData change only for a positive count, so otherwise the earlier arrays
    * stay in place.
    */
   public static void loadAchievements(String data) {
      byte count;
      achieveCount = count = DataReader.readByte(data);
      if(count > 0) {
         hasAchieveData = true;
         achieveIds = new long[count];
         achieveStates = new byte[count];
         achieveLabels = new String[count];

         for(int i = 0; i < count; ++i) {
            achieveIds[i] = DataReader.readLong(data);
            achieveStates[i] = DataReader.readByte(data);
            achieveLabels[i] = DataReader.readString(data);
         }
      }
   }

   /**
    * Reports a waiting notice once: returning true clears the flag, so a second call returns
    * false. It also returns false while the game state is 66 or 50, keeping the data for later.
    */
   public static boolean hasPendingNotice() {
      if(hasAchieveData && GameState.getState() != 66 && GameState.getState() != 50) {
         hasAchieveData = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Requests the own list's first tab when nothing is cached, no flag bit is set and
    * requestPending was raised. Clearing requestPending limits this to one request per raise.
    * Returns the own unlocked count, which is 0 until a reply arrives.
    */
   public static short requestList() {
      if(achieveLevels == null && achieveFlags == 0 && requestPending) {
         sendList((byte)1, -100L, null);
         requestPending = false;
      }

      return unlockedCount;
   }

   /**
    * Same one-shot pattern for the own title list.
    */
   public static void requestNicknames() {
      if(nicknames == null && nicknameFlags == 0 && nicknameRequestPending) {
         nicknameRequestPending = false;
         sendNicknames(-100L, null);
      }
   }

   // 获取称号列表
   private static void sendNicknames(long targetId, String targetName) {
      // Packet 4486 holds a byte 0 with the id and an empty name when no name is given (the own
      // list, called with -100). For a viewed player it holds a byte 1 with the id and the name.
      String packetName = "reqNicknameList";
      DataReader.begin("reqNicknameList");
      if(targetName == null) {
         DataReader.writeByte(packetName, (byte)0);
         DataReader.writeLong(packetName, targetId);
         DataReader.writeString(packetName, "");
      } else {
         DataReader.writeByte(packetName, (byte)1);
         DataReader.writeLong(packetName, targetId);
         DataReader.writeString(packetName, targetName);
      }

      byte[] bytes = DataReader.toBytes(packetName);
      DataReader.release(packetName);
      NetSender.send((short)4486, bytes);
   }

   private static void sendList(byte category, long targetId, String targetName) {
      // Packet 4480 holds the category byte (tab plus one), followed by the same target layout as
      // sendNicknames.
      String packetName = "reqAchievementList";
      DataReader.begin("reqAchievementList");
      DataReader.writeByte(packetName, category);
      if(targetName == null) {
         DataReader.writeByte(packetName, (byte)0);
         DataReader.writeLong(packetName, targetId);
         DataReader.writeString(packetName, "");
      } else {
         DataReader.writeByte(packetName, (byte)1);
         DataReader.writeLong(packetName, targetId);
         DataReader.writeString(packetName, targetName);
      }

      byte[] data = DataReader.toBytes(packetName);
      DataReader.release(packetName);
      NetSender.send((short)4480, data);
   }

   /**
    * Reads one tab of a list reply: own flag, total, unlocked count, tab byte (1 to 4, stored as 0
    * to 3), item count, then an id, name, progress and target per item. Own replies fill the own
    * tables and other replies the viewed player's. The tables are allocated on the first reply. A
    * tab's row arrays are replaced when missing or when the count has changed, and otherwise
    * updated in place by id.
    */
   public static void parseAchieveList(String str) {
      boolean own = DataReader.readBoolean(str);
      short total = DataReader.readShort(str);
      short done = DataReader.readShort(str);
      int row = DataReader.readByte(str);
      row--;
      short count;
      long[] ids = new long[count = DataReader.readShort(str)];
      String[] names = new String[count];
      long[] progress = new long[count];
      long[] targets = new long[count];

      for(int i = 0; i < count; ++i) {
         ids[i] = DataReader.readLong(str);
         names[i] = DataReader.readString(str);
         progress[i] = DataReader.readLong(str);
         targets[i] = DataReader.readLong(str);
      }

      if(own) {
         if(achieveLevels == null) {
            achieveLevels = new long[4][];
            levelNames = new String[4][];
            levelStates = new byte[4][];
            levelProgress = new long[4][];
            levelTargets = new long[4][];
            levelTitles = new String[4][];
            levelSubtitles = new String[4][];
            levelRewards = new String[4][];
            levelTitleNames = new String[4][];
         }

         totalCount = total;
         unlockedCount = done;
         int rebuilt = 0;
         // When the count is unchanged, each incoming id updates the slot that holds that id, and
         // ids not found among the slots are ignored. For example, cached ids 7, 9 and a reply of
         // 9, 7 update both in their old places; a reply of 9, 8 updates 9 and drops 8.
         if(achieveLevels[row] == null || count != achieveLevels[row].length) {
            achieveLevels[row] = new long[count];
            levelNames[row] = new String[count];
            levelStates[row] = new byte[count];
            levelProgress[row] = new long[count];
            levelTargets[row] = new long[count];
            levelTitles[row] = new String[count];
            levelSubtitles[row] = new String[count];
            levelRewards[row] = new String[count];
            levelTitleNames[row] = new String[count];
            rebuilt = 1;
         }

         for(int i = 0; i < count; ++i) {
            if(rebuilt != 0) {
               achieveLevels[row][i] = ids[i];
               levelNames[row][i] = names[i];
               levelProgress[row][i] = progress[i];
               levelTargets[row][i] = targets[i];
            } else {
               for(int j = 0; j < achieveLevels[row].length; ++j) {
                  if(ids[i] == achieveLevels[row][j]) {
                     levelNames[row][j] = names[i];
                     levelProgress[row][j] = progress[i];
                     levelTargets[row][j] = targets[i];
                     break;
                  }
               }
            }
         }
      } else {
         if(levelIds2 == null) {
            levelIds2 = new long[4][];
            levelNames2 = new String[4][];
            levelStates2 = new byte[4][];
            levelProgress2 = new long[4][];
            levelTargets2 = new long[4][];
            levelTitles2 = new String[4][];
            levelSubtitles2 = new String[4][];
            levelRewards2 = new String[4][];
            levelTitleNames2 = new String[4][];
         }

         unlockedTotal = total;
         unlockedDone = done;
         int rebuilt = 0;
         if(levelIds2[row] == null || count != levelIds2[row].length) {
            levelIds2[row] = new long[count];
            levelNames2[row] = new String[count];
            levelStates2[row] = new byte[count];
            levelProgress2[row] = new long[count];
            levelTargets2[row] = new long[count];
            levelTitles2[row] = new String[count];
            levelSubtitles2[row] = new String[count];
            levelRewards2[row] = new String[count];
            levelTitleNames2[row] = new String[count];
            rebuilt = 1;
         }

         for(int i = 0; i < count; ++i) {
            if(rebuilt != 0) {
               levelIds2[row][i] = ids[i];
               levelNames2[row][i] = names[i];
               levelProgress2[row][i] = progress[i];
               levelTargets2[row][i] = targets[i];
            } else {
               for(int j = 0; j < levelIds2[row].length; ++j) {
                  if(ids[i] == levelIds2[row][j]) {
                     levelNames2[row][j] = names[i];
                     levelProgress2[row][j] = progress[i];
                     levelTargets2[row][j] = targets[i];
                     break;
                  }
               }
            }
         }
      }

      if(row == 0) {
         achieveFlags &= 0x111;
      } else if(row == 1) {
         achieveFlags &= 0x1011;
      } else if(row == 2) {
         achieveFlags &= 0x1101;
      } else if(row == 3) {
         achieveFlags &= 0x1110;
      }

      // Rebuilds the visible list, which follows selectedRow rather than the reply's tab.
      initList();
   }

   // 解析成就详细信息
   public static void parseAchieveDetail(String data) {
      // Reads a detail reply: status, id and tab byte (1 to 4). On status 0 it reads the grade,
      // progress, target, title, subtitle, a long it reads past, title name and reward. These are
      // stored on every slot of that tab that holds the id, and then the detail panel opens for
      // selectedColumn. The tab's own-list rows must already exist.
      byte status = DataReader.readByte(data);
      long achieveId = DataReader.readLong(data);
      byte rowNumber;
      byte row = (byte)((rowNumber = DataReader.readByte(data)) - 1);
      if(status == 0) {
         byte state = DataReader.readByte(data);
         long progress = DataReader.readLong(data);
         long target = DataReader.readLong(data);
         String title = DataReader.readString(data);
         String subtitle = DataReader.readString(data);
         DataReader.readLong(data);
         String titleName = DataReader.readString(data);
         String reward = DataReader.readString(data);

         for(int i = 0; i < achieveLevels[row].length; ++i) {
            if(achieveLevels[row][i] >= 0L && achieveLevels[row][i] == achieveId) {
               levelStates[row][i] = state;
               levelProgress[row][i] = progress;
               levelTargets[row][i] = target;
               levelTitles[row][i] = title;
               levelSubtitles[row][i] = subtitle;
               levelRewards[row][i] = reward;
               levelTitleNames[row][i] = titleName;
            }
         }

         TipPanel.setWaiting(false);
         screenState = 2;
         // The dim overlay is painted at once, outside draw, and state 2 is set before the panel
         // is built.
         Canvas2.fillAlpha(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
         // The grade decides the panel: 0 opens mode 0 with the title, subtitle and progress; 3
         // opens mode 1 with the title name added; 2 opens mode 1 with the reward added as well.
         // Other grades build no panel. The grade is also passed as the reward flag, so only grade
         // 2 shows the claim row.
         if(levelStates[row][selectedColumn] == 0) {
            String text = new StringBuffer().append(levelTitles[row][selectedColumn]).append("\n(").append(levelSubtitles[row][selectedColumn]).append(")").append("\n(").append(levelProgress[row][selectedColumn]).append("/").append(levelTargets[row][selectedColumn]).append(")").toString();
            detailMode = 0;
            showDetail(text, levelStates[selectedRow][selectedColumn]);
         } else {
            if(levelStates[row][selectedColumn] != 2) {
               if(levelStates[row][selectedColumn] == 3) {
                  detailMode = 1;
                  showDetail(new StringBuffer().append(levelTitles[row][selectedColumn]).append("\n(").append(levelSubtitles[row][selectedColumn]).append(")").append("\n(").append(levelProgress[row][selectedColumn]).append("/").append(levelTargets[row][selectedColumn]).append(")").append("称号:").append(levelTitleNames[row][selectedColumn]).toString(), levelStates[selectedRow][selectedColumn]);
               }
               return;
            }
            detailMode = 1;
            showDetail(new StringBuffer().append(levelTitles[row][selectedColumn]).append("\n(").append(levelSubtitles[row][selectedColumn]).append(")").append("\n(").append(levelProgress[row][selectedColumn]).append("/").append(levelTargets[row][selectedColumn]).append(")").append("称号:").append(levelTitleNames[row][selectedColumn]).append("\n奖励:").append(levelRewards[row][selectedColumn]).toString(), levelStates[selectedRow][selectedColumn]);
         }
      } else {
         TipPanel.showMessage("未找到相关成就信息");
      }
   }

   /**
    * Reads a title reply: own flag, total, current title id and name, count, then per title the
    * id, grade, name, status label, description, reward and owned flag. An own reply replaces
    * every own array. Other replies replace the viewed player's arrays, and their descriptions and
    * rewards are not kept. initTitleList then builds the list.
    */
   public static void parseNicknames(String str) {
      boolean own = DataReader.readBoolean(str);
      short total = DataReader.readShort(str);
      long currentId = DataReader.readLong(str);
      String currentName = DataReader.readString(str);
      short count;
      long[] ids = new long[count = DataReader.readShort(str)];
      String[] names = new String[count];
      byte[] states = new byte[count];
      String[] labels = new String[count];
      String[] descs = new String[count];
      String[] rewards = new String[count];
      boolean[] owned = new boolean[count];

      for(int i = 0; i < count; ++i) {
         ids[i] = DataReader.readLong(str);
         states[i] = DataReader.readByte(str);
         names[i] = DataReader.readString(str);
         labels[i] = DataReader.readString(str);
         descs[i] = DataReader.readString(str);
         rewards[i] = DataReader.readString(str);
         owned[i] = DataReader.readBoolean(str);
      }

      if(own) {
         nicknameTotal = total;
         nicknameId = currentId;
         nicknameCurrent = currentName;
         nicknameIds = ids;
         nicknames = names;
         nicknameStates = states;
         nicknameLabels = labels;
         nicknameDescs = descs;
         nicknameRewards = rewards;
         nicknameOwned = owned;
      } else {
         nicknameTotal2 = total;
         nicknameId2 = currentId;
         nicknameCurrent2 = currentName;
         nicknameIds2 = ids;
         nicknames2 = names;
         nicknameStates2 = states;
         nicknameLabels2 = labels;
         nicknameOwned2 = owned;
      }

      nicknameFlags &= 0x111;
      initTitleList();
   }

   /**
    * Packet 4488 carries one title id; update sends -1 to cancel the active title. parseCallCool
    * reads the result and uses activateResult to choose the message.
    */
   private static void sendActivate(long id) {
      String packetName = "activationNickname";
      DataReader.begin("activationNickname");
      DataReader.writeLong(packetName, id);
      byte[] bytes = DataReader.toBytes(packetName);
      DataReader.release(packetName);
      NetSender.send((short)4488, bytes);
   }

   // 解析激活结果，-2 时为冷却中称号列表
   public static void parseCallCool(String str) {
      // Handles answers to an activation: status -2 lists titles still cooling, 0 means success,
      // and any other status shows the server message; -3 also returns to the title list.
      callCoolTotalGold = 0L;
      TipPanel.setWaiting(false);
      byte status = DataReader.readByte(str);
      String message = DataReader.readString(str);
      if(status == -2) {
         long now = DeviceInfo.now();
         byte count;
         // Cooling list layout: a count byte, then per title an id, a name, the time left and its
         // gold price. callCoolTotalGold adds up the prices for cool-all, so prices of 20 and 35
         // give 55.
         long[] ids = new long[count = DataReader.readByte(str)];
         long[] endTimes = new long[count];
         callCoolEndTimes = new long[count];
         String[] names = new String[count];
         callCoolGold = new long[count];
         callCoolEnds = new long[count];

         for(int i = 0; i < count; ++i) {
            ids[i] = DataReader.readLong(str);
            names[i] = DataReader.readString(str);
            endTimes[i] = DataReader.readLong(str);
            // The reply gives time left, not an end time. Adding the local clock turns it into an
            // end stamp that getRemainSeconds can compare with DeviceInfo.now() every frame. E.g.
            // 90500 left at now 1000000 stores 1090500.
            endTimes[i] += now;
            callCoolGold[i] = DataReader.readLong(str);
            callCoolTotalGold += callCoolGold[i];
         }

         callCoolEndTimes = endTimes;
         callCoolNames = names;
         callCoolEnds = ids;
         callCoolCount = count;
         screenState = 3;
         // Button names, labels and images for the row buttons (0 to count-1), return (count) and
         // cool-all (count+1).
         String[] buttonNames = new String[callCoolCount + 2];
         String[] buttonLabels = new String[callCoolCount + 2];
         short[] buttonIcons = new short[callCoolCount + 2];

         for(int i = 0; i < callCoolCount; ++i) {
            buttonNames[i] = new StringBuffer().append("CallCoolRelive").append(i).toString();
            buttonLabels[i] = "立即激活";
            buttonIcons[i] = 3553;
         }

         buttonNames[callCoolCount] = "CallCoolReturn";
         buttonLabels[callCoolCount] = "返回";
         buttonIcons[callCoolCount] = 2547;
         buttonNames[callCoolCount + 1] = "CallCoolAll";
         buttonLabels[callCoolCount + 1] = "冷却全部";
         buttonIcons[callCoolCount + 1] = 3579;
         UiLayout.reset(callCoolButtonName, true);
         SelectList.release(callCoolListName);

         for(int i = 0; i < callCoolCount; ++i) {
            UiLayout.create(buttonNames[i], 8, buttonIcons[i], buttonIcons[i], buttonLabels[i], scrollBarWidth);
         }

         // Cool-all is created and placed only when something is cooling. It goes first in the
         // bottom group, so it is index 0 and return is index 1, as updateCallCool checks.
         if(callCoolCount != 0) {
            UiLayout.create(buttonNames[callCoolCount + 1], 8, buttonIcons[callCoolCount + 1], buttonIcons[callCoolCount + 1], buttonLabels[callCoolCount + 1], scrollBarWidth);
         }

         UiLayout.create(buttonNames[callCoolCount], 8, buttonIcons[callCoolCount], buttonIcons[callCoolCount], buttonLabels[callCoolCount], buttonWidth);
         // Row buttons are placed lineHeight apart, and updateCallCool moves them to the scrolled
         // row positions every frame.
         if(UiLayout.count(callCoolButtonName) == 0) {
            for(int i = 0; i < callCoolCount; ++i) {
               UiLayout.addButton(callCoolButtonName, buttonNames[i], (short)(TipPanel.frameX + TipPanel.frameWidth - buttonWidth - 5 - buttonWidth / 2), (short)(TipPanel.frameY + 10 + Background.getHeight(2933, 0) + 10 + i * lineHeight + 5));
            }
         }

         if(UiLayout.count(callCoolReturnName) == 0) {
            if(callCoolCount != 0) {
               UiLayout.addButton(callCoolReturnName, buttonNames[callCoolCount + 1], (short)(TipPanel.frameX + 5), (short)(TipPanel.frameY + TipPanel.frameHeight - 4 - buttonHeight));
            }

            UiLayout.addButton(callCoolReturnName, buttonNames[callCoolCount], (short)(TipPanel.frameX + TipPanel.frameWidth - buttonWidth - 5), (short)(TipPanel.frameY + TipPanel.frameHeight - 4 - buttonHeight));
         }

         int listTop = TipPanel.frameY + 10 + Background.getHeight(2933, 0);
         int listHeight = TipPanel.frameY + TipPanel.frameHeight - 2 - buttonHeight - 20 - listTop;
         short[] listArea = new short[]{(short)(TipPanel.frameX + 5), (short)(listTop + 5), (short)(DeviceInfo.getWidth() - 10 - 2 * TipPanel.frameX), (short)listHeight};
         // One row per cooling title, lineHeight + 5 high, which is the height updateCallCool
         // centers its buttons in.
         if(SelectList.init(callCoolListName, listArea) == 0) {
            for(int i = 0; i < callCoolCount; ++i) {
               SelectList.addItem(callCoolListName, lineHeight + 5);
            }
         }

         // Focus starts on the row buttons.
         callCoolFocus = 1;
         return;
      }
      if(status == 0) {
         // A successful activation returns to the title list, and a successful cancel only shows
         // its message. With activateResult 2, nothing is shown.
         if(activateResult == 0) {
            TipPanel.showMessage("激活成功！");
            screenState = 0;
            return;
         }

         if(activateResult == 1) {
            TipPanel.showMessage("取消激活成功！");
            return;
         }
      } else {
         TipPanel.showMessage(message);
         if(status == -3) {
            screenState = 0;
         }
      }
   }

   /**
    * Packet 4490 holds the number of ids as a byte, followed by each id.
    */
   private static void sendActivateGold(long[] ids) {
      String packetName = "reqActivationUseGold";
      DataReader.begin("reqActivationUseGold");
      DataReader.writeByte(packetName, (byte)ids.length);

      for(int i = 0; i < ids.length; ++i) {
         DataReader.writeLong(packetName, ids[i]);
      }

      byte[] bytes = DataReader.toBytes(packetName);
      DataReader.release(packetName);
      NetSender.send((short)4490, bytes);
   }

   // 解析花费黄金冷却的结果
   public static void parseActivateResult(String data) {
      // Reads the result of the gold payment and shows its message. On success, cool-all reloads
      // the title list, and a single-title payment goes on to activate that title using the same
      // row selection. On failure, the cooldown list comes back.
      TipPanel.setWaiting(false);
      byte resultCode = DataReader.readByte(data);
      String msg;
      TipPanel.showMessage(msg = DataReader.readString(data));
      if(resultCode == 0) {
         if(callCoolAction == 1) {
            screenState = 0;
            showMainList();
            return;
         }
         if(callCoolAction == 0) {
            // The selected row button still picks the title here, so the selection must stay
            // unchanged between the dialog and this reply.
            TipPanel.showWaiting(new StringBuffer().append("称号").append(callCoolNames[UiLayout.getSelected(callCoolButtonName)]).append("激活中，请稍候。。。").toString());
            sendActivate(callCoolEnds[UiLayout.getSelected(callCoolButtonName)]);
            return;
         }
      } else {
         screenState = 3;
      }
   }

   /**
    * Opens a category from outside the screen: 0 the achievement tabs, 1 the title list (as
    * openScreen).
    */
   public static void setCategory(int row) {
      openScreen(row);
   }

   /**
    * Chooses whose list is shown (as setListMode): 0 is the own list.
    */
   public static void setScrollIndex(int row) {
      setListMode(row);
   }
}
