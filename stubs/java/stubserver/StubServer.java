package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the recognition server that the app talks to, which can't be had here. It listens
 * on this machine only and answers from the files in stubs/data, under "/" and under "/staging/"
 * (the staging server's URL):
 * <ul>
 * <li>GET linkcontexts: the publishers of publishers.json, icon URLs made absolute;</li>
 * <li>POST links?linkContextId=ID with a picture as the body: the links of that publisher's page
 * (pages.json) whose picture is nearest to it by a perceptual hash, within THRESHOLD bits; no
 * links when none is near; a Message instead for an unknown or inactive publisher or a body that
 * is not a picture;</li>
 * <li>GET logos/..., files/...: those files, with their Content-Type.</li>
 * </ul>
 * Start it with `mvn -q test-compile exec:exec@stub` (port 8765, or the first argument).
 */
public class StubServer
{
    public static final int PORT = 8765;
    /**
     * Most bits of the 64-bit hash in which a picture may differ from its page.
     */
    static final int THRESHOLD = 10;

    private final HttpServer m_server;
    private final File m_data = new File(System.getProperty("stub.data", "stubs/data"));
    private final Gson m_gson = new Gson();

    private StubServer(int port) throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public static StubServer start(int port) throws IOException
    {
        return new StubServer(port);
    }

    public void stop()
    {
        m_server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Stub recognition server on http://localhost:" + port + "/ (Ctrl-C stops it)");
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith("/staging/"))
        {
            path = path.substring("/staging".length());
            base += "staging/";
        }

        try
        {
            if (path.equals("/linkcontexts"))
            {
                JsonArray publishers = readJson("publishers.json").getAsJsonArray();
                for (JsonElement publisher : publishers)
                {
                    absolute(publisher.getAsJsonObject(), "BigIconURL", base);
                    absolute(publisher.getAsJsonObject(), "SmallIconURL", base);
                }
                send(exchange, 200, "application/json", m_gson.toJson(publishers).getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/links") && exchange.getRequestMethod().equals("POST"))
            {
                byte[] body = exchange.getRequestBody().readAllBytes();
                JsonObject answer = findLinks(exchange.getRequestURI().getQuery(), body, base);
                send(exchange, 200, "application/json", m_gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
            else if (path.startsWith("/logos/") || path.startsWith("/files/"))
            {
                File file = new File(m_data, path.substring(1));
                if (file.isFile())
                {
                    send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
                }
                else
                {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
            else
            {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject findLinks(String query, byte[] body, String base) throws IOException
    {
        JsonObject answer = new JsonObject();
        JsonArray links = new JsonArray();
        answer.add("Links", links);

        int publisherId = -1;
        if (query != null && query.startsWith("linkContextId="))
        {
            publisherId = Integer.parseInt(query.substring("linkContextId=".length()));
        }

        JsonObject publisher = null;
        for (JsonElement element : readJson("publishers.json").getAsJsonArray())
        {
            if (element.getAsJsonObject().get("ID").getAsInt() == publisherId)
            {
                publisher = element.getAsJsonObject();
            }
        }
        if (publisher == null)
        {
            answer.addProperty("Message", "Unknown publisher: " + publisherId);
            return answer;
        }
        if (!publisher.get("Active").getAsBoolean())
        {
            answer.addProperty("Message", publisher.get("Name").getAsString() + " is not active any more.");
            return answer;
        }

        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(body));
        if (picture == null)
        {
            answer.addProperty("Message", "The request holds no picture (" + body.length + " bytes).");
            return answer;
        }

        long hash = hash(picture);
        JsonObject nearest = null;
        int nearestDistance = THRESHOLD + 1;
        for (JsonElement element : readJson("pages.json").getAsJsonArray())
        {
            JsonObject page = element.getAsJsonObject();
            if (page.get("PublisherID").getAsInt() != publisherId)
            {
                continue;
            }
            BufferedImage pagePicture = ImageIO.read(new File(m_data, page.get("Picture").getAsString()));
            int distance = Long.bitCount(hash ^ hash(pagePicture));
            if (distance < nearestDistance)
            {
                nearest = page;
                nearestDistance = distance;
            }
        }

        if (nearest != null)
        {
            for (JsonElement link : nearest.getAsJsonArray("Links"))
            {
                absolute(link.getAsJsonObject(), "Link", base);
                links.add(link);
            }
        }
        return answer;
    }

    /**
     * Difference hash: the picture shrunk to 9 x 8 grey pixels, one bit per pair of neighbours in
     * a row, set where the left one is brighter.
     */
    static long hash(BufferedImage picture)
    {
        BufferedImage small = new BufferedImage(9, 8, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = small.createGraphics();
        graphics.drawImage(picture.getScaledInstance(9, 8, Image.SCALE_AREA_AVERAGING), 0, 0, null);
        graphics.dispose();

        long hash = 0;
        for (int y = 0; y < 8; y++)
        {
            for (int x = 0; x < 8; x++)
            {
                int left = small.getRaster().getSample(x, y, 0);
                int right = small.getRaster().getSample(x + 1, y, 0);
                hash = (hash << 1) | (left > right ? 1 : 0);
            }
        }
        return hash;
    }

    private static void absolute(JsonObject object, String field, String base)
    {
        object.addProperty(field, base + object.get(field).getAsString());
    }

    private JsonElement readJson(String name) throws IOException
    {
        try (Reader reader = Files.newBufferedReader(new File(m_data, name).toPath(), StandardCharsets.UTF_8))
        {
            return m_gson.fromJson(reader, JsonElement.class);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
