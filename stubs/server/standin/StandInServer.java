/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement on
 * the JDK's own HTTP server. It answers each request the app makes from the records of
 * stubs/server/backend-data.txt and from what the app submitted, which it keeps while it runs.
 * Start it from the project's top folder:  java stubs/server/standin/StandInServer.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Serves every HTTP path from one synchronized handler, so requests, reset and records never run
 * at once on an instance. The handler merges the URL query and the form body into one map, and a
 * body field overrides a query field of the same name. It dispatches on the path and answers 404
 * for an unknown path. Any RuntimeException from a handler, such as a missing field or a number
 * that won't parse, becomes status 400. Submissions are appended to the in-memory record lists or
 * edit loaded records in place. Every answer is encoded as JSON in which numbers, such as minodo,
 * are sent as quoted strings.
 */
public class StandInServer {
    public static final int DEFAULT_PORT = 8585;
    private static final String[] IMAGES = {"pcrImage", "proofImage", "confirmImage", "transportImage", "optionalImage"};

    private final Path dataFile;
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StandInServer(Paths.get("stubs/server/backend-data.txt")).start(port);
        System.out.println("Stand-in backend listening on http://localhost:" + port + "/");
    }

    public StandInServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public StandInServer start(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Reloads the data file: what was submitted is forgotten. */
    public synchronized void reset() throws IOException {
        records.clear();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                record.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
            records(fields[0]).add(record);
        }
    }

    /** The records of one kind, those submitted ("attendance", "report", "fuel") included. */
    public synchronized List<Map<String, String>> records(String kind) {
        return records.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), p);
        readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        int status = 200;
        Object answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/login": answer = login(p); break;
                case "/staffname": answer = staffName(p); break;
                case "/attendance": answer = attendance(p); break;
                case "/aesthetics": answer = aesthetics(p); break;
                case "/fueldetails": answer = fuelDetails(p); break;
                case "/bunks": answer = answer("Status", "1", "bunkDetails", select("bunk", "district", p.get("districtid"))); break;
                case "/fuelentry": answer = fuelEntry(p); break;
                case "/incidents": answer = incidents(p); break;
                case "/incidentdetails": answer = incidentDetails(p); break;
                default: status = 404; answer = "No such request: " + exchange.getRequestURI().getPath();
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "Bad request: " + e;
        }
        byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object login(Map<String, String> p) {
        Map<String, String> vehicle = find("vehicle", "number", p.get("vehicleNumber"));
        if (vehicle == null || !vehicle.get("password").equals(p.get("password"))) {
            return error("1", "Invalid Vehicle Number or Password.");
        }
        return answer("errorCode", "0", "vehicleId", vehicle.get("id"));
    }

    private Object staffName(Map<String, String> p) {
        Map<String, String> pilot = find("pilot", "id", p.get("id"));
        Map<String, String> emt = find("emt", "id", p.get("id"));
        if (pilot != null) {
            return answer("errorCode", "0", "Type", "PILOT", "name", pilot.get("name"));
        }
        if (emt != null) {
            return answer("errorCode", "0", "Type", "EMT", "name", emt.get("name"));
        }
        return error("1", "No Pilot or EMT has the Id " + p.get("id") + ".");
    }

    private Object attendance(Map<String, String> p) {
        String role = p.get("role");
        String kind = "Pilot".equals(role) ? "pilot" : "EMT".equals(role) ? "emt" : "";
        if (find("vehicle", "id", p.get("vehicle_id")) == null) {
            return error("1", "Unknown vehicle.");
        }
        if (find(kind, "id", p.get("userName")) == null) {
            return error("1", p.get("userName") + " is not a registered " + role + ".");
        }
        records("attendance").add(p);
        return answer("errorCode", "0");
    }

    private Object aesthetics(Map<String, String> p) {
        if (vehicle(p.get("vehicleId"), p.get("passwrd")) == null) {
            return error("1", "Invalid vehicle or password.");
        }
        records("report").add(p);
        return answer("errorCode", "0");
    }

    private Object fuelDetails(Map<String, String> p) {
        Map<String, String> vehicle = find("vehicle", "number", p.get("vehicleNumber"));
        if (vehicle == null) {
            return answer("Status", "2", "Message", "Vehicle Not Found");
        }
        List<Map<String, String>> entries = fuelEntries(vehicle);
        long odo = lastOdometer(vehicle, entries);
        return answer("Status", "1",
                "Districts", records("district"),
                "pastentries", entries.isEmpty() ? null : entries,
                "current_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                "minodo", odo,
                "maxodo", odo + Long.parseLong(vehicle.get("maxdistance")),
                "vehicleid", vehicle.get("id"),
                "bunkname", find("bunk", "bunkid", vehicle.get("bunk")).get("bunkname"),
                "petrocardnum", vehicle.get("petrocardnum"),
                "tankcapacity", vehicle.get("tankcapacity"),
                "previousodo", odo,
                "minprice", vehicle.get("minprice"),
                "maxprice", vehicle.get("maxprice"),
                "vehicleDistrict", vehicle.get("district"));
    }

    private Object fuelEntry(Map<String, String> p) {
        Map<String, String> vehicle = find("vehicle", "number", p.get("vehicleNumber"));
        if (vehicle == null) {
            return answer("Status", "2", "Message", "Vehicle Not Found");
        }
        List<Map<String, String>> entries = fuelEntries(vehicle);
        for (Map<String, String> earlier : entries) {
            if (earlier.get("billno").equals(p.get("Billno"))) {
                return answer("Status", "2", "Message", "Bill Number " + p.get("Billno") + " is already entered for this vehicle.");
            }
        }
        long distance = Long.parseLong(p.get("Odo")) - lastOdometer(vehicle, entries);
        String kmpl = String.format(Locale.ROOT, "%.2f", distance / Double.parseDouble(p.get("Qty")));
        Map<String, String> bunk = find("bunk", "bunkid", p.get("bunkId"));
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("vehicle", vehicle.get("number"));
        entry.put("fuelentryid", String.valueOf(7001 + records("fuel").size()));
        entry.put("billno", p.get("Billno"));
        entry.put("entrydate", p.get("FeDate"));
        entry.put("odo", p.get("Odo"));
        entry.put("paymode", "1".equals(p.get("Paymode")) ? "Card" : "Cash");
        entry.put("bunk", bunk == null ? "" : bunk.get("bunkname"));
        entry.put("Qty", p.get("Qty"));
        entry.put("price", p.get("unitPrice"));
        entry.put("amount", p.get("amount"));
        entry.put("kmpl", kmpl);
        records("fuel").add(entry);
        return answer("Status", "1", "fuelentryID", entry.get("fuelentryid"), "kmpl", kmpl,
                "benchMarkKmpl", vehicle.get("benchmark"), "Message", "Fuel Entry Saved Successfully.");
    }

    private Object incidents(Map<String, String> p) {
        if (vehicle(p.get("vehicleId"), p.get("passwrd")) == null) {
            return error("1", "Invalid vehicle or password.");
        }
        List<Map<String, String>> open = new ArrayList<>();
        for (Map<String, String> incident : select("incident", "vehicle", p.get("vehicleId"))) {
            if (!"2".equals(incident.get("isCompleted"))) {
                open.add(incident);
            }
        }
        return answer("errorCode", "0", "incidents", open);
    }

    private Object incidentDetails(Map<String, String> p) {
        if (vehicle(p.get("vehicleId"), p.get("passwrd")) == null) {
            return error("1", "Invalid vehicle or password.");
        }
        Map<String, String> incident = null;
        for (Map<String, String> candidate : select("incident", "Callid", p.get("incidentId"))) {
            if (candidate.get("vehicle").equals(p.get("vehicleId")) && !"2".equals(candidate.get("isCompleted"))) {
                incident = candidate;
            }
        }
        if (incident == null) {
            return error("2", "Incident " + p.get("incidentId") + " is not open for this vehicle.");
        }
        for (String image : IMAGES) {
            if (!p.getOrDefault(image, "").isEmpty()) {
                incident.put(image, "1");
            }
        }
        incident.put("isCompleted", p.get("completed"));
        incident.put("remarks", p.get("remarks"));
        return answer("errorCode", "0");
    }

    private Map<String, String> vehicle(String id, String password) {
        Map<String, String> vehicle = find("vehicle", "id", id);
        return vehicle != null && vehicle.get("password").equals(password) ? vehicle : null;
    }

    /** The vehicle's fuel entries, latest first. */
    private List<Map<String, String>> fuelEntries(Map<String, String> vehicle) {
        List<Map<String, String>> entries = select("fuel", "vehicle", vehicle.get("number"));
        Collections.reverse(entries);
        return entries;
    }

    private static long lastOdometer(Map<String, String> vehicle, List<Map<String, String>> entries) {
        return Long.parseLong(entries.isEmpty() ? vehicle.get("odo") : entries.get(0).get("odo"));
    }

    private Map<String, String> find(String kind, String field, String value) {
        List<Map<String, String>> found = select(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<Map<String, String>> select(String kind, String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : records(kind)) {
            if (record.get(field).equals(value)) {
                found.add(record);
            }
        }
        return found;
    }

    private static Map<String, Object> error(String code, String message) {
        return answer("errorCode", code, "errorMessage", message);
    }

    private static Map<String, Object> answer(Object... namesAndValues) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            answer.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return answer;
    }

    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** JSON of maps, lists and nulls, with every other value as a string. */
    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map || value instanceof Collection) {
            boolean map = value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            for (Object item : map ? ((Map<?, ?>) value).entrySet() : (Collection<?>) value) {
                joiner.add(map ? json(((Map.Entry<?, ?>) item).getKey()) + ":" + json(((Map.Entry<?, ?>) item).getValue()) : json(item));
            }
            return joiner.toString();
        }
        StringBuilder text = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                text.append('\\').append(c);
            } else if (c < ' ') {
                text.append(String.format("\\u%04x", (int) c));
            } else {
                text.append(c);
            }
        }
        return text.append('"').toString();
    }
}
