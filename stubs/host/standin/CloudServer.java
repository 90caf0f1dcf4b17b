/*
 * Stand-in for the cloud SOAP server at http://mission-cloud.example/soapserver (a server this
 * project cannot reach), written for this project. It listens on 127.0.0.1; the app reaches it when
 * the JVM's http.proxyHost and http.proxyPort point at it. getExpiry is the licence answer and
 * always refuses with a SOAP fault. addTempNFCMission stores what it receives and answers with a
 * SOAP response; a request without a user id is refused with a fault. Tests start it; its main
 * runs it by hand.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CloudServer {
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String[] MISSION_FIELDS = { "userId", "serial", "content", "sendFlag", "label" };

    /** The operations asked for, in order. */
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    /** The missions stored by addTempNFCMission, each by the names of MISSION_FIELDS. */
    public final List<Map<String, String>> missions = new CopyOnWriteArrayList<Map<String, String>>();
    private final HttpServer server;

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getElementsByTagNameNS(SOAP, "Body").item(0);
            Element request = firstElement(body);
            String operation = request.getLocalName();
            calls.add(operation);
            if (operation.equals("addTempNFCMission") && !text(request, "arg0").isEmpty()) {
                Map<String, String> mission = new LinkedHashMap<String, String>();
                for (int i = 0; i < MISSION_FIELDS.length; i++) {
                    mission.put(MISSION_FIELDS[i], text(request, "arg" + i));
                }
                missions.add(mission);
                reply = "<n:addTempNFCMissionResponse xmlns:n=\"" + request.getNamespaceURI()
                    + "\"><return>" + missions.size() + "</return></n:addTempNFCMissionResponse>";
            } else {
                status = 500;
                reply = fault(operation.equals("getExpiry") ? "No licence for this user"
                    : operation.equals("addTempNFCMission") ? "Unknown user" : "Unknown operation " + operation);
            }
        } catch (Exception e) {
            status = 500;
            reply = fault("Bad request");
        }
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + reply
            + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String fault(String message) {
        return "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + message + "</faultstring></soap:Fault>";
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String text(Element request, String name) {
        Node node = request.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent();
    }

    /** Runs the stand-in by hand on the port given (default 8089) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Cloud server stand-in on 127.0.0.1:" + server.port()
            + " - run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
