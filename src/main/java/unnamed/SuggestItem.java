package unnamed;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * 推荐分类条目：标题为分类名，详情列出分类下的应用名（应用名以关键字颜色显示）
 */
public class SuggestItem {
    private static int keyTextColor = Color.BLACK;

    private int classId;
    private String className;
    private List<AppInfo> apps;

    public SuggestItem(int classId, String className, List<AppInfo> apps) {
        this.classId = classId;
        this.className = className;
        this.apps = apps;
    }

    public static void setKeyTextColor(int color) {
        keyTextColor = color;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getTitle() {
        return className;
    }

    public CharSequence getDetail() {
        SpannableStringBuilder detail = new SpannableStringBuilder("推荐：");
        if (apps != null) {
            for (int i = 0; i < apps.size() && i < 3; i++) {
                String name = apps.get(i).getTitle();
                if (name == null) {
                    continue;
                }
                if (detail.length() > "推荐：".length()) {
                    detail.append("、");
                }
                int start = detail.length();
                detail.append(name);
                detail.setSpan(new ForegroundColorSpan(keyTextColor), start, detail.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (apps.size() > 3) {
                detail.append(" 等" + apps.size() + "款应用");
            }
        }
        return detail;
    }
}
