/*
 * Builds a grid screen of welfare entries from a JSON array passed in the launching intent's
 * extras under "jsonStr". Each array element is parsed into a WelfareItem, and the list goes to
 * WelfareItemAdapter, which draws each image and wires its tap.
 */
package com.qq.reader.module.bookstore.charge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WelfareActivityListActivity extends ReaderBaseActivity {
	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welfare_activity_list_activity);
		
		TextView t = (TextView) this.findViewById(R.id.profile_header_title);
		t.setText("福利活动");
		ImageView view = (ImageView) this.findViewById(R.id.profile_header_left_back);
		view.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				StatProxy.onClick(v);
			}
			
		});

		List<WelfareItem> list = new ArrayList<WelfareItem>();

		// Missing extras, or an empty "jsonStr", leave the list empty, so the grid shows no cells
		// instead of failing.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String jsonStr = extras.getString("jsonStr");
			if (jsonStr != null && !TextUtils.isEmpty(jsonStr)) {
				// Only the JSONArray constructor can throw here, so malformed input leaves the
				// list empty.
				try {
					JSONArray jArr = new JSONArray(jsonStr);
					for (int i = 0; i < jArr.length(); i++) {
						WelfareItem item = new WelfareItem();
						// optJSONObject gives null for a non-object element, and parseJson ignores
						// null, so such an item is still added with null fields.
						item.parseJson(jArr.optJSONObject(i));
						list.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		gridView = (GridView) this.findViewById(R.id.list_gv);
		WelfareItemAdapter adapter = new WelfareItemAdapter(this, list);
		gridView.setAdapter(adapter);
	}
}
