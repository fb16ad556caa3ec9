import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder art: one plain PNG per line of tools/art/*.txt into
 * src/main/res/drawable-nodpi. Run once from the project root, then commit the PNGs:
 *   java -Djava.awt.headless=true tools/MakeArt.java
 * A line reads: name width height RRGGBB shape [word ...]
 * shape is rect, round or oval; the words, if any, are written across the middle in white
 * (or black on a light colour). Lines starting with # are comments.
 */
public class MakeArt {
    public static void main(String[] args) throws Exception {
        File out = new File("src/main/res/drawable-nodpi");
        out.mkdirs();
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File("src/main/assets/zrnic.ttf"));
        File[] specs = new File("tools/art").listFiles((d, n) -> n.endsWith(".txt"));
        java.util.Arrays.sort(specs);
        for (File spec : specs) {
            for (String line : Files.readAllLines(spec.toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\s+", 6);
                int w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
                Color c = new Color(Integer.parseInt(f[3], 16));
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setColor(c);
                if (f[4].equals("oval")) g.fillOval(0, 0, w, h);
                else if (f[4].equals("round")) g.fillRoundRect(0, 0, w, h, Math.min(w, h) / 3, Math.min(w, h) / 3);
                else g.fillRect(0, 0, w, h);
                boolean light = c.getRed() * 299 + c.getGreen() * 587 + c.getBlue() * 114 > 150000;
                g.setColor(light ? Color.BLACK : Color.WHITE);
                g.setStroke(new BasicStroke(Math.max(1, Math.min(w, h) / 40f)));
                if (f.length > 5) {
                    String word = f[5];
                    float size = h * 0.45f;
                    Font font = base.deriveFont(Font.BOLD, size);
                    FontMetrics fm = g.getFontMetrics(font);
                    while (fm.stringWidth(word) > w * 0.85f && size > 6) {
                        size -= 1;
                        font = base.deriveFont(Font.BOLD, size);
                        fm = g.getFontMetrics(font);
                    }
                    g.setFont(font);
                    g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
                }
                g.dispose();
                ImageIO.write(img, "png", new File(out, f[0] + ".png"));
            }
        }
    }
}
