/*
 * Realm record for the current soine choice: a voice pattern number, an illustration number and a
 * use count. The constructor fixes the id at 0, so a single row under that primary key holds the
 * setting.
 */
package eng.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SoineSetting extends RealmObject {
    @PrimaryKey
    private int id;
    private int voicePattern;
    private int illustNo;
    /**
     * Plain stored count; callers update it through setUseCount.
     */
    private int useCount;


    public SoineSetting()
    {
        // Every instance built here gets key 0, so at most one row of this type exists under that
        // primary key.
        id = 0;//1個だけ
        voicePattern = 0;
        illustNo = 0;
        useCount = 0;
    }

    @Override
    public String toString() {
        return "SoineSetting{" +
                "id=" + id +
                ", voicePattern=" + voicePattern +
                ", illustNo=" + illustNo +
                ", useCount=" + useCount +
                '}';
    }

    public int getVoicePattern() {
        return voicePattern;
    }

    public void setVoicePattern(int voicePattern) {
        this.voicePattern = voicePattern;
    }

    public int getIllustNo() {
        return illustNo;
    }

    public void setIllustNo(int illustNo) {
        this.illustNo = illustNo;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}
