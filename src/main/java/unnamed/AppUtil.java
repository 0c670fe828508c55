package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ItemStateListener;

/**
 * 대화 상자, 문자열, 리소스 및 HTTP 요청을 위한 유틸리티.
 */
public final class AppUtil
{
    /**
     * 마지막으로 읽은 리소스 파일의 바이트 수.
     */
    public static int dataLength;
    /**
     * 요율 항목 수만큼 할당되는 배열.
     */
    public static int[] rateValues;
    /**
     * 선택 대화 상자 라디오 버튼을 저장하는 선택 그룹.
     */
    public static ChoiceGroup choiceGroup;
    /**
     * 대화 상자에 사용되는 디스플레이 객체.
     */
    private static Display display;
    /**
     * 대화 상자를 닫을 때 true로 설정된다.
     */
    public static boolean dialogDismissed;
    /**
     * 선택 대화 상자를 열 때 설정되는 값.
     */
    public static int choiceResult;

    /**
     * 대화 상자를 표시하고 사용자가 닫을 때까지 기다린 뒤 이전 화면으로 돌아간다.
     *
     * @param title     대화 제목.
     * @param label     대화 내용.
     * @param action    명령 레이블.
     * @param ac        사용되지 않음.
     * @param display   사용할 디스플레이 개체.
     * @param cl        명령을 처리할 CommandListener.
     */
    public static void showDialog(String title, String label, String action , Runnable ac, Display display, CommandListener cl)
    {
        // Kept in a static field so setCurrentAndWait can reach the display after this method
        // returns control to the loop below.
        AppUtil.display = display;
        // Remembered before the dialog replaces it, so the same screen is restored once the dialog
        // is dismissed.
        final Displayable current = display.getCurrent();
        sleep(200);

        final Form f = new Form(title);
		f.append(label);
        f.addCommand(new Command(action, Command.OK, 1));
        f.setCommandListener(cl);

        // The flag is cleared before the form shows, so an answer given at once is kept; the
        // command listener must set it to true to end the wait loop below.
        dialogDismissed = false;
        setCurrentAndWait(f);

        // Blocks the calling thread in 200 ms steps, so this must not run on the thread that
        // delivers command events, or the flag can never be set.
        while(!dialogDismissed)
            sleep(200);

        setCurrentAndWait(current);
    }

    /**
     * 두 가지 선택지가 있는 대화 상자를 표시하고 사용자가 닫을 때까지 기다린다.
     *
     *
     * @param title         	제목
     * @param label         	선택 그룹 레이블
     * @param alternative0     	두 번째로 추가되는 선택지
     * @param alternative1     	첫 번째로 추가되는 선택지
     * @param ac                사용되지 않음
     * @param display           screen object
     * @param cl                a class that handles the commands and item changes
     */
    public static void showChoiceDialog(String title, String label, String alternative0, String alternative1, Runnable ac, Display display, CommandListener cl)
    {
        AppUtil.display = display;
        final Displayable current = display.getCurrent();
        sleep(200);

		final Form f = new Form(title);
        choiceGroup = new ChoiceGroup(label, Choice.EXCLUSIVE);
        // alternative1 is appended first, so it is index 0 of the choice group and alternative0 is
        // index 1.
        choiceGroup.append(alternative1, null);
        choiceGroup.append(alternative0, null);

        f.append(choiceGroup);

        f.addCommand(new Command("\u78ba\u8a8d", Command.OK, 1));

        f.setCommandListener(cl);
        // The listener must also implement ItemStateListener, or this cast throws
        // ClassCastException.
        f.setItemStateListener((ItemStateListener)cl);

        dialogDismissed = false;
        // choiceResult starts as the current clock value, not as a selection index; the listener
        // is expected to overwrite it.
        choiceResult = Clock.now();
        setCurrentAndWait(f);

        while(!dialogDismissed)
            sleep(200);

        setCurrentAndWait(current);
    }

    /**
     * Sets a Displayable as the current screen and waits for it to take
     * effect before returning.
     */
    private static void setCurrentAndWait(Displayable next)
    {
        display.setCurrent(next);
        // setCurrent may take effect later, so this polls until the display reports the new
        // screen.
        while (display.getCurrent() != next)
            sleep(100);
    }

    /**
     * Attempts to wait 'millis' milliseconds.
     *
     * The usual JVM caveat about how sleep() does not guarantee a precise
     * interval holds true here. An interruption is ignored.
     *
     * @param millis delay in milliseconds
     */
    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * 문자열을 주어진 문자로 분할한다.
     *
     * @param str        분할할 문자열
     * @param divideChar 구분 문자
     * @return 분할된 문자열 배열, str이 null이거나 비어 있으면 null
     */
    public static final String[] split(String str, char divideChar)
    {
        // Both a null and an empty string give null rather than an empty array, so callers must
        // check for null.
        if ((str == null) || (str.length() == 0))
            return null;
        Vector v = new Vector();
        // The index -1 marks the end: once no divider remains, the tail is added and the loop
        // stops.
        for (int i = 0; i != -1;)
        {
            int idx = str.indexOf(divideChar, i);
            if (idx == -1)
            {
                v.addElement(str.substring(i));
                i = -1;
            }
            else
            {
                // Adjacent dividers and a leading or trailing divider each yield an empty string,
                // e.g. "a,,b," split on ',' gives "a", "", "b", "".
                v.addElement(str.substring(i, idx));
                i = idx + 1;
            }
        }
        String[] as = new String[v.size()];
        for (int i = 0; i < v.size(); i++)
            as[i] = (String)v.elementAt(i);

        return as;
    }

    /**
     * 숫자가 세 자리가 되도록 앞에 0을 채운다.
     *
     * @param i           숫자
     * @param placeholder 사용되지 않음
     * @return 세 자리 이상의 문자열
     */
    public static String padNumber(int i, int placeholder)
    {
        String s = i +"";
        // Only shorter numbers are padded, e.g. 7 becomes "007" and 1234 stays "1234"; a negative
        // number such as -5 becomes "0-5".
        if(s.length() < 3){
        	int loops = 3 - s.length();
        	String padding = "";
            for(int j = 0; j < loops; j++) padding += "0";
            
            s = padding + s;
        }
        return s;
    }

    /**
     * 텍스트를 주어진 너비로 줄바꿈한다. '*'는 강제 줄바꿈이다.
     * 너비보다 긴 단어는 분할하지 않는다.
     *
     * @param str	줄바꿈할 문자열.
     * @param width     한 줄의 최대 너비.
     * @param f	    너비 계산에 사용할 글꼴.
     * @return	줄 단위 문자열 배열, str이 null이면 null.
     */
    public static String[] wrapText(String str, int width, Font f)
    {
        if (str == null)
            return null;

        StringBuffer sb = new StringBuffer();
        Vector v = new Vector();

        int currentLineWidth = 0;
        int start = 0;
        int end = str.length() - 1;
        for (int i = 0; i <= end; i++)
        {
            char c = str.charAt(i);
            // A word ends at the last character, at any character of 256 or above, or at one of
            // these break characters, so every CJK character is wrapped on its own.
            if ((i == end) || (c >= 256) || (c == ' ') || (c == '-') || (c == '*') || (c == ',') ||
            		(c == '.') || (c == '@') || (c == '?') || (c == '!') || (c == ':') || (c == ';') ||
            		(c == '>') || (c == '<')) {
                // A space or '*' is left out of the word; other break characters stay at the end
                // of their word.
                String word = str.substring(start, ((i + ((c == ' ' || c == '*') ? 0 : 1))));
                int wordLength = getStringWidth(f, word);
                
                currentLineWidth += wordLength;

                // When the word does not fit, the current line is closed and the word starts the
                // next one, even if it alone is wider than the line.
                if (currentLineWidth > width)
                {
                    currentLineWidth = wordLength;
                    v.addElement(sb.toString());
                    sb.setLength(0);
                }
                sb.append(word);
                if(c == ' '){
                	wordLength = f.charWidth(' ');
                	currentLineWidth += wordLength;
                	sb.append(' ');
                }
                
                // '*' closes the line at once and is never written into the output.
                if(c == '*'){
                	currentLineWidth = 0;
                    v.addElement(sb.toString());
                    sb.setLength(0);
                }
                
                start = i + 1;
            }
        }
        // The last line is always added, so an empty input gives one empty line.
        v.addElement(sb.toString());
        sb.setLength(0);

        String[] as = new String[v.size()];
        for (int i = 0; i < as.length; i++)
            as[i] = (String)v.elementAt(i);

        return as;
    }

    /**
     * 글꼴 높이를 반환한다.
     *
     * @param unused  사용되지 않음
     * @param f       글꼴
     * @return 글꼴 높이
     */
    public static int getFontHeight(boolean unused, Font f)
    {
            return f.getHeight();
    }
    
    /**
     * String의 실질적 길이를 되돌린다.
     * @param f Font이다.
     * @param str StringType이다. 
     * @return int type으로 길이를 되돌린다.
     */
    public static int getStringWidth(Font f, String str) {
		if(f == null) return 0;
		if(str == null || str.length() == 0) return 0;
		return f.stringWidth(str);
	}
    
    /**
     * Reads the file 'filename' and decrypts it by repeatedly subtracting the
     * bytes of the file 'keyfile'. Returns the undecrypted contents if the key
     * cannot be applied.
     */
    public static byte[] decryptResource(String filename, String keyfile)
    {
        DataInputStream keysIS = null;
        DataInputStream filesIS = null;

        byte[] decryptedByteData = null;
        byte[] encryptedByteData = null;
        boolean isDecrypted = true;
        try
        {
            filesIS = ResourceLoader.openStream(filename);
            // available() gives the whole size only for resources that report it at once; read()
            // may return fewer bytes than the buffer holds.
            encryptedByteData = new byte[filesIS.available()];
            int bytesRead = filesIS.read(encryptedByteData);

            decryptedByteData = new byte[bytesRead];

            try
            {
                keysIS = ResourceLoader.openStream(keyfile);
                byte[] key = new byte[keysIS.available()];

                keysIS.read(key);

                if (key == null || encryptedByteData == null)
                    throw new IllegalArgumentException();

                int counter = 0;
                byte[] decBytes = new byte[encryptedByteData.length];
                System.arraycopy(encryptedByteData, 0, decBytes, 0, encryptedByteData.length);

                // The key is applied over and over: for a 10-byte file and a 4-byte key, two full
                // passes cover bytes 0 to 7 and the remainder loop uses key bytes 0 and 1 for
                // bytes 8 and 9.
                for (int i = 0; i < (encryptedByteData.length / key.length); i++)
                {
                    for (int j = 0; j < key.length; j++)
                        decBytes[counter++] -= key[j];
                }
                for (int i = 0; i < (encryptedByteData.length % key.length); i++)
                {
                    decBytes[counter++] -= key[i];
                }               
                decryptedByteData = decBytes;

            }
            catch (Exception e)
            {
                // On any key failure the raw file contents are returned instead of the partial
                // result.
                isDecrypted = false;
                System.out.println("Get key error: keyname=" + keyfile + "Exception=" + e.toString());
            }
            // dataLength is set only after a successful file read, and callers use it to size the
            // string they build.
            dataLength = bytesRead;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (filesIS != null)
            {
                try
                {
                	filesIS.close();
                    keysIS.close();
                }
                catch (Exception e)
                {
                }               
            }
            // Returning from finally discards any exception raised in the try blocks.
            if(isDecrypted){
                return decryptedByteData;
            }else{
            	return encryptedByteData;
            }
        }
    }

    /**
     * Decrypts the resource and returns, for each of its first 'length' lines,
     * the text after '=' without the last character.
     */
    public static String[] readParameters(String filename, int length){
    	String[] sStr = new String[length];
        byte[] dataBytes = decryptResource(filename, "key");
        // Uses the length of the last read rather than the array length.
        String[] sList = split(new String(dataBytes, 0, dataLength), '\n');
        try{
        	for (int iCnt = 0;iCnt < length; iCnt++)
            {
				// Takes the text after the first '=' and drops the last character of each line,
				// e.g. "a=12\r" gives "12"; a failing line leaves it and all later entries null.
				sStr[iCnt] = sList[iCnt].substring(sList[iCnt].indexOf("=") + 1, sList[iCnt].length() - 1);
			}
		} catch(Exception e){
			 System.out.println("parameters " + filename +" Error Exception=" + e.toString());
		}
        return sStr;
    }
    /**
     * Decrypts the rate resource and fills the rate table with the "rate-" and
     * "gameitem" entries.
     */
    public static void loadSmsRates(int gametype)
    {
		// The table is replaced before parsing, so a failed load leaves it empty or partly filled.
		BrowserLauncher.rateTable = new Hashtable();
        try
		{
			byte[] dataBytes = decryptResource("sns", "key");
			int rateCount = 0;
			String[] sList = split(new String(dataBytes, 0, dataLength), '\n');
			// Lines before the first line containing "gitem" are rate entries, and that line and
			// all after it are game item entries.
			for(int i = 0;i < sList.length; i++){// number of rate
				if(sList[i].indexOf("gitem") != -1){
					rateCount = i;
					break;
				}
			}
			// If no line contains "gitem", rateCount stays 0 and every line is parsed as a game
			// item.
			rateValues = new int[rateCount];
			for (int iCnt = 0;iCnt < rateCount; iCnt++)
            {
				// The key drops the first character before '=', e.g. "r100=5" is stored as
				// "rate-100" with value "5".
				BrowserLauncher.rateTable.put("rate-"+sList[iCnt].substring(1, sList[iCnt].indexOf("=")), sList[iCnt].substring(sList[iCnt].indexOf("=") + 1, sList[iCnt].length()).trim());
			}
			for (int iCnt = rateCount;iCnt < sList.length; iCnt++)
            {
				// The key drops the first five characters before '=', e.g. "gitem3=20" is stored
				// as "gameitem3" with value "20".
				BrowserLauncher.rateTable.put("gameitem"+sList[iCnt].substring(5, sList[iCnt].indexOf("=")), sList[iCnt].substring(sList[iCnt].indexOf("=") + 1, sList[iCnt].length()).trim());
			}
		}
		catch (Exception e)
		{
		}
		System.out.println("SMSAutoSender.rateTable="+BrowserLauncher.rateTable.toString());
    }

    /**
     * @param url
     * 		request URL; for POST the part after '?' is sent as the body
     * @param method
     * 		if =0 method is 'GET', otherwise 'POST'
     * @param encoding
     *  	passed on to the request that follows a redirect
     * @param maxLength
     * 		maximum number of bytes to read
     * @return the response bytes, or null on error
     */
    private static byte[] httpRequest(String url, int method, int encoding, int maxLength)
    {
        HttpConnection hc = null;
        OutputStream os = null;
        DataInputStream dis = null;

        byte[] resultData = null;
        try
        {
            if(method == 0){
            	// 0/GET
                hc = (HttpConnection) Connector.open(url);
                hc.setRequestMethod(HttpConnection.GET);
            }
            else{
            	//1/POST
                hc = (HttpConnection) Connector.open(url.substring(0, url.indexOf("?")));
                hc.setRequestMethod(HttpConnection.POST);

                os = hc.openOutputStream();

                byte temp[] = url.substring(url.indexOf("?")+1).getBytes();
                for(int i=0; i<temp.length; i++)
                	System.out.println("AAtemp["+i+"]="+temp[i]);
                // The query part is sent as the request body in the platform default encoding.
                os.write(url.substring(url.indexOf("?")+1).getBytes());
                os.flush();
            }

            int rc = hc.getResponseCode();
            if (rc != HttpConnection.HTTP_OK && rc !=HttpConnection.HTTP_MOVED_TEMP)
                throw new IOException("HTTP response code: " + rc);
            String loc = url;
            // A 302 is followed by a new request with the same method; the recursion has no depth
            // limit and the follow-up read is capped at 2048 bytes.
            if(rc ==HttpConnection.HTTP_MOVED_TEMP){
            	loc = hc.getHeaderField("location");
            	resultData = httpRequest(loc, method, encoding, 2048);
            }
            else{
	            // read the response one byte at a time up to maxLength
	            dis = hc.openDataInputStream();
	            byte[] tempData = new byte[maxLength];
	            int actualLength = 0;
	            int numBytesRead = 0;
	            // Reads one byte per call and stops at end of stream or when the buffer of
	            // maxLength bytes is full, so longer responses are cut.
	            while ((numBytesRead = dis.read(tempData, actualLength, 1)) > 0
		                    && (actualLength += numBytesRead) != tempData.length)
			            ;
	            resultData = new byte[actualLength];
	            System.arraycopy(tempData, 0, resultData, 0, actualLength);
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (Exception e)
                {
                }
            }
            if (os != null)
            {
                try
                {
                	os.close();
                }
                catch (Exception e)
                {
                }
            }
            if (hc != null)
            {
                try
                {
                    hc.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        // Null is returned for any failure, including non-200 responses.
        return resultData;
    }

    /**
     * @param url
     * @param method
     * 		if =0 method is 'GET'
     * @param encoding
     *  	0 default, 1 UTF-8, 2 BIG5, 3 ISO8859_1, else microedition.encoding
     * @return the response text, null if empty, "-1" if it cannot be decoded
     */
    public static String fetchText(String url, int method, int encoding)
    {

    	return fetchString(url, method, null, null, encoding, 2048);
    }
    /**
     * @param url
     * @param method
     * 		if =0 method is 'GET'
     * @param field
     * 		unused
     * @param value
     * 		unused
     * @param encoding
     *  	0 default, 1 UTF-8, 2 BIG5, 3 ISO8859_1, else microedition.encoding
     * @param maxLength
     * 		maximum number of bytes to read
     * @return the response text, null if empty, "-1" if it cannot be decoded
     */
    public static String fetchString(String url, int method, String field, String value, int encoding, int maxLength)
    {
        String result = null;
        byte[] byteData = null;
        int actualLength = 0;
        byteData = httpRequest(url, method, encoding, maxLength);

        // An empty response is returned as null, the same as a failed request.
        if (byteData != null && byteData.length != 0)
        {
            actualLength = byteData.length;
            try
            {
                switch (encoding)
                {
                    case 0:
                        result = new String(byteData, 0, actualLength);
                        break;
                    case 1:
                        result = new String(byteData, 0, actualLength, "UTF-8");
                        break;
					case 2:
				        result = new String(byteData, 0, actualLength, "BIG5");
				        break;
				    case 3:
				        result = new String(byteData, 0, actualLength, "ISO8859_1");
				        break;
                    default:
                        result = new String(byteData, 0, actualLength, System.getProperty("microedition.encoding"));
                }
            } catch(Exception e){
               // A decoding failure, such as an unsupported encoding name, returns the string "-1"
               // so callers can tell it apart from no response.
               return "-1";
            }
        } else return null;
        return result;
    }
 /**
  * Writes every character as a URL-encoded numeric character reference ("%26%23" code "%3B").
  */
 public static String escapeForHtml(String text) {
        
        // Throws NullPointerException for a null input.
        StringBuffer buffer = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++){
	        char c = text.charAt(i);
	        
	        buffer.append("%26%23");
	        // Each character becomes its decimal code, e.g. 'A' becomes "%26%2365%3B", which
	        // decodes to "&#65;".
	        buffer.append(String.valueOf((int)c));
	        buffer.append("%3B");
        }
        return buffer.toString();
    }
}
