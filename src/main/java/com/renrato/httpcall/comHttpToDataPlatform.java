/*
 * Wraps the platform's HTTP POST endpoints. Each public call builds a request with post(), sends
 * it through the one static client, and turns the reply into a status code via execute() or into
 * JSON via answer(); parseTrip then maps that JSON onto trip and event objects. The client and its
 * cookies are shared by every instance, so a session opened by Login or Register carries over to
 * later uploads and trip queries. Each instance reads its base URL once, from the vaildServiceUrl
 * preferences, so the URL must be saved before construction.
 */
package com.renrato.httpcall;

import android.content.Context;

import com.renrato.entity.EventInfo;
import com.renrato.entity.TripDrivingData;
import com.renrato.uitl.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 与数据平台(DBehaviorServer)通信；登录会话保存在共用的静态HttpClient的cookie中
public class comHttpToDataPlatform {
	private static final HttpClient client;
	static {
		MultiThreadedHttpConnectionManager m = new MultiThreadedHttpConnectionManager();
		// Both connect and read time out after 3 seconds, so an unreachable server fails quickly
		// and is reported as -1 or null.
		m.getParams().setConnectionTimeout(3000);
		m.getParams().setSoTimeout(3000);
		client = new HttpClient(m);
		client.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, "UTF-8");
	}
	private String url;

	public comHttpToDataPlatform(Context context) {
		// Falls back to an empty base when no URL has been saved.
		url = new SharedPreferencesUtil().getSP(context, "vaildServiceUrl").getString("url", "");
	}

	private PostMethod post(String path, String... kv) {
		PostMethod m = new PostMethod(url + path);
		m.setRequestHeader("X-appkey", "YOUR_APP_KEY");
		// Arguments alternate name, value, name, value; an odd trailing name is dropped by the
		// integer division, so five strings give two pairs.
		NameValuePair[] p = new NameValuePair[kv.length / 2];
		for (int i = 0; i < p.length; i++)
			p[i] = new NameValuePair(kv[2 * i], kv[2 * i + 1]);
		// No body is set when there are no pairs, as in sendSensorData, which attaches a file
		// entity instead.
		if (p.length > 0)
			m.setRequestBody(p);
		return m;
	}

	// 返回状态码，IO错误返回-1
	private int execute(PostMethod m) {
		try {
			// The status is returned before the finally block hands the connection back to the
			// pooled manager.
			return client.executeMethod(m);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			m.releaseConnection();
		}
	}

	// 返回200应答的JSON，否则null
	private JSONObject answer(PostMethod m) {
		try {
			// Any status other than 200 falls through to null, as do IO and JSON failures, so
			// callers cannot tell these cases apart.
			if (client.executeMethod(m) == HttpURLConnection.HTTP_OK)
				return new JSONObject(m.getResponseBodyAsString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			m.releaseConnection();
		}
		return null;
	}

	// 200注册成功(已登录) 409账号已存在 500服务器错误
	public int Register(String phone, String carModel, String password) {
		// Every optional profile field is sent empty, and validate_type is fixed to 0.
		return execute(post("register", "account", phone, "model", carModel,
				"password", password, "validate_type", "0", "code", "",
				"alias", "", "plate", "", "sex", "", "age", "", "phone_type", "",
				"province", "", "city", "", "street", ""));
	}

	// 200成功 401密码错误 406用户名不存在
	public int Login(String account, String password) {
		return execute(post("login", "account", account, "password", password));
	}

	// 上传一个gz数据块，blockId为-1表示行程的最后一块；200成功 401未登录
	public int sendSensorData(String tripId, int blockId, String gzPath) {
		PostMethod m = post("sensordata");
		// The ids go in the query string because the body carries the raw gz file.
		m.setQueryString(new NameValuePair[] { new NameValuePair("trip_id", tripId),
				new NameValuePair("block_id", String.valueOf(blockId)) });
		m.setRequestEntity(new FileRequestEntity(new File(gzPath), "application/octet-stream"));
		return execute(m);
	}

	// 时间段内已结束的行程，按时间先后；失败返回null
	public List<TripDrivingData> getTripDrivingData(String start, String end) {
		JSONObject o = answer(post("trips", "start_time", start, "end_time", end));
		if (o == null)
			return null;
		try {
			JSONArray a = o.getJSONArray("trips");
			List<TripDrivingData> list = new ArrayList<TripDrivingData>();
			for (int i = 0; i < a.length(); i++)
				list.add(parseTrip(a.getJSONObject(i)));
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 正在记录的行程（由时间段内上传的数据块计算）；没有或失败返回null
	public TripDrivingData getRealTripDrivingData(String start, String end) {
		JSONObject o = answer(post("realtrip", "start_time", start, "end_time", end));
		try {
			// A null from answer() is passed straight through without parsing.
			return o == null ? null : parseTrip(o);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies one trip object field by field. Any missing key throws JSONException, which both
	 * callers turn into null for the whole result. Place names are left empty, and each event
	 * takes the trip's id.
	 */
	private TripDrivingData parseTrip(JSONObject o) throws JSONException {
		TripDrivingData t = new TripDrivingData();
		t.setTripID(o.getString("trip_id"));
		t.setUserID(o.getString("user_id"));
		t.setStartTime(o.getString("start_time"));
		t.setEndTime(o.getString("end_time"));
		t.setStartLongitude(o.getDouble("start_lon"));
		t.setStartLatitude(o.getDouble("start_lat"));
		t.setEndLongitude(o.getDouble("end_lon"));
		t.setEndLatitude(o.getDouble("end_lat"));
		t.setStartPositon("");
		t.setEndPostion("");
		t.setTripDistance((float) o.getDouble("distance"));
		t.setTripAvgVelocity((float) o.getDouble("avg_speed"));
		t.setTripScore(o.getInt("trip_score"));
		t.setTotalScore(o.getInt("total_score"));
		t.setBreakTimes(o.getInt("brake_times"));
		t.setAccTimes(o.getInt("acc_times"));
		t.setSharpTurnTimes(o.getInt("sharp_turn_times"));
		t.setOverSpeedTimes(o.getInt("overspeed_times"));
		List<EventInfo> events = new ArrayList<EventInfo>();
		JSONArray a = o.getJSONArray("events");
		for (int i = 0; i < a.length(); i++) {
			JSONObject e = a.getJSONObject(i);
			EventInfo ei = new EventInfo();
			ei.setTripID(t.getTripID());
			ei.setEventID(e.getInt("event_id"));
			ei.setType(e.getInt("type"));
			ei.setStartTime(e.getString("start_time"));
			ei.setEndTime(e.getString("end_time"));
			ei.setLocationLon(e.getDouble("lon"));
			ei.setLocationLat(e.getDouble("lat"));
			ei.setPosition("");
			events.add(ei);
		}
		t.setEventList(events);
		return t;
	}
}
