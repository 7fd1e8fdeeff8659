/*
 * Talks to a remote PHP API over HTTP GET, either to send one rating for a pattern or to fetch the
 * list of all ratings, with the device identified by a random key kept in the default shared
 * preferences. Each network method builds its own thread-safe client, runs a single GET and reads
 * the whole body with convertStreamToString. It then parses the body as JSON and shuts the
 * client's connection manager down before returning. submit calls getUserKey first, so the key is
 * created on first use.
 */
package simon.jeu.Generations;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public final static int USER_KEY_LENGTH = 15;
	static ArrayList<Rating> ratings;
	
	/**
	 * Builds a throwaway DefaultHttpClient only to borrow its params and scheme registry for a
	 * ThreadSafeClientConnManager. The caller owns the returned client and must shut its
	 * connection manager down.
	 */
	private static HttpClient initHttpClient() {
		HttpClient httpclient = new DefaultHttpClient();
		// Création du manager de connexion
		ClientConnectionManager mgr = httpclient.getConnectionManager();
		// Récupération des paramètres du client
		HttpParams params = httpclient.getParams();
		// Changement du client (utilisation de la connexion pour plusieurs thread)
		HttpClient threadSafeClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		return threadSafeClient;
	}
	/**
	 * Returns the server's REPONSE value. It stays "FALSE" if the URI is rejected, there is no
	 * body, the JSON lacks that key, or a ClientProtocolException is caught. It becomes null on
	 * any other I/O error.
	 */
	public static String submit(int rating, int id_pattern, Context c) {
		String userKey = getUserKey(c);
		String reponse = "FALSE";
		HttpClient httpclient = initHttpClient();
		URI uri;
		try {
			// The values are joined without encoding. The rating and id are ints and the key holds
			// only lowercase letters and digits, so they form valid query text.
			uri = new URI(website_url + "android/apiAndroid.php?app=generations&method=submit&rating=" + rating + "&id=" + id_pattern + "&user=" + userKey);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return reponse;
		}
		HttpGet httpget = new HttpGet(uri);
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String content = convertStreamToString(instream);
				try {
					JSONObject js = new JSONObject(content);
					reponse = js.getString("REPONSE");
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				instream.close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			reponse = null;
		}
		// Releases the manager that initHttpClient created for this call alone.
		httpclient.getConnectionManager().shutdown();
		return reponse;
	}
	
	// The system property website_url points it at another server (a test's or a local one).
	public static final String website_url = System.getProperty("website_url", "http://www.games-host.example/");
	
	/**
	 * Appends "\n" after every line, so a non-empty result always ends with a newline. A read
	 * error is printed and the text read so far is returned. The stream is closed here in every
	 * case.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	public static final String characters = "abcdefghijklmnopqrstuvwxyz1234567890";
	/**
	 * Returns the stored key, or else creates one, stores it with a synchronous commit and returns
	 * it.
	 */
	public static String getUserKey(Context c) {
		SharedPreferences mgr = PreferenceManager.getDefaultSharedPreferences(c);
		String key = "";
		if (mgr.contains("user_key")) {
			key = mgr.getString("user_key", "null");
		} else {
			SecureRandom random = new SecureRandom();
			for(int x = 0; x < USER_KEY_LENGTH; x ++){
				// Each of the 15 picks is a uniform index from 0 to 35, giving 36^15 possible
				// keys.
				key += characters.charAt(random.nextInt(characters.length()));
			}
			SharedPreferences.Editor editor = mgr.edit();
			editor.putString("user_key",key); 
			editor.commit();
		}
		return key;
	} 
	
	/**
	 * Returns null if the URI is rejected or an I/O error occurs. If the JSON fails part way
	 * through, the ratings parsed before the failure are still returned.
	 */
	public static ArrayList<Rating> getRatings() {
		ArrayList<Rating> res = new ArrayList<Rating>();
		HttpClient httpclient = initHttpClient();
		URI uri;
		try {
			uri = new URI(website_url + "android/apiAndroid.php?app=generations&method=getRatings");
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
			return null;
		}
		HttpGet httpget = new HttpGet(uri);
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String content = convertStreamToString(instream);
				try {
					JSONArray jsAr = new JSONArray(content);
					for(int i = 0 ; i < jsAr.length() ; i++){
						// Each element must have the int NUMBER, the string RATING and the int
						// ID_OBJECT, which are passed to Rating in that order.
						res.add(new Rating(jsAr.getJSONObject(i).getInt("NUMBER"), jsAr.getJSONObject(i).getString("RATING"), jsAr.getJSONObject(i).getInt("ID_OBJECT")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				instream.close();
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			res = null;
		}
		httpclient.getConnectionManager().shutdown();
		return res;
	}

}
