/*
 * Holds one table entry: an element name with replacement start and end text, or with an action
 * id.
 */
package pds.xml;

class XMLTagContent
{
	public String name = "";
	public String start = "";
	public String end = "";
	/**
	 * Stays -1 for replacement entries. Only setReserve assigns it.
	 */
	public int id = -1;
	public XMLTagContent(String name)
	{
		this.name = name;
	}
	public XMLTagContent(String name, String start)
	{
		this.name = name;
		this.start = start;
	}
	public XMLTagContent(String name, String start, String end)
	{
		this.name = name;
		this.start = start;
		this.end = end;
	}
}
