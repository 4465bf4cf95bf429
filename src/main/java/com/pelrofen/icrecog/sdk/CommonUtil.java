/*
 * Support helpers for the recognition SDK: message text for init and recognition result codes, a
 * diagnostic report of package, signing certificate hash and app key, and a small log writer.
 * getPkgSigKeyLog reads the static webLoginfo and code, which other classes fill, and saves the
 * report through writeEror_to_txt, which replaces the single log file under external storage on
 * each call.
 */
package com.pelrofen.icrecog.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;

import com.pelrofen.icrecog.sdk.internal.LicenseUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;

public class CommonUtil {

	public final static String DIR_LOG_RESULT=Environment.getExternalStorageDirectory()+"/PelrofenLog/";

	/**
	 * Text that the recognizer appends during each call; the report includes it only when it is
	 * not empty.
	 */
	public static String webLoginfo = "";
	/**
	 * -100 means no init code has been stored, and the report then leaves out both init lines.
	 */
	public static int code = -100;

	/**
	 * Returns the MD5 hex of the package's first signing certificate, or null when there are no
	 * signatures or the lookup throws, for example for an unknown package name.
	 */
	private static String getPackageSignature( Context context, String pkgName)
	{
	    try
	    {
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
	        Signature[] signatures = packageInfo.signatures;       
	        if (0 == signatures.length)
	            return null;

	        return md5Hex(signatures[0].toByteArray());
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	}

	/**
	 * Returns null if MD5 is unavailable; otherwise uppercase hex with two digits per digest byte,
	 * so 32 characters.
	 */
	private static String md5Hex(byte []barray )
	{
	    try 
	    {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(barray);
	        barray = md.digest();
	    } 
	    catch(Exception e) 
	    {
	       return null;
	    }

	    final char[] HEX_TABLE = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < barray.length; ++i) {
	        // The mask drops sign extension: byte 0xA5 (-91) gives high nibble 0xA and low nibble
	        // 0x5, written as "A5".
	        sb.append(HEX_TABLE[(barray[i] >> 4) & 0x0f]);
	        sb.append(HEX_TABLE[(barray[i]) & 0x0f]);
	    }
	    return sb.toString();
	}


	/**
	 * 返回错误代码对应的信息
	 * @param errorCode Sdk返回的错误代码
	 * @return 错误信息
	 */
	public static String commentMsg(int errorCode)
	{
		// Positive and negative codes share messages (101 and -2, 102 and -1, 103 and -3); a code
		// not listed returns null, which the report prints as "null".
		switch(errorCode)
    	{
    	case 0:
    		return "初始化成功";
    	case 101:
		case -2:
			return "包名有误";
		case 102:
    	case -1:			
    		return "AppKEY错误";
    	case 103:
    	case -3:			
    		return "超过时间限制";
    		
    	case 104:
    		return "达到设备限制";
    	case 201:
    		return "签名有误";
    	case 202:
    		return "其他错误";
    	case 203:
    		return "服务器错误";
    	case 204:
    		return "网络错误";
    	case 205:
    		return "包名/签名错误";
    	}	  
    	
    	return null;
	}


	public static String commentMsgRecg(int resultCode) {
		switch(resultCode) {
			case -1:
				return "指针内存错误";
			case -2:
				return "队列内存错误";
			case -3:
				return "内存分配错误";
			case -4:
				return "不可识别的证件";
			case -5:
				return "在证件中没有文字内容";
			case -6:
				return "临时数据错误";
			// Any code outside -1 to -6 gets the generic cannot-recognize message.
			default:
				return "证件无法识别";

		}
	}
	/**
	 * Depth-first, so each child is removed before its parent, since a directory must be empty
	 * before it can be deleted.
	 */
	public static void deleteAll(File file){  
        if(file==null)
        	return;
		if(file.list() ==null){
        	return;
		}
        if(file.isFile() || file.list().length == 0){  
           file.delete();  
        }else{  
           File[] files = file.listFiles();  
           for(int i=0;i<files.length;i++) {  
              deleteAll(files[i]);  
              files[i].delete();  
           }  
           if(file.exists())
        	   file.delete();  
        }  
     } 
	
	public static String  getPkgSigKeyLog(Context context, String appkey){
		StringBuffer sb = new StringBuffer();
		String pkg = context.getPackageName();
		String sig = getPackageSignature(context, pkg);

		String msg = "请将下面日志发送给示例公司技术支持：";
		sb.append(msg);
		String m1 = "Pkg:";
		// A null package or signature leaves only the label, with no newline after it.
		m1 += pkg == null?"":pkg+"\n";
		sb.append(m1);
		String m2 = "Sig:";
		m2 += sig == null?"":sig+"\n";
		sb.append(m2);
		
		String m3 = "Appkey:";
		m3 += appkey+"\n";
		sb.append(m3);
		
		// appkey must not be null, because its length is read here; keys shorter than 26
		// characters get no expiry line.
		if(appkey.length() >= 26)
		{
			String m4 = "ExpireDate:";
			m4 += LicenseUtil.getExpireDate(appkey)+"\n";
			sb.append(m4);
		}
		
		if(!TextUtils.isEmpty(webLoginfo)){
			sb.append("web response:"+webLoginfo+"\n");
		}
		
		if(code != -100) {
			sb.append("init code:"+code+"\n");
			sb.append("init msg:" + commentMsg(code) + "\n");
		}
		String strException = sb.toString();
		// A failed write is ignored, so the caller still receives the same report text.
		try {
			writeEror_to_txt(strException);
		} catch (IOException e) {
			// 写日志失败时忽略
		}
		return  sb.toString();
	}
	
	public static String get_nowDate(){
	       Calendar calendar = Calendar.getInstance();
	       int currentYear = calendar.get(Calendar.YEAR);
	       int currentMonth = calendar.get(Calendar.MONTH) + 1;
	       int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

	       // Month gets 1 added because Calendar.MONTH counts from 0; no part is zero-padded.
	       return (new StringBuilder()).append(String.valueOf(currentYear)).append("-").append(String.valueOf(currentMonth)).append("-").append(String.valueOf(currentDay)).toString();
	   }
	   
	   public static void writeEror_to_txt(String error_log) throws IOException{
	       File file=new File(DIR_LOG_RESULT);
	       if(!file.exists()){
	    	   file.mkdirs();
	       }
	       File file1;
	       file1=new File(DIR_LOG_RESULT+"PelrofenLog.txt");
	       if(!file1.exists())
	       {
	           file1.createNewFile();
	       }

	   	   String date_num=get_nowDate();
	       error_log="时间:"+date_num+"---error:"+error_log;
		   
	       FileWriter filerWriter=null;
	       try {
		       // Append mode is off, so each call replaces the previous log content instead of
		       // adding to it.
		       filerWriter = new FileWriter(file1, false);
	           filerWriter.write(error_log+"\r\n");
	       } catch (IOException e) {
	           e.printStackTrace();
	       }
	       finally{
	           if(filerWriter!=null){
	               // An exception from close is not caught here and reaches the caller.
	               filerWriter.close();
	           }
	       }
	   }
}
