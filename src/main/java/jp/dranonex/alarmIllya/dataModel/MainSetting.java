/*
 * Holds the app's main settings as one persisted Realm record: a home illustration number, three
 * on/off switches and two timestamps. The no-argument constructor supplies the starting values for
 * a fresh record, and each field is read and written through its own getter and setter; on a
 * Realm-managed instance, setters must run inside a write transaction.
 */
package jp.dranonex.alarmIllya.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class MainSetting extends RealmObject {
    /**
     * No setter exists for id, so an instance built with this constructor keeps Java's default of
     * 0 as its key.
     */
    @PrimaryKey
    private int id;

    private int homeIllustNo;
    private boolean randomTopWallpaper;
    private boolean systemVoice;
    private boolean doneTutorial;

    /**
     * Neither date gets a value in the constructor, so both stay null until set, and toString then
     * prints "null" for them.
     */
    private Date installDate;
    private Date lastStartupDate;

    /**
     * Starting values for a new record: illustration 1, random wallpaper off, system voice on,
     * tutorial not done.
     */
    public MainSetting() {
        this.homeIllustNo = 1;
        this.randomTopWallpaper = false;
        this.systemVoice = true;
        this.doneTutorial = false;
    }

    @Override
    public String toString() {
        return "MainSetting{" +
                "id=" + id +
                ", homeIllustNo=" + homeIllustNo +
                ", randomTopWallpaper=" + randomTopWallpaper +
                ", systemVoice=" + systemVoice +
                ", doneTutorial=" + doneTutorial +
                ", installDate=" + installDate +
                ", lastStartupDate=" + lastStartupDate +
                '}';
    }

    public int getHomeIllustNo() {
        return homeIllustNo;
    }

    public void setHomeIllustNo(int homeIllustNo) {
        this.homeIllustNo = homeIllustNo;
    }

    public boolean isRandomTopWallpaper() {
        return randomTopWallpaper;
    }

    public void setRandomTopWallpaper(boolean randomTopWallpaper) {
        this.randomTopWallpaper = randomTopWallpaper;
    }

    public boolean isSystemVoice() {
        return systemVoice;
    }

    public void setSystemVoice(boolean systemVoice) {
        this.systemVoice = systemVoice;
    }

    public boolean isDoneTutorial() {
        return doneTutorial;
    }

    public void setDoneTutorial(boolean doneTutorial) {
        this.doneTutorial = doneTutorial;
    }

    public Date getInstallDate() {
        return installDate;
    }

    public void setInstallDate(Date installDate) {
        this.installDate = installDate;
    }

    public Date getLastStartupDate() {
        return lastStartupDate;
    }

    public void setLastStartupDate(Date lastStartupDate) {
        this.lastStartupDate = lastStartupDate;
    }
}
