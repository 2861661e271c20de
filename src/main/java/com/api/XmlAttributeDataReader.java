/*
 * Reads string values from an XML tag's attributes by case-insensitive name.
 */
package com.api;

import com.xml.XmlAttribute;
import com.xml.XmlTag;

public class XmlAttributeDataReader extends XmlDataReader
{
	public XmlAttributeDataReader(XmlTag xmlTag)
	{
		super(xmlTag);
	}
	
	@Override
	public String readStringWithName(String name)
	{
		// The first match wins; no match yields an empty string.
		for (XmlAttribute attr: xmlTag.getAttributes())
			if (attr.getName().equalsIgnoreCase(name))
				return attr.getValue();

		return "";
	}
}
