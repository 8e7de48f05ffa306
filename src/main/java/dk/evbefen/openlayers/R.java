package dk.evbefen.openlayers;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static final int button_black = 2131230814;
        public static final int button_black_down = 2131230815;
        public static final int button_black_up = 2131230816;
        public static final int button_gray = 2131230817;
        public static final int button_gray_down = 2131230818;
        public static final int button_gray_up = 2131230819;
        public static final int button_green = 2131230820;
        public static final int button_green_down = 2131230821;
        public static final int button_green_up = 2131230822;
        public static final int button_red = 2131230823;
        public static final int button_red_down = 2131230824;
        public static final int button_red_up = 2131230825;

        private drawable() {
        }
    }

    public static final class id {

        public static final int image_button_center_gis34 = 2131296417;
        public static final int image_button_minus_gis34 = 2131296418;
        public static final int image_button_plus_gis34 = 2131296419;
        public static final int image_button_toggle_gis34 = 2131296420;
        public static final int layout_tools_gis34 = 2131296440;
        public static final int layout_zoom_gis34 = 2131296442;
        public static final int ol_web_view = 2131296492;
        public static final int progressBar_gis34 = 2131296514;
        public static final int webView = 2131296628;

        private id() {
        }
    }

    public static final class layout {

        public static final int gis34mapview = 2131492935;
        public static final int ol3_map_overlay = 2131492953;
        public static final int ol3_map_view = 2131492954;

        private layout() {
        }
    }

    public static final class mipmap {

        public static final int center = 2131623936;
        public static final int ic_launcher = 2131623937;
        public static final int maps = 2131623938;
        public static final int minus = 2131623939;
        public static final int plus = 2131623940;
        public static final int search = 2131623941;

        private mipmap() {
        }
    }

    public static final class raw {

        public static final int blank = 2131689472;
        public static final int epsg25832 = 2131689473;
        public static final int epsg900913 = 2131689474;
        public static final int index = 2131689475;
        public static final int jquery172 = 2131689476;
        public static final int open_street_map = 2131689477;
        public static final int openlayers_2_13_1 = 2131689478;
        public static final int openlayers_all = 2131689479;
        public static final int openlayers_mobile = 2131689480;
        public static final int proj4js_compressed = 2131689481;

        private raw() {
        }
    }

    public static final class string {

        public static final int app_name = 2131755052;
        public static final int ssl_error_message_line1 = 2131755270;
        public static final int ssl_error_message_line2 = 2131755271;
        public static final int ssl_error_negative_button = 2131755272;
        public static final int ssl_error_positive_button = 2131755273;
        public static final int ssl_error_title = 2131755274;

        private string() {
        }
    }
}
