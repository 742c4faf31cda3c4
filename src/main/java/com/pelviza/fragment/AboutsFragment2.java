/*
 * Shows the static about_us2 layout as the fragment's view. If setContext was never called,
 * m_context is null and onCreateView returns no view.
 */
package com.pelviza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelviza.R;

public class AboutsFragment2  extends BaseFragment{
	View view;
	WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = null;
		if (m_context != null) {
			view = LayoutInflater.from(m_context).inflate(
					R.layout.about_us2, null);

			ret = view;
		}
		return ret;
	}

}
