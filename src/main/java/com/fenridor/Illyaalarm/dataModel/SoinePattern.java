/*
 * Realm record of a named wake-up pattern: it holds two wake-up voice numbers and a use count,
 * keyed by patternID.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * @description: 起床パターンのデータ定義クラス
 */

public class SoinePattern
                    extends RealmObject
{
    /**
     * Stays 0 from the constructor; this class has only a getter for it.
     */
    @PrimaryKey
    private              int    patternID; //ユニークID

    private              String patternName; //パターン名

    private              int    voice1No; //1回目の起床ボイス
    private              int    voice2No; //2回目の起床ボイス
    /**
     * setUseCount replaces the stored number outright and nothing in this class increments it, so
     * any counting must be done by reading, adding and setting back.
     */
    private              int    useCount; //使用回数

    /**
     * A new pattern has ID 0, no voices chosen and a use count of 0.
     */
    public SoinePattern()
    {
        this.patternID = 0;
        this.setPatternName("");
        this.setVoice1No(0);
        this.setVoice2No(0);
        this.setUseCount(0);
    }

    @Override
    public String toString()
    {
        return "SoinePattern{" +
                "patternID=" + this.getPatternID() +
                ", patternName='" + this.getPatternName() + '\'' +
                ", voice1No=" + this.getVoice1No() +
                ", voice2No=" + this.getVoice2No() +
                ", useCount=" + this.getUseCount() +
                '}';
    }

    /**
     * Getters & Setters
     */

    public int getPatternID()
    {
        return patternID;
    }

    public String getPatternName()
    {
        return patternName;
    }
    public void setPatternName(String patternName)
    {
        this.patternName = patternName;
    }

    public int getVoice1No()
    {
        return voice1No;
    }
    public void setVoice1No(int voice1No)
    {
        this.voice1No = voice1No;
    }

    public int getVoice2No()
    {
        return voice2No;
    }
    public void setVoice2No(int voice2No)
    {
        this.voice2No = voice2No;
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
