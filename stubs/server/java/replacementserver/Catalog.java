// Stand-in for the app's own server (which cannot be had): its content and data, read from the seed files.
package replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import replacementserver.ReplacementServer.Reply;

/**
 * Answers from the seed data in stubs/server/data (or the class path resource /data/...). "{base}"
 * in the seed files becomes this server's own address, so pictures are fetched from it.
 */
public class Catalog {
    /** How many items each section of a tab shows. */
    private static final int SECTION_SIZE = 6;

    private final JsonObject constants;
    private final JsonObject fixed;
    private final JsonObject locations;
    private final JsonArray weeks;
    private final JsonObject cycle;
    private final JsonObject tips;
    private final JsonObject videos;
    private final JsonObject content;
    private final JsonObject qna;
    private final JsonObject tutorials;
    private final JsonObject pages;
    private final String base;
    /** Content items, newest (highest id) first. */
    private final List<JsonObject> items = new ArrayList<>();
    /**
     * The articles of the week and cycle-phase overviews, as content items: the reader fetches
     * them by id like the magazine's. They have a category but are not listed in the magazine.
     */
    private final List<JsonObject> overviewArticles = new ArrayList<>();

    Catalog(String base) throws IOException {
        constants = load("constants.json", base).getAsJsonObject();
        fixed = load("fixed.json", base).getAsJsonObject();
        locations = load("locations.json", base).getAsJsonObject();
        weeks = load("weeks.json", base).getAsJsonArray();
        cycle = load("cycle.json", base).getAsJsonObject();
        tips = load("tips.json", base).getAsJsonObject();
        videos = load("videos.json", base).getAsJsonObject();
        content = load("content.json", base).getAsJsonObject();
        qna = load("qna.json", base).getAsJsonObject();
        tutorials = load("tutorials.json", base).getAsJsonObject();
        pages = load("pages.json", base).getAsJsonObject();
        this.base = base;
        for (JsonElement item : content.getAsJsonArray("items"))
            items.add(item.getAsJsonObject());
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("id").getAsLong()).reversed());
        for (JsonElement week : weeks)
            addOverviewArticles(week.getAsJsonObject().getAsJsonArray("articles"));
        for (String kind : new String[]{"ttc", "none"})
            for (JsonElement phase : cycle.getAsJsonArray(kind))
                addOverviewArticles(phase.getAsJsonObject().getAsJsonArray("articles"));
    }

    /**
     * An overview article (id, title, text, images, url, type, categoryId) in the form of a served
     * content item.
     */
    private void addOverviewArticles(JsonArray articles) {
        for (JsonElement element : articles) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.add("section", category(item.remove("categoryId").getAsLong()));
            JsonArray texts = new JsonArray();
            texts.add(item.get("text"));
            item.add("texts", texts);
            item.addProperty("contentType", "video".equals(Store.text(item, "type")) ? 2 : 1);
            overviewArticles.add(item);
        }
    }

    private static JsonElement load(String name, String base) throws IOException {
        Path file = Paths.get("stubs/server/data", name);
        byte[] bytes;
        if (Files.exists(file)) {
            bytes = Files.readAllBytes(file);
        } else {
            try (InputStream in = Catalog.class.getResourceAsStream("/data/" + name)) {
                if (in == null)
                    throw new IOException("Seed file not found: " + name);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                bytes = out.toByteArray();
            }
        }
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8).replace("{base}", base));
    }

    // region data (MadarshoClient)

    public JsonObject constants() {
        return constants;
    }

    JsonObject fixed() {
        return fixed;
    }

    /** The overview of the last seeded week at or before the asked one (the first seeded week before that). */
    Reply pregnantWeek(int week, int count) {
        if (week < 1 || week > 42)
            return Reply.error(404, "Invalid week");
        JsonObject chosen = weeks.get(0).getAsJsonObject();
        for (JsonElement element : weeks)
            if (element.getAsJsonObject().get("weekNumber").getAsInt() <= week)
                chosen = element.getAsJsonObject();
        JsonObject overview = chosen.deepCopy();
        overview.remove("husbandTip");
        overview.addProperty("weekNumber", week);
        overview.add("articles", first(overview.getAsJsonArray("articles"), count));
        return Reply.json(overview);
    }

    /** kind "ttc" or "none"; phase 1 follicular, 2 ovulation days, 3 ovulation day, 4 luteal. */
    Reply cyclePhase(String kind, int phase, int count) {
        for (JsonElement element : cycle.getAsJsonArray(kind)) {
            if (element.getAsJsonObject().get("phase").getAsInt() == phase) {
                JsonObject overview = element.getAsJsonObject().deepCopy();
                overview.add("articles", first(overview.getAsJsonArray("articles"), count));
                return Reply.json(overview);
            }
        }
        return Reply.error(404, "Invalid phase");
    }

    /**
     * Pregnancy tips, or for a user tracking her cycle (status 2 or 3) the tips of the phase she is
     * in today, whose day counts the days within that phase as the app reads it.
     */
    JsonArray tips(JsonObject user) {
        int status = user == null || !user.has("status") ? 0 : user.get("status").getAsInt();
        if (status != 2 && status != 3)
            return tips.getAsJsonArray("pregnant");
        int phase = phaseToday(user);
        JsonArray chosen = new JsonArray();
        for (JsonElement tip : tips.getAsJsonArray("cycle"))
            if (tip.getAsJsonObject().get("phase").getAsInt() == phase)
                chosen.add(tip);
        return chosen;
    }

    /**
     * The phase of the user's cycle today, classed as the app classes the days since her last
     * period: 3 on the ovulation day, 2 on the three days before, 1 before those, 4 after it (and
     * for a last period not found among the last ten years).
     */
    private int phaseToday(JsonObject user) {
        String lastPeriod = Store.text(user, "lastPeriod");
        int day = 0;
        while (day < 3650 && !jalali(LocalDate.now().minusDays(day)).equals(lastPeriod))
            day++;
        int rest = day - user.get("cycle").getAsInt() - constants.get("ovulationDayDistanceFromNextPeriod").getAsInt() + 1;
        return day == 3650 || rest > 0 ? 4 : rest == 0 ? 3 : rest > -4 ? 2 : 1;
    }

    JsonObject videos(int count, int isMale) {
        JsonObject body = new JsonObject();
        body.add("videos", first(videos.getAsJsonArray(isMale == 1 ? "male" : "female"), count));
        body.addProperty("isMale", isMale == 1);
        return body;
    }

    JsonArray provinces() {
        return locations.getAsJsonArray("provinces");
    }

    JsonArray cities(long provinceId) {
        JsonArray cities = new JsonArray();
        for (JsonElement city : locations.getAsJsonArray("cities"))
            if (city.getAsJsonObject().get("pid").getAsLong() == provinceId)
                cities.add(city);
        return cities;
    }

    Reply husbandTip(int week) {
        for (int i = weeks.size() - 1; i >= 0; i--)
            if (weeks.get(i).getAsJsonObject().get("weekNumber").getAsInt() <= week)
                return Reply.json(weeks.get(i).getAsJsonObject().get("husbandTip"));
        return Reply.error(404, "Invalid week");
    }

    // endregion

    // region content (ContentClient, SearchClient)

    /**
     * The titles of what has every word asked for: articles and slideshows, videos, and topics (the
     * categories whose name has the words).
     */
    JsonObject search(String text) {
        JsonArray articles = new JsonArray();
        JsonArray videos = new JsonArray();
        JsonArray topics = new JsonArray();
        for (JsonObject item : items) {
            if (!hasWords(item, text, "title", "surtitle", "subtitle", "text"))
                continue;
            JsonObject hit = new JsonObject();
            hit.add("title", item.get("title"));
            (item.get("contentType").getAsInt() == 2 ? videos : articles).add(hit);
        }
        for (JsonElement category : content.getAsJsonArray("categories")) {
            if (!hasWords(category.getAsJsonObject(), text, "name"))
                continue;
            JsonObject hit = new JsonObject();
            hit.add("title", category.getAsJsonObject().get("name"));
            topics.add(hit);
        }
        JsonObject result = new JsonObject();
        result.add("articles", articles);
        result.add("videos", videos);
        result.add("topics", topics);
        result.addProperty("textToSearch", text);
        return result;
    }

    private static boolean hasWords(JsonObject object, String text, String... keys) {
        String wanted = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        StringBuilder haystack = new StringBuilder();
        for (String key : keys)
            if (Store.text(object, key) != null)
                haystack.append(Store.text(object, key).toLowerCase(Locale.ROOT)).append(' ');
        boolean found = !wanted.isEmpty();
        for (String word : wanted.split("\\s+"))
            found &= haystack.indexOf(word) >= 0;
        return found;
    }

    /**
     * All tabs, the wanted one with its sections: the newest items first, then one per category.
     * Tab 0 (the reader's before any tab is chosen) gets the tabs alone.
     */
    Reply data(long wantedTabId, boolean light) {
        if (wantedTabId != 0 && tab(wantedTabId) == null)
            return Reply.error(400, "Invalid wantedTabId");
        JsonArray tabs = new JsonArray();
        for (JsonElement element : content.getAsJsonArray("tabs")) {
            JsonObject tab = element.getAsJsonObject().deepCopy();
            if (tab.get("id").getAsLong() == wantedTabId) {
                JsonArray sections = new JsonArray();
                List<JsonObject> newest = new ArrayList<>();
                for (JsonObject item : items)
                    if (tabOf(item) == wantedTabId)
                        newest.add(item);
                if (!newest.isEmpty()) {
                    JsonObject section = new JsonObject();
                    section.addProperty("name", "تازه‌ها");
                    section.addProperty("drupalCategoryId", -1);
                    section.addProperty("rows", 1);
                    section.addProperty("tabId", wantedTabId);
                    section.addProperty("type", 2);
                    section.add("contents", served(newest, SECTION_SIZE, light));
                    sections.add(section);
                }
                for (JsonObject category : categories(wantedTabId)) {
                    JsonObject section = category.deepCopy();
                    section.add("contents", served(inCategory(category.get("drupalCategoryId").getAsLong()), SECTION_SIZE, light));
                    sections.add(section);
                }
                tab.add("sections", sections);
            }
            tabs.add(tab);
        }
        JsonObject body = new JsonObject();
        body.add("tabs", tabs);
        body.addProperty("wantedTabId", wantedTabId);
        return Reply.json(body);
    }

    JsonObject emptyTabs() {
        JsonObject body = new JsonObject();
        body.add("emptyTabs", content.getAsJsonArray("tabs"));
        return body;
    }

    /** The newest items, which the app marks as new. */
    JsonObject changes() {
        JsonArray ids = new JsonArray();
        for (JsonObject item : items.subList(0, Math.min(3, items.size())))
            ids.add(item.get("id"));
        JsonObject body = new JsonObject();
        body.add("contentIds", ids);
        return body;
    }

    String foreignPromo() {
        return content.get("foreignPromo").getAsString();
    }

    /**
     * Items of a category (-1: of all). In order: newest first, those older than
     * lastLoadedContentId when one is given (not 0). At random: any but lastLoadedContentId.
     */
    JsonObject fromCategory(long categoryId, long lastLoadedContentId, int count, boolean random, boolean light) {
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject item : categoryId == -1 ? items : inCategory(categoryId)) {
            long id = item.get("id").getAsLong();
            if (random ? id != lastLoadedContentId : lastLoadedContentId == 0 || id < lastLoadedContentId)
                chosen.add(item);
        }
        if (random)
            Collections.shuffle(chosen);
        return contents(served(chosen, count, light));
    }

    JsonObject authorWorks(long authorId) {
        List<JsonObject> works = new ArrayList<>();
        for (JsonObject item : items)
            if (item.has("authorId") && item.get("authorId").getAsLong() == authorId)
                works.add(item);
        JsonObject body = contents(served(works, works.size(), false));
        body.addProperty("authorId", authorId);
        return body;
    }

    Reply author(long authorId) {
        for (JsonElement author : content.getAsJsonArray("authors"))
            if (author.getAsJsonObject().get("id").getAsLong() == authorId)
                return Reply.json(author);
        return Reply.error(404, "No such author");
    }

    JsonObject categoriesOfTab(long tabId) {
        JsonArray sections = new JsonArray();
        for (JsonObject category : categories(tabId))
            sections.add(category);
        JsonObject body = new JsonObject();
        body.add("sections", sections);
        return body;
    }

    /** The items (or overview articles) with these ids, in the order asked; unknown ids are left out. */
    JsonObject fromIds(JsonArray ids) {
        return fromKeys("id", ids);
    }

    /**
     * The items with these titles; a title of a category (a topic of the search) gives the category
     * as an item the app opens as a section: its id, its name as title and a whole number as text.
     */
    JsonObject fromTitles(JsonArray titles) {
        JsonObject body = fromKeys("title", titles);
        for (JsonElement title : titles)
            for (JsonElement category : content.getAsJsonArray("categories"))
                if (category.getAsJsonObject().get("name").getAsString().equals(title.getAsString())) {
                    JsonObject topic = new JsonObject();
                    topic.add("id", category.getAsJsonObject().get("drupalCategoryId"));
                    topic.add("title", category.getAsJsonObject().get("name"));
                    topic.addProperty("text", "-1");
                    body.getAsJsonArray("contents").add(topic);
                }
        return body;
    }

    JsonObject qna() {
        return qna;
    }

    JsonObject tutorials() {
        return tutorials;
    }

    /**
     * The web page at this path: the site's own pages and every seeded article, milestone or phase
     * whose "url" is this address (the magazine's items name it from the site's root), as its
     * title and text; null when there is none.
     */
    JsonObject page(String path) {
        String url = base + path.substring(1);
        for (JsonElement tree : new JsonElement[]{pages, content, weeks, cycle, tips, fixed}) {
            JsonObject found = tree == content ? withUrl(tree, path) : withUrl(tree, url);
            if (found != null)
                return found;
        }
        return null;
    }

    private static JsonObject withUrl(JsonElement tree, String url) {
        if (tree.isJsonObject()) {
            JsonObject object = tree.getAsJsonObject();
            if (object.has("title") && object.has("url") && object.get("url").getAsString().equals(url))
                return object;
            for (String key : object.keySet()) {
                JsonObject found = withUrl(object.get(key), url);
                if (found != null)
                    return found;
            }
        } else if (tree.isJsonArray()) {
            for (JsonElement element : tree.getAsJsonArray()) {
                JsonObject found = withUrl(element, url);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Today's Persian (Jalali) date, e.g. "1403-01-01" for 2024-03-20. */
    static String today() {
        return jalali(LocalDate.now());
    }

    /** The Persian (Jalali) date, zero-padded yyyy-MM-dd as the app writes its dates. */
    static String jalali(LocalDate date) {
        int[] sumBefore = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy = date.getYear();
        int gm = date.getMonthValue();
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + date.getDayOfMonth() + sumBefore[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(Locale.ROOT, "%04d-%02d-%02d", jy, jm, jd);
    }

    // endregion

    private JsonObject fromKeys(String key, JsonArray wanted) {
        JsonArray found = new JsonArray();
        for (JsonElement w : wanted) {
            List<JsonObject> matches = new ArrayList<>();
            for (JsonObject item : items)
                if (item.get(key).getAsString().equals(w.getAsString()))
                    matches.add(item);
            found.addAll(served(matches, matches.size(), false));
            for (JsonObject article : overviewArticles)
                if (article.get(key).getAsString().equals(w.getAsString())) {
                    found.add(article.deepCopy());
                    break;
                }
        }
        return contents(found);
    }

    private JsonObject tab(long tabId) {
        for (JsonElement tab : content.getAsJsonArray("tabs"))
            if (tab.getAsJsonObject().get("id").getAsLong() == tabId)
                return tab.getAsJsonObject();
        return null;
    }

    private List<JsonObject> categories(long tabId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement category : content.getAsJsonArray("categories"))
            if (category.getAsJsonObject().get("tabId").getAsLong() == tabId)
                list.add(category.getAsJsonObject());
        return list;
    }

    private JsonObject category(long categoryId) {
        for (JsonElement category : content.getAsJsonArray("categories"))
            if (category.getAsJsonObject().get("drupalCategoryId").getAsLong() == categoryId)
                return category.getAsJsonObject();
        return null;
    }

    private long tabOf(JsonObject item) {
        return category(item.get("categoryId").getAsLong()).get("tabId").getAsLong();
    }

    private List<JsonObject> inCategory(long categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items)
            if (item.get("categoryId").getAsLong() == categoryId)
                list.add(item);
        return list;
    }

    /**
     * Items as the app gets them: with their section (the category) in place of the category id,
     * and in the light (v2) form without their bodies (texts).
     */
    private JsonArray served(List<JsonObject> list, int count, boolean light) {
        JsonArray array = new JsonArray();
        for (JsonObject item : list.subList(0, Math.max(0, Math.min(count, list.size())))) {
            JsonObject served = item.deepCopy();
            served.add("section", category(served.remove("categoryId").getAsLong()));
            if (light) {
                served.remove("texts");
            }
            array.add(served);
        }
        return array;
    }

    private static JsonObject contents(JsonArray array) {
        JsonObject body = new JsonObject();
        body.add("contents", array);
        return body;
    }

    private static JsonArray first(JsonArray array, int count) {
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(count, array.size()); i++)
            result.add(array.get(i));
        return result;
    }
}
