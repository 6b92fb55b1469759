/*
 * Holds one timer's saved state for Realm: a target end time, a paused remaining time, up to three
 * chosen voice numbers with a flag for random choice, a use counter and an on/off state. The
 * no-argument constructor zeroes every field. timerRest clears only the running-state fields, so
 * the voice choices and the count carry over to the next run.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//タイマー設定データ
//  DB保存用にRealmObjectを継承
public class TimerSetting extends RealmObject {

    /**
     * Realm primary key; the class offers no getter or setter for it, and the constructor starts
     * it at 0.
     */
    @PrimaryKey
    private int id;

    //目標時刻(unixTimeで保存)
    private long endUnixTime;
    //タイマー停止状態での時間
    private long leftTime;
    //選択したボイス
    private int timerVoice1No;
    private int timerVoice2No;
    private int timerVoice3No;
    //ランダムで選択したか
    private boolean randomVoice;

    private int useCount;

    //設定状態(生きているかいないか)
    private boolean isOnOff;

    /**
     * Realm needs a public no-argument constructor to build its objects; every field starts at
     * zero or false, so a fresh setting is off with no end time and no remaining time.
     */
    public TimerSetting() {
        id = 0;
        endUnixTime = 0;
        leftTime = 0;
        timerVoice1No = 0;
        timerVoice2No = 0;
        timerVoice3No = 0;
        randomVoice = false;
        useCount = 0;
        isOnOff = false;
    }

    @Override
    public String toString() {
        return "TimerSetting{" +
                "id=" + id +
                ", endUnixTime=" + endUnixTime +
                ", leftTime=" + leftTime +
                ", timerVoice1No=" + timerVoice1No +
                ", timerVoice2No=" + timerVoice2No +
                ", timerVoice3No=" + timerVoice3No +
                ", randomVoice=" + randomVoice +
                ", useCount=" + useCount +
                ", isOnOff=" + isOnOff +
                '}';
    }

    //タイマーが止まった時に、リセットする項目
    public void timerRest() {
        // Clears endUnixTime, leftTime and the on/off state together through the setters; id, the
        // three voice numbers, randomVoice and useCount keep their values.
        setEndUnixTime(0);
        setLeftTime(0);
        setOnOff(false);
    }

    public long getEndUnixTime() {
        return endUnixTime;
    }

    public void setEndUnixTime(long endUnixTime) {
        this.endUnixTime = endUnixTime;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public int getTimerVoice1No() {
        return timerVoice1No;
    }

    public void setTimerVoice1No(int timerVoice1No) {
        this.timerVoice1No = timerVoice1No;
    }

    public int getTimerVoice2No() {
        return timerVoice2No;
    }

    public void setTimerVoice2No(int timerVoice2No) {
        this.timerVoice2No = timerVoice2No;
    }

    public int getTimerVoice3No() {
        return timerVoice3No;
    }

    public void setTimerVoice3No(int timerVoice3No) {
        this.timerVoice3No = timerVoice3No;
    }

    public boolean isRandomVoice() {
        return randomVoice;
    }

    public void setRandomVoice(boolean randomVoice) {
        this.randomVoice = randomVoice;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public boolean isOnOff() {
        return isOnOff;
    }

    public void setOnOff(boolean onOff) {
        this.isOnOff = onOff;
    }
}
