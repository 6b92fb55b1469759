/*
 * Shows the stamp card page: a card that flips back and forth without end, a row of five stamp
 * slots, and a stamp sequence that runs when onResume finds VariableClass.alarmCallFlag set. Stamp
 * progress (0 to 4) and the achievement count live in the first StampData record. onCreateView
 * draws the stored state, and onResume starts the flip loop and, if the flag is set, the stamp
 * sequence. The sequence saves one stamp in a single transaction and then runs a chain of animator
 * callbacks: press, whiteout in, overlay change, whiteout out, popup. Paging on customViewPager is
 * switched off from the save until a step in that chain switches it back on. When
 * purchaseHistory.isDaydayup() is false, a locked-content dialog offering the shop opens on
 * visibility or on a tap of the lock image.
 */
package jp.dranonex.alarmIllya.startView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
import com.google.firebase.crash.FirebaseCrash;

import java.util.Random;

import jp.dranonex.alarmIllya.CommonHeaderView;
import jp.dranonex.alarmIllya.CustomViewPager;
import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.ShopActivity;
import jp.dranonex.alarmIllya.StampProgressLayout;
import jp.dranonex.alarmIllya.dataModel.IllustData;
import jp.dranonex.alarmIllya.dataModel.MainSetting;
import jp.dranonex.alarmIllya.dataModel.PurchaseHistory;
import jp.dranonex.alarmIllya.dataModel.StampData;
import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.CommonDialogFragment;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

public class StampFragment extends Fragment {
    /**
     * Marker for nextUnlockIllustNo meaning no illustration is left to show. The card code tests
     * for it with 0 < nextUnlockIllustNo or nextUnlockIllustNo < 0, and then shows the img_card_c
     * holder image instead of an illustration.
     */
    private final int COMPLETE_NO = -1;
    /**
     * Set while the locked-content dialog is open, so openPreBuyDiolog shows at most one at a
     * time; the OK and Cancel callbacks clear it.
     */
    boolean lockBtn = false;

    /**
     * Instance returned by newInstance when it is non-null; onDestroy resets it to null.
     */
    private static StampFragment stampFragment = null;

    View rootView = null;
    private RelativeLayout relativeLayoutFrontCard = null;
    /**
     * Screen width in pixels, read in onCreateView and used as the slide distance in
     * callNextCardStart and callNextCardEnd.
     */
    private int displayWidth = 0;

    /**
     * The first StampData record, loaded in onCreateView. saveStampUnlockIllust edits this same
     * object inside a transaction, and scaleStamp and revealIllust read its achievement count
     * afterwards.
     */
    private StampData stampData = null;

    private StampProgressLayout stampProgressLayout = null;

    /**
     * Stamp count on the card when the view was built, 0 to 4. Saving a stamp does not raise it,
     * so pressStamp, revealIllust and displayPopup all treat it as the count before the new stamp.
     */
    private int progress = 0;
    /**
     * Illustration unlocked by the most recent completed card. It is set in saveStampUnlockIllust
     * and used there in the analytics item name.
     */
    private int unlockIllustNo = 0;
    /**
     * Illustration shown on the card front: the reward for the next completion, or COMPLETE_NO
     * when none remains.
     */
    private int nextUnlockIllustNo = 0;

    /**
     * card_front_image holds the illustration and card_front_black the overlay drawn over it.
     * magicCardHolder shows img_card_c or img_card_c_r once no reward is left.
     */
    private ImageView card_front_image = null;
    private ImageView card_front_black = null;
    private ImageView magicCardHolder = null;
    private ImageView lockImg;

    /**
     * Property animators loaded from rotate_card and rotate_card2. CardAnimationFront and
     * CardAnimationBack run them in turn on relativeLayoutFrontCard.
     */
    private Animator frontAnimation = null;
    private Animator backAnimation = null;

    /**
     * Listeners that chain the two rotations: when one animator ends, its listener starts the
     * other half.
     */
    private AnimatorListenerAdapter frontAnimatorListenerAdapter = null;
    private AnimatorListenerAdapter backAnimatorListenerAdapter = null;

    private CustomViewPager customViewPager;

    /**
     * Receives the pager from the owner. If it is never set, the flick toggles in the stamp
     * sequence do nothing, because every call checks for null first.
     */
    public void setCustomViewPager(CustomViewPager customViewPager) {
        this.customViewPager = customViewPager;
    }

    private VoicePlayer voicePlayer = null;
    /**
     * Set when the sixth or a later completion is saved. callNextCardEnd then switches the card to
     * the completed look instead of loading reward6 again.
     */
    private boolean tempFlagComplete = false;

    private boolean setFirstCardBlackFlagDone = false;

    private boolean isPauseAnimeCardFront = true;

    private Typeface fontHeavy = null;

    /**
     * Returns the cached stampFragment when it is set, otherwise a new fragment.
     */
    public static StampFragment newInstance() {
        return (stampFragment != null) ? stampFragment : new StampFragment();
    }

    /**
     * The rootView check keeps the dialog from opening before onCreateView has run.
     * purchaseHistory is loaded in that same method and is null until then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("qwe ", "asd3 setUserVisibleHint = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Every time this page becomes visible while the card is locked, the locked-content dialog
        // opens and the shop voice plays. lockBtn prevents a second dialog until OK or Cancel is pressed.
        if (isVisibleToUser && rootView != null && !purchaseHistory.isDaydayup()) {
            openPreBuyDiolog();
        }
    }
    /**
     * First PurchaseHistory record, loaded in onCreateView. Its isDaydayup value decides whether
     * the lock image and the shop dialog appear.
     */
    PurchaseHistory purchaseHistory;
    /**
     * Shows the ok-only locked-content dialog and plays the to_shop_voice entry; OK also opens
     * ShopActivity. The whole body is skipped while lockBtn is set, so repeated taps or visibility
     * changes don't stack dialogs or voices.
     */
    void openPreBuyDiolog() {
        if (!lockBtn) {
            lockBtn = true;
            CommonDialogFragment commonDialogFragment = CommonDialogFragment.newInstance(getString(R.string.dialog_locked_content), CommonDialogFragment.DialogType.ok_only);
            commonDialogFragment.setListenerFragment(new CommonDialogFragment.CommonDialogListener() {
                @Override
                public void onOKClick() {
                    lockBtn = false;
                    Intent intent = new Intent(rootView.getContext(), ShopActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancelClick() {
                    lockBtn = false;
                }
            });
            commonDialogFragment.show(getActivity().getSupportFragmentManager(), "");
            // The voice is looked up by the integer id in R.integer.to_shop_voice. voicePlayer is
            // created on first need and reused later by displayPopup.
            VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.to_shop_voice)).findFirst();
            if (voicePlayer == null) voicePlayer = VoicePlayer.newInstance(getContext());
            voicePlayer.systemVoicePlay(voiceData);
        }
    }


    /**
     * Builds the page from the stored state: header, wallpaper, lock image, both flip animators,
     * screen width, stamp row, card illustration and black overlay. Progress and the next reward
     * are read once here; later steps work from these fields rather than reading them again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("qwe", "asd2");
        VariableClass.dbg(getContext());
        rootView = inflater.inflate(R.layout.fragment_stamp, container, false);
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());

        CommonHeaderView commonHeaderView = (CommonHeaderView) rootView.findViewById(R.id.commonHeader);
        if (commonHeaderView != null) {
            commonHeaderView.setHeaderTitle(getString(R.string.header_title_stamp));
            commonHeaderView.setBackButtonDisable(true);
        }
        RelativeLayout stamp_background = (RelativeLayout) rootView.findViewById(R.id.stamp_background);
        if (stamp_background != null){
            stamp_background.setBackground(VariableClass.getCommonWallpaperDrawable(getContext()));
        }

        // Read before lockImg is set up, because the lock image's visibility depends on
        // isDaydayup.
        purchaseHistory = VariableClass.getRealm().where(PurchaseHistory.class).findFirst();
        card_front_image = (ImageView) rootView.findViewById(R.id.card_front_image);
        card_front_black = (ImageView) rootView.findViewById(R.id.card_front_black);
        magicCardHolder = (ImageView) rootView.findViewById((R.id.card_front_holder));
        lockImg = (ImageView) rootView.findViewById(R.id.stamp_lock);

        // The lock image is shown exactly when isDaydayup is false. Tapping it opens the same
        // dialog that setUserVisibleHint opens.
        if(purchaseHistory.isDaydayup()){
            lockImg.setVisibility(View.GONE);
        }else{
            lockImg.setVisibility(View.VISIBLE);
        }

        lockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreBuyDiolog();
            }
        });

        // Loaded once here and reused by every flip. onPause removes their listeners and cancels
        // them.
        frontAnimation = AnimatorInflater.loadAnimator(getContext(), R.animator.rotate_card);
        backAnimation = AnimatorInflater.loadAnimator(getContext(), R.animator.rotate_card2);

        // Only the width is kept; it becomes the off-screen distance of the card slides.
        Display display = VariableClass.getDisplaySize(getContext());
        Point point = new Point();
        display.getSize(point);
        displayWidth = point.x;

        // Later reads go through this same object, so the edits in saveStampUnlockIllust appear in
        // the achievement count that scaleStamp and revealIllust check.
        stampData = VariableClass.getRealm(getContext()).where(StampData.class).findFirst();

        progress = stampData.getProgress();

        // setKiraAnime runs after progress is read from stampData, so the sparkle visibility
        // rules in kiakiraAnime see the stored progress.
        setKiraAnime();

        // The stamp row is drawn from the stored progress. setY(70) places it at a fixed y
        // position in pixels.
        stampProgressLayout = (StampProgressLayout) rootView.findViewById(R.id.stamp_progress_layout);
        if (stampProgressLayout != null) {
            stampProgressLayout.setStamp(stampData.getProgress());
            stampProgressLayout.setY(70);
        }

        // Maps the achievement count to the next reward. Count 0 gives reward1, count 2 gives
        // reward3 and count 5 gives reward6; any other count, whether 6 or more or negative, gives
        // COMPLETE_NO.
        if (stampData.getArchivementCount() == 0) {
            nextUnlockIllustNo = stampData.getReward1();
        } else if (stampData.getArchivementCount() == 1) {
            nextUnlockIllustNo = stampData.getReward2();
        } else if (stampData.getArchivementCount() == 2) {
            nextUnlockIllustNo = stampData.getReward3();
        } else if (stampData.getArchivementCount() == 3) {
            nextUnlockIllustNo = stampData.getReward4();
        } else if (stampData.getArchivementCount() == 4) {
            nextUnlockIllustNo = stampData.getReward5();
        } else if (stampData.getArchivementCount() == 5) {
            nextUnlockIllustNo = stampData.getReward6();
        } else {
            nextUnlockIllustNo = COMPLETE_NO;
        }

        // With a next reward, its illustration bytes are decoded into the card front. If
        // readBytesFromIllustFile returns null, the bitmap stays null and the image view is
        // cleared. Without a next reward, the image is hidden and the holder shows img_card_c.
        if (0 < nextUnlockIllustNo) {
            MainSetting mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
            IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", nextUnlockIllustNo).findFirst();
            byte[] bytes = VariableClass.readBytesFromIllustFile(illustData, false, getContext());
            Bitmap bmp = null;
            if (bytes != null) {
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            if (card_front_image != null) card_front_image.setImageBitmap(bmp);
        } else {
            if (card_front_image != null) card_front_image.setVisibility(View.GONE);
            if (magicCardHolder != null)
                magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c));
        }

        // setBlackCard looks up the overlay through this layout, so the layout must be found
        // before setBlackCard is called below.
        relativeLayoutFrontCard = (RelativeLayout) rootView.findViewById(R.id.card_front_layout);

        // The overlay matches the stored progress; for example, progress 2 selects card_black_03b.
        setBlackCard(progress);

        // setCameraDistance takes pixels, so the distance is scaled by screen density; at density
        // 2.0 it becomes 16000.
        float scale = getContext().getResources().getDisplayMetrics().density;
        if (relativeLayoutFrontCard != null)
            relativeLayoutFrontCard.setCameraDistance(8000 * scale);

        TextView unlockIllustText = (TextView) rootView.findViewById(R.id.next_unlock_illust);
        if (unlockIllustText != null) {
            unlockIllustText.setText(getString(R.string.stamp_next_illust));
            unlockIllustText.setTypeface(fontHeavy);
        }


        return rootView;
    }

    /**
     * Listeners are removed before cancel, so cancelling does not reach onAnimationEnd in the
     * front/back chain and restart the other half. onResume restarts the loop through
     * CardAnimationFront.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (frontAnimation != null) {
            frontAnimation.removeAllListeners();
            if (frontAnimation.isRunning())
                frontAnimation.cancel();
        }

        if (backAnimation != null) {
            backAnimation.removeAllListeners();
            if (backAnimation.isRunning()) backAnimation.cancel();
        }

    }

    /**
     * First half of the endless flip: sets the card faces for the front, attaches a fresh listener
     * and starts frontAnimation, whose end starts CardAnimationBack. When nextUnlockIllustNo is
     * negative, the illustration and overlay are hidden and the holder shows img_card_c; otherwise
     * both are made visible.
     */
    private void CardAnimationFront() {
        // Clears any view Animation attached to the layout, such as the slides started in
        // callNextCardStart and callNextCardEnd, before the property animator runs on it.
        if (relativeLayoutFrontCard != null) relativeLayoutFrontCard.clearAnimation();

        // Dropping the old listeners first keeps a leftover listener from starting a second chain
        // when this animator ends.
        if (frontAnimation != null) frontAnimation.removeAllListeners();

        if (nextUnlockIllustNo < 0) {
            if (card_front_image != null) card_front_image.setVisibility(View.GONE);
            if (card_front_black != null) card_front_black.setVisibility(View.GONE);
            // onDestroy sets magicCardHolder to null, so it is looked up again from rootView. If
            // rootView is also null, a message goes out through VariableClass.toFabricMessage and
            // the holder is left unchanged.
            if (magicCardHolder == null) {
                if (rootView != null) {
                    magicCardHolder = (ImageView) rootView.findViewById((R.id.card_front_holder));
                } else {
                    VariableClass.toFabricMessage("StampFragmentでrootViewがnullです。(CardAnimationFront)");
                }
            }
            if (magicCardHolder != null)
                magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c));
        } else {
            if (card_front_image != null) card_front_image.setVisibility(View.VISIBLE);
            if (card_front_black != null) card_front_black.setVisibility(View.VISIBLE);
        }

        if (frontAnimation != null) frontAnimation.setTarget(relativeLayoutFrontCard);

        if (frontAnimatorListenerAdapter != null) {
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
                // Clears its own field before starting the other half, so the next
                // CardAnimationFront call does not run the cancel path on a listener that has
                // already finished.
                frontAnimatorListenerAdapter = null;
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
        if (frontAnimation != null) {
            frontAnimation.addListener(frontAnimatorListenerAdapter);
            frontAnimation.start();
        }
    }

    /**
     * Second half of the flip, mirroring CardAnimationFront. The completed card shows
     * img_card_c_r, and the illustration and overlay are made INVISIBLE, keeping their space,
     * while backAnimation turns the card. Its end starts CardAnimationFront again.
     */
    private void CardAnimationBack() {
        if (relativeLayoutFrontCard != null) relativeLayoutFrontCard.clearAnimation();

        if (backAnimation != null) backAnimation.removeAllListeners();

        if (nextUnlockIllustNo < 0) {
            if (card_front_image != null) card_front_image.setVisibility(View.GONE);
            if (card_front_black != null) card_front_black.setVisibility(View.GONE);
            if (magicCardHolder == null) {
                if (rootView != null) {
                    magicCardHolder = (ImageView) rootView.findViewById((R.id.card_front_holder));
                } else {
                    VariableClass.toFabricMessage("StampFragmentでrootViewがnullです。(CardAnimationBack)");
                }
            }
            if (magicCardHolder != null)
                magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c_r));
        } else {
            if (card_front_image != null) card_front_image.setVisibility(View.INVISIBLE);
            if (card_front_black != null) card_front_black.setVisibility(View.INVISIBLE);
        }

        if (backAnimation != null) backAnimation.setTarget(relativeLayoutFrontCard);

        if (backAnimatorListenerAdapter != null) {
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
                // Nulling the field before CardAnimationFront runs means the next
                // CardAnimationBack call won't call onAnimationCancel on this finished listener.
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
        if (backAnimation != null) {
            backAnimation.addListener(backAnimatorListenerAdapter);
            backAnimation.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flip loop restarts on every resume because onPause stopped it.
        CardAnimationFront();

        //アラームから起動してきたのかを調べる。
        if (VariableClass.alarmCallFlag) {
            //ON
            //画面が暗くなるのを防ぐ
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //フラグを戻しておく。
            VariableClass.alarmCallFlag = false;
            //アニメーション開始。
            startStampAnime();
        }
    }

    /**
     * スタンプ画像に押し込むアニメーション→白フェードのアニメーション→ロックを外してから絵を表示→ロック外したぜダイアログ表示の流れ
     */
    private void startStampAnime() {
        // saveStampUnlockIllust starts a callback chain. pressStamp plays the press; scaleStamp's
        // end starts callWhiteout; callWhiteout's end runs revealIllust and callWhiteout2;
        // callWhiteout2's end runs displayPopup. For a full card, the popup's OK leads on to
        // callNextCardStart and callNextCardEnd.
        saveStampUnlockIllust();

    }

    /**
     * Records one stamp and then plays the press animation. Worked case: progress 2 stores 3.
     * Progress 4 gives nextProgress 5, so progress is stored as 0 and the achievement count rises,
     * for example from 0 to 1, which unlocks reward1 and makes reward2 the next reward.
     */
    private void saveStampUnlockIllust() {
        if (customViewPager != null) customViewPager.setCanFlickFlag(false);
        // The progress, unlock-flag and achievement-count writes all sit between this begin and
        // the commit below, so they are saved together.
        VariableClass.getRealm(getContext()).beginTransaction();
        int nextProgress = progress + 1;
        // Values 1 to 4 leave a partly filled card. A value of 5, or any value outside that range,
        // closes the card.
        if (1 <= nextProgress && nextProgress <= 4) {
            stampData.setProgress(nextProgress);
        } else {
            stampData.setProgress(0);
            // Counts 1 to 5 unlock reward N and point the card at reward N+1. Count 6 unlocks
            // reward6, keeps it as the next reward and sets tempFlagComplete. Higher counts unlock
            // nothing and only log the count.
            int archiveCount = stampData.getArchivementCount() + 1;
            if (archiveCount == 1) {
                unlockIllustNo = stampData.getReward1();
                nextUnlockIllustNo = stampData.getReward2();

                IllustData illustData = VariableClass
                        .getRealm(getContext())
                        .where(IllustData.class)
                        .equalTo("illustNo", unlockIllustNo)
                        .findFirst();
                illustData.setUnlockFlag(true);

                // Each unlock logs an unlock_achievement event. Its item name is the prefix string
                // followed by the illustration number, for example the prefix plus 12 for
                // illustration 12.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.firebaseAnalytics.logEvent("unlock_achievement",bundle);

            } else if (archiveCount == 2) {
                unlockIllustNo = stampData.getReward2();
                nextUnlockIllustNo = stampData.getReward3();

                IllustData illustData = VariableClass
                        .getRealm(getContext())
                        .where(IllustData.class)
                        .equalTo("illustNo", unlockIllustNo)
                        .findFirst();
                illustData.setUnlockFlag(true);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.firebaseAnalytics.logEvent("unlock_achievement",bundle);

            } else if (archiveCount == 3) {
                unlockIllustNo = stampData.getReward3();
                nextUnlockIllustNo = stampData.getReward4();

                IllustData illustData = VariableClass
                        .getRealm(getContext())
                        .where(IllustData.class)
                        .equalTo("illustNo", unlockIllustNo)
                        .findFirst();
                illustData.setUnlockFlag(true);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.firebaseAnalytics.logEvent("unlock_achievement",bundle);

            } else if (archiveCount == 4) {
                unlockIllustNo = stampData.getReward4();
                nextUnlockIllustNo = stampData.getReward5();

                IllustData illustData = VariableClass
                        .getRealm(getContext())
                        .where(IllustData.class)
                        .equalTo("illustNo", unlockIllustNo)
                        .findFirst();
                illustData.setUnlockFlag(true);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.firebaseAnalytics.logEvent("unlock_achievement",bundle);

            } else if (archiveCount == 5) {
                unlockIllustNo = stampData.getReward5();
                nextUnlockIllustNo = stampData.getReward6();

                IllustData illustData = VariableClass
                        .getRealm(getContext())
                        .where(IllustData.class)
                        .equalTo("illustNo", unlockIllustNo)
                        .findFirst();
                illustData.setUnlockFlag(true);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.firebaseAnalytics.logEvent("unlock_achievement",bundle);

            } else if (archiveCount == 6) {
                // callNextCardEnd reads this flag and then shows the completed card instead of
                // reward6 again.
                tempFlagComplete = true;
                unlockIllustNo = stampData.getReward6();
                nextUnlockIllustNo = stampData.getReward6();

                IllustData illustData = VariableClass
                        .getRealm(getContext())
                        .where(IllustData.class)
                        .equalTo("illustNo", unlockIllustNo)
                        .findFirst();
                illustData.setUnlockFlag(true);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name) + String.valueOf(unlockIllustNo));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.firebaseAnalytics.logEvent("unlock_achievement",bundle);

            } else {
                // Past six completions, the item name uses the clear prefix with the count, for
                // example the clear prefix plus 7 for the seventh.
                tempFlagComplete = true;
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getString(R.string.firebase_stamp_unlock_illust));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.firebase_stamp_unlock_illust_prefix_name_clear) + String.valueOf(archiveCount));
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getString(R.string.firebase_stamp_unlock_illust_content_type));
                VariableClass.firebaseAnalytics.logEvent("unlock_achievement",bundle);
            }
            // Only the card-closing branch updates the count; a stamp on a partly filled card
            // leaves it unchanged.
            stampData.setArchivementCount(archiveCount);
        }
        VariableClass.getRealm(getContext()).commitTransaction();

        // Runs after the commit, so the end of scaleStamp sees the updated achievement count.
        pressStamp();
    }

    /**
     * Picks the stamp slot from the old progress: progress 0 animates stamp1_press, 3 animates
     * stamp4_press, and 4 or more animates stamp5_press. A negative progress reaches the report
     * branch, is set to 0, and no stamp is animated.
     */
    private void pressStamp() {
        if (progress < 4) {
            if (progress == 0) {
                ImageView view = (ImageView) stampProgressLayout.findViewById(R.id.stamp1_press);
                view.setTag(0);
                scaleStamp(view);
            } else if (progress == 1) {
                scaleStamp((ImageView) stampProgressLayout.findViewById(R.id.stamp2_press));
            } else if (progress == 2) {
                scaleStamp((ImageView) stampProgressLayout.findViewById(R.id.stamp3_press));
            } else if (progress == 3) {
                scaleStamp((ImageView) stampProgressLayout.findViewById(R.id.stamp4_press));
            } else {
                FirebaseCrash.report(new Exception("スタンプ:進捗情報に不整合あり。 progress = " + String.valueOf(progress)));
                progress = 0;
            }
        } else {
            scaleStamp((ImageView) stampProgressLayout.findViewById(R.id.stamp5_press));
        }

    }

    /**
     * Shows the press image stretched to its bounds and plays press_stamp on it. When the
     * animation ends, an achievement count above 6 switches flicking back on and stops the chain;
     * otherwise the whiteout begins. Example: the seventh completion stores count 7, so no
     * whiteout or popup follows.
     */
    private void scaleStamp(final ImageView press) {
        if (press != null) {
            press.setScaleType(ImageView.ScaleType.FIT_XY);
            press.setVisibility(View.VISIBLE);
        }
        AnimatorSet presentAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.press_stamp);
        presentAnimation.setTarget(press);
        presentAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The count read here is the one committed above, so it already includes the new
                // completion.
                if (6 < stampData.getArchivementCount()) {
                    if (customViewPager != null) customViewPager.setCanFlickFlag(true);
                } else {
                    callWhiteout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled press is only reported. The Animator framework still calls
                // onAnimationEnd after a cancel, so the chain continues from there.
                FirebaseCrash.report(new Exception("スタンプ:スタンプ押下時にアニメーションがキャンセルされた。"));
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
        presentAnimation.start();
    }

    /**
     * ホワイトアウト前半の処理
     * ホワイトアウトしきったら黒カードの表示を切り替え、後半の処理を始める。
     */
    private void callWhiteout() {
        // Fades the stamp_whiteout view in with whiteout_anime. At its end, revealIllust changes
        // the overlay while the page is covered, and callWhiteout2 then fades the white back out.
        ImageView whiteView = (ImageView) rootView.findViewById(R.id.stamp_whiteout);
        if (whiteView != null) whiteView.setVisibility(View.VISIBLE);
        AnimatorSet whiteoutAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.whiteout_anime);
        whiteoutAnimation.setTarget(whiteView);
        whiteoutAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // revealIllust runs before callWhiteout2, so the overlay has already changed when
                // the white fades away.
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
        whiteoutAnimation.start();
    }

    /**
     * Second half of the whiteout, using whiteout_anime2 on the same view. At its end the view is
     * hidden so it no longer covers the page, and the popup opens.
     */
    private void callWhiteout2() {
        final ImageView whiteView = (ImageView) rootView.findViewById(R.id.stamp_whiteout);
        if (whiteView != null) whiteView.setVisibility(View.VISIBLE);
        AnimatorSet whiteoutAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.whiteout_anime2);
        whiteoutAnimation.setTarget(whiteView);
        whiteoutAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (whiteView != null) whiteView.setVisibility(View.GONE);
                displayPopup();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }


        });
        whiteoutAnimation.start();
    }

    /**
     * 達成回数が上限を超えていればフリックを許可し、そうでなければ黒カードを次の進捗の表示に切り替えるメソッド
     */
    private void revealIllust() {
        // The limit comes from R.integer.stamp_archivement_max. Below it, the overlay steps to the
        // new stamp count: old progress 0 shows card_black_02b, and old progress 4 passes 5, which
        // makes the overlay transparent and uncovers the whole illustration.
        if (getResources().getInteger(R.integer.stamp_archivement_max) < stampData.getArchivementCount()) {
            if (customViewPager != null) customViewPager.setCanFlickFlag(true);
        } else {
            setBlackCard(progress + 1);
        }
    }

    /**
     * Sets the overlay image from a stamp count 0 to 5: values 0 to 4 choose card_black_01b
     * through card_black_05b, and 5 is transparent. Any other value falls back to card_black_01b
     * and is reported through FirebaseCrash. The parameter shadows the progress field.
     */
    private void setBlackCard(int progress) {
        //黒カードを表示する。
        ImageView magicCardBlack = (ImageView) relativeLayoutFrontCard.findViewById(R.id.card_front_black);
        if (magicCardBlack != null) {
            if (progress == 0) {
                magicCardBlack.setImageResource(R.drawable.card_black_01b);
            } else if (progress == 1) {
                magicCardBlack.setImageResource(R.drawable.card_black_02b);
            } else if (progress == 2) {
                magicCardBlack.setImageResource(R.drawable.card_black_03b);
            } else if (progress == 3) {
                magicCardBlack.setImageResource(R.drawable.card_black_04b);
            } else if (progress == 4) {
                magicCardBlack.setImageResource(R.drawable.card_black_05b);
            } else if (progress == 5) {
                magicCardBlack.setImageResource(android.R.color.transparent);
            } else {
                magicCardBlack.setImageResource(R.drawable.card_black_01b);
                FirebaseCrash.report(new Exception("スタンプ:進捗情報に不整合あり。アニメーションID progress = " + String.valueOf(progress)));
            }
        }
    }

    /**
     * Shows the popup with a message and voice chosen by the old progress. Below 4, it shows the
     * stamp message and OK only hides the popup. At 4 or more the card was completed, so it shows
     * the illustration message and OK also slides in the next card. Flicking is switched back on
     * as soon as the popup appears, before OK is pressed.
     */
    private void displayPopup() {
        if (progress < 4) {
            final RelativeLayout popup_relative = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
            if (popup_relative != null) popup_relative.setVisibility(View.VISIBLE);

            TextView popup_message = (TextView) popup_relative.findViewById(R.id.popup_message);
            if (popup_message != null) popup_message.setText(getString(R.string.stamp_get_stamp_message));

            TextView dialog_ok_buttonOK_title = (TextView) popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
            if (dialog_ok_buttonOK_title != null)
                dialog_ok_buttonOK_title.setText(getString(R.string.dialog_ok_button_text));

            ImageButton dialog_ok_buttonOK = (ImageButton) popup_relative.findViewById(R.id.dialog_ok_buttonOK);
            if (dialog_ok_buttonOK != null)
                dialog_ok_buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup_relative.setVisibility(View.INVISIBLE);
                    }
                });

            // Looks up the voice by the id in R.integer.stamp_get_stamp_voice_no and plays it with
            // trialPlay.
            if (voicePlayer == null) voicePlayer = VoicePlayer.newInstance(getContext());
            VoiceData voiceData = VariableClass
                    .getRealm(getContext())
                    .where(VoiceData.class)
                    .equalTo("id", getResources().getInteger(R.integer.stamp_get_stamp_voice_no))
                    .findFirst();

            if (voicePlayer != null)
                voicePlayer.trialPlay(voiceData);

        } else {
            final RelativeLayout popup_relative = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
            if (popup_relative != null) popup_relative.setVisibility(View.VISIBLE);

            TextView popup_message = (TextView) popup_relative.findViewById(R.id.popup_message);
            if (popup_message != null) popup_message.setText(getString(R.string.stamp_get_illust_message));

            TextView dialog_ok_buttonOK_title = (TextView) popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
            if (dialog_ok_buttonOK_title != null)
                dialog_ok_buttonOK_title.setText(getString(R.string.dialog_ok_button_text));

            ImageButton dialog_ok_buttonOK = (ImageButton) popup_relative.findViewById(R.id.dialog_ok_buttonOK);
            if (dialog_ok_buttonOK != null)
                dialog_ok_buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup_relative.setVisibility(View.INVISIBLE);
                        // Only a completed card moves on to the next card.
                        callNextCardStart();
                    }
                });

            // The illustration voice uses the id in R.integer.stamp_get_illustp_voice_no, looked
            // up the same way as the stamp voice.
            if (voicePlayer == null) voicePlayer = VoicePlayer.newInstance(getContext());
            VoiceData voiceData = VariableClass
                    .getRealm(getContext())
                    .where(VoiceData.class)
                    .equalTo("id", getResources().getInteger(R.integer.stamp_get_illustp_voice_no))
                    .findFirst();

            if (voicePlayer != null)
                voicePlayer.trialPlay(voiceData);
        }
        if (customViewPager != null) customViewPager.setCanFlickFlag(true);
    }

    /**
     * Slides the card layout off to the left over 1000 ms. The x offset goes from a value equal to
     * its x to minus the display width, for example -1080 on a 1080-pixel-wide screen, and the y
     * offset goes from its y to 0. setFillAfter holds the end position, and the end callback loads
     * the next card.
     */
    private void callNextCardStart() {
        RelativeLayout cardFrontLayout = (RelativeLayout) rootView.findViewById(R.id.card_front_layout);
        TranslateAnimation translateAnimationFront = new TranslateAnimation(
                Animation.ABSOLUTE, cardFrontLayout.getX(),
                Animation.ABSOLUTE, (displayWidth * -1),
                Animation.ABSOLUTE, cardFrontLayout.getY(),
                Animation.ABSOLUTE, 0);
        translateAnimationFront.setDuration(1000);
        translateAnimationFront.setFillAfter(true);
        translateAnimationFront.setAnimationListener(new Animation.AnimationListener() {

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
        if (cardFrontLayout != null) cardFrontLayout.startAnimation(translateAnimationFront);
        TranslateAnimation translateAnimationBack = new TranslateAnimation(
                Animation.ABSOLUTE, cardFrontLayout.getX(),
                Animation.ABSOLUTE, displayWidth,
                Animation.ABSOLUTE, cardFrontLayout.getY(),
                Animation.ABSOLUTE, 0);
        translateAnimationBack.setDuration(1000);
        translateAnimationBack.setFillAfter(true);

    }

    /**
     * Loads the next card face and slides it into place over 1500 ms. With tempFlagComplete set,
     * nextUnlockIllustNo becomes COMPLETE_NO and the completed face is shown. Otherwise the next
     * reward's illustration is loaded and the overlay is reset to card_black_01b, the same image
     * setBlackCard uses for progress 0.
     */
    private void callNextCardEnd() {
        if (tempFlagComplete) {
            nextUnlockIllustNo = COMPLETE_NO;
        }
        RelativeLayout cardFrontLayout = (RelativeLayout) rootView.findViewById(R.id.card_front_layout);
        if (0 < nextUnlockIllustNo) {
            IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", nextUnlockIllustNo).findFirst();
            byte[] bytes = VariableClass.readBytesFromIllustFile(illustData, false, getContext());
            Bitmap bmp = null;
            if (bytes != null) {
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            if (card_front_image != null) card_front_image.setImageBitmap(bmp);
            ImageView cardBlack = (ImageView) cardFrontLayout.findViewById(R.id.card_front_black);
            if (cardBlack != null) cardBlack.setImageResource(R.drawable.card_black_01b);
        } else {
            if (card_front_image != null) card_front_image.setVisibility(View.GONE);
            if (card_front_black != null) card_front_black.setVisibility(View.GONE);
            if (magicCardHolder != null)
                magicCardHolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.img_card_c));
        }
        // The slide starts with an x offset of twice the display width and ends at 0, for example
        // 2160 to 0 on a 1080-pixel-wide screen.
        TranslateAnimation translateAnimationFront = new TranslateAnimation(
                Animation.ABSOLUTE, (displayWidth * 2),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, cardFrontLayout.getY(),
                Animation.ABSOLUTE, 0);
        translateAnimationFront.setDuration(1500);
        translateAnimationFront.setFillAfter(true);
        translateAnimationFront.setAnimationListener(new Animation.AnimationListener() {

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
        cardFrontLayout.startAnimation(translateAnimationFront);
        TranslateAnimation translateAnimationBack = new TranslateAnimation(
                Animation.ABSOLUTE, (displayWidth * 2),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, cardFrontLayout.getY(),
                Animation.ABSOLUTE, 0);
        translateAnimationBack.setDuration(1500);
        translateAnimationBack.setFillAfter(true);


        // startAnimation returns at once, so this call runs while the slide-in is still playing.
        VariableClass.unlockLastIllust();
    }

    /**
     * Drops the view, animator and listener references, and clears the cached stampFragment so
     * newInstance builds a new fragment next time.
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
     * Starts a looping fade on each of the fifteen kira views, kira1 to kira15, each with its own
     * random duration. The index passed along lets kiakiraAnime hide some views at low progress.
     */
    private void setKiraAnime() {

        //最小間隔
        final int minDuration = 1200;
        //追加MAX間隔
        final int addMaxDuration = 3000;

        // nextInt(3000) returns 0 to 2999, so each duration falls between 1200 and 4199 ms.
        Random random = new Random();

        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira1, 1);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira2, 2);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira3, 3);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira4, 4);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira5, 5);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira6, 6);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira7, 7);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira8, 8);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira9, 9);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira10, 10);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira11, 11);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira12, 12);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira13, 13);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira14, 14);
        kiakiraAnime(1.0F, 0.0F, random.nextInt(addMaxDuration) + minDuration, R.id.kira15, 15);
    }

    /**
     * Fades view Rid from the start alpha to the end alpha over duration ms, then back again,
     * without end, and draws the view at half scale. Which views stay visible depends on progress.
     * At 0, indexes 3, 4, 5, 6, 12, 13 and 14 are hidden; at 2, only 3, 4, 12 and 13; at 3, only 4
     * and 12; from 4 on, all fifteen show.
     */
    private void kiakiraAnime(float start, float end, int duration, int Rid, int index) {
        //アニメーションのオブジェクトを生成
        AlphaAnimation aanim1 = new AlphaAnimation(start, end);

        //アニメーション設定値を登録
        aanim1.setDuration(duration);

        //インターポレーターをランダムで取得
        Random random = new Random();
        // A new Random is created for each view, and the switch sets the interpolator from the
        // drawn value.
        int ip = random.nextInt(8);
        switch (ip) {
            case 0:
                aanim1.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            case 1:
                aanim1.setInterpolator(new AccelerateInterpolator());
                break;
            case 2:
                aanim1.setInterpolator(new AnticipateInterpolator());
                break;
            case 3:
                aanim1.setInterpolator(new AnticipateOvershootInterpolator());
                break;
            case 5:
                aanim1.setInterpolator(new DecelerateInterpolator());
                break;
            case 6:
                aanim1.setInterpolator(new LinearInterpolator());
                break;
            case 7:
                aanim1.setInterpolator(new OvershootInterpolator());
                break;
        }

        //繰り返し回数の設定
        aanim1.setRepeatCount(Animation.INFINITE);    //無限ループ

        //繰り返しのモードを指定
        aanim1.setRepeatMode(Animation.REVERSE);

        //ImageViewのインスタンスを取得する
        ImageView imageView = (ImageView) rootView.findViewById(Rid);
        if (imageView != null) {
            imageView.startAnimation(aanim1);

            // The half scale is set on the view itself; the alpha animation does not change scale.
            imageView.setScaleX(0.5f);
            imageView.setScaleY(0.5f);
        }
        // Every view is made visible first, and the checks below hide the ones the current
        // progress has not reached. Each threshold is inclusive, so progress 1 hides 6 and 14
        // along with the groups for 2 and 3.
        imageView.setVisibility(View.VISIBLE);
        if (progress <= 0 && index == 5 && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        if (progress <= 1 && (index == 6 || index == 14) && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        if (progress <= 2 && (index == 3 || index == 13) && imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        if (progress <= 3 && (index == 4 || index == 12) && imageView != null) {
            imageView.setVisibility(View.GONE);
        }

    }
}
