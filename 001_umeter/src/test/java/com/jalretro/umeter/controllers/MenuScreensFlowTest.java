/*
 * Drives the menu screens end to end as one ordered sequence over shared static state. Setup
 * creates one account, registers one connection under a generated terminal id, and starts the
 * application already signed in with that terminal. Each test relies on what earlier ones left
 * behind. Order 1 turns the connection into "Escritório" at "75 Mbps", which orders 2 and 4 wait
 * for, and order 4 restarts the application and stops Quartz before the settings, contacts and
 * logout tests. Small helpers find labelled nodes, fire synthetic clicks, poll the OPENED file for
 * addresses and trigger the periodic Quartz job on demand.
 */
package com.jalretro.umeter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.Main;
import com.jalretro.umeter.controllers.menu.LateralMenuController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.model.TestResults;
import com.jalretro.umeter.scheduler.TestsJob;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.OSUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.SchedulerRepository;
import org.quartz.listeners.JobListenerSupport;

import pt.vellavia.api.connection.ConnectionManager;
import pt.vellavia.api.connection.ConnectionRegistrationRequest;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.api.connection.dto.ConnectionDTO;
import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.Token;
import pt.vellavia.model.network.NetworkType;

/**
 * The menu screens as Main joins them, against the stand-in, for a signed-in user whose connection
 * is registered: edit connection, lateral menu, scheduler, other settings, contacts, about, logout.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuScreensFlowTest {

    /**
     * Password of the account made in setup; it is also written into the start-up settings as a
     * JSON char array so the application signs in with it.
     */
    private static final String PASSWORD = "Menus!2024a";
    /**
     * Used as both the JobKey and the TriggerKey of the periodic test job.
     */
    private static final String PERIODIC = "Connection Tests Trigger";
    /**
     * Polled by opened() for addresses the application asked to open; the lateral menu test
     * deletes it first.
     */
    private static final Path OPENED = Paths.get("target/xdg-open.log");
    /**
     * Set once in setup; order 5 looks for it in the mailed log report.
     */
    private static String email;
    private static String terminal;

    @BeforeAll
    static void signedInUserWithARegisteredConnection() throws Exception {
        // Screens.unique supplies a distinct local part, so this run's account does not collide
        // with accounts made by other tests.
        email = Screens.unique("menus.") + "@exemplo.pt";
        // The returned cookie authorises the connection registration below.
        String cookie = Screens.activeAccount(email, PASSWORD);
        terminal = Screens.unique("t7-");
        // Registers the connection under the generated terminal id, with a "100 Mbps" home
        // network. This must happen before Screens.start so the application finds it.
        ConnectionManager.createNewConnection(Constants.SERVER_ADDR + "/qos/rest/connection", cookie, new ConnectionRegistrationRequest("O meu LINUX",
                new Token(null, null, null, null, null, terminal, "127.0.0.1"), null, null,
                new NetworkEditRequest("Casa", 118L, "100 Mbps", 1L, NetworkType.HOME), ConnectionType.FIXO_ROUTER, OSUtils.currentOsAsDeviceType));
        // Start-up settings skip the tour, name the registered terminal and carry the account's
        // login. Gson turns the char array into a JSON array of one-character strings, matching
        // how the password is stored.
        Screens.start("{\"tourDisplayed\":true,\"terminalID\":\"" + terminal + "\",\"localTermsAndConditions\":\"99\",\"login\":\"" + email
                + "\",\"password\":" + new Gson().toJson(PASSWORD.toCharArray()) + ",\"conType\":\"FIXO_ROUTER\"}");
        // Seeing "100 Mbps" proves the registered connection was loaded from the server.
        testScreen("100 Mbps");
    }

    @AfterAll
    static void stop() throws Exception {
        // Resets the latestVersion that order 5 changes.
        Screens.get("http://localhost/stub/config?latestVersion=100");
        TestsSchedulerManager.stop();
    }

    /**
     * Waits for the connection test screen to be current, then up to 20 s for its download label
     * to equal the given text. The controller is returned so callers can press its buttons.
     */
    private static ConnectionTestController testScreen(String download) {
        ConnectionTestController c = Screens.controller(Main.CONNECTION_TEST_SCREEN);
        Screens.waitScreen(Main.CONNECTION_TEST_SCREEN);
        FxTest.waitForFx("connection shown", 20000, () -> download.equals(c.lblDownload.getText()));
        return c;
    }

    /** The node under root showing this text. */
    private static Node text(Node root, String text) {
        // Searches every descendant on the FX thread for an exact text match. It yields null when
        // none is found, so callers fail with a NullPointerException.
        return FxTest.onFx(() -> root.lookupAll("*").stream()
                .filter(n -> n instanceof Labeled && text.equals(((Labeled) n).getText())).findFirst().orElse(null));
    }

    private static void click(Node node) {
        // A primary single click with the button down and stillSincePress set, marked synthesized.
        // It is fired straight at the node, so the zero coordinates and null pick result do not
        // matter.
        FxTest.runFx(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null)));
    }

    private static void opened(String address) {
        FxTest.waitFor("opened " + address, 10000, () -> {
            try {
                // A missing file or a failed read counts as "not yet" so the wait keeps polling.
                return Files.exists(OPENED) && Files.readString(OPENED).contains(address);
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static String screen() {
        return NavigationController.getSingleton().getCurrentScreen();
    }

    @Test
    @Order(1)
    void editConnectionSavesTheFormAndTheServersCopyComesBack() {
        // Starts from the "100 Mbps" connection registered in setup.
        ConnectionTestController c = testScreen("100 Mbps");
        FxTest.runFx(() -> c.btnEdit.fire());
        EditConnectionController e = Screens.controller(Main.EDIT_CONNECTION_SCREEN);
        FxTest.runFx(() -> {
            e.fieldConnectionName.setText("Escritório");
            e.fieldEquipmentName.setText("Portátil");
            // Setting the value acts like typing. The assertion shows that "coim" filters the
            // items to "Coimbra", ignoring case.
            e.comboMunicipality.setValue("coim");
        });
        assertEquals("[Coimbra]", FxTest.onFx(() -> e.comboMunicipality.getItems().toString()), "typing narrows the list");
        FxTest.runFx(() -> e.comboMunicipality.getSelectionModel().select("Coimbra"));
        assertEquals("Coimbra", FxTest.onFx(() -> e.comboMunicipality.getValue()), "the pick stays");

        FxTest.runFx(() -> e.btnISP.fire());
        // The label's parent is the clickable tile of the provider option.
        click(text(e.parent, "Douro Net").getParent());
        FxTest.runFx(() -> e.btnSpeed.fire());
        // "Outro" opens a free-entry speed field, found below by its accessible text.
        click(text(e.parent, "Outro").getParent());
        TextField other = FxTest.onFx(() -> (TextField) e.parent.lookupAll(".text-field").stream()
                .filter(n -> "Introduza velocidade".equals(n.getAccessibleText())).findFirst().get());
        // The expected "75 Mbps" shows that non-digit characters in the entry are dropped: "7a5"
        // becomes 75.
        FxTest.runFx(() -> other.setText("7a5"));
        ButtonBase next = (ButtonBase) text(e.parent, "CONTINUAR");
        FxTest.runFx(next::fire);
        assertEquals("75 Mbps", FxTest.onFx(() -> e.btnSpeed.getText()));
        FxTest.runFx(() -> e.btnAccess.fire());
        // Picks the access-grid button whose id is "1".
        click(FxTest.onFx(() -> e.parent.lookupAll(".btn-grid-access").stream().filter(n -> "1".equals(n.getId())).findFirst().get()));
        click(e.btnConType);
        // #imWork is what makes the saved network type WORK.
        click(FxTest.onFx(() -> e.parent.lookup("#imWork")));

        FxTest.runFx(() -> e.btnSave.fire());
        // Save first asks for confirmation; the save only goes ahead once that dialog is answered.
        Screens.answerDialog("Se alterar algum destes campos, apenas poderá visualizar o resultado do último teste na opção Resultados.");
        // Waiting for "75 Mbps" on the test screen shows that the saved values came back and were
        // displayed.
        testScreen("75 Mbps");
        // getNetwork holds the copy read back after saving, so these assertions check the server's
        // data rather than the form.
        NetworkDTO saved = ConnectionTestController.getNetwork();
        assertEquals("Escritório", saved.getName());
        assertEquals("Douro Net", saved.getIsp().getName());
        assertEquals("Coimbra", saved.getMunicipality().getName());
        assertEquals(NetworkType.WORK, saved.getNetType());
        assertEquals("Portátil", ((ConnectionDTO) saved.getConnections().get(0)).getName());
        assertEquals(ConnectionType.FIXO_WIFI, ((ConnectionDTO) saved.getConnections().get(0)).getConnectionType());
    }

    @Test
    @Order(2)
    void closeDiscardsTheEdits() {
        ConnectionTestController c = testScreen("75 Mbps");
        FxTest.runFx(() -> c.btnEdit.fire());
        EditConnectionController e = Screens.controller(Main.EDIT_CONNECTION_SCREEN);
        FxTest.runFx(() -> e.fieldConnectionName.setText("Descartar"));
        // Closing without saving reloads the form from the stored network, so the typed
        // "Descartar" is replaced by "Escritório".
        FxTest.runFx(() -> e.handleCloseAction(null));
        FxTest.waitForFx("form reloaded", 5000, () -> "Escritório".equals(e.fieldConnectionName.getText()));
        assertEquals(Main.CONNECTION_TEST_SCREEN, screen());
        assertEquals("Escritório", ConnectionTestController.getNetwork().getName());
    }

    @Test
    @Order(3)
    void lateralMenuOpensTheAddressesAndScreensAndCloses() throws Exception {
        // Removes earlier entries so each opened() check below can only be met by this test's
        // actions.
        Files.deleteIfExists(OPENED);
        Node test = NavigationController.getSingleton().getScreen(Main.CONNECTION_TEST_SCREEN);
        ButtonBase menu = (ButtonBase) text(test, "☰  Menu");
        FxTest.runFx(menu::fire);
        LateralMenuController m = Screens.controller(Main.LATERAL_MENU_SCREEN);
        // The version label is expected to read "v1.0.0".
        assertEquals("v1.0.0", FxTest.onFx(() -> m.lblVersion.getText()));
        // Each external link first asks for confirmation; only after answerDialog is the address
        // opened.
        FxTest.runFx(() -> m.handleEditProfile(new ActionEvent()));
        Screens.answerDialog("Irá ser redirecionado para área reservada My ");
        // Profile and privacy policy both go through the portal's token address; the page
        // parameter tells them apart.
        opened(Constants.PORTAL_URL + "/#/ottoken/?issuer=");
        opened("page=profile");
        FxTest.runFx(() -> m.handlePrivacyPolicy(new ActionEvent()));
        Screens.answerDialog("Para efectuar esta operação irá ser redirecionado");
        opened("page=policy");
        FxTest.runFx(() -> m.handleAbout(new ActionEvent()));
        Screens.answerDialog("Irá ser redirecionado para a página Sobre");
        opened(Constants.ABOUT_URL);
        FxTest.runFx(() -> m.handleHelp(new ActionEvent()));
        Screens.answerDialog("Irá ser redirecionado para uma página de perguntas frequentes do portal do consumidor da ANACOM. Pretende continuar?");
        opened(Constants.HELP_URL);
        // Toggling the open drawer closes it and returns to the screen that was current before.
        FxTest.runFx(() -> m.toggleLeftDrawer(new ActionEvent()));
        assertEquals(Main.CONNECTION_TEST_SCREEN, screen(), "close returns to the screen before");

        // The remaining entries navigate inside the application; the test ends on the settings
        // screen.
        FxTest.runFx(() -> m.handleTaC(new ActionEvent()));
        assertEquals(Main.TERMS_AND_CONDITIONS_SCREEN, screen());
        FxTest.runFx(() -> m.handleContacts(new ActionEvent()));
        assertEquals(Main.CONTACTS_SCREEN, screen());
        FxTest.runFx(() -> m.handleOtherSettings(new ActionEvent()));
        assertEquals(Main.SETTINGS_SCREEN, screen());
    }

    private static Scheduler quartz() throws Exception {
        // Looks up Quartz's default scheduler name. SchedulerRepository returns null when no such
        // scheduler is registered, and later asserts read null as "stopped".
        return SchedulerRepository.getInstance().lookup("QuartzScheduler");
    }

    /** The slot boxes in Scheduler's order; index 0..3 = 0-9h, 10-15h, 16-19h, 20-23h. */
    private static CheckBox[] slots(SchedulerController s) {
        // The array index matches the slot number computed in order 4.
        return new CheckBox[] {s.cBNightMorning, s.cBMorningAfternoon, s.cBAfternoonNight, s.cBNight};
    }

    /** Fires the periodic job now and waits until Quartz has run it (stopping it once it started, if asked). */
    private static void runPeriodicJob(boolean stopWhenStarted) throws Exception {
        // A fresh listener name per call keeps this call's listener from clashing with those added
        // by earlier calls. The listener has no matcher, so any executed job releases the latch.
        CountDownLatch done = new CountDownLatch(1);
        String name = "wait-" + System.nanoTime();
        quartz().getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                done.countDown();
            }
        });
        // Cleared so that afterwards null means the job ran without starting the connection tests.
        TestsJob.results = null;
        quartz().triggerJob(new JobKey(PERIODIC));
        if (stopWhenStarted) {
            // Waits for the run to produce results, then stops the tests so the job ends quickly
            // instead of running a full measurement.
            FxTest.waitFor("periodic run started", 20000, () -> TestsJob.results != null);
            TestsSchedulerManager.stopTests();
        }
        // Up to 60 s for Quartz to report the job executed.
        assertTrue(done.await(60, TimeUnit.SECONDS), "periodic job ran");
    }

    @Test
    @Order(4)
    void schedulerSlotsEnablePeriodicTestsSurviveARestartAndRunOnlyWhenNeeded() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Maps the current hour to its slot index. For example, 14 h gives 1 (10-15 h) and 21 h
        // gives 3 (20-23 h).
        int now = hour < 10 ? 0 : hour < 16 ? 1 : hour < 20 ? 2 : 3;
        LateralMenuController m = Screens.controller(Main.LATERAL_MENU_SCREEN);
        FxTest.runFx(() -> m.handleScheduler(null));
        SchedulerController s = Screens.controller(Main.SCHEDULER_SCREEN);
        // Periodicity is zeroed first, so the assertion below proves that ticking a slot restores
        // TEST_PERIODICITY.
        Settings.getSingleton().setPeriodicity(0);
        FxTest.runFx(() -> slots(s)[now].fire());
        assertTrue(Settings.getSingleton().isSchedulerEnabled());
        assertEquals(Constants.TEST_PERIODICITY.longValue(), Settings.getSingleton().getPeriodicity());
        FxTest.waitFor("periodic trigger", 20000, () -> {
            try {
                return quartz() != null && quartz().checkExists(new TriggerKey(PERIODIC));
            } catch (Exception e) {
                return false;
            }
        });

        // A last test stamped now already falls in the current slot, so the job is expected to
        // skip running the tests.
        TestResults last = new TestResults(true);
        last.setLastTestTimestamp(System.currentTimeMillis());
        Settings.getSingleton().setLastTestResults(last);
        runPeriodicJob(false);
        assertNull(TestsJob.results, "the slot already has its test: no run");
        Settings.getSingleton().setLastTestResults(null);
        runPeriodicJob(true);

        // Leaves the scheduler screen before the restart.
        FxTest.runFx(() -> ((ButtonBase) NavigationController.getSingleton().getScreen(Main.SCHEDULER_SCREEN).lookup("#btnMenuTest")).fire());
        FxTest.flushFx();
        // Copies the window list before hiding, because hiding removes windows from the live list
        // being iterated.
        FxTest.runFx(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
        FxTest.startMain();
        // The restarted application must show the "75 Mbps" connection saved in order 1.
        testScreen("75 Mbps");
        FxTest.runFx(() -> ((LateralMenuController) Screens.controller(Main.LATERAL_MENU_SCREEN)).handleScheduler(null));
        CheckBox[] restarted = slots(Screens.controller(Main.SCHEDULER_SCREEN));
        assertTrue(FxTest.onFx(restarted[now]::isSelected), "the choice survives a restart");

        // The next slot wraps around: slot 3 is followed by slot 0.
        CheckBox other = restarted[(now + 1) % 4];
        FxTest.runFx(() -> other.fire());
        // Unticking the current slot while another is ticked must keep the scheduler enabled;
        // unticking the last one disables it and shuts Quartz down.
        FxTest.runFx(() -> restarted[now].fire());
        assertTrue(Settings.getSingleton().isSchedulerEnabled(), "another slot still ticked");
        FxTest.runFx(() -> other.fire());
        assertFalse(Settings.getSingleton().isSchedulerEnabled(), "no slot ticked");
        assertNull(quartz(), "periodic tests stopped");

        TestsSchedulerManager.scheduleJob();
        assertTrue(quartz().checkExists(new TriggerKey(PERIODIC)), "a reschedule after stop() builds a scheduler again");
        // With periodicity 0, scheduleJob removes the periodic trigger rather than creating it.
        Settings.getSingleton().setPeriodicity(0);
        TestsSchedulerManager.scheduleJob();
        assertFalse(quartz().checkExists(new TriggerKey(PERIODIC)), "periodicity 0 ends the periodic tests");
        // Restores the periodicity and stops Quartz so later tests start without it.
        Settings.getSingleton().setPeriodicity(Constants.TEST_PERIODICITY.longValue());
        TestsSchedulerManager.stop();
    }

    @Test
    @Order(5)
    void otherSettingsStartWithTheSystemUpdatesAndLogReport() throws Exception {
        OtherSettingsController s = Screens.controller(Main.SETTINGS_SCREEN);
        // The autostart entry is expected in the user's ~/.config/autostart directory.
        Path autostart = Paths.get(System.getProperty("user.home"), ".config", "autostart", "umeter.desktop");
        FxTest.runFx(() -> s.checkStartWithSystem.fire());
        // The entry's Exec line must hold the running process's full command line.
        assertTrue(Files.readString(autostart).contains("Exec=" + ProcessHandle.current().info().commandLine().get()), "start command written");
        FxTest.runFx(() -> s.checkStartWithSystem.fire());
        assertFalse(Files.exists(autostart));

        // Advertises a version one above APPVersion, which must parse as a long; the check then
        // offers the download and opens its address.
        Screens.get("http://localhost/stub/config?latestVersion=" + (Long.parseLong(Constants.APPVersion) + 1));
        FxTest.runFx(() -> s.handleCheckForUpdates(null));
        Screens.answerDialog("Está disponível uma nova versão da aplicação em " + Constants.AGENTDOWNLOADURL);
        opened(Constants.AGENTDOWNLOADURL);
        // An advertised version equal to APPVersion gives the "latest installed" dialog instead.
        Screens.get("http://localhost/stub/config?latestVersion=" + Constants.APPVersion);
        FxTest.runFx(() -> s.handleCheckForUpdates(null));
        Screens.answerDialog("A versão mais recente da aplicação está instalada");

        FxTest.runFx(() -> s.btnSendLogs.fire());
        Screens.answerDialog("Ajude-nos a melhorar a ferramenta e envie-nos os relatórios de erros de funcionamento! Obrigado!");
        // After confirming, the sent check mark replaces the send button.
        assertTrue(FxTest.onFx(() -> s.checkLogsSent.isVisible() && !s.btnSendLogs.isVisible()), "sent state shown");
        FxTest.waitFor("log report at the SMTP sink", 30000, () -> {
            try {
                // The log report mail is identified by the signed-in user's email in its body.
                return Screens.get("http://localhost/stub/outbox?to=logs@localhost").contains("for user: " + email);
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    @Order(6)
    void contactsMailtoAndAboutPage() {
        MenuController contacts = Screens.controller(Main.CONTACTS_SCREEN);
        FxTest.runFx(contacts::handleEmailClick);
        opened("mailto:support@helpdesk.example");
        AboutController about = Screens.controller(Main.ABOUT_SCREEN);
        // Passes only once the web view's location is the portal's "/sobre" page and its load has
        // SUCCEEDED.
        FxTest.waitForFx("about page", 20000, () -> (Constants.PORTAL_URL + "/sobre").equals(about.wvContent.getEngine().getLocation())
                && about.wvContent.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);
    }

    @Test
    @Order(7)
    void logoutAsksClearsTheSessionAndEndsOnAnEmptySignIn() throws Exception {
        // Quartz is started first, so the final assert proves that logout stops it.
        TestsSchedulerManager.start();
        LateralMenuController m = Screens.controller(Main.LATERAL_MENU_SCREEN);
        FxTest.runFx(() -> m.handleLogoutButtonAction(null));
        Screens.answerDialog("Pretende terminar a sessão");
        Screens.waitScreen(Main.AUTHENTICATION_SCREEN);
        AuthenticationController a = Screens.controller(Main.AUTHENTICATION_SCREEN);
        // Both sign-in fields must be empty; concatenating them checks both at once.
        assertEquals("", FxTest.onFx(() -> a.fieldEmail.getText() + a.fieldPasswordSimple.getText()));
        assertEquals("", Settings.getSingleton().getLogin());
        // Logout leaves an empty login, no stored password and no loaded network.
        assertNull(Settings.getSingleton().getPassword());
        assertNull(ConnectionTestController.getNetwork());
        assertNull(quartz(), "tests stopped");
    }
}
