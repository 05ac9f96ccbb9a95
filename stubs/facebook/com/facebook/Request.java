// A plain stand-in for Facebook's Android SDK 3 Request (Facebook's sign-in is not rebuilt
// here), not the real thing: it asks https://graph.facebook.com with plain java.net.URL, which
// the stand-in server's URL handler routes to itself.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Request {
	private static final String GRAPH_URL = "https://graph.facebook.com";

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	// Asks the Graph on a background thread and answers on the main looper.
	public void executeAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private Response execute() {
		try {
			StringBuilder query = new StringBuilder();
			for (String key : parameters.keySet()) {
				// Parameters are read as Strings. A number or boolean fails the whole request as
				// error -1, while the SDK sends them.
				query.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(parameters.getString(key), "UTF-8")).append('&');
			}
			query.append("access_token=").append(URLEncoder.encode(session.getAccessToken(), "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) new URL(GRAPH_URL + graphPath + "?"
					+ query).openConnection();
			connection.setRequestMethod(httpMethod.name());
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			JSONObject body = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			in.close();
			JSONObject error = body.optJSONObject("error");
			if (error != null)
				return new Response(null, new FacebookRequestError(error.optInt("code", -1)));
			return new Response(body, null);
		} catch (Exception e) {
			// No answer, no body or no JSON: reported as error -1.
			return new Response(null, new FacebookRequestError(-1));
		}
	}
}
