/*
 * A stand-in for the Huipai app's server, for local runs and tests (no real server can be had).
 * It keeps accounts, sessions, client ids, news, focus lists, comments, scores, mails, labels and
 * behaviour statistics in memory, and builds result pages, cinema pages and pictures from a small
 * catalogue file (default stubs/catalogue.xml). Real image recognition is replaced by a plain
 * matcher: the mean colour of the uploaded JPEG against each catalogue item's colour, nearest
 * wins, and a no-match page when nothing is close. JDK only, bound to 127.0.0.1.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class HuipaiServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The same pattern as Common.checkEmail, but the whole string must match. */
    private static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    /**
     * Colour distance beyond which the matcher reports no match. With channels from 0 to 255 the
     * largest possible distance is about 442, so 60 accepts only colours close to an item's own.
     */
    private static final double MAX_DISTANCE = 60;
    private static final String PLAIN = "text/plain; charset=UTF-8", XML = "text/xml; charset=UTF-8";
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    private record Reply(String type, byte[] body) {}

    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Element> items = new LinkedHashMap<>();   // pid -> <item>
    private final Map<String, Element> cinemas = new LinkedHashMap<>(); // id -> <cinema>
    private final Map<String, int[]> pictures = new HashMap<>();        // name -> rgb
    private final Element noMatch;
    private final SecureRandom random = new SecureRandom();

    private String version = System.getProperty("huipai.server.version", "2.4");
    private final Map<String, String> accounts = new HashMap<>(), sessions = new HashMap<>(), clientIds = new HashMap<>();
    private final List<String[]> news = new ArrayList<>(); // title, content, url, time
    private final Map<String, List<Map<String, String>>> focusLists = new HashMap<>();
    private final Map<String, List<String>> comments = new HashMap<>();
    private final Map<String, List<Integer>> scores = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final List<String> mails = new ArrayList<>(), labels = new ArrayList<>(), actions = new ArrayList<>();
    private int nextImgId = 1, nextClientId = 1001;

    public static HuipaiServer start(int port) throws IOException {
        return start(port, System.getProperty("huipai.server.catalogue", "stubs/catalogue.xml"));
    }

    public static HuipaiServer start(int port, String cataloguePath) throws IOException {
        return new HuipaiServer(port, cataloguePath);
    }

    public static void main(String[] a) throws Exception {
        int port = Integer.parseInt(System.getProperty("huipai.server.port", "8765"));
        HuipaiServer s = a.length > 0 ? start(port, a[0]) : start(port);
        System.out.println("HuipaiServer on " + s.base());
        Thread.currentThread().join();
    }

    private HuipaiServer(int port, String cataloguePath) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(cataloguePath)).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad catalogue " + cataloguePath, e);
        }
        for (Element p : kids(root, "picture")) pictures.put(p.getAttribute("name"), rgb(p.getAttribute("rgb")));
        for (Element i : kids(root, "item")) items.put(i.getAttribute("pid"), i);
        for (Element c : kids(root, "city"))
            for (Element cin : kids(c, "cinema")) cinemas.put(cin.getAttribute("id"), cin);
        for (Element n : kids(root, "news"))
            news.add(new String[] {n.getAttribute("title"), n.getAttribute("content"), n.getAttribute("url"), n.getAttribute("time")});
        noMatch = kids(root, "nomatch").get(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "huipai-stub"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { server.stop(0); pool.shutdownNow(); }

    public synchronized void setVersion(String v) { version = v; }
    public synchronized void clearNews() { news.clear(); }
    public synchronized void addNews(String title, String content, String url, String time) { news.add(new String[] {title, content, url, time}); }
    public synchronized void addAccount(String email, String password) { accounts.put(email, password); }
    public synchronized List<String> comments(String pid) { return new ArrayList<>(comments.getOrDefault(pid, List.of())); }
    public synchronized List<Integer> scores(String pid) { return new ArrayList<>(scores.getOrDefault(pid, List.of())); }
    public synchronized List<String> mails() { return new ArrayList<>(mails); }
    public synchronized List<String> labels() { return new ArrayList<>(labels); }
    public synchronized List<String> actions() { return new ArrayList<>(actions); }
    public synchronized List<Map<String, String>> focus(String email) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> m : focusLists.getOrDefault(email, List.of())) l.add(new LinkedHashMap<>(m));
        return l;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Proxy-form requests carry an absolute URI: only its path counts, whatever the host.
            String path = ex.getRequestURI().getPath();
            path = path == null ? "" : path.replaceAll("^/+|/+$", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Reply r;
            try {
                synchronized (this) { r = route(path, q, body); }
            } catch (RuntimeException e) {
                byte[] msg = String.valueOf(e).getBytes(UTF_8);
                ex.sendResponseHeaders(500, msg.length);
                ex.getResponseBody().write(msg);
                return;
            }
            if (r == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(200, r.body().length == 0 ? -1 : r.body().length);
            try (OutputStream os = ex.getResponseBody()) { os.write(r.body()); }
        }
    }

    private Reply route(String p, Map<String, String> q, byte[] body) {
        String b = base();
        switch (p) {
        case "huipai/huipai_android_settings.properties":
            return props("systemAddr", b, "searchAddr", b + "search/?", "searchCa", "1", "searchCh", "020100",
                    "version", version, "updateAddr", b + "update/");
        case "client/get_id":
            return props("client_id", clientIds.computeIfAbsent(g(q, "phone_id"), k -> String.valueOf(nextClientId++)));
        case "news": return newsPage(g(q, "amount"));
        case "account/mobile_register": return register(g(q, "user_email"), g(q, "password"));
        case "account/mobile_login": {
            String em = g(q, "user_email");
            if (!em.isEmpty() && g(q, "password").equals(accounts.get(em)))
                return props("login_success", "true", "sessid", newSession(em));
            return props("login_success", "false");
        }
        case "behavior_statistics":
            actions.add(g(q, "client_id") + ":" + g(q, "action") + ":" + new String(body, UTF_8));
            return result(true);
        case "search": return search(body);
        case "result": return xml(resultPage(g(q, "pid"), g(q, "imgid")));
        case "gmsr/gpu": {
            String pid = g(q, "p_id");
            return new Reply(PLAIN, (items.containsKey(pid) ? resultUrl(pid, or(g(q, "img_id"), "0")) + "\n" : "").getBytes(UTF_8));
        }
        case "search_record/ipc": {
            String pid = g(q, "p_id"), c = g(q, "comment").trim();
            if (pid.isEmpty() || c.isEmpty()) return result(false);
            comments.computeIfAbsent(pid, k -> new ArrayList<>()).add(c);
            return result(true);
        }
        case "search_record/ursm": {
            String pid = g(q, "p_id");
            int s = toInt(g(q, "score"), 0);
            if (pid.isEmpty() || s < 1 || s > 5) return result(false);
            scores.computeIfAbsent(pid, k -> new ArrayList<>()).add(s);
            return result(true);
        }
        case "message_box/se_interface": {
            String pid = g(q, "p_id"), to = g(q, "to").trim();
            if (pid.isEmpty() || !EMAIL.matcher(to).matches()) return result(false);
            mails.add(pid + "->" + to);
            return result(true);
        }
        case "my_att/add": return collect(q);
        case "my_att/mobile_get": {
            String user = user(q);
            if (user == null) return props("att_success", "false", "error_msg", "请先登录");
            StringBuilder att = new StringBuilder();
            for (Map<String, String> m : focusLists.getOrDefault(user, List.of())) {
                if (att.length() > 0) att.append("$$");
                StringJoiner fields = new StringJoiner(",,");
                m.forEach((k, v) -> fields.add(k + "::" + clean(v)));
                att.append(fields);
            }
            return props("att_success", "true", "att", att.toString());
        }
        case "my_att/mobile_sync": {
            String user = user(q);
            if (user == null) return props("is_error", "true", "error_msg", "请先登录");
            Set<String> gone = new HashSet<>(Arrays.asList(g(q, "pids").split(",")));
            focusLists.getOrDefault(user, new ArrayList<>()).removeIf(m -> gone.contains(m.get("pid")));
            return result(true);
        }
        case "label": {
            String w = g(q, "word").trim();
            if (w.isEmpty() || w.equals("$$$")) return result(false);
            labels.add(g(q, "imgid") + ":" + w);
            return result(true);
        }
        case "gmi/gtx": return xml(cinemaList(g(q, "name").trim(), g(q, "local").trim()));
        case "gmi/gt": return xml(cinemaPage(g(q, "cinema"), g(q, "film")));
        case "update": return html("灰拍更新", "<p>最新版本：" + esc(version) + "</p>");
        case "keyword": {
            String w = g(q, "q").trim();
            StringBuilder s = new StringBuilder("<p>关键字：" + esc(w) + "</p><ul>");
            for (Element i : items.values())
                if (!w.isEmpty() && i.getAttribute("title").contains(w))
                    s.append("<li><a href=\"").append(esc(b + "info/" + i.getAttribute("pid"))).append("\">")
                     .append(esc(i.getAttribute("title"))).append("</a></li>");
            return html("搜索结果", s.append("</ul>").toString());
        }
        default:
        }
        if (p.startsWith("img/") && p.endsWith(".png")) return png(p.substring(4, p.length() - 4));
        if (p.startsWith("info/")) return info(p.substring(5));
        return null;
    }

    private Reply register(String em, String pw) {
        if (!EMAIL.matcher(em).matches()) return props("register_sucess", "false", "error_code", "4");
        if (pw.length() < 6) return props("register_sucess", "false", "error_code", "5");
        if (accounts.containsKey(em)) return props("register_sucess", "false", "error_code", "1");
        accounts.put(em, pw);
        return props("register_sucess", "true", "sessid", newSession(em));
    }

    private Reply collect(Map<String, String> q) {
        String user = user(q), pid = g(q, "p_id");
        if (user == null) return props("is_error", "true", "error_msg", "请先登录再收藏");
        Element item = items.get(pid);
        if (item == null) return props("is_error", "true", "error_msg", "没有找到这件商品");
        List<Map<String, String>> list = focusLists.computeIfAbsent(user, k -> new ArrayList<>());
        if (list.stream().noneMatch(m -> pid.equals(m.get("pid")))) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("pid", pid);
            m.put("name", item.getAttribute("title"));
            m.put("img_url", img(item.getAttribute("img")));
            m.put("create_time", LocalDateTime.now().format(TIME));
            m.put("img_id", or(g(q, "img_id"), "0"));
            list.add(m);
        }
        return result(true);
    }

    private Reply search(byte[] jpeg) {
        // Recognition here is only a mean colour. A body that ImageIO cannot read, an empty one
        // included, gives null. Every item is then skipped, pid stays 0 and the reply points at
        // the no-match page.
        int[] mean = meanColour(jpeg);
        String pid = "0";
        double best = Double.MAX_VALUE;
        for (Element i : items.values()) {
            if (mean == null || i.getAttribute("rgb").isEmpty()) continue;
            int[] c = rgb(i.getAttribute("rgb"));
            double d = Math.sqrt(sq(c[0] - mean[0]) + sq(c[1] - mean[1]) + sq(c[2] - mean[2]));
            if (d < best) { best = d; pid = i.getAttribute("pid"); }
        }
        // Example: a mean of 100,100,100 against an item rgb of 130,140,100 gives
        // sqrt(900+1600+0)=50, which is within 60, so that item's pid is kept. A nearest item at
        // 61 or more still yields pid 0. Every search, found or not, counts a hit for its pid, 0
        // included, and takes the next imgid, which starts at 1 each time this process starts.
        if (best > MAX_DISTANCE) pid = "0";
        hits.merge(pid, 1, Integer::sum);
        return props("url", resultUrl(pid, String.valueOf(nextImgId++)));
    }

    private Reply newsPage(String amount) {
        List<String[]> l = new ArrayList<>(news);
        l.sort((x, y) -> y[3].compareTo(x[3]));
        StringBuilder s = new StringBuilder(HEAD + "<messages>");
        for (String[] n : l.subList(0, Math.min(l.size(), Math.max(0, toInt(amount, 5))))) {
            s.append("<message");
            attr(s, "title", n[0]); attr(s, "content", n[1]);
            attr(s, "url", n[2].startsWith("http") ? n[2] : base() + n[2]); attr(s, "time", n[3]);
            s.append("/>");
        }
        return xml(s.append("</messages>").toString());
    }

    /** The result page of one catalogue item, or the no-match page for any other pid. */
    private String resultPage(String pid, String imgid) {
        Element item = items.get(pid), src = item == null ? noMatch : item;
        if (item == null) pid = "0";
        String kind = src.getAttribute("kind");
        StringBuilder s = new StringBuilder(HEAD + "<result");
        attr(s, "code", item == null ? "0" : kind.equals("ad") ? "1" : "2");
        attr(s, "title", src.getAttribute("title"));
        attr(s, "count", String.valueOf(hits.getOrDefault(pid, 0)));
        attr(s, "pid", pid);
        attr(s, "imgid", imgid);
        if (kind.equals("ad")) {
            attr(s, "info", base() + "info/" + pid);
            attr(s, "popdialog", "1");
            attr(s, "message", src.getAttribute("message"));
        }
        if (item == null) {
            attr(s, "keyword_search_url", base() + "keyword/?q=$$$");
            attr(s, "label_url", base() + "label/?imgid=" + imgid + "&word=$$$");
        }
        s.append('>');
        for (Element o : kids(src, "option")) copy(s, o, imgid);
        return s.append("</result>").toString();
    }

    /**
     * Copies a catalogue element into the page. On a property, img="x" gives the picture address,
     * page="x" an address on this server, result="pid" that item's result page; <hot/> stands for
     * the items most often found so far.
     */
    private void copy(StringBuilder s, Element e, String imgid) {
        if (e.getTagName().equals("hot")) {
            List<Element> l = new ArrayList<>();
            for (Element i : items.values()) if (!i.getAttribute("kind").equals("ad")) l.add(i);
            l.sort((x, y) -> hits.getOrDefault(y.getAttribute("pid"), 0) - hits.getOrDefault(x.getAttribute("pid"), 0));
            for (Element i : l.subList(0, Math.min(3, l.size())))
                node(s, "hot_search1", "image_local", img(i.getAttribute("img")), "label", i.getAttribute("title"),
                        "url", resultUrl(i.getAttribute("pid"), imgid));
            return;
        }
        s.append('<').append(e.getTagName());
        String text = null;
        NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) {
            String n = a.item(i).getNodeName(), v = a.item(i).getNodeValue();
            switch (n) {
            case "img": text = img(v); break;
            case "page": text = base() + v; break;
            case "result": text = resultUrl(v, imgid); break;
            default: attr(s, n, v);
            }
        }
        List<Element> children = kids(e, null);
        if (text == null && children.isEmpty()) text = e.getTextContent().trim();
        if (children.isEmpty() && text.isEmpty()) { s.append("/>"); return; }
        s.append('>').append(text == null ? "" : esc(text));
        for (Element c : children) copy(s, c, imgid);
        s.append("</").append(e.getTagName()).append('>');
    }

    private String cinemaList(String film, String local) {
        Element f = null;
        for (Element i : items.values())
            if (i.getAttribute("kind").equals("film") && i.getAttribute("title").equals(film)) f = i;
        Map<String, StringBuilder> days = new LinkedHashMap<>();
        for (Element c : cinemas.values()) {
            String city = ((Element) c.getParentNode()).getAttribute("name");
            if (f == null || city.isEmpty() || !local.startsWith(city)) continue;
            for (Element sh : shows(c, f.getAttribute("pid")))
                node(days.computeIfAbsent(sh.getAttribute("day"), k -> new StringBuilder()), "theaters1",
                        "title", c.getAttribute("name"),
                        "label", c.getAttribute("address") + "  " + sh.getAttribute("times"),
                        "url", base() + "gmi/gt/?cinema=" + c.getAttribute("id") + "&film=" + f.getAttribute("pid"));
        }
        StringBuilder s = new StringBuilder(HEAD + "<result");
        attr(s, "code", days.isEmpty() ? "0" : "2");
        attr(s, "title", f == null ? film : f.getAttribute("title"));
        if (days.isEmpty()) return s.append("/>").toString();
        s.append("><option styleid=\"theater_info\">");
        days.forEach((day, nodes) -> { s.append("<element"); attr(s, "header", day); s.append('>').append(nodes).append("</element>"); });
        return s.append("</option></result>").toString();
    }

    private String cinemaPage(String cinemaId, String pid) {
        Element c = cinemas.get(cinemaId), f = items.get(pid);
        List<Element> l = c == null || f == null ? List.of() : shows(c, pid);
        StringBuilder s = new StringBuilder(HEAD + "<result");
        attr(s, "code", l.isEmpty() ? "0" : "2");
        attr(s, "title", f == null ? "" : f.getAttribute("title"));
        if (l.isEmpty()) return s.append("/>").toString();
        s.append("><option styleid=\"theater\">");
        for (Element sh : l) {
            s.append("<element");
            attr(s, "header", sh.getAttribute("day"));
            s.append('>');
            node(s, "theater1", "theater_name", c.getAttribute("name"),
                    "url", base() + "gmi/gt/?cinema=" + cinemaId + "&film=" + pid,
                    "image", img(c.getAttribute("img")), "showing", sh.getAttribute("times"),
                    "address", c.getAttribute("address"));
            s.append("</element>");
        }
        return s.append("</option></result>").toString();
    }

    private static List<Element> shows(Element cinema, String pid) {
        List<Element> l = new ArrayList<>();
        for (Element sh : kids(cinema, "show")) if (sh.getAttribute("film").equals(pid)) l.add(sh);
        return l;
    }

    private Reply info(String pid) {
        Element i = items.get(pid);
        if (i == null) return html("灰拍", "<p>没有这件商品。</p>");
        List<Integer> sc = scores.getOrDefault(pid, List.of());
        StringBuilder s = new StringBuilder("<p>").append(esc(i.getAttribute("summary"))).append("</p>");
        s.append("<p>被拍次数：").append(hits.getOrDefault(pid, 0)).append("</p>");
        if (!sc.isEmpty())
            s.append(String.format("<p>平均评分：%.1f（%d人）</p>", sc.stream().mapToInt(x -> x).average().orElse(0), sc.size()));
        s.append("<ul>");
        for (String c : comments.getOrDefault(pid, List.of())) s.append("<li>").append(esc(c)).append("</li>");
        return html(i.getAttribute("title"), s.append("</ul>").toString());
    }

    private Reply png(String name) {
        int[] c = pictures.get(name);
        if (c == null) return null;
        // Every picture is a flat 60 by 80 block of the colour its catalogue entry gives. A name
        // that the catalogue does not list returns null in route, which becomes a 404.
        BufferedImage im = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(c[0], c[1], c[2]));
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply("image/png", out.toByteArray());
    }

    private static int[] meanColour(byte[] jpeg) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(jpeg));
            if (im == null) return null;
            int[] px = im.getRGB(0, 0, im.getWidth(), im.getHeight(), null, 0, im.getWidth());
            long r = 0, g = 0, b = 0;
            for (int c : px) { r += c >> 16 & 255; g += c >> 8 & 255; b += c & 255; }
            return new int[] {(int) (r / px.length), (int) (g / px.length), (int) (b / px.length)};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---- small helpers

    private String newSession(String email) {
        String id = new java.math.BigInteger(128, random).toString(16);
        sessions.put(id, email);
        return id;
    }

    /** The user of a request: the owner of its session, else its em parameter, else null. */
    private String user(Map<String, String> q) {
        String u = sessions.get(g(q, "sessid"));
        return u != null ? u : g(q, "em").isEmpty() ? null : g(q, "em");
    }

    private String resultUrl(String pid, String imgid) { return base() + "result/?pid=" + pid + "&imgid=" + imgid; }
    private String img(String name) { return base() + "img/" + name + ".png"; }

    private static void node(StringBuilder s, String style, String... props) {
        s.append("<node styleid=\"").append(esc(style)).append("\">");
        for (int i = 0; i < props.length; i += 2)
            s.append("<property name=\"").append(esc(props[i])).append("\">").append(esc(props[i + 1])).append("</property>");
        s.append("</node>");
    }

    private static void attr(StringBuilder s, String name, String value) {
        s.append(' ').append(name).append("=\"").append(esc(value)).append('"');
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** key=value lines as raw UTF-8, no blank line, one line per value. */
    private static Reply props(String... kv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            s.append(kv[i]).append('=').append(kv[i + 1].replaceAll("[\r\n]+", " ").replace('\\', '/')).append('\n');
        return new Reply(PLAIN, s.toString().getBytes(UTF_8));
    }

    private static Reply xml(String s) { return new Reply(XML, s.getBytes(UTF_8)); }
    private static Reply result(boolean ok) { return props("is_error", String.valueOf(!ok)); }

    private static Reply html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply("text/html; charset=UTF-8", s.getBytes(UTF_8));
    }

    /** A field value as Common.getList can split it back: no separators inside, never empty. */
    private static String clean(String v) {
        v = v.replace("$$", "$").replace(",,", ",").replace("::", ":");
        return v.isEmpty() ? "-" : v;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static List<Element> kids(Element e, String tag) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) l.add((Element) n);
        return l;
    }

    private static int[] rgb(String s) {
        String[] p = s.split(",");
        return new int[] {Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim())};
    }

    private static String g(Map<String, String> q, String k) { return q.getOrDefault(k, ""); }
    private static String or(String v, String dflt) { return v.isEmpty() ? dflt : v; }
    private static double sq(double x) { return x * x; }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
