package org.renrotro.nav;

public final class R {
    private R() {
    }

    public static final class color {
        public static int accent;
        public static int anchor_button_background;
        public static int black;
        public static int instrument_background;
        public static int instrument_text_alarm;
        public static int instrument_text_normal;
        public static int instrument_text_secondary;
        public static int instrument_text_stale;
        public static int mob_button_background;
        public static int night_background;
        public static int night_on_background;
        public static int night_on_red;
        public static int night_on_surface;
        public static int night_red_primary;
        public static int night_red_variant;
        public static int night_surface;
        public static int on_primary;
        public static int primary;
        public static int primary_dark;
        public static int purple_200;
        public static int purple_500;
        public static int purple_700;
        public static int surface;
        public static int teal_200;
        public static int teal_700;
        public static int white;
        public static int wind_arrow;
        public static int wind_medium;
        public static int wind_slow;
        public static int wind_strong;

        static {
            color.purple_200 = 2131034903;
            color.purple_500 = 2131034904;
            color.purple_700 = 2131034905;
            color.teal_200 = 2131034919;
            color.teal_700 = 2131034920;
            color.black = 2131034147;
            color.white = 2131034923;
            color.primary = 2131034893;
            color.accent = 2131034137;
            color.primary_dark = 2131034894;
            color.on_primary = 2131034892;
            color.surface = 2131034912;
            color.night_red_primary = 2131034887;
            color.night_red_variant = 2131034888;
            color.night_surface = 2131034889;
            color.night_background = 2131034883;
            color.night_on_red = 2131034885;
            color.night_on_surface = 2131034886;
            color.night_on_background = 2131034884;
            color.instrument_background = 2131034221;
            color.instrument_text_normal = 2131034223;
            color.instrument_text_alarm = 2131034222;
            color.instrument_text_stale = 2131034225;
            color.instrument_text_secondary = 2131034224;
            color.wind_arrow = 2131034924;
            color.wind_strong = 2131034927;
            color.wind_medium = 2131034925;
            color.wind_slow = 2131034926;
            color.anchor_button_background = 2131034140;
            color.mob_button_background = 2131034827;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static int instrument_margin;
        public static int instrument_padding;
        public static int text_size_instrument_label;
        public static int text_size_instrument_primary;
        public static int text_size_instrument_secondary;

        static {
            dimen.instrument_margin = 2131099802;
            dimen.instrument_padding = 2131099803;
            dimen.text_size_instrument_primary = 2131100459;
            dimen.text_size_instrument_secondary = 2131100460;
            dimen.text_size_instrument_label = 2131100458;
        }

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ic_anchor;
        public static int ic_tidal_arrow;
        public static int ic_wind_arrow;

        static {
            drawable.ic_tidal_arrow = 2131165358;
            drawable.ic_wind_arrow = 2131165359;
            drawable.ic_anchor = 2131165339;
        }

        private drawable() {
        }
    }

    public static final class id {
        public static int anchor_config_container;
        public static int anchor_radius_text;
        public static int anchor_status_text;
        public static int anchor_title;
        public static int barometer_trend_view;
        public static int bottom_nav;
        public static int btn_retry;
        public static int btn_save;
        public static int button_decrease_radius;
        public static int button_increase_radius;
        public static int button_set_anchor;
        public static int button_stop_anchor;
        public static int error_text;
        public static int fab_anchor;
        public static int fab_mic;
        public static int fab_mob;
        public static int fab_tidal;
        public static int fab_toggle_instruments;
        public static int fab_voice_log;
        public static int forecast_list;
        public static int fragment_container;
        public static int guideline_horizontal_50;
        public static int guideline_vertical_33;
        public static int guideline_vertical_66;
        public static int instrument_display_container;
        public static int label_aws;
        public static int label_baro_unit;
        public static int label_barometer;
        public static int label_boatspeed;
        public static int label_bsp;
        public static int label_cog;
        public static int label_compass;
        public static int label_depth;
        public static int label_hdg;
        public static int label_polar_pct;
        public static int label_sog;
        public static int label_trend;
        public static int label_tws;
        public static int label_vmg;
        public static int label_wind;
        public static int ll_confirm_buttons;
        public static int mapView;
        public static int map_view;
        public static int mob_label_distance;
        public static int mob_label_elapsed_time;
        public static int mob_navigation_container;
        public static int mob_recovered_button;
        public static int mob_value_distance;
        public static int mob_value_elapsed_time;
        public static int nav_forecast;
        public static int nav_map;
        public static int polar_diagram_view;
        public static int progress;
        public static int radius_control_layout;
        public static int status_text;
        public static int tv_description;
        public static int tv_precip;
        public static int tv_recognized;
        public static int tv_saved_confirmation;
        public static int tv_status;
        public static int tv_temp;
        public static int tv_time;
        public static int tv_wind;
        public static int value_aws;
        public static int value_baro;
        public static int value_bsp;
        public static int value_cog;
        public static int value_depth;
        public static int value_hdg;
        public static int value_polar_pct;
        public static int value_sog;
        public static int value_tws;
        public static int value_vmg;
        public static int voice_log_container;

        static {
            id.nav_map = 2131231078;
            id.nav_forecast = 2131231077;
            id.fab_anchor = 2131230918;
            id.fab_mob = 2131230920;
            id.bottom_nav = 2131230821;
            id.fragment_container = 2131230939;
            id.map_view = 2131231011;
            id.barometer_trend_view = 2131230813;
            id.polar_diagram_view = 2131231129;
            id.forecast_list = 2131230937;
            id.progress = 2131231134;
            id.error_text = 2131230914;
            id.btn_retry = 2131230826;
            id.tv_temp = 2131231262;
            id.tv_description = 2131231257;
            id.tv_wind = 2131231264;
            id.tv_precip = 2131231258;
            id.tv_time = 2131231263;
            id.anchor_config_container = 2131230798;
            id.anchor_title = 2131230801;
            id.anchor_radius_text = 2131230799;
            id.button_decrease_radius = 2131230829;
            id.button_increase_radius = 2131230830;
            id.button_set_anchor = 2131230831;
            id.button_stop_anchor = 2131230832;
            id.anchor_status_text = 2131230800;
            id.fab_voice_log = 2131230923;
            id.fab_mic = 2131230919;
            id.voice_log_container = 2131231289;
            id.btn_save = 2131230827;
            id.tv_recognized = 2131231259;
            id.tv_saved_confirmation = 2131231260;
            id.tv_status = 2131231261;
            id.mob_navigation_container = 2131231042;
            id.mob_recovered_button = 2131231043;
            id.status_text = 2131231205;
            id.mob_value_elapsed_time = 2131231045;
            id.mob_value_distance = 2131231044;
            id.mapView = 2131231010;
            id.instrument_display_container = 2131230974;
            id.fab_toggle_instruments = 2131230922;
            id.fab_tidal = 2131230921;
            id.radius_control_layout = 2131231138;
            id.mob_label_elapsed_time = 2131231041;
            id.mob_label_distance = 2131231040;
            id.label_vmg = 2131230995;
            id.value_vmg = 2131231279;
            id.label_polar_pct = 2131230991;
            id.value_polar_pct = 2131231276;
            id.label_cog = 2131230987;
            id.value_cog = 2131231273;
            id.label_compass = 2131230988;
            id.value_baro = 2131231271;
            id.label_baro_unit = 2131230983;
            id.label_barometer = 2131230984;
            id.label_trend = 2131230993;
            id.value_hdg = 2131231275;
            id.label_hdg = 2131230990;
            id.label_boatspeed = 2131230985;
            id.value_bsp = 2131231272;
            id.label_aws = 2131230982;
            id.label_bsp = 2131230986;
            id.value_aws = 2131231270;
            id.value_depth = 2131231274;
            id.label_depth = 2131230989;
            id.value_sog = 2131231277;
            id.label_sog = 2131230992;
            id.value_tws = 2131231278;
            id.label_tws = 2131230994;
            id.label_wind = 2131230996;
            id.guideline_vertical_66 = 2131230953;
            id.guideline_vertical_33 = 2131230952;
            id.guideline_horizontal_50 = 2131230951;
            id.ll_confirm_buttons = 2131231008;
        }

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main;
        public static int activity_weather;
        public static int fragment_forecast;
        public static int fragment_map;
        public static int fragment_voice_log;
        public static int item_forecast;

        static {
            layout.activity_main = 2131427356;
            layout.activity_weather = 2131427357;
            layout.fragment_forecast = 2131427374;
            layout.fragment_map = 2131427375;
            layout.fragment_voice_log = 2131427376;
            layout.item_forecast = 2131427379;
        }

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu;

        static {
            menu.bottom_nav_menu = 2131558400;
        }

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher;
        public static int ic_launcher_round;

        static {
            mipmap.ic_launcher = 2131623936;
            mipmap.ic_launcher_round = 2131623937;
        }

        private mipmap() {
        }
    }

    public static final class raw {
        public static int mob_alarm;

        static {
            raw.mob_alarm = 2131755009;
        }

        private raw() {
        }
    }

    public static final class string {
        public static int anchor_active_dragging_format;
        public static int anchor_active_format;
        public static int anchor_config_title;
        public static int anchor_inactive;
        public static int app_name;
        public static int button_set_anchor;
        public static int button_stop_anchor;
        public static int error_location;
        public static int error_weather;
        public static int fab_anchor_content_description;
        public static int fab_mob_content_description;
        public static int gcm_defaultSenderId;
        public static int google_api_key;
        public static int google_app_id;
        public static int google_crash_reporting_api_key;
        public static int google_storage_bucket;
        public static int instrument_label_aws;
        public static int instrument_label_barometer;
        public static int instrument_label_boatspeed;
        public static int instrument_label_bsp;
        public static int instrument_label_cog;
        public static int instrument_label_compass;
        public static int instrument_label_depth;
        public static int instrument_label_hdg;
        public static int instrument_label_polar_pct;
        public static int instrument_label_sog;
        public static int instrument_label_trend;
        public static int instrument_label_tws;
        public static int instrument_label_vmg;
        public static int instrument_label_wind;
        public static int loading_weather;
        public static int mob_button_recovered;
        public static int mob_label_distance;
        public static int mob_label_elapsed_time;
        public static int nav_forecast;
        public static int nav_map;
        public static int permission_rationale;
        public static int placeholder_aws_value;
        public static int placeholder_baro_value;
        public static int placeholder_bsp_value;
        public static int placeholder_cog_value;
        public static int placeholder_depth_value;
        public static int placeholder_hdg_value;
        public static int placeholder_polar_value;
        public static int placeholder_sog_value;
        public static int placeholder_tws_value;
        public static int placeholder_vmg_value;
        public static int precip_fmt;
        public static int project_id;
        public static int temp_fmt;
        public static int wind_speed_fmt;

        static {
            string.anchor_active_format = 2131820572;
            string.anchor_inactive = 2131820574;
            string.anchor_config_title = 2131820573;
            string.anchor_active_dragging_format = 2131820571;
            string.app_name = 2131820576;
            string.button_set_anchor = 2131820584;
            string.button_stop_anchor = 2131820585;
            string.error_location = 2131820617;
            string.error_weather = 2131820618;
            string.fab_mob_content_description = 2131820621;
            string.fab_anchor_content_description = 2131820620;
            string.instrument_label_barometer = 2131820632;
            string.instrument_label_boatspeed = 2131820633;
            string.instrument_label_compass = 2131820636;
            string.instrument_label_trend = 2131820641;
            string.loading_weather = 2131820646;
            string.mob_button_recovered = 2131820692;
            string.mob_label_distance = 2131820693;
            string.mob_label_elapsed_time = 2131820694;
            string.nav_forecast = 2131820757;
            string.nav_map = 2131820758;
            string.temp_fmt = 2131820784;
            string.precip_fmt = 2131820775;
            string.wind_speed_fmt = 2131820785;
            string.instrument_label_depth = 2131820637;
            string.instrument_label_sog = 2131820640;
            string.instrument_label_tws = 2131820642;
            string.instrument_label_wind = 2131820644;
            string.instrument_label_cog = 2131820635;
            string.instrument_label_aws = 2131820631;
            string.instrument_label_hdg = 2131820638;
            string.instrument_label_bsp = 2131820634;
            string.instrument_label_polar_pct = 2131820639;
            string.instrument_label_vmg = 2131820643;
            string.permission_rationale = 2131820764;
            string.placeholder_aws_value = 2131820765;
            string.placeholder_baro_value = 2131820766;
            string.placeholder_bsp_value = 2131820767;
            string.placeholder_cog_value = 2131820768;
            string.placeholder_hdg_value = 2131820770;
            string.placeholder_vmg_value = 2131820774;
            string.placeholder_tws_value = 2131820773;
            string.placeholder_sog_value = 2131820772;
            string.placeholder_depth_value = 2131820769;
            string.placeholder_polar_value = 2131820771;
            string.gcm_defaultSenderId = 2131820624;
            string.google_storage_bucket = 2131820628;
            string.project_id = 2131820776;
            string.google_api_key = 2131820625;
            string.google_crash_reporting_api_key = 2131820627;
            string.google_app_id = 2131820626;
        }

        private string() {
        }
    }

    public static final class style {
        public static int InstrumentLabel;
        public static int InstrumentPrimaryValue;
        public static int InstrumentSecondaryLabel;
        public static int Theme_Nav;
        public static int Theme_Nav_NightVision;
        public static int Theme_NavApp;

        static {
            style.InstrumentPrimaryValue = 2131886371;
            style.InstrumentSecondaryLabel = 2131886372;
            style.InstrumentLabel = 2131886370;
            style.Theme_NavApp = 2131886710;
            style.Theme_Nav_NightVision = 2131886709;
            style.Theme_Nav = 2131886708;
        }

        private style() {
        }
    }
}
