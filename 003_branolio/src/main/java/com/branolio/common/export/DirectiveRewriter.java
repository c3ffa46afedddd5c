/*
 * Moves FreeMarker square-bracket directives that sit inside DOM text nodes up to the level where
 * they can wrap whole elements. collectDirectiveTags gathers, in document order, the text nodes
 * holding a single opening or closing list, macro, compress or if-family tag. processDirectives
 * pairs each closing tag with the opening tags before it and finds the deepest node holding both.
 * spliceDirective then re-inserts each tag's text as its own text node at that level, changing the
 * DOM in place.
 */
package com.branolio.common.export;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DirectiveRewriter {

  private static final List<String> directives = Arrays.asList(
          "list", "macro", "compress");

  /**
   * With a name filled in and DOTALL, the greedy first group makes the match use the last "[#name"
   * in the text, and group 2 runs to the last "]"; for "a [#list xs as x] b" the groups are "a ",
   * "[#list xs as x]" and " b".
   */
  private static final String startTagFormat = "^(.*)(\\[#{0}.*\\])(.*)$";
  private static final String startTagRegex = "^.*\\[#(.*?)\\s?.*\\].*$";

  private static final String endTagFormat = "^(.*)(\\[/#{0}\\])(.*)$";
  private static final String endTagRegex = "^.*\\[/#(.*)\\].*$";

  private static String getStartDirectiveName(Node node) {
    String value = node.getTextContent();
    Pattern p = Pattern.compile(startTagRegex, Pattern.DOTALL);
    Matcher m = p.matcher(value);
    if (m.matches()) {
      return m.group(1);
    }
    return null;
  }

  private static String getEndDirectiveName(Node node) {
    String value = node.getTextContent();
    Pattern p = Pattern.compile(endTagRegex, Pattern.DOTALL);
    Matcher m = p.matcher(value);
    if (m.matches()) {
      return m.group(1);
    }
    return null;
  }

  private static boolean isEndTag(Node node) {
    String value = node.getTextContent();
    Pattern p = Pattern.compile(endTagRegex, Pattern.DOTALL);
    Matcher m = p.matcher(value);
    return (m.matches());
  }

  private static boolean isStartTagNamed(Node node, String name) {
    String value = node.getTextContent();
    String regex = MessageFormat.format(startTagFormat, name);
    Pattern p = Pattern.compile(regex, Pattern.DOTALL);
    Matcher m = p.matcher(value);
    return m.matches();
  }

  private static boolean isEndTagNamed(Node node, String name) {
    String value = node.getTextContent();
    String regex = MessageFormat.format(endTagFormat, name);
    Pattern p = Pattern.compile(regex, Pattern.DOTALL);
    Matcher m = p.matcher(value);
    return m.matches();
  }

  private static String[] matchStartTagParts(Node node, String name) {
    String value = node.getTextContent();
    String regex = MessageFormat.format(startTagFormat, name);
    Pattern p = Pattern.compile(regex, Pattern.DOTALL);
    Matcher m = p.matcher(value);
    if (m.matches()) {
      return new String[]{m.group(1), m.group(2), m.group(3)};
    }
    return null;
  }

  private static String[] matchEndTagParts(Node node, String name) {
    String value = node.getTextContent();
    String regex = MessageFormat.format(endTagFormat, name);
    Pattern p = Pattern.compile(regex, Pattern.DOTALL);
    Matcher m = p.matcher(value);
    if (m.matches()) {
      return new String[]{m.group(1), m.group(2), m.group(3)};
    }
    return null;
  }

  /**
   * Cuts the tag out of its text node, keeping the text on either side, and inserts it as a new
   * text node just before the ancestor's child that holds the node. With removeDirectiveMarker
   * that child is dropped, so a row whose cell held "[#list ...]" disappears and the directive
   * stands among the rows. If the text node is itself the ancestor's child, it is the node
   * removed, along with its remaining text.
   */
  private static void spliceDirective(Document doc, Node ancestor, Node tag, String[] parts, 
          boolean removeDirectiveMarker) {

    tag.setNodeValue(parts[0] + parts[2]);
    Node node = pathFromAncestor(ancestor, tag)[1];
    ancestor.insertBefore(doc.createTextNode(parts[1]), node);
    if (removeDirectiveMarker) {
      ancestor.removeChild(node);
    }
  }

  private static List<Node> collectDirectiveTags(Document doc) throws Exception {
    List<Node> directiveTagNodes = new ArrayList<Node>();
    List<Node> textNodes = collectTextNodes(doc.getDocumentElement());
    for (Node cn : textNodes) {
      // A node holding both the opening and the closing tag of one directive fails the inequality
      // and is skipped, so that pair stays inline.
      if (isStartTagNamed(cn, "list") != isEndTagNamed(cn, "list")) {
        directiveTagNodes.add(cn);
      } else if (isStartTagNamed(cn, "macro") != isEndTagNamed(cn, "macro")) {
        directiveTagNodes.add(cn);
      } else if (isStartTagNamed(cn, "compress") != isEndTagNamed(cn, "compress")) {
        directiveTagNodes.add(cn);
      } else {
        boolean si, sei, sie, ei;
        si = isStartTagNamed(cn, "if");
        // The "else" pattern also matches "[#elseif", so elseif is excluded here and tested on its
        // own.
        sei = isStartTagNamed(cn, "else") && !isStartTagNamed(cn, "elseif");
        sie = isStartTagNamed(cn, "elseif");
        ei = isEndTagNamed(cn, "if");
        // Kept only when exactly one of the four flags is set.
        if ((si && !sei && !sie && !ei) || (!si && sei && !sie && !ei) || (!si && !sei && sie && !ei) || (!si && !sei && !sie && ei)) {
          directiveTagNodes.add(cn);
        }
      }
    }
    return directiveTagNodes;
  }

  private static List<Node> collectTextNodes(Node ancestor) {
    List<Node> list = new ArrayList<Node>();
    NodeList nodes = ancestor.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.TEXT_NODE) {
        list.add(node);
      } else if (node.getNodeType() == Node.ELEMENT_NODE) {
        list.addAll(collectTextNodes(node));
      }
    }
    return list;
  }

  /**
   * Scans the second path from its deepest node upward; the first node also on the first path is
   * the deepest shared ancestor.
   */
  private static Node findCommonAncestor(Document doc, Node n1, Node n2) {
    Node[] p1 = pathFromAncestor(doc.getDocumentElement(), n1);
    Node[] p2 = pathFromAncestor(doc.getDocumentElement(), n2);
    List<Node> l1 = Arrays.asList(p1);
    for (int i = p2.length - 1; i >= 0; i--) {
      Node n = p2[i];
      if (l1.contains(n)) {
        return n;
      }
    }
    return null;
  }

  /**
   * Returns the chain top-down, so index 0 is ancestor and index 1 is the ancestor's child that
   * contains node.
   */
  private static Node[] pathFromAncestor(Node ancestor, Node node) {
    List<Node> path = new ArrayList<Node>();
    Node n = node;
    while (!n.equals(ancestor)) {
      path.add(0, n);
      n = n.getParentNode();
    }
    path.add(0, n);
    return path.toArray(new Node[0]);
  }

  /**
   * Opening tags are passed over until a closing tag needs them, so inner pairs are rewritten
   * before outer ones, and unmatched opening tags stay where they are. For [list-a, list-b,
   * /list-b, /list-a], index 2 pairs with index 1, and the list shrinks to [list-a, /list-a] with
   * index 1 visited next.
   */
  public static void processDirectives(Document doc, boolean removeDirectiveMarker) throws Exception {
    List<Node> tags = collectDirectiveTags(doc);

    int i = 0;
    String endName;
    while (i < tags.size()) {
      Node endTag = tags.get(i);
      if (isEndTag(endTag)) {
        endName = getEndDirectiveName(endTag);
        if (directives.contains(endName)) {
          if (i < 1) {
            throw new Exception("Can't find a matching tag for " + endTag.getTextContent());
          }
          Node startTag = tags.get(i - 1);
          if (isStartTagNamed(startTag, endName)) {
            // Taken before any splice: as the deepest shared node, it has the two tags under
            // different children, so removing the start tag's child leaves the end tag's path
            // intact.
            Node commonAcestor = findCommonAncestor(doc, startTag, endTag);
            String[] startTagData = matchStartTagParts(startTag, endName);
            spliceDirective(doc, commonAcestor, startTag, startTagData, removeDirectiveMarker);
            tags.remove(startTag);
            String[] endTagData = matchEndTagParts(endTag, endName);
            spliceDirective(doc, commonAcestor, endTag, endTagData, removeDirectiveMarker);
            tags.remove(endTag);
            // Two entries at or before i were removed, so the next unvisited tag now sits at i -
            // 1.
            i = i - 2 + 1;
          } else {
            throw new Exception("Can't find a matching start directive: " + endName);
          }
        } else if (endName.equals("if")) {
          // Walks backward, gathering else and elseif tags until the if tag, and throws if the
          // list start comes first; for [if, else, /if] at i = 2 it gathers [else, if].
          List<Node> startTags = new ArrayList<Node>();
          int tagIndex = i - 1;
          Node startTag = null;
          do {
            if (tagIndex < 0) {
              throw new Exception("Can't find a matching tag for " + endTag.getTextContent());
            }
            startTag = tags.get(tagIndex);
            startTags.add(startTag);
            tagIndex--;
          } while (!isStartTagNamed(startTag, endName));

          Node commonAcestor = findCommonAncestor(doc, startTag, endTag);
          for (Node tag : startTags) {
            String startName = getStartDirectiveName(tag);
            String[] startTagData = matchStartTagParts(tag, startName);
            spliceDirective(doc, commonAcestor, tag, startTagData, removeDirectiveMarker);
            tags.remove(tag);
          }
          String[] endTagData = matchEndTagParts(endTag, endName);
          spliceDirective(doc, commonAcestor, endTag, endTagData, removeDirectiveMarker);
          tags.remove(endTag);
          // For [if, else, /if, x] at i = 2, three entries are removed and i becomes 0, where x
          // now sits.
          i = i - startTags.size() - 1 + 1;
        } else {
          // other end directives are dropped from the list without rewriting
          tags.remove(endTag);
        }
      } else {
        i++;
      }
    }
  }

}
