/*
 * Guards entry to a scene whose resources may still have to be downloaded, and runs the download
 * dialog and loading progress. open saves the current GameState state, then asks needsDownload.
 * That call loads the scene's unit list from a data file and strikes out units already listed in
 * the "res_Rms" store. The dialog opens in state 1; otherwise enterScene moves straight to state
 * 4. update is the per-frame step: state 1 reacts to the dialog buttons, state 2 loads ready units
 * and counts them, state 3 waits after the memory warning, and state 4 hands over to the fief
 * scene or the menu. draw paints the matching view. The shared arrays are sceneUnits, where ids
 * become -1 once loaded, and resourceStates, which holds 0, 1 (advanced by markReadyScenes), 2
 * (left alone) or 3 (complete).
 */
package unnamed;

public final class SceneDownloader {
   private static int screenWidth = DeviceInfo.getWidth();
   private static int screenHeight = DeviceInfo.getHeight();
   /**
    * 1 shows the download dialog, 2 shows the loading bar, 3 waits after the memory warning, and 4
    * enters the scene.
    */
   private static int state;
   private static int sceneIndex;
   /**
    * One unit-id list per scene: 0 from the fief data file and 1 from the fight data file. An
    * entry becomes -1 once its unit is loaded or already stored.
    */
   private static short[][] sceneUnits;
   /**
    * The GameState state captured by open; enterScene(0) restores it for the battle scene.
    */
   private static int savedState;
   private static int panelWidth = 235;
   private static int panelHeight = 150;
   /**
    * Centres the panel, so a 240-pixel-wide screen gives (240-235)/2 = 2.
    */
   private static int panelX = (screenWidth - panelWidth) / 2;
   private static int panelY = (screenHeight - panelHeight) / 2;
   private static int lineGap = TipPanel.getFrameWidth(8);
   private static boolean firstDraw;
   /**
    * Scene indexes whose state is 1 or 2, in the same order as the row buttons added to
    * "dlConfirm". This lets update map a selected dialog index back to a scene. drawConfirmDialog
    * rebuilds it each time.
    */
   private static byte[] pendingIndices;
   /**
    * -1 means no fief was chosen beforehand, so update state 4 picks one from the fief map.
    */
   private static long pendingRewardId = -1L;
   private static long battleSeed;
   private static int battleMode;
   private static byte[] resourceStates;

   public static void open(int index) {
      // The state is saved before switching to 58, so enterScene(0) can return to it.
      savedState = GameState.getState();
      GameState.setState(58);
      sceneIndex = index;
      if (needsDownload(index)) {
         state = 1;
         firstDraw = true;
         drawConfirmDialog(sceneIndex);
      } else {
         enterScene(0);
      }

      TipPanel.setPending(true);
   }

   public static int update() {
      String event;
      int value;
      if (state == 1) {
         if (!Background.isMemoryLow()) {
            // a finished download only refreshes the dialog in this frame
            boolean refreshed = false;
            // A scene that markReadyScenes set to 3 makes the dialog rebuild without its row;
            // input is not handled in that frame.
            for(value = 0; value < pendingIndices.length; ++value) {
               if (resourceStates[pendingIndices[value]] == 3) {
                  drawConfirmDialog(sceneIndex);
                  refreshed = true;
                  break;
               }
            }

            if (!refreshed) {
               // Only an event string ending in "2" goes further; any other returns at once,
               // leaving InputState uncleared.
               if (!(event = UiLayout.pollEvent("dlConfirm", 3)).endsWith("2")) {
                  return 0;
               }

               if (event.indexOf("dlReturn") >= 0) {
                  GameState.goBack();
               } else if (event.indexOf("dlSure") >= 0) {
                  // Confirming starts the current scene's download. Rebuilding the dialog gives
                  // that scene a row and replaces the confirm and return pair with a single
                  // centred return button.
                  resourceStates[sceneIndex] = 1;
                  drawConfirmDialog(sceneIndex);
               } else {
                  // The selected index equals the row's position in pendingIndices, because the
                  // row buttons are added to the dialog first and in that order. The row toggles
                  // between 1 and 2, and its label and image are swapped in place.
                  value = UiLayout.getSelectedIndex("dlConfirm");
                  byte selectedScene = pendingIndices[value];
                  String buttonId = (new StringBuffer()).append("dl").append(selectedScene).append("_").toString();
                  if (resourceStates[selectedScene] == 1) {
                     resourceStates[selectedScene] = 2;
                     UiLayout.setText(buttonId, "\u542f\u52a8");
                     UiLayout.setImages(buttonId, 3193, 3193);
                  } else {
                     resourceStates[selectedScene] = 1;
                     UiLayout.setText(buttonId, "\u6682\u505c");
                     UiLayout.setImages(buttonId, 3196, 3196);
                  }
               }
            }

            InputState.clear();
         } else {
            showMemoryWarning();
         }
      } else if (state == 2) {
         // countLoadedUnits both loads newly ready units and counts them, so this title also
         // drives the loading.
         value = countLoadedUnits();
         TipPanel.setTitle((new StringBuffer()).append(sceneIndex == 0 ? "\u5c01\u5730" : "\u6218\u6597").append("\u573a\u666f\u8d44\u6e90\u52a0\u8f7d\u4e2d... ").append("[").append(value).append("/").append(sceneUnits[sceneIndex].length).append("]").toString());
         if (Background.isMemoryLow()) {
            showMemoryWarning();
         } else if (allUnitsLoaded()) {
            enterScene(1);
         } else if ((value = TipPanel.checkTimeout()) == 0) {
            Background.stopLoading();
            TipPanel.setActive(false);
            int returnState;
            if ((returnState = GameState.getReturnState()) != 6 && returnState != 13) {
               GameState.setReturnState(6);
            }

            GameState.goBack();
            InputState.clear();
         }
      } else if (state == 3) {
         if ((value = TipPanel.checkTimeout()) == 0) {
            Background.stopLoading();
            GameState.goBack();
         }
      } else if (state == 4) {
         if (sceneIndex == 0) {
            // Without a preset id it takes the fief at the map's index when that index is in
            // range, or else the first fief. For example, map index 3 with only 2 fiefs gives
            // Fief.getId(0).
            if (pendingRewardId < 0L) {
               value = FiefScene.getMapId();
               pendingRewardId = Fief.getId(0);
               if (value >= 0 && value < Fief.getIds().length) {
                  pendingRewardId = Fief.getId(value);
               }
            }

            Background.finishLoading();
            FiefScene.enterFief(pendingRewardId);
            GameState.setState(13);
            TipPanel.setActive(false);
            // Reset so the next entry picks a fief again unless setPendingRewardId is called
            // first.
            pendingRewardId = -1L;
         } else if (sceneIndex == 2) {
            Background.finishLoading();
            GameState.setState(6);
            MenuController.open();
            InputState.clear();
         }
      }

      return 0;
   }

   public static void draw() {
      int fontHeight;
      if (state == 2) {
         fontHeight = Canvas2.getFontHeight();
         TipPanel.draw();
         int loaded;
         int percent = (loaded = countLoadedUnits()) * 100 / sceneUnits[sceneIndex].length;
         int barX = TipPanel.tipX + 20;
         int barY = TipPanel.tipY + TipPanel.tipHeight - 40;
         int barWidth = TipPanel.tipWidth - 40;
         TipPanel.drawProgressBar(barX, barY, barWidth, percent, 1);
         Canvas2.setColor(8321219);
         String percentText;
         // Integer percent rounds down, so 1 of 200 units gives 0. It is shown as 1% so that any
         // progress is visible.
         Canvas2.drawString(percentText = (new StringBuffer()).append(percent == 0 && loaded > 0 ? 1 : percent).append("%").toString(), barX + (barWidth - Canvas2.stringWidth(percentText)) / 2, barY - fontHeight - 2, 0);
      } else if (state == 1) {
         drawProgress();
      } else {
         TipPanel.draw();
      }
   }

   private static void drawConfirmDialog(int index) {
      int fontHeight = Canvas2.getFontHeight();
      if (resourceStates == null) {
         // Created lazily with three scene slots, all starting at 0.
         resourceStates = new byte[3];
      }

      int buttonX = panelX + panelWidth - 10 - 50;
      int buttonTop = panelY + 10;
      int bottomY = panelY + panelHeight - lineGap - 5;
      UiLayout.create("dlConfirm", true);
      UiLayout.clear("dlConfirm");
      int count = 0;

      // Adds one row button for each scene in state 1 or 2. Rows are spaced (fontHeight+1)<<1
      // apart, so a 12-pixel font gives 26 pixels per row.
      for(int i = 0; i < resourceStates.length; ++i) {
         String buttonId = (new StringBuffer()).append("dl").append(i).append("_").toString();
         byte resourceState;
         if ((resourceState = resourceStates[i]) == 1 || resourceState == 2) {
            int imageId = resourceState == 1 ? 3196 : 3193;
            UiLayout.create(buttonId, 8, imageId, imageId, resourceState == 1 ? "\u6682\u505c" : "\u542f\u52a8", 50);
            UiLayout.add("dlConfirm", buttonId, buttonX, buttonTop + (fontHeight + 1 << 1) * (count + 1) - lineGap);
            ++count;
         }
      }

      pendingIndices = new byte[count];
      int next = 0;

      // Uses the same condition as the loop above, so pendingIndices[k] is the scene of the k-th
      // row button.
      for(int i = 0; i < resourceStates.length; ++i) {
         if (resourceStates[i] == 1 || resourceStates[i] == 2) {
            pendingIndices[next++] = (byte)i;
         }
      }

      int buttonY = bottomY;
      UiLayout.create("dlReturn", 8, 2547, 2547, "\u8fd4\u56de", 50);
      // When the current scene already has a state, only a centred return button is shown;
      // otherwise a confirm button on the left and a return button on the right.
      if (resourceStates[index] != 0) {
         UiLayout.add("dlConfirm", "dlReturn", panelX + (panelWidth - 50) / 2, buttonY);
      } else {
         UiLayout.create("dlSure", 8, 2570, 2570, "\u786e\u5b9a", 50);
         UiLayout.add("dlConfirm", "dlSure", panelX + 5, buttonY);
         UiLayout.add("dlConfirm", "dlReturn", panelX + panelWidth - 5 - 50, buttonY);
      }

      UiLayout.setFocus("dlConfirm", "dlReturn");
   }

   private static void drawProgress() {
      int fontHeight = Canvas2.getFontHeight();
      // The overlay is painted only on the first frame after open sets firstDraw.
      if (firstDraw) {
         firstDraw = false;
         Canvas2.fillOverlay(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
      }

      TipPanel.drawFrameGrid(4, panelX, panelY, panelWidth, panelHeight);
      int innerX = panelX + 5;
      int innerY = panelY + 5;
      int innerWidth = panelWidth - 10;
      int innerHeight = panelHeight - 10 - lineGap;
      TipPanel.drawFrameGrid(5, innerX, innerY, innerWidth, innerHeight);
      int textY = innerY + 5;

      int total;
      for(int i = 0; i < pendingIndices.length; textY += 5) {
         byte scene = pendingIndices[i];
         int loaded = 0;
         if ((total = sceneUnits[scene].length) == 0) {
            total = 1;
         }

         for(int j = 0; j < total; ++j) {
            // Only counts entries already set to -1; unlike countLoadedUnits, it loads nothing.
            if (sceneUnits[scene][j] < 0) {
               ++loaded;
            }
         }

         int percent = loaded * 100 / total;
         Canvas2.setColor(8321219);
         String text;
         Canvas2.drawString(text = (new StringBuffer()).append(scene == 0 ? "\u5c01\u5730" : "\u6218\u6597").append("\u573a\u666f \u3010").append(loaded).append("/").append(total).append("\u3011").toString(), innerX + 5, textY, 0);
         textY += fontHeight * 2;
         TipPanel.drawProgressBar(innerX + 5, textY, innerWidth - 70, percent, 1);
         text = (new StringBuffer()).append(percent).append("%").append(resourceStates[scene] == 1 ? "\u3010\u4e0b\u8f7d\u4e2d...\u3011" : "\u3010\u6682\u505c\u4e2d\u3011").toString();
         Canvas2.drawString(text, innerX + 5 + (innerWidth - 70 - Canvas2.stringWidth(text)) / 2, textY - fontHeight, 0);
         ++i;
      }

      String message = "";
      Canvas2.setColor(8321219);
      // A scene not yet started gets the start prompt, moved above the buttons when rows are
      // listed. A started scene with no rows left gets the finished message; otherwise no message
      // is drawn.
      if (resourceStates[sceneIndex] == 0) {
         message = "\u5f53\u524d\u9700\u8981\u4e0b\u8f7d\u8d44\u6e90\u624d\u80fd\u8fdb\u884c" + (sceneIndex == 0 ? "\u5c01\u5730" : "\u6218\u6597") + "\u573a\u666f\u4f53\u9a8c\uff0c\u662f\u5426\u542f\u52a8\u4e0b\u8f7d\uff1f";
         if (pendingIndices.length > 0) {
            textY = panelY + panelHeight - lineGap - 5 - (fontHeight << 1) - 5;
         }
      } else if (pendingIndices.length == 0) {
         message = "\u5f53\u524d\u573a\u666f\u8d44\u6e90\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6bd5\uff01";
      }

      Canvas2.drawWrappedString(message, panelX + 10, textY, panelX + 10, textY, panelWidth - 20, 100, 1);
      UiLayout.draw("dlConfirm", true);
   }

   private static int countLoadedUnits() {
      int loaded = 0;
      boolean loading;
      loading = true;

      // Units are loaded in list order, stopping at the first one not ready. For [-1, 5, 7] with 5
      // ready and 7 not, unit 5 is loaded and becomes -1, 7 stops the loading, and the count is 2.
      for(int i = 0; i < sceneUnits[sceneIndex].length; ++i) {
         short unit;
         if ((unit = sceneUnits[sceneIndex][i]) >= 0) {
            if (loading && Background.isResourceReady(unit)) {
               Background.loadResource(unit);
               sceneUnits[sceneIndex][i] = -1;
            } else {
               loading = false;
               continue;
            }
         }

         ++loaded;
      }

      return loaded;
   }

   private static void showMemoryWarning() {
      state = 3;
      TipPanel.showConfirm("\u60a8\u5f53\u524d\u7684\u624b\u673a\u7f13\u5b58\u4e0d\u591f\uff0c\u65e0\u6cd5\u7ee7\u7eed\u4e0b\u8f7d\u8d44\u6e90\uff0c\u8bf7\u4e0b\u8f7d\u8c6a\u534e\u7248\u5ba2\u6237\u7aef\u8fdb\u884c\u4f53\u9a8c\uff01");
   }

   /**
    * mode 0 comes from open, which restores savedState; mode 1 comes after loading, which goes
    * back instead. The battle scene requests fight info with the values from setBattleInfo, so
    * those must be set before open.
    */
   private static void enterScene(int mode) {
      state = 4;
      if (sceneIndex == 1) {
         TipPanel.showNotice("\u8fdb\u5165\u6218\u6597\u4e2d...");
         BattleController.requestFightInfo(battleSeed, battleMode);
         TipPanel.setActive(true);
         if (mode == 0) {
            GameState.setState(savedState);
         } else {
            GameState.goBack();
         }
      } else {
         TipPanel.showNotice("\u8fdb\u5165\u573a\u666f\u4e2d...");
         TipPanel.setActive(false);
      }
   }

   public static void setPendingRewardId(long rewardId) {
      pendingRewardId = rewardId;
   }

   public static void setBattleInfo(long seed, int mode) {
      battleSeed = seed;
      battleMode = mode;
   }

   private static boolean allUnitsLoaded() {
      // A scene with no list yet counts as fully loaded.
      if (sceneUnits != null && sceneUnits[sceneIndex] != null) {
         for(int i = 0; i < sceneUnits[sceneIndex].length; ++i) {
            if (sceneUnits[sceneIndex][i] >= 0) {
               return false;
            }
         }

         return true;
      } else {
         return true;
      }
   }

   public static boolean needsDownload(int index) {
      // Client type 1, and scene index 2, never need a download, and no file is read for them.
      if (Platform.getClientType() != 1 && index != 2) {
         int scene = index;
         String[] paths;
         String key;
         if (sceneUnits == null) {
            sceneUnits = new short[2][];
         }

         // The list for a scene is read only once and then kept, with its loaded entries marked
         // -1.
         if (sceneUnits[scene] == null) {
            paths = new String[]{"/data/fief.dat", "/data/fight.dat"};
            key = "loadInfo";
            DataReader.open(paths[scene], key);
            short count = DataReader.readShort(key);
            sceneUnits[scene] = new short[count];

            for(int i = 0; i < count; ++i) {
               sceneUnits[scene][i] = DataReader.readShort(key);
            }

            DataReader.close(key);
            String storeName = "res_Rms";
            if (DataReader.hasStore(storeName)) {
               DataReader.openStore(storeName);
               if (DataReader.hasRecord(storeName, 1)) {
                  byte[] record = DataReader.readRecord(storeName, 1);
                  String recordKey = "resRms";
                  DataReader.openBytes(record, recordKey);
                  short savedCount = DataReader.readShort(recordKey);

                  // Each stored entry is a pair of shorts, of which only the first, the unit id,
                  // is used. Each stored unit clears at most one matching entry, so file [4,9,12]
                  // with stored 9 becomes [4,-1,12] and still needs a download.
                  for(int i = 0; i < savedCount; ++i) {
                     short savedUnit = DataReader.readShort(recordKey);
                     DataReader.readShort(recordKey);

                     for(int j = 0; j < sceneUnits[scene].length; ++j) {
                        if (sceneUnits[scene][j] != -1 && sceneUnits[scene][j] == savedUnit) {
                           sceneUnits[scene][j] = -1;
                           break;
                        }
                     }
                  }

                  DataReader.close(recordKey);
               }
            }

            DataReader.closeStore(storeName);
         }

         if (sceneUnits != null && sceneUnits[index] != null) {
            for(int i = 0; i < sceneUnits[index].length; ++i) {
               if (sceneUnits[index][i] >= 0) {
                  return true;
               }
            }

            return false;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Each scene in state 1 loads its ready units in order, stopping at the first one not ready. A
    * scene with every unit loaded moves to 3, which update then notices to rebuild the dialog.
    */
   public static void markReadyScenes() {
      if (resourceStates != null && sceneUnits != null) {
         for(int i = 0; i < resourceStates.length; ++i) {
            if (i < sceneUnits.length && sceneUnits[i] != null && resourceStates[i] == 1) {
               boolean complete;
               complete = true;

               for(int j = 0; j < sceneUnits[i].length; ++j) {
                  short unit;
                  if ((unit = sceneUnits[i][j]) >= 0) {
                     if (complete && Background.isResourceReady(unit)) {
                        Background.loadResource(unit);
                        sceneUnits[i][j] = -1;
                     } else {
                        complete = false;
                        break;
                     }
                  }
               }

               if (complete) {
                  resourceStates[i] = 3;
               }
            }
         }

      }
   }
}
