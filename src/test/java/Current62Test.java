import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/** The sketch as main joins it, fed by the stand-in harvester serving stubs/harvest.tsv. */
public class Current62Test {

  static Current62 sketch;
  static List<String[]> rows = new ArrayList<String[]>();

  @BeforeClass
  public static void start() throws Exception {
    for (String line : Files.readAllLines(Paths.get("stubs/harvest.tsv"))) {
      rows.add(line.split("\t", -1));
    }
    rows.remove(0);
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    HarvesterServer.main(new String[] {"stubs/harvest.tsv", String.valueOf(port)});
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
    sketch = new Current62();
    PApplet.runSketch(new String[] {"Current62"}, sketch);
    for (int i = 0; i < 400 && !sketch.termSystemExists; i++) {
      Thread.sleep(50);
    }
    assertTrue("no answer from the harvester", sketch.termSystemExists);
  }

  @Test
  public void startAndLoad() {
    TreeSet<String> dates = new TreeSet<String>();
    LinkedHashSet<String> names = new LinkedHashSet<String>();
    for (String[] row : rows) {
      dates.add(row[0]);
      names.add(row[1]);
    }
    assertEquals(dates.size(), sketch.interval);
    assertArrayEquals(dates.toArray(), sketch.date);
    assertEquals(names.size(), sketch.termSystem.terms.size());
    for (int t = 1; t < sketch.termSystem.terms.size(); t++) {
      Current62.Term below = (Current62.Term) sketch.termSystem.terms.get(t - 1);
      Current62.Term term = (Current62.Term) sketch.termSystem.terms.get(t);
      assertArrayEquals(below.termScores, term.lastTermScores);
    }
    assertEquals("robot chef", sketch.maxCarnivorous);
  }
}
