/*
 * Realm-stored app settings: the home illustration number, the random-wallpaper and system-voice
 * toggles, whether the tutorial is done, and the install and last-startup dates. The constructor
 * seeds the defaults that a newly built object carries until callers change them through the
 * setters. The id has no accessor here.
 */
package eng.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class MainSetting extends RealmObject {
    @PrimaryKey
    private int id;
    private int homeIllustNo;
    private boolean randomTopWallpaper;
    private boolean systemVoice;
    private boolean doneTutorial;

    /**
     * Neither date gets a default, so both stay null until set, and toString then prints "null"
     * for them.
     */
    private Date installDate;
    private Date lastStartupDate;

    /**
     * Realm model classes need a public no-argument constructor, which also supplies the defaults:
     * illustration 1, random wallpaper off, system voice on, tutorial not done.
     */
    public MainSetting()
    {
        homeIllustNo = 1;
        randomTopWallpaper = false;
        systemVoice = true;
        doneTutorial = false;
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
