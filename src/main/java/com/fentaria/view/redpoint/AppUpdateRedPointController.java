/*
 * Red-point controller that registers its tags through the RedPointController constructor and
 * whose four overrides only call the superclass, so it behaves exactly like RedPointController.
 */
package com.fentaria.view.redpoint;

import java.util.List;

public class AppUpdateRedPointController extends RedPointController {
    public AppUpdateRedPointController(List<String> waitControlList, boolean isAlwayShow) {
        super(waitControlList, isAlwayShow);
    }

    @Override
    public void updateCurrentStatus(boolean isShow) {
        super.updateCurrentStatus(isShow);
    }

    @Override
    public void onLoginOut() {
        super.onLoginOut();
    }

    @Override
    public void onViewClicked(String tag) {
        super.onViewClicked(tag);
    }

    @Override
    public boolean isRedPointShow(String tag) {
        return super.isRedPointShow(tag);
    }

}
