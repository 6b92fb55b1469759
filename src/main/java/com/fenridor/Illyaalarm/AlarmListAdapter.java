/*
 * Feeds the alarm list screen from stored AlarmSetting records and lets the user add alarms and
 * switch them on or off. The constructor and reLoad query every AlarmSetting from the Realm
 * returned by VariableClass.getRealm and sort them by id ascending. getCount, getItem and getView
 * all read that same result set. Each row shows the name, a zero-padded time and a bracketed list
 * of repeat days. Its switch writes isAlarmON back inside a Realm transaction and then schedules
 * or cancels the alarm through VariableClass. add builds a new record from the first data row of a
 * default CSV, stamped with the current time, and then redraws the list.
 */
package com.fenridor.Illyaalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenridor.Illyaalarm.dataModel.AlarmSetting;
import com.fenridor.Illyaalarm.etc.VariableClass;
import com.fenridor.Illyaalarm.etc.ZUtils;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * アラーム一覧状態リスト.
 */
public class AlarmListAdapter extends BaseAdapter {
  private Context context = null;                     //コンテキスト.
  /**
   * Id-sorted query result. getView and the switch listener index it by row position, so a stored
   * position only matches an alarm while this result set stays the same.
   */
  private RealmResults<AlarmSetting> alarmSettings = null;     //データの保存場所.
  static final int REQUEST_CODE = 9919;

  /**
   * Layout resource that getView inflates for each new row.
   */
  private int resource = 0;
  /**
   * Used only by add, to scroll to the last row. It may be null.
   */
  private ListView listView = null;

  public AlarmListAdapter(Context tempContext, int tempResource, ListView tempListView){
    VariableClass.dbg(tempContext);
    this.context = tempContext;
    this.resource = tempResource;
    this.listView = tempListView;
    this.alarmSettings = VariableClass.getRealm(tempContext).where(AlarmSetting.class).findAll();
    // sort returns a new sorted result instead of reordering in place, so the field has to be
    // reassigned.
    this.alarmSettings = alarmSettings.sort("id", Sort.ASCENDING);
  }

  @Override
  public int getCount() {
    return alarmSettings.size();
  }

  @Override
  public Object getItem(int position) {
    // A position past the end returns null instead of throwing. getView makes the same bound check
    // before calling this.
    if ( position < alarmSettings.size() )
      return alarmSettings.get(position);
    else
      return null;
  }

  @Override
  public long getItemId(int position) {
    // -1 marks a position past the end. Inside the range, the row's stored alarm id is returned.
    if ( position < alarmSettings.size() )
      return alarmSettings.get(position).getId();
    else
      return -1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // The context must be an Activity, because its LayoutInflater inflates the row.
    Activity activity = (Activity) context;

    AlarmSetting tempItem;
    // A position past the end falls back to the first alarm so the row can still bind. The
    // visibility block at the end of getView then hides that row's views.
    if( position < alarmSettings.size() )
      tempItem = (AlarmSetting)getItem(position);
    else
      tempItem = (AlarmSetting)getItem(0);

    // Recycled rows are reused as they are. Only a new row inflates the layout, with a null
    // parent.
    if (convertView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      convertView = inflater.inflate(resource, null);
    }

    //アラームタイトル.
    TextView textView = (TextView) convertView.findViewById(R.id.cell_alarm_title);
    textView.setText(tempItem.getName());

    //アラーム時間.
    String str = String.format("%02d", tempItem.getHour())
        + ":" + String.format("%02d", tempItem.getMinute());
    textView = (TextView) convertView.findViewById(R.id.cell_alarm_time);
    // %02d pads single digits, so hour 7 and minute 5 show as 07:05.
    textView.setText(str);

    //アラーム繰り返し.
    StringBuilder tempText = new StringBuilder();
    // Each selected day is appended as its name plus week_segment, and the opening bracket is
    // written once, before the first day. Example: with Monday and Friday set, the text is the
    // opening bracket, Monday, segment, Friday, segment. The trailing segment is trimmed below.
    if( tempItem.isMonday() ) {
      if( tempText.length() == 0 )
        tempText.append(context.getString(R.string.pre_parentheses));
      tempText.append(context.getString(R.string.monday)+context.getString(R.string.week_segment));
    }

    if( tempItem.isTuesday() ) {
      if( tempText.length() == 0 )
        tempText.append(context.getString(R.string.pre_parentheses));
      tempText.append(context.getString(R.string.tuesday)+context.getString(R.string.week_segment));
    }

    if( tempItem.isWednesday() ) {
      if( tempText.length() == 0 )
        tempText.append(context.getString(R.string.pre_parentheses));
      tempText.append(context.getString(R.string.wednesday)+context.getString(R.string.week_segment));
    }

    if( tempItem.isThursday() ) {
      if( tempText.length() == 0 )
        tempText.append(context.getString(R.string.pre_parentheses));
      tempText.append(context.getString(R.string.thursday)+context.getString(R.string.week_segment));
    }

    if( tempItem.isFriday() ) {
      if( tempText.length() == 0 )
        tempText.append(context.getString(R.string.pre_parentheses));
      tempText.append(context.getString(R.string.friday)+context.getString(R.string.week_segment));
    }

    if( tempItem.isSaturday() ) {
      if( tempText.length() == 0 )
        tempText.append(context.getString(R.string.pre_parentheses));
      tempText.append(context.getString(R.string.saturday)+context.getString(R.string.week_segment));
    }

    if( tempItem.isSunday() ) {
      if( tempText.length() == 0 )
        tempText.append(context.getString(R.string.pre_parentheses));
      tempText.append(context.getString(R.string.sunday)+context.getString(R.string.week_segment));
    }

    // With no day selected, the text becomes the opening bracket plus week_not_set. Otherwise
    // deleteCharAt removes the last character, which is the end of the separator after the final
    // day.
    if( tempText.length() == 0 )
      tempText.append(context.getString(R.string.pre_parentheses)+context.getString(R.string.week_not_set));
    else
      tempText.deleteCharAt(tempText.length()-1);

    // The closing bracket is added in both cases.
    tempText.append(context.getString(R.string.post_parentheses));

    textView = (TextView) convertView.findViewById(R.id.cell_alarm_week);
    textView.setText(tempText.toString());

    Switch tempSwitch = (Switch)convertView.findViewById(R.id.cell_alarm_switch);
    if( tempSwitch != null ) {
      // The listener is cleared before setChecked so that binding a recycled row does not fire the
      // previous row's listener and rewrite or reschedule another alarm.
      tempSwitch.setOnCheckedChangeListener(null);
      if (tempItem.isAlarmON())
        tempSwitch.setChecked(true);
      else
        tempSwitch.setChecked(false);

      // The row position travels in the tag, and the listener reads it back on every change. It
      // therefore uses the position from the latest binding of this view.
      tempSwitch.setTag(position);
      tempSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          Switch tempSwitch = (Switch) buttonView;
          int tempPosition = Integer.parseInt(tempSwitch.getTag().toString());

          // A Realm object can only be modified inside a transaction, so the flag change sits
          // between begin and commit.
          VariableClass.getRealm(context).beginTransaction();
          AlarmSetting tempAlarmSetting = alarmSettings.get(tempPosition);
          tempAlarmSetting.setAlarmON(isChecked);
          VariableClass.getRealm(context).commitTransaction();

          // Checking the switch schedules the alarm through setAlarmData, and unchecking cancels
          // it through cancelAlarmData. Both run after the commit.
          if (isChecked) {
            VariableClass.setAlarmData(alarmSettings.get(tempPosition), context);
          } else {
            VariableClass.cancelAlarmData(alarmSettings.get(tempPosition), context);
          }
        }
      });
    }

    TextView titleTextView = (TextView)convertView.findViewById(R.id.cell_alarm_title);
    TextView timeTextView = (TextView)convertView.findViewById(R.id.cell_alarm_time);
    TextView weekTextView = (TextView)convertView.findViewById(R.id.cell_alarm_week);
    Switch switchView = (Switch)convertView.findViewById(R.id.cell_alarm_switch);

    // Rows inside the range are shown. A row past the end keeps its views but makes them
    // INVISIBLE, so it still takes its space without showing content.
    if( position < alarmSettings.size() ){
      if( titleTextView != null )
        titleTextView.setVisibility(View.VISIBLE);
      if( timeTextView != null )
        timeTextView.setVisibility(View.VISIBLE);
      if( weekTextView != null )
        weekTextView.setVisibility(View.VISIBLE);
      if( switchView != null )
        switchView.setVisibility(View.VISIBLE);
    }else{
      if( titleTextView != null )
        titleTextView.setVisibility(View.INVISIBLE);
      if( timeTextView != null )
        timeTextView.setVisibility(View.INVISIBLE);
      if( weekTextView != null )
        weekTextView.setVisibility(View.INVISIBLE);
      if( switchView != null )
        switchView.setVisibility(View.INVISIBLE);
    }

    return convertView;
  }

  /**
   * アラーム追加処理.
   */
  public void add() {
    // The counter defaults to 4 when nothing is stored yet. It is joined to the CSV tab name
    // prefix, and after a successful read it is stored back one higher, so the first add uses 4
    // and the next uses 5.
    SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);
    int default_default_add_alarm_counter = 4;
    int add_alarm_counter = spf.getInt(context.getString(R.string.shared_preferences_add_alarm_counter), default_default_add_alarm_counter);

    Calendar calendar = Calendar.getInstance();

    //データ登録.
    VariableClass.getRealm(context).beginTransaction();

    // The transaction opened just above stays open through the CSV read and createObject. It is
    // committed only near the end of add.
    List<List<String>> csvData = new ArrayList<>();
    Resources resources = context.getResources();
    AssetManager assetManager = resources.getAssets();
    try {
      //CSVファイル読み込み用.
      String str = ZUtils.ReadStr(resources.getString(R.string.alarmSettingDefaultCSV_name), context);

      // A limit of -1 keeps trailing empty strings, such as the one after a final newline. The
      // length check below then skips those empty lines.
      String[] lineList = str.split("\n", -1);       //改行で区切って格納する.
      boolean titleFlag = false;                               //title判定用.

      //CSV分のループ.
      for( int i=0; i < lineList.length; i++ ) {
        String tempStr = lineList.length != 0 ? lineList[i] : null;

        if (titleFlag && tempStr.length() > 0) {
          //CSVの一列分のデータを取得.
          List<String> csvLineData = new ArrayList<>();

          // StringTokenizer skips empty fields between adjacent commas, so each line needs 20
          // non-empty fields. With fewer, nextToken throws and control jumps to the catch below.
          StringTokenizer stringTokenizer = new StringTokenizer(tempStr, ",");

          //tokenが存在する分回す.
          //0 name
          //1 tabNamePrefix
          //2 hour
          //3 minute
          //4 snooze
          //5 monday <- if (1 == true)
          //6 tuesday <- if (1 == true)
          //7 wednesday <- if (1 == true)
          //8 thursday <- if (1 == true)
          //9 friday <- if (1 == true)
          //10 saturday <- if (1 == true)
          //11 sunday <- if (1 == true)
          //12 SE1 <- PK
          //13 SE2 <- PK
          //14 SE3 <- PK
          //15 seRandom <- if (1 == true)
          //16 seVolume
          //17 vibration <- if (1 == true)
          //18 illustNo
          //19 alarmFlag <- if (1 == true)
          String name = stringTokenizer.nextToken();
          String tabNamePrefix = stringTokenizer.nextToken();
          String hour = stringTokenizer.nextToken();
          String minute = stringTokenizer.nextToken();
          String snooze = stringTokenizer.nextToken();

          String monday = stringTokenizer.nextToken();
          String tuesday = stringTokenizer.nextToken();
          String wednesday = stringTokenizer.nextToken();
          String thursday = stringTokenizer.nextToken();
          String friday = stringTokenizer.nextToken();
          String saturday = stringTokenizer.nextToken();
          String sunday = stringTokenizer.nextToken();

          String voice1 = stringTokenizer.nextToken();
          String voice2 = stringTokenizer.nextToken();
          String voice3 = stringTokenizer.nextToken();
          String seRandom = stringTokenizer.nextToken();
          String seVolume = stringTokenizer.nextToken();

          String vibration = stringTokenizer.nextToken();
          String illustNo = stringTokenizer.nextToken();
          String alarmFlag = stringTokenizer.nextToken();

          //取得したデータをコレクションに追加.
          csvLineData.add(name);
          // Index 1 holds the prefix joined with the counter, for example the prefix plus 4 on the
          // first add.
          csvLineData.add(tabNamePrefix+String.valueOf(add_alarm_counter));
          // The CSV hour and minute are replaced by the current time, so a new alarm starts at the
          // moment it was added.
          csvLineData.add(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
          csvLineData.add(String.valueOf(calendar.get(Calendar.MINUTE)));
          csvLineData.add(snooze);

          csvLineData.add(monday);
          csvLineData.add(tuesday);
          csvLineData.add(wednesday);
          csvLineData.add(thursday);
          csvLineData.add(friday);
          csvLineData.add(saturday);
          csvLineData.add(sunday);

          csvLineData.add(voice1);
          csvLineData.add(voice2);
          csvLineData.add(voice3);
          csvLineData.add(seRandom);
          csvLineData.add(seVolume);

          csvLineData.add(vibration);
          csvLineData.add(illustNo);
          csvLineData.add(alarmFlag);

          //読み込んだ行をコレクションに追加.
          csvData.add(csvLineData);
        }

        titleFlag = true; //最初の行はtitleなので飛ばす.
      }

      //SharedPreferencesに保存.
      SharedPreferences.Editor editor = spf.edit();
      // Pre-increment stores the counter plus one. This line runs only when the whole CSV parsed,
      // so a failed read leaves the stored counter unchanged.
      editor.putInt(context.getString(R.string.shared_preferences_add_alarm_counter), ++add_alarm_counter);
      editor.apply();

    }catch (Exception error) {
      // The error is logged and reported. csvData keeps whatever rows were added before the
      // failure.
      VariableClass.crashLog("readFromCSV_alarmSettingDefault");
      VariableClass.crashLogcat(Log.ERROR, resources.getString(R.string.firebase_mainApplication_setAlarmSetting), "readFromCSV_alarmSettingDefault");
      VariableClass.crashReport(error);
      Log.e("エラー", error.toString());
    }

    //アラームデータ生成.
    List<String> dataList = csvData.get(0);
    // The new id comes from the clock: the last six digits of the millisecond time, times ten.
    // Example: 1234567890123 % 1000000 = 890123, and times 10 gives 8901230. Any such value is
    // below 10,000,000, so it fits the int cast.
    long nowTime = System.currentTimeMillis();
    nowTime %= 1000000;
    nowTime *= 10;
    AlarmSetting alarmSetting = VariableClass.getRealm(context).createObject(AlarmSetting.class, (int) nowTime);

    AssetManager assets = context.getResources().getAssets();
    if (alarmSetting != null) {
      try {
        // Only the first CSV data row is used. The name gets the header_title_alarm prefix. The
        // day, random, vibration and alarm flags are true only when their field parses to 1.
        alarmSetting.setName(context.getString(R.string.header_title_alarm) + dataList.get(0));
        alarmSetting.setHour(Integer.parseInt(dataList.get(2)));
        alarmSetting.setMinute(Integer.parseInt(dataList.get(3)));
        alarmSetting.setSnooze(Integer.parseInt(dataList.get(4)));
        alarmSetting.setMonday(Integer.parseInt(dataList.get(5)) == 1);
        alarmSetting.setTuesday(Integer.parseInt(dataList.get(6)) == 1);
        alarmSetting.setWednesday(Integer.parseInt(dataList.get(7)) == 1);
        alarmSetting.setThursday(Integer.parseInt(dataList.get(8)) == 1);
        alarmSetting.setFriday(Integer.parseInt(dataList.get(9)) == 1);
        alarmSetting.setSaturday(Integer.parseInt(dataList.get(10)) == 1);
        alarmSetting.setSunday(Integer.parseInt(dataList.get(11)) == 1);
        alarmSetting.setVoice1No(Integer.parseInt(dataList.get(12)));
        alarmSetting.setVoice2No(Integer.parseInt(dataList.get(13)));
        alarmSetting.setVoice3No(Integer.parseInt(dataList.get(14)));
        alarmSetting.setVoiceRandom(Integer.parseInt(dataList.get(15)) == 1);
        alarmSetting.setVolume(Float.parseFloat(dataList.get(16)));
        alarmSetting.setVibration(Integer.parseInt(dataList.get(17)) == 1);
        alarmSetting.setIllustNo(Integer.parseInt(dataList.get(18)));
        alarmSetting.setAlarmON(Integer.parseInt(dataList.get(19)) == 1);

      } catch (Exception error) {
        VariableClass.crashLog("setDefaultAlarmSetting");
        VariableClass.crashLogcat(Log.ERROR, context.getResources().getString(R.string.firebase_mainApplication_setAlarmSetting), "setDefaultAlarmSetting");
        VariableClass.crashReport(error);
        Log.e("エラー", error.toString());
      }
    }

    //データ登録.
    VariableClass.getRealm(context).copyToRealm(alarmSettings).add(alarmSetting);
    VariableClass.getRealm(context).commitTransaction();

    // Passing the size as the position scrolls the list toward its last row, where the new alarm
    // sorts when its id is the highest.
    if(listView != null)
      listView.setSelection(alarmSettings.size());

    // Invalidation makes the ListView rebuild its rows from this adapter.
    this.notifyDataSetInvalidated();
  }

  /**
   *再読み込み.
   */
  public void reLoad() {
    // Re-queries and re-sorts so that records added or removed elsewhere appear, then notifies the
    // list to redraw.
    this.alarmSettings = VariableClass.getRealm(context).where(AlarmSetting.class).findAll();
    this.alarmSettings = alarmSettings.sort("id", Sort.ASCENDING);
    this.notifyDataSetChanged();
  }

  @Override
  protected void finalize() throws Throwable {
    // Drops the references to the context, the result set and the list view when the adapter is
    // collected.
    super.finalize();
    this.context = null;
    this.alarmSettings = null;
    this.listView = null;
  }
}
