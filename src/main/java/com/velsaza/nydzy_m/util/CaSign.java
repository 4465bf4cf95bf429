/*
 * Cordova plugin that drives the AnySign SDK to collect a handwritten signature or a written
 * comment on an HTML template, and returns the results to the page. The page calls initSign first,
 * which stores the business ID, the template and a JSON array of signature configurations, and
 * prepares the SDK. sign then picks the configuration whose contextId matches the requested dialog
 * type, registers a comment or signature object and opens its dialog. The result listener sends
 * the signature image to JavaScript and writes it to a file. For a handwritten signature it also
 * keeps the packed sign request in data and on disk, so a later getEncrypt call can return it.
 */
package com.velsaza.nydzy_m.util;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.Log;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.CommentObj;
import cn.org.bjca.anysign.android.api.core.OriginalContent;
import cn.org.bjca.anysign.android.api.core.SignRule;
import cn.org.bjca.anysign.android.api.core.SignatureAPI;
import cn.org.bjca.anysign.android.api.core.SignatureObj;
import cn.org.bjca.anysign.android.api.core.Signer;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import com.velsaza.nydzy_m.constants.MyConstant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaSign extends CordovaPlugin {

	private String htmlSrc;

	private String businessId;
	// 打包的签名报文，签名前为空
	private String data = "";
	private CordovaInterface cordova;
	
	/**
	 * Built once in initApi and reused; later initSign calls reset it instead of creating a new
	 * one.
	 */
	private SignatureAPI api;
	private String preHint;
	private String signerId;
	private String signerName;
	private int bigCharTo;
	private int bigCharFrom;
	//回调的js方法名
	private String jsName;
	//点击的是那种签名  批注还是签名页
	private String dialogType;
	// 上传盖章用到
	private String type;
	//请求服务获取相关的签名信息
	private String params;
	//合同名称（批注框显示的合同名称）
	private String title;

	/**
	 * Each ID links the registered object, the dialog it opens and result.signIndex in the
	 * listener, which is how a result is told apart as a comment or a signature.
	 */
	private static final int SIGN_COMMENT = 20;
	private static final int SIGN_SIGNATURE = 21;
	
	/**
	 * Holds only the most recent SDK return code, because each SDK call overwrites it. When a
	 * dialog is shown, any non-zero value is logged as an error.
	 */
	private int apiResult;

	private byte[] bTemplate = null;
	
	private static final String TAG = "CaSign";

	/**
	 * Accepts only a dotted identifier path such as "app.done"; anything with parentheses, quotes
	 * or semicolons, such as "cb();x", fails to match, and so does an empty string.
	 */
	private static final Pattern JS_FUNCTION_NAME =
			Pattern.compile("[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*");
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		this.cordova = cordova;
	}
	
	/**
	 * jsName is read from the third argument for every action and overwritten from the first
	 * argument for getEncrypt. The method always returns true, so unknown actions count as handled
	 * without a callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {	
		Log.i(TAG, "execute---->action:" + action);
		//回调的js方法名
		 jsName = args.optString(2);
		if(action.equals("initSign")){
			// Resetting before reinitialising drops the objects registered for the previous
			// document.
			if (null != api) {
				api.resetAPI();
				Log.i(TAG,"API重新初始化了");
			}
			//参数初始化
			businessId = args.optString(0);
			// 获取模板
			htmlSrc = args.optString(1);
			Log.i(TAG,"htmlUrl:"+htmlSrc);
			//相关的签名服务
			params = args.optString(3);
			// 初始化API
			initApi();
		} else if(action.equals("sign")){
			// Without a prior initSign there is no API to attach a dialog to, so the request is
			// only logged.
			if(api != null){
				dialogType = args.optString(0);
				Log.i(TAG,"dialogType:"+dialogType);
				signInfo();
			} else{
				Log.e(TAG,"请先初始化API");
			}
		} else if(action.equals("getEncrypt")){
			 jsName = args.optString(0);
			type = args.optString(1);
			this.cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try{
						// With this argument order the page receives "0" in the base64Img field
						// and the packed sign message, or an empty string, in code.
						JSONObject obj = makeResultForOptions("0", data,type);
						callJsFunction(obj);
						Log.i(TAG, "发送签名的加密报文");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		return true;
	}

	/**
	 * Scans the configuration array in order and uses only the first entry whose contextId equals
	 * dialogType. If no entry matches, no dialog opens and nothing is logged. For example,
	 * dialogType "masssign" with an entry whose contextId is "masssign" reads title, signerName,
	 * signerId and preHint and registers a comment object.
	 */
	private void signInfo(){
		try {
			JSONArray jsonarray = new JSONArray(params);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonObj = jsonarray.getJSONObject(i);
				Log.i(TAG, "配置的签名信息:"+jsonObj.toString());
				if(dialogType.equals(jsonObj.optString("contextId"))){
					if(dialogType.equals("masssign")){
						title =  jsonObj.optString("title");
						signerName = jsonObj.optString("signerName");
						signerId = jsonObj.optString("signerId");
						preHint = jsonObj.optString("preHint");
						//输入配置参数
						addCommentObj();
					} else{
						preHint = jsonObj.optString("preHint");
						signerId = jsonObj.optString("signerId");
						bigCharTo = jsonObj.optInt("bigCharTo");
						bigCharFrom = jsonObj.optInt("bigCharFrom");
						title = jsonObj.optString("title");
						signerName = jsonObj.optString("signerName");
						//输入配置参数
						addSignatureObj();
					}
					showSignDialog();
					return ;
				}
			}
			
		} catch (JSONException e) {
			// Malformed params end here with only a stack trace, and no dialog is shown.
			e.printStackTrace();
		}
		
	}
	
	private void showSignDialog(){
		if(dialogType.equals("masssign")){
			//批注框
			apiResult = api.showCommentDialog(SIGN_COMMENT);
		}else{
			//手写签名输入框
			apiResult = api.showSignatureDialog(SIGN_SIGNATURE);
		}
		if(apiResult != 0){
			Log.e(TAG, "弹签名框的错误码：" + apiResult);
		}
	}
	
	/**
	 * 配置批注信息
	 */
	private void addCommentObj(){
		
		//配置印章关键字
		SignRule SR = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		 // The comment is placed to the right of the preHint keyword found in the template.
		 SignRule.KWRule kwrule =
		 new SignRule.KWRule(preHint, SignRule.KWRule.SigAlignMethod.to_right_of_keyword, 25, 1, 1);
		 SR.setKWRule(kwrule); // 使用关键字定位签名坐标
		 //设置签名者
		 Signer signer = new Signer(signerName, signerId, Signer.SignerCardType.TYPE_IDENTITY_CARD);//签名者
		 
		 CommentObj cobj = new CommentObj(SIGN_COMMENT, SR, signer);
		 cobj.mass_dlg_type = CommentInputType.Normal; //批注框样式
		 cobj.Signer = signer;
		 cobj.SignRule = SR;
		 cobj.commitment = title;//合同名称
		 cobj.mass_words_in_single_line = 21; //每行字
		 cobj.mass_word_height = 43; //高度
		 cobj.mass_word_width = 43; //宽度
		 cobj.editBarTextSize = 20;//批注字体大小
		 cobj.currentEditBarTextSize = -2;//批注输入框字体大小
		 cobj.currentEditBarTextColor = Color.BLUE;//批注输入框字体颜色
		 cobj.nessesary = false;//是否必填批注
		 cobj.penColor = Color.BLACK; //画笔颜色
		 cobj.antialias = true;//平滑开关
		 
		apiResult = api.addCommentObj(cobj);
		Log.i(TAG, "配置批注信息 result："+ apiResult);
	}
	
	
	/**
	 * 配置手写签名信息
	 * @return 配置好的签名对象
	 */
	private SignatureObj addSignatureObj(){
		SignRule sr = SignRule.getInstance(SignRule.SignRuleType.TYPE_KEY_WORD);
		// Unlike the comment, the signature uses overlap alignment, so it is drawn on top of the
		// preHint keyword.
		SignRule.KWRule kwrule = new SignRule.KWRule(preHint,SignRule.KWRule.SigAlignMethod.overlap,0,1,1);
		sr.setKWRule(kwrule);
		//设置签名者
		Signer signer = new Signer(signerName, signerId, Signer.SignerCardType.TYPE_IDENTITY_CARD);//签名者
		
		SignatureObj obj = new SignatureObj(SIGN_SIGNATURE, sr, signer);
		
		obj.Signer = signer;
		obj.SignRule = sr;
		obj.single_dialog_width = 600;
		obj.single_dialog_height = 400;
		//指定签名者使用大尺寸签名
		if(signerId.equals("110101198001010099")){
			obj.single_width = 550;
			obj.single_height = 550;
		} else{
			obj.single_width = 120;
			obj.single_height = 120;
		}
		obj.penColor = Color.BLACK;
		obj.enableSignatureRecording = false;//签名数据
		obj.IsTSS = false;
		obj.nessesary = false;
		obj.isdistinguish = false;
		obj.isdistinguish = false;
		
		obj.antialias = true;
		
		apiResult = api.addSignatureObj(obj);
		Log.i(TAG, "配置手写签名信息 result："+ apiResult);
		return obj;
	}
	
	private void initApi(){
		// The default certificate algorithm is set only before the first construction. Channel,
		// template and listener are applied again on every initSign.
		if(api == null){
			AnySignBuild.Default_Cert_EncAlg = "SM2";
			//创建API对象
			api = new SignatureAPI(cordova.getActivity());
		}
		// 设置渠道
		apiResult = api.setChannel("999999");
		Log.i(TAG, "设置渠道号 result："+apiResult);
		//获取html的byte数据
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(htmlSrc.getBytes("UTF-8"));
			// For a ByteArrayInputStream, available() is the full remaining length, so a single
			// read fills the array with the whole template.
			bTemplate = new byte[is.available()];
			is.read(bTemplate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 11: html 模板类型
		apiResult = api.setOrigialContent(new OriginalContent(
				11, bTemplate, businessId));
		Log.i(TAG, "配置对应的模板数据 result："+ apiResult);
		// A new listener is set on each initSign; it reads jsName, businessId and data from this
		// plugin when the result arrives.
		api.setOnSignatureResultListener(new OnSignatureResultListener() {
			
			@Override
			public void onSignResult(SignResult result) {
				Log.i(TAG, "-----------------onSignResult------------------");
				// The PNG is converted on the SDK callback thread; only the JavaScript call and
				// the image file write are posted to the UI thread.
				final String base64Img = FileOperationUtil.pngToBase64(result.signature);
				cordova.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try{
							JSONObject obj = makeResultForOptions(base64Img, "0","");
							callJsFunction(obj);
							getCaSignText(base64Img,"imgBase64.txt");
							Log.i(TAG, "上传签名图片");
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
				// Cleared before branching, so a comment result or a failed packing never leaves
				// an older request for getEncrypt to return.
				data = "";
				if(result.signIndex == SIGN_SIGNATURE){
					// A value of 0 means the SDK can pack the request; any other value is logged
					// as the failure code.
					if(api.isReadyToGen() == 0){
						// 数据打包
						data = (String) api.genSignRequest();
						if (data != null && !"".equals(data)) {
							Log.i(TAG, "打包成功");
							// The packed request and the business ID are saved next to the
							// signature image, in the same anysign directory.
							getCaSignText(data,"anysign.txt");
							getCaSignText(businessId,"businessId.txt");
						} else {
							Log.e(TAG, "生成报文失败：");
						}
					} else{
						Log.e(TAG, "数据主准备失败码："+api.isReadyToGen());
					}
				}
			}
			
			@Override
			public void onDismiss(int arg0, SignatureType arg1) {
				Log.i(TAG, "-----------------onDismiss------------------");
			}
			
			@Override
			public void onCancel(int arg0, SignatureType arg1) {
				Log.i(TAG, "-----------------onCancel------------------");
			}
		});
	}

	/**
	 * 以结果对象调用页面中的回调方法
	 */
	private void callJsFunction(JSONObject obj) {
		// Only a value matching the identifier pattern is put into the javascript: URL. The
		// JSONObject renders as JSON, so "app.done" loads javascript:app.done({...}) with an
		// object literal argument.
		if (jsName != null && JS_FUNCTION_NAME.matcher(jsName).matches()) {
			webView.loadUrl("javascript:" + jsName + "(" + obj + ")");
		} else {
			Log.e(TAG, "回调方法名无效：" + jsName);
		}
	}

	/**
	 * 签名结果封装
	 * 
	 * @param base64Img
	 * @param code
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	@SuppressLint("SimpleDateFormat")
	public static JSONObject makeResultForOptions(String base64Img,String code,String type)
			throws JSONException {
		// The date uses the device's default time zone as year-month-day. type is empty for image
		// results and carries the caller's value for getEncrypt.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = sdf.format(date);
		JSONObject entry = new JSONObject();
		entry.put("base64Img", base64Img);
		entry.put("code", code);
		entry.put("dateString", dateString);
		entry.put("type", type);
		return entry;
	}
	
	
	/**
	 * 将字符串写入到 anysign 目录下的指定文件
	 */
	public void getCaSignText(String signRequest,String name) {
		// Files live under saveDir/anysign/ with fixed names (imgBase64.txt, anysign.txt,
		// businessId.txt), so each write replaces that file's previous content.
		String root_path = MyConstant.saveDir + File.separator + "anysign/";
		//报文路径
		String path_anySign = root_path+name;
		byte[] strContent = signRequest.getBytes();
		try {
			//根目录下生成文件
			File root_dir = new File(root_path);
			if (!root_dir.exists() || !root_dir.isDirectory()) {
				root_dir.mkdirs();
			}
			if(path_anySign != null){
				File file = new File(path_anySign);
				// Deleting and recreating the file leaves only the new content.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				// 写入出错时也关闭文件
				try (FileOutputStream fos = new FileOutputStream(file)) {
					if (strContent != null) {
						fos.write(strContent);
					}
					fos.flush();
				}
				Log.i(TAG,"businessId:"+businessId);
				Log.i(TAG,"保存了文件"+name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
