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

import stubserver.yoyo.YoyoServer;

@RunWith(RobolectricTestRunner.class)
public class AgreementJobTest {
    private YoyoServer server;

    @Before
    public void setUp() {
        YoyoSteps.reset(); // static state other tests may have left
        server = Harness.startYoyo();
    }

    @After
    public void tearDown() {
        server.stop();
        YoyoSteps.reset();
    }

    @Test
    public void agreementFromTheLoginPage() {
        MainActivity main = YoyoSteps.openMainPage();
        main.findViewById(R.id.main_drawer_user).performClick();
        LoginActivity login = Harness.openStarted(LoginActivity.class);
        login.findViewById(R.id.user_agreement).performClick();
        ActivityAgreementUser agreement = Harness.openStarted(ActivityAgreementUser.class);

        WebView web = agreement.findViewById(R.id.web_view);
        assertEquals("http://agreement.example/userAgreement", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // the agreement host cannot be reached: the page says so
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://agreement.example/userAgreement");
        assertEquals("网络错误", YoyoSteps.toast());

        agreement.findViewById(R.id.close_this_page).performClick();
        assertTrue(agreement.isFinishing());
    }
}
