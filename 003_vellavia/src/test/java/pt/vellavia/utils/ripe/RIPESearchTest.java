package pt.vellavia.utils.ripe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RIPESearchTest {

    private static String object(String type, String netname) {
        return "<object type=\"" + type + "\"><attributes>"
                + "<attribute name=\"" + type + "\" value=\"192.0.2.0 - 192.0.2.255\"/>"
                + "<attribute name=\"netname\" value=\"" + netname + "\"/>"
                + "</attributes></object>";
    }

    private static String parse(String objects) throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><whois-resources><objects>" + objects
                + "</objects></whois-resources>";
        return RIPESearch.getIspFromXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void readsNetnameOfFirstInetnum() throws Exception {
        assertEquals("PT-EXEMPLO-NET",
                parse(object("route", "ROUTE-NAME") + object("inetnum", "PT-EXEMPLO-NET") + object("inetnum", "OUTRA-NET")));
        assertEquals("", parse(object("route", "ROUTE-NAME")));
    }

    @Test
    void searchesTheConfiguredWhoisServer() throws Exception {
        System.setProperty("ripe.search.url", "http://localhost/search");
        assertEquals("PT-LUSITEL-LOCAL", RIPESearch.searchISPByIPAddress("127.0.0.1"));
    }
}
