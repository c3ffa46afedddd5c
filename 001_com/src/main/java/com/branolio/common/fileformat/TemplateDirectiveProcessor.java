/*
 * Rewrites an XML document in place so that each FreeMarker square-bracket block directive whose
 * start and end sit in different text nodes ends up as its own text node directly under the
 * deepest common ancestor of those nodes. collectUnpairedDirectives gathers, in document order,
 * the text nodes holding an unmatched list, macro, compress or if-family directive.
 * processDirectives walks that list, pairs each end with the start or starts before it, and calls
 * wrapWithParts to cut the directive text out of its node and insert it under the ancestor. Inner
 * blocks are paired first, because an end meets the nearest unresolved start.
 */
package com.branolio.common.fileformat;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateDirectiveProcessor {

    /**
     * Throws when an end has no start of its name before it. For list, macro and compress it also
     * throws when the entry directly before is not that start. With removeEndTag set, the
     * ancestor's child that held each moved directive is removed together with all its content.
     */
    public static void processDirectives(Document xmlDoc, boolean removeEndTag)
            throws Exception {

        List<Node> unpairedDirectives = collectUnpairedDirectives(xmlDoc);

        int i = 0;
        while (i < unpairedDirectives.size()) {
            Node currentEnd = unpairedDirectives.get(i);

            // Start-only nodes are skipped here and are consumed later, when their end is reached.
            if (!hasEndDirective(currentEnd)) {
                i++;
                continue;
            }

            // The name comes from the last end directive in the text, so a node holding two end
            // directives is handled by its last one.
            String directiveName = getEndDirectiveName(currentEnd);

            if (BLOCK_DIRECTIVES.contains(directiveName)) {
                // find the corresponding start directive
                if (i < 1) {
                    throw new Exception("Can't find a matching tag for "
                            + currentEnd.getTextContent());
                }

                // For list, macro and compress the start must be the entry directly before, since
                // any nested pairs between them have already been removed.
                Node currentStart = unpairedDirectives.get(i - 1);

                if (!hasStartDirective(currentStart, directiveName)) {
                    throw new Exception(
                            "Can't find a matching start directive: "
                                    + directiveName);
                }

                Node commonAncestor = findCommonAncestor(xmlDoc, currentStart,
                        currentEnd);

                // move the start directive up to the common ancestor
                Node parentNode = commonAncestor;
                String[] splitedStart = splitStartDirective(currentStart,
                        directiveName);

                wrapWithParts(xmlDoc, parentNode, currentStart, splitedStart,
                        removeEndTag);
                unpairedDirectives.remove(currentStart);

                // move the end directive up to the common ancestor
                parentNode = commonAncestor;
                String[] splitedEnd = splitEndDirective(currentEnd,
                        directiveName);

                wrapWithParts(xmlDoc, parentNode, currentEnd, splitedEnd,
                        removeEndTag);
                unpairedDirectives.remove(currentEnd);

                // update index
                int nodesRemoved = 2;
                int nodesAdded = 1;
                // The start at i - 1 and the end at i are gone, so the next entry now sits at i -
                // 1. For example, with [start, end, next] and i = 1, i becomes 0 and points at
                // next.
                i = i - nodesRemoved + nodesAdded;
            } else if (directiveName.equals("if")) {
                // deal start directive
                int j = i - 1;
                List<Node> allStarts = new ArrayList<Node>();

                Node currentStart;
                // Walks back over else and elseif nodes until the if start is found, prepending
                // each one so that allStarts stays in document order.
                do {
                    if (j < 0) {
                        throw new Exception("Can't find a matching tag for "
                                + currentEnd.getTextContent());
                    }
                    currentStart = unpairedDirectives.get(j);
                    allStarts.add(0, currentStart);
                    j -= 1;
                } while (!hasStartDirective(currentStart, directiveName));

                Node commonAncestor = findCommonAncestor(xmlDoc, currentStart,
                        currentEnd);

                for (int k = 0; k < allStarts.size(); k++) {
                    Node sd = allStarts.get(k);
                    // Each collected node is split by its own first directive name (if, else or
                    // elseif), not by the name of the end.
                    String startDirectiveName = getStartDirectiveName(sd);

                    String[] splitedStart = splitStartDirective(sd,
                            startDirectiveName);

                    // A branch that still holds the next collected node is kept until that node is
                    // moved.
                    boolean branchDone = k == allStarts.size() - 1
                            || getPathFromAncestor(commonAncestor, sd)[1]
                                    != getPathFromAncestor(commonAncestor, allStarts.get(k + 1))[1];

                    wrapWithParts(xmlDoc, commonAncestor, sd, splitedStart,
                            removeEndTag && branchDone);

                    unpairedDirectives.remove(sd);
                }

                // deal end directive
                Node parentNode = commonAncestor;
                String[] splitedEnd = splitEndDirective(currentEnd,
                        directiveName);

                wrapWithParts(xmlDoc, parentNode, currentEnd, splitedEnd,
                        removeEndTag);

                unpairedDirectives.remove(currentEnd);

                // update index
                int nodesRemoved = allStarts.size() + 1;
                int nodesAdded = 1;
                // All collected starts plus the end are removed. With [if, else, end, next] and i
                // = 2, i becomes 2 - 3 + 1 = 0, the index of next.
                i = i - nodesRemoved + nodesAdded;
            } else {
                // the end directive is not a block directive, e.g. assign
                unpairedDirectives.remove(currentEnd);
            }
        }
    }

    private static void wrapWithParts(Document xmlDoc, Node parentNode, Node item,
                                       String[] parts, boolean removeEndTag) {
        // Keeps the text before and after the directive in the original node and puts the
        // directive alone in a new text node. For example, parts 'a', '[#list xs as x]', 'b' leave
        // 'ab' behind.
        String newDirective = parts[0] + parts[2];
        item.setNodeValue(newDirective);

        Node[] path = getPathFromAncestor(parentNode, item);
        // path[1] is the ancestor's child that contains item, or item itself when item is a direct
        // child. Inserting before it keeps the directive at item's place in document order.
        Node refChild = path[1];

        Node newNode = xmlDoc.createTextNode(parts[1]);
        parentNode.insertBefore(newNode, refChild);

        if (removeEndTag) {
            // Removing refChild drops that whole subtree, including any other text left in it.
            parentNode.removeChild(refChild);
        }
    }

    /**
     * Block directives paired with the entry directly before their end. The if directive is
     * handled separately because else and elseif may lie between its start and end.
     */
    private static final List<String> BLOCK_DIRECTIVES = Arrays.asList("list",
            "macro", "compress");

    private static String getStartDirectiveName(Node startTag) {
        String content = startTag.getTextContent();
        Pattern pattern = Pattern.compile(START_NAME_PATTERN, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        if (matcher.matches()) {
            String name = matcher.group(1);
            return name;
        } else {
            return null;
        }
    }

    private static String getEndDirectiveName(Node endTag) {
        String content = endTag.getTextContent();
        Pattern pattern = Pattern.compile(END_NAME_PATTERN, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        if (matcher.matches()) {
            String name = matcher.group(1);
            return name;
        } else {
            return null;
        }
    }

    /**
     * The groups are the text before, the directive from '[#name' to the last ']', and the text
     * after. The greedy first group makes a text with two such starts match its last one.
     */
    private static final String START_PATTERN_FORMAT = "^(.*)(\\[#{0}.*\\])(.*)$";
    /**
     * The prefix is lazy, so group 1 is the word after the first '[#' in the text, e.g. 'elseif'
     * for '[#elseif x > 1]'.
     */
    private static final String START_NAME_PATTERN = "^.*?\\[#(\\w+).*\\].*$";

    /**
     * True when the text holds any end directive, whatever its name.
     */
    private static boolean hasEndDirective(Node item) {
        String content = item.getTextContent();
        Pattern pattern = Pattern.compile(END_NAME_PATTERN, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    private static boolean hasStartDirective(Node item, String directiveName) {
        String content = item.getTextContent();
        Pattern pattern = Pattern.compile(
                MessageFormat.format(START_PATTERN_FORMAT, directiveName),
                Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    /**
     * As with START_PATTERN_FORMAT, the greedy first group picks the last '[/#name]', and the name
     * must be followed directly by ']'.
     */
    private static final String END_PATTERN_FORMAT = "^(.*)(\\[/#{0}\\])(.*)$";
    /**
     * Captures everything between the last "[/#" and the "]" after it; e.g. "x[/#list]y" gives "list".
     */
    private static final String END_NAME_PATTERN = "^.*\\[/#([^\\]]*)\\].*$";


    private static boolean hasEndDirective(Node item, String directiveName) {
        String content = item.getTextContent();
        Pattern pattern = Pattern.compile(
                MessageFormat.format(END_PATTERN_FORMAT, directiveName),
                Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        return matcher.matches();
    }

    private static String[] splitStartDirective(Node currentStart, String directive) {
        String content = currentStart.getTextContent();
        Pattern pattern = Pattern.compile(
                MessageFormat.format(START_PATTERN_FORMAT, directive),
                Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        if (matcher.matches()) {
            String[] parts = {matcher.group(1), matcher.group(2),
                    matcher.group(3),};

            return parts;
        } else {
            return null;
        }
    }

    private static String[] splitEndDirective(Node currentStart, String directive) {
        String content = currentStart.getTextContent();
        Pattern pattern = Pattern.compile(
                MessageFormat.format(END_PATTERN_FORMAT, directive),
                Pattern.DOTALL);
        Matcher matcher = pattern.matcher(content);
        if (matcher.matches()) {
            String[] parts = {matcher.group(1), matcher.group(2),
                    matcher.group(3),};

            return parts;
        } else {
            return null;
        }
    }

    private static List<Node> collectUnpairedDirectives(Document xmlDoc)
            throws Exception {
        List<Node> allNodes = collectTextNodes(xmlDoc.getDocumentElement());
        List<Node> unpairedDirectives = new ArrayList<Node>();

        for (Node n : allNodes) {
            // A node holding both the start and the end of the same block is already paired and is
            // not collected for that block.
            if (hasStartDirective(n, "list") != hasEndDirective(n, "list")) {
                unpairedDirectives.add(n);
                continue;
            }

            if (hasStartDirective(n, "macro") != hasEndDirective(n, "macro")) {
                unpairedDirectives.add(n);
                continue;
            }

            if (hasStartDirective(n, "compress") != hasEndDirective(n,
                    "compress")) {
                unpairedDirectives.add(n);
                continue;
            }

            boolean ifStart = hasStartDirective(n, "if");
            boolean elseStart = hasStartDirective(n, "else");
            boolean elseIfStart = hasStartDirective(n, "elseif");
            boolean ifEnd = hasEndDirective(n, "if");

            // An if-family node counts only when it holds exactly one of the four directives; an
            // elseif also sets the else flag.
            if ((ifStart && !elseStart && !elseIfStart && !ifEnd)
                    || (!ifStart && elseStart && !elseIfStart && !ifEnd)
                    || (!ifStart && elseIfStart && !ifEnd)
                    || (!ifStart && !elseStart && !elseIfStart && ifEnd)) {
                unpairedDirectives.add(n);
                continue;
            }
        }
        return unpairedDirectives;
    }

    /**
     * Collects depth-first in document order, descending only through elements, so text in CDATA
     * sections, comments and other node types is left out. The pairing in processDirectives
     * depends on this order.
     */
    private static List<Node> collectTextNodes(Node node) {
        List<Node> form = new ArrayList<Node>();

        NodeList childs = node.getChildNodes();
        for (int i = 0; i < childs.getLength(); i++) {
            Node child = childs.item(i);
            if (child.getNodeType() == Node.TEXT_NODE) {
                form.add(child);
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                List<Node> kids = collectTextNodes(child);
                form.addAll(kids);
            }

        }
        return form;
    }

    /**
     * Walks the end's path from its deepest node upward and returns the first node that is also on
     * the start's path, which is the deepest shared ancestor. The result is at least the document
     * element, since both paths begin there.
     */
    private static Node findCommonAncestor(Document xmlDoc, Node startDir, Node endDir) {
        Node[] path1 = getPathFromAncestor(xmlDoc.getDocumentElement(), startDir);
        Node[] path2 = getPathFromAncestor(xmlDoc.getDocumentElement(), endDir);

        List<Node> list1 = Arrays.asList(path1);

        for (int j = path2.length - 1; j >= 0; j--) {
            if (list1.contains(path2[j])) {
                return path2[j];
            }
        }
        return null;
    }

    /**
     * Returns the nodes from ancestor down to node inclusive, so index 0 is ancestor and index 1
     * is its child on the way. The node must lie below ancestor; otherwise the walk reaches a null
     * parent and throws.
     */
    private static Node[] getPathFromAncestor(Node ancestor, Node node) {
        List<Node> path = new ArrayList<Node>();

        Node item = node;
        while (!item.equals(ancestor)) {
            path.add(0, item);

            item = item.getParentNode();
        }

        path.add(0, item);

        return path.toArray(new Node[0]);
    }
}
