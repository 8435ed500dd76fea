package unnamed;

public final class BuildMenu {

   public static int state;
   private static int lineHeight = Graphics2.getFontHeight();
   static int panelWidth = 0;
   static int panelHeight = 0;
   static int listHeight = 0;
   private static int buttonHeight = TipPanel.scale(8);
   static boolean loaded = false;
   static short[] buildQueueData;
   static short[] contentRect;
   private static String currentMapName = "";
   private static int menuState;
   private static byte layerMode;
   private static byte checkFlag;
   static short buildCost;
   private static String confirmText;
   private static int healCost;
   static long[] resourceCosts;
   static long[] cityCosts;
   static long[] timeCosts;
   static int scrollOffset = 0;
   static boolean dirty = false;
   static int cursor = 0;
   static int rowHeight2;
   static int columnIndex;
   static int colIndex;
   private static long cityLastTime;
   public static long copperCost;
   public static long cityTimer;
   public static int cursorX;
   public static int garrisonCapacity;
   public static int bonusValue;
   public static int maxPage;
   public static int currentCount;
   public static long[] fiefIds;
   public static int[] cityLevels;
   public static String[] fiefNames;
   public static byte[] bufferA;
   public static byte[] bufferB;
   public static int[] fiefCounts;
   public static long[] cityTimers;
   public static String[] cityLabels;


   public static void demolish(String data) {
      byte result;
      // The packet is read field by field in this order. Result -1 carries every fief and
      // building, 0 and -2 carry one fief, and only 0 also carries the task queue. Every result
      // but 0 shows the failure text, even when fresh data was applied.
      if((result = Packet.readByte(data)) == -1) {
         FiefStore.readFiefs(data);
         BuildingStore.readAll(data);
      } else if(result == 0 || result == -2) {
         long fiefId;
         FiefStore.updateFief(fiefId = Packet.readLong(data), data);
         if(result == 0) {
            TaskQueue.read(data);
         }
      }

      if(result == 0) {
         TipPanel.active = false;
         drawBuildTab();
      } else {
         TipPanel.showConfirm("拆除失败");
      }

   }

   private static void sendFiefMove(int type, long fiefId, int x, int y) {
      Object none = null;
      String key = "fiefMove";
      // The key names the packet being built: bytes are taken with toBytes before close, then sent
      // with the message id.
      Packet.open("fiefMove");
      Packet.writeByte(key, (byte)type);
      Packet.writeLong(key, fiefId);
      // Coordinates are sent as shorts, so values outside -32768..32767 wrap.
      Packet.writeShort(key, (short)x);
      Packet.writeShort(key, (short)y);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4608, body);
   }

   public static void handleBuild(String data) {
      byte result = Packet.readByte(data);
      // This byte is read only to reach the fief id.
      Packet.readByte(data);
      long fiefId;
      int fiefIndex;
      // An unknown fief id leaves its data unread; nothing else is read from the packet after it.
      if((fiefIndex = FiefStore.indexOf(fiefId = Packet.readLong(data))) >= 0) {
         FiefStore.updateFief(fiefId, data);
      }

      // Results 0 and 6 both count as success; a code not listed below shows an empty message.
      if(result != 0 && result != 6) {
         String message = "";
         if(result == 1) {
            message = "封地不存在";
         } else if(result == 2) {
            message = "建筑不存在";
         } else if(result == 3) {
            message = "建筑位置错误";
         } else if(result == 4) {
            message = "建造条件不足";
         } else if(result == -1) {
            message = "前提建筑(大厅)等级不足";
         } else if(result == -2) {
            message = "前提科技等级不足";
         } else if(result == -3) {
            message = "君主 等级不足";
         } else if(result == -4) {
            message = "人口数量不足";
         } else if(result == -5) {
            message = "前提城池规模不足";
         } else if(result == -6) {
            message = "铜钱不足";
         } else if(result == -7) {
            message = "粮食不足";
         } else if(result == -8) {
            message = "正在训练";
         } else if(result == -9) {
            message = "只能有一个书院";
         } else if(result == 5) {
            message = "建筑队列已满";
         }

         TipPanel.showConfirm(message);
      } else {
         CityScene.refresh();
         StatusBar.refresh();
         TipPanel.setActive(false);
         drawBuildTab();
      }

   }

   private static void sendCurePreInfo(long fiefId, int soldierType, int count) {
      Object none = null;
      String key = "reqHurtSoldierCurePreInfo";
      Packet.open("reqHurtSoldierCurePreInfo");
      Packet.writeLong(key, fiefId);
      Packet.writeShort(key, (short)soldierType);
      Packet.writeInt(key, count);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4657, body);
   }

   public static void prepareCure(String data) {
      Packet.readLong(data);
      short soldierType = Packet.readShort(data);
      cityLastTime = Packet.readLong(data);
      long copper = Packet.readLong(data);
      String text;
      // A negative soldier type means a cure for all wounded soldiers. The gold cost is kept in
      // cityLastTime.
      if(soldierType < 0) {
         text = (new StringBuffer()).append("现有铜钱:").append(AllyStore.getCopper()).append("\n").append("现有黄金:").append(Treasury.getGold()).append("\n").append("治疗全部伤兵需要消耗").append(copper).append("铜钱或者").append(cityLastTime).append("黄金。\n").append("确定要治疗吗?").toString();
      } else {
         String soldierName = SoldierTypes.getName(soldierType);
         text = (new StringBuffer()).append("现有铜钱:").append(AllyStore.getCopper()).append("\n").append("现有黄金:").append(Treasury.getGold()).append("\n").append("治疗").append(healCost).append("个").append(soldierName).append("需要消耗").append(copper).append("铜钱或者").append(cityLastTime).append("黄金。\n").append("确定要治疗吗?").toString();
      }

      String result = text;
      // Only the text is stored here; nothing is shown by this method.
      confirmText = text;
   }

   private static void sendGeneralWithSoldier(long fiefId, int type, int soldierType, int count, int mode) {
      Object none = null;
      String key = "generalWithSoldier";
      Packet.open("generalWithSoldier");
      Packet.writeLong(key, fiefId);
      Packet.writeByte(key, (byte)type);
      Packet.writeShort(key, (short)soldierType);
      Packet.writeInt(key, count);
      Packet.writeByte(key, (byte)mode);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4656, body);
   }

   public static void handleCure(String data) {
      byte result = Packet.readByte(data);
      Packet.readLong(data);
      Packet.readLong(data);
      byte status;
      // Soldier lists follow only when this status byte is 0. The wound list is refreshed whether
      // or not the cure succeeded.
      if((status = Packet.readByte(data)) == 0) {
         readSoldierLists(data);
      }

      refreshWoundList();
      if(result == 0) {
         TipPanel.setActive(false);
      } else {
         String message = "";
         if(result == -1) {
            message = "铜钱不足,治疗失败!";
         } else if(result == -2) {
            message = "治疗失败!";
         } else if(result == -3) {
            message = "黄金不足,治疗失败!";
         }

         TipPanel.showConfirm(message);
      }

   }

   // Reads the fief's soldier list followed by its wounded soldier list.
   private static void readSoldierLists(String data) {
      long fiefId;
      int fiefIndex;
      // For an unknown fief neither list is read. Both counts are signed bytes, so more than 127
      // entries would give a negative array size and throw.
      if((fiefIndex = FiefStore.indexOf(fiefId = Packet.readLong(data))) >= 0) {
         byte count;
         byte[] types = new byte[count = Packet.readByte(data)];
         int[] amounts = new int[count];

         int i;
         for(i = 0; i < count; ++i) {
            types[i] = Packet.readByte(data);
            amounts[i] = Packet.readInt(data);
         }

         FiefStore.setSoldierTypes(fiefIndex, types);
         FiefStore.setSoldierCounts(fiefIndex, amounts);
         byte woundedCount;
         byte[] woundedTypes = new byte[woundedCount = Packet.readByte(data)];
         int[] woundedAmounts = new int[woundedCount];

         for(i = 0; i < woundedCount; ++i) {
            woundedTypes[i] = Packet.readByte(data);
            woundedAmounts[i] = Packet.readInt(data);
         }

         FiefStore.setWoundedTypes(fiefIndex, woundedTypes);
         FiefStore.setWoundedCounts(fiefIndex, woundedAmounts);
      }

   }

   private static void sendGeneralOrder(long fiefId, int type, int soldierType) {
      Object none = null;
      // Uses the same packet key as sendGeneralWithSoldier but a different message id and no count
      // or mode.
      String key = "generalWithSoldier";
      Packet.open("generalWithSoldier");
      Packet.writeLong(key, fiefId);
      Packet.writeByte(key, (byte)type);
      Packet.writeShort(key, (short)soldierType);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4658, body);
   }

   public static void handleSoldierList(String data) {
      byte result;
      if((result = Packet.readByte(data)) == 0) {
         readSoldierLists(data);
      }

      TipPanel.setActive(false);
      refreshWoundList();
   }

   static void sendPrisonerCtrl(int action, long prisonerId) {
      Object none = null;
      String key = "reqPrisonerCtrlInfo";
      Packet.open("reqPrisonerCtrlInfo");
      Packet.writeByte(key, (byte)action);
      Packet.writeLong(key, prisonerId);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4659, body);
   }

   public static void handlePrisonerRansom(String data) {
      byte type = Packet.readByte(data);
      // A second byte of 1 means the prisoner no longer exists; costs follow only for types 0 and
      // 1.
      if(Packet.readByte(data) == 1) {
         TipPanel.showConfirm("俘虏不存在!");
      } else {
         TipPanel.setActive(false);
         int index;
         // Type 0 is a persuasion offer for a general in table 1; type 1 is a rescue of a general
         // in table 0. actionCode records which one the panel confirms.
         if(type == 0) {
            copperCost = Packet.readLong(data);
            cityTimer = Packet.readLong(data);
            index = ItemTable.indexOf(1, GeneralPanel.lastSaveTime);
            GeneralPanel.openPanel((new StringBuffer()).append("劝降俘虏将领").append(ItemTable.getText(1, index)).append(",需要消耗").append(copperCost).append("铜钱或者").append(cityTimer).append("黄金.\n").append("劝降有一定的成功率.但劝降失败,被俘将领有可能会逃脱.您确定劝降?确定劝降吗?").toString());
            GeneralPanel.actionCode = 4;
         } else if(type == 1) {
            copperCost = Packet.readLong(data);
            cityTimer = Packet.readLong(data);
            index = ItemTable.indexOf(0, GeneralPanel.lastSaveTime);
            GeneralPanel.openPanel((new StringBuffer()).append("营救被俘将领").append(ItemTable.getText(0, index)).append(",需要消耗").append(copperCost).append("铜钱或者").append(cityTimer).append("黄金,确定营救吗?").toString());
            GeneralPanel.actionCode = 2;
         }
      }
   }

   /**
    * The message id comes from the caller, so one packet layout serves several requests.
    */
   static void sendPrisonerLure(int messageId, long prisonerId, long targetId, int mode) {
      Object none = null;
      String key = "prisonerLure";
      Packet.open("prisonerLure");
      Packet.writeLong(key, prisonerId);
      Packet.writeLong(key, targetId);
      Packet.writeByte(key, (byte)mode);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)messageId, body);
   }

   public static void handleCapturedRelease(String data) {
      byte result = Packet.readByte(data);
      String message = Packet.readString(data);
      // Table 0 is sent only on success, table 1 in every case, so both reads must keep this
      // order.
      if(result == 0) {
         ItemTable.loadItems(0, data);
      }

      ItemTable.loadItems(1, data);
      TipPanel.showDialog(message, 1);
      // State 0 makes the next garrison list load into the garrison panel.
      state = 0;
      loadPrisonList();
      GeneralPanel.open((byte)0);
   }

   public static void handlePrisonerRelease(String data) {
      byte result;
      if((result = Packet.readByte(data)) == 0) {
         ItemTable.loadItems(1, data);
      }

      TipPanel.setActive(false);
      if(result != 0) {
         TipPanel.showConfirm("释放失败!");
      } else {
         TipPanel.showConfirm("释放成功!");
      }

      state = 0;
      loadPrisonList();
   }

   public static void handleRescue(String data) {
      byte result = Packet.readByte(data);
      // The flag picks a full reload of table 0 or an update of a single entry.
      if(Packet.readBoolean(data)) {
         ItemTable.loadItems(0, data);
      } else {
         ItemTable.loadItemAt(0, data);
      }

      TipPanel.setActive(false);
      // -20 is checked before the general failure case because it has its own message.
      if(result == -20) {
         TipPanel.showConfirm("营救失败，该将领已经被劝降了！");
      } else if(result == 0) {
         TipPanel.showConfirm("营救成功!");
      } else {
         TipPanel.showConfirm("营救失败!");
      }

      state = 0;
      GeneralPanel.open((byte)0);
   }

   public static void handleAbandon(String data) {
      byte result;
      if((result = Packet.readByte(data)) == 0) {
         ItemTable.loadItems(0, data);
      }

      TipPanel.setActive(false);
      if(result != 0) {
         TipPanel.showConfirm("放弃失败!");
      } else {
         TipPanel.showConfirm("放弃成功!");
      }

      state = 0;
      GeneralPanel.open((byte)0);
   }

   private static void sendSoldierRecruit(long fiefId, int type, int soldierType, int count, int mode) {
      Object none = null;
      String key = "soldierRecruit";
      Packet.open("soldierRecruit");
      Packet.writeLong(key, fiefId);
      Packet.writeByte(key, (byte)type);
      Packet.writeShort(key, (short)soldierType);
      Packet.writeInt(key, count);
      Packet.writeByte(key, (byte)mode);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4669, body);
   }

   public static void handleRecruit(String data) {
      byte result = Packet.readByte(data);
      Packet.readLong(data);
      for(int count = Packet.readInt(data), i = 0; i < count; ++i) {
         FiefStore.readRecruitEntry(data);
      }

      // Copper and food follow the recruit entries whatever the result, so they are always read.
      AllyStore.setCopper(Packet.readLong(data));
      AllyStore.setFood(Packet.readLong(data));
      if(result == 0) {
         TipPanel.active = false;
      } else {
         Object message = null;
         if(result == 1) {
            message = "资源不足";
         } else if(result == 2) {
            message = "队列已满";
         } else if(result == 3) {
            message = "兵营已满";
         } else if(result == 4) {
            message = "超时";
         } else {
            message = "招募失败";
         }

         TipPanel.showConfirm((String)message);
      }

   }

   /**
    * Unlike sendSoldierRecruit, every field here is written as an int.
    */
   private static void sendSoldierAverageRecruit(long fiefId, int type, int amount, int batches, int mode) {
      String key = "soldierAverageRecuit";
      Packet.open("soldierAverageRecuit");
      Packet.writeLong(key, fiefId);
      Packet.writeInt(key, type);
      Packet.writeInt(key, amount);
      Packet.writeInt(key, batches);
      Packet.writeInt(key, mode);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4680, body);
   }

   public static void handleRecruitStatus(String data) {
      int code = Packet.readInt(data);
      String message = Packet.readString(data);
      if(code == 0) {
         TipPanel.setActive(false);
         TipPanel.showDialog(message, 0);
         // Layer 9 is entered only after a successful recruit.
         layerMode = 9;
      } else {
         TipPanel.setActive(true);
         TipPanel.showDialog(message, 1);
      }

   }

   private static void sendSoldierRecruitCancel(long fiefId, long queueId, long soldierId) {
      Object none = null;
      String key = "soldierRecruitCancle";
      Packet.open("soldierRecruitCancle");
      Packet.writeLong(key, fiefId);
      Packet.writeLong(key, queueId);
      Packet.writeLong(key, soldierId);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4674, body);
   }

   public static void handleRecruitCancel(String data) {
      byte result = Packet.readByte(data);
      // -3 carries every fief and building, -4 one fief, and 0 the task queue with copper and
      // food; any other code carries none of these.
      if(result == -3) {
         FiefStore.readFiefs(data);
         BuildingStore.readAll(data);
      } else {
         long fiefId;
         if(result == -4) {
            FiefStore.updateFief(fiefId = Packet.readLong(data), data);
         } else if(result == 0) {
            TaskQueue.read(data);
            AllyStore.setCopper(Packet.readLong(data));
            AllyStore.setFood(Packet.readLong(data));
         }
      }

      // A recruit entry follows in every case.
      FiefStore.readRecruitEntry(data);
      if(result == 0) {
         TipPanel.active = false;
      } else {
         TipPanel.showConfirm("取消失败");
      }

      // Menu state 3 is restored after every cancel, successful or not.
      menuState = 3;
      selectBuildMenu();
   }

   // The fifth field is always sent as zero.
   private static void sendTechResearch(long fiefId, int type, int techId, int level, int reserved, int mode) {
      Object none = null;
      String key = "techResearch";
      Packet.open("techResearch");
      Packet.writeLong(key, fiefId);
      Packet.writeByte(key, (byte)type);
      Packet.writeShort(key, (short)techId);
      // Level is sent as one byte, so values above 127 wrap to negative.
      Packet.writeByte(key, (byte)level);
      Packet.writeByte(key, (byte)0);
      Packet.writeByte(key, (byte)mode);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4671, body);
   }

   public static void handleTechResearch(String data) {
      byte result = Packet.readByte(data);
      String message = Packet.readString(data);
      FiefStore.readTechQueue(data);
      if(result == 0) {
         TipPanel.setActive(false);
      } else {
         TipPanel.showDialog(message, 1);
      }

   }

   public static void handleTechCancel(String data) {
      byte result = Packet.readByte(data);
      if(result == -3) {
         FiefStore.readFiefs(data);
         BuildingStore.readAll(data);
      } else {
         long fiefId;
         if(result == -4) {
            FiefStore.updateFief(fiefId = Packet.readLong(data), data);
         } else if(result == 0) {
            TaskQueue.read(data);
            AllyStore.setCopper(Packet.readLong(data));
            AllyStore.setFood(Packet.readLong(data));
         }
      }

      // A -5 result carries no tech queue.
      if(result != -5) {
         FiefStore.readTechQueue(data);
      }

      if(result == 0) {
         TipPanel.active = false;
         refreshTechList();
         // The flag is reset only after a successful cancel.
         checkFlag = 0;
      } else {
         TipPanel.showDialog("取消失败!\n取消科技将不返还资源,您确定取消吗?", 0);
      }

   }

   public static void handleDisband(String data) {
      byte result = Packet.readByte(data);
      long fiefId;
      // The soldier list is read and stored whatever the result; any non-negative result counts as
      // success.
      int fiefIndex = FiefStore.indexOf(fiefId = Packet.readLong(data));
      byte count;
      byte[] types = new byte[count = Packet.readByte(data)];
      int[] amounts = new int[count];

      for(int i = 0; i < count; ++i) {
         types[i] = Packet.readByte(data);
         amounts[i] = Packet.readInt(data);
      }

      FiefStore.setSoldierTypes(fiefIndex, types);
      FiefStore.setSoldierCounts(fiefIndex, amounts);
      if(result >= 0) {
         TipPanel.active = false;
      } else {
         TipPanel.showConfirm("解散失败");
      }

      // The idle list is synced after every disband reply.
      syncIdleSoldierList();
   }

   private static void sendGarrisonList(long fiefId, int page) {
      Object none = null;
      String key = "reqGarrisonList";
      Packet.open("reqGarrisonList");
      Packet.writeLong(key, fiefId);
      // The page is sent as one byte.
      Packet.writeByte(key, (byte)page);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4652, body);
   }

   public static void handleGarrisonList(String data) {
      Packet.readLong(data);
      // Garrison data follows only when this byte is 0; otherwise the fiefs are reloaded.
      if(Packet.readByte(data) == 0) {
         readGarrisonData(data);
      } else {
         FiefStore.readFiefs(data);
      }

   }

   public static void handleGarrisonAction(String data) {
      byte result = Packet.readByte(data);
      Packet.readLong(data);
      Packet.readByte(data);
      // Garrison and general states are read only on success; the layout is rebuilt in every case.
      if(result == 0) {
         byte status;
         if((status = Packet.readByte(data)) == 0) {
            readGarrisonData(data);
         } else {
            FiefStore.readFiefs(data);
         }

         byte count = Packet.readByte(data);

         for(int i = 0; i < count; ++i) {
            int index;
            // A general's state byte is applied only when the id is found in table 0.
            if((index = ItemTable.indexOf(0, Packet.readLong(data))) >= 0) {
               ItemTable.setState(0, index, Packet.readByte(data));
            }
         }
      }

      TipPanel.setActive(false);
      initLayout(GarrisonPanel.currentTab);
   }

   private static void readGarrisonData(String data) {
      cursorX = Packet.readShort(data);
      garrisonCapacity = Packet.readShort(data);
      bonusValue = Packet.readInt(data);
      maxPage = Packet.readByte(data);
      currentCount = Packet.readByte(data);
      byte count;
      fiefIds = new long[count = Packet.readByte(data)];
      // All eight arrays are parallel and share one count and index, so one fief's fields sit at
      // the same position in each; the count is a signed byte, so at most 127 entries can be held.
      cityLevels = new int[count];
      fiefNames = new String[count];
      bufferA = new byte[count];
      bufferB = new byte[count];
      fiefCounts = new int[count];
      cityTimers = new long[count];
      cityLabels = new String[count];

      for(int i = 0; i < count; ++i) {
         fiefIds[i] = Packet.readLong(data);
         cityLevels[i] = Packet.readInt(data);
         fiefNames[i] = Packet.readString(data);
         bufferA[i] = Packet.readByte(data);
         bufferB[i] = Packet.readByte(data);
         fiefCounts[i] = Packet.readInt(data);
         cityTimers[i] = Packet.readLong(data);
         cityLabels[i] = Packet.readString(data);
      }

      int slot;
      // State 0 shows the list inside the garrison panel, otherwise in the item dialog.
      if(state == 0) {
         SelectList.removeList("garrison");
         // One row per fief, added only when the list was newly created and the ally state is not
         // 5. The top edge sits below two text lines and the panel; with contentRect[1] = 30,
         // lineHeight = 12 and panelHeight = 40 it is 30 + 24 + 40 + 10 = 104.
         if(SelectList.addList("garrison", new short[]{(short)(contentRect[0] + 5), (short)(contentRect[1] + 2 * lineHeight + panelHeight + 10), (short)(panelWidth - 15), (short)listHeight}) == 0 && AllyStore.getState() != 5) {
            for(slot = 0; slot < fiefIds.length; ++slot) {
               SelectList.appendSlot("garrison", buildCost);
            }
         }
      } else {
         TipPanel.setActive(false);
         scrollOffset = 0;
         SelectList.removeList("itemlist");
         // The list height leaves room for the button row; with footerY = 200, contentY = 60 and
         // buttonHeight = 16 it is 200 - 15 - 16 = 169.
         if(SelectList.addList("itemlist", new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.dialogWidth - 10), (short)(TipPanel.footerY - 15 - buttonHeight)}) == 0) {
            for(slot = 0; slot < fiefIds.length; ++slot) {
               SelectList.appendSlot("itemlist", rowHeight2);
            }
         }
      }

   }

   public static void handleFiefData(String data) {
      Packet.readByte(data);
      Packet.readLong(data);
      // General states and garrison data follow only when this byte is 0; otherwise the fiefs are
      // reloaded.
      if(Packet.readByte(data) == 0) {
         byte count = Packet.readByte(data);

         for(int i = 0; i < count; ++i) {
            long generalId = Packet.readLong(data);
            byte generalState = Packet.readByte(data);
            int index;
            if((index = ItemTable.indexOf(0, generalId)) >= 0) {
               ItemTable.setState(0, index, generalState);
            }
         }

         // The old list is dropped and the layout rebuilt before the new garrison data is read, so
         // the rows are added to the rebuilt layout.
         fiefIds = null;
         initLayout(GarrisonPanel.currentTab);
         readGarrisonData(data);
      } else {
         FiefStore.readFiefs(data);
      }

      TipPanel.setActive(false);
   }

   /**
    * The first byte is always sent as zero; type is not written.
    */
   public static void sendFiefInfo(int type, long fiefId) {
      Object none = null;
      String key = "reqFiefInfo";
      Packet.open("reqFiefInfo");
      Packet.writeByte(key, (byte)0);
      Packet.writeLong(key, fiefId);
      byte[] body = Packet.toBytes(key);
      Packet.close(key);
      Connection.send((short)4678, body);
   }

   public static void handleFiefSelect(String data) {
      byte result;
      if((result = Packet.readByte(data)) == 0) {
         long fiefId;
         // A negative fief id carries no fief info.
         if((fiefId = Packet.readLong(data)) >= 0L) {
            FiefStore.readFiefInfo(fiefId, data);
         }
      }

   }

}
