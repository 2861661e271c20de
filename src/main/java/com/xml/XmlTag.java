/*
 * Holds one XML element as a plain value. The constructor stores the name, text, attribute list
 * and child list as given, and each getter returns that same reference, so child tags nest into a
 * tree.
 */
package com.xml;

import java.util.List;

/**
 * One XML element: its name, text, attributes and child elements.
 */
public class XmlTag
{
	private String name;
	private String text;
	private List<XmlAttribute> attributes;
	private List<XmlTag> children;

	public XmlTag(String name, String text, List<XmlAttribute> attributes, List<XmlTag> children)
	{
		this.name = name;
		this.text = text;
		this.attributes = attributes;
		this.children = children;
	}

	public String getName()
	{
		return name;
	}

	public String getText()
	{
		return text;
	}

	public List<XmlAttribute> getAttributes()
	{
		return attributes;
	}

	public List<XmlTag> getChildren()
	{
		return children;
	}
}
