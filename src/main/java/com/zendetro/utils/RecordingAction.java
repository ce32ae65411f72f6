package com.zendetro.utils;

/** 
 * 录音状态类型
 */
public class RecordingAction {
	public static int MIX_TIME = 1; // 最小录音时长
	public static int MAX_TIME = 59; // 最大录音时长
	public static int RECORD_NO = 0; // 不在录音
	public static int RECORD_ING = 1; // 正在录音
	public static int RECODE_ED = 2; // 完成录音
	/**
	 * Holds RECORD_NO, RECORD_ING or RECODE_ED; static and mutable, shared process-wide.
	 */
	public static int RECODE_STATE = 0; // 录音的状态
	public static float recodeTime = 0.0f; // 录音的时间
	public static double voiceValue = 0.0; // 麦克风获取的音量值
}
