/*
 * Mutable holder for one night-mode flag, off when created.
 */
package unnamed;

/**
 * 夜间模式开关
 */
public class NightModeSettingData {

    private boolean nightModeFlag;

    public NightModeSettingData() {
        nightModeFlag = false;
    }

    public boolean getNightModeFlag() {
        return nightModeFlag;
    }

    public void setNightModeFlag(boolean isNightModeFlag) {
        this.nightModeFlag = isNightModeFlag;
    }

    @Override
    public String toString() {
        return "NightModeSettingData{" +
                "isNightModeFlag=" + nightModeFlag +
                '}';
    }
}
