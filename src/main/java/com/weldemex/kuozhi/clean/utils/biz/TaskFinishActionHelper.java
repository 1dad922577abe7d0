/*
 * Callbacks for the answers to task reports, plus the learn position sent with each report.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import com.weldemex.kuozhi.clean.bean.TaskEvent;

public interface TaskFinishActionHelper {
    void onShowFinishDialog(TaskEvent event);

    void onFinish(TaskEvent event);

    void onDoing(TaskEvent event);

    int getLastLearnTime();
}
