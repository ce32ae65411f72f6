package com.dalvetix.pickerview;

public final class R {
    public static final class anim {
        public static final int slide_in_bottom = 2130968615;
        public static final int slide_out_bottom = 2130968620;
    }
    public static final class attr {
        public static final int dividerColor = 2130771971;
        public static final int gravity = 2130771968;
        public static final int textColorCenter = 2130771970;
        public static final int textColorOut = 2130771969;
    }
    public static final class color {
        public static final int bgColor_overlay = 2131165191;
        public static final int pickerview_bg_topbar = 2131165186;
        public static final int pickerview_timebtn_nor = 2131165184;
        public static final int pickerview_timebtn_pre = 2131165185;
        public static final int pickerview_topbar_title = 2131165187;
        public static final int pickerview_wheelview_textcolor_center = 2131165189;
        public static final int pickerview_wheelview_textcolor_divider = 2131165190;
        public static final int pickerview_wheelview_textcolor_out = 2131165188;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230725;
        public static final int pickerview_topbar_btn_textsize = 2131230723;
        public static final int pickerview_topbar_height = 2131230720;
        public static final int pickerview_topbar_paddingleft = 2131230721;
        public static final int pickerview_topbar_paddingright = 2131230722;
        public static final int pickerview_topbar_title_textsize = 2131230724;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130838196;
        public static final int selector_pickerview_btn = 2130838677;
    }
    public static final class id {
        public static final int btnCancel = 2131558935;
        public static final int btnSubmit = 2131558937;
        public static final int center = 2131558409;
        public static final int content_container = 2131558960;
        public static final int day = 2131559210;
        public static final int hour = 2131559211;
        public static final int left = 2131558410;
        public static final int min = 2131559212;
        public static final int month = 2131559209;
        public static final int options1 = 2131559204;
        public static final int options2 = 2131559205;
        public static final int options3 = 2131559206;
        public static final int optionspicker = 2131559203;
        public static final int outmost_container = 2131558959;
        public static final int right = 2131558411;
        public static final int timepicker = 2131559207;
        public static final int tvOptions = 2131558534;
        public static final int tvTime = 2131558533;
        public static final int tvTitle = 2131558936;
        public static final int vMasker = 2131558535;
        public static final int year = 2131559208;
    }
    public static final class integer {
        public static final int animation_default_duration = 2131296256;
    }
    public static final class layout {
        public static final int activity_main = 2130903075;
        public static final int include_pickerview_topbar = 2130903167;
        public static final int layout_basepickerview = 2130903173;
        public static final int pickerview_options = 2130903225;
        public static final int pickerview_time = 2130903226;
    }
    public static final class menu {
        public static final int main = 2131689475;
    }
    public static final class raw {
        public static final int regions = 2131099654;
    }
    public static final class string {
        public static final int app_name = 2131361792;
        public static final int pickerview_cancel = 2131361793;
        public static final int pickerview_day = 2131361797;
        public static final int pickerview_hours = 2131361798;
        public static final int pickerview_minutes = 2131361799;
        public static final int pickerview_month = 2131361796;
        public static final int pickerview_seconds = 2131361800;
        public static final int pickerview_submit = 2131361794;
        public static final int pickerview_year = 2131361795;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427328;
        public static final int AppTheme = 2131427329;
    }
    public static final class styleable {
        public static final int[] wheelview = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };
        public static final int wheelview_dividerColor = 3;
        public static final int wheelview_gravity = 0;
        public static final int wheelview_textColorCenter = 2;
        public static final int wheelview_textColorOut = 1;
    }
}
