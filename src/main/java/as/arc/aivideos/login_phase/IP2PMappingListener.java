package as.arc.aivideos.login_phase;

public interface IP2PMappingListener {

	/**
	 * Carries a port together with the port it was mapped to.
	 */
	void onMapped(int port, int mappedPort);

}
