package com.torsaza.ra.bean.remind;

import com.torsaza.ra.bean.annotation.Type;

/**
 * What the user did with a reminder, the body of /api/log/reminder/save. operateType is one of
 * Type.OperateType: 1 taken, 2 ignored.
 */
public class Operate {
    private String type;
    private int operateType;
    private String content;

    public static Operate drugRemind(String remindsJson, int operateType) {
        Operate operate = new Operate();
        operate.type = Type.RemindType.MEDICATION;
        operate.operateType = operateType;
        operate.content = remindsJson;
        return operate;
    }
}
