package com.tencent.mbox;

import java.util.Vector;

/**
 * A parser, which parse an XML document inside a memory buffer.
 * The result is a list of nodes which can be iterated with the method getNode().
 * It's generic and not configurable. 
 */
public final class XmlParser
{
	private Vector nodes;

	/**
	 * Default Constuctor for XmlParser.
	 */
	public XmlParser()
	{
		nodes = new Vector(30);
	}
	/**
	 * retrieve a node by it's position. 
	 *
	 * @param index the position
	 *
	 * @return node that was found
	 */
	public final ParseNode getNode(int index) { return (ParseNode)nodes.elementAt(index); }
	/**
	 * get the total nodes count. 
	 *
	 * @return the total nodes count
	 */
	public final int getNodeCount() { return nodes.size(); }
	/**
	 * parse an XML document inside a memory buffer.
	 *
	 * @param str document inside a memory buffer
	 */
	public final void parse(String str)
	{
		if (str == null) return;

		char[] bts = str.toCharArray();

		final int MODE_NORMAL = 0;
		final int MODE_BEGINNAME = 1;
		final int MODE_NAME = 2;
		final int MODE_BEGINATTR = 3;
		final int MODE_ATTRNAME = 4;
		final int MODE_ATTRSTART = 5;
		final int MODE_ATTRVALUE = 6;
		final int MODE_TAGSTART = 8;
		final int MODE_ENDTAG = 7;
		final int MODE_BEGINCOMMENT = 9;
		final int MODE_COMMENT = 10;

		int mode = MODE_NORMAL;

		StringBuffer name = new StringBuffer();
		ParseNode node = new ParseNode();
		XmlAttribute attr = null;
		char attrValueChar = (char)0;
		boolean hasOnlyDashes = true;

		if (parsing) {
			parsed = true;
		}
		parsing = true;

		for (int x=0; x<bts.length; x++) {
			switch (mode) {
				case MODE_NORMAL:
				{
					switch (bts[x]) {
						case '<':
							mode = MODE_BEGINNAME;
							if (name.length() > 0) {
								name.delete(0, name.length());
							}
							break;
						default:
							name.append(bts[x]);
							break;
					}
				}
					break;
				case MODE_BEGINNAME:
				{
					if (
						// A-Z
						(bts[x] >= 65 && bts[x] <=  90) ||
						// a-z
						(bts[x] >= 97 && bts[x] <= 122) ||
						// ':'
						(bts[x]  == 58)   ||
						// '_'
						(bts[x]  == 95)   ||
						// #xC0-#xD6
						(bts[x] >= 192 && bts[x] <= 214) ||
						// #xD8-#xF6
						(bts[x] >= 216 && bts[x] <= 246) ||
						// #xF8-#xFF
						(bts[x] >= 248 && bts[x] <= 255) ||
						// #x0370-#x037D
						(bts[x] >= 880 && bts[x] <= 893) ||
						// #x037F-#x1FFF
						(bts[x] >= 895 && bts[x] <= 8191) ||
						// #x200C-#x200D
						(bts[x] >= 8204 && bts[x] <= 8205) ||
						// #x2070-#x218F
						(bts[x] >= 8304 && bts[x] <= 8591) ||
						// #x2C00-#x2FEF
						(bts[x] >= 11264 && bts[x] <= 12271) ||
						// #x3001-#xD7FF
						(bts[x] >= 12289 && bts[x] <= 55295) ||
						// #xF900-#xFDCF
						(bts[x] >= 63744 && bts[x] <= 64975) ||
						// #xFDF0-#xFFFD
						(bts[x] >= 65008 && bts[x] <= 65533)
					) {
						mode = MODE_NAME;
						--x;
						break;
					} else {
						switch (bts[x]) {
							case '!':
								mode = MODE_BEGINCOMMENT;
								break;
							case '?':
								mode = MODE_TAGSTART;
								break;
							case '>':
								mode = MODE_ENDTAG;
								--x;
								break;
						}
					}
				}
					break;
				case MODE_NAME:
				{
					switch (bts[x]) {
						case ' ':
						case '\n':
						case '\r':
						case '\t':
							mode = MODE_BEGINATTR;
							if (name.length() > 0) {
								node.name = name.toString();
								name.delete(0, name.length());
							}
							break;
						case '/':
							if (bts.length > x+1 && bts[x+1]=='>') {
								// the following '>' closes the tag
							}
							break;
						case '>':
							mode = MODE_ENDTAG;
							node.name = name.toString();
							name.delete(0, name.length());
							break;
						default:
							name.append(bts[x]);
							break;
					}
				}
					break;
				case MODE_BEGINATTR:
				{
					if (
						// A-Z
						(bts[x] >= 65 && bts[x] <=  90) ||
						// a-z
						(bts[x] >= 97 && bts[x] <= 122) ||
						// ':'
						(bts[x]  == 58)   ||
						// '_'
						(bts[x]  == 95)   ||
						// #xC0-#xD6
						(bts[x] >= 192 && bts[x] <= 214) ||
						// #xD8-#xF6
						(bts[x] >= 216 && bts[x] <= 246) ||
						// #xF8-#xFF
						(bts[x] >= 248 && bts[x] <= 255) ||
						// #x0370-#x037D
						(bts[x] >= 880 && bts[x] <= 893) ||
						// #x037F-#x1FFF
						(bts[x] >= 895 && bts[x] <= 8191) ||
						// #x200C-#x200D
						(bts[x] >= 8204 && bts[x] <= 8205) ||
						// #x2070-#x218F
						(bts[x] >= 8304 && bts[x] <= 8591) ||
						// #x2C00-#x2FEF
						(bts[x] >= 11264 && bts[x] <= 12271) ||
						// #x3001-#xD7FF
						(bts[x] >= 12289 && bts[x] <= 55295) ||
						// #xF900-#xFDCF
						(bts[x] >= 63744 && bts[x] <= 64975) ||
						// #xFDF0-#xFFFD
						(bts[x] >= 65008 && bts[x] <= 65533)
					) {
						mode = MODE_ATTRNAME;
						--x;
						break;
					}
					switch (bts[x]) {
						case '/':
							if (bts.length > x+1 && bts[x+1]=='>') {
								// the following '>' closes the tag
							}
							break;
						case '>':
							mode = MODE_ENDTAG;
							--x;
							break;
					}
				}
					break;
				case MODE_ATTRNAME:
				{
					switch (bts[x]) {
						case '=':
							mode = MODE_ATTRSTART;
							if (name.length() > 0) {
								attr = new XmlAttribute(name.toString());
								name.delete(0, name.length());
							}
							break;
						default:
							name.append(bts[x]);
							break;
					}
				}
					break;
				case MODE_ATTRSTART:
				{
					switch (bts[x]) {
						case '\'':
						case '"':
							mode = MODE_ATTRVALUE;
							attrValueChar = bts[x];
							break;
						case '/':
							if (bts.length > x+1 && bts[x+1]=='>') {
								// the following '>' closes the tag
							}
							break;
						case '>':
						{
							mode = MODE_ENDTAG;
							if (name.length() > 0) {
								attr.setValue(name.toString());
								name.delete(0, name.length());
							}
							// add attribute to the list
							node.addAttribute(attr);
							--x;
						}
							break;
						default:
							name.append(bts[x]);
							break;
					}
				}
					break;
				case MODE_ATTRVALUE:
					if (bts[x] == attrValueChar) {
						mode = MODE_BEGINATTR;
						if (name.length() > 0) {
							attr.setValue(name.toString());
							name.delete(0, name.length());
						} else {
							attr.setValue("");
						}
						// add attribute to the list
						node.addAttribute(attr);
					} else {
						name.append(bts[x]);
					}
					break;
				case MODE_ENDTAG:
					if (!node.name.equals("tml")) { // root
						nodes.addElement(node);
					}
					node = new ParseNode();
					// reprocess the current character as text
					--x;
					mode = MODE_NORMAL;
					break;
				case MODE_TAGSTART:
					// skip until the end of the processing instruction
					if (bts[x] == '>') {
						mode = MODE_NORMAL;
					}
					break;
				case MODE_BEGINCOMMENT:
					if (bts[x] == '>') {
						hasOnlyDashes = true;
						mode = MODE_NORMAL;
					} else if (bts[x] == '-' && (bts.length > x+1 && bts[x+1] == '-') && hasOnlyDashes) {
						mode = MODE_COMMENT;
						hasOnlyDashes = true;
						++x;
					} else {
						hasOnlyDashes = false;
					}
					break;
				case MODE_COMMENT:
					if (bts[x] == '-' && (bts.length > x+2 && bts[x+1] == '-' && bts[x+2] == '>')) {
						x+=2;
						mode = MODE_NORMAL;
					}
					break;
			}
		}
	}

	private volatile boolean parsing = false; // is the parser in process?
	private volatile boolean parsed = false;
}
