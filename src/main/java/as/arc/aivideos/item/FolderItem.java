/*
 * Keeps a static map, shared by every caller, from file path to that file's playback settings: a
 * quality label starting as "Original" and a last-played second starting at 0. Call put for a path
 * before any get or set, because those look the entry up and cast it directly.
 */
package as.arc.aivideos.item;

import java.util.HashMap;

public class FolderItem {
	public static HashMap map_current_pq = new HashMap();
	private String pq = "Original";
	private int last_second = 0;
	public static String str_current_file_path = "";
	
	public static void put(String file_path)
	{
		// Replaces any entry already stored for this path, so both values go back to their
		// defaults.
		map_current_pq.put(file_path, new FolderItem());
	}
	public static boolean has(String file_path)
	{
		return map_current_pq.containsKey(file_path);
	}
	
	public static String get_pq(String file_path)
	{
		return ((FolderItem) map_current_pq.get(file_path)).pq;
	}
	
	public static void set_pq(String file_path, String pq)
	{
		((FolderItem) map_current_pq.get(file_path)).pq = pq;
	}

	public static int get_last_second(String file_path)
	{
		return ((FolderItem) map_current_pq.get(file_path)).last_second;
	}
	
	public static void set_last_second(String file_path, int last_second)
	{
		((FolderItem) map_current_pq.get(file_path)).last_second = last_second;
	}
}
