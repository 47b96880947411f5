/*
 * Holds string keys for shared preferences; SettingsManager reads and writes speech speed, read
 * count and pitch under three of them.
 */
package com.sellaza.textreader.helpers;

public class AppConstants {

	public static final String SPEECH_SPEED = "SPEECH_SPEED";
	public static final String READ_MULTIPLE = "READ_MULTIPLE";
	public static final String APP_ACTIVATED = "APP_ACTIVATED";
	public static final String VIBRATE = "VIBRATE";
	public static final String PITCH_RATE = "PITCH_RATE";
		
}
