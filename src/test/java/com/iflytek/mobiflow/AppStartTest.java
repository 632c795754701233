package com.iflytek.mobiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.iflytek.mobiflow.backgroundservice.MainService;
import com.iflytek.mobiflow.base.mutiprocess.BackgroundService;

import host.Host;
import host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;


/** The app starts, the splash shows, and after the banner delay the login screen is in front. */
@RunWith(HostRunner.class)
public class AppStartTest {

    @Test
    public void splashThenLogin() {
        Host host = Host.launch();
        assertEquals(SplashActivity.class, host.front().getClass());

        host.waitSeconds(3);
        assertEquals(LoginActivity.class, host.front().getClass());
        assertEquals("com.iflytek.mobiflow.loginAction", host.front().getIntent().getAction());
        assertNotNull(host.service(MainService.class));
        assertNotNull(host.service(BackgroundService.class));
    }
}
