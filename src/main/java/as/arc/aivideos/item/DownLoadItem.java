/*
 * Tracks one download, which is the target file on disk, its expected total length, a status code
 * and a checked flag. Progress and size text come from comparing the file's current length on disk
 * with that total.
 */
package as.arc.aivideos.item;

import as.arc.aivideos.com.CommonClass;

import java.io.File;

public class DownLoadItem {
	public int index;
	public String physical_path;
	public Long content_length;
	public File file;
	public int status = -1;
	public boolean isChecked;
	
	public DownLoadItem(int index, String physical_path, Long content_length, File file, int status, boolean isChecked) {
		this.index=index;
		this.physical_path = physical_path;
		this.content_length = content_length;
		this.file = file;		
		this.status = status;
		this.isChecked = isChecked;
	}
	
	public int getProgress() {
		// Divides current length by total as doubles and rounds to a percent, e.g. 512 of 2048
		// bytes gives 0.25 * 100 = 25.
		return (int) Math.round(file.length() / content_length.doubleValue() * 100);
	}
	
	public String getFileSize() {
		return CommonClass.getFileSizeFormat(file.length()) + "/" + CommonClass.getFileSizeFormat(content_length);
	}
}
