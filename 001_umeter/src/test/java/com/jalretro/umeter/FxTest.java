package com.jalretro.umeter;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Shared helper of the desktop program's GUI tests: starts the JavaFX platform once per JVM, runs
 * code on the FX thread and waits for it, waits for conditions, and starts the program the way the
 * JavaFX launcher does (new Main().start(new Stage()) on the FX thread).
 */
public final class FxTest {

    private static boolean started;

    private FxTest() {
    }

    /** Starts the JavaFX platform once; later calls do nothing. */
    public static synchronized void startFx() {
        if (!started) {
            Platform.startup(() -> { });
            // Tests open and close many windows; the platform must outlive them all.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    /** Runs the code on the FX thread, waits (30 s at most) and returns its value; its exception is rethrown. */
    public static <T> T onFx(Callable<T> code) {
        startFx();
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (Exception e) {
            throw new IllegalStateException("FX code did not finish", e);
        }
    }

    public interface FxCode {
        void run() throws Exception;
    }

    /** Runs the code on the FX thread and waits for it. */
    public static void runFx(FxCode code) {
        onFx(() -> {
            code.run();
            return null;
        });
    }

    /** Lets pending FX events (runLater, animations' first frames) run. */
    public static void flushFx() {
        runFx(() -> { });
    }

    /** Waits until the condition holds (checked on the calling thread); fails after timeoutMillis. */
    public static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("Interrupted waiting for " + what);
            }
        }
    }

    /** Waits until the condition, evaluated on the FX thread, holds. */
    public static void waitForFx(String what, long timeoutMillis, Callable<Boolean> condition) {
        waitFor(what, timeoutMillis, () -> Boolean.TRUE.equals(onFx(condition)));
    }

    /**
     * Starts the program as the JavaFX launcher does and returns its stage. The settings and lock
     * folder is the test JVM's (surefire points APPDATA/user.home under target/home), and the
     * stand-in must answer on http://localhost or Main shows the offline dialog instead.
     */
    public static Stage startMain() {
        return onFx(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
    }
}
