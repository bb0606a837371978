package com.privonix.app;

public final class R {
  private R() {
  }

  public static final class color {
    public static int accent = 2131034137;

    public static int accent_gold = 2131034138;

    public static int background = 2131034143;

    public static int background_secondary = 2131034148;

    public static int black = 2131034149;

    public static int border = 2131034150;

    public static int error = 2131034207;

    public static int neon_pink = 2131034865;

    public static int placeholder = 2131034868;

    public static int primary = 2131034869;

    public static int primary_glow = 2131034872;

    public static int secondary = 2131034881;

    public static int success = 2131034886;

    public static int surface = 2131034887;

    public static int surface_alt = 2131034888;

    public static int surface_border = 2131034889;

    public static int text_primary = 2131034896;

    public static int text_secondary = 2131034897;

    public static int warning = 2131034902;

    public static int white = 2131034903;

    private color() {
    }
  }

  public static final class drawable {
    public static int analogo = 2131165303;

    public static int ic_launcher = 2131165329;

    public static int logo = 2131165338;

    private drawable() {
    }
  }

  public static final class string {
    public static int agent_action_calendar = 2131623963;

    public static int agent_action_online_lawyers = 2131623964;

    public static int agent_error_empty = 2131623965;

    public static int agent_error_prefix = 2131623966;

    public static int agent_error_tts = 2131623967;

    public static int agent_input_placeholder = 2131623968;

    public static int agent_redirect_calendar_tts = 2131623969;

    public static int agent_redirect_lawyers_tts = 2131623970;

    public static int agent_redirecting_tts = 2131623971;

    public static int agent_responding = 2131623972;

    public static int agent_speak_prompt = 2131623973;

    public static int agent_speaking = 2131623974;

    public static int agent_tap_to_speak = 2131623975;

    public static int agent_voice_input = 2131623976;

    public static int agent_welcome_message = 2131623977;

    public static int ai_connect_no_lawyers = 2131623978;

    public static int ai_connect_step1_desc = 2131623979;

    public static int ai_connect_step1_title = 2131623980;

    public static int ai_connect_step2_desc = 2131623981;

    public static int ai_connect_step2_title = 2131623982;

    public static int ai_connect_step3_start = 2131623983;

    public static int ai_connect_step_of = 2131623984;

    public static int app_name = 2131623986;

    public static int auth_email = 2131623988;

    public static int auth_full_name = 2131623989;

    public static int auth_login = 2131623990;

    public static int auth_login_for_appointment = 2131623991;

    public static int auth_password = 2131623992;

    public static int auth_register = 2131623993;

    public static int calendar_ai = 2131624004;

    public static int calendar_can_start_hint = 2131624005;

    public static int calendar_card_entry = 2131624006;

    public static int calendar_countdown = 2131624007;

    public static int calendar_detail_case = 2131624008;

    public static int calendar_detail_close = 2131624009;

    public static int calendar_detail_date = 2131624010;

    public static int calendar_detail_lawyer = 2131624011;

    public static int calendar_detail_time = 2131624012;

    public static int calendar_detail_title = 2131624013;

    public static int calendar_detail_type = 2131624014;

    public static int calendar_empty = 2131624015;

    public static int calendar_error_code = 2131624016;

    public static int calendar_error_hint = 2131624017;

    public static int calendar_next = 2131624018;

    public static int calendar_notify_me = 2131624019;

    public static int calendar_prev = 2131624020;

    public static int calendar_randevu_olustur = 2131624021;

    public static int calendar_session_expired = 2131624022;

    public static int calendar_session_hint = 2131624023;

    public static int calendar_start_chat = 2131624024;

    public static int calendar_start_video = 2131624025;

    public static int calendar_start_voice = 2131624026;

    public static int calendar_title = 2131624027;

    public static int calendar_wait_for_time_hint = 2131624028;

    public static int common_back = 2131624043;

    public static int common_cancel = 2131624044;

    public static int common_error = 2131624045;

    public static int common_home = 2131624042;

    public static int common_loading = 2131624046;

    public static int common_ok = 2131624047;

    public static int common_retry = 2131624048;

    public static int connect_choose_type = 2131624049;

    public static int connect_connecting = 2131624050;

    public static int connect_declined = 2131624051;

    public static int connect_online_badge = 2131624052;

    public static int connect_secure_line = 2131624053;

    public static int connect_timeout = 2131624054;

    public static int connect_type_chat = 2131624055;

    public static int connect_type_chat_desc = 2131624056;

    public static int connect_type_video = 2131624057;

    public static int connect_type_video_desc = 2131624058;

    public static int connect_type_voice = 2131624059;

    public static int connect_type_voice_desc = 2131624060;

    public static int documents_empty = 2131624095;

    public static int documents_status_flagged = 2131624096;

    public static int documents_status_pending = 2131624097;

    public static int documents_status_reviewed = 2131624098;

    public static int documents_title = 2131624099;

    public static int documents_upload = 2131624100;

    public static int global_lawyers_empty = 2131624108;

    public static int global_lawyers_search_placeholder = 2131624109;

    public static int global_lawyers_subtitle = 2131624110;

    public static int global_lawyers_title = 2131624111;

    public static int guest_btn_login = 2131624112;

    public static int guest_btn_register_web = 2131624113;

    public static int guest_time_expired = 2131624114;

    public static int guest_time_expired_message = 2131624115;

    public static int guest_time_remaining = 2131624116;

    public static int home_ai_founder = 2131624118;

    public static int home_avukata_sor = 2131624119;

    public static int home_calendar = 2131624120;

    public static int home_call = 2131624121;

    public static int home_chat = 2131624122;

    public static int home_documents = 2131624123;

    public static int home_global_lawyers = 2131624124;

    public static int home_law_firms = 2131624125;

    public static int home_lawyers_122 = 2131624126;

    public static int home_lawyers_122_subtitle = 2131624127;

    public static int home_legal_chat = 2131624128;

    public static int home_legal_guide = 2131624129;

    public static int home_online_count = 2131624130;

    public static int home_randevu_olustur = 2131624131;

    public static int home_search_placeholder = 2131624132;

    public static int home_subtitle = 2131624133;

    public static int home_talk_to_agent = 2131624134;

    public static int lawyer_call = 2131624139;

    public static int lawyer_chat = 2131624140;

    public static int lawyer_connected = 2131624141;

    public static int lawyer_connected_banner = 2131624142;

    public static int lawyer_detail_dialog_book_title = 2131624138;

    public static int lawyer_end = 2131624143;

    public static int lawyer_experience = 2131624144;

    public static int lawyer_profile_title = 2131624145;

    public static int lawyer_rating = 2131624146;

    public static int lawyer_schedule = 2131624147;

    public static int lawyer_specialization = 2131624148;

    public static int lawyer_tab_ai = 2131624149;

    public static int lawyer_tab_call = 2131624150;

    public static int lawyer_tab_time = 2131624151;

    public static int lawyer_tab_video = 2131624152;

    public static int legal_chat_contract_analysis = 2131624153;

    public static int legal_chat_contract_severity = 2131624154;

    public static int legal_chat_placeholder = 2131624155;

    public static int legal_chat_title = 2131624156;

    public static int legal_guide_consult_lawyer = 2131624157;

    public static int legal_guide_search_placeholder = 2131624158;

    public static int legal_guide_subtitle = 2131624159;

    public static int legal_guide_title = 2131624160;

    public static int meeting_connecting = 2131624200;

    public static int meeting_end_call = 2131624201;

    public static int meeting_lawyer_ended_chat = 2131624202;

    public static int meeting_login_required = 2131624203;

    public static int meeting_messages = 2131624204;

    public static int meeting_permissions_required = 2131624205;

    public static int meeting_policy_error = 2131624206;

    public static int meeting_send_failed = 2131624207;

    public static int meeting_type_placeholder = 2131624208;

    public static int meeting_voice_call = 2131624209;

    public static int online_lawyers_connect = 2131624276;

    public static int online_lawyers_empty = 2131624277;

    public static int online_lawyers_retry = 2131624278;

    public static int online_lawyers_title = 2131624279;

    public static int profile_cancel = 2131624285;

    public static int profile_credits_balance = 2131624286;

    public static int profile_credits_title = 2131624287;

    public static int profile_edit = 2131624288;

    public static int profile_email = 2131624289;

    public static int profile_en = 2131624290;

    public static int profile_jurisdiction = 2131624291;

    public static int profile_language = 2131624292;

    public static int profile_language_preference = 2131624293;

    public static int profile_load_failed = 2131624294;

    public static int profile_logout = 2131624295;

    public static int profile_member_badge = 2131624296;

    public static int profile_my_profile = 2131624297;

    public static int profile_name = 2131624298;

    public static int profile_notifications = 2131624299;

    public static int profile_personal_info = 2131624300;

    public static int profile_phone = 2131624301;

    public static int profile_retry = 2131624302;

    public static int profile_save = 2131624303;

    public static int profile_section_settings = 2131624304;

    public static int profile_server_404 = 2131624305;

    public static int profile_session_expired = 2131624306;

    public static int profile_sign_in = 2131624307;

    public static int profile_timezone = 2131624308;

    public static int profile_title = 2131624309;

    public static int profile_tr = 2131624310;

    public static int profile_updated = 2131624311;

    public static int schedule_book_question = 2131624314;

    public static int schedule_confirm = 2131624315;

    public static int schedule_created = 2131624316;

    public static int schedule_credits_balance = 2131624317;

    public static int schedule_error_code = 2131624318;

    public static int schedule_error_evidence = 2131624319;

    public static int schedule_insufficient_credits = 2131624320;

    public static int schedule_select_date = 2131624321;

    public static int schedule_select_lawyer = 2131624322;

    public static int schedule_title = 2131624323;

    public static int search_analysis = 2131624324;

    public static int search_button = 2131624326;

    public static int search_empty = 2131624327;

    public static int search_error = 2131624328;

    public static int search_hint = 2131624329;

    public static int search_sources = 2131624331;

    public static int search_title = 2131624332;

    public static int welcome_avukata_sor = 2131624361;

    public static int welcome_listening = 2131624362;

    public static int welcome_menu = 2131624363;

    public static int welcome_randevu = 2131624364;

    public static int welcome_sonra = 2131624365;

    public static int welcome_subtitle = 2131624366;

    public static int welcome_title = 2131624367;

    public static int welcome_tts = 2131624368;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Privonix = 2131690026;

    public static int Theme_Privonix_Fullscreen = 2131690027;

    private style() {
    }
  }
}
