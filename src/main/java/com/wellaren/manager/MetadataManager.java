/*
 * Loads the metadata once, in the constructor, by mapping assets/metadata.json onto Metadata with
 * Gson. Gson matches fields to JSON keys by exact name, capitals included. A read failure becomes
 * IllegalStateException, so construction fails without the file. getModule finds a module by id
 * with a linear scan.
 */
package com.wellaren.manager;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the app's metadata (theme colours and forum modules) from assets/metadata.json.
 */
public final class MetadataManager {
    /**
     * Its fields are public and mutable; the tests change colours, Url and HidePeople on this
     * shared instance.
     */
    public final Metadata metadata;

    public MetadataManager(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("metadata.json"), StandardCharsets.UTF_8)) {
            metadata = new Gson().fromJson(reader, Metadata.class);
        } catch (IOException ex) {
            throw new IllegalStateException("assets/metadata.json can't be read", ex);
        }
    }

    public Module getModule(long moduleId) {
        // A JSON file without a Modules key leaves the list null, and this loop then throws
        // NullPointerException.
        for (Module module : metadata.Modules) {
            if (module.Id == moduleId) {
                return module;
            }
        }
        // An unknown id throws instead of returning null.
        throw new IllegalArgumentException("No module " + moduleId);
    }

    public static final class Metadata {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
        public List<Module> Modules;
    }

    public static final class Module {
        public long Id;
        public String Name;
        public String Url;
        public boolean HidePeople;
    }
}
