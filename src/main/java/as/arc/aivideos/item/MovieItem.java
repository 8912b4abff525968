/*
 * Holds one media title for list display: text, poster, type, group and media ids, plus optional
 * file ids and paths. The three constructors fill more and more fields. ts_id stays -1 unless the
 * last constructor is used, and required stays -1 until setRequired is called.
 */
package as.arc.aivideos.item;

public class MovieItem
{
	public String title;
	public String poster;
	public String sub_title;
	public int m_type;
	public int gp_id;
	public int m_id;
	public int[] f_id;
	public String[] path;
	//正在看列表的info_id, -1 未设置
	public int ts_id=-1;
	//1 is required. 0 is not required. -1 not set
	public int required=-1;
	//无正在看构造
	public MovieItem(String title, String poster, String sub_title, int m_type, int gp_id, int m_id)
	{
		this.title = title;
		this.poster = poster;
		this.sub_title = sub_title;
		this.m_type = m_type;
		this.gp_id = gp_id;
		this.m_id = m_id;
	}
	/**
	 * Fills the file ids and paths but leaves ts_id at -1, so the item is not linked to a
	 * watching-list entry.
	 */
	public MovieItem(String title, String poster, String sub_title, int m_type, int gp_id, int m_id, int[] f_id, int[] lp_time, String[] path)
	{
		this.title = title;
		this.poster = poster;
		this.sub_title = sub_title;
		this.m_type = m_type;
		this.gp_id = gp_id;
		this.m_id = m_id;
		this.f_id = f_id;
		this.path=path;
	}
	//正在看构造
	public MovieItem(String title, String poster, String sub_title, int m_type, int gp_id, int m_id, int[] f_id, int[] lp_time, String[] path,int ts_id)
	{
		this.title = title;
		this.poster = poster;
		this.sub_title = sub_title;
		this.m_type = m_type;
		this.gp_id = gp_id;
		this.m_id = m_id;
		this.f_id = f_id;
		this.path=path;	
		this.ts_id=ts_id;
	}
	 
	public void setRequired(boolean req) {
		// After this call required is only 1 or 0, so -1 remains only on items where this was
		// never called.
		required = req?1:0;
	}
}
