/*
 * Realm record giving a display name to a voice category number, which is its primary key.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * @description: 音声カテゴリーデータ定義クラス
 */

public class VoiceCategory
                    extends RealmObject
{
    /**
     * Members
     */

   @PrimaryKey
   private int    categoryNo;
    private String categoryName;

    /**
     * Constructor
     */

    public VoiceCategory()
    {
        // The key starts at 0 and this class has no setter or getter for it.
        this.categoryNo = 0;
        this.setCategoryName("");
    }

    /**
     * Methods
     */

    @Override
    public String toString()
    {
        // Builds for example VoiceCategory{categoryNo=3, categoryName='Morning'} for number 3 and
        // name Morning.
        StringBuilder builder = new StringBuilder();

        builder.append("VoiceCategory{");
        builder.append("categoryNo=");
        builder.append(this.categoryNo);
        builder.append(", categoryName='");
        builder.append(this.getCategoryName());
        builder.append('\'');
        builder.append('}');

        return builder.toString();
    }

    /**
     * Getters & Setters
     */

    public String getCategoryName()
    {
        return categoryName;
    }
    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }
}
