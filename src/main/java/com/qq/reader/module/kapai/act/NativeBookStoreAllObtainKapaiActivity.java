/*
 * Shows a screen of cards the user has just obtained. onCreate loads the layout, then
 * readIntentExtras fills a headline string and a card list from the launching intent's extras, and
 * bindViews builds the UI from those two fields. readIntentExtras must run first, because
 * bindViews decides from those fields whether to show the headline container and whether to set up
 * the grid.
 */
package com.qq.reader.module.kapai.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.module.kapai.bean.KapaiItem;
import com.qq.reader.module.kapai.fragment.KapaiCardAdapter;
import com.qq.reader.statistics.StatProxy;

import java.util.List;

public class NativeBookStoreAllObtainKapaiActivity extends ReaderBaseActivity {

    private String title;
    private List<KapaiItem> kapaiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kapai_all_obtain_local_page);
        readIntentExtras();
        bindViews();
    }


    private void bindViews() {
        // This local TextView shadows the title field, so the headline string further down is read
        // through this.title.
        TextView title = (TextView) findViewById(R.id.profile_header_title);
        title.setText("恭喜获得以下卡牌");

        View backButton = findViewById(R.id.profile_header_left_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                StatProxy.onClick(v);
            }
        });

        // With no headline, from missing extras or a zero new-card count, the whole top container
        // is hidden instead of showing an empty label.
        if (!TextUtils.isEmpty(this.title)) {
            TextView topTitle = (TextView) findViewById(R.id.tv_top_title);
            topTitle.setText(this.title);
        } else {
            View top_container = findViewById(R.id.kapai_own_container);
            top_container.setVisibility(View.GONE);
        }

        // A null or empty list leaves the RecyclerView with no adapter or layout manager, so it
        // shows nothing.
        if (kapaiList != null && kapaiList.size() > 0) {
            KapaiCardAdapter kapaiCardAdapter = new KapaiCardAdapter();
            kapaiCardAdapter.setItems(kapaiList);

            RecyclerView kapaiListContainer = (RecyclerView) findViewById(R.id.kapai_list);
            // Cards are laid out three per row and scroll vertically.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            kapaiListContainer.setLayoutManager(layoutManager);
            kapaiListContainer.setAdapter(kapaiCardAdapter);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // Bundle.getInt returns 0 for a missing key. For example, new_count 2 and new_s_count
            // 1 give a headline naming 2 new cards and 1 S-grade card. new_s_count is only
            // displayed and never checked.
            int new_count = bundle.getInt("key_new_kapai_count");
            int new_s_count = bundle.getInt("key_new_s_kapai_count");
            if (new_count > 0) {
                title = "恭喜获得" + new_count + "张新卡牌，" + new_s_count + "张S级卡牌";
            }

            // Null when the key is absent, which bindViews treats as no cards.
            kapaiList = bundle.getParcelableArrayList("key_array");
        }
    }
}
