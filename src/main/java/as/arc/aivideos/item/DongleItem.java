/*
 * Pairs a device name with a numeric id; both are set once in the constructor and read through
 * getters only.
 */
package as.arc.aivideos.item;

public class DongleItem {
	private String device_name;
	private int device_id;

	public DongleItem(String name, int id) {
		device_name = name;
		device_id = id;
	}

	public String getName() {
		return device_name;
	}

	public int getId() {
		return device_id;
	}
}
