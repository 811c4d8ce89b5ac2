// Replacement for the data platform server DBehaviorServer, written for this project (JDK only, data kept in memory).
// Run: java stubs/server/DBehaviorServer.java [port]   (default 8080); routes under /DBehaviorServer/
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.GZIPInputStream;

public class DBehaviorServer {
	static final double BRAKE_MS2 = 3.0;          // hard braking: speed drop per second (m/s^2), type 7
	static final double ACC_MS2 = 3.0;            // hard acceleration: speed rise per second (m/s^2), type 6
	static final double TURN_DEG_S = 30.0;        // sharp turn: bearing change per second (deg/s), type 8
	static final double TURN_MIN_MS = 20 / 3.6;   // sharp turns count only above this speed (m/s)
	static final double OVERSPEED_MS = 120 / 3.6; // overspeed limit (m/s), type 10
	static final int PENALTY = 5;                 // trip score points lost per event

	record Row(long t, boolean fix, double v, double brg, double lon, double lat) {}
	static class Trip { int no; String id, user; boolean done; List<Row> rows = new ArrayList<>(); List<String> blocks = new ArrayList<>(); }

	static Map<String, String[]> users = new HashMap<>();      // account -> {password, model}
	static Map<String, String> sessions = new HashMap<>();     // session id -> account
	static Map<String, Trip> trips = new LinkedHashMap<>();    // account/trip_id -> trip
	static SimpleDateFormat rowFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"), fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static void main(String[] a) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(a.length > 0 ? Integer.parseInt(a[0]) : 8080), 0);
		s.createContext("/DBehaviorServer/", DBehaviorServer::handle);
		s.start();
		System.out.println("DBehaviorServer on port " + s.getAddress().getPort());
	}

	static synchronized void handle(HttpExchange x) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes();
		String route = x.getRequestURI().getPath().replaceAll(".*/", "");
		Map<String, String> p = form(x.getRequestURI().getRawQuery());
		if (!route.equals("sensordata")) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
		String user = null, answer = null;
		for (String c : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String kv : c.split("[;,]"))
				if (kv.trim().startsWith("JSESSIONID=") && user == null) user = sessions.get(kv.trim().substring(11));
		String acc = p.getOrDefault("account", ""), start = p.getOrDefault("start_time", ""), end = p.getOrDefault("end_time", "");
		int code = 200;
		try {
			switch (route) {
			case "register":
				if ("1".equals(p.get("validate_type")) && p.getOrDefault("code", "").isEmpty()) code = 407;
				else if (acc.isEmpty()) code = 500;
				else if (users.containsKey(acc)) code = 409;
				else {
					users.put(acc, new String[] { p.getOrDefault("password", ""), p.getOrDefault("model", "") });
					login(x, acc);
				}
				break;
			case "login":
				if (!users.containsKey(acc)) code = 406;
				else if (!users.get(acc)[0].equals(p.getOrDefault("password", ""))) code = 401;
				else login(x, acc);
				break;
			case "sensordata":
				if (user == null) { code = 401; break; }
				Trip t = trips.get(user + "/" + p.getOrDefault("trip_id", ""));
				if (t == null) {
					t = new Trip();
					t.no = trips.size() + 1; t.id = p.getOrDefault("trip_id", ""); t.user = user;
					trips.put(user + "/" + t.id, t);
				}
				if (body.length > 0) {
					BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(body)), StandardCharsets.UTF_8));
					for (String l; (l = r.readLine()) != null;) {
						String[] f = l.split(",", -1);
						try {
							double lon = Double.parseDouble(f[5]), lat = Double.parseDouble(f[6]);
							t.rows.add(new Row(rowFmt.parse(f[0]).getTime(), !f[1].trim().isEmpty() && lon != 0 && lat != 0,
									Double.parseDouble(f[2]), Double.parseDouble(f[3]), lon, lat));
						} catch (Exception e) { } // skip malformed rows
					}
				}
				t.blocks.add(fmt.format(new Date()));
				if ("-1".equals(p.get("block_id"))) t.done = true;
				break;
			case "trips":
				if (user == null) { code = 401; break; }
				List<Map<String, Object>> list = new ArrayList<>();
				for (Trip o : trips.values()) {
					Map<String, Object> m = o.user.equals(user) && o.done ? calc(o, false) : null;
					if (m != null && start.compareTo((String) m.get("start_time")) <= 0 && end.compareTo((String) m.get("end_time")) >= 0) list.add(m);
				}
				list.sort(Comparator.comparing(m -> (String) m.get("start_time")));
				answer = json(Map.of("trips", list));
				break;
			case "realtrip":
				if (user == null) { code = 401; break; }
				Trip last = null; String lastAt = "";
				for (Trip o : trips.values())
					for (String b : o.blocks)
						if (o.user.equals(user) && !o.rows.isEmpty() && b.compareTo(start) >= 0 && b.compareTo(end) <= 0 && b.compareTo(lastAt) >= 0) { last = o; lastAt = b; }
				if (last == null) code = 404;
				else answer = json(calc(last, true));
				break;
			default:
				code = 404;
			}
		} catch (IOException e) {
			code = 400;
		}
		byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		if (answer != null) x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	static void login(HttpExchange x, String acc) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, acc);
		x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	// A trip's figures; total_score averages the user's finished trips started up to this one (real: all finished ones plus this one).
	static Map<String, Object> calc(Trip t, Boolean real) { // real null: no total_score
		if (t.rows.isEmpty()) return null;
		List<Row> rs = new ArrayList<>(t.rows);
		rs.sort(Comparator.comparingLong(Row::t));
		List<Row> fx = rs.stream().filter(Row::fix).toList();
		List<Map<String, Object>> ev = new ArrayList<>();
		Map<Integer, Map<String, Object>> open = new HashMap<>();
		double km = 0;
		for (int i = 0; i < fx.size(); i++) {
			Row c = fx.get(i), b = i > 0 ? fx.get(i - 1) : null;
			double dt = b == null ? 0 : (c.t - b.t) / 1000.0;
			if (dt > 0) {
				km += dist(b, c);
				double a = (c.v - b.v) / dt, d = Math.abs(c.brg - b.brg) % 360;
				mark(t, ev, open, 7, a <= -BRAKE_MS2, b, c);
				mark(t, ev, open, 6, a >= ACC_MS2, b, c);
				mark(t, ev, open, 8, c.v > TURN_MIN_MS && Math.min(d, 360 - d) / dt >= TURN_DEG_S, b, c);
			}
			mark(t, ev, open, 10, c.v > OVERSPEED_MS, c, c);
		}
		int[] n = new int[11];
		for (Map<String, Object> e : ev) n[(Integer) e.get("type")]++;
		Row s = fx.isEmpty() ? new Row(0, false, 0, 0, 0, 0) : fx.get(0), e = fx.isEmpty() ? s : fx.get(fx.size() - 1);
		double h = (e.t - s.t) / 3600000.0;
		int score = Math.max(0, 100 - PENALTY * ev.size()), sum = score, cnt = 1;
		String st = fmt.format(new Date(rs.get(0).t));
		if (real != null)
			for (Trip o : trips.values()) {
				Map<String, Object> m = o != t && o.user.equals(t.user) && o.done ? calc(o, null) : null;
				if (m != null && (real || st.compareTo((String) m.get("start_time")) >= 0)) { sum += (Integer) m.get("trip_score"); cnt++; }
			}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("trip_id", t.id); m.put("user_id", t.user); m.put("start_time", st); m.put("end_time", fmt.format(new Date(rs.get(rs.size() - 1).t)));
		m.put("start_lon", s.lon); m.put("start_lat", s.lat); m.put("end_lon", e.lon); m.put("end_lat", e.lat);
		m.put("distance", km); m.put("avg_speed", h > 0 ? km / h : 0.0); m.put("trip_score", score); m.put("total_score", Math.round((double) sum / cnt));
		m.put("brake_times", n[7]); m.put("acc_times", n[6]); m.put("sharp_turn_times", n[8]); m.put("overspeed_times", n[10]); m.put("events", ev);
		return m;
	}

	// One event per continuous stretch of a condition; event_id = trip number * 100000 + index, unique on the server.
	static void mark(Trip t, List<Map<String, Object>> ev, Map<Integer, Map<String, Object>> open, int type, boolean on, Row from, Row to) {
		if (!on) { open.remove(type); return; }
		Map<String, Object> e = open.get(type);
		if (e == null) {
			e = new LinkedHashMap<>();
			e.put("event_id", t.no * 100000 + ev.size() + 1); e.put("type", type); e.put("start_time", fmt.format(new Date(from.t)));
			e.put("lon", from.lon); e.put("lat", from.lat);
			ev.add(e); open.put(type, e);
		}
		e.put("end_time", fmt.format(new Date(to.t)));
	}

	static double dist(Row a, Row b) { // haversine, km
		double p = Math.toRadians(b.lat - a.lat), q = Math.toRadians(b.lon - a.lon);
		double h = Math.pow(Math.sin(p / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(q / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	static String json(Object o) {
		StringJoiner j;
		if (o instanceof Map<?, ?> m) { j = new StringJoiner(",", "{", "}"); for (var e : m.entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue())); }
		else if (o instanceof List<?> l) { j = new StringJoiner(",", "[", "]"); for (Object v : l) j.add(json(v)); }
		else if (o instanceof String s) return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		else return String.valueOf(o);
		return j.toString();
	}
}
