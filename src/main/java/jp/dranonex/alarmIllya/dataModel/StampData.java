/*
 * Tracks stamp-card state as one persisted Realm record: a progress position, an achievement
 * count, six reward slots and a stamp count. getNextReward turns a 0-based position into one of
 * the six reward slots.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class StampData extends RealmObject {
    /**
     * No setter exists for id, and the constructor fixes it at 0.
     */
    @PrimaryKey
    private int id;

    // スタンプの進行
    private int progress;
    // アチーブ回数
    private int archivementCount;

    // 次に取得するスタンプの報酬
    private int reward1;
    /**
     * reward2 to reward6 are the slots for positions 1 to 5 in getNextReward.
     */
    private int reward2;
    private int reward3;
    private int reward4;
    private int reward5;
    private int reward6;

    // スタンプ数
    private int stampCount;

    /**
     * Every counter and reward slot starts at 0, so getNextReward returns 0 on a fresh record.
     */
    public StampData() {
        this.id = 0;
        this.progress = 0;
        this.archivementCount = 0;

        this.reward1 = 0;
        this.reward2 = 0;
        this.reward3 = 0;
        this.reward4 = 0;
        this.reward5 = 0;
        this.reward6 = 0;
        this.stampCount = 0;
    }

    // 引数のProgress(0-5)を進行中のリワードを取得
    public int getNextReward(int nowProgress){
        // Position 2 selects getReward3(). A value outside 0 to 5 matches no case and returns this
        // initial 0, which cannot be told apart from an empty slot.
        int reward = 0;
        switch (nowProgress){
            case 0: reward = getReward1(); break;
            case 1: reward = getReward2(); break;
            case 2: reward = getReward3(); break;
            case 3: reward = getReward4(); break;
            case 4: reward = getReward5(); break;
            case 5: reward = getReward6(); break;
        }
        return reward;
    }

    @Override
    public String toString() {
        return "StampData{" +
                "id=" + id +
                ", progress=" + progress +
                ", archivementCount=" + archivementCount +
                ", reward1=" + reward1 +
                ", reward2=" + reward2 +
                ", reward3=" + reward3 +
                ", reward4=" + reward4 +
                ", reward5=" + reward5 +
                ", reward6=" + reward6 +
                '}';
    }

    /**
     * Returns the stored value without any check; only values from 0 to 5 map to a slot in
     * getNextReward.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getArchivementCount() {
        return archivementCount;
    }

    public void setArchivementCount(int archivementCount) {
        this.archivementCount = archivementCount;
    }

    public int getReward1() {
        return reward1;
    }

    public void setReward1(int reward1) {
        this.reward1 = reward1;
    }

    public int getReward2() {
        return reward2;
    }

    public void setReward2(int reward2) {
        this.reward2 = reward2;
    }

    public int getReward3() {
        return reward3;
    }

    public void setReward3(int reward3) {
        this.reward3 = reward3;
    }

    public int getReward4() {
        return reward4;
    }

    public void setReward4(int reward4) {
        this.reward4 = reward4;
    }

    public int getReward5() {
        return reward5;
    }

    public void setReward5(int reward5) {
        this.reward5 = reward5;
    }

    public int getReward6() {
        return reward6;
    }

    public void setReward6(int reward6) {
        this.reward6 = reward6;
    }
}
