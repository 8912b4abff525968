/*
 * Holds one category's numeric id, display name and poster; the two-argument constructor sets the
 * poster to an empty string.
 */
package as.arc.aivideos.item;

public class CatItem {
	public int cat_id;
	public String name;
	public String poster;

	public CatItem(int cat_id, String name) {
		this(cat_id, name, "");
	}

	public CatItem(int cat_id, String name, String poster) {
		this.cat_id = cat_id;
		this.name = name;
		this.poster = poster;
	}
}
