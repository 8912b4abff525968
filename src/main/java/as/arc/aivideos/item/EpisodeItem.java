/*
 * Describes one episode or season entry by media id and title, along with arrays of file ids and
 * paths.
 */
package as.arc.aivideos.item;

public class EpisodeItem {
	public int m_id;
	public String title;
	public boolean isSeason;
	public int[] f_id;
	public String[] path;
	
	public EpisodeItem(int m_id, String title, boolean isSeason, int[] f_id, String[] path) {
		this.m_id = m_id;
		this.title = title;
		this.isSeason = isSeason;
		this.f_id = f_id;
		this.path= path;
	}
}
