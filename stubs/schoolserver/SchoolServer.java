// Working replacement for the school's server (the real one cannot be had). It loads one school's
// data from school-data.json beside it, answers the app's 15 endpoints under /api/ in JSON from
// that state and the request, and keeps what the app changes (passwords, selected classes,
// devices, attendance and score sheets) in memory. It has no mail: reset codes are printed here.
// Start it on its own with: mvn -q compile exec:java  (port: -Dport=8089)
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {

    private HttpServer http;
    private JSONObject data;
    public final Map<String, String> resetCodes = new HashMap<>();
    public final List<JSONObject> devices = new ArrayList<>();
    public final List<JSONObject> attendanceSheets = new ArrayList<>();
    public final List<JSONObject> scoreSheets = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer();
        int port = server.start(Integer.parseInt(System.getProperty("port", "8089")));
        System.out.println("School server replacement listening on http://localhost:" + port + "/api/");
    }

    /** Loads the data file and listens on this machine; port 0 takes a free one. Returns the port. */
    public int start(int port) throws Exception {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Puts the school back as the data file has it. */
    public synchronized void reset() throws Exception {
        try (InputStream in = SchoolServer.class.getResourceAsStream("school-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        resetCodes.clear();
        devices.clear();
        attendanceSheets.clear();
        scoreSheets.clear();
    }

    public synchronized JSONObject data() {
        return data;
    }

    private void handle(HttpExchange exchange) {
        JSONObject answer;
        try {
            String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                answer = answer(endpoint, request);
            }
        } catch (JSONException | java.io.IOException e) {
            answer = refuse("The request could not be read: " + e.getMessage());
        }
        try {
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    private JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        switch (endpoint) {
            case "login":
                return login(request);
            case "resetPassword":
                return resetPassword(request);
            case "setPassword":
                return setPassword(request);
            case "changePassword":
                return changePassword(request);
            case "fetchClassesAndSubjects":
                return ok().put("data", new JSONObject().put("classes", data.getJSONArray("classes")).put("subjects", data.getJSONArray("subjects")));
            case "fetchUserClasses":
                return fetchUserClasses(request);
            case "fetchLessons":
                return fetchLessons(request);
            case "fetchLesson":
                return fetchLesson(request);
            case "addPushDevice":
                return addPushDevice(request);
            case "fetchUserSelectedClasses":
                return selectedClasses(request);
            case "removeSelectedClass":
                return removeSelectedClass(request);
            case "updateSelectedClasses":
                return updateSelectedClasses(request);
            case "fetchStudentsForClass":
                return fetchStudents(request);
            case "submitAttendance":
                return submitAttendance(request);
            case "submitScoreSheet":
                return submitScoreSheet(request);
            default:
                return refuse("Unknown request.");
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "username", request.optString("username"));
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            return refuse("Invalid username or password.");
        }
        return ok().put("data", profile(user));
    }

    private JSONObject resetPassword(JSONObject request) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "email", request.optString("email"));
        if (user == null) {
            return refuse("No account uses this e-mail address.");
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        resetCodes.put(user.getString("user_id"), code);
        System.out.println("Security code for " + user.getString("email") + ": " + code);
        return ok().put("userId", user.getString("user_id"));
    }

    private JSONObject setPassword(JSONObject request) throws JSONException {
        String userId = request.optString("userId");
        JSONObject user = find(data.getJSONArray("users"), "user_id", userId);
        String code = resetCodes.get(userId);
        if (user == null || code == null || !code.equals(request.optString("code"))) {
            return refuse("The security code is not valid.");
        }
        resetCodes.remove(userId);
        user.put("password", request.optString("newpassword"));
        return ok().put("message", "Your password has been reset. You can sign in now.");
    }

    private JSONObject changePassword(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null || !user.getString("password").equals(request.optString("currentpassword"))) {
            return refuse("Your current password is not correct.");
        }
        user.put("password", request.optString("newpassword"));
        return ok().put("message", "Your password has been changed.");
    }

    private JSONObject fetchUserClasses(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return refuse("Unknown user.");
        }
        if (user.optBoolean("locked")) {
            return new JSONObject().put("responseCode", 9).put("message", "Your account has been locked. Please contact your school.");
        }
        JSONObject profile = profile(user);
        JSONArray classList = new JSONArray();
        JSONArray assigned = profile.getJSONArray("assigned_classes");
        for (int i = 0; i < assigned.length(); i++) {
            JSONArray students = studentsOf(assigned.getJSONObject(i).getString("name"));
            for (int s = 0; s < students.length(); s++) {
                classList.put(students.get(s));
            }
        }
        JSONObject term = data.getJSONObject("term");
        JSONObject entryConfig = new JSONObject()
                .put("term", term.getString("term"))
                .put("academicYear", term.getString("academic_year"))
                .put("subjects", data.getJSONArray("subjects"))
                .put("testTypes", data.getJSONArray("testTypes"));
        return ok().put("data", profile).put("entryConfig", entryConfig).put("classList", classList);
    }

    private JSONObject fetchLessons(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return refuse("Unknown user.");
        }
        long lastSync;
        try {
            lastSync = Long.parseLong(request.optString("lastSync", "0"));
        } catch (NumberFormatException e) {
            return refuse("lastSync is not a number.");
        }
        JSONArray assigned = profile(user).getJSONArray("assigned_classes");
        JSONArray lessons = data.getJSONArray("lessons");
        JSONArray changed = new JSONArray();
        long mark = lastSync;
        for (int i = 0; i < lessons.length(); i++) {
            JSONObject lesson = lessons.getJSONObject(i);
            if (!teaches(assigned, lesson.getString("class_id"), lesson.getString("subject_id"))) {
                continue;
            }
            long stamp = Long.parseLong(lesson.getString("timestamp"));
            mark = Math.max(mark, stamp);
            if (stamp > lastSync) {
                JSONObject row = new JSONObject();
                for (String key : new String[]{"id", "class_id", "subject_id", "date_added", "week", "title", "timestamp"}) {
                    row.put(key, lesson.getString(key));
                }
                changed.put(row);
            }
        }
        return ok().put("data", changed).put("lastSync", String.valueOf(mark));
    }

    private JSONObject fetchLesson(JSONObject request) throws JSONException {
        JSONArray ids = request.optJSONArray("idList");
        if (ids == null) {
            return refuse("idList is missing.");
        }
        JSONArray contents = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject lesson = find(data.getJSONArray("lessons"), "id", ids.getString(i));
            contents.put(new JSONObject().put("id", ids.getString(i)).put("content", lesson == null ? "This lesson has been removed." : lesson.getString("content")));
        }
        return ok().put("data", contents);
    }

    private JSONObject addPushDevice(JSONObject request) throws JSONException {
        if (user(request) == null || request.optString("deviceId").isEmpty()) {
            return refuse("Unknown user or device.");
        }
        JSONObject device = new JSONObject().put("userId", request.getString("userId")).put("deviceId", request.getString("deviceId")).put("platform", request.optString("platform"));
        devices.add(device);
        System.out.println("Push device stored: " + device);
        return ok();
    }

    private JSONObject selectedClasses(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return refuse("Unknown user.");
        }
        JSONObject primary = find(data.getJSONArray("classes"), "id", user.getString("primary_class"));
        return ok().put("data", new JSONObject()
                .put("primaryClass", new JSONObject().put("id", primary.getString("id")).put("name", primary.getString("name")))
                .put("otherClasses", otherClasses(user)));
    }

    private JSONObject removeSelectedClass(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return refuse("Unknown user.");
        }
        JSONArray chosen = user.getJSONArray("other_classes");
        for (int i = 0; i < chosen.length(); i++) {
            if (chosen.getJSONObject(i).getString("id").equals(request.optString("classId"))) {
                chosen.remove(i);
                return selectedClasses(request);
            }
        }
        return refuse("That class is not among your classes.");
    }

    private JSONObject updateSelectedClasses(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        String primaryClass = request.optString("primaryClass");
        if (user == null || find(data.getJSONArray("classes"), "id", primaryClass) == null) {
            return refuse("Unknown user or class.");
        }
        user.put("primary_class", primaryClass);
        JSONArray chosen = user.getJSONArray("other_classes");
        JSONArray changes = request.optJSONArray("otherClasses");
        for (int c = 0; changes != null && c < changes.length(); c++) {
            JSONObject change = changes.getJSONObject(c);
            if (find(data.getJSONArray("classes"), "id", change.optString("id")) == null) {
                return refuse("Unknown class.");
            }
            JSONObject entry = find(chosen, "id", change.getString("id"));
            if (entry == null) {
                entry = new JSONObject().put("id", change.getString("id"));
                chosen.put(entry);
            }
            entry.put("subjects", change.getJSONArray("subjects"));
        }
        // The main class is never also one of the other classes.
        for (int i = chosen.length() - 1; i >= 0; i--) {
            if (chosen.getJSONObject(i).getString("id").equals(primaryClass)) {
                chosen.remove(i);
            }
        }
        return selectedClasses(request);
    }

    private JSONObject fetchStudents(JSONObject request) throws JSONException {
        if (!data.getJSONObject("school").getString("id").equals(request.optString("schoolId"))) {
            return refuse("Unknown school.");
        }
        return ok().put("data", studentsOf(request.optString("className")));
    }

    private JSONObject submitAttendance(JSONObject request) throws JSONException {
        JSONArray marks = request.optJSONArray("data");
        if (marks == null || marks.length() == 0 || request.optString("class").isEmpty() || request.optString("date").isEmpty()) {
            return refuse("The attendance register is incomplete.");
        }
        attendanceSheets.add(request);
        System.out.println("Attendance received: " + request);
        return ok().put("message", "Attendance for " + request.getString("class") + " on " + request.getString("date") + " has been submitted.");
    }

    private JSONObject submitScoreSheet(JSONObject request) throws JSONException {
        JSONArray scores = request.optJSONArray("data");
        if (scores == null || scores.length() == 0 || find(data.getJSONArray("testTypes"), "id", request.optString("testId")) == null) {
            return refuse("The score sheet is empty or its test is unknown.");
        }
        scoreSheets.add(request);
        System.out.println("Score sheet received: " + request);
        return ok().put("message", "Scores for " + request.getString("class") + " have been submitted.");
    }

    private JSONObject profile(JSONObject user) throws JSONException {
        JSONObject school = data.getJSONObject("school");
        JSONObject term = data.getJSONObject("term");
        JSONObject primary = find(data.getJSONArray("classes"), "id", user.getString("primary_class"));
        JSONArray assigned = new JSONArray();
        assigned.put(new JSONObject().put("id", primary.getString("id")).put("name", primary.getString("name")).put("subjects", data.getJSONArray("subjects")));
        JSONArray others = otherClasses(user);
        for (int i = 0; i < others.length(); i++) {
            assigned.put(others.get(i));
        }
        return new JSONObject()
                .put("user_id", user.getString("user_id"))
                .put("account_type", user.getString("account_type"))
                .put("first_name", user.getString("first_name"))
                .put("last_name", user.getString("last_name"))
                .put("school_id", school.getString("id"))
                .put("school", school.getString("name"))
                .put("term", term.getString("term"))
                .put("term_title", term.getString("term_title"))
                .put("academic_year", term.getString("academic_year"))
                .put("photo_url", user.getString("photo_url"))
                .put("primary_class", primary.getString("id"))
                .put("primary_class_name", primary.getString("name"))
                .put("assigned_classes", assigned);
    }

    /** The user's other classes as the app reads them: id, name and subjects. */
    private JSONArray otherClasses(JSONObject user) throws JSONException {
        JSONArray others = new JSONArray();
        JSONArray chosen = user.getJSONArray("other_classes");
        for (int i = 0; i < chosen.length(); i++) {
            JSONObject entry = chosen.getJSONObject(i);
            others.put(new JSONObject()
                    .put("id", entry.getString("id"))
                    .put("name", find(data.getJSONArray("classes"), "id", entry.getString("id")).getString("name"))
                    .put("subjects", subjectsOf(entry.getJSONArray("subjects"))));
        }
        return others;
    }

    /** The user named by the request's userId, or null. */
    private JSONObject user(JSONObject request) throws JSONException {
        return find(data.getJSONArray("users"), "user_id", request.optString("userId"));
    }

    private boolean teaches(JSONArray assigned, String classId, String subjectId) throws JSONException {
        JSONObject entry = find(assigned, "id", classId);
        return entry != null && find(entry.getJSONArray("subjects"), "id", subjectId) != null;
    }

    private JSONArray subjectsOf(JSONArray ids) throws JSONException {
        JSONArray subjects = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject subject = find(data.getJSONArray("subjects"), "id", ids.getString(i));
            if (subject != null) {
                subjects.put(subject);
            }
        }
        return subjects;
    }

    private JSONArray studentsOf(String className) throws JSONException {
        JSONArray all = data.getJSONArray("students");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("classLevel").equals(className)) {
                found.put(all.get(i));
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("responseCode", 1);
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("responseCode", 0).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
