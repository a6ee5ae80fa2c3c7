package com.rallebex.kalender;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class anim {
        public static final int btn_register_focused=0x7f040000;
        public static final int btn_signin_focused=0x7f040001;
        public static final int btn_signup_focused=0x7f040002;
        public static final int btn_submit_focused=0x7f040003;
        public static final int editext_focused=0x7f040004;
    }
    public static final class attr {
    }
    public static final class bool {
        public static final int lanscape_only=0x7f060000;
    }
    public static final class color {
        public static final int shadow=0x7f090000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int login_arrow_margin_top=0x7f070004;
        public static final int login_textfield_label=0x7f070005;
        public static final int login_title_please_login=0x7f070003;
        public static final int title_bar_shadow=0x7f070002;
    }
    public static final class drawable {
        public static final int bg_field_f=0x7f020000;
        public static final int bg_field_n=0x7f020001;
        public static final int bg_page=0x7f020002;
        public static final int bg_splash=0x7f020003;
        public static final int bg_texture_orange=0x7f020004;
        public static final int btn_fb_connect_n=0x7f020005;
        public static final int btn_fb_connect_p=0x7f020006;
        public static final int btn_key_l=0x7f020007;
        public static final int btn_key_p=0x7f020008;
        public static final int btn_register_n=0x7f020009;
        public static final int btn_register_p=0x7f02000a;
        public static final int btn_signin_n=0x7f02000b;
        public static final int btn_signin_p=0x7f02000c;
        public static final int btn_signup=0x7f02000d;
        public static final int btn_signup_p=0x7f02000e;
        public static final int btn_submit_n=0x7f02000f;
        public static final int btn_submit_p=0x7f020010;
        public static final int gfx_cloud=0x7f020011;
        public static final int ic_launcher=0x7f020012;
        public static final int nv_arrow_d_orange=0x7f020013;
        public static final int rounded_corners=0x7f020014;
        public static final int rounded_corners_toast=0x7f020015;
        public static final int x_bg_page=0x7f020016;
    }
    public static final class id {
        public static final int action_settings=0x7f0b001b;
        public static final int btn_signup=0x7f0b000f;
        public static final int button1=0x7f0b000c;
        public static final int editText1=0x7f0b000b;
        public static final int editText2=0x7f0b0013;
        public static final int editText3=0x7f0b0018;
        public static final int email_container=0x7f0b0009;
        public static final int fields_container=0x7f0b0010;
        public static final int forgot_password=0x7f0b0015;
        public static final int forgot_password_activity_title_text=0x7f0b0003;
        public static final int fp_main_layout=0x7f0b0000;
        public static final int i_gfx_cloud=0x7f0b0007;
        public static final int imageView1=0x7f0b0005;
        public static final int imageView2=0x7f0b0014;
        public static final int imageView3=0x7f0b0002;
        public static final int login_activity_title_text=0x7f0b000e;
        public static final int login_main_layout=0x7f0b000d;
        public static final int password_layout=0x7f0b0011;
        public static final int scrollView1=0x7f0b0006;
        public static final int shadow=0x7f0b0004;
        public static final int signup_main_layout=0x7f0b0016;
        public static final int textView1=0x7f0b0008;
        public static final int textView2=0x7f0b000a;
        public static final int textView3=0x7f0b0012;
        public static final int textView4=0x7f0b0017;
        public static final int title_bar=0x7f0b0001;
        public static final int toast_main_layout=0x7f0b001a;
        public static final int webView1=0x7f0b0019;
    }
    public static final class layout {
        public static final int activity_forgot_password=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_sign_up=0x7f030002;
        public static final int activity_splash_screen=0x7f030003;
        public static final int activity_welcome=0x7f030004;
        public static final int layout_toast=0x7f030005;
    }
    public static final class menu {
        public static final int forgot_password=0x7f0a0000;
        public static final int main=0x7f0a0001;
        public static final int sign_up=0x7f0a0002;
        public static final int splash_screen=0x7f0a0003;
        public static final int welcome=0x7f0a0004;
    }
    public static final class string {
        public static final int action_settings=0x7f05001b;
        public static final int app_name=0x7f05001a;
        public static final int blank=0x7f050000;
        public static final int communication_error=0x7f050013;
        public static final int contentDescription=0x7f050007;
        public static final int email_already_registered=0x7f050017;
        public static final int error_email_required=0x7f050003;
        public static final int error_field_required=0x7f050002;
        public static final int error_invalid_email=0x7f05000b;
        public static final int error_password_length=0x7f050005;
        public static final int error_password_required=0x7f050004;
        public static final int error_passwords_not_matched=0x7f050006;
        public static final int forgot_password_label=0x7f05000e;
        public static final int forgot_password_message=0x7f05000f;
        public static final int hello_world=0x7f05001c;
        public static final int msg_loading=0x7f050011;
        public static final int msg_please_wait=0x7f050010;
        public static final int msg_signin_up=0x7f050012;
        public static final int regex_email=0x7f050001;
        public static final int response_error=0x7f050014;
        public static final int server_error=0x7f050018;
        public static final int signin_error=0x7f050019;
        public static final int signup_completed_successfully=0x7f050015;
        public static final int task_cancelled=0x7f050016;
        public static final int title_activity_forgot_password=0x7f05001f;
        public static final int title_activity_sign_up=0x7f050021;
        public static final int title_activity_splash_screen=0x7f050020;
        public static final int title_activity_welcome=0x7f05001e;
        public static final int title_confirm_password=0x7f05000d;
        public static final int title_email=0x7f050009;
        public static final int title_password=0x7f05000a;
        public static final int title_please_login=0x7f050008;
        public static final int title_please_signup=0x7f05000c;
        public static final int title_signin=0x7f05001d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int forgot_password_link=0x7f080003;
        public static final int login_label_signin=0x7f080004;
        public static final int login_title=0x7f080002;
    }
}
