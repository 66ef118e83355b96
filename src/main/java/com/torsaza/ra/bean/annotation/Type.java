/*
 * Holds string constants for the kinds of reminder and int constants for how a reminder was
 * closed, grouped under source-retained annotation types so only the constant values reach
 * compiled code.
 */
package com.torsaza.ra.bean.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Type {


    /**
     * 提醒类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RemindType {
        String MEASURE = "measure";
        String DAS28 = "das28";
        String MEDICATION = "medication";
        String SIDE_EFFECT = "sideeffect";
        String FOLLOW_UP_VISIT = "followUpVisit";
        String FOLLOW_UP_REVIEW = "review";
    }

    /**
     * 提醒完成类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OperateType {
        /**
         * DrugRemindDao sends IGNORE when it reports drug reminders that went unanswered.
         */
        int CONFIRM = 1;
        int IGNORE = 2;
    }
}
