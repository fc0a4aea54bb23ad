package com.zalleto.app;

public final class R {
  private R() {}

  public static final class xml {
    public static int file_paths = 0x7f0c0000;

    private xml() {}
  }
}
