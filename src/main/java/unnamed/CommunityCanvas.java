/*
 * Runs a community menu screen on a MIDP canvas. run() loads two logo images, downloads a menu
 * index from a web API, and then loops every 100 ms, carrying out the action that keyPressed
 * posted in pendingAction and repainting. keyPressed, which MIDP calls on its event thread, only
 * moves selectedRow, subIndex and the scroll values and posts a code. Network work therefore runs
 * on the run thread, with busy driving the overlay in paint. Choosing an entry makes parseResponse
 * read or fetch its record, whose numeric type decides how its sub-rows are laid out under the
 * entry's title. paint draws from the same fields. State 3 reloads the index; state 4 restores the
 * previous screen and makes run return false.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A BaseCanvas subclass whose run() blocks until the user leaves. display and parser are static
 * and are reassigned each time run() starts, so openBrowser and other holders of
 * CommunityCanvas.display see the current Display.
 */
public class CommunityCanvas extends BaseCanvas {

    // ── 核心物件 ──
    public static Display display;
    /**
     * Replaced by a new ResponseParser at every run(); the field lookups in this class go through
     * the static ResponseParser.getField.
     */
    public static ResponseParser parser;
    /**
     * A fresh ContentLoader is created before each load; the boolean from load(result) decides
     * whether run moves to state 3 or stays on the list.
     */
    private ContentLoader loader;

    // ── 列表與文字資料 ──
    private Vector itemXmlList;
    /**
     * Sub-records of the expanded entry, that is fields dataName+1 to dataName+dataCount of
     * currentData; parseResponse empties and refills this list on every call.
     */
    private Vector itemList;
    /**
     * Parallel to itemXmlList: the text before the first ';' of each entry's title field, which is
     * what paint shows for that entry.
     */
    private Vector titleTexts;
    /**
     * Flattened list of every line on the page, titles plus the expanded entry's sub-rows, in
     * top-to-bottom order; keyPressed walks itemIndex over it only to decide when to scroll.
     */
    private Vector rowTexts;
    /**
     * Unscrolled y of each rowTexts line, kept as decimal strings, so every read goes through
     * Integer.parseInt. Index focusIndex holds the y of the expanded title, because every line
     * before it is a single title.
     */
    private Vector rowYs;

    // ── 目前響應資料 ──
    private String response;
    /**
     * Record of the entry being expanded. For type 0 with an api link it is replaced by the
     * fetched reply, and the type and title are read again from that reply.
     */
    private String currentData;
    /**
     * Record of the row under the cursor, read on FIRE to check for the exit (97) and browser (98)
     * types before anything is opened.
     */
    private String selectedItem;
    /**
     * Field-name prefix of the index entries: with a nameKey of "m" and a count of 3, the entries
     * are the fields m1, m2 and m3.
     */
    private String nameKey;
    /**
     * Field-name prefix of the expanded entry's sub-records, used the same way as nameKey.
     */
    private String dataName;

    // ── 解析後的字串陣列 ──
    private String[] titleParts = new String[2];
    /**
     * titleParts[1] split at its first '=': [0] the prefix, checked for "api"; [1] the URL.
     */
    private String[] urlParts = new String[2];
    /**
     * Type 1 header split on ','. [0] is the row label and [1] the number of filled boxes. [2] is
     * the column count that LEFT and RIGHT wrap around. [3] is the trailing text.
     */
    private String[] cellParts;
    /**
     * Type 1 second sub-record split on ','; each piece is then split on ';' into a gridRows row.
     */
    private String[] rowParts;
    /**
     * Type 3 field dataName+"3" split on ';': [0] is the label drawn on the section's second line,
     * and [1] the prefix=url link.
     */
    private String[] headerParts;
    /**
     * headerParts[1] split at its first '=': [1] is the address that FIRE opens for a type 3
     * entry.
     */
    private String[] linkParts = new String[2];
    /**
     * Type 9 pager record, the last sub-record, split on ';'. [0] is the prefix=url base for page
     * fetches, [1] the current page text, [2] the last page number, [3] a label and [4] that
     * label's prefix=url link.
     */
    private String[] pagerParts;
    /**
     * Type 3 body text wrapped to the canvas width; each line takes one rowHeight in the section.
     */
    private String[] wrappedLines;

    // ── 數值 ──
    private int itemCount;
    /**
     * Number of sub-rows in the expanded section; subIndex runs from 1 to this value. Type 3
     * forces it to 1 after the sub-records are collected, so its whole section behaves as one
     * selectable row.
     */
    private int dataCount;
    /**
     * Type of the expanded entry. 1, 2, 3, 4 and 9 are layouts; 0 and 99 are handled before layout
     * in parseResponse.
     */
    private int dataType;
    /**
     * Entry under the cursor, an index into itemXmlList. When it equals focusIndex, the cursor is
     * inside the expanded section at sub-row subIndex.
     */
    private int selectedRow;
    /**
     * The expanded entry. paint pushes every title after it down by sectionHeight to make room for
     * its sub-rows.
     */
    private int focusIndex;
    /**
     * 0 loads the index, 1 is interactive, 3 clears the lists and returns to 0, and 4 leaves. Only
     * state 1 accepts keys.
     */
    private int state;
    /**
     * Full height of the scrollable page. It starts as the screen height and is recomputed by
     * parseResponse; paint places the floor image at its bottom.
     */
    private int contentHeight;
    /**
     * Pixel height of the expanded section, chosen per type in parseResponse.
     */
    private int sectionHeight;
    /**
     * Scroll shift added to every y in paint. Each update in this class keeps it equal to
     * -scrollY, so scrolling down makes it negative.
     */
    private int scrollOffset;
    /**
     * How far the page is scrolled down, compared with unscrolled rowYs values to decide whether
     * the cursor line is visible.
     */
    private int scrollY;
    /**
     * Unscrolled y of list row 0: the header plus two rows for the greeting lines. With a 40 px
     * header and 16 px rows it is 40 + 32 = 72.
     */
    private int listTop;
    private int marginX = 5;
    private int headerHeight;
    private int floorHeight;
    /**
     * Cursor into rowTexts/rowYs used for scrolling decisions only; selection is tracked
     * separately by selectedRow and subIndex.
     */
    private int itemIndex;
    /**
     * 1-based sub-row within the expanded section; the pager row of type 9 is subIndex ==
     * itemList.size().
     */
    private int subIndex = 0;
    /**
     * Selected column of the type 1 grid row. It wraps modulo cellParts[2], and its gridRows entry
     * supplies the score sent on FIRE.
     */
    private int columnOffset;
    /**
     * Action handed from keyPressed to the run thread: 1 opens focusIndex, 2 leaves, 3 acts on the
     * selected sub-row and 4 opens the browser. run resets it to 0 once handled.
     */
    private volatile int pendingAction;
    /**
     * Counts 0 to 20 over the 100 ms loop, about two seconds per cycle, and drives the sideways
     * scrolling of text too wide for the screen.
     */
    private int animTick = 0;
    /**
     * Per-step sideways shift of the type 1 header row, non-zero only while that row is selected.
     */
    private int shakeOffset = 0;

    // ── 分頁相關 ──
    private int[] columnX = new int[5];
    /**
     * Width of each pager highlight, indexed the same way as columnX.
     */
    private int[] columnWidths = new int[5];
    /**
     * Selected pager item from 0 to 4, stepped with wrap-around by LEFT and RIGHT while the pager
     * row is selected.
     */
    private int pagerAction;
    /**
     * Page to request next. It is clamped between 0 and pagerParts[2] and appended to the pager
     * base URL.
     */
    private int pageNumber;

    // ── 狀態旗標 ──
    private boolean imagesLoaded;
    /**
     * paint draws the page when true and the stacked loading messages when false.
     */
    private boolean ready;
    /**
     * Shows the centred connection overlay in paint while set.
     */
    private boolean busy;
    /**
     * Set for the length of parseResponse so keyPressed ignores every key while fields are being
     * rebuilt.
     */
    private boolean inputLocked;
    /**
     * Guard that keeps selectItem from reopening the saved entry a second time when the reopen
     * itself fails.
     */
    private boolean reopening;

    // ── 圖片 ──
    private Image[] images;

    // ── 共用資料 ──
    public static String pendingUrl;
    public static String homeUrl;

    // ── 載入狀態 ──
    private int loadStage;
    private static final String[] loadingMessages = { "資料初始化中...", "連線取得資料中...", "畫面初始化中..." };

    // ── 表格資料 ──
    private String[][] gridRows;
    /**
     * Type 4 and 9 sub-rows as [label, prefix=url link]; for type 9 the last row comes from
     * pagerParts[3] and [4].
     */
    private String[][] entryRows;

    // ── 其他 ──
    private String quickJoinResponse;
    /**
     * focusIndex before the last FIRE; every failure path in parseResponse reopens this entry.
     */
    private int savedIndex;

    private static boolean initialized = false;
    /**
     * Static, so it outlives this run(). It is set after a refused connection or any failure while
     * loading the index, and it switches the next failure message to the restart notice.
     */
    private static boolean securityBlocked = false;

    // ────────────────────────────────────────────
    //  私有工具方法
    // ────────────────────────────────────────────

    private String fetch(String url, int threadId, int dataType, int maxLength) {
        // busy shows the "連線傳輸中" overlay in paint while a request is running. A maxLength of 0
        // selects the fetchText call.
        busy = true;
        String result;
        if (maxLength == 0) {
            result = AppUtil.fetchText(url, 0, 1);
        } else {
            result = AppUtil.fetchString(url, 0, null, null, 1, maxLength);
        }
        // Not reached if either call throws; in that case busy is left for the caller's catch
        // block.
        busy = false;
        return result;
    }

    // ────────────────────────────────────────────
    //  主執行迴圈
    // ────────────────────────────────────────────

    public boolean run() {
        // Keeps paint on the loading messages until the index has been parsed in state 0.
        ready = false;
        loadStage = 0;
        imagesLoaded = false;
        this.images = new Image[2];
        try {
            this.images[0] = Image.createImage("/JQ_LOGO.png");
            this.images[1] = Image.createImage("/JQ_FLOOR.png");
            // Set only after both createImage calls succeed; one failure leaves the text fallback
            // for both.
            this.imagesLoaded = true;
        }
        catch (Exception ex) {
            this.imagesLoaded = false;
        }

        // The screen shown before this one is kept so that state 4 can return to it.
        final Displayable current = (display = Display.getDisplay(BaseCanvas.midlet)).getCurrent();
        this.setFullScreenMode(true);
        this.state = 0;
        BaseCanvas.show(this);

        parser = new ResponseParser();
        this.itemXmlList = new Vector();
        this.itemList = new Vector();
        this.titleTexts = new Vector();
        this.rowTexts = new Vector();
        this.rowYs = new Vector();
        // Placeholder until parseResponse computes the real page height.
        this.contentHeight = this.getHeight();

        if (this.imagesLoaded) {
            this.headerHeight = this.images[0].getHeight();
            this.floorHeight = this.images[1].getHeight();
        }
        else {
            // Without images, the header and floor each reserve one text row.
            this.headerHeight = BaseCanvas.rowHeight;
            this.floorHeight = BaseCanvas.rowHeight;
        }
        this.listTop = this.scrollOffset + this.headerHeight + (BaseCanvas.rowHeight << 1);
        this.loader = new ContentLoader();
        // Runs before the loop, which puts PaymentScreen.priceTable[0][0] and [0][1] plus "001"
        // into the smbody parameter of every request.
        PaymentScreen.storePrices(false);
        // ── 主狀態機 ──
        while (true) {
            // No case handles state 2, so such a state would only repaint.
            switch (this.state) {
                case 0: {
                    try {
                        // Every entry into state 0, including reloads from state 3, starts from
                        // the top with row 0 selected.
                        this.busy = false;
                        this.scrollY = 0;
                        this.scrollOffset = 0;
                        this.selectedRow = 0;
                        this.loadStage = 1;
                        // loadStage steps 1 then 2 around the sync request, so paint reveals one
                        // more loading message as each step completes.
                        BaseCanvas.sendRequest("http://service.example/igb/api/index.php?do=tsi&ac=sync&ver=2.0&tsi=" + BaseCanvas.tsi + "&smbody=" + PaymentScreen.priceTable[0][0] + PaymentScreen.priceTable[0][1] + "001");
                        this.loadStage = 2;
                        // Recomputed because scrollOffset was just reset to 0 and listTop must be
                        // unscrolled.
                        this.listTop = this.scrollOffset + this.headerHeight + (BaseCanvas.rowHeight << 1);
                        // A non-zero maxLength selects fetchString, here limited to 6000.
                        this.response = this.fetch("http://service.example/igb/api/index.php?do=community&ac=index&ver=2.0&tsi=" + BaseCanvas.tsi + "&smbody=" + PaymentScreen.priceTable[0][0] + PaymentScreen.priceTable[0][1] + "001", 0, 1, 6000);

                        // fetch returns "-1" for an answer it cannot decode, and null on a
                        // connection failure, which throws here and goes to the catch. Every
                        // caller checks for "-1" before parsing.
                        if (this.response.equals("-1")) {
                            BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                            this.state = 4;
                            break;
                        }

                        this.nameKey = ResponseParser.getField(this.response, "name");
                        // A missing or non-numeric count throws NumberFormatException, which the
                        // generic catch turns into the failure message and state 4.
                        this.itemCount = Integer.parseInt(ResponseParser.getField(this.response, "count"));
                        // Logged-out users get a synthetic type 99 entry at index 0, which
                        // parseResponse turns into the quick-join flow.
                        if (BaseCanvas.userName.length() < 1) {
                            this.itemXmlList.addElement("<title>會員免費註冊或登入</title><type>99</type><name>null</name>");
                        }
                        for (int i = 1; i <= this.itemCount; ++i) {
                            this.itemXmlList.addElement(ResponseParser.getField(this.response, this.nameKey + i));
                        }

                        for (int j = 0; j < this.itemXmlList.size(); ++j) {
                            // Only the label before the first ';' becomes the visible title.
                            final String[] parts = AppUtil.split(ResponseParser.getField((String) this.itemXmlList.elementAt(j), "title"), ';');
                            this.titleTexts.addElement(parts[0]);
                        }
                        if (BaseCanvas.userName.length() < 1) {
                            // Both branches open the same server entry, because the synthetic
                            // entry shifts the indices by one. With a count of 6, logged out gives
                            // index 4, which is server entry 4, and logged in gives index 3, which
                            // is also server entry 4.
                            this.focusIndex = this.itemCount - 2;
                        }
                        else {
                            this.focusIndex = this.itemCount - 3;
                        }
                        // A failed first expansion still enters state 1 with the list shown, after
                        // the error message.
                        if (!this.selectItem(this.focusIndex)) {
                            BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                        }
                        this.itemIndex = 0;
                        this.state = 1;
                        this.ready = true;
                        break;
                    }
                    catch (SecurityException se) {
                        securityBlocked = true;
                        this.state = 4;
                        break;
                    }
                    catch (Exception e) {
                        // A failure after an earlier refusal shows the restart notice instead of
                        // the generic connection message.
                        if (securityBlocked) {
                            BaseCanvas.showError("親愛的用戶您好!因上次連線選擇不連線!故部份手機需重新啟動遊戲後才能再次進入");
                        } else {
                            BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                        }
                        securityBlocked = true;
                        this.state = 4;
                        break;
                    }
                }
                case 1: {
                    if (this.pendingAction == 1) {
                        // FIRE already moved focusIndex to the chosen entry, so this expands it.
                        // inputLocked blocks new keys until parsing ends.
                        this.selectItem(this.focusIndex);
                        this.pendingAction = 0;
                    }
                    else if (this.pendingAction == 2) {
                        this.pendingAction = 0;
                        this.state = 4;
                    }
                    else if (this.pendingAction == 4) {
                        this.pendingAction = 0;
                        // Opens the address in BaseCanvas.titles[3], with the support message if
                        // the browser cannot start.
                        BaseCanvas.openUrl(BaseCanvas.titles[3], "無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
                    }
                    else if (this.pendingAction == 3) {
                        // Action 3 is FIRE inside the expanded section; what it does depends on
                        // the layout type.
                        switch (this.dataType) {
                            case 9: {
                                try {
                                    // The last type 9 sub-row is the pager, so this branch handles
                                    // the pager row.
                                    if (this.subIndex == this.itemList.size()) {
                                        // Item 0 of the pager row is the left-hand link, stored as
                                        // the last entryRows row.
                                        if (this.pagerAction == 0) {
                                            // The link is split at its first '='. For "api=x" the
                                            // prefix is "api" and the URL is "x". An "api" prefix
                                            // is fetched in-app; any other prefix opens in the
                                            // browser.
                                            final String prefix = this.entryRows[this.subIndex - 1][1].substring(0, this.entryRows[this.subIndex - 1][1].indexOf("="));
                                            final String url = this.entryRows[this.subIndex - 1][1].substring(this.entryRows[this.subIndex - 1][1].indexOf("=") + 1, this.entryRows[this.subIndex - 1][1].length());
                                            if (prefix.indexOf("api") != -1) {
                                                final String result = this.fetch(url, 0, 1, 4000);
                                                if (result.equals("-1")) {
                                                    BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                                    break;
                                                }
                                                // A reply that is not type 99 replaces the section
                                                // with pendingUrl. itemIndex is saved first because
                                                // parseResponse resets it to focusIndex + 1.
                                                if (Integer.parseInt(ResponseParser.getField(result, "type")) != 99) {
                                                    this.loader = new ContentLoader();
                                                    final int savedItemIndex = this.itemIndex;
                                                    if (this.loader.load(result)) {
                                                        this.parseResponse(CommunityCanvas.pendingUrl, this.focusIndex);
                                                    }
                                                    this.itemIndex = savedItemIndex;
                                                    break;
                                                }
                                                // A type 99 reply is loaded, and on success the
                                                // whole index is reloaded through state 3.
                                                this.loader = new ContentLoader();
                                                if (this.loader.load(result)) {
                                                    this.state = 3;
                                                    break;
                                                }
                                                break;
                                            }
                                            else {
                                                BaseCanvas.openUrl(url, "無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
                                                break;
                                            }
                                        }
                                        else {
                                            if (this.pagerAction == 1) {
                                                // Pager items 1 to 4 map to first, previous, next
                                                // and last page. Previous stops at 0 and next stops
                                                // at pagerParts[2]; with a last page of 5, next from
                                                // 5 stays 5.
                                                this.pageNumber = 0;
                                            }
                                            else if (this.pagerAction == 2) {
                                                --this.pageNumber;
                                                if (this.pageNumber < 0) {
                                                    this.pageNumber = 0;
                                                }
                                            }
                                            else if (this.pagerAction == 3) {
                                                ++this.pageNumber;
                                                if (this.pageNumber > Integer.parseInt(this.pagerParts[2])) {
                                                    this.pageNumber = Integer.parseInt(this.pagerParts[2]);
                                                }
                                            }
                                            else if (this.pagerAction == 4) {
                                                this.pageNumber = Integer.parseInt(this.pagerParts[2]);
                                            }
                                            // The page number is appended directly to the URL
                                            // after the first '=' of pagerParts[0]; for "api=u?p="
                                            // and page 3 the request is "u?p=3".
                                            final String[] pagerUrl = new String[2];
                                            pagerUrl[0] = this.pagerParts[0].substring(0, this.pagerParts[0].indexOf("="));
                                            pagerUrl[1] = this.pagerParts[0].substring(this.pagerParts[0].indexOf("=") + 1, this.pagerParts[0].length());
                                            // maxLength 0 selects fetchText, and the reply is laid
                                            // out in place of the current section.
                                            this.parseResponse(this.fetch(pagerUrl[1] + this.pageNumber, 0, 1, 0), this.focusIndex);
                                            break;
                                        }
                                    }
                                    else {
                                        // Any non-pager row uses its own entryRows link: fetched
                                        // in-app for an "api" prefix, otherwise opened in the
                                        // browser.
                                        final String prefix = this.entryRows[this.subIndex - 1][1].substring(0, this.entryRows[this.subIndex - 1][1].indexOf("="));
                                        final String url = this.entryRows[this.subIndex - 1][1].substring(this.entryRows[this.subIndex - 1][1].indexOf("=") + 1, this.entryRows[this.subIndex - 1][1].length());
                                        if (prefix.indexOf("api") != -1) {
                                            final String result = this.fetch(url, 0, 1, 0);
                                            if (result.equals("-1")) {
                                                BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                            }
                                            else {
                                                this.loader = new ContentLoader();
                                                // Only a successful load reloads the index;
                                                // otherwise the list stays as it is.
                                                if (this.loader.load(result)) {
                                                    this.state = 3;
                                                }
                                            }
                                            break;
                                        }
                                        BaseCanvas.openUrl(url, "無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
                                        break;
                                    }
                                }
                                catch (Exception ex) {
                                    BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                    break;
                                }
                            }
                            case 1: {
                                try {
                                    this.busy = true;
                                    // Type 1 acts only on the last sub-row, the grid row. The
                                    // score in gridRows[columnOffset][0] is posted to the URL
                                    // after gridRows[0][1]'s first '=', followed directly by tsi
                                    // and smbody.
                                    if (this.subIndex == this.dataCount) {
                                        final String result = this.fetch(this.gridRows[0][1].substring(this.gridRows[0][1].indexOf("=") + 1, this.gridRows[0][1].length()) + BaseCanvas.tsi + "&smbody=" + PaymentScreen.priceTable[0][0] + PaymentScreen.priceTable[0][1] + "001&score=" + this.gridRows[this.columnOffset][0], 0, 1, 0);
                                        if (result.equals("-1")) {
                                            BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                        }
                                        else if (Integer.parseInt(ResponseParser.getField(result, "type")) == 99) {
                                            this.loader = new ContentLoader();
                                            if (this.loader.load(result)) {
                                                BaseCanvas.sendRequest("http://service.example/igb/api/index.php?do=tsi&ac=sync&ver=2.0&tsi=" + BaseCanvas.tsi + "&smbody=" + PaymentScreen.priceTable[0][0] + PaymentScreen.priceTable[0][1] + "001");
                                                this.state = 3;
                                            }
                                            else {
                                                BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                            }
                                        }
                                    }
                                    // Cleared here as well as in the catch, so an exception from
                                    // the fetch does not leave the overlay showing.
                                    this.busy = false;
                                    break;
                                }
                                catch (Exception ex) {
                                    BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                    this.busy = false;
                                    break;
                                }
                            }
                            case 4: {
                                try {
                                    // Type 4 rows follow the same api-or-browser rule as type 9,
                                    // but the list is not reloaded after a successful load.
                                    final String prefix = this.entryRows[this.subIndex - 1][1].substring(0, this.entryRows[this.subIndex - 1][1].indexOf("="));
                                    final String url = this.entryRows[this.subIndex - 1][1].substring(this.entryRows[this.subIndex - 1][1].indexOf("=") + 1, this.entryRows[this.subIndex - 1][1].length());
                                    if (prefix.indexOf("api") != -1) {
                                        final String result = this.fetch(url, 0, 1, 0);
                                        if (result.equals("-1")) {
                                            BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                        }
                                        else {
                                            this.loader = new ContentLoader();
                                            this.loader.load(result);
                                        }
                                        break;
                                    }
                                    BaseCanvas.openUrl(url, "無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
                                    break;
                                }
                                catch (Exception ex) {
                                    BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                    break;
                                }
                            }
                            case 3: {
                                try {
                                    // Type 3 always opens the link taken from headerParts, with no
                                    // check of its prefix.
                                    BaseCanvas.openUrl(this.linkParts[1], "無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
                                    break;
                                }
                                catch (Exception ex) {
                                    BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                                    break;
                                }
                            }
                        }
                        // Cleared only after the action has run, so paint can show the busy
                        // overlay while it runs.
                        this.pendingAction = 0;
                        break;
                    }
                    break;
                }
                case 3: {
                    // The lists are emptied so that state 0 rebuilds them from a new index reply;
                    // loadStage 0 restarts the loading text.
                    this.loadStage = 0;
                    this.itemXmlList.removeAllElements();
                    this.titleTexts.removeAllElements();
                    this.scrollOffset = 0;
                    this.scrollY = 0;
                    this.ready = false;
                    this.state = 0;
                    break;
                }
                case 4: {
                    // ready false stops paint from reading the lists that are nulled below.
                    this.ready = false;
                    AppUtil.dialogDismissed = false;
                    // Returns to the screen saved at the start of run().
                    BaseCanvas.show(current);
                    this.images[0] = null;
                    this.images[1] = null;
                    this.itemXmlList = null;
                    this.itemList = null;
                    this.titleTexts = null;
                    this.rowTexts = null;
                    this.rowYs = null;
                    // false is the only value run() returns.
                    return false;
                }
            }
            // One repaint per 100 ms pass; animTick takes the 21 values 0 to 20 and then wraps.
            this.repaint();
            AppUtil.sleep(100L);
            ++this.animTick;
            if (this.animTick > 20) {
                this.animTick = 0;
            }
        }
    }

    // ────────────────────────────────────────────
    //  輔助方法
    // ────────────────────────────────────────────

    public final boolean openBrowser(final String host, final String path) {
        // host and path are handed to BrowserLauncher.launch together with the shared Display.
        final BrowserLauncher browserLauncher = new BrowserLauncher();
        return browserLauncher.launch(CommunityCanvas.display, null, host, path);
    }

    private boolean parseResponse(final String data, final int index) {
        // inputLocked is set for the whole parse, and offset carries how far the titles after the
        // expanded entry are pushed down.
        this.busy = true;
        int offset = 0;
        this.shakeOffset = 0;
        boolean succeeded = true;
        this.inputLocked = true;
        try {
            // The three lists are rebuilt from scratch on each call, so rowYs always matches the
            // new section.
            this.rowTexts.removeAllElements();
            this.rowYs.removeAllElements();
            this.itemList.removeAllElements();
            this.currentData = data;
            this.dataType = Integer.parseInt(ResponseParser.getField(this.currentData, "type"));
            this.titleParts = AppUtil.split(ResponseParser.getField(this.currentData, "title"), ';');
            // A type 0 entry asks before connecting. Declining reopens savedIndex and still
            // reports success.
            if (this.dataType == 0) {
                if (!BaseCanvas.confirm("是否進行連線傳輸取得資料", false)) {
                    this.selectItem(this.savedIndex);
                    this.focusIndex = this.savedIndex;
                    return true;
                }
                this.urlParts[0] = this.titleParts[1].substring(0, this.titleParts[1].indexOf("="));
                this.urlParts[1] = this.titleParts[1].substring(this.titleParts[1].indexOf("=") + 1, this.titleParts[1].length());
                // With an "api" prefix the reply replaces currentData, and the layout continues
                // with that reply's type and title. Any other prefix opens the browser and keeps
                // type 0, which skips sub-row collection.
                if (this.urlParts[0].indexOf("api") != -1) {
                    this.currentData = this.fetch(this.urlParts[1], 0, 1, 0);
                    if (this.currentData.equals("-1")) {
                        BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                        this.selectItem(this.savedIndex);
                        this.focusIndex = this.savedIndex;
                        return false;
                    }
                    this.dataType = Integer.parseInt(ResponseParser.getField(this.currentData, "type"));
                    this.titleParts = AppUtil.split(ResponseParser.getField(this.currentData, "title"), ';');
                }
                else {
                    BaseCanvas.openUrl(this.urlParts[1], "無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
                }
            }
            else if (this.dataType == 99) {
                this.quickJoinResponse = this.fetch("http://service.example/igb/api/index.php?do=qme&ac=quickjoin&ver=2.0&tsi=" + BaseCanvas.tsi + "&smbody=" + PaymentScreen.priceTable[0][0] + PaymentScreen.priceTable[0][1] + "001", 0, 1, 0);
                if (this.quickJoinResponse.equals("-1")) {
                    BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                    this.selectItem(this.savedIndex);
                    this.focusIndex = this.savedIndex;
                    return false;
                }
                final String[] parts = AppUtil.split(ResponseParser.getField(this.quickJoinResponse, "p2"), ';');
                if (this.openBrowser(parts[1].substring(parts[1].indexOf("/") + 2, parts[1].indexOf(",")), parts[1].substring(parts[1].indexOf(",") + 1, parts[1].length()))) {
                    this.loader = new ContentLoader();
                    // After the browser has launched, the loader's messages are shown and the
                    // index is reloaded through state 3.
                    this.loader.showMessages();
                    this.state = 3;
                    return true;
                }
                BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                this.selectItem(this.savedIndex);
                this.focusIndex = this.savedIndex;
                return false;
            }
            this.dataName = ResponseParser.getField(this.currentData, "name");
            this.dataCount = Integer.parseInt(ResponseParser.getField(this.currentData, "count"));
            // Section heights with 16 px rows: type 1 is always 32. Types 2, 4 and 9 use 16 per
            // sub-row. Type 3 uses (count - 1) rows plus one row per wrapped line, so a count of 3
            // with 4 lines gives 32 + 64 = 96.
            switch (this.dataType) {
                case 1: {
                    this.sectionHeight = BaseCanvas.rowHeight << 1;
                    break;
                }
                case 2: {
                    this.sectionHeight = BaseCanvas.rowHeight * this.dataCount;
                    break;
                }
                case 3: {
                    this.wrappedLines = AppUtil.wrapText(ResponseParser.getField(this.currentData, this.dataName + "2"), this.getWidth(), BaseCanvas.font);
                    this.headerParts = AppUtil.split(ResponseParser.getField(this.currentData, this.dataName + "3"), ';');
                    this.linkParts[0] = this.headerParts[1].substring(0, this.headerParts[1].indexOf("="));
                    this.linkParts[1] = this.headerParts[1].substring(this.headerParts[1].indexOf("=") + 1, this.headerParts[1].length());
                    this.sectionHeight = BaseCanvas.rowHeight * (this.dataCount - 1) + BaseCanvas.rowHeight * this.wrappedLines.length;
                    break;
                }
                case 4: {
                    this.sectionHeight = BaseCanvas.rowHeight * this.dataCount;
                    break;
                }
                case 9: {
                    this.sectionHeight = BaseCanvas.rowHeight * this.dataCount;
                    break;
                }
            }
            if (this.dataType != 0) {
                for (int i = 1; i <= this.dataCount; ++i) {
                    this.itemList.addElement(ResponseParser.getField(this.currentData, this.dataName + i));
                }
                if (this.dataType == 3) {
                    // Set after the loop, so all sub-records are still collected.
                    this.dataCount = 1;
                }
                // No sub-records counts as a failure and reopens the previous entry.
                if (this.itemList.size() == 0) {
                    BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
                    this.selectItem(this.savedIndex);
                    this.focusIndex = this.savedIndex;
                    return false;
                }
            }
            // One line per title, with the expanded entry's sub-rows inserted after its title.
            // With 16 px rows, listTop 72, index 2 and 3 sub-rows in a 48 px section, title 2
            // lands at 104, the sub-rows at 120, 136 and 152, and title 3 at 168 instead of 120.
            for (int j = 0; j < this.itemXmlList.size(); ++j) {
                if (BaseCanvas.userName.length() < 1) {
                    if (j == 0) {
                        // Logged out, title 0 sits one row above listTop, the same position paint
                        // uses for it.
                        this.rowTexts.addElement(this.titleTexts.elementAt(0));
                        this.rowYs.addElement("" + (this.listTop - BaseCanvas.rowHeight));
                    }
                    else if (j == index) {
                        this.rowTexts.addElement(this.titleTexts.elementAt(index));
                        this.rowYs.addElement("" + (this.listTop + index * BaseCanvas.rowHeight));
                        if (this.dataType == 3) {
                            this.rowTexts.addElement(this.itemList.elementAt(0));
                            // Type 3 records a single line two rows below its title, but the
                            // titles that follow move down by the whole sectionHeight.
                            final int textOffset = BaseCanvas.rowHeight << 1;
                            this.rowYs.addElement("" + (this.listTop + j * BaseCanvas.rowHeight + textOffset));
                            offset = this.sectionHeight;
                        }
                        else {
                            for (int k = 0; k < this.dataCount; ++k) {
                                this.rowTexts.addElement(this.itemList.elementAt(k));
                                // The last k leaves offset at (count - 1) * (sectionHeight /
                                // count) + rowHeight, which equals sectionHeight when the division
                                // is exact.
                                offset = k * (this.sectionHeight / this.dataCount) + BaseCanvas.rowHeight;
                                this.rowYs.addElement("" + (this.listTop + j * BaseCanvas.rowHeight + offset));
                            }
                        }
                    }
                    else {
                        this.rowTexts.addElement(this.titleTexts.elementAt(j));
                        this.rowYs.addElement("" + (this.listTop + j * BaseCanvas.rowHeight + offset));
                    }
                }
                else if (j == index) {
                    this.rowTexts.addElement(this.titleTexts.elementAt(index));
                    this.rowYs.addElement("" + (this.listTop + index * BaseCanvas.rowHeight));
                    if (this.dataType == 3) {
                        this.rowTexts.addElement(this.itemList.elementAt(0));
                        final int textOffset = BaseCanvas.rowHeight << 1;
                        this.rowYs.addElement("" + (this.listTop + j * BaseCanvas.rowHeight + textOffset));
                        offset = this.sectionHeight;
                    }
                    else {
                        for (int k = 0; k < this.dataCount; ++k) {
                            this.rowTexts.addElement(this.itemList.elementAt(k));
                            offset = k * (this.sectionHeight / this.dataCount) + BaseCanvas.rowHeight;
                            this.rowYs.addElement("" + (this.listTop + j * BaseCanvas.rowHeight + offset));
                        }
                    }
                }
                else {
                    this.rowTexts.addElement(this.titleTexts.elementAt(j));
                    this.rowYs.addElement("" + (this.listTop + j * BaseCanvas.rowHeight + offset));
                }
            }
            switch (this.dataType) {
                case 9: {
                    // Each entryRows row comes from a ';' split, except the last, which takes the
                    // pager's label and link.
                    this.entryRows = new String[this.dataCount][2];
                    this.pagerParts = AppUtil.split(ResponseParser.getField(this.currentData, this.dataName + this.dataCount), ';');
                    for (int i = 0; i < this.dataCount; ++i) {
                        if (i == this.dataCount - 1) {
                            this.entryRows[i][0] = this.pagerParts[3];
                            this.entryRows[i][1] = this.pagerParts[4];
                        }
                        else {
                            this.entryRows[i] = AppUtil.split((String) this.itemList.elementAt(i), ';');
                        }
                    }
                    // The highlight widths match the text of each pager item, so the bar covers
                    // just the item selected by pagerAction.
                    this.columnWidths[0] = AppUtil.getStringWidth(BaseCanvas.font, "發表");
                    this.columnWidths[1] = AppUtil.getStringWidth(BaseCanvas.font, "[首]");
                    this.columnWidths[2] = AppUtil.getStringWidth(BaseCanvas.font, "[<]");
                    this.columnWidths[3] = AppUtil.getStringWidth(BaseCanvas.font, "[>]");
                    this.columnWidths[4] = AppUtil.getStringWidth(BaseCanvas.font, "[尾]");
                    this.columnX[0] = 0;
                    // Items 1 to 4 are measured from the right edge because paint right-aligns the
                    // pager text. For a 176 px screen with "[>][尾]" 40 px wide, item 3 starts at
                    // 136.
                    this.columnX[1] = this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "[首][<]" + this.pagerParts[1] + "[>]" + "[尾]");
                    this.columnX[2] = this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "[<]" + this.pagerParts[1] + "[>]" + "[尾]");
                    this.columnX[3] = this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "[>][尾]");
                    this.columnX[4] = this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "[尾]");
                    // Paging starts from the page the server reports.
                    this.pageNumber = Integer.parseInt(this.pagerParts[1]);
                    break;
                }
                case 1: {
                    this.cellParts = AppUtil.split((String) this.itemList.elementAt(0), ',');
                    this.rowParts = AppUtil.split((String) this.itemList.elementAt(1), ',');
                    // Exactly five rows; paint draws all five score labels.
                    this.gridRows = new String[5][2];
                    for (int i = 0; i < this.rowParts.length; ++i) {
                        this.gridRows[i] = AppUtil.split(this.rowParts[i], ';');
                    }
                    break;
                }
                case 4: {
                    this.entryRows = new String[this.dataCount][2];
                    for (int i = 0; i < this.dataCount; ++i) {
                        this.entryRows[i] = AppUtil.split((String) this.itemList.elementAt(i), ';');
                    }
                    break;
                }
            }
            this.busy = false;
            // Page height is the header, one row per entry, the section, the floor and two
            // greeting rows. With a 40 px header, 16 px rows, 6 entries, a 48 px section and a 20
            // px floor: 40 + 96 + 48 + 20 + 32 = 236.
            this.contentHeight = this.headerHeight + BaseCanvas.rowHeight * this.itemXmlList.size() + this.sectionHeight + this.floorHeight + (BaseCanvas.rowHeight << 1);
            // focusIndex + 1 is the first sub-row in rowTexts, because every line up to the
            // expanded title is a single title.
            this.itemIndex = this.focusIndex + 1;
        }
        catch (Exception ex) {
            this.selectItem(this.savedIndex);
            this.focusIndex = this.savedIndex;
            succeeded = false;
            this.busy = false;
            this.inputLocked = false;
            BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
        }
        // Reached on every path that does not return early, which releases the key lock.
        this.inputLocked = false;
        return succeeded;
    }

    private boolean selectItem(final int index) {
        // parseResponse calls this with inputLocked set to reopen the saved item after a failure.
        // If the saved item fails as well, it is not reopened again: the index is reloaded.
        if (this.reopening) {
            // State 3 makes run reload the whole index rather than trying another entry.
            this.state = 3;
            this.inputLocked = false;
            return false;
        }
        // run and keyPressed call this with inputLocked false, so only the nested reopen from
        // inside parseResponse sets the guard.
        this.reopening = this.inputLocked;
        final boolean selected = this.parseResponse((String) this.itemXmlList.elementAt(index), index);
        this.reopening = false;
        return selected;
    }

    // ────────────────────────────────────────────
    //  繪製輔助方法
    // ────────────────────────────────────────────

    private void drawRowBox(final Graphics graphics, final int y, final int color) {
        // The fill is two pixels shorter than the row; the outline covers the full rowHeight.
        graphics.setColor(color);
        graphics.fillRect(0, y, this.getWidth(), BaseCanvas.rowHeight - 2);
        graphics.setColor(10461087);
        graphics.drawRect(0, y, this.getWidth(), BaseCanvas.rowHeight);
    }

    private void drawText(final Graphics graphics, final String text, final int x, final int y, final int color, final boolean scroll) {
        graphics.setColor(color);
        // The clip keeps scrolled text inside its own row, from x to the right edge.
        graphics.setClip(x, y, this.getWidth(), BaseCanvas.rowHeight);
        // Pixels by which the text plus the margin exceeds the screen. Text 226 px wide, a margin
        // of 5 and a 176 px screen give 55, so each step shifts 55 / 5 = 11 px, up to 10 * 11 =
        // 110 px at animTick 20.
        final int overflow = AppUtil.getStringWidth(BaseCanvas.font, text) + this.marginX - this.getWidth();
        // 文字過長時依動畫計數橫向捲動
        if (AppUtil.getStringWidth(BaseCanvas.font, text) > this.getWidth() && scroll) {
            graphics.drawString(text, x - Math.abs(overflow) / 5 * (this.animTick / 2), y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // Restores the full-screen clip so later drawing is not cut to this row.
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
    }

    // ────────────────────────────────────────────
    //  繪圖主方法
    // ────────────────────────────────────────────

    public void paint(final Graphics graphics) {
        try {
            // Clears twice the screen height to black before drawing the frame.
            graphics.setClip(0, 0, this.getWidth(), this.getHeight() << 1);
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight() << 1);
            if (this.ready) {
                if (this.imagesLoaded) {
                    // The logo scrolls with the page at its top; the floor image sits at the
                    // bottom of contentHeight.
                    graphics.drawImage(this.images[0], (this.getWidth() - this.images[0].getWidth()) / 2, this.scrollOffset, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(this.images[1], (this.getWidth() - this.images[1].getWidth()) / 2, this.scrollOffset + this.contentHeight - this.floorHeight, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    this.drawText(graphics, "免費遊戲城", (this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "免費遊戲城")) / 2, this.scrollOffset, 16777215, false);
                    this.drawText(graphics, "GameStudio", (this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "GameStudio")) / 2, this.scrollOffset + this.contentHeight - this.floorHeight, 16777215, false);
                }
                // Logged out, the order is greeting, title 0 one row lower, then labels[8] two
                // rows below the header. Logged in, labels[8] sits directly under the greeting.
                if (BaseCanvas.userName.length() < 1) {
                    this.drawText(graphics, "哈囉!您好", this.marginX, this.scrollOffset + this.headerHeight, 16777215, true);
                }
                else {
                    this.drawText(graphics, ((BaseCanvas.labels[7] != null) ? BaseCanvas.labels[7] : "") + "您好", this.marginX, this.scrollOffset + this.headerHeight, 16777215, true);
                }
                if (BaseCanvas.labels[8] != null) {
                    this.drawText(graphics, BaseCanvas.labels[8], this.marginX, this.scrollOffset + this.headerHeight + BaseCanvas.rowHeight * ((BaseCanvas.userName.length() < 1) ? 2 : 1), 16777215, true);
                }
                switch (this.state) {
                    case 1: {
                        // Titles up to focusIndex keep their list position, and later titles are
                        // drawn sectionHeight lower to leave room for the section.
                        if (BaseCanvas.userName.length() < 1) {
                            this.drawText(graphics, (String) this.titleTexts.elementAt(0), this.marginX, this.scrollOffset + this.listTop - BaseCanvas.rowHeight, 16777215, true);
                            for (int i = 1; i < this.itemXmlList.size(); ++i) {
                                if (i <= this.focusIndex) {
                                    this.drawRowBox(graphics, this.scrollOffset + this.listTop + i * BaseCanvas.rowHeight, 3487029);
                                    this.drawText(graphics, (String) this.titleTexts.elementAt(i), this.marginX, this.scrollOffset + this.listTop + i * BaseCanvas.rowHeight, 10461087, i == this.focusIndex);
                                }
                                else {
                                    this.drawRowBox(graphics, this.scrollOffset + this.listTop + i * BaseCanvas.rowHeight + this.sectionHeight, 3487029);
                                    this.drawText(graphics, (String) this.titleTexts.elementAt(i), this.marginX, this.scrollOffset + this.listTop + i * BaseCanvas.rowHeight + this.sectionHeight, 10461087, i == this.focusIndex);
                                }
                            }
                            // When logged out, selecting row 0 draws a bar only as wide as that
                            // title's text.
                            if (this.selectedRow == 0) {
                                graphics.setColor(10143757);
                                graphics.fillRect(this.marginX, this.scrollOffset + this.listTop - BaseCanvas.rowHeight, AppUtil.getStringWidth(BaseCanvas.font, (String) this.titleTexts.elementAt(0)), BaseCanvas.rowHeight);
                                this.drawText(graphics, (String) this.titleTexts.elementAt(0), this.marginX, this.scrollOffset + this.listTop - BaseCanvas.rowHeight, 16777215, true);
                            }
                            else if (this.selectedRow < this.focusIndex) {
                                this.drawRowBox(graphics, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight, 10143757);
                                this.drawText(graphics, (String) this.titleTexts.elementAt(this.selectedRow), this.marginX, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight, 16777215, true);
                            }
                            else if (this.selectedRow > this.focusIndex) {
                                this.drawRowBox(graphics, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight + this.sectionHeight, 10143757);
                                this.drawText(graphics, (String) this.titleTexts.elementAt(this.selectedRow), this.marginX, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight + this.sectionHeight, 16777215, true);
                            }
                            // The expanded title is drawn last in its own colours, so it stays on
                            // top of the highlight.
                            this.drawRowBox(graphics, this.scrollOffset + this.listTop + this.focusIndex * BaseCanvas.rowHeight, 9934743);
                            this.drawText(graphics, (String) this.titleTexts.elementAt(this.focusIndex), this.marginX, this.scrollOffset + this.listTop + this.focusIndex * BaseCanvas.rowHeight, 2302755, true);
                        }
                        else {
                            for (int j = 0; j < this.itemXmlList.size(); ++j) {
                                if (j <= this.focusIndex) {
                                    this.drawRowBox(graphics, this.scrollOffset + this.listTop + j * BaseCanvas.rowHeight, 3487029);
                                    this.drawText(graphics, (String) this.titleTexts.elementAt(j), this.marginX, this.scrollOffset + this.listTop + j * BaseCanvas.rowHeight, 10461087, j == this.focusIndex);
                                }
                                else {
                                    this.drawRowBox(graphics, this.scrollOffset + this.listTop + j * BaseCanvas.rowHeight + this.sectionHeight, 3487029);
                                    this.drawText(graphics, (String) this.titleTexts.elementAt(j), this.marginX, this.scrollOffset + this.listTop + j * BaseCanvas.rowHeight + this.sectionHeight, 10461087, j == this.focusIndex);
                                }
                            }
                            if (this.selectedRow < this.focusIndex) {
                                this.drawRowBox(graphics, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight, 10143757);
                                this.drawText(graphics, (String) this.titleTexts.elementAt(this.selectedRow), this.marginX, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight, 16777215, false);
                            }
                            else if (this.selectedRow > this.focusIndex) {
                                this.drawRowBox(graphics, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight + this.sectionHeight, 10143757);
                                this.drawText(graphics, (String) this.titleTexts.elementAt(this.selectedRow), this.marginX, this.scrollOffset + this.listTop + this.selectedRow * BaseCanvas.rowHeight + this.sectionHeight, 16777215, false);
                            }
                            this.drawRowBox(graphics, this.scrollOffset + this.listTop + this.focusIndex * BaseCanvas.rowHeight, 9934743);
                            this.drawText(graphics, (String) this.titleTexts.elementAt(this.focusIndex), this.marginX, this.scrollOffset + this.listTop + this.focusIndex * BaseCanvas.rowHeight, 2302755, true);
                        }
                        // Every section line is placed relative to rowYs[focusIndex], the expanded
                        // title's y; its first sub-row is one row lower.
                        switch (this.dataType) {
                            case 9: {
                                for (int i = 0; i < this.itemList.size(); ++i) {
                                    this.drawRowBox(graphics, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 791061);
                                    this.drawText(graphics, this.entryRows[i][0], 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16316664, false);
                                    // The last type 9 row carries the pager label on the left and
                                    // the right-aligned page buttons.
                                    if (i == this.itemList.size() - 1) {
                                        this.drawText(graphics, this.pagerParts[3], 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16316664, false);
                                        this.drawText(graphics, "[首][<]" + this.pagerParts[1] + "[>]" + "[尾]", this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "[首][<]" + this.pagerParts[1] + "[>]" + "[尾]"), this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16316664, false);
                                    }
                                }
                                if (this.selectedRow != this.focusIndex) {
                                    break;
                                }
                                // A selected ordinary row gets a full-width highlight; the pager
                                // row instead highlights only the item chosen by pagerAction.
                                if (this.subIndex != this.itemList.size()) {
                                    this.drawRowBox(graphics, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 10143757);
                                    this.drawText(graphics, this.entryRows[this.subIndex - 1][0], 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16777215, true);
                                    break;
                                }
                                graphics.setColor(10143757);
                                graphics.fillRect(this.columnX[this.pagerAction], this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, this.columnWidths[this.pagerAction], BaseCanvas.rowHeight);
                                this.drawText(graphics, this.pagerParts[3], 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16777215, false);
                                this.drawText(graphics, "[首][<]" + this.pagerParts[1] + "[>]" + "[尾]", this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "[首][<]" + this.pagerParts[1] + "[>]" + "[尾]"), this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16777215, false);
                                break;
                            }
                            case 1: {
                                for (int i = 0; i < this.itemList.size(); ++i) {
                                    graphics.setColor(791061);
                                    graphics.fillRect(0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, this.getWidth(), BaseCanvas.rowHeight);
                                }
                                // Highlights the selected one of the two rows.
                                if (this.selectedRow == this.focusIndex) {
                                    graphics.setColor(10143757);
                                    graphics.fillRect(0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, this.getWidth(), BaseCanvas.rowHeight);
                                }
                                graphics.setColor(16751111);
                                // Marks the selected grid column. Each column's x is marginX plus
                                // its index times the width of gridRows[0][0] + "分", plus 2 px per
                                // column.
                                graphics.fillRect(this.marginX + AppUtil.getStringWidth(BaseCanvas.font, this.gridRows[0][0] + "分") * this.columnOffset + 2 * this.columnOffset, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (BaseCanvas.rowHeight << 1), AppUtil.getStringWidth(BaseCanvas.font, this.gridRows[0][0] + "分"), BaseCanvas.rowHeight);
                                final int overflow = AppUtil.getStringWidth(BaseCanvas.font, this.cellParts[0] + this.cellParts[3] + BaseCanvas.rowHeight * 6) + this.marginX + 10 - this.getWidth();
                                // The header row scrolls sideways only while it is selected, by a
                                // fifth of its overflow per animTick/2 step.
                                if (this.subIndex == 1 && this.selectedRow == this.focusIndex) {
                                    this.shakeOffset = Math.abs(overflow) / 5;
                                }
                                else {
                                    this.shakeOffset = 0;
                                }
                                this.drawText(graphics, this.cellParts[0], this.marginX - this.shakeOffset * (this.animTick / 2), this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + BaseCanvas.rowHeight, 16316664, false);
                                this.drawText(graphics, this.cellParts[3], this.marginX + AppUtil.getStringWidth(BaseCanvas.font, this.cellParts[0]) + BaseCanvas.rowHeight * 5 + 10 - this.shakeOffset * (this.animTick / 2), this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + BaseCanvas.rowHeight, 16316664, false);
                                for (int i = 0; i < this.gridRows.length; ++i) {
                                    this.drawText(graphics, this.gridRows[i][0] + "分", this.marginX + AppUtil.getStringWidth(BaseCanvas.font, this.gridRows[i][0] + "分") * i + i * 2, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (BaseCanvas.rowHeight << 1), 16316664, false);
                                    // The first cellParts[1] boxes after the label are filled; the
                                    // remaining ones up to five are outlined.
                                    if (i < Integer.parseInt(this.cellParts[1])) {
                                        graphics.setColor(8173056);
                                        graphics.fillRect(this.marginX + AppUtil.getStringWidth(BaseCanvas.font, this.cellParts[0]) + BaseCanvas.rowHeight * i + i * 2 - this.shakeOffset * (this.animTick / 2), this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + BaseCanvas.rowHeight, BaseCanvas.rowHeight, BaseCanvas.rowHeight);
                                    }
                                    else {
                                        graphics.setColor(16777215);
                                        graphics.drawRect(this.marginX + AppUtil.getStringWidth(BaseCanvas.font, this.cellParts[0]) + BaseCanvas.rowHeight * i + i * 2 - this.shakeOffset * (this.animTick / 2), this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + BaseCanvas.rowHeight, BaseCanvas.rowHeight - 1, BaseCanvas.rowHeight - 1);
                                    }
                                }
                                break;
                            }
                            case 3: {
                                graphics.setColor(791061);
                                // Type 3 lines: the first sub-record, then the highlighted link
                                // label, then the wrapped body from the third row down.
                                graphics.fillRect(0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + BaseCanvas.rowHeight, this.getWidth(), this.sectionHeight);
                                this.drawText(graphics, (String) this.itemList.elementAt(0), 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + BaseCanvas.rowHeight, 16316664, true);
                                if (this.selectedRow == this.focusIndex) {
                                    graphics.setColor(10143757);
                                    graphics.fillRect(0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (BaseCanvas.rowHeight << 1), this.getWidth(), BaseCanvas.rowHeight);
                                }
                                this.drawText(graphics, this.headerParts[0], this.marginX, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (BaseCanvas.rowHeight << 1), 16777215, true);
                                for (int i = 0; i < this.wrappedLines.length; ++i) {
                                    this.drawText(graphics, this.wrappedLines[i], 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + BaseCanvas.rowHeight * 3 + BaseCanvas.rowHeight * i, 16316664, true);
                                }
                                break;
                            }
                            case 2: {
                                for (int i = 0; i < this.itemList.size(); ++i) {
                                    this.drawRowBox(graphics, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 791061);
                                    this.drawText(graphics, (String) this.itemList.elementAt(i), 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16316664, false);
                                }
                                // Only the selected sub-row is redrawn highlighted; all rows use
                                // the same section background.
                                if (this.selectedRow == this.focusIndex) {
                                    this.drawRowBox(graphics, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 10143757);
                                    this.drawText(graphics, (String) this.itemList.elementAt(this.subIndex - 1), 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16777215, true);
                                    break;
                                }
                                break;
                            }
                            case 4: {
                                for (int i = 0; i < this.itemList.size(); ++i) {
                                    this.drawRowBox(graphics, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 791061);
                                    this.drawText(graphics, this.entryRows[i][0], 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + i * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16316664, this.subIndex == i);
                                }
                                if (this.selectedRow == this.focusIndex) {
                                    this.drawRowBox(graphics, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 10143757);
                                    this.drawText(graphics, this.entryRows[this.subIndex - 1][0], 0, this.scrollOffset + Integer.parseInt((String) this.rowYs.elementAt(this.focusIndex)) + (this.subIndex - 1) * BaseCanvas.rowHeight + BaseCanvas.rowHeight, 16777215, true);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                // The overlay is drawn after the page so it stays visible on top of the list.
                if (this.busy) {
                    graphics.setColor(9934743);
                    graphics.fillRect((this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "連線傳輸中...")) / 2, (this.getHeight() - BaseCanvas.rowHeight) / 2, AppUtil.getStringWidth(BaseCanvas.font, "連線傳輸中..."), BaseCanvas.rowHeight - 2);
                    graphics.setColor(10461087);
                    graphics.drawRect((this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "連線傳輸中...")) / 2, (this.getHeight() - BaseCanvas.rowHeight) / 2, AppUtil.getStringWidth(BaseCanvas.font, "連線傳輸中..."), BaseCanvas.rowHeight);
                    this.drawText(graphics, "連線傳輸中...", (this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, "連線傳輸中...")) / 2, (this.getHeight() - BaseCanvas.rowHeight) / 2, 16777215, false);
                }
            }
            else {
                // The three messages stack around mid-screen, each appearing once loadStage
                // reaches its index.
                if (this.loadStage >= 0) {
                    this.drawText(graphics, CommunityCanvas.loadingMessages[0], (this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, CommunityCanvas.loadingMessages[0])) / 2, this.getHeight() / 2 - BaseCanvas.rowHeight * 3 / 2, 16777215, true);
                }
                if (this.loadStage >= 1) {
                    this.drawText(graphics, CommunityCanvas.loadingMessages[1], (this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, CommunityCanvas.loadingMessages[1])) / 2, this.getHeight() / 2 - BaseCanvas.rowHeight / 2, 16777215, true);
                }
                if (this.loadStage >= 2) {
                    this.drawText(graphics, CommunityCanvas.loadingMessages[2], (this.getWidth() - AppUtil.getStringWidth(BaseCanvas.font, CommunityCanvas.loadingMessages[2])) / 2, this.getHeight() / 2 + BaseCanvas.rowHeight / 2, 16777215, true);
                }
            }
        }
        catch (Exception ex) {}
    }

    // ────────────────────────────────────────────
    //  按鍵處理
    // ────────────────────────────────────────────

    protected void keyPressed(final int keyCode) {
        // The game action is read before the lock check, but a locked or loading screen discards
        // it.
        final int gameAction = this.getGameAction(keyCode);
        if (this.inputLocked) {
            return;
        }
        switch (this.state) {
            case 0: {
                return;
            }
            case 1: {
                switch (gameAction) {
                    case UP: {
                        // The test reduces to rowY >= scrollY. The cursor moves up only if the
                        // previous line starts inside the view; otherwise the page scrolls up one
                        // row, stopping at 0.
                        final int rowY = Integer.parseInt((String) this.rowYs.elementAt((this.itemIndex - 1 <= 0) ? 0 : (this.itemIndex - 1)));
                        if (this.getHeight() + this.scrollY - (this.getHeight() + this.scrollY - rowY) >= this.scrollY) {
                            if (this.itemIndex != 0) {
                                --this.itemIndex;
                                if (this.itemIndex < 0) {
                                    this.itemIndex = 0;
                                }
                                // Inside the section, sub-row 1 steps out to the previous title;
                                // any other sub-row steps to the one above.
                                if (this.selectedRow == this.focusIndex) {
                                    if (this.subIndex == 1) {
                                        --this.selectedRow;
                                        if (this.selectedRow < 0) {
                                            this.selectedRow = 0;
                                        }
                                        this.subIndex = 1;
                                    }
                                    else {
                                        --this.subIndex;
                                        if (this.subIndex < 1) {
                                            this.selectedRow = 1;
                                        }
                                    }
                                }
                                else {
                                    // When moving onto the expanded entry from below, subIndex is
                                    // set to dataCount, so the cursor lands on its last sub-row.
                                    --this.selectedRow;
                                    if (this.selectedRow < 0) {
                                        this.selectedRow = 0;
                                    }
                                    this.subIndex = this.dataCount;
                                }
                                // 檢查列座標是否有效
                                if (BaseCanvas.userName.length() < 1) {
                                    Integer.parseInt((String) this.rowYs.elementAt(this.itemIndex));
                                    break;
                                }
                                Integer.parseInt((String) this.rowYs.elementAt(this.itemIndex));
                                break;
                            }
                            // At the first line the page can still scroll back to the top.
                            this.scrollY -= BaseCanvas.rowHeight;
                            this.scrollOffset += BaseCanvas.rowHeight;
                            if (this.scrollOffset > 0) {
                                this.scrollY = 0;
                                this.scrollOffset = 0;
                                break;
                            }
                        }
                        else {
                            this.scrollY -= BaseCanvas.rowHeight;
                            this.scrollOffset += BaseCanvas.rowHeight;
                            if (this.scrollOffset > 0) {
                                this.scrollY = 0;
                                this.scrollOffset = 0;
                            }
                        }
                        return;
                    }
                    case LEFT: {
                        // On the type 1 grid row the column wraps: with cellParts[2] at 5, LEFT
                        // from 0 gives (-1 + 5) % 5 = 4.
                        if (this.dataType == 1 && this.subIndex == 2) {
                            this.columnOffset = (--this.columnOffset + Integer.parseInt(this.cellParts[2])) % Integer.parseInt(this.cellParts[2]);
                            return;
                        }
                        // On the type 9 pager row the item wraps over all five columnX slots, so
                        // LEFT from 0 gives 4.
                        if (this.dataType == 9 && this.subIndex == this.itemList.size()) {
                            this.pagerAction = (--this.pagerAction + this.columnX.length) % this.columnX.length;
                            return;
                        }
                        break;
                    }
                    case RIGHT: {
                        // RIGHT wraps the same way: with five columns, 4 goes to 0.
                        if (this.dataType == 1 && this.subIndex == 2) {
                            this.columnOffset = ++this.columnOffset % Integer.parseInt(this.cellParts[2]);
                            return;
                        }
                        if (this.dataType == 9 && this.subIndex == this.itemList.size()) {
                            this.pagerAction = ++this.pagerAction % this.columnX.length;
                            return;
                        }
                        break;
                    }
                    case DOWN: {
                        // The next line is taken, clamped to the last. The cursor advances only if
                        // that line's bottom is inside the view; otherwise the page scrolls down
                        // one row.
                        final int rowY = Integer.parseInt((String) this.rowYs.elementAt((this.itemIndex + 1 >= this.rowTexts.size()) ? (this.rowTexts.size() - 1) : (this.itemIndex + 1)));
                        if (rowY + BaseCanvas.rowHeight < this.getHeight() + this.scrollY) {
                            ++this.itemIndex;
                            if (this.itemIndex > this.rowTexts.size() - 1) {
                                this.itemIndex = this.rowTexts.size() - 1;
                            }
                            // From the last sub-row the cursor moves to the next title; from any
                            // other sub-row it moves to the next sub-row.
                            if (this.selectedRow == this.focusIndex) {
                                if (this.subIndex == this.dataCount) {
                                    ++this.selectedRow;
                                    if (this.selectedRow > this.itemXmlList.size() - 1) {
                                        this.selectedRow = this.itemXmlList.size() - 1;
                                    }
                                    this.subIndex = 1;
                                }
                                else {
                                    ++this.subIndex;
                                    if (this.subIndex > this.dataCount) {
                                        this.subIndex = this.dataCount;
                                    }
                                }
                            }
                            else {
                                // When moving onto the expanded entry from above, subIndex 1 puts
                                // the cursor on its first sub-row, because the expanded title is
                                // not itself selectable.
                                ++this.selectedRow;
                                if (this.selectedRow > this.itemXmlList.size() - 1) {
                                    this.selectedRow = this.itemXmlList.size() - 1;
                                }
                                this.subIndex = 1;
                            }
                            // 檢查列座標是否有效
                            if (BaseCanvas.userName.length() < 1) {
                                Integer.parseInt((String) this.rowYs.elementAt(this.itemIndex));
                            }
                            else {
                                Integer.parseInt((String) this.rowYs.elementAt(this.itemIndex));
                            }
                            // Once the last entry is selected, each press also scrolls one row.
                            // Past the last line the scroll jumps to the limit plus floorHeight:
                            // with the last y at 300, 16 px rows, a 208 px screen and a 20 px
                            // floor, it goes to 108 + 20 = 128.
                            if (this.selectedRow >= this.itemXmlList.size() - 1) {
                                this.scrollY += BaseCanvas.rowHeight;
                                this.scrollOffset -= BaseCanvas.rowHeight;
                                if (this.scrollY > Integer.parseInt((String) this.rowYs.elementAt(this.rowTexts.size() - 1)) + BaseCanvas.rowHeight - this.getHeight()) {
                                    this.scrollY = Integer.parseInt((String) this.rowYs.elementAt(this.rowTexts.size() - 1)) + BaseCanvas.rowHeight - this.getHeight() + this.floorHeight;
                                    this.scrollOffset = 0 - this.scrollY;
                                    break;
                                }
                            }
                        }
                        else {
                            this.scrollY += BaseCanvas.rowHeight;
                            this.scrollOffset -= BaseCanvas.rowHeight;
                            if (this.scrollY > Integer.parseInt((String) this.rowYs.elementAt(this.rowTexts.size() - 1)) + BaseCanvas.rowHeight - this.getHeight()) {
                                this.scrollY = Integer.parseInt((String) this.rowYs.elementAt(this.rowTexts.size() - 1)) + BaseCanvas.rowHeight - this.getHeight() + this.floorHeight;
                                this.scrollOffset = 0 - this.scrollY;
                            }
                            // Type 3 is also capped at the page height minus the screen height
                            // plus two rows.
                            if (this.dataType == 3 && this.scrollY >= this.contentHeight - this.getHeight() + (BaseCanvas.rowHeight << 1)) {
                                this.scrollY = this.contentHeight - this.getHeight() + (BaseCanvas.rowHeight << 1);
                                this.scrollOffset = 0 - this.scrollY;
                            }
                        }
                        return;
                    }
                    case FIRE: {
                        // Inside the expanded section FIRE acts on the sub-row, which is left to
                        // run.
                        if (this.selectedRow == this.focusIndex) {
                            this.pendingAction = 3;
                            return;
                        }
                        this.selectedItem = (String) this.itemXmlList.elementAt(this.selectedRow);
                        final int itemType = Integer.parseInt(ResponseParser.getField(this.selectedItem, "type"));
                        // 97: 離開社群畫面, 98: 開啟網頁
                        if (itemType == 97) {
                            this.pendingAction = 2;
                            return;
                        }
                        if (itemType == 98) {
                            this.pendingAction = 4;
                            return;
                        }
                        // The current entry is kept so that parseResponse can reopen it if the new
                        // one fails.
                        this.savedIndex = this.focusIndex;
                        this.focusIndex = this.selectedRow;
                        this.subIndex = 1;
                        // Set last, so the run loop sees the new focusIndex with it.
                        this.pendingAction = 1;
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
