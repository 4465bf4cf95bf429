/*
 * Cordova plugin that answers a small set of JavaScript calls. execute stores each call's
 * CallbackContext in a field and dispatches on the action name: a date picker whose chosen date
 * comes back as a yyyy-MM-dd string, closing the host activity, the launch intent values, the app
 * version name, or an echo of the action. It always returns true, so an unknown action is never
 * reported as unsupported and simply gets no reply.
 */
package com.velsaza.nydzy_m.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.os.Build;
import android.util.Log;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通用工具类
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GeneralUtils extends CordovaPlugin {

	private static ActivitySingle activitySingle = ActivitySingle.getInstance();

	CordovaInterface cordova;
	CordovaWebView webView;
	Calendar calendar;
	Date date;
	CallbackContext callbackContext;

	/**
	 * 构造函数
	 */
	public GeneralUtils() {

	}

	/**
	 * Keeps its own references to the Cordova interface and web view before handing them to the
	 * base class. Later calls read cordova from this field.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {

		// Each call overwrites this field, so a helper that answers later must capture it first,
		// as openPickTime does.
		this.callbackContext = callbackContext;
		System.out.println("CH_action=" + action);

		// 打开时间选择控件
		if (action.equals("pickTime")) {
			openPickTime();

		} else if (action.equals("exitApp")) {// 退出
			exitApp();

		} else if (action.equals("toDifferentWay")) {// 判断App的打开方式
			toDifferentWay();

		} else if (action.equals("getVerName")) {
			String verName = CheckApp.getCurVerName(cordova
					.getActivity());
			callbackContext.success(verName);

		} else if ("getNewPackageType".equals(action)) {
			callbackContext.success(action);
		}
		return true;
	}

	private void toDifferentWay() {
		try {
			JSONArray values = AppStoreUtils.getIntentValues(cordova
					.getActivity());
			Log.e("test", values.toString());
			callbackContext.success(values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出日期选择控件
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void openPickTime() {
		// The calendar is created once and updated with each chosen date, so the next picker opens
		// on the previously selected day.
		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.CHINA);
		}

		// 日期回给打开选择器的那次调用
		final CallbackContext pickContext = callbackContext;
		DatePickerDialog dialog = new DatePickerDialog(cordova.getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// The deprecated Date constructor takes the year minus 1900 and a
						// zero-based month, which matches the picker's monthOfYear, so picker
						// month 0 becomes January.
						final Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
						calendar.setTime(date);
						// The reply is sent from Cordova's thread pool rather than from the
						// dialog's UI thread.
						cordova.getThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								pickContext
										.success(new SimpleDateFormat(
												"yyyy-MM-dd").format(date));
							}
						});

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		GregorianCalendar cal = new GregorianCalendar(8099, 12, 31);
		dialog.getDatePicker().setMaxDate(cal.getTimeInMillis());

		dialog.getDatePicker().setCalendarViewShown(false);
		dialog.show();
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {
		// Finishes the activity that hosts the web view. System.gc is only a request to the
		// collector.
		cordova.getActivity().finish();
		System.gc();// 回收资源
	}

}
