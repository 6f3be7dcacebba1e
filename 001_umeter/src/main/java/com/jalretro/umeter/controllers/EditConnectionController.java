/*
 * Runs a JavaFX screen for editing a saved network and its first connection. load() copies the
 * network held by ConnectionTestController into two shared edit requests. myInialize then fetches
 * municipalities and ISPs from the server and builds pop-up grids for ISP, download speed,
 * free-text speed and access type. handleISP, handleSpeed and handleAccess open these grids one at
 * a time, and each pick writes back into a button label and into connectionRequest or
 * networkRequest. Saving asks for confirmation, copies the text fields and combo value into the
 * request in save(), and makeRequest sends it and hands the returned network back to
 * ConnectionTestController; load() must run before most handlers, since they read what it builds.
 */
package com.jalretro.umeter.controllers;

import com.jalretro.umeter.controllers.menu.TestConfirmationController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.interfaces.ControlledScreen;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.utils.AutoCompleteComboBoxListener;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;
import com.jalretro.umeter.utils.SettingsManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.connection.ConnectionEditRequest;
import pt.vellavia.api.connection.ConnectionManager;
import pt.vellavia.api.connection.CreateConnectionResponse;
import pt.vellavia.api.connection.IspManager;
import pt.vellavia.api.connection.dto.ConnectionDTO;
import pt.vellavia.api.connection.dto.ISPDTO;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.network.MunicipalityDTO;
import pt.vellavia.api.network.MunicipalityManager;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.model.connection.ConnectionType;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.network.NetworkType;

/**
 * Screen controller registered with NavigationController. Its edit requests and the CLOSE_DIALOG
 * flag are static, so every instance shares the state being edited.
 */
public class EditConnectionController implements ControlledScreen, Initializable {

    private static final Logger LOG = LoggerFactory.getLogger(EditConnectionController.class);
    /**
     * One-shot flag. Picking Outro sets it false, so the next handleHideAll call only resets it to
     * true and leaves the open speed grid in place, keeping the free-text speed field visible.
     */
    private static Boolean CLOSE_DIALOG = true;
    @FXML
    AnchorPane parent;
    @FXML
    TextField fieldConnectionName;
    @FXML
    TextField fieldEquipmentName;
    @FXML
    ComboBox<String> comboMunicipality;
    @FXML
    Button btnISP;
    @FXML
    Button btnSpeed;
    @FXML
    Button btnAccess;
    @FXML
    HBox btnConType;
    @FXML
    ImageView imConType;
    @FXML
    HBox hbConnectionTypes;
    @FXML
    VBox networkParent;
    @FXML
    Button btnSave;

    /**
     * Placeholder shown on the ISP and access buttons when no value is known. generateISPContainer
     * also falls back to it when the current label names no listed ISP.
     */
    private static final String EMPTY_ISP_TEXT = "----";
    private VBox ISPContainer;
    private VBox speedContainer;
    private VBox otherSpeedContainer;
    private VBox accessContainer;
    private HBox connectionTypeContainer;
    /**
     * Created once per controller and reused on each load, which is why its digit filter is
     * attached only while ac is still null.
     */
    private TextField otherSpeed = new TextField();
    private Button btnContinue = new Button("CONTINUAR");
    /**
     * Order matters to generateSpeedContainer: the first 20 entries are numeric and get a unit
     * label, and the last two are shown as plain text. 1000 is displayed as 1 with unit Gbps. With
     * 22 entries and four per row the grid has six rows, the last holding two.
     */
    private static final List<String> DOWNLOAD_SPEED = new ArrayList<String>() {
        {
            add("1");
            add("2");
            add("6");
            add("10");
            add("12");
            add("20");
            add("24");
            add("30");
            add("40");
            add("50");
            add("60");
            add("100");
            add("120");
            add("150");
            add("200");
            add("250");
            add("300");
            add("400");
            add("500");
            add("1000");
            add("Outro");
            add("Não sei");
        }
    };
    /**
     * Each entry's index becomes its box id in the access grid and its key into ACCESS_IMAGES and
     * ACCESS_IMAGES_HOVER. Each entry needs a space, because the grid splits it into two label
     * lines.
     */
    private static final List<String> ACCESS_TYPES = new ArrayList<String>() {
        {
            add("Fixo (Router)");
            add("Fixo (Wi-Fi)");
            add("Dados Móveis");
        }
    };

    /**
     * Normal icons keyed by ACCESS_TYPES index. ACCESS_IMAGES_HOVER holds the white variants,
     * swapped in on mouse hover or key release and swapped back on exit or key press.
     */
    private static HashMap<Integer, Image> ACCESS_IMAGES = new HashMap<Integer, Image>() {
        {
            put(0, new Image("/images/refactor/router-big@1x.png"));
            put(1, new Image("/images/refactor/wifi-big@1x.png"));
            put(2, new Image("/images/refactor/dados-moveis-big@1x.png"));
        }
    };

    private static HashMap<Integer, Image> ACCESS_IMAGES_HOVER = new HashMap<Integer, Image>() {
        {
            put(0, new Image("/images/refactor/router-big-white@1x.png"));
            put(1, new Image("/images/refactor/wifi-big-white@1x.png"));
            put(2, new Image("/images/refactor/dados-moveis-big-white@1x.png"));
        }
    };

    private List<ISPDTO> isps;
    private List<MunicipalityDTO> municipalities;
    private AutoCompleteComboBoxListener ac;
    /**
     * Static, so every handler and save() edit the requests built by the latest load().
     * connectionRequest is constructed with networkRequest as its network.
     */
    private static ConnectionEditRequest connectionRequest;
    private static NetworkEditRequest networkRequest;
    NavigationController navigationController;


    @Override
    public void setScreenParent(NavigationController screenPage) {
        navigationController = screenPage;
    }

    /**
     * Left empty: setup runs in load() through myInialize, once the network to edit is known.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * Fetches the municipality list, then builds the ISP, speed, free-text speed and access grids.
     * Any exception that reaches this block sends the user to the authentication screen before any
     * listeners are attached; only the generic case also shows an error dialog. connectionRequest
     * must already exist, because generateISPContainer asks for the ISPs of its connection type.
     */
    private void myInialize() {
        try {
            municipalities = MunicipalityManager.retrieveList(Constants.SERVER_ADDR, Settings.getSingleton().getCookie());
            generateISPContainer();
            generateSpeedContainer();
            generateOtherSpeedContainer();
            generateAccessContainer();
        } catch (OperationException e) {
            LOG.error(e.getMessage(), e);
            NavigationController.getSingleton().setScreen("authentication");
            return;
        } catch (UnauthorizedException e) {
            NavigationController.getSingleton().setScreen("authentication");
            return;
        } catch (PreconditionFailedException e) {
            LOG.error("User must accept privacy policy");
            NavigationController.getSingleton().setScreen("authentication");
            return;
        } catch (Exception e) {
            LOG.error("unknown error");
            DialogUtils.displayDialog("Ocorreu um erro ao processar o pedido.", "Ok", null, false, null);
            NavigationController.getSingleton().setScreen("authentication");
            return;
        }
        // The municipality list, the autocomplete listener and the speed field's listener are
        // attached only on the first load. Later loads reuse them.
        if (ac == null) {
            for (MunicipalityDTO dto : municipalities) {
                comboMunicipality.getItems().add(dto.getName());
            }
            ac = new AutoCompleteComboBoxListener<>(comboMunicipality);
            comboMunicipality.valueProperty().addListener(ac);
            otherSpeed.textProperty().addListener((observable, oldValue, newValue) -> {
                // Strips every non-digit, so typing 12a3 leaves 123. The setText call fires this
                // listener again with clean text. Continue stays disabled while the field is
                // empty.
                if (!newValue.matches("\\d*")) {
                    otherSpeed.setText(newValue.replaceAll("[^\\d]", ""));
                }
                btnContinue.setDisable(otherSpeed.getText().isEmpty());
            });
        }
        // Reassigned on every load, since setOnAction replaces the earlier handler. Typing 35 sets
        // the speed button to 35 Mbps. Picking Outro left CLOSE_DIALOG false, so the handleHideAll
        // call may only reset the flag; the speed panels are therefore removed explicitly right
        // after it.
        btnContinue.setOnAction(event -> {
            btnSpeed.setText(otherSpeed.getText() + " Mbps");
            handleHideAll(null);
            speedContainer.getChildren().remove(otherSpeedContainer);
            parent.getChildren().remove(speedContainer);
        });
        // Rebuilt on each load. handleConType adds this box to hbConnectionTypes when the type
        // picker is opened.
        connectionTypeContainer = generateConnectionTypeContainer();
    }

    /**
     * Returns quietly when there is no network or it has no connection list. Otherwise it expects
     * at least one connection, because only the first one is edited.
     */
    public void load() {
        if (ConnectionTestController.getNetwork() == null) {
            return;
        }
        if (ConnectionTestController.getNetwork().getConnections() == null) {
            return;
        }
        final NetworkDTO network = ConnectionTestController.getNetwork();
        final Long municipalityId = network.getMunicipality() != null ? network.getMunicipality().getId() : null;
        final Long ispId = network.getIsp() != null ? network.getIsp().getId() : null;
        // The edit request starts as a copy of the stored network, with ISP and municipality
        // reduced to their ids, or null when absent.
        networkRequest =
                new NetworkEditRequest(
                        network.getId(),
                        network.getName(),
                        municipalityId,
                        network.getDownloadSpeed(),
                        ispId,
                        network.getNetType());

        final ConnectionDTO connection = network.getConnections().get(0);

        // Connection request built from the first connection. The unset arguments are null, and
        // the device type comes from OSUtils.
        connectionRequest =
                new ConnectionEditRequest(
                        connection.getName(),
                        null,
                        null,
                        ispId,
                        connection.getConnectionType(),
                        null,
                        networkRequest,
                        OSUtils.currentOsAsDeviceType);
        // Runs only after both requests exist, because building the ISP grid reads
        // connectionRequest's connection type.
        myInialize();
        // Shows the icon for the stored network type; any other type leaves the image unchanged.
        switch (networkRequest.getNetType()) {
            case DEFAULT:
                imConType.setImage(new Image("/images/refactor/service-default@1x.png"));
                break;
            case HOME:
                imConType.setImage(new Image("/images/refactor/service-home.png"));
                break;
            case WORK:
                imConType.setImage(new Image("/images/refactor/service-work.png"));
                break;
            case HOME2:
                imConType.setImage(new Image("/images/refactor/service-home2.png"));
                break;
            default:
                break;
        }
        if (network.getConnections().get(0).getConnectionType() != null) {
            // The label comes from ConnectionTestController's name for the connection type.
            btnAccess.setText(ConnectionTestController.connectionTypeName());
        } else {
            btnAccess.setText(EMPTY_ISP_TEXT);
        }
        // Access type is locked when auto-detection came from ANACOM_DB and reported mobile. The
        // ISP check below locks the ISP button for any ANACOM_DB result.
        if (Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB && Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("mobile")) {
            btnAccess.setDisable(true);
        } else {
            btnAccess.setDisable(false);
        }
        // Set after the grids are built, so this label and the save button state override what
        // generateISPContainer derived from the earlier label. With no ISP, the save button keeps
        // whatever state the grid build left.
        if (network.getIsp() != null) {
            btnISP.setText(network.getIsp().getName());
            btnSave.setDisable(false);
        } else {
            btnISP.setText(EMPTY_ISP_TEXT);
        }
        if (Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB) {
            btnISP.setDisable(true);
        } else {
            btnISP.setDisable(false);
        }
        fieldEquipmentName.setText(network.getConnections().get(0).getName());
        btnSpeed.setText(network.getDownloadSpeed());
        // Selects the municipality by name. With no municipality the combo is set to an empty
        // string, which save() turns into a null id.
        if (network.getMunicipality() != null) {
            comboMunicipality.getSelectionModel().select(network.getMunicipality().getName());
        } else {
            comboMunicipality.setValue("");
        }
        fieldConnectionName.setText(network.getName());
    }

    /**
     * Goes back to the previous screen. Later on the JavaFX thread it closes the pop-ups and
     * reloads from the stored network, which drops any unsaved edits made on this screen.
     */
    public void handleCloseAction(ActionEvent event) {
        navigationController.setScreen(navigationController.getPreviousScreen());
        Platform.runLater(() -> {
            handleHideAll(null);
            load();
        });
    }

    /**
     * Toggles the four type icons in hbConnectionTypes and highlights the button while they are
     * open. The event is consumed so handlers further up the scene graph do not receive it.
     */
    public void handleConType(MouseEvent event) {
        if (hbConnectionTypes.getChildren().size() > 0) {
            handleHideConType();
        } else {
            hbConnectionTypes.getChildren().add(connectionTypeContainer);
            VBox.setMargin(hbConnectionTypes, new Insets(10, 0, 0, 0));
            btnConType.setFocusTraversable(true);
            btnConType.getStyleClass().add("box-focused");
        }
        event.consume();
    }

    /**
     * Counterpart of the open branch in handleConType: clears the icons, drops the margin and
     * removes the highlight and focus traversal.
     */
    public void handleHideConType() {
        VBox.setMargin(hbConnectionTypes, new Insets(0, 0, 0, 0));
        hbConnectionTypes.getChildren().clear();
        btnConType.getStyleClass().remove("box-focused");
        btnConType.setFocusTraversable(false);
    }

    /**
     * Shows only one pop-up at a time: closes the ISP and speed grids, including the free-text
     * panel, then toggles the access grid.
     */
    public void handleAccess(ActionEvent event) {
        parent.getChildren().remove(ISPContainer);
        speedContainer.getChildren().remove(otherSpeedContainer);
        parent.getChildren().remove(speedContainer);
        if (parent.getChildren().contains(accessContainer)) {
            parent.getChildren().remove(accessContainer);
        } else {
            parent.getChildren().add(accessContainer);
            accessContainer.requestFocus();
        }
    }

    /**
     * Closes the ISP and access grids and toggles the speed grid. The free-text panel stays inside
     * the speed grid, so if it was open it reappears with the grid.
     */
    public void handleSpeed(ActionEvent event) {
        parent.getChildren().remove(ISPContainer);
        parent.getChildren().remove(accessContainer);
        if (parent.getChildren().contains(speedContainer)) {
            parent.getChildren().remove(speedContainer);
        } else {
            parent.getChildren().add(speedContainer);
            speedContainer.requestFocus();
        }
    }

    /**
     * Closes the speed grid with its free-text panel and the access grid, then toggles the ISP
     * grid. The grid handlers call this with null to close the ISP grid after a pick.
     */
    public void handleISP(ActionEvent event) {
        speedContainer.getChildren().remove(otherSpeedContainer);
        parent.getChildren().remove(speedContainer);
        parent.getChildren().remove(accessContainer);
        if (parent.getChildren().contains(ISPContainer)) {
            parent.getChildren().remove(ISPContainer);
        } else {
            parent.getChildren().add(ISPContainer);
            ISPContainer.requestFocus();
        }
    }

    /**
     * Closes every pop-up unless an Outro pick cleared CLOSE_DIALOG; in that case this call only
     * resets the flag.
     */
    public void handleHideAll(MouseEvent event) {
        if (!CLOSE_DIALOG) {
            CLOSE_DIALOG = true;
            return;
        }
        // An exception here, such as from a container that was never built because setup failed,
        // is only logged.
        try {
            parent.getChildren().remove(ISPContainer);
            speedContainer.getChildren().remove(otherSpeedContainer);
            parent.getChildren().remove(speedContainer);
            parent.getChildren().remove(accessContainer);
            handleHideConType();
        } catch (Exception e) {
            LOG.error("Couldn't hide the results");
        }
    }

    /**
     * Asks for confirmation. Only the positive answer reaches save(); the negative action does
     * nothing.
     */
    public void handleSave(ActionEvent event) {
        DialogUtils.displayDialog("Se alterar algum destes campos, apenas poderá visualizar o resultado do último teste na opção Resultados.", "Confirmar", "Cancelar", false, new SaveCallback());
    }

    /**
     * Sets TestConfirmationController's last checked time to 0. Later, on the JavaFX thread, it
     * copies the form into connectionRequest, closes the pop-ups and sends the edit.
     */
    private void save() {
        TestConfirmationController.setLastTimeChecked(0L);
        Platform.runLater(() -> {
            // The speed is stored exactly as the button label, for example 50 Mbps, 1 Gbps or Não
            // sei.
            connectionRequest.getNetwork().setDownloadSpeed(btnSpeed.getText());
            connectionRequest.setName(fieldEquipmentName.getText());
            connectionRequest.getNetwork().setName(fieldConnectionName.getText());
            // The municipality id comes from matching names. If several municipalities share a
            // name the last one wins; if none matches, the id keeps the value set in load().
            if (!comboMunicipality.getValue().equals("")) {
                for (MunicipalityDTO dto : municipalities) {
                    if (dto.getName().equals(comboMunicipality.getValue())) {
                        connectionRequest.getNetwork().setMunicipalityId(dto.getId());
                    }
                }
            } else {
                connectionRequest.getNetwork().setMunicipalityId(null);
            }
            // The network type picked through the icons is held on networkRequest and copied onto
            // the request's network here.
            connectionRequest.getNetwork().setNetType(networkRequest.getNetType());
            // The ISP picked in the grid is held on the network; the connection carries the same id.
            connectionRequest.setIspId(connectionRequest.getNetwork().getIspId());

            handleHideAll(null);

            // The server id of the stored network's first connection identifies the connection
            // being edited.
            final Long id = ConnectionTestController.getNetwork().getConnections().get(0).getId();
            makeRequest(id, true);
        });
    }

    /**
     * Sends the edit, and reload allows one retry. On success the chosen connection type is saved
     * to settings and persisted, the returned network replaces the stored one, and the connection
     * test screen opens.
     */
    private void makeRequest(Long id, boolean reload) {
        try {
            final CreateConnectionResponse response = ConnectionManager.editNewConnection(Constants.SERVER_ADDR, Settings.getSingleton().getCookie(), id, connectionRequest);
            Settings.getSingleton().setConnectionTypeObj(connectionRequest.getConnType());
            SettingsManager.saveSettings();
            ConnectionTestController.setNetwork(response.getNetworkDTO());
            navigationController.setScreen("connectionTest");
        } catch (UnauthorizedException e) {
            // The first Unauthorized response retries once with reload false; a second one sends
            // the user to authentication.
            if (reload) {
                makeRequest(id, false);
            } else {
                LOG.error("User not authenticated");
                navigationController.setScreen("authentication");
            }
        } catch (OperationException e) {
            LOG.error("Error updating network and connection", e);
            // The error dialog reuses SaveCallback, so confirming it runs save() again with the
            // current form.
            DialogUtils.displayDialog("Ocorreu um erro ao editar a sua ligação.", "OK", null, true, new SaveCallback());
        } catch (PreconditionFailedException e) {
            LOG.error("User must accept privacy policy");
            NavigationController.getSingleton().setScreen("privacyPolicy");
        }
    }

    /**
     * Callback shared by the confirmation dialog and the error dialog; the positive action runs
     * save().
     */
    class SaveCallback implements CallbackActions {

        @Override
        public void positiveAction() {
            save();
        }

        @Override
        public void negativeAction() {

        }
    }

    /**
     * Builds the speed grid with four boxes per row. Each box holds a value label and, for the
     * first 20 entries, a unit label, plus mouse and keyboard handlers that choose the speed.
     */
    private void generateSpeedContainer() {
        speedContainer = new VBox();
        speedContainer.getStyleClass().add("isp-container");
        speedContainer.setSpacing(6);
        speedContainer.setPadding(new Insets(24, 20, 20, 20));
        speedContainer.setAlignment(Pos.CENTER_LEFT);
        speedContainer.setFillWidth(false);
        HBox row = generateRow();

        for (int i = 0; i < DOWNLOAD_SPEED.size(); i++) {
            // Starts a new row at indices 0, 4, 8 and so on. The row created before the loop is
            // replaced at index 0 and never added.
            if (i % 4 == 0) {
                row = generateRow();
                speedContainer.getChildren().add(row);
            }
            VBox box = new VBox();
            box.setAlignment(Pos.CENTER);
            box.getStyleClass().add("btn-grid");
            box.setOnMouseClicked(speedHandler);
            // Space or Enter mirrors speedHandler. It also focuses the free-text panel and closes
            // the grid after a numeric pick. Other keys remove the highlight class that key
            // release adds.
            box.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.SPACE || event.getCode() == KeyCode.ENTER) {
                    final VBox source = (VBox) event.getSource();
                    final Label selectedText = (Label) source.getChildren().get(0);
                    // The first Outro pick adds the free-text panel; a repeat pick only clears the
                    // label. Both keep the grid open through CLOSE_DIALOG.
                    if (selectedText.getText().equals("Outro") && !speedContainer.getChildren().contains(otherSpeedContainer)) {
                        CLOSE_DIALOG = false;
                        speedContainer.getChildren().add(otherSpeedContainer);
                        otherSpeedContainer.requestFocus();
                        btnSpeed.setText("");
                        source.getStyleClass().remove("btn-grid-hover-manual");
                        return;
                    } else if (selectedText.getText().equals("Outro")) {
                        CLOSE_DIALOG = false;
                        btnSpeed.setText("");
                        return;
                    }
                    final StringBuilder sb = new StringBuilder(selectedText.getText());
                    if (!selectedText.getText().equals("Não sei")) {
                        final Label unit = (Label) source.getChildren().get(1);
                        sb.append(" ").append(unit.getText());
                    }
                    btnSpeed.setText(sb.toString());
                    source.getStyleClass().remove("btn-grid-hover-manual");
                    parent.getChildren().remove(speedContainer);
                } else {
                    final VBox source = (VBox) event.getSource();
                    source.getStyleClass().remove("btn-grid-hover-manual");
                }
            });
            // Key release adds the manual hover class, so the box under keyboard focus is
            // highlighted until the next key press.
            box.setOnKeyReleased(event -> {
                final VBox hoverBox = (VBox) event.getSource();
                hoverBox.getStyleClass().add("btn-grid-hover-manual");
            });
            // 1000 is shown as 1 with unit Gbps, so the label built on selection reads 1 Gbps.
            Label value = (DOWNLOAD_SPEED.get(i).equals("1000")) ? new Label("1") : new Label(DOWNLOAD_SPEED.get(i));
            value.setAlignment(Pos.CENTER);
            value.setWrapText(true);
            box.getChildren().add(value);
            // Indices 20 and 21, Outro and Não sei, get no unit and use the plain text style.
            if (i < 20) {
                value.getStyleClass().add("btn-grid-text-value");
                Label unit = (DOWNLOAD_SPEED.get(i).equals("1000")) ? new Label("Gbps") : new Label("Mbps");
                unit.getStyleClass().add("btn-grid-text-unit");
                unit.setAlignment(Pos.CENTER);
                unit.setWrapText(true);
                box.getChildren().add(unit);
                box.setAccessibleText(value.getText().concat(" ").concat(unit.getText()));
            } else {
                value.getStyleClass().add("btn-grid-text");
                box.setAccessibleText(value.getText());
            }
            box.setAccessibleRole(AccessibleRole.BUTTON);
            box.setFocusTraversable(true);
            row.getChildren().add(box);
        }
        // The speed and access grids are anchored from the left, and the ISP grid from the right,
        // all 155 below the top of the parent pane.
        AnchorPane.setTopAnchor(speedContainer, 155.0);
        AnchorPane.setLeftAnchor(speedContainer, 96.0);
        speedContainer.setFocusTraversable(true);
    }

    /**
     * Builds the free-text speed panel: a separator, then the digits-only field, an Mbps label and
     * Continue, which starts disabled until the field has text.
     */
    private void generateOtherSpeedContainer() {
        otherSpeedContainer = new VBox();
        Separator separator = new Separator();
        separator.getStyleClass().add("line-5");
        separator.setPrefWidth(319);
        otherSpeedContainer.getChildren().add(separator);
        HBox box = new HBox();
        box.setSpacing(10);
        box.setAlignment(Pos.CENTER_LEFT);
        VBox.setMargin(box, new Insets(16, 0, 0, 0));
        otherSpeed.getStyleClass().add("textInput-edit");
        otherSpeed.setPrefHeight(36);
        otherSpeed.setPrefWidth(65);
        otherSpeed.setAccessibleText("Introduza velocidade");
        Label unit = new Label("Mbps");
        unit.getStyleClass().add("small-label-unit");
        btnContinue.getStyleClass().add("small-action-button");
        btnContinue.setDisable(true);
        HBox.setMargin(btnContinue, new Insets(0, 0, 0, 46));
        box.getChildren().add(otherSpeed);
        box.getChildren().add(unit);
        box.getChildren().add(btnContinue);
        otherSpeedContainer.getChildren().add(box);
    }

    /**
     * Lists ISPs for the request's connection type. On any failure it shows an error, goes to
     * authentication and returns without building the grid, so ISPContainer keeps its earlier
     * value.
     */
    private void generateISPContainer() {
        try {
            isps = IspManager.listAllISPs(Constants.SERVER_ADDR, Settings.getSingleton().getCookie(), connectionRequest.getConnType(), false);
        } catch (OperationException e) {
            LOG.error(e.getMessage(), e);
            DialogUtils.displayDialog("Ocorreu um erro ao processar o pedido.", "Ok", null, false, null);
            NavigationController.getSingleton().setScreen("authentication");
            return;
        } catch (UnauthorizedException e) {
            DialogUtils.displayDialog("Ocorreu um erro ao processar o pedido.", "Ok", null, false, null);
            NavigationController.getSingleton().setScreen("authentication");
            return;
        } catch (Exception e) {
            LOG.error("unknown error");
            DialogUtils.displayDialog("Ocorreu um erro ao processar o pedido.", "Ok", null, false, null);
            NavigationController.getSingleton().setScreen("authentication");
            return;
        }
        ISPContainer = new VBox();
        ISPContainer.getStyleClass().add("isp-container");
        ISPContainer.setSpacing(6);
        ISPContainer.setPadding(new Insets(24, 20, 20, 20));
        ISPContainer.setFillWidth(false);
        HBox row = generateRow();
        // found records whether the ISP button's current label names a listed ISP. If not, the
        // label falls back to the placeholder and Save is disabled. Nine ISPs give rows of 4, 4
        // and 1.
        boolean found = false;
        for (int i = 0; i < isps.size(); i++) {
            if (isps.get(i).getName().equals(btnISP.getText())) {
                found = true;
            }
            if (i % 4 == 0) {
                row = generateRow();
                ISPContainer.getChildren().add(row);
            }
            VBox box = new VBox();
            box.setAlignment(Pos.CENTER);
            box.getStyleClass().add("btn-grid");
            box.setOnMouseClicked(eventHandler);
            // Space or Enter picks the ISP the same way eventHandler does. Other keys remove the
            // highlight class that key release adds.
            box.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.SPACE || event.getCode() == KeyCode.ENTER) {
                    final VBox source = (VBox) event.getSource();
                    final Label selectedText = (Label) source.getChildren().get(0);
                    btnISP.setText(selectedText.getText());
                    btnSave.setDisable(false);
                    // The ISP id is looked up by name later on the JavaFX thread. With duplicate
                    // names the last match wins.
                    Platform.runLater(() -> {
                        for (ISPDTO ispdto : isps) {
                            if (ispdto.getName().equals(selectedText.getText())) {
                                connectionRequest.getNetwork().setIspId(ispdto.getId());
                            }
                        }
                    });
                    source.getStyleClass().remove("btn-grid-hover-manual");
                    handleISP(null);
                    parent.getChildren().remove(ISPContainer);
                } else {
                    final VBox hoverBox = (VBox) event.getSource();
                    hoverBox.getStyleClass().remove("btn-grid-hover-manual");
                }
            });
            box.setOnKeyReleased(event -> {
                final VBox source = (VBox) event.getSource();
                source.getStyleClass().add("btn-grid-hover-manual");
            });
            Label lbl = new Label(isps.get(i).getName());
            lbl.getStyleClass().add("btn-grid-text-isp");
            lbl.setAlignment(Pos.CENTER);
            lbl.setTextAlignment(TextAlignment.CENTER);
            lbl.setWrapText(true);
            box.getChildren().add(lbl);
            box.setAccessibleRole(AccessibleRole.BUTTON);
            box.setAccessibleText(lbl.getText());
            box.setFocusTraversable(true);
            row.getChildren().add(box);
        }
        if (!found) {
            btnISP.setText(EMPTY_ISP_TEXT);
            btnSave.setDisable(true);
        }
        AnchorPane.setTopAnchor(ISPContainer, 155.0);
        AnchorPane.setRightAnchor(ISPContainer, 60.0);
        ISPContainer.setFocusTraversable(true);
    }

    /**
     * Mouse pick of an ISP: updates the label, enables Save, stores the matching ISP id on the
     * network request, and closes the grid through handleISP, which finds it open.
     */
    private EventHandler<MouseEvent> eventHandler = event -> {
        final VBox source = (VBox) event.getSource();
        final Label selectedText = (Label) source.getChildren().get(0);
        btnISP.setText(selectedText.getText());
        btnSave.setDisable(false);
        Platform.runLater(() -> {
            for (ISPDTO ispdto : isps) {
                if (ispdto.getName().equals(selectedText.getText())) {
                    connectionRequest.getNetwork().setIspId(ispdto.getId());
                }
            }
        });
        handleISP(null);
    };

    /**
     * Mouse pick of a speed writes the value plus its unit to the speed button, for example 24
     * Mbps. Não sei has no unit label, so it is used alone. Outro clears the label and shows the
     * free-text panel.
     */
    private EventHandler<MouseEvent> speedHandler = event -> {
        final VBox source = (VBox) event.getSource();
        final Label selectedText = (Label) source.getChildren().get(0);
        if (selectedText.getText().equals("Outro") && !speedContainer.getChildren().contains(otherSpeedContainer)) {
            CLOSE_DIALOG = false;
            speedContainer.getChildren().add(otherSpeedContainer);
            btnSpeed.setText("");
            return;
        } else if (selectedText.getText().equals("Outro")) {
            CLOSE_DIALOG = false;
            btnSpeed.setText("");
            return;
        }
        final StringBuilder sb = new StringBuilder(selectedText.getText());
        if (!selectedText.getText().equals("Não sei")) {
            final Label unit = (Label) source.getChildren().get(1);
            sb.append(" ").append(unit.getText());
        }
        btnSpeed.setText(sb.toString());
    };

    /**
     * Builds the single-row access grid. When auto-detection came from ANACOM_DB and is not
     * mobile, the mobile-data option at index 2 is skipped and a smaller style is used.
     */
    private void generateAccessContainer() {
        accessContainer = new VBox();
        if (Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB && !Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("mobile")) {
            accessContainer.getStyleClass().add("isp-container-small");
        } else {
            accessContainer.getStyleClass().add("isp-container");
        }
        accessContainer.setPadding(new Insets(20, 20, 20, 20));
        HBox row = generateRow();
        row.setSpacing(8);
        for (int i = 0; i < ACCESS_TYPES.size(); i++) {
            if (Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB && !Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("mobile")) {
                if (i == 2) {
                    continue;
                }
            }
            VBox box = new VBox();
            box.setAlignment(Pos.CENTER);
            box.getStyleClass().add("btn-grid-access");
            // The index, stored as the box id, links the box to its text, icons and connection
            // type in every handler below.
            box.setId(String.valueOf(i));
            box.setOnMouseEntered(event -> {
                final VBox hoverBox = (VBox) event.getSource();
                final ImageView hoverImageView = (ImageView) hoverBox.getChildren().get(0);
                hoverImageView.setImage(ACCESS_IMAGES_HOVER.get(Integer.valueOf(hoverBox.getId())));
            });
            box.setOnKeyReleased(event -> {
                final VBox hoverBox = (VBox) event.getSource();
                final ImageView hoverImageView = (ImageView) hoverBox.getChildren().get(0);
                hoverImageView.setImage(ACCESS_IMAGES_HOVER.get(Integer.valueOf(hoverBox.getId())));
                hoverBox.getStyleClass().add("btn-grid-hover-manual");
            });
            box.setOnMouseExited(event -> {
                final VBox hoverBox = (VBox) event.getSource();
                final ImageView hoverImageView = (ImageView) hoverBox.getChildren().get(0);
                hoverImageView.setImage(ACCESS_IMAGES.get(Integer.valueOf(hoverBox.getId())));
            });
            // Ids 0 and 1 map to the two fixed types, and any other id falls to mobile data.
            // Clicking also closes the grid.
            box.setOnMouseClicked(event -> {
                final VBox hoverBox = (VBox) event.getSource();
                final String access_text = ACCESS_TYPES.get(Integer.valueOf(hoverBox.getId()));
                btnAccess.setText(access_text);
                switch (hoverBox.getId()) {
                    case "0":
                        connectionRequest.setConnType(ConnectionType.FIXO_ROUTER);
                        break;
                    case "1":
                        connectionRequest.setConnType(ConnectionType.FIXO_WIFI);
                        break;
                    default:
                        connectionRequest.setConnType(ConnectionType.DADOS_MOVEIS);
                        break;
                }
                parent.getChildren().remove(accessContainer);
            });
            box.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.SPACE || event.getCode() == KeyCode.ENTER) {
                    final VBox hoverBox = (VBox) event.getSource();
                    final String access_text = ACCESS_TYPES.get(Integer.valueOf(hoverBox.getId()));
                    btnAccess.setText(access_text);
                    switch (hoverBox.getId()) {
                        case "0":
                            connectionRequest.setConnType(ConnectionType.FIXO_ROUTER);
                            break;
                        case "1":
                            connectionRequest.setConnType(ConnectionType.FIXO_WIFI);
                            break;
                        default:
                            connectionRequest.setConnType(ConnectionType.DADOS_MOVEIS);
                            break;
                    }
                    parent.getChildren().remove(accessContainer);
                    final ImageView hoverImageView = (ImageView) hoverBox.getChildren().get(0);
                    hoverImageView.setImage(ACCESS_IMAGES.get(Integer.valueOf(hoverBox.getId())));

                    hoverBox.getStyleClass().remove("btn-grid-hover-manual");
                } else {
                    final VBox hoverBox = (VBox) event.getSource();
                    final ImageView hoverImageView = (ImageView) hoverBox.getChildren().get(0);
                    hoverImageView.setImage(ACCESS_IMAGES.get(Integer.valueOf(hoverBox.getId())));
                    hoverBox.getStyleClass().remove("btn-grid-hover-manual");
                }
            });
            ImageView imageView = new ImageView();
            imageView.setImage(ACCESS_IMAGES.get(i));
            imageView.setFitHeight(40);
            box.getChildren().add(imageView);
            // Splits the entry into two lines, so Fixo (Wi-Fi) becomes Fixo and (Wi-Fi). An entry
            // without a space would have no second part.
            String[] parts = ACCESS_TYPES.get(i).split(" ");
            Label textTop = new Label(parts[0]);
            textTop.getStyleClass().add("lbl-grid-access");
            box.getChildren().add(textTop);
            Label textLower = new Label(parts[1]);
            textLower.getStyleClass().add("lbl-grid-access");
            box.getChildren().add(textLower);
            box.setAccessibleText(textTop.getText().concat(" ").concat(textLower.getText()));
            box.setAccessibleRole(AccessibleRole.BUTTON);
            box.setFocusTraversable(true);
            row.getChildren().add(box);
        }
        accessContainer.getChildren().add(row);
        AnchorPane.setTopAnchor(accessContainer, 155.0);
        AnchorPane.setLeftAnchor(accessContainer, 60.0);
        accessContainer.setFocusTraversable(true);
    }

    /**
     * Builds four network-type icons, each with an id that connectionTypeHandler switches on;
     * clicks and touches both set networkRequest's type.
     */
    private HBox generateConnectionTypeContainer() {
        HBox box = new HBox();
        box.setSpacing(15);
        VBox.setMargin(box, new Insets(10, 0, 0, 0));
        ImageView df = new ImageView();
        df.setId("imDefault");
        df.getStyleClass().add("default-connection");
        df.setOnMouseClicked(connectionTypeHandler);
        ImageView home = new ImageView();
        home.setId("imHome");
        home.getStyleClass().add("home-connection");
        home.setOnMouseClicked(connectionTypeHandler);
        ImageView work = new ImageView();
        work.setId("imWork");
        work.getStyleClass().add("work-connection");
        work.setOnMouseClicked(connectionTypeHandler);
        ImageView home2 = new ImageView();
        home2.setId("imHome2");
        home2.getStyleClass().add("home2-connection");
        home2.setOnMouseClicked(connectionTypeHandler);
        box.getChildren().addAll(df, home, work, home2);
        // touch position is mapped to one of the four icons by quarters of the box width
        box.setOnTouchPressed((TouchEvent event) -> {
            // Example: a width of 200 gives a jump of 50. With layoutX 0, a touch at scene x 130
            // becomes 80 after subtracting 50, which is past 50 but within 100, so HOME is chosen.
            double jump = box.getWidth() / 4;
            double x = event.getTouchPoint().getSceneX() - 50;
            if (x <= box.getLayoutX() + jump) { //df
                imConType.setImage(new Image("/images/refactor/service-default-edit@1x.png"));
                networkRequest.setNetType(NetworkType.DEFAULT);
            } else if (x <= box.getLayoutX() + (2 * jump)) { //first house
                imConType.setImage(new Image("/images/refactor/service-home.png"));
                networkRequest.setNetType(NetworkType.HOME);
            } else if (x <= box.getLayoutX() + (3 * jump)) {
                imConType.setImage(new Image("/images/refactor/service-work.png"));
                networkRequest.setNetType(NetworkType.WORK);
            } else {
                imConType.setImage(new Image("/images/refactor/service-home2.png"));
                networkRequest.setNetType(NetworkType.HOME2);
            }
        });
        return box;
    }

    /**
     * Click handler for the type icons: sets the preview image and the network type on
     * networkRequest. An id not listed changes nothing.
     */
    private EventHandler<MouseEvent> connectionTypeHandler = event -> {
        final ImageView imageView = (ImageView) event.getSource();
        switch (imageView.getId()) {
            case "imDefault":
                imConType.setImage(new Image("/images/refactor/service-default-edit@1x.png"));
                networkRequest.setNetType(NetworkType.DEFAULT);
                break;
            case "imHome":
                imConType.setImage(new Image("/images/refactor/service-home.png"));
                networkRequest.setNetType(NetworkType.HOME);
                break;
            case "imWork":
                imConType.setImage(new Image("/images/refactor/service-work.png"));
                networkRequest.setNetType(NetworkType.WORK);
                break;
            case "imHome2":
                imConType.setImage(new Image("/images/refactor/service-home2.png"));
                networkRequest.setNetType(NetworkType.HOME2);
                break;
        }
    };

    /**
     * Row used by every grid, with spacing 6 and no vertical growth inside its VBox.
     */
    private HBox generateRow() {
        HBox row = new HBox();
        row.setSpacing(6);
        VBox.setVgrow(row, Priority.NEVER);
        return row;
    }

}
