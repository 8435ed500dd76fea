package unnamed;

public final class LoginScreen {
   private static int screenState;
   private static final int screenWidth = Device.getWidth();
   private static final int screenHeight = Device.getHeight();
   private static final int inputHeight = Ui.getFrameWidth(1);
   private static final int borderSize = Ui.getFrameWidth(2);
   private static final int fontHeight = Renderer.getFontHeight();
   private static int channelId = Renderer.getFontHeight();
   private static int selectedIndex;
   private static int textHeight = Renderer.getFontHeight();
   private static int frameCount;
   private static int menuIndex;
   private static int panelWidth2;
   private static int panelHeight;
   private static boolean backgroundDrawn = false;
   private static short[] buttonIds = new short[]{1755, 1762, 1760};
   private static short[] buttonIconIds = new short[]{1687, 1688, 1689, 3080, 1690, 1717};
   private static String[] menuLabels = new String[]{"注册账号", "游戏设置", "账号管理", "一键注册", "游戏帮助", "访问官网"};
   private static int countdownTimer;
   private static int rowHeight;
   private static int hoverIndex;
   private static int focusIndex;
   private static int hintHeight;
   private static int rowGap;
   public static String statusText = "";
   private static String password = "";
   private static String errorText = "";
   private static boolean autoConnect = true;
   private static String currentMenu = "mainMenu";
   private static int loginMode;
   private static String[] buttonIds2 = new String[]{"i1", "i2", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9"};
   private static boolean checkInput = true;
   private static byte modeIdle = 0;
   private static byte phase = 4;
   private static final short[] menuCodes = new short[]{1751, 1743, 1744, 1746};
   private static int registFocus;
   private static int inputWidth;
   private static int columnCount;
   private static int agreeWidth;
   private static int buttonRowHeight;
   private static int leftLabelWidth;
   private static int cursorX;
   private static int focusIndex2;
   private static String registListKey = "registList";
   private static String registCmd = "registCmd";
   private static String[] pendingArgs = new String[]{"", "", "", ""};
   private static boolean agreeTreaty = true;
   private static byte netMode;
   private static String accountName = "";
   private static String accountMenuKey = "accM";
   private static boolean accountBindFlag;
   private static String bindPhone;
   private static String bindActionKey = "binding";
   private static int bindInputState;
   private static String[] bindFieldKeys = new String[]{"bInput1", "bInput2", "bInput3", "bindB1", "bindB2"};
   private static short[] helpCodes = new short[]{1665, 1666, 1667, 1668, 1669, 1762};
   private static short helpIndex = -1;
   private static short helpButtonWidth;
   private static String[] helpTabLabels;
   private static String helpMenu;
   private static short[][][] tileGrid;
   private static byte countryMode;
   private static short detailWidth;
   private static short detailHeight;
   private static int bulletinIndex;
   private static String activityDetailKey;
   private static int activityDetailIndex;
   private static String activityDetailText;
   private static boolean friendEnabled;
   private static boolean friendOnline;
   private static String[] dialogMessages;
   private static int pendingAction2;
   private static byte cityStatus;
   static String[][] cellText;
   private static String[] activityNames;

   // Draws the current screen, then any pending message or popup on top of it.
   public static void paint() {
      if (screenState == 0) {
         drawBackground();
         Menus.paint(currentMenu, true, false);

         for(int index = 0; index < 4; ++index) {
            int itemX = Menus.getX(currentMenu, buttonIds2[index]);
            int itemY = Menus.getY(currentMenu, buttonIds2[index]);
            int itemWidth = Widgets.getWidth(buttonIds2[index]);
            int itemHeight = Widgets.getHeight(buttonIds2[index]);
            if (index == 0 || index == 1) {
               int labelImage = index == 0 ? 1751 : 1743;
               Images.draw(labelImage, itemX, itemY + (itemHeight - Images.getHeight(labelImage, 0)) / 2, 0);
               Ui.drawBlinkingText(itemX + Images.getWidth(labelImage, 0) + 4, itemY, itemWidth, itemHeight, index == 0 ? statusText : (password.length() == 0 ? "" : "******"), loginMode == index);
            } else if (index == 2) {
               Ui.drawSmallIcon(itemX, itemY + (itemHeight - Images.getHeight(1656, 0)), autoConnect);
               Images.draw(1740, itemX + itemWidth - hoverIndex, itemY, 0);
               if (loginMode == index) {
                  Ui.drawFrameGrid(3, itemX - 6, itemY - 6, itemWidth + 12, itemHeight + 12);
               }
            }
         }
      } else if (screenState == 4) {
         drawBackground();

         for(int index = 0; index < 6; ++index) {
            String itemName = new StringBuffer().append(registCmd).append(index).toString();
            int itemX = Menus.getX(registListKey, itemName);
            int itemY = Menus.getY(registListKey, itemName);
            int itemHeight = Widgets.getHeight(itemName);
            if (index != 4 && index != 5) {
               short labelImage = menuCodes[index];
               int labelWidth = index < 2 ? leftLabelWidth : cursorX;
               Images.draw(labelImage, itemX - labelWidth - 2, itemY + (rowHeight - buttonRowHeight) / 2, 0);
               Ui.drawBlinkingText(itemX, itemY, inputWidth, rowHeight, (index == 1 || index == 2) && !pendingArgs[index].equals("") ? "******" : pendingArgs[index], registFocus == index);
               if (index < 3) {
                  Images.draw(1742, itemX + inputWidth + 2, itemY + (rowHeight - focusIndex2) / 2, 0);
               }
            } else if (index == 4) {
               Ui.drawOutlinedText("用户协议", itemX, itemY + (buttonRowHeight - fontHeight) / 2, 8321219, 0, 0);
               if (registFocus == index) {
                  Ui.drawFrameGrid(3, itemX - 6, itemY - 3, Renderer.stringWidth("用户协议") + 12, itemHeight + 6);
               }
            } else {
               int boxWidth = Images.getWidth(1656, 0);
               Images.draw(1656, itemX + 5, itemY + (buttonRowHeight - Images.getHeight(1656, 0)) / 2, 0);
               Ui.drawOutlinedText("同意", itemX + boxWidth + 10, itemY + (buttonRowHeight - fontHeight) / 2, 8321219, 0, 0);
               if (agreeTreaty) {
                  Images.draw(1657, itemX + 5, itemY, 0);
               }

               if (registFocus == index) {
                  Ui.drawFrameGrid(3, itemX - 6, itemY - 3, boxWidth + agreeWidth + 5 + 12, itemHeight + 6);
               }
            }
         }

         int hintWidth = panelWidth2 - 30;
         int hintAreaHeight = fontHeight + 2 << 1;
         String hint = "";
         int hintFlags = 0;
         if (registFocus == 0) {
            hint = "注：账号为3~16位且只能由数字和字母组成。";
            hintFlags = 3;
         } else if (registFocus == 1 || registFocus == 2) {
            hint = "注：密码为6~12位且只能由数字和字母组成。";
            hintFlags = 3;
         } else if (registFocus == 3) {
            hint = "注：手机号只能输入数字。";
            hintAreaHeight = (fontHeight + 2) * 3;
            hintFlags = 2;
         } else if (registFocus == 4) {
            hint = "注：请阅读并同意用户协议完成注册。";
            hintAreaHeight = (fontHeight + 2) * 3;
            hintFlags = 2;
         } else if (registFocus == 5) {
            hint = "注：请阅读并同意用户协议完成注册。";
            hintAreaHeight = (fontHeight + 2) * 3;
            hintFlags = 2;
         }

         if (hintFlags != 0) {
            int hintX = frameCount + 15;
            int hintY = Menus.getY(registListKey, new StringBuffer().append(registCmd).append(6).toString()) - columnCount - (fontHeight + 2) * 3;
            Ui.drawShadowText(hint, hintX, hintY, hintX, hintY, hintWidth, hintAreaHeight, 8708054, 19736);
            Ui.drawOutlinedText("注：", hintX, hintY, 16737288, 4851720, 0);
            // bit 0: the field is required, so add the required-field note
            if ((hintFlags & 1) == 1) {
               Ui.drawOutlinedText("“*”标注内容为必填项!", hintX, hintY + (fontHeight + 2 << 1), 8708054, 19736, 0);
            }
         }

         Menus.paint(registListKey, true, false);
      } else if (screenState == 30) {
         drawMainPanel();
      } else if (screenState == 32) {
         if (countryMode == 0) {
            drawCountryList();
         } else if (countryMode == 2) {
            drawCountryDetail();
         } else if (countryMode == 4) {
            IlluView.drawIllu(null, (short)3139);
         }
      } else if (screenState == 8) {
         drawBackground();
         Menus.paint(accountMenuKey, true, false);
      } else if (screenState == 20) {
         IlluView.drawIllu(null, (short)3081);
      } else if (screenState == 21) {
         drawBackground();
         int textTop = menuIndex + 10;
         Ui.drawFrameWithIcon((screenWidth - helpButtonWidth) / 2, textTop, 0, helpButtonWidth, helpCodes[helpIndex], false);
         Menus.paint(helpMenu, true, false);
         textTop += Ui.getFrameWidth(0) + 5;
         Ui.drawShadowText(helpTabLabels[helpIndex], frameCount + 10, textTop, frameCount + 10, textTop, panelWidth2 - 20, Menus.getY(helpMenu, "helpOpCmd0") - textTop - 20, 16777215, 0);
      } else if (screenState == 9) {
         drawRegisterPanel();
      } else if (screenState == 10) {
         drawAlterButtons();
      } else if (screenState == 28) {
         drawLoginScreen();
      } else if (screenState == 34) {
         drawBackground();
         Menus.paint(bindActionKey, true, false);
         int fieldX = Menus.getX(bindActionKey, bindFieldKeys[0]);
         int fieldY = Menus.getY(bindActionKey, bindFieldKeys[0]);
         int fieldWidth = Widgets.getWidth(bindFieldKeys[0]);
         int fieldHeight = Widgets.getHeight(bindFieldKeys[0]);
         Images.draw(1751, fieldX, fieldY + (fieldHeight - Images.getHeight(1751, 0)) / 2, 0);
         Ui.drawBlinkingText(fieldX + Images.getWidth(1751, 0) + 4, fieldY, fieldWidth, fieldHeight, bindPhone, bindInputState == 0);
         int textX = Menus.getX(bindActionKey, bindFieldKeys[0]);
         int screenH;
         int textY = (screenH = Device.getHeight()) / 2 + 20;
         Ui.drawShadowText(new StringBuffer().append("\n").append(bindHintText).toString(), textX, textY, textX, textY, panelWidth2 - 30, screenH / 2, 8708054, 19736);
         Ui.drawOutlinedText("找回密码说明：", textX, textY, 16737288, 4851720, 0);
         if (accountBindFlag) {
            Renderer.fillAlphaRect(1714690, 80, 0, 0, Device.getWidth(), Device.getHeight());
            Ui.draw();
         }
      } else if (screenState == 36) {
         drawGameset();
      } else if (screenState == 40) {
         if (friendOnline) {
            drawLoginScreen();
            friendOnline = false;
         }

         Ui.draw();
      } else if (screenState == 38) {
         drawBackground();
         Menus.paint("gameoption", true, true);
         if (friendEnabled) {
            Ui.draw();
         }
      } else if (screenState == 42) {
         drawTreaty((short)3306);
      } else if (screenState == 44) {
         IlluView.drawIllu("游戏关于", (short)-1);
      } else if (screenState == 46) {
         Ui.drawFrameWithIcon(Ui.dialogX, Ui.dialogY, 9, Ui.dialogWidth, 3505, false);
         Ui.drawFrameGrid(4, Ui.dialogX, Ui.dialogY + Ui.getFrameWidth(9), Ui.dialogWidth, Ui.dialogHeight - Ui.getFrameWidth(9));
         Ui.drawFrameGrid(5, Ui.dialogX + 5, Ui.contentY + 5, detailWidth, detailHeight);
         String menuName = "registsuc";
         Menus.paint(menuName, netMode == 1, true);
         int textX = Ui.dialogX + 10;
         int textY = Ui.contentY + 10;
         ScrollBar.draw(menuName, textX + detailWidth - 15, textY, detailHeight - 10);
         short scrollOffset = ScrollBar.getState(menuName)[5];
         Renderer.setColor(8321219);
         Renderer.drawWrappedText(accountName, textX, textY - scrollOffset, textX, textY, detailWidth - 15, detailHeight - 10);
      } else if (screenState == 48) {
         Ui.draw();
      } else if (screenState == 50) {
         drawActivityList();
      } else if (screenState == 52) {
         drawTitleBar((short)3259);
         int boxX = Ui.dialogX + 5;
         int boxY = Ui.contentY + 5;
         Ui.drawFrameGrid(5, boxX, boxY, detailWidth, textHeight + 6);
         Ui.drawText(new StringBuffer().append("标题：").append(activityNames[bulletinIndex]).toString(), boxX + 5, boxY + 3, 0, 16777215);
         boxY += textHeight + 11;
         Ui.drawFrameGrid(5, boxX, boxY, detailWidth, selectedIndex - (textHeight + 11));
         ScrollBar.draw(activityDetailKey, boxX + detailWidth - 7, boxY + 5, selectedIndex - (textHeight + 11) - 10);
         String content = "内容获取失败";
         short scrollOffset = ScrollBar.getState(activityDetailKey)[5];
         if (activityDetailText != null) {
            content = activityDetailText;
         }

         Renderer.drawWrappedText(content, boxX + 5, boxY + 5 - scrollOffset, boxX + 5, boxY + 5, detailWidth - 10, selectedIndex - (textHeight + 11) - 10);
         Menus.paint("sysDetail", activityDetailIndex == 1, true);
      } else if (screenState == 53) {
         Ui.draw();
      } else if (screenState == 54) {
         drawCharatorList();
      } else if (screenState == 55) {
         Ui.draw();
      } else if (screenState != 56) {
         if (screenState == 58) {
            if (cityStatus == 0) {
               drawServerList();
            } else if (cityStatus == 1) {
               drawCharatorList();
            } else if (cityStatus == 2) {
               IlluView.drawIllu(null, (short)3540);
            } else if (cityStatus == 3 || cityStatus == 4) {
               Ui.draw();
            }
         } else if (screenState == 59) {
            IlluView.drawIllu("", (short)-1);
         } else if (screenState == 60) {
            DialogView.drawDialog();
         }
      }

      if (pendingAction2 >= 0) {
         Renderer.fillAlphaRect(-2139062144, 50, 0, 0, Device.getWidth(), Device.getHeight());
         String message = dialogMessages[pendingAction2];
         if (pendingAction2 == 2) {
            message = new StringBuffer().append(message).append("您的账号为：").append(pendingArgs[0]).append("，密码为：").append(pendingArgs[1]).append("。").toString();
         }

         Ui.drawTip(message, 0, 0, 0);
      } else if (Ui.isActive()) {
         Renderer.fillAlphaRect(-2139062144, 50, 0, 0, Device.getWidth(), Device.getHeight());
         Ui.draw();
      }
   }

   public static void releaseResources() {
      Images.clear();
      Renderer.releaseImage("loginBakImage");
      Renderer.releaseImage(Texts.message);
   }

   private static void layoutScreen() {
      panelWidth2 = (screenWidth + 240) * 220 / 480;
      panelHeight = screenHeight;
      frameCount = (screenWidth - panelWidth2) / 2;
      menuIndex = (screenHeight - panelHeight) / 2;
      Renderer.createBuffer("loginBakImage", Device.getWidth(), Device.getHeight());
   }

   // The background is rendered once into an off-screen buffer and then reused.
   private static void drawBackground() {
      if (!backgroundDrawn) {
         backgroundDrawn = true;
         Renderer.beginBuffer("loginBakImage");
         Images.draw(1622, (screenWidth - Images.getWidth(1622, 0)) / 2, (screenHeight - Images.getHeight(1622, 0)) / 2, 0);
         Ui.drawFrameGrid(1, frameCount, menuIndex, panelWidth2, panelHeight);
         Renderer.endBuffer();
      }

      Renderer.drawBuffer("loginBakImage", 0, 0, 0, 0);
   }

   private static void loadAccount() {
      screenState = 0;
      AccountStore.load();
      statusText = AccountStore.getAccount();
      password = AccountStore.getPassword();
      layoutMenu();
   }

   // Lays out the login menu: two input fields, an option row, two buttons and a 2x3 button grid.
   private static void layoutMenu() {
      screenState = 0;
      loginMode = 0;
      rowHeight = Renderer.getFontHeight() + 6;
      hoverIndex = Images.getWidth(1740, 0);
      focusIndex = Images.getHeight(1740, 0);
      Images.getWidth(1745, 0);
      hintHeight = Images.getHeight(1745, 0);
      int contentHeight = (rowHeight << 1) + focusIndex + (inputHeight << 1) + (borderSize << 1);
      rowGap = (panelHeight - contentHeight - 30) / 9;
      countdownTimer = panelWidth2 - 30 - (Images.getWidth(1751, 0) + 4);
      int left = frameCount + 15;
      Menus.create(currentMenu, true);
      Menus.clear(currentMenu);
      int item = 0;
      int top = menuIndex + rowGap + 15;
      Widgets.setSize(buttonIds2[item], countdownTimer, rowHeight);
      Menus.setPosition(currentMenu, buttonIds2[item++], left, top);
      top += rowHeight + rowGap;
      Widgets.setSize(buttonIds2[item], countdownTimer, rowHeight);
      Menus.setPosition(currentMenu, buttonIds2[item++], left, top);
      top += rowHeight + rowGap;
      Widgets.setSize(buttonIds2[item], hoverIndex + 30, hintHeight);
      Menus.setPosition(currentMenu, buttonIds2[item++], left + (panelWidth2 - 30 - (hoverIndex << 1)) / 2, top);
      top += focusIndex + rowGap;
      int buttonWidth = Images.getWidth(1760, 0) + 10;

      for(int button = 0; button < 2; ++button) {
         Widgets.createButton(buttonIds2[item], 1, buttonIds[button], buttonIds[button], null, buttonWidth);
         Menus.setPosition(currentMenu, buttonIds2[item++], left + (panelWidth2 - 30 - buttonWidth) / 2, top);
         top += inputHeight + rowGap;
      }

      top += rowGap + 7;
      int cellWidth = (panelWidth2 - 18) / 3;

      for(int row = 0; row < 2; ++row) {
         for(int column = 0; column < 3; ++column) {
            Widgets.createButton(buttonIds2[item], 2, buttonIconIds[row * 3 + column], buttonIconIds[row * 3 + column], menuLabels[row * 3 + column], cellWidth);
            Menus.setPosition(currentMenu, buttonIds2[item++], left - 6 + cellWidth * column, top);
         }

         top += borderSize + rowGap;
      }

   }

   static void startLogin() {
      if (!statusText.equals("") && !password.equals("")) {
         drawDetailPanel(1);
         Connection.send((short)4097, Packets.login(statusText, SyncService.getSessionKey()));
         SyncService.cancelSync();
      } else {
         drawDetailPanel(3);
      }

   }

   // Checks the entered account and password, then sends the pass login request.
   private static void doLogin() {
      boolean ready = !checkInput;
      if (!ready) {
         if (!statusText.equals("") && !password.equals("")) {
            if (Device.isValid(statusText) && Device.isValid(password)) {
               ready = true;
            } else {
               Ui.showConfirm("账号或者密码不符合规范！");
            }
         } else {
            Ui.showConfirm("账号或者密码不能为空！");
         }
      }

      if (ready) {
         Ui.showNotice("通行证登入，请稍候...");
         Ui.setTimeout((AppConfig.serverUrls.length + 1) * 30000);
         String name = statusText;
         String pass = password;
         String session = errorText;
         String clientInfo = new StringBuffer().append("cType=").append(AppConfig.buildSessionKey()).append("&cVersion=").append(AppConfig.getIntSetting()).toString();
         String channel = Channel.getId();
         String target = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,31,32,33,34,41,91";
         String gameKey = "diwang.sanguo";
         String source = "diwang.sanguo";
         String url = "common/area/list.action?";
         if (session != null && !session.equals("")) {
            url = new StringBuffer().append(url).append("session=").append(session).append("&").toString();
         }

         url = new StringBuffer().append(url).append("username=").append(name).toString();
         url = new StringBuffer().append(url).append("&password=").append(pass).toString();
         url = new StringBuffer().append(url).append("&channelId=").append(channel).toString();
         url = new StringBuffer().append(url).append("&imei=").append("").toString();
         url = new StringBuffer().append(url).append("&source=").append(source).toString();
         if (clientInfo != null) {
            if (!clientInfo.startsWith("&")) {
               clientInfo = new StringBuffer().append("&").append(clientInfo).toString();
            }

            url = new StringBuffer().append(url).append(clientInfo).toString();
         }

         url = new StringBuffer().append(url).append("&gameKey=").append(gameKey).toString();
         url = new StringBuffer().append(url).append("&target=").append(target).toString();
         SyncService.scheduleSync(0, url);
         Device.log(new StringBuffer().append("发起通行证登录：name=").append(statusText).append("; pwd=").append("******").toString());
      }
   }
}
