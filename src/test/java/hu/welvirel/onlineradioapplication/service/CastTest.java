/*
 * Launches the main activity, starts Rock FM through PlayHost and checks the CCastService
 * instance. The first test reads private fields through PlayHost.field: the cast button must be
 * the one the service holds, and with no cast context the station plays on the device. The second
 * test plants a mocked CastPlayer and session, fires the session listener's start callback and
 * reconnects the player manager. It then captures the load request sent to the remote client.
 * tearDown clears the planted fields by reflection.
 */
package hu.welvirel.onlineradioapplication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import androidx.media3.cast.CastPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.welvirel.onlineradioapplication.AppHost;
import hu.welvirel.onlineradioapplication.PlayHost;
import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.activity.MainActivity_;
import hu.welvirel.onlineradioapplication.manager.PlayerManager_;

/** Casting from the start with Rock FM playing: the cast button, local play without a device, and a session handed in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayHost.Controls.class)
public class CastTest {
    MainActivity_ main;
    CCastService cast = CCastService.getInstance();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.reset();
        main = AppHost.launch();
        PlayHost.play(main, "Rock FM");
    }

    /** CCastService is one instance for the process: what a test handed it goes. */
    @After
    public void tearDown() throws Exception {
        // Both fields are reset to null; otherwise a mock player or session from one test would
        // still be there in the next.
        for (String name : new String[]{"castPlayer", "castSession"}) {
            java.lang.reflect.Field field = CCastService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(cast, null);
        }
    }

    @Test
    public void theCastButtonIsSetUpAndWithoutPlayServicesTheStationPlaysHere() throws Exception {
        MediaRouteButton button = main.getNowPlayingFragment().getView().findViewById(R.id.castButton);
        assertSame(button, PlayHost.field(cast, "castButton"));
        assertEquals(View.VISIBLE, button.getVisibility());
        Bundle meta = main.getPackageManager().getApplicationInfo(main.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // The manifest metadata must name MyOptionsProvider as the cast options provider.
        assertEquals(MyOptionsProvider.class.getName(), meta.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY));
        // With no cast context, the service reports itself inactive and the station keeps playing
        // here.
        assertNull(PlayHost.field(cast, "castContext"));
        assertFalse(cast.ccastServiceIsActive());
        assertTrue(PlayHost.plays(main, "Rock FM"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCastSessionIsAskedToPlayTheStation() throws Exception {
        CastSession session = mock(CastSession.class);
        RemoteMediaClient client = mock(RemoteMediaClient.class);
        when(session.getRemoteMediaClient()).thenReturn(client);
        when(session.isConnected()).thenReturn(true);
        CastPlayer player = mock(CastPlayer.class);
        // The stubs make the player report an available session and the session report itself
        // connected, with a remote media client.
        when(player.isCastSessionAvailable()).thenReturn(true);
        java.lang.reflect.Field field = CCastService.class.getDeclaredField("castPlayer");
        field.setAccessible(true);
        // The field is private, so it is set through reflection.
        field.set(cast, player);
        cast.setupCastListener();
        ((SessionManagerListener<CastSession>) PlayHost.field(cast, "sessionManagerListener")).onSessionStarted(session, "session");
        // Reconnecting the player manager is what the test waits on to produce the load call on
        // the client.
        PlayerManager_.getInstance_(main).connect();

        // Waits up to 20 seconds for any call on the client mock.
        assertTrue(PlayHost.run(main, () -> !mockingDetails(client).getInvocations().isEmpty(), 20000));
        ArgumentCaptor<MediaLoadRequestData> request = ArgumentCaptor.forClass(MediaLoadRequestData.class);
        verify(client, atLeastOnce()).load(request.capture());
        MediaInfo media = request.getValue().getMediaInfo();
        // The content id is the station's WAV stream URL followed by a "#" fragment; the title
        // metadata is the station name, and autoplay is on.
        assertTrue(media.getContentId().startsWith(AppHost.server + "/live/rock-fm/256.wav#"));
        assertEquals("Rock FM", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(request.getValue().getAutoplay());
    }
}
