/*
 * Holds the fixed values the rest of the program reads: measurement mode codes and frame sizes,
 * data-type widths, default trace settings, a broadcast action name and the storage folders.
 * Because an interface field is implicitly static and final, every value here is a compile-time or
 * class-initialisation constant. Anything that needs to vary at run time cannot be set here.
 */
package com.alnevex.otdrofix2.common;

import android.os.Environment;

import java.io.File;

public interface Const {
	/* RT-OTDR, EX-OTDR measurement modes and frame sizes */
	int AUTO_MEASUREMENT = 81; // 0x51
	int HR_MODE = 64; // 0x40
	int HR_AUTO_MODE = 48; // 0x30
	/**
	 * A frame in EX mode carries 100 measurement points and one in RT mode carries 200, so RT
	 * needs half as many frames for the same trace length.
	 */
	int MEASURE_DATA_POINTS_FOR_ONE_FRAME_EX = 100;
	int MEASURE_DATA_POINTS_FOR_ONE_FRAME_RT = 200;

	/**
	 * The two event-format flags are set opposite each other, with version 2 enabled.
	 */
	boolean EVENT_VERSION_1 = false;
	boolean EVENT_VERSION_2 = true;

	/** Measurement Range variables **/
	/**
	 * The measurement range is fixed to 1,000 m.
	 */
	int ScanRange = 1000;
	/** Value Data type 설정 **/
	int DATA_UCHAR = 1;
	/**
	 * The data-type codes equal the byte widths of an unsigned char, an unsigned short and a
	 * float: 1, 2 and 4.
	 */
	int DATA_USHORT = 2;
	int DATA_FLOAT = 4;
	/** Waveform Information Block (WaveInfoBlock) **/
	int DEFAULT_FIBER = 2;
	int DEFAULT_RSO = 4;

	int DEFAULT_PULSE = 5;

	int DEFAULT_WAVE_LENGTH = 2;
	String DEFAULT_LOSS = "0.3";

	int DEFAULT_TIME = 4;

	String DEFAULT_REFLECTION = "LS";
	int DEFAULT_DISTANCE = 7;
	int DEFAULT_IOR = 1;

	String ACTION_SOR_SAVE_COMPLETED = "com.GCI.otdr.ACTION_SOR_SAVE_COMPLETED";

	String BASIC_SOR_NAME_MS = "temp_sor";

	/** Basic Path **/
	String BASIC_PATH = Environment.getExternalStorageDirectory() + File.separator
			+ "GCIotdr" + File.separator + "sor" + File.separator;
	/**
	 * Each path is built once, when the interface is first initialised, from the external storage
	 * root. Every path ends with a separator, so a file name can be appended directly.
	 */
	String BASIC_PATH_PDF = Environment.getExternalStorageDirectory()
			+ File.separator + "GCIotdr" + File.separator + "pdf"
			+ File.separator;
	String BASIC_PATH_XLS = Environment.getExternalStorageDirectory()
			+ File.separator + "GCIotdr" + File.separator + "excel"
			+ File.separator;
	String BASIC_PATH_JPG = Environment.getExternalStorageDirectory()
			+ File.separator + "GCIotdr" + File.separator + "screenshots"
			+ File.separator;
	String BASIC_PATH_DOWNLOAD = Environment.getExternalStorageDirectory()
			+ File.separator + "GCIotdr" + File.separator + "received"
			+ File.separator;
	String ROOT_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "GCIotdr" + File.separator;
	String TELEGRAM_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "Telegram" + File.separator + "Telegram Documents" + File.separator;
	String KAKAO_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + "KakaoTalkDownload" + File.separator ;


	boolean OLD_VERSION_MODE = false;
	String NEW_LINE = "\n";

	int CONNECTION_TIMEOUT = 30 * 1000;

	/** Speed of light in vacuum, m/s. */
	double LIGHT_SPEED = 299792458.0;
}
