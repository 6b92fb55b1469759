/*
 * Stores one persisted Realm record that pairs two voice numbers under a named pattern, keyed by
 * patternID, together with a use counter.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SoinePattern extends RealmObject {
    /**
     * patternID has only a getter, so instances built by this constructor keep key 0.
     */
    @PrimaryKey
    private int patternID;

    private String patternName;
    private int voice1No;
    private int voice2No;
    private int useCount;

    /**
     * Every numeric field starts at 0, and patternName is given a value so that it is not null on
     * a new instance.
     */
    public SoinePattern() {
        this.patternID = 0;
        this.patternName = "";
        this.voice1No = 0;
        this.voice2No = 0;
        // 使用回数
        this.useCount = 0;
    }

    @Override
    public String toString() {
        return "SoinePattern{" +
                "patternID=" + patternID +
                ", patternName='" + patternName + '\'' +
                ", voice1No=" + voice1No +
                ", voice2No=" + voice2No +
                ", useCount=" + useCount +
                '}';
    }

    public int getPatternID() {
        return patternID;
    }

    public String getPatternName() {
        return patternName;
    }

    public void setPatternName(String patternName) {
        this.patternName = patternName;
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

    public int getUseCount() {
        return useCount;
    }

    /**
     * The setter stores the count as given; any increment has to be done by the caller.
     */
    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}
