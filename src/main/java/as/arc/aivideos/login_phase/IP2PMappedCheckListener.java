/*
 * Single callback that receives a boolean result of a mapped check.
 */
package as.arc.aivideos.login_phase;

public interface IP2PMappedCheckListener {
	void onCheck(boolean isMapped);
}
