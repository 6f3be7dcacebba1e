/*
 * Runs connection tests through one shared Quartz scheduler with a single worker thread, either as
 * a one-shot user run or as a repeating periodic run, both executing TestsJob. Before anything is
 * scheduled, scheduleJob stops any running test and checks that a connection type is configured.
 * It then builds a token and asks the server whether the connection exists, retrying once after
 * re-authenticating with stored credentials when refused. A failed check sends the user to the
 * authentication, privacy-policy or service-detection screen instead of scheduling. setUp and
 * start create the static scheduler lazily, and stop discards it so the next start builds a fresh
 * one.
 */
package com.jalretro.umeter.scheduler;

import com.google.common.base.Strings;
import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.ServiceDetectionController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.model.TestResults;
import com.jalretro.umeter.network.auth.AuthenticationUtils;
import com.jalretro.umeter.network.connection.DoesConnectionExistRunnable;
import com.jalretro.umeter.token.TokenHelper;
import com.jalretro.umeter.utils.DialogUtils;

import java.util.Properties;

import javafx.application.Platform;

import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.model.connection.Token;

/**
 * Holds only static state; the private constructor prevents instances.
 */
public final class TestsSchedulerManager {

    private static final Logger LOG = LoggerFactory.getLogger(TestsSchedulerManager.class);
    /**
     * Null before the first setUp and again after stop; every other method checks it or recreates
     * it through start.
     */
    private static Scheduler scheduler = null;

    /**
     * Used as both the job name and the trigger name of the repeating run, so JobKey and
     * TriggerKey lookups with this string find the same pair.
     */
    private static final String PERIODIC_TESTS_ID = "Connection Tests Trigger";
    /**
     * Job and trigger name of the one-shot run started by the user.
     */
    private static final String USER_TESTS_ID = "User Connection Tests";

    private TestsSchedulerManager() {
    }

    /**
     * Builds a scheduler only when none exists or the previous one was shut down. threadCount 1
     * means a user run and a periodic run never execute at the same time. On failure the error is
     * logged and the field is left unchanged.
     */
    public static void setUp() {
        try {
            if (scheduler == null || scheduler.isShutdown()) {
                Properties properties = new Properties();
                properties.setProperty("org.quartz.threadPool.threadCount", "1");
                StdSchedulerFactory factory = new StdSchedulerFactory();
                factory.initialize(properties);
                scheduler = factory.getScheduler();
            }
        } catch (SchedulerException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * After starting, the periodic job is created only when enabled in Settings and no periodic
     * trigger exists yet, so repeated start calls do not reset its timing.
     */
    public static void start() {
        try {
            if (scheduler == null || scheduler.isShutdown()) {
                setUp();
            }
            scheduler.start();
            // Initialize periodic job on Scheduler's startup
            if (Settings.getSingleton().isSchedulerEnabled() &&
                    !scheduler.checkExists(new TriggerKey(PERIODIC_TESTS_ID))) {
                scheduleFirstJob();
            }
        } catch (SchedulerException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * The field is cleared only after a successful shutdown, so a failed shutdown keeps the old
     * reference.
     */
    public static void stop() {
        if (scheduler != null) {
            try {
                scheduler.shutdown();
                scheduler = null;
            } catch (SchedulerException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * User request: runs the tests once immediately and replaces an existing periodic trigger, but
     * never creates a new one.
     */
    public static void triggerTests() {
        long periodicity = Settings.getSingleton().getPeriodicity();
        scheduleJob(true, false, periodicity);
    }

    /**
     * Startup scheduling: justLaunched makes the first periodic run wait a full period even when
     * the last test is overdue.
     */
    public static void scheduleFirstJob() {
        long periodicity = Settings.getSingleton().getPeriodicity();
        scheduleJob(false, true, periodicity);
    }

    /**
     * Ordinary rescheduling, where an overdue last test makes the first periodic run start after 5
     * seconds.
     */
    public static void scheduleJob() {
        long periodicity = Settings.getSingleton().getPeriodicity();
        scheduleJob(false, false, periodicity);
    }

    /**
     * Synchronized so that two callers cannot interleave the interrupt, check and schedule steps.
     * startNow selects a user run with a foreground dialog on errors. Periodicity is in seconds,
     * and zero or less removes the periodic trigger.
     */
    public static synchronized void scheduleJob(boolean startNow, boolean justLaunched, long periodicity) {
        // Interrupts first, so even the early returns below leave no test running.
        stopTests();

        // Without a selected connection type, nothing can be tested, so the user is sent to
        // service detection.
        if (Settings.getSingleton().getConnectionTypeObj() == null) {
            NavigationController.getSingleton().setScreen("serviceDetection");
            ServiceDetectionController controller = (ServiceDetectionController) NavigationController.getSingleton().getController("serviceDetection");
            controller.load();
            LOG.trace("ignoring test scheduling");
            return;
        }
        Token token;

        try {
            // Only user runs ask the token builder to refresh the IP information as well; the test
            // server is not reassigned.
            boolean call_ip_info = false;
            if (startNow)
                call_ip_info = true;

            token = TokenHelper.generateToken(LOG,false,call_ip_info);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            stopTests();
            // The last argument is background, so the dialog is suppressed for non-user runs.
            displayDialog("N\u00e3o foi poss\u00edvel contactar o servidor de testes", "OK", null, null, !startNow);
            return;
        }

        LOG.debug("Built Token: {}", token);

        String cookie = Settings.getSingleton().getCookie();

        DoesConnectionExistRunnable doesConnectionExistRunnable = new DoesConnectionExistRunnable(token, cookie);
        // run() is called directly, so the server check completes on this thread before its
        // results are read.
        doesConnectionExistRunnable.run();

        // One retry: when refused and both a login and a non-empty password are stored,
        // authenticate synchronously, reread the cookie that authentication leaves in Settings and
        // repeat the check.
        if (doesConnectionExistRunnable.getIsUnauthorized()) {
            String username = Settings.getSingleton().getLogin();
            char[] password = Settings.getSingleton().getPassword();
            if (!Strings.isNullOrEmpty(username) && password != null && password.length > 0) {
                AuthenticationUtils.authenticateSync(username, password);
                cookie = Settings.getSingleton().getCookie();
                doesConnectionExistRunnable = new DoesConnectionExistRunnable(token, cookie);
                doesConnectionExistRunnable.run();
            }
        }

        // Still refused, either because there were no credentials or because the retry failed.
        if (doesConnectionExistRunnable.getIsUnauthorized()) {
            NavigationController.getSingleton().setScreen("authentication");
            return;
        }

        if (!doesConnectionExistRunnable.isPolicyPrivacyAccepted()) {
            NavigationController.getSingleton().setScreen("privacyPolicy");
            return;
        }

        if (!doesConnectionExistRunnable.getConnectionExists()) {
            NavigationController.getSingleton().setScreen("serviceDetection");
            ServiceDetectionController controller = (ServiceDetectionController) NavigationController.getSingleton().getController("serviceDetection");
            controller.load();
            LOG.trace("ignoring test scheduling");
            return;
        }

        // Keep the detected network for the connection test screen
        ConnectionTestController.setNetwork(doesConnectionExistRunnable.getNetwork(), false);

        // The user run has repeat count 0, so it fires once and starts now. BACKGROUND_KEY is
        // false here so that TestsJob treats it as a foreground run.
        if (startNow) {
            JobDetail job = JobBuilder.newJob(TestsJob.class)
                    .withIdentity(USER_TESTS_ID)
                    .build();

            job.getJobDataMap().put(TestsJob.BACKGROUND_KEY, !startNow);

            SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule().withRepeatCount(0);

            TriggerBuilder<SimpleTrigger> trigger = TriggerBuilder.newTrigger()
                    .withIdentity(USER_TESTS_ID)
                    .withSchedule(scheduleBuilder)
                    .forJob(job)
                    .startNow();

            try {
                if (scheduler == null) {
                    start();
                }

                // Skips adding the job while a user trigger is still registered, since Quartz
                // rejects a second job and trigger under the same identity.
                if (!scheduler.checkExists(new TriggerKey(USER_TESTS_ID))) {
                    scheduler.scheduleJob(job, trigger.build());
                }

            } catch (SchedulerException ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }

        // Zero or negative periodicity disables periodic tests, so an existing periodic trigger is
        // removed. A user run has still been scheduled above.
        if (periodicity <= 0) {
            try {
                if (scheduler != null) {
                    scheduler.unscheduleJob(new TriggerKey(PERIODIC_TESTS_ID));
                }
            } catch (SchedulerException ex) {
                LOG.error(ex.getMessage(), ex);
            }
            return;
        }

        TestResults results = Settings.getSingleton().getLastTestResults();
        // By default the first periodic run comes one full period after now.
        long initialDelay = periodicity;

        // If the last tests ran more than one period plus a minute ago, start the periodic tests shortly
        if (!startNow && results != null) {
            Long timestamp = results.getLastTestTimestamp();

            if (timestamp != null) {
                // The timestamp is in milliseconds and the delay is converted to seconds. Example:
                // with a periodicity of 3600 and a last test 3700 s ago, 3700 > 3660, so the first
                // run starts in 5 s; at 3650 s ago it waits the full 3600 s.
                long timestampDelay = (System.currentTimeMillis() - timestamp) / 1000L;

                if (!justLaunched && timestampDelay > periodicity + 60) {
                    initialDelay = 5;
                }
            }
        }

        // The interval is narrowed to int seconds, as both the interval and DateBuilder.futureDate
        // take int.
        SimpleScheduleBuilder scheduleBuilder = SimpleScheduleBuilder.simpleSchedule()
                .withIntervalInSeconds((int) periodicity)
                .repeatForever();

        TriggerBuilder<SimpleTrigger> trigger = TriggerBuilder.newTrigger()
                .withIdentity(PERIODIC_TESTS_ID)
                .withSchedule(scheduleBuilder)
                .startAt(DateBuilder.futureDate((int) initialDelay, DateBuilder.IntervalUnit.SECOND));

        try {
            if (scheduler == null) {
                start();
            }

            // An existing periodic trigger is replaced under the same key, keeping its job. A user
            // run never creates the periodic job, so it is created only by the non-user calls.
            if (scheduler.checkExists(new TriggerKey(PERIODIC_TESTS_ID))) {
                scheduler.rescheduleJob(new TriggerKey(PERIODIC_TESTS_ID), trigger.build());
            } else if (!startNow) {
                JobDetail job = JobBuilder.newJob(TestsJob.class)
                        .withIdentity(PERIODIC_TESTS_ID)
                        .build();

                // Always true in this branch, because startNow is false here.
                job.getJobDataMap().put(TestsJob.BACKGROUND_KEY, !startNow);

                scheduler.scheduleJob(job, trigger.build());
            }

        } catch (SchedulerException ex) {
            LOG.error(ex.getMessage(), ex);
        }

    }

    /**
     * Only interrupts running instances of both jobs; their triggers stay registered, so the
     * periodic job fires again at its next time.
     */
    public static synchronized void stopTests() {
        try {
            JobKey user_key = new JobKey(USER_TESTS_ID);

            if (scheduler != null && scheduler.checkExists(user_key)) {
                scheduler.interrupt(user_key);
            }

            JobKey periodic_key = new JobKey(PERIODIC_TESTS_ID);

            if (scheduler != null && scheduler.checkExists(periodic_key)) {
                scheduler.interrupt(periodic_key);
            }
        } catch (SchedulerException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Only the positive title, negative title and callbacks reach DialogUtils. The dialog is
     * posted with runLater because JavaFX UI must be touched on the application thread and
     * scheduleJob can run elsewhere.
     */
    private static void displayDialog(String dialogMessage, String positiveButtonTitle, String negativeButtonTittle,
                                                 CallbackActions callbacks, boolean background) {
        if (background)
            return;

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                DialogUtils.displayDialog(dialogMessage,positiveButtonTitle,negativeButtonTittle,true,callbacks);
            }
        });
    }
}
