/*
 * Lists the supported media files of one directory, with filtering by name, six sort orders,
 * pull-to-refresh and multi-select deletion. onCreate picks the directory from the launching
 * intent, a saved state or a default download path, wires the toolbar, search field, sort menu and
 * bottom bar, then builds the list. resetData is the one rebuild path: search keystrokes, sort
 * choices, deletions and refreshes all rescan the directory, filter, sort with currentProcessType
 * and install a new LocalFileAdapter. bEditMode decides whether the action button opens a menu or
 * leaves edit mode.
 */
package as.arc.aivideos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.adapter.LocalFileAdapter;
import as.arc.aivideos.com.CommonClass;
import as.arc.aivideos.com.TopLayoutOnClick;
import as.arc.aivideos.com.looksgoodComparator;
import as.arc.aivideos.dataBase.ProcessType;
import as.arc.aivideos.item.LocalFileItem;
import as.arc.aivideos.mediaStation.MediaStationDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 Class list
 1. LocalFileActivity

 Function list

 1. public void onCreate(Bundle savedInstanceState)
 2. private void resetData()
 3. public void leftImageOnclick(View view)
 4. public void rightImageOnclick(View view)

 */
public class LocalFileActivity extends Activity implements TopLayoutOnClick {

    private ListView listViewFile;
    /**
     * One list object is reused across rebuilds: resetData clears and refills it, and each new
     * adapter is built over it. Deletion relies on its positions matching the adapter's check
     * flags.
     */
    private List<LocalFileItem> lisLocalFileItem = new ArrayList<>();
    /**
     * Replaced on every resetData, so click handlers read this field when they run instead of
     * keeping an earlier adapter.
     */
    private LocalFileAdapter localFileAdapter;
    /**
     * Inverted on each press of the select-all button, so a second press undoes the first.
     */
    public boolean bSelectAll = false;
    /**
     * True while the bottom action bar is shown; rightImageOnclick reads it to choose between
     * leaving edit mode and opening the menu.
     */
    public boolean bEditMode = false;

    /**
     * Starts as newest-first by date; onCreate may replace it from the stored sort code, and the
     * sort menu changes it later.
     */
    private ProcessType currentProcessType = ProcessType.get_folder_order_by_date;

    private LinearLayout bottomLinearLayout;

    private Context mContext;
    /**
     * Directory being listed. An empty string makes resetData list the filesystem root.
     */
    private String file_path;

    private View relativeLayoutMain;
    private View topLinearLayout;
    private ImageView imageView2;
    // Search Variables
    private LinearLayout linearLayoutFillter;
    private EditText txtSearch;
    private InputMethodManager imm;
    private TextView mainTitle;

    /**
     * Assigned near the end of onCreate, after code paths that can already reach resetData.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imgSearch, imageViewSort;

    /*
    /* Name : onCreate
     * Description : Initialize view
     * Parameter : savedInstanceState : Saved activity state
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        mContext = this;

        relativeLayoutMain = findViewById(R.id.RelativeLayout_Main);

        // Launch extras take precedence over the default download path; a saved state read further
        // down overrides both.
        if (getIntent().getExtras() != null) {
            file_path = getIntent().getExtras().getString("file_path");
        } else {
            file_path = MediaStationDefine.get_http_download_path((mContext));
        }

        topLinearLayout = relativeLayoutMain.findViewById(R.id.topLinearLayout);
        imageView2 = topLinearLayout.findViewById(R.id.imageView2);

        listViewFile = findViewById(R.id.listViewFile);

        linearLayoutFillter = findViewById(R.id.linearLayoutFillter);

        // Used to hide the keyboard on focus loss, on closing search and in onPause, and to force
        // it open when search starts.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        txtSearch = topLinearLayout.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rescans and re-sorts the whole directory. Programmatic setText
                // calls, on closing the search bar and restoring the query, also land here.
                resetData();
            }
        });
        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // Drops the keyboard as soon as the search field stops being the focused view.
                    imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                }
            }
        });

        mainTitle = topLinearLayout.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.LOCAL_FILES));

        imgSearch = topLinearLayout.findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search hides the filter bar. Clearing the text fires the watcher, so
                // resetData shows the full list again, and the title cleared when search opened
                // comes back.
                linearLayoutFillter.setVisibility(View.INVISIBLE);
                txtSearch.setText("");
                mainTitle.setText(getResources().getString(R.string.LOCAL_FILES));
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
            }
        });

        // The left toolbar icon is a back arrow, and tapping its container finishes the activity.
        ImageView imageView = (topLinearLayout.findViewById(R.id.imageView));
        imageView.setImageResource(R.drawable.tool_bar_back);

        LinearLayout linearLayoutLeft = topLinearLayout.findViewById(R.id.linearLayoutLeft);
        linearLayoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftImageOnclick(v);
            }
        });

        FrameLayout frameLayoutForPopup = topLinearLayout.findViewById(R.id.frameLayoutForPopup);
        // The right toolbar area either opens the action menu or leaves edit mode, depending on
        // bEditMode.
        frameLayoutForPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightImageOnclick(v);
            }
        });

        // These codes must match the values written by the sort menu below. Any other stored
        // value keeps the default newest-first date order.
        switch (CommonClass.getSort(mContext)) {
            case 1:
                currentProcessType = ProcessType.get_folder_order_by_name_asc;
                break;
            case 2:
                currentProcessType = ProcessType.get_folder_order_by_name;
                break;
            case 3:
                currentProcessType = ProcessType.get_folder_order_by_date;
                break;
            case 4:
                currentProcessType = ProcessType.get_folder_order_by_date_asc;
                break;
            case 5:
                currentProcessType = ProcessType.get_folder_order_by_size;
                break;
            case 6:
                currentProcessType = ProcessType.get_folder_order_by_size_asc;
                break;
        }

        FrameLayout frameLayoutForSort = topLinearLayout.findViewById(R.id.frameLayoutForSort);
        imageViewSort = topLinearLayout.findViewById(R.id.imageViewSort);

        // resetData makes the same call, so the sort icon is refreshed on every rebuild too.
        CommonClass.setSortIcon(mContext, imageViewSort, 6);

        frameLayoutForSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is the sort frame itself, and findViewById also matches the
                // view it is called on, so this returns that same frame as the popup anchor.
                FrameLayout frameLayoutForSort = view.findViewById(R.id.frameLayoutForSort);

                final PopupMenu popup = new PopupMenu(mContext, frameLayoutForSort);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sort_theretype, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each choice is persisted with CommonClass.setSort so the order survives
                        // restarts. The code-to-type mapping must stay identical to the switch
                        // above.
                        switch (item.getItemId()) {
                            case R.id.a_to_z:
                                CommonClass.setSort(mContext, 1);
                                currentProcessType = ProcessType.get_folder_order_by_name_asc;
                                Toast.makeText(mContext, getString(R.string.SORT_BY_NAME), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.z_to_a:
                                CommonClass.setSort(mContext, 2);
                                currentProcessType = ProcessType.get_folder_order_by_name;
                                Toast.makeText(mContext, getString(R.string.SORT_BY_NAME_DESC), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.old_to_new:
                                CommonClass.setSort(mContext, 4);
                                currentProcessType = ProcessType.get_folder_order_by_date_asc;
                                Toast.makeText(mContext, getString(R.string.SORT_BY_DATE), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.new_to_old:
                                CommonClass.setSort(mContext, 3);
                                currentProcessType = ProcessType.get_folder_order_by_date;
                                Toast.makeText(mContext, getString(R.string.SORT_BY_DATE_DESC), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.small_to_big:
                                CommonClass.setSort(mContext, 6);
                                currentProcessType = ProcessType.get_folder_order_by_size_asc;
                                Toast.makeText(mContext, getString(R.string.SORT_BY_SIZE), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.big_to_small:
                                CommonClass.setSort(mContext, 5);
                                currentProcessType = ProcessType.get_folder_order_by_size;
                                Toast.makeText(mContext, getString(R.string.SORT_BY_SIZE_DESC), Toast.LENGTH_SHORT).show();
                                break;

                            default:
                                break;
                        }

                        // Runs for every menu click, including an unmatched id, so the list is
                        // rebuilt with whatever order is current.
                        resetData();
                        return true;
                    }
                });

                popup.show();
            }
        });

        bottomLinearLayout = findViewById(R.id.bottomLinearLayout);
        Button btn_select_all = bottomLinearLayout.findViewById(R.id.btn_select_all);
        btn_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new flag is pushed into the current adapter, and notifyDataSetChanged
                // redraws the rows with their check state.
                bSelectAll = !bSelectAll;
                localFileAdapter.setBSelectAll(bSelectAll);
                localFileAdapter.notifyDataSetChanged();
            }
        });
        Button btn_remove = bottomLinearLayout.findViewById(R.id.btn_remove);
        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for confirmation; Cancel passes a null listener, so the dialog
                // just closes.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LocalFileActivity.this);
                alertDialog.setMessage(getResources().getString(R.string.SURE_DELETE))
                        .setNegativeButton((getResources().getString(R.string.CANCEL)), null)
                        .setPositiveButton((getResources().getString(R.string.OK)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Position i in the adapter's check array refers to the same item
                                // as position i in lisLocalFileItem, because the adapter was built
                                // over that list. For example, checks at 0 and 2 delete the files
                                // of items 0 and 2.
                                for (int i = 0; i < localFileAdapter.getCount(); i++) {
                                    if (localFileAdapter.isCheck[i]) {
                                        File file = new File(lisLocalFileItem.get(i).physical_path);
                                        file.delete();
                                    }
                                }

                                // Rescanning drops the deleted files and installs a new adapter
                                // over the refreshed list.
                                resetData();
                            }
                        })
                        .show();
            }
        });

        // On recreation the saved directory overrides both the intent extra and the default path.
        if (savedInstanceState != null) {
            file_path = savedInstanceState.getString("file_path");
            // This runs after the TextWatcher is attached, so restoring the text triggers
            // resetData before the initial call below.
            txtSearch.setText(savedInstanceState.getString("txtSearch"));
        }

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                // resetData sees this flag and clears it once its synchronous scan has run.
                swipeRefreshLayout.setRefreshing(true);
                resetData();
            }
        });

        // Builds the first list. After a restore with a saved query, the list has already been
        // built once by the setText above.
        resetData();
        CommonClass.handleKeycodeMenu(relativeLayoutMain, this);
    }

    /*
    /* Name : onSaveInstanceState
     * Description : Store current view state
     * Parameter : outState - Bundle object to store data
     */
    public void onSaveInstanceState(Bundle outState) {
        // The superclass call comes first so the framework's own view state is saved along with
        // the two extra keys.
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putString("file_path", file_path);
        outState.putString("txtSearch", txtSearch.getText().toString());
    }

    /*
    /* Name : leftImageOnclick
     * Description : 	Back button click action
     * Parameter : view : View object
     */
    public void leftImageOnclick(View view) {
        // Only closes this screen; no state is saved back.
        finish();

    }

    /*
    /* Name : rightImageOnclick
     * Description : 	Action button click
     * Parameter : view : View object
     */
    public void rightImageOnclick(View view) {

        // Leaving edit mode hides the bottom bar, tells the adapter to stop showing selection, and
        // restores the "more" icon.
        if (bEditMode == true) {
            bEditMode = false;
            bottomLinearLayout.setVisibility(View.GONE);
            localFileAdapter.setBEditMode(bEditMode);
            localFileAdapter.notifyDataSetChanged();
            imageView2.setImageResource(R.drawable.list_icon_more);
        } else {
            FrameLayout frameLayout = topLinearLayout.findViewById(R.id.frameLayoutForPopup);

            final PopupMenu popup = new PopupMenu(this, frameLayout);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.folder_mobile_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Opens search: shows the filter bar, focuses the field, forces the
                        // keyboard up and blanks the title so the field has the space.
                        case R.id.two:
                            linearLayoutFillter.setVisibility(View.VISIBLE);
                            txtSearch.requestFocus();
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            mainTitle.setText("");
                            break;
                        // Enters edit mode: shows the select-all and remove buttons and swaps the
                        // action icon to the confirm icon, so the next tap on that area leaves
                        // edit mode.
                        case R.id.four:
                            bEditMode = true;
                            bottomLinearLayout.setVisibility(View.VISIBLE);
                            localFileAdapter.setBEditMode(bEditMode);
                            localFileAdapter.notifyDataSetChanged();
                            imageView2.setImageResource(R.drawable.tool_bar_ok);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    /*
    /* Name : resetData
     * Description : List the local files of supported media types
     * Parameter : none
     */
    private void resetData() {

        // Keeps the sort icon in step with each rebuild.
        CommonClass.setSortIcon(mContext, imageViewSort, 6);

        // An empty path falls back to the filesystem root. listFiles() returns null when the path
        // is not a readable directory, and the loop below then treats that as an empty folder.
        File[] listFile = new File(("".equals(file_path)) ? "/" : file_path).listFiles();

        // Clearing first matters because the same list object is refilled; without it every
        // rebuild would append duplicates.
        lisLocalFileItem.clear();

        // The scan below runs synchronously, so the pull-to-refresh spinner can be stopped right
        // away. The null check covers calls made before swipeRefreshLayout is assigned in
        // onCreate, such as the setText of the restored query.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Folders and other non-regular entries are skipped; only regular files are checked by
        // extension.
        for (File file : (listFile != null) ? listFile : new File[0]) {
            if (file.isFile()) {
                // The extension is the last dot-separated piece. For "clip.Final.MP4" the pieces
                // are clip, Final, MP4, giving "MP4". A name with no dot uses the whole name, and
                // "a." gives "a" because split drops trailing empty strings.
                String[] arrFileName = file.getName().split("\\.");
                // The lower-cased extension must appear in
                // CommonClass.arrStringMxplayerSupportType, so "MP4" matches an "mp4" entry.
                if (Arrays.asList(CommonClass.arrStringMxplayerSupportType).contains(arrFileName[arrFileName.length - 1].toLowerCase())) {
                    // Size and modification time are stored with each item so the comparator can
                    // sort by them without going back to the file.
                    LocalFileItem localFileItem = new LocalFileItem(file.getName(), file.getAbsolutePath(), file.length(), file.lastModified());

                    // A query of only spaces counts as empty and keeps every supported file.
                    if ("".equals(txtSearch.getText().toString().trim())) {
                        lisLocalFileItem.add(localFileItem);
                    } else {
                        // A non-empty query is matched untrimmed and case-insensitively against
                        // the file name.
                        if (localFileItem.filename.toLowerCase().contains(txtSearch.getText().toString().toLowerCase())) {
                            lisLocalFileItem.add(localFileItem);
                        }
                    }
                }
            }
        }

        // The comparator gets the local-folder mode plus the current ProcessType, so a new sort
        // choice takes effect on the next rebuild.
        looksgoodComparator looks;
        looks = new looksgoodComparator(looksgoodComparator.sort_for.localFolder, currentProcessType);
        Collections.sort(lisLocalFileItem, looks);

        // A new adapter over the refreshed list replaces the old one. Setting it on the ListView
        // redraws the rows.
        localFileAdapter = new LocalFileAdapter(mContext, lisLocalFileItem);
        listViewFile.setAdapter(localFileAdapter);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard when the activity leaves the foreground, whichever view held focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }
}
