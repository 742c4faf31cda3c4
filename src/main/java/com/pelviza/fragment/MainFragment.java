/*
 * Home screen of entry buttons. Each button first checks StaticData.UserId and sends a guest to
 * the login screen instead of the content. The English entries come from a child WaiYuFragment
 * added once into the layout. Only the reservation button skips the login check.
 */
package com.pelviza.fragment;

import com.pelviza.R;
import com.pelviza.activity.GongGaoActivity_;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.ReserveLastActivity;
import com.pelviza.activity.shuxue.ShuChongCiActivity_;
import com.pelviza.activity.shuxue.ShuKaoDianActivity_;
import com.pelviza.activity.yuwen.ChongCiActivity_;
import com.pelviza.activity.yuwen.DailyQuestionActivity;
import com.pelviza.activity.yuwen.KaoDianActivity_;
import com.pelviza.activity.yuwen.YueDuActivity_;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * 首页：各学习内容的入口
 */
@EFragment(R.layout.main_fragment_view)
public class MainFragment extends BaseFragment {

	/** 学习内容要先登录：游客(UserId 0)转到登录界面 */
	private boolean guest() {
		// UserId stays 0 until postAuthorize stores one and returns to 0 after sign-out.
		if (StaticData.UserId == 0) {
			Utils.startActivity(m_context, LoginActivity.class);
			return true;
		}
		return false;
	}

	/** 英语的入口是 WaiYuFragment 的菜单；重建视图时子 Fragment 还在，只加一次 */
	@AfterViews
	void waiYu() {
		// The child manager keeps the fragment across view rebuilds, so adding it again would
		// stack a second copy.
		if (getChildFragmentManager().findFragmentById(R.id.waiyu) == null) {
			WaiYuFragment waiYu = new WaiYuFragment();
			waiYu.setContext(m_context);
			getChildFragmentManager().beginTransaction().add(R.id.waiyu, waiYu).commit();
		}
	}

	@Click(R.id.yuwen_kaodian)
	void yuwenKaoDian() {
		if (!guest()) {
			Utils.startActivity(m_context, KaoDianActivity_.class);
		}
	}

	@Click(R.id.yuwen_chongci)
	void yuwenChongCi() {
		if (!guest()) {
			Utils.startActivity(m_context, ChongCiActivity_.class);
		}
	}

	@Click(R.id.yuwen_yuedu)
	void yuwenYueDu() {
		if (!guest()) {
			// Reading and writing open the same screen; the "type" extra selects which one it
			// shows.
			Utils.startActivity(m_context, YueDuActivity_.class, "type", "yuedu");
		}
	}

	@Click(R.id.yuwen_xiezuo)
	void yuwenXieZuo() {
		if (!guest()) {
			Utils.startActivity(m_context, YueDuActivity_.class, "type", "xiezuo");
		}
	}

	@Click(R.id.shuxue_kaodian)
	void shuxueKaoDian() {
		if (!guest()) {
			Utils.startActivity(m_context, ShuKaoDianActivity_.class);
		}
	}

	@Click(R.id.shuxue_chongci)
	void shuxueChongCi() {
		if (!guest()) {
			Utils.startActivity(m_context, ShuChongCiActivity_.class);
		}
	}

	/** 每日一题："position" 1 语文、2 数学、3 英语 */
	private void daily(int position) {
		if (!guest()) {
			// Position is passed on as the subject, matching the subject ids 1, 2 and 3.
			Utils.startActivity(m_context, DailyQuestionActivity.class, "position", position);
		}
	}

	@Click(R.id.daily_yuwen)
	void dailyYuwen() {
		daily(1);
	}

	@Click(R.id.daily_shuxue)
	void dailyShuxue() {
		daily(2);
	}

	@Click(R.id.daily_yingyu)
	void dailyYingyu() {
		daily(3);
	}

	@Click(R.id.gonggao)
	void gongGao() {
		if (!guest()) {
			Utils.startActivity(m_context, GongGaoActivity_.class);
		}
	}

	/** 游客也能看预定，订购时才转到登录界面 */
	@Click(R.id.yuding)
	void yuDing() {
		// No login check here.
		Utils.startActivity(m_context, ReserveLastActivity.class);
	}
}
