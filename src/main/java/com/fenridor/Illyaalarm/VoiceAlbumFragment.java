/*
 * Hosts a tabbed pager of voice albums. Tab 0 holds the default voices, and tabs 1 to 9 hold voice
 * packs labeled from MasterDataManager, each shown with a lock icon unless the stored
 * PurchaseHistory marks it as bought. onCreateView connects the pager to the tabs, then posts the
 * tab labelling and styling so it runs once the tabs exist. Selecting a locked pack page opens an
 * OK/Cancel dialog and plays a shop voice. The dialog callbacks return the pager to page 0, OK
 * also opens ShopActivity, and isOpenDialog keeps a second dialog from opening over the first.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import com.fenridor.Illyaalarm.dataModel.MasterDataManager;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

public class VoiceAlbumFragment extends Fragment implements ViewPager.OnPageChangeListener, CommonDialogFragment.CommonDialogListener2 {

    private static VoiceAlbumFragment voiceAlbumFragment;
    private AlbumFragmentStatePagerAdapter adapter;
    private Handler handler = null;
    private Runnable runnable = null;
    private boolean isOpenDialog = false;
    Context context = null;

    private Typeface fontHeavy;
    Drawable myDrawable;

    private VoicePlayer voicePlayer = null;

    //購入しているボイスパックを管理
    public PurchaseHistory purchaseHistory = null;

    /**
     * Static, so the selected voice id is shared by every instance and can be read or set through
     * the static accessors without a fragment reference.
     */
    private static int selectedVoiceID;

    public static int getSelectedVoiceID() {
        return selectedVoiceID;
    }

    public static void setSelectedVoiceID(int selectedVoiceID) {
        VoiceAlbumFragment.selectedVoiceID = selectedVoiceID;
    }


    /**
     * Returns the static instance when it is set, otherwise a new fragment.
     */
    public static VoiceAlbumFragment newInstance(){
        return voiceAlbumFragment == null ? new VoiceAlbumFragment() : voiceAlbumFragment;
    }
    public CustomViewPager viewPager = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VariableClass.dbg(getContext());
        final View rootView = (View) inflater.inflate(R.layout.fragment_voice_album,container,false);

        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());
        //ボイスPlayer
        VariableClass.dbg(getContext());
        voicePlayer = VoicePlayer.newInstance(getContext());
         // First PurchaseHistory in Realm. The posted tab setup and onPageSelected both call
         // isIfPack on it, so it must exist before either runs.
         purchaseHistory = VariableClass.getRealm(getContext())
                .where(PurchaseHistory.class)
                .findFirst();

        this.getActivity().getIntent();
        context = getContext();

        // The Runnable is posted to a Handler on the current thread's looper instead of being run
        // here. It therefore runs after onCreateView returns, when setupWithViewPager below has
        // created one tab per adapter page. It calls getTabAt(i) for i up to 9, so the adapter
        // must supply at least ten pages.
        handler = new Handler();
        handler.post(runnable = new Runnable() {
            @Override
            public void run() {

                if (rootView == null) {
                    VariableClass.toFabricMessage("VoiceAlbumFragmentでrootViewがnullです。");
                }
                TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.setting_voice_tab);

                if (context != null) {
                    tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.colorAccent), ContextCompat.getColor(getContext(), android.R.color.black));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_pale));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.bar_yellow));
                    // The indicator height is given in pixels, not dp.
                    tabLayout.setSelectedTabIndicatorHeight((int) (15));
                    tabLayout.setPadding(0, 0, 0, 0);
                }


                tabLayout.getTabAt(0).setText(R.string.tab_default_voice);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Pack numbers 1 to 9 map one-to-one to tab positions, the same range that
                // onPageSelected treats as packs.
                for (int i = 1; i <= 9; ++i) {


                    //tabNameをMasterDataManager.GetPackCategoryから取得
                    MPurchaseObj data = MasterDataManager.GetPackCategory(i);


                    if (purchaseHistory.isIfPack(i) == false) {
                        LayoutInflater inflater = LayoutInflater.from(VoiceAlbumFragment.this.getActivity());
                        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.custom_tab, null);
                        TextView tab = (TextView) view.findViewById(R.id.tabContent);
                        tab.setText(" " + data.realmGet$tabName());
                        Drawable drawablem = ResourcesCompat.getDrawable(getResources(), R.drawable.icn_lock, null);
                        // setCompoundDrawables needs explicit bounds, which here are half the
                        // intrinsic size. For example, a 48x48 icon is drawn at 24x24.
                        drawablem.setBounds(0, 0, (int) (drawablem.getIntrinsicWidth() * 0.5), (int) (drawablem.getIntrinsicHeight() * 0.5));
                        tab.setCompoundDrawables(drawablem, null, null, null);
                        tabLayout.getTabAt(i).setCustomView(tab);

                    } else {
                        tabLayout.getTabAt(i).setText(data.realmGet$name());
                    }

                }

                // The tab strip is the TabLayout's first child, and each of its children is one
                // tab view. Every TextView directly inside a tab, including a locked tab's custom
                // view, gets the heavy font.
                ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                    int tabChildsCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            //フォントを決める！
                            ((TextView) tabViewChild).setTypeface(fontHeavy, Typeface.NORMAL);
                        }
                    }
                }
            }
        });
        //タブレイアウトを初期化
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.setting_voice_tab);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.setting_voice_viewpager);
        viewPager.setCanFlickFlag(true);

        adapter = new AlbumFragmentStatePagerAdapter(getChildFragmentManager(),getContext());
        // Keeps up to three pages on each side of the current one alive, so nearby album pages are
        // not rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        //タップした場所が１以上、９以下の場合　処理発動
        if (position >= 1 && position <= 9) {
            // Skipped while a dialog is already showing, so repeated selections do not stack
            // dialogs.
            if (!isOpenDialog) {
                if (purchaseHistory.isIfPack(position) == false) {
                    CommonDialogFragment fragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel);
                    fragment.setListenerFragment(this);
                    fragment.show(getFragmentManager(), "");
                    isOpenDialog = true;
                    // Plays, together with the dialog, the voice whose id is the to_shop_voice
                    // integer resource.
                    VoiceData data = VariableClass.getRealm(getContext())
                            .where(VoiceData.class)
                            .equalTo("id",getResources().getInteger(R.integer.to_shop_voice))
                            .findFirst();
                    voicePlayer.systemVoicePlay(data);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

// ダイアログの　設定内容

    @Override
    public void onOKClick() {
        // Moving to page 0 fires onPageSelected(0), which lies outside the pack range, so no new
        // dialog opens.
        viewPager.setCurrentItem(0);
        //ショップアクティビティへ
        startActivity(new Intent(getContext(),ShopActivity.class));
        isOpenDialog = false;
    }

    @Override
    public void onCancelClick() {
        viewPager.setCurrentItem(0);
        isOpenDialog = false;
    }

    @Override
    public void onDismiss() {
        // Covers the dialog closing without a button. While the flag is still set, it clears the
        // flag and moves back to page 0; once a button handler has cleared the flag, this does
        // nothing.
        if (isOpenDialog) {
            isOpenDialog = false;
            viewPager.setCurrentItem(0);
        }
    }

}
