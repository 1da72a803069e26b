/*
 * Stand-in for KhmerConverter (Unicode Khmer to the legacy NokorKhmer font's encoding), which
 * can't be had here and would outgrow its one caller: it hands the text back unchanged.
 */
package net.caug.chanrithy;

public class KhmerConverter {

	public static String Converter(String text) {
		return text;
	}
}
