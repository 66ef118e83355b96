package com.torsaza.ra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.android.providers.calendar.CalendarProvider;
import com.sun.net.httpserver.HttpServer;

import io.dcloud.feature.sdk.DCUniMPActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * What the tests put around the app: the calendar stand-in, and a local HTTP server that the app reaches as
 * its proxy, answering each path with what a test gave it and recording every request as
 * "METHOD path?query token=T body".
 */
public final class Phone {
    public static final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** What RxJava had nobody to hand to: a failure the app left unhandled. */
    public static final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static HttpServer server;

    public static void start() throws IOException {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        answers.clear();
        requests.clear();
        errors.clear();
        RxJavaPlugins.reset();
        RxJavaPlugins.setErrorHandler(errors::add);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                        + " token=" + exchange.getRequestHeaders().getFirst("token") + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = answers.get(path);
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /**
     * Runs RxJava's io work on the worker, in turn, so that io(...) after a request waits for the request and
     * what the app does with its outcome.
     */
    public static void serialIo() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(worker));
    }

    public static void answer(String path, String body) {
        answers.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs work off the main thread, where Room allows it, and returns its result. */
    public static <T> T io(Callable<T> work) throws Exception {
        return worker.submit(work).get();
    }

    public static void io(Runnable work) throws Exception {
        worker.submit(work).get();
    }

    /** Runs the main looper until done holds, for 10 s at most. */
    public static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Calls a module method through the bridge as the mini-program would, with args as a JSON list, and
     * returns {what it returned, what it handed its callback}.
     */
    public static Object[] call(DCUniMPActivity screen, String module, String method, String args) throws Exception {
        Object[] callback = new Object[1];
        FutureTask<Object> task = screen.call(module, method, JSONArray.parseArray(args), data -> callback[0] = data);
        waitFor(task::isDone);
        Object result = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return new Object[]{result, callback[0]};
    }
}
