/*
 * Builds a full-screen dialog with a translucent black backdrop in one of five layouts, chosen by
 * DialogType. A factory method packs the texts and the type's ordinal into the arguments Bundle.
 * onCreateDialog later reads them back and branches on that ordinal to inflate the layout, fill
 * its texts and wire its buttons. Each button stops all voices through VoicePlayer, then calls the
 * listener set with setListenerFragment or setCheckListenerFragment, then cancels the dialog. The
 * dialog is dismissed whenever the fragment pauses.
 */
package jp.dranonex.alarmIllya.etc;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.dranonex.alarmIllya.R;

public class CommonDialogFragment extends DialogFragment {

    /**
     * The factories store ordinal() and onCreateDialog compares against ordinal(), so both sides
     * depend on this constant order. A stored value that matches no branch yields an empty Dialog.
     */
    public enum DialogType
    {
        no_button,
        ok_only,
        ok_cancel,
        custom,
        ok_cancel_checkbox
    }

    /**
     * These are keys into the arguments Bundle. A key the chosen factory did not put reads back as
     * null from getString.
     */
    private static String TITLE = "title";
    private static String MESSAGE = "message";
    private static String BUTTON_OK = "button_ok";
    private static String BUTTON_NG = "button_ng";
    private static String TYPE = "type";
    private static String CHECKBOX_MESSAGE = "checkbox_message";
    /**
     * Used by the ok_only, ok_cancel and custom buttons. It is not kept in the arguments, so it
     * exists only on the instance the caller configured. While it is null, a tap just stops voices
     * and closes the dialog.
     */
    private CommonDialogListener commonDialogListener = null;
    /**
     * Used only by the ok_cancel_checkbox buttons. That type ignores commonDialogListener, and the
     * other types ignore this field.
     */
    private CommonDialogCheckListener commonDialogCheckListener = null;
    private static View.OnClickListener onClickListener;

    /**
     * Loaded again on every onCreateDialog and applied to the button captions.
     */
    private Typeface fontHeavy;

    /**
     * The empty public constructor lets Android recreate the fragment. All content comes from the
     * arguments Bundle, not from constructor parameters.
     */
    public CommonDialogFragment() {
    }

    /**
     * Suits no_button and ok_only. The title and button keys stay absent, so a type that reads
     * them, such as custom, gets null for each.
     */
    public static CommonDialogFragment newInstance(String message,
                                                   DialogType type) {
        CommonDialogFragment frag = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putInt(TYPE, type.ordinal());
        frag.setArguments(args);
        return frag;
    }

    /**
     * This is the only factory that stores a title and button captions, which only the custom
     * branch reads. The other branches take their captions from string resources.
     */
    public static CommonDialogFragment newInstance(String title, String message, String buttonOK,
                                                   String buttonNG, DialogType type) {
        CommonDialogFragment frag = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(BUTTON_OK, buttonOK);
        args.putString(BUTTON_NG, buttonNG);
        args.putInt(TYPE, type.ordinal());
        frag.setArguments(args);
        return frag;
    }

    /**
     * Stores the checkbox label for ok_cancel_checkbox. With any other type, CHECKBOX_MESSAGE is
     * read but never shown.
     */
    public static CommonDialogFragment newInstance(String message, String checkbox_message, DialogType type) {
        CommonDialogFragment frag = new CommonDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        args.putString(CHECKBOX_MESSAGE, checkbox_message);
        args.putInt(TYPE, type.ordinal());
        frag.setArguments(args);
        return frag;
    }

    // ダイアログのイベント毎の処理を、ダイアログを呼び出したFragment(commonDialogListener)に行わせる
    public void setListenerFragment(CommonDialogListener listener) {
        // The field is read at click time, so it can be set after newInstance as long as that
        // happens before the user taps.
        commonDialogListener = listener;
    }

    /**
     * Consulted only by the ok_cancel_checkbox buttons.
     */
    public void setCheckListenerFragment(CommonDialogCheckListener listener) {
        commonDialogCheckListener = listener;
    }

    /**
     * Every branch follows the same order. requestWindowFeature comes before setContentView,
     * because Android requires window features before content is added. Then a black background
     * with alpha from a resource and a MATCH_PARENT layout make the dialog cover the screen. Last,
     * texts and buttons are found by id inside that layout.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        fontHeavy =  VariableClass.getFontHeavyTypeface(getContext());
        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        final String button_OK_title = getArguments().getString(BUTTON_OK);
        final String button_NG_title = getArguments().getString(BUTTON_NG);
        String checkbox_message = getArguments().getString(CHECKBOX_MESSAGE);
        // Example: newInstance(msg, DialogType.ok_only) stored 1, which matches the second branch
        // below.
        int type = getArguments().getInt(TYPE);

        // A plain Dialog, so all visible parts come from the custom layouts. If type matches none
        // of the branches, it is returned with no content view.
        final Dialog dialog = new Dialog(getActivity());

        // No buttons are wired here, so this dialog closes only through a platform cancel, such as
        // Back, or the dismiss in onPause.
        if (type == DialogType.no_button.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_no_button); //xmlをview化
            ColorDrawable backDrawable = new ColorDrawable(Color.BLACK);
            // ColorDrawable alpha runs from 0 to 255. The value comes from one integer resource
            // shared by all five branches.
            backDrawable.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(backDrawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            TextView messageTextView = dialog.findViewById(R.id.dialog_no_button_message);
            messageTextView.setText(message);

        } else if (type == DialogType.ok_only.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok); //xmlをview化
            ColorDrawable backDrawable = new ColorDrawable(Color.BLACK);
            backDrawable.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(backDrawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            TextView messageTextView = dialog.findViewById(R.id.dialog_ok_message);
            messageTextView.setText(message);

            ImageButton okButton = dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Voices stop before the listener runs, whether or not a listener is set.
                    final VoicePlayer player = VoicePlayer.newInstance(getContext());
                    player.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    //「OK」が押された時の処理をFragmentに行わせる
                    if (commonDialogListener != null) {
                        commonDialogListener.onOKClick();
                    }

                    // cancel() closes the dialog only after the listener returns, so the listener
                    // runs while the dialog is still shown.
                    dialog.cancel();

                }
            });

            TextView okButtonText = dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            okButtonText.setTypeface(fontHeavy);
            okButtonText.setText(getString(R.string.dialog_ok_button_text));
            okButtonText.setTypeface((fontHeavy));



        } else if (type == DialogType.ok_cancel.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok_cancel); //xmlをview化
            ColorDrawable backDrawable = new ColorDrawable(Color.BLACK);
            backDrawable.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(backDrawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // The ok_cancel layout uses the same id names as the ok layout, so these lookups match
            // the ok_only branch.
            TextView messageTextView = dialog.findViewById(R.id.dialog_ok_message);
            messageTextView.setText(message);

            ImageButton okButton = dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final VoicePlayer player = VoicePlayer.newInstance(getContext());
                    player.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    //「OK」が押された時の処理をFragmentに行わせる
                    if (commonDialogListener != null) {
                        commonDialogListener.onOKClick();
                    }

                    dialog.cancel();

                }
            });

            // Cancel follows the same flow as OK but calls onCancelClick.
            ImageButton cancelButton = dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final VoicePlayer player = VoicePlayer.newInstance(getContext());
                    player.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    //「Cancel」が押された時の処理をFragmentに行わせる
                    if (commonDialogListener != null) {
                        commonDialogListener.onCancelClick();
                    }

                    dialog.cancel();

                }
            });

            TextView okButtonText = dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            okButtonText.setTypeface(fontHeavy);
            okButtonText.setText(getString(R.string.dialog_ok_button_text));

            TextView cancelButtonText = dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            cancelButtonText.setTypeface(fontHeavy);
            cancelButtonText.setText(getString(R.string.dialog_cancel_button_text));

        } else if (type == DialogType.custom.ordinal()) {

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // custom is the only branch that fills a title view and takes its captions from the
            // arguments instead of string resources.
            dialog.setContentView(R.layout.dialog_custom); //xmlをview化
            ColorDrawable backDrawable = new ColorDrawable(Color.BLACK);
            backDrawable.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(backDrawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            TextView titleTextView = dialog.findViewById(R.id.dialog_title);
            titleTextView.setText(title);

            TextView messageTextView = dialog.findViewById(R.id.dialog_ok_message);
            messageTextView.setText(message);

            ImageButton okButton = dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final VoicePlayer player = VoicePlayer.newInstance(getContext());
                    player.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    //「OK」が押された時の処理をFragmentに行わせる
                    if (commonDialogListener != null) {
                        commonDialogListener.onOKClick();
                    }

                    dialog.cancel();

                }
            });

            ImageButton cancelButton = dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final VoicePlayer player = VoicePlayer.newInstance(getContext());
                    player.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    //「Cancel」が押された時の処理をFragmentに行わせる
                    if (commonDialogListener != null) {
                        commonDialogListener.onCancelClick();
                    }

                    dialog.cancel();

                }
            });

            TextView okButtonText = dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            okButtonText.setTypeface(fontHeavy);
            // The captions come from the Bundle. If the factory without captions was used, both
            // are null.
            okButtonText.setText(button_OK_title);

            TextView cancelButtonText = dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            cancelButtonText.setTypeface(fontHeavy);
            cancelButtonText.setText(button_NG_title);

        } else if (type == DialogType.ok_cancel_checkbox.ordinal()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ok_cancel_checkbox); //xmlをview化
            ColorDrawable backDrawable = new ColorDrawable(Color.BLACK);
            backDrawable.setAlpha(getResources().getInteger(R.integer.dialog_background_transparent));
            dialog.getWindow().setBackgroundDrawable(backDrawable);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            TextView messageTextView = dialog.findViewById(R.id.dialog_ok_message);
            messageTextView.setText(message);

            // It is final so both click handlers can read it. Its state is sampled when a button
            // is tapped, not when the box changes.
            final CheckBox checkBox = dialog.findViewById(R.id.dialog_checkbox);
            checkBox.setText(checkbox_message);

            ImageButton okButton = dialog.findViewById(R.id.dialog_ok_buttonOK);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final VoicePlayer player = VoicePlayer.newInstance(getContext());
                    player.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    //「OK」が押された時の処理をFragmentに行わせる
                    if (commonDialogCheckListener != null) {
                        // The choice is reported with the checkbox state. Example: OK tapped with
                        // the box ticked calls onOKClick(true).
                        commonDialogCheckListener.onOKClick(checkBox.isChecked());
                    }

                    dialog.cancel();

                }
            });

            ImageButton cancelButton = dialog.findViewById(R.id.dialog_cancel_buttonCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final VoicePlayer player = VoicePlayer.newInstance(getContext());
                    player.stopAllVoices(VoicePlayer.PlayModeType.ALL);
                    //「Cancel」が押された時の処理をFragmentに行わせる
                    if (commonDialogCheckListener != null) {
                        // Cancel also reports the checkbox state, so the caller gets it whichever
                        // button is pressed.
                        commonDialogCheckListener.onCancelClick(checkBox.isChecked());
                    }

                    dialog.cancel();

                }
            });

            TextView okButtonText = dialog.findViewById(R.id.dialog_ok_buttonOK_title);
            okButtonText.setTypeface(fontHeavy);
            okButtonText.setText(getString(R.string.dialog_ok_button_text));

            TextView cancelButtonText = dialog.findViewById(R.id.dialog_cancel_buttonCancel_title);
            cancelButtonText.setTypeface(fontHeavy);
            cancelButtonText.setText(getString(R.string.dialog_cancel_button_text));
        }

        // The dialog is returned whichever branch ran, and Android shows it when the fragment is
        // shown.
        return dialog;
    }

    /**
     * Callback for the types without a checkbox. Both methods run before the dialog is cancelled.
     */
    public interface CommonDialogListener {
        void onOKClick();

        void onCancelClick();
    }

    /**
     * Callback for ok_cancel_checkbox. is_checked is the checkbox state at the moment of the tap.
     */
    public interface CommonDialogCheckListener {
        void onOKClick(boolean is_checked);

        void onCancelClick(boolean is_checked);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever the fragment pauses, for example when the app goes to the
        // background. It is therefore not open on return, and must be shown again if it is still
        // needed.
        dismiss();
    }
}
