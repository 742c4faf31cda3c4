package com.pelviza.fragment;

import com.pelviza.R;
import com.pelviza.activity.GongGaoActivity_;
import com.pelviza.activity.LoginActivity;
import com.pelviza.activity.ReserveLastActivity;
import com.pelviza.activity.yuwen.ChongCiActivity_;
import com.pelviza.activity.yuwen.KaoDianActivity_;
import com.pelviza.activity.yuwen.YueDuActivity_;
import com.pelviza.utils.StaticData;
import com.pelviza.utils.Utils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * 首页：各学习内容的入口
 */
@EFragment(R.layout.main_fragment_view)
public class MainFragment extends BaseFragment {

	/** 学习内容要先登录：游客(UserId 0)转到登录界面 */
	private boolean guest() {
		if (StaticData.UserId == 0) {
			Utils.startActivity(m_context, LoginActivity.class);
			return true;
		}
		return false;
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
			Utils.startActivity(m_context, YueDuActivity_.class, "type", "yuedu");
		}
	}

	@Click(R.id.yuwen_xiezuo)
	void yuwenXieZuo() {
		if (!guest()) {
			Utils.startActivity(m_context, YueDuActivity_.class, "type", "xiezuo");
		}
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
		Utils.startActivity(m_context, ReserveLastActivity.class);
	}
}
