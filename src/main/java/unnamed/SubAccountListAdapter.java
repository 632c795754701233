package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.business.account.data.AccountData;
import com.iflytek.mobiflow.AccountManagerActivity;

import java.util.List;

/**
 * 账户中心的亲密号码列表：每行显示备注名和打码的号码。列表由调用方修改后 notifyDataSetChanged。
 */
public class SubAccountListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AccountData> subAccounts;

    public SubAccountListAdapter(Context context, List<AccountData> subAccounts) {
        this.context = context;
        this.subAccounts = subAccounts;
    }

    @Override
    public int getCount() {
        return subAccounts == null ? 0 : subAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return subAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AccountData subAccount = subAccounts.get(position);
        String phone = AccountManagerActivity.maskPhoneNumber(subAccount.getPhoneNumber());
        String nickName = subAccount.getNickName();
        ((TextView) view.findViewById(android.R.id.text1)).setText(TextUtils.isEmpty(nickName) ? phone : nickName);
        ((TextView) view.findViewById(android.R.id.text2)).setText(phone);
        return view;
    }
}
