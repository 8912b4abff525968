/*
 * Fetches thumbnail images for a grid's entries in the background and refreshes the grid as each
 * entry is handled. doInBackground takes the entry list, the root view, a scroll offset and
 * optional download and data types. It caches each remote image under CommonClass.str_file_url by
 * its last path segment, and it replaces an entry's image value with a placeholder name when the
 * fetch fails. Each publishProgress index reaches onProgressUpdate, which rebuilds the grid
 * adapter. onPostExecute restores the scroll offset and expands the grid. The list maps are
 * changed in the background and read by the adapter on the UI thread.
 */
package as.arc.aivideos.com;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import as.arc.aivideos.R;
import as.arc.aivideos.adapter.GridViewItemSimpleAdapter;
import as.arc.aivideos.customControllers.ExpandableHeightGridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AsyncTaskDownLoadImageView extends AsyncTask<Object, Object, Object> {
    private List<Map<String, Object>> list;
    private View view;
    private int scrollViewScrollY = 0;
    private Context mContext;
    /**
     * Optional fifth argument. "record" selects the landscape placeholder name, and the value is
     * passed on to the adapter.
     */
    private String dataType = "";
    HttpURLConnection connection;

    public AsyncTaskDownLoadImageView(Context context) {
        this.mContext = context;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // The argument order is fixed: list, view, scroll offset as a value whose string parses as
        // an int, then the optional download type and data type.
        list = (List<Map<String, Object>>) objects[0];
        view = (View) objects[1];
        scrollViewScrollY = Integer.valueOf(objects[2].toString());
        String downLoadType = "";

        if (objects.length > 3)
            if (objects[3] != null)
                downLoadType = objects[3].toString();
        if (objects.length > 4)
            if (objects[4] != null)
                dataType = objects[4].toString();

        // Copies the image and service values into arrays first. Every entry needs both keys, or
        // toString throws.
        Iterator<Map<String, Object>> it = list.iterator();
        String[] arrImageUrl = new String[list.size()];
        String[] arrService = new String[list.size()];
        int i = 0;
        while (it.hasNext()) {
            Map<String, Object> tempMap = it.next();
            arrImageUrl[i] = tempMap.get("image").toString();
            arrService[i] = tempMap.get("service").toString();
            i++;
        }
        InputStream input;
        File imageDirectory = new File(CommonClass.str_file_url);

        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }
        // Entries whose image is "folder" only trigger a refresh. Other entries are fetched only
        // when the download type is "http", so any other type publishes nothing for them.
        for (i = 0; i < arrImageUrl.length; i++) {
            if ("folder".equals(arrImageUrl[i])) {
                publishProgress(i);
            } else {
                if ("http".equals(downLoadType)) {
                    try {
                        String[] temparr = arrImageUrl[i].split("/");
                        // The cache name is the text after the last slash, so two URLs ending in
                        // the same name share one file.
                        File file = new File(CommonClass.str_file_url + "/" + temparr[temparr.length - 1]);

                        // An existing cached file skips the network, and the index is still
                        // published below.
                        if (!file.exists()) {
                            connection = (HttpURLConnection) new URL(CommonClass.get_file_http_url(
                                    mContext, arrService[i], arrImageUrl[i])).openConnection();

                            connection.connect();

                            // A non-200 response reads from an empty stream, so data_total stays
                            // empty and the failure branch below runs.
                            input = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : new ByteArrayInputStream(new byte[0]);

                            int count;
                            byte data[] = new byte[4096];
                            byte[] data_total = {};

                            while ((count = input.read(data)) != -1) {
                                if (isCancelled()) {
                                    input.close();
                                }
                                // Appends only the first count bytes of each 4096-byte read,
                                // because the last read is usually partial.
                                data_total = CommonClass.mergeByteArray(data_total, Arrays.copyOfRange(data, 0, count));
                            }

                            // Decoded as UTF-8 only so it can be compared with the error text
                            // checked next.
                            String str = new String(data_total, "UTF-8");

                            // On failure the entry's image becomes a placeholder name and no file
                            // is written, so a later run tries this image again.
                            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || "Access deny! it is not file.".equals(str)) {
                                if ("record".equals(dataType))
                                    list.get(i).put("image", "image_not_found_land.jpg");
                                else
                                    list.get(i).put("image", "image_not_found.jpg");
                                input.close();
                                publishProgress(i);
                                continue;
                            }
                            file.createNewFile();

                            FileOutputStream output = new FileOutputStream(file);
                            output.write(data_total);
                            output.close();
                            input.close();
                        }
                        publishProgress(i);
                    } catch (MalformedURLException e) {
                        Log.e("Http DownLaod MalformedURLException", e.getMessage());
                    } catch (FileNotFoundException e) {
                        Log.e("Http DownLaod FileNotFoundException", e.getMessage());
                    } catch (IOException e) {
                        Log.e("Http DownLaod IOException", "");
                    }
                    // connection is a field, so it keeps its value from one iteration to the next.
                    if (connection != null)
                        connection.disconnect();
                    // Reached after a success or after any caught exception, so the entry is
                    // refreshed even when its fetch threw. A successful fetch is published twice.
                    publishProgress(i);
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // values[0] is the entry index given to publishProgress.
        int i = Integer.valueOf(values[0].toString());
        GridViewItemSimpleAdapter adapter = new GridViewItemSimpleAdapter(
                view.getContext(), list, R.layout.image_layout, new String[]{"text", "text", "image"},
                new int[]{R.id.textViewItem, R.id.fullName, R.id.imageViewMovie}, dataType);
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridView);

        // For indexes below 8 the grid gets the new adapter. From index 8 on, setAdapter is
        // skipped and only notifyDataSetChanged is called.
        if (i < 8)
            gridView.setAdapter(adapter);
        else
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Object result) {
        ExpandableHeightGridView gridView = (ExpandableHeightGridView) view.findViewById(R.id.gridView);
        // Requires the grid's grandparent to be a ScrollView, or this cast throws.
        ScrollView scrollView = (ScrollView) gridView.getParent().getParent();
        scrollView.setScrollY(scrollViewScrollY);

        int temp = list.size() / gridView.getNumColumns();
        if (list.size() % gridView.getNumColumns() > 0) {
            temp += 1;
        }
        // Turns on expanded mode, then invalidateViews redraws the rows with the final image
        // values.
        gridView.setExpanded(true);
        gridView.invalidateViews();
    }
}
