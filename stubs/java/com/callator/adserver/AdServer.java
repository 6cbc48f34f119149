// Stand-in for the ad network's servers (an ad service cannot be had here), on 127.0.0.1. It
// speaks what the SDK's Transport and SOAP handlers speak: SOAP over HTTP on /subscriber-ws
// (registerWithAdvertisingId, getAdverts, deactivate, setEndOfCallTrigger, getProfile,
// updateProfile, and unsigned getDemographics, getStates, getCities, getInterests), REST for the
// bearer token (/identity/token), tracking events, survey responses, subscriber updates and ping,
// and GET with ranges for the ads' files (/files/...). It keeps the subscribers it registered and
// delivers the ads and files that its caller offers.
package com.callator.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class AdServer {

    public static final String SECRET = "callator-app-secret";

    /** A subscriber as the server keeps it. */
    public static class Subscriber {
        public final String advertisingId;
        public final String subscriberId = UUID.randomUUID().toString();
        public final long deviceId = System.nanoTime() & 0xffffff;
        public final String clientToken = UUID.randomUUID().toString();
        public final String subscriberUuid = UUID.randomUUID().toString();
        public final String appUuid = UUID.randomUUID().toString();
        /** null while active, else the code of the account's state (ER0011E, ER0009F). */
        public volatile String state;
        public volatile boolean deactivated;
        public volatile boolean endOfCallTrigger = true;
        public volatile String postCode;
        /** The profile: demographic attribute id to chosen value id, state, city, interests. */
        public final Map<Long, Long> attributes = new ConcurrentHashMap<Long, Long>();
        public volatile Long stateId;
        public volatile Long cityId;
        public final List<Long> interests = new CopyOnWriteArrayList<Long>();
        public volatile int profileStatus;
        final Set<Long> delivered = new HashSet<Long>();

        Subscriber(String advertisingId) {
            this.advertisingId = advertisingId;
        }
    }

    /**
     * The profile's choices, "id name" each: demographic attributes then their values, states then
     * their cities, interest categories then their interests.
     */
    private static final String[][] DEMOGRAPHICS = {{"1 gender", "11 female", "12 male"}, {"2 age", "21 18-34", "22 35+"}};
    private static final String[][] STATES = {{"1 North", "101 Northtown", "102 Hillview"}, {"2 South", "201 Southport"}};
    private static final String[][] INTERESTS = {{"1 Sports", "1001 Football", "1002 Tennis"}, {"2 Music", "2001 Jazz", "2002 Opera"}};

    private final HttpServer http;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Subscriber> subscribers = new ConcurrentHashMap<String, Subscriber>();
    private final List<Map<String, String>> offers = new CopyOnWriteArrayList<Map<String, String>>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** What the REST endpoints received: "METHOD path" then the body. */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    /** When set, the REST endpoints refuse every request with this error code (as "error.app.sleep"). */
    public volatile String restError;
    /** The ads a subscriber may see a day, and the ad system's limits that getAdverts answers carry (as "minTimeBetweenAdDisplay"). */
    public volatile int dailyLimit = 20;
    public final Map<String, String> limits = new ConcurrentHashMap<String, String>();
    /** The end-of-call rule ("AD" or "NONE") per number that getAdverts answers carry. */
    public final Map<String, String> numberAdRules = new ConcurrentHashMap<String, String>();

    public AdServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** The SDK's server settings (AppConfiguration keys) that point it at this server. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<String, String>();
        s.put("url_subscriber_ws", url("/subscriber-ws"));
        s.put("url_identity_get_bearer_token", url("/identity/token"));
        s.put("identity_secret", SECRET);
        s.put("url_event_tracking_rest_service_format", url("/tracking/%s/events"));
        s.put("url_survey_response_base", url("/surveys"));
        s.put("subscriber_url_format", url("/subscribers/%s"));
        s.put("url_ping", url("/ping"));
        return s;
    }

    /**
     * Offers an ad (a star-rating image ad with one file) to every subscriber; each gets it once. fields may
     * set any delivery element (such as hotKey or adTriggerTypes' value as "trigger").
     */
    public void offer(long campaignId, String offerText, String fileName, byte[] file, Map<String, String> fields) {
        Map<String, byte[]> content = new LinkedHashMap<String, byte[]>();
        content.put("images_SINGLE/" + fileName, file);
        offer(campaignId, offerText, content, fields);
    }

    /**
     * Offers an ad with several files; each key is "group_name/fileName" (as "configs_surveyDefinition/s.json"),
     * the delivery content key that the SDK files it under.
     */
    public void offer(long campaignId, String offerText, Map<String, byte[]> content, Map<String, String> fields) {
        Map<String, String> ad = new LinkedHashMap<String, String>();
        ad.put("campaignId", String.valueOf(campaignId));
        ad.put("realCampaignId", String.valueOf(campaignId));
        ad.put("deliveryId", String.valueOf(campaignId * 10));
        ad.put("adType", "IMAGE");
        ad.put("hotKey", "R");
        ad.put("rateType", "STAR");
        ad.put("offerText", offerText);
        ad.put("notificationHeader", offerText);
        ad.put("adStart", iso(new Date(System.currentTimeMillis() - 3600000L)));
        ad.put("adEnd", iso(new Date(System.currentTimeMillis() + 7 * 86400000L)));
        ad.put("adFrequency", "5");
        ad.put("showAllWeekDays", "true");
        ad.put("contentPath", "campaign/" + campaignId);
        ad.put("trigger", "0");
        if (fields != null) {
            ad.putAll(fields);
        }
        Map<String, StringBuilder> groups = new LinkedHashMap<String, StringBuilder>();
        for (Map.Entry<String, byte[]> file : content.entrySet()) {
            String key = file.getKey().substring(0, file.getKey().indexOf('/'));
            String fileName = file.getKey().substring(key.length() + 1);
            files.put(fileName, file.getValue());
            String group = key.substring(0, key.indexOf('_'));
            StringBuilder entries = groups.computeIfAbsent(group, g -> new StringBuilder());
            entries.append(entries.length() == 0 ? "" : ",").append("\"").append(key.substring(group.length() + 1))
                    .append("\":{\"uncropped\":{\"link\":\"").append(url("/files/" + fileName))
                    .append("\",\"fileSize\":").append(file.getValue().length).append(",\"resourceId\":\"res-")
                    .append(fileName).append("\",\"formats\":[\"").append(group.equals("images") ? "image/png" : "application/json")
                    .append("\"]}}");
        }
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, StringBuilder> group : groups.entrySet()) {
            json.append(json.length() == 1 ? "" : ",").append("\"").append(group.getKey()).append("\":{")
                    .append(group.getValue()).append("}");
        }
        ad.put("content", json.append("}").toString());
        offers.add(ad);
    }

    public List<Subscriber> subscribers() {
        return new ArrayList<Subscriber>(subscribers.values());
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.equals("/identity/token")) {
                token(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (!path.equals("/ping") && !authorized(exchange)) { // the ping goes without a token
                send(exchange, 401, "text/plain", new byte[0]);
            } else if (path.equals("/subscriber-ws")) {
                send(exchange, 200, "text/xml;charset=UTF-8", soap(body).getBytes(StandardCharsets.UTF_8));
            } else {
                received.add(exchange.getRequestMethod() + " " + path);
                received.add(new String(body, StandardCharsets.UTF_8));
                if (restError != null) {
                    send(exchange, 403, "application/json",
                            ("{\"errors\":[{\"code\":\"" + restError + "\"}]}").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(exchange, "PUT".equals(exchange.getRequestMethod()) && path.startsWith("/surveys") ? 201 : 200,
                        "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
    }

    private void token(HttpExchange exchange, String json) throws IOException {
        if (!json.contains("\"secret\":\"" + SECRET + "\"")) {
            send(exchange, 401, "application/json", "{\"errors\":[{\"code\":\"error.auth\"}]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        send(exchange, 200, "application/json", ("{\"access_token\":\"" + token
                + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}").getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] file = files.get(name);
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().add("X-Callator-FileSize", String.valueOf(file.length));
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            byte[] rest = new byte[file.length - from];
            System.arraycopy(file, from, rest, 0, rest.length);
            send(exchange, 206, "application/octet-stream", rest);
        } else {
            send(exchange, 200, "application/octet-stream", file);
        }
    }

    private String soap(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
        Element body = (Element) doc.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        Element operation = firstElement(body);
        String name = operation.getLocalName();
        StringBuilder answer = new StringBuilder();
        if (name.equals("registerWithAdvertisingId")) {
            Subscriber s = subscribers.computeIfAbsent(text(operation, "advertisingId"), Subscriber::new);
            if (s.state != null) {
                return envelope(name, status(s.state));
            }
            s.deactivated = false;
            answer.append(status("OK")).append(e("subscriberId", s.subscriberId)).append(e("deviceId", s.deviceId))
                    .append(e("clientToken", s.clientToken)).append(e("subscriberUuid", s.subscriberUuid))
                    .append(e("appUuid", s.appUuid)).append(e("maxAdsCached", 10)).append(e("maxAdsGallery", 3))
                    .append(e("dailyLimit", dailyLimit));
            return envelope(name, answer.toString());
        }
        if (name.equals("getDemographics") || name.equals("getStates") || name.equals("getCities")
                || name.equals("getInterests")) {
            return envelope(name, status("OK") + choices(name, operation));
        }
        Subscriber s = signer(operation);
        if (s == null) {
            return envelope(name, status("ER0008F"));
        }
        if (s.state != null) {
            return envelope(name, status(s.state));
        }
        if (name.equals("getAdverts")) {
            if (s.deactivated) {
                return envelope(name, status("ER0027F"));
            }
            int wanted = Integer.parseInt(text(operation, "numberOfAds"));
            answer.append(status("OK")).append(e("subscriberUuid", s.subscriberUuid)).append(e("appUuid", s.appUuid))
                    .append(e("maxAdsCached", 10)).append(e("maxAdsGallery", 3)).append(e("dailyLimit", dailyLimit))
                    .append(e("maxAdsRequested", 5)).append(e("maxDailyAdsRequestCount", 10));
            for (Map.Entry<String, String> limit : limits.entrySet()) {
                answer.append(e(limit.getKey(), limit.getValue()));
            }
            for (Map.Entry<String, String> rule : numberAdRules.entrySet()) {
                answer.append("<numberAdRule number=\"").append(rule.getKey()).append("\" rule=\"").append(rule.getValue()).append("\"/>");
            }
            synchronized (s.delivered) {
                for (Map<String, String> ad : offers) {
                    long cid = Long.parseLong(ad.get("campaignId"));
                    if (wanted > 0 && s.delivered.add(cid)) {
                        answer.append(delivery(ad));
                        wanted--;
                    }
                }
            }
        } else if (name.equals("deactivate")) {
            s.deactivated = true;
            answer.append(status("OK"));
        } else if (name.equals("setEndOfCallTrigger")) {
            s.endOfCallTrigger = Boolean.parseBoolean(text(operation, "enabled"));
            answer.append(status("OK"));
        } else if (name.equals("getProfile")) {
            answer.append(status("OK"));
            for (Map.Entry<Long, Long> a : s.attributes.entrySet()) {
                answer.append("<attribute id=\"").append(a.getKey()).append("\" valueId=\"").append(a.getValue()).append("\"/>");
            }
            answer.append(named("state", find(STATES, 0, s.stateId))).append(named("city", find(STATES, 1, s.cityId)))
                    .append(e("postCode", s.postCode));
            for (Long interest : s.interests) {
                answer.append(e("interest", interest));
            }
            answer.append(e("profileStatus", s.profileStatus));
        } else if (name.equals("updateProfile")) {
            s.attributes.clear();
            NodeList attributes = operation.getElementsByTagNameNS("*", "attribute");
            for (int i = 0; i < attributes.getLength(); i++) {
                Element a = (Element) attributes.item(i);
                s.attributes.put(Long.valueOf(a.getAttribute("id")), Long.valueOf(a.getAttribute("valueId")));
            }
            s.stateId = number(text(operation, "stateId"));
            s.cityId = number(text(operation, "cityId"));
            s.postCode = text(operation, "postCode");
            s.interests.clear();
            NodeList interests = operation.getElementsByTagNameNS("*", "interest");
            for (int i = 0; i < interests.getLength(); i++) {
                s.interests.add(Long.valueOf(interests.item(i).getTextContent()));
            }
            s.profileStatus = Integer.parseInt(text(operation, "profileStatus"));
            answer.append(status("OK"));
        } else {
            answer.append(status("ER0001F"));
        }
        return envelope(name, answer.toString());
    }

    /**
     * Demographic attributes with their values, the states, the cities of the state asked for, or
     * the interests of the categories asked for.
     */
    private static String choices(String operation, Element request) {
        StringBuilder items = new StringBuilder();
        if (operation.equals("getDemographics")) {
            for (String[] attribute : DEMOGRAPHICS) {
                items.append(named("attribute", attribute[0]).replace("/>", ">"));
                for (int i = 1; i < attribute.length; i++) {
                    items.append(named("value", attribute[i]));
                }
                items.append("</attribute>");
            }
        } else if (operation.equals("getStates")) {
            for (String[] state : STATES) {
                items.append(named("item", state[0]));
            }
        } else {
            String[][] groups = operation.equals("getCities") ? STATES : INTERESTS;
            NodeList asked = request.getElementsByTagNameNS("*", operation.equals("getCities") ? "stateId" : "categoryId");
            for (int a = 0; a < asked.getLength(); a++) {
                for (String[] group : groups) {
                    if (group[0].startsWith(asked.item(a).getTextContent() + " ")) {
                        for (int i = 1; i < group.length; i++) {
                            items.append(named("item", group[i]));
                        }
                    }
                }
            }
        }
        return items.toString();
    }

    /** The "id name" entry with that id, in column 0 (a group) or in the rest (its members). */
    private static String find(String[][] groups, int column, Long id) {
        for (String[] group : groups) {
            for (int i = column; i < (column == 0 ? 1 : group.length); i++) {
                if (id != null && group[i].startsWith(id + " ")) {
                    return group[i];
                }
            }
        }
        return null;
    }

    private static String named(String element, String idAndName) {
        if (idAndName == null) {
            return "";
        }
        int space = idAndName.indexOf(' ');
        return "<" + element + " id=\"" + idAndName.substring(0, space) + "\" name=\""
                + idAndName.substring(space + 1).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\"/>";
    }

    private static Long number(String text) {
        return text == null || text.isEmpty() ? null : Long.valueOf(text);
    }

    /** The subscriber whose signature (HMAC-SHA256 keyed with its client token) the request carries. */
    private Subscriber signer(Element operation) throws Exception {
        NodeList auth = operation.getElementsByTagNameNS("*", "auth");
        if (auth.getLength() == 0) {
            return null;
        }
        Element a = (Element) auth.item(0);
        for (Subscriber s : subscribers.values()) {
            if (s.subscriberUuid.equals(text(a, "subscriberUuid"))) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(s.clientToken.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String expected = Base64.getEncoder().encodeToString(
                        mac.doFinal((s.appUuid + "||" + text(a, "date")).getBytes(StandardCharsets.UTF_8)));
                return expected.equals(text(a, "signature")) ? s : null;
            }
        }
        return null;
    }

    private String delivery(Map<String, String> ad) {
        StringBuilder d = new StringBuilder("<adDelivery>");
        for (Map.Entry<String, String> field : ad.entrySet()) {
            if (field.getKey().equals("trigger")) { // "value" or "value name=setting ..."
                String[] trigger = field.getValue().split(" ");
                d.append("<adTriggerType value=\"").append(trigger[0]).append("\"");
                for (int i = 1; i < trigger.length; i++) {
                    d.append(" ").append(trigger[i].replaceFirst("=", "=\"")).append("\"");
                }
                d.append("/>");
            } else if (field.getKey().equals("dayPart")) { // "start-end", minutes of the day
                String[] part = field.getValue().split("-");
                d.append("<dayPart start=\"").append(part[0]).append("\" end=\"").append(part[1]).append("\"/>");
            } else {
                d.append(e(field.getKey(), field.getValue()));
            }
        }
        return d.append("</adDelivery>").toString();
    }

    private static String status(String code) {
        return "<status>" + e("code", code) + e("description", code) + "</status>";
    }

    private static String envelope(String operation, String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soapenv:Body><" + operation + "Response xmlns=\"urn:callator:subscriber\">" + content
                + "</" + operation + "Response></soapenv:Body></soapenv:Envelope>";
    }

    private static String e(String name, Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String localName) {
        NodeList found = parent.getElementsByTagNameNS("*", localName);
        return found.getLength() == 0 ? null : found.item(0).getTextContent();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
