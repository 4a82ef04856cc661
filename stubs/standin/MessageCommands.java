/*
 * Stand-in platform server (see PlatformServer): messages, FAQ and feedback (501, 502, 806, 807), and the plain
 * files the message screens point at (an update package, a web page), served under /files/.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageCommands {

    /** Each user's messages by user name, newest first; a message with "service" 1 is a service message. */
    public final Map<String, List<JsonObject>> messages = new ConcurrentHashMap<>();
    /** FAQ entries {title, content, hot}: optype 0 lists all, optype 1 the hot ones. */
    public final List<JsonObject> faqs = new CopyOnWriteArrayList<>();
    /** Feedback received {username, contact, content}. */
    public final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    /** Files served by path: {content type, body}. */
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    private final PlatformServer server;
    private int nextId = 1;

    MessageCommands(PlatformServer server) {
        this.server = server;
        server.context("/files/", exchange -> {
            Object[] file = files.get(exchange.getRequestURI().getPath());
            byte[] bytes = file == null ? new byte[0] : (byte[]) file[1];
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", (String) file[0]);
            }
            exchange.sendResponseHeaders(file == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.on(501, call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : inbox(server.user(call).get("username"))) {
                if (call.getInt("optype") == 0 || m.get("service").getAsInt() == 1) {
                    list.add(m);
                }
            }
            return PlatformServer.page(list, call);
        });
        server.on(502, call -> {
            JsonObject state = new JsonObject();
            state.addProperty("state", 0);
            for (JsonObject m : inbox(server.user(call).get("username"))) {
                if (m.get("service").getAsInt() == 1) {
                    long stime = Long.parseLong(call.get("stime"));
                    state.addProperty("state", m.get("time").getAsLong() > stime ? 1 : 0);
                    for (String key : new String[]{"id", "title", "time", "timestring"}) {
                        state.add(key, m.get(key));
                    }
                    break;
                }
            }
            return state;
        });
        server.on(806, call -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject faq : faqs) {
                if (call.getInt("optype") == 0 || faq.get("hot").getAsInt() == 1) {
                    list.add(faq);
                }
            }
            return PlatformServer.page(list, call);
        });
        server.on(807, call -> {
            String contact = call.get("contact");
            String content = call.get("content");
            if (contact == null || contact.trim().isEmpty() || content == null || content.trim().isEmpty()) {
                throw new PlatformServer.Fail(0, "请填写联系方式和反馈内容");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("username", call.get("username"));
            feedback.addProperty("contact", contact);
            feedback.addProperty("content", content);
            feedbacks.add(feedback);
            return null;
        });
    }

    /** A user's messages, newest first (a live list). */
    public List<JsonObject> inbox(String username) {
        return messages.computeIfAbsent(username, k -> new CopyOnWriteArrayList<>());
    }

    /** Adds a message on top of the user's list, with its id and time; the test may add acttxt/actobj/buttonlist. */
    public synchronized JsonObject addMessage(String username, boolean service, String title, String content) {
        long time = System.currentTimeMillis() / 1000;
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.addProperty("service", service ? 1 : 0);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("time", time);
        m.addProperty("timestring", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000)));
        inbox(username).add(0, m);
        return m;
    }

    public JsonObject addFaq(String title, String content, boolean hot) {
        JsonObject faq = new JsonObject();
        faq.addProperty("title", title);
        faq.addProperty("content", content);
        faq.addProperty("hot", hot ? 1 : 0);
        faqs.add(faq);
        return faq;
    }


    /** Serves a file at the path (e.g. "/files/game.apk"); returns its URL. */
    public String serve(String path, String contentType, byte[] body) {
        files.put(path, new Object[]{contentType, body});
        return "http://" + server.host() + path;
    }
}
