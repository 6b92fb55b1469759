/*
 * Builds full-screen modal dialogs in five layouts chosen by DialogType. The text and type travel
 * in the fragment's arguments Bundle, so they survive re-creation. Callers get an instance from a
 * newInstance overload, attach a listener and optionally font sizes, and then show it.
 * onCreateDialog reads the arguments, inflates the matching layout, dims the whole window, and
 * wires buttons that stop all voices, notify the listener and cancel the dialog. The checkbox
 * variant reports through CommonDialogCheckListener instead. Dismissal is reported only to a
 * CommonDialogListener2, and by default the dialog closes itself whenever the fragment pauses.
 */
package eng.monstarlab.Illyaalarm.etc;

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

import eng.monstarlab.Illyaalarm.R;

public class CommonDialogFragment extends DialogFragment {
    /**
     * These are the Bundle keys shared by the factories and onCreateDialog; a value arrives only
     * if both sides use the same key.
     */
    private static String MESSAGE = "message";
    private static String TYPE = "type";
    private static String TITLE = "title";
    private static String BUTTON_OK = "button_ok";
    private static String BUTTON_NG = "button_ng";
    private static String CHECKBOX_MESSAGE = "checkbox_message";

    /**
     * Used by ok_only, ok_cancel and custom; ok_only never calls onCancelClick.
     */
    public interface CommonDialogListener {
        void onOKClick();
        void onCancelClick();
    }
    /**
     * Adds a dismiss callback. It is registered through the second setListenerFragment overload,
     * which also fills the plain listener field so button clicks still reach it.
     */
    public interface CommonDialogListener2 extends CommonDialogListener {
        void onDismiss();
    }
    /**
     * Used only by ok_cancel_checkbox, and receives the checkbox state as it is at click time.
     */
    public interface CommonDialogCheckListener {
        void onOKClick(boolean checkBoxChecked);
        void onCancelClick(boolean checkBoxChecked);
    }

    /**
     * The ordinal is what goes into the Bundle and what onCreateDialog compares against. If the
     * arguments carry no type, getInt yields 0, which selects no_button.
     */
    public enum DialogType {
        no_button,
        ok_only,
        ok_cancel,
        custom,
        ok_cancel_checkbox,
    }

    /**
     * Listeners live only in fields, not in the arguments. A fragment re-created by the system
     * therefore starts with all three null, and its clicks then reach no listener.
     */
    private CommonDialogListener commonDialogListener = null;
    private CommonDialogListener2 commonDialogListener2 = null;
    private CommonDialogCheckListener commonDialogCheckListener = null;
    private Typeface fontHeavy;
    /**
     * When true, onPause dismisses the dialog; set it to false before the fragment pauses to keep
     * the dialog open across a pause.
     */
    public boolean isPauseClose = true;
    static private View.OnClickListener onClickListener;

    /**
     * Zero leaves the layout's sizes untouched. msgSize also acts as the switch: title and button
     * sizes are applied only when msgSize is non-zero.
     */
    int titleSize = 0;
    int msgSize = 0;
    int btnSize;


    /**
     * Used for no_button, ok_only and ok_cancel, which take their button labels from string
     * resources; the title and label keys stay absent.
     */
    public static CommonDialogFragment newInstance(String message, DialogType dialogType) {
        CommonDialogFragment dialogView = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putInt(TYPE, dialogType.ordinal());
        dialogView.setArguments(args);
        return dialogView;
    }

    /**
     * Used for custom, the only type that shows the passed title and the caller's own OK and
     * cancel labels.
     */
    public static CommonDialogFragment newInstance(String title, String message, String ok_button, String ng_button, DialogType dialogType) {
        CommonDialogFragment dialogView = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(BUTTON_OK, ok_button);
        args.putString(BUTTON_NG, ng_button);
        args.putInt(TYPE, dialogType.ordinal());
        dialogView.setArguments(args);
        return dialogView;
    }

    /**
     * Used for ok_cancel_checkbox; the checkbox text comes from checkboxMessage.
     */
    public static CommonDialogFragment newInstance(String message, String checkboxMessage,  DialogType type) {
        CommonDialogFragment dialogView = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(CHECKBOX_MESSAGE, checkboxMessage);
        args.putInt(TYPE, type.ordinal());
        dialogView.setArguments(args);
        return dialogView;
    }

    /**
     * Overload choice is made from the static type of the argument. A CommonDialogListener2 held
     * in a CommonDialogListener variable lands here, and its onDismiss is never called.
     */
    public void setListenerFragment(CommonDialogListener listenerFragment) {
        this.commonDialogListener = listenerFragment;
    }

    public void setCheckListenerFragment(CommonDialogCheckListener commonDialogCheckListenerFragment) {
        this.commonDialogCheckListener = commonDialogCheckListenerFragment;
    }

    public void setListenerFragment(CommonDialogListener2 listenerFragment) {
        this.commonDialogListener2 = listenerFragment;
        this.commonDialogListener = listenerFragment;
    }

    /**
     * onCreateDialog reads these values once, so they must be set before the dialog is shown.
     * TextView.setTextSize treats them as sp. Example: setFontSize(0, 14, 12) gives 14sp message
     * and 12sp buttons.
     */
    public void setFontSize(int titleSize, int msgSize, int btnSize) {
        this.titleSize = titleSize;
        this.msgSize = msgSize;
        this.btnSize = btnSize;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The typeface is fetched anew on every dialog creation and used for the button labels.
        fontHeavy = VariableClass.getFontHeavyTypeface(getContext());
        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        String ok = getArguments().getString(BUTTON_OK);
        String ng = getArguments().getString(BUTTON_NG);
        String checkboxMessage = getArguments().getString(CHECKBOX_MESSAGE);
        int type = getArguments().getInt(TYPE);
        // A bare Dialog is used, so each layout supplies all of its visible content and buttons.
        final Dialog dialog = new Dialog(getActivity());
        // Nothing in this layout closes the dialog, so it ends only through system cancel, such as
        // the back key, or through the onPause dismissal.
        if (type == DialogType.no_button.ordinal()) {
            // The window feature must be requested before setContentView, or Android throws; each
            // branch keeps that order.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_no_button);
            Drawable d = new ColorDrawable(Color.BLACK);
            // Drawable alpha runs from 0, fully clear, to 255, opaque black behind the panel.
            d.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent)); // 透過率の設定
            dialog.getWindow().setBackgroundDrawable(d);
            // Stretching the window to full screen lets the dim cover everything, while the layout
            // places its own panel.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_no_button_message);
            textViewMessage.setText(message);
            if(msgSize != 0){
                textViewMessage.setTextSize(msgSize);
            }
        } else if (type == DialogType.ok_only.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok);
            Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent)); // 透過率の設定
            dialog.getWindow().setBackgroundDrawable(d);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            textViewMessage.setText(message);
            ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button first stops all voices, then notifies the listener, then
                    // cancels. Cancel dismisses the dialog, so a CommonDialogListener2 gets
                    // onOKClick first and onDismiss after it.
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if (commonDialogListener != null)
                        commonDialogListener.onOKClick();
                    dialog.cancel();
                }
            });

            TextView textViewOK = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            textViewOK.setTypeface(fontHeavy);
            textViewOK.setText(getString(R.string.dialog_ok_button_text));
            textViewOK.setTypeface(fontHeavy);

            // Button size is applied only inside the msgSize check.
            if(msgSize != 0){
                textViewMessage.setTextSize(msgSize);
                textViewOK.setTextSize(btnSize);
            }

        } else if (type == DialogType.ok_cancel.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok_cancel);
            Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent)); // 透過率の設定
            dialog.getWindow().setBackgroundDrawable(d);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The ok_cancel, custom and checkbox layouts reuse the same view ids for the message
            // and OK parts, so the lookups match across types.
            TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            textViewMessage.setText(message);
            ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if (commonDialogListener != null)
                        commonDialogListener.onOKClick();
                    dialog.cancel();
                }
            });
            ImageButton buttonCancel = (ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if (commonDialogListener != null)
                        commonDialogListener.onCancelClick();
                    dialog.cancel();
                }
            });

            TextView textViewOK = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            textViewOK.setTypeface(fontHeavy);
            textViewOK.setText(getString(R.string.dialog_ok_button_text));

            TextView textViewCancel = (TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            textViewCancel.setTypeface(fontHeavy);
            textViewCancel.setText(getString(R.string.dialog_cancel_button_text));

            if(msgSize != 0){
                textViewMessage.setTextSize(msgSize);
                textViewOK.setTextSize(btnSize);
                textViewCancel.setTextSize(btnSize);
            }

        } else if (type == DialogType.custom.ordinal()) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent)); // 透過率の設定
            dialog.getWindow().setBackgroundDrawable(d);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Only the custom layout has a title view; a factory without a title leaves the title
            // argument absent here.
            TextView textViewTitle = (TextView) dialog.findViewById(R.id.dialog_title);
            textViewTitle.setText(title);
            TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            textViewMessage.setText(message);

            ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if (commonDialogListener != null)
                        commonDialogListener.onOKClick();
                    dialog.cancel();
                }
            });
            ImageButton buttonCancel = (ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if (commonDialogListener != null)
                        commonDialogListener.onCancelClick();
                    dialog.cancel();
                }
            });

            TextView textViewOK = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            textViewOK.setTypeface(fontHeavy);
            // Button labels come from the arguments rather than from string resources.
            textViewOK.setText(ok);

            TextView textViewCancel = (TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            textViewCancel.setTypeface(fontHeavy);
            textViewCancel.setText(ng);

            // Here the title size also depends on msgSize being non-zero.
            if(msgSize != 0){
                textViewMessage.setTextSize(msgSize);
                if(titleSize != 0){
                    textViewTitle.setTextSize(titleSize);
                }
                textViewOK.setTextSize(btnSize);
                textViewCancel.setTextSize(btnSize);
            }
        } else if (type == DialogType.ok_cancel_checkbox.ordinal()) { // Message/Ok/Cancel/CheckBox
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok_cancel_checkbox);
            Drawable d = new ColorDrawable(Color.BLACK);
            d.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent)); // 透過率の設定
            dialog.getWindow().setBackgroundDrawable(d);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            TextView textViewMessage = (TextView) dialog.findViewById(R.id.dialog_ok_message);
            textViewMessage.setText(message);

            // The checkbox is final so both click handlers can read its state at the moment of the
            // click.
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);
            checkBox.setText(checkboxMessage);

            ImageButton buttonOK = (ImageButton) dialog.findViewById(R.id.dialog_ok_buttonOK);
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    // This type reports only to the check listener; a plain CommonDialogListener
                    // set on this dialog receives nothing.
                    if (commonDialogCheckListener != null)
                        commonDialogCheckListener.onOKClick(checkBox.isChecked());
                    dialog.cancel();
                }
            });
            ImageButton buttonCancel = (ImageButton) dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoicePlayer.newInstance(getContext()).stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    if (commonDialogCheckListener != null)
                        commonDialogCheckListener.onCancelClick(checkBox.isChecked());
                    dialog.cancel();
                }
            });

            TextView textViewOK = (TextView) dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            textViewOK.setTypeface(fontHeavy);
            textViewOK.setText(getString(R.string.dialog_ok_button_text));

            TextView textViewCancel = (TextView) dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            textViewCancel.setTypeface(fontHeavy);
            textViewCancel.setText(getString(R.string.dialog_cancel_button_text));

            if(msgSize != 0){
                textViewMessage.setTextSize(msgSize);
                textViewOK.setTextSize(btnSize);
                textViewCancel.setTextSize(btnSize);
            }

        }

        // A type matching no branch returns an empty Dialog with no content view.
        return dialog;
    }


    @Override
    public void onPause() {
        super.onPause();
        if(isPauseClose) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.commonDialogListener2 != null)
            this.commonDialogListener2.onDismiss();
    }


}
