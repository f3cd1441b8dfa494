/*
 * Runs a credit search screen. The user picks a mode (全部, 个人 or 单位) from a bottom popup, types
 * text and taps the right-hand label. That label reads "搜索" for a new search and "筛选" once results
 * are loaded, when it opens a right-side category filter. A search starts the pull-to-refresh
 * list, whose callbacks run mainGetData on a worker thread: it sends the request for the current
 * mode and page, parses the JSON into Browse rows, advances index and posts UP or DOWN to the
 * handler, which adds the rows to the adapter on the UI thread. Fields such as type,
 * query_et_text, index, typeId and browseList are written by the text watcher and click handlers
 * and read by those worker threads. A server reply carrying "isSuccess" either shows an error row
 * or opens a package-purchase dialog whose buttons all finish the activity.
 */
package com.oblevel.credit.controler.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ellebex.app.news.view.pullrefresh.PullToRefreshBase;
import com.ellebex.app.news.view.pullrefresh.PullToRefreshListView;
import com.oblevel.credit.R;
import com.oblevel.credit.controler.base.BaseActivity;
import com.oblevel.credit.credit.model.biz.DoNetAPIManager;
import com.oblevel.credit.credit.model.biz.MainQueryBiz;
import com.oblevel.credit.credit.utils.NetworkUtil;
import com.oblevel.credit.credit.utils.SharedPreferencesData;
import com.oblevel.credit.model.entity.Browse;
import com.oblevel.credit.model.entity.PayPackage;
import com.oblevel.credit.model.entity.TotalNumber;
import com.oblevel.credit.view.adapter.MainQueryAdapter;
import com.oblevel.credit.view.adapter.SearchAllFilterAdapter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MainQueryActivity
 * @Description: 搜索结果页面
 */
@SuppressLint({"HandlerLeak", "CutPasteId"})
public class MainQueryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    // Anchor view for both popups' showAtLocation calls.
    private View viewRoot;//整个view
    // The left label holds the current mode text, which the text watcher copies into type; the
    // right label's text decides whether a click searches or filters.
    private TextView query_tv_left, query_tv_right;//搜索条件
    private ImageView iv_pop;//弹出条件的返回键
    private PullToRefreshListView browse_listView;//搜索结果列表展示
    // viewAll contains the search box; viewPop and viewPopfilter are inflated on the first opening
    // of their popups and kept.
    private View viewAll, viewPop, viewPopfilter;//整个个人条件的view,单位汇总条件view

    private Button main_button_all, main_button_person, main_button_units;//搜索条件按钮

    private EditText et_searchtext_search;

    // One page of parsed results, or a single error row, set on a worker thread just before UP or
    // DOWN is posted and read by the handler.
    private List<Browse> browseList;//中间集合

    // Mode string that mainGetData matches against "全部", "个人", "单位" and "单位汇总"; it stays null
    // until the user types or picks a mode button.
    public String type;//搜索条件
    // Search term for the 全部 and 单位 requests, refreshed by the text watcher on every non-empty
    // change; clearing the box leaves the last value in place.
    private String query_et_text;//搜索内容
    // Snapshot of the right label taken in searchDataList.
    private String query_tv_right_type;//搜索筛选搜索类型
    // Read only in searchDataList, for the non-empty check in the 全部 and 单位 modes.
    private String query_text;//搜索文本

    private MainQueryBiz mainQueryBiz; // 业务层
    // Page number sent with each request. A new search or filter choice resets it to 0, and each
    // page accepted by mainGetData adds 1.
    private int index;//搜索起始页
    // Raw body of the last 全部-mode page request.
    private String data;//网络返回结果
    private MainQueryAdapter mainQueryAdapter;//适配器
    private Bundle bundle;
    private ListView listView;

    // Per-category counts built by loadTotalNumbwer and handed to the filter adapter when message
    // 77 arrives.
    private List<TotalNumber> browListNumber;

    private DoNetAPIManager dc;

    // Compared exactly with the server's "value" in isHavePackage and by contains() on the counts
    // reply; either way it yields an error row or an empty count list instead of results.
    public static String COMPANY_SEARCH_LIMIT = "查询失败，企业名长度不得低于2位!";

    // Address and connection of the most recent loadHttpData call.
    private URL requestUrl;
    private HttpURLConnection conn;

    // Mode passed in the launching intent's "type" extra. It sets the initial left label and hint,
    // and it picks which count request the filter popup sends when first opened.
    private String findType;
    private InputMethodManager imm;

    // Person mode: the part before "+" in the search text, or the whole text for a fuzzy search.
    private String search_name;//精确匹配名字
    // Person mode: the part after "+". It is set to null for a fuzzy search, and mainGetData uses
    // that null to choose the fuzzy request.
    private String search_num;//精确匹配身份证
    // True after a non-empty filter category is picked, cleared on any text edit; with a non-empty
    // typeId it makes the pull callbacks use the category-aware mainGetData.
    private boolean istrueT;// 加载内容
    // Category id taken from the chosen filter row's t field; mode buttons reset it to "".
    private String typeId;//分类类型

    private PopupWindow window;
    private PopupWindow window_filter;

    private ListView listView_filter;// 弹出搜索筛选框
    private String dataTotalNumber;//各种模糊搜索总条数
    private SearchAllFilterAdapter allFilterAdapter;
    // Set when the filter popup first opens; after that, each new search also refetches the
    // category counts.
    private boolean isTrueForFilter = false; // 是否启动筛选框
    // Tracks whether the last person search lacked a "+" part; read by the filter popup to choose
    // between request 21 and 31.
    private boolean isFuzzySearch = true; // 个人的模糊搜索自觉切换两种模式
    // Set by searchDataList; 2 and 3 choose the purchase dialog and the recommended package, while
    // 1 shows no dialog.
    private int searchType = 1;// 1 全部模型 2个人模型 3 单位模型
    // Both maps are built on first use by getTypeCastPerson and getTypeCastCompany.
    private Map<String, String> typeCastPerson;
    private Map<String, String> typeCastCompany;
    // Set before the first edit and never cleared in this class, so from then on every text change
    // resets the right label to "搜索".
    private boolean isTextChanged = false;

    // Inflates the layout, wires the search box and labels, and sets up the result list.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewRoot is kept so the popups can be shown against it later.
        viewRoot = LayoutInflater.from(this).inflate(R.layout.activity_query, null);
        setContentView(viewRoot);
        setGuideResId(R.drawable.test2);
        mainQueryBiz = new MainQueryBiz(this);
        dc = DoNetAPIManager.getInstance();
        bundle = new Bundle();

        viewAll = findViewById(R.id.query_searchText);
        query_tv_left = (TextView) findViewById(R.id.query_tv_left);

        query_tv_right = (TextView) findViewById(R.id.query_tv_right);
        Intent intent = getIntent();
        // getExtras() returns null for an intent without extras, so the caller must always pass
        // the "type" extra.
        findType = intent.getExtras().getString("type");
        et_searchtext_search = (EditText) viewAll
                .findViewById(R.id.et_searchtext_search);
        // When loadIsGuide returns false, the soft keyboard stays hidden on entry.
        if (!SharedPreferencesData.loadIsGuide()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Only the left label and hint are set here. type itself is filled from the left label on
        // the first keystroke or when a mode button is pressed.
        if (findType != null) {
            query_tv_left.setText(findType);
            if (findType.equals("全部")) {
                et_searchtext_search.setHint("查全部（个人或单位）");
            } else if (findType.equals("个人")) {
                et_searchtext_search
                        .setHint("查个人（精确查：姓名+身份证号）");
            } else if (findType.equals("单位")) {
                et_searchtext_search.setHint("查单位（请输入大于四个汉字）");
            }
        }

        query_tv_left.setOnClickListener(clickListener);
        query_tv_right.setOnClickListener(clickListener);
        // The watcher keeps type, query_et_text and index in step with the box and returns the
        // right label to "搜索" after edits.
        et_searchtext_search.addTextChangedListener(new MyTextWatcher());

        // Runs last, so the list and its refresh listener exist before any search can start.
        initShowQueryList();//初始化listView
    }

    // Called before opening the mode popup or searching, so the keyboard does not cover the popup
    // or the list.
    private void hintKb() {
        // 隐藏软键盘
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_searchtext_search.getWindowToken(),
                0);
    }

    // One listener serves both labels and the views inside the mode popup, switching on view id.
    // Each mode button sets type directly, clears typeId so the next search is unfiltered, returns
    // the right label to "搜索" and closes the popup.
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.query_tv_left:
                    hintKb();
                    PopupWindowShow();
                    break;
                case R.id.query_tv_right:
                    hintKb();
                    searchDataList();
                    break;
                case R.id.iv_pop:
                    // window exists here because iv_pop only lives inside the popup's view.
                    window.dismiss();
                    break;
                case R.id.main_button_all:
                    // 全部
                    query_tv_left.setText("全部");
                    query_tv_right.setText("搜索");
                    type = "全部";
                    typeId = "";
                    et_searchtext_search.setHint("查全部（个人或单位）");
                    window.dismiss();
                    break;
                case R.id.main_button_person:
                    // 个人
                    query_tv_left.setText("个人");
                    query_tv_right.setText("搜索");
                    type = "个人";
                    typeId = "";
                    et_searchtext_search
                            .setHint("查个人（精确查个人：姓名+身份证号）");
                    window.dismiss();
                    break;
                case R.id.main_btn_units:
                    // 单位
                    query_tv_left.setText("单位");
                    query_tv_right.setText("搜索");
                    type = "单位";
                    typeId = "";
                    et_searchtext_search
                            .setHint("查单位（请输入大于两个汉字）");
                    window.dismiss();
                    break;

            }

        }

    };

    // Decides on a click of the right label. When it reads "搜索" and the mode matches, this runs a
    // fresh search. When it reads "筛选" and no search branch matches, it opens the filter popup.
    // Otherwise it shows a prompt.
    private void searchDataList() {

        query_text = et_searchtext_search.getText().toString().trim();//搜索获取文本

        query_tv_right_type = query_tv_right.getText().toString().trim();
        // Only a new search restarts paging; a filter click keeps the current page position.
        if (!"筛选".equals(query_tv_right_type)) {
            index = 0;
        }

        // 全部 mode: a non-empty text switches the label to "筛选", records searchType 1 and starts
        // the first-page refresh.
        if ("全部".equals(type) && "搜索".equals(query_tv_right_type)) {
            // 全部模型下的真实搜索
            if (query_text != null && !"".equals(query_text)) {
                query_tv_right.setText("筛选");
                // 启动筛选框
                if (isTrueForFilter) {
                    // Counts are refetched only once the filter popup has been opened at least
                    // once.
                    loadTotalNumbwer("http://m.creditapp.example/Search.aspx", 11);
                }
                searchType = 1;
                startRefresh();//刷新
                // Flipping stackFromBottom to true and then back to false changes the property
                // twice, so the list lays out again and ends stacked from the top.
                if (listView.isStackFromBottom() == false) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);

            } else {
                showToast("请输入要搜索的信息");
            }
        } else if (("单位".equals(type) || "单位汇总".equals(type))
                && "搜索".equals(query_tv_right_type)) {// 单位模型下的真实搜索

            if (query_text != null && !"".equals(query_text)) {

                query_tv_right.setText("筛选");
                if (isTrueForFilter) {
                    loadTotalNumbwer(
                            "http://m.creditapp.example/Companysearch.aspx?m=12&w=", 41);
                }
                searchType = 3;
                startRefresh();//刷新
                if (listView.isStackFromBottom() == false) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);

            } else {
                showToast("请输入要搜索的信息");
            }
        } else if ("个人".equals(type) && "搜索".equals(query_tv_right_type)) {
            // 个人模型下的真实搜索
            String personText = et_searchtext_search.getText().toString().trim();
            if (personText.contains("+")) {
                String[] spStr = personText.split("\\+");
                // For "abc+" the split drops the trailing empty piece, leaving one element, so
                // search_name and search_num keep their values from the previous search.
                if (spStr.length > 1) {

                    search_name = spStr[0];
                    search_num = spStr[1];
                    isFuzzySearch = false;
                    if (isTrueForFilter) {
                        loadTotalNumbwer(
                                "http://m.creditapp.example/HighSearch.aspx?m=12&w=",
                                21);
                    }
                }

            } else {// 模糊查询
                search_name = personText;
                search_num = null;
                isFuzzySearch = true;
                if (isTrueForFilter) {
                    loadTotalNumbwer(
                            "http://m.creditapp.example/HighSearch.aspx?m=12&w=",
                            31);
                }

            }
            // The count request above may already be running even if this check then refuses the
            // search.
            if (search_name == null || "".equals(search_name)) {
                showToast("请输入要搜索的信息");
            } else {
                query_tv_right.setText("筛选");
                searchType = 2;
                startRefresh();//刷新
                if (listView.isStackFromBottom() == false) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);
            }
        } else if ("筛选".equals(query_tv_right.getText().toString().trim())) {
            PopupWindowfilterShow();
        } else {
            showToast("请输入要搜索的信息");
        }

    }

    /**
     * @Title: loadTotalNumbwer
     * @Description: 网络请求 各类模型查找条件的总条数
     */
    private void loadTotalNumbwer(final String url, final int searchNum) {
        // Runs on a worker thread. searchNum picks the request: 11 builds the address through
        // getDataNumber and fetches it; 21 and 31 are the precise and fuzzy person requests; 41 is
        // the company request. The reply is parsed into browListNumber, and message 77 hands it to
        // the filter list.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // When offline, no request is sent and dataTotalNumber keeps its previous value,
                // which is then parsed again below.
                if (isNetwork()) {
                    switch (searchNum) {
                        case 11:
                            String allTotalNumber = mainQueryBiz.getDataNumber(
                                    type, query_et_text, 12, index);
                            try {
                                // A failed read becomes null, which the parse below turns into an
                                // empty array.
                                dataTotalNumber = loadHttpData(allTotalNumber);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                dataTotalNumber = null;
                            }
                            break;
                        case 21:// 精确查询
                            dataTotalNumber = dc.requestListPersonPreciseSearch(
                                    search_name, search_num, index, type, url,
                                    "41 42 43 44 45 46 47 48 49");

                            break;
                        case 31:// 模糊查询
                            dataTotalNumber = dc.requestListPersonFuzzySearch(
                                    search_name, index, type, url,
                                    "41 42 43 44 45 46 47 48 49");
                            break;
                        case 41:// 单位查询
                            dataTotalNumber = dc.requestListUntis(
                                    query_et_text, index, url,
                                    "51 52 53 54 55 56 57 58 59");
                            break;


                        default:
                            break;
                    }


                }
                try {
                    JSONArray jsonArray;
                    // A null reply or the company length-limit message both produce an empty count
                    // list rather than a parse error.
                    if (dataTotalNumber == null) {
                        jsonArray = new JSONArray("[]");
                    } else if (dataTotalNumber.contains(COMPANY_SEARCH_LIMIT)) {
                        jsonArray = new JSONArray("[]");
                    } else {
                        jsonArray = new JSONArray(dataTotalNumber);
                    }
                    // Assigned before the message is posted, so the handler sees the new list.
                    browListNumber = mainQueryBiz.loadAllListNumber(jsonArray);

                    // Message 77 needs listView_filter, which exists because every call comes
                    // after initPopfilter has run at least once.
                    handler.sendEmptyMessage(77);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    // Runs on every popup show; it looks up the close icon and the three mode buttons in viewPop
    // and attaches the shared click listener.
    private void initPop() {
        iv_pop = (ImageView) viewPop.findViewById(R.id.iv_pop);
        iv_pop.setOnClickListener(clickListener);

        main_button_all = (Button) viewPop.findViewById(R.id.main_button_all);
        main_button_all.setOnClickListener(clickListener);

        main_button_person = (Button) viewPop.findViewById(R.id.main_button_person);
        main_button_person.setOnClickListener(clickListener);

        main_button_units = (Button) viewPop.findViewById(R.id.main_btn_units);
        main_button_units.setOnClickListener(clickListener);

    }

    /**
     * 设置popup显示方式和位置
     */
    private void PopupWindowShow() {
        // 加载视图

        if (window == null) {
            // The view and window are created only on the first call and reused afterwards.
            viewPop = LayoutInflater.from(this).inflate(R.layout.search_all, null);
            viewPop.setBackgroundColor(Color.TRANSPARENT);
            //计算window的高度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Example: a display height of 1920 px gives a popup 1920 * 2 / 5 = 768 px tall.
            int height = wm.getDefaultDisplay().getHeight();
            // 宽度铺满，高度为屏幕的五分之二
            window = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, height * 2 / 5);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // 获得屏幕的焦点
            window.setFocusable(true);
        }
        // 在屏幕底部显示
        window.showAtLocation(viewRoot, Gravity.BOTTOM, 0, 0);

        // Called after the window is shown; it rebinds the same listener each time.
        initPop();
    }

    /**
     * 设置popup显示方式和位置
     */
    private void PopupWindowfilterShow() {
        // From now on each new search also reloads the category counts.
        isTrueForFilter = true;
        // The filter view, its first count request and the window are created once; later openings
        // reuse them and show whatever counts were last loaded.
        if (viewPopfilter == null) {

            viewPopfilter = LayoutInflater.from(this).inflate(
                    R.layout.pop_filter, null);
            initPopfilter();//初始化筛选框
            // Chooses by the launch mode findType, not by type, so a mode changed later in the
            // popup does not affect this first count request.
            if ("全部".equals(findType)) {
                loadTotalNumbwer("http://m.creditapp.example/Search.aspx", 11);
            } else if ("个人".equals(findType) & !isFuzzySearch) {
                loadTotalNumbwer("http://m.creditapp.example/HighSearch.aspx?m=12&w=",
                        21);
            } else if ("个人".equals(findType) & isFuzzySearch) {
                loadTotalNumbwer("http://m.creditapp.example/HighSearch.aspx?m=12&w=",
                        31);
            } else if ("单位".equals(findType)) {
                loadTotalNumbwer(
                        "http://m.creditapp.example/Companysearch.aspx?m=12&w=", 41);
            }
            // 200 out of 255 leaves the filter background slightly see-through.
            viewPopfilter.getBackground().setAlpha(200);
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // Example: a display width of 1080 px gives a filter panel 540 px wide, full height,
            // on the right edge.
            int width = wm.getDefaultDisplay().getWidth();
            window_filter = new PopupWindow(viewPopfilter, width / 2,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            window_filter.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window_filter.setFocusable(true);

        }
        window_filter.showAtLocation(viewRoot, Gravity.RIGHT, 0, 0);
    }

    // Binds the count list inside the filter view to listenerFilter; its adapter arrives later
    // with message 77.
    private void initPopfilter() {
        listView_filter = (ListView) viewPopfilter
                .findViewById(R.id.listView_filter);
        listView_filter.setOnItemClickListener(listenerFilter);
    }

    // Handles a filter row click: marks that row as checked, takes its category id, restarts
    // paging and reloads the list, then closes the filter popup.
    private AdapterView.OnItemClickListener listenerFilter = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3) {
            // arg2 is the row position in the filter adapter's data.
            final TotalNumber totalNumber = allFilterAdapter.getData().get(arg2);

            // Clears isCheck on every row and sets it on the chosen one, so only that row stays
            // marked.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    for (int i = 0; i < allFilterAdapter.getCount(); i++) {

                        allFilterAdapter.getData().get(i).isCheck = false;
                        totalNumber.isCheck = true;

                    }

                }
            }).start();

            // 加载筛选类型的数据
            typeId = totalNumber.t;
            // Paging restarts for the newly chosen category.
            index = 0;

            // A non-empty category turns on istrueT, so the pull callback calls mainGetData(i,
            // typeId). An empty id does a plain refresh and leaves istrueT unchanged.
            if (!"".equals(typeId)) {
                // type is refreshed from the left label so the request matches the mode shown.
                type = query_tv_left.getText().toString().trim();
                istrueT = true;
                setLastUpdataDate();//设置更新时间
                browse_listView.startRefreshing();
                // Scrolls up by the header height over 150 ms so the refresh header becomes
                // visible.
                browse_listView.smoothScrollTo(-browse_listView.mHeaderHeight,
                        150, 0L);

            } else {
                startRefresh();//刷新

            }
            if (listView.isStackFromBottom() == false) {
                listView.setStackFromBottom(true);
            }
            listView.setStackFromBottom(false);

            window_filter.dismiss();

        }

    };

    // Opens the detail screen for a result row. Error rows built by sendMsgError and isHavePackage
    // have an empty intt, so tapping them does nothing.
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Browse browse = mainQueryAdapter.getData().get(arg2);
            if (!"".equals(browse.intt)) {
                // The same bundle is reused for every click; the "Browse" key is overwritten each
                // time.
                bundle.putSerializable("Browse", browse);
                openActivity(BrowseInformationActivity.class, bundle);
            }

        }
    };

    /**
     * @Title: initShowQueryList
     * @Description: 初始化ListView
     */
    private void initShowQueryList() {

        // Pull-up loading is on and pull-down by hand is off; first pages come from startRefresh.
        // The refresh callbacks (this activity) load data on worker threads.
        browse_listView = (PullToRefreshListView) findViewById(R.id.listview_query);
        browse_listView.setPullLoadEnabled(true);//上拉加载
        browse_listView.setPullRefreshEnabled(false);//下拉刷新
        listView = browse_listView.getRefreshableView();
        mainQueryAdapter = new MainQueryAdapter(this);//创建适配器
        listView.setAdapter(mainQueryAdapter);
        listView.setOnItemClickListener(itemClickListener);
        browse_listView.setOnRefreshListener(this);
        setLastUpdataDate();//设置更新时间

    }

    /**
     * @Title: startRefresh
     * @Description: 执行加载网络数据
     */
    private void startRefresh() {
        //执行触发上拉下拉加载
        browse_listView.doPullRefreshing(true, 200);
    }

    /**
     * 设置最后刷新时间
     */
    private void setLastUpdataDate() {
        // 设置最后刷新时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "MM-dd HH:mm");
        // Month-day hour:minute stamp shown as the refresh header's last-updated label.
        String date = simpleDateFormat.format(new Date());
        browse_listView.setLastUpdatedLabel(date);

    }

    /**
     * @return boolean
     * @Title: isNetwork
     * @Description: 判断网络是否可用
     */
    private boolean isNetwork() {
        // Checked on worker threads before every count or page request.
        if (NetworkUtil.isNetworkConnected(this)) {
            return true;
        }
        return false;
    }

    /**
     * @Title: toastError
     * @Description: 封装提示信息
     */
    private void toastError() {

        // Posted to the UI thread because it is called from the worker threads in the pull
        // callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MainQueryActivity.this, "网络异常,请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * @Title: sendMsgError
     * @Description: 添加网络异常的错误信息
     */
    private void sendMsgError(int i) {
        // Replaces the page with one row carrying the network error text and empty fields (t is a
        // single space). sendMessage then still posts UP or DOWN, so the refresh indicator
        // completes.
        List<Browse> browseLists = new ArrayList<Browse>();
        Browse browse = new Browse();
        browse.error = "网络异常,请检查网络";
        browse.title = "";
        browse.tableid = "";
        browse.tabletime = "";
        browse.code = "";
        browse.court = "";
        browse.q = "";
        browse.t = " ";
        browse.codename = "";
        browse.intt = "";
        browseLists.add(browse);
        browseList = browseLists;
        sendMessage(i);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Worker-thread load for a pull-down or a programmatic refresh; i = 1 makes the result
        // arrive as DOWN and go to the top of the adapter.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isNetwork()) {
                    try {
                        // Uses the category-aware load only when a filter category is active.
                        if (istrueT & typeId != "") {
                            mainGetData(1, typeId);
                        } else {
                            mainGetData(1);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendMsgError(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsgError(1);
                    }
                } else {
                    // Offline: toast plus an error row, so the pull state still completes.
                    toastError();
                    sendMsgError(1);
                }
            }
        }).start();

    }

    /**
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same as the pull-down path, but i = 0 posts UP, so the page is added at the bottom.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (isNetwork()) {
                    try {
                        if (istrueT & typeId != "") {
                            mainGetData(0, typeId);

                        } else {
                            mainGetData(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendMsgError(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMsgError(0);
                    }
                } else {
                    toastError();
                    sendMsgError(0);
                }

            }
        }).start();

    }

    /**
     * @param i
     * @throws IOException
     * @throws JSONException
     * @Title: mainGetData
     * @Description: 获取搜索结果
     */
    private void mainGetData(int i) throws IOException, JSONException {
        // Fetches page index for the current mode without a category filter. The category string
        // lists every code for that mode. index increases and a message is posted only when the
        // reply is accepted.
        if ("全部".equals(type)) {
            String url = mainQueryBiz.getData(type, query_et_text, 22, index);
            // Removes carriage returns and line feeds from the built address before it is opened.
            url = url.replaceAll("\r|\n", "");
            data = loadHttpData(url);
            // A body that is not a JSON object throws JSONException, which the caller turns into
            // an error row.
            JSONObject jsonObject = new JSONObject(data);
            browseList = mainQueryBiz.loadAllListData(jsonObject, "0");
            index = index + 1;
            sendMessage(i);

        } else if ("个人".equals(type) && search_num != null) {
            String result_str = dc.requestListPersonPreciseSearch(search_name,
                    search_num, index, type,
                    "http://m.creditapp.example/HighSearch.aspx?m=22&w=", "41 42 43 44 45 46 47 48 49");
            JSONObject object = toJSONObject(result_str);
            // When isHavePackage returns false, index stays put and no page is added. In the
            // purchase-dialog case no UP or DOWN message is sent here.
            boolean isHave = isHavePackage(object, i);
            if (isHave) {
                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "3");
                sendMessage(i);
            }

        } else if ("个人".equals(type) && search_num == null) {

            String result_str = dc.requestListPersonFuzzySearch(search_name,
                    index, type, "http://m.creditapp.example/HighSearch.aspx?m=22&w=",
                    "41 42 43 44 45 46 47 48 49");
            JSONObject object = toJSONObject(result_str);
            boolean isHave = isHavePackage(object, i);
            if (isHave) {
                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "3");
                sendMessage(i);
            }

        } else if ("单位".equals(type)) {
            String result_str = dc.requestListUntis(query_et_text, index,
                    "http://m.creditapp.example/Companysearch.aspx?m=22&w=",
                    "51 52 53 54 55 56 57 58 59");
            JSONObject object = toJSONObject(result_str);
            boolean isHave = isHavePackage(object, i);
            if (isHave) {
                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "2");
                sendMessage(i);
            }

        } else if ("单位汇总".equals(type)) {

            String result_str = dc.requestListUntis(query_et_text, index,
                    "http://m.creditapp.example/Companysearch.aspx?m=22&w=",
                    "51 52 53 54 55 56 57 58 59");
            JSONObject object = toJSONObject(result_str);
            boolean isHave = isHavePackage(object, i);
            if (isHave) {
                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "2");
                sendMessage(i);
            }

        }

    }

    // Same flow as the one-argument version, but restricted to one category. The 全部 branch passes
    // typeId to getData; the other branches turn it into a request code through the cast maps.
    private void mainGetData(int i, String typeId) throws IOException,
            JSONException {
        if ("全部".equals(type)) {
            String url = mainQueryBiz.getData(type, query_et_text, 22, index,
                    typeId);
            // A null address skips the page entirely and posts no message.
            if (url != null) {
                url = url.replaceAll("\r|\n", "");
                data = loadHttpData(url);
                JSONObject jsonObject = new JSONObject(data);
                browseList = mainQueryBiz.loadAllListData(jsonObject, "0");
                index = index + 1;
                sendMessage(i);
            }

        } else if ("个人".equals(type) && search_num != null) {
            String result_str = dc.requestListPersonPreciseSearch(search_name,
                    search_num, index, type,
                    "http://m.creditapp.example/HighSearch.aspx?m=22&w=",
                    getTypeCastPerson(typeId));
            JSONObject object = toJSONObject(result_str);
            boolean isHave = isHavePackage(object, i);
            if (isHave) {

                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "3");
                sendMessage(i);
            }

        } else if ("个人".equals(type) && search_num == null) {

            String result_str = dc.requestListPersonFuzzySearch(search_name,
                    index, type, "http://m.creditapp.example/HighSearch.aspx?m=22&w=",
                    getTypeCastPerson(typeId));
            JSONObject object = toJSONObject(result_str);
            boolean isHave = isHavePackage(object, i);
            if (isHave) {

                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "3");
                sendMessage(i);
            }

        } else if ("单位".equals(type)) {
            String result_str = dc.requestListUntis(query_et_text, index,
                    "http://m.creditapp.example/Companysearch.aspx?m=22&w=",
                    getTypeCastCompany(typeId));
            JSONObject object = toJSONObject(result_str);
            boolean isHave = isHavePackage(object, i);
            if (isHave) {

                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "2");
                sendMessage(i);
            }

        } else if ("单位汇总".equals(type)) {

            String result_str = dc.requestListUntis(query_et_text, index,
                    "http://m.creditapp.example/Companysearch.aspx?m=22&w=",
                    getTypeCastCompany(typeId));
            JSONObject object = toJSONObject(result_str);
            boolean isHave = isHavePackage(object, i);
            if (isHave) {

                index = index + 1;
                browseList = mainQueryBiz.loadAllPersonListData(object, "2");
                sendMessage(i);
            }

        }

    }

    // Maps the pull direction to the handler message: 0 (pull-up) becomes UP, any other value
    // DOWN.
    private void sendMessage(int i) {
        if (i == 0) {
            handler.sendEmptyMessage(UP);
        } else {
            handler.sendEmptyMessage(DOWN);
        }
    }

    /**
     * @param url 请求链接
     * @return String 放回的信息
     * @throws IOException
     * @Title: loadHttpData
     * @Description: 通过网址返回一个字符串
     */

    private String loadHttpData(String url) throws IOException {

        // Opens an HttpURLConnection to the address and lets dc read the body; the URL and
        // connection stay in fields afterwards.
        requestUrl = new URL(url);
        conn = (HttpURLConnection) requestUrl
                .openConnection();
        return dc.getStringFromConn(conn);

    }

    /**
     * The dc requests answer null when the read failed: that is an I/O error here.
     */
    private JSONObject toJSONObject(String result_str) throws IOException, JSONException {
        // The dc request methods return null when the read failed, and this turns that into an I/O
        // error.
        if (result_str == null) {
            throw new IOException("no answer");
        }
        return new JSONObject(result_str);
    }

    // Any reply whose JSON text contains an "isSuccess" key counts as having no results. If its
    // "value" equals the company length-limit message, the user gets that message as an error row;
    // any other value opens the purchase dialog. A missing "value" only prints the exception and
    // still returns false.
    private boolean isHavePackage(JSONObject json, int i) {
        boolean isHave = true;
        if (json.toString().contains("\"isSuccess\":")) {
            isHave = false;
            try {
                String value = json.getString("value");
                if ((COMPANY_SEARCH_LIMIT.equals(value))) {
                    List<Browse> browseLists = new ArrayList<Browse>();
                    Browse browse = new Browse();
                    browse.error = COMPANY_SEARCH_LIMIT;
                    browse.title = "";
                    browse.tableid = "";
                    browse.tabletime = "";
                    browse.code = "";
                    browse.court = "";
                    browse.q = "";
                    browse.t = " ";
                    browse.codename = "";
                    browse.intt = "";
                    browseLists.add(browse);
                    browseList = browseLists;
                    sendMessage(i);
                } else {
                    // Posted to the UI thread because isHavePackage runs on a worker thread.
                    openPayPackage();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isHave;
    }

    private void openPayPackage() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // searchType 1 (全部) matches neither case, so no dialog appears.
                if (searchType == 2) {
                    aboutDialogP();
                }
                if (searchType == 3) {
                    aboutDialogC();
                }

            }
        });

    }

    // Company purchase prompt; all three buttons end in finish().
    public void aboutDialogC() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_d);
        builder.setTitle("温馨提示");
        builder.setMessage("您没有查单位权限，是否购买查单位套餐？");
        builder.setPositiveButton("推荐套餐", positiveListener);
        builder.setNeutralButton("更多套餐..", neutralListener);
        builder.setNegativeButton("暂不购买", negativeListener);

        AlertDialog about = builder.create();
        about.show();
    }

    // Person purchase prompt with the same buttons and listeners as the company prompt.
    public void aboutDialogP() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icon_d);
        builder.setTitle("温馨提示");
        builder.setMessage("您没有查个人权限，是否购买查个人套餐？");
        builder.setPositiveButton("推荐套餐", positiveListener);
        builder.setNeutralButton("更多套餐..", neutralListener);
        builder.setNegativeButton("暂不购买", negativeListener);

        AlertDialog about = builder.create();
        about.show();
    }

    /**
     * 更多套餐监听
     */
    private DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {

        // Opens the package list with isS set for person searches or isC set for company searches,
        // then closes this screen; for searchType 1 it only finishes.
        public void onClick(DialogInterface dialog, int whichButton) {
            if (searchType == 2) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isA", false);
                bundle.putBoolean("isS", true);
                bundle.putBoolean("isC", false);
                bundle.putBoolean("isM", false);
                openActivity(PayPackageActivity.class, bundle);
            }
            if (searchType == 3) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isA", false);
                bundle.putBoolean("isS", false);
                bundle.putBoolean("isC", true);
                bundle.putBoolean("isM", false);
                openActivity(PayPackageActivity.class, bundle);
            }

            finish();

        }
    };
    /**
     * 推荐套餐
     */
    private DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

        // Fills a fixed recommended package for person (searchType 2) or company (3) and opens
        // payment with it. For searchType 1 the PayPackage is sent with its fields unset.
        public void onClick(DialogInterface dialog, int whichButton) {
            Bundle bundle = new Bundle();
            PayPackage payPackage = new PayPackage();

            if (searchType == 2) {// 个人
                payPackage.projectContentName = "99元个人（基础版）套餐";
                payPackage.price = "99";
                payPackage.remark = "365天";
                payPackage.totalMaxNumber = "3";
                payPackage.projectContentID = "1119";
            }
            if (searchType == 3) {// 单位
                payPackage.projectContentName = "93元单位（基础版）套餐";
                payPackage.price = "93";
                payPackage.remark = "365天";
                payPackage.totalMaxNumber = "3";
                payPackage.projectContentID = "1111";
            }

            bundle.putSerializable("package1", payPackage);
            openActivity(PayActivity.class, bundle);
            finish();
        }
    };
    /**
     * 暂不购买
     */
    private DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

        // Declining the purchase closes the search screen.
        public void onClick(DialogInterface dialog, int whichButton) {
            finish();
        }
    };

    // Built on first call. It maps a filter category id to the person request code, e.g. "147"
    // becomes "46"; an unknown id returns null.
    private String getTypeCastPerson(String type) {
        if (typeCastPerson == null) {
            typeCastPerson = new HashMap<String, String>();
            typeCastPerson.put("31", "41");
            typeCastPerson.put("38", "42");
            typeCastPerson.put("32", "43");
            typeCastPerson.put("63", "44");
            typeCastPerson.put("36", "45");
            typeCastPerson.put("147", "46");
            typeCastPerson.put("35", "47");
            typeCastPerson.put("33", "48");
            typeCastPerson.put("40", "49");


        }
        String typePerson = typeCastPerson.get(type);
        return typePerson;
    }

    // Company counterpart of getTypeCastPerson, e.g. "31" becomes "51"; an unknown id returns
    // null.
    private String getTypeCastCompany(String type) {
        if (typeCastCompany == null) {
            typeCastCompany = new HashMap<String, String>();
            typeCastCompany.put("31", "51");
            typeCastCompany.put("38", "52");
            typeCastCompany.put("32", "53");
            typeCastCompany.put("63", "54");
            typeCastCompany.put("36", "55");
            typeCastCompany.put("147", "56");
            typeCastCompany.put("35", "57");
            typeCastCompany.put("33", "58");
            typeCastCompany.put("40", "59");

        }
        String typePerson = typeCastCompany.get(type);
        return typePerson;
    }


    // Keeps the search state in step with the text box; any edit invalidates the current filter
    // and results mode.
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Runs before the first character changes, so isTextChanged is already true when
            // onTextChanged runs.
            isTextChanged = true;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Any edit drops the active filter category, so the next load is unfiltered.
            istrueT = false;
            if (isTextChanged) {
                query_tv_right.setText("搜索");

            }
            // A non-empty box restarts paging and copies the text and the left label's mode into
            // query_et_text and type. An empty box only resets the labels.
            if (s.length() > 0) {
                index = 0;
                query_et_text = et_searchtext_search.getText().toString().trim();
                type = query_tv_left.getText().toString().trim();

            } else {
                query_tv_left.setVisibility(View.VISIBLE);
                query_tv_right.setText("搜索");
            }
        }

    }


    // Created with the activity on the main thread, so its messages run there and may touch the
    // views.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UP:// 上拉加载
                    // UP appends the page below the existing rows and ends the pull-up indicator.
                    mainQueryAdapter.addBottom(browseList, false);
                    browse_listView.onPullUpRefreshComplete();
                    break;
                case DOWN:// 下拉加载
                    // DOWN passes the page to addTop with true and ends the pull-down indicator.
                    mainQueryAdapter.addTop(browseList, true);
                    browse_listView.onPullDownRefreshComplete();
                    break;
                case 77:// 筛选条数加载完成
                    // A new adapter is built on each count load and also becomes the one
                    // listenerFilter reads rows from.
                    allFilterAdapter = new SearchAllFilterAdapter(MainQueryActivity.this, browListNumber);
                    listView_filter.setAdapter(allFilterAdapter);
                    allFilterAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

        }
    };
    // Message codes for the handler; they equal the i values that sendMessage receives.
    public final int UP = 0;
    public final int DOWN = 1;
    public final int OK = 2;

}
