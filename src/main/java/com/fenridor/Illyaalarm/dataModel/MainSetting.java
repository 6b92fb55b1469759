/*
 * A Realm record of the app's main settings: which illustration the home screen uses, whether the
 * top wallpaper is random, whether system voice is on, whether the tutorial is done, and the
 * install and last startup dates. Each setting except the key has a getter and setter.
 */
package com.fenridor.Illyaalarm.dataModel;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class MainSetting extends RealmObject {

    /**
     * The key has no getter or setter here, so a new object keeps id 0 unless something outside
     * the shown accessors writes it.
     */
    @PrimaryKey
    private int id;
    private int homeIllustNo;
    private boolean randomTopWallpaper;
    private boolean systemVoice;
    private boolean doneTutorial;

    /**
     * Both dates are left null by the constructor, and toString prints them as "null" until they
     * are set.
     */
    private Date installDate;
    private Date lastStartupDate;


    /**
     * New settings start with illustration 1 on the home screen, a fixed wallpaper, system voice
     * on and the tutorial not done.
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


    /**
     *
     * getters & setters
     *
     */

    public int getHomeIllustNo() { return homeIllustNo; } public void setHomeIllustNo(int v) { this.homeIllustNo = v; }

    public boolean isRandomTopWallpaper() { return randomTopWallpaper; } public void setRandomTopWallpaper(boolean v) { this.randomTopWallpaper = v; }

    public boolean isSystemVoice() { return systemVoice; } public void setSystemVoice(boolean v) { this.systemVoice = v; }

    public boolean isDoneTutorial() { return doneTutorial; } public void setDoneTutorial(boolean v) { this.doneTutorial = v; }

    public Date getInstallDate() { return installDate; } public void setInstallDate(Date v) { this.installDate = v; }

    public Date getLastStartupDate() { return lastStartupDate; } public void setLastStartupDate(Date v) { this.lastStartupDate = v; }

}
