/*
 * Typed read access over a JSON object. Named fields can be read as scalars, dates, nested
 * readers, lists of readers, or long and string arrays. isFieldExists lets callers test for a
 * field before reading it.
 */
package com.api.interfaces;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

public interface DataReader {

    JsonObject getJson();

    boolean isFieldExists(String name);

    int readIntWithName(String name);

    String readStringWithName(String name);

    double readDoubleWithName(String name);

    Date readDateWithName(String name);

    boolean readBooleanWithName(String name);

    DataReader readDataReaderWithName(String name);

    List<DataReader> readDataReaderListWithName(String name);

    List<Long> readLongArray(String name);

    List<String> readStringArray(String name);

    long readLongWithName(String name);

    String readStringValue();
}
