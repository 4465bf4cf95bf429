/*
 * Takes one photo and uploads it for OCR, reporting the outcome to a web page through a JavaScript
 * callback. onCreate reads the callback name and web view from the application object, parses the
 * caphotoArgs extra into a JSON array and builds a timestamp-named .webp path, then cameraBtn
 * opens the camera with that path. onActivityResult scales and rotates the result, re-saves it
 * through BitmapUtil and the Magick library, and calls upload. upload posts the file with fields
 * taken from the array; every outcome calls the page function with 4 (cancel), 0 (no file) or a
 * JSON object with status.
 */
package com.velsaza.nydzy_m.caera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velsaza.nydzy_m.caera.cacaera.CameraManager;
import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.BitmapUtil;
import com.velsaza.nydzy_m.util.FileOperationUtil;
import com.velsaza.nydzy_m.util.PropUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import okhttp3.Request;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaeraCaActivity extends Activity {

	public static final int RESUEST_CODE = 100;
	private Properties properties;
	private File imgFile;
	private String imgName;// 图片名称
	private String imgDir;
	private String imgPath;// 图片路径
	private Uri imgUri;

	private static final String TAG = "CACaeraActivity";
	private CordovaWebView webView;
	private String fucName;
	private String OCR_UPLOADURL;
	private Bitmap photo;
	/**
	 * Must equal the code passed to start(100) in cameraBtn, or the photo branch of
	 * onActivityResult never runs.
	 */
	private static final int REQUEST_CODE_FOR_CAMERA = 100;
	private static final int CA_TAKEPHOTO = 1;
	private String caphotoArgs;
	/**
	 * Positional arguments from caphotoArgs: indexes 0 to 5 become form fields and 7 the file type
	 * in upload. It stays null if the extra is empty or unparsable, and upload then ends in its
	 * outer catch with status false.
	 */
	private JSONArray array;
	/**
	 * One object shared by every upload callback; status is overwritten each time and base64 is
	 * only added on success.
	 */
	private JSONObject obj;
	private static final int ZOOM_KB = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			obj = new JSONObject();
			AppUidUtils application = (AppUidUtils) getApplicationContext();
			webView = application.getwebview();
			fucName = application.getFucName();
			properties = PropUtils.getProperties(this);
			OCR_UPLOADURL = (String) properties.get("OCR_UPLOADURL");
			caphotoArgs = getIntent().getStringExtra("caphotoArgs");
			if (!TextUtils.isEmpty(caphotoArgs)) {
				try {
					array = new JSONArray(caphotoArgs);
					Log.i(TAG, "CA传参" + array);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Millisecond timestamp as the base name, e.g. 1234567890123 gives
			// imgDir/1234567890123.webp.
			imgName = String.valueOf(System.currentTimeMillis());
			// 判断sd卡当前是否可以使用
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				imgDir = MyConstant.saveDirNotClean;
			} else {
				imgDir = getFilesDir().toString();
			}
			// 判断文件夹是否存在，不存在则创建
			File dir = new File(imgDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			imgPath = imgDir + File.separator + imgName + ".webp";
			imgFile = new File(imgPath);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				imgUri = FileProvider.getUriForFile(CaeraCaActivity.this,
						"com.velsaza.nydzy_m.fileprovider", imgFile);
			}else{
				imgUri =  Uri.fromFile(imgFile);
			}

			cameraBtn();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This check ignores the request code; after the toast and the (4) callback, control falls
		// through to finish below.
		if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(CaeraCaActivity.this, "用户取消拍照",
					Toast.LENGTH_SHORT).show();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + fucName + "(4)");
				}
			});
		}
		if (requestCode == REQUEST_CODE_FOR_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// Frees the previous bitmap's pixel memory before a new one is decoded.
			if (photo != null)
				photo.recycle();
			// From here imgPath is the path the camera reported, which the decode and the success
			// base64 read; upload still checks and sends imgFile from onCreate.
			imgPath = data.getData().getPath();
			// 压缩照片并显示
			try {
				int degree = BitmapUtil.getExifOrientation(imgPath);
				// A non-zero EXIF angle, e.g. 90, rotates the scaled bitmap so width and height
				// swap and the image stands upright.
				if (degree != 0) {
					Matrix matrix = new Matrix();
					matrix.postRotate(degree);
					photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
					photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
							photo.getHeight(), matrix, true);
				} else {
					photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				// Writes under imgName in imgDir, the same file imgFile points to, so upload sends
				// this re-encoded copy.
				BitmapUtil.saveFile(photo, imgName + ".webp", imgDir, "webp");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 质量压缩
			try {
				// Reads the file at imgPath and writes it back to the same path in webp format.
				final ImageInfo info = new ImageInfo(imgPath);
				final MagickImage image = new MagickImage(info);
				image.setFileName(imgPath);
				image.setMagick("webp");
				image.writeImage(info);
				if (image != null) {
					image.destroyImages();
				}
			} catch (final MagickException e) {
				e.printStackTrace();
			}
			// upload is asynchronous; finish runs right after it returns, and the callbacks still
			// use the web view taken from the application.
			upload();
		}
		finish();
		System.gc();
	}

	private void upload() {
		final List<File> filesList = new ArrayList<File>();
		if (imgFile.exists()) {
			filesList.add(imgFile);
		} else {
			webView.loadUrl("javascript:" + fucName + "(0)");
			return;
		}
		List<String> namesList = new ArrayList<String>();
		namesList.add(imgName + ".webp");
		JSONArray imageMes = new JSONArray();
		try {
			// Index 6 of the argument array is not read.
			String file_type = array.optString( 7);
			JSONObject imgjoin = new JSONObject();
			imgjoin.put("filename", imgName);
			imgjoin.put("isFront", "true");
			imgjoin.put("file_type",file_type);
			imageMes.put(0, imgjoin);

			Map<String, String> params = new HashMap<String, String>();
			params.put("documentNo", array.optString(0));
			params.put("applicationNumber", array.optString( 1));
			params.put("serialNumber", array.optString( 2));
			params.put("empNo", array.optString( 3));
			params.put("ChannelName", array.optString( 4));
			params.put("company_no", array.optString(5));
			params.put("imageMes", imageMes.toString());

			OkHttpUtils.post().url(OCR_UPLOADURL).params(params)
					.addFile("files", namesList, filesList).build()
					.execute(new StringCallback() {

						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
							try {
								obj.put("status", "false");
								webView.loadUrl("javascript:" + fucName + "("
										+ obj + ")");
							} catch (Exception e1) {

							}

							Log.e(TAG, "------------------onError------------------");
						}

						@Override
						public void onResponse(String response) {

							try {
								// A reply like [abc,true] loses its brackets and splits on commas
								// into abc and true; a reply with fewer than two fields throws and
								// the catch below reports status false.
								String[] split = response.replaceAll("\\[", "")
										.replaceAll("\\]", "").split(",");
								if (split != null && split.length > 0) {
									String imagename = split[0];
									String state = split[1];
									if ("true".equals(state)) {
										// The base64 is taken from a fresh scaled decode of
										// imgPath, not from the bytes that were uploaded.
										obj.put("base64", FileOperationUtil
												.bitmapToBase64(BitmapUtil
														.getimage(imgPath,
																ZOOM_KB)));
										obj.put("status", "true");
										webView.loadUrl("javascript:" + fucName
												+ "(" + obj + ")");
									} else {
										obj.put("status", "false");
										webView.loadUrl("javascript:" + fucName
												+ "(" + obj + ")");
									}

									Log.i(TAG, "状态：" + state
											+ "---------响应的数据--------"
											+ imagename);
								}
							} catch (Exception e) {
								e.printStackTrace();
								try {
									obj.put("status", "false");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								webView.loadUrl("javascript:" + fucName + "("
										+ obj + ")");
							}

						}
					});
		} catch (Exception e) {
			// Errors while building the request report status false right away.
			e.printStackTrace();
			try {
				obj.put("status", "false");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
		}
	}

	public void cameraBtn() {
		// saveDir receives the full file path, not only the folder.
		new CameraManager(this).defaultToFrontFacing(false)//后置
				.saveDir(imgPath)// 保存图片的路径
				.start(100);
	}
}
