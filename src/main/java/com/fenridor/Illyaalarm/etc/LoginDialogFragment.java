/*
 * Shows a full-screen login dialog where the user enters a phone number, asks for a verification
 * code, and then logs in with both. The get-code button checks the number and keeps the last
 * request time in shared preferences, sending no new request while that time is under 60 seconds
 * old. It then runs a Timer that counts the button label down on the UI thread before re-enabling
 * the button. The OK button checks both fields and passes them to PlayerData's login call, whose
 * callback either notifies the optional listener and closes the dialog or clears the code field.
 * Every button first stops all voices, pausing the fragment dismisses it by default, and dismissal
 * cancels the timer.
 */
package com.fenridor.Illyaalarm.etc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.dranonex.alarmIllya.R;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class LoginDialogFragment extends DialogFragment {

    private static String MESSAGE = "message";
    private static View.OnClickListener onClickListener;
    private Typeface fontHeavy;
    
    /**
     * Stores the message in the arguments bundle under MESSAGE, so the value travels with the
     * fragment when the system re-creates it.
     */
    public static LoginDialogFragment newInstance(String message) {

        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        fragment.setArguments(args);

        return fragment;

    }


    /**
     * onOKClick fires only after a successful login reply, and onCancelClick fires when the cancel
     * button is pressed.
     */
    public interface LoginDialogListener {
        public void onOKClick();
        public void onCancelClick();

    }

    /**
     * Stays null unless setListenerFragment is called; every call site checks for null, so the
     * dialog still works without a listener.
     */
    private LoginDialogListener commonDialogListener = null;
    public void setListenerFragment(LoginDialogListener listener) {
        commonDialogListener = listener;
    }

    /**
     * Phone number parsed just before use by both the OK and get-code handlers; the pattern allows
     * only eleven digits, so it always fits in a long.
     */
    long mobileNo;



    /**
     * Builds a plain Dialog by hand with no title, a custom layout, a translucent black background
     * and a full-screen window; the click handlers close over the final dialog to find their
     * views.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {


        fontHeavy = VariableClass.getFontHeavyTypeface(this.getContext());

        getArguments().getString(MESSAGE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login);

        //背景透明設定
        ColorDrawable back = new ColorDrawable(Color.BLACK);
        // The alpha comes from an integer resource and must lie in the 0 to 255 range that
        // setAlpha uses.
        back.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
        dialog.getWindow().setBackgroundDrawable(back);


        // Stretching the window to the whole screen lets the translucent background cover the
        // activity behind it.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        ImageButton buttonOK = (ImageButton)dialog.findViewById(R.id.dialog_ok_buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                stopVoice();

                    String verificationCode = ((EditText) dialog.findViewById(R.id.dialog_verificationCode)).getText().toString();
                    // The code only has to be non-empty, and the phone is checked after it, so an
                    // empty code shows the code tip even when the phone is also wrong.
                    if (!verificationCode.equals("") && verificationCode != null && verificationCode.length() >= 1) {
                        String phoneNo = ((EditText) dialog.findViewById(R.id.dialog_phone)).getText().toString();
                        // Accepts exactly eleven digits starting with 1: "13812345678" passes,
                        // while "2381234567" and "1381234567a" fail.
                        if (!Pattern.matches("^1[0-9]{10}$", phoneNo)) {
                            Toast.makeText(getContext(), getString(R.string.diolog_phone_fomart_err_tip), Toast.LENGTH_LONG).show();
                            return;
                        }
                        mobileNo = Long.parseLong(phoneNo);

                        // The result arrives through the callback; on success the listener is told
                        // before the dialog closes, on failure the code field is cleared for a new
                        // entry. The reply may come after onPause has dismissed this fragment, so the
                        // message goes through the dialog's context.
                        PlayerData.getInst().LoginIn(getContext(), mobileNo, verificationCode, new PlayerData.ActionLoginIn() {
                            @Override
                            public void call(PlayerData.EActionLoginIn e, String data) {
                                if (e == PlayerData.EActionLoginIn.OK) {
                                    if (commonDialogListener != null) commonDialogListener.onOKClick();
                                    dialog.cancel();
                                } else {
                                    Toast.makeText(dialog.getContext(),dialog.getContext().getString(R.string.diolog_code_err_tip),Toast.LENGTH_LONG).show();
                                    ((EditText) dialog.findViewById(R.id.dialog_verificationCode)).setText("");
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), getString(R.string.diolog_code_tip), Toast.LENGTH_LONG).show();
                    }


            }


        });

        ImageButton buttonCancel = (ImageButton)dialog.findViewById(R.id.dialog_cancel_buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopVoice();
                if (commonDialogListener != null) commonDialogListener.onCancelClick();
                dialog.cancel();
            }
        });



        final ImageButton getCodeBtn = (ImageButton)dialog.findViewById(R.id.dialog_code_buttonOK);
        final TextView codeButtonText = (TextView)dialog.findViewById(R.id.dialog_code_button_label);
        codeButtonText.setTypeface(fontHeavy);

        codeButtonText.setText(getString(R.string.dialog_button_code));

        getCodeBtn.setOnClickListener(new View.OnClickListener() {



            @Override
            public void onClick(View v) {

                stopVoice();

                String phoneNo = ((EditText) dialog.findViewById(R.id.dialog_phone)).getText().toString();
                // This is the same check as in the OK handler; on a mismatch only the format tip
                // is shown and no timer starts.
                boolean isPhoneNo = java.util.regex.Pattern.matches("^1[0-9]{10}$",phoneNo);


                if (isPhoneNo) {

                    // An earlier countdown is cancelled first, so two timers never update the same
                    // label.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;


                    }

                    timer = new Timer();


                    Calendar calendar = Calendar.getInstance();

                    long day = calendar.get(Calendar.DAY_OF_YEAR);
                    long hour = calendar.get(Calendar.HOUR_OF_DAY);
                    long minute = calendar.get(Calendar.MINUTE);
                    long second = calendar.get(Calendar.SECOND);

                    // Combines day of year and time of day into seconds: day 10 at 08:30:15 gives
                    // 10*86400+8*3600+30*60+15 = 894615.
                    long nowTime = day*86400+hour*3600+minute*60+second;

                    // The file and its single key are both named lastCodeTime; before any request,
                    // 0 is returned, which makes the difference large and sends a request.
                    SharedPreferences pref = getContext().getSharedPreferences("lastCodeTime", 0);

                    SharedPreferences.Editor data = pref.edit();
                    Long lastGetCodeTime = pref.getLong("lastCodeTime", 0);

                    long time = nowTime-lastGetCodeTime;

                    long finalTime;

                    // a code was requested less than a minute ago: only wait out the rest
                    if (time < 60 && time > 0) {
                        // Stored 894590 and now 894615 give time 25, so the countdown starts at 35
                        // and no request is sent.
                        finalTime = 60-time;
                    } else {
                        // With no record, 60 or more seconds, or a zero or negative difference,
                        // the full minute starts. The time is saved with commit, which writes
                        // synchronously before the code request goes out.
                        finalTime = 60;
                        data.putLong("lastCodeTime", nowTime);
                        data.commit();
                        mobileNo = Long.parseLong(phoneNo);
                        PlayerData.getInst().GetLoginCode(getContext(), mobileNo);

                    }

                    // A one-element array lets the anonymous task change the counter, since
                    // captured locals must be final.
                    final Long[] remaining = {finalTime};

                    // The button stays disabled, with the gray frame, until the countdown reaches
                    // zero.
                    getCodeBtn.setEnabled(false);

                    getCodeBtn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_rounded_corners_10dp_frame_gray));

                    codeButtonText.setText(remaining[0]+"秒");

                    // The first tick comes after one second and then one each second; ticks run on
                    // the Timer's thread, so each is handed to the UI thread before touching
                    // views.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {



                                    // Starting from 35, the label reads 35秒 at once, 34秒 after one
                                    // second, and so on down to 0.
                                    remaining[0]--;



                                    codeButtonText.setText(String.valueOf(remaining[0])+"秒");
                                    // At zero the button is re-enabled with the red frame, the
                                    // timer stops, and the original label returns.
                                    if (remaining[0] <= 0) {
                                        getCodeBtn.setEnabled(true);
                                        getCodeBtn.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_rounded_corners_10dp_frame_red));
                                        timer.cancel();
                                        codeButtonText.setText(getString(R.string.dialog_button_code));
                                        Log.d("qwe timer","out");
                                    }

                                }
                            });

                        }
                    }, 1000,1000);

                } else {
                    Toast.makeText(getContext(),getString(R.string.diolog_phone_fomart_err_tip),Toast.LENGTH_LONG).show();
                }








            }


        });



        TextView giveString = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
        giveString.setTypeface(fontHeavy);
        giveString.setText(getString(R.string.dialog_ok_button_text));

        TextView cancelString = (TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
        cancelString.setTypeface(fontHeavy);
        cancelString.setText(getString(R.string.dialog_cancel_button_text));




        return dialog;


    }

    /**
     * Stops voices in every play mode; each button calls this first, so a playing voice ends as
     * soon as the user acts.
     */
    void stopVoice() {
        VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
    }


    /**
     * Defaults to true; the host can set it to false to keep the dialog open across a pause.
     */
    public boolean  isPauseClose = true;

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here also runs onDismiss, which cancels the countdown.
        if (isPauseClose) dismiss();
    }

    /**
     * Starts as a Timer with no task; the get-code handler replaces it for each countdown.
     */
    Timer timer = new Timer();

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Cancelling stops further ticks, so no new update is posted once the dialog is closed.
        if (timer != null) timer.cancel();

    }
}
