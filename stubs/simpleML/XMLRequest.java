// Stand-in for the simpleML library's XMLRequest, which no registry serves. It holds only what the
// sketch calls: fetch a URL on a background thread, parse the answer with the JDK's XML parser,
// hand it to the parent's netEvent(XMLRequest), and give back the text of the elements by name.
package simpleML;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import processing.core.PApplet;

public class XMLRequest {

  PApplet parent;
  String url;
  Document document;

  public XMLRequest(PApplet parent, String url) {
    this.parent = parent;
    this.url = url;
  }

  public void makeRequest() {
    new Thread(() -> {
      try (InputStream in = new URL(url).openStream()) {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        parent.getClass().getMethod("netEvent", XMLRequest.class).invoke(parent, this);
      } catch (Exception e) {
        System.err.println("XMLRequest " + url + " failed: " + e);
        e.printStackTrace();
      }
    }).start();
  }

  public String[] getElementArray(String name) {
    NodeList nodes = document.getElementsByTagName(name);
    ArrayList<String> texts = new ArrayList<String>();
    for (int i = 0; i < nodes.getLength(); i++) {
      texts.add(nodes.item(i).getTextContent());
    }
    return texts.toArray(new String[0]);
  }
}
