/*
 * Callback that receives a download kind and the resulting file array.
 */
package as.arc.aivideos.com;

import java.io.File;

public interface OnDownLoadComplete {
    void OnDownLoadComplete(DownLoadType downLoadType, File files[]);
}
