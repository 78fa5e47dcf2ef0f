/*
 * Base class for room pages. It keeps the room being shown in a protected field that
 * updateRoomBean sets, and it gives empty or zero bodies for the base fragment's hooks and for
 * click handling, so subclasses override only what they use.
 */
package com.veldevan.imihomemodule.fragment;

import android.os.Bundle;
import android.view.View;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.link.telvelia.model.RoomBean;

public class BaseRoomFragment extends BaseImiFragment
	implements View.OnClickListener {

	private static final String TAG = "BaseRoomFragment";
	protected RoomBean roomBean;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only stores the reference; nothing on screen changes until a subclass reads roomBean again.
	 */
	public void updateRoomBean(RoomBean roomBean) {
		this.roomBean = roomBean;
	}

	public void refreshData() {

	}


	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void initView() {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void handleBundle(Bundle bundle) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initFragmentNeed() {

	}
}
