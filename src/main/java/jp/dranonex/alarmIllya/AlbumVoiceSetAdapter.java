/*
 * Builds the voice album rows from a Realm result of VoiceData and plays a trial of a voice when
 * its text or play button is tapped. The constructor may load a translation table from an asset
 * file chosen by the translate string resource. When the translate flag in shared preferences is
 * 1, getView appends the matching translation in gray. A tap goes through playTrialVoice: it
 * starts playback, moves the highlight and the bright button to that row, and records the voice ID
 * in VoiceAlbumFragment. It then schedules a timer that clears the highlight after the voice's
 * time plus 500 ms. The highlighted view and button live in static fields.
 */
package jp.dranonex.alarmIllya;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import jp.dranonex.alarmIllya.dataModel.VoiceData;
import jp.dranonex.alarmIllya.etc.VariableClass;
import jp.dranonex.alarmIllya.etc.VoicePlayer;

/**
 * AlbumVoiceSetクラス専用のアダプター
 * ボイスアルバム一覧画面
 *
 */
public class AlbumVoiceSetAdapter extends BaseAdapter {

    /**
     * The selected row's play button is fully opaque and every other row's is drawn at 0.3; both
     * getView and playTrialVoice apply these values.
     */
    private final float onImageButtonAlpha = 1;//オンの時の透過率
    private final float offImageButtonAlpha = 0.3f;//オフの時の透過率

    private RealmResults<VoiceData> voiceDatas;
    private VoicePlayer voicePlayer;
    private LayoutInflater layoutInflater;
    /**
     * Static, so every adapter instance shares the highlight; each constructor resets both to
     * null, dropping whatever an earlier adapter had highlighted.
     */
    private static View selectedView; //選択として表示中のview
    private static ImageButton selectedImageButton;//選択中のImageButton

    /**
     * A cancelled java.util.Timer cannot schedule again, so each playback cancels this one and
     * creates a fresh daemon Timer.
     */
    private Timer timer = null;
    /**
     * Bound to the looper of the thread that builds the adapter; the timer thread posts through it
     * so the highlight reset runs on that thread.
     */
    private Handler mHandler = null;
    /**
     * Holds the last posted reset task so a new playback or finalize can remove it before it runs.
     */
    private Runnable runnable = null;

    private Drawable speakerDrawable = null;

    private Typeface fontHeavy = null;

    /**
     * コンストラクタ
     *
     * @param context
     * @param voiceDatas
     */
    public AlbumVoiceSetAdapter(Context context, RealmResults<VoiceData> voiceDatas) {
        VariableClass.dbg(context);

        selectedView = null;
        selectedImageButton = null;

        this.voiceDatas = voiceDatas;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.voicePlayer = VoicePlayer.newInstance(context);

        //Timerオブジェクトを生成
        timer = new Timer();
        mHandler = new Handler();

        //画像リソースを最適化済みのDrawableとして取得
        this.speakerDrawable = ContextCompat.getDrawable(context, R.drawable.btn_play_off);
        this.fontHeavy = VariableClass.getFontHeavyTypeface(context);
        // 英語翻訳モードか中国語翻訳モードかを取得し、モードに合致する翻訳ファイル名をセット
        String translate = context.getString(R.string.translate);
        // Stays empty when the translate string matches neither the English nor the Chinese value;
        // then no file is read and transList is not created.
        String translateLanguageFileName = "";
        if (translate.equals(context.getString(R.string.translate_en))) {
            translateLanguageFileName = context.getString(R.string.translateFileName_en);
        } else if (translate.equals(context.getString(R.string.translate_cn))) {
            translateLanguageFileName = context.getString(R.string.translateFileName_cn);
        }

        //翻訳ファイルが存在するなら
        if (translateLanguageFileName.length() > 0) {
            transList = new ArrayList<>();

            // ファイルマネージャーを設定
            AssetManager manager = context.getResources().getAssets();
            InputStream translateLanguageInputStream = null;
            try {
                // ファイルを開く
                translateLanguageInputStream = manager.open(translateLanguageFileName);
                // ファイルストリームから文字リーダを経由してバッファードリーダを生成
                InputStreamReader inputStreamReader = new InputStreamReader(translateLanguageInputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                // ループ用のバッファ
                String lineBuffer;
                // Counts the lines read so far, so 0 marks the header line.
                int titleCnt = 0;
                // The first line is a header and is skipped; each later line is read as
                // voiceNo,script split at the first comma; the script keeps any commas of its own.
                while (true) {
                    // 一行読む
                    lineBuffer = bufferedReader.readLine();
                    // 行が存在するなら(最後の行まで読んだなら null が返ってくる)
                    if (lineBuffer != null) {
                        //一行目以外なら
                        if (titleCnt != 0) {
                            // 文字列の分割を利用して解析
                            ArrayList<String> list = new ArrayList<>();
                            StringTokenizer stToken = new StringTokenizer(lineBuffer, ",");
                            String voiceNo = stToken.nextToken();
                            String script = stToken.nextToken("").replaceFirst("^,+", "");
                            // ヘルパーのデータ構造体を使って読込んだデータをリストに保存
                            TransStructure readData = new TransStructure();
                            // parseInt throws on a non-numeric voice number, and nextToken above
                            // throws when nothing follows the number; either way the catch ends
                            // reading and keeps the entries added so far.
                            readData.VoiceNo = Integer.parseInt(voiceNo);
                            readData.Script = script;
                            transList.add(readData);
                        }
                        // 一行目は項目行（読み飛ばす）
                        titleCnt++;
                    } else {
                        // ループを抜ける
                        break;
                    }
                }
            } catch (Exception e) {//ファイル読み込みのエラー
                e.printStackTrace();
            } finally {
                // Closed in finally so the asset stream is released whether the loop finished or
                // threw.
                if (translateLanguageInputStream != null) {
                    try {
                        translateLanguageInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //end public AlbumVoiceSetAdapter


    /**
     * ResultSetの数を取得
     *
     * @return ResultSetの数
     */
    @Override
    public int getCount() {
        return voiceDatas.size();
    }


    /**
     * ResultSetのposition番目のレコードを取得
     *
     * @param position ResultSetのposition番目
     * @return position番目のオブジェクト
     */
    @Override
    public Object getItem(int position) {
        return voiceDatas.get(position);
    }


    /**
     * ResultSetのposition番目のレコードのIDを取得
     *
     * @param position ResultSetのposition番目
     * @return position番目のレコードのID
     */
    @Override
    public long getItemId(int position) {
        // The voice ID returned here is the same value compared with VoiceAlbumFragment's selected
        // ID and with translation numbers.
        return voiceDatas.get(position).getId();
    }


    /**
     * リスト項目を1個生成
     *
     * @param position    取得する要素のResultSetのposition
     * @param convertView 使いまわす要素
     * @param parent      ListView
     * @return 生成したリスト項目
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //VIEWがnullの場合、XMLをVIEWに変換する
        if (convertView == null) {
            //VIEWを生成
            convertView = layoutInflater.inflate(R.layout.custom_listview_content_album_voice, null);
        }

        //イベントリスナー内で使うために行のViewを保持
        final View rowView = convertView;

        //タイトル部分を設定（表題部分）
        TextView textView = (TextView) convertView.findViewById(R.id.custom_listview_album_voice_title);
        if (textView != null) {
            // The same Typeface, loaded once in the constructor, is applied to each row title.
            textView.setTypeface(fontHeavy);
        }

        //プレイボタンを設定
        final ImageButton playImageButton = (ImageButton) convertView.findViewById(R.id.custom_listview_album_voice_image_button);

        //選択中のボイスを示す色を先に読込
        final ImageView voice_selectedColor = (ImageView) convertView.findViewById(R.id.custom_listview_album_voice_selectedColor);

        //選択中のボイスなら選択色を表示
        if (VoiceAlbumFragment.getSelectedVoiceID() == voiceDatas.get(position).getId()) {
            // Selection comes from VoiceAlbumFragment's stored ID, so after playTrialVoice records
            // a voice and the list redraws, only that voice's row shows the highlight and the
            // bright button.
            if (voice_selectedColor != null) {
                voice_selectedColor.setVisibility(View.VISIBLE);
            }
            if (playImageButton != null) {
                playImageButton.setAlpha(onImageButtonAlpha);
            }
        } else {
            if (voice_selectedColor != null) {
                voice_selectedColor.setVisibility(View.INVISIBLE);
            }
            if (playImageButton != null) {
                playImageButton.setAlpha(offImageButtonAlpha);
            }
        }

        // TITLE（セリフ）の設定
        if (textView != null) {
            // Rebuilt on every getView, and the flag is reread from shared preferences each time,
            // so a changed flag shows on the next redraw.
            SpannableStringBuilder str = new SpannableStringBuilder();
            // SharedPreferences "m_prefs"　の読み込み取得
            SharedPreferences m_prefs = convertView.getContext().getSharedPreferences(convertView.getResources().getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
            // SharedPreferences translate_flag の読み込み取得
            int translateFlag = m_prefs.getInt((convertView.getResources().getString(R.string.shared_preferences_translate_flag)), 0);

            // For script Hi and translation Yo the text is Hi(Yo), length 6. Indexes 0 to 2 stay
            // at normal size; 2 to 6, parentheses included, are 0.9 size and gray. With no
            // matching voice number the translation is empty and the row reads Hi().
            if (translateFlag == 1) {//翻訳モード
                // 翻訳ファイルに該当のボイスNoが存在するか調べます
                SpannableStringBuilder transStr = new SpannableStringBuilder();
                // Linear search where the first entry whose VoiceNo equals the voice ID wins, so a
                // later duplicate number in the file is never shown.
                for (int zz = 0; zz < transList.size(); zz++) {
                    if (voiceDatas.get(position).getId() == transList.get(zz).VoiceNo) {
                        transStr.append(transList.get(zz).Script);
                        break;
                    }
                }
                // 元のスクリプトと翻訳スクリプトをセット
                str.append(voiceDatas.get(position).getScript() + "(" + transStr + ")");
                // 元のスクリプトサイズを変える（1.0のまま）
                str.setSpan(new RelativeSizeSpan(1.0f), 0, voiceDatas.get(position).getScript().length(), 0);
                // 翻訳スクリプトのサイズを変える
                str.setSpan(new RelativeSizeSpan(0.9f), voiceDatas.get(position).getScript().length(), str.length(), 0);
                // 翻訳スクリプトの文字色を変える
                str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(convertView.getContext(), R.color.cancel_gray)), voiceDatas.get(position).getScript().length(), str.length(), 0);

            } else {
                //通常モードなら
                // スクリプトをセット
                str.append(voiceDatas.get(position).getScript());
            }
            textView.setText(str);
            textView.setClickable(true);
            // The tag carries this row's highlight view, so the click handler gets it from
            // v.getTag(); the play button is tagged the same way below.
            textView.setTag(voice_selectedColor);
            //テキストに対してもクリックイベント
            textView.setOnClickListener(new View.OnClickListener() {
                // Listeners are set again on every getView, so a recycled row always plays the
                // voice at its current position.
                @Override
                public void onClick(View v) { // v はテキストビュー

                    //音声再生＋ボタンを光らせる
                    playTrialVoice(voiceDatas.get(position), (ImageView) v.getTag(), playImageButton, position);

                    //選択色のViewの高さを行の高さに合わせる
                    final ImageView voice_selectedColor = (ImageView) rowView.findViewById(R.id.custom_listview_album_voice_selectedColor);
                    ViewGroup.LayoutParams layoutParams = voice_selectedColor.getLayoutParams();
                    // Stretches the highlight to the row's measured height after playback has made
                    // it visible; the play button handler below does the same.
                    layoutParams.height = rowView.getMeasuredHeight();
                    voice_selectedColor.setLayoutParams(layoutParams);
                }
            });
        }

        //プレイボタンにクリック判定をつける
        if (playImageButton != null) {

            // Every row gets the one drawable instance loaded in the constructor.
            playImageButton.setImageDrawable(speakerDrawable);
            playImageButton.setTag(voice_selectedColor);
            //クリックイベント
            playImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // v はイメージボタン

                    //音声再生＋ボタンを光らせる
                    playTrialVoice(voiceDatas.get(position), (ImageView) v.getTag(), playImageButton, position);

                    //選択色のViewの高さを行の高さに合わせる
                    ImageView voice_selectedColor = (ImageView) rowView.findViewById(R.id.custom_listview_album_voice_selectedColor);
                    ViewGroup.LayoutParams layoutParams = voice_selectedColor.getLayoutParams();
                    layoutParams.height = rowView.getMeasuredHeight();
                    voice_selectedColor.setLayoutParams(layoutParams);
                }
            });
        }
        return convertView;
    }

    /**
     * 試聴ボイスを再生するメソッド（フレームも更新）
     *
     * @param voiceData
     */
    private void playTrialVoice(VoiceData voiceData, ImageView selectedView,
                                ImageButton selectedImageButton, int position) {
        //音声再生
        if (voicePlayer != null) {
            // Playback starts before the highlight moves; the steps below do not depend on its
            // outcome.
            voicePlayer.trialPlay(voiceData);
        }

        //選択されているviewを非表示
        if (this.selectedView != null) {
            // Here the parameters shadow the static fields: this.selectedView and
            // this.selectedImageButton are the previous row's, and the unqualified names are the
            // row just tapped.
            this.selectedView.setVisibility(View.INVISIBLE);
        }
        //選択されているイメージボタンを暗くする
        if (this.selectedImageButton != null) {
            this.selectedImageButton.setAlpha(offImageButtonAlpha); //alphaの設定した変数
        }

        //選択中ボイスidをクリア
        VoiceAlbumFragment.setSelectedVoiceID(0);

        //タイマーキャンセル、ハンドラからランナブルを削除
        if (timer != null) {
            // Stops a reset pending from an earlier playback so it cannot hide the new row's
            // highlight.
            timer.cancel();
        }
        if (mHandler != null && runnable != null) {
            // Also removes a reset already posted to the handler but not yet run.
            mHandler.removeCallbacks(runnable);
        }

        //今選択した view を表示
        if (selectedView != null) {
            selectedView.setVisibility(View.VISIBLE);
        }
        //選択したイメージボタンを明るくする
        if (selectedImageButton != null) {
            selectedImageButton.setAlpha(onImageButtonAlpha);
        }

        // ボイスIDを選択済みとして記録
        VoiceAlbumFragment.setSelectedVoiceID(voiceData.getId());
        // 音声再生した対象のボイスの view を選択中の view として記録する。
        this.selectedView = selectedView;
        // Remembered so the next playback, or the timer's reset, can dim and hide this row.
        this.selectedImageButton = selectedImageButton;

        //タイマ等をスタート
        //Timerオブジェクトを生成（デーモンスレッド）
        timer = new Timer(true);

        // Scheduled at a fixed rate, but the posted task cancels the timer on its first run, so
        // the reset happens once. Delay and period are time times 1000 plus 500, so a time of 3
        // gives 3500 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            //タイマタスクから呼び出すメソッド
            @Override
            public void run() {
                //runnableオブジェクトを生成しメインスレッドで実行
                mHandler.post(runnable = new Runnable() {
                    //ハンドラ経由で呼び出すメソッド
                    @Override
                    public void run() {
                        //タイマキャンセル
                        if (timer != null) {
                            timer.cancel();
                        }
                        //ハンドラからランナブルを削除
                        if (mHandler != null) {
                            mHandler.removeCallbacks(runnable);
                        }
                        //選択されているviewを非表示
                        if (AlbumVoiceSetAdapter.this.selectedView != null) {
                            AlbumVoiceSetAdapter.this.selectedView.setVisibility(View.INVISIBLE);
                        }
                        //選択中のイメージボタンを暗くする
                        if (AlbumVoiceSetAdapter.this.selectedImageButton != null) {
                            AlbumVoiceSetAdapter.this.selectedImageButton.setAlpha(offImageButtonAlpha);
                        }
                        //選択中ボイスidをクリア
                        VoiceAlbumFragment.setSelectedVoiceID(0);
                        // Redraws the list so getView, now seeing selected ID 0, marks no row as
                        // selected.
                        notifyDataSetChanged();
                    }
                });
            }
        }, (voiceData.getTime() * 1000) + 500, (voiceData.getTime() * 1000) + 500); // 再生時間をミリ秒に変換し500ms加算
    }

    @Override
    //デストラクタ //GCが呼び出さないとダメ
    protected void finalize() throws Throwable {
        // Cancels the timer and removes any pending reset when the adapter is collected, then
        // drops its references.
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

        if (voicePlayer != null) {
            voicePlayer = null;
        }

        layoutInflater = null;
        speakerDrawable = null;

        fontHeavy = null;
    }
    // 翻訳データ構造
    private class TransStructure {
        /**
         * Voice ID the translation belongs to, compared with VoiceData.getId() in getView.
         */
        int VoiceNo;
        String Script;
    }
    /**
     * Created only when a translation file name was chosen, and filled in file order.
     */
    List<TransStructure> transList;
}
