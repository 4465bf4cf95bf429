/*
 * Lets the user pick or shoot a photo of a card, stores it in a folder named after fileID,
 * rewrites it as a compressed webp, runs the card recognition SDK on it and passes the result to
 * JavaScript in a shared Cordova web view. onCreate builds the target folder and file URI, then
 * launches the gallery or the camera. onActivityResult decodes, rotates and re-saves the image on
 * a worker thread. doRecogWork initialises the recognizer once, writes a downscaled copy and calls
 * recognizeCard; its callbacks fill one JSONObject, which becomes the argument of the JavaScript
 * function named fucName. The activity finishes in the recognition task's onPostExecute, and
 * onDestroy releases the recognizer.
 */
package com.velsaza.nydzy_m.cardscancaller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.velsaza.nydzy_m.R;
import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.AppUidUtils;
import com.velsaza.nydzy_m.util.BitmapUtil;
import com.velsaza.nydzy_m.util.FileOperationUtil;
import com.velsaza.nydzy_m.util.dialog.CustomProgress;
import com.pelrofen.moreicrecog.sdk.CardInfo;
import com.pelrofen.moreicrecog.sdk.ICCardUtil;
import com.pelrofen.moreicrecog.sdk.IRecogStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class SoldierCardActivity extends Activity {

	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String TAG = "SoldierCardActivity";
	/**
	 * The two request codes tell camera and gallery results apart. A camera photo is recognised
	 * only after it has been rewritten; a gallery pick is recognised at once from the picked file.
	 */
	private static final int REQUEST_CODE_CAERA = 0x10;// 拍摄照片启动
	private static final int REQUEST_CODE_PICK_IMAGE = 0x11;// 从相册启动
	/**
	 * Passed as the size limit to the BitmapUtil decode helpers wherever the photo is loaded or
	 * re-encoded for base64.
	 */
	private static final int ZOOM_KB = 200;// 压缩大小

	/**
	 * Set once initICCardRecognizer returns 0, so that later doRecogWork calls on this instance
	 * skip initialisation.
	 */
	private boolean hasInitSuccess = false;
	private File imgFile;
	private Uri imgUri;
	/**
	 * imgDir is rootDir plus fileID, and imgPath is imgDir plus imgName. For example, a clock
	 * value of 1234567 gives imgPath rootDir/fileID/1234567.webp.
	 */
	private String imgDir;
	private String imgPath;
	private String rootDir;
	private String imgName;
	/**
	 * Name of the JavaScript function that receives the JSON result via webView.loadUrl.
	 */
	private String fucName;
	/**
	 * Written by the worker thread in onActivityResult and recycled at the start of each new
	 * result.
	 */
	private Bitmap photo;
	private String file_type;

	private CordovaWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// 获得公共数据
			AppUidUtils appUidUtils = ((AppUidUtils) getApplicationContext());
			// The application object must be an AppUidUtils; otherwise the cast throws, and the
			// catch below finishes the activity.
			webView = appUidUtils.getwebview();
			fucName = appUidUtils.getFucName();
			// 接收数据
			Intent Intent = getIntent();
			String fileID = Intent.getStringExtra("fileID");
			String selectType = Intent.getStringExtra("selectType");
			if (selectType == null) {
				finish();
			}
			this.file_type = getIntent().getStringExtra("file_type");
			this.imgName = System.currentTimeMillis() + ".webp";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// sd卡可用
				rootDir = MyConstant.saveDirNotClean + "/CardScan";
			} else {
				rootDir = getFilesDir().toString() + "/CardScan";
			}
			// 文件存储路径
			imgDir = rootDir + File.separator + fileID;
			File file = new File(imgDir);
			// Canonical paths resolve "..", so a fileID such as "../x" that points outside rootDir
			// ends the activity before any folder or URI is created.
			if (!isInsideDir(new File(rootDir), file)) {
				finish();
				return;
			}
			if (!file.exists()) {
				file.mkdirs();// 只要没有则创建
			}
			imgPath = imgDir + File.separator + imgName;
			imgFile = new File(imgPath);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 如果是7.0以上 必须使用FileProvider
				imgUri = FileProvider.getUriForFile(this, "com.velsaza.nydzy_m.fileprovider", imgFile);
			} else {// 7.0以前 可以用file://协议
				imgUri = Uri.fromFile(imgFile);
			}
			// A selectType other than the two handled in getPhoto launches nothing, and the
			// activity stays open with no result.
			getPhoto(selectType);
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/************************** 当用户没有取消时再处理拍照成功的数据 *******************************************/
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this, "用户取消拍照", Toast.LENGTH_SHORT).show();
		}
		// Only successful results for the two known request codes are processed. Every other case,
		// cancel included, goes to the else branch and finishes at once.
		if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_CAERA || requestCode == REQUEST_CODE_PICK_IMAGE)) {
			// 创建加载动画
			CustomProgress.showThreed(SoldierCardActivity.this, null, false, null);
			// 加载bitmap
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Frees the bitmap left from an earlier result before a new one is decoded.
					if (SoldierCardActivity.this.photo != null) {
						SoldierCardActivity.this.photo.recycle();
					}
					Uri uri = null;
					// For a gallery pick, the file path is resolved from the content URI and
					// recognition is posted to the UI thread right away, alongside the rewrite of
					// imgPath below.
					if (requestCode == REQUEST_CODE_PICK_IMAGE) {
						if (data != null) {
							uri = data.getData();
							final String path = BitmapUtil.getPathFromUri(SoldierCardActivity.this, uri);
							if (requestCode == REQUEST_CODE_PICK_IMAGE) {
								SoldierCardActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										doRecogWork(path);
									}
								});
							}
						}
					}

					// 判断是否需要压缩
					if (SoldierCardActivity.this.photo == null) {
						// Decodes the picked URI within the ZOOM_KB limit; an IOException only
						// leaves photo unchanged.
						if (uri != null) {
							try {
								SoldierCardActivity.this.photo = BitmapUtil.getImageByUri(SoldierCardActivity.this,
										uri, ZOOM_KB);
							} catch (IOException e) {
								e.printStackTrace();// uri不存在
							}
						}
					}

					// 图片带有旋转角度时进行矫正
					int digree = BitmapUtil.getExifOrientation(imgPath);
					// A nonzero EXIF angle, for example 90, reloads imgPath and rotates it 90
					// degrees with filtering. createBitmap returns a new bitmap whose width and
					// height are swapped.
					if (digree != 0) {
						Matrix m = new Matrix();
						// 使用matrix进行矫正
						m.postRotate(digree);
						SoldierCardActivity.this.photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
						// 原图片经过矫正生成新的图片
						SoldierCardActivity.this.photo = Bitmap.createBitmap(SoldierCardActivity.this.photo, 0, 0,
								SoldierCardActivity.this.photo.getWidth(), SoldierCardActivity.this.photo.getHeight(),
								m, true);
					}
					// 如果没有旋转，那么对原图进行压缩
					else if (new File(imgPath).exists()) {
						SoldierCardActivity.this.photo = BitmapUtil.getimage(imgPath, ZOOM_KB);
					}
					// 保存成webp
					BitmapUtil.saveFile(SoldierCardActivity.this.photo, imgName, imgDir, "webp");

					// 使用ImageMagick以webp格式重新写入图片
					ImageInfo imageInfo;
					MagickImage magickImage;
					// Reads imgPath back and writes it again in webp format; a MagickException is
					// only logged, and the file saved above stays.
					try {
						imageInfo = new ImageInfo(imgPath);
						magickImage = new MagickImage(imageInfo);
						// 命名需要保存的路径和名字
						magickImage.setFileName(imgPath);
						magickImage.setMagick("webp");
						magickImage.writeImage(imageInfo);
						magickImage.destroyImages();
					} catch (MagickException e1) {
						e1.printStackTrace();
					}
					// 拍照的图片处理完成后再识别，识别不会读到正在改写的文件
					if (requestCode == REQUEST_CODE_CAERA) {
						// Camera photos go to recognition only here, after both writes to imgPath
						// are done.
						SoldierCardActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								doRecogWork(imgPath);
							}
						});
					}
					// Runs on every path through this thread, so the progress dialog is closed
					// even when recognition never started.
					SoldierCardActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 关闭加载动画；识别结束后再关闭界面（onPostExecute）
							CustomProgress.closeThreed();
							System.gc();
						}
					});
				}
			}).start();

		} else {
			// Also reached on cancel, after the toast.
			SoldierCardActivity.this.finish();
			System.gc();
		}
	}

	/**
	 * 判断目标路径是否位于基础目录之内
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		// Example: with base /a/CardScan, the target /a/CardScan2 is rejected because the prefix
		// check appends the separator, while /a/CardScan/7 passes.
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * 调用系统图库或相机获取图片
	 */
	private void getPhoto(String file_type) {
		// 调用系统中自带的图库/拍照程序
		if ("takephotoxc".equals(file_type)) {
			// "takephotoxc" opens the gallery and "takephotos" opens the camera. The camera app
			// writes its full-size image to imgUri, which is imgPath.
			Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		} else if ("takephotos".equals(file_type)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			startActivityForResult(intent, REQUEST_CODE_CAERA);
		}
	}
	

	/**
	 * 调用识别SDK进行识别
	 */
	private void doRecogWork(final String imgPath) {
		// 创建用于响应的json数据
		final JSONObject obj = new JSONObject();
		new AsyncTask<Void, Void, Integer>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Void... arg0) {
				// A one-element array lets the anonymous listener write the code. The value
				// returned is 0 or the nonzero init code.
				final int[] code = new int[1];
				if (!hasInitSuccess) {
					// 初始化，首次验证apikey时执行
					int REQUEST_CODE = com.pelrofen.moreicrecog.sdk.ICCardUtil.initICCardRecognizer(
							(Application) getApplicationContext(), APP_KEY, R.raw.morecardclassifier,new File( imgDir));
					
					Log.d(TAG, "code=" + REQUEST_CODE);
					// A nonzero init code is kept and recognition is skipped, so onPostExecute
					// sends the error JSON.
					if (REQUEST_CODE == 0) {
						hasInitSuccess = true;
					} else
						code[0] = REQUEST_CODE;
				}
				if (hasInitSuccess) {
					Log.d(TAG, "copyfilename start" + + System.currentTimeMillis());
					// Downsamples to fit 1200 by 1600 and writes the result with JPEG compression
					// to uploadcard.webp, replacing any earlier copy; this copy is what the SDK
					// reads.
					Bitmap bm = SoldierCardActivity.loadBitmap(imgPath, 1200, 1600);
					final String copyfilename = imgDir + File.separator + "uploadcard.webp";
					SoldierCardActivity.saveBitmap(copyfilename, bm);
					Log.d(TAG, "copyfilename end" + + System.currentTimeMillis());
					// onRecognizeError sends an error JSON that still carries the image path, name
					// and base64 data. onRecognizeCardInfo posts to the UI thread to build the
					// full result.
					com.pelrofen.moreicrecog.sdk.ICCardUtil.recognizeCard(copyfilename, new IRecogStatusListener() {

						@Override
						public void onRecognizeError(int arg0) {
							String base64Img = FileOperationUtil.bitmapToBase64(BitmapUtil.getimage(imgPath, ZOOM_KB));
							try {
								obj.put("Name", "解析有误");
								obj.put("ImgPath", imgDir);
								obj.put("ImgName", imgName.replace(".webp", ""));
								obj.put("base64Img", base64Img);
							} catch (Exception e) {
								e.printStackTrace();
							}
							SoldierCardActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
								}
							});

						}

						@Override
						public void onRecognizeCardInfo(CardInfo frontIDCardEntity) {
							Log.d(TAG, "正面识别成功" + frontIDCardEntity.getNameString());
							code[0] = 0;
							SoldierCardActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showIDCardResult(frontIDCardEntity, imgPath);
								}
							});
						}
					});
				}
				// code[0] is read at this point, so it holds only what was set before
				// recognizeCard returned.
				return code[0];
			}

			@Override
			protected void onPostExecute(Integer result) {
				// 0 only logs. Any other code adds the error Name and sends obj. Either way the
				// activity finishes next.
				if (result == 0) {
					Log.d(TAG, "授权成功->" + result);
				} else {
					try {
						obj.put("Name", "解析有误");
					} catch (Exception e) {
						e.printStackTrace();
					}
					SoldierCardActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
						}
					});

				}
				// 识别结束后关闭界面，onDestroy 不会在识别中释放识别器
				SoldierCardActivity.this.finish();
			}

			private void showIDCardResult(CardInfo cardInfo, String imgPath) {
				try {
					// Any exception while filling fields sends obj with Name overwritten by the
					// error text, keeping the fields already put.
					obj.put("Id", cardInfo.getJgNumber());
					obj.put("Name", cardInfo.getNameString());
					obj.put("Sex", cardInfo.getSexString());
					obj.put("birthday", cardInfo.getBirthdayString());
					obj.put("birthdayPlace", cardInfo.getBirthPlaceString());
					obj.put("armyDepartment", cardInfo.getArmyDepartmentString());
					obj.put("issueAuthority", cardInfo.getIssueAuthorityString());
					obj.put("issueDate", cardInfo.getIssueDateString());
					obj.put("issuePlaceString", cardInfo.getIssuePlaceString());
					obj.put("level", cardInfo.getLevelString());
					obj.put("validaty", cardInfo.getValidatyString());
					obj.put("passportLine1", cardInfo.getPassportLine1());
					obj.put("passportLine2", cardInfo.getPassportLine2());
					obj.put("people", cardInfo.getPeopleString());
					obj.put("position", cardInfo.getPositionString());
					obj.put("ImgPath", imgDir);
					obj.put("ImgName", imgName.replace(".webp", ""));
					String base64Img = FileOperationUtil.bitmapToBase64(BitmapUtil.getimage(imgPath, ZOOM_KB));
					obj.put("base64Img", base64Img);
					webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
				} catch (Exception e) {
					e.printStackTrace();
					try {
						obj.put("Name", "解析有误");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					webView.loadUrl("javascript:" + fucName + "(" + obj + ")");
				}
			}

		}.execute();
	}

	/**
	 * 保存图片
	 * 
	 * @param copyfilename
	 * @param bm
	 *
	 */
	public static void saveBitmap(String copyfilename, Bitmap bm) {
		Log.e("saveBitmap", "保存图片");
		File f = new File(copyfilename);
		// The old copy is deleted first, so a null bitmap leaves no file rather than a stale one.
		if (f.exists()) {
			f.delete();
		}
		// 图片读不出时不写文件，识别找不到文件而报错
		if (bm == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// JPEG at quality 70; I/O errors are logged and the method returns normally.
			bm.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.flush();
			out.close();
			Log.i("saveBitmap", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads resized bitmap.
	 */
	public static Bitmap loadBitmap(String pathName) {
		// Uses default bounds of 720 by 1280.
		return loadBitmap(pathName, 720, 1280);
	}

	public static Bitmap loadBitmap(String pathName, float ww, float hh) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Returning null, we need the size of image without loading it into
			// memory.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathName, opts);

			final int originalWidth = opts.outWidth;
			final int originalHeight = opts.outHeight;

			int be = 1; // be=1表示不缩放
			// The factor comes from the longer side. For example, 4000 by 3000 with ww 1200 gives
			// 4000/1200 = 3.33, cast to 3. A square image matches neither branch and keeps be at
			// 1.
			if (originalWidth > originalHeight && originalWidth > ww) {
				be = (int) (originalWidth / ww);
			} else if (originalWidth < originalHeight && originalHeight > hh) {
				be = (int) (originalHeight / hh);
			}
			if (be <= 0) {
				be = 1;
			}
			Log.d("decodeFile", "originalWidth:" + originalWidth + ",originalHeight:" + originalHeight + ",be:" + be);

			opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(pathName, opts);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ofe) {
			ofe.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		// The recognizer is released only here; recognition ends with finish() in onPostExecute.
		super.onDestroy();
		// 释放识别器
		com.pelrofen.moreicrecog.sdk.ICCardUtil.releaseICCardRecognizer();
	}
}
