/*
 * Red-point controller that also stores a message count from its constructor; its four overrides
 * only call the superclass, so show, hide and click handling match RedPointController.
 */
package com.fentaria.view.redpoint;

import java.util.List;

public class MessageNewRedPointController extends RedPointController {

    private int messageCount;

    public MessageNewRedPointController(List<String> waitControlList, boolean isAlwayShow,int messageCount) {
        super(waitControlList, isAlwayShow);
        this.messageCount = messageCount;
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
