/*
 * Sends one HTTP request to the given URL. When there are parameters, it form-encodes them and
 * sends them as a POST body; otherwise it sends nothing and the connection keeps its default GET.
 * Any status other than 200 returns early, and the connection is disconnected on every path.
 */
package com.elmero.secretunse.kr;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

// 서버에 요청하고 응답 본문을 한 줄의 문자열로 돌려준다 (실패하면 "")
public class RequestHttpConnection {
	public String request(String _url, ContentValues _params) {
		HttpURLConnection urlConn = null;
		try {
			StringBuilder sbParams = new StringBuilder();
			if (_params != null) {
				for (Map.Entry<String, Object> parameter : _params.valueSet()) {
					// An ampersand goes before every pair but the first; for example a=1 and b="x
					// y" become a=1&b=x+y, because URLEncoder turns spaces into +. Pairs come in
					// the order ContentValues iterates them.
					if (sbParams.length() > 0) sbParams.append("&");
					sbParams.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append("=")
							.append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
				}
			}
			urlConn = (HttpURLConnection) new URL(_url).openConnection();
			// Only a non-empty form switches to POST. With null or empty params nothing is
			// written, because setDoOutput would turn the request into a POST.
			if (sbParams.length() > 0) {
				urlConn.setRequestMethod("POST");
				urlConn.setDoOutput(true);
				urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream os = urlConn.getOutputStream();
				os.write(sbParams.toString().getBytes("UTF-8"));
				os.close();
			}
			// A redirect or error status never reaches the body reader, so callers cannot tell it
			// apart from an empty body.
			if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				page.append(line);
			}
			reader.close();
			return page.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// This also runs after the early return for a non-200 status and after a caught
			// exception.
			if (urlConn != null) urlConn.disconnect();
		}
	}
}
