package hu.welvirel.onlineradioapplication.activity.fragment.player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.Controls.class)
public class PlayerTabsTest {
    MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
    }

    @Test
    public void probe() {
        PlayHost.play(main, "Rock FM");
        PlayHost.run(main, () -> false, 3000);
        System.out.println("SONG " + PlayerManager_.getInstance_(main).getSongDetails());
        System.out.println("TEXTS " + AppHost.visibleTexts(main.getWindow().getDecorView()));
    }
}
