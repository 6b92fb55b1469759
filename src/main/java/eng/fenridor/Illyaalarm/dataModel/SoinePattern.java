/*
 * Realm record for a named pairing of two voice numbers with a use counter, keyed by patternID.
 * The constructor zeroes every number and starts the name empty. The patternID has a getter but no
 * setter, so objects built through this class keep 0 as their key unless Realm assigns one.
 */
package eng.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SoinePattern extends RealmObject {
    @PrimaryKey
    private int patternID;
    private String patternName;
    private int voice1No;
    private int voice2No;
    /**
     * Plain stored count; no increment logic exists here, so callers read, change and write it
     * back with the setter.
     */
    private int useCount;


    public SoinePattern()
    {
        patternID = 0;
        patternName = "";
        voice1No = 0;
        voice2No = 0;
        useCount = 0;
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

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}
