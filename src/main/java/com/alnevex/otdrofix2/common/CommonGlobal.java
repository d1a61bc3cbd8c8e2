package com.alnevex.otdrofix2.common;

/** Log switches read by LogUtil. */
public class CommonGlobal {
	/** Error and warning logs on. */
	public static boolean LOG_E_MODE = true;
	/** True turns LogUtil.sysout off (see LogUtil.logModeSetting). */
	public static boolean log_mode = true;
}
