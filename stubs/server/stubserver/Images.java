// Part of the stand-in backend (see StubServer): PNG images it serves, drawn with java.awt in headless mode and a
// small own pixel font (no system fonts needed).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;

import javax.imageio.ImageIO;

public class Images {
	static {
		System.setProperty("java.awt.headless", "true");
	}

	/** 5x7 digits 0-9, rows top to bottom. */
	private static final String[] DIGITS = { "01110100011001110101110011000101110",
			"00100011000010000100001000010001110", "01110100010000100010001000100011111",
			"11111000100010000010000011000101110", "00010001100101010010111110001000010",
			"11111100001111000001000011000101110", "00110010001000011110100011000101110",
			"11111000010001000100010000100001000", "01110100011000101110100011000101110",
			"01110100011000101111000010001001100" };

	/** A solid square in a colour of its own name, with a lighter disc: stands for any picture. */
	public static byte[] placeholder(String name) {
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 96; y++)
			for (int x = 0; x < 96; x++)
				img.setRGB(x, y, (x - 48) * (x - 48) + (y - 48) * (y - 48) < 900 ? 0xf0f0f0 : rgb);
		return png(img);
	}

	/** A captcha picture of the digits, shifted a little and crossed by noise lines. */
	public static byte[] code(String digits) {
		Random r = new Random();
		int s = 4, w = 12 + digits.length() * 6 * s, h = 7 * s + 16;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		fill(img, 0, 0, w, h, 0xf4f0e0);
		for (int i = 0; i < digits.length(); i++) {
			String g = DIGITS[digits.charAt(i) - '0'];
			int ox = 6 + i * 6 * s + r.nextInt(3), oy = 4 + r.nextInt(8), c = 0x202080 + r.nextInt(0x60) * 0x10000;
			for (int b = 0; b < 35; b++)
				if (g.charAt(b) == '1')
					fill(img, ox + b % 5 * s, oy + b / 5 * s, s, s, c);
		}
		for (int i = 0; i < 3; i++) {
			int y = r.nextInt(h), dy = r.nextInt(5) - 2;
			for (int x = 0; x < w; x++)
				img.setRGB(x, Math.max(0, Math.min(h - 1, y + x * dy / 20)), 0x808080);
		}
		return png(img);
	}

	/** A QR-like picture of the token: the three finder squares, timing lines and the token's hash as modules. */
	public static byte[] qr(String token) {
		int n = 21, m = 8, q = 4;
		byte[] bits;
		try {
			// Unlike a real QR code of this 21x21 size, this picture carries no format or
			// error-correction data, and its data modules come from the token's SHA-256 hash. A
			// scanner therefore cannot read the token back from it.
			bits = MessageDigest.getInstance("SHA-256").digest(token.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		BufferedImage img = new BufferedImage((n + 2 * q) * m, (n + 2 * q) * m, BufferedImage.TYPE_INT_RGB);
		fill(img, 0, 0, img.getWidth(), img.getHeight(), 0xffffff);
		for (int y = 0; y < n; y++)
			for (int x = 0; x < n; x++) {
				int fx = x < 8 ? x : x > n - 9 ? x - (n - 7) : -9, fy = y < 8 ? y : y > n - 9 ? y - (n - 7) : -9;
				boolean dark;
				if (fx != -9 && fy != -9 && !(x > n - 9 && y > n - 9)) {
					int d = Math.max(Math.abs(fx - 3), Math.abs(fy - 3));
					dark = d != 2 && d != 4;
				} else if (x == 6 || y == 6) {
					dark = (x + y) % 2 == 0;
				} else {
					int i = (y * n + x) % (bits.length * 8);
					dark = (bits[i / 8] >> (i % 8) & 1) == 1;
				}
				if (dark)
					fill(img, (x + q) * m, (y + q) * m, m, m, 0);
			}
		return png(img);
	}

	public static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void fill(BufferedImage img, int x0, int y0, int w, int h, int rgb) {
		for (int y = Math.max(0, y0); y < Math.min(img.getHeight(), y0 + h); y++)
			for (int x = Math.max(0, x0); x < Math.min(img.getWidth(), x0 + w); x++)
				img.setRGB(x, y, rgb);
	}
}
