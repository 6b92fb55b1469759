/*
 * Builds full-screen dialogs in one of five layouts chosen by DialogType and reports button taps
 * to whichever listener the caller registered. A newInstance factory packs the message, optional
 * title, button captions or checkbox text, and the type's ordinal into the arguments Bundle.
 * onCreateDialog later reads them back and branches on that ordinal to inflate a layout and wire
 * its buttons. Every button tap first stops all VoicePlayer voices, then calls the listener if one
 * is set, then cancels the dialog. Listeners must be set on the instance before it is shown, and
 * onDismiss forwards each close to a CommonDialogListener2 if one was given.
 */
package com.fenridor.Illyaalarm.etc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenridor.Illyaalarm.R;

public class CommonDialogFragment extends DialogFragment {
    /**
     * Bundle keys shared by the newInstance factories and onCreateDialog; a key a factory does not
     * write reads back as null there.
     */
    private static String TITLE = "title";
    private static String TYPE = "type";
    private static String MESSAGE = "message";
    private static String CHECKBOX_MESSAGE = "checkbox_message";
    private static String BUTTON_OK = "button_ok";
    private static String BUTTON_NG = "button_ng";
    private static android.view.View.OnClickListener onClickListener;

    /**
     * Suits types that read only the message, such as no_button, ok_only and ok_cancel; title,
     * captions and checkbox text stay unset.
     */
    public static CommonDialogFragment newInstance(String message, DialogType type) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        // The enum is stored by ordinal, for example ok_cancel as 2, and onCreateDialog compares
        // it against DialogType ordinals to pick the branch.
        bundle.putInt(TYPE, type.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Full form for the custom type, the only branch that shows the title and uses buttonOK and
     * buttonNG as the two button captions.
     */
    public static CommonDialogFragment newInstance(String title, String message, String buttonOK, String buttonNG, DialogType type) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(MESSAGE, message);
        bundle.putString(BUTTON_OK, buttonOK);
        bundle.putString(BUTTON_NG, buttonNG);
        bundle.putInt(TYPE, type.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Form for ok_cancel_checkbox, the only branch that reads the checkbox text.
     */
    public static CommonDialogFragment newInstance(String message, String checkBoxMessage, DialogType type) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE, message);
        bundle.putString(CHECKBOX_MESSAGE, checkBoxMessage);
        bundle.putInt(TYPE, type.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives OK and cancel taps for ok_only, ok_cancel and custom; while it is null, taps only
     * stop voices and close the dialog.
     */
    private CommonDialogListener commonDialogListener = null;

    /**
     * Set this before the dialog is shown. The listener lives only in this field, not in the
     * arguments Bundle, so an instance the system recreates starts with it null.
     */
    public void setListenerFragment(CommonDialogListener commonDialogListener) {
        this.commonDialogListener = commonDialogListener;
    }

    /**
     * commonDialogListener2 only adds the onDismiss callback; commonDialogCheckListener is the
     * only listener the ok_cancel_checkbox branch calls.
     */
    private CommonDialogListener2 commonDialogListener2 = null;
    private CommonDialogCheckListener commonDialogCheckListener = null;

    public void setCheckListenerFragment(CommonDialogCheckListener commonDialogCheckListener) {
        this.commonDialogCheckListener = commonDialogCheckListener;
    }

    /**
     * Stores the listener in both fields, so OK and cancel taps go through commonDialogListener
     * and closing reaches onDismiss. Java picks the overload by static type, so a
     * CommonDialogListener2 passed through a CommonDialogListener-typed reference selects the
     * other setter and its onDismiss is never called.
     */
    public void setListenerFragment(CommonDialogListener2 commonDialogListener2) {
        this.commonDialogListener2 = commonDialogListener2;
        commonDialogListener = commonDialogListener2;
    }

    /**
     * Loaded in onCreateDialog and applied to every button caption.
     */
    private Typeface fontHeavy;

    /**
     * Reads all arguments up front, with absent keys giving null, then builds a plain Dialog whose
     * content depends on the stored type. getArguments() is dereferenced, so the fragment must
     * come from a newInstance factory. If the type key is missing, getInt yields 0 and the
     * no_button layout is used.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());
        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        String buttonOK = getArguments().getString(BUTTON_OK);
        String buttonNG = getArguments().getString(BUTTON_NG);
        String checkBoxMessage = getArguments().getString(CHECKBOX_MESSAGE);
        int type = getArguments().getInt(TYPE);
        final Dialog dialog = new Dialog(getActivity());

        // Each branch does the same window setup: no title bar, the type's own layout, a black
        // background whose alpha comes from the dialog_background_transparent integer, and a
        // window stretched to match the parent so the dim covers the screen. requestWindowFeature
        // must come before setContentView, because Android rejects window features requested after
        // content is set.
        if (type == DialogType.no_button.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_no_button);
            Drawable dpd = new ColorDrawable(Color.BLACK);
            dpd.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(dpd);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The no_button layout gets only its message; no click handler is attached in this
            // branch.
            TextView messageText = (TextView) dialog.findViewById(R.id.dialog_no_button_message);
            messageText.setText(message);
        } else if (type == DialogType.ok_only.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok);
            Drawable dpd = new ColorDrawable(Color.BLACK);
            dpd.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(dpd);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView messageText = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            messageText.setText(message);

            ImageButton okButton = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Voices are stopped before the callback, so any voice the listener starts is
                    // not cut off. cancel() comes last; it closes the dialog, which in turn
                    // reaches onDismiss below.
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if(commonDialogListener != null){
                        commonDialogListener.onOKClick();
                    }
                    dialog.cancel();
                }
            });
            TextView messageText_title = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            messageText_title.setTypeface(fontHeavy);
            messageText_title.setText(getString(R.string.dialog_ok_button_text));
            messageText_title.setTypeface(fontHeavy);
        } else if (type == DialogType.ok_cancel.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok_cancel);
            Drawable dpd = new ColorDrawable(Color.BLACK);
            dpd.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(dpd);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // ok_cancel looks up the message and OK button by the same view ids as ok_only, so
            // dialog_ok_cancel must define those ids as well as the cancel ones.
            TextView messageText = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            messageText.setText(message);

            ImageButton okButton = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if(commonDialogListener != null){
                        commonDialogListener.onOKClick();
                    }
                    dialog.cancel();
                }
            });

            ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if(commonDialogListener != null){
                        commonDialogListener.onCancelClick();
                    }
                    dialog.cancel();
                }
            });
            // Captions come from string resources here; only the custom branch takes them from the
            // arguments.
            TextView messageText_title = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            messageText_title.setTypeface(fontHeavy);
            messageText_title.setText(getString(R.string.dialog_ok_button_text));
            messageText_title = (TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            messageText_title.setTypeface(fontHeavy);
            messageText_title.setText(getString(R.string.dialog_cancel_button_text));
        } else if (type == DialogType.custom.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            Drawable dpd = new ColorDrawable(Color.BLACK);
            dpd.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(dpd);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // title, buttonOK and buttonNG are null when the short factory was used, and TextView
            // shows null text as empty.
            TextView titleText = (TextView) dialog.findViewById(R.id.dialog_title);
            titleText.setText(title);
            TextView messageText = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            messageText.setText(message);
            ImageButton okButton = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if(commonDialogListener != null){
                        commonDialogListener.onOKClick();
                    }
                    dialog.cancel();
                }
            });

            ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if(commonDialogListener != null){
                        commonDialogListener.onCancelClick();
                    }
                    dialog.cancel();
                }
            });
            TextView messageText_title = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            messageText_title.setTypeface(fontHeavy);
            messageText_title.setText(buttonOK);
            messageText_title = (TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            messageText_title.setTypeface(fontHeavy);
            messageText_title.setText(buttonNG);
        } else if (type == DialogType.ok_cancel_checkbox.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok_cancel_checkbox);
            Drawable dpd = new ColorDrawable(Color.BLACK);
            dpd.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(dpd);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextView messageText = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            messageText.setText(message);

            // Declared final so the click handlers below can read its checked state at tap time.
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);
            checkBox.setText(checkBoxMessage);

            ImageButton okButton = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    // This branch reports only through commonDialogCheckListener, passing the
                    // checkbox state. A listener set with setListenerFragment is not called here.
                    if(commonDialogCheckListener != null){
                        commonDialogCheckListener.onOKClick(checkBox.isChecked());
                    }
                    dialog.cancel();
                }
            });

            ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if(commonDialogCheckListener != null){
                        commonDialogCheckListener.onCancelClick(checkBox.isChecked());
                    }
                    dialog.cancel();
                }
            });
            TextView messageText_title = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            messageText_title.setTypeface(fontHeavy);
            messageText_title.setText(getString(R.string.dialog_ok_button_text));
            messageText_title = (TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            messageText_title.setTypeface(fontHeavy);
            messageText_title.setText(getString(R.string.dialog_cancel_button_text));
        }

        return dialog;

    }

    /**
     * While isPauseClose is true, which is the default, the dialog is dismissed whenever the
     * fragment pauses, for example when the app goes to the background. Set it to false before
     * showing to keep the dialog across a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isPauseClose) {
            dismiss();
        }
    }

    public boolean isPauseClose = true;

    public interface CommonDialogListener {
        void onOKClick();

        void onCancelClick();
    }

    public interface CommonDialogCheckListener {
        void onOKClick(boolean isCheck);

        void onCancelClick(boolean isCheck);
    }

    /**
     * Extends CommonDialogListener so one object can handle OK, cancel and dismissal.
     */
    public interface CommonDialogListener2 extends CommonDialogListener {
        void onDismiss();
    }

    /**
     * Runs on each close, including a button's cancel() and the dismiss from onPause. In the tap
     * case it runs after the button callback.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (commonDialogListener2 != null) {
            commonDialogListener2.onDismiss();
        }
    }

    /**
     * Order matters: the branches compare against ordinal(), so reordering these constants changes
     * which layout a stored type value selects.
     */
    public enum DialogType {
        no_button,
        ok_only,
        ok_cancel,
        custom,
        ok_cancel_checkbox,
    }
}
