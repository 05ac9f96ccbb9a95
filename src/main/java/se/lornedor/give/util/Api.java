/*
 * Builds Volley requests for a remote JSON service, one nested class per call, each fixing its
 * HTTP method and endpoint path while callers supply the body and listeners. The login, register,
 * verify and resend-code calls extend the plain JsonObjectRequest, so they send only the library's
 * default headers. Every other call extends AuthJsonObjectRequest, which adds a bearer token from
 * GiveApplication and the shared AGENT user agent each time the request is sent. It also parses
 * the reply into a JSONObject. The product and order listings append the device's default language
 * as a locale query parameter.
 */
package se.lornedor.give.util;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Api {

	/**
	 * Computed once when the class loads, from the system http.agent property cut from its first
	 * '(' onward. For a property "Name/x (details)" the result is the lowercased app token, a
	 * space, then "(details)". If the property is null or has no '(', class initialization throws.
	 */
	public static final String AGENT = "Give/1.0.18".toLowerCase() + " " + System
			.getProperty("http.agent").substring(
					System.getProperty("http.agent").indexOf('('));

	/**
	 * A body is sent as the JSONObject's toString text, and a null object sends no body at all.
	 */
	public static class AuthJsonObjectRequest extends JsonRequest<JSONObject> {
		public AuthJsonObjectRequest(int method, String url, JSONObject jsonRequest,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),
					listener, errorListener);
		}

		public AuthJsonObjectRequest(String url, JSONObject jsonRequest,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			// Picks the method from the body: null gives GET and anything else gives POST, so
			// Products, which passes null, issues a GET.
			this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
					listener, errorListener);
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			Response result;
			try {
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				JSONObject obj = new JSONObject(jsonString);
				result = Response.success(obj,
						HttpHeaderParser.parseCacheHeaders(response));

			} catch (UnsupportedEncodingException e) {
				result = Response.error(new ParseError(e));
			} catch (JSONException je) {
				result = Response.error(new ParseError(je));
			}

			return result;
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + GiveApplication.getAccessToken());
			headers.put("User-Agent", AGENT);
			return headers;
		}
	}

	/**
	 * Unauthenticated: the user JSON is POSTed without the Authorization header that
	 * AuthJsonObjectRequest adds.
	 */
	public static class Login extends JsonObjectRequest {
		public Login(JSONObject user, Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, "https://api.shopfront.example/v1/login", user, listener,
					errorListener);
		}
	}

	public static class Register extends JsonObjectRequest {
		public Register(JSONObject user, Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, "https://api.shopfront.example/v1/register", user, listener,
					errorListener);
		}
	}

	public static class CodeRequest extends JsonObjectRequest {
		public CodeRequest(JSONObject user, Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, "https://api.shopfront.example/v1/login/verify",
					user, listener,
					errorListener);
		}
	}

	public static class ResendCodeRequest extends JsonObjectRequest {
		public ResendCodeRequest(JSONObject user, Response.Listener<JSONObject> listener,
				Response.ErrorListener errorListener) {
			super(Method.POST, "https://api.shopfront.example/v1/login/resend_code",
					user, listener,
					errorListener);
		}
	}

	/**
	 * Per user, so it carries the access token like the other calls under /me.
	 */
	public static class UserDetail extends AuthJsonObjectRequest {
		public UserDetail(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(Method.GET, "https://api.shopfront.example/v1/me", null, listener,
					errorListener);
		}
	}

	/**
	 * Null body, so the two-URL-argument constructor makes this a GET; with a Swedish default
	 * locale the query is "locale=sv".
	 */
	public static class Products extends AuthJsonObjectRequest {
		public Products(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super("https://api.shopfront.example/v1/products?locale="+Locale.getDefault().getLanguage(), null, listener, errorListener);
		}
	}

	public static class Product extends AuthJsonObjectRequest {
		public Product(String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			// The id is concatenated into the path as given, without URL encoding.
			super("https://api.shopfront.example/v1/products/"+id+"?locale="+Locale.getDefault().getLanguage(),
                    null, listener, errorListener);

            Log.e("", id);
        }
	}

	public static class OrderList extends AuthJsonObjectRequest {
		public OrderList(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super("https://api.shopfront.example/v1/me/orders?locale="+Locale.getDefault().getLanguage(), null, listener, errorListener);
		}

        /**
         * next is inserted as a raw query fragment ahead of the locale, so next "page=2" yields
         * "orders?page=2&locale=en".
         */
        public OrderList(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, String next) {
            super("https://api.shopfront.example/v1/me/orders?"+next+"&locale="+Locale.getDefault().getLanguage(), null, listener, errorListener);
        }

        /**
         * Fetches one order by id, and unlike the listing forms it adds no locale parameter.
         */
        public OrderList(String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super("https://api.shopfront.example/v1/me/orders/"+id, null, listener, errorListener);
        }
	}

	public static class Purchase extends AuthJsonObjectRequest {
		public Purchase(JSONObject parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(Method.POST, "https://api.shopfront.example/v1/purchase", parameters, listener, errorListener);
		}
	}

	public static class AddCard extends AuthJsonObjectRequest {
		public AddCard(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			// Uses the explicit POST constructor because a null body passed to the shorter
			// constructor would become a GET.
			super(Method.POST,"https://api.shopfront.example/v1/me/cards/initiate", null, listener
                    , errorListener);
		}
		public AddCard(JSONObject parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(Method.POST,"https://api.shopfront.example/v1/me/cards", parameters, listener
                    , errorListener);
		}
	}

	public static class CardDetail extends AuthJsonObjectRequest {
		public CardDetail(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(Method.GET,"https://api.shopfront.example/v1/me/cards", null, listener, errorListener);
		}
	}

	public static class Notification extends AuthJsonObjectRequest {
		public Notification(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			super(Method.GET,"https://api.shopfront.example/v1/notifications/ios/parameters",
                    null,
                    listener,
                    errorListener);
		}
	}

	public static class RemoveCard extends AuthJsonObjectRequest {
		public RemoveCard(String id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			// Removes the card with the given id by sending a DELETE, with no body.
			super(Method.DELETE,"https://api.shopfront.example/v1/me/cards/"+id, null, listener,
                    errorListener);
		}
	}
}
