/*
 * Tests RequestExecutor's auto-login and password-recovery calls against a StandInServer started
 * on a free port for each test. Each request gets a ResponseCallback built on a main-looper
 * Handler, whose overridden methods append what they receive to the shared responses list.
 * awaitOneResponse runs that looper until an entry arrives, then asserts that exactly one is
 * there.
 */
package com.belnodex.platform.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.belnodex.platform.net.bean.AutoLoginResponse;
import com.belnodex.platform.net.bean.RecoverPasswordResponse;
import com.belnodex.platform.net.http.RequestSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The auto-login and password recovery requests against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    private StandInServer server;
    /**
     * Each callback adds one entry. A null entry stands for a success callback invoked without a
     * response, so null is not the same as no entry.
     */
    private final List<Object> responses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose the port; request URLs are built from getPort().
        server = StandInServer.start(0, new File("stubs/standin/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void autoLogin(String username, String password) throws InterruptedException {
        // Cleared first, so responses.get(0) always refers to this login.
        responses.clear();
        // Posts the credentials to the server's /login/autologin path; the callback runs through
        // the main-looper Handler.
        RequestExecutor.getInstance().autoLogin("http://127.0.0.1:" + server.getPort() + "/login/autologin",
                username, password, "gazzettabar", new RequestSettings(),
                new ResponseCallback(new Handler(Looper.getMainLooper())) {
                    // Only the success method is overridden, so a login reported as a failure adds
                    // nothing and the wait fails.
                    @Override
                    public void onAutoLoginSuccess(AutoLoginResponse response) {
                        responses.add(response);
                    }
                });
        awaitOneResponse();
    }

    private void awaitOneResponse() throws InterruptedException {
        // At most 200 rounds of about 25 ms, roughly 5 s, running the main looper so posted
        // callbacks run.
        for (int i = 0; i < 200 && responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Size exactly 1: no entry and a second entry both fail, as long as the second arrives
        // within the loop.
        assertEquals(1, responses.size());
    }

    @Test
    public void knownUserGetsTheAccountAndWrongPasswordGetsNoResponse() throws Exception {
        autoLogin("mario.rossi@example.com", "edicola1");
        AutoLoginResponse account = (AutoLoginResponse) responses.get(0);
        assertNotNull(account);
        // The account's fields are checked through the text of its toString.
        assertTrue(account.toString(), account.toString().contains("runaid='1001'"));
        assertTrue(account.toString(), account.toString().contains("issubscribed=true"));

        // the answer to a refused login has no account in it: the callback gets no response
        autoLogin("mario.rossi@example.com", "wrong");
        // awaitOneResponse has already shown that one entry exists, so this null is a success
        // callback given no account, not a missing callback.
        assertNull(responses.get(0));
    }

    @Test
    public void aRecoveryAnswerThatDoesNotParseIsAFailure() throws Exception {
        // the served configuration answers 200 with a body that is no recovery answer
        RequestExecutor.getInstance().recoverPassword("http://127.0.0.1:" + server.getPort() + "/config.xml",
                "mario.rossi@example.com", "gazzettabar", new RequestSettings(),
                new ResponseCallback(new Handler(Looper.getMainLooper())) {
                    // Both outcomes are recorded, so the wait ends whichever method runs.
                    @Override
                    public void onRecoverSuccess(RecoverPasswordResponse response) {
                        responses.add(response);
                    }

                    @Override
                    public void onRecoverFailure(Throwable e) {
                        responses.add(e);
                    }
                });
        awaitOneResponse();
        // The single entry is a Throwable, so the unparsable body came through onRecoverFailure.
        assertTrue(responses.get(0) instanceof Throwable);
    }
}
