package com.api;

import com.xml.XmlTag;

/**
 * Reads values from the tag's child elements.
 */
public class XmlDataReader
{
	protected XmlTag xmlTag;

	public XmlDataReader(XmlTag xmlTag)
	{
		this.xmlTag = xmlTag;
	}

	/**
	 * The text of the first child with that name, case-insensitive; "" when there is none.
	 */
	public String readStringWithName(String name)
	{
		for (XmlTag child: xmlTag.getChildren())
			if (child.getName().equalsIgnoreCase(name))
				return child.getText();

		return "";
	}
}
