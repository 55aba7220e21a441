package com.qihoo.life;

public final class R {
    public static final class attr {
        /** actionsheet-style

           @attr name com.qihoo.life:actionSheetStyle
        */
        public static final int actionSheetStyle=0x7f010000;
        /** 按钮背景色

           @attr name com.qihoo.life:actionSheetBackground
        */
        public static final int actionSheetBackground=0x7f010001;
        /** 取消按钮背景色

           @attr name com.qihoo.life:cancelButtonBackground
        */
        public static final int cancelButtonBackground=0x7f010002;
        /** 其它按钮背景色-标题

           @attr name com.qihoo.life:otherButtonTitleBackground
        */
        public static final int otherButtonTitleBackground=0x7f010004;
        /** 其它按钮背景色-上

           @attr name com.qihoo.life:otherButtonTopBackground
        */
        public static final int otherButtonTopBackground=0x7f010003;
        /** 其它按钮背景色-中

           @attr name com.qihoo.life:otherButtonMiddleBackground
        */
        public static final int otherButtonMiddleBackground=0x7f010005;
        /** 其它按钮背景色-下

           @attr name com.qihoo.life:otherButtonBottomBackground
        */
        public static final int otherButtonBottomBackground=0x7f010006;
        /** 其它按钮背景色-单按钮

           @attr name com.qihoo.life:otherButtonSingleBackground
        */
        public static final int otherButtonSingleBackground=0x7f010007;
        /** 取消按钮-文字颜色

           @attr name com.qihoo.life:cancelButtonTextColor
        */
        public static final int cancelButtonTextColor=0x7f010008;
        /** 其它按钮-文字颜色

           @attr name com.qihoo.life:otherButtonTextColor
        */
        public static final int otherButtonTextColor=0x7f010009;
        /** 毁灭性按钮-文字颜色

           @attr name com.qihoo.life:destructiveButtonTextColor
        */
        public static final int destructiveButtonTextColor=0x7f01000a;
        /** 标题按钮-文字颜色

           @attr name com.qihoo.life:titleButtonTextColor
        */
        public static final int titleButtonTextColor=0x7f01000b;
        /** 按钮内边距

           @attr name com.qihoo.life:actionSheetPadding
        */
        public static final int actionSheetPadding=0x7f01000c;
        /** 其它按钮间距

           @attr name com.qihoo.life:otherButtonSpacing
        */
        public static final int otherButtonSpacing=0x7f01000d;
        /** 取消按钮顶部间距

           @attr name com.qihoo.life:cancelButtonMarginTop
        */
        public static final int cancelButtonMarginTop=0x7f01000e;
        /** 文字尺寸

           @attr name com.qihoo.life:actionSheetTextSize
        */
        public static final int actionSheetTextSize=0x7f01000f;
    }
    public static final class dimen {
        /** Default screen margins.
    */
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        /** 文字大小 
         */
        public static final int qihoo_accounts_textsize_tiny=0x7f070002;
        public static final int qihoo_accounts_textsize_normal=0x7f070003;
        public static final int qihoo_accounts_textsize_title=0x7f070004;
        /** 主按钮大小
         */
        public static final int qihoo_accounts_btns_size=0x7f070005;
        /** 边框内边距/左边距 
         */
        public static final int qihoo_accounts_padding=0x7f070007;
        /** 标题高度 
         */
        public static final int qihoo_accounts_title_height=0x7f070006;
        /** 主按钮高度 
         */
        public static final int qihoo_accounts_btns_height=0x7f070008;
        /** 显示密码偏移 
         */
        public static final int qihoo_accounts_show_pwd_margin_left=0x7f070009;
        /** 择选框高度 
         */
        public static final int qihoo_accounts_select_list_height=0x7f07000a;
        /** 择选框item高度 
         */
        public static final int qihoo_accounts_select_item_height=0x7f07000b;
        /** 择选框padding 
         */
        public static final int qihoo_accounts_select_item_padding=0x7f07000c;
        /** 择选框分割线高度 
         */
        public static final int qihoo_accounts_select_divider_height=0x7f07000d;
        /** 加载框-大小 
         */
        public static final int qihoo_accounts_dialog_doing_icon_witdh=0x7f07000e;
        public static final int qihoo_accounts_dialog_doing_icon_height=0x7f07000f;
        /** 加载框-padding 
         */
        public static final int qihoo_accounts_dialog_doing_padding=0x7f070010;
        /** 加载框-照片与右边距 
         */
        public static final int qihoo_accounts_dialog_doing_icon_right=0x7f070011;
        /** 错误框-边距与尺寸
         */
        public static final int qihoo_accounts_dialog_error_padding_top=0x7f070012;
        public static final int qihoo_accounts_dialog_error_padding_bottom=0x7f070013;
        public static final int qihoo_accounts_dialog_error_padding_left=0x7f070014;
        public static final int qihoo_accounts_dialog_error_icon_height=0x7f070015;
        public static final int qihoo_accounts_dialog_error_icon_width=0x7f070016;
        public static final int qihoo_accounts_dialog_error_msg_margin_top=0x7f070017;
        public static final int qihoo_accounts_dialog_error_btns_margin=0x7f070018;
        /** 标题头部-返回键宽高
         */
        public static final int qihoo_accounts_title_back_width=0x7f070019;
        /** 标题头部-关闭键宽高 
         */
        public static final int qihoo_accounts_title_close_width=0x7f07001a;
        /** 输入框高度 
         */
        public static final int qihoo_accounts_input_box_height=0x7f07001b;
        /** 输入框-显示密码宽度 
         */
        public static final int qihoo_accounts_input_box_show_width=0x7f07001c;
        /** 输入框-删除键宽度 
         */
        public static final int qihoo_accounts_input_box_delete_width=0x7f07001d;
        /** 输入框-删除边距 
         */
        public static final int qihoo_accounts_input_box_delete_left=0x7f07001e;
        /** 输入框间距 
         */
        public static final int qihoo_accounts_input_boxs_margin=0x7f07001f;
        /** 输入框(QaetInputView)文字-LR留白
         */
        public static final int qihoo_accounts_input_type_style_padding_left=0x7f070020;
        public static final int qihoo_accounts_input_type_style_padding_right=0x7f070021;
        /** AutoCompleteTextView 删除键右边距  */
        public static final int qihoo_accounts_autocomplete_delete_right=0x7f070023;
        /** AutoCompleteTextView 行右边界  */
        public static final int qihoo_accounts_autocomplete_right=0x7f070022;
        /** AutoCompleteTextView DropDown 高度  */
        public static final int qihoo_accounts_autocomplete_dropdownheight=0x7f070024;
        /** AutoCompleteTextView DropDown item Top  */
        public static final int qihoo_accounts_autocomplete_item_top=0x7f070025;
        public static final int qihoo_accounts_autocompletetext_dropdown_height=0x7f070026;
    }
    public static final class string {
        public static final int app_name=0x7f080082;
        public static final int cancel=0x7f08006d;
        public static final int ok=0x7f08006e;
        /** Life Strings  */
        public static final int life_title=0x7f08006f;
        public static final int life_input_phone=0x7f080071;
        public static final int life_get_verify_code=0x7f080073;
        public static final int life_verify_code_empty=0x7f080074;
        public static final int life_add_phone_title=0x7f080075;
        public static final int life_add_phone_success=0x7f080076;
        public static final int life_add_phone_tip=0x7f080070;
        public static final int life_input_verify_code=0x7f080072;
        public static final int life_phone_empty=0x7f080078;
        public static final int life_invalid_phone=0x7f080079;
        public static final int life_send_verify_code_success=0x7f080077;
        public static final int life_loading_get_valid=0x7f08007a;
        public static final int life_bind_phone_num=0x7f08007b;
        public static final int life_open_nfc_tip=0x7f08007c;
        public static final int life_open_nfc=0x7f08007d;
        public static final int nfc_loading_tip=0x7f08007e;
        public static final int life_my_order=0x7f08007f;
        public static final int action_settings=0x7f080080;
        public static final int hello_world=0x7f080081;
        /**Qihoo Add Accounts String*/
		public static final int qihoo_account_select_account_title = 0x7f08000c;
        public static final int qihoo_account_select_account_loginother = 0x7f08000d;
        public static final int qihoo_account_select_account_register = 0x7f08000e;
        public static final int qihoo_account_select_account_no_account_note = 0x7f08000f;
        public static final int qihoo_accounts_image_captcha_hint = 0x7f080000;
        public static final int qihoo_accounts_show_password = 0x7f080001;
        public static final int qihoo_accounts_hide_password = 0x7f080002;
        public static final int qihoo_accounts_auto_read_license = 0x7f080003;
        public static final int qihoo_accounts_image_captcha_null = 0x7f08000a;
        public static final int qihoo_accounts_image_captcha_error = 0x7f08000b;
        public static final int qihoo_accounts_login_top_title = 0x7f080010;
        public static final int qihoo_accounts_login_account_hint = 0x7f080011;
        public static final int qihoo_accounts_login_password_hint = 0x7f080012;
        public static final int qihoo_accounts_login_forget_password = 0x7f080013;
        public static final int qihoo_accounts_login_quick_register = 0x7f080014;
        public static final int qihoo_accounts_login_btn_text = 0x7f080015;
        public static final int qihoo_accounts_login_error_captcha = 0x7f080016;
        public static final int qihoo_accounts_login_error_active_email = 0x7f080017;
        public static final int qihoo_accounts_login_pwd_error_first = 0x7f080018;
        public static final int qihoo_accounts_login_pwd_error_last = 0x7f080019;
        public static final int qihoo_accounts_register_phone = 0x7f08001a;
        public static final int qihoo_accounts_register_email = 0x7f08001b;
        public static final int qihoo_accounts_register_other = 0x7f08001c;
        public static final int qihoo_accounts_findpwd_by_mobile_title = 0x7f080021;
        public static final int qihoo_accounts_findpwd_by_mobile_next = 0x7f080022;
        public static final int qihoo_accounts_findpwd_by_mobile_hint = 0x7f080023;
        public static final int qihoo_accounts_findpwd_by_mobile_save = 0x7f080024;
        public static final int qihoo_accounts_findpwd_by_other = 0x7f080025;
        public static final int qihoo_accounts_findpwd_valid_phone = 0x7f080026;
        public static final int qihoo_accounts_findpwd_by_mobile_inputphone_hint = 0x7f080027;
        public static final int qihoo_accounts_findpwd_sms_tips = 0x7f080028;
        public static final int qihoo_accounts_register_top_title = 0x7f08001d;
        public static final int qihoo_accounts_register_btn_text = 0x7f08001e;
        public static final int qihoo_accounts_register_license = 0x7f08001f;
        public static final int qihoo_accounts_register_error_license = 0x7f080020;
        public static final int qihoo_accounts_register_password_hint = 0x7f080029;
        public static final int qihoo_accounts_register_up_sms_tips_first = 0x7f08002a;
        public static final int qihoo_accounts_register_up_sms_tips = 0x7f08002b;
        public static final int qihoo_accounts_register_up_sms_tips_last = 0x7f08002c;
        public static final int qihoo_accounts_register_down_sms_account_hint = 0x7f08002d;
        public static final int qihoo_accounts_register_down_sms_captcha_your_phone = 0x7f08002e;
        public static final int qihoo_accounts_register_down_sms_captcha_hint = 0x7f08002f;
        public static final int qihoo_accounts_register_down_sms_captcha_send_click = 0x7f080030;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_first = 0x7f080031;
        public static final int qihoo_accounts_register_down_sms_captcha_send_time_last = 0x7f080032;
        public static final int qihoo_accounts_register_email_account_hint = 0x7f080033;
        public static final int qihoo_accounts_register_email_tips = 0x7f080034;
        public static final int qihoo_accounts_register_email_active_tips = 0x7f080035;
        public static final int qihoo_accounts_register_email_commit = 0x7f080036;
        public static final int qihoo_accounts_valid_email_error_null = 0x7f080037;
        public static final int qihoo_accounts_valid_email_error_blankspace = 0x7f080038;
        public static final int qihoo_accounts_valid_email_error_no_email = 0x7f080039;
        public static final int qihoo_accounts_valid_email_error_no_browser = 0x7f08003a;
        public static final int qihoo_accounts_valid_phone_error_null = 0x7f08003b;
        public static final int qihoo_accounts_valid_phone_error_blankspace = 0x7f08003c;
        public static final int qihoo_accounts_valid_phone_error_no_number = 0x7f08003d;
        public static final int qihoo_accounts_valid_password_error_null = 0x7f08003e;
        public static final int qihoo_accounts_valid_password_error_blankspace = 0x7f08003f;
        public static final int qihoo_accounts_valid_password_error_length_short = 0x7f080040;
        public static final int qihoo_accounts_valid_password_error_length_long = 0x7f080041;
        public static final int qihoo_accounts_valid_password_error_chinese = 0x7f080042;
        public static final int qihoo_accounts_valid_password_error_samechars = 0x7f080043;
        public static final int qihoo_accounts_valid_password_error_continuous = 0x7f080044;
        public static final int qihoo_accounts_valid_password_error_weak = 0x7f080045;
        public static final int qihoo_accounts_valid_login_error_empty_username = 0x7f080046;
        /**Qihoo Accounts Network Return Message Constant*/
        public static final int qihoo_accounts_dialog_opt_succ = 0x7f080047;
        public static final int qihoo_accounts_dialog_doing_login = 0x7f080048;
        public static final int qihoo_accounts_dialog_doing_register = 0x7f080049;
        public static final int qihoo_accounts_dialog_doing_commit = 0x7f08004a;
        public static final int qihoo_accounts_dialog_doing_send = 0x7f08004b;
        public static final int qihoo_accounts_dialog_doing_send_again = 0x7f08004c;
        public static final int qihoo_accounts_dialog_doing_loading = 0x7f08004d;
        public static final int qihoo_accounts_dialog_error_reg_title = 0x7f08004e;
        public static final int qihoo_accounts_dialog_error_login_title = 0x7f08004f;
        public static final int qihoo_accounts_dialog_error_active_title = 0x7f080050;
        public static final int qihoo_accounts_dialog_error_btn_cancel = 0x7f080051;
        public static final int qihoo_accounts_dialog_error_btn_confirm = 0x7f080052;
        public static final int qihoo_accounts_dialog_error_btn_cancel_reg = 0x7f080053;
        public static final int qihoo_accounts_dialog_error_btn_confirm_reg = 0x7f080054;
        public static final int qihoo_accounts_dialog_error_btn_cancel_active = 0x7f080055;
        public static final int qihoo_accounts_dialog_error_btn_confirm_active = 0x7f080056;
        public static final int qihoo_accounts_dialog_error_btn_cancel_login_active = 0x7f080057;
        public static final int qihoo_accounts_dialog_error_btn_confirm_login_active = 0x7f080058;
        public static final int qihoo_accounts_dialog_error_message_default = 0x7f080059;
        public static final int qihoo_accounts_dialog_error_message_active = 0x7f08005a;
        public static final int qihoo_accounts_dialog_error_login_message_default = 0x7f08005b;
        public static final int qihoo_accounts_dialog_error_reg_mobile_message_default_first = 0x7f08005c;
        public static final int qihoo_accounts_dialog_error_reg_email_message_default_first = 0x7f08005d;
        public static final int qihoo_accounts_dialog_error_reg_message_default_last = 0x7f08005e;
        public static final int qihoo_accounts_dialog_error_commit_captcha_message_default = 0x7f08005f;
        public static final int qihoo_accounts_dialog_error_send_again_message_default = 0x7f080060;
        public static final int qihoo_accounts_dialog_error_up_reg_cannot_send = 0x7f080061;
        public static final int qihoo_accounts_dialog_error_no_network = 0x7f080062;
        public static final int qihoo_accounts_dialog_error_out_of_valid_time = 0x7f080063;
        public static final int qihoo_accounts_dialog_error_bad_data = 0x7f080064;
        public static final int qihoo_accounts_dialog_error_no_captcha = 0x7f080065;
        public static final int qihoo_accounts_dialog_error_empty_captcha = 0x7f080066;
        public static final int qihoo_accounts_sms_cdoe_null = 0x7f080067;
        public static final int qihoo_accounts_dialog_error_ssl_exception = 0x7f080068;
        public static final int qihoo_accounts_dialog_error_trans_data = 0x7f080069;
        public static final int qihoo_accounts_dialog_error_connect_timeout = 0x7f08006a;
        public static final int qihoo_accounts_dialog_error_trans_timeout = 0x7f08006b;
        public static final int qihoo_accounts_dialog_error_http_error = 0x7f08006c;
        /**Qihoo Accounts Webview Constant*/
        public static final int qihoo_accounts_webview_bindmobile = 0x7f080007;
        public static final int qihoo_accounts_webview_findpwd = 0x7f080004;
        public static final int qihoo_accounts_webview_lisence = 0x7f080005;
        public static final int qihoo_accounts_webview_chpwd = 0x7f080006;
        public static final int qihoo_accounts_webview_close = 0x7f080008;
        public static final int qihoo_accounts_webview_findpwd_skin = 0x7f080009;
    }
    public static final class style {
        public static final int TranslucentTheme=0x7f050002;
        public static final int DCloudTheme=0x7f050000;
        public static final int DeviceDefault=0x7f050001;
        public static final int featureLossDialog=0x7f050007;
        public static final int dcloud_anim_dialog_window_in_out=0x7f050003;
        public static final int dcloud_defalut_dialog=0x7f050004;
        public static final int ActionSheetStyleIOS6=0x7f050005;
        public static final int ActionSheetStyleIOS7=0x7f050006;
        /** Base application theme.
    */
        public static final int AppBaseTheme=0x7f050019;
        /** Application theme.
    */
        public static final int AppTheme=0x7f05001a;
        /** ############### Accounts Theme Main Style ########### 
     */
        public static final int QihooAccountBaseTheme=0x7f050008;
        public static final int QihooAccountTheme=0x7f050009;
        /** ############# Top Title Style ############ 
     */
        public static final int qihoo_accounts_top_title_style=0x7f05000a;
        public static final int qihoo_accounts_top_title_text_style=0x7f05000b;
        public static final int qihoo_accounts_top_title_back_style=0x7f05000c;
        /** ########### Label Style ############### 
     */
        public static final int qihoo_accounts_note_text_style=0x7f05000d;
        public static final int qihoo_accounts_tip_text_style=0x7f05000e;
        public static final int qihoo_accounts_account_text_style=0x7f05000f;
        /** ##### Button Style #####  */
        public static final int qihoo_accounts_main_btn_style=0x7f050010;
        public static final int qihoo_accounts_second_btn_style=0x7f050011;
        public static final int qihoo_accounts_link_btn_style=0x7f050012;
        /** ##### Input ######## 
     */
        public static final int qihoo_accounts_input_show_btn_style=0x7f050013;
        public static final int qihoo_accounts_input_delete_btn_style=0x7f050014;
        public static final int qihoo_accounts_input_text_style=0x7f050015;
        public static final int qihoo_accounts_pwd_input_text_style=0x7f050016;
        /** ############# Processed Dialog Theme ############ 
     */
        public static final int qihoo_accounts_dialog_style=0x7f050017;
        public static final int qihoo_accounts_dialog_exit_style=0x7f050018;
    }
    public static final class color {
        public static final int qihoo_accounts_bg=0x7f060007;
        public static final int image_pick_title_btn_normal=0x7f060001;
        public static final int image_pick_title_btn_pressed=0x7f060000;
        public static final int ime_background=0x7f060002;
        public static final int qihoo_accounts_white=0x7f060003;
        public static final int qihoo_accounts_black=0x7f060004;
        public static final int qihoo_accounts_grey=0x7f060005;
        public static final int qihoo_accounts_green=0x7f060006;
    }
    public static final class id {
        /** UI Common  */
        public static final int gridGallery=0x7f0a0038;
        public static final int imgNoMedia=0x7f0a0039;
        public static final int imgQueue=0x7f0a003b;
        public static final int imgQueueMask=0x7f0a003c;
        public static final int frmQueue=0x7f0a003a;
        public static final int pb_loading=0x7f0a003d;
        public static final int view_seaparator=0x7f0a003f;
        public static final int iv_loading=0x7f0a003e;
        public static final int tv_loading=0x7f0a0040;
        public static final int query_page=0x7f0a0043;
        public static final int delete=0x7f0a0044;
        public static final int logs=0x7f0a0045;
        public static final int start_manage=0x7f0a0041;
        public static final int set_priority=0x7f0a0042;
        public static final int text=0x7f0a0046;
        /** UI - Demo  */
        public static final int toolbar=0x7f0a0000;
        public static final int pager=0x7f0a000a;
        public static final int back=0x7f0a0009;
        public static final int title=0x7f0a0008;
        public static final int submit=0x7f0a0007;
        public static final int btn_verify_code=0x7f0a0005;
        public static final int input_verify_code=0x7f0a0006;
        public static final int input_phone_num=0x7f0a0004;
        public static final int improve_tip=0x7f0a0003;
        public static final int tab0=0x7f0a000b;
        public static final int tab1=0x7f0a000c;
        public static final int tab2=0x7f0a000d;
        public static final int tab3=0x7f0a000e;
        public static final int cancel=0x7f0a0001;
        public static final int linearLayout=0x7f0a0002;
        public static final int tv_1=0x7f0a001f;
        public static final int separator_line=0x7f0a0020;
        public static final int tv_4=0x7f0a0021;
        public static final int tv_2=0x7f0a0022;
        public static final int tv_3=0x7f0a0023;
        public static final int linearLayout1=0x7f0a0024;
        public static final int textView_status_title=0x7f0a0026;
        public static final int llt_login_user=0x7f0a0025;
        public static final int textView_login_user=0x7f0a0027;
        public static final int radioGroup_mobile=0x7f0a0028;
        public static final int radioButton_down=0x7f0a0029;
        public static final int radioButton_up=0x7f0a002a;
        public static final int radioGroup_mail=0x7f0a002b;
        public static final int radioButton_active=0x7f0a002c;
        public static final int radioButton_no_active=0x7f0a002d;
        public static final int radioButton_disable=0x7f0a002e;
        public static final int radioGroup_login=0x7f0a002f;
        public static final int radioButton_common=0x7f0a0030;
        public static final int radioButton_sso=0x7f0a0031;
        public static final int button_login=0x7f0a0032;
        public static final int button_logout=0x7f0a0033;
        public static final int button_register=0x7f0a0034;
        public static final int button_change_pwd=0x7f0a0035;
        public static final int tvTitleText=0x7f0a0036;
        public static final int titleBtn=0x7f0a0037;
        /** DCloud Splash  */
        public static final int iv_icon_splash_dcloud=0x7f0a001a;
        public static final int dcloud_dialog_icon=0x7f0a0010;
        public static final int tv_name_splash_dcloud=0x7f0a0019;
        public static final int dcloud_dialog_rootview=0x7f0a000f;
        public static final int tv_copyright_splash_dcloud=0x7f0a001b;
        public static final int ll_progress_splash=0x7f0a001c;
        public static final int tv_loading_splash_dcloud=0x7f0a001e;
        public static final int progressBar=0x7f0a001d;
        /** DCloud Dialog */
        public static final int dcloud_dialog_title=0x7f0a0011;
        public static final int dcloud_dialog_msg=0x7f0a0012;
        public static final int dcloud_dialog_btn1=0x7f0a0013;
        public static final int dcloud_dialog_btn2=0x7f0a0014;
        public static final int dcloud_pb_loading=0x7f0a0015;
        public static final int dcloud_iv_loading=0x7f0a0016;
        public static final int dcloud_view_seaparator=0x7f0a0017;
        public static final int dcloud_tv_loading=0x7f0a0018;
        public static final int qihoo_accounts_login=0x7f0a0048;
        public static final int qihoo_accounts_register=0x7f0a0047;
        public static final int qihoo_accounts_findpwd_view=0x7f0a0049;
        public static final int add_accounts_dialog_error_title=0x7f0a004a;
        public static final int add_accounts_dialog_error_title_text=0x7f0a004b;
        public static final int add_accounts_dialog_error_title_icon=0x7f0a004c;
        public static final int add_accounts_dialog_error_message_text=0x7f0a004d;
        public static final int add_accounts_dialog_error_layout=0x7f0a004e;
        public static final int add_accounts_dialog_error_ok_btn=0x7f0a004f;
        public static final int add_accounts_dialog_error_cancel_btn=0x7f0a0050;
        public static final int dialog_rotate_layout=0x7f0a0051;
        public static final int dialog_rotate_image=0x7f0a0052;
        public static final int dialog_rotate_text=0x7f0a0053;
        /** 
     *  Register View
     */
        public static final int qihoo_accounts_reg_down_sms_phone_layout=0x7f0a0087;
        public static final int qihoo_accounts_reg_down_sms_captcha_layout=0x7f0a0057;
        public static final int qihoo_accounts_reg_down_sms_psw_layout=0x7f0a008a;
        public static final int qihoo_accounts_reg_email_account_layout=0x7f0a009c;
        public static final int qihoo_accounts_reg_email_psw_layout=0x7f0a009e;
        public static final int qihoo_accounts_reg_up_sms_psw_layout=0x7f0a00ad;
        public static final int qihoo_accounts_up_sms_lisence_layout=0x7f0a00b2;
        public static final int qihoo_accounts_email_lisence_layout=0x7f0a00a7;
        public static final int qihoo_accounts_lisence_layout=0x7f0a0092;
        public static final int qihoo_accounts_register_down_sms_layout=0x7f0a00b7;
        public static final int qihoo_accounts_register_up_sms_layout=0x7f0a00b8;
        public static final int qihoo_accounts_register_email_layout=0x7f0a00b9;
        public static final int qihoo_accounts_register_email_active_layout=0x7f0a00ba;
        public static final int qihoo_accounts_register_down_sms_captcha_layout=0x7f0a00b6;
        /** 
     *  Captcha View
     */
        public static final int register_down_sms_captcha_view=0x7f0a007f;
        public static final int register_down_sms_captcha_phone_tip=0x7f0a0080;
        public static final int register_down_sms_captcha_phone=0x7f0a0081;
        public static final int register_down_sms_captcha_delete=0x7f0a0082;
        public static final int register_down_sms_captcha_text=0x7f0a0083;
        public static final int register_down_sms_captcha_send_click=0x7f0a0084;
        public static final int register_down_sms_captcha_commit=0x7f0a0085;
        public static final int register_down_sms_view=0x7f0a0086;
        public static final int register_email_active_view=0x7f0a0096;
        public static final int register_email_button=0x7f0a0095;
        public static final int rigster_email_active_tip=0x7f0a0099;
        public static final int register_email_addr=0x7f0a0098;
        public static final int register_email_submit=0x7f0a009a;
        public static final int register_email=0x7f0a009b;
        public static final int register_email_tip=0x7f0a0097;
        public static final int register_qaet_account=0x7f0a009d;
        public static final int register_email_password=0x7f0a00a0;
        public static final int register_email_show_password=0x7f0a00a1;
        public static final int register_email_captcha_layout=0x7f0a00a2;
        public static final int register_email_click=0x7f0a00a6;
        public static final int register_phone_button=0x7f0a00aa;
        public static final int register_up_sms_view=0x7f0a00ab;
        public static final int register_up_sms_password_text=0x7f0a00af;
        public static final int register_up_sms_show_password=0x7f0a00b0;
        public static final int register_up_sms_click=0x7f0a00b1;
        public static final int login_view=0x7f0a006d;
        public static final int qihoo_accounts_login_top_title_layout=0x7f0a006e;
        public static final int qihoo_accounts_login_top_title=0x7f0a00bb;
        public static final int qihoo_accounts_login_account_layout=0x7f0a006f;
        public static final int qihoo_accounts_login_psw_layout=0x7f0a0072;
        public static final int qihoo_accounts_login_psw=0x7f0a0071;
        /** 
     * Login View
     */
        public static final int login_qaet_account=0x7f0a0070;
        public static final int qaet_delete=0x7f0a007e;
        public static final int login_password=0x7f0a0074;
        public static final int login_show_password=0x7f0a0075;
        public static final int login_captcha_layout=0x7f0a0076;
        public static final int login_captcha_text=0x7f0a0077;
        public static final int login_click=0x7f0a007a;
        public static final int qaet_autoComplete=0x7f0a007d;
        public static final int login_captcha_imageView=0x7f0a0079;
        public static final int login_delete_captcha_btn=0x7f0a0078;
        public static final int qihoo_accounts_findpwd_by_mobile_layout=0x7f0a005d;
        public static final int qihoo_accounts_findpwd_step2_layout=0x7f0a006b;
        public static final int qihoo_accounts_findpwd_step3_layout=0x7f0a006c;
        public static final int qihoo_accounts_findpwd_step1_layout=0x7f0a006a;
        public static final int qihoo_accounts_webview_view=0x7f0a00c4;
        public static final int qihoo_accounts_webview_top_title=0x7f0a00c6;
        public static final int findpwd_by_mobile_captcha_view=0x7f0a0054;
        public static final int findpwd_by_mobile_captcha_phone_tip=0x7f0a0055;
        public static final int findpwd_by_mobile_captcha_phone=0x7f0a0056;
        public static final int findpwd_by_mobile_captcha_delete=0x7f0a0058;
        public static final int login_delete_password=0x7f0a0073;
        public static final int register_captcha_down_sms_text=0x7f0a008e;
        public static final int register_dowm_delete_captcha_btn=0x7f0a008f;
        public static final int register_captcha_down_sms_imageView=0x7f0a0090;
        /** 
     *  Webview View
     */
        public static final int webview_top_back=0x7f0a00c7;
        public static final int webview_top_close=0x7f0a00c8;
        public static final int web_view=0x7f0a00c5;
        public static final int webview_rotate_image=0x7f0a00c9;
        public static final int findpwd_by_mobile_captcha_text=0x7f0a0059;
        public static final int findpwd_by_mobile_captcha_send_click=0x7f0a005a;
        public static final int findpwd_by_mobile_captcha_commit=0x7f0a005b;
        public static final int findpwd_by_mobile_view=0x7f0a005c;
        public static final int findpwd_by_mobile_text=0x7f0a005f;
        public static final int findpwd_by_mobile_delete_tel=0x7f0a005e;
        public static final int findpwd_by_mobile_next=0x7f0a0060;
        public static final int findpwd_sms_tips=0x7f0a0061;
        public static final int findpwd_by_other_button=0x7f0a0062;
        public static final int findpwd_by_mobile_savePwd=0x7f0a0063;
        public static final int findpwd_by_mobile_savePwd_pwd=0x7f0a0064;
        public static final int findpwd_by_mobile_savePwd_psw_layout=0x7f0a0065;
        public static final int findpwd_by_mobile_savePwd_delete_password=0x7f0a0066;
        public static final int findpwd_by_mobile_savePwd_passwd_input=0x7f0a0067;
        public static final int findpwd_by_mobile_savePwd_show_password=0x7f0a0068;
        public static final int findpwd_by_mobile_savePwd_click=0x7f0a0069;
        public static final int register_down_sms_reg=0x7f0a0091;
        public static final int register_down_sms_auto_read_lisence=0x7f0a0093;
        public static final int register_down_sms_license=0x7f0a0094;
        public static final int register_down_sms_delete_tel=0x7f0a0088;
        public static final int register_down_sms_tel_text=0x7f0a0089;
        public static final int register_down_sms_delete_password=0x7f0a008b;
        public static final int register_down_sms_password_text=0x7f0a008c;
        public static final int register_down_sms_show_password=0x7f0a008d;
        public static final int register_email_auto_read_lisence=0x7f0a00a8;
        public static final int register_email_license=0x7f0a00a9;
        public static final int register_up_sms_delete_password=0x7f0a00ae;
        public static final int register_up_sms_auto_read_lisence=0x7f0a00b3;
        public static final int register_up_sms_license=0x7f0a00b4;
        public static final int register_up_sms_free_register=0x7f0a00b5;
        public static final int register_email_delete_password=0x7f0a009f;
        /** Top title  */
        public static final int qihoo_accounts_top_title=0x7f0a00c2;
        public static final int qihoo_accounts_top_back=0x7f0a00c3;
        public static final int login_forget_password=0x7f0a007c;
        public static final int login_quick_register=0x7f0a007b;
        public static final int register_email_captcha_imageView=0x7f0a00a5;
        public static final int register_email_delete_captcha_btn=0x7f0a00a4;
        public static final int register_password_tip=0x7f0a00ac;
        public static final int register_email_captcha_text=0x7f0a00a3;
        public static final int select_account_note=0x7f0a00bc;
        public static final int select_account_list=0x7f0a00bd;
        public static final int login_other_bt=0x7f0a00be;
        public static final int register_bt=0x7f0a00bf;
        public static final int select_item_bt=0x7f0a00c0;
        public static final int select_item_username_textview=0x7f0a00c1;
        public static final int icon_solid=0x7f0a00d2;
        public static final int icon=0x7f0a00d3;
        public static final int StreamApp_List_Leftpart=0x7f0a00ca;
        public static final int StreamApp_ListItem=0x7f0a00cb;
        public static final int StreamApp_List_StoreUp=0x7f0a00cc;
        public static final int StreamApp_List_appIcon=0x7f0a00cd;
        public static final int StreamApp_List_appTitle=0x7f0a00ce;
        public static final int StreamApp_List_appSummary=0x7f0a00cf;
        public static final int StreamApp_List_StoreUpIcon=0x7f0a00d0;
        public static final int Streamapp_List_Divider=0x7f0a00d1;
        public static final int action_settings=0x7f0a00d4;
    }
    public static final class drawable {
        public static final int dcloud_dialog_shape_bg=0x7f02000f;
        public static final int dcloud_dialog_shape=0x7f02000e;
        public static final int dcloud_snow_white_progress=0x7f020011;
        public static final int dcloud_snow_black_progress=0x7f020010;
        public static final int as_other_bt_bg=0x7f02000a;
        public static final int as_cancel_bt_bg=0x7f020009;
        public static final int as_bg_ios6=0x7f020008;
        public static final int actionsheet_top_pressed=0x7f020007;
        public static final int actionsheet_top_normal=0x7f020006;
        public static final int actionsheet_single_pressed=0x7f020005;
        public static final int actionsheet_single_normal=0x7f020004;
        public static final int actionsheet_middle_pressed=0x7f020003;
        public static final int actionsheet_middle_normal=0x7f020002;
        public static final int actionsheet_bottom_pressed=0x7f020001;
        public static final int actionsheet_bottom_normal=0x7f020000;
        public static final int snow_white_progress=0x7f02004a;
        public static final int snow_black_progress=0x7f020048;
        public static final int image_pick_title_sel=0x7f020015;
        public static final int image_pick_no_media=0x7f020014;
        public static final int image_pick_mask=0x7f020013;
        public static final int snow_black=0x7f020047;
        public static final int snow_white=0x7f020049;
        public static final int stream=0x7f02004c;
        public static final int longding_bg=0x7f02001a;
        public static final int stream_running=0x7f02004d;
        public static final int stream_running_progress=0x7f02004e;
        public static final int splash=0x7f02004b;
        public static final int btn_input_phone_cancel_bg=0x7f02000b;
        public static final int common_toobar_icon_back=0x7f02000c;
        public static final int input_phone_cancel_pressed=0x7f020017;
        public static final int input_phone_num_normal=0x7f020018;
        public static final int common_toobar_icon_back_layer=0x7f02000d;
        public static final int input_phone_num_pressed=0x7f020019;
        public static final int input_phone_cancel_normal=0x7f020016;
        public static final int streamapp_icon_unstoreup=0x7f020051;
        public static final int streamapp_icon_storeup=0x7f020050;
        public static final int streamapp_icon_appdefault=0x7f02004f;
        public static final int icon=0x7f020012;
        public static final int qihoo_accounts_dialog_background=0x7f02002a;
        public static final int qihoo_accounts_doing_dialog_background=0x7f02002f;
        public static final int qihoo_border_bg=0x7f020039;
        public static final int qihoo_accounts_top_background=0x7f020037;
        public static final int qihoo_btn_bg=0x7f02003d;
        public static final int qihoo_border_shape=0x7f02003a;
        public static final int qihoo_border_shape_press=0x7f02003b;
        public static final int qihoo_border_shape_unable=0x7f02003c;
        public static final int qihoo_btn_shape=0x7f02003e;
        public static final int qihoo_btn_shape_press=0x7f02003f;
        public static final int qihoo_btn_shape_unable=0x7f020040;
        public static final int qihoo_accounts_btn_back=0x7f02001b;
        public static final int qihoo_accounts_btn_delete=0x7f02001c;
        public static final int qihoo_accounts_dialog_logining=0x7f02002e;
        public static final int qihoo_accounts_btn_second_pressed=0x7f020021;
        public static final int qihoo_accounts_btn_second_normal=0x7f020020;
        public static final int qihoo_accounts_dialog_exit_normal=0x7f02002c;
        public static final int qihoo_accounts_dialog_exit_pressed=0x7f02002d;
        public static final int qihoo_accounts_input_border=0x7f020030;
        public static final int qihoo_accounts_webview_loading=0x7f020038;
        public static final int qihoo_accounts_dialog_exit=0x7f02002b;
        public static final int qihoo_accounts_btn_main_normal=0x7f02001d;
        public static final int qihoo_accounts_btn_main_pressed=0x7f02001e;
        public static final int qihoo_accounts_btn_top_back_normal=0x7f020024;
        public static final int qihoo_accounts_btn_top_back_pressed=0x7f020025;
        public static final int qihoo_accounts_checkbox_unchecked=0x7f020029;
        public static final int qihoo_accounts_checkbox_checked=0x7f020027;
        public static final int qihoo_accounts_select_item_normal=0x7f020034;
        public static final int qihoo_accounts_select_item_pressed=0x7f020035;
        public static final int qihoo_accounts_select_item_allow=0x7f020033;
        public static final int qihoo_accounts_qaet_item_bg=0x7f020031;
        public static final int qihoo_accounts_qaet_piece=0x7f020032;
        public static final int qihoo_accounts_btn_main_selector=0x7f02001f;
        public static final int qihoo_accounts_btn_top_action_selector=0x7f020023;
        public static final int qihoo_accounts_btn_top_back_selector=0x7f020026;
        public static final int qihoo_accounts_btn_second_selector=0x7f020022;
        public static final int qihoo_accounts_checkbox_selector=0x7f020028;
        public static final int qihoo_accounts_select_item_selector=0x7f020036;
        public static final int slt_as_ios7_other_bt_middle=0x7f020043;
        public static final int slt_as_ios7_other_bt_bottom=0x7f020042;
        public static final int slt_as_ios7_other_bt_single=0x7f020044;
        public static final int slt_as_ios7_other_bt_top=0x7f020046;
        public static final int slt_as_ios7_other_bt_title=0x7f020045;
        public static final int slt_as_ios7_cancel_bt=0x7f020041;
    }
    public static final class menu {
        public static final int main=0x7f090000;
    }
    public static final class layout {
        public static final int dcloud_view_splash=0x7f030004;
        public static final int dcloud_loadingview=0x7f030003;
        public static final int image_pick_gallery_item=0x7f030007;
        public static final int image_pick_gallery=0x7f030006;
        public static final int demo_activity_main=0x7f030005;
        public static final int main_test_activity=0x7f030009;
        public static final int loadingview=0x7f030008;
        public static final int activity_main_market=0x7f030001;
        public static final int market_fragment_base=0x7f03000a;
        public static final int dcloud_dialog=0x7f030002;
        public static final int qihoo_accounts_findpwd_view=0x7f030011;
        public static final int qihoo_accounts_login_view=0x7f030012;
        public static final int qihoo_accounts_register_view=0x7f03001a;
        public static final int qihoo_accounts_dialog_do_error=0x7f03000c;
        public static final int qihoo_accounts_dialog_doing=0x7f03000d;
        public static final int qihoo_accounts_register_down_sms_view=0x7f030016;
        public static final int qihoo_accounts_register_email_view=0x7f030018;
        public static final int qihoo_accounts_register_email_active_view=0x7f030017;
        public static final int qihoo_accounts_register_up_sms_view=0x7f030019;
        public static final int qihoo_accounts_register_down_sms_captcha_view=0x7f030015;
        public static final int qihoo_accounts_top_title=0x7f03001d;
        public static final int qihoo_accounts_findpwd_mobile_view=0x7f03000f;
        public static final int qihoo_accounts_findpwd_mobile_captcha_view=0x7f03000e;
        public static final int qihoo_accounts_qaet_view=0x7f030014;
        public static final int qihoo_accounts_webview_activity=0x7f03001e;
        public static final int qihoo_accounts_qaet_item=0x7f030013;
        public static final int qihoo_accounts_webview_top_title=0x7f03001f;
        public static final int qihoo_accounts_findpwd_save_pwd_view=0x7f030010;
        public static final int streamapp_list=0x7f030023;
        public static final int activity_add_phone_num=0x7f030000;
        public static final int stream_running_progress=0x7f030022;
        public static final int streamapp_list_item=0x7f030024;
        public static final int snow_black_progress=0x7f030020;
        public static final int snow_white_progress=0x7f030021;
        public static final int qihoo_accounts_select_account_item=0x7f03001c;
        public static final int qihoo_accounts_select_account_activity=0x7f03001b;
        public static final int qihoo_accounts_add_account_activity=0x7f03000b;
    }
    public static final class anim {
        public static final int dcloud_slide_in_from_top=0x7f040000;
        public static final int dcloud_slide_out_to_top=0x7f040001;
        public static final int qihoo_accounts_logining_rotate=0x7f040002;
    }
    public static final class styleable {
        public static final int[] ActionSheets={
                0x7f010000
        };
        public static final int[] ActionSheet={
                0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
                0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
                0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
                0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#actionSheetStyle}
           attribute's value can be found in the {@link #ActionSheets} array.

           @attr name com.qihoo.life:actionSheetStyle
           */
        public static final int ActionSheets_actionSheetStyle=0;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#actionSheetBackground}
           attribute's value can be found in the {@link #ActionSheet} array.


           <p>This may be a reference to another resource, in the form
           "<code>{@link com.qihoo.life.R.styleable#ActionSheet_actionSheetBackground com.qihoo.life:actionSheetBackground}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:actionSheetBackground
           */
        public static final int ActionSheet_actionSheetBackground=0;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#cancelButtonBackground}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_cancelButtonBackground com.qihoo.life:cancelButtonBackground}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:cancelButtonBackground
         */
        public static final int ActionSheet_cancelButtonBackground=1;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#otherButtonTopBackground}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_otherButtonTopBackground com.qihoo.life:otherButtonTopBackground}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:otherButtonTopBackground
         */
        public static final int ActionSheet_otherButtonTopBackground=2;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#otherButtonTitleBackground}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_otherButtonTitleBackground com.qihoo.life:otherButtonTitleBackground}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:otherButtonTitleBackground
         */
        public static final int ActionSheet_otherButtonTitleBackground=3;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#otherButtonMiddleBackground}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_otherButtonMiddleBackground com.qihoo.life:otherButtonMiddleBackground}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:otherButtonMiddleBackground
         */
        public static final int ActionSheet_otherButtonMiddleBackground=4;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#otherButtonBottomBackground}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_otherButtonBottomBackground com.qihoo.life:otherButtonBottomBackground}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:otherButtonBottomBackground
         */
        public static final int ActionSheet_otherButtonBottomBackground=5;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#otherButtonSingleBackground}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_otherButtonSingleBackground com.qihoo.life:otherButtonSingleBackground}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:otherButtonSingleBackground
         */
        public static final int ActionSheet_otherButtonSingleBackground=6;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#cancelButtonTextColor}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_cancelButtonTextColor com.qihoo.life:cancelButtonTextColor}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:cancelButtonTextColor
         */
        public static final int ActionSheet_cancelButtonTextColor=7;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#otherButtonTextColor}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_otherButtonTextColor com.qihoo.life:otherButtonTextColor}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:otherButtonTextColor
         */
        public static final int ActionSheet_otherButtonTextColor=8;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#destructiveButtonTextColor}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_destructiveButtonTextColor com.qihoo.life:destructiveButtonTextColor}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:destructiveButtonTextColor
         */
        public static final int ActionSheet_destructiveButtonTextColor=9;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#titleButtonTextColor}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_titleButtonTextColor com.qihoo.life:titleButtonTextColor}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:titleButtonTextColor
         */
        public static final int ActionSheet_titleButtonTextColor=10;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#actionSheetPadding}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_actionSheetPadding com.qihoo.life:actionSheetPadding}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:actionSheetPadding
         */
        public static final int ActionSheet_actionSheetPadding=11;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#otherButtonSpacing}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_otherButtonSpacing com.qihoo.life:otherButtonSpacing}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:otherButtonSpacing
         */
        public static final int ActionSheet_otherButtonSpacing=12;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#cancelButtonMarginTop}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_cancelButtonMarginTop com.qihoo.life:cancelButtonMarginTop}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:cancelButtonMarginTop
         */
        public static final int ActionSheet_cancelButtonMarginTop=13;
        /**
           <p>This symbol is the offset where the {@link com.qihoo.life.R.attr#actionSheetTextSize}
           attribute's value can be found in the {@link #ActionSheet} array.


         <p>This may be a reference to another resource, in the form
     "<code>{@link com.qihoo.life.R.styleable#ActionSheet_actionSheetTextSize com.qihoo.life:actionSheetTextSize}</code>" or
         "<code>&#64;[+][<i>package</i>:]<i>type</i>:<i>name</i></code>".</p>

           @attr name com.qihoo.life:actionSheetTextSize
         */
        public static final int ActionSheet_actionSheetTextSize=14;
    }
}
