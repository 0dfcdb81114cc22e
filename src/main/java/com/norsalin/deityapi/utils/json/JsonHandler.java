package com.norsalin.deityapi.utils.json;

import com.norsalin.deityapi.DeityAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the ban service that config.yml names, as a form with the server's API key,
 * and reads its JSON answer.
 */
public class JsonHandler {
	/** The answer's fields as strings; empty when the service can't be reached or answers no JSON. */
	public HashMap<String, String> mainRequest(HashMap<String, String> items) {
		HashMap<String, String> response = new HashMap<String, String>();
		JSONObject answer = this.hdl_jobj(items);
		// Nested objects and numbers are kept as their String.valueOf text, and JSON null becomes
		// "null".
		if (answer != null) for (String key : answer.keySet())
			response.put(key, String.valueOf(answer.get(key)));
		return response;
	}

	/** The answer as JSON, or null when the service can't be reached or answers no JSON. */
	public JSONObject hdl_jobj(HashMap<String, String> items) {
		try {
			// The copy keeps the caller's map unchanged. The configured key overrides any "key"
			// the caller passed.
			HashMap<String, String> form = new HashMap<String, String>(items);
			form.put("key", DeityAPI.plugin.getConfig().getString("banservice.key"));
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> item : form.entrySet())
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(item.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(String.valueOf(item.getValue()), StandardCharsets.UTF_8));
			HttpURLConnection connection = (HttpURLConnection) URI.create(DeityAPI.plugin.getConfig().getString("banservice.url")).toURL().openConnection();
			// 5 s to connect and 10 s to read, so an unresponsive service can't hold the calling
			// thread indefinitely.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			// Writing a body makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// An HTTP status of 400 or more makes getInputStream throw, so that answer gives null
			// like an unreachable service.
			try (InputStream in = connection.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
