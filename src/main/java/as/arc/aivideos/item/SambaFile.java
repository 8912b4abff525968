/*
 * Describes one entry in a network share listing: name, share path, physical path, directory flag,
 * size and modification time in seconds. It also holds per-file playback settings, quality
 * "Original" and resume second 0.
 */
package as.arc.aivideos.item;

public class SambaFile
{
	public String filename;
	public String file_path;
	public String physical_path;
	public boolean is_dir;
	public long file_size;
	public long modify_time_second;
	public String selectpq = "Original";
	public int last_second = 0;
	
	public SambaFile(String filename, String file_path, String physical_path, boolean is_dir, long file_size, long modify_time_second)
	{
		this.filename = filename;
		this.file_path = file_path;
		this.physical_path = physical_path;
		this.is_dir = is_dir;
		this.file_size = file_size;
		this.modify_time_second = modify_time_second;
	}
}
