/*
 * Holds one alarm's stored settings as a Realm object. It covers the time of day, snooze, one
 * repeat flag per weekday, three voice numbers with a random flag, volume, vibration, an
 * illustration number, an on/off switch and a long for a one-time alarm. The constructor gives
 * every field a default. The accessors read and write the fields directly, and toString prints all
 * of them.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class AlarmSetting extends RealmObject {
	/**
	 * The primary key has a getter but no setter here and the constructor sets it to 0, so every
	 * instance built with this constructor starts with key 0.
	 */
	@PrimaryKey
	private int id;

	@Required
	private String name;

	/**
	 * Hour and minute are separate ints with no range check; setHour and setMinute store any value
	 * passed.
	 */
	private int hour;
	private int minute;
	private int snooze;
	/**
	 * All seven weekday flags start false, so a new setting repeats on no day.
	 */
	private boolean isMonday;
	private boolean isTuesday;
	private boolean isWednesday;
	private boolean isThursday;
	private boolean isFriday;
	private boolean isSaturday;
	private boolean isSunday;

	/**
	 * The three voice numbers all default to 0 and sit beside the isVoiceRandom flag.
	 */
	private int voice1No;
	private int voice2No;
	private int voice3No;
	private boolean isVoiceRandom;

	/**
	 * Volume starts at 1f, the only default in the constructor that is not zero, false or an empty
	 * string.
	 */
	private float volume;
	private boolean vibration;

	private int illustNo;

	private boolean isAlarmON;

	/**
	 * Kept apart from hour and minute and defaulting to 0; nothing in this class computes it from
	 * them.
	 */
	private long onceAlarmTime;

	public AlarmSetting() {
		this.id = 0;
		this.name = "";
		this.hour = 0;
		this.minute = 0;
		this.snooze = 0;
		this.isMonday = false;
		this.isTuesday = false;
		this.isWednesday = false;
		this.isThursday = false;
		this.isFriday = false;
		this.isSaturday = false;
		this.isSunday = false;
		this.voice1No = 0;
		this.voice2No = 0;
		this.voice3No = 0;
		this.isVoiceRandom = false;
		this.volume = 1f;
		this.vibration = false;
		this.illustNo = 0;
		this.isAlarmON = false;
		this.onceAlarmTime = 0;
	}

	/**
	 * Lists every field in declaration order, which makes a stored record easy to inspect as one
	 * string.
	 */
	@Override
	public String toString() {
		return "AlarmSetting{" +
				"id=" + id +
				", name='" + name + '\'' +
				", hour=" + hour +
				", minute=" + minute +
				", snooze=" + snooze +
				", isMonday=" + isMonday +
				", isTuesday=" + isTuesday +
				", isWednesday=" + isWednesday +
				", isThursday=" + isThursday +
				", isFriday=" + isFriday +
				", isSaturday=" + isSaturday +
				", isSunday=" + isSunday +
				", voice1No=" + voice1No +
				", voice2No=" + voice2No +
				", voice3No=" + voice3No +
				", isVoiceRandom=" + isVoiceRandom +
				", volume=" + volume +
				", vibration=" + vibration +
				", illustNo=" + illustNo +
				", isAlarmON=" + isAlarmON +
				", onceAlarmTime=" + onceAlarmTime +
				'}';
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getSnooze() {
		return snooze;
	}

	public void setSnooze(int snooze) {
		this.snooze = snooze;
	}

	/**
	 * The weekday getters keep the field name, while the setters drop the "is" prefix; for
	 * example, setMonday writes isMonday.
	 */
	public boolean isMonday() {
		return isMonday;
	}

	public void setMonday(boolean monday) {
		isMonday = monday;
	}

	public boolean isTuesday() {
		return isTuesday;
	}

	public void setTuesday(boolean tuesday) {
		isTuesday = tuesday;
	}

	public boolean isWednesday() {
		return isWednesday;
	}

	public void setWednesday(boolean wednesday) {
		isWednesday = wednesday;
	}

	public boolean isThursday() {
		return isThursday;
	}

	public void setThursday(boolean thursday) {
		isThursday = thursday;
	}

	public boolean isFriday() {
		return isFriday;
	}

	public void setFriday(boolean friday) {
		isFriday = friday;
	}

	public boolean isSaturday() {
		return isSaturday;
	}

	public void setSaturday(boolean saturday) {
		isSaturday = saturday;
	}

	public boolean isSunday() {
		return isSunday;
	}

	public void setSunday(boolean sunday) {
		isSunday = sunday;
	}

	public int getVoice1No() {
		return voice1No;
	}

	public void setVoice1No(int voice1No) {
		this.voice1No = voice1No;
	}

	public int getVoice2No() {
		return voice2No;
	}

	public void setVoice2No(int voice2No) {
		this.voice2No = voice2No;
	}

	public int getVoice3No() {
		return voice3No;
	}

	public void setVoice3No(int voice3No) {
		this.voice3No = voice3No;
	}

	public boolean isVoiceRandom() {
		return isVoiceRandom;
	}

	public void setVoiceRandom(boolean voiceRandom) {
		isVoiceRandom = voiceRandom;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public boolean isVibration() {
		return vibration;
	}

	public void setVibration(boolean vibration) {
		this.vibration = vibration;
	}

	public int getIllustNo() {
		return illustNo;
	}

	public void setIllustNo(int illustNo) {
		this.illustNo = illustNo;
	}

	public boolean isAlarmON() {
		return isAlarmON;
	}

	public void setAlarmON(boolean alarmON) {
		isAlarmON = alarmON;
	}

	public int getId() {
		return id;
	}

	public long getOnceAlarmTime() {
		return onceAlarmTime;
	}

	public void setOnceAlarmTime(long onceAlarmTime) {
		this.onceAlarmTime = onceAlarmTime;
	}
}
