package com.tencent.mbox;

/**
 * XML attributes and values.
 */
final class XmlAttribute
{
	private String value; // as getValue result
	private String name; // as getName result

	/**
	 * Constuctor that accepts attribute name.
	 *
	 * @param name attribute name
	 */
	public XmlAttribute(String name)
	{
		this.name = name;
	}

	/**
	 * get attribute name.
	 *
	 * @return attribute name
	 */
	public final String getName()
	{
		return name;
	}
	/**
	 * set value to an attribute.
	 *
	 * @param value attribute value
	 */
	protected final void setValue(String value)
	{
		this.value = value;
	}
	/**
	 * Retrieves the value of the attribute.
	 *
	 * @return attribute value
	 */
	public final String getValue()
	{
		return value;
	}
}
