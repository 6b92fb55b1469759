/*
 * Supplies the pages and tab titles of a voice album pager. Position 0 is the default voice
 * category, and each position from 1 up to MasterDataManager.GetPackCount maps to the pack
 * category with that index. A pack title whose purchase is not recorded in the first
 * PurchaseHistory record gets a lock icon in front of it.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import com.fenridor.Illyaalarm.dataModel.ECategory;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.etc.VariableClass;

/**
 * AlbumFragmentStatePagerAdapter
 * AndroidのFragmentStatePagerAdapter
 */
public class AlbumFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
  Drawable myDrawable = null; //図形の定義
  Context context = null;         //コンテキストの定義

  /**
   * The context is kept for resources, drawables and the Realm lookup in getPageTitle.
   */
  public AlbumFragmentStatePagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    this.context = context;
  }

  /**
   * getItem
   *
   * @param position ポジション
   * @return Fragment
   */
  @Override
  public Fragment getItem(int position) {
    //該当ページにあるフラグメント
    if (position != 0) {
      //パック
      return AlbumVoiceSetFragment.newInstance(MasterDataManager.GetPackCategory(position).realmGet$voiceCategoryID());
    }

    //デフォルト
    return AlbumVoiceSetFragment.newInstance(MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID());
  }

  /**
   * getPageTitle
   *
   * @param position ポジション
   * @return charSequence
   */
  @Override
  public CharSequence getPageTitle(int position) {
    Resources res = context.getResources();

    // Only the first PurchaseHistory record is consulted, for every tab.
    PurchaseHistory purchaseHistory = VariableClass.getRealm(context).where(PurchaseHistory.class).findFirst();
    //タブのタイトル表示
    if (position != 0) {
      String packName = MasterDataManager.GetPackCategory(position).realmGet$tabName();

      // isIfPack is called with the pager position, so pack positions and purchase flags share one
      // numbering.
      if( !purchaseHistory.isIfPack(position) )
        return CreatStr(packName);
      else
        return packName;
    }

    return res.getString(R.string.tab_default_voice);
  }

  //--------------------------------------------------------------------------------
  // 未取得の画像をロック表示にする.

  /**
   * CreatStr
   *
   * @param str 文字列
   * @return パックの文字列
   */
  private SpannableString CreatStr(String str) {
    // The lock icon is drawn at half its intrinsic size, so a 40 by 40 image is bounded to 20 by
    // 20. The int cast truncates odd sizes, so 33 becomes 16.
    Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icn_lock);
    double d = 0.5; //倍率の設定
    int dWidth = (int)(drawable.getIntrinsicWidth() * d);
    int dHeight = (int)(drawable.getIntrinsicHeight() * d);    //鍵の画像を縮小
    drawable.setBounds(0, 0, dWidth, dHeight);
    // SpannableStringBuilder を使うと、複数の装飾が作れます。
    SpannableString sb = new SpannableString(" " + str);
    ImageSpan image = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
    sb.setSpan(image, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return sb;
  }

  @Override
  public int getCount() {
    // One page per pack plus the default page. With 3 packs the count is 4, and positions 1 to 3
    // are packs.
    return MasterDataManager.GetPackCount() + 1; //デフォルト分も含むので+1
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    myDrawable = null;
    context = null;
    //図形を廃棄
  }
}
