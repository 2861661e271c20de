/*
 * Holds an illness form: a name, a description and a list of ids taken from a comma-separated "id"
 * string.
 */
package com.welrilia.api.json_dal;

import com.api.interfaces.DataReader;

import java.util.ArrayList;
import java.util.List;

public class IllnessFormJson extends AbstractJsonEntity {

    private final String name;
    private final String description;
    private final List<Long> ids;

    public IllnessFormJson(DataReader dataReader) {
        super(dataReader);
        name = dataReader.readStringWithName("name");
        description = dataReader.readStringWithName("description");
        ids = new ArrayList<>();
        // For example, "3,7,12" yields [3, 7, 12]. The pieces are not trimmed, so "3, 7" makes
        // Long.valueOf throw NumberFormatException and the constructor fails.
        String id = dataReader.readStringWithName("id");
        String[] split  = id.split(",");
        for(String s : split) {
            ids.add(Long.valueOf(s));
        }
    }

    public List<Long> getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
