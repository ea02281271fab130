/*
 * Checks XmlParser on small pages: each self-closing tag becomes a node with its attributes in
 * order, and comments are skipped. This holds also when the page ends inside a comment that was
 * never closed.
 */
package com.tencent.mbox;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlParserTest {
    @Test
    public void selfClosingTagsBecomeNodesWithTheirAttributes() {
        XmlParser parser = new XmlParser();
        // Mixes double and single quotes with a tag that has no attributes; the enclosing tml tag
        // gives no node of its own, so exactly three nodes remain.
        parser.parse("<tml><a value=\"Top 10\" href=\"scoreTop.m\"/><br/><return id='3' code=\"0\"/></tml>");
        assertEquals(3, parser.getNodeCount());
        ParseNode link = parser.getNode(0);
        assertEquals("a", link.name);
        assertEquals("Top 10", ((XmlAttribute) link.attributes.elementAt(0)).getValue());
        assertEquals("href", ((XmlAttribute) link.attributes.elementAt(1)).getName());
        assertEquals("br", parser.getNode(1).name);
        assertEquals("3", ((XmlAttribute) parser.getNode(2).attributes.elementAt(0)).getValue());
    }

    @Test
    public void commentsAreSkippedAlsoWhenThePageEndsInsideOne() {
        // The second and third pages stop inside an open comment; each must still give just the br
        // before it, with nothing from the cut comment.
        String[] pages = {"<tml><!-- <a value=\"x\"/> --><br/></tml>", "<tml><br/><!-- cut --", "<tml><br/><!-"};
        for (String page : pages) {
            XmlParser parser = new XmlParser();
            parser.parse(page);
            assertEquals(page, 1, parser.getNodeCount());
            assertEquals("br", parser.getNode(0).name);
        }
    }
}
