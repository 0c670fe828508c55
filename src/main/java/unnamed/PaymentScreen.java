/*
 * Runs an in-app purchase screen on a MIDP Canvas and reports whether the purchase went through.
 * startPayment takes over the display and polls a state machine every 200 ms, while keyPressed
 * changes the static screenState between passes and paint draws whatever that state shows. Price
 * rows come from BrowserLauncher.rateTable and are cached in record 0 by storePrices. Rate options
 * come from a server query that fetchItemInfo parses into ratingTable and rateMap. Payment goes
 * either through sendPayRequest's HTTP call or through runPaymentClient's BrowserLauncher.launch,
 * and state 7 restores the previous displayable and returns the result.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PaymentScreen extends BaseCanvas {

	/**
	 * Sent as the ver parameter in the user-info, item-query and pay requests.
	 */
	private String version = "2.0";
	/**
	 * Built by startPayment with AppUtil.padNumber. runPaymentClient parses it back with
	 * Integer.parseInt to pick the priceTable row, and fetchItemInfo and sendPayRequest append it
	 * to the gameitem key and the smbody value.
	 */
	private String itemCode;

	/**
	 * Static rows of four strings. loadPriceTable fills columns 0 and 1 from the rate- record and
	 * columns 2 and 3 from the gameitem record, and startPayment later overwrites row 1 from
	 * ratingTable[0].
	 */
	public static String priceTable[][];
	/**
	 * One row per rate option with six columns. Row 0 comes from response record 3 and row i from
	 * record 3+i. Column 5 of row 0 is always empty.
	 */
	private String ratingTable[][];
	/**
	 * Option count parsed from response record 2. Together with isSmbody and isIgb it decides how
	 * many rows rateMap has and whether the option choice is enabled.
	 */
	private int rateCount;
	private String resultItem[];
	private static boolean isLoading = false;
	private static Display disp;
	private static String testMode;
	private static String itemprice;
	/**
	 * Static, so it is shared by every instance. The polling loop in startPayment reads it,
	 * keyPressed writes it, and paint draws according to it.
	 */
	private static int screenState = 0;
	/**
	 * Y position just below the header bar, where the message lines or the price line start.
	 */
	private int topArea;
	/**
	 * Y position where the state-specific body is drawn. State 0 recomputes it from the message
	 * lines, and states 3 to 6 reset it to two rows below topArea.
	 */
	private int bottomArea;
	private static String messageLines[] = null;
	private static int padding = 2;
	private static int spacing = 5;
	/**
	 * Number of loadingMessages rows drawLoadingBody draws, from 0 to 3.
	 */
	private int loadingStatus;
	private Image imgs[];
	/**
	 * True when the item-query response text contains billingcard anywhere, not only in one field.
	 */
	private boolean isSmbody;
	/**
	 * True when the response contains igb anywhere. When set, option 0 is left out of rateMap and
	 * the option list.
	 */
	private boolean isIgb;
	private String tradenote;
	/**
	 * While true, paint lays the loading box over the bottom-button area.
	 */
	private boolean busyFlag;
	/**
	 * Row of rateMap that is currently chosen. rateMap[selectedRateIndex][0] is the ratingTable
	 * row used for price lines and the pay request.
	 */
	private int selectedRateIndex;
	/**
	 * 1 focuses the confirm label itemLabels[2] on the upper button row, and 0 focuses
	 * itemLabels[3] on the lower row. paint reads it as itemLabels[3 - focusIndex].
	 */
	private int focusIndex;
	/**
	 * Set while in state 8. paint then hides the message area and the bottom buttons so the option
	 * list can use the space.
	 */
	private boolean initFlag;
	/**
	 * Each row holds a ratingTable row index and a flag that is 1 when that option's record
	 * contains billingcard. keyPressed uses that flag to send a confirm press to the login form
	 * (state 4) instead of direct payment (state 3).
	 */
	private int rateMap[][];
	private String itemLabels[];
	private String loginUser;
	private String loginPass;
	/**
	 * Once set, paint fills the lower button row dark grey.
	 */
	private boolean isPaying;
	/**
	 * Focus in the login form: 0 account field, 1 password field, 2 confirm button, 3 back button.
	 */
	private int textFieldIndex;
	private TextInput dialog;
	// [0]: account input requested, [1]: password input requested
	private boolean inputRequested[];
	/**
	 * Pixels left between bottomArea and the two button rows. Recomputed on every loop pass, it
	 * decides how many summary lines state 2 can show.
	 */
	private int freeSpace;
	/**
	 * Counts from 0 to 20 and then wraps, one step per 200 ms loop pass. drawText multiplies it
	 * into the scroll offset of text that is too wide.
	 */
	private int scrollCounter;
	/**
	 * Set by keyPressed when confirm is pressed while the account or password is empty. The loop
	 * shows the error once and clears it.
	 */
	private boolean textEntered;
	private static final String loadingMessages[] = {
		"\u521d\u59cb\u5316\u4e2d...", "\u4F7F\u7528\u8005\u8CC7\u8A0A\u8B80\u53D6\u4E2D...", "\u91D1\u6D41\u8CC7\u8A0A\u7372\u53D6\u4E2D...", "\u91D1\u6D41\u8CC7\u8A0A\u50B3\u9001\u4E2D..."
	};
	private static final String paymentPromptPrice = "\u6B64\u5546\u54C1\u50F9\u683C\u70BA";
	private static final String paymentPromptConfirm = "\u8ACB\u554F\u662F\u5426\u8CFC\u8CB7";
	private static boolean isPriceDataInitialized = false;
	/**
	 * Set when loadPriceTable cannot build the table. startPayment then returns false before it
	 * shows the screen.
	 */
	private static boolean loadingFailed = false;

	/**
	 * Sets only per-instance defaults. The two-argument constructor uses it to fill
	 * BaseCanvas.paymentScreen.
	 */
	public PaymentScreen() {
		busyFlag = false;
		focusIndex = 1;
		itemLabels = new String[4];
		loginUser = "";
		loginPass = "";
		inputRequested = (new boolean[] {
				false, false
		});
		scrollCounter = 0;
	}

	/**
	 * Allocates the shared priceTable with two rows, so that row 1 exists for startPayment. It
	 * also registers a fresh instance in BaseCanvas and sets the default labels. Both parameters
	 * go unread.
	 */
	public PaymentScreen(int itemCount, boolean enabled) {
		busyFlag = false;
		focusIndex = 1;
		itemLabels = new String[4];
		loginUser = "";
		loginPass = "";
		inputRequested = (new boolean[] {
				false, false
		});
		scrollCounter = 0;
		int tableItems = 1;
		try {
			// Any exception from these two allocations is discarded.
			BaseCanvas.paymentScreen = new PaymentScreen();
			priceTable = new String[tableItems + 1][4];
		} catch (Exception exception) {}
		testMode = "0";
		itemLabels[0] = "\u4ed8\u8cbb\u8a0a\u606f";
		itemLabels[1] = "\u50f9\u683c";
		itemLabels[2] = "\u78ba\u5b9a";
		itemLabels[3] = "\u5176\u4ed6\u4ed8\u8cbb\u65b9\u5f0f";
	}

	/**
	 * Fills each priceTable row i from rateTable. Key gameitem plus padNumber(i, 3) gives a
	 * record, and its text between the first = and the first comma is an id that selects the rate-
	 * record. For a rate record a/x15,7, column 0 takes the text from two past the slash up to the
	 * comma ("15"), and column 1 takes what follows the comma ("7").
	 */
	private static void loadPriceTable() {
		isLoading = true;
		int i = 0;
		try {
			do {
				if(i >= priceTable.length) {
					break;
				}
				// A missing key returns null, and the substring call then throws, which lands in
				// the catch below.
				String str = (String)BrowserLauncher.rateTable.get((new StringBuffer()).append("gameitem").append(AppUtil.padNumber(i, 3)).toString());
				String str1 = (String)BrowserLauncher.rateTable.get((new StringBuffer()).append("rate-").append(str.substring(str.indexOf("=") + 1, str.indexOf(","))).toString());
				priceTable[i][0] = str1.substring(str1.indexOf("/") + 2, str1.indexOf(","));
				priceTable[i][1] = str1.substring(str1.indexOf(",") + 1, str1.length());
				priceTable[i][2] = str.substring(str.indexOf("=") + 1, str.indexOf(","));
				priceTable[i][3] = str.substring(str.indexOf(",") + 1, str.length());
				i++;
			} while(true);
		}
		catch(Exception exception)
		{
			// Any lookup or parse failure blanks every row and marks the load as failed, rather
			// than keeping a partly filled table.
			loadingFailed = true;
			int k = 0;
			do {
				if(k < priceTable.length) {
					priceTable[k][0] = "";
					priceTable[k][1] = "";
					priceTable[k][2] = "";
					priceTable[k][3] = "";
					k++;
					continue;
				}
				break;
			} while(true);
		}
	}

	/**
	 * With false, reads the cached table from record 0: a boolean, then four UTF strings per row.
	 * It rebuilds from rateTable when the boolean is false or the read fails. With true, writes
	 * true and every row in that same order, so the read and write layouts must stay in step.
	 */
	protected static void storePrices(boolean flag) {
		if(!flag) {
			DataInputStream datainputstream = null;
			
			try {
				datainputstream = BaseCanvas.openInput(0);
				// isLoading is reused here as the stored filled-cache marker.
				isLoading = datainputstream.readBoolean();
				for(int i = 0; i < priceTable.length; i++){
					priceTable[i][0] = datainputstream.readUTF();
					priceTable[i][1] = datainputstream.readUTF();
					priceTable[i][2] = datainputstream.readUTF();
					priceTable[i][3] = datainputstream.readUTF();
				}
				if(!isLoading)
					loadPriceTable();
			}
			catch(Exception exception)
			{
				loadPriceTable();
			}
			finally {
				try {
					// If openInput threw, the stream is null, and the resulting exception is
					// swallowed here.
					datainputstream.close();
				}
				catch(Exception exception) {}
			}
		} else {
			DataOutputStream dataoutputstream = null;
			
			try {
				dataoutputstream = BaseCanvas.openOutput(0);
				// Writing true marks the cache as filled, so the next read skips loadPriceTable.
				dataoutputstream.writeBoolean(true);
				for(int i = 0; i < priceTable.length; i++) {
					dataoutputstream.writeUTF(priceTable[i][0]);
					dataoutputstream.writeUTF(priceTable[i][1]);
					dataoutputstream.writeUTF(priceTable[i][2]);
					dataoutputstream.writeUTF(priceTable[i][3]);
				}
			}
			catch(Exception exception1) {}
			finally {
				try {
					dataoutputstream.close();
				}
				catch(Exception exception1) { }
			}
		}
	}

	/**
	 * Records how many loading messages to show and asks for a repaint. The polling thread calls
	 * it during state 1.
	 */
	private void setLoadStep(int i) {
		loadingStatus = i;
		repaint();
	}

	/**
	 * Draws a dark box over the middle half of the screen, then the first loadingStatus messages
	 * one row each. With status 3, rows 0 to 2 are drawn.
	 */
	private void drawLoadingBody(Graphics g) {
		String s = "";
		for(int i = 1; i < loadingStatus; i++)
			s = (new StringBuffer()).append(loadingMessages[0]).append(",").append(loadingMessages[i]).toString();

		AppUtil.wrapText(s, getWidth() / 2, BaseCanvas.font);
		g.setColor(0x0c1215);
		g.fillRect(getWidth() / 8, getHeight() / 4, getWidth() - getWidth() / 4, getHeight() / 2);
		g.setColor(0xf8f8f8);
		for(int j = 0; j < loadingStatus; j++)
			drawText(g, loadingMessages[j], getWidth() / 8, getHeight() / 4 + j * BaseCanvas.rowHeight, 0xf8f8f8, true);
	}

	/**
	 * Clips drawing to one row from x to the right edge. When the text is wider than the screen
	 * and scroll is true, it shifts the text left by a fifth of the overflow times scrollCounter.
	 * For example, 50 px overflow at counter 3 draws at x - 30. The full-screen clip is restored
	 * afterwards.
	 */
	private void drawText(Graphics g, String text, int x, int y, int color, boolean scroll) {
		g.setColor(color);
		g.setClip(x, y, getWidth(), BaseCanvas.rowHeight);
		int overflow = AppUtil.getStringWidth(BaseCanvas.font, text) - getWidth();
		if(AppUtil.getStringWidth(BaseCanvas.font, text) > getWidth() && scroll){
			g.drawString(text, x - Math.abs(overflow) / 5 * scrollCounter, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	/**
	 * Fills the rectangle, then outlines it in grey. drawRect covers one extra pixel in width and
	 * height.
	 */
	private static void drawBox(Graphics g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setColor(0x9f9f9f);
		g.drawRect(x, y, width, height);
	}

	/**
	 * Draws in layers: black background, the header bar with itemLabels[0], then the price line
	 * (states 3 and 5) or the wrapped message lines with a label bar. The state's body follows.
	 * Last come the two bottom button rows, which are drawn outside state 4 and only while
	 * initFlag is clear.
	 */
	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		drawBox(g, 0, 0, getWidth(), BaseCanvas.rowHeight, 0x979797);
		drawText(g, itemLabels[0], padding, 0, 0x232323, true);
		if(screenState == 3 || screenState == 5) {
			if(rateMap != null) {
				// rateMap is null when there was only one option, so row 0 is shown instead.
				drawText(g, (new StringBuffer()).append(ratingTable[rateMap[selectedRateIndex][0]][2]).append(":").append(ratingTable[rateMap[selectedRateIndex][0]][1]).toString(), padding, topArea, 0xf8f8f8, true);
			} else {
				drawText(g, (new StringBuffer()).append(ratingTable[0][2]).append(":").append(ratingTable[0][1]).toString(), padding, topArea, 0xf8f8f8, true);
			}
			g.setColor(0x979797);
			g.fillRect(0, topArea + BaseCanvas.rowHeight, getWidth(), BaseCanvas.rowHeight);
			drawText(g, itemLabels[1], padding, topArea + BaseCanvas.rowHeight, 0x232323, true);
		} else
		{
			// messageLines is static, so lines from an earlier call stay on screen when recordId
			// is null.
			if(!initFlag && messageLines != null) {
				for(int i = 0; i < messageLines.length; i++)
					drawText(g, messageLines[i], padding, topArea + BaseCanvas.rowHeight * i, 0xf8f8f8, false);
		
				drawBox(g, 0, messageLines.length * BaseCanvas.rowHeight + topArea, getWidth(), BaseCanvas.rowHeight, 0x979797);
				drawText(g, itemLabels[1], padding, messageLines.length * BaseCanvas.rowHeight + topArea, 0x232323, true);
			}
		}
		switch(screenState){
		default:
			break;

		case 8:
			// Option list. The green bar marks the selected row, and each text is brighter when
			// its row index equals selectedRateIndex + 1.
			drawBox(g, 0, topArea + BaseCanvas.rowHeight * selectedRateIndex, getWidth(), BaseCanvas.rowHeight, 0x9ac80d);
			// For billingcard-only responses the list starts at option 0. Otherwise it starts at
			// option 1 and is shifted up one row, matching a rateMap that excludes option 0.
			if(isSmbody && !isIgb) {
				for(int i = 0; i < rateCount; i++)
					if(i != 0) {
						drawText(g, ratingTable[1 + (i - 1)][0], padding, topArea + BaseCanvas.rowHeight * i, selectedRateIndex + 1 != i ? 0xf8f8f8 : 0xffffff, true);
					} else {
						drawText(g, ratingTable[0][0], padding, topArea + BaseCanvas.rowHeight * i, selectedRateIndex + 1 != i ? 0xf8f8f8 : 0xffffff, true);
					}
			} else {
				for(int j = 1; j < rateCount; j++)
					drawText(g, ratingTable[1 + (j - 1)][0], padding, topArea + BaseCanvas.rowHeight * (j - 1), selectedRateIndex + 1 != j ? 0xf8f8f8 : 0xffffff, true);
			}
			break;

		case 3:
			g.setColor(0xffffff);
			if(rateMap != null) {
				drawText(g, (new StringBuffer()).append("\u59B3\u6B63\u900F\u904E").append(ratingTable[rateMap[selectedRateIndex][0]][0]).append("\u652F\u4ED8\u4E2D...").toString(), padding, bottomArea + BaseCanvas.rowHeight + spacing, 0xf8f8f8, true);
			} else {
				drawText(g, (new StringBuffer()).append("\u59B3\u6B63\u900F\u904E").append(ratingTable[0][0]).append("\u652F\u4ED8\u4E2D...").toString(), padding, bottomArea + BaseCanvas.rowHeight + spacing, 0xf8f8f8, true);
			}
			break;

		case 2:
			// Two free rows allow a price line and a payment-method line. With less room only one
			// line is drawn, with columns 1 and 2 swapped.
			if(freeSpace >= BaseCanvas.rowHeight << 1) {
				drawText(g, (new StringBuffer()).append(ratingTable[rateCount != 1 ? rateMap[selectedRateIndex][0] : 0][2]).append(":").append(ratingTable[rateCount != 1 ? rateMap[selectedRateIndex][0] : 0][1]).toString(), padding, bottomArea, 0xf8f8f8, true);
				drawText(g, (new StringBuffer()).append("\u4ED8\u6B3E\u65B9\u5F0F:").append(ratingTable[rateCount != 1 ? rateMap[selectedRateIndex][0] : 0][0]).toString(), padding, bottomArea + BaseCanvas.rowHeight, 0xf8f8f8, true);
			} else {
				drawText(g, (new StringBuffer()).append(ratingTable[rateCount != 1 ? rateMap[selectedRateIndex][0] : 0][1]).append(":").append(ratingTable[rateCount != 1 ? rateMap[selectedRateIndex][0] : 0][2]).toString(), padding, bottomArea, 0xf8f8f8, true);
			}
			// The trade note needs a third free row.
			if(tradenote != null && freeSpace >= BaseCanvas.rowHeight * 3) {
				drawText(g, tradenote, padding, bottomArea + (BaseCanvas.rowHeight << 1), 0xf8f8f8, true);
			}
			break;

		//Start QME
		case 4: //drawQmeBody
			// Login form: two labelled input boxes, then confirm and back rows near the bottom.
			// Each is highlighted green when textFieldIndex points at it (0 account, 1 password, 2
			// upper confirm row, 3 lower back row).
			drawText(g, "QmeID:", padding, bottomArea + spacing, 0xffffff, true);
			drawText(g, "\u5BC6\u78BC:", padding, bottomArea + BaseCanvas.rowHeight + (spacing << 1), 0xffffff, true);
			drawBox(g, 0, getHeight() - BaseCanvas.rowHeight * 3 - (spacing << 1), getWidth(), BaseCanvas.rowHeight, 0x353535);
			drawBox(g, 0, getHeight() - (BaseCanvas.rowHeight << 2) - (spacing << 1), getWidth(), BaseCanvas.rowHeight, 0x353535);
			drawBox(g, padding + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:"), bottomArea + spacing, getWidth() - ((padding << 3) + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:")), BaseCanvas.rowHeight, 0x353535);
			drawBox(g, padding + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:"), bottomArea + BaseCanvas.rowHeight + (spacing << 1), getWidth() - ((padding << 3) + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:")), BaseCanvas.rowHeight, 0x353535);
			switch(textFieldIndex){
			case 0:
				drawBox(g, padding + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:"), bottomArea + spacing, getWidth() - ((padding << 3) + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:")), BaseCanvas.rowHeight, 0x9ac80d);
				break;

			case 1:
				drawBox(g, padding + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:"), bottomArea + BaseCanvas.rowHeight + (spacing << 1), getWidth() - ((padding << 3) + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:")), BaseCanvas.rowHeight, 0x9ac80d);
				break;

			case 2:
				drawBox(g, 0, getHeight() - (BaseCanvas.rowHeight << 2) - (spacing << 1), getWidth(), BaseCanvas.rowHeight, 0x9ac80d);
				break;

			case 3:
				drawBox(g, 0, getHeight() - BaseCanvas.rowHeight * 3 - (spacing << 1), getWidth(), BaseCanvas.rowHeight, 0x9ac80d);
				break;
			}
			drawText(g, loginUser, padding + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:"), bottomArea + spacing, 0xffffff, true);
			drawText(g, loginPass, padding + AppUtil.getStringWidth(BaseCanvas.font, "QmeID:"), bottomArea + BaseCanvas.rowHeight + (spacing << 1), 0xffffff, true);
			drawText(g, itemLabels[2], getWidth() / 2 - AppUtil.getStringWidth(BaseCanvas.font, itemLabels[2]) / 2, getHeight() - (BaseCanvas.rowHeight << 2) - (spacing << 1), 0xffffff, true);
			drawText(g, itemLabels[3], getWidth() / 2 - AppUtil.getStringWidth(BaseCanvas.font, itemLabels[2]) / 2, getHeight() - BaseCanvas.rowHeight * 3 - (spacing << 1), 0xffffff, true);
			break;
		// End QME
		
		case 5:
			// State 5 is reached only through state 4, which keyPressed enters only when rateMap
			// is non-null, so the rateMap lookups here have data.
			drawText(g, (new StringBuffer()).append("\u6703\u54E1").append(loginUser).append("\u60A8\u597D").toString(), padding, bottomArea + spacing, 0xffffff, true);
			drawText(g, (new StringBuffer()).append("\u59B3\u6B63\u900F\u904E").append(ratingTable[rateMap[selectedRateIndex][0]][2]).append("\u652F\u4ED8\u4E2D...").toString(), padding, bottomArea + BaseCanvas.rowHeight + spacing, 0xffffff, true);
			drawText(g, (new StringBuffer()).append("\u5C1A\u9918").append(ratingTable[rateMap[selectedRateIndex][0]][2]).append(ratingTable[rateMap[selectedRateIndex][0]][1]).toString(), padding, bottomArea + (BaseCanvas.rowHeight << 1) + spacing, 0xffffff, true);
			break;
		}
		// The lower row is dark grey when there is nothing else to choose (fewer than 2 options
		// for billingcard-only, fewer than 3 otherwise, since option 0 is then excluded) or
		// payment has started. Otherwise it keeps the grey left by drawBox.
		if(screenState != 4 && !initFlag) {
			drawBox(g, 0, getHeight() - (BaseCanvas.rowHeight << 1) - 2, getWidth(), BaseCanvas.rowHeight, 0x979797);
			if(isSmbody && !isIgb) {
				if(rateCount < 2 || isPaying) {
					g.setColor(0x353535);
				}
			} else if(rateCount < 3 || isPaying) {
				g.setColor(0x353535);
			}
			g.fillRect(0, getHeight() - BaseCanvas.rowHeight, getWidth(), BaseCanvas.rowHeight);
			g.setColor(0x9f9f9f);
			g.drawRect(0, getHeight() - BaseCanvas.rowHeight, getWidth(), BaseCanvas.rowHeight);
			// The green highlight sits behind the focused label: the upper row for focusIndex 1,
			// the lower row for 0.
			drawBox(g, getWidth() / 2 - AppUtil.getStringWidth(BaseCanvas.font, itemLabels[3 - focusIndex]) / 2 - spacing, focusIndex != 0 ? getHeight() - (BaseCanvas.rowHeight << 1) - 2 : getHeight() - BaseCanvas.rowHeight, AppUtil.getStringWidth(BaseCanvas.font, itemLabels[3 - focusIndex]) + (spacing << 1), BaseCanvas.rowHeight, 0x9ac80d);
			drawText(g, itemLabels[2], getWidth() / 2 - AppUtil.getStringWidth(BaseCanvas.font, itemLabels[2]) / 2, getHeight() - (BaseCanvas.rowHeight << 1) - 2, 0xffffff, true);
			drawText(g, itemLabels[3], getWidth() / 2 - AppUtil.getStringWidth(BaseCanvas.font, itemLabels[3]) / 2, getHeight() - BaseCanvas.rowHeight, 0xffffff, true);
			if(busyFlag) {
				drawLoadingBody(g);
			}
		}
	}

	/**
	 * Step 1 fetches user info only when BaseCanvas.userType is still null, so it is cached across
	 * purchases and its result is ignored. Step 2's item query decides the return value. Any
	 * exception gives false.
	 */
	private boolean prepareData() {
		boolean initSuccess = false;
		try {
			setLoadStep(1);
			if(BaseCanvas.userType == null) {
				fetchUserInfo();
			}
			setLoadStep(2);
			initSuccess = fetchItemInfo();
		}
		catch(Exception exception) {}
		return initSuccess;
	}

	/**
	 * Shows this screen and runs the purchase loop until state 7, then returns true only if a
	 * payment path reported success. Each pass recomputes freeSpace and acts on screenState, then
	 * repaints, sleeps 200 ms and advances scrollCounter. keyPressed changes take effect on the
	 * next pass.
	 */
	public final boolean startPayment(int itemIndex, String recordId) {
		boolean paymentDone = false;
		imgs = new Image[2];
		PaymentScreen.itemprice = "";
		disp = BaseCanvas.display;
		Displayable prevDisplayable = disp.getCurrent();
		// Row 1 of priceTable is used below, so a table with fewer than two rows is rejected.
		if(1 >= priceTable.length) {
			BaseCanvas.showError("\u932F\u8AA4\u7684\u5546\u54C1\u7DE8\u865F,\u6B64\u5546\u54C1\u4E0D\u5B58\u5728");
			return false;
		}else{
			itemCode = AppUtil.padNumber(1, 3);
		}
		// Loads the cached prices, rebuilding them if needed. If the rebuild failed, the call
		// returns false before the previous screen is replaced.
		storePrices(false);
		screenState = 0;
		if(loadingFailed)
			return false;
		BaseCanvas.show(this);
		setFullScreenMode(true);
		getWidth();
		getHeight();
		do {
			freeSpace = getHeight() - (BaseCanvas.rowHeight << 1) - 2 - bottomArea;
			switch(screenState)
			{
				// Layout. With a rowHeight of 16 and three message lines, bottomArea = 16 + 48 +
				// 16 = 80, which leaves room for the label bar under the lines.
				case 0:
				topArea = BaseCanvas.rowHeight;
				if(recordId != null) {
					messageLines = AppUtil.wrapText(recordId, getWidth() - (padding << 1), BaseCanvas.font);
				}
				bottomArea = topArea + (messageLines != null ? messageLines.length : 0) * BaseCanvas.rowHeight + BaseCanvas.rowHeight;
				screenState = 1;
				break;
	
				// On a successful query, row 1 is refreshed from option 0 and cached, and the
				// screen waits in state 2. On failure it offers the cached row-1 price for payment
				// through runPaymentClient, then finishes.
				case 1:
					setLoadStep(0);
					busyFlag = true;
					if(prepareData()) {
						setLoadStep(3);
						storePrices(false);
						priceTable[1][0] = ratingTable[0][3];
						// Drops the last three characters of column 4, so "12345" is stored as
						// "12".
						priceTable[1][1] = ratingTable[0][4].substring(0, ratingTable[0][4].length() - 3);
						priceTable[1][2]= ratingTable[0][1];
						priceTable[1][3] = ratingTable[0][2];
						storePrices(true);
						screenState = 2;
					} else {
						busyFlag = false;
						setLoadStep(3);
						boolean confirmed = BaseCanvas.confirm((new StringBuffer()).append(paymentPromptPrice).append(priceTable[1][3]).append(":").append(priceTable[1][2]).append("\n").append(paymentPromptConfirm).toString(), false);
						if(confirmed) {
							paymentDone = runPaymentClient();
						} else {
							BaseCanvas.showError("\u6263\u6B3E\u5931\u6557,\u53EF\u80FD\u662F\u7DB2\u8DEF\u4E0D\u7A69\u5B9A,\u6216\u53D6\u6D88\u5546\u54C1.\u8ACB\u518D\u6B21\u5617\u8A66\u8CFC\u8CB7");
						}
						
						screenState = 7;
					}
					busyFlag = false;
					break;
	
				// Waits in this state and only resets labels. keyPressed moves on to 3, 4 or 8.
				case 2:
					itemLabels[0] = "\u4ED8\u8CBB\u8A0A\u606F";
					itemLabels[1] = "\u50F9\u683C";
					itemLabels[2] = "\u78BA\u5B9A";
					itemLabels[3] = "\u5176\u4ED6\u4ED8\u8CBB";
					break;
	
				// A single option pays through runPaymentClient. Billingcard-only responses do the
				// same. Otherwise the loop tries sendPayRequest(0) first and, if it fails, asks
				// whether to use runPaymentClient at the option-0 price instead.
				case 3:
					itemLabels[0] = "\u4ED8\u6B3E\u91D1\u984D";
					itemLabels[1] = "\u4ED8\u6B3E\u8A0A\u606F";
					bottomArea = topArea + (BaseCanvas.rowHeight << 1);
					isPaying = true;
					switch(rateCount)
					{
					default:
					if(isSmbody && !isIgb) {
						paymentDone = runPaymentClient();
						break;
					}
					paymentDone = sendPayRequest(0);
					if(paymentDone) {
						break;
					}
					boolean confirmed = BaseCanvas.confirm((new StringBuffer()).append("\u7531\u65BC\u7DB2\u8DEF\u9023\u7DDA\u4E0D\u6B63\u5E38,\u56E0\u6B64\u6539\u7528\u7C21\u8A0A\u4ED8\u8CBB\u65B9\u5F0F\n").append(paymentPromptPrice).append(ratingTable[0][2]).append(":").append(ratingTable[0][1]).append("\n").append(paymentPromptConfirm).toString(), false);
					if(confirmed) {
						paymentDone = runPaymentClient();
						break;
					}
					BaseCanvas.showError("\u6263\u6B3E\u5931\u6557,\u53EF\u80FD\u662F\u7DB2\u8DEF\u4E0D\u7A69\u5B9A,\u6216\u53D6\u6D88\u5546\u54C1.\u8ACB\u518D\u6B21\u5617\u8A66\u8CFC\u8CB7");
					break;
	
					case 1:
					paymentDone = runPaymentClient();
					break;
					}
					screenState = 7;
					break;
	
				// keyPressed only raises the input flags. The blocking text dialogs open here on
				// the polling thread, and each flag is cleared so the dialog does not reopen on
				// the next pass.
				case 4:
					itemLabels[0] = "\u4ED8\u6B3E\u91D1\u984D";
					itemLabels[1] = "Qme\u4ED8\u8CBB";
					itemLabels[2] = "\u78BA\u5B9A";
					itemLabels[3] = "\u8FD4\u56DE";
					bottomArea = topArea + (BaseCanvas.rowHeight << 1);
					isPaying = true;
					if(inputRequested[0]) 
					{
						dialog = new TextInput(20, "\u8F38\u5165\u5E33\u865F", "", 0);
						loginUser = dialog.waitForInput(this);
						inputRequested[0] = false;
					}
					if(inputRequested[1]) 
					{
						dialog = new TextInput(20, "\u8F38\u5165\u5BC6\u78BC", "", 0);
						loginPass = dialog.waitForInput(this);
						inputRequested[1] = false;
					}
					if(textEntered) 
					{
						BaseCanvas.showError("\u5E33\u865F\u6216\u5BC6\u78BC\u70BA\u7A7A\u503C!\u8ACB\u91CD\u65B0\u8F38\u5165");
						textEntered = false;
					}
					break;
	
				// Pays with the entered account and password, then finishes whatever the outcome.
				case 5:
					itemLabels[0] = "\u4ED8\u6B3E\u91D1\u984D";
					itemLabels[1] = "\u4ED8\u6B3E\u8A0A\u606F";
					bottomArea = topArea + (BaseCanvas.rowHeight << 1);
					isPaying = true;
					if(sendPayRequest(1)) 					
						paymentDone = true;
					else
						BaseCanvas.showError("\u6263\u6B3E\u5931\u6557,\u53EF\u80FD\u662F\u7DB2\u8DEF\u4E0D\u7A69\u5B9A,\u6216\u53D6\u6D88\u5546\u54C1.\u8ACB\u518D\u6B21\u5617\u8A66\u8CFC\u8CB7");
					screenState = 7;
					break;
	
				case 6:
					itemLabels[0] = "\u4ED8\u6B3E\u91D1\u984D";
					itemLabels[1] = "\u4ED8\u6B3E\u8A0A\u606F";
					bottomArea = topArea + (BaseCanvas.rowHeight << 1);
					screenState = 7;
					break;
	
				// The loop's only normal exit: the previous displayable is put back, the image
				// slots are cleared and the result is returned.
				case 7:
					AppUtil.dialogDismissed = false;
					BaseCanvas.show(prevDisplayable);
					imgs[0] = null;
					imgs[1] = null;
					return paymentDone;
	
				// Hides the message area and buttons while the option list is shown. keyPressed
				// clears it on FIRE.
				case 8:
					initFlag = true;
					break;				
	
			}
	
			repaint();
			AppUtil.sleep(200L);
			scrollCounter++;
			if(scrollCounter > 20) {
				scrollCounter = 0;
			}
		} while(true);

	}

	/**
	 * Queries user info with ver, test and tsi. A response of -1 means failure. Otherwise the
	 * comma fields after the first = are stored in order: tsi, group, type, points, expiry up to
	 * the first semicolon. For example, q=A,B,C,D,E;z gives expiry E. BaseCanvas.applyUserInfo is
	 * then called.
	 */
	private boolean fetchUserInfo() {
		boolean result = false;
		try
		{
			String response = AppUtil.fetchText((new StringBuffer()).append("http://billing.example/igb/api/?ac=userinfo&ver=").append(version).append("&test=").append(testMode).append("&tsi=").append(BaseCanvas.tsi).toString(), 0, 0);
			if(!response.equals("-1")) {
				result = true;
				String userFields[] = AppUtil.split(response.substring(response.indexOf("=") + 1, response.length()), ',');
				BaseCanvas.tsi = userFields[0];
				BaseCanvas.userGroup = userFields[1];
				BaseCanvas.userType = userFields[2];
				BaseCanvas.userPoints = userFields[3];
				BaseCanvas.userExpiry = userFields[4].substring(0, userFields[4].indexOf(";"));
				BaseCanvas.applyUserInfo();
			}
			return result;
		}
		catch(Exception exception) 
		{
			return false;
		}
		catch(Throwable throwable)
		{
			return result;
		}
	}

	/**
	 * Resolves itemCode to a rate record and builds itemprice from it: a/x15,7 gives "15" + "7" =
	 * "157". It then queries the server with itemprice plus itemCode. The reply is split on
	 * semicolons: record 1 is the trade note, 2 the option count, 3 option 0, and 4 onward options
	 * 1 and up.
	 */
	private boolean fetchItemInfo() {
		boolean success = false;
		try
		{
			String responseUrl = (String)BrowserLauncher.rateTable.get((new StringBuffer()).append("gameitem").append(itemCode).toString());
			String itemId = responseUrl.substring(responseUrl.indexOf("=") + 1, responseUrl.indexOf(","));
			String rateRecord = (String)BrowserLauncher.rateTable.get((new StringBuffer()).append("rate-").append(itemId).toString());
			itemprice = (new StringBuffer()).append(rateRecord.substring(rateRecord.indexOf("/") + 2, rateRecord.indexOf(","))).append(rateRecord.substring(rateRecord.indexOf(",") + 1, rateRecord.length())).toString();
			String response = AppUtil.fetchText((new StringBuffer()).append("http://billing.example/igb/api/?do=query&ac=smbody&smbody=").append(itemprice).append(itemCode).append("&ver=").append(version).append("&inf=").append(BaseCanvas.tsi).toString(), 0, 1);
			if(!response.equals("-1")) {
				String responseRecords[] = AppUtil.split(response, ';');
				String itemOptions[] = AppUtil.split(responseRecords[3], ',');
				tradenote = responseRecords[1];
				rateCount = Integer.parseInt(responseRecords[2]);
				if(response.indexOf("billingcard") != -1)
					isSmbody = true;
				else 
					isSmbody = false;
				if(response.indexOf("igb") != -1)
					isIgb = true;
				else
					isIgb = false;
				// With igb present, option 0 is left out, so rateMap has rateCount - 1 rows with
				// row k pointing at option k + 1. Otherwise it has rateCount rows and row 0 points
				// at option 0. With one option, rateMap is not assigned here.
				if(rateCount > 1) {
					if(isSmbody && isIgb){
						rateMap = new int[rateCount - 1][2];
					}else if(!isSmbody && isIgb){
						rateMap = new int[rateCount - 1][2];
					}else{
						rateMap = new int[rateCount][2];
					}
				}
				ratingTable = new String[Integer.parseInt(responseRecords[2])][6];
				if(rateCount > 1) {
					for(int i = 0; i < rateCount; i++)
					{
						if(isSmbody && isIgb) {
							if(i != 0) {
								rateMap[i - 1][0] = 1 + (i - 1);
								rateMap[i - 1][1] = responseRecords[4 + (i - 1)].indexOf("billingcard") != -1 ? 1 : 0;
							}
						} else if(!isSmbody && isIgb) {
							if(i != 0) {
								rateMap[i - 1][0] = 1 + (i - 1);
								rateMap[i - 1][1] = responseRecords[4 + (i - 1)].indexOf("billingcard") != -1 ? 1 : 0;
							}
						} else if(isSmbody && !isIgb || !isSmbody && !isIgb) {
							if(i != 0) {
								rateMap[i][0] = 1 + (i - 1);
								rateMap[i][1] = responseRecords[4 + (i - 1)].indexOf("billingcard") != -1 ? 1 : 0;
							} else {
								rateMap[i][0] = 0;
								rateMap[i][1] = 0;
							}
						}
						
						if(i == 0) {
							// Only the text after = is kept from each option's first field.
							ratingTable[0][0] = itemOptions[0].substring(itemOptions[0].indexOf("=") + 1, itemOptions[0].length());
							ratingTable[0][1] = itemOptions[1];
							ratingTable[0][2] = itemOptions[2];
							ratingTable[0][3] = itemOptions[3];
							ratingTable[0][4] = itemOptions[4];
							ratingTable[0][5] = "";
						} else {
							// For the reply h;n;2;k=A,1,2,3,4;k=B,5,6,7,8,9, row 0 becomes
							// A,1,2,3,4 with an empty column 5, row 1 becomes B,5,6,7,8,9, and
							// rateMap is [0,0],[1,0].
							String optionFields[] = AppUtil.split(responseRecords[4 + (i - 1)], ',');
							ratingTable[1 + (i - 1)][0] = optionFields[0].substring(optionFields[0].indexOf("=") + 1, optionFields[0].length());
							ratingTable[1 + (i - 1)][1] = optionFields[1];
							ratingTable[1 + (i - 1)][2] = optionFields[2];
							ratingTable[1 + (i - 1)][3] = optionFields[3];
							ratingTable[1 + (i - 1)][4] = optionFields[4];
							ratingTable[1 + (i - 1)][5] = optionFields[5];
						}
					}
				} else {
					ratingTable[0][0] = itemOptions[0].substring(itemOptions[0].indexOf("=") + 1, itemOptions[0].length());
					ratingTable[0][1] = itemOptions[1];
					ratingTable[0][2] = itemOptions[2];
					ratingTable[0][3] = itemOptions[3];
					ratingTable[0][4] = itemOptions[4];
					ratingTable[0][5] = "";
				}
				success = true;
			}
		}
		catch(Exception exception)
		{
			return false;
		}
		finally
		{
			// Returning from finally replaces the catch's return, so the method returns success,
			// which stays false if anything above threw.
			return success;
		}
	}

	/**
	 * Starts the BrowserLauncher payment path with the priceTable row chosen by itemCode, passing
	 * its columns 0 and 1, and returns launch's result.
	 */
	private boolean runPaymentClient() {
		BrowserLauncher browserLauncher = new BrowserLauncher();
		return browserLauncher.launch(disp, itemCode, priceTable[Integer.parseInt(itemCode)][0], priceTable[Integer.parseInt(itemCode)][1]);
	}

	/**
	 * Sends the selected option's six fields, each followed by a comma, plus smbody, inf and ver,
	 * all escaped. Type 0 uses the igb pay request. Any other type uses the billingcard request
	 * and adds acc and pwd. rateMap must be non-null.
	 */
	private boolean sendPayRequest(int type) {
		boolean success = false;
		try
		{
			String queryString = (new StringBuffer()).append(AppUtil.escapeForHtml((new StringBuffer()).append(ratingTable[rateMap[selectedRateIndex][0]][0]).append(",").append(ratingTable[rateMap[selectedRateIndex][0]][1]).append(",").append(ratingTable[rateMap[selectedRateIndex][0]][2]).append(",").append(ratingTable[rateMap[selectedRateIndex][0]][3]).append(",").append(ratingTable[rateMap[selectedRateIndex][0]][4]).append(",").append(ratingTable[rateMap[selectedRateIndex][0]][5]).append(",").toString())).append("&smbody=").append(AppUtil.escapeForHtml((new StringBuffer()).append(itemprice).append(itemCode).toString())).append("&inf=").append(AppUtil.escapeForHtml(BaseCanvas.tsi)).append("&ver=").append(AppUtil.escapeForHtml(version)).append(type != 0 ? (new StringBuffer()).append("&acc=").append(AppUtil.escapeForHtml(loginUser)).append("&pwd=").append(AppUtil.escapeForHtml(loginPass)).toString() : "").toString();
			String payResult = AppUtil.fetchText((new StringBuffer()).append(type != 0 ? "http://billing.example/igb/api/index.php?do=billingcard&ac=pay&billingcard=" : "http://billing.example/igb/api/index.php?do=igb&ac=pay&igb=").append(queryString).toString(), 0, 1);
			success = true;
			resultItem = AppUtil.split(payResult, ',');
			// A reply whose third comma field reads "0" from index 4 onward is a refusal, so
			// a,b,xxxx0,msg fails and shows msg. A reply that is too short throws and returns
			// false.
			if(resultItem[2].substring(4).equals("0")) {
				success = false;
				BaseCanvas.showError((new StringBuffer()).append("\u7121\u6CD5\u6B63\u78BA\u53D6\u5F97\u4F7F\u7528\u8005\u8CC7\u6599\n").append(resultItem[3]).toString());
			}
		}
		catch(Exception exception)
		{
			return false;
		}
		return success;
	}

	/**
	 * Runs on the event thread and only changes fields. The polling loop in startPayment performs
	 * the resulting action on its next pass.
	 */
	protected final void keyPressed(int gameKey)
	{
		int gameAction = super.getGameAction(gameKey);
		switch(screenState)
		{
		default:
			break;

		case 8:
			switch(gameAction)
			{
			case UP:
				// Wraps around: with 3 rows, UP from 0 gives (-1 + 3) % 3 = 2.
				selectedRateIndex = (--selectedRateIndex + rateMap.length) % rateMap.length;
				break;

			case DOWN:
				selectedRateIndex = ++selectedRateIndex % rateMap.length;
				break;

			case FIRE:
				initFlag = false;
				screenState = 2;
				break;
			case LEFT:
			case RIGHT:
			break;
			}
			break;
		case 3:
			switch(gameAction)
			{
			}
			break;

		case 2:
			switch(gameAction)
			{
			// Focus moves only when more than one option can be chosen, using the same thresholds
			// paint uses to grey out the lower button.
			case UP:
				if(isSmbody && !isIgb) {
					if(rateCount > 1)
						focusIndex = (--focusIndex + rateMap.length) % rateMap.length;
				} else if(rateCount > 2){
					focusIndex = (--focusIndex + rateMap.length) % rateMap.length;
				}
				break;

			case DOWN:
				if(isSmbody && !isIgb) {
					if(rateCount > 1)
						focusIndex = ++focusIndex % rateMap.length;
				} else if(rateCount > 2) {
					focusIndex = ++focusIndex % rateMap.length;
				}
				break;

			// Confirm (focusIndex 1) goes to the login form when the selected option is flagged
			// billingcard and to direct payment otherwise. The other button opens the option list.
			// With a single option, rateMap[0] decides, or state 3 if rateMap is null.
			case FIRE:
				if(isSmbody && !isIgb) {
					if(rateCount > 1) {
						if(focusIndex == 1) {
							if(rateMap[selectedRateIndex][1] == 1)
								screenState = 4;
							else
								screenState = 3;
						} else {
							screenState = 8;
						}
					} else if(rateMap != null) {
						if(rateMap[0][1] == 1)
							screenState = 4;
						else
							screenState = 3;
					} else {
						screenState = 3;
					}
				} else if(rateCount > 2) {
					if(focusIndex == 1) {
						if(rateMap[selectedRateIndex][1] == 1)
							screenState = 4;
						else
							screenState = 3;
					} else {
						screenState = 8;
					}
				} else if(rateMap != null) {
					if(rateMap[0][1] == 1)
						screenState = 4;
					else
						screenState = 3;
				} else {
					screenState = 3;
				}
				break;
			case LEFT:
			case RIGHT:
				break;

			}
			break;

		case 4:
			switch(gameAction)
			{
			case UP:
				// Cycles focus through the four form rows, wrapping from 0 back to 3.
				textFieldIndex = (--textFieldIndex + 4) % 4;
				break;

			case DOWN:
				textFieldIndex = ++textFieldIndex % 4;
				break;

			case FIRE:
				switch(textFieldIndex)
				{
				case 0:
					inputRequested[0] = true;
					break;

				case 1:
					inputRequested[1] = true;
					break;

				case 2:
					// Both fields must be non-empty to pay. Otherwise the polling loop shows the
					// empty-field error.
					if(!"".equals(loginUser) && !"".equals(loginPass)) 
						screenState = 5;
					else 
						textEntered = true;
					break;

				case 3:
					screenState = 2;
					break;
				}
				break;

			case LEFT:
			case RIGHT:
				break;
			}
			break;
		}
	}

}
