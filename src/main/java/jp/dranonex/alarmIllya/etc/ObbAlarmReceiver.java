/*
 * Handles the alarm broadcast used during expansion-file downloading by passing it to
 * DownloaderClientMarshaller, which starts ObbDownloaderService again only when a download is
 * still required. A NameNotFoundException is printed and otherwise ignored.
 */
package jp.dranonex.alarmIllya.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * 拡張ファイルダウンロードのアラーム受信
 * ダウンロードサービスが予約したアラームで、必要ならダウンロードサービスを起動し直す。
 */
public class ObbAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
