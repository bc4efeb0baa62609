/**
 * Counts calculateFps calls within each wall-clock second; when the second changes it stores the
 * count, at least one, in fps and fps_string.
 */
class FPS
{

  public static int fps = 10;
  public static String fps_string = "";
  private static int count_fps = 0;
  private static long last = 0;

  public static void calculateFps()
  {
    count_fps++;
    long t = System.currentTimeMillis() / 1000;
    if (t != last)
    {
      fps = Math.max(1, count_fps);
      count_fps = 0;
      fps_string = "Fps:" + fps;
      last = t;
    }
  }
}
