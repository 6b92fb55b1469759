/*
 * Configures the library's downloader service for this app. It supplies the licensing public key,
 * a salt and the class name of the alarm receiver that wakes the download.
 */
package jp.dranonex.alarmIllya.etc;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.security.SecureRandom;

public class ObbDownloaderService extends DownloaderService {
    public ObbDownloaderService(){
        // Each construction fills the shared static SALT with 20 random bytes, replacing any
        // earlier value.
        this.SALT = new byte[20];
        SecureRandom sr = new SecureRandom();
        sr.nextBytes(this.SALT);
    }

    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    private static byte[] SALT = null;
    public static final int SALT_LENGTH_BYTES = 20;

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ObbAlarmReceiver.class.getName();
    }
}
