// Stand-in for the bus company's server: its info service (version, devices, cities, weather), each city's
// real-time service (search, lines, buses, feedback) over SOAP 1.1, and the update APK download, all worked
// out from the classpath data busdata.json.
package busserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BusServer {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String INFO_NAMESPACE = "http://webService.bus.lty/";
	private static final String REAL_NAMESPACE = "http://webService.dm.lty/";
	private static final String INFO_PATH = "/ltybus/CXFWebService/Bus";
	/** A city's real-time service; without the /city/ prefix it is the default city's. */
	private static final Pattern REAL_PATH = Pattern.compile("(?:/city/(\\d+))?/realBus/CXFWebService/bus");
	private static final String DEFAULT_CITY = "101091101";

	private static BusServer running;

	private final HttpServer server;
	private final JSONObject data;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		start(port);
		System.out.println("BusServer listening on http://127.0.0.1:" + port + INFO_PATH + " (and /realBus, /city/<codeValue>/realBus, /ltybus/apk)");
	}

	/** Starts the server on that port, or returns the one this class already runs. */
	public static synchronized BusServer start(int port) throws IOException, JSONException {
		if (running == null) {
			running = new BusServer(port);
		}
		return running;
	}

	private BusServer(int port) throws IOException, JSONException {
		InputStream in = BusServer.class.getClassLoader().getResourceAsStream("busdata.json");
		data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		synchronized (BusServer.class) {
			server.stop(0);
			if (running == this) {
				running = null;
			}
		}
	}

	/** The parsed busdata.json, changed in place by the calls that store (devices, opinions) and by tests. */
	public JSONObject data() {
		return data;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			// The APK the version record names, from the classpath (apk/...).
			String apk = data.getJSONObject("version").getString("appFilePath");
			InputStream file = "GET".equals(ex.getRequestMethod()) && path.equals("/ltybus" + apk)
					? BusServer.class.getClassLoader().getResourceAsStream(apk.substring(1)) : null;
			if (file != null) {
				send(ex, 200, "application/vnd.android.package-archive", file.readAllBytes());
				file.close();
				return;
			}
			Matcher real = REAL_PATH.matcher(path);
			if (!"POST".equals(ex.getRequestMethod()) || !(path.equals(INFO_PATH) || real.matches())) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element call = child(child(factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement(), "Body"), null);
			Map<String, String> p = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName(), n.getTextContent());
				}
			}
			String method = call.getLocalName();
			String answer = null;
			if (path.equals(INFO_PATH) && INFO_NAMESPACE.equals(call.getNamespaceURI())) {
				answer = info(method, p, ex.getRequestHeaders().getFirst("Host"));
			} else if (real.matches() && REAL_NAMESPACE.equals(call.getNamespaceURI())) {
				JSONObject city = city(real.group(1) == null ? DEFAULT_CITY : real.group(1));
				if (city == null) {
					throw new IllegalArgumentException("unknown city " + real.group(1));
				}
				answer = real(method, p, city);
			}
			System.out.println("BusServer: " + method + p + " -> " + (answer != null && answer.length() > 160 ? answer.substring(0, 160) + "..." : answer));
			if (answer == null) {
				throw new IllegalArgumentException("unknown method {" + call.getNamespaceURI() + "}" + method + " at " + path);
			}
			soap(ex, 200, "<ns2:" + method + "Response xmlns:ns2=\"" + call.getNamespaceURI() + "\"><return>" + escape(answer)
					+ "</return></ns2:" + method + "Response>");
		} catch (Exception e) {
			soap(ex, 500, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>");
		}
	}

	/** The info service's answer, or null for a method it does not have. */
	private String info(String method, Map<String, String> p, String host) throws JSONException {
		if (method.equals("queryVersion")) {
			return data.getJSONObject("version").toString();
		} else if (method.equals("getEquipmentFlag")) {
			if (!data.has("devices")) {
				data.put("devices", new JSONObject());
			}
			JSONObject devices = data.getJSONObject("devices");
			boolean known = devices.has(p.get("uuId"));
			devices.put(p.get("uuId"), new JSONObject().put("equipmentType", p.get("equipmentType")).put("cityId", p.get("cityId")));
			return new JSONObject().put("flag", known ? 0 : 1).toString();
		} else if (method.equals("queryCity")) {
			JSONArray cities = data.getJSONArray("cities");
			JSONArray out = new JSONArray();
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				out.put(new JSONObject(c, new String[] { "codeValue", "parentId", "name", "id", "showOrder", "tableName", "remark",
						"sysPubCodeId", "ylzd1" }).put("ylzd2", "http://" + host + "/city/" + c.get("codeValue")));
			}
			return out.toString();
		} else if (method.equals("queryWeather")) {
			JSONObject city = city(p.get("cityId"));
			return city == null ? "" : new JSONObject().put("cityId", p.get("cityId")).put("weather", city.getString("weather")).toString();
		}
		return null;
	}

	/** A city's real-time service's answer, or null for a method it does not have. */
	private String real(String method, Map<String, String> p, JSONObject city) throws JSONException {
		JSONArray lines = data.getJSONArray("lines");
		int perStop = data.getInt("minutesPerStop");
		JSONArray out = new JSONArray();
		if (method.equals("queryKeyword")) {
			String keyword = p.get("keyword");
			JSONArray stationRows = new JSONArray();
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				for (int dir = 0; dir <= 1 && line.getLong("cityId") == city.getLong("codeValue"); dir++) {
					JSONArray st = stations(line, dir);
					if (st == null) {
						continue;
					}
					if (line.getString("lineName").contains(keyword)) {
						out.put(keywordRow(0, line, dir, st.getString(st.length() - 1)));
					}
					for (int k = 0; k < st.length(); k++) {
						if (st.getString(k).contains(keyword)) {
							stationRows.put(keywordRow(1, line, dir, st.getString(k)));
						}
					}
				}
			}
			for (int i = 0; i < stationRows.length(); i++) {
				out.put(stationRows.get(i));
			}
			return out.toString();
		} else if (method.equals("queryLine")) {
			JSONObject line = line(city, "id", Long.parseLong(p.get("lineId")));
			if (line == null) {
				return "";
			}
			int dir = Integer.parseInt(p.get("direction"));
			JSONArray st = stations(line, dir);
			String[] start = line.getString("opTime").substring(0, 5).split(":");
			int first = Integer.parseInt(start[0]) * 60 + Integer.parseInt(start[1]);
			for (int k = 0; st != null && k < st.length(); k++) {
				int at = first + k * perStop;
				out.put(new JSONObject().put("id", line.getLong("id") * 1000 + dir * 100 + k + 1).put("lineId", line.getLong("id"))
						.put("stationName", st.getString(k)).put("orderNo", k + 1)
						.put("arriveTime", String.format("%02d:%02d", at / 60 % 24, at % 60)).put("direction", dir)
						.put("flagId", k == 0 ? 1 : k == st.length() - 1 ? 2 : 0));
			}
			return new JSONObject(line, new String[] { "id", "lineTypeId", "lineName", "gprsId", "ticketPrice", "opTime",
					"lineTypeName" }).put("cityName", city.getString("name")).put("busStationList", out).toString();
		} else if (method.equals("queryRealLine")) {
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				for (int dir = 0; dir <= 1 && line.getLong("cityId") == city.getLong("codeValue"); dir++) {
					JSONArray st = stations(line, dir);
					if (st != null) {
						out.put(new JSONObject().put("lineId", line.getLong("id")).put("lineName", line.getString("lineName"))
								.put("stationName", st.getString(st.length() - 1)).put("direction", dir));
					}
				}
			}
			return out.toString();
		} else if (method.equals("insertOpinion")) {
			if (p.get("feedbackContent") == null || p.get("feedbackContent").trim().length() == 0) {
				return "0";
			}
			if (!data.has("opinions")) {
				data.put("opinions", new JSONArray());
			}
			data.getJSONArray("opinions").put(new JSONObject().put("cityId", city.get("codeValue"))
					.put("feedbackType", p.get("feedbackType")).put("feedbackContent", p.get("feedbackContent"))
					.put("contact", p.get("contact")));
			return "1";
		} else if (!method.equals("realBus") && !method.equals("realBusStation") && !method.equals("realBusItude")) {
			return null;
		}
		// The bus calls: the buses of this city's line with that gprsId, in that direction.
		JSONObject line = line(city, "gprsId", Long.parseLong(p.get("gprsId")));
		int dir = Integer.parseInt(p.get("direction"));
		int orderNo = p.containsKey("orderNo") ? Integer.parseInt(p.get("orderNo")) : 0;
		JSONArray buses = data.getJSONArray("buses");
		JSONObject nearest = null;
		for (int i = 0; line != null && i < buses.length(); i++) {
			JSONObject bus = buses.getJSONObject(i);
			if (bus.getLong("gprsId") != line.getLong("gprsId") || bus.getInt("direction") != dir) {
				continue;
			}
			int stationNo = bus.getInt("stationNo");
			int gap = orderNo - stationNo;
			if (method.equals("realBus")) {
				out.put(new JSONObject().put("stationNo", stationNo).put("licensePlate", bus.getString("licensePlate"))
						.put("inStation", bus.getInt("inStation")).put("toNextStop", gap >= 0 ? gap + "站" : "")
						.put("toNextStopTime", gap >= 0 ? gap * perStop + "分钟" : ""));
			} else if (method.equals("realBusStation")) {
				if (gap >= 0 && (nearest == null || stationNo * 2 + bus.getInt("inStation") > nearest.getInt("stationNo") * 2
						+ nearest.getInt("inStation"))) {
					nearest = bus;
				}
			} else {
				JSONArray st = stations(line, dir);
				JSONObject place = st == null || stationNo < 1 || stationNo > st.length() ? null : place(st.getString(stationNo - 1));
				if (place != null) {
					out.put(new JSONObject().put("latitude", String.valueOf(place.getDouble("lat")))
							.put("longitude", String.valueOf(place.getDouble("lon"))));
				}
			}
		}
		if (!method.equals("realBusStation")) {
			return out.toString();
		}
		if (nearest == null) {
			return "";
		}
		int gap = orderNo - nearest.getInt("stationNo");
		return gap == 0 || gap == 1 && nearest.getInt("inStation") == 1 ? "即将到达" : "还有" + gap + "站";
	}

	private static JSONObject keywordRow(int attribute, JSONObject line, int dir, String stationName) throws JSONException {
		return new JSONObject().put("attribute", attribute).put("lineId", line.getLong("id")).put("lineName", line.getString("lineName"))
				.put("direction", dir).put("stationName", stationName);
	}

	/** The line's station names in that direction, or null when it does not run it. */
	private static JSONArray stations(JSONObject line, int dir) throws JSONException {
		return line.getJSONObject("stations").optJSONArray(String.valueOf(dir));
	}

	/** The city's line whose key (id or gprsId) has that value, or null. */
	private JSONObject line(JSONObject city, String key, long value) throws JSONException {
		JSONArray lines = data.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			if (line.getLong("cityId") == city.getLong("codeValue") && line.getLong(key) == value) {
				return line;
			}
		}
		return null;
	}

	private JSONObject city(String codeValue) throws JSONException {
		JSONArray cities = data.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			if (cities.getJSONObject(i).getString("codeValue").equals(codeValue)) {
				return cities.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject place(String name) throws JSONException {
		JSONArray places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			if (places.getJSONObject(i).getString("name").equals(name)) {
				return places.getJSONObject(i);
			}
		}
		return null;
	}

	/** The first child element with that local name, or the first child element at all for null. */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("no " + (localName == null ? "element" : localName) + " in " + parent.getLocalName());
	}

	private static void soap(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
				+ "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
