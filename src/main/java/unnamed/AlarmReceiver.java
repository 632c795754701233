/*
 * Handles alarm broadcasts: logs each one, makes sure event recording is initialised, then passes
 * control to LaunchService.onAlarm with the service the receiver was built with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.common.LaunchService;

public final class AlarmReceiver extends BroadcastReceiver
{

    final LaunchService service;

    /**
     * 构造器.
     * 
     * @param service 服务
     */
    public AlarmReceiver(LaunchService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        LogConfig.log(context, "alarm onReceive");

        // 初始化事件上报.
        EventRecorder.init(context);

        LaunchService.onAlarm(service);

    }

}
