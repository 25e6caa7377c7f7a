/*
 * Drives the app from its launcher through SMS-code log-in, the home screen, the update offer and
 * log-out, checking screens, prefs "user" and the backend's rows. Each test restarts the in-JVM
 * backend, then either logs in through LoginActivity or seeds prefs with TestSupport.loginAs
 * before launching. Every asynchronous answer is awaited with TestSupport.waitFor or idle on the
 * main looper. nextStarted is how each test follows a screen to the next one it starts.
 */
package com.mimefen.yumibangbang;

import static com.mimefen.yumibangbang.TestSupport.page;
import static com.mimefen.yumibangbang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.SmsGateway;
import backend.Store;

import com.easemob.chat.EMChatManager;

/** The launcher, log-in with an SMS code, the home screen and log-out. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * Eleven digits; a test creates a user with it, and wrongCodeIsRefusedByTheBackend asserts no
     * users row with it remains after a refused code.
     */
    private static final String NEW_PHONE = "13912345678";

    @Before
    public void setUp() {
        // Resets the backend's state before each test, so a user created in one test does not
        // exist in the next.
        TestSupport.startBackend();
    }

    @Test
    public void newUserLogsInWithSmsCode() throws Exception {
        Activity login = StartApp.launch();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_phone, NEW_PHONE);
        login.findViewById(R.id.bt_code).performClick();
        // The code exists only after the app's request reaches the backend, so the looper runs
        // until the gateway has one for this phone.
        TestSupport.waitFor(() -> SmsGateway.lastCode(NEW_PHONE) != null);
        type(login, R.id.et_code, SmsGateway.lastCode(NEW_PHONE));
        login.findViewById(R.id.btn_login).performClick();

        // The launcher started MainActivity and finished itself; the test checks that the prefs
        // hold the new id, the phone and the im value of the backend row.
        Intent next = nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        SharedPreferences user = prefs();
        int id = user.getInt("userid", -1);
        assertTrue(id > 0);
        assertEquals(NEW_PHONE, user.getString("user_phone", null));
        JSONObject created = Store.user(id);
        assertEquals(NEW_PHONE, created.getString("phone"));
        assertEquals(created.getString("im"), user.getString("im", null));
    }

    @Test
    public void storedUserGoesStraightToHome() throws Exception {
        // A stored userid in prefs makes the launcher skip LoginActivity.
        TestSupport.loginAs(1);
        Activity login = StartApp.launch();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void homeShowsBannersAndBothSummaries() throws Exception {
        TestSupport.loginAs(1);
        MainActivity main = openMain();
        // The chat session is expected to be signed in as "yumi_1" for seeded user 1.
        assertEquals("yumi_1", EMChatManager.getInstance().getCurrentUser());
        // the two "index" banners of the seed, their images loaded from the backend
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
        ViewPager banners = (ViewPager) main.findViewById(R.id.pager_banner);
        // Waits for two indicator dots and a first banner whose image has loaded.
        TestSupport.waitFor(() -> dots.getChildCount() == 2 && banners.getChildCount() > 0
                && ((ImageView) banners.getChildAt(0)).getDrawable() != null);
        // the second banner opens its ad's page, served by the backend
        banners.getChildAt(1).performClick();
        Intent page = nextStarted(main);
        assertEquals(BannerActivity.class.getName(), page.getComponent().getClassName());
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, page).setup().get();
        // The WebView must load exactly the "address" extra; that URL is then fetched over real
        // HTTP to prove the backend serves the page.
        String url = shadowOf((WebView) banner.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals(page.getStringExtra("address"), url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .contains("发布需求，附近的人来帮忙"));

        // user 1 sees everybody else's open demands and skill cards (no fix: 0,0 means anywhere)
        View publish = page(main, R.id.rl_publish);
        View applyFor = page(main, R.id.rl_required);
        // Both summary texts change asynchronously; waiting for the greeting prefix avoids
        // asserting on the layout's placeholder text.
        TestSupport.waitFor(() -> text(publish, R.id.tv_text).startsWith("您好")
                && text(applyFor, R.id.tv_text).startsWith("您好"));
        int demands = 0;
        double sum = 0;
        // The expected numbers come from the store with the same filter. For example, two open
        // demands of 30 and 20.5 give "...2个需求(总预算50.50元)"; Locale.ROOT keeps "." as the decimal
        // separator.
        for (JSONObject d : Store.where("demands", r -> r.optInt("status") == 0 && r.optInt("user_id") != 1)) {
            demands++;
            sum += d.optDouble("price");
        }
        int cards = Store.where("applies", r -> r.optInt("user_id") != 1).size();
        // Shares are user 1's own rows, and both pages show the same count.
        int shares = Store.where("shares", r -> r.optInt("user_id") == 1).size();
        assertEquals("您好，附近有" + cards + "位服务者", text(publish, R.id.tv_text));
        assertEquals(String.format(Locale.ROOT, "您好，附近有%d个需求(总预算%.2f元)", demands, sum),
                text(applyFor, R.id.tv_text));
        assertEquals("分享" + shares + "人", text(publish, R.id.tv_share));
        assertEquals("分享" + shares + "人", text(applyFor, R.id.tv_share));
        // user 1 has a skill card: no prompt to complete one
        TestSupport.idle(300);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void userWithoutSkillCardIsPromptedToCompleteIt() throws Exception {
        TestSupport.loginAs(2);
        MainActivity main = openMain();
        // Seeded user 2 has no skill card, so the prompt appears once that check answers.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.tv_message)).getText().toString().contains("我的技能"));
        prompt.findViewById(R.id.btn_sure).performClick();
        assertEquals(MyJobEditActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void newerVersionIsOfferedAndUpdateNowShowsTheDownload() throws Exception {
        // Set before launching and cleared in finally, so later tests in this JVM see no newer
        // version.
        System.setProperty("umeng.update.latest", "2"); // the manifest's versionCode is 1
        try {
            TestSupport.loginAs(1);
            Robolectric.buildActivity(MainActivity.class, nextStarted(StartApp.launch())).setup();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The download's progress dialog replaces the prompt as the latest dialog.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != prompt);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            assertEquals("下载中，请稍等...", text(progress.getWindow().getDecorView(), R.id.id_tv_loadingmsg));
        } finally {
            System.clearProperty("umeng.update.latest");
        }
    }

    @Test
    public void logOutReturnsToLoginWithPrefsCleared() throws Exception {
        TestSupport.loginAs(1);
        MainActivity main = openMain();
        main.findViewById(R.id.renzheng).performClick();
        Intent toMy = nextStarted(main);
        // The target screen's class comes from the intent at run time, hence activityClass.
        Activity my = Robolectric.buildActivity(StartApp.activityClass(toMy.getComponent().getClassName()), toMy)
                .setup().get();
        my.findViewById(R.id.btn_exit_login).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.btn_sure).performClick();
        // Lets the work posted by the confirm button run before prefs and finishing are checked.
        TestSupport.idle(100);

        // Log-out must empty prefs "user" and finish MainActivity; the LoginActivity it starts
        // must not forward on by itself.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(main.isFinishing());
        Intent toLogin = nextStarted(my);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_phone).isShown());
    }

    @Test
    public void malformedPhoneIsRefused() throws Exception {
        Activity login = StartApp.launch();
        // Ten digits, one short of a valid number. The toast is shown synchronously, and the idle
        // afterwards gives any request time, so a null code proves none was sent.
        type(login, R.id.et_phone, "1391234567");
        login.findViewById(R.id.bt_code).performClick();
        assertEquals("手机号码为空或格式不正确", ShadowToast.getTextOfLatestToast());
        TestSupport.idle(300);
        assertNull(SmsGateway.lastCode("1391234567"));
    }

    @Test
    public void emptyCodeIsRefused() throws Exception {
        Activity login = StartApp.launch();
        type(login, R.id.et_phone, NEW_PHONE);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        TestSupport.idle(300);
        // Nothing started and no userid stored: the empty code is refused before any log-in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(-1, prefs().getInt("userid", -1));
    }

    @Test
    public void wrongCodeIsRefusedByTheBackend() throws Exception {
        Activity login = StartApp.launch();
        type(login, R.id.et_phone, NEW_PHONE);
        login.findViewById(R.id.bt_code).performClick();
        TestSupport.waitFor(() -> SmsGateway.lastCode(NEW_PHONE) != null);
        // Picks a code that surely differs from the one sent: "111111" if the sent code is
        // "000000", otherwise "000000".
        String wrong = SmsGateway.lastCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
        type(login, R.id.et_code, wrong);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused code must not create a users row for the phone.
        assertNull(Store.first("users", r -> r.optString("phone").equals(NEW_PHONE)));
    }

    private static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)).setup().get();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued while waiting; get then removes it, so a second call
        // returns the following start.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
