package unnamed;

/**
 * 城池详情面板。
 */
public final class CityPanel {
  /**
   * Layout values are scaled from a 240x320 base. For example, a 480-wide screen gives keyalt 10.
   */
  private static int screenWidth = DeviceInfo.screenWidth();
  private static int screenHeight = DeviceInfo.screenHeight();
  private static int layoutSize;
  private static int keyalt = 5 * screenWidth / 240;
  private static int row_h = 5 * screenHeight / 320;
  private static int[] bagKeys;
  private static int selectedRow = 0;
  static byte panelMode; // panel current mode
  /**
   * items_button and strId_button are parallel, so the same index picks a button key and its text
   * ids.
   */
  private static String[] items_button = { "popup_pro", "popup_in", "popup_return", "resouup_Garrison", "resouup_giveup", "resouup_back", "city_manager", "Garrison_expel", "Garrison_send", "expel_look" };
  private static short[][] strId_button = { { 2549, 2549 }, { 2942, 2942 }, { 2938, 2938 }, { 2544, 2544 }, { 2544, 2544 }, { 2933, 2933 }, { 2823, 2823 }, { 2934, 2934 }, { 3230, 3230 }, { 2933, 2933 } };
  private static int hoverIndex;
  static long cityId;
  static int panelValue;
  private static int activeTab2;
  private static int[] tabRect;
  private static String cityName;
  private static long[] cityEntries;
  private static String citySay = "Infopanel_CitySay";
  private static short[] actionRectA;
  private static short[] actionRectB;
  private static short[] actionRectC;
  private static int pageIndex2;
  private static int pageCount;
  private static int pageSize;
  static boolean panelShown;
  static String statusText = "";
  private static int[] cancelButtonRect;
  private static int[] expelBackRect;
  private static int expelTab;
  static int counter;
  static int expelCount;
  private static int expelListSize;
  private static int[] expelPrevRect;
  private static int[] expelNextRect;
  private static boolean expelBusy;
  private static int[] garrisonRect1;
  private static int[] garrisonRect2;
  private static int dialogTab;
  static boolean canTax;
  static boolean fleeFlag = false;
  private static int[] buildTabBounds;
  private static int[] sendRect;
  private static int[] permissionRect;
  private static int activeTab;
  private static int garrisonCount;
  private static int garrisonIndex;
  private static String garrisonlistup = "garrisonlistup";
  static boolean pendingSave;
  private static String taxList = "taxList";
  static int permissionLevel;
  private static int cmdHover;
  private static String homdownlist = "homdownlist";
  private static String[] inputKeys = { "bInput1" };
  static String[] cityNameInput = { "" };
  private static int panelIndex;
  private static int bagTab;

  /**
   * Returns -1 to keep the panel open and 0 to close it. Any other value comes from a sub-handler
   * and is passed up unchanged. Which block runs depends only on panelMode.
   */
  public static int update2() {
    int setValue;
    String input;
    if (panelMode == 6) {
      hoverIndex = SelectList.getIndex("citylist");
      // The entry index spans pages. For example, with pageIndex2 1, pageSize 10 and hoverIndex 3,
      // entry 13 is read. This runs every frame, so cityId and cityName always follow the hovered
      // row.
      cityName = CityData.cityName((cityId = cityEntries[pageIndex2 * pageSize + hoverIndex]));
      boolean entered = false;
      // Touch and key input are read only while the tip state is 0. The chosen tab acts once the
      // state reaches 2 after markActive, or at once when key 65536 sets entered.
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        if (Input.touchIn(1, tabRect[0], tabRect[1], tabRect[2], tabRect[3]) || Input.keyPressed(262144)) {
          activeTab2 = 4;
          TipPanel.markActive();
        } else if (Input.touchIn(1, actionRectA[0], actionRectA[1], actionRectA[2], actionRectA[3]) || Input.keyPressed(131072)) {
          activeTab2 = 1;
          TipPanel.markActive();
        } else if (Input.touchIn(1, actionRectB[0], actionRectB[1], actionRectB[2], actionRectB[3])) {
          activeTab2 = 3;
          TipPanel.markActive();
        } else if (Input.touchIn(1, actionRectC[0], actionRectC[1], actionRectC[2], actionRectC[3])) {
          activeTab2 = 2;
          TipPanel.markActive();
        }
        
        // Tab 0 means the list has focus, so the keys here only move between the buttons: 1 is
        // previous page, 2 is page input, 3 is next page and 4 closes. Key 1 steps down to 0 at
        // the lowest, and key 2 steps up to 4 at the highest.
        if(activeTab2 != 0){
        
          if (Input.keyPressed(1)) {
            if(activeTab2 >= 1){
              activeTab2--;
            }
          } else if (Input.keyPressed(65536)) {
            entered = true;
          } else if (Input.keyPressed(2)) {
            if(activeTab2 < 4){
              activeTab2++;
            }
          }
          Input.consume();
          
        }

        // The return value packs several events: 10000 plus a row means that row was confirmed,
        // the slot count means focus moved past the last row, and -(row + 100) means a row was
        // picked. For example, 10002 confirms row 2 and -103 picks row 3.
        selectedRow = SelectList.handleInput("citylist", 3);

        if (SelectList.getSlotCount("citylist") != 0) {
            if (selectedRow >= 10000) {
              selectedRow = selectedRow - 10000;
              activeTab2 = 0;
              entered = true;
            } else if (selectedRow == SelectList.getSlotCount("citylist")) {
              selectedRow = SelectList.getSlotCount("citylist") - 1;
              if (selectedRow == SelectList.getSlotCount("citylist") - 1) {
                activeTab2 = 1;
              }
            } else if (selectedRow <= -100) {
              selectedRow = -selectedRow - 100;
              activeTab2 = 0;
            }
        }else{
          if (selectedRow == 0) {
            activeTab2 = 1;
          }
        }
      }

      // The typed page is 1-based and stored 0-based, so "3" calls setPage2(2). Empty, non-numeric
      // or current-page text is ignored, and so is any text when there are no pages. Out-of-range
      // text is not cleared, so it is checked again every frame.
      if (!((input = Input.getText("compage")).equals("")) && DeviceInfo.isNumeric(input) && pageCount != 0 && !input.equals(String.valueOf(pageIndex2 + 1))) {
        int curPage = DeviceInfo.parseInt(input);
        if (curPage >= 1 && curPage <= pageCount) {
          setPage2(curPage - 1);
          Input.clearText("compage");
        }
      }
      if (entered || setValue == 2) {
        if (activeTab2 == 4) {

          Input.clear();
          return 0;
        } else if (activeTab2 == 0) {
          setValue = CityData.poolStatus(cityId);

          // A pool status of 0 opens the city screen directly. A status of 1 asks for the city
          // data first and stays in this mode.
          if (setValue == 0) {

            panelMode = 22;
            CityScreen.setTimestamp(cityId);
            CityScreen.refresh();

            GameState.setState(10);
            CityScreen.selectMenuItem(4);

          } else if (setValue == 1) {
            CityScreen.setCityListIndex(2);
            CityScreen.requestCityInfo(0, cityId, null);
            TipPanel.showNotice("请求城池数据...");
          }
        } else if (activeTab2 == 1) {
          // The page moves only when it is above the first. setPage2 still runs when the page is
          // unchanged.
          if (pageIndex2 + 1 > 1) {
            pageIndex2--;
          }
          setPage2(pageIndex2);
        } else if (activeTab2 == 2) {
          Input.openTextInput("compage", "请输入页码", pageIndex2 + 1 + "", 0, 1, 5, 1, false);
        } else if (activeTab2 == 3) {
          if (pageIndex2 < pageCount - 1) {
            pageIndex2++;
          }
          setPage2(pageIndex2);
        }
      }
    } else if (panelMode == 7) {
        
      boolean backButton = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        if (Input.touchIn(1, bagKeys[0], bagKeys[1], bagKeys[2], bagKeys[3]) || Input.keyPressed(262144)) {
          bagTab = 0;
          TipPanel.markActive();
        }

        if (Input.keyPressed(65536)) {
          backButton = true;
        }

        ScrollBar.show(citySay, 3);
      }


      if (backButton || setValue == 2) {

        if (bagTab == 0) {

          return 0;
        }
      }
    } else if (panelMode == 29) {
      // The collection request is sent every frame while statusText is still empty.
      if (statusText.equals("")) {
        CityScreen.sendCollection(cityId, cityName);
      }
      int result;
      boolean backButton = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0){
        if(Input.touchIn(1, bagKeys[0], bagKeys[1], bagKeys[2], bagKeys[3]) || Input.keyPressed(262144)){
          bagTab = 0;
          TipPanel.markActive();
          Input.consume();
        }else if(Input.touchIn(1, cancelButtonRect[0], cancelButtonRect[1], cancelButtonRect[2], cancelButtonRect[3])){
          bagTab = 1;
          TipPanel.markActive();
          Input.consume();
        }else{
          // Both keys toggle the same two-way choice between bagTab 0 and 1.
          if (Input.keyPressed(1)) {
            if(bagTab==1){
              bagTab = 0;
            }else if(bagTab==0){
              bagTab = 1;
            }
          }
          if (Input.keyPressed(2)) {
            if(bagTab==1){
              bagTab = 0;
            }else if(bagTab==0){
              bagTab = 1;
            }
          }
  
          if (Input.keyPressed(65536)) {
            backButton = true;
          }
  
        }

      }

      if (backButton || setValue == 2) {

        if (bagTab == 0) {

          if (CityScreen.enabled) {
      
            CityScreen.pendingAction2 = 0;
            CityScreen.enabled = false;
            result = -1;
          } else {
            result = 0;
          }
        } else {
          if (bagTab == 1) {
            panelMode = 31;
            CityScreen.openInfoPanel(infoText);
          }
          result = -1;
        }
      } else {
        result = -1;
      }
      // A close with CityScreen.alpha 93 closes the panel. Any other value returns to mode 20.
      if (result == 0) {
        if (CityScreen.alpha == 93) {
          
          return 0;
        }
        panelMode = 20;
      }

    } else if (panelMode == 30) {
      boolean entered = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        if (Input.touchIn(1, expelBackRect[0], expelBackRect[1], expelBackRect[2], expelBackRect[3]) || Input.keyPressed(262144)) {
          expelTab = 1;
          TipPanel.markActive();
          Input.clear();
        } else if (Input.touchIn(1, expelPrevRect[0], expelPrevRect[1], expelPrevRect[2], expelPrevRect[3])) {
          expelTab = 2;
          TipPanel.markActive();
          Input.clear();
        } else if (Input.touchIn(1, expelNextRect[0], expelNextRect[1], expelNextRect[2], expelNextRect[3])) {
          expelTab = 3;
          TipPanel.markActive();
          Input.clear();
        }

        // Tab 0 is the list, 1 closes, 2 is the previous page and 3 is the next page. Key 1 cycles
        // 1, 3, 2, 0 and key 2 cycles 2, 3, 1, 0.
        if (expelTab != 0) {
          if (Input.keyPressed(1)) {
            if (expelTab == 1) {
              expelTab = 3;
            } else if (expelTab == 3) {
              expelTab = 2;
            } else if (expelTab == 2) {
              expelTab = 0;
            }
          } else if (Input.keyPressed(65536)) {
            entered = true;
          } else if (Input.keyPressed(2)) {
            if (expelTab == 3) {
              expelTab = 1;
            } else if (expelTab == 1) {
              expelTab = 0;
            } else if (expelTab == 2) {
              expelTab = 3;
            }
          }
          Input.consume();
        }

        selectedRow = SelectList.handleInput("expellist", 3);
        counter = SelectList.getIndex("expellist");

        if (SelectList.getSlotCount("expellist") != 0) {
          if (selectedRow >= 10000) {
            selectedRow = selectedRow - 10000;
            expelTab = 0;
            entered = true;
          } else if (selectedRow == SelectList.getSlotCount("expellist")) {
            selectedRow = SelectList.getSlotCount("expellist") - 1;
            if (selectedRow == SelectList.getSlotCount("expellist") - 1) {
              expelTab = 2;
            }
          } else if (selectedRow == -1) {
            selectedRow = 0;
          } else if (selectedRow <= -100) {
            selectedRow = -selectedRow - 100;
            expelTab = 0;
          }
        }
      }

      if (entered || setValue == 2) {
        if (expelTab == 1) {
          Input.clear();
          // When CityScreen.alpha is 99 the panel is closed through CityScreen.counterA instead of
          // going back to mode 20. The alpha checks for 93 to 98 in other modes follow the same
          // pattern.
          if (CityScreen.alpha == 99) {
            CityScreen.counterA = 0;
          } else {
            panelMode = 20;
          }
        } else if (expelTab == 0) {
          panelMode = 53;
          // Menu sizing example: on a 240x320 screen keyalt is 5 and row_h is 3. The menu is then
          // 70 wide and holds buttons 60 wide, and it is centred on the screen.
          row_h = 960 / screenHeight;
          int rspHeight = 5 * (TipPanel.getFrameWidth(7) + row_h + 5);
          int rspWidth = 50 + keyalt * 2 + 10;
          String ownerName;
          if (CityScreen.alpha == 99) {
            ownerName = CityScreen.kingName;
          } else {
            ownerName = CityData.ownerName(cityId);
          }
          ButtonDrawer.draw(items_button[7], 7, strId_button[7][0], strId_button[7][1], "", 50 + keyalt * 2);
          ButtonDrawer.draw(items_button[9], 7, strId_button[9][0], strId_button[9][1], "", 50 + keyalt * 2);
          ButtonDrawer.draw(items_button[2], 7, strId_button[2][0], strId_button[2][1], "", 50 + keyalt * 2);
          CacheReset.setVisible(garrisonlistup, false);
          if (CacheReset.runMenu(garrisonlistup, (screenWidth - rspWidth) / 2, (screenHeight - rspHeight) / 2, rspWidth, rspHeight) == 0) {
            // A fief held by the city owner offers expel_look, while any other fief offers
            // Garrison_expel. Mode 53 makes the same owner check to interpret the choice.
            if (ownerName.equals(CityScreen.fiefOwners[counter])) {
              CacheReset.addItem(garrisonlistup, items_button[9]);
            } else {
              CacheReset.addItem(garrisonlistup, items_button[7]);
            }
            CacheReset.addItem(garrisonlistup, items_button[2]);
          }
          CacheReset.show(garrisonlistup);
        } else if (expelTab == 2) {
          CityScreen.setLoadState(2);
          if (!expelBusy) {
            CityScreen.expelData = null;
            // Previous page is requested only above page 1. Next page is requested only while
            // expelLoadedPage is below expelPage. Both are skipped while expelBusy is set, and
            // expelData is cleared before any request.
            if (CityScreen.expelPage > 1) {
              SelectList.reset("expellist");
              CityScreen.requestFiefList(cityId, cityName, CityScreen.expelPage - 1);
            }
          }
        } else if (expelTab == 3) {
          CityScreen.setLoadState(2);
          if (!expelBusy) {
            CityScreen.expelData = null;
            if (CityScreen.expelLoadedPage < CityScreen.expelPage) {
              SelectList.reset("expellist");
              CityScreen.requestFiefList(cityId, cityName, CityScreen.expelLoadedPage + 1);
            }
          }
        }
      }

      // 列表数据到达后初始化一次
      if (expelListSize == 0 && CityScreen.expelEntries != null) {
        // expelListSize stays 0 until entries arrive. If the entry array is empty it also stays 0,
        // so initExpelList runs again on every frame.
        expelListSize = expelCount = CityScreen.expelEntries.length;
        initExpelList();
      }
      // This mode always keeps the panel open.
      return -1;
    } else if (panelMode == 31) {
      if ((setValue = CityScreen.updateInfoPanel()) == 0) {
        panelMode = 29;
      }
    } else if (panelMode == 34) {
      int rspOption;
      // Any nonzero timeout result ends this frame with that value. Otherwise page 1 of the fief
      // list is requested again on every frame while the panel is in this mode.
      if ((rspOption = TipPanel.checkTimeout()) != 0) {
        return rspOption;
      }

      TipPanel.showNotice("刷新列表中，请稍候！");
      CityScreen.requestFiefList(cityId, cityName, 1);
    } else if (panelMode == 32) {

      int menuResult = -1;

      // A menu result of 1 is turned into -1 so the panel stays open.
      if ((menuResult = BuildMenu.handleMenu()) == 1) {
        menuResult = -1;
      }

      return menuResult;
    } else if (panelMode == 40) {
      // canTax is recomputed every frame from the garrison count. When it is true, only
      // garrisonRect1 and key 262144 are handled here.
      if (CityData.garrisonCount(cityId) <= 0) {
        canTax = false;
      } else {
        canTax = true;
      }

      boolean entered = false;
      int t = TipPanel.getActiveState();
      if (t == 0) {
        if (Input.touchIn(1, garrisonRect1[0], garrisonRect1[1], garrisonRect1[2], garrisonRect1[3]) || Input.keyPressed(262144)) {
          dialogTab = 1;
          TipPanel.markActive();
        }

        if (!canTax) {
          if (Input.touchIn(1, garrisonRect2[0], garrisonRect2[1], garrisonRect2[2], garrisonRect2[3])) {
            dialogTab = 0;
            TipPanel.markActive();
          }
          if (Input.keyPressed(1)) {
            if(dialogTab==1){
              dialogTab = 0;
            }else if(dialogTab==0){
              dialogTab = 1;
            }
          } else if (Input.keyPressed(65536)) {
            entered = true;
          } else if (Input.keyPressed(2)) {
            if(dialogTab==0){
              dialogTab = 1;
            }else if(dialogTab==1){
              dialogTab = 0;
            }

            Input.consume();
          }

        }
      }

      if (entered || t == 2) {
        if (dialogTab == 1) {
          Input.clear();
          if (CityScreen.alpha == 98) {
            CityScreen.counterA = 0;
          } else {
            panelMode = 20;
          }
        } else if (dialogTab == 0) {
          Input.clear();
          if (CityScreen.alpha == 98) {
            // When CityScreen.alpha is 98 the level-up targets CityScreen's city rather than this
            // panel's.
            CityScreen.sendTraitLevelUp(CityScreen.cityId, CityScreen.cityName);
          } else {
            CityScreen.sendTraitLevelUp(cityId, cityName);
          }
          panelMode = 40;

          update2Helper();
        }
      }
    } else if (panelMode == 50) {
      // -100 cancels and 0 or more is the chosen rate. Other negative values mean the adjuster is
      // still open, so nothing happens.
      long rate = NationPanel.handleAdjustInput();
      if (CityScreen.alpha == 97) {
        if (rate == -100L) {
          CityScreen.counterA = 0;
        } else if (rate >= 0L) {
          TipPanel.showNotice("税率调整中，请稍候......");
          CityScreen.sendResetTax(CityScreen.cityId, CityScreen.cityName, (int) rate);
          CityScreen.counterA = 0;
        }
      } else {
        if (rate == -100L) {
          panelMode = 20;
        } else if (rate >= 0L) {
          CityScreen.sendResetTax(cityId, CityData.cityName(cityId), (int) rate);
          if (fleeFlag) {
            panelMode = 20;
          }
        }
      }
    } else if (panelMode == 60) {
      // The garrison list is built once, when BuildMenu first holds data.
      if (garrisonCount == 0 && BuildMenu.listSize != 0) {
        garrisonCount = BuildMenu.fiefIds.length;
        initGarrisonList();
      }

      garrisonIndex = SelectList.getIndex("garrisonlist");

      boolean entered = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        
        // The send button returns at once, which skips key handling and the list for this frame.
        if(Input.touchIn(1, sendRect[0], sendRect[1], sendRect[2], sendRect[3]) || Input.keyPressed(131072)){
          activeTab = 2;
          TipPanel.markActive();
          return -1;
        }else
        if(Input.touchIn(1, buildTabBounds[0], buildTabBounds[1], buildTabBounds[2], buildTabBounds[3]) || Input.keyPressed(262144)){
          activeTab = 3;
          TipPanel.markActive();
        }else
        if( Input.touchIn(1, permissionRect[0], permissionRect[1], permissionRect[2], permissionRect[3]) ){
          activeTab = 0;
          TipPanel.markActive();
        }
        // Tab 1 is the list. Key 2 cycles 0, 1, 2, 3, 0, and key 1 cycles the same tabs in
        // reverse.
        if (activeTab != 1) {
          if (Input.keyPressed(1)) {
            if(activeTab==1){
              activeTab = 0;
            }else if(activeTab==2){
              activeTab = 1;
            }else if(activeTab==3){
              activeTab = 2;
            }else if(activeTab==0){
              activeTab = 3;
            }
          } else if (Input.keyPressed(65536)) {
            entered = true;
          } else if (Input.keyPressed(2)) {
            if(activeTab==0){
              activeTab = 1;
            }else if(activeTab==1){
              activeTab = 2;
            }else if(activeTab==2){
              activeTab = 3;
            }else if(activeTab==3){
              activeTab = 0;
            }
          }
          Input.consume();
        }

        hoverIndex = SelectList.getIndex("garrisonlist");

        selectedRow = SelectList.handleInput("garrisonlist", 3);

        if (SelectList.getSlotCount("garrisonlist") != 0) {
            if (selectedRow >= 10000) {
              selectedRow = selectedRow - 10000;
              activeTab = 1;
              entered = true;
            } else if (selectedRow == SelectList.getSlotCount("garrisonlist")) {
              selectedRow = SelectList.getSlotCount("garrisonlist") - 1;
              if (selectedRow == SelectList.getSlotCount("garrisonlist") - 1) {
                activeTab = 2;
              }
            } else if (selectedRow == -1) {
              selectedRow = 1;
              activeTab = 0;
            } else if (selectedRow <= -100) {
              selectedRow = -selectedRow - 100;
              activeTab = 1;
            }
        }

      }

      if (entered || setValue == 2) {
        if (activeTab == 3) {

          if (CityScreen.alpha == 96) {
            CityScreen.counterA = 0;
          }
        } else if (activeTab == 2) {
          panelMode = 2;

          ListStoreHelper.startBattle(null, 5, cityId, cityName);
        } else if (activeTab == 1) {
          // The command menu opens only when the current name equals the label of the hovered
          // city.
          if (AllyStore.currentName().equals(BuildMenu.cityLabels[hoverIndex])) {
            panelMode = 23;
            row_h = 960 / screenHeight;
            int rspHeight = 5 * (TipPanel.getFrameWidth(7) + row_h + 5);
            int rspWidth = 50 + keyalt * 2 + 10;
            ButtonDrawer.draw(items_button[7], 7, strId_button[7][0], strId_button[7][1], "", 50 + keyalt * 2);
            ButtonDrawer.draw(items_button[8], 7, strId_button[8][0], strId_button[8][1], "", 50 + keyalt * 2);
            ButtonDrawer.draw(items_button[2], 7, strId_button[2][0], strId_button[2][1], "", 50 + keyalt * 2);
            CacheReset.setVisible(garrisonlistup, false);
            if (CacheReset.runMenu(garrisonlistup, (screenWidth - rspWidth) / 2, (screenHeight - rspHeight) / 2, rspWidth, rspHeight) == 0) {
              if (!AllyStore.currentName().equals(BuildMenu.cityLabels[hoverIndex])) {
                CacheReset.addItem(garrisonlistup, items_button[7]);
              } else {
                CacheReset.addItem(garrisonlistup, items_button[8]);
              }

              CacheReset.addItem(garrisonlistup, items_button[2]);
            }

            CacheReset.show(garrisonlistup);
          }
        } else if (activeTab == 0) {
          panelMode = 70;
          initHelpCommands();
        }
      }
    } else if (panelMode == 61) {
      int rspInner = CityScreen.pollAnnounceState();
      if (rspInner == 0) {
        if (CityScreen.alpha == 95) {
          CityScreen.counterA = 0;
        } else {
          panelMode = 20;
        }
      } else if (rspInner == 1) {
        if (!CityScreen.announcement2.equals(CityData.notice(cityId))) {
          CityScreen.requestModifyNotice(cityId, null, CityScreen.announcement2);
          TipPanel.showNotice("修改公告");
        }

        if (CityScreen.alpha == 95) {
          CityScreen.counterA = 0;
        } else {
          panelMode = 20;
        }
      }
    } else if (panelMode == 23) {
      // Each menu command is matched by its item key. Return goes back to the garrison list, and
      // expel sends the fief id at hoverIndex.
      String cmdKey = getSelectedItemName(garrisonlistup);
      if (cmdKey.equals(items_button[2])) {
        panelMode = 60;
      } else if (cmdKey.equals(items_button[7])) {
        TipPanel.showNotice("驱逐中,请稍侯!!");
        CityScreen.requestForceExpel(cityId, null, BuildMenu.fiefIds[hoverIndex]);
        panelMode = 60;
      } else if (cmdKey.equals(items_button[8])) {
        panelMode = 63;
        BuildMenu.setListType(0, 0);
      }
    } else if (panelMode == 70) {
      long b;
      if (CityScreen.alpha == 96) {
        b = CityScreen.cityId;
      } else {
        b = cityId;
      }

      permissionLevel = CacheReset.getSelected(taxList);
      // The choice is applied only once the list value at index 3 ends in "2", the same confirm
      // marker as in homdownlist.
      if ((CacheReset.getValue(taxList, 3)).endsWith("2")) {
        TipPanel.showNotice("权限设置中.请稍侯!!");
        CityScreen.sendChangeResidePermission(CityData.cityId(b), CityData.cityName(b), permissionLevel);
        if (pendingSave) {
          pendingSave = false;
        }
        panelMode = 60;
      }
    } else if (panelMode == 80) {
      String inputText;
      // A non-empty typed name replaces the stored one, so an empty result keeps the previous
      // name.
      if (!(inputText = Input.getText(inputKeys[0])).equals("")) {
        cityNameInput[0] = inputText;
      }

      cmdHover = CacheReset.getSelected(homdownlist);
      if ((CacheReset.getValue(homdownlist, 3)).endsWith("2")) { // 确定
        if (cmdHover == 0) {
          Input.openTextInput(inputKeys[0], "新名字", cityNameInput[0], 0, 3, 16, 0, false);
        } else if (cmdHover == 2) {
          // When CityScreen.alpha is 94 the yield first asks for confirmation and sets alpha to
          // 75. Otherwise the yield request is sent at once.
          if (CityScreen.alpha == 94) {
            TipPanel.showDialog("确定要将" + cityName + "城池城主职位让贤给" + cityNameInput[0] + "?", 0);
            CityScreen.alpha = 75;
          } else {
            CityScreen.sendYield(cityId, cityName, 0L, inputText);
          }

          panelMode = 20;
        } else if (cmdHover == 1) { // 取消操作
          if (CityScreen.alpha == 94) {
            CityScreen.counterA = 0;
          } else {
            panelMode = 20;
          }
        }
        Input.clear();
      }

      // Key 262144 cancels and key 131072 yields, the same as menu items 1 and 2.
      if (Input.keyPressed(262144)) {
        if (CityScreen.alpha == 94) {
          CityScreen.counterA = 0;
        } else {
          panelMode = 20;
        }
      } else if (Input.keyPressed(131072)) {
        if (CityScreen.alpha == 94) {
          TipPanel.showDialog("确定要将" + cityName + "城池城主职位让贤给" + cityNameInput[0] + "?", 0);
          CityScreen.alpha = 75;
        } else {
          CityScreen.sendYield(cityId, cityName, 0L, inputText);
        }

        panelMode = 20;
      }

    } else if (panelMode == 53) {
      String ownerName;
      if (CityScreen.alpha == 99) {
        ownerName = CityScreen.kingName;
      } else {
        ownerName = CityData.ownerName(cityId);
      }
      String cmdKey = getSelectedItemName(garrisonlistup);
      // The owner check matches the one used when the menu was built, so the same item keys are
      // expected here.
      if (ownerName.equals(CityScreen.fiefOwners[counter])) {
        if (cmdKey.equals(items_button[2]))
        {
          panelMode = 30;
        } else if (cmdKey.equals(items_button[9])) {
          BuildMenu.reset();
          BuildMenu.loadItemList(CityScreen.fiefIds[counter]);
          GameState.setState(12);
        }
      } else
      {

        if (cmdKey.equals(items_button[2]))
        {
          panelMode = 30;
        } else if (cmdKey.equals(items_button[7])) {
          BuildMenu.setResultMode(0);
          CityScreen.alpha = 73;
          short[] opts = new short[1];
          opts[0] = 101;
          BuildMenu.setOptions(opts, 4896);
        }
      }

    } else if (panelMode == 21) {
      CityScreen.setTimestamp(cityId);
      GameState.setState(10);
    } else if (panelMode == 24) {
      int rspState = BuildMenu.handleListInput();
      if (rspState == 0) {
        return 0;
      } else if (rspState == 1) {
        panelMode = 2;
        ListStoreHelper.startBattle(null, 5, cityId, cityName);
      }
    } else if (panelMode == 2) {
      int rspState;
      // Both 0 and -100 close the panel.
      if ((rspState = ListStoreHelper.updateState2()) == 0 || rspState == -100) {
        return 0;
      }
    } else if (panelMode == 63) {
      int rspState;
      // 1 starts a type-8 request for the hovered fief. The cost is taken from cityCosts at
      // scrollOffset. 0 returns to the garrison list, and any other value is passed up.
      if ((rspState = BuildMenu.handleListInput()) == 1) {
        panelMode = 64;
        long[] ids = new long[]{BuildMenu.fiefIds[hoverIndex]};
        ListStoreHelper.selectedCost = (int) BuildMenu.cityCosts[BuildMenu.scrollOffset];
        ListStoreHelper.startBattle(ids, 8, ListStoreHelper.selectedCost, cityName);
      } else if (rspState != 0) {
        return rspState;
      } else {
        panelMode = 60;
      }
    } else if (panelMode == 22) {

      CityScreen.update();
          
    } else if (panelMode == 64) { 
            
      int rspState;
      // -100 closes the panel. Any other value, including -1, is passed up unchanged.
      if ((rspState = ListStoreHelper.updateState2()) == -100) {
        return 0;
      } else {
        return rspState;
      }
          
    }
    
    return -1;
  }

}
