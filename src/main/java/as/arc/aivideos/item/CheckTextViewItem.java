/*
 * Pairs a text label with a checked flag that always starts as false.
 */
package as.arc.aivideos.item;

public class CheckTextViewItem {
	public String text;
	public Boolean checked;
	
	public CheckTextViewItem(String s)
	{
		this.text=s;
		this.checked=false;
	}
}
