/*
 * Asks the system AudioManager whether music is playing and whether speakerphone is on, looking
 * the service up again on each call.
 */
package com.dratedor.utils.equalizer.bassbooster_v2.util;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {
	
	/**
	 * 判断系统是否正在播放音乐
	 */
	public static boolean isPlayerActive(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isMusicActive();
	}
	
	public static boolean isSpeakerActive(Context context){
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
	}
	
}
