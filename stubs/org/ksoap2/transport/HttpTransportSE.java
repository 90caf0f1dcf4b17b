// Stand-in for the ksoap2-android library (org.ksoap2), written for this project.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A SOAP 1.1 client over HttpURLConnection (which honours http.proxyHost/http.proxyPort). */
public class HttpTransportSE {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    /** Set by the callers; this client keeps no dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** POSTs envelope.bodyOut and sets envelope.bodyIn to the reply SoapObject or SoapFault. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = buildRequest((SoapObject) envelope.bodyOut);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", soapAction.startsWith("\"") ? soapAction : "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code + " with no body");
            }
            try (InputStream body = in) {
                reply = body.readAllBytes();
            }
        } finally {
            conn.disconnect();
        }
        envelope.bodyIn = parseReply(reply);
    }

    /**
     * Properties go out as plain text with no xsi:type attributes, whereas ksoap2 by default
     * writes a type attribute for each property.
     */
    private static byte[] buildRequest(SoapObject request) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
          .append("<soap:Envelope xmlns:soap=\"").append(SOAP_NS)
          .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body>")
          .append("<n:").append(request.getName()).append(" xmlns:n=\"")
          .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" xsi:nil=\"true\"/>");
            } else {
                sb.append('<').append(name).append('>').append(escape(value.toString()))
                  .append("</").append(name).append('>');
            }
        }
        sb.append("</n:").append(request.getName()).append("></soap:Body></soap:Envelope>");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static Object parseReply(byte[] reply) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception unsupported) {
                // parser without that feature: leave it as it is
            }
            root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Cannot parse SOAP reply: " + e.getMessage(), e);
        }
        Element body = firstChild(root, SOAP_NS, "Body");
        Element content = body == null ? null : firstChild(body, null, null);
        if (content == null) {
            throw new IOException("SOAP reply has no Body content");
        }
        if (SOAP_NS.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            Element code = firstChild(content, null, "faultcode");
            Element text = firstChild(content, null, "faultstring");
            return new SoapFault(code == null ? null : code.getTextContent(),
                                 text == null ? null : text.getTextContent());
        }
        SoapObject result = new SoapObject(content.getNamespaceURI(), content.getLocalName());
        // Each child element becomes a SoapPrimitive holding all of its text, so nested elements
        // are flattened, whereas ksoap2 parses complex children into nested SoapObjects.
        for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.addProperty(n.getLocalName(),
                        new SoapPrimitive(n.getNamespaceURI(), n.getLocalName(), n.getTextContent()));
            }
        }
        return result;
    }

    /** First child element matching namespace and local name; a null argument matches anything. */
    private static Element firstChild(Element parent, String ns, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element
                    && (ns == null || ns.equals(n.getNamespaceURI()))
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }
}
