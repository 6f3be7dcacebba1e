/*
 * Persists the Settings model as encrypted JSON and also handles update checks and the version
 * label. Reading decrypts the file, then lets Gson map JavaFX property fields through the nested
 * adapters, which store each property as its bare value. Writing serializes with the same adapter
 * set and encrypts the result into the same path. Update checks ask a version service for the
 * latest build for the current OS and post any dialog to the FX thread.
 */
package com.jalretro.umeter.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalretro.umeter.interfaces.CallbackActions;
import com.jalretro.umeter.model.Settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pt.vellavia.api.config.VersionManager;
import pt.vellavia.model.config.OperatingSystem;

public final class SettingsManager {

    private static Logger LOG = LoggerFactory.getLogger(SettingsManager.class);


    /**
     * Returns the decrypted JSON, or null when the cipher cannot be set up, the key or padding is
     * rejected, or the file cannot be read. An IllegalBlockSizeException is treated as a
     * plain-text file: the text is read as-is, written back encrypted through writeJson so the
     * next read decrypts normally, and then returned.
     */
    private static String readSettingsFile(Path settingsPath){

        try {
            FileEncrypte fe = new FileEncrypte(Constants.PASSWORD_SECRET);
            return fe.decrypt(settingsPath);

        } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException
                | InvalidKeyException | IOException e) {
            LOG.error("Error while creating file encrypt", e);
            return null;
        } catch (IllegalBlockSizeException e) {
            LOG.error("Illegal block exception. The file was not encrypted", e);

            try {
                String json = new String ( Files.readAllBytes( settingsPath ) );
                writeJson(json, settingsPath);
                return json;
            } catch (IOException e1) {
                LOG.error("Error while trying to read decrypted settings.", e1);
                return null;
            }

        }

    }


    /**
     * Returns null on malformed JSON. A null from readSettingsFile reaches Gson, which returns
     * null for null input, so an unreadable file also yields null rather than an exception.
     */
    public static Settings readSettings(Path settingsPath){

        try {

            String json = readSettingsFile(settingsPath);

            // Hierarchy adapters match every subtype of each property interface, so a
            // SimpleStringProperty field and a StringProperty field alike become a bare JSON value
            // instead of being reflected over.
            Gson parser = new GsonBuilder()
                    .registerTypeHierarchyAdapter(StringProperty.class, new StringPropertyTypeAdapter())
                    .registerTypeHierarchyAdapter(LongProperty.class, new LongPropertyTypeAdapter())
                    .registerTypeHierarchyAdapter(IntegerProperty.class, new IntegerPropertyTypeAdapter())
                    .registerTypeHierarchyAdapter(BooleanProperty.class, new BooleanPropertyTypeAdapter())
                    .registerTypeHierarchyAdapter(DoubleProperty.class, new DoublePropertyTypeAdapter())
                    .create();

            return parser.fromJson(json, Settings.class);
        }
        catch (JsonSyntaxException e){
            LOG.error(e.getMessage(), e);
            return null;
        }
    }


    /**
     * Synchronized on the class together with writeJson, so saves from different threads cannot
     * interleave their file writes. The adapter set must match the one in readSettings, or a saved
     * file will not parse back.
     */
    public static synchronized void writeSettings(Settings settings, Path settingsPath){

        Gson parser = new GsonBuilder()
                .registerTypeHierarchyAdapter(StringProperty.class, new StringPropertyTypeAdapter())
                .registerTypeHierarchyAdapter(LongProperty.class, new LongPropertyTypeAdapter())
                .registerTypeHierarchyAdapter(IntegerProperty.class, new IntegerPropertyTypeAdapter())
                .registerTypeHierarchyAdapter(BooleanProperty.class, new BooleanPropertyTypeAdapter())
                .registerTypeHierarchyAdapter(DoubleProperty.class, new DoublePropertyTypeAdapter())
                .create();

        String json = parser.toJson(settings);

        writeJson(json, settingsPath);
    }


    /**
     * Encodes the JSON with the platform default charset before encrypting. Failures are only
     * logged, so callers get no signal that a save did not happen.
     */
    private static synchronized void writeJson(String json, Path settingsPath){

        try {
            FileEncrypte fe = new FileEncrypte(Constants.PASSWORD_SECRET);
            fe.encrypt(json.getBytes(), settingsPath);

        } catch (NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException
                | IllegalBlockSizeException | InvalidKeyException | IOException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Each property adapter keeps only the current value. Reading creates a new Simple*Property
     * holding the parsed value, so listeners or bindings on the old object are not carried over.
     */
    private static class StringPropertyTypeAdapter extends TypeAdapter<StringProperty> {

        @Override
        public void write(JsonWriter jsonWriter, StringProperty stringProperty) throws IOException {
            jsonWriter.value(stringProperty.get());
        }

        @Override
        public StringProperty read(JsonReader jsonReader) throws IOException {
            StringProperty property = new SimpleStringProperty();
            property.set(jsonReader.nextString());
            return property;
        }
    }

    private static class DoublePropertyTypeAdapter extends TypeAdapter<DoubleProperty> {

        @Override
        public void write(JsonWriter jsonWriter, DoubleProperty doubleProperty) throws IOException {
            jsonWriter.value(doubleProperty.get());
        }

        @Override
        public DoubleProperty read(JsonReader jsonReader) throws IOException {
            DoubleProperty property = new SimpleDoubleProperty();
            property.set(jsonReader.nextDouble());
            return property;
        }
    }

    private static class LongPropertyTypeAdapter extends TypeAdapter<LongProperty> {

        @Override
        public void write(JsonWriter jsonWriter, LongProperty longProperty) throws IOException {
            jsonWriter.value(longProperty.get());
        }

        @Override
        public LongProperty read(JsonReader jsonReader) throws IOException {
            LongProperty property = new SimpleLongProperty();
            property.set(jsonReader.nextLong());
            return property;
        }
    }


    /**
     * nextInt throws NumberFormatException when the stored number lies outside int range, e.g.
     * 3000000000.
     */
    private static class IntegerPropertyTypeAdapter extends TypeAdapter<IntegerProperty> {

        @Override
        public void write(JsonWriter jsonWriter, IntegerProperty integerProperty) throws IOException {
            jsonWriter.value(integerProperty.get());
        }

        @Override
        public IntegerProperty read(JsonReader jsonReader) throws IOException {
            IntegerProperty property = new SimpleIntegerProperty();
            property.set(jsonReader.nextInt());
            return property;
        }
    }

    /**
     * Accepts only the JSON literals true and false.
     */
    private static class BooleanPropertyTypeAdapter extends TypeAdapter<BooleanProperty> {

        @Override
        public void write(JsonWriter jsonWriter, BooleanProperty booleanProperty) throws IOException {
            jsonWriter.value(booleanProperty.get());
        }

        @Override
        public BooleanProperty read(JsonReader jsonReader) throws IOException {
            BooleanProperty property = new SimpleBooleanProperty();
            property.set(jsonReader.nextBoolean());
            return property;
        }
    }



    /**
     * Runs checkForUpdates on a new single-thread executor. Calling shutdown right after execute
     * lets the one queued task finish and then ends the thread, so each call creates and retires
     * exactly one thread.
     */
    public static void checkForUpdatesAsync(final boolean showUpdatedVersionFeedback){

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                checkForUpdates(showUpdatedVersionFeedback);
            }
        });
        executor.shutdown();
    }


    /**
     * Maps the detected OS to the version service's platform value, fetches the latest published
     * version and compares it numerically with Constants.APPVersion. Any exception, including a
     * non-numeric app version or a failed request, is only logged.
     */
    public static void checkForUpdates(boolean showUpdatedVersionFeedback){

        OperatingSystem op = null;

        switch (OSUtils.currentOs){

            case MAC:{
                op = OperatingSystem.MACOS;
                break;
            }
            case WINDOWS:{
                op = OperatingSystem.WINDOWS;
                break;
            }
            case LINUX:{
                op = OperatingSystem.WINDOWS;
                break;
            }
            // OTHER ends the check at once, and no dialog is shown even when feedback was
            // requested.
            case OTHER:{
                return;
            }
            default:
                break;
        }


        try {
            Long serverVersion = VersionManager.getLastVersion(Constants.SERVER_ADDR.concat("/qos/rest"),op);
            // Both versions compare as whole numbers, e.g. a local 123 against a server 124 offers
            // the download page, while 124 against 124 does not.
            Long myVersion = Long.parseLong(Constants.APPVersion);

            if(myVersion < serverVersion)
            {
                // Dialogs go through runLater because this method may run off the FX thread, as it
                // does when started from checkForUpdatesAsync.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.displayDialog("Está disponível uma nova versão da aplicação em "+ Constants.AGENTDOWNLOADURL, "Visitar url", null, true, new CallbackActions() {
                            @Override
                            public void positiveAction() {
                                OSUtils.openUrlOnDefaultBrowser(Constants.AGENTDOWNLOADURL);
                            }

                            @Override
                            public void negativeAction() {

                            }
                        });
                    }
                });

            }
            else if(showUpdatedVersionFeedback){
                // An equal or older server version is reported only when the caller asked for
                // feedback; otherwise the check stays silent.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.displayDialog("A versão mais recente da aplicação está instalada", "Ok", null, true, null);
                    }
                });
            }
        }
        catch (Exception e){
            LOG.error(e.getMessage(), e);
        }
    }


    public static String getAppVersion(){
        String versionString = Constants.APPVersion;
        String finalVersion = "v";

        for(int i = 0 ; i<versionString.length();i++){
            if(i<versionString.length()-1)
                finalVersion += versionString.charAt(i) + ".";
            else
                finalVersion += versionString.charAt(i);
        }

        return finalVersion;
    }

    /**
     * Queues the save on the FX thread, so it runs after events already waiting there and never on
     * the caller's thread; the method returns before the file is written.
     */
    public static void saveSettings(){
        Platform.runLater(() -> {
            Path p = ConfigUtils.getConfigurationPath();
            SettingsManager.writeSettings(Settings.getSingleton(), p);
        });
    }
}
