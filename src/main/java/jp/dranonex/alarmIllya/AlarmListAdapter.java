/*
 * Feeds the alarm list from every AlarmSetting stored in Realm and lets the user toggle alarms or
 * append a default one. The constructor runs one query, and counts, lookups, row drawing and
 * switch listeners all index into that result by position. Each row shows the name, a zero-padded
 * time (hour 7, minute 5 gives 07:05), a bracketed weekday list and an on/off switch. A switch
 * change is saved to Realm and then passed to VariableClass to set or cancel the alarm. add builds
 * a new alarm from a CSV asset, the current time and a counter kept in SharedPreferences, then
 * redraws the list.
 */
package jp.dranonex.alarmIllya;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.crash.FirebaseCrash;

import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import jp.dranonex.alarmIllya.dataModel.AlarmSetting;
import jp.dranonex.alarmIllya.etc.VariableClass;

/**
 * Rows mirror the AlarmSetting query taken at construction. The context must be an Activity,
 * because getView casts it to one for its layout inflater and strings.
 */
public class AlarmListAdapter extends BaseAdapter {
    static final int REQUEST_CODE = 9919;

    /**
     * Used for Realm access, preferences, assets and strings, and cast to Activity in getView.
     */
    private Context context = null;
    /**
     * Result of the constructor's query; every position-based lookup in this adapter, including
     * the switch listeners, indexes into it.
     */
    private RealmResults<AlarmSetting> alarmSettings = null;
    /**
     * Layout resource inflated for each new row; it must contain the cell_alarm views looked up in
     * getView.
     */
    private int resource = 0;
    /**
     * May be null; add only scrolls it when it is set.
     */
    private ListView listView = null;

    public AlarmListAdapter(Context context, int resource, ListView listView) {
        VariableClass.dbg(context);

        this.context = context;
        this.resource = resource;
        this.listView = listView;

        // Queries all AlarmSetting objects with no filter or sort, so row order is the order this
        // query returns.
        alarmSettings = VariableClass.getRealm(context).where(AlarmSetting.class).findAll();
    }

    @Override
    public int getCount() {
        // Row count equals the number of stored alarms; with none stored the list is empty.
        return alarmSettings.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a position at or past the end.
        return position < alarmSettings.size() ? alarmSettings.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the stored alarm id as the row id, or -1 for a position at or past the end.
        return position < alarmSettings.size() ? alarmSettings.get(position).getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Activity activity = (Activity)context;

        // データ取り出し
        AlarmSetting item;
        // A position past the end falls back to the first alarm so the row can still be filled;
        // such a row is hidden further down. With no alarms at all, getItem(0) returns null.
        if (position < alarmSettings.size()) {
            item = (AlarmSetting)getItem(position);
        } else {
            item = (AlarmSetting)getItem(0);
        }

        // Reuses a recycled row when one is given, otherwise inflates the row layout; every view
        // below is reset on each call, so nothing from the row's previous use remains.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(resource, null);
        }

        // ALARM NAME
        ((TextView)convertView.findViewById(R.id.cell_alarm_title)).setText(item.getName());

        // ALARM TIME
        String sting_time =
                String.format("%02d", item.getHour())
                        + ":"
                        + String.format("%02d", item.getMinute());

        ((TextView)convertView.findViewById(R.id.cell_alarm_time)).setText(sting_time);

        // ALARM WEEK
        StringBuilder week_str = new StringBuilder();

        // Days are appended in Monday-to-Sunday order, and the opening bracket is added only
        // before the first enabled day. Each day is followed by the separator: for Monday and
        // Wednesday the builder holds pre_parentheses, monday, week_segment, wednesday,
        // week_segment.
        if (true == item.isMonday()) {
            if (0 == week_str.length()) {
                week_str.append(activity.getString(R.string.pre_parentheses));
            }
            week_str.append(activity.getString(R.string.monday) + activity.getString(R.string.week_segment));
        }

        if (true == item.isTuesday()) {
            if (0 == week_str.length()) {
                week_str.append(activity.getString(R.string.pre_parentheses));
            }
            week_str.append(activity.getString(R.string.tuesday) + activity.getString(R.string.week_segment));
        }

        if (true == item.isWednesday()) {
            if (0 == week_str.length()) {
                week_str.append(activity.getString(R.string.pre_parentheses));
            }
            week_str.append(activity.getString(R.string.wednesday) + activity.getString(R.string.week_segment));
        }

        if (true == item.isThursday()) {
            if (0 == week_str.length()) {
                week_str.append(activity.getString(R.string.pre_parentheses));
            }
            week_str.append(activity.getString(R.string.thursday) + activity.getString(R.string.week_segment));
        }

        if (true == item.isFriday()) {
            if (0 == week_str.length()) {
                week_str.append(activity.getString(R.string.pre_parentheses));
            }
            week_str.append(activity.getString(R.string.friday) + activity.getString(R.string.week_segment));
        }

        if (true == item.isSaturday()) {
            if (0 == week_str.length()) {
                week_str.append(activity.getString(R.string.pre_parentheses));
            }
            week_str.append(activity.getString(R.string.saturday) + activity.getString(R.string.week_segment));
        }

        if (true == item.isSunday()) {
            if (0 == week_str.length()) {
                week_str.append(activity.getString(R.string.pre_parentheses));
            }
            week_str.append(activity.getString(R.string.sunday) + activity.getString(R.string.week_segment));
        }

        // An empty builder means no day is enabled, so the row shows week_not_set in brackets
        // instead of a day list.
        if (0 == week_str.length()) {
            week_str.append(activity.getString(R.string.pre_parentheses) + activity.getString(R.string.week_not_set));
        } else {
            // Drops the last character, the separator after the final day, so the closing bracket
            // follows the day name directly; this relies on week_segment being one character long.
            week_str.deleteCharAt(week_str.length() - 1);
        }

        // The closing bracket is appended in both cases.
        week_str.append(activity.getString(R.string.post_parentheses));

        ((TextView)convertView.findViewById(R.id.cell_alarm_week)).setText(week_str.toString());

        // ALARM SWITCH
        Switch alarmSwitch = (Switch) convertView.findViewById(R.id.cell_alarm_switch);

        if (null != alarmSwitch) {
            // Detaches the listener left from this row's previous use before setting the checked
            // state. Otherwise setChecked would fire it, and it would write into the alarm at the
            // row's old position, since the tag is only updated below.
            alarmSwitch.setOnCheckedChangeListener(null);

            if (true == item.isAlarmON()) {
                alarmSwitch.setChecked(true);
            } else {
                alarmSwitch.setChecked(false);
            }

            // The position is stored on the switch itself and read back when it is toggled, so the
            // listener acts on whichever alarm the row shows at that moment.
            alarmSwitch.setTag(Integer.valueOf(position));
            alarmSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Switch sw = (Switch) buttonView;
                    // The tag was set from an Integer, so its string form parses back to the
                    // position.
                    int pos = Integer.parseInt(sw.getTag().toString());

                    // The new on/off state is saved in its own Realm transaction before the alarm
                    // is scheduled or cancelled, so VariableClass receives the updated object.
                    VariableClass.getRealm(context).beginTransaction();
                    alarmSettings.get(pos).setAlarmON(isChecked);
                    VariableClass.getRealm(context).commitTransaction();

                    // Turning the switch on sets the alarm from the saved settings; turning it off
                    // cancels it.
                    if (true == isChecked) {
                        VariableClass.setAlarmData(alarmSettings.get(pos), context);
                    } else {
                        VariableClass.cancelAlarmData(alarmSettings.get(pos), context);
                    }
                }
            });
        }

        // add cell
        TextView CellAlarmTitle = (TextView)convertView.findViewById(R.id.cell_alarm_title);
        TextView CellAlarmTime = (TextView)convertView.findViewById(R.id.cell_alarm_time);
        TextView CellAlarmWeek = (TextView)convertView.findViewById(R.id.cell_alarm_week);
        Switch CellAlarmSwitch = (Switch) convertView.findViewById(R.id.cell_alarm_switch);

        // Rows inside the data are shown. A row past the end, filled with the first alarm's data
        // above, is made INVISIBLE so it keeps its height but shows nothing.
        if (position < alarmSettings.size()) {
            if (CellAlarmTitle != null) {
                CellAlarmTitle.setVisibility(View.VISIBLE);
            }

            if (CellAlarmTime != null) {
                CellAlarmTime.setVisibility(View.VISIBLE);
            }

            if (CellAlarmWeek != null) {
                CellAlarmWeek.setVisibility(View.VISIBLE);
            }

            if (CellAlarmSwitch != null) {
                CellAlarmSwitch.setVisibility(View.VISIBLE);
            }
        } else {
            if (CellAlarmTitle != null) {
                CellAlarmTitle.setVisibility(View.INVISIBLE);
            }

            if (CellAlarmTime != null) {
                CellAlarmTime.setVisibility(View.INVISIBLE);
            }

            if (CellAlarmWeek != null) {
                CellAlarmWeek.setVisibility(View.INVISIBLE);
            }

            if (CellAlarmSwitch != null) {
                CellAlarmSwitch.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Appends one alarm built from the default settings CSV. Reading the asset and creating the
     * object both happen inside one Realm transaction that is opened here and committed at the
     * end; after the commit the list is told to redraw.
     */
    public void add() {
        int cnt = 0;

        // The counter is used as a name suffix. It defaults to 4 when it has never been stored, so
        // the first added alarm gets the CSV name followed by 4, and the counter is then saved as
        // 5.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.shared_preferences_main_key), Context.MODE_PRIVATE);

        // アラーム連番取得
        int serial = pref.getInt(context.getString(R.string.shared_preferences_add_alarm_counter), 4);

        // Captured once, so the new alarm starts at the current hour and minute.
        Calendar cal = Calendar.getInstance();
        List<String> line;

        List<List<String>> strList = new ArrayList<>();

        // The transaction stays open until commitTransaction at the end of the method;
        // createObject below must run inside it.
        VariableClass.getRealm(context).beginTransaction();

        // デフォルトCSV
        // 挿入の定型文 -------------------------------------------------------------------------------------
        AssetManager as = context.getResources().getAssets();

        // CSVファイル読み込み
        BufferedReader br = null;
        try {
            // The asset file name comes from a string resource; the file is read line by line to
            // its end.
            InputStream is = as.open(context.getResources().getString(R.string.alarmSettingDefaultCSV_name));
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String str = "";
            StringTokenizer token;
            String wk;

            while (null != (str = br.readLine())) {
                // The first line is a header and is skipped; cnt only tells that first line apart.
                if (cnt == 0) {
                    // 先頭行ならば捨てる
                    cnt++;
                    continue;
                } else {
                    cnt++;
                }

                // 1行単位で処理
                line = new ArrayList<String>();
                // Splits on commas. StringTokenizer skips empty fields, so a row with an empty
                // column shifts the later fields and can run out of tokens.
                token = new StringTokenizer(str, ",");

                String no;
                String name;
                String snooze;
                String monday;
                String tuesday;
                String wednesday;
                String thursday;
                String friday;
                String saturday;
                String sunday;
                String voice1;
                String voice2;
                String voice3;
                String voice_random;
                String volume;
                String vibration;
                String illust_data_name;
                String alarm_on;

                // Expects at least 20 columns in this order. Extra columns are ignored, and a
                // short row throws, which ends reading in the catch below.
                no = token.nextToken();
                name = token.nextToken();
                // Columns three and four are read into wk and discarded; the current hour and
                // minute take their place in line.
                wk = token.nextToken();
                wk = token.nextToken();
                snooze = token.nextToken();
                monday = token.nextToken();
                tuesday = token.nextToken();
                wednesday = token.nextToken();
                thursday = token.nextToken();
                friday = token.nextToken();
                saturday = token.nextToken();
                sunday = token.nextToken();
                voice1 = token.nextToken();
                voice2 = token.nextToken();
                voice3 = token.nextToken();
                voice_random = token.nextToken();
                volume = token.nextToken();
                vibration = token.nextToken();
                illust_data_name = token.nextToken();
                alarm_on = token.nextToken();

                line.add(no);
                // line keeps the same 20-column layout as the CSV, so the indexes used below match
                // CSV columns one to one, with the name suffixed and the time columns replaced.
                line.add(name + String.valueOf(serial));
                line.add(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))); // 現在の時
                line.add(String.valueOf(cal.get(Calendar.MINUTE))); // 現在の分
                line.add(snooze);
                line.add(monday);
                line.add(tuesday);
                line.add(wednesday);
                line.add(thursday);
                line.add(friday);
                line.add(saturday);
                line.add(sunday);
                line.add(voice1);
                line.add(voice2);
                line.add(voice3);
                line.add(voice_random);
                line.add(volume);
                line.add(vibration);
                line.add(illust_data_name);
                line.add(alarm_on);

                strList.add(line);
            }

            // アラーム連番インクリメント
            SharedPreferences.Editor sp = pref.edit();
            // The pre-increment stores serial + 1, so the next added alarm gets the next number;
            // this runs only when the whole file was read without error.
            sp.putInt(context.getString(R.string.shared_preferences_add_alarm_counter), ++serial);
            sp.apply();

        } catch (Exception e) {
            // On a read or parse failure the error is logged and reported, and the counter is left
            // unchanged. strList keeps only the rows parsed before the failure.
            FirebaseCrash.log ( "readFromCSV_alarmSettingDefault" );
            FirebaseCrash.logcat (
                    Log.ERROR,
                    context.getResources ().getString ( R.string.firebase_mainApplication_setAlarmSetting ),
                    "readFromCSV_alarmSettingDefault");
            FirebaseCrash.report (e);

            Log.e("エラー", e.toString());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e("エラー", e.toString());
                }
            }
        }
        // -------------------------------------------------------------------------------------------------

        List<String> data = strList.get(0);

        // Only the first data row of the CSV is used, so strList must hold at least one row. The
        // primary key is the last six digits of the current milliseconds times ten: 1234567891234
        // gives 891234 and then 8912340. It always fits an int, is a multiple of 10, and repeats
        // every 1000000 ms.
        long newID = System.currentTimeMillis() % 1000000 * 10;
        // Creates the managed object inside the open transaction, with that id as its primary key.
        AlarmSetting alarmSettingData = VariableClass.getRealm(context).createObject(AlarmSetting.class, (int)newID);

        context.getResources().getAssets();

        // 挿入の定型文 -------------------------------------------------------------------------------------
        if ( null != alarmSettingData ) {
            // Parse errors are caught here so the method still reaches its commit; setters that
            // ran before the failing column keep their values.
            try{
                alarmSettingData.setName(data.get(1));
                alarmSettingData.setHour(Integer.parseInt(data.get(2)));
                alarmSettingData.setMinute(Integer.parseInt(data.get(3)));
                alarmSettingData.setSnooze(Integer.parseInt(data.get(4)));

                boolean b;

                // The day, voice-random, vibration and on/off columns count as true only when they
                // parse to exactly 1. Any other number gives false, and text that is not a number
                // throws into the catch.
                if (Integer.parseInt(data.get(5)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setMonday(b);

                if (Integer.parseInt(data.get(6)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setTuesday(b);

                if (Integer.parseInt(data.get(7)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setWednesday(b);

                if (Integer.parseInt(data.get(8)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setThursday(b);

                if (Integer.parseInt(data.get(9)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setFriday(b);

                if (Integer.parseInt(data.get(10)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setSaturday(b);

                if (Integer.parseInt(data.get(11)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setSunday(b);

                alarmSettingData.setVoice1No(Integer.parseInt(data.get(12)));

                alarmSettingData.setVoice2No(Integer.parseInt(data.get(13)));

                alarmSettingData.setVoice3No(Integer.parseInt(data.get(14)));

                if (Integer.parseInt(data.get(15)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setVoiceRandom(b);

                // Volume is the only column parsed as a float.
                alarmSettingData.setVolume(Float.parseFloat(data.get(16)));

                if (Integer.parseInt(data.get(17)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setVibration(b);

                alarmSettingData.setIllustNo(Integer.parseInt(data.get(18)));

                if (Integer.parseInt(data.get(19)) == 1) {
                    b = true;
                } else {
                    b = false;
                }
                alarmSettingData.setAlarmON(b);
            } catch (Exception e) {
                FirebaseCrash.log ( "setDefaultAlarmSetting" );
                FirebaseCrash.logcat (
                        Log.ERROR,
                        context.getResources ().getString ( R.string.firebase_mainApplication_setAlarmSetting ),
                        "setDefaultAlarmSetting");
                FirebaseCrash.report (e);

                Log.e("エラー", e.toString());
            }
        }

        List<AlarmSetting> storeData = VariableClass.getRealm(context).copyToRealm(alarmSettings);
        storeData.add(alarmSettingData);

        // Commits the new alarm together with the other changes made in this transaction.
        VariableClass.getRealm(context).commitTransaction();

        // Asks the list to select position size(), one past the last index of the query result, to
        // scroll to the end.
        if (listView != null) {
            listView.setSelection(alarmSettings.size());
        }

        // Invalidates the whole list so every row is redrawn from alarmSettings.
        notifyDataSetInvalidated();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Drops the references held by the adapter when it is collected.
        context = null;
        alarmSettings = null;
        listView = null;
    }
}
