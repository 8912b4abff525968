/*
 * Plain holder for a file's quality choices, selected quality and playback times.
 */
package as.arc.aivideos.item;

public class FolderItem2 {
	public String pq = "Original";
	public int last_second = 0;
	public int last_time;
	public String physicalPath;
	public String[] arrpq;
}
