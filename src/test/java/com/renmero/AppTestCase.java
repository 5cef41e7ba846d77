package com.renmero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renmero.activity.LoginActivity;
import com.renmero.until.SPUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ExamServer;

/**
 * The host's part for every test: the device's media player knows the app's raw audio, and the
 * server replacement runs where API.SERVER points (the renmero.server property set by pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The length of the app's audio as the host plays it: longer than any test's clock runs. */
    private static final int DAY = 24 * 60 * 60 * 1000;

    /** What the server replacement writes to its console: the SMS it "sends". */
    private static final StringBuffer console = new StringBuffer();

    /** A failing server that stands where the replacement runs, for one test (see serverReplies). */
    private static HttpServer failing;

    @Before
    public void setUpHost() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DAY, 0));
        if (failing != null) {
            failing.stop(0);
            failing = null;
        }
        ExamServer.start(URI.create(API.SERVER).getPort());
        if (!(System.out instanceof ConsoleTee)) {
            System.setOut(new ConsoleTee(System.out));
        }
    }

    /** What a failing server's proxy answers in place of the app's server. */
    protected static final String ERROR_PAGE = "<html><body>502 Bad Gateway</body></html>";

    /**
     * From now until the test ends, every request gets this reply instead of the replacement's, as
     * from a server that fails (an error page, an empty body). The next test starts a fresh
     * replacement.
     */
    protected static void serverReplies(int code, String body) {
        try {
            Field running = ExamServer.class.getDeclaredField("server");
            running.setAccessible(true);
            ((HttpServer) running.get(null)).stop(0);
            running.set(null, null); // the next test's set-up starts it anew
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(API.SERVER).getPort()), 0);
            failing.createContext("/", ex -> {
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            });
            failing.start();
        } catch (ReflectiveOperationException | IOException e) {
            throw new AssertionError(e);
        }
    }

    private static class ConsoleTee extends PrintStream {
        ConsoleTee(PrintStream out) {
            super(out, true);
        }

        @Override
        public void println(String line) {
            console.append(line).append('\n');
            super.println(line);
        }
    }

    protected static int consoleMark() {
        return console.length();
    }

    /** The code or password the server sent to the phone after the mark. */
    protected static String smsSince(int mark, String phone, String what) {
        Pattern pattern = Pattern.compile("SMS to " + phone + ": " + what + " (\\d+)");
        String[] found = new String[1];
        waitUntil(() -> {
            Matcher m = pattern.matcher(console.substring(mark));
            return m.find() && (found[0] = m.group(1)) != null;
        });
        return found[0];
    }

    protected static String textOf(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the activity it started. */
    protected static Intent opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertOpens(Class<? extends Activity> expected, Activity activity, int id) {
        assertEquals(expected.getName(), opened(activity, id).getComponent().getClassName());
    }

    protected static void waitForText(Activity activity, int id, String text) {
        waitUntil(() -> text.equals(textOf(activity, id)));
    }

    /** Runs the main looper until the condition holds: requests and worker threads finish meanwhile. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the given one started last, waiting for it when a request comes first. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the main screen, then the server fails and the given tab shows its failure toast. */
    protected static void tabToastsOnAnErrorPage(String account, int tab) {
        MainActivity main = openMain(account);
        serverReplies(502, ERROR_PAGE);
        ((RadioGroup) main.findViewById(R.id.radioGroup)).check(tab);
        waitUntil(() -> ShadowToast.showedToast("获取数据失败！请重试！"));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Logs in and opens the main screen, waiting until its Study tab has stored the question bank
     * (a tab switched to before that loses the Study tab's request).
     */
    protected static MainActivity openMain(String account) {
        logIn(account, "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> !((String) SPUtils.get(main, "responseText", "")).isEmpty());
        return main;
    }

    /** Logs in through LoginActivity, which stores uid and lkey. */
    protected static void logIn(String account, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_oldPwd)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        Intent main = nextStarted(login);
        assertNotNull(main);
    }

    protected static View item(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The page of a question pager showing question number index + 1. */
    protected static View page(ViewPager pager, int index) {
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (String.valueOf(index + 1).equals(((TextView) child.findViewById(R.id.tv_now_number)).getText().toString())) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
