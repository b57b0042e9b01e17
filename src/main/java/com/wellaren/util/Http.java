/*
 * Makes one blocking HTTP call and maps the JSON reply onto a class with Gson. A form, if given,
 * is flattened through Gson's JSON tree into key=value pairs. Its fields must therefore be
 * primitives, because getAsString throws on a nested object or array.
 */
package com.wellaren.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Http {
    private static final Gson GSON = new Gson();

    private Http() {
    }

    /**
     * GETs url, or with a form POSTs the form object's non-null fields URL-encoded, and reads the
     * JSON reply as type; null when the server answers 401.
     */
    public static <T> T request(String url, Object form, Class<T> type) throws IOException {
        // Blocks on the network, so callers run it off the main thread, as AuthActivity does
        // through BackgroundTask.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(form).getAsJsonObject().entrySet()) {
                // Example: a field password with value "a b" appends password=a+b, preceded by &
                // unless it is the first; keys are written unencoded.
                body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue().getAsString(), "UTF-8"));
            }
            // Enabling output makes HttpURLConnection send a POST; without a form the request
            // stays a GET.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only 401 maps to null; other error statuses make getInputStream throw IOException.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            return null;
        }
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // An empty body gives null from Gson.
            return GSON.fromJson(reader, type);
        }
    }
}
