/*
 * The app's start command (README): runs the app in its host under Robolectric, from the launcher
 * activity through the agreement dialog to the main screen and its six tabs, writing a PNG of each
 * screen to target/screens/. Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.lanritor.video.host;

import android.app.Activity;
import android.app.Dialog;

import com.lanritor.video.R;
import com.lanritor.video.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        AppHost.startServer();
        Activity splash = AppHost.launch(SplashActivity.class);
        AppHost.screenshot(splash, "splash-agreement");
        Dialog agreement = AppHost.latestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.iv_check).performClick();
            agreement.findViewById(R.id.fhad_tv_agree).performClick();
        }
        AppHost.idle(2500);
        Activity main = AppHost.follow(splash);
        AppHost.idle(1500);
        AppHost.screenshot(main, "main-home");
        String[] tabs = {"剪辑工具", "图片拼图", "水印", "我的作品", "个人中心"};
        for (String tab : tabs) {
            if (AppHost.clickText(main.findViewById(R.id.ctl_main), tab)) {
                AppHost.idle(800);
                AppHost.screenshot(main, "main-" + tab);
            }
        }
    }
}
