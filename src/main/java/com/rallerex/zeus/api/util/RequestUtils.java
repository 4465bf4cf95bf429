/*
 * Validates request arguments, throwing ApiException with code "400" and the field name in the
 * message when a required value is missing or not one of the allowed values.
 */
package com.rallerex.zeus.api.util;

import com.rallerex.zeus.api.internal.ApiException;

public class RequestUtils {
	/**
	 * Null and whitespace-only strings count as missing; any other non-null object passes.
	 */
	public static void chkEmpty(Object value,String fieldName) throws ApiException {
		if(value==null){
			throw new ApiException("400","client error:Missing Required Arguments:"+fieldName);
		}else if(value instanceof  String&&((String)value).trim().length()==0){
			throw new ApiException("400","client error:Missing Required Arguments:"+fieldName);
		}
	}
	
	
	public static void chkEquals(Object value,String fieldName,String... equals) throws ApiException {

		// With no allowed values given, every value passes; matching uses String.equals, so a
		// non-String value never matches.
		if(equals!=null&&equals.length>0){
			for (String s:equals) {
				if(s.equals(value)){
					return;
				}
			}

			throw new ApiException("400","client error:Invalid Arguments:"+fieldName+". The correct values \u200b\u200bare ["+toString(equals)+"]");
		}

	}

	/**
	 * Joins with commas, e.g. {"a","b"} gives "a,b"; a null or empty array gives "".
	 */
	private static String toString(String[]  s){
		if (s == null)
			return "";
		int iMax = s.length - 1;
		if (iMax == -1)
			return "";
		StringBuilder b = new StringBuilder();
		for (int i = 0; ; i++) {
			b.append(s[i]);
			if (i == iMax)
				return b.toString();
			b.append(",");
		}
	}
}
