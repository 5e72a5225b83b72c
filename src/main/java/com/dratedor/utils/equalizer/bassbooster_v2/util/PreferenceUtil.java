/*
 * Keeps the equalizer app's settings in one private SharedPreferences file, reached through a
 * singleton that is created on first use. Every method reads the static sp, which the private
 * constructor fills when getInstance first runs. Each save method writes one key, or five keys for
 * the band array, and commits at once. Each getter reads its key with a fixed default. All getters
 * except getEqualizerVal also return that default when sp is null. Values pass through as given,
 * with no range checks.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	/**
	 * File name passed to getSharedPreferences. Changing it makes the app start from the defaults
	 * below, because the old file is no longer read.
	 */
	public static final String PREFERENCE_NAME = "setting_preference";
	
	private final String VIRTUALIZER_KEY = "VIRTUALIZER_KEY";
	private final String EQUALIZER_KEY = "EQUALIZER_KEY";
	private final String EQUALIZER_MODE_KEY = "EQUALIZER_MODE_KEY";
	private final String BASS_BOOST_KEY = "BASS_BOOST_KEY";
	
	private final String EQ_60_KEY = "EQ_60_KEY";
	private final String EQ_230_KEY = "EQ_230_KEY";
	private final String EQ_910_KEY = "EQ_910_KEY";
	private final String EQ_3600_KEY = "EQ_3600_KEY";
	private final String EQ_14K_KEY = "EQ_14K_KEY";
	private final String COLOR_THEME_KEY = "COLOR_THEME";
	private final String BASSBOOST_ENABLE_KEY = "BASSBOOST_ENABLE_KEY";
	private final String EQUALIZER_ENABLE_KEY = "EQUALIZER_ENABLE_KEY";
	private final String VIRTUALIZER_ENABLE_KEY = "VIRTUALIZER_ENABLE_KEY";

	private final String IS_VIBRATION_KEY = "IS_VIBRATION";

	private final String TOTAL_ENABLE_KEY = "TOTAL_ENABLE_KEY";
	
	/**
	 * Defaults returned when a key has never been saved or sp is null; for example,
	 * getBassBoostVal gives 500 on first run.
	 */
	private final int BASS_BOOST_VAL = 500;
	private final int EQUALIZER_VAL = 0;
	private final int EQUALIZER_MODE_VAL = 1;
	private final int VIRTUALIZER_VAL = 500;
	private final int COLOR_THEME_VAL = 0;
	private final boolean BASSBOOST_ENABLE_VAL = true;
	private final boolean EQUALIZER_ENABLE_VAL = true;
	private final boolean VIRTUALIZER_ENABLE_VAL = true;

	private final boolean IS_VIBRATION_VAL = true;

	private final boolean TOTAL_ENABLE_VAL = true;
	public static PreferenceUtil mPreference;
	/**
	 * Static and shared by the class. It is assigned only in the constructor, so it stays null
	 * until getInstance first runs.
	 */
	public static SharedPreferences sp;
	
	private PreferenceUtil(Context context){
		sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);	
	}
	
	/**
	 * Builds the instance on the first call only. Later calls return that instance and ignore
	 * their context argument.
	 */
	public static PreferenceUtil getInstance(Context context){
		if(mPreference == null){
			synchronized(PreferenceUtil.class){
				mPreference = new PreferenceUtil(context);
			}
		}
		return mPreference;
	}
	
	/**
	 * 保存Virtualizer数值
	 */
	public void saveVirtualizerVal (int val){
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(VIRTUALIZER_KEY, val);
			// commit writes synchronously on the calling thread before returning, and every setter
			// below follows the same pattern.
			editor.commit();
		}
	}
	
	/**
	 * 获取Virtualizer数值
	 */
	public int getVirtualizerVal (){
		return sp!=null ? sp.getInt(VIRTUALIZER_KEY, VIRTUALIZER_VAL):VIRTUALIZER_VAL;
	}
	
	/**
	 * 保存EqualizerMode数值
	 */
	public void saveEqualizerMode (int val){
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(EQUALIZER_MODE_KEY, val);
			editor.commit();
		}
	}
	
	/**
	 * 获取EqualizerMode数值
	 */
	public int getEqualizerMode (){
		return sp!=null ? sp.getInt(EQUALIZER_MODE_KEY, EQUALIZER_MODE_VAL):EQUALIZER_MODE_VAL;
	}
	
	/**
	 * 保存BassBoost数值
	 */
	public void saveBassBoostVal (int val){
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(BASS_BOOST_KEY, val);
			editor.commit();
		}
	}
	
	/**
	 * 获取BassBoost数值
	 */
	public int getBassBoostVal (){
		return sp!=null ? sp.getInt(BASS_BOOST_KEY, BASS_BOOST_VAL):BASS_BOOST_VAL;
	}
	
	/**
	 * 保存Equalizer数值
	 */
	public void saveEqualizerVal (int[] val){
		// Arrays that are null or shorter than five are ignored and nothing is written. Elements
		// after index 4 are dropped. Index 0 goes to EQ_60_KEY through index 4 to EQ_14K_KEY, the
		// same order getEqualizerVal reads them back.
		if(sp != null && val != null && val.length>=5) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(EQ_60_KEY, val[0]);
			editor.putInt(EQ_230_KEY, val[1]);
			editor.putInt(EQ_910_KEY, val[2]);
			editor.putInt(EQ_3600_KEY, val[3]);
			editor.putInt(EQ_14K_KEY, val[4]);
			editor.commit();
		}
	}
	
	/**
	 * 获取Equalizer数值
	 */
	public int[] getEqualizerVal (){
		// Unlike the other getters, this one returns null rather than defaults when sp is missing,
		// so callers must check the result.
		if(sp == null) {
			return null;
		}
		// The array has five entries in save order. A band never saved reads as 0, so a fresh
		// install yields {0,0,0,0,0}.
		int[] result = new int[5];
		result[0] = sp.getInt(EQ_60_KEY, EQUALIZER_VAL);
		result[1] = sp.getInt(EQ_230_KEY, EQUALIZER_VAL);
		result[2] = sp.getInt(EQ_910_KEY, EQUALIZER_VAL);
		result[3] = sp.getInt(EQ_3600_KEY, EQUALIZER_VAL);
		result[4] = sp.getInt(EQ_14K_KEY, EQUALIZER_VAL);	
		return result;
	}

	/**
	 * 保存COLOR_THEME数值
	 */
	public void saveColorTheme (int val){
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(COLOR_THEME_KEY, val);
			editor.commit();
		}
	}
	
	/**
	 * 获取COLOR_THEME数值
	 */
	public int getColorTheme (){
		return sp!=null ? sp.getInt(COLOR_THEME_KEY, COLOR_THEME_VAL):COLOR_THEME_VAL;
	}
	
	/**
	 * 保存BASSBOOST_ENABLE数值
	 */
	public void saveBassBoostEnable (boolean val){
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(BASSBOOST_ENABLE_KEY, val);
			editor.commit();
		}
	}
	
	/**
	 * 保存EQUALIZER_ENABLE数值
	 */
	public void saveEqualizerEnable (boolean val){
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(EQUALIZER_ENABLE_KEY, val);
			editor.commit();
		}
	}
	
	/**
	 * 保存VIRTUALIZER_ENABLE数值
	 */
	public void saveVirtualizerEnable (boolean val){
		if(sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(VIRTUALIZER_ENABLE_KEY, val);
			editor.commit();
		}
	}
	
	/**
	 * 获取BASSBOOST_ENABLE数值
	 */
	public boolean getBassBoostEnable (){
		// The three enable flags are stored under separate keys and each defaults to true, so a
		// fresh install reports all three as enabled.
		return sp!=null ? sp.getBoolean(BASSBOOST_ENABLE_KEY, BASSBOOST_ENABLE_VAL):BASSBOOST_ENABLE_VAL;
	}
	
	/**
	 * 获取EQUALIZER_ENABLE数值
	 */
	public boolean getEqualizerEnable (){
		return sp!=null ? sp.getBoolean(EQUALIZER_ENABLE_KEY, EQUALIZER_ENABLE_VAL):EQUALIZER_ENABLE_VAL;
	}
	
	/**
	 * 获取VIRTUALIZER_ENABLE数值
	 */
	public boolean getVirtualizerEnable (){
		return sp!=null ? sp.getBoolean(VIRTUALIZER_ENABLE_KEY, VIRTUALIZER_ENABLE_VAL):VIRTUALIZER_ENABLE_VAL;
	}

	/**
	 * Reads the vibration flag, which is true unless false has been stored under IS_VIBRATION.
	 */
	public boolean isVibrator() {
		return sp != null ? sp.getBoolean(IS_VIBRATION_KEY, IS_VIBRATION_VAL) : IS_VIBRATION_VAL;
	}

	public void saveTotalEnable(boolean totalEnable) {

		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(TOTAL_ENABLE_KEY, totalEnable);
			editor.commit();
		}

	}

	/**
	 * Reads the flag written by saveTotalEnable, defaulting to true.
	 */
	public boolean getTotalEnable() {
		return sp != null ? sp.getBoolean(TOTAL_ENABLE_KEY, TOTAL_ENABLE_VAL)
				: TOTAL_ENABLE_VAL;
	}
	
}
