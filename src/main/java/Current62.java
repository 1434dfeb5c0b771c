/*
 * A Processing sketch that fetches a single XML response of term and news rows and draws it as
 * stacked bands of terms over time columns. The user can highlight a band and then open a detail
 * view of it. setup loads assets and starts the request. netEvent hands the parsed arrays to
 * DatabaseHandler.recordDB, which stores them in applet fields, reads the column count into
 * interval, builds the date grid and constructs TermSystem. Only after that does it set
 * termSystemExists, which lets draw and mousePressed start working. The inner classes share the
 * applet fields: interval, date, the margins, the max* statistics and the selection flags. Every
 * per-column array is sized by interval, so interval must be set before any of them is built.
 */
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

import simpleML.XMLRequest;

////////// CURRENT COMPLETE MAIN SOURCE CODE FILE ////////// 

/// INSTRUCTIONS ///
// This program requires the processing core library (.jar) file to run //
// This program also requires the simpleML library //


////////// BEGIN Main Program Class ///////////// 

public class Current62 extends PApplet {


  //////// DECLARATIONS //// 
 
  DatabaseHandler DBInfo;
  /**
   * Only one request is made, in setup. Its result arrives later through netEvent.
   */
  XMLRequest xmlRequest;
  /**
   * Stays null until recordDB builds it. Guard every use with termSystemExists.
   */
  TermSystem termSystem;
  
  
  Navigator navBar;
  SecondaryNavigator secondaryNavBar;
  
  
  /**
   * Keeps draw and mousePressed away from termSystem, navBar's date grid and the parallel arrays
   * until recordDB has filled them.
   */
  Boolean termSystemExists = false;
  
 
  /**
   * Filled by Navigator.initializeGrid with interval distinct date strings in sorted order. Used
   * as the column labels and sliced for the inspector.
   */
  String[] date;
  /**
   * These parallel arrays hold one-element placeholders until recordDB replaces them with the
   * response arrays. TermSystem reads all of them with the same row index, so entry j of each
   * array must describe the same row.
   */
  String[] hours = {"temp"};
  String[] is_news = {"temp"};
  String[] has_news = {"temp"};
  
  String[] order = {"temp"};
  String[] name = {"temp"};
  String[] score = {"temp"};
  String[] all_terms = {"temp"};
  String[] term_history = {"temp"};
  String[] news_headline = {"temp"};
  String[] news_keywords = {"temp"};
  String[] news_category = {"temp"};
  String[] news_score = {"temp"};
  
  /**
   * somethingSelected decides whether a click below the bar goes to inspect or to highlight.
   * currentSelected is the index into termSystem.terms of the highlighted term.
   */
  boolean somethingSelected = false;
  int currentSelected = 0;
  
  /**
   * While true, draw overlays the inspector and mousePressed sends clicks only to its close box.
   */
  boolean inspecting = false;
  
  /**
   * showAll is toggled by the space bar and hides both the date grid and the top bar. showNews is
   * toggled by 'n' and hides the news circles.
   */
  boolean showAll = true;
  boolean showNews = true;
  
  /**
   * Number of time columns. It sizes date, the margins and every per-term score array.
   */
  int interval; 
   

	
  PFont font_small;
  PFont font;
  PFont font_medium;
  PFont font_big;
  PFont font_italic; 
  PFont font_bold;
  
  PFont font_navigation;

  PImage question;
  PImage eye;
  PImage akey;
 
  
  /**
   * Running maxima written while Term objects are built and cleaned up. The eye panel shows them.
   */
  String maxMeme = "none"; 
  int maxMemeNumber = 0;
  
  String maxFertelized = "none"; 
  int maxFertelizedNumber = 0;
  
  String maxCarnivorous = "none";
  int maxCarnivorousNumber = 0;
  
  /**
   * Grows in Term.cleanup with one line per term whose coverage percentage is 2 or less.
   */
  String suggestion = "";
  
  /**
   * Category colours shared by NewsItem, SecondaryTerm and the key panel's legend.
   */
  int internationalColor; 
  int nationColor;
  int scitechColor;
  int sportsColor;
  int entertainmentColor;
  int businessColor;
  int healthColor;
  
  
  /**
   * Per-column vertical offsets read by Term.cleanup when it maps raw scores to screen y.
   * TermSystem allocates both arrays and fills topMargin through calculateMargins.
   */
  int[] topMargin;
  int[] bottomMargin;
  
  
  
//////// MAIN SETUP Function /////////
  
  
public void setup() {

  // Setup sketch environment //
   size(1000,700);
   background(150,150,150);
   smooth(); 


  // Holds 0 until recordDB parses the real column count from the response.
  interval = 0; 


   // Fonts //
   
   font_small = loadFont("Corbel-10.vlw");
   // loadFont reads prebuilt .vlw font files from the sketch's data folder, and loadImage reads
   // the icons from the same place.
   font = loadFont("Corbel-14.vlw");
   font_navigation = loadFont("Corbel-Italic-12.vlw");
  
   font_medium = loadFont("ArialRoundedMTBold-30.vlw"); 
   font_italic = loadFont("BookmanOldStyle-Italic-16.vlw");
   font_big = loadFont("Corbel-Bold-50.vlw");
   font_bold = loadFont("Corbel-Bold-14.vlw");
   

   // Images //
   
   question = loadImage("question.png");
   eye = loadImage("eye.png");
   akey = loadImage("key.png");
   

   // Colors //
   
   sportsColor = color(245,0,250);
   entertainmentColor = color(178,0,250);
   businessColor = color(240,164,0);
   healthColor = color(85,70,29);
   internationalColor = color(20,240,10);
   nationColor = color(10,240,199);
   scitechColor = color(252,245,0);


   
   // Create Key Classes //
   
   DBInfo = new DatabaseHandler();
   
   navBar = new Navigator();
   secondaryNavBar = new SecondaryNavigator();
   
   // initialize XML Call //
   xmlRequest = new XMLRequest(this, "http://data.example/current/harvestor.php");
   // The request runs in the background. Drawing continues on the plain background until the
   // response reaches netEvent.
   xmlRequest.makeRequest();


   
  }

  
/////////// MAIN RENDERER ///////////


public void draw() {
  noStroke(); 
  // Clears the previous frame, because every layer is redrawn each frame.
  background(255);
 
  if(termSystemExists) {
    if(showAll) {
      navBar.renderBottom(); 
    } 

    // Bands are drawn only when more than 20 terms were built. The order is grid, bands, inspector
    // overlay, then the top bar, so the bar is painted last and always stays visible.
    if( termSystem.terms.size() > 20) {
      termSystem.display();
    }
     
    if(inspecting) {
      secondaryNavBar.renderBottom();
    }
    if(showAll) {
      navBar.renderTop();
    }
  }
   
}


////////// BEGIN XML EVENT MANAGER ////////////

public void netEvent(XMLRequest request) {

  // Get and parse variables from XML response //

  String[] hours_temp = request.getElementArray("hours");
  // Each call returns every value of one XML element name as an array in document order. The
  // arrays are later indexed together row by row.
  String[] is_news_temp = request.getElementArray("is_news");
  String[] has_news_temp = request.getElementArray("has_news");

  String[] date_temp = request.getElementArray("date");
  String[] order_temp = request.getElementArray("order");
  String[] name_temp = request.getElementArray("term");
  String[] score_temp = request.getElementArray("score");

  String[] all_terms_temp = request.getElementArray("all_terms");
  String[] term_history_temp = request.getElementArray("term_history"); 

  String[] news_headline_temp = request.getElementArray("news_headline");
  String[] news_keywords_temp = request.getElementArray("news_keywords");
  String[] news_category_temp = request.getElementArray("news_category");
  String[] news_score_temp = request.getElementArray("news_score");


//end request processing
  
  
// Assign these variables to a database // 

DBInfo.recordDB(hours_temp, is_news_temp, has_news_temp, date_temp, order_temp, name_temp, score_temp, all_terms_temp, term_history_temp, news_headline_temp, news_keywords_temp, news_category_temp, news_score_temp);

  
} // end event


/**
 * Routes a click by current mode. While the inspector is open, only its close box responds.
 * Otherwise the 30-pixel top bar goes to the navigator, and the area below it either selects a
 * band or, if one is already selected, checks for a click on its "Inspect" button.
 */
public void mousePressed() {
  if(termSystemExists) {
    if(inspecting) {
     secondaryNavBar.clickTracker(); 
    } else {
  
      if(mouseY <= 30) {
        navBar.clickChecker();   
      } else {
        if(somethingSelected) {
          termSystem.inspect();
        } else {
          termSystem.highlight();
        }
      }
  
    }
  }
  
  
  
}


/**
 * Space and 'n' flip their display flags. 's' saves the current frame.
 */
public void keyReleased() {
  
  if(keyCode == KeyEvent.VK_SPACE) {
    showAll = !showAll;
  }
  
  if(key == 'n') {
    showNews = !showNews;
  }
  
  println("Turning off visuals");
  if(key == 's') {
    // Uses a fixed file name, so each save replaces the previous screenshot.
    save("Current_Screenshot.png");
  }
  
  
}



/////// BEGIN CLASSES ///////////// 

class DatabaseHandler {

  /**
   * Called once per response. It stores the arrays in the applet fields, except date_temp, which
   * only goes through initializeGrid. The steps must run in this order: interval has to be known
   * before initializeGrid and TermSystem size their arrays.
   */
  public void recordDB( 
  String[] hours_temp, 
  String[] is_news_temp, 
  String[] has_news_temp, 
  String[] date_temp, 
  String[] order_temp, 
  String[] name_temp, 
  String[] score_temp, 
  String[] all_terms_temp, 
  String[] term_history_temp, 
  String[] news_headline_temp, 
  String[] news_keywords_temp, 
  String[] news_category_temp, 
  String[] news_score_temp) {


    hours = hours_temp;
    order = order_temp;
    name = name_temp;
    score = score_temp;
    all_terms = all_terms_temp;
    is_news = is_news_temp;
    has_news = has_news_temp;
    term_history = term_history_temp;
    news_headline = news_headline_temp;
    news_keywords = news_keywords_temp;
    news_category = news_category_temp;
    news_score = news_score_temp;
    // The first hours entry gives the column count, for example "24" gives 24 columns.
    interval = PApplet.parseInt(hours[0]);
    println("INTERVAL: " + interval);

    navBar.initializeGrid(date_temp);
    
    // The TermSystem constructor reads every array stored above, the margins and interval.
    termSystem = new TermSystem();
    // Set last, so draw and mousePressed only reach termSystem once it is fully built.
    termSystemExists = true;

  }
  
}

/**
 * Draws the date grid and the top bar with its three icon panels, and tracks which panel is open.
 */
class Navigator {

  String view;

  /**
   * Set by clickChecker when an icon is clicked. Cleared by renderTop once the mouse leaves that
   * icon's column or moves below the bar, so a panel stays open only while hovered.
   */
  boolean mouseisinthehouseQuestion = false;
  boolean mouseisinthehouseEye = false;
  boolean mouseisinthehouseKey = false;

  /**
   * Sorts the dates and keeps each distinct value once. The slot index stops at interval - 1, so
   * later distinct values overwrite the last slot. For example, with dates {b,a,a,c} and interval
   * 2, sorting gives a,a,b,c; "a" fills slot 0, "b" fills slot 1, and "c" replaces it, leaving
   * {a,c}.
   */
  public void initializeGrid(String[] dates) {
    String[] temp = sort(dates);
    
    date = new String[interval];
    
    // Sentinel for the first comparison. Only a date string equal to it would be skipped at the
    // start.
    String dump = "initial";
    int index = 0;
    
    for(int i = 0; i < temp.length; i++) {
      if(!temp[i].equals(dump)) {
        date[index] = temp[i];
        index = constrain(index + 1, 0, interval - 1);
        dump = temp[i];
      }
    }
  }

  /**
   * Column i sits at x = map(i, 0, interval-1, 0, width). With interval 11 and width 1000, column
   * 3 is at x = 300, and its label is drawn just right of it at y = 35, under the 30-pixel bar.
   */
  public void renderBottom() {

    for(int i = 0; i < date.length; i++) {
      fill(0, 50);
      stroke(5, 50);
      strokeWeight(1);
      
      line(map(i, 0, interval-1, 0, width), 0, map(i, 0, interval-1, 0, width), height); //vertical lines;
      
      rectMode(CORNER);
      textFont(font);
      text(date[i], map(i, 0, interval-1, 0, width) + 5, 35, 50, 200);
    }

  }

  /**
   * Draws the bar, the three icons, and at most one panel, chosen by the else-if chain. The hover
   * checks run before any panel is drawn, so a panel disappears on the same frame the mouse leaves
   * its region.
   */
  public void renderTop() {

    fill(150); 
    noStroke();
    rect(0, 0, width, 30);

    fill(200);
    textFont(font_medium);
    text("current", 5, 25);

    image(question, width - 140, 0); 
    image(eye, width - 90, 0);
    image(akey, width - 40, 0);


    fill(150, 240); 
    strokeWeight(1);
    stroke(255);
    
    textFont(font_bold); 
    
    if(mouseY >= 30) {
      mouseisinthehouseQuestion = false; 
      mouseisinthehouseEye = false; 
      mouseisinthehouseKey = false;
    } 
    
    // Icon columns are (w-140, w-100], (w-100, w-50] and (w-50, w]. These are the same ranges
    // clickChecker uses to open the panels.
    if(mouseisinthehouseQuestion && (mouseX <= width - 140 || mouseX > width - 100)) { 
      mouseisinthehouseQuestion = false;  
    } 
    
    if(mouseisinthehouseEye && (mouseX <= width - 100 || mouseX > width - 50)) { 
      mouseisinthehouseEye = false;   
    } 
    
    if(mouseisinthehouseKey && (mouseX <= width - 50 || mouseX > width)) { 
      mouseisinthehouseKey = false;   
    }


    if(mouseisinthehouseQuestion) {
      rect(width - 430, 30, 330, 290);

      fill(255);
      text("What's All This Then?", width - 420, 50); 

      textFont(font);
      text("Current is a real time data visualization of internet memes as they carry out lifecycle activities of birth, evolution, and decline in reaction to the daily news cycle.  Visualizing the capricious nature of public attention lets us spotlight missed opportunities in news coverage. \n\nThis project has been created by Jane Doe. She likes messing around with news, visualizations, news visualizations, and visualizations about news.  Like it?  Why don't you tell her! ", width - 420, 75, 310, 500);

      textFont(font_navigation);
      text("http://www.janedoe.example\njane.doe@mail.example", width - 420, 275);      
    }

    else if(mouseisinthehouseEye) {
      
      rect(width - 380, 30, 330, 375); 


      fill(255); 
      text("Time Interval at a Glance!", width - 370, 50);

      textFont(font); 
      text("Most successful meme \n \nMost fertalized meme \n \nMost carnivorous meme \n \nBest bets for journalism coverage", width - 370, 75, 310, 500);

      textFont(font_navigation);
      text(maxMeme, width - 360, 90, 310, 100);
      text(maxFertelized, width - 360, 125, 310, 100);
      text(maxCarnivorous, width - 360, 155, 310, 100);
      text(suggestion, width - 360, 180, 310, 220);

      textFont(font);
    }

    else if (mouseisinthehouseKey) {
      rect(width - 331, 30, 330, 400);

      fill(255);
      text("What's it all mean?", width - 320, 50);

      textFont(font); 

      strokeCap(SQUARE); 
      // Forty 6-pixel strips run from dark to white using the same colour mapping that Term.render
      // applies to myColor. Low myColor values therefore sit at the "High coverage" end on the
      // left.
      for(int i = 0; i < 40; i++) { 
        strokeWeight(6); 
        stroke(map(i, 0, 40, 10, 255), map(i, 0, 40, 0, 255), map(i, 0, 40, 100, 255)); 
        line(map(i, 0, 40, width - 300, width - 20), 70, map(i, 0, 40, width - 300, width - 20), 90);
      }

      textFont(font_navigation);
      text("High coverage", width - 305, 105); 
      text("Low coverage", width - 95, 105); 

      strokeWeight(1); 
      stroke(255);
      fill(150, 150, 200);
      // A wedge narrowing to the right stands for band thickness, from high interest on the left
      // to low interest on the right.
      beginShape();       
      vertex(width - 305, 130);
      vertex(width - 25, 140);
      vertex(width - 305, 150);
      endShape(CLOSE);

      fill(255);
      text("High interest", width - 305, 165); 
      text("Low interest", width - 90, 165); 

      noStroke();
      fill(sportsColor);
      ellipse(width - 290, 210, 20, 20);
      fill(255);
      text("Sports News", width - 270, 210);

      fill(entertainmentColor);
      ellipse(width - 290, 240, 20, 20);
      fill(255);
      text("Entertainment News", width - 270, 240);

      fill(businessColor);
      ellipse(width - 290, 270, 20, 20);
      fill(255);
      text("Business News", width - 270, 270);

      fill(healthColor);
      ellipse(width - 290, 300, 20, 20);
      fill(255);
      text("Health News", width - 270, 300);

      fill(internationalColor);
      ellipse(width - 130, 225, 20, 20);
      fill(255);
      text("International News", width - 110, 225);

      fill(nationColor);
      ellipse(width - 130, 255, 20, 20);
      fill(255);
      text("National News", width - 110, 255);

      fill(scitechColor);
      ellipse(width - 130, 285, 20, 20);
      fill(255);
      text("SciTech News", width - 110, 285);

      textFont(font); 
      fill(255);
      stroke(0);
      rect(width - 300, 335, 120, 25); 
      fill(0); 
      text("[SPACEBAR]", width - 276 , 353);

      textFont(font_navigation); 
      fill(255);
      text("Toggle data guides", width - 170, 350);

      fill(255);
      stroke(0);
      rect(width - 300, 375, 30, 25); 
      textFont(font); 
      fill(0); 
      text("[n]", width - 290 , 393);

      textFont(font_navigation); 
      fill(255); 
      text("Toggle news", width - 260, 390);
    }
  }

  /**
   * Opens the panel whose icon column contains mouseX. The column ranges do not overlap, so at
   * most one flag ends up true, and a click elsewhere on the bar leaves the flags unchanged.
   */
  public void clickChecker() {
    
    if(mouseX > width - 140 && mouseX <= width - 100) { 
      mouseisinthehouseQuestion = true;   
      mouseisinthehouseEye = false; 
      mouseisinthehouseKey = false; 
    }
    
    if(mouseX > width - 100 && mouseX <= width - 50) {  
      mouseisinthehouseQuestion = false;   
      mouseisinthehouseEye = true; 
      mouseisinthehouseKey = false;
    } 
    
    if(mouseX > width - 50 && mouseX <= width) {   
      mouseisinthehouseQuestion = false;   
      mouseisinthehouseEye = false; 
      mouseisinthehouseKey = true; 
    } 
    
  }

}

/**
 * One news story for one time column of a Term. Term creates a placeholder for every column, and
 * insertNews overwrites the fields of the columns that actually have news.
 */
class NewsItem {

  String Headline;
  String Keywords;
  String Category;
  int Score;
  
  /**
   * Only items marked true here are drawn or counted into a term's news total.
   */
  boolean newsExists;
  
  NewsItem(String head, String keywords, String category, int score) {
   
    Headline = head;
    Keywords = keywords;
    Category = category;
    Score = score;
    
    newsExists = false;
    
  }
  
  /**
   * Score / 20 clamped to 2..80. For example, 900 gives 45, 20 gives 1 raised to 2, and 5000 gives
   * 250 cut to 80.
   */
  public int getSize() { 
    return constrain(Score / 20, 2, 80);
  }

  /**
   * Draws a translucent circle outlined in the category colour, with white for unknown categories.
   * Its diameter is getSize()/2.8 truncated, so a size of 45 draws a 16-pixel circle.
   */
  public void render(int xPos, int yPos) { 
    fill(255, 50);
    
    smooth();
    
    if(Category.equals("international")) { 
      stroke(internationalColor); 
    } else if(Category.equals("nation")) { 
      stroke(nationColor);  
    } else if(Category.equals("scitech")) {
      stroke(scitechColor); 
    } else if(Category.equals("sports")) {
      stroke(sportsColor); 
    } else if(Category.equals("entertainment")) {
      stroke(entertainmentColor); 
    } else if(Category.equals("business")) { 
      stroke(businessColor); 
    } else if(Category.equals("health")) {
      stroke(healthColor); 
    } else {
      stroke(255, 255, 255); 
    }
    
    int radius = PApplet.parseInt((getSize() / 2.8f));
    
    ellipse(xPos, yPos, radius, radius);
  }

  /**
   * Larger filled halo used for terms that are themselves news items. The category colour at alpha
   * 40 keeps overlapping halos visible.
   */
  public void renderExtra(int xPos, int yPos) { 
    
    if(Category.equals("international")) {  
      fill(internationalColor, 40);
    } else if(Category.equals("nation")) { 
      fill(nationColor, 40); 
    } else if(Category.equals("scitech")) {
      fill(scitechColor, 40); 
    } else if(Category.equals("sports")) {
      fill(sportsColor, 40);   
    } else if(Category.equals("entertainment")) {
      fill(entertainmentColor, 40);  
    } else if(Category.equals("business")) {
      fill(businessColor, 40); 
    } else if(Category.equals("health")) {
      fill(healthColor, 40);  
    } else {
      fill(0, 255, 255);  
    }
    
    noStroke(); 
    strokeWeight(1); 
    stroke(255);
    
    smooth(); 
    
    // Scales Score from the 350..5000 range, divides by 30 and clamps to 2..85. For example, 2000
    // maps to about 1775, which becomes 59, and 350 or less ends at 2.
    int radius = PApplet.parseInt(constrain(map(Score, 350, 5000, 2, 5000) / 30, 2, 85));
    
    ellipse(xPos, yPos, radius, radius);
    
    
  }


}

/**
 * Detail view of one inspected term, limited to the columns where its band has thickness. It
 * stacks the term's news items and the sub-terms taken from its history strings onto a
 * noise-generated baseline. inspect must set its fields first, then call addNews, then
 * fillSubMemes.
 */
class SecondaryNavigator {

  String[] inspectorDate = {"temp"};
  
  /**
   * inspectorOverallTermLast is the baseline under the stack. inspectorOverallTerm becomes the top
   * of the last stacked item after cleanup.
   */
  int[] inspectorOverallTermLast;
  int[] inspectorOverallTerm;
  
  /**
   * One history string per visible column. Each has the form "name=score - name=score".
   */
  String[] termHistory;
  ArrayList subMemeList;
  
  /**
   * Number of visible columns. It must be set before any SecondaryTerm is created, because their
   * arrays are sized by it.
   */
  int localInterval;
  boolean isNews;
  int myColor;
  String secondaryName;
  int termTotal;
  float percentageCovered;
  boolean news_Lacking;
  String contributingTerms;
  
  
  SecondaryNavigator() {
   
    println("secondaryNav created");
    localInterval = 0;  
    subMemeList = new ArrayList();
    contributingTerms = "";
  } 
  
  /**
   * Splits column i's history on "-" and then on "=". For example, "war=10 - peace=4" gives
   * (war,10) and (peace,4). Each segment must contain "=", or indexing splitAgain[1] fails. A name
   * already in the list, news headlines included, gets its score placed in column i. A new name
   * creates a SecondaryTerm and is added to the related-topics text. cleanup then stacks
   * everything.
   */
  public void fillSubMemes() {
  
    for(int i = 0; i < termHistory.length; i++) {
      if(termHistory[i] != null) {
        String[] splitData = split(termHistory[i], "-");
        
        for(int j = 0; j < splitData.length; j++) {
          String[] splitAgain = split(trim(splitData[j]), "=");
          String sname = trim(splitAgain[0]);
          int sscore = PApplet.parseInt(trim(splitAgain[1]));
          
          int match = 0;
          int subright = 0;
          for(int m = 0; m < subMemeList.size(); m++) {
            SecondaryTerm astShort = (SecondaryTerm) subMemeList.get(m); 
            if(astShort.termName.equals(sname)) { 
              match = 1;
              subright = m;
            }
          }
          // When names repeat in the list, the linear search keeps the last match.
          if(match == 0) { // no existing term - create a new one
            
            subMemeList.add(new SecondaryTerm(sname, sscore, isNews, "none", i, localInterval, myColor));
            contributingTerms +=  "\n" + sname;
          } else {  // existing term - add a score to it
            SecondaryTerm exist = (SecondaryTerm) subMemeList.get(subright);
            exist.insertScore(sscore, i);
          }
        }
      }
    }
    
    cleanup();
    
  } //end fill submemes
  
  /**
   * order is the column index within the inspected slice, not within the full grid.
   */
  public void addNews(String head, String cat, int score, int order) {
 
    subMemeList.add(new SecondaryTerm(head, score, true, cat, order, localInterval, myColor));
  
  }
  
  
  /**
   * Stacks the items in list order. Each item's lastTermScores is set to the array "biggest",
   * which for later items is the previous item's termScores object itself, and its top is last +
   * absolute. For example, with baseline [300,310], item A with absolute [20,0] gets top
   * [320,310], and item B with [5,8] then sits on [320,310] with top [325,318]. The list must not
   * be empty.
   */
  public void cleanup() {
  
    boolean hasLast = true; 
    int hlast = 0; 
    // Copying the baseline into a new array keeps inspectorOverallTermLast itself unchanged while
    // items are stacked onto it.
    int[] biggest = new int[localInterval];
    for(int b = 0; b < biggest.length; b++) {
     biggest[b] = inspectorOverallTermLast[b]; 
    }
    
    for(int l = 0; l < subMemeList.size(); l++) {
      SecondaryTerm sitem = (SecondaryTerm) subMemeList.get(l); // get submeme //
      sitem.lastTermScores = biggest;
      int bmax = 0; 
      
      // maxDiff becomes the first column holding the item's largest absolute score.
      // memeLabelRender places the label there.
      for(int c = 0; c < localInterval; c++) {
        if(sitem.absoluteTermScores[c] > bmax) {
         bmax = sitem.absoluteTermScores[c]; 
         sitem.maxDiff = c;
        } 
        
        sitem.termScores[c] =  sitem.lastTermScores[c] + sitem.absoluteTermScores[c];
          
        // Records the index of the first non-news item. That item's lastTermScores become the new
        // baseline reference.
        if(!sitem.isNews && hasLast) {
          hasLast = false; 
          hlast = l;
        }
        
      }
     biggest = sitem.termScores;
     inspectorOverallTerm = sitem.termScores;
    }
    
    inspectorOverallTermLast = ((SecondaryTerm) subMemeList.get(hlast)).lastTermScores;
    
  }
  
  
  /**
   * Draws in this order: dim overlay, main panel, dark side panel (x 800..975), close box at
   * (937,60) sized 40 by 40, column lines spread over x 70..760 with dates only at both ends,
   * details text, overall outline, news halos, and finally the stacked items.
   */
  public void renderBottom() {
    
    fill(255, 150);
    rect(0, 0, width, height);
    stroke(100);
    strokeWeight(3);
    rectMode(CORNERS);
    fill(255, 220);
    rect(25, 100, 975, height - 25);
    
    fill(100);
    noStroke();
    rect(800, 100, 975, height - 25);
    rectMode(CORNER);
    
    fill(100);
    noStroke();
    rect(937, 60, 40, 40);
    
    stroke(255);
    line(946, 67, 968, 90);
    line(968, 67, 946, 90);
    
    
    
    for(int i = 0; i < localInterval; i++) {
     fill(0, 50);
     stroke(0, 50);
     strokeWeight(1);
     line(map(i, 0, localInterval - 1, 70, 760), 200, map(i, 0, localInterval - 1, 70, 760), height - 50);
      
     if(i == 0 || i == localInterval - 1) {
      rectMode(CORNER);
      textFont(font);
      text(inspectorDate[i], map(i, 0, localInterval - 1, 70, 760) - 15, 170, 50, 200);
      
     }
    }
    
    
    
    textFont(font_medium);
    fill(100);
    text(secondaryName, 40, 140);
    
    textFont(font_italic);
    fill(100);
    text("Anatomical Details", 40, 160);
    
    memeDetails();
    
    strokeWeight(20);
    strokeJoin(ROUND);
    strokeCap(ROUND);
    fill(map(myColor, 0, 255, 10, 255), map(myColor, 0, 255, 0, 255), map(myColor, 0, 255, 100, 255));
    stroke(map(myColor, 0, 255, 10, 255), map(myColor, 0, 255, 0, 255), map(myColor, 0, 255, 100, 255));
    
    // curveVertex needs the first and last points repeated as control points. The path runs
    // right-to-left along the baseline and then left-to-right along the top, which outlines the
    // whole stack as one closed shape.
    beginShape(); 
      curveVertex(760, inspectorOverallTermLast[localInterval - 1]);
      
      for(int i = localInterval - 1; i >= 0; i--) {
         curveVertex(map(i, 0, localInterval - 1, 70, 760), inspectorOverallTermLast[i]); 
      }
      
      curveVertex(70, inspectorOverallTermLast[0]); 
      
      curveVertex(70, inspectorOverallTerm[0]);
      
      for(int i = 0; i < localInterval; i++) { 
        curveVertex(map(i, 0, localInterval - 1, 70, 760), inspectorOverallTerm[i]); 
      }
      
      curveVertex(750, inspectorOverallTerm[localInterval - 1]); 
      
   endShape();
   
   line(760, inspectorOverallTermLast[localInterval - 1], 760, inspectorOverallTerm[localInterval - 1]);
    
    // DRAW SUBMEMES //
    
    noStroke();
    strokeJoin(ROUND);
    strokeCap(ROUND);
    for(int i = 0; i <= subMemeList.size() - 1; i++) {
      SecondaryTerm tempShort = (SecondaryTerm) subMemeList.get(i);
      if(tempShort.isNews) {
       // Halo diameter is the news score divided by 1.05, at least 40. It is centred at the middle
       // of the news item's own stacked band.
       int diam = constrain(PApplet.parseInt(tempShort.absoluteTermScores[tempShort.newsOrder] / 1.05f), 40, 1000);
       int h = tempShort.absoluteTermScores[tempShort.newsOrder] / 2 + tempShort.lastTermScores[tempShort.newsOrder] - 5;
       ellipse(map(tempShort.newsOrder, 0, localInterval - 1, 70, 760), h, diam, diam);
      }
    }
    
    
     
      
    renderTop();
    
  
  } 
  
  /**
   * Draws term bands first, then news circles over them, then term labels last so no shape covers
   * them.
   */
  public void renderTop() { 
    // DRAW SUBMEMES //
    for(int i = 0; i <= subMemeList.size() - 1; i++) {
      SecondaryTerm tempShort = (SecondaryTerm) subMemeList.get(i);
      if(!tempShort.isNews) {
        tempShort.render();
      }
    }
    
    
    for(int i = 0; i <= subMemeList.size() - 1; i++) {
      SecondaryTerm tempShort = (SecondaryTerm) subMemeList.get(i);
      if(tempShort.isNews) {
        tempShort.render();
      }
    }
    
    
    // DRAW NAMING LABELS //
    for(int i = 0; i <= subMemeList.size() - 1; i++) {
      SecondaryTerm tempShort = (SecondaryTerm) subMemeList.get(i);
      if(!tempShort.isNews) {
      
        tempShort.memeLabelRender();
      }
    }
    
    
    
  }
  
  /**
   * Interest depends on termTotal: above 700 is high, above 200 medium, otherwise low. Coverage:
   * below 1% is very low; below 3% or news_Lacking is low; below 7% is medium; anything else is
   * high. The advice compares the two scores; for example, interest 3 with coverage 1 gives "Cover
   * this meme".
   */
  public void memeDetails() {
  
    
    textFont(font_italic); 
    fill(255, 100);
    stroke(255, 100);
    strokeWeight(1);
    
    text("Taxonomy", 880, 160);
    line(810, 165, 960, 165);
    
    String strength;
    int strengthScore;
    
    String interestLevel;
    int interestScore;
    
    if(termTotal > 700) {
      interestLevel = "High Interest";
      interestScore = 3;
    } else if(termTotal > 200) {
      interestLevel = "Medium Interest";
      interestScore = 2;
    } else {
      interestLevel = "Low Interest";
      interestScore = 1;
    }
    
    if(percentageCovered < 1) {
      strength = "Very Low Coverage";  
      strengthScore = 1;
    } else if( percentageCovered < 3 || news_Lacking) {
      strength = "Low Coverage";
      strengthScore = 1;
    } else if(percentageCovered < 7) {
      strength = "Medium Coverage"; 
      strengthScore = 2;
    } else {
      strength = "High Coverage"; 
      strengthScore = 3;
    } 
    
    
    
    String action = "";
    String random = "";
    
    if(interestScore > strengthScore) {
      action = "Cover this meme. There is significant untapped interest here waiting for media coverage.";
    } else if(strengthScore == 3) {
      action = "Don't bother covering this meme. It is already saturated with media coverage for this level of interest.";
    } else if(strengthScore == 2 && interestScore == 2) { 
      action = "Consider covering this meme. There may still be room for more media coverage despite the current levels.";
    } else if(strengthScore == 2 && interestScore == 1){ 
      action = "Don't bother covering this meme. It is already saturated with media coverage for this level of interest.";
    } else if(strengthScore == 1 && interestScore == 1){ 
      action = "Consider covering this meme. There may still be room for more media coverage despite the relatively low level of interest."; 
    } else { 
      action = "Missed something";  
    }
    
    textFont(font_bold); 
    fill(255); 
    text("Interest", 810, 195);
    text("Media Coverage", 810, 235); 
    text("Reccomendation", 810, 280);
    text("Related Topics", 810, 390);
    
    textFont(font);
    text(termTotal + " (" + interestLevel + ") ", 810, 210);
    // The percentage is shown truncated to a whole number.
    text(PApplet.parseInt(percentageCovered) + "% (" + strength + ") ", 810, 250);
    
    text(action, 810, 285, 150, 1000);
    text(contributingTerms, 810, 380, 150, 1000);
  
    
    
}
  
  
  /**
   * Empties the sub-term list and builds a baseline of values from 270 to 399, one per entry of
   * inspectorDate. inspectorDate must already hold the slice. The noise inputs start from the same
   * value on every call, so the baseline shape repeats within a run.
   */
  public void initializeInspector() {
    
    for(int i = subMemeList.size() - 1; i >= 0; i--) {
      subMemeList.remove(i);
    }
    
    float xnoise = .1f;
    int[] newArray = new int[inspectorDate.length];
    
    for(int i = 0; i < inspectorDate.length; i++) {
      xnoise += 50;
      newArray[i] = PApplet.parseInt(noise(xnoise) * 130) + 270;
    }
    
    inspectorOverallTermLast = newArray;
    
    
  }
  
  /**
   * Only a click inside the 40-by-40 close box leaves the inspector. Every other click is ignored
   * in this mode.
   */
  public void clickTracker() {
     if(mouseX > 937 && mouseX < 977 && mouseY > 60 && mouseY < 100) {
       println("I don't want a meme anymore!");
       inspecting = false;
     } 
  
  }

} // end secondary navigator class //

// supporting cast //

class SecondaryTerm {

  int[] absoluteTermScores;
  int[] termScores;
  int[] lastTermScores;
  String termName;
  String shortName;
  boolean isNews;
  int localInterval;
  int myColor;
  int newsScore;
  int newsOrder;
  int termTotal;
  String newsCategory;
  int maxDiff;
  
  /**
   * News names longer than 22 characters are shortened to their first 21 characters plus "...".
   * newsOrder is kept only for news items, and the first score is placed in column orderN.
   */
  SecondaryTerm(String name, int score, boolean news, String newsCat, int orderN, int interval, int mycolor) {
  
    termName = name;
    isNews = news;
    if(isNews && termName.length() > 22) {
      shortName = termName.substring(0, 21);
      shortName += "...";
    } else {
      shortName = termName;
    }
    localInterval = interval; 
    myColor = mycolor;
    newsOrder = 0;
    if(isNews) {
      newsOrder = orderN;
    }
    
    newsCategory = newsCat;
    
    termScores = new int[localInterval];
    lastTermScores = new int[localInterval];
    absoluteTermScores = new int[localInterval];
    
    for(int i = 0; i < termScores.length; i++) {
     termScores[i] = 0;
     lastTermScores[i] = 0;
     absoluteTermScores[i] = 0;
    }
    
    
    
    insertScore(score, orderN);
  }
  
  /**
   * Replaces the value in the column rather than adding to it. Term scores are multiplied by 2.2
   * (10 becomes 22). News scores are clamped to 10..750 and divided by 8 (2000 becomes 93).
   */
  public void insertScore(int score, int ordering) { 
    
    newsScore = score;
    
    if(!isNews) {
      absoluteTermScores[ordering] = PApplet.parseInt(score * 2.2f);
      
    } else {
      absoluteTermScores[ordering] = constrain(score, 10, 750) / 8;
    }
 }
  
  public void render() { 
    
    if(!isNews) {
      
      // myColor near white (above 230) would vanish against the white fill, so the outline
      // switches to black.
      if(myColor > (255 - 25)) {
        stroke(0);
        
      } else {
          stroke(map(myColor, 0, 255, 10, 255), map(myColor, 0, 255, 0, 255), map(myColor, 0, 255, 100, 255)); 
      }
      strokeWeight(3);
      
      fill(255);
      beginShape();  
        curveVertex(70, termScores[0]);
        for(int i = 0; i < termScores.length; i++) { 
         curveVertex(map(i, 0, termScores.length - 1, 70, 760), termScores[i]);
        } 
        curveVertex(760, termScores[localInterval - 1]); 
          curveVertex(760, lastTermScores[localInterval - 1]); 
        
        // After the top curve runs left to right, the baseline is traced back right to left to
        // close the band. The extra line closes the left edge.
        for (int i = lastTermScores.length - 1; i >= 0; i--) 
        { 
         curveVertex(map(i, 0, lastTermScores.length - 1, 70, 760), lastTermScores[i]); 
        }
        curveVertex(70, lastTermScores[0]);
      endShape();
      
      line(70, lastTermScores[0], 70, termScores[0]);
      
    } else { 
      
      strokeWeight(2);
      stroke(map(myColor, 0, 255, 10, 255), map(myColor, 0, 255, 0, 255), map(myColor, 0, 255, 100, 255));
       
      if(newsCategory.equals("international")) { 
        fill(internationalColor); 
      } else if(newsCategory.equals("nation")) {
        fill(nationColor); 
      } else if(newsCategory.equals("scitech")) {
        fill(scitechColor); 
      } else if(newsCategory.equals("sports")) {
        fill(sportsColor); 
      } else if(newsCategory.equals("entertainment")) {
        fill(entertainmentColor); 
      } else if(newsCategory.equals("business")) {
        fill(businessColor); 
      } else if(newsCategory.equals("health")) {
        fill(healthColor); 
      } else {
        fill(0, 255, 255); 
      }
      
      // The news circle sits at the middle of its stacked band. News scores above 3500 get a small
      // cross, and a leader line leads to a label rotated -5π/16.
      int diameter = constrain(absoluteTermScores[newsOrder] / 2, 4, 1000);
      int h = absoluteTermScores[newsOrder] / 2 + lastTermScores[newsOrder] - 5;
      
      int x = PApplet.parseInt(map(newsOrder, 0, localInterval - 1, 70, 760));
      ellipse(x, h, diameter, diameter);
      
      if(newsScore > 3500) {
        strokeWeight(1);
        stroke(0, 100);
        line(x - 2, h, x + 2, h);
        line(x, h - 2, x, h + 2);
      }
      
      
      
      strokeWeight(1);
      stroke(50);
      line(x, h - (diameter / 2), x - 10, h - (diameter / 2) - 40);
      rectMode(CORNER);
      textFont(font_small);
      fill(50);
      pushMatrix();
        translate(x - 10, h - (diameter / 2 ) - 40);
        rotate(-5 * PI / 16);
        text(shortName, 0, 0);
      popMatrix();
      
    }
    
  } 
  
  /**
   * Anchors the label at the maxDiff column, halfway up the band. The text is rotated π/5.2 and
   * runs down and to the right below the band.
   */
  public void memeLabelRender() {
  
   int x = PApplet.parseInt(map(maxDiff, 0, localInterval - 1, 70, 760));
   int y = lastTermScores[maxDiff] + absoluteTermScores[maxDiff] / 2;
   
   strokeWeight(1);
   stroke(50); 
   fill(50);
   
   line(x, y, x - 20, lastTermScores[maxDiff] + 80);
   ellipse(x, y, 4, 4);
   rectMode(CORNER);
   textFont(font_small);
   fill(50);
    pushMatrix();
      translate(x - 20, lastTermScores[maxDiff] + 85);
      rotate(PI / 5.2f);
      text(shortName, 0, 0);
    popMatrix();
  
  
  }
  
  public void printContents() {
    print(termName + ": ");
    
    for(int i = 0; i < termScores.length; i++) {
      print(termScores[i] + "-"); 
    }
    
    println("");
  }

}
  

/**
 * One band of the main view. Its raw scores are stacked on the previous term's top. cleanup
 * converts them to screen y and computes totals, coverage, colour and the popup position.
 * topRender counts down the popup's display time.
 */
class Term {

  int[] termScores;
  int[] lastTermScores;
  String[] termHistory;
  NewsItem[] newsArray;
  /**
   * Frame countdown. highlight sets it to 20, and topRender draws the popup and decrements it each
   * frame. When it reaches 1, somethingSelected is cleared.
   */
  int selected;
  String termName; 
  String all_terms;
  boolean isNews;
  String isNews_headline;
  int myColor;
  int termTotal;
  int newsTotal;
  boolean news_Lacking;
  
  int xPointer;
  int yPointer;
  int xBox;
  int yBox;
  int xBox1;
  int yBox1;
  int xText;
  int yText;
  int xLink;
  int boxHeight;
  int boxWidth;
  float percentageCovered;


  /**
   * last_scores is the raw top of the previous term, or zeros for the first term, and it seeds
   * both edges of this band. insertNews runs before insertScore so that the news size is already
   * in newsArray when the score is added.
   */
  Term(int ordering, String name, int score, int[] last_scores, String all_terms_string, String news_is, String news_has, String news_headline, int news_score, String news_category, String news_history) {
    
    termName = name;
    
    myColor = 255;
    
    isNews = PApplet.parseBoolean(news_is);
    selected = 0;
    newsTotal = 1;
    termTotal = 1;
    percentageCovered = 0;
    news_Lacking = false;
    
    termHistory = new String[interval];
    isNews_headline = " ";
    
    newsArray = new NewsItem[interval];
    for(int i = 0; i < newsArray.length; i++) {
      newsArray[i] = new NewsItem("none", "none", "none", 0);
    }

    insertNews(PApplet.parseBoolean(news_has), ordering, news_headline, PApplet.parseInt(news_score), news_category);

    termScores = new int[interval];
    lastTermScores = new int[interval];
    
    for(int l = 0; l < termScores.length; l++) {
      termScores[l] = last_scores[l];
      lastTermScores[l] = last_scores[l];
    }

    all_terms = all_terms_string.replace('-', '\n');

    if(!isNews) {
      boxWidth = termName.length();
    } else {
      boxWidth = isNews_headline.length();
    }
    
    if(!isNews) {
      insertScore(score, ordering, news_history);
    } else {
      insertScore(newsArray[ordering].getSize(), ordering, news_history);
    }
    
    /// Calculate most carnivorous term ///// 
    
    int temp = all_terms_string.split("-").length - 1;
    if(maxCarnivorousNumber < temp) {
     maxCarnivorousNumber = temp; 
     maxCarnivorous = termName;
    }
  } 

  /**
   * Non-news terms add score × 1.8 plus that column's news size; for example, 100 + 90 + 45 = 235
   * for score 50 and news size 45. News terms add only news size / 7. The history string for the
   * column is replaced.
   */
  public void insertScore(int score, int ordering, String history) {

    // Update Score //

    if(!isNews) {
      termScores[ordering] = (termScores[ordering] + PApplet.parseInt(score * 1.8f)) + newsArray[ordering].getSize();
      
    } else {
      termScores[ordering] = (termScores[ordering] +  (newsArray[ordering].getSize() / 7));
    }

    termHistory[ordering] = history;

  }
  
  /**
   * Does nothing when exists is false. Otherwise it overwrites the column's placeholder item. A
   * term that is itself news also takes the headline for its popup.
   */
  public void insertNews(boolean exists, int order, String head, int score, String category) {
    
    if(exists) {
      newsArray[order].newsExists = true;
      newsArray[order].Headline = head;
      newsArray[order].Score = score; 
      newsArray[order].Category = category; 
      
      if(isNews) {
      
        isNews_headline = head;
      }
    }
    
  } 

  public void render() {
  
    if(!isNews) {
      
      stroke(220);
      strokeWeight(1); 
      
      // Maps myColor through the same formula as the key gradient. Lower myColor, meaning higher
      // coverage, gives a darker band.
      fill(map(myColor, 0, 255, 10, 255), map(myColor, 0, 255, 0, 255), map(myColor, 0, 255, 100, 255));
      
      if(selected > 1) {
       fill(0); 
      }
      
      beginShape();  
        curveVertex(0, termScores[0]);
        
        for(int i = 0; i < termScores.length; i++) { 
          curveVertex(map(i, 0, termScores.length - 1, 0, width), termScores[i]); 
        } 
        
        curveVertex(width, termScores[interval - 1]); 
        curveVertex(width, lastTermScores[interval - 1]); 
        
        for (int i = lastTermScores.length - 1; i >= 0; i--) 
        { 
         curveVertex(map(i, 0, lastTermScores.length - 1, 0, width), lastTermScores[i]); 
        }
        curveVertex(0, lastTermScores[0]);
      endShape();
     
      if(showNews) {
        fill(0, myColor);
        stroke(255);
        
        // Each news circle is centred vertically halfway between the band's two edges in its
        // column.
        for(int i = 0; i < newsArray.length; i++) {
          if(newsArray[i].newsExists) {
            newsArray[i].render((PApplet.parseInt(map(i, 0, interval - 1, 0, width))), (termScores[i] - lastTermScores[i]) / 2 + lastTermScores[i]);
          }
        }  
      }
    } 


  }
  
  public void isNewsRender() {
    
    for(int i = 0; i < newsArray.length; i++) {
      if(newsArray[i].newsExists) {
        newsArray[i].renderExtra((PApplet.parseInt(map(i, 0, interval - 1, 0, width))), ((termScores[i] - lastTermScores[i]) / 2) + lastTermScores[i]);
      }
    }
    
  }

  
  /**
   * Draws the popup at the position cleanup computed. The "Inspect This Meme!" strip spans
   * xText+5..xLink horizontally and yText+60..yText+85 vertically, the same bounds inspect tests
   * for a click.
   */
  public void topRender() {
    if(selected != 0) {
      fill(100);
      stroke(100); 
      ellipse(xPointer,yPointer, 5, 5);
      
      strokeWeight(2);
      line(xPointer,yPointer, xBox, yBox);
      strokeWeight(1);
      
      rectMode(CORNERS);
      fill(255, 220);
      rect(xBox, yBox, xBox1, yBox1);
      
      
      
      String popularity;
      if(termTotal > 700) {
       popularity = "High Interest"; 
      } else if(termTotal > 200) {
       popularity = "Medium Interest";
      } else {
       popularity = "Low Interest"; 
      } 
      
            
      String newscoverage;
      if(percentageCovered < 1) {
        newscoverage = "Very Low Media Coverage"; 
      } else if( percentageCovered < 3 || news_Lacking) {
        newscoverage = "Low Media Coverage"; 
      } else if(percentageCovered < 7) {
        newscoverage = "Medium Media Coverage"; 
      } else {
        newscoverage = "High Media Coverage"; 
      }
      
      
      
      if(!isNews) {
        fill(150); 
        noStroke();
        
        rect(xText + 5, yText + 60, xLink , yText + 85);
       
        rectMode(CORNER);
        textFont(font); 
        fill(0);
        text("Term:", xText + 20, yText + 10);
        text("Interest:", xText + 9, yText + 30);
        text("Coverage:", xText + 5, yText + 50);
        
        
        
        
        
        fill(100);
        text(termName, xText + 70, yText, 350, 300);
        text(popularity, xText + 70, yText + 20, 350, 300);
        text(newscoverage, xText + 70, yText + 40, 350, 300);
        
        fill(255);
        textFont(font_bold); 
        text("Inspect This Meme!", xText + 10, yText + 68, 350, 300);
        
      } else {
        rectMode(CORNER);
        textFont(font); 
        fill(0);
        text("Unsuccessfull News Item", xText + 10, yText + 10);
        text("headline:", xText + 10, yText + 30);
                
        fill(100);
        text(isNews_headline, xText + 70, yText + 20, 400, 300);
      }
      
      selected--;
      selected = constrain(selected, 0, 1000);
      if(selected == 1) {
        somethingSelected = false; 
      }
    }
  }

  public void printContents() {
    print(termName + ": ");
    
    for(int i = 0; i < termScores.length; i++) {
      print(termScores[i] + "-"); 
    }
    
    println("");
  }
  
  /**
   * Must run once, after all rows of the term are inserted. termTotal sums the raw thickness of
   * every column, starting from 1. Each edge is then mapped from raw 0..920 to topMargin..height
   * and clamped; for example, raw 460 with margin 100 and height 700 becomes 400.
   */
  public void cleanup() {
    int biggestDifference = 0;
    for(int i = 0; i <= lastTermScores.length - 1; i++) {
      
      termTotal = termTotal + (termScores[i] - lastTermScores[i]);
      
      if(termTotal > maxMemeNumber && !isNews) {
        maxMemeNumber = termTotal;
        maxMeme = termName;
      }
      
      termScores[i] = constrain(PApplet.parseInt(map(termScores[i], 0, 920, topMargin[i], height)), 0, height - bottomMargin[i]);
      lastTermScores[i] = constrain(PApplet.parseInt(map(lastTermScores[i], 0, 920, topMargin[i], height)), 0, height - bottomMargin[i]);
      
      int difference = termScores[i] - lastTermScores[i];
      
      // With >=, the last column with the greatest mapped thickness holds the pointer. The box
      // opens toward the screen centre, so with xPointer 200 it spans from 250 to 200 + 150 +
      // max(boxWidth × 6, 140).
      if(difference >= biggestDifference) {
        biggestDifference = difference;
        
        yPointer = termScores[i] - (difference / 2);
        xPointer = PApplet.parseInt(map(i, 0, termScores.length - 1, 0, width));
        
        int yEnd;
        if(!isNews) {
          yEnd = 150;
        } else {
          yEnd = 100;
        }
          
           
        if(xPointer <= width / 2) {
          
          xBox = xPointer + 50;
          xBox1 = xPointer + 150 + (constrain(boxWidth * 6, 140, 1000));
          
          xText = xBox + 5;
          xLink = xBox1 - 10;
        } else { 
          xBox = xPointer - 50;
          xBox1 = ( xPointer - 150 - constrain(boxWidth * 6, 140, 1000));
          
          // When the box opens to the left, xText and xLink are taken from the opposite corners,
          // so xText stays left of xLink for the hit test.
          xText = xBox1 + 5;
          xLink = xBox - 10;
        }
         
        if(yPointer <= height / 2) {
          yBox = yPointer + 50;
          yBox1 = yPointer + yEnd;
          
          yText = yBox + 6;
           
        } else { 
          yBox = yPointer - 50;
          yBox1 = yPointer - yEnd;     
          yText = yBox1 + 6;
        }
        
      }
    }
    
    
    // Calculate News // 
    
    for(int i = 0; i <= interval - 1; i++) {
      // newsTotal starts at 1 and adds the Score of every column that has news.
      if(newsArray[i].newsExists) {
        
        newsTotal = newsTotal + newsArray[i].Score;
      }
    }
    
    float d;
    
    if(newsTotal > maxFertelizedNumber && !isNews) {
      maxFertelizedNumber = newsTotal;
      maxFertelized = termName;
    }
    
    // d comes from integer division, so it is truncated. With term total 800 and news total 9, d =
    // 1, myColor = 232, and the term is added to suggestion. In the other branch d is the
    // term-to-news percentage; for example, 300 and 2000 give 15 and myColor 0.
    if(termTotal >=  newsTotal) {
      d = (newsTotal * 100) / termTotal;
      news_Lacking = true;
      myColor = PApplet.parseInt(map(constrain(d, 0, 5), 0, 5, 255, 140));
      percentageCovered = d;
      if(d <= 2) {
        suggestion += " \n" + termName;
      }
      
    } else {
      d = (termTotal * 100) / newsTotal;
      myColor = PApplet.parseInt(map(constrain(d, 0, 15), 0, 15, 140, 0));
      percentageCovered = d;
    }
    
    
    
  }


  
}



/**
 * Builds the Term list from the parallel row arrays and handles drawing, hit-testing and opening
 * the inspector.
 */
class TermSystem {

  ArrayList terms;

  TermSystem() {
    
    topMargin = new int[interval];
    bottomMargin = new int[interval];
    
    // The margins must exist before any cleanup maps scores.
    calculateMargins();
    
    println("Making a term system");
    terms = new ArrayList();

    int[] newArray = new int[interval];

    for(int b = 0; b < newArray.length; b++) {
      newArray[b] = 0;
    }
    
    String dump = null;


   // Consecutive rows with the same name build one Term. A name that reappears after a different
   // name starts a new Term.
   for(int j = 0; j < name.length; j++) {
      
     if(!name[j].equals(dump)) { // add new meme // 
       if(terms.size() >= 1) {
         Term lastTerm = (Term) terms.get(terms.size() - 1);
         // The copy is taken before cleanup maps the scores to screen values, so the next term
         // stacks on the previous term's raw top. The Term constructor copies these values into
         // its own arrays, so newArray can be reused.
         arraycopy(lastTerm.termScores, newArray);
         lastTerm.cleanup();
       }
       
       terms.add(new Term(PApplet.parseInt(order[j]), name[j], PApplet.parseInt(score[j]), newArray, all_terms[j], is_news[j], has_news[j], news_headline[j], PApplet.parseInt(news_score[j]), news_category[j], term_history[j]));
       dump = name[j]; 
       
     } else {
        Term lastTerm = (Term) terms.get(terms.size() - 1);
        lastTerm.insertNews(PApplet.parseBoolean(has_news[j]), PApplet.parseInt(order[j]), news_headline[j], PApplet.parseInt(news_score[j]), news_category[j]);
       lastTerm.insertScore(PApplet.parseInt(score[j]), PApplet.parseInt(order[j]), term_history[j]);
        
     }

   }
    
    // The final term has no following name to trigger its cleanup, so it is cleaned up here.
    Term lastTerm = (Term) terms.get(terms.size() - 1); 
    lastTerm.cleanup();
  
  } 
  
  
  /**
   * News-only halos are drawn first so bands cover them. Popups are drawn last so they sit above
   * every band.
   */
  public void display() { 
   
    
      // Run the systems //
      if(showNews) {
        for(int t = 0; t <= terms.size() - 1; t++) { 
          Term tempTerm = (Term) terms.get(t);
          
          if(tempTerm.isNews) {
            tempTerm.isNewsRender();
          }
          
        }
      }
    
    for(int t = 0; t <= terms.size() - 1; t++) { 
      Term tempTerm = (Term) terms.get(t);
      
      if(!tempTerm.isNews) {
        
        tempTerm.render();
      }
    }
    
    for(int t = 0; t <= terms.size() - 1; t++) { 
      Term tempTerm = (Term) terms.get(t);
      tempTerm.topRender();
    }
  
  }

  /**
   * Converts mouseX to a fractional column and interpolates each term's two edges between the
   * neighbouring columns. With 11 columns and width 1000, mouseX 250 lies between columns 2 and 3;
   * top values 400 and 500 give topY 450. Screen y grows downward, so a hit needs bottomY <=
   * mouseY <= topY. When several terms match, the last one in the list stays selected.
   */
  public void highlight() {
   
    float x = map(mouseX, 0, width, 0, interval - 1);
    int floor = floor(x);
    int ceil = ceil(x);
    
    int floorX = PApplet.parseInt(map(floor, 0, interval - 1, 0, width));
    int ceilX = PApplet.parseInt(map(ceil, 0, interval - 1, 0, width)); 
    // on a grid line floor and ceil coincide; avoid dividing by zero
    float spanX = max(ceilX - floorX, 1);
    
    for(int t = 0; t <= terms.size() - 1; t++) { 
      Term tempTerm = (Term) terms.get(t);
       
        // top line //
       
       float slopeTop = (tempTerm.termScores[ceil] - tempTerm.termScores[floor]) / spanX;
       float bTop = tempTerm.termScores[floor] - (slopeTop * floorX);
       float topY = (slopeTop * mouseX) + bTop;
       
       // bottom //
       float slopeBottom = (tempTerm.lastTermScores[ceil] - tempTerm.lastTermScores[floor]) / spanX;
       float bBottom = tempTerm.lastTermScores[floor] - (slopeBottom * floorX);
       float bottomY = (slopeBottom * mouseX) + bBottom;
      
      if(mouseY <= topY) {
       if(mouseY >= bottomY) {
        
         if(somethingSelected) {
          Term last = (Term) terms.get(currentSelected);
          last.selected = 0;
         }
         
         currentSelected = t;
         somethingSelected = true;
        
         tempTerm.selected = 20;  
       }
     } 
    }
  
  }
  
  /**
   * A click on the popup's inspect strip opens the inspector for the columns where the band has
   * thickness. For thicknesses [0,0,5,3,0], the scans give firstChange 1 and lastChange 4, so one
   * empty column can remain on each side. The fields are set before addNews and fillSubMemes
   * because SecondaryTerm arrays are sized by localInterval. News items are added first so they
   * sit lowest in the stack.
   */
  public void inspect() {
    Term currentLoaded = (Term) terms.get(currentSelected);
    
    if(mouseX > currentLoaded.xText + 5 && mouseX < currentLoaded.xLink && mouseY > currentLoaded.yText + 60  && mouseY < currentLoaded.yText + 85) {
       println("i want meme!");
       
       inspecting = true;
       
       
       
       int[] counter = new int[interval];
       int firstChange = 0; 
       int lastChange = interval - 1; 
       boolean getOutFirst = false; 
       boolean getOutLast = false;
       
       for(int i = 0; i < interval; i++) {
         counter[i] = currentLoaded.termScores[i] - currentLoaded.lastTermScores[i];
       }
       
       for(int i = 0; i < interval; i++) {
         if( counter[i] == 0 && !getOutFirst) {
          firstChange = i;
         } else {
           getOutFirst = true;
         }
       }
       
       for(int i = interval - 1; i >= 0; i--) {
         if( counter[i] == 0 && !getOutLast) {
          lastChange = i;
         } else {
           getOutLast = true;
         }
       }
       
       secondaryNavBar.inspectorDate = subset(date, firstChange, lastChange - firstChange + 1); 
       secondaryNavBar.initializeInspector();
       secondaryNavBar.termHistory = subset(currentLoaded.termHistory, firstChange, lastChange - firstChange + 1);
       secondaryNavBar.localInterval = secondaryNavBar.inspectorDate.length;
       secondaryNavBar.isNews = currentLoaded.isNews;
       secondaryNavBar.myColor = currentLoaded.myColor;
       secondaryNavBar.secondaryName = currentLoaded.termName;
       secondaryNavBar.termTotal = currentLoaded.termTotal;
       secondaryNavBar.percentageCovered = currentLoaded.percentageCovered;
       secondaryNavBar.news_Lacking = currentLoaded.news_Lacking;
       secondaryNavBar.contributingTerms = "";
       
       // o is the column index relative to firstChange, which matches the sliced history and
       // dates.
       int o = 0;
       for(int n = firstChange; n <= lastChange; n++) {
         // add news //
         if(currentLoaded.newsArray[n].newsExists) {
           secondaryNavBar.addNews(currentLoaded.newsArray[n].Headline, currentLoaded.newsArray[n].Category, currentLoaded.newsArray[n].Score, o);
         }
         o++;
       }
       
       secondaryNavBar.fillSubMemes();
       
    } else {
     // A click outside the strip is treated as a new highlight attempt.
     termSystem.highlight(); 
    }
   
   
  } 
  
  /**
   * noise() returns values from 0 up to 1, so temp ranges over 0..124. Clamping to at least 50 and
   * adding 40 puts each top margin between 90 and 165 pixels. The inputs are fixed, so the margins
   * are the same for every TermSystem built in one run.
   */
  public void calculateMargins() { // Calculate Margins // 
  
   float xnoise = .1f;
    
    for(int i = 0; i < topMargin.length; i++) {
      xnoise += 50;
      int temp = PApplet.parseInt(noise(xnoise) * 125);
      topMargin[i] = constrain(temp, 50, height) + 40; 
    }
    
  
  }

}


// end classes

  static public void main(String args[]) {   PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "Current62" });  }}
