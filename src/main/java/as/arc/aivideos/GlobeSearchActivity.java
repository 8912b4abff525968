package as.arc.aivideos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aivideos.com.CommonClass;

import java.util.ArrayList;

/**
 * The search form of side-menu slot 0: a search text and the kinds of media to search. It starts
 * GlobeSearchResultActivity, which runs one l_search per chosen kind.
 */
public class GlobeSearchActivity extends DrawerBaseActivity {

    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private ProgressDialog progressDialog;

    private EditText edit_key;
    private CheckBox[] checkBoxes;

    /**
     * The server's s_type of each check box, in the same order: 0 movie, 1 TV show, 2 home video,
     * 3 episodes.
     */
    private final int[] arr_s_type = {0, 1, 2, 3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globe_search);

        mContext = this;
        progressDialog = new ProgressDialog(mContext);
        findViews();
        initToolbar();
        initDrawerToggle(mDrawerLayout);
        modifyDrawerLayoutHeight(findViewById(R.id.linearLayoutUp));
        initDrawerList(0, progressDialog);
        setClickListener();
    }

    private void findViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        edit_key = (EditText) findViewById(R.id.scr1_edit_key);
        checkBoxes = new CheckBox[]{
                (CheckBox) findViewById(R.id.scr1_check_movie),
                (CheckBox) findViewById(R.id.scr1_check_tv_show),
                (CheckBox) findViewById(R.id.scr1_check_home_video),
                (CheckBox) findViewById(R.id.scr1_check_episodes)};
    }

    @Override
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.POPUP_MENU_SEARCH);
        super.initToolbar();
    }

    private void setClickListener() {
        ((Button) findViewById(R.id.scr1_button_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        edit_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The result screen sends the key unchanged in every l_search, so an empty text is passed on
     * as "" (the server's answer for an empty key is shown). At least one kind must be chosen,
     * otherwise the result screen would send nothing and show an empty page.
     */
    private void search() {
        ArrayList<Integer> s_type = new ArrayList<Integer>();
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                s_type.add(arr_s_type[i]);
            }
        }
        if (s_type.isEmpty()) {
            Toast.makeText(mContext, getString(R.string.LEAST_SELECT_ONE), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(mContext, GlobeSearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", edit_key.getText().toString());
        // The form offers no filters, so the result screen sends "filters=[]".
        bundle.putIntegerArrayList("filters", new ArrayList<Integer>());
        bundle.putIntegerArrayList("s_type", s_type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        CommonClass.ActivityLogout(mContext);
    }
}
