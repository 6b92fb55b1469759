/*
 * Shows the voice album as tabs over a ViewPager: a default tab plus two pack tabs. The pack tabs
 * carry a lock icon until the matching pack appears as bought in the first Realm PurchaseHistory
 * record. onCreateView builds the pager and links it to the tabs, then a runnable posted to a
 * Handler styles the tabs. It runs after the view is returned, by which time setupWithViewPager
 * has created them. Selecting a locked pack page opens an OK/Cancel dialog and plays a voice.
 * Either button sends the pager back to page 0, and OK also opens the shop.
 */
package jp.dranonex.alarmIllya;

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

import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

public class VoiceAlbumFragment extends Fragment
        implements ViewPager.OnPageChangeListener,
        CommonDialogFragment.CommonDialogListener {

    private static VoiceAlbumFragment voiceAlbumFragment = null;
    /**
     * Held in a static field, so the selected voice id is shared by every instance and outlives
     * any single fragment.
     */
    private static int selectedVoiceID = 0;
    private Typeface fontHeavy;
    private AlbumFragmentStatePagerAdapter adapter;
    Drawable myDrawable;
    private Handler handler = null;
    private Runnable runnable = null;
    Context context = null;
    private VoicePlayer voicePlayer = null;
    /**
     * Read once in onCreateView and then used by the tab runnable and onPageSelected, so both rely
     * on a PurchaseHistory record being present.
     */
    public PurchaseHistory purchaseHistory = null;


    public CustomViewPager viewPager = null;

    public VoiceAlbumFragment() {
        // Required empty public constructor
    }

    public static int getSelectedVoiceID() {
        return selectedVoiceID;
    }

    public static void setSelectedVoiceID(int selectedVoiceID) {
        VoiceAlbumFragment.selectedVoiceID = selectedVoiceID;
    }

    /**
     * Returns the cached static instance when one is set; otherwise a new fragment is created on
     * each call.
     */
    public static VoiceAlbumFragment newInstance() {

        VoiceAlbumFragment fragment = voiceAlbumFragment;
        if (fragment == null) {

            fragment = new VoiceAlbumFragment();
        }

        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        VariableClass.dbg(getContext());
        final View rootView = inflater.inflate(R.layout.fragment_voice_album, container, false);
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());

        VariableClass.dbg(getContext());
        voicePlayer = VoicePlayer.newInstance(getContext());

        // Only the first PurchaseHistory record is read; its two pack flags drive tab icons,
        // swiping and the lock dialog.
        purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();

        Intent intent = getActivity().getIntent();
        intent.getIntExtra(getString(R.string.intent_selected_voiceNo),0);

        context = getContext();

        handler = new Handler();
        // Posted rather than run inline because the tabs queried below only exist after
        // setupWithViewPager further down, and the post runs once this method has returned.
        handler.post(runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if(rootView == null){VariableClass.toFabricMessage("VoiceAlbumFragmentでrootViewがnullです。");}
                TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.setting_voice_tab);



                //レイアウトの設定(context取得できたら)
                if(context != null) {

                    tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.colorAccent), ContextCompat.getColor(getContext(), android.R.color.black));
                    tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_pale));
                    tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.bar_yellow));
                    tabLayout.setSelectedTabIndicatorHeight(15);
                    tabLayout.setPadding(0, 0, 0, 0);
                }

                // Tab positions are fixed: 0 is the default voices, 1 is pack 1 and 2 is pack 2,
                // matching the positions checked in onPageSelected.
                tabLayout.getTabAt(0).setText(R.string.tab_default_voice);
                tabLayout.setTabMode((TabLayout.MODE_SCROLLABLE));



                if(!purchaseHistory.isIfPack01())
                {
                    // An unbought pack gets a custom tab view so the lock icon can sit left of the
                    // title; the leading space separates the icon from the text.
                    final TextView tv = (TextView) ((RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null)).findViewById(R.id.tabContent);
                    tv.setText(" " + getString(R.string.tab_ifPack1));
                    Drawable lockedDrawable = ResourcesCompat.getDrawable(VoiceAlbumFragment.this.getResources(),R.drawable.icn_lock,null);

                    // setCompoundDrawables uses the drawable's bounds as given, so they are set
                    // here at half the intrinsic size; a 48×48 icon is drawn at 24×24.
                    lockedDrawable.setBounds(
                            0,0,
                            (int)(lockedDrawable.getIntrinsicWidth()  * 0.5),
                            (int)(lockedDrawable.getIntrinsicHeight() * 0.5));
                    tv.setCompoundDrawables(lockedDrawable, null, null, null);
                    tabLayout.getTabAt(1).setCustomView(tv);
                }
                else
                {
                    // A bought pack gets a plain text title with no icon.
                    tabLayout.getTabAt(1).setText(R.string.tab_ifPack1);
                }

                if(!purchaseHistory.isIfPack02())
                {
                    final TextView tv = (TextView) ((RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null)).findViewById(R.id.tabContent);
                    tv.setText(" " + getString(R.string.tab_ifPack2));
                    Drawable lockedDrawable = ResourcesCompat.getDrawable(VoiceAlbumFragment.this.getResources(),R.drawable.icn_lock,null);
                    lockedDrawable.setBounds(
                            0,0,
                            (int)(lockedDrawable.getIntrinsicWidth()  * 0.5),
                            (int)(lockedDrawable.getIntrinsicHeight() * 0.5));
                    tv.setCompoundDrawables(lockedDrawable, null, null, null);
                    tabLayout.getTabAt(2).setCustomView(tv);
                }
                else
                {
                    tabLayout.getTabAt(2).setText(R.string.tab_ifPack2);
                }



                // The TabLayout's first child holds one view per tab; each direct TextView child
                // of a tab view gets the heavy font.
                ViewGroup vg = (ViewGroup)tabLayout.getChildAt(0);
                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTab = (ViewGroup)vg.getChildAt(j);
                    int tabChildsCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            TextView textView = (TextView) tabViewChild;
                            textView.setTypeface(fontHeavy, Typeface.NORMAL);
                        }
                    }
                }
            }
        });

        TabLayout tabLayout = (TabLayout)rootView.findViewById(R.id.setting_voice_tab);
        viewPager = (CustomViewPager)rootView.findViewById(R.id.setting_voice_viewpager);

        // The flag passed to the pager is true only when both packs are bought; one unbought pack
        // sets it false.
        if(purchaseHistory.isIfPack01() && purchaseHistory.isIfPack02())
        {
            viewPager.setCanFlickFlag(true);
        }
        else
        {
            viewPager.setCanFlickFlag(false);
        }
        adapter = new AlbumFragmentStatePagerAdapter(getChildFragmentManager(), getContext());
        // Keeps pages up to three positions from the current one alive instead of destroying them
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // Linking to the pager creates the tabs from the adapter, which is what lets the posted
        // runnable find tabs 0 to 2.
        tabLayout.setupWithViewPager(viewPager);


        return rootView;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Page 1 needs pack 1 and page 2 needs pack 2; selecting a bought pack's page, or page 0,
        // does nothing here.
        if(position == 1 && !purchaseHistory.isIfPack01())
        {
            CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(
                    getString(R.string.dialog_locked_content),
                    CommonDialogFragment.DialogType.ok_cancel);

            // This fragment is set as the listener, so the dialog's buttons call onOKClick or
            // onCancelClick below.
            commonDialogFragment.setListenerFragment(this);
            commonDialogFragment.show(getFragmentManager(), "");

            // The voice played is the VoiceData whose id equals the to_shop_voice integer
            // resource.
            VoiceData voiceData =  VariableClass.getRealm(getContext())
                    .where(VoiceData.class)
                    .equalTo("id", getResources().getInteger(R.integer.to_shop_voice)).findFirst();
            voicePlayer.systemVoicePlay(voiceData);

        }
        else if(position == 2 && !purchaseHistory.isIfPack02())
        {
            CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(
                    getString(R.string.dialog_locked_content),
                    CommonDialogFragment.DialogType.ok_cancel);

            commonDialogFragment.setListenerFragment(this);
            commonDialogFragment.show(getFragmentManager(), "");

            VoiceData voiceData =  VariableClass.getRealm(getContext())
                    .where(VoiceData.class)
                    .equalTo("id", getResources().getInteger(R.integer.to_shop_voice)).findFirst();
            voicePlayer.systemVoicePlay(voiceData);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onOKClick()
    {
        // Moving back to page 0 first means the locked page is not left selected when the shop
        // opens; page 0 triggers no dialog.
        viewPager.setCurrentItem(0);
        Intent launcherIntent = new Intent(getContext(), ShopActivity.class);
        startActivity(launcherIntent);
    }

    @Override
    public void onCancelClick()
    {
        // Cancelling also returns to page 0, so a locked pack page is never left showing.
        viewPager.setCurrentItem(0);
    }
}
