/*
 * Follows the user agreement from the main page. The drawer's user entry opens login, and its
 * agreement link opens ActivityAgreementUser, which holds a WebView. Each test runs two servers:
 * the Yoyo server from Harness, and an AttendServer on port 0 that answers for agreement.example.
 * YoyoSteps.reset runs before and after, so leftover statics from other tests do not matter. The
 * test checks the loaded URL, that JavaScript is on, that the URL really serves the agreement
 * heading, that a load error gives a toast, and that the close button finishes the screen.
 */
package com.evvinex.youyouwork.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;
import com.evvinex.youyouwork.YoyoSteps;
import com.evvinex.youyouwork.activity.login.LoginActivity;
import com.evvinex.youyouwork.activity.main_page.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import stubserver.attend.AttendServer;
import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class AgreementJobTest {
    private YoyoServer server;
    private AttendServer hosts; // serves agreement.example (binds ports 443/80: run under flock /tmp/attend.lock)

    @Before
    public void setUp() throws Exception {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
        // Started after the Yoyo server and stopped before it, in reverse order.
        hosts = AttendServer.start(0);
    }

    @After
    public void tearDown() {
        hosts.stop();
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void agreementFromTheLoginPage() throws Exception {
        MainActivity main = YoyoSteps.openMainPage();
        main.findViewById(R.id.main_drawer_user).performClick();
        LoginActivity login = Harness.openStarted(LoginActivity.class);
        login.findViewById(R.id.user_agreement).performClick();
        ActivityAgreementUser agreement = Harness.openStarted(ActivityAgreementUser.class);

        WebView web = agreement.findViewById(R.id.web_view);
        assertEquals("http://agreement.example/userAgreement", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Fetches the URL directly, because Robolectric's WebView does not render pages; the \A
        // delimiter reads the whole stream as one token.
        try (Scanner page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("<h1>用户协议</h1>")); // the page the WebView loads
        }
        // a page that cannot be loaded: the screen says so
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://agreement.example/userAgreement");
        // Calling the client's onReceivedError by hand simulates a failed load; the screen must
        // answer with the 网络错误 toast.
        assertEquals("网络错误", YoyoSteps.toast());

        agreement.findViewById(R.id.close_this_page).performClick();
        assertTrue(agreement.isFinishing());
    }
}
