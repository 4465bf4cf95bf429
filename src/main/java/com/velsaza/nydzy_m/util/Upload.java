/*
 * Uploads a set of picked image or PDF files with form fields to a server and reports the outcome
 * to a JavaScript function in the Cordova web view. The constructor takes the web view and a
 * default function name from the application object, then calls doInBackground at once.
 * doInBackground shows a loading dialog, collects the existing files into a multipart POST via
 * OkHttpUtils, and dismisses the dialog on each outcome. With no file to send, or on a failed
 * request, the function receives a fixed text message. On a response it receives an object listing
 * each picked file's name and base64 content. filename is shared with the response callback.
 */
package com.velsaza.nydzy_m.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.ValueCallback;

import com.velsaza.nydzy_m.dialog.LodingDialog;
import com.yanzhenjie.album.AlbumFile;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import okhttp3.Request;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload {
	private static final String TAG = "ImgFile_Upload";
	private Activity activity;
	private Context mContext;
	private String fucName;
	private CordovaWebView webView;
	private JSONArray array;
	private Properties properties;
	private String documentNo;
	private ArrayList<AlbumFile> dbArray;
	private Dialog loadingDialog;
	private String imgDir;
	private String filename;
	private String filePath;

	public Upload(Activity activity, String url, JSONArray array,
			ArrayList<AlbumFile> dbArray) {
		this.activity = activity;
		this.array = array;
		this.dbArray = dbArray;

		// The application object must be an AppUidUtils; any other type throws ClassCastException
		// here.
		AppUidUtils mApp = (AppUidUtils) activity.getApplicationContext();
		webView = mApp.getwebview();
		fucName = mApp.getFucName();
		properties = PropUtils.getProperties(activity);

		// Exceptions from doInBackground, such as the JSONException from getString when index 8 is
		// missing, are only printed.
		try {
			doInBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doInBackground() throws Exception {
		loadingDialog = LodingDialog.createLoadingDialog(activity);
		loadingDialog.show();
		// Positions read from array: 0 documentNo, 1 applicationNumber, 7 the JS function name
		// (replacing the one from the application), 8 the upload URL, 9 file_type, 10 empNo, 11
		// ChannelName, 12 company_no, 13 serialNumber.
		documentNo = array.optString(0);
		String applicationNumber = array.optString(1);
		String file_type = array.optString(9);
		String empNo = array.optString(10);
		String ChannelName = array.optString(11);
		String company_no = array.optString(12);
		String serialNumber = array.optString(13);
		fucName = array.optString(7);
		HashMap<String, String> mapParams = new HashMap<String, String>();
		List<File> files = new ArrayList<File>();
		List<String> names = new ArrayList<String>();

		JSONArray imageMes = new JSONArray();
		mapParams.put("applicationNumber", applicationNumber);
		mapParams.put("documentNo", documentNo);
		mapParams.put("empNo", empNo);
		mapParams.put("ChannelName", ChannelName);
		mapParams.put("serialNumber", serialNumber);
		mapParams.put("company_no", company_no);
		long currentTimeMillis = System.currentTimeMillis();
		String random = String.valueOf(currentTimeMillis);
		for (int i = 0; i < dbArray.size(); i++) {
			AlbumFile af = dbArray.get(i);

			// Example: path /sdcard/DCIM/IMG_1.jpg gives filename IMG_1.jpg, which is reported in
			// imageMes as IMG_1.
			if (af.getPath() != null && !af.getPath().equals("")) {
				//截取要上传文件的名字
				filename = af.getPath().substring(
						af.getPath().lastIndexOf("/") + 1, af.getPath().length());
			}
			filePath = af.getPath();
			File imgFile = new File(filePath);
			try {
				//判断文件是不是目录  true:不是目录  false:是目录
				if (imgFile.exists() && !imgFile.isDirectory()) {
					JSONObject imgInfo = new JSONObject();
					// Only a .pdf or .jpg suffix is removed from the reported name; other
					// extensions stay.
					if (filename.endsWith("pdf")) {
						imgInfo.put("filename", filename.replace(".pdf", ""));
					} else {
						imgInfo.put("filename", filename.replace(".jpg", ""));
					}
					imgInfo.put("file_type", file_type);
					imgInfo.put("remark", filePath);
					// Using files.size() as the index keeps each imageMes entry at the same
					// position as its file in files and names, since skipped paths add to none of
					// them.
					imageMes.put(files.size(), imgInfo);
					files.add(imgFile);
					names.add(filename);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mapParams.put("imageMes", imageMes.toString());
		Log.i(TAG, "上传的参数imageMes-->" + imageMes.toString());
		// With nothing to send, the JS function gets a fixed message and no request is made.
		if (files.size() == 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					webView.loadUrl("javascript:" + fucName + "('没有新照片')");
				}
			});
			loadingDialog.dismiss();
		} else {
			// The map entries go as form fields, and every file is sent under the part name files
			// with its name from names.
			OkHttpUtils.post().url(array.getString(8)).params(mapParams)
					.addFile("files", names, files).build()
					.execute(new StringCallback() {
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:" + fucName
											+ "('上传图片失败啦')");
								}
							});
							loadingDialog.dismiss();
							Log.e(TAG, "---------onError----------");
						}

						@Override
						public void onResponse(String response) {
							Log.i(TAG,
									"----------------onResponse-----------"
											+ response);
							final JSONArray jsonArray = new JSONArray();
							final JSONObject jsonObject1 = new JSONObject();
							JSONObject jsonObject;
							String[] split;
							try {

								// The body is only split here; the object passed to JavaScript is
								// built from dbArray, not from these pieces.
								split = response.replaceAll("\\[", "")
										.replaceAll("\\]", "").split(",");
								if (split != null && split.length > 0) {
									// Every picked file is listed, including any left out of the
									// upload. PDFs get an empty base64image, and other files go
									// through BitmapUtil.getBitmap and
									// FileOperationUtil.bitmapToBase64.
									for (int i = 0; i < dbArray.size(); i++) {
										jsonObject = new JSONObject();
										if (dbArray.get(i).getPath().endsWith("pdf")) {
											jsonObject
													.put("base64image", "");
										} else {

											jsonObject
													.put("base64image",
															FileOperationUtil
																	.bitmapToBase64(BitmapUtil
																			.getBitmap(dbArray
																					.get(i)
																					.getPath())));
										}
										jsonObject
												.put("imageName",
														dbArray.get(i).getPath().substring(dbArray.get(i).getPath().lastIndexOf("/") + 1,dbArray
																		.get(i)
																		.getPath()
																		.length()));
										jsonArray.put(jsonObject);
									}
									jsonObject1.put("base64Imgs", jsonArray);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.i(TAG,
											"----------------onResponse-----------"
													+ jsonObject1.toString());
									// evaluateJavascript exists from KitKat on; older devices fall
									// back to loadUrl with a javascript: URL.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
										webView.getEngine().evaluateJavascript(
												"javascript:" + fucName + "("
														+ jsonObject1 + ")",
												new ValueCallback<String>() {
													@Override
													public void onReceiveValue(
															String value) {

													}
												});
									} else {
										webView.loadUrl("javascript:" + fucName
												+ "(" + jsonObject1 + ")");
									}
								}
							});
							loadingDialog.dismiss();

							// filename holds the name taken from the last non-empty path, so the
							// activity closes when that file ends in pdf.
							if (filename.endsWith("pdf")) {
								activity.finish();
							}
						}
					});
		}
	}
}
