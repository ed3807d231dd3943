package mw.light;

public final class R {
  private R() {
  }

  public static final class color {
    public static int black = 0x7f050021;

    public static int ic_launcher_background = 0x7f05006f;

    public static int segmented_button_text_color = 0x7f05030e;

    public static int white = 0x7f050317;

    private color() {
    }
  }

  public static final class drawable {
    public static int check_mark = 0x7f070085;

    public static int close_icon = 0x7f070086;

    public static int color_circle = 0x7f070087;

    public static int color_circle_selected = 0x7f070088;

    public static int gradient_bg = 0x7f0700a3;

    public static int ic_launcher_background = 0x7f0700ae;

    public static int ic_launcher_foreground = 0x7f0700af;

    public static int icon = 0x7f0700b8;

    public static int light_on = 0x7f0700ba;

    public static int privacy_icon = 0x7f070105;

    public static int rate_icon = 0x7f070106;

    public static int resize_icon = 0x7f070107;

    public static int rounded_corner = 0x7f070108;

    public static int rounded_layout = 0x7f070109;

    public static int seekbar_progress = 0x7f07010a;

    public static int segmented_button_background = 0x7f07010b;

    public static int segmented_selected = 0x7f07010c;

    public static int segmented_unselected = 0x7f07010d;

    public static int star_circle = 0x7f07010e;

    public static int step_1 = 0x7f07010f;

    public static int step_2 = 0x7f070110;

    public static int step_3 = 0x7f070111;

    public static int step_4 = 0x7f070112;

    public static int transparent_bg = 0x7f070116;

    public static int tutorial_icon = 0x7f070117;

    public static int white_box = 0x7f070118;

    public static int white_edges = 0x7f070119;

    private drawable() {
    }
  }

  public static final class id {
    public static int appName = 0x7f080053;

    public static int bottom_navigation = 0x7f080064;

    public static int btnCancel = 0x7f08006e;

    public static int btnClose = 0x7f08006f;

    public static int btnNext = 0x7f080070;

    public static int btnPrevious = 0x7f080071;

    public static int btnWatchAd = 0x7f080072;

    public static int btn_show_overlay = 0x7f080073;

    public static int btn_stop_service = 0x7f080074;

    public static int color1 = 0x7f08008c;

    public static int color2 = 0x7f08008d;

    public static int color3 = 0x7f08008e;

    public static int color4 = 0x7f08008f;

    public static int color5 = 0x7f080090;

    public static int colorPickerLayout = 0x7f080091;

    public static int constraintLayout = 0x7f080095;

    public static int constraintLayout2 = 0x7f080096;

    public static int coordinatorLayout = 0x7f08009d;

    public static int dialogMessage = 0x7f0800b2;

    public static int dialogMessageSm = 0x7f0800b3;

    public static int dialogTitle = 0x7f0800b4;

    public static int floatingContainer = 0x7f0800e4;

    public static int icon = 0x7f0800f9;

    public static int label = 0x7f08010a;

    public static int linearLayout = 0x7f080114;

    public static int logo = 0x7f080117;

    public static int opacity = 0x7f08016c;

    public static int permission_alert = 0x7f080189;

    public static int privacy_policy = 0x7f08018e;

    public static int rate = 0x7f080192;

    public static int scrollView = 0x7f0801a5;

    public static int segment1_image = 0x7f0801b1;

    public static int segment1_text = 0x7f0801b2;

    public static int segment2_image = 0x7f0801b3;

    public static int segment2_text = 0x7f0801b4;

    public static int star_icon = 0x7f0801d3;

    public static int timerText = 0x7f0801fe;

    public static int tutorial = 0x7f080211;

    public static int tutorial_image = 0x7f080212;

    public static int txtColor = 0x7f080213;

    public static int txtMode = 0x7f080214;

    public static int txtOpacity = 0x7f080215;

    public static int txtPermissionDenied = 0x7f080216;

    public static int txtWidth = 0x7f080217;

    public static int viewPager = 0x7f08021f;

    public static int white_box = 0x7f080229;

    public static int white_edges = 0x7f08022a;

    public static int width = 0x7f08022c;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    public static int activity_splash = 0x7f0b001d;

    public static int activity_tutorial = 0x7f0b001e;

    public static int dialog_ad = 0x7f0b0032;

    public static int floating_component = 0x7f0b0033;

    public static int fragment_tutorial_step = 0x7f0b0034;

    public static int segment_item = 0x7f0b0071;

    private layout() {
    }
  }

  public static final class menu {
    public static int bottom_navigation_menu = 0x7f0d0000;

    private menu() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_foreground = 0x7f0e0001;

    public static int ic_launcher_round = 0x7f0e0002;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f10001c;

    public static int gcm_defaultSenderId = 0x7f10004a;

    public static int google_api_key = 0x7f10004b;

    public static int google_app_id = 0x7f10004c;

    public static int google_crash_reporting_api_key = 0x7f10004d;

    public static int google_storage_bucket = 0x7f10004e;

    public static int project_id = 0x7f1000c9;

    private string() {
    }
  }

  public static final class style {
    public static int Base_Theme_Light = 0x7f110059;

    public static int Theme_Light = 0x7f110229;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    private xml() {
    }
  }
}
