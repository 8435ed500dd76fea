/*
 * Plays scripted cut scenes. A script file is loaded and split into numbered steps, and each
 * step's actions run against a tick counter to switch the camera map, pan the camera, show
 * dialogue, place, slide and remove sprites, show images, fill colored screen regions, play sounds
 * and offer choices. start() arms a script. The first draw() paints a loading message and sets
 * phase to 0, and the next update() reads the file and parses the first step through advanceScript
 * and parseScript. After that, update() advances the counter about every 30 ms and runs each
 * pending action until it reports completion, while draw() renders the results. Parsed parameters
 * live in parallel static pools whose slot index is stored in actionParams, and reset() drops them
 * all when a step ends or the scene is left.
 */
package unnamed;

public final class CartonScene
{

	/**
	 * Ticks counted since the current step was parsed. The 30 ms gate in update advances it, and
	 * every trigger frame and duration is measured in these ticks. It is -1 until a step starts.
	 */
	private static short frameCount = -1;
	/**
	 * Time of the last accepted tick. update ignores calls that come less than 30 ms after it.
	 */
	private static long lastTick = -1L;
	/**
	 * Load state. -1 means the loading message has not been drawn yet, 0 means draw() has shown it
	 * and the next update() loads the script, and 1 means the scene is running.
	 */
	private static byte phase = -1;
	/**
	 * Index into scriptPaths set by start(). advanceScript may move it forward to chain scripts.
	 */
	private static byte scriptIndex;
	/**
	 * Screen rectangle {x, y, width, height} of the continue button shown while a dialogue waits
	 * for input. It is null when no such button is up.
	 */
	private static short[] hitBox;
	private static String pauseSprite = "pausespr";
	/**
	 * Bit set of pauses. While it is nonzero, frameCount does not advance and sprite animation
	 * holds. Only the pauseMask bit is set and cleared here.
	 */
	private static byte pauseFlags = 0;
	private static byte pauseMask = 2;
	/**
	 * Only element 1 is used: it holds the y coordinate where dialogue text starts.
	 */
	private static short[] textY;
	/**
	 * Size of image 664, the backing drawn behind labelled sprites. It is measured once at class
	 * initialization so labels can be centered on it.
	 */
	private static int spriteWidth = Background.imageWidth(664, 0);
	private static int spriteHeight = Background.imageHeight(664, 0);
	/**
	 * Set when the player dismisses a paused dialogue. The dialogue action then completes on its
	 * next run and clears the flag.
	 */
	private static boolean clearPending = false;
	/**
	 * Option keys handed to TipPanel for a choice. update() matches the selected key against these
	 * entries by position, so their order defines what each option does.
	 */
	private static String[] choiceKeys = (new String[] {
		"CARTON_SURE", "CARTON_RETURN", "CARTON_GOON", "CARTON_RETURN1", "CARTON_QUIT"
	});
	/**
	 * Values paired by position with choiceKeys and passed along to TipPanel.show.
	 */
	private static short[] choiceCodes = (new short[] {
		2570, 2547, 2570, 2547, 2570
	});
	/**
	 * Tick to jump back to when the second option is chosen. runMenu takes it from the argument of
	 * the option that uses key index 1.
	 */
	private static short choiceValue;
	/**
	 * Three groups of names. addSprite colors a sprite's label according to the group that
	 * contains the label text.
	 */
	private static String factionNames[][] = (new String[][] {
		new String[] {
			"\u534E\u96C4", "\u5415\u5E03", "\u8463"
		}, new String[] {
			"\u5173\u7FBD", "\u5F20\u98DE", "\u5218\u5907", "\u516C\u5B59\u74D2", "\u5B59\u575A"
		}, new String[] {
			"\u9C8D\u5FE0", "\u4FDE\u6D89", "\u6F58\u51E4", "\u65B9\u60A6", "\u7A46\u987A", "\u6B66\u5B89\u56FD", "\u8054", "\u8881\u672F", "\u8881\u7ECD", "\u66F9\u64CD", 
			"\u738B\u5321", "\u9A6C\u817E", "\u4E54\u7441", "\u5F20\u6768", "\u8881\u9057", "\u5F20\u9088", "\u5B54\u878D", "\u97E9\u99A5", "\u5B54\u4F37", "\u5F20\u8D85", 
			"\u5218\u5CB1", "\u9676\u8C26", "\u9C8D\u4FE1", "\u9EC4\u76D6", "\u7A0B\u666E", "\u97E9\u5F53", "\u7956\u8302"
		}
	});
	/**
	 * Id of the map currently created under the "carton" key, -1 before any. draw() renders the
	 * map only while this id is positive.
	 */
	private static short soundId = -1;
	private static short portraitRects[];
	private static short portraitSlots[][];
	private static String nameTable[];
	private static byte typeTable[];
	private static byte flagTable[];
	/**
	 * Sprite pool made of parallel arrays indexed by slot, where spriteIds -1 marks a free slot.
	 * spriteNames holds the Background key "sprite"+slot.
	 */
	private static short spriteIds[];
	private static short spritePos[][];
	private static String spriteText[];
	private static String spriteNames[];
	private static byte spriteAlpha[];
	/**
	 * Set to 1 once a hide action has started the sprite's exit animation, so that animation is
	 * started only once.
	 */
	private static byte spriteDone[];
	/**
	 * Per slot {first frame, last frame} of the animation loop. A last frame of 0 means the
	 * sprite's final frame.
	 */
	private static byte spriteFrames[][];
	/**
	 * Ticks since the last frame change. updateSprites steps the animation on every third tick.
	 */
	private static byte spriteTimer[];
	/**
	 * Remaining animation ticks. A positive value counts down each unpaused tick and stops at 0,
	 * -1 loops forever, and 0 holds the current frame.
	 */
	private static byte spriteRepeat[];
	/**
	 * Label text color, left at -1 unless addSprite matched the label in factionNames.
	 */
	private static int spriteColor[];
	/**
	 * Effect pool of still images. effectPos is {mode, x, y}: mode 0 means x and y are percentages
	 * of the screen, and any other mode means map coordinates.
	 */
	private static short effectIds[];
	private static short effectTypes[];
	private static byte effectAlpha[];
	private static short effectPos[][];
	/**
	 * Fill color for the colored screen regions, -1 when there are none. reset() sets it back to
	 * -1.
	 */
	private static int bgMusic;
	/**
	 * Regions as {x, y, width, height}, each given as a percentage of the screen size.
	 */
	private static short bgRegions[][];
	/**
	 * Chooses the draw order in draw(). 0 paints the regions last, over everything else; any other
	 * value paints them first.
	 */
	private static byte bgFlag;
	private static byte bgMode;
	/**
	 * Text color of the current dialogue, copied from stepTimeout.
	 */
	private static int textColor;
	/**
	 * Box style passed to TipPanel.drawBox. The value 100 draws a double frame.
	 */
	private static byte textAlign;
	/**
	 * Dialogue mode. 2 hands the text to TipPanel as scrolling text, 1 scrolls the lines up into
	 * the box over the step's duration, and other values place them at once.
	 */
	private static byte textMode;
	/**
	 * Dialogue box in pixels {x, y, width, height}, computed from the step's percentage rectangle.
	 * It is null when no dialogue is shown.
	 */
	private static short textRect[];
	private static String textLines[];
	/**
	 * Image id of the portrait drawn at the left of the box. A negative value means no portrait.
	 */
	private static short textSize;
	private static String speakerName;
	/**
	 * Action list of the current step, parallel by index: type, trigger tick, index into that
	 * type's parameter pool, and a pending flag.
	 */
	private static byte actionTypes[];
	private static int actionFrames[];
	private static short actionParams[];
	/**
	 * True while the action is still to run or still in progress. It is set false once the action
	 * reports completion, and the second choice option sets it true again to replay actions.
	 */
	private static boolean actionDone[];
	/**
	 * Camera-map pool for action type 1. It holds the map id per slot (-1 for free), and soundPos
	 * holds the map point to center the camera on.
	 */
	private static short soundSlots[];
	private static short soundPos[][];
	private static short moveIds[];
	private static int moveDurations[];
	private static int moveElapsed[];
	private static int moveStart[];
	private static short moveDelta[][];
	private static short moveFrom[][];
	private static short timerIds[];
	private static short timerTargets[];
	private static byte timerFlags[];
	/**
	 * Camera pan pool for action type 5. fadeIds holds the duration in ticks (-1 marks a free
	 * slot) and fadePos the map point the view center moves to. fadeDelta, fadeElapsed and
	 * fadeStart hold the state of a pan in progress, with -1 in both elapsed and start meaning it
	 * has not begun.
	 */
	private static int fadeIds[];
	private static int fadeElapsed[];
	private static int fadeStart[];
	private static short fadePos[][];
	private static short fadeDelta[][];
	/**
	 * Dialogue pool for action type 6. stepIds holds the duration in ticks, stepTimeout the text
	 * color, stepDelay the portrait image and stepRect the box as screen percentages. stepAuto is
	 * 1 to wait for input after the duration, and stepStart is the tick the dialogue began, or -1.
	 */
	private static int stepIds[];
	private static int stepStart[];
	private static short stepDelay[];
	private static String stepText[];
	private static short stepRect[][];
	private static int stepTimeout[];
	private static byte stepAlign[];
	private static byte stepMode[];
	private static byte stepAuto[];
	private static short keyIds[];
	private static byte keyFlags[];
	/**
	 * Read from a type 8 action. A value of 1 makes finish() also release the map, sprites and
	 * images.
	 */
	private static byte endFlag;
	/**
	 * Pool for action type 9, which places or reconfigures a sprite. waitFlag is the action to
	 * show, waitFrames the loop range and waitPos the map position.
	 */
	private static short waitIds[];
	private static short waitParams[];
	private static String waitNames[];
	private static byte waitAlpha[];
	private static byte waitFlag[];
	private static byte waitRepeat[];
	private static byte waitFrames[][];
	private static short waitPos[][];
	/**
	 * Pool for action type 10, which slides an existing sprite to slideFrom over slideDuration
	 * ticks while switching its animation.
	 */
	private static short slideIds[];
	private static byte slideFlags[];
	private static byte slideAlpha[];
	private static int slideDuration[];
	private static int slideElapsed[];
	private static int slideStart[];
	private static short slideDelta[][];
	private static short slideFrom[][];
	private static byte slideRepeat[];
	private static byte slideFrames[][];
	/**
	 * Pool for action type 11. hideFlags is the exit action to play (a negative value skips it),
	 * and hideParams is 1 to pass true to Background.removeSprite.
	 */
	private static short hideIds[];
	private static byte hideFlags[];
	private static byte hideParams[];
	/**
	 * Pool for action type 12, which shows an effect image for blinkDuration ticks.
	 */
	private static short blinkIds[];
	private static short blinkParams[];
	private static int blinkDuration[];
	private static int blinkStart[];
	private static short blinkPos[][];
	private static byte blinkFlags[];
	/**
	 * Pool for action type 13, which sets colored regions. shakeIds holds the color, and -100
	 * marks a free slot because a negative color is a valid request to clear the regions.
	 */
	private static int shakeIds[];
	private static short shakeFrames[][][];
	private static byte shakeAmp[];
	private static byte shakeFlags[];
	/**
	 * Choice pool for action type 14: a prompt plus, for each option, an index into choiceKeys and
	 * an argument.
	 */
	private static String choiceLabels[];
	private static byte choiceFlags[][];
	private static int choiceArgs[][];
	/**
	 * Pool for action type 15: sound names with their play flag, where a null entry marks a free
	 * slot.
	 */
	private static String menuItems[];
	private static byte menuFlags[];
	private static String scriptPaths[];
	/**
	 * The first entry separates actions within a step; the second separates fields within an
	 * action.
	 */
	private static String delimiters[];
	/**
	 * Number of the next "step" marker advanceScript looks for. It is reset to 1 when the scene
	 * ends.
	 */
	private static byte stepNumber;
	/**
	 * Script text not yet consumed, taken from between the "start" and "end" markers. It is null
	 * when no script is loaded.
	 */
	private static String scriptText;
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Rectangle of the skip button image 3575, placed 10 px in from the bottom-right corner.
	 */
	private static short contentRect[];
	/**
	 * Set to 1 when the script loads and when the skip button is pressed. update() leaves the
	 * scene only while it is 1.
	 */
	private static int contentReady;

	static
	{
		bgMusic = -1;
		scriptPaths = (new String[] {
			"/script/carton0.txt", "/script/carton1.txt", "/script/carton2.txt"
		});
		delimiters = (new String[] {
			"@", "`"
		});
		stepNumber = 1;
		// Screen size is read once here and used only to place the skip button; other code asks
		// DeviceInfo each time.
		screenWidth = DeviceInfo.getWidth();
		screenHeight = DeviceInfo.getHeight();
	}

	/**
	 * Arms script i for playback. It records the index, releases any map under the "carton" key
	 * and clears the tick, pause and load state. The next draw() then shows the loading message,
	 * and the update() after it loads the script.
	 */
	public static void start(int i)
	{
		GameState.setState(64);
		Background.releaseMap("carton", false);
		phase = -1;
		pauseFlags = 0;
		frameCount = -1;
		lastTick = -1L;
		scriptIndex = (byte)i;
	}

	/**
	 * Runs one pass of the scene and always returns -1. Until loading is done it only loads the
	 * script, and while a choice is open it only handles the choice. Otherwise it advances the
	 * tick counter at most once per 30 ms, handles skip, exit and pause input, runs pending
	 * actions and updates sprite positions.
	 */
	public static int update()
	{
		if(phase == 0)
		{
			phase = 1;
			String s = "carton";
			DataReader.load(scriptPaths[scriptIndex], s);
			byte abyte0[] = DataReader.getData(s);
			DataReader.release(s);
			String s1 = DeviceInfo.toText(abyte0);
			String s2 = "start";
			String s3 = "end";
			// Only the text between the first "start" marker and the first "end" marker is kept;
			// everything before and after is discarded.
			scriptText = s1.substring(s1.indexOf(s2) + s2.length(), s1.indexOf(s3));
			s1 = s1.substring(s1.indexOf(s3) + s3.length());
			s1.trim();
			// Parses the first step so that actions exist before the first tick.
			advanceScript();
			int pw = Background.imageWidth(3575, 0);
			int ph = Background.imageHeight(3575, 0);
			// 按钮区域距屏幕右下边缘 10px
			contentRect = (new short[] { (short)(screenWidth - pw - 10), (short)(screenHeight - 10 - ph), (short)pw, (short)ph });
			contentReady = 1;
			return -1;
		}
		if(phase == -1)
			return -1;
		// While the choice panel is open, the tick clock and all actions are frozen and only the
		// selection is handled.
		if(TipPanel.isVisible())
		{
			int i = TipPanel.getSelectedIndex();
			if(i >= 0)
			{
				String s4 = TipPanel.getOptionKey(i);
				TipPanel.setVisible(false);
				// First option: end the current step and move on to the next one.
				if(s4.equals(choiceKeys[0]))
				{
					finish();
				} else if(s4.equals(choiceKeys[1]))
				{
					short word0;
					frameCount = word0 = choiceValue;
					for(int k = 0; k < actionTypes.length; k++)
						if(actionFrames[k] >= word0)
							actionDone[k] = true;

					return -1;
				} else if(s4.equals(choiceKeys[2]))
				{
					TipPanel.setVisible(false);
				} else if(s4.equals(choiceKeys[3]))
				{
					TipPanel.setVisible(false);
				} else if(s4.equals(choiceKeys[4]))
				{
					TipPanel.setVisible(false);
					GameState.setState(GameState.getPreviousState());
					reset();
					Background.clearSprites();
					scriptText = null;
					stepNumber = 1;
				}
			}
		} else
		{
			DeviceInfo.currentTime();
			// Throttles the scene to one tick per 30 ms, however often update() is called.
			if(DeviceInfo.currentTime() - lastTick < 30L)
				return -1;
			lastTick = DeviceInfo.currentTime();
			// Paused ticks do not count, so every duration measured against frameCount stretches
			// while a dialogue waits for input.
			if(pauseFlags == 0)
				frameCount++;
			if(GameScreen.isReady())
			{
				boolean flag = false;
				int state;
				// Tapping the skip button, or pressing key 262144 while the panel is in state 0,
				// asks TipPanel to skip.
				if((state = TipPanel.getState()) == 0 &&
					(InputState.isPointerIn(1, contentRect[0], contentRect[1], contentRect[2], contentRect[3]) ||
					 InputState.isKeyPressed(262144)))
				{
					contentReady = 1;
					TipPanel.skip();
				}
				if(InputState.isKeyPressed(65536))
					flag = true;
				// Leaves the scene on key 65536 or when TipPanel reports state 2. Everything is
				// cleared, then control goes to state 4 through LoginScreen if the previous state
				// was 6, and to running state 2 otherwise.
				if((flag || state == 2) && contentReady == 1)
				{
					reset();
					Background.releaseMap("carton", false);
					Background.clearSprites();
					Background.releaseImages();
					scriptText = null;
					stepNumber = 1;
					if(GameState.getPreviousState() == 6)
					{
						LoginScreen.centerCamera();
						LoginScreen.drawDetailPanel(36);
						GameState.setState(4);
					} else
					{
						GameState.setState(2);
						GameScreen.enterRunning();
					}
				}
			}
			// Any listed key, or releasing the pointer inside hitBox, dismisses a paused dialogue.
			// The pause bit is cleared, and clearPending makes the dialogue action finish on this
			// same pass.
			if((InputState.isKeyPressed(131072) || InputState.isKeyPressed(262144) || InputState.isKeyPressed(8192) || InputState.isKeyPressed(16) || InputState.isKeyPressed(32) || InputState.isKeyPressed(64) || InputState.isKeyPressed(128) || InputState.isKeyPressed(256) || InputState.isKeyPressed(512) || InputState.isKeyPressed(1024) || InputState.isKeyPressed(2048) || InputState.isKeyPressed(4096) || InputState.isKeyPressed(4096) || InputState.isKeyPressed(65536) || InputState.isKeyPressed(32768) || InputState.isKeyPressed(16384) || hitBox != null && InputState.isPointerReleasedIn(1, hitBox[0], hitBox[1], hitBox[2], hitBox[3])) && pauseFlags > 0 && (pauseFlags & pauseMask) > 0)
			{
				pauseFlags &= ~pauseMask;
				clearPending = true;
			}
			// Input is cleared before the actions run, so no action sees this tick's keys.
			InputState.clear();
			// Each action whose trigger tick has come and which is still pending runs its type's
			// handler. A handler that sets flag1 is finished and does not run again. Handlers that
			// leave it false run again every tick, which is how pans, slides and dialogues animate
			// over time.
			if(actionTypes != null)
			{
				for(int j = 0; j < actionTypes.length; j++)
				{
					boolean flag1 = false;
					byte byte2;
					// Skips actions with a negative type, actions not yet triggered and actions
					// already finished.
					if((byte2 = actionTypes[j]) < 0 || frameCount < actionFrames[j] || !actionDone[j])
						continue;
					// Type 1 switches the camera map. The map is released and recreated only when
					// its id changes, then the camera is centered on the stored point and clamped
					// to the map.
					if(byte2 == 1)
					{
						short word1 = actionParams[j];
						// An out-of-range or free slot finishes the action without effect. The
						// other handlers follow the same rule.
						if(soundSlots != null && word1 >= 0 && word1 < soundSlots.length && soundSlots[word1] >= 0)
						{
							if(soundId != soundSlots[word1])
							{
								Background.releaseMap("carton", false);
								soundId = soundSlots[word1];
							}
							if(soundId > 0)
							{
								Background.createMap("carton", soundId, 0, 0);
								short aword1[] = clampToScreen(soundPos[word1][0], soundPos[word1][1]);
								Background.setCameraX("carton", aword1[0]);
								Background.setCameraY("carton", aword1[1]);
							}
							flag1 = true;
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 2)
					{
						flag1 = false;
					} else
					if(byte2 == 3)
					{
						short word2 = actionParams[j];
						if(moveIds != null && word2 >= 0 && word2 < moveIds.length && moveIds[word2] >= 0)
						{
							int k = indexOf(moveIds[word2], null);
							if(k < 0)
							{
								flag1 = true;
							} else
							{
								if(moveDelta[word2][0] == 0 && moveDelta[word2][0] == 0 && moveElapsed[word2] == -1 && moveStart[word2] == -1)
								{
									moveDelta[word2][0] = (short)(moveFrom[word2][0] - ((short[]) (null))[0]);
									moveDelta[word2][1] = (short)(moveFrom[word2][1] - ((short[]) (null))[1]);
									moveElapsed[word2] = 0;
									moveStart[word2] = frameCount;
									int k1 = 0;
									if(moveDurations[word2] > 5000)
										k1 = 4;
									else
										k1 = 2;
									if(moveDelta[word2][0] < 0)
										((byte[]) (null))[k] = 2;
									Background.setAction(null, k1, -1);
								}
								if(moveDurations[word2] > 0)
								{
									moveElapsed[word2] = frameCount - moveStart[word2];
									if(moveElapsed[word2] > moveDurations[word2])
										moveElapsed[word2] = moveDurations[word2];
									int l1 = moveDelta[word2][0] * moveElapsed[word2] / moveDurations[word2];
									int j2 = moveDelta[word2][1] * moveElapsed[word2] / moveDurations[word2];
									((short[]) (null))[0] = (short)(moveFrom[word2][0] - moveDelta[word2][0] + l1);
									((short[]) (null))[1] = (short)(moveFrom[word2][1] - moveDelta[word2][1] + j2);
								}
								Background.setPosition(null, ((short[]) (null))[0] - Background.getCameraX("carton"), ((short[]) (null))[1] - Background.getCameraY("carton"));
								if(moveElapsed[word2] == moveDurations[word2])
								{
									Background.setAction(null, 3, -1);
									Background.setActionFrame(null, 3, MathUtil.absOf(5), false);
									moveElapsed[word2] = -1;
									moveStart[word2] = -1;
									moveDelta[word2][0] = 0;
									moveDelta[word2][1] = 1;
									flag1 = true;
								} else
								{
									flag1 = false;
								}
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 4)
					{
						short word3 = actionParams[j];
						if(timerIds != null && word3 >= 0 && word3 < timerIds.length && timerIds[word3] >= 0)
						{
							int l = indexOf(timerIds[word3], null);
							int l1 = indexOf(timerTargets[word3], null);
							int i2 = 0;
							flag1 = false;
							if(l >= 0)
							{
								if((((byte[]) (null))[l] & 0x4) != 4)
								{
									((byte[]) (null))[l] |= 4;
									Background.setAction(null, 0, 0);
								}
								if(Background.getActionState(null) == 1 && (((byte[]) (null))[l] & 0x4) == 4)
								{
									Background.setAction(null, 3, -1);
									Background.setActionFrame(null, 3, MathUtil.absOf(5), true);
									((byte[]) (null))[l] &= ~4;
									i2 = 1;
									flag1 = true;
								} else
								if(Background.getAction(null) == 0 && Background.getFrame(null) >= 2)
									i2 = 1;
							}
							if(i2 != 0 && l1 >= 0)
							{
								short word5 = ((short[]) (null))[0];
								short word6 = ((short[]) (null))[1];
								String s7 = (new StringBuffer()).append(((String) (null))).append("effect").toString();
								if((((byte[]) (null))[l1] & 8) != 8)
								{
									Background.createSprite(s7, 663, word5, word6);
									((byte[]) (null))[l1] |= 8;
									Background.setAction(s7, 0, 0);
									Background.setActionFrame(s7, 0, 4, true);
								}
								Background.setPosition(s7, word5 - Background.getCameraX("carton"), word6 - Background.getCameraY("carton") - 30);
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 5)
					{
						short word4 = actionParams[j];
						if(fadeIds != null && word4 >= 0 && word4 < fadeIds.length && fadeIds[word4] >= 0)
						{
							if(soundId < 0)
							{
								flag1 = true;
							} else
							{
								int j3 = DeviceInfo.getWidth();
								int j4 = DeviceInfo.getHeight();
								int k4 = fadePos[word4][0];
								int i5 = fadePos[word4][1];
								// On the first run, the offset from the current view center to the
								// target is stored, so the pan always starts from the camera's
								// present position.
								if(fadeDelta[word4][0] == 0 && fadeDelta[word4][0] == 0 && fadeElapsed[word4] == -1 && fadeStart[word4] == -1)
								{
									fadeDelta[word4][0] = (short)(fadePos[word4][0] - (Background.getCameraX("carton") + j3 / 2));
									fadeDelta[word4][1] = (short)(fadePos[word4][1] - (Background.getCameraY("carton") + j4 / 2));
									fadeElapsed[word4] = 0;
									fadeStart[word4] = frameCount;
								}
								if(fadeIds[word4] > 0)
								{
									fadeElapsed[word4] = frameCount - fadeStart[word4];
									if(fadeElapsed[word4] > fadeIds[word4])
										fadeElapsed[word4] = fadeIds[word4];
									// Linear interpolation that ends exactly on the target.
									// Example: center x 120 and target 300 give a delta of 180;
									// over 60 ticks, after 20 ticks x = 300 - 180 + 180*20/60 =
									// 180.
									int l5 = fadeDelta[word4][0] * fadeElapsed[word4] / fadeIds[word4];
									int j6 = fadeDelta[word4][1] * fadeElapsed[word4] / fadeIds[word4];
									k4 = fadePos[word4][0] - fadeDelta[word4][0] + l5;
									i5 = fadePos[word4][1] - fadeDelta[word4][1] + j6;
								}
								// clampToScreen turns the center point into a camera origin kept
								// inside the map.
								short aword2[] = clampToScreen(k4, i5);
								Background.setCameraX("carton", aword2[0]);
								Background.setCameraY("carton", aword2[1]);
								// On the last tick the slot's progress is reset to -1 and 0, so
								// the same slot can pan again after a replay.
								if(fadeElapsed[word4] == fadeIds[word4])
								{
									fadeElapsed[word4] = -1;
									fadeStart[word4] = -1;
									fadeDelta[word4][0] = 0;
									fadeDelta[word4][1] = 0;
									flag1 = true;
								} else
								{
									flag1 = false;
								}
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 6)
					{
						short word7 = actionParams[j];
						if(stepText != null && word7 >= 0 && word7 < stepText.length && stepIds[word7] >= 0)
						{
							if(stepStart[word7] == -1)
							{
								stepStart[word7] = frameCount;
								textColor = stepTimeout[word7];
								String s8 = stepText[word7];
								String s18 = "\uFF1A";
								String as3[] = TextUtils.splitText(s8, s18, true);
								String s5 = null;
								if(as3.length > 1)
								{
									s5 = as3[1];
									speakerName = as3[0];
								} else
								{
									s5 = as3[0];
									speakerName = null;
								}
								textAlign = stepAlign[word7];
								textY = new short[2];
								textMode = stepMode[word7];
								textSize = stepDelay[word7];
								// Rect values are percentages of the screen size. Example: with a
								// width of 240 px, rect x 10 gives 24 px.
								int k7 = (DeviceInfo.getWidth() * stepRect[word7][0]) / 100;
								int j8 = (DeviceInfo.getHeight() * stepRect[word7][1]) / 100;
								int l8 = (DeviceInfo.getWidth() * stepRect[word7][2]) / 100;
								int j9 = (DeviceInfo.getHeight() * stepRect[word7][3]) / 100;
								textRect = (new short[] {
									(short)k7, (short)j8, (short)l8, (short)j9
								});
								// Text starts 10 px below the top of the box unless mode 1 scrolls
								// it.
								textY[1] = (short)(textRect[1] + 10);
								s8 = DeviceInfo.replaceMarker(s5, s5.indexOf("#"), GameConfig.playerName);
								if(textMode == 2)
								{
									TipPanel.setText(s8);
								} else
								{
									s18 = "<br/>";
									textLines = TextUtils.splitText(s8, s18, true);
								}
							}
							// While not paused and not dismissed, mode 1 moves the text start from
							// the bottom of the box toward its top as ticks pass.
							if(!clearPending && (pauseFlags & pauseMask) == 0)
							{
								if(textMode == 1 && textRect != null)
								{
									short word13 = textRect[3];
									// Example: box y 100, height 60 and duration 20. After 10
									// ticks the offset is 60*10/20 = 30, so text starts at
									// 100+60-30 = 130, and it stops at 110.
									int word14 = word13 * (frameCount - stepStart[word7]) / stepIds[word7];
									textY[1] = (short)(textRect[1] + textRect[3] - word14);
									if(textY[1] <= textRect[1] + 10)
										textY[1] = (short)(textRect[1] + 10);
								}
								// With stepAuto 1, once the duration has passed the scene pauses
								// and shows a continue button at the bottom-right of the box. Its
								// width comes from image 3523 plus a margin scaled to the screen
								// width, and sprite 3526 is centered on it.
								if(frameCount - stepStart[word7] >= stepIds[word7] && stepAuto[word7] == 1)
								{
									pauseFlags |= pauseMask;
									int j5 = Background.imageWidth(3523, 0) + 10 + (6 * DeviceInfo.getWidth()) / 240;
									hitBox = (new short[] {
										(short)((textRect[0] + textRect[2]) - 5 - j5), (short)((textRect[1] + textRect[3]) - TipPanel.getButtonHeight(8) - 5), (short)j5, (short)TipPanel.getButtonHeight(8)
									});
									Background.createOverlaySprite(pauseSprite, 3526, textRect[0] + textRect[2] - 5 - (j5 + Background.imageWidth(3526, 0)) / 2, (textRect[1] + textRect[3]) - (TipPanel.getButtonHeight(8) + Background.imageHeight(3526, 0)) / 2 - 3, false);
									Background.setAction(pauseSprite, 0, -1);
								}
							}
							// The dialogue ends when its duration passes with stepAuto 0, or when
							// the player has dismissed the paused box.
							if(frameCount - stepStart[word7] >= stepIds[word7] && stepAuto[word7] == 0 || clearPending)
							{
								clearPending = false;
								stepStart[word7] = -1;
								String s9 = stepText[word7];
								String s19 = "\uFF1A";
								String as4[] = TextUtils.splitText(s9, s19, true);
								String s6 = null;
								if(as4.length > 1)
									s6 = as4[1];
								else
									s6 = as4[0];
								// The body is rebuilt the same way as at the start. The box is
								// cleared only if it still shows this dialogue's first line, so a
								// box opened by a later dialogue stays up.
								s9 = DeviceInfo.replaceMarker(s6, s6.indexOf("#"), GameConfig.playerName);
								String as1[] = null;
								if(textMode == 2)
								{
									TipPanel.setText(s9);
								} else
								{
									s19 = "<br/>";
									as1 = TextUtils.splitText(s9, s19, true);
								}
								if(textLines[0].equals(as1[0]))
								{
									textLines = null;
									textRect = null;
									textY = null;
									speakerName = null;
									hitBox = null;
								}
								flag1 = true;
							} else
							{
								flag1 = false;
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 7)
					{
						short word8 = actionParams[j];
						if(keyIds != null && word8 >= 0 && word8 < keyIds.length && keyIds[word8] >= 0)
						{
							short word9 = keyIds[word8];
							flag1 = false;
							int i11;
							if((i11 = indexOf(word9, null)) >= 0 && (((byte[]) (null))[i11] & 8) != 8)
							{
								if((((byte[]) (null))[i11] & 0x10) != 16)
								{
									((byte[]) (null))[i11] |= 0x10;
									Background.setAction(null, 1, 0);
								}
								if((((byte[]) (null))[i11] & 0x10) == 16 && Background.getActionState(null) == 1 || Background.getActionState(null) == 2)
									flag1 = true;
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 8)
					{
						finish();
						break;
					} else
					if(byte2 == 9)
					{
						short word11 = actionParams[j];
						if(waitIds != null && word11 >= 0 && word11 < waitIds.length && waitIds[word11] >= 0)
						{
							int j11;
							if((j11 = indexOf(waitIds[word11], spriteIds)) >= 0)
							{
								if(spriteRepeat[j11] != 0 && Background.getFrame(spriteNames[j11]) != spriteFrames[j11][0])
								{
									flag1 = false;
								} else
								{
									Background.setAction(spriteNames[j11], waitFlag[word11], -1);
									// A start frame beyond the sprite's frame count falls back to
									// frame 0.
									if(waitFrames[word11][0] >= Background.getFrameCount(spriteNames[j11]))
										waitFrames[word11][0] = 0;
									Background.setActionFrame(spriteNames[j11], waitFlag[word11], waitFrames[word11][0], true);
									Background.setX(spriteNames[j11], waitPos[word11][0] - Background.getCameraX("carton"));
									Background.setY(spriteNames[j11], waitPos[word11][1] - Background.getCameraY("carton"));
									spriteText[j11] = waitNames[word11];
									spritePos[j11] = waitPos[word11];
									spriteAlpha[j11] = waitAlpha[word11];
									spriteRepeat[j11] = waitRepeat[word11];
									spriteFrames[j11] = waitFrames[word11];
									spriteTimer[j11] = 0;
									flag1 = true;
								}
							} else
							{
								addSprite(waitIds[word11], waitParams[word11], waitNames[word11], waitFlag[word11], waitFrames[word11][0], waitFrames[word11][1], waitRepeat[word11], waitPos[word11][0], waitPos[word11][1], waitAlpha[word11]);
								flag1 = true;
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 11)
					{
						short word12 = actionParams[j];
						if(hideIds != null && word12 >= 0 && word12 < hideIds.length && hideIds[word12] >= 0)
						{
							short word15 = hideIds[word12];
							boolean flag2 = false;
							int k11;
							if((k11 = indexOf(word15, spriteIds)) >= 0)
							{
								String s11 = spriteNames[k11];
								if(spriteDone[k11] != 1 && hideFlags[word12] >= 0)
								{
									spriteDone[k11] = 1;
									Background.setAction(s11, hideFlags[word12], 0);
									Background.setActionFrame(s11, hideFlags[word12], 0, true);
								}
								if(spriteDone[k11] == 1 && spriteRepeat[k11] == 0 || hideFlags[word12] < 0)
									flag2 = true;
							}
							if(flag2)
							{
								removeSprite(word15, hideParams[word12]);
								flag1 = true;
							} else
							{
								flag1 = false;
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 10)
					{
						short word13 = actionParams[j];
						if(slideIds != null && word13 >= 0 && word13 < slideIds.length && slideIds[word13] >= 0)
						{
							short word16 = slideIds[word13];
							int l11;
							if((l11 = indexOf(word16, spriteIds)) < 0)
							{
								flag1 = true;
							} else
							{
								if(slideDelta[word13][0] == 0 && slideDelta[word13][0] == 0 && slideElapsed[word13] == -1 && slideStart[word13] == -1)
								{
									slideDelta[word13][0] = (short)(slideFrom[word13][0] - spritePos[l11][0]);
									slideDelta[word13][1] = (short)(slideFrom[word13][1] - spritePos[l11][1]);
									slideElapsed[word13] = 0;
									slideStart[word13] = frameCount;
									Background.setAction(spriteNames[l11], slideFlags[word13], -1);
									Background.setActionFrame(spriteNames[l11], slideFlags[word13], slideFrames[word13][0], true);
									spriteAlpha[l11] = slideAlpha[word13];
									spriteRepeat[l11] = slideRepeat[word13];
									spriteFrames[l11] = slideFrames[word13];
									spriteTimer[l11] = 0;
								}
								if(slideDuration[word13] > 0)
								{
									slideElapsed[word13] = frameCount - slideStart[word13];
									if(slideElapsed[word13] > slideDuration[word13])
										slideElapsed[word13] = slideDuration[word13];
									// Example: sprite x 100, slideFrom x 40 and duration 10 give a
									// delta of -60, so after 5 ticks x = 40 + 60 - 30 = 70.
									int i13 = slideDelta[word13][0] * slideElapsed[word13] / slideDuration[word13];
									int k13 = slideDelta[word13][1] * slideElapsed[word13] / slideDuration[word13];
									spritePos[l11][0] = (short)(slideFrom[word13][0] - slideDelta[word13][0] + i13);
									spritePos[l11][1] = (short)(slideFrom[word13][1] - slideDelta[word13][1] + k13);
								}
								Background.setPosition(spriteNames[l11], spritePos[l11][0] - Background.getCameraX("carton"), spritePos[l11][1] - Background.getCameraY("carton"));
								if(slideElapsed[word13] == slideDuration[word13])
								{
									slideElapsed[word13] = -1;
									slideStart[word13] = -1;
									slideDelta[word13][0] = 0;
									slideDelta[word13][1] = 0;
									flag1 = true;
								} else
								{
									flag1 = false;
								}
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 12)
					{
						short word14 = actionParams[j];
						if(blinkIds != null && word14 >= 0 && word14 < blinkIds.length && blinkIds[word14] >= 0)
						{
							if(blinkStart[word14] < 0)
							{
								int i14;
								if((i14 = indexOf(blinkIds[word14], effectIds)) >= 0)
								{
									effectPos[i14][0] = blinkPos[word14][0];
									effectPos[i14][1] = blinkPos[word14][1];
									effectPos[i14][2] = blinkPos[word14][2];
									effectAlpha[i14] = blinkFlags[word14];
								} else
								{
									i14 = addEffect(blinkIds[word14], blinkParams[word14], blinkPos[word14][0], blinkPos[word14][1], blinkPos[word14][2], blinkFlags[word14]);
								}
								if(i14 >= 0)
									blinkStart[word14] = frameCount;
							}
							if(frameCount - blinkStart[word14] >= blinkDuration[word14])
							{
								removeEffect(blinkIds[word14]);
								blinkStart[word14] = -1;
								flag1 = true;
							} else
							{
								flag1 = false;
							}
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 13)
					{
						short word17 = actionParams[j];
						if(shakeIds != null && word17 >= 0 && word17 < shakeIds.length && shakeIds[word17] > -100)
						{
							if(shakeIds[word17] >= 0 && shakeFrames[word17].length > 0)
							{
								bgMusic = shakeIds[word17];
								bgRegions = shakeFrames[word17];
								bgFlag = shakeAmp[word17];
								bgMode = shakeFlags[word17];
							} else
							{
								bgMusic = -1;
								bgRegions = null;
								bgFlag = 0;
								bgMode = 0;
							}
							flag1 = true;
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 14)
					{
						short word18 = actionParams[j];
						flag1 = runMenu(word18);
					} else
					if(byte2 == 15)
					{
						short word19 = actionParams[j];
						if(menuItems != null && menuItems[word19] != null)
						{
							DeviceInfo.playSound(menuItems[word19], menuFlags[word19]);
							flag1 = true;
						} else
						{
							flag1 = true;
						}
					} else
					if(byte2 == 16)
					{
						Background.clearEffects();
						flag1 = true;
					}
					// Stops the loop if the action tables were cleared during this pass.
					if(actionTypes == null)
						break;
					if(flag1)
						actionDone[j] = false;
				}

			}
			// The continue button's sprite is animated only while the button is up.
			if(hitBox != null)
				Background.updateSprite(pauseSprite);
			updateSprites();
		}
		InputState.clear();
		return -1;
	}

	/**
	 * Paints one frame. The first call after start() only paints a black screen with a centered
	 * loading message and sets phase to 0 so update() loads the script. Later calls draw the map,
	 * then effects, labels, dialogue and colored regions in the order set by bgFlag, then the
	 * TipPanel overlay and the skip button.
	 */
	public static void draw()
	{
		if(phase == -1)
		{
			phase = 0;
			Canvas2.setColor(0);
			Canvas2.fillRect(0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
			String s = "\u6B63\u5728\u8F7D\u5165\u52A8\u753B,\u8BF7\u7A0D\u5019...";
			TipPanel.drawText(s, (DeviceInfo.getWidth() - Canvas2.stringWidth(s)) / 2, (DeviceInfo.getHeight() - Canvas2.getFontHeight()) / 2, 0xffffff, 0, 0);
			return;
		}
		if(soundId > 0)
			Background.drawMap("carton");
		if(bgFlag == 0)
		{
			drawEffects();
			drawLabels();
			drawDialog();
			drawBackground();
		} else
		{
			drawBackground();
			drawEffects();
			drawLabels();
			drawDialog();
		}
		TipPanel.drawOverlay();
		if(TipPanel.isVisible())
			TipPanel.draw();
		if(GameScreen.isReady())
		{
			// When draw runs before the update that loads the script, contentRect is still null,
			// so it is built here with the same placement.
			if(contentRect == null)
			{
				int i = Background.imageWidth(3575, 0);
				int j = Background.imageHeight(3575, 0);
				contentRect = (new short[] { (short)(screenWidth - i - 10), (short)(screenHeight - 10 - j), (short)i, (short)j });
			}
			Background.drawImage(3575, contentRect[0], contentRect[1], 0);
		}
	}

	/**
	 * Draws the dialogue box, with portrait, speaker name, text lines and continue button, only
	 * when both a box and text lines exist.
	 */
	private static void drawDialog()
	{
		DeviceInfo.currentTime();
		if(textRect != null && textLines != null)
		{
			// Style 100 draws style 4 as an outer frame and style 5 inset by 5 px on each side.
			if(textAlign == 100)
			{
				TipPanel.drawBox(4, textRect[0], textRect[1], textRect[2], textRect[3]);
				TipPanel.drawBox(5, textRect[0] + 5, textRect[1] + 5, textRect[2] - 10, textRect[3] - 10);
			} else
			{
				TipPanel.drawBox(textAlign, textRect[0], textRect[1], textRect[2], textRect[3]);
			}
			// Mode 2 text is drawn by TipPanel inside the box with a 10 px margin, shifted right
			// by the portrait when textSize is positive.
			if(textMode == 2)
			{
				int i1 = textRect[0] + 10;
				int l1 = textRect[2] - 20;
				if(textSize > 0)
				{
					i1 += Background.imageWidth(textSize, 0) + 5;
					l1 -= Background.imageWidth(textSize, 0);
					Background.drawImage(textSize, textRect[0] + 10, textRect[1] + 10, 0);
				}
				TipPanel.drawScrollText(i1, textY[1], i1, textRect[1] + 10, l1, textRect[3] - 20);
			} else
			{
				Canvas2.setColor(textColor);
				int j1 = textRect[0] + 10;
				int i2 = textRect[2] - 20;
				// The portrait sits at the left with the speaker name below it, and the text
				// column narrows by the portrait width plus 5 px.
				if(textSize >= 0)
				{
					int j2 = Background.imageWidth(textSize, 0);
					j1 += j2 + 5;
					i2 -= j2 + 5;
					if(speakerName != null)
					{
						// A speaker of "#" stands for the player: the portrait and name are
						// replaced by the player's, and textSize keeps the player's icon
						// afterwards.
						if(speakerName.equals("#"))
						{
							textSize = GameConfig.playerIcon;
							speakerName = GameConfig.playerName;
						}
						Canvas2.drawString(speakerName, textRect[0] + 5, textRect[1] + 15 + Background.imageHeight(textSize, 0), 0);
					}
					Background.drawImage(textSize, textRect[0] + 5, textRect[1] + 10, 0);
				}
				int k2 = 0;
				for(int k = 0; k < textLines.length; k++)
				{
					String s2 = textLines[k];
					int l2 = j1;
					// A line wider than the column advances two font heights; a line that fits
					// advances one.
					int k3 = 2 * Canvas2.getFontHeight();
					if(Canvas2.stringWidth(s2) <= i2)
					{
						// 无头像时单行文字居中
						if(textSize < 0)
							l2 = (short)(j1 + (i2 - Canvas2.stringWidth(s2)) / 2);
						k3 = Canvas2.getFontHeight();
					}
					// Each line is clipped to the box interior: from the text column's left edge
					// and 10 px below the top, with the column width and the box height minus 20.
					Canvas2.drawStringClipped(s2, l2, textY[1] + k2, j1, textRect[1] + 10, i2, textRect[3] - 20);
					k2 += k3;
				}

			}
			if(hitBox != null)
			{
				TipPanel.drawButton(hitBox[0], hitBox[1], 8, hitBox[2], "", true);
				Background.drawSprite(pauseSprite, 0);
			}
		}
	}

	/**
	 * Each tick, moves every live sprite to its map position minus the camera offset. It also
	 * steps the sprite's animation loop while repeats remain and the scene is not paused.
	 */
	private static void updateSprites()
	{
		if(spriteIds != null)
			for(int i = 0; i < spriteIds.length; i++)
				if(spriteIds[i] >= 0)
				{
					String s;
					Background.setX(s = spriteNames[i], spritePos[i][0] - Background.getCameraX("carton"));
					Background.setY(s, spritePos[i][1] - Background.getCameraY("carton"));
					int j = Background.getFrame(s);
					int k = Background.getAction(s);
					if((spriteRepeat[i] > 0 || spriteRepeat[i] == -1) && pauseFlags == 0)
					{
						if(spriteRepeat[i] > 0)
						{
							// A counted loop stops on the tick it reaches 0, leaving the frame
							// where it is.
							spriteRepeat[i]--;
							if(spriteRepeat[i] == 0)
								continue;
						}
						spriteTimer[i]++;
						// 每 3 帧推进一帧动画
						if(spriteTimer[i] == 3)
						{
							spriteTimer[i] = 0;
							// Frames advance from the first loop frame to the last and then wrap.
							// Example: loop {2, 5} on a six-frame sprite shows 2, 3, 4, 5, 2 and
							// so on, and a last frame of 0, or 6 or more, becomes 5.
							int l = spriteFrames[i][1];
							if(spriteFrames[i][1] == 0 || l >= Background.getFrameCount(s))
								l = Background.getFrameCount(s) - 1;
							if(j >= spriteFrames[i][0] && j < l)
							{
								j++;
							} else
							if(j < spriteFrames[i][0])
							{
								j = spriteFrames[i][0];
							} else
							if(j == l)
								j = spriteFrames[i][0];
						}
					}
					Background.setActionFrame(s, k, j, false);
				}

	}

	/**
	 * Draws sprites in the order Background.sortByDepth returns their names, matching each name
	 * back to its slot to find its label and alpha. Sprites entirely off screen are skipped.
	 */
	private static void drawLabels()
	{
		if(spriteIds != null)
		{
			String as[] = Background.sortByDepth(spriteNames);
			for(int i = 0; i < as.length; i++)
			{
				for(int j = 0; j < spriteNames.length; j++)
				{
					if(spriteNames[j] == null || spriteNames[j].equals("") || !as[i].equals(spriteNames[j]))
						continue;
					String s;
					// The sprite's bounding box is its position minus its offset, extended by its
					// size. The sprite is drawn if any part of that box overlaps the screen.
					if(Background.getX(s = as[i]) - Background.getOffsetX(s) + Background.getWidth(s) >= 0 && Background.getX(s) - Background.getOffsetX(s) <= DeviceInfo.getWidth() && Background.getY(s) - Background.getOffsetY(s) + Background.getHeight(s) >= 0 && Background.getY(s) - Background.getOffsetY(s) <= DeviceInfo.getHeight())
					{
						// Labelled sprites get image 664 centered beneath them. The text "null"
						// counts as no label.
						if(spriteText[j] != null && !spriteText[j].equals("null"))
							Background.drawImage(664, spritePos[j][0] - Background.getCameraX("carton") - spriteWidth / 2, spritePos[j][1] - Background.getCameraY("carton") - spriteHeight / 2, 0);
						Background.drawSprite(s, spriteAlpha[j]);
						if(spriteText[j] != null && !spriteText[j].equals("null"))
						{
							int k = spriteColor[j];
							String s2 = spriteText[j];
							// A label of "#" shows the player's name in a fixed color.
							if(s2.equals("#"))
							{
								k = 0x9932cd;
								s2 = GameConfig.playerName;
							}
							// The label is centered horizontally and raised by five sixths of the
							// sprite's vertical offset.
							TipPanel.drawText(s2, Background.getX(s) - Canvas2.stringWidth(s2) / 2, Background.getY(s) - (Background.getOffsetY(s) * 5) / 6, k, 0, 0);
						}
					}
					break;
				}

			}
		}

	}

	/**
	 * Draws each effect with an id above 0. It is positioned either by screen percentages or by
	 * map coordinates relative to the camera.
	 */
	private static void drawEffects()
	{
		if(effectIds != null)
			for(int i = 0; i < effectIds.length; i++)
				if(effectIds[i] > 0)
				{
					int j = 0;
					int k = 0;
					if(effectPos[i][0] == 0)
					{
						j = (DeviceInfo.getWidth() * effectPos[i][1]) / 100;
						k = (DeviceInfo.getHeight() * effectPos[i][2]) / 100;
					} else
					{
						j = effectPos[i][1] - Background.getCameraX("carton");
						k = effectPos[i][2] - Background.getCameraY("carton");
					}
					if(effectTypes[i] == 1844)
						GameScreen.drawCenteredMessage();
					else
						Background.drawImage(effectTypes[i], j, k, effectAlpha[i]);
				}

	}

	/**
	 * Fills each region with bgMusic as the color, converting percentages to pixels. Example: on a
	 * 240×320 screen, region {0, 75, 100, 25} fills x 0, y 240, width 240, height 80.
	 */
	private static void drawBackground()
	{
		if(bgMusic >= 0 && bgRegions != null)
		{
			Canvas2.setColor(bgMusic);
			for(int i = 0; i < bgRegions.length; i++)
			{
				int j = (DeviceInfo.getWidth() * bgRegions[i][0]) / 100;
				int k = (DeviceInfo.getHeight() * bgRegions[i][1]) / 100;
				int l = (DeviceInfo.getWidth() * bgRegions[i][2]) / 100;
				int i1 = (DeviceInfo.getHeight() * bgRegions[i][3]) / 100;
				Canvas2.fillRegion(bgMusic, bgMode, j, k, l, i1);
			}

		}
	}

	/**
	 * Drops every pool and action table, removes each live sprite and the continue sprite from
	 * Background, and clears the dialogue and regions. It is called on every exit and at each step
	 * change through finish().
	 */
	private static void reset()
	{
		timerIds = null;
		timerFlags = null;
		timerTargets = null;
		stepIds = null;
		stepText = null;
		stepRect = null;
		stepStart = null;
		stepTimeout = null;
		stepAlign = null;
		stepMode = null;
		stepDelay = null;
		keyIds = null;
		keyFlags = null;
		soundSlots = null;
		soundPos = null;
		moveIds = null;
		moveDurations = null;
		moveFrom = null;
		moveDelta = null;
		moveElapsed = null;
		moveStart = null;
		fadeIds = null;
		fadePos = null;
		fadeDelta = null;
		moveStart = null;
		moveElapsed = null;
		waitIds = null;
		waitParams = null;
		waitFlag = null;
		waitAlpha = null;
		waitPos = null;
		waitRepeat = null;
		waitNames = null;
		waitFrames = null;
		slideIds = null;
		slideDuration = null;
		slideFrom = null;
		slideDelta = null;
		slideElapsed = null;
		slideStart = null;
		slideFlags = null;
		slideAlpha = null;
		slideFrames = null;
		slideRepeat = null;
		hideIds = null;
		hideFlags = null;
		hideParams = null;
		shakeIds = null;
		shakeFrames = null;
		shakeAmp = null;
		shakeFlags = null;
		blinkIds = null;
		blinkParams = null;
		blinkFlags = null;
		blinkDuration = null;
		blinkPos = null;
		blinkStart = null;
		choiceLabels = null;
		choiceFlags = null;
		choiceArgs = null;
		menuItems = null;
		menuFlags = null;
		actionFrames = null;
		actionTypes = null;
		actionParams = null;
		actionDone = null;
		portraitRects = null;
		nameTable = null;
		typeTable = null;
		portraitSlots = null;
		flagTable = null;
		// Background sprites are removed before spriteNames is dropped, since the names are the
		// only handle to them.
		if(spriteNames != null)
		{
			for(int i = 0; i < spriteNames.length; i++)
				if(spriteNames[i] != null && !spriteNames[i].equals(""))
					Background.removeSprite(spriteNames[i], false);

		}
		spriteIds = null;
		spritePos = null;
		spriteNames = null;
		spriteAlpha = null;
		spriteDone = null;
		spriteText = null;
		spriteRepeat = null;
		spriteFrames = null;
		spriteTimer = null;
		spriteColor = null;
		effectIds = null;
		effectTypes = null;
		effectAlpha = null;
		effectPos = null;
		bgRegions = null;
		bgMusic = -1;
		textRect = null;
		textLines = null;
		textY = null;
		hitBox = null;
		Background.removeSprite(pauseSprite, true);
	}

	/**
	 * Ends the current step. It clears all state, releases the map and images when the step's type
	 * 8 action set endFlag to 1, and parses the next step. It always returns true.
	 */
	private static boolean finish()
	{
		reset();
		if(endFlag == 1)
		{
			Background.releaseMap("carton", false);
			Background.clearSprites();
			Background.releaseImages();
		}
		advanceScript();
		return true;
	}

	/**
	 * Shows choice i through TipPanel and returns true so the action finishes; an unknown or empty
	 * slot does nothing. Each option's code picks its key and value from choiceKeys and
	 * choiceCodes, and the argument of an option using key 1 becomes the rewind tick.
	 */
	private static boolean runMenu(int i)
	{
		if(choiceLabels == null || i < 0 || i >= choiceLabels.length || choiceLabels[i] == null)
			return true;
		String as[] = new String[choiceFlags[i].length];
		short aword0[] = new short[choiceFlags[i].length];
		for(int j = 0; j < choiceFlags[i].length; j++)
		{
			as[j] = choiceKeys[choiceFlags[i][j]];
			aword0[j] = choiceCodes[choiceFlags[i][j]];
			if(choiceFlags[i][j] == 1)
				choiceValue = (short)choiceArgs[i][j];
		}

		TipPanel.show(choiceLabels[i], as, aword0, new String[choiceFlags.length], 0);
		TipPanel.setVisible(true);
		return true;
	}

	/**
	 * Moves to the next step. With script text left, the text before the next "stepN" marker
	 * becomes this step's actions and the clock restarts at 0; if no marker is found, nothing
	 * changes. With no text left, the scene returns to a state chosen from the previous game
	 * state.
	 */
	private static void advanceScript()
	{
		if(scriptText == null || scriptText.equals(""))
		{
			scriptText = null;
			stepNumber = 1;
			if(GameState.getPreviousState() == 2)
			{
				GameState.setState(2);
				// From state 2, script 0 leads to the game menu and any other script to the
				// running state.
				if (scriptIndex == 0) GameScreen.drawMenu(); else GameScreen.enterRunning();
			} else
			if(GameState.getPreviousState() == 6)
			{
				LoginScreen.centerCamera();
				LoginScreen.drawDetailPanel(36);
				GameState.setState(4);
			} else
			if(GameState.getPreviousState() == 4)
			{
				GameState.setState(4);
				LoginScreen.openCountryPage();
			} else
			if(GameState.getPreviousState() == 3)
				if(scriptIndex == scriptPaths.length - 1)
					GameState.setState(GameState.getPreviousState());
				else
				if(scriptIndex == 0)
				{
					GameState.setState(2);
					GameScreen.drawMenu();
				} else
				{
					start(++scriptIndex);
				}
		} else
		{
			String s = (new StringBuffer()).append("step").append(stepNumber++).toString();
			int i;
			if((i = scriptText.indexOf(s)) >= 0)
			{
				String s1 = scriptText.substring(0, i);
				// The marker itself is dropped and whitespace trimmed, so the next search begins
				// at the following section.
				scriptText = scriptText.substring(i + s.length()).trim();
				parseScript(s1);
				frameCount = 0;
			}
		}
	}

	/**
	 * Parses one step into the action tables. Actions are separated by "@" and fields by "`".
	 * Field 0 is the type, field 1 the trigger tick, and the remaining fields go into the type's
	 * pool, whose slot index is stored in actionParams.
	 */
	private static void parseScript(String s)
	{
		String s1 = s.trim();
		String s2 = delimiters[0];
		String as[] = TextUtils.splitText(s1, s2, true);
		for(int i = 0; i < as.length; i++)
		{
			// Trailing "\n" is removed before "\r", so "\r\n" line endings are stripped
			// completely.
			if(as[i].endsWith("\n"))
				as[i] = as[i].substring(0, as[i].length() - 1);
			if(as[i].endsWith("\r"))
				as[i] = as[i].substring(0, as[i].length() - 1);
		}

		int length = as.length;
		actionTypes = new byte[length];
		actionFrames = new int[length];
		actionParams = new short[length];
		actionDone = new boolean[length];
		for(int j = 0; j < length; j++)
		{
			String s4 = as[j];
			String s7 = delimiters[1];
			String as2[];
			// A fragment with fewer than two fields leaves the action's pending flag false, so it
			// never runs.
			if((as2 = TextUtils.splitText(s4, s7, true)) == null || as2.length < 2)
				continue;
			int k1 = 0;
			actionTypes[j] = (byte)DeviceInfo.parseInt(as2[k1++]);
			// Trigger ticks pass through a short, so values outside its range wrap.
			actionFrames[j] = (short)DeviceInfo.parseInt(as2[k1++]);
			actionDone[j] = true;
			int l2 = -1;
			byte byte1;
			// Each pool starts at a fixed size with -1 in its id array marking free slots. When no
			// free slot is left it grows by a fixed chunk and the existing slots are copied over.
			// The camera-map pool starts at 10 slots and grows by 5.
			if((byte1 = actionTypes[j]) == 1)
			{
				short word0 = (short)DeviceInfo.parseInt(as2[2]);
				short word1 = (short)DeviceInfo.parseInt(as2[3]);
				short word2 = (short)DeviceInfo.parseInt(as2[4]);
				if(soundSlots == null)
				{
					soundSlots = new short[10];
					soundPos = new short[10][2];
					for(int i3 = 0; i3 < soundSlots.length; i3++)
						soundSlots[i3] = -1;

				} else
				if(indexOf(-1, soundSlots) < 0)
				{
					int size = soundSlots.length + 5;
					short aword0[] = new short[size];
					short aword1[][] = new short[size][2];
					for(int k = 0; k < aword0.length; k++)
						aword0[k] = -1;

					for(int k = 0; k < soundSlots.length; k++)
					{
						aword0[k] = soundSlots[k];
						aword1[k] = soundPos[k];
					}

					soundSlots = aword0;
					soundPos = aword1;
				}
				// The free slot found here becomes the action's parameter.
				if((l2 = indexOf(-1, soundSlots)) >= 0)
				{
					soundSlots[l2] = word0;
					soundPos[l2][0] = word1;
					soundPos[l2][1] = word2;
				}
			} else
			if(byte1 == 2)
			{
				DeviceInfo.parseInt(as2[2]);
				DeviceInfo.parseInt(as2[3]);
				DeviceInfo.parseInt(as2[4]);
				DeviceInfo.parseInt(as2[5]);
				DeviceInfo.parseInt(as2[6]);
				l2 = -1;
			} else
			if(byte1 == 3)
			{
				int j3 = DeviceInfo.parseInt(as2[2]);
				short word6 = (short)DeviceInfo.parseInt(as2[3]);
				short word7 = (short)DeviceInfo.parseInt(as2[4]);
				short word8 = (short)DeviceInfo.parseInt(as2[5]);
				// Starts at 100 slots and grows by 100.
				if(moveIds == null)
				{
					moveIds = new short[100];
					moveDurations = new int[100];
					moveFrom = new short[100][2];
					moveDelta = new short[100][2];
					moveElapsed = new int[100];
					moveStart = new int[100];
					for(int k5 = 0; k5 < moveIds.length; k5++)
						moveIds[k5] = -1;

				} else
				if(indexOf(-1, moveIds) < 0)
				{
					int size = moveIds.length + 100;
					short aword2[] = new short[size];
					int l5[] = new int[size];
					short aword3[][] = new short[size][2];
					short aword4[][] = new short[size][2];
					int ai[] = new int[size];
					int ai2[] = new int[size];
					for(int i6 = 0; i6 < aword2.length; i6++)
						aword2[i6] = -1;

					for(int i6 = 0; i6 < moveIds.length; i6++)
					{
						aword2[i6] = moveIds[i6];
						l5[i6] = moveDurations[i6];
						aword3[i6] = moveFrom[i6];
						aword4[i6] = moveDelta[i6];
						ai[i6] = moveElapsed[i6];
						ai2[i6] = moveStart[i6];
					}

					moveIds = aword2;
					moveDurations = l5;
					moveFrom = aword3;
					moveDelta = aword4;
					moveElapsed = ai;
					moveStart = ai2;
				}
				if((l2 = indexOf(-1, moveIds)) >= 0)
				{
					moveIds[l2] = word6;
					moveDurations[l2] = j3;
					moveFrom[l2][0] = word7;
					moveFrom[l2][1] = word8;
					moveDelta[l2][0] = 0;
					moveDelta[l2][1] = 0;
					moveElapsed[l2] = -1;
					moveStart[l2] = -1;
				}
			} else
			if(byte1 == 4)
			{
				short word12 = (short)DeviceInfo.parseInt(as2[2]);
				byte byte3 = (byte)DeviceInfo.parseInt(as2[3]);
				short word14 = (short)DeviceInfo.parseInt(as2[4]);
				if(timerIds == null)
				{
					timerIds = new short[100];
					timerFlags = new byte[100];
					timerTargets = new short[100];
					for(int j7 = 0; j7 < timerIds.length; j7++)
						timerIds[j7] = -1;

				} else
				if(indexOf(-1, timerIds) < 0)
				{
					int j8 = timerIds.length + 100;
					short aword5[] = new short[j8];
					byte abyte0[] = new byte[j8];
					short aword6[] = new short[j8];
					for(int k6 = 0; k6 < aword5.length; k6++)
						aword5[k6] = -1;

					for(int k6 = 0; k6 < timerIds.length; k6++)
					{
						aword5[k6] = timerIds[k6];
						abyte0[k6] = timerFlags[k6];
						aword6[k6] = timerTargets[k6];
					}

					timerIds = aword5;
					timerFlags = abyte0;
					timerTargets = aword6;
				}
				if((l2 = indexOf(-1, timerIds)) >= 0)
				{
					timerIds[l2] = word12;
					timerFlags[l2] = byte3;
					timerTargets[l2] = word14;
				}
			} else
			if(byte1 == 5)
			{
				// Type 5 fields are duration, target x and target y.
				int l6 = DeviceInfo.parseInt(as2[2]);
				short word17 = (short)DeviceInfo.parseInt(as2[3]);
				short word18 = (short)DeviceInfo.parseInt(as2[4]);
				if(fadeIds == null)
				{
					fadeIds = new int[10];
					fadePos = new short[10][2];
					fadeDelta = new short[10][2];
					fadeStart = new int[10];
					fadeElapsed = new int[10];
					for(int k8 = 0; k8 < fadeIds.length; k8++)
						fadeIds[k8] = -1;

				} else
				if(MathUtil.indexOfInt(-1, fadeIds) < 0)
				{
					int l8 = fadeIds.length + 10;
					int ai1[] = new int[l8];
					short aword7[][] = new short[l8][2];
					short aword8[][] = new short[l8][2];
					int ai3[] = new int[l8];
					int ai4[] = new int[l8];
					for(int i9 = 0; i9 < ai1.length; i9++)
						ai1[i9] = -1;

					for(int i9 = 0; i9 < fadeIds.length; i9++)
					{
						ai1[i9] = fadeIds[i9];
						aword7[i9] = fadePos[i9];
						aword8[i9] = fadeDelta[i9];
						ai3[i9] = fadeStart[i9];
						ai4[i9] = fadeElapsed[i9];
					}

					fadeIds = ai1;
					fadePos = aword7;
					fadeDelta = aword8;
					fadeStart = ai3;
					fadeElapsed = ai4;
				}
				int j8;
				if((j8 = MathUtil.indexOfInt(-1, fadeIds)) >= 0)
				{
					fadeIds[j8] = l6;
					fadePos[j8][0] = word17;
					fadePos[j8][1] = word18;
					fadeDelta[j8][0] = 0;
					fadeDelta[j8][1] = 0;
					fadeStart[j8] = -1;
					fadeElapsed[j8] = -1;
					l2 = j8;
				} else
				{
					l2 = -1;
				}
			} else
			if(byte1 == 6)
			{
				// Type 6 fields, in order: duration, portrait image, box style, mode, color, text,
				// box x, y, width and height as percentages, and the wait-for-input flag.
				int c1 = DeviceInfo.parseInt(as2[2]);
				short word9 = (short)DeviceInfo.parseInt(as2[3]);
				byte byte2 = (byte)DeviceInfo.parseInt(as2[4]);
				byte byte3 = (byte)DeviceInfo.parseInt(as2[5]);
				int c2 = DeviceInfo.parseInt(as2[6]);
				String s10 = as2[7];
				short word11 = (short)DeviceInfo.parseInt(as2[8]);
				short word12 = (short)DeviceInfo.parseInt(as2[9]);
				byte byte4 = (byte)DeviceInfo.parseInt(as2[10]);
				byte byte5 = (byte)DeviceInfo.parseInt(as2[11]);
				byte byte6 = (byte)DeviceInfo.parseInt(as2[12]);
				if(stepIds == null)
				{
					stepIds = new int[30];
					stepText = new String[30];
					stepRect = new short[30][4];
					stepStart = new int[30];
					stepTimeout = new int[30];
					stepAlign = new byte[30];
					stepMode = new byte[30];
					stepDelay = new short[30];
					stepAuto = new byte[30];
					for(int i6 = 0; i6 < stepIds.length; i6++)
						stepIds[i6] = -1;

				} else
				if(MathUtil.indexOfInt(-1, stepIds) < 0)
				{
					int size = stepIds.length + 30;
					int ai1[] = new int[size];
					String as3[] = new String[size];
					short aword3[][] = new short[size][4];
					int ai2[] = new int[size];
					int ai3[] = new int[size];
					byte abyte2[] = new byte[size];
					byte abyte3[] = new byte[size];
					short aword4[] = new short[size];
					byte abyte4[] = new byte[size];
					for(int i8 = 0; i8 < ai1.length; i8++)
						ai1[i8] = -1;

					for(int i8 = 0; i8 < stepIds.length; i8++)
					{
						ai1[i8] = stepIds[i8];
						as3[i8] = stepText[i8];
						aword3[i8] = stepRect[i8];
						ai2[i8] = stepStart[i8];
						ai3[i8] = stepTimeout[i8];
						abyte2[i8] = stepAlign[i8];
						abyte3[i8] = stepMode[i8];
						aword4[i8] = stepDelay[i8];
						abyte4[i8] = stepAuto[i8];
					}

					stepIds = ai1;
					stepText = as3;
					stepRect = aword3;
					stepStart = ai2;
					stepTimeout = ai3;
					stepAlign = abyte2;
					stepMode = abyte3;
					stepDelay = aword4;
					stepAuto = abyte4;
				}
				int i6;
				if((i6 = MathUtil.indexOfInt(-1, stepIds)) >= 0)
				{
					stepIds[i6] = c1;
					stepAlign[i6] = byte2;
					stepMode[i6] = byte3;
					stepText[i6] = s10;
					stepTimeout[i6] = c2;
					stepRect[i6][0] = word11;
					stepRect[i6][1] = word12;
					stepRect[i6][2] = (short)byte4;
					stepRect[i6][3] = (short)byte5;
					stepStart[i6] = -1;
					stepDelay[i6] = word9;
					stepAuto[i6] = byte6;
					l2 = i6;
				} else
				{
					l2 = -1;
				}
			} else
			if(byte1 == 7)
			{
				short word9 = (short)DeviceInfo.parseInt(as2[2]);
				byte byte2 = (byte)DeviceInfo.parseInt(as2[3]);
				if(keyIds == null)
				{
					keyIds = new short[50];
					keyFlags = new byte[50];
					for(int i4 = 0; i4 < keyIds.length; i4++)
						keyIds[i4] = -1;

				} else
				if(indexOf(-1, keyIds) < 0)
				{
					int size = keyIds.length + 50;
					short aword2[] = new short[size];
					byte abyte2[] = new byte[size];
					for(int i6 = 0; i6 < aword2.length; i6++)
						aword2[i6] = -1;

					for(int i6 = 0; i6 < keyIds.length; i6++)
					{
						aword2[i6] = keyIds[i6];
						abyte2[i6] = keyFlags[i6];
					}

					keyIds = aword2;
					keyFlags = abyte2;
				}
				if((l2 = indexOf(-1, keyIds)) >= 0)
				{
					keyIds[l2] = word9;
					keyFlags[l2] = byte2;
				}
			} else
			if(byte1 == 8)
			{
				// Type 8 needs no pool, so 0 is stored as its parameter.
				endFlag = (byte)DeviceInfo.parseInt(as2[2]);
				l2 = 0;
			} else
			if(byte1 == 9)
			{
				// Type 9 fields: sprite id, image, label, action, first frame, last frame, repeat,
				// alpha, x and y.
				short word9 = (short)DeviceInfo.parseInt(as2[2]);
				short word10 = (short)DeviceInfo.parseInt(as2[3]);
				String s11 = as2[4];
				byte byte2 = (byte)DeviceInfo.parseInt(as2[5]);
				byte byte3 = (byte)DeviceInfo.parseInt(as2[6]);
				byte byte4 = (byte)DeviceInfo.parseInt(as2[7]);
				byte byte5 = (byte)DeviceInfo.parseInt(as2[8]);
				byte byte6 = (byte)DeviceInfo.parseInt(as2[9]);
				short word12 = (short)DeviceInfo.parseInt(as2[10]);
				short word13 = (short)DeviceInfo.parseInt(as2[11]);
				if(waitIds == null)
				{
					waitIds = new short[50];
					waitParams = new short[50];
					waitFlag = new byte[50];
					waitNames = new String[50];
					waitAlpha = new byte[50];
					waitRepeat = new byte[50];
					waitPos = new short[50][2];
					waitFrames = new byte[50][2];
					for(int i4 = 0; i4 < waitIds.length; i4++)
						waitIds[i4] = -1;

				} else
				if(indexOf(-1, waitIds) < 0)
				{
					int size = waitIds.length + 50;
					short aword2[] = new short[size];
					short aword3[] = new short[size];
					byte abyte2[] = new byte[size];
					String as4[] = new String[size];
					byte abyte3[] = new byte[size];
					byte abyte4[] = new byte[size];
					short aword5[][] = new short[size][2];
					byte abyte5[][] = new byte[size][2];
					for(int i6 = 0; i6 < aword2.length; i6++)
						aword2[i6] = -1;

					for(int i6 = 0; i6 < waitIds.length; i6++)
					{
						aword2[i6] = waitIds[i6];
						aword3[i6] = waitParams[i6];
						abyte2[i6] = waitFlag[i6];
						abyte3[i6] = waitAlpha[i6];
						aword5[i6] = waitPos[i6];
						abyte4[i6] = waitRepeat[i6];
						as4[i6] = waitNames[i6];
						abyte5[i6] = waitFrames[i6];
					}

					waitIds = aword2;
					waitParams = aword3;
					waitFlag = abyte2;
					waitAlpha = abyte3;
					waitPos = aword5;
					waitRepeat = abyte4;
					waitNames = as4;
					waitFrames = abyte5;
				}
				if((l2 = indexOf(-1, waitIds)) >= 0)
				{
					waitIds[l2] = word9;
					waitParams[l2] = word10;
					waitFlag[l2] = byte2;
					waitAlpha[l2] = byte6;
					waitPos[l2][0] = word12;
					waitPos[l2][1] = word13;
					waitRepeat[l2] = byte5;
					waitNames[l2] = s11;
					waitFrames[l2][0] = byte3;
					waitFrames[l2][1] = byte4;
				}
			} else
			if(byte1 == 11)
			{
				short word9 = (short)DeviceInfo.parseInt(as2[2]);
				byte byte2 = (byte)DeviceInfo.parseInt(as2[3]);
				byte byte3 = (byte)DeviceInfo.parseInt(as2[4]);
				if(hideIds == null)
				{
					hideIds = new short[50];
					hideFlags = new byte[50];
					hideParams = new byte[50];
					for(int i4 = 0; i4 < hideIds.length; i4++)
						hideIds[i4] = -1;

				} else
				if(indexOf(-1, hideIds) < 0)
				{
					int size = hideIds.length + 50;
					short aword2[] = new short[size];
					byte abyte2[] = new byte[size];
					byte abyte3[] = new byte[size];
					for(int i6 = 0; i6 < aword2.length; i6++)
						aword2[i6] = -1;

					for(int i6 = 0; i6 < hideIds.length; i6++)
					{
						aword2[i6] = hideIds[i6];
						abyte2[i6] = hideFlags[i6];
						abyte3[i6] = hideParams[i6];
					}

					hideIds = aword2;
					hideFlags = abyte2;
					hideParams = abyte3;
				}
				if((l2 = indexOf(-1, hideIds)) >= 0)
				{
					hideIds[l2] = word9;
					hideFlags[l2] = byte2;
					hideParams[l2] = byte3;
				}
			} else
			if(byte1 == 10)
			{
				// Type 10 fields: duration, sprite id, action, first frame, last frame, repeat,
				// alpha, target x and target y.
				int c1 = DeviceInfo.parseInt(as2[2]);
				short word9 = (short)DeviceInfo.parseInt(as2[3]);
				byte byte2 = (byte)DeviceInfo.parseInt(as2[4]);
				byte byte3 = (byte)DeviceInfo.parseInt(as2[5]);
				byte byte4 = (byte)DeviceInfo.parseInt(as2[6]);
				byte byte5 = (byte)DeviceInfo.parseInt(as2[7]);
				byte byte6 = (byte)DeviceInfo.parseInt(as2[8]);
				short word10 = (short)DeviceInfo.parseInt(as2[9]);
				short word11 = (short)DeviceInfo.parseInt(as2[10]);
				if(slideIds == null)
				{
					slideIds = new short[100];
					slideFlags = new byte[100];
					slideAlpha = new byte[100];
					slideDuration = new int[100];
					slideFrom = new short[100][2];
					slideDelta = new short[100][2];
					slideElapsed = new int[100];
					slideStart = new int[100];
					slideRepeat = new byte[100];
					slideFrames = new byte[100][2];
					for(int i5 = 0; i5 < slideIds.length; i5++)
						slideIds[i5] = -1;

				} else
				if(indexOf(-1, slideIds) < 0)
				{
					int size = slideIds.length + 100;
					short aword2[] = new short[size];
					byte abyte2[] = new byte[size];
					byte abyte3[] = new byte[size];
					int ai1[] = new int[size];
					short aword3[][] = new short[size][2];
					short aword4[][] = new short[size][2];
					int ai2[] = new int[size];
					int ai3[] = new int[size];
					byte abyte4[] = new byte[size];
					byte abyte5[][] = new byte[size][2];
					for(int i7 = 0; i7 < aword2.length; i7++)
						aword2[i7] = -1;

					for(int i7 = 0; i7 < slideIds.length; i7++)
					{
						aword2[i7] = slideIds[i7];
						abyte2[i7] = slideFlags[i7];
						abyte3[i7] = slideAlpha[i7];
						ai1[i7] = slideDuration[i7];
						aword3[i7] = slideFrom[i7];
						aword4[i7] = slideDelta[i7];
						ai2[i7] = slideElapsed[i7];
						ai3[i7] = slideStart[i7];
						abyte4[i7] = slideRepeat[i7];
						abyte5[i7] = slideFrames[i7];
					}

					slideIds = aword2;
					slideFlags = abyte2;
					slideAlpha = abyte3;
					slideDuration = ai1;
					slideFrom = aword3;
					slideDelta = aword4;
					slideElapsed = ai2;
					slideStart = ai3;
					slideRepeat = abyte4;
					slideFrames = abyte5;
				}
				if((l2 = indexOf(-1, slideIds)) >= 0)
				{
					slideIds[l2] = word9;
					slideAlpha[l2] = byte6;
					slideFlags[l2] = byte2;
					slideDuration[l2] = c1;
					slideFrom[l2][0] = word10;
					slideFrom[l2][1] = word11;
					slideDelta[l2][0] = 0;
					slideDelta[l2][1] = 0;
					slideElapsed[l2] = -1;
					slideStart[l2] = -1;
					slideRepeat[l2] = byte5;
					slideFrames[l2][0] = byte3;
					slideFrames[l2][1] = byte4;
				}
			} else
			if(byte1 == 12)
			{
				// Type 12 fields: duration, effect id, image, position mode, x, y and alpha.
				int c1 = DeviceInfo.parseInt(as2[2]);
				short word9 = (short)DeviceInfo.parseInt(as2[3]);
				short word10 = (short)DeviceInfo.parseInt(as2[4]);
				short word11 = (short)DeviceInfo.parseInt(as2[5]);
				short word12 = (short)DeviceInfo.parseInt(as2[6]);
				short word13 = (short)DeviceInfo.parseInt(as2[7]);
				byte byte2 = (byte)DeviceInfo.parseInt(as2[8]);
				if(blinkIds == null)
				{
					blinkIds = new short[50];
					blinkParams = new short[50];
					blinkFlags = new byte[50];
					blinkDuration = new int[50];
					blinkPos = new short[50][3];
					blinkStart = new int[50];
					for(int i5 = 0; i5 < blinkIds.length; i5++)
						blinkIds[i5] = -1;

				} else
				if(indexOf(-1, blinkIds) < 0)
				{
					int size = blinkIds.length + 50;
					short aword2[] = new short[size];
					short aword3[] = new short[size];
					byte abyte2[] = new byte[size];
					short aword4[][] = new short[size][3];
					int ai1[] = new int[size];
					int ai2[] = new int[size];
					for(int i7 = 0; i7 < aword2.length; i7++)
						aword2[i7] = -1;

					for(int i7 = 0; i7 < blinkIds.length; i7++)
					{
						aword2[i7] = blinkIds[i7];
						aword3[i7] = blinkParams[i7];
						abyte2[i7] = blinkFlags[i7];
						aword4[i7] = blinkPos[i7];
						ai1[i7] = blinkDuration[i7];
						ai2[i7] = blinkStart[i7];
					}

					blinkIds = aword2;
					blinkParams = aword3;
					blinkFlags = abyte2;
					blinkPos = aword4;
					blinkDuration = ai1;
					blinkStart = ai2;
				}
				if((l2 = indexOf(-1, blinkIds)) >= 0)
				{
					blinkIds[l2] = word9;
					blinkParams[l2] = word10;
					blinkFlags[l2] = byte2;
					blinkDuration[l2] = c1;
					blinkPos[l2][0] = word11;
					blinkPos[l2][1] = word12;
					blinkPos[l2][2] = word13;
					blinkStart[l2] = -1;
				}
			} else
			if(byte1 == 13)
			{
				// Type 13 fields: order flag, color, fill mode, region count, then four values per
				// region. Example: "13`0`0`255`0`1`0`80`100`20" gives order 0, color 255, mode 0
				// and one region {0, 80, 100, 20}, the bottom fifth of the screen.
				byte byte2 = (byte)DeviceInfo.parseInt(as2[k1++]);
				int c1 = DeviceInfo.parseInt(as2[k1++]);
				byte byte3 = (byte)DeviceInfo.parseInt(as2[k1++]);
				short aword2[][] = new short[(byte)DeviceInfo.parseInt(as2[k1++])][4];
				for(int i4 = 0; i4 < aword2.length; i4++)
				{
					aword2[i4][0] = (short)DeviceInfo.parseInt(as2[k1++]);
					aword2[i4][1] = (short)DeviceInfo.parseInt(as2[k1++]);
					aword2[i4][2] = (short)DeviceInfo.parseInt(as2[k1++]);
					aword2[i4][3] = (short)DeviceInfo.parseInt(as2[k1++]);
				}

				int i6;
				if(shakeIds == null)
				{
					shakeIds = new int[100];
					shakeFrames = new short[100][][];
					shakeAmp = new byte[100];
					shakeFlags = new byte[100];
					for(int i7 = 0; i7 < shakeIds.length; i7++)
						shakeIds[i7] = -100;

					// A newly created table uses slot 0 directly.
					i6 = 0;
				} else
				if((i6 = MathUtil.indexOfInt(-100, shakeIds)) < 0)
				{
					int size = shakeIds.length + 100;
					int ai1[] = new int[size];
					short aword4[][][] = new short[size][][];
					byte abyte2[] = new byte[size];
					byte abyte3[] = new byte[size];
					for(int i8 = 0; i8 < ai1.length; i8++)
						ai1[i8] = -100;

					for(int i8 = 0; i8 < shakeIds.length; i8++)
					{
						ai1[i8] = shakeIds[i8];
						aword4[i8] = shakeFrames[i8];
						abyte2[i8] = shakeAmp[i8];
						abyte3[i8] = shakeFlags[i8];
					}

					// After growth, the first new slot is at the old length.
					i6 = shakeIds.length;
					shakeIds = ai1;
					shakeFrames = aword4;
					shakeAmp = abyte2;
					shakeFlags = abyte3;
				}
				if(i6 >= 0)
				{
					shakeIds[i6] = c1;
					shakeFrames[i6] = aword2;
					shakeAmp[i6] = byte2;
					shakeFlags[i6] = byte3;
					l2 = i6;
				} else
				{
					l2 = -1;
				}
			} else
			if(byte1 == 14)
			{
				// Type 14 fields: prompt, option count, then a key index and an argument for each
				// option. The table has 10 slots and does not grow; when it is full, l2 stays -1
				// and actionParams keeps its default of 0.
				String s9 = as2[k1++];
				int c1 = DeviceInfo.parseInt(as2[k1++]);
				byte abyte2[] = new byte[c1];
				int ai1[] = new int[c1];
				for(int i4 = 0; i4 < abyte2.length; i4++)
				{
					abyte2[i4] = (byte)DeviceInfo.parseInt(as2[k1++]);
					ai1[i4] = DeviceInfo.parseInt(as2[k1++]);
				}

				if(choiceLabels == null)
				{
					choiceLabels = new String[10];
					choiceFlags = new byte[10][];
					choiceArgs = new int[10][];
				}
				l2 = -1;
				for(int i4 = 0; i4 < choiceLabels.length; i4++)
				{
					if(choiceLabels[i4] != null)
						continue;
					choiceLabels[i4] = s9;
					choiceFlags[i4] = abyte2;
					choiceArgs[i4] = ai1;
					l2 = i4;
					break;
				}

			} else
			if(byte1 == 15)
			{
				// Type 15 fields are the sound name and its flag. The table starts at 5 entries
				// and grows by 5, with null marking a free entry.
				String s9 = as2[2];
				byte byte2 = (byte)DeviceInfo.parseInt(as2[3]);
				int i4 = -1;
				if(menuItems != null)
				{
					for(int i5 = 0; i5 < menuItems.length; i5++)
						if(menuItems[i5] == null)
						{
							i4 = i5;
							break;
						}

					if(i4 == -1)
					{
						int size = menuItems.length + 5;
						String as3[] = new String[size];
						byte abyte2[] = new byte[size];
						for(int i6 = 0; i6 < menuItems.length; i6++)
						{
							as3[i6] = menuItems[i6];
							abyte2[i6] = menuFlags[i6];
						}

						i4 = menuItems.length;
						menuItems = as3;
						menuFlags = abyte2;
					}
				} else
				{
					menuItems = new String[5];
					menuFlags = new byte[5];
					i4 = 0;
				}
				if(i4 >= 0)
				{
					menuItems[i4] = s9;
					menuFlags[i4] = byte2;
					l2 = i4;
				} else
				{
					l2 = -1;
				}
			} else
			if(byte1 == 16)
			{
				// Type 16 takes no parameters.
				l2 = 0;
			}
			if(l2 >= 0)
				actionParams[j] = (short)l2;
		}

	}

	/**
	 * Converts a map point into a camera origin that centers the point on screen, clamped so the
	 * view stays inside the map. Example: with a 240 px screen and an 800 px map, x 50 gives -70,
	 * clamped to 0, and x 780 gives 660, clamped to 560. A map narrower than the screen yields 0,
	 * because the lower bound is applied last.
	 */
	private static short[] clampToScreen(int i, int j)
	{
		int ai[] = {
			0, 0
		};
		int k = DeviceInfo.getWidth();
		int l = DeviceInfo.getHeight();
		ai[0] = i - k / 2;
		ai[1] = j - l / 2;
		if(ai[0] + k > Background.getMapWidth("carton"))
			ai[0] = Background.getMapWidth("carton") - k;
		if(ai[0] < 0)
			ai[0] = 0;
		if(ai[1] + l > Background.getMapHeight("carton"))
			ai[1] = Background.getMapHeight("carton") - l;
		if(ai[1] < 0)
			ai[1] = 0;
		return (new short[] {
			(short)ai[0], (short)ai[1]
		});
	}

	/**
	 * Adds a sprite in a free slot, growing the pool by 50 when it is full, and returns the slot
	 * or -1. It creates the Background sprite at the map position relative to the camera.
	 */
	private static int addSprite(short word0, short word1, String s, byte byte0, byte byte1, byte byte2, byte byte3, short word2, short word3, byte byte4)
	{
		if(spriteIds == null)
		{
			spriteIds = new short[50];
			spritePos = new short[50][2];
			spriteText = new String[50];
			spriteNames = new String[50];
			spriteAlpha = new byte[50];
			spriteRepeat = new byte[50];
			spriteTimer = new byte[50];
			spriteFrames = new byte[50][2];
			spriteDone = new byte[50];
			spriteColor = new int[50];
			for(int j = 0; j < spriteIds.length; j++)
				spriteIds[j] = -1;

		} else
		{
			int i;
			if((i = indexOf(-1, spriteIds)) < 0)
			{
				int k = spriteIds.length + 50;
				short aword0[] = new short[k];
				short aword1[][] = new short[k][2];
				String as[] = new String[k];
				String as1[] = new String[k];
				byte abyte0[] = new byte[k];
				byte abyte1[] = new byte[k];
				byte abyte2[] = new byte[k];
				byte abyte3[][] = new byte[k][2];
				byte abyte4[] = new byte[k];
				int ai[] = new int[k];
				for(int i1 = 0; i1 < aword0.length; i1++)
					aword0[i1] = -1;

				for(int i1 = 0; i1 < spriteIds.length; i1++)
				{
					aword0[i1] = spriteIds[i1];
					aword1[i1] = spritePos[i1];
					as1[i1] = spriteNames[i1];
					as[i1] = spriteText[i1];
					abyte0[i1] = spriteAlpha[i1];
					abyte1[i1] = spriteDone[i1];
					abyte2[i1] = spriteTimer[i1];
					abyte3[i1] = spriteFrames[i1];
					abyte4[i1] = spriteRepeat[i1];
					ai[i1] = spriteColor[i1];
				}

				spriteIds = aword0;
				spritePos = aword1;
				spriteNames = as1;
				spriteText = as;
				spriteAlpha = abyte0;
				spriteDone = abyte1;
				spriteTimer = abyte2;
				spriteFrames = abyte3;
				spriteRepeat = abyte4;
				spriteColor = ai;
			}
		}
		int l;
		if((l = indexOf(-1, spriteIds)) >= 0)
		{
			spriteIds[l] = word0;
			spritePos[l][0] = word2;
			spritePos[l][1] = word3;
			spriteAlpha[l] = byte4;
			spriteDone[l] = 0;
			spriteText[l] = s;
			spriteRepeat[l] = byte3;
			spriteFrames[l][0] = byte1;
			spriteFrames[l][1] = byte2;
			spriteTimer[l] = 0;
			spriteColor[l] = -1;
			// The Background key is "sprite" + slot, so a reused slot reuses the key that
			// removeSprite released.
			String s1 = (new StringBuffer()).append("sprite").append(l).toString();
			spriteNames[l] = s1;
			short word4 = word1;
			// Label color by group: red for group 0 and 0xffff for groups 1 and 2. For group 2 the
			// image also switches to 655 under the three listed platform channel codes.
			if(spriteText[l] != null && !spriteText[l].equals("null"))
			{
				int ai3[] = {
					0xff0000, 0xffff, 0xffff
				};
				for(int i3 = 0; i3 < factionNames.length; i3++)
				{
					for(int j1 = 0; j1 < factionNames[i3].length; j1++)
					{
						if(!spriteText[l].equals(factionNames[i3][j1]))
							continue;
						spriteColor[l] = ai3[i3];
						if((Platform.getChannel().equals("001") || Platform.getChannel().equals("003") || Platform.getChannel().equals("109")) && i3 == 2)
							word4 = 655;
						break;
					}

				}

			}
			Background.createSprite(s1, word4, word2 - Background.getCameraX("carton"), word3 - Background.getCameraY("carton"));
			Background.setImage(s1, word4);
			Background.setActionFrame(s1, byte0, byte1, false);
			return l;
		}
		return -1;
	}

	/**
	 * Frees the first slot with the given id and removes its Background sprite, passing true when
	 * byte0 is 1. Position, label and loop keep their old values until the slot is reused.
	 */
	private static void removeSprite(short word0, byte byte0)
	{
		if(spriteIds != null)
		{
			for(int i = 0; i < spriteIds.length; i++)
				if(spriteIds[i] == word0)
				{
					spriteIds[i] = -1;
					Background.removeSprite(spriteNames[i], byte0 == 1);
					spriteNames[i] = null;
					spriteAlpha[i] = -1;
					spriteDone[i] = 0;
					spriteTimer[i] = 1;
					spriteRepeat[i] = 0;
					spriteColor[i] = -1;
					return;
				}

		}
	}

	/**
	 * Adds an effect in a free slot, growing the pool by 50 when it is full, and returns the slot
	 * or -1. drawEffects skips ids of 0 and below.
	 */
	private static int addEffect(short spriteId, short spriteType, short x, short y, short z, byte alpha)
	{
		if(effectIds == null)
		{
			effectIds = new short[50];
			effectTypes = new short[50];
			effectPos = new short[50][3];
			effectAlpha = new byte[50];
			for(int j = 0; j < effectIds.length; j++)
				effectIds[j] = -1;

		} else
		{
			int i;
			if((i = indexOf(-1, effectIds)) < 0)
			{
				int k = effectIds.length + 50;
				short aword0[] = new short[k];
				short aword1[] = new short[k];
				short aword2[][] = new short[k][3];
				byte abyte0[] = new byte[k];
				for(int i1 = 0; i1 < aword0.length; i1++)
					aword0[i1] = -1;

				for(int i1 = 0; i1 < effectIds.length; i1++)
				{
					aword0[i1] = effectIds[i1];
					aword1[i1] = effectTypes[i1];
					aword2[i1] = effectPos[i1];
					abyte0[i1] = effectAlpha[i1];
				}

				effectIds = aword0;
				effectTypes = aword1;
				effectPos = aword2;
				effectAlpha = abyte0;
			}
		}
		int l;
		if((l = indexOf(-1, effectIds)) >= 0)
		{
			// Image 1844 is not drawn as an image. drawEffects hands it to
			// GameScreen.drawCenteredMessage(), which is prepared here.
			if(spriteType == 1844)
				GameScreen.chooseLayout();
			effectIds[l] = spriteId;
			effectTypes[l] = spriteType;
			effectPos[l][0] = x;
			effectPos[l][1] = y;
			effectPos[l][2] = z;
			effectAlpha[l] = alpha;
			return l;
		}
		return -1;
	}

	/**
	 * Frees the first effect slot with that id.
	 */
	private static void removeEffect(short spriteId)
	{
		if(effectIds != null)
		{
			for(int i = 0; i < effectIds.length; i++)
				if(effectIds[i] == spriteId)
				{
					effectIds[i] = -1;
					effectTypes[i] = -1;
					effectAlpha[i] = 0;
					return;
				}

		}
	}

	/**
	 * Linear search that returns the first index whose value equals i, or -1 for a null array or
	 * no match. With i = -1 it finds a free pool slot.
	 */
	private static int indexOf(int i, short aword0[])
	{
		int j = -1;

		if(aword0 == null)
			return -1;
		for(int k = 0; k < aword0.length; k++)
			if(aword0[k] == i)
			{
				j = k;
				break;
			}

		return j;
	}

}
