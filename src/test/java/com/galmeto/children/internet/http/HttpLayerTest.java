/*
 * Exercises the HTTP task layer end to end against a local catalogue server: fetching and parsing
 * the channel list, error codes, in-app message dispatch, error display, login URL building,
 * duplicate suppression and cancellation. Results arrive through a callback that fills a blocking
 * queue, which next() drains with a timeout because tasks finish on other threads. GatedRequest
 * blocks inside getRequestUrl until gate opens and signals each run on entered, so a test can hold
 * a task mid-run. The task manager is a shared singleton, so tearDown opens the gate, stops the
 * server and clears all tasks after every test.
 */
package com.galmeto.children.internet.http;

import static com.galmeto.children.internet.http.HttpTask.ErrorViewerType.DIALOG;
import static com.galmeto.children.internet.http.HttpTask.ErrorViewerType.DIALOG_IKNOW;
import static com.galmeto.children.internet.http.HttpTask.ErrorViewerType.DIALOG_RETRY;
import static com.galmeto.children.internet.http.HttpTask.ErrorViewerType.SHOW;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.internet.http.parser.GetChannelParser;
import com.galmeto.children.internet.http.parser.Parser;
import com.galmeto.children.internet.http.request.GetChannelRequest;
import com.galmeto.children.main.MainActivity;
import com.galmeto.children.util.Util;
import com.galmeto.children.util.widget.CustomDialog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.CataListServer;

/** The HTTP layer against the local CataListServer (stubs/hosts sends api.children.example to 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private static final String URL = "http://api.children.example:8080/meShow/external/cataList?channel=";
    /**
     * Starts at 9000 and is static, so each task type is unique across all tests of a run, e.g.
     * the first one is 9001.
     */
    private static final AtomicInteger types = new AtomicInteger(9000); // a fresh type per task: tasks are equal by type

    private final BlockingQueue<GetChannelParser> responses = new LinkedBlockingQueue<>();
    /**
     * Every callback result lands here, whichever thread delivers it.
     */
    private final IHttpCallback<GetChannelParser> callback = responses::add;
    private final HttpTaskManager manager = HttpTaskManager.getInstance();
    private final CountDownLatch gate = new CountDownLatch(1);
    private final Semaphore entered = new Semaphore(0);
    private HttpServer server;

    /**
     * The gate is opened first so any task still waiting in getRequestUrl can finish before the
     * tasks are cleared.
     */
    @After
    public void tearDown() {
        gate.countDown();
        if (server != null) server.stop(0);
        manager.clearAllTask();
    }

    @Test
    public void categoryListIsFetchedAndParsedOrGivesTheErrorCode() throws Exception {
        startServer();
        manager.request(new GetChannelRequest(callback));
        GetChannelParser list = next();
        assertEquals(0, list.getRc());
        // The stub data yields four channels keyed 1 to 4, with rc 0 on success.
        assertEquals("{1=Animals, 2=Fruits, 3=Colors, 4=Numbers}", list.getChannelList().toString());

        manager.request(new GetChannelRequest(callback) {
            @Override public String getRequestUrl() { return URL + "999"; }
        });
        // Channel 999 is not served, and rc carries the HTTP status 404.
        assertEquals(404, next().getRc());

        server.stop(0);
        server = null;
        // Under its own key: the first request leaves the "all" list only after its callback.
        manager.request(new GetChannelRequest(callback), "offline");
        GetChannelParser down = next();
        assertEquals(ErrorCode.HTTP_CONNECT_ERROR, down.getRc());
        // On a failed connection the parser still gives an empty list, not null.
        assertEquals(0, down.getChannelList().size());
    }

    @Test
    public void inAppMessageReachesItsCallbackOnTheMainThreadUntilUnregistered() throws Exception {
        List<Parser> got = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        HttpMessageDump dump = HttpMessageDump.getInstance();
        String key = dump.registryCallback(res -> { got.add(res); threads.add(Thread.currentThread()); }, "main");
        AppMsgReq msg = new AppMsgReq() {
            @Override public int getType() { return 77; }
        };
        // Taken before dispatch so the later checks compare against the parser this message
        // carries.
        Parser parser = msg.getResponse();

        Thread sender = new Thread(() -> dump.dispatchInApp("main", msg));
        sender.start();
        sender.join();
        // The sender thread has ended, yet nothing has arrived: dispatch posts to the main looper
        // instead of calling back at once.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(parser), got);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        dump.unRegistryCallback(key);
        // After its key is unregistered the same dispatch delivers nothing, so the count stays at
        // 1.
        dump.dispatchInApp("main", msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());

        // A broadcast reaches every callback, even those that unregister themselves on it.
        String[] keys = new String[2];
        for (int i = 0; i < keys.length; i++) {
            // The copy of i is needed because the lambda may only capture effectively final
            // locals; keys[n] is read when the callback runs, after the loop has filled the array.
            int n = i;
            keys[i] = dump.registryCallback(res -> { got.add(res); dump.unRegistryCallback(keys[n]); });
        }
        dump.dispatchInApp(msg);
        shadowOf(Looper.getMainLooper()).idle();
        // One earlier result plus one for each of the two keyless callbacks.
        assertEquals(3, got.size());
    }

    @Test
    public void connectionFailureShowsRetryDialogWhoseRetryFetchesAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No server runs at this point, so the connection fails; channel 108 and a null message
        // keep the default error text.
        manager.request(new ShownTask(activity, SHOW | DIALOG_RETRY, "108", null));
        assertEquals(ErrorCode.HTTP_CONNECT_ERROR, next().getRc());
        // The error dialog is posted, so it appears only after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        TextView retry = dialog.findViewById(R.id.positive_button);
        assertEquals(activity.getString(R.string.kk_retry), retry.getText().toString());

        startServer();
        // Retry must dismiss the dialog and run the task again, this time against the started
        // server.
        retry.performClick();
        assertFalse(dialog.isShowing());
        GetChannelParser list = next();
        assertEquals(0, list.getRc());
        assertEquals(4, list.getChannelList().size());
    }

    @Test
    public void tagCodeErrorShowsUnknownErrorDialogOrTheMessageAsToastOrIKnowDialog() throws Exception {
        startServer();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no message of its own and SHOW alone, a dialog appears whose error line is the
        // kk_unknow_error_tip3 text filled with the 404 code.
        failWith(new ShownTask(activity, SHOW, "999", null));
        TextView code = ShadowDialog.getLatestDialog().findViewById(R.id.error_code);
        assertEquals(activity.getString(R.string.kk_unknow_error_tip3, "404"), code.getText().toString());

        failWith(new ShownTask(activity, SHOW, "999", "Channel gone"));
        failWith(new ShownTask(activity, SHOW, "999", "Channel gone"));
        // Two identical failures with the same message are expected to yield just one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Channel gone", ShadowToast.getTextOfLatestToast());

        // With DIALOG and DIALOG_IKNOW set, the message goes into a CustomDialog instead of a
        // toast.
        failWith(new ShownTask(activity, SHOW | DIALOG | DIALOG_IKNOW, "999", "No such channel"));
        Dialog iKnow = ShadowDialog.getLatestDialog();
        assertTrue(iKnow instanceof CustomDialog && iKnow.isShowing());
        assertEquals("No such channel", ((TextView) iKnow.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void loginUrlIsTheServerFollowedByTheEncodedJsonParameters() throws Exception {
        // The password holds #, % and spaces, characters that would break the URL unless encoded.
        String url = HttpRequestFormer.getLoginUrl("13800000000", "se#c%et +1");
        String prefix = ServerConfig.HTTP_SERVER.value();
        assertTrue(url, url.startsWith(prefix));
        URI uri = new URI(url);
        // No fragment, and a query that decodes back to the exact JSON, show the encoding kept
        // every character inside the parameter.
        assertNull(uri.getFragment());
        JSONObject json = new JSONObject(uri.getQuery().substring("parameter=".length()));
        // Eight keys in all, each checked below.
        assertEquals(8, json.length());
        assertEquals(1, json.getInt("p"));
        assertEquals(Util.getVersion(), json.getString("v"));
        assertEquals(Util.getChannel(), json.getString("c"));
        assertEquals(TaskType.HTTP_LOGIN, json.getInt("FuncTag"));
        assertEquals("13800000000", json.getString("phoneNum"));
        assertEquals(3, json.getInt("loginType"));
        assertEquals("se#c%et +1", json.getString("pwd"));
        assertEquals("sv", json.getString("s"));
    }

    @Test
    public void equalTaskIsDroppedWhileOneRunsButARetryRunsAnyway() throws Exception {
        int type = types.incrementAndGet();
        BlockingQueue<GetChannelParser> first = new LinkedBlockingQueue<>(), second = new LinkedBlockingQueue<>();
        GatedRequest a = new GatedRequest(type, first::add), b = new GatedRequest(type, second::add);
        manager.request(a);
        // Task a is now parked at the gate, still running.
        assertTrue(entered.tryAcquire(5, SECONDS));
        manager.request(b);
        // b has the same type as the running a, so the manager drops it and it does not reach
        // getRequestUrl within half a second.
        assertFalse("an equal task ran while the first was running", entered.tryAcquire(500, MILLISECONDS));

        b.onClick(null, DialogInterface.BUTTON_POSITIVE); // Retry: isRetry skips the check
        assertTrue(entered.tryAcquire(5, SECONDS));
        // Opening the gate lets both runs finish, and each request's own queue gets a result.
        gate.countDown();
        assertNotNull(first.poll(5, SECONDS));
        assertNotNull(second.poll(5, SECONDS));
    }

    @Test
    public void cancelTaskByKeyOrTypeStopsEveryTaskItNamesBeforeItRuns() throws Exception {
        GatedRequest a = new GatedRequest(types.incrementAndGet(), callback);
        GatedRequest b = new GatedRequest(types.incrementAndGet(), callback);
        GatedRequest c = new GatedRequest(types.incrementAndGet(), callback);
        // Opened first so that any task that did start would not hang; the checks at the end then
        // show that none started.
        gate.countDown();
        // run() starts with isCanceled(), synchronized on the task: holding the tasks keeps them waiting.
        synchronized (a) {
            synchronized (b) {
                synchronized (c) {
                    manager.request(a, "page");
                    manager.request(b, "page");
                    manager.request(c, "other");
                    // cancelTask by key returns true here and cancels only the two tasks requested
                    // under page.
                    assertTrue(manager.cancelTask("page"));
                    assertTrue(a.isCanceled() && b.isCanceled() && !c.isCanceled());
                    manager.cancelTask(c.getType());
                    assertTrue(c.isCanceled());
                    // Cancelling a task that is already cancelled returns false.
                    assertFalse(a.cancel());
                }
            }
        }
        // Once the locks are released, no callback within a second and no permit on entered mean
        // that no task reached its URL.
        assertNull(responses.poll(1, SECONDS));
        assertEquals(0, entered.availablePermits());
    }

    @Test
    public void channelParserGivesMinusOneForBadJsonAndZeroForAMissingList() {
        GetChannelParser bad = new GetChannelParser();
        // Text that is not JSON gives -1 and leaves an empty list.
        assertEquals(-1, bad.parse("not json"));
        assertEquals(0, bad.getChannelList().size());
        GetChannelParser noList = new GetChannelParser();
        // A TagCode of 0 with no list parses as success with an empty list.
        assertEquals(0, noList.parse("{\"TagCode\":\"0\"}"));
        assertEquals(0, noList.getChannelList().size());
    }

    private void startServer() throws IOException {
        // Port 8080 matches URL, and the properties file supplies the channels the server returns.
        server = CataListServer.start(8080, Path.of("stubs/catalist.properties"));
    }

    private GetChannelParser next() throws InterruptedException {
        // Five seconds bounds the wait, so a lost callback fails the test instead of hanging it.
        GetChannelParser res = responses.poll(5, SECONDS);
        assertNotNull("no callback", res);
        return res;
    }

    /** Requests a task that fails, waits for its callback, then runs the error display it posted. */
    private void failWith(ShownTask task) throws InterruptedException {
        manager.request(task);
        // Every ShownTask here asks for channel 999, which gives 404, so the server must be
        // running.
        assertEquals(404, next().getRc());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A task with its own fresh type, a chosen error viewer and an optional error message; results
     * go to the shared callback, and a null message falls back to the default text.
     */
    private class ShownTask extends HttpTask<GetChannelParser> {
        private final int type = types.incrementAndGet(), viewer;
        private final String channel, message;

        ShownTask(Context context, int viewer, String channel, String message) {
            super(context, callback);
            this.viewer = viewer;
            this.channel = channel;
            this.message = message;
        }

        @Override public int getType() { return type; }
        @Override public String getRequestUrl() { return URL + channel; }
        @Override public GetChannelParser getParser() { return new GetChannelParser(); }
        @Override public int getErrorViewerType() { return viewer; }
        @Override public String getErrorMsg(GetChannelParser res) { return message != null ? message : super.getErrorMsg(res); }
    }

    /** Counts its runs in entered and waits for the gate before connecting. */
    private class GatedRequest extends GetChannelRequest {
        private final int type;

        GatedRequest(int type, IHttpCallback<GetChannelParser> callback) {
            super(callback);
            this.type = type;
        }

        @Override public int getType() { return type; }

        /**
         * Runs on the thread executing the task; an interrupt is flagged again and the URL is
         * still returned.
         */
        @Override public String getRequestUrl() {
            entered.release();
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return super.getRequestUrl();
        }
    }
}
