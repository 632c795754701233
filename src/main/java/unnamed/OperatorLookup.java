/*
 * Finds the operator of the logged-in user's sub-account with a given user id, returning null when
 * logged out or when no sub-account matches.
 */
package unnamed;

import com.iflytek.business.account.data.AccountData;

import java.util.List;

public class OperatorLookup {

    public static String getOperatorByUserId(String pUserId) {
        String operator = null;
        List<AccountData> subAccounts = AccountManager.getSubAccountList();
        if (subAccounts != null) {
            for (AccountData account : subAccounts) {
                if (account.getUserId().equals(pUserId)) {
                    operator = account.getOperator();
                    break;
                }
            }
        }
        return operator;
    }
}
