package com.my.city.app.beans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a shortcut menu to preferences. Every instance field is written, nulls included, under its
 * field name, so the plain Gson that reads the shortcut back gets exactly the values that were
 * saved.
 */
public class MenuSerializerAdapter implements JsonSerializer<Menus> {

    private final Gson gson = new GsonBuilder().serializeNulls().create();

    @Override
    public JsonElement serialize(Menus menu, Type typeOfSrc, JsonSerializationContext context) {
        // A Gson of its own does the writing, not the context: context.serialize of a Menus would
        // come back to this adapter and never end.
        return gson.toJsonTree(menu, Menus.class);
    }
}
