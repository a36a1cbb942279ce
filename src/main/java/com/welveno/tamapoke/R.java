package com.welveno.tamapoke;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int brand = 2130903042;

    public static int ic_launcher_background = 2130903043;

    public static int page = 2130903046;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 2131034112;

    public static int ic_stat_pet = 2131034113;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131296256;

    public static int ic_launcher_round = 2131296257;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131361793;

    public static int channel_desc = 2131361794;

    public static int channel_name = 2131361795;

    public static int export_done = 2131361796;

    public static int export_failed = 2131361797;

    public static int notif_body = 2131361798;

    public static int notif_dirty = 2131361799;

    public static int notif_evolve = 2131361800;

    public static int notif_hatched = 2131361801;

    public static int notif_hungry = 2131361802;

    public static int notif_runaway = 2131361803;

    public static int notif_tired = 2131361804;
  }

  public static final class style {
    private style() {}

    public static int Theme_TamaPoke = 2131427333;
  }
}
