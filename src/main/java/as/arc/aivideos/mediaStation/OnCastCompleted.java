/*
 * Single-method callback that receives one boolean success flag.
 */
package as.arc.aivideos.mediaStation;

public interface OnCastCompleted {
	public void OnCastCompleted(boolean success);
}
