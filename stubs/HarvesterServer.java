// Stand-in for the harvester server, which can't be had. Started as
// HarvesterServer <data file> <port>, it listens on 127.0.0.1 and answers GET /current/harvestor.php
// with the XML the sketch reads, built from a tab-separated data file whose header names the
// columns date term score all_terms term_history is_news has_news news_headline news_keywords
// news_category news_score, one row per term per hour.
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpServer;

public class HarvesterServer {

  static final String[] ELEMENTS = {"date", "order", "term", "score", "all_terms", "term_history", "is_news",
      "has_news", "news_headline", "news_keywords", "news_category", "news_score"};

  public static void main(String[] args) throws IOException {
    byte[] body = toXml(Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
    server.createContext("/current/harvestor.php", exchange -> {
      exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    System.out.println("Harvester stand-in on 127.0.0.1:" + args[1]);
  }

  static String toXml(List<String> lines) {
    List<String> header = Arrays.asList(lines.get(0).split("\t"));
    int dateColumn = header.indexOf("date");
    int termColumn = header.indexOf("term");

    // The rows of one term together, in the order the terms first appear; a term's rows by date.
    TreeSet<String> dates = new TreeSet<String>();
    Map<String, List<String[]>> terms = new LinkedHashMap<String, List<String[]>>();
    for (String line : lines.subList(1, lines.size())) {
      if (line.trim().isEmpty()) {
        continue;
      }
      String[] row = line.split("\t", -1);
      dates.add(row[dateColumn]);
      terms.computeIfAbsent(row[termColumn], t -> new ArrayList<String[]>()).add(row);
    }
    List<String> order = new ArrayList<String>(dates);

    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<harvest>\n");
    xml.append("<hours>").append(dates.size()).append("</hours>\n");
    for (List<String[]> rows : terms.values()) {
      rows.sort(Comparator.comparing(row -> row[dateColumn]));
      for (String[] row : rows) {
        xml.append("<row>");
        for (String element : ELEMENTS) {
          String value = element.equals("order") ? String.valueOf(order.indexOf(row[dateColumn]))
              : row[header.indexOf(element)];
          xml.append('<').append(element).append('>').append(escape(value)).append("</").append(element).append('>');
        }
        xml.append("</row>\n");
      }
    }
    return xml.append("</harvest>\n").toString();
  }

  static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
