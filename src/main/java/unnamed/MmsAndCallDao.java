/*
 * Looks up the preset adaptation row for the current device in the table bound to MmsAndCallInfo.
 * findByModelInfo matches the device model string exactly. findByCpuInfo matches a CPU key: mtk
 * when ro.mediatek.platform is set and ro.mediatek.gemini_support is true, otherwise the build
 * hardware name. Both methods return the first matching row or null. AdapterResolver calls the CPU
 * lookup only when the model lookup returns null.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class MmsAndCallDao extends BaseDao<MmsAndCallInfo> {

    public MmsAndCallDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    public MmsAndCallInfo findByModelInfo() {
        List<MmsAndCallInfo> matches = null;
        String modelInfo = DeviceInfoUtil.getModel();
        String selection = "modelInfo = ?";
        String[] selectionArgs = {modelInfo};
        // Only the first row is used, so extra rows for the same model are ignored.
        matches = query(null, selection, selectionArgs, null, null, null, null);
        if (matches != null && matches.size() > 0) {
            Logger.debug("MmsAndCallDaoImp", "modelInfo = "  + matches.get(0).getModelInfo() +
                    " siminfo = " + matches.get(0).getSimInfo() +
                    " call + " + matches.get(0).getCallInfo() +
                "mms + " + matches.get(0).getMmsInfo());
        } else {
            Logger.debug("MmsAndCallDaoImp", "match null");
            return null;
        }
        return matches.get(0);
    }

    public MmsAndCallInfo findByCpuInfo() {
        List<MmsAndCallInfo> matches = null;
        String cpu = SystemPropertyHelper.getSystemProperty("ro.mediatek.platform");
        String isDoubleCardLine = SystemPropertyHelper.getSystemProperty("ro.mediatek.gemini_support");
        // When ro.mediatek.platform is set, any gemini_support value other than true ends the
        // lookup with null. The value true maps every such platform to the single key mtk.
        if (!TextUtils.isEmpty(cpu)) {
            if (!isDoubleCardLine.equals("true")) {
                Logger.debug("MmsAndCallDaoImp", "matchByCpu MTK single card cpu = " + cpu);
                return null;
            } else {
                Logger.debug("MmsAndCallDaoImp", "matchByCpu MTK double card cpu = " + cpu);
                cpu = "mtk";
            }
        } else {
            // Without that property, the key is Build.HARDWARE, matched exactly against the
            // cpuInfo column.
            cpu = getHardware();
        }
        String selection = "cpuInfo = ?";
        String[] selectionArgs = {cpu};
        matches = query(null, selection, selectionArgs, null, null, null, null);
        if (matches != null && matches.size() > 0) {
            Logger.debug("MmsAndCallDaoImp", "modelInfo = "  + matches.get(0).getModelInfo() +
                    " siminfo = " + matches.get(0).getSimInfo() +
                    " call + " + matches.get(0).getCallInfo() +
                    "mms + " + matches.get(0).getMmsInfo() + "cpu = " + cpu);
        } else {
            Logger.debug("MmsAndCallDaoImp", "match null");
            return null;
        }
        return matches.get(0);
    }

    /**
     * Returns the hardware name used as the fallback CPU key.
     */
    public static String getHardware() {
        return Build.HARDWARE;
    }
}
