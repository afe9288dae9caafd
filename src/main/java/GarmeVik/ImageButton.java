package GarmeVik;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;

/**
 * Button with image
 * 
 * 
 */
class ImageButton extends JButton {

   // - Declaration ---------------------------------------------------------------------------------
   private Image image;

   // - Constructors -------------------------------------------------------------------------------
   public ImageButton(String text, Image src) {
      // The image may be null; paintComponent then falls back to normal painting.
      super(text);

      // Set the image
      image = src;

      // Repaint the button when the focus is gained and lost.
      super.addFocusListener(new FocusAdapter() {
         @Override
         public void focusGained(FocusEvent event) {
            // Ask for a repaint when the button gains focus
            repaint();
         }

         @Override
         public void focusLost(FocusEvent event) {
            // Ask for a repaint when the button loses focus
            repaint();
         }
      });
   }

   // - Ancestor operations ------------------------------------------------------------------------
   // Paint the background image and a text
   @Override
   protected void paintComponent(Graphics g) {
      // With no image, or one not yet loaded (size not positive), the button is drawn by the look
      // and feel as usual.
      if (isImageEmpty(image)) {
         super.paintComponent(g);
         return;
      }

      // Drawing goes to a copy so that the clip and hints do not leak into the caller's Graphics.
      Graphics2D g2d = (Graphics2D) g.create();

      // Anti-aliasing
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      int w = getWidth();
      int h = getHeight();

      int x = 1;
      int y = 1;

      // Leaves a 1px inset on every side; for example, a 100x30 button gives 98x28.
      int width = w - (2 * x);
      int height = h - (2 * y);

      float arcs = 4.0f;

      // Shape of the area to paint into
      g2d.setClip(new RoundRectangle2D.Float(x, (y - 1), width, height, arcs, arcs));

      // Paint the background image
      g2d.drawImage(image, x, y, width, height, this);

      // Let Swing paint the button based on the L&F implementation.
      super.paintComponent(g2d);

      int textX = 0;
      int textY = 0;

      g2d.setColor(Color.WHITE);

      // The metrics come from the original graphics, which has the same font as the copy.
      FontMetrics fm = g.getFontMetrics();

      int strWidth = fm.stringWidth(getText());
      int strHeight = fm.getHeight();

      textX = (w - strWidth) / 2;
      // Approximate vertical centering; for example h=30 and strHeight=16 give textY=18.
      textY = ((h + (strHeight / 2)) / 2) - 1;

      // Paint the label over the background image
      g2d.drawString(getText(), textX, textY);

      // Set during painting so that later paints do not fill over the background image.
      setContentAreaFilled(false);
      setOpaque(false);
      setBorder(new JButton().getBorder());

      // Release the graphics context.
      g2d.dispose();
   }

   /**
    * Check image content.
    * 
    * @param src Input image.
    * @return True if the image is missing or has no size.
    */
   private boolean isImageEmpty(Image src) {
      // Null check
      if (null == src)
         return true;

      // See if the image has a size
      if (src.getWidth(null) > 0 && src.getHeight(null) > 0)
         return false;
      else
         return true;
   }
}
