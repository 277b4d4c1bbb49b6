// Stand-in for the YouTube service of the GData era (feeds, uploads, watch pages and the
// ClientLogin sign-in), which is gone. It keeps its videos in memory and is reached through the
// JVM's standard proxy settings, so that the plug-in's URLs stay as written.
package standin.youtube;

import com.google.gdata.client.youtube.YouTubeService;
import com.google.gdata.data.ExtensionProfile;
import com.google.gdata.data.ILink;
import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.media.mediarss.MediaCategory;
import com.google.gdata.data.media.mediarss.MediaPlayer;
import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.VideoFeed;
import com.google.gdata.data.youtube.YouTubeMediaContent;
import com.google.gdata.data.youtube.YouTubeMediaGroup;
import com.google.gdata.util.common.xml.XmlWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import evlerel.EvleRel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class YouTubeStandIn {

  static final String FEEDS = "/feeds/api/users/";
  static final String CATEGORIES = "http://gdata.youtube.com/schemas/2007/categories.cat";
  static final List<String> TERMS = Arrays.asList("Film", "Autos", "Music", "Animals", "Sports",
      "Shortmov", "Travel", "Games", "Videoblog", "People", "Comedy", "Entertainment", "News",
      "Howto", "Education", "Tech", "Nonprofit", "Movies");
  static final String PASSWORD = "changeit";

  static class Video {
    String id;
    String owner;
    VideoEntry entry;
    int views;

    String text() {
      return (entry.getMediaGroup().getTitle().getPlainTextContent() + " "
          + entry.getMediaGroup().getDescription().getPlainTextContent() + " "
          + entry.getMediaGroup().getKeywords().getKeywords()).toLowerCase();
    }
  }

  private final Map<String, String> users = new ConcurrentHashMap<String, String>();
  private final List<Video> videos = new CopyOnWriteArrayList<Video>();
  private final ExtensionProfile profile = new YouTubeService("stand-in").getExtensionProfile();
  private final InetAddress loopback = InetAddress.getLoopbackAddress();
  private int httpPort;
  private int httpsPort;

  /** Starts the stand-in, then the host with the plug-ins. */
  public static void main(String[] args) throws Exception {
    new YouTubeStandIn().start();
    EvleRel.main(args);
  }

  /**
   * Starts the service on free local ports and points this JVM's proxy and trust store settings
   * at it. The HTTPS certificate, for www.google.com, is made with keytool when missing.
   */
  public void start() throws Exception {
    File keys = new File("target", "standin-keystore.p12");
    if (!keys.exists()) {
      keys.getParentFile().mkdirs();
      new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
          "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
          "-alias", "www.google.com", "-keyalg", "RSA", "-dname", "CN=www.google.com",
          "-ext", "SAN=dns:www.google.com", "-validity", "3650").inheritIO().start().waitFor();
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keys)) {
      store.load(in, PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, PASSWORD.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    for (HttpServer server : new HttpServer[] {http, https}) {
      server.createContext("/", this::handle);
      // One request whose body never ends must not hold up the others.
      server.setExecutor(YouTubeStandIn::daemon);
      server.start();
    }
    httpPort = http.getAddress().getPort();
    httpsPort = https.getAddress().getPort();
    ServerSocket proxy = new ServerSocket(0, 50, loopback);
    Thread accept = new Thread(() -> {
      while (true) {
        try {
          Socket client = proxy.accept();
          daemon(() -> tunnel(client));
        } catch (IOException e) {
          return;
        }
      }
    });
    accept.setDaemon(true);
    accept.start();

    String port = String.valueOf(proxy.getLocalPort());
    System.setProperty("http.proxyHost", loopback.getHostAddress());
    System.setProperty("http.proxyPort", port);
    System.setProperty("https.proxyHost", loopback.getHostAddress());
    System.setProperty("https.proxyPort", port);
    System.setProperty("javax.net.ssl.trustStore", keys.getAbsolutePath());
    System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
  }

  private static void daemon(Runnable r) {
    Thread t = new Thread(r);
    t.setDaemon(true);
    t.start();
  }

  /**
   * One proxy connection: a CONNECT is answered and tunnelled to the HTTPS listener, any other
   * request is passed on, as it came, to the HTTP listener.
   */
  private void tunnel(Socket client) {
    try {
      InputStream in = client.getInputStream();
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      for (int b = in.read(); b != -1; b = in.read()) {
        head.write(b);
        if (head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
          break;
        }
      }
      boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
      Socket server = new Socket(loopback, connect ? httpsPort : httpPort);
      if (connect) {
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
      } else {
        server.getOutputStream().write(head.toByteArray());
      }
      daemon(() -> pipe(client, server));
      pipe(server, client);
    } catch (IOException e) {
      closeQuietly(client);
    }
  }

  private static void pipe(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      to.shutdownOutput();
    } catch (IOException e) {
      closeQuietly(to);
    }
  }

  private static void closeQuietly(Socket s) {
    try {
      s.close();
    } catch (IOException e) {
      // already closed
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      String method = ex.getRequestMethod();
      Map<String, String> query = decode(ex.getRequestURI().getRawQuery());
      String user = signedIn(ex);
      if (path.equals("/youtube/accounts/ClientLogin")) {
        signIn(ex);
      } else if (path.startsWith(FEEDS) && path.endsWith("/uploads") && method.equals("POST")) {
        upload(ex, user);
      } else if (path.startsWith(FEEDS) && path.endsWith("/uploads")) {
        String owner = path.substring(FEEDS.length(), path.length() - "/uploads".length());
        List<Video> list = videos.stream()
            .filter(v -> v.owner.equals(owner) && (!v.entry.getMediaGroup().isPrivate() || owner.equals(user)))
            .collect(Collectors.toList());
        sendFeed(ex, list, query, "http://gdata.youtube.com" + path);
      } else if (path.startsWith(FEEDS) && method.equals("DELETE")) {
        Video v = find(path.substring(path.lastIndexOf('/') + 1));
        if (v == null) {
          send(ex, 404, "text/plain", "Video not found".getBytes());
        } else if (!v.owner.equals(user)) {
          send(ex, 403, "text/plain", "Not the owner of this video".getBytes());
        } else {
          videos.remove(v);
          send(ex, 200, "text/plain", new byte[0]);
        }
      } else if (path.equals("/feeds/api/videos")) {
        // Every word of the search text q must be in the title, description or keywords.
        String[] words = query.getOrDefault("q", "").toLowerCase().split("\\s+");
        List<Video> list = videos.stream()
            .filter(v -> !v.entry.getMediaGroup().isPrivate())
            .filter(v -> Arrays.stream(words).allMatch(v.text()::contains))
            .sorted(Comparator.comparingInt((Video v) -> -v.views))
            .collect(Collectors.toList());
        sendFeed(ex, list, query, "http://gdata.youtube.com" + path);
      } else if (path.equals("/watch") && find(query.get("v")) != null) {
        Video v = find(query.get("v"));
        v.views++;
        String title = v.entry.getTitle().getPlainText().replace("&", "&amp;").replace("<", "&lt;");
        send(ex, 200, "text/html; charset=UTF-8",
            ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>")
                .getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/vi/")) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Every thumbnail here is the same all-black 120x90 JPEG, whatever the id, unlike YouTube,
        // which served a still from that video.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", image);
        send(ex, 200, "image/jpeg", image.toByteArray());
      } else {
        send(ex, 404, "text/plain", "Not found".getBytes());
      }
    } catch (Exception e) {
      send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      ex.close();
    }
  }

  /** ClientLogin: any non-empty e-mail and password sign in. */
  private void signIn(HttpExchange ex) throws IOException {
    Map<String, String> form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String email = form.getOrDefault("Email", "");
    // Here the password is never compared with anything, whereas the real ClientLogin also
    // answered BadAuthentication for a wrong password.
    if (email.isEmpty() || form.getOrDefault("Passwd", "").isEmpty()) {
      send(ex, 403, "text/plain", "Error=BadAuthentication\n".getBytes());
      return;
    }
    String token = UUID.randomUUID().toString().replace("-", "");
    users.put(token, email);
    send(ex, 200, "text/plain", ("SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n").getBytes());
  }

  /** The user whose token the request carries, or null. */
  private String signedIn(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    int at = auth == null ? -1 : auth.indexOf("auth=");
    return at < 0 ? null : users.get(auth.substring(at + "auth=".length()).trim());
  }

  /** A multipart/related upload: the Atom entry, then the media. */
  private void upload(HttpExchange ex, String user) throws Exception {
    if (user == null) {
      send(ex, 401, "text/plain", "Sign in first".getBytes());
      return;
    }
    MimeMultipart body = new MimeMultipart(new ByteArrayDataSource(ex.getRequestBody(),
        ex.getRequestHeaders().getFirst("Content-Type")));
    VideoEntry entry = new VideoEntry();
    entry.parseAtom(profile, body.getBodyPart(0).getInputStream());
    YouTubeMediaGroup mg = entry.getOrCreateMediaGroup();
    for (MediaCategory c : mg.getCategoriesWithScheme(CATEGORIES)) {
      if (!TERMS.contains(c.getContent())) {
        send(ex, 400, "text/plain", ("Invalid category: " + c.getContent()).getBytes(StandardCharsets.UTF_8));
        return;
      }
    }
    // Ids here are the first 11 characters of a random UUID: hex digits with a hyphen as the ninth
    // character. YouTube's 11-character ids mix letters, digits, '-' and '_'.
    String id = UUID.randomUUID().toString().substring(0, 11);
    entry.setId("http://gdata.youtube.com/feeds/api/videos/" + id);
    entry.setTitle(new PlainTextConstruct(mg.getTitle().getPlainTextContent()));
    entry.addLink(ILink.Rel.ENTRY_EDIT, ILink.Type.ATOM,
        "http://gdata.youtube.com" + FEEDS + user + "/uploads/" + id);
    mg.setVideoId(id);
    MediaPlayer player = new MediaPlayer();
    player.setUrl("http://www.youtube.com/watch?v=" + id);
    mg.setPlayer(player);
    MediaThumbnail thumbnail = new MediaThumbnail();
    thumbnail.setUrl("http://i.ytimg.com/vi/" + id + "/default.jpg");
    mg.addThumbnail(thumbnail);
    YouTubeMediaContent content = new YouTubeMediaContent();
    content.setUrl("http://www.youtube.com/v/" + id);
    content.setType(body.getBodyPart(1).getContentType());
    content.setFileSize(body.getBodyPart(1).getInputStream().readAllBytes().length);
    mg.addContent(content);
    Video v = new Video();
    v.id = id;
    v.owner = user;
    v.entry = entry;
    // The video can be listed and watched at once, unlike YouTube, which marked a fresh upload as
    // still processing.
    videos.add(v);
    send(ex, 201, "application/atom+xml; charset=UTF-8", atom(entry));
  }

  private Video find(String id) {
    return videos.stream().filter(v -> v.id.equals(id)).findFirst().orElse(null);
  }

  /** One page of the list, from start-index (1 on) with at most max-results entries (25). */
  private void sendFeed(HttpExchange ex, List<Video> list, Map<String, String> query, String url) throws IOException {
    int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
    // Any max-results value is accepted here, unlike the GData YouTube API, which refused values
    // above 50.
    int max = Integer.parseInt(query.getOrDefault("max-results", "25"));
    VideoFeed feed = new VideoFeed();
    feed.setId(url);
    feed.setTitle(new PlainTextConstruct("Videos"));
    feed.setTotalResults(list.size());
    feed.setStartIndex(start);
    feed.setItemsPerPage(max);
    for (Video v : list.subList(Math.min(start - 1, list.size()), Math.min(start - 1 + max, list.size()))) {
      feed.getEntries().add(v.entry);
    }
    if (start - 1 + max < list.size()) {
      feed.addLink(ILink.Rel.NEXT, ILink.Type.ATOM, url + "?start-index=" + (start + max) + "&max-results=" + max);
    }
    send(ex, 200, "application/atom+xml; charset=UTF-8", atom(feed));
  }

  private byte[] atom(Object feedOrEntry) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    XmlWriter xml = new XmlWriter(w);
    if (feedOrEntry instanceof VideoFeed) {
      ((VideoFeed) feedOrEntry).generateAtom(xml, profile);
    } else {
      ((VideoEntry) feedOrEntry).generateAtom(xml, profile);
    }
    xml.flush();
    return out.toByteArray();
  }

  private static Map<String, String> decode(String form) throws IOException {
    Map<String, String> values = new HashMap<String, String>();
    for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
      int eq = pair.indexOf('=');
      values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return values;
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    ex.getResponseBody().write(body);
  }
}
