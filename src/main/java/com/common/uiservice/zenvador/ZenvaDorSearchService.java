/*
 * Builds the search entry screen and launches the result screen. initUI maps each type radio
 * button to the "type" value that is sent, wires the three search buttons and the two arrows that
 * scroll the category strip, and loads the keyword history from shared preferences. The history is
 * held twice: searchHistoryList, which the ListView adapter shows newest first, and
 * searchHistoryMap, which maps each keyword to its stored row so that a repeated keyword replaces
 * its old row. onClick checks the keyword, records it in the history, adds a title or author field
 * depending on the button, and starts SearchResultActivity with the parameter map.
 */
package com.common.uiservice.zenvador;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.base.R;
import com.android.base.utils.SharedPrefsUtils;
import com.android.base.utils.UIUtils;
import com.android.base.view.AbstractUIService;
import com.android.base.view.UIService;
import com.common.cache.UserCache;
import com.common.entity.ResourceType;
import com.common.utils.DateUtils;
import com.norvenix.literary.activity.CommonUI;
import com.norvenix.literary.activity.SearchResultActivity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZenvaDorSearchService extends AbstractUIService implements UIService, View.OnClickListener {

    private final String tag = getClass().getSimpleName();

    /**
     * Keyed by radio button id; the value becomes the "type" request parameter. R.id.all maps to
     * an empty type instead of a ResourceType value.
     */
    private final Map<Integer, String> dataType = new HashMap<Integer, String>();

    EditText search_keyword;
    HorizontalScrollView scrollview;
    String currentType;

    @Override
    public void initUI() {
        // 数据查询类型
        dataType.put(R.id.all, "");
        dataType.put(com.norvenix.literary.activity.R.id.knowledge, String.valueOf(ResourceType.KNOWLEDGE.getValue()));
        dataType.put(com.norvenix.literary.activity.R.id.video, String.valueOf(ResourceType.VEDIO.getValue()));
        dataType.put(com.norvenix.literary.activity.R.id.book, String.valueOf(ResourceType.BOOK.getValue()));
        dataType.put(com.norvenix.literary.activity.R.id.article, String.valueOf(ResourceType.ARTICLE.getValue()));
        dataType.put(com.norvenix.literary.activity.R.id.rich_media, String.valueOf(ResourceType.RICH_MEDIA.getValue()));
        dataType.put(com.norvenix.literary.activity.R.id.micvedio, String.valueOf(ResourceType.MICVEDIO.getValue()));
        dataType.put(com.norvenix.literary.activity.R.id.rich_media_lib, String.valueOf(ResourceType.RICH_MEDIA_LIB.getValue()));

        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        CommonUI.setActionBarBackground(activity);
        // 设置主界面
        activity.setContentView(com.norvenix.literary.activity.R.layout.search);

        search_keyword = (EditText) activity.findViewById(com.norvenix.literary.activity.R.id.search_keyword);
        RadioGroup mRadioGroup = (RadioGroup) activity.findViewById(com.pelteria.R.id.dataType);

        View view = activity.findViewById(com.norvenix.literary.activity.R.id.search);
        view.setOnClickListener(this);
        activity.findViewById(com.norvenix.literary.activity.R.id.search_author).setOnClickListener(this);
        activity.findViewById(com.norvenix.literary.activity.R.id.search_title).setOnClickListener(this);

        scrollview = (HorizontalScrollView) activity.findViewById(com.norvenix.literary.activity.R.id.scrollview);

        TextView leftButton = (TextView) activity.findViewById(com.norvenix.literary.activity.R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each arrow moves the category strip 200 px; the right arrow scrolls the other
                // way.
                scrollview.smoothScrollBy(-200, 0);
            }
        });

        TextView rightButton = (TextView) activity.findViewById(com.norvenix.literary.activity.R.id.rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollview.smoothScrollBy(200, 0);
            }
        });

        // Until a radio button changes, searches use the "all" entry.
        currentType = dataType.get(R.id.all);
        // 选中数据类型时作相应处理
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                // An id missing from dataType gives a null type.
                currentType = dataType.get(radioButtonId);
            }
        });

        // 添加搜索历史
        ListView searchHistory = (ListView) activity.findViewById(com.norvenix.literary.activity.R.id.search_history);
        searchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is "date   keyword", split on exactly three spaces. Only rows with two
                // parts fill the keyword box; a keyword that itself contains three spaces is not
                // restored.
                String row = searchHistoryList.get(position);
                String[] arrayRow = row.split("   ");
                if (arrayRow.length == 2) {
                    String keyWord = arrayRow[1];
                    search_keyword.setText(keyWord);
                }
            }
        });

        // The stored value is rows joined by ';'. A missing value becomes empty, and splitting ""
        // gives one empty element, which the length check below skips.
        String searchHistorys = SharedPrefsUtils.getValue(activity, "SearchHistory", "");
        if (searchHistorys == null) {
            searchHistorys = "";
        }
        String[] keyWordArray = searchHistorys.split(";");
        searchHistoryList = new LinkedList<String>();
        for (int i = 0; i < keyWordArray.length; i++) {
            String historyList = keyWordArray[i];
            String[] arrayhistoryList = historyList.split("   ");
            if (arrayhistoryList.length == 2) {
                // Lets keyWord2History find and remove the older row for the same keyword.
                searchHistoryMap.put(arrayhistoryList[1], historyList);

                searchHistoryList.add(historyList);
            }
        }

        // The adapter is backed by searchHistoryList, so list edits show after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(activity, com.norvenix.literary.activity.R.layout.search_history_list_row,
                com.pelteria.R.id.title, searchHistoryList);
        searchHistory.setAdapter(adapter);
        activity.getActionBar().setTitle("搜索");
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so input that is only whitespace gets the prompt and nothing is
        // launched.
        String word = search_keyword.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            UIUtils.showMsg(activity, "请输入搜索内容");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userLevel", UserCache.userEntity.getSlevel());
            params.put("type", currentType);
            params.put("keyword", word);
            // Every search asks for pages of 30 items.
            params.put("pageSize", "30");

            // The keyword is saved to history before the button is examined, so all three search
            // buttons record it.
            keyWord2History(word);

            switch (v.getId()) {
            case com.norvenix.literary.activity.R.id.rightButton:
                scrollview.smoothScrollBy(500, 0);
                UIUtils.showMsg(activity, String.valueOf(100));
                break;
            // The title and author buttons repeat the keyword under an extra field; the plain
            // search button sends only "keyword".
            case com.norvenix.literary.activity.R.id.search_title:
                params.put("title", word);
                break;
            case com.norvenix.literary.activity.R.id.search_author:
                params.put("author", word);
                break;
            }
            UIUtils.nextPage(activity, SearchResultActivity.class, params, true);
        }
    }

    /**
     * Both are filled in initUI before any click can reach keyWord2History.
     */
    Map<String, String> searchHistoryMap = new HashMap<String, String>();
    List<String> searchHistoryList;
    ArrayAdapter<String> adapter;

    /**
     * Moves a keyword to the front with today's date: its old row is removed by value, a new row
     * is built with the same three-space separator the parser expects, and the list is capped and
     * written back.
     */
    private void keyWord2History(String keyWord) {
        String datetKeyWord = searchHistoryMap.get(keyWord);

        String date = DateUtils.formatDate2YearMonthDay();
        StringBuilder objectString = new StringBuilder(String.valueOf(date));

        objectString.append("   ");
        objectString.append(keyWord);
        String sValue = objectString.toString();
        if (datetKeyWord != null) {
            searchHistoryList.remove(datetKeyWord);
        }

        searchHistoryMap.put(keyWord, sValue);
        searchHistoryList.add(0, sValue);

        // The cap is 50: a 51st row drops the last, oldest row.
        if (searchHistoryList.size() > 50) {
            searchHistoryList.remove(searchHistoryList.size() - 1);
        }

        adapter.notifyDataSetChanged();

        StringBuilder stringBuilder = new StringBuilder();
        // Each row is followed by ';'. For example, rows "d2   b" and "d1   a" are saved as "d2
        // b;d1   a;", which the split in initUI reads back.
        for (String str : searchHistoryList) {
            stringBuilder.append(str);
            stringBuilder.append(";");
        }
        SharedPrefsUtils.putValue(activity, "SearchHistory", stringBuilder.toString());
    }
    

    @Override
    public boolean optionsActionsHandle(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:{
                activity.onBackPressed();
                return true;
            }
        }
        return false;
    }

}
