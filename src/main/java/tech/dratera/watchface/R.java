package tech.dratera.watchface;

/** Application-specific resources. */
public final class R {

    /** Animation resources. */
    public static final class anim {

        /** Animation resource. */
        public static int push_bottom_in = 2130772037;

        /** Animation resource. */
        public static int push_buttom_out = 2130772038;

        private anim() {
        }
    }

    /** Attributes resources. */
    public static final class attr {

        /** Attribute. */
        public static int inCircleColor = 2130969214;

        /** Attribute. */
        public static int left_icon = 2130969505;

        /** Attribute. */
        public static int left_icon_b = 2130969506;

        /** Attribute. */
        public static int lineWidth = 2130969513;

        /** Attribute. */
        public static int loadingText = 2130969531;

        /** Attribute. */
        public static int loadingTextAppearance = 2130969532;

        /** Attribute. */
        public static int outCircleColor = 2130969709;

        /** Attribute. */
        public static int progressColor = 2130969761;

        /** Attribute. */
        public static int right_icon = 2130969794;

        /** Attribute. */
        public static int right_icon_b = 2130969795;

        /** Attribute. */
        public static int right_text = 2130969796;

        /** Attribute. */
        public static int textBold = 2130970037;

        /** Attribute. */
        public static int textColor = 2130970038;

        /** Attribute. */
        public static int title = 2130970087;

        /** Attribute. */
        public static int titlebar_type = 2130970103;

        /** Attribute. */
        public static int zpb_bg_color = 2130970198;

        /** Attribute. */
        public static int zpb_border_color = 2130970199;

        /** Attribute. */
        public static int zpb_border_width = 2130970200;

        /** Attribute. */
        public static int zpb_draw_border = 2130970201;

        /** Attribute. */
        public static int zpb_gradient_from = 2130970202;

        /** Attribute. */
        public static int zpb_gradient_to = 2130970203;

        /** Attribute. */
        public static int zpb_max = 2130970204;

        /** Attribute. */
        public static int zpb_open_gradient = 2130970205;

        /** Attribute. */
        public static int zpb_open_second_gradient = 2130970206;

        /** Attribute. */
        public static int zpb_padding = 2130970207;

        /** Attribute. */
        public static int zpb_pb_color = 2130970208;

        /** Attribute. */
        public static int zpb_progress = 2130970209;

        /** Attribute. */
        public static int zpb_round_rect_radius = 2130970210;

        /** Attribute. */
        public static int zpb_second_gradient_from = 2130970211;

        /** Attribute. */
        public static int zpb_second_gradient_to = 2130970212;

        /** Attribute. */
        public static int zpb_second_pb_color = 2130970213;

        /** Attribute. */
        public static int zpb_second_progress = 2130970214;

        /** Attribute. */
        public static int zpb_show_mode = 2130970215;

        /** Attribute. */
        public static int zpb_show_second_point_shape = 2130970216;

        /** Attribute. */
        public static int zpb_show_second_progress = 2130970217;

        /** Attribute. */
        public static int zpb_show_zero_point = 2130970218;

        /** Attribute. */
        public static int zpb_text = 2130970219;

        private attr() {
        }
    }

    /** Color resources. */
    public static final class color {

        /** Color. */
        public static int bg_color = 2131099699;

        /** Color. */
        public static int circle = 2131099717;

        /** Color. */
        public static int dialog_bg = 2131099761;

        /** Color. */
        public static int lfile_colorAccent = 2131099831;

        /** Color. */
        public static int lfile_colorPrimary = 2131099832;

        /** Color. */
        public static int lfile_colorPrimaryDark = 2131099833;

        /** Color. */
        public static int lfile_gray = 2131099834;

        /** Color. */
        public static int lfile_white = 2131099835;

        /** Color. */
        public static int processbar_bg = 2131100478;

        /** Color. */
        public static int processbar_for = 2131100479;

        /** Color. */
        public static int rect = 2131100483;

        /** Color. */
        public static int shadow = 2131100490;

        /** Color. */
        public static int triangle = 2131100501;

        /** Color. */
        public static int txt_color = 2131100502;

        /** Color. */
        public static int view_bg = 2131100506;

        private color() {
        }
    }

    /** Drawable resources. */
    public static final class drawable {

        /** Drawable resource. */
        public static int band_hey = 2131230915;

        /** Drawable resource. */
        public static int band_mi4 = 2131230916;

        /** Drawable resource. */
        public static int bg_dialog_first = 2131230976;

        /** Drawable resource. */
        public static int bg_dialog_last = 2131230977;

        /** Drawable resource. */
        public static int bg_dialog_left_white = 2131230978;

        /** Drawable resource. */
        public static int bg_dialog_right_white = 2131230979;

        /** Drawable resource. */
        public static int bg_round_white = 2131230980;

        /** Drawable resource. */
        public static int book1 = 2131230981;

        /** Drawable resource. */
        public static int button = 2131230990;

        /** Drawable resource. */
        public static int buttongreen = 2131230991;

        /** Drawable resource. */
        public static int ebook_mi8pro = 2131231088;

        /** Drawable resource. */
        public static int gtr = 2131231119;

        /** Drawable resource. */
        public static int gts = 2131231120;

        /** Drawable resource. */
        public static int help_img1 = 2131231121;

        /** Drawable resource. */
        public static int icon = 2131231134;

        /** Drawable resource. */
        public static int icon_2048 = 2131231135;

        /** Drawable resource. */
        public static int icon_ball = 2131231136;

        /** Drawable resource. */
        public static int icon_help = 2131231137;

        /** Drawable resource. */
        public static int icon_help_b = 2131231138;

        /** Drawable resource. */
        public static int icon_more = 2131231139;

        /** Drawable resource. */
        public static int icon_more_b = 2131231140;

        /** Drawable resource. */
        public static int icon_snake = 2131231141;

        /** Drawable resource. */
        public static int icon_tictic = 2131231142;

        /** Drawable resource. */
        public static int infos = 2131231150;

        /** Drawable resource. */
        public static int mi10 = 2131231430;

        /** Drawable resource. */
        public static int mi11 = 2131231431;

        /** Drawable resource. */
        public static int mi3 = 2131231432;

        /** Drawable resource. */
        public static int mi4 = 2131231433;

        /** Drawable resource. */
        public static int mi7 = 2131231434;

        /** Drawable resource. */
        public static int mi8 = 2131231435;

        /** Drawable resource. */
        public static int mi8pro = 2131231436;

        /** Drawable resource. */
        public static int mi8pro2 = 2131231437;

        /** Drawable resource. */
        public static int mi9 = 2131231438;

        /** Drawable resource. */
        public static int mi_health = 2131231439;

        /** Drawable resource. */
        public static int mibandegith = 2131231440;

        /** Drawable resource. */
        public static int n67 = 2131231479;

        /** Drawable resource. */
        public static int o62 = 2131231493;

        /** Drawable resource. */
        public static int o65 = 2131231494;

        /** Drawable resource. */
        public static int p62 = 2131231537;

        /** Drawable resource. */
        public static int p65 = 2131231538;

        /** Drawable resource. */
        public static int p67 = 2131231539;

        /** Drawable resource. */
        public static int push = 2131231540;

        /** Drawable resource. */
        public static int redmiwatch4 = 2131231542;

        /** Drawable resource. */
        public static int return_back = 2131231546;

        /** Drawable resource. */
        public static int return_back_b = 2131231547;

        /** Drawable resource. */
        public static int s3 = 2131231552;

        /** Drawable resource. */
        public static int s4sport = 2131231553;

        /** Drawable resource. */
        public static int shadow = 2131231554;

        /** Drawable resource. */
        public static int splash = 2131231592;

        /** Drawable resource. */
        public static int wfsamp = 2131231607;

        private drawable() {
        }
    }

    /** Identifier resources. */
    public static final class id {

        /** Identifier. */
        public static int action_settings = 2131296329;

        /** Identifier. */
        public static int appListView = 2131296464;

        /** Identifier. */
        public static int appView2 = 2131296465;

        /** Identifier. */
        public static int appView3 = 2131296466;

        /** Identifier. */
        public static int btn_cancel = 2131296644;

        /** Identifier. */
        public static int btn_download1 = 2131296650;

        /** Identifier. */
        public static int btn_download2 = 2131296651;

        /** Identifier. */
        public static int btn_download3 = 2131296652;

        /** Identifier. */
        public static int btn_install = 2131296653;

        /** Identifier. */
        public static int button = 2131296663;

        /** Identifier. */
        public static int button2 = 2131296664;

        /** Identifier. */
        public static int button3 = 2131296665;

        /** Identifier. */
        public static int buttonBl = 2131296666;

        /** Identifier. */
        public static int buttonHand = 2131296667;

        /** Identifier. */
        public static int buttonNot = 2131296669;

        /** Identifier. */
        public static int buttonRotate = 2131296671;

        /** Identifier. */
        public static int buttonTest1 = 2131296672;

        /** Identifier. */
        public static int buttonTest2 = 2131296673;

        /** Identifier. */
        public static int buttonTest3 = 2131296674;

        /** Identifier. */
        public static int buttonTest4 = 2131296675;

        /** Identifier. */
        public static int buttonTest5 = 2131296676;

        /** Identifier. */
        public static int card1 = 2131296697;

        /** Identifier. */
        public static int checkBox = 2131296715;

        /** Identifier. */
        public static int checkBox2 = 2131296716;

        /** Identifier. */
        public static int clearBtn = 2131296726;

        /** Identifier. */
        public static int controlBtn = 2131296772;

        /** Identifier. */
        public static int cropImageView = 2131296780;

        /** Identifier. */
        public static int dbv_custom = 2131296787;

        /** Identifier. */
        public static int deviceList = 2131296837;

        /** Identifier. */
        public static int diyIdLayout = 2131296853;

        /** Identifier. */
        public static int editText = 2131296882;

        /** Identifier. */
        public static int editText1 = 2131296883;

        /** Identifier. */
        public static int editText10 = 2131296884;

        /** Identifier. */
        public static int editText11 = 2131296885;

        /** Identifier. */
        public static int editText12 = 2131296886;

        /** Identifier. */
        public static int editText13 = 2131296887;

        /** Identifier. */
        public static int editText14 = 2131296888;

        /** Identifier. */
        public static int editText15 = 2131296889;

        /** Identifier. */
        public static int editText16 = 2131296890;

        /** Identifier. */
        public static int editText17 = 2131296891;

        /** Identifier. */
        public static int editText18 = 2131296892;

        /** Identifier. */
        public static int editText19 = 2131296893;

        /** Identifier. */
        public static int editText2 = 2131296894;

        /** Identifier. */
        public static int editText20 = 2131296895;

        /** Identifier. */
        public static int editText21 = 2131296896;

        /** Identifier. */
        public static int editText22 = 2131296897;

        /** Identifier. */
        public static int editText23 = 2131296898;

        /** Identifier. */
        public static int editText24 = 2131296899;

        /** Identifier. */
        public static int editText25 = 2131296900;

        /** Identifier. */
        public static int editText26 = 2131296901;

        /** Identifier. */
        public static int editText27 = 2131296902;

        /** Identifier. */
        public static int editText28 = 2131296903;

        /** Identifier. */
        public static int editText29 = 2131296904;

        /** Identifier. */
        public static int editText3 = 2131296905;

        /** Identifier. */
        public static int editText30 = 2131296906;

        /** Identifier. */
        public static int editText31 = 2131296907;

        /** Identifier. */
        public static int editText32 = 2131296908;

        /** Identifier. */
        public static int editText33 = 2131296909;

        /** Identifier. */
        public static int editText34 = 2131296910;

        /** Identifier. */
        public static int editText35 = 2131296911;

        /** Identifier. */
        public static int editText37 = 2131296912;

        /** Identifier. */
        public static int editText4 = 2131296913;

        /** Identifier. */
        public static int editText5 = 2131296914;

        /** Identifier. */
        public static int editText6 = 2131296915;

        /** Identifier. */
        public static int editText7 = 2131296916;

        /** Identifier. */
        public static int editText8 = 2131296917;

        /** Identifier. */
        public static int editText9 = 2131296918;

        /** Identifier. */
        public static int editTextText = 2131296919;

        /** Identifier. */
        public static int eventBtn = 2131296930;

        /** Identifier. */
        public static int failure_back = 2131296935;

        /** Identifier. */
        public static int failure_content = 2131296936;

        /** Identifier. */
        public static int failure_ok = 2131296937;

        /** Identifier. */
        public static int filestate = 2131296939;

        /** Identifier. */
        public static int filestate2 = 2131296940;

        /** Identifier. */
        public static int freeBtn = 2131296998;

        /** Identifier. */
        public static int gridView1 = 2131297062;

        /** Identifier. */
        public static int imageView = 2131297090;

        /** Identifier. */
        public static int imageView1 = 2131297091;

        /** Identifier. */
        public static int imageView2 = 2131297092;

        /** Identifier. */
        public static int imageView22 = 2131297093;

        /** Identifier. */
        public static int imageView3 = 2131297094;

        /** Identifier. */
        public static int imageView4 = 2131297095;

        /** Identifier. */
        public static int imageViewPreview = 2131297096;

        /** Identifier. */
        public static int indication = 2131297106;

        /** Identifier. */
        public static int ivImage = 2131297115;

        /** Identifier. */
        public static int iv_back = 2131297122;

        /** Identifier. */
        public static int iv_more = 2131297145;

        /** Identifier. */
        public static int keystate = 2131297172;

        /** Identifier. */
        public static int keystate2 = 2131297173;

        /** Identifier. */
        public static int keystate3 = 2131297174;

        /** Identifier. */
        public static int keystate4 = 2131297175;

        /** Identifier. */
        public static int line = 2131297897;

        /** Identifier. */
        public static int line2 = 2131297899;

        /** Identifier. */
        public static int lineSimple = 2131297901;

        /** Identifier. */
        public static int lineSimple2 = 2131297902;

        /** Identifier. */
        public static int lineSimple3 = 2131297903;

        /** Identifier. */
        public static int loadView = 2131297923;

        /** Identifier. */
        public static int lvFruits = 2131297948;

        /** Identifier. */
        public static int point = 2131298104;

        /** Identifier. */
        public static int pop_layout = 2131298105;

        /** Identifier. */
        public static int prevew = 2131298109;

        /** Identifier. */
        public static int preview = 2131298110;

        /** Identifier. */
        public static int previewBG = 2131298111;

        /** Identifier. */
        public static int processBar = 2131298113;

        /** Identifier. */
        public static int progress_bar = 2131298115;

        /** Identifier. */
        public static int promptTV = 2131298118;

        /** Identifier. */
        public static int radioButton1 = 2131298137;

        /** Identifier. */
        public static int radioButton10 = 2131298138;

        /** Identifier. */
        public static int radioButton2 = 2131298139;

        /** Identifier. */
        public static int radioButton3 = 2131298140;

        /** Identifier. */
        public static int radioButton4 = 2131298141;

        /** Identifier. */
        public static int radioButton5 = 2131298142;

        /** Identifier. */
        public static int radioButton6 = 2131298143;

        /** Identifier. */
        public static int radioButton7 = 2131298144;

        /** Identifier. */
        public static int radioButton8 = 2131298145;

        /** Identifier. */
        public static int radioButton9 = 2131298146;

        /** Identifier. */
        public static int radioButtonPg = 2131298147;

        /** Identifier. */
        public static int radioButtonPg2 = 2131298148;

        /** Identifier. */
        public static int radioButtonPg22 = 2131298149;

        /** Identifier. */
        public static int radioGroup = 2131298150;

        /** Identifier. */
        public static int radioGroup2 = 2131298151;

        /** Identifier. */
        public static int radioGroup3 = 2131298152;

        /** Identifier. */
        public static int radioGroup4 = 2131298153;

        /** Identifier. */
        public static int radioGroupPg = 2131298154;

        /** Identifier. */
        public static int readIdBtn = 2131298161;

        /** Identifier. */
        public static int rect = 2131298162;

        /** Identifier. */
        public static int resetBtn = 2131298168;

        /** Identifier. */
        public static int round = 2131298217;

        /** Identifier. */
        public static int round_rect = 2131298218;

        /** Identifier. */
        public static int rpkList = 2131298221;

        /** Identifier. */
        public static int rpkListTxt = 2131298222;

        /** Identifier. */
        public static int searchBtn = 2131298272;

        /** Identifier. */
        public static int settingLayout = 2131298290;

        /** Identifier. */
        public static int shapeLoadingView = 2131298291;

        /** Identifier. */
        public static int shimmerLayout = 2131298294;

        /** Identifier. */
        public static int shizukustate = 2131298295;

        /** Identifier. */
        public static int shizukustate2 = 2131298296;

        /** Identifier. */
        public static int stepButton = 2131298426;

        /** Identifier. */
        public static int textChecked = 2131298458;

        /** Identifier. */
        public static int textView = 2131298464;

        /** Identifier. */
        public static int textView1 = 2131298465;

        /** Identifier. */
        public static int textView10 = 2131298466;

        /** Identifier. */
        public static int textView11 = 2131298467;

        /** Identifier. */
        public static int textView12 = 2131298468;

        /** Identifier. */
        public static int textView13 = 2131298469;

        /** Identifier. */
        public static int textView2 = 2131298470;

        /** Identifier. */
        public static int textView3 = 2131298471;

        /** Identifier. */
        public static int textView4 = 2131298472;

        /** Identifier. */
        public static int textView5 = 2131298473;

        /** Identifier. */
        public static int textView6 = 2131298474;

        /** Identifier. */
        public static int textView7 = 2131298475;

        /** Identifier. */
        public static int textView8 = 2131298476;

        /** Identifier. */
        public static int textView9 = 2131298477;

        /** Identifier. */
        public static int textViewContent = 2131298478;

        /** Identifier. */
        public static int textViewDevice = 2131298479;

        /** Identifier. */
        public static int textViewSimple = 2131298480;

        /** Identifier. */
        public static int titlebar = 2131298503;

        /** Identifier. */
        public static int tvDesc = 2131298517;

        /** Identifier. */
        public static int tvName = 2131298518;

        /** Identifier. */
        public static int tv_more = 2131298549;

        /** Identifier. */
        public static int tv_title = 2131298567;

        /** Identifier. */
        public static int versionText = 2131298608;

        /** Identifier. */
        public static int webview = 2131298632;

        /** Identifier. */
        public static int wfNamePreview = 2131298634;

        private id() {
        }
    }

    /** Layout resources. */
    public static final class layout {

        /** Layout file. */
        public static int activity_ble = 2131492896;

        /** Layout file. */
        public static int activity_ble_mi8 = 2131492897;

        /** Layout file. */
        public static int activity_ble_mi8_pro = 2131492898;

        /** Layout file. */
        public static int activity_bleold = 2131492899;

        /** Layout file. */
        public static int activity_crop = 2131492900;

        /** Layout file. */
        public static int activity_custom_scanner = 2131492901;

        /** Layout file. */
        public static int activity_design = 2131492902;

        /** Layout file. */
        public static int activity_design_mi8 = 2131492903;

        /** Layout file. */
        public static int activity_mi7 = 2131492905;

        /** Layout file. */
        public static int activity_mi7_man = 2131492906;

        /** Layout file. */
        public static int activity_mi8_ble = 2131492907;

        /** Layout file. */
        public static int activity_preview = 2131492908;

        /** Layout file. */
        public static int activity_test = 2131492909;

        /** Layout file. */
        public static int dialog_bl = 2131493039;

        /** Layout file. */
        public static int dialog_help = 2131493040;

        /** Layout file. */
        public static int ebook = 2131493041;

        /** Layout file. */
        public static int ebook_mi8pro = 2131493042;

        /** Layout file. */
        public static int ebook_mi8pro2 = 2131493043;

        /** Layout file. */
        public static int empty_flow = 2131493044;

        /** Layout file. */
        public static int fileopen = 2131493045;

        /** Layout file. */
        public static int gridview_item = 2131493093;

        /** Layout file. */
        public static int gridview_item_mi8_wf = 2131493094;

        /** Layout file. */
        public static int help_ble = 2131493095;

        /** Layout file. */
        public static int help_mi8_ble = 2131493096;

        /** Layout file. */
        public static int kcb = 2131493110;

        /** Layout file. */
        public static int kcbmi8p = 2131493111;

        /** Layout file. */
        public static int layout_dialog = 2131493307;

        /** Layout file. */
        public static int layout_popwindow = 2131493309;

        /** Layout file. */
        public static int layout_popwindow2 = 2131493310;

        /** Layout file. */
        public static int listview_item = 2131493311;

        /** Layout file. */
        public static int listview_item_app = 2131493312;

        /** Layout file. */
        public static int listview_item_app2 = 2131493313;

        /** Layout file. */
        public static int listview_item_ebook = 2131493314;

        /** Layout file. */
        public static int load_view = 2131493315;

        /** Layout file. */
        public static int picture_app = 2131493400;

        /** Layout file. */
        public static int picture_appmi8pro = 2131493401;

        /** Layout file. */
        public static int picture_crop = 2131493402;

        /** Layout file. */
        public static int resource = 2131493407;

        /** Layout file. */
        public static int rpk_mi8pro = 2131493408;

        /** Layout file. */
        public static int title = 2131493447;

        private layout() {
        }
    }

    /** Menu resources. */
    public static final class menu {

        /** Menu resource. */
        public static int main = 2131623937;

        private menu() {
        }
    }

    /** Mipmap resources. */
    public static final class mipmap {

        /** Mipmap resource. */
        public static int ic_launcher = 2131689512;

        /** Mipmap resource. */
        public static int ic_launcher_background = 2131689513;

        /** Mipmap resource. */
        public static int ic_launcher_foreground = 2131689514;

        /** Mipmap resource. */
        public static int ic_launcher_round = 2131689515;

        private mipmap() {
        }
    }

    /** String resources. */
    public static final class string {

        /** Localization string. */
        public static int ad_id = 2131886108;

        /** Localization string. */
        public static int app_name = 2131886156;

        private string() {
        }
    }

    /** Style resources. */
    public static final class style {

        /** Style resource. */
        public static int AnimBottom = 2131951622;

        /** Style resource. */
        public static int AppBaseTheme = 2131951633;

        /** Style resource. */
        public static int AppTheme = 2131951635;

        /** Style resource. */
        public static int MainTheme = 2131951930;

        /** Style resource. */
        public static int TranslucentTheme2 = 2131952399;

        /** Style resource. */
        public static int custom_dialog = 2131952783;

        /** Style resource. */
        public static int dialogs = 2131952787;

        /** Style resource. */
        public static int photo_dialog = 2131952805;

        private style() {
        }
    }

    /** Styleable resources. */
    public static final class styleable {

        /** Styleable resource. */
        public static int[] CircleProgressBar = {
                2130969214 /* attr/inCircleColor */,
                2130969513 /* attr/lineWidth */,
                2130969709 /* attr/outCircleColor */,
                2130969761 /* attr/progressColor */,
                2130970037 /* attr/textBold */,
                2130970038 /* attr/textColor */
        };

        /** Styleable resource. */
        public static int CircleProgressBar_inCircleColor = 0;

        /** Styleable resource. */
        public static int CircleProgressBar_lineWidth = 1;

        /** Styleable resource. */
        public static int CircleProgressBar_outCircleColor = 2;

        /** Styleable resource. */
        public static int CircleProgressBar_progressColor = 3;

        /** Styleable resource. */
        public static int CircleProgressBar_textBold = 4;

        /** Styleable resource. */
        public static int CircleProgressBar_textColor = 5;

        /** Styleable resource. */
        public static int[] CustomTitleBar = {
                2130969505 /* attr/left_icon */,
                2130969506 /* attr/left_icon_b */,
                2130969794 /* attr/right_icon */,
                2130969795 /* attr/right_icon_b */,
                2130969796 /* attr/right_text */,
                2130970087 /* attr/title */,
                2130970103 /* attr/titlebar_type */
        };

        /** Styleable resource. */
        public static int CustomTitleBar_left_icon = 0;

        /** Styleable resource. */
        public static int CustomTitleBar_left_icon_b = 1;

        /** Styleable resource. */
        public static int CustomTitleBar_right_icon = 2;

        /** Styleable resource. */
        public static int CustomTitleBar_right_icon_b = 3;

        /** Styleable resource. */
        public static int CustomTitleBar_right_text = 4;

        /** Styleable resource. */
        public static int CustomTitleBar_title = 5;

        /** Styleable resource. */
        public static int CustomTitleBar_titlebar_type = 6;

        /** Styleable resource. */
        public static int[] LoadingView = {
                2130969531 /* attr/loadingText */,
                2130969532 /* attr/loadingTextAppearance */
        };

        /** Styleable resource. */
        public static int LoadingView_loadingText = 0;

        /** Styleable resource. */
        public static int LoadingView_loadingTextAppearance = 1;

        /** Styleable resource. */
        public static int[] ZzHorizontalProgressBar = {
                2130970198 /* attr/zpb_bg_color */,
                2130970199 /* attr/zpb_border_color */,
                2130970200 /* attr/zpb_border_width */,
                2130970201 /* attr/zpb_draw_border */,
                2130970202 /* attr/zpb_gradient_from */,
                2130970203 /* attr/zpb_gradient_to */,
                2130970204 /* attr/zpb_max */,
                2130970205 /* attr/zpb_open_gradient */,
                2130970206 /* attr/zpb_open_second_gradient */,
                2130970207 /* attr/zpb_padding */,
                2130970208 /* attr/zpb_pb_color */,
                2130970209 /* attr/zpb_progress */,
                2130970210 /* attr/zpb_round_rect_radius */,
                2130970211 /* attr/zpb_second_gradient_from */,
                2130970212 /* attr/zpb_second_gradient_to */,
                2130970213 /* attr/zpb_second_pb_color */,
                2130970214 /* attr/zpb_second_progress */,
                2130970215 /* attr/zpb_show_mode */,
                2130970216 /* attr/zpb_show_second_point_shape */,
                2130970217 /* attr/zpb_show_second_progress */,
                2130970218 /* attr/zpb_show_zero_point */,
                2130970219 /* attr/zpb_text */
        };

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_bg_color = 0;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_border_color = 1;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_border_width = 2;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_draw_border = 3;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_gradient_from = 4;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_gradient_to = 5;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_max = 6;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_open_gradient = 7;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_open_second_gradient = 8;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_padding = 9;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_pb_color = 10;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_progress = 11;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_round_rect_radius = 12;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_second_gradient_from = 13;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_second_gradient_to = 14;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_second_pb_color = 15;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_second_progress = 16;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_show_mode = 17;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_show_second_point_shape = 18;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_show_second_progress = 19;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_show_zero_point = 20;

        /** Styleable resource. */
        public static int ZzHorizontalProgressBar_zpb_text = 21;

        private styleable() {
        }
    }

    /** Xml resources. */
    public static final class xml {

        /** Xml resource. */
        public static int file_paths = 2132082692;

        private xml() {
        }
    }
}
