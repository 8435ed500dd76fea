package unnamed;

/**
 * All screen state is static. drawScreen chooses what to draw from pendingAction2 and, inside
 * state 12, from byteV.
 */
public final class CityScreen {
    private static int panelWidth;
    private static int panelHeight;
    private static int lineHeight;
    private static int margin;
    private static int buttonWidth;
    private static int buttonWidth2;
    static long cityId;
    static String ownerName2;
    private static int defaultLimit;
    private static int modeAccess;
    private static int countA;
    private static short[][] colorCodes;
    private static short[] colorCode;
    private static int countB;
    static byte alpha;
    static int pendingAction2;
    static long cityId2;
    static byte cityType2;
    static String cityDesc2;
    static short cityPosA;
    static short cityPosB;
    private static byte byteR;
    static byte bonusType;
    static byte bonusPercent;
    private static int posX0;
    private static int posY0;
    private static int currentGarrison;
    private static int maxGarrison;
    static int fiefCount;
    static int cityIndex;
    static String kingName;
    static byte byteU;
    static String countryName;
    private static String kingRank;
    static int extraA;
    static int cityType;
    private static String announcement;
    private static boolean flagF;
    private static int[] collectBox;
    private static int collectChoice;
    private static boolean flagG;
    private static int capitalWait;
    private static int collectCountToday;
    private static int collectLimit;
    private static long copperCoin;
    private static long copperMax;
    private static long costC;
    private static long costD;
    private static String announcementText;
    private static int[] boxLeft;
    private static int[] boxRight;
    private static int[] battleButtonPos;
    private static int[] battleButtonPos2;
    private static int battleTab;
    private static int[] battleButtons;
    private static int[] battleButtons2;
    private static String popupKey;
    private static byte byteV;
    private static boolean flagM;
    private static long campaignEnd;
    private static short applicantCount;
    private static int campaignBonusA;
    private static int campaignBonusB;

    static void drawScreen() {
        // The loading check comes before every state, so while Gui.loading is set no
        // state-specific drawing happens.
        if (Gui.loading) {
            Gui.drawLoading();
            return;
        }
        // Each state returns after drawing, and any value not matched draws nothing.
        if (pendingAction2 == 2) {
            ListView.draw();
            return;
        }
        if (pendingAction2 == 0) {
            sendCommand((short) 2784);
            final int a5 = Gui.contentX + 5;
            final int n = Gui.infoY + 5;
            Gui.drawFrame(5, a5, n, CityScreen.panelWidth, CityScreen.panelHeight);
            final int n2 = a5 + 5;
            final int n3 = n + 5;
            final int c = CityTable.iconOf(cityType2);
          short  short2 = Gui.imageFor(c, 0);
            final int a6 = Images.width(short2, 0);
            final int a7 = Images.height(short2, 0);
            Images.draw(short2, n2, n3, 0);
            Gui.drawString(CityScreen.cityDesc2, n2 + a6 + 5, n3, 0, 16383799);
            Gui.drawString("(" + CityScreen.cityPosA + "," + CityScreen.cityPosB + ")", n2 + a6 + 5 + Painter.textWidth(CityScreen.cityDesc2), n3, 0, 16383799);
            Gui.drawString("规模:", n2 + a6 + 5, n3 + CityScreen.lineHeight, 0, 3381657);
            Gui.drawString(CityTable.sizeName(cityType2), n2 + a6 + 5 + Painter.textWidth("城主:"), n3 + CityScreen.lineHeight, 0, 15204202);
            final int n4 = Gui.infoY + 15 + a7;
            Gui.drawBarText(n2, n4 - 5, 10, CityScreen.panelWidth - 10, "", false);
            ScrollPanel.drawScrollBar("cityinfo", n2 + CityScreen.panelWidth - 15, n4, ScrollPanel.layout("cityinfo")[3] - 3);
            // The clip saved here is restored at line 132. Everything drawn in between, including
            // the scrolling notice, is cut to the list area below the icon.
            final int[] b = Painter.getClip();
            // The list area height is the panel height minus the icon height minus 15. For
            // example, a panel 200 high with a 40-high icon leaves 145.
            final int n5 = CityScreen.panelHeight - a7 - 15;
            Painter.setClip(n2, n4, CityScreen.panelWidth, n5);
            final String s = CityScreen.kingName;
            String s2 = CityScreen.countryName + "(" + CityScreen.kingRank + ")";
            String s3;
            // kingName and countryName are dereferenced here without a null check, so both must be
            // non-null whenever state 0 is drawn; an empty string shows a fixed placeholder
            // instead.
            if (CityScreen.kingName.equals("")) {
                s3 = "\u65e0";
            }
            else {
                s3 = s + "(" + CityScreen.byteU + "\u7ea7)";
            }
            if (CityScreen.countryName.equals("")) {
                s2 = "\u65e0";
            }
           String s4;
            if (CityScreen.currentGarrison >= 0 && CityScreen.maxGarrison >= 0) {
                s4 = CityScreen.currentGarrison + "/" + CityScreen.maxGarrison;
            }
           final short[] b2 = ScrollPanel.layout("cityinfo");
            // This offset from the scroll layout is subtracted from every row position, so rows
            // and the notice move together with the scroll bar.
            final int n6 = b2[4];
            final String[] array = { "国家：", "城主：", "天赋：", "税率：", "驻防：", "封地：" };
            // The value array runs parallel to the label array and is indexed with the label
            // array's length. Keep both the same length and order, or a shorter value array throws
            // here.
            final String[] array2 = { s2, s3, CityTable.talentName(CityScreen.bonusType) + "+" + CityScreen.bonusPercent + "%", CityScreen.byteR + "%", CityScreen.extraA + "/" + CityScreen.cityType, CityScreen.fiefCount + "/" + CityScreen.cityIndex };
            for (int i = 0; i < array.length; ++i) {
                final int n7 = ScrollPanel.rowY("cityinfo", i) - n6;
                Gui.drawString(array[i], n2 + 5, n4 + n7, 0, 3381657);
                Gui.drawString(array2[i], n2 + 5 + Painter.textWidth(array[i]), n4 + n7, 0, 15204202);
            }
            // The notice takes the row index just after the last label, which is array.length.
            final int n8 = ScrollPanel.rowY("cityinfo", array.length) - n6;
            String q = CityTable.noticeOf(CityScreen.cityId2);
            if (q == null) {
                q = "没有公告";
            }
            Painter.setColor(3328089);
            Painter.drawScrollText("公告:" + q, n2 + 5, n4 + n8, n2 + 5, n4, CityScreen.panelWidth - 15, CityScreen.panelHeight - a7 - 15);
            Painter.setClip(b[0], b[1], b[2], b[3]);
            // Each item is highlighted by comparing this selected index with the item's position
            // in the menu.
            final byte d = Menus.selectedIndex("cityinfo");
            final int[] b3 = Painter.getClip();
            Painter.setClip(Gui.contentX, n4, Gui.contentWidth, CityScreen.panelHeight - a7 - 15);
            final String[] array3 = { "countryinfocheck", "kinginfocheck", "cityinfogarrison", "kinginfofiefcheck" };
            // The info entries are drawn inside the list area, the remaining menu items afterwards without clipping
            for (int j = 0; j < Menus.itemCount("cityinfo"); ++j) {
                final String s5 = Menus.itemName("cityinfo", j);
                for (int k = 0; k < array3.length; ++k) {
                    if (s5.equals(array3[k])) {
                        Menus.drawItem("cityinfo", array3[k], d == j, true);
                    }
                }
            }
            Painter.setClip(b3[0], b3[1], b3[2], b3[3]);
            // This is a second pass over the same menu. Only items not listed in array3 are drawn
            // here, with the outer clip already restored, so they are never cut off by the list
            // area.
            for (int l = 0; l < Menus.itemCount("cityinfo"); ++l) {
                final String c2 = Menus.itemName("cityinfo", l);
                boolean b4 = true;
                for (int n9 = 0; n9 < array3.length; ++n9) {
                    if (c2.equals(array3[n9])) {
                        b4 = false;
                        break;
                    }
                }
                if (b4) {
                    Menus.drawItem("cityinfo", c2, d == l, true);
                }
            }
            return;
        }
        if (pendingAction2 == 16) {
            ListView.drawDetail();
            return;
        }
        if (pendingAction2 == 3) {
            Gui.drawLoading();
            return;
        }
        if (pendingAction2 == 5) {
            NoticeScreen.draw();
            return;
        }
        if (pendingAction2 == 6) {
            Gui.drawLoading();
            return;
        }
        if (pendingAction2 == 7) {
            ReportScreen.draw();
            return;
        }
        if (pendingAction2 == 8) {
            // State 8 runs tickState instead of drawing, and state 14 below runs dispatchAction.
            tickState();
            return;
        }
        if (pendingAction2 == 9) {
            Dialogs.drawList();
            return;
        }
        if (pendingAction2 == 10) {
            Dialogs.drawTitle((short) 2672);
            final String s6 = "";
            String s7 = "";
            // The capital check comes first, then the gateway flag, then the data and permission
            // codes. A capital or gateway city therefore never shows resource totals, and flagG is
            // left unchanged in those two branches.
            if (CityTable.sizeName(CityScreen.cityType2).equals("都城")) {
                s7 = "都城不能进行国家征收!";
         }
            else if (CityScreen.flagM) {
                s7 = "门户城池不允许参加国家征收！";
            }
            else {
                // No collection data has arrived yet while the copper limit is still zero
                if (CityScreen.copperMax == 0L) {
                    CityScreen.flagG = true;
                }
                else {
                    CityScreen.flagG = false;
                }
                if (CityScreen.flagG) {
                    s7 = "请求中";
                }
                else if (CityScreen.capitalWait == 1) {
                    final String s8 = "【资源累积】\n铜钱: " + CityScreen.copperCoin + "/" + CityScreen.copperMax + "\n粮食: " + CityScreen.costC + "/" + CityScreen.costD + "\n";
                    s7 = s8 + "无法进行征收！只有国家官员可以使用国家征收功能。";
                }
                else if (CityScreen.capitalWait == 2) {
                    s7 = "该官员今日进行国家征收的次数已满" + CityScreen.collectLimit + "次，已达上限，无法进行再次征收";
                }
                else if (CityScreen.capitalWait == 3) {
                    final String s9 = "【资源累积】\n铜钱: " + CityScreen.copperCoin + "/" + CityScreen.copperMax + "\n粮食: " + CityScreen.costC + "/" + CityScreen.costD + "\n";
                    s7 = s9 + "无法进行征收！该城目前还没有累积资源，请稍候再来征收";
                }
                else if (CityScreen.capitalWait == 0) {
                    final String s10 = "【资源累积】\n铜钱: " + CityScreen.copperCoin + "/" + CityScreen.copperMax + "\n粮食: " + CityScreen.costC + "/" + CityScreen.costD + "\n今日征收次数" + CityScreen.collectCountToday + "/" + CityScreen.collectLimit + "\n是否进行本次国家征收";
                    s7 = s10 + "";
                }
            }
            final int a8 = Gui.contentX + 5;
            final int n10 = Gui.contentY + 10 + Images.height(2933, 0);
            // The frame height runs from the frame top down to the content bottom, less 2, one
            // font line and 20 for the button row. With contentY 20, contentHeight 300, font 16
            // and an image height of 30, the top is 60 and the height is 222.
            final int n11 = Gui.contentY + Gui.contentHeight - 2 - Painter.fontHeight() - 20 - n10;
            Gui.drawFrame(5, a8, n10, Screen.width() - 10 - 2 * Gui.contentX, n11);
            Gui.drawTextBox(s7 + s6, a8 + 5, n10 + 5, a8 + 5, n10 + 5, Screen.width() - 10 - 2 * Gui.contentX - 10, n11 - 15, 16777215, 0);
            Gui.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
            // The confirm bar appears only when flagG is false, capitalWait is 0 and flagM is
            // false. The cancel and right-hand bars are always drawn.
            if (!CityScreen.flagG && CityScreen.capitalWait == 0 && !CityScreen.flagM) {
                Gui.drawBar(CityScreen.boxLeft[0], CityScreen.boxLeft[1], 8, CityScreen.boxLeft[2], 2570, CityScreen.collectChoice == 1);
            }
            Gui.drawBar(CityScreen.boxRight[0], CityScreen.boxRight[1], 8, CityScreen.boxRight[2], 2659, CityScreen.collectChoice == 2);
            return;
        }
        if (pendingAction2 == 11) {
            // Zero copperMax doubles as the in-progress marker in this state as well, choosing
            // both the caption and the body text.
            if (CityScreen.copperMax == 0L) {
                Dialogs.drawCaption("征收中...");
            }
            else {
                Dialogs.drawCaptionById((short) 3319);
            }
            String s11 = null;
            if (CityScreen.copperMax == 0L) {
                CityScreen.flagG = true;
            }
            else {
                CityScreen.flagG = false;
            }
            if (CityScreen.flagG) {
                s11 = "请求中";
            }
            else if (CityScreen.announcementText == null) {
                s11 = "未知";
            }
            else {
                s11 = CityScreen.announcementText;
            }
            final int a9 = Gui.contentX + 5;
            // The frame is pushed down by half of the quarter content height plus one bar height.
            // With contentHeight 300 and a bar height of 20 that is (75 + 20) / 2 = 47.
            final int n12 = Gui.contentY + 10 + Images.height(2933, 0) + (Gui.contentHeight / 4 + Gui.barHeight(9)) / 2;
            Gui.drawFrame(5, a9, n12, Screen.width() - 10 - 2 * Gui.contentX, Screen.height() / 2);
            Gui.drawTextBox(s11, a9 + 5, n12 + 5, a9 + 5, n12 + 5, Screen.width() - 10 - 2 * Gui.contentX - 10, Screen.height() / 2 - 15, 16777215, 0);
            Gui.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
            return;
        }
        if (pendingAction2 == 12) {
            if (CityScreen.byteV == 0) {
                Dialogs.drawTitle((short) 3283);
                final String s12 = null;
                String s13 = "";
                // A campaign end time of zero or less means no campaign data has arrived. The
                // panel then shows a waiting text and skips the countdown.
                if (CityScreen.campaignEnd <= 0L) {
                    CityScreen.flagG = true;
                }
                else {
                    CityScreen.flagG = false;
                }
                String s14;
                if (CityScreen.flagG) {
                    s14 = "数据请求中......";
                }
                else {
                    s14 = "当前城主: " + CityScreen.kingName;
                    // remainingCampaignTime() is divided by 1000 before formatting, so formatTime
                    // receives seconds. For example, 90500 becomes 90.
                    s13 = "报名截止剩余: " + Gui.formatTime(remainingCampaignTime() / 1000L) + "\n" + "报名竞选人数: " + CityScreen.applicantCount + "\n";
                }
                final int a10 = Gui.contentX + 5;
                final int n13 = Gui.contentY + 10 + Images.height(2933, 0);
                final int n14 = Gui.contentY + Gui.contentHeight - 2 - Painter.fontHeight() - 20 - n13;
                Gui.drawFrame(5, a10, n13, Screen.width() - 10 - 2 * Gui.contentX, n14);
                Gui.drawTextBox(s14, a10 + 5, n13 + 5, a10 + 5, n13 + 5, Screen.width() - 10 - 2 * Gui.contentX - 15, n14 - 15, 8321219, 0);
                Gui.drawTextBox(s13, a10 + 5, n13 + 5 + Painter.fontHeight(), a10 + 5, n13 + 5 + Painter.fontHeight(), Screen.width() - 10 - 2 * Gui.contentX - 10, Screen.height() / 2 - 15, 16777215, 0);
                Gui.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
                Gui.drawBar(CityScreen.battleButtonPos[0], CityScreen.battleButtonPos[1], 8, CityScreen.battleButtonPos[2], 2575, CityScreen.collectChoice == 1);
                Gui.drawBar(CityScreen.battleButtonPos2[0], CityScreen.battleButtonPos2[1], 8, CityScreen.battleButtonPos2[2], 2673, CityScreen.collectChoice == 2);
                return;
            }
            if (CityScreen.byteV == 6) {
                drawRankPanel();
                return;
            }
            if (CityScreen.byteV == 4) {
                drawSignupPanel();
                return;
            }
            if (CityScreen.byteV == 2) {
                Gui.drawFrame(6, Gui.contentX, Gui.contentY + Painter.fontHeight(), Gui.contentWidth, 2 * Images.height(2213, 0));
                Gui.drawBar(Gui.contentX, Gui.contentY, 9, Gui.contentWidth, 3284, false);
                TabBar.draw("compmenu");
                if (CityScreen.countB == 1) {
                    drawSupportList();
                }
                else if (CityScreen.countB == 0) {
                    drawOtherCompList();
                }
                return;
            }
            if (CityScreen.byteV == 12) {
                Gui.drawFrame(6, Gui.contentX, Gui.contentY + Painter.fontHeight(), Gui.contentWidth, 2 * Images.height(2213, 0));
                Gui.drawBar(Gui.contentX, Gui.contentY, 9, Gui.contentWidth, 3284, false);
                TabBar.draw("Access_LabelName");
                if (CityScreen.battleTab == 0) {
                    final int a11 = Gui.barHeight(8);
                    String s15 = null;
                    String s16 = "";
                    if (CityScreen.campaignEnd <= 0L) {
                        CityScreen.flagG = true;
                    }
                    else {
                        CityScreen.flagG = false;
                    }
                    if (CityScreen.flagG) {
                        s15 = "请求中";
                    }
                    else {
                        s15 = "距离竞选争夺战开启时间还剩下: " + Gui.formatTime(remainingCampaignTime() / 1000L) + "\n" + "各竞选者可带领自己的支持队伍开始战斗了\n";
                        s16 = "【竞选战守城部队】\n" + "守方部队: " + CityScreen.campaignBonusA + "\n" + "城墙: " + CityScreen.campaignBonusB + "\n";
                    }
                    final String s17 = s15 + s16;
                    final int a12 = Gui.contentX + 5;
                    final int n15 = Gui.contentY + 10 + Images.height(2933, 0) + Painter.fontHeight() + 5;
                    Gui.drawFrame(5, a12, n15, Screen.width() - 10 - 2 * Gui.contentX, Gui.contentHeight - n15 + Gui.contentY - a11 - 10);
                    Gui.drawTextBox(s17, a12 + 5, n15 + 5, a12 + 5, n15 + 5, Screen.width() - 10 - 2 * Gui.contentX - 10, Gui.contentHeight - n15 + Gui.contentY - a11 - 10 - 15, 16777215, 0);
                    Gui.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
                    // This bar is drawn twice as wide as battleButtonPos[2] because it is the only
                    // button beside the cancel bar.
                    Gui.drawBar(CityScreen.battleButtonPos[0], CityScreen.battleButtonPos[1], 8, 2 * CityScreen.battleButtonPos[2], 2675, CityScreen.collectChoice == 1);
                }
                else if (CityScreen.battleTab == 1) {
                    drawJoinList();
                }
                return;
            }
            if (CityScreen.byteV == 14) {
                drawVotePanel();
                return;
            }
            if (CityScreen.byteV == 18) {
                drawHistoryPanel();
                return;
            }
            if (CityScreen.byteV == 22) {
                Gui.drawFrame(6, Gui.contentX, Gui.contentY + Painter.fontHeight(), Gui.contentWidth, 2 * Images.height(2213, 0));
                Gui.drawBar(Gui.contentX, Gui.contentY, 9, Gui.contentWidth, 3669, false);
                TabBar.draw("battle_lablname");
                if (CityScreen.battleTab == 0) {
                    final int a13 = Gui.barHeight(8);
                    String s18 = null;
                    if (CityScreen.campaignEnd <= 0L) {
                        CityScreen.flagG = true;
                    }
                    else {
                        CityScreen.flagG = false;
                    }
                    if (CityScreen.flagG) {
                        s18 = "数据请求中......";
                    }
                    else {
                        s18 = "新一届的城主竞选争夺战已经开启。\n 距离争夺战关闭时间还剩：" + Gui.formatTime(remainingCampaignTime() / 1000L) + "\n请各位竞选者把握机会争取最好的胜利";
                    }
                    final int a14 = Gui.contentX + 5;
                    final int n16 = Gui.contentY + 10 + Images.height(2933, 0) + Painter.fontHeight() + 5;
                    Gui.drawFrame(5, a14, n16, Gui.contentWidth - 10, Gui.contentHeight - n16 + Gui.contentY - a13 - 20);
                    Gui.drawTextBox(s18, a14 + 5, n16 + 5, a14 + 5, n16 + 5, Screen.width() - 10 - 2 * Gui.contentX - 10, Screen.height() / 2 - 15, 16777215, 0);
                    Gui.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
                    Gui.drawBar(CityScreen.battleButtons[0], CityScreen.battleButtons[1], 8, CityScreen.battleButtons[2], 2675, CityScreen.collectChoice == 1);
                    Gui.drawBar(CityScreen.battleButtons2[0], CityScreen.battleButtons2[1], 8, CityScreen.battleButtons2[2], 3255, CityScreen.collectChoice == 2);
                }
                else if (CityScreen.battleTab == 1) {
                    drawBattleJoinList();
                }
                return;
            }
            if (CityScreen.byteV == 52) {
                drawHistoryPanel();
                return;
            }
            if (CityScreen.byteV == 54) {
                drawSupportPanel();
                return;
            }
            if (CityScreen.byteV == 64) {
                ListView.draw();
                return;
            }
            if (CityScreen.byteV == 65) {
                NoticeScreen.draw();
                return;
            }
            if (CityScreen.byteV == 66) {
                // The popup frame pads the menu bounds by 5 on every side: x and y minus 5, width
                // and height plus 10.
                Gui.drawFrame(4, Menus.bounds(CityScreen.popupKey)[0] - 5, Menus.bounds(CityScreen.popupKey)[1] - 5, Menus.bounds(CityScreen.popupKey)[2] + 10, Menus.bounds(CityScreen.popupKey)[3] + 10);
                Menus.draw(CityScreen.popupKey, true);
                return;
            }
            if (CityScreen.byteV == 67) {
                drawInfoPanel();
                return;
            }
            if (CityScreen.byteV == 68) {
                drawNoticePanel();
                return;
            }
            // Any byteV value not matched above draws nothing in state 12. Values 18 and 52 share
            // the history panel.
            if (CityScreen.byteV == 8) {
                drawMemberPanel();
            }
            return;
        }
        else {
            if (CityScreen.pendingAction2 == 13) {
                drawInfoPanel();
                return;
            }
            if (CityScreen.pendingAction2 == 14) {
                dispatchAction();
                return;
            }
            if (CityScreen.pendingAction2 == 17) {
                ShopScreen.draw();
                return;
            }
            if (CityScreen.pendingAction2 == 19) {
                ListView.drawDetail();
                return;
            }
            if (CityScreen.pendingAction2 == 20) {
                Dialogs.drawPanel();
                return;
            }
        }
    }

    /**
     * setCityInfo copies the server values into the static fields read by state 0. The parameters
     * b, array and array2 are accepted but not stored.
     */
    static void setCityInfo(final String cityDesc2, final String kingName, final int n, final String countryName, final String kingRank, final long cityId2, final int posX0, final int posY0, final int currentGarrison, final int maxGarrison, final short cityPosA, final short cityPosB, final int fiefCount, final int cityIndex, final byte cityType2, final byte byteR, final byte bonusType, final byte bonusPercent, final int extraA, final int cityType, final boolean flagF, final String announcement, final byte b, final byte[] array, final long[] array2) {
        CityScreen.cityId2 = cityId2;
        CityScreen.cityType2 = cityType2;
        CityScreen.cityDesc2 = cityDesc2;
        CityScreen.cityPosA = cityPosA;
        CityScreen.cityPosB = cityPosB;
        CityScreen.byteR = byteR;
        CityScreen.bonusType = bonusType;
        CityScreen.bonusPercent = bonusPercent;
        CityScreen.posX0 = posX0;
        CityScreen.posY0 = posY0;
        CityScreen.currentGarrison = currentGarrison;
        CityScreen.maxGarrison = maxGarrison;
        CityScreen.fiefCount = fiefCount;
        CityScreen.cityIndex = cityIndex;
        CityScreen.kingName = kingName;
        // The level is narrowed to a byte, so values above 127 wrap around; for example, 200 is
        // stored as -56.
        CityScreen.byteU = (byte)n;
        CityScreen.countryName = countryName;
        CityScreen.kingRank = kingRank;
        CityScreen.extraA = extraA;
        CityScreen.cityType = cityType;
        CityScreen.flagF = flagF;
        CityScreen.announcement = announcement;
        // The shared list view is reset to no selection and no entries or details, so the next
        // list view starts empty instead of reusing another city's data.
        ListView.selection = -1;
        ListView.entries = null;
        ListView.details = null;
    }

    static {
        // lineHeight and margin are read once when the class loads, so a later font or bar size
        // change does not update them.
        CityScreen.lineHeight = Painter.fontHeight();
        CityScreen.margin = Gui.barHeight(8);
        // Button widths grow by 2 for each unit of scale. For example, a scale of 3 gives 46 and
        // 66.
        CityScreen.buttonWidth = 40 + 2 * CityScreen.scale;
        CityScreen.buttonWidth2 = 60 + 2 * CityScreen.scale;
        CityScreen.defaultLimit = 3;
        CityScreen.modeAccess = 6;
        // colorCodes holds five pairs of codes and is indexed by pair, then by element 0 or 1.
        CityScreen.colorCodes = new short[][] { { 2253, 2245 }, { 2257, 2249 }, { 2293, 2289 }, { 2294, 2290 }, { 2295, 2291 } };
        CityScreen.alpha = 100;
        CityScreen.announcementText = "";
        CityScreen.popupKey = "proPopup";
    }
}
