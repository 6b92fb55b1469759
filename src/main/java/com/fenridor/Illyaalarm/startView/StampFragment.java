/*
 * Shows a stamp card with five stamp slots and a reward illustration, both read from Realm
 * records, and adds one stamp when the fragment resumes with VariableClass.alarmCallFlag set.
 * onCreateView reads StampData, picks the next reward from the achievement count and covers the
 * illustration with a black overlay chosen by the stored progress. onResume starts a card flip in
 * which the front and back animators restart each other until onPause removes their listeners.
 * saveStampUnlockIllust writes the new progress and any unlocked illustration in one transaction,
 * then animation end callbacks chain the stamp press, two whiteouts, the overlay swap, a popup
 * and, once an illustration is earned, a slide to the next card. Pager swiping is turned off
 * during that chain and during the pre-buy dialog, and turned back on at their ends.
 */
package com.fenridor.Illyaalarm.startView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenridor.Illyaalarm.CommonHeaderView;
import com.fenridor.Illyaalarm.CustomViewPager;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.ShopActivity;
import com.fenridor.Illyaalarm.StampProgressLayout;
import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.StampData;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import java.util.Random;

public class StampFragment extends Fragment{

    /**
     * Pager whose swiping is toggled through setCanFlickFlag; every use checks for null, so
     * without a pager the stamp sequence still runs and only the swipe locking is skipped.
     */
    private CustomViewPager customViewPager;
    /**
     * Sentinel stored in nextUnlockIllustNo when no reward remains; the flip methods test for a
     * negative value to show the completed card face instead of the illustration.
     */
    private final int COMPLETE_NO = -1;
    private ImageView lockImg;
    /**
     * Guard that stops repeated visibility callbacks from stacking pre-buy dialogs; it is set when
     * the dialog opens and cleared only in its onDismiss.
     */
    public boolean lockBtn = false;

    /**
     * Loaded in onCreateView and read by updateLockImg; setUserVisibleHint queries its own local
     * record instead of this field.
     */
    PurchaseHistory purchaseHistory;

    /**
     * Cleared in onDestroy; while it is null, newInstance builds a new fragment on each call.
     */
    private static StampFragment stampFragment = null;
    /**
     * The pager given here is the one locked and unlocked around the dialog and the stamp
     * sequence.
     */
    public void setCustomViewPager(CustomViewPager customViewPager){
        this.customViewPager = customViewPager;
    }

    /**
     * Returns the held static instance when there is one, otherwise a fresh fragment.
     */
    public static StampFragment newInstance() {
        if (null == stampFragment){
            return new StampFragment();
        }
        return stampFragment;
    }

    /**
     * Called when the page becomes visible or hidden; the rootView check skips calls made before
     * onCreateView has inflated the layout, because both the dialog and the lock image need views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if (null != rootView){
                // Looked up on each showing; an unpurchased state opens the pre-buy dialog, and
                // lockBtn keeps a second showing from opening another.
                PurchaseHistory purchaseHistory = VariableClass.getRealm().where(PurchaseHistory.class).findFirst();
                boolean isDaydayup = purchaseHistory.isDaydayup();
                if (!isDaydayup){
                    openPreBuyDiolog();
                }
                // Runs whether or not the dialog opened, and reads the purchaseHistory field
                // rather than the local lookup above.
                updateLockImg();
            }
        }
    }

    /**
     * Both outcomes hide the lock image: GONE removes it from layout when purchased, INVISIBLE
     * keeps its space otherwise. It needs purchaseHistory and rootView already set, and repeats
     * the view lookup on each call.
     */
    void updateLockImg(){
        lockImg = (ImageView)rootView.findViewById(R.id.stamp_lock);
        Boolean isDaydayup = purchaseHistory.isDaydayup();
        //購入していれば非表示にする
        if (isDaydayup){
            lockImg.setVisibility(View.GONE);
        }else {
            lockImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Offers the shop when the purchase flag is off. Swiping stays locked while the dialog is up;
     * dismissing it without pressing OK sends a PendingIntent to MainActivity that carries the
     * stamp-back extra.
     */
    void openPreBuyDiolog(){
        if (lockBtn){
            return;
        }
        lockBtn = true;
        // One-element array so the anonymous listener can record the OK press, since captured
        // locals must be effectively final; onDismiss reads it to decide whether to go to
        // MainActivity.
        final boolean[] isOkEnd = {false};
        CommonDialogFragment dialogPreBuy = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_cancel);
        dialogPreBuy.setListenerFragment(new CommonDialogFragment.CommonDialogListener2() {
            @Override
            public void onOKClick() {
                // Opens the shop and marks isOkEnd, so the onDismiss that follows skips the
                // MainActivity intent.
                Intent intent = new Intent(rootView.getContext(), ShopActivity.class);
                startActivity(intent);
                isOkEnd[0] = true;
            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onDismiss() {
                // Runs after OK and after cancel alike: it clears the guard and re-enables swiping
                // before the optional return.
                lockBtn = false;
                LockTouch(true);
                if (!isOkEnd[0]){
                    // Example: cancel leaves isOkEnd[0] false, so MainActivity is started with
                    // NEW_TASK and CLEAR_TOP through a PendingIntent with request code 0;
                    // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent.
                    Intent it = new Intent(getContext(), MainActivity.class);
                    it.putExtra(getContext().getString(R.string.intent_stamp_back), true);
                    it.setAction(Intent.ACTION_MAIN);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pending = PendingIntent.getActivity(getContext(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
                    // A failed send, such as a cancelled PendingIntent, is only printed, and the
                    // user stays on this page.
                    try {
                        pending.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialogPreBuy.isPauseClose = false;
        dialogPreBuy.show(getActivity().getSupportFragmentManager(), "");
        // Swiping is locked right after show and stays locked until onDismiss runs.
        LockTouch(false);
        //音声の再生
        VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.to_shop_voice)).findFirst();
        if (null == voicePlayer){
            voicePlayer = VoicePlayer.newInstance(getContext());
        }
        voicePlayer.systemVoicePlay(voiceData);
    }

    /**
     * Passes the flag to the pager's setCanFlickFlag; callers pass false when a dialog or the
     * stamp sequence starts and true when it ends, and with no pager the call does nothing.
     */
    private void LockTouch(boolean b) {
        if (null != customViewPager){
            customViewPager.setCanFlickFlag(b);
        }
    }


    /**
     * Inflated layout; it is null before onCreateView and after onDestroy, which
     * setUserVisibleHint checks for.
     */
    private View rootView = null;
    private RelativeLayout relativeLayoutFrontCard = null;
    /**
     * Screen width in pixels, read once in onCreateView and used as the slide distance when the
     * card changes.
     */
    private int displayWidth = 0;
    /**
     * Managed Realm record; its setters are called only inside the transaction in
     * saveStampUnlockIllust.
     */
    private StampData stampData = null;
    private StampProgressLayout stampProgressLayout = null;
    /**
     * Stamp count read in onCreateView. saveStampUnlockIllust writes the next value to stampData
     * but leaves this field as it is, so pressStamp, revealIllust and displayPopup all see the
     * count from before the new stamp.
     */
    private int progress = 0;
    /**
     * Illustration number unlocked by the card just completed; used for the unlock query and the
     * analytics item name.
     */
    private int unlockIllustNo = 0;
    /**
     * Illustration shown on the card being filled, or COMPLETE_NO once every reward is taken.
     */
    private int nextUnlockIllustNo = 0;
    private ImageView card_front_image = null;
    private ImageView card_front_black = null;
    private ImageView magicCardHolder = null;
    /**
     * Flip animators: each one's end listener starts the other, so front and back alternate for as
     * long as the listeners stay attached.
     */
    private Animator frontAnimation = null;
    private Animator backAnimation = null;
    private AnimatorListenerAdapter frontAnimatorListenerAdapter = null;
    private AnimatorListenerAdapter backAnimatorListenerAdapter = null;
    private VoicePlayer voicePlayer = null;
    /**
     * Set when the sixth or a later card is completed; callNextCardEnd then swaps
     * nextUnlockIllustNo to COMPLETE_NO so the next card shows the completed face.
     */
    private boolean tempFlagComplete = false;
    private boolean setFirstCardBlackFlagDone = false;
    private boolean isPauseAnimeCardFront = true;

    private Typeface fontHeavy = null;

    public StampFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the card from stored data. The order of steps matters: purchaseHistory is read before
     * updateLockImg, progress before setKiraAnime, and relativeLayoutFrontCard before
     * setBlackCard, because each later call reads the earlier field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        VariableClass.dbg(getContext());

        // Inflated without attaching to the container; the caller attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_stamp, container, false);

        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());

        CommonHeaderView headerView = (CommonHeaderView)rootView.findViewById(R.id.commonHeader);
        if(null != headerView) {
            headerView.setHeaderTitle(getString(R.string.header_title_stamp));
            // The stamp page header gets its title, and its back button is disabled.
            headerView.setBackButtonDisable(true);
        }

        RelativeLayout relativeLayoutBack = (RelativeLayout)rootView.findViewById(R.id.stamp_background);
        if(null != relativeLayoutBack){
            relativeLayoutBack.setBackground(VariableClass.getCommonWallpaperDrawable(getContext()));
        }

        // Must come before updateLockImg below, which reads this field.
        purchaseHistory = VariableClass.getRealm().where(PurchaseHistory.class).findFirst();

        card_front_image = (ImageView)rootView.findViewById(R.id.card_front_image);
        card_front_black = (ImageView)rootView.findViewById(R.id.card_front_black);
        magicCardHolder = (ImageView)rootView.findViewById(R.id.card_front_holder);

        updateLockImg();
        // Both animators are loaded once and reused by every flip cycle; the flip methods set
        // their target each time.
        frontAnimation = AnimatorInflater.loadAnimator(getContext(), R.animator.rotate_card);
        backAnimation = AnimatorInflater.loadAnimator(getContext(), R.animator.rotate_card2);

        // Only the width is kept; it drives the card slide distances.
        Display display = VariableClass.getDisplaySize(getContext());
        Point point = new Point();
        display.getSize(point);
        displayWidth = point.x;

        //スタンプデータ情報取得
        stampData = VariableClass.getRealm(getContext()).where(StampData.class).findFirst();
        // Assumes a StampData record exists; progress is expected to run from 0 to 4, matching the
        // first five overlays in setBlackCard.
        progress = stampData.getProgress();

        // Must run after rootView is inflated and after progress is read, so the sparkles match
        // the stored progress.
        setKiraAnime();

        //スタンプ情報表示
        stampProgressLayout = (StampProgressLayout)rootView.findViewById(R.id.stamp_progress_layout);
        if (null != stampProgressLayout){
            // The slots are drawn from the stored progress; setY places the layout 70 pixels from
            // the top of its parent.
            stampProgressLayout.setStamp(stampData.getProgress());
            stampProgressLayout.setY(70f);
        }

        // The achievement count picks the next reward: count 0 gives reward1 and count 5 gives
        // reward6, while six or more, or a negative count, leaves COMPLETE_NO.
        if(0 == stampData.getArchivementCount()){
            nextUnlockIllustNo = stampData.getReward1();
        } else if(1 == stampData.getArchivementCount()){
            nextUnlockIllustNo = stampData.getReward2();
        } else if(2 == stampData.getArchivementCount()){
            nextUnlockIllustNo = stampData.getReward3();
        } else if(3 == stampData.getArchivementCount()){
            nextUnlockIllustNo = stampData.getReward4();
        } else if(4 == stampData.getArchivementCount()){
            nextUnlockIllustNo = stampData.getReward5();
        } else if(5 == stampData.getArchivementCount()){
            nextUnlockIllustNo = stampData.getReward6();
        } else {
            nextUnlockIllustNo = COMPLETE_NO;
        }
        // A reward number of zero or below takes the else branch, the same as COMPLETE_NO, and
        // shows the completed face without an illustration. Example: count 2 with reward3 equal to
        // 17 loads illustration 17 onto the card front.
        if (0 < nextUnlockIllustNo){
            //ギャラリーにイラストを取りに行く
            //スタンプで設定された固定の順に解除する
            MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
            //ご褒美用のイラストの取得
            IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", nextUnlockIllustNo).findFirst();
            //次のご褒美イラストの取得
            Bitmap bitmap = VariableClass.readBitmapFromIllustFile(illustData, false, getActivity());
            if(null != card_front_image){
                card_front_image.setImageBitmap(bitmap);
            }
        } else {
            if(null != card_front_image){
                // Completed state: the illustration layer is removed and the holder shows
                // img_card_c.
                card_front_image.setVisibility(View.GONE);
            }
            if(null != magicCardHolder){
                magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c));
            }
        }

        // Card container that the flip animators, the overlay lookup and the camera distance all
        // work on.
        relativeLayoutFrontCard = (RelativeLayout)rootView.findViewById(R.id.card_front_layout);

        // Overlay for the current count; for example progress 3 selects card_black_04b.
        setBlackCard(progress);

        // Camera distance for the 3D flip, scaled by density: at density 2.0 it becomes 16000,
        // which flattens the rotation's perspective compared with the default.
        float distance = 8000;
        float scale = getContext().getResources().getDisplayMetrics().density;
        if(null != relativeLayoutFrontCard){
            relativeLayoutFrontCard.setCameraDistance(distance * scale);
        }

        TextView txt = (TextView)rootView.findViewById(R.id.next_unlock_illust);
        if (null != txt){
            txt.setText(getString(R.string.stamp_next_illust));
            txt.setTypeface(fontHeavy);
        }

        return rootView;
    }

    /**
     * Listeners are removed before cancel, because cancel delivers onAnimationEnd, which would
     * otherwise start the other half of the flip; onResume restarts the loop from the front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(null != frontAnimation && frontAnimation.isRunning()){
            frontAnimation.removeAllListeners();
            frontAnimation.cancel();
        }
        if(null != backAnimation && backAnimation.isRunning()){
            backAnimation.removeAllListeners();
            backAnimation.cancel();
        }
    }

    /**
     * One half of the flip loop. It sets the front face, attaches a fresh listener whose
     * onAnimationEnd starts CardAnimationBack, then starts the animator. Example: with
     * nextUnlockIllustNo at COMPLETE_NO both illustration layers are hidden and the holder shows
     * img_card_c.
     */
    private void CardAnimationFront() {
        if(null != relativeLayoutFrontCard){
            relativeLayoutFrontCard.clearAnimation();
        }
        // Drops listeners left from earlier cycles, so a restart from onResume does not chain the
        // back half twice.
        if(null != frontAnimation){
            frontAnimation.removeAllListeners();
        }
        if(0 > nextUnlockIllustNo) {
                if(null != card_front_image){
                    card_front_image.setVisibility(View.GONE);
                }
                if(null != card_front_black){
                    card_front_black.setVisibility(View.GONE);
                }
                // The holder is looked up again if the field was cleared; if rootView is also
                // gone, only a message is logged and the face is left unchanged.
                if(null == magicCardHolder){
                    if(null != rootView) {
                        magicCardHolder = (ImageView)rootView.findViewById(R.id.card_front_holder);
                    } else {
                        VariableClass.toFabricMessage("StampFragmentでrootViewがnullです。(CardAnimationFront)");
                    }
                }
                if(null != magicCardHolder){
                    magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c));
                }
        } else {
            // Not complete: both the illustration and its overlay are shown on the front face.
            if(null != card_front_image){
                card_front_image.setVisibility(View.VISIBLE);
            }
            if(null != card_front_black){
                card_front_black.setVisibility(View.VISIBLE);
            }
        }

        if(null != frontAnimation){
            frontAnimation.setTarget(relativeLayoutFrontCard);
        }

       // The old adapter's onAnimationCancel only calls the superclass, so this step only discards
       // it.
       if (null != frontAnimatorListenerAdapter){
           frontAnimatorListenerAdapter.onAnimationCancel(frontAnimation);
           frontAnimatorListenerAdapter = null;
       }

        frontAnimatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                frontAnimatorListenerAdapter = null;
                // Continues the loop; this reference is cleared first so the next cycle builds a
                // new adapter.
                CardAnimationBack();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        };
        if(null != frontAnimation){
            frontAnimation.addListener(frontAnimatorListenerAdapter);
            frontAnimation.start();
        }
    }

    /**
     * Mirror of CardAnimationFront for the back face: the illustration layers turn INVISIBLE and
     * keep their space, a completed card uses img_card_c_r, and the end listener starts
     * CardAnimationFront again.
     */
    private void CardAnimationBack() {
        if(null != relativeLayoutFrontCard){
            relativeLayoutFrontCard.clearAnimation();
        }
        if(null != backAnimation){
            backAnimation.removeAllListeners();
        }
        if(0 > nextUnlockIllustNo) {
                if(null != card_front_image){
                    card_front_image.setVisibility(View.GONE);
                }
                if(null != card_front_black){
                    card_front_black.setVisibility(View.GONE);
                }
                if(null == magicCardHolder){
                    if(null != rootView) {
                        magicCardHolder = (ImageView)rootView.findViewById(R.id.card_front_holder);
                    } else {
                        VariableClass.toFabricMessage("StampFragmentでrootViewがnullです。(CardAnimationBack)");
                    }
                }
                if(null != magicCardHolder){
                    magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c_r));
                }
        } else {
            if(null != card_front_image){
                card_front_image.setVisibility(View.INVISIBLE);
            }
            if(null != card_front_black){
                card_front_black.setVisibility(View.INVISIBLE);
            }
        }

        if(null != backAnimation){
            backAnimation.setTarget(relativeLayoutFrontCard);
        }

        if (null != backAnimatorListenerAdapter){
            backAnimatorListenerAdapter.onAnimationCancel(backAnimation);
            backAnimatorListenerAdapter = null;
        }

        backAnimatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                backAnimatorListenerAdapter = null;
                CardAnimationFront();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }
        };
        if(null != backAnimation){
            backAnimation.addListener(backAnimatorListenerAdapter);
            backAnimation.start();
        }
    }

    /**
     * Restarts the flip loop that onPause stopped and refreshes the lock image.
     */
    @Override
    public void onResume() {
        super.onResume();


        CardAnimationFront();
        updateLockImg();

        // The global flag is cleared before the sequence starts, so one resume adds exactly one
        // stamp; the window is also kept awake while it plays.
        if(VariableClass.alarmCallFlag){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            VariableClass.alarmCallFlag = false;
            startStampAnime();
        }
    }

    /**
     * Entry point used by onResume; it only delegates to saveStampUnlockIllust.
     */
    private void startStampAnime(){
        saveStampUnlockIllust();
    }

    /**
     * Locks swiping, stores the new stamp and any unlocked illustration in one Realm transaction,
     * then starts the press animation. The progress field is not updated here; later steps use the
     * value from before the stamp.
     */
    private void saveStampUnlockIllust() {
        if (null != customViewPager){
            customViewPager.setCanFlickFlag(false);
        }
        // Realm writes to managed objects must sit inside a transaction; every setter below,
        // setUnlockFlag included, runs between begin and commit.
        VariableClass.getRealm(getContext()).beginTransaction();
        // Example: progress 2 gives i = 3, which is stored as it is. Progress 4 gives i = 5, which
        // resets progress to 0 and raises the achievement count; a negative stored progress also
        // lands in the reset branch.
        int i = progress + 1;
        if(1 <= i && i <= 4){
            stampData.setProgress(i);
        } else {
            stampData.setProgress(0);
            int archivementCount = stampData.getArchivementCount() + 1;
            // Counts 1 to 5 each unlock reward N, aim the next card at reward N+1 and log an
            // UNLOCK_ACHIEVEMENT event whose item name ends with the illustration number. Example:
            // count 0 rising to 1 unlocks reward1 and sets next to reward2. Each branch assumes
            // the IllustData row exists.
            if(1 == archivementCount){
                unlockIllustNo = stampData.getReward1();
                nextUnlockIllustNo = stampData.getReward2();
                //最初の一枚のゲット
                IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", unlockIllustNo).findFirst();
                illustData.setUnlockFlag(true);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            } else if(2 == archivementCount){
                unlockIllustNo = stampData.getReward2();
                nextUnlockIllustNo = stampData.getReward3();
                //二枚目のイラストゲット
                IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", unlockIllustNo).findFirst();
                illustData.setUnlockFlag(true);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            } else if(3 == archivementCount){
                unlockIllustNo = stampData.getReward3();
                nextUnlockIllustNo = stampData.getReward4();
                //三枚目のイラストゲット
                IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", unlockIllustNo).findFirst();
                illustData.setUnlockFlag(true);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            } else if(4 == archivementCount){
                unlockIllustNo = stampData.getReward4();
                nextUnlockIllustNo = stampData.getReward5();
                //四枚目のイラストゲット
                IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", unlockIllustNo).findFirst();
                illustData.setUnlockFlag(true);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            } else if(5 == archivementCount){
                unlockIllustNo = stampData.getReward5();
                nextUnlockIllustNo = stampData.getReward6();
                //五枚目のイラストゲット
                IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", unlockIllustNo).findFirst();
                illustData.setUnlockFlag(true);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            } else if(6 == archivementCount){
                // At count 6 the next number stays reward6 for now; tempFlagComplete makes
                // callNextCardEnd replace it with COMPLETE_NO.
                tempFlagComplete = true;
                unlockIllustNo = stampData.getReward6();
                nextUnlockIllustNo = stampData.getReward6();
                //六枚目のイラストゲット
                IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", unlockIllustNo).findFirst();
                illustData.setUnlockFlag(true);
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            } else {
                // Beyond six, nothing is unlocked; the event uses the clear prefix and the count
                // instead of an illustration number.
                tempFlagComplete = true;
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name_clear) + String.valueOf(archivementCount));
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
            }
            // The count is written for every completed card, including those past six.
            stampData.setArchivementCount(archivementCount);
        }
        // Committing before the animations means the stored stamp does not depend on the animation
        // chain finishing.
        VariableClass.getRealm(getContext()).commitTransaction();
        pressStamp();
    }

    /**
     * Animates the slot of the stamp just added, using the progress from before the stamp:
     * progress 0 animates stamp1_press, progress 3 animates stamp4_press, and 4 or more animates
     * stamp5_press.
     */
    private void pressStamp() {
        if(progress < 4){
            //押されたスタンプ判定
            if(0 == progress){
                ImageView view1 = (ImageView)stampProgressLayout.findViewById(R.id.stamp1_press);
                view1.setTag(0);
                scaleStamp(view1);
            } else if(1 == progress){
                ImageView view2 = (ImageView)stampProgressLayout.findViewById(R.id.stamp2_press);
                scaleStamp(view2);
            } else if(2 == progress){
                ImageView view3 = (ImageView)stampProgressLayout.findViewById(R.id.stamp3_press);
                scaleStamp(view3);
            } else if(3 == progress){
                ImageView view4 = (ImageView)stampProgressLayout.findViewById(R.id.stamp4_press);
                scaleStamp(view4);
            } else{
                // Only a negative progress reaches this branch. It is reported first and then
                // reset to 0.
                VariableClass.crashReport(new Exception("スタンプ:進捗情報に不整合あり。 progress = " + String.valueOf(progress)));
                progress = 0;
            }
        } else {
            ImageView view5 = (ImageView)stampProgressLayout.findViewById(R.id.stamp5_press);
            scaleStamp(view5);
        }
    }

    /**
     * Shows the pressed-stamp image and plays press_stamp on it. Its end either finishes at once,
     * when the new count is above six, or starts the whiteout chain. A cancel is only reported,
     * and the chain goes no further.
     */
    private void scaleStamp(ImageView imageView){

        if(null != imageView){
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setVisibility(View.VISIBLE);
        }

        // The animator is inflated on each press, so every stamp gets a fresh AnimatorSet.
        AnimatorSet stampAnimation = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.press_stamp);
        stampAnimation.setTarget(imageView);
        stampAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //ホワイトアウトアニメ
                if(6 < stampData.getArchivementCount()){
                    //スタンプ制覇時呼ばれる
                    if (null != customViewPager){
                        customViewPager.setCanFlickFlag(true);
                    }
                } else {
                    // Count six or less: continue with the flash, the overlay swap and the popup.
                    callWhiteout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                VariableClass.crashReport(new Exception("スタンプ:スタンプ押下時にアニメーションがキャンセルされた。"));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        stampAnimation.start();

    }

    /**
     * First half of the flash: the white view is shown and whiteout_anime runs on it; at its end
     * revealIllust swaps the overlay and callWhiteout2 starts.
     */
    private void callWhiteout() {
        ImageView whiteView = (ImageView)rootView.findViewById(R.id.stamp_whiteout);
        if(null != whiteView){
            whiteView.setVisibility(View.VISIBLE);
        }
        AnimatorSet whiteout = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.whiteout_anime);
        whiteout.setTarget(whiteView);
        whiteout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                revealIllust();
                callWhiteout2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        whiteout.start();
    }
    /**
     * Second half: whiteout_anime2 runs on the same white view, which is hidden before the popup
     * opens.
     */
    private void callWhiteout2(){
        final ImageView whiteView = (ImageView)rootView.findViewById(R.id.stamp_whiteout);
        if(null != whiteView){
            whiteView.setVisibility(View.VISIBLE);
        }
        AnimatorSet whiteout = (AnimatorSet)AnimatorInflater.loadAnimator(getContext(), R.animator.whiteout_anime2);
        whiteout.setTarget(whiteView);
        whiteout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(null != whiteView){
                    whiteView.setVisibility(View.GONE);
                }
                //ポップアップ表示
                displayPopup();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        whiteout.start();
    }

    /**
     * Compares the new achievement count with the stamp_archivement_max resource; past it, only
     * swiping is re-enabled. Otherwise the overlay advances one stamp: progress 2 gives
     * setBlackCard(3), which is card_black_04b, and progress 4 gives 5, a transparent overlay, so
     * the whole illustration shows.
     */
    private void revealIllust() {
        if(getResources().getInteger(R.integer.stamp_archivement_max) < stampData.getArchivementCount()){
            if (null != customViewPager){
                customViewPager.setCanFlickFlag(true);
            }
        } else {
            setBlackCard(progress + 1);
        }
    }

    /**
     * Maps a stamp count to the overlay covering the illustration: 0 to 4 pick card_black_01b to
     * card_black_05b, 5 clears it, and any other value falls back to the first overlay and is
     * reported. It reads through relativeLayoutFrontCard, so it must run after that field is set.
     */
    private void setBlackCard(int stampNo) {
        final ImageView blackImageView = (ImageView)relativeLayoutFrontCard.findViewById(R.id.card_front_black);
        if(null != blackImageView){
            if(0 == stampNo){
                //最初
                blackImageView.setImageResource(R.drawable.card_black_01b);
            } else if(1 == stampNo){
                //スタンプ1個
                blackImageView.setImageResource(R.drawable.card_black_02b);
            } else if(2 == stampNo){
                //スタンプ2個
                blackImageView.setImageResource(R.drawable.card_black_03b);
            } else if(3 == stampNo){
                //スタンプ3個
                blackImageView.setImageResource(R.drawable.card_black_04b);
            } else if(4 == stampNo){
                //スタンプコンプリート
                blackImageView.setImageResource(R.drawable.card_black_05b);
            } else if(5 == stampNo){
                blackImageView.setImageResource(android.R.color.transparent);
            } else {
                blackImageView.setImageResource(R.drawable.card_black_01b);
                VariableClass.crashReport(new Exception("スタンプ:進捗情報に不整合あり。アニメーションID progress = " + String.valueOf(stampNo)));
            }
        }

    }

    /**
     * Picks the popup by the progress from before the stamp: below 4 a stamp was added, and OK
     * only hides the popup; 4 or more means this stamp completed the card, and OK also starts the
     * card change. Each branch plays its own voice through the shared player.
     */
    private void displayPopup() {

        if(progress < 4) {
            //スタンプ取得が達成State
            final RelativeLayout popup_relative = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
            if(null != popup_relative){
                popup_relative.setVisibility(View.VISIBLE);
            }
            TextView textView = (TextView)popup_relative.findViewById(R.id.popup_message);
            if(null != textView){
                textView.setText(getString(R.string.stamp_get_stamp_message));
            }
            TextView textViewOK = (TextView)popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
            if(null != textViewOK){
                textViewOK.setText(getString(R.string.dialog_ok_button_text));
            }
            ImageButton imageButton = (ImageButton)popup_relative.findViewById(R.id.dialog_ok_buttonOK);
            if(null != imageButton){
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup_relative.setVisibility(View.INVISIBLE);
                    }
                });
            }
            // The player is created on first use if the pre-buy dialog has not already made one.
            if (null == voicePlayer){
                voicePlayer = VoicePlayer.newInstance(getContext());
            }

            VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.stamp_get_stamp_voice_no)).findFirst();
            if(null != voicePlayer){
                voicePlayer.trialPlay(voiceData);
            }
        } else {
            //イラスト達成Stateポップ
            final RelativeLayout popup_relative = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
            if(null != popup_relative){
                popup_relative.setVisibility(View.VISIBLE);
            }
            TextView textView = (TextView)popup_relative.findViewById(R.id.popup_message);
            if(null != textView){
                textView.setText(getString(R.string.stamp_get_illust_message));
            }
            TextView textViewOK = (TextView)popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
            if(null != textViewOK){
                textViewOK.setText(getString(R.string.dialog_ok_button_text));
            }
            ImageButton imageButton = (ImageButton)popup_relative.findViewById(R.id.dialog_ok_buttonOK);
            if(null != imageButton){
                imageButton.setOnClickListener(new View.OnClickListener() {
                    // Closing the popup here is what starts the slide to the next card.
                    @Override
                    public void onClick(View v) {
                        popup_relative.setVisibility(View.INVISIBLE);
                        //ポップアップを消した時に次のカード表示のアニメ処理
                        callNextCardStart();
                    }
                });
            }
            if (null == voicePlayer){
                voicePlayer = VoicePlayer.newInstance(getContext());
            }

            VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.stamp_get_illustp_voice_no)).findFirst();
            if(null != voicePlayer){
                voicePlayer.trialPlay(voiceData);
            }
        }

        // Swiping is re-enabled as soon as the popup shows, not when it is closed.
        if (null != customViewPager){
            customViewPager.setCanFlickFlag(true);
        }
    }

    /**
     * Slides the card layout left by one screen width over one second; fillAfter holds it off
     * screen until onAnimationEnd calls callNextCardEnd. ABSOLUTE values are pixel offsets from
     * the view's laid-out position, so at width 1080 the end X offset is -1080.
     */
    private void callNextCardStart() {
        RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(R.id.card_front_layout);
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE,         // fromXType
                relativeLayout.getX(),                         // fromXValue
                Animation.ABSOLUTE,         // toXType
                -1 * displayWidth,   // toXValue
                Animation.ABSOLUTE,         // fromYType
                relativeLayout.getY(),                     // fromYValue
                Animation.ABSOLUTE,         // toYType
                0);                    // toYValue
        anim.setDuration(1000);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                callNextCardEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if(null != relativeLayout) {
            relativeLayout.startAnimation(anim);
        }

        TranslateAnimation anim2 = new TranslateAnimation(
                Animation.ABSOLUTE,         // fromXType
                relativeLayout.getX(),                         // fromXValue
                Animation.ABSOLUTE,         // toXType
                displayWidth,   // toXValue
                Animation.ABSOLUTE,         // fromYType
                relativeLayout.getY(),                     // fromYValue
                Animation.ABSOLUTE,         // toYType
                0);                    // toYValue
        anim2.setDuration(1000);
        anim2.setFillAfter(true);
    }

    /**
     * Loads the next card's face, then slides the layout in from two screen widths right of its
     * place back to its place over 1.5 seconds; starting this animation replaces the earlier one
     * and its fill.
     */
    private void callNextCardEnd() {

        // After the sixth card nextUnlockIllustNo still holds reward6, so it is replaced here and
        // the completed face is shown.
        if (tempFlagComplete) {
            nextUnlockIllustNo = COMPLETE_NO;
        }

        RelativeLayout relativeLayout = (RelativeLayout)rootView.findViewById(R.id.card_front_layout);

        //遷移先のカードをセット
        if (0 < nextUnlockIllustNo) {
            //ギャラリーにイラストを取りに行く
            //スタンプで設定された固定の順に解除する
            //ご褒美用のイラストの取得
            IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", nextUnlockIllustNo).findFirst();
            //次のご褒美イラストの取得
            Bitmap bitmap = VariableClass.readBitmapFromIllustFile(illustData, false, getActivity());
            if(null != card_front_image){
                card_front_image.setImageBitmap(bitmap);
            }
            // The new card starts with the zero-stamp overlay, matching the progress reset to 0 in
            // saveStampUnlockIllust.
            ImageView imageView = (ImageView)relativeLayout.findViewById(R.id.card_front_black);
            if(null != imageView){
                imageView.setImageResource(R.drawable.card_black_01b);
            }
        } else {
            // Completed state: both illustration layers are removed and the holder shows
            // img_card_c.
            if(null != card_front_image){
                card_front_image.setVisibility(View.GONE);
            }
            if(null != card_front_black){
                card_front_black.setVisibility(View.GONE);
            }
            if(null != magicCardHolder){
                magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c));
            }
        }

        //遷移先アニメーション再生
        TranslateAnimation anim = new TranslateAnimation(
                Animation.ABSOLUTE,         // fromXType
                displayWidth * 2,                         // fromXValue
                Animation.ABSOLUTE,         // toXType
                0,   // toXValue
                Animation.ABSOLUTE,         // fromYType
                relativeLayout.getY(),                     // fromYValue
                Animation.ABSOLUTE,         // toYType
                0);                    // toYValue
        anim.setDuration(1500);
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        if(null != relativeLayout) {
            relativeLayout.startAnimation(anim);
        }

        TranslateAnimation anim2 = new TranslateAnimation(
                Animation.ABSOLUTE,         // fromXType
                displayWidth * 2,                         // fromXValue
                Animation.ABSOLUTE,         // toXType
                0,   // toXValue
                Animation.ABSOLUTE,         // fromYType
                relativeLayout.getY(),                     // fromYValue
                Animation.ABSOLUTE,         // toYType
                0);                    // toYValue
        anim2.setDuration(1500);
        anim2.setFillAfter(true);

        // Runs as soon as startAnimation returns, not when the slide ends.
        VariableClass.unlockLastIllust();
    }

    /**
     * Drops the references to views, animators and listeners, and clears the static instance that
     * newInstance checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        relativeLayoutFrontCard = null;
        customViewPager = null;
        card_front_image = null;
        card_front_black = null;
        magicCardHolder = null;
        frontAnimation = null;
        backAnimation = null;
        frontAnimatorListenerAdapter = null;
        backAnimatorListenerAdapter = null;
        fontHeavy = null;
        rootView = null;

        stampFragment = null;
    }

    /**
     * Starts fifteen sparkle views, kira1 to kira15, each with its own random period:
     * nextInt(3000) + 1200 gives 1200 to 4199 ms. The index passed along lets kiakiraAnime hide
     * some sparkles at lower progress.
     */
    private void setKiraAnime() {
        Random rand = new Random();
        float from = 1.0f;
        float to = 0.0f;
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira1, 1);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira2, 2);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira3, 3);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira4, 4);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira5, 5);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira6, 6);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira7, 7);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira8, 8);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira9, 9);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira10, 10);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira11, 11);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira12, 12);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira13, 13);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira14, 14);
        kiakiraAnime(from, to, rand.nextInt(3000) + 1200, R.id.kira15, 15);
    }

    /**
     * Fades one sparkle between full and zero alpha forever, reversing on each repeat, at half
     * scale with a random interpolator. The thresholds below add up: progress 0 hides sparkles 3,
     * 4, 5, 6, 12, 13 and 14 and shows the other eight, progress 2 hides 3, 4, 12 and 13, and
     * progress 4 shows all fifteen.
     */
    private void kiakiraAnime(float from, float to, int rand, int view_id, int i) {

        AlphaAnimation aa = new AlphaAnimation(from, to);
        aa.setDuration(rand);

        // Case 4 sets nothing, so the animation keeps its default interpolator; the default branch
        // cannot be reached, because nextInt(8) returns 0 to 7.
        int rand2 = new Random().nextInt(8);
        switch (rand2) {
            case 0:
                aa.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            case 1:
                aa.setInterpolator(new AccelerateInterpolator());
                break;
            case 2:
                aa.setInterpolator(new AnticipateInterpolator());
                break;
            case 3:
                aa.setInterpolator(new AnticipateOvershootInterpolator());
                break;
            case 4:
                break;
            case 5:
                aa.setInterpolator(new DecelerateInterpolator());
                break;
            case 6:
                aa.setInterpolator(new LinearInterpolator());
                break;
            case 7:
                aa.setInterpolator(new OvershootInterpolator());
                break;
            default:
                break;
        }

        // INFINITE with REVERSE makes the sparkle fade out and back in without end, until the
        // view's animation is cleared.
        aa.setRepeatCount(Animation.INFINITE);
        aa.setRepeatMode(Animation.REVERSE);
        ImageView iv = (ImageView) rootView.findViewById(view_id);
        if(null != iv) {
            iv.startAnimation(aa);
            iv.setScaleX(0.5f);
            iv.setScaleY(0.5f);
        }
        // Made visible first, so the checks below only have to hide sparkles; a view stays visible
        // unless a threshold matches its index.
        iv.setVisibility(View.VISIBLE);
        if (0 >= progress){
            if (5 == i){
                if(null != iv) {
                    iv.setVisibility(View.GONE);
                }
            }
        }
        if (1 >= progress){
            if(6 == i || 14 == i){
                if(null != iv) {
                    iv.setVisibility(View.GONE);
                }
            }
        }
        if (2 >= progress){
            if(3 == i || 13 == i){
                if(null != iv) {
                    iv.setVisibility(View.GONE);
                }
            }
        }
        if (3 >= progress){
            if(4 == i || 12 == i){
                if(null != iv) {
                    iv.setVisibility(View.GONE);
                }
            }
        }
    }

}
