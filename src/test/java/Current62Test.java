/*
 * Runs the Current62 sketch against a local HTTP server that answers with XML built from
 * stubs/harvest.tsv, then checks its loading, drawing, mouse and key handling. The sketch and its
 * loaded terms are shared by every test. The draw loop stops once data has arrived, so each test
 * calls frame() to draw and reads pixels with get(). Clicks are faked by setting mouseX and mouseY
 * and calling mousePressed on the test thread. Helpers find a term's band by its thickness and
 * news, and turn column indices into x positions.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

/** The sketch as main joins it, fed by the stand-in harvester serving stubs/harvest.tsv. */
public class Current62Test {

  /**
   * One sketch serves all tests, so any state a test leaves behind carries over unless reset()
   * clears it.
   */
  static Current62 sketch;
  static List<String[]> rows = new ArrayList<String[]>();

  @BeforeClass
  public static void start() throws Exception {
    for (String line : Files.readAllLines(Paths.get("stubs/harvest.tsv"))) {
      // A limit of -1 keeps trailing empty fields, so every row keeps all of its columns even when
      // the news fields are blank.
      rows.add(line.split("\t", -1));
    }
    // Drops the header row, leaving one row per term per hour.
    rows.remove(0);
    int port;
    // Binding port 0 lets the OS pick a free port, and the socket is closed before the server
    // binds that port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    HarvesterServer.main(new String[] {"stubs/harvest.tsv", String.valueOf(port)});
    // These standard JDK proxy properties send the sketch's plain HTTP requests to the local
    // server.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(port));
    sketch = new Current62();
    PApplet.runSketch(new String[] {"Current62"}, sketch);
    // Polls for up to 400 × 50 ms = 20 s until the sketch has built its term system.
    for (int i = 0; i < 400 && !sketch.termSystemExists; i++) {
      Thread.sleep(50);
    }
    assertTrue("no answer from the harvester", sketch.termSystemExists);
    // From here on the tests draw each frame themselves.
    sketch.noLoop();
    // Gives the draw thread time to settle before tests start drawing frames themselves.
    Thread.sleep(500);
  }

  @Before
  public void reset() {
    // Restores the default view and clears every term's selection, so highlights from an earlier
    // test don't change pixels or clicks.
    sketch.inspecting = false;
    sketch.somethingSelected = false;
    sketch.showAll = true;
    sketch.showNews = true;
    for (Object term : sketch.termSystem.terms) {
      ((Current62.Term) term).selected = 0;
    }
  }

  /**
   * Requests a single frame, then waits up to 2 s for frameCount to advance, which shows the frame
   * was drawn.
   */
  static void frame() throws InterruptedException {
    int count = sketch.frameCount;
    sketch.redraw();
    for (int i = 0; i < 400 && sketch.frameCount == count; i++) {
      Thread.sleep(5);
    }
  }

  /**
   * Coordinates are truncated to int, just as real mouse positions are.
   */
  static void click(float x, float y) {
    sketch.mouseX = (int) x;
    sketch.mouseY = (int) y;
    sketch.mousePressed();
  }

  static Current62.Term term(int t) {
    return (Current62.Term) sketch.termSystem.terms.get(t);
  }

  /**
   * Maps a column index linearly across the width; with interval 25 and width 1000, column 12
   * gives x = 500. Fractional indices give points between columns.
   */
  static float columnX(float i) {
    return sketch.map(i, 0, sketch.interval - 1, 0, sketch.width);
  }

  /** A term and an inner column where its band is 12 px thick or more, with a big news item there or none. */
  static int[] band(boolean news) {
    // A band's thickness is termScores minus lastTermScores. The first and last columns are
    // skipped, and the first match in term order, then column order, is returned.
    for (int t = 0; t < sketch.termSystem.terms.size(); t++) {
      for (int i = 1; i < sketch.interval - 1; i++) {
        Current62.Term term = term(t);
        if (!term.isNews && term.termScores[i] - term.lastTermScores[i] >= 12 && term.newsArray[i].getSize() >= (news ? 25 : 2)
            && term.newsArray[i].newsExists == news) {
          return new int[] {t, i};
        }
      }
    }
    throw new AssertionError("no band");
  }

  /**
   * The y midway between a band's edges; edges of 40 and 20 give 30.
   */
  static float middle(Current62.Term term, int i) {
    return (term.termScores[i] + term.lastTermScores[i]) / 2f;
  }

  /**
   * The fill the tests expect for a term's band: myColor 0 gives (10, 0, 100) and 255 gives white.
   */
  static int bandColor(Current62.Term term) {
    float c = term.myColor;
    return sketch.color(sketch.map(c, 0, 255, 10, 255), sketch.map(c, 0, 255, 0, 255), sketch.map(c, 0, 255, 100, 255));
  }

  /** Highlights a band, then clicks "Inspect This Meme!" in its tooltip. */
  static Current62.Term inspect() {
    return inspect(band(true));
  }

  /**
   * The first click selects the band and opens its tooltip; the second hits 70 px below the
   * tooltip's text anchor.
   */
  static Current62.Term inspect(int[] b) {
    Current62.Term term = term(b[0]);
    click(columnX(b[1]), middle(term, b[1]));
    click(term.xText + 10, term.yText + 70);
    return term;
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
    // Bands are stacked, so each term's lower edge equals the upper edge of the term before it.
    for (int t = 1; t < sketch.termSystem.terms.size(); t++) {
      assertArrayEquals(term(t - 1).termScores, term(t).lastTermScores);
    }
    assertEquals("robot chef", sketch.maxCarnivorous);
  }

  @Test
  public void mainViewDrawsBandsNewsAndBar() throws InterruptedException {
    frame();
    int[] b = band(false);
    Current62.Term term = term(b[0]);
    assertEquals(bandColor(term), sketch.get((int) columnX(b[1]), (int) middle(term, b[1])));

    int[] n = band(true);
    Current62.Term withNews = term(n[0]);
    int x = (int) columnX(n[1]);
    int y = (int) middle(withNews, n[1]);
    // A big news item draws a circle over the band's middle, so the band colour is not there.
    assertNotEquals("news circle", bandColor(withNews), sketch.get(x, y));

    assertEquals(sketch.color(150), sketch.get(sketch.width / 2, 15));
    assertEquals(sketch.color(200), sketch.get(sketch.width - 120, 15));
  }

  @Test
  public void barIconsOpenTheirPanels() throws InterruptedException {
    Current62.Navigator bar = sketch.navBar;
    int w = sketch.width;
    // The bar's three icons sit 120, 75 and 25 px from the right edge; opening one closes the
    // other two.
    click(w - 120, 15);
    assertTrue(bar.mouseisinthehouseQuestion && !bar.mouseisinthehouseEye && !bar.mouseisinthehouseKey);
    click(w - 75, 15);
    assertTrue(!bar.mouseisinthehouseQuestion && bar.mouseisinthehouseEye && !bar.mouseisinthehouseKey);
    click(w - 25, 15);
    assertTrue(!bar.mouseisinthehouseQuestion && !bar.mouseisinthehouseEye && bar.mouseisinthehouseKey);

    sketch.mouseX = w - 75;
    frame();
    assertFalse("left the key's column", bar.mouseisinthehouseKey);
    click(w - 75, 15);
    sketch.mouseY = 100;
    frame();
    assertFalse("left the bar", bar.mouseisinthehouseEye);
    click(w / 2, 15);
    assertFalse(bar.mouseisinthehouseQuestion || bar.mouseisinthehouseEye || bar.mouseisinthehouseKey);

    assertEquals("cup final", sketch.maxMeme);
    assertEquals("chess prodigy", sketch.maxFertelized);
    assertTrue(sketch.suggestion.contains("flu season") && !sketch.suggestion.contains("cup final"));
  }

  @Test
  public void clickOnBandHighlightsOnlyThatTerm() throws InterruptedException {
    click(sketch.width / 2, 60);
    assertFalse("above every band", sketch.somethingSelected);

    // Between two columns each band's edges are interpolated: a click halfway inside it selects it.
    for (int t = 0; t < sketch.termSystem.terms.size(); t++) {
      Current62.Term term = term(t);
      for (int i = 0; i < sketch.interval - 1 && !term.isNews; i++) {
        // Between columns each edge is the average of its two neighbours.
        float top = (term.termScores[i] + term.termScores[i + 1]) / 2f;
        float bottom = (term.lastTermScores[i] + term.lastTermScores[i + 1]) / 2f;
        // Thin bands are left out because a half-pixel slip could hit a neighbour.
        if (top - bottom >= 8) {
          sketch.somethingSelected = false;
          click(columnX(i + 0.5f), (top + bottom) / 2);
          assertEquals(term.termName + " at column " + i, t, sketch.somethingSelected ? sketch.currentSelected : -1);
        }
      }
    }
    reset();
    int[] b = band(false);
    click(columnX(b[1]), middle(term(b[0]), b[1]));
    for (int t = 0; t < sketch.termSystem.terms.size(); t++) {
      // The clicked term gets selected = 20 and all others stay at 0.
      assertEquals(t == b[0] ? 20 : 0, term(t).selected);
    }
    frame();
    assertEquals(sketch.color(0), sketch.get((int) columnX(b[1]), (int) middle(term(b[0]), b[1])));
  }

  @Test
  public void inspectOpensTheInspectorForTheTerm() {
    int[] b = band(true);
    Current62.Term term = term(b[0]);
    click(columnX(b[1]), middle(term, b[1]));
    // A click 40 px below the anchor misses the link, so the inspector stays closed.
    click(term.xText + 10, term.yText + 40);
    assertFalse("a click beside the link", sketch.inspecting);

    term = inspect();
    assertTrue(sketch.inspecting);
    Current62.SecondaryNavigator inspector = sketch.secondaryNavBar;
    assertEquals(term.termName, inspector.secondaryName);
    int first = 0;
    // Starts at column 1 and stops just before the first column where the band has thickness; if
    // columns 1 and 2 are empty and column 3 is not, first = 2.
    while (term.termScores[first + 1] == term.lastTermScores[first + 1]) {
      first++;
    }
    assertEquals(sketch.date[first], inspector.inspectorDate[0]);
    // termHistory entries are joined by "-", and each entry starts with a related term's name
    // followed by "=".
    for (String related : term.termHistory[b[1]].split("-")) {
      assertTrue(inspector.contributingTerms.contains(related.split("=")[0]));
    }
    boolean headline = false;
    for (Object sub : inspector.subMemeList) {
      headline |= ((Current62.SecondaryTerm) sub).termName.equals(term.newsArray[b[1]].Headline);
    }
    assertTrue("news headline", headline);
  }

  @Test
  public void closeBoxClosesTheInspector() throws InterruptedException {
    // A term in the low-coverage branch keeps its coverage once the inspector is drawn.
    int t = 0;
    while (!term(t).news_Lacking || term(t).percentageCovered < 1 || term(t).termScores[4] - term(t).lastTermScores[4] < 12) {
      t++;
    }
    Current62.Term term = inspect(new int[] {t, 4});
    frame();
    assertEquals("coverage shown", term.percentageCovered, sketch.secondaryNavBar.percentageCovered, 0);
    // The first column's guide is upright: at its foot it is darkest at x = 70.
    int darkest = 55;
    // Scans x = 55 to 75 at 55 px above the bottom; strict < keeps the leftmost pixel when two are
    // equally dark.
    for (int x = 55; x <= 75; x++) {
      darkest = sketch.brightness(sketch.get(x, sketch.height - 55)) < sketch.brightness(sketch.get(darkest, sketch.height - 55)) ? x : darkest;
    }
    assertEquals(70, darkest, 1);
    // A click inside the panel leaves it open; only the close box at (957, 80) shuts it.
    click(400, 400);
    assertTrue(sketch.inspecting);
    click(957, 80);
    assertFalse(sketch.inspecting);
  }

  @Test
  public void keysToggleAndSave() throws Exception {
    // After reset both flags are true, so one release of each key turns them off.
    sketch.key = ' ';
    sketch.keyCode = KeyEvent.VK_SPACE;
    sketch.keyReleased();
    assertFalse(sketch.showAll);
    sketch.key = 'n';
    sketch.keyCode = 'N';
    sketch.keyReleased();
    assertFalse(sketch.showNews);
    frame();
    assertEquals("no bar", sketch.color(255), sketch.get(sketch.width / 2, 15));

    sketch.key = 's';
    sketch.keyCode = 'S';
    sketch.keyReleased();
    // deleteIfExists returns true only if the 's' key wrote the screenshot, and it also removes
    // the file.
    assertTrue(Files.deleteIfExists(Paths.get(sketch.sketchPath("Current_Screenshot.png"))));
  }
}
