/*
 * Keeps the settings in one private SharedPreferences file, reached through a single cached
 * instance. Each getter returns its default while its key has never been written. Each setter
 * saves with apply, so the next get sees the value at once and the disk write happens in the
 * background. BTService writes the link state, the device address, the automatic parameters and
 * the name, date and time of each saved trace here. It reads the settings it copies into every
 * .sor file from here too.
 */
package com.alnevex.otdrofix2.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: one SharedPreferences key for each getter/setter pair. The defaults
 * are what a fresh install measures with.
 */
public class PrefManager {
	/**
	 * Changing this name opens a new, empty file, and all stored settings fall back to their
	 * defaults.
	 */
	private static final String PREF_NAME = "otdr_pref";
	private static PrefManager instance;
	private final SharedPreferences mPref;

	private PrefManager(Context context) {
		// The application context is used, so the cached instance holds no Activity.
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** One instance per application: a new application (a new test's) gets a new one. */
	public static synchronized PrefManager getInstance(Context context) {
		// The check compares object identity with the preferences the application context returns
		// now. Only a different object causes a new instance.
		if (instance == null || instance.mPref != context.getApplicationContext()
				.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)) {
			instance = new PrefManager(context);
		}
		return instance;
	}

	/** The IOR that the basic settings screen stores is the one measurements use. */
	public void setIOR_usingIOREx(float value) {
		// It writes the IOREx key, so getIOREx and every saved trace see this value.
		setIOREx(value);
	}

	/** The measurement wavelength as the settings screen shows it. */
	public String getWavelenString() {
		// With the default this gives "1310".
		return String.valueOf(getChooseWaveLength());
	}

	/** True once a device has been picked and its address stored. */
	public boolean isBluetoothBonded() {
		// Any stored address counts, because only the null default gives false.
		return getDeviceAddress() != null;
	}

	public float getDistanceSpanEx() {
		// The default span is 10 km.
		return mPref.getFloat("DistanceSpanEx", 10f);
	}

	public void setDistanceSpanEx(float value) {
		// A key must keep its type. Reading a stored key through a getter of another type throws
		// ClassCastException, and renaming a key loses its stored value.
		mPref.edit().putFloat("DistanceSpanEx", value).apply();
	}

	public int getPulseWidthEx() {
		// The default is -1, unlike the other int settings here.
		return mPref.getInt("PulseWidthEx", -1);
	}

	public void setPulseWidthEx(int value) {
		mPref.edit().putInt("PulseWidthEx", value).apply();
	}

	public int getChooseWaveLength() {
		return mPref.getInt("ChooseWaveLength", 1310);
	}

	public void setChooseWaveLength(int value) {
		mPref.edit().putInt("ChooseWaveLength", value).apply();
	}

	public float getIOREx() {
		// The default index of refraction is 1.4682, and saveTrace copies it into every trace.
		return mPref.getFloat("IOREx", 1.4682f);
	}

	public void setIOREx(float value) {
		mPref.edit().putFloat("IOREx", value).apply();
	}

	public int getAverageEx() {
		// The default is 16384 averages.
		return mPref.getInt("AverageEx", 16384);
	}

	public void setAverageEx(int value) {
		mPref.edit().putInt("AverageEx", value).apply();
	}

	public int getCodeLenEx() {
		return mPref.getInt("CodeLenEx", 0);
	}

	public void setCodeLenEx(int value) {
		mPref.edit().putInt("CodeLenEx", value).apply();
	}

	public String getTxModeEx() {
		return mPref.getString("TxModeEx", "Normal");
	}

	public void setTxModeEx(String value) {
		mPref.edit().putString("TxModeEx", value).apply();
	}

	public long getSamplingMhzEx() {
		// This key is stored as a long, so it must never be read with getInt.
		return mPref.getLong("SamplingMhzEx", 0);
	}

	public void setSamplingMhzEx(long value) {
		mPref.edit().putLong("SamplingMhzEx", value).apply();
	}

	public int getReadLenEx() {
		return mPref.getInt("ReadLenEx", 0);
	}

	public void setReadLenEx(int value) {
		mPref.edit().putInt("ReadLenEx", value).apply();
	}

	public float getLossEventThresholdEx() {
		// The default is 0.3. saveTrace copies this and the reflection threshold into each trace's
		// event thresholds.
		return mPref.getFloat("LossEventThresholdEx", 0.3f);
	}

	public void setLossEventThresholdEx(float value) {
		mPref.edit().putFloat("LossEventThresholdEx", value).apply();
	}

	public float getReflEventThresholdEx() {
		return mPref.getFloat("ReflEventThresholdEx", 0.3f);
	}

	public void setReflEventThresholdEx(float value) {
		mPref.edit().putFloat("ReflEventThresholdEx", value).apply();
	}

	public boolean getHrMode() {
		return mPref.getBoolean("HrMode", false);
	}

	public void setHrMode(boolean value) {
		mPref.edit().putBoolean("HrMode", value).apply();
	}

	public float getStartPos() {
		return mPref.getFloat("StartPos", 0f);
	}

	public void setStartPos(float value) {
		mPref.edit().putFloat("StartPos", value).apply();
	}

	public int getRealTimeMode() {
		return mPref.getInt("RealTimeMode", 0);
	}

	public void setRealTimeMode(int value) {
		mPref.edit().putInt("RealTimeMode", value).apply();
	}

	public int getFastMode() {
		return mPref.getInt("FastMode", 0);
	}

	public void setFastMode(int value) {
		mPref.edit().putInt("FastMode", value).apply();
	}

	public int getDecim() {
		// The default is 1, not 0.
		return mPref.getInt("Decim", 1);
	}

	public void setDecim(int value) {
		mPref.edit().putInt("Decim", value).apply();
	}


	public int getEndOfFiber() {
		// The default is 7, copied into each trace as its end threshold.
		return mPref.getInt("EndOfFiber", 7);
	}

	public void setEndOfFiber(int value) {
		mPref.edit().putInt("EndOfFiber", value).apply();
	}

	public float getDistance() {
		return mPref.getFloat("Distance", 10f);
	}

	public void setDistance(float value) {
		mPref.edit().putFloat("Distance", value).apply();
	}

	public int getPulse() {
		return mPref.getInt("Pulse", 50);
	}

	public void setPulse(int value) {
		mPref.edit().putInt("Pulse", value).apply();
	}

	public int getWaveLength() {
		// This is a separate key from ChooseWaveLength, which holds the wavelength in nm that
		// saved traces use.
		return mPref.getInt("WaveLength", 2);
	}

	public void setWaveLength(int value) {
		mPref.edit().putInt("WaveLength", value).apply();
	}

	public int getSecond() {
		// saveTrace copies this into each trace as its averaging time in seconds.
		return mPref.getInt("Second", 0);
	}

	public void setSecond(int value) {
		mPref.edit().putInt("Second", value).apply();
	}

	public int getSorSaveMode() {
		return mPref.getInt("SorSaveMode", 0);
	}

	public void setSorSaveMode(int value) {
		mPref.edit().putInt("SorSaveMode", value).apply();
	}

	public boolean getSaveSOR() {
		// The default is true. When false, every measurement started with 17 overwrites one fixed
		// file name.
		return mPref.getBoolean("SaveSOR", true);
	}

	public void setSaveSOR(boolean value) {
		mPref.edit().putBoolean("SaveSOR", value).apply();
	}

	public boolean getSavePDF() {
		return mPref.getBoolean("SavePDF", false);
	}

	public void setSavePDF(boolean value) {
		mPref.edit().putBoolean("SavePDF", value).apply();
	}

	public boolean getSaveXLS() {
		return mPref.getBoolean("SaveXLS", false);
	}

	public void setSaveXLS(boolean value) {
		mPref.edit().putBoolean("SaveXLS", value).apply();
	}

	public boolean getPrefixChk() {
		// When true, saved files are named prefix_counter instead of by time.
		return mPref.getBoolean("PrefixChk", false);
	}

	public void setPrefixChk(boolean value) {
		mPref.edit().putBoolean("PrefixChk", value).apply();
	}

	public String getPrefixSOR() {
		return mPref.getString("PrefixSOR", "");
	}

	public void setPrefixSOR(String value) {
		mPref.edit().putString("PrefixSOR", value).apply();
	}

	public String getCoreSOR() {
		// saveTrace reads this as a decimal number and stores the value plus one after each
		// prefix-named save.
		return mPref.getString("CoreSOR", "");
	}

	public void setCoreSOR(String value) {
		mPref.edit().putString("CoreSOR", value).apply();
	}

	public String getSORFileName() {
		// This is the name of the last saved trace, without folder or ".sor".
		return mPref.getString("SORFileName", "");
	}

	public void setSORFileName(String value) {
		mPref.edit().putString("SORFileName", value).apply();
	}

	public String getDate() {
		// saveTrace writes it as yyyy/MM/dd.
		return mPref.getString("Date", "");
	}

	public void setDate(String value) {
		mPref.edit().putString("Date", value).apply();
	}

	public String getTime() {
		// saveTrace writes it as HH:mm:ss.
		return mPref.getString("Time", "");
	}

	public void setTime(String value) {
		mPref.edit().putString("Time", value).apply();
	}

	public String getNewModSorName() {
		return mPref.getString("NewModSorName", "");
	}

	public void setNewModSorName(String value) {
		mPref.edit().putString("NewModSorName", value).apply();
	}

	public int getOpenModFile() {
		return mPref.getInt("OpenModFile", 0);
	}

	public void setOpenModFile(int value) {
		mPref.edit().putInt("OpenModFile", value).apply();
	}

	public boolean getModSorAsked() {
		return mPref.getBoolean("ModSorAsked", false);
	}

	public void setModSorAsked(boolean value) {
		mPref.edit().putBoolean("ModSorAsked", value).apply();
	}

	public String getOtdrHW() {
		return mPref.getString("OtdrHW", "");
	}

	public void setOtdrHW(String value) {
		mPref.edit().putString("OtdrHW", value).apply();
	}

	public boolean getFilter1Check() {
		return mPref.getBoolean("Filter1Check", true);
	}

	public void setFilter1Check(boolean value) {
		mPref.edit().putBoolean("Filter1Check", value).apply();
	}

	public boolean getFilter2Check() {
		return mPref.getBoolean("Filter2Check", true);
	}

	public void setFilter2Check(boolean value) {
		mPref.edit().putBoolean("Filter2Check", value).apply();
	}


	public void setNormalizeCheck(boolean value) {
		mPref.edit().putBoolean("NormalizeCheck", value).apply();
	}

	public boolean isBTConnected() {
		// BTService sets this false when it is created, destroyed or disconnected, and true only
		// after notifications are enabled.
		return mPref.getBoolean("BTConnected", false);
	}

	public void setBTConnected(boolean value) {
		mPref.edit().putBoolean("BTConnected", value).apply();
	}

	public String getDeviceAddress() {
		// Null until a device is stored, which connect(null) then falls back on.
		return mPref.getString("DeviceAddress", null);
	}

	public void setDeviceAddress(String value) {
		mPref.edit().putString("DeviceAddress", value).apply();
	}

	public boolean getAutoParamFlag() {
		return mPref.getBoolean("AutoParamFlag", false);
	}

	public void setAutoParamFlag(boolean value) {
		mPref.edit().putBoolean("AutoParamFlag", value).apply();
	}

	public boolean getAutoReceiveFlag() {
		return mPref.getBoolean("AutoReceiveFlag", false);
	}

	public void setAutoReceiveFlag(boolean value) {
		mPref.edit().putBoolean("AutoReceiveFlag", value).apply();
	}

	public float getAutoKm() {
		// The range from the auto parameter frame, converted from metres to km.
		return mPref.getFloat("AutoKm", 0f);
	}

	public void setAutoKm(float value) {
		mPref.edit().putFloat("AutoKm", value).apply();
	}

	public int get___RealPulseWidth() {
		// The pulse from the same frame, stored as received.
		return mPref.getInt("___RealPulseWidth", 0);
	}

	public void set___RealPulseWidth(int value) {
		mPref.edit().putInt("___RealPulseWidth", value).apply();
	}

	public float getBarApos() {
		return mPref.getFloat("BarApos", 0f);
	}

	public void setBarApos(float value) {
		mPref.edit().putFloat("BarApos", value).apply();
	}

	public float getBarBpos() {
		return mPref.getFloat("BarBpos", 0f);
	}

	public void setBarBpos(float value) {
		mPref.edit().putFloat("BarBpos", value).apply();
	}

	public float getEventClick() {
		return mPref.getFloat("EventClick", 0f);
	}

	public void setEventClick(float value) {
		mPref.edit().putFloat("EventClick", value).apply();
	}

	public float getDistAbar() {
		return mPref.getFloat("DistAbar", 0f);
	}

	public void setDistAbar(float value) {
		mPref.edit().putFloat("DistAbar", value).apply();
	}

	public void setDelPos(int value) {
		mPref.edit().putInt("DelPos", value).apply();
	}

	public float getAbardB() {
		return mPref.getFloat("AbardB", 0f);
	}

	public void setAbardB(float value) {
		mPref.edit().putFloat("AbardB", value).apply();
	}

	public float getBbardB() {
		return mPref.getFloat("BbardB", 0f);
	}

	public void setBbardB(float value) {
		mPref.edit().putFloat("BbardB", value).apply();
	}

	public float getRefdB() {
		return mPref.getFloat("RefdB", 0f);
	}

	public void setRefdB(float value) {
		mPref.edit().putFloat("RefdB", value).apply();
	}

	/**
	 * Eleven keys, CumulateLoss1 to CumulateLoss11, each a float that defaults to 0.
	 */
	public float getCumulateLoss1() {
		return mPref.getFloat("CumulateLoss1", 0f);
	}

	public void setCumulateLoss1(float value) {
		mPref.edit().putFloat("CumulateLoss1", value).apply();
	}

	public float getCumulateLoss2() {
		return mPref.getFloat("CumulateLoss2", 0f);
	}

	public void setCumulateLoss2(float value) {
		mPref.edit().putFloat("CumulateLoss2", value).apply();
	}

	public float getCumulateLoss3() {
		return mPref.getFloat("CumulateLoss3", 0f);
	}

	public void setCumulateLoss3(float value) {
		mPref.edit().putFloat("CumulateLoss3", value).apply();
	}

	public float getCumulateLoss4() {
		return mPref.getFloat("CumulateLoss4", 0f);
	}

	public void setCumulateLoss4(float value) {
		mPref.edit().putFloat("CumulateLoss4", value).apply();
	}

	public float getCumulateLoss5() {
		return mPref.getFloat("CumulateLoss5", 0f);
	}

	public void setCumulateLoss5(float value) {
		mPref.edit().putFloat("CumulateLoss5", value).apply();
	}

	public float getCumulateLoss6() {
		return mPref.getFloat("CumulateLoss6", 0f);
	}

	public void setCumulateLoss6(float value) {
		mPref.edit().putFloat("CumulateLoss6", value).apply();
	}

	public float getCumulateLoss7() {
		return mPref.getFloat("CumulateLoss7", 0f);
	}

	public void setCumulateLoss7(float value) {
		mPref.edit().putFloat("CumulateLoss7", value).apply();
	}

	public float getCumulateLoss8() {
		return mPref.getFloat("CumulateLoss8", 0f);
	}

	public void setCumulateLoss8(float value) {
		mPref.edit().putFloat("CumulateLoss8", value).apply();
	}

	public float getCumulateLoss9() {
		return mPref.getFloat("CumulateLoss9", 0f);
	}

	public void setCumulateLoss9(float value) {
		mPref.edit().putFloat("CumulateLoss9", value).apply();
	}

	public float getCumulateLoss10() {
		return mPref.getFloat("CumulateLoss10", 0f);
	}

	public void setCumulateLoss10(float value) {
		mPref.edit().putFloat("CumulateLoss10", value).apply();
	}

	public float getCumulateLoss11() {
		return mPref.getFloat("CumulateLoss11", 0f);
	}

	public void setCumulateLoss11(float value) {
		mPref.edit().putFloat("CumulateLoss11", value).apply();
	}
}
