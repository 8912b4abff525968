/*
 * Six distinct int constants, 1 through 6, for callers to compare by name.
 */
package as.arc.aivideos.com;

public interface HandlerWhatDefine {
    final int getEventReturn=1;
    final int getStreamReturn=2;
    final int keepChannelReturn=3;
    final int login=4;
    final int tVSeriesListActivity=5;
    final int videoIndexDetialActivity=6;
}
