package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** Test photos: a JPEG whose APP1 (Exif) segment embeds a smaller JPEG thumbnail, as cameras write. */
public final class Photos {

	public static void write(File file, int width, int height, Color color) throws Exception {
		write(file, width, height, color, 0);
	}

	/** sof above 0: the Exif data is padded so that the thumbnail's frame marker (its 0xC0 byte) is the file's byte sof. */
	public static void write(File file, int width, int height, Color color, int sof) throws Exception {
		byte[] photo = jpeg(width, height, color);
		byte[] thumb = jpeg(width / 4, height / 4, color);
		// This finds the index of the 0xC0 that follows an 0xFF in the thumbnail. The search runs
		// only when sof is above 0.
		int c0 = 1;
		while (sof > 0 && !(thumb[c0 - 1] == (byte) 0xFF && thumb[c0] == (byte) 0xC0)) {
			c0++;
		}
		// Twelve bytes come before the pad: SOI 2, APP1 marker and length 4, "Exif\0\0" 6. With
		// sof 2999 and c0 100, the pad is 2887 and the 0xC0 lands at 12 + 2887 + 100 = 2999.
		byte[] pad = new byte[sof > 0 ? sof - 12 - c0 : 0];
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The photo's SOI goes first. The APP1 segment follows it, then the rest of the photo.
		out.write(photo, 0, 2);
		// The length counts its own 2 bytes but not the marker. It must fit in the 16 bits written
		// below.
		int length = 2 + 6 + pad.length + thumb.length;
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length });
		out.write("Exif\0\0".getBytes("ISO-8859-1"));
		out.write(pad);
		out.write(thumb);
		out.write(photo, 2, photo.length - 2);
		out.close();
	}

	private static byte[] jpeg(int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		// The corners keep the fill colour, which CardTest samples.
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		return bytes.toByteArray();
	}
}
