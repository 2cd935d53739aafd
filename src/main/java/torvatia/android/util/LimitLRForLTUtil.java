/*
 * Static time gate: reports whether INTERVALTIMEOFANIMATION ms have passed since the timestamp
 * stored with setOldTime, which callers update themselves.
 */
package torvatia.android.util;

public class LimitLRForLTUtil {
	public static long INTERVALTIMEOFANIMATION=800;
	private static long oldTime;
	public static void setOldTime(long oldTime) {
		LimitLRForLTUtil.oldTime = oldTime;
	}

	public static long getOldTime() {
		return oldTime;
	}
	
	public static boolean IsNormalOperation(){
		long currentTimeMillis = System.currentTimeMillis();
		// E.g. oldTime 1000: now 1700 gives false, now 1800 gives true.
		if(currentTimeMillis-oldTime>=INTERVALTIMEOFANIMATION){
			return true;
		}else{
			return false;
		}
	}

}
