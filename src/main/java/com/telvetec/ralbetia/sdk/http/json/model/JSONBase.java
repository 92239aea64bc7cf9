package com.telvetec.ralbetia.sdk.http.json.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.telvetec.ralbetia.sdk.utility.JSONUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the SDK's JSON models: a wrapper around the JSONObject received from the server. Typed
 * getters read it on demand and fall back to the given default when a key is missing or null.
 * Nested models are built through their public (JSONObject) constructor.
 *
 * As a Parcelable it travels as its class name plus its JSON text, so the CREATOR here rebuilds
 * the right subclass even for subclasses that declare no CREATOR of their own.
 */
public class JSONBase implements Parcelable {

    /** Server date format, e.g. 2017-07-04T09:41:25+0100. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static final Parcelable.Creator<JSONBase> CREATOR = new Parcelable.ClassLoaderCreator<JSONBase>() {
        @Override
        public JSONBase createFromParcel(Parcel in, ClassLoader loader) {
            String className = in.readString();
            JSONObject json = JSONUtils.newJSONObject(in.readString());
            try {
                Class<?> type = Class.forName(className, true, loader != null ? loader : JSONBase.class.getClassLoader());
                return newInstance(type.asSubclass(JSONBase.class), json);
            } catch (ClassNotFoundException e) {
                throw new BadParcelableException(e);
            }
        }

        @Override
        public JSONBase createFromParcel(Parcel in) {
            return createFromParcel(in, null);
        }

        @Override
        public JSONBase[] newArray(int size) {
            return new JSONBase[size];
        }
    };

    protected JSONObject json;

    public JSONBase(JSONObject json) {
        this.json = json;
    }

    /**
     * Text that is not a JSON object (e.g. an empty error body) gives an empty model.
     */
    public JSONBase(String json) {
        this.json = JSONUtils.newJSONObject(json);
    }

    /**
     * Reads what writeToParcel wrote: the class name (skipped here) and the JSON text.
     */
    public JSONBase(Parcel in) {
        in.readString();
        this.json = JSONUtils.newJSONObject(in.readString());
    }

    public int getId() {
        return getInt("id", -1);
    }

    protected int getInt(String key, int def) {
        return json.isNull(key) ? def : json.optInt(key, def);
    }

    protected String getString(String key, String def) {
        return JSONUtils.getString(json, key, def);
    }

    protected boolean getBoolean(String key, boolean def) {
        return json.isNull(key) ? def : json.optBoolean(key, def);
    }

    protected float getFloat(String key, float def) {
        return json.isNull(key) ? def : (float) json.optDouble(key, def);
    }

    /**
     * Parses DATE_FORMAT; a missing or unreadable date gives def.
     */
    protected Date getDate(String key, Date def) {
        String value = getString(key, null);
        if (value == null) {
            return def;
        }
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            return def;
        }
    }

    /**
     * Returns the value as is when it already has the type (JSONObject, JSONArray, String...),
     * builds a model when type is a JSONBase and the value an object, else def.
     */
    protected <T> T getObject(Class<T> type, String key, T def) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return def;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        if (JSONBase.class.isAssignableFrom(type) && value instanceof JSONObject) {
            return type.cast(newInstance(type.asSubclass(JSONBase.class), (JSONObject) value));
        }
        return def;
    }

    /**
     * A missing array gives an empty list; entries that are not objects are skipped.
     */
    protected <T extends JSONBase> List<T> getList(String key, Class<T> type) {
        List<T> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(newInstance(type, item));
                }
            }
        }
        return list;
    }

    /**
     * A copy of the wrapped object.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject(json.toString());
    }

    @Override
    public String toString() {
        return json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(json.toString());
    }

    private static <T extends JSONBase> T newInstance(Class<T> type, JSONObject json) {
        try {
            return type.getConstructor(JSONObject.class).newInstance(json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a public (JSONObject) constructor", e);
        }
    }
}
