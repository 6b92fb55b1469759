/*
 * Binds voice rows, each with script text and a play button. The row whose id equals
 * VoiceAlbumFragment's selected voice id shows its colour view and a fully opaque button. Tapping
 * the text or the button calls playTrialVoice. That method starts trial playback and clears the
 * previous row's mark, tracked in the static selectedView and selectedImageButton. It then marks
 * the tapped row, records its id, and schedules a timer for the voice length plus 500 ms. When the
 * timer fires it posts a Runnable through mHandler that clears the mark, sets the selected id to 0
 * and refreshes the list. Because the two selection fields are static, every adapter instance
 * shares them.
 */
package com.fenridor.Illyaalarm;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.VoiceData;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.VoicePlayer;

import io.realm.RealmResults;

import java.util.Timer;
import java.util.TimerTask;

public class AlbumVoiceSetAdapter extends BaseAdapter {

    private class TransStructure{
        int voiceNo;
        String script;
    }

    //定数定義
    private final float onImageButtonAlpha = 1.00f;
    /**
     * Button opacity for rows that are not selected; onImageButtonAlpha (1.00) is used for the
     * selected row.
     */
    private final float offImageButtonAlpha = 0.30f;

    //メンバ変数
    private Drawable speakerDrawable = null;    // 再生ボタン画像
    private Timer timer = null;                 //　カウント用タイマ
    private Handler mHandler = null;
    private Runnable runnable = null;
    /**
     * Static, so every instance shares them. They let the next tap hide the previous row's mark,
     * and the constructor resets both to null.
     */
    private static View selectedView = null;
    private static ImageButton selectedImageButton = null;


    private RealmResults<VoiceData> voiceDatas = null;
    private LayoutInflater layoutInflater = null;
    private VoicePlayer voicePlayer = null;
    private Typeface fontHeavy = null;

    public AlbumVoiceSetAdapter(Context context, RealmResults<VoiceData> voiceDatas) {
        VariableClass.dbg(context);					// ログ関連処理

        // Resets every field, the two static selection fields included, so a new adapter does not
        // touch a row marked by an earlier one.
        this.timer = null;
        this.mHandler = null;
        this.runnable = null;
        this.voiceDatas = null;
        this.layoutInflater = null;
        this.voicePlayer = null;
        this.selectedView = null;
        this.selectedImageButton = null;
        this.speakerDrawable = null;
        this.fontHeavy = null;

        this.voiceDatas = voiceDatas;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.voicePlayer = VoicePlayer.newInstance(context);
        // This first Timer has no tasks; the first playTrialVoice cancels it and creates a new
        // one.
        this.timer = new Timer();
        // Bound to the looper of the thread that builds the adapter, so the timer's Runnable runs
        // on that thread rather than on the timer thread.
        this.mHandler = new Handler();
        this.speakerDrawable = ContextCompat.getDrawable(context, R.drawable.btn_play_off);
        this.fontHeavy = VariableClass.getFontHeavyTypeface(context);
    }

    @Override
    public int getCount() { return voiceDatas.size(); }

    @Override
    public Object getItem(int i) { return voiceDatas.get(i); }

    @Override
    public long getItemId(int i) { return voiceDatas.get(i).getId(); }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        View view = convertView;

        if(view == null){
            view = layoutInflater.inflate(R.layout.custom_listview_content_album_voice, null);
        }

        TextView textView = (TextView) view.findViewById(R.id.custom_listview_album_voice_title);
        if(textView != null){
            textView.setTypeface(fontHeavy);
        }
        final ImageButton playImageButton = (ImageButton) view.findViewById(R.id.custom_listview_album_voice_image_button);
        ImageView selectedColorView = (ImageView) view.findViewById(R.id.custom_listview_album_voice_selectedColor);

        //選択時の表示変化
        if(VoiceAlbumFragment.getSelectedVoiceID() == voiceDatas.get(position).getId()){
            if(selectedColorView != null){
                selectedColorView.setVisibility(View.VISIBLE);
            }
            if(playImageButton != null){
                playImageButton.setAlpha(onImageButtonAlpha);
            }
        }
        else{
            if(selectedColorView != null){
                selectedColorView.setVisibility(View.INVISIBLE);
            }
            if(playImageButton != null){
                playImageButton.setAlpha(offImageButtonAlpha);
            }
        }

        if(textView != null){
            textView.setText(voiceDatas.get(position).getScriptSB(view.getContext()));
            textView.setClickable(true);
            // The row's colour view is stored as a tag so each click listener can hand it to
            // playTrialVoice. Tags and listeners are set again on every getView call, so a
            // recycled view always refers to its current position.
            textView.setTag(selectedColorView);
            final View convertViewX = view;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTrialVoice(voiceDatas.get(position), (ImageView)v.getTag() ,playImageButton,position);
                    //背景色の高さ
                    ImageView iv = (ImageView)convertViewX.findViewById(R.id.custom_listview_album_voice_selectedColor);
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    // Stretches the colour view to the row's measured height so the highlight
                    // covers the whole row, however many lines the script takes.
                    lp.height = convertViewX.getMeasuredHeight();
                    iv.setLayoutParams(lp);
                }
            });
        }

        if(playImageButton != null) {
            playImageButton.setImageDrawable(speakerDrawable);
            playImageButton.setTag(selectedColorView);
            final View convertViewX = view;
            playImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTrialVoice(voiceDatas.get(position), (ImageView)v.getTag(), playImageButton,position);
                    //背景色の高さ
                    ImageView iv = (ImageView)convertViewX.findViewById(R.id.custom_listview_album_voice_selectedColor);
                    ViewGroup.LayoutParams lp = iv.getLayoutParams();
                    lp.height = convertViewX.getMeasuredHeight();
                    iv.setLayoutParams(lp);

                }
            });
        }

        return view;
    }

    //試聴ボタンManager
    private void playTrialVoice(VoiceData voiceData, final ImageView imageView, final ImageButton imgButton,final int position){
        //再生
        if(voicePlayer != null){
            // Playback is started first, and the mark handling below follows it.
            voicePlayer.trialPlay(voiceData);
        }
        //前回のものを戻す
        if(selectedView != null){
            selectedView.setVisibility(View.INVISIBLE);
        }
        if(selectedImageButton != null) {
            selectedImageButton.setAlpha(offImageButtonAlpha);
        }
        // The selected id is 0 from here until the new id is set below.
        VoiceAlbumFragment.setSelectedVoiceID(0);
        //タイマが設定されている場合は中止する（ボイス再生中時）
        if(timer != null){
            // Cancelling the earlier timer, and removing any Runnable it has already posted, keeps
            // the earlier playback's reset from clearing the new mark.
            timer.cancel();
        }
        if(mHandler != null && runnable != null){
            mHandler.removeCallbacks(runnable);
        }
        if(imageView != null){
            imageView.setVisibility(View.VISIBLE);
        }
        if(imgButton != null){
            imgButton.setAlpha(onImageButtonAlpha);
        }
        VoiceAlbumFragment.setSelectedVoiceID(voiceData.getId());
        selectedView = imageView;
        selectedImageButton = imgButton;

        //残り時間のカウントを開始する
        timer = new Timer(true);
        // The schedule is fixed-rate, but the first run cancels the timer, so the reset happens
        // once. With getTime() returning 3, the delay is 3*1000+500 = 3500 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Storing the Runnable in the field lets a later tap or finalize remove it before
                // it has run.
                mHandler.post(runnable = new Runnable() {
                    @Override
                    public void run() {
                        if(timer != null) {
                            timer.cancel();
                        }
                        if(mHandler != null){
                            mHandler.removeCallbacks(runnable);
                        }
                        if(selectedView != null){
                            selectedView.setVisibility(View.INVISIBLE);
                        }
                        if(selectedImageButton != null) {
                            selectedImageButton.setAlpha(offImageButtonAlpha);
                        }
                        VoiceAlbumFragment.setSelectedVoiceID(0);
                        // Rebinding the rows redraws their alpha and visibility for a selected id
                        // of 0.
                        notifyDataSetChanged();
                    }
                });
            }
        }, voiceData.getTime() * 1000 + 500 , voiceData.getTime() * 1000 +500);   // ボイス再生時間 + 0.5秒


    }

    /**
     * When the adapter is finalized, this stops any pending timer and posted reset so neither acts
     * afterwards.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mHandler != null) {
            if (runnable != null) {
                mHandler.removeCallbacks(runnable);
                runnable = null;
            }
            mHandler = null;
        }

        voiceDatas = null;

        if(voicePlayer != null){
            voicePlayer = null;
        }

        layoutInflater = null;
        speakerDrawable = null;
        fontHeavy = null;
    }
}
