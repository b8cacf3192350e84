package br.com.zallafen.vivadireito;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f010003;
        public static final int circleCrop = 0x7f010002;
        public static final int colorScheme = 0x7f010004;
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
        public static final int scopeUris = 0x7f010005;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f070000;
        public static final int common_google_signin_btn_text_dark = 0x7f070011;
        public static final int common_google_signin_btn_text_dark_default = 0x7f070001;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f070002;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f070003;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f070004;
        public static final int common_google_signin_btn_text_light = 0x7f070012;
        public static final int common_google_signin_btn_text_light_default = 0x7f070005;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f070006;
        public static final int common_google_signin_btn_text_light_focused = 0x7f070007;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f070008;
        public static final int common_plus_signin_btn_text_dark = 0x7f070013;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f070009;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f07000a;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f07000b;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f07000c;
        public static final int common_plus_signin_btn_text_light = 0x7f070014;
        public static final int common_plus_signin_btn_text_light_default = 0x7f07000d;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f07000e;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f07000f;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f070010;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
    }
    public static final class drawable {
        public static final int bluebox2x = 0x7f020000;
        public static final int bluecover = 0x7f020001;
        public static final int bluememo2x = 0x7f020002;
        public static final int bookmark2x = 0x7f020003;
        public static final int bookmarked2x = 0x7f020004;
        public static final int bookmarkgray2x = 0x7f020005;
        public static final int brightness2x = 0x7f020006;
        public static final int close = 0x7f020007;
        public static final int colorchooser2x = 0x7f020008;
        public static final int common_full_open_on_phone = 0x7f020009;
        public static final int common_google_signin_btn_icon_dark = 0x7f02000a;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f02000b;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02000c;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02000d;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f02000e;
        public static final int common_google_signin_btn_icon_light = 0x7f02000f;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020010;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020011;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020012;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f020013;
        public static final int common_google_signin_btn_text_dark = 0x7f020014;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020015;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020016;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020017;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020018;
        public static final int common_google_signin_btn_text_light = 0x7f020019;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f02001a;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02001b;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02001c;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f02001d;
        public static final int common_ic_googleplayservices = 0x7f02001e;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02001f;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020020;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f020021;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f020022;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f020023;
        public static final int common_plus_signin_btn_icon_light = 0x7f020024;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020025;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020026;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020027;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020028;
        public static final int common_plus_signin_btn_text_dark = 0x7f020029;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f02002a;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f02002b;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f02002c;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f02002d;
        public static final int common_plus_signin_btn_text_light = 0x7f02002e;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02002f;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020030;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f020031;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f020032;
        public static final int font2x = 0x7f020033;
        public static final int graycover = 0x7f020034;
        public static final int greenbox2x = 0x7f020035;
        public static final int greencover = 0x7f020036;
        public static final int greenmemo2x = 0x7f020037;
        public static final int grid = 0x7f020038;
        public static final int home2x = 0x7f020039;
        public static final int home_book_back0 = 0x7f02003a;
        public static final int home_book_back1 = 0x7f02003b;
        public static final int home_box = 0x7f02003c;
        public static final int homeground = 0x7f02003d;
        public static final int ic_action_error = 0x7f02003e;
        public static final int ic_action_next_item = 0x7f02003f;
        public static final int ic_action_previous_item = 0x7f020040;
        public static final int ic_action_remove = 0x7f020041;
        public static final int ic_launcher = 0x7f020042;
        public static final int icon = 0x7f020043;
        public static final int library = 0x7f020044;
        public static final int list = 0x7f020045;
        public static final int list2x = 0x7f020046;
        public static final int markerblue = 0x7f020047;
        public static final int markergreen = 0x7f020048;
        public static final int markerred = 0x7f020049;
        public static final int markeryellow = 0x7f02004a;
        public static final int memo2x = 0x7f02004b;
        public static final int next2x = 0x7f02004c;
        public static final int pause2x = 0x7f02004d;
        public static final int play2x = 0x7f02004e;
        public static final int prev2x = 0x7f02004f;
        public static final int redbox2x = 0x7f020050;
        public static final int redcover = 0x7f020051;
        public static final int redmemo2x = 0x7f020052;
        public static final int rotation2x = 0x7f020053;
        public static final int rotationlocked2x = 0x7f020054;
        public static final int save2x = 0x7f020055;
        public static final int screen = 0x7f020056;
        public static final int search2x = 0x7f020057;
        public static final int searchblack = 0x7f020058;
        public static final int searchinbox = 0x7f020059;
        public static final int setting = 0x7f02005a;
        public static final int sort = 0x7f02005b;
        public static final int splash = 0x7f02005c;
        public static final int stop2x = 0x7f02005d;
        public static final int themeblack = 0x7f02005e;
        public static final int themebrown = 0x7f02005f;
        public static final int themewhite = 0x7f020060;
        public static final int topground = 0x7f020061;
        public static final int trash2x = 0x7f020062;
        public static final int yellowbox2x = 0x7f020063;
        public static final int yellowcover = 0x7f020064;
        public static final int yellowmemo2x = 0x7f020065;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0a0000;
        public static final int adjust_width = 0x7f0a0001;
        public static final int auto = 0x7f0a0006;
        public static final int dark = 0x7f0a0007;
        public static final int icon_only = 0x7f0a0003;
        public static final int light = 0x7f0a0008;
        public static final int none = 0x7f0a0002;
        public static final int progressBar1 = 0x7f0a0009;
        public static final int standard = 0x7f0a0004;
        public static final int textView1 = 0x7f0a000a;
        public static final int wide = 0x7f0a0005;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f090000;
    }
    public static final class layout {
        public static final int activity_new_home = 0x7f030000;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f050000;
    }
    public static final class string {
        public static final int action_settings = 0x7f06001f;
        public static final int activity_name = 0x7f060020;
        public static final int allow3g4g = 0x7f060021;
        public static final int app_name = 0x7f060022;
        public static final int book_author = 0x7f060023;
        public static final int book_title = 0x7f060024;
        public static final int bookmark = 0x7f060025;
        public static final int cancel = 0x7f060026;
        public static final int carregando_livro = 0x7f060027;
        public static final int char_Aminus = 0x7f060028;
        public static final int char_Aplus = 0x7f060029;
        public static final int common_google_play_services_api_unavailable_text = 0x7f060000;
        public static final int common_google_play_services_enable_button = 0x7f060001;
        public static final int common_google_play_services_enable_text = 0x7f060002;
        public static final int common_google_play_services_enable_title = 0x7f060003;
        public static final int common_google_play_services_install_button = 0x7f060004;
        public static final int common_google_play_services_install_text_phone = 0x7f060005;
        public static final int common_google_play_services_install_text_tablet = 0x7f060006;
        public static final int common_google_play_services_install_title = 0x7f060007;
        public static final int common_google_play_services_invalid_account_text = 0x7f060008;
        public static final int common_google_play_services_invalid_account_title = 0x7f060009;
        public static final int common_google_play_services_network_error_text = 0x7f06000a;
        public static final int common_google_play_services_network_error_title = 0x7f06000b;
        public static final int common_google_play_services_notification_ticker = 0x7f06000c;
        public static final int common_google_play_services_resolution_required_text = 0x7f06000d;
        public static final int common_google_play_services_resolution_required_title = 0x7f06000e;
        public static final int common_google_play_services_restricted_profile_text = 0x7f06000f;
        public static final int common_google_play_services_restricted_profile_title = 0x7f060010;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f060011;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f060012;
        public static final int common_google_play_services_unknown_issue = 0x7f060013;
        public static final int common_google_play_services_unsupported_text = 0x7f060014;
        public static final int common_google_play_services_unsupported_title = 0x7f060015;
        public static final int common_google_play_services_update_button = 0x7f060016;
        public static final int common_google_play_services_update_text = 0x7f060017;
        public static final int common_google_play_services_update_title = 0x7f060018;
        public static final int common_google_play_services_updating_text = 0x7f060019;
        public static final int common_google_play_services_updating_title = 0x7f06001a;
        public static final int common_google_play_services_wear_update_text = 0x7f06001b;
        public static final int common_open_on_phone = 0x7f06001c;
        public static final int common_signin_button_text = 0x7f06001d;
        public static final int common_signin_button_text_long = 0x7f06001e;
        public static final int contents = 0x7f06002a;
        public static final int curleffect = 0x7f06002b;
        public static final int default_web_client_id = 0x7f06002c;
        public static final int delete_epub = 0x7f06002d;
        public static final int doublepaged = 0x7f06002e;
        public static final int firebase_database_url = 0x7f06002f;
        public static final int gcm_defaultSenderId = 0x7f060030;
        public static final int globalPagination = 0x7f060031;
        public static final int google_api_key = 0x7f060032;
        public static final int google_app_id = 0x7f060033;
        public static final int google_crash_reporting_api_key = 0x7f060034;
        public static final int hello = 0x7f060035;
        public static final int hello_world = 0x7f060036;
        public static final int highlight = 0x7f060037;
        public static final int information = 0x7f060038;
        public static final int launcher_name = 0x7f060039;
        public static final int layout = 0x7f06003a;
        public static final int lockrotation = 0x7f06003b;
        public static final int modo_diurno = 0x7f06003c;
        public static final int modo_noturno = 0x7f06003d;
        public static final int modo_sepia = 0x7f06003e;
        public static final int msg_file_not_found = 0x7f06003f;
        public static final int msg_refresh_book = 0x7f060040;
        public static final int nao = 0x7f060041;
        public static final int network = 0x7f060042;
        public static final int noneeffect = 0x7f060043;
        public static final int open_epub = 0x7f060044;
        public static final int pagetransitioneffect = 0x7f060045;
        public static final int project_id = 0x7f060046;
        public static final int reader = 0x7f060047;
        public static final int searchfinished = 0x7f060048;
        public static final int searchfound = 0x7f060049;
        public static final int searchhint = 0x7f06004a;
        public static final int searchmore = 0x7f06004b;
        public static final int see_details = 0x7f06004c;
        public static final int setting = 0x7f06004d;
        public static final int sim = 0x7f06004e;
        public static final int skyepub = 0x7f06004f;
        public static final int slideeffect = 0x7f060050;
        public static final int sortByAuthor = 0x7f060051;
        public static final int sortByDownload = 0x7f060052;
        public static final int sortByLastRead = 0x7f060053;
        public static final int sortByTitle = 0x7f060054;
        public static final int sortOption = 0x7f060055;
        public static final int theme = 0x7f060056;
        public static final int themeblack = 0x7f060057;
        public static final int themebrown = 0x7f060058;
        public static final int themewhite = 0x7f060059;
        public static final int title_activity_home = 0x7f06005a;
        public static final int title_activity_setting = 0x7f06005b;
        public static final int title_file_not_found = 0x7f06005c;
        public static final int title_refresh_book = 0x7f06005d;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
                0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
    public static final class xml {
        public static final int config = 0x7f040000;
    }
}
