/*
 * Shadows MediaSession: after the real constructor runs, it swaps the binder inside the session's
 * token for a dynamic proxy. The proxy renames each controller call to a callback method and
 * invokes that method directly on the session's callback stub, adding the caller's pid and uid.
 * Calls with no matching method go on to Robolectric's own binder.
 */
package hu.welvirel.onlineradioapplication;

import android.content.Context;
import android.content.Intent;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The system's media session service, between a session and its controllers: what a controller
 * sends (play, pause, next, playFromMediaId, commands, media buttons) reaches the session's
 * callback, as ISessionController calls become ISessionCallback calls on a phone. Robolectric's
 * own session token leads nowhere. Use with @Config(shadows = LinkedMediaSession.class).
 */
@Implements(MediaSession.class)
public class LinkedMediaSession extends ShadowMediaSession {
    @RealObject
    MediaSession session;

    @Implementation
    protected void __constructor__(Context context, String tag, Bundle info) {
        // The real constructor must run first, so that mCbStub and the session token exist before
        // they are read below.
        org.robolectric.shadow.api.Shadow.invokeConstructor(MediaSession.class, session, ClassParameter.from(Context.class, context),
                ClassParameter.from(String.class, tag), ClassParameter.from(Bundle.class, info));
        Object callback = ReflectionHelpers.getField(session, "mCbStub");
        MediaSession.Token token = session.getSessionToken();
        ISessionController original = ReflectionHelpers.getField(token, "mBinder");
        ISessionController linked = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("sendMediaButton")) {
                        // The controller passes the key event as args[1]; it is wrapped in an
                        // ACTION_MEDIA_BUTTON intent, and the arguments are rebuilt as (args[0],
                        // intent, 0, null) for the callback.
                        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]);
                        args = new Object[]{args[0], button, 0, null};
                    }
                    // For example, "play" becomes "onPlay" and "playFromMediaId" becomes
                    // "onPlayFromMediaId"; the two send calls have their own names.
                    name = name.equals("sendCommand") ? "onCommand" : name.equals("sendMediaButton") ? "onMediaButton"
                            : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    for (Method target : callback.getClass().getMethods()) {
                        // A method matches when it has the name and takes two more parameters than
                        // the call; a call (a, b) becomes (a, pid, uid, b). Calls with null args
                        // never match here.
                        if (args != null && target.getName().equals(name) && target.getParameterCount() == args.length + 2) {
                            Object[] all = new Object[args.length + 2];
                            all[0] = args[0];
                            all[1] = Process.myPid();
                            all[2] = Process.myUid();
                            System.arraycopy(args, 1, all, 3, args.length - 1);
                            target.invoke(callback, all);
                            // Boolean-returning calls answered by the callback report true; the
                            // others get null.
                            return method.getReturnType() == boolean.class ? true : null;
                        }
                    }
                    return method.invoke(original, args);
                });
        // Controllers made from this token from now on talk to the proxy.
        ReflectionHelpers.setField(token, "mBinder", linked);
    }
}
