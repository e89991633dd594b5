package ch.brilanix.brilanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import ch.brilanix.brilanix.singletons.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app under Robolectric against the backend stand-in, and drives its screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @After
    public void servePlainHttpAgain() {
        BackendServer.httpsOnly = false;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, where Volley and Picasso answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, checks its class and opens it as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = started(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return laidOut(Robolectric.buildActivity(expected, intent).setup().get());
    }

    /** Waits until the activity starts another one, and gives its intent. */
    protected static Intent started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return laidOut(Robolectric.buildActivity(activity).setup().get());
    }

    /** Lets the first frame run, so that lists and grids hold their item views. */
    private static <T extends Activity> T laidOut(T activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Clicks the view that shows this text. */
    protected static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert last shown, or null. */
    protected static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void waitForAlert(String message) {
        waitFor(() -> message.equals(alert()));
    }

    /** Runs the steps with the backend stand-in stopped, and starts it again after them. */
    protected static void withBackendStopped(Runnable steps) throws Exception {
        BackendServer.stop();
        try {
            steps.run();
        } finally {
            BackendServer.start();
        }
    }

    /** A request to the backend stand-in, as the test's own setup. */
    protected static JSONObject post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.app-backend.example" + path).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                in.transferTo(answer);
                return new JSONObject(answer.toString("UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The account with this mail (and the tests' password) as the backend holds it. */
    protected static JSONObject account(String mail) {
        return post("/user", "cmd", "login", "mail", mail, "password", "secret1", "accountType", "default", "accountId", "");
    }

    /** Registers a new account on the backend, with the food and fashion categories selected; later pairs override. */
    protected static JSONObject register(String mail, String... overrides) {
        String[] defaults = {"cmd", "register", "name", "Anna Muster", "mail", mail, "password", "secret1",
                "age", "30", "gender", "w", "platform", "android", "pushId", "", "accountType", "default",
                "accountId", "", "food", "true", "fashion", "true"};
        String[] params = Arrays.copyOf(defaults, defaults.length + overrides.length);
        System.arraycopy(overrides, 0, params, defaults.length, overrides.length);
        return post("/user", params);
    }

    /** Stores the account in User as a finished login does. */
    protected static JSONObject logIn(JSONObject account) throws Exception {
        User user = User.getInstance();
        user.setMail(account.getString("mail"), app());
        user.setPassword("secret1", app());
        user.setAccountType("default", app());
        user.setAccountId("", app());
        user.setUserId(account.getString("_id"), app());
        user.setName(account.getString("name"), app());
        user.setGender(account.getString("gender"), app());
        user.setAge(account.getInt("age"), app());
        user.setBits(account.getInt("bits"), app());
        user.setFilter(account.getJSONObject("filter"), app());
        user.setLogin(true, app());
        return account;
    }
}
