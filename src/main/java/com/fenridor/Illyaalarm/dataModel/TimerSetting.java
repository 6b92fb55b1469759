/*
 * Realm record of one timer: its end time, remaining time, three voice numbers, a random-voice
 * flag, a use count and an on/off flag. timerRest clears only the time fields and the on/off flag.
 * The voice choices, random flag and use count therefore survive a reset. A freshly built record
 * has every number at 0 and both flags off, the same time state that timerRest produces.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * @description: タイマー設定と状況保存用
 */

public class TimerSetting
                    extends RealmObject
{
    /**
     * Set to 0 by the constructor; this class has no accessor for it.
     */
    @PrimaryKey
    private              int     id;           //ID

    /**
     * End time stored as a long; 0 marks a cleared timer, both after construction and after
     * timerRest.
     */
    private              long    endUnixTime;  //終了時の時刻
    /**
     * Remaining time stored as a long; also set back to 0 by timerRest.
     */
    private              long    leftTime;  //残り時間

    private              int     timerVoice1No; //1つ目のタイマーボイス
    private              int     timerVoice2No; //2つ目のタイマーボイス
    private              int     timerVoice3No; //3つ目のタイマーボイス

    /**
     * Random-voice flag, stored alongside the three fixed voice numbers and kept by timerRest.
     */
    private              boolean randomVoice;   //ランダム音声フラグ
    private              int     useCount;

    /**
     * timerRest turns this off together with zeroing both time fields.
     */
    private              boolean isOnOff;   //オンオフフラグ

    public TimerSetting()
    {
        this.id = 0;
        this.setEndUnixTime(0);
        this.setLeftTime(0);
        this.setTimerVoice1No(0);
        this.setTimerVoice2No(0);
        this.setTimerVoice3No(0);
        this.setRandomVoice(false);
        this.setUseCount(0);
        this.setOnOff(false);
    }

    @Override
    public String toString()
    {
        return "TimerSetting{" +
                "id=" + this.id +
                ", endUnixTime=" + this.getEndUnixTime() +
                ", leftTime=" + this.getLeftTime() +
                ", timerVoice1No=" + this.getTimerVoice1No() +
                ", timerVoice2No=" + this.getTimerVoice2No() +
                ", timerVoice3No=" + this.getTimerVoice3No() +
                ", randomVoice=" + this.isRandomVoice() +
                ", useCount=" + this.getUseCount() +
                ", isOnOff=" + this.isOnOff() +
                '}';
    }

    /**
     * タイマーをリセットする
     */

    public void timerRest()
    {
        //時間系リセット
        this.setEndUnixTime(0);
        this.setLeftTime(0);
        // Voices, random flag and use count are left as they were, so a reset timer starts again
        // with the same voice setup.
        this.setOnOff(false);
    }

    /**
     * Getters & Setters
     */

    public long getEndUnixTime()
    {
        return endUnixTime;
    }
    public void setEndUnixTime(long endUnixTime)
    {
        this.endUnixTime = endUnixTime;
    }

    public long getLeftTime()
    {
        return leftTime;
    }
    public void setLeftTime(long leftTime)
    {
        this.leftTime = leftTime;
    }

    public int getTimerVoice1No()
    {
        return timerVoice1No;
    }
    public void setTimerVoice1No(int timerVoice1No)
    {
        this.timerVoice1No = timerVoice1No;
    }

    public int getTimerVoice2No()
    {
        return timerVoice2No;
    }
    public void setTimerVoice2No(int timerVoice2No)
    {
        this.timerVoice2No = timerVoice2No;
    }

    public int getTimerVoice3No()
    {
        return timerVoice3No;
    }
    public void setTimerVoice3No(int timerVoice3No)
    {
        this.timerVoice3No = timerVoice3No;
    }

    public boolean isRandomVoice()
    {
        return randomVoice;
    }
    public void setRandomVoice(boolean randomVoice)
    {
        this.randomVoice = randomVoice;
    }

    public int getUseCount()
    {
        return useCount;
    }
    public void setUseCount(int useCount)
    {
        this.useCount = useCount;
    }

    public boolean isOnOff()
    {
        return isOnOff;
    }
    public void setOnOff(boolean onOff)
    {
        isOnOff = onOff;
    }
}
