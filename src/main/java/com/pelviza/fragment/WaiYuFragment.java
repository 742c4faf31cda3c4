/*
 * Shows a list of five study entries whose labels are string resource ids and opens the matching
 * activity on tap. initDatas fills the list before the adapter is built, and each position in
 * onItemClick must match the order initDatas adds labels. Logged-out users are sent to
 * LoginActivity instead.
 */
package com.pelviza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pelviza.R;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.english.EngChongCiActivity_;
import com.pelviza.activity.english.EngKaoDianActivity_;
import com.pelviza.activity.english.EngYueDuActivity_;
import com.pelviza.activity.english.TingLiActivity_;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;
import com.pelviza.utils.adapter.PaperAdapter;

import java.util.ArrayList;
import java.util.List;

public class WaiYuFragment extends BaseFragment {

	/**
	 * String resource ids in display order; list index equals list position.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(m_context).inflate(
				R.layout.waiyu_fragment_view, null);
		// Runs before the adapter is created so the adapter sees all five labels.
		initDatas();
		ListView lv = (ListView) view.findViewById(R.id.lv);
		PaperAdapter adapter = new PaperAdapter(m_context, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 学习内容要先登录，如首页的其他入口
				if (StaticData.UserId == 0) {
					Utils.startActivity(m_context, LoginActivity.class);
					return;
				}
				// Position 1 and position 3 open the same activity with "type" set to "xiezuo" and
				// "yuedu" respectively.
				switch (position) {
				case 0:
					Utils.startActivity(m_context, EngKaoDianActivity_.class);
					break;
				case 1:
					Utils.startActivity(m_context, EngYueDuActivity_.class,
							"type", "xiezuo");
					break;
				case 2:
					Utils.startActivity(m_context, TingLiActivity_.class);
					break;
				case 3:
					Utils.startActivity(m_context, EngYueDuActivity_.class,
							"type", "yuedu");
					break;
				case 4:
					Utils.startActivity(m_context, EngChongCiActivity_.class);
					break;

				default:
					break;
				}

			}
		});
		return view;
	}

	private void initDatas() {
		// Clearing first keeps the field from holding ten entries when the view is created again.
		list.clear();
		list.add(R.string.eng_kaodian);
		list.add(R.string.eng_biaoda);
		list.add(R.string.eng_tingli);
		list.add(R.string.eng_yuedu);
		list.add(R.string.eng_chongci);
	}
}
