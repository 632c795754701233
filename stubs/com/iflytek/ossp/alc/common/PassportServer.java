// Stand-in for the passport (ALC) server behind the maker's unpublished passport library: it answers
// in-process. A code request for a well-formed number is taken as sent; a well-formed number with a
// well-formed code signs in (mode '1'), a well-formed number alone signs in by number (mode '4').
// The user id it hands out is the phone number. The caller delivers the reply asynchronously.
package com.iflytek.ossp.alc.common;

import java.util.UUID;
import java.util.regex.Pattern;

public final class PassportServer {
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    private static final Pattern CODE = Pattern.compile("^[0-9]{4,8}$");

    private PassportServer() {
    }

    public static Resppkg answer(BaseParam param) {
        if (param instanceof SendVerifyParam) {
            String phone = ((SendVerifyParam) param).getUserName();
            if (!isPhone(phone)) {
                return new Resppkg("100021", "手机号码格式错误", null, new Resppkg.Individual("0"));
            }
            return new Resppkg("000000", "验证码已发送", null, new Resppkg.Individual("0"));
        }
        if (param instanceof LoginParam) {
            LoginParam login = (LoginParam) param;
            String phone = login.getUserName();
            if (!isPhone(phone)) {
                return new Resppkg("100021", "手机号码格式错误", null, null);
            }
            if (login.getMode() != '4' && (login.getCode() == null || !CODE.matcher(login.getCode()).matches())) {
                return new Resppkg("100004", "验证码错误", null, null);
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            return new Resppkg("000000", "登录成功", new UserInfo(phone, sid, "", phone), null);
        }
        return new Resppkg("999999", "不支持的请求", null, null);
    }

    private static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
