package com.garleria.fhnoteapp;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int dialog_enter = 2130771996;
        public static final int dialog_exit = 2130771997;
        public static final int inside_rotate_anim = 2130771999;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int blue_bg = 2131034146;
        public static final int colorAccent = 2131034160;
        public static final int colorPrimary = 2131034161;
        public static final int gray = 2131034208;
        public static final int purple_200 = 2131034306;
        public static final int purple_500 = 2131034307;
        public static final int purple_700 = 2131034308;
        public static final int teal_200 = 2131034330;
        public static final int teal_700 = 2131034331;
        public static final int white = 2131034341;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099730;
        public static final int activity_vertical_margin = 2131099731;
        public static final int fab_margin = 2131099795;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int back = 2131165272;
        public static final int bg_corner = 2131165273;
        public static final int btn_normal = 2131165278;
        public static final int dialog_loading = 2131165288;
        public static final int dialog_loading_img = 2131165289;
        public static final int ic_launcher_background = 2131165292;
        public static final int ic_launcher_foreground = 2131165293;
        public static final int loading_bg = 2131165298;
        public static final int note = 2131165320;
        public static final int rec_back = 2131165333;

        private drawable() {
        }
    }

    public static final class id {
        public static final int First2Fragment = 2131230725;
        public static final int FirstFragment = 2131230726;
        public static final int Second2Fragment = 2131230734;
        public static final int SecondFragment = 2131230735;
        public static final int action_First2Fragment_to_Second2Fragment = 2131230772;
        public static final int action_FirstFragment_to_SecondFragment = 2131230773;
        public static final int action_Second2Fragment_to_First2Fragment = 2131230774;
        public static final int action_SecondFragment_to_FirstFragment = 2131230775;
        public static final int back = 2131230810;
        public static final int ble_rim = 2131230818;
        public static final int ble_start = 2131230819;
        public static final int ble_web = 2131230820;
        public static final int check_note_web = 2131230832;
        public static final int dialog_loading_view = 2131230872;
        public static final int edit_note_web = 2131230891;
        public static final int explor_process = 2131230901;
        public static final int ftdv = 2131230922;
        public static final int mac_list = 2131230968;
        public static final int main_web = 2131230969;
        public static final int nav_graph = 2131231025;
        public static final int nav_graph2 = 2131231026;
        public static final int new_activity_web = 2131231034;
        public static final int new_note_web = 2131231035;
        public static final int new_plate_web = 2131231036;
        public static final int note_history = 2131231040;
        public static final int note_web = 2131231041;
        public static final int photo_cancel = 2131231061;
        public static final int photo_cap = 2131231062;
        public static final int photo_done_bg = 2131231063;
        public static final int photo_exit = 2131231064;
        public static final int photo_show_bg = 2131231065;
        public static final int photo_upload = 2131231066;
        public static final int previewView = 2131231070;
        public static final int progressBar1 = 2131231071;
        public static final int scan_bg = 2131231089;
        public static final int scan_dev_img = 2131231090;
        public static final int scan_dev_name = 2131231091;
        public static final int sensor_web = 2131231127;
        public static final int special_web = 2131231141;
        public static final int start = 2131231151;
        public static final int stop = 2131231157;
        public static final int stu_explor_content = 2131231159;
        public static final int stu_explor_web = 2131231160;
        public static final int surfaceview = 2131231164;
        public static final int tea_explor_web = 2131231179;
        public static final int tipTextView = 2131231201;
        public static final int usr_web = 2131231224;
        public static final int video_time = 2131231225;
        public static final int viewfinderView = 2131231230;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_action = 2131427356;
        public static final int activity_ble_scan = 2131427357;
        public static final int activity_check_note = 2131427358;
        public static final int activity_edit_note = 2131427359;
        public static final int activity_explor_process = 2131427360;
        public static final int activity_hms_scan_ble = 2131427361;
        public static final int activity_jump_acitivity = 2131427362;
        public static final int activity_load = 2131427363;
        public static final int activity_login = 2131427364;
        public static final int activity_main = 2131427365;
        public static final int activity_new_note = 2131427366;
        public static final int activity_new_plate = 2131427367;
        public static final int activity_note = 2131427368;
        public static final int activity_note_change_history = 2131427369;
        public static final int activity_sensor_data = 2131427370;
        public static final int activity_special_device = 2131427371;
        public static final int activity_stu_exp_content = 2131427372;
        public static final int activity_stu_explor = 2131427373;
        public static final int activity_tea_explor = 2131427374;
        public static final int activity_usr_info = 2131427375;
        public static final int base_video_layout = 2131427376;
        public static final int basic_image_activity = 2131427377;
        public static final int dialog_loading = 2131427394;
        public static final int layout_dev_scan = 2131427395;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int dialog_loading_img = 2131492864;
        public static final int ic_launcher = 2131492865;
        public static final int ic_launcher_round = 2131492866;
        public static final int no_sel = 2131492867;
        public static final int sel = 2131492870;
        public static final int wait = 2131492871;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int nav_graph = 2131558400;
        public static final int nav_graph2 = 2131558401;

        private navigation() {
        }
    }

    public static final class string {
        public static final int action_sign_in = 2131755035;
        public static final int action_sign_in_short = 2131755036;
        public static final int app_name = 2131755038;
        public static final int first_fragment_label = 2131755051;
        public static final int hello_first_fragment = 2131755052;
        public static final int hello_second_fragment = 2131755053;
        public static final int invalid_password = 2131755056;
        public static final int invalid_username = 2131755057;
        public static final int login_failed = 2131755059;
        public static final int next = 2131755117;
        public static final int previous = 2131755123;
        public static final int prompt_email = 2131755124;
        public static final int prompt_password = 2131755125;
        public static final int second_fragment_label = 2131755139;
        public static final int title_activity_jump = 2131755141;
        public static final int title_activity_login = 2131755142;
        public static final int welcome = 2131755143;

        private string() {
        }
    }

    public static final class style {
        public static final int MyDialogStyle = 2131820787;
        public static final int PopWindowAnimStyle = 2131820802;
        public static final int Theme_FHNoteApp = 2131820965;
        public static final int Theme_FHNoteApp_AppBarOverlay = 2131820966;
        public static final int Theme_FHNoteApp_NoActionBar = 2131820967;
        public static final int Theme_FHNoteApp_PopupOverlay = 2131820968;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_path = 2131951616;

        private xml() {
        }
    }
}
