/*
 * Part of the stand-in for the app's backend on this machine (see StubServer): what the server
 * serves from its data files (stubs/server/resources/org/renbenex/stubserver/*.json): article
 * categories, articles with their pages and thumbnails, tips, admin-control values, sponsors,
 * surveys, device services, the defaults and the web pages the app opens (terms, privacy,
 * communities, devices, sponsors). The routes are in StubBackend.
 */
package org.renbenex.stubserver;

import static org.renbenex.stubserver.StubBackend.field;
import static org.renbenex.stubserver.StubBackend.isEmpty;
import static org.renbenex.stubserver.StubBackend.number;
import static org.renbenex.stubserver.StubBackend.text;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.renbenex.stubserver.StubServer.Reply;
import org.renbenex.stubserver.StubServer.Request;

class StubContent {

	private static final String[] DATA_FILES = { "content.json", "tips.json", "admin_control.json",
			"sponsors.json", "surveys.json", "devices.json", "defaults.json", "pages.json" };
	private static final String DATA_DIR = "stubs/server/resources/org/renbenex/stubserver/";

	private static final Pattern ARTICLE_PAGE = Pattern.compile("/content/articles/([A-Za-z0-9_-]+)");
	private static final Pattern SPONSOR_PAGE = Pattern.compile("/sponsors/([^/]+)");
	private static final Pattern THUMBNAIL = Pattern.compile("/content/thumbnails/([A-Za-z0-9_-]+)\\.png");

	private final Map<String, Object> data = new HashMap<String, Object>();

	/**
	 * The web pages the app opens (terms, privacy, communities, devices, sponsors, articles) and
	 * the article thumbnails; null for any other path.
	 */
	Reply servePath(String path) {
		Map<String, Object> fixed = dataObject("pages.json");
		if (fixed.get(path) instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> page = (Map<String, Object>) fixed.get(path);
			return page(text(page.get("title")), null, text(page.get("body")), path.startsWith("/communities/"));
		}
		if (path.equals("/devices")) {
			return devicesPage();
		}
		Matcher m = ARTICLE_PAGE.matcher(path);
		if (m.matches()) {
			return articlePage(m.group(1));
		}
		m = THUMBNAIL.matcher(path);
		if (m.matches()) {
			return thumbnail(m.group(1));
		}
		m = SPONSOR_PAGE.matcher(path);
		if (m.matches()) {
			return sponsorPage(m.group(1));
		}
		return null;
	}

	/**
	 * Reads the data files from the class path, or else from stubs/server/resources under the
	 * working directory.
	 */
	void loadData() throws IOException {
		for (String name : DATA_FILES) {
			InputStream in = StubContent.class.getResourceAsStream(name);
			if (in == null) {
				File file = new File(DATA_DIR + name);
				if (!file.isFile()) {
					throw new IOException("Stub server data file not found: " + name);
				}
				in = new FileInputStream(file);
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				data.put(name, Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8)));
			} catch (IllegalArgumentException e) {
				throw new IOException("Stub server data file " + name + ": " + e.getMessage(), e);
			} finally {
				in.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> dataObject(String name) {
		return (Map<String, Object>) data.get(name);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> dataList(String name) {
		return (List<Map<String, Object>>) data.get(name);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> listOf(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<Map<String, Object>>();
	}

	/**
	 * The device services the server knows (data file), each with the caller's subscriptions:
	 * none, since linking a device happens on the vendors' pages, which are not rebuilt here.
	 */
	Reply devices(Request request) {
		List<Object> devices = new ArrayList<Object>();
		for (Map<String, Object> device : dataList("devices.json")) {
			Map<String, Object> item = new LinkedHashMap<String, Object>(device);
			item.put("subscriptions", new ArrayList<Object>());
			devices.add(item);
		}
		return Reply.ok(devices);
	}

	Reply categories(Request request) {
		List<Object> answer = new ArrayList<Object>();
		for (Map<String, Object> category : listOf(dataObject("content.json"), "categories")) {
			answer.add(Json.obj("id", category.get("id"), "name", category.get("name"),
					"article_count", listOf(category, "articles").size()));
		}
		return Reply.ok(answer);
	}

	/**
	 * The articles of the category_id field's category, newest first.
	 */
	Reply articles(Request request) {
		long categoryId;
		try {
			categoryId = Long.parseLong(request.getParam("category_id"));
		} catch (NumberFormatException e) {
			return Reply.error(422, "category_id must be a category's number.");
		}
		String base = absolute(request, "/").replaceAll("/$", "");
		for (Map<String, Object> category : listOf(dataObject("content.json"), "categories")) {
			if (number(category.get("id")) != categoryId) {
				continue;
			}
			List<Map<String, Object>> articles = new ArrayList<Map<String, Object>>(listOf(category, "articles"));
			// Newest first; ISO dates sort as text.
			articles.sort((a, b) -> String.valueOf(b.get("published")).compareTo(String.valueOf(a.get("published"))));
			List<Object> answer = new ArrayList<Object>();
			for (Map<String, Object> article : articles) {
				String slug = text(article.get("slug"));
				answer.add(Json.obj("id", slug, "category_id", categoryId, "title", article.get("title"),
						"summary", article.get("summary"), "thumbnail", base + "/content/thumbnails/" + slug + ".png",
						"url", base + "/content/articles/" + slug, "published", article.get("published")));
			}
			return Reply.ok(answer);
		}
		return Reply.error(404, "No category " + categoryId + ".");
	}

	private Map<String, Object> findArticle(String slug) {
		for (Map<String, Object> category : listOf(dataObject("content.json"), "categories")) {
			for (Map<String, Object> article : listOf(category, "articles")) {
				if (slug.equals(text(article.get("slug")))) {
					return article;
				}
			}
		}
		return null;
	}

	private Reply articlePage(String slug) {
		Map<String, Object> article = findArticle(slug);
		return article == null ? null
				: page(text(article.get("title")), text(article.get("summary")), text(article.get("body")), false);
	}

	/**
	 * The sponsor's page; the name is the last part of the path, URL-encoded.
	 */
	private Reply sponsorPage(String encodedName) {
		String name;
		try {
			name = URLDecoder.decode(encodedName, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return null;
		}
		for (Map<String, Object> sponsor : dataList("sponsors.json")) {
			if (name.equals(text(sponsor.get("name")))) {
				return page(name, null, text(sponsor.get("description")), false);
			}
		}
		return null;
	}

	/**
	 * The device services, for the connect page of the web view.
	 */
	private Reply devicesPage() {
		StringBuilder body = new StringBuilder();
		for (Map<String, Object> device : dataList("devices.json")) {
			body.append(body.length() == 0 ? "" : ", ").append(text(device.get("name")));
		}
		return page("Connect Apps & Devices", "Services you can connect:", body.toString(), true);
	}

	static Reply page(String title, String lead, String body, boolean signIn) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body>" + (signIn ? "<p><a href=\"/users/sign_in\">Sign in</a></p>" : "")
				+ "<h1>" + escape(title) + "</h1>"
				+ (lead == null ? "" : "<p><em>" + escape(lead) + "</em></p>") + "<p>" + escape(body)
				+ "</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * A plain square in the colour the article's data gives (a placeholder picture).
	 */
	private Reply thumbnail(String slug) {
		Map<String, Object> article = findArticle(slug);
		if (article == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Color color = Color.decode(String.valueOf(article.getOrDefault("color", "#4A90D9")));
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			return Reply.error(500, "Thumbnail not made: " + e.getMessage());
		}
		return new Reply(200, "image/png", out.toByteArray());
	}

	/**
	 * The tips that fit any of the circumstances (all tips when none are given), by id; limit
	 * -1 (or none) gives them all.
	 */
	Reply tips(Request request) {
		Set<String> wanted = new LinkedHashSet<String>();
		String circumstances = request.getParam("circumstances");
		if (!isEmpty(circumstances)) {
			for (String c : circumstances.split(",")) {
				if (!c.trim().isEmpty()) {
					wanted.add(c.trim());
				}
			}
		}
		int limit;
		try {
			limit = isEmpty(request.getParam("limit")) ? -1 : Integer.parseInt(request.getParam("limit"));
		} catch (NumberFormatException e) {
			return Reply.error(422, "limit must be a number.");
		}
		List<Map<String, Object>> tips = new ArrayList<Map<String, Object>>(dataList("tips.json"));
		tips.sort(Comparator.comparingLong(t -> number(t.get("id"))));
		List<Object> answer = new ArrayList<Object>();
		for (Map<String, Object> tip : tips) {
			if (limit >= 0 && answer.size() >= limit) {
				break;
			}
			boolean fits = wanted.isEmpty();
			for (String category : String.valueOf(tip.get("category")).split(",")) {
				fits |= wanted.contains(category.trim());
			}
			if (fits) {
				Map<String, Object> item = new LinkedHashMap<String, Object>(tip);
				item.put("web_link_url", absolute(request, text(tip.get("web_link_url"))));
				answer.add(item);
			}
		}
		return Reply.ok(answer);
	}

	Reply adminControl(Request request) {
		return Reply.ok(dataObject("admin_control.json"));
	}

	Reply sponsors(Request request) {
		List<Object> answer = new ArrayList<Object>();
		for (Map<String, Object> sponsor : dataList("sponsors.json")) {
			answer.add(Json.obj("name", sponsor.get("name"), "menu_title", sponsor.get("menu_title")));
		}
		return Reply.ok(answer);
	}

	/**
	 * A path of this server ("/...") made into a full URL on the host the client asked for.
	 */
	private static String absolute(Request request, String url) {
		if (url == null || !url.startsWith("/")) {
			return url;
		}
		return "https://" + (request.getHost() != null ? request.getHost() : "localhost") + url;
	}

	/**
	 * The surveys the app version can show (min_version <= version) that the caller has not
	 * answered completely.
	 */
	Reply surveys(Request request, StubBackend.User user) {
		int version;
		try {
			version = isEmpty(request.getParam("version")) ? Integer.MAX_VALUE
					: Integer.parseInt(request.getParam("version"));
		} catch (NumberFormatException e) {
			return Reply.error(422, "version must be a number.");
		}
		List<Object> answer = new ArrayList<Object>();
		for (Map<String, Object> survey : dataList("surveys.json")) {
			if (number(survey.get("min_version")) > version) {
				continue;
			}
			boolean answered = user != null;
			for (Map<String, Object> question : listOf(survey, "questions")) {
				answered &= user != null
						&& user.surveyAnswers.containsKey(survey.get("id") + "/" + question.get("id"));
			}
			if (!answered) {
				answer.add(survey);
			}
		}
		return Reply.ok(answer);
	}

	Reply surveyAnswer(Request request, StubBackend.User user) {
		String surveyId = text(field(request, "survey_id"));
		String questionId = text(field(request, "question_id"));
		String response = field(request, "response");
		if (isEmpty(surveyId) || isEmpty(questionId) || response == null) {
			return Reply.error(422, "survey_id, question_id and response are required.");
		}
		for (Map<String, Object> survey : dataList("surveys.json")) {
			if (!surveyId.equals(text(survey.get("id")))) {
				continue;
			}
			for (Map<String, Object> question : listOf(survey, "questions")) {
				if (questionId.equals(text(question.get("id")))) {
					user.surveyAnswers.put(surveyId + "/" + questionId, response);
					return Reply.ok(Json.obj("survey_id", surveyId, "question_id", questionId, "response", response));
				}
			}
			return Reply.error(404, "Survey " + surveyId + " has no question " + questionId + ".");
		}
		return Reply.error(404, "No survey " + surveyId + ".");
	}

	/**
	 * The lowest version code each app may still run, from the defaults file (0 for an app it
	 * doesn't name).
	 */
	Reply minimumVersion(Request request) {
		String appKey = text(request.getParam("app_key"));
		if (isEmpty(appKey)) {
			return Reply.error(422, "app_key is required.");
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> minimums = (Map<String, Object>) dataObject("defaults.json").get("minimum_version_code");
		long minimum = minimums == null ? 0 : number(minimums.get(appKey));
		Map<String, Object> answer = Json.obj("app_key", appKey, "minimum_version_code", minimum);
		String versionCode = request.getParam("version_code");
		if (!isEmpty(versionCode)) {
			try {
				answer.put("upgrade_required", Long.parseLong(versionCode) < minimum);
			} catch (NumberFormatException e) {
				return Reply.error(422, "version_code must be a number.");
			}
		}
		return Reply.ok(answer);
	}
}
