/*
 * 应用服务器的替身(stand-in for the app's server), 只在 127.0.0.1 上:
 *   {api_server}/index.php?c=动作 …        接口(Api), 统计上报 …/index.php?c=ApiError::upload / ApiBehavior::upload
 *   /pic/{id}_{icon|small|original}.jpg   上传的图片(按尺寸缩小)
 *   /file/{id}[?width=&height=]           上传的文件(聊天图片、语音、视频)
 *   /staticmap?center=经度,纬度&width=&height=  位置图
 *   /tuan?store_id=                       团购页
 *   /startimg/{name}                      启动图(数据目录下 startimg/)
 * 启动: java -cp … standin.StandInServer [端口, 默认 8080] [数据目录, 默认临时目录];
 * 城市种子读 -Dstandin.cities=…(默认 stubs/server/cities.json).
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.State.Loc;
import standin.State.Phone;
import standin.State.Store;

public class StandInServer {
	private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern PIC = Pattern.compile("/pic/(\\d+)_(icon|small|original)\\.jpg");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final State mState;
	private final Api mApi;
	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public StandInServer(int aPort, File aDataDir) throws IOException {
		aDataDir.mkdirs();
		List<JSONObject> tCities = new ArrayList<JSONObject>();
		JSONObject tSeed = readJson(new File(System.getProperty("standin.cities", "stubs/server/cities.json")));
		JSONArray tList = tSeed != null ? tSeed.optJSONArray("cities") : null;
		for (int i = 0; tList != null && i < tList.length(); i++) {
			tCities.add(tList.optJSONObject(i));
		}
		mState = new State(aDataDir, tCities);
		mApi = new Api(mState);
		// socket 服务器(推送、聊天、文件上传): HTTP 端口之后的三个端口, HTTP 端口为 0 时用空闲端口
		mApi.setHub(new Sockets(mState, mApi, aPort > 0 ? aPort + 1 : 0, aPort > 0 ? aPort + 2 : 0, aPort > 0 ? aPort + 3 : 0));
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
		mServer.createContext("/", this::serve);
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	/** 在 aPort(0 为任一空闲端口)上启动, 文件存到一个临时目录 */
	public static StandInServer start(int aPort) throws IOException {
		return new StandInServer(aPort, Files.createTempDirectory("standin").toFile());
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** socket 一侧: 存文件(storeFile)、查会话(isSession)、对话成员(getDialogMembers) */
	public State getState() {
		return mState;
	}

	/** socket 一侧: 通讯录上传完(contactsUploaded) */
	public Api getApi() {
		return mApi;
	}

	/** 推送出口与 setting 报的端口 */
	public void setHub(Hub aHub) {
		mApi.setHub(aHub);
	}

	public static void main(String[] aArgs) throws IOException {
		int tPort = aArgs.length > 0 ? Integer.parseInt(aArgs[0]) : 8080;
		StandInServer tServer = aArgs.length > 1 ? new StandInServer(tPort, new File(aArgs[1])) : start(tPort);
		System.out.println("stand-in server on http://127.0.0.1:" + tServer.getPort() + ", files in "
				+ tServer.mState.getDir() + ", " + tServer.mState.mCities.size() + " cities");
	}

	/****************************HTTP***********************************/
	private void serve(HttpExchange aExchange) throws IOException {
		try {
			String tPath = aExchange.getRequestURI().getPath();
			Map<String, String> tParams = query(aExchange.getRequestURI().getRawQuery());
			String tType = aExchange.getRequestHeaders().getFirst("Content-Type");
			byte[] tBody = readAll(aExchange.getRequestBody());
			Matcher tBoundary = Pattern.compile("boundary=(\\S+)").matcher(tType != null ? tType : "");
			if (tType != null && tType.startsWith("multipart/form-data") && tBoundary.find()) {
				tParams.putAll(multipart(tBody, tBoundary.group(1)));
			} else if (tType != null && tType.startsWith("application/x-www-form-urlencoded")) {
				tParams.putAll(query(new String(tBody, LATIN1)));
			}
			Matcher tPic = PIC.matcher(tPath);
			if (tPath.endsWith("/index.php")) {
				String tHost = aExchange.getRequestHeaders().getFirst("Host");
				JSONObject tAnswer = mApi.handle(tParams, tHost != null ? tHost : "127.0.0.1:" + getPort());
				send(aExchange, "application/json; charset=utf-8", tAnswer.toString().getBytes(UTF8));
			} else if (tPic.matches()) {
				int tMax = tPic.group(2).equals("icon") ? 160 : tPic.group(2).equals("small") ? 480 : 0;
				sendFile(aExchange, mState.getFile(Integer.parseInt(tPic.group(1))), tMax, tMax);
			} else if (tPath.matches("/file/\\d+")) {
				sendFile(aExchange, mState.getFile(Integer.parseInt(tPath.substring(6))), toInt(tParams.get("width")),
						toInt(tParams.get("height")));
			} else if (tPath.equals("/staticmap")) {
				send(aExchange, "image/png", map(tParams.get("center"), toInt(tParams.get("width")),
						toInt(tParams.get("height"))));
			} else if (tPath.equals("/tuan")) {
				send(aExchange, "text/html; charset=utf-8", tuan(toInt(tParams.get("store_id"))).getBytes(UTF8));
			} else if (tPath.matches("/startimg/[^/]+") && !tPath.contains("..")) {
				sendFile(aExchange, new File(new File(mState.getDir(), "startimg"), tPath.substring(10)), 0, 0);
			} else {
				aExchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			System.out.println("[http] " + aExchange.getRequestURI() + ": " + e);
			aExchange.sendResponseHeaders(500, -1);
		} finally {
			aExchange.close();
		}
	}

	private static void send(HttpExchange aExchange, String aType, byte[] aBody) throws IOException {
		aExchange.getResponseHeaders().set("Content-Type", aType);
		aExchange.sendResponseHeaders(200, aBody.length);
		OutputStream tOut = aExchange.getResponseBody();
		tOut.write(aBody);
		tOut.close();
	}

	/** 文件原样送出; 是图片且给了宽高上限时缩小成 JPEG */
	private static void sendFile(HttpExchange aExchange, File aFile, int aMaxWidth, int aMaxHeight) throws IOException {
		if (aFile == null || !aFile.isFile()) {
			aExchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] tData = Files.readAllBytes(aFile.toPath());
		BufferedImage tImage = aMaxWidth > 0 || aMaxHeight > 0 ? ImageIO.read(aFile) : null;
		if (tImage != null) {
			double tScale = Math.min(1, Math.min(aMaxWidth > 0 ? (double) aMaxWidth / tImage.getWidth() : 1,
					aMaxHeight > 0 ? (double) aMaxHeight / tImage.getHeight() : 1));
			int tWidth = Math.max(1, (int) (tImage.getWidth() * tScale)), tHeight = Math.max(1, (int) (tImage.getHeight() * tScale));
			BufferedImage tOut = new BufferedImage(tWidth, tHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D tGraphics = tOut.createGraphics();
			tGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			tGraphics.drawImage(tImage, 0, 0, tWidth, tHeight, null);
			tGraphics.dispose();
			send(aExchange, "image/jpeg", encode(tOut, "jpg"));
			return;
		}
		send(aExchange, mime(tData), tData);
	}

	private static String mime(byte[] aData) {
		String tHead = new String(aData, 0, Math.min(aData.length, 12), LATIN1);
		return tHead.startsWith("\u00ff\u00d8") ? "image/jpeg" : tHead.startsWith("\u0089PNG") ? "image/png"
				: tHead.startsWith("GIF8") ? "image/gif" : tHead.startsWith("#!AMR") ? "audio/amr"
						: tHead.length() >= 8 && tHead.substring(4, 8).equals("ftyp") ? "video/mp4" : "application/octet-stream";
	}

	private static byte[] encode(BufferedImage aImage, String aFormat) throws IOException {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		ImageIO.write(aImage, aFormat, tOut);
		return tOut.toByteArray();
	}

	/** 位置图: 以 center 为中心(每像素 2 米), 红点为中心, 灰点为附近的店 */
	private byte[] map(String aCenter, int aWidth, int aHeight) throws IOException {
		int tWidth = aWidth > 0 ? Math.min(aWidth, 2000) : 600, tHeight = aHeight > 0 ? Math.min(aHeight, 2000) : 300;
		double[] tCenter = State.lngLat(aCenter);
		BufferedImage tImage = new BufferedImage(tWidth, tHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = tImage.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0xEEEEE8));
		g.fillRect(0, 0, tWidth, tHeight);
		g.setColor(new Color(0xDDDDD5));
		for (int i = 0; i < Math.max(tWidth, tHeight); i += 50) {
			g.drawLine(i, 0, i, tHeight);
			g.drawLine(0, i, tWidth, i);
		}
		if (tCenter != null) {
			List<double[]> tStores = new ArrayList<double[]>();
			synchronized (mState) {
				for (Store tStore : mState.mStores.values()) {
					Loc tLoc = State.loc(tStore, null);
					double[] tPoint = tLoc != null ? State.lngLat(tLoc.mGps) : null;
					if (tPoint != null) {
						tStores.add(tPoint);
					}
				}
			}
			g.setColor(new Color(0x888888));
			for (double[] tPoint : tStores) {
				int x = tWidth / 2 + (int) ((tPoint[0] - tCenter[0]) * 111320 * Math.cos(Math.toRadians(tCenter[1])) / 2);
				int y = tHeight / 2 - (int) ((tPoint[1] - tCenter[1]) * 110540 / 2);
				g.fillOval(x - 4, y - 4, 8, 8);
			}
			g.setColor(new Color(0xE04030));
			g.fillOval(tWidth / 2 - 9, tHeight / 2 - 9, 18, 18);
			g.setColor(Color.WHITE);
			g.setStroke(new BasicStroke(3));
			g.drawOval(tWidth / 2 - 9, tHeight / 2 - 9, 18, 18);
		}
		g.dispose();
		return encode(tImage, "png");
	}

	/** 团购页: 店名、地址、电话与店里的菜(分享里的菜名与价格) */
	private String tuan(int aStoreId) {
		synchronized (mState) {
			Store tStore = mState.mStores.get(aStoreId);
			if (tStore == null) {
				return "<html><body>店铺不存在</body></html>";
			}
			Loc tLoc = State.loc(tStore, null);
			StringBuilder tHtml = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(html(State.name(tStore, null).mName)).append("</title></head><body><h2>")
					.append(html(State.name(tStore, null).mName)).append("</h2><p>")
					.append(html(tLoc != null ? Api.addressText(tLoc.mAddress) : "")).append("</p>");
			for (Phone tPhone : State.phones(tStore, null)) {
				tHtml.append("<p>").append(html(tPhone.mOphone)).append("</p>");
			}
			tHtml.append(tStore.mGroup ? "<h3>团购</h3><ul>" : "<p>暂无团购</p><ul>");
			for (State.Share tShare : mState.mShares.values()) {
				if (!tShare.mDel && tShare.mStore == aStoreId && tShare.mFood.length() > 0) {
					tHtml.append("<li>").append(html(tShare.mFood)).append(" ").append(html(tShare.mPrice)).append("</li>");
				}
			}
			return tHtml.append("</ul></body></html>").toString();
		}
	}

	private static String html(String aText) {
		return aText == null ? "" : aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/****************************工具***********************************/
	static Map<String, String> query(String aQuery) throws UnsupportedEncodingException {
		Map<String, String> tRet = new HashMap<String, String>();
		for (String tPair : aQuery != null ? aQuery.split("&") : new String[0]) {
			int tEq = tPair.indexOf('=');
			if (tEq > 0) {
				tRet.put(decode(tPair.substring(0, tEq)), decode(tPair.substring(tEq + 1)));
			}
		}
		return tRet;
	}

	private static String decode(String aText) throws UnsupportedEncodingException {
		try {
			return URLDecoder.decode(aText, "UTF-8");
		} catch (IllegalArgumentException e) {
			return aText;
		}
	}

	/** multipart/form-data 的各字段(按 UTF-8 文字) */
	static Map<String, String> multipart(byte[] aBody, String aBoundary) {
		Map<String, String> tRet = new HashMap<String, String>();
		for (String tPart : new String(aBody, LATIN1).split(Pattern.quote("--" + aBoundary))) {
			int tHead = tPart.indexOf("\r\n\r\n");
			Matcher tName = PART_NAME.matcher(tHead > 0 ? tPart.substring(0, tHead) : "");
			if (tName.find()) {
				String tValue = tPart.substring(tHead + 4);
				tValue = tValue.endsWith("\r\n") ? tValue.substring(0, tValue.length() - 2) : tValue;
				tRet.put(tName.group(1), new String(tValue.getBytes(LATIN1), UTF8));
			}
		}
		return tRet;
	}

	private static byte[] readAll(InputStream aIn) throws IOException {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		byte[] tBuffer = new byte[8192];
		for (int n; (n = aIn.read(tBuffer)) > 0;) {
			tOut.write(tBuffer, 0, n);
		}
		return tOut.toByteArray();
	}

	private static int toInt(String aText) {
		try {
			return Integer.parseInt(aText.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** JSON 文件, 没有或读不了时为 null */
	static JSONObject readJson(File aFile) {
		try {
			return aFile.isFile() ? new JSONObject(new String(Files.readAllBytes(aFile.toPath()), UTF8)) : null;
		} catch (Exception e) {
			System.out.println("[json] " + aFile + ": " + e);
			return null;
		}
	}

	/** 图片的宽高(只读文件头), 不是图片时为 0 */
	static int[] imageSize(File aFile) {
		try {
			ImageInputStream tIn = ImageIO.createImageInputStream(aFile);
			try {
				Iterator<ImageReader> tReaders = ImageIO.getImageReaders(tIn);
				if (tReaders.hasNext()) {
					ImageReader tReader = tReaders.next();
					tReader.setInput(tIn);
					return new int[] { tReader.getWidth(0), tReader.getHeight(0) };
				}
			} finally {
				tIn.close();
			}
		} catch (Exception e) {
			// 不是图片
		}
		return new int[] { 0, 0 };
	}
}
