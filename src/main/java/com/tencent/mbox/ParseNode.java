package com.tencent.mbox;

import java.util.Vector;

/**
 * One element read by XmlParser: its tag name and its attributes in document order.
 */
public final class ParseNode
{
	public String name;
	public Vector attributes = new Vector();

	public final void addAttribute(XmlAttribute attribute)
	{
		attributes.addElement(attribute);
	}
}
