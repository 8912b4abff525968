/*
 * Extends the support library FileProvider with nothing added, so all its behaviour is inherited.
 */
package as.arc.aivideos.com;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
