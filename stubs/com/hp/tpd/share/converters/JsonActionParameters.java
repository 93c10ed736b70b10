/*
 * Stand-in for the server platform's action parameters: the JSON body of a request, read by key
 * or converted to a model class with Jackson.
 */
package com.hp.tpd.share.converters;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonActionParameters<T> {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Map<String, Object> parameters;

    public JsonActionParameters(Map<String, Object> parameters) {
        this.parameters = new LinkedHashMap<>(parameters);
    }

    public void setParameters(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getValue(String key) {
        return parameters.get(key);
    }

    public <W> W convert(Class<W> type) {
        return MAPPER.convertValue(parameters, type);
    }

    @Override
    public String toString() {
        try {
            return MAPPER.writeValueAsString(parameters);
        } catch (IOException e) {
            return parameters.toString();
        }
    }
}
