package as.arc.aivideos.login_phase;

public interface IP2PMappingListener {

	/**
	 * Carries a result code together with the mapped port.
	 */
	void onMapped(int result_code, int port);

}
