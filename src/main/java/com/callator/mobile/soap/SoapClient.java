package com.callator.mobile.soap;

import com.callator.mobile.configuration.AppConfiguration;
import com.callator.mobile.sdk.exception.ConnectionException;
import com.callator.mobile.soap.response.BaseSoapResponse;
import com.callator.mobile.soap.xmlhandler.CommonMessageHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Calls an operation of the subscriber web service (url_subscriber_ws): the body's elements go in
 * an element named as the operation, in a SOAP 1.1 envelope; the answer is read by the handler.
 * A fault comes back as the answer's status code, with HTTP status 200.
 */
public final class SoapClient {

    /**
     * Bound to the ws prefix in every envelope. element and AUTH write their elements with that
     * prefix.
     */
    public static final String NAMESPACE = "urn:callator:subscriber";

    private SoapClient() {
    }

    /** The signed part of a request's body, that tells the server who asks. */
    public static final Transport.RequestSigner AUTH = new Transport.RequestSigner() {
        @Override
        public String sign(String subscriberId, long deviceId, String subscriberUuid, String appUuid,
                           String dateIso8601, String signature) {
            // null fields are left out, because element returns nothing for them.
            return "<ws:auth>" + element("subscriberId", subscriberId) + element("deviceId", deviceId)
                    + element("subscriberUuid", subscriberUuid) + element("appUuid", appUuid)
                    + element("date", dateIso8601) + element("signature", signature) + "</ws:auth>";
        }
    };

    /**
     * Returns the response passed in, filled by the handler during parsing. body goes in
     * unescaped, so build it with element.
     */
    public static <T extends BaseSoapResponse> T call(Transport transport, String operation, String body,
                                                      Map<String, String> headers, CommonMessageHandler handler,
                                                      T response) throws ConnectionException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"" + NAMESPACE + "\">"
                + "<soapenv:Body><ws:" + operation + ">" + body + "</ws:" + operation + "></soapenv:Body></soapenv:Envelope>";
        byte[] answer = transport.postRequest(envelope.getBytes(StandardCharsets.UTF_8),
                AppConfiguration.getInstance().getValue("url_subscriber_ws"), "text/xml;charset=UTF-8", headers);
        // Faults arrive with HTTP status 200, so callers must check the parsed status and cannot
        // rely on this call to fail.
        parse(answer, handler);
        return response;
    }

    /** Reads an answer (namespace aware, as the handlers match local names). */
    public static void parse(byte[] answer, CommonMessageHandler handler) throws ConnectionException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new ByteArrayInputStream(answer), handler);
        } catch (Exception e) {
            throw new ConnectionException("Bad answer: " + e.getMessage());
        }
    }

    /** An element with its text, escaped; nothing for a null value. */
    public static String element(String name, Object value) {
        if (value == null) {
            return "";
        }
        // & is replaced first so the entities for < and > are not escaped twice, e.g. "a<b & c"
        // gives "a&lt;b &amp; c". Quotes stay as they are, which is fine for element text but not
        // for attributes.
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<ws:" + name + ">" + text + "</ws:" + name + ">";
    }
}
