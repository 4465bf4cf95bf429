/*
 * Sends HTTP GET and POST requests through HttpURLConnection and returns the response body as a
 * UTF-8 string, and also offers helpers that URL-encode or decode single strings and parameter
 * maps. Each map-based request resolves its optional encode flag, joins the parameters into a
 * key=value&... string with buildParams, opens a connection through getConnection, sets timeouts,
 * and reads the body with getResponse only on status 200. GET appends the parameter string to the
 * URL via generateGetUrl, while POST writes it as the request body. The result is null when the
 * status is not 200 or any exception is thrown, and an opened connection is disconnected in
 * finally.
 */
package com.rallerex.zeus.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Http client 基本操作工具类,提供HTTP GET/POST请求.<br>
 */
public class HttpClientUtil {

	private static final String DEFAULT_USER_AGENT = "zeus-client-java";
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";

	private HttpClientUtil() {
	}

	/**
	 * Uses a 10,000 ms connect timeout and a 30,000 ms read timeout, and sends no Content-Type
	 * header.
	 */
	public static String doGet(String url, Map<String, String> params, boolean... noEncode) {
		return doGet(url, params, null, 10 * 1000, 30 * 1000,noEncode);
	}

	public static String doGet(String url, Map<String, String> params, int connectionTimeout, int socketTimeout, boolean... noEncode) {
		return doGet(url, params, null, connectionTimeout, socketTimeout,noEncode);
	}

	/**
	 * Only the first element of noEncode is read; true sends values as given instead of
	 * URL-encoding them, so {"q":"a b"} becomes "q=a+b" when encoded but "q=a b" when not.
	 */
	public static String doGet(String url, Map<String, String> params, String ctype, int connectionTimeout,
							   int socketTimeout, boolean... noEncode) {
		String respStr = null;
		HttpURLConnection conn = null;
		try {
			boolean noecode=false;
			if(noEncode!=null&&noEncode.length>0&&noEncode[0]){
				noecode=true;
			}
			// If the map is null or empty, buildParams returns null and generateGetUrl keeps the
			// URL unchanged.
			conn = getConnection(
					generateGetUrl(url, buildParams((noecode?params:encodeParam(params)), "UTF-8")),
					METHOD_GET, ctype);
			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(socketTimeout);

			// getResponseCode is what actually sends the request, so the timeouts must be set
			// before it.
			int status = conn.getResponseCode();
			if (status == 200) {
				respStr = getResponse(conn, "UTF-8");
			}
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return respStr;
	}

	public static String doPost(String url, Map<String, String> params, boolean... noEncode) {
		return doPost(url, params, null, 10 * 1000, 30 * 1000,noEncode);
	}

	public static String doPost(String url, Map<String, String> params, int connectionTimeout, int socketTimeout, boolean... noEncode) {
		return doPost(url, params, null, connectionTimeout, socketTimeout,noEncode);
	}

	public static String doPost(String url, Map<String, String> params, String ctype, int connectionTimeout,
								int socketTimeout, boolean... noEncode) {
		String respStr = null;
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			boolean noecode=false;
			if(noEncode!=null&&noEncode.length>0&&noEncode[0]){
				noecode=true;
			}
			// A null parameter string means there was nothing to send, so the body stays zero
			// bytes.
			String strParams = buildParams((noecode?params:encodeParam(params)), "UTF-8");
			byte[] content = new byte[0];
			if (strParams != null) {
				content = strParams.getBytes("UTF-8");
			}
			conn = getConnection(new URL(url),METHOD_POST, ctype);

			conn.setConnectTimeout(connectionTimeout);
			conn.setReadTimeout(socketTimeout);
			// Output works here because getConnection enabled it; the body must be written before
			// getResponseCode completes the exchange.
			out = conn.getOutputStream();
			out.write(content);
			out.flush();

			int status = conn.getResponseCode();
			if (status == 200) {
				respStr = getResponse(conn, "UTF-8");
			}
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return respStr;
	}

	/**
	 * Posts raw bytes with fixed 10 s connect and 30 s read timeouts and no Content-Type header;
	 * on a status other than 200 it prints the status and URL to stdout and tries to print the
	 * body, and exceptions are printed while null is returned.
	 */
	public static String doPost(String url, byte[] content) {
		String respStr = null;
		HttpURLConnection conn = null;
		OutputStream out = null;
		try {
			conn = getConnection(new URL(url),METHOD_POST, null);

			conn.setConnectTimeout(10*1000);
			conn.setReadTimeout(30*1000);
			out = conn.getOutputStream();
			out.write(content);
			out.flush();

			int status = conn.getResponseCode();
			if (status == 200) {
				respStr = getResponse(conn, "UTF-8");
			} else {
				System.out.println(String.format("Http doPost status is error! status=%s; url=%s; ", status, url));
				System.out.println(getResponse(conn, "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(String.format("Http doPost network exception! url=%s; %s", url, e));
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return respStr;
	}

	public static Map<String,String> encodeParam(Map<String,String> params) throws IOException {
		return encodeParam(params,"UTF-8");
	}

	/**
	 * Returns a new map with each value URL-encoded in charset and keys kept as is, dropping
	 * entries with an empty key or value, e.g. {"a":"x&y","b":""} gives {"a":"x%26y"}; a null or
	 * empty map is returned as the same reference.
	 */
	public static Map<String,String> encodeParam(Map<String,String> params,String charset) throws IOException {
		if(params!=null&&!params.isEmpty()){
			Map<String,String> map=new HashMap<String,String>(params.size());
			for (Map.Entry<String,String> m : params.entrySet()) {
				if(StringUtils.isNotEmpty(m.getKey())&&StringUtils.isNotEmpty(m.getValue())) {
					map.put(m.getKey(),URLEncoder.encode(m.getValue(),charset));
				}
			}
			return map;
		}
		return params;
	}

	public static String encodeString(String params) throws IOException {
		return encodeString(params,"UTF-8");
	}

	/**
	 * Null or empty input is returned unchanged rather than encoded.
	 */
	public static String encodeString(String params,String charset) throws IOException {
		if(StringUtils.isNotEmpty(params)){
			return URLEncoder.encode(params,charset);
		}
		return params;
	}

	public static Map<String,String> decodeParam(Map<String,String> params) throws IOException {
		return decodeParam(params,"UTF-8");
	}

	/**
	 * Mirrors encodeParam with URLDecoder: empty keys or values are dropped, and null or empty
	 * input is returned unchanged.
	 */
	public static Map<String,String> decodeParam(Map<String,String> params,String charset) throws IOException {
		if(params!=null&&!params.isEmpty()){
			Map<String,String> map=new HashMap<String,String>(params.size());
			for (Map.Entry<String, String> m : params.entrySet()) {
				if(StringUtils.isNotEmpty(m.getKey())&&StringUtils.isNotEmpty(m.getValue())) {
					map.put(m.getKey(),URLDecoder.decode(m.getValue(),charset));
				}
			}
			return map;
		}
		return params;
	}

	public static String decodeString(String params) throws IOException {
		return decodeString(params,"UTF-8");
	}

	/**
	 * Null or empty input is returned unchanged rather than decoded.
	 */
	public static String decodeString(String params,String charset) throws IOException {
		if(StringUtils.isNotEmpty(params)){
			return URLDecoder.decode(params,charset);
		}
		return params;
	}

	/**
	 * Shared by every request: sets the method, disables caching, enables output for request
	 * bodies, sets the User-Agent, and adds Content-Type only when ctype is not empty.
	 */
	private static HttpURLConnection getConnection(URL url, String method, String ctype) throws IOException {
		// HTTPS connections use the platform's default certificate and hostname verification
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		conn.setDoOutput(true);
		conn.setRequestProperty("User-Agent", DEFAULT_USER_AGENT);
		if (StringUtils.isNotEmpty(ctype)) {
			conn.setRequestProperty("Content-Type",ctype);
		}
		
		return conn;
	}

	/**
	 * 生成get请求的url完整路径.
	 * 
	 * @param strUrl       请求的原始URL
	 * @param params 参数
	 * @return URL
	 * @throws IOException IO异常
	 */
	private static URL generateGetUrl(String strUrl, String params) throws IOException {
		URL url = new URL(strUrl);
		if (StringUtils.isEmpty(params)) {
			return url;
		}
		String s=null;
		if (StringUtils.isEmpty(url.getQuery())) {
			if (strUrl.endsWith("?")) {
				s=strUrl+params;
			} else {
				s=strUrl + "?" + params;
			}
		} else {
			if (strUrl.endsWith("&")) {
				s=strUrl+params;
			} else {
				s=strUrl + "&" + params;
			}
		}
		url = new URL(s);
		
		return url;
	}

	/**
	 * HTTP请求参数
	 * 
	 * @param params  key-value
	 * @param charset 未使用
	 * @return 请求的参数
	 * @throws IOException
	 */
	private static String buildParams(Map<String, String> params, String charset) throws IOException {
		// Values are appended as given, so escaping depends on the caller; pair order follows the
		// map's iteration order, and hasFLg places "&" only between kept pairs, e.g.
		// {"a":"1","b":""} gives "a=1", and a map whose entries are all skipped gives "".
		if (params != null && !params.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			boolean hasFLg = false;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(value)) {
					if (hasFLg) {
						sb.append("&");
					} else {
						hasFLg = true;
					}
					sb.append(name).append("=").append(value);
				}
			}
			return sb.toString();
		}
		return null;
	}

	private static String getResponse(HttpURLConnection conn, String charset) throws IOException {
		InputStream stream = conn.getInputStream();
		try {
			Reader reader = new InputStreamReader(stream, charset);
			StringBuilder response = new StringBuilder();
			final char[] buff = new char[1024];
			int read;
			// Reads in 1024-char chunks until read returns -1 at end of stream.
			while ((read = reader.read(buff)) > 0) {
				response.append(buff, 0, read);
			}
			return response.toString();
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

}
