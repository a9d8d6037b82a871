/*
 * Decides from integer flags whether the Fx and star markers are shown, with a static default that
 * callers can change.
 */
package com.zaltatro.ktv.android.common.location;

/**
 * 标识显示相关的Utils
 */
public class FlagUtils {
	public static boolean showFxDefault = true;
	public static boolean showStarDefault = true;

	/**
	 * 判断是否要显示Fx标识
	 * 
	 * @param starFx
	 * @param fxShowFlag
	 * @return
	 */
	public static boolean isFxShown(int starFx, int fxShowFlag) {
		if (starFx == 0) return false;
		if (starFx != 1) return false;

		// Fx shows only when starFx is exactly 1, and then when fxShowFlag is 1 or showFxDefault
		// is true.
		if (fxShowFlag == 1 || showFxDefault ) {
			return true;
		}
		return false;
	}

	public static boolean isStar(int starFx) {
		return starFx != 0;
	}

}
