/*
 * A full-screen canvas that turns a response string of named fields into one of several screens
 * and runs that screen until the user leaves it. The screens are a scrolling text page, a post
 * form with a title and a body, a single body editor, a paged list with a navigation bar, and a
 * standard text page. load() is the entry point and blocks in a loop of states: 0 parses the
 * fields and shows the canvas, 1 carries out the action a key press asked for, 3 clears the
 * entries and parses again, and 2 restores the earlier screen and returns the result. keyPressed
 * runs on the UI event thread and only sets fields (selectedRow, focus, scrollRow, navIndex,
 * action, state), which the loop reads after each 100 ms sleep. paint reads the same fields and
 * uses tick to scroll long text. showMessages is a separate blocking mode that reveals the fixed
 * progress messages one at a time.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ContentLoader extends CommunityCanvas{
	private int height;			// 物件高度		
	private int width;			// 物件寬度
	private int originX;		// 物件X軸座標
	private int originY;		// 物件Y軸座標
	private String data;		// 資料字串
	private int focus;			// 選取鈕 0:左 1:右
	private Vector entries;		// 子項目
	private String namePrefix;   // 子項目欄位字首
	private String[] titleParts = new String[2];	   // 標題欄位
	private int count;    	    // 陣列個數
	private int type;    		// 類型
	private int state=0;		// 物件主狀態  0:UI準備中 1:等待選取 2:結束 3:重新載入
	private String[] contentLines; 	    // 換行的TEXT
	private String[] footerParts;		// 下方功能列
	private String[] footerActions = new String[2]; // 下方功能列主要動作
	private int visibleRows;	 // 可見行數
	private int scrollRow;		 // 捲動行數
	private boolean messageMode; // 進度訊息模式
	private int action;			 // 待處理動作 2:送出內文 3:發表留言 4:開啟連結 5:輸入文字 6:載入下一層 7:換頁 8:開啟項目連結 9:確認
	private int tick=0;			 // 計時器(超過20歸零)
	private TextInput inputBox;
	/**
	 * Index of the focused row, whose range depends on type: 0..2 for type 6 (2 is the footer),
	 * 0..1 for type 7 (1 is the footer), and 0..count for type 8, where count-1 is the navigation
	 * bar and count is the footer.
	 */
	private int selectedRow;
	private String bodyText;				// 發表留言內文
	private String[] navParts;				// 頁碼/導覽列資料
	private int[] navX = new int[4]; 		// 導覽列X座標
	private int[] navWidth = new int[4];		// 導覽列字寬
	private int navIndex;					// 導覽列選取項目
	private int pageNum;					// 第幾頁
	private String result;          		// 暫存字串
	/**
	 * Type 8 list rows, one per entry except the last: column 0 is the text drawn, and column 1 is
	 * the link that action 8 opens.
	 */
	private String[][] rows;         
	private ContentLoader child;          	// 子畫面
	/**
	 * When true, paint fills the focused footer button in green. Types 5 and 99 turn it on at
	 * load; types 6, 7 and 8 turn it on only while the footer row is selected.
	 */
	private boolean highlight;     		
	private String subject = "請輸入標題";   // 發表留言標題
	private final String[] messages = {"驗證門號...","確認身份...","確認會員..","註冊使用權...","轉回首頁中..."};
	/**
	 * Set by action 6 from the child's type, true for type 99 and false otherwise. It is static,
	 * so every instance shares the last value.
	 */
	public static boolean isInline;  	// 子畫面為標準圖文型
	private static boolean debugFlag=false;

	/**
	 * No field is set up here, so load() or showMessages() must run before the canvas is painted.
	 */
	ContentLoader(){}

	// 繪製方形
	private void drawBox(Graphics g,int y,int h,int color)
	{
		// The box always starts at x 0 and spans the full width field, whatever originX is.
		g.setColor(color);
		g.fillRect(0,y,width,h);
		g.setColor(0x9f9f9f);
		g.drawRect(0,y,width,h);
	}

	/* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g){

    	// 進度訊息模式:依計時器逐一顯示處理訊息
    	if(messageMode)
    	{
    		// Message mode draws only the progress list inside the centred box that showMessages
    		// sized.
    		g.setClip(originX,originY,width,height);
    		g.setColor(0xe1e1e1);
    		g.fillRect(originX,originY,width,height);
    		// One more message appears every two ticks, capped at the array length: tick 5 shows 2
    		// messages, and tick 10 or more shows all 5.
    		final int count = tick/2 >= messages.length ? messages.length : tick/2;
    		for(int i=0;i<count;i++)
    			drawText(g,messages[i],originX,originY+(BaseCanvas.rowHeight*i),0x353535,true);
    		return;
    	}
    	
    	// 區塊檢視狀態
    	// ------------------
    	g.setClip(originX,originY,width,height);
    	
		// 繪製標題框
    	g.setColor(0xe1e1e1);
    	g.fillRect(originX,originY,width,height);
		g.setColor(0x353535);
		g.fillRect(originX,originY,width,BaseCanvas.rowHeight);

		// 繪製標題
		drawText(g,titleParts[0],originX+((width-AppUtil.getStringWidth(BaseCanvas.font,titleParts[0]))/2),originY,0x9f9f9f,true);
	
		// Layouts below the one-row title bar. Types 5 and 99 share a case and draw wrapped lines
		// from scrollRow. Type 6 uses row 1 for a label, row 2 for the subject box, row 3 for the
		// body label, and rows 4 onward for the body box. Type 7 puts the body box at row 1. Type
		// 8 centres a heading in row 1 and puts items from row 2 down.
		switch(type)
    	{
			// 文字型(編號5)
    		case 5:
    			
    		// 標準圖文型 (編號99)
    		case 99:
    			if(this.contentLines!=null)
    				drawLines(g,this.contentLines,originY+BaseCanvas.rowHeight,0);
    			break;

    		// 留言對話盒(編號6)
    		case 6: 	

	    		// 繪製標題
	    	   	drawText(g,"標題",originX,originY+BaseCanvas.rowHeight,0x9f9f9f,true);
	    	  
	    	   	// 繪製留言標題框
	    	   	drawBox(g,originY+(BaseCanvas.rowHeight<<1),BaseCanvas.rowHeight,(selectedRow==0) ? 0x9ac80d : 0x353535);
	    	   
	    	   	// 繪製留言標題
	    	   	drawText(g,subject,originX,originY+(BaseCanvas.rowHeight<<1),0xffffff,selectedRow==0);
	    	   	
	    	   	// 繪製內文
	    	   	drawText(g,"內文",originX,originY+(BaseCanvas.rowHeight*3),0x353535,true);
	    	   	
	    	   	// 繪製留言內文框
	    	   	drawBox(g,originY+(BaseCanvas.rowHeight<<2),BaseCanvas.rowHeight*(visibleRows-1),(selectedRow==1) ? 0x9ac80d : 0x353535);
	    	   
	    	   	// 繪製留言內文
	    	   	if(this.contentLines!=null)
	    	   		drawLines(g,this.contentLines,originY+(BaseCanvas.rowHeight<<2),0xffffff);
	    	   	else
	    	   		drawText(g,"請輸入內文",originX,originY+(BaseCanvas.rowHeight<<2),0xffffff,selectedRow==1);
	    	   	break;
	    	   	 		
	    	// 單格滾行型(編號7)    		
    		case 7:
	    		// 繪製內文框
	    		drawBox(g,originY+BaseCanvas.rowHeight,BaseCanvas.rowHeight*(visibleRows-1),(selectedRow==0) ? 0x9ac80d : 0x353535);
	    		
	    		// 繪製內文
	    		if(this.contentLines!=null)
	    	  	{
	    			// The box starts at row 1, but the lines start at row 2.
	    			drawLines(g,this.contentLines,originY+(BaseCanvas.rowHeight<<1),0xffffff);
	    		}
	    		else
	    			drawText(g,"請輸入內文",originX,originY+(BaseCanvas.rowHeight<<1),0x353535,selectedRow==1);
    			break;
    		
    		// 上下選單型(編號8)
    		case 8:
	    		// 繪製移動框選框
	    		g.setColor(0x9ac80d);
	    	    // The selection box depends on the row. Row 0 gets a box exactly as wide as the
	    	    // centred heading. Row 1 gets a two-row band. Row count-1 gets the navX/navWidth
	    	    // segment of the current navIndex. Row count, the footer, gets nothing here. Any
	    	    // other row i gets the band at row i+2, which lines up with how item i is drawn
	    	    // below.
	    	    if(selectedRow==0)
	    	    	g.fillRect(originX+((width-AppUtil.getStringWidth(BaseCanvas.font,rows[0][0]))/2),originY+BaseCanvas.rowHeight,AppUtil.getStringWidth(BaseCanvas.font,rows[0][0]),BaseCanvas.rowHeight);
	    	    else if(selectedRow==1)
	    	    	g.fillRect(originX,originY+(BaseCanvas.rowHeight<<1),width,BaseCanvas.rowHeight<<1);
	    	    else if(selectedRow==count-1)   // 最後一筆:導覽列
	    	    	g.fillRect(this.navX[navIndex],originY+(BaseCanvas.rowHeight<<2)+rows.length*BaseCanvas.rowHeight,this.navWidth[navIndex],BaseCanvas.rowHeight);
	    	    else if(selectedRow!=count)
	    	    	g.fillRect(originX,originY+(BaseCanvas.rowHeight<<1)+BaseCanvas.rowHeight*selectedRow,width,BaseCanvas.rowHeight);
	    		
	    		// 繪製標題
	    		drawText(g,rows[0][0],originX+((width-AppUtil.getStringWidth(BaseCanvas.font,rows[0][0]))/2),originY+BaseCanvas.rowHeight,0x353535,true);
	    		
	    		// 繪製內文標題
	    		drawText(g,rows[1][0],originX,originY+(BaseCanvas.rowHeight<<1),0x353535,true);
	    		
	    		// 繪製內文
	    		for(int i=2;i<rows.length;i++)
	    			drawText(g,rows[i][0],originX,originY+(BaseCanvas.rowHeight<<1)+i*BaseCanvas.rowHeight,0x353535,selectedRow==i);
	    		
	    		// 繪製頁碼
	    		final String navText = "[首][<]"+navParts[1]+"[>]"+"[尾]";
	    		// The navigation text is right-aligned from the same strings that load() used to
	    		// compute navX, so the highlight segments match the drawn buttons.
	    		drawText(g,navText,width-AppUtil.getStringWidth(BaseCanvas.font,navText),originY+(BaseCanvas.rowHeight<<2)+rows.length*BaseCanvas.rowHeight,0x353535,false);
	    	    break;
	    	    
    		default:
    			break;
    	}

		// 繪製功能列
		g.setColor(0x353535);
		// Footer: the left button shows footerParts[0] and the right one always shows the fixed
		// back label, each backed by a bar exactly as wide as its text.
		g.fillRect(originX,originY+height-BaseCanvas.rowHeight,AppUtil.getStringWidth(BaseCanvas.font,footerParts[0]),BaseCanvas.rowHeight);
		g.fillRect(originX+width-AppUtil.getStringWidth(BaseCanvas.font,"返回"),originY+height-BaseCanvas.rowHeight,AppUtil.getStringWidth(BaseCanvas.font,"返回"),BaseCanvas.rowHeight);
		drawText(g,footerParts[0],originX,originY+height-BaseCanvas.rowHeight,0x9f9f9f,false);
		drawText(g,"返回",originX+width-AppUtil.getStringWidth(BaseCanvas.font,"返回"),originY+height-BaseCanvas.rowHeight,0x9f9f9f,false);
		
		// Redraws the footer with the button picked by focus filled green and its text white.
		if(highlight)
		{
			g.setColor(0x9ac80d);
			g.fillRect((focus==0) ? originX : originX+width-AppUtil.getStringWidth(BaseCanvas.font,"返回"),originY+height-BaseCanvas.rowHeight,(focus==0) ? AppUtil.getStringWidth(BaseCanvas.font,footerParts[0]) : AppUtil.getStringWidth(BaseCanvas.font,"返回"),BaseCanvas.rowHeight);
			drawText(g,footerParts[0],originX,originY+height-BaseCanvas.rowHeight,(focus==0) ? 0xffffff : 0x9f9f9f,false);
			drawText(g,"返回",originX+width-AppUtil.getStringWidth(BaseCanvas.font,"返回"),originY+height-BaseCanvas.rowHeight,(focus==1) ? 0xffffff : 0x9f9f9f,false);			
		}
    }
    
    // 文字跑馬燈
    private void drawText(Graphics g,String s,int x,int y,int color,boolean scrollingEnabled)
    {
    	g.setColor(color);
    	g.setClip(x,y,width,BaseCanvas.rowHeight);
    	// adj is how far the text overflows the clip width. It is used only when the text is wider
    	// than the clip.
    	final int adj = AppUtil.getStringWidth(BaseCanvas.font,s)-width;

    	// 文字長度大於框長
    	if(AppUtil.getStringWidth(BaseCanvas.font,s) > width && scrollingEnabled)
    	{
			// Marquee: each tick moves the text left by a fifth of the overflow. Example: text 300
			// px in a 240 px width gives adj 60 and a 12 px step, so the offset grows to 240 px at
			// tick 20 and jumps back when load() resets tick to 0.
			g.drawString(s,x-Math.abs(adj)/5*tick,y,Graphics.LEFT|Graphics.TOP);
		}
  		else
  		{
  			g.drawString(s,x,y,Graphics.LEFT|Graphics.TOP);
  		}
  		// Resets the clip from this one-row strip to the origin-based width×height rectangle, so
  		// later drawing is not cut to this row.
  		g.setClip(0,0,width,height);
    }

    // 繪製多行文字
	private void drawLines(Graphics g,String[] lines,int top,int color)
	{
		g.setColor(color);
		for(int i=0;i<visibleRows;i++)
			if(scrollRow+i < lines.length)
				g.drawString(lines[scrollRow+i],originX,top+i*BaseCanvas.rowHeight,Graphics.LEFT|Graphics.TOP);
	}

	
    // 讀入設定
    public final boolean load(String data) {
    	// Stays false unless a post (action 3), a body submit (action 2) or the action 9 browser
    	// open succeeds; that value is what state 2 returns.
    	boolean status = false;
    	
        // 初始化 
        this.entries = new Vector();

        // 設定物件參數
        this.data = data;
        
        // Remembers the screen shown before this one so state 2 can bring it back.
        this.display = Display.getDisplay(BaseCanvas.midlet);
    	final Displayable dis = display.getCurrent();
    	this.setFullScreenMode(true);
    	this.state = 0;
    	
	    // ------------------
	    // 容易發生錯誤之管線
	    // ------------------
	    while(true)
	    {
	    	// Each pass runs one state, then repaints, sleeps and advances tick. Only state 2, or
	    	// a parse failure in state 0, leaves the loop.
	    	switch(state)
	    	{
	    	
	    		// 狀態零:初始設定
	    		case 0:
			    	try
			    	{
				    	this.namePrefix = ResponseParser.getField(this.data,"name");
						// A missing or non-numeric count or type field makes parseInt throw. The
						// catch below turns any exception in this state into an error message and
						// a false result.
						this.count = Integer.parseInt(ResponseParser.getField(this.data,"count"));
						this.type = Integer.parseInt(ResponseParser.getField(this.data,"type"));
						this.titleParts = AppUtil.split(ResponseParser.getField(this.data,"title"),';');
				    	this.height = this.getHeight();
				    	this.width = this.getWidth();
				    	this.originX = 0;
				    	this.originY = 0;
						// Rows left after the title bar and footer: a height of 320 with rowHeight
						// 20 gives (320-40)/20 = 14.
						this.visibleRows = (this.height-(BaseCanvas.rowHeight<<1))/BaseCanvas.rowHeight;
						this.selectedRow = 0;
				    	
				    	// 讀入子項目
				    	for(int i=1;i<=this.count;i++)
				    		this.entries.addElement(ResponseParser.getField(this.data,this.namePrefix+i));
				    	
				    	// Clears any action left over from before a reload.
				    	action=0;
				    	
				    	switch(this.type)
				    	{
				    		// 文字型(編號5)
				    		case 5:
								highlight = true;
				    			this.contentLines = AppUtil.wrapText((String)this.entries.elementAt(1),this.width,BaseCanvas.font);
				    			this.footerParts = AppUtil.split((String)this.entries.elementAt(2),';');
				    			// A footer entry reads "label;key=value". footerParts[0] is the
				    			// left label, footerActions[0] is the text before the first '='
				    			// and footerActions[1] the text after it, so "href=X" gives "href"
				    			// and "X". Without an '=', substring(0,-1) throws and load()
				    			// reports failure.
				    			this.footerActions[0] = this.footerParts[1];
				    			this.footerActions[0] = this.footerActions[0].substring(0,this.footerActions[0].indexOf("="));
				    			this.footerActions[1] = this.footerParts[1];
				    			this.footerActions[1] = this.footerActions[1].substring(this.footerActions[1].indexOf("=")+1,this.footerActions[1].length());
				    			break;
				    	
				    		// 留言對話盒(編號6)		
				    		case 6:
					
								// Type 6 reserves four rows above the body, so a height of 320
								// with rowHeight 20 gives (320-80)/20 = 12 visible rows.
								this.visibleRows = (this.height-(BaseCanvas.rowHeight<<2))/BaseCanvas.rowHeight;
								this.footerParts = AppUtil.split((String)this.entries.elementAt(2),';');
								this.footerActions[0] = this.footerParts[1];
								this.footerActions[0] = this.footerActions[0].substring(0,this.footerActions[0].indexOf("="));
								this.footerActions[1] = this.footerParts[1];
								this.footerActions[1] = this.footerActions[1].substring(this.footerActions[1].indexOf("=")+1,this.footerActions[1].length());
								break;
				    	
				    		// 單格滾行型(編號7)
					    	case 7:
					    		// In type 7, entry 0 is not read and entry 1 is the footer.
					    		this.footerParts = AppUtil.split((String)this.entries.elementAt(1),';');
				    			this.footerActions[0] = this.footerParts[1];
				    			this.footerActions[0] = this.footerActions[0].substring(0,this.footerActions[0].indexOf("="));
				    			this.footerActions[1] = this.footerParts[1];
				    			this.footerActions[1] = this.footerActions[1].substring(this.footerActions[1].indexOf("=")+1,this.footerActions[1].length());
				    			break;
				    			
				    		// 上下選單型(編號8)
					    	case 8:
					    		// In type 8, every entry but the last is a list row of the form
					    		// "text;link". The last entry holds the navigation data.
					    		this.rows =new String[this.count-1][3];
					    		this.footerParts =new String[2];

					    		// 使用自訂Split方法
				       			for (int i=0;i<this.count-1;i++)
				       			{
									final String[] values = AppUtil.split((String)this.entries.elementAt(i),';');
									this.rows[i][0]=values[0];
									this.rows[i][1]=values[1];
				       			}
				       			// Navigation fields by index: 0 holds "key=urlPrefix" for page
				       			// loads, 1 the current page shown between the arrows, 2 the last
				       			// page, 3 the footer label and 4 the footer action.
				       			this.navParts = AppUtil.split((String)this.entries.elementAt(this.count-1),';');
				       			this.footerParts[0] = this.navParts[3];
				       			this.footerParts[1] = this.navParts[4];
				       			this.footerActions[0] = this.footerParts[1];
				       			this.footerActions[0] = this.footerActions[0].substring(0,this.footerActions[0].indexOf("="));
				       			this.footerActions[1] = this.footerParts[1];
				       			this.footerActions[1] = this.footerActions[1].substring(this.footerActions[1].indexOf("=")+1,this.footerActions[1].length());
				       	 		
				       			// 計算最後一行導覽列精確寬度
				       			this.navWidth[0] = AppUtil.getStringWidth(BaseCanvas.font,"[首]");
				       			this.navWidth[1] = AppUtil.getStringWidth(BaseCanvas.font,"[<]");
				       			this.navWidth[2] = AppUtil.getStringWidth(BaseCanvas.font,"[>]");
				       			this.navWidth[3] = AppUtil.getStringWidth(BaseCanvas.font,"[尾]");
				       			
				       			// 計算最後一行各選項X軸座標
								this.navX[0] = this.width-AppUtil.getStringWidth(BaseCanvas.font,"[首][<]"+this.navParts[1]+"[>][尾]");
								this.navX[1] = this.width-AppUtil.getStringWidth(BaseCanvas.font,"[<]"+this.navParts[1]+"[>][尾]");
								this.navX[2] = this.width-AppUtil.getStringWidth(BaseCanvas.font,"[>][尾]");
								this.navX[3] = this.width-AppUtil.getStringWidth(BaseCanvas.font,"[尾]");
								
								// Starting point for the page arithmetic in action 7. It throws if
								// the page field is not a number.
								this.pageNum = Integer.parseInt(this.navParts[1]);
								break;
						    			
				    				
				    		// 標準圖文型(編號：99)
				    		case 99:
					    		highlight = true;
				    			// In type 99, entry 0 is the body and entry 1 is the footer.
				    			this.contentLines = AppUtil.wrapText((String)this.entries.elementAt(0),this.width,BaseCanvas.font);
				    			this.footerParts = AppUtil.split((String)this.entries.elementAt(1),';');
				    			this.footerActions[0] = this.footerParts[1];
				    			this.footerActions[0] = this.footerActions[0].substring(0,this.footerActions[0].indexOf("="));
				    			this.footerActions[1] = this.footerParts[1];
				    			this.footerActions[1] = this.footerActions[1].substring(this.footerActions[1].indexOf("=")+1,this.footerActions[1].length());
					    		break;
				    		default: 
				    			
				    				
				    	}
				    	// The canvas is shown only after every field has parsed.
				    	BaseCanvas.show(this);
			    	} 	catch (Exception e) {
			    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
						return false;
					}
	    			// Parsing succeeded, so the loop moves on to waiting for key-driven actions.
	    			state = 1;
	    			break;

					// 狀態一:等待選取
	    			case 1:
					    // 點擊連結
					    if(action==4)
					    {
					    	try
					    	{
					    		// Opens the footer value as a link. The state stays 1, so this
					    		// screen remains after the browser call.
					    		BaseCanvas.openUrl(footerActions[1], 
									"無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-00000000\n服務時間:AM10:00~PM7:00");
					    	}	catch (Exception e) {
					    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
							}
					    }
					    // 點擊發表留言
					    else if (action==3)
						{
					    	try
					    	{   				
						    	// Both parts are needed. subject starts as a prompt string, so in
						    	// practice the body decides this.
						    	if(this.bodyText!=null && this.subject!=null)
						    	{        			
									// Cleared before the request so it holds only this post's
									// response. The request is the action value followed by the
									// escaped subject, a comma and the escaped body.
									pendingUrl="";
									result=AppUtil.fetchText(footerActions[1]+AppUtil.escapeForHtml(this.subject)+","+AppUtil.escapeForHtml(this.bodyText),0,1);
									// "-1" from fetchText is the failure marker. Once the request
									// has been sent, the screen ends (state 2) whether or not it
									// succeeded.
									if(result.equals("-1"))
							    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
									else
									{
										status=true;
										pendingUrl=result;
									}
						    		state=2;
						    	}
						    	else
						    		BaseCanvas.showError("沒有輸入發表標題或內文!請重新輸入");
					    	}	catch (Exception e) {
					    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
							}
						}
					    // 點擊送出內文
					    else if(action==2)
				    	{
				    		try
				    		{
				    			if(this.bodyText == null)
				    				BaseCanvas.showError("請輸入內文"); 
				    			else	
				    			{
				    				// Appends the escaped body to the action value. A successful
				    				// response is kept in homeUrl, and the screen ends either way.
				    				final String response=AppUtil.fetchText(footerActions[1]+AppUtil.escapeForHtml(bodyText),0,1);
				    				if(response.equals("-1"))
				    					BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
				    				else
				    				{
				    					status=true;
				    					homeUrl = response;
				    				}
				    				state=2;
				    			}
				    		}	 catch (Exception e) {
					    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
							}
				    	}
					    // 點擊輸入文字
					    else if(action==5)
					    {
					    	// 輸入標題
					    	try
					    	{
								// In type 6, row 0 edits the subject. Every other case edits the
								// body and rewraps it into contentLines for paint. waitForInput
								// blocks this loop until input returns.
								if(selectedRow==0 && type==6)
								{
									inputBox = new TextInput(20,"發表文章標題","字數限定20",0);
									subject = inputBox.waitForInput(this);
								}
								// 輸入內文		
								else
								{
									inputBox = new TextInput(50,"發表文章","字數限定50",0);
									this.bodyText = inputBox.waitForInput(this);
									
									// 換行字串
									contentLines = AppUtil.wrapText(this.bodyText,this.width,BaseCanvas.font); 
								}
					    	} catch (Exception e) {
					    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
							}
					    }
	    				// 點擊切換新頁
					    else if(action==7)
				    	{
							try
							{
								// 計算新的網址頁碼 (首=0 <=pageNum-1 >=pageNum+1 尾=最大頁碼)
								if(this.navIndex==0)
									this.pageNum=0;
								else if(this.navIndex==1){
									this.pageNum--;
									if(this.pageNum<0)
										this.pageNum=0;
								}
								else if(this.navIndex==2){
									this.pageNum++;
									if(this.pageNum>Integer.parseInt(this.navParts[2]))
										this.pageNum=Integer.parseInt(this.navParts[2]);
								}
								else if(navIndex==3)
									this.pageNum=Integer.parseInt(this.navParts[2]);
	
								// The URL prefix is the text after '=' in navParts[0], and the
								// page number is appended to it.
								String footerUrl = this.navParts[0];
								String urlPrefix = footerUrl.substring(footerUrl.indexOf("=")+1,footerUrl.length());
					    			   
								// 載入這頁
				    			final String response=AppUtil.fetchText(urlPrefix+this.pageNum,0,1);
				    				// On failure data is unchanged, so state 3 re-parses the same
				    				// page. On success the new page's fields are parsed.
				    				if(response.equals("-1"))
				    					BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
				    				else
				    				    this.data = response;
				    			state = 3;
							}	catch (Exception e) {
					    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
							}
					   	}
				    	else if(action==6 )
						{
				    		try
				    		{  
								// 下載選定項目	結果
								final String response = AppUtil.fetchText(footerActions[1],0,1);
								if(response.equals("-1"))
									BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
								else
								{
									this.child = new ContentLoader();
									
									// 判別為標準圖文型		
									if(Integer.parseInt(ResponseParser.getField(response,"type"))==99)
									{
										// 載入該子項目
							    		if(child.load(response))
							    		{
							    			// A type 99 child that returns true ends this screen
							    			// as well.
							    			isInline = true;
								    		this.state=2;
							    		}	
									}
									// 判別為非標準型
									else
									{
										isInline = false;
										
										// 載入該子項目
							    		if(child.load(response))
							   			{
								    		// For any other child type that returns true, this
								    		// screen re-parses homeUrl as its data.
								    		this.data = homeUrl;        			
								    		state = 3;   
							    		}
									}
								}
							}	catch(Exception e1){
							  	BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
							}
			    		}
	   					else if(action==8)   // [8:上下選單型]
					    {
	   						try
	   						{
							   	// Row indices here run from 0 to count-2, and each opens its own
							   	// link when one is set.
							   	if(rows[selectedRow][1]!=null)
									BaseCanvas.openUrl(rows[selectedRow][1], 
										"無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-00000000\n服務時間:AM10:00~PM7:00");
	   						}	 catch(Exception e1){
						      	BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
						    }
	   					}
	   					else if(action==9)
	   					{
	   						try
	   						{
		   						// The footer value is split at its first '/' and ','. From
		   						// "x//a,b", the text from two chars after '/' up to ',' is "a" and
		   						// the rest is "b".
		   						status = this.openBrowser(footerActions[1].substring(footerActions[1].indexOf("/")+2,footerActions[1].indexOf(",")),
		   														footerActions[1].substring(footerActions[1].indexOf(",")+1,footerActions[1].length()));
		   						if(status)
		   						{
				    				// Only after a successful open, a fresh child shows the
				    				// progress messages, which blocks for about ten seconds. The
				    				// screen ends either way.
				    				this.child = new ContentLoader();
									
									// 顯示處理進度訊息
									this.child.showMessages();
		   						}
		   						state = 2;
	   						}	catch (Exception e) {
					    		BaseCanvas.showError("連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試");
							}
	   					}
					    
					    // Reset after every pass, so each requested action runs once. A key press
					    // that set action while this pass ran is dropped.
					    action = 0;      
						break;
						
				    // 狀態二:結束
					case 2:
						
						// 恢復主執行緒畫面
					   	BaseCanvas.show(dis);
					   	
					   	// 結束時清除項目陣列
					   	entries = null;		
					    // Resets action and focus so the next call starts clean.
					    action = 0;		// 清除動作
					    focus = 0;
				    	return status;  // 回傳處理結果
					
					// 狀態三:重新載入
					case 3:   
						
				    	// 清除項目陣列
				        this.entries.removeAllElements();
		
				    	// 回到初始設定
					    state = 0;
					    break;
					default:   	
						
					
				}
	    		
			// 動畫刷新處理
	    	this.repaint();	    	
	    	AppUtil.sleep(100);
			// tick counts 0..20 and wraps, so it repeats about every two seconds of 100 ms sleeps
			// and drives the marquee offset.
			this.tick = this.tick + 1>20 ? 0:this.tick+1;
			
	    }	// END WHILE
    }
    
    // 顯示處理進度訊息
    public final boolean showMessages()
    {
    	// Saves the current screen to restore afterwards.
    	this.display = Display.getDisplay(BaseCanvas.midlet);
    	final Displayable dis = display.getCurrent();
    	this.messageMode = true;
    	// The box is one row per message, and its width is the measured width of one of the
    	// message strings. It is centred on the canvas.
    	this.height = BaseCanvas.rowHeight*messages.length;
    	this.width = AppUtil.getStringWidth(BaseCanvas.font,"註冊使用權...");
    	this.originX = (this.getWidth()-this.width)/2;
    	this.originY = (this.getHeight()-this.height)/2;
      	BaseCanvas.show(this);
    	// One tick per second until tick reaches 10, which adds a message every two seconds. tick
    	// is never reset here, so this relies on a fresh instance.
    	do
    	{
  			this.repaint();
	    	this.tick++;
  			AppUtil.sleep(1000);

    	} while(this.tick<10);
      	// Restores the saved screen; the return value is always true.
      	BaseCanvas.show(dis);
    	return true;
    }
  	
    // 鍵盤點擊事件
    protected final void keyPressed(int keyCode) {

		// Maps the raw key to a game action, so arrow keys and fire behave the same on different
		// keypads.
		int keyEvent = this.getGameAction(keyCode);
		
    	// Keys are ignored in message mode. Elsewhere they only set fields that the load() loop
    	// and paint read.
    	if(!messageMode) {
			switch(type) {
				
		    	// 文字型事件 編號5
				case 5:
					switch(keyEvent) {
						// 點擊上鍵
						case Canvas.UP:
							
							// Page up by visibleRows, clamped at 0: scrollRow 3 with 14 visible
							// rows goes to 0.
							scrollRow = scrollRow > visibleRows ? 
											scrollRow-visibleRows : 
											0; 
							break;
							
						// 點擊向左鍵
						case Canvas.LEFT:
							
							// 切換功能列選取項目
							focus = 0;
							break;
							
						// 點擊向右鍵
						case Canvas.RIGHT:
							// 切換功能列選取項目
							focus = 1;
							break;
							
						// 點擊下鍵
						case Canvas.DOWN:
							
							// Page down only if another page start exists: with 30 lines and 14
							// rows, 0→14→28, and then it stays at 28.
							scrollRow = scrollRow+visibleRows < contentLines.length ? 
											scrollRow+visibleRows : 
											scrollRow;
							break;
							
						// 點擊確認鈕
						case Canvas.FIRE:
							
							// 左鈕執行動作,右鈕結束
							if(focus == 0)
							{
								// The left button acts only when its key contains "href". The
								// right button always ends the screen.
								if (footerActions[0].indexOf("href")!=-1)
									action=4;
							}
							else
								state = 2;
							break;
							
						default:
							break;
					}
					break;
					
				// 留言對話盒事件 編號6		
				case 6:
					switch(keyEvent)
					{
						case Canvas.UP:
							// Wraps through rows 0..2: up from 0 gives (−1+3)%3 = 2, the footer.
							selectedRow = (--selectedRow+3)%3;
							break;
						case Canvas.LEFT:
							// 切換功能列選取項目
							focus = 0;
							break;
						case Canvas.RIGHT:
							// 切換功能列選取項目
							focus = 1;
							break;
						case Canvas.DOWN:
							selectedRow = ++selectedRow%3;
							break;
						case Canvas.FIRE:
							// 選取底部功能列
							if(selectedRow==2)
							{
								// 左鈕執行動作,右鈕結束
								if(focus == 0)
								{
									// On the footer, the left button opens a link for an "href"
									// key and otherwise posts (action 3, since type is 6 here).
									if (footerActions[0].indexOf("href")!=-1)
										action=4;
									else if (type==6)
										action=3;
									else
										action=2;
								}
								else
								{
									state = 2;
								}
							}
							else
							{
								// Fire on the subject or body row opens text input for that row.
								action=5;
							}
							break;
						default:
							break;
					}
					// The footer drawing highlight follows whether the footer row is selected.
					if(selectedRow==2)
						highlight = true;
					else
						highlight = false;
					break;
					
				// 單格滾行型事件 編號7
				case 7:
					switch(keyEvent)
					{
						case Canvas.UP:
							// Type 7 has two rows: the body (0) and the footer (1).
							selectedRow = 0;
							break;
							
						case Canvas.LEFT:
							// 切換功能列選取項目
							focus = 0;
							break;
						case Canvas.RIGHT:
							// 切換功能列選取項目
							focus = 1;
							break;
						case Canvas.DOWN:
							selectedRow = 1;
							break;
						case Canvas.FIRE:
							// 選取底部功能列
							if(selectedRow==1)
							{
								if(focus == 0)
								{
									// In type 7 the type==6 test is false, so a non-href left
									// button submits the body (action 2).
									if (footerActions[0].indexOf("href")!=-1)
										action=4;
									else if (type==6)
										action=3;
									else
										action=2;
								}
								else
								{
									state = 2;
								}
							}
							else
							{
								action=5;
							}
							break;
						default:
							break;
					}
					if(selectedRow==1)
						highlight = true;
					else
						highlight = false;
					break;
					
				// 上下選單型事件 編號8
				case 8:
					switch(keyEvent)
					{
						case Canvas.UP:
							// Up stops at row 0, the heading.
							selectedRow--;
							if(selectedRow <=0)
								selectedRow=0;
							break;
						case Canvas.LEFT:
							
							// On the footer row, left and right switch buttons. On any other row
							// they move navIndex, which wraps over the four navigation buttons.
							if(selectedRow == count)
								focus = 0;
							else
								navIndex = (--navIndex+this.navX.length) % this.navX.length;
							break;
						case Canvas.RIGHT:
							
							if(selectedRow == count)
								focus = 1;
							else
								navIndex = ++navIndex % this.navX.length;
							break;
						case Canvas.DOWN:
							// Down stops at count, the footer row.
							selectedRow++;
							if(selectedRow >= count)
								selectedRow=count;
							break;
						case Canvas.FIRE:
							// 選取底部功能列
							if(selectedRow == count)
							{
								if(focus == 0)
								{
									// On the footer, the left button opens a link for an "href"
									// key and otherwise loads the selected result (action 6).
									if (footerActions[0].indexOf("href")!=-1)
										action=4;
									else
										action=6;
								}
								else
								{
									state = 2;
								}
							}
							// 點擊跳頁鈕
							else if(selectedRow == count-1)
							{
								// The navigation row loads the page picked by navIndex.
								action=7;
							}		
							// 開啟項目連結
							else
								action=8;
							break;
						default:
							break;
					}
					if(selectedRow == count)
						highlight=true;
					else
						highlight = false;
					break;
					
					// 標準圖文型事件 編號99
				case 99:
					
					switch(keyEvent)
					{
					
						case Canvas.UP:						
							// 向上捲動行數
							scrollRow = scrollRow > visibleRows ? 
											scrollRow-visibleRows : 
											0; 
							break;
							
						case Canvas.LEFT:
		
							focus = 0;
							break;
							
						case Canvas.RIGHT:
						
							focus = 1;
							break;
							
						case Canvas.DOWN:
						
							// 向下捲軸
							scrollRow = scrollRow+visibleRows < contentLines.length ? 
											scrollRow+visibleRows : 
											scrollRow;
							break;
							
						case Canvas.FIRE:
							// 確認
							if(focus == 0)
							{
								// The left button runs the browser and progress step (action 9).
								// The right button ends the screen.
								action=9;
							}
							else
								state = 2;
							break;
							
						default:
							break;
					}

					break;
					
	    		default:
		}
		}

    }
}
