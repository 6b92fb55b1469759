/*
 * Drives the home screen: on view creation it inflates the layout, styles the date and time labels
 * with a font, a white outline and a vertical gradient, and wires the four navigation buttons plus
 * a tap-anywhere voice. Each resume starts a one-second timer that reposts the clock refresh to
 * the main looper. It also loads the wallpaper on a background task (a fixed illustration or a
 * random unlocked one), shows the nearest enabled alarm, and sets the sleep button icon from the
 * purchase record. One shared doubleTapFlag lets a single navigation tap through until it is
 * cleared again. onPause cancels the timer and stops voices, and onDestroy cancels tasks and drops
 * view references.
 */
package com.fenridor.Illyaalarm.startView;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenridor.Illyaalarm.AlbumActivity;
import com.fenridor.Illyaalarm.R;
import com.fenridor.Illyaalarm.SettingActivity;
import com.fenridor.Illyaalarm.ShopActivity;
import com.fenridor.Illyaalarm.SoineActivity;
import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.dataModel.IllustData;
import com.fenridor.Illyaalarm.dataModel.MainSetting;
import com.fenridor.Illyaalarm.dataModel.PurchaseHistory;
import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.CommonDialogFragment;
import com.fenridor.Illyaalarm.etc.MagicTextView;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps view references and task handles between lifecycle callbacks: onCreate nulls them,
 * onCreateView and onResume fill them, and onDestroy releases them through allClear.
 */
public class MainFragment extends Fragment {

	/**
	 * Created in onCreateView, recreated in onResume if it is null, and told to stop every voice
	 * in onPause.
	 */
	private VoicePlayer voicePlayer;
    /**
     * Handles to the wallpaper tasks, kept so a new launch and allClear can cancel the earlier
     * run.
     */
    private AsyncTask fixedWallpaperAsyncTask;
    private AsyncTask changeRandomWallpaperAsyncTask;
    private AsyncTask checkNextAlarmAsyncTask;

    /**
     * Replaced with a new Timer by startTimer on every resume and cancelled in onPause.
     */
    private Timer updateTimer;
	/**
	 * Hold the handler and Runnable made by the most recent timer tick, so allClear can remove a
	 * post that has not run yet.
	 */
	public Handler updateHandler;
	public Runnable runnable;

	private ImageView blackView;
	private MagicTextView dateTextViewOutline;
	private TextView dateTextView;
	private MagicTextView timeTextViewOutline;
	private TextView timeTextView;

	private MainSetting mainSetting;
	private View rootView;
	private RelativeLayout tutorialRelativeLayout;
	/**
	 * Read from PurchaseHistory in updatePurchaseHistory; it decides whether the sleep button
	 * fades into SoineActivity or shows the locked popup.
	 */
	private boolean isSoine;
	/**
	 * Returned by newInstance when it is non-null, and cleared in onDestroy.
	 */
	private static MainFragment mainFragmentFragment;
	private MainFragment mainFragment;

	/**
	 * Copied from the IllustData record on the main thread before the fixed-wallpaper task starts,
	 * so the background thread reads plain strings and a boolean rather than the Realm object.
	 */
	private String illPath;
	private boolean isAssetPath;
	private String thumPath;
	/**
	 * Set by the first button tap so later taps are ignored; cleared in onResume and by the popup
	 * buttons, and set again in onStop.
	 */
	private boolean doubleTapFlag = false;
	/**
	 * -1 means no illustration is known yet; setBackground sets it to the home illustration and
	 * the random task to the one it picked, and playHomeTapVoice uses it to choose voices.
	 */
	private int curIllustDataNo = -1;

	//保持中のインスタンスがなければ新しく作る
	public static MainFragment newInstance() {
		return mainFragmentFragment == null ? new MainFragment() : mainFragmentFragment;
	}
	public MainFragment() {
		// Required empty public constructor
	}
	/**
	 * Nulls every reference field so a re-created fragment starts empty until onCreateView assigns
	 * them again; doubleTapFlag and curIllustDataNo keep their values.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        voicePlayer = null;
		mainSetting = null;
		updateTimer = null;
		updateHandler = null;
		runnable = null;
		dateTextViewOutline = null;
		dateTextView = null;
		timeTextViewOutline = null;
		timeTextView = null;
		rootView = null;
		tutorialRelativeLayout = null;
		isSoine = false;
		mainFragment = null;
		blackView = null;
        fixedWallpaperAsyncTask = null;
        changeRandomWallpaperAsyncTask = null;
        checkNextAlarmAsyncTask = null;

    }

	/**
	 * Builds and wires the home view; the clock labels are filled once here because the timer's
	 * first tick comes one second after resume.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VariableClass.dbg(getContext());
    	this.mainFragment = this;
		//Layoutファイル(fragment_home.xml)を参照し適応する
		rootView = inflater.inflate( R.layout.fragment_home, container, false);

		voicePlayer = VoicePlayer.newInstance(getContext());

		blackView = (ImageView)rootView.findViewById(R.id.blackView);

		// The first MainSetting record may be null; the tutorial check below handles that case.
		mainSetting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();

		tutorialRelativeLayout = (RelativeLayout)rootView.findViewById(R.id.tutorialRelativeLayout);
		ImageButton tutorialStartButton = (ImageButton)rootView.findViewById(R.id.tutorialStartButton);
		if(tutorialStartButton != null){
			// Hides and empties the tutorial overlay, nulls the field so later checks skip it, and
			// saves the done flag; the setter runs inside a Realm write transaction as Realm
			// requires for changes to managed objects.
			tutorialStartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tutorialRelativeLayout.setVisibility(View.GONE);
					tutorialRelativeLayout.removeAllViews();
					tutorialRelativeLayout = null;
					VariableClass.getRealm(getContext()).beginTransaction();
					mainSetting.setDoneTutorial(true);
					VariableClass.getRealm(getContext()).commitTransaction();
				}
			});

		}
		// The overlay stays visible only when a MainSetting exists and its tutorial flag is false;
		// with no setting it is hidden and a message is reported.
		if(mainSetting != null) {
			if (mainSetting.isDoneTutorial() && tutorialRelativeLayout != null) {
				tutorialRelativeLayout.setVisibility(View.GONE);
				tutorialRelativeLayout.removeAllViews();
				tutorialRelativeLayout = null;
			}
		} else {
			VariableClass.toFabricMessage("MainFragmentでmainSettingがnullやで(isDoneTutorial)");
			if (tutorialRelativeLayout != null) {
				tutorialRelativeLayout.setVisibility(View.GONE);
				tutorialRelativeLayout.removeAllViews();
				tutorialRelativeLayout = null;
			}
		}

        // Clears every entry in this named preferences file each time the view is created.
        SharedPreferences sp = getContext().getSharedPreferences("db_migrate_fabric",Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.clear().commit();

		// Both clock labels share these two colors for their vertical gradient.
		int gradationColorTop = ContextCompat.getColor(rootView.getContext(), R.color.homeDateTimeTop);
		int gradationColorBottom = ContextCompat.getColor(rootView.getContext(), R.color.homeDateTimeBottom);
		//date-----------------------------------------------------------------------------------------------------------------
		// Outlineの方を先にセットしておく------------------------------------------------------------------------------------------------
		dateTextViewOutline = (MagicTextView)rootView.findViewById(R.id.home_date_outline);
		// Each clock label is a pair: the outline view gets the font and a white stroke of width
		// 10, the plain view the same font and a gradient shader.
		if(dateTextViewOutline != null){
			dateTextViewOutline.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
			dateTextViewOutline.setStroke(10, Color.WHITE);
		}
		dateTextView = (TextView)rootView.findViewById(R.id.home_date);
		if(dateTextView != null){
			dateTextView.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
			// The gradient runs from y = 0 to the text size; with a 48 px text size the top color
			// sits at y 0 and the bottom color at y 48, and CLAMP keeps the bottom color past that
			// point.
			Shader textShader = new LinearGradient(0, 0, 0, dateTextView.getTextSize(), gradationColorTop, gradationColorBottom, Shader.TileMode.CLAMP);
			dateTextView.getPaint().setShader(textShader);
		}
		updateDateUI();
		//time--------------------------------------------------------------------------------------------------------------------------------
		timeTextViewOutline = (MagicTextView)rootView.findViewById(R.id.home_time_outline);
		if(timeTextViewOutline != null){
			timeTextViewOutline.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
			timeTextViewOutline.setStroke(10, Color.WHITE);
		}
		timeTextView = (TextView)rootView.findViewById(R.id.home_time);
		if(timeTextView != null){
			timeTextView.setTypeface(VariableClass.getFontRevengeTypeface(getContext()));
			Shader textShader = new LinearGradient(0, 0, 0, timeTextView.getTextSize(), gradationColorTop, gradationColorBottom, Shader.TileMode.CLAMP);
			timeTextView.getPaint().setShader(textShader);
		}
		updateTimeUI();

		final ImageButton settingButton = (ImageButton) rootView.findViewById(R.id.settingButton);
		final ImageButton sleepButton = (ImageButton) rootView.findViewById(R.id.sleepButton);
		final ImageButton shopButton = (ImageButton) rootView.findViewById(R.id.shopButton);
		final ImageButton albumButton = (ImageButton) rootView.findViewById(R.id.albumButton);

		if(sleepButton != null) {
			sleepButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every button checks and sets the shared flag, so a second tap on any button
					// does nothing until the flag is cleared.
					if (!doubleTapFlag) {
						doubleTapFlag = true;
						Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
						animator.setTarget(sleepButton);
						animator.start();
						// With isSoine true, the black overlay is animated first and SoineActivity
						// starts only when that animation ends.
						if (isSoine) {
							//Animatorのロード
							AnimatorSet fadeOutAnimatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.activity_fadeout);
							fadeOutAnimatorSet.setTarget(blackView);
							fadeOutAnimatorSet.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									Intent intent = new Intent(rootView.getContext(), SoineActivity.class);
									startActivity(intent);

								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}
							});
							fadeOutAnimatorSet.start();
						} else {
							// Otherwise the in-layout popup shows the locked message; OK opens
							// ShopActivity, and both buttons hide the popup and clear the flag so
							// the home buttons respond again.
							final RelativeLayout popup_relative = (RelativeLayout) rootView.findViewById(R.id.popup_relative);
							if (popup_relative != null) {    //RelativeLayoutがnullでないことを確認
								popup_relative.setVisibility(View.VISIBLE);
							}
							android.widget.TextView textView = (android.widget.TextView) popup_relative.findViewById(R.id.popup_message);
							if (textView != null) {
								textView.setText(getString(R.string.dialog_locked_content));
							}
							textView = (android.widget.TextView) popup_relative.findViewById(R.id.dialog_ok_buttonOK_title);
							if (textView != null) {
								textView.setText(getString(R.string.dialog_ok_button_text));
							}
							textView = (android.widget.TextView) popup_relative.findViewById(R.id.dialog_cancel_buttonCancel_title);
							if (textView != null) {
								textView.setText(getString(R.string.dialog_cancel_button_text));
							}
							ImageButton okButton = (ImageButton) popup_relative.findViewById(R.id.dialog_ok_buttonOK);
							if (okButton != null) {
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(rootView.getContext(), ShopActivity.class);
										startActivity(intent);
										popup_relative.setVisibility(View.INVISIBLE);
										doubleTapFlag = false;
									}
								});
							}
							ImageButton cancelButton = (ImageButton) popup_relative.findViewById(R.id.dialog_cancel_buttonCancel);
							if (cancelButton != null) {
								cancelButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										popup_relative.setVisibility(View.INVISIBLE);
										doubleTapFlag = false;
									}
								});
							}
							// Plays the voice whose id comes from an integer resource alongside
							// the popup.
							VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id", getResources().getInteger(R.integer.to_shop_voice)).findFirst();
							voicePlayer.systemVoicePlay(voiceData);
						}
					}
				}
			});
		}
		if(shopButton != null) {
			shopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!doubleTapFlag) {
						doubleTapFlag = true;
						Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
						animator.setTarget(shopButton);
						animator.start();
						// The flag stays set after leaving for another activity and is cleared by
						// onResume on return; the album and setting buttons follow the same
						// pattern.
						Intent intent = new Intent(rootView.getContext(), ShopActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		if(albumButton != null) {
			albumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!doubleTapFlag) {
						doubleTapFlag = true;
						Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
						animator.setTarget(albumButton);
						animator.start();
						Intent intent = new Intent(rootView.getContext(), AlbumActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		if(settingButton != null) {
			settingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!doubleTapFlag) {
						doubleTapFlag = true;
						Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.icon_tapped);
						animator.setTarget(settingButton);
						animator.start();
						Intent intent = new Intent(rootView.getContext(), SettingActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		// Taps on the root view play a voice and are not guarded by doubleTapFlag.
		rootView.setClickable(true);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playHomeTapVoice();

			}
		});
		return rootView;
	}

	/**
	 * Clears the tap guard. In debug mode it only shows a dialog without buttons and skips the
	 * timer, wallpaper, alarm text and purchase refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		doubleTapFlag = false;
		if (VariableClass.isDebugMode(rootView.getContext())) {
			//dialog
			CommonDialogFragment dialog = CommonDialogFragment.newInstance(getString(R.string.message_usb_debugging),CommonDialogFragment.DialogType.no_button);
			dialog.show(getActivity().getSupportFragmentManager(), "");
		} else {


			if (voicePlayer == null) {
				voicePlayer = VoicePlayer.newInstance(getContext());
			}
			// Restarts the clock, reloads the wallpaper, refreshes the next-alarm text and
			// re-reads the purchase state, so changes made in other activities show on return.
			startTimer();
			setBackground();
			updateNextTimer();
			updatePurchaseHistory();

			// Sets the black overlay fully transparent on each resume, clearing whatever alpha the
			// sleep button's animation left on it.
			if (blackView != null) {
				blackView.setAlpha(0.0f);
			}

		}

	}
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, which is why startTimer builds a new
	 * one on every resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		if(voicePlayer != null){
			voicePlayer.stopAllVoices(VoicePlayer.PlayModeType.ALL);
		}
	}

	/**
	 * Reads the first PurchaseHistory record, stores its flag in isSoine and swaps the sleep
	 * button between the sleep and lock icons.
	 */
	public void updatePurchaseHistory(){
		PurchaseHistory purchaseHistory = VariableClass.getRealm(getContext()).where(PurchaseHistory.class).findFirst();
		isSoine = purchaseHistory.isSoine();
		ImageButton sleepButton = (ImageButton) rootView.findViewById(R.id.sleepButton);
		if(sleepButton != null){
			if(isSoine){
				sleepButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_01_sleep));
			} else {
				sleepButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_00_lock));
			}

		}
	}

	//timer
	private void startTimer(){
		// The first run comes after 1000 ms and then every 1000 ms; the Timer thread cannot touch
		// views, so each tick posts the label update to a Handler on the main looper.
		if(updateTimer != null){
			updateTimer = null;
		}
		updateTimer = new Timer();
		updateTimer.scheduleAtFixedRate( new TimerTask() {
			@Override
			public void run() {
				// A new Handler and Runnable are made on every tick, so the fields keep only the
				// latest ones.
				updateHandler = new Handler(Looper.getMainLooper());
				updateHandler.post( runnable = new Runnable() {
					@Override
					public void run() {
						//UIの更新
						updateDateUI();
						updateTimeUI();
					}
				});
			}
		},1000L,1000L);

	}
	/**
	 * Formats the current time with the pattern from a string resource and the default locale,
	 * then writes the same text to both date labels.
	 */
	private void updateDateUI(){
		Locale current = Locale.getDefault();

		String dayFormat = getResources().getString(R.string.dateFormatHome);
		String language = current.getLanguage();
		SimpleDateFormat sdf = new SimpleDateFormat(dayFormat, Locale.getDefault());
		Date date = Calendar.getInstance().getTime();
		String dateString = sdf.format(date);

		if(dateTextViewOutline != null) {
			dateTextViewOutline.setText(dateString);
		}
		if(dateTextView != null) {
			dateTextView.setText(dateString);
		}
	}
	/**
	 * The pattern comes from a resource; SimpleDateFormat built without a locale uses the default
	 * one.
	 */
	private void updateTimeUI(){
		String dayFormat = getResources().getString(R.string.timeFormat);
		SimpleDateFormat sdf = new SimpleDateFormat(dayFormat);
		Date date = Calendar.getInstance().getTime();
		String timeString = sdf.format(date);
		if(timeTextViewOutline != null) {
			timeTextViewOutline.setText(timeString);
		}
		if(timeTextView != null) {
			timeTextView.setText(timeString);
		}
	}
	private void updateNextTimer(){
		checkNearestAlarm();
	}

	/**
	 * Reads curIllustDataNo from the home setting first; if random wallpaper is on, the random
	 * task overwrites it later with its pick.
	 */
	public void setBackground() {
	
		curIllustDataNo = mainSetting.getHomeIllustNo();
		MainSetting setting = VariableClass.getRealm(getContext()).where(MainSetting.class).findFirst();
		if(setting.isRandomTopWallpaper()){
			changeRandomWallpaper();
		}else{
			// Cancels any earlier fixed-wallpaper run before starting the next one.
			if(fixedWallpaperAsyncTask != null){
				fixedWallpaperAsyncTask.cancel(true);
			}
			IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo", curIllustDataNo).findFirst();
			illPath = illustData.getIllustPath();
			isAssetPath = illustData.isAssetFlag();
			thumPath = illustData.getThumbnailPath();

			fixedWallpaperAsyncTask = new AsyncTask<Object, Object, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Object... params) {
					Realm thread_realm = null;
					try {
						//Realmの読み込み
						String realmName = getContext().getResources().getString(R.string.realmName);
						thread_realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());
						return VariableClass.readBitmapFromIllustFile(thumPath,illPath,isAssetPath,false,getActivity());
					} catch (Exception e) {
						e.printStackTrace();
						VariableClass.crashReport(new Exception("changeRandomWallpaper realm load failed." + e.toString()));
					} finally {
						if (thread_realm != null) {
							thread_realm.close();
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// A null bitmap leaves the current background unchanged.
					if (bitmap == null) {
						return;
					}
					super.onPostExecute(bitmap);
					ImageView backView = (ImageView) rootView.findViewById(R.id.fragment_home_background);
					if (backView != null) {
						backView.setImageBitmap(bitmap);

					}
					if (fixedWallpaperAsyncTask != null) {
						fixedWallpaperAsyncTask.cancel(true);
					}
				}

				@Override
				protected void onCancelled(Bitmap bitmap) {
					if (bitmap == null) {
						return;
					}
					super.onCancelled(bitmap);
					if (fixedWallpaperAsyncTask != null) {
						fixedWallpaperAsyncTask.cancel(true);
					}
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					if (fixedWallpaperAsyncTask != null) {
						fixedWallpaperAsyncTask.cancel(true);
					}
				}
			};
			fixedWallpaperAsyncTask.execute();

		}
	}

	/**
	 * Cancels the previous random run, then on a background thread picks one unlocked illustration
	 * at random and shows it as the background.
	 */
	public void changeRandomWallpaper(){
		if(changeRandomWallpaperAsyncTask != null){
			changeRandomWallpaperAsyncTask.cancel(true);
		}
		changeRandomWallpaperAsyncTask = new AsyncTask<Object, Object, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				Realm thread_realm = null;
				try {
					//Realmの読み込み
					String realmName = getContext().getResources().getString(R.string.realmName);
					thread_realm = Realm.getInstance(new RealmConfiguration.Builder().name(realmName).build());
					// Only illustrations with unlockFlag true are candidates.
					RealmResults<IllustData> results = thread_realm.where(IllustData.class).equalTo("unlockFlag", true).findAll();
					Random rand = new Random();
					// With 5 unlocked illustrations nextInt(5) gives 0 to 4. With none, nextInt(0)
					// throws IllegalArgumentException, which the catch reports, and the background
					// stays as it was.
					int randInt = rand.nextInt(results.size());
					Log.d("ランダム = ", String.valueOf(randInt));
					IllustData data = results.get(randInt);
					// Recording the pick makes home-tap voices follow the illustration now on
					// screen.
					curIllustDataNo = data.getIllustNo();
					return VariableClass.readBitmapFromIllustFile(data, false, getActivity());
				} catch (Exception e) {
					e.printStackTrace();
					VariableClass.crashReport(new Exception("changeRandomWallpaper realm load failed." + e.toString()));
				} finally {
					if (thread_realm != null) {
						thread_realm.close();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				super.onPostExecute(bitmap);
				// If the background view is missing, a message is reported instead of setting the
				// image.
				ImageView backView = (ImageView) rootView.findViewById(R.id.fragment_home_background);
				if (backView != null) {
					backView.setImageBitmap(bitmap);
					if (changeRandomWallpaperAsyncTask != null) {
						changeRandomWallpaperAsyncTask.cancel(true);
					}
				}else{
					VariableClass.toFabricMessage("MainFragmentでbackViewがnullなんですけど。。。");
				}
			}

			@Override
			protected void onCancelled(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				super.onCancelled(bitmap);
				if (changeRandomWallpaperAsyncTask != null) {
					changeRandomWallpaperAsyncTask.cancel(true);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (changeRandomWallpaperAsyncTask != null) {
					changeRandomWallpaperAsyncTask.cancel(true);
				}
			}
		};
		changeRandomWallpaperAsyncTask.execute();

	}

	/**
	 * Blocks button taps from the time the fragment stops until onResume clears the flag.
	 */
	@Override
	public void onStop() {
		super.onStop();
		doubleTapFlag = true;

	}

	/**
	 * Cancels tasks and the timer through allClear, then drops the remaining references and the
	 * static instance.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		allClear();

		mainSetting = null;
		tutorialRelativeLayout = null;
		blackView = null;
        mainFragmentFragment = null;
	}


	//=========================================================================
	public void checkNearestAlarm() {
		long next = 0;
		RealmResults<AlarmSetting> allAlarm = VariableClass.getRealm(getContext()).where(AlarmSetting.class).equalTo("isAlarmON", true).findAll();
		String nextText;
		// The earliest positive nearest-fire time among the enabled alarms wins; next <= 0 means
		// none has been taken yet.
		if(allAlarm.size() > 0) {
			long now = System.currentTimeMillis();
			for (int i = 0; i < allAlarm.size(); i++) {
				AlarmSetting alarmSetting = allAlarm.get(i);
				long alarmUnixTime = VariableClass.getNearestUnixTime(alarmSetting);
				// Trace with times 5000, -1, 3000: next starts 0 and takes 5000; -1 is skipped as
				// not positive; 3000 < 5000 replaces it, giving 3000. A non-positive first value
				// is replaced by the next element.
				if (next <= 0 || (0 < alarmUnixTime && alarmUnixTime < next))
					next = alarmUnixTime;
			}
			// If every computed time was zero or negative, the no-alarm text is shown.
			if(next <=0 ){
				//tryCatch に引っかかったわけじゃないけど不自然なものは入っている
				nextText = getString(R.string.home_next_alarm_no_set_text);
				Log.d("最短アラームの計算がおかしい。",String.valueOf(next));
			}else {
				Calendar nextCal = Calendar.getInstance();
				nextCal.setTimeInMillis(next);
				nextText = VariableClass.calendarToString(nextCal, getContext());
			}
		}else{
			//まだ一つもアラームが設定されてないよ!!
			nextText = getString(R.string.home_next_alarm_no_set_text);
		}
		android.widget.TextView nextAlarm = (android.widget.TextView) rootView.findViewById(R.id.fragment_home_next_text);
		if(nextAlarm != null) {
			nextAlarm.setText(String.valueOf(nextText));
			Typeface font;
			// Chooses the font by comparing the text with the no-alarm string: one font for that
			// message, the other for a real time.
			if(getString(R.string.home_next_alarm_no_set_text).equals(nextText)){
				font = VariableClass.getFontHeavyTypeface(getContext());
			}else{
				font = VariableClass.getFontRevengeTypeface(getContext());
			}
			nextAlarm.setTypeface(font);
		}
	}
	////メモリ開放--------------------------------
	private void allClear(){
        if(fixedWallpaperAsyncTask != null){
            fixedWallpaperAsyncTask.cancel(true);
        }
        if(changeRandomWallpaperAsyncTask != null){
            changeRandomWallpaperAsyncTask.cancel(true);
        }
        if(checkNextAlarmAsyncTask != null){
            checkNextAlarmAsyncTask.cancel(true);
            checkNextAlarmAsyncTask = null;
        }
        if (updateTimer != null){
            updateTimer.cancel();
            updateTimer = null;
        }
        if (updateHandler != null) {
            if(runnable != null){
                updateHandler.removeCallbacks(runnable);
                runnable = null;
            }
            updateHandler = null;
        }
        if (dateTextViewOutline != null) {
            dateTextViewOutline = null;
        }
        if (dateTextView != null) {
            dateTextView = null;
        }
        if (timeTextViewOutline != null) {
            timeTextViewOutline = null;
        }
        if (timeTextView != null) {
            timeTextView = null;
        }
        if (rootView != null) {
            rootView = null;
        }

	}

	/**
	 * nextInt(100) % 4 == 0 holds for 25 of the 100 values, so about one tap in four plays a
	 * random unlocked home-tap voice; otherwise the voice comes from the current illustration's
	 * list.
	 */
	private void playHomeTapVoice(){
		Random random = new Random();
		int randInt = random.nextInt(100);
		if(randInt % 4 == 0){
			RealmResults<VoiceData> voiceDataArray = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("homeTapFlag",true).equalTo("unlocked",true).findAll();
			int randomNum = random.nextInt(voiceDataArray.size());
			VoiceData voice = voiceDataArray.get(randomNum);
			if (voicePlayer != null) {
				voicePlayer.trialHomeTapPlay(voice);
			}
		}else{
			// Falls back to the home illustration when no wallpaper task has set the number yet.
			if(curIllustDataNo == -1){
				curIllustDataNo = mainSetting.getHomeIllustNo();
			}
			IllustData illustData = VariableClass.getRealm(getContext()).where(IllustData.class).equalTo("illustNo",curIllustDataNo).findFirst();
			// The list holds voice ids joined by underscores: "12_30_7" becomes {12, 30, 7}.
			String csvStr = illustData.getHomeTapVoice();
			String[] strArray = csvStr.split("_",-1);       // 分割数を-1にする事で、要素数が0でも配列を作る
			int[] integerArray = new int[strArray.length];
			// An empty list splits into one empty piece, so this test sends it to the general
			// unlocked voice list below.
			if(strArray[0].length() > 0) {
				for (int i = 0; i < strArray.length; i++) {
					// Each piece must be a decimal integer; Integer.parseInt throws
					// NumberFormatException for anything else.
					integerArray[i] = Integer.parseInt(strArray[i]);
				}
				if (integerArray.length > 0) {
					playHomeTapVoice_play(integerArray);
				}
			}else{
				RealmResults<VoiceData> voiceDataArray = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("homeTapFlag",true).equalTo("unlocked",true).findAll();
				// The general list is filtered to voices with both homeTapFlag and unlocked set.
				int randomNum = random.nextInt(voiceDataArray.size());
				VoiceData voice = voiceDataArray.get(randomNum);
				if (voicePlayer != null) {
					voicePlayer.trialHomeTapPlay(voice);
				}
			}

		}
	}
	/**
	 * Picks one id from the array with equal chance, looks up its VoiceData by id and plays it
	 * through the voice player.
	 */
	private void playHomeTapVoice_play(int[] id_array){
		Random random = new Random();
		int randomNum = random.nextInt(id_array.length);
		VoiceData voiceData = VariableClass.getRealm(getContext()).where(VoiceData.class).equalTo("id",id_array[randomNum]).findFirst();
		if (voicePlayer != null) {
			voicePlayer.trialPlay(voiceData);
		}
	}

	//-----EOF------

}
