/**
 * Font index constants; FONT_LIFES, FONT_SCORES and FONT_TABLE all share slot 2, below FONT_COUNT.
 */
public class Fonts {
  public static final int FONT_COUNT = 3;

  public static final int FONT_STANDARD = 0; // standard
  public static final int FONT_GAME = 1; // game
  public static final int FONT_LIFES = 2; // lifes, scores
  public static final int FONT_SCORES = 2;
  public static final int FONT_TABLE = 2; // highscore table

}
