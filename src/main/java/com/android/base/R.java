package com.android.base;

public final class R {
    public final static class color {
        public static final int background = 0x7f060000;
        /** 半透明 */
        public static final int translucent_background = 0x7f060001;
        /** 透明色  */
        public static final int transparent_background = 0x7f060002;
        /** 深灰色 */
        public static final int dark_grey = 0x7f060003;
        /** tab没有焦点时，文字颜色 */
        public static final int tab_textColor_unfouce   = 0x7f060005; 
        /** tab焦点，文字颜色 */
        public static final int tab_textColor           = 0x7f060004;
        /** 正常字体色 */
        public static final int normal_font_color = 0x7f060008;
        /** 阴影字体色 */
        public static final int normal_font_shadowColor = 0x7f060009;
        /** 标题背景色 */
        public static final int category_background = 0x7f06000b;
        /** 标题前景色 */
        public static final int ategory_frontground = 0x7f06000c;
        /** 按钮字体色 */
        public static final int button_font_color = 0x7f06000d;
        /** 绿色 */
        public static final int green = 0x7f06000f;
        /** 红色 */
        public static final int red = 0x7f06000a;
        /** 白色 */
        public static final int white = 0x7f06000e;
        /** 没有焦点时的颜色 */
        public static final int view_unfocus = 0x7f060007;
        /** 焦点时的颜色 */
        public static final int view_focus = 0x7f060006;
        /** 提示文字颜色 */
        public static final int hint_text = 0x7f060010;
    }
    public final static class drawable {
    	/** 白色 */
        public final static int white = 0x7f020294;
        /** 浅灰色 */
        public final static int light_gray = 0x7f020290;
        /** 深灰色 */
        public final static int dark_gray = 0x7f02028f;
        /** 灰色 */
        public final static int gray = 0x7f020291;
        /** 文字灰色 */
        public final static int text_gray = 0x7f020293;
        /** 灰色2 */
        public final static int common_gray = 0x7f020292;
        /** 黑色 */
        public final static int black = 0x7f020295;
        /** 蓝色 */
        public final static int blue = 0x7f020296;
        /** 绿色 */
        public final static int green = 0x7f020297;
        /** 黄色 */
        public final static int yellow = 0x7f020298;
        /** 桔黄色 */
        public final static int orange = 0x7f020299;
        /** 浅蓝色 */
        public final static int light_blue = 0x7f02029b;
        /** 桃红色 */
        public final static int pink = 0x7f02029a;
        /** 深绿色 */
        public final static int darkgreen = 0x7f02029c;
        /** 80%不透明蓝色 */
        public final static int eighty_percent_blue = 0x7f02029e;
        /** 40%不透明黑色 */
        public final static int forty_percent_black = 0x7f02029d;
        public final static int list_divider = 0x7f0202a0;//分割色
        public final static int transparent_gridselector = 0x7f02029f;//透明色
        public final static int hint_title = 0x7f020135;
        public final static int cancel_background = 0x7f020090;
        public final static int loading = 0x7f0201be;//大图片loading
        
        
        public final static int download_small = 0x7f02011c;//通知栏小图标下载
    	public final static int download = 0x7f02011b;   //通知栏另一个版本的小图标
        
        
    	public final static int common_button_bg = 0x7f020097;
        public final static int common_pop_bg = 0x7f0200d8;
        public final static int common_popdialog_bg = 0x7f0200d9;
    	
    	public final static int default_waiting = 0x7f020114;
    	public final static int info_hint    = 0x7f020195;  //感叹号
    	public final static int common_content_bg = 0x7f02028e;//白色背景
    	public final static int exit = 0x7f02011f;
    	public final static int goon = 0x7f02012f;
    }
	public final static class anim {
    	public final static int default_waitting = 0x7f04000a;
    }
    public final static class dimen {
    	public final static int pop_width = 0x7f080000;
    }
    /** 通用 View id*/
    public final static class id {
        public final static int content       = 0x7f0a016a;
        public final static int all           = 0x7f0a01f0;
        public final static int hint          = 0x7f0a0171;
        public final static int content_view_image    = 0x7f0a019e;
        public final static int content_view_text1    = 0x7f0a019f;
        public final static int content_view_progress = 0x7f0a01a0;
        public final static int loading_process_dialog_progressBar = 0x7f0a00a0;
        public final static int hint_text    = 0x7f0a00a1;
        public final static int pop_content = 0x7f0a01f1;
        public final static int pop_sure    = 0x7f0a01f2;
        public final static int pop_cancle  = 0x7f0a01f4;
        public final static int pop_no      = 0x7f0a01f3;
        /**
         * 书籍列表数据 id
         */
        public static final int dataType  = 0x7f0a01fe;
        public static final int dataType1 = 0x7f0a01ff;
        public static final int dataType2 = 0x7f0a0201;
        public static final int dataType3 = 0x7f0a0203;
        public static final int dataType4 = 0x7f0a0205;
        public static final int dataType5 = 0x7f0a0207;
        public static final int dataType6 = 0x7f0a0209;
        public static final int dataType7 = 0x7f0a020b;
        public static final int dataType8 = 0x7f0a020d;
        public static final int dataType9 = 0x7f0a020f;
        public static final int dataType10= 0x7f0a0211;
        public static final int text1 = 0x7f0a0200;
        public static final int text2 = 0x7f0a0202;
        public static final int text3 = 0x7f0a0204;
        public static final int text4 = 0x7f0a0206;
        public static final int text5 = 0x7f0a0208;
        public static final int text6 = 0x7f0a020a;
        public static final int text7 = 0x7f0a020c;
        public static final int text8 = 0x7f0a020e;
        public static final int text9 = 0x7f0a0210;
        public final static int text10= 0x7f0a0212;
        public static final int cardTitle = 0x7f0a00ef;
        public static final int cardDays  = 0x7f0a00f0;
        public static final int cardDay1  = 0x7f0a00f1;
        public static final int cardDay2  = 0x7f0a00f2;
        public static final int cardDay3  = 0x7f0a00f3;
        public static final int cardDay4  = 0x7f0a00f4;
        public static final int cardDay5  = 0x7f0a00f5;
        public static final int cardDay6  = 0x7f0a00f6;
        public static final int cardDay7  = 0x7f0a00f7;
        public static final int cardGrid  = 0x7f0a00f8;
        
        /**
         * 是否拥有电话模块
         */
        public static final int isPhone = 0x7f0a006b;
    }
    /**通用 layout*/
    public final static class layout {
        public final static int pop = 0x7f030097;
        public final static int pop_ydpt = 0x7f030099;
        public final static int common_waiting = 0x7f030049;
        public final static int bcommon_waiting = 0x7f030030;
        public final static int default_waiting = 0x7f030050;
        /**
         * notification
         */
        public final static int notification_download = 0x7f03007f;
    	public final static int card_cell   = 0x7f030042;
    	public final static int card_row    = 0x7f030044;
    	public final static int card_item_simple = 0x7f030043;
    	public final static int card_view   = 0x7f030045;
    	public final static int radio = 0x7f03009d;
    }
    /**通用 string id*/
    public final static class string {
    	/** 确定*/
    	public final static int sure = com.android.base.R.string.base + 2;
    	/** 取消*/
        public final static int cancel = com.android.base.R.string.base + 3;
        /** 退出系统 */
        public final static int exit = com.android.base.R.string.base + 4;
        /** 重置 */
        public final static int reset = com.android.base.R.string.base + 5;
        /** 关闭 */
        public final static int close = com.android.base.R.string.base + 6;
        /** 删除 */
        public final static int delete = com.android.base.R.string.base + 8;
        /** 暂停 */
        public final static int pause = com.android.base.R.string.base + 7;
        /** 下载日期 */
        public final static int date = com.android.base.R.string.base + 9;
        /** 类型 */
        public final static int type = com.android.base.R.string.base + 10;   
    	/** 提交结果*/
        public final static int submit = com.android.base.R.string.base + 11;
        public final static int common_notice_pop_btn_1 = com.android.base.R.string.base + 12;
        /** 通知 */
        public final static int common_notice_title = com.android.base.R.string.base + 1;
        public final static int star = com.android.base.R.string.base + 13;
        public final static int name = com.android.base.R.string.base + 14;
        /** 未评级*/
        public final static int ugGrade = com.android.base.R.string.base + 16;
        /** 未评级(括号)*/
        public final static int ugGradeHint = com.android.base.R.string.base + 15;
        /** 未评级*/
        public final static int notGrade = com.android.base.R.string.base + 17;
        /** 提交答案等待框上显示的提示文字*/
        public final static int submitHint = com.android.base.R.string.base + 18;
        public final static int common_notice_pop_content = com.android.base.R.string.base + 19;
        /** 数据等待框时提示性文字*/
        public final static int waittingHintLoadData = com.android.base.R.string.base + 20;
        /** 没有数据的情况下的提示性文字 */
        public final static int common_notdata_discription = com.android.base.R.string.base + 21;
        /** 数据格式异常 */
        public final static int data_format_exception = com.android.base.R.string.base + 22;
        /** 输入旧密码异常 */
        public final static int pleaseInputOldPassword = com.android.base.R.string.base + 23;
        /** 输入新密码异常 */
        public final static int pleaseInputNewPassword = com.android.base.R.string.base + 24;
        /** 请确保两个输入相同 */
        public final static int pleaseSureNewPassword = com.android.base.R.string.base + 25;
        /** 请输入符合要求的新密码异常 */
        public final static int newPasswrodinvalid = com.android.base.R.string.base + 26;
        /** 新旧密码不可以一样 */
        public final static int newOldNotSame = com.android.base.R.string.base + 27;
        public final static int newRepeatnewNotSame = com.android.base.R.string.base + 28;
        /** 修改操作时标题 */
        public final static int modifyPasswordForTitle = com.android.base.R.string.base + 29;
        /** 用户名标签 */
        public final static int username = com.android.base.R.string.base + 31;
        /** 密码标签 */
        public final static int password = com.android.base.R.string.base + 32;
        /** username输入框 */
        public final static int hint_username = com.android.base.R.string.base + 33;
        /** password输入框 */
        public final static int hint_password = com.android.base.R.string.base + 34;
        public final static int search_by_anyone = com.android.base.R.string.base + 36;
        public final static int search_by_title = com.android.base.R.string.base + 37;
        public final static int search_by_author = com.android.base.R.string.base + 38;
        public final static int search_text_hint = com.android.base.R.string.base + 39;
        
        public final static int search_history = com.android.base.R.string.base + 40;
        public final static int search_text_history_notdata = com.android.base.R.string.base + 41;
        
        
        public final static int cancel_open_auto_login   = com.android.base.R.string.base + 42;
        public final static int cancel_auto_login        = com.android.base.R.string.base + 43;
        public final static int toggle                   = com.android.base.R.string.base + 44;
        
        public final static int loading   = com.android.base.R.string.base + 50;
        
        public final static int login_btn_pw = com.android.base.R.string.base + 30;
        public final static int login_btn_name = com.android.base.R.string.base + 35;
        
    	public final static int base                             = 0x7f070000;
    	/** http非法链接*/
    	public final static int msgHttpUrlError                  = com.android.base.R.string.base + 45;
    	/** 读写失败*/
    	public final static int netReadWriteError                = com.android.base.R.string.base + 46;
    	/** 解析失败*/
    	public final static int dataParseError                   = com.android.base.R.string.base + 47;
    	/** 登入超时*/
    	public final static int msgLoginTimeout                  = com.android.base.R.string.base + 48;
    	/** 网络连接拒绝异常*/
    	public final static int connectRrejectError              = com.android.base.R.string.base + 49;
    	public final static int sorry1                           = com.android.base.R.string.base + 51;
    	public final static int sorry2                           = com.android.base.R.string.base + 52;
    	public final static int sorry3                           = com.android.base.R.string.base + 53;
    	/** 无网络连接！*/
    	public final static int networkUnavailable = com.android.base.R.string.base + 55;
    	public final static int sessionTimeout = com.android.base.R.string.base + 56;
    	
    	/** 编辑*/
    	public final static int edit = com.android.base.R.string.base + 61;
    	
    	/** 登入*/
    	public final static int login = com.android.base.R.string.base + 60;
    	
    	
    	public final static int help = com.android.base.R.string.base + 63;
    	
    	public final static int register = com.android.base.R.string.base + 62;
    	
    	
    	public final static int setting = com.android.base.R.string.base + 57;
    	public final static int toDownLoadManager = com.android.base.R.string.base + 58;
    	
    	public final static int storageUnavailable_go_on = com.android.base.R.string.base + 59;
    	public final static int storageUnavailable = com.android.base.R.string.base + 54;
    	
    }
    public final static class style {
    	public final static int CalendarCard       = 0x7f090002;
    	public final static int CalendarCard_Day   = 0x7f090004;
    	public final static int CalendarCard_Days  = 0x7f090005;
    	public final static int CalendarCard_Root  = 0x7f090003;
    	public final static int CalendarCard_Grid  = 0x7f090007;
    	public final static int CalendarCard_Cell  = 0x7f090008;
    	public final static int CalendarCard_Title = 0x7f090006;

        public static final int AppBaseTheme = 0x7f090000;
        /**
           AppTheme
            Base application theme.
        */
        public static final int AppTheme = 0x7f090001;
    }
}
