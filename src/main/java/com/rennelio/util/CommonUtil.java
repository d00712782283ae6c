/*
 * Tells whether a uid equals one of two fixed values; a null uid throws.
 */
package com.rennelio.util;

public class CommonUtil {
	
	public static boolean isNewUidType(String uid){
		if(uid.equals("HVC056672EFCDF") || uid.equals("HVC056677BADDE")){
			return true;
			} else {
				return false;
			}
	}
}
