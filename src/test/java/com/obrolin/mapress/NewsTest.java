package com.obrolin.mapress;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import newsstub.NewsServer;

/**
 * Runs each test with the news stand-in serving through the JVM's http proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsTest {
    protected NewsServer server;
    private HttpServer errorPage;

    @Before
    public void startServer() {
        server = NewsServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ScreenCategories.settings = new MSettings();
        ScreenArticles.settings = new MSettings();
    }

    @After
    public void stopServer() {
        server.stop();
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    /** Stops the news server and points the app at one that answers every request with an error page. */
    protected void serveErrorPage() throws IOException {
        server.stop();
        errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html><body>Server error</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        System.setProperty("http.proxyPort", String.valueOf(errorPage.getAddress().getPort()));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The API requests the server has answered so far, without image requests. */
    protected String apiRequests() {
        return server.requests().stream().filter(r -> r.startsWith("/api/"))
                .collect(Collectors.toList()).toString();
    }

    /** Waits for the no-connection dialog to be the latest one shown. */
    protected static void noConnectionDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "No connection".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    /** Opens the home grid and waits for its categories. */
    protected static ScreenCategories home() {
        ScreenCategories home = open(ScreenCategories.class, null);
        waitUntil(() -> grid(home).getAdapter() != null);
        return home;
    }

    protected static GridView grid(ScreenCategories home) {
        return ((PullToRefreshGridView) home.findViewById(R.id.gridview)).getRefreshableView();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity that `from` started last, which must be of the given type. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return open(type, next);
    }

    /** Drags the pull-to-refresh view down and lets go, as a finger would. */
    protected static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    protected static String text(Adapter adapter, int position, int id) {
        View row = adapter.getView(position, null, null);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
