/*
 * Realm model for a voice category that pairs a numeric key with a display name; the name can be
 * read and changed, while categoryNo has no accessor here and starts at 0 with an empty name.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

//ボイスのカテゴリーのRealmデータモデル
public class VoiceCategory extends RealmObject {
    @PrimaryKey
    private int categoryNo;

    private String categoryName;

    public VoiceCategory() {
        categoryNo = 0;
        categoryName = "";
    }

    @Override
    public String toString() {
        return "VoiceCategory{" +
                "categoryNo=" + categoryNo +
                ", categoryName='" + categoryName + '\'' +
                '}';
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
