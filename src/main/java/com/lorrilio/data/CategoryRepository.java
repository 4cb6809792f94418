package com.lorrilio.data;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lorrilio.BaseLorrilioApplication;
import com.lorrilio.api.ApiResponse;
import com.lorrilio.j.ApiClient;
import com.lorrilio.model.MusicCategory;
import com.lorrilio.util.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The music categories of the Popular screen, as the server lists them (categories); the last
 * list read is kept in the settings for when the server can't be reached.
 */
public final class CategoryRepository {

    public static final CategoryRepository INSTANCE = new CategoryRepository();

    static final String PREF_CATEGORIES = "musicCategories";
    private static final Type LIST_TYPE = new TypeToken<List<MusicCategory>>() { }.getType();

    private List<MusicCategory> categories;

    private CategoryRepository() {
    }

    /**
     * The categories (a new list each time, for the caller to keep); read once per run.
     */
    public static synchronized List<MusicCategory> getAllCategories() {
        if (INSTANCE.categories == null) {
            INSTANCE.categories = INSTANCE.load();
        }
        return new ArrayList<MusicCategory>(INSTANCE.categories);
    }

    public MusicCategory findCategory(String name) {
        for (MusicCategory category : getAllCategories()) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    private List<MusicCategory> load() {
        Context context = BaseLorrilioApplication.getInstance();
        ApiResponse<List<MusicCategory>> response = ApiClient.get("categories", LIST_TYPE);
        if (response.getStatusCode() == 200 && response.getData() != null) {
            PreferenceStore.putString(context, PREF_CATEGORIES, ApiClient.getGson().toJson(response.getData()));
            return response.getData();
        }
        List<MusicCategory> stored = ApiClient.getGson().fromJson(
            PreferenceStore.getString(context, PREF_CATEGORIES, "[]"), LIST_TYPE);
        return stored != null ? stored : new ArrayList<MusicCategory>();
    }
}
