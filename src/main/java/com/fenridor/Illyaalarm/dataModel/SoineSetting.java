/*
 * Realm record pairing a voice pattern number with an illustration number, together with a use
 * count.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * @description: 起床ボイス設定データ
 */

public class SoineSetting
                    extends RealmObject
{
    /**
     * Set to 0 by the constructor; this class has no getter or setter for it.
     */
    @PrimaryKey
    private              int id;   //ID

    private              int voicePattern; //音声パターン
    private              int illustNo; //イラストNo
    /**
     * Holds whatever setUseCount last stored; this class does not increment it.
     */
    private              int useCount; //使用回数

    /**
     * All numbers default to 0 for a newly created record.
     */
    public SoineSetting()
    {
        this.id = 0;
        this.setVoicePattern(0);
        this.setIllustNo(0);
        this.setUseCount(0);
    }

    @Override
    public String toString()
    {
        return "SoineSetting{" +
                "id=" + this.id +
                ", voicePattern=" + this.getVoicePattern() +
                ", illustNo=" + this.getIllustNo() +
                ", useCount=" + this.getUseCount() +
                '}';
    }

    /**
     * Getters & Setters
     */

    public int getVoicePattern()
    {
        return voicePattern;
    }
    public void setVoicePattern(int voicePattern)
    {
        this.voicePattern = voicePattern;
    }

    public int getIllustNo()
    {
        return illustNo;
    }
    public void setIllustNo(int illustNo)
    {
        this.illustNo = illustNo;
    }

    public int getUseCount()
    {
        return useCount;
    }
    public void setUseCount(int useCount)
    {
        this.useCount = useCount;
    }
}
