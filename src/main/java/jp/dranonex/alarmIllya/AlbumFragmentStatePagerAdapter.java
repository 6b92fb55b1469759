/*
 * Supplies the pages and tab titles of an eight-page album pager. getItem builds an
 * AlbumVoiceSetFragment from a voice category ID in MasterDataManager: the default category at
 * position 0, and the pack category with the same number everywhere else. getPageTitle reads the
 * first PurchaseHistory record through VariableClass's Realm. Where isIfPack is false for a
 * position from 1 up, it puts a lock icon in front of the label. The Context stored by the
 * constructor serves every resource and Realm lookup.
 */
package jp.dranonex.alarmIllya;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import jp.dranonex.alarmIllya.dataModel.ECategory;
import jp.dranonex.alarmIllya.dataModel.MasterDataManager;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * アルバム用のPagerAdapterクラス
 *
 */
public class AlbumFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    Drawable myDrawable = null;
    //Contextを保持する変数
    Context context = null;

    /**
     * コンストラクタ
     *
     * @param fm
     */
    public AlbumFragmentStatePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }


    /**
     * itemを取得するメソッド
     *
     * @param position
     * @return
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        //データモデルからカテゴリIDを取得しフラグメントに渡す
        switch (position) {
            case 0:
                fragment = AlbumVoiceSetFragment.newInstance(MasterDataManager.GetCategory(ECategory._default).realmGet$voiceCategoryID());
                break;

            default:
                // Positions other than 0 map straight to the pack category of the same number, so
                // position 3 passes GetPackCategory(3)'s voice category ID.
                fragment = AlbumVoiceSetFragment.newInstance(MasterDataManager.GetPackCategory(position).realmGet$voiceCategoryID());
                break;
        }

        return fragment;
    }


    /**
     * タブのタイトルを設定するメソッド
     *
     * @param position
     * @return
     */
    @Override
    public CharSequence getPageTitle(int position) {

        CharSequence pageTitle = null;
        String title = "";

        Resources res = context.getResources();

        // Tab名を調べるためのPurchaseHistoryの準備
        PurchaseHistory myPurchaseHistory = VariableClass.getRealm(context).where(PurchaseHistory.class).findFirst();

        switch (position){
            case 0: title = res.getString(R.string.tab_default_voice);
                pageTitle = title;
                break;

            case 1: if(!myPurchaseHistory.isIfPack(position)){
                        Drawable lockDrawable = ContextCompat.getDrawable(context, R.drawable.icn_lock);
                        // The icon is drawn at half its intrinsic size, so a 48 by 40 icon gets
                        // bounds of 24 by 20; the int cast truncates, so 25 becomes 12.
                        lockDrawable.setBounds(0, 0, (int) (lockDrawable.getIntrinsicWidth() * 0.5), (int) (lockDrawable.getIntrinsicHeight() * 0.5));
                        SpannableString sb = new SpannableString(" " + context.getString(R.string.tab_ifPack1));
                        pageTitle = sb;
                        ImageSpan span = new ImageSpan(lockDrawable, ImageSpan.ALIGN_BOTTOM);
                        // The span covers only index 0, the leading space added above, so the icon
                        // takes that space's place and the label follows it unchanged.
                        sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        title = res.getString(R.string.tab_ifPack1);
                        pageTitle = title;
                    }
                    break;

            default: //マスタデータからTab名を取得する
                    title = MasterDataManager.GetPackCategory(position).realmGet$tabName();

                    if(!myPurchaseHistory.isIfPack(position)){
                        pageTitle = CreatStr(title);
                    } else {
                        pageTitle = title;
                    }
        }

        return pageTitle;
    }



    /**
     * Builds a locked title for any label: a space is prepended and replaced by the half-size lock
     * icon, so "Pack" shows as the icon followed by "Pack".
     */
    private SpannableString CreatStr (String tabStr) {

        Drawable lockDrawable = ContextCompat.getDrawable(context, R.drawable.icn_lock);
        lockDrawable.setBounds(0, 0, (int) (lockDrawable.getIntrinsicWidth() * 0.5), (int) (lockDrawable.getIntrinsicHeight() * 0.5));
        SpannableString sb = new SpannableString(" " + tabStr);
        ImageSpan span = new ImageSpan(lockDrawable, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * カウントメソッド
     *
     * @return
     */
    @Override
    public int getCount() {
        // Fixed count, so the pager asks getItem and getPageTitle only for positions 0 through 7,
        // whatever master data holds.
        return 8;
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        myDrawable = null;
        context = null;
    }
}
