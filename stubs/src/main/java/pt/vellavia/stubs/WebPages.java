/*
 * STAND-IN (stubs module): a local test double of the QoS service, not product code.
 * Plain pages on port 80: the portal pages the program opens (/portal/...), the activation and
 * recovery links of the e-mails, the test pages of the web page access test (testpages.txt, generated
 * content of plausible sizes) and a RIPE-style whois search (GET /search) over ranges.csv.
 */
package pt.vellavia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pt.vellavia.model.user.User;
import pt.vellavia.stubs.StubState.Range;

final class WebPages implements HttpHandler {

    private static final Map<String, byte[]> TEST_PAGES = new LinkedHashMap<>();
    private static final Pattern PICTURE = Pattern.compile("pic/p(\\d{3})x(\\d{3})n\\d+\\.jpg");

    private final StubState s;

    WebPages(StubState state) throws IOException {
        this.s = state;
        synchronized (TEST_PAGES) {
            for (String[] row : StubState.rows("testpages.txt")) TEST_PAGES.put(row[0], null);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            String p = c.path;
            if (p.equals("/portal") || p.startsWith("/portal/")) {
                portal(c, p.replaceFirst("^/portal/?", ""));
                System.out.println("[web] GET " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            }
            else if (p.equals("/search") || p.equals("/search/")) search(c);
            else if (p.equals("/") || TEST_PAGES.containsKey(p.substring(1))) testPage(c, p.equals("/") ? "index.html" : p.substring(1));
            else c.html(404, page("Página não encontrada", "<p>" + escape(p) + "</p>"));
        } catch (RuntimeException e) {
            System.out.println("[web] 400 " + ex.getRequestURI() + ": " + e);
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"pt\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>\n<h1>"
                + title + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- portal

    private void portal(Call c, String page) throws IOException {
        switch (page) {
            case "":
                // the browser opens /portal/#/ottoken/?issuer=..&ott=..&connid=..&ntwid=..&page=..; the fragment stays in the browser
                c.html(200, page("Portal", "<p id=\"sessao\">Área pessoal.</p>\n<script>var h = location.hash;"
                        + " if (h.indexOf('#/ottoken/') === 0) { document.getElementById('sessao').textContent ="
                        + " 'Entrada com token de uso único: ' + decodeURIComponent(h.substring(h.indexOf('?') + 1)); }</script>"));
                break;
            case "sobre":
                c.html(200, page("Sobre", "<p>Aplicação de medição da qualidade do acesso à Internet.</p><p>Versão do serviço: "
                        + s.latestVersion + "</p>"));
                break;
            case "termos-condicoes":
                c.html(200, page("Termos e Condições", "<div id=\"termos\">" + RestApi.TERMS_TEXT + "</div>"));
                break;
            case "politica-privacidade-app":
                c.html(200, page("Política de Privacidade", RestApi.POLICY_TEXT
                        + "\n<form onsubmit=\"return false;\"><input type=\"submit\" id=\"aceitar\" value=\"Aceitar\"></form>"));
                break;
            case "politica-privacidade-app-publico":
                c.html(200, page("Política de Privacidade", RestApi.POLICY_TEXT));
                break;
            case "ativar":
                activate(c);
                break;
            case "recuperar":
                recover(c);
                break;
            default:
                // other links of environment.properties (ajuda, ajuda/ligacao, download, ...)
                c.html(200, page("Portal: " + escape(page), "<p>Página do portal.</p>"));
        }
    }

    private void activate(Call c) throws IOException {
        synchronized (s) {
            String name = c.q("codigo") == null ? null : s.activationCodes.remove(c.q("codigo"));
            User u = s.findUser(name);
            if (u == null) {
                c.html(404, page("Código de ativação inválido", "<p>O código não existe ou já foi usado.</p>"));
                return;
            }
            u.setActive(true);
            System.out.println("[web] account activated: " + u.getUsername());
            c.html(200, page("Conta ativada", "<p>A conta " + escape(u.getUsername()) + " está ativa. Já pode entrar na aplicação.</p>"));
        }
    }

    private void recover(Call c) throws IOException {
        synchronized (s) {
            String code = c.q("codigo") == null ? "" : c.q("codigo");
            User u = s.findUser(s.recoveryCodes.get(code));
            String password = c.q("password");
            if (u == null) {
                c.html(404, page("Código de recuperação inválido", "<p>O código não existe ou já foi usado.</p>"));
            } else if (password != null && StubState.PASSWORD.matcher(password).matches()) {
                u.setPassword(password.toCharArray());
                s.recoveryCodes.remove(code);
                c.html(200, page("Palavra-passe alterada", "<p>A nova palavra-passe de " + escape(u.getUsername()) + " está definida.</p>"));
            } else {
                c.html(200, page("Nova palavra-passe", (password == null ? "" : "<p>A palavra-passe não cumpre as regras.</p>")
                        + "<form method=\"get\"><input type=\"hidden\" name=\"codigo\" value=\"" + escape(code) + "\">"
                        + "<input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Guardar\"></form>"));
            }
        }
    }

    // ---- RIPE-style search

    private void search(Call c) throws IOException {
        String ip = c.q("query-string");
        Range r = s.lookup(ip);
        if (r == null) {
            c.send(404, "application/xml", "<whois-resources><errormessages><errormessage severity=\"Error\" text=\"No entries found\"/></errormessages></whois-resources>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = longToIp(r.first) + " - " + longToIp(r.last);
        // The country attribute is always PT in this stub, and descr is the ISP name taken from
        // the stub's own state. The RIPE database instead returns the country and descr values
        // that are registered on the matching inetnum object.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n<whois-resources service=\"search\">\n"
                + "<parameters><query-strings><query-string value=\"" + escape(ip) + "\"/></query-strings><sources><source id=\"RIPE\"/></sources></parameters>\n"
                + "<objects><object type=\"inetnum\"><source id=\"ripe\"/><attributes>\n"
                + "<attribute name=\"inetnum\" value=\"" + range + "\"/>\n<attribute name=\"netname\" value=\"" + r.netname + "\"/>\n"
                + "<attribute name=\"descr\" value=\"" + escape(s.isps.get(r.ispId).getName()) + "\"/>\n<attribute name=\"country\" value=\"PT\"/>\n"
                + "</attributes></object></objects>\n</whois-resources>\n";
        c.send(200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String longToIp(long v) {
        return (v >> 24 & 255) + "." + (v >> 16 & 255) + "." + (v >> 8 & 255) + "." + (v & 255);
    }

    // ---- test pages

    private void testPage(Call c, String name) throws IOException {
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".css") ? "text/css" : name.endsWith(".txt") ? "text/plain"
                : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        c.send(200, type, content(name));
    }

    /** Generated once per path, the same bytes on every call; the size follows from the name. */
    static byte[] content(String name) {
        synchronized (TEST_PAGES) {
            byte[] bytes = TEST_PAGES.get(name);
            if (bytes == null) TEST_PAGES.put(name, bytes = generate(name));
            return bytes;
        }
    }

    private static byte[] generate(String name) {
        Random random = new Random(name.hashCode());
        Matcher picture = PICTURE.matcher(name);
        if (name.equals("index.html")) {
            StringBuilder sb = new StringBuilder("<p>Página de teste de acesso.</p>\n<ul>\n");
            for (String p : TEST_PAGES.keySet()) sb.append("<li><a href=\"").append(p).append("\">").append(p).append("</a></li>\n");
            return page("Página de teste", sb + "</ul>").getBytes(StandardCharsets.UTF_8);
        } else if (name.startsWith("txt/")) {
            int n = Integer.parseInt(name.replaceAll("\\D", ""));
            return text(2000 + n * 700, "Texto de teste para medir o tempo de acesso a paginas web. ");
        } else if (name.startsWith("css/")) {
            return text(name.contains("_xxl") ? 12000 : 3500, ".bloco-" + name.hashCode() % 97 + " { margin: 4px; padding: 2px; color: #334455; }\n");
        } else if (name.equals("noncompressible/bin.html")) {
            // random printable characters: no compression gains
            byte[] b = new byte[100 * 1024];
            for (int i = 0; i < b.length; i++) b[i] = (byte) (33 + random.nextInt(94));
            return b;
        }
        int size = picture.matches() ? Integer.parseInt(picture.group(1)) * Integer.parseInt(picture.group(2)) * 3 / 4 + 400
                : name.endsWith(".gif") ? 80 : 45 * 1024;
        byte[] b = new byte[size];
        random.nextBytes(b);
        byte[] head = name.endsWith(".gif") ? "GIF89a".getBytes(StandardCharsets.US_ASCII) : new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0};
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    private static byte[] text(int size, String line) {
        byte[] unit = line.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = unit[i % unit.length];
        return b;
    }
}
