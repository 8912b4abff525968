/*
 * Records a local file's name, full path, size and modification time exactly as the caller gives
 * them.
 */
package as.arc.aivideos.item;

public class LocalFileItem {
	public String filename;
	public String physical_path;
	public long file_size;
	public long modify_time;
	  
	public LocalFileItem(	String filename, String physical_path, long file_size, long modify_time) {
		this.filename = filename;
		this.physical_path = physical_path;
		this.file_size = file_size;
		this.modify_time = modify_time;
	}
}
