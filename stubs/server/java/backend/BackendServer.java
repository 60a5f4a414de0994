/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on the loopback
 * address that answers every call the app makes (../../API.md in shared/, ExecuteMethod's side)
 * from a data file and from what the app sends. Nothing is canned: logins are checked, lists are
 * filtered and ordered, watch, nudge, answers and scores are kept in memory while it runs.
 *
 * Run alone: java backend.BackendServer PORT DATA_FILE (README names the Maven command).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    private static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'hh:mm:ss", Locale.US);
    private static final DateTimeFormatter DETAIL_DATE = DateTimeFormatter.ofPattern("MMM dd yyyy hh:mma", Locale.US);

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final JSONObject data;
    private final Map<String, JSONObject> sessions = new HashMap<>();

    private BackendServer(int port, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static BackendServer start(int port, String dataFile) throws Exception {
        return new BackendServer(port, dataFile);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Backend stand-in on http://127.0.0.1:" + backend.getPort() + "/ with " + args[1]);
    }

    private void handle(HttpExchange exchange) {
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/", 2);
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject answer;
            synchronized (this) {
                answer = answer(path[0], path.length > 1 ? path[1] : null, query, body, authorization);
            }
            int code = answer == null ? 404 : 200;
            if (answer == null) {
                answer = new JSONObject().put("status", "Unknown method " + path[0]);
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.optString("status"));
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String method, String typeId, Map<String, String> query, Map<String, String> body,
                              String authorization) throws Exception {
        if (method.equals("login")) {
            return login(authorization);
        }
        JSONObject user = authorization != null && authorization.startsWith("Bearer ")
                ? sessions.get(authorization.substring(7)) : null;
        if (user == null) {
            return status("Invalid token");
        }
        switch (method) {
            case "getNotifications":
                return getNotifications(user);
            case "getOpportunities":
                return getOpportunities(user, query);
            case "GetOpportunityDetails":
                return getOpportunityDetails(user, typeId);
            case "setWatchList":
                return setWatchList(user, typeId);
            case "setNudge":
                return setNudge(user, typeId);
            case "getPowerpoint":
                return getPowerpoint(user);
            case "getFIDetails":
                return getFIDetails(user, typeId);
            case "getStaff":
                return getStaff(user);
            case "getOpportunityQuestions":
                return getOpportunityQuestions(user, typeId);
            case "setOpportunityScores":
                return setOpportunityScores(user, body);
            case "getICPQuestions":
                return getICPQuestions(user, typeId);
            case "setICPQuestions":
                return setICPQuestions(user, body);
            default:
                return null;
        }
    }

    private JSONObject login(String authorization) throws JSONException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return status("Missing credentials");
        }
        String credentials = new String(Base64.getMimeDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        for (JSONObject user : list("users")) {
            if (colon > 0 && user.getString("username").equals(credentials.substring(0, colon))
                    && user.getString("password").equals(credentials.substring(colon + 1))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                return success().put("token", token).put("userType", user.getString("role"));
            }
        }
        return status("Invalid login");
    }

    private JSONObject getNotifications(JSONObject user) throws JSONException {
        List<JSONObject> own = ownDeals(user);
        int watched = 0, nudged = 0, closing = 0, noIcp = 0;
        LocalDate today = LocalDate.now();
        for (JSONObject deal : visibleDeals(user)) {
            watched += watches(user, deal) ? 1 : 0;
        }
        for (JSONObject deal : own) {
            nudged += deal.optBoolean("nudged") ? 1 : 0;
            long days = ChronoUnit.DAYS.between(today, LocalDate.parse(deal.getString("closeDate")));
            closing += days >= 0 && days <= 30 ? 1 : 0;
            noIcp += deal.has("icp") ? 0 : 1;
        }
        String[] messages = {"Open opportunities", "Deals on your watch list", "Deals you have been nudged on",
                "Deals closing in the next 30 days", "Deals without an ICP"};
        int[] values = {own.size(), watched, nudged, closing, noIcp};
        JSONArray notifications = new JSONArray();
        for (int i = 0; i < messages.length; i++) {
            notifications.put(new JSONObject().put("message", messages[i]).put("order", i + 1).put("value", values[i]));
        }
        return success().put("notifications", notifications);
    }

    private JSONObject getOpportunities(JSONObject user, Map<String, String> query) throws JSONException {
        String screen = query.get("screen");
        String order = query.get("param1");
        String text = query.get("param2");
        List<JSONObject> deals = new ArrayList<>();
        if ("7".equals(order) && text != null) {
            String needle = text.toLowerCase(Locale.ROOT);
            for (JSONObject deal : visibleDeals(user)) {
                if (deal.getString("name").toLowerCase(Locale.ROOT).contains(needle)
                        || deal.getString("description").toLowerCase(Locale.ROOT).contains(needle)) {
                    deals.add(deal);
                }
            }
        } else if ("SalesMgr".equals(screen) && order != null) {
            deals = teamDeals(user);
            order(user, deals, order);
        } else if ("SalesMgr".equals(screen) && text != null) {
            for (JSONObject deal : teamDeals(user)) {
                if (String.valueOf(deal.getInt("owner")).equals(text)) {
                    deals.add(deal);
                }
            }
        } else {
            deals = ownDeals(user);
        }
        JSONArray customers = new JSONArray();
        for (JSONObject deal : deals) {
            JSONObject customer = new JSONObject()
                    .put("oppid", deal.getInt("id"))
                    .put("name", deal.getString("name"))
                    .put("description", deal.getString("description"))
                    .put("owner", user(deal.getInt("owner")).getString("name"))
                    .put("value", money(deal))
                    .put("closeDate", closeDate(deal).format(LIST_DATE))
                    .put("score", lastScore(deal))
                    .put("updated", "Updated " + deal.getString("updated"))
                    .put("nudge", deal.optBoolean("nudged") ? "Yes" : "No")
                    .put("watched", watches(user, deal));
            if (deal.has("icp")) {
                customer.put("icp", deal.getInt("icp"));
            }
            customers.put(customer);
        }
        return success().put("customers", customers);
    }

    /** 1 value high to low, 2 close date soonest first, 3 name, 4 watched only, 5 ICP high to low, 6 deal score high to low. */
    private void order(JSONObject user, List<JSONObject> deals, String order) {
        switch (order) {
            case "1":
                deals.sort(Comparator.comparingLong((JSONObject d) -> d.optLong("value")).reversed());
                break;
            case "2":
                deals.sort(Comparator.comparing(d -> d.optString("closeDate")));
                break;
            case "3":
                deals.sort(Comparator.comparing(d -> d.optString("name"), String.CASE_INSENSITIVE_ORDER));
                break;
            case "4":
                deals.removeIf(d -> !watches(user, d));
                break;
            case "5":
                deals.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("icp", -1)).reversed());
                break;
            case "6":
                deals.sort(Comparator.comparingInt((JSONObject d) -> lastScore(d)).reversed());
                break;
            default:
                break;
        }
    }

    private JSONObject getOpportunityDetails(JSONObject user, String id) throws JSONException {
        JSONObject deal = visibleDeal(user, id);
        if (deal == null) {
            return status("Unknown opportunity");
        }
        JSONArray scores = deal.getJSONArray("scores");
        int n = scores.length();
        String direction = "Level";
        String directionValue = n < 2 ? "No earlier score to compare" : "No change since last update";
        String velocity = "Amber";
        String volatility = "Amber";
        if (n >= 2) {
            int change = scores.getInt(n - 1) - scores.getInt(n - 2);
            if (change != 0) {
                direction = change > 0 ? "Up" : "Down";
                directionValue = direction + " " + Math.abs(change) + " since last update";
            }
            double slope = (scores.getInt(n - 1) - scores.getInt(0)) / (double) (n - 1);
            velocity = slope >= 2 ? "Green" : slope < 0 ? "Red" : "Amber";
            double swing = 0;
            for (int i = 1; i < n; i++) {
                swing += Math.abs(scores.getInt(i) - scores.getInt(i - 1));
            }
            swing /= n - 1;
            volatility = swing <= 5 ? "Green" : swing > 10 ? "Red" : "Amber";
        }
        JSONArray records = new JSONArray();
        JSONObject answers = deal.optJSONObject("answers");
        for (JSONObject question : list("questions")) {
            records.put(new JSONObject().put("label", question.getString("shortName"))
                    .put("value", answers == null ? 0 : answers.optInt(String.valueOf(question.getInt("qId")))));
        }
        JSONObject opportunity = new JSONObject()
                .put("dealScore", n > 0 ? (Object) scores.getInt(n - 1) : "")
                .put("dealVelocity", velocity)
                .put("dealVolatility", volatility)
                .put("direction", direction)
                .put("directionValue", directionValue)
                .put("sparkLine", scores)
                .put("closeDate", closeDate(deal).format(DETAIL_DATE))
                .put("value", money(deal))
                .put("watchList", watches(user, deal))
                .put("chart", new JSONObject().put("Records", records));
        if (deal.has("icp")) {
            opportunity.put("icp", deal.getInt("icp"));
        }
        return success().put("opportunity", opportunity);
    }

    private JSONObject setWatchList(JSONObject user, String id) throws JSONException {
        JSONObject deal = visibleDeal(user, id);
        if (deal == null) {
            return status("Unknown opportunity");
        }
        JSONArray watchers = deal.optJSONArray("watchers");
        JSONArray kept = new JSONArray();
        for (int i = 0; watchers != null && i < watchers.length(); i++) {
            if (watchers.getInt(i) != user.getInt("id")) {
                kept.put(watchers.getInt(i));
            }
        }
        if (!watches(user, deal)) {
            kept.put(user.getInt("id"));
        }
        deal.put("watchers", kept);
        return success();
    }

    private JSONObject setNudge(JSONObject user, String id) throws JSONException {
        JSONObject deal = visibleDeal(user, id);
        if (deal == null) {
            return status("Unknown opportunity");
        }
        deal.put("nudged", true);
        return success();
    }

    private JSONObject getPowerpoint(JSONObject user) throws Exception {
        File folder = new File(System.getProperty("java.io.tmpdir"), "a10cast-decks");
        folder.mkdirs();
        File deck = new File(folder, user.getString("username") + "-" + System.currentTimeMillis() + ".pptx");
        try (XMLSlideShow show = new XMLSlideShow(); OutputStream out = new FileOutputStream(deck)) {
            slide(show, "Opportunities of " + user.getString("name"), ownDeals(user).size() + " open deals");
            for (JSONObject deal : ownDeals(user)) {
                slide(show, deal.getString("name"), deal.getString("description") + "\nValue " + money(deal)
                        + "\nCloses " + deal.getString("closeDate") + "\nDeal score " + lastScore(deal)
                        + "\nICP " + (deal.has("icp") ? deal.getInt("icp") : "not set"));
            }
            show.write(out);
        }
        System.out.println("getPowerpoint: wrote " + deck.getAbsolutePath());
        return success();
    }

    private static void slide(XMLSlideShow show, String title, String text) {
        XSLFTextBox box = show.createSlide().createTextBox();
        box.setAnchor(new Rectangle(40, 40, 640, 460));
        box.addNewTextParagraph().addNewTextRun().setText(title);
        for (String line : text.split("\n")) {
            box.addNewTextParagraph().addNewTextRun().setText(line);
        }
    }

    private JSONObject getFIDetails(JSONObject user, String id) throws JSONException {
        JSONObject target = id == null ? user : user(Integer.parseInt(id));
        if (target == null || (target != user && target.optInt("manager") != user.getInt("id"))) {
            return status("Unknown user");
        }
        String[] parts = {"forecasting", "qualification", "justification", "competition", "closing"};
        JSONObject answer = success().put("name", target.getString("name"));
        for (String part : parts) {
            answer.put(part, target.getJSONObject("index").getInt(part));
        }
        int total = total(target);
        JSONArray sparkLine = new JSONArray(target.getJSONArray("history").toString()).put(total);
        int change = sparkLine.length() > 1 ? total - sparkLine.getInt(sparkLine.length() - 2) : 0;
        int rank = 1, rankOutOf = 0;
        for (JSONObject peer : list("users")) {
            if (peer.optInt("manager") == target.optInt("manager")) {
                rankOutOf++;
                rank += total(peer) > total ? 1 : 0;
            }
        }
        JSONArray awards = new JSONArray();
        JSONArray types = target.optJSONArray("awards");
        for (int i = 0; types != null && i < types.length(); i++) {
            awards.put(new JSONObject().put("type", types.getString(i)));
        }
        return answer.put("totalScore", total).put("sparkLine", sparkLine)
                .put("direction", change > 0 ? "Up" : change < 0 ? "Down" : "Level")
                .put("directionMessage", change == 0 ? "No change since last period"
                        : (change > 0 ? "Up " : "Down ") + Math.abs(change) + " since last period")
                .put("rank", rank).put("rankOutOf", rankOutOf).put("awards", awards);
    }

    private JSONObject getStaff(JSONObject user) throws JSONException {
        List<JSONObject> team = team(user);
        team.sort(Comparator.comparing(u -> u.optString("name")));
        JSONArray staff = new JSONArray();
        for (JSONObject member : team) {
            staff.put(new JSONObject().put("id", member.getInt("id")).put("name", member.getString("name")));
        }
        return success().put("staff", staff);
    }

    private JSONObject getOpportunityQuestions(JSONObject user, String id) throws JSONException {
        JSONObject deal = visibleDeal(user, id);
        if (deal == null) {
            return status("Unknown opportunity");
        }
        JSONObject answers = deal.optJSONObject("answers");
        JSONArray questions = new JSONArray();
        int order = 1;
        for (JSONObject question : list("questions")) {
            String qId = String.valueOf(question.getInt("qId"));
            questions.put(new JSONObject().put("qId", question.getInt("qId"))
                    .put("questionShortName", question.getString("shortName"))
                    .put("questionShortDesc", question.getString("shortDesc"))
                    .put("defaultOrder", order++)
                    .put("previousEntry", answers != null && answers.has(qId) ? (Object) answers.getInt(qId) : ""));
        }
        return success().put("questions", questions);
    }

    /** Stores the answers and notes, and adds the score they give (answers 0-10, as percent) to the history. */
    private JSONObject setOpportunityScores(JSONObject user, Map<String, String> body) throws JSONException {
        JSONObject deal = visibleDeal(user, body.get("i_opportunity"));
        if (deal == null) {
            return status("Unknown opportunity");
        }
        JSONObject answers = answers(deal, "answers", body);
        int sum = 0;
        List<JSONObject> questions = list("questions");
        for (JSONObject question : questions) {
            sum += answers.optInt(String.valueOf(question.getInt("qId")));
        }
        int score = Math.round(sum * 100f / (10f * questions.size()));
        deal.getJSONArray("scores").put(score);
        deal.put("notes", body.get("i_notes"));
        deal.put("updated", LocalDate.now().toString());
        if (deal.getInt("owner") == user.getInt("id")) {
            deal.put("nudged", false);
        }
        return success().put("newScore", score);
    }

    private JSONObject getICPQuestions(JSONObject user, String id) throws JSONException {
        JSONObject deal = visibleDeal(user, id);
        if (deal == null) {
            return status("Unknown opportunity");
        }
        JSONObject answers = deal.optJSONObject("icpAnswers");
        JSONArray questions = new JSONArray();
        for (JSONObject question : list("icpQuestions")) {
            String qId = String.valueOf(question.getInt("id"));
            questions.put(new JSONObject().put("id", question.getInt("id"))
                    .put("name", question.getString("name"))
                    .put("desc", question.getString("desc"))
                    .put("score", answers != null && answers.has(qId) ? (Object) answers.getInt(qId) : ""));
        }
        return success().put("questions", questions);
    }

    /** Sets the ICP once, as the mean of the answers (0-10) in percent. */
    private JSONObject setICPQuestions(JSONObject user, Map<String, String> body) throws JSONException {
        JSONObject deal = visibleDeal(user, body.get("i_opportunity"));
        if (deal == null) {
            return status("Unknown opportunity");
        }
        if (deal.has("icp")) {
            return status("ICP can only be set once");
        }
        JSONObject answers = answers(deal, "icpAnswers", body);
        int sum = 0;
        List<JSONObject> questions = list("icpQuestions");
        for (JSONObject question : questions) {
            sum += answers.optInt(String.valueOf(question.getInt("id")));
        }
        deal.put("icp", Math.round(sum * 100f / (10f * questions.size())));
        return success();
    }

    /** Merges the i_Q{n}ID / i_Q{n}Val pairs of the body, n from 1, into the deal's answers under key. */
    private static JSONObject answers(JSONObject deal, String key, Map<String, String> body) throws JSONException {
        JSONObject answers = deal.optJSONObject(key);
        if (answers == null) {
            answers = new JSONObject();
            deal.put(key, answers);
        }
        for (int n = 1; body.containsKey("i_Q" + n + "ID"); n++) {
            answers.put(body.get("i_Q" + n + "ID"), Integer.parseInt(body.get("i_Q" + n + "Val")));
        }
        return answers;
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = data.optJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    private JSONObject user(int id) {
        List<JSONObject> users = where("users", "id", id);
        return users.isEmpty() ? null : users.get(0);
    }

    private List<JSONObject> team(JSONObject manager) {
        return where("users", "manager", manager.optInt("id"));
    }

    private List<JSONObject> ownDeals(JSONObject user) {
        return where("deals", "owner", user.optInt("id"));
    }

    /** The items of the data file's list under key whose field holds the value. */
    private List<JSONObject> where(String key, String field, int value) {
        List<JSONObject> items = list(key);
        items.removeIf(item -> item.optInt(field) != value);
        return items;
    }

    private List<JSONObject> teamDeals(JSONObject manager) {
        List<JSONObject> deals = new ArrayList<>();
        for (JSONObject member : team(manager)) {
            deals.addAll(ownDeals(member));
        }
        return deals;
    }

    /** The caller's own deals and those of the caller's team. */
    private List<JSONObject> visibleDeals(JSONObject user) {
        List<JSONObject> deals = ownDeals(user);
        deals.addAll(teamDeals(user));
        return deals;
    }

    private JSONObject visibleDeal(JSONObject user, String id) {
        for (JSONObject deal : visibleDeals(user)) {
            if (String.valueOf(deal.optInt("id")).equals(id)) {
                return deal;
            }
        }
        return null;
    }

    private static boolean watches(JSONObject user, JSONObject deal) {
        JSONArray watchers = deal.optJSONArray("watchers");
        for (int i = 0; watchers != null && i < watchers.length(); i++) {
            if (watchers.optInt(i) == user.optInt("id")) {
                return true;
            }
        }
        return false;
    }

    private static int lastScore(JSONObject deal) {
        JSONArray scores = deal.optJSONArray("scores");
        return scores == null || scores.length() == 0 ? 0 : scores.optInt(scores.length() - 1);
    }

    private static int total(JSONObject user) {
        JSONObject index = user.optJSONObject("index");
        return index.optInt("forecasting") + index.optInt("qualification") + index.optInt("justification")
                + index.optInt("competition") + index.optInt("closing");
    }

    private static String money(JSONObject deal) {
        return String.format(Locale.US, "$%,d", deal.optLong("value"));
    }

    private static LocalDateTime closeDate(JSONObject deal) {
        return LocalDate.parse(deal.optString("closeDate")).atTime(9, 0);
    }

    private static JSONObject success() throws JSONException {
        return status("Success");
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
