/*
 * Stand-in for the cc.zuv Android UI library, which no registry serves: a support
 * FragmentActivity that runs its subclass's steps in order, written from its one subclass.
 */
package cc.zuv.android.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class ViewRenderFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prev(savedInstanceState);
		find();
		bind();
		rend();
		post();
	}

	@Override
	protected void onDestroy() {
		destroy();
		super.onDestroy();
	}

	public abstract void prev(Bundle savedInstanceState);

	public abstract void find();

	public abstract void bind();

	public abstract void rend();

	public abstract void post();

	public abstract void destroy();
}
