/*
 * Holds constants shared across the app: selector codes for class lists, status codes, adapter
 * view types, fragment selectors, server addresses and year labels. The groups reuse the same
 * small integers, for example ALLCLASS, CLASS_DETAILS_ACTIVITY, STATUS_NEW_APPLY,
 * VIEW_TYPE_TACHERMESSAGE and FRAGMENT_MYSTUDENT all equal 1, so a value only has meaning when
 * compared within its own group.
 */
package lu.jalvinor.lib.util;

public class Constant {
    /**
     * Codes 1 to 4 form one group; a new code here must differ from the other three.
     */
    public static final int ALLCLASS = 1;
    public static final int MYCLASS = 2;

    public static final int SEARCHCLASS = 3;
    public static final int RESETPASSWORD = 4;


    /**
     * 5 * 1000 evaluates to 5000 at compile time.
     */
    public static final int AUTO_HIDE = 5 * 1000;

    /**
     * 切换到班级详情fragment
     */
    public static final int CLASS_DETAILS_ACTIVITY = 1;

    /**
     * 默认状态
     */
    public static final int CLASS_DEFAULT = 0;

    /**
     * 新申请
     */
    public static final int STATUS_NEW_APPLY = 1;
    /**
     * 同意申请
     */
    public static final int STATUS_APPEROVED = 2;
    /**
     * 教学中
     */
    public static final int STATUS_TEACHING = 3;
    /**
     * 课程结束
     */
    public static final int STATUS_FINISHED = 4;
    /**
     * 待完成
     */
    public static final int STATUS_PENDING = 5;
    /**
     * 已取消
     */
    public static final int STATUS_CANCELED = 6;
    /**
     * 已拒绝
     */
    public static final int STATUS_REFUSED = 7;
    /**
     * 待评价
     */
    public static final int STATUS_COMMENT = 8;
    /**
     * 待预约
     */
    public static final int STATUS_SUBSCRIPTION = 9;
    /**
     * 待督促
     */
    public static final int STATUS_REMIND = 10;
    /**
     * 收款账户的标记
     */
    public static final int STATUS_COLLEACION_ACCOUNT = 11;
    /**
     * 现金账户的标记
     */
    public static final int STATUS_CASH_ACCOUNT = 12;
    /**
     * 提现
     */
    public static final int STATUS_WITHDRAW = 13;

    /**
     * View type codes 1 to 5, each distinct within this group.
     */
    public static final int VIEW_TYPE_TACHERMESSAGE = 1;

    public static final int VIEW_TYPE_MYSTUDENT = 2;

    public static final int VIEW_TYPE_STUDENTAPPLY = 3;

    public static final int VIEW_TYPE_MYAPPLY = 4;

    public static final int VIEW_TYPE_MYTEACHER = 5;

    /**
     * 学生申请fragment
     */
    public static final int FRAGMENT_STUDENTAPPLY = 2;

    /**
     * 我的学生fragment
     */
    public static final int FRAGMENT_MYSTUDENT = 1;
    /** 接口服务器 */
    public static final String BASE_URL = "http://127.0.0.1:8090/yunlu-app";
    /** 图片和视频服务器 (视频分片地址不能带端口) */
    public static final String MEDIA_URL = "http://127.0.0.1";

    /**
     * Twenty-two labels in ascending order, each a four-digit year followed by 年.
     */
    public static final String[] YEAR = {"1995年", "1996年", "1997年", "1998年", "1999年",
            "2000年", "2001年", "2002年", "2003年", "2004年", "2005年", "2006年",
            "2007年", "2008年", "2009年", "2010年", "2011年", "2012年", "2013年",
            "2014年", "2015年", "2016年"};
}
