package jp.dranonex.alarmIllya;

/**
 * アラーム一覧の1行分
 * (SettingAlarmFragmentのリストの型。一覧の中身はAlarmListAdapterがRealmから直接読む)
 */
public class AlarmItem {
}
