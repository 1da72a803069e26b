package kh.edu.iic.iicnewsreader;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
