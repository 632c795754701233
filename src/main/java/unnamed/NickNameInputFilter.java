package unnamed;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * 昵称输入过滤：最多 maxLength 个字符，超出的部分不接受并提示
 */
public class NickNameInputFilter implements InputFilter {

    private final Context context;
    private final int maxLength;

    public NickNameInputFilter(Context context, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = maxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        ToastUtil.show(context, "昵称最多" + maxLength + "个字");
        if (keep <= 0) {
            return "";
        }
        return source.subSequence(start, start + keep);
    }
}
