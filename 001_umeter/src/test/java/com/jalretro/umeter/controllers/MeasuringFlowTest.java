/*
 * Runs the measuring screens end to end against the local test server, in a fixed order because
 * later tests reuse earlier state. BeforeAll creates an active account and puts the server on its
 * EXTERNAL address row. Tests 1 and 2 register connections through the service-detection wizard
 * under different rows. Test 3 signs in on the terminal saved in test 1 and runs a full
 * measurement. Tests 4 to 6 carry on from the screens test 3 left. The helpers look nodes up in
 * NavigationController's shown screen and dialog, and do every UI access on the FX thread through
 * FxTest.
 */
package com.jalretro.umeter.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.jalretro.umeter.FxTest;
import com.jalretro.umeter.Main;
import com.jalretro.umeter.controllers.menu.TestConfirmationController;
import com.jalretro.umeter.controllers.menu.TopMenuController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.scheduler.TestsJob;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.utils.Constants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pt.vellavia.model.connection.ConnectionType;

/**
 * The measuring jobs as Main joins them, against the stand-in: registering the connection on each
 * path of the stand-in's address data, running a test up to the results screen, repeat, cancel, a
 * connection changed mid-run, the info dialogs, the dashboard and both menus.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MeasuringFlowTest {

    /**
     * Used to create the account and again, serialized by Gson as a char array, in the settings
     * each start seeds.
     */
    private static final String PASSWORD = "Medida!2024";
    /**
     * opened() polls this file for the address the program asked to open. Test 6 deletes it first
     * so old contents cannot satisfy the wait.
     */
    private static final Path OPENED = Paths.get("target/xdg-open.log");
    private static String email;
    /** The terminal of the connection registered on the EXTERNAL_DB path. */
    private static String registered;

    @BeforeAll
    static void activeAccountWithThePolicyAccepted() throws Exception {
        email = Screens.unique("medida.") + "@exemplo.pt";
        Screens.activeAccount(email, PASSWORD);
        // Every test starts from the EXTERNAL row; test 2 changes rows and puts this one back in
        // its finally block.
        loopback("EXTERNAL");
    }

    @AfterAll
    static void stop() throws Exception {
        // Sets the row back once more, in case a test ended before its own restore.
        loopback("EXTERNAL");
        TestsSchedulerManager.stop();
    }

    private static void loopback(String row) throws Exception {
        // The row decides which steps the registration wizard shows, as tests 1 and 2 check.
        Screens.get("http://localhost/stub/config?loopbackIsp=" + row);
    }

    /** Starts the program signed in on this terminal; conType null means nothing registered locally. */
    private static void start(String terminal, String conType) throws Exception {
        // The seeded settings have the tour already shown and terms version 99. Gson writes the
        // password as single-char strings, e.g. ["M","e",...]. conType is left out when null.
        Screens.start("{\"tourDisplayed\":true,\"terminalID\":\"" + terminal + "\",\"localTermsAndConditions\":\"99\",\"login\":\""
                + email + "\",\"password\":" + new Gson().toJson(PASSWORD.toCharArray())
                + (conType == null ? "" : ",\"conType\":\"" + conType + "\"") + "}");
    }

    private static void startUnregistered() throws Exception {
        // A new terminal id has no connection on the server, so service detection offers
        // registration.
        start(Screens.unique("t6-"), null);
        ServiceDetectionController sd = Screens.controller(Main.SERVICE_DETECTION_SCREEN);
        // Detection waits on the server, so the button is fired only after it becomes visible,
        // within 20 s.
        FxTest.waitForFx("registration offered", 20000, () -> sd.btnCharacterize.isVisible());
        FxTest.runFx(() -> sd.btnCharacterize.fire());
    }

    /** On the FX thread: the node with this id in the shown screen or its dialog. */
    private static Node node(String id) {
        // NavigationController's lookup searches the shown screen and any dialog stacked over it,
        // and returns the first match or null.
        return NavigationController.getSingleton().lookup("#" + id);
    }

    private static String text(String id) {
        return FxTest.onFx(() -> ((Labeled) node(id)).getText());
    }

    private static void fire(String id) {
        FxTest.runFx(() -> ((ButtonBase) node(id)).fire());
    }

    /** On the FX thread: the labeled node showing this text under root (the screen and its dialog when null). */
    private static Labeled withText(Parent root, String text) {
        Parent r = root == null ? NavigationController.getSingleton() : root;
        // lookupAll("*") walks every node under r, r included. Only an exact text match counts, so
        // "Fechar" never matches a longer label.
        for (Node n : r.lookupAll("*")) {
            if (n instanceof Labeled && text.equals(((Labeled) n).getText())) {
                return (Labeled) n;
            }
        }
        return null;
    }

    private static boolean shows(String text) {
        return FxTest.onFx(() -> withText(null, text) != null);
    }

    private static void click(Node node) {
        // Fires a synthetic single primary click with stillSincePress true, for nodes that react
        // to MOUSE_CLICKED rather than to fire().
        FxTest.runFx(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, true, null)));
    }

    /** Enters the municipality as typed (in any letter case) on the last step and finishes the registration. */
    private static void finishIn(String typed) {
        @SuppressWarnings("unchecked")
        ComboBox<String> combo = (ComboBox<String>) FxTest.onFx(() -> node("comboMunicipality"));
        // Waits for the list, filled in the background, to hold the name in some letter case.
        // Setting the typed text then picks the listed item: test 1 types "lisboa" and expects
        // "Lisboa".
        FxTest.waitForFx("municipalities", 20000, () -> combo.getItems().stream().anyMatch(typed::equalsIgnoreCase));
        FxTest.runFx(() -> combo.setValue(typed));
        FxTest.runFx(() -> ((Button) withText(null, "Concluir")).fire());
    }

    private static ConnectionTestController shown(String download) {
        ConnectionTestController c = Screens.controller(Main.CONNECTION_TEST_SCREEN);
        // The screen is ready when its download label shows the registered speed. A child count of
        // 1 means no dialog is left over it.
        FxTest.waitForFx("connection shown", 20000, () -> download.equals(c.lblDownload.getText()));
        assertEquals(1, (int) FxTest.onFx(() -> NavigationController.getSingleton().getChildren().size()), "dialog closed");
        return c;
    }

    /** On the FX thread: whether the label shows its whole text, not cut short with an ellipsis. */
    private static boolean inFull(Labeled label) {
        // The skin draws the label through a child with style class text. When the label is too
        // narrow that child holds a clipped string with an ellipsis, so the two texts differ.
        Node shown = label.lookup(".text");
        return shown != null && label.getText().equals(((Text) shown).getText());
    }

    private static String opened(String prefix) throws Exception {
        // Polls for up to 10 s; a read error, e.g. while the file is being written, counts as not
        // yet.
        FxTest.waitFor("browser opened " + prefix, 10000, () -> {
            try {
                return Files.exists(OPENED) && Files.readString(OPENED).contains(prefix);
            } catch (Exception e) {
                return false;
            }
        });
        return Files.readString(OPENED);
    }

    @Test
    @Order(1)
    void externalDbRegistersAccessSpeedOtherIspAndMunicipalityTypedInLowerCase() throws Exception {
        startUnregistered();
        fire("btnRouter");
        // Under EXTERNAL the wizard has four steps, shown by the step circle's label.
        assertEquals("4", text("circleLabelLocation"), "four steps");
        fire("btnOther");
        FxTest.runFx(() -> ((TextField) node("inputSpeed")).setText("75 Mbps"));
        // The field keeps only digits, so typing "75 Mbps" leaves "75".
        assertEquals("75", FxTest.onFx(() -> ((TextField) node("inputSpeed")).getText()), "digits only");
        fire("btnContinue");
        // Searching only inside boxISPs keeps a label with the same text elsewhere from matching.
        FxTest.runFx(() -> ((Button) withText((Parent) node("boxISPs"), "Atlantica Comunicacoes")).fire());
        finishIn("lisboa");

        ConnectionTestController c = shown("75 Mbps");
        assertEquals("Fixo (Router)", FxTest.onFx(() -> c.lblAccess.getText()));
        assertEquals("Atlantica Comunicacoes", FxTest.onFx(() -> c.lblIsp.getText()));
        assertEquals("Lisboa", FxTest.onFx(() -> c.lblMunicipality.getText()));
        assertEquals("O meu LINUX", FxTest.onFx(() -> c.lblDevice.getText()));
        // Saved for test 3, which signs back in on this registered terminal.
        registered = Settings.getSingleton().getTerminalID();
    }

    @Test
    @Order(2)
    void anacomDbSkipsTheIspStepAndMobileStartsAtTheSpeed() throws Exception {
        try {
            loopback("ANACOM_FIXED");
            startUnregistered();
            // On ANACOM_FIXED there is no mobile access and no operator step, leaving three steps;
            // the operator comes from the row.
            assertNull(FxTest.onFx(() -> node("btnMobile")), "no mobile access on a fixed row");
            assertEquals("3", text("circleLabelLocation"));
            fire("btnWifi");
            fire("btn100");
            finishIn("Porto");
            ConnectionTestController fixed = shown("100 Mbps");
            assertEquals("Fixo (Wi-Fi)", FxTest.onFx(() -> fixed.lblAccess.getText()));
            assertEquals("Sado Telecom", FxTest.onFx(() -> fixed.lblIsp.getText()));

            loopback("ANACOM_MOBILE");
            startUnregistered();
            // On ANACOM_MOBILE the access is already mobile, so speed is the first step and there
            // is no back button.
            assertNull(FxTest.onFx(() -> node("backButton")), "speed is the first step");
            assertEquals("1", text("circleLabelSpeed"));
            fire("btnDontKnow");
            finishIn("Aveiro");
            ConnectionTestController mobile = shown("Não sei");
            assertEquals("Dados Móveis", FxTest.onFx(() -> mobile.lblAccess.getText()));
            assertEquals("Tejo Movel", FxTest.onFx(() -> mobile.lblIsp.getText()));
        } finally {
            // Restores EXTERNAL even when an assertion fails, since the row is set on the server
            // for all later tests.
            loopback("EXTERNAL");
        }
    }

    @Test
    @Order(3)
    void aTestRunsAfterTheConfirmationUploadsAndShowsTheResults() throws Exception {
        // Signs in on test 1's terminal with the router connection stored locally, so no
        // registration is asked.
        start(registered, "FIXO_ROUTER");
        Screens.waitScreen(Main.CONNECTION_TEST_SCREEN);
        ConnectionTestController c = shown("75 Mbps");
        // Resets the time of the last check to 0 before pressing start; the next assertion expects
        // the router conditions to be asked.
        TestConfirmationController.setLastTimeChecked(0L);
        FxTest.runFx(() -> c.buttonTestAction.fire());
        assertTrue(shows("Antes de iniciar o teste (Fixo - Router)"), "router conditions asked");
        // Ticking the box starts the run: the button turns to CANCELAR and editing the connection
        // is disabled.
        FxTest.runFx(() -> ((CheckBox) node("cbConfirmation")).setSelected(true));
        FxTest.waitForFx("test running", 20000, () -> "CANCELAR".equals(c.buttonTestAction.getText()) && c.btnEdit.isDisabled());
        // While download runs, the units label shows a percentage instead of a speed unit.
        FxTest.waitForFx("download measuring", 60000, () -> "%".equals(c.labelDownloadSpeedUnits.getText()));

        // Waits up to 150 s on the calling thread, as the run covers several measures.
        FxTest.waitFor("results screen", 150000, () -> Main.CONNECTION_TEST_RESULTS_SCREEN.equals(NavigationController.getSingleton().getCurrentScreen()));
        // The timestamp is nonzero only once the server has answered the upload.
        assertTrue(TestsJob.results.getLastTestTimestamp() > 0, "uploaded: the stand-in's timestamp came back");
        assertSame(TestsJob.results, Settings.getSingleton().getLastTestResults());
        ConnectionTestResultsController r = Screens.controller(Main.CONNECTION_TEST_RESULTS_SCREEN);
        FxTest.waitForFx("adequate applications", 20000, () -> !r.gpAdequate.getChildren().isEmpty());
        assertEquals("127.0.0.1", FxTest.onFx(() -> r.lblIP.getText()));
        assertEquals("LINUX", FxTest.onFx(() -> r.lblOS.getText()));
        assertEquals("75", FxTest.onFx(() -> r.contractedResultLabel.getText()));
        // "0,0" is the idle value, as test 4 checks after a cancel.
        assertFalse("0,0".equals(FxTest.onFx(() -> r.testResultLabel.getText())));
        // Allows a loss below 2 even on loopback.
        assertTrue(TestsJob.results.getPacketLossResult() < 2, "no probe lost on loopback: " + TestsJob.results.getPacketLossResult());
        FxTest.waitForFx("operator, date, system and address in full", 5000,
                () -> inFull(r.lblISPResult) && inFull(r.lblDatetimeResult) && inFull(r.lblOS) && inFull(r.lblIP));

        // Switching tabs swaps which grid is visible and which button has the selected style
        // class.
        click(r.btnLessAdequate);
        assertTrue(FxTest.onFx(() -> r.gpNotAdequate.isVisible() && !r.gpAdequate.isVisible()
                && r.btnLessAdequate.getStyleClass().contains("button-tab-selected") && r.btnAdequate.getStyleClass().contains("button-tab")));

        Node results = NavigationController.getSingleton().getScreen(Main.CONNECTION_TEST_RESULTS_SCREEN);
        FxTest.runFx(() -> ((Button) results.lookup("#btnMenuTest")).fire());
        // The Tests menu button on the results screen keeps the results screen shown.
        assertEquals(Main.CONNECTION_TEST_RESULTS_SCREEN, NavigationController.getSingleton().getCurrentScreen(), "Tests leads back to the results");
    }

    @Test
    @Order(4)
    void repeatStartsAnotherTestAndCancelAsksAndStopsIt() {
        ConnectionTestController c = Screens.controller(Main.CONNECTION_TEST_SCREEN);
        // Repeat is on the results screen that test 3 left shown.
        FxTest.runFx(() -> ((Button) withText((Parent) NavigationController.getSingleton().getScreen(Main.CONNECTION_TEST_RESULTS_SCREEN), "REPETIR TESTE")).fire());
        Screens.waitScreen(Main.CONNECTION_TEST_SCREEN);
        // The run must have started before it can be cancelled.
        FxTest.waitFor("test running", 20000, TestsJob.running::get);
        FxTest.runFx(() -> c.buttonTestAction.fire());
        // Cancelling asks first, and the question is answered so the run stops.
        Screens.answerDialog("Tem a certeza que deseja cancelar o teste?");
        FxTest.waitFor("test stopped", 20000, () -> !TestsJob.running.get());
        // Lets the FX updates queued by the stop run before the labels are read.
        FxTest.flushFx();
        assertEquals("INICIAR TESTE", FxTest.onFx(() -> c.buttonTestAction.getText()));
        assertEquals("0,0", FxTest.onFx(() -> c.labelDownloadSpeed.getText()));
        assertFalse(FxTest.onFx(() -> c.btnEdit.isDisabled()));
        assertEquals(Main.CONNECTION_TEST_SCREEN, NavigationController.getSingleton().getCurrentScreen());
        // A cancelled run must not lead to the results screen.
        assertFalse(ConnectionTestController.showResults);
    }

    @Test
    @Order(5)
    void aConnectionChangedDuringTheRunIsNotUploaded() {
        ConnectionTestController c = Screens.controller(Main.CONNECTION_TEST_SCREEN);
        // Test 4's results object is kept, so the wait below knows when this run has replaced it.
        Object before = TestsJob.results;
        try {
            FxTest.runFx(() -> c.buttonTestAction.fire());
            FxTest.waitFor("download measuring", 60000, () -> TestsJob.results != before && "%".equals(FxTest.onFx(() -> c.labelDownloadSpeedUnits.getText())));
            // Changing the connection type during download makes the program warn after download
            // and upload, and skip the upload.
            Settings.getSingleton().setConnectionTypeObj(ConnectionType.FIXO_WIFI);
            FxTest.waitFor("download and upload over", 60000, () -> !Screens.dialogs("Detectadas").isEmpty());
            Screens.answerDialog("Detectadas alterações na ligação à internet. Por favor inicie um novo teste");
            // A second dialog follows the warning and must be answered before the run ends.
            Screens.answerDialog("Connexão perdida. Tente mais tarde.");
            FxTest.waitFor("test stopped", 20000, () -> !TestsJob.running.get());
            // A timestamp of 0 means the results never reached the server.
            assertEquals(0L, (long) TestsJob.results.getLastTestTimestamp(), "nothing uploaded");
            assertEquals(Main.CONNECTION_TEST_SCREEN, NavigationController.getSingleton().getCurrentScreen());
        } finally {
            // Restores the router type that test 3 registered, even when the test fails.
            Settings.getSingleton().setConnectionTypeObj(ConnectionType.FIXO_ROUTER);
        }
    }

    @Test
    @Order(6)
    void infoDialogsDashboardAndTheMenus() throws Exception {
        // Deleted so only addresses opened in this test can satisfy opened().
        Files.deleteIfExists(OPENED);
        ConnectionTestController c = Screens.controller(Main.CONNECTION_TEST_SCREEN);
        FxTest.runFx(() -> c.lblDownloadTitle.fire());
        assertTrue(shows("Velocidade de download"), "download explained");
        click(FxTest.onFx(() -> withText(null, "Saber mais")));
        // The help link asks before leaving the program; once it is answered, the help address is
        // opened.
        Screens.answerDialog("Irá ser redirecionado para uma página de perguntas frequentes do portal do consumidor da ANACOM. Pretende continuar?");
        opened(Constants.HELP_CONNECTION_URL);
        // Closing one dialog and opening the next in one FX step checks that the first dialog's
        // fade-out does not remove the new one.
        FxTest.runFx(() -> {
            ((Button) withText(null, "Fechar")).fire();
            c.lblUploadTitle.fire();
        });
        // Lets the fade-out finish before checking that the upload dialog is still shown.
        Thread.sleep(400);
        assertTrue(shows("Velocidade de upload"), "a dialog opened while the last one fades out stays");
        FxTest.runFx(() -> ((Button) withText(null, "Fechar")).fire());
        FxTest.waitForFx("dialog closed", 5000, () -> NavigationController.getSingleton().getChildren().size() == 1);

        Node screen = NavigationController.getSingleton().getScreen(Main.CONNECTION_TEST_SCREEN);
        FxTest.runFx(() -> ((Button) withText((Parent) screen, "Resultados")).fire());
        Screens.answerDialog("Irá ser redirecionado para o My ");
        // The dashboard address must go through the portal's one-time-token route.
        assertTrue(opened("page=dashboard").contains(Constants.PORTAL_URL + "/#/ottoken/?issuer="), "one-time token in the address");

        FxTest.runFx(() -> ((Button) withText((Parent) screen, "☰  Menu")).fire());
        assertEquals(Main.LATERAL_MENU_SCREEN, NavigationController.getSingleton().getCurrentScreen());
        // The top menu records the screen it was opened from.
        assertEquals(Main.CONNECTION_TEST_SCREEN, TopMenuController.currentScreen);
    }
}
