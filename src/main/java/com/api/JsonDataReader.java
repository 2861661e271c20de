/*
 * Wraps one Gson JsonObject and reads its fields by name. Scalar reads go through primitive() and
 * list reads through array(), which return null for a missing field, an explicit JSON null, or an
 * element of the wrong shape. Each read method turns that null into its own default, so a caller
 * never has to check for absence first. A nested object, or each object in an array, is wrapped in
 * a new JsonDataReader, so a tree is walked by chaining readDataReaderWithName or
 * readDataReaderListWithName.
 */
package com.api;

import com.api.interfaces.DataReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the fields of one JSON object. A missing or null field reads as "" for strings, 0 or
 * false for primitives, and null for dates, nested readers and arrays. Numbers may also come as
 * numeric strings.
 */
public class JsonDataReader implements DataReader {

    private JsonObject json;

    public JsonDataReader(JsonObject json) {
        this.json = json;
    }

    @Override
    public JsonObject getJson() {
        return json;
    }

    @Override
    public boolean isFieldExists(String name) {
        // has() is also true for a field set to JSON null, so {"a":null} needs the second check to
        // give false.
        return json.has(name) && !json.get(name).isJsonNull();
    }

    private JsonPrimitive primitive(String name) {
        JsonElement element = json.get(name);
        // Objects and arrays also give null here, so a field holding {"x":1} reads as "" or 0
        // instead of throwing.
        return element != null && element.isJsonPrimitive() ? element.getAsJsonPrimitive() : null;
    }

    @Override
    public String readStringWithName(String name) {
        JsonPrimitive value = primitive(name);
        return value == null ? "" : value.getAsString();
    }

    @Override
    public int readIntWithName(String name) {
        // The narrowing cast keeps the low 32 bits, so a value above the int range wraps;
        // 4294967297 reads as 1.
        return (int) readLongWithName(name);
    }

    @Override
    public long readLongWithName(String name) {
        JsonPrimitive value = primitive(name);
        // Booleans and empty strings are caught here because getAsBigDecimal would throw
        // NumberFormatException on them.
        if (value == null || value.isBoolean() || value.getAsString().length() == 0)
            return 0;
        // Going through BigDecimal accepts numeric strings and fractions, and longValue drops the
        // fraction, so "12.9" reads as 12.
        return value.getAsBigDecimal().longValue();
    }

    @Override
    public double readDoubleWithName(String name) {
        JsonPrimitive value = primitive(name);
        if (value == null || value.isBoolean() || value.getAsString().length() == 0)
            return 0;
        // getAsDouble also parses a numeric string, so "2.5" and 2.5 both read as 2.5.
        return value.getAsDouble();
    }

    /**
     * True for true, 1, "true" or "1".
     */
    @Override
    public boolean readBooleanWithName(String name) {
        JsonPrimitive value = primitive(name);
        if (value == null)
            return false;
        String text = value.getAsString();
        // The text form is compared, so JSON true gives "true" and the number 1 gives "1"; values
        // such as 2, "yes" or 1.0 (text "1.0") read as false.
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in UTC, or a number of seconds since the epoch.
     */
    @Override
    public Date readDateWithName(String name) {
        JsonPrimitive value = primitive(name);
        if (value == null)
            return null;
        if (value.isNumber())
            return new Date(value.getAsLong() * 1000);
        // Each call builds its own formatter, so no formatter state is shared between callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value.getAsString());
        } catch (ParseException e) {
            // Text that does not match the pattern reads as null, the same as a missing field.
            return null;
        }
    }

    @Override
    public DataReader readDataReaderWithName(String name) {
        JsonElement element = json.get(name);
        return element != null && element.isJsonObject() ? new JsonDataReader(element.getAsJsonObject()) : null;
    }

    @Override
    public List<DataReader> readDataReaderListWithName(String name) {
        JsonArray array = array(name);
        if (array == null)
            return null;
        List<DataReader> result = new ArrayList<DataReader>();
        for (JsonElement element: array)
            result.add(new JsonDataReader(element.getAsJsonObject()));
        return result;
    }

    @Override
    public List<Long> readLongArray(String name) {
        JsonArray array = array(name);
        if (array == null)
            return null;
        List<Long> result = new ArrayList<Long>();
        for (JsonElement element: array)
            result.add(element.getAsLong());
        return result;
    }

    @Override
    public List<String> readStringArray(String name) {
        JsonArray array = array(name);
        if (array == null)
            return null;
        List<String> result = new ArrayList<String>();
        for (JsonElement element: array)
            result.add(element.getAsString());
        return result;
    }

    private JsonArray array(String name) {
        JsonElement element = json.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    @Override
    public String readStringValue() {
        // Serialises the whole wrapped object back to JSON text.
        return json.toString();
    }
}
