/*
 * Talks to the mark server with HTTP GET requests. save pushes one mark as a URL-encoded JSON
 * array and copies back the id and modify time the server assigned. loadStressesForUser asks for a
 * book's marks changed since a time and passes the raw answer to ReaderService.updateStressData.
 * Both requests build their query from commonParameters, which reads the app id, key and reader
 * activity from ReaderService.Instance(), so a reader must be open. The base address is read from
 * ConfigCoreService on every call, so a changed setting applies to the next request.
 */
package com.misaza.reader.service.bookservice;

import android.content.Context;
import android.provider.Settings;

import com.app.base.service.android.AndroidSystemService;
import com.java.common.http.HttpConnectionService;
import com.java.common.http.HttpResult;
import com.misaza.reader.page.service.ReaderService;
import com.misaza.reader.sdk.SDKParameterInfo;
import com.misaza.reader.service.configservice.ConfigCoreService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Client of the mark server: pushes a user's marks and fetches the marks changed since a time.
 * The app, key and user are those of the open reader (ReaderService.Instance()). The server's
 * base address is the setting SERVER_URL_KEY.
 */
public class BookStressService {
	/** Name of the setting (ConfigCoreService special string) that holds the server's base address. */
	public static final String SERVER_URL_KEY = "stressServerUrl";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/reader-app-redis/";
	private static final String PUSH_PATH = "reader/bookmark/push.html";
	private static final String FETCH_PATH = "reader/bookmark/fetch.html";
	private static final String SDK_VERSION = "2.3.3";

	private HttpConnectionService connectionService = new HttpConnectionService();

	/**
	 * Pushes a new, changed or deleted (deleted = 1) mark. On the server's answer the mark takes
	 * the id and modifyTime the server gave it. When the push fails, a mark without an id gets the
	 * id -1 ("not stored"), and a mark with an id keeps it.
	 */
	public void save(Stress stress) {
		// The single mark goes into a one-element array under marks, so the answer's bookMarkList
		// holds it at index 0.
		String url = getServerUrl() + PUSH_PATH + "?" + commonParameters() + "&marks="
				+ encode(new JSONArray().put(toJson(stress)).toString());
		HttpResult result = connectionService.sendGetRequest(url);
		try {
			// A null message means the request failed. A message that lacks data, bookMarkList or
			// a first entry throws JSONException and ends the same way.
			if (result.message != null) {
				JSONObject mark = new JSONObject(result.message).getJSONObject("data").getJSONArray("bookMarkList")
						.getJSONObject(0);
				stress.id = mark.getLong("id");
				stress.modifyTime = mark.getLong("modifyTime");
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a failed push, a new mark becomes -1, while a mark already stored keeps its server
		// id, e.g. 42 stays 42.
		if (stress.id == null) {
			stress.id = -1L;
		}
	}

	/**
	 * Fetches the user's marks of this book changed after lastUploadRecordUpdateTime and hands the
	 * answer to the reader, which stores them and the new sync time. Nothing happens when the
	 * fetch fails.
	 */
	public void loadStressesForUser(String bookId, long lastUploadRecordUpdateTime) {
		SDKParameterInfo info = ReaderService.Instance().readerSDKParameterInfo;
		String url = getServerUrl() + FETCH_PATH + "?" + commonParameters() + "&deviceBrand="
				+ encode(AndroidSystemService.getDeviceBrand()) + "&systemLanguage="
				+ encode(AndroidSystemService.getSystemLanguage()) + "&systemModel="
				+ encode(AndroidSystemService.getSystemModel()) + "&userID=" + encode(info.userId) + "&bookID="
				+ encode(bookId) + "&lastUpdateTimes=" + lastUploadRecordUpdateTime + "&origin=0";
		HttpResult result = connectionService.sendGetRequest(url);
		// The answer is passed on unparsed; ReaderService decides what it stores.
		if (result.message != null) {
			ReaderService.Instance().updateStressData(result.message);
		}
	}

	private String getServerUrl() {
		return ConfigCoreService.Instance().getSpecialStringValue(SERVER_URL_KEY, DEFAULT_SERVER_URL);
	}

	/**
	 * The mark in the field names of the server's mark list.
	 */
	private JSONObject toJson(Stress stress) {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a new mark without an id is
			// sent with no id field at all.
			json.put("id", stress.id);
			json.put("type", stress.stressType.getValue());
			json.put("userID", stress.userId);
			json.put("bookID", stress.bookId);
			json.put("deleted", stress.deleted);
			// extension is always present and is empty when the mark has no comment.
			json.put("extension", stress.commentContent != null ? stress.commentContent : "");
			json.put("content", stress.content);
			// Both textStart and textEnd must be set before a mark can be serialized here.
			json.put("startParagraph", stress.textStart.getParagraphIndex());
			json.put("startElement", stress.textStart.getElementIndex());
			json.put("endParagraph", stress.textEnd.getParagraphIndex());
			json.put("endElement", stress.textEnd.getElementIndex());
			json.put("createTime", stress.createTime);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	/**
	 * App, key and device parameters sent with every request.
	 */
	private String commonParameters() {
		ReaderService readerService = ReaderService.Instance();
		SDKParameterInfo info = readerService.readerSDKParameterInfo;
		Context context = readerService.getReaderActivity();
		// The device's ANDROID_ID is sent as deviceID, and the host's package name as uniqueID.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return "appID=" + encode(info.appId) + "&appKey=" + encode(info.appKey) + "&sdkVersion=" + SDK_VERSION
				+ "&osName=android&osVersion=" + encode(AndroidSystemService.getSystemVersion()) + "&deviceID=" + encode(deviceId)
				+ "&uniqueID=" + encode(context.getPackageName());
	}

	private static String encode(String value) {
		// A missing value is sent as an empty parameter, e.g. "appID=".
		if (value == null) {
			return "";
		}
		try {
			// Every Java platform must support UTF-8, so this catch is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
