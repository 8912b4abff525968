package as.arc.aivideos.dataBase;

import java.util.HashMap;

public interface OnSQLTaskComplete {

    /**
     * Called on the UI thread when an AsyncTaskSQLProcess ends. result is the
     * List<Map<String,Object>> of rows the operation built, or null when it builds none.
     */
    public void onSQLTaskComplete(Object result, ProcessType processType);

    /**
     * Runs the operation on a new AsyncTaskSQLProcess. The map holds "dataTable" (the table name)
     * and the operation's values; for inserts, one row map per further key.
     */
    public void executeSQLAsyncTack(HashMap<String, Object> map, ProcessType processType);
}
