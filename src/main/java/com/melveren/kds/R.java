package com.melveren.kds;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 2131034207;
    }

    public static final class id {
        private id() {}

        public static int btnActivate = 2131230818;
        public static int btnDayTally = 2131230819;
        public static int btnPickerClose = 2131230820;
        public static int btnPickerCorner = 2131230821;
        public static int btnPickerHero = 2131230822;
        public static int btnReport = 2131230823;
        public static int btnUpdate = 2131230824;
        public static int etActivationCode = 2131230907;
        public static int etCode = 2131230908;
        public static int etUrl = 2131230909;
        public static int flash = 2131230924;
        public static int llActions = 2131230972;
        public static int llLang = 2131230973;
        public static int llNextUp = 2131230974;
        public static int llPickerBody = 2131230975;
        public static int llTicker = 2131230976;
        public static int overlay = 2131231074;
        public static int pb = 2131231085;
        public static int picker = 2131231088;
        public static int tvClock = 2131231216;
        public static int tvDeviceName = 2131231217;
        public static int tvElapsed = 2131231218;
        public static int tvFlashBig = 2131231219;
        public static int tvFlashSub = 2131231220;
        public static int tvFooter = 2131231221;
        public static int tvHint = 2131231222;
        public static int tvLangLabel = 2131231223;
        public static int tvMessage = 2131231224;
        public static int tvOnline = 2131231225;
        public static int tvOperator = 2131231226;
        public static int tvOrderName = 2131231227;
        public static int tvOverlay = 2131231228;
        public static int tvOverlayDetail = 2131231229;
        public static int tvParticipants = 2131231230;
        public static int tvPickerMachine = 2131231231;
        public static int tvProcess = 2131231232;
        public static int tvProduct = 2131231233;
        public static int tvQty = 2131231234;
        public static int tvStatus = 2131231235;
        public static int tvStepStatus = 2131231236;
        public static int tvTask = 2131231237;
        public static int tvTitle = 2131231238;
    }

    public static final class layout {
        private layout() {}

        public static int activity_activation = 2131427356;
        public static int activity_main = 2131427357;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class raw {
        private raw() {}

        public static int isrgrootx1 = 2131689472;
    }

    public static final class string {
        private string() {}

        public static int abort_choose_reason_title = 2131755035;
        public static int abort_confirm_button = 2131755036;
        public static int abort_confirm_msg = 2131755037;
        public static int abort_confirm_title = 2131755038;
        public static int abort_note_hint = 2131755039;
        public static int abort_note_title = 2131755040;
        public static int abort_reason_device_fault = 2131755041;
        public static int abort_reason_material_issue = 2131755042;
        public static int abort_reason_other = 2131755043;
        public static int abort_reason_quality_anomaly = 2131755044;
        public static int action_abort = 2131755045;
        public static int action_failed = 2131755046;
        public static int action_finish = 2131755047;
        public static int action_finish_emphasized = 2131755048;
        public static int action_start = 2131755049;
        public static int activation_activation_code_hint = 2131755050;
        public static int activation_button = 2131755051;
        public static int activation_code_hint = 2131755052;
        public static int activation_device_fallback = 2131755053;
        public static int activation_enter_activation_code = 2131755054;
        public static int activation_enter_code = 2131755055;
        public static int activation_failed = 2131755056;
        public static int activation_hint = 2131755057;
        public static int activation_language_label = 2131755058;
        public static int activation_success = 2131755059;
        public static int activation_title = 2131755060;
        public static int activation_url_hint = 2131755061;
        public static int activation_verifying = 2131755062;
        public static int app_name = 2131755064;
        public static int board_check_update = 2131755066;
        public static int board_day_tally = 2131755067;
        public static int board_device_unnamed = 2131755068;
        public static int board_elapsed = 2131755069;
        public static int board_footer = 2131755070;
        public static int board_idle = 2131755071;
        public static int board_no_task = 2131755072;
        public static int board_operator = 2131755073;
        public static int board_participants = 2131755074;
        public static int board_pick_order = 2131755075;
        public static int board_qty_reported_only = 2131755076;
        public static int board_qty_reported_plan = 2131755077;
        public static int board_reactivate = 2131755078;
        public static int board_report = 2131755079;
        public static int board_task_fallback = 2131755080;
        public static int common_cancel = 2131755098;
        public static int common_close = 2131755099;
        public static int common_confirm = 2131755100;
        public static int common_ok = 2131755101;
        public static int daytally_flash_big = 2131755102;
        public static int daytally_flash_sub = 2131755103;
        public static int enter_worker_id = 2131755104;
        public static int finish_confirm_button = 2131755110;
        public static int finish_confirm_msg = 2131755111;
        public static int finish_confirm_title = 2131755112;
        public static int finish_extra = 2131755113;
        public static int finish_keypad_title = 2131755114;
        public static int kds_err_operator_disabled = 2131755118;
        public static int net_err_empty = 2131755219;
        public static int net_err_no_data = 2131755220;
        public static int net_err_no_secret = 2131755221;
        public static int net_err_no_ticket = 2131755222;
        public static int nextup_header = 2131755223;
        public static int nextup_position = 2131755224;
        public static int online_offline = 2131755225;
        public static int online_online = 2131755226;
        public static int online_stale = 2131755227;
        public static int online_unknown = 2131755228;
        public static int online_zombie = 2131755229;
        public static int overlay_disconnected = 2131755230;
        public static int picker_choose_operation = 2131755236;
        public static int picker_empty = 2131755237;
        public static int picker_empty_buffet = 2131755238;
        public static int picker_empty_machine_suffix = 2131755239;
        public static int picker_empty_planned = 2131755240;
        public static int picker_group_buffet = 2131755241;
        public static int picker_group_header = 2131755242;
        public static int picker_group_planned = 2131755243;
        public static int picker_load_failed = 2131755244;
        public static int picker_loading = 2131755245;
        public static int picker_machine_type = 2131755246;
        public static int picker_more_on_mobile = 2131755247;
        public static int picker_operation_fallback = 2131755248;
        public static int picker_order_fallback = 2131755249;
        public static int picker_position = 2131755250;
        public static int query_failed = 2131755251;
        public static int rel_days = 2131755252;
        public static int rel_hours = 2131755253;
        public static int rel_just_now = 2131755254;
        public static int rel_minutes = 2131755255;
        public static int report_enter_qty = 2131755256;
        public static int report_failed = 2131755257;
        public static int report_flash_big = 2131755258;
        public static int report_flash_sub = 2131755259;
        public static int report_keypad_title = 2131755260;
        public static int report_over_plan_confirm = 2131755261;
        public static int report_over_plan_msg = 2131755262;
        public static int report_over_plan_title = 2131755263;
        public static int report_shared_account = 2131755264;
        public static int status_aborted = 2131755271;
        public static int status_cancelled = 2131755273;
        public static int status_completed = 2131755274;
        public static int status_in_progress = 2131755275;
        public static int status_pending = 2131755276;
        public static int status_ready = 2131755277;
        public static int ticker_header = 2131755278;
        public static int ticker_line = 2131755279;
        public static int unit_sheets = 2131755280;
        public static int update_backend_mismatch = 2131755281;
        public static int update_check_title = 2131755282;
        public static int update_dialog_title = 2131755283;
        public static int update_downloading = 2131755284;
        public static int update_err_download = 2131755285;
        public static int update_err_empty_download = 2131755286;
        public static int update_err_manifest = 2131755287;
        public static int update_err_no_apk_url = 2131755288;
        public static int update_err_sha = 2131755289;
        public static int update_failed = 2131755290;
        public static int update_fetching = 2131755291;
        public static int update_no_backend_version = 2131755292;
        public static int update_up_to_date = 2131755293;
    }

    public static final class style {
        private style() {}

        public static int Theme_KdsNative = 2131821095;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131951616;
    }
}
