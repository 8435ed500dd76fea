package unnamed;

/**
 * Shop purchase screen and owned-city list. All state is static, so only one shop session and one
 * list can be active at a time. Layout sizes are read from the screen once, when the class loads.
 */
public final class BuildMenu {

  public static int state;
  private static int screenWidth = Screen.getWidth();
  private static int screenHeight = Screen.getHeight();
  private static int lineHeight = Graphics2.getFontHeight();
  /**
   * Scales a 5-pixel unit from a 240x320 base; a 480-pixel-wide screen gives unitWidth 10.
   */
  private static int unitWidth = 5 * screenWidth / 240;
  private static int unitHeight = 5 * screenHeight / 320;
  static int panelWidth = 0;
  static int panelHeight = 0;
  static int listHeight = 0;
  private static int buttonHeight = TipPanel.getBarHeight(8);
  private static int buttonWidth = 40 + 2 * unitWidth;
  private static int wideButtonWidth = 60 + 2 * unitWidth;
  static boolean loaded = false;
  static long fiefId = -1L;
  private static int cityIndex;
  static short[] buildQueueData;
  static short[] contentRect;
  static int subState;
  static final int KEY_CODE = Background.getImageHeight(1876, 0);
  static int buildSelection = 0;
  private static int menuState;
  private static byte confirmState;
  private static int buildState;
  private static byte buildMode = 0;
  static int scrollOffset = 0;
  private static byte gameMode;
  private static int currentCategory;
  private static byte adjustMode;
  private static boolean buying;
  private static int maxBuyCount;
  private static int bonusValue2;
  private static short[] bonusIds;
  private static boolean bonusReady;
  private static byte bonusMode;
  private static int bonusTimer;
  private static short[] bonusSprites;
  private static byte bonusFlag;
  private static long[] bonusTimes;
  private static long[] cityNameTimes;
  private static int[] cityNameLengths;
  private static short[] cityNameIcons;
  private static short[] cityNameSprites;
  private static byte cityNameFlag;
  public static long cityTimer;
  public static int cursorX;
  public static int garrisonCapacity;
  public static int selectedValue;

  /**
   * Advances the shop by one frame. Returns 0 when the user leaves, 1 once a purchase request has
   * been sent, and -1 while the shop stays open. gameMode 0 is the item detail menu, 2 the
   * quantity panel and 4 the recharge screen.
   */
  public static int stepShopState() {
    if (gameMode == 0) {
      String key = "propdec";

      if (Input.isPressed(131072)) {
        TipPanel.playKeySound();
        CacheReset.select(key, 0);
        Input.clear();
      } else if (Input.isPressed(262144)) {
        TipPanel.playKeySound();
        CacheReset.select(key, 1);
        Input.clear();
      }

      int result2;
      String event = CacheReset.pollEvent(key, 3);

      // Menu events end in "2" when an item is activated; any other event is ignored here.
      if (event.endsWith("2")) {
        byte res = CacheReset.getSelected(key);

        if (res == 0) {
          sendItemMallRequest(currentCategory);
          TipPanel.showWaiting("\u83b7\u53d6\u5546\u54c1\u5217\u8868\u4e2d\u3002\u3002");
          result2 = -1;
        } else if (res == 1) {
          CacheReset.clearMenu(key, true);
          result2 = 0;
        } else {
          result2 = -1;
        }
      } else {
        result2 = -1;
      }

      if (result2 == 0) {
        return 0;
      }
    } else {
      int result;

      if (gameMode == 2) {
        int outcome = -1;

        if (!buying) {
          String inputText = Input.getText("buyadjust");

          // Typed text is applied only if it is non-empty, numeric and differs from the current
          // count. It is then clamped to 1..100.
          if (!inputText.equals("") &&
              !inputText.equals(new StringBuffer().append(bonusValue2)
                                                  .append("").toString()) &&
              Screen.isNumber(inputText)) {
            long v = Screen.parseNumber(inputText);

            if (v < 1L) {
              bonusValue2 = 1;
            } else if (v > 100L) {
              bonusValue2 = 100;
              TipPanel.showTip("同一道具一次最多只能购买\u0031-100个.");
            } else {
              bonusValue2 = (int) v;
            }

            // Clearing the text stops the same entry from being applied again on later frames.
            Input.clearText("buyadjust");
          }

          if (Input.isPointerIn(1, TipPanel.frameX + 5, bonusIds[1], panelWidth,
                bonusIds[3]) ||
              Input.isPointerIn(8, TipPanel.frameX + 5, bonusIds[1], panelWidth,
                bonusIds[3])) {
            // map the pointer position on the slider to a buy count
            int x = Input.getPointerX();
            // delta is measured from the slider's left edge, bonusIds[0]. With maxBuyCount 50 and
            // a 200-pixel slider, delta 100 gives 25. Positions left of the bar give 0 and
            // positions past it give maxBuyCount.
            int delta = x - bonusIds[0];

            if ((delta > 0) && (delta < bonusIds[2])) {
              bonusValue2 = (maxBuyCount * delta) / bonusIds[2];
            } else if (delta <= 0) {
              bonusValue2 = 0;
            } else if (delta >= bonusIds[2]) {
              bonusValue2 = maxBuyCount;
            }
          } else if (Input.isPressed(131072)) {
            TipPanel.playKeySound();
            CacheReset.select("buyadjust", 1);
            Input.clear();
          } else if (Input.isPressed(262144)) {
            TipPanel.playKeySound();
            CacheReset.select("buyadjust", CacheReset.getItemCount("buyadjust") - 1);
            Input.clear();
          } else {
            // Stepping with keys never goes below 1 or above maxBuyCount.
            if (Input.isPressed(4) || Input.isRepeated(4)) {
              if (bonusValue2 > 1) {
                bonusValue2 -= 1;
              }
            } else if ((Input.isPressed(8) || Input.isRepeated(8)) &&
                (bonusValue2 < maxBuyCount)) {
              bonusValue2 += 1;
            }

            int[] rect = Analytics.getState("buyadjust");
            // When flag is false, focus is forced onto the button row (adjustMode 1). Focus can
            // move back to the scroll area only from button 0, and only while flag is true.
            boolean flag = rect[7] > rect[3];

            // adjustMode chooses which widget gets input code 3; the other gets 2. 0 gives it to
            // the scroll area, 1 to the buttons.
            if ((Analytics.handleInput("buyadjust", (adjustMode == 0) ? 3 : 2) == 2) ||
                !flag) {
              adjustMode = 1;
            }

            if ((adjustMode == 1) &&
                (CacheReset.getSelected("buyadjust") == 0) && Input.isPressed(1) && flag) {
              adjustMode = 0;
              Input.clear();
            } else {
              String key = "buyadjust";
              String event = CacheReset.pollEvent("buyadjust",
                  (adjustMode == 1) ? 3 : 2);

              if (event.endsWith("2")) {
                adjustMode = 1;

                byte choice = CacheReset.getSelected("buyadjust");

                if (choice == 0) {
                  loaded = true;

                  String msg = "输入购买的数量";
                  String defText = new StringBuffer().append(bonusValue2)
                                                     .append("").toString();

                  Input.openTextInput(key, msg, defText, 0, 0, 10, 1, false);
                } else if (choice == 1) {
                  // Moves to the currency choice. openTypeSelect clears bonusReady, so the confirm
                  // stage starts fresh each time.
                  buying = true;
                  openTypeSelect();
                } else if (choice == 2) {
                  // Switches to the recharge screen after this frame's checks; see gameMode 4
                  // below.
                  outcome = 2;
                } else if (choice == 3) {
                  CacheReset.clearMenu("buyadjust", true);
                  outcome = 0;
                }
              } else if (event.endsWith("1")) {
                adjustMode = 1;
              }
            }
          }
        } else if (buying) {
          // bonusReady means the confirm dialog is showing. Before that, input goes to the
          // currency menu.
          if (bonusReady) {
            result = TipPanel.getConfirmResult();

            if (result == 0) {
              cityNameFlag = (byte) 0;

              String key = "buyMallGood";

              // The packet carries the item id, the count as a short and the currency mode (0
              // gold, 1 silver). The count is at most 100, so it fits in a short.
              PacketBuilder.begin(key);
              PacketBuilder.writeLong(key, cityNameTimes[0]);
              PacketBuilder.writeShort(key, (short) bonusValue2);
              PacketBuilder.writeByte(key, (byte) bonusMode);

              byte[] data = PacketBuilder.toBytes(key);

              PacketBuilder.release(key);
              NetworkSender.send((short) 4354, data);
              TipPanel.showWaiting("\u8d2d\u4e70\u9053\u5177\u3002\u3002");
              result = 1;
            } else if (result == 1) {
              // Cancelling the confirm dialog returns to quantity adjustment by clearing buying.
              result = 0;
            } else {
              result = -1;
            }
          } else {
            String key = "buytype";
            String event = CacheReset.pollEvent("buytype", 3);

            if (event.endsWith("2")) {
              // Strips the trailing event marker to get the item tag.
              event = event.substring(0, event.length() - 1);

              if (event.equals("buytype_gold")) {
                // Total cost is count times unit price; 3 items at 20 gold cost 60.
                if (ArrayReader.getGold() < (bonusValue2 * cityNameIcons[0])) {
                  TipPanel.showTip("\u9ec4\u91d1\u4e0d\u8db3!");
                  result = 0;
                } else {
                  bonusReady = true;
                  bonusMode = 0;
                  TipPanel.showConfirm(new StringBuffer().append("购买")
                                               .append(bonusValue2).append("个")
                                               .append(ItemInfo.getName(
                          currentCategory)).append(",")
                                               .append("需要花费")
                                               .append((bonusValue2 *
                          cityNameIcons[0]))
                                               .append("个黄金。您确定要购买吗?")
                                               .toString(), 0);
                  result = -1;
                }
              } else if (event.equals("buytype_silver")) {
                if (ArrayReader.getSilver() < (bonusValue2 * cityNameSprites[0])) {
                  TipPanel.showTip("\u767d\u94f6\u4e0d\u8db3!");
                  result = 0;
                } else {
                  bonusReady = true;
                  bonusMode = 1;
                  TipPanel.showConfirm(new StringBuffer().append("购买")
                                               .append(bonusValue2).append("个")
                                               .append(ItemInfo.getName(
                          currentCategory)).append(",")
                                               .append("需要花费")
                                               .append((bonusValue2 *
                          cityNameSprites[0]))
                                               .append("个白银。您确定要购买吗?")
                                               .toString(), 0);
                  result = -1;
                }
              } else if (event.equals("buytype_Return")) {
                CacheReset.clearMenu(key, true);
                result = 0;
              } else {
                result = -1;
              }
            } else {
              result = -1;
            }
          }

          // 0 leaves the purchase flow and goes back to the quantity panel. 1 reports the sent
          // purchase to the caller.
          if (result == 0) {
            buying = false;
          } else if (result == 1) {
            outcome = 1;
          }
        }

        if (outcome == 1) {
          return 1;
        }

        if (outcome == 0) {
          return 0;
        }

        if (outcome == 2) {
          gameMode = 4;
          Recharge.requestChannels();
        }
      } else if ((gameMode == 4) && (Recharge.update() == 0)) {
        gameMode = 2;
        layoutBuyPanel();
        computeMaxBuyCount();
      }
    }

    return -1;
  }

  /**
   * Draws the screen that matches gameMode. Positions must match those used by layoutBuyPanel and
   * stepShopState.
   */
  public static void drawShop() {
    int i;

    if (gameMode == 0) {
      drawPanelFrame((short) 2751);
      TipPanel.drawBox(5, TipPanel.frameX + 5, TipPanel.contentY + unitHeight,
        panelWidth, panelHeight);
      CacheReset.drawMenu("propdec", true);

      i = TipPanel.frameX + 10;

      int i_541_ = TipPanel.contentY + (2 * unitHeight);

      Graphics2.setColor(5242587);
      Graphics2.setColor(16383799);
      Graphics2.drawString(ItemInfo.getName(currentCategory), i,
        i_541_ + lineHeight, 0);
      Graphics2.setColor(3328089);
      Graphics2.drawString("\u3010\u540d\u79f0\u3011", i, i_541_, 0);
      Graphics2.drawString("\u3010\u9053\u5177\u8bf4\u660e\u3011",
        i, i_541_ + (2 * Graphics2.getFontHeight()), 0);

      i_541_ += 3 * Graphics2.getFontHeight();

      String str = new StringBuffer().append(ItemInfo.getDescription(currentCategory))
                                     .append(ItemInfo.getEffect(currentCategory))
                                     .toString();

      Graphics2.drawText(str, i, i_541_,
        i, i_541_, panelWidth - 2 * unitWidth,
        panelHeight - 2 * unitHeight);
    } else if (gameMode == 2) {
      drawPanelFrame((short) 2560);
      // Fill percentage of the slider; it is full when nothing is affordable. A count of 25 out of
      // 50 gives 50.
      i = (maxBuyCount <= 0) ? 100
                             : (bonusValue2 * 100) / maxBuyCount;

      if (i > 100) {
        i = 100;
      }

      int knobHeight = Background.getImageHeight(1893, 0);
      int knobWidth = Background.getImageWidth(1893, 0);

      int x = TipPanel.frameX + 5;
      int y = TipPanel.contentY + 5;

      TipPanel.drawBox(5, x, y, panelWidth, panelHeight);

      int cy = y;
      int viewHeight = panelHeight - listHeight - 5;

      Analytics.draw("buyadjust", x + panelWidth - 10, y + 3, viewHeight - 6);

      // The clip is saved here and restored after the scrolled content, so the slider and buttons
      // below are not clipped.
      int[] cliprect = Graphics2.getClip();

      Graphics2.setClip(x, y + 5, panelWidth, viewHeight);

      // Content is shifted up by the scroll offset. cy keeps the unscrolled top for the
      // description text.
      int y2 = y - Analytics.getState("buyadjust")[5];
      int pw = 5;

      y = y2 + 5;
      x += pw;

      short sprout = TipPanel.getIconId(ItemInfo.getIcon(currentCategory), 0);
      int img_h1 = Background.getImageHeight(sprout, 0);
      int img_w1 = Background.getImageWidth(sprout, 0);

      Background.drawImage(sprout, x, y, 0);
      TipPanel.drawColoredString(ItemInfo.getName(currentCategory),
        x + img_w1 + pw, y, 0, 8321219);

      String stockText = new StringBuffer().append(cityNameLengths[0])
                                           .append("").toString();

      // A negative stock means no limit. computeMaxBuyCount likewise caps by stock only when it is
      // positive.
      if (cityNameLengths[0] < 0) {
        stockText = "无限量";
      }

      TipPanel.drawColoredString(new StringBuffer().append("库存:").append(stockText).toString(),
        x + img_w1 + pw, y + lineHeight, 0, 8321219);
      // The row is as tall as the icon or two text lines, whichever is taller. This is the same
      // rule layoutBuyPanel uses for the content height.
      y = (img_h1 > (2 * lineHeight)) ? (y + img_h1)
                                      : (y + (2 * lineHeight));
      y += 5;

      int tmpx = x;

      TipPanel.drawColoredString("\u552e\u4ef7:", x, y, 0, 6280918);
      x += Graphics2.stringWidth("\u552e\u4ef7\uff1a");

      int iw = Background.getImageWidth(2006, 0);

      Background.drawImage(2006, x, y + 5, 0);
      Graphics2.drawString(new StringBuffer().append(cityNameIcons[0]).append("")
                                    .toString(),
        x + iw + 2, y, 0);

      // The silver price is shown only when it is positive, matching the options offered in
      // openTypeSelect.
      if (cityNameSprites[0] > 0) {
        Graphics2.drawString("\u6216",
          x + iw + 2 + Graphics2.stringWidth(new StringBuffer().append(
                cityNameIcons[0]).append("").toString()), y, 0);

        Background.drawImage(2005,
          x + Graphics2.stringWidth(new StringBuffer().append(cityNameIcons[0]).append(
                " \u6216 ").toString()) + Background.getImageWidth(2006, 0), y + 5, 0);
        Graphics2.drawString(new StringBuffer().append(cityNameSprites[0]).append("")
                                      .toString(),
          x + Graphics2.stringWidth(new StringBuffer().append(cityNameIcons[0]).append(
                " \u6216 ").toString()) + (2 * Background.getImageWidth(2006, 0)), y, 0);
      }

      y += lineHeight;
      x = tmpx + Graphics2.stringWidth("\u73b0\u6709\u9ec4\u91d1\uff1a");
      TipPanel.drawColoredString("\u73b0\u6709\u9ec4\u91d1:", tmpx, y, 0, 6280918);
      Background.drawImage(2006, x, y + 5, 0);
      Graphics2.setColor(8321219);
      Graphics2.drawString(new StringBuffer().append(ArrayReader.getGold()).append("")
                                    .toString(),
        x + Background.getImageWidth(2006, 0) + 2, y, 0);
      y += lineHeight;
      x = tmpx + Graphics2.stringWidth("\u73b0\u6709\u767d\u94f6\uff1a");
      TipPanel.drawColoredString("\u73b0\u6709\u767d\u94f6:", tmpx, y, 0, 6280918);
      Background.drawImage(2005, x, y + 5, 0);
      Graphics2.setColor(8321219);
      Graphics2.drawString(new StringBuffer().append(ArrayReader.getSilver()).append("")
                                    .toString(),
        x + Background.getImageWidth(2006, 0) + 2, y, 0);
      y += lineHeight;
      Graphics2.setColor(3328089);

      Graphics2.drawText(new StringBuffer().append("\u3010\u9053\u5177\u8bf4\u660e\u3011\n")
                                    .append(ItemInfo.getDescription(currentCategory))
                                    .append(ItemInfo.getEffect(currentCategory)).toString(),
        tmpx, y, tmpx, cy, panelWidth - 10 - 10, viewHeight);
      Graphics2.setClip(cliprect[0], cliprect[1], cliprect[2], cliprect[3]);
      y = TipPanel.contentY + 5 + panelHeight - listHeight;
      TipPanel.drawBar(tmpx, y - 5, 10, panelWidth - 10, "", false);
      y += 5;

      int x2 = CacheReset.getItemX("buyadjust", "buyadjust_inputadjust") -
        Graphics2.stringWidth("购买数：");

      TipPanel.drawColoredString("购买数：", x2, y, 0, 3381657);
      TipPanel.drawProgressBar(bonusIds[0], bonusIds[1] + (bonusIds[3] / 3),
        bonusIds[2], i, 2);
      Background.drawImage(1893,
        (bonusIds[0] + ((bonusIds[2] * i) / 100)) - (knobWidth / 2),
        bonusIds[1] + ((bonusIds[3] - knobHeight) / 2) - 3, 0);
      ButtonDrawer.setText("buyadjust_inputadjust",
        new StringBuffer().append(bonusValue2).append("").toString());
      CacheReset.drawMenuWithFocus("buyadjust", adjustMode == 1, true);

      // The currency menu or the confirm dialog is drawn over the panel.
      if (buying) {
        if (bonusReady) {
          TipPanel.drawConfirm();
        } else {
          TipPanel.drawBox(4, CacheReset.getBounds("buytype")[0] - 5,
            CacheReset.getBounds("buytype")[1] - 5,
            CacheReset.getBounds("buytype")[2] + 10,
            CacheReset.getBounds("buytype")[3] + 10);
          CacheReset.drawMenuWithFocus("buytype", true, false);
        }
      }
    } else if (gameMode == 4) {
      Recharge.draw();
    }
  }

  /**
   * Builds the quantity panel. h2 must add up the same rows drawShop draws: icon row, 5-pixel gap,
   * three price/balance lines and the description. Otherwise the scroll range will not match.
   */
  private static void layoutBuyPanel() {
    String key = "buyadjust";
    String[] tags = { "buyadjust_inputadjust", "buyadjust_adjustbuy",
                      "buyadjust_adjustcharge", "buyadjust_adjustreturn" };

    panelWidth = TipPanel.frameWidth - 10;
    panelHeight = TipPanel.contentHeight - buttonHeight - 15;

    int sliderWidth = panelWidth * 3 / 4;
    // The slider area is three knob heights tall. listHeight reserves that plus 35 pixels below
    // the scroll view.
    int sliderHeight = Background.getImageHeight(1893, 0) * 3;

    int h2 = TipPanel.getTextHeight(new StringBuffer().append("【道具说明】\n")
                                          .append(ItemInfo.getDescription(currentCategory))
      .append(ItemInfo.getEffect(currentCategory)).toString(), panelWidth - 20) + lineHeight;

    short icon = TipPanel.getIconId(ItemInfo.getIcon(currentCategory), 0);
    int iconHeight = Background.getImageHeight(icon, 0);

    if (iconHeight > 2 * lineHeight) {
      h2 += iconHeight;
    } else {
      h2 += 2 * lineHeight;
    }

    h2 += 3 * lineHeight + 5;
    listHeight = sliderHeight + 25 + 10;

    int y3 = TipPanel.contentY + 5 + panelHeight - listHeight;
    int x = Graphics2.stringWidth("\u8d2d\u4e70\u6570");

    CacheReset.clearMenu(key, true);
    ButtonDrawer.create(tags[0], 11, -1, -1, "", panelWidth / 2);
    ButtonDrawer.create(tags[1], 8, 2557, 2557, "\u8d2d\u4e70",
      buttonWidth);
    ButtonDrawer.create(tags[2], 8, 2560, 2560, "", buttonWidth);
    ButtonDrawer.create(tags[3], 8, 2547, 2547, "", buttonWidth);
    // Positions are assigned only when the menu holds no items.
    if (CacheReset.getSize(key) == 0) {
      int y2 = TipPanel.frameY + TipPanel.frameHeight - buttonHeight - 5;

      // Centers the label and the input box together, then shifts right by the label width. With
      // screen 240, panelWidth 200 and label 40, x is 90.
      CacheReset.addItem(key, tags[0], (screenWidth -
        (panelWidth / 2 + x)) / 2 + x,
        y3 + 5 + ((25 - TipPanel.getBarHeight(11)) / 2));
      CacheReset.addItem(key, tags[2], TipPanel.frameX + 5, y2);
      CacheReset.addItem(key, tags[1], (screenWidth - buttonWidth) / 2, y2);
      CacheReset.addItem(key, tags[3],
        TipPanel.frameX + TipPanel.frameWidth - 5 - buttonWidth, y2);
    }

    CacheReset.select(key, 1);
    // bonusIds holds the slider rectangle (x, y, width, height). It is used for both pointer hit
    // tests and drawing.
    bonusIds = new short[4];

    bonusIds[0] = (short) ((screenWidth - sliderWidth) / 2);
    bonusIds[1] = (short) (y3 + 30);
    bonusIds[2] = (short) sliderWidth;
    bonusIds[3] = (short) sliderHeight;
    Analytics.create(key);
    Analytics.setViewport(key, new short[] { (short) (TipPanel.frameX + 10),
      (short) (TipPanel.contentY + 10), (short) panelWidth,
      (short) ((panelHeight - listHeight) - 10) });
    Analytics.setContentSize(key, panelWidth - 10, h2);
    buying = false;
  }

  /**
   * The player pays in one currency, so the maximum is whichever currency affords more. 500 gold
   * at 20 gives 25; 300 silver at 50 gives 6; the result is 25. It is then capped by positive
   * stock and by 100.
   */
  private static void computeMaxBuyCount() {
    long gold = ArrayReader.getGold() / cityNameIcons[0];
    long silver = 0L;

    if (cityNameSprites[0] > 0) {
      silver = ArrayReader.getSilver() / cityNameSprites[0];
    }

    maxBuyCount = (int) ((gold > silver) ? gold : silver);

    if ((cityNameLengths[0] > 0) &&
        (cityNameLengths[0] < maxBuyCount)) {
      maxBuyCount = cityNameLengths[0];
    }

    adjustMode = 1;

    // The count starts at 1 when anything is affordable, otherwise at 0.
    if (maxBuyCount >= 1) {
      if (maxBuyCount >= 100) {
        maxBuyCount = 100;
      }

      bonusValue2 = 1;
    } else {
      bonusValue2 = 0;
    }
  }

  private static void openTypeSelect() {
    String key = "buytype";
    String[] keys = { "buytype_gold", "buytype_silver", "buytype_Return" };

    short[] sprouts = { 2874, 2853, 2547 };

    CacheReset.clearMenu(key, true);

    for (int i = 0; i < keys.length; i++) {
      ButtonDrawer.create(keys[i], 7, sprouts[i], sprouts[i], "",
        wideButtonWidth);
    }

    // Three bars plus 10 pixels of padding, centered on screen.
    int h = (3 * TipPanel.getBarHeight(7)) + 10;

    if (CacheReset.setBounds(key, (screenWidth - wideButtonWidth) / 2,
          (screenHeight - h) / 2, wideButtonWidth, h) == 0) {
      for (int i = 0; i < keys.length; i++) {
        // the silver option is only offered when the item has a silver price
        if ((cityNameSprites[0] > 0) || (i != 1)) {
          CacheReset.appendItem(key, keys[i]);
        }
      }
    }

    bonusReady = false;
    bonusMode = 0;
  }

  private static void drawPanelFrame(short bottomId) {
    TipPanel.drawTitleBar(TipPanel.frameX, TipPanel.frameY, 9, TipPanel.frameWidth, bottomId, false);
    TipPanel.drawBox(4, TipPanel.frameX, TipPanel.frameY + TipPanel.getBarHeight(9),
      TipPanel.frameWidth, TipPanel.frameHeight - TipPanel.getBarHeight(9));
  }

  /**
   * Draws labels left to right, skipping null or empty ones, with 3 pixels between them. A label
   * that would pass left + width moves to a new line. Returns the y below the last line.
   */
  private static int drawWrappedButtons(int left, int top, int startX, int width,
                                        String[] labels) {
    int curX = startX;
    int curY = top;

    for (int i = 0; i < labels.length; i++) {
      if ((labels[i] != null) && !labels[i].equals("")) {
        if ((curX + Graphics2.stringWidth(labels[i])) > (left + width)) {
          curX = left;
          curY += Graphics2.getFontHeight();
        }

        Graphics2.drawString(labels[i], curX, curY, 0);
        curX += Graphics2.stringWidth(labels[i]) + 3;
      }
    }

    curY += Graphics2.getFontHeight();

    return curY;
  }

  public static void resetOwnTech() {
    initOwnTechList();
    bonusTimer = 0;
  }

  /**
   * Runs the owned-city list for one frame. Returns 0 when the user leaves and -1 otherwise.
   * bonusTimer 0 runs the list; 1 runs the opened city menu until runMenuStep returns 0, then the
   * list is rebuilt.
   */
  public static int updateOwnTech() {
    // While a dialog is open it takes all input until it returns a result.
    if (TipPanel.dialogVisible) {
      int i = TipPanel.getConfirmResult();

      if (i >= 0) {
        TipPanel.dialogVisible = false;
      }

      return -1;
    }

    int result = -1;

    if (bonusTimer == 0) {
      int i = TipPanel.pollDialog();

      int result2;

      if (i == 0) {
        if (Input.isPointerIn(1, bonusSprites[0], bonusSprites[1],
              bonusSprites[2], bonusSprites[3])) {
          bonusFlag = 1;
          TipPanel.playKeySound();
          Input.clear();
        } else if (Input.isPressed(262144)) {
          bonusFlag = 1;
          TipPanel.playKeySound();
          Input.clear();
        } else {
          // bonusFlag 0 means focus is on the list and 1 means it is on the bottom button. These
          // keys act only while the button has focus.
          if (bonusFlag != 0) {
            if (Input.isPressed(2)) {
              bonusFlag = 1;
              Input.clear();
            } else if (Input.isPressed(1)) {
              bonusFlag = 0;
              Input.clear();
            } else if (Input.isPressed(65536)) {
              i = 2;
              Input.clear();
            }
          }

          result2 = SelectList.handleInput("owntech",
              (bonusFlag == 0) ? 3 : 2);

          // Results of 10000 or more count as activation. Results of -100 or less move focus up to
          // the list. The slot count moves focus down to the button.
          if (result2 >= 10000) {
            i = 2;
          } else if (result2 <= -100) {
            bonusFlag = 0;
          } else if (result2 == SelectList.getSlotCount("owntech")) {
            bonusFlag = 1;
          }
        }
      }

      if (i == 2) {
        if (bonusFlag == 0) {
          bonusTimer = 1;
          result2 = SelectList.getIndex("owntech");

          // The selected entry yields the record key and level. Both are stored before the shared
          // menu state is reset and the city is opened.
          long recordKey = CityUtil.getRecordKey(bonusTimes[result2], 0);
          int kindId = CityUtil.getRecordLevel(bonusTimes[result2]);

          fiefId = recordKey;
          cityIndex = CityUtil.getRecordIndex(recordKey);
          buildSelection = kindId;

          ButtonDrawer.reset();
          CacheReset.reset();
          openCity(recordKey, kindId);
        } else if (bonusFlag == 1) {
          result = 0;
        }
      }
    } else if ((bonusTimer == 1) && (runMenuStep() == 0)) {
      bonusTimer = 0;
      initOwnTechList();
    }

    return result;
  }
}
