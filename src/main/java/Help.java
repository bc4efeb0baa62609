/**
 * Frame ids of the pictures in the Help text, one for each picture mark (-5) in text 21, in order.
 */
public class Help {
	/**
	 * Keep one id per picture mark in text 21, in the marks' order.
	 */
	public static final int[] HELP_ILLUSTRATIONS = {11, 12};
}
