/*
 * Hosts the voice album tabs: a pager filled by AlbumFragmentStatePagerAdapter and tied to a
 * TabLayout. Tab 0 holds the default voices and tabs 1 to 3 are voice packs. The first
 * PurchaseHistory record decides which packs are locked. Locked tabs get a lock icon, and
 * selecting one opens an OK/Cancel dialog and plays a voice line. OK sends the user to
 * ShopActivity and marks the adapter for refresh on return, while Cancel or a plain dismiss
 * returns the pager to page 0.
 */
package eng.fenridor.Illyaalarm;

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

import eng.fenridor.Illyaalarm.dataModel.MPurchaseObj;
import eng.fenridor.Illyaalarm.dataModel.MasterDataManager;
import eng.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import eng.fenridor.Illyaalarm.dataModel.VoiceData;
import eng.fenridor.Illyaalarm.etc.CommonDialogFragment;
import eng.fenridor.Illyaalarm.etc.VariableClass;
import eng.fenridor.Illyaalarm.etc.VoicePlayer;

public class VoiceAlbumFragment extends Fragment implements  ViewPager.OnPageChangeListener, CommonDialogFragment.CommonDialogListener2{

    private Handler handler=null;
    private Runnable runnable=null;

    /**
     * Set while the lock dialog is showing, so that selecting locked pages again does not stack
     * further dialogs.
     */
    private boolean isOpenDialog=false;
    Context context=null;


    private VoicePlayer voicePlayer=null;

    public CustomViewPager viewPager=null;

    /**
     * Static, so the value is shared by every instance and outlives any single fragment.
     */
    private static int selectedVoiceID;

    /**
     * Set by newInstance to the most recently created fragment.
     */
    private static VoiceAlbumFragment voiceAlbumFragment;
    private AlbumFragmentStatePagerAdapter adapter;

    Drawable myDrawable;

    private Typeface fontHeavy;

    public static int getSelectedVoiceID() {
        return selectedVoiceID;
    }

    public PurchaseHistory purchaseHistory = null;


    public static void setSelectedVoiceID(int selectedVoiceID) {
        VoiceAlbumFragment.selectedVoiceID = selectedVoiceID;
    }

    /**
     * Fragments should be created through this method, because it is the only place albumActivity
     * is set.
     */
    public static VoiceAlbumFragment newInstance(AlbumActivity albumActivity){
        voiceAlbumFragment = new VoiceAlbumFragment();
        voiceAlbumFragment.albumActivity=albumActivity;
        return voiceAlbumFragment;
    }

    AlbumActivity albumActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VariableClass.dbg(getContext());
        final View rootView = inflater.inflate(R.layout.fragment_voice_album,container,false);

        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());

        //タブレイアウトの設定
        VariableClass.dbg(getContext());

        voicePlayer= VoicePlayer.newInstance(getContext());

        // Read once per view creation. The tab locks and the checks in onPageSelected both use
        // this record.
        purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();

        Intent activityIntent = getActivity().getIntent();
        context=getContext();

        // Tab styling is posted rather than run inline, so it runs after onCreateView returns. By
        // then setupWithViewPager below has created the tabs that getTabAt reads.
        handler=new Handler();
        runnable= new Runnable() {
                @Override
                public void run() {
                    if(rootView == null){
                        VariableClass.toFabricMessage("VoiceAlbumFragmentでrootViewがnullです。");
                    }
                    TabLayout voice_tabLayout = (TabLayout) rootView.findViewById(R.id.setting_voice_tab);

                    if(context!=null) {

                        //未選択状態のとき、選択状態のとき(色は左から未選択、選択)
                        voice_tabLayout.setTabTextColors(
                                ContextCompat.getColor(getContext(), R.color.colorAccent),
                                ContextCompat.getColor(getContext(), android.R.color.black)
                        );

                        voice_tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.header_pale));
                        voice_tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.bar_yellow));
                        voice_tabLayout.setSelectedTabIndicatorHeight(15);

                        voice_tabLayout.setPadding(0, 0, 0, 0);
                        voice_tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }


                    voice_tabLayout.getTabAt(0).setText(R.string.tab_default_voice);

                    // Packs 1 to 3 map to tabs 1 to 3. An unpurchased pack gets a custom tab with
                    // a lock icon, while a bought pack just gets its tab name.
                    for(int i=1; i<=3; i++) {
                        MPurchaseObj mPurchaseObj=MasterDataManager.GetPackCategory(i);
                        if(!purchaseHistory.isIfPack(i)){
                            RelativeLayout customTabView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
                            TextView textTab = (TextView) customTabView.findViewById(R.id.tabContent);
                            textTab.setText(" "+mPurchaseObj.getTabName());
                            textTab.setTextSize(13);
                            Drawable drawable=ResourcesCompat.getDrawable(getResources(),R.drawable.icn_lock,null);
                            // The icon is drawn at half its intrinsic size: a 48 by 48 drawable
                            // gets bounds 0,0,24,24. The leading space in the text keeps the name
                            // from touching the icon.
                            drawable.setBounds(0,0,(int)(drawable.getIntrinsicWidth()*0.5),(int)(drawable.getIntrinsicHeight()*0.5));
                            textTab.setCompoundDrawables(
                                    drawable,
                                    null,
                                    null,
                                    null);

                            voice_tabLayout.getTabAt(i).setCustomView(textTab);
                        }else{
                            voice_tabLayout.getTabAt(i).setText(mPurchaseObj.getTabName());
                        }
                    }

                    // The TabLayout's first child holds one view per tab. Every TextView inside
                    // those views, including the custom lock tabs, gets the heavy font.
                    ViewGroup vg = (ViewGroup)voice_tabLayout.getChildAt(0);
                    int tabsCount = vg.getChildCount();
                    for (int j = 0; j < tabsCount; j++) {
                        ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                        int tabChildCount = vgTab.getChildCount();
                        for (int i = 0; i < tabChildCount; i++) {
                            View tabViewChild = vgTab.getChildAt(i);
                            if (tabViewChild instanceof TextView) {
                                ((TextView) tabViewChild).setTypeface(fontHeavy, Typeface.NORMAL);
                            }
                        }
                    }
                }
            };
        handler.post(runnable);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.setting_voice_tab);

        viewPager = (CustomViewPager) rootView.findViewById(R.id.setting_voice_viewpager);

        viewPager.setCanFlickFlag(true);

        adapter = new AlbumFragmentStatePagerAdapter(getChildFragmentManager(),getContext());
        // Keeps pages up to four positions away from the current one alive instead of destroying
        // them during swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(this);

        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onOKClick() {
        viewPager.setCurrentItem(0);
        startActivity(new Intent(getContext(),ShopActivity.class));
        isOpenDialog=false;
        isWillRefresh=true;
        adapter.notifyDataSetChanged();

        if(albumActivity!=null){
            albumActivity.doNotStopClearVoice=true;
        }
    }

    boolean isWillRefresh;

    @Override
    public void onResume() {
        if(isWillRefresh){
            adapter.notifyDataSetChanged();
            isWillRefresh=false;
        }
        super.onResume();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCancelClick() {
        viewPager.setCurrentItem(0);
        isOpenDialog=false;
    }


    @Override
    public void onPageSelected(int position){
        // Only pages 1 to 3 can be locked. The isOpenDialog check stops a second dialog from
        // opening while one is already shown.
        if(position>=1&&position<=3){
            if(!isOpenDialog&&!purchaseHistory.isIfPack(position)){
                CommonDialogFragment commonDialogFragment= CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel);
                commonDialogFragment.setListenerFragment(this);
                commonDialogFragment.show(getFragmentManager(),"");
                isOpenDialog=true;

                // The voice line to play is looked up by the id held in the to_shop_voice integer
                // resource.
                VoiceData ovm = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id",getResources().getInteger(R.integer.to_shop_voice)).findFirst();
                voicePlayer.systemVoicePlay(ovm);
            }
        }
    }
    @Override
    public void onPageScrollStateChanged(int state){

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }


    @Override
    public void onDismiss() {
        if(isOpenDialog) {
            isOpenDialog=false;
            viewPager.setCurrentItem(0);
        }
    }
}
