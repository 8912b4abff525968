/*
 * Downloads one remote file into the local download folder on its own thread, resuming from the
 * bytes already on disk with an HTTP Range request. Instances wait in the shared
 * CommonClass.lisDownload list. Each one removes itself when it finishes or fails, then starts the
 * first queued thread that is not running, as long as the active count is under the limit. The
 * public active field is 1 while the thread runs and 0 before a start or after a failure. Setting
 * it to -1 from outside stops the copy loop and deletes the partial file.
 */
package as.arc.aivideos.com;

import android.content.Context;
import android.util.Log;

import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ThreadDownLoadSamba extends Thread {
    public String physical_path = "";
    Context context;
    /**
     * startAnother only starts threads whose active is still 0. Any value of 0 or below ends the
     * copy loop.
     */
    public int active = 0;

    public ThreadDownLoadSamba(Context context, String physical_path) {
        this.physical_path = physical_path;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            active = 1;
            String service = "samba";
            File file = new File(MediaStationDefine.get_http_download_path(context),
                    CommonClass.getFileName(physical_path));
            // existed becomes the resume offset, so a 5000-byte partial file sends Range
            // bytes=5000-.
            long existed = 0;

            if (file.exists()) {
                existed = file.length();
            } else {
                file.createNewFile();
            }

            byte data[] = new byte[102400];
            URL url = new URL(CommonClass.get_file_http_url(context, service, physical_path));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            if (MediaStationDefine.gethttps(context)) {
                connection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });
            }

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + existed + "-");
            connection.connect();

            // For a 206 reply, Content-Length is the size of the requested range, not of the whole
            // file.
            long fileLength = Long.parseLong(connection.getHeaderField("Content-Length"));

            // A non-206 reply whose length equals the bytes already on disk counts as complete, so
            // the thread only leaves the list and hands on its slot.
            if (existed == fileLength && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                CommonClass.lisDownload.remove(this);
                startAnother();
                return;
            }

            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                Log.e("reload not happen", "Error return code != 206");
            }

            // Appends unless the reply is 200, so a full 200 body overwrites the file from the
            // start while a 206 extends it.
            FileOutputStream output = new FileOutputStream(file, connection.getResponseCode() != HttpURLConnection.HTTP_OK);

            InputStream input = connection.getInputStream();
            int count;
            // active is checked before every 100 KB read, so a change from outside ends the copy
            // after the current chunk.
            while (active > 0 && (count = input.read(data)) != -1) {
                // writing bytes to file
                output.write(data, 0, count);
            }

            output.close();
            input.close();
            connection.disconnect();

            if (active == -1) {
                file.delete();
            }

            CommonClass.lisDownload.remove(this);
            startAnother();

        } catch (FileNotFoundException e) {
            Log.e("Http DownLaod FileNotFoundException", e.getMessage());
            active = 0;
            CommonClass.lisDownload.remove(this);
            startAnother();
        } catch (IOException e) {
            Log.e("Http DownLaod IOException", e.getMessage());
            active = 0;
            CommonClass.lisDownload.remove(this);
            startAnother();
        }
    }

    /**
     * Starts at most one thread per call: the first queued one with active 0 that is not alive,
     * and only while the active count is under the limit.
     */
    private void startAnother() {
        for (ThreadDownLoadSamba thread : CommonClass.lisDownload) {
            if (CommonClass.getLisDownloadActivityCount() < MediaStationDefine.int_download_limit && thread.active == 0
                    && !thread.isAlive()) {
                thread.start();
                break;
            }
        }
    }
}
