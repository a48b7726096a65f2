package com.welsazo.welsazo.helpers;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a model to the server as JSON. Both calls block, so they belong in a background task, and
 * neither throws: any failure gives false or "".
 */
public class JSONHttpClient
{
	public JSONHttpClient()
	{
	}

	/**
	 * True only for a 2xx status.
	 */
	public <T> boolean PostObject(String url, T obj, Class<T> cls)
	{
		return post(url, obj, cls) != null;
	}

	/**
	 * The body of a 2xx answer, or "" for any other status, an empty body or an error. Never null.
	 */
	public <T> String PostObjectWithResponse(String url, T obj, Class<T> cls)
	{
		String response = post(url, obj, cls);
		return response == null ? "" : response;
	}

	/**
	 * Returns null unless the status is 2xx. Line breaks in the body are dropped, as in Shared.GET.
	 */
	private <T> String post(String url, T obj, Class<T> cls)
	{
		HttpURLConnection conn = null;
		try
		{
			byte[] body = new Gson().toJson(obj, cls).getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setRequestProperty("Accept", "application/json");

			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			if (status < 200 || status > 299)
				return null;

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				result.append(line);
			reader.close();

			return result.toString();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}
}
