/*
 * Sends GET requests from a standalone main to a bookmark server on localhost and prints each URL
 * and the response message. push builds a bookmark-push URL from fixed app and device parameters.
 * batchGet builds a fetch URL for one fixed book and user.
 */
package com.misaza.reader.service.bookservice;

import com.java.common.http.HttpConnectionService;
import com.java.common.http.HttpResult;

import org.json.JSONObject;

public class TestHttp {

	public static void main(String[] args) {
		push();
	}

	private static void push() {
		HttpConnectionService connectionService = new HttpConnectionService();
		String spaceUrl = "http://localhost:8080/reader-app-redis/";
		String prefaceUrl = "/reader/bookmark/push.html";
		String baseUrl = spaceUrl + prefaceUrl;

		String marksUrl = "?appID=1&appKey=1&sdkVersion=1.2&osName=android&osVersion=5.5" 
				+ "&deviceID=2342354&uniqueID=com.misaza.reader&marks=";
	

		// Describes a comment on a range from paragraph 100, element 20 to paragraph 101, element
		// 30; id, userId, bookId and both times stay null.
		StressTest test = new StressTest();
		test.content = "中华人民共和国";
		test.commentContent = "加油加油加油加油加油";
		test.stressType = Stress.StressType.StressComment;
		test.startParagraphIndex = 100;
		test.startElementIndex = 20;
		test.endParagraphIndex = 101;
		test.endElementIndex = 30;

		JSONObject json = (JSONObject) JSONObject.wrap(test);
		json.toString();

		// Resulting URL: server root, then the push path, then the fixed query parameters.
		String finalUrl = baseUrl + marksUrl;
		System.out.println(finalUrl);
		HttpResult result = connectionService.sendGetRequest(finalUrl);
		System.out.println(result.message);
	}

	/**
	 * Queries with userID 123, the fixed bookId and origin 0, then prints the URL and the response
	 * message.
	 */
	private static void batchGet() {
		String bookId = "45b4cd57933e4d15ade099cb5f60fa69";
		HttpConnectionService connectionService = new HttpConnectionService();

		String spaceUrl = "http://localhost:8080/reader-app-redis/";
		String prefaceUrl = "/reader/bookmark/fetch.html";
		String baseUrl = spaceUrl + prefaceUrl;

		String markUrl = "?appID=1&appKey=1&deviceBrand=Xiaomi&deviceID=863318032595029&osName=android&osVersion=6.0.1"
				+ "&sdkVersion=1.0.2&systemLanguage=zh&systemModel=MI%205&uniqueID=com.misaza.reader"
				+ "&userID=123" + "&&bookID=" + bookId + "&origin=" + "0";

		String finalUrl = baseUrl + markUrl;
		System.out.println(finalUrl);
		HttpResult result = connectionService.sendGetRequest(finalUrl);
		System.out.println(result.message);
	}

}
