package com.jalretro.umeter.utils;

import java.util.HashMap;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import pt.vellavia.model.connection.CharacterizationEmun;

/**
 * This class contains the booth between the enum CharacterizationEmun
 * and the text and image that will be displayed in the UI.
 * The first case, the text and image and the position of each on the screen is
 * defined in this class.
 */
public class CharacterizationUtils {

    /**
     * Holds a Dictionary between CharacterizationEmun and String where each key have a String value
     */
    private HashMap<CharacterizationEmun, String> characterizationText = new HashMap<CharacterizationEmun, String>() {
        {
            put(CharacterizationEmun.INTERACTIVE_NAVIGATION, "Navegação interactiva");
            put(CharacterizationEmun.VIDEO_STREAMING, "Streaming de vídeo");
            put(CharacterizationEmun.VOICE_CALL, "Chamadas de voz");
            put(CharacterizationEmun.VIDEO_CALL, "Chamadas de vídeo");
            put(CharacterizationEmun.ONLINE_GAMES, "Jogos online em rede");
            put(CharacterizationEmun.MUSIC_STREAMING, "Streaming de música");
            put(CharacterizationEmun.VIDEO_STREAMING_HD, "Streaming de vídeo HD");
            put(CharacterizationEmun.VIDEO_STREAMING_4K, "Streaming de vídeo 4K");
        }
    };
    
    /**
     * Holds a Dictionary between CharacterizationEmun and Image where each key have a Image value
     */
    private HashMap<CharacterizationEmun, Image> characterizationImage = new HashMap<CharacterizationEmun, Image>() {
        {
            put(CharacterizationEmun.INTERACTIVE_NAVIGATION, new Image("/images/refactor/navegacao-interativa@1x.png"));
            put(CharacterizationEmun.VIDEO_STREAMING, new Image("/images/refactor/stream-video@1x.png"));
            put(CharacterizationEmun.VOICE_CALL, new Image("/images/refactor/voice-call@1x.png"));
            put(CharacterizationEmun.VIDEO_CALL, new Image("/images/refactor/video-call@1x.png"));
            put(CharacterizationEmun.ONLINE_GAMES, new Image("/images/refactor/jogos@1x.png"));
            put(CharacterizationEmun.MUSIC_STREAMING, new Image("/images/refactor/music@1x.png"));
            put(CharacterizationEmun.VIDEO_STREAMING_HD, new Image("/images/refactor/stream-video-hd@1x.png"));
            put(CharacterizationEmun.VIDEO_STREAMING_4K, new Image("/images/refactor/stream-video-4k@1x.png"));
        }
    };

    /**
     * The VBox where each object of the enum CharacterizationEmun is displayed.
     * This Dictionary holds the layout built for each value.
     */
    private HashMap<CharacterizationEmun, VBox> characterizationLayout = new HashMap<>();

    /**
     * The instance holder of this class
     */
    private static class CharacterizationHolder {

        /**
         * The instance of this class
         */
        public static CharacterizationUtils instance = new CharacterizationUtils();
    }

    /**
     * Access the instance of this class, so that the user wont create another
     * instance of this class
     * @return the instance of this class
     */
    public static CharacterizationUtils getSingleton() {
        return CharacterizationHolder.instance;
    }

    /**
     * Constructor. Here all the objects and layout is defined to be displayed
     * in the future
     */
    private CharacterizationUtils() {

        for (CharacterizationEmun value : CharacterizationEmun.values()) {
            VBox box = new VBox();
            box.setAlignment(Pos.CENTER);
            box.setPrefWidth(100);
            box.getStylesheets().add("views/css/main.css");

            ImageView view = new ImageView(characterizationImage.get(value));
            Label label = new Label(characterizationText.get(value));
            label.setTextAlignment(TextAlignment.CENTER);
            label.setWrapText(true);
            label.getStyleClass().add("lbl-characterization");

            box.getChildren().addAll(view, label);

            characterizationLayout.put(value, box);
        }
    }

    public HashMap<CharacterizationEmun, VBox> getCharacterizationLayout() {
        return characterizationLayout;
    }
}
