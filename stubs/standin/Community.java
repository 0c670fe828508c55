// Stand-in for the community server: see StandInServer. A few small pages built from the query's
// do, ac, type, page and id, linked to each other through api= links; the posts (type 6), the
// guestbook lines (type 7) and the scores (type 1) it is sent are kept in memory and shown back.
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Community {

	private static final String API = "http://service.example/igb/api/index.php?";
	private static final String SITE = "http://service.example/igb/";
	/** Lines a page of the board (type 9) or the guestbook (type 8) shows. */
	private static final int PER_PAGE = 2;

	/** Subject and body of each post, newest first. */
	private final List<String[]> posts = new ArrayList<String[]>();
	/** The guestbook lines, newest first. */
	private final List<String> notes = new ArrayList<String>();
	private int scoreSum = 4;
	private int votes = 1;

	Community() {
		posts.add(new String[] {"新手問答", "請問怎麼換牌?"});
		posts.add(new String[] {"比賽公告", "週末舉行牌友賽。"});
		posts.add(new String[] {"歡迎光臨", "歡迎來到遊戲社群!"});
		notes.add("大家好");
		notes.add("今天手氣不錯");
		notes.add("第一次留言");
	}

	/** The answer to a request for path?query, or null when there is none. */
	synchronized String answer(String path, String query) {
		if (!"/igb/api/index.php".equals(path) || query == null) {
			return null;
		}
		Map<String, String> q = StandInServer.parameters(query);
		String call = q.get("do") + "/" + q.get("ac");
		int type = number(q.get("type"));
		int page = number(q.get("page"));
		if (call.equals("tsi/sync")) {
			return "<result>1</result>";
		} else if (call.equals("community/index")) {
			return "<name>i</name><count>7</count>"
					+ "<i1><title>最新消息;api=" + API + "do=community&ac=item&type=3</title><type>0</type></i1>"
					+ "<i2>" + item(1, 0) + "</i2><i3>" + item(2, 0) + "</i3><i4>" + item(4, 0) + "</i4>"
					+ "<i5>" + item(9, 0) + "</i5>"
					+ "<i6><title>官方網站</title><type>98</type></i6><i7><title>離開社群</title><type>97</type></i7>";
		} else if (call.equals("qme/quickjoin")) {
			return "<p1>免費註冊會員</p1><p2>註冊;sms://0912345678,JOIN</p2>";
		} else if (call.equals("community/item")) {
			return item(type, page);
		} else if (call.equals("community/page")) {
			return page(type, page, q.containsKey("id") ? number(q.get("id")) : -1);
		} else if (call.equals("community/score")) {
			scoreSum += number(q.get("score"));
			votes++;
			return fields("評分", 99, "j", "感謝您的評分!您給了" + number(q.get("score")) + "分,平均" + scoreSum / votes + "分。",
					"加入會員;sms=sms://0912345678,JOIN");
		} else if (call.equals("community/post")) {
			String[] text = decode(q.get("msg")).split(",", 2);
			posts.add(0, new String[] {text(text[0]), text(text.length > 1 ? text[1] : "")});
			return item(9, 0);
		} else if (call.equals("community/note")) {
			notes.add(0, text(decode(q.get("msg"))));
			return page(8, 0, 0);
		}
		return null;
	}

	/** An item of the portal's list (types 1, 2, 3, 4, 9), as the index holds it or a link fetches it. */
	private String item(int type, int page) {
		switch (type) {
		case 1:
			return fields("遊戲評分", 1, "r", "評分," + scoreSum / votes + ",5,共" + votes + "票",
					"1;api=" + API + "do=community&ac=score&tsi=,2,3,4,5");
		case 2:
			return fields("排行榜", 2, "k", "1. 牌王 9800", "2. 小明 7600", "3. 阿華 5100");
		case 3:
			return fields("最新消息", 3, "t", "公告", "新版本上線,新增牌友賽與留言板,歡迎大家多多參與。",
					"詳情;href=" + SITE + "news.php");
		case 4:
			return fields("社群服務", 4, "s", "遊戲說明;api=" + API + "do=community&ac=page&type=5",
					"留言板;api=" + API + "do=community&ac=page&type=8&page=0",
					"發表文章;api=" + API + "do=community&ac=page&type=6",
					"加入會員;api=" + API + "do=community&ac=page&type=99");
		case 9:
			int last = Math.max(0, (posts.size() - 1) / PER_PAGE);
			page = Math.min(page, last);
			List<String> rows = new ArrayList<String>();
			for (int i = page * PER_PAGE; i < Math.min(posts.size(), (page + 1) * PER_PAGE); i++) {
				rows.add(posts.get(i)[0] + ";api=" + API + "do=community&ac=page&type=5&id=" + i);
			}
			rows.add("api=" + API + "do=community&ac=item&type=9&page=;" + page + ";" + last
					+ ";發表;api=" + API + "do=community&ac=page&type=6");
			return fields("討論區", 9, "b", rows.toArray(new String[0]));
		}
		return null;
	}

	/** A page that the portal's ContentLoader shows (types 5, 6, 7, 8, 99). */
	private String page(int type, int page, int id) {
		switch (type) {
		case 5:
			if (id < 0) {
				return fields("遊戲說明", 5, "h", "遊戲說明", "用方向鍵選擇,按確認鍵出牌,湊成同花或順子得分越高。",
						"官方網站;href=" + SITE);
			}
			return id < posts.size() ? fields(posts.get(id)[0], 5, "h", posts.get(id)[0], posts.get(id)[1],
					"討論區;href=" + SITE + "board.php") : null;
		case 6:
			return fields("發表文章", 6, "p", "標題", "內文", "送出;post=" + API + "do=community&ac=post&msg=");
		case 7:
			return fields("留言", 7, "w", "留言內容", "送出;note=" + API + "do=community&ac=note&msg=");
		case 8:
			int last = Math.max(0, (notes.size() - 1) / PER_PAGE);
			page = Math.min(page, last);
			List<String> rows = new ArrayList<String>();
			rows.add("留言板;");
			rows.add("第" + (page + 1) + "頁;");
			for (int i = page * PER_PAGE; i < Math.min(notes.size(), (page + 1) * PER_PAGE); i++) {
				rows.add(notes.get(i) + ";" + SITE + "guestbook.php");
			}
			rows.add("api=" + API + "do=community&ac=page&type=8&page=;" + page + ";" + last
					+ ";留言;api=" + API + "do=community&ac=page&type=7");
			return fields("留言板", 8, "m", rows.toArray(new String[0]));
		case 99:
			return fields("加入會員", 99, "j", "傳送簡訊即可免費加入會員,享受更多社群服務。", "加入;sms=sms://0912345678,JOIN");
		}
		return null;
	}

	/** {@code <title>..</title><type>..</type><name>..</name><count>..</count>} and one field a value. */
	private static String fields(String title, int type, String name, String... values) {
		StringBuilder s = new StringBuilder("<title>" + title + "</title><type>" + type + "</type><name>" + name
				+ "</name><count>" + values.length + "</count>");
		for (int i = 1; i <= values.length; i++) {
			s.append("<" + name + i + ">" + values[i - 1] + "</" + name + i + ">");
		}
		return s.toString();
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of a posted value, which the app sends as one "&#code;" a character. */
	private static String text(String value) {
		StringBuilder s = new StringBuilder();
		for (String code : value.split(";")) {
			if (code.startsWith("&#")) {
				s.append((char) Integer.parseInt(code.substring(2)));
			}
		}
		// ';' and '<' would break the fields that the app splits and reads.
		return s.toString().replace(';', ' ').replace('<', ' ');
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
