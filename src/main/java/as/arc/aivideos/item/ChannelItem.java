package as.arc.aivideos.item;

public class ChannelItem {
	private String channel_id;
	private String name;

	/**
	 * A TV channel row. The channel id is kept as text because it is shown with setText.
	 */
	public ChannelItem(String channel_id, String name) {
		this.channel_id = channel_id;
		this.name = name;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Channels carry no thumbnail, so this is always null.
	 */
	public String getThumb() {
		return null;
	}
}
