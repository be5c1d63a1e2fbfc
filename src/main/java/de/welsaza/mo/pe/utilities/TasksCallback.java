/*
 * Callback interface that receives a result string together with a URL.
 */
package de.welsaza.mo.pe.utilities;

public interface TasksCallback {
    void done(String result, String url);
}
