/*
 * Paints a 200 by 60 blue-to-green gradient into an off-screen image, then opens a window showing
 * it as an ImageButton labelled Open Drive.
 */
package GarmeVik;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Example: shows an ImageButton with an image and a label in a window. */
public class ImageButtonExample {
  public static void main(String[] args) {
    BufferedImage image = new BufferedImage(200, 60, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setPaint(new GradientPaint(0, 0, new Color(30, 90, 200), 200, 60, new Color(20, 160, 80)));
    g.fillRect(0, 0, 200, 60);
    g.dispose();
    // Swing components must be created on the event dispatch thread, so the frame is built inside
    // the queued task.
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("ImageButton");
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.add(new ImageButton("Open Drive", image));
      frame.setSize(240, 110);
      frame.setVisible(true);
    });
  }
}
