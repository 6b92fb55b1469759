/*
 * Holds one alarm's configuration as a Realm-persisted record: time of day, snooze, weekday repeat
 * flags, three voice slots with a random option, volume, vibration, illustration, on/off state and
 * a one-off trigger time. Every public getter and setter goes through the realmGet$/realmSet$ pair
 * rather than the field, so when Realm substitutes a generated proxy subclass for a managed object
 * its overrides read and write the database, while an unmanaged instance uses the plain fields.
 * The constructor fills every field through that same path, and toString reads through the
 * getters, so it reports stored values in either case.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.AlarmSettingRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

/**
 * Implementing AlarmSettingRealmProxyInterface obliges the class to supply a realmGet$ and
 * realmSet$ accessor for every persisted field.
 */
public class AlarmSetting extends RealmObject implements AlarmSettingRealmProxyInterface {

    /**
     * Realm requires primary key values to be unique across stored AlarmSetting objects; there is
     * no public setter, so it changes only through the constructor's default 0 or realmSet$id.
     */
    @PrimaryKey
    private int id;

    @Required
    private String name;

    /**
     * Both start at 0, and their setters store any int without a range check.
     */
    private int hour;
    private int minute;
    /**
     * Defaults to 0; setSnooze stores whatever int it is given.
     */
    private int snooze;

    /**
     * Seven independent weekday flags, all false after construction, each with its own getter and
     * setter pair.
     */
    private boolean isMonday;
    private boolean isTuesday;
    private boolean isWednesday;
    private boolean isThursday;
    private boolean isFriday;
    private boolean isSaturday;
    private boolean isSunday;

    /**
     * Three voice numbers, each defaulting to 0; isVoiceRandom sits beside them as a separate
     * flag.
     */
    private int voice1No;
    private int voice2No;
    private int voice3No;
    private boolean isVoiceRandom;
    /**
     * The only default that is neither zero nor false: a new alarm starts at volume 1.0f.
     */
    private float volume;
    private boolean vibration;
    private int illustNo;
    private boolean isAlarmON;
    /**
     * Starts at 0 from the constructor; getter, setter and proxy accessors all use long, so the
     * full range of the value is kept.
     */
    private long onceAlarmTime; // スヌーズを適用するワンタイムアラームの場合の発生予定時刻

    /**
     * Context injection runs only when this instance is a RealmObjectProxy, and it comes before
     * the setters so that they act on an object whose Realm context is already in place.
     */
    public AlarmSetting() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // id has no public setter, so the proxy accessor is called directly.
        realmSet$id(0);
        setName("");
        setHour(0);
        setMinute(0);
        setSnooze(0);

        setMonday(false);
        setTuesday(false);
        setWednesday(false);
        setThursday(false);
        setFriday(false);
        setSaturday(false);
        setSunday(false);

        setVoice1No(0);
        setVoice2No(0);
        setVoice3No(0);
        setVoiceRandom(false);
        setVolume(1.0f);

        setVibration(false);
        setIllustNo(0);
        setAlarmON(false);
        setOnceAlarmTime(0);
    }

    /**
     * Builds a one-line dump of all 21 fields through the getters, with the name in single quotes;
     * a freshly constructed object prints as AlarmSetting{id=0, name='', hour=0, minute=0, and so
     * on, with volume=1.0.
     */
    public String toString() {
        return "AlarmSetting{" +
                "id=" + getId() +
                ", name='" + getName() + "'" +
                ", hour=" + getHour() +
                ", minute=" + getMinute() +
                ", snooze=" + getSnooze() +
                ", isMonday=" + isMonday() +
                ", isTuesday=" + isTuesday() +
                ", isWednesday=" + isWednesday() +
                ", isThursday=" + isThursday() +
                ", isFriday=" + isFriday() +
                ", isSaturday=" + isSaturday() +
                ", isSunday=" + isSunday() +
                ", voice1No=" + getVoice1No() +
                ", voice2No=" + getVoice2No() +
                ", voice3No=" + getVoice3No() +
                ", isVoiceRandom=" + isVoiceRandom() +
                ", volume=" + getVolume() +
                ", vibration=" + isVibration() +
                ", illustNo=" + getIllustNo() +
                ", isAlarmON=" + isAlarmON() +
                ", onceAlarmTime=" + getOnceAlarmTime() +
                '}';
    }

    /**
     * Like each accessor below, this goes through realmGet$ so that a proxy override decides where
     * the value comes from; reading the field directly would bypass a managed object's stored
     * data.
     */
    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public int getHour() {
        return realmGet$hour();
    }

    public void setHour(int hour) {
        realmSet$hour(hour);
    }

    public int getMinute() {
        return realmGet$minute();
    }

    public void setMinute(int minute) {
        realmSet$minute(minute);
    }

    public int getSnooze() {
        return realmGet$snooze();
    }

    public void setSnooze(int snooze) {
        realmSet$snooze(snooze);
    }

    public boolean isMonday() {
        return realmGet$isMonday();
    }

    /**
     * Setter names drop the field's 'is' prefix, so setMonday writes isMonday, just as
     * setVoiceRandom and setAlarmON do for their fields.
     */
    public void setMonday(boolean monday) {
        realmSet$isMonday(monday);
    }

    public boolean isTuesday() {
        return realmGet$isTuesday();
    }

    public void setTuesday(boolean tuesday) {
        realmSet$isTuesday(tuesday);
    }

    public boolean isWednesday() {
        return realmGet$isWednesday();
    }

    public void setWednesday(boolean wednesday) {
        realmSet$isWednesday(wednesday);
    }

    public boolean isThursday() {
        return realmGet$isThursday();
    }

    public void setThursday(boolean thursday) {
        realmSet$isThursday(thursday);
    }

    public boolean isFriday() {
        return realmGet$isFriday();
    }

    public void setFriday(boolean friday) {
        realmSet$isFriday(friday);
    }

    public boolean isSaturday() {
        return realmGet$isSaturday();
    }

    public void setSaturday(boolean saturday) {
        realmSet$isSaturday(saturday);
    }

    public boolean isSunday() {
        return realmGet$isSunday();
    }

    public void setSunday(boolean sunday) {
        realmSet$isSunday(sunday);
    }


    public int getVoice1No() {
        return realmGet$voice1No();
    }

    public void setVoice1No(int voice1No) {
        realmSet$voice1No(voice1No);
    }

    public int getVoice2No() {
        return realmGet$voice2No();
    }

    public void setVoice2No(int voice2No) {
        realmSet$voice2No(voice2No);
    }

    public int getVoice3No() {
        return realmGet$voice3No();
    }

    public void setVoice3No(int voice3No) {
        realmSet$voice3No(voice3No);
    }

    public boolean isVoiceRandom() {
        return realmGet$isVoiceRandom();
    }

    public void setVoiceRandom(boolean voiceRandom) {
        realmSet$isVoiceRandom(voiceRandom);
    }

    public float getVolume() {
        return realmGet$volume();
    }

    /**
     * Any float is stored as given; nothing limits it to the range around the 1.0f default.
     */
    public void setVolume(float volume) {
        realmSet$volume(volume);
    }

    public boolean isVibration() {
        return realmGet$vibration();
    }

    public void setVibration(boolean vibration) {
        realmSet$vibration(vibration);
    }

    public int getIllustNo() {
        return realmGet$illustNo();
    }

    public void setIllustNo(int illustNo) {
        realmSet$illustNo(illustNo);
    }

    public boolean isAlarmON() {
        return realmGet$isAlarmON();
    }

    public void setAlarmON(boolean alarmON) {
        realmSet$isAlarmON(alarmON);
    }

    /**
     * Read-only in the public API; the matching write exists only as realmSet$id.
     */
    public int getId() {
        return realmGet$id();
    }

    public long getOnceAlarmTime() {
        return realmGet$onceAlarmTime();
    }

    public void setOnceAlarmTime(long onceAlarmTime) {
        realmSet$onceAlarmTime(onceAlarmTime);
    }


    /**
     * The realmGet$ methods from here on are plain field reads used by an unmanaged instance;
     * Realm's generated proxy overrides them for a managed one.
     */
    @Override
    public int realmGet$hour() {
        return hour;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$illustNo() {
        return illustNo;
    }

    @Override
    public boolean realmGet$isAlarmON() {
        return isAlarmON;
    }

    @Override
    public boolean realmGet$isFriday() {
        return isFriday;
    }

    @Override
    public boolean realmGet$isMonday() {
        return isMonday;
    }

    @Override
    public boolean realmGet$isSaturday() {
        return isSaturday;
    }

    @Override
    public boolean realmGet$isSunday() {
        return isSunday;
    }

    @Override
    public boolean realmGet$isThursday() {
        return isThursday;
    }

    @Override
    public boolean realmGet$isTuesday() {
        return isTuesday;
    }

    @Override
    public boolean realmGet$isVoiceRandom() {
        return isVoiceRandom;
    }

    @Override
    public boolean realmGet$isWednesday() {
        return isWednesday;
    }

    @Override
    public int realmGet$minute() {
        return minute;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$onceAlarmTime() {
        return onceAlarmTime;
    }

    @Override
    public int realmGet$snooze() {
        return snooze;
    }

    @Override
    public boolean realmGet$vibration() {
        return vibration;
    }

    @Override
    public int realmGet$voice1No() {
        return voice1No;
    }

    @Override
    public int realmGet$voice2No() {
        return voice2No;
    }

    @Override
    public int realmGet$voice3No() {
        return voice3No;
    }

    @Override
    public float realmGet$volume() {
        return volume;
    }

    /**
     * The realmSet$ methods below assign the field directly with no validation; for a managed
     * object the proxy's overrides replace them, and changes there must happen inside a Realm
     * write transaction.
     */
    @Override
    public void realmSet$hour(int value) {
        this.hour = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$illustNo(int value) {
        this.illustNo = value;
    }

    @Override
    public void realmSet$isAlarmON(boolean value) {
        this.isAlarmON = value;
    }

    @Override
    public void realmSet$isFriday(boolean value) {
        this.isFriday = value;
    }

    @Override
    public void realmSet$isMonday(boolean value) {
        this.isMonday = value;
    }

    @Override
    public void realmSet$isSaturday(boolean value) {
        this.isSaturday = value;
    }

    @Override
    public void realmSet$isSunday(boolean value) {
        this.isSunday = value;
    }

    @Override
    public void realmSet$isThursday(boolean value) {
        this.isThursday = value;
    }

    @Override
    public void realmSet$isTuesday(boolean value) {
        this.isTuesday = value;
    }

    @Override
    public void realmSet$isVoiceRandom(boolean value) {
        this.isVoiceRandom = value;
    }

    @Override
    public void realmSet$isWednesday(boolean value) {
        this.isWednesday = value;
    }

    @Override
    public void realmSet$minute(int value) {
        this.minute = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$onceAlarmTime(long value) {
        this.onceAlarmTime = value;
    }

    @Override
    public void realmSet$snooze(int value) {
        this.snooze = value;
    }

    @Override
    public void realmSet$vibration(boolean value) {
        this.vibration = value;
    }

    @Override
    public void realmSet$voice1No(int value) {
        this.voice1No = value;
    }

    @Override
    public void realmSet$voice2No(int value) {
        this.voice2No = value;
    }

    @Override
    public void realmSet$voice3No(int value) {
        this.voice3No = value;
    }

    @Override
    public void realmSet$volume(float value) {
        this.volume = value;
    }
}
