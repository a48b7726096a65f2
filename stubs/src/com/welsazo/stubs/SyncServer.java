/*
 * A stand-in of the app's sync server, for tests and runs. It keeps each table in memory, seeded
 * from a JSON file (table name -> array of rows), answers the app's GETs with the rows stored after
 * updated_at (gzipped when the request asks for it) and upserts what the app posts. Point the app
 * at it with Shared.URL = url().
 */
package com.welsazo.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

public class SyncServer
{
	/** GET path -> table. */
	private static final Map<String, String> GETS = Map.ofEntries(
			Map.entry("user/get", "users"),
			Map.entry("company/get", "companies"),
			Map.entry("location/get", "locations"),
			Map.entry("equipment/get", "equipment"),
			Map.entry("category/get", "categories"),
			Map.entry("manufacturer/get", "manufacturers"),
			Map.entry("colour/get", "colours"),
			Map.entry("part/get", "parts"),
			Map.entry("purpose/get", "purposes"),
			Map.entry("locationinspection/getusers", "location_inspection_users"),
			Map.entry("locationinspection/getequip", "location_inspection_equip"),
			Map.entry("locationinspection/get", "location_inspections"),
			Map.entry("rams/getquestions", "rams_questions"),
			Map.entry("service/getcategories", "service_question_categories"),
			Map.entry("service/getquestions", "service_questions"),
			Map.entry("timesheets/gettimesheets", "timesheets"));

	/** POST path -> table. */
	private static final Map<String, String> POSTS = Map.ofEntries(
			Map.entry("equipment/post", "equipment"),
			Map.entry("engineerreport/post", "engineer_reports"),
			Map.entry("rams/post", "rams"),
			Map.entry("locationinspection/post", "location_inspections"),
			Map.entry("locationinspection/postequip", "location_inspection_equip"),
			Map.entry("locationinspection/postuser", "location_inspection_users"),
			Map.entry("inspection/post", "inspections"),
			Map.entry("serviceinspection/post", "service_inspections"),
			Map.entry("breakdowninspection/post", "breakdown_inspections"),
			Map.entry("timesheets/post", "timesheets"));

	private static final Set<String> PAGED = Set.of("equipment/get", "locationinspection/getequip", "locationinspection/get");

	/** Posts whose row gets a new integer id, which is the answer. */
	private static final Set<String> NEW_ID = Set.of("engineerreport/post", "inspection/post", "serviceinspection/post", "breakdowninspection/post");

	private static class Row
	{
		final JsonObject json;
		final long time;

		Row(JsonObject json, long time)
		{
			this.json = json;
			this.time = time;
		}
	}

	/** Rows by id, oldest stored first: an upsert moves the row to the end, so paging stays stable. */
	private final Map<String, LinkedHashMap<String, Row>> tables = new HashMap<>();
	private final HttpServer server;
	private byte[] database;
	private File databaseFolder;

	private SyncServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
	}

	/** Port 0 takes any free port. */
	public static SyncServer start(int port, String seedPath)
	{
		try
		{
			SyncServer syncServer = new SyncServer(port);
			JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedPath))).getAsJsonObject();
			for (String table : seed.keySet())
				for (JsonElement row : seed.getAsJsonArray(table))
					syncServer.upsert(table, row.getAsJsonObject());
			syncServer.server.start();
			return syncServer;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** The base URL, ending in "/", for Shared.URL. */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Copies of the rows a table holds, oldest stored first. */
	public synchronized List<JsonObject> rows(String table)
	{
		List<JsonObject> list = new ArrayList<>();
		for (Row row : table(table).values())
			list.add(row.json.deepCopy());
		return list;
	}

	/** The last uploaded database file, or null. */
	public synchronized byte[] database()
	{
		return database;
	}

	private LinkedHashMap<String, Row> table(String name)
	{
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath().substring(1);
			String method = exchange.getRequestMethod();
			if (method.equals("GET") && GETS.containsKey(path))
				send(exchange, 200, "application/json; charset=utf-8", get(path, query(exchange)));
			else if (method.equals("POST") && path.equals("database/post"))
			{
				storeDatabase(exchange.getRequestBody().readAllBytes());
				send(exchange, 200, "text/plain; charset=utf-8", "");
			}
			else if (method.equals("POST") && POSTS.containsKey(path))
				send(exchange, 200, "text/plain; charset=utf-8", post(path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			else
				send(exchange, 404, "text/plain; charset=utf-8", "Not found");
		}
		catch (RuntimeException e)
		{
			send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e));
		}
		finally
		{
			exchange.close();
		}
	}

	private synchronized String get(String path, Map<String, String> query)
	{
		long since = parseTime(query.get("updated_at"));
		List<Row> rows = new ArrayList<>();
		for (Row row : table(GETS.get(path)).values())
			if (row.time >= since)
				rows.add(row);

		if (PAGED.contains(path))
		{
			long from = Long.parseLong(query.getOrDefault("downloaded", "0"));
			long amount = Long.parseLong(query.getOrDefault("amountToFetch", String.valueOf(Integer.MAX_VALUE)));
			rows = rows.subList((int) Math.min(from, rows.size()), (int) Math.min(from + amount, rows.size()));
		}

		JsonArray array = new JsonArray();
		for (Row row : rows)
			array.add(row.json);
		return array.toString();
	}

	private synchronized String post(String path, String body)
	{
		String table = POSTS.get(path);
		JsonObject posted = JsonParser.parseString(body).getAsJsonObject();
		if (NEW_ID.contains(path))
			posted.addProperty("id", nextId(table));

		JsonObject row = upsert(table, posted);
		// The app does not send these for jobs, but needs both on every job it downloads.
		if (path.equals("locationinspection/post"))
			for (String key : new String[]{"approved", "deleted"})
				if (!row.has(key))
					row.addProperty(key, false);

		if (NEW_ID.contains(path) || path.equals("timesheets/post"))
			return row.get("id").getAsString();
		return "";
	}

	/** Fields posted for an existing id replace its stored ones; the rest are kept. */
	private JsonObject upsert(String table, JsonObject posted)
	{
		LinkedHashMap<String, Row> rows = table(table);
		String id = posted.get("id").getAsString();
		Row old = rows.remove(id);
		JsonObject row = old == null ? new JsonObject() : old.json;
		for (Map.Entry<String, JsonElement> field : posted.entrySet())
			row.add(field.getKey(), field.getValue());
		rows.put(id, new Row(row, System.currentTimeMillis()));
		return row;
	}

	private int nextId(String table)
	{
		int next = 1;
		for (String id : table(table).keySet())
		{
			try
			{
				next = Math.max(next, Integer.parseInt(id) + 1);
			}
			catch (NumberFormatException ignored)
			{
			}
		}
		return next;
	}

	private synchronized void storeDatabase(byte[] bytes)
	{
		database = bytes;
		if (databaseFolder == null)
			return;
		String name = "WelsaZo-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".db";
		try
		{
			Files.write(new File(databaseFolder, name).toPath(), bytes);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" in local time, as the tablet sends it; a missing or bad value means all rows. */
	private static long parseTime(String value)
	{
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime();
		}
		catch (ParseException | NullPointerException e)
		{
			return Long.MIN_VALUE;
		}
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
		{
			for (String pair : raw.split("&"))
			{
				int i = pair.indexOf('=');
				if (i > 0)
					query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		if (bytes.length > 0 && String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip"))
		{
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
			{
				gzip.write(bytes);
			}
			bytes = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
		{
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/**
	 * Settings: -Dport (8080), -Dseed (stubs/seed.json) and -Ddbdir, a folder that keeps each
	 * uploaded database file; or the same as arguments, in that order.
	 */
	public static void main(String[] args)
	{
		int port = Integer.parseInt(System.getProperty("port", args.length > 0 ? args[0] : "8080"));
		String seed = System.getProperty("seed", args.length > 1 ? args[1] : "stubs/seed.json");
		String folder = System.getProperty("dbdir", args.length > 2 ? args[2] : null);

		SyncServer syncServer = start(port, seed);
		if (folder != null)
			syncServer.databaseFolder = new File(folder);
		System.out.println("Sync stand-in at " + syncServer.url());
	}
}
