/*
 * Drives the location step of a connection-registration dialog. It loads municipality names from
 * the server on a background thread into an auto-completing combo box, and renumbers the step
 * indicators according to the detected data source and connection type. On continue, it stores the
 * chosen municipality in the shared RegistrationRequest and asks the server whether a connection
 * already exists. It then edits that connection or registers a new one, passes the resulting
 * network to ConnectionTestController, and closes the dialog after clearing the other steps'
 * selections. Failures send the user to the authentication or privacy-policy screen.
 */
package com.jalretro.umeter.controllers.menu.NavigationDialog.RegisterConnection;

import com.jalretro.umeter.controllers.ConnectionTestController;
import com.jalretro.umeter.controllers.menu.NavigationDialog.Navigation;
import com.jalretro.umeter.controllers.navigation.DialogController;
import com.jalretro.umeter.controllers.navigation.NavigationController;
import com.jalretro.umeter.model.Settings;
import com.jalretro.umeter.network.auth.AuthenticationUtils;
import com.jalretro.umeter.network.connection.DoesConnectionExistRunnable;
import com.jalretro.umeter.network.connection.RegisterNewConnectionRunnable;
import com.jalretro.umeter.scheduler.TestsSchedulerManager;
import com.jalretro.umeter.token.TokenHelper;
import com.jalretro.umeter.utils.AutoCompleteComboBoxListener;
import com.jalretro.umeter.utils.Constants;
import com.jalretro.umeter.utils.DialogUtils;
import com.jalretro.umeter.utils.OSUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.OperationException;
import pt.vellavia.api.connection.ConnectionEditRequest;
import pt.vellavia.api.connection.ConnectionManager;
import pt.vellavia.api.connection.CreateConnectionResponse;
import pt.vellavia.api.kpi.PreconditionFailedException;
import pt.vellavia.api.kpi.UnauthorizedException;
import pt.vellavia.api.network.MunicipalityDTO;
import pt.vellavia.api.network.MunicipalityManager;
import pt.vellavia.api.network.NetworkDTO;
import pt.vellavia.api.network.NetworkEditRequest;
import pt.vellavia.model.connection.SourceDBType;
import pt.vellavia.model.connection.Token;

public class LocationController implements Initializable, Navigation {

    private static final Logger LOG = LoggerFactory.getLogger(LocationController.class);

    @FXML
    ComboBox<String> comboMunicipality;
    @FXML
    GridPane gridCircles;
    @FXML
    HBox hBoxOperator;
    @FXML
    Label labelOperator;
    @FXML
    Label circleLabelLocation;
    @FXML
    HBox hBoxLocation;
    @FXML
    Label labelLocation;
    @FXML
    HBox hBoxAccess;
    @FXML
    Label labelAccess;
    @FXML
    Label circleLabelSpeed;
    @FXML
    Line leftLineSpeed;
    @FXML
    HBox hBoxSpeed;
    @FXML
    Label labelSpeed;

    /**
     * An empty list means the names have not been fetched yet, and load uses that to decide
     * whether to fetch. A background thread replaces the whole list, while the FX thread reads it
     * in handleContinue and when filling the combo box.
     */
    private List<MunicipalityDTO> municipalities = new ArrayList<>();
    private AutoCompleteComboBoxListener ac;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Passing false means a failed first fetch only logs OperationException and
        // PreconditionFailedException; the generic Exception branch still shows a dialog.
        load(false);
    }

    /**
     * Layout changes run on the caller's thread every time. The fetch runs only while the list is
     * empty.
     */
    public void load(Boolean displayError) {

        Task<Void> preSetListOfMunicipalitiesTask = new Task<Void>() {
            @Override
            public Void call() {
                try {
                    // Passing true allows one re-authentication and retry when the server answers
                    // unauthorized.
                    preSetListOfMunicipalities(true);
                } catch (OperationException e) {
                    LOG.error("Erro ao obter a lista de municípios", e);
                    if(displayError) {
                        Platform.runLater(() -> DialogUtils.
                            displayDialog("Ocorreu um erro a carregar a lista de ISP", "OK", null, true, null));
                        Platform.runLater(() -> NavigationController.getSingleton().setScreen("authentication"));
                        // The early return happens only when displayError is true. Otherwise the
                        // task falls through and fills the combo box with whatever the list holds,
                        // which may be nothing.
                        return null;
                    }
                } catch (PreconditionFailedException e) {
                    LOG.error("User must accept privacy policy");
                    if(displayError) {
                        Platform.runLater(() -> DialogController.getSingleton().setScreen("privacyPolicy"));
                        return null;
                    }
                } catch(Exception e){
                    LOG.error("unknown error");
                    Platform.runLater(() -> {
                        DialogUtils.displayDialog("Ocorreu um erro ao processar o pedido.", "Ok", null, false, null);
                        NavigationController.getSingleton().setScreen("authentication");
                    });
                    return null;
                }

                // The combo box belongs to the scene, so its items change on the FX thread.
                Platform.runLater(() -> {
                    for(MunicipalityDTO municipalityDTO : municipalities){
                        comboMunicipality.getItems().add(municipalityDTO.getName());
                    }
                });

                return null;
            }
        };

        // After a successful fetch, later calls skip this block and only redo the layout. While
        // the list stays empty, each call starts another fetch thread and attaches another
        // listener to the combo box value.
        if(municipalities.size() == 0) {

            new Thread(preSetListOfMunicipalitiesTask).start();

            ac = new AutoCompleteComboBoxListener<>(comboMunicipality);
            comboMunicipality.valueProperty().addListener(ac);
        }

        // With the ANACOM_DB source there is no operator step. For a "mobile" connection the
        // access step is also dropped, so speed becomes step 1 in column 0 and location step 2 in
        // column 1. Otherwise speed is step 2 and location step 3, in columns 1 and 2.
        if(Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB){
            gridCircles.getChildren().remove(hBoxOperator);
            gridCircles.getChildren().remove(labelOperator);


            if(Settings.getSingleton().getAutoDetectIspResponse().getConnectionType().equals("mobile")) {
                gridCircles.getChildren().remove(hBoxAccess);
                gridCircles.getChildren().remove(labelAccess);
                circleLabelSpeed.setText("1");
                circleLabelLocation.setText("2");
                leftLineSpeed.setStroke(Paint.valueOf("ffffff"));
                GridPane.setColumnIndex(hBoxSpeed, 0);
                GridPane.setColumnIndex(labelSpeed, 0);
                GridPane.setColumnIndex(hBoxLocation, 1);
                GridPane.setColumnIndex(labelLocation, 1);
                // With fewer indicators the row is narrower, so the left margin grows: 110 for two
                // steps, 75 for three, 35 in the non-ANACOM layout.
                HBox.setMargin(gridCircles, new Insets(0, 0, 0, 110));
            }else{
                // A JavaFX parent rejects a node that is already among its children, so the
                // contains check lets load run again without failing.
                if(!gridCircles.getChildren().contains(hBoxAccess)) {
                    gridCircles.getChildren().add(hBoxAccess);
                    gridCircles.getChildren().add(labelAccess);

                }
                circleLabelSpeed.setText("2");
                circleLabelLocation.setText("3");
                leftLineSpeed.setStroke(Paint.valueOf("455356"));
                GridPane.setColumnIndex(hBoxSpeed, 1);
                GridPane.setColumnIndex(labelSpeed, 1);
                GridPane.setColumnIndex(hBoxLocation, 2);
                GridPane.setColumnIndex(labelLocation, 2);
                HBox.setMargin(gridCircles, new Insets(0, 0, 0, 75));
            }
        }else {

            // The renumbering happens only when the operator indicator is being restored. If it is
            // already present, the indicator texts and columns are left as they are.
            if(!gridCircles.getChildren().contains(hBoxOperator)) {
                gridCircles.getChildren().add(hBoxOperator);
                gridCircles.getChildren().add(labelOperator);
                circleLabelSpeed.setText("2");
                circleLabelLocation.setText("4");
                leftLineSpeed.setStroke(Paint.valueOf("000000"));
                GridPane.setColumnIndex(hBoxSpeed, 1);
                GridPane.setColumnIndex(labelSpeed, 1);
                GridPane.setColumnIndex(hBoxLocation, 3);
                GridPane.setColumnIndex(labelLocation, 3);

                if(!gridCircles.getChildren().contains(hBoxAccess)){
                    gridCircles.getChildren().add(hBoxAccess);
                    gridCircles.getChildren().add(labelAccess);
                }

            }
            HBox.setMargin(gridCircles, new Insets(0, 0, 0, 35));

        }

    }

    /**
     * The existence check and the registration or edit below call run() directly, so they block
     * the caller's thread until the server answers.
     */
    public void handleContinue(ActionEvent actionEvent) {

        // Matching is by name. If the typed value matches no municipality, the request keeps its
        // previous municipality id, possibly null.
        for (MunicipalityDTO municipalityDTO : municipalities) {
            if (municipalityDTO.getName().equals(comboMunicipality.getValue())) {
                RegistrationRequest.getSingleton().getRequest().getNetwork().setMunicipalityId(municipalityDTO.getId());
                break;
            }
        }

        LOG.debug("Persisting conntype: " + RegistrationRequest.getSingleton().getRequest().getConnType());

        //Verify if token is valid or if it was necessary to generate a new one
        Token token = TokenHelper.generateToken(LOG, true, true);

        // A null token means no valid token could be kept or generated, so the user must
        // authenticate again.
        if(token == null){
            NavigationController.getSingleton().setScreen("authentication");
            DialogController.getSingleton().closeDialog();
            return;
        }

        RegistrationRequest.getSingleton().getRequest().setToken(token);

        String cookie = Settings.getSingleton().getCookie();

        DoesConnectionExistRunnable doesConnectionExistRunnable = new DoesConnectionExistRunnable(token, cookie);

        doesConnectionExistRunnable.run();

        // The checks run in this order: privacy policy, operation error, then unauthorized. The
        // first two stop tests and close the dialog. The unauthorized case only changes the
        // screen.
        if (!doesConnectionExistRunnable.isPolicyPrivacyAccepted()) {
            LOG.error("Could not register new connection!");
            Platform.runLater(() -> DialogUtils.displayDialog("Não foi possível registar a conexão.", "Ok", null, false, null));
            TestsSchedulerManager.stopTests();
            NavigationController.getSingleton().setScreen("authentication");
            DialogController.getSingleton().closeDialog();
            return;
        }

        if(doesConnectionExistRunnable.isOperationError()){
            LOG.error("Could not register new connection!");
            Platform.runLater(() -> DialogUtils.displayDialog("Não foi possível registar a conexão.", "Ok", null, false, null));
            TestsSchedulerManager.stopTests();
            NavigationController.getSingleton().setScreen("authentication");
            DialogController.getSingleton().closeDialog();
            return;
        }

        if(doesConnectionExistRunnable.getIsUnauthorized()){
            NavigationController.getSingleton().setScreen("authentication");
            return;
        }


        // Holds the network fields as they are now; its municipality, speed and ISP values feed
        // the edit request below.
        NetworkEditRequest tempRegistrationRequest = new NetworkEditRequest(
                RegistrationRequest.getSingleton().getRequest().getNetwork().getId(),
                RegistrationRequest.getSingleton().getRequest().getNetwork().getName(),
                RegistrationRequest.getSingleton().getRequest().getNetwork().getMunicipalityId(),
                RegistrationRequest.getSingleton().getRequest().getNetwork().getDownloadSpeed(),
                RegistrationRequest.getSingleton().getRequest().getNetwork().getIspId(),
                RegistrationRequest.getSingleton().getRequest().getNetwork().getNetType());

        // Set before branching so the new-registration branch can read the net type of the network
        // the check returned.
        ConnectionTestController.setNetwork(doesConnectionExistRunnable.getNetwork());
        if (doesConnectionExistRunnable.getConnectionExists()) {
            //REQUEST EDIT NETWORK AND CONNECTION
            NetworkEditRequest tempNetworkRequest = new NetworkEditRequest(
                    RegistrationRequest.getSingleton().getRequest().getNetwork().getId(),
                    RegistrationRequest.getSingleton().getRequest().getNetwork().getName(),
                    tempRegistrationRequest.getMunicipalityId(),
                    tempRegistrationRequest.getDownloadSpeed(),
                    tempRegistrationRequest.getIspId(),
                    RegistrationRequest.getSingleton().getRequest().getNetwork().getNetType());

            // Edits the first connection of the existing network. It fails with an index error if
            // that network has no connections. Only the connection type, network and device type
            // are sent; the other fields are null.
            ConnectionEditRequest tempConnectionRequest = new ConnectionEditRequest(doesConnectionExistRunnable.getNetwork().getConnections().get(0).getName(),
                    null,
                    null,
                    null,
                    RegistrationRequest.getSingleton().getRequest().getConnType(),
                    null,
                    tempNetworkRequest,
                    OSUtils.currentOsAsDeviceType);

            try {

                CreateConnectionResponse response = ConnectionManager.editNewConnection(Constants.SERVER_ADDR,
                        Settings.getSingleton().getCookie(),
                        doesConnectionExistRunnable.getNetwork().getConnections().get(0).getId(),
                        tempConnectionRequest);

                ConnectionTestController.setNetwork(response.getNetworkDTO());

                // The test controller is re-initialised so it picks up the network just stored
                // through the static setter.
                ConnectionTestController controller = (ConnectionTestController) NavigationController.getSingleton().getController("connectionTest");
                controller.initialize(null, null);

            } catch (UnauthorizedException e) {
                LOG.error("User not authenticated", e);
                TestsSchedulerManager.stopTests();
                NavigationController.getSingleton().setScreen("authentication");

            } catch (OperationException e) {
                LOG.error("Error updating network and connection", e);
                DialogUtils.displayDialog("Ocorreu um erro ao editar a sua ligação.", "OK", null, true, null);
                TestsSchedulerManager.stopTests();
                NavigationController.getSingleton().setScreen("authentication");
            }catch (PreconditionFailedException e){
                LOG.error("User must accept privacy policy");
                TestsSchedulerManager.stopTests();
                NavigationController.getSingleton().setScreen("privacyPolicy");
            }
        } else {
            // The network came from the existence check and may be null, in which case the request
            // keeps its own net type.
            NetworkDTO netDTO = ConnectionTestController.getNetwork();
            if(netDTO != null){
                RegistrationRequest.getSingleton().getRequest().getNetwork().setNetType(netDTO.getNetType());
            }

            RegistrationRequest.getSingleton().getRequest().setDeviceType(OSUtils.currentOsAsDeviceType);
            RegisterNewConnectionRunnable registerNewConnectionRunnable = new RegisterNewConnectionRunnable(token, cookie, RegistrationRequest.getSingleton().getRequest());
            registerNewConnectionRunnable.run();

            // Unlike the existence check, a refused privacy policy here opens the privacy-policy
            // screen instead of authentication.
            if(!registerNewConnectionRunnable.isPolicyPrivacyAccepted()){
                DialogController.getSingleton().closeDialog();
                NavigationController.getSingleton().setScreen("privacyPolicy");
                return;
            }
            // A null response means registration failed.
            if (registerNewConnectionRunnable.getConnectionResponse() == null) {
                LOG.error("Could not register new connection!");
                Platform.runLater(() -> DialogUtils.displayDialog("Não foi possível registar a conexão.", "Ok", null, false, null));
                TestsSchedulerManager.stopTests();
                NavigationController.getSingleton().setScreen("authentication");
            } else {
                ConnectionTestController.setNetwork(registerNewConnectionRunnable.getConnectionResponse().getNetworkDTO());
                ConnectionTestController controller = (ConnectionTestController) NavigationController.getSingleton().getController("connectionTest");
                controller.initialize(null, null);
            }

            // Runs whether registration succeeded or not, so the next getRequest starts from an
            // empty request. The edit branch keeps the request.
            RegistrationRequest.getSingleton().clearRequest();
        }

        tempRegistrationRequest = null;

        // Reached on every path that did not return early, including the failed-edit cases.
        handleNext();
    }

    public void setSelected(MunicipalityDTO selected) {
        // A null selection is ignored; otherwise the item is selected by its name.
        if (selected != null)
            comboMunicipality.getSelectionModel().select(selected.getName());
    }

    @Override
    public void handleNext() {

        // The resets are queued on the FX thread while the dialog closes at once, so they run
        // after closeDialog. Each controller is looked up by its dialog key.
        Platform.runLater(() -> {
            AccessController access = ((AccessController) DialogController.getSingleton().getController("access"));
            access.removeSelected();

            SpeedController speedController = ((SpeedController) DialogController.getSingleton().getController("speed"));
            speedController.removeSelected();

            CustomSpeedController customSpeed = ((CustomSpeedController) DialogController.getSingleton().getController("customSpeed"));
            customSpeed.removeSelected();

            ISPController isp = ((ISPController) DialogController.getSingleton().getController("isp"));
            isp.removeSelected();

            removeSelected();
        });
        DialogController.getSingleton().closeDialog();
    }

    @Override
    public void handleBack(ActionEvent event) {

        // ANACOM_DB layouts have no ISP step, so back goes to the speed step instead.
        if(Settings.getSingleton().getAutoDetectIspResponse().getSourceDBType() == SourceDBType.ANACOM_DB){
            DialogController.getSingleton().setDialog("speed");
        }else {
            DialogController.getSingleton().setDialog("isp");
        }
    }

    @Override
    public void removeSelected() {
        // Resets to the first item; while the list is still empty there is nothing to reset to.
        if (comboMunicipality.getItems().isEmpty())
            return;
        // The first item becomes the value.
        String dontShare = comboMunicipality.getItems().get(0);
        comboMunicipality.setValue(dontShare);
    }

    @Override
    public void initializeNextDialog() {
        // does nothing
    }

    /**
     * An unauthorized answer with reload true re-authenticates synchronously using the stored
     * login and password, then retries once with reload false. If the retry is also unauthorized,
     * the authentication screen is queued and the list is left unchanged. Other exceptions
     * propagate to load's task.
     */
    private void preSetListOfMunicipalities(boolean reload) throws OperationException, PreconditionFailedException {
        try {
            municipalities = MunicipalityManager.retrieveList(Constants.SERVER_ADDR, Settings.getSingleton().getCookie());
        }catch(UnauthorizedException ex){
            if(reload){
                AuthenticationUtils.authenticateSync(Settings.getSingleton().getLogin(), Settings.getSingleton().getPassword());
                preSetListOfMunicipalities(false);
            }else {
                Platform.runLater(() -> NavigationController.getSingleton().setScreen("authentication"));
            }
        }
    }
}
