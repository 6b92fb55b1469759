/*
 * Stores one persisted Realm record with a voice pattern number, an illustration number and a use
 * counter, keyed by id; the constructor zeroes every field, and getters and setters cover all
 * fields except id.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SoineSetting extends RealmObject {
    /**
     * Only the constructor sets id, always to 0, because there is no setter.
     */
    @PrimaryKey
    private int id;

    // ボイスの組み合わせ
    private int voicePattern;

    // イラスト番号
    private int illustNo;

    // 使用回数
    private int useCount;

    public SoineSetting() {
        this.id = 0;
        this.voicePattern = 0;
        this.illustNo = 0;
        this.useCount = 0;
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

    /**
     * Stores a plain number; nothing here checks that it refers to an existing pattern.
     */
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
