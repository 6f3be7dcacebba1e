package com.jalretro.umeter.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.ComboBox;

/**
 * Added to an editable ComboBox's valueProperty: narrows the items to those containing what was
 * typed (case-insensitive) and an empty value brings all of them back; what equals one of them but
 * for letter case becomes that item. Items the caller adds later (lists filled by a background task)
 * join the full list.
 */
public class AutoCompleteComboBoxListener<T> implements ChangeListener<T> {

    private final ComboBox<T> comboBox;
    private final List<T> allItems = new ArrayList<>();
    private boolean filtering = false;

    public AutoCompleteComboBoxListener(ComboBox<T> comboBox) {
        this.comboBox = comboBox;
        allItems.addAll(comboBox.getItems());
        comboBox.getItems().addListener((ListChangeListener<T>) c -> {
            if (!filtering) {
                allItems.clear();
                allItems.addAll(comboBox.getItems());
            }
        });
    }

    @Override
    public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
        // A picked item (exactly one of the names) leaves the list alone: replacing the items
        // would clear the pick.
        if (filtering || allItems.contains(newValue)) {
            return;
        }
        String typed = newValue == null ? "" : newValue.toString().trim().toLowerCase(Locale.ROOT);
        for (T item : allItems) {
            if (!typed.isEmpty() && String.valueOf(item).toLowerCase(Locale.ROOT).equals(typed)) {
                // Picked as if chosen from the list, so the list is left alone too.
                comboBox.setValue(item);
                return;
            }
        }
        List<T> matching = new ArrayList<>();
        for (T item : allItems) {
            if (typed.isEmpty() || String.valueOf(item).toLowerCase(Locale.ROOT).contains(typed)) {
                matching.add(item);
            }
        }
        filtering = true;
        try {
            comboBox.getItems().setAll(matching);
        } finally {
            filtering = false;
        }
        if (!typed.isEmpty() && !matching.isEmpty() && comboBox.getScene() != null) {
            comboBox.show();
        }
    }
}
