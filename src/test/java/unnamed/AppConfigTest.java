/*
 * Tests AppConfig's start-up reading of the init and config resources, and the app's HTTP calls to
 * the local operator server, both when it answers and when it is stopped. Each test first runs
 * startUp, which loads the init properties and then the local XML config, in that order; the
 * fields asserted later come from both. Only the tests that need the server start it, and it is
 * stopped after every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.OperatorServer;
import operator.Subscribers;

/**
 * AppConfig's start-up path (raw init and config) and the app's HTTP calls to the operator
 * servers' stand-in, answered and unanswered.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /**
     * Given a password on the server in one test; queried as a contact in two.
     */
    private static final String SUBSCRIBER = "+992900000042";

    @Before
    public void tellMediaPlayerOfRingTones() {
        // Robolectric's media player plays only the sources it is told of (see StartApp).
        Context context = RuntimeEnvironment.getApplication();
        // Each ring tone resource is registered by its android.resource URI with a 1000 ms
        // duration and no preparation delay.
        for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
                    "android.resource://" + context.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void stopServer() {
        // The stop runs even when a test never started the server, so no server carries over into
        // the next test.
        OperatorServer.stop();
    }

    /** The steps the app runs at start: AppStarter.start2, then registerWithLocalConfig. */
    private static void startUp() {
        AppConfig.loadInitProperties();
        // The local XML load must report success; the init load returns nothing to check.
        assertTrue(AppConfig.loadPropertiesFromLocalXml());
    }

    @Test
    public void startReadsInitAndLocalConfig() {
        // MyApplication.onCreate has already run initFromContext
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), AppConfig.packageName);
        startUp();
        // from res/raw/init
        assertEquals("config.xml", AppConfig.configUrl);
        assertEquals("http://127.0.0.1:18080/provisioning", AppConfig.provisioningUrl);
        assertEquals("SubscriberCheckServlet", AppConfig.subscriberCheckServlet);
        assertEquals("1.0.0", AppConfig.clientVersionNumber);
        assertEquals("010000", AppConfig.versionCode);
        // from res/raw/config
        assertEquals("127.0.0.1", AppConfig.defaultDomainPrimary);
        assertEquals("5060", AppConfig.sipPort);
        assertEquals("http://127.0.0.1:18080/pm/", AppConfig.httpProfileManager);
        assertEquals("http://127.0.0.1:18080/ft", AppConfig.ftHttpServerUrl);
        assertEquals("sip:chatroom@127.0.0.1", AppConfig.conferenceFactory);
        // later readers: the version check that registration runs, the subscriber check URL
        assertNull(AppConfig.getNewerVersion());
        // The profile manager base plus BuddyManager's path must end in the servlet name read from
        // init.
        assertEquals("http://127.0.0.1:18080/pm/SubscriberCheckServlet",
                AppConfig.httpProfileManager + BuddyManager.getBaseUrl());
    }

    @Test
    public void serverConfigSetsWhatTheLocalConfigSets() {
        startUp();
        // The values set by the local config are saved here; after the server's config is applied,
        // the same values are expected.
        String forwarding = AppConfig.hlrForwardingCode;
        String unconditional = AppConfig.hlrUncondForwardingCode;
        String number = AppConfig.hlrForwardingNumber;
        assertFalse(forwarding.isEmpty());
        OperatorServer.start();

        // The server config is fetched with the version code as cid, and the load must succeed.
        assertTrue(AppConfig.loadPropertiesFromServer(OperatorServer.BASE_URL + OperatorServer.CONFIG_PATH
                + "?cid=" + AppConfig.versionCode));
        assertEquals(forwarding, AppConfig.hlrForwardingCode);
        assertEquals(unconditional, AppConfig.hlrUncondForwardingCode);
        assertEquals(number, AppConfig.hlrForwardingNumber);
    }

    @Test
    public void subscriberCheckReachesServerAndReadsItsAnswer() {
        startUp();
        Subscribers.setPassword(SUBSCRIBER, "secret");
        OperatorServer.start();

        // A subscriber with a password gets status 200, is hidden, and has a URI of number@primary
        // domain. An unknown number also gets 200 but is not hidden, so hidden, not status, is
        // what marks a known subscriber.
        BuddyRecord known = BuddyManager.queryContact(SUBSCRIBER);
        assertEquals(200, known.getPriority());
        assertTrue(known.isHidden());
        assertEquals(SUBSCRIBER + "@" + AppConfig.defaultDomainPrimary, known.getUri());

        BuddyRecord stranger = BuddyManager.queryContact("+992900000999");
        assertEquals(200, stranger.getPriority());
        assertFalse(stranger.isHidden());
    }

    @Test
    public void serverThatDoesNotAnswerEndsInErrorCode() {
        startUp();
        OperatorServer.stop();

        // With the server stopped, the raw POST returns status 700 and a null body instead of
        // throwing.
        HttpResponse response = HttpHelper.postXmlBytes(
                AppConfig.httpProfileManager + AppConfig.subscriberCheckServlet, "<users/>".getBytes(), AppConfig.context);
        assertEquals(700, response.getStatusCode());
        assertNull(response.getBody());

        // queryContact copies that 700 into the record's priority and leaves the record not
        // hidden.
        BuddyRecord record = BuddyManager.queryContact(SUBSCRIBER);
        assertEquals(700, record.getPriority());
        assertFalse(record.isHidden());
    }
}
