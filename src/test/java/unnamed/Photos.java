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
		byte[] photo = jpeg(width, height, color);
		byte[] thumb = jpeg(width / 4, height / 4, color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(photo, 0, 2);
		int length = 2 + 6 + thumb.length;
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length });
		out.write("Exif\0\0".getBytes("ISO-8859-1"));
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
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		return bytes.toByteArray();
	}
}
