/*
 * Realm record of a stamp card: current progress, how many times it has been completed, and six
 * reward values. getNextReward picks one reward by level. Level 0 maps to reward1 and level 5 maps
 * to reward6. Every value starts at 0 and is changed only through its setter.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * @description: スタンプデータ
 */

public class StampData
                    extends RealmObject
{
    /**
     * Members
     */

   @PrimaryKey
   private int id;//ID

    /**
     * Current stamp progress; stored and returned unchanged, with no range check.
     */
    private int progress;    //スタンプの進捗

    /**
     * Completion count; getNextReward takes a level as its argument and does not read this field.
     */
    private int archivementCount;   //達成回数

    /**
     * Six reward slots, reached by level through getNextReward.
     */
    private int reward1;    //報酬1
    private int reward2;    //報酬２
    private int reward3;
    private int reward4;
    private int reward5;
    private int reward6;

    private int stampCount;


    /**
     * Constructor
     */

    public StampData()
    {
        // Every reward starts at 0, so getNextReward returns 0 for any level until the rewards are
        // set.
        this.id = 0;
        this.setProgress(0);
        this.setArchivementCount(0);

        this.setReward1(0);
        this.setReward2(0);
        this.setReward3(0);
        this.setReward4(0);
        this.setReward5(0);
        this.setReward6(0);

        this.stampCount = 0;

    }

    /**
     * Methods
     */

    /**
     * 次のレベルの報酬を取って来る
     */
    public int getNextReward(int archivementLevel)
    {
        // Stays 0 when the level matches no case, so an unknown level looks the same as a reward
        // stored as 0.
        int result = 0;
        // The level is 0-based while the reward fields are 1-based: getNextReward(0) returns
        // reward1, getNextReward(5) returns reward6, and 6 or any negative level returns 0.
        switch(archivementLevel)
        {
            case 0:
                result = this.getReward1();
                break;

            case 1:
                result = this.getReward2();
                break;

            case 2:
                result = this.getReward3();
                break;

            case 3:
                result = this.getReward4();
                break;
            case 4:
                result = this.getReward5();
                break;
            case 5:
                result = this.getReward6();
                break;
        }

        return result;
    }

    @Override
    public String toString()
    {
        // Lists progress, completion count and all six rewards.
        return "StampData{" +
                "id=" + this.id +
                ", progress=" + this.getProgress() +
                ", archivementCount=" + this.getArchivementCount() +
                ", reward1=" + this.getReward1() +
                ", reward2=" + this.getReward2() +
                ", reward3=" + this.getReward3() +
                ", reward4=" + this.getReward4() +
                ", reward5=" + this.getReward5() +
                ", reward6=" + this.getReward6() +

                '}';
    }

    /**
     * Getters & Setters
     */

    public int getProgress()
    {
        return progress;
    }
    public void setProgress(int progress)
    {
        this.progress = progress;
    }

    public int getArchivementCount()
    {
        return this.archivementCount;
    }
    public void setArchivementCount(int archivementCount)
    {
        this.archivementCount = archivementCount;
    }

    public int getReward1()
    {
        return this.reward1;
    }
    public void setReward1(int reward1)
    {
        this.reward1 = reward1;
    }

    public int getReward2()
    {
        return this.reward2;
    }
    public void setReward2(int reward2)
    {
        this.reward2 = reward2;
    }
    public int getReward3()
    {
        return this.reward3;
    }
    public void setReward3(int reward3)
    {
        this.reward3 = reward3;
    }

    public int getReward4()
    {
        return this.reward4;
    }
    public void setReward4(int reward4)
    {
        this.reward4 = reward4;
    }

    public int getReward5()
    {
        return this.reward5;
    }
    public void setReward5(int reward5)
    {
        this.reward5 = reward5;
    }

    public int getReward6()
    {
        return this.reward6;
    }
    public void setReward6(int reward6)
    {
        this.reward6 = reward6;
    }


}
