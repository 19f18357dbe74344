/*
 * Covers the login flow on the stub server. A Facebook sign-in from home stores the profile in
 * App.user, and a later logout from home clears it. A sign-in whose server is down ends with a
 * failure toast. A further test covers the extras LoginActivity reads when it is started directly.
 * The start helper launches LoginActivity with the given extras, settles, and returns it only if
 * it is still on top, so null means the screen finished on its own. The last test calls
 * saveUserProfile and logOut on App.user without any screen.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The user logs in with Facebook from home, returns home logged in and then logs out there. */
    @Test
    public void facebookLoginFromHomeThenLogout() {
        AppHost host = StartTest.firstRun("English");
        host.tap("Login with Facebook");
        assertNotNull(host.waitForActivity(HomeActivity.class, 5000));
        assertEquals("You are logged in", host.latestToast());
        assertTrue(App.user.isLoggedIn());
        assertEquals("facebook", App.user.getPrefValue("LOGIN_TYPE"));
        assertEquals("Test Traveller", App.user.getUserName());
        assertEquals("https://graph.facebook.com/10001/picture?type=large", App.user.getPrefValue("AVATAR_URL"));
        assertFalse(App.user.getSessionId().isEmpty());
        assertTrue(host.texts().contains("Test Traveller"));

        host.tap("Logout");
        assertEquals("You are logged out", host.latestToast());
        assertFalse(App.user.isLoggedIn());
        assertEquals("", App.user.getPrefValue("LOGIN_TYPE"));
        assertTrue(host.texts().contains("Login with Facebook"));
    }

    @Test
    public void failedSessionShowsFailureAndReturnsHome() {
        AppHost host = StartTest.firstRun("English");
        // The server is switched off only around the tap and restored in finally, so a failed
        // assertion cannot leave later tests without a server.
        AppHost.serverOn(false);
        try {
            host.tap("Login with Facebook");
            assertNotNull(host.waitForActivity(HomeActivity.class, 5000));
        } finally {
            AppHost.serverOn(true);
        }
        assertEquals("Login failed", host.latestToast());
        assertFalse(App.user.isLoggedIn());
    }

    private static LoginActivity start(AppHost host, Intent extras) {
        // FLAG_ACTIVITY_NEW_TASK is required because the application context, not an activity,
        // starts the screen.
        host.app.startActivity(extras.setClass(host.app, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.settle();
        return host.top() instanceof LoginActivity ? (LoginActivity) host.top() : null;
    }

    @Test
    public void loginExtras() {
        // This test sets up the server and a host without the first-run screens, then feeds
        // LoginActivity one extra combination at a time.
        AppHost.server();
        AppHost host = new AppHost();
        // type 2: this flavour has no Google client id
        assertEquals(null, start(host, new Intent().putExtra("type", LoginActivity.TYPE_GOOGLE)));
        assertEquals("This login method is not available", host.latestToast());
        assertFalse(App.user.isLoggedIn());
        // an unknown type starts no flow and leaves the screen open
        LoginActivity unknown = start(host, new Intent().putExtra("type", 7));
        // The unknown-type screen is finished by hand and settled so that the next start finds
        // home on top.
        assertNotNull(unknown);
        unknown.finish();
        host.settle();
        // type 1 signs in through the SDK and goes home
        start(host, new Intent().putExtra("type", LoginActivity.TYPE_FB));
        assertNotNull(host.waitForActivity(HomeActivity.class, 5000));
        assertTrue(App.user.isLoggedIn());
        assertNotNull(AccessToken.getCurrentAccessToken());
        // logout wins over type: no new login, the profile and the SDK token are cleared
        assertEquals(null, start(host, new Intent().putExtra("logout", true).putExtra("type", LoginActivity.TYPE_FB)));
        assertEquals("You are logged out", host.latestToast());
        assertFalse(App.user.isLoggedIn());
        assertEquals(null, AccessToken.getCurrentAccessToken());
        assertTrue(host.top() instanceof HomeActivity);
    }

    @Test
    public void saveUserProfileLogOutIsLoggedIn() {
        AppHost.server();
        new AppHost();
        assertFalse(App.user.isLoggedIn());
        // The getters below read back the user id, session id, name, email and token passed here.
        App.user.saveUserProfile(1001, "sid-1", "facebook", "http://a/b.png", "Ann", "ann@x.test", "tok");
        assertTrue(App.user.isLoggedIn());
        assertEquals(1001, App.user.getUserId());
        assertEquals("sid-1", App.user.getSessionId());
        assertEquals("Ann", App.user.getUserName());
        assertEquals("ann@x.test", App.user.getPrefValue("EMAIL"));
        assertEquals("tok", App.user.getPrefValue("USER_TOKEN"));
        App.user.logOut();
        assertFalse(App.user.isLoggedIn());
        // logOut resets the string fields to empty strings rather than null, which these equality
        // checks rely on.
        assertEquals("", App.user.getSessionId());
        assertEquals("", App.user.getUserName());
        assertEquals("", App.user.getPrefValue("LOGIN_TYPE"));
    }
}
