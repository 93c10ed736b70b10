/*
 * Exposes a task action's name, URI and view, passing each straight through from the wrapped
 * TPDApplicationTaskAction; UpdateStepWrapperV1 builds one for a paused step's stop or resume
 * action.
 */
package com.hp.tpd.upgrade.web.v1.wrappers.upgrade;

import com.hp.tpd.upgrade.web.v1.model.upgrade.UpdateTaskActionV1;
import com.tpd.inform.data.task.TPDApplicationTaskAction;

public class UpdateTaskActionWrapperV1 implements UpdateTaskActionV1 {

    private TPDApplicationTaskAction apiObject;

    public UpdateTaskActionWrapperV1(final TPDApplicationTaskAction apiObject) {
        this.apiObject = apiObject;
    }

    @Override
    public String getName() {
        return apiObject.getName();
    }

    @Override
    public String getUri() {
        return apiObject.getUri();
    }

    @Override
    public String getView() {
        return apiObject.getView();
    }
}
